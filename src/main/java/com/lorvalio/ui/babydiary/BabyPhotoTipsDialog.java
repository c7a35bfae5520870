/*
 * Shows a dialog with three buttons, each of which fetches one category of tips for the account's
 * child and reveals them in a list. A click maps to a numeric type, and requestTipsList builds the
 * JSON body and hands it to BmbHttpTools with a callback. On success the callback parses the data
 * array into TipsBean items, installs a fresh adapter and animates the list in. The back key
 * animates it out again.
 */
package com.lorvalio.ui.babydiary;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.TipsBean;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.utils.BmbHttpTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyPhotoTipsDialog extends Dialog implements View.OnClickListener {

	/**
	 * The dialog's own context, kept for inflating rows and loading animations inside the callback
	 * and key handler.
	 */
	Context context;
	ListView listViewTips;
	BabyPhotoTipsAdapter babyPhotoTipsAdapter;

	public BabyPhotoTipsDialog(Context context) {
		// The one-argument form always uses the dlg_custom style as the theme.
		this(context, R.style.dlg_custom);
	}

	public BabyPhotoTipsDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// Runs inside the constructor, so the layout, list reference and click listeners exist
		// before the dialog is ever shown.
		initView(this.context);
	}

	private void initView(Context context) {
		setContentView(R.layout.dialog_babyphoto_tips);
		findViewById(R.id.button_tips).setOnClickListener(this);
		findViewById(R.id.button_person).setOnClickListener(this);
		findViewById(R.id.button_place).setOnClickListener(this);

		listViewTips = (ListView) findViewById(R.id.listview_tips);
	}

	@Override
	public void onClick(View v) {
		// Each button sends a fixed type code (button_person 1, button_tips 2, button_place 3),
		// and clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.button_tips:
			requestTipsList(2);
			break;
		case R.id.button_person:
			requestTipsList(1);
			break;
		case R.id.button_place:
			requestTipsList(3);
			break;
		}
	}

	private void requestTipsList(int type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", type);
			// The tips are asked for the account's current child, whichever button was pressed.
			jsonObject.put("user_child_id", LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id());
		} catch (JSONException e) {
			// If a put fails, the stack trace is printed and the request is still sent with
			// whatever fields were set.
			e.printStackTrace();
		}

		// Only onSuccess does anything here; start, finish and failure are empty, so a failed
		// request leaves the list as it was.
		BaseHttpClient httpClient = new BaseHttpClient() {

			@Override
			protected void onStart() {
			}

			@Override
			protected void onFinish() {
			}

			@Override
			protected void onSuccess(int statusCode, String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A missing data field becomes an empty string, which skips parsing and keeps
					// whatever adapter the list already had.
					String data = jsonObject.optString("data", "");
					if (!TextUtils.isEmpty(data)) {
						List<TipsBean> list = com.alibaba.fastjson.JSONObject.parseArray(data, TipsBean.class);
						// Each successful response gets a new adapter over the parsed list rather
						// than refilling the old one.
						babyPhotoTipsAdapter = new BabyPhotoTipsAdapter(BabyPhotoTipsDialog.this.context, list);
						listViewTips.setAdapter(babyPhotoTipsAdapter);
						babyPhotoTipsAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs even when data was empty or parsing threw, so the list is shown with
				// its last adapter, or with none.
				Animation animation = AnimationUtils.loadAnimation(BabyPhotoTipsDialog.this.context, R.anim.shrink_bottom_in);
				listViewTips.startAnimation(animation);
				listViewTips.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onFailure(int statusCode, String result) {
			}
		};
		BmbHttpTools.D4_requestTipsList(context, httpClient, jsonObject);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The list is hidden only if it is on screen; otherwise back leaves everything as it
			// is.
			if (listViewTips.isShown()) {
				Animation animationOut = AnimationUtils.loadAnimation(context, R.anim.shrink_bottom_out);
				listViewTips.startAnimation(animationOut);
				listViewTips.setVisibility(View.GONE);
			}
			break;
		}
		// Returns true for every key code, marking each key-down as handled by this method.
		return true;
	}

	/**
	 * Holds a row's text view and is stored on the row with setTag, so a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {
		TextView textViewContent;
	}

	class BabyPhotoTipsAdapter extends BaseAdapter {

		Context context;
		List<TipsBean> list;

		public BabyPhotoTipsAdapter(Context context, List<TipsBean> list) {
			super();
			this.list = new ArrayList<TipsBean>();
			this.context = context;
			// The empty list is replaced at once, so the adapter reads the caller's list directly,
			// and a null list throws in getCount.
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as item ids.
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// A null view means there is no row to recycle, so one is inflated and tagged with a
			// new holder; otherwise the holder comes back from the tag.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.item_photo_tips, null);
				viewHolder.textViewContent = (TextView) view.findViewById(R.id.textview_tips);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// The row shows the bean's tag value.
			viewHolder.textViewContent.setText(list.get(position).getTag());
			return view;
		}
	}

}
