/*
 * Gives scripts a formatter that prints the current date, optionally moved by a number of days,
 * using a SimpleDateFormat pattern.
 */
package jp.co.cylano.ht.script.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class JSDate extends ScriptableObject {
    @JSConstructor
    public JSDate() {

    }

    @JSFunction
    public String format(String pattern, int day) {
        // A null or empty pattern falls back to "yyyy-MM-dd"; day = -1 gives yesterday in that
        // form, and Calendar carries across month and year ends.
        if (pattern == null || "".equals(pattern)) pattern = "yyyy-MM-dd";
        SimpleDateFormat simple = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        if (day != 0)
            calendar.add(Calendar.DAY_OF_YEAR, day);
        return simple.format(calendar.getTime());
    }

    @Override
    public String getClassName() {
        return "Date";
    }
}
