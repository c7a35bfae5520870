/*
 * Plays the video whose address arrives in the intent's "url" extra in a VideoView with media
 * controls, hiding the progress bar once the player is prepared. onStop records the position and
 * stops playback, and onResume seeks back to it, with seekPosition at -1 meaning there is nothing
 * to restore.
 */
package com.lorvalio.ui.babydiary;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;

public class VideoPlayActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, View.OnClickListener {

    private VideoView videoView;
    private ProgressBar progressBar;
    private MediaController mediaController;

    /**
     * Position in milliseconds saved by onStop; -1 means no position is waiting.
     */
    private int seekPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        setTitleInfo(R.string.title_diary_video_play);
        findViewById(R.id.left_btn).setOnClickListener(this);

        videoView = (VideoView) findViewById(R.id.videoView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        String url = getIntent().getStringExtra("url");
        playVideo(url);
    }

    private void playVideo(String url) {
        Uri uri = Uri.parse(url);
        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        // A timeout of 0 keeps the controls visible until they are hidden.
        mediaController.show(0);
        videoView.setOnPreparedListener(this);
        videoView.setVideoURI(uri);
        // Called before the player is prepared; VideoView starts playing once preparation has
        // finished.
        videoView.start();
        videoView.requestFocus();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (seekPosition >= 0) {
            videoView.seekTo(seekPosition);
            // Reset after use so a later resume without a stop does not seek again.
            seekPosition = -1;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Read before stopPlayback, which releases the player and with it the current position.
        seekPosition = videoView.getCurrentPosition();
        videoView.stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) videoView = null;
    }
}
