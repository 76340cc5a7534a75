package shareit.ad.stats;

import android.content.Context;

import com.talnero.analytics.Stats;
import com.talnero.analytics.StatsUtils;
import com.talnero.net.NetUtils;

import java.util.HashMap;

/**
 * The ad config pull result (CFG_PullResult, m=ad): the fetcher's result code, the sync portal,
 * the network and the time it took.
 */
public class CloudConfigStats {
    /**
     * Bucket bounds in seconds, ascending, for the duration param.
     */
    public static final float[] DURATION_SCOPES = {0.5f, 1, 2, 3, 5, 10, 20, 30, 60};

    public static void reportPullResult(Context context, String code, String portal, long durationMs) {
        HashMap<String, String> params = new HashMap<>();
        params.put("m", "ad");
        params.put("result", code);
        params.put("portal", portal);
        params.put("network", StatsUtils.getNetwork(NetUtils.checkConnected(context)));
        // The duration is sent as a seconds bucket, not the raw time: 1500 ms is passed in as 1.5.
        params.put("duration", StatsUtils.getTimeScope(durationMs / 1000f, DURATION_SCOPES));
        Stats.onEvent(context, "CFG_PullResult", params);
    }
}
