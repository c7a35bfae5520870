/*
 * Shows one gift's web description and starts its exchange when the signed-in user has enough
 * lollipops. onCreate reads the PresentBean passed under bean and loads its info URL. The submit
 * button checks login and compares the cached balance with the gift's price. It then either shows
 * a notice or passes the gift's id, picture, name and price to the address confirmation screen.
 */
package com.lorvalio.ui.presenthouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.PresentBean;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.invite_code.AddressConfirmActivity;
import com.lorvalio.ui.login.LoginActivity;

public class PresentDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Button submitButton;
	private WebView webView;
	private PresentBean present;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_present_detail);

		setTitleInfo(R.string.title_present_detail);
		findViewById(R.id.left_btn).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.wv1);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		// Stays empty when there is no intent, so the web view then loads an empty address.
		String url = "";
		if (null != getIntent()) {
			// Both the catalogue's row tap and its row button put the gift under this key.
			present = (PresentBean) getIntent().getExtras().get("bean");
			url = present.getInfo_url();
		}
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_submit:
			if (LorvalioApplication.getApplication().isLogin()) {
				// Balance and price must both be decimal integers, because Integer.parseInt throws
				// otherwise. For example, a balance of 30 against a price of 50 shows the notice,
				// while a balance of 50 goes ahead, since an equal balance is enough.
				int flag = Integer.parseInt(LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getSpea());
				int needNum = Integer.parseInt(present.getSpea());
				if (flag < needNum) {
					createSimpleOkDialog(R.string.ok, new PresentDetailOkListener(this),
							"兑换此礼品需要" + needNum + "个棒棒糖\n" + "您当前棒棒糖数为："
									+ flag + " \n" + "赶快去做任务获取棒棒糖吧！", 0)
							.show();

				} else {
					Intent intent = new Intent(this, AddressConfirmActivity.class);
					intent.putExtra("gift_id", present.getGift_id());
					intent.putExtra("pic", present.getPicture());
					// The gift's name is sent under the key contacter.
					intent.putExtra("contacter", present.getName());
					intent.putExtra("spea", present.getSpea());
					startActivity(intent);
				}
			} else {
				showToast("您还没有登录，请先登录！");
				startActivity(this, LoginActivity.class);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * OK on the "not enough lollipops" notice: the dialog closes and the user stays on the gift.
	 */
	static class PresentDetailOkListener implements View.OnClickListener {
		private final PresentDetailActivity activity;

		PresentDetailOkListener(PresentDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Nothing to send: the exchange is not started.
		}
	}
}
