/*
 * read fills the caller's array from the buffer and refills the buffer from the source only when a
 * pass yields no chars. setSource restarts decoding, and bytesRead counts fetched bytes on top of
 * the offset given to setOffset.
 */
package bridano;

/**
 * Decodes UTF-8 bytes pulled from a ByteSource into chars, 1024 bytes at a time. A partial
 * sequence at the end of a buffer stays in codePoint and pendingBytes until the next fill.
 */
final class Utf8Reader {
    private ByteSource source = null;
    private byte[] buffer;
    private int bufferSize;
    private int validBytes = 0;
    private int bufferPos = 0;
    /**
     * -1 means no multi-byte sequence is in progress; a lead byte sets it to the number of
     * continuation bytes still expected.
     */
    private int pendingBytes = -1;
    private int codePoint = 0;
    private int bytesRead = 0;

    public Utf8Reader() {
        this(1024);
    }

    private Utf8Reader(int size) {
        this.bufferSize = size;
        buffer = new byte[size];
    }

    public final void setSource(ByteSource dataSource) {
        source = dataSource;
        validBytes = 0;
        bufferPos = 0;
        pendingBytes = -1;
        codePoint = 0;
    }

    public final void setOffset(int offset) {
        bytesRead = offset;
    }

    /**
     * Returns the number of chars written, which may be fewer than length, or -1 when no source is
     * set or the source yields no bytes.
     */
    public final int read(char[] chars, int offset, int length) {
    	byte c;
    	
        if (source == null) {
            return -1;
        }
        while (true) {
            int outPos = offset;
            while (bufferPos < validBytes && outPos < offset + length) {
            	
                if (((c = buffer[bufferPos]) & 0xc0) == 128) {
                    // continuation byte
                    codePoint = codePoint << 6 | c & 0x3f;
                    if (--pendingBytes == 0) {
                        chars[outPos++] = (char) codePoint;
                    }
                } else if ((c & 0x80) == 0) {
                    chars[outPos++] = (char) c;
                } else {
                    // lead byte of a multi-byte sequence
                    int remaining;
                    if ((c & 0xe0) == 192) {
                        codePoint = c & 0x1f;
                        remaining = 1;
                    } else if ((c & 0xf0) == 224) {
                        codePoint = c & 0xf;
                        remaining = 2;
                    } else if ((c & 0xf8) == 240) {
                        codePoint = c & 0x7;
                        remaining = 3;
                    } else if ((c & 0xfc) == 248) {
                        codePoint = c & 0x3;
                        remaining = 4;
                    } else {
                        codePoint = c & 0x1;
                        remaining = 5;
                    }
                    pendingBytes = remaining;
                }
                bufferPos++;
            }
            // Only a pass that wrote no chars, such as one over an empty buffer or over
            // partial-sequence bytes alone, goes on to a refill.
            if (outPos > offset) {
                return outPos - offset;
            }
            int count;
            if ((count = source.read(buffer, 0, bufferSize)) <= 0) {
                return -1;
            }
            bufferPos = 0;
            validBytes = count;
            bytesRead += count;
        }
    }
}
