/*
 * Represents one collected music item: who collected it and when, plus its type, shaft_month_id,
 * hot and listen figures, which come from a nested "music_statis" object. parseJson builds entries
 * from a JSON array. transToDutyMusicBean converts one entry into a DutyMusicBean, turning each
 * number into text and marking the item as collected.
 */
package com.lorvalio.ui.model;

import com.lorvalio.bean.DutyMusicBean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 音乐收藏实体类
 *
 */
public class MusicCollectionEntry implements Serializable{
	/**create_time	收藏时间*/
	private String create_time;
	/**
	 * Filled from the nested object's "id" key, separate from music_statis_id, which comes from
	 * the outer element.
	 */
	private String id;
	private int listen_times;
	private String music_statis_id;
	private int music_type;
	private String music_type_name;
	private int shaft_month_id;
	/**user_account_id	用户id*/
	private String user_account_id;
	private int hot;
	
	
	
	public String getMusic_statis_id() {
		return music_statis_id;
	}
	public void setMusic_statis_id(String music_statis_id) {
		this.music_statis_id = music_statis_id;
	}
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
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getMusic_type() {
		return music_type;
	}
	public void setMusic_type(int music_type) {
		this.music_type = music_type;
	}
	public int getShaft_month_id() {
		return shaft_month_id;
	}
	public void setShaft_month_id(int shaft_month_id) {
		this.shaft_month_id = shaft_month_id;
	}
	public int getHot() {
		return hot;
	}
	public void setHot(int hot) {
		this.hot = hot;
	}
	public int getListen_times() {
		return listen_times;
	}
	public void setListen_times(int listen_times) {
		this.listen_times = listen_times;
	}
	public String getMusic_type_name() {
		return music_type_name;
	}
	public void setMusic_type_name(String music_type_name) {
		this.music_type_name = music_type_name;
	}
	/**
	 * Expects each element to be an object holding a "music_statis" object. Missing string keys
	 * become "" and missing numeric keys become 0 through the explicit defaults. For example, a
	 * nested object without "listen_times" yields listen_times 0.
	 */
	public static ArrayList<MusicCollectionEntry> parseJson(JSONArray musicCollectionEntrys){
		ArrayList<MusicCollectionEntry> entries = new ArrayList<MusicCollectionEntry>();
		for(int i = 0;i < musicCollectionEntrys.length();i++){
			JSONObject object = musicCollectionEntrys.optJSONObject(i);
			MusicCollectionEntry entry = new MusicCollectionEntry();
			entry.setMusic_statis_id(object.optString("music_statis_id"));
			entry.setUser_account_id(object.optString("user_account_id"));
			entry.setCreate_time(object.optString("create_time"));
			
			// Only id, music type, shaft_month_id, hot, listen_times and the type name are read
			// from here. The other three fields were read from the outer element above.
			JSONObject music = object.optJSONObject("music_statis");
			entry.setId(music.optString("id"));
			entry.setMusic_type(music.optInt("music_type",0));
			entry.setShaft_month_id(music.optInt("shaft_month_id",0));
			entry.setHot(music.optInt("hot",0));
			entry.setListen_times(music.optInt("listen_times",0));
			entry.setMusic_type_name(music.optString("music_type_name"));
			
			
			entries.add(entry);
		}
		return entries;
	}
	
	/***
	 * 转换成DutyMusicBean
	 */
	public static DutyMusicBean transToDutyMusicBean(MusicCollectionEntry musicCollectionEntry){
		// id, user_account_id and create_time are not carried over. Integers become strings by
		// concatenation, so hot 12 becomes "12".
		DutyMusicBean dutyMusicBean = new DutyMusicBean();
		dutyMusicBean.setMusic_statis_id(musicCollectionEntry.getMusic_statis_id());
		// Collect is set to "1" without reading the entry, which has no collect field of its own.
		dutyMusicBean.setCollect("1");
		dutyMusicBean.setHot(musicCollectionEntry.getHot()+"");
		dutyMusicBean.setListen_times(musicCollectionEntry.getListen_times()+"");
		dutyMusicBean.setMusic_type(musicCollectionEntry.getMusic_type()+"");
		dutyMusicBean.setMusic_type_name(musicCollectionEntry.getMusic_type_name());
		dutyMusicBean.setShaft_month_id(musicCollectionEntry.getShaft_month_id()+"");
		return dutyMusicBean;
	}
	
}
