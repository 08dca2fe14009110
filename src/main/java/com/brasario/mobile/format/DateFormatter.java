/*
 * Turns a yyyy-MM-dd string into the default locale's full-style date text: one shared static
 * format parses, a second formats, and unparseable input surfaces as ParseException.
 */
package com.brasario.mobile.format;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
    private static SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");

    static DateFormat displayFormat = DateFormat.getDateInstance(DateFormat.FULL);

    public static String formatDate(String unformattedDate) throws ParseException {
        Date date = isoFormat.parse(unformattedDate);
        String displayedDate = displayFormat.format(date);
        return displayedDate;
    }
}
