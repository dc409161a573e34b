package bridano;

final class KeyValue2
{
  public String key = "";
  public String value = "";

  public KeyValue2()
  {
    
  }

  /**
   * The third argument is not stored.
   */
  public KeyValue2(String k,String v,String p)
  {
    key = k;
    value = v;
  }
}
