/*
 * Loads the picture at the "photo_uri" extra and cuts the largest centred rectangle with the ratio
 * aspectX:aspectY, which defaults to 1:1. The cropped bitmap is kept in a field until the confirm
 * button is pressed. onClick then scales the crop to the outputX by outputY extras, which default
 * to the crop's own size, and returns it as the "data" extra with RESULT_OK.
 */
package com.lorvalio.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;

import java.io.InputStream;

/**
 * 裁剪图片: shows the centred aspectX:aspectY part of the picture at "photo_uri"; confirm returns
 * it scaled to outputX x outputY in the "data" extra, back returns RESULT_CANCELED.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		Bitmap bitmap = null;
		// Any failure while opening or decoding the picture leaves bitmap null, which is handled
		// by the block below.
		try {
			InputStream in = getContentResolver().openInputStream((Uri) getIntent().getParcelableExtra("photo_uri"));
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
		}
		if (bitmap == null) {
			displayMsg(R.string.fail_get_data);
			finish();
			return;
		}
		int aspectX = getIntent().getIntExtra("aspectX", 1);
		int aspectY = getIntent().getIntExtra("aspectY", 1);
		// Uses the full width unless that would need more height than the picture has. For a
		// 400x300 picture at 1:1, width is min(400, 300) = 300, height is 300, and the crop starts
		// at x 50, y 0. At 16:9, width is min(400, 533) = 400 and height is 225, with a start at y
		// 37. All of this is integer division.
		int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspectX / aspectY);
		int height = width * aspectY / aspectX;
		cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
		((ImageView) findViewById(R.id.imageView)).setImageBitmap(cropped);
		findViewById(R.id.right_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent data = new Intent();
		// Scaling uses filtering, and the default size keeps the crop's own dimensions.
		data.putExtra("data", Bitmap.createScaledBitmap(cropped, getIntent().getIntExtra("outputX", cropped.getWidth()),
				getIntent().getIntExtra("outputY", cropped.getHeight()), true));
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
