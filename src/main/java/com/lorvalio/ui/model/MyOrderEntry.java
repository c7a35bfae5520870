/*
 * Holds one shop order as six string fields and builds order lists from a JSON array. Every key is
 * read with optString and a default of empty text, so a parsed row never carries nulls.
 */
package com.lorvalio.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the user's shop orders: the server's row (kdt_tid, state) completed with the trade
 * details (title, payment, picture) the shop's trade query gives.
 */
public class MyOrderEntry implements Serializable {

	/**
	 * parseJson reads all six keys from one JSON object, and any key absent there stays empty
	 * until a setter fills it.
	 */
	private String kdt_tid;
	private String state;
	private String price;
	private String orderName;
	private String orderId;
	private String orderUrl;

	public String getKdt_tid() {
		return kdt_tid;
	}

	public void setKdt_tid(String kdt_tid) {
		this.kdt_tid = kdt_tid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderUrl() {
		return orderUrl;
	}

	public void setOrderUrl(String orderUrl) {
		this.orderUrl = orderUrl;
	}

	/** Missing fields become "". */
	public static ArrayList<MyOrderEntry> parseJson(JSONArray array) {
		ArrayList<MyOrderEntry> list = new ArrayList<MyOrderEntry>();
		if (array == null) {
			return list;
		}
		try {
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws on an element that is not an object, and the catch then
				// ends the loop, so rows parsed before it are kept and later ones are dropped.
				JSONObject obj = array.getJSONObject(i);
				MyOrderEntry entry = new MyOrderEntry();
				entry.setKdt_tid(obj.optString("kdt_tid", ""));
				entry.setState(obj.optString("state", ""));
				entry.setPrice(obj.optString("price", ""));
				entry.setOrderName(obj.optString("orderName", ""));
				entry.setOrderId(obj.optString("orderId", ""));
				entry.setOrderUrl(obj.optString("orderUrl", ""));
				list.add(entry);
			}
		} catch (JSONException e) {
			// Only the error is logged; the caller still gets the partial list, and never null.
			e.printStackTrace();
		}
		return list;
	}
}
