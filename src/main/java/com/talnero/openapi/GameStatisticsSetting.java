package com.talnero.openapi;

import android.app.Application;

import com.talnero.analytics.collector.BeylaCollector;
import com.talnero.common.appertizers.Logger;

/**
 * Sets up the stats collector for ShareItStats.init: it reads back the events kept by an earlier
 * run, so they go out with the next upload.
 */
public class GameStatisticsSetting {
    private static final String TAG = "GameStatisticsSetting";

    public static void init(Application application, Class setting) {
        BeylaCollector.getInstance().init(application);
        Logger.d(TAG, "#init setting = " + setting);
    }
}
