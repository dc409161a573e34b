package bridano;

import java.util.Calendar;
import java.util.Date;

/**
 * Timestamp stored as seconds since the Unix epoch (January 1, 1970).
 */
final class SentTime
{
	private int seconds;
	
	/**
	 * Creates a SentTime set to the current time.
	 */
	public SentTime()
	{
		// Dividing the milliseconds before the cast keeps the value in int range; e.g.
		// 1700000000123 ms becomes 1700000000 s.
		seconds = (int)(System.currentTimeMillis() / 1000);
	}
	
	/**
	 * Creates a SentTime from an existing timestamp value.
	 * @param timestampSeconds Time in seconds since the Unix epoch.
	 */
	public SentTime(int timestampSeconds)
	{
		seconds = timestampSeconds;
	}
	
	/**
	 * Creates a SentTime from date and time components.
	 * Month is 1-based (1 = January); milliseconds are cleared.
	 */
	private SentTime(int year,int month,int day,int hour,int minute,int second)
	{
		Calendar calendar;
		// getInstance starts from the current time, so any field not set below keeps its current
		// value.
		calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR,year);
		// Calendar.MONTH is 0-based, so month 1 (January) is stored as 0.
		calendar.set(Calendar.MONTH,month - 1);
		calendar.set(Calendar.DATE,day);
		calendar.set(Calendar.HOUR_OF_DAY,hour);
		calendar.set(Calendar.MINUTE,minute);
		calendar.set(Calendar.SECOND,second);
		calendar.set(Calendar.MILLISECOND,0);
		Date date = calendar.getTime();
		// Components are read in the default time zone, and the result is truncated to whole
		// seconds.
		seconds = (int)(date.getTime() / 1000);
	}
	
	/**
	 * Returns the time as seconds since the Unix epoch.
	 */
	public final int getSeconds()
	{
		return seconds;
	}
	
	/**
	 * Formats the time portion as HH:mm with zero-padded values.
	 */
	public final String formatTime()
	{
		ValueRecord fields = toDateParts(seconds);
		String timeStr = "";
		// Single-digit values get a leading zero, so hour 7 and minute 5 print as "07:05".
		if (fields.hour < 10){timeStr += "0";}
		timeStr += fields.hour;
		timeStr += ":";
		if (fields.minute < 10){timeStr += "0";}
		timeStr += fields.minute;
		return timeStr;
	}
	
	/**
	 * Formats the date portion as YYYY-MM-DD with zero-padded month and day.
	 */
	public final String formatDate()
	{
		ValueRecord parts = toDateParts(seconds);
		String dateStr = "";
		dateStr += parts.year;
		dateStr += "-";
		if (parts.month < 10){dateStr += "0";}
		dateStr += parts.month;
		dateStr += "-";
		if (parts.day < 10){dateStr += "0";}
		dateStr += parts.day;
		return dateStr;
	}
	
	/**
	 * Parses a timestamp string of the form YYYYMMDDTHH:mm:ss
	 * into a SentTime by extracting fixed-position substrings.
	 */
	public static SentTime parse(String dateString)
	{
		// Fixed positions: 0-3 year, 4-5 month, 6-7 day, 9-10 hour, 12-13 minute, 15-16 second;
		// positions 8, 11 and 14 are skipped. A string shorter than 17 characters throws
		// StringIndexOutOfBoundsException.
		int year = DeviceUtil.parseInt(dateString.substring(0, 4));
		int month = DeviceUtil.parseInt(dateString.substring(4, 6));
		int day = DeviceUtil.parseInt(dateString.substring(6, 8));
		int hour = DeviceUtil.parseInt(dateString.substring(9, 11));
		int minute = DeviceUtil.parseInt(dateString.substring(12, 14));
		int second = DeviceUtil.parseInt(dateString.substring(15, 17));               
		return new SentTime(year, month, day, hour, minute, second);
	}
	
	/**
	 * Decomposes a Unix timestamp (seconds since epoch) into date/time
	 * component fields: year, month, day, hour and minute.
	 */
	private static ValueRecord toDateParts(int timestamp)
	{
		Calendar calendar = Calendar.getInstance();
		// 1000L makes the multiplication long; in int it would exceed range for any timestamp
		// above about 2147483 seconds.
		calendar.setTime(new Date(1000L * timestamp));
		ValueRecord parts;
		parts = new ValueRecord();
		parts.year = calendar.get(Calendar.YEAR);
		// Shifts the 0-based month back to 1-12.
		parts.month = calendar.get(Calendar.MONTH) + 1;
		parts.day = calendar.get(Calendar.DATE);
		parts.hour = calendar.get(Calendar.HOUR_OF_DAY);
		parts.minute = calendar.get(Calendar.MINUTE);
		calendar.get(Calendar.SECOND);
		return parts;
	}
}
