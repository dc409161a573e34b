package bridano;

/**
 * Returns strings that are needed by the client.
 */
final class Strings
{
	/**
	 * Loads the strings from the specified language file.
	 */
	public static void load(String language)
	{	
		// The table is created once, with all 521 entries set to the placeholder. Loading another
		// language overwrites only the lines its file has, so lines past the end of that file keep
		// their earlier text.
		if (table == null)
		{
			table = new String[521];
			for (int i = 0; i <= 520; ++i)
			{
				table[i] = "UNDEFINED_STRING";
			}
		}
		Strings.language = language;
		LineReader reader = new LineReader();
		String[] line = new String[1];

		// Open the file of the specified language.
		reader.open(DeviceUtil.getPathSeparator() + language + ".txt");
		int stringIndex = 0;
		while (reader.readLine(line))
		{
			// Stop at the end of the table.
			if (stringIndex > 520)
			{
				break;
			}
			String string = line[0];
			// Insert the string into the table.
			table[stringIndex] = string.indexOf("\\n") != -1 ? ColorUtil.replace(string, "\\n", "\n") : string;
			++stringIndex;
		}
		reader.close();

		// Open the file of tab-separated pairs.
		reader.open(DeviceUtil.getPathSeparator() + "lang.txt");
		while (reader.readLine(line))
		{
			String text = line[0];

			int separatorIndex = text.indexOf("\t");
			if (separatorIndex == -1)
			{
				continue;
			}

			// The text before the tab is the bundle key and the text after it is the value, both
			// trimmed. Lines with no tab or an empty side are skipped. The bundle is not cleared
			// before loading.
			String key = text.substring(0, separatorIndex).trim();
			String value = text.substring(separatorIndex + 1).trim();
			if (key.length() > 0 && value.length() > 0)
			{
				bundle.put(key, value);
			}
		}
		reader.close();
	}

	/**
	 * Returns the specified string.
	 */
	public static String get(int index)
	{
		// Make sure that the strings are initialized.
		if (table == null)
		{
			load(language);
		}
		// Out-of-range indexes return the placeholder, not an exception.
		if (index < 0 || index > 520)
		{
			return "UNDEFINED_STRING";
		}
		return table[index];
	}

	/**
	 * Returns the string bundle that contains key-value pairs.
	 */
	public static ObjectMap getBundle()
	{
		// An empty bundle triggers a full reload, which also rereads the string table.
		if (bundle.size() == 0)
		{
			load(language);
		}
		return bundle;
	}

	// The table of strings as specified by the language file.
	private static String[] table = null;
	private static String language = "en";
	private static ObjectMap bundle = new ObjectMap();
}
