package bridano;

import java.util.Random;

/**
 * Static helpers shared by the whole program: XML escaping, JID parts, string splitting and
 * replacing, URL encoding, random ids, fonts for a size, colour shading and text fitting.
 */
final class ColorUtil {
    private static final Random random = new Random();
    private static final String HEX = "0123456789abcdef";

    // Escapes the five XML specials; attributes are quoted with ', so ' must be escaped too.
    public static String escapeXml(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // Replaces every occurrence of from with to.
    public static String replace(String s, String from, String to) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int pos;
        // from must not be empty: indexOf would keep matching at start, start would never advance
        // and the loop would not end.
        while ((pos = s.indexOf(from, start)) != -1) {
            sb.append(s.substring(start, pos)).append(to);
            start = pos + from.length();
        }
        return sb.append(s.substring(start)).toString();
    }

    // Form encoding of the UTF-8 bytes: letters, digits and -_.* stay, space becomes +.
    public static String urlEncode(String s) {
        byte[] bytes = Utf8Codec.encodeUtf8(s);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            // Bytes are compared as unsigned 0..255, so every byte of a multi-byte character falls
            // through to the percent form.
            if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || "-_.*".indexOf(b) != -1) {
                sb.append((char) b);
            } else if (b == ' ') {
                sb.append('+');
            } else {
                // Lower-case hex of the byte, high nibble first: '/' (0x2f) gives "%2f".
                sb.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
            }
        }
        return sb.toString();
    }

    // Text between start and the next end after it; "" if either is missing.
    public static String extractBetween(String s, String start, String end) {
        int from = s.indexOf(start);
        if (from == -1) {
            return "";
        }
        from += start.length();
        int to = s.indexOf(end, from);
        return to == -1 ? "" : s.substring(from, to);
    }

    // Text after key up to the end; "" if key is missing.
    public static String findValue(String s, String key) {
        int from = s.indexOf(key);
        return from == -1 ? "" : s.substring(from + key.length());
    }

    // Pieces of s between the delimiters, empty pieces included.
    public static ObjectList split(String s, String delim) {
        ObjectList parts = new ObjectList();
        int start = 0;
        int pos;
        // delim must not be empty, for the same reason as in replace. A string without delim gives
        // one piece, the whole string.
        while ((pos = s.indexOf(delim, start)) != -1) {
            parts.addElement(s.substring(start, pos));
            start = pos + delim.length();
        }
        parts.addElement(s.substring(start));
        return parts;
    }

    // Font of the system face for a MIDP size (0 medium, 8 small, 16 large).
    public static TextFont getFont(int midpSize) {
        return new TextFont(0, 0, midpSize);
    }

    // Bytes as kilobytes with one decimal, e.g. 1536 gives "1.5".
    public static String formatKb(int bytes) {
        // The decimal is truncated, not rounded: 1535 gives "1.4", since 511 * 10 / 1024 is 4.
        return bytes / 1024 + "." + bytes % 1024 * 10 / 1024;
    }

    // Adds delta to each of the red, green and blue channels, within 0..255.
    public static int shade(int color, int delta) {
        int result = 0;
        // Only bits 0..23 are rebuilt, so any bits above red come out cleared. shade(0x80FF00, 16)
        // gives 0x90FF10, with green clamped at 255.
        for (int shift = 16; shift >= 0; shift -= 8) {
            int c = (color >> shift & 0xFF) + delta;
            result |= (c < 0 ? 0 : c > 255 ? 255 : c) << shift;
        }
        return result;
    }

    // Darkens color by amount.
    public static int darken(int color, int amount) {
        return shade(color, -amount);
    }

    // The text cut to fit width, with ".." appended when cut.
    public static String fitText(String text, TextFont font, int width) {
        if (font.measureString(text) <= width) {
            return text;
        }
        int n = text.length();
        // Shortens one character at a time. At n = 0 the result is ".." alone, even when that is
        // wider than width.
        while (n > 0 && font.measureString(text.substring(0, n) + "..") > width) {
            n--;
        }
        return text.substring(0, n) + "..";
    }

    // Random lower-case letters and digits.
    public static String randomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // A random number of the given count of digits, the first not 0.
    public static long randomDigits(int count) {
        // The first digit is 1..9, so a count of 0 or less still gives one digit. Up to 18 digits
        // always fit a long.
        long n = 1 + random.nextInt(9);
        for (int i = 1; i < count; i++) {
            n = n * 10 + random.nextInt(10);
        }
        return n;
    }

    // Lower-case hex of the SHA-1 of s (40 characters).
    public static String sha1Hex(String s) {
        int[] words = new int[5];
        Sha1.sha1(s, words);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            // Eight hex digits per word, most significant nibble first: i = 9 is word 1 shifted
            // right by 24.
            sb.append(HEX.charAt(words[i >> 3] >>> 28 - (i & 7) * 4 & 15));
        }
        return sb.toString();
    }

    // Resource of a JID (after '/'), or "".
    public static String getResource(String jid) {
        int pos = jid.indexOf('/');
        return pos == -1 ? "" : jid.substring(pos + 1);
    }

    // The resource of a full JID, as shown in the details.
    public static String format(String jid) {
        return getResource(jid);
    }

    // The JID without its resource.
    public static String removeResource(String jid) {
        int pos = jid.indexOf('/');
        return pos == -1 ? jid : jid.substring(0, pos);
    }

    // Text before '@', or the whole address without one.
    public static String getLocalPart(String jid) {
        int pos = jid.indexOf('@');
        return pos == -1 ? jid : jid.substring(0, pos);
    }

    // Domain after '@' without the resource, or "" without '@'.
    public static String getDomain(String jid) {
        int pos = jid.indexOf('@');
        return pos == -1 ? "" : removeResource(jid.substring(pos + 1));
    }

    // Folder of a path, up to and including its last '/'.
    public static String normalizePath(String path) {
        // A path without '/' gives "".
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    // Folder above a folder path ("e:/a/b/" gives "e:/a/"), or "" at a root.
    public static String parentPath(String path) {
        String s = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return s.substring(0, s.lastIndexOf('/') + 1);
    }

    /**
     * ASCII digits only, with no sign. The empty string is not numeric.
     */
    public static boolean isNumeric(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return s.length() > 0;
    }

    // Digits only, all separators dropped.
    public static String stripFormatting(String phone) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // International form "+digits", or "" without digits.
    public static String normalizePhone(String phone) {
        String digits = stripFormatting(phone);
        return digits.length() == 0 ? "" : "+" + digits;
    }

    // Stored number for display, the country code set apart: "+7 9123456789".
    public static String formatPhone(String phone) {
        String code = JidParser.countryCode(phone);
        // Expects the "+digits" form, because the cut uses the code's length including its '+'.
        return code.length() == 0 ? phone : code + " " + phone.substring(code.length());
    }

    // A user name: not empty, no spaces and none of " & ' / : < > @.
    public static boolean isValidUser(String user) {
        for (int i = 0; i < user.length(); i++) {
            char c = user.charAt(i);
            // c <= ' ' rejects space and control characters. Other non-ASCII characters pass.
            if (c <= ' ' || "\"&'/:<>@".indexOf(c) != -1) {
                return false;
            }
        }
        return user.length() > 0;
    }

    // A host name: letters, digits, '-', '_' and inner dots.
    public static boolean isValidHost(String host) {
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            // ASCII only, so a host with any other letter is rejected.
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '-' || c == '_' || c == '.')) {
                return false;
            }
        }
        return host.length() > 0 && !host.startsWith(".") && !host.endsWith(".") && host.indexOf("..") == -1;
    }

    // user@host with a valid user and host.
    public static boolean isValidAccount(String account) {
        int pos = account.indexOf('@');
        // Splits at the first '@', so a second '@' ends up in the host and fails there.
        return pos != -1 && isValidUser(account.substring(0, pos)) && isValidHost(account.substring(pos + 1));
    }

    public static boolean isValidJid(String jid) {
        // Same rule as an account, so a JID with "/resource" is rejected: '/' is not a host
        // character.
        return isValidAccount(jid);
    }

    // No control characters.
    public static boolean isValidPassword(String password) {
        for (int i = 0; i < password.length(); i++) {
            // Only characters below space are refused. An empty password passes.
            if (password.charAt(i) < ' ') {
                return false;
            }
        }
        return true;
    }
}
