package com.lorvalio.database;

import android.content.ContentValues;
import android.content.Context;

import com.lorvalio.bean.RegionBean;

import java.io.File;
import java.util.List;

/**
 * Access to the region database (provinces, cities, zones).
 * 
 */
public class RegionDBHelper {

	private static final String TAG = "RegionDBHelper";
	/**
	 * Single shared instance; the first caller's context is kept for the life of the process.
	 */
	private static RegionDBHelper regionDBHelper = null;

	/**
	 * Constructor - Initiates the database
	 * @param context
	 */
	private RegionDBHelper(Context context) {
		// This path is passed on but RegionDatabase ignores it and opens region_master.db in the
		// files directory instead.
		String dbPath = context.getFilesDir() + File.separator + "city_master";
		// Created only for its side effect of opening the shared handles and creating the three
		// tables; the instance is dropped.
		new RegionDatabase(context, dbPath);
	}

	/**
	 * Create a database instance.
	 * @param context
	 * @return regionDBHelper
	 */
	public static RegionDBHelper getRegionDBHelper(Context context) {
		// Not synchronized, so two threads calling this at once may each construct a helper.
		if (regionDBHelper == null) {
			regionDBHelper = new RegionDBHelper(context);
		}
		return regionDBHelper;
	}

	/**
	 * @return The list of all provinces
	 */
	public List<RegionBean> getAllProvince() {
		List<RegionBean> list = RegionDatabase.getAllProvince();
		return list;
	}

	/**
	 * @param parentID
	 * @return The list of all cities of a specific province
	 */
	public List<RegionBean> getAllCitiesOfProvince(String parentID) {
		List<RegionBean> list = RegionDatabase
				.getAllCitiesOfProvince(parentID);
		return list;
	}

	/**
	 * @param parentID
	 * @return The list of all zones of a specific city
	 */
	public List<RegionBean> getAllZonesOfCity(String parentID) {
		List<RegionBean> list = RegionDatabase.getAllZoneOfCity(parentID);
		return list;
	}

	/**
	 * @param listCity
	 * Insert in the database the list of given citys
	 * @return true
	 */
	public boolean saveCityList(List<RegionBean> listCity) {

		// A null list throws NullPointerException here; an empty list inserts nothing and still
		// returns true.
		int len = listCity.size();
		for (int i = 0; i < len; i++) {
			RegionBean tempRegionBean = listCity.get(i);
			ContentValues cv = new ContentValues();
			// Keys must match the column names created in RegionDatabase.createTable or the insert
			// fails for that row.
			cv.put("region_id", tempRegionBean.getRegion_id());
			cv.put("region_code", tempRegionBean.getRegion_code());
			cv.put("region_name", tempRegionBean.getRegion_name());
			cv.put("parent_id", tempRegionBean.getParent_id());
			cv.put("region_level", tempRegionBean.getRegion_level());
			cv.put("region_order", tempRegionBean.getRegion_order());
			cv.put("region_name_en", tempRegionBean.getRegion_name_en());
			cv.put("region_shortname_en",
					tempRegionBean.getRegion_shortname_en());
			// Each row is a separate insert with no transaction, so a failure midway leaves a
			// partial list; the insert result is discarded.
			RegionDatabase.insertIntoCityList(cv);
		}
		// Always true; callers cannot use it to detect failed inserts.
		return true;
	}

	/**
	 * Delete all citys
	 */
	public void deleteAllCity() {
		RegionDatabase.deleteAllCity();
	}

	/**
	 * @param listProvince
	 *            Insert in the database the list of given provinces
	 * @return true
	 */
	public boolean saveProvinceList(List<RegionBean> listProvince) {
		int len = listProvince.size();
		for (int i = 0; i < len; i++) {
			RegionBean tempRegionBean = listProvince.get(i);
			ContentValues cv = new ContentValues();
			cv.put("region_id", tempRegionBean.getRegion_id());
			cv.put("region_code", tempRegionBean.getRegion_code());
			cv.put("region_name", tempRegionBean.getRegion_name());
			cv.put("parent_id", tempRegionBean.getParent_id());
			cv.put("region_level", tempRegionBean.getRegion_level());
			cv.put("region_order", tempRegionBean.getRegion_order());
			cv.put("region_name_en", tempRegionBean.getRegion_name_en());
			cv.put("region_shortname_en",
					tempRegionBean.getRegion_shortname_en());
			// Rows are appended; call deleteAllProvince first to avoid duplicates, since the table
			// has no unique key on region_id.
			RegionDatabase.insertIntoProvinceList(cv);
		}
		return true;
	}

	/**
	 * Delete all provinces
	 */
	public void deleteAllProvince() {
		RegionDatabase.deleteAllProvince();
	}

	/**
	 * @param listZone
	 * Insert in the database the list of given zones
	 * @return true
	 */
	public boolean saveZoneList(List<RegionBean> listZone) {

		int len = listZone.size();
		for (int i = 0; i < len; i++) {
			RegionBean tempRegionBean = listZone.get(i);
			ContentValues cv = new ContentValues();
			cv.put("region_id", tempRegionBean.getRegion_id());
			cv.put("region_code", tempRegionBean.getRegion_code());
			cv.put("region_name", tempRegionBean.getRegion_name());
			cv.put("parent_id", tempRegionBean.getParent_id());
			cv.put("region_level", tempRegionBean.getRegion_level());
			cv.put("region_order", tempRegionBean.getRegion_order());
			cv.put("region_name_en", tempRegionBean.getRegion_name_en());
			cv.put("region_shortname_en",
					tempRegionBean.getRegion_shortname_en());
			// Rows are appended; call deleteAllZone first to avoid duplicates, since the table has
			// no unique key on region_id.
			RegionDatabase.insertIntoZoneList(cv);
		}
		return true;
	}

	/**
	 * Delete all zones
	 */
	public void deleteAllZone() {
		RegionDatabase.deleteAllZone();
	}

}
