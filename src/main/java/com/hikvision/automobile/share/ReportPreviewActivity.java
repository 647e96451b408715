/*
 * Previews the media items passed in the launching intent: images in a swipeable zoom pager with a
 * per-image selection toggle, or the first item as a video played by the Player onto a SurfaceView
 * with a seek bar and play button. Player callbacks arrive off the UI thread and post numeric
 * codes to PlaybackHandler, which updates progress or resets and releases playback. Surface
 * lifecycle and screen-off or unlock broadcasts pause and resume the video. The finish button
 * gathers the still-selected items and forwards them to a report activity chosen by share and
 * upload type, then closes this screen and the album screen.
 */
package com.hikvision.automobile.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.haizhen.customone.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.customview.ZoomImageView;
import com.hikvision.automobile.customview.ZoomViewPager;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.FileUtils;
import com.hikvision.automobile.utils.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;
import org.hik.np.NPClient;

/**
 * 媒体预览
 */
public class ReportPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Chooses how the surface callbacks detach and reattach video: when true, decoding is switched
     * to hardware on open and the new surface is reattached by calling play again; otherwise
     * setVideoWindow is used.
     */
    private boolean hardDecode = true;
    private final int interval = 1000;
    /**
     * Set only after a successful pause call and cleared by startPlaying or a successful resume;
     * togglePlayPause uses it to pick resume or pause when a player exists.
     */
    private boolean paused;
    private Player player;
    /**
     * Channel obtained in startPlayer; only 0 to 15 is treated as usable, and stopPlayback resets
     * it to -1 after freeing it.
     */
    private int port;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private SeekBar progressBar;
    private TextView currentTimeView, totalTimeView;
    private ImageButton playButton;
    private String tag = ReportPreviewActivity.class.getSimpleName();
    private String filePath = "";
    private RelativeLayout imagePreviewLayout, bottomLayout, videoPreviewLayout;
    private ZoomViewPager viewPager;
    /**
     * Items from the intent; list index equals pager position, and each item's selected flag
     * decides whether finish forwards it.
     */
    private ArrayList<MediaItem> selectedItems;
    private int lastIndex = -1;
    private NPClient npClient = null;
    private NPClient.NPCSignalProtocol npProtocol = null;
    private TextView selectedCountView;
    private ImageButton selectButton;
    /**
     * Starts from the intent's "count" extra, changes only through the select button in image
     * mode, and must be at least 1 for finish to proceed.
     */
    private int selectedCount = 0;
    private int shareType = -1;
    private int uploadType = -1;
    private long fileTime = 0;

    /**
     * Position saved when the surface is destroyed; surfaceCreated treats 0 as first creation and
     * starts fresh, and any other value as a reattach of the existing player.
     */
    int playedTime;

    /**
     * Resets the time label and bar to zero and shows the play button, but releases the player
     * only for state 0; onCreate and page changes pass 1 so only the UI is reset.
     */
    private void handlePlayState(int playState) {
        currentTimeView.setText(getString(R.string.zero_time));
        progressBar.setProgress(0);
        playButton.setVisibility(View.VISIBLE);
        stopPlayback(playState);
    }

    /**
     * Detaching the display callback first stops further progress messages before the port is
     * stopped, closed and freed; nulling player makes the next togglePlayPause build a fresh
     * player.
     */
    private void stopPlayback(int playState) {
        if (playState == 0) { // 预览结束
            if (player != null) {
                player.setDisplayCB(port, null);
                boolean stopped = player.stop(port);
                Logger.d(tag, "play end result:" + stopped);
                boolean result = player.setHardDecode(port, 0);
                Logger.d(tag, "set hard decode result:" + result);
                boolean closed = player.closeFile(port);
                Logger.d(tag, "play close result:" + closed);
                boolean freed = player.freePort(port);
                Logger.d(tag, "free port result:" + freed);
                player = null;
                port = -1;
            }
        }
    }

    /**
     * Builds one ZoomImageView per page and loads the file at that position with Glide, showing
     * the default image while loading or on error.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<String> imagePaths;

        public void setImages(ArrayList<String> images) {
            imagePaths = images;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return imagePaths != null ? imagePaths.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ZoomImageView imageView = new ZoomImageView(container.getContext());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Glide.with(ReportPreviewActivity.this)
                    .load(new File(imagePaths.get(position)))
                    .placeholder(R.drawable.img_default_image)
                    .error(R.drawable.img_default_image).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Returning POSITION_NONE makes the pager discard and rebuild every page whenever
         * notifyDataSetChanged runs, as after setImages.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * Paths are added in selectedItems order so pager position and item index stay aligned;
     * swiping to page 2 sets the select button from selectedItems.get(2).
     */
    private void showImagePreview() {
        videoPreviewLayout.setVisibility(View.GONE);
        imagePreviewLayout.setVisibility(View.VISIBLE);
        viewPager = (ZoomViewPager) findViewById(R.id.zoomViewPager);
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);

        ArrayList<String> images = new ArrayList<>();
        for (MediaItem item : selectedItems) {
            images.add(item.getPath());
        }
        adapter.setImages(images);
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                handlePlayState(1);
                selectButton.setSelected(selectedItems.get(position).isSelected());
            }
        });
    }

    private void showVideoPreview() {
        videoPreviewLayout.setVisibility(View.VISIBLE);
        imagePreviewLayout.setVisibility(View.GONE);
    }

    /**
     * Uses one value from getPlayedTime for both bar and label; startPlayer sets the bar maximum
     * from getFileTime so both share one scale.
     */
    private void updateProgress() {
        if (player != null) {
            int ms = player.getPlayedTime(port);
            progressBar.setProgress(ms);
            currentTimeView.setText(CommonUtils.formatDuration((long) ms));
        }
    }

    /**
     * Must run before handlePlayState in onCreate, since that uses these views; any exception is
     * printed and swallowed, leaving later fields unset.
     */
    private void initViews() {
        try {
            progressBar = (SeekBar) findViewById(R.id.progress_bar);
            progressBar.setOnSeekBarChangeListener(progressListener);
            currentTimeView = (TextView) findViewById(R.id.tv_current_time);
            totalTimeView = (TextView) findViewById(R.id.tv_total_time);
            playButton = (ImageButton) findViewById(R.id.btn_play);
            playButton.setOnClickListener(this);
            playButton.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three-way toggle: no player starts a new one from filePath, a paused player resumes, and a
     * playing one pauses.
     */
    private void togglePlayPause() {
        if (player == null) {
            startPlaying();
        } else if (paused) {
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    private void pausePlayback() {
        if (player != null) {
            // Calls pass 1 to pause and 0 to resume; paused flips only on success, so the flag
            // follows the player, and a failure just logs the player's error code.
            boolean result = player.pause(port, 1);
            if (!result) {
                int error = player.getLastError(port);
                Logger.d(tag, "pause failed: error code is " + error);
            } else {
                paused = true;
                // The play button is shown whenever playback is paused so the user has a way to
                // resume.
                if (playButton.getVisibility() == View.GONE) {
                    playButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void resumePlayback() {
        if (player != null) {
            boolean result = player.pause(port, 0);
            if (!result) {
                int error = player.getLastError(port);
                Logger.d(tag, "resume failed: error code is " + error);
            } else {
                paused = false;
                if (playButton.getVisibility() == View.VISIBLE) {
                    playButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Registers the end and reference callbacks before opening the file, then optionally enables
     * hard decoding, reads the duration, attaches the display callback and sound, and finally
     * plays onto surfaceHolder. Every failed step is logged and the next still runs. A port
     * outside 0 to 15 only shows a toast, and player keeps the instance.
     */
    private void startPlayer() {
        player = Player.getInstance();
        port = player.getPort();
        if (port >= 0 && port <= 15) {
            boolean result = player.setFileEndCB(port, playEndCallback);
            Logger.d(tag, "set file end callback result is " + result);
            if (!result) {
                int error = player.getLastError(port);
                Logger.e(tag, "set file end callback error code is " + error);
            }

            result = player.setFileRefCB(port, fileRefCallback);
            Logger.d(tag, "set file ref callback result is " + result);
            if (!result) {
                int error = player.getLastError(port);
                Logger.e(tag, "set file ref callback error code is " + error);
            }

            result = player.openFile(port, filePath);
            Logger.d(tag, "open file result is " + result);
            if (!result) {
                int error = player.getLastError(port);
                Logger.e(tag, "open file error code is " + error);
            }

            if (hardDecode) {
                result = player.setHardDecode(port, 1);
                if (!result) {
                    int error = player.getLastError(port);
                    Logger.e(tag, "setHardDecode error code is " + error);
                }
            }

            // Duration feeds both the total-time label and the seek bar maximum, so later
            // played-time values map straight onto the bar.
            long fileTime = player.getFileTime(port);
            totalTimeView.setText(CommonUtils.formatDuration(fileTime));
            int maxProgress = (int) player.getFileTime(port);
            progressBar.setMax(maxProgress);

            // The display callback fires per rendered frame and posts message 100, which drives
            // updateProgress on the UI thread.
            result = player.setDisplayCB(port, displayCallback);
            Logger.d(tag, "set display callback result is " + result);
            if (!result) {
                int error = player.getLastError(port);
                Logger.e(tag, "set display callback error code is " + error);
            }

            result = player.playSound(port);
            Logger.d(tag, "play sound result is " + result);
            if (!result) {
                int error = player.getLastError(port);
                Logger.e(tag, "play sound error code is " + error);
            }

            result = player.play(port, surfaceHolder);
            Logger.d(tag, "play result is " + result);
            if (!result) {
                int error = player.getLastError(port);
                Logger.e(tag, "play error code is " + error);
            }

        } else {
            showToast(ReportPreviewActivity.this, getString(R.string.port_error));
        }
    }

    /**
     * Clears paused and hides the play button before building the player; called by
     * togglePlayPause and by the first surfaceCreated.
     */
    public void startPlaying() {
        paused = false;
        if (playButton.getVisibility() == View.VISIBLE) {
            playButton.setVisibility(View.GONE);
        }
        startPlayer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_finish:
                // Requires at least one selected item and pauses any video first. The target is
                // ReportImageActivity for share type 1, else ReportActivity for upload type 2,
                // else ReportVideoActivity; share type 2 with upload type 2 goes to
                // ReportActivity. The same extra keys are passed on.
                if (selectedCount >= 1) {
                    if (player != null)
                        pausePlayback();
                    ArrayList<MediaItem> finalItems = new ArrayList<>();
                    for (MediaItem item : selectedItems) {
                        if (item.isSelected())
                            finalItems.add(item);
                    }
                    Intent intent = new Intent();
                    if (shareType == 1) {
                        intent.setClass(this, ReportImageActivity.class);
                    } else if (uploadType == 2) {
                        intent.setClass(this, ReportActivity.class);
                    } else {
                        intent.setClass(this, ReportVideoActivity.class);
                    }
                    intent.putParcelableArrayListExtra("selected_image_items", finalItems);
                    intent.putExtra("share_type", shareType);
                    intent.putExtra("upload_type", uploadType);
                    startActivity(intent);
                    finish();
                    // Also closes the album screen held in AlbumActivity's static field, so this
                    // requires that field to be set.
                    AlbumActivity.currentActivity.finish();
                }
                break;
            case R.id.btn_play:
                togglePlayPause();
                break;
            case R.id.iv_back_landscape:
                finish();
                break;
            case R.id.btn_select:
                // The button state always flips, but the item flag and count change only for share
                // type 1, where the pager exists; deselecting at count 3 leaves 2 and shows "2".
                if (selectButton.isSelected()) {
                    selectButton.setSelected(false);
                    if (shareType == 1) {
                        selectedItems.get(viewPager.getCurrentItem()).setSelected(false);
                        selectedCount--;
                        selectedCountView.setText(String.valueOf(selectedCount));
                    }
                } else {
                    selectButton.setSelected(true);
                    if (shareType == 1) {
                        selectedItems.get(viewPager.getCurrentItem()).setSelected(true);
                        selectedCount++;
                        selectedCountView.setText(String.valueOf(selectedCount));
                    }
                }
                break;
        }
    }

    /**
     * Views and surface callbacks are set up before the extras are read, then filePath comes from
     * the first item, the UI is reset, and share type 2 shows the video layout while any other
     * value shows images.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_preview);
        initViews();
        surfaceView = (SurfaceView) findViewById(R.id.sv);
        surfaceHolder = surfaceView.getHolder();
        // In video mode these callbacks own playback: the first creation starts it, destruction
        // saves the position and pauses, and recreation reattaches.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.d(tag, "surfaceDestroyed");
                // Hard-decode path keeps the player open and only saves the position and pauses,
                // so a later surfaceCreated can play onto the new holder.
                if (hardDecode) {
                    if (player != null) {
                        playedTime = player.getPlayedTime(port);
                        Logger.d(tag, "playedtime : " + playedTime);
                        if (!paused) {
                            pausePlayback();
                        }
                    }
                } else {
                    if (player != null) {
                        // Soft-decode path first detaches the drawing window with a null holder,
                        // then saves the position and pauses.
                        boolean res = player.setVideoWindow(port, 0, null);// 设置绘图窗口，当player端无数据时窗口黑屏
                        if (!res) {
                            int error = player.getLastError(port);
                            Logger.d(tag, "set video window error is : " + error);
                        }
                        Logger.d(tag, "set video window result is : " + res);
                        playedTime = player.getPlayedTime(port);
                        Logger.d(tag, "playedtime : " + playedTime);
                        if (!paused) {
                            pausePlayback();
                        }
                    }
                }

            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                boolean result = false;
                Logger.d(tag, "surfaceCreated");
                // A zero playedTime means no position was ever saved, so playback starts from
                // filePath rather than reattaching.
                if (playedTime == 0) {
                    startPlaying();
                } else {
                    if (hardDecode) {
                        if (player != null) {
                            // Reattaches by calling play on the new holder and marks the state
                            // unpaused directly instead of going through resumePlayback.
                            result = player.play(port, surfaceHolder);// 设置绘图窗口，当player端无数据时窗口黑屏
                            paused = false;
                            playButton.setVisibility(View.GONE);
                        }
                    } else {
                        if (player != null) {
                            // Rebinds the drawing window to the new holder, then resumes only if
                            // the player was left paused.
                            result = player.setVideoWindow(port, 0, holder);// 设置绘图窗口，当player端无数据时窗口黑屏
                            if (!result) {
                                int error = player.getLastError(port);
                                Logger.d(tag, "set video window error is : " + error);
                            }
                            Logger.d(tag, "set video window result is : " + result);
                            if (paused) {
                                resumePlayback();
                            }
                        }
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logger.d(tag, "surfaceChanged");
            }
        });
        // Tapping the video only pauses it; resuming goes through the play button or the seek bar.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlayback();
            }
        });

        // SCREEN_ON is registered too, but the receiver acts only on screen off (pause) and user
        // present (resume).
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        imagePreviewLayout = (RelativeLayout) findViewById(R.id.rl_image_preview);
        videoPreviewLayout = (RelativeLayout) findViewById(R.id.rl_video_preview);
        selectedCountView = (TextView) findViewById(R.id.tv_album_number_selected);
        selectButton = (ImageButton) findViewById(R.id.btn_select);
        selectButton.setOnClickListener(this);
        findViewById(R.id.iv_back_landscape).setOnClickListener(this);
        TextView headerTitleView = (TextView) findViewById(R.id.text_catagory);
        TextView finishView = (TextView) findViewById(R.id.text_finish);
        finishView.setOnClickListener(this);
        Intent intent = getIntent();
        selectedItems = intent.getParcelableArrayListExtra("selected_image_items");
        shareType = intent.getIntExtra("share_type", -1);
        uploadType = intent.getIntExtra("upload_type", -1);
        selectedCount = intent.getIntExtra("count", 0);
        // Video mode plays only this first item; an empty or absent list fails here.
        filePath = selectedItems.get(0).getPath();
        // State 1 resets the time label, bar and play button without touching the player.
        handlePlayState(1);

        selectedCountView.setText(String.valueOf(selectedCount));
        selectButton.setSelected(true);
        String images = getString(R.string.all_images);
        if (shareType == 2) {
            headerTitleView.setText(getString(R.string.all_videos));
            showVideoPreview();

        } else {
            headerTitleView.setText(images);
            showImagePreview();
        }
    }

    /**
     * Releases the player if it still exists and unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        Logger.d(tag, "activity ondestroy");
        super.onDestroy();
        if (player != null) {
            stopPlayback(0);
        }
        unregisterReceiver(screenReceiver);
    }

    @Override
    protected void onPause() {
        // The keep-screen-on flag is set in onResume and cleared here, so it holds only while in
        // the foreground.
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 在onResume中设置窗口常亮
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Static with a weak reference so queued messages do not hold the activity. Codes: 0 marks
     * play end and releases the player, 1 and 2 only reset the UI, 3 clears the timer fields, 100
     * refreshes progress.
     */
    static class PlaybackHandler extends Handler {
        WeakReference<ReportPreviewActivity> activityRef;

        PlaybackHandler(ReportPreviewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ReportPreviewActivity activity = activityRef.get();
            switch (msg.what) {
                case 0: // 播放结束
                case 1:
                case 2:
                    activity.handlePlayState(msg.what);
                    break;
                case 3:
                    activity.timerThread = null;
                    activity.timerRunning = false;
                    break;

                case 100:// 更新onDisplay回调中的播放时间
                    activity.updateProgress();
                    break;
            }
        }
    }

    private TimerThread timerThread = null;
    private boolean timerRunning = false;

    /**
     * Loops while timerRunning, sleeping 3 seconds and then posting message 3, whose handling sets
     * timerRunning false, so each start loops once.
     */
    class TimerThread extends Thread {
        ReportPreviewActivity activity;

        @Override
        public void run() {
            super.run();
            // 每3秒通知一次
            while (activity.timerRunning) {
                try {
                    Thread.sleep(3000);
                    activity.handler.sendEmptyMessage(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created while the activity is being built on the main thread, so messages posted from player
     * callback threads are handled on the UI thread.
     */
    PlaybackHandler handler = new ReportPreviewActivity.PlaybackHandler(this);

    /**
     * 监听屏幕状态
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                Logger.d(tag, action);
                if (!paused) {
                    pausePlayback();
                }

            } else if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
                Logger.d(tag, action);
                if (paused) {
                    resumePlayback();
                }
            }

        }

    };

    /**
     * Starting a drag toggles playback, pausing a playing video; releasing seeks to the bar value
     * times 1000 and toggles again, resuming it. If the video was paused before the drag, the drag
     * resumes it and release pauses it again.
     */
    SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) // 停止拖动
        {
            Logger.d(tag, "onStopTrackingTouch");
            if (player == null) {
                return;
            }
            int progress = seekBar.getProgress();
            Logger.d(tag, "setPlayedTimeEx: " + progress);
            boolean result = player.setPlayedTimeEx(port, progress * 1000);
            Logger.d(tag, "setPlayedTimeEx:" + result);
            if (!result) {
                int error = player.getLastError(port);
                Logger.d(tag, "setPlayedTimeEx " + error);
            }
            togglePlayPause();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {// 开始拖动
            Logger.d(tag, "onStartTrackingTouch");
            if (player == null) {
                return;
            }
            togglePlayPause();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {// 进度在拖动，有变化
            Logger.d(tag, "onProgressChanged :" + progress);
            // Only user drags update the label here; programmatic updates from updateProgress set
            // the label themselves.
            if (fromUser) {
                progressBar.setProgress(progress);
                currentTimeView.setText(CommonUtils.formatDuration(Long.valueOf(progress)));
            }
        }
    };

    /**
     * Runs on a player thread, so it only posts 0; that releases the player, and the next play tap
     * starts again from the beginning.
     */
    private PlayerCallBack.PlayerPlayEndCB playEndCallback = new PlayerCallBack.PlayerPlayEndCB() {

        @Override
        public void onPlayEnd(int nPort) {
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Only logs which port finished building its file reference.
     */
    private PlayerCallBack.PlayerFileRefCB fileRefCallback = new PlayerCallBack.PlayerFileRefCB() {

        @Override
        public void onFileRefDone(int nPort) {
            Logger.d(tag, "file ref done with port:" + nPort);
        }
    };

    /**
     * Called per displayed frame; posting 100 keeps the bar and current-time label moving during
     * playback.
     */
    private PlayerCallBack.PlayerDisplayCB displayCallback = new PlayerCallBack.PlayerDisplayCB() {
        @Override
        public void onDisplay(int nPort, byte[] pBuf, int nSize, int nWidth, int nHeight, int nStamp, int nType, int nReserved) {
            handler.sendEmptyMessage(100);
        }
    };
}
