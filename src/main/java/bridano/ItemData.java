/*
 * Mutable record of public fields with defaults: empty strings, zero numbers, rank -1, visible
 * true and children null; it has no methods, so callers read and write the fields directly.
 */
package bridano;

/**
 * Data holder with public fields and their default values.
 */
final class ItemData {
    public String text = "";

    public int index = 0;

    public String author = "";

    public String date = "";

    public int rank = -1;

    public String subject = "";

    public int level = 0;

    public String hint = "";

    public boolean visible = true;

    public int width = 0;

    public int height = 0;

    public String label = "";

    public boolean selected = false;

    public boolean expanded = false;

    public ObjectMap children = null;

    public int depth = 0;
}
