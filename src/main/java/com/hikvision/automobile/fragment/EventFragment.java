/*
 * Shows a device's file listing in a sticky-header grid with pull-to-refresh, fetched page by page
 * through RtspClientManager. loadFileList resets the list and sends request 1289 at offset 0.
 * onData receives replies, moves to the UI thread, appends each page, groups items into date
 * sections and posts a state message that MessageHandler turns into a showState call.
 * Notifications with id 7 add or remove single parking files, or empty the list on card events.
 * ActionReceiver updates per-file download overlays and reacts to connection and format
 * broadcasts, while a five-second TimeoutTask reissues the load if no page arrives.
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
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.adapter.GridAdapter;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EventFragment extends BaseFragment implements DataListener {
    private final String tag = EventFragment.class.getSimpleName();
    private PullToRefreshLayout refreshLayout;
    public StickyGridHeadersGridView gridView;
    private RelativeLayout notConnectLayout;
    private LinearLayout loadingLayout;
    private LinearLayout statusLayout;
    private ImageView statusImage;
    private TextView statusText;
    private Button connectButton;
    private ProgressBar connectProgressBar;
    /**
     * These values double as handler message codes: stateLoaded (1) and stateLoading (2) are also
     * used as message.what in sendStateMessage, so changing them changes what MessageHandler does.
     */
    private final int stateError = -1, stateEmpty = -2, stateDisconnected = -3;
    private final int stateLoaded = 1, stateLoading = 2;
    /**
     * Next section number to hand out. Neither it nor sectionIndexMap is reset in this class, so a
     * date label keeps the number it first got across reloads.
     */
    private int sectionCounter = 1;
    private Map<String, Integer> sectionIndexMap = new HashMap<String, Integer>();
    public List<GridItemModel> fileList = new ArrayList<GridItemModel>();
    public GridAdapter adapter = null;
    /**
     * True while the device reports more files than the pages requested so far; it enables pull-up
     * and decides the "no more data" toast.
     */
    private boolean hasMore = false;
    /**
     * Offset of the last page asked for; reset to 0 by loadFileList and advanced by 20 per
     * pull-up.
     */
    private int pageOffset;
    private final Handler handler = new MessageHandler(this);
    private ErrorCodeTable errorHelper;
    private static String sharedMessage = "";

    private ActionReceiver receiver = null;
    /**
     * Pending reload-on-timeout task. It is non-null from a full load request until the first page
     * reply, the timeout firing, or onDestroy.
     */
    private TimeoutTask timeoutTask = null;

    /**
     * True only after a non-empty page was shown; every other state clears it, so
     * setUserVisibleHint will load again.
     */
    private boolean dataLoaded = false;
    /**
     * Set by pull-up so that the next loaded state can tell the user when no further pages exist.
     */
    private boolean loadingMore = false;

    public EventFragment() {

    }

    /**
     * Switches which of the layouts is visible for a state code and must run on the UI thread,
     * which is why worker threads go through sendStateMessage. Any exception is printed and
     * swallowed, so a failing call may leave the layouts only partly switched.
     */
    private void showState(final int state) {
        try {
            refreshLayout.b(0);
            refreshLayout.a(0);
            switch (state) {
                case stateError:
                    Logger.log(tag, "LAYOUT ERROR");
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
                case stateLoaded:
                    notConnectLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);
                    // The grid is revealed only when an adapter exists. The adapter's checked
                    // state and path lists are rebuilt each time because fileList may have changed
                    // underneath it.
                    if (adapter != null) {
                        adapter.initCheckedState();
                        adapter.buildVideoPaths();
                        adapter.buildImagePaths();
                        adapter.setSelectMode(false);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.VISIBLE);
                    }
                    // Only a pull-up reply finds loadingMore set, and clearing it here keeps later
                    // loaded states from repeating the toast.
                    if (loadingMore) {
                        loadingMore = false;
                        if (!hasMore) {
                            ToastUtils.show(getString(R.string.no_more_data));
                        }
                    }
                    break;
                case stateLoading:
                    notConnectLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.GONE);
                    dataLoaded = false;
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Holds the fragment weakly so that messages still queued do not keep it alive. what 1
     * switches layouts to arg1, what 2 reloads only if the fragment is visible to the user, and
     * what 0 toasts sharedMessage when it is non-empty.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<Fragment> fragmentRef;

        public MessageHandler(Fragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            final EventFragment fragment = (EventFragment) fragmentRef.get();
            switch (message.what) {
                case 1:
                    fragment.showState(message.arg1);
                    break;
                case 2:
                    if (fragment.getUserVisibleHint()) {
                        fragment.loadFileList();
                    }
                    break;
                case 0:
                    if (!TextUtils.isEmpty(sharedMessage)) {
                        ToastUtils.show(sharedMessage);
                    }
                    break;
            }
        }
    }

    /**
     * View changes are posted to the handler, which was created with the fragment on the UI
     * thread; onData also hops to it.
     */
    private void sendStateMessage(int what, int arg1) {
        // what 1 (the value of stateLoaded) makes the handler call showState(arg1); what 2 (the
        // value of stateLoading) asks for a reload and ignores arg1.
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        handler.sendMessage(message);
    }

    /**
     * Sorts the list in place with GridItemComparator, then gives each item a section number from
     * its formatted date label; items with time 0 share the unknown-time label. A new label takes
     * the next counter value and a known label reuses its number, so on a first call with sorted
     * labels A, A, B the items get sections 1, 1, 2. An exception is printed and leaves later
     * items unassigned.
     */
    private void assignSections(List<GridItemModel> fileList) {
        try {
            Collections.sort(fileList, new GridItemComparator());

            for (GridItemModel model : fileList) {
                String dateLabel;
                if (model.getTime() == 0) {
                    dateLabel = getString(R.string.unknown_time);
                } else {
                    dateLabel = FileUtils.formatTime(model.getTime(), getString(R.string.date_format));
                }
                if (!sectionIndexMap.containsKey(dateLabel)) {
                    model.setSection(sectionCounter);
                    sectionIndexMap.put(dateLabel, sectionCounter);
                    sectionCounter++;
                } else {
                    model.setSection(sectionIndexMap.get(dateLabel));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a grid item for one path named in a notification. It uses the client's current photo
     * folder as the remote type and a time parsed from the path, and that time decides the item's
     * date section.
     */
    private GridItemModel createGridItem(String path) {
        GridItemModel model = new GridItemModel();
        model.setRemoteType(RtspClientManager.getInstance().getPhotoDir());
        model.setPath(path);
        model.setFileType(3);

        model.setThumbPath(RtspClientManager.getThumbnailPath(model.getPath()));
        Calendar calendar = FileUtils.parseDate(path);
        model.setTime(calendar.getTimeInMillis());
        return model;
    }

    /**
     * Subscribes this fragment, under its tag, to the listed message ids so that onData receives
     * them; onDestroyView undoes this.
     */
    private void requestFileList() {
        List<Integer> requestList = new ArrayList<>();
        requestList.add(1282);
        requestList.add(1289);//拉取文件列表
        requestList.add(-10);
        requestList.add(7);//通知信息
        requestList.add(-9);
        RtspClientManager.getInstance().register(tag, requestList, this);
    }

    /**
     * Swaps the connect button for a spinner while a connection attempt runs. It is skipped once
     * the activity is gone and is posted through runOnUiThread, so any thread can call it.
     */
    private void showConnecting() {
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

    /**
     * Restores the connect button after an attempt ends, with the same guard and posting as
     * showConnecting.
     */
    private void hideConnecting() {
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
     * Opens the system Wi-Fi settings on API levels above 10 and the wireless settings page
     * otherwise. The new-task flag lets the settings screen start in its own task.
     */
    private void openWifiSettings() {
        if (Build.VERSION.SDK_INT > 10) {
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
     * Starts a full reload. It empties the list, binds a fresh adapter and rewinds to offset 0
     * before deciding what to show. Without Wi-Fi, or without a connected device that has a known
     * photo folder, it shows the disconnected layout and sends nothing; otherwise it shows the
     * loading layout and asks for the first page.
     */
    public void loadFileList() {
        fileList.clear();
        adapter = new GridAdapter(AlbumFragment.appContext, fileList, (AlbumFragment) getParentFragment());
        gridView.setAdapter(adapter);
        pageOffset = 0;

        // 加载数据时显示加载界面，超时后重新加载
        if (!NetworkUtils.isWifiConnected(getParentFragment().getActivity())) {//网络未连接
            showState(stateDisconnected);
        } else {
            // The folder types come with the device's listing; a page that came before it could
            // not be read, so the list waits for it (the listing's "connect success" reloads).
            if (!RtspClientManager.getInstance().isConnected()
                    || RtspClientManager.getInstance().getPhotoDir() == null) {//设备未连接
                showState(stateDisconnected);
            } else {
                showState(stateLoading);
                // A timeout is armed only when none is pending, so repeated reloads share one
                // five-second deadline, and each call that arms one creates its own Timer.
                if (timeoutTask == null) {
                    timeoutTask = new TimeoutTask();
                    Timer timer = new Timer();
                    timer.schedule(timeoutTask, 5000L);
                }
                //加载历史文件列表
                RtspClientManager.getInstance().sendParams(1289, String.valueOf(pageOffset), null);
            }
        }
    }

    @Override
    public void onData(final int type, final String msg) {
        // Replies come on the client's worker threads; the list and the grid are changed on the UI
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onData(type, msg);
                }
            });
            // Returning after the post makes the body below run only once, and always on the main
            // thread.
            return;
        }
        final int rval;
        if (!CommonUtils.isEmpty(msg)) {
            // A failed connect shows the disconnected layout. A failed send shows the error layout
            // and also broadcasts "connect failed", which this fragment's own ActionReceiver
            // handles as well.
            if ("amba_connect_failed".equals(msg)) {
                Logger.log(tag, "amba_send_failed");
                sendStateMessage(stateLoaded, stateDisconnected);
            } else if ("amba_send_failed".equals(msg)) {
                Logger.log(tag, "amba_send_failed");
                sendStateMessage(stateLoaded, stateError);
                AlbumFragment.pageVisible = true;
                Intent intent = new Intent();
                intent.setAction("connect failed");
                getParentFragment().getActivity().sendBroadcast(intent);
            } else {
                rval = ResponseParser.parseRval(msg);
                // A non-zero rval is shown as the error layout. Its reason is toasted only when
                // both this fragment and its parent are visible to the user.
                if (rval != 0) {
                    sendStateMessage(stateLoaded, stateError);
                    AlbumFragment.pageVisible = true;
                    if (getUserVisibleHint() && getParentFragment().getUserVisibleHint()) {
                        getParentFragment().getActivity().runOnUiThread(new Thread() {
                            @Override
                            public void run() {
                                int index = errorHelper.indexOfCode(rval);
                                showToast(getParentFragment().getActivity(), errorHelper.getReason(index));
                            }
                        });
                    }
                } else {
                    int responseId = ResponseParser.parseMsgId(msg);
                    AlbumFragment.pageVisible = false;
                    switch (responseId) {
                        case 1289://文件列表
                            DeviceFileModel deviceFileModel = RtspClientManager.getInstance().parseFileList(msg, RtspClientManager.getInstance().getPhotoDir());
                            //服务器文件列表
                            hasMore = (deviceFileModel.getTotal() > pageOffset + 20);
                            gridView.setCanPullUp(hasMore);
                            List<GridItemModel> list = deviceFileModel.getFileList();
                            fileList.addAll(list);
                            // The first page reply disarms the reload timeout; pull-up pages have
                            // no timeout of their own.
                            if (timeoutTask != null) {
                                timeoutTask.cancel();
                                timeoutTask = null;
                                Logger.log(tag, "--------time out request cancel.");
                            }

                            // fileList holds every page received so far, so this tests the whole
                            // list, not only this page.
                            if (fileList.size() == 0) {
                                sendStateMessage(stateLoaded, stateEmpty);
                            } else {
                                assignSections(fileList);
                                sendStateMessage(stateLoaded, stateLoaded);
                                dataLoaded = true;
                            }
                            break;
                        case 7:
                            NotificationJson notificationJson = RtspClientManager.parseNotification(msg);
                            if ("file_new".equals(notificationJson.getType())) {//新增文件
                                Logger.log(tag, "file_new:" + notificationJson.getParam());
                                // Only parking files are added, and a path already in the list is
                                // skipped. Otherwise the item is inserted first, and the sort in
                                // assignSections then moves it to its sorted place.
                                if (RtspClientManager.isParkingFile(notificationJson.getParam())) {
                                    //将最新的文件添加到列表中
                                    GridItemModel model = createGridItem(notificationJson.getParam());
                                    boolean find = false;
                                    for (int j = 0; j < fileList.size(); j++) {
                                        GridItemModel lastModel = fileList.get(j);
                                        if (lastModel.getPath().equals(model.getPath())) {
                                            find = true;
                                        }
                                    }
                                    if (!find) {
                                        fileList.add(0, model);
                                        assignSections(fileList);
                                        sendStateMessage(stateLoaded, stateLoaded);
                                    }
                                }
                            } else if ("file_del".equals(notificationJson.getType())) {
                                Logger.log(tag, "file_del:" + notificationJson.getParam());
                                if (RtspClientManager.isParkingFile(notificationJson.getParam())) {
                                    // The loop stops at the first case-insensitive match because
                                    // removing from the list while the for-each keeps iterating
                                    // would throw ConcurrentModificationException.
                                    for (GridItemModel model : fileList) {
                                        if (model.getPath().equalsIgnoreCase(notificationJson.getParam())) {
                                            fileList.remove(model);
                                            break;
                                        }
                                    }
                                    if (fileList.size() > 0) {
                                        sendStateMessage(stateLoaded, stateLoaded);
                                    } else {
                                        sendStateMessage(stateLoaded, stateEmpty);
                                    }
                                }
                            } else if ("auto_file_delete".equals(notificationJson.getType())) {//自动删除文件
                                Logger.log(tag, "auto_file_delete:" + notificationJson.getParam());
                                if (RtspClientManager.isParkingFile(notificationJson.getParam())) {
                                    for (GridItemModel model : fileList) {
                                        if (model.getPath().equalsIgnoreCase(notificationJson.getParam())) {
                                            fileList.remove(model);
                                            break;
                                        }
                                    }
                                    if (fileList.size() > 0) {
                                        sendStateMessage(stateLoaded, stateLoaded);
                                    } else {
                                        sendStateMessage(stateLoaded, stateEmpty);
                                    }
                                }
                            } else if ("SD_rm".equalsIgnoreCase(notificationJson.getType())) {//SD卡移除
                                // The state message is only queued on the main looper, so the list
                                // is already cleared by the time the handler shows the empty
                                // layout.
                                sendStateMessage(stateLoaded, stateEmpty);
                                fileList.clear();
                            } else if ("SD_err".equalsIgnoreCase(notificationJson.getType())) {
                                sendStateMessage(stateLoaded, stateEmpty);
                                fileList.clear();
                            } else if ("SD_insert".equalsIgnoreCase(notificationJson.getType())) {//SD卡插入
                                // A card insertion asks for a reload (message 2) only while the
                                // activity's current tab is 2, and the handler then reloads only
                                // if this fragment is visible.
                                if (((MainActivity) getParentFragment().getActivity()).getCurrentTab() == 2) {
                                    sendStateMessage(stateLoading, 0);
                                }
                            } else if ("SD_abnormal".equalsIgnoreCase(notificationJson.getType())) {
                                sendStateMessage(stateLoaded, stateEmpty);
                                fileList.clear();
                            } else if ("SD_no".equalsIgnoreCase(notificationJson.getType())) {
                                sendStateMessage(stateLoaded, stateEmpty);
                                fileList.clear();
                            }
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void initViews(View view) {
        // The loading and status views are looked up inside their included containers, so each id
        // must exist at its own level of the layout.
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_event);
        gridView = (StickyGridHeadersGridView) view.findViewById(R.id.gv_event_media);
        notConnectLayout = (RelativeLayout) view.findViewById(R.id.dev_not_connect_layout_event);
        connectButton = (Button) notConnectLayout.findViewById(R.id.dev_connect);
        connectProgressBar = (ProgressBar) notConnectLayout.findViewById(R.id.dev_connect_progressbar);
        loadingLayout = (LinearLayout) view.findViewById(R.id.his_loading_layout_event).findViewById(R.id.loading_layout);
        statusLayout = (LinearLayout) view.findViewById(R.id.his_status_layout_event).findViewById(R.id.status_layout);
        statusImage = (ImageView) statusLayout.findViewById(R.id.status_img);
        statusText = (TextView) statusLayout.findViewById(R.id.status_txt);
        TextView loadingText = (TextView) loadingLayout.findViewById(R.id.loading_txt);
        loadingText.setText(getText(R.string.loading_album_file_list));
        refreshLayout.setOnRefreshListener(new com.tonicartos.widget.stickygridheaders.b() {

            @Override
            public void a(PullToRefreshLayout view) {//加载更多
                pageOffset += 20;
                loadingMore = true;
                RtspClientManager.getInstance().sendParams(1289, String.valueOf(pageOffset), null);
            }

            @Override
            public void b(PullToRefreshLayout view) {//刷新
                loadFileList();
            }
        });
    }

    @Override
    public void initListeners(View view) {
        // Enables pull-down and builds the error-code table that turns an rval into a toast. With
        // Wi-Fi up, the connect button shows the spinner and starts the client, or restarts it if
        // the client already reports connected; without Wi-Fi it opens the Wi-Fi settings.
        gridView.setCanPullDown(true);
        errorHelper = new ErrorCodeTable(getParentFragment().getActivity());

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //初始化或者重新连接
                if (NetworkUtils.isWifiConnected(getContext())) {
                    //改变点击按钮的状态
                    showConnecting();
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

    @Override
    public void onWifiConnected() {
        Logger.log(tag, "onWifiConnected");
        if (NetworkUtils.isWifiConnected(getContext())) {
            if (RtspClientManager.getInstance().isConnected()) {//设备已连接
                hideConnecting();
                loadFileList();
            } else {
                hideConnecting();
            }
        } else {
            hideConnecting();
            showState(stateDisconnected);
        }
    }

    @Override
    public void onWifiDisconnected() {
        Logger.log(tag, "onWifiDisconnected");
        hideConnecting();
        showState(stateDisconnected);
    }

    @Override
    public void onDeviceDisconnected() {
        hideConnecting();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("connect success");
        filter.addAction("download waiting");
        filter.addAction("download progress");
        filter.addAction("download success");
        filter.addAction("download failed");
        filter.addAction("delete success");
        filter.addAction("connect failed");
        filter.addAction("format success");
        if (receiver == null) {
            receiver = new ActionReceiver();
            getParentFragment().getActivity().registerReceiver(receiver, filter);
        }

        requestFileList();
        return super.createView(inflater, container, savedInstanceState, R.layout.fragment_event);
    }

    /**
     * Grid cells are found by view tags built from the file name: img_ for the overlay icon, rpb_
     * for the round progress bar and img2_ for the downloaded mark. A tag with no matching view in
     * the grid is skipped.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log(tag, "MyReceiver:" + action);
            //下载中
            if ("download waiting".equals(action)) {
                String fileName = intent.getExtras().getString("fileName");
                ImageView imageView = (ImageView) gridView.findViewWithTag("img_" + fileName);
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.img_downloading);
                }
                RoundProgressBar progressBar = (RoundProgressBar) gridView.findViewWithTag("rpb_" + fileName);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            //下载成功
            if ("download success".equals(action)) {
                String fileName = intent.getExtras().getString("fileName");
                View downloadedIcon = gridView.findViewWithTag("img2_" + fileName);
                if (downloadedIcon != null) {
                    downloadedIcon.setVisibility(View.VISIBLE);
                }
                ImageView imageView = (ImageView) gridView.findViewWithTag("img_" + fileName);
                // After a download, videos get a play icon and images lose the overlay; other
                // extensions keep whatever the overlay showed.
                if (imageView != null && !CommonUtils.isEmpty(fileName) && fileName.endsWith(".mp4")) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.btn_play_small_bg);
                } else if (imageView != null && !CommonUtils.isEmpty(fileName) && fileName.endsWith(".jpg")) {
                    imageView.setVisibility(View.GONE);
                }
                RoundProgressBar progressBar = (RoundProgressBar) gridView.findViewWithTag("rpb_" + fileName);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            //下载进度
            if ("download progress".equals(action)) {
                String fileName = intent.getExtras().getString("fileName");
                int progress = intent.getExtras().getInt("progress");
                ImageView imageView = (ImageView) gridView.findViewWithTag("img_" + fileName);
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
                RoundProgressBar progressBar = (RoundProgressBar) gridView.findViewWithTag("rpb_" + fileName);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
            //下载失败
            if ("download failed".equals(action)) {
                // Failure and deletion redraw the cells through the adapter rather than changing
                // single views.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            //删除成功
            if ("delete success".equals(action)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            //连接成功
            if ("connect success".equals(action)) {
                // A new connection reloads the list only while this page is visible; otherwise
                // setUserVisibleHint loads it later.
                if (getUserVisibleHint()) {
                    loadFileList();
                }
            }
            if ("connect failed".equals(action)) {
                showState(stateDisconnected);
            }
            //格式化完成
            if ("format success".equals(action)) {
                // Formatting empties the card, so the list is cleared and the empty layout is
                // shown directly.
                fileList.clear();
                showState(stateEmpty);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
        if (receiver != null) {
            getParentFragment().getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
            Logger.log(tag, "--------time out request cancel.");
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getParentFragment() == null) {
            return;
        }

        if (!dataLoaded) {
            if (isVisibleToUser && getParentFragment().getUserVisibleHint()) {
                loadFileList();
            }
        }
    }

    /**
     * Runs on the Timer's thread five seconds after a full load request that got no first page. It
     * clears the pending slot so the next load can arm a new timeout, and posts message 2 so the
     * handler reloads if the fragment is visible. That reload arms a fresh timeout, so retries
     * repeat every five seconds until a page arrives.
     */
    private class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            Logger.log(tag, "--------time out request.");
            timeoutTask = null;
            sendStateMessage(stateLoading, 0);
        }

    }
}
