/*
 * Connects to a Wi-Fi network whose SSID and cipher type arrive in the launching intent. onCreate
 * reads both before initViews shows the SSID. Tapping login checks the password length, builds a
 * WPA configuration through WifiManagerHelper and connects with a callback. That callback shows a
 * loading dialog on start; on success it returns RESULT_OK and closes the screen, while errors and
 * failures dismiss the dialog and show a toast. The help link opens FAQActivity.
 */
package com.hikvision.automobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.haizhen.customone.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.config.LogTags;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.WifiManagerHelper;

/**
 * Wifi连接界面
 *
 */
public class WifiConnectActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = WifiConnectActivity.class.getSimpleName();

	private Context context;
	private EditText passwordEdit;
	private Button loginButton;

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		((TextView) findViewById(R.id.tv_wifi_name)).setText(ssid);
		passwordEdit = (EditText) this.findViewById(R.id.et_wifi_password);
		loginButton = (Button) this.findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_help)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:// 登录wifi
			// 加密类型为3时，校验密码长度至少8位
			if (cipherType == 3
					&& passwordEdit.getText().toString().length() < 8) {
				Toast.makeText(context, getString(R.string.wifi_password_too_short), Toast.LENGTH_SHORT).show();
				return;
			}
			// An exception thrown while building or starting the connection is only printed, and
			// the screen stays as it was.
			try {
				// 调用wifi操作管理类连接方法
				WifiConfiguration wifiConfig = WifiManagerHelper.getInstance()
						.createConfiguration(ssid, passwordEdit.getText().toString().trim(),
								WifiManagerHelper.WifiCipherType.WIFICIPHER_WPA);
				WifiManagerHelper.getInstance().connect(wifiConfig, new WifiManagerHelper.WifiCallback() {

					@Override
					public void onConnectSuccess(NetworkInfo networkInfo) {
						Logger.debug(LogTags.WIFI, "------wifi connect success");
						dismissLoading();
						// The result is set before finish so that the launching screen receives
						// RESULT_OK.
						setResult(Activity.RESULT_OK);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, getString(R.string.wifi_already_connected), Toast.LENGTH_SHORT)
										.show();
							}
						});
						finish();
					}

					@Override
					public void onDisconnected(NetworkInfo networkInfo) {
						dismissLoading();
						Logger.debug(LogTags.WIFI, "------wifi disconnect");
					}

					@Override
					public void onConnectStart() {
						showLoadingDialog(getString(R.string.connect_to_device));
						Logger.debug(LogTags.WIFI, "------wifi connect start");
					}

					@Override
					public void onConnectError() {
						dismissLoading();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, getString(R.string.wifi_connect_failed), Toast.LENGTH_SHORT)
										.show();
							}
						});
					}

					@Override
					public void onConnectFailure(int code) {
						dismissLoading();
						String message = WifiConnectActivity.this.getString(R.string.wifi_connect_failure);
						// Codes 1 to 4 each select a specific message; any other code keeps the
						// general failure text.
						switch (code) {
						case 1:
							message = WifiConnectActivity.this.getString(R.string.wifi_open_failure);
							break;
						case 2:
							message = WifiConnectActivity.this.getString(R.string.wifi_add_network_failure);
							break;
						case 3:
							message = WifiConnectActivity.this.getString(R.string.wifi_enable_network_failure);
							break;
						case 4:
							message = WifiConnectActivity.this.getString(R.string.wifi_connect_timeout);
							break;
						default:
							break;
						}
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						Logger.debug(LogTags.WIFI, "------wifi connect fail");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_help:// 帮助
			Intent i = new Intent(this, FAQActivity.class);
			startActivity(i);
			break;

		default:
			break;
		}
	}

	/**
	 * Both are read from the intent in onCreate. cipherType defaults to 0 when the extra is
	 * absent, which skips the password length check.
	 */
	private int cipherType;
	private String ssid;

	/**
	 * 描述：创建Activity时调用
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置Activity布局文件
		setContentView(R.layout.activity_wifi_connect);
		// 设置标题
		setTopTitle(getResources().getString(R.string.wifi_connect));
		// context, ssid and cipherType must be set before initViews, which shows ssid, and before
		// any click can use them.
		context = this;
		ssid = getIntent().getStringExtra("ssid");
		cipherType = getIntent().getIntExtra("cipher", 0);
		// 初始化Activity控件
		initViews();
	}
}
