/*
 * Shows an album as a paged book in a JazzyViewPager and lets the user open any page for editing,
 * step through pages, start batch photo selection or buy the album. onCreate reads the album id
 * from the intent. With an id it fetches the page list from the server; without one it shows a
 * blank book. Each fetch replaces albumPageList and rebuilds the adapter through initViewPage,
 * which returns to the last opened page held in the page field. A broadcast with action
 * FLAG_RECEIVER_REFRESH_ALBUMS repeats the fetch for the id it carries; the receiver is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.lorvalio.ui.babydiary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.SystemConfig;
import com.lorvalio.httpclient.BaseHttpClient;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.model.BabydiaryAlbumPageEntry;
import com.lorvalio.ui.model.BabydiaryAlbumPageEntry.AlbumPageImageEntry;
import com.lorvalio.ui.utils.BmbHttpTools;
import com.lorvalio.ui.widget.SquareImageViewZoomToSmall;
import com.lorvalio.ui.widget.jazzy.JazzyViewPager;
import com.lorvalio.ui.widget.jazzy.JazzyViewPager.TransitionEffect;
import com.lorvalio.ui.widget.jazzy.OutlineContainer;
import com.lorvalio.youzan.CommodityManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabydiaryEditAlbumsActivity extends BaseActivity implements OnClickListener {
	/**
	 * Action string of the broadcast that makes this screen reload the album; senders put the
	 * album id in the "album_id" extra.
	 */
	public static String FLAG_RECEIVER_REFRESH_ALBUMS = "flag_receiver_refresh_albums";
	private String album_id;
	private ImageView left_btn;
	private Button btn_buy, btn_make;
	private TextView tv_count;
	private ImageView iv_left, iv_right;
	/**
	 * Index of the page last opened for editing; setupJazziness jumps back to it whenever the
	 * pager is rebuilt.
	 */
	private int page = 0;
	private ImageLoader mImageLoadering;
	private JazzyViewPager viewPage;
	private AlbumAdapter adapter;
	/**
	 * One slot per book page, indexed by pager position. Slots start null, so a fresh album shows
	 * the add placeholder on every inner page. The server response replaces the whole array.
	 */
	private BabydiaryAlbumPageEntry[] albumPageList = new BabydiaryAlbumPageEntry[SystemConfig.ALBUM_PAGE_SIZE];

	private BroadcastReceiver recevier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's id replaces the current one, so later buys and edits use it as well.
			album_id = intent.getStringExtra("album_id");
			loadAlbumInfo();
		}
	};
	WebView webViewYouzan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this comes first.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babydiary_edit_albums);
		mImageLoadering = LorvalioApplication.getApplication().getImageLoder();

		left_btn = (ImageView) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);
		btn_make = (Button) findViewById(R.id.btn_make);
		btn_make.setOnClickListener(this);

		tv_count = (TextView) findViewById(R.id.tv_count);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setOnClickListener(this);
		webViewYouzan=(WebView)findViewById(R.id.webview_youzan);
		if(getIntent() != null){
			album_id = getIntent().getStringExtra("album_id");
		}
		// No id means nothing to fetch, so the empty pages are shown at once without a server
		// request.
		if(!TextUtils.isEmpty(album_id)){
			loadAlbumInfo();
		}else{
			initViewPage();
		}

		IntentFilter filter = new IntentFilter(FLAG_RECEIVER_REFRESH_ALBUMS); 
		registerReceiver(recevier, filter);
	}

	private void initViewPage(){
		// The adapter keeps this array reference, which is why each new server result needs a new
		// adapter and not only a data change.
		adapter = new AlbumAdapter(this, albumPageList);
		adapter.setOnPageListener(new OnPageClickListeners() {
			@Override
			public void setOnPageClickListener(String album_id, int position) {
				// Remembered so that a rebuild after a reload returns to this page.
				page = position;
				BabydiaryAlbumPageEntry addZoodLog = albumPageList[position];
				Intent in = new Intent(BabydiaryEditAlbumsActivity.this,
						BabydiaryAlbumsPageEditActivity.class);
				in.putExtra("album_id", BabydiaryEditAlbumsActivity.this.album_id);
				in.putExtra("page", position);
				Bundle b = new Bundle();
				// The page entry goes along with the intent, and it is null for an empty page.
				b.putSerializable("entry", addZoodLog);
				in.putExtras(b);
				startActivity(in);
			}
		});
		setupJazziness(TransitionEffect.ZoomIn);
	}

	private void setupJazziness(TransitionEffect effect){
		viewPage = (JazzyViewPager) findViewById(R.id.viewPage);
		viewPage.setTransitionEffect(effect);
		viewPage.setAdapter(adapter);
		viewPage.setPageMargin(SystemConfig.ALBUM_PAGE_SIZE);
		viewPage.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Both callbacks set the same label. Position 0 is the cover and the last position
				// is the back cover. Inner pages count from 1 over the size minus 2 inner pages;
				// for a page count of 12, position 3 shows "3/10".
				if(position == 0){
					tv_count.setText("封面");
				}else if(position == (SystemConfig.ALBUM_PAGE_SIZE - 1)){
					tv_count.setText("封底");
				}else{
					tv_count.setText(position + "/" + (SystemConfig.ALBUM_PAGE_SIZE - 2));
				}
			}

			@Override
			public void onPageSelected(int position) {
				if(position == 0){
					tv_count.setText("封面");
				}else if(position == (SystemConfig.ALBUM_PAGE_SIZE - 1)){
					tv_count.setText("封底");
				}else{
					tv_count.setText(position + "/" + (SystemConfig.ALBUM_PAGE_SIZE - 2));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Restores the remembered page, which is 0 on the first build.
		viewPage.setCurrentItem(page);
	}

	private void loadAlbumInfo(){
		// Each call replaces httpClient with a new handler for this request.
		httpClient = new BaseHttpClient() {
			@Override
			public void onStart() {
				if (!isFinishing() && progressDialog != null) {
					progressDialog.show();
				}
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, and any exception thrown while
				// dismissing the dialog is swallowed.
				onFinishedRefresh();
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
					JSONObject json = new JSONObject(responseString);
					// "data" holds the page array as a string. A missing key gives an empty
					// string, which the JSONArray constructor rejects. On any JSONException the
					// current pages and adapter stay unchanged.
					String data = json.optString("data", "");
					JSONArray jsonArray = new JSONArray(data);
					albumPageList = BabydiaryAlbumPageEntry.parseJson(jsonArray);
					initViewPage();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String responseString) {
				// The server's response text is shown to the user as it is.
				displayMsg(responseString);
			}
		};
		JSONObject json = new JSONObject();
		try {
			// The request body carries the account's child id and the album id; a put failure is
			// only printed, and the request is still sent.
			String user_child_id = LorvalioApplication.getApplication().getAccountManager().getAccountEntity().getChild_id();
			json.put("user_child_id", user_child_id);
			json.put("album_id", album_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BmbHttpTools.D8_requestAlbumInfo(this, httpClient, json);
	}

	private class AlbumAdapter extends PagerAdapter {

		private Context context;
		private BabydiaryAlbumPageEntry[] list;
		private OnPageClickListeners listener;
		/**
		 * Layouts chosen by a page's template id: id 1 selects template_1_1 and id 9 selects
		 * template_3_3, so ids are read as 1 to 9.
		 */
		private int currentTemplate[] = { 
				R.layout.template_1_1, R.layout.template_1_2, R.layout.template_1_3,
				R.layout.template_2_1, R.layout.template_2_2, R.layout.template_2_3,
				R.layout.template_3_1, R.layout.template_3_2, R.layout.template_3_3
		};
		
		/**
		 * Image slots inside a template, chosen by an image's position: 1 maps to iv_1 and 3 maps
		 * to iv_3.
		 */
		private int imageViewIds[]={
				R.id.iv_1,R.id.iv_2,R.id.iv_3
		};

		public AlbumAdapter(Context context, BabydiaryAlbumPageEntry[] list) {
			this.list = list;
			this.context = context;
		}

		public void setOnPageListener(OnPageClickListeners listener) {
			this.listener = listener;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			
			BabydiaryAlbumPageEntry entry = list[position];
			LayoutInflater mLi = LayoutInflater.from(context);
			// Base view for the cover, the back cover and empty pages; a filled page drops it for
			// its template layout.
			View view = mLi.inflate(R.layout.adapter_album_item, null);
			SquareImageViewZoomToSmall imageView = (SquareImageViewZoomToSmall) view.findViewById(R.id.iv_photo);
			if (position == 0) {
				imageView.setImageResource(R.drawable.img_book_top);
			} else if (position == SystemConfig.ALBUM_PAGE_SIZE - 1) {
				imageView.setImageResource(R.drawable.img_book_bottom);
			} 
			else {
			
				// An empty inner page shows an add icon, and only the icon, not the whole page,
				// opens the editor.
				if (entry == null) {
					imageView.setBackgroundResource(R.drawable.unit_item_bg);
					imageView.setImageResource(R.drawable.icon_album_add);
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.setOnPageClickListener(album_id, position);
							}
						}
					});
				} else {
					
					int templateId = entry.getAlbum_page_template_id();
					// This local list holds the page's images and shadows the adapter's page
					// array.
					List<AlbumPageImageEntry> list = entry.getList();
					
					// Inflated without a parent and assigned over the base view, so the images,
					// text and click listener below all go on the template layout.
					view = mLi.inflate(currentTemplate[templateId - 1],null);
					if(list != null && list.size() > 0){
						for (int i = 0; i < list.size(); i++) {
				           AlbumPageImageEntry imageEntry=list.get(i);
				           if(imageEntry != null){
				        	   int p = imageEntry.getPosition();
				        	   ImageView iv = (ImageView) view.findViewById(imageViewIds[p - 1]);
				        	   // Each image is loaded through the shared ImageLoader from the URL
				        	   // that getQnImageUrl returns, with options built from bg_template.
				        	   mImageLoadering.displayImage(LorvalioApplication.getApplication().getQnImageUrl(imageEntry.getUrl()), iv, LorvalioApplication.getApplication().normalOptions(R.drawable.bg_template), null);
				           }
						}
					}
					
					String content = entry.getContent();
					if(!TextUtils.isEmpty(content)){
						TextView tv = (TextView) view.findViewById(R.id.tv_content);
						tv.setText(content);
					}
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.setOnPageClickListener(album_id, position);
							}
						}
					});
				}
			}
			container.addView(view);
			// Registers the page with the JazzyViewPager, which lets destroyItem find the view
			// again by position.
			viewPage.setObjectForPosition(view, position);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// The view is looked up by position through the pager and not taken from obj.
			container.removeView(viewPage.findViewFromObject(position));
		
		}

		@Override
		public int getCount() {
			return SystemConfig.ALBUM_PAGE_SIZE;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// When a page sits inside an OutlineContainer, the page object is that container's
			// first child, so the match is made against it.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no adapter state, and restoreState ignores whatever it
			// receives.
			return null;
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as changed, so any data-set change makes the pager
			// recreate all pages.
			return POSITION_NONE;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_buy:
			// Buying needs an album id, so a blank album asks the user to edit first. Otherwise
			// the embedded web view and the id are passed to CommodityManager.
			if(!TextUtils.isEmpty(album_id)){
				CommodityManager.initYouzanCommodity(this,LorvalioApplication.getApplication().getSettingDataConfig().getAlbum(),webViewYouzan,1, album_id);
			}else{
				displayMsg("请先编辑纪念册后再购买");
			}
			break;
		case R.id.iv_left:
			int current = viewPage.getCurrentItem();
			// The check keeps the left arrow from going below page 0, and at that end a message is
			// shown instead.
			if(current > 0){
				viewPage.setCurrentItem(current - 1);
			}else{
				displayMsg("已是第一页！");
			}
			break;
		case R.id.iv_right:
			int current_ = viewPage.getCurrentItem();
			// The upper bound is ALBUM_PAGE_SIZE - 1, the back cover.
			if(current_ < (SystemConfig.ALBUM_PAGE_SIZE - 1)){
				viewPage.setCurrentItem(current_ + 1);
			}else{
				displayMsg("已是最后一页！");
			}
			break;
		case R.id.btn_make:
			// A confirmation comes first because, as its message warns, batch selection deletes
			// all images already chosen. Cancel does nothing.
			createSimpleOkCancelDialog(R.string.ok, new OnClickListener() {
				@Override
				public void onClick(View v) {
					makeAlbums();
				}
			},R.string.cancel, new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			}, "批量选图将会删除所以已选图片，是否确定继续该操作？", R.string.op_tip).show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// Back first hides the web view if it is showing, and only the next press leaves the
			// screen. The method returns true for every key code, so no key is passed on to the
			// default handling.
			if(webViewYouzan.isShown()){
				webViewYouzan.setVisibility(View.GONE);
			}else{
				finish();
			}
			break;
		}
		return true;
	}
	
	/**
	 * Opens SelectDiaryActivity with this album's id, which is null or empty when no id was given.
	 */
	private void makeAlbums(){
		Intent in = new Intent(this, SelectDiaryActivity.class);
		in.putExtra("album_id", album_id);
		startActivity(in);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(recevier);
	}

	public interface OnPageClickListeners {
		public abstract void setOnPageClickListener(String album_id, int position);
	}
}
