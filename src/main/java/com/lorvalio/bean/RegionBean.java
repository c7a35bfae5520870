/*
 * Forms a tree of regions. Each bean holds its own ids, code, names, level and order as Strings,
 * and range holds its children one level down. range starts as an empty list and setRange keeps it
 * non-null, so code walking the tree can loop over any node without a null check.
 */
package com.lorvalio.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A province, city or zone of the region data (assets/region.json and the region database).
 * range holds the regions one level below: a province's cities, a city's zones.
 */
public class RegionBean implements Serializable {

	String region_id;
	String region_code;
	String region_name;
	String parent_id;
	String region_level;
	/**
	 * The order is kept as text, so sorting by it numerically needs parsing first.
	 */
	String region_order;
	String region_name_en;
	String region_shortname_en;
	/**
	 * Starts empty, so a region at the lowest level has an empty list rather than null.
	 */
	List<RegionBean> range = new ArrayList<RegionBean>();

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getRegion_code() {
		return region_code;
	}

	public void setRegion_code(String region_code) {
		this.region_code = region_code;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getRegion_level() {
		return region_level;
	}

	public void setRegion_level(String region_level) {
		this.region_level = region_level;
	}

	public String getRegion_order() {
		return region_order;
	}

	public void setRegion_order(String region_order) {
		this.region_order = region_order;
	}

	public String getRegion_name_en() {
		return region_name_en;
	}

	public void setRegion_name_en(String region_name_en) {
		this.region_name_en = region_name_en;
	}

	public String getRegion_shortname_en() {
		return region_shortname_en;
	}

	public void setRegion_shortname_en(String region_shortname_en) {
		this.region_shortname_en = region_shortname_en;
	}

	public List<RegionBean> getRange() {
		// Returns the bean's own list, not a copy, so adding to it changes the bean.
		return range;
	}

	public void setRange(List<RegionBean> range) {
		// a region without sub-regions keeps an empty list, never null
		this.range = range == null ? new ArrayList<RegionBean>() : range;
	}
}
