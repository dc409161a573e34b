package bridano;

final class DiscoIdentity
{
  public String category = "";
  public String type = "";

  /**
   * category and type stay empty strings, never null.
   */
  public DiscoIdentity()
  {
    
  }

  /**
   * The third argument, the name, is not stored.
   */
  public DiscoIdentity(String category,String type,String name)
  {
    this.category = category;
    this.type = type;
  }
}
