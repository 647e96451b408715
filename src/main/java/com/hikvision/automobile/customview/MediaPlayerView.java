/*
 * Embeds a video player with portrait and landscape control bars. A MediaPlayer renders into a
 * SurfaceView, and a background thread posts a message every 100 ms so the handler can move the
 * seek bar and current-time label of whichever layout is active. setVideoUrl must run before
 * playback: it sets the current URL, splits the comma-separated playlist and checks for a local
 * copy. Playback goes through loadVideo, whose asynchronous prepare ends in onPrepared, which
 * starts the video and sizes both seek bars in whole seconds. The isPrepared, isDragging and
 * isStopped flags gate progress updates, and isPolling, cleared on detach, stops the poller;
 * downloads report their state through broadcast intents.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.haizhen.customone.R;
import com.hikvision.automobile.config.StoragePaths;
import com.hikvision.automobile.utils.CacheHolder;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.DialogUtils;
import com.hikvision.automobile.utils.FileUtils;
import com.hikvision.automobile.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaPlayerView extends LinearLayout implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Told when the user moves to another playlist entry, with the URL chosen for it, or asks to
     * switch control layouts, where true means the landscape layout was requested.
     */
    public interface OnVideoSwitchListener {
        void onNextVideo(String videoUrl);
        void onZoomChanged(boolean isZoomIn);
        void onPreviousVideo(String videoUrl);
    }

    /**
     * Must be set through setCallBack before any next, previous, zoom or back control is clicked,
     * because those click paths call it directly.
     */
    public OnVideoSwitchListener callBack;

    private LinearLayout rootView;
    private Context context;

    private MediaPlayer mediaPlayer;
    /**
     * Position of videoUrl in videoUrlList; indexOf leaves it at -1 when the URL is not an entry
     * of the list.
     */
    private int playIndex;
    /**
     * URL or path of the current video; resolveVideoPath may replace it with a path under the
     * event or normal storage directory.
     */
    private String videoUrl;
    /**
     * Comma-separated playlist as passed to setVideoUrl; when empty, the previous and next buttons
     * are disabled.
     */
    private String videoNames;
    private List<String> videoUrlList = new ArrayList<>();

    /**
     * Progress updates are skipped while this is true.
     */
    private boolean isStopped;
    /**
     * Length of the current video in whole seconds, set in onPrepared and shown as the final time
     * on completion.
     */
    private long duration = 0;
    /**
     * True from onPrepared (or from a seek-bar drag after completion) until the next loadVideo or
     * completion; it gates progress updates, toggling, and playOrReload's choice to reload.
     */
    private Boolean isPrepared = false;
    /**
     * Keeps the poller thread looping and lets onPrepared do its work; onDetachedFromWindow clears
     * it.
     */
    private Boolean isPolling = true;
    /**
     * Set while the user holds a seek bar, so the poller does not overwrite the thumb position.
     */
    private Boolean isDragging = false;

    private LinearLayout llControl;
    private LinearLayout llControllerBar;
    private LinearLayout llControllerBarLand;
    private RelativeLayout rl_top_bar_landscape;
    public RelativeLayout rlVideo;

    private RelativeLayout rlVideoTime;
    private RelativeLayout rlVideoTimeLand;

    private SurfaceView svPlay;
    private ImageView playBtn;
    private ImageView coverView;
    private ImageButton backBtn = null;
    private RelativeLayout backLayout = null;
    private ProgressBar loadingBar;

    private SeekBar progressBar;
    private SeekBar progressBarLand;

    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView currentTimeLandText;
    private TextView totalTimeLandText;

    private CheckImageView pauseBtn;
    private ImageButton previousBtn;
    private ImageButton nextBtn;
    private ImageButton zoomInBtn;
    private ImageButton zoomOutBtn;
    private ImageButton downloadBtn;
    private ImageButton shareBtn;

    private CheckImageView pauseBtnLand;
    private ImageButton previousBtnLand;
    private ImageButton nextBtnLand;
    private ImageButton downloadBtnLand;
    private ImageButton shareBtnLand;
    private ImageView ivBackLand;
    /**
     * Selects which of the two seek bars and time labels the handler updates.
     */
    private boolean isLandscapeMode = false;
    public boolean isFullScreen = false;

    /**
     * Bound to the looper of the thread that constructs the view, normally the UI thread. Message
     * 0 copies the player position into the active seek bar and label after converting
     * milliseconds to whole seconds; for example 65,400 ms sets progress 65 and shows 65 seconds
     * formatted.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    // The checks skip the update while dragging, before preparation, and after the
                    // player has been released and nulled, so getCurrentPosition is only asked of
                    // a prepared player.
                    if (mediaPlayer != null && !isDragging && !isStopped && isPrepared) {
                        if (isLandscapeMode) {
                            progressBarLand.setProgress(mediaPlayer.getCurrentPosition() / 1000);
                            currentTimeLandText.setText(CommonUtils.formatDuration(Long.valueOf(mediaPlayer.getCurrentPosition() / 1000L)));
                        } else {
                            progressBar.setProgress(mediaPlayer.getCurrentPosition() / 1000);
                            currentTimeText.setText(CommonUtils.formatDuration(Long.valueOf(mediaPlayer.getCurrentPosition() / 1000L)));
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Inflates the layout into this view, binds the controls, creates the player and starts the
     * poller. The MediaPlayer exists from here until the view is detached.
     */
    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_hik_play, this);
        this.context = context;
        bindViews();
        initPlayer();
        // The poller runs until onDetachedFromWindow clears isPolling.
        new ProgressPoller().start();
    }

    /**
     * Looks up each control in the inflated layout and registers this view as the click and seek
     * listener. Both seek bars start disabled until onPrepared enables them.
     */
    private void bindViews() {
        rlVideo = (RelativeLayout) findViewById(R.id.rl_video);
        llControl = (LinearLayout) findViewById(R.id.ll_control);
        llControllerBar = (LinearLayout) findViewById(R.id.ll_controller_bar);
        llControllerBarLand = (LinearLayout) findViewById(R.id.ll_controller_bar_landscape);
        rl_top_bar_landscape = (RelativeLayout) findViewById(R.id.rl_top_bar_landscape);

        svPlay = (SurfaceView) findViewById(R.id.sv);
        // The surface stays unclickable until the video is prepared or a seek completes.
        svPlay.setClickable(false);
        playBtn = (ImageView) findViewById(R.id.iv_play_btn);
        playBtn.setOnClickListener(this);
        coverView = (ImageView) findViewById(R.id.iv_video_cover);

        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar = (SeekBar) findViewById(R.id.progress_bar);
        progressBar.setEnabled(false);
        progressBar.setOnSeekBarChangeListener(this);
        progressBarLand = (SeekBar) findViewById(R.id.progress_bar_landscape);
        progressBarLand.setEnabled(false);
        progressBarLand.setOnSeekBarChangeListener(this);

        currentTimeText = (TextView) findViewById(R.id.tv_current_time);
        totalTimeText = (TextView) findViewById(R.id.tv_total_time);
        currentTimeLandText = (TextView) findViewById(R.id.tv_current_time_landscape);
        totalTimeLandText = (TextView) findViewById(R.id.tv_total_time_landscape);

        rlVideoTime = (RelativeLayout) findViewById(R.id.rl_video_time);
        rlVideoTimeLand = (RelativeLayout) findViewById(R.id.rl_video_time_landscape);

        pauseBtn = (CheckImageView) findViewById(R.id.btn_pause);
        pauseBtn.setOnClickListener(this);
        zoomOutBtn = (ImageButton) findViewById(R.id.btn_zoom_preview);
        zoomOutBtn.setOnClickListener(this);
        downloadBtn = (ImageButton) findViewById(R.id.btn_download);
        downloadBtn.setOnClickListener(this);
        shareBtn = (ImageButton)findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(this);
        shareBtnLand = (ImageButton)findViewById(R.id.btn_share_land);
        shareBtnLand.setOnClickListener(this);
        backBtn = (ImageButton) findViewById(R.id.ib_back);
        backBtn.setOnClickListener(this);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        previousBtn = (ImageButton) findViewById(R.id.btn_previous);
        previousBtn.setOnClickListener(this);
        nextBtn = (ImageButton) findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(this);
        zoomInBtn = (ImageButton) findViewById(R.id.btn_zoom_in);
        zoomInBtn.setOnClickListener(this);

        downloadBtnLand = (ImageButton) findViewById(R.id.btn_download_landscape);
        downloadBtnLand.setOnClickListener(this);
        ivBackLand = (ImageView) findViewById(R.id.iv_back_landscape);
        ivBackLand.setOnClickListener(this);

        pauseBtnLand = (CheckImageView) findViewById(R.id.btn_pause_land);
        pauseBtnLand.setOnClickListener(this);
        previousBtnLand = (ImageButton) findViewById(R.id.btn_previous_land);
        previousBtnLand.setOnClickListener(this);
        nextBtnLand = (ImageButton) findViewById(R.id.btn_next_land);
        nextBtnLand.setOnClickListener(this);
    }

    /**
     * Creates the one MediaPlayer that is reused for every video and routes all its events to this
     * view. The surface callback attaches the display only once the surface exists, so frames
     * appear only after surfaceCreated.
     */
    private void initPlayer() {
        mediaPlayer = new MediaPlayer();

        SurfaceHolder holder = svPlay.getHolder();
        // Older platform levels need this type set; newer ones ignore it and choose the type
        // themselves.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
    }

    /**
     * Prefers a local copy of the current file. The file name from videoUrl is looked for first
     * under the event directory, then the normal directory, and videoUrl is pointed at the first
     * match. Download is disabled when a local copy exists or the name is already in the download
     * cache (queued or running), and enabled otherwise.
     */
    private void resolveVideoPath() {
        String fileName = FileUtils.getFileName(videoUrl);
        String eventVideoPath = StoragePaths.eventDir + fileName;
        String normalVideoPath = StoragePaths.normalDir + fileName;

        if (FileUtils.fileExists(eventVideoPath)) {
            videoUrl = eventVideoPath;
            disableDownload();
        } else if (FileUtils.fileExists(normalVideoPath)) {
            videoUrl = normalVideoPath;
            disableDownload();
        } else if (CacheHolder.cache.containsKey(FileUtils.getFileName(videoUrl))) {
            disableDownload();
        } else {
            enableDownload();
        }
    }

    /**
     * Swaps the cover and play icon for the loading spinner, then loads the URL after decoding its
     * percent-escapes as UTF-8. onPrepared hides the spinner again.
     */
    private void startPlayback() {
        resetPauseButtons();
        coverView.setVisibility(ImageView.GONE);
        playBtn.setVisibility(ImageView.GONE);
        loadingBar.setVisibility(ProgressBar.VISIBLE);
        try {
            loadVideo(URLDecoder.decode(videoUrl, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next playlist entry, wrapping from the last to the first: with 3 entries index
     * 2 goes to 0, and an index of -1 goes to 0. The seek bars are disabled until the new video is
     * prepared. The listener receives the resolved URL, which may be a local path.
     */
    private void playNext() {
        int index = playIndex == videoUrlList.size() - 1 ? 0 : playIndex + 1;
        videoUrl = videoUrlList.get(index);
        resolveVideoPath();
        playIndex = index;
        startPlayback();
        progressBar.setEnabled(false);
        progressBarLand.setEnabled(false);
        callBack.onNextVideo(videoUrl);
    }

    /**
     * Steps back one playlist entry and plays it, then disables the seek bars and reports the
     * resolved URL to the listener; with 3 entries index 0 goes to 2.
     */
    private void playPrevious() {
        // Wraps from index 0 to the last entry, as does playIndex -1 (current URL not in the list).
        int index = playIndex <= 0 ? videoUrlList.size() - 1 : playIndex - 1;
        videoUrl = videoUrlList.get(index);
        resolveVideoPath();
        playIndex = index;
        startPlayback();
        progressBar.setEnabled(false);
        progressBarLand.setEnabled(false);
        callBack.onPreviousVideo(videoUrl);
    }

    /**
     * Queues a download of the current video into the share directory. Storing -1 under the file
     * name in the download cache makes resolveVideoPath keep the buttons disabled. A waiting toast
     * and a broadcast go out before the transfer starts, and onStart later replaces -1 with 1 for
     * .mp4 files.
     */
    private void startDownload() {
        disableDownload();
        CacheHolder.cache.put(FileUtils.getFileName(videoUrl), -1);
        ToastUtils.show(FileUtils.getFileTag(videoUrl) + context.getString(R.string.download_wait));
        Intent intent = new Intent();
        intent.setAction("download waiting");
        intent.putExtra("fileName", FileUtils.getFileName(videoUrl));
        context.sendBroadcast(intent);
        downloadVideo(videoUrl, StoragePaths.netShareDir);
    }

    /**
     * Greys out and disables both download buttons; the alpha argument uses the 0–255 scale of
     * ImageView.setAlpha(int).
     */
    private void disableDownload() {
        downloadBtn.setAlpha(80);
        downloadBtnLand.setAlpha(80);
        downloadBtn.setEnabled(false);
        downloadBtnLand.setEnabled(false);
    }

    private void enableDownload() {
        downloadBtn.setAlpha(250);
        downloadBtnLand.setAlpha(250);
        downloadBtn.setEnabled(true);
        downloadBtnLand.setEnabled(true);
    }

    /**
     * Shows the playing state: both pause buttons unchecked and the centre play icon hidden.
     * setPausedButtons below shows the opposite state.
     */
    private void resetPauseButtons() {
        pauseBtnLand.setChecked(false);
        pauseBtn.setChecked(false);
        playBtn.setVisibility(ImageView.GONE);
    }

    private void setPausedButtons() {
        pauseBtnLand.setChecked(true);
        pauseBtn.setChecked(true);
        playBtn.setVisibility(ImageView.VISIBLE);
    }

    /**
     * Resolves the local path first, so the share dialog gets the local file when one exists; the
     * path is passed as both of the dialog's path arguments.
     */
    private void share() {
        resolveVideoPath();
        DialogUtils.showShareDialog(context, 2, videoUrl, videoUrl, null, null,
        false).show();
    }

    /**
     * Loads the current URL again from the start, with the loading spinner showing, and does
     * nothing when no URL has been set. playOrReload uses it whenever the player is not prepared,
     * for example after completion.
     */
    public void reloadVideo() {
        if (!TextUtils.isEmpty(videoUrl)) {
            resetPauseButtons();
            coverView.setVisibility(ImageView.GONE);
            playBtn.setVisibility(ImageView.GONE);
            loadingBar.setVisibility(ProgressBar.VISIBLE);
            try {
                loadVideo(URLDecoder.decode(videoUrl, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the player, which drops the previous source, then starts an asynchronous prepare;
     * isPrepared stays false until onPrepared runs. Exceptions from a bad URL or player state are
     * printed, and the player is then left unprepared.
     */
    public void loadVideo(String url) {
        try {
            mediaPlayer.reset();
            isPrepared = false;
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads url into savePath under the file name plus "_tmp" and renames the file to its
     * plain name on success, so an unfinished transfer never carries the final name. The two true
     * flags ask HttpUtils to resume a partial file and to rename from the response headers.
     */
    public void downloadVideo(final String url, final String savePath) {

        final String fileName = FileUtils.getFileName(url);
        HttpUtils httpUtils = new HttpUtils();

        httpUtils.download(url, savePath + fileName + "_tmp", true, true, new RequestCallBack<File>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the button becomes usable again. For a video the cache entry is also
                // removed so that resolveVideoPath enables download next time; a failed thumbnail
                // download shows nothing.
                enableDownload();
                if (url.endsWith(".mp4")) {
                    CacheHolder.cache.remove(fileName);
                    if (url.endsWith(".mp4")) {
                        ToastUtils.show(FileUtils.getFileTag(fileName) + context.getString(R.string.download_fail));
                    }
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUpLoading) {
                // Broadcasts the percentage done as an int; 3,000,000 of 12,000,000 bytes sends
                // 25. Dividing as doubles keeps the fraction, which integer division would turn
                // into 0.
                Intent intent = new Intent();
                intent.setAction("download progress");
                intent.putExtra("fileName", fileName);
                intent.putExtra("progress", (int)(((double)current / total) * 100));
                context.sendBroadcast(intent);
            }

            @Override
            public void onStart() {
                // Only the .mp4 transfer sets the cache entry to 1 and shows a toast, so the
                // follow-up thumbnail download runs quietly.
                if (url.endsWith(".mp4")) {
                    CacheHolder.cache.put(fileName, 1);
                    ToastUtils.show(FileUtils.getFileTag(fileName) + context.getString(R.string.download_begin));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The rename gives the finished file its final name. For a .mp4 file a second
                // download then fetches the .thm file named after the current videoUrl, the cache
                // entry is cleared and a success broadcast is sent.
                FileUtils.renameFile(savePath, fileName + "_tmp", fileName);
                if (url.endsWith(".mp4")) {
                    ToastUtils.show(FileUtils.getFileTag(fileName) + context.getString(R.string.download_success));
                    downloadVideo(videoUrl.replace(".mp4", ".thm"), savePath);
                    CacheHolder.cache.remove(fileName);
                    Intent intent = new Intent();
                    intent.setAction("download success");
                    intent.putExtra("fileName", fileName);
                    context.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Reloads when the player is not prepared, such as after completion or a failed load, and
     * otherwise pauses or resumes.
     */
    public void playOrReload() {
        if (!isPrepared) {
            reloadVideo();
        } else {
            togglePlayback();
        }
    }

    /**
     * Pauses or resumes, but only once the player is prepared. Resuming seeks to the current
     * position before start, and both pause buttons and the centre play icon follow the new state,
     * checked meaning paused.
     */
    public void togglePlayback() {
        if (mediaPlayer != null && isPrepared) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playBtn.setVisibility(ImageView.VISIBLE);
                pauseBtn.setChecked(true);
                pauseBtnLand.setChecked(true);
            } else {
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                mediaPlayer.start();
                playBtn.setVisibility(ImageView.GONE);
                pauseBtn.setChecked(false);
                pauseBtnLand.setChecked(false);
            }
        }
    }

    public ImageButton getBtnDownload() {
        return downloadBtn;
    }

    public ImageButton getBtnDownloadLand() {
        return downloadBtnLand;
    }

    public ImageButton getBtnNext() {
        return nextBtn;
    }

    public ImageButton getBtnNextLand() {
        return nextBtnLand;
    }

    public CheckImageView getBtnPause() {
        return pauseBtn;
    }

    public CheckImageView getBtnPauseLand() {
        return pauseBtnLand;
    }

    public ImageButton getBtnPrevious() {
        return previousBtn;
    }

    public ImageButton getBtnPreviousLand() {
        return previousBtnLand;
    }

    public ImageButton getBtnShare() {
        return shareBtn;
    }

    public ImageButton getBtnShareLand() {
        return shareBtnLand;
    }

    public ImageButton getBtnZoomIn() {
        return zoomInBtn;
    }

    public ImageButton getBtnZoomOut() {
        return zoomOutBtn;
    }

    public ImageView getIvBackLand() {
        return ivBackLand;
    }

    public LinearLayout getLl_control() {
        return llControl;
    }

    public LinearLayout getLl_controller_bar() {
        return llControllerBar;
    }

    public LinearLayout getLl_controller_bar_landscape() {
        return llControllerBarLand;
    }

    public SeekBar getProgressBar() {
        return progressBar;
    }

    public SeekBar getProgressBarLand() {
        return progressBarLand;
    }

    public RelativeLayout getRl_top_bar_landscape() {
        return rl_top_bar_landscape;
    }

    public SurfaceView getSvPlay() {
        return svPlay;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Handles a click on any registered control. Zoom preview switches to landscape and asks the
     * listener for that layout. Zoom-in, the portrait back button and the landscape back icon
     * return to portrait. The centre icon and both pause buttons share playOrReload, and each
     * next, previous, download and share action is shared by both layouts.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play_btn:
                playOrReload();
                break;
            case R.id.btn_zoom_preview:
                isLandscapeMode = true;
                callBack.onZoomChanged(true);
                // Hides the portrait back area while the landscape layout is requested.
                backLayout.setVisibility(ImageButton.GONE);
                break;
            case R.id.btn_zoom_in:
            case R.id.ib_back:
                isLandscapeMode = false;
                callBack.onZoomChanged(false);
                backLayout.setVisibility(ImageButton.GONE);
                break;
            case R.id.iv_back_landscape:
                isLandscapeMode = false;
                callBack.onZoomChanged(false);
                break;
            case R.id.btn_download_landscape:
                startDownload();
                break;
            case R.id.btn_previous_land:
                playPrevious();
                break;
            case R.id.btn_pause_land:
                playOrReload();
                break;
            case R.id.btn_next_land:
                playNext();
                break;
            case R.id.btn_previous:
                playPrevious();
                break;
            case R.id.btn_pause:
                playOrReload();
                break;
            case R.id.btn_next:
                playNext();
                break;
            case R.id.btn_download:
                startDownload();
                break;
            case R.id.btn_share:
            case R.id.btn_share_land:
                share();
                break;
            default:
                break;
        }
    }

    /**
     * Runs when the video reaches its end, and the isPrepared check makes it act once per load. It
     * marks the player unprepared so that the next play click reloads, shows the paused controls,
     * and pins both bars and labels to the full duration; the landscape bar takes the portrait
     * max, which onPrepared set to the same value.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (isPrepared) {
            isPrepared = false;
            setPausedButtons();
            progressBarLand.setProgress(progressBar.getMax());
            progressBar.setProgress(progressBar.getMax());
            currentTimeText.setText(CommonUtils.formatDuration(duration));
            currentTimeLandText.setText(CommonUtils.formatDuration(duration));
        }
    }

    /**
     * Returning false makes MediaPlayer go on to call onCompletion after an error, which acts only
     * if the video had been prepared.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Returning false reports info events as not handled; they cause no action here.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Completes an asynchronous prepare: it starts playback when the stream reports a video size,
     * enables the seek bars and scales both to whole seconds. For a duration of 125,300 ms the max
     * is 125 and the total label shows 125 seconds formatted. The isPolling check skips all of
     * this once the view has been detached.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if ((mp != null) && (mediaPlayer != null) && isPolling) {
            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            // A width or height of zero, reported when there is no video track or the size is not
            // yet known, leaves the player prepared but not started, so the user must press play.
            if (videoWidth != 0 && videoHeight != 0) {
                mp.start();
            }
            isPrepared = true;
            svPlay.setClickable(true);
            progressBar.setEnabled(true);
            progressBarLand.setEnabled(true);
            duration = mediaPlayer.getDuration() / 1000;
            progressBar.setMax(mediaPlayer.getDuration() / 1000);
            progressBarLand.setMax(mediaPlayer.getDuration() / 1000);
            totalTimeText.setText(CommonUtils.formatDuration(duration));
            totalTimeLandText.setText(CommonUtils.formatDuration(duration));
            loadingBar.setVisibility(ProgressBar.GONE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Ends the seek state set up in onStartTrackingTouch by hiding the spinner and making the
     * surface clickable again.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        loadingBar.setVisibility(ProgressBar.GONE);
        svPlay.setClickable(true);
    }

    /**
     * While a bar is held, isDragging pauses the poller's updates, and the spinner shows only if
     * the video was playing.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null) {
            isDragging = true;
            playBtn.setVisibility(ImageView.GONE);
            if (mediaPlayer.isPlaying()) {
                loadingBar.setVisibility(ProgressBar.VISIBLE);
            }
            svPlay.setClickable(false);
        }
    }

    /**
     * Seeks to the chosen second in milliseconds, so progress 42 becomes 42,000 ms. After
     * completion isPrepared is false, so releasing the thumb restarts playback from that point
     * instead of waiting for a reload.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null) {
            isDragging = false;
            mediaPlayer.seekTo(seekBar.getProgress() * 1000);
            if (!isPrepared) {
                isPrepared = true;
                mediaPlayer.start();
                resetPauseButtons();
            }
        }
    }

    public void setBtnDownload(ImageButton btnDownload) {
        downloadBtn = btnDownload;
    }

    public void setBtnDownloadLand(ImageButton btnDownloadLand) {
        downloadBtnLand = btnDownloadLand;
    }

    public void setBtnNext(ImageButton btnNext) {
        nextBtn = btnNext;
    }

    public void setBtnNextLand(ImageButton btnNextLand) {
        nextBtnLand = btnNextLand;
    }

    public void setBtnPause(CheckImageView btnPause) {
        pauseBtn = btnPause;
    }

    public void setBtnPauseLand(CheckImageView btnPauseLand) {
        pauseBtnLand = btnPauseLand;
    }

    public void setBtnPrevious(ImageButton btnPrevious) {
        previousBtn = btnPrevious;
    }

    public void setBtnPreviousLand(ImageButton btnPreviousLand) {
        previousBtnLand = btnPreviousLand;
    }

    public void setBtnShare(ImageButton btnShare) {
        shareBtn = btnShare;
    }

    public void setBtnShareLand(ImageButton btnShareLand) {
        shareBtnLand = btnShareLand;
    }

    public void setBtnZoomIn(ImageButton btnZoomIn) {
        zoomInBtn = btnZoomIn;
    }

    public void setBtnZoomOut(ImageButton btnZoomOut) {
        zoomOutBtn = btnZoomOut;
    }

    public void setCallBack(OnVideoSwitchListener callBack) {
        this.callBack = callBack;
    }

    public void setIvBackLand(ImageView ivBackLand) {
        this.ivBackLand = ivBackLand;
    }

    /**
     * Chooses which layout's seek bar and time label the handler updates; it does not change which
     * layout is visible.
     */
    public void setLand(boolean land) {
        isLandscapeMode = land;
    }

    public void setLl_control(LinearLayout ll_control) {
        this.llControl = ll_control;
    }

    public void setLl_controller_bar(LinearLayout ll_controller_bar) {
        this.llControllerBar = ll_controller_bar;
    }

    public void setLl_controller_bar_landscape(LinearLayout ll_controller_bar_landscape) {
        this.llControllerBarLand = ll_controller_bar_landscape;
    }

    public void setProgressBar(SeekBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setProgressBarLand(SeekBar progressBarLand) {
        this.progressBarLand = progressBarLand;
    }

    /**
     * Gives rlVideo new layout params with full width and the given height in pixels; layout rules
     * set on the earlier params are not kept.
     */
    public void setRlVideoHight(int hight) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, hight);
        rlVideo.setLayoutParams(lp);
    }

    public void setRl_top_bar_landscape(RelativeLayout rl_top_bar_landscape) {
        this.rl_top_bar_landscape = rl_top_bar_landscape;
    }

    public void setSvPlay(SurfaceView svPlay) {
        this.svPlay = svPlay;
    }

    /**
     * Sets the current video and playlist, and must run before playback. A local cover is loaded
     * from a file with a default placeholder, and a remote cover is loaded by URL. A non-empty
     * list is split on commas and the index of the current URL is found in it. The local-copy
     * check then sets videoUrl and the download button state.
     */
    public void setVideoUrl(String videoUrl, String videoCoverUrl, String videoNames, boolean isLocal) {
        this.videoUrl = videoUrl;
        this.videoNames = videoNames;
        if (isLocal) {
            Glide.with(context).load(new File(videoCoverUrl))
                    .placeholder(R.drawable.img_default_video)
                    .error(R.drawable.img_default_video)
                    .into(coverView);
        } else {
            Glide.with(context).load(videoCoverUrl).into(coverView);
        }

        if (CommonUtils.isEmpty(videoNames)) {
            previousBtn.setEnabled(false);
            nextBtn.setEnabled(false);
            previousBtnLand.setEnabled(false);
            nextBtnLand.setEnabled(false);
            nextBtnLand.setAlpha(80);
            previousBtnLand.setAlpha(80);
            nextBtn.setAlpha(80);
            previousBtn.setAlpha(80);
        } else {
            previousBtn.setEnabled(true);
            nextBtn.setEnabled(true);
            previousBtnLand.setEnabled(true);
            nextBtnLand.setEnabled(true);
            // Arrays.asList gives a fixed-size list backed by the split array. When videoNames is
            // empty, the earlier list and index stay in place, but the buttons that use them are
            // disabled.
            videoUrlList = Arrays.asList(videoNames.split(","));
            playIndex = videoUrlList.indexOf(videoUrl);
        }

        resolveVideoPath();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the poller and frees the player once the view has left its window.
        isPolling = false;
        mediaPlayer.release();
        // With the field null, the handler and the seek-bar callbacks skip the released player.
        mediaPlayer = null;
    }

    /**
     * Background thread that posts message 0 about every 100 ms; the handler does the view work on
     * its own thread, because views must not be changed from this one.
     */
    class ProgressPoller extends Thread {

        @Override
        public void run() {
            super.run();

            while (isPolling) {
                handler.sendEmptyMessage(0);
                try {
                    // This sleep sets the update rate, about ten updates a second.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
