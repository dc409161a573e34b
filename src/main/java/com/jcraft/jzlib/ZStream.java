package com.jcraft.jzlib;

public final class ZStream{

  static final private int MAX_WBITS=15; // 32K LZ77 window
  static final private int DEF_WBITS=MAX_WBITS;

  static final private int Z_STREAM_ERROR=-2;

  public byte[] nextIn;     // next input byte
  public int nextInIndex;
  public int availIn;       // number of bytes available at next_in
  public long totalIn;      // total nb of input bytes read so far

  public byte[] nextOut;    // next output byte should be put there
  public int nextOutIndex;
  public int availOut;      // remaining free space at next_out
  public long totalOut;     // total nb of bytes output so far

  public String msg;

  Deflate dstate;
  Inflate istate;
  public long adler;

  Adler32 adler32=new Adler32();

  public int inflateInit(boolean nowrap){
    return inflateInit(DEF_WBITS, nowrap);
  }

  private int inflateInit(int w, boolean nowrap){
    istate=new Inflate();
    // A negative window size selects raw data with no header, which is how nowrap is passed down.
    return istate.inflateInit(this, nowrap?-w:w);
  }

  public int inflate(int f){
    // Returns the stream error code if inflate is called before init or after inflateEnd.
    if(istate==null) return Z_STREAM_ERROR;
    return Inflate.inflate(this, f);
  }

  public int inflateEnd(){
    if(istate==null) return Z_STREAM_ERROR;
    int ret=istate.inflateEnd(this);
    // Clearing istate makes any later inflate or inflateEnd call return the stream error code.
    istate=null;
    return ret;
  }


  public int deflateInit(int level, boolean nowrap){
    return deflateInit(level, MAX_WBITS, nowrap);
  }

  private int deflateInit(int level, int bits, boolean nowrap){
    dstate=new Deflate();
    // A negative bits value selects raw deflate output with no header or trailer.
    return dstate.deflateInit(this, level, nowrap?-bits:bits);
  }

  public int deflate(int flush){
    if(dstate==null){
      return Z_STREAM_ERROR;
    }
    return dstate.deflate(this, flush);
  }

  public int deflateEnd(){
    if(dstate==null) return Z_STREAM_ERROR;
    int ret=dstate.deflateEnd();
    dstate=null;
    return ret;
  }

  // Copies as much pending deflate output as fits into the output buffer.
  final void flushPending(){
    int len=dstate.pending;

    if(len>availOut) len=availOut;
    // Returns with nothing copied when either no output is pending or the output buffer is full.
    if(len==0) return;

    System.arraycopy(dstate.pending_buf, dstate.pending_out,
                     nextOut, nextOutIndex, len);

    nextOutIndex+=len;
    dstate.pending_out+=len;
    totalOut+=len;
    availOut-=len;
    dstate.pending-=len;
    // Rewinding the read position once pending output is drained lets the next output start at the
    // front of the buffer.
    if(dstate.pending==0){
      dstate.pending_out=0;
    }
  }

  // Copies up to size input bytes into buf, updating the checksum
  // and the total number of bytes read.
  final int readBuf(byte[] buf, int start, int size){
    int len=availIn;

    if(len>size) len=size;
    // Nothing is copied and the checksum is left unchanged when no input is left.
    if(len==0){ return 0; }

    availIn-=len;

    // The checksum is only kept when the stream has a header; raw streams skip it.
    if(dstate.noheader==0){
      adler=Adler32.adler32(adler, nextIn, nextInIndex, len);
    }

    System.arraycopy(nextIn, nextInIndex, buf, start, len);
    nextInIndex+=len;
    totalIn+=len;
    return len;
  }

  public void free(){
    nextIn=null;
    nextOut=null;
    msg=null;
    adler32=null;
  }
}
