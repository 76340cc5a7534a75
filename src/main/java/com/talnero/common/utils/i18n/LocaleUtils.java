package com.talnero.common.utils.i18n;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formatting that gives the same text whatever the device language (ASCII digits, '.' as the
 * decimal point).
 */
public class LocaleUtils {

    public static String formatStringIgnoreLocale(String format, Object... args) {
        // e.g. %.2f of 1.5 gives "1.50" even where the device uses ',' or other digits.
        return String.format(Locale.US, format, args);
    }

    public static String decimalFormatIgnoreLocale(String pattern, double value) {
        // The US symbols keep '.' and ASCII digits for any pattern.
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
