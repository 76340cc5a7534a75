/*
 * Parses a "start,end" or single-number string into a pair of longs, and picks a random whole
 * number between the two ends, inclusive.
 */
package shareit.ad.loader;

import android.text.TextUtils;
import android.util.Pair;

public class TimeRangeUtils {
	public static Pair<Long, Long> parseRange(String value) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		String[] times = value.split(",");
		if (times.length == 0) {
			return null;
		}

		long startTime = 0;
		long endTime = 0;

		// Any part count other than one or two leaves both ends at 0, so "1,2,3" gives (0, 0).
		// Unparsable parts also become 0, and negative numbers give null.
		if (times.length == 1) {
			startTime = NumberParser.parseLong(times[0].trim());
			endTime = startTime;
		} else if (times.length == 2) {
			startTime = NumberParser.parseLong(times[0].trim());
			endTime = NumberParser.parseLong(times[1].trim());
		}

		if (startTime < 0 || endTime < 0) {
			return null;
		}
		return new Pair<>(startTime, endTime);
	}

	public static long pickRandomInRange(Pair<Long, Long> range) {
		if (range == null) {
			return 0;
		}

		long start = range.first;
		long end = range.second;
		if (start == end) {
			return start;
		}
		// The order of the ends does not matter: (5, 3) picks from 3 to 5, because Math.abs(3 - 5)
		// + 1 = 3 possible values.
		return Math.min(start, end) + (long) (Math.random() * (Math.abs(end - start) + 1));
	}
}
