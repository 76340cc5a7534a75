/*
 * Keeps one progress dialog for an update download as a lazily created singleton. show replaces
 * any earlier dialog and titles the new one from UpdateConfig's game name and version.
 * updateProgress records the size and, while a dialog exists, redraws the bar and the size text.
 * dismiss drops every view reference, so later updates only store the size. Canceling the dialog
 * asks DownloadManager2 to stop the download with its shared app context and listener.
 */
package sunit.update.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltaro.assistanttouch.R;
import com.talnero.common.appertizers.Logger;

import sunit.update.download.DownloadManager2;

/**
 * The download dialog of an update: downloaded / total size and a progress bar. The back key
 * cancels the download, unless the update is forced. Shown by SUnitUpdate on the host activity;
 * without one the download runs with no dialog.
 */
public class UpdateDialog {
    public static final String TAG = "Update.Dialog";
    public static UpdateDialog instance;

    public Dialog dialog;
    public TextView sizeText;
    public ProgressBar progressBar;
    /**
     * The last known package size in bytes. It is kept while no dialog is shown, so show can draw
     * it.
     */
    public int apkSize;

    public static synchronized UpdateDialog getInstance() {
        if (instance == null) {
            instance = new UpdateDialog();
        }
        return instance;
    }

    public void show(Activity activity) {
        // Closing the earlier dialog first keeps at most one on screen and releases the old views.
        dismiss();
        dialog = new Dialog(activity);
        dialog.setTitle(UpdateConfig.getString("gameName") + " " + UpdateConfig.getString("versionName"));
        dialog.setContentView(R.layout.update_dialog);
        sizeText = dialog.findViewById(R.id.update_size_text);
        progressBar = dialog.findViewById(R.id.update_progress);
        // A forced update makes the dialog not cancelable, so the back key cannot stop the
        // download. Touches outside never cancel it.
        dialog.setCancelable(!UpdateConfig.isForceUpdate());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                DownloadManager2.getInstance().cancelDownload(DownloadManager2.appContext, DownloadManager2.resultListener);
            }
        });
        dialog.show();
        // Draws 0 against whatever size setApkSize or updateProgress stored last.
        updateProgress(0, apkSize);
    }

    public void setApkSize(int apkSize) {
        // Resets the shown progress to 0 with the new size. Without a dialog it only stores the
        // size.
        updateProgress(0, apkSize);
    }

    /**
     * progress is the downloaded part, 0 to 1.
     */
    public void updateProgress(float progress, int apkSize) {
        Logger.d(TAG, "#updateProgress progress = %s apkSize = %s", progress, apkSize);
        this.apkSize = apkSize;
        if (dialog == null) {
            return;
        }
        // For example, progress 0.375 with apkSize 8,000,000 gives a bar value of 37 (37.5
        // truncated). The size text reads 3,000,000 bytes of 8,000,000, formatted by the platform
        // Formatter.
        progressBar.setProgress((int) (progress * 100));
        sizeText.setText(Formatter.formatFileSize(dialog.getContext(), (long) (progress * apkSize))
                + " / " + Formatter.formatFileSize(dialog.getContext(), apkSize));
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        sizeText = null;
        progressBar = null;
    }
}
