/*
 * Shows one diary entry passed in the launching Intent under "entry": a header for the current
 * baby, the entry text, and either a grid of images (type 1) or a video (type 2). Image URLs are
 * grouped into rows of three, and each image view is tagged with its index in the entry's list so
 * that a tap opens BabydiaryImageViewActivity at that position. The video position is saved in
 * onStop and sought back to in onResume. The delete button asks for confirmation, posts the diary
 * id with the account's child id, and on a "1" reply broadcasts a refresh action and closes.
 */
package com.lorvalio.ui.babydiary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.BabyBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.model.BabydiaryAllEntry;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.widget.SquareImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BabydiaryDetailActivity extends BaseActivity implements
		OnClickListener, OnPreparedListener {
	private ImageLoader mImageLoadering;
	private BabydiaryAllEntry entry;
	private LinearLayout ll_recored_content;
	private ImageView iv_head, right_btn;
	private TextView tv_name, tv_age, tv_content;
	private VideoView videoView;
	private MediaController mediaController;
	/**
	 * Holds -1 when no position is saved; onResume seeks only for values of zero or more.
	 */
	private int intPositionWhenPause = -1;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before super.onCreate and setContentView, because
		// Android rejects window features once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babydiary_detail);

		setTitleInfo(R.string.title_diary_detail);
		findViewById(R.id.left_btn).setOnClickListener(this);

		// Bound before the entry check because onStop and onResume use videoView whatever the
		// entry is.
		videoView = (VideoView) findViewById(R.id.videoView);

		Intent in = getIntent();
		if (in != null) {
			Bundle b = in.getExtras();
			if (b != null) {
				entry = (BabydiaryAllEntry) b.getSerializable("entry");
			}
		}

		// Without an entry nothing is filled in and the delete button is not wired; initView and
		// initImages both dereference entry, so they are skipped too.
		if (entry != null) {
			ll_recored_content = (LinearLayout) findViewById(R.id.ll_recored_content);
			iv_head = (ImageView) findViewById(R.id.iv_head);
			tv_name = (TextView) findViewById(R.id.tv_name);
			tv_age = (TextView) findViewById(R.id.tv_age);
			tv_content = (TextView) findViewById(R.id.tv_content);
			right_btn = (ImageView) findViewById(R.id.right_btn);
			right_btn.setVisibility(View.VISIBLE);
			right_btn.setImageResource(R.drawable.icon_del);
			right_btn.setOnClickListener(this);
			mImageLoadering = LorvalioApplication.getApplication()
					.getImageLoder();

			initView();
			initImages();
		}

	}

	private void initView() {
		tv_content.setText(entry.getContent());

		DisplayImageOptions option = LorvalioApplication.getApplication()
				.circleOptions(R.drawable.icon_head_male);

		BabyBean baby = LorvalioApplication.getApplication()
				.getAccountManager().getAccountEntity().getCurrentBaby();
		// With no current baby, the header keeps its layout defaults.
		if (baby != null) {
			mImageLoadering.displayImage(
					LorvalioApplication.getApplication().getQnImageUrl(
							baby.getPortrait()), iv_head, option);

			tv_name.setText(baby.getName());
			tv_age.setText(baby.getAge());
		}
	}

	private void initImages() {
		List<BabydiaryAllEntry.DiaryImage> list = entry.getImagelist();

		List<RowItem> arr = new ArrayList<RowItem>();

		// group the image urls into rows of three
		for (int i = 0; i < list.size() / 3 + 1; i++) {
			RowItem mRowItem = new RowItem();
			// Guards against an empty trailing row: the loop runs size/3+1 times, so 7 images give
			// rows 0-2, 3-5 and 6, while 6 images give a third pass that adds nothing.
			if (list.size() > i * 3) {
				mRowItem.setItem1(LorvalioApplication.getApplication()
						.getQnImageUrl(list.get(i * 3).getUrl()));
				if (list.size() > i * 3 + 1) {
					mRowItem.setItem2(LorvalioApplication.getApplication()
							.getQnImageUrl(list.get(i * 3 + 1).getUrl()));
				}
				if (list.size() > i * 3 + 2) {
					mRowItem.setItem3(LorvalioApplication.getApplication()
							.getQnImageUrl(list.get(i * 3 + 2).getUrl()));
				}
				arr.add(mRowItem);

			}
		}
		int type = entry.getType();

		// Type 1 builds the image grid and type 2 plays the video; any other type shows neither.
		switch (type) {
		case 1:
			// Clears the container so that only the rows built here are shown.
			ll_recored_content.removeAllViews();
			for (int i = 0; i < arr.size(); i++) {
				RowItem mRowItem = arr.get(i);

				View view = LayoutInflater.from(this).inflate(
						R.layout.row_babydiary_item, null);
				final SquareImageView iv_item_1 = (SquareImageView) view
						.findViewById(R.id.iv_item_1);
				final SquareImageView iv_item_2 = (SquareImageView) view
						.findViewById(R.id.iv_item_2);
				final SquareImageView iv_item_3 = (SquareImageView) view
						.findViewById(R.id.iv_item_3);

				if (!TextUtils.isEmpty(mRowItem.getItem1())) {
					iv_item_1.setVisibility(View.VISIBLE);
					loadingImage(iv_item_1, mRowItem.getItem1());
					// Tag is the flat index into the entry's image list, read back by viewImage;
					// for example, row 2, slot 1 gives 6.
					iv_item_1.setTag(i * 3);
					iv_item_1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							viewImage(iv_item_1);
						}
					});
				} else {
					// INVISIBLE keeps the slot's space, so a short row keeps the same column
					// layout as the full rows.
					iv_item_1.setVisibility(View.INVISIBLE);
				}
				if (!TextUtils.isEmpty(mRowItem.getItem2())) {
					iv_item_2.setVisibility(View.VISIBLE);
					iv_item_2.setTag(i * 3 + 1);
					loadingImage(iv_item_2, mRowItem.getItem2());
					iv_item_2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							viewImage(iv_item_2);
						}
					});
				} else {
					// With exactly one image the empty slots are GONE and take no space; otherwise
					// they stay INVISIBLE and keep the column layout.
					if (list.size() == 1) {
						iv_item_2.setVisibility(View.GONE);
					} else {
						iv_item_2.setVisibility(View.INVISIBLE);
					}

				}
				if (!TextUtils.isEmpty(mRowItem.getItem3())) {
					iv_item_3.setVisibility(View.VISIBLE);
					loadingImage(iv_item_3, mRowItem.getItem3());
					iv_item_3.setTag(i * 3 + 2);
					iv_item_3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							viewImage(iv_item_3);
						}
					});
				} else {
					if (list.size() == 1) {
						iv_item_3.setVisibility(View.GONE);
					} else {
						iv_item_3.setVisibility(View.INVISIBLE);
					}
				}

				ll_recored_content.addView(view);
			}
			break;
		case 2:
			// progressBar is bound only on this path, which is also the only place the prepared
			// listener that hides it is registered.
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			Uri uri = Uri.parse(LorvalioApplication.getApplication()
					.getQnImageUrl(entry.getVideo()));
			mediaController = new MediaController(this);
			videoView.setMediaController(mediaController);
			// A timeout of 0 keeps the controller showing until it is hidden.
			mediaController.show(0);
			// The listener is set before the URI so it is in place when preparation finishes.
			videoView.setOnPreparedListener(this);
			videoView.setVideoURI(uri);
			videoView.start();
			videoView.requestFocus();
			break;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The position is read before stopPlayback, because stopping releases the player and the
		// position would be lost.
		intPositionWhenPause = videoView.getCurrentPosition();
		videoView.stopPlayback();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (intPositionWhenPause >= 0) {
			// The saved position is reset to -1 after seeking, so a later resume without a new
			// stop does not seek again.
			videoView.seekTo(intPositionWhenPause);
			intPositionWhenPause = -1;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			videoView = null;
		}

	}

	private void viewImage(SquareImageView view) {
		// The tag was set in initImages; the viewer gets the whole entry plus this index so it can
		// open at the tapped image.
		int position = (Integer) view.getTag();

		Intent intent = new Intent(this, BabydiaryImageViewActivity.class);
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putSerializable("entry", entry);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * Loads with banner_def as the placeholder; only a completed load does anything extra, playing
	 * the big_2_small animation on the view.
	 */
	private void loadingImage(final ImageView view, String url) {
		mImageLoadering.displayImage(url, view, LorvalioApplication
				.getApplication().normalOptions(R.drawable.banner_def),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (view != null) {
							Animation anim = AnimationUtils.loadAnimation(
									BabydiaryDetailActivity.this,
									R.anim.big_2_small);
							view.startAnimation(anim);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	/**
	 * One grid row of up to three full image URLs; a null slot means there is no image and it is
	 * hidden in initImages.
	 */
	private class RowItem {
		private String item1;
		private String item2;
		private String item3;

		public String getItem1() {
			return item1;
		}

		public void setItem1(String item1) {
			this.item1 = item1;
		}

		public String getItem2() {
			return item2;
		}

		public void setItem2(String item2) {
			this.item2 = item2;
		}

		public String getItem3() {
			return item3;
		}

		public void setItem3(String item3) {
			this.item3 = item3;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:

			confirmDel();
			break;
		}
	}

	private void confirmDel() {
		// OK runs deleteDiary; the cancel handler is empty.
		createSimpleOkCancelDialog(R.string.ok, new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDiary();
			}
		}, R.string.cancel, new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		}, "确定要删除这天日记记录么？", R.string.op_tip).show();
	}

	private void deleteDiary() {
		// httpClient and progressDialog are not declared in this class; the callbacks below show
		// the dialog while the request runs and hide it when it ends.
		httpClient = new BaseHttpClient() {

			@Override
			public void onStart() {
				if (!isFinishing() && progressDialog != null) {
					progressDialog.show();
				}
			}

			@Override
			public void onFinish() {
				onFinishedRefresh();
				// Any exception from dismissing is caught and ignored so that onFinish still
				// returns normally.
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onSuccess(int statusCode, String responseString) {
				try {
					String data = new JSONObject(responseString).optString(
							"data", "");

					// Only a data value of "1" counts as deleted; a missing key gives "" through
					// the default, leaving the screen open with no message.
					if ("1".equals(data)) {
						displayMsg("已成功删除！");
						// The broadcast is sent before finish so that a listener for the refresh
						// action can reload its list.
						sendRefresh();
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String responseString) {
				// On failure the raw response string is shown as the message.
				displayMsg(responseString);
			}
		};

		JSONObject json = new JSONObject();
		// If a put throws, the request is still sent with whatever keys were already added.
		try {
			String user_child_id = LorvalioApplication.getApplication()
					.getAccountManager().getAccountEntity().getChild_id();
			json.put("diary_id", entry.getDiary_id());
			json.put("user_child_id", user_child_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sends the request through BmbHttpTools, which drives the callbacks defined above.
		BmbHttpTools.D22_requestDeleteDiary(this, httpClient, json);
	}

	public void sendRefresh() {
		Intent mIntent = new Intent();
		// Receivers must filter on exactly this action string to hear of the deletion.
		mIntent.setAction("babydiaryallfragment.refresh");
		sendBroadcast(mIntent);
	}

}
