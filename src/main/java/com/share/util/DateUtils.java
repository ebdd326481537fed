/*
 * Formats a Date as a short local timestamp string.
 */
package com.share.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Local date and time as "yyyy-MM-dd HH:mm", e.g. "2023-11-14 22:13".
     */
    public static String format(Date date) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe; Locale.US keeps
        // the digits ASCII.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return sdf.format(date);
    }
}
