/*
 * Lets the user write a short text report with up to 9 pictures and a place, then either submit it
 * to the server or share the first picture to a social platform. The pictures live in a
 * ReportGridAdapter whose last cell is an empty MediaItem acting as a "+" placeholder while fewer
 * than 9 items are shown. The album, preview and place-picker screens send their results back
 * through onActivityResult under request codes 1002, 1003 and 1000, and a location listener
 * reverse-geocodes the current position to fill in the place while none is shown. Submitting
 * checks the inputs on the main thread, then a ThreadManager task shows a loading dialog, uploads
 * each picture, compares the returned ids with the grid items and, if none are missing, sends a
 * CarLogReport from the main thread. The result mask is hidden three seconds later by the handler,
 * and a successful submission also finishes the activity.
 */
package com.hikvision.automobile.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bumptech.glide.Glide;
import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.LoginActivity;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.callback.CodeMessageCallback;
import com.hikvision.automobile.http.callback.DualActionCallback;
import com.hikvision.automobile.http.request.CarLogReport;
import com.hikvision.automobile.http.request.ResultHandler;
import com.hikvision.automobile.utils.BrandHelper;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.FileUtils;
import com.hikvision.automobile.utils.LocationHelper;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.ShareUtils;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;
import com.hikvision.automobile.utils.WifiHelper;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener for the share, place and mask views, and UMShareListener so that it
 * can be passed to ShareUtils as the callback for platform sharing.
 */
public class ReportImageActivity extends BaseActivity implements View.OnClickListener, UMShareListener {
    /**
     * TAG
     */
    protected final String tag = this.getClass().getSimpleName();
    /**
     * 图片或者视频模式
     */
    private int shareType, scope;
    /**
     * 分享内容
     */
    private String content, address, token;
    /**
     * 图片列表适配器
     */
    private ReportGridAdapter imageAdapter;
    /**
     * Filled only in onCreate from the launching intent; its items are copied into the adapter
     * there.
     */
    private ArrayList<MediaItem> selectedImages = null;
    /**
     * Set to this in onCreate and passed as the context to each ShareUtils call.
     */
    private Context context = null;
    /** 输入框 */
    private EditText contentEditText;
    /** 地点 */
    private TextView locationTextView;
    /** POI */
    private PoiInfo poiInfo;
    /** 上传成功的图片 */
    private List<Integer> uploadedImageIds;
    /**
     * 分享成功数据显示蒙板
     */
    private RelativeLayout successMask;
    /**
     * 分享失败数据显示蒙板
     */
    private RelativeLayout failMask;
    private ImageView successImage;
    private ImageView failImage;
    /**
     * Added in onCreate and removed in onDestroy; every location fix it receives goes to
     * reverseGeocode.
     */
    private LocationHelper.LocationCallback locationListener = new LocationHelper.LocationCallback() {
        @Override
        public void onLocationReceived(BDLocation location) {
            reverseGeocode(location);
        }
    };

    /**
     * Posts to the main thread because it is called from the background upload task in
     * submitReport as well as from the report callback. A failure only hides its mask after the
     * delay and leaves the page open so the user can try again.
     */
    private void showShareFailure() {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                Glide.with(ReportImageActivity.this).load(R.drawable.img_share_fail_mask).into(failImage);
                failMask.setVisibility(View.VISIBLE);
                scheduleResultHide(false);
            }
        });
    }

    private void openLocationPicker() {
        // The place currently shown is passed in, and the pick comes back under request code 1000.
        Intent intent = new Intent(this, LocationListActivity.class);
        intent.putExtra("address", locationTextView.getText().toString());
        startActivityForResult(intent, 1000);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored, so cancelling a picker leaves the grid and
        // the place unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 1002:
                // openAlbum is reached only by tapping the empty last cell, so the item removed
                // here is the placeholder. Example: 3 pictures plus "+" give 4 cells; with 2 new
                // pictures, removing "+" leaves 3, adding gives 5, and because 5 < 9 a new "+"
                // makes 6.
                ArrayList<MediaItem> newImages = data.getParcelableArrayListExtra("selected_image_items");
                //重载adapter为了保存加号+在最后一位,将+删除后添加数据然后+移动到最后一位
                int lastPos = imageAdapter.getCount();
                MediaItem last = (MediaItem) imageAdapter.getItem(lastPos - 1);
                imageAdapter.remove(last);
                imageAdapter.addAll(newImages);
                int count = imageAdapter.getCount();
                if (count < 9) {
                    imageAdapter.add(new MediaItem());
                }
                refreshImageGrid();
                break;
            case 1003:
                // The preview screen returns the whole edited list, so the grid is rebuilt from
                // it. A null list leaves only the placeholder, and a new placeholder is added only
                // while the count is below 9.
                ArrayList<MediaItem> currentImages = data.getParcelableArrayListExtra("current_image_items");
                imageAdapter.clear();
                if (null != currentImages) {
                    imageAdapter.addAll(currentImages);
                }
                if (imageAdapter.getCount() < 9) {
                    imageAdapter.add(new MediaItem());
                }
                refreshImageGrid();
                break;
            case 1000:
                // The picked POI replaces any geocoded one and its name is shown. submitReport
                // later overwrites its address with the shown text.
                poiInfo = data.getParcelableExtra("poi_info");
                locationTextView.setText(poiInfo.name);
                break;
        }
    }

    /**
     * Reverse geocode
     *
     * @param location current location
     */
    @SuppressWarnings("deprecation")
    private void reverseGeocode(BDLocation location) {
        // A null fix is ignored. Each call makes its own GeoCoder, and the address arrives later
        // through the listener.
        if (null == location)
            return;

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        GeoCoder geocoder = GeoCoder.newInstance();
        geocoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            // Only reverse geocoding is requested, so the forward result callback has nothing to
            // do.
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Null or failed results are dropped without notice, which leaves the place as it
                // was.
                if (null == result || result.error != SearchResult.ERRORNO.NO_ERROR)
                    return;

                String address = result.getAddress();
                if (!TextUtils.isEmpty(address)) {
                    // The POI takes the result's coordinates, and the address text serves as both
                    // its name and its address.
                    PoiInfo item = new PoiInfo();
                    item.location = result.getLocation();
                    item.address = address;
                    item.name = address;
                    // The geocoded POI and its text are only taken while no place is shown, so a
                    // place the user typed or picked keeps its text and coordinates. submitReport
                    // later copies that text into poiInfo.address anyway.
                    if (CommonUtils.isEmpty(locationTextView.getText().toString())) {
                        poiInfo = item;
                        locationTextView.setText(address);
                    }
                }
            }
        });
        geocoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_platform_image: {
                // With no user id the login screen opens instead of submitting, and submitReport
                // checks the id again as well.
                if (CommonUtils.isEmpty(MyApplication.getInstance().getUserId())) {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    submitReport();
                }
                break;
            }
            case R.id.ll_wechat_circle_image:
                // A count of 2 means one picture plus "+", which passes. With 3 cells, or a full
                // grid of 9 with no placeholder, the tip formatted with 1 is shown and nothing is
                // shared.
                if (imageAdapter.getCount() > 2) {
                    String msg = getString(R.string.max_images_tip, 1);
                    ToastUtils.show(msg);
                    return;
                }
                String imageUrl1 = ((MediaItem) imageAdapter.getItem(0)).getPath();
                ShareUtils.shareImageToWechatTimeline(context, imageUrl1, this);
                break;
            case R.id.ll_image_wechat_image:
                // Same one-picture check and first-item path as the timeline case above; this
                // branch and the ones below differ only in the ShareUtils method they call.
                if (imageAdapter.getCount() > 2) {
                    String msg = getString(R.string.max_images_tip, 1);
                    ToastUtils.show(msg);
                    return;
                }
                String imageUrl2 = ((MediaItem) imageAdapter.getItem(0)).getPath();
                ShareUtils.shareImageToWechatSession(context, imageUrl2, this);
                break;

            case R.id.ll_weibo:
                if (imageAdapter.getCount() > 2) {
                    String msg = getString(R.string.max_images_tip, 1);
                    ToastUtils.show(msg);
                    return;
                }
                String imageUrl = ((MediaItem) imageAdapter.getItem(0)).getPath();
                ShareUtils.shareImageToSina(context, imageUrl, this);
                break;
            case R.id.ll_qqzone:
                if (imageAdapter.getCount() > 2) {
                    String msg = getString(R.string.max_images_tip, 1);
                    ToastUtils.show(msg);
                    return;
                }
                String imageUrl3 = ((MediaItem) imageAdapter.getItem(0)).getPath();
                ShareUtils.shareImageToQzone(context, imageUrl3, this);
                break;
            case R.id.ll_qq:
                if (imageAdapter.getCount() > 2) {
                    String msg = getString(R.string.max_images_tip, 1);
                    ToastUtils.show(msg);
                    return;
                }
                String imageUrl4 = ((MediaItem) imageAdapter.getItem(0)).getPath();
                ShareUtils.shareImageToQq(context, imageUrl4, this);
                break;
            case R.id.location_layout:
                openLocationPicker();
                break;
            default:
                break;
        }
    }

    /**
     * 图片项点击处理方法
     * 选中如果存在+，则点击+表示选择图片，否则预览图片
     */
    private void onImageItemClick(int position) {
        // The last cell opens the album only when its path is empty, meaning it is the "+"
        // placeholder. Any earlier cell opens the preview.
        if (position == imageAdapter.getCount() - 1) { // 图片数量比图片大位置多1
            String path = ((MediaItem) imageAdapter.getItem(imageAdapter.getCount() - 1)).getPath();
            if (CommonUtils.isEmpty(path)) {
                openAlbum();
            }
        } else {
            previewImage(position);
        }
    }

    /**
     * 延时隐藏分享结果蒙板，成功时关闭页面
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Success hides its mask and closes the page. Failure only hides its mask.
                    boolean isSuccess = (Boolean) msg.obj;
                    if (isSuccess) {
                        // 上报成功要关闭页面
                        successMask.setVisibility(View.GONE);
                        finish();
                    } else {
                        failMask.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 分享结果消失
     */
    private void scheduleResultHide(boolean isSuccess) {
        // The delay is 3 * 1000 ms, so the mask stays visible for three seconds before the handler
        // acts.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = isSuccess;
        handler.sendMessageDelayed(msg, 3 * 1000); // 3秒后隐藏
    }

    /**
     * 初始化界面UI
     */
    private void initViews() {
        contentEditText = (EditText) findViewById(R.id.contentET);
        // Keeps the text at no more than 100 characters. Example: pasting 120 characters shows the
        // toast and leaves the first 100.
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contentEditText.getText().toString().length() > 100) {
                    Toast.makeText(ReportImageActivity.this, R.string.text_too_long, Toast.LENGTH_SHORT).show();
                    // The watcher is removed so that setText does not call onTextChanged again
                    // while the text is being cut. It is added back afterwards.
                    contentEditText.removeTextChangedListener(this);
                    // Editable.delete changes the buffer in place; the cut text is then set again,
                    // and the cursor is moved to its end.
                    String text = contentEditText.getText().delete(100, contentEditText.getText().length()).toString();
                    contentEditText.setText(text);
                    // 获取新文本的长度
                    int length = text.length();
                    // 设置光标在处于文本的末尾
                    contentEditText.setSelection(length);
                    contentEditText.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        RelativeLayout locationLayout = (RelativeLayout) findViewById(R.id.location_layout);
        locationLayout.setOnClickListener(this);
        locationTextView = (TextView) findViewById(R.id.locationText);

        LinearLayout shareToNativeCloudImageLayout = (LinearLayout) findViewById(R.id.ll_platform_image);
        shareToNativeCloudImageLayout.setOnClickListener(this);
        LinearLayout shareToWechatCircleImage = (LinearLayout) findViewById(R.id.ll_wechat_circle_image);
        shareToWechatCircleImage.setOnClickListener(this);
        LinearLayout shareToWechatImage = (LinearLayout) findViewById(R.id.ll_image_wechat_image);
        shareToWechatImage.setOnClickListener(this);

        successMask = (RelativeLayout) findViewById(R.id.rl_share_success_mask);
        // Registering a listener makes the masks clickable, so taps on them are consumed.
        // onClick's default branch does nothing for them.
        successMask.setOnClickListener(this);
        failMask = (RelativeLayout) findViewById(R.id.rl_share_fail_mask);
        failMask.setOnClickListener(this);
        successImage = (ImageView) findViewById(R.id.ivSuccess);
        failImage = (ImageView) findViewById(R.id.ivFail);
		// findViewById returns null when the layout lacks an id, so these three buttons are wired
		// only when the layout has them.
		LinearLayout shareToWeiboLayout=(LinearLayout)findViewById(R.id.ll_weibo);
		if(shareToWeiboLayout!=null){
			shareToWeiboLayout.setOnClickListener(this);
		 }
		 LinearLayout shareToQQLayout =(LinearLayout)findViewById(R.id.ll_qq);
		 if (shareToQQLayout!=null){
				shareToQQLayout.setOnClickListener(this);
		 }
		
		  LinearLayout shareToZoneLayout=(LinearLayout)findViewById(R.id.ll_qqzone);
		  if (shareToZoneLayout!=null){
				shareToZoneLayout.setOnClickListener(this);
		 }
    }

    /**
     * 注册定位监听
     */
    private void registerLocationListener() {
        Logger.info(tag, "Register location listener...");
        // Location updates start only when addListener returns true.
        if (LocationHelper.getInstance().addListener(locationListener)) {
            Logger.info(tag, "Register success! Start location listening...");
            LocationHelper.getInstance().startLocation();
        }
    }

    private void refreshImageGrid() {
        if (shareType == 2) {
        }
    }

    /**
     * 打开相册
     */
    @SuppressWarnings("deprecation")
    private void openAlbum() {
        // 图片最多9张，视频最多1张
        int maxCount = 9;
        // The placeholder cell is not counted. Example: 4 pictures plus "+" give 5 cells, so
        // currentCount is 4; 4 < 9 opens AlbumActivity with 4 already selected.
        int currentCount = imageAdapter.getCount() - 1;
        if (currentCount >= (shareType == 2 ? 1 : maxCount)) {
            String msg = getString(R.string.max_images_tip, 9);
            msg = shareType == 2 ? getString(R.string.max_videos_tip) : msg;
            ToastUtils.show(msg);
        } else {
            Intent intent = new Intent(this, AlbumActivity.class);
            intent.putExtra("current_selected_count", currentCount);
            intent.putExtra("share_type", shareType);
            startActivityForResult(intent, 1002);
        }
    }

    /**
     * 提交
     */
    private void submitReport() {
        // 检查网络可用性
        if (!NetworkUtils.isNetworkAvailable()) {
            // The checks run in order and each failure shows its tip and returns before any upload
            // starts.
            ToastUtils.show(R.string.network_unavailable);
            return;
        }

        token = MyApplication.getInstance().getUserId();
        if (TextUtils.isEmpty(token)) {
            ToastUtils.show(R.string.login_tip);
            return;
        }
        //分享的文字内存
        content = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(R.string.text_input_tips);
            return;
        }

        // 图片列表中最后一个为加号   故满足条件count-1
        if (imageAdapter.getCount() - 1 <= 0) {
            // A count of 1 means only the placeholder is present. A full grid of 9 with no
            // placeholder gives 8 here and passes.
            ToastUtils.show(R.string.images_not_enough);
            return;
        }

        // The shown place text, even if edited, becomes poiInfo.address. Text typed without any
        // POI still fails the next check, because poiInfo is null.
        address = locationTextView.getText().toString().trim();
        if (null != poiInfo) {
            poiInfo.address = address;
        }

        // 检查地址是否存在
        if (null == poiInfo || TextUtils.isEmpty(poiInfo.address)) {
            ToastUtils.show(R.string.location_fetch_tips);
            return;
        }

        // 提交
        ThreadManager.getInstance().executeFixed(new Runnable() {
            // The task posts its UI work, such as the loading dialog and the failure mask, through
            // runOnMainThread.
            @Override
            public void run() {
                // 展示上传中loading
                showUploadingTip();
                // 上传到服务器
                uploadImages();
                //如果上传失败 分享失败
                if (uploadedImageIds.size() < imageAdapter.getMediaItems().size()) {
                    // Fewer returned ids than items from getMediaItems counts as failure, and the
                    // report is not sent.
                    showShareFailure();
                    return;
                }
                // 发消息
                sendReport();
            }
        });
    }

    /**
     * 发送报告
     */
    private void sendReport() {
        // Built and submitted on the main thread. The callback shows the success or failure mask.
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // onSuccess and onFailure each show their mask and schedule hiding it.
                CarLogReport carLogReport = new CarLogReport(new DualActionCallback() {
                    @Override
                    public void onSuccess() {
                        showShareSuccess();
                    }

                    @Override
                    public void onFailure() {
                        showShareFailure();
                    }
                });
                carLogReport.setSessionId(MyApplication.getInstance().getSessionId());
                carLogReport.setLoginAccount(MyApplication.getInstance().getUserId());
                // shareType 1 sends message type 1; any other value sends 2.
                carLogReport.setMsgType(shareType == 1 ? 1 : 2);
                carLogReport.setTextContent(content);
                // A POI picked or geocoded without coordinates sends 0.0 for both latitude and
                // longitude.
                LatLng location = poiInfo.location;
                if (null == location) {
                    carLogReport.setLongitude(0d);
                    carLogReport.setLatitude(0d);
                } else {
                    carLogReport.setLongitude(location.longitude);
                    carLogReport.setLatitude(location.latitude);
                }
                // The address sent is the trimmed text from the place view, the same value that
                // was copied into poiInfo.address.
                carLogReport.setAddr(address);
                carLogReport.setMediaIds(uploadedImageIds);
                // The report type is scope, which onCreate sets to 1.
                carLogReport.setType(scope);
                RequestManager.getInstance().submit(carLogReport);
            }
        });
    }

    /**
     * 上传图片
     */
    private void uploadImages() {
        // The list is created once and cleared on every submit, so a retry starts with no ids.
        if (uploadedImageIds == null)
            uploadedImageIds = new ArrayList<Integer>();
        uploadedImageIds.clear();

        // The last cell counts only when it holds a real path, which happens when the grid is
        // full. Example: 3 pictures plus "+" give 4 - 1 = 3; 9 pictures give 8, and the ninth has
        // a path, so 9.
        int count = imageAdapter.getCount() - 1;
        MediaItem mediaItem = (MediaItem) imageAdapter.getItem(imageAdapter.getCount() - 1);
        if (!CommonUtils.isEmpty(mediaItem.getPath())) {
            count++;
        }

        Logger.debug(tag, "upload files count: " + String.valueOf(count));
        for (int i = 0; i < count; i++) {
            MediaItem item = (MediaItem) imageAdapter.getItem(i);
            String path = item.getPath();
            // The upload reads the file with the item's file name inside StoragePaths.imageDir,
            // not the item path itself.
            String filePath = StoragePaths.imageDir + FileUtils.getFileName(path);
            Logger.debug(tag, "file path: " + filePath);
            ResultHandler result = new ResultHandler(new CodeMessageCallback() {
                @Override
                public void onFailure(int code, String message) {
                    Logger.debug(tag, "resultMsg = " + message);
                    // A failed upload adds no id, so the count check in submitReport reports
                    // failure.
                    hideLoading();
                }

                @Override
                public void onSuccess(int code, String message, int fileId) {
                    // File ids arrive through onSuccess, and each one counts as an
                    // uploaded file. The list is checked against the images in the grid after the
                    // loop, so the count depends on these callbacks having run by then.
                    uploadedImageIds.add(fileId);
                }
            });
            // The upload is tagged "video" for shareType 2 and "picture" otherwise.
            RequestManager.getInstance().uploadFile(filePath, result, shareType == 2 ? "video" : "picture");
        }
    }

    /**
     * showing upload tip dialog
     */
    private void showUploadingTip() {
        // Posted to the main thread because it is called from the background submit task.
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialogRes(R.string.upload_in_progress);
            }
        });
    }

    /**
     * 显示分享成功动画
     */
    private void showShareSuccess() {
        // The success mask triggers scheduleResultHide(true), which finishes the page after three
        // seconds.
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                Glide.with(ReportImageActivity.this).load(R.drawable.img_share_success_mask).into(successImage);
                successMask.setVisibility(View.VISIBLE);
                scheduleResultHide(true);
            }
        });
    }

    /**
     * 预览图片
     *
     * @param pos 预览位置
     */
    public void previewImage(int pos) {
        // Preview opens only when not in video mode. The edited list comes back under request code
        // 1003.
        if (shareType != 2) {
            Intent intent = new Intent(this, PhotoPreviewActivity.class);
            intent.putExtra("current_click_pos", pos);
            intent.putParcelableArrayListExtra("current_image_items", imageAdapter.getMediaItems());
            startActivityForResult(intent, 1003);
        }
    }

    /*
     * 各大分享的回调
     */
    @Override
    public void onResult(SHARE_MEDIA platform) {
        // Platform share results are only logged. Unlike the server report, they show no mask and
        // do not close the page.
        Log.d("ShareUtil", "platform " + platform + " success");
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // Only the throwable's message is logged, and nothing is logged when it is null.
        if (t != null)
            Log.d("ShareUtil", "throw: " + t.getMessage());
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        Log.d("ShareUtil", "platform " + platform + " cancel");
    }


    /**
     * 初始化界面数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The grid is filled in order: the single picture path first, then the intent's list, then
        // "+" if fewer than 9. Example: a single path plus 2 items gives 3, then "+" makes 4.
        setContentView(R.layout.activity_report_image);
        setTopTitle(getString(R.string.share_picture_title));

        context = this;
        // shareType 1 selects picture mode for the adapter, album, preview and upload, and scope
        // is sent as the report type.
        shareType = 1;
        scope = 1;
        GridView gridView = (GridView) findViewById(R.id.imageGrid);
        imageAdapter = new ReportGridAdapter(this, R.layout.report_grid_item);
        imageAdapter.setMode(shareType);
        gridView.setAdapter(imageAdapter);
        Intent intent = getIntent();
        String singleImageUri = intent.getStringExtra("singleImagePath");
        if (!TextUtils.isEmpty(singleImageUri)) {
            MediaItem singleImage = new MediaItem();
            singleImage.setPath(singleImageUri);
            imageAdapter.add(singleImage);
        }

        //收集传入的已选图片
        selectedImages = intent.getParcelableArrayListExtra("selected_image_items");
        if (null != selectedImages) {
            imageAdapter.addAll(selectedImages);
        }

        //不足9项时在末尾添加加号
        if (imageAdapter.getCount() < 9) {
            imageAdapter.add(new MediaItem());
        }
        //图片点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImageItemClick(position);
            }
        });

        // initViews must run before location updates start, because the geocode callback reads
        // locationTextView.
        initViews();
        registerLocationListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops location fixes from reaching this finished activity.
        LocationHelper.getInstance().removeListener(locationListener);
        imageAdapter.clear();
        Glide.clear(successImage);
        Glide.clear(failImage);
        // Any bitmap still shown on the mask images is recycled unless it has already been
        // recycled.
        BitmapDrawable d = (BitmapDrawable) successImage.getDrawable();
        if (null != d && !d.getBitmap().isRecycled()) {
            d.getBitmap().recycle();
        }
        d = (BitmapDrawable) failImage.getDrawable();
        if (null != d && !d.getBitmap().isRecycled()) {
            d.getBitmap().recycle();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        WifiHelper wifiHelper = WifiHelper.getInstance(this);
        // BrandHelper.onDeviceWifi runs only when the current Wi-Fi SSID, in upper case, contains "HZST".
        if (wifiHelper.getSsid().toUpperCase().contains("HZST")) {
            BrandHelper.onDeviceWifi(this);
        }
    }
}
