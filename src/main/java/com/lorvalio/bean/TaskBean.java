/*
 * Holds one weekly task as the server describes it, with plain getters and setters and no logic.
 * The int fields start at 0, so a task never given a value reads as unfinished, uncollected and of
 * difficulty 0, outside the 1-3 range.
 */
package com.lorvalio.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One duty (task) of a week: its place in the week, texts, difficulty (1-3), how many parents
 * finished it, whether this child finished it (1) and, in the detail, its answers and goods.
 */
public class TaskBean implements Serializable {

	private String task_id;
	private String task_info_id;
	private String index;
	/**
	 * Links the task to a week; WeekTaskBean carries a field of the same name.
	 */
	private String shaft_week_id;
	private String category;
	private String title;
	private String info;
	private String info_url;
	/**
	 * Expected to be 1 to 3; nothing here checks the range.
	 */
	private int difficulty;
	/**
	 * Count of parents who finished the task, unlike finish, which is this child's own state.
	 */
	private int finish_count;
	/**
	 * Compared against 1; the default 0 reads as not finished.
	 */
	private int finish;
	private int collect;
	/**
	 * Id of the child's answer to this task, held as an int and 0 until set.
	 */
	private int task_info_respond_id;
	/**
	 * respond and goods stay null until their setters are called, so code reading a task must
	 * check for null before iterating them.
	 */
	private List<RespondBean> respond;
	private List<GoodBean> goods;

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getTask_info_id() {
		return task_info_id;
	}

	public void setTask_info_id(String task_info_id) {
		this.task_info_id = task_info_id;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getShaft_week_id() {
		return shaft_week_id;
	}

	public void setShaft_week_id(String shaft_week_id) {
		this.shaft_week_id = shaft_week_id;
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

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfo_url() {
		return info_url;
	}

	public void setInfo_url(String info_url) {
		this.info_url = info_url;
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

	public int getFinish() {
		return finish;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public int getCollect() {
		return collect;
	}

	public void setCollect(int collect) {
		this.collect = collect;
	}

	public int getTask_info_respond_id() {
		return task_info_respond_id;
	}

	public void setTask_info_respond_id(int task_info_respond_id) {
		this.task_info_respond_id = task_info_respond_id;
	}

	public List<RespondBean> getRespond() {
		return respond;
	}

	public void setRespond(List<RespondBean> respond) {
		this.respond = respond;
	}

	public List<GoodBean> getGoods() {
		return goods;
	}

	public void setGoods(List<GoodBean> goods) {
		this.goods = goods;
	}


}
