/*
 * Resets a forgotten password with a verification code sent to the phone. requestVerifyCode
 * validates the number and asks for a code, starting the TimeButton countdown once the server
 * confirms. resetPassword applies the same phone and password rules as registration, sends the
 * +86- prefixed number, the hashed new password and the code, and closes the screen on success.
 * Callbacks post their UI work to the main thread and hide the loading dialog shown before each
 * request. Unlike registration, nothing is saved locally and no login follows.
 */
package com.hikvision.automobile.activity;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.haizhen.customone.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.customview.TimeButton;
import com.hikvision.automobile.http.HttpStatusText;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.callback.StatusCallback;
import com.hikvision.automobile.http.callback.TextCallback;
import com.hikvision.automobile.http.request.PasswordResetRequest;
import com.hikvision.automobile.http.request.VerifyCodeRequest;
import com.hikvision.automobile.utils.BrandHelper;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.HashUtils;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;
import com.hikvision.automobile.utils.WifiHelper;

/**
 * description：重置密码界面
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * Started by onVerifyCodeSent and stopped in onDestroy.
     */
    private TimeButton mGetCodeBtn;
    private Button mResetBtn;
    private EditText mAccountEdit;
    private EditText mPasswordEdit;
    private EditText mVerifyCodeEdit;
    private View mPhoneLine;
    private View mVerifyLine;
    private View mPwdLine;

    private ImageButton mClose;
    private ImageView mBackground = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // These lookups are not null-checked, so the layout must contain each id or onCreate
        // fails.
        mBackground = (ImageView) findViewById(R.id.ivResetBg);
        mBackground.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_login_bg));

        mGetCodeBtn = (TimeButton) findViewById(R.id.do_retry);
        mGetCodeBtn.setOnClickListener(this);
        mResetBtn = (Button) findViewById(R.id.btn_commit);
        mResetBtn.setOnClickListener(this);
        mAccountEdit = (EditText) findViewById(R.id.account);
        mPasswordEdit = (EditText) findViewById(R.id.password);
        mVerifyCodeEdit = (EditText) findViewById(R.id.verify_code);

        mPhoneLine = findViewById(R.id.line_phone);
        mVerifyLine = findViewById(R.id.line_code);
        mPwdLine = findViewById(R.id.line_pwd);

        mAccountEdit.setOnFocusChangeListener(this);
        mPasswordEdit.setOnFocusChangeListener(this);
        mVerifyCodeEdit.setOnFocusChangeListener(this);

        // Unlike RegisterActivity, the close button is assumed to exist.
        mClose = (ImageButton) findViewById(R.id.btn_close);
        mClose.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown, then recycles the background bitmap decoded in onCreate unless it
        // is already recycled.
        mGetCodeBtn.stop();

        if (mBackground != null) {
            BitmapDrawable bd = (BitmapDrawable) mBackground.getDrawable();
            if (bd != null && !bd.getBitmap().isRecycled()) {
                bd.getBitmap().recycle();
            }
        }
    }


    /**
     * 请求验证码回调
     */
    private void onVerifyCodeSent(final int verifyCode) {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The countdown starts only on success, so after a failed request the button can
                // be tapped again straight away.
                mGetCodeBtn.start();
                hideLoading();
                ToastUtils.show(getString(R.string.verify_code_success_tip, verifyCode));
            }
        });
    }

    /**
     * 请求失败
     *
     * @param code 错误码
     */
    private void onRequestError(final String code) {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The error code is turned into readable text by HttpStatusText and shown as a
                // toast; this screen does not log it.
                hideLoading();
                String reason = HttpStatusText.getStatusReason(code, ResetPasswordActivity.this);
                showToast(ResetPasswordActivity.this, reason);
            }
        });
    }

    /**
     * 重置失败
     *
     * @param code 错误码
     */
    private void onResetError(final String code) {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Handles reset failures the same way onRequestError handles code failures.
                hideLoading();
                String reason = HttpStatusText.getStatusReason(code, ResetPasswordActivity.this);
                showToast(ResetPasswordActivity.this, reason);
            }
        });
    }

    private void requestVerifyCode() {
        String phone = mAccountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(R.string.phone_num_empty_tip);
        } else if (!CommonUtils.isMobileNumber(phone)) {
            // A number that is present but badly formed gets the input-phone tip rather than the
            // empty-field tip.
            ToastUtils.show(R.string.inputPhoneNum);
        } else {
            showProgressDialogRes(R.string.request_tip);
            VerifyCodeRequest request = new VerifyCodeRequest(new VerifyCodeCallBack());
            request.setPhoneNum("+86-" + phone);
            // Action 2 is sent here, where RegisterActivity sends action 1 with the same type 2.
            request.setAction(2);
            request.setType(2);
            RequestManager.getInstance().submit(request);
        }
    }

    /**
     * Named inner class that forwards code-request results to onVerifyCodeSent or onRequestError;
     * it is not static, so it holds a reference to this activity.
     */
    private class VerifyCodeCallBack implements StatusCallback {
        @Override
        public void onSuccess(int code) {
            onVerifyCodeSent(code);
        }

        @Override
        public void onFailure(String message) {
            onRequestError(message);
        }
    }

    private void resetPassword() {
        String phone = mAccountEdit.getText().toString().trim();
        String pswText = mPasswordEdit.getText().toString().trim();
        String code = mVerifyCodeEdit.getText().toString().trim();
        // Checks stop at the first failure: phone present and valid, then a trimmed password of 6
        // to 32 characters that is not all digits or all letters, then a non-empty code. For
        // example "abcdefgh" fails the pattern check. There is no nickname or agreement check
        // here.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(R.string.phone_num_empty_tip);
        } else if (!CommonUtils.isMobileNumber(phone)) {
            ToastUtils.show(R.string.phone_num_length_is_error);
        } else if (TextUtils.isEmpty(pswText)) {
            ToastUtils.show(R.string.password_empty_tip);
        } else if (pswText.length() < 6) {
            ToastUtils.show(R.string.password_is_too_short);
        } else if (pswText.length() > 32) {
            ToastUtils.show(R.string.password_is_too_long);
        } else if (CommonUtils.isDigitsOnly(pswText) || CommonUtils.isLettersOnly(pswText)) {
            ToastUtils.show(R.string.password_pattern_is_error);
        }
        else if (TextUtils.isEmpty(code)) {
            ToastUtils.show(R.string.verify_code_empty_tip);
        } else {
            showProgressDialogRes(R.string.request_tip);
            PasswordResetRequest request = new PasswordResetRequest(new TextCallback() {
                @Override
                public void onSuccess() {
                    onResetSuccess();
                }

                @Override
                public void onFailure(String text) {
                    onResetError(text);
                }
            });
            request.setPhoneNum("+86-" + phone);
            // Hashed with the same HashUtils.sha256Hex call used at registration and login, so the
            // new password matches later logins.
            request.setPassword(HashUtils.sha256Hex(pswText));
            request.setVerifyCode(code);
            RequestManager.getInstance().submit(request);
        }
    }

    private void onResetSuccess() {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                ToastUtils.show(R.string.reset_pwd_success_tip);
                // Closes without setting a result, so the calling screen gets no RESULT_OK from a
                // reset.
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // With no default case, any other id goes straight to BaseActivity's onClick.
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.do_retry:
                requestVerifyCode();
                break;
            case R.id.btn_commit:
                resetPassword();
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        // Each field's underline switches between the focus-on and focus-off colors as that field
        // gains or loses focus.
        switch (id) {
            case R.id.account:
                if (hasFocus) {
                    mPhoneLine.setBackgroundResource(R.color.line_focus_on);
                } else {
                    mPhoneLine.setBackgroundResource(R.color.line_focus_off);
                }
                break;
            case R.id.verify_code:
                if (hasFocus) {
                    mVerifyLine.setBackgroundResource(R.color.line_focus_on);
                } else {
                    mVerifyLine.setBackgroundResource(R.color.line_focus_off);
                }
                break;
            case R.id.password:
                if (hasFocus){
                    mPwdLine.setBackgroundResource(R.color.line_focus_on);
                } else {
                    mPwdLine.setBackgroundResource(R.color.line_focus_off);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Each time the screen becomes visible, BrandHelper.onDeviceWifi is called if the current
        // SSID, uppercased, contains "HZST".
        if (WifiHelper.getInstance(this).getSsid().toUpperCase().contains("HZST")) {
            BrandHelper.onDeviceWifi(this);
        }
    }
}
