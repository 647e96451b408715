/*
 * Binds car-log posts into rows of a list and routes taps on them. getView fills each row from a
 * CarLog: author photo and name, elapsed time, address, text, a thumbs-up count and icon, a
 * violation block shown only when a car number is present, and either an image grid of up to nine
 * pictures or a video cover. Taps on the row, a grid item or the video open DetailActivity with
 * the post. Thumbs-up taps go through ThumbsUpClickListener, which submits a toggle request and,
 * on success, writes the result into the CarLog and rebinds the list. updateThumbsUp pushes
 * outside changes into one visible row and needs setListView called first.
 */
package com.hikvision.automobile.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.DetailActivity;
import com.hikvision.automobile.activity.LoginActivity;
import com.hikvision.automobile.customview.UnScrollGridView;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.bean.ThumbsUpResult;
import com.hikvision.automobile.http.callback.ThumbsUpCallback;
import com.hikvision.automobile.http.request.CarLogAgreeChange;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.DialogUtils;
import com.hikvision.automobile.utils.DisplayTextUtils;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;
import com.hikvision.automobile.utils.ViewHolderUtils;

import java.util.List;

/**
 * Items are CarLog objects added through the inherited ArrayAdapter methods; the resource id given
 * to the constructor only goes to the superclass, since getView inflates its own row layout.
 */
public class LatestListAdapter extends ArrayAdapter {
	public static final String TAG = LatestListAdapter.class.getSimpleName();
	
	private final LayoutInflater inflater;
	/**
	 * Holds one image-grid adapter per message id, created on first bind by getImageAdapter and
	 * kept for the adapter's lifetime, so a recycled row showing the same post reuses the same
	 * grid adapter.
	 */
	private final SparseArray<ImageGridAdapter> imageAdapters;
	
	/**
	 * Set through setListView; while it is null, updateThumbsUp does nothing.
	 */
	private ListView listView;
	private final Context context;
	/**
	 * Receives taps on empty grid cells, with the list row position; when it is null such taps are
	 * ignored.
	 */
	private OnImageClickListener listener;

	public LatestListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		inflater = LayoutInflater.from(context);
		this.context = context;
		imageAdapters = new SparseArray();
	}
	
	/**
	 * Looks up the grid adapter by the post's msgId and creates and stores one on a miss; two
	 * posts with the same msgId share one adapter.
	 */
	private ImageGridAdapter getImageAdapter(CarLog carLog) {
		int msgId = carLog.getMsgId();
		ImageGridAdapter imageAdapter = imageAdapters.get(msgId);
		if (imageAdapter == null) {
			imageAdapter = new ImageGridAdapter(context, 0);
			imageAdapters.put(msgId, imageAdapter);
		}
		return imageAdapter;
	}
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}
	
	public void setOnImageClickListener(OnImageClickListener listener) {
		this.listener = listener;
	}
	
	public interface OnImageClickListener {
		void onImageClick(int position);
	}
	
	/**
	 * Copies the thumbs-up state into the equal post and refreshes only the thumbs-up text and icon
	 * of its row, without rebinding the whole list; does nothing until setListView has been called.
	 */
	public void updateThumbsUp(CarLog carLog) {
		if (listView != null) {
			int matchPosition = 0;
			CarLog matchedLog = null;
			// Scans every item and keeps the last one equal to carLog, so with duplicates the
			// later row wins; matchPosition keeps its starting 0 only when matchedLog stays null,
			// which the next check handles.
			for (int i = 0; i < getCount(); i++) {
				if (carLog.equals(getItem(i))) {
					matchPosition = i;
					matchedLog = (CarLog) getItem(i);
				}
			}
			if (matchedLog != null) {
				matchedLog.setAgreeNumber(carLog.getAgreeNumber());
				matchedLog.setLoginUserAgree(carLog.getLoginUserAgree());
				int firstVisiblePosition = listView.getFirstVisiblePosition();
				// The child index is the item position minus the first visible position, plus one;
				// for example, item 5 with first visible 3 reads child 4. The extra one matches
				// the list's child layout, such as a header row. A row out of view has no child and
				// shows the copied values when it is bound again.
				View itemView = listView.getChildAt(matchPosition - firstVisiblePosition + 1);
				if (itemView != null) {
					TextView tvThumbsUp = (TextView) itemView
							.findViewById(R.id.tv_thumbs_up);
					tvThumbsUp.setText(String.valueOf(carLog.getAgreeNumber()));
					// A loginUserAgree of 1 shows the filled icon; any other value shows the empty
					// one.
					int imageRes = carLog.getLoginUserAgree() == 1 ? R.drawable.res_fav_on_btn : R.drawable.res_fav_off_btn;
					Drawable drawable = context.getResources().getDrawable(imageRes);
					// setCompoundDrawables draws with the drawable's current bounds, so they are
					// set to its intrinsic size first; without this the icon would have empty
					// bounds and not show.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					tvThumbsUp.setCompoundDrawables(drawable, null, null, null);
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// findViewCached is called on both new and recycled rows, so every field below is
			// rebound on each call.
			view = inflater.inflate(R.layout.item_latest_list, null);
		}
		ImageView ivPhoto = ViewHolderUtils.findViewCached(view, R.id.iv_photo);
		TextView tvUsername = ViewHolderUtils.findViewCached(view, R.id.tv_username);
		TextView tvPostTime = ViewHolderUtils.findViewCached(view, R.id.tv_post_time);
		TextView tvLocation = ViewHolderUtils.findViewCached(view, R.id.tv_location);
		TextView tvTitle = ViewHolderUtils.findViewCached(view, R.id.tv_title);
		final TextView tvThumbsUp = ViewHolderUtils.findViewCached(view, R.id.tv_thumbs_up);
		final TextView tvLllegalDescription = ViewHolderUtils.findViewCached(view, R.id.tv_lllegal_description);
		ImageView ivShare = ViewHolderUtils.findViewCached(view, R.id.iv_share);
		// 地理位置图标
		ImageView ivLatestLocate  = ViewHolderUtils.findViewCached(view, R.id.iv_latest_locate);
		// 车辆违章信息
		LinearLayout llViolation  = ViewHolderUtils.findViewCached(view, R.id.ll_violation);
		// 车牌号
		TextView tvCarNum = ViewHolderUtils.findViewCached(view, R.id.tv_car_num);
		// 违章发生地
		TextView tvOccurAddress = ViewHolderUtils.findViewCached(view, R.id.tv_occur_address);
		// 违章时间
		TextView tvOccurTime = ViewHolderUtils.findViewCached(view, R.id.tv_occur_time);
		
		final CarLog carLog = (CarLog) getItem(position);
		// Without a head-image URL the default picture is set directly; Glide also falls back to
		// it when loading fails.
		if (carLog != null && !CommonUtils.isEmpty(carLog.getUserHeadImgUrl())) {
			Glide.with(context).load(carLog.getUserHeadImgUrl()).error(R.drawable.img_latest).into(ivPhoto);
		}
		else {
			ivPhoto.setImageResource(R.drawable.img_latest);
		}
		tvUsername.setText(carLog.getNickName());
		// The elapsed time is the current time minus reportTime, so reportTime is treated as epoch
		// milliseconds.
		tvPostTime.setText(DisplayTextUtils.timeAgo(System.currentTimeMillis()
				- carLog.getReportTime()));
		tvLocation.setText(carLog.getAddress());
		tvTitle.setText(carLog.getTextContent());
		tvThumbsUp.setText(String.valueOf(carLog.getAgreeNumber()));

		// Each branch sets visibility both ways because a recycled row may still carry the other
		// state from an earlier post.
		if (CommonUtils.isEmpty(carLog.getCarNum())) {
			llViolation.setVisibility(View.GONE);
			tvLllegalDescription.setVisibility(View.GONE);
			tvCarNum.setVisibility(View.GONE);
		}
		else {
			llViolation.setVisibility(View.VISIBLE);
			tvLllegalDescription.setVisibility(View.VISIBLE);
			tvCarNum.setVisibility(View.VISIBLE);
			ivLatestLocate.setImageResource(R.drawable.img_latest_punish);
			// 违章信息赋值
			tvCarNum.setText(carLog.getCarNum());
			tvLllegalDescription.setText(carLog.getOccurDescribe());
			tvOccurAddress.setText(context.getString(R.string.placeDisplay) + " " + carLog.getOccurAddress());
			tvOccurTime.setText(context.getString(R.string.timeDisplay) + " " + carLog.getOccurTime());
		}
		
		// Same icon choice and bounds rule as in updateThumbsUp.
		int imageRes = carLog.getLoginUserAgree() == 1 ? R.drawable.res_fav_on_btn : R.drawable.res_fav_off_btn;
		Drawable drawable = context.getResources().getDrawable(imageRes);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		tvThumbsUp.setCompoundDrawables(drawable, null, null, null);
		
		final UnScrollGridView gvImages = ViewHolderUtils.findViewCached(view, R.id.gv_images);
		final RelativeLayout rlVideo = ViewHolderUtils.findViewCached(view, R.id.rl_video);
		ImageView ivVideoCover = ViewHolderUtils.findViewCached(view, R.id.iv_video_cover);
		List<String> images = carLog.getImageUrls();
		// Posts with at least one image URL show the grid and hide the video block; a null or
		// empty list shows the video cover instead.
		if (images != null && !images.isEmpty()) {
			gvImages.setVisibility(View.VISIBLE);
			rlVideo.setVisibility(View.GONE);
			ImageGridAdapter adapter = getImageAdapter(carLog);
			// The grid adapter is attached before it is refilled; clear and addAll on an
			// ArrayAdapter notify it, so the grid redraws with the new URLs.
			gvImages.setAdapter(adapter);
			adapter.clear();
			final int size = images.size();
			// At most nine URLs are shown: twelve URLs give the first nine, four give all four.
			adapter.addAll(size >= 9 ? images.subList(0, 9) : images);
			gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(context, DetailActivity.class);
					intent.putExtra("carlog_data", carLog);
					intent.putExtra("videoPath",carLog.getMediaUrl());
					context.startActivity(intent);
				}
			});
			// 101 dp converted to pixels serves as the size of one grid cell in the touch test
			// below.
			final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					101.0F, context.getResources().getDisplayMetrics());
			gvImages.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					float x = event.getX();
					float y = event.getY();
					Log.d(TAG, "Images GridView onTouch(" + x + "," + y + ")");
					// Maps the touch to a 1-based cell number, column plus three per row, as for
					// three columns; a number above the image count means an empty cell. For
					// example, with four images a touch one cell right and one cell down gives 1 +
					// 3 + 1 = 5, above 4, so the listener fires with the row position on
					// ACTION_UP.
					if ((int) (x / px) + (int) (y / px) * 3 + 1 > size) {
						// Click on gridView blank
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (listener != null) {
								listener.onImageClick(position);
							}
						}
					}
					// Returning false leaves the event to the grid, so item clicks on filled cells
					// still reach the item click listener.
					return false;
				}
			});
		}
		else {
			gvImages.setVisibility(View.GONE);
			rlVideo.setVisibility(View.VISIBLE);
			
			final String coverUrl = carLog.getMediaCoverUrl();
			// The cover URL goes to Glide as is, with no placeholder or error image.
			Glide.with(context).load(coverUrl).into(ivVideoCover);
			
			rlVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, DetailActivity.class);
					intent.putExtra("carlog_data", carLog);
					intent.putExtra("videoPath",carLog.getMediaUrl());
					context.startActivity(intent);
				}
			});
		}
		
		// Only this instance gets the done callback, which rebinds the whole list after the post
		// has been updated; the share button gets a separate instance without one.
		final ThumbsUpClickListener thumbsUpClickListener = new ThumbsUpClickListener(position, carLog, context);
		thumbsUpClickListener.setListener(new ThumbsUpClickListener.OnActionDoneListener() {

			@Override
			public void onActionDone() {
				// 点赞的时候调用
				notifyDataSetChanged();
			}
		});

		tvThumbsUp.setOnClickListener(thumbsUpClickListener);
		ivShare.setOnClickListener(new ThumbsUpClickListener(position, carLog, context));
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, DetailActivity.class);
				intent.putExtra("carlog_data", carLog);
				intent.putExtra("videoPath",carLog.getMediaUrl());
				context.startActivity(intent);
			}
		});
		
		return view;
	}
	
	/**
	 * Serves both the thumbs-up and share buttons, choosing the action by the clicked view's id;
	 * position, carLog and context are captured when the row is bound.
	 */
	private static final class ThumbsUpClickListener implements View.OnClickListener {
		
		private int position;
		private CarLog carLog;
		private Context context;
		private OnActionDoneListener listener;
		
		public ThumbsUpClickListener(int position, CarLog carLog, Context context) {
			this.position = position;
			this.carLog = carLog;
			this.context = context;
		}
		
		private void thumbsUp() {
			String loginAccount = MyApplication.getInstance().getUserId();
			String sessionId = MyApplication.getInstance().getSessionId();
			// Without both a user id and a session id, the tap opens LoginActivity instead of
			// sending a request.
			if (TextUtils.isEmpty(loginAccount) || TextUtils.isEmpty(sessionId)) {
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
				return;
			}
			
			CarLogAgreeChange req = new CarLogAgreeChange(new ThumbsUpCallback(){

				@Override
				public void onFailure() {
					// The failure toast is posted through ThreadManager's runOnMainThread so it is
					// shown on the main thread.
					ThreadManager.getInstance().runOnMainThread(new Runnable(){

						@Override
						public void run() {
							ToastUtils.show(R.string.operation_failed);
						}
						
					});
				}

				@Override
				public void onThumbsUp(ThumbsUpResult agreeChange) {
					// On success the server's agree state and count overwrite the captured CarLog,
					// the same object the list holds, before the list is told to rebind.
					carLog.setLoginUserAgree(agreeChange.getLoginUserAgree());
					carLog.setAgreeNumber(agreeChange.getAgreeNumber());
					if (listener != null) {
						listener.onActionDone();
					}
				}
			});
			req.setLoginAccount(loginAccount);
			// The request asks for the opposite state: a current agree of 1 sends 2, and any other
			// value sends 1.
			req.setLoginUserAgree(carLog.getLoginUserAgree() == 1 ? 2 : 1);
			req.setSessionId(sessionId);
			req.setMsgId(carLog.getMsgId());
			RequestManager.getInstance().submit(req);
		}
		
		private void share() {
			DialogUtils.showShareDialog(context, 1, carLog.getUrl(), null, null, null, true).show();
		}

		public void setListener(OnActionDoneListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			// Ids other than the two buttons fall through and do nothing.
			switch (v.getId()) {
			case R.id.tv_thumbs_up:
				thumbsUp();
				break;
			case R.id.iv_share:
				share();
				break;
			}
		}
		
		public static interface OnActionDoneListener {
			
			/**
			 * Invoked when a thumbs-up request has succeeded.
			 */
			void onActionDone();
		}
		
	}

	/**
	 * Shows one image URL per cell of a post's grid; its items are the strings added in
	 * LatestListAdapter.getView.
	 */
	public static final class ImageGridAdapter extends ArrayAdapter {
		private Context context;
		private final LayoutInflater inflater;

		public ImageGridAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.image_grid_item, null);
			}
			ImageView ivImage = ViewHolderUtils
					.findViewCached(view, R.id.iv_grid_image);
			
			// The default image shows while loading and when a load fails.
			Glide.with(context).load((String) getItem(position)).placeholder(R.drawable.img_default_image).error(R.drawable.img_default_image).into(ivImage);
			
			return view;
		}

	}
}
