/*
 * Shows one past gift exchange with its picture, cost, contact and delivery address, and lets the
 * user exchange the same gift again. onCreate reads the SwopBean passed under bean, binds the
 * views and fills them through showDetail. The submit button compares the cached balance with the
 * record's cost. If the balance is enough, it sends the gift id and the record's stored address
 * through SwopSubmitHandler.
 */
package com.lorvalio.ui.presenthouse;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.SwopBean;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.utils.HttpRequests;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentRecoredDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private SwopBean swop;
	private ImageLoader imageLoader;

	private TextView nameView;

	private TextView timeView;

	private ImageView pictureView;

	private TextView speaView;

	private TextView usernameView;

	private TextView telephoneView;

	private TextView regionView;

	private TextView addressView;

	private Button submitButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recored_detail);

		setTitleInfo(R.string.title_swop_detail);
		findViewById(R.id.left_btn).setOnClickListener(this);
		// Views are looked up only when an intent exists, and showDetail needs them, so showDetail
		// is called inside this block.
		if (null != getIntent()) {
			swop = (SwopBean) getIntent().getExtras().getSerializable("bean");
			imageLoader = LorvalioApplication.getApplication().getImageLoder();
			nameView = (TextView) findViewById(R.id.tv_name);
			timeView = (TextView) findViewById(R.id.tv_time);
			pictureView = (ImageView) findViewById(R.id.iv_picture);
			speaView = (TextView) findViewById(R.id.tv_spea);
			usernameView = (TextView) findViewById(R.id.tv_username);
			telephoneView = (TextView) findViewById(R.id.tv_telephone);
			regionView = (TextView) findViewById(R.id.tv_region_name);
			addressView = (TextView) findViewById(R.id.tv_address);
			submitButton = (Button) findViewById(R.id.tv_submit);
			submitButton.setOnClickListener(this);

			LinearLayout.LayoutParams rootLp = (LinearLayout.LayoutParams) pictureView
					.getLayoutParams();
			// The picture height is three fifths of the screen width in integer arithmetic; for
			// example, a width of 1080 gives 1080 * 3 / 5 = 648.
			rootLp.height = (int) LorvalioApplication.getApplication().getDeviceManager().getScreen_width() * 3 / 5;
			pictureView.setLayoutParams(rootLp);

			showDetail(swop);
		}
	}

	private void showDetail(SwopBean swop2) {
		// The application builds the picture URL from the record's picture value and a fixed size
		// argument.
		String tmpString = LorvalioApplication.getApplication().getImageUrl(swop2.getPicture(), 720);

		nameView.setText(swop2.getName());
		// The raw create_time string is shown unchanged.
		timeView.setText(swop2.getCreate_time());
		imageLoader.displayImage(tmpString, pictureView);
		speaView.setText("花费棒棒糖：" + swop2.getSpea());
		usernameView.setText(swop2.getContacter());
		telephoneView.setText(swop2.getTelephone());
		regionView.setText(swop2.getRegion());
		addressView.setText(swop2.getAddress());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.tv_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		// Same check as on the gift detail: both values must parse as integers, and a balance
		// equal to the cost goes ahead. For example, 20 against 30 shows the notice.
		int flag = Integer.parseInt(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getSpea());
		int needNum = Integer.parseInt(swop.getSpea());
		if (flag < needNum) {
			createSimpleOkDialog(R.string.ok, new RecoredDetailOkListener(this),
					"兑换此礼品需要" + needNum + "个棒棒糖\n" + "您当前棒棒糖数为："
							+ flag + " \n" + "赶快去做任务获取棒棒糖吧！",
					0).show();
		} else {
			submitExchange();
		}
	}

	private void submitExchange() {
		// The handler is given submitButton, which onCreate has already assigned.
		SwopSubmitHandler listener = new SwopSubmitHandler(this);

		JSONObject addBean = new JSONObject();
		JSONObject params = new JSONObject();


		try {
			// The address object is copied from the record, so the new exchange goes to the same
			// contact and place.
			addBean.put("contacter", swop.getContacter());
			addBean.put("telephone", swop.getTelephone());
			addBean.put("region_id", swop.getRegion_id());
			addBean.put("address", swop.getAddress());

			params.put("gift_id", swop.getGift_id());
			params.put("address", addBean);
		} catch (JSONException e) {
			// On a JSON error the request is still sent with the fields put so far.
			e.printStackTrace();
		}

		HttpRequests.submitGiftSwop(this, listener,params);
	}

	/**
	 * OK on the "not enough lollipops" notice: the dialog closes and nothing is sent.
	 */
	static class RecoredDetailOkListener implements View.OnClickListener {
		private final PresentRecoredDetailActivity activity;

		RecoredDetailOkListener(PresentRecoredDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Nothing to send: the exchange is not started.
		}
	}

	/**
	 * The repeated exchange: on success the cached balance takes the server's new count (data
	 * {spea}) and the screen closes; the records list reloads when it comes back.
	 */
	static class SwopSubmitHandler extends GiftSwopCallback {
		SwopSubmitHandler(PresentRecoredDetailActivity activity) {
			super(activity, activity.submitButton);
		}
	}
}
