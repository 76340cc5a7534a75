/*
 * Restarts the ball's fade timer when the menu closes and reports a collapse event. The event
 * carries the session id set at expand time, the menu items, the close reason and how long the
 * menu was open, in duration buckets. The reason is then reset so that the next close defaults to
 * normal.
 */
package app.assistant.floatball;

import android.app.Activity;
import android.widget.PopupWindow;

import com.talnero.analytics.StatsUtils;

import app.assistant.item.AssistiveItem;
import stats.report.AppUtils;
import stats.report.PullStatsReporter;

import java.util.HashMap;
import java.util.List;

public class FloatBallDismissListener implements PopupWindow.OnDismissListener {
    public final FloatBallPopup floatBall;

    public FloatBallDismissListener(FloatBallPopup floatBall) {
        this.floatBall = floatBall;
    }

    @Override
    public void onDismiss() {
        // Stage 2 is the transparent stage. The handler drops stage messages while the menu is
        // showing, so the fade can only start once the menu is gone.
        floatBall.delayStage(2, floatBall.transparentDelay);
        Activity activity = floatBall.getHostActivity();
        List<AssistiveItem> showItems = floatBall.menu.items;
        String reason = floatBall.dismissReason;
        HashMap<String, String> params = PullStatsReporter.getCommonParams(activity);
        params.put("sid", PullStatsReporter.sessionId);
        params.put("items", PullStatsReporter.formatItems(showItems));
        params.put("reason", reason);
        long duration = System.currentTimeMillis() - PullStatsReporter.lastExpandTime;
        // The open time is converted to seconds before bucketing, so 2500 ms becomes 2.5. A
        // negative difference is reported as -1.
        params.put("duration", duration < 0L ? "-1" : StatsUtils.getTimeScope(duration * 1.0F / 1000.0F, PullStatsReporter.durationScopes));
        AppUtils.reportEvent(activity, "AT_BALLS_COLLAPSE", params);
        floatBall.dismissReason = "normal";
    }
}
