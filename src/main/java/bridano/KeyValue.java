package bridano;

/**
 * Simple holder of two strings and two integer values.
 */
final class KeyValue {
    /**
     * Both strings default to "" and both ints to 0.
     */
    public String label = "";

    public int kind = 0;

    public String value = "";

    public int flags = 0;
}
