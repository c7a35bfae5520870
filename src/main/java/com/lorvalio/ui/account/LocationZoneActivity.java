/*
 * Last step of the region picker: lists the zones of the city whose id arrives as parentid,
 * reusing the city screen's layout and adapter. A tap writes the chosen zone either to the address
 * held by the address manager or to the account entity, depending on a flag read from
 * LocationProvinceActivity. It then closes the city, province and zone screens together. In both
 * cases the stored name joins province, city and zone with commas, so province A, city B and zone
 * C give A,B,C.
 */
package com.lorvalio.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.bean.AddressBean;
import com.lorvalio.bean.RegionBean;
import com.lorvalio.database.RegionDBHelper;
import com.lorvalio.ui.base.BaseActivity;

import java.util.List;

public class LocationZoneActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView imageViewBack;
	TextView textviewTitle;
	ListView listViewData;
	List<RegionBean> listData;
	String province, city;
	LocationAdapter locationAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_city);
		initData();
		initView(this);
	}

	private void initData() {
		String parentId = getIntent().getStringExtra("parentid");
		province = getIntent().getStringExtra("province");
		city = getIntent().getStringExtra("city");
		// Zones are looked up by the parent city id passed in from LocationCityActivity.
		listData = RegionDBHelper.getRegionDBHelper(this).getAllZonesOfCity(parentId);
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
						// An address form opened the picker: the choice goes to the address
						// being edited, which the form reads back on resume.
						if (!LocationProvinceActivity.getInstance().isFromAccountSetting()) {
							AddressBean address = LorvalioApplication.getApplication()
									.getAddressManager().getAddress();
							address.setPost_region_id(listData.get(position).getRegion_id());
							address.setPost_region_name(province + "," + city + ","
									+ listData.get(position).getRegion_name());
							// Finishing the city and province screens through their static
							// instances, then this one, closes the whole picker at once.
							LocationCityActivity.getInstance().finish();
							LocationProvinceActivity.getInstance().finish();
							finish();
							return;
						}
						// Account path: the zone's region id and combined name are set on the
						// account entity held by the account manager.
						LorvalioApplication
								.getApplication()
								.getAccountManager()
								.getAccountEntity()
								.setRegion_id(
										listData.get(position)
												.getRegion_id());
						// Built as province, comma, city, comma, zone name, the same format the
						// address path uses.
						StringBuffer stringBufferRegion = new StringBuffer();
						stringBufferRegion
								.append(province)
								.append(",")
								.append(city)
								.append(",")
								.append(listData.get(position)
										.getRegion_name());
						LorvalioApplication.getApplication()
								.getAccountManager().getAccountEntity()
								.setRegion_name(stringBufferRegion.toString());
						LocationCityActivity.getInstance().finish();
						LocationProvinceActivity.getInstance().finish();
						finish();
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
