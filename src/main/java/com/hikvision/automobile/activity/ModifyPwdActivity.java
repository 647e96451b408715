/*
 * Runs the change-password screen: the user enters an old and a new password and a verification
 * code, and the code is requested and the change is submitted over the app's request manager. Each
 * network callback is handed to a helper that posts its UI work to the main thread, where it hides
 * the loading dialog and shows a toast. While the new password is typed, a watcher redraws a
 * three-bar strength meter. A successful change sets RESULT_OK, finishes this screen and opens the
 * login screen; the modifySuccess flag lets a later back navigation report the same result.
 */
package com.hikvision.automobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.StateNotifier;
import com.hikvision.automobile.customview.ClearEditText;
import com.hikvision.automobile.customview.TimeButton;
import com.hikvision.automobile.http.HttpStatusText;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.callback.MessageCallback;
import com.hikvision.automobile.http.callback.StatusCallback;
import com.hikvision.automobile.http.request.PasswordModifyRequest;
import com.hikvision.automobile.http.request.VerifyCodeRequest;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.ImageViewUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.HashUtils;
import com.hikvision.automobile.utils.PasswordStrengthUtils;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;

/**
 * 修改密码页
 */
public class ModifyPwdActivity extends BaseActivity implements OnClickListener {
	private final String tag = getClass().getSimpleName();
	private Context context = null;
	private TextView operTextView = null;// 提交按钮
	private ClearEditText oldPwdEdit = null;
	private ClearEditText newPwdEdit = null;
	private EditText verifyCodeEdit = null;
	private TimeButton retryButton = null;
	private ImageView backImage = null;
	private ImageView safeLevel1Image = null, safeLevel2Image = null, safeLevel3Image = null;
	private TextView safeLevelText = null;
	private CheckBox displayCheckBox = null;
	/**
	 * Read once in initViews and sent as the phone number in both the verification-code request
	 * and the password-change request.
	 */
	private String userId = null;
	/**
	 * Set only by the success callback and cleared by the error callback; exitPage reads it to
	 * decide whether to return RESULT_OK.
	 */
	private boolean modifySuccess = false;

	/** 显示验证码信息 */
	private void showVerifyCodeSent(final int timeout) {
		// The request callback may arrive on any thread, so the countdown, dialog and toast are
		// posted to the main thread.
		ThreadManager.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// Starts the retry button's countdown, which the button owns; onDestroy stops it.
				retryButton.start(); // 开始计时
				hideLoading();
				// The server-supplied timeout is formatted into the success message, so a timeout
				// of 60 gives the text with 60 in place.
				ToastUtils.showToast(context, getString(R.string.verify_code_success_tip, timeout));
			}
		});
	}

	/** 修改密码成功时回调 */
	private void onModifySuccess(final String code, String message) {
		// Only code is logged; message is ignored. The order matters: the result is set before
		// finish() so the caller receives it, and StateNotifier is told to stop before the login
		// screen opens.
		ThreadManager.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				hideLoading();
				Logger.log(tag, "modify code: " + code);
				modifySuccess = true;
				ToastUtils.showToast(context, R.string.modify_pwd_success_tip);
				setResult(Activity.RESULT_OK);
				StateNotifier.getInstance().notifyStop();
				finish();
				Intent intent=new Intent(context,LoginActivity.class);
				startActivity(intent);
			}
		});
	}

	/** 显示错误信息 */
	private void showVerifyError(final String errorCode) {
		// Hides the loading dialog and turns the error code into readable text through
		// HttpStatusText before showing it.
		ThreadManager.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				hideLoading();
				Logger.log(tag, "verify error code: " + errorCode);
				String errorMessage = HttpStatusText.getStatusReason(errorCode, context);
				ToastUtils.showToast(context, errorMessage);
			}
		});
	}

	/** 修改密码失败回调 */
	private void onModifyError(final String error) {
		// Same path as showVerifyError, but also clears modifySuccess so a later back press does
		// not report RESULT_OK.
		ThreadManager.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				hideLoading();
				modifySuccess = false;
				Logger.log(tag, "modify error code: " + error);
				String errorMessage = HttpStatusText.getStatusReason(error, context);
				ToastUtils.showToast(context, errorMessage);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		// The context field is filled here and used by the toasts in the callbacks, so initViews
		// must run before any request is made.
		context = this;
		// The user id is sent as the phone number in both requests below.
		userId = MyApplication.getInstance().getUserId();
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.rl_modify_top);
		// The top bar holds the submit text and the back arrow; if it is missing, neither gets a
		// click listener.
		if (topLayout != null) {
			operTextView = (TextView) topLayout.findViewById(R.id.tv_oper);
			if (operTextView != null) {
				operTextView.setOnClickListener(this);
				operTextView.setVisibility(View.VISIBLE);
			}
			backImage = (ImageView) topLayout.findViewById(R.id.iv_back);
			if (backImage != null) {
				backImage.setOnClickListener(this);
			}
		}
		oldPwdEdit = (ClearEditText) findViewById(R.id.et_oldPwd);
		newPwdEdit = (ClearEditText) findViewById(R.id.et_newPwd);
		verifyCodeEdit = (EditText) findViewById(R.id.et_verifyCode);
		retryButton = (TimeButton) findViewById(R.id.tb_retry);
		safeLevel1Image = (ImageView) findViewById(R.id.iv_safe_level_1);
		safeLevel2Image = (ImageView) findViewById(R.id.iv_safe_level_2);
		safeLevel3Image = (ImageView) findViewById(R.id.iv_safe_level_3);
		safeLevelText = (TextView) findViewById(R.id.tv_safe_level);
		displayCheckBox = (CheckBox) findViewById(R.id.cb_display);
		// Unlike the top-bar views, the retry button and checkbox are used without a null check,
		// so the layout must contain them.
		retryButton.setOnClickListener(this);
		displayCheckBox.setOnClickListener(this);

		// The meter is recomputed from the whole text after every edit; only afterTextChanged does
		// any work.
		newPwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String pwd = s.toString();
				// Empty text and text shorter than 6 characters both show the low label with all
				// three bars grey, so "abc12" (5 chars) never reaches the strength check.
				if (CommonUtils.isEmpty(pwd)) {
					safeLevelText.setText(getString(R.string.level_low));
					ImageViewUtils.setImageResource(safeLevel1Image, R.drawable.safety_default);
					ImageViewUtils.setImageResource(safeLevel2Image, R.drawable.safety_default);
					ImageViewUtils.setImageResource(safeLevel3Image, R.drawable.safety_default);
				} else if (pwd.length() < 6) {
					safeLevelText.setText(getString(R.string.level_low));
					ImageViewUtils.setImageResource(safeLevel1Image, R.drawable.safety_default);
					ImageViewUtils.setImageResource(safeLevel2Image, R.drawable.safety_default);
					ImageViewUtils.setImageResource(safeLevel3Image, R.drawable.safety_default);
				} else {
					// Level 0 lights one bar, level 1 two bars, level 2 all three; a 6-character
					// password scored 1 shows the middle label with bars one and two lit.
					int level = PasswordStrengthUtils.checkPasswordStrength(pwd);
					switch (level) {
					case 0:
						safeLevelText.setText(getString(R.string.level_low));
						ImageViewUtils.setImageResource(safeLevel1Image, R.drawable.safety_low);
						ImageViewUtils.setImageResource(safeLevel2Image, R.drawable.safety_default);
						ImageViewUtils.setImageResource(safeLevel3Image, R.drawable.safety_default);
						break;
					case 1:
						safeLevelText.setText(getString(R.string.level_middle));
						ImageViewUtils.setImageResource(safeLevel1Image, R.drawable.safety_middle);
						ImageViewUtils.setImageResource(safeLevel2Image, R.drawable.safety_middle);
						ImageViewUtils.setImageResource(safeLevel3Image, R.drawable.safety_default);
						break;
					case 2:
						safeLevelText.setText(getString(R.string.level_high));
						ImageViewUtils.setImageResource(safeLevel1Image, R.drawable.safety_high);
						ImageViewUtils.setImageResource(safeLevel2Image, R.drawable.safety_high);
						ImageViewUtils.setImageResource(safeLevel3Image, R.drawable.safety_high);
						break;
					// Any other level leaves the label and bars as they were drawn for the
					// previous text.
					default:
						break;
					}
				}
			}
		});
	}

	/** 回退页面 */
	private void exitPage() {
		// RESULT_OK is returned only when a change has succeeded; otherwise the result is left
		// unset.
		if (modifySuccess) {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

	private void togglePasswordVisibility() {// 切换密码可见模式
		if (displayCheckBox != null) {
			// Both password fields switch together: checked shows plain text, unchecked masks them
			// again.
			if (displayCheckBox.isChecked()) {
				if (oldPwdEdit != null)
					oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				if (newPwdEdit != null)
					newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				if (oldPwdEdit != null)
					oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				if (newPwdEdit != null)
					newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}
	}

	/** 提交密码更改 */
	private void submitModify() {
		// Fields start as empty strings, so a missing view is validated as an empty value rather
		// than causing a null error.
		String oldPwd = "", newPwd = "", verifyCode = "";
		if (oldPwdEdit != null)
			oldPwd = oldPwdEdit.getText().toString().trim();
		if (newPwdEdit != null)
			newPwd = newPwdEdit.getText().toString().trim();
		if (verifyCodeEdit != null)
			verifyCode = verifyCodeEdit.getText().toString().trim();

		// Both passwords must pass CommonUtils.checkPassword; on failure the method returns with
		// no request and no dialog.
		boolean pwdValid = CommonUtils.checkPassword(context, oldPwd) && CommonUtils.checkPassword(context, newPwd);

		if (!pwdValid) {
			return;
		} else if (TextUtils.isEmpty(verifyCode)) {
			ToastUtils.showToast(R.string.verify_code_empty_tip);
			return;
		}
		// The loading dialog is shown before submitting and hidden by whichever callback helper
		// runs.
		showProgressDialogRes(R.string.request_tip);
		PasswordModifyRequest request = new PasswordModifyRequest(new MessageCallback() {

			@Override
			public void onFailure(String error) {
				onModifyError(error);
			}

			@Override
			public void onSuccess(String code, String message) {
				onModifySuccess(code, message);
			}
		});
		request.setPhoneNum(userId);
		request.setSessionId(MyApplication.getInstance().getSessionId());
		// Both passwords go out as SHA-256 hex digests of the trimmed text, while the verification
		// code is sent as typed.
		request.setOldPassword(HashUtils.sha256Hex(oldPwd));
		request.setNewPassword(HashUtils.sha256Hex(newPwd));
		request.setVerifyCode(verifyCode);
		RequestManager.getInstance().submit(request);
	}

	/** 获取验证码 */
	private void requestVerifyCode() {
		// Shows the loading dialog, then sends a code request for userId; the success callback
		// passes the server's timeout on to the countdown toast.
		showProgressDialogRes(R.string.request_tip);
		VerifyCodeRequest request = new VerifyCodeRequest(new StatusCallback() {

			@Override
			public void onSuccess(int timeout) {
				showVerifyCodeSent(timeout);
			}

			@Override
			public void onFailure(String errorCode) {
				showVerifyError(errorCode);
			}
		});
		request.setPhoneNum(userId);
		request.setAction(3);
		request.setType(2);
		RequestManager.getInstance().submit(request);
	}

	@Override
	public void onBackPressed() {
		// Back presses go through exitPage so that a successful change is reported as RESULT_OK.
		super.onBackPressed();
		// 正常返回键返回
		exitPage();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored fields, and the base class's onClick
		// still runs after any branch.
		if (retryButton == v) {
			requestVerifyCode();
		} else if (operTextView == v) {// 提交按钮
			submitModify();
		} else if (backImage == v) {
			// 后退键返回
			exitPage();
		} else if (displayCheckBox == v) {
			togglePasswordVisibility();
		}
		super.onClick(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		setTopTitle(getResources().getString(R.string.modifyPassword));

		// initViews needs the layout set above, because every lookup uses findViewById.
		initViews();
	}

	@Override
	public void onDestroy() {
		// The countdown is stopped and the meter bitmaps are recycled before the base class tears
		// down.
		retryButton.stop();
		ImageViewUtils.recycleBitmap(safeLevel1Image);
		ImageViewUtils.recycleBitmap(safeLevel2Image);
		ImageViewUtils.recycleBitmap(safeLevel3Image);
		super.onDestroy();
	}

}
