/*
 * Shows a paged grid of files listed from a connected device, grouped into date sections, and
 * keeps it in step with device notifications and app broadcasts. refreshFileList resets the list
 * and adapter, then either shows the not-connected screen or sends request 1288 with a page
 * offset. onData re-runs itself on the UI thread, appends each page, groups items with
 * assignSections and asks the handler to switch the visible panel through showState. Pull gestures
 * either add 20 to the offset for the next page or reload from zero. DownloadReceiver updates
 * per-item download icons, which it finds by view tags, and reacts to connection and format
 * broadcasts.
 */
package com.hikvision.automobile.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.adapter.GridAdapter;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.callback.DataListener;
import com.hikvision.automobile.customview.RoundProgressBar;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.GridItemModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.ErrorCodeTable;
import com.hikvision.automobile.utils.FileUtils;
import com.hikvision.automobile.utils.GridItemComparator;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.ResponseParser;
import com.hikvision.automobile.utils.RtspClientManager;
import com.hikvision.automobile.utils.ToastUtils;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NormalFragment extends BaseFragment implements DataListener {

	/**
	 * Used both as the log tag and as the key under which this fragment registers with, and later
	 * unregisters from, RtspClientManager.
	 */
	private final String tag = NormalFragment.class.getSimpleName();

	public StickyGridHeadersGridView gridView;
	private RelativeLayout notConnectLayout;
	private Button connectButton;
	private ProgressBar connectProgressBar;
	private PullToRefreshLayout refreshLayout;
	// status
	private LinearLayout loadingLayout;
	private LinearLayout statusLayout;
	private ImageView statusImage;
	private TextView statusText;

	/**
	 * Offset sent with each 1288 request: 0 after refreshFileList, then raised by 20 on each
	 * load-more pull.
	 */
	private int pageOffset;

	/**
	 * Created in initListeners; maps a non-zero rval from a reply to a reason text for the toast.
	 */
	private ErrorCodeTable errorMapper;

	/**
	 * These are compile-time constants because showState uses them as switch labels; they travel
	 * to showState as Message.arg1.
	 */
	private final int stateError = (-1); // 错误
	private final int stateEmpty = (-2); // 空
	private final int stateDisconnected = (-3); // 未连接
	private final int stateList = (1); // 列表
	private final int stateLoading = (2); // 等待

	/**
	 * The adapter is built over this same list, so changes to it show once notifyDataSetChanged
	 * runs.
	 */
	public List<GridItemModel> fileList = new ArrayList<GridItemModel>(); // 文件数据项
	public GridAdapter fileAdapter = null;
	/**
	 * True while the device total exceeds pageOffset + 20; it drives setCanPullUp and the "no more
	 * data" toast.
	 */
	private boolean hasMore = false;
	private int nextSectionId = 1;
	/**
	 * Maps a formatted date header to its section number. refreshFileList does not reset this map
	 * or nextSectionId, so a header keeps its number across reloads.
	 */
	private Map<String, Integer> sectionIds = new HashMap<String, Integer>();

	// handler
	private final Handler handler = new MessageHandler(this);

	/**
	 * Holds the fragment through a WeakReference so queued messages do not keep it reachable.
	 * Message.what picks the action: 0 shows toastMessage, 1 calls showState with arg1 as the
	 * state, and 2 reloads the list when the fragment is visible.
	 */
	private static class MessageHandler extends Handler {
		private final WeakReference<Fragment> fragmentRef;

		public MessageHandler(Fragment fragment) {
			this.fragmentRef = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			NormalFragment fragment = (NormalFragment) fragmentRef.get();
			switch (msg.what) {
			case 0:
				if (!TextUtils.isEmpty(toastMessage)) {
					ToastUtils.show(toastMessage);
				}
				break;
			// sendStateMessage(stateList, x) arrives here because stateList equals 1.
			case 1:
				fragment.showState(msg.arg1);
				break;
			// Reached from the SD_insert branch, which passes stateLoading (2) as the what value.
			case 2:
				if (fragment.getUserVisibleHint()) {
					fragment.refreshFileList();
				}
				break;
			}
		}
	}

	private static String toastMessage = "";

	private DownloadReceiver receiver = null;

	/**
	 * Set after a page fills the grid and cleared by every other state; setUserVisibleHint reloads
	 * while it is false.
	 */
	private boolean listShown = false;

	/**
	 * Set by the load-more pull, so the next list state can report once that no further page
	 * exists.
	 */
	private boolean loadingMore = false;

	/**
	 * Switches which panel is shown: the not-connected layout, loading, status (empty or error) or
	 * the grid. Any exception is caught and printed, including one thrown when this is called
	 * before initViews has bound the views.
	 */
	private void showState(int state) {
		try {
			// refresh layout
			refreshLayout.b(0);
			refreshLayout.a(0);

			switch (state) {
				case stateDisconnected:
					notConnectLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);

					listShown = false;
					break;
				case stateEmpty:
					// empty
					notConnectLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);

					refreshLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.VISIBLE);
					statusImage.setImageResource(R.drawable.img_device_empty);
					statusText.setText(R.string.no_remote_file);

					listShown = false;
					break;
				case stateError:
					Logger.log(tag, "LAYOUT ERROR");
					notConnectLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.VISIBLE);
					statusText.setText(R.string.get_history_file_failed);
					statusImage.setImageResource(R.drawable.img_data_error);

					listShown = false;
					break;
				case stateList:
					// success
					notConnectLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);

					// Rebuilds the adapter's checked state and its video and image path lists from
					// the current fileList, then leaves select mode before redrawing. If the
					// adapter is null the grid stays hidden.
					if (fileAdapter != null) {
						fileAdapter.initCheckedState();
						fileAdapter.buildVideoPaths();
						fileAdapter.buildImagePaths();
						fileAdapter.setSelectMode(false); // reset
						fileAdapter.notifyDataSetChanged();

						refreshLayout.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.VISIBLE);
					}

					// Example: pageOffset 20 and a total of 35 give hasMore = 35 > 40 = false, so
					// after that pull the toast says there is no more data.
					if (loadingMore) {
						loadingMore = false;
						if (!hasMore) {
							ToastUtils.show(getString(R.string.no_more_data));
						}
					}
					break;
				case stateLoading:
					// loading
					notConnectLayout.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);

					refreshLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);

					listShown = false;
					break;

				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The what value picks the MessageHandler branch and the state rides in arg1; the work runs
	 * later, when the handler's looper takes the message.
	 */
	private void sendStateMessage(int what, int state) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = state;
		handler.sendMessage(msg);
	}

	/**
	 * Sorts the list in place with GridItemComparator, then gives each item the section number of
	 * its date header; a time of 0 uses the unknown-time header. Example: the first new header
	 * gets nextSectionId, say 1, and the counter moves to 2; later items with the same text reuse
	 * 1. An exception partway leaves the remaining items with their old sections.
	 */
	private void assignSections(List<GridItemModel> items) {
		try {
			Collections.sort(items, new GridItemComparator());

			for (GridItemModel item : items) {
				String header = "";
				if (item.getTime() == 0)
					header = getString(R.string.unknown_time);
				else
					header = FileUtils.formatTime(item.getTime(), getString(R.string.date_format));

				if (!sectionIds.containsKey(header)) {
					item.setSection(nextSectionId);
					sectionIds.put(header, nextSectionId);
					nextSectionId++;
				} else {
					item.setSection(sectionIds.get(header));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a grid item for a path reported by a file_new notification: type 3, the current event
	 * directory as its remote type, a thumbnail path derived from the path, and a time parsed from
	 * the file name.
	 */
	private GridItemModel createFileModel(String gbkPath) {
		GridItemModel mFileModel = new GridItemModel();
		mFileModel.setRemoteType(RtspClientManager.getInstance().getEventDir());
		mFileModel.setPath(gbkPath);
		mFileModel.setFileType(3);
		mFileModel.setThumbPath(RtspClientManager.getThumbnailPath(mFileModel.getPath()));

		String fileName = FileUtils.getFileName(gbkPath);
		long time = RtspClientManager.parseFileTime(fileName);
		mFileModel.setTime(time);

		return mFileModel;
	}

	/**
	 * Registers this DataListener under tag for these message ids. onData itself branches only on
	 * 7 and 1288, but replies with other ids still pass its empty, failure and rval checks.
	 */
	private void subscribeMessages() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(1282);
		list.add(1288);
		list.add(-10);
		list.add(7);
		list.add(-9);
		RtspClientManager.getInstance().register(tag, list, this);
	}

	/**
	 * Posts the view change to the parent fragment's activity UI thread and does nothing once
	 * isActivityGone reports true.
	 */
	private void showConnectProgress() {
		if (!isActivityGone()) {
			getParentFragment().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					connectButton.setVisibility(View.GONE);
					connectProgressBar.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	private void hideConnectProgress() {
		if (!isActivityGone()) {
			getParentFragment().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					connectButton.setVisibility(View.VISIBLE);
					connectProgressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Each action is tested on its own. Item views are found by the tags "img_", "img2_" and
	 * "rpb_" plus the file name; a row that is not currently laid out returns null and is skipped.
	 */
	private class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.log(tag, "MyReceiver:" + action);

			if ("download waiting".equals(action)) {
				String fileName = intent.getExtras().getString("fileName");
				ImageView imgDownload = (ImageView) gridView.findViewWithTag("img_" + fileName);
				if (imgDownload != null) {
					imgDownload.setVisibility(View.VISIBLE);
					imgDownload.setImageResource(R.drawable.img_downloading);
				}

				RoundProgressBar roundProgressBar = (RoundProgressBar) gridView.findViewWithTag("rpb_" + fileName);
				if (roundProgressBar != null)
					roundProgressBar.setVisibility(View.GONE);
			}

			if ("download success".equals(action)) {
				String fileName = intent.getExtras().getString("fileName");

				View imgSaved = gridView.findViewWithTag("img2_" + fileName);
				if (imgSaved != null)
					imgSaved.setVisibility(View.VISIBLE);

				ImageView imgDownload = (ImageView) gridView.findViewWithTag("img_" + fileName);
				// A finished .mp4 gets the play icon and a .jpg hides the icon; other extensions
				// leave it as it was.
				if (imgDownload != null && !CommonUtils.isEmpty(fileName) && fileName.endsWith(".mp4")) {
					imgDownload.setVisibility(View.VISIBLE);
					imgDownload.setImageResource(R.drawable.btn_play_small_bg);
				} else if (imgDownload != null && !CommonUtils.isEmpty(fileName) && fileName.endsWith(".jpg")) {
					imgDownload.setVisibility(View.GONE);
				}

				RoundProgressBar roundProgressBar = (RoundProgressBar) gridView.findViewWithTag("rpb_" + fileName);
				if (roundProgressBar != null)
					roundProgressBar.setVisibility(View.GONE);
			}

			if ("download progress".equals(action)) {
				String fileName = intent.getExtras().getString("fileName");
				int progress = intent.getExtras().getInt("progress");

				ImageView imgDownload = (ImageView) gridView.findViewWithTag("img_" + fileName);
				if (imgDownload != null)
					imgDownload.setVisibility(View.GONE);

				RoundProgressBar roundProgressBar = (RoundProgressBar) gridView.findViewWithTag("rpb_" + fileName);
				if (roundProgressBar != null) {
					roundProgressBar.setVisibility(View.VISIBLE);
					roundProgressBar.setProgress(progress);
				}
			}

			if ("download failed".equals(action)) {
				if (fileAdapter != null)
					fileAdapter.notifyDataSetChanged();
			}

			if ("delete success".equals(action)) {
				if (fileAdapter != null)
					fileAdapter.notifyDataSetChanged();
			}

			// Reloads only while this page is the one the user sees.
			if ("connect success".equals(action)) {
				if (getUserVisibleHint())
					refreshFileList();
			}

			if ("connect failed".equals(action)) {
				showState(stateDisconnected);
			}

			// Clears only the items; pageOffset and the section map stay as they are until the
			// next refreshFileList.
			if ("format success".equals(action)) {
				fileList.clear();
				showState(stateEmpty);
			}
		}
	}

	/**
	 * SDK_INT > 10 means API 11 and up; older versions open the general wireless settings instead.
	 * NEW_TASK is set on both intents.
	 */
	private void openWifiSettings() {
		// WIFI 设置界面
		if (Build.VERSION.SDK_INT > 10) {
			// 3.0以上打开设置界面
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		} else {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	public void refreshFileList() {
		// A new adapter is built over the emptied list, so rows from earlier pages vanish before
		// the first page is asked for again.
		fileList.clear();
		fileAdapter = new GridAdapter(AlbumFragment.appContext, fileList, (AlbumFragment) getParentFragment());
		gridView.setAdapter(fileAdapter);

		pageOffset = 0;
		// Requests the first page only when both Wi-Fi and the device client are connected and the
		// device's folder listing has arrived; otherwise it shows the not-connected screen.
		if (!NetworkUtils.isWifiConnected(getParentFragment().getActivity())) {
			showState(stateDisconnected);
		} else {
			if (!RtspClientManager.getInstance().isConnected()
					|| RtspClientManager.getInstance().getEventDir() == null) {
				showState(stateDisconnected);
			} else {
				showState(stateLoading);
				// The reply comes back through onData as message 1288.
				RtspClientManager.getInstance().sendParams(1288, String.valueOf(pageOffset), null);
			}
		}
	}

	@Override
	public void onData(final int msgId, final String data) {
		// Replies come on the client's worker threads; the list and the grid are changed on the UI
		// thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onData(msgId, data);
				}
			});
			return;
		}
		// Empty replies are dropped.
		if (CommonUtils.isEmpty(data))
			return;

		if ("amba_connect_failed".equals(data)) {
			Logger.log(tag, "amba_send_failed");
			// A failed connection shows the disconnected screen by way of handler message 1.
			sendStateMessage(stateList, stateDisconnected);
			return;
		}

		// A failed send shows the error screen and broadcasts "connect failed"; this fragment's
		// own DownloadReceiver also hears that broadcast and shows the disconnected screen.
		if ("amba_send_failed".equals(data)) {
			Logger.log(tag, "amba_send_failed");

			sendStateMessage(stateList, stateError);

			AlbumFragment.pageVisible = true;

			Intent intent = new Intent();
			intent.setAction("connect failed");
			getParentFragment().getActivity().sendBroadcast(intent);
			return;
		}

		// A non-zero rval shows the error screen; the toast appears only when both this fragment
		// and its parent are visible, with its text looked up in errorMapper.
		final int rval = ResponseParser.parseRval(data);
		if (rval != 0) {
			sendStateMessage(stateList, stateError);
			AlbumFragment.pageVisible = true;

			if (getUserVisibleHint() && getParentFragment().getUserVisibleHint())
				getParentFragment().getActivity().runOnUiThread(new Thread() {
					@Override
					public void run() {
						int index = errorMapper.indexOfCode(rval);
						showToast(getParentFragment().getActivity(), errorMapper.getReason(index));
					}

				});
			return;
		}

		AlbumFragment.pageVisible = false;

		int msgType = ResponseParser.parseMsgId(data);
		switch (msgType) {
			// Notification types are each checked on their own; a type that matches none of them
			// changes nothing.
			case 7:
				NotificationJson notification = RtspClientManager.parseNotification(data);
				if ("file_new".equals(notification.getType())) {
					Logger.log(tag, "file_new:" + notification.getParam());

					if (RtspClientManager.isNormalFile(notification.getParam())) {
						GridItemModel fileModel = createFileModel(notification.getParam());
						boolean exist = false;

						// Duplicates are detected by exact path. A new item is put at the front,
						// but assignSections then re-sorts, so the comparator decides its final
						// place.
						for (int i = 0; i < fileList.size(); i++) {
							if (fileList.get(i).getPath().equals(fileModel.getPath()))
								exist = true;
						}

						if (!exist) {
							fileList.add(0, fileModel);
							assignSections(fileList);
							// notifyDataSetChanged
							sendStateMessage(stateList, stateList);
						}
					}
				}

				if ("file_del".equals(notification.getType())) {
					Logger.log(tag, "file_del:" + notification.getParam());

					if (RtspClientManager.isNormalFile(notification.getParam())) {
						// The break is needed: removing from the list inside a for-each and then
						// continuing would throw ConcurrentModificationException. Only the first
						// path match, ignoring case, is removed.
						for (GridItemModel fileModel : fileList) {
							if (fileModel.getPath().equalsIgnoreCase(notification.getParam())) {
								fileList.remove(fileModel);
								break;
							}
						}
						if (fileList.size() > 0)
							sendStateMessage(stateList, stateList);
						else {
							sendStateMessage(stateList, stateEmpty);
						}
					}
				}

				if ("auto_file_delete".equals(notification.getType())) {
					Logger.log(tag, "auto_file_delete:" + notification.getParam());

					if (RtspClientManager.isNormalFile(notification.getParam())) {
						for (GridItemModel fileModel : fileList) {
							if (fileModel.getPath().equalsIgnoreCase(notification.getParam())) {
								fileList.remove(fileModel);
								break;
							}
						}
						if (fileList.size() > 0)
							sendStateMessage(stateList, stateList);
						else {
							sendStateMessage(stateList, stateEmpty);
						}
					}
				}

				// Removal, error, abnormal and missing card notifications each clear the list and
				// show the empty screen.
				if ("SD_rm".equalsIgnoreCase(notification.getType())) {
					sendStateMessage(stateList, stateEmpty);
					fileList.clear();
				}

				if ("SD_err".equalsIgnoreCase(notification.getType())) {
					sendStateMessage(stateList, stateEmpty);
					fileList.clear();
				}

				if ("SD_insert".equalsIgnoreCase(notification.getType())) {
					// Reloads only when MainActivity's current tab is 2, through what value 2,
					// which also requires the fragment to be visible.
					if (((MainActivity) getParentFragment().getActivity()).getCurrentTab() == 2)
						sendStateMessage(stateLoading, 0);
				}

				if ("SD_abnormal".equalsIgnoreCase(notification.getType())) {
					sendStateMessage(stateList, stateEmpty);
					fileList.clear();
				}

				if ("SD_no".equalsIgnoreCase(notification.getType())) {
					sendStateMessage(stateList, stateEmpty);
					fileList.clear();
				}
				break;
			case 1288:

				DeviceFileModel deviceFileModel = RtspClientManager.getInstance().parseFileList(data, RtspClientManager.getInstance().getEventDir());

				// Example: a total of 45 at offset 20 gives 45 > 40, so pulling up is allowed; at
				// offset 40, 45 > 60 is false and pulling up is turned off. This assumes pages of
				// 20, the same step the load-more pull uses.
				hasMore = deviceFileModel.getTotal() > pageOffset + 20;

				gridView.setCanPullUp(hasMore);

				List<GridItemModel> fileModels = deviceFileModel.getFileList();
				fileList.addAll(fileModels);
				// The empty screen appears only if the whole accumulated list is empty, not just
				// this page.
				if (fileList.size() == 0) {
					sendStateMessage(stateList, stateEmpty);
					break;
				} else {
					assignSections(fileList);
					// initList
					sendStateMessage(stateList, stateList);
					listShown = true;

				}

				break;

			default:
				break;
		}

	}

	/**
	 * Binds the panels that showState switches. On the refresh listener, callback a raises the
	 * offset by 20, marks loadingMore and requests the next page; callback b reloads from the
	 * start.
	 */
	@Override
	public void initViews(View view) {
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_normal);
		gridView = (StickyGridHeadersGridView) view.findViewById(R.id.gv_normal_media);
		notConnectLayout=(RelativeLayout) view.findViewById(R.id.dev_not_connect_layout_normal);
		connectButton = (Button) notConnectLayout.findViewById(R.id.dev_connect);
		connectProgressBar = (ProgressBar) notConnectLayout.findViewById(R.id.dev_connect_progressbar);
		loadingLayout = (LinearLayout) view.findViewById(R.id.his_loading_layout_normal).findViewById(R.id.loading_layout);
		statusLayout = (LinearLayout) view.findViewById(R.id.his_status_layout_normal).findViewById(R.id.status_layout);
		statusImage = (ImageView) statusLayout.findViewById(R.id.status_img);
		statusText = (TextView) statusLayout.findViewById(R.id.status_txt);
		TextView tv_loading_txt = (TextView) loadingLayout.findViewById(R.id.loading_txt);
		tv_loading_txt.setText(getText(R.string.loading_album_file_list));

		refreshLayout.setOnRefreshListener(new com.tonicartos.widget.stickygridheaders.b() {
			@Override
			public void a(PullToRefreshLayout view) {
				pageOffset = pageOffset + 20;
				loadingMore = true; // 向上加载时才设置
				RtspClientManager.getInstance().sendParams(1288, String.valueOf(pageOffset), null);
			}

			@Override
			public void b(PullToRefreshLayout view) {
				refreshFileList();
			}
		});
	}

	/**
	 * errorMapper is created here, so the rval error path in onData depends on this having run.
	 * The connect button starts or restarts the device client when Wi-Fi is up and otherwise opens
	 * the Wi-Fi settings.
	 */
	@Override
	public void initListeners(View view) {
		// 启用下拉刷新功能
		gridView.setCanPullDown(true);
		errorMapper = new ErrorCodeTable(getParentFragment().getActivity());

		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isWifiConnected(getContext())) {
					showConnectProgress();

					if (!RtspClientManager.getInstance().isConnected()) {
						Logger.log(tag, "onCreate initClient");
						RtspClientManager.getInstance().initClient(getContext());
					} else {
						RtspClientManager.getInstance().restartClient(getContext());
					}
				} else {
					openWifiSettings();
				}
			}
		});
	}

	/**
	 * The progress indicator is hidden on every path; the list reloads only when the device client
	 * is already connected.
	 */
	@Override
	public void onWifiConnected() {
		Logger.log(tag, "onWifiConnected");

		if (NetworkUtils.isWifiConnected(getContext())) {
			if (RtspClientManager.getInstance().isConnected()) {
				hideConnectProgress();
				refreshFileList();
			} else {
				hideConnectProgress();
			}
		} else {
			hideConnectProgress();
			showState(stateDisconnected);
		}
	}

	@Override
	public void onWifiDisconnected() {
		Logger.log(tag, "onWifiDisconnected");
		hideConnectProgress();
		showState(stateDisconnected);
	}

	@Override
	public void onDeviceDisconnected() {
		hideConnectProgress();
		Logger.log(tag, "onDeviceDisconnected");
		showState(stateDisconnected);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The receiver is registered on the parent's activity only once, guarded by the null check,
	 * and removed in onDestroy. The device subscription is made on each view creation and dropped
	 * in onDestroyView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		IntentFilter filter = new IntentFilter();
		filter.addAction("download waiting");
		filter.addAction("download progress");
		filter.addAction("download success");
		filter.addAction("download failed");
		filter.addAction("delete success");
		filter.addAction("connect success");
		filter.addAction("connect failed");
		filter.addAction("format success");
		if (receiver == null) {
			receiver = new DownloadReceiver();
			getParentFragment().getActivity().registerReceiver(receiver, filter);
		}
		subscribeMessages();
		return super.createView(inflater, container, savedInstanceState, R.layout.fragment_normal);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		fileAdapter = null;
		if (receiver != null) {
			getParentFragment().getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		RtspClientManager.getInstance().unregister(tag);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reloads when the page becomes visible and the grid is not already showing a list, as on
	 * first view or after an error, empty or disconnected state.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (!listShown && isVisibleToUser) {
			refreshFileList();
		}
	}
}
