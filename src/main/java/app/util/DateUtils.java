/*
 * Converts between Date values and display strings, and shifts dates to day boundaries. The
 * shifting methods copy the input into a Calendar in the default time zone and move it by days
 * with DAY_OF_YEAR, which carries into the next or previous year. Most of them then set the clock
 * fields. Formatters and parsers build a new SimpleDateFormat on every call; the try/catch
 * variants turn any failure into a null return instead of an exception.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {


    /**
     * Adds one day, then sets hour, minute and second to zero: 14:30:12 on one day becomes
     * 00:00:00 on the next, and on the last day of a year the add carries into the new year.
     */
    static public Date tomorrowStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Date oneDayFuture = calendar.getTime();
        return oneDayFuture;
    }

    /**
     * Same steps as tomorrowStart, but seven days ahead: a Monday afternoon maps to the start of
     * the following Monday.
     */
    static public Date plusOneWeekStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, 7);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Date oneDayFuture = calendar.getTime();
        return oneDayFuture;
    }


    /**
     * Unlike the start-of-day helpers, this keeps the time of day, so 09:15 stays 09:15 two days
     * later.
     */
    static public Date plusTwoDays(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, 2);

        Date twoDayFuture = calendar.getTime();
        return twoDayFuture;
    }

    static public int toNumericStamp(Date date){

        // Digits are month (unpadded), day, two-digit year, hour and second. For month 7, day 04,
        // year 31, hour 09 and second 05 this gives 704310905. The longest result has 10 digits
        // and starts with 1 (months 10 to 12), at most 1231992359, which stays below
        // Integer.MAX_VALUE.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MddyyHHss");
        return Integer.parseInt(simpleDateFormat.format(date));
    }

    static public String formatTime(Date d)
    {
        // Uses the default locale, so the AM/PM marker depends on the device; 13:05 formats as
        // 1:05 PM in an English locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
        return simpleDateFormat.format(d);
    }

    static public String formatLongDate(Date d)
    {
        // The month name comes from the default locale, unlike the Locale.US formatters further
        // down.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        return simpleDateFormat.format(d);
    }


    static public String formatDateTime(Date d)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy, h:mm a");
        return simpleDateFormat.format(d);
    }

    static public String formatMonthDay(Date d)
    {
        // Two-digit month and day joined by a dot: month 7, day 4 gives 07.04.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd");

        return simpleDateFormat.format(d);
    }

    static public String formatShortDate(Date d)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");

        return simpleDateFormat.format(d);
    }

    public static String formatMonthDayYear(Date d) {
        // Locale.US fixes English month names. d is unpadded, so day 5 prints as 5, where
        // formatFullDate's dd prints 05. Any exception, such as one from a null date, returns
        // null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);

        try{
            String date = simpleDateFormat.format(d).toString();
            return date;
        }catch(Exception e){
            return null;
        }
    }

    public static String formatFullDate(Date d) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);

        try{
            String date = simpleDateFormat.format(d).toString();
            return date;
        }catch(Exception e){
            return null;
        }
    }

    public static String formatAbbrevDate(Date d) {
        // MMM gives the three-letter month abbreviation.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

        try{
            String date = simpleDateFormat.format(d).toString();
            return date;
        }catch(Exception e){
            return null;
        }
    }

    public static String formatIsoDate(Date d) {
        // Calendar date only, taken in the default time zone; the time of day is dropped.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try{
            String date = simpleDateFormat.format(d).toString();
            return date;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Keeps the calendar day and sets hour, minute and second to 23:59:59.
     */
    static public Date endOfDay(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        Date endOfDay = calendar.getTime();

        return endOfDay;
    }

    /**
     * String.valueOf turns a null argument into the text "null", which fails to parse, so null
     * input returns null like any other unparseable text. SimpleDateFormat is lenient by default,
     * so out-of-range fields roll over (month 02, day 30 lands in the next month), and parse
     * ignores any text after a match.
     */
    public static Date parseLongDate(String dateStrLong) {
        Date                dateTrans       = null;
        SimpleDateFormat    simpleDateFormat= new SimpleDateFormat("MMMM dd, yyyy", Locale.US);

        try{
            dateTrans =  simpleDateFormat.parse(String.valueOf(dateStrLong));
            return dateTrans;
        }catch(Exception e){
            return null;
        }
    };

    /**
     * Reads the layout that formatDateTime writes, so the two round-trip to the minute.
     */
    public static Date parseDateTime(String dateStrLong) {
        Date                dateTrans       = null;
        SimpleDateFormat    simpleDateFormat= new SimpleDateFormat("MMMM dd, yyyy, h:mm a", Locale.US);

        try{
            dateTrans =  simpleDateFormat.parse(String.valueOf(dateStrLong));
            return dateTrans;
        }catch(Exception e){
            return null;
        }
    };

    /**
     * Same pattern and behaviour as parseDateTime.
     */
    public static Date parseDateTimeAlt(String dateStrLong) {
        Date                dateTrans       = null;
        SimpleDateFormat    simpleDateFormat= new SimpleDateFormat("MMMM dd, yyyy, h:mm a", Locale.US);

        try{
            dateTrans =  simpleDateFormat.parse(String.valueOf(dateStrLong));
            return dateTrans;
        }catch(Exception e){
            return null;
        }
    };

    /**
     * Reverses formatShortDate, with the same null and leniency rules as parseLongDate.
     */
    public static Date parseShortDate(String dateStrShort) {
        Date                dateTrans       = null;
        SimpleDateFormat    simpleDateFormat= new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        try{
            dateTrans =  simpleDateFormat.parse(String.valueOf(dateStrShort));
            return dateTrans;
        }catch(Exception e){
            return null;
        }
    };

    /**
     * Same pattern and behaviour as parseShortDate.
     */
    public static Date parseShortDateAlt(String dateStrShort) {
        Date                dateTrans       = null;
        SimpleDateFormat    simpleDateFormat= new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        
        try{
            dateTrans =  simpleDateFormat.parse(String.valueOf(dateStrShort));
            return dateTrans;
        }catch(Exception e){
            return null;
        }
    };

    /**
     * Reads a local date-time with no zone or fractional seconds, so the fields are taken in the
     * default time zone.
     */
    public static Date parseIsoDateTime(String dateTimeStr)
    {

        Date                dateTrans       = null;
        SimpleDateFormat    simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss", Locale.US);
        
        try{
            dateTrans =  simpleDateFormat.parse(String.valueOf(dateTimeStr));
            return dateTrans;
        }catch(Exception e){
            return null;
        }
    }

    //Turns 2017-12-06T07:28:44 into December 06, 2017
    public static String isoToLongDate(String dateTimeStr) {

    	Date                dateTrans       = null;
        SimpleDateFormat    simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss", Locale.US);

        // Parsing and reformatting share one try block, so a failure in either one returns null.
        try{
            dateTrans =  simpleDateFormat.parse(String.valueOf(dateTimeStr));
            SimpleDateFormat    settedYF= new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
            return settedYF.format(dateTrans);
        }catch(Exception e){
            return null;
        }
    }

    //Turns 2017-12-06T07:28:44 into Dec 06 2017
    public static String isoToAbbrevDate(String dateTimeStr) {

    	Date                dateTrans       = null;
        SimpleDateFormat    simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss", Locale.US);

        try{
            dateTrans =  simpleDateFormat.parse(String.valueOf(dateTimeStr));
            // No comma between day and year, unlike formatAbbrevDate.
            SimpleDateFormat    settedYF= new SimpleDateFormat("MMM dd yyyy", Locale.US);
            return settedYF.format(dateTrans);
        }catch(Exception e){
            return null;
        }
    }

    //Turns 2017-12-06T07:28:44 into 12/06/2017
    public static String isoToShortDate(String dateTimeStr) {

        Date                dateTrans       = null;
        SimpleDateFormat    simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss", Locale.US);

        try{
            dateTrans =  simpleDateFormat.parse(String.valueOf(dateTimeStr));
            // Only the date survives; the parsed time of day is dropped.
            SimpleDateFormat    settedYF= new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            return settedYF.format(dateTrans);
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Moves back one day before setting the clock, so a time at midnight maps to the midnight
     * before it.
     */
    static public Date yesterdayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Date oneDayPast = calendar.getTime();
        return oneDayPast;
    }

    /**
     * Goes seven days back, then sets the clock to midnight.
     */
    static public Date weekAgoStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Date oneDayPast = calendar.getTime();
        return oneDayPast;
    }

}
