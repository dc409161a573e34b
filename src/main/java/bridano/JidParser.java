package bridano;

/**
 * Country dialling codes of phone numbers, from the table in /countries.txt (one
 * "code<TAB>country" line each; a code shared by several countries lists them all).
 */
final class JidParser {
    private static ObjectMap countries;

    private static ObjectMap table() {
        // Loaded once, on first use. If the file cannot be opened, the table stays empty and is
        // not retried.
        if (countries == null) {
            countries = new ObjectMap();
            LineReader reader = new LineReader();
            String[] line = new String[1];
            if (reader.open("/countries.txt") == 0) {
                while (reader.readLine(line)) {
                    int tab = line[0].indexOf('\t');
                    // Lines without a tab, or starting with one, are skipped.
                    if (tab > 0) {
                        String code = line[0].substring(0, tab);
                        String name = line[0].substring(tab + 1);
                        String known = (String) countries.get(code);
                        // A repeated code keeps all its names, joined by ", ".
                        countries.put(code, known == null ? name : known + ", " + name);
                    }
                }
                reader.close();
            }
        }
        return countries;
    }

    // The longest known code that starts the number ("+79123456789" gives "+7"), or "".
    public static String countryCode(String number) {
        String digits = number.startsWith("+") ? number.substring(1) : number;
        // Tries the first four digits, then three, two and one, so the longest known code wins.
        // Shorter numbers start at their full length.
        for (int n = digits.length() < 4 ? digits.length() : 4; n > 0; n--) {
            if (table().containsKey(digits.substring(0, n))) {
                return "+" + digits.substring(0, n);
            }
        }
        return "";
    }

    // Country of a code such as "+7", or "".
    public static String countryName(String code) {
        String name = (String) table().get(code.startsWith("+") ? code.substring(1) : code);
        return name == null ? "" : name;
    }

    // Country of a number, or "".
    public static String lookupCountry(String number) {
        return countryName(countryCode(number));
    }

    // The digits of a number in the form "+digits" when they start with a known code, else "".
    public static String parseNumber(String digits) {
        String number = ColorUtil.normalizePhone(digits);
        return countryCode(number).length() == 0 ? "" : number;
    }
}
