/*
 * A menu item for sharing. A click first tries a share intent built from jumpUrl and jumpAction,
 * or from a fixed action when no URL is set. If that cannot start and a host activity exists, a
 * prompt dialog offers the store install page through InstallCallback; if no install page
 * resolves, a toast is shown instead.
 */
package app.assistant.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.jaltaro.assistanttouch.R;
import com.jaltaro.assistanttouch.openapi.AssistantTouch;
import com.jaltaro.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.widget.SafeToast;

import org.json.JSONException;
import org.json.JSONObject;

import app.assistant.floatball.PromptDialogFragment;

public class ShareItem extends AssistiveItem {
    public String jumpAction;
    public String jumpUrl;
    public String promoteTitle;
    public String promoteContent;

    public ShareItem() {
        super();

        sort = 1;
        funcType = String.valueOf(sort);
        iconResId = R.drawable.at_item_share;
        titleResId = R.string.at_share;
        uid = funcType;
    }

    @Override
    public void parseParams(Context context, String params) throws JSONException {
        // The base parser does nothing; missing keys below become empty strings through optString.
        super.parseParams(context, params);

        JSONObject jo = new JSONObject(params);
        jumpAction = jo.optString("jumpAction");
        jumpUrl = jo.optString("jumpUrl");
        promoteTitle = jo.optString("promoteTitle");
        promoteContent = jo.optString("promoteContent");
    }

    @Override
    public boolean handleClick(Context context) {
        boolean startActOK = false;
        Intent intent = getShareIntent(context);
        // The intent is checked against the package manager again, and exceptions from
        // startActivity are swallowed; in both cases the install path below runs instead.
        if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(intent);
                startActOK = true;
            } catch (Exception ignored) {
            }
        }

        if (!startActOK) {
            if (AssistantZygoteProvider.getHostActivity() == null) {
                Logger.e("AT.Share", "#installSHAREit break cause of has no hostAct");
            } else {
                final Intent installIntent = getInstallIntent(context);
                if (installIntent != null && installIntent.resolveActivity(context.getPackageManager()) != null) {
                    // A single dialog instance is shared through the static field. Its title,
                    // content and callback are overwritten before each show.
                    if (PromptDialogFragment.instance == null) {
                        PromptDialogFragment.instance = new PromptDialogFragment();
                    }
                    PromptDialogFragment fragment = PromptDialogFragment.instance;
                    fragment.titleText = promoteTitle;
                    fragment.contentText = promoteContent;
                    fragment.callback = new InstallCallback(this, context, installIntent);
                    // The host activity is cast to FragmentActivity to reach its support
                    // FragmentManager.
                    fragment.show(((FragmentActivity) AssistantZygoteProvider.getHostActivity()).getSupportFragmentManager(), null);
                } else {
                    SafeToast.showToast(R.string.at_toast_install_failed, Toast.LENGTH_SHORT);
                }
            }
        }

        // The click is recorded whether sharing, the prompt or the toast happened, and the result
        // is always true.
        super.handleClick(context);
        return true;
    }

    @Override
    public boolean isValid(Context context) {
        // The item is shown only when at least one route, sharing or installing, resolves on this
        // device.
        return super.isValid(context) && (getShareIntent(context) != null || getInstallIntent(context) != null);
    }

    /**
     * Builds a store details intent for a fixed package, restricted to the store app's package. It
     * returns null when that app cannot handle it.
     */
    public final Intent getInstallIntent(Context context) {
        Uri uri = Uri.parse("market://details?id=com.lenovo.anyshare.gps");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return intent;
        }
        return null;
    }

    public final Intent getShareIntent(Context context) {
        Intent intent = new Intent();
        // Without jumpUrl, a custom action is used, carrying the host package name and a portal of
        // "atsdk_" plus the app id. Otherwise jumpUrl is opened with jumpAction, or ACTION_VIEW
        // when that is empty.
        if (TextUtils.isEmpty(jumpUrl)) {
            intent.setAction("com.talnero.action.external.SEND_SELF");
            intent.putExtra("package_name", context.getPackageName());
            intent.putExtra("portal", "atsdk_" + AssistantTouch.getAppId());
        } else {
            intent.setAction(TextUtils.isEmpty(jumpAction) ? Intent.ACTION_VIEW : jumpAction);
            intent.setData(Uri.parse(jumpUrl));
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return intent;
        }
        return null;
    }
}
