/*
 * Parses text to a long and returns the default (0 through parseLong) for null or empty text, and
 * for anything Long.parseLong rejects, such as "12a" or numbers beyond the long range.
 */
package shareit.ad.loader;

import android.text.TextUtils;

public class NumberParser {
    public static long parseLong(String value) {
        return parseLongOrDefault(value, 0);
    }

    public static long parseLongOrDefault(String value, long defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
