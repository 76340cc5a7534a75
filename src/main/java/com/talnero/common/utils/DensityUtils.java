package com.talnero.common.utils;

import android.content.res.Resources;

public class DensityUtils {

    /**
     * Uses the system display metrics, so no context is needed.
     */
    public static int dip2px(float dp) {
        // Adding 0.5 rounds to nearest for non-negative dp, e.g. 10 dp at density 2.625 is 26.25 +
        // 0.5 = 26.75, giving 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
