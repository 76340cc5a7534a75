/*
 * Follows one DownloadManager download, identified by downloadId, and opens the package installer
 * for it. The content observer logs byte progress on each change. The receiver handles the
 * broadcast by installing, or on Android O and later without install permission only showing a
 * toast. It then unregisters both itself and the observer from the stored context. downloadId must
 * hold the enqueued id before the broadcast arrives, because installApk ignores any other id.
 */
package download.apk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jaltaro.assistanttouch.R;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.widget.SafeToast;

import java.io.File;

/**
 * 应用下载管理
 */
public class AppDownloader {

    public Context context;
    public DownloadManager downloadManager;
    public DownloadObserver observer;
    public DownloadReceiver receiver;
    /**
     * Defaults to 0 until assigned.
     */
    public long downloadId;

    public AppDownloader(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        observer = new DownloadObserver(new Handler());
        receiver = new DownloadReceiver();
    }


    public final void logDownloadProgress() {
        // Slots hold bytes so far, total bytes and status. If no row matches downloadId, all stay
        // 0.
        int[] bytesAndStatus = new int[]{0, 0, 0};
        DownloadManager.Query query = new DownloadManager.Query()
                .setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                //已经下载的字节数
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                //总需下载的字节数
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                //状态所在的列索引
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Compares bytes so far with total: 512/1024 gives false and 1024/1024 gives true. With no
        // row (0/0), or a total of -1 while the size is unknown, it is also true.
        boolean hasComplete = bytesAndStatus[0] >= bytesAndStatus[1];
        Logger.i("AT.AppDownloadManager",
                "loading process：" + bytesAndStatus[0] + "/" + bytesAndStatus[1] + " hasComplete = " + hasComplete);
    }

    public class DownloadObserver extends ContentObserver {

        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            logDownloadProgress();
        }
    }

    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i("AT.AppDownloadManager", "DownloadReceiver#onReceive SDK_INT = " + Build.VERSION.SDK_INT);

            // From Android O, installing needs the user to allow this app to install packages.
            // Without that, only a toast appears and no installer opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageManager pm = context.getPackageManager();
                if (pm.canRequestPackageInstalls()) {//有权限安装应用
                    installApk(context, intent);
                } else {
                    String message = context.getResources().getString(R.string.at_toast_download_complete);
                    SafeToast.showToast(message, Toast.LENGTH_SHORT);
                }
            } else {
                installApk(context, intent);
            }
            // unregister
            AppDownloader.this.context.getContentResolver().unregisterContentObserver(observer);
            // Runs whatever branch was taken, so only the first broadcast is handled. Both
            // observer and receiver must have been registered on this.context, or unregistering
            // throws.
            AppDownloader.this.context.unregisterReceiver(receiver);
        }
    }


    /**
     * 安装应用
     *
     * @param context context
     * @param intent  intent
     */
    public final void installApk(Context context, Intent intent) {
        // The id defaults to -1 when the extra is missing. A broadcast for any other download
        // returns without launching anything.
        long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        Intent install = new Intent();
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setAction(Intent.ACTION_VIEW);
        if (reference == downloadId) {
            Uri fileUri = null;
            // Below Android M, DownloadManager supplies the file URI directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                fileUri = downloadManager.getUriForDownloadedFile(reference);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                String filePath = null;
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (reference != -1) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(reference);
                    query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
                    Cursor cursor = dm.query(query);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            String url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if (!TextUtils.isEmpty(url)) {
                                filePath = Uri.parse(url).getPath();
                            }
                        }
                        cursor.close();
                    }
                }
                if (filePath == null) {
                    return;
                }
                fileUri = Uri.fromFile(new File(filePath));
            } else {
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "a.apk");
                fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            install.setDataAndType(fileUri, "application/vnd.android.package-archive");
            context.startActivity(install);
        }
    }
}
