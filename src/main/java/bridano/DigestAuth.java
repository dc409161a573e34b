package bridano;

/**
 * Class for generating SASL DIGEST-MD5 authentication responses
 */
final class DigestAuth
{
  /**
   * Hashes the given string using the MD5 algorithm.
   *
   * @param str String to hash
   * @return     Word array containing the hash bytes
   */
  private static long[] hashStringToWords(String str)
    { return hashCharsToWords(str.toCharArray()); }

  /**
   * Hashes the given char array using the MD5 algorithm.
   *
   * @param data Array of char containing the bytes to hash
   * @return     Word array containing the hash bytes
   */
  private static long[] hashCharsToWords(char[] data)
    {
      //hash chars
      Md5 md5;
      md5 = new Md5();
      md5.reset();
      md5.update(data, data.length);
      md5.finish();

      //return hash result
      return md5.getWords();
    }

  /**
   * Hashes the two strings joined by a colon using the MD5 algorithm.
   *
   * @param first First string
   * @param second Second string
   * @return     Word array containing the hash bytes
   */
  private static long[] hashJoinedToWords(String first, String second)
    { return hashStringToWords(first + ":" + second); }

  /**
   * Converts a word array into an HEX encoded string.
   *
   * @param words Array of integers containing the words
   * @return      HEX converted string
   */
  private static String toHexString(long[] words)
    {
      StringBuffer strbuf = new StringBuffer();

      //convert words to hex string
      for (int i = 0; i < 4; i++)
      {
        for (int j = 0; j < 32; j += 8)
        {
          // Each long holds a 32-bit word that is emitted low byte first. Only 4 words are read,
          // giving 16 bytes.
          long b = (words[i] >>> j) & 0xff;

          // Each byte is padded to two hex digits, so the result is always 32 characters.
          if (b < 16)
            strbuf.append("0" + Long.toString(b, 16));
          else
            strbuf.append(Long.toString(b, 16));
        }
      }

      return strbuf.toString();
    }

  /**
   * Prepends the given word array to the target character array.
   *
   * @param words Array of integers containing the words
   * @param target Target character array to prepend words to
   * @return       Resulting character array
   */
  private static char[] prependWords(long[] words, char[] target)
    {
      //create new data array
      char[] data = new char[(words.length * 4) + target.length];

      //copy words to data array
      for (int i = 0; i < 4; i++)
      {
        for (int j = 0; j < 32; j += 8)
        {
          char chr = (char)((words[i] >>> j) & 0xff);
          // The first 16 characters are the raw digest bytes (0 to 255 each), and target follows
          // them. Exactly 4 words are copied.
          data[(i * 4) + (j / 8)] = chr;
        }
      }

      for (int i = 0; i < target.length; i++)
        data[(words.length * 4) + i] = target[i];

      return data;
    }

  /**
   * Computes a response to a Digest challenge
   *
   * @param username Name of the user
   * @param realm Authentication realm
   * @param password Password of the user
   * @param nonce Nonce value
   * @param cnonce Client nonce value
   * @param qop Quality of protection
   * @param authUri Authenticated URI
   * @param nc Nonce count
   * @return  Response to the authentication challenge
   */
  public static String computeDigestResponse(String username, String realm, String password,
                                             String nonce, String cnonce, String qop,
                                             String authUri, String nc)
    {
      //compute A1
      long[] a1 = hashStringToWords(username + ":" + realm + ":" + password);
      // A1 uses the raw 16-byte hash of user:realm:password, not its hex form, followed by
      // ":nonce:cnonce".
      String a1Suffix = ":" + nonce + ":" + cnonce;

      char[] a1Chars = prependWords(a1, a1Suffix.toCharArray());

      //compute A2
      String a2 = "";

      // For any qop other than these three, A2 stays empty and is hashed as an empty string.
      if (qop.equals("auth"))
      {
        a2 = "AUTHENTICATE:" + authUri;
      }
      else if ((qop.equals("auth-int")) || (qop.equals("auth-conf")))
      {
        // auth-int and auth-conf append 32 zero hex digits to A2.
        a2 = "AUTHENTICATE:" + authUri + ":00000000000000000000000000000000";
      }

      //compute response
      String response = nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + toHexString(hashStringToWords(a2));
      // The response is hex(MD5(hex(MD5(A1)) + ":" + nonce:nc:cnonce:qop:hex(MD5(A2)))).
      response = toHexString(hashJoinedToWords(toHexString(hashCharsToWords(a1Chars)), response));

      //return response
      return response;
    }

}
