/*
 * Checks whether a locally stored firmware package is newer than the connected device's version,
 * and if the user agrees, uploads it to the device. The upload runs on a background thread, and
 * its callbacks are moved to the UI thread with runOnUiThread. Completion is seen through device
 * notifications: the activity registers with RtspClientManager for message id 7, and onData reacts
 * to the upgrade and reboot notification types. The loading indicator started for the upload is
 * closed on upload failure, on an app_upgrade notification, or on a system_reboot notification.
 */
package com.hikvision.automobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.DataListener;
import com.hikvision.automobile.callback.TransferListener;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.FileUtils;
import com.hikvision.automobile.utils.FirmwareUpdater;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.ResponseParser;
import com.hikvision.automobile.utils.RtspClientManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * usage:设备升级
 */
public class DeviceUpgradeActivity extends BaseActivity implements DataListener {

    /**
     * Set to this in onCreate; used by the failure toast inside the nested callbacks.
     */
    private Context context = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_upgrade);
        setTopTitle(getResources().getString(R.string.device_upgrade));
        context = this;

        // Registers for notifications before any upgrade can start, so replies to an upload are
        // not missed.
        registerMessageListener();


        // Only one ViewStub is inflated. The check button exists only in the connected layout, so
        // it is looked up inside that inflated view.
        if (!NetworkUtils.isDeviceConnected(this)) {
            ((ViewStub) findViewById(R.id.vs_not_connected)).inflate();
        } else {
            /*
                已经连接到CAR设备
             */
            ((ViewStub) findViewById(R.id.vs_connected)).inflate();
            /*
                找到并设置相应的按钮: “检查固件”
             */
            Button checkUpgradeButton = (Button) findViewById(R.id.inflate_connected).findViewById(R.id.btn_check_upgrade);
            checkUpgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkUpgrade();
                }
            });
        }
    }

    /**
     * 检查是否需要升级
     */
    private void checkUpgrade() {
        // The firmware directory is built from getDeviceType, and the current device version comes
        // from getFirmVersion.
        String localFirmwarePath = StoragePaths.firmwareDir + MyApplication.getInstance().getDeviceType();
        String newestVersion = FileUtils.getFirmwareVersion(localFirmwarePath);
        String localVersion = MyApplication.getInstance().getFirmVersion();
        // 比较版本号
        if (FileUtils.compareVersion(newestVersion, localVersion) > 0) {
            // 本地固件较新
            String fileName = localFirmwarePath + File.separator + newestVersion + File.separator + "digicap.dav";
            if (!FileUtils.fileExists(fileName )) {
                // 本地固件版本号较新，但是固件不存在
                showToast(this,getString(R.string.upgrade_not_detected));
            }else if( FileUtils.fileExists(fileName )){
                // 显示升级提示对话框
                showUpgradeDialog(fileName );
            }
        } else {
            // 本地没有较新的固件
            showToast(this,getString(R.string.upgrade_not_detected));

        }
    }

    private void showUpgradeDialog(final String fileName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.upgrade_detected));
        builder.setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The loading indicator stays up after a successful upload. It closes when the
                // device's app_upgrade or system_reboot notification arrives in onData, on upload
                // failure, or on timeout.
                showLoadingWithTimeout(getString(R.string.upgrading));
                // 上传固件到设备
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NetworkUtils.uploadFile(DeviceUpgradeActivity.this, fileName, FirmwareUpdater.getUpgradeUrl()
                                , new TransferListener() {
                                    @Override
                                    public void onProgress(final long progress, final long total) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Progress is only logged as "progress/total"; no
                                                // progress bar is updated.
                                                Logger.log(logTag, progress + "/" + total);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(final String response) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // Shows the device's raw response text, or "null"
                                                // when there is none. Success of the firmware
                                                // upgrade itself is reported later by the
                                                // app_upgrade notification.
                                                Toast.makeText(DeviceUpgradeActivity.this,
                                                        response == null ? "null" : response
                                                        , Toast.LENGTH_SHORT).show();

                                                Logger.log(logTag, "success " + (response == null ? "null" : response));

                                            }
                                        });


                                    }

                                    @Override
                                    public void onFailure(final String exceptionDescription) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // end the loading first ...
                                                dismissLoading();
                                                // Shows the raw exception text first, then the
                                                // localized upgrade-failed toast.
                                                Toast.makeText(DeviceUpgradeActivity.this,
                                                        exceptionDescription == null ? "null" : exceptionDescription
                                                        , Toast.LENGTH_SHORT).show();
                                                Logger.log(logTag, "failure " + (exceptionDescription == null ? "null" : exceptionDescription));

                                                showToast(context, getString(R.string.upgrade_fail));

                                            }
                                        });
                                    }
                                });
                    }
                }).start();

            }
        });
        // The negative button has no action of its own; the AlertDialog closes itself when a
        // button is pressed.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // do nothing ...
            }
        });
        builder.show();

    }

    private void registerMessageListener() {
        List<Integer> expectedMessageIds = new ArrayList<>();
        // 通知类型消息
        expectedMessageIds.add(7);
        // The subscription is keyed by this class's simple name.
        RtspClientManager.getInstance().register(DeviceUpgradeActivity.class.getSimpleName(),
                expectedMessageIds, this);
    }


    @Override
    public void onData(final int cmd, final String originalMessage) {
        // Message ids other than 7 are ignored.
        int messageId = ResponseParser.parseMsgId(originalMessage);
        Log.d(logTag, "receive msg: " + originalMessage);
        switch (messageId) {
            /*
                Server通知消息获取
             */
            case 7:
                final NotificationJson notification = JSON.parseObject(originalMessage, NotificationJson.class);
                // The three type checks are independent ifs, so each notification is tested
                // against all of them. Type matching ignores case.
                if ("upgrade_status".equalsIgnoreCase(notification.getType())) {
                    // on upgrade status ...
                    Logger.log(logTag, "=============" + notification.getParam());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
                if ("app_upgrade".equalsIgnoreCase(notification.getType())) {
                    Logger.log(logTag, "=============" + notification.getParam());
                     /*
                      * 固件升级成功
                      */
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            dismissLoading();
                            // The loading indicator closes for any app_upgrade result, but the
                            // success toast appears only when the param is "success"
                            // (case-insensitive).
                            if ("success".equalsIgnoreCase(notification.getParam())) {
                                showToast(DeviceUpgradeActivity.this, getString(R.string.upgrade_success));
                            }
                        }
                    });
                }
                if ("system_reboot".equalsIgnoreCase(notification.getType())) {
                    Logger.log(logTag, "=============" + notification.getParam());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A device reboot ends the screen; the loading indicator is closed
                            // before finish.
                            dismissLoading();
                            finish();
                        }
                    });
                }
                break;
            default:
                break;
        }

    }

}
