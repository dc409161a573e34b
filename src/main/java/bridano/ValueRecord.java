/*
 * ValueRecord is a plain holder for a date and time split into year, month, day, hour and minute.
 */
package bridano;

final class ValueRecord {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
}
