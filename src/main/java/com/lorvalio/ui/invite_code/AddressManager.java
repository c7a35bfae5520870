/*
 * Holds the address whose post region id and name are shared between screens and kept in the
 * default SharedPreferences under post_region_id and post_region_name. The constructor reads both
 * back, with an empty string for a missing key, and setAddress writes both. Setting them on
 * getAddress() directly changes only memory. broadcastAddressesChanged sends the three refresh
 * actions that the management, selection and confirmation screens register for.
 */
package com.lorvalio.ui.invite_code;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.lorvalio.bean.AddressBean;

public class AddressManager {
	private AddressBean address;
	private SharedPreferences prefs;

	public AddressBean getAddress() {
		return address;
	}
	/**
	 * address must be non-null, since both region values are read from it before being written.
	 */
	public void setAddress(AddressBean address) {
		this.address = address;
		writePref("post_region_id", address.getPost_region_id());
		writePref("post_region_name", address.getPost_region_name());
	}


	public AddressManager(Context context) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		address = new AddressBean();
		address.setPost_region_id(readPref("post_region_id"));
		address.setPost_region_name(readPref("post_region_name"));
	}



	public String readPref(String key) {
		return prefs.getString(key, "");
	}

	public void writePref(String key, String value) {
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		prefs.edit().putString(key, value).commit();
	}
	/**
	 * Tells the open address screens (management, selection, confirmation) that the saved
	 * addresses changed, so each reloads its list.
	 */
	public static void broadcastAddressesChanged(Context context) {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		manager.sendBroadcast(new Intent("BROADCAST_RECEIVER_UPDATE_ADDR_LIST"));
		manager.sendBroadcast(new Intent("BROADCAST_RECEIVER_UPDATE_ADDR_SELECT_LIST"));
		manager.sendBroadcast(new Intent("BROADCAST_RECEIVER_UPDATE_ADDR_DEFAULT"));
	}
}
