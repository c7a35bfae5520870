/*
 * Second step of a region picker: lists the cities under the province whose id arrives as the
 * parentid extra, and on a tap opens LocationZoneActivity for that city. The province name from
 * the incoming intent is passed on unchanged, so the next screen can build the full region name.
 * The running instance is kept in a static field so the zone screen can close this one once a
 * choice is made.
 */
package com.lorvalio.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.RegionBean;
import com.lorvalio.database.RegionDBHelper;
import com.lorvalio.ui.base.BaseActivity;

import java.util.List;

public class LocationCityActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set to the live activity in onCreate; LocationZoneActivity calls finish on it through
	 * getInstance.
	 */
	static LocationCityActivity instance;

	public static LocationCityActivity getInstance() {
		if (instance == null) {
			instance = new LocationCityActivity();
		}
		return instance;
	}

	ImageView imageViewBack;
	TextView textviewTitle;
	ListView listViewData;
	List<RegionBean> listData;
	String province;
	LocationAdapter locationAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_location_city);
		initData();
		initView(this);
	}

	private void initData() {
		String parentId = getIntent().getStringExtra("parentid");
		province = getIntent().getStringExtra("province");
		// The city list and its adapter must exist before initView, which attaches this adapter to
		// the list view.
		listData = RegionDBHelper.getRegionDBHelper(this).getAllCitiesOfProvince(parentId);
		locationAdapter = new LocationAdapter(this, listData);
	}

	private void initView(Context context) {
		imageViewBack = (ImageView) findViewById(R.id.left_btn);
		imageViewBack.setOnClickListener(this);
		textviewTitle = (TextView) findViewById(R.id.center_title);
		listViewData = (ListView) findViewById(R.id.listview_location);
		listViewData
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(LocationCityActivity.this,
								LocationZoneActivity.class);
						// The chosen city's region id becomes the parentid that the zone screen
						// uses to query its zones.
						intent.putExtra("parentid",
								listData.get(position)
										.getRegion_id());
						intent.putExtra("city", listData.get(position)
								.getRegion_name());
						intent.putExtra("province", province);
						startActivity(intent);
					}
				});
		listViewData.setAdapter(locationAdapter);
		locationAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}
}
