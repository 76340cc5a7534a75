package com.talnero.common.utils;

import android.content.Context;

public class AppDist {

    /**
     * The app id is the host's package name.
     */
    public static String getAppId(Context context) {
        // So the id differs for each host app.
        return context.getPackageName();
    }
}
