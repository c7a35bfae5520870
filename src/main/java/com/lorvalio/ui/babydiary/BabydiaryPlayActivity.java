/*
 * Plays the media file named by the "path" extra on a SurfaceView sized as a square as wide as the
 * screen. onCreate makes a first MediaPlayer and registers a surface callback. Each time the
 * surface is created, initMedia releases the current player and builds a fresh one bound to the
 * surface. The player current at exit is released in onDestroy.
 */
package com.lorvalio.ui.babydiary;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;

import java.io.IOException;

/**
 * 循环播放指定路径的媒体文件
 */
public class BabydiaryPlayActivity extends BaseActivity implements OnClickListener {
	private MediaPlayer player;
	private String path;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView  mSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_diary_play);
		setTitleInfo(R.string.baby_diary);
		findViewById(R.id.left_btn).setOnClickListener(this);
		// Read once here and reused by every rebuild of the player.
		path = getIntent().getStringExtra("path");
		mSurfaceView = (SurfaceView) findViewById(R.id.play_surfaceV);
		int width = (int) LorvalioApplication.getApplication().getDeviceManager().getScreen_width();
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();
		// Setting the height to the screen width makes the surface square.
		lp.height = width;
		mSurfaceView.setLayoutParams(lp);
		mSurfaceHolder = mSurfaceView.getHolder();
		player = new MediaPlayer();
		// Playback starts once the surface exists, and again each time it is made anew.
		mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				initMedia();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
	}

	/**
	 * Builds a looping player on the stored surface, in place of the one before. If setDataSource or prepare throws, the error
	 * is only printed and start is still called.
	 */
	private void initMedia() {
		// The previous player, or on the first call the one made in onCreate, is released before
		// being replaced, so no earlier instance is left running.
		player.release();
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Video is drawn on the stored holder, and audio goes to the music stream.
		player.setDisplay(mSurfaceHolder);
		player.setLooping(true);
		try {
			player.setDataSource(path);
			player.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		player.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player current at exit, whichever rebuild produced it.
		player.release();
	}
}
