/*
 * A menu item that opens a configurable URL. The intent is built from jumpAction and jumpUrl,
 * checked against the package manager and cached in jumpIntent. isValid builds the intent in
 * advance, and handleClick reuses it.
 */
package app.assistant.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jaltaro.assistanttouch.R;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpItem extends AssistiveItem {
    public String jumpAction;
    public String jumpUrl;
    public Intent jumpIntent;

    public JumpItem() {
        super();

        sort = 4;
        funcType = String.valueOf(sort);
        iconResId = R.drawable.at_item_skip_icon;
        uid = funcType;
    }

    @Override
    public void parseParams(Context context, String params) throws JSONException {
        JSONObject jo = new JSONObject(params);
        jumpAction = jo.optString("jumpAction");
        jumpUrl = jo.optString("jumpUrl", jumpUrl);
    }

    @Override
    public boolean handleClick(Context context) {
        // Normally already filled by isValid; otherwise it is built here, and it may still be null
        // if nothing resolves.
        if (jumpIntent == null) {
            jumpIntent = getJumpIntent(context);
        }
        try {
            context.startActivity(jumpIntent);
        } catch (Exception e) {
            // On failure it returns before super.handleClick, so the clicked flag and the daily
            // badge count are left unchanged.
            return false;
        }

        super.handleClick(context);
        return true;
    }

    @Override
    public boolean isValid(Context context) {
        if (!super.isValid(context)) {
            return false;
        }

        // Building the intent here both checks validity and caches the result for handleClick.
        jumpIntent = getJumpIntent(context);
        return jumpIntent != null;
    }

    public Intent getJumpIntent(Context context) {
        // A cached intent is returned as is, so later changes to jumpUrl or jumpAction have no
        // effect once one is stored.
        if (jumpIntent != null) {
            return jumpIntent;
        }
        if (TextUtils.isEmpty(jumpUrl)) {
            return null;
        }
        Intent intent = new Intent();
        // With no action configured, the intent uses ACTION_VIEW. NEW_TASK is needed because the
        // context may not be an Activity.
        intent.setAction(TextUtils.isEmpty(jumpAction) ? Intent.ACTION_VIEW : jumpAction);
        intent.setData(Uri.parse(jumpUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // It returns null when no installed activity can handle the intent, which makes isValid
        // reject the item.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return intent;
        }
        return null;
    }
}
