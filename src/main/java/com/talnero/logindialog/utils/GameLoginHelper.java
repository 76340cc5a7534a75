package com.talnero.logindialog.utils;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.data.GameSettings;
import com.talnero.logindialog.model.GameLoginModel;
import com.talnero.net.NetUtils;

/**
 * Keeps the account the login dialogs signed in with and hands it on to the game: the user id is
 * saved where GameSettings.getUserId() reads it, and the dialogs report the login result event.
 */
public class GameLoginHelper {
    private static final String TAG = "GameLoginHelper";

    private static GameLoginHelper instance;

    private GameLoginModel loginModel;

    /**
     * Set once the login data of the open login dialog has been handed on; reset when that dialog
     * is destroyed.
     */
    private boolean loginDataReturned;

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized GameLoginHelper getInstance() {
        if (instance == null) {
            instance = new GameLoginHelper();
        }
        return instance;
    }

    public boolean isNetworkConnected() {
        boolean connected = NetUtils.hasNetWork(ObjectStore.getContext());
        if (!connected) {
            Logger.d(TAG, "no network");
        }
        return connected;
    }

    /**
     * model.getData() must not be null: a model from fromJson(null) makes this throw
     * NullPointerException.
     */
    public void saveUserModelInfo(GameLoginModel model) {
        loginModel = model;
        GameSettings.saveUserId(model.getData().getUserId());
    }

    /**
     * Only the first call after a save is logged. Calls made before any save, or again before
     * resetLoginFlag, are ignored.
     */
    public void setReturnLoginData() {
        if (loginDataReturned || loginModel == null) {
            return;
        }
        loginDataReturned = true;
        Logger.d(TAG, "login data returned, userId = " + GameSettings.getUserId());
    }

    /**
     * Lets the next login dialog hand its data on once more.
     */
    public void resetLoginFlag() {
        loginDataReturned = false;
    }
}
