/*
 * Records game lifecycle, level, login and app-start analytics events. Each event is built as a
 * string map and passed to onEventWithParam or onEventNoParam, which always report to Stats and
 * also to FlurryEventUtil when the uploadFlurry flag is true. Start and resume calls save their
 * timestamps through GameSettings, and the matching end, pause and level-end calls read those
 * values back to compute elapsed seconds, so a start must precede its end for a real duration. In
 * debug builds, showToastForTestUpload echoes four of these events as toasts posted through a
 * main-thread Handler.
 */
package com.talnero.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.talnero.analytics.Stats;
import com.talnero.beyla.entity.EventEntity;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.upload.FlurryEventUtil;
import com.talnero.common.utils.AppDist;
import com.talnero.common.utils.apk.PackageUtils;
import com.talnero.common.widget.SafeToast;
import com.talnero.data.GameSettings;

import java.util.HashMap;
import java.util.List;

public class BeylaEventUtil {
    private static final String TAG = "BeylaEventUtil";
    /**
     * Upper bound in seconds (6 hours = 21600) for a plausible play time; longer game_end
     * intervals are reported as -1.
     */
    private static final int GAME_PLAY_MAX_INTERVAL_TIME = 6 * 60 * 60;

    public static void gameStart() {
        HashMap<String, String> valueMap = new HashMap<>();
        // getGameStartTime also saves this timestamp, which gameEnd later reads to compute
        // play_time.
        valueMap.put("time", getGameStartTime());
        onEventWithParam("game_start", valueMap, false);
    }

    public static void gameEnd() {
        HashMap<String, String> valueMap = new HashMap<>();
        long currentTimeMillis = System.currentTimeMillis();
        valueMap.put("time", String.valueOf(currentTimeMillis));

        // Seconds since the last saved start: a start at 1,000,000 ms and an end at 1,060,000 ms
        // gives "60", while a gap over 21600 s or one that is not positive gives "-1".
        String period = getGameEndIntervalTime(currentTimeMillis);
        valueMap.put("play_time", period);

        onEventWithParam("game_end", valueMap, false);
    }

    public static void gameDurationTime(String time) {
        HashMap<String, String> valueMap = new HashMap<>();
        valueMap.put("duration", time);
        // The caller's duration string is passed through unchanged, and unlike the lifecycle
        // events this one also goes to Flurry.
        onEventWithParam("game_apptime", valueMap, true);
    }

    public static void gamePause() {
        HashMap<String, String> valueMap = new HashMap<>();
        long currentTimeMillis = System.currentTimeMillis();
        valueMap.put("time", String.valueOf(currentTimeMillis));

        // Measured from the last saved resume time, not from the game start.
        String period = getGamePauseIntervalTime(currentTimeMillis);
        valueMap.put("duration", period);
        onEventWithParam("game_pause", valueMap, false);
    }

    public static void gameResume() {
        HashMap<String, String> valueMap = new HashMap<>();
        // Saves the resume time that the next gamePause measures against.
        valueMap.put("time", getGameResumeTime());
        onEventWithParam("game_resume", valueMap, false);
    }

    public static void gameLevelStart(String level) {
        HashMap<String, String> valueMap = new HashMap<>();
        valueMap.put("level", level);
        // The start time is saved per level string, so each level is timed independently of the
        // others.
        valueMap.put("time", getGameLevelStartTime(level));
        onEventWithParam("game_level_start", valueMap, true);
    }

    public static void gameLevelEnd(String level) {
        HashMap<String, String> valueMap = new HashMap<>();
        valueMap.put("level", level);

        long currentTimeMillis = System.currentTimeMillis();
        valueMap.put("time", String.valueOf(currentTimeMillis));

        // Uses the time that gameLevelStart saved for the same level string; a level that was
        // never started yields "0".
        String period = getGameLevelEndIntervalTime(level, currentTimeMillis);
        valueMap.put("duration", period);
        onEventWithParam("game_level_end", valueMap, true);
    }


    public static void uploadLoginResultBeylaEvent(String action, boolean status, String userId) {
        HashMap<String, String> valueMap = new HashMap<>();
        valueMap.put("action", action);
        valueMap.put("status", (status ? "success" : "fail"));
        valueMap.put("user_id", userId);
        onEventWithParam("game_logresult", valueMap, false);
    }

    public static void uploadShowLoginUiBeylaEvent() {
        onEventNoParam("game_logstart", false);
    }

    public static void uploadAppInitEvent() {
        HashMap<String, String> valueMap = new HashMap<>();
        String time = getCurrentTimeMillis();
        boolean installFromGp = isInstallFromGp();

        valueMap.put("time", time);
        // Sent as the string "true" or "false".
        valueMap.put("installFromGp", String.valueOf(installFromGp));
        onEventWithParam("game_appstart", valueMap, true);
    }

    public static String getCurrentTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static boolean isInstallFromGp() {
        Context context = ObjectStore.getContext();
        return PackageUtils.isInstallFromGP(context, AppDist.getAppId(context));
    }

    private static String getGamePauseIntervalTime(long currentTimeMillis) {
        long lastStartTime = GameSettings.getGameResumeTime();
        // Computed before the zero check; when no resume time was ever saved, this value is
        // discarded and "0" is returned instead.
        long difference = (currentTimeMillis - lastStartTime) / 1000;
        if (lastStartTime == 0) {
            return "0";
        }
        return String.valueOf(difference);
    }

    private static String getGameEndIntervalTime(long currentTimeMillis) {
        long lastStartTime = GameSettings.getGameStartTime();
        long difference = (currentTimeMillis - lastStartTime) / 1000;
        // A missing start time (0) gives a gap far above the cap, so it also becomes -1, as do
        // zero or negative gaps.
        if (difference > GAME_PLAY_MAX_INTERVAL_TIME || difference <= 0) {
            difference = -1;
        }

        return String.valueOf(difference);
    }

    private static String getGameResumeTime() {
        long currentTimeMillis = System.currentTimeMillis();
        GameSettings.saveGameResumeTime(currentTimeMillis);
        return String.valueOf(currentTimeMillis);
    }

    private static String getGameStartTime() {
        long currentTimeMillis = System.currentTimeMillis();
        GameSettings.saveGameStartTime(currentTimeMillis);
        return String.valueOf(currentTimeMillis);
    }

    private static String getGameLevelStartTime(String level) {
        long currentTimeMillis = System.currentTimeMillis();
        GameSettings.saveGameLevelStartTime(level, currentTimeMillis);
        return String.valueOf(currentTimeMillis);
    }

    private static String getGameLevelEndIntervalTime(String level, long currentTimeMillis) {
        long lastStartTime = GameSettings.getGameLevelStartTime(level);
        if (lastStartTime == 0) {
            return "0";
        }

        // Integer division truncates, so 2,999 ms reports "2".
        long difference = (currentTimeMillis - lastStartTime) / 1000;
        return String.valueOf(difference);
    }

    // ------------------------------------------------------------//
    // --------------- 以下为统一统计方法的具体实现 ---------------//
    // ------------------------------------------------------------//
    public static void onEventNoParam(String eventId, boolean uploadFlurry) {
        Logger.d(TAG, "onEventNoParam eventId = " + eventId + "; uploadFlurry = " + uploadFlurry);
        // Stats always receives the event; Flurry receives it only when uploadFlurry is true.
        Stats.onEvent(ObjectStore.getContext(), eventId);
        if (uploadFlurry) {
            FlurryEventUtil.onEventNoParam(eventId);
        }
    }

    public static void onEventWithParam(String eventId, HashMap<String, String> valueMap, boolean uploadFlurry) {
        Logger.d(TAG, "onEvent eventId = " + eventId + "; infoMap = " + valueMap + "; uploadFlurry = " + uploadFlurry);
        Stats.onEvent(ObjectStore.getContext(), eventId, valueMap);
        if (uploadFlurry) {
            FlurryEventUtil.onEventWithParam(eventId, valueMap);
        }
    }

    /**
     * These four helpers differ only in which Stats method they call. Each always forwards the
     * same map to Flurry and takes an explicit Context instead of the one from ObjectStore.
     */
    public static void onRandomEventWithFlurry(Context context, String eventId, HashMap<String, String> infoMap) {
        Stats.onRandomEvent(context, eventId, infoMap);
        FlurryEventUtil.onEventWithParam(eventId, infoMap);
    }

    public static void onEventWithFlurry(Context context, String eventId, HashMap<String, String> infoMap) {
        Stats.onEvent(context, eventId, infoMap);
        FlurryEventUtil.onEventWithParam(eventId, infoMap);
    }

    public static void onHighRandomEventWithFlurry(Context context, String eventId, HashMap<String, String> infoMap) {
        Stats.onHighRandomEvent(context, eventId, infoMap);
        FlurryEventUtil.onEventWithParam(eventId, infoMap);
    }

    public static void onSpecialEventWithFlurry(Context context, String eventId, HashMap<String, String> infoMap, Class<?> cls) {
        Stats.onSpecialEvent(context, eventId, infoMap, cls);
        FlurryEventUtil.onEventWithParam(eventId, infoMap);
    }

    // ------------------------------------------------------------//
    // --------------- 以下 showToastForTestUpload 用于测盟 ---------//
    // ------------------------------------------------------------//

    private static void showToast(String eventName, HashMap valueMap) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        // A null map still produces a toast, shown with an empty parameter list.
        if (valueMap == null) {
            valueMap = new HashMap();
        }

        try {
            Message message = new Message();
            message.obj = "event name:" + eventName + ",param:" + valueMap.toString();
            // Posted to mHandler so the toast is shown on the main thread, whatever thread calls
            // this method.
            mHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastForTestUpload(List<EventEntity> eventList) {
        // Does nothing outside debug logging, so these toasts appear only while debugging is on.
        if (!Logger.isDebugging()) {
            return;
        }

        if (eventList == null || eventList.size() == 0) {
            return;
        }

        for (EventEntity eventEntity : eventList) {
            HashMap valueMap = new HashMap();

            // Only these four names are echoed, and other events produce no toast. Each toast
            // lists just the chosen fields rather than every param.
            switch (eventEntity.getName()) {
                case "game_start": {
                    valueMap.put("time", getSpecificValue(eventEntity.getParams(), "time"));
                    showToast(eventEntity.getName(), valueMap);
                }
                break;
                case "game_end": {
                    valueMap.put("time", getSpecificValue(eventEntity.getParams(), "time"));

                    String playTime = getSpecificValue(eventEntity.getParams(), "play_time");
                    valueMap.put("play_time", playTime);

                    showToast(eventEntity.getName(), valueMap);
                }
                break;
                case "game_level_start": {
                    valueMap.put("level", getSpecificValue(eventEntity.getParams(), "level"));
                    showToast(eventEntity.getName(), valueMap);
                }
                break;
                case "game_level_end": {
                    valueMap.put("level", getSpecificValue(eventEntity.getParams(), "level"));
                    valueMap.put("duration", getSpecificValue(eventEntity.getParams(), "duration"));
                    showToast(eventEntity.getName(), valueMap);
                }
                break;
            }
        }
    }

    /**
     * Bound to the main Looper: this class may first be loaded on a worker thread, e.g. by an
     * event reported from a background request.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is always the String built in showToast.
            SafeToast.showToast((String) msg.obj, Toast.LENGTH_LONG);
        }
    };

    /**
     * A linear scan that returns the value of the first pair whose key matches. A null list or an
     * absent key gives an empty string, so the toast still shows the field.
     */
    private static String getSpecificValue(List<Pair<String, String>> paramList, String specificKey) {
        if (paramList != null) {
            for (int i = 0; i < paramList.size(); i++) {
                Pair<String, String> pair = paramList.get(i);
                String key = pair.first;
                String value = pair.second;
                // specificKey is on the left, so a pair with a null key is skipped rather than
                // throwing.
                if (specificKey.equals(key)) {
                    return value;
                }
            }
        }
        return "";
    }
}
