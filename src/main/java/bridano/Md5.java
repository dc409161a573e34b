/*
 * Bytes are gathered into a 64-byte block, and each full block is mixed into the four state words
 * by transform. The state is set only in reset, so reset must be called before the first update.
 * finish pads the message so that its last block is processed, and it must run before getWords.
 */
package bridano;

/**
 * MD5 message digest (RFC 1321) over the low bytes of chars, for DigestAuth.
 */
final class Md5
{
  private static final int[] S = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };
  private static final int[] T = new int[64];

  static
  {
    for (int i = 0; i < 64; i++)
      T[i] = (int)(long)(Math.abs(Math.sin(i + 1)) * 4294967296.0);
  }

  private final int[] state = new int[4];
  private final byte[] block = new byte[64];
  private long count;

  public void reset()
  {
    state[0] = 0x67452301;
    state[1] = 0xefcdab89;
    state[2] = 0x98badcfe;
    state[3] = 0x10325476;
    count = 0;
  }

  public void update(char[] data, int length)
  {
    for (int i = 0; i < length; i++)
      updateByte((byte)data[i]);
  }

  public void finish()
  {
    // The bit length is taken here, before the padding bytes below raise count.
    long bits = count * 8;
    updateByte((byte)0x80);
    // Zero bytes are added until the block holds 56 bytes, leaving 8 for the length; if the 0x80
    // fell at position 56 or later, this pads a whole extra block.
    while ((count & 63) != 56)
      updateByte((byte)0);
    for (int i = 0; i < 8; i++)
      updateByte((byte)(bits >>> (8 * i)));
  }

  /** The four state words, each a 32-bit value whose low byte is the first digest byte. */
  public long[] getWords()
  {
    long[] words = new long[4];
    for (int i = 0; i < 4; i++)
      words[i] = state[i] & 0xffffffffL;
    return words;
  }

  private void updateByte(byte b)
  {
    // count & 63 is the next free slot, and the 64th byte of a block starts transform.
    block[(int)(count & 63)] = b;
    count++;
    if ((count & 63) == 0)
      transform();
  }

  private void transform()
  {
    int[] x = new int[16];
    // Every four block bytes form one word, the lowest byte first.
    for (int i = 0; i < 16; i++)
      x[i] = (block[i * 4] & 0xff) | (block[i * 4 + 1] & 0xff) << 8 | (block[i * 4 + 2] & 0xff) << 16 | (block[i * 4 + 3] & 0xff) << 24;
    int a = state[0], b = state[1], c = state[2], d = state[3];
    for (int i = 0; i < 64; i++)
    {
      int f, g;
      if (i < 16) { f = (b & c) | (~b & d); g = i; }
      else if (i < 32) { f = (d & b) | (~d & c); g = (5 * i + 1) & 15; }
      else if (i < 48) { f = b ^ c ^ d; g = (3 * i + 5) & 15; }
      else { f = c ^ (b | ~d); g = (7 * i) & 15; }
      int sum = a + f + T[i] + x[g];
      // The shift is chosen by round (i >> 4) and step (i & 3); for example, i = 17 gives S[5] =
      // 9.
      int s = S[(i >> 4) * 4 + (i & 3)];
      a = d;
      d = c;
      c = b;
      b = b + ((sum << s) | (sum >>> (32 - s)));
    }
    state[0] += a;
    state[1] += b;
    state[2] += c;
    state[3] += d;
  }
}
