/*
 * Lets the user pick gallery images from a date-grouped grid and returns their paths to the caller
 * as a result. An ImageScanner queries the media store, and its callback turns each row into a
 * GridItem, sorts the items with YMComparator and numbers one section per distinct date string.
 * The list then goes to a StickyGridAdapter. In single mode a tap returns one path at once; in
 * multiple mode the right button returns the selection. The result carries the "list" of paths and
 * the caller's "viewId".
 */
package com.lorvalio.ui.babydiary;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.adapter.StickyGridAdapter;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.model.GridItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

public class BabydiaryAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

	private StickyGridAdapter adapter;
	private GridView mGridView;
	private List<GridItem> mGirdList = new ArrayList<GridItem>();
	private Map<String,Integer> sectionMap = new HashMap<String,Integer>();
	/**
	 * Static, so section numbers keep rising across every instance of this class rather than
	 * restarting at 1 for each screen.
	 */
	private static int section = 1; 
	private ProgressDialog mProgressDialog;
	private ImageScanner mScanner;
	private ImageView left_btn;
	private TextView right_btn;
	private int count;
	private int max;
	private int viewId;
	private boolean isMult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_diary_album);
		setTitleInfo(R.string.title_sel_photo);

		right_btn = (TextView) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText("完成");
		right_btn.setOnClickListener(this);
		left_btn = (ImageView) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);
		// count is how many images the caller already has and max is the cap (9 by default); their
		// difference is passed to the adapter as the remaining allowance.
		count =  getIntent().getIntExtra("count", 0);
		max =  getIntent().getIntExtra("max", 9);
		viewId = getIntent().getIntExtra("viewId", 0);
		isMult = getIntent().getBooleanExtra("isMult", true);
		mGridView = (GridView) findViewById(R.id.asset_grid);
		mScanner = new ImageScanner(this);
		mGridView.setOnItemClickListener(this);

		mScanner.scanImages(new ImageScanner.ScanCompleteCallBack() {
			
			{
				mProgressDialog = ProgressDialog.show(BabydiaryAlbumActivity.this, null,
						"正在加载...");
			}
			
			@Override
			public void scanComplete(Cursor cursor) {
				mProgressDialog.dismiss();
				while (cursor.moveToNext()) {
					// 获取图片的路径
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					long times = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
					GridItem mGridItem = new GridItem(path, parseTimeToYM(times));
					mGirdList.add(mGridItem);
				}
				// 释放资源
				cursor.close();
				
				// Sections are numbered in sorted order, so items sharing a date string share one
				// number. For example, if the counter starts at 1, three photos from one day all
				// get section 1 and the next day's first photo opens section 2.
				Collections.sort(mGirdList, new YMComparator());
				
				ListIterator<GridItem> it=mGirdList.listIterator();
				while(it.hasNext()) {
					GridItem mGridItem = it.next();
					String ym = mGridItem.getTime();
					if(!sectionMap.containsKey(ym)){
						mGridItem.setSection(section);
						sectionMap.put(ym, section);
						section++;
					}else{
						mGridItem.setSection(sectionMap.get(ym));
					}
				}
				adapter = new StickyGridAdapter(BabydiaryAlbumActivity.this,mGirdList);
				mGridView.setAdapter(adapter);
				adapter.initVector(1);
				if(isMult){
					mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
					adapter.initVector(1);
				}else{
					mGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
					adapter.initVector(0);
				}
			}
		});	
	}
	
	/**
	 * Despite the name, the key is a full year-month-day string, so grouping is per calendar day.
	 * DATE_ADDED is in seconds, hence the multiplication by 1000. Setting the default time zone to
	 * Asia/Shanghai affects the whole process, not just this formatter.
	 */
	public String parseTimeToYM(long time) {
		System.setProperty("user.timezone", "Asia/Shanghai");
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		String times = format.format(new Date(time * 1000L));
		return times;
	}
	   
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With max 9 and count 3, the adapter allows 6 more selections.
		adapter.changeState(max-count,position,isMult);
		if(!isMult){
			// The row id is used as an index into mGirdList.
			int p = (int) id;
			String path = mGirdList.get(p).getPath();
			ArrayList<String> list = new ArrayList<String>();
			list.add(path);		
  		    Intent intent = new Intent();  
  		    intent.putStringArrayListExtra("list", list);
  		    intent.putExtra("viewId", viewId);
		    setResult(RESULT_OK,intent);  
		    finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			complet();
			break;
		default:
			break;
		}

	}
	
	/**
	 * A null or empty selection shows a prompt and keeps the screen open.
	 */
	private void complet(){
		ArrayList<String> list = adapter.getSelectedItem();
		if(list!=null && list.size()>0){
  		    Intent intent = new Intent();  
  		    intent.putStringArrayListExtra("list", list);
  		    intent.putExtra("viewId", viewId);
  		    setResult(RESULT_OK,intent);  
  		    finish();
		}else{
			displayMsg("请选择图片！");
		}
	}
}
