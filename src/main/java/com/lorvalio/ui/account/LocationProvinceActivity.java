/*
 * Lists all provinces from the region database and opens the city step for the tapped one, passing
 * its id and name. onCreate records the screen in the static instance and reads the
 * from_account_setting flag, which isFromAccountSetting exposes. The back button only closes this
 * screen.
 */
package com.lorvalio.ui.account;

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

/**
 * First step of the region picker: the provinces of the region database. A province opens
 * LocationCityActivity, a city LocationZoneActivity, which stores the choice and closes the chain.
 * Opened from the account settings, or with "from_account_setting" 0 from the address forms.
 */
public class LocationProvinceActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The most recently created picker, so LocationZoneActivity can finish it when a zone is
	 * chosen.
	 */
	static LocationProvinceActivity instance;

	public static LocationProvinceActivity getInstance() {
		if (instance == null) {
			instance = new LocationProvinceActivity();
		}
		return instance;
	}

	ImageView imageViewBack;
	TextView textviewTitle;
	ListView listViewData;
	List<RegionBean> listData;
	LocationAdapter locationAdapter;
	/** 1 when opened from the account settings, 0 from an address form. */
	int fromAccountSetting = 1;

	public boolean isFromAccountSetting() {
		// Any nonzero value counts as the account settings path; a missing extra defaults to 1, so
		// a plain launch behaves as if it came from the account settings.
		return fromAccountSetting != 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on each creation, so the static reference always points at the newest picker.
		instance = this;
		// Reuses the city screen's layout, which has the same back button, title and list ids.
		setContentView(R.layout.activity_location_city);
		fromAccountSetting = getIntent().getIntExtra("from_account_setting", 1);
		// Read synchronously on the main thread; if the region database has not been filled yet,
		// the list is empty and the screen shows no rows.
		listData = RegionDBHelper.getRegionDBHelper(this).getAllProvince();
		locationAdapter = new LocationAdapter(this, listData);
		imageViewBack = (ImageView) findViewById(R.id.left_btn);
		imageViewBack.setOnClickListener(this);
		textviewTitle = (TextView) findViewById(R.id.center_title);
		textviewTitle.setText(R.string.title_activity_location);
		listViewData = (ListView) findViewById(R.id.listview_location);
		listViewData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The province's id is the city screen's parent id; its name starts the full
				// region name the zone screen builds.
				Intent intent = new Intent(LocationProvinceActivity.this, LocationCityActivity.class);
				// listData is the same list the adapter shows, so position indexes the tapped row
				// directly.
				intent.putExtra("parentid", listData.get(position).getRegion_id());
				intent.putExtra("province", listData.get(position).getRegion_name());
				startActivity(intent);
			}
		});
		listViewData.setAdapter(locationAdapter);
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
