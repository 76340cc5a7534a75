/*
 * Describes one promoted app and its launch routes. jumpType 1 opens the store app's page from
 * gpUrl, 2 opens a game-detail deep link, and 3 means a direct download from downloadUrl. The
 * intents are built lazily, checked against the package manager and cached. isAvailable combines
 * these routes with an installed-version check.
 */
package app.assistant.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import stats.report.AppUtils;

public class PromoteApp {
    public String gameId;
    public int jumpType;
    public String downloadUrl;
    public String gpUrl;
    public String friendLinkUrl;
    public String packageName;
    public int versionCode;

    public Intent marketIntent;
    public Intent gameDetailIntent;

    public final Intent getMarketIntent(Context context) {
        if (marketIntent != null) {
            return marketIntent;
        }
        // After a cached intent, only jumpType 1 builds a store intent. A URL that fails to parse
        // or does not resolve leaves the result null.
        if (jumpType != 1) {
            return null;
        }
        try {
            Uri uri = Uri.parse(gpUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Restricting the intent to the store app's package keeps other handlers from opening
            // it.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                marketIntent = intent;
            }
        } catch (Exception e) {
            // ignore
        }
        return marketIntent;
    }

    public final Intent getGameDetailIntent(Context context) {
        if (gameDetailIntent != null) {
            return gameDetailIntent;
        }
        if (jumpType != 2) {
            return null;
        }
        // Without a configured link, a default detail link is built from gameId. A configured link
        // is completed below with whichever parameters it lacks.
        if (TextUtils.isEmpty(friendLinkUrl)) {
            friendLinkUrl = "shareits://gamedetail/40?portal=atsdk&game_id=" + gameId;
        }
        if (!friendLinkUrl.contains("portal")) {
            if (!friendLinkUrl.contains("?")) {
                friendLinkUrl += "?portal=atsdk";
            } else {
                friendLinkUrl += "&portal=atsdk";
            }
        }
        if (!friendLinkUrl.contains("game_id")) {
            if (!friendLinkUrl.contains("?")) {
                friendLinkUrl += "?game_id=" + gameId;
            } else {
                friendLinkUrl += "&game_id=" + gameId;
            }
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(friendLinkUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (intent.resolveActivity(context.getPackageManager()) != null) {
                gameDetailIntent = intent;
            }
        } catch (Exception e) {
            // ignore
        }
        return gameDetailIntent;
    }

    public boolean isAvailable(Context context) {
        // Some route must work: a store intent, a detail intent, or jumpType 3 with a non-empty
        // downloadUrl.
        boolean available = getMarketIntent(context) != null
                || getGameDetailIntent(context) != null
                || (jumpType == 3 && !TextUtils.isEmpty(downloadUrl));
        if (!available) {
            return false;
        }

        int installedVersionCode = AppUtils.getVersionCode(context, packageName);
        // A negative installed version code counts as not installed. Otherwise the app is offered
        // only when the installed version is lower than versionCode; for example, installed 10
        // against 10 is unavailable.
        available = installedVersionCode < 0 || installedVersionCode < versionCode;
        return available;
    }

    @Override
    public String toString() {
        return String.format("[gameId = %s, jumpType = %s, pkgName = %s, versionCode = %s]",
                gameId, jumpType, packageName, versionCode);
    }
}
