package bridano;

/**
 * This class stores the smiles image map and the list of symbols.
 */
final class Smiles
{
  private static boolean loaded = false;
  private static ObjectList smileImages = new ObjectList();
  private static ObjectMap codeToIndex = new ObjectMap();
  private static ObjectMap indexToText = new ObjectMap();
  private static int smileSize = 0;

  /**
   * smiles.txt: first line is the tile size in pixels; each later line is one smile, its triggers
   * separated by tabs, the first used as its text.
   */
  private static void loadSmiles()
  {
    SpriteImage image = SpriteImage.fromResource(DeviceUtil.getPathSeparator()+"smiles.png");

    int smilesPerRow = 0;
    int line = 0;

    LineReader reader = new LineReader();
    reader.open(DeviceUtil.getPathSeparator()+"smiles.txt");

    String[] lines = new String[1];
    while (reader.readLine(lines))
    {
      String text = lines[0];
      if (line == 0)
      {
        smileSize = DeviceUtil.parseInt(text);
        // A size of 0 makes this division throw.
        smilesPerRow = image.getWidth()/smileSize;
      }
      else
      {
        int count = smileImages.size();

        // Tiles are read row by row: size 16 on a 160-wide image gives 10 per row, so smile 23 is
        // at (48,32).
        SpriteImage sub = SpriteImage.cropFrom(image,(count%smilesPerRow)*smileSize,(count/smilesPerRow)*smileSize,smileSize,smileSize,0);
        smileImages.addElement(sub);

        String delim = "\t";
        boolean first = true;

        // An empty line still takes a tile but adds no trigger.
        for (int i=0;i<text.length();)
        {
          int k = text.indexOf(delim,i);
          if (k == -1)
          {
            k = text.length();
          }

          String trigger = text.substring(i,k);
          // A trigger repeated on a later line maps to the later smile.
          codeToIndex.put(trigger,new Integer(count));

          if (first)
          {
            indexToText.put(new Integer(count),trigger);
            first = false;
          }

          i = k+delim.length();
        }
      }
      line += 1;
    }

    reader.close();

    // Set only after a full load; every public method loads on first use.
    loaded = true;
  }

  /**
   * Returns the text associated with a particular smile, or an empty
   * string if no such smile text exists.
   */
  public static String getSmileText(int index)
  {
    if (!loaded)
    {
      loadSmiles();
    }

    if (indexToText.containsKey(new Integer(index)))
    {
      return (String) indexToText.get(new Integer(index));
    }
    else
    {
      return "";
    }
  }

  /**
   * Returns the image associated with a particular smile, or null if no such
   * smile exists.
   */
  public static SpriteImage getSmileImage(int index)
  {
    if (!loaded)
    {
      loadSmiles();
    }

    if (index >= 0 && index < smileImages.size())
    {
      return (SpriteImage) smileImages.elementAt(index);
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the width of each smile in pixels.
   */
  public static int getSmileSize()
  {
    if (!loaded)
    {
      loadSmiles();
    }

    return smileSize;
  }

  /**
   * Returns the number of smiles in this set.
   */
  public static int getSmileCount()
  {
    if (!loaded)
    {
      loadSmiles();
    }
    
    return smileImages.size();
  }

  /**
   * Returns the match position, or -1 with index[0] -1 and match[0] empty when no trigger
   * occurs.
   */
  public static int findSmile(String text,int[] index,String[] match)
  {
    if (!loaded)
    {
      loadSmiles();
    }

    int position = -1;
    index[0] = -1;
    match[0] = "";

    ObjectList list = codeToIndex.keys();
    for (int i=0;i<list.size();i++)
    {
      String smileText = (String) list.elementAt(i);
      int k = text.indexOf(smileText);
      if (k != -1)
      {
        // Earliest match wins; at the same position the longer trigger wins, so ":-)" beats ":-".
        if (position == -1 || k < position || (k == position && smileText.length() > match[0].length()))
        {
          position = k;
          index[0] = ((Integer)codeToIndex.get(smileText)).intValue();
          match[0] = smileText;
        }
      }
    }

    return position;
  }
}
