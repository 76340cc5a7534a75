/*
 * Stand-in for the MoPub SDK: only the members this project calls, written from its callers. No ad
 * service is contacted: a load answers with an ad, or with NO_FILL for an empty ad unit id; a shown
 * ad fires shown/started, then completed with its reward (rewarded video) and dismissed/closed.
 * Configuration, keywords and banner settings are taken and not kept.
 */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    static volatile boolean initialized;
    static PersonalInfoManager personalInfoManager;

    /** Null until the SDK has been initialized. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    /** Initializes once; the listener is told on the main thread. */
    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration, final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    personalInfoManager = new PersonalInfoManager();
                    initialized = true;
                }
                if (listener != null)
                    listener.onInitializationFinished();
            }
        });
    }
}
