package com.talnero.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.net.NetUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * Debug switches for testers. Registered for the action {@link #ACTION}; a broadcast such as
 * {@code am broadcast -a <ACTION> --es host dev --ez ch_skip true} is saved in the settings file
 * of the same name (host as "h", ch_skip as "ch"). When created, the receiver applies the saved
 * switches and, if present, the JSON file of the same name in the app's external files dir.
 */
public class DogReceiver extends BroadcastReceiver {
    private static final String TAG = "DogReceiver";
    private static final String ACTION = "3b4659df5e461c5e625a2c19a9797afc";

    public DogReceiver(Context context) {
        // Switches saved by earlier broadcasts are applied first, then the file.
        refreshConfigFromSP(new Settings(context, ACTION));
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when external storage is not available.
        File file = dir == null ? null : new File(dir, ACTION);
        if (file != null && file.isFile()) {
            try {
                refreshConfigFromFile(NetUtils.inputStreamToString(new FileInputStream(file), true));
            } catch (Exception e) {
                // A read failure is only logged; the receiver is still created.
                Logger.w(TAG, "#refreshConfigFromFile e = " + e);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) {
            return;
        }
        parseAndSaveShellParams(context, intent);
    }

    public void parseAndSaveShellParams(Context context, Intent intent) {
        Settings settings = new Settings(context, ACTION);
        // Only extras actually sent are written, so one broadcast can change one switch and keep
        // the other.
        if (intent.hasExtra("host")) {
            settings.set("h", intent.getStringExtra("host"));
        }
        if (intent.hasExtra("ch_skip")) {
            settings.setBoolean("ch", intent.getBooleanExtra("ch_skip", false));
        }
        Logger.d(TAG, "#parseAndSaveShellParams h = " + settings.get("h") + " ch = " + settings.getBoolean("ch", false));
    }

    /**
     * content is the text of the debug file; subclasses read their switches from it.
     */
    public void refreshConfigFromFile(String content) {
        Logger.d(TAG, "#refreshConfigFromFile " + content);
    }

    /**
     * settings is the saved switches file; subclasses read their switches from it.
     */
    public void refreshConfigFromSP(Settings settings) {
        Logger.d(TAG, "#refreshConfigFromSP h = " + (settings == null ? null : settings.get("h")));
    }
}
