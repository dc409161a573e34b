package bridano;

/**
 * Provides a text value.
 */

interface TextSource {
  /**
   * Returns the current text of the source.
   */
  public String getString();
}
