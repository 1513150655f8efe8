/*
 * Downloads an APK in the background with MulDownLoadMajor and reports its progress.
 * onStartCommand starts a download for the Url extra, or stops it when the extra is "cancel". The
 * iscancel flag stops a second download from starting while one is running. MulDownLoadMajor posts
 * messages to UIHander, which keeps progress in an offscreen ProgressBar, broadcasts size and max,
 * and redraws a progress notification. At 100 percent it broadcasts the file path and opens the
 * package installer; a failure message clears the flag so that a new request can start.
 */
package com.android.kakasure.seller.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.kakasure.seller.GlobalApplication;
import com.android.kakasure.seller.R;
import com.android.kakasure.tools.MulDownLoadMajor;
import com.android.kakasure.tools.PreperenceUtils;

import java.io.File;

public class DownLoadService1 extends Service {
    private SharedPreferences sp;
    private ProgressBar progressBar;
    private MulDownLoadMajor mullm;
    private int bootCount = 0;
    /**
     * Created when the service is constructed, so it is bound to the main thread's looper and
     * handleMessage runs there.
     */
    private Handler uihandler = new UIHander();// 接收子线程传递过来的数据
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    /**
     * Total download size; it stays -1 until the downloader reports a positive total.
     */
    private int max = -1;
    private GlobalApplication gapp;
    /**
     * True while no download is running; onStartCommand starts a download only when it is true.
     */
    private boolean iscancel = true;

    @Override
    public IBinder onBind(Intent mIntent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onStartCommand, so mullm exists by the time a download or cancel is
        // requested.
        if (mullm == null) {
            mullm = new MulDownLoadMajor(uihandler, this);
        }
    }


    private final class UIHander extends Handler {

        /**
         * Subclasses must implement this to receive messages.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // sucess =1  表示有回调
                case 1: {

                    // Progress messages are ignored until a task exists and the total is nonzero.
                    if (mullm.task != null && mullm.max != 0) {

                        int size = msg.getData().getInt("size");

                        // If the downloader's total is negative, max and the bar keep their
                        // previous values.
                        if (mullm.max > 0) {
                            max = mullm.max;
                            progressBar.setMax(max);
                        }
                        // Receivers of downloadkksApkseller get the bytes downloaded so far and
                        // the total.
                        Intent sendFromService = new Intent("downloadkksApkseller");
                        sendFromService.putExtra("size", size);
                        sendFromService.putExtra("max", max);
                        DownLoadService1.this.sendBroadcast(sendFromService);
                        // 更新进度
                        progressBar.setProgress(size);
                        // 百分比
                        float num = (float) size / (float) progressBar.getMax();
                        // The percentage is truncated: a size of 512 out of a max of 1024 gives
                        // 0.5 and then 50. It reaches exactly 100 only when size equals the bar's
                        // max.
                        int result = (int) (num * 100);


                        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                        Notification notice = new Notification(R.drawable.gicon,"开始下载...",System.currentTimeMillis());
                        RemoteViews mContentView = new RemoteViews(getPackageName(),R.layout.download_apk_notify);
                        mContentView.setProgressBar(R.id.downloadbar, progressBar.getMax(), size, false);
                        mContentView.setTextViewText(R.id.resultView, "进度： " + result + "%");
                        mContentView.setImageViewResource(R.id.imgNotify,R.drawable.giconnotify);
                        Intent isp = new Intent();
                        // The PendingIntent wraps an empty intent with request code 0 and is used
                        // only as the required content intent.
                        PendingIntent ind = PendingIntent.getService(DownLoadService1.this,0, isp, 0);
                        notice.setLatestEventInfo(DownLoadService1.this, "Notification Title", "This is the notification message",ind);
                        notice.flags |= Notification.FLAG_AUTO_CANCEL;
                        notice.contentView = mContentView;
                        // Uses fixed id 0, so each progress update replaces the previous
                        // notification.
                        manager.notify(0, notice);

                        Log.e("result", result + "qqqqqqqqqqq");

                        // 如果下载完成
                        if (result == 100) {

                            Log.e("A@@@Q", "downLoadService--++==" + result);
                            // Setting iscancel back to true lets the next start command begin a
                            // new download.
                            bootCount = 0;
                            iscancel = true;
                            Toast.makeText(getApplicationContext(), "下载成功", Toast.LENGTH_LONG).show();

                            // 获取下载好的文件

                            final File apkfile = mullm.getFileDownloader();

                            // gapp is set here, so getUninstallAPKInfo can update it only after a
                            // download has finished.
                            gapp = (GlobalApplication)getApplication();

                            Intent intent_xiazai_is_ok = new Intent("download_is_ok_seller");
                            intent_xiazai_is_ok.putExtra("path", apkfile.toString());
                            DownLoadService1.this.sendBroadcast(intent_xiazai_is_ok);

                            Log.e("apkPATH", apkfile.toString());

                            // The installer opens only if the downloaded file exists on disk.
                            if (apkfile.exists()) {
                                openFile(apkfile);
                            }
                        }

                    }
                    break;
                }
                case -1: // 下载失败
                    iscancel = true;
                    Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }

    }

    // 安装下载后的应用
    private void openFile(File file) {

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 在service中启动activity必须设置
        intent.setAction(Intent.ACTION_VIEW);
        // The file Uri and package-archive MIME type route the view intent to the system package
        // installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Reads the version code from an APK file on disk. When the code is nonzero and the path is
     * not empty, it saves both to shared preferences and, if set, to GlobalApplication.
     */
    void getUninstallAPKInfo(Context ctx, String archiveFilePath) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pakinfo = pm.getPackageArchiveInfo(archiveFilePath,
                PackageManager.GET_ACTIVITIES);
        if (pakinfo != null) {
            ApplicationInfo appinfo = pakinfo.applicationInfo;
            String version = pakinfo.versionName;
            int appversion = pakinfo.versionCode;
            String appName = (String) pm.getApplicationLabel(appinfo);
            String pkgName = appinfo.packageName;
            if (sp == null) {
                sp = PreperenceUtils.getInstance(DownLoadService1.this);
            }

            if (appversion != 0 && !TextUtils.isEmpty(archiveFilePath)) {
                // These are two separate edits, each committed synchronously before the next line
                // runs.
                sp.edit().putInt("apkCode", appversion).commit();
                sp.edit().putString("apkFilePath", archiveFilePath).commit();
                if (gapp != null) {
                    gapp.setApkCode(appversion);
                    gapp.setApkFilePath(archiveFilePath);
                    Log.e("apkGaap", "ok");
                }
            }

        }
    }

    /**
     * 开始提供一个服务
     * 开始下载
     *
     * @return 开启的方式 (1)START_STICKY 粘性的
     * 如果service进程kill掉,保留service的状态为开始状态,但不保留递送的intent对象.
     * 随后系统会尝试重新创建service,由于服务状态为开始状态,所以创建服务后一定会调用onstartCommand(Intent,int,int)方法.
     * 如果在此期间没有任何启动命令被传递到service,那么参数Intent将为null.
     * (2)START_NOT_STICKY 非粘性的使用这个返回值时,如果在执行完onStartCommand后,服务被异常kill掉,系统不会自动重启该服务。
     * (3) START_REDELIVER_INTENT重传Intent。使用这个返回值时,如果在执行完onStartCommand后,服务被异常kill掉,系统会自动重启该服务,并将Intent的值传入。
     * (4)START_STICKY_COMPATIBILITY START_STICKY的兼容版本,但不保证服务被kill后一定能重启。
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        Log.e("A@@@Q", "downLoadService--++==bootCount" + bootCount);
        // The bar is never attached to a layout; it only holds max and progress for the percentage
        // calculation.
        if (progressBar == null) {
            progressBar = new ProgressBar(DownLoadService1.this);
        }
        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        final String url = intent.getStringExtra("Url");// 应用安装包下载地址
        Log.e("DLS", "url=" + url);
        // The literal "cancel" as the Url stops the running download. START_NOT_STICKY means the
        // system will not restart the service for this command.
        if ("cancel".equals(url)) {
            iscancel = true;
            mullm.exit();
            Log.e("DLS", "iscancel=" + iscancel);
            return START_NOT_STICKY;
        }

        // A new Url that arrives while a download is running is ignored.
        if (iscancel) {
            // Downloads only when external storage is mounted, saving into the root of that
            // storage.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) { // 首先判断sd卡的状态，确定sd卡装载好了
                // savedDir可以改为自己想要保存在sd卡中的路径
                File savedDir = Environment.getExternalStorageDirectory();
                mullm.download(url, savedDir);

                Log.e("DLS", "iscancel=" + iscancel);
                // Set after download() returns, which marks a task as running until success or
                // failure resets it.
                iscancel = false;

            } else {
                Toast.makeText(getApplicationContext(), "sd卡错误", Toast.LENGTH_LONG)
                        .show(); // 如果sd卡没有装载好，显示teast提示
            }

        }
        // If the service is killed, the system restarts it and passes this intent again, so the
        // same Url is downloaded again.
        return START_REDELIVER_INTENT;
    }
}
