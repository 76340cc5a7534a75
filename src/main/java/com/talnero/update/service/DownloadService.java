/*
 * A client binds with the URL and target path, sets a ProgressListener and calls onNetworkChanged,
 * which starts at most one download thread. download() streams the response into the file and
 * posts progress. On success it saves the path and version in PrefsStore and hands a FileProvider
 * URI to the installer. Cancelling, whether by cancelDownload or by unbinding, only raises the
 * canceled flag; the thread sees it between buffer reads, deletes the partial file and posts the
 * finished listener. downloadThread is guarded by this object's lock and is cleared by the thread
 * itself when it ends.
 */
package com.talnero.update.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.talnero.common.appertizers.Logger;
import com.talnero.net.NetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import sunit.update.core.UpdateConfig;
import sunit.update.download.DownloadManager2;
import sunit.update.util.PrefsStore;

/**
 * Downloads the update package (extras "download_url", "download_name" = absolute path) for the
 * client bound through LocalBinder. The download runs on its own thread; progress (the downloaded
 * part, 0 to 1, then 2.0F once the package is saved and handed to the installer), failures and
 * the end of a cancel are delivered on the main thread.
 */
public class DownloadService extends Service {
    public static final String TAG = "Update.DownloadService";

    public final LocalBinder binder = new LocalBinder();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public String downloadUrl;
    public String downloadName;
    public volatile ProgressListener progressListener;
    public volatile OnFinishedListener finishedListener;
    public volatile boolean canceled;
    /**
     * Non-null while a download thread is running; it is read and written only under this object's
     * lock.
     */
    public Thread downloadThread;

    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public interface ProgressListener {
        void onProgress(float progress);

        void onFailure(String reason);
    }

    public interface OnFinishedListener {
        void onFinished();
    }

    @Override
    public IBinder onBind(Intent intent) {
        downloadUrl = intent.getStringExtra("download_url");
        downloadName = intent.getStringExtra("download_name");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // the client left: a running download stops
        canceled = true;
        // Returning false means onRebind is not called for a later bind.
        return false;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Starts the download when a network is there and it is not running yet; without a network
     * the download fails.
     */
    public synchronized void onNetworkChanged(Context context) {
        if (!NetUtils.hasNetWork(context)) {
            postFailure("#network unavailable");
            return;
        }
        // A running download is not started twice; further network changes are ignored until the
        // thread clears this field.
        if (downloadThread != null) {
            return;
        }
        // Reset before starting, so a cancel left over from an earlier run does not stop this one
        // at its first read.
        canceled = false;
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, TAG);
        downloadThread.start();
    }

    /**
     * Stops the download and removes the partial file; listener runs once it stopped.
     */
    public synchronized void cancelDownload(OnFinishedListener listener) {
        canceled = true;
        // With no live thread, nothing else will report the end, so the listener is posted here at
        // once; otherwise the thread posts it when it stops.
        if (downloadThread == null || !downloadThread.isAlive()) {
            postFinished(listener);
        } else {
            finishedListener = listener;
        }
    }

    public void download() {
        File file = new File(downloadName);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            Logger.d(TAG, "#download " + downloadUrl + " -> " + downloadName);
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            int code = connection.getResponseCode();
            // Any code other than 200 goes to the catch and is reported as a failure unless the
            // download was cancelled.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("#download failed, status code = " + code);
            }
            // This is -1 when the server sends no length, and then no progress is posted before
            // the end.
            long total = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            // The flag is checked before each read, so a cancel stops the copy within one
            // 8192-byte buffer.
            while (!canceled && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (total > 0) {
                    // For example, 3 MB done of 12 MB posts 0.25.
                    postProgress((float) done / total);
                }
            }
            // Closed before the install so that all bytes are in the file; the finally block
            // closes it again for the error paths.
            out.close();
            if (!canceled) {
                onDownloaded(file);
                return;
            }
        } catch (Exception e) {
            Logger.w(TAG, "#download e = " + e);
            // A failure after a cancel is not reported; it falls through to the cancelled path
            // below.
            if (!canceled) {
                file.delete();
                postFailure(e.getMessage() == null ? e.toString() : e.getMessage());
                return;
            }
        } finally {
            NetUtils.close(out);
            NetUtils.close(in);
            if (connection != null) {
                connection.disconnect();
            }
            // Cleared in the finally block under the lock, before any listener is posted, so
            // onNetworkChanged can start a new download afterwards.
            synchronized (this) {
                downloadThread = null;
            }
        }
        // cancelled
        file.delete();
        Logger.d(TAG, "#download cancelled");
        // finishedListener is null unless cancelDownload set it, for example after a cancel that
        // came only from onUnbind, and postFinished then does nothing.
        postFinished(finishedListener);
    }

    /**
     * Keeps the package's path and version, hands it to the installer, then reports 2.0F.
     */
    public void onDownloaded(File file) {
        PrefsStore.getInstance().putString("download_path", file.getAbsolutePath());
        PrefsStore.getInstance().putInt("download_version", (int) UpdateConfig.getNumber("versionCode"));
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
        // may wait for the storage permission, so it runs here, off the main thread
        DownloadManager2.requestPermissionAndInstall(this, uri);
        postProgress(2.0F);
    }

    public void postProgress(final float progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, so one replaced or cleared after
                // posting gets or misses the event accordingly.
                ProgressListener listener = progressListener;
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    public void postFailure(final String reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressListener listener = progressListener;
                if (listener != null) {
                    listener.onFailure(reason);
                }
            }
        });
    }

    public void postFinished(final OnFinishedListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinished();
            }
        });
    }
}
