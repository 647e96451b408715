/*
 * Feeds a list of CommonModel entries and picks a layout from each entry's type: 0 builds an ad
 * carousel of a ViewPager with indicator dots, 1 a "latest" header, and 2 a post card for a
 * CarLog. The carousel state lives in adapter fields: viewPager, dotViews, adLogs, imageCount,
 * currentDot and currentIndex. The ad build, the dot and ad click listeners, the page-change
 * listener and a background thread all share that state, and the thread posts page indexes to a
 * Handler every two seconds. A post card shows up to nine images in a grid, or a video cover, and
 * tapping it opens DetailActivity. A thumbs-up sends a toggle request, and the result updates the
 * CarLog and refreshes the list.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.DetailActivity;
import com.hikvision.automobile.activity.LoginActivity;
import com.hikvision.automobile.customview.UnScrollGridView;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.callback.ThumbsUpCallback;
import com.hikvision.automobile.http.request.CarLogAgreeChange;
import com.hikvision.automobile.http.bean.AdLog;
import com.hikvision.automobile.http.bean.AdvertiseModel;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.bean.CommonModel;
import com.hikvision.automobile.http.bean.ThumbsUpResult;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;
import com.hikvision.automobile.utils.DisplayTextUtils;
import com.hikvision.automobile.utils.ViewHolderUtils;
import com.hikvision.automobile.utils.DialogUtils;
import com.hikvision.automobile.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SquareAdapter extends BaseAdapter {
	
	private Context context = null;
	private List<CommonModel> items = null;
	private ViewPager viewPager = null;
	/**
	 * One indicator per ad image, rebuilt by buildAdItem and indexed by setCurrentDot, so it
	 * always matches the last built carousel.
	 */
	private ImageView[] dotViews;
	/**
	 * Ads of the last built carousel; adClickListener resolves a tapped image's tag index against
	 * this list.
	 */
	private List<AdLog> adLogs = null;
	/**
	 * Number of ads in the carousel; bounds the dot and page setters and sets where the Handler
	 * wraps back to page 0.
	 */
	private int imageCount;
	private int currentDot = 0;
	/**
	 * Next page index the auto-scroll thread posts; the thread increments it, and setCurrentDot
	 * and the Handler reset it.
	 */
	private int currentIndex = 0;
	/**
	 * Created once per adapter; the loop runs while autoScrolling is true.
	 */
	private AutoScrollThread autoScrollThread = null;
	private boolean autoScrolling = false;
	private final String tag = getClass().getSimpleName();
    
	/**
	 * Keyed by CarLog msgId so a post reuses the same grid adapter each time its row is rebuilt.
	 */
	private final SparseArray<ImageGridAdapter> gridAdapters;

	public SquareAdapter(Context context, List<CommonModel> items) {
		this.context = context;
		this.items = items;
		this.gridAdapters = new SparseArray<ImageGridAdapter>();
	}
	/**
	 * Empties the list passed to the constructor, which is held by reference, so the caller's list
	 * is cleared too; it does not call notifyDataSetChanged.
	 */
	public void clearItems()
	{
		items.clear();
	}

	/**
	 * Inflates a fresh row on every call and never reuses convertView, so each rebuild also
	 * replaces viewPager and dotViews.
	 */
	private View buildAdItem(int position, View convertView, ViewGroup parent) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.square_item_0, parent,false);
		if (position <= items.size()){
			viewPager = ViewHolderUtils.findViewCached(rootView, R.id.viewPager_ad);
			final LinearLayout dotLayout = ViewHolderUtils.findViewCached(rootView,
					R.id.dotlayout);
			final ImageView defaultAdImage = ViewHolderUtils.findViewCached(rootView, R.id.iv_default_ad);
			CommonModel model = items.get(position);
			Object obj = model.getObj();
			// Only an AdvertiseModel with a non-empty ad list fills the carousel; in every other
			// case the default ad image stays visible.
			if (obj != null && obj instanceof AdvertiseModel) {
				AdvertiseModel advertiseModel = (AdvertiseModel)obj;
                adLogs = advertiseModel.getList();
				if(adLogs != null && adLogs.size() > 0){
					defaultAdImage.setVisibility(View.GONE);
					List<View> images = new ArrayList<View>();
					imageCount = adLogs.size();
					for(int i = 0; i < imageCount; i++){
						Logger.debug(tag,adLogs.get(i).getImageUrl());
						ImageView adImage = new ImageView(context);
						adImage.setOnClickListener(adClickListener);
						adImage.setScaleType(ImageView.ScaleType.FIT_XY);
						Glide.with(context)
                        .load(adLogs.get(i).getImageUrl())
                         .placeholder(R.drawable.img_default_image)
                                .error(R.drawable.img_default_image)
                                .into(adImage);
						images.add(adImage);
						// The tag is the ad's index in adLogs, which adClickListener reads back.
						adImage.setTag(i);
					}
					PagerViewAdapter viewPagerAdapter = new PagerViewAdapter(images);
					viewPager.setAdapter(viewPagerAdapter);
					// Setting the limit to the ad count keeps every page alive, so auto-scrolling
					// never waits for a page to be recreated.
					viewPager.setOffscreenPageLimit(imageCount);
					viewPager.setCurrentItem(0);
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					int imageMargin = 5;
					params.setMargins(imageMargin, imageMargin, imageMargin, imageMargin);
					dotLayout.removeAllViews();
					dotViews = new ImageView[imageCount];
					for (int i = 0; i < imageCount; i++) {
						dotViews[i] = new ImageView(context);
						dotViews[i].setImageResource(R.drawable.point_background);
						dotViews[i].setLayoutParams(params);
						dotViews[i].setSelected(false);
						dotViews[i].setOnClickListener(dotClickListener);
						dotViews[i].setTag(i);
						dotLayout.addView(dotViews[i]);
					}
					// currentDot survives rebuilds, so the dot that was selected last stays
					// selected. A shorter ad list that has no such dot selects the first one.
					if (currentDot >= imageCount) {
						currentDot = 0;
					}
					dotViews[currentDot].setSelected(true);

					if (dotLayout.getChildCount() > 0) {
						dotLayout.setVisibility(View.VISIBLE);
					} else {
						dotLayout.setVisibility(View.GONE);
					}
					// Later rebuilds do not start a second thread; once setAutoScroll(false) has
					// ended the loop, the field stays non-null, so no new thread is started here.
					if(autoScrollThread == null)
					{
						autoScrolling = true;
						autoScrollThread = new AutoScrollThread();
						autoScrollThread.start();
					}
				}
			}
			// Keeps the dots in step with the pager for user swipes and for setCurrentItem calls
			// from the Handler or setCurrentPage. A listener is added to each newly inflated
			// pager.
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
				
				@Override
				public void onPageScrolled(int page, float pageOffset, int pageOffsetPixels) {
				}

				@Override
				public void onPageSelected(int page) {
					try {					
					setCurrentDot(page);
					Logger.debug(tag, "viewPager position: " + page);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}	
		return rootView;
	}
	private ImageGridAdapter getGridAdapter(CarLog carLog)
	{
		int msgID = carLog.getMsgId();
		ImageGridAdapter imageGridAdapter = gridAdapters.get(msgID);
		if (imageGridAdapter == null)
		{
			// Resource id 0 is passed because getView inflates its own item layout and never uses
			// ArrayAdapter's default text view.
			imageGridAdapter = new ImageGridAdapter(context,0);
			gridAdapters.put(msgID,imageGridAdapter);
		}
		return  imageGridAdapter;
	}

	/**
	 * Looks up the header's line and label views but sets nothing on them, so the row shows the
	 * layout as inflated.
	 */
	private View buildLatestItem(int position, View convertView, ViewGroup parent) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.square_item_1,
				parent,false);
		if (position <= items.size()) {
			ImageView iv_paper_line = ViewHolderUtils.findViewCached(rootView,
					R.id.iv_line);
			TextView tv_latest_share = ViewHolderUtils.findViewCached(rootView,
					R.id.tv_latest_share);
		}
		return rootView;
	}

	/**
	 * Each pass posts the current currentIndex, increments it, then sleeps two seconds.
	 * onPageSelected feeds the shown page back into currentIndex through setCurrentDot.
	 */
	private class AutoScrollThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (autoScrolling){
				Message msg = new Message();
				msg.what = 0;
				msg.obj = currentIndex++;
				try{
					handler.sendMessage(msg);
					// An interrupt only cuts the sleep short; the loop keeps going while
					// autoScrolling is true.
					Thread.sleep(1000 * 2);
				}catch (InterruptedException e){
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Only flips the flag. false ends the thread's loop at its next check, and true cannot restart
	 * a thread that has already finished.
	 */
	public void setAutoScroll(boolean autoScroll)
	{
		autoScrolling = autoScroll;
	}
	/**
	 * Ignores out-of-range positions and the already-selected dot. It selects the new dot before
	 * clearing the old one and copies the position into currentIndex, so auto-scroll continues
	 * from the page now shown.
	 */
	private void setCurrentDot(int position) {
		Logger.debug(tag, "dot position: " + String.valueOf(position));
		if (position < 0 || position > imageCount - 1 || currentDot == position) {
			return;
		}

		dotViews[position].setSelected(true);
		dotViews[currentDot].setSelected(false);
		currentDot = position;
		currentIndex = position;

		Logger.debug(tag, "dot current index: " + String.valueOf(currentIndex));
	}

	/**
	 * setCurrentItem fires onPageSelected when the page changes, and that updates the dots through
	 * setCurrentDot.
	 */
	private void setCurrentPage(int position){
		Logger.debug(tag, "viewPager position: " + String.valueOf(position));
		if (position < 0 || position >= imageCount) {
			return;
		}

		viewPager.setCurrentItem(position);
		Logger.debug(tag, "viewPager current index: " + String.valueOf(position));
	}

	/**
	 * Builds a post card from a CarLog: avatar, author, age, place, text, like count and state,
	 * optional violation block, then either an image grid or a video cover.
	 */
	private View buildPostItem(int position, View convertView, ViewGroup parent) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.square_item_2, parent, false);
		if(position <= items.size()){
			ImageView iv_photo = ViewHolderUtils.findViewCached(rootView, R.id.iv_photo);
			TextView tv_username = ViewHolderUtils.findViewCached(rootView, R.id.tv_username);
			TextView tv_post_time = ViewHolderUtils.findViewCached(rootView, R.id.tv_post_time);
			TextView tv_location = ViewHolderUtils.findViewCached(rootView, R.id.tv_location);
			TextView tv_title = ViewHolderUtils.findViewCached(rootView, R.id.tv_title);
			TextView tv_thumbs_up = ViewHolderUtils.findViewCached(rootView, R.id.tv_thumbs_up);
			TextView tv_lllegal_description = ViewHolderUtils.findViewCached(rootView, R.id.tv_lllegal_description);
			ImageView iv_share = ViewHolderUtils.findViewCached(rootView, R.id.iv_share);
			final ImageView iv_latest_locate = ViewHolderUtils.findViewCached(rootView, R.id.iv_latest_locate);
			LinearLayout ll_violation = ViewHolderUtils.findViewCached(rootView, R.id.ll_violation);
			TextView tv_car_num = ViewHolderUtils.findViewCached(rootView, R.id.tv_car_num);
			TextView tv_occur_address = ViewHolderUtils.findViewCached(rootView, R.id.tv_occur_address);
			TextView tv_occur_time = ViewHolderUtils.findViewCached(rootView, R.id.tv_occur_time);

			CommonModel model = items.get(position);
			Object obj = model.getObj();
			if(obj != null && obj instanceof CarLog){
				final CarLog carLog = (CarLog)obj;
				// An empty avatar URL shows the local placeholder directly instead of going
				// through Glide.
				if (!CommonUtils.isEmpty(carLog.getUserHeadImgUrl()))
				{
					Glide.with(context)
				      .load(carLog.getUserHeadImgUrl())
				      .error(R.drawable.img_latest)
				    .into(iv_photo);
				} else
				{
					iv_photo.setImageResource(R.drawable.img_latest);
				}
				tv_username.setText(carLog.getNickName());
				// timeAgo receives the elapsed milliseconds since the report time, not a
				// timestamp.
				tv_post_time.setText(DisplayTextUtils.timeAgo(System.currentTimeMillis() - carLog.getReportTime()));
				tv_location.setText(carLog.getAddress());
				tv_title.setText(carLog.getTextContent());
				tv_thumbs_up.setText(String.valueOf(carLog.getAgreeNumber()));
				// The violation block is shown only when the post carries a car number; only then
				// are its texts filled and the locate icon swapped.
				if (CommonUtils.isEmpty(carLog.getCarNum()))
				{
					ll_violation.setVisibility(View.GONE);
					tv_lllegal_description.setVisibility(View.GONE);
					tv_car_num.setVisibility(View.GONE);
				} else
				{
					ll_violation.setVisibility(View.VISIBLE);
					tv_lllegal_description.setVisibility(View.VISIBLE);
					tv_car_num.setVisibility(View.VISIBLE);
					iv_latest_locate.setImageResource(R.drawable.img_latest_punish);
					tv_car_num.setText(carLog.getCarNum());
					tv_lllegal_description.setText(carLog.getOccurDescribe());
					tv_occur_address.setText(context.getString(R.string.placeDisplay)+" "+carLog.getOccurAddress());
					tv_occur_time.setText(context.getString(R.string.timeDisplay)+" "+carLog.getOccurTime());
				}


				// A LoginUserAgree of 1 means the current user has liked the post, so the "on"
				// icon is used.
				int id = R.drawable.res_fav_off_btn;
				if (carLog.getLoginUserAgree() == 1)
				{
					id = R.drawable.res_fav_on_btn;
				}
				final Drawable drawable = context.getResources().getDrawable(id);
				// setCompoundDrawables draws using the drawable's own bounds, so they must be set
				// to the intrinsic size first or the icon has no size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				tv_thumbs_up.setCompoundDrawables(drawable, null, null, null);

				// image grid or video cover
				final UnScrollGridView gridView = ViewHolderUtils.findViewCached(rootView, R.id.gv_images);
				RelativeLayout rl_video = ViewHolderUtils.findViewCached(rootView, R.id.rl_video);
				ImageView iv_video_cover = ViewHolderUtils.findViewCached(rootView, R.id.iv_video_cover);

				final List<String> imageUrls = carLog.getImageUrls();
				// A post with no image URLs is shown as a video: the grid is hidden and the cover
				// is loaded into rl_video.
				if (imageUrls == null || imageUrls.isEmpty()) // show video image
				{
					gridView.setVisibility(View.GONE);
					rl_video.setVisibility(View.VISIBLE);
					// load cover url
					String coverurl = carLog.getMediaCoverUrl();
					Glide.with(context).
							load(coverurl).
							into(iv_video_cover);
					rl_video.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context,DetailActivity.class);
							intent.putExtra("carlog_data",carLog);
							intent.putExtra("videoPath",carLog.getMediaUrl());
							context.startActivity(intent);
						}
					});
				} else	// show grid
				{
					gridView.setVisibility(View.VISIBLE);
					rl_video.setVisibility(View.GONE);
					ImageGridAdapter gridAdapter = getGridAdapter(carLog);
					gridView.setAdapter(gridAdapter);
					// The cached adapter may still hold this post's images from an earlier build,
					// so it is emptied before refilling to avoid duplicates.
					gridAdapter.clear();
					// show at most nine images
					final int count = imageUrls.size();
					// subList(0, 9) keeps the first nine, so a post with 12 URLs shows 9 cells.
					if (count >= 9)
						gridAdapter.addAll(imageUrls.subList(0, 9));
					else
						gridAdapter.addAll(imageUrls);
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
							Intent intent = new Intent(context,DetailActivity.class);
							intent.putExtra("carlog_data", carLog);
							intent.putExtra("videoPath",carLog.getMediaUrl());
							context.startActivity(intent);
						}
					});

					// span is 101dp in pixels, treated as one grid cell. At density 1, a touch at
					// (150, 120) gives 1 + 1*3 + 1 = 5, the fifth cell in a three-column grid.
					// Returning false lets the grid still handle the touch, so item clicks still
					// reach the listener above.
					final int span = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 101,
							this.context.getResources().getDisplayMetrics());
					gridView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							float x = event.getX();
							float y = event.getY();
							Log.d(tag, "Images GridView onTouch(" + x + "," + y + ")");
							float xx = x / span;
							float yy = y / span;
							int pos = (int) xx + (int) yy * 3 + 1;
							if ((pos) > count) {
							}
							switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									break;
								case MotionEvent.ACTION_UP:
									break;
								case MotionEvent.ACTION_MOVE:
									break;
							}
							return false;
						}
					});
				}
				// Only the thumbs-up listener gets a callback, which refreshes the whole list
				// after the server confirms the new like state.
				ActionClickListener tvThumbsClickListener = new ActionClickListener(position,
						carLog, this.context);
				tvThumbsClickListener.setCallback(new ActionClickListener.ActionCallback() {
					@Override
					public void onDataChanged() {
						SquareAdapter.this.notifyDataSetChanged();
					}
				});
				tv_thumbs_up.setOnClickListener(tvThumbsClickListener);

				iv_share.setOnClickListener(new ActionClickListener(position,carLog,this.context));

				// Tapping anywhere else on the card opens the same detail screen as the grid and
				// video cover.
				rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Intent intent = new Intent(context,DetailActivity.class);
						intent.putExtra("carlog_data",carLog);
						intent.putExtra("videoPath", carLog.getMediaUrl());
						context.startActivity(intent);
					}
				});
			}
		}
		return rootView;
	}

	/**
	 * 轮播点监听器
	 */
	private View.OnClickListener dotClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			if (tag != null && tag instanceof Integer) {
				final int index = (Integer) tag;
				setCurrentPage(index);
                setCurrentDot(index);
			}

		}
	};
	/**
	 * 广告点监听器
	 */
	private View.OnClickListener adClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			if (tag != null && tag instanceof Integer) {
				final int index = (Integer) tag;
				Intent intent = new Intent();        
				intent.setAction("android.intent.action.VIEW");    
				Uri content_url = Uri.parse(adLogs.get(index).getHrefUrl());   
				intent.setData(content_url);  
				context.startActivity(intent);
			}

		}
	};
	/**
	 * Runs each page index the auto-scroll thread posts. With imageCount 3, an index of 4 is shown
	 * as page 0 and restarts currentIndex; messages with other what values are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 0:
				int index = (Integer) msg.obj;
				if(index > imageCount){
					index = 0;
					currentIndex = 0;
				}
				viewPager.setCurrentItem(index);
				break;
			}
		}
	};

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	/**
	 * Returns the model's own type code, or -1 when the position is out of range or reading the
	 * model throws.
	 */
	@Override
	public int getItemViewType(int position) {
		super.getItemViewType(position);
		try {
			if (position < items.size()){
				return items.get(position).getType();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Types 0, 1 and 2 get a freshly built row; any other type returns convertView as passed in,
	 * which may be null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemType = this.getItemViewType(position);
		if (itemType == 0){
			convertView = buildAdItem(position, convertView, parent);
		} else if (1 == itemType){
			convertView = buildLatestItem(position, convertView, parent);
		} else if (2 == itemType){
			convertView = buildPostItem(position, convertView, parent);
		}
		return convertView;
	}

	/**
	 * Holds image URL strings for one post's grid and loads each one with Glide.
	 */
	private static final class ImageGridAdapter extends ArrayAdapter {

		private final LayoutInflater inflater;
		private Context context;

		@SuppressWarnings("unchecked")
		public ImageGridAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when there is no recycled view and attaches it with no parent; a
			// recycled cell keeps its layout, and Glide reloads the image into it.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.image_grid_item, null);
			// load image
			ImageView iv_grid_image = ViewHolderUtils.findViewCached(convertView, R.id.iv_grid_image);
			String imageUrl = (String) getItem(position);
			Glide.with(context)
			.load(imageUrl)
		   .placeholder(R.drawable.img_default_image)
		   .error(R.drawable.img_default_image)
		   .into(iv_grid_image);

			return convertView;
		}

	}
	/**
	 * Shared by the thumbs-up label and the share icon and dispatches on the clicked view's id.
	 * position is stored but not read in onClick.
	 */
	private static final class ActionClickListener implements View.OnClickListener {
		private int position;
		private CarLog carLog;
		private Context context;
		private ActionCallback callback;

		
		public interface ActionCallback{
			void onDataChanged();
		}

		public ActionClickListener(int position,CarLog carLog, Context context) {
			this.position = position;
			this.carLog = carLog;
			this.context = context;
		}

		public void setCallback(ActionCallback callback) {
			this.callback = callback;
		}


		/**
		 * Needs both a user id and a session id; otherwise it opens LoginActivity. It requests the
		 * opposite state, 2 when already liked (1) and 1 otherwise. Failure shows a toast posted
		 * to the main thread, and success writes the server's like state and count into the CarLog
		 * before calling the callback.
		 */
		private void thumbsUp(){
			String loginAccount = MyApplication.getInstance().getUserId();
			String sessionId = MyApplication.getInstance().getSessionId();
			if(!TextUtils.isEmpty(loginAccount) && !TextUtils.isEmpty(sessionId)){
				CarLogAgreeChange request = new CarLogAgreeChange(new ThumbsUpCallback() {
					@Override
					public void onFailure() {
						ThreadManager.getInstance().runOnMainThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast(R.string.operation_failed);
							}
						});
					}

					@Override
					public void onThumbsUp(ThumbsUpResult thumbsUpResult) {
						carLog.setLoginUserAgree(thumbsUpResult.getLoginUserAgree());
						carLog.setAgreeNumber(thumbsUpResult.getAgreeNumber());
						if(callback != null){
							callback.onDataChanged();
						}
					}
				});
				request.setLoginAccount(loginAccount);
				request.setLoginUserAgree(carLog.getLoginUserAgree() == 1 ? 2:1);
				request.setSessionId(sessionId);
				request.setMsgId(carLog.getMsgId());
				RequestManager.getInstance().submit(request);
			}else{
				Intent intent = new Intent();
				intent.setClass(context,LoginActivity.class);
				context.startActivity(intent);
			}
		}

		/**
		 * Opens the share dialog for the post's URL; the dialog helper's own arguments decide the
		 * rest.
		 */
		private void share(){
			DialogUtils.showShareDialog(context, 1, carLog.getUrl(), null, null, null, true).show();
		}


		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.tv_thumbs_up:
				thumbsUp();
				break;
			case R.id.iv_share:
				share();
				break;
			}
		}
	}
}
