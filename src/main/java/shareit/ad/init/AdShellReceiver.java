package shareit.ad.init;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talnero.common.appertizers.Settings;
import com.talnero.common.receiver.DogReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import shareit.ad.cloud2.CloudConfigFetcher;

/**
 * Lets shell intents, a config file or saved settings override the ad channel-skip flag and the
 * choice between the dev and release config server.
 */
public class AdShellReceiver extends DogReceiver {

    public AdShellReceiver(Context context) {
        super(context);
    }

    @Override
    public void parseAndSaveShellParams(Context context, Intent intent) {
        super.parseAndSaveShellParams(context, intent);

        Settings settings = new Settings(context, "3b4659df5e461c5e625a2c19a9797afc");

        // The flag changes only when the extra is present. It is saved under "ch", the key
        // refreshConfigFromSP reads back.
        if (intent.hasExtra("ch_skip")) {
            AdSourceInitializer.skipChannel = intent.getBooleanExtra("ch_skip", false);
            settings.setBoolean("ch", intent.getBooleanExtra("ch_skip", false));
        }

        if (intent.hasExtra("host")) {
            // The flag flips and the holder is notified only when the requested mode differs from
            // the current one. Any host other than "dev", in any case, means release.
            if (CloudConfigFetcher.useDevServer != "dev".equalsIgnoreCase(intent.getStringExtra("host"))) {
                CloudConfigFetcher.useDevServer = !CloudConfigFetcher.useDevServer;
                ActivityHolder.notifyChanged(ActivityHolder.activity, true);
            }
            // The raw host is saved under "h" even when the mode did not change.
            settings.set("h", intent.getStringExtra("host"));
        }
    }

    @Override
    public void refreshConfigFromFile(String content) {
        super.refreshConfigFromFile(content);

        try {
            JSONObject jsonObj = new JSONObject(content);
            // Unlike the intent path, a file without "ch_skip" resets the flag to false.
            AdSourceInitializer.skipChannel = jsonObj.optBoolean("ch_skip", false);
            if (jsonObj.has("host")) {
                // Here the holder is notified even if the mode is unchanged.
                CloudConfigFetcher.useDevServer = "dev".equalsIgnoreCase(jsonObj.optString("host", "release"));
                ActivityHolder.notifyChanged(ActivityHolder.activity, true);
            }
            if (jsonObj.has("config")) {
                CloudConfigFetcher.localConfigJson = jsonObj.optString("config");
            }
        } catch (JSONException ex) {
            // Only the parse can throw, so malformed content changes none of the fields.
            Log.e("wdr", "e = " + ex);
        }
    }

    @Override
    public void refreshConfigFromSP(Settings settings) {
        super.refreshConfigFromSP(settings);
        if (settings == null) {
            return;
        }

        AdSourceInitializer.skipChannel = settings.getBoolean("ch", false);

        // The previous mode is kept so the holder is notified only on a real change. A missing "h"
        // means release.
        boolean useDevServer = CloudConfigFetcher.useDevServer;
        CloudConfigFetcher.useDevServer = "dev".equalsIgnoreCase(settings.get("h", "release"));
        if (useDevServer != CloudConfigFetcher.useDevServer) {
            ActivityHolder.notifyChanged(ActivityHolder.activity, true);
        }
    }
}
