/*
 * Shows a paged, pull-to-refresh list of CarLog entries of one type (1 latest shares, 2 violation
 * platform), fetched with CarLogQueryRequest at 20 per page. Pulling down reloads page 1 and
 * replaces the list, and pulling up asks for the next page. The page counter steps back when a
 * page comes back empty or fails. Results are posted to the main thread before the adapter is
 * touched. The list also reloads when StateNotifier reports a start or stop, which LoginActivity
 * triggers after login, and thumbs-up changes arrive as EventBus events of type 2.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.adapter.LatestListAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.StateNotifier;
import com.hikvision.automobile.customview.CustomPTRListView;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.bean.Page;
import com.hikvision.automobile.http.callback.CarLogCallback;
import com.hikvision.automobile.http.request.CarLogQueryRequest;
import com.hikvision.automobile.model.FragmentEvent;
import com.hikvision.automobile.utils.ThreadManager;

import java.util.List;

/**
 * 最新分享、违停平台等
 */
public class LatestActivity extends BaseActivity {

    private CustomPTRListView listView;
    private ProgressBar loadingBar;

    private int type; //类型，1表示最新分享，2表示违停平台
    private LatestListAdapter adapter;
    /**
     * 1-based number of the last requested page; loadPage moves it forward or resets it, and the
     * result handlers step it back.
     */
    private int page = 1;

    // 状态监听器，状态变化时刷新列表
    private StateNotifier.StateListener loginStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest);
        // Defaults to 0 when no type is passed; the title then keeps its layout text, and 0 is
        // still sent as the request type.
        type = getIntent().getIntExtra("type", 0);
        initViews();
    }

    public void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        if (1 == type) {
            ((TextView) findViewById(R.id.tv_title)).setText(R.string.latestShare);
        } else if (2 == type) {
            ((TextView) findViewById(R.id.tv_title)).setText(R.string.violatonPlatform);
        }

        loadingBar = (ProgressBar) findViewById(R.id.progress_bar);
        listView = (CustomPTRListView) findViewById(R.id.pullListView);

        adapter = new LatestListAdapter(this, 0);
        listView.setAdapter(adapter);
        adapter.setListView(listView.getRefreshableView());
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(false);
            }
        });
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // Click positions are shifted by one before indexing the adapter, so list
                        // position 1 opens adapter item 0.
                        openDetail(position - 1);
                    }
                });

        // The first page loads right away with the progress bar shown; hideLoadingBar hides it
        // when a result or a failure arrives.
        showLoading();
        loadPage(true);

        // This registration pairs with the unregister in onDestroy, as does the StateNotifier
        // listener below.
        de.greenrobot.event.EventBus.getDefault().register(this);

        loginStateListener = new StateNotifier.StateListener() {
            @Override
            public void onStart() {
                refresh();
            }

            @Override
            public void onStop() {
                refresh();
            }
        };
        StateNotifier.getInstance().addListener(loginStateListener);
    }

    /**
     * EventBus calls this on the main thread; a type-2 event carries the changed CarLog under
     * "carlog_data", and the adapter applies its thumbs-up state.
     */
    public void onEventMainThread(FragmentEvent event) {
        if (event.getMsgType() == 2) {
            Bundle data = event.getData();
            CarLog carLog = data.getParcelable("carlog_data");
            adapter.updateThumbsUp(carLog);
        }
    }

    private void openDetail(int position) {
        CarLog carLog = (CarLog) adapter.getItem(position);
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("carlog_data", carLog);
        // The detail screen gets the whole entry plus its media URL under "videoPath".
        intent.putExtra("videoPath", carLog.getMediaUrl());
        startActivity(intent);
    }

    private void onCarLogsLoaded(final Page page, final List<CarLog> carLogs) {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The response's own page number decides whether to clear, so a first-page result
                // replaces the list and later pages append. The Page parameter shadows the field,
                // hence the qualified LatestActivity.this.page below.
                if (page.getPage() == 1) {
                    adapter.clear();
                }
                // An empty page undoes the increment. For example, after page 3 is shown, pulling
                // up asks for 4; an empty answer sets the counter back to 3, so the next pull asks
                // for 4 again.
                if (carLogs == null || carLogs.isEmpty()) {
                    LatestActivity.this.page--;
                } else {
                    adapter.addAll(carLogs);
                }
                listView.onRefreshComplete();
                hideLoadingBar();
            }
        });
    }

    private void onLoadFailed() {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Failures, including onEmpty, also undo the increment. A failed first page leaves
                // the counter at 0, which the next loadPage brings back to 1.
                page--;
                listView.onRefreshComplete();
                hideLoadingBar();
            }
        });
    }

    private void loadPage(boolean isLoadNewPage) {
        listView.setRefreshing();
        if (isLoadNewPage) {
            page = 1;
        } else {
            page++;
        }
        // Keeps the request's page start at 1 or more if earlier decrements left the counter at
        // zero or below.
        if (page <= 0) {
            page = 1;
        }
        CarLogQueryRequest request = new CarLogQueryRequest(new CarLogCallback() {
            @Override
            public void onEmpty() {
                onLoadFailed();
            }

            @Override
            public void onCarLogs(Page page, List<CarLog> carLogs) {
                onCarLogsLoaded(page, carLogs);
            }
        });
        // userId holds the "+86-" phone, which goes in as the login account.
        String phone = MyApplication.getInstance().getUserId();
        String sessionId = MyApplication.getInstance().getSessionId();
        request.setPageSize(20);
        request.setPageStart(page);
        // A missing login account or session id is sent as an empty string rather than null.
        request.setLoginAccount(TextUtils.isEmpty(phone) ? "" : phone);
        request.setSessionId(TextUtils.isEmpty(sessionId) ? "" : sessionId);
        request.setType(type);
        RequestManager.getInstance().submit(request);
    }

    private void refresh() {
        loadPage(true);
    }

    private void showLoading() {
        if (loadingBar != null && loadingBar.getVisibility() != View.VISIBLE) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingBar() {
        if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Both registrations made in initViews are undone here before the base-class teardown.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        StateNotifier.getInstance().removeListener(loginStateListener);
        super.onDestroy();
    }
}
