/*
 * Gives the current epoch milliseconds as a decimal string, and formats milliseconds with a
 * pattern in the default locale and time zone.
 */
package com.mimedex.lefan.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    public static String currentTime() {
        return System.currentTimeMillis() + "";
    }

    public static String formatTime(Long milliseconds, String pattern) {
        DateFormat df = new SimpleDateFormat(pattern);
        return df.format(new Date(milliseconds));
    }
}
