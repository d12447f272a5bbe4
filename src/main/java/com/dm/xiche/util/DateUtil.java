/*
 * Parses a "yyyy-MM-dd HH:mm:ss" string into epoch milliseconds in the device's default time zone.
 * A string that does not parse gives 0.
 */
package com.dm.xiche.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {

    /** "yyyy-MM-dd HH:mm:ss" → milliseconds; 0 if it does not parse. */
    public static long getLongtime(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
