package bridano;

/**
 * This class stores all information for a specific contact.
 */
final class Contact
{
  public String first;
  public String second;
  public String third;

  /**
   * All three fields start empty, so they are never null after construction.
   */
  public Contact()
  {
    first = "";
    second = "";
    third = "";
  }
}
