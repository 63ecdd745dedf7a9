/*
 * Formats times as text in three ways: the current time under a pattern the caller supplies, an
 * epoch-millisecond time as a relative age that falls back to a plain date, and a full timestamp
 * string shortened to month, day, hour and minute.
 */
package com.dalnevo.reader.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * A pattern that SimpleDateFormat rejects makes this call throw IllegalArgumentException.
     */
    public static String getFormatedTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    public static String formatTime(long millis) {
        long diff = System.currentTimeMillis() - millis;
        // A time in the future is treated as an age of zero and so falls into the first case.
        if (diff < 0) {
            diff = 0;
        }
        // The thresholds are tested from smallest to largest and each unit is floor-divided. For
        // 5,400,000 ms, the minute and hour tests fail, the day test passes, and 5,400,000 /
        // 3,600,000 gives 1 hour.
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        } else if (diff < 30 * 24 * 60 * 60 * 1000L) {
            return diff / (24 * 60 * 60 * 1000L) + "天前";
        }
        // At 30 days or more, the original moment is shown as a date, formatted in the device's
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * A null input gives an empty string. Text that does not parse comes back unchanged, and a
     * parsed timestamp loses its year and seconds.
     */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        try {
            // parse reads from the start of the text, so extra characters after a complete
            // timestamp are ignored rather than rejected.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        } catch (ParseException e) {
            return time;
        }
    }
}
