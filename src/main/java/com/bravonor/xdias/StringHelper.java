package com.bravonor.xdias;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

/**
 * String work of the scenario interpreter: time stamps, substitutions, comparisons of conditions
 * and numeric parameters.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /**
     * Fills YYYY, MM, DD, hh, mm and ss of the format with the current time; addTopZero pads
     * the two-digit fields with a leading zero.
     */
    public static String formatCurrentTime(String format, boolean addTopZero) {
        Calendar now = Calendar.getInstance();
        String result = format.replace("YYYY", Integer.toString(now.get(Calendar.YEAR)));
        result = result.replace("MM", field(now.get(Calendar.MONTH) + 1, addTopZero));
        result = result.replace("DD", field(now.get(Calendar.DAY_OF_MONTH), addTopZero));
        result = result.replace("hh", field(now.get(Calendar.HOUR_OF_DAY), addTopZero));
        result = result.replace("mm", field(now.get(Calendar.MINUTE), addTopZero));
        return result.replace("ss", field(now.get(Calendar.SECOND), addTopZero));
    }

    private static String field(int value, boolean addTopZero) {
        return (addTopZero && value < 10 ? "0" : "") + value;
    }

    /**
     * Replaces every occurrence of find when all is true, else the first one.
     */
    public static String replace(String value, String find, String newString, boolean all) {
        if (value == null || find == null || find.isEmpty()) return value;
        if (all) return value.replace(find, newString);
        int index = value.indexOf(find);
        return index < 0 ? value : value.substring(0, index) + newString + value.substring(index + find.length());
    }

    /**
     * The replacement in a text to be spoken; the speech engine reads the text as it is.
     */
    public static String replaceForTts(String value, String find, String newString, boolean all) {
        return replace(value, find, newString, all);
    }

    /**
     * Compares value with the reference by operator (equal, not, morethan, andmore, lessthan,
     * andless; equal when empty), as numbers when handleAs is "numeric", else as text.
     */
    public static boolean compare(String value, String reference, String operator, String handleAs, String ignoreCase) {
        int order;
        if (handleAs.equalsIgnoreCase("numeric")) {
            try {
                order = new BigDecimal(value.trim()).compareTo(new BigDecimal(reference.trim()));
            } catch (NumberFormatException e) {
                return false;
            }
        } else if (ignoreCase.equalsIgnoreCase("true")) {
            order = value.compareToIgnoreCase(reference);
        } else {
            order = value.compareTo(reference);
        }
        if (operator.equalsIgnoreCase("not")) return order != 0;
        if (operator.equalsIgnoreCase("morethan")) return order > 0;
        if (operator.equalsIgnoreCase("andmore")) return order >= 0;
        if (operator.equalsIgnoreCase("lessthan")) return order < 0;
        if (operator.equalsIgnoreCase("andless")) return order <= 0;
        return order == 0;
    }

    /**
     * Evaluates a number or a sum such as "2.5+1" or "3-1", rounds it to 10^roundTo when rounding,
     * and writes it with at least minDecimals decimals. A text that is no number stays as it is.
     */
    public static String formatNumber(String expression, int minDecimals, boolean rounding, int roundTo) {
        BigDecimal number;
        try {
            number = evaluate(expression.trim());
        } catch (NumberFormatException e) {
            return expression;
        }
        if (rounding) {
            number = number.setScale(-roundTo, RoundingMode.HALF_UP);
        }
        number = number.stripTrailingZeros();
        if (number.scale() < minDecimals) {
            number = number.setScale(minDecimals);
        } else if (number.scale() < 0) {
            number = number.setScale(0);
        }
        return number.toPlainString();
    }

    private static BigDecimal evaluate(String expression) {
        for (int i = expression.length() - 1; i > 0; i--) {
            char c = expression.charAt(i);
            char before = expression.charAt(i - 1);
            if ((c == '+' || c == '-') && before != 'e' && before != 'E' && before != '+' && before != '-') {
                BigDecimal right = new BigDecimal(expression.substring(i + 1).trim());
                BigDecimal left = evaluate(expression.substring(0, i).trim());
                return c == '+' ? left.add(right) : left.subtract(right);
            }
        }
        return new BigDecimal(expression);
    }
}
