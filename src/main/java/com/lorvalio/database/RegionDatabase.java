/*
 * Stores a three-level region list in three tables that share one schema: province_list, city_list
 * and zone_list. City and zone rows are looked up by their parent_id. The constructor opens
 * region_master.db through the base class, which copies it from the assets when it cannot be
 * opened, and then makes sure each table exists. Every other method is static and works on the
 * process-wide handles the base class keeps, so a RegionDatabase must be constructed before any
 * query, insert or delete runs. Reads use the read-only handle; inserts and deletes use the
 * writable one.
 */
package com.lorvalio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvalio.bean.RegionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Create table, insert into table, delete datas from the table.
 * 
 */
public class RegionDatabase extends Database {

	private static final String TAG = "RegionDatabase";
	/**
	 * These names are used when creating the tables and in the insert and delete calls, but the
	 * select statements spell the same names out in their SQL text, so a rename must change both
	 * places.
	 */
	private static final String PROVINCE_TABLE = "province_list";
	private static final String CITY_TABLE = "city_list";
	private static final String ZONE_TABLE = "zone_list";

	/**
	 * Constructor-Main sqlite dbs
	 * @param ctx
	 */
	public RegionDatabase(Context ctx, String dbUri) {
		// The base constructor opens a file only while its static handle is still null. If any
		// Database subclass was built earlier in the process, the handles keep pointing at that
		// file and region_master.db is not opened here. Passing true for isLocal makes it copy the
		// asset when the file cannot be opened.
		super(ctx, true, "region_master.db", 1);
		// CREATE TABLE IF NOT EXISTS lets these three calls run on every construction, including
		// when the copied asset already holds the tables.
		createTable(PROVINCE_TABLE);
		createTable(CITY_TABLE);
		createTable(ZONE_TABLE);
	}

	/**
	 * create a table in the database
	 * @param tableName the name of the new table
	 */
	private void createTable(String tableName) {
		// All three tables get an auto-incrementing _id plus eight TEXT columns, so values such as
		// region_level and region_order are stored as text.
		String CREATE_CITYLIST_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ tableName
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "region_id TEXT, " + "region_code TEXT, "
				+ "region_name TEXT, " + "region_level TEXT, "
				+ "parent_id TEXT, " + "region_order TEXT, "
				+ "region_name_en TEXT, "
				+ "region_shortname_en TEXT);";
		// tableName is concatenated into the SQL; the only callers pass one of the three table
		// constants.
		databaseRO.execSQL(CREATE_CITYLIST_TABLE);
	}

	/**
	 * @param parentId
	 * @return The list of cities of a province
	 */
	public static List<RegionBean> getAllCitiesOfProvince(String parentId) {
		List<RegionBean> listCities = new ArrayList<RegionBean>();
		// a null parent id matches no row
		if (parentId == null) {
			return listCities;
		}
		String sql = "select region_id,region_code,region_name,parent_id,region_level,region_order,region_name_en,region_shortname_en from city_list where parent_id=?";
		// The parent id is bound as a selection argument, so it is matched against parent_id
		// without any quoting in the SQL.
		Cursor cursor = databaseRO.rawQuery(sql, new String[] { parentId });
		// With no matching rows the loop is skipped and the empty list is returned.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int rowCount = cursor.getCount();
			// After moveToFirst, each pass reads one row and then advances, so the loop runs
			// getCount() times. Three matching rows, for example, give a list of three beans in
			// cursor order.
			for (int i = 0; i < rowCount; i++) {
				// Indexes are looked up by column name on every row, so the order of the select
				// list does not matter, but each name read here must appear in it.
				String region_id = cursor.getString(cursor
						.getColumnIndex("region_id"));
				String region_code = cursor.getString(cursor
						.getColumnIndex("region_code"));
				String region_name = cursor.getString(cursor
						.getColumnIndex("region_name"));
				String region_level = cursor.getString(cursor
						.getColumnIndex("region_level"));
				String parent_id = cursor.getString(cursor
						.getColumnIndex("parent_id"));
				String region_order = cursor.getString(cursor
						.getColumnIndex("region_order"));
				String region_name_en = cursor.getString(cursor
						.getColumnIndex("region_name_en"));
				String region_shortname_en = cursor.getString(cursor
						.getColumnIndex("region_shortname_en"));
				RegionBean regionBean = new RegionBean();
				regionBean.setRegion_id(region_id);
				regionBean.setRegion_code(region_code);
				regionBean.setRegion_name(region_name);
				regionBean.setRegion_level(region_level);
				regionBean.setParent_id(parent_id);
				regionBean.setRegion_order(region_order);
				regionBean.setRegion_name_en(region_name_en);
				regionBean.setRegion_shortname_en(region_shortname_en);

				listCities.add(regionBean);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return listCities;
	}

	/**
	 * @return The list of all provinces in database
	 */
	public static List<RegionBean> getAllProvince() {
		List<RegionBean> listProvince = new ArrayList<RegionBean>();
		// There is no filter and no ORDER BY, so every province row is returned. region_order is
		// only copied into the bean and is not used for sorting.
		String sql = "select region_id,region_code,region_name,parent_id,region_level,region_order,region_name_en,region_shortname_en from province_list";
		Cursor cursor = databaseRO.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int rowCount = cursor.getCount();
			for (int i = 0; i < rowCount; i++) {
				String region_id = cursor.getString(cursor
						.getColumnIndex("region_id"));
				String region_code = cursor.getString(cursor
						.getColumnIndex("region_code"));
				String region_name = cursor.getString(cursor
						.getColumnIndex("region_name"));
				String region_level = cursor.getString(cursor
						.getColumnIndex("region_level"));
				String parent_id = cursor.getString(cursor
						.getColumnIndex("parent_id"));
				String region_order = cursor.getString(cursor
						.getColumnIndex("region_order"));
				String region_name_en = cursor.getString(cursor
						.getColumnIndex("region_name_en"));
				String region_shortname_en = cursor.getString(cursor
						.getColumnIndex("region_shortname_en"));
				RegionBean regionBean = new RegionBean();
				regionBean.setRegion_id(region_id);
				regionBean.setRegion_code(region_code);
				regionBean.setRegion_name(region_name);
				regionBean.setRegion_level(region_level);
				regionBean.setParent_id(parent_id);
				regionBean.setRegion_order(region_order);
				regionBean.setRegion_name_en(region_name_en);
				regionBean.setRegion_shortname_en(region_shortname_en);
				listProvince.add(regionBean);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return listProvince;
	}

	/**
	 * @param parentId
	 * @return The list of zones of a city
	 */
	public static List<RegionBean> getAllZoneOfCity(String parentId) {
		List<RegionBean> listZone = new ArrayList<RegionBean>();
		// a null parent id matches no row
		if (parentId == null) {
			return listZone;
		}
		// This uses the same row-to-bean mapping as the city query, but reads zone_list rows
		// selected by parent_id.
		String sql = "select region_id,region_code,region_name,parent_id,region_level,region_order,region_name_en,region_shortname_en from zone_list where parent_id=?";
		Cursor cursor = databaseRO.rawQuery(sql, new String[] { parentId });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int rowCount = cursor.getCount();
			for (int i = 0; i < rowCount; i++) {
				String region_id = cursor.getString(cursor
						.getColumnIndex("region_id"));
				String region_code = cursor.getString(cursor
						.getColumnIndex("region_code"));
				String region_name = cursor.getString(cursor
						.getColumnIndex("region_name"));
				String region_level = cursor.getString(cursor
						.getColumnIndex("region_level"));
				String parent_id = cursor.getString(cursor
						.getColumnIndex("parent_id"));
				String region_order = cursor.getString(cursor
						.getColumnIndex("region_order"));
				String region_name_en = cursor.getString(cursor
						.getColumnIndex("region_name_en"));
				String region_shortname_en = cursor.getString(cursor
						.getColumnIndex("region_shortname_en"));
				RegionBean regionBean = new RegionBean();
				regionBean.setRegion_id(region_id);
				regionBean.setRegion_code(region_code);
				regionBean.setRegion_name(region_name);
				regionBean.setRegion_level(region_level);
				regionBean.setParent_id(parent_id);
				regionBean.setRegion_order(region_order);
				regionBean.setRegion_name_en(region_name_en);
				regionBean.setRegion_shortname_en(region_shortname_en);
				listZone.add(regionBean);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return listZone;
	}

	/**
	 * Insert City in the database
	 * @param cv
	 * @return
	 */
	public static long insertIntoCityList(ContentValues cv) {
		// Returns the new row's _id, or -1 if SQLite rejects the row. Columns missing from cv are
		// left NULL.
		return database.insert(CITY_TABLE, null, cv);
	}

	/**
	 * Delete All Cities from the datadase
	 * @return
	 */
	public static int deleteAllCity() {
		// A null where clause removes every row. AUTOINCREMENT ids are not reused for rows
		// inserted afterwards.
		return database.delete(CITY_TABLE, null, null);
	}

	/**
	 * Insert Province into the database
	 * @param cv 
	 * @return
	 */
	public static long insertIntoProvinceList(ContentValues cv) {
		// Same as the city insert, but writes to province_list.
		return database.insert(PROVINCE_TABLE, null, cv);
	}

	/**
	 * Delete All Province from the datadase
	 * @return
	 */
	public static int deleteAllProvince() {
		return database.delete(PROVINCE_TABLE, null, null);
	}

	/**
	 * Insert zones table fields info
	 * @param cv
	 * @return
	 */
	public static long insertIntoZoneList(ContentValues cv) {
		// Same as the city insert, but writes to zone_list.
		return database.insert(ZONE_TABLE, null, cv);
	}

	/**
	 * Delete All Zone from the datadase
	 * @return
	 */
	public static int deleteAllZone() {
		return database.delete(ZONE_TABLE, null, null);
	}

}
