/*
 * Keeps the current latitude, longitude, place name and city in memory and mirrors each change
 * into the default shared preferences as text, so the values outlast the process. The constructor
 * reads all four back. Each setter updates its field first and then commits the matching key
 * ("lat", "lng", "place" or "city").
 */
package com.lorvalio.ui.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;

public class LocationManager {
	private Context context;
	public boolean ready = false;
	private double latitude;

	private double longitude;
	private String place;
	private String city;
	private SharedPreferences preferences;

	public LocationManager(Context context) {
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// An absent or empty "lat" value gives 0; otherwise the stored text is parsed, so "39.9"
		// becomes 39.9.
		this.latitude = TextUtils.isEmpty(readPreference("lat")) ? 0 : Double.parseDouble(readPreference("lat"));
		this.longitude = TextUtils.isEmpty(readPreference("lng")) ? 0 : Double.parseDouble(readPreference("lng"));
		this.place = readPreference("place");
		this.city = readPreference("city");
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
		// Stored as text by concatenation, so 39.9 is saved as "39.9", which the constructor can
		// parse back.
		writePreference("lat", latitude + "");
	}

	public double getLongitude() {
		return longitude;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
		writePreference("place", place);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
		writePreference("city", city);
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
		writePreference("lng", longitude + "");
	}

	/**
	 * Writes both coordinates, each with its own separate commit.
	 */
	public void setLocation(LatLng latLng) {
		setLatitude(latLng.latitude);
		setLongitude(latLng.longitude);
	}

	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}

	public String readPreference(String key) {
		// Absent keys come back as "", which the constructor treats as a missing coordinate.
		return preferences.getString(key, "");
	}

	public void writePreference(String key, String value) {
		// commit() writes synchronously and returns only after the value is stored.
		preferences.edit().putString(key, value).commit();
	}
}
