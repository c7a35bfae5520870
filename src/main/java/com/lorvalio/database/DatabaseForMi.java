/*
 * Fills the region database once from a bundled JSON file; later calls return early because the
 * province table is no longer empty.
 */
package com.lorvalio.database;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lorvalio.bean.RegionBean;
import com.lorvalio.ui.utils.FileUtils;

import java.util.List;

/**
 * Creates the region database (provinces, cities, zones) the location screens read: opens it
 * through {@link RegionDBHelper} and, while its province table is empty, fills it from
 * assets/region.json (the first top-level element's range holds the provinces, each province's
 * range its cities, each city's range its zones).
 */
public class DatabaseForMi {

	/**
	 * Synchronized on the class, so two callers cannot both see an empty table and insert the
	 * regions twice.
	 */
	public static synchronized void createDatabase(Context context) {
		RegionDBHelper helper = RegionDBHelper.getRegionDBHelper(context);
		if (!helper.getAllProvince().isEmpty()) {
			return;
		}
		String regionString = FileUtils.getFromAssets(context, "region.json");
		// A null or empty asset string leaves the tables empty, so the next call tries again.
		if (regionString == null || regionString.length() == 0) {
			return;
		}
		List<RegionBean> listProvince = JSONObject.parseArray(regionString, RegionBean.class).get(0).getRange();
		helper.saveProvinceList(listProvince);
		for (RegionBean province : listProvince) {
			helper.saveCityList(province.getRange());
			for (RegionBean city : province.getRange()) {
				helper.saveZoneList(city.getRange());
			}
		}
	}
}
