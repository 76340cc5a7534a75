package shareit.ad.loader;

import android.text.TextUtils;
import android.util.Pair;

import com.talnero.common.utils.i18n.LocaleUtils;

public class TimeRangeUtils {
	private static final float SECOND = 1f;
	private static final float MINUTE = 60 * SECOND;
	private static final float HOUR = 60 * MINUTE;
	private static final float DAY = 24 * HOUR;

	private static final String SUFFIX_SECOND = "s";
	private static final String SUFFIX_MINUTE = "m";
	private static final String SUFFIX_HOUR = "h";
	private static final String SUFFIX_DAY = "d";

	/**
	 * @param times
	 *            unit is seconds
	 */
	public static String formatRange(float value, float[] times) {
		for (int i = 0; i < times.length; i++) {
			if (Float.compare(value, times[i]) == 0 && (i == 0 || (times[i] - times[i - 1] == SECOND)))  {
				return formatDuration(times[i]);
			}

			if (value >= times[i]) {
				continue;
			}
			if (i == 0) {
				return "<" + formatDuration(times[i]);
			}
			return ">=" + formatDuration(times[i - 1]) + ", <" + formatDuration(times[i]);
		}
		// Values at or beyond the last bound fall into the open-ended top bucket.
		return ">=" + formatDuration(times[times.length - 1]);
	}

	/**
	 * @param duration
	 *            unit is seconds
	 */
	public static String formatDuration(float duration) {
		long time = 1;
		String suffix = SUFFIX_SECOND;

		if (duration >= MINUTE) {
			time = (long) MINUTE;
			suffix = SUFFIX_MINUTE;
		}
		if (duration >= HOUR) {
			time = (long) HOUR;
			suffix = SUFFIX_HOUR;
		}
		if (duration >= DAY) {
			time = (long) DAY;
			suffix = SUFFIX_DAY;
		}
		return LocaleUtils.decimalFormatIgnoreLocale("#.#", duration / time) + suffix;
	}

	/**
	 * "a" gives (a,a) and "a,b" gives (a,b). Three or more parts give (0,0). Unparseable parts
	 * count as 0, and negative values give null.
	 */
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

	/**
	 * The result is uniform over the inclusive range and works for either order. For example (3,5)
	 * yields 3, 4 or 5. A null range gives 0.
	 */
	public static long pickRandomInRange(Pair<Long, Long> range) {
		if (range == null) {
			return 0;
		}

		long start = range.first;
		long end = range.second;
		if (start == end) {
			return start;
		}
		return Math.min(start, end) + (long) (Math.random() * (Math.abs(end - start) + 1));
	}
}
