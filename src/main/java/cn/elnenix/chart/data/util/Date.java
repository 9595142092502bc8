package cn.elnenix.chart.data.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * This class contains several methods to work with dates, time, and date
 * formats.
 */
public class Date {

	/**
	 * @return the actual date and time in GMT format as a string in the format
	 *         "dd/MM/yyyy HH:mm:ss"
	 */
	public static String getActualGMTDateTimeAsString() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// The formatter must use GMT too, because otherwise it would print the calendar's instant
		// in the default time zone.
		format.setTimeZone(c.getTimeZone());
		return format.format(c.getTime());
	}

	/**
	 * @return the actual date time in GMT format
	 */
	public static Calendar getActualGMTDateTime() {
		return Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	}   

	/**
	 * @param separator is the date separator character
	 * @return the actual date in GMT date as string in the format
	 *         yyyy[separator]MM[separator]dd.
	 */
	public static String getActualGMTDateAsString(String separator) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// The separator goes straight into the pattern, so "-" gives "yyyy-MM-dd", and any letters
		// in it are read as pattern letters.
		String formatDate = String.format("yyyy%sMM%sdd", separator, separator);
		SimpleDateFormat format = new SimpleDateFormat(formatDate);
		format.setTimeZone(c.getTimeZone());
		return format.format(c.getTime());
	}

	/**
	 * @return the actual date as NMEA string
	 */
	public static String getActualGMTDateAsNMEAString() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat format = new SimpleDateFormat("ddMMyy");
		format.setTimeZone(c.getTimeZone());
		return format.format(c.getTime());
	}

	/**
	 * @return the actual time as NMEA string
	 */
	public static String getActualGMTTimeAsNMEAString() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Each part is zero-padded to two digits, so 9:05:03 gives "090503".
		return String.format("%02d%02d%02d", c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

	/**
	 * @param nmeaTime is the time in string NMEA format.
	 * @return the time in Calendar object format
	 * @throws ParseException
	 */
	public static Calendar parseNMEATime(String nmeaTime) throws ParseException {
		// The string is read in the default time zone, not GMT like the getters above.
		java.util.Date d = new SimpleDateFormat("HHmmss").parse(nmeaTime);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		// This sets year, month and day to 0, so only the time of day from the string is kept.
		gc.set(0,0,0);
		return gc;
	}

	/**
	 * @param nmeaDate is in String format "ddMMyy"
	 * @return the date as Calendar object format
	 * @throws ParseException
	 */
	public static Calendar parseNMEADate(String nmeaDate) throws ParseException {
		// A two-digit year is placed within 80 years before and 20 years after the moment the
		// format is created.
		java.util.Date d = new SimpleDateFormat("ddMMyy").parse(nmeaDate);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		return gc;
	}

	/**
	 * Parse a NMEA date-time string which format is "ddMMyyHHmmss" and returns
	 * a Calendar object
	 * 
	 * @param nmeaDateTime is the NMEA date as string
	 * @return the date as Calendar object format
	 * @throws ParseException
	 */
	public static Calendar parseNMEADateTime(String nmeaDateTime)
			throws ParseException {
		java.util.Date d = new SimpleDateFormat("ddMMyyHHmmss")
				.parse(nmeaDateTime);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		return gc;
	}

	/**
	 * Transforms the format into a simpleDate object, parse the dateTime
	 * into the corresponding Calendar
	 * 
	 * @param format Eg "dd/MM/yyy HH:mm:ss" specifies how to get the date.
	 * @param dateTime is the date as String to parse.
	 * @return the date as Calendar object format
	 * @throws ParseException
	 */
	public static Calendar parseDate(String format, String dateTime)
			throws ParseException {
		java.util.Date d = new SimpleDateFormat(format).parse(dateTime);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		return gc;
	}

	/**
	 * @param c is an instance of a Calendar object
	 * @return the date and time as a string in the format "dd/MM/yyyy
	 *         HH:mm:ss".
	 */
	public static String toString(Calendar c) {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(c.getTime());
	}

    /**
     * @param c is an instance of a Calendar object
     * @return the date and time as a string in the format yyyy-MM-dd'T'HH:mm:ss'Z'
     */
    public static String toISO8601(Calendar c) {
        // %tF and %tT print in the calendar's own zone, and 'Z' is appended literally, so the text
        // means UTC only when c is in GMT.
        return String.format("%tFT%tTZ",c,c);
    }

    /**
     * Parses a date in the format yyyy-MM-dd'T'HH:mm:ss'Z'; the current date is
     * returned when parsing fails.
     */
    public static Calendar  parseISO8601(String timeStr) {
        // This starts at the current time, which is what is returned when parsing fails.
        Calendar res = Calendar.getInstance();
        // Dropping T and Z lets one plain pattern parse the text, which is read in GMT as the Z
        // says.
        String s = timeStr.replace("T"," ").replace("Z","");
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            java.util.Date date = format.parse(s);
            res.setTime(date);
        } catch (ParseException e) {

        }
        return res;
    }
	}
