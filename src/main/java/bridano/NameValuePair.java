package bridano;

// Simple pair of two strings
final class NameValuePair {

  // Name of the entry
  public String name = "";

  // Value of the entry
  public String value = "";

  // Create pair
  public NameValuePair(String aName, String aValue) {
    // Null values are kept as given, replacing the empty defaults.
    name  = aName;
    value = aValue;
  }

}
