/*
 * Shows the user's shared car logs in a pull-to-refresh list that loads 20 entries per page.
 * Pulling down reloads from page 1 and pulling up fetches the next page. Results replace or extend
 * the adapter depending on the page number the server returns. An edit toggle puts the adapter
 * into selection mode. The delete dialog then sends the selected logs' message ids and, once the
 * server confirms, removes those same log objects from the list.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.adapter.CarLogAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.customview.CustomPTRListView;
import com.hikvision.automobile.fragment.AlbumFragment;
import com.hikvision.automobile.http.HttpStatusText;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.bean.Page;
import com.hikvision.automobile.http.callback.CarLogCallback;
import com.hikvision.automobile.http.callback.StringCallback;
import com.hikvision.automobile.http.request.CarLogDeleteRequest;
import com.hikvision.automobile.http.request.CarLogQueryRequest;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/** 我的分享列表页 */
public class MyShareListActivity extends BaseActivity {

	protected final String tag = getClass().getSimpleName();

	private CustomPTRListView listView;

	private TextView editButton = null;
	private CarLogAdapter adapter;
	private RelativeLayout bottomLayout = null;
	private TextView selectedNumberText = null;
	private TextView deleteText = null;
	/**
	 * Page requested next; reset to 1 on pull-down and incremented before the request on pull-up.
	 */
	private int pageNumber = 1; // 请求页码
	private ProgressBar progressBar;

	private void onShareListLoaded(final Page page, final List<CarLog> data) {
		// The callback may arrive on any thread, so adapter changes and the end of the refresh
		// animation are posted to the main thread.
		ThreadManager.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// Uses the page number reported by the server, not pageNumber: page 1 replaces the
				// list and any later page is appended.
				if (page.getPage() == 1) {
					adapter.clearLogs();
				}
				adapter.addLogs(data);
				if (adapter != null)
					adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				hideLoading();
			}
		});
	}

	/** 请求分享列表 */
	private void requestShareList(boolean refreshQuery) {

		// Shows the refresh indicator; onShareListLoaded or onShareListFailed ends it.
		listView.setRefreshing();

		if (refreshQuery) {
			pageNumber = 1;
		} else {
			// Example: after the first load pageNumber is 1, and a pull-up makes it 2 and requests
			// page 2.
			pageNumber++;
		}
		CarLogQueryRequest request = new CarLogQueryRequest(new CarLogCallback() {

			@Override
			public void onEmpty() {
				// An empty result only ends the refresh and hides loading, leaving the current
				// rows in place.
				onShareListFailed();
			}

			@Override
			public void onCarLogs(Page page, List<CarLog> data) {
				onShareListLoaded(page, data);
			}
		});
		String userId = MyApplication.getInstance().getUserId();
		String sessionId = MyApplication.getInstance().getSessionId();
		// A missing user id or session id is sent as an empty string rather than null.
		request.setLoginAccount(TextUtils.isEmpty(userId) ? "" : userId);
		request.setSessionId(TextUtils.isEmpty(sessionId) ? "" : sessionId);
		request.setRequestType(1);
		request.setPageSize(20);
		request.setPageStart(pageNumber);
		request.setType(0);
		RequestManager.getInstance().submit(request);
	}

	/** 设置是否可编辑 */
	private void setEditMode(boolean value) {
		if (adapter != null) {
			adapter.setSelectMode(value);
		}
	}

	/**
	 * Shared end of a refresh with no data: it stops the pull animation and hides loading without
	 * touching the adapter.
	 */
	private void onShareListFailed() {
		ThreadManager.getInstance().runOnMainThread(new Runnable() {

			@Override
			public void run() {
				listView.onRefreshComplete();
				hideLoading();
			}
		});
	}

	/** 显示删除对话框 */
	private void showDeleteDialog() {
		// Inflated and later toasted through the static AlbumFragment.appContext, which must
		// already be set when the dialog opens.
		View alertView = LayoutInflater.from(AlbumFragment.appContext).inflate(R.layout.dialog_ok_cancel, null);
		TextView contentText = ((TextView) alertView.findViewById(R.id.confirm_content));
		TextView confirmText = ((TextView) alertView.findViewById(R.id.dialog_confirm));
		TextView cancelText = ((TextView) alertView.findViewById(R.id.dialog_cancel));
		int count = 0;

		if (adapter != null) {
			// The count shown in the message is the number of selected rows when the dialog opens,
			// or 0 if there is no adapter.
			count = adapter.getSelectedCount();
		}

		contentText.setText(String.format(
				this.getResources().getString(R.string.delete_num_item), count));
		confirmText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissLoading();
				if (null != adapter) {
					// The selection is taken when the user confirms and kept final, so the success
					// callback removes exactly the logs that were sent.
					final List<CarLog> selectedLogs = adapter.getSelectedLogs(); // 获取已选中列表
					String userId = MyApplication.getInstance().getUserId();
					String sessionId = MyApplication.getInstance().getSessionId();
					CarLogDeleteRequest request = new CarLogDeleteRequest(new StringCallback() {
						@Override
						public void onError(String errorCode) {
							// A failed delete only logs and shows the mapped error text; the rows
							// stay in the list.
							String errorMessage = HttpStatusText.getStatusReason(errorCode, AlbumFragment.appContext);
							Log.d(tag, "request failure : " + errorCode + "-----msg: " + errorMessage);
							ToastUtils.showToast(AlbumFragment.appContext, errorMessage);
						}

						@Override
						public void onSuccess(String errorCode, String message) {
							Log.d(tag, "request success : " + errorCode + "-----msg: " + message);
							// 删除已选项，并刷新列表
							if (null != adapter) {
								for (int i = 0; i < selectedLogs.size(); i++) {
									adapter.removeLog(selectedLogs.get(i));
								}
								adapter.notifyDataSetChanged();
							}
						}
					});
					request.setLoginAccount(userId);
					request.setSessionId(sessionId);
					// The server deletes by message id, so one id per selected log is collected,
					// in selection order.
					List<Integer> list = new ArrayList<Integer>();
					for (int i = 0; i < selectedLogs.size(); i++) {
						list.add(selectedLogs.get(i).getMsgId());
					}
					request.setMsgIds(list); // 设置消息id
					RequestManager.getInstance().submit(request); // 提交删除操作
					// Selection mode is turned off right after submitting, without waiting for the
					// server's answer.
					setEditMode(false); // 编辑模式取消
				}
			}
		});
		cancelText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissLoading();
			}
		});
		showDialog(alertView, R.style.dialog, null, null, null, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_share_list);
		setTopTitle(getString(R.string.myShare));

		listView = (CustomPTRListView) findViewById(R.id.pullListView);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);

		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_title_layout);
		if (topLayout != null) {
			editButton = (TextView) topLayout.findViewById(R.id.tv_oper);
			editButton.setVisibility(View.VISIBLE);
			editButton.setText(R.string.edit);
			editButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The toggle reads the button's own label: if it shows the cancel text, edit
					// mode is turned off; otherwise it is turned on and the label becomes cancel.
					String key = editButton.getText().toString().trim();
					if (getString(R.string.cancel).equals(key)) {
						setEditMode(false);
						editButton.setText(R.string.edit);
					} else {
						setEditMode(true);
						editButton.setText(R.string.cancel);
					}
				}
			});
		}

		adapter = new CarLogAdapter(this);

		bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_tv);

		if (null != bottomLayout) {
			selectedNumberText = (TextView) bottomLayout.findViewById(R.id.tv_myshare_number_selected);
			deleteText = (TextView) bottomLayout.findViewById(R.id.tv_delete);
			deleteText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDeleteDialog();
					// The label is reset to edit, but the adapter stays in selection mode until a
					// delete is confirmed.
					if (null != editButton) {
						editButton.setText(R.string.edit);
					}
				}
			});
			// The adapter receives the bottom bar and its counter view so that it can update the
			// selection count.
			adapter.setSelectBar(bottomLayout, selectedNumberText);
		}

		listView.setAdapter(adapter);
		// Mode BOTH enables both gestures: pull-down calls requestShareList(true) and pull-up
		// calls requestShareList(false).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				requestShareList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				requestShareList(false);
			}
		});

		if (null != adapter) {
			// When the adapter reports an empty selection, the edit button is shown again with its
			// edit label.
			adapter.setSelectionListener(new CarLogAdapter.SelectionListener() {
				@Override
				public void onEmpty() {
					if (null != editButton) {
						editButton.setVisibility(View.VISIBLE);
						editButton.setText(R.string.edit);
					}
				}
			});
		}
		// The first page loads as soon as the screen is built.
		requestShareList(true);
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.clearLogs();
		}
		super.onDestroy();
	}
}
