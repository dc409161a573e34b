package bridano;

/**
 *
 * Base64 coder implementation.
 *
 */
public final class Base64
{
  /**
   * Table used for encoding Base64 strings
   */
  private static char[] encodeTable = new char[64];

  /**
   * Table used for decoding Base64 strings
   */
  private static byte[] decodeTable;

  /**
   * Create the tables
   */
  static
    {
      //create encode table
      int ind = 0;

      for (char chr = 'A'; chr <= 'Z'; chr++)
        encodeTable[ind++] = chr;

      for (char chr = 'a'; chr <= 'z'; chr++)
        encodeTable[ind++] = chr;

      for (char chr = '0'; chr <= '9'; chr++)
        encodeTable[ind++] = chr;

      encodeTable[ind++] = '+';
      encodeTable[ind] = '/';

      //create decode table
      decodeTable = new byte[128];

      // -1 marks characters outside the alphabet. '=' is one of them, so padding must be stripped
      // before lookup.
      for (int i = 0; i < decodeTable.length; i++) decodeTable[i] = -1;

      // The table is indexed by character value; all alphabet characters are below 128.
      for (int i = 0; i < 64; i++) decodeTable[encodeTable[i]] = (byte)i;
    }

  /**
   * Encodes the given string
   *
   * @param data Data to encode
   * @return      Base64 representation of the data
   */
  public static String encodeString(String data)
    { return new String(encodeBytes(data.getBytes())); }

  /**
   * Encodes the given byte array
   *
   * @param data Data to encode
   * @return      Base64 representation of the data
   */
  public static char[] encodeBytes(byte[] data)
    { return encodeBytesLength(data, data.length); }

  /**
   * Encodes the given byte array
   *
   * @param data Data to encode
   * @param strLen Length of the string to convert
   * @return      Base64 representation of the data
   */
  public static char[] encodeBytesLength(byte[] data, int strLen)
    {
      //create char array for output
      int maxlen = (strLen * 4 + 2) / 3;
      // The output is rounded up to whole 4-character groups. For example, 5 bytes give 7
      // significant characters (maxlen) in 8 slots, so one '=' follows.
      int rowlen = ((strLen + 2) / 3) * 4;
      int offset = 0;
      int dataindex = 0;

      char[] output = new char[rowlen];

      //encode data
      while (dataindex < strLen)
      {
        //read 3 bytes
        int b0 = ((int)data[dataindex++]) & 0xFF;
        // Bytes past the end count as zero and only fill the padding bits.
        int b1 = (dataindex < strLen)? ((int)data[dataindex++]) & 0xFF : 0;
        int b2 = (dataindex < strLen)? ((int)data[dataindex++]) & 0xFF : 0;

        //convert to 4 bytes
        int b0shift = b0 >>> 2;
        int b1shift = ((b0 & 3) << 4) | (b1 >>> 4);
        int b2shift = ((b1 & 0xF) << 2) | (b2 >>> 6);
        int b3shift = b2 & 0x3F;

        //encode bytes
        output[offset++] = encodeTable[b0shift];
        output[offset++] = encodeTable[b1shift];
        // Positions at or beyond maxlen become '='.
        output[offset] = (offset < maxlen)? encodeTable[b2shift] : '=';
        offset++;
        output[offset] = (offset < maxlen)? encodeTable[b3shift] : '=';
        offset++;
      }

      //return output char array
      return output;
    }

  /**
   * Decodes the given base64 string
   *
   * @param str Base64 string to decode
   * @return     Base64 decoded string
   */
  public static String decodeString(String str)
    { return new String(decodeToBytes(str)); }

  /**
   * Decodes the given base64 string
   *
   * @param str Base64 string to decode
   * @return     Base64 decoded bytes
   */
  public static byte[] decodeToBytes(String str)
    { return decodeChars(str.toCharArray()); }

  /**
   * Decodes the given base64 string
   *
   * @param str Base64 string to decode
   * @return     Base64 decoded bytes
   */
  private static byte[] decodeChars(char[] str)
    {
      //compute lengths
      int b64len = str.length;

      //check characters
      if ((b64len % 4) != 0)
        throw new IllegalArgumentException("Length of Base64 encoded " +
          "input string is not a multiple of 4.");

      // All trailing '=' characters are dropped, so the length used below counts only significant
      // characters.
      while (b64len > 0)
      {
        if (str[b64len - 1] == '=')
          b64len--;
        else
          break;
      }

      //create byte array
      int maxlen = b64len * 3 / 4;
      int dataindex = 0;
      int offset = 0;
      byte[] target = new byte[maxlen];

      //decode string
      while (dataindex < b64len)
      {
        //read 4 characters
        char b0chr = str[dataindex++];
        char b1chr = str[dataindex++];
        // Missing characters are treated as 'A', which has the value 0.
        char b2chr = (dataindex < b64len)? str[dataindex++] : 'A';
        char b3chr = (dataindex < b64len)? str[dataindex++] : 'A';

        //check characters
        if ((b0chr > 127) || (b1chr > 127) || (b2chr > 127) || (b3chr > 127))
          throw new IllegalArgumentException("Illegal character in Base64 encoded data.");

        //convert chars to 4 bytes
        byte b0 = decodeTable[b0chr];
        byte b1 = decodeTable[b1chr];
        byte b2 = decodeTable[b2chr];
        byte b3 = decodeTable[b3chr];

        // Any character not in the alphabet rejects the whole input.
        if ((b0 < 0) || (b1 < 0) || (b2 < 0) || (b3 < 0))
          throw new IllegalArgumentException("Illegal character in Base64 encoded data.");

        //convert to 4 bytes
        int b0shift = (b0 << 2) | (b1 >>> 4);
        int b1shift = ((b1 & 0xF) << 4) | (b2 >>> 2);
        int b2shift = ((b2 & 3) << 6) | b3;

        //store bytes
        target[offset++] = (byte)b0shift;

        // Only bytes below maxlen are stored. For example, "QUI=" has 3 significant characters,
        // which give 2 bytes, and the third byte is dropped.
        if (offset < maxlen)
          target[offset++] = (byte)b1shift;

        if (offset < maxlen)
          target[offset++] = (byte)b2shift;
      }

      //return decoded bytes
      return target;
    }

}
