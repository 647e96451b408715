/*
 * Lets the user compose a report from text, pictures or one video, and a place, then uploads each
 * media file and sends a report that carries the returned file ids. The place comes from the
 * shared LocationHelper through reverse geocoding, or from the place returned by
 * LocationListActivity, and lands in poiInfo. submit() checks network, login, text, media count
 * and place on the main thread, then hands the uploads and the report to a worker. Every path that
 * fills the grid adapter ends with an empty MediaItem used as the "add" cell, so the real item
 * count is getCount() - 1 throughout. For upload type 2, violation fields and an occurrence time
 * go into the report as well; that time is picked in a dialog whose pickers a one-second timer
 * advances through uiHandler.
 */
package com.hikvision.automobile.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.customview.SendTextView;
import com.hikvision.automobile.http.RequestManager;
import com.hikvision.automobile.http.callback.CodeMessageCallback;
import com.hikvision.automobile.http.callback.DualActionCallback;
import com.hikvision.automobile.http.request.CarLogReport;
import com.hikvision.automobile.http.request.ResultHandler;
import com.hikvision.automobile.preference.MyTextPreference;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.KeyboardUtils;
import com.hikvision.automobile.utils.LocationHelper;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.ThreadManager;
import com.hikvision.automobile.utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ReportActivity.class.getSimpleName();

    /**
     * Grid adapter whose last entry is the empty add cell; each count taken from it in this class
     * subtracts one for that cell.
     */
    private ReportGridAdapter imageAdapter;
    private SendTextView sendButton;
    private TextView locationText;
    private EditText contentEdit;

    private String address;
    private String userToken;
    private String textContent;
    /**
     * File ids from upload success callbacks, in the order they arrive; submit() compares their
     * number with the item count, and submitReport() sends them.
     */
    private List<Integer> mediaIds;

    /**
     * Read from the "share_type" extra, default 1. A value of 2 means video: it picks the video
     * title, the "video" upload kind and a limit of one item. Any value other than 1 sends message
     * type 2.
     */
    private int shareType;

    /**
     * Place sent with the report. Reverse geocoding or the location list result sets it, and
     * submit() stops unless it is non-null with a non-empty address.
     */
    private PoiInfo poiInfo;

    //举报
    private int uploadType;
    /**
     * Shown only when uploadType is 2; the edit texts below feed the extra report fields in that
     * case.
     */
    private LinearLayout violationLayout;
    private EditText carNumEdit;
    private EditText occurContentEdit;
    private EditText occurAddressEdit;
    private EditText occurDescribeEdit;
    private MyTextPreference dateTimePreference;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker secondPicker;
    private DatePicker datePicker;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Clock shown by the time dialog's pickers. The timer task advances second, and uiHandler
     * carries the rollover into minute and hour.
     */
    private int hour;
    private int minute;
    private int second;
    /**
     * Starts true and mirrors the dialog's checkbox. It outlives each dialog, so a reopened dialog
     * keeps the last choice and its pickers stay locked while it is set.
     */
    private Boolean syncSystemTime = true;
    private CheckBox syncTimeCheckBox;

    /**
     * update hour\minute and second ui
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread. The timer task has already wrapped second from 59 to 0, so
            // a 0 here marks a minute boundary. Minute is incremented; at 60 it wraps and hour is
            // incremented; at 24 hour wraps and the date picker resets to today. Example: at
            // 23:59:59 the next tick gives second 0, minute 60 → 0, hour 24 → 0, and a new date.
            // The message's arg1 is not read; the fields are used instead.
            if (!isFinishing()) {
                secondPicker.setValue(second);
                if (0 == second) {
                    minute++;
                    if (60 == minute) {
                        minute = 0;
                        hour++;
                        if (24 == hour) {
                            hour = 0;
                            Calendar calendar = Calendar.getInstance();
                            datePicker.init(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),null);
                        }
                        hourPicker.setValue(hour);
                    }
                    minutePicker.setValue(minute);
                }
            }
        }
    };

    /**
     * Added to the shared LocationHelper in onCreate and removed in onDestroy; each fix is passed
     * to reverseGeocode to fill the place label.
     */
    private LocationHelper.LocationCallback locationListener = new LocationHelper.LocationCallback() {
        @Override
        public void onLocationReceived(BDLocation location) {
            reverseGeocode(location);
        }
    };

    /**
     * 带图片的举报
     * 获取媒体ids
     */
    private void uploadImages() {
        // Starts one upload per real grid item. Clearing mediaIds first drops ids left from an
        // earlier attempt, so only this round's success callbacks fill it.
        if (mediaIds == null) {
            mediaIds = new ArrayList<>();
        }
        mediaIds.clear();
        // Minus one skips the trailing add cell; with 3 pictures the adapter holds 4 entries and 3
        // uploads start.
        int imageCount = imageAdapter.getCount() - 1;
        for (int i = 0; i < imageCount; i++) {
            MediaItem item = (MediaItem) imageAdapter.getItem(i);
            String filePath = item.getPath();
            ResultHandler resultHandler = new ResultHandler(new CodeMessageCallback() {
                @Override
                public void onFailure(int code, String message) {
                    Log.i(TAG, "resultMsg = " + message);
                    hideLoading();
                }

                @Override
                public void onSuccess(int code, String message, int fileId) {
                    hideLoading();
                    mediaIds.add(fileId);
                }
            });
            // The upload kind is "video" when shareType is 2 and "picture" otherwise.
            RequestManager.getInstance().uploadFile(filePath, resultHandler, shareType == 2 ? "video" : "picture");
        }
    }

    /**
     * Disables the send button until a report callback in submitReport() or a failed upload
     * re-enables it. This blocks a second submit while one is in flight.
     */
    private void showUploading() {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                sendButton.setViewDisable();
                showProgressDialogRes(R.string.upload_in_progress);
            }
        });
    }

    /**
     * Posted to the main thread because the report callback calls it. It hides the progress
     * dialog, shows the success toast and closes the activity.
     */
    private void onUploadSuccess() {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                ToastUtils.show(R.string.upload_success);
                ReportActivity.this.finish();
            }
        });
    }

    /**
     * Re-enables sending so the user can retry. Called from the worker in submit() when fewer ids
     * than items are present, and from the report failure callback.
     */
    private void onUploadFailed() {
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                sendButton.setViewEnable();
                hideLoading();
                ToastUtils.show(R.string.upload_failed);
            }
        });
    }

    private void openLocationList() {
        // Request code 1000; onActivityResult replaces poiInfo with the returned "poi_info" place
        // and shows its name.
        startActivityForResult(new Intent(this, LocationListActivity.class),
                1000);
    }

    /**
     * Null locations are ignored. Each fix gets a new GeoCoder; only the reverse result is
     * handled, and the forward geocode callback is left empty.
     */
    private void reverseGeocode(BDLocation location) {
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            GeoCoder geoCoder = GeoCoder.newInstance();
            OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult result) {
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    // On a failed or empty result poiInfo and the label stay as they were. On
                    // success a new PoiInfo, with the address as both name and address, replaces
                    // poiInfo, even one picked from the list.
                    if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                        String address = result.getAddress();
                        if (!TextUtils.isEmpty(address)) {
                            PoiInfo info = new PoiInfo();
                            info.location = result.getLocation();
                            info.address = address;
                            info.name = address;
                            poiInfo = info;
                            locationText.setText(address);
                        }
                    }
                }
            };
            geoCoder.setOnGetGeoCodeResultListener(listener);
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
        }
    }

    /**
     * The last cell is the add cell, so tapping it opens the album; any other position previews
     * that item.
     */
    private void onGridItemClick(int position) {
        if (position == imageAdapter.getCount() - 1) {
            openAlbum();
        } else {
            previewImage(position);
        }
    }

    private void showTimeDialog() {
        // Builds a new dialog on each call and reassigns the picker fields that uiHandler and the
        // checkbox listener write to. The pickers start at the current time and can be edited only
        // while syncing is off.
        if (!isFinishing()) {
            final View startView = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_change_time, null);
            datePicker = (DatePicker) startView.findViewById(R.id.date);
            Calendar calendar = Calendar.getInstance();
            //设置最大年限
            calendar.set(2037, Calendar.DECEMBER, 31);
            datePicker.setMaxDate(calendar.getTimeInMillis());
            //设置最小年限
            calendar.set(2008, Calendar.JANUARY, 1);
            datePicker.setMinDate(calendar.getTimeInMillis());
            hourPicker = (NumberPicker) startView.findViewById(R.id.hour);
            minutePicker = (NumberPicker) startView.findViewById(R.id.minute);
            secondPicker = (NumberPicker) startView.findViewById(R.id.second);
            hourPicker.setEnabled(!syncSystemTime);
            minutePicker.setEnabled(!syncSystemTime);
            secondPicker.setEnabled(!syncSystemTime);
            datePicker.setEnabled(!syncSystemTime);
            syncTimeCheckBox = (CheckBox) startView.findViewById(R.id.syn_system_time);
            syncTimeCheckBox.setChecked(syncSystemTime);
            syncTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking reloads the device time into the fields, pickers and date.
                    // Unchecking only unlocks the pickers; the timer task then stops ticking
                    // because it reads this checkbox.
                    syncSystemTime = isChecked;
                    hourPicker.setEnabled(!syncSystemTime);
                    minutePicker.setEnabled(!syncSystemTime);
                    secondPicker.setEnabled(!syncSystemTime);
                    datePicker.setEnabled(!syncSystemTime);
                    if (isChecked) {
                        Calendar calendar = Calendar.getInstance();
                        hour = calendar.get(Calendar.HOUR_OF_DAY);
                        minute = calendar.get(Calendar.MINUTE);
                        second = calendar.get(Calendar.SECOND);
                        hourPicker.setValue(hour);
                        minutePicker.setValue(minute);
                        secondPicker.setValue(second);
                        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
                    }

                }
            });
            datePicker.setCalendarViewShown(false);
            // The hour picker runs 0–23, and the minute and second pickers 0–59. The maximums are
            // set before the values so the current time fits.
            hourPicker.setMaxValue(23);
            minutePicker.setMaxValue(59);
            secondPicker.setMaxValue(59);
            Calendar mycalendar = Calendar.getInstance();
            hour = mycalendar.get(Calendar.HOUR_OF_DAY);
            minute = mycalendar.get(Calendar.MINUTE);
            second = mycalendar.get(Calendar.SECOND);
            hourPicker.setValue(hour);
            minutePicker.setValue(minute);
            secondPicker.setValue(second);

            // stop a clock left running by an earlier dialog
            cancelTimer();
            // The new Timer runs the task at once and then every 1000 ms on its own background
            // thread.
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Ticks only while the sync box is checked. It increments second off the main
                    // thread and wraps 60 to 0, and leaves the minute and hour rollover to
                    // uiHandler, which reads 0 as the boundary.
                    if (syncTimeCheckBox.isChecked()) {
                        Message message = new Message();
                        second = second + 1;
                        if (second == 60) {
                            second = 0;
                        }
                        message.arg1 = second;
                        uiHandler.sendMessage(message);
                    }
                }
            };
            timer.schedule(timerTask, 0, 1000);

            AlertDialog.Builder startBuilder = new AlertDialog.Builder(this);
            startBuilder.setTitle(R.string.setting_time);
            startBuilder.setView(startView);
            startBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Formats the picked moment as yyyy-MM-dd HH:mm:ss with two-digit fields.
                    // DatePicker months are zero-based, so month index 2 becomes "03" and hour 9
                    // becomes "09". submitReport() reads this summary as the occurrence time.
                    DecimalFormat df = new DecimalFormat("00");
                    String time = datePicker.getYear() + "-" + df.format(datePicker.getMonth() + 1)
                            + "-" + df.format(datePicker.getDayOfMonth());
                    time = time + " " + df.format(hourPicker.getValue())
                            + ":" + df.format(minutePicker.getValue()) + ":"
                            + df.format(secondPicker.getValue());
                    Logger.log(TAG, "time:" + time + "month:" + datePicker.getMonth());
                    dateTimePreference.setSummary(time);
                }
            });
            startBuilder.setNegativeButton(R.string.not, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling the dialog stops the clock; the summary keeps its earlier value.
                    cancelTimer();
                }
            });
            startBuilder.show();
        }
    }

    /**
     * Each part is checked for null and then nulled, so repeated calls, such as from the cancel
     * button and then onDestroy, do nothing extra. cancel() stops the timer thread, and purge()
     * drops cancelled tasks from its queue.
     */
    private void cancelTimer() {
        Logger.log(TAG, "canerTimerTask");
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge(); //将原任务从队列中移除
            timer = null;
        }
    }

    private void registerLocationListener() {
        Log.e(TAG, "Register location listener...");
        // Location updates start only if LocationHelper accepts the listener.
        boolean listenerValid = LocationHelper.getInstance().addListener(locationListener);
        if (listenerValid) {
            Log.e(TAG, "Register success! Start location listening...");
            LocationHelper.getInstance().startLocation();
        }
    }

    private void refreshImageState() {
        if (shareType == 2) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with ReportActivityHolder.clear() in onDestroy.
        ReportActivityHolder.setActivity(this);
        setContentView(R.layout.report_layout);

        Intent intent = getIntent();
        // Both extras default to 1 when absent.
        shareType = intent.getIntExtra("share_type", 1);
        uploadType = intent.getIntExtra("upload_type", 1);
        String title = getString(R.string.share_picture_title);
        setTopTitle(shareType == 2 ?
                getString(R.string.share_video_title) : title);

        contentEdit = (EditText) findViewById(R.id.contentET);
        GridView imageGrid = (GridView) findViewById(R.id.imageGrid);
        findViewById(R.id.location_layout).setOnClickListener(this);
        locationText = (TextView) findViewById(R.id.locationText);

        imageAdapter = new ReportGridAdapter(this, R.layout.report_grid_item);
        imageAdapter.setMode(shareType);
        imageGrid.setAdapter(imageAdapter);
        String singlePath = intent.getStringExtra("singleImagePath");
        // A single path and a selected list can both be given; the single path goes first in the
        // grid.
        if (!TextUtils.isEmpty(singlePath)) {
            MediaItem item = new MediaItem();
            item.setPath(singlePath);
            imageAdapter.add(item);
        }
        ArrayList<MediaItem> list = intent.getParcelableArrayListExtra("selected_image_items");
        if (list != null) {
            imageAdapter.addAll(list);
        }
        // Trailing add cell, appended after all real items; openAlbum, onGridItemClick and
        // submit() count on it being last.
        imageAdapter.add(new MediaItem());
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGridItemClick(position);
            }
        });

        sendButton = (SendTextView) findViewById(R.id.sendBtn);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(this);
        refreshImageState();

        registerLocationListener();

        //====举报===========================
        violationLayout = (LinearLayout) findViewById(R.id.ll_violation);
        if (uploadType == 2) {
            violationLayout.setVisibility(View.VISIBLE);
        } else {
            violationLayout.setVisibility(View.GONE);
        }
        occurContentEdit = (EditText) findViewById(R.id.et_occur_content);
        carNumEdit = (EditText) findViewById(R.id.et_car_num);
        occurDescribeEdit = (EditText) findViewById(R.id.et_occur_describe);
        occurAddressEdit = (EditText) findViewById(R.id.et_occur_address);
        dateTimePreference = (MyTextPreference) findViewById(R.id.date_time_textpreference);
        dateTimePreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_layout:
                openLocationList();
                break;

            case R.id.sendBtn:
                submit();
                break;

            case R.id.rl_back:
                closeActivity();
                break;

        }
    }

    private void closeActivity() {
        KeyboardUtils.hideSoftInput(contentEdit);
        finish();
    }

    private void submit() {
        // Checks run in order: network, login, text, at least one media item, then a place. Each
        // failed check shows a toast and returns before the send button is disabled, so the user
        // can correct the input and tap again.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(R.string.network_unavailable);
            return;
        }
        userToken = MyApplication.getInstance().getUserId();
        if (TextUtils.isEmpty(userToken)) {
            ToastUtils.show(R.string.login_tip);
            return;
        }
        textContent = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(textContent)) {
            ToastUtils.show(R.string.text_input_tips);
            return;
        }
        int count = imageAdapter.getCount() - 1;
        if (count <= 0) {
            ToastUtils.show(R.string.images_not_enough);
            return;
        }
        // The label text wins over the geocoded or picked address. With no place yet, poiInfo is
        // null and the location tip is shown.
        address = locationText.getText().toString().trim();
        if (poiInfo != null) {
            poiInfo.address = address;
        }
        if (poiInfo == null || TextUtils.isEmpty(poiInfo.address)) {
            ToastUtils.show(R.string.location_fetch_tips);
            return;
        }
        // Runs on ThreadManager's fixed pool. showUploading, the failure path and submitReport
        // post their UI work back to the main thread. The report is sent only when mediaIds holds
        // at least as many ids as there are real items.
        ThreadManager.getInstance().executeFixed(new Runnable() {
            @Override
            public void run() {
                showUploading();
                uploadImages();
                if (mediaIds.size() >= imageAdapter.getCount() - 1) {
                    submitReport();
                } else {
                    onUploadFailed();
                }
            }
        });
    }

    private void submitReport() {
        // Builds and sends the report on the main thread. Message type is 2 for any shareType
        // other than 1. The result callbacks re-enable the send button, then close the screen or
        // show the failure toast.
        ThreadManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CarLogReport carLogReport = new CarLogReport(new DualActionCallback() {
                    @Override
                    public void onSuccess() {
                        sendButton.setViewEnable();
                        onUploadSuccess();
                    }

                    @Override
                    public void onFailure() {
                        sendButton.setViewEnable();
                        onUploadFailed();
                    }
                });
                // The login account is set from the user id.
                carLogReport.setSessionId(MyApplication.getInstance().getSessionId());
                carLogReport.setLoginAccount(MyApplication.getInstance().getUserId());
                carLogReport.setMsgType(shareType != 1 ? 2 : 1);
                carLogReport.setTextContent(textContent);
                // A place without coordinates, such as a list place that has none, sends longitude
                // and latitude as 0.0.
                LatLng latLng = poiInfo.location;
                if (latLng == null) {
                    carLogReport.setLongitude(0.0);
                    carLogReport.setLatitude(0.0);
                } else {
                    carLogReport.setLongitude(latLng.longitude);
                    carLogReport.setLatitude(latLng.latitude);
                }
                carLogReport.setAddr(address);
                carLogReport.setMediaIds(mediaIds);
                carLogReport.setType(uploadType);
                // For upload type 2, the occurrence-content field replaces the main text set
                // above. The occurrence time is the one shown in the time row
                // (yyyy-MM-dd HH:mm:ss); a row that holds no time gives the moment of sending.
                if (uploadType == 2) {
                    // These fields are read as typed, without trimming, unlike the main text.
                    carLogReport.setCarNum(carNumEdit.getText().toString());
                    carLogReport.setTextContent(occurContentEdit.getText().toString());
                    carLogReport.setOccurAddress(occurAddressEdit.getText().toString());
                    carLogReport.setOccurDescribe(occurDescribeEdit.getText().toString());
                    long occurTime = CommonUtils.parseOccurTime(dateTimePreference.getSummary());
                    carLogReport.setOccurTime(occurTime != 0 ? occurTime : System.currentTimeMillis());
                }

                RequestManager.getInstance().submit(carLogReport);
            }
        });
    }

    private void openAlbum() {
        // Allows 1 video when shareType is 2 and 9 pictures otherwise. Example: 9 pictures fill 10
        // entries, the count is 9 ≥ 9, and the limit toast appears instead of the album.
        int imageCount = imageAdapter.getCount() - 1;
        int maxCount = shareType == 2 ?
                1 : 9;
        if (imageCount >= maxCount) {
            String imagesTip = getString(R.string.max_images_tip, 9);
            ToastUtils.showText(shareType == 2 ? getString(R.string.max_videos_tip) : imagesTip);
        } else {
            Intent intent = new Intent(this, AlbumActivity.class);
            // Sends the current item count and share type; the picks come back under request code
            // 1002.
            intent.putExtra("current_selected_count", imageCount);
            intent.putExtra("share_type", shareType);
            startActivityForResult(intent, 1002);
        }
    }

    public void previewImage(int position) {
        // Only the picture branch opens anything: a preview of the full list at the tapped
        // position under request code 1003, whose result replaces the grid.
        if (shareType == 2) {
            MediaItem item = (MediaItem) imageAdapter.getItem(position);
            String videoPath = item.getPath();

        } else {
            Intent intent = new Intent(this, PhotoPreviewActivity.class);
            intent.putExtra("current_click_pos", position);
            intent.putParcelableArrayListExtra("current_image_items",
                    imageAdapter.getMediaItems());
            startActivityForResult(intent, 1003);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    protected void addImage(String tempFile) {
        // Takes the add cell off the end, appends the new item and re-adds the cell so it stays
        // last. Example: [a, +] becomes [a, new, +].
        int position = imageAdapter.getCount();
        Object item = imageAdapter.getItem(position - 1);
        imageAdapter.remove(item);

        MediaItem mediaItem = new MediaItem();
        mediaItem.setPath(tempFile);
        imageAdapter.add(mediaItem);
        imageAdapter.add(new MediaItem());
        refreshImageState();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, leaving the grid and place unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1003: {
                    // Preview result: the grid is rebuilt from the returned list, which may have
                    // had items removed. A null list leaves only the add cell.
                    ArrayList<MediaItem> previewItems = data.getParcelableArrayListExtra(
                            "current_image_items");
                    imageAdapter.clear();
                    if (previewItems != null) {
                        imageAdapter.addAll(previewItems);
                    }
                    imageAdapter.add(new MediaItem());
                    refreshImageState();
                    break;
                }
                case 1002: {
                    // Album result: the add cell is removed, the picks are appended after the
                    // existing items, and a new add cell closes the list.
                    ArrayList<MediaItem> list = data.getParcelableArrayListExtra("selected_image_items");
                    int position = imageAdapter.getCount();
                    Object item = imageAdapter.getItem(position - 1);
                    imageAdapter.remove(item);
                    imageAdapter.addAll(list);
                    imageAdapter.add(new MediaItem());
                    refreshImageState();
                    break;
                }
                case 1000: {
                    // The picked place replaces any geocoded one and its name is shown. A later
                    // reverse-geocode result can still overwrite it.
                    poiInfo = data.getParcelableExtra("poi_info");
                    locationText.setText(poiInfo.name);
                    break;
                }
            }
        }
    }

    /**
     * Unregisters from the shared LocationHelper and stops the time dialog's clock so neither
     * keeps calling back into this activity after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener from the shared helper comes before the adapter is cleared.
        LocationHelper.getInstance().removeListener(locationListener);
        cancelTimer();
        ReportActivityHolder.clear();
        imageAdapter.clear();
    }
}
