/*
 * Hosts a two-page ViewPager with the square page at index 0 and the near page at index 1, plus a
 * share dialog whose buttons open the album screen or the login screen. initViews looks up the
 * views, and initListeners then builds the dialog and the pager on top of them. A single onClick
 * handles both the dialog buttons and the tab headers by view id. Each share button hides the
 * dialog before starting an activity. onVisible passes visibility on to every page of the pager.
 */
package com.hikvision.automobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.LoginActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.share.AlbumActivity;
import com.hikvision.automobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CarFriendsCircleFragment extends BaseFragment implements
		View.OnClickListener {
	private static String TAG = CarFriendsCircleFragment.class.getSimpleName();

	private FriendsPagerAdapter pagerAdapter;
	private ImageView cursor;// 动画图片
	private TextView tvSquare;
	private TextView tvNear;
	RelativeLayout abSquare;
	RelativeLayout abNear;
	private ViewPager viewPager;

	private SquareFragment squareFragment;
	private NearFragment nearFragment;
	private List<BaseFragment> fragments = new ArrayList<>();
	private int currentTab = 0;

	private DialogPlus sharePopup;

	/**
	 * Static, so every instance of this fragment shares one value; launchAlbum reads it to pick
	 * the share_type extra.
	 */
	private static int shareMode = 0;
	
	private String label = "";
	private String extra = "";
	private View popupView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.createView(inflater, container, savedInstanceState, R.layout.fragment_car_friend_circle);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * 初始化分享popup
	 */
	private void initSharePopup() {
		FragmentActivity context = getActivity();
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.share_popup, null);

		ViewHolder customViewHolder = new ViewHolder(contentView);

		// Built once and kept in a field so dismissSharePopup can hide the same instance later;
		// the transparent background leaves only the share_popup layout visible.
		sharePopup = DialogPlus.newDialog(context).setContentBackgroundResource(android.R.color.transparent).setContentHolder(customViewHolder)
				.setGravity(Gravity.CENTER).setInAnimation(R.anim.dialog_enter).setOutAnimation(R.anim.dialog_exit)
				.create();

		contentView.findViewById(R.id.plateform_share_to_circle_btn)
				.setOnClickListener(this);
		contentView.findViewById(R.id.wechat_share_to_friend_btn)
				.setOnClickListener(this);
		contentView.findViewById(R.id.wechat_share_to_friend_circle_btn)
				.setOnClickListener(this);
		contentView.findViewById(R.id.share_cancel).setOnClickListener(this);
	}

	/*
	 * 
	 * 转跳至AlbumActivity
	 */
	private void launchAlbum(boolean isShareToWeChat,
			boolean isSharetoWeChatCircle) {
		Intent intent = new Intent(getActivity(), AlbumActivity.class);

		// Mode 0 sends share_type 1 and mode 1 sends share_type 2; any other value adds no
		// share_type extra.
		if (shareMode == 0) {
			intent.putExtra("share_type", 1);
		} else if (1 == shareMode) {
			intent.putExtra("share_type", 2);
		}
		// For example, the friend-circle button calls launchAlbum(true, true), which sets both
		// flags to true.
		intent.putExtra("isShareToWeChat", isShareToWeChat);
		intent.putExtra("isShareToWeChatCircle", isSharetoWeChatCircle);
		startActivity(intent);
	}

	/*
	 * 未登录时转跳至登录页,否则转跳至AlbumActivity上传
	 */
	private void uploadToAlbum(boolean isShareToWeChat,
			boolean isSharetoWeChatCircle) {
		// An empty user token counts as logged out, so the login screen opens and none of the
		// share flags reach it.
		if (StringUtils.isEmpty(MyApplication.getInstance().getUserToken())) {

			Intent intent = new Intent();

			intent.setClass(getActivity(), LoginActivity.class);

			getActivity().startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), AlbumActivity.class);

			// This path sends share_type 1 and upload_type 1 whatever shareMode holds.
			intent.putExtra("share_type", 1);
			intent.putExtra("upload_type", 1);

			intent.putExtra("isShareToWeChat", isShareToWeChat);
			intent.putExtra("isShareToWeChatCircle", isSharetoWeChatCircle);

			startActivity(intent);
		}
	}
	
	/*
	 * 取消分享popup的显示
	 */
	private void dismissSharePopup() {
		// The popup is built once in initSharePopup, so this check keeps a click that arrives before
		// setup, or while the popup is already hidden, from failing.
		if (sharePopup != null && sharePopup.isShowing()) {
			sharePopup.dismiss();
		}
	}

	@Override
	public void onClick(View v) {

		// The tv_square and tv_near text views also register this listener, but their ids have no
		// case here, so their clicks reach default.
		switch (v.getId()) {

		case R.id.plateform_share_to_circle_btn:
			dismissSharePopup();
			uploadToAlbum(false, false);
			break;
		case R.id.wechat_share_to_friend_btn:
			dismissSharePopup();
			launchAlbum(true, false);
			break;
		case R.id.wechat_share_to_friend_circle_btn:
			dismissSharePopup();
			launchAlbum(true, true);
			break;
		case R.id.share_cancel:
			dismissSharePopup();
			break;

		case R.id.ab_near: // 同城
			// Index 1 is nearFragment because initViewPager adds it second.
			viewPager.setCurrentItem(1);
			break;
		case R.id.ab_square: // 广场
			viewPager.setCurrentItem(0);
			break;

		default:
			break;
		}
	}

	private void initViewPager() {
		squareFragment = new SquareFragment();
		nearFragment = new NearFragment();
		// The order in which pages are added fixes their indices: square is 0 and near is 1, which
		// the tab clicks rely on.
		fragments.add(squareFragment);
		fragments.add(nearFragment);
		// The child fragment manager makes the pages belong to this fragment rather than to the
		// activity.
		pagerAdapter = new FriendsPagerAdapter(this, getChildFragmentManager(),
				fragments);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// With only two pages, a limit of 2 keeps both alive, so neither is rebuilt when the user
		// switches between them.
		viewPager.setOffscreenPageLimit(2);// ViewPager最多可预加载个数
		// Only the square header is marked selected, which matches the starting page 0.
		abSquare.setSelected(true);
		viewPager.addOnPageChangeListener(new FriendsPageChangeListener(this));

		abSquare.setOnClickListener(this);
		abNear.setOnClickListener(this);

	}

	@Override
	public void initListeners(View rootView) {
		// The popup's buttons get their click listeners here, before the pager is created;
		// initViews must already have run so viewPager and the tab layouts are not null.
		initSharePopup();
		initViewPager();
	}

	@Override
	public void initViews(View rootView) {
		tvSquare = (TextView) rootView.findViewById(R.id.tv_square);
		tvSquare.setOnClickListener(this);
		tvNear = (TextView) rootView.findViewById(R.id.tv_near);
		tvNear.setOnClickListener(this);
		cursor = (ImageView) rootView.findViewById(R.id.cursor);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

		abSquare = (RelativeLayout) rootView.findViewById(R.id.ab_square);
		abNear = (RelativeLayout) rootView.findViewById(R.id.ab_near);
	}

	@Override
	public void onVisible() {
		// 刷新数据
		try {
			// pagerAdapter stays null until initViewPager runs, and nothing is notified before
			// then.
			if (pagerAdapter != null) {
				// If any page throws, the loop ends and the exception is only printed, so the
				// pages after it are not notified on that pass.
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					pagerAdapter.getFragment(i).onVisible();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
