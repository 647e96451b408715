/*
 * Full-screen landscape preview of the camera stream. The layout is inflated once and cached, so
 * later onCreateView calls return the same view with its listeners already wired. When the surface
 * is ready, CameraFragment's shared player is started on this holder and, unless the "isdv"
 * preference is set, a red guide line is placed across the video. The back and zoom buttons clear
 * full screen and request portrait, tapping the video toggles the top bar, and losing wifi also
 * requests portrait.
 */
package com.hikvision.automobile.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.haizhen.customone.R;
import com.hikvision.automobile.base.AbsPlayerFragment;
import com.hikvision.automobile.config.LogTags;
import com.hikvision.automobile.utils.DisplayTextUtils;
import com.hikvision.automobile.utils.DisplayUtils;
import com.hikvision.automobile.utils.PreferencesUtils;

/**
 * 摄像机横屏预览界面
 */
public class CameraLandscapeFragment extends AbsPlayerFragment implements View.OnClickListener
{
    private View landscapeView = null;
    private ImageButton backButton = null;
    private RelativeLayout backBar = null;
    private RelativeLayout bottomBar = null;
    private ImageButton stopButton;
    private ImageButton zoomButton;
    private SurfaceView videoSurface = null;
    private ImageView coverImage = null;
    static ImageView recordIcon = null;
    private LinearLayout helpLayout = null;
    private Button playButton = null;
    private LinearLayout redLine;
    private LinearLayout redLineLandscape;

    @Override
    public SurfaceView createSurfaceView()
    {
        // videoSurface is null until onCreateView has inflated the layout.
        return videoSurface;
    }

    @Override
    protected void onSurfaceReady(SurfaceHolder holder)
    {
        //重新播放
        CameraFragment.player.play(CameraFragment.portId, holder);
        // The guide line is drawn only when "isdv" is false; the portrait line stays hidden either
        // way.
        boolean isDV = PreferencesUtils.getBooleanPref(getActivity(), "isdv");
        if (!isDV)
        {
            // Screen height is used as the reference length, and the multiply comes before the
            // integer divide. With a height of 1080 and a percent value of 60, h = 1080 * 60 / 100
            // = 648 px.
            int width = DisplayUtils.getScreenHeight(getActivity());
            int h = width * LogTags.redLinePercent / 100;
            // Full width and 2 dp tall; the top margin h sets the line's distance from the top of
            // its parent, with 5 px side margins.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayTextUtils.dpToPx(getActivity(), 2.0F));
            params.setMargins(5, h, 5, 0);
            redLineLandscape.setLayoutParams(params);
            redLineLandscape.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initViews(View rootView)
    {
    }

    @Override
    public void initListeners(View rootView)
    {
    }

    @Override
    public void onWifiDisconnected()
    {
        // The base handling runs first, then portrait is requested to leave this landscape screen.
        super.onWifiDisconnected();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Zoom and back share one path: full screen is cleared before the orientation request.
            case R.id.btn_zoom_preview:
            case R.id.ib_back:
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.player_surface:
                // Each tap on the video flips the top bar between visible and gone.
                if (backBar.getVisibility() == View.VISIBLE)
                {
                    backBar.setVisibility(View.GONE);
                }
                else
                {
                    backBar.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Full screen is set on every view creation, including when the cached view is reused.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Views and listeners are wired only the first time; later calls skip straight to
        // returning the cached view.
        if (landscapeView == null)
        {
            landscapeView = inflater.inflate(R.layout.common_video_surface, container, false);
            backButton = (ImageButton) landscapeView.findViewById(R.id.ib_back);
            backButton.setOnClickListener(this);

            backBar = (RelativeLayout) landscapeView.findViewById(R.id.rl_back);
            // Both bars start visible; only the top bar is toggled by taps on the video.
            backBar.setVisibility(View.VISIBLE);

            bottomBar = (RelativeLayout) landscapeView.findViewById(R.id.rl_bottom_bar_preview);
            bottomBar.setVisibility(View.VISIBLE);

            /**
             * 停止预览按钮
             */
            stopButton = (ImageButton) landscapeView.findViewById(R.id.btn_stop_preview);
            stopButton.setOnClickListener(this);
            /**
             * surface view
             */
            videoSurface = (SurfaceView) landscapeView.findViewById(R.id.player_surface);
            coverImage = (ImageView) landscapeView.findViewById(R.id.surface_cover);
            /**
             * 记录仪微盘预览帮助选项
             */
            helpLayout = (LinearLayout) landscapeView.findViewById(R.id.camera_help_layout);
            helpLayout.setVisibility(View.GONE);

            /**
             * 记录仪预览播放按钮布局
             */
            playButton = (Button) landscapeView.findViewById(R.id.camera_play);

            /**
             * 记录仪道路 红线 监护设置
             */
            redLine = (LinearLayout) landscapeView.findViewById(R.id.red_line);
            // The portrait guide line is hidden here; only the landscape one can be shown, from
            // onSurfaceReady.
            redLine.setVisibility(View.GONE);

            /**
             * 记录仪道路 横拍，红线设置
             */
            redLineLandscape = (LinearLayout) landscapeView.findViewById(R.id.red_line_lanscape);

            /**
             * 横屏/竖屏 切换按钮
             */
            zoomButton = (ImageButton) landscapeView.findViewById(R.id.btn_zoom_preview);
            // The zoom button doubles as the way back to portrait, handled with the back button in
            // onClick.
            zoomButton.setImageResource(R.drawable.btn_play_zoomin_bg);
            zoomButton.setVisibility(View.VISIBLE);
            zoomButton.setOnClickListener(this);

            // Static, so the record indicator of the latest inflated view is shared across
            // instances in this package.
            recordIcon = (ImageView) landscapeView.findViewById(R.id.iv_record);

            // A click on the video is routed to onClick, which toggles the top bar.
            videoSurface.setOnClickListener(this);
        }
        return landscapeView;
    }
}
