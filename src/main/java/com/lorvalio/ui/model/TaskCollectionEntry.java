/*
 * Represents one collected task. The collection time is read from the array element, and every
 * task detail is read from its nested "task" object. parseJson builds a list of these entries from
 * a JSON array, and transToDutyBean copies one entry's task details into a DutyBean. A numeric
 * field missing from the JSON becomes 0, and a missing text field becomes "".
 */
package com.lorvalio.ui.model;

import com.lorvalio.bean.DutyBean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务收藏实体类
 *
 */
public class TaskCollectionEntry implements Serializable{
	private String create_time;//收藏时间
	/**category	类别*/
	private String category;
	/**collect	是否收藏*/
	private int collect ;
	/**difficulty	难度系数*/
	private int difficulty;
	/**finish	是否已完成*/
	private int finish;
	/**finish_count	完成数*/
	private int finish_count;
	/**info	介绍*/
	private String info ;
	/**info_url	介绍URL*/
	private String info_url ;
	/**
	 * Read as integers from the nested task object, 0 when the key is absent.
	 */
	private int task_id;
	private int task_info_id;
	/**title	标题*/
	private String title ;
	
	
	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getTask_id() {
		return task_id;
	}

	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}

	public int getTask_info_id() {
		return task_info_id;
	}

	public void setTask_info_id(int task_info_id) {
		this.task_info_id = task_info_id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfo_url() {
		return info_url;
	}

	public void setInfo_url(String info_url) {
		this.info_url = info_url;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public int getFinish_count() {
		return finish_count;
	}

	public void setFinish_count(int finish_count) {
		this.finish_count = finish_count;
	}

	public int getCollect() {
		return collect;
	}

	public void setCollect(int collect) {
		this.collect = collect;
	}

	public int getFinish() {
		return finish;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	/**
	 * getJSONObject throws when an element is not an object. The catch is outside the loop and its
	 * handler is empty, so parsing stops at that element without any message, and the entries
	 * built before it are returned. Each element must hold a "task" object. optInt also converts
	 * numeric strings, so "difficulty":"3" yields 3.
	 */
	public static ArrayList<TaskCollectionEntry> parseJson(JSONArray jsonArray){
		ArrayList<TaskCollectionEntry> list=new ArrayList<TaskCollectionEntry>();
		try {
			for(int i=0;i<jsonArray.length(); i++){
				TaskCollectionEntry e = new TaskCollectionEntry();
				JSONObject obj=jsonArray.getJSONObject(i);
				e.setCreate_time(obj.optString("create_time"));
				// Every field except create_time is taken from this nested object.
				JSONObject task = obj.optJSONObject("task");

				e.setTask_id(task.optInt("task_id",0));
				e.setTask_info_id(task.optInt("task_info_id",0));
				e.setCategory(task.optString("category"));
				e.setTitle(task.optString("title"));
				e.setInfo_url(task.optString("info_url"));
				e.setInfo(task.optString("info"));
				e.setDifficulty(task.optInt("difficulty",0));
				e.setFinish_count(task.optInt("finish_count",0));
				e.setCollect(task.optInt("collect",0));
				e.setFinish(task.optInt("finish",0));
				
				list.add(e);
			}
		} catch (JSONException e) {
			
		}
		return list;
	}
	
	/**
	 * Copies every task field except create_time. Collect is an int here but is passed to
	 * setCollect as text, so 1 becomes "1". All other values are passed unchanged.
	 */
	public static DutyBean transToDutyBean(TaskCollectionEntry collectionEntry){
		DutyBean bean = new DutyBean();
		bean.setCollect(collectionEntry.getCollect()+"");
		bean.setCategory(collectionEntry.getCategory());
		bean.setDifficulty(collectionEntry.getDifficulty());
		bean.setFinish(collectionEntry.getFinish());
		bean.setFinish_count(collectionEntry.getFinish_count());
		bean.setInfo(collectionEntry.getInfo());
		bean.setInfo_url(collectionEntry.getInfo_url());
		bean.setTask_id(collectionEntry.getTask_id());
		bean.setTask_info_id(collectionEntry.getTask_info_id());
		bean.setTitle(collectionEntry.getTitle());
		return bean;
	}
	
}
