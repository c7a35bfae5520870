/*
 * Holds the signed-in account with its fields named as the server names them. Every value is a
 * string except the chosen child, and the getters and setters neither check nor convert anything.
 * Because the class is Serializable, the whole object, currentBaby included, can be written out
 * and read back as one unit.
 */
package com.lorvalio.ui.model;

import com.lorvalio.bean.BabyBean;

import java.io.Serializable;

/**
 * The signed-in account as the server answers it and as AccountManager caches it.
 */
public class AccountEntity implements Serializable {

	private String user_account_id;
	/**
	 * Stored exactly as given, and nothing in this class clears or refreshes it, so it stays set
	 * until a caller replaces it.
	 */
	private String token;
	private String password;
	private String name;
	private String phone;
	private String sex;
	private String portrait;
	/**
	 * Kept as text, not as a number; GiftSwopCallback overwrites it with the server's new count
	 * after an exchange and then saves the account.
	 */
	private String spea;
	private String birthday;
	/**
	 * Set on its own, apart from currentBaby, and nothing in this class keeps the two in step when
	 * either one changes.
	 */
	private String child_id;
	private String region_id;
	private String region_name;
	private String user_rank_id;
	/**
	 * Part of the serialized form, so a non-null BabyBean must itself be serializable, or writing
	 * the whole entity fails.
	 */
	private BabyBean currentBaby;

	public String getUser_account_id() {
		return user_account_id;
	}

	public void setUser_account_id(String user_account_id) {
		this.user_account_id = user_account_id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getSpea() {
		return spea;
	}

	public void setSpea(String spea) {
		this.spea = spea;
	}

	/** "0": a push message arrived that the user has not read yet (set by GetuiReceiver). */
	private String is_notificaiton_msg_read;

	/**
	 * Compared as text; only "0" has a meaning given here, and any other value, or null, reads as
	 * nothing pending.
	 */
	public String getIs_notificaiton_msg_read() {
		return is_notificaiton_msg_read;
	}

	public void setIs_notificaiton_msg_read(String is_notificaiton_msg_read) {
		this.is_notificaiton_msg_read = is_notificaiton_msg_read;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getChild_id() {
		return child_id;
	}

	public void setChild_id(String child_id) {
		this.child_id = child_id;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getUser_rank_id() {
		return user_rank_id;
	}

	public void setUser_rank_id(String user_rank_id) {
		this.user_rank_id = user_rank_id;
	}

	/** The child chosen in the drawer; its id is child_id. */
	public BabyBean getCurrentBaby() {
		return currentBaby;
	}

	public void setCurrentBaby(BabyBean currentBaby) {
		this.currentBaby = currentBaby;
	}
}
