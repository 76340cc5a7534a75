package com.talnero.beyla.util;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;

import java.util.UUID;

/**
 * The install's stats id: a random id made on first use and kept in the "beyla" settings file.
 */
public class BeylaIdHelper {
    private static final String KEY_BEYLA_ID = "beyla_id";

    public static synchronized String getBeylaId() {
        Context context = ObjectStore.getContext();
        if (context == null) {
            // Without a context nothing is stored and the id is empty.
            return "";
        }
        Settings settings = new Settings(context, "beyla");
        String beylaId = settings.get(KEY_BEYLA_ID);
        if (TextUtils.isEmpty(beylaId)) {
            // 32 hex characters; synchronized so two first calls in one process keep a single id.
            beylaId = UUID.randomUUID().toString().replace("-", "");
            settings.set(KEY_BEYLA_ID, beylaId);
        }
        return beylaId;
    }
}
