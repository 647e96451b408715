/*
 * Plays the video named in the launching intent and steps through a comma-separated list of paths
 * with the media controller's next and previous buttons. onCreate must call initViews before
 * playVideo, which uses the views. currentIndex is shared by both buttons: next wraps from the
 * last path to the first, and previous from the first to the last. Each button loads its new path,
 * starts it once the player is prepared and updates the title. The settings button toggles between
 * portrait and landscape.
 */
package com.hikvision.automobile.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.haizhen.customone.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class VideoPlayActivity extends BaseActivity {
   private ImageView backButton;
   private ImageView settingButton;
   private VideoView videoView;
   private TextView titleView;
   private MediaController mediaController;
   /**
    * Position, in the split path list, of the video now playing.
    */
   private int currentIndex;

    public void initViews() {
        titleView=(TextView)findViewById(R.id.top_center_title);
        backButton=(ImageView)findViewById(R.id.iv_back) ;
        settingButton=(ImageView)findViewById(R.id.iv_setting);
        videoView=(VideoView)findViewById(R.id.video_view);
    }

    public void playVideo(){
        // The videoPaths extra must be present. Because it is split on commas, a path that
        // contains a comma becomes two entries.
        String videoPath = getIntent().getStringExtra("videoPath");
        final String videoPaths=getIntent().getStringExtra("videoPaths");
        final List<String> paths=Arrays.asList(videoPaths.split(","));

        // indexOf gives -1 when videoPath is not in the list; next then goes to the first path and
        // previous to the last.
        currentIndex=paths.indexOf(videoPath);
        mediaController=new MediaController(this);
        mediaController.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nextIndex;
                // With three paths, index 2 goes to 0 and index 0 goes to 1.
                if(currentIndex==(paths.size()-1)){
                    nextIndex=0;
                }else{
                    nextIndex=currentIndex+1;
                }
                String nextVideo = paths.get(nextIndex);
                videoView.setVideoPath(nextVideo);
                videoView.setMediaController(mediaController);
                mediaController.setMediaPlayer(videoView);
                videoView.requestFocus();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        videoView.start();
                    }
                });
                currentIndex=nextIndex;
                titleView.setText(FileUtils.getFileNameWithoutExtension(nextVideo));
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nextIndex;
                // With three paths, index 0 or -1 goes to 2 and index 2 goes to 1.
                if(currentIndex<=0){
                    nextIndex=paths.size()-1;
                }else{
                    nextIndex=currentIndex-1;
                }
                String nextVideo = paths.get(nextIndex);
                videoView.setVideoPath(nextVideo);
                videoView.setMediaController(mediaController);
                mediaController.setMediaPlayer(videoView);
                videoView.requestFocus();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        videoView.start();
                    }
                });
                currentIndex=nextIndex;
                titleView.setText(FileUtils.getFileNameWithoutExtension(nextVideo));
            }
        });
        // A path that exists on disk is played as a file; anything else is parsed as a URI. This
        // lets the same extra carry either a local path or a URI.
        File file=new File(videoPath);
        if(file.exists()){
            videoView.setVideoPath(file.getAbsolutePath());
            videoView.setMediaController(mediaController);
            mediaController.setMediaPlayer(videoView);
            videoView.requestFocus();
            // Playback starts only once the player reports it is prepared.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoView.start();
                }
            });
        }else{
            videoView.setVideoURI(Uri.parse(videoPath));
            videoView.setMediaController(mediaController);
            mediaController.setMediaPlayer(videoView);
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoView.start();
                }
            });
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Requests the orientation opposite to the current configuration.
            if(isPortrait()){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            }
        });

        titleView.setText(FileUtils.getFileNameWithoutExtension(videoPath));
    }

    /**
     * Square and undefined orientations count as not portrait, so the toggle switches them to
     * portrait.
     */
    public boolean isPortrait(){
        Configuration conf =getResources().getConfiguration();
        if(conf.orientation==Configuration.ORIENTATION_PORTRAIT){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        initViews();
        playVideo();
    }
}
