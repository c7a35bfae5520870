/*
 * Pairs a user account id and a creation time with a BlogBean built from the element's "entry"
 * field. parseJson converts a JSON array into a list of these entries in array order.
 */
package com.lorvalio.ui.model;

import com.lorvalio.bean.BlogBean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区收藏实体类
 *
 */
public class CommunityCollectionEntry implements Serializable{
	private String user_account_id;
	private String create_time;
	private BlogBean blogBean;
	
	public String getUser_account_id() {
		return user_account_id;
	}
	public void setUser_account_id(String user_account_id) {
		this.user_account_id = user_account_id;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public BlogBean getBlogBean() {
		return blogBean;
	}
	public void setBlogBean(BlogBean blogBean) {
		this.blogBean = blogBean;
	}
	/**
	 * getJSONObject throws when an element is not an object. Because the catch sits outside the
	 * loop, parsing stops at that element and returns the entries built before it.
	 */
	public static ArrayList<CommunityCollectionEntry> parseJson(JSONArray jsonArray){
		ArrayList<CommunityCollectionEntry> list=new ArrayList<CommunityCollectionEntry>();
		try {
			for(int i=0;i<jsonArray.length(); i++){
				JSONObject obj=jsonArray.getJSONObject(i);
				CommunityCollectionEntry e=new CommunityCollectionEntry();
				e.setUser_account_id(obj.optString("user_account_id"));e.setCreate_time(obj.optString("create_time"));
				
				// optString passes a nested object on as its JSON text, and
				// BlogBean.parseJsonToBean builds the bean from that string.
				BlogBean blogBean = BlogBean.parseJsonToBean(obj.optString("entry"));
				e.setBlogBean(blogBean);
				list.add(e);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
