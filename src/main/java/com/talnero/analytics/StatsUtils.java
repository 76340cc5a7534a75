/*
 * Turns numbers into short labels for stats parameters: a value into a range of second thresholds,
 * a duration into one unit with one decimal place, and a connection pair into a network name.
 */
package com.talnero.analytics;

import android.util.Pair;

import com.talnero.common.utils.i18n.LocaleUtils;

public class StatsUtils {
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
	public static String getTimeScope(float value, float[] times) {
		for (int i = 0; i < times.length; i++) {
			// times is read as ascending seconds. With times {1, 2, 5}, the value 2 gives "2s",
			// because it equals a threshold exactly one second above the one before it. The value
			// 3 gives ">=2s, <5s". The value 5 is not one second above 2, so it falls through and
			// gives ">=5s".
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
		return ">=" + formatDuration(times[times.length - 1]);
	}

	/**
	 * @param duration
	 *            unit is seconds
	 */
	public static String formatDuration(float duration) {
		long time = 1;
		String suffix = SUFFIX_SECOND;

		// The largest unit not above the duration wins. For example, 90 gives "1.5m", 120 gives
		// "2m" because "#.#" drops a trailing zero, and 7200 gives "2h".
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
	 * network is NetUtils.checkConnected: first = connected, second = connected over Wi-Fi.
	 */
	public static String getNetwork(Pair<Boolean, Boolean> network) {
		// A null pair counts as offline.
		if (network == null || !network.first) {
			return "offline";
		}
		return network.second ? "wifi" : "mobile";
	}
}
