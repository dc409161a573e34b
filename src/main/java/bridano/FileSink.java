/*
 * Destination that accepts a range of bytes from a buffer through writeBytes.
 */
package bridano;

interface FileSink
{

    public abstract int writeBytes(byte buffer[], int from, int length);
}
