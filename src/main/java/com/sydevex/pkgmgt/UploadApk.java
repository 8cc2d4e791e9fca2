/*
 * Downloads an APK over HTTP, reports progress to the script layer and opens the system installer.
 * setCurActivity must be called first, because every step posts work through the stored activity.
 * uploadApkFrom starts a DownloadThread, which issues the GET request. On HTTP 200 it starts a
 * CopyFileThread that streams the body to a temporary file while a timer pushes percentage events,
 * then renames the file to <appname>.apk and launches the installer. Failures emit progress -1.
 * stopUpLoad sets a stop flag, deletes the partial file and cancels the timer.
 */
package com.sydevex.pkgmgt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class UploadApk
{

    /**
     * The download URL and app name are set by uploadApkFrom and read by the download threads;
     * appname also names the temporary and finished files.
     */
    private static String downloadUrl;
    private static String appname ;

    private static Activity activity;    // Activity对象，用于执行主线程队列
    private static DownloadThread downloadThread;    // 下载工作线程
    /**
     * May be negative when the server sends no length. updateProgress then reports 0 percent.
     */
    private static long contentLength;    // 所要下载的新应用大小
    private static File apkFile;    // 所要下载的新应用
    /**
     * Drives progress events; it is cancelled and cleared on completion, on failure and in
     * stopUpLoad.
     */
    private static Timer timer;
    private static UploadApk instance;

    /**
     * 设置用于执行主线程队列的Activity
     * @param activity
     */
    public static void setCurActivity(Activity activity)
    {
        UploadApk.activity = activity;
    }

    public static void uploadApkFromCreator(String downloadUrl, String appname)
    {
        uploadApkFrom(downloadUrl, appname);
    }

    public static void uploadApkFrom(final String downloadUrl,final String appname)
    {

        // Assigning the fields and starting the thread both happen on the UI thread, so the
        // calling thread only enqueues this task.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UploadApk.downloadUrl = downloadUrl;
                UploadApk.appname = appname;
                downloadThread = new DownloadThread();
                downloadThread.start();
            }
        });
    }

    private static void installApk(String appname)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(activity, "com.sydevex.colorful.fileProvider", new File(UpdateConst.APK_DOWNLOAD_ROOTPATH + "/" + appname + ".apk"));
            intent.setDataAndType(uri, type);
        } else {
            intent.setDataAndType(Uri.fromFile(new File(UpdateConst.APK_DOWNLOAD_ROOTPATH + "/" + appname + ".apk")), type);
        }
        activity.startActivity(intent);
    }

    public static String judgeIfInstallApk(String packagename, String appname)
    {
        // Scans every installed package for an exact name match. The "0" branch also launches the
        // installer before returning.
        PackageManager manager = activity.getPackageManager();
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        List<String> installedPackageNames = new ArrayList<String>();
        if (pkgList != null) {

            for (int i = 0; i < pkgList.size(); i++) {
                installedPackageNames.add(pkgList.get(i).packageName);
            }
        }
        if(installedPackageNames.contains(packagename)){
            return "1";  //表示包名包已经安装
        }
        else
        {
            File file = new File(UpdateConst.APK_DOWNLOAD_ROOTPATH + "/" + appname + ".apk");
            if(file.exists()){
                installApk(appname);
                return "0"; //表示包名未安装，apk已下载
            }
            else {
                return "-1"; //表示包名未安装，apk未下载
            }
        }
    }

    /**
     * 删除更新安装包
     */
    public static void deleAllFiles() {
        File dir = new File(UpdateConst.APK_DOWNLOAD_ROOTPATH);
        delete(dir);
    }

    /**
     * Deletes a file or a whole directory tree. Children are removed first because File.delete
     * only removes empty directories; the entry itself is deleted afterwards.
     */
    public static  void delete(File file)
    {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    delete(files[i]);
                }
            }
            file.delete();
        } else {
            System.out.println("所删除的文件不存在！"+'\n');
        }
    }

    /**
     * 应用下载工作线程
     */
    private static class DownloadThread extends Thread
    {
        /**
         * volatile so the copy loop sees a stop request made by stopUpLoad on another thread.
         */
        private volatile boolean isStop = false;
        /**
         * Written by run and read by CopyFileThread, which run starts only after the response is
         * stored.
         */
        private HttpResponse httpResponse = null;
        /**
         * Reports failure as progress -1 on the GL thread and stops the progress timer. Both the
         * request-failure path and the copy-failure path post it via the UI thread.
         */
        Runnable updateMsg = new Runnable() {
            @Override
            public void run() {
                ((AppActivity) activity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("app.emitter.emit('uploadApkProgress',{a:'-1'});");
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                });
            }
        };

        public void run()
        {
            HttpClient client = new DefaultHttpClient();
            // Connect and read timeouts are both 5000 ms, so a stalled connection ends in the
            // failure path.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
            HttpGet get = new HttpGet(downloadUrl);
            try {
                httpResponse = client.execute( get );
            } catch (Exception e) {
                httpResponse = null;
            }

            // An exception or a non-200 status reports -1; a 200 response hands the open response
            // to CopyFileThread.
            if (httpResponse != null && (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
                new CopyFileThread().start();
            } else {
                activity.runOnUiThread(updateMsg);
            }
        }

        public void stopThread(boolean isStop)
        {
            this.isStop = isStop;
        }

        private void updateProgress(final int alreadyReadCount)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((AppActivity) activity).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // The percentage uses long arithmetic. For example, 512000 bytes read
                            // of 1024000 gives 51200000 / 1024000 = 50. An unknown or zero length
                            // reports 0.
                            Cocos2dxJavascriptJavaBridge.evalString("app.emitter.emit('uploadApkProgress',{a:'" + (contentLength > 0 ? alreadyReadCount * 100L / contentLength : 0) + "'});");
                        }
                    });
                }
            });
        }

        private void setMaxProgress(long contentLength)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        /**
         * After a stop request the file is deleted instead of installed. Otherwise 100 is emitted,
         * the timer is stopped and the installer is opened.
         */
        private void checkInstall(File apkFile)
        {
            if( isStop )
            {
                apkFile.delete();
            }
            else
            {
                ((AppActivity) activity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("app.emitter.emit('uploadApkProgress',{a:'100'});");
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                });
                installApk(appname);
            }
        }

        private class CopyFileThread extends Thread
        {
            private ProgressTask task = new ProgressTask();
            /**
             * Holds the latest byte count. The timer sends it every 50 ms, so progress events are
             * throttled to that rate instead of one per 1024-byte read.
             */
            class ProgressTask extends TimerTask
            {
                int count = 0;
                public void run()
                {
                    updateProgress(count);
                }
                public void add(int count)
                {
                    this.count = count;
                }
            }

            public void run()
            {
                try
                {
                    HttpEntity entity= httpResponse.getEntity();
                    contentLength = entity.getContentLength();
                    int alreadyReadCount = 0;
                    setMaxProgress( contentLength );
                    File downloadPath = new File(UpdateConst.APK_DOWNLOAD_ROOTPATH);
                    if( !downloadPath.exists() )
                        downloadPath.mkdirs();
                    // Data goes to <appname>tem.apk first, so a partial download never sits under
                    // the final name that judgeIfInstallApk checks.
                    apkFile = new File(UpdateConst.APK_DOWNLOAD_ROOTPATH + "/" + appname+"tem.apk");
                    if( apkFile.exists() )
                        apkFile.delete();
                    FileOutputStream fileWriter = new FileOutputStream( apkFile );
                    InputStream inputStream = entity.getContent();
                    byte[] buf = new byte[1024];
                    int rLen = 0;
                    timer = new Timer();
                    // The first tick comes after 50 ms, then one every 50 ms until the timer is
                    // cancelled.
                    timer.schedule( task, 50, 50 );
                    // read returns -1 at end of stream. The loop also exits early when isStop is
                    // set, leaving a partial temporary file.
                    while( (rLen = inputStream.read(buf)) > 0)
                    {
                        if( isStop )
                            break;
                        alreadyReadCount += rLen;
                        fileWriter.write(buf, 0, rLen);
                        task.add(alreadyReadCount);
                    }
                    fileWriter.flush();
                    fileWriter.close();
                    inputStream.close();
                    // Any older <appname>.apk is removed so the rename below doesn't collide with
                    // it.
                    File finishedApkFile = new File(UpdateConst.APK_DOWNLOAD_ROOTPATH + "/" + appname + ".apk");
                    if(finishedApkFile.exists()){
                        finishedApkFile.delete();
                    }
                    if( !isStop )
                    {
                        Looper.prepare();
                        Thread.sleep(1000);
                        apkFile.renameTo( finishedApkFile);
                        Thread.sleep(500);
                        checkInstall(apkFile);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any exception during the copy, rename or sleeps reports -1 through
                    // updateMsg.
                    activity.runOnUiThread(updateMsg);
                }
                super.run();
            }
        }
    }

    /**
    * 中止下载功能
    */
    public static void stopUpLoad()
    {
        // Only sets the flag: the copy loop checks it on its next read, and checkInstall then
        // deletes the file instead of installing it.
        if(downloadThread != null)
            downloadThread.stopThread( true );
        // Removes the partially written temporary file without waiting for the copy thread to
        // stop.
        if( apkFile != null && apkFile.exists() )
            apkFile.delete();
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }
}
