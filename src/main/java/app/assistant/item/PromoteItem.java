/*
 * A menu item that promotes other apps. parseParams reads a JSON array into PromoteApp entries and
 * drops incomplete entries and ones already up to date. isValid and handleClick prune the list
 * again through PromoteApp.isAvailable. A click opens the first app still available through the
 * store, then a detail page, then a direct APK download with DownloadManager.
 */
package app.assistant.item;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.jaltaro.assistanttouch.R;
import com.talnero.common.appertizers.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import download.apk.AppDownloader;
import stats.report.AppUtils;

public class PromoteItem extends AssistiveItem {
    public List<PromoteApp> promoteApps = new ArrayList<>();

    public PromoteItem() {
        super();

        sort = 3;
        funcType = String.valueOf(sort);
        iconResId = R.drawable.at_item_more;
        titleResId = R.string.at_promote;
        uid = funcType;
    }

    @Override
    public void parseParams(Context context, String params) throws JSONException {
        JSONArray array = new JSONArray(params);
        // The list is rebuilt from scratch on every parse.
        promoteApps.clear();
        for (int i = 0; i < array.length(); i++) {
            // An entry that is not a JSON object leaves every field null and is discarded by the
            // empty-field check below.
            String item = array.optString(i);
            PromoteApp app = new PromoteApp();
            try {
                JSONObject joItem = new JSONObject(item);
                app.gameId = joItem.optString("gameId");
                // When jumpType is missing, it defaults to 3, the direct-download route.
                app.jumpType = joItem.optInt("jumpType", 3);
                app.downloadUrl = joItem.optString("downloadUrl");
                app.gpUrl = joItem.optString("gpUrl");
                app.friendLinkUrl = joItem.optString("friendLinkUrl");
                app.versionCode = joItem.optInt("versionCode", -1);
                app.packageName = joItem.optString("packageName");
            } catch (JSONException ignored) {
            }
            if (TextUtils.isEmpty(app.gameId)
                    || TextUtils.isEmpty(app.packageName)) {
                app = null;
            }
            if (app != null) {
                int installedVersionCode = AppUtils.getVersionCode(context, app.packageName);
                // Apps already installed are kept only if the configured version is newer.
                // Example: installed 10 with a configured 10 is dropped, and a configured 11 is
                // kept. With versionCode missing, which gives -1, any installed copy drops the
                // entry.
                if (installedVersionCode > 0) {
                    if (app.versionCode <= installedVersionCode) {
                        app = null;
                    }
                }
            }
            if (app != null) {
                promoteApps.add(app);
            }
        }
    }

    @Override
    public boolean handleClick(Context context) {
        PromoteApp promoteApp = null;
        // The first available app is chosen. Unavailable ones found before it are removed from the
        // list, while entries after it are not checked.
        for (Iterator<PromoteApp> it = promoteApps.iterator(); it.hasNext(); ) {
            PromoteApp item = it.next();
            if (item.isAvailable(context)) {
                promoteApp = item;
                break;
            } else {
                it.remove();
            }
        }

        Logger.i("AT.Promote", "will download promoteApp = " + promoteApp);

        if (promoteApp == null) {
            // With no available app, it returns before super.handleClick, so the click is neither
            // flagged nor counted toward the badge.
            return true;
        }
        String title = getFuncTitle(context);
        String description = funcBallDesc;

        Intent intent = promoteApp.getMarketIntent(context);
        if (intent == null) {
            intent = promoteApp.getGameDetailIntent(context);
        }
        if (intent != null) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.i("AT.Promote.AppInfo", promoteApp.toString() + "#downloadApp e = " + e);
            }
        } else {
            // neither the store nor the game detail page can be opened, download the apk directly
            String executeUrl = promoteApp.downloadUrl;

            if (!TextUtils.isEmpty(executeUrl)) {
                AppDownloader downloader = new AppDownloader(context);
                // The APK always goes to the same file name in the app's external downloads
                // directory, and any earlier file is deleted first.
                File file = new File(downloader.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "a.apk");
                if (file.exists()) {
                    file.delete();
                }
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(executeUrl));
                request.setTitle(title);
                request.setDescription(description);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalFilesDir(downloader.context, Environment.DIRECTORY_DOWNLOADS, "a.apk");
                request.setMimeType("application/vnd.android.package-archive");
                // The previous download id of this downloader is removed before the new request is
                // queued, and the new id is stored in its place.
                downloader.downloadManager.remove(downloader.downloadId);
                downloader.downloadId = downloader.downloadManager.enqueue(request);
                // The downloader's observer and receiver are registered to follow progress and
                // completion, so they depend on the downloader's own handling afterwards.
                downloader.context.getContentResolver()
                        .registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloader.observer);
                downloader.context.registerReceiver(downloader.receiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
            }
        }

        super.handleClick(context);
        return true;
    }

    @Override
    public boolean isValid(Context context) {
        // Pruning here removes apps that became unavailable, for example because they were
        // installed since parsing. The item is valid only while at least one app remains.
        Iterator<PromoteApp> it = promoteApps.iterator();
        StringBuilder logInfo = new StringBuilder();
        while (it.hasNext()) {
            PromoteApp item = it.next();
            if (!item.isAvailable(context)) {
                it.remove();
            } else {
                logInfo.append(item.toString());
                logInfo.append("\n");
            }
        }
        Logger.i("AT.Promote", "all promoteApp size = " + promoteApps.size() + "\n" + logInfo.toString());
        return super.isValid(context) && promoteApps.size() > 0;
    }
}
