/*
 * Manages fetching, storing and reading the "game_ad" ad config through one shared instance. init
 * must run first: it creates the fetcher and the store and marks the manager initialized. Until
 * then, getValue and getValueWithDefault return fallbacks and syncInternal returns false. A sync
 * passes two throttles: a 10-second quiet period after the "app_init" portal, and, unless forced,
 * the update interval from CloudConfig. fetchData then asks the fetcher, and saveConfig stores the
 * JSON, records the save time in cache_data_time and passes the JSON to a helper that saves ad ids
 * from it.
 */
package shareit.ad.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.ads.loader.helper.AdColonyHelper;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.TaskHelper;

import org.json.JSONObject;

import shareit.ad.cloud2.CloudConfigFetcher;
import shareit.ad.storage.CloudStore;

/**
 * 此组件管理器管理配置的拉取、存储以及读取，外部通过 {@link #sync(Context, String)}
 * 通知进行更新
 */
public class CloudManager {
    /**
     * Created lazily by getInstance; volatile so that the double-checked lock publishes a fully
     * built instance.
     */
    public static volatile CloudManager instance;
    /**
     * 云控配置的请求器
     */
    public CloudConfigFetcher requester;
    /**
     * 本地云控配置的存取操作类
     */
    public CloudStore configStore;
    /**
     * 是否已初始化
     */
    public volatile boolean initialized;
    /**
     * 上次 app_init 同步的时间
     */
    public static long lastSyncTime;

    public static CloudManager getInstance() {
        if (instance == null) {
            // 双重检查，保证多线程下只创建一个实例
            synchronized (CloudManager.class) {
                if (instance == null) {
                    instance = new CloudManager();
                }
            }
        }
        return instance;
    }

    public final boolean shouldRefresh(Context context) {
        // Compares the milliseconds since the last saveConfig (cache_data_time) with the interval,
        // which is in seconds and is scaled by 1000. Example: 1800 s is 1,800,000 ms, so a save 20
        // minutes ago (1,200,000 ms) gives false and one 31 minutes ago gives true. An interval of
        // 0 makes any elapsed time count.
        Settings settings = new Settings(context);
        long cacheTime = settings.getLong("cache_data_time");
        boolean isShouldRefresh = System.currentTimeMillis() - cacheTime > CloudConfig.getUpdateInterval() * 1000L;
        Logger.d("Cloud.Manager", "isShouldRefresh()  -> cacheTimeInterval = " + (System.currentTimeMillis() - cacheTime) + " ,UpdateInterval = " + CloudConfig.getUpdateInterval() * 1000L + ",isShouldRefresh =  " + isShouldRefresh);

        return isShouldRefresh;
    }

    public final boolean fetchData(Context context, String portal) {
        try {
            Logger.d("Cloud.Manager", "sync portal = " + portal);
            JSONObject requestJson = requester.fetchConfigs(context, portal);
            // A null response, or one whose text is empty, counts as failure and nothing is saved.
            // Any exception from the fetch or the save is logged and also returns false.
            if (requestJson == null || TextUtils.isEmpty(requestJson.toString())) {
                return false;
            }
            Logger.d("Cloud.Manager", "sync success and request json = " + requestJson.toString());
            saveConfig(context, requestJson);
            return true;
        } catch (Exception e) {
            Logger.e("Cloud.Manager", "syncData（） ", e);
            return false;
        }
    }

    public void init(Context context) {
        requester = new CloudConfigFetcher();
        configStore = new CloudStore(context);
        // configStore.init runs as a background task, while initialized is set as soon as the task
        // is queued, so reads can begin before that task finishes.
        TaskHelper.exec(new TaskHelper.RunnableWithName("Cloud.Init") {

            @Override
            public void execute() {
                configStore.init();
                Logger.d("Cloud.Manager", "init finish");
            }
        });
        initialized = true;
    }

    public boolean sync(Context context, String portal) {
        return syncInternal(context, portal, false);
    }

    /**
     * 同步最新的云配置的操作
     *
     * @param context 上下文
     * @param portal  入口
     * @param force   是否强制请求
     */
    public boolean syncInternal(Context context, String portal, boolean force) {
        if (!initialized) {
            return false;
        }
        // Only the app_init portal stamps lastSyncTime; any other portal within 10,000 ms of it is
        // dropped. Example: app_init at t and portal "main" at t+4 s gives 4000 < 10000, so false.
        // lastSyncTime starts at 0, so other portals pass this check until an app_init sync
        // happens.
        if (TextUtils.equals("app_init", portal)) {
            lastSyncTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastSyncTime < 10 * 1000) {
            // 距上次 app_init 同步不足 10 秒时不再请求
            return false;
        }
        // Without force, a stored config that is still fresh skips the fetch; with no stored
        // config the fetch always runs. sync never passes force.
        if (!force) {
            if (CloudConfig.hasGameAdConfig() && !shouldRefresh(context)) {
                return false;
            }
        }
        boolean fetchState = fetchData(context, portal);
        if (fetchState) {
            // The cloud_init flag in the "init" settings is set only after a successful fetch and
            // save.
            new Settings(context, "init").setBoolean("cloud_init", true);
        }
        Logger.d("Cloud.Manager", "sync finish");
        return fetchState;
    }

    public final void saveConfig(Context context, JSONObject requestJson) {
        // Overwrites the whole game_ad entry, then stamps cache_data_time, which shouldRefresh
        // reads to throttle the next fetch.
        configStore.put("game_ad", requestJson.toString());
        new Settings(context).setLong("cache_data_time", System.currentTimeMillis());
        AdColonyHelper.saveAllAdColonyIds(context, requestJson);
    }

    public String getValue(String configKey) {
        // Before init there is no store, so both getters return their fallback without touching
        // configStore.
        return initialized ? configStore.get(configKey, "") : "";
    }

    public String getValueWithDefault(String configKey, String defValue) {
        return initialized ? configStore.get(configKey, defValue) : defValue;
    }

    /**
     * 在子线程中同步配置
     */
    public void syncAsync(final String portal) {
        // Runs sync on a TaskHelper thread with the context from ObjectStore; the boolean result
        // is dropped.
        TaskHelper.exec(new TaskHelper.RunnableWithName("Cloud.sync") {

            @Override
            public void execute() {
                CloudManager.this.sync(ObjectStore.getContext(), portal);
            }
        });
    }
}
