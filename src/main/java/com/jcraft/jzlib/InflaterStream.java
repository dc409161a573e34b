/*
 * Input stream that inflates zlib data from an underlying stream without blocking on it. It reads
 * only what the source reports as available and adds the raw bytes to
 * SocketTransport.bytesReceived. A bulk read may return 0 when nothing is ready, so the
 * single-byte read polls until a byte or end of stream arrives.
 */
package com.jcraft.jzlib;

import java.io.IOException;
import java.io.InputStream;

import bridano.SocketTransport;

public final class InflaterStream extends InputStream {

  protected ZStream zs=new ZStream();
  protected int bufSize=512;

  protected int flush=JZlib.Z_NO_FLUSH;

  protected byte[] buf;
  protected byte[] buf1=new byte[1];

  protected boolean compress;

  protected InputStream in=null;

  private boolean eof=false;

  public InflaterStream(InputStream in){
    this(in, false);
  }

  private InflaterStream(InputStream in, boolean nowrap){
    super();
    this.in=in;
    zs.inflateInit(nowrap);
    buf=new byte[bufSize];
    compress=false;
    zs.next_in=buf;
    zs.next_in_index=0;
    zs.avail_in=0;
  }

  /**
   * Reports a full buffer when any compressed input is pending, not the exact inflated count.
   */
  public final int available() throws IOException{
    if(zs.avail_in>0||in.available()>0)
      return bufSize;
    return 0;
  }

  public final int read() throws IOException{
    int n;
    // Waits while no input is available, as a single-byte read returns a byte or -1.
    while((n=read(buf1, 0, 1))==0){
      try{ Thread.sleep(100); }catch(InterruptedException e){}
    }
    if(n==-1)
      return -1;
    return (0xff&buf1[0]);
  }

  public final int read(byte[] b, int off, int len) throws IOException{
    if(len==0)
      return 0;

    int err;

    zs.next_out=b;
    zs.next_out_index=off;
    zs.avail_out=len;

    loop:while(true){
      if(zs.avail_in==0 && !eof){
        zs.next_in_index=0;
        int tmp=0;
        // Nothing is ready, so the loop ends and returns whatever was inflated, possibly 0.
        if((tmp=this.in.available())==0){
          break loop;
        }

        if(tmp>bufSize){ tmp=bufSize; }
        // Reading at most bufSize bytes keeps the input inside buf, which zs.next_in points at.
        zs.avail_in=this.in.read(buf, 0, tmp);
        if(zs.avail_in==-1){
          zs.avail_in=0;
          eof=true;
        }
        SocketTransport.bytesReceived += zs.avail_in;
      }
      if(compress)
        err=zs.deflate(flush);
      else
        err=zs.inflate(flush);

      if(eof&&err==JZlib.Z_BUF_ERROR){
        return -1;
      }
      if(err!=JZlib.Z_OK&&err!=JZlib.Z_STREAM_END){
        throw new ZStreamException((compress?"de":"in")+"flating: "+zs.msg);
      }
      // End of stream with no output returns -1, and OK with no output goes round for more input.
      // Otherwise the bytes written are returned, e.g. len 100 with 60 left returns 40.
      if((eof||err==JZlib.Z_STREAM_END) && zs.avail_out==len)
        return -1; // EOF
      if(zs.avail_out==len&&err==JZlib.Z_OK)
        continue loop; // needs more data
      break loop;
    }
    return len-zs.avail_out;
  }

  public final void close() throws IOException {
    this.in.close();
  }
}
