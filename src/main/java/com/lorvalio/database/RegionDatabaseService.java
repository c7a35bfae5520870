/*
 * A started service that calls DatabaseForMi.createDatabase with the application context when its
 * intent carries a sameCityVersion extra; binding returns null. It also holds a loader that reads
 * nested regions from the region.json asset and saves them through the RegionDBHelper singleton,
 * whose first use opens the region database and creates its tables.
 */
package com.lorvalio.database;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.lorvalio.bean.RegionBean;
import com.lorvalio.ui.utils.FileUtils;

import java.util.List;

/**
 * 基础数据中省市区的信息的操作和数据缓存
 * 
 */
public class RegionDatabaseService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// -1 is the default when the extra is missing, so any other value, even 0, triggers
			// the call.
			int serverVersion = intent.getIntExtra("sameCityVersion", -1);
			if (serverVersion != -1) {
				DatabaseForMi.createDatabase(getApplicationContext());
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 读取省市区和县的信息表
	 */
	private void loadRegionData() {
		String cityString = FileUtils.getFromAssets(this, "region.json");
		// Only the first element of the parsed JSON array is used. Its range holds the provinces,
		// each province's range holds its cities, and each city's range holds its zones.
		List<RegionBean> listProvince = JSONObject.parseArray(cityString, RegionBean.class).get(0).getRange();
		saveProvinceList(listProvince);
		int len = listProvince.size();
		for (int provinceCount = 0; provinceCount < len; provinceCount++) {
			List<RegionBean> listCityOfProvince = listProvince.get(provinceCount).getRange();
			int citySize = listCityOfProvince.size();
			saveCityList(listCityOfProvince);
			for (int cityCount = 0; cityCount < citySize; cityCount++) {
				List<RegionBean> listZoneOfCity = listCityOfProvince.get(cityCount).getRange();
				// Rows are only appended, and the tables have no key besides _id, so running this
				// load twice stores every region twice.
				saveZoneList(listZoneOfCity);
			}
		}
	}

	protected void saveProvinceList(List<RegionBean> listProvince) {
		RegionDBHelper regionDBHelper = RegionDBHelper
				.getRegionDBHelper(this);
		if (regionDBHelper.saveProvinceList(listProvince)) {

		}
	}

	protected void saveCityList(List<RegionBean> listCities) {
		RegionDBHelper regionDBHelper = RegionDBHelper
				.getRegionDBHelper(this);
		if (regionDBHelper.saveCityList(listCities)) {
		}
	}

	protected void saveZoneList(List<RegionBean> listZone) {
		RegionDBHelper regionDBHelper = RegionDBHelper
				.getRegionDBHelper(this);
		if (regionDBHelper.saveZoneList(listZone)) {
		}
	}
}
