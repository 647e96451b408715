/*
 * Drives the live camera preview tab. It connects to a dash camera over Wi-Fi through
 * RtspClientManager, walks the device through a chain of request-and-reply messages, and plays the
 * RTSP sub-stream on a SurfaceView with the PlayM4 Player and NPClient. Device replies arrive in
 * onData, which keeps per-session flags and the shared errorMessage and hands every UI change to
 * UiHandler by message code. startPlay creates the native client, whose onNPCData callback opens
 * the player port and feeds it video; stopPlay releases both and runs on pause and on any
 * disconnect. Wi-Fi and device callbacks switch between a not-connected panel and the idle
 * preview, while the zoom, back and key handlers toggle a landscape full-screen layout.
 */
package com.hikvision.automobile.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.haizhen.customone.R;
import com.hikvision.automobile.activity.FAQActivity;
import com.hikvision.automobile.activity.HikPlayActivity;
import com.hikvision.automobile.activity.ImageViewActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.callback.DataListener;
import com.hikvision.automobile.callback.EventNotifier;
import com.hikvision.automobile.config.LogTags;
import com.hikvision.automobile.model.GetDeviceInfoJson;
import com.hikvision.automobile.model.GetSDInfoJson;
import com.hikvision.automobile.model.GetTokenNumberJson;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.model.TakePhotoJson;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.DisplayTextUtils;
import com.hikvision.automobile.utils.DisplayUtils;
import com.hikvision.automobile.utils.FileUtils;
import com.hikvision.automobile.utils.FirmwareUpdater;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.ResponseParser;
import com.hikvision.automobile.utils.RtspClientManager;
import com.hikvision.automobile.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.MediaPlayer.PlayM4.Player;
import org.hik.np.NPClient;
import org.hik.np.NPClientCB;

/**
 * Preview realtime video stream from the camera.<br/>
 * Also shows the latest captured picture or video in the bottom area.
 */
public class CameraFragment extends BaseFragment
        implements View.OnClickListener, DataListener, NPClientCB.NPCDataCB, NPClientCB.NPCMsgCB {
    public static final String TAG = CameraFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it. initViews assigns the Player singleton, and startPlay
     * refuses to run while it is null.
     */
    public static Player player = null;
    /**
     * Player port from getPort. startPlay accepts only 0 to 15, and stopPlay sets it back to -1
     * after freeing the port, so -1 means no port is held.
     */
    static int portId = -1;
    /**
     * Source buffer size passed to openStreamAdvanced: 1024 * 1024 * 2 = 2,097,152 bytes.
     */
    private static int streamBufferSize = 1024 * 1024 * 2;
    /**
     * Static, so the landscape state is shared across instances; onDestroy resets it to false.
     * onClick, the back-key listener and the disconnect paths read it to choose between
     * enterFullscreen, exitFullscreen and resetLayout.
     */
    public static boolean isFullScreen = false;
    /**
     * Text for the next toast. onData writes it before posting handler message 0, 3 or 6, and the
     * handler reads it later, so a newer write made before the message runs replaces the text that
     * is shown.
     */
    private static String errorMessage = "";

    private Button playButton;
    private TextView recordTitle;
    private RelativeLayout titleBar;
    private ProgressBar connectProgress;
    private RelativeLayout notConnectLayout;
    private Button connectButton;
    private RelativeLayout connectLayout;
    private Button captureButton;
    private Button recordButton;
    /**
     * Most recent capture parsed by refreshLatestFile. Tapping the latest-file area opens it, and
     * clearLatestFile sets it to null so that tap does nothing.
     */
    private TakePhotoJson latestFile;
    /**
     * Added in onCreate and removed in onDestroy; its onEvent body is empty.
     */
    private EventNotifier.EventListener deviceListener;
    private LinearLayout redLine;
    private LinearLayout redLineLandscape;
    /**
     * Counts failed sends of command 257. onData retries, restarts the client on the third failure
     * and gives up after the fifth; any 257 reply resets it to 0.
     */
    private int sendFailCount;
    
    private ImageView surfaceCover;
    private FrameLayout videoFrame;
    private RelativeLayout bottomBarPreview;
    private RelativeLayout userLayout;
    private ImageButton stopPreviewButton;
    private ImageButton zoomButton;
    private ImageView recordIcon;
    private SurfaceView playerSurface;
    private SurfaceHolder surfaceHolder;
    private LinearLayout helpLayout;

    /**
     * Display states for showState. -1 and -2 also serve as UiHandler message codes, where both
     * run onDeviceDisconnected and -1 also resets the manager's connection. In showState only
     * STATUS_HIDDEN and STATUS_IDLE change the layout; other values are only logged.
     */
    private final int STATUS_HIDDEN = -1;
    private final int STATUS_FAILED = -2;
    private final int STATUS_IDLE = 0;
    private final int STATUS_CONNECTED = 2;
    private final int STATUS_RECORDING = 3;
    private final int STATUS_STOPPED = 4;
    private final int STATUS_ERROR = 5;
    private final int STATUS_UPGRADE = 6;
    private final int STATUS_REBOOT = 7;

    private ImageButton backButton = null;
    private RelativeLayout backLayout = null;

    private RelativeLayout latestFileLayout = null;
    private ImageView thumbView = null;
    private ImageView videoPlayIcon = null;
    private TextView fileNameView = null;
    private TextView pictureLabel = null;
    private TextView videoLabel = null;

    /**
     * Built once, when the fragment is constructed, from the device IP known at that moment, so
     * this instance keeps that address even if the manager's IP changes later.
     */
    private String streamUrl = "rtsp://" + RtspClientManager.getInstance().getDeviceIp() + "/ch1/sub/av_stream";
    private NPClient npClient = null;
    private NPClient.NPCSignalProtocol signalProtocol = null;
    /**
     * Handle returned by npcCreate, -1 when none. streamOpened is set once onNPCData has run the
     * player open steps and gates the bottom-bar toggle. playStarted is set only when startPlay
     * reaches its end.
     */
    private int clientId = -1;
    private boolean streamOpened = false;
    private boolean playStarted = false;
    /**
     * Cleared in onPause and set in onResume. The device-info reply posts the firmware check
     * (message 5) only while this is true.
     */
    private boolean isResumed = true;
    private boolean isVisible = false;

    /**
     * Camera type and firmware version from the device-info reply. saveDeviceInfo persists both,
     * and a successful app_upgrade notice replaces firmVersion with the updater's latest version.
     */
    private String deviceType = "";
    private String firmVersion = "";
    /**
     * Blink timer for the record icon. Message 15 creates it only when null, so repeated record
     * notices keep a single timer; message 16 and onDestroy cancel it and set it back to null.
     */
    private Timer recordTimer = null;
    private View emptyView = null;

    /**
     * Registered in initListeners for the sleep, screen-on, screen-off and user-present actions,
     * but only the sleep action acts: it finishes the host activity unless the activity is already
     * gone.
     */
    private final BroadcastReceiver sleepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isActivityGone() && intent.getAction()
                    .equalsIgnoreCase("org.videolan.vlc.SleepIntent")) {
                getActivity().finish();
            }
        }
    };

    /**
     * Tracks the SD_rm and SD_insert notices. While false, file_new notices are ignored, so the
     * latest-file area is not refreshed.
     */
    private boolean sdInserted = true;
    /**
     * Mirrors whether the connect button or the progress bar is showing; written on the UI thread
     * by showConnecting and hideConnecting.
     */
    private boolean buttonVisible = true;
    /**
     * Bound to the looper of the thread that constructs the fragment. Every UI change triggered by
     * onData, the blink timer or the record countdown goes through it by message code.
     */
    private final Handler uiHandler = new UiHandler(this);

    /**
     * Seconds elapsed in the event-record countdown, from 0 to 6; message 20 resets it to 0.
     */
    int recordCountdown = 0;
    Handler timerHandler = new Handler(); //Handler for Countdown
    //Task for Countdown
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Message 18 shows 6s and posts this task after one second. Runs one to six raise the
            // count to 1..6 and post message 19, which shows 5s down to 0s. The seventh run, about
            // seven seconds in, sees 6 and posts message 20, which re-enables the button. The task
            // reposts itself only in the else branch, so it stops once the count reaches 6.
            if (recordCountdown == 6) {
                uiHandler.sendEmptyMessage(20);
            } else {
                recordCountdown++;
                uiHandler.sendEmptyMessage(19); //Refresh Record Button for each second
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Posts to the UI thread, so onData and the Wi-Fi callbacks can call it from any thread; it
     * does nothing once the activity is gone. HIDDEN shows the not-connected panel and help and
     * hides the surface. IDLE shows the surface under its cover with the play button and leaves
     * playback to a tap.
     */
    private void showState(final int displayState) {
        if (!isActivityGone()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "show type is " + displayState);
                    switch (displayState) {
                        case STATUS_HIDDEN:
                            // hide camera surface and loading, display not connected
                            notConnectLayout.setVisibility(View.VISIBLE);
                            connectLayout.setVisibility(View.GONE);
                            playButton.setVisibility(View.GONE);
                            zoomButton.setVisibility(View.GONE);
                            redLine.setVisibility(View.GONE);
                            redLineLandscape.setVisibility(View.GONE);
                            hideCover();
                            playerSurface.setVisibility(View.GONE);
                            helpLayout.setVisibility(View.VISIBLE);
                            recordTitle.setText(R.string.connect_car_record);
                            break;
                        case STATUS_IDLE:
                            // show camera surface and play button
                            notConnectLayout.setVisibility(View.GONE);
                            connectLayout.setVisibility(View.VISIBLE);
                            showCover();
                            playerSurface.setVisibility(View.VISIBLE);
                            helpLayout.setVisibility(View.GONE);
                            playButton.setVisibility(View.VISIBLE);
                            redLine.setVisibility(View.GONE);
                            redLineLandscape.setVisibility(View.GONE);
                            zoomButton.setVisibility(View.GONE);
                            recordTitle.setText(R.string.car_record);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * File type 3 opens the video player with the file URL and its thumbnail as the cover. Any
     * other type opens the image viewer, with the URL under the same videoPath key. A null file,
     * as left by clearLatestFile, does nothing.
     */
    private void openMedia(TakePhotoJson myPhoto) {
        if (myPhoto != null) {
            Intent intent;
            if (myPhoto.getFileType() == 3) {
                intent = new Intent(getActivity(), HikPlayActivity.class);
                intent.putExtra("videoPath", myPhoto.getUrl());
                intent.putExtra("VideoCover", myPhoto.getThumbnailUrl());
            } else {
                intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.putExtra("videoPath", myPhoto.getUrl());
            }
            startActivity(intent);
        }
    }

    /**
     * A reply rval of 0 shows the success toast; any other value shows the failure toast.
     */
    private void showPhotoResult(String msg) {
        int rval = ResponseParser.parseRval(msg);
        if (rval != 0) {
            String errMsg = getResources().getString(R.string.take_photo_failed);
            Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();

        } else {
            String success = getString(R.string.take_photot_success);
            Toast.makeText(getActivity(), success, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refresh the latest file thumb and display it
     */
    private void refreshLatestFile(String msg) {
        Logger.i(LogTags.TAG, msg);
        // The view fields are checked first because initViews can return before finding them when
        // connectLayout or latestFileLayout is missing. This method also runs from clearLatestFile
        // on every disconnect.
        if ((null == thumbView) || (null == videoPlayIcon)) {
            return;
        }
        if (null == videoLabel || null == pictureLabel) {
            return;
        }

        if (null == fileNameView) return;

        // An empty message, which clearLatestFile passes, resets the thumbnail to the default
        // image and clears the name and both labels.
        if (CommonUtils.isEmpty(msg)) {
            Glide.with(getContext()).load(Integer.valueOf(R.drawable.img_default_image))
                    .placeholder(R.drawable.img_default_image).error(R.drawable.img_default_image)
                    .into(thumbView);
            videoPlayIcon.setVisibility(View.GONE);
            fileNameView.setText("");
            pictureLabel.setVisibility(View.GONE);
            videoLabel.setVisibility(View.GONE);
        } else {
            latestFile = parseTakePhoto(msg);
            if (latestFile != null) {
                String fullName = latestFile.getParam();
                fileNameView.setText(FileUtils.getFileName(fullName));
                // The file type set by parseTakePhoto picks the placeholder and labels: type 3
                // shows the play icon and the video label, and any other type shows the picture
                // label.
                if (latestFile.getFileType() == 3) {
                    Glide.with(getContext()).load(latestFile.getThumbnailUrl())
                            .placeholder(R.drawable.img_default_video).error(R.drawable.img_default_video)
                            .into(thumbView);
                    videoPlayIcon.setVisibility(View.VISIBLE);
                    videoLabel.setVisibility(View.VISIBLE);
                    pictureLabel.setVisibility(View.GONE);
                } else {
                    Glide.with(getContext()).load(latestFile.getThumbnailUrl())
                            .placeholder(R.drawable.img_default_image).error(R.drawable.img_default_image)
                            .into(thumbView);
                    videoPlayIcon.setVisibility(View.GONE);
                    videoLabel.setVisibility(View.GONE);
                    pictureLabel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The param field holds the file's device path. Paths accepted by
     * RtspClientManager.isEventFile get type 2 and all others type 3. The download URL and the
     * thumbnail path are both derived from that same path.
     */
    private TakePhotoJson parseTakePhoto(String msg) {
        TakePhotoJson photoJson = JSON.parseObject(msg, TakePhotoJson.class);
        if (RtspClientManager.isEventFile(photoJson.getParam())) {
            photoJson.setFileType(2);
        } else {
            photoJson.setFileType(3);
        }
        photoJson.setUrl(RtspClientManager.buildDownloadUrl(photoJson.getParam()));
        photoJson.setThumbnailUrl(
                FileUtils.getThumbnailPath(RtspClientManager.buildDownloadUrl(photoJson.getParam())));
        return photoJson;
    }

    /**
     * Register some command we concerned(take photo, record)
     */
    private void subscribeEvents() {
        // Registers these message ids with the manager under this class's simple name, with this
        // fragment as the listener; onData switches on the same ids.
        List<Integer> events = new ArrayList<Integer>();
        events.add(769);
        events.add(513);
        events.add(7);
        events.add(-10);
        events.add(4);
        events.add(257);
        events.add(258);
        events.add(1);
        events.add(-9);
        events.add(11);
        events.add(100);
        events.add(1280);
        RtspClientManager.getInstance().register(CameraFragment.class.getSimpleName(), events, this);
    }

    /**
     * API levels above 10 open the Wi-Fi settings screen and older ones the wireless settings
     * screen; FLAG_ACTIVITY_NEW_TASK starts it as its own task.
     */
    private void openWifiSettings() {
        // Start setting activity
        if (android.os.Build.VERSION.SDK_INT > 10) {
            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void showCover() {
        // Checks visibility first, so repeated calls do not restart the 800 ms fade. The preview
        // bottom bar is shown together with the cover.
        if (surfaceCover.getVisibility() != View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            anim.setDuration(800);
            surfaceCover.setAnimation(anim);
            surfaceCover.setVisibility(View.VISIBLE);
            bottomBarPreview.setVisibility(View.VISIBLE);
        }
    }

    private void hideCover() {
        // Mirrors showCover with a fade-out. A cover that is already hidden is left alone, and so
        // is the bottom bar.
        if (surfaceCover.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            anim.setDuration(800);
            surfaceCover.setAnimation(anim);
            surfaceCover.setVisibility(View.GONE);
            bottomBarPreview.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the connect button for the progress bar on the UI thread. onData and the Wi-Fi
     * callbacks end it with hideConnecting once a reply, a failure or a network change arrives.
     */
    private void showConnecting() {
        if (!isActivityGone()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectButton.setVisibility(View.GONE);
                    connectProgress.setVisibility(View.VISIBLE);
                    buttonVisible = false;
                }
            });
        }
    }

    private void hideConnecting() {
        if (!isActivityGone()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectButton.setVisibility(View.VISIBLE);
                    connectProgress.setVisibility(View.GONE);
                    buttonVisible = true;
                }
            });
        }
    }

    private void clearLatestFile() {
        latestFile = null;
        refreshLatestFile("");
    }

    private void enterFullscreen() {
        int NavMenuHeight = 0;
        if (getActivity() != null) {
            NavMenuHeight = DisplayUtils.getNavigationBarHeight(getActivity());
            // Requests landscape and the full-screen flag, then hides the title bar, connection
            // panel, portrait red line and tabs. The landscape red line is shown unless the isdv
            // preference is true.
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//切换为横屏显示
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        titleBar.setVisibility(View.GONE); //隐藏上部标题栏
        connectLayout.setVisibility(View.GONE);//隐藏界面中部连接信息
        boolean isDv = PreferencesUtils.getBooleanPref(getActivity(), "isdv");
        redLine.setVisibility(View.GONE); //隐藏上部红线
        if (isDv == true) {
            redLineLandscape.setVisibility(View.GONE);
        } else {
            redLineLandscape.setVisibility(View.VISIBLE);
        }
        // The tab calls that follow cast the host to MainActivity, so enterFullscreen,
        // exitFullscreen and resetLayout all require this fragment to sit in a MainActivity.
        backLayout.setVisibility(View.VISIBLE); //显示返回键布局
        ((MainActivity) getActivity()).hideTabs(); //隐藏底部Tab

        //获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeightWithStatusBar = dm.heightPixels;//获取屏幕高度
        // The surface width is the reported width plus the navigation bar height, and its height
        // is the full reported height. For example, a 1920 x 1080 reading with a 126-pixel bar
        // gives a 2046 x 1080 surface.
        int screenWidthWithNav = screenWidth + NavMenuHeight;
        //重新设置视频显示宽高
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenWidthWithNav,
                screenHeightWithStatusBar);
        playerSurface.setLayoutParams(param);
        isFullScreen = true;

        zoomButton.setImageResource(R.drawable.btn_play_zoomin_bg);
    }

    private void exitFullscreen() {
        if (getActivity() != null) {
            // Restores portrait, the title bar, connection panel and tabs, and the portrait red
            // line unless isdv is true.
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换为竖屏显示
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        titleBar.setVisibility(View.VISIBLE); //显示标题栏
        connectLayout.setVisibility(View.VISIBLE); //显示连接布局
        boolean isDv = PreferencesUtils.getBooleanPref(getActivity(), "isdv");
        redLineLandscape.setVisibility(View.GONE); // 横屏红线隐藏
        if (isDv == true) {
            redLine.setVisibility(View.GONE);
        } else {
            redLine.setVisibility(View.VISIBLE); //显示红线
        }
        backLayout.setVisibility(View.GONE);//屏幕上部布局隐藏
        ((MainActivity) getActivity()).showTabs(); //显示底部Tab

        //获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        //重新设置视频显示宽高
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenWidth,
                DisplayTextUtils.dpToPx(getActivity(), 240));
        playerSurface.setLayoutParams(param);
        isFullScreen = false;

        zoomButton.setImageResource(R.drawable.btn_play_zoomout_bg);
    }

    /**
     * Used on disconnect and on resume instead of exitFullscreen. It restores the portrait size,
     * title bar and tabs but leaves the connection panel and red lines alone, because its callers
     * set those through showState and their own visibility calls.
     */
    private void resetLayout() {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换为竖屏显示
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        titleBar.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).showTabs();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        //重新设置视频显示宽高
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(screenWidth,
                DisplayTextUtils.dpToPx(getActivity(), 240));
        playerSurface.setLayoutParams(param);
        isFullScreen = false;

        zoomButton.setImageResource(R.drawable.btn_play_zoomout_bg);
    }
    
    private void takePhoto() {
        // Sends command 769 and blocks the capture button for two seconds, after which message 17
        // makes it clickable again. The result comes back to onData as a 769 reply or a send
        // failure, and both are shown through message 11.
        RtspClientManager.getInstance().sendParams(769, null, null);

        captureButton.setClickable(false);
        uiHandler.sendEmptyMessageDelayed(17, 2000); //禁止按钮点击两秒钟
    }

    private void startRecord() {
        // Sends command 513. On rval 0, onData case 513 starts the six-second button countdown; on
        // -1 or -2 it shows a failure toast.
        RtspClientManager.getInstance().sendParams(513, null, null);

    }

    private void startPlay() {
        // Posts message 21 first, so the red lines are placed from the current redLinePercent even
        // if a later step fails. The steps run in order: get a player port, create the client for
        // streamUrl, set the message callback, then open; onNPCData then opens the stream on that
        // port. Each failure logs and returns with playStarted still false, so the play button can
        // try again.
        uiHandler.sendEmptyMessage(21);

        if (player == null || npClient == null || signalProtocol == null) {
            Logger.e(TAG, "startPlay player == null  || npclient == null || NPCProtocol == null");
            return;
        }

        playButton.setVisibility(View.GONE);
        zoomButton.setVisibility(View.VISIBLE);

        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        portId = player.getPort();
        if ((portId < 0) || (portId > 15)) {
            Logger.e(TAG, "startPlay getPort fail portID=" + portId);
            return;
        }

        clientId = npClient.npcCreate(streamUrl, 0);
        if (clientId < 0) {
            Logger.e(TAG, "startPlay npcCreate fail clientID=" + clientId);
            return;
        }

        // zero-terminated copy of the stream url for the native client
        byte szUrl[] = null;
        // For a URL of n bytes, szUrl has n + 1 bytes and the last one is 0. For example, a
        // 40-byte URL gives a 41-byte array whose index 40 holds the 0.
        if (null != streamUrl) {
            byte uri[] = streamUrl.getBytes();
            try {
                szUrl = new byte[uri.length + 1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < uri.length; i++) {
                szUrl[i] = uri[i];
                Logger.d(TAG, "NPCCreate szUrl[" + i + "]=" + szUrl[i]);
            }
            szUrl[szUrl.length - 1] = 0;
        }

        int nRet = npClient.npcSetMsgCallBack(clientId, this, szUrl);
        if (nRet != 0) {
            Logger.e(TAG, "startPlay npcSetMsgCallBack fail nRet=" + nRet);
            return;
        }

        int nopen = npClient.npcOpen(clientId, this, szUrl);
        if (nopen != 0) {
            Logger.e(TAG, "startPlay npcOpen fail nopen=" + nopen);
            return;
        }

        // Reached only when every step succeeded. The play button checks this flag so it does not
        // open a second session.
        playStarted = true;
    }

    public void saveDeviceInfo() {
        // Writes firmName and firmVersion to the deviceInfo preferences file. commit writes
        // synchronously, so the values are stored before the log line runs.
        SharedPreferences pref = getActivity().getSharedPreferences("deviceInfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("firmName", deviceType);
        editor.putString("firmVersion", firmVersion);
        editor.commit();
        Logger.i(TAG, "Save device info: " + deviceType + " / " + firmVersion);
    }

    /**
     * Receives every reply, notice and send failure for the ids registered in subscribeEvents. It
     * returns at once when the activity is gone, so replies that arrive after teardown are
     * dropped. The connect-failure and send-failure texts are checked before any JSON parsing.
     */
    @Override
    public void onData(int msgId, String msg) {
        if(isActivityGone()) {
            return;
        }
        Logger.d(TAG, "receiver msg:" + msg + ", msgID:" + msgId);
        // removeMessages(0) drops a toast that is still queued, so only this error is shown.
        // STATUS_HIDDEN is -1, which the handler treats as onDeviceDisconnected plus resetConnection.
        if ("amba_connect_failed".equals(msg)) {
            // connect failed, show error message
            Logger.e(TAG, "connect failed");
            hideConnecting();
            uiHandler.removeMessages(0);
            errorMessage = getString(R.string.device_connect_error);
            uiHandler.sendEmptyMessage(0);
            Intent intent = new Intent();
            intent.setAction("connect failed");
            getActivity().sendBroadcast(intent);
            Logger.i(LogTags.TAG, "boradcast connect failed send con");
            uiHandler.sendEmptyMessage(STATUS_HIDDEN);
            return;
        }

        if ("amba_send_failed".equalsIgnoreCase(msg)) {
            // restart the client on the third failed session start, give up after the fifth
            if ((msgId == 257) && getActivity() != null
                    && !getActivity().isFinishing()) {
                // For command 257: failures 1 and 2 resend after two seconds via message 2,
                // failure 3 restarts the client, and failures 4 and 5 resend again. Failure 6
                // shows a toast, broadcasts connect failed and posts STATUS_FAILED.
                sendFailCount++;
                Logger.e(TAG, "receiver send failed count is " + sendFailCount);
                if (sendFailCount == 3) {
                    RtspClientManager.getInstance().restartClient(getActivity());
                } else if (sendFailCount > 5) {
                    Logger.e(TAG, "send failed time max than 5");
                    uiHandler.removeMessages(0);
                    errorMessage = getString(R.string.device_connect_error);
                    uiHandler.sendEmptyMessage(0);
                    Intent intent = new Intent();
                    intent.setAction("connect failed");
                    getActivity().sendBroadcast(intent);
                    Logger.i(LogTags.TAG, "boradcast connect failed send");
                    uiHandler.sendEmptyMessage(STATUS_FAILED);
                } else {
                    uiHandler.sendEmptyMessageDelayed(2, 2000);
                }
                return;
            }

            // A failed 258 send only stops the connecting spinner.
            if ((msgId == 258) && getActivity() != null
                    && !getActivity().isFinishing()) {
                hideConnecting();
                return;
            }

            // A failed photo send reaches showPhotoResult through message 11, just like a normal
            // reply.
            if ((msgId == 769) && (!getActivity().isFinishing())) {
                // Take photo fail, show error message
                Logger.e(TAG, "send failed in take photo");
                Message m = new Message();
                m.what = 11;
                m.obj = msg;
                uiHandler.sendMessage(m);
                uiHandler.sendEmptyMessage(13);
            }

            return;

        }

        // The 257 and 513 cases both use this rval.
        int rval = ResponseParser.parseRval(msg);
        ResponseParser.parseMsgId(msg);
        RtspClientManager rtspManager = RtspClientManager.getInstance();

        switch (msgId) {
            case 257:
                // Do begin session after connecting to camera
                sendFailCount = 0;
                hideConnecting();
                if (rval != 0) {
                    Logger.e(TAG, "start session error:" + rval);
                    uiHandler.removeMessages(0);
                    errorMessage = getString(R.string.device_connect_error);
                    uiHandler.sendEmptyMessage(0);
                    Intent intent = new Intent();
                    intent.setAction("connect failed");
                    getActivity().sendBroadcast(intent);
                    uiHandler.sendEmptyMessage(STATUS_FAILED);
                    break;
                }

                // The handshake runs as a chain in which each reply sends the next request. A good
                // 257 reply stores the token and asks for app_status (1). That reply asks for the
                // listing (1280), the listing asks for SD info (100), SD info asks for device info
                // (11), and device info asks for resv (1), whose reply places the red lines.
                showState(STATUS_IDLE);
                GetTokenNumberJson token = JSON.parseObject(msg, GetTokenNumberJson.class);
                int tokenNumber = token.getParam();
                Logger.i(TAG, "tokenNumber：" + tokenNumber);
                rtspManager.setToken(tokenNumber);
                rtspManager.clearBeatTime();

                // Cleared for each new session, so the next date_time reply can set the device
                // clock once.
                LogTags.timeSynced = false;
                rtspManager.sendParams(1, null, "app_status");

                break;
            case 4:
                uiHandler.sendEmptyMessage(14);
                break;
            case 1280:
                // folder listing received
                LogTags.listingReceived = true;
                rtspManager.sendParams(100, null, null);

                JSONObject jobj = JSON.parseObject(msg);
                JSONArray listing = jobj.getJSONArray("listing");
                // Only the first three listing entries are used. Each gives a path and a type,
                // stored through a pair of manager setters. Extra entries are ignored, and a
                // shorter list leaves the remaining pairs as they were.
                for (int i = 0; i < listing.size(); i++) {
                    JSONObject job = listing.getJSONObject(i);
                    switch (i) {
                        case 0:
                            rtspManager.setNormalDir(job.getString("path"));
                            rtspManager.setEventDir(job.getString("type"));
                            Logger.d(TAG, "normal path is " + rtspManager.getNormalDir()
                                    + " normal typs is " + rtspManager.getEventDir());
                            break;
                        case 1:
                            rtspManager.setParkingDir(job.getString("path"));
                            rtspManager.setPhotoDir(job.getString("type"));
                            Logger.d(TAG, "event path is " + rtspManager.getParkingDir()
                                    + " event typs is " + rtspManager.getPhotoDir());
                            break;
                        case 2:
                            rtspManager.setLoopDir(job.getString("path"));
                            rtspManager.setManualDir(job.getString("type"));
                            Logger.d(TAG, "img path is " + rtspManager.getLoopDir()
                                    + " img typs is " + rtspManager.getManualDir());
                            break;
                        default:
                            break;
                    }
                }

                break;
            case 11:
                // device info received
                if (LogTags.sdInfoReceived) {
                    // Reached only once the SD info reply has been handled, so a device-info reply
                    // that arrives earlier does nothing.
                    Logger.i(TAG, "AMBA_GET_DEVICE_INFO 查看设备信息" + msg);
                    rtspManager.sendParams(1, null, "resv");
                    GetDeviceInfoJson deviceInfo = JSON.parseObject(msg, GetDeviceInfoJson.class);
                    deviceType = deviceInfo.getCamera_type();
                    firmVersion = deviceInfo.getFirm_ver();

                    FirmwareUpdater.getInstance(getActivity()).setDeviceInfo(deviceType, firmVersion);
                    saveDeviceInfo();

                    // The firmware check (message 5) runs only while the fragment is resumed; the
                    // connect success broadcast goes out either way.
                    if (isResumed) {
                        uiHandler.sendEmptyMessage(5);
                    }

                    Intent intent = new Intent();
                    intent.setAction("connect success");
                    getActivity().sendBroadcast(intent);
                }

                break;
            case 100:
                if (LogTags.listingReceived) {
                    // sd info received
                    rtspManager.startHeartbeat();
                    GetSDInfoJson sdInfo = JSON.parseObject(msg, GetSDInfoJson.class);
                    // Free and total space both equal to -1 is treated as no SD card, and message
                    // 4 shows the sd_not_found toast. The chain continues to device info in any
                    // case.
                    if (sdInfo.getFree_space() == -1 && sdInfo.getTotal_space() == -1) {
                        uiHandler.sendEmptyMessage(4);
                    }
                    LogTags.sdInfoReceived = true;
                    // Start getting DeviceInfo
                    rtspManager.sendParams(11, null, null);
                }
                break;
            case 769:
                // take photo success/failed
                Message m = new Message();
                m.what = 11;
                m.obj = msg;
                uiHandler.sendMessage(m);
                break;
            case 513:
                // record success/failed
                if (rval == 0) {
                    // Rval values other than 0, -1 and -2 change nothing.
                    uiHandler.sendEmptyMessage(18);
                }else if(rval == -1){
                    errorMessage = getString(R.string.event_record_fail_1);
                    uiHandler.sendEmptyMessage(3);
                }else if(rval == -2){
                    errorMessage = getString(R.string.event_record_fail_2);
                    uiHandler.sendEmptyMessage(3);
                }
                break;
            case 1:
                // config values
                rtspManager.clearBeatTime();
                // The app_status reply continues the handshake with the listing request and sets
                // the record icon: a param of record starts blinking it (15), and anything else
                // hides it (16).
                if ("app_status".equals(ResponseParser.parseType(msg))) {
                    rtspManager.sendParams(1280, null, null);
                    if (ResponseParser.parseParam(msg).equals("record")) {
                        uiHandler.sendEmptyMessage(15);
                    } else {
                        uiHandler.sendEmptyMessage(16);
                    }
                }
                if ("resv".equalsIgnoreCase(ResponseParser.parseType(msg))) {
                    try {
                        // A non-numeric resv value throws inside the try and is only printed, so
                        // redLinePercent and the lines stay unchanged.
                        LogTags.redLinePercent = Integer.valueOf(ResponseParser.parseParam(msg));
                        uiHandler.sendEmptyMessage(21);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only the first date_time reply in a session is used, because timeSynced is set
                // even when parsing fails. For example, a device at 10:00:00 and a phone at
                // 10:01:30 differ by 90,000 ms, which is above 60,000, so the phone time is sent
                // back with command 2 in the same yyyy-MM-dd HH:mm:ss format. A 45-second drift is
                // left alone.
                if (!LogTags.timeSynced && "date_time".equalsIgnoreCase(ResponseParser.parseType(msg))) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        long deviceTime = format.parse(ResponseParser.parseParam(msg)).getTime();
                        long now = System.currentTimeMillis();
                        // set the device clock when it is off by more than a minute
                        if (Math.abs(deviceTime - now) > 60000L) {
                            Logger.i(TAG, "\u6821\u65f6");
                            String time = format.format(Long.valueOf(now));
                            RtspClientManager.getInstance().sendParams(2, time, "date_time");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    LogTags.timeSynced = true;
                }
                break;
            case 7:
                // do notify operation
                NotificationJson notification = RtspClientManager.parseNotification(msg);
                String notifyType = notification.getType();
                // disconnect_shutdown posts -2, which is STATUS_FAILED, so it ends in
                // onDeviceDisconnected. SD_rm clears sdInserted before its toast, and SD_no reuses
                // the sd_abnormal text.
                if ("disconnect_shutdown".equalsIgnoreCase(notifyType)) {
                    uiHandler.sendEmptyMessage(-2);
                } else if ("SD_rm".equalsIgnoreCase(notifyType)) {
                    sdInserted = false;
                    errorMessage = getString(R.string.sd_remove);
                    uiHandler.sendEmptyMessage(3);
                    uiHandler.sendEmptyMessage(14);
                } else if ("SD_insert".equalsIgnoreCase(notifyType)) {
                    sdInserted = true;
                    errorMessage = getString(R.string.sd_insert);
                    uiHandler.sendEmptyMessage(3);
                } else if ("SD_err".equalsIgnoreCase(notifyType)) {
                    errorMessage = getString(R.string.sd_error);
                    uiHandler.sendEmptyMessage(3);
                } else if ("SD_abnormal".equalsIgnoreCase(notifyType)) {
                    errorMessage = getString(R.string.sd_abnormal);
                    uiHandler.sendEmptyMessage(3);
                } else if ("SD_little".equalsIgnoreCase(notifyType)) {
                    errorMessage = getString(R.string.sd_little);
                    uiHandler.sendEmptyMessage(3);
                } else if ("SD_unformat".equalsIgnoreCase(notifyType)) {
                    errorMessage = getString(R.string.sd_unformat);
                    uiHandler.sendEmptyMessage(3);
                } else if ("SD_full".equalsIgnoreCase(notifyType)) {
                    errorMessage = getString(R.string.sd_full);
                    uiHandler.sendEmptyMessage(3);
                } else if ("SD_no".equalsIgnoreCase(notifyType)) {
                    errorMessage = getString(R.string.sd_abnormal);
                    uiHandler.sendEmptyMessage(3);
                } else if ("upgrade_status".equalsIgnoreCase(notifyType)) {
                    String upgradeProgress = notification.getParam();
                    Log.d(TAG, "upgradeProgress:" + upgradeProgress);
                    // Only integer progress values are forwarded. Message 7 carries the value in
                    // arg1 to the updater's progress display.
                    if (CommonUtils.isInteger(upgradeProgress)) {
                        Message progressMsg = new Message();
                        progressMsg.arg1 = Integer.parseInt(upgradeProgress);
                        progressMsg.what = 7;
                        uiHandler.sendMessage(progressMsg);
                    }
                } else if ("app_upgrade".equalsIgnoreCase(
                        notifyType)) {
                    // Any param other than exactly success counts as a failure. On success, the
                    // stored firmware version becomes the updater's latest version before it is
                    // saved.
                    boolean success = "success".equals(notification.getParam());
                    errorMessage = getString(
                            success ? R.string.upgrade_success : R.string.upgrade_fail);
                    if (success) {
                        firmVersion = FirmwareUpdater.getInstance(getContext()).getLatestVersion();
                        saveDeviceInfo();
                    }
                    uiHandler.sendEmptyMessage(6);
                } else if ("system_reboot".equalsIgnoreCase(notifyType)) {
                    errorMessage = getString(R.string.system_reboot);
                    uiHandler.sendEmptyMessage(6);
                } else if ("upgrade_file".equalsIgnoreCase(notifyType)) {
                    // Message 6 deletes the firmware directory when its text equals
                    // upgrade_file_err, and only this notice sets that text.
                    errorMessage = getString(R.string.upgrade_file_err);
                    uiHandler.sendEmptyMessage(6);
                } else if ("photo_taken".equalsIgnoreCase(notifyType)
                        || "file_new".equalsIgnoreCase(notifyType)) {
                    if ("file_new".equalsIgnoreCase(notifyType) && !sdInserted) {
                        // ignore new-file notices while the SD card is removed
                        break;
                    }

                    // The raw notice JSON goes to refreshLatestFile through message 12, which
                    // parses it with parseTakePhoto.
                    Message photoMsg = new Message();
                    photoMsg.what = 12;
                    photoMsg.obj = msg;
                    uiHandler.sendMessage(photoMsg);
                } else if ("record".equalsIgnoreCase(notifyType)) {
                    uiHandler.sendEmptyMessage(15);
                } else if ("norecord".equalsIgnoreCase(notifyType)) {
                    uiHandler.sendEmptyMessage(16);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initViews(View view) {
        Logger.d(TAG, "camera fragment create view");

        videoFrame = (FrameLayout) view.findViewById(R.id.video_frame);
        bottomBarPreview = (RelativeLayout) view.findViewById(R.id.rl_bottom_bar_preview);
        stopPreviewButton = (ImageButton) view.findViewById(R.id.btn_stop_preview);
        stopPreviewButton.setOnClickListener(this);
        playerSurface = (SurfaceView) view.findViewById(R.id.player_surface);
        playerSurface.setOnClickListener(this);
        surfaceHolder = playerSurface.getHolder();
        surfaceCover = (ImageView) view.findViewById(R.id.surface_cover);
        helpLayout = (LinearLayout) view.findViewById(R.id.camera_help_layout);
        playButton = (Button) view.findViewById(R.id.camera_play);
        redLine = (LinearLayout) view.findViewById(R.id.red_line);
        redLineLandscape = (LinearLayout) view.findViewById(R.id.red_line_lanscape);
        backButton = (ImageButton) view.findViewById(R.id.ib_back);
        backLayout = (RelativeLayout) view.findViewById(R.id.rl_back);

        // player and client for the live preview stream
        player = Player.getInstance();
        npClient = NPClient.getInstance();
        signalProtocol = new NPClient.NPCSignalProtocol();

        titleBar = (RelativeLayout) view.findViewById(R.id.camera_title);
        notConnectLayout = (RelativeLayout) view.findViewById(R.id.dev_not_connect_layout);
        connectButton = (Button) view.findViewById(R.id.dev_connect);
        connectProgress = (ProgressBar) view.findViewById(R.id.dev_connect_progressbar);
        connectLayout = (RelativeLayout) view.findViewById(R.id.dev_connect_layout);
        captureButton = (Button) view.findViewById(R.id.capture);
        recordButton = (Button) view.findViewById(R.id.record);
        recordTitle = (TextView) view.findViewById(R.id.tv_record_title);
        userLayout = (RelativeLayout) view.findViewById(R.id.rl_user);
        zoomButton = (ImageButton) view.findViewById(R.id.btn_zoom_preview);
        zoomButton.setOnClickListener(this);
        recordIcon = (ImageView) view.findViewById(R.id.iv_record);

        if (null == connectLayout) return;
        latestFileLayout = (RelativeLayout) view.findViewById(R.id.rl_latest_file);
        if (null == latestFileLayout) return;
        thumbView = (ImageView) latestFileLayout.findViewById(R.id.iv_thumb);
        videoPlayIcon = (ImageView) latestFileLayout.findViewById(R.id.iv_video_play);
        fileNameView = (TextView) latestFileLayout.findViewById(R.id.tv_file_name);
        pictureLabel = (TextView) latestFileLayout.findViewById(R.id.tv_picture);
        videoLabel = (TextView) latestFileLayout.findViewById(R.id.tv_video);

        latestFileLayout.setOnClickListener(this);
    }

    @Override
    public void initListeners(View view) {
        surfaceHolder.addCallback(surfaceCallback);
        zoomButton.setImageResource(R.drawable.btn_play_zoomout_bg);
        connectButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        captureButton.setClickable(true);//启用点击功能
        recordButton.setOnClickListener(this);
        view.findViewById(R.id.camera_reconnect).setOnClickListener(this);
        playButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        redLine.setVisibility(View.GONE);
        redLineLandscape.setVisibility(View.GONE);
        recordIcon.setVisibility(View.GONE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.videolan.vlc.SleepIntent");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        if (getActivity() != null) {
            getActivity().registerReceiver(sleepReceiver, intentFilter);
        }

        subscribeEvents();
    }

    @Override
    public void onWifiConnected() {
        // Three cases. Without Wi-Fi, it shows the not-connected state and clears the latest file.
        // With Wi-Fi but no device connection, it only stops the spinner and leaves the connect
        // button to the user. With a connection, it hides the red lines and zoom button and shows
        // the idle preview.
        if (!NetworkUtils.isWifiConnected(getContext())) {
            hideConnecting();
            showState(STATUS_HIDDEN);
            clearLatestFile();
        } else if (!RtspClientManager.getInstance().isConnected()) {
            hideConnecting();
        } else {
            if (redLine != null) {
                redLine.setVisibility(View.GONE);
            }
            if (redLineLandscape != null) {
                redLineLandscape.setVisibility(View.GONE);
            }
            if (zoomButton != null) {
                zoomButton.setVisibility(View.GONE);
            }
            hideConnecting();
            showState(STATUS_IDLE);
        }
    }

    @Override
    public void onWifiDisconnected() {
        // Stops playback first, so the native port and client are released before the layout
        // changes. Full screen is undone with resetLayout, then the not-connected state is shown
        // and the latest file cleared.
        stopPlay();
        if (redLine != null) {
            redLine.setVisibility(View.GONE);
        }

        if (redLineLandscape != null) {
            redLineLandscape.setVisibility(View.GONE);
        }

        if (zoomButton != null) {
            zoomButton.setVisibility(View.GONE);
        }

        if (playButton != null && playButton.getVisibility() == View.VISIBLE) {
            playButton.setVisibility(View.GONE);
        }
        if (isFullScreen) {
            resetLayout();
        }

        hideConnecting();
        showState(STATUS_HIDDEN);
        clearLatestFile();
    }

    @Override
    public void onDeviceDisconnected() {
        // Same teardown as onWifiDisconnected. UiHandler also runs it for STATUS_FAILED and
        // STATUS_HIDDEN.
        stopPlay();
        if (redLine != null) {
            redLine.setVisibility(View.GONE);
        }

        if (redLineLandscape != null) {
            redLineLandscape.setVisibility(View.GONE);
        }

        if (zoomButton != null) {
            zoomButton.setVisibility(View.GONE);
        }

        if (playButton != null && playButton.getVisibility() == View.VISIBLE) {
            playButton.setVisibility(View.GONE);
        }

        if (isFullScreen) {
            resetLayout();
        }

        showState(STATUS_HIDDEN);
        hideConnecting();
        clearLatestFile();
    }

    public void stopPlay() {
        // Releases in reverse order of setup: stop playback, turn hardware decoding off, close the
        // stream and free the port, then close and destroy the client. Both handles return to -1
        // and both flags to false, so the play button starts a fresh session.
        if (player != null) {
            Logger.d(TAG, "stopPlay1");
            player.stop(portId);
            player.setHardDecode(portId, 0);
            player.closeStream(portId);
            player.freePort(portId);
            portId = -1;
        }
        if (npClient != null) {
            Logger.d(TAG, "stopPlay2");
            npClient.npcClose(clientId);
            npClient.npcDestroy(clientId);
            clientId = -1;
        }
        streamOpened = false;
        playStarted = false;
        // The red lines and zoom button are hidden here only while Wi-Fi is still up; the
        // disconnect callbacks hide them themselves.
        if (NetworkUtils.isWifiConnected(getActivity())) {
            redLine.setVisibility(View.GONE);
            redLineLandscape.setVisibility(View.GONE);
            zoomButton.setVisibility(View.GONE);
        }
        if (getActivity() != null) {
            // Clears the keep-screen-on flag that startPlay added.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.d(TAG, "camera fragment on attach");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The zoom button and the full-screen back button share one toggle.
            case R.id.btn_zoom_preview:
            case R.id.ib_back:
                if (!isFullScreen) {
                    //全屏显示设置
                    enterFullscreen();
                } else {
                    exitFullscreen();
                }

                break;
            case R.id.video_frame:
                // The preview bottom bar toggles only after onNPCData has opened the stream.
                if (streamOpened) {
                    // change bottom bar visibility for preview
                    if (bottomBarPreview.getVisibility() == View.GONE) {
                        bottomBarPreview.setVisibility(View.VISIBLE);
                    } else {
                        bottomBarPreview.setVisibility(View.GONE);
                    }
                }

                break;
            case R.id.dev_connect:
                // Without Wi-Fi, the settings screen opens instead. With Wi-Fi, the spinner shows
                // and the client is created, or restarted if already connected; the reply or
                // failure then arrives in onData.
                if (!NetworkUtils.isWifiConnected(getContext())) {
                    openWifiSettings();
                } else {
                    showConnecting();
                    if (!RtspClientManager.getInstance().isConnected()) {
                        Logger.i(TAG, "onCreate initClient");
                        RtspClientManager.getInstance().initClient(getContext());
                    } else {
                        RtspClientManager.getInstance().restartClient(getContext());
                    }
                }

                break;
            case R.id.player_surface:
                // In full screen, a tap on the video shows or hides the back bar.
                if (isFullScreen) {
                    if (backLayout.getVisibility() == View.VISIBLE) {
                        backLayout.setVisibility(View.GONE);
                    }else{
                        backLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.camera_play:
                // If playback already runs, the press only hides the button. Otherwise the red
                // line for the current orientation is shown unless isdv is true, and then
                // startPlay tries to open the stream.
                if (playStarted) {
                    playButton.setVisibility(View.GONE);
                } else {
                    // show red line by car
                    boolean isDv = PreferencesUtils.getBooleanPref(getActivity(), "isdv");
                    if (isDv == false) {
                        if (!isFullScreen) {
                            redLine.setVisibility(View.VISIBLE);
                            redLineLandscape.setVisibility(View.GONE);
                        } else {
                            redLine.setVisibility(View.GONE);
                            redLineLandscape.setVisibility(View.VISIBLE);
                        }

                    }
                    zoomButton.setVisibility(View.VISIBLE);
                    startPlay();
                }
                break;
            case R.id.camera_reconnect:
                startActivity(new Intent(getContext(), FAQActivity.class));
                break;
            case R.id.dialog_cancel: //对话框界面右上角的X
                ((BaseActivity) getActivity()).dismissLoading();

                break;
            // Starts playback and then dismisses the loading dialog. Both dialog cases cast the
            // host to BaseActivity.
            case R.id.dialog_confirm:
                startPlay();
                ((BaseActivity) getActivity()).dismissLoading();

                break;
            case R.id.capture:
                takePhoto();
                break;
            case R.id.record:
                startRecord();
                break;
            case R.id.rl_latest_file:
                openMedia(latestFile);
                break;

            default:
                break;
        }
    }

    /**
     * All three callbacks are empty; onNPCData passes surfaceHolder directly to player.play.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener added here does nothing on events; onDestroy removes it.
        deviceListener = new EventNotifier.EventListener() {
            @Override
            public void onEvent() {
            }
        };
        EventNotifier.getInstance().addListener(deviceListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            // Clears any full-screen window flag left over from landscape before the base class
            // inflates fragment_camera.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return super.createView(inflater, container, savedInstanceState, R.layout.fragment_camera);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes onCreate and initListeners: it removes the event listener, unregisters the sleep
        // receiver, resets the shared full-screen flag and cancels the record blink timer.
        EventNotifier.getInstance().removeListener(deviceListener);
        getActivity().unregisterReceiver(sleepReceiver);
        isFullScreen = false;
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        Logger.d(TAG, "camera fragment on destroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d(TAG, "camera fragment on detach");
    }

    @Override
    public void onNPCData(int modules, int dataType, byte[] data, int len, byte[] comobjs) {
        // Data type 0, logged as SDP, sets up the player port from the session bytes. Type 1 feeds
        // video data into that port. Other types are only logged.
        switch (dataType) {
            case 0:
                if (player != null) {
                    Logger.d(TAG, "NPC_DATA_SDP inputData 1 nDataLen=" + len);
                    // The steps run in order: stream mode, openStreamAdvanced with the session
                    // bytes and the 2 MB buffer, hardware decoding, then play onto surfaceHolder.
                    // Failures are logged without stopping the later steps, and streamOpened is
                    // set afterwards either way.
                    if (!player.setStreamOpenMode(portId, 0)) {
                        Logger.e(TAG, "onNPCData setStreamOpenMode fail");
                    }

                    Player.SESSION_INFO sessionInfo = new Player.SESSION_INFO();
                    sessionInfo.nInfoLen = len;
                    sessionInfo.nInfoType = 1;
                    if (!player.openStreamAdvanced(portId, 1, sessionInfo, data, streamBufferSize)) {
                        Logger.e(TAG, "onNPCData openStreamAdvanced fail err="
                                + player.getLastError(portId));
                    }

                    if (!player.setHardDecode(portId, 1)) {
                        int errorcode = player.getLastError(portId);
                        Logger.e(TAG, "setHardDecode error code is " + errorcode);
                    }

                    if (!player.play(portId, surfaceHolder)) {
                        Logger.e(TAG, "onNPCData play fail");
                    }

                    streamOpened = true;
                }
                break;
            case 1:
                if (player != null) {
                    Logger.d(TAG, "NPC_DATA_VIDEO inputData 1 nDataLen=" + len);
                    // A failed input is only logged. The remaining source buffer is logged after
                    // each call.
                    if (!player.inputData(portId, data, len)) {
                        Logger.d(TAG, "inputData fail nDataLen=" + len);
                    }
                    Logger.d(TAG, "inputData 1 sourcebuf="
                            + player.getSourceBufferRemain(portId));
                }
                break;
            default:
                Logger.e(TAG, "onNPCData nDataType=" + dataType);
                break;
        }
    }

    @Override
    public void onNPCMsg(int msgid, int dataType, byte[] data, int len, byte[] comobj) {
    }

    @Override
    public void onPause() {
        // Clearing isResumed stops the device-info reply from posting the firmware check. stopPlay
        // releases the port and client, so after resume playback starts again only from the play
        // button.
        super.onPause();
        isResumed = false;
        stopPlay();
        playerSurface.setKeepScreenOn(false);
    }

    /**
     * Runs on the Timer thread once a second from message 15 and only posts message 22, so the
     * icon toggle happens on the handler's thread.
     */
    class BlinkTask extends TimerTask {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(22);
        }
    }

    @Override
    public void onResume() {
        // Rebuilds the screen from the current network and device state. When the device is
        // connected, it shows the idle preview with the cover and undoes full screen; otherwise it
        // shows the not-connected state. Playback stopped in onPause is not restarted here.
        super.onResume();
        isResumed = true;
        if (NetworkUtils.isWifiConnected(getActivity())) {
            if (RtspClientManager.getInstance().isConnected()) {
                showCover();
                redLine.setVisibility(View.GONE);
                redLineLandscape.setVisibility(View.GONE);
                if (isFullScreen) {
                    resetLayout();
                }

                showState(STATUS_IDLE);
            } else {
                showState(STATUS_HIDDEN);
                hideConnecting();
            }
        } else {
            hideConnecting();
            showState(STATUS_HIDDEN);
        }
        // The view takes focus so that its key listener receives the back key. Every back-key
        // release is consumed, and it exits full screen when active; back-key downs and other keys
        // return false. The try also covers getView returning null.
        try {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (isFullScreen) {
                            exitFullscreen();
                        }
                        return true;
                    }else{
                        return false;
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs all UI work for the fragment by message code: -2 and -1 disconnect; 0 and 3 toast
     * errorMessage; 2 resends command 257; 4 reports a missing SD card; 5, 6 and 7 handle the
     * firmware check and progress; 11 shows the photo result; 12 refreshes the latest file; 15 and
     * 16 start and stop record blinking; 17 re-enables capture; 18 to 20 drive the record
     * countdown; 21 places the red lines; 22 toggles the record icon. Messages are ignored once
     * the weakly held fragment has been collected.
     */
    private class UiHandler extends Handler {
        private final WeakReference<Fragment> fragmentRef;

        public UiHandler(Fragment fragment) {
            this.fragmentRef = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraFragment fragment = (CameraFragment) fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case STATUS_FAILED:
                        fragment.onDeviceDisconnected();
                        break;
                    case STATUS_HIDDEN:
                        fragment.onDeviceDisconnected();
                        RtspClientManager.getInstance().resetConnection();
                        break;
                    case 0:
                        // Message 0 skips an empty text, while message 3 toasts errorMessage as it
                        // is.
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ToastUtils.showToast(errorMessage);
                        }
                        break;
                    case 2:
                        RtspClientManager.getInstance()
                                .sendCommand(0, 257, null, null);
                        break;
                    case 3:
                        ToastUtils.showToast(errorMessage);
                        break;
                    case 4:
                        ToastUtils.showToast(R.string.sd_not_found);
                        break;
                    case 5:
                        FirmwareUpdater.getInstance(fragment.getActivity()).checkLocalFirmware();
                        break;
                    case 6:
                        // The text is shown both as the progress title at 100 and as a toast.
                        FirmwareUpdater.getInstance(getActivity())
                                .updateProgress(errorMessage, getString(R.string.installFirm), 100,
                                        true);
                        ToastUtils.showToast(errorMessage);
                        if (errorMessage.equals(getString(R.string.upgrade_file_err))) {
                            FirmwareUpdater.getInstance(getActivity()).deleteFirmwareDir();
                        }
                        break;
                    case 7:
                        FirmwareUpdater.getInstance(getActivity())
                                .updateProgress(getString(R.string.updateNow),
                                        getString(R.string.installFirm), msg.arg1, false);
                        break;
                    case 11:
                        fragment.showPhotoResult((String) msg.obj);
                        break;
                    case 12:
                        fragment.refreshLatestFile((String) msg.obj);
                        break;
                    case 15:
                        recordIcon.setVisibility(View.VISIBLE);
                        if (CameraLandscapeFragment.recordIcon != null) {
                            recordIcon.setVisibility(View.VISIBLE);
                        }
                        if (recordTimer == null) {
                            recordTimer = new Timer();
                            TimerTask timerTask = new BlinkTask();
                            recordTimer.schedule(timerTask, 0, 1000);
                        }
                        break;
                    case 16:
                        recordIcon.setVisibility(View.GONE);
                        if (CameraLandscapeFragment.recordIcon != null) {
                            recordIcon.setVisibility(View.GONE); //隐藏出现闪烁的小按钮
                        }
                        if (recordTimer != null) {
                            recordTimer.cancel();
                            recordTimer = null;
                        }
                        break;
                    case 17:
                        captureButton.setClickable(true); //开启点击功能
                        break;
                    case 18:
                        //通知暂时定时器的UI更新
                        fragment.recordButton.setEnabled(false);
                        fragment.recordButton.setText("6" + "s");
                        //时间提醒界面
                        fragment.showToast(fragment.getActivity(),
                                fragment.getString(R.string.start_event_record));
                        //Start Timer count down
                        fragment.timerHandler.postDelayed(fragment.countdownTask, 1000);
                        break;
                    case 19:
                        //通知暂时定时器的UI更新
                        fragment.recordButton.setText((6 - recordCountdown) + "s");
                        break;
                    case 20:
                        //更新UI 数字
                        fragment.recordButton.setEnabled(true);
                        fragment.recordButton.setText(R.string.record);
                        //时间提醒界面
                        fragment.showToast(fragment.getActivity(),
                                fragment.getString(R.string.stop_event_record));
                        //Reset count and stop timer task
                        fragment.recordCountdown = 0;
                        fragment.timerHandler.removeCallbacks(fragment.countdownTask);
                        break;
                    case 21:
                        //根据屏幕百分比画线
                        int topMargin = DisplayTextUtils.dpToPx(
                                CameraFragment.this.getActivity(),
                                240.0F * LogTags.redLinePercent / 100.0F);
                        RelativeLayout.LayoutParams redLineParams =
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                        DisplayTextUtils.dpToPx(CameraFragment.this.getActivity(), 2.0F));
                        redLineParams.setMargins(5, topMargin, 5, 0);
                        redLine.setLayoutParams(redLineParams);
                        int topMarginLandscape =
                                DisplayUtils.getScreenWidth(CameraFragment.this.getActivity())
                                        * LogTags.redLinePercent / 100;
                        RelativeLayout.LayoutParams redLineParamslandscape =
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                        DisplayTextUtils.dpToPx(CameraFragment.this.getActivity(), 2.0F));
                        redLineParamslandscape.setMargins(5, topMarginLandscape, 5, 0);
                        redLineLandscape.setLayoutParams(redLineParamslandscape);
                        break;
                    case 22:
                        // Flipping the selected state every second makes the icon alternate
                        // between its selected and unselected look while recording.
                        if (recordIcon.isSelected()) {
                            recordIcon.setSelected(false);
                        } else {
                            recordIcon.setSelected(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
