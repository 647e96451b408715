/*
 * Registers a new account by phone number and then signs in with the same credentials. The user
 * first asks for a verification code, and the TimeButton countdown starts once the server confirms
 * it was sent. register then checks phone, nickname, password, code and the agreement box in a
 * fixed order, sends the +86- prefixed number with the hashed password, and on success chains into
 * autoLogin. phoneText and pswText are filled by register and reused by autoLogin and
 * onLoginSuccess, so the login step depends on a register call having passed validation. Each
 * network callback posts its UI work to the main thread and hides the loading dialog before
 * showing a toast or closing.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.StateNotifier;
import com.hikvision.automobile.customview.TimeButton;
import com.hikvision.automobile.http.HttpStatusText;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.callback.ActionCallback;
import com.hikvision.automobile.http.callback.StatusCallback;
import com.hikvision.automobile.http.callback.ValueCallback;
import com.hikvision.automobile.http.request.LoginRequest;
import com.hikvision.automobile.http.request.RegisterRequest;
import com.hikvision.automobile.http.request.VerifyCodeRequest;
import com.hikvision.automobile.utils.BrandHelper;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.HashUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;
import com.hikvision.automobile.utils.WifiHelper;

/**
 * description：注册界面
 */
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Countdown button for code requests: started in onVerifyCodeSent, stopped in onDestroy.
	 */
	private TimeButton mGetCodeBtn;
	private Button mRegisterBtn;
	private EditText mAccountEdit;
	private EditText mPasswordEdit;
	private EditText mVerifyCodeEdit;
	private EditText mNickNameEdit;

	private View mPhoneLine;
	private View mNickLine;
	private View mCodeLine;
	private View mPwdLine;

	private ImageButton mCancel;
	private ImageButton mClearPsw;
	private TextView mLogin;
	private ImageView mBackground = null;
	private CheckBox mChoose = null;

	/**
	 * phoneText is set only after validation passes and holds the +86- prefixed number, while
	 * pswText and nickText are overwritten on every register attempt; autoLogin and onLoginSuccess
	 * read phoneText and pswText.
	 */
	private String phoneText = "";
	private String nickText = "";
	private String pswText = "";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mBackground = (ImageView) findViewById(R.id.ivRegisterBg);
		// The bitmap decoded here is recycled in onDestroy once the screen goes away.
		mBackground.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_login_bg));
		mGetCodeBtn = (TimeButton) findViewById(R.id.do_retry);
		mGetCodeBtn.setOnClickListener(this);
		mRegisterBtn = (Button) findViewById(R.id.btn_register);
		mRegisterBtn.setOnClickListener(this);
		mAccountEdit = (EditText) findViewById(R.id.account);
		mPasswordEdit = (EditText) findViewById(R.id.password);
		mVerifyCodeEdit = (EditText) findViewById(R.id.verify_code);
		mNickNameEdit = (EditText) findViewById(R.id.et_nickname);

		mPhoneLine = findViewById(R.id.line_phone);
		mNickLine = findViewById(R.id.line_nick);
		mCodeLine = findViewById(R.id.line_code);
		mPwdLine = findViewById(R.id.line_pwd);
		// May be null; register treats a missing checkbox as agreement given.
		mChoose = (CheckBox) findViewById(R.id.cb_choose);

		TextView agreementText = (TextView) findViewById(R.id.tv_agreement);
		if (agreementText != null) {
			agreementText.setOnClickListener(this);
		}

		mAccountEdit.setOnFocusChangeListener(this);
		mPasswordEdit.setOnFocusChangeListener(this);
		mVerifyCodeEdit.setOnFocusChangeListener(this);
		mNickNameEdit.setOnFocusChangeListener(this);
		
		mCancel = (ImageButton) findViewById(R.id.btn_close);
		if (mCancel != null) {
			mCancel.setOnClickListener(this);
		}
		mClearPsw = (ImageButton) findViewById(R.id.btn_clear_text);
		if (mClearPsw != null) {
			mClearPsw.setOnClickListener(this);
		}
		mLogin = (TextView) findViewById(R.id.tv_login);
		if (mLogin != null) {
			mLogin.setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it does not keep ticking after the screen is gone, then frees the
		// background bitmap unless it was already recycled.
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
		// The countdown starts only after the server confirms, so a failed request leaves the
		// button usable; the returned int is formatted into the success tip.
		ThreadManager.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				mGetCodeBtn.start();
				hideLoading();
				ToastUtils.show(getString(
						R.string.verify_code_success_tip, verifyCode));
			}
		});
	}

	/**
	 * 登录成功
	 */
	private void onLoginSuccess(final String phone,final String userName) {
		ThreadManager.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The user id is the +86- number kept in phoneText, and the login callback's first
				// value is stored as the session id; PersonalInfoActivity later sends both with
				// its detail query.
				MyApplication.getInstance().setUserId(phoneText);
				MyApplication.getInstance().setSessionId(phone);
				MyApplication.getInstance().setUserName(userName);
				// Saved as LoginActivity.saveAccount does, so the next start logs in again.
				getSharedPreferences("userInfo", MODE_PRIVATE).edit().putString("account", phoneText)
						.putString("nickname", userName).putString("password", HashUtils.sha256Hex(pswText)).commit();
				// Listeners are told to start, and RESULT_OK tells the launching screen that login
				// succeeded before this screen closes.
				StateNotifier.getInstance().notifyStart();
				setResult(RESULT_OK);
				hideLoading();
				finish();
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
				hideLoading();
				String reason = HttpStatusText.getStatusReason(code,
						RegisterActivity.this);
				Logger.log("http", "code: " + code + "-----msg: " + reason);
				showToast(RegisterActivity.this, reason);
			}
		});
	}

	/**
	 * 登录失败
	 *
	 * @param code 错误码
	 */
	private void onLoginError(final String code) {
		// Reached only from autoLogin, which runs after a successful registration, so a failure
		// here leaves the new account created while the user stays on this screen.
		ThreadManager.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				Logger.log("http", "-----" + code);
				String reason = HttpStatusText.getStatusReason(code,
						RegisterActivity.this);
				showToast(RegisterActivity.this, reason);
			}
		});
	}

	/**
	 * 注册失败
	 *
	 * @param code 错误码
	 */
	private void onRegisterError(final String code) {
		ThreadManager.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				String reason = HttpStatusText.getStatusReason(code,
						RegisterActivity.this);
				Logger.log("http", "code: " + code + "-----msg: " + reason);
				showToast(RegisterActivity.this, reason);
			}
		});
	}

	/**
	 * An empty field and a badly formed number give different tips. This screen sends action 1,
	 * while ResetPasswordActivity sends action 2 with the same type 2.
	 */
	private void requestVerifyCode() {
		String phone = mAccountEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(R.string.phone_num_empty_tip);
		} else if (!CommonUtils.isMobileNumber(phone)) {
			ToastUtils.show(R.string.inputPhoneNum);
		} else {
			showProgressDialogRes(R.string.request_tip);
			VerifyCodeRequest request = new VerifyCodeRequest(
					new StatusCallback() {
						@Override
						public void onSuccess(int code) {
							onVerifyCodeSent(code);
						}

						@Override
						public void onFailure(String message) {
							onRequestError(message);
						}
					});
			request.setPhoneNum("+86-" + phone);
			request.setAction(1);
			request.setType(2);
			RequestManager.getInstance().submit(request);
		}
	}

	/**
	 * Checks stop at the first failure: the phone must be present and valid, the nickname
	 * non-empty, and the trimmed password 6 to 32 characters long and not all digits or all
	 * letters. For example "123456" fails the pattern check, while "abc123" passes and goes on to
	 * the code and agreement checks.
	 */
	private void register() {
		String phone = mAccountEdit.getText().toString().trim();
		pswText = mPasswordEdit.getText().toString().trim();
		String code = mVerifyCodeEdit.getText().toString().trim();
		nickText = mNickNameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(R.string.phone_num_empty_tip);
		} else if (!CommonUtils.isMobileNumber(phone)) {
			ToastUtils.show(R.string.phone_num_length_is_error);
		} else if (TextUtils.isEmpty(nickText)) {
			ToastUtils.show(R.string.nickname_empty_tip);
		} else if (TextUtils.isEmpty(pswText)) {
			ToastUtils.show(R.string.password_empty_tip);
		} else if (pswText.length() < 6) {
			ToastUtils.show(R.string.password_is_too_short);
		} else if (pswText.length() > 32) {
			ToastUtils.show(R.string.password_is_too_long);
		} else if (CommonUtils.isDigitsOnly(pswText) || CommonUtils.isLettersOnly(pswText)) {
			ToastUtils.show(R.string.password_pattern_is_error);
		} else if (TextUtils.isEmpty(code)) {
			ToastUtils.show(R.string.verify_code_empty_tip);
		} else if (mChoose != null && !mChoose.isChecked()) {
			ToastUtils.show(R.string.regisiter_tip_toast);
		} else {
			showProgressDialogRes(R.string.request_tip);
			RegisterRequest request = new RegisterRequest(
					new ActionCallback() {
						@Override
						public void onSuccess() {
							onRegisterSuccess();
						}

						@Override
						public void onFailure(String message) {
							onRegisterError(message);
						}
					});
			// Stored in the field so autoLogin logs in with the same prefixed number that was
			// registered.
			phoneText = "+86-" + phone;
			request.setPhoneNum(phoneText);
			// autoLogin hashes the password the same way, so its login matches the registered
			// credentials.
			request.setPassword(HashUtils.sha256Hex(pswText));
			request.setVerifyCode(code);
			request.setNickName(nickText);
			RequestManager.getInstance().submit(request);
		}
	}

	private void onRegisterSuccess() {
		ThreadManager.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The register dialog is hidden first because autoLogin opens its own login dialog
				// right after.
				hideLoading();
				ToastUtils.show(R.string.register_success_tip);
				autoLogin();
			}
		});

	}

	/**
	 * 注册成功后，自动登录
	 */
	private void autoLogin() {
		// Runs on the main thread, called from onRegisterSuccess, and reads phoneText and pswText
		// as register left them.
		showProgressDialogRes(R.string.login_in_progress);
		LoginRequest request = new LoginRequest(new ValueCallback() {
			@Override
			public void onFailure(String errorCode) {
				onLoginError(errorCode);
			}

			@Override
			public void onSuccess(String phone, String userName) {
				onLoginSuccess(phone, userName);
			}
		});
		request.setPhoneNum(phoneText);
		request.setPassword(HashUtils.sha256Hex(pswText));
		RequestManager.getInstance().submit(request);
	}

	private void openAgreement() {
		Intent startIntent = new Intent(this, AgreementActivity.class);
		startActivity(startIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the close button and the login link just finish this screen.
		case R.id.btn_close:
			finish();
			break;
		case R.id.btn_clear_text:
			mPasswordEdit.setText("");
			break;
		case R.id.do_retry:
			requestVerifyCode();
			break;
		case R.id.btn_register:
			register();
			break;
		case R.id.tv_agreement:
			openAgreement();
			break;
		case R.id.tv_login:
			finish();
			break;
		default:
			break;
		}
		// Every click is also passed on to BaseActivity after this screen's own handling.
		super.onClick(v);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		switch (id) {
		case R.id.account:
			if (hasFocus) {
				mPhoneLine.setBackgroundResource(R.color.line_focus_on);
			} else {
				mPhoneLine.setBackgroundResource(R.color.line_focus_off);
			}
			break;
		case R.id.et_nickname:
			if (hasFocus) {
				mNickLine.setBackgroundResource(R.color.line_focus_on);
			} else {
				mNickLine.setBackgroundResource(R.color.line_focus_off);
			}
			break;
		case R.id.verify_code:
			if (hasFocus) {
				mCodeLine.setBackgroundResource(R.color.line_focus_on);
			} else {
				mCodeLine.setBackgroundResource(R.color.line_focus_off);
			}
			break;
		case R.id.password:
			if (hasFocus) {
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
	public void onStart() {
		super.onStart();
		// Each time the screen becomes visible, BrandHelper.onDeviceWifi is called if the current
		// SSID, uppercased, contains "HZST".
		if (WifiHelper.getInstance(this).getSsid().toUpperCase()
				.contains("HZST")) {
			BrandHelper.onDeviceWifi(this);
		}
	}
}
