/*
 * Runs an app update prompt: checkUpdate reads the installed version code, posts a request to
 * checkUrl with xUtils HttpUtils and shows the confirm dialog at once, without waiting for the
 * reply. Accepting opens a dialog with a progress bar and starts downloading the package to
 * apkPath. The handler updates that bar from the progress field on message 1 and launches
 * installApk on message 2.
 */
package com.hikvision.automobile.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.haizhen.customone.R;
import com.hikvision.automobile.config.StoragePaths;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class UpgradeManager {
    private final String TAG = UpgradeManager.class.getSimpleName();
    private Context context;

    private Dialog confirmDialog;
    private Dialog progressDialog;
    private int progress;
    private ProgressBar progressBar;
    private String updateMessage = "有最新的软件包，请下载！";
    private String checkUrl = "";
    private String downloadUrl = "http://softfile.3g.qq.com:8080/"
            + "msoft/179/24659/43549/qq_hd_mini_1.4.apk";
    /**
     * Download target under StoragePaths.rootDir; installApk looks for the file at this same path.
     */
    private String apkPath = StoragePaths.rootDir + File.separator + "app-release" + ".apk";
    private boolean cancelled = false;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this UpgradeManager; build it on the main thread so the progress bar and dialogs are
     * touched there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // progressBar is assigned only in showDownloadDialog, so message 1 relies on
                    // that dialog having been built.
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    installApk();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The context is used for the package lookup, the dialogs, inflation and starting the
     * installer, so it must be able to show dialogs, as an Activity can.
     */
    public UpgradeManager(Context context) {
        this.context = context;
    }

    /**
     * The positive button leads into showDownloadDialog; the negative one just dismisses.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("软件版本更新");
        builder.setMessage(updateMessage);
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                showDownloadDialog();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    private void downloadApk() {
        HttpUtils utils = new HttpUtils();
        utils.download(downloadUrl, apkPath, true, true, new RequestCallBack<File>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    public void checkUpdate() {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // GET_CONFIGURATIONS is passed, but only versionCode is read from the result.
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int versionCode = pi.versionCode;
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        Logger.debug(TAG, "version code is "
                + versionCode + " and sdk version is " + sdkVersion);
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("deviceType", "");
        params.addBodyParameter("deviceType", "");
        params.addBodyParameter("deviceType", "");
        utils.send(HttpRequest.HttpMethod.POST, checkUrl, params, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                objectResponseInfo.result.toString();

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
        showUpdateDialog();
    }

    protected void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("软件版本更新");
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_progress, null);
        // Looked up before downloadApk starts so the bar exists by the time progress updates
        // arrive.
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        builder.setView(v);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Cancelling dismisses the dialog and sets cancelled; the download started below
                // is not stopped here.
                cancelled = true;
            }
        });
        progressDialog = builder.create();
        progressDialog.show();
        downloadApk();
    }

    protected void installApk() {
        File apkFile = new File(apkPath);
        // Without a file at apkPath nothing happens.
        if (!apkFile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type lets the system installer handle the file URI built from
        // apkPath.
        i.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                "application/vnd.android" + ".package-archive");
        // NEW_TASK is needed because the context may not be an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

}
