/*
 * Holds a label and value; an empty label falls back to the value, so ("", "x") reads back label
 * x, and the label passed in must not be null.
 */
package bridano;

final class LabelPair {
    private String label = "";
    private String value = "";
    
    public LabelPair() { }
    
    public LabelPair(String label, String value) {
        this.value = value;
        this.label = label.length() > 0 ? label : value;
    }
    
    public final String getLabel() {
        return label;
    }
    
    public final String getValue() {
        return value;
    }
}
