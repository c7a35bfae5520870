/*
 * Shows the album grid on the first page of BabydiaryAddActivity, built the same way as the album
 * activity. A background image scan feeds a sort with YMComparator, one section number per
 * distinct date string, and a StickyGridAdapter. The fragment starts in single mode, where a tap
 * opens the photo editor for that image and finishes the host activity. The host switches modes
 * and requests the selection by posting ACTION_ codes to mHandler, which onAttach registers with
 * it; the selection goes back through OnFinishClickInterface.
 */
package com.lorvalio.ui.babydiary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorvalio.R;
import com.lorvalio.ui.adapter.StickyGridAdapter;
import com.lorvalio.ui.base.BaseFragment;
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

public class BabydiaryAlbumFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private StickyGridAdapter adapter;
	private GridView mGridView;
	private List<GridItem> mGirdList = new ArrayList<GridItem>();
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
	/**
	 * Static and shared by every instance of this fragment, so numbering continues across
	 * instances.
	 */
	private static int section = 1;
	private ProgressDialog mProgressDialog;
	private ImageScanner mScanner;
	private OnFinishClickInterface listener;
	private boolean isMult = false;
	private String diary_remind_id;

	/**
	 * Implemented by the host: onFinishClick receives the chosen paths, and onItemClick receives
	 * the current count in multiple mode.
	 */
	public interface OnFinishClickInterface {
		void onFinishClick(ArrayList<String> list);

		void onItemClick(int len);
	}

	public static BabydiaryAlbumFragment newInstance(String diary_remind_id) {
		BabydiaryAlbumFragment mFragment = new BabydiaryAlbumFragment();
		Bundle args = new Bundle();
		args.putString("diary_remind_id", diary_remind_id);
		mFragment.setArguments(args);
		return mFragment;
	}

	/**
	 * Works on mGridView and adapter, which exist only after onCreateView and the scan callback.
	 * ACTION_SINGLE and ACTION_MULTIPLE reset the adapter's selection vector along with the grid's
	 * choice mode.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BabydiaryAddActivity.ACTION_SINGLE:
				mGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
				adapter.initVector(0);
				isMult = false;
				break;
			case BabydiaryAddActivity.ACTION_MULTIPLE:
				mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
				adapter.initVector(1);
				isMult = true;
				break;
			// The selection is forwarded as is, even when empty; the host's onFinishClick decides
			// what an empty list means.
			case BabydiaryAddActivity.ACTION_FINISH:
				ArrayList<String> list = adapter.getSelectedItem();
				if (listener != null) {
					listener.onFinishClick(list);
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_babydiary_album,
				container, false);
		// Without arguments, the id falls back to an empty string.
		diary_remind_id = getArguments() != null ? getArguments().getString(
				"diary_remind_id", "") : "";
		mGridView = (GridView) mView.findViewById(R.id.asset_grid);
		mScanner = new ImageScanner(getActivity());

		mGridView.setOnItemClickListener(this);
		mGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

		mScanner.scanImages(new ImageScanner.ScanCompleteCallBack() {

			{
				mProgressDialog = ProgressDialog.show(getActivity(), null,
						"正在加载...");
			}

			@Override
			public void scanComplete(Cursor cursor) {
				mProgressDialog.dismiss();
				while (cursor.moveToNext()) {
					// 获取图片的路径
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					long times = cursor
							.getLong(cursor
									.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
					GridItem mGridItem = new GridItem(path,
							paserTimeToYM(times));
					mGirdList.add(mGridItem);
				}
				// 释放资源
				cursor.close();

				Collections.sort(mGirdList, new YMComparator());

				ListIterator<GridItem> it = mGirdList.listIterator();
				while (it.hasNext()) {
					GridItem mGridItem = it.next();
					String ym = mGridItem.getTime();
					if (!sectionMap.containsKey(ym)) {
						mGridItem.setSection(section);
						sectionMap.put(ym, section);
						section++;
					} else {
						mGridItem.setSection(sectionMap.get(ym));
					}
				}
				// The adapter is created only once the scan completes; mHandler and onItemClick
				// both use it.
				adapter = new StickyGridAdapter(getActivity(), mGirdList);
				mGridView.setAdapter(adapter);
			}
		});

		return mView;
	}

	/**
	 * Same conversion as the album activity: DATE_ADDED seconds are multiplied by 1000 and
	 * formatted as year-month-day in Asia/Shanghai, which also becomes the process-wide default
	 * time zone.
	 */
	public String paserTimeToYM(long time) {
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
		// Multiple mode caps the selection at 9, and each tap reports the new count so the host
		// can update its title.
		adapter.changeState(9, position, isMult);
		if (isMult) {
			ArrayList<String> list = adapter.getSelectedItem();
			if (listener != null) {
				listener.onItemClick(list.size());
			}
		} else {
			// The row id is used as an index into mGirdList. The chosen path and diary_remind_id
			// go to the editor, and the host activity is finished.
			int p = (int) id;
			String path = mGirdList.get(p).getPath();
			Intent intent = new Intent(getActivity(),
					BabyDiaryEditPhotoActivity.class);
			intent.putExtra("file_path", path);
			intent.putExtra("diary_remind_id", diary_remind_id);
			startActivity(intent);
			getActivity().finish();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnFinishClickInterface) {
			listener = (OnFinishClickInterface) activity;
		}
		// The unconditional cast means this fragment can only be attached to BabydiaryAddActivity.
		// Registering mHandler here lets the host post mode changes to it.
		BabydiaryAddActivity mActivity = (BabydiaryAddActivity) activity;
		mActivity.setAlbumHandler(mHandler);
	}
}
