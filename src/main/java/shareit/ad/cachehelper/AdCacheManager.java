/*
 * Keeps one shared AdCacheDatabase per process and deletes expired ad entries from it by key.
 * Deletions are handed to TaskHelper.exec, so they run as a named task after clearExpireAd or
 * clearExpireAds returns, not inside those calls.
 */
package shareit.ad.cachehelper;

import android.content.Context;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.TaskHelper;

import java.util.LinkedList;
import java.util.List;

import shareit.ad.cachedb.AdCacheDatabase;
import shareit.ad.cachedb.AdCacheEntry;

public class AdCacheManager {

    public static volatile AdCacheDatabase database;

    public static AdCacheDatabase getCache(Context context) {
        return getDatabase(context);
    }

    /**
     * Double-checked creation under the class lock so concurrent first callers share one helper;
     * the field is volatile, so a helper is seen only once it is built.
     */
    public static AdCacheDatabase getDatabase(Context context) {
        if (database != null) {
            return database;
        }
        synchronized (AdCacheManager.class) {
            if (database != null) {
                return database;
            }
            // Only the first caller's context builds the helper; contexts passed by later callers
            // are ignored.
            database = new AdCacheDatabase(context);
        }
        return database;
    }

    public static void clearExpireAd(final Context context, final String key, String placementId) {
        Logger.d("DBCacheHelper", "clearExpireAd: p_id=" + placementId + "; key=" + key);
        // Wraps the single key in a one-entry list so both entry points share the same deletion
        // path.
        List<AdCacheEntry> ads = new LinkedList<>();
        AdCacheEntry entry = new AdCacheEntry();
        entry.key = key;
        entry.placementId = placementId;
        ads.add(entry);
        clearExpireAds(context, ads);
    }

    /**
     * The list is iterated only when the task runs, so callers should not change it after this
     * call. Only each entry's key is used for deletion; placementId appears only in the log.
     */
    public static void clearExpireAds(final Context context, final List<AdCacheEntry> ads) {
        TaskHelper.exec(new TaskHelper.RunnableWithName("sharemob_clear_expire_ad_cache") {
            @Override
            public void execute() {
                for (AdCacheEntry entry : ads) {
                    Logger.d("DBCacheHelper", "clear ad : " + entry.key + "; p_id" + entry.placementId);
                    getCache(context).deleteByKey(entry.key);
                }
            }
        });
    }
}
