/*
 * Plays a single video, either from local storage or as a network stream, and lets the user
 * download, share or delete it. startPlayback picks the source: if a file with the same name
 * exists in StoragePaths.eventDir or normalDir, it is opened as a file through the PlayM4 Player
 * (playState 0); otherwise an NPClient session is created for videoPath and its data callbacks
 * push bytes into a stream-mode Player port (playState 2). Player callbacks post messages to
 * PlayerHandler on the main thread, which refreshes progress on each shown frame, resets the UI
 * and tears down the source at end of playback, and hides the landscape bars. Download state is
 * shared with other screens through CacheHolder.cache (-1 waiting, 1 running) and through
 * broadcasts keyed by file name.
 */
package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.haizhen.customone.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.share.MediaItem;
import com.hikvision.automobile.share.ReportVideoActivity;
import com.hikvision.automobile.utils.CacheHolder;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.DisplayTextUtils;
import com.hikvision.automobile.utils.DisplayUtils;
import com.hikvision.automobile.utils.FileUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.RtspClientManager;
import com.hikvision.automobile.utils.ToastUtils;
import com.hikvision.iso_demux.IsoDemux;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;
import org.hik.np.NPClient;
import org.hik.np.NPClientCB;

/**
 * Acts as its own click listener and as the NPClient data and message sink; startStreamPlayback
 * registers this instance with npcSetMsgCallBack and npcOpen, and the seek handler with npcOpenEx.
 */
public class HikPlayActivity extends BaseActivity implements View.OnClickListener, NPClientCB.NPCDataCB,
        NPClientCB.NPCMsgCB {

    public static final String TAG = HikPlayActivity.class.getSimpleName();
    private Context context;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private String videoPath = "";

    /**
     * Chooses the teardown branch in stopPlayback and the message sent by fileEndCallback:
     * openLocalFile sets 0 and startStreamPlayback sets 2.
     */
    private int playState;
    private Player player;
    /**
     * Port taken from Player.getPort; the checks below accept 0 to 15, and teardown sets it back
     * to -1.
     */
    private int playPort;

    /**
     * Built while the activity is constructed on the main thread, so messages posted from player
     * callbacks, NPClient callbacks and the helper threads are handled on the main thread.
     */
    HikPlayActivity.PlayerHandler handler = new HikPlayActivity.PlayerHandler(this);
    private HikPlayActivity.PlayFeedThread feedThread;
    /**
     * Running total of bytes PlayFeedThread has read from its file.
     */
    int bytesFed = 0;

    private TextView titleText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView currentTimeLandscapeText;
    private TextView totalTimeLandscapeText;
    private TextView titleLandscapeText;

    private SeekBar progressBar;
    private SeekBar progressBarLandscape;
    private Button shareButton;
    private Button downloadButton;

    private ImageButton playButton;
    private ImageButton deleteButton;
    private ImageButton zoomInButton;
    private ImageButton zoomPreviewButton;
    private ImageView backLandscapeView;

    private RelativeLayout topBarLandscape;
    private LinearLayout controllerBarLandscape;
    private LinearLayout controllerBar;
    private RelativeLayout topTitleLayout;
    private LinearLayout buttonLayout;

    /**
     * Becomes true only after a successful Player.pause(port, 1); startPlayback, resumePlayback
     * and surfaceCreated set it back to false.
     */
    private boolean paused;
    private boolean landscape = false;
    private ControlsHideThread hideThread = null;
    /**
     * Loop flag for ControlsHideThread; handler message 3 and onDestroy clear it.
     */
    private boolean hideRunning = false;

    /**
     * While true, updateProgress keeps polling getFileTime until it gives a usable duration or the
     * retries run out; startStreamPlayback resets both this flag and the retry count.
     */
    private boolean needTotalLength = true;
    private int totalLengthRetries = 0;
    private long totalSeconds = 0L;
    private NPClient.NPCSignalProtocol signalProtocol = null;
    private NPClient npcClient = null;
    private int npcClientId = -1;
    private final int timeoutMs = 1000;
    /**
     * videoPath as bytes plus a trailing 0 byte; passed to npcSetMsgCallBack, npcOpen and
     * npcOpenEx.
     */
    byte[] urlBytes = null;
    /**
     * Saved in surfaceDestroyed. surfaceCreated calls startPlayback only while this is 0 and no
     * player exists.
     */
    int lastPlayedTime = 0;

    private List<String> pathList = new ArrayList<>();

    /**
     * Pauses when the screen turns off and resumes once the user unlocks (ACTION_USER_PRESENT).
     * ACTION_SCREEN_ON is registered too but matches neither branch, so it has no effect.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                Logger.i(TAG, action);
                if (!paused) {
                    pausePlayback();
                }
            } else if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
                Logger.i(TAG, action);
                if (paused) {
                    resumePlayback();
                }
            }
        }
    };

    /**
     * Both dialog buttons call the inherited hideLoading before acting; the cancel button does
     * nothing else, so playback stays paused.
     */
    private void showDeleteDialog() {
        View deleteView = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel, null);
        TextView confirmContent = (TextView) deleteView.findViewById(R.id.confirm_content);
        confirmContent.setText(R.string.delete_file_sure);

        View cancelView = deleteView.findViewById(R.id.dialog_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLoading();
            }
        });

        View confirmView = deleteView.findViewById(R.id.dialog_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLoading();

                // delete local files
                if (videoPath.startsWith("http://")) {
                    String fileName = FileUtils.getFileName(videoPath);
                    videoPath = (FileUtils.fileExists(StoragePaths.eventDir + fileName)
                            ? StoragePaths.eventDir : StoragePaths.normalDir) + fileName;
                }

                if (new File(videoPath).delete()) {
                    showToast(context, getString(R.string.delete_file_success));

                    // refresh
                    Intent intent = new Intent();
                    // Listeners learn which file was removed from the "fileName" extra of the
                    // "delete success" action.
                    intent.setAction("delete success");
                    intent.putExtra("fileName", FileUtils.getFileName(videoPath));
                    sendBroadcast(intent);
                } else {
                    showToast(context, getString(R.string.delete_file_failed));
                }
                // The activity closes whether or not the delete succeeded.
                finish();
            }
        });

        showDialog(deleteView, R.style.dialog, null, null, null, true);
    }


    /**
     * Broadcasts "download waiting" and records -1 for the file in CacheHolder.cache before the
     * request starts. downloadFile's onStart then changes the entry to 1, and its completion
     * callbacks remove it.
     */
    private void downloadVideo() {
        // add to broadcast
        Intent intent = new Intent();
        intent.setAction("download waiting");
        intent.putExtra("fileName", FileUtils.getFileName(videoPath));
        sendBroadcast(intent);

        disableDownloadButton();

        // -1 marks a download that is waiting to start
        CacheHolder.cache.put(FileUtils.getFileName(videoPath), -1);
        // Normal files are saved to normalDir and parking files to eventDir, the same two
        // directories that startPlayback and refreshButtonState search.
        if (RtspClientManager.isNormalFile(videoPath)) {
            downloadFile(videoPath, StoragePaths.normalDir);
        } else if (RtspClientManager.isParkingFile(videoPath)) {
            downloadFile(videoPath, StoragePaths.eventDir);
        }
    }

    /**
     * video share
     */
    private void shareVideo() {
        // The demux's output type for the file is compared with a fixed code, and a match stops
        // the share with the h265_unsuport toast. Any exception from the demux is only printed,
        // and sharing continues.
        try {
            int type = IsoDemux.getInstance().getFileIsoOutputType(videoPath);
            if (type == 1211250229) {
                ToastUtils.show(R.string.h265_unsuport);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // video size: > 30M
        if (getFileSizeMb(videoPath) > 30.0) {
            ToastUtils.show(getString(R.string.sizeTips));

        } else if (CommonUtils.isEmpty(MyApplication.getInstance().getSessionId())) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        } else {
            // The file is handed to ReportVideoActivity as a single pre-selected MediaItem, and
            // this activity then finishes.
            ArrayList<MediaItem> mediaItems = new ArrayList<>();
            MediaItem item = new MediaItem();
            item.setPath(videoPath);
            item.setSelected(true);
            mediaItems.add(item);
            Intent intent = new Intent();
            intent.setClass(this, ReportVideoActivity.class);
            intent.putParcelableArrayListExtra("selected_image_items", mediaItems);
            intent.putExtra("share_type", 1);

            intent.putExtra("upload_type", 1);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 播放开关
     */
    private void togglePlay() {
        // No player means nothing is open, either at first start or after stopPlayback cleared it,
        // so a full start is needed instead of a resume.
        if (null == player) {
            startPlayback();
        } else {
            if (paused) {
                resumePlayback();
            } else {
                pausePlayback();
            }
        }
    }

    /**
     * Player.pause with 1 pauses the port and with 0 resumes it. paused changes only when the call
     * succeeds, and then the play button and, in landscape, both control bars are shown so the
     * user can restart.
     */
    private void pausePlayback() {
        if (null != player) {
            boolean pauseResult = player.pause(playPort, 1);
            if (!pauseResult) {
                int errorCode = player.getLastError(playPort);
                Logger.i(TAG, "pause failed: error code is " + errorCode);
            } else {
                paused = true;
                if (playButton.getVisibility() == View.GONE) {
                    playButton.setVisibility(View.VISIBLE);
                    if (landscape) {
                        topBarLandscape.setVisibility(View.VISIBLE);
                        controllerBarLandscape.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * After a successful resume in landscape with the bars still visible, a new ControlsHideThread
     * is started so the bars hide after 3 seconds.
     */
    private void resumePlayback() {
        if (null != player) {
            boolean resumeResult = player.pause(playPort, 0);
            if (!resumeResult) {
                int errorCode = player.getLastError(playPort);
                Logger.i(TAG, "resume failed: error code is " + errorCode);
            } else {
                paused = false;
                if (playButton.getVisibility() == View.VISIBLE) {
                    playButton.setVisibility(View.GONE);
                    if (landscape) {
                        if (topBarLandscape.getVisibility() == View.VISIBLE) {
                            hideRunning = true;
                            hideThread = new ControlsHideThread();
                            hideThread.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Used when stream setup fails after a port was taken; it frees the port without stop or close
     * and clears player, so togglePlay will start afresh.
     */
    private void releasePort() {
        if (null != player) {
            player.freePort(playPort);
            playPort = -1;
            player = null;
        }
    }

    /**
     * 播放本地文件
     */
    private void openLocalFile() {
        // Sets playState 0 so that end of file and onDestroy use the file teardown. Callbacks are
        // registered before openFile, and each failed call is only logged, so later steps still
        // run.
        playState = 0;
        player = Player.getInstance();
        playPort = player.getPort();
        // A port outside 0 to 15 shows the port error toast and playback is not started.
        if (playPort < 0 || playPort > 15) {
            showToast(this, getString(R.string.port_error));
            return;
        }
        boolean setFileEndCallBackResult = player.setFileEndCB(playPort, fileEndCallback);
        Logger.i(TAG, "set file end callback result is " + setFileEndCallBackResult);
        if (!setFileEndCallBackResult) {
            int errorCode = player.getLastError(playPort);
            Logger.e(TAG, "set file end callback error code is " + errorCode);
        }

        boolean setFileRefCallBackResult = player.setFileRefCB(playPort, fileRefCallback);
        Logger.i(TAG, "set file ref callback result is " + setFileRefCallBackResult);
        if (!setFileRefCallBackResult) {
            int errorCode = player.getLastError(playPort);
            Logger.e(TAG, "set file ref callback error code is " + errorCode);
        }

        boolean openFileResult = player.openFile(playPort, videoPath);
        Logger.i(TAG, "open file result is " + openFileResult);
        if (!openFileResult) {
            int errorCode = player.getLastError(playPort);
            Logger.e(TAG, "open file error code is " + errorCode);
        }

        // Hardware decoding is requested after the file is open and before play; stopPlayback
        // turns it back off with setHardDecode(port, 0).
        if (hardDecode) {
            if (null != player) {
                boolean hardDecodeResult = player.setHardDecode(playPort, 1);
                if (!hardDecodeResult) {
                    int errorCode = player.getLastError(playPort);
                    Logger.e(TAG, "setHardDecode error code is " + errorCode);
                }
            }
        }

        // The duration read right after opening sets both total-time texts and both seek bar
        // maxima, in the same unit as getPlayedTime, so progress and max line up.
        long totalTime = player.getFileTime(playPort);
        totalTimeText.setText(CommonUtils.formatDuration(Long.valueOf(totalTime)));
        totalTimeLandscapeText.setText(CommonUtils.formatDuration(Long.valueOf(totalTime)));
        progressBar.setMax((int) player.getFileTime(playPort));
        progressBarLandscape.setMax((int) player.getFileTime(playPort));

        // The display callback fires for each shown frame and drives updateProgress through
        // handler message 100.
        boolean setDisplayCallBackResult = player.setDisplayCB(playPort, displayCallback);
        Logger.i(TAG, "set display callback result is " + setDisplayCallBackResult);
        if (!setDisplayCallBackResult) {
            int errorCode = player.getLastError(playPort);
            Logger.e(TAG, "set display callback error code is " + errorCode);
        }

        boolean playSoundResult = player.playSound(playPort);
        Logger.i(TAG, "play sound result is " + playSoundResult);
        if (!playSoundResult) {
            int errorCode = player.getLastError(playPort);
            Logger.e(TAG, "play sound error code is " + errorCode);
        }

        // Rendering targets the current surfaceHolder, so this has to run while the surface
        // exists; the first startPlayback comes from surfaceCreated.
        boolean playResult = player.play(playPort, surfaceHolder);
        Logger.i(TAG, "play result is " + playResult);
        if (!playResult) {
            int errorCode = player.getLastError(playPort);
            Logger.e(TAG, "play error code is " + errorCode);
        }
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep it alive. Messages 0, 1 and 2
     * are play states that reset the UI and run the matching teardown, 100 refreshes progress, and
     * 3 hides the landscape bars.
     */
    static class PlayerHandler extends Handler {
        WeakReference<HikPlayActivity> activityRef;

        PlayerHandler(HikPlayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HikPlayActivity activity = activityRef.get();

            switch (msg.what) {
                case 0:
                    activity.resetPlayback(msg.what);
                    break;
                case 100:
                    activity.updateProgress();
                    break;
                case 1:
                    activity.resetPlayback(msg.what);
                    break;
                case 2:
                    activity.resetPlayback(msg.what);
                    break;
                case 3:
                    // While paused, the bars stay visible and hideRunning stays true, so
                    // ControlsHideThread keeps posting 3 every 3 seconds until one arrives during
                    // playback.
                    if (!activity.paused) {
                        activity.topBarLandscape.setVisibility(View.GONE);
                        activity.controllerBarLandscape.setVisibility(View.GONE);
                        activity.hideThread = null;
                        activity.hideRunning = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the UI to a stopped state at time zero with the play button visible, then releases
     * the source named by the state.
     */
    private void resetPlayback(int lastState) {
        currentTimeText.setText(getString(R.string.zero_time));
        currentTimeLandscapeText.setText(getString(R.string.zero_time));
        progressBar.setProgress(0);
        progressBarLandscape.setProgress(0);
        playButton.setVisibility(View.VISIBLE);
        if (landscape) {
            topBarLandscape.setVisibility(View.VISIBLE);
            controllerBarLandscape.setVisibility(View.VISIBLE);
        }

        stopPlayback(lastState);
    }

    /**
     * Each state tears down in the same order: detach the display callback so no more progress
     * messages are queued, stop, turn off hardware decoding, close, free the port, then clear
     * player and playPort. After this, togglePlay sees no player and starts from scratch. States 1
     * and 2 flush buffered data with resetBuffer first and close a stream instead of a file.
     */
    private void stopPlayback(int lastState) {
        boolean closeResult;
        boolean setHardDecodeResult;
        boolean stopResult;
        boolean resetResult;
        boolean freePortResult;
        switch (lastState) {
            case 0:
                if (null != player) {
                    player.setDisplayCB(playPort, null);
                    stopResult = player.stop(playPort);
                    Logger.i(TAG, "play end result:" + stopResult);
                    setHardDecodeResult = player.setHardDecode(playPort, 0);
                    Logger.i(TAG, "set hard decode result:" + setHardDecodeResult);
                    closeResult = player.closeFile(playPort);
                    Logger.i(TAG, "play close result:" + closeResult);
                    freePortResult = player.freePort(playPort);
                    Logger.i(TAG, "free port result:" + freePortResult);
                    player = null;
                    playPort = -1;
                }
                break;

            case 1:
                if (null != player) {
                    // State 1 also tells the feeder thread to stop, so it stops handing data to
                    // this port.
                    if (null != feedThread) {
                        feedThread.stopFeeding();
                    }

                    resetResult = player.resetBuffer(playPort, 1);
                    Logger.i(TAG, "reset buffer result is " + resetResult);

                    player.setDisplayCB(playPort, null);
                    stopResult = player.stop(playPort);
                    Logger.i(TAG, "play end result:" + stopResult);
                    setHardDecodeResult = player.setHardDecode(playPort, 0);
                    Logger.i(TAG, "set hard decode result:" + setHardDecodeResult);
                    closeResult = player.closeStream(playPort);
                    Logger.i(TAG, "play close result:" + closeResult);
                    freePortResult = player.freePort(playPort);
                    Logger.i(TAG, "free port result:" + freePortResult);
                    player = null;
                    playPort = -1;
                }
                break;
            case 2:
                if (null != player) {
                    resetResult = player.resetBuffer(playPort, 1);
                    Logger.i(TAG, "reset buffer result is " + resetResult);

                    player.setDisplayCB(playPort, null);
                    stopResult = player.stop(playPort);
                    Logger.i(TAG, "play end result:" + stopResult);
                    setHardDecodeResult = player.setHardDecode(playPort, 0);
                    Logger.i(TAG, "set hard decode result:" + setHardDecodeResult);
                    closeResult = player.closeStream(playPort);
                    Logger.i(TAG, "play close result:" + closeResult);

                    freePortResult = player.freePort(playPort);
                    Logger.i(TAG, "free port result:" + freePortResult);
                    player = null;
                    playPort = -1;
                }

                // State 2 also closes and destroys the NPClient session opened in
                // startStreamPlayback and clears its id.
                if (null != npcClient) {

                    npcClient.npcClose(npcClientId);
                    npcClient.npcDestroy(npcClientId);
                    npcClientId = -1;
                }

                break;
            default:
                break;
        }


    }

    /**
     * Divides the byte count by 1,048,576 and rounds half-up to two decimals through BigDecimal;
     * for example 5,000,000 bytes is 4.768 MB and returns 4.77.
     */
    private double getFileSizeMb(String path) {

        File file = new File(path);

        long bytes;
        double mb;
        bytes = FileUtils.getFileSize(file);
        mb = (double) bytes / (1024 * 1024);
        return Double.parseDouble(String.valueOf(new BigDecimal(String.valueOf(mb)).setScale(2, BigDecimal.ROUND_HALF_UP)));

    }

    /**
     * Runs on the main thread for every shown frame. Until a duration is known it polls
     * getFileTime; a value whose hex form is FFFFFFFF (4294967295) is treated as unknown and
     * retried, and after ten such frames the eleventh stops polling and leaves the total text as
     * it was.
     */
    private void updateProgress() {
        if (player == null) {
            return;
        }

        if (needTotalLength) {
            totalSeconds = player.getFileTime(playPort);
            Logger.i(TAG, "file total seconds = " + totalSeconds);
            if (Long.toHexString(totalSeconds).equalsIgnoreCase("FFFFFFFF")) {
                if (totalLengthRetries < 10) {
                    totalLengthRetries++;
                } else {
                    Logger.i(TAG, "get total file length failed!");
                    needTotalLength = false;
                }
            } else {
                Logger.i(TAG, "total file length is : " + CommonUtils.formatDuration(Long.valueOf(totalSeconds)));
                totalTimeText.setText(CommonUtils.formatDuration(Long.valueOf(totalSeconds)));
                totalTimeLandscapeText.setText(CommonUtils.formatDuration(Long.valueOf(totalSeconds)));
                progressBar.setMax((int) player.getFileTime(playPort));
                progressBarLandscape.setMax((int) player.getFileTime(playPort));
                needTotalLength = false;
            }
        }

        int playedTime = player.getPlayedTime(playPort);
        progressBar.setProgress(playedTime);
        progressBarLandscape.setProgress(playedTime);

        // With a known duration, the shown time is capped at that duration; for example, played 65
        // with a total of 60 shows 60. With an unknown duration, the raw played time is shown.
        if (!Long.toHexString(totalSeconds).equalsIgnoreCase("FFFFFFFF")) {
            long playedSeconds;
            if (playedTime > totalSeconds) {
                playedSeconds = totalSeconds;
            } else {
                playedSeconds = playedTime;
            }
            currentTimeText.setText(CommonUtils.formatDuration(Long.valueOf(playedSeconds)));
            currentTimeLandscapeText.setText(CommonUtils.formatDuration(Long.valueOf(playedSeconds)));
        } else {
            currentTimeText.setText(CommonUtils.formatDuration(Long.valueOf(playedTime)));
            currentTimeLandscapeText.setText(CommonUtils.formatDuration(Long.valueOf(playedTime)));
        }

    }

    /**
     * Both seek bars share one listener, and the play and zoom-out buttons start hidden. A failed
     * lookup is printed and the remaining bindings are skipped, which leaves those fields null.
     */
    private void bindViews() {
        try {
            titleText = (TextView) findViewById(R.id.top_center_title);

            progressBar = (SeekBar) findViewById(R.id.progress_bar);
            progressBar.setOnSeekBarChangeListener(seekListener);
            progressBarLandscape = (SeekBar) findViewById(R.id.progress_bar_landscape);
            progressBarLandscape.setOnSeekBarChangeListener(seekListener);

            currentTimeText = (TextView) findViewById(R.id.tv_current_time);
            totalTimeText = (TextView) findViewById(R.id.tv_total_time);
            currentTimeLandscapeText = (TextView) findViewById(R.id.tv_current_time_landscape);
            totalTimeLandscapeText = (TextView) findViewById(R.id.tv_total_time_landscape);
            titleLandscapeText = (TextView) findViewById(R.id.tv_title_landscape);

            titleLandscapeText.setText(FileUtils.getFileName(videoPath));

            backLandscapeView = (ImageView) findViewById(R.id.iv_back_landscape);
            backLandscapeView.setOnClickListener(this);

            playButton = (ImageButton) findViewById(R.id.btn_play);
            playButton.setOnClickListener(this);
            playButton.setVisibility(View.GONE);

            zoomInButton = (ImageButton) findViewById(R.id.btn_zoom_in);
            zoomInButton.setOnClickListener(this);
            zoomInButton.setVisibility(View.GONE);

            deleteButton = (ImageButton) findViewById(R.id.btn_delete_file);
            deleteButton.setOnClickListener(this);
            zoomPreviewButton = (ImageButton) findViewById(R.id.btn_zoom_preview);
            zoomPreviewButton.setOnClickListener(this);

            downloadButton = (Button) findViewById(R.id.btn_download);
            downloadButton.setOnClickListener(this);

            shareButton = (Button) findViewById(R.id.btn_share);
            shareButton.setOnClickListener(this);


            topTitleLayout = (RelativeLayout) findViewById(R.id.rl_top_title);
            buttonLayout = (LinearLayout) findViewById(R.id.ll_btn_layout);

            topBarLandscape = (RelativeLayout) findViewById(R.id.rl_top_bar_landscape);
            controllerBarLandscape = (LinearLayout) findViewById(R.id.ll_controller_bar_landscape);
            controllerBar = (LinearLayout) findViewById(R.id.ll_controller_bar);
            // The portrait back control pauses playback before finishing.
            findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pausePlayback();
                    finish();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 依据视频是否下载过，决定是否显示删除/分享按钮
     */
    private void refreshButtonState() {
        // button state in local play model
        String parkPath = StoragePaths.eventDir + FileUtils.getFileName(videoPath);
        // A local copy in either directory enables share and delete and disables download. Without
        // one, delete is hidden and share disabled, and download stays disabled while the cache
        // marks the file as running (1) or waiting (-1); otherwise it is enabled.
        String normalPath = StoragePaths.normalDir + FileUtils.getFileName(videoPath);
        if (FileUtils.fileExists(parkPath)) {
            deleteButton.setVisibility(View.VISIBLE);
            shareButton.setEnabled(true);
            downloadButton.setEnabled(false);
        } else if (FileUtils.fileExists(normalPath)) {
            deleteButton.setVisibility(View.VISIBLE);
            shareButton.setEnabled(true);
            downloadButton.setEnabled(false);
        } else {
            deleteButton.setVisibility(View.GONE);
            shareButton.setEnabled(false);

            // 1: downloading, -1: waiting
            if ((CacheHolder.cache.containsKey(FileUtils.getFileName(videoPath))) && (1 == CacheHolder.cache.get(FileUtils.getFileName(videoPath)).intValue())) {
                disableDownloadButton();
            } else if ((CacheHolder.cache.containsKey(FileUtils.getFileName(videoPath))) && (-1 == CacheHolder.cache.get(FileUtils.getFileName(videoPath)).intValue())) {
                downloadButton.setEnabled(false);
            } else {
                enableDownloadButton();
            }
        }
    }

    private void disableDownloadButton() {
        downloadButton.setEnabled(false);
    }

    /**
     * Also hides delete, since download is offered only when no local copy exists.
     */
    private void enableDownloadButton() {
        downloadButton.setEnabled(true);
        deleteButton.setVisibility(View.GONE);
    }


    /**
     * Progress is in the same unit as getFileTime and getPlayedTime, and setPlayedTimeEx receives
     * it times 1000. A user drag copies the value to the other bar and to both time texts; a touch
     * start toggles play, which pauses a playing video.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Logger.i(TAG, "onProgressChanged :" + progress);
            if (fromUser) {
                progressBar.setProgress(progress);
                progressBarLandscape.setProgress(progress);
                currentTimeText.setText(CommonUtils.formatDuration(Long.valueOf(progress)));
                currentTimeLandscapeText.setText(CommonUtils.formatDuration(Long.valueOf(progress)));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Logger.i(TAG, "onStartTrackingTouch");
            if (player != null) {
                togglePlay();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Logger.i(TAG, "onStopTrackingTouch");
            if ((player != null) && !videoPath.toLowerCase().startsWith("http://")) {
                int progress = seekBar.getProgress();
                Logger.i(TAG, "setPlayedTimeEx: " + progress);
                boolean result = player.setPlayedTimeEx(playPort, progress * 1000);
                Logger.i(TAG, "setPlayedTimeEx:" + result);
                if (!result) {
                    Logger.i(TAG, "setPlayedTimeEx " + player.getLastError(playPort));
                }
                togglePlay();
            } else if ((player != null) && (npcClient != null)) {
                int progress = seekBar.getProgress();
                int offsetMs = player.getPlayTimeOffset(playPort, progress * 1000);
                Logger.i("test", "progress: " + progress + " offset: " + offsetMs);
                npcClient.npcClose(npcClientId);
                player.resetBuffer(playPort, 1);
                int nopen = npcClient.npcOpenEx(npcClientId, HikPlayActivity.this, urlBytes, offsetMs);
                Logger.i("test", "npcopen: " + nopen);
                if (0 != nopen) {
                    Logger.e("test", "startPlay npcOpen fail nopen=" + nopen);
                } else {
                    togglePlay();
                }
            }
        }
    };

    /**
     * While true, onNPCData collects stream bytes in streamBuffer instead of feeding the player;
     * it turns false once more than 512 KB has been gathered and handed over.
     */
    private boolean bufferingMode = true;
    /**
     * Chooses hardware decoding in both open paths, and decides how surfaceDestroyed and
     * surfaceCreated detach and reattach the video.
     */
    private boolean hardDecode = true;

    /**
     * Starts at 2 MB, grows through Arrays.copyOf when more arrives before the hand-over, and is
     * set to null afterwards; startStreamPlayback allocates it again.
     */
    private byte[] streamBuffer = new byte[2048 * 1024];
    private int streamBufferLength = 0;

    /**
     * Switches to landscape fullscreen, swaps the portrait bars for the landscape ones, and starts
     * the 3-second auto-hide unless paused. The surface gets the screen width plus the navigation
     * bar height, e.g. 1920 + 126 by 1080, while the play button overlay gets the plain screen
     * size.
     */
    private void enterFullscreen() {
        // 全屏虚拟按键高度
        int virtualBottomNaviHeight = DisplayUtils.getNavigationBarHeight(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // 去除顶部状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        topTitleLayout.setVisibility(View.GONE);
        zoomInButton.setVisibility(View.VISIBLE);
        zoomPreviewButton.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);

        controllerBar.setVisibility(View.GONE);
        controllerBarLandscape.setVisibility(View.VISIBLE);
        topBarLandscape.setVisibility(View.VISIBLE);
        if (!paused) {
            hideRunning = true;
            hideThread = new ControlsHideThread();
            hideThread.start();
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(virtualBottomNaviHeight + width,
                height);
        surfaceView.setLayoutParams(layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(width, height);
        playButton.setLayoutParams(layoutParams);

        landscape = true;
    }

    /**
     * Restores portrait: the title, buttons and portrait controller bar return, and the surface
     * and play button overlay both take the full width at 230 dp high.
     */
    private void exitFullscreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 清除全屏标志， 恢复状态栏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        topTitleLayout.setVisibility(View.VISIBLE);
        zoomInButton.setVisibility(View.GONE);
        zoomPreviewButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);

        controllerBar.setVisibility(View.VISIBLE);
        controllerBarLandscape.setVisibility(View.GONE);
        topBarLandscape.setVisibility(View.GONE);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, DisplayTextUtils.dpToPx(this, 230.0F));
        surfaceView.setLayoutParams(layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(width, DisplayTextUtils.dpToPx(this, 230.0F));
        playButton.setLayoutParams(layoutParams);

        landscape = false;
    }

    /**
     * Downloads into savePath + name + "_tmp" with a 60-second timeout and one request thread; the
     * two true flags are xUtils' auto-resume and auto-rename. Progress and outcome are broadcast
     * by file name, and the CacheHolder entry goes to 1 on start and is removed when the download
     * ends either way.
     */
    public void downloadFile(String url, final String savePath) {
        final String fileName = FileUtils.getFileName(url);
        HttpUtils httpUtils = new HttpUtils(60 * 1000);
        httpUtils.configRequestThreadPoolSize(1);
        httpUtils.download(url, savePath + fileName + "_tmp", true, true, new RequestCallBack<File>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Logger.i("download", "-----download failed");
                Logger.i("download", "fail msg: " + s);
                CacheHolder.cache.remove(fileName);
                Intent intent = new Intent();
                intent.setAction("download failed");
                sendBroadcast(intent);
                enableDownloadButton();
                refreshButtonState();
                showToast(context, FileUtils.getFileTag(fileName) + getString(R.string.download_fail));
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                Intent intent = new Intent();
                intent.setAction("download progress");
                intent.putExtra("fileName", fileName);
                // Percent is current over total times 100, truncated; for example 3 MB of 12 MB
                // gives 25.
                intent.putExtra("progress", (int) (current / (double) total * 100));
                sendBroadcast(intent);

            }

            @Override
            public void onStart() {
                Logger.i("download", "-----download starting");
                // 1 marks a running download
                CacheHolder.cache.put(fileName, 1);
                disableDownloadButton();
                showToast(context, FileUtils.getFileTag(fileName) + getString(R.string.download_begin));
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // A temp file shorter than the reported content length counts as a failure. Only a
                // complete file is renamed from its _tmp name to the real name, which is what the
                // local-file checks in startPlayback and refreshButtonState look for.
                if (FileUtils.getFileSize(new File(savePath + fileName + "_tmp")) < responseInfo.contentLength) {
                    showToast(context, FileUtils.getFileTag(fileName) + getString(R.string.download_fail));
                    CacheHolder.cache.remove(fileName);
                    Intent intent = new Intent();
                    intent.setAction("download failed");
                    sendBroadcast(intent);
                    enableDownloadButton();
                    refreshButtonState();
                } else {
                    FileUtils.renameFile(savePath, fileName + "_tmp", fileName);
                    showToast(context, FileUtils.getFileTag(fileName) + getString(R.string.download_success));

                    // 对远程的thumbnail进行下载
                    downloadQuietly(RtspClientManager.getThumbnailPath(url), savePath);

                    CacheHolder.cache.remove(fileName);
                    Intent intent = new Intent();
                    intent.setAction("download success");
                    intent.putExtra("fileName", fileName);
                    sendBroadcast(intent);

                    // refreshButtonState now finds the renamed file and disables download; delete
                    // is also shown explicitly.
                    refreshButtonState();
                    deleteButton.setVisibility(View.VISIBLE);

                    Logger.i("download", "-----download success");
                }
            }
        });
    }

    /**
     * 静默下载文件，不更新界面
     */
    public void downloadQuietly(String url, String savePath) {
        // The thumbnail is saved under its own name in the same directory, with no temp name,
        // progress, cache entry or broadcast; every callback is empty, so its outcome is not
        // reported.
        final String fileName = FileUtils.getFileName(url);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(url, savePath + fileName, true, true, new RequestCallBack<File>() {
            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
            }
        });
    }

    /**
     * A local copy takes precedence over the remote path: videoPath is rewritten to it and opened
     * as a file. Otherwise the original path is streamed; any cache entry at all triggers the
     * downloading toast, and a 1 or -1 entry for this file also disables download.
     */
    public void startPlayback() {
        paused = false;

        if (playButton.getVisibility() == View.VISIBLE) {
            playButton.setVisibility(View.GONE);
        }

        String fileName = FileUtils.getFileName(videoPath);
        String parkFilePath = StoragePaths.eventDir + fileName;
        String normalFilePath = StoragePaths.normalDir + fileName;

        // local file
        if (FileUtils.fileExists(parkFilePath)) {
            videoPath = parkFilePath;
            openLocalFile();
            disableDownloadButton();

        } else if (FileUtils.fileExists(normalFilePath)) {
            videoPath = normalFilePath;
            openLocalFile();
            disableDownloadButton();

        } else {
            startStreamPlayback();

            if (CacheHolder.cache.size() > 0) {
                showToast(context, getString(R.string.video_is_downloading));
            }

            if ((CacheHolder.cache.containsKey(fileName)) && (1 == CacheHolder.cache.get(fileName).intValue())) {
                showToast(context, getString(R.string.video_is_downloading));
                disableDownloadButton();
            } else if ((CacheHolder.cache.containsKey(fileName)) && (-1 == CacheHolder.cache.get(fileName).intValue())) {
                showToast(context, getString(R.string.video_is_waiting));
                disableDownloadButton();
            } else {
                enableDownloadButton();
            }
        }
    }

    /**
     * Resets buffering and duration polling and sets playState 2 before anything can fail. Setup
     * order is NPClient handle, a Player port in stream mode, openStream, callbacks, play on the
     * surface, and only then npcOpen, so data first arrives at a port that is already playing.
     * Failures of stream mode, openStream or play release the port.
     */
    public void startStreamPlayback() {
        streamBuffer = new byte[2048 * 1024];
        streamBufferLength = 0;
        bufferingMode = true;

        needTotalLength = true;
        totalLengthRetries = 0;

        playState = 2;

        player = Player.getInstance();
        npcClient = NPClient.getInstance();
        signalProtocol = new NPClient.NPCSignalProtocol();

        if ((null == player) || (null == npcClient) || (null == signalProtocol)) {
            Logger.e(TAG, "startPlay player == null  || npclient == null || NPCProtocol == null");
            return;
        }

        // npcCreate takes the path as a String, while later calls take the 0-terminated urlBytes;
        // a negative id means failure.
        npcClientId = npcClient.npcCreate(videoPath, NPClient.NPCSignalProtocol.NPC_PRO_AUTO);
        if (npcClientId < 0) {
            Logger.e(TAG, "startPlay npcCreate fail clientID=" + npcClientId);
            return;
        }
        playPort = player.getPort();
        if (playPort < 0 || playPort > 15) {
            showToast(this, getString(R.string.port_error));
            return;
        }
        boolean setFileEndCallBackResult = player.setFileEndCB(playPort, fileEndCallback);
        Logger.i(TAG, "set file end callback result is " + setFileEndCallBackResult);
        if (!setFileEndCallBackResult) {
            int errorCode = player.getLastError(playPort);
            Logger.e(TAG, "set file end callback error code is " + errorCode);
        }
        boolean setStreamModeResult = player.setStreamOpenMode(playPort, 1);
        Logger.i(TAG, "set stream mode result is " + setStreamModeResult);
        if (!setStreamModeResult) {
            int errorCode = player.getLastError(playPort);
            Logger.e(TAG, "setStreamModeResult error code is " + errorCode);
            releasePort();
            return;
        }

        boolean openStreamResult = player.openStream(playPort, null, 40, 1024 * 1024 * 20);
        Logger.i(TAG, "open stream result is " + openStreamResult);
        if (!openStreamResult) {
            int errorCode = player.getLastError(playPort);
            Logger.e(TAG, "openStreamResult error code is " + errorCode);
            releasePort();
            return;
        }

        if (hardDecode) {
            if (null != player) {
                boolean hardDecodeResult = player.setHardDecode(playPort, 1);
                if (!hardDecodeResult) {
                    int errorCode = player.getLastError(playPort);
                    Logger.e(TAG, "setHardDecode error code is " + errorCode);
                }
            }
        }

        boolean setDisplayCallBackResult = player.setDisplayCB(playPort, displayCallback);
        Logger.i(TAG, "set display callback result is " + setDisplayCallBackResult);
        if (!setDisplayCallBackResult) {
            int errorCode = player.getLastError(playPort);
            Logger.e(TAG, "set display callback error code is " + errorCode);
        }

        boolean playSoundResult = player.playSound(playPort);
        Logger.i(TAG, "play sound result is " + playSoundResult);
        if (!playSoundResult) {
            int errorCode = player.getLastError(playPort);
            Logger.e(TAG, "play sound error code is " + errorCode);
        }

        boolean playResult = player.play(playPort, surfaceHolder);
        Log.i(TAG, "play result is " + playResult);
        if (!playResult) {
            int errorCode = player.getLastError(playPort);
            Log.i(TAG, "play error code is " + errorCode);
            releasePort();
            return;
        }

        // Copies the path's bytes, in the platform default charset, into an array one byte longer;
        // for example a 20-byte URL gives a 21-byte array whose last byte is the 0.
        if (null != videoPath) {
            byte[] bytePlayPath = videoPath.getBytes();

            try {
                urlBytes = new byte[bytePlayPath.length + 1];
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < bytePlayPath.length; i++) {
                urlBytes[i] = bytePlayPath[i];
                Logger.d(TAG, "NPCCreate szUrl[" + i + "]=" + (int) urlBytes[i]);
            }

            // 指定字节数组的最后一个字符为 0
            urlBytes[urlBytes.length - 1] = 0;
        }
        // The message callback is registered before npcOpen, so onNPCMsg is in place when the
        // session starts.
        int nRet = npcClient.npcSetMsgCallBack(npcClientId, this, urlBytes);
        if (0 != nRet) {
            Logger.e(TAG, "startPlay npcSetMsgCallBack fail nRet=" + nRet);
            return;
        }

        int nopen = npcClient.npcOpen(npcClientId, this, urlBytes);
        if (0 != nopen) {
            Logger.e(TAG, "startPlay npcOpen fail nopen=" + nopen);
            return;
        }
    }

    /**
     * Feeds a file to a stream-mode port in 256 KB reads and then waits for the player's source
     * buffer to drain before posting message 1, which resets the UI and runs the state-1 teardown.
     * stopFeeding ends every loop and suppresses that message.
     */
    class PlayFeedThread extends Thread {
        HikPlayActivity activity;
        private String filePath;
        private boolean running;

        public void stopFeeding() {
            running = false;
        }

        @Override
        public void run() {
            try {
                File file = new File(filePath);
                FileInputStream fis = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream(256 * 1024);
                byte[] tmp = new byte[256 * 1024];
                int len;

                while (((len = fis.read(tmp)) != -1) && running) {
                    activity.bytesFed += len;
                    bos.write(tmp, 0, len);
                    // Each read passes through bos into an array of exactly len bytes, so a short
                    // final read is not padded with stale data.
                    byte[] chunk = bos.toByteArray();
                    bos.reset();

                    // A chunk is retried every 10 ms until inputData accepts it or feeding is
                    // stopped, so the file is never read faster than the player consumes it.
                    while (!activity.player.inputData(activity.playPort, chunk, chunk.length) && running) {
                        sleep(10L);
                    }
                }

                len = activity.player.getSourceBufferRemain(activity.playPort);
                while ((len != 0) && running) {
                    sleep(10L);
                    len = activity.player.getSourceBufferRemain(activity.playPort);
                }

                // After stopFeeding no message is posted, so a deliberate stop does not cause a
                // second reset.
                if (running) {
                    activity.handler.sendEmptyMessage(1);
                }

                fis.close();
                bos.close();

            } catch (InterruptedException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 横屏时每隔 3 秒通知隐藏控制栏
     */
    class ControlsHideThread extends Thread {
        /**
         * Posts message 3 every 3 seconds while hideRunning is true. The handler clears the flag
         * once it hides the bars, so while playing the loop usually ends after one cycle; while
         * paused it keeps going.
         */
        @Override
        public void run() {
            super.run();
            while (hideRunning) {
                try {
                    Thread.sleep(3000L);
                    handler.sendEmptyMessage(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Registered in both openLocalFile and startStreamPlayback; posting through handler keeps the
     * reset and teardown on the main thread.
     */
    private PlayerCallBack.PlayerPlayEndCB fileEndCallback = new PlayerCallBack.PlayerPlayEndCB() {
        @Override
        public void onPlayEnd(int port) {
            // The end of playback is posted to the main thread as the play state (0 for a local
            // file, 2 for a stream), which resets the UI and tears down that source.
            handler.sendEmptyMessage(playState);
        }
    };

    /**
     * Registered for local files only, and just logs the port.
     */
    private PlayerCallBack.PlayerFileRefCB fileRefCallback = new PlayerCallBack.PlayerFileRefCB() {
        @Override
        public void onFileRefDone(int port) {
            Logger.i(TAG, "file ref done with port:" + port);
        }
    };

    /**
     * The frame data is ignored; each call queues one progress refresh, so the UI updates at the
     * display rate.
     */
    private PlayerCallBack.PlayerDisplayCB displayCallback = new PlayerCallBack.PlayerDisplayCB() {
        @Override
        public void onDisplay(int i, byte[] bytes, int i1, int i2, int i3, int i4, int i5, int i6) {
            handler.sendEmptyMessage(100);
        }
    };


    /**
     * Share and delete pause playback first; download runs whether playing or paused.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_zoom_preview:
                enterFullscreen();
                break;

            case R.id.btn_zoom_in:
                exitFullscreen();
                break;

            case R.id.iv_back_landscape:
                exitFullscreen();
                break;

            case R.id.btn_play:
                togglePlay();
                break;

            case R.id.btn_download:
                // The toast shows only while playing, but the download starts in both cases.
                if (!paused) {
                    ToastUtils.show(HikPlayActivity.this, R.string.downloadWhenPlay);
                }
                downloadVideo();
                break;

            case R.id.btn_share:
                pausePlayback();
                shareVideo();
                break;

            case R.id.btn_delete_file:
                pausePlayback();
                showDeleteDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Views are bound and button state set before the surface callback is added; playback itself
     * first starts from surfaceCreated. The screen-on flag set here is cleared in onPause and
     * added back in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hik_play);
        context = this;

        videoPath = getIntent().getStringExtra("videoPath");

        Logger.i(TAG, videoPath);

        getIntent().getStringExtra("videoPaths");

        setTopTitle(FileUtils.getFileName(videoPath));
        bindViews();
        refreshButtonState();

        surfaceView = (SurfaceView) findViewById(R.id.sv);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logger.i(TAG, "surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Records the played time and pauses. With hardware decoding the port keeps its
                // window; with software decoding the window is first detached with
                // setVideoWindow(port, 0, null).
                boolean result;
                Logger.i(TAG, "surfaceDestroyed");
                if (hardDecode) {
                    if (player != null) {
                        lastPlayedTime = player.getPlayedTime(playPort);
                        Logger.i(TAG, "playedtime : " + lastPlayedTime);
                        if (!paused) {
                            pausePlayback();
                        }
                    }
                } else {
                    if (player != null) {
                        result = player.setVideoWindow(playPort, 0, null);
                        if (!result) {
                            int errorCode = player.getLastError(playPort);
                            Logger.i(TAG, "set video window error is : " + errorCode);
                        }
                        Logger.i(TAG, "set video window result is : " + result);
                        lastPlayedTime = player.getPlayedTime(playPort);
                        Logger.i(TAG, "playedtime : " + lastPlayedTime);
                        if (!paused) {
                            pausePlayback();
                        }
                    }
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.i(TAG, "surfaceCreated");
                // A position of 0 with no player means nothing has played yet, so the surface's
                // first creation starts playback.
                if (lastPlayedTime == 0 && player == null) {
                    startPlayback();
                } else {
                    // With hardware decoding the port is played again on the new holder and marked
                    // playing directly; with software decoding the window is reattached and the
                    // pause undone through resumePlayback.
                    if (hardDecode) {
                        if (player != null) {
                            player.play(playPort, surfaceHolder);
                            paused = false;
                            playButton.setVisibility(View.GONE);
                        }
                    } else {
                        if (player != null) {
                            boolean result = player.setVideoWindow(playPort, 0, holder);
                            if (!result) {
                                int errorCode = player.getLastError(playPort);
                                Logger.i(TAG, "set video window error is : " + errorCode);
                            }
                            Logger.i(TAG, "set video window result is : " + result);
                            if (paused) {
                                resumePlayback();
                            }
                        }
                    }
                }
            }
        });

        // Tapping the video pauses it; the play button shown by pausePlayback resumes it.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlayback();
            }
        });


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * Tears down whichever source playState names and ends the hide thread loop.
     */
    @Override
    protected void onDestroy() {
        Logger.i(TAG, "activity ondestroy");
        super.onDestroy();
        stopPlayback(playState);
        hideRunning = false;
        unregisterReceiver(screenReceiver);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onNPCData(int handle, int dataType, byte[] data, int dataLen, byte[] userData) {
        // Only type 3 carries bytes for the player; the other types are logged. Data is first
        // collected in streamBuffer and handed over in one inputData call once it exceeds 524,288
        // bytes; for example, three 200 KB chunks make 600 KB and flush on the third. After that,
        // each chunk goes straight to the player.
        switch (dataType) {
            case 0:
                Logger.i(TAG, "NPC_DATA_SDP");
                break;
            case 1:
                Logger.i(TAG, "NPC_DATA_VIDEO");
                break;
            case 2:
                Logger.i(TAG, "NPC_DATA_AUDIO");
                break;
            case 3:
                // Read once: the main thread may clear the field while this callback runs.
                Player player = this.player;
                if (player != null) {
                    Logger.d(TAG, "NPC_DATA_MULTI inputData 1 nDataLen=" + dataLen);
                    // chunkLen is clamped to 0 through data.length, so a null array or a negative
                    // or oversized dataLen never indexes past the data.
                    int chunkLen = (data == null) ? 0 : Math.max(0, Math.min(dataLen, data.length));
                    // collect the first part of the stream before handing it to the player
                    if (bufferingMode) {
                        // Growth copies to exactly the size needed; for example 2,097,000 bytes
                        // held plus a 1,000-byte chunk becomes a 2,098,000-byte array.
                        if (streamBufferLength + chunkLen > streamBuffer.length) {
                            streamBuffer = Arrays.copyOf(streamBuffer, streamBufferLength + chunkLen);
                        }
                        if (chunkLen > 0) {
                            System.arraycopy(data, 0, streamBuffer, streamBufferLength, chunkLen);
                        }
                        streamBufferLength += chunkLen;
                        Logger.i(TAG, "byte length = " + streamBufferLength);
                        if (streamBufferLength > 512 * 1024) {
                            if (!player.inputData(playPort, streamBuffer, streamBufferLength)) {
                                Logger.d(TAG, "inputData fail nDataLen=" + dataLen);
                            }
                            if (player != null) {
                                Logger.d(TAG, "inputData 1 sourcebuf=" + player.getSourceBufferRemain(playPort));
                            }
                            bufferingMode = false;
                            streamBuffer = null;
                        }
                        break;
                    }
                    // Retries every 100 ms until the player accepts the chunk. This blocks the
                    // calling callback thread and stops only on success or when the player field
                    // becomes null.
                    while (this.player != null && !player.inputData(playPort, data, chunkLen)) {
                        Logger.d(TAG, "inputData fail nDataLen=" + dataLen);
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (player != null) {
                        Logger.d(TAG, "inputData 1 sourcebuf=" + player.getSourceBufferRemain(playPort));
                    }
                }
                break;
            case 4:
                Logger.i(TAG, "NPC_DATA_HEAD");
                break;
            default:
                Logger.e(TAG, "onNPCData nDataType=" + dataType);
                break;
        }
    }

    @Override
    public void onNPCMsg(int handle, int msgType, byte[] data, int dataLen, byte[] userData) {
        // On message type 1, logged as stream close, inputData is called with a null buffer and
        // length -1; every other message type is ignored.
        switch (msgType) {
            case 1:
                Logger.i(TAG, "NPC_STREAM_CLOSE");
                if (player != null) {
                    player.inputData(playPort, null, -1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // The screen stays on only while the activity is in front; onResume sets the flag again.
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
