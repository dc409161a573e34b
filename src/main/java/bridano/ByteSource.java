package bridano;

// Interface for sources that data is read from
interface ByteSource {

  // Read some data
  int read (byte[] aData, int aOffset, int aLength);

}
