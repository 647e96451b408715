/*
 * Wraps a MediaPlayer in an inflated layout that shows a cover image, a play button, a loading
 * spinner, and two sets of time labels and seek bars: one for the normal view and one for full
 * screen. The first play tap prepares the stored URL asynchronously. onPrepared then starts
 * playback and a once-per-second Timer whose task posts to uiHandler, which updates both bars and
 * time labels on the UI thread. Dragging a bar maps its 0–100 value to milliseconds for seekTo,
 * and onSeekComplete restarts playback. firstPlay, ready and durationMs carry state between these
 * callbacks, and releasePlayer ends both the player and the timer.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.haizhen.customone.R;
import com.hikvision.automobile.utils.CommonUtils;
import com.hikvision.automobile.utils.Logger;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayView extends RelativeLayout implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private Context context = null;
	private MediaPlayer player = null;

	private View rootView = null;
	private RelativeLayout mainLayout = null;
	private SurfaceView surfaceView = null;
	private ImageView coverImage = null;
	private ImageView playButton = null;
	private ImageButton zoomButton = null;
	private ProgressBar loadingBar = null;

	private RelativeLayout timeLayout = null;
	private TextView currentTimeText = null;
	private TextView totalTimeText = null;

	private SeekBar progressBar = null;

	private RelativeLayout landTopLayout = null;
	private ImageView backLandButton = null;
	private TextView titleLandText = null;

	private RelativeLayout landTimeLayout = null;
	private TextView landCurrentTimeText = null;
	private TextView landTotalTimeText = null;

	private SeekBar landProgressBar = null;

	/**
	 * True while the next play tap must load and prepare the source rather than resume.
	 * togglePlayPause clears it; initPlayer, onCompletion or a prepareMedia exception set it
	 * again.
	 */
	private boolean firstPlay = true;
	public boolean fullScreen = false;
	/**
	 * Gate for onPrepared: set by initPlayer and cleared by releasePlayer, so a preparation that
	 * finishes after release leaves the views and timer alone.
	 */
	private boolean ready = false;
	private String videoUrl = null;
	/**
	 * Track length in milliseconds, set only in onPrepared when the stream reports a video size.
	 * While it is 0, the progress arithmetic is skipped so nothing divides by zero.
	 */
	private long durationMs = 0;

	private Timer progressTimer = null;

	public OnZoomListener callBack = null;

	/**
	 * Shared max of both seek bars, so a bar value is a percentage of durationMs.
	 */
	private int maxProgress = 100;

	public VideoPlayView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Inflates the layout and binds the views before initPlayer, which needs surfaceView to attach
	 * its holder callback.
	 */
	public VideoPlayView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.media_play_layout, this);
		bindViews(rootView);
		initPlayer();
	}

	/**
	 * reset puts the player back in the idle state that setDataSource requires, so one player is
	 * reused for every replay. prepareAsync returns at once; the outcome arrives later in
	 * onPrepared or onError. If a call throws, the error UI is shown by calling onError directly,
	 * and firstPlay is restored so the next tap tries again.
	 */
	private void prepareMedia(String filePath) {
		try {
			player.reset();
			player.setDataSource(filePath);
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			firstPlay = true;
		} catch (Exception e) {
			e.printStackTrace();
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			firstPlay = true;
		}
	}

	/**
	 * With an empty URL nothing changes. Otherwise the cover and play button give way to the
	 * spinner, and in full screen the overlay bars are hidden before preparing.
	 */
	private void loadVideo() {
		if (!TextUtils.isEmpty(videoUrl)) {
			coverImage.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);

			if (fullScreen) {
				hideLandTimeBar();
				hideTopBar();
			}

			try {
				prepareMedia(videoUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Used for every play tap after the first; making the surface clickable again re-enables the
	 * tap toggle in onClick.
	 */
	private void resumePlayback() {
		if (player != null) {
			player.start();
			playButton.setVisibility(View.GONE);
			surfaceView.setClickable(true);

			if (fullScreen) {
			}
		}
	}

	private void showTimeBar() {
		timeLayout.setVisibility(View.VISIBLE);
	}

	private void hideTimeBar() {
		timeLayout.setVisibility(View.GONE);
	}

	private void showLandTimeBar() {
		landTimeLayout.setVisibility(View.VISIBLE);
	}

	private void hideLandTimeBar() {
		landTimeLayout.setVisibility(View.GONE);
	}

	private void showTopBar() {
		landTopLayout.setVisibility(View.VISIBLE);
	}

	private void hideTopBar() {
		landTopLayout.setVisibility(View.GONE);
	}

	/**
	 * 初始化播放器参数
	 */
	public void initPlayer() {
		// Flags are reset on every call, but the player and its surface callback are built only
		// once, behind the null check.
		firstPlay = true;
		fullScreen = false;
		ready = true;

		if (player == null) {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnBufferingUpdateListener(this);
			player.setOnSeekCompleteListener(this);
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnInfoListener(this);
			// Needed only on old platform versions; newer ones choose the surface type themselves
			// and ignore this call.
			surfaceView.getHolder().setType(
					SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			// The display is attached whenever the surface is created or changes, so frames go to
			// the current surface. When the surface is destroyed, playback is paused.
			surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					try {
						player.setDisplay(holder);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {
					try {
						player.setDisplay(holder);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					if (player != null) {
						try {
							player.setDisplay(holder);
							if (player.isPlaying()) {
								player.pause();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	public void bindViews(View rootView) {
		mainLayout = (RelativeLayout) rootView.findViewById(R.id.rl_main_view);
		surfaceView = (SurfaceView) rootView.findViewById(R.id.surfaceView);
		coverImage = (ImageView) rootView.findViewById(R.id.iv_videoCover);
		playButton = (ImageView) rootView.findViewById(R.id.iv_play);
		zoomButton = (ImageButton) rootView.findViewById(R.id.ib_zoom);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		timeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_time);
		currentTimeText = (TextView) rootView.findViewById(R.id.tv_current_time);
		totalTimeText = (TextView) rootView.findViewById(R.id.tv_total_time);
		progressBar = (SeekBar) rootView.findViewById(R.id.sb_video_progress);

		landTopLayout = (RelativeLayout) rootView.findViewById(R.id.top_land);
		backLandButton = (ImageView) rootView.findViewById(R.id.iv_back_land);
		titleLandText = (TextView) rootView.findViewById(R.id.tv_title_land);

		landTimeLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_time_land);
		landCurrentTimeText = (TextView) rootView
				.findViewById(R.id.tv_current_time_land);
		landTotalTimeText = (TextView) rootView
				.findViewById(R.id.tv_total_time_land);
		landProgressBar = (SeekBar) rootView
				.findViewById(R.id.sb_video_progress_land);

		playButton.setOnClickListener(this);
		zoomButton.setOnClickListener(this);
		backLandButton.setOnClickListener(this);
		surfaceView.setOnClickListener(this);

		progressBar.setOnSeekBarChangeListener(this);
		landProgressBar.setOnSeekBarChangeListener(this);

		// Seek bars and surface taps stay disabled until onPrepared enables them, so nothing seeks
		// or toggles a player that is not yet prepared.
		progressBar.setEnabled(false);
		landProgressBar.setEnabled(false);
		surfaceView.setClickable(false);
	}

	/**
	 * The first call resets the player and prepares the data source. Later calls resume the same
	 * player, until onCompletion or a source that fails to open sets firstPlay back to true.
	 */
	public void togglePlayPause() {
		if (firstPlay) {
			firstPlay = false;
			loadVideo();
		} else {
			resumePlayback();
		}
	}

	/**
	 * Acts only while playing; an exception from isPlaying in an invalid player state is printed
	 * and ignored.
	 */
	public void pausePlayback() {
		if (player != null) {
			try {
				if (player.isPlaying()) {
					player.pause();
					playButton.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops and releases the player, then cancels the timer so no more progress messages are
	 * posted. Clearing ready makes a late onPrepared do nothing.
	 */
	public void releasePlayer() {

		if (player != null) {
			try {
				if (player.isPlaying()) {
					player.pause();
				}
				player.stop();
				player.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		ready = false;
		System.gc();
	}

	/**
	 * callBack is dereferenced without a null check, so setCallBack must run before either
	 * full-screen method is used.
	 */
	public void exitFullScreen() {
		fullScreen = false;
		zoomButton.setImageResource(R.drawable.btn_play_zoomout_bg);
		callBack.onZoomChanged(false);
		showTimeBar();
		hideLandTimeBar();
		hideTopBar();
	}

	public void enterFullScreen() {
		fullScreen = true;
		zoomButton.setImageResource(R.drawable.btn_play_zoomin_bg);
		callBack.onZoomChanged(true);
		showLandTimeBar();
		showTopBar();
		hideTimeBar();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Logger.log("buffer", "percent: " + percent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_play:
			togglePlayPause();
			break;
		case R.id.surfaceView:
			// A surface tap toggles playback. In full screen the overlay bars appear while paused
			// and hide while playing.
			if (player.isPlaying()) {
				player.pause();
				playButton.setVisibility(View.VISIBLE);

				if (fullScreen) {
					showLandTimeBar();
					showTopBar();
				}

			} else {
				player.start();
				playButton.setVisibility(View.GONE);

				if (fullScreen) {
					hideLandTimeBar();
					hideTopBar();
				}
			}
			break;
		case R.id.ib_zoom:
			if (fullScreen) {
				exitFullScreen();
			} else {
				enterFullScreen();
			}
			break;

		case R.id.iv_back_land:
			exitFullScreen();
			break;
		}
	}

	/**
	 * Built when the view is constructed, so it handles messages on that thread's looper; the
	 * TimerTask runs on the Timer's own thread and cannot touch views. Message 0 refreshes
	 * progress; message 1 hides the full-screen overlays if playback is running.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					if (player.isPlaying()) {
						int time = player.getCurrentPosition();

						if (durationMs > 0) {
							// For example, 30000 ms into a 120000 ms track gives 30000 * 100 /
							// 120000 = 25.
							int progress = (int) (time * maxProgress / durationMs);
							progressBar.setProgress(progress);
							landProgressBar.setProgress(progress);
						}
						currentTimeText.setText(CommonUtils
								.formatDuration(Long.valueOf(time / 1000L)));
						landCurrentTimeText.setText(CommonUtils
								.formatDuration(Long.valueOf(time / 1000L)));
						// Each tick while playing keeps the play button and spinner hidden,
						// whichever path started playback.
						playButton.setVisibility(View.GONE);
						loadingBar.setVisibility(View.GONE);

						Logger.log("HaiZhen",
								"------media position: " + String.valueOf(time));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				if (player != null && player.isPlaying()) {
					hideTopBar();
					hideLandTimeBar();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only posts message 0; all view work happens in uiHandler.
	 */
	class ProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 0;
			uiHandler.sendMessage(message);
		}
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != null) {
			firstPlay = true;
			progressBar.setEnabled(true);
			landProgressBar.setEnabled(true);
			surfaceView.setClickable(false);
			playButton.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);

			if (durationMs > 0) {
				// Fills the bars to mp.getDuration() * 100 / durationMs, which is 100 when both
				// durations agree.
				int progress = (int) (mp.getDuration() * maxProgress / durationMs);
				progressBar.setProgress(progress);
				landProgressBar.setProgress(progress);

				currentTimeText.setText(CommonUtils.formatDuration(Long
						.valueOf(durationMs / 1000)));
				landCurrentTimeText.setText(CommonUtils.formatDuration(Long
						.valueOf(durationMs / 1000)));
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mp.reset();
		playButton.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);

		progressBar.setEnabled(false);
		landProgressBar.setEnabled(false);

		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != null && ready) {
			progressBar.setProgress(0);
			landProgressBar.setProgress(0);
			progressBar.setMax(maxProgress);
			landProgressBar.setMax(maxProgress);
			int vWidth = mp.getVideoWidth();
			int vHeight = mp.getVideoHeight();

			// Playback starts and durationMs is set only when width and height are non-zero;
			// otherwise durationMs keeps its earlier value.
			if (vWidth != 0 && vHeight != 0) {
				mp.start();
				durationMs = mp.getDuration();
			}
			// The timer is created once and keeps running across replays; only releasePlayer
			// cancels it.
			if (progressTimer == null) {
				progressTimer = new Timer();
				progressTimer.schedule(new ProgressTimerTask(), 0, 1000);
			}

			currentTimeText.setText(CommonUtils.formatDuration(Long.valueOf(0)));
			landCurrentTimeText.setText(CommonUtils
					.formatDuration(Long.valueOf(0)));

			totalTimeText.setText(CommonUtils.formatDuration(Long
					.valueOf(durationMs / 1000)));
			landTotalTimeText.setText(CommonUtils.formatDuration(Long
					.valueOf(durationMs / 1000)));

			loadingBar.setVisibility(View.GONE);

			progressBar.setEnabled(true);
			landProgressBar.setEnabled(true);
			surfaceView.setClickable(true);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	/**
	 * Playback resumes here because seekTo returns before the seek has finished.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		loadingBar.setVisibility(View.GONE);
		surfaceView.setClickable(true);
		if (mp != null) {
			mp.start();
			Logger.log("seek", "----seek completed: " + mp.getCurrentPosition());
		}
	}

	/**
	 * Pauses during the drag and blocks surface taps, so a tap cannot restart playback mid-drag.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
			}
			playButton.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
			surfaceView.setClickable(false);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (player != null) {
			playButton.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);

			// Bar value to milliseconds: value 25 of max 100 on a 120000 ms track gives 25 *
			// 120000 / 100 = 30000.
			int time = seekBar.getProgress() * player.getDuration()
					/ seekBar.getMax();
			landCurrentTimeText.setText(CommonUtils.formatDuration(Long.valueOf(time / 1000L)));
			currentTimeText.setText(CommonUtils.formatDuration(Long.valueOf(time / 1000L)));
			// 自注：seek方法是异步的方法，此处不要直接start()播放，需等收到可播放时的监听
			player.seekTo(time);
			Logger.log("seek", "----track: " + time);
		}
	}

	public void setCallBack(OnZoomListener listener) {
		callBack = listener;
	}

	/**
	 * Receives true on entering full screen and false on leaving it.
	 */
	public interface OnZoomListener {
		void onZoomChanged(boolean fullScreen);
	}

	public void setLocalVideo(String videoPath, String coverPath, boolean isLocal) {
		videoUrl = videoPath;
	}

	public void setVideoHeight(int dp) {
		// Converts dp to px, rounding to nearest: 101 dp at density 1.5 is 151.5, plus 0.5 gives
		// 152.
		int px = (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, px);
		mainLayout.setLayoutParams(lp);
	}

	public void setVideoHeightPX(int px) {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, px);
		mainLayout.setLayoutParams(lp);
	}

	/**
	 * A local cover is loaded from a File and a remote one from the URL string. The video URL is
	 * used on the next first play.
	 */
	public void setVideoUrl(String videoUrl, String coverUrl, boolean isLocal) {
		this.videoUrl = videoUrl;
		if (isLocal) {
			Glide.with(context).load(new File(coverUrl)).into(coverImage);
		} else {
			Glide.with(context).load(coverUrl).into(coverImage);
		}
	}
}
