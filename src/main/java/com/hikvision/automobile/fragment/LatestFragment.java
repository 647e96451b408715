/*
 * Shows a paged, pull-to-refresh list of car log entries fetched from the server, twenty entries
 * per request. loadPage moves the page cursor mPageStart and submits a CarLogQueryRequest. Its
 * callback ends in onPageLoaded or onLoadFailed, which post to the main thread, update the
 * adapter, step the cursor back when nothing arrived, and end the refresh animation. Pulling down
 * reloads from page 1 and pulling up asks for the next page; StateNotifier start and stop events
 * also reload from page 1. Tapping an entry opens DetailActivity with it, and EventBus messages of
 * type 2 update an entry's thumbs-up state in place.
 */
package com.hikvision.automobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.haizhen.customone.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.adapter.LatestListAdapter;
import com.hikvision.automobile.activity.DetailActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.callback.StateNotifier;
import com.hikvision.automobile.customview.CustomPTRListView;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.bean.Page;
import com.hikvision.automobile.http.callback.CarLogCallback;
import com.hikvision.automobile.http.request.CarLogQueryRequest;
import com.hikvision.automobile.model.FragmentEvent;
import com.hikvision.automobile.utils.ThreadManager;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LatestFragment extends BaseFragment {

    private LatestListAdapter mAdapter;

    private CustomPTRListView mListView;

    private ProgressBar progressBar;

    /**
     * 1-based number of the last page requested. loadPage moves it before each request, and both
     * callbacks step it back when a request yields nothing, so the next pull-up asks for that same
     * page again.
     */
    private int mPageStart = 1;

    /**
     * Kept in a field so onDestroy can remove the same instance that initViews added.
     */
    private StateNotifier.StateListener mStateListener;

    private void reload() {
        loadPage(true);
    }

    /**
     * Takes an adapter index; the row-click path subtracts the header offset before calling here.
     * DetailActivity receives both the whole CarLog and its media URL as extras.
     */
    private void openDetail(int position) {
        final CarLog mediaInfo = (CarLog) mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("carlog_data", mediaInfo);
        intent.putExtra("videoPath", mediaInfo.getMediaUrl());
        startActivity(intent);
    }

    private void onPageLoaded(final Page newPage, final List<CarLog> carLogs) {

        // The request callback may arrive off the main thread, so all adapter and view work is
        // posted to the main thread.
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A response for page 1 replaces the rows instead of appending to them, so
                // pull-down and start/stop reloads do not duplicate entries.
                if (newPage.getPage() == 1) {
                    mAdapter.clear();
                }

                // An empty page undoes the increment from loadPage. For example, with pages 1 to 3
                // loaded, a pull-up asks for page 4; if nothing comes back, the cursor returns to
                // 3 and the next pull-up asks for 4 again.
                if (carLogs == null || carLogs.isEmpty()) {
                    mPageStart--;
                } else {
                    mAdapter.addAll(carLogs);
                }

                // Runs in both branches; without it the pull-to-refresh indicator keeps spinning.
                mListView.onRefreshComplete();
                hideProgress();
            }
        });
    }

    /**
     * With isHead true the cursor resets to page 1, and with false it advances one page. The
     * refresh indicator is shown before the request goes out.
     */
    private void loadPage(boolean isHead) {
        mListView.setRefreshing();
        if (isHead) {
            mPageStart = 1;
        } else {
            mPageStart++;
        }

        // Rollbacks can leave the cursor at zero or below. For example, two failed requests
        // started from page 1 leave it at -1, and a pull-up would then ask for page 0; this clamp
        // sends page 1 instead.
        if (mPageStart <= 0) {
            mPageStart = 1;
        }

        CarLogQueryRequest carLogQueryRequest = new CarLogQueryRequest(new CarLogCallback() {
            @Override
            public void onEmpty() {
                // An empty result is handled as a failure: the cursor steps back and the current
                // rows stay as they are.
                onLoadFailed();
            }

            @Override
            public void onCarLogs(Page newPage, List<CarLog> carLogs) {
                onPageLoaded(newPage, carLogs);
            }
        });

        String userId = MyApplication.getInstance().getUserId();
        String sessionId = MyApplication.getInstance().getSessionId();
        carLogQueryRequest.setPageSize(20);
        carLogQueryRequest.setPageStart(mPageStart);
        // Missing user or session ids are sent as empty strings rather than null.
        carLogQueryRequest.setLoginAccount(TextUtils.isEmpty(userId) ? "" : userId);
        carLogQueryRequest.setSessionId(TextUtils.isEmpty(sessionId) ? "" : sessionId);

        RequestManager.getInstance().submit(carLogQueryRequest);
    }

    private void showProgressBar() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Steps back like an empty page does, but it never clears the list, even when page 1 was
     * requested.
     */
    private void onLoadFailed() {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mPageStart--;
                mListView.onRefreshComplete();
                hideProgress();
            }
        });
    }

    @Override
    public void initViews(View parent) {

        progressBar = (ProgressBar) parent.findViewById(R.id.progress_bar);
        mListView = (CustomPTRListView) parent.findViewById(R.id.pullListView);

        mAdapter = new LatestListAdapter(getActivity(), 0);
        mListView.setAdapter(mAdapter);

        mAdapter.setOnImageClickListener(new LatestListAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(int position) {
                openDetail(position);
            }
        });

        mAdapter.setListView((ListView) mListView.getRefreshableView());
        // BOTH turns on both gestures: pull-down calls loadPage(true) and pull-up calls
        // loadPage(false).
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(false);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list header occupies the first position
                openDetail(position - 1);
            }
        });

        // The bar stays visible until the first response; both onPageLoaded and onLoadFailed hide
        // it.
        showProgressBar();

        loadPage(true);

        // Registration is needed for onEventMainThread to receive events; onDestroy undoes it.
        EventBus.getDefault().register(this);

        // Both start and stop reload from page 1, so the list is fetched again with whatever user
        // and session ids are current.
        mStateListener = new StateNotifier.StateListener() {
            @Override
            public void onStart() {
                reload();
            }

            @Override
            public void onStop() {
                reload();
            }
        };
        StateNotifier.getInstance().addListener(mStateListener);
    }

    @Override
    public void initListeners(View parentView) {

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
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return super.createView(inflater, parent, savedInstanceState, R.layout.fragment_latest);
    }

    @Override
    public void onDestroy() {
        // Both singletons are detached here so they stop calling into a destroyed fragment.
        EventBus.getDefault().unregister(this);
        StateNotifier.getInstance().removeListener(mStateListener);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * EventBus delivers FragmentEvent here on the main thread. Only message type 2 is handled; its
     * CarLog is read from the "carlog_data" key, the same key openDetail uses.
     */
    public void onEventMainThread(FragmentEvent event) {
        if (event.getMsgType() == 2) {
            CarLog carInfoModel = event.getData().getParcelable("carlog_data");
            mAdapter.updateThumbsUp(carInfoModel);
        }
    }
}
