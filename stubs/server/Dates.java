// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Reading the date texts the app and the seed use (ISO "yyyy-MM-dd'T'HH:mm:ss...", "MM/dd/yyyy", "MMMM dd, yyyy" ...). */
public final class Dates {
    private static final String[] FORMATS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "MM/dd/yyyy", "MM-dd-yyyy", "MMMM dd, yyyy",
            "MMMM d, yyyy", "MMM dd, yyyy"};

    private Dates() {
    }

    /** The date of a text in any of the formats above, or null. */
    public static Date parse(String text) {
        if (text == null) return null;
        String t = text.trim();
        if (t.length() > 19 && t.charAt(10) == 'T') t = t.substring(0, 19);
        for (String f : FORMATS) {
            SimpleDateFormat fmt = new SimpleDateFormat(f, Locale.US);
            fmt.setLenient(false);
            try {
                Date d = fmt.parse(t);
                if (fmt.format(d).length() <= t.length()) return d;
            } catch (ParseException e) {
                // next format
            }
        }
        return null;
    }

    public static boolean sameDay(String a, String b) {
        Date x = parse(a), y = parse(b);
        return x != null && y != null && day(x).equals(day(y));
    }

    /** Whole days from the date to now; 0 for an empty or unreadable text. */
    public static int daysSince(String text) {
        Date d = parse(text);
        return d == null ? 0 : (int) ((System.currentTimeMillis() - d.getTime()) / 86400000L);
    }

    public static int age(String birthDate) {
        Date d = parse(birthDate);
        if (d == null) return 0;
        Calendar b = Calendar.getInstance(), now = Calendar.getInstance();
        b.setTime(d);
        int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) age--;
        return age;
    }

    /** The ISO day text (yyyy-MM-dd) of a date text, or "" when unreadable. */
    public static String day(String text) {
        Date d = parse(text);
        return d == null ? "" : day(d);
    }

    static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    /** Midnight of today plus a number of days, as a portal stamp (seed rows give dates as day offsets). */
    public static String dayStamp(int offsetDays) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, offsetDays);
        return Json.stamp(c.getTime());
    }

    /** The ISO day (yyyy-MM-dd) of today plus a number of days. */
    public static String dayIso(int offsetDays) {
        return dayStamp(offsetDays).substring(0, 10);
    }

    /** The portal stamp (yyyy-MM-dd'T'HH:mm:ss.SSS) of a date text, or the text itself when unreadable. */
    public static String stamp(String text) {
        Date d = parse(text);
        return d == null ? text : Json.stamp(d);
    }
}
