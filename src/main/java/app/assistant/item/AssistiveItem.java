/*
 * Holds one floating-ball menu entry and its badge rules. parseJson fills the fields from remote
 * JSON and hands the "params" string to parseParams, which subclasses override. Badge state is
 * kept in the shared AssistantTouch settings under keys prefixed with funcType.
 * setBadgeShowing(true) stamps a show time and clears the clicked flag. handleClick sets that flag
 * and counts the day's shows. needShowBadgeView reads these back to decide the next badge.
 * reportClick debounces a tap, runs handleClick and sends an analytics event.
 */
package app.assistant.item;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.jaltaro.assistanttouch.R;
import com.jaltaro.assistanttouch.openapi.AssistantTouch;
import com.talnero.analytics.StatsUtils;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import stats.report.AppUtils;
import stats.report.PullStatsReporter;

public class AssistiveItem {

    public String uid;
    public int sort;
    public String params;
    public int titleResId;
    public String funcBallTitle;
    public String funcBallDesc;
    public String iconUrl;
    public int iconResId;
    /**
     * Minimum gap between badges, in milliseconds once parseJson has scaled the minutes it reads;
     * 0 means the gap never blocks a badge.
     */
    public long viewInterval = 0;
    /**
     * Maximum badges per calendar day, compared in needShowBadgeView against the count of "S"
     * marks stored for today.
     */
    public int viewCount = 1;
    /**
     * Only a false-to-true change through setBadgeShowing writes the show timestamp, so repeated
     * true calls keep the first stamp.
     */
    public boolean badgeShowing = false;

    public String funcType;
    /**
     * Time of the last click accepted by reportClick, used to drop taps that come within 200 ms of
     * it.
     */
    public long lastClickTime;

    public AssistiveItem() {
        // Fallback icon until a subclass sets its own; loadIcon also uses it as the Glide
        // placeholder.
        iconResId = R.drawable.at_item_skip_icon;
    }

    /**
     * Base version does nothing; subclasses parse their own params format here, and a
     * JSONException they throw is caught in parseJson.
     */
    public void parseParams(Context context, String params) throws JSONException {
        // ignore
    }

    public void loadIcon(Context context, ImageView imageView) {
        // The local resource is set first so an icon shows at once; when iconUrl is set, Glide
        // then replaces it with the remote image, cropped to a circle.
        if (iconResId != 0) {
            imageView.setImageResource(iconResId);
        }
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        Glide.with(context).load(iconUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).placeholder(iconResId).into(imageView);
    }

    public boolean handleClick(Context context) {
        Settings settings = AssistantTouch.getSettings();
        // Marking the item clicked lets needShowBadgeView move past its first check and apply the
        // interval and daily limits.
        settings.setBoolean(funcType + "_clicked", true);

        Logger.i("AT.AssistiveItem", "#handleClick isLastShowingBadgeView = %s title = %s", badgeShowing,
                getFuncTitle(context));
        // A click counts as one shown badge only while the badge is visible. The counter
        // "<funcType>_show_r" holds today's date plus a comma, then one "S" per counted badge.
        if (badgeShowing) {
            String recorded = settings.get(funcType + "_show_r", "");
            Logger.i("AT.AssistiveItem", "%s#recordShown recorded = %s ts = %s", getFuncTitle(context), recorded,
                    System.currentTimeMillis());

            String date = new SimpleDateFormat("yyyyMMdd,", Locale.getDefault()).format(new Date());
            // If the stored record holds today's date, one more "S" is appended, for example
            // "<today>,S" becomes "<today>,SS". Otherwise the record restarts with today's date
            // and a single "S", which drops the previous day's count.
            if (!TextUtils.isEmpty(recorded) && recorded.contains(date)) {
                recorded += "S";
                settings.set(funcType + "_show_r", recorded);
            } else {
                settings.set(funcType + "_show_r", date + "S");
            }
            badgeShowing = false;
        }
        return true;
    }

    public boolean isValid(Context context) {
        return !TextUtils.isEmpty(uid) && sort >= 0;
    }

    /**
     * Returns true while the item has not been clicked since the last setBadgeShowing(true). After
     * a click, it returns false if viewInterval has not yet passed since that stamp, or if today's
     * count has reached viewCount.
     */
    public boolean needShowBadgeView(Context context) {
        Settings settings = AssistantTouch.getSettings();
        boolean clicked = settings.getBoolean(funcType + "_clicked", false);
        Logger.i("AT.AssistiveItem", "%s#needShowBadgeView hasClicked = %s", getFuncTitle(context), clicked);
        if (!clicked) {
            return true;
        }

        long showLastTimestamp = settings.getLong(funcType + "_show_ts", 0);
        Logger.i("AT.AssistiveItem", "%s#needShowBadgeView showLastTimestamp = %s differ = %s badgeViewInterval = %s",
                getFuncTitle(context), showLastTimestamp, System.currentTimeMillis() - showLastTimestamp,
                viewInterval);
        // The first condition skips the gap check when the stored stamp is not in the past, for
        // example after the clock was set back. Example: with viewInterval 1,800,000 ms and a
        // stamp 10 minutes old, the difference 600,000 is below the limit, so no badge is shown.
        if (System.currentTimeMillis() > showLastTimestamp
                && System.currentTimeMillis() - showLastTimestamp < viewInterval) {
            Logger.i("AT.AssistiveItem", "%s#needShowBadgeView return false cause of badgeViewInterval illegal",
                    getFuncTitle(context));
            return false;
        }

        String date = new SimpleDateFormat("yyyyMMdd,", Locale.getDefault()).format(new Date());
        String recorded = settings.get(funcType + "_show_r", "");

        // the record is "yyyyMMdd," followed by one "S" per shown badge on that day
        int showCount = 0;
        // Example: the record "<today>,SS" splits into two parts, and the second part has length
        // 2. With viewCount 2, the check below then returns false. A record for another day, or
        // one with no "S", leaves the count at 0.
        if (!TextUtils.isEmpty(recorded) && recorded.contains(date)) {
            String[] datas = recorded.split(",");
            if (datas.length == 2) {
                showCount = datas[1].length();
            }
        }
        Logger.i("AT.AssistiveItem", "%s#needShowBadgeView showCount = %s badgeViewCountInDay = %s",
                getFuncTitle(context), showCount, viewCount);
        if (showCount >= viewCount) {
            Logger.i("AT.AssistiveItem", "%s#needShowBadgeView return false cause of badgeViewCountInDay illegal",
                    getFuncTitle(context));
            return false;
        }
        Logger.i("AT.AssistiveItem", "%s#needShowBadgeView return true", getFuncTitle(context));
        return true;
    }

    /**
     * A remote title wins over the resource title. If titleResId cannot be resolved, for instance
     * when it is 0, the exception is logged and an empty string is returned.
     */
    public String getFuncTitle(Context context) {
        if (!TextUtils.isEmpty(funcBallTitle)) {
            return funcBallTitle;
        }
        try {
            return context.getResources().getString(titleResId);
        } catch (Exception e) {
            Logger.w("AT.AssistiveItem", funcType + "#getFuncTitle e = " + e);
        }
        return "";
    }

    public void reportClick(Context context) {
        long cur = System.currentTimeMillis();
        // Taps within 200 ms of the last accepted one are ignored, so a double tap does not run
        // handleClick or send the event twice.
        if (cur - lastClickTime < 200) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        Logger.i("AT.AssistiveItem", "#handleClick sort = %s title = %s", sort, getFuncTitle(context));
        // The boolean result is ignored; the click event below is reported even when the subclass
        // could not start its target.
        handleClick(context);

        // report click
        String eventName = "AT_BALL_CLICK";
        String funcType = this.funcType;
        HashMap<String, String> map = PullStatsReporter.getCommonParams(context);
        map.put("sid", PullStatsReporter.sessionId);
        map.put("funcType", funcType);

        // Time since PullStatsReporter.lastExpandTime, converted to seconds (2500 ms becomes 2.5)
        // and passed with durationScopes to StatsUtils.getTimeScope. A negative difference is
        // reported as "-1".
        long duration = System.currentTimeMillis() - PullStatsReporter.lastExpandTime;
        String durationStr = duration < 0 ? "-1" : StatsUtils.getTimeScope(1.0f*duration/1000, PullStatsReporter.durationScopes);
        map.put("duration", durationStr);

        AppUtils.reportEvent(context, eventName, map);
    }

    public void reportShow(Context context) {
        // report show
        String eventName = "AT_BALL_SHOW";
        String funcType = this.funcType;
        HashMap<String, String> map = PullStatsReporter.getCommonParams(context);
        map.put("sid", PullStatsReporter.sessionId);
        map.put("funcType", funcType);

        AppUtils.reportEvent(context, eventName, map);
    }

    public void setBadgeShowing(boolean value) {
        Settings settings = AssistantTouch.getSettings();
        // Only the hidden-to-shown change restarts the interval and clears the clicked flag. This
        // makes needShowBadgeView keep returning true until the user clicks again.
        if (value && !this.badgeShowing) {
            settings.setLong(funcType + "_show_ts", System.currentTimeMillis());
            settings.setBoolean(funcType + "_clicked", false);
        }
        this.badgeShowing = value;
    }

    public void parseJson(Context context, JSONObject data) {
        try {
            // Each optX call falls back to the current field value, so keys missing from the JSON
            // keep the constructor defaults.
            uid = data.optString("uid", uid);
            sort = data.optInt("sort", sort);
            funcBallTitle = data.optString("funcBallTitle", funcBallTitle);
            funcBallDesc = data.optString("funcBallDesc", funcBallDesc);
            iconUrl = data.optString("iconUrl", iconUrl);
            viewCount = data.optInt("viewCount", viewCount);
            viewInterval = data.optLong("viewInterval", viewInterval);
            // The configured value is in minutes and is turned into milliseconds here. For
            // example, 30 becomes 1,800,000.
            viewInterval *= TimeUnit.MINUTES.toMillis(1);
            // A missing "params" key gives an empty string. Subclass parsers that build a
            // JSONObject or JSONArray from it then throw, and the catch below only logs.
            params = data.optString("params");
            parseParams(context, params);
        } catch (JSONException e) {
            Logger.e("AT.AssistiveItem", String.format("%s#parseJson e = %s", funcType, e));
        }
    }

    /**
     * Orders items by ascending sort. When sort is equal, it orders them by descending uid,
     * because the comparison is s2 against s1.
     */
    public static class ItemComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            AssistiveItem s1 = (AssistiveItem) o1;
            AssistiveItem s2 = (AssistiveItem) o2;
            if (s1.sort == s2.sort) {
                return s2.uid.compareTo(s1.uid);
            }
            return s1.sort - s2.sort;
        }
    }
}
