/*
 * Paged list of car logs for one request type, taken from the index the parent set. Pull-down
 * refresh and the network-status callback reload from page 1, and pull-up asks for the next page.
 * pageNumber always holds the next page to request: each call passes pageNumber++ and then
 * advances it, and an empty or failed response steps it back so the same page can be asked for
 * again. Results are posted to the main thread before the list is updated. The fragment registers
 * for network-status changes when its view is created and unregisters in onDestroy.
 */
package com.hikvision.automobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.adapter.LatestListAdapter;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.callback.NetStatusNotifier;
import com.hikvision.automobile.customview.PullableListView;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.bean.Page;
import com.hikvision.automobile.http.callback.CarLogCallback;
import com.hikvision.automobile.http.request.CarLogQueryRequest;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.b;

import java.util.List;

/**
 * 车环子界面
 */
public class CommonFragment extends BaseFragment implements NetStatusNotifier.NetStatusListener {
    private final String tag = getClass().getSimpleName();
    private Context context = null;


    /**
     * Recomputed on every request from the type, so its initial value is overwritten before use.
     */
    private int pageSize = 10;
    private PullToRefreshLayout refreshLayout = null;
    private PullableListView listView = null;
    private LatestListAdapter adapter;
    /**
     * Next page to request. For example, a refresh sets it to 1, sends page 1 and leaves it at 2.
     */
    private int pageNumber = 1;
    /**
     * Replaced by the parent-assigned index in onCreateView before any request is sent.
     */
    private int requestType = 2;

    /**
     * 分页获取车环数据
     */
    private void requestPage(int type, int page) {
        CarLogQueryRequest query = new CarLogQueryRequest(new CarLogCallback() {
            @Override
            public void onEmpty() {
                onRequestFailed();
            }

            @Override
            public void onCarLogs(Page page, List<CarLog> list) {
                onDataLoaded(page, list);
            }
        });
        String account = MyApplication.getInstance().getUserId();
        String session = MyApplication.getInstance().getSessionId();
        query.setType(type);
        // Types 1 and 2 load ten items per page; any other type loads six, so a subject type id of
        // 5 gets six.
        if (1 != type && 2 != type)
        {
            pageSize = 6;
        }
        else
        {
            pageSize = 10;
        }
        query.setPageSize(pageSize);
        query.setPageStart(page);
        // A missing account or session is sent as an empty string rather than null.
        query.setLoginAccount(TextUtils.isEmpty(account) ? "" : account);
        query.setSessionId(TextUtils.isEmpty(session) ? "" : session);
        RequestManager.getInstance().submit(query);
    }

    /**
     * 数据成功回调在非主线程,需要切换到主线程更新界面
     */
    private void onDataLoaded(final Page page, final List<CarLog> list) {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                appendData(page, list);
            }
        });
    }

    /**
     * 刷新ui,只能主线程调用
     */
    private void appendData(Page page, List<CarLog> list) {
        // Any exception here is printed and swallowed, leaving the steps that already ran in
        // place.
        try
        {
            // Both refresh-layout calls run on every response, before the page check.
            refreshLayout.a(0);
            refreshLayout.b(0);
            // A page-1 response clears the list, so a refresh replaces the contents instead of
            // appending to them.
            if (page.getPage() == 1)
            {
                adapter.clear();
            }
            if (list.size() > 0)
            {
                if (listView != null) listView.setCanPullUp(true);
                if (adapter != null) adapter.addAll(list);
            }
            else
            {
                ToastUtils.show(context, R.string.no_more_data);
                // Steps back so the next pull-up asks for the same page again: after page 3 comes
                // back empty, the field goes from 4 back to 3.
                pageNumber--;
                if (listView != null) listView.setCanPullUp(false);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Handles onEmpty; like onDataLoaded, it posts its work to the main thread.
     */
    private void onRequestFailed() {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Logger.e(tag, "request failed");
                // pageNumber was already advanced when requested, so the same page is asked for again.
                pageNumber--;
                refreshLayout.a(0);
                refreshLayout.b(0);
            }
        });
    }

    @Override
    public void onStatusChanged() {
        // Only the page visible to the user reloads on a network change, so hidden tabs send no
        // requests.
        if (getUserVisibleHint())
        {
            // try to refresh data
            pageNumber = 1;
            requestPage(requestType, pageNumber++);
        }
    }

    @Override
    public void initViews(View main) {
        refreshLayout = (PullToRefreshLayout) main.findViewById(R.id.refresh_common);
        if (refreshLayout != null)
        {
            listView = (PullableListView) refreshLayout.findViewById(R.id.lv_common);
        }
    }

    @Override
    public void initListeners(View main) {
        Logger.i(tag, "reqType :" + requestType);
        adapter = new LatestListAdapter(context, 0);
        if (listView != null)
        {
            listView.setAdapter(adapter);
            listView.setCanPullUp(true);
        }
        refreshLayout.setOnRefreshListener(new b() {
            /** 上拉类加载更多回调方法 */
            @Override
            public void a(PullToRefreshLayout pullToRefreshLayout) {
                // Sends the page after the last one loaded and advances the field once more.
                requestPage(requestType, pageNumber++);
            }

            /** 下拉刷新回调方法 */
            @Override
            public void b(PullToRefreshLayout pullToRefreshLayout) {
                pageNumber = 1;
                requestPage(requestType, pageNumber++);
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        context = getContext();
        // The parent's index becomes the request type, for example 2 for the violation platform
        // tab or a subject's type id.
        requestType = getIndex();
        return super.createView(inflater, container, savedInstanceState, R.layout.fragment_common);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pageNumber = 1;
        // Stops network-status callbacks from reaching this destroyed fragment.
        NetStatusNotifier.getInstance().removeListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // addListener ignores a listener that is already registered, so recreating the view does
        // not register it twice.
        NetStatusNotifier.getInstance().addListener(this);
        pageNumber = 1;
        // The first load: sends page 1 and leaves pageNumber at 2 for the next pull-up.
        requestPage(requestType, pageNumber++);
    }
}
