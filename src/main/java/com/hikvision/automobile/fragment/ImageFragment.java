/*
 * Shows the image files stored on a connected device as a date-grouped, pull-to-refresh grid, and
 * switches among loading, empty, error and not-connected layouts. Each screen state reaches
 * applyState as message 1 on a weakly held Handler. requestFileList registers this fragment with
 * RtspClientManager. reloadFiles then asks for message 1290 pages at offsets of 20, and onData
 * merges each reply into fileList, sorts it and assigns date sections. Device notifications add or
 * remove single entries. Broadcasts from elsewhere in the app update per-cell download indicators
 * or force a reload or an empty or disconnected layout.
 */
package com.hikvision.automobile.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.hikvision.automobile.config.LogTags;
import com.hikvision.automobile.customview.RoundProgressBar;
import com.hikvision.automobile.callback.DataListener;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.GridItemModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.ToastUtils;
import com.hikvision.automobile.utils.GridItemComparator;
import com.hikvision.automobile.utils.ResponseParser;
import com.hikvision.automobile.utils.ErrorCodeTable;
import com.hikvision.automobile.utils.FileUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.RtspClientManager;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.b;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageFragment extends BaseFragment implements DataListener {
	/**
	 * Also the key under which requestFileList registers and onDestroyView unregisters with
	 * RtspClientManager, so both must keep using the same value.
	 */
	private final String logTag = ImageFragment.class.getSimpleName();
	/**
	 * State codes travel as arg1 of message 1 and are read only by applyState; the three negative
	 * codes show an error, empty or not-connected layout.
	 */
	private final int stateError = -1;// 获取错误
	private final int stateEmpty = -2;// 文件列表为空
	private final int stateDisconnected = -3; // 断开连接
	private final int stateLoaded = 1;// 加载完成
	private final int stateLoading = 2;// 加载中

	public StickyGridHeadersGridView gridView;
	private PullToRefreshLayout refreshLayout;
	
	private RelativeLayout notConnectLayout;
	private LinearLayout loadingLayout, statusLayout;
	private ImageView statusImage;
	private TextView statusText;
	/**
	 * Offset sent with each 1290 request: reloadFiles resets it to 0 and each pull-up adds 20, so
	 * successive pages ask for 0, 20, 40.
	 */
	private int pageOffset;
	
	private Button connectButton;
	private ProgressBar connectProgress;
	
	/**
	 * Backing list handed to every GridAdapter built in reloadFiles; pages are appended to it,
	 * notifications insert or remove entries, and SD-card or format events clear it.
	 */
	public List<GridItemModel> fileList = new ArrayList<GridItemModel>();
	public GridAdapter adapter;
	/**
	 * Set from each list reply's total; it enables pull-up and decides whether the no-more-data
	 * toast appears after a pull-up.
	 */
	private boolean hasMoreData;
	private ErrorCodeTable errorHelper;
	/**
	 * Static, so it is shared by all instances; message 0 shows it only when it is not empty.
	 */
	private static String pendingToast = "";// 将要toast的提示
	/**
	 * Neither the counter nor the map is reset by reloadFiles, so a date keeps the same section id
	 * for the fragment's lifetime, and a new date always gets the next number.
	 */
	private int sectionCounter = 1;// 分组id从1开始计数
	private Map<String, Integer> sectionIds = new HashMap<String, Integer>(); // 分组id列表，key=date,value=id

	private final Handler handler = new ImageHandler(this);
	/**
	 * Holds the fragment through a WeakReference so that queued messages do not keep a destroyed
	 * fragment reachable.
	 */
	private static class ImageHandler extends Handler {
		private final WeakReference<Fragment> ref;

		public ImageHandler(Fragment fragment) {
			this.ref = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ImageFragment fragment = (ImageFragment) ref.get();

			// Message 0 shows the pending toast, 1 applies the state in arg1, and 2 reloads only
			// while this page is the one shown to the user.
			switch (msg.what) {
			case 0:// 显示toast
				if (!TextUtils.isEmpty(pendingToast)) {
					ToastUtils.show(pendingToast);
				}
				break;
			case 1:// 刷新界面
				fragment.applyState(msg.arg1);
				break;
			case 2:
				if (fragment.getUserVisibleHint()) {
					fragment.reloadFiles();
				}
				break;
			default:
				break;
			}
		}
	}

	// 广播接收器
	private FileStatusReceiver statusReceiver = null;
	/**
	 * Becomes true only after a non-empty list reply; each other state sets it back to false, so
	 * setUserVisibleHint reloads the next time the page becomes visible.
	 */
	private boolean dataLoaded = false;//默认情况下还没有完成首次读取
	/**
	 * Set by the pull-up handler and cleared by the loaded state, so the no-more-data toast
	 * follows only a pull-up and not a refresh or notification.
	 */
	private boolean loadingMore = false;

	public ImageFragment() {
		
	}

	/**
	 * Shows the layout for the given state and hides the rest; the loaded state shows the grid
	 * only when an adapter exists. Any exception, for example from views not yet bound, is printed
	 * and the layout is left unchanged.
	 */
	private void applyState(int state) {
		try {
			refreshLayout.b(0);
			refreshLayout.a(0);

			switch (state) {
			case stateError: // 显示提示文字
				Logger.log(logTag, "LAYOUT ERROR");
				notConnectLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.VISIBLE);
				statusText.setText(R.string.get_history_file_failed);
				statusImage.setImageResource(R.drawable.img_data_error);
				dataLoaded = false;
				break;
			case stateEmpty:
				notConnectLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.VISIBLE);
				statusImage.setImageResource(R.drawable.img_device_empty);
				statusText.setText(R.string.no_remote_file);
				dataLoaded = false;
				break;
			case stateDisconnected:
				notConnectLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.GONE);
				dataLoaded = false;
				break;
			case stateLoading:
				notConnectLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.GONE);
				dataLoaded = false;
				break;
			// Before redrawing, the adapter's checked state is reset, its path lists are rebuilt
			// and selection mode is turned off, so a refresh always leaves the grid unselected.
			case stateLoaded:
				// 切换view
				notConnectLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				statusLayout.setVisibility(View.GONE);
				// 更新grid view
				if (adapter != null) {
					adapter.initCheckedState();
					adapter.buildVideoPaths();
					adapter.buildImagePaths();
					adapter.setSelectMode(false);
					adapter.notifyDataSetChanged();
					refreshLayout.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.VISIBLE);
				}
				if (loadingMore) {
					loadingMore = false;
					if (!hasMoreData) {
						ToastUtils.show(getString(R.string.no_more_data));
					}
				}
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 发送handler消息
	 * @param msgId
	 * @param arg1
	 */
	private void postMessage(int msgId, int arg1) {
		// Every layout change goes through the handler, so it runs after the current handler work
		// finishes and in the order it was posted.
		Message msg = new Message();
		msg.what = msgId;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	/**
	 * 重排序并标记分组
	 * @param fileList
	 */
	private void sortAndAssignSections(List<GridItemModel> fileList) {
		// Sorts with GridItemComparator, then labels each item by its formatted date; a time of 0
		// groups under the unknown-time label. Example: dates A then B give sections 1 and 2, and
		// a later list that adds date C keeps A=1 and B=2 and gives C section 3.
		try {
			// 重排序
			Collections.sort(fileList, new GridItemComparator());
			// 重设section id
			for (GridItemModel model : fileList) {
				String fileCreateTime;
				if (model.getTime() == 0) {
					fileCreateTime = getString(R.string.unknown_time);
				} else {
					fileCreateTime = FileUtils.formatTime(model.getTime(),
							getString(R.string.date_format));
				}

				if (!sectionIds.containsKey(fileCreateTime)) {
					model.setSection(sectionCounter);
					sectionIds.put(fileCreateTime, sectionCounter++);
				} else {
					model.setSection(sectionIds.get(fileCreateTime));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds a grid item for a path that arrived in a notification: file type 3, the current
	 * manual directory as remote type, and thumbnail path and time derived from the path and file
	 * name.
	 */
	private GridItemModel buildFileModel(String path) {
		GridItemModel model = new GridItemModel();
		model.setRemoteType(RtspClientManager.getInstance().getManualDir());
		model.setPath(path);
		model.setFileType(3);
		model.setThumbPath(RtspClientManager.getThumbnailPath(model.getPath()));
		model.setTime(RtspClientManager.parseFileTime(FileUtils
				.getFileName(path)));
		return model;
	}

	/**
	 * 请求文件列表
	 */
	private void requestFileList() {
		// Replies to these message ids are delivered to onData until onDestroyView unregisters
		// logTag.
		List<Integer> cmdList = new ArrayList<Integer>();
		cmdList.add(1282);
		cmdList.add(1290);// 历史文件列表
		cmdList.add(-10);
		cmdList.add(7);// 事件通知
		cmdList.add(-9);
		RtspClientManager.getInstance().register(logTag, cmdList, this);
	}

	/**
	 * 显示连接转圈动画
	 */
	private void showConnecting() {
		// Posted to the parent activity's UI thread, so the spinner can be shown from any thread;
		// it is skipped once the activity is gone.
		if (!isActivityGone()) {
			getParentFragment().getActivity().runOnUiThread(
					new Runnable() {
						public void run() {
							connectButton.setVisibility(View.GONE);
							connectProgress.setVisibility(View.VISIBLE);
						}
					});
		}
	}

	/**
	 * 隐藏连接转圈动画
	 */
	private void hideConnecting() {
		if (!isActivityGone()) {
			getParentFragment().getActivity().runOnUiThread(
					new Runnable() {
						public void run() {
							connectButton.setVisibility(View.VISIBLE);
							connectProgress.setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * 跳转到手机wifi管理界面
	 */
	private void openWifiSettings() { 
		// API levels above 10 open the Wi-Fi settings screen and older ones the wireless settings;
		// both are started as a new task.
		if (android.os.Build.VERSION.SDK_INT > 10) {
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
		} else {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
		}
	}

	/**
	 * 重新加载文件列表
	 */
	public void reloadFiles() {
		// Clears the list and installs a fresh adapter before checking the connection, so old
		// items vanish even when the disconnected layout is shown next.
		fileList.clear();
		adapter = new GridAdapter(AlbumFragment.appContext, fileList, (AlbumFragment) getParentFragment());
		gridView.setAdapter(adapter);
		pageOffset = 0;
		// Loading starts only when Wi-Fi is up, the client is connected and the device's folder
		// listing has arrived. Otherwise the disconnected layout is shown and no request is sent.
		if (NetworkUtils.isWifiConnected(getParentFragment().getActivity())) {
			if (RtspClientManager.getInstance().isConnected()
					&& RtspClientManager.getInstance().getManualDir() != null) {
				applyState(stateLoading);
				RtspClientManager.getInstance().sendParams(
						1290, String.valueOf(pageOffset), null);
			} else {
				applyState(stateDisconnected);
			}
		} else {
			applyState(stateDisconnected);
		}
	}

	@Override
	public void onData(final int msgId, final String content) {
		// Replies come on the client's worker threads; the list and the grid are changed on the UI
		// thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onData(msgId, content);
				}
			});
			return;
		}
		// Empty content is ignored; the two string sentinels that follow are matched before any
		// parsing.
		if (CommonUtils.isEmpty(content))
			return;
		
		if("amba_connect_failed".equals(content)){
			Logger.log(logTag, "amba_send_failed");
			postMessage(1, stateDisconnected);
			return;
		}
		
		if("amba_send_failed".equals(content)){
			Logger.log(logTag, "amba_send_failed");
			postMessage(1, stateError);
			
			AlbumFragment.pageVisible = true;
			
			Intent intent = new Intent();
    		intent.setAction("connect failed");
    		getParentFragment().getActivity().sendBroadcast(intent);
    		return;
		}

		// A non-zero result shows the error layout; a toast is shown only when both this page and
		// its parent are visible, with the reason looked up through errorHelper.
		final int rval = ResponseParser.parseRval(content);
		if (rval != 0) {
			// 操作失败
			postMessage(1, stateError);
			
			AlbumFragment.pageVisible = true;
			
			if (getUserVisibleHint() && getParentFragment().getUserVisibleHint()) {
				// The toast is posted to the activity's UI thread.
				getParentFragment().getActivity().runOnUiThread(new Thread() {
					@Override
					public void run() {
						int index = errorHelper.indexOfCode(rval);
						showToast(getParentFragment().getActivity(),
								errorHelper.getReason(index));
					}
				});
			}
			return;
		}

		// Any successful reply clears the parent's pageVisible flag, while each failure path above
		// sets it.
		AlbumFragment.pageVisible = false;
		
		// 操作成功的返回
		int responseId = ResponseParser.parseMsgId(content);
		switch (responseId) {
		case 7: // 事件通知
			NotificationJson notification = RtspClientManager.parseNotification(content);
			
			// Skips a path already in the list, compared exactly; a new item goes to the front and
			// the list is re-sorted, so where it was inserted does not matter.
			if ("file_new".equals(notification.getType())) {
				Logger.log(logTag, "file_new:" + notification.getParam());
				if (RtspClientManager.isEventFile(notification.getParam())) {
					GridItemModel tempItem = buildFileModel(notification.getParam());
					boolean has = false;
					for (int index = 0; index < fileList.size(); index++) {
						if (fileList.get(index).getPath().equals(tempItem.getPath())) {
							has = true;
						}
					}
					if (!has) {
						fileList.add(0, tempItem);
						sortAndAssignSections(fileList);
						
						postMessage(1, stateLoaded);
					}
				}
			} else if ("photo_taken".equals(notification.getType())) {
				Logger.log(logTag, "photo_taken:" + notification.getParam());
				if (RtspClientManager.isEventFile(notification.getParam())) {
					GridItemModel tempItem =buildFileModel(notification.getParam());
					boolean has = false;
					for (int index = 0; index < fileList.size(); index++) {
						if (fileList.get(index).getPath().equals(tempItem.getPath())) {
							has = true;
						}
					}
					if (!has) {
						fileList.add(0, tempItem);
						sortAndAssignSections(fileList);
						
						postMessage(1, stateLoaded);
					}
				}
			} else if ("file_del"
					.equals(notification.getType())) {
				Logger.log(logTag, "file_del:" + notification.getParam());
				if (RtspClientManager.isEventFile(notification.getParam())) {
					Iterator<GridItemModel> itr = fileList.iterator();
					while (itr.hasNext()) {
						GridItemModel item = itr.next();
						if (item.getPath().equalsIgnoreCase(
								notification.getParam())) {
							itr.remove();
							break;

						}
					}
					if (fileList.size() > 0) {
						postMessage(1,stateLoaded);
					} else {
						postMessage(1, stateEmpty);
					}
				}
			} else if ("auto_file_delete"
					.equals(notification.getType())) {
				Logger.log(logTag, "auto_file_delete:" + notification.getParam());
				if (RtspClientManager.isEventFile(notification.getParam())) {
					Iterator<GridItemModel> itr = fileList.iterator();

					while (itr.hasNext()) {
						GridItemModel item = itr.next();
						if (item.getPath().equalsIgnoreCase(
								notification.getParam())) {
							itr.remove();
							break;

						}
					}

					if (fileList.size() > 0) {
						postMessage(1, stateLoaded);
					} else {
						postMessage(1, stateEmpty);
					}
				}
			} else if ("SD_rm".equalsIgnoreCase(notification.getType())) {
				postMessage(1, stateEmpty);
				fileList.clear();
			} else if ("SD_err".equalsIgnoreCase(notification.getType())) {
				postMessage(1, stateEmpty);
				fileList.clear();	
			} else if ("SD_insert".equalsIgnoreCase(notification.getType())) {
				// 卡插入之后，重新拉取文件列表
				if (((MainActivity) getParentFragment().getActivity()).getCurrentTab() == 2) {
					postMessage(2, 0);
				}
			} else if ("SD_abnormal".equalsIgnoreCase(notification.getType())) {
				postMessage(1, stateEmpty);
				fileList.clear();
			} else if ("SD_no".equalsIgnoreCase(notification.getType())) {
				postMessage(1, stateEmpty);
				fileList.clear();
			}
			break;
		// Example for hasMoreData: total 45 at offset 20 gives 45 > 40, so pull-up stays on; at
		// offset 40, 45 > 60 is false and pull-up is disabled.
		case 1290: // 历史文件列表
			DeviceFileModel result = RtspClientManager.getInstance().parseFileList(content,
					RtspClientManager.getInstance().getManualDir());
			
			hasMoreData = (result.getTotal()  > pageOffset + 20);
			gridView.setCanPullUp(hasMoreData);
			List<GridItemModel> tempList = result.getFileList();
			
			// 更新fileList
			fileList.addAll(tempList);

			// An empty result after the append shows the empty layout and leaves dataLoaded false.
			if (fileList.size() == 0) {
				postMessage(1, stateEmpty);
				return;
			}

			sortAndAssignSections(fileList);
			
			postMessage(1, stateLoaded);
			
			dataLoaded = true;
		default:
			break;
		}
	}

	@Override
	public void initViews(View view) {
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_image);
		gridView = (StickyGridHeadersGridView) view.findViewById(R.id.gv_image_media);
		// 未连接设备
		notConnectLayout = (RelativeLayout) view
				.findViewById(R.id.dev_not_connect_layout_image);
		connectButton = (Button) notConnectLayout.findViewById(R.id.dev_connect);
		connectProgress = (ProgressBar) notConnectLayout.findViewById(R.id.dev_connect_progressbar);
		
		loadingLayout = (LinearLayout) view.findViewById(R.id.his_loading_layout_image).findViewById(R.id.loading_layout);
		statusLayout = (LinearLayout) view.findViewById(R.id.his_status_layout_image).findViewById(R.id.status_layout);
		statusImage = (ImageView) statusLayout.findViewById(R.id.status_img);
		statusText = (TextView) statusLayout.findViewById(R.id.status_txt);
		TextView text = (TextView) loadingLayout.findViewById(R.id.loading_txt);
		text.setText(getText(R.string.loading_album_file_list));
		
		// The first override advances the offset by 20 and asks for the next page with loadingMore
		// set; the second restarts from offset 0 through reloadFiles.
		refreshLayout.setOnRefreshListener(new b() {
			public void a(PullToRefreshLayout pullToRefreshLayout) {
				// 上拉加载，获取更多
				pageOffset = pageOffset + 20;
				loadingMore = true;
				RtspClientManager.getInstance().sendParams(1290, String.valueOf(pageOffset), null);
			}
			
			public void b(final PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新，获取最新
				reloadFiles();
			}
		});
	}

	@Override
	public void initListeners(View view) {
		gridView.setCanPullDown(true);
		
		// The failure toast in onData reads errorHelper, so it must be created before any failed
		// reply is handled.
		errorHelper = new ErrorCodeTable(getParentFragment().getActivity()); // 错误码
		
		// With Wi-Fi on, shows the spinner and starts the client if it is not connected or
		// restarts it otherwise; without Wi-Fi, it opens the system settings. The Wi-Fi and device
		// callbacks below hide the spinner again.
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				if (NetworkUtils.isWifiConnected(getContext())) {
					showConnecting();
					if (!RtspClientManager.getInstance().isConnected()) {
						Logger.log(logTag, "onCreate initClient");
						RtspClientManager.getInstance().initClient(getContext());
					} else {
						RtspClientManager.getInstance().restartClient(getContext());
					}
				} else {
					// 调用wifi管理界面
					openWifiSettings();
				}
			}
		});
	}

	@Override
	public void onWifiConnected() {
		Logger.log(logTag, "onWifiConnected");
		if (NetworkUtils.isWifiConnected(getContext())) {
			if (RtspClientManager.getInstance().isConnected()) {
				hideConnecting();
				
				reloadFiles();
			} else {
				hideConnecting();
			}
		} else {
			hideConnecting();
			
			applyState(stateDisconnected);
		}
	}

	@Override
	public void onWifiDisconnected() {
		Logger.log(logTag, "onWifiDisconnected");
		hideConnecting();
		
		applyState(stateDisconnected);
	}

	@Override
	public void onDeviceDisconnected() {
		hideConnecting();
		Logger.log(logTag, "onDeviceDisconnected");
		
		applyState(stateDisconnected);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,Bundle savedInstanceState) {
		IntentFilter statusFilter = new IntentFilter();
		statusFilter.addAction("download waiting");
		statusFilter.addAction("download progress");
		statusFilter.addAction("download success");
		statusFilter.addAction("download failed");
		statusFilter.addAction("delete success");
		statusFilter.addAction("connect success");
		statusFilter.addAction("connect failed");
		statusFilter.addAction("format success");
		// 创建广播接收器
		if (statusReceiver == null) {
			statusReceiver = new FileStatusReceiver();
			// 注册上下文
			getParentFragment().getActivity().registerReceiver(statusReceiver, statusFilter);
		}
		requestFileList();
		return super.createView(inflater, parent, savedInstanceState,
				R.layout.fragment_image);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter = null;
		if (statusReceiver != null) {
			getParentFragment().getActivity().unregisterReceiver(statusReceiver);
			statusReceiver = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		RtspClientManager.getInstance().unregister(logTag);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!dataLoaded && isVisibleToUser) {
			reloadFiles();
		}
	}
	
	/**
	 * Finds grid cells by the tags img_, img2_ and rpb_ followed by the file name; cells not
	 * currently on screen return null and are skipped.
	 */
	private class FileStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentName = intent.getAction();
			Logger.log(logTag, "MyReceiver:" + intentName);
			Logger.log(LogTags.LOG_TAG, "MyReceiver:"+intentName);
			//开始下载文件，重置进度
			if("download waiting".equals(intentName)){
				// Expects the broadcast to carry extras with a fileName string.
				String fileName=intent.getExtras().getString("fileName");
				ImageView imgView=(ImageView) gridView.findViewWithTag("img_"+fileName);
				if(imgView!=null){
					imgView.setVisibility(View.VISIBLE);
					imgView.setImageResource(R.drawable.img_downloading);
				}
				
				RoundProgressBar pgBar=(RoundProgressBar) gridView.findViewWithTag("rpb_"+fileName);
				if(pgBar!=null){
					pgBar.setVisibility(View.GONE);
				}
			}
			//下载文件成功后，修改状态
			if("download success".equals(intentName)){
				String fileName=intent.getExtras().getString("fileName");
				View checkView=gridView.findViewWithTag("img2_"+fileName);
				if(checkView!=null){
					checkView.setVisibility(View.VISIBLE);
				}
				
				ImageView imgView=(ImageView) gridView.findViewWithTag("img_"+fileName);
				// A finished .mp4 shows the play icon and a finished .jpg hides the overlay icon;
				// in both cases the progress ring is hidden below.
				if(imgView!=null && !CommonUtils.isEmpty(fileName) && fileName.endsWith(".mp4") ){
					imgView.setVisibility(View.VISIBLE);
					imgView.setImageResource(R.drawable.btn_play_small_bg);
				}else if(imgView!=null && !CommonUtils.isEmpty(fileName) && fileName.endsWith(".jpg") ){
					imgView.setVisibility(View.GONE);
				}
				
				RoundProgressBar pgBar=(RoundProgressBar) gridView.findViewWithTag("rpb_"+fileName);
				if(pgBar!=null){
					pgBar.setVisibility(View.GONE);
				}
			}
			// 下载文件中，更新进度
			if ("download progress".equals(intentName)) {
				String fileName=intent.getExtras().getString("fileName");
				// Reads the progress value from the extras; the overlay icon is hidden while the
				// ring shows the value.
				int progress = intent.getExtras().getInt("progress");
				ImageView imgView=(ImageView) gridView.findViewWithTag("img_"+fileName);
				if(imgView!=null){
					imgView.setVisibility(View.GONE);
				}
				RoundProgressBar pgBar=(RoundProgressBar) gridView.findViewWithTag("rpb_"+fileName);
				if(pgBar!=null){
					pgBar.setVisibility(View.VISIBLE);
					pgBar.setProgress(progress);
				}
			}
			
			if("download failed".equals(intentName)){
				if (adapter != null) {
					adapter.notifyDataSetChanged();	
				}
			}
			//删除文件成功后，刷新列表
			if ("delete success".equals(intentName)) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();	
				}
			}
			// Reloads only when this page is the one shown to the user.
			if("connect success".equals(intentName) && getUserVisibleHint()){
				reloadFiles();
			}
			if ("connect failed".equals(intentName)) {
				applyState(stateDisconnected);
				Logger.log(LogTags.LOG_TAG, "boradcast connect failed");
			}
			// 格式化成功后清空列表
			if ("format success".equals(intentName)) {
				// Clears the list before the empty layout is shown, so a later stateLoaded will
				// not redraw the files from before the format.
				fileList.clear();
				applyState(stateEmpty);
			}
		}
	}
}
