/*
 * Takes a phone number and password, prefixes the number with "+86-", hashes the password with
 * SHA-256 and submits a LoginRequest through RequestManager. On success, the session id, user name
 * and prefixed phone are stored in MyApplication and in the "userInfo" preferences.
 * StateNotifier.notifyStart then lets listeners such as LatestActivity reload, and the screen
 * closes; on failure, the status code becomes a toast. Both result paths run on the main thread.
 * The screen also prefills the last saved account, shows the saved avatar, links to registration
 * and password reset, and calls BrandHelper when the Wi-Fi SSID contains HZST.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.StateNotifier;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.http.HttpStatusText;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.callback.ValueCallback;
import com.hikvision.automobile.http.request.LoginRequest;
import com.hikvision.automobile.utils.BrandHelper;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.FileUtils;
import com.hikvision.automobile.utils.HashUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.MediaUtils;
import com.hikvision.automobile.utils.SharedPrefUtils;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;
import com.hikvision.automobile.utils.WifiHelper;

public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener {

    private final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Phone number without the "+86-" prefix, filled from preferences at start and from the input
     * on each login attempt; onStart uses it to decide whether to show the avatar.
     */
    private String account = "";

    private ImageView bgImage = null;
    private TextView registerButton;
    private TextView forgotPasswordView;
    private EditText phoneInput;
    private EditText passwordInput;
    private Button loginButton;
    private ImageButton closeButton;
    private ImageButton clearButton;
    private View phoneLine;
    private View passwordLine;
    private ImageView avatarImage = null;

    /**
     * The number actually sent, "+86-" + account; it is set before submission and read again when
     * the login succeeds.
     */
    private String phoneWithCode = "";
    /**
     * Trimmed plain input of the last attempt; only its SHA-256 hex is sent or saved.
     */
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Runs before the views are bound, so phoneInput can be prefilled with the saved number.
        loadSavedAccount();
        bgImage = (ImageView) findViewById(R.id.ivLoginBg);
        if (bgImage != null) {
            // The background bitmap decoded here is the one onDestroy recycles.
            bgImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_login_bg));
        }
        registerButton = (TextView) findViewById(R.id.tv_register);
        forgotPasswordView = (TextView) findViewById(R.id.tv_reset_password);
        phoneInput = (EditText) findViewById(R.id.phone_number);
        passwordInput = (EditText) findViewById(R.id.password);
        phoneInput.setText(account);
        loginButton = (Button) findViewById(R.id.btn_login);
        closeButton = (ImageButton) findViewById(R.id.btn_close);
        clearButton = (ImageButton) findViewById(R.id.btn_clear_text);
        avatarImage = (ImageView) findViewById(R.id.iv_photo);
        phoneLine = findViewById(R.id.line_log);
        passwordLine = findViewById(R.id.line_pwd);

        phoneInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);
        registerButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * The status code comes from the request callback; HttpStatusText turns it into the message
     * used for both the log and the toast.
     */
    private void onLoginFailed(final String statusCode) {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                final String statusReason = HttpStatusText.getStatusReason(statusCode, LoginActivity.this);
                Logger.debug(TAG, "login error code: " + statusCode + "-----msg: " + statusReason);
                showToast(LoginActivity.this, statusReason);
            }
        });
    }

    /**
     * Stores the prefixed phone as the user id, which LatestActivity later sends as the login
     * account. saveAccount runs after setUserName because it reads the name back from
     * MyApplication, and notifyStart follows so listeners see the new session.
     */
    private void onLoginSuccess(final String sessionId, final String userName) {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.getInstance().setUserId(phoneWithCode);
                MyApplication.getInstance().setSessionId(sessionId);
                MyApplication.getInstance().setUserName(userName);
                saveAccount();
                StateNotifier.getInstance().notifyStart();
                hideLoading();
                finish();
            }
        });
    }

    /**
     * 判断手机号及密码合法后进入登录请求
     */
    private void attemptLogin() {
        account = phoneInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        // Only emptiness is checked; an empty number or password shows a tip toast and sends
        // nothing.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(R.string.phone_num_empty_tip);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show(R.string.password_empty_tip);
        } else {
            showProgressDialogRes(R.string.login_in_progress);
            // The callback's first value is passed on as the session id and its second as the user
            // name.
            final LoginRequest loginRequest = new LoginRequest(new ValueCallback() {
                @Override
                public void onSuccess(String phone, String userName) {
                    onLoginSuccess(phone, userName);
                }

                @Override
                public void onFailure(String code) {
                    onLoginFailed(code);
                }
            });
            // Example: input "123" becomes "+86-123" for both the request and the saved account.
            phoneWithCode = "+86-" + account;
            loginRequest.setPhoneNum(phoneWithCode);
            // The password is sent as the SHA-256 hex of the trimmed input, never as plain text.
            loginRequest.setPassword(HashUtils.sha256Hex(password));

            RequestManager.getInstance().submit(loginRequest);
        }
    }

    /**
     * 加载保存在SharedPreferences中的上次登录的账号
     */
    public void loadSavedAccount() {
        // Reads the value saveAccount wrote; with no saved value, account keeps its initial empty
        // string.
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        account = sp.getString("account", account);
        if (!CommonUtils.isEmpty(account)) {
            // Drops the first four characters, the "+86-" prefix saveAccount stores, so "+86-123"
            // prefills the input as "123".
            account = account.substring(4);
        }
        Logger.info(TAG, "Get user account: " + account);
    }

    /**
     * 成功登录后保存账号到SharedPreferences中，下次再次登录时自动显示上次的账号
     */
    public void saveAccount() {
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Saves the prefixed number under "account", which loadSavedAccount strips again, plus the
        // user name and the same password hash sent at login.
        edit.putString("account", phoneWithCode);
        edit.putString("nickname", MyApplication.getInstance().getUserName());
        edit.putString("password", HashUtils.sha256Hex(password));
        edit.commit();
        Logger.info(TAG, "Save user account: " + account);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration is started with request code 1000; any result other than cancel closes the
        // login screen as well.
        if (resultCode != RESULT_CANCELED && requestCode == 1000) {
            finish();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Switches the underline under a field to the focus color when it gains focus and back
        // when it loses focus.
        switch (v.getId()) {
            case R.id.phone_number:
                if (hasFocus) {
                    phoneLine.setBackgroundResource(R.color.line_focus_on);
                } else {
                    phoneLine.setBackgroundResource(R.color.line_focus_off);
                }
                break;

            case R.id.password:
                if (hasFocus) {
                    passwordLine.setBackgroundResource(R.color.line_focus_on);
                } else {
                    passwordLine.setBackgroundResource(R.color.line_focus_off);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                startActivityForResult(new Intent(this, RegisterActivity.class), 1000);
                break;
            case R.id.tv_reset_password:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
            case R.id.btn_login:
                attemptLogin();
                break;
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_clear_text:
                // The clear button empties only the password field.
                passwordInput.setText("");
                break;
            default:
                break;
        }
        // Every click is passed on to the base handler after the switch, including the ones that
        // finish the screen.
        super.onClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bgImage != null) {
            // The cast assumes the background is the bitmap decoded in onCreate; it is recycled only
            // once, and after super.onDestroy.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) bgImage.getDrawable();
            if (bitmapDrawable != null) {
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The avatar shows only when some account is known. A local icon file is preferred over
        // the icon URL saved in preferences, and nothing loads if neither exists.
        if (!CommonUtils.isEmpty(account)) {
            String userIconPath = StoragePaths.userIconDir + "user_icon.jpg";
            if (FileUtils.fileExists(userIconPath)) {
                MediaUtils.loadLocalHeadImage(this, userIconPath, avatarImage);
            } else {
                String iconUrl = SharedPrefUtils.getPrefOrDefault(this, "iconUrl", "");
                if (!CommonUtils.isEmpty(iconUrl)) {
                    MediaUtils.loadUrlHeadImage(this, iconUrl, avatarImage);
                }
            }
        }

        // This check runs on each onStart; the SSID is upper-cased before looking for HZST, so the
        // match ignores letter case.
        if (WifiHelper.getInstance(this).getSsid().toUpperCase().contains("HZST")) {
            BrandHelper.onDeviceWifi(this);
        }
    }

}
