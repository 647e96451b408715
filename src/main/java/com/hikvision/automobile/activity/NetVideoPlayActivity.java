/*
 * Plays the video of a CarLog passed in the intent under "carlog_data", with the title taken from
 * the file name in "videoPath". A zoom callback from the player switches between landscape
 * fullscreen, with the title bar hidden, and portrait with the bar shown. Playback pauses in
 * onPause and the player is released in onDestroy.
 */
package com.hikvision.automobile.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.haizhen.customone.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.customview.VideoPlayView;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.utils.FileUtils;
import com.hikvision.automobile.utils.Logger;

@SuppressWarnings("deprecation")
public class NetVideoPlayActivity extends BaseActivity {

	public static final String TAG = NetVideoPlayActivity.class.getSimpleName();

	private VideoPlayView playView;

	private CarLog carLog;
	private RelativeLayout topTitleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_video_play);
		// The extra is used without a null check in initPlayer, so callers must always supply it.
		carLog = getIntent().getParcelableExtra("carlog_data");
		String title = getIntent().getStringExtra("videoPath");
		Logger.log(TAG, title);
		topTitleLayout = (RelativeLayout) findViewById(R.id.top_title);
		setTopTitle(FileUtils.getFileName(title));
		initPlayer();
	}

	private void initPlayer() {
		playView = (VideoPlayView) findViewById(R.id.playView);
		// 设置全屏回调接口
		playView.setCallBack(new VideoPlayView.OnZoomListener() {

			@Override
			public void onZoomChanged(boolean fullScreen) {
				// Fullscreen forces landscape, sets the window fullscreen flag and hides the title
				// bar; leaving fullscreen reverses all three.
				if (fullScreen) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					topTitleLayout.setVisibility(View.GONE);

					DisplayMetrics displayMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
					int width = displayMetrics.widthPixels;
					int height = displayMetrics.heightPixels;
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
				} else {
					topTitleLayout.setVisibility(View.VISIBLE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}

		});
		// The last argument is passed as false; its meaning is defined by VideoPlayView.
		playView.setVideoUrl(carLog.getMediaUrl(), carLog.getMediaCoverUrl(), false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (playView != null) {
			playView.releasePlayer();
			// The field is cleared after release, so onPause skips the player once it has been
			// released.
			playView = null;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (playView != null) {
			playView.pausePlayback();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
