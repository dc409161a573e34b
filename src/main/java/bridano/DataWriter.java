package bridano;

// Interface for consumers that write data
interface DataWriter {

  // Write some data
  int write (byte[] aData, int aOffset, int aLength);

}
