package bridano;

final class ValueRecord {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int flags;
}
