package bridano;

/**
 * UTF-8 encoding and decoding utilities.
 * Encodes and decodes byte arrays by hand according to the UTF-8 scheme.
 */
final class Utf8Codec
{
	/**
	 * Encodes a String to UTF-8 bytes.
	 * ASCII characters (0x00-0x7F) are encoded as single bytes.
	 * Characters up to U+07FF use 2-byte sequences.
	 * Characters above U+07FF use 3-byte sequences.
	 */
	public static byte[] encodeUtf8(String input)
	{
		// A char never needs more than 3 bytes, so length*3 always fits. The result is trimmed to
		// bytePos below.
		byte outputBytes[] = new byte[input.length() * 3];
		int bytePos = 0;
		int len = input.length();
		for (int i = 0; i < len; i++)
		{
			char ch = input.charAt(i);
			if (ch <= 127)
			{
				outputBytes[bytePos++] = (byte)ch;
				continue;
			}
			if (ch <= 2047)
			{
				// Two-byte form: e.g. U+00E9 becomes 0xC3 0xA9.
				outputBytes[bytePos++] = (byte)(192 | ch >> 6);
				outputBytes[bytePos++] = (byte)(128 | ch & 63);
				continue;
			}
			// Each surrogate char is encoded on its own as a 3-byte sequence.
			outputBytes[bytePos++] = (byte)(224 | ch >> 12);
			outputBytes[bytePos++] = (byte)(128 | ch >> 6 & 63);
			outputBytes[bytePos++] = (byte)(128 | ch & 63);
		}
		byte result[];
		result = new byte[bytePos];
		System.arraycopy(outputBytes, 0, result, 0, bytePos);
		return result;
	}
	
	/**
	 * Decodes a UTF-8 byte array to a String.
	 * Lead bytes of 1- to 6-byte sequences are recognized; a character is
	 * emitted when the last continuation byte of its sequence is read.
	 */
	public static String decodeUtf8(byte bytes[])
	{
		int byteLen = bytes.length;
		// Every emitted char consumes at least one byte, so byteLen bounds charCount.
		char outputChars[] = new char[byteLen];
		int charCount = 0;
		int bytesRemaining = -1;
		int codepoint = 0;
		for (int i = 0; i < byteLen; i++)
		{
			// Bytes are signed, but each mask tests only the top bits, so sign extension does not
			// affect the branches.
			int oneByte = bytes[i];
			if ((oneByte & 192) == 128)
			{
				oneByte &= 63;
				codepoint = codepoint << 6 | oneByte;
				bytesRemaining--;
				if (bytesRemaining == 0)
				{
					// A continuation byte with no pending sequence takes bytesRemaining below zero
					// and emits nothing.
					outputChars[charCount++] = (char)codepoint;
				}
			}
			else
			if ((oneByte & 128) == 0)
			{
				outputChars[charCount++] = (char)oneByte;
			}
			else
			if ((oneByte & 224) == 192)
			{
				bytesRemaining = 1;
				codepoint = oneByte & 31;
			}
			else
			if ((oneByte & 240) == 224)
			{
				bytesRemaining = 2;
				codepoint = oneByte & 15;
			}
			else
			if ((oneByte & 248) == 240)
			{
				bytesRemaining = 3;
				codepoint = oneByte & 7;
			}
			else
			if ((oneByte & 252) == 248)
			{
				bytesRemaining = 4;
				codepoint = oneByte & 3;
			}
			else
			{
				// Any lead byte not matched above is treated as the start of a 6-byte sequence.
				bytesRemaining = 5;
				codepoint = oneByte & 1;
			}
		}
		return new String(outputChars, 0, charCount);
	}
}
