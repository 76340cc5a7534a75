/*
 * Downloads an update package through a bound DownloadService and then installs it. start reads
 * the URL, game name, version and package size from UpdateConfig into static fields, prepares the
 * progress dialog, deletes the previously recorded download and binds the service. The connection
 * callback forwards progress to the dialog and reports through the stored listener with codes 1002
 * (success), 1006 (failure), 1007 (cancel) or 1008 (nothing to cancel). bound, set by bindService
 * and cleared by unbindService, gates both completion handling and unbinding.
 * requestPermissionAndInstall checks storage permission, may request it, and launches the system
 * installer.
 */
package sunit.update.download;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.widget.SafeToast;
import com.talnero.update.openapi.SUnitUpdate;
import com.talnero.update.openapi.UpdateZygoteProvider;
import com.talnero.update.service.DownloadService;

import java.io.File;

import sunit.update.core.UpdateConfig;
import sunit.update.core.UpdateDialog;
import sunit.update.stats.InstallStatsReporter;
import sunit.update.util.AppVersionUtil;
import sunit.update.util.DownloadFileHelper;
import sunit.update.util.PrefsStore;

public class DownloadManager2 {
    /**
     * These static fields are shared by every caller, including the static install methods, and
     * start overwrites them on each run.
     */
    public static Context appContext;// 进程上下文
    public static SUnitUpdate.UpdateResultListener resultListener;
    public static String downloadUrl = ""  ; // 下载链接
    public static String downloadName = "" ;// 下载保存名称
    public static int apkSize; // 安装包大小

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    public volatile static DownloadManager2 instance;

    public DownloadService downloadService;
    /**
     * True only while a bind made by bindService was accepted and unbindService has not run since.
     */
    public boolean bound;
    public UpdateDialog dialog;

    /**
     * 获取单实例对象
     */
    public static DownloadManager2 getInstance(){
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    public DownloadManager2() {
    }

    /**
     * 开始调用下载
     */
    public void start(Context context, SUnitUpdate.UpdateResultListener listener) {
        //处理下载链接和下载文件名
        String downloadUrl = UpdateConfig.getString("downloadUrl");
        String gameName = UpdateConfig.getString("gameName");
        String versionName = UpdateConfig.getString("versionName");

        //赋初值
        appContext = context;
        resultListener = listener;
        DownloadManager2.downloadUrl = downloadUrl;
        DownloadManager2.downloadName = buildApkPath(gameName,versionName);

        Logger.d("DownloadManagerUtils", "#download url is:" + DownloadManager2.downloadUrl + " , download name is:" + DownloadManager2.downloadName);

        prepareDownload();

        deleteOldFile();

        bindService();
    }

    public final void deleteOldFile() {
        // The path of the last download is kept in PrefsStore. The file is deleted and
        // download_version reset to 0 only when that path names an existing regular file.
        File file = new File(PrefsStore.getInstance().getString("download_path",""));
        if(file.exists() && file.isFile()){
            file.delete();
            PrefsStore.getInstance().putInt("download_version",0);
        }
    }

    /**
     * 取消下载
     */
    public void cancelDownload(Context context, final SUnitUpdate.UpdateResultListener listener) {
        // Without a bound service there is nothing to cancel, so the listener gets 1008 at once.
        if (downloadService != null && bound) {
            downloadService.cancelDownload(new DownloadService.OnFinishedListener() {
                @Override
                public void onFinished() {
                    InstallStatsReporter.reportDownloadCancel(appContext,"3");
                    unbindService();

                    if (listener != null) {
                        listener.onResult(1007, "#download cancel!");
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onResult(1008, "#dismiss update dialog!");
            }
        }
    }

    /**
     * 在绑定下载服务前，设置检测参数和进度ui
     */
    public final void prepareDownload() {
        // The size arrives from UpdateConfig as a number and is cast to int; the dialog uses it
        // with each raw progress value.
        apkSize = (int) UpdateConfig.getNumber("apkSize");
        dialog = UpdateDialog.getInstance();
        dialog.setApkSize(apkSize);
    }

    /**
     * 绑定下载服务，设置进度条监听
     */
    public final void bindService() {
        Intent intent = new Intent(appContext, DownloadService.class);
        intent.putExtra("download_url", downloadUrl);
        intent.putExtra("download_name", downloadName);
        // 如果目标服务还没创建，则自动创建

        bound = appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        InstallStatsReporter.reportDownloadStart(appContext,"3");
    }

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast assumes the service runs in this process and returns its LocalBinder.
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            downloadService = binder.getService();
            downloadService.onNetworkChanged(appContext);

            downloadService.setProgressListener(new DownloadService.ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    // 注意，进度没有转为百分比
                    dialog.updateProgress(progress, apkSize);
                    // 下载完毕，回调
                    if (progress == 2.0F && bound) {
                        //下载完成后取消绑定
                        dialog.updateProgress(1,apkSize);
                        // The dialog is set to 1 just before it closes.
                        dialog.dismiss();
                        unbindService();

                        if (resultListener != null) {
                            resultListener.onResult(1002, "#download success!");
                        }
                    }
                }

                @Override
                public void onFailure(String reason) {
                    onDownloadFailed(reason);
                }

            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public final void onDownloadFailed(String reason) {
        if (resultListener != null) {
            resultListener.onResult(1006, reason);
        }
        dialog.dismiss();
        unbindService();
        InstallStatsReporter.reportDownloadFailed(appContext,"3");

        // When UpdateConfig marks the update as forced, a failed download finishes every activity
        // and ends the process.
        if(UpdateConfig.isForceUpdate()){
            try {
                UpdateZygoteProvider.finishAllActivity();
                System.exit(0);
            }catch (Exception e){

            }
        }
    }

    public final void unbindService() {
        // Guarded by bound, so a second call, such as a cancel after completion, does nothing.
        if (connection != null && bound) {
            appContext.unbindService(connection);
            bound = false;
        }
    }

    /**
     * 申请开启文件读写权限
     */
    public static void requestPermissionAndInstall(Context context, final Uri apkUri) {
        try {
            if (!hasStoragePermission(context)) {
                // The permission request goes through the host activity; without one, installation
                // is dropped after a log line.
                Activity mainActivity = SUnitUpdate.getHostActivity();

                if ( mainActivity == null) {
                    Logger.d("DownloadManagerUtils", "#request permission failed for mainActivity is null");
                    return;
                }

                SafeToast.showToast("Please allow read permission to install updated app !", Toast.LENGTH_LONG);

                //请求读写权限
                String[] permissions;
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(mainActivity, permissions, 0);

                // 轮询三次，获得权限后安装apk
                for(int i=0;i<3;i++){
                    Thread.sleep(3 * 1000); //3秒时间

                    if (hasStoragePermission(context)) {
                        installApk(context, apkUri);
                        return;
                    }
                }
            } else {
                installApk(context, apkUri);
            }
        } catch (Exception e) {
            Logger.d("DownloadManagerUtils", "#install request permission failed :" + e.getMessage());
        }
    }

    /**
     * 构造下载存储的路径
     */
    public final String buildApkPath(String gameName,String versionName) {
        // An empty game name is replaced by the app's own name.
        if (TextUtils.isEmpty(gameName)) {
            gameName = AppVersionUtil.getAppName(appContext);
        }
        //去除名称中的空格
        gameName = gameName.replace(" ","");
        File apkFile = DownloadFileHelper.getDownloadFile(gameName + "-" + versionName + ".apk");
        return apkFile.getAbsolutePath();
    }

    /**
     * 判断安卓版本并安装下载完毕后的安装包
     */
    public static void installApk(Context context, Uri apkUri) {
        InstallStatsReporter.reportInstallStart(appContext,"3");
        try {
            Intent installIntent = new Intent();
            installIntent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer start from a context that is not an activity.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // N及以上，授予uri读写权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N the installer needs a granted permission to read a content URI
                // passed to it.
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(installIntent);
            // Success here means the installer screen launched without an exception, not that
            // installation finished; the start event uses the static appContext, while this one
            // uses the given context.
            InstallStatsReporter.reportInstallSuccess(context,"3");
        } catch (Exception e) {
            Logger.d("DownloadManagerUtils", "#install apk failed :" + e.getMessage());
        }
    }

    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//版本小于23不需要检测
            return true;
        } else {
            // Returns true when the read permission is granted, or, failing that, when the write
            // permission is.
            int flag = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            if(flag != PackageManager.PERMISSION_GRANTED){
                flag = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            return flag == PackageManager.PERMISSION_GRANTED;
        }
    }
}
