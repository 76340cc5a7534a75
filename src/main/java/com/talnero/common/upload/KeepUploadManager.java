/*
 * registerAllReceiver hooks one receiver to connectivity changes and screen-off, and each
 * broadcast calls uploadAsync. uploadAsync runs upload on a TaskHelper worker and then, on the
 * main thread, passes the sent events to BeylaEventUtil.showToastForTestUpload. upload is
 * synchronized on the class, so overlapping triggers run one after another, and a later run only
 * reads what the earlier one left kept. Each batch is removed from the collector only after the
 * server answers 200.
 */
package com.talnero.common.upload;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.talnero.analytics.collector.BeylaCollector;
import com.talnero.beyla.entity.EventEntity;
import com.talnero.beyla.util.BeylaIdHelper;
import com.talnero.ccf.CloudConfigSpare;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.AppDist;
import com.talnero.common.utils.TaskHelper;
import com.talnero.net.NetUtils;
import com.talnero.net.http.HttpUtils;
import com.talnero.net.http.UrlResponse;
import com.talnero.openapi.BeylaEventUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the events BeylaCollector keeps to the stats server when its receivers fire: the network
 * comes (back) and the screen goes off. Events stay kept until the server has taken them. The
 * upload reads its policy from CloudConfigSpare (upload_event_config).
 */
public class KeepUploadManager {
    private static final String TAG = "Stats.KeepUpload";

    /** The stats server's upload URL. */
    public static String uploadUrl = "https://stats.talnero.example/beyla/upload";

    public static void registerAllReceiver(Application application) {
        // One receiver instance serves both filters. Any connectivity change, a lost connection
        // included, starts an upload attempt, and upload itself returns early without a network.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(TAG, "#onReceive " + intent.getAction());
                uploadAsync(context);
            }
        };
        // Registration failures are only logged, which leaves uploads to explicit uploadAsync
        // calls.
        try {
            application.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            application.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        } catch (Exception e) {
            Logger.e(TAG, "#registerAllReceiver " + e);
        }
    }

    public static void uploadAsync(final Context context) {
        TaskHelper.exec(new TaskHelper.Task("upload") {
            // Starts as an empty list so callback still has a list when execute throws before
            // assigning it.
            private List<EventEntity> mUploaded = new ArrayList<>();

            @Override
            public void execute() throws Exception {
                // An exception thrown here reaches callback as e, and callback ignores it and
                // reports mUploaded.
                mUploaded = upload(context.getApplicationContext());
            }

            @Override
            public void callback(Exception e) {
                // Runs on the main thread with the events that were sent; the list is empty when
                // nothing went out.
                BeylaEventUtil.showToastForTestUpload(mUploaded);
            }
        });
    }

    /**
     * Sends the kept events in batches of "max_upload_count" while the server takes them; nothing
     * is sent without a network. Returns the events sent.
     */
    public static synchronized List<EventEntity> upload(Context context) throws Exception {
        List<EventEntity> uploaded = new ArrayList<>();
        if (!NetUtils.hasNetWork(context)) {
            return uploaded;
        }
        // The batch size comes from cloud config with a default of 100. The loop ends on the first
        // empty read from the collector or the first non-200 response.
        int maxCount = CloudConfigSpare.getInstance().getIntConfig("max_upload_count", 100);
        BeylaCollector collector = BeylaCollector.getInstance();
        while (true) {
            List<EventEntity> events = collector.getEvents(maxCount);
            if (events.isEmpty()) {
                break;
            }
            JSONArray array = new JSONArray();
            for (EventEntity event : events) {
                array.put(BeylaCollector.toJson(event));
            }
            JSONObject body = new JSONObject();
            body.put("beyla_id", BeylaIdHelper.getBeylaId());
            body.put("app_id", AppDist.getAppId(context));
            body.put("sdk_ver", BeylaCollector.getUnitSdkVerName());
            body.put("events", array);
            // The body is UTF-8 JSON carrying the ids, the SDK version and the batch, posted with
            // two 30000 ms timeouts.
            UrlResponse response = HttpUtils.postJSON(uploadUrl, body.toString().getBytes("UTF-8"), 30000, 30000);
            Logger.d(TAG, "#upload " + events.size() + " events -> " + response.getStatusCode());
            // On any non-200 status the current batch stays kept and is resent on a later trigger.
            // Batches removed earlier in this run are still returned.
            if (response.getStatusCode() != 200) {
                break;
            }
            collector.removeEvents(events);
            uploaded.addAll(events);
        }
        return uploaded;
    }
}
