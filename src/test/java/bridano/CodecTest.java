/*
 * Base64, SHA-1, the DIGEST-MD5 response and UTF-8 are checked against fixed expected values. The
 * helper sha1Hex turns Sha1's five words into hex for the comparison. The UTF-8 test encodes and
 * decodes directly, then reads the same bytes back through Utf8Reader from a ByteSource that hands
 * them over in small pieces.
 */
package bridano;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodecTest {

    @Test
    public void base64MatchesRfc4648Vectors() {
        assertEquals("", Base64.encodeString(""));
        // One input byte gives two '=' pad characters ("f"), two bytes give one ("fo"), and three
        // bytes give none ("foobar").
        assertEquals("Zg==", Base64.encodeString("f"));
        assertEquals("Zm8=", Base64.encodeString("fo"));
        assertEquals("Zm9vYmFy", Base64.encodeString("foobar"));
        assertEquals("foobar", Base64.decodeString("Zm9vYmFy"));
        assertEquals("fo", Base64.decodeString("Zm8="));
    }

    private static String sha1Hex(String text) {
        int[] words = new int[5];
        Sha1.sha1(text, words);
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < 5; i++) {
            // %08x keeps leading zeros, so each word gives 8 digits and the result has 40.
            hex.append(String.format("%08x", words[i]));
        }
        return hex.toString();
    }

    @Test
    public void sha1MatchesFips180Vectors() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha1Hex("abc"));
        assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1",
                sha1Hex("abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq"));
    }

    @Test
    public void digestMd5ResponseMatchesRfc2831Example() {
        assertEquals("d388dad90d4bbd760a152321f2143af7",
                DigestAuth.computeDigestResponse("chris", "elwood.innosoft.com", "secret",
                        "OA6MG9tEQGm2hh", "OA6MHXh6VqTrRk", "auth", "imap/elwood.innosoft.com", "00000001"));
    }

    @Test
    public void utf8RoundTripsThroughCodecAndReader() {
        // The text mixes 1-byte ASCII, 2-byte (ü, ß, Cyrillic) and 3-byte (日本, the dash) UTF-8
        // sequences.
        String text = "Grüße, Привет, 日本 – ok";
        final byte[] bytes = Utf8Codec.encodeUtf8(text);
        assertEquals(text, Utf8Codec.decodeUtf8(bytes));

        Utf8Reader reader = new Utf8Reader();
        reader.setSource(new ByteSource() {
            private int pos;

            public int read(byte[] data, int offset, int length) {
                // Hand the bytes over three at a time so sequences are split across fills.
                int n = Math.min(3, Math.min(length, bytes.length - pos));
                System.arraycopy(bytes, pos, data, offset, n);
                pos += n;
                return n;
            }
        });
        StringBuffer out = new StringBuffer();
        // An 8-char buffer makes the reader return the text over several calls.
        char[] chars = new char[8];
        int n;
        while ((n = reader.read(chars, 0, chars.length)) > 0) {
            out.append(chars, 0, n);
        }
        assertEquals(text, out.toString());
    }
}
