package bridano;

interface FileSink
{

    public abstract int read(byte buffer[], int from, int length);
}
