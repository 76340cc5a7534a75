/*
 * A JumpItem with sort 2 whose target is a fixed deep link; the link's portal parameter ends with
 * the host's app id.
 */
package app.assistant.item;

import com.jaltaro.assistanttouch.R;
import com.jaltaro.assistanttouch.openapi.AssistantTouch;

public class MoreItem extends JumpItem {

    public MoreItem() {
        super();

        sort = 2;
        funcType = String.valueOf(sort);
        iconResId = R.drawable.at_item_more;
        titleResId = R.string.at_more;
        uid = funcType;

        jumpUrl = "shareits://gameshare/8?inner_func_type=28&main_tab_name=navi_game&channel_id=game" +
                "&portal=atsdk_" + AssistantTouch.getAppId();
    }
}
