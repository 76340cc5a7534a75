/*
 * A prompt-dialog callback for ShareItem: confirming starts the prepared install intent, and
 * cancelling does nothing.
 */
package app.assistant.item;

import android.content.Context;
import android.content.Intent;

import com.talnero.common.appertizers.Logger;

import app.assistant.floatball.PromptDialogFragment.PromptCallback;

public class InstallCallback implements PromptCallback {
    public final Context context;
    public final Intent intent;

    public InstallCallback(ShareItem shareItem, Context context, Intent installIntent) {
        this.context = context;
        this.intent = installIntent;
    }

    @Override
    public void onConfirm() {
        try {
            // A failure to start the activity is logged and not rethrown, so the dialog callback
            // cannot crash the caller.
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("AT.Share", "#installSHAREit e = " + e.getMessage());
        }
    }

    @Override
    public void onCancel() {

    }
}
