package com.talnero.openapi;

import android.app.Application;

import com.talnero.analytics.collector.BeylaCollector;
import com.talnero.common.appertizers.Logger;

/**
 * Holds what the game handed ShareItStats.init and sets up the collector, which reads back the
 * events kept by an earlier run.
 */
public class GameStatisticsSetting {
    private static final String TAG = "GameStatisticsSetting";

    public static Application application;
    public static Class settingClass;

    public static void init(Application app, Class setting) {
        application = app;
        settingClass = setting;
        BeylaCollector.getInstance().init(app);
        Logger.d(TAG, "#init setting = " + setting);
    }
}
