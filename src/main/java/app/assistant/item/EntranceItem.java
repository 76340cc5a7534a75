/*
 * Describes the floating ball's own entry button, with sort 0 and funcType "0". Its params can
 * change the button size, three timing values and visibility. Its badge is shown when any item
 * from AssistiveItemManager wants one.
 */
package app.assistant.item;

import android.content.Context;

import com.jaltaro.assistanttouch.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import assistive.items.AssistiveItemManager;
import com.talnero.common.utils.DensityUtils;

public class EntranceItem extends AssistiveItem {
    public int sizePx;
    public long hiddenDuration;
    public long adsorptionDuration;
    public long transparentDuration;
    public boolean isShow;

    public EntranceItem() {
        super();

        sort = 0;
        funcType = String.valueOf(sort);
        iconResId = R.drawable.at_entrance;
        titleResId = R.string.at_entrance;
        uid = funcType;

        // Defaults used until parseParams overrides them: a 43 dp button, with the three durations
        // in milliseconds.
        sizePx = DensityUtils.dip2px(43);
        hiddenDuration = 1000;
        adsorptionDuration = 100;
        transparentDuration = 3000;
        isShow = true;
    }

    @Override
    public void parseParams(Context context, String params) throws JSONException {
        JSONObject jo = new JSONObject(params);
        // Only a positive sizeDp changes the size; a missing or non-positive value keeps the
        // current pixel size.
        int sizeDp = jo.optInt("sizeDp", -1);
        if (sizeDp > 0) {
            sizePx = DensityUtils.dip2px(sizeDp);
        }
        hiddenDuration = jo.optLong("hiddenDurationMs", hiddenDuration);
        adsorptionDuration = jo.optLong("adsorptionDurationMs", adsorptionDuration);
        transparentDuration = jo.optLong("transparentDurationMs", transparentDuration);
        // Unlike the other keys, a missing "isShow" resets visibility to true instead of keeping
        // the previous value.
        isShow = jo.optBoolean("isShow", true);
    }

    @Override
    public boolean handleClick(Context context) {
        super.handleClick(context);
        return true;
    }

    @Override
    public boolean needShowBadgeView(Context context) {
        // The entrance badge sums up the menu: it returns true as soon as one managed item's
        // needShowBadgeView is true, and false for a null or empty list.
        List<AssistiveItem> items = AssistiveItemManager.getInstance().getAssistiveItems();
        if (items != null) {
            for (AssistiveItem item : items) {
                if (item.needShowBadgeView(context)) {
                    return true;
                }
            }
        }
        return false;
    }
}
