/*
 * Shows the signed-in user's profile screen. At start it shows a locally saved avatar, asks the
 * server for the user's details with the stored session id and user id, and then replaces the
 * avatar with the image at the returned media URL. Server callbacks hand their view work to
 * ThreadManager's main-thread runner, which also closes the loading dialog opened when the request
 * was sent. Tapping a row opens the avatar editor, password change or vehicle screen, and results
 * from the first two come back through onActivityResult under request codes 5 and 1.
 */
package com.hikvision.automobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.customview.CircleImageView;
import com.hikvision.automobile.http.HttpStatusText;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.callback.UserLogCallback;
import com.hikvision.automobile.http.bean.CarInfo;
import com.hikvision.automobile.http.bean.UserLog;
import com.hikvision.automobile.http.request.PhoneDetailQuery;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.MediaUtils;
import com.hikvision.automobile.utils.ThreadManager;

/**
 * description：个人信息界面
 */
public class PersonalInfoActivity extends BaseActivity {

    /**
     * 日志TAG
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * 上下文
     */
    private Context context = null;

    /**
     * 用户信息
     */
    private UserLog userLog;

    /**
     * 车辆信息
     */
    private CarInfo carInfo;

    /**
     * 用户头像
     */
    private CircleImageView userIconView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_info);
        context = this;
        carInfo = new CarInfo();
        setTopTitle(getResources().getString(R.string.personalInfo));

        // initViews must run before requestUserInfo so that userIconView exists when the reply's
        // image load runs.
        initViews();
        requestUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * -------------------------------------------------------------------------
     * 用户信息请求回调
     */
    private void onUserInfoReceived(final String objectId, final UserLog log) {
        // Stored on the callback thread so a later tap on the avatar row can hand this URL to the
        // editor.
        this.userLog = log;
        Logger.log(TAG, "userImgUrl: " + log.getMediaUrl());
        // Image loading and hideLoading touch views, so they are posted to the main thread rather
        // than run on the callback thread.
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MediaUtils.loadUrlHeadImage(context, log.getMediaUrl(), userIconView);
                hideLoading();
            }
        });
    }

    /**
     * 加载本地保存的用户头像
     */
    private void loadLocalUserIcon(Intent data) {
        // The result Intent is only checked for null and its extras are not read; the image is
        // reloaded from the fixed file user_icon.jpg under StoragePaths.userIconDir, the same name
        // the editor was given in openSetUserIcon.
        if(data != null) {
            String iconSaveFullPath = StoragePaths.userIconDir + "user_icon.jpg";
            MediaUtils.loadLocalHeadImage(context, iconSaveFullPath, userIconView);
        }
    }

    /**
     * -------------------------------------------------------------------------
     * 请求失败
     *
     * @param code 错误码
     */
    private void onRequestError(final String code) {
        // The error code is turned into readable text by HttpStatusText, logged with TAG, and
        // shown as a toast after the loading dialog is dismissed.
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                String msg = HttpStatusText.getStatusReason(code, context);
                Logger.log(TAG, "code: " + code + "-----msg: " + msg);
                showToast(context, msg);
            }
        });
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        RelativeLayout loadUserIconView = (RelativeLayout) findViewById(R.id.rl_user_icon);
        RelativeLayout modifyRLayout = (RelativeLayout) findViewById(R.id.rl_modify_password);
        RelativeLayout vehicleRLayout = (RelativeLayout) findViewById(R.id.rl_vehicle_info);

        // Each row is null-checked, so a layout without one of these ids only loses that row's
        // click handler.
        if(loadUserIconView != null) {
            userIconView = (CircleImageView) loadUserIconView.findViewById(R.id.civ_user_icon);
            loadUserIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSetUserIcon();
                }
            });

            // The cached avatar shows at once; onUserInfoReceived later replaces it with the
            // server image.
            String iconSaveFullPath = StoragePaths.userIconDir + "user_icon.jpg";
            MediaUtils.loadLocalHeadImage(context, iconSaveFullPath, userIconView);
        }

        if(modifyRLayout != null) {
            modifyRLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModifyPassword();
                }
            });
        }

        if(vehicleRLayout != null) {
            vehicleRLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVehicleInfo();
                }
            });
        }
    }

    /**
     * 请求用户信息
     */
    private void requestUserInfo() {
        PhoneDetailQuery request = new PhoneDetailQuery(new UserLogCallback() {
            @Override
            public void onError(String code) {
                onRequestError(code);
            }

            @Override
            public void onUserLog(String objectId, UserLog userLog) {
                onUserInfoReceived(objectId, userLog);
            }
        });
        request.setContext(context);
        // The user id is sent as the phone number; after RegisterActivity's auto-login this is the
        // number with its +86- prefix.
        request.setSessionId(MyApplication.getInstance().getSessionId());
        request.setPhoneNum(MyApplication.getInstance().getUserId());
        RequestManager.getInstance().submit(request);
        // Shown after submit; both onUserInfoReceived and onRequestError dismiss it through
        // hideLoading.
        showProgressDialogRes(R.string.loading_tip);
    }

    /**
     * 跳转到修改密码界面
     */
    private void openModifyPassword() {
        Intent intent = new Intent(this, ModifyPwdActivity.class);
        // Request code 1 makes onActivityResult close this screen when the password screen returns
        // RESULT_OK.
        startActivityForResult(intent, 1);
    }

    /**
     * 跳转到车辆信息界面
     */
    private void openVehicleInfo() {
        Intent intent = new Intent(context, VehicleInfoActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到用户头像编辑的界面
     */
    private void openSetUserIcon() {
        Intent intent = new Intent(context, SetUserIconActivity.class);
        intent.putExtra("userIconFile", "user_icon.jpg");
        // If the user details have not arrived, or the query failed, an empty URL is sent instead.
        if(userLog != null) {
            intent.putExtra("userIconUrl", userLog.getMediaUrl());
        } else {
            intent.putExtra("userIconUrl", "");
        }
        // Request code 5 makes onActivityResult reload the avatar from disk when the editor
        // returns RESULT_OK.
        startActivityForResult(intent, 5);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled: code 1 closes this screen as well, and code 5
        // reloads the local avatar.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Logger.log(TAG, "------receive activity result, finish then");
                    finish();
                    break;
                case 5:
                    loadLocalUserIcon(data);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
