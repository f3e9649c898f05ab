/*
 * Converts between Date and text in the single pattern FORMAT under the default locale; each call
 * builds its own SimpleDateFormat, so no formatter instance is shared across threads.
 */
package com.alvatro.launcher.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them: yyyy-MM-dd HH:mm:ss.
 */
public class DateUtil {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getStringDate() {
        return new SimpleDateFormat(FORMAT, Locale.getDefault()).format(new Date());
    }

    public static Date longStrToDate(String str) throws ParseException {
        return new SimpleDateFormat(FORMAT, Locale.getDefault()).parse(str);
    }
}
