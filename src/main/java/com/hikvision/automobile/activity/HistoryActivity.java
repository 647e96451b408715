/*
 * Lists the video files recorded on the device in a sticky-header grid. It asks RtspClientManager
 * for pages with command 1288 from a start index, 20 entries apart. It keeps the list in step with
 * command 7 notifications about new or deleted files, SD card removal, errors or insertion, and
 * disconnects. Replies arrive in onData. List parsing and notification handling are posted to the
 * handler, and view changes go through postMessage to MessageHandler, which calls showState.
 * currentIndex and totalCount hold the paging state. Tapping an item opens HikPlayActivity with
 * the clicked file plus every listed file.
 */
package com.hikvision.automobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.haizhen.customone.R;
import com.hikvision.automobile.adapter.VideoGridAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.DataListener;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.GridItemModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.ResponseParser;
import com.hikvision.automobile.utils.RtspClientManager;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
 * 历史视频文件列表界面
 */
public class HistoryActivity extends BaseActivity
    implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        DataListener {
    private StickyGridHeadersGridView gridView;
    private VideoGridAdapter adapter;
    private LinearLayout loadingLayout;
    private LinearLayout statusLayout;
    private ImageView statusImage;
    private TextView statusText;

    /**
     * Holds the start index echoed by the last list reply's getCurrIndex, not a page number; the
     * next request asks for currentIndex + 20.
     */
    private int currentIndex; //分页显示，当前获取的条目
    private int totalCount; //分页显示，总个数
    /**
     * Set to true when a 1288 request is sent and cleared by every onData call, including
     * notifications.
     */
    private boolean loadingFlag; 
    private PullToRefreshLayout refreshLayout; //下拉刷新控件
    private final String tag = HistoryActivity.class.getSimpleName();
    
    /**
     * 显示历史视频列表
     */
    private final int msgShowList = 1;

    
    /**
     * 发送命令失败
     */
    private final int msgSendFailed = 2;

    
    /**
     * 连接断开
     */
    private final int msgDisconnect = 3;

    
    /**
     * 新增历史视频文件
     */
    private final int msgFileNew = 4;

    
    /**
     * 删除历史视频文件
     */
    private final int msgFileDelete = 5;

    
    /**
     * 通知回调的命令
     */
    private final int cmdNotification = 7;
    
    /**
     * 加载更多文件完成
     */
    private final int msgLoadMoreDone = 6;
    
    /**
     * 错误页面
     */
    private final int stateError = -1;

    
    /**
     * 空页面
     */
    private final int stateEmpty = -2;

    
    /**
     * 文件列表页面
     */
    private final int stateList = 1;

    
    /**
     * 加载页面
     */
    private final int stateLoading = 2;
    
    /**
     * 不存在条目
     */
    public final int noIndex = -1;

    
    /**
     * 不存在条目编号
     */
    private final int emptyCode = -2;
    
    /**
     * 没有更多页面
     */
    private boolean noMorePages = false;
    
    /**
     * 下拉加载更多文件监听器
     */
    private com.tonicartos.widget.stickygridheaders.b refreshListener = new com.tonicartos.widget.stickygridheaders.b() {
        // Runs when the user pulls up at the grid's end. Example with 45 files: currentIndex 0
        // gives 20 < 45, so 20 is requested. The next reply sets currentIndex 20, 40 < 45, so 40
        // is requested. After that, 60 >= 45 ends paging and turns pull-up off. When the client is
        // disconnected, the refresh gesture is ended with b(0) and logged.
        @Override
        public void a(PullToRefreshLayout pullToRefreshLayout) {
            Logger.info(tag, "load more data");

            // RTSP连接断开，则不请求更多文件
            if (!RtspClientManager.getInstance().isConnected()) {
                Logger.info(tag, "client is disconnected");
                pullToRefreshLayout.b(0);
            }

            // 仍有更多文件未加载完成
            if (currentIndex + 20 < totalCount) {
                // 获取当前索引后的数据
                Logger.info(tag, "get " + (currentIndex + 1) + " page data");

                // 请求更多文件
                requestFileList(currentIndex + 20);
            } else {
                Logger.info(tag, "no more data exist");

                // 没有更多文件了
                noMorePages = true;
                gridView.setCanPullUp(false);
                refreshLayout.b(0);
            }
        }
    };
    
    /**
     * 请求文件列表
     *
     * @param index 文件列表的索引
     */
    private void requestFileList(int index) {
        // 发送获取数据命令
        if (RtspClientManager.getInstance().isConnected()) {
            // Command 1288 carries the start index as a string. The reply comes back through
            // onData under the same command number.
            RtspClientManager.getInstance().sendParams(
                1288,
                String.valueOf(index),
                null);
            loadingFlag = true;
        } else {
            statusText.setText(R.string.get_history_file_failed);
            showState(stateError);
        }
    }
    
    /**
     * Message.obtain takes a pooled Message. arg1 usually carries a state for showState, and obj
     * carries optional toast text.
     */
    private void postMessage(int what, int arg1, int arg2, String msg) {
        Message message = Message.obtain(handler, what, arg1, arg2, msg);
        handler.sendMessage(message);
    }
    
    /**
     * 显示当前页面
     *
     * @param type 显示类型<br>
     * 有 {@link #stateError} {@link #stateEmpty} {@link #stateList}<br>
     * {@link #stateLoading} 四种
     */
    private void showState(int type) {
        Logger.info(tag, "show type is " + type);
        switch (type) {
            case stateLoading:
                loadingLayout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                break;

            case stateList:
                loadingLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                break;

            case stateEmpty:
                loadingLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                this.statusText.setText(R.string.no_history_file);
                statusImage.setImageResource(R.drawable.img_history_empty);
                refreshLayout.setVisibility(View.GONE);
                break;

            case stateError:
                loadingLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                statusLayout.setVisibility(View.VISIBLE);
                statusText.setText(R.string.get_history_file_failed);
                statusImage.setImageResource(R.drawable.img_data_error);
                refreshLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }
    
    /**
     * 解析文件列表
     *
     * @param data Amba返回结果
     */
    private void handleFileList(String data) {
        // 解析JSON，获取历史视频文件列表
        DeviceFileModel model = RtspClientManager.getInstance()
                .parseFileList(
                        data,
                        RtspClientManager.getInstance().getEventDir());

        // 分析reply
        totalCount = model.getTotal();
        // Both values come from the device reply, so paging follows what the device reports rather
        // than what was asked for.
        currentIndex = model.getCurrIndex();

        // 文件显示完了，不提供下拉加载更多的功能
        if ((currentIndex + 20) > totalCount) {
            gridView.setCanPullUp(false);
        }

        List<GridItemModel> items = model.getFileList();
        Logger.info(tag, "get history list size is " + items.size());

        // 当前索引为0，未获取到文件
        if ((items.size() == 0) && (currentIndex == 0)) {
            // 没有历史视频文件
            postMessage(msgShowList, stateEmpty, 0, null);
        } else if ((items.size() == 0) && (currentIndex != 0)) {
            // 加载更多数据失败
            postMessage(msgShowList, stateList, 0,
                    getResources().getString(R.string.get_data_failed));
            postMessage(msgLoadMoreDone, 0, 0, null);
        } else {
            // 解析历史视频文件列表
            adapter.addItems(items);

            // 列表页面
            postMessage(msgShowList, stateList, 0, null);

            Logger.info(tag, "index is " + currentIndex);
            // 索引不为0，则为加载更多文件成功
            if (currentIndex != 0) {
                postMessage(msgLoadMoreDone, 0, 0, null);
            }
        }
    }
    
    /**
     * 重置展示
     */
    private void resetState(int type) {
        // Paging is reset to the start. Both known codes set the same failure text, and the error
        // page is shown whatever code is passed.
        currentIndex = 0;
        totalCount = 0;

        // 空页面
        switch (type) {
            case emptyCode:
                this.statusText.setText(R.string.get_history_file_failed);
                break;
            case stateError:
                this.statusText.setText(R.string.get_history_file_failed);
                break;
            default:
                break;
        }
        showState(stateError);
    }
    
    /**
     * 解析回调消息
     */
    private void handleNotification(String data) {
        // 解析回调数据
        NotificationJson model = RtspClientManager.parseNotification(data);

        // Notification types are compared ignoring case; unknown types are ignored.
        if (model.getType().equalsIgnoreCase("disconnect_shutdown")) {
            // 连接断开，需重新连接
            postMessage(msgDisconnect, 0, 0, null);
        } else if (model.getType().equalsIgnoreCase("file_new")) {
            // 创建新文件，加入列表，并通知列表更新
            if (RtspClientManager.isNormalFile(model.getParam())) {
                GridItemModel item = buildGridItem(model.getParam());
                adapter.addItem(item);
                postMessage(msgFileNew, 1, 0, null);
            }
        } else if (model.getType().equalsIgnoreCase("file_del")) {
            // 删除历史视频文件，则刷新列表
            GridItemModel item = buildGridItem(model.getParam());

            // 在条目中删除
            if (adapter.removeItemByPath(item.getPath())) {
                if (adapter.getCount() != 0) {
                    postMessage(msgFileDelete, stateList, 0, null);
                } else {
                    postMessage(msgFileDelete, stateEmpty, 0, null);
                }
            }
        } else if (model.getType().equalsIgnoreCase("auto_file_delete")) {
            // 自动删除历史视频文件，则刷新列表
            GridItemModel item = buildGridItem(model.getParam());

            // 在条目中删除
            if (adapter.removeItemByPath(item.getPath())) {
                if (adapter.getCount() != 0) {
                    postMessage(msgFileDelete, stateList, 1, null);
                } else {
                    postMessage(msgFileDelete, stateEmpty, 1, null);
                }
            }
        } else if ("SD_rm".equalsIgnoreCase(model.getType())) {
            postMessage(msgShowList, stateEmpty, 0, null);
        } else if ("SD_err".equalsIgnoreCase(model.getType())) {
            postMessage(msgShowList, stateEmpty, 0, null);
        } else if ("SD_insert".equalsIgnoreCase(model.getType())) {
            // 100 is handled in MessageHandler as an SD card insert, which clears the list and
            // loads again from index 0.
            postMessage(100, 0, 0, null);
        }
    }

    
    /**
     * 通过文件路径生成GridItem
     *
     * @param path 文件路径
     *
     * @return gridItem GridItem
     */
    private GridItemModel buildGridItem(String path) {
        // The item is built only from the path, which must come from the event directory, since
        // that is used as its remote type. fileType is fixed at 3.
        GridItemModel gridItem = new GridItemModel();
        gridItem.setRemoteType(RtspClientManager.getInstance().getEventDir());
        gridItem.setPath(path);
        gridItem.setFileType(3);
        gridItem.setThumbPath(RtspClientManager.getThumbnailPath(gridItem.getPath()));
        // The time is parsed from the file name after the last '/'; for "dir/sub/name.ext" that is
        // "name.ext". A path with no '/' gives lastIndexOf -1, so the whole string is used.
        gridItem.setTime(RtspClientManager.parseFileTime(path.substring(path.lastIndexOf("/") + 1,
            path.length())));

        return gridItem;
    }
    
    /**
     * 注册回调接口
     */
    private void registerCallbacks() {
        // Three commands are watched: 1288 for list replies, -10 for a failed send, and
        // cmdNotification (7) for device events.
        List<Integer> list = new ArrayList<Integer>();

        // 注册获取文件列表
        list.add(1288);

        // 注册发送命令失败
        list.add(-10);

        // 注册通知回调
        list.add(cmdNotification);

        RtspClientManager.getInstance().register(tag, list, this);
    }
    
    @Override
    public void onData(int cmd, final String data) {
        // 解析回调消息
        Logger.info(tag, "get file list is" + data);

        // 请求结束，取消标志
        loadingFlag = false;

        // Empty data of any command leads to the error page with a toast.
        if (CommonUtils.isEmpty(data)) {
            postMessage(msgShowList, stateError, 0, getResources().getString(R.string.get_data_failed));
        } else {
            // 消息解析，若返回值不为0，则显示出错
            int rval = ResponseParser.parseRval(data);

            Logger.info(tag, "get history list result is " + rval);

            // 返回值不为0
            if (rval != 0) {
                // 显示出错
                postMessage(msgShowList, stateError, 0, RtspClientManager.getErrorMessage(getResources(), rval));
            } else {
                switch (cmd) {
                    // 获取列表
                case 1288:
                    // Parsing is posted to the handler so the adapter and views change only on the
                    // handler's thread, not on the thread that called onData.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleFileList(data);
                        }
                    });
                    break;

                // 请求消息失败
                case -10:
                    postMessage(msgSendFailed, 0, 0, null);
                    break;

                // 接受通知消息
                case cmdNotification:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleNotification(data);
                        }
                    });
                    break;

                default:
                    break;
                }
            }
        }
    }
    
    /**
     * Dispatches the what codes sent by postMessage and hands arg1 to showState. It is constructed
     * during activity construction on the main thread, so it runs on the main looper.
     */
    class MessageHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        public MessageHandler(HistoryActivity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgShowList:

                    // 刷新列表
                    if (msg.obj != null) {
                        // Any text in obj is shown as a toast before the state changes.
                        Toast.makeText(HistoryActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    ((HistoryActivity) activityRef.get()).showState(msg.arg1);
                    break;

                case msgFileNew:

                    // 新增文件
                    ((HistoryActivity) activityRef.get()).showState(msg.arg1);
                    break;

                case msgFileDelete:

                    // 删除文件
                    ((HistoryActivity) activityRef.get()).showState(msg.arg1);
                    break;

                case msgDisconnect:

                    // 断开连接，重置列表
                    resetState(emptyCode);
                    break;

                case msgSendFailed:

                    // 发送命令失败
                    Toast.makeText(HistoryActivity.this,
                        getResources().getString(R.string.send_data_failed),
                        Toast.LENGTH_SHORT).show();
                    break;

                case msgLoadMoreDone:

                    // 更新下拉文件列表
                    refreshLayout.b(0);
                    break;
                    
                case 100:  // SD卡插入，重新加载列表
                    // Clears the list and resets to index 0 and pull-up before loading again, so
                    // files from the old card do not stay and the new card's pages can load.
                    adapter.clearItems();
                    currentIndex = 0;
                    noMorePages = false;
                    gridView.setCanPullUp(true);
                    // 加载中
                    showState(stateLoading);
                    requestFileList(currentIndex);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * 处理消息的Handler
     */
    private final MessageHandler handler = new MessageHandler(this);
    
    @Override
    public void onClick(View v) {

    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setTopTitle(getResources().getString(R.string.history));

        // 设置GridView属性
        gridView = (StickyGridHeadersGridView) findViewById(R.id.history_grid);
        // The adapter starts with no data; items arrive later through addItems and addItem.
        adapter = new VideoGridAdapter(this, null);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // Pull-down is turned off, so only pull-up is used, and only for loading the next page.
        gridView.setCanPullDown(false);

        // 初始化视图组件
        loadingLayout = (LinearLayout) findViewById(R.id.his_loading_layout).
            findViewById(R.id.loading_layout);
        statusLayout = (LinearLayout) findViewById(R.id.his_status_layout).
            findViewById(R.id.status_layout);
        statusImage = (ImageView) statusLayout.findViewById(R.id.status_img);
        statusText = (TextView) statusLayout.findViewById(R.id.status_txt);
        ((TextView) findViewById(R.id.loading_txt)).setText(getText(R.string.loading_history_file_list));
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.history_refresh);
        refreshLayout.setOnRefreshListener(refreshListener);
        currentIndex = 0;

        // 加载中
        showState(stateLoading);
        // Callbacks are registered before the first request so its 1288 reply is not missed.
        registerCallbacks();
        requestFileList(currentIndex);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 注销所有通知
        RtspClientManager.getInstance().unregister(tag);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GridItemModel previewItem = (GridItemModel) adapter.getItem(position);

        // 点击文件，则进行预览
        Intent intent = new Intent(HistoryActivity.this, HikPlayActivity.class);
        intent.putExtra("videoPath",
            RtspClientManager.buildDownloadUrl(previewItem.getPath()));
        intent.putExtra("VideoCover",
            RtspClientManager.buildDownloadUrl(previewItem.getThumbPath()));
        
        // Every listed file's URL is joined with a trailing comma, e.g. two items give "u1,u2,".
        List<GridItemModel> preViewItems = adapter.getItems();
        String videoPathStr = "";
        
        for (GridItemModel item : preViewItems) {
            videoPathStr += RtspClientManager.buildDownloadUrl(item.getPath()) + ",";
        }
        
        intent.putExtra("videoPaths", videoPathStr);
        startActivity(intent);
    }
}
