package com.lorvalio.ui.babydiary;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 循环播放指定路径的媒体文件
 */
public class BabydiaryPlayActivity extends BaseActivity implements OnClickListener {
	private MediaPlayer player;
	private Handler handler;
	private ScheduledExecutorService executorService;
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
		path = getIntent().getStringExtra("path");
		// A single-thread scheduler is used only to delay the first playback.
		executorService = Executors.newScheduledThreadPool(1);
		mSurfaceView = (SurfaceView) findViewById(R.id.play_surfaceV);
		int width = (int) LorvalioApplication.getApplication().getDeviceManager().getScreen_width();
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();
		// Setting the height to the screen width makes the video surface square.
		lp.height = width;
		mSurfaceView.setLayoutParams(lp);
		mSurfaceHolder = mSurfaceView.getHolder();
		player = new MediaPlayer();
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message arg0) {
				initMedia();
				return false;
			}
		});
		// The timer thread cannot touch the player, so it posts to a handler that runs initMedia
		// on the thread that created the handler.
		executorService.schedule(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 10000, TimeUnit.MICROSECONDS);
	}

	/**
	 * Builds a looping player on the stored surface. If setDataSource or prepare throws, the error
	 * is only printed and start is still called.
	 */
	private void initMedia() {
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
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
		player.release();
	}
}
