/*
 * Shows a prompt dialog with a title, content, and confirm and cancel buttons that cannot be
 * cancelled any other way. titleText, contentText and callback are read when the view is bound, so
 * they must be set before then. Either button dismisses the dialog before calling the callback,
 * and dismiss clears the static instance. On a configuration change the content is rebound and, on
 * MIUI, the window is stretched to the display size.
 */
package app.assistant.floatball;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.jaltaro.assistanttouch.R;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.utils.DevBrandUtils;
import com.talnero.common.widget.BaseDialogFragment;

public class PromptDialogFragment extends BaseDialogFragment {
    /**
     * Static handle cleared whenever the dialog is dismissed.
     */
    public static PromptDialogFragment instance;
    public TextView btnConfirm;
    public TextView btnCancel;
    public TextView titleView;
    public TextView contentView;
    public String titleText;
    public String contentText;
    public PromptDialogFragment.PromptCallback callback;

    public interface PromptCallback {
        void onConfirm();

        void onCancel();
    }

    public PromptDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, and a translucent theme so the host shows behind the layout.
        int style = STYLE_NO_TITLE;
        int theme = android.R.style.Theme_Translucent;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_prompt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside taps do not close the dialog; only the two buttons do.
        setCancelable(false);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnCancel = view.findViewById(R.id.btn_cancel);
        titleView = view.findViewById(R.id.tv_promotion_title);
        contentView = view.findViewById(R.id.tv_update_content);
        bindContent();
    }

    /**
     * A null or empty text leaves the layout's own text in place. This runs again on every
     * configuration change and sets the same listeners once more.
     */
    public final void bindContent() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the static instance is already null when the callback runs.
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }

        if (!TextUtils.isEmpty(contentText)) {
            contentView.setText(contentText);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Removes this fragment in a separate transaction before adding it again. A failure in
            // either step, such as a commit after the state is saved, is logged rather than
            // thrown.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            Logger.w("AT.PromptDialogFragment", e);
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        instance = null;
    }

    /**
     * The content is rebound on every configuration change, and the window is resized only on
     * MIUI.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        bindContent();
        try {
            Dialog dialog = getDialog();
            if (dialog != null) {
                if (!DevBrandUtils.MIUI.isMIUI()) {
                    return;
                }

                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                WindowManager wm = (WindowManager) window.getContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                if (wm != null) {
                    Display display = wm.getDefaultDisplay();
                    display.getMetrics(dm);
                }

                // Uses the display size in pixels. If no WindowManager is available, the metrics
                // keep their default values. Any exception in this block is swallowed, so a
                // rotation cannot crash the dialog.
                params.width = dm.widthPixels;
                params.height = dm.heightPixels;
                window.setAttributes(params);
            }
        } catch (Exception ignored) {
        }

    }
}
