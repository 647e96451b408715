/*
 * Runs the app's four-tab main screen and listens for replies and notifications from the
 * dash-camera link. onCreate registers the activity with RtspClientManager for a set of message
 * ids, then createContentView builds the pager, tabs, popup menu and account and network
 * listeners, and starts an update check. onData parses each device message by id, stores results
 * on RtspClientManager or FirmwareUpdater, and posts what-codes to the handler so dialogs, toasts
 * and fragment callbacks run on the thread that built the activity. Wi-Fi callbacks and several
 * handler cases reach every tab through TabAdapter.getFragment.
 */
package com.hikvision.automobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.callback.DataListener;
import com.hikvision.automobile.callback.NetStatusNotifier;
import com.hikvision.automobile.callback.StateNotifier;
import com.hikvision.automobile.config.LogTags;
import com.hikvision.automobile.customview.ActionPopupWindow;
import com.hikvision.automobile.customview.NoScrollViewPager;
import com.hikvision.automobile.fragment.AlbumFragment;
import com.hikvision.automobile.fragment.CameraFragment;
import com.hikvision.automobile.fragment.CircleFragment;
import com.hikvision.automobile.fragment.MeFragment;
import com.hikvision.automobile.http.HttpStatusText;
import com.hikvision.automobile.http.ListenerRegistry;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.callback.ValueCallback;
import com.hikvision.automobile.http.request.LoginRequest;
import com.hikvision.automobile.model.ActionItem;
import com.hikvision.automobile.model.FragmentEvent;
import com.hikvision.automobile.model.GetDeviceInfoJson;
import com.hikvision.automobile.model.GetSDInfoJson;
import com.hikvision.automobile.model.GetTokenNumberJson;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.share.AlbumActivity;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.DisplayTextUtils;
import com.hikvision.automobile.utils.FirmwareUpdater;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.ResponseParser;
import com.hikvision.automobile.utils.RtspClientManager;
import com.hikvision.automobile.utils.SharedPrefUtils;
import com.hikvision.automobile.utils.SocketClient;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;
import com.hikvision.automobile.utils.WifiHelper;
import com.hikvision.automobile.utils.WifiManagerHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements DataListener so RtspClientManager can deliver device messages to onData, and
 * View.OnClickListener for the menu button and connect-failed dialog buttons.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, DataListener {

	private final String tag = MainActivity.class.getSimpleName();
	/**
	 * What-codes for the handler: the negative codes are for failures and disconnects, the
	 * positive codes for routine UI updates.
	 */
	private final int msgConnectFailed = -1;
	private final int msgDisconnect = -2;
	private final int msgRefreshTabs = 1;
	private final int msgRequestStatus = 2;
	private final int msgSdStatus = 3;
	private final int msgSdNotFound = 4;
	private final int msgDeviceInfo = 5;
	/**
	 * Counts consecutive send failures of command 257; a reply with id 257 or a retry from the
	 * connect-failed dialog resets it to zero.
	 */
	private int sendFailCount;
	private View emptyView = null;
	/**
	 * Text shared between onData and the msgSdStatus handler case; it is written just before the
	 * message is posted, and the handler shows whatever it holds when the message runs.
	 */
	String statusMessage = "";
	private View rootView = null;
	/**
	 * The first Wi-Fi connect or disconnect callback only clears this flag and does nothing else;
	 * every later callback is acted on.
	 */
	boolean ignoreWifiEvent = true;
	public static TabLayout tabLayout;
	private NoScrollViewPager viewPager;
	private ListenerRegistry.Listener logoutListener;
	/**
	 * Set by onResume and onPause; a device-info reply only triggers the local firmware check
	 * while this is true.
	 */
	private boolean resumed = true;
	/**
	 * Fallback values for loadDeviceInfo when the preferences hold no firmware name or version.
	 */
	private String deviceFirmName = "";
	private String deviceFirmVersion = "";
	public static SocketClient appState;
	private Context context = null;
	private final WifiConfiguration[] wifiConfigs = new WifiConfiguration[2];
	public ImageButton menuButton;
	private ActionPopupWindow actionPopup;

	/**
	 * Holds a fixed list of tab fragments so the handler and Wi-Fi callbacks can reach each one by
	 * position; getItem simply delegates to getFragment.
	 */
	private static final class TabAdapter extends FragmentPagerAdapter {

		private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

		public TabAdapter(FragmentManager fm, List<BaseFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return getFragment(position);
		}

		public BaseFragment getFragment(int position) {
			// Returns null only when the list itself is null; a position outside the list throws
			// from List.get, so callers loop from zero to getCount.
			return fragments == null ? null : fragments.get(position);
		}

	}

	/**
	 * Created during activity construction, so messages posted from onData run on the main thread,
	 * where dialogs, toasts and fragment calls are made.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgRefreshTabs:
				// Posted 500 ms after a Wi-Fi connect; tells every tab fragment that Wi-Fi is up.
				int count = viewPager.getAdapter().getCount();
				for (int i = 0; i < count; i++) {
					((TabAdapter) viewPager.getAdapter()).getFragment(i).onWifiConnected();
				}
				break;
			case msgConnectFailed:
				showConnectFailedDialog();
				break;
			case msgRequestStatus:
				// Posted 2 seconds after one of the first three send failures, to send command 257
				// again.
				RtspClientManager.getInstance().sendCommand(0, 257, null, null);
				break;
			case msgDisconnect:
				handleDisconnect();
				break;
			case msgSdStatus:
				showToast(MainActivity.this, statusMessage);
				break;
			case msgSdNotFound:
				// Shows a one-button dialog saying no SD card was found; the confirm button only
				// calls dismissLoading.
				View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_ok, null);
				TextView tvTitle = (TextView) view.findViewById(R.id.confirm_content);
				tvTitle.setText(getString(R.string.sd_not_found));
				view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissLoading();

					}
				});
				showDialog(view, R.style.dialog, null, null, null, true);
				break;
			case msgDeviceInfo:
				// Posted after a device-info reply while the activity is resumed, so the firmware
				// check runs on the main thread.
				FirmwareUpdater.getInstance(MainActivity.this).checkLocalFirmware();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Counts back presses in onBackPressed; a Timer puts it back to zero 3 seconds after the first
	 * press.
	 */
	private int backPressCount = 0;
	/**
	 * Posts the toast through ThreadManager's main-thread runner, so the logout listener can call
	 * this without being on the main thread.
	 */
	private void showSessionInvalid() {
		ThreadManager.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showToast(R.string.session_invalid);
			}
		});
	}

	private void exitActivity(){
		finish();
	}
	
	/**
	 * Only asks FirmwareUpdater to check for an update; called at the end of createContentView and
	 * when network status changes.
	 */
	private void reconnectDevice() {
		FirmwareUpdater.getInstance(this).checkForUpdate();
	}

	/**
	 * Runs for the device's shutdown notification: drops the RTSP connection first, then tells
	 * every tab the device is gone.
	 */
	private void handleDisconnect() {
		Logger.i(tag, "send disconnect msg");
		RtspClientManager.getInstance().resetConnection();
		int count = viewPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			((TabAdapter) viewPager.getAdapter()).getFragment(i).onDeviceDisconnected();
		}
	}
	
	/**
	 * Logs in again only when both the user id (set by loadUserInfo) and the saved password are
	 * non-empty; otherwise it does nothing and shows no loading view.
	 */
	private void autoLogin() {
		final String phoneNum = MyApplication.getInstance().getUserId();
		final String password = SharedPrefUtils.getPrefOrDefault(this.context, "password", "");
		if(!CommonUtils.isEmpty(password) && !CommonUtils.isEmpty(phoneNum)){
			LoginRequest request = new LoginRequest(new ValueCallback() {
				@Override
				public void onFailure(String value) {
					hideLoading();
					Logger.i("http", "code: " + value + "-----msg: " + HttpStatusText.getStatusReason(value, context));
				}
				@Override
				public void onSuccess(String account, String nickname) {
					hideLoading();
					MyApplication.getInstance().setSessionId(account);
					MyApplication.getInstance().setUserName(nickname);
					SharedPrefUtils.putPref(context, "nickname", nickname);
					StateNotifier.getInstance().notifyStart();
					Logger.i("http", "login success !!!");
				}
			});
			request.setPhoneNum(phoneNum);
			request.setPassword(password);
			RequestManager.getInstance().submit(request);
			showLoadingWithTimeout(getString(R.string.login_ing));
		}
	}
	
	/**
	 * Without a session id this opens LoginActivity instead. share_type 1 with upload_type 1 is
	 * the pairing used by the picture-share menu item; openVideoShare sends 2 and 1, and
	 * openVideoUpload sends 2 and 2.
	 */
	private void openShareAlbum(boolean isShareToWeChat, boolean isShareToWeChatCircle) {
		if (CommonUtils.isEmpty(MyApplication.getInstance().getSessionId())) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, LoginActivity.class);
			MainActivity.this.startActivity(intent);
		} else {
			Intent intent = new Intent(this, AlbumActivity.class);
			intent.putExtra("share_type", 1);
			intent.putExtra("upload_type", 1);
			intent.putExtra("isShareToWeChat", isShareToWeChat);
			intent.putExtra("isShareToWeChatCircle", isShareToWeChatCircle);
			startActivity(intent);
		}
	}
	
	private void openVideoShare() {
		if (CommonUtils.isEmpty(MyApplication.getInstance().getSessionId())) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, LoginActivity.class);
			MainActivity.this.startActivity(intent);
		} else {
			Intent intent = new Intent(this, AlbumActivity.class);
			intent.putExtra("share_type", 2);
			intent.putExtra("upload_type", 1);
			startActivity(intent);
		}
	}
	
	private void openVideoUpload(){
		if (CommonUtils.isEmpty(MyApplication.getInstance().getSessionId())) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, LoginActivity.class);
			MainActivity.this.startActivity(intent);
		} else {
			Intent intent = new Intent(this, AlbumActivity.class);
			intent.putExtra("share_type", 2);
			intent.putExtra("upload_type", 2);
			startActivity(intent);
		}
	}

	/**
	 * Handles three kinds of input: a connect-failure marker, a send-failure marker for command
	 * 257, and otherwise a device reply, which is parsed and handled according to its message id.
	 */
	@Override
	public void onData(int id, String msg) {
		Logger.d(tag, "receiver msg:" + msg);
		if ("amba_connect_failed".equals(msg)) {
			Logger.e(tag, "connect failed");
			if (null != timer) {
				dismissLoading();
			}
			// The dialog is shown through the handler because this callback may not be on the main
			// thread.
			handler.sendEmptyMessage(msgConnectFailed);
		} else if ("amba_send_failed".equalsIgnoreCase(msg) && id == 257 && !isFinishing()) {
			sendFailCount++;
			Logger.e(tag, "receiver send failed count is " + sendFailCount);
			// Retry ladder for command 257. Failures 1 to 3 resend after 2 seconds, failures 4 and
			// 5 restart the client, and from the 6th the connect-failed dialog is shown. For
			// example, the 4th failure gives sendFailCount 4, which restarts the client.
			if (sendFailCount > 3 && sendFailCount <= 5) {
				RtspClientManager.getInstance().restartClient(this);
			} else if (sendFailCount > 5) {
				Logger.e(tag, "send failed time max than 5");
				handler.sendEmptyMessage(msgConnectFailed);
				if (null != timer) {
					dismissLoading();
				}
			} else {
				handler.sendEmptyMessageDelayed(msgRequestStatus, 2000);
			}
		} else {
			// Both rval and the message id are read from the raw text; only the id chooses the
			// branch, and rval is checked only for id 257.
			int rval = ResponseParser.parseRval(msg);
			int msgId = ResponseParser.parseMsgId(msg);
			RtspClientManager rtspClientManager = RtspClientManager.getInstance();
			switch (msgId) {
			case 1:
				// Any reply with id 1 counts as proof the device is alive, so the heartbeat timing
				// is cleared.
				RtspClientManager.getInstance().clearBeatTime();
				String replyType = ResponseParser.parseType(msg);
				if ("app_status".equals(replyType)) {
					String param = ResponseParser.parseParam(msg);
					if (param.equals("record")) {
						//is recoring
					}
				}
				break;
			case 7:
				// Push notification from the device. Most types set statusMessage and post
				// msgSdStatus for a toast, disconnect_shutdown runs handleDisconnect,
				// upgrade_status is only logged, and unmatched types are ignored.
				NotificationJson notification = RtspClientManager.parseNotification(msg);
				String type = notification.getType();
				if ("disconnect_shutdown".equalsIgnoreCase(type)) {
					handler.sendEmptyMessage(msgDisconnect);
				} else if ("SD_rm".equalsIgnoreCase(type)) {
					statusMessage = getString(R.string.sd_remove);
					handler.sendEmptyMessage(msgSdStatus);
				} else if ("SD_insert".equalsIgnoreCase(type)) {
					statusMessage = getString(R.string.sd_insert);
					handler.sendEmptyMessage(msgSdStatus);
				} else if ("SD_err".equalsIgnoreCase(type)) {
					statusMessage = getString(R.string.sd_error);
					handler.sendEmptyMessage(msgSdStatus);
				} else if ("SD_abnormal".equalsIgnoreCase(type)) {
					statusMessage = getString(R.string.sd_abnormal);
					handler.sendEmptyMessage(msgSdStatus);
				} else if ("SD_little".equalsIgnoreCase(type)) {
					statusMessage = getString(R.string.sd_little);
					handler.sendEmptyMessage(msgSdStatus);
				} else if ("SD_unformat".equalsIgnoreCase(type)) {
					statusMessage = getString(R.string.sd_unformat);
					handler.sendEmptyMessage(msgSdStatus);
				} else if ("SD_full".equalsIgnoreCase(type)) {
					statusMessage = getString(R.string.sd_full);
					handler.sendEmptyMessage(msgSdStatus);
				} else if ("upgrade_status".equalsIgnoreCase(type)) {
					String upgradeProgress = notification.getParam();
					Log.d(tag, "upgradeProgress:" + upgradeProgress);
				} else if ("app_upgrade".equalsIgnoreCase(type)) {
					String param = notification.getParam();
					// Any param other than exactly "success" is reported as a failed upgrade.
					statusMessage = getString("success".equals(param) ? R.string.upgrade_success : R.string.upgrade_fail);
					handler.sendEmptyMessage(msgSdStatus);
				} else if ("system_reboot".equalsIgnoreCase(type)) {
					statusMessage = getString(R.string.system_reboot);
					handler.sendEmptyMessage(msgSdStatus);
				} else if ("upgrade_file".equalsIgnoreCase(type)) {
					statusMessage = getString(R.string.upgrade_file_err);
					handler.sendEmptyMessage(msgSdStatus);
				}
				break;
			case 257:
				// Reply to the session start. A nonzero rval shows the failure dialog. On success
				// the token is stored before the follow-up requests are sent in order: app status
				// (1), file listing (1280), SD info (100), heartbeat start, and device info (11).
				// The LogTags flags mark the SD and device-info requests as sent.
				sendFailCount = 0;
				if (rval != 0) {
					Logger.e(tag, "start session error:" + rval);
					handler.sendEmptyMessage(msgConnectFailed);
				} else {
					GetTokenNumberJson obj = JSON.parseObject(msg, GetTokenNumberJson.class);
					int tokenNumber = obj.getParam();
					Logger.i(tag, "tokenNumber：" + tokenNumber);
					rtspClientManager.setToken(tokenNumber);
					if (null != timer) {
						dismissLoading();
					}
					RtspClientManager.getInstance().clearBeatTime();
					rtspClientManager.sendParams(1, null, "app_status");
					RtspClientManager.getInstance().sendParams(1280, null, null);
					LogTags.sdStatusRequested = true;
					RtspClientManager.getInstance().sendParams(100, null, null);
					rtspClientManager.startHeartbeat();
					LogTags.deviceInfoRequested = true;
					RtspClientManager.getInstance().sendParams(11, null, null);
				}
				break;
			case 100:
				GetSDInfoJson sdObj = JSON.parseObject(msg, GetSDInfoJson.class);
				long freeSpace = sdObj.getFree_space();
				long totalSpace = sdObj.getTotal_space();
				// Free and total space both equal to -1 means there is no card; any other values
				// are ignored here.
				if (freeSpace == -1 && totalSpace == -1) {
					handler.sendEmptyMessage(msgSdNotFound);
				}
				break;
			case 1280:
				// Each listing entry is matched by index, and its path and type strings go to one
				// pair of setters; entries past index 2 are skipped.
				JSONObject jsonObject = JSON.parseObject(msg);
				JSONArray jsonArray = jsonObject.getJSONArray("listing");
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					switch (i) {
					case 0:
						rtspClientManager.setNormalDir(object.getString("path"));
						rtspClientManager.setEventDir(object.getString("type"));
						Logger.d(tag, "normal path is " + rtspClientManager.getNormalDir() + " normal typs is "
								+ rtspClientManager.getEventDir());
						break;
					case 1:
						rtspClientManager.setParkingDir(object.getString("path"));
						rtspClientManager.setPhotoDir(object.getString("type"));
						Logger.d(tag, "event path is " + rtspClientManager.getParkingDir() + " event typs is "
								+ rtspClientManager.getPhotoDir());
						break;
					case 2:
						rtspClientManager.setLoopDir(object.getString("path"));
						rtspClientManager.setManualDir(object.getString("type"));
						Logger.d(tag, "img path is " + rtspClientManager.getLoopDir() + " img typs is "
								+ rtspClientManager.getManualDir());
						break;
					}
				}
				break;
			case 11:
				// Passes camera type and firmware version to FirmwareUpdater. The local firmware
				// check is posted only while resumed and is not queued for later, so a reply that
				// arrives while paused causes no check.
				GetDeviceInfoJson info = JSON.parseObject(msg, GetDeviceInfoJson.class);
				FirmwareUpdater.getInstance(this).setDeviceInfo(info.getCamera_type(), info.getFirm_ver());
				if (resumed) {
					handler.sendEmptyMessage(msgDeviceInfo);
				}
				break;
			}
		}
	}

	/**
	 * Returns the cached view on later calls, so listeners and fragments are built and registered
	 * only once.
	 */
	protected View createContentView() {
		if (null != rootView) {
			return rootView;
		}
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_main_v2, null);
		tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
		viewPager = (NoScrollViewPager) rootView.findViewById(R.id.viewPager);
		List<BaseFragment> fragments = new ArrayList<>();
		fragments.add(new CircleFragment());
		fragments.add(new CameraFragment());
		fragments.add(new AlbumFragment());
		fragments.add(new MeFragment());
		TabAdapter adapter = new TabAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// A limit of 4 keeps every page's view created, so the loops that call into all fragments
		// find live views.
		viewPager.setOffscreenPageLimit(4);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setupWithViewPager(viewPager);
		int tabCount = tabLayout.getTabCount();
		LayoutInflater inflater = LayoutInflater.from(this);
		// One custom tab view per page, indexed like the fragment list; this assumes the tab count
		// is four.
		View[] tabViews = new View[] { inflater.inflate(R.layout.tabbar_0, null),
				inflater.inflate(R.layout.tabbar_1, null), inflater.inflate(R.layout.tabbar_2, null),
				inflater.inflate(R.layout.tabbar_3, null) };
		for (int i = 0; i < tabCount; i++) {
			tabLayout.getTabAt(i).setCustomView(tabViews[i]);
			final int tabIndex = i;
			// Leaving the camera or album tab while connected to the device Wi-Fi asks whether to turn Wi-Fi off
			((ViewGroup)tabLayout.getTabAt(i).getCustomView().getParent()).setOnTouchListener(new View.OnTouchListener() {
				// One-element array so the anonymous listener can remember which view received the
				// press; the tab is chosen only when the release lands on that same view.
				private View[] downView = new View[1];
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downView[0] = v;
						break;
					case MotionEvent.ACTION_UP:
						if(v.equals(downView[0])){
							// Leaving page 1 or 2 for tab 0 or 3 while Wi-Fi is on and the current
							// SSID, upper-cased, contains the marker string opens a confirm
							// dialog. Either button closes it, and the dismiss listener then
							// selects the target tab.
							if ((viewPager.getCurrentItem() == 1 || viewPager.getCurrentItem() == 2) && (tabIndex == 0 || tabIndex == 3) && 
								WifiManagerHelper.getInstance().isWifiEnabled() && WifiHelper.getInstance(MainActivity.this).getSsid().toUpperCase().contains("HZST")) {
								AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					            builder.setTitle(getString(R.string.dialog_title_alert));
					            builder.setMessage(getString(R.string.dialog_msg_close_wifi_whether));
					            builder.setPositiveButton(getString(R.string.dialog_btn_confirm), new DialogInterface.OnClickListener() {
					                @Override
					                public void onClick(DialogInterface dialog, int which) {
					                    dialog.dismiss();
					                    WifiManagerHelper.getInstance().disableWifi();
					                }
					            });
					            builder.setNegativeButton(getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
					                @Override
					                public void onClick(DialogInterface dialog, int which) {
					                    dialog.dismiss();
					                }
					            });
					            AlertDialog dialog = builder.create();
					            dialog.setCancelable(false);
					            dialog.setCanceledOnTouchOutside(false);
					            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									
									@Override
									public void onDismiss(DialogInterface dialog) {
										tabLayout.getTabAt(tabIndex).select();
									}
								});
					            dialog.show();
								return true;
							} else {
								tabLayout.getTabAt(tabIndex).select();
							}
						}
						break;
					default:
						break;
					}
					// Returning true consumes every touch, so the tab is selected only by the code
					// above and not by TabLayout's own click handling.
					return true;
				}
			});
		}
		// Marks only the first custom tab view as selected, to match setCurrentItem(0).
		for (int i = 0; i < tabCount; i++) {
			if (i == 0) {
				tabLayout.getTabAt(i).getCustomView().setSelected(true);
			} else {
				tabLayout.getTabAt(i).getCustomView().setSelected(false);
			}
		}
		
		// loadUserInfo must run before the auto-login check below, because autoLogin reads the
		// user id it sets.
		loadUserInfo();
		loadDeviceInfo();

		// When the registry fires, the user id and session id are cleared and the session-invalid
		// toast is shown; onDestroy removes this listener.
		logoutListener = new ListenerRegistry.Listener() {
			@Override
			public void onEvent() {
				MyApplication.getInstance().setUserId("");
				MyApplication.getInstance().setSessionId("");
				showSessionInvalid();
			}
		};
		ListenerRegistry.getInstance().addListener(logoutListener);
		
		// On each network status change this checks for updates and calls onVisible on the first
		// tab; onDestroy clears all listeners of this notifier.
		NetStatusNotifier.getInstance().addListener(new NetStatusNotifier.NetStatusListener() {
			@Override
			public void onStatusChanged() {
				Logger.i("http main activity", "-----connected----");
				reconnectDevice();
				((TabAdapter)viewPager.getAdapter()).getFragment(0).onVisible();
			}
		});

		// This value is the session id; auto-login runs only when there is no session.
		String phoneNum = MyApplication.getInstance().getSessionId();
		if(TextUtils.isEmpty(phoneNum)){
			autoLogin();
		}

		actionPopup = new ActionPopupWindow(this);
		// Restores the menu icon that onClick swaps for the cancel icon while the popup is open.
		actionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				menuButton.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.btn_top_more_bg));
			}
		});
		actionPopup.addItem(new ActionItem(this, getString(R.string.phone_album_title), R.drawable.btn_top_phone_bg));
		actionPopup.addItem(new ActionItem(this, getString(R.string.camera_setting_title), R.drawable.btn_top_setting_bg));
		actionPopup.addItem(new ActionItem(this, getString(R.string.share_picture_title), R.drawable.btn_top_share_bg));
		actionPopup.addItem(new ActionItem(this, getString(R.string.share_video_title), R.drawable.btn_top_video_bg));
		actionPopup.addItem(new ActionItem(this, getString(R.string.violation_report_title), R.drawable.btn_top_vio_bg));
		
		actionPopup.setActionClickListener(new ActionPopupWindow.ActionClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// Positions follow the order of the addItem calls above: phone album, camera
				// settings, picture share, video share, violation report.
				switch (position) {
				case 0:
					try {
						tabLayout.getTabAt(2).select();
						// Jumps to the album tab and asks it to show state 3; a null fragment or
						// tab is caught and only logged.
						adapter.getFragment(2).onVisibleWithState(3);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					// Camera settings open only while the RTSP client reports a connection;
					// otherwise a toast explains why.
					if (RtspClientManager.getInstance().isConnected()) {
						Intent intent = new Intent(MainActivity.this, SettingActivity.class);
						MainActivity.this.startActivity(intent); 
					} else {
						Toast.makeText(MainActivity.this, getString(R.string.setting_not_connected), Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					openShareAlbum(false, false);
					break;
				case 3:
					openVideoShare();
					break;
				case 4:
					openVideoUpload();
					break;
				default:
					break;
				}
			}
		});
		
		menuButton = (ImageButton) rootView.findViewById(R.id.btn_main_menu);
		menuButton.setOnClickListener(this);

		reconnectDevice();

		return rootView;
	}

	/**
	 * Shows or hides the divider line, tab bar and menu button together, so they always share one
	 * visibility.
	 */
	public void showTabs() {
		findViewById(R.id.line).setVisibility(View.VISIBLE);
		tabLayout.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.VISIBLE);
	}

	public void hideTabs() {
		findViewById(R.id.line).setVisibility(View.GONE);
		tabLayout.setVisibility(View.GONE);
		menuButton.setVisibility(View.GONE);
	}

	public int getCurrentTab() {
		return viewPager.getCurrentItem();
	}

	@Override
	public void onWifiConnected() {
		Logger.d(tag, "onWifiConnected");
		if (ignoreWifiEvent) {
			ignoreWifiEvent = false;
		} else {
			handler.sendEmptyMessageDelayed(msgRefreshTabs, 500);
			if (!NetworkUtils.isWifiConnected(MainActivity.this) && MyApplication.getInstance().isLoggedIn()) {
				FirmwareUpdater.getInstance(this).checkForUpdate();
			}
		}
	}

	@Override
	public void onWifiDisconnected() {
		Logger.d(tag, "onWifiDisconnected");
		if (ignoreWifiEvent) {
			ignoreWifiEvent = false;
		} else {
			RtspClientManager.getInstance().resetConnection();
			int count = viewPager.getAdapter().getCount();
			for (int i = 0; i < count; i++) {
				((TabAdapter) viewPager.getAdapter()).getFragment(i).onWifiDisconnected();
			}
			final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
			if (fragment instanceof BaseFragment) {
				((BaseFragment) fragment).onWifiDisconnected();
			}
			if (NetworkUtils.isNetworkAvailable() && MyApplication.getInstance().isLoggedIn()) {
				FirmwareUpdater.getInstance(MainActivity.this).checkForUpdate();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// The first press shows a hint and starts a 3-second reset; a second press inside that
		// window exits. Presses after the second do nothing until the timer resets the count.
		switch (backPressCount++) {
		case 0:
			Toast.makeText(MainActivity.this, "再次按返回键退出", Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					MainActivity.this.backPressCount = 0;
				}
			}, 3000);
			break;
		case 1:
			exitActivity();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_confirm:
			dismissLoading();
			sendFailCount = 0;
			RtspClientManager.getInstance().restartClient(this);
			showLoadingWithTimeout(getString(R.string.connect_to_device));
			break;
		case R.id.dialog_cancel:
			dismissLoading();
			break;
		case R.id.btn_main_menu:
			menuButton.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.btn_top_cancel_bg));
			actionPopup.show(v);
			break;
        }

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		EventBus.getDefault().register(this); // register a eventbus to subscribe some Mesage
		// Device messages this class shows (connect failure, pushes, SD and device info); 257 and the
		// requests that follow it stay with CameraFragment so nothing is sent twice.
		RtspClientManager.getInstance().register(tag, new ArrayList<Integer>(Arrays.asList(-9, 1, 7, 100, 1280, 11)), this);
		setContentView(createContentView());
	}

	@Override
	protected void onDestroy() {
		ListenerRegistry.getInstance().removeListener(logoutListener);
		EventBus.getDefault().unregister(this);
		NetStatusNotifier.getInstance().clearListeners();
		RtspClientManager.getInstance().reset();
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	/**
	 * EventBus calls methods named onEventMainThread on the main thread; message type 1 switches
	 * to the album tab.
	 */
	public void onEventMainThread(FragmentEvent event) {
		switch (event.getMsgType()) {
		case 1:
			tabLayout.getTabAt(2).select();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(CameraFragment.isFullScreen){
				return false;
			}
			if (FirmwareUpdater.getInstance(this).isDialogShowing()) {
				return super.onKeyDown(keyCode, event);
			}
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				showToast(this, getString(R.string.click_exit_app));
				lastBackPressTime = System.currentTimeMillis();
				return true;
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starting at zero makes the first press always more than 2 seconds after the stored time, so
	 * it shows the hint.
	 */
	private long lastBackPressTime = 0;

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Display-text translation is on only when the locale's country code is CN; this is
		// checked again on every resume, so a locale change is picked up.
		DisplayTextUtils.translationEnabled = getResources().getConfiguration().locale.getCountry().equals("CN");
		resumed = true;
	}
	
	/**
	 * Seeds FirmwareUpdater with the last saved firmware name and version before any device reply;
	 * a later reply with id 11 replaces them. Missing keys keep the current field values, which
	 * start empty.
	 */
	public void loadDeviceInfo() {
		SharedPreferences deviceInfo = getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
		deviceFirmName = deviceInfo.getString("firmName", deviceFirmName);
		deviceFirmVersion = deviceInfo.getString("firmVersion", deviceFirmVersion);
		
		FirmwareUpdater.getInstance(this).setDeviceInfo(deviceFirmName, deviceFirmVersion);
		
		Logger.d(tag, "Get device info: " + deviceFirmName + " / " + deviceFirmVersion);
	}
	
	/**
	 * Missing keys give empty strings, which makes autoLogin skip the login.
	 */
	public void loadUserInfo() {
		SharedPreferences users = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String account = users.getString("account", "");    
		String nickname = users.getString("nickname", "");
		
		MyApplication.getInstance().setUserName(nickname);
		MyApplication.getInstance().setUserId(account);
		
		Logger.d(tag, "Get user account / nickname: " + account + " / " + nickname);
	}
	
	/**
	 * Both buttons are sent to this activity's onClick, which tells them apart by view id.
	 */
	public void showConnectFailedDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel, null);
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.confirm_content);
		tvTitle.setText(R.string.connect_failed);
		dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
		dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(this);

		showDialog(dialogView, R.style.dialog, null, null, null, true);
	}
}
