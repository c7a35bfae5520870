/*
 * Mirrors the main page answer as nested Serializable objects. It holds the banner entries, a Task
 * that pairs the child's Week with its list of TaskBean duties, and the account info as an
 * AccountEntity. Every field starts null and is set by whatever builds the bean from the answer.
 */
package com.lorvalio.bean;

import com.lorvalio.ui.model.AccountEntity;
import com.lorvalio.ui.model.AdEntry;

import java.io.Serializable;
import java.util.List;

/**
 * The main page answer: header banners, this week's duties for the child and the account's
 * latest name, avatar and beans.
 */
public class MainContentBean implements Serializable {

	private List<AdEntry> banner;
	/**
	 * Null until set, so the week and its duty list can both be missing at once.
	 */
	private Task task;
	private AccountEntity user_info;

	public List<AdEntry> getBanner() {
		return banner;
	}

	public void setBanner(List<AdEntry> banner) {
		this.banner = banner;
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public AccountEntity getUser_info() {
		return user_info;
	}

	public void setUser_info(AccountEntity user_info) {
		this.user_info = user_info;
	}

	/** The week and its duties. */
	public static class Task implements Serializable {
		private Week week;
		/**
		 * Null until set; a Task with a week can still have no list.
		 */
		private List<TaskBean> tasks;

		public Week getWeek() {
			return week;
		}

		public void setWeek(Week week) {
			this.week = week;
		}

		public List<TaskBean> getTasks() {
			return tasks;
		}

		public void setTasks(List<TaskBean> tasks) {
			this.tasks = tasks;
		}
	}

	/** The child's week: its id, the child's age text, the week's text and its duty count. */
	public static class Week implements Serializable {
		private String shaft_week_id;
		private String age;
		private String describe;
		/**
		 * The duty count as text; nothing here checks it against the size of tasks.
		 */
		private String total_task;

		public String getShaft_week_id() {
			return shaft_week_id;
		}

		public void setShaft_week_id(String shaft_week_id) {
			this.shaft_week_id = shaft_week_id;
		}

		public String getAge() {
			return age;
		}

		public void setAge(String age) {
			this.age = age;
		}

		public String getDescribe() {
			return describe;
		}

		public void setDescribe(String describe) {
			this.describe = describe;
		}

		public String getTotal_task() {
			return total_task;
		}

		public void setTotal_task(String total_task) {
			this.total_task = total_task;
		}
	}
}
