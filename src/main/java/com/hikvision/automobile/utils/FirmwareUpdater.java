/*
 * Upgrades the dash camera's firmware in stages. checkForUpdate asks the cloud using the stored
 * device type and version, download saves a newer file on a worker thread, checkLocalFirmware
 * offers the newest local version in a dialog, and upload sends it to the camera while
 * updateProgress shows progress. setDeviceInfo should run first, since an empty device type makes
 * checkForUpdate and checkLocalFirmware return at once. Worker threads post their UI work to
 * MainHandler, and the two dialogs are shared state reused across calls.
 */
package com.hikvision.automobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.callback.TransferListener;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.callback.FirmwareCheckCallback;
import com.hikvision.automobile.http.request.FirmwareVersionCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Firmware of the dash camera: asks the cloud for a newer version, downloads it into
 * firmwareDir/<device type>/<version>/digicap.dav, offers it, uploads it to the camera and shows
 * the upgrade progress the camera pushes.
 */
public class FirmwareUpdater {
    private static final String TAG = FirmwareUpdater.class.getSimpleName();
    /**
     * The file name inside each version folder. Both download and checkLocalFirmware build their
     * paths with it.
     */
    private static final String FIRMWARE_NAME = "digicap.dav";
    private static FirmwareUpdater instance;

    /**
     * Replaced by every getInstance call with a non-null context, so dialogs are built on the most
     * recently passed context.
     */
    private Context context;
    /**
     * Empty until setDeviceInfo. It is appended directly to firmwareDir, so it names the
     * per-device subfolder.
     */
    private String deviceType = "";
    private String firmVersion = "";
    /**
     * The offer dialog from checkLocalFirmware. It is kept so that isDialogShowing can block a
     * second offer.
     */
    private AlertDialog dialog;
    /**
     * Reused by updateProgress while it stays showing. Its views are the three fields below.
     */
    private AlertDialog progressDialog;
    private ProgressBar progressBar;
    private TextView tvTitle;
    private TextView tvMessage;

    public static synchronized FirmwareUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new FirmwareUpdater();
        }
        // A null context keeps the previous one, so callers without a context can still reach the
        // instance.
        if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * The camera's upgrade address, on the device.ip setting.
     */
    public static String getUpgradeUrl() {
        return "http://" + RtspClientManager.getInstance().getDeviceIp() + "/SMCAR/UPGRADE";
    }

    public void setDeviceInfo(String deviceType, String firmVersion) {
        // Nulls become empty strings, so later path building and compareVersion never see null.
        this.deviceType = deviceType == null ? "" : deviceType;
        this.firmVersion = firmVersion == null ? "" : firmVersion;
    }

    /** The newest local firmware folder: the version both upload paths send to the camera. */
    public String getLatestVersion() {
        // Looks only at folder names. It does not check that digicap.dav exists in the chosen
        // folder.
        return FileUtils.getFirmwareVersion(StoragePaths.firmwareDir + deviceType);
    }

    public boolean isDialogShowing() {
        return (dialog != null && dialog.isShowing()) || (progressDialog != null && progressDialog.isShowing());
    }

    public void deleteFirmwareDir() {
        FileUtils.deleteDirectory(StoragePaths.firmwareDir + deviceType);
    }

    /**
     * Asks the cloud whether the camera's firmware is the newest; a newer one is downloaded.
     */
    public void checkForUpdate() {
        // Without a device type nothing is sent to the cloud.
        if (TextUtils.isEmpty(deviceType)) {
            return;
        }
        FirmwareVersionCheck request = new FirmwareVersionCheck(new FirmwareCheckCallback() {
            @Override
            public void onResult(boolean needUpgrade, String firmwareAddr, String newestVersion) {
                Logger.d(TAG, "firmware check: " + needUpgrade + " " + newestVersion + " " + firmwareAddr);
                // Downloads only when the cloud reports an upgrade and also gives both an address
                // and a version.
                if (needUpgrade && !TextUtils.isEmpty(firmwareAddr) && !TextUtils.isEmpty(newestVersion)) {
                    download(firmwareAddr, newestVersion);
                }
            }

            @Override
            public void onFailure() {
                Logger.e(TAG, "firmware check failed");
            }
        });
        request.setDevice(deviceType);
        request.setVersion(firmVersion);
        RequestManager.getInstance().submit(request);
    }

    private void download(final String url, final String version) {
        // The path is firmwareDir directly followed by the device type, then the version folder
        // and digicap.dav, e.g. ...X1/V2.0.1/digicap.dav.
        final File target = new File(StoragePaths.firmwareDir + deviceType + File.separator + version, FIRMWARE_NAME);
        // A file already downloaded for this version skips the network and goes straight to the
        // offer.
        if (target.exists()) {
            checkLocalFirmware();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Writes to a .tmp sibling and renames it only after the whole body is read, so
                // the final name never holds a partial file that checkLocalFirmware would offer.
                File tmp = new File(target.getPath() + ".tmp");
                try {
                    // Creates the device and version folders. This folder's name is what
                    // getFirmwareVersion later returns as the version.
                    target.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    tmp.renameTo(target);
                    Logger.d(TAG, "firmware downloaded: " + target);
                    // checkLocalFirmware builds a dialog, so it is posted to the main thread.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            checkLocalFirmware();
                        }
                    });
                } catch (Exception e) {
                    // On any failure the partial temporary file is removed. The target was never
                    // created, so a later check downloads again.
                    tmp.delete();
                    Logger.e(TAG, "firmware download failed: " + e);
                }
            }
        }).start();
    }

    /**
     * Offers a local firmware newer than the camera's, while the camera is connected.
     */
    public void checkLocalFirmware() {
        String localFirmwarePath = StoragePaths.firmwareDir + deviceType;
        final String newestVersion = FileUtils.getFirmwareVersion(localFirmwarePath);
        final String fileName = localFirmwarePath + File.separator + newestVersion + File.separator + FIRMWARE_NAME;
        // Offers only when a device type is set and the local version is strictly newer:
        // compareVersion("V1.10.0", "V1.9.0") strips letters, compares 1 with 1, then 10 with 9,
        // and gives 1. The file must also exist, the camera must be connected, no updater dialog
        // may be open, and an Activity context must not be finishing.
        if (TextUtils.isEmpty(deviceType) || FileUtils.compareVersion(newestVersion, firmVersion) <= 0
                || !FileUtils.fileExists(fileName) || !RtspClientManager.getInstance().isConnected()
                || isDialogShowing() || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        // Kept in the field so isDialogShowing blocks another offer while this one is open. The
        // cancel button only closes it.
        dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.upgrade_detected))
                .setMessage(newestVersion)
                .setPositiveButton(context.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        upload(fileName);
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), null)
                .show();
    }

    private void upload(final String fileName) {
        // Shows the dialog at 0 percent and not cancelable before the worker starts, so it cannot
        // be closed during the upload.
        updateProgress(context.getString(R.string.upgrading), context.getString(R.string.upload_firmware), 0, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The upload runs on this worker thread, and its callbacks post their UI changes
                // to MainHandler.
                NetworkUtils.uploadFile(context, fileName, getUpgradeUrl(), new TransferListener() {
                    @Override
                    public void onProgress(final long completed, final long total) {
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // The percentage is completed*100/total, with total raised to at
                                // least 1 so it never divides by zero. For example, 3 of 12 MB
                                // gives 25, and the dialog stays uncancelable.
                                updateProgress(context.getString(R.string.upgrading), context.getString(R.string.upload_firmware),
                                        (int) (completed * 100 / Math.max(total, 1)), false);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String response) {
                        // On success it only logs. The dialog keeps its last percentage and stays
                        // uncancelable until another updateProgress call.
                        Logger.d(TAG, "firmware uploaded: " + response);
                    }

                    @Override
                    public void onFailure(final String msg) {
                        Logger.e(TAG, "firmware upload failed: " + msg);
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the failure message with finished set to true, so the user
                                // can close the dialog.
                                updateProgress(context.getString(R.string.upgrade_fail), msg, 0, true);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the progress dialog; once finished it can be closed.
     */
    public void updateProgress(String title, String msg, int percent, boolean finished) {
        // A missing or closed dialog is rebuilt from a fresh layout, while an open one is updated
        // in place.
        if (progressDialog == null || !progressDialog.isShowing()) {
            // Without a usable context the call is dropped and no dialog is created.
            if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                return;
            }
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_progress, null);
            progressBar = (ProgressBar) v.findViewById(R.id.progress);
            tvTitle = (TextView) v.findViewById(R.id.tv_upgrade_title);
            tvMessage = (TextView) v.findViewById(R.id.tv_upgrade_msg);
            progressDialog = new AlertDialog.Builder(context).setView(v).create();
            progressDialog.show();
        }
        tvTitle.setText(title);
        tvMessage.setText(msg);
        progressBar.setProgress(percent);
        // Only a finished dialog can be closed by the back key or an outside touch. During the
        // upload both stay off.
        progressDialog.setCancelable(finished);
        progressDialog.setCanceledOnTouchOutside(finished);
    }
}
