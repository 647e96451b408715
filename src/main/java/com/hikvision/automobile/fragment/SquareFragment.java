/*
 * Shows a list with an advertising header followed by paged car logs. Data comes from the server
 * and is reloaded by pulling the list or by a network status change. Ad and log requests run at
 * the same time. Their callbacks arrive through request callbacks and post to the main thread
 * before touching items, the adapter or the views. The header for page one is built from whatever
 * adList holds when that page lands. pageNumber holds the next page to ask for and is stepped back
 * when a page comes back empty.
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
import com.hikvision.automobile.adapter.SquareAdapter;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.callback.NetStatusNotifier;
import com.hikvision.automobile.customview.PullableListView;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.bean.AdLog;
import com.hikvision.automobile.http.bean.AdvertiseModel;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.bean.CommonModel;
import com.hikvision.automobile.http.bean.Page;
import com.hikvision.automobile.http.callback.AdLogCallback;
import com.hikvision.automobile.http.callback.CarLogCallback;
import com.hikvision.automobile.http.request.AdCheckRequest;
import com.hikvision.automobile.http.request.CarLogQueryRequest;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.ModelFactory;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.b;

import java.util.ArrayList;
import java.util.List;

public class SquareFragment extends BaseFragment implements NetStatusNotifier.NetStatusListener {

	private final String TAG = getClass().getSimpleName();
	private Context context = null;
	private PullToRefreshLayout refreshLayout = null;
	private PullableListView listView = null;
	private SquareAdapter adapter;
	/**
	 * Stays null until onAdsLoaded runs, so a page one that lands earlier builds its header from
	 * null.
	 */
	private List<AdLog> adList = null;
	/**
	 * Requests send the current value and then advance it: page 1 is sent and this becomes 2; a
	 * pull up sends 2 and it becomes 3.
	 */
	private int pageNumber = 1;
	/**
	 * Row models given to the adapter. Page one adds a kind 0 row wrapping the ads and a kind 1
	 * row with null, then each log becomes a kind 2 row.
	 */
	private List<CommonModel> items = new ArrayList<CommonModel>();
	/**
	 * Set once ads arrive. While false, initListeners and onRequestFailed may put in the default
	 * header; onDestroy clears it.
	 */
	private boolean adLoaded = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the adapter and for toasts.
		context = getContext();
		return super.createView(inflater, container, savedInstanceState, R.layout.fragment_square);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets paging and ad state so a recreated view starts from page one with the default
		// header.
		adList = null;
		pageNumber = 1;
		adLoaded = false;
		
		if(adapter != null){
			adapter.setAutoScroll(false);
			adapter.clearItems();
		}
		// Pairs with addListener in onViewCreated, so status changes stop reaching this fragment
		// once it is destroyed.
		NetStatusNotifier.getInstance().removeListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		NetStatusNotifier.getInstance().addListener(this);
		
		// Ads and page one are requested together; page 1 is sent and pageNumber moves to 2.
		pageNumber = 1;
		loadAds();
		loadCarLogs(1, pageNumber++);
	}
	
	private void loadCarLogs(int type, int page){
		
		CarLogQueryRequest request = new CarLogQueryRequest(new CarLogCallback() {
			
			@Override
			public void onEmpty() {
				// The page was advanced when requested, so the same page is asked for again.
				pageNumber--;
				onRequestFailed();
			}
			
			@Override
			public void onCarLogs(Page page, List<CarLog> carLogs) {
				postCarLogs(page, carLogs);
			}
		});
		
		// The user id is sent as the login account, with the session id. Null or
		// empty values are sent as "".
		String userId = MyApplication.getInstance().getUserId();
		String sessionId = MyApplication.getInstance().getSessionId();
		
		request.setType(type);
		// Ten logs per page; page numbers start at 1, and page 1 is treated as a fresh list in
		// appendCarLogs.
		request.setPageSize(10);
		request.setPageStart(page);
		request.setLoginAccount(TextUtils.isEmpty(userId) ? "" : userId);
		request.setSessionId(TextUtils.isEmpty(sessionId) ? "" : sessionId);
		
		RequestManager.getInstance().submit(request);
	}
	
	private void postCarLogs(final Page page, final List<CarLog> carLogs){
		// appendCarLogs touches views and items, so it runs on the main thread.
		ThreadManager.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				appendCarLogs(page, carLogs);
			}
		});
	}
	
	private void appendCarLogs(Page page, List<CarLog> carLogs){
		
		try {
			refreshLayout.a(0);
			refreshLayout.b(0);
			
			// Page one starts over: the adapter is cleared and the two header rows are rebuilt
			// from adList.
			if(page.getPage() == 1){
				if(adapter != null){
					adapter.clearItems();
				}
				
				AdvertiseModel advModel = new AdvertiseModel(adList);
				items.add(ModelFactory.createModel(0, advModel));
				items.add(ModelFactory.createModel(1, null));
			}
			
			// An empty page steps pageNumber back and turns off pulling up. After page 2 is sent
			// pageNumber is 3; an empty reply brings it back to 2, so the next pull asks for page
			// 2 again. A non-empty page turns pulling up back on.
			if(carLogs.size() <= 0){
				ToastUtils.show(context, R.string.no_more_data);
				pageNumber --;
				if(listView != null){
					listView.setCanPullUp(false);
				}
			}else{
				if(listView != null){
					listView.setCanPullUp(true);
				}
				// Rows are added only when an adapter exists, and the list is redrawn once after
				// all logs are in.
				if (adapter != null) {
					for (CarLog carLog : carLogs) {
						items.add(ModelFactory.createModel(2, carLog));
					}
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loadAds(){
		// A failure shares onRequestFailed with log loading. Success only stores the ads; the list
		// is not redrawn here.
		AdCheckRequest request = new AdCheckRequest(new AdLogCallback() {
			@Override
			public void onFailure() {
				onRequestFailed();
			}
			@Override
			public void onAdLogs(int pos, List<AdLog> adLogs) {
				onAdsLoaded(pos, adLogs);
			}
		});
		RequestManager.getInstance().submit(request);
	}
	
	/**
	 * Shared by both the ad and the log failure paths. The default header is built only when ads
	 * were never loaded and no rows are shown, so loaded ads and logs are not replaced.
	 */
	private void onRequestFailed(){
		ThreadManager.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Logger.warn(TAG, "request failed");
				refreshLayout.a(0);
				refreshLayout.b(0);
				
				if(!adLoaded && adapter != null && items.isEmpty()){
					AdvertiseModel advModel = new AdvertiseModel(); // 发送默认广告列表
					items.add(ModelFactory.createModel(0, advModel));
					items.add(ModelFactory.createModel(1, null));
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public void onStatusChanged() {
		// Reloads only while the fragment is marked visible to the user, and then restarts from
		// page one like a pull-down refresh.
		if(getUserVisibleHint()){
			if(adapter != null) {
				adapter.clearItems();
			}
			
			loadAds();
			pageNumber = 1;
			loadCarLogs(1, pageNumber++);
		}
	}

	public void onAdsLoaded(int pos, final List<AdLog> adLogs) {
		ThreadManager.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Read by the next page-one build; pos is not used.
					adList = adLogs;
					adLoaded = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	@Override
	public void initViews(View view) {
		refreshLayout = (PullToRefreshLayout)view.findViewById(R.id.refresh_square);
		if(refreshLayout != null){
			// listView is looked up inside refreshLayout, so it stays null when that layout is
			// missing.
			listView = (PullableListView)refreshLayout.findViewById(R.id.lv_latest);
		}
	}
	
	@Override
	public void initListeners(View view) {
		// initViews must have run first: listView and refreshLayout are read here, and
		// refreshLayout is used without a null check below.
		adapter = new SquareAdapter(context, items);
		if (listView != null) {
			listView.setAdapter(adapter);
			listView.setCanPullUp(false);
		}
		
		// Until ads load, the list starts with the default header rows.
		if (adapter != null && !adLoaded) {
			adapter.clearItems();
			AdvertiseModel advModel = new AdvertiseModel(); // 发送默认广告列表
			items.add(ModelFactory.createModel(0, advModel));
			items.add(ModelFactory.createModel(1, null));
		}
		
		// The first callback fetches the next page and keeps what is shown. The second resets to
		// page one and reloads the ads as well.
		refreshLayout.setOnRefreshListener(new b() {
			
			@Override
			public void a(PullToRefreshLayout pullToRefreshLayout) {
				loadCarLogs(1, pageNumber++);
			}
			
			@Override
			public void b(PullToRefreshLayout pullToRefreshLayout) {
				pageNumber = 1;
				loadAds();
				loadCarLogs(1, pageNumber++);
			}
		});
	}

	
}
