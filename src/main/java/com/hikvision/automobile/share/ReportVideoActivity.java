/*
 * Lets the user share one video as a report with a short text and a place. onCreate takes the
 * first selected media item, shows its thumbnail and file name, and starts location listening.
 * Each location fix is reverse-geocoded to fill the place, and the user may also pick a place in
 * LocationListActivity. On submit, checks run on the main thread, then a worker thread uploads the
 * video and, if any media ID came back, uploadReport sends a CarLogReport with those IDs. A
 * success or failure mask is then shown and hidden three seconds later; after success the activity
 * finishes.
 */
package com.hikvision.automobile.share;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.hikvision.automobile.utils.RtspClientManager;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;
import com.hikvision.automobile.utils.WifiHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportVideoActivity extends BaseActivity {

    private ImageView videoThumb, shareSuccessImage, shareFailImage;


    /**
     * Set either by a reverse-geocode result, and only while the location text is empty, or by the
     * picker result. submitReport overwrites its address with the on-screen text, and uploadReport
     * reads its coordinates.
     */
    private PoiInfo selectedPoi;
    private EditText contentEditText;

    /**
     * Trimmed location text captured in submitReport and sent as the report address.
     */
    private String locationAddress;

    /**
     * Both are fixed in onCreate, with sourceType 1 and platformType 2. platformType picks the
     * message type in uploadReport, and sourceType is sent as the report type.
     */
    private int sourceType, platformType;
    private TextView locationText, videoNameText;
    private String token;
    /**
     * Trimmed text captured in submitReport and read later by uploadReport on the main thread.
     */
    private String reportContent;

    private String videoPath;

    /**
     * Overlays shown after the report finishes. mainHandler hides them again.
     */
    private RelativeLayout successMask, failMask;

    @Override
    public void onStart() {
        super.onStart();
        // The SSID is upper-cased first, so the substring test ignores case. The brand hook runs
        // on every onStart while that Wi-Fi is connected.
        if (WifiHelper.getInstance(this).getSsid().toUpperCase().contains("HZST")) {
            BrandHelper.onDeviceWifi(this);
        }
    }

    /**
     * Registered in startLocation and removed in onDestroy. Every fix it receives starts a new
     * reverse geocode.
     */
    private LocationHelper.LocationCallback locationListener = new LocationHelper.LocationCallback() {
        @Override
        public void onLocationReceived(BDLocation bdLocation) {
            reverseGeocodeLocation(bdLocation);
        }
    };

    /**
     * 反地理编码
     */
    private void reverseGeocodeLocation(BDLocation bdLocation) {
        // A null fix is ignored and leaves the location empty.
        if (null != bdLocation) {
            double latitude = bdLocation.getLatitude();
            double longitude = bdLocation.getLongitude();
            // A new GeoCoder is made for each fix. The reverse lookup runs asynchronously, and its
            // answer comes back through the listener below.
            GeoCoder geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                    // Only a reverse geocode without errors and with a non-empty address sets
                    // selectedPoi, and only while no location is shown. Failures are dropped
                    // without a message, so the submit check later asks the user to fetch a
                    // location.
                    if (null != reverseGeoCodeResult && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        String address = reverseGeoCodeResult.getAddress();
                        if (!TextUtils.isEmpty(address)) {
                            PoiInfo poiInfo = new PoiInfo();
                            poiInfo.location = reverseGeoCodeResult.getLocation();
                            poiInfo.address = address;
                            poiInfo.name = address;

                            // A location the user already has on screen, typed or picked, is never
                            // overwritten by a later fix, nor are its coordinates.
                            if (CommonUtils.isEmpty(locationText.getText().toString())) {
                                selectedPoi = poiInfo;
                                locationText.setText(address);
                            }
                        }
                    }
                }
            });
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
        }
    }

    /**
     * Handles only what == 0, whose obj is a Boolean. Success hides the success mask and closes
     * the screen. Failure only hides the failure mask, so the user stays on the form and can
     * submit again.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    boolean isSuccess = (boolean) msg.obj;
                    if (isSuccess) {
                        successMask.setVisibility(View.GONE);
                        finish();

                    } else {
                        failMask.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The message is delivered after 3 * 1000 = 3000 ms, so each mask stays visible for three
     * seconds.
     */
    private void scheduleHideMask(boolean isSuccess) {
        Message message = new Message();
        message.what = 0;
        message.obj = isSuccess;
        mainHandler.sendMessageDelayed(message, 3 * 1000);
    }


    /**
     * Reads videoPath, so it must run after onCreate has set it.
     */
    private void initViews() {

        contentEditText = (EditText) findViewById(R.id.contentET);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the text at 100 characters. For example, pasting text that makes 105
                // characters runs delete(100, 105), leaving the first 100 with the cursor at the
                // end. The watcher is removed around setText so that this set does not call this
                // method again.
                if (contentEditText.getText().toString().length() > 100) {
                    Toast.makeText(ReportVideoActivity.this,
                            R.string.text_too_long,
                            Toast.LENGTH_SHORT).show();
                    contentEditText.removeTextChangedListener(this);
                    String text = contentEditText.getText().delete(100,
                            contentEditText.getText().length()).toString();
                    contentEditText.setText(text);
                    contentEditText.setSelection(text.length());
                    contentEditText.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        RelativeLayout locationLayout = (RelativeLayout) findViewById(R.id.location_layout);
        // The activity itself is the click listener. onClick routes this view to the location
        // picker.
        locationLayout.setOnClickListener(this);

        locationText = (TextView) findViewById(R.id.locationText);

        videoThumb = (ImageView) findViewById(R.id.iv_video_thumb);
        // A stored thumbnail is preferred. Otherwise Glide is given the video file itself, and
        // both paths fall back to the default image on load or error.
        String thumbPath = RtspClientManager.getThumbnailPath(videoPath);
        if (FileUtils.fileExists(thumbPath)) {
            Glide.with(ReportVideoActivity.this).load(new File(thumbPath))
                    .placeholder(R.drawable.img_default_video)
                    .error(R.drawable.img_default_video)
                    .into(videoThumb);
        } else {
            Glide.with(ReportVideoActivity.this).load(new File(videoPath))
                    .placeholder(R.drawable.img_default_video)
                    .error(R.drawable.img_default_video)
                    .into(videoThumb);
        }
        LinearLayout platformVideo = (LinearLayout) findViewById(R.id.ll_platform_video);
        // This view works as the submit button through onClick.
        platformVideo.setOnClickListener(this);


        successMask = (RelativeLayout) findViewById(R.id.rl_share_success_mask);
        // Giving each mask a click listener makes it take taps. onClick has no case for either
        // mask, so a tap does nothing further.
        successMask.setOnClickListener(this);
        failMask = (RelativeLayout) findViewById(R.id.rl_share_fail_mask);
        failMask.setOnClickListener(this);

        videoNameText = (TextView) findViewById(R.id.tv_video_name);
        videoNameText.setText(FileUtils.getFileName(videoPath));

        shareSuccessImage = (ImageView) findViewById(R.id.ivSuccess);
        shareFailImage = (ImageView) findViewById(R.id.ivFail);
    }

    private void startLocation() {
        Logger.debug(logTag, "Register location listener...");
        // Location is started only when addListener returns true.
        if (LocationHelper.getInstance().addListener(locationListener)) {
            Logger.debug(logTag, "Register success! Start location listening...");
            LocationHelper.getInstance().startLocation();
        }
    }

    /**
     * Checks run in order: network, login, non-empty text, then a place with a non-empty address.
     * The first one that fails shows its toast and stops the submit.
     */
    private void submitReport() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(R.string.network_unavailable);
        } else {
            token = MyApplication.getInstance().getUserId();
            if (TextUtils.isEmpty(token)) {
                ToastUtils.show(R.string.login_tip);
            } else {
                reportContent = contentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(reportContent)) {
                    ToastUtils.show(R.string.text_input_tips);
                } else {
                    locationAddress = locationText.getText().toString().trim();
                        // Text the user typed or edited replaces the geocoded or picked address.
                        // Clearing the field therefore fails the check below even if a place was
                        // chosen.
                        if (null != selectedPoi) {
                            selectedPoi.address = locationAddress;
                        }
                        if (null == selectedPoi || TextUtils.isEmpty(selectedPoi.address)) {
                            ToastUtils.show(R.string.location_fetch_tips);
                        } else {
                            // Upload and report run off the main thread. UI work inside them is
                            // posted back through runOnMainThread.
                            ThreadManager.getInstance().executeFixed(new Runnable() {
                                @Override
                                public void run() {
                                    showUploadProgress();

                                    uploadVideo();
                                    // The check reads uploadedIds as soon as uploadVideo returns,
                                    // so only IDs added by then count. An empty list ends in the
                                    // failure mask without sending a report.
                                    if (uploadedIds.size() < 1) {
                                        showFailure();
                                    } else {
                                        uploadReport();
                                    }
                                }
                            });
                        }
                }
            }
        }
    }

    /**
     * Builds the report on the main thread. onSuccess shows the success mask and onFailure shows the
     * failure mask.
     */
    private void uploadReport() {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CarLogReport carLogRequester = new CarLogReport(new DualActionCallback() {
                    @Override
                    public void onSuccess() {
                        showSuccess();
                    }

                    @Override
                    public void onFailure() {
                        showFailure();
                    }
                });
                carLogRequester.setSessionId(MyApplication.getInstance().getSessionId());
                carLogRequester.setLoginAccount(MyApplication.getInstance().getUserId());

                // platformType 1 maps to message type 1 and any other value maps to 2. With the 2
                // set in onCreate, the result is 2.
                carLogRequester.setMsgType(platformType == 1 ? 1 : 2);
                carLogRequester.setTextContent(reportContent);

                LatLng latLng = selectedPoi.location;
                // A place with no coordinates, for example a picked place whose location is null,
                // is sent as longitude 0 and latitude 0.
                if (null == latLng) {
                    carLogRequester.setLongitude(0);
                    carLogRequester.setLatitude(0);
                } else {
                    carLogRequester.setLongitude(latLng.longitude);
                    carLogRequester.setLatitude(latLng.latitude);
                }

                carLogRequester.setAddr(locationAddress);
                // Sends the same list that uploadVideo filled for this attempt.
                carLogRequester.setMediaIds(uploadedIds);
                carLogRequester.setType(sourceType);

                RequestManager.getInstance().submit(carLogRequester);
            }
        });
    }

    /**
     * Created on the first upload and cleared at the start of each one, so a retry never resends
     * IDs from an earlier attempt.
     */
    private List<Integer> uploadedIds;

    private void uploadVideo() {

        if (uploadedIds == null) {
            uploadedIds = new ArrayList<>();
        }
        uploadedIds.clear();

        // A failed upload only logs and hides the loading dialog. It adds no ID, so submitReport
        // sees an empty list and shows the failure mask.
        ResultHandler resultHandler = new ResultHandler(new CodeMessageCallback() {
            @Override
            public void onFailure(int statusCode, String resultMsg) {
                Logger.error(logTag, "resultMsg = " + resultMsg);
                hideLoading();
            }

            @Override
            public void onSuccess(int statusCode, String resultMsg, int fileId) {
                // The ID of the uploaded media arrives in the last argument of this callback
                // and is collected as a media ID.
                uploadedIds.add(fileId);
            }
        });
        // Uploads the one selected video with the file type "video".
        RequestManager.getInstance().uploadFile(videoPath, resultHandler, "video");
    }

    /**
     * Called from the worker thread in submitReport, so the dialog is shown by posting to the main
     * thread.
     */
    private void showUploadProgress() {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialogRes(R.string.upload_in_progress);
            }
        });
    }

    /**
     * Reached from the CarLogReport success callback. It hides the progress dialog, shows the
     * success mask, and schedules closing the activity.
     */
    private void showSuccess() {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                Glide.with(ReportVideoActivity.this).load(R.drawable.img_share_success_mask).into(shareSuccessImage);
                successMask.setVisibility(View.VISIBLE);
                scheduleHideMask(true);
            }
        });
    }

    /**
     * Reached when no media ID was collected or when the report request fails. It hides the
     * progress dialog and shows the failure mask for three seconds.
     */
    private void showFailure() {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                Glide.with(ReportVideoActivity.this).load(R.drawable.img_share_fail_mask).into(shareFailImage);
                failMask.setVisibility(View.VISIBLE);
                scheduleHideMask(false);
            }
        });

    }

    private void openLocationPicker() {
        // The current location text is passed as the "address" extra. Request code 1000 is matched
        // in onActivityResult.
        Intent selectIntent = new Intent(this, LocationListActivity.class);
        selectIntent.putExtra("address", locationText.getText().toString());
        startActivityForResult(selectIntent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // The picked place replaces selectedPoi, coordinates included, and its name
                    // becomes the shown text. Results that are not RESULT_OK leave the current
                    // place unchanged.
                    selectedPoi = data.getParcelableExtra("poi_info");
                    locationText.setText(selectedPoi.name);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_layout:
                openLocationPicker();
                break;
            case R.id.ll_platform_video:
                // A user who is not logged in is sent to LoginActivity instead of submitting.
                // submitReport checks the user ID again before sending.
                if (CommonUtils.isEmpty(MyApplication.getInstance().getUserId())) {
                    Intent intent = new Intent();
                    intent.setClass(ReportVideoActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    submitReport();
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_video);

        setTopTitle(getString(R.string.share_video_title));

        Intent sourceIntent = getIntent();
        // Fixed values for this screen; they decide the message type and report type sent in
        // uploadReport.
        platformType = 2;
        sourceType = 1;
        // Only the first item of "selected_image_items" is used, and its path must be known before
        // initViews runs.
        List<MediaItem> mediaItems = sourceIntent.getParcelableArrayListExtra("selected_image_items");
        MediaItem mediaItem = mediaItems.get(0);
        videoPath = mediaItem.getPath();

        initViews();
        // Runs after initViews, because the geocode callback writes to locationText.
        startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later fixes from reaching this finished activity.
        LocationHelper.getInstance().removeListener(locationListener);

        // Glide requests are cleared first so that they stop using these views before the bitmaps
        // below are recycled.
        Glide.clear(videoThumb);
        Glide.clear(shareSuccessImage);
        Glide.clear(shareFailImage);

        // Each image view's drawable is cast to BitmapDrawable, and its bitmap is recycled only if
        // it is not already recycled.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) shareSuccessImage.getDrawable();
        if (null != bitmapDrawable) {
            if (!bitmapDrawable.getBitmap().isRecycled()) {
                bitmapDrawable.getBitmap().recycle();
            }
        }
        bitmapDrawable = (BitmapDrawable) shareFailImage.getDrawable();
        if (null != bitmapDrawable) {
            if (!bitmapDrawable.getBitmap().isRecycled()) {
                bitmapDrawable.getBitmap().recycle();
            }
        }
    }

}
