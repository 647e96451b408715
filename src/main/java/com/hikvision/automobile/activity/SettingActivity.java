/*
 * Settings screen for a connected camera device. It registers with RtspClientManager for a fixed
 * set of command ids, requests all parameters, fills its text and switch rows from the JSON reply,
 * and sends each user change back as a command. Replies arrive in onData, which switches on the
 * message id and moves UI work to the main thread through runOnUiThread or one of three Handler
 * instances. Option lists take a round trip: a row click sends command 9, the reply opens
 * ParamsListActivity, and onActivityResult maps the chosen position through optionKeys and
 * optionLabels before sending command 2. SD lock, unlock, reset and format, Wi-Fi credentials,
 * device time and device reset each run through their own dialog and reply id, and timers drive
 * the time dialog's live clock and a 30 second format timeout.
 */
package com.hikvision.automobile.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.DataListener;
import com.hikvision.automobile.callback.EventNotifier;
import com.hikvision.automobile.config.LogTags;
import com.hikvision.automobile.customview.ChildClickableLinearLayout;
import com.hikvision.automobile.model.ChangeWIFIJson;
import com.hikvision.automobile.model.GetAllParamsJson;
import com.hikvision.automobile.model.GetDeviceInfoJson;
import com.hikvision.automobile.model.GetOptionsJson;
import com.hikvision.automobile.model.GetSDInfoJson;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.preference.MySwitchPreference;
import com.hikvision.automobile.preference.MyTextPreference;
import com.hikvision.automobile.utils.ActivityStack;
import com.hikvision.automobile.utils.CacheHolder;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.DisplayTextUtils;
import com.hikvision.automobile.utils.ErrorCodeTable;
import com.hikvision.automobile.utils.InputFilters;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.ResponseParser;
import com.hikvision.automobile.utils.RtspClientManager;
import com.hikvision.automobile.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements DataListener so that, once requestParams has registered this instance under tag,
 * RtspClientManager delivers replies for the listed command ids to onData.
 */
public class SettingActivity extends BaseActivity implements DataListener {

	private MyTextPreference videoEncodeModePref;
	private MyTextPreference videoQualityPref;
	private MyTextPreference videoStandardPref;
	private MyTextPreference gSensorSensitivityPref;
	private MyTextPreference videoLogDurationPref;
	private MyTextPreference sdCardStatusPref;
	private MyTextPreference sdCardLockPref;
	private MyTextPreference sdCardResetPref;
	private MySwitchPreference gpsSwitchPref;
	private MySwitchPreference fatigueDrivingTipPref;
	private MySwitchPreference recCycleCoverPref;
	private MySwitchPreference motionDetectPref;
	private MySwitchPreference wdrSwitchPref;
	private MySwitchPreference turnOnLightTipPref;
	private MySwitchPreference soundSwitchPref;
	private MySwitchPreference mobileDataPref;
	private MyTextPreference languagePref;
	private MyTextPreference evBiasIdxPref;
	private MySwitchPreference intelligentDetecPref;
	private MySwitchPreference distCorrPref;
	private MyTextPreference poweroffDelayPref;
	private MyTextPreference lcdAutoPoweroffPref;
	private MyTextPreference deviceTypePref;
	private MyTextPreference deviceUpgradePref;
	private MyTextPreference changeWifiModePref;
	private MyTextPreference resvPref;
	private MyTextPreference cleanSdPref;
	private MyTextPreference resetStatusPref;
	private MySwitchPreference dvModeSwitchPref;
	private ChildClickableLinearLayout dvOffLayout;
	private ImageView dvMaskImage;
	private MyTextPreference redLinePref;
	private MySwitchPreference trafficLightRemindPref;
	private MySwitchPreference frontStartRemindPref;
	private MySwitchPreference speedLimitRecognitionPref;
	private MySwitchPreference parkingMonitorPref;
	private MySwitchPreference usbDevicePatternPref;
	private MyTextPreference adasModePref;
	private MyTextPreference voiceModePref;
	private MyTextPreference voiceVolumePref;

	/**
	 * Read from RtspClientManager in onCreate and only passed on, as the "tokenNumber" extra, to
	 * ResvActivity when the resv row is clicked.
	 */
	private int tokenNumber;
	private final String tag = SettingActivity.class.getSimpleName();

	private MyTextPreference videoAspectRatioPref;
	private MyTextPreference datePref;
	private MyTextPreference videoResolutionPref;

	/**
	 * Raw device values and their display labels at matching indexes; showOptions refills both and
	 * onActivityResult reads both with the returned position, so they must stay aligned and
	 * untouched between those two calls.
	 */
	private List<String> optionKeys = new ArrayList<String>();
	private List<String> optionLabels = new ArrayList<String>();

	/**
	 * Whether the time dialog follows the phone clock; starts true and keeps the last checkbox
	 * state for later openings of the dialog within this activity instance.
	 */
	private Boolean syncSystemTime = true;
	/**
	 * Chooses the screen opened by the device-info reply (id 11): true opens
	 * DeviceUpgradeActivity, false DeviceInfoActivity; set by storageClickListener just before
	 * command 11 is sent.
	 */
	private boolean upgradeMode = false;
	/**
	 * Set when an SD reset is confirmed; the next 102 reply with sdLockState "locked" shows the
	 * reset toast instead of the unlock toast, broadcasts "format success" and clears the flag.
	 */
	private boolean sdResetPending = false;

	/**
	 * Non-null only while a format waits for its 4 reply; formatSdCard checks it so a second
	 * confirm does not arm a second timeout.
	 */
	private Timer formatTimeoutTimer = null;

	private DatePicker mDatePicker;
	private NumberPicker mHourPicker;
	private NumberPicker mMinutePicker;
	private NumberPicker mSecondPicker;
	private CheckBox syncSystemTimeBox;
	private Timer clockTimer;
	private TimerTask clockTask;
	/**
	 * The clock shown in the time dialog: the timer thread advances mSecond, and uiHandler carries
	 * each wrap into minutes and hours.
	 */
	private int mHour;
	private int mMinute;
	private int mSecond;
	/**
	 * Holds the lock state from before the pending change ("unlocked" while locking, "locked"
	 * while unlocking or resetting), so the 102 reply in MessageHandler knows which new state to
	 * display.
	 */
	private String sdLockState;

	/**
	 * Bound to the main looper. handleMessage serves the clock task's messages and reads mSecond
	 * directly, ignoring msg.arg1; refreshSummaryTask is posted here as a Runnable, so it never
	 * passes through handleMessage.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The timer thread can still post after finishing starts, so updates are skipped then.
			if (!(SettingActivity.this.isFinishing())) {
				mSecondPicker.setValue(mSecond);
				// A second of 0 means the timer just wrapped from 59, so one minute is added; e.g.
				// 12:59:59 ticks to second 0, minute 60 becomes 0 and the hour becomes 13.
				if (mSecond == 0) {
					mMinute++;
					if (mMinute == 60) {
						mMinute = 0;
						mHour++;
						// At the hour wrap from 23 to 0 the date picker is reset to the phone's
						// current date rather than advanced by one day.
						if (mHour == 24) {
							mHour = 0;
							Calendar calendar = Calendar.getInstance();
							mDatePicker.init(calendar.get(Calendar.YEAR),
									calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
						}
						mHourPicker.setValue(mHour);
					}
					mMinutePicker.setValue(mMinute);
				}
			}
		}
	};

	private ErrorCodeTable errorCodeHelper;

	/**
	 * Dialog for putting a password on an unlocked card. The displayed lock state changes only
	 * when the device answers with 102, which MessageHandler handles using sdLockState.
	 */
	private void showUnlockSdDialog() {
		View unlockSdPsdContent = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_input_sd_psd, null);
		final EditText etPassword = (EditText) unlockSdPsdContent.findViewById(R.id.et_psd);
		final EditText etPasswordConfirm = (EditText) unlockSdPsdContent.findViewById(R.id.et_psd_again);
		unlockSdPsdContent.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissLoading();
			}
		});

		unlockSdPsdContent.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String psd = etPassword.getText().toString();
				String confirmPsd = etPasswordConfirm.getText().toString();
				// Both entries must be exactly six characters; failures show a toast through
				// weakHandler (code -1) and return without calling dismissLoading.
				if (CommonUtils.isEmpty(psd) || psd.length() != 6 || CommonUtils.isEmpty(confirmPsd)
						|| confirmPsd.length() != 6) {
					sendMessageWhat(-1, getString(R.string.psd_enter_hint));
					return;
				}
				if (!confirmPsd.equals(psd)) {
					sendMessageWhat(-1, getString(R.string.psd_different_hint));
					return;
				}
				// The encoded form is cached in sdPassword so later unlock and clean checks
				// compare against it without asking the device again.
				String convertedPsd = SettingActivity.this.encryptPassword(psd);
				sdPassword = convertedPsd;
				RtspClientManager.getInstance().sendSdPassword(convertedPsd);
				// Records the pre-change state, so the 102 reply flips the row to locked.
				sdLockState = "unlocked";
				dismissLoading();
			}
		});

		showDialog(unlockSdPsdContent, R.style.dialog, null, null, null, true);
	}

	/**
	 * Confirm dialog for formatting the card; refused with a toast while CacheHolder.cache holds
	 * any entry.
	 */
	private void showFormatSdDialog() {
		if (isFinishing()) {
			return;
		}
		if (CacheHolder.cache.size() > 0) {
			ToastUtils.show(R.string.clean_sd_card_tips);
			return;
		}
		View content = LayoutInflater.from(this).inflate(R.layout.dialog_format_sdcard, null);
		((TextView) content.findViewById(R.id.confirm_content)).setText(R.string.is_clean_sd);
		content.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissLoading();
			}
		});
		content.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				formatSdCard();
			}
		});
		showDialog(content, R.style.dialog, null, null, null, true);
	}

	/**
	 * Confirm dialog for a device reset; the 12 reply shows a toast and sends command 32, and the
	 * 32 reply finishes this activity.
	 */
	private void showResetSdDialog() {
		if (isFinishing())
			return;
		View content = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel, null);
		((TextView) content.findViewById(R.id.confirm_content)).setText(R.string.tip);
		content.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissLoading();
			}
		});
		content.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetDevice();
				dismissLoading();
			}
		});
		showDialog(content, R.style.dialog, null, null, null, true);
	}

	private void resetDevice() {
		RtspClientManager.getInstance().sendParams(12, null, null);
	}

	/**
	 * Sends format command 4 with "D:" and arms a 30 s timeout. A 4 reply cancels the timer and
	 * reports success; otherwise SdFormatTimeoutTask posts 0 to messageHandler, which shows the
	 * failure toast.
	 */
	private void formatSdCard() {
		showLoadingDialog(getString(R.string.sd_formatting));
		RtspClientManager.getInstance().sendParams(4, "D:", null);
		if (formatTimeoutTimer == null) {
			formatTimeoutTimer = new Timer();
			formatTimeoutTimer.schedule(new SdFormatTimeoutTask(), 30000L);
		}
	}

	/**
	 * Time dialog: pickers show either the live phone time (sync checked) or values the user
	 * edits, and confirm sends the assembled text as the "date_time" parameter.
	 */
	private void showChangeTimeDialog() {

		if (SettingActivity.this.isFinishing())
			return;

		View timePickerView = LayoutInflater.from(this).inflate(R.layout.dialog_change_time, null);

		mDatePicker = (DatePicker) timePickerView.findViewById(R.id.date);
		// Calendar months are 0-based, so 11 is December here and 0 below is January; the picker
		// is limited to that span of years.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, 2037);
		calendar.set(Calendar.MONTH, 11);
		calendar.set(Calendar.DAY_OF_MONTH, 31);
		long maxDate = calendar.getTimeInMillis();
		mDatePicker.setMaxDate(maxDate);

		calendar.set(Calendar.YEAR, 2008);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		long minDate = calendar.getTimeInMillis();
		mDatePicker.setMinDate(minDate);

		mHourPicker = (NumberPicker) timePickerView.findViewById(R.id.hour);
		mMinutePicker = (NumberPicker) timePickerView.findViewById(R.id.minute);
		mSecondPicker = (NumberPicker) timePickerView.findViewById(R.id.second);

		// Pickers are editable only when not following the phone clock.
		mHourPicker.setEnabled(!syncSystemTime);
		mMinutePicker.setEnabled(!syncSystemTime);
		mSecondPicker.setEnabled(!syncSystemTime);
		mDatePicker.setEnabled(!syncSystemTime);

		syncSystemTimeBox = (CheckBox) timePickerView.findViewById(R.id.syn_system_time);
		syncSystemTimeBox.setChecked(syncSystemTime);
		syncSystemTimeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				syncSystemTime = isChecked;
				mHourPicker.setEnabled(!syncSystemTime);
				mMinutePicker.setEnabled(!syncSystemTime);
				mSecondPicker.setEnabled(!syncSystemTime);
				mDatePicker.setEnabled(!syncSystemTime);

				// Turning sync back on snaps all pickers to the phone's current date and time
				// before the timer resumes advancing them.
				if (isChecked) {
					Calendar calendar = Calendar.getInstance();
					mHour = calendar.get(Calendar.HOUR_OF_DAY);
					mMinute = calendar.get(Calendar.MINUTE);
					mSecond = calendar.get(Calendar.SECOND);
					mHourPicker.setValue(mHour);
					mMinutePicker.setValue(mMinute);
					mSecondPicker.setValue(mSecond);
					mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH), null);
				}
			}
		});

		mDatePicker.setCalendarViewShown(false);
		// NumberPicker starts at 0 by default, so these maxima give 0–23 and 0–59.
		mHourPicker.setMaxValue(23);
		mMinutePicker.setMaxValue(59);
		mSecondPicker.setMaxValue(59);

		calendar = Calendar.getInstance();
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
		mSecond = calendar.get(Calendar.SECOND);

		mHourPicker.setValue(mHour);
		mMinutePicker.setValue(mMinute);
		mSecondPicker.setValue(mSecond);

		// A new timer each time the dialog opens, ticking every 1000 ms from now; cancelTimers
		// stops it on confirm, cancel, back and destroy.
		clockTimer = new Timer();
		clockTask = new TimerTask() {
			public void run() {

				// Ticks only while the box is checked, so in manual mode the user's picker values
				// stay put.
				if (syncSystemTimeBox.isChecked()) {
					Message msg = new Message();
					mSecond++;
					if (mSecond == 60) {
						mSecond = 0;
					}
					msg.arg1 = mSecond;
					uiHandler.sendMessage(msg);
				}
			}
		};
		clockTimer.schedule(clockTask, 0, 1000);

		timePickerView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds "yyyy-MM-dd HH:mm:ss"; DecimalFormat("00") pads single digits, e.g. hour
				// 9 becomes "09".
				DecimalFormat decimalFormat = new DecimalFormat("00");

				String timeString = "";

				// In sync mode the date comes from System.currentTimeMillis while the time comes
				// from the pickers, which the clock task has kept current.
				if (syncSystemTime) {
					long currentTime = System.currentTimeMillis();
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
					timeString = dateFormat.format(new Date(currentTime));
					Log.d(LogTags.debugTag, timeString);

				} else {
					// DatePicker months are 0-based, so month 2 is sent as "03".
					timeString = mDatePicker.getYear() + "-" + decimalFormat.format(mDatePicker.getMonth() + 1) + "-"
							+ decimalFormat.format(mDatePicker.getDayOfMonth());
				}

				timeString += " " + decimalFormat.format(mHourPicker.getValue()) + ":"
						+ decimalFormat.format(mMinutePicker.getValue()) + ":"
						+ decimalFormat.format(mSecondPicker.getValue());
				Logger.debug(tag, "time:" + timeString + "month:" + mDatePicker.getMonth());

				// Sent as command 2 with key "date_time", the same path as every other setting
				// change.
				RtspClientManager.getInstance().sendParams(2, timeString, "date_time");

				// This also cancels a pending format timeout, since cancelTimers clears
				// formatTimeoutTimer too.
				cancelTimers();
				datePref.setSummary(timeString);
				// Removing first keeps one refresh chain; after one second the summary starts
				// advancing by one second per second locally.
				uiHandler.removeCallbacks(refreshSummaryTask);
				uiHandler.postDelayed(refreshSummaryTask, 1000);
				dismissLoading();
			}
		});

		timePickerView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelTimers();
				dismissLoading();
			}
		});

		showDialog(timePickerView, R.style.dialog, null, null, null, false);

	}

	/**
	 * Stops the dialog clock and any format timeout; each field is checked for null and nulled
	 * after cancelling, so repeated calls do nothing extra.
	 */
	private void cancelTimers() {

		Logger.debug(tag, "canerTimerTask");
		if (clockTask != null) {
			clockTask.cancel();
			clockTask = null;
		}

		if (clockTimer != null) {
			clockTimer.cancel();
			clockTimer.purge();// 清楚timer已经取消的task
			clockTimer = null;
		}

		if (formatTimeoutTimer != null) {
			formatTimeoutTimer.cancel();
			formatTimeoutTimer = null;
		}
	}

	/**
	 * Left-pads to three digits for encryptPassword: 5 gives "005", 42 gives "042", 255 stays
	 * "255"; values with three or more digits pass unchanged.
	 */
	private String padThreeDigits(int value) {
		String padded = String.valueOf(value);
		switch (padded.length()) {
			case 1: {
				padded = "00" + padded;
				break;
			}
			case 2: {
				padded = "0" + padded;
				break;
			}
			default: {
				break;
			}
		}
		return padded;
	}

	/**
	 * Returns the value under key from the first array entry that has it, or "" when none does, so
	 * callers can call equals without a null check.
	 */
	private String getJsonString(JSONArray jArray, String key) {
		String str = "";
		for (int i = 0; i < jArray.size(); i++) {
			if (jArray.getJSONObject(i).containsKey(key)) {
				str = jArray.getJSONObject(i).getString(key);
				break;
			}
		}
		return str;
	}

	/**
	 * Wi-Fi credential dialog, prefilled with the phone's current SSID with quote marks stripped;
	 * name and password fields get InputFilters before input.
	 */
	private void showWifiDialog(final Context context) {

		if (this.isFinishing()) {
			return;
		}

		final EditText wifiNameEdit, wifiPasswordEdit, wifiPasswordAgainEdit;

		View view = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_wifi_alert, null);

		wifiNameEdit = (EditText) view.findViewById(R.id.wifi_name);
		TextView wifiNameText = (TextView) view.findViewById(R.id.tv_wifi_name);
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		String ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
		wifiNameEdit.setText(ssid);
		wifiNameText.setText(ssid);
		InputFilters.applyNameFilter(wifiNameEdit);

		wifiPasswordEdit = (EditText) view.findViewById(R.id.wifi_password);
		wifiPasswordAgainEdit = (EditText) view.findViewById(R.id.wifi_password_second);

		InputFilters.applyCommandFilter(wifiPasswordEdit);
		InputFilters.applyCommandFilter(wifiPasswordAgainEdit);

		view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissLoading();
			}
		});

		view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String wifiName = wifiNameEdit.getText().toString().trim();
				String wifiPassword = wifiPasswordEdit.getText().toString().trim();
				String wifiPasswordAgain = wifiPasswordAgainEdit.getText().toString().trim();
				// Name must be 1–20 characters and password 8–20 after trimming, and both password
				// fields must match; e.g. a 6-character password shows password_less. Valid input
				// sends 1554, whose reply runs WifiChangeTask.
				if (wifiName.length() > 0 && wifiName.length() <= 20) {
					if (wifiPassword.length() >= 8 && wifiPassword.length() <= 20) {
						if (!wifiPassword.equals(wifiPasswordAgain)) {
							showToast(context, getString(R.string.password_different));
						} else {
							RtspClientManager.getInstance().sendWifiChange(1554, wifiName, wifiPassword);
						}
					} else {
						showToast(context, getString(R.string.password_less));
					}
				} else {
					showToast(context, getString(R.string.wifi_less));
				}
			}
		});

		showDialog(view, R.style.dialog, null, null, null, true);
	}

	/**
	 * Shows the value from the first entry holding paramType, translated per key; when no entry
	 * has it the row is hidden, so rows the device does not report disappear.
	 */
	private void setPreferenceSummary(MyTextPreference preference, JSONArray params, String paramType) {
		for (int i = 0; i < params.size(); i++) {
			if (params.getJSONObject(i).containsKey(paramType)) {
				if ("voice_mode".equals(paramType)) {
					preference.setSummary(DisplayTextUtils.getVoiceModeText(this,
							params.getJSONObject(i).getString(paramType)));
				} else if ("voice_volume".equals(paramType)) {
					preference.setSummary(
							DisplayTextUtils.getLevelText(this, params.getJSONObject(i).getString(paramType)));
				} else {
					preference.setSummary(
							DisplayTextUtils.translateValue(params.getJSONObject(i).getString(paramType)));
				}
				return;
			}
		}
		preference.setVisibility(View.GONE);
	}

	/**
	 * Built on the main thread with no looper argument, so it runs on the main looper; holds the
	 * activity weakly and handles SD lock replies plus -1 toast requests from sendMessageWhat.
	 */
	private static class MessageHandler extends Handler {
		WeakReference<SettingActivity> activityRef;

		public MessageHandler(SettingActivity activity) {
			activityRef = new WeakReference<SettingActivity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {

			SettingActivity settingActivity = activityRef.get();
			switch (msg.what) {
				case 101:
					// 101 reply: "unlocked" greys out reset, "locked" enables reset and requests
					// the stored password (103), "nonsupport" disables the lock and reset rows.
					String sdStatus = JSON.parseObject(msg.obj.toString()).getString("sd_status");
					settingActivity.sdCardLockPref.setSummary(DisplayTextUtils.translateValue(sdStatus));
					if ("unlocked".equals(sdStatus)) {
						settingActivity.sdCardResetPref.setTitleColorGray();
						settingActivity.sdCardResetPref.setEnabled(false);
						settingActivity.dismissLoading();
					} else if ("locked".equals(sdStatus)) {
						settingActivity.sdCardResetPref.setTitleColorNormal();
						settingActivity.sdCardResetPref.setEnabled(true);
						settingActivity.requestSdPassword();
					} else if ("nonsupport".equals(sdStatus)) {
						settingActivity.sdCardLockPref.setEnabled(false);
						settingActivity.sdCardResetPref.setTitleColorGray();
						settingActivity.sdCardResetPref.setEnabled(false);
						settingActivity.dismissLoading();
					}
					break;
				case 103:
					// 103 reply: keeps the device's encoded password for the unlock and clean-card
					// checks.
					settingActivity.sdPassword = JSON.parseObject(msg.obj.toString()).getString("sd_passwd");
					settingActivity.dismissLoading();
					break;
				case 104:
					// 104 reply: answered at once with sendSdStatus("locked", "false").
					RtspClientManager.getInstance().sendSdStatus("locked", "false");
					break;
				case 102:
					// 102 reply: the lock change was accepted; the previous state in sdLockState
					// decides the new label, toast and whether reset is enabled.
					if ("unlocked".equals(settingActivity.sdLockState)) {
						settingActivity.sdCardLockPref.setSummary(DisplayTextUtils.translateValue("locked"));
						settingActivity.sdCardResetPref.setTitleColorNormal();
						settingActivity.sdCardResetPref.setEnabled(true);
						settingActivity.showToast(settingActivity, settingActivity.getString(R.string.sd_lock_success));
					} else if ("locked".equals(settingActivity.sdLockState)) {
						settingActivity.sdCardLockPref.setSummary(DisplayTextUtils.translateValue("unlocked"));
						settingActivity.sdCardResetPref.setTitleColorGray();
						settingActivity.sdCardResetPref.setEnabled(false);
						if (!settingActivity.sdResetPending) {
							settingActivity.showToast(settingActivity, settingActivity.getString(R.string.sd_unlock_success));
						} else {
							settingActivity.showToast(settingActivity, settingActivity.getString(R.string.sd_reset_success));
							settingActivity.sdResetPending = false;
							Intent intent = new Intent();
							intent.setAction("format success");
							settingActivity.sendBroadcast(intent);
						}
						// Listeners registered with EventNotifier are told after every successful
						// unlock or reset.
						EventNotifier.getInstance().notifyEvent();
					}
					break;
				// Posted by onData after a successful video_standard change; re-requests all
				// parameters (command 3) so dependent rows refresh.
				case 2:
					RtspClientManager.getInstance().sendParams(3, null, null);
					break;
				// Falls through into default, which only breaks.
				case -1:
					settingActivity.showToast(settingActivity, msg.obj.toString());
				default:
					break;
			}
		}
	}

	/**
	 * Created during field initialisation, which runs before onCreate, so sendMessageWhat is
	 * usable from the first listener.
	 */
	private MessageHandler weakHandler = new MessageHandler(this);

	/**
	 * Wraps what and obj in a pooled Message and queues it on weakHandler.
	 */
	private void sendMessageWhat(int what, String obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		weakHandler.sendMessage(msg);
	}

	/**
	 * Unlock dialog: the encoded input must equal password (the value from the 103 reply or the
	 * last lock dialog); on a match it records "locked" as the prior state and sends
	 * sendSdStatus("unlocked", "false").
	 */
	private void showSetSdPasswordDialog(final String password) {
		View setPsdContent = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_set_sd_psd, null);
		final EditText etPassword = (EditText) setPsdContent.findViewById(R.id.et_psd);

		setPsdContent.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissLoading();
			}
		});

		setPsdContent.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String psd = etPassword.getText().toString();
				if (CommonUtils.isEmpty(psd)) {
					sendMessageWhat(-1, getString(R.string.psd_enter_hint));
					return;
				}
				String convertedPsd = encryptPassword(psd);
				if (!convertedPsd.equals(password)) {
					sendMessageWhat(-1, getString(R.string.psd_error_hint));
					return;
				}
				sdLockState = "locked";
				RtspClientManager.getInstance().sendSdStatus("unlocked", "false");
				dismissLoading();
			}
		});
		showDialog(setPsdContent, R.style.dialog, null, null, null, true);
	}

	/**
	 * Turns a decimal password into twelve digits: parse, bitwise not, xor with mask, then print
	 * the low four bytes as three-digit decimals. raw must be decimal digits; otherwise BigInteger
	 * throws NumberFormatException.
	 */
	private String encryptPassword(String raw) {
		BigInteger mask = new BigInteger("EA280B59", 16);
		BigInteger bigInteger = new BigInteger(raw, 10);
		// For any non-negative input, not() is negative and stays negative after xor with the
		// positive mask, so the long's hex text is 16 characters and its last 8 are the low 32
		// bits.
		bigInteger = bigInteger.not();
		bigInteger = bigInteger.xor(mask);
		String psdHex = Long.toHexString(bigInteger.longValue());
		// Splits those 8 hex digits into bytes, lowest first; output is highest first, e.g. low
		// bits 0a1b2c3d give 10, 27, 44, 61 and "010027044061".
		int one = Integer.parseInt(psdHex.substring(psdHex.length() - 2, psdHex.length()), 16);
		int two = Integer.parseInt(psdHex.substring(psdHex.length() - 4, psdHex.length() - 2), 16);
		int three = Integer.parseInt(psdHex.substring(psdHex.length() - 6, psdHex.length() - 4), 16);
		int four = Integer.parseInt(psdHex.substring(psdHex.length() - 8, psdHex.length() - 6), 16);
		StringBuilder dest = new StringBuilder();
		dest.append(padThreeDigits(four)).append(padThreeDigits(three)).append(padThreeDigits(two)).append(padThreeDigits(one));
		return dest.toString();
	}

	/**
	 * Applies a reply-3 parameter array to the screen on the main thread; rows whose key is
	 * missing are hidden by the setters.
	 */
	class ParamsUpdateTask implements Runnable {
		GetAllParamsJson paramsJson;

		public ParamsUpdateTask(GetAllParamsJson json) {
			paramsJson = json;
		}

		@Override
		public void run() {
			JSONArray params = paramsJson.getParam();
			if (params != null) {
				SettingActivity.this.setPreferenceSummary(datePref, params, "date_time");
				SettingActivity.this.setPreferenceSummary(videoResolutionPref, params,
						"video_resolution");
				SettingActivity.this.setPreferenceSummary(videoAspectRatioPref, params,
						"video_aspectratio");
				SettingActivity.this.setPreferenceSummary(videoEncodeModePref, params,
						"video_encodemode");
				SettingActivity.this.setPreferenceSummary(videoQualityPref, params,
						"video_quality");
				SettingActivity.this.setPreferenceSummary(videoStandardPref, params,
						"video_standard");
				SettingActivity.this.setPreferenceSummary(videoLogDurationPref, params,
						"video_log_duration");
				SettingActivity.this.setPreferenceSummary(gSensorSensitivityPref, params,
						"g_sensor_sensitity");
				SettingActivity.this.setPreferenceSummary(languagePref, params, "language");
				SettingActivity.this.setPreferenceSummary(evBiasIdxPref, params, "ev_bias_idx");
				SettingActivity.this.setPreferenceSummary(poweroffDelayPref, params, "poweroff_delay");
				SettingActivity.this.setPreferenceSummary(lcdAutoPoweroffPref, params, "lcd_autopoweroff");
				SettingActivity.this.setPreferenceSummary(adasModePref, params, "adas_mode");
				SettingActivity.this.setPreferenceSummary(voiceModePref, params, "voice_mode");
				SettingActivity.this.setPreferenceSummary(voiceVolumePref, params, "voice_volume");
				SettingActivity.this.setSwitchState(gpsSwitchPref, params, "gps");
				SettingActivity.this.setSwitchState(intelligentDetecPref, params, "intelligent_detec");
				SettingActivity.this.setSwitchState(fatigueDrivingTipPref, params,
						"fatigue_driving_tip");
				SettingActivity.this.setSwitchState(recCycleCoverPref, params, "rec_cyclecover");
				SettingActivity.this.setSwitchState(motionDetectPref, params, "motion_detect");
				SettingActivity.this.setSwitchState(wdrSwitchPref, params, "wdr_switch");
				SettingActivity.this.setSwitchState(turnOnLightTipPref, params, "turn_on_light_tip");
				SettingActivity.this.setSwitchState(trafficLightRemindPref, params,
						"traffic_light_remind");
				SettingActivity.this.setSwitchState(frontStartRemindPref, params,
						"front_start_remind");
				SettingActivity.this.setSwitchState(speedLimitRecognitionPref, params,
						"speed_limit_recognition");
				SettingActivity.this.setSwitchState(parkingMonitorPref, params, "parking_monitor");
				SettingActivity.this.setSwitchState(usbDevicePatternPref, params,
						"usb_device_pattern");
				SettingActivity.this.setSwitchState(soundSwitchPref, params, "sound_switch");
				SettingActivity.this.setSwitchState(mobileDataPref, params, "mobile_data");
				SettingActivity.this.setSwitchState(distCorrPref, params, "dist_corr");
				SettingActivity.this.setSwitchState(dvModeSwitchPref, params, "dev_DV_mode");
				// With DV mode on, the mask image covers the ADAS group and its children stop
				// taking clicks.
				boolean isDVopen = dvModeSwitchPref.getChecked().equalsIgnoreCase("on");
				if (isDVopen) {
					dvMaskImage.setVisibility(View.VISIBLE);
					dvOffLayout.setChildClickable(false);
				} else {
					dvMaskImage.setVisibility(View.GONE);
					dvOffLayout.setChildClickable(true);
				}
				// "no card" disables the clean row; only messageHandler code 2 enables it again.
				String sdCardStatus = getJsonString(params, "sd_card_status");
				if (sdCardStatus.equals("no card")) {
					cleanSdPref.setEnabled(false);
					cleanSdPref.setTitleColorGray();
				}

				// Copies resv through resv15 into LogTags statics, "" for any the device does not
				// send.
				LogTags.resv = getJsonString(params, "resv");
				LogTags.resv1 = getJsonString(params, "resv1");
				LogTags.resv2 = getJsonString(params, "resv2");
				LogTags.resv3 = getJsonString(params, "resv3");
				LogTags.resv4 = getJsonString(params, "resv4");
				LogTags.resv5 = getJsonString(params, "resv5");
				LogTags.resv6 = getJsonString(params, "resv6");
				LogTags.resv7 = getJsonString(params, "resv7");
				LogTags.resv8 = getJsonString(params, "resv8");
				LogTags.resv9 = getJsonString(params, "resv9");
				LogTags.resv10 = getJsonString(params, "resv10");
				LogTags.resv11 = getJsonString(params, "resv11");
				LogTags.resv12 = getJsonString(params, "resv12");
				LogTags.resv13 = getJsonString(params, "resv13");
				LogTags.resv14 = getJsonString(params, "resv14");
				LogTags.resv15 = getJsonString(params, "resv15");
			}
			// Runs even when params is null: asks for SD lock status (101) and restarts the date
			// clock at once.
			SettingActivity.this.requestSdStatus();
			uiHandler.removeCallbacks(refreshSummaryTask);
			uiHandler.post(refreshSummaryTask);
		}
	};

	/**
	 * Runs on the main thread for Wi-Fi replies 1552 and 1554: rval 0 offers a restart dialog, any
	 * other rval shows wifi_wrong followed by the code.
	 */
	class WifiChangeTask implements Runnable {
		ChangeWIFIJson wifiJson;

		public WifiChangeTask(ChangeWIFIJson json) {
			wifiJson = json;
		}

		@Override
		public void run() {
			if (wifiJson.getRval() == 0) {
				View content = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_ok_cancel, null);
				((TextView) content.findViewById(R.id.confirm_content)).setText(R.string.wifi_restart_hint);

				content.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissLoading();
					}
				});

				content.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SettingActivity.this.restartWifiAndExit();
						dismissLoading();
					}
				});
				showDialog(content, R.style.dialog, null, null, null, true);
			} else {
				showToast(SettingActivity.this,
						getString(R.string.wifi_wrong) + wifiJson.getRval());
			}
		}
	}

	/**
	 * Called from onData for reply 9; starts ParamsListActivity with translated labels, the
	 * current choice and the param key, and onActivityResult handles the pick.
	 */
	public void showOptions(GetOptionsJson option) {
		String currentOption = null;
		switch (option.getParam()) {
			case "video_resolution":
				currentOption = videoResolutionPref.getSummary();
				break;
			case "video_aspectratio":
				currentOption = videoAspectRatioPref.getSummary();
				break;
			case "video_encodemode":
				currentOption = videoEncodeModePref.getSummary();
				break;
			case "video_quality":
				currentOption = videoQualityPref.getSummary();
				break;
			case "video_standard":
				currentOption = videoStandardPref.getSummary();
				break;
			case "video_log_duration":
				currentOption = videoLogDurationPref.getSummary();
				break;
			case "ev_bias_idx":
				currentOption = evBiasIdxPref.getSummary();
				break;
			case "g_sensor_sensitity":
				currentOption = gSensorSensitivityPref.getSummary();
				break;
			case "poweroff_delay":
				currentOption = poweroffDelayPref.getSummary();
				break;
			case "lcd_autopoweroff":
				currentOption = lcdAutoPoweroffPref.getSummary();
				break;
			case "language":
				currentOption = languagePref.getSummary();
				break;
			case "adas_mode":
				currentOption = adasModePref.getSummary();
				break;
			case "voice_mode":
				currentOption = voiceModePref.getSummary();
				break;
			case "voice_volume":
				currentOption = voiceVolumePref.getSummary();
				break;
		}

		// Rebuilt in step so index i in both lists is the same option; e.g. options ["x","y"] with
		// position 1 returned later sends "y" and shows its label.
		optionKeys.clear();
		optionLabels.clear();
		for (int i = 0; i < option.getOptions().size(); i++) {
			optionKeys.add(option.getOptions().getString(i));
			if ("voice_mode".equals(option.getParam())) {
				optionLabels.add(DisplayTextUtils.getVoiceModeText(this, option.getOptions().getString(i)));
			} else if ("voice_volume".equals(option.getParam())) {
				optionLabels.add(DisplayTextUtils.getLevelText(this, option.getOptions().getString(i)));
			} else {
				optionLabels.add(DisplayTextUtils.translateValue(option.getOptions().getString(i)));
			}
		}
		CharSequence[] items = optionLabels.toArray(new CharSequence[optionLabels.size()]);
		Bundle args = new Bundle();
		args.putCharSequenceArray("key", items);
		args.putString("chosen", DisplayTextUtils.translateValue(currentOption));
		args.putString("param", option.getParam());
		Intent intent = new Intent(this, ParamsListActivity.class);
		intent.putExtras(args);
		startActivityForResult(intent, 0);
	}

	/**
	 * Any reported value other than "off" checks the switch; a missing key hides the row.
	 */
	public void setSwitchState(MySwitchPreference preference, JSONArray params, String paramType) {
		for (int i = 0; i < params.size(); i++) {
			if (params.getJSONObject(i).containsKey(paramType)) {
				boolean checked;
				if (params.getJSONObject(i).getString(paramType).equals("off")) {
					checked = false;
					preference.setCheck(checked);
				} else {
					checked = true;
					preference.setCheck(checked);
				}
				return;
			}
		}
		preference.setVisibility(View.GONE);
	}

	@Override
	public void finish() {

		// The current resolution label is returned with RESULT_OK to the caller on every finish,
		// including after Wi-Fi restart or reset.
		String videoResolution = videoResolutionPref.getSummary();

		Intent data = new Intent();
		data.putExtra("video_resolution", videoResolution);

		setResult(RESULT_OK, data);
		super.finish();
	}

	/**
	 * Shows a loading dialog and sends command 3; the reply is parsed in onData and applied by
	 * ParamsUpdateTask.
	 */
	public void requestAllParams() {
		showLoadingWithTimeout(getString(R.string.get_param_loading));
		RtspClientManager.getInstance().sendParams(3, null, null);
	}

	/**
	 * Stops the clock and format timers before leaving, then finish returns the result.
	 */
	@Override
	public void onBackPressed() {
		cancelTimers();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views exist before listeners are attached, and requestParams registers
		// for replies before requestAllParams sends the first request.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		ActivityStack.getInstance().addActivity(this);
		setTopTitle(getResources().getString(R.string.camera_setting_title));
		loadTokenNumber();
		initViews();
		setListeners();
		requestParams();
		requestAllParams();
	}

	public void initViews() {
		datePref = (MyTextPreference) findViewById(R.id.date_time_textpreference);
		videoResolutionPref = (MyTextPreference) findViewById(R.id.video_resolution_textpreference);
		videoAspectRatioPref = (MyTextPreference) findViewById(R.id.video_aspectratio_textpreference);
		videoEncodeModePref = (MyTextPreference) findViewById(R.id.video_encodemode_textpreference);
		videoQualityPref = (MyTextPreference) findViewById(R.id.video_quality_textpreference);
		videoStandardPref = (MyTextPreference) findViewById(R.id.video_standard_textpreference);
		soundSwitchPref = (MySwitchPreference) findViewById(R.id.sound_switch_switchpreference);
		videoLogDurationPref = (MyTextPreference) findViewById(R.id.video_log_duration_textpreference);
		sdCardStatusPref = (MyTextPreference) findViewById(R.id.sd_card_status_textpreference);
		sdCardLockPref = (MyTextPreference) findViewById(R.id.sd_card_lock_textpreference);
		sdCardResetPref = (MyTextPreference) findViewById(R.id.sd_card_reset_textpreference);
		gSensorSensitivityPref = (MyTextPreference) findViewById(R.id.g_sensor_sensitity_textpreference);
		evBiasIdxPref = (MyTextPreference) findViewById(R.id.ev_bias_idx_textpreference);
		languagePref = (MyTextPreference) findViewById(R.id.language_textpreference);
		fatigueDrivingTipPref = (MySwitchPreference) findViewById(R.id.fatigue_driving_tip_switchpreference);
		recCycleCoverPref = (MySwitchPreference) findViewById(R.id.rec_cyclecover_switchpreference);
		motionDetectPref = (MySwitchPreference) findViewById(R.id.motion_detect_switchpreference);
		wdrSwitchPref = (MySwitchPreference) findViewById(R.id.wdr_switch_switchpreference);
		turnOnLightTipPref = (MySwitchPreference) findViewById(R.id.turn_on_light_tip_switchpreference);
		trafficLightRemindPref = (MySwitchPreference) findViewById(R.id.traffic_light_remind_switchpreference);
		frontStartRemindPref = (MySwitchPreference) findViewById(R.id.front_start_remind_switchpreference);
		speedLimitRecognitionPref = (MySwitchPreference) findViewById(R.id.speed_limit_recognition_switchpreference);
		parkingMonitorPref = (MySwitchPreference) findViewById(R.id.parking_monitor_switchpreference);
		usbDevicePatternPref = (MySwitchPreference) findViewById(R.id.usb_device_pattern_switchpreference);
		gpsSwitchPref = (MySwitchPreference) findViewById(R.id.gps_switchpreference);
		intelligentDetecPref = (MySwitchPreference) findViewById(R.id.intelligent_detec_switchpreference);
		distCorrPref = (MySwitchPreference) findViewById(R.id.dist_corr_switchpreference);
		poweroffDelayPref = (MyTextPreference) findViewById(R.id.poweroff_delay_textpreference);
		lcdAutoPoweroffPref = (MyTextPreference) findViewById(R.id.lcd_autopoweroff_textpreference);
		deviceTypePref = (MyTextPreference) findViewById(R.id.device_type_textpreference);
		deviceUpgradePref = (MyTextPreference) findViewById(R.id.device_upgrade_textpreference);
		changeWifiModePref = (MyTextPreference) findViewById(R.id.change_wifi_mode_textpreference);
		resvPref = (MyTextPreference) findViewById(R.id.resv_textpreference);
		cleanSdPref = (MyTextPreference) findViewById(R.id.clean_sd_textpreference);
		resetStatusPref = (MyTextPreference) findViewById(R.id.reset_status_textpreference);
		mobileDataPref = (MySwitchPreference) findViewById(R.id.mobile_data_switchpreference);
		dvModeSwitchPref = (MySwitchPreference) findViewById(R.id.dv_mode_switchpreference);
		dvOffLayout = (ChildClickableLinearLayout) findViewById(R.id.ll_dv_off);
		dvMaskImage = (ImageView) findViewById(R.id.iv_mask);
		redLinePref = (MyTextPreference) findViewById(R.id.red_line_textpreference);
		// The red line value comes from the static LogTags.redLinePercent, so it shows the last
		// value set in this process rather than a device reply.
		redLinePref.setSummary(String.valueOf(LogTags.redLinePercent));
		adasModePref = (MyTextPreference) findViewById(R.id.tip_mode_textpreference);
		voiceModePref = (MyTextPreference) findViewById(R.id.voice_mode_textpreference);
		voiceVolumePref = (MyTextPreference) findViewById(R.id.voice_volume_textpreference);
		errorCodeHelper = new ErrorCodeTable(this);
	}

	public void setListeners() {
		videoResolutionPref.setOnClickListener(optionClickListener);
		videoAspectRatioPref.setOnClickListener(optionClickListener);
		videoEncodeModePref.setOnClickListener(optionClickListener);
		videoQualityPref.setOnClickListener(optionClickListener);
		evBiasIdxPref.setOnClickListener(optionClickListener);
		videoStandardPref.setOnClickListener(optionClickListener);
		gSensorSensitivityPref.setOnClickListener(optionClickListener);
		videoLogDurationPref.setOnClickListener(optionClickListener);
		poweroffDelayPref.setOnClickListener(optionClickListener);
		lcdAutoPoweroffPref.setOnClickListener(optionClickListener);
		languagePref.setOnClickListener(optionClickListener);
		adasModePref.setOnClickListener(optionClickListener);
		voiceModePref.setOnClickListener(optionClickListener);
		voiceVolumePref.setOnClickListener(optionClickListener);
		// Tags are the switch ids that switchClickListener maps to keys, e.g. 10 to "gps"; each
		// tag must match a case there or the click sends nothing.
		gpsSwitchPref.switchButton.setTag(10);
		intelligentDetecPref.switchButton.setTag(14);
		soundSwitchPref.switchButton.setTag(26);
		fatigueDrivingTipPref.switchButton.setTag(27);
		recCycleCoverPref.switchButton.setTag(30);
		motionDetectPref.switchButton.setTag(31);
		wdrSwitchPref.switchButton.setTag(32);
		turnOnLightTipPref.switchButton.setTag(28);
		trafficLightRemindPref.switchButton.setTag(33);
		frontStartRemindPref.switchButton.setTag(34);
		speedLimitRecognitionPref.switchButton.setTag(35);
		parkingMonitorPref.switchButton.setTag(37);
		usbDevicePatternPref.switchButton.setTag(38);
		mobileDataPref.switchButton.setTag(29);
		distCorrPref.switchButton.setTag(16);
		dvModeSwitchPref.switchButton.setTag(36);

		gpsSwitchPref.switchButton.setOnClickListener(switchClickListener);
		intelligentDetecPref.switchButton.setOnClickListener(switchClickListener);
		soundSwitchPref.switchButton.setOnClickListener(switchClickListener);
		fatigueDrivingTipPref.switchButton.setOnClickListener(switchClickListener);
		recCycleCoverPref.switchButton.setOnClickListener(switchClickListener);
		motionDetectPref.switchButton.setOnClickListener(switchClickListener);
		wdrSwitchPref.switchButton.setOnClickListener(switchClickListener);
		turnOnLightTipPref.switchButton.setOnClickListener(switchClickListener);
		trafficLightRemindPref.switchButton.setOnClickListener(switchClickListener);
		frontStartRemindPref.switchButton.setOnClickListener(switchClickListener);
		speedLimitRecognitionPref.switchButton.setOnClickListener(switchClickListener);
		parkingMonitorPref.switchButton.setOnClickListener(switchClickListener);
		usbDevicePatternPref.switchButton.setOnClickListener(switchClickListener);
		mobileDataPref.switchButton.setOnClickListener(switchClickListener);
		distCorrPref.switchButton.setOnClickListener(switchClickListener);
		dvModeSwitchPref.switchButton.setOnClickListener(switchClickListener);

		sdCardStatusPref.setOnClickListener(storageClickListener);
		deviceTypePref.setOnClickListener(storageClickListener);
		deviceUpgradePref.setOnClickListener(storageClickListener);
		changeWifiModePref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.showWifiDialog(SettingActivity.this);
			}
		});
		resvPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, ResvActivity.class);
				Bundle args = new Bundle();
				args.putInt("tokenNumber", tokenNumber);
				intent.putExtras(args);
				startActivity(intent);
			}
		});
		cleanSdPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the lock row shows "locked", the typed password must encode to sdPassword
				// before the format dialog opens; otherwise it opens directly.
				if (DisplayTextUtils.translateValue("locked").equals(sdCardLockPref.getSummary())) {
					View content = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_set_sd_psd, null);
					final EditText etPassword = (EditText) content.findViewById(R.id.et_psd);

					content.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SettingActivity.this.dismissLoading();
						}
					});
					content.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String psd = etPassword.getText().toString();
							if (CommonUtils.isEmpty(psd)) {
								sendMessageWhat(-1, getString(R.string.psd_enter_hint));
								return;
							}
							String convertedPsd = encryptPassword(psd);
							if (!convertedPsd.equals(sdPassword)) {
								sendMessageWhat(-1, getString(R.string.psd_error_hint_2));
								return;
							}
							showFormatSdDialog();
						}
					});
					showDialog(content, R.style.dialog, null, null, null, true);
				} else {
					showFormatSdDialog();
				}
			}
		});
		resetStatusPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResetSdDialog();
			}
		});
		datePref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangeTimeDialog();
			}
		});
		sdCardLockPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dispatch is by the translated summary text; any other summary, such as the
				// nonsupport label, does nothing.
				if (DisplayTextUtils.translateValue("unlocked").equals(sdCardLockPref.getSummary())) {
					showUnlockSdDialog();
				} else if (DisplayTextUtils.translateValue("locked").equals(sdCardLockPref.getSummary())) {
					showSetSdPasswordDialog(sdPassword);
				}
			}
		});
		sdCardResetPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFinishing()) {
					return;
				}
				View content = LayoutInflater.from(SettingActivity.this)
						.inflate(R.layout.dialog_ok_cancel_with_title, null);
				((TextView) content.findViewById(R.id.confirm_title)).setText(R.string.is_reset_sd);
				((TextView) content.findViewById(R.id.confirm_content)).setText(R.string.is_reset_sd_tip);
				content.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissLoading();
					}
				});
				content.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reset asks for unlock with the second flag "true"; the 102 reply then
						// shows the reset toast because sdResetPending is set.
						sdLockState = "locked";
						RtspClientManager.getInstance().sendSdStatus("unlocked", "true");
						dismissLoading();
						sdResetPending = true;
						ToastUtils.show(R.string.sd_reset_in_progress);
					}
				});
				showDialog(content, R.style.dialog, null, null, null, true);
			}
		});
		redLinePref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRedLineDialog();
			}
		});
	}

	/**
	 * Dialog for the red line percentage, prefilled with the current summary and limited to
	 * numeric input.
	 */
	private void showRedLineDialog() {

		View redLineDialogContent = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_set_input_info,
				null);
		TextView tvTitle = (TextView) redLineDialogContent.findViewById(R.id.tv_input_title);
		tvTitle.setText(getString(R.string.red_line_title));
		final EditText etContent = (EditText) redLineDialogContent.findViewById(R.id.tv_input_content);
		etContent.setText(redLinePref.getSummary());
		etContent.requestFocus();
		etContent.setHint(getString(R.string.red_line_hint));
		etContent.setInputType(InputType.TYPE_CLASS_NUMBER);

		redLineDialogContent.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissLoading();
			}
		});

		redLineDialogContent.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = etContent.getText().toString();
				try {
					// Accepts 0 to 100 inclusive: "100" is sent as "resv" and stored in
					// LogTags.redLinePercent, "101" shows red_line_limit, and "" or non-numbers
					// throw NumberFormatException and show the same toast.
					if ((Integer.parseInt(content) == 0)
							|| ((Integer.parseInt(content) >= 0) && (Integer.parseInt(content) <= 100))) {
						RtspClientManager.getInstance().sendParams(2, content, "resv");
						redLinePref.setSummary(content);
						LogTags.redLinePercent = Integer.parseInt(content);
					} else {
						showToast(SettingActivity.this, getString(R.string.red_line_limit));
					}
				} catch (NumberFormatException e) {
					showToast(SettingActivity.this, getString(R.string.red_line_limit));
				}
			}
		});

		showDialog(redLineDialogContent, R.style.dialog, null, null, null, true);

	}

	// 重启wifi，退出该页面
	public void restartWifiAndExit() {
		// Command 1537 then finish; the 1537 reply is only logged.
		RtspClientManager.getInstance().sendParams(1537, null, null);
		SettingActivity.this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-null result continues; position defaults to 0, and the loading dialog appears
		// before resultCode is checked.
		if (data != null) {
			showLoadingWithTimeout(getString(R.string.set_param_loading));
			int position = data.getIntExtra("position", 0);
			String key = data.getStringExtra("param");
			if (resultCode == RESULT_OK) {
				String paramType = null;

				// Indexes the raw value list that showOptions filled for this same key.
				String paramValue = optionKeys.get(position);

				switch (key) {
					case "video_resolution":
						videoResolutionPref.setSummary(optionLabels.get(position));
						paramType = "video_resolution";
						break;
					case "video_aspectratio":
						videoAspectRatioPref.setSummary(optionLabels.get(position));
						paramType = "video_aspectratio";
						break;
					case "video_encodemode":
						videoEncodeModePref.setSummary(optionLabels.get(position));
						paramType = "video_encodemode";
						break;
					case "video_quality":
						videoQualityPref.setSummary(optionLabels.get(position));
						paramType = "video_quality";
						break;
					case "video_standard":
						videoStandardPref.setSummary(optionLabels.get(position));
						paramType = "video_standard";
						break;
					case "video_log_duration":
						videoLogDurationPref.setSummary(optionLabels.get(position));
						paramType = "video_log_duration";
						break;
					case "g_sensor_sensitity":
						gSensorSensitivityPref.setSummary(optionLabels.get(position));
						paramType = "g_sensor_sensitity";
						break;
					case "ev_bias_idx":
						evBiasIdxPref.setSummary(optionLabels.get(position));
						paramType = "ev_bias_idx";
						break;
					case "poweroff_delay":
						poweroffDelayPref.setSummary(optionLabels.get(position));
						paramType = "poweroff_delay";
						break;
					case "lcd_autopoweroff":
						lcdAutoPoweroffPref.setSummary(optionLabels.get(position));
						paramType = "lcd_autopoweroff";
						break;
					case "language":
						languagePref.setSummary(optionLabels.get(position));
						paramType = "language";
						break;
					case "adas_mode":
						adasModePref.setSummary(optionLabels.get(position));
						paramType = "adas_mode";
						break;
					case "voice_mode":
						voiceModePref.setSummary(optionLabels.get(position));
						paramType = "voice_mode";
						break;
					case "voice_volume":
						voiceVolumePref.setSummary(optionLabels.get(position));
						paramType = "voice_volume";
						break;
				}

				// Only a listed key sends: the raw value is stored in MyApplication and sent as
				// command 2, and its reply is handled in onData.
				if (!TextUtils.isEmpty(paramType)) {
					MyApplication.getInstance().putExtra(paramType, paramValue);
					RtspClientManager.getInstance().sendParams(2, paramValue, paramType);
				}
			}
		}
	}

	@Override
	public void onData(int cmdId, final String result) {
		// A connection failure is broadcast as "connect failed" and nothing else is parsed.
		if ("amba_connect_failed".equals(result)) {
			Logger.error(tag, "connect failed");
			Intent intent = new Intent();
			intent.setAction("connect failed");
			SettingActivity.this.sendBroadcast(intent);
			return;
		}
		// Any non-zero rval takes the error path on the main thread and stops here.
		if (ResponseParser.parseRval(result) != 0) {
			this.runOnUiThread(new Thread() {
				@Override
				public void run() {
					dismissLoading();
					// usb_device_pattern has its own messages for -1 and -2 and unchecks the
					// switch; other codes are looked up in ErrorCodeTable.
					if ("usb_device_pattern".equals(ResponseParser.parseType(result))) {
						if (ResponseParser.parseRval(result) == -1) {
							showToast(SettingActivity.this, getString(R.string.usb_device_pattern_error1));
							usbDevicePatternPref.setCheck(false);
							return;
						} else if (ResponseParser.parseRval(result) == -2) {
							showToast(SettingActivity.this, getString(R.string.usb_device_pattern_error2));
							usbDevicePatternPref.setCheck(false);
							return;
						}
					}
					int index = errorCodeHelper.indexOfCode(ResponseParser.parseRval(result));
					showToast(SettingActivity.this, errorCodeHelper.getReason(index));
				}
			});
			return;
		}
		// the message id is taken from the response itself
		int msgId = ResponseParser.parseMsgId(result);
		switch (msgId) {
			case 1537:
				Logger.debug(tag, "wifi  重启成功");
				break;
			case 1552:
				Logger.debug(tag, "wifi  sta  设置成功");
				Logger.debug(tag, "设置wifi后返回result:" + result);
				ChangeWIFIJson wifiJson = JSON.parseObject(result, ChangeWIFIJson.class);
				Logger.debug(tag, "son.getRval():" + wifiJson.getRval());
				// The Thread is used only as a Runnable for runOnUiThread and is never started;
				// the same holds for the other runOnUiThread calls here.
				runOnUiThread(new Thread(new WifiChangeTask(wifiJson)));
				break;
			case 1554: {
				Logger.debug(tag, "wifi  ap  设置成功");
				Logger.debug(tag, "设置wifi后返回result:" + result);
				ChangeWIFIJson json = JSON.parseObject(result, ChangeWIFIJson.class);
				Logger.debug(tag, "son.getRval():" + json.getRval());
				runOnUiThread(new Thread(new WifiChangeTask(json)));
				break;
			}
			case 1555:
				ChangeWIFIJson wifiInfoJson = JSON.parseObject(result, ChangeWIFIJson.class);
				LogTags.wifiSsid = wifiInfoJson.getSsid();
				Logger.debug(tag, "wifim名字" + wifiInfoJson.getSsid());
				break;
			// Setting accepted: dismisses loading, refetches all parameters after a video_standard
			// change, applies DV mode effects, then shows the success toast.
			case 2:
				Logger.debug(tag, "参数设置成功");
				this.runOnUiThread(new Thread() {
					@Override
					public void run() {
						dismissLoading();
						String type = ResponseParser.parseType(result);
						if ("video_standard".equals(type)) {
							sendMessageWhat(2, result);
						}

						if ("dev_DV_mode".equalsIgnoreCase(type)) {
							// DV on writes both the "isDV" and "isdv" preferences and unchecks the
							// listed switches on screen only; no command is sent for them.
							if ("on".equalsIgnoreCase(dvModeSwitchPref.getChecked())) {
								dvMaskImage.setVisibility(View.VISIBLE);
								dvOffLayout.setChildClickable(false);
								PreferencesUtils.putBooleanPref(SettingActivity.this, "isDV", true);
								fatigueDrivingTipPref.setCheck(false);
								motionDetectPref.setCheck(false);
								turnOnLightTipPref.setCheck(false);
								trafficLightRemindPref.setCheck(false);
								frontStartRemindPref.setCheck(false);
								speedLimitRecognitionPref.setCheck(false);
								parkingMonitorPref.setCheck(false);
								PreferencesUtils.putBooleanPref(SettingActivity.this, "isdv", true);
							} else {
								dvMaskImage.setVisibility(View.GONE);
								dvOffLayout.setChildClickable(true);
								PreferencesUtils.putBooleanPref(SettingActivity.this, "isDV", false);
								// DV off refetches all parameters so the switches show the
								// device's real values again.
								requestAllParams();
								PreferencesUtils.putBooleanPref(SettingActivity.this, "isdv", false);
							}
						}
						showToast(SettingActivity.this, getString(R.string.success));
					}
				});
				break;

			case 3: // init params request and param change notification
				GetAllParamsJson params = JSON.parseObject(result, GetAllParamsJson.class);
				this.runOnUiThread(new Thread(new ParamsUpdateTask(params)));
				break;
			case 9: // option value request response
				GetOptionsJson option = JSON.parseObject(result, GetOptionsJson.class);
				// Unlike the other branches, showOptions is called directly on the delivering
				// thread.
				this.showOptions(option);
				break;
			case 11:
				// The flag is set by the first reply, so later 11 replies open nothing until a row
				// click clears it again.
				if (!LogTags.ignoreDeviceInfo) {
					LogTags.ignoreDeviceInfo = true;
					Logger.debug(tag, "设备信息result:" + result);
					Intent deviceInfoIntent;
					if (upgradeMode) {
						deviceInfoIntent = new Intent(this, DeviceUpgradeActivity.class);
					} else {
						deviceInfoIntent = new Intent(this, DeviceInfoActivity.class);
					}
					GetDeviceInfoJson deviceInfoJson = JSON.parseObject(result, GetDeviceInfoJson.class);
					deviceInfoIntent.putExtra("camera_type", deviceInfoJson.getCamera_type());
					deviceInfoIntent.putExtra("firm_ver", deviceInfoJson.getFirm_ver());
					deviceInfoIntent.putExtra("firm_date", deviceInfoJson.getFirm_date());
					deviceInfoIntent.putExtra("param_version", deviceInfoJson.getParam_version());
					deviceInfoIntent.putExtra("serial_num", deviceInfoJson.getSerial_num());
					deviceInfoIntent.putExtra("verify_code", deviceInfoJson.getVerify_code());
					this.startActivity(deviceInfoIntent);
				}
				break;
			case 100: // get sd card info
				// Same guard as device info: storageClickListener clears ignoreSdInfo, and the
				// first 100 reply opens SDInfoActivity with the card figures.
				if (!LogTags.ignoreSdInfo) {
					LogTags.ignoreSdInfo = true;
					dismissLoading();
					Logger.debug(tag, "SD卡result:" + result);
					Intent sdInfoIntent = new Intent(this, SDInfoActivity.class);
					GetSDInfoJson sdinfoJson = JSON.parseObject(result, GetSDInfoJson.class);
					sdInfoIntent.putExtra("total_space", sdinfoJson.getTotal_space());
					sdInfoIntent.putExtra("free_space", sdinfoJson.getFree_space());
					sdInfoIntent.putExtra("residual_life", sdinfoJson.getResidual_life());
					sdInfoIntent.putExtra("health_status", sdinfoJson.getHealth_status());
					this.startActivity(sdInfoIntent);
				}
				break;
			case 101:
			case 102:
			case 103:
			case 104:
				// SD lock replies are forwarded as raw JSON to weakHandler under their own ids.
				sendMessageWhat(msgId, result);
				break;
			case 12: // reset device
				Logger.debug(tag, "reset  成功开始重启");
				runOnUiThread(new Thread() {
					@Override
					public void run() {
						showToast(SettingActivity.this, getString(R.string.reset_success));
					}
				});
				// After the reset reply, command 32 is sent; its reply finishes this activity.
				RtspClientManager.getInstance().sendParams(32, null, null);
				Logger.debug(tag, "重启指令发送完毕");
				break;
			case 32: // reset success, finish this activity
				SettingActivity.this.finish();
				break;

			case 4: // format sd card
				Logger.debug(tag, "sd卡  格式化成功");
				SettingActivity.this.runOnUiThread(new Thread() {
					@Override
					public void run() {
						dismissLoading();
						// A 4 reply cancels the timeout so SdFormatTimeoutTask does not also
						// report failure.
						if (formatTimeoutTimer != null) {
							formatTimeoutTimer.cancel();
							formatTimeoutTimer = null;
						}
						showToast(SettingActivity.this, getString(R.string.sd_clean_success));
						Intent intent = new Intent();
						intent.setAction("format success");
						SettingActivity.this.sendBroadcast(intent);
					}
				});
				break;
			case 7: {
				// Notification types map to messageHandler codes: removal 3, insertion 2, and
				// error, abnormal or no card 1.
				NotificationJson json = RtspClientManager.parseNotification(result);
				if ("SD_rm".equalsIgnoreCase(json.getType())) {
					messageHandler.sendEmptyMessage(3);
				} else if ("SD_err".equalsIgnoreCase(json.getType())) {
					messageHandler.sendEmptyMessage(1);
				} else if ("SD_insert".equalsIgnoreCase(json.getType())) {
					messageHandler.sendEmptyMessage(2); // sd card normal
				} else if ("SD_abnormal".equalsIgnoreCase(json.getType())) {
					messageHandler.sendEmptyMessage(1); // sd card abnormal
				} else if ("SD_no".equalsIgnoreCase(json.getType())) {
					messageHandler.sendEmptyMessage(1);
				}
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Runs on the format timer's thread and only posts code 0 to messageHandler, which handles the
	 * UI on the main thread.
	 */
	class SdFormatTimeoutTask extends TimerTask {
		@Override
		public void run() {
			messageHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created with no looper argument during construction on the main thread; handles SD presence
	 * codes from notifications and the format timeout (0).
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3: // sd card ejected
					cleanSdPref.setEnabled(false);
					cleanSdPref.setTitleColorGray();
					sdCardStatusPref.setEnabled(false);
					sdCardStatusPref.setTitleColorGray();
					ToastUtils.show(SettingActivity.this, getString(R.string.sd_remove));
					break;
				case 2: // sd card normal
					cleanSdPref.setEnabled(true);
					cleanSdPref.setTitleColorNormal();
					sdCardStatusPref.setEnabled(true);
					sdCardStatusPref.setTitleColorNormal();
					break;
				case 1: // sd card abnormal
					cleanSdPref.setEnabled(false);
					cleanSdPref.setTitleColorGray();
					sdCardStatusPref.setEnabled(false);
					sdCardStatusPref.setTitleColorGray();
					ToastUtils.show(SettingActivity.this, getString(R.string.sd_abnormal));
					break;
				case 0:
					showToast(SettingActivity.this, getString(R.string.sd_format_failed));
					dismissLoading();
					// Nulling the field lets the next formatSdCard arm a new timeout.
					formatTimeoutTimer = null;
					break;
			}
		}
	};

	/**
	 * Advances the date row by one second and reposts itself every 1000 ms until removeCallbacks,
	 * which runs before each restart and in onDestroy.
	 */
	Runnable refreshSummaryTask = new Runnable() {
		@Override
		public void run() {
			datePref.setSummary(addOneSecond(datePref.getSummary()));
			uiHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Parses with the R.string.date_time_format pattern and lets Calendar carry over, so a time of
	 * 23:59:59 becomes 00:00:00 of the next day; unparseable text returns the fixed all-zero
	 * string.
	 */
	private String addOneSecond(String src) {
		String erroredTime = "0000-00-00 00:00:00";
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_time_format), Locale.CHINA);
			Date date = dateFormat.parse(src);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			c.add(Calendar.SECOND, 1);
			return dateFormat.format(c.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return erroredTime;
		}

	}

	/**
	 * onData receives only replies with these ids.
	 */
	private void requestParams() {
		List<Integer> cmdIdList = new ArrayList<Integer>();
		cmdIdList.add(3);
		cmdIdList.add(9);
		cmdIdList.add(2);
		cmdIdList.add(100);
		cmdIdList.add(11);
		cmdIdList.add(1552);
		cmdIdList.add(1554);
		cmdIdList.add(1537);
		cmdIdList.add(4);
		cmdIdList.add(12);
		cmdIdList.add(32);
		cmdIdList.add(1555);
		cmdIdList.add(1);
		cmdIdList.add(101);
		cmdIdList.add(102);
		cmdIdList.add(103);
		cmdIdList.add(104);
		cmdIdList.add(7);
		RtspClientManager.getInstance().register(tag, cmdIdList, this);
	}

	private void loadTokenNumber() {
		this.tokenNumber = RtspClientManager.getInstance().getToken();
	}

	/**
	 * Stops timers and the refresh chain, which would otherwise keep running on the main looper,
	 * and unregisters so replies stop reaching this instance.
	 */
	@Override
	protected void onDestroy() {
		cancelTimers();
		uiHandler.removeCallbacks(refreshSummaryTask);
		RtspClientManager.getInstance().unregister(tag);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void requestSdStatus() {
		RtspClientManager.getInstance().sendParams(101, null, null);
	}

	private void requestSdPassword() {
		RtspClientManager.getInstance().sendParams(103, null, null);
	}

	/**
	 * Encoded SD password from the 103 reply or the last lock dialog; "" until one of them sets
	 * it.
	 */
	private String sdPassword = "";

	/**
	 * Maps the clicked row to its parameter key and asks for its options with command 9; the reply
	 * opens the list through showOptions.
	 */
	View.OnClickListener optionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String param = null;
			switch (v.getId()) {
				case R.id.video_resolution_textpreference:
					param = "video_resolution";
					break;
				case R.id.video_aspectratio_textpreference:
					param = "video_aspectratio";
					break;
				case R.id.video_encodemode_textpreference:
					param = "video_encodemode";
					break;
				case R.id.video_quality_textpreference:
					param = "video_quality";
					break;
				case R.id.video_standard_textpreference:
					param = "video_standard";
					break;
				case R.id.video_log_duration_textpreference:
					param = "video_log_duration";
					break;
				case R.id.g_sensor_sensitity_textpreference:
					param = "g_sensor_sensitity";
					break;
				case R.id.ev_bias_idx_textpreference:
					param = "ev_bias_idx";
					break;
				case R.id.poweroff_delay_textpreference:
					param = "poweroff_delay";
					break;
				case R.id.lcd_autopoweroff_textpreference:
					param = "lcd_autopoweroff";
					break;
				case R.id.language_textpreference:
					param = "language";
					break;
				case R.id.tip_mode_textpreference:
					param = "adas_mode";
					break;
				case R.id.voice_mode_textpreference:
					param = "voice_mode";
					break;
				case R.id.voice_volume_textpreference:
					param = "voice_volume";
					break;
			}
			RtspClientManager.getInstance().sendParams(9, param, null);
		}
	};

	/**
	 * Info rows: SD status sends 100, device type and upgrade both send 11 and differ only in
	 * upgradeMode; each clears its ignore flag so exactly one screen opens per click.
	 */
	View.OnClickListener storageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.debug(tag, String.valueOf(v.getId()));
			switch (v.getId()) {
				case R.id.sd_card_status_textpreference:
					showLoadingWithTimeout(getString(R.string.sd_info_loading));
					LogTags.ignoreSdInfo = false;
					RtspClientManager.getInstance().sendParams(100, null, null);
					break;
				case R.id.device_type_textpreference:
					// 关于：查看软硬件版本号
					upgradeMode = false;
					LogTags.ignoreDeviceInfo = false;
					RtspClientManager.getInstance().sendParams(11, null, null);
					break;
				case R.id.device_upgrade_textpreference:
					upgradeMode = true;
					LogTags.ignoreDeviceInfo = false;
					RtspClientManager.getInstance().sendParams(11, null, null);
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Maps the switch tag to its parameter key and sends the switch's current "on"/"off" text; the
	 * result arrives as reply 2 or an error rval.
	 */
	View.OnClickListener switchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String key = null;
			String value = null;
			switch ((Integer) v.getTag()) {
				case 10:
					key = "gps";
					value = gpsSwitchPref.getChecked();
					break;
				case 26:
					key = "sound_switch";
					value = soundSwitchPref.getChecked();
					break;
				case 14:
					key = "intelligent_detec";
					value = intelligentDetecPref.getChecked();
					break;
				case 27:
					key = "fatigue_driving_tip";
					value = fatigueDrivingTipPref.getChecked();
					break;
				case 30:
					key = "rec_cyclecover";
					value = recCycleCoverPref.getChecked();
					break;
				case 31:
					key = "motion_detect";
					value = motionDetectPref.getChecked();
					break;
				case 32:
					key = "wdr_switch";
					value = wdrSwitchPref.getChecked();
					break;
				case 28:
					key = "turn_on_light_tip";
					value = turnOnLightTipPref.getChecked();
					break;
				case 33:
					key = "traffic_light_remind";
					value = trafficLightRemindPref.getChecked();
					break;
				case 34:
					key = "front_start_remind";
					value = frontStartRemindPref.getChecked();
					break;
				case 35:
					key = "speed_limit_recognition";
					value = speedLimitRecognitionPref.getChecked();
					break;
				case 37:
					key = "parking_monitor";
					value = parkingMonitorPref.getChecked();
					break;
				case 38:
					key = "usb_device_pattern";
					value = usbDevicePatternPref.getChecked();
					break;
				case 29:
					key = "mobile_data";
					value = mobileDataPref.getChecked();
					break;
				case 16:
					key = "dist_corr";
					value = distCorrPref.getChecked();
					break;
				case 36:
					key = "dev_DV_mode";
					value = dvModeSwitchPref.getChecked();
					break;
			}
			if (!TextUtils.isEmpty(key)) {
				// The value is stored in MyApplication before sending, and the loading dialog
				// stays until onData dismisses it.
				MyApplication.getInstance().putExtra(key, value);
				RtspClientManager.getInstance().sendParams(2, value, key);
				showLoadingWithTimeout(getString(R.string.set_param_loading));
			}
		}
	};

}
