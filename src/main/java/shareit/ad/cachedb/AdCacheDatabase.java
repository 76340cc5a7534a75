/*
 * Opens the "adcache" SQLite database at version 1, which has a single ad-cache table, and deletes
 * rows from that table by key.
 */
package shareit.ad.cachedb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnero.common.appertizers.Logger;

public class AdCacheDatabase extends SQLiteOpenHelper {
    public AdCacheDatabase(Context context) {
        super(context, "adcache", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is UNIQUE, so there is at most one row per key; expire is 0 when not given.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "sharemob_ad_cache" + " (" + "key" + " TEXT NOT NULL UNIQUE"
                + "," + "p_id" + " TEXT NOT NULL"
                + "," + "body" + " TEXT"
                + "," + "expire" + " INTEGER NOT NULL DEFAULT 0"
                + "," + "sdk_v" + " TEXT"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because of IF NOT EXISTS, an existing table and its rows are kept unchanged; only a
        // missing table gets created.
        onCreate(db);
    }

    public boolean deleteByKey(String key) {
        try {
            String selection = "key" + "=?";
            SQLiteDatabase db = getWritableDatabase();
            db.delete("sharemob_ad_cache", selection, new String[]{key});
            // Returns true even when no row matched; it returns false only when opening the
            // database or deleting throws.
            return true;
        } catch (Exception e) {
            Logger.e("AdCacheHelper", e);
        }
        return false;
    }
}
