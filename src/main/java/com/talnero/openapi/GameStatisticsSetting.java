/*
 * Gets the stats collector's singleton and logs the given setting class; the application argument
 * is not read.
 */
package com.talnero.openapi;

import android.app.Application;

import com.talnero.analytics.collector.BeylaCollector;
import com.talnero.common.appertizers.Logger;

/**
 * Sets up the stats collector for ShareItStats.init.
 */
public class GameStatisticsSetting {
    private static final String TAG = "GameStatisticsSetting";

    public static void init(Application application, Class setting) {
        BeylaCollector.getInstance();
        Logger.d(TAG, "#init setting = " + setting);
    }
}
