package bridano;

/**
 * This class stores all information for a specific contact.
 */
final class Contact
{
  public String name;
  public String icon;
  public String host;

  /**
   * All three fields start empty, so they are never null after construction.
   */
  public Contact()
  {
    name = "";
    icon = "";
    host = "";
  }
}
