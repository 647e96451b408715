/*
 * Shows one posted CarLog, either a grid of images or a single video, together with its author,
 * time, place and text. When the log carries a car number it also shows a violation section;
 * otherwise the screen runs in share mode and that section stays hidden. The video view's zoom
 * callback switches the activity between a landscape fullscreen layout and the portrait layout.
 * Entering fullscreen saves the media container's layout params, and restoring portrait puts them
 * back. Liking sends a toggle request for a logged-in user, or opens the login screen otherwise.
 * After each like-state refresh the updated CarLog is posted on EventBus, so the list that opened
 * this screen can update its row.
 */
package com.hikvision.automobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.customview.UnScrollGridView;
import com.hikvision.automobile.customview.VideoPlayView;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.bean.ThumbsUpResult;
import com.hikvision.automobile.http.callback.ThumbsUpCallback;
import com.hikvision.automobile.http.request.CarLogAgreeChange;
import com.hikvision.automobile.model.FragmentEvent;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.DisplayTextUtils;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;
import com.hikvision.automobile.utils.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class DetailActivity extends BaseActivity {



    /**
     * Stays null when the log has images, because initVideo only runs in the no-image branch of
     * onCreate; this is why every use checks for null.
     */
    VideoPlayView videoPlayView = null;
    private ImageGridAdapter imageAdapter;
    private RelativeLayout mediaContainer;
    /**
     * Holds the container's portrait params, saved by enterFullScreen and read back by
     * restorePortrait.
     */
    private ViewGroup.LayoutParams mediaLayoutParams;

    /**
     * Read from the "carlog_data" extra in onCreate. The same key is used when the log is posted
     * back in postCarLogEvent.
     */
    private CarLog carLog = null;
    //info
    private RelativeLayout topTitleLayout;
    private LinearLayout itemHeaderLayout;
    private RelativeLayout detailLayout;
    private LinearLayout violationLayout;
    private View dividerLine;
    private RelativeLayout itemFooterLayout;
    private TextView thumbsUpText;
    private RelativeLayout bottomLayout;

    /**
     * Set in onCreate: true when the log has no car number. restorePortrait reads it so the
     * violation views stay hidden after they come back from fullscreen.
     */
    private boolean shareMode = false;


    /**
     * Fills the fields that the fullscreen and share-mode helpers use. onCreate calls it before
     * the video callback can fire, so those helpers never see unset views.
     */
    public void findViews() {
        // Find subViews.
        mediaContainer = (RelativeLayout) findViewById(R.id.rl_media_content);
        topTitleLayout = (RelativeLayout) findViewById(R.id.top_title_layout);
        itemHeaderLayout = (LinearLayout) findViewById(R.id.ll_item_header);
        detailLayout = (RelativeLayout) findViewById(R.id.rl_detail);
        violationLayout = (LinearLayout) findViewById(R.id.ll_violation);
        dividerLine = findViewById(R.id.line);
        itemFooterLayout = (RelativeLayout) findViewById(R.id.rl_item_footer);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_layout);
        tvCarNum = (TextView) findViewById(R.id.tv_car_num);
        tvIllegalDescription = (TextView) findViewById(R.id.tv_lllegal_description);
    }

    /**
     * 全屏暂时隐藏其它View
     */
    public void hideContentViews() {
        topTitleLayout.setVisibility(View.GONE);
        itemHeaderLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        violationLayout.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        itemFooterLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * 非全屏时显示View
     */
    public void showContentViews() {
        topTitleLayout.setVisibility(View.VISIBLE);
        itemHeaderLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        violationLayout.setVisibility(View.VISIBLE);
        dividerLine.setVisibility(View.VISIBLE);
        itemFooterLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }
    /**
     * 分享view
     */
    public void hideViolationViews() {
        violationLayout.setVisibility(View.GONE);
        tvIllegalDescription.setVisibility(View.GONE);
        tvCarNum.setVisibility(View.GONE);
    }

    /**
     * 进入全屏
     */
    private void enterFullScreen() {
        // 全屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Sets the fullscreen window flag so the status bar is hidden along with the app's own
        // layouts.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Hide bars.
        // Keeps the current container layout params so restorePortrait can put them back. Calling
        // this twice without a restore would overwrite the saved params with the fullscreen ones.
        mediaLayoutParams = mediaContainer.getLayoutParams();
        // Zero margins and MATCH_PARENT width let the media container fill the landscape width,
        // with its height left to the video content.
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marginParams.setMargins(0, 0, 0, 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
        mediaContainer.setLayoutParams(layoutParams);
        hideContentViews();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Sets the video height to the display's pixel height, as read from the window manager's
        // default display at this point.
        videoPlayView.setVideoHeightPX(dm.heightPixels);
    }

    /**
     * 当画面不需要全屏时调用
     */
    private void restorePortrait() {
        // 实现竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Show bars.
        showContentViews();

        // Restore the original media layout.
        mediaContainer.setLayoutParams(mediaLayoutParams);

        //分享模式进入 隐藏违章布局
        // Must run after showContentViews, because showContentViews unhides the violation section
        // that share mode keeps hidden.
        if(shareMode){
            hideViolationViews();
        }
        // Uses the same value that initVideo sets at startup, so the player returns to its first
        // portrait size.
        videoPlayView.setVideoHeight(250);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the thumbs-up id has a case here; every click is still passed to the BaseActivity
        // handler first.
        switch (view.getId()) {
            case R.id.tv_thumbs_up:
                onThumbsUpClicked();
                break;
        }
    }

    /**
     * 用户点赞操作
     */
    private void onThumbsUpClicked() {
        // Both values must be non-empty to send a request.
        String storedAccount = MyApplication.getInstance().getUserId();
        String storedSessionId = MyApplication.getInstance().getSessionId();

        // A missing user id or session id counts as logged out. The request is never sent in that
        // case; instead, playback is paused and the login screen opens.
        if (TextUtils.isEmpty(storedAccount) || TextUtils.isEmpty(storedSessionId)) {
            // user is not logged in.
        /*
         * 停止视频
         */
            if (videoPlayView != null) {
                videoPlayView.pausePlayback();
            }

            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        } else {
            // On success, the server's agree flag and count replace the local values on carLog, so
            // the icon, the counter and the event sent to the list all match the response. A
            // failure only shows a toast, posted to the main thread, and leaves the old values in
            // place.
            CarLogAgreeChange thumbsUpRequest = new CarLogAgreeChange(new ThumbsUpCallback() {
                @Override
                public void onThumbsUp(final ThumbsUpResult response) {
                    // update UI ...
                    //操作成功后，更新 loginUserAgree AgreeNumber   数据
                    carLog.setLoginUserAgree(response.getLoginUserAgree());
                    carLog.setAgreeNumber(response.getAgreeNumber());
                    thumbsUpText.setText(String.valueOf(carLog.getAgreeNumber()));
                    refreshThumbsUpState();
                }

                @Override
                public void onFailure() {
                    ThreadManager.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(R.string.operation_failed);
                        }
                    });
                }
            });
            thumbsUpRequest.setLoginAccount(storedAccount);
            // Asks for the opposite of the current state: a current value of 1 sends 2, and any
            // other value (such as 2 or 0) sends 1. refreshThumbsUpState treats only 1 as liked.
            thumbsUpRequest.setLoginUserAgree(carLog.getLoginUserAgree() == 1 ? 2 : 1);
            thumbsUpRequest.setSessionId(storedSessionId);
            thumbsUpRequest.setMsgId(carLog.getMsgId());


            RequestManager.getInstance().submit(thumbsUpRequest);
        }
    }

    /**
     * 显示多图预览
     *
     * @param position
     * @param urls
     */
    private void openImagePreview(final int position, List<String> urls) {
        final Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("current_position", position);
        // putStringArrayListExtra takes an ArrayList, so the list is copied into one.
        // ImagePreviewActivity receives this list and the "current_position" extra, which starts
        // it on the tapped image.
        intent.putStringArrayListExtra("image_urls", new ArrayList<>(urls));
        startActivity(intent);
    }

    private TextView tvCarNum;
    private TextView tvIllegalDescription;

    /**
     * 举报弹出框
     */
    private void showReportDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_report, null);
        final TextView telText = (TextView) view.findViewById(R.id.tv_tel);
        view.findViewById(R.id.tv_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoading();
                // Removes spaces from the displayed number before building the tel: URI; for
                // example "400 123 456" becomes "tel:400123456".
                String number = telText.getText().toString().replace(" ", "").trim();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + number);
                intent.setData(data);
                //判断是否有响应的intent处理
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        view.findViewById(R.id.dialog_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoading();
            }
        });
        // The inflated report view carries both listeners set above.
        showDialog(view,R.style.dialog,null,null,null,true);
    }

    @Override
    public void onBackPressed() {
        // When the video is fullscreen, back only leaves fullscreen and the screen stays open.
        // Otherwise playback is paused before the activity finishes.
        if (videoPlayView != null) {
            if (videoPlayView.fullScreen) {
                videoPlayView.exitFullScreen();
                return;
            }else {
                videoPlayView.pausePlayback();
            }
        }

        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 录像查看时屏幕保持之亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_detail);
        carLog = getIntent().getParcelableExtra("carlog_data");

        final ImageView userHeadImg = (ImageView) findViewById(R.id.iv_photo);
        final TextView nameText = (TextView) findViewById(R.id.tv_username);
        final TextView timeText = (TextView) findViewById(R.id.tv_post_time);
        final TextView addressText = (TextView) findViewById(R.id.tv_location);
        final TextView contentText = (TextView) findViewById(R.id.tv_title);
        thumbsUpText = (TextView) findViewById(R.id.tv_thumbs_up);
        final ImageView shareBtn = (ImageView) findViewById(R.id.iv_share);
        final ImageView latestImg = (ImageView) findViewById(R.id.iv_latest_locate);
        topTitleLayout = (RelativeLayout) findViewById(R.id.top_title_layout);

        thumbsUpText.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        if (userHeadImg != null) {
            // When the log has no head image URL, the default drawable is shown; when Glide fails
            // to load the URL, it falls back to the same drawable.
            if (carLog != null && !CommonUtils.isEmpty(carLog.getUserHeadImgUrl())) {
                Glide.with(this)
                        .load(carLog.getUserHeadImgUrl())
                        .error(R.drawable.img_latest)
                        .into(userHeadImg);
            } else {
                userHeadImg.setImageResource(R.drawable.img_latest);
            }
        }

        nameText.setText(carLog.getNickName());
        // timeAgo receives elapsed milliseconds rather than a timestamp; for example, a report
        // made 90 seconds ago passes 90000.
        timeText.setText(DisplayTextUtils.timeAgo(
                System.currentTimeMillis() - carLog.getReportTime()));
        addressText.setText(carLog.getAddress());
        contentText.setText(carLog.getTextContent());
        thumbsUpText.setText(String.valueOf(carLog.getAgreeNumber()));
        // Must run before the video callback can fire, since the fullscreen helpers use the views
        // it looks up.
        findViews();
        // Sets the initial like icon and also posts the current CarLog to the list.
        refreshThumbsUpState();

        final UnScrollGridView gridView = (UnScrollGridView) findViewById(R.id.gv_images);

        final List<String> imageUrls = carLog.getImageUrls();
        // Images and video are mutually exclusive here: a non-empty image list shows the grid and
        // skips initVideo; a null or empty list hides the grid and builds the player.
        if (imageUrls != null && !imageUrls.isEmpty()) {
            imageAdapter = new ImageGridAdapter(this, 0);
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(imageAdapter);
            imageAdapter.clear();
            imageAdapter.addAll(imageUrls);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openImagePreview(position, imageUrls);
                }
            });
        } else {
            gridView.setVisibility(View.GONE);
            initVideo();
        }

        final LinearLayout violationLayout = (LinearLayout) findViewById(R.id.ll_violation);
        final TextView carNum = (TextView) findViewById(R.id.tv_car_num);
        final TextView address = (TextView) findViewById(R.id.tv_occur_address);
        final TextView time = (TextView) findViewById(R.id.tv_occur_time);
        final TextView description = (TextView) findViewById(R.id.tv_lllegal_description);
        //重写标签
        if (!CommonUtils.isEmpty(carLog.getCarNum())) {
            setTopTitle(getString(R.string.violation));
            shareMode = false;
            // A NullPointerException in this block is caught and printed, and any fields after the
            // failing call keep their layout defaults.
            try {
                // 有违章信息
                violationLayout.setVisibility(View.VISIBLE);
                violationLayout.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);
                carNum.setVisibility(View.VISIBLE);
                carNum.setText(carLog.getCarNum());

                latestImg.setImageResource(R.drawable.img_latest_punish);
                description.setText(carLog.getOccurDescribe());
                address.setText(getString(R.string.placeDisplay) + " " + carLog.getOccurAddress());
                time.setText(getString(R.string.timeDisplay) + " " + carLog.getOccurTime());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            //当无数据时隐藏view
            setTopTitle(getString(R.string.share));
            shareMode = true;
            violationLayout.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            carNum.setVisibility(View.GONE);
        }

        //结束界面
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoPlayView != null) {
                    videoPlayView.pausePlayback();
                }
                DetailActivity.this.finish();
            }
        });
        // Shows the title bar's action text as the accuse entry, which opens the report dialog.
        if(topTitleLayout != null){
            TextView operText = (TextView) topTitleLayout.findViewById(R.id.tv_oper);
            operText.setVisibility(View.VISIBLE);
            operText.setText(R.string.accuse);
            operText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReportDialog();
                }
            });
        }
    }

    /**
     * 初始化视频
     */
    private void initVideo() {
        try {
            videoPlayView = (VideoPlayView) findViewById(R.id.media_view);
            // Starts at the same portrait height that restorePortrait sets again.
            videoPlayView.setVideoHeight(250);
            videoPlayView.setVisibility(View.VISIBLE);
            // The player's URL and cover come from carLog. Any exception during setup is caught
            // below, which can leave videoPlayView assigned but only partly configured.
            videoPlayView.setVideoUrl(carLog.getMediaUrl(), carLog.getMediaCoverUrl(), false);
            videoPlayView.setCallBack(new VideoPlayView.OnZoomListener() {
                @Override
                public void onZoomChanged(boolean expandState) {
                    // expandState true means the player asked for fullscreen, and false means it
                    // asked to leave it. The two branches are the only callers of enterFullScreen
                    // and restorePortrait.
                    if (expandState) {
                        //当前不是全屏状态，进入全屏
                        enterFullScreen();
                    } else {
                        restorePortrait();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses on every pause, so the video does not keep playing behind another screen such as
        // login or image preview.
        if (videoPlayView != null) {
            videoPlayView.pausePlayback();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and drops the reference, so later null checks skip it.
        if (videoPlayView != null) {
            videoPlayView.releasePlayer();
            videoPlayView = null;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * 重新设置点击状态
     */
    private void refreshThumbsUpState() {
        // Only a value of 1 shows the "on" icon; any other value shows the "off" icon.
        int resId = carLog.getLoginUserAgree() == 1 ? R.drawable.res_fav_on_btn : R.drawable.res_fav_off_btn;
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to its
        // intrinsic size first or the icon would not appear.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        thumbsUpText.setCompoundDrawables(drawable, null, null, null);
        postCarLogEvent();
    }

    /**
     * 更新列表中当前项的状态
     */
    private void postCarLogEvent() {
        Bundle data = new Bundle();
        data.putParcelable("carlog_data", carLog);
        // The bundle uses the same "carlog_data" key the activity was opened with. The event's
        // first argument is fixed at 2.
        EventBus.getDefault().post(new FragmentEvent(2, data));
    }

    /**
     * Static, so it holds no reference to the activity; each item is an image URL string loaded by
     * Glide.
     */
    public static final class ImageGridAdapter extends ArrayAdapter {

        private final Context context;

        private final LayoutInflater inflater;

        public ImageGridAdapter(final Context context, final int resource) {
            // The resource id passed to super is not used by this getView, which inflates
            // image_grid_item itself.
            super(context, resource);
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, and only new rows are inflated.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.image_grid_item, null);
            }
            ImageView imageView;
            imageView = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.iv_grid_image);

            // The same default drawable serves as both placeholder and error image, so a failed
            // URL looks like a slot that is still loading.
            Glide.with(context)
                    .load((String) getItem(position))
                    .placeholder(R.drawable.img_default_image)
                    .error(R.drawable.img_default_image)
                    .into(imageView);
            return convertView;
        }
    }

}
