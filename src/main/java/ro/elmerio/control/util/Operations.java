package ro.elmerio.control.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Operations {

    /**
     * Parses a string to an int, returning the given default value when parsing fails
     */
    public static int parseStringToInt (String str, int base){
        // Any failure, including null, non-numeric or out-of-range text, returns base. For
        // example, "12a" with base 0 gives 0.
        try {
            base = Integer.parseInt(str);
        }catch (Exception ignored){}
        return base;
    }

    /**
     * Function that transforms the Date to a string in the ISO format
     */
    public static String getISODate(Date input) {

        // Z yields an offset such as +0200 without a colon. A formatting failure falls back to the
        // current time.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK);

        try {
           return formatter.format(input);
        } catch (Exception e) {
            return formatter.format(Calendar.getInstance().getTime());
        }
    }

    /**
     * Function that transforms a date string into a Date, using the given format
     *
     * @return - a Date object, or the current date if parsing fails
     */
    public static Date stringToDate(String dateString, String format){
        // Uses the default locale. An unparseable string yields the current time, so callers
        // cannot tell it apart from a real value.
        try {
            return new SimpleDateFormat(format).parse(dateString);
        } catch (ParseException e) {
            return Calendar.getInstance().getTime();
        }
    }
}
