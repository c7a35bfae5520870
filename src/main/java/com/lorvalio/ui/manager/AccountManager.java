/*
 * Keeps the signed-in account in memory and mirrors its fields into the app's default
 * SharedPreferences under fixed string keys. The constructor rebuilds an AccountEntity from those
 * keys, so a new instance sees whatever the last save wrote. Every write path funnels through
 * setAccountEntity(AccountEntity), which replaces the in-memory entity and writes each field back.
 * Absent keys read as empty strings, never null. The tip and title getters fall back to built-in
 * text when nothing is stored.
 */
package com.lorvalio.ui.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorvalio.bean.BabyBean;
import com.lorvalio.ui.model.AccountEntity;

public class AccountManager {

	private AccountEntity accountEntity;
	private SharedPreferences preferences;

	/**
	 * Each field is read with an empty-string default, so on a fresh install the entity holds ""
	 * in every field rather than null. The password key is read here, but setAccountEntity removes
	 * it, so after any save it comes back empty.
	 */
	public AccountManager(Context mContext) {
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		accountEntity = new AccountEntity();
		accountEntity.setPassword(readCacheString("password"));
		accountEntity.setToken(readCacheString("token"));
		accountEntity.setName(readCacheString("username"));
		accountEntity
				.setUser_account_id(readCacheString("user_account_id"));
		accountEntity.setChild_id(readCacheString("child_id"));
		accountEntity.setBirthday(readCacheString("birthday"));
		accountEntity.setRegion_id(readCacheString("region_id"));
		accountEntity.setRegion_name(readCacheString("region_name"));
		accountEntity.setPortrait(readCacheString("portrait"));
		accountEntity.setSpea(readCacheString("spea"));
		accountEntity.setPhone(readCacheString("phone"));
		accountEntity.setSex(readCacheString("sex"));
		accountEntity.setUser_rank_id(readCacheString("user_rank_id"));
	}

	public AccountEntity getAccountEntity() {
		return accountEntity;
	}

	/** The child chosen in the drawer, or an empty one when none is chosen. */
	public BabyBean getChildInfo() {
		// The placeholder is not stored on the entity, so each call without a current baby makes a
		// new one.
		BabyBean baby = accountEntity.getCurrentBaby();
		if (baby == null) {
			baby = new BabyBean();
			baby.setName("");
		}
		return baby;
	}

	/**
	 * Each key gets its own commit, one synchronous write per field. The password is never
	 * persisted and any stored copy is removed, though it stays on the in-memory entity until a
	 * new instance reloads.
	 */
	public void setAccountEntity(AccountEntity accountEntity) {
		this.accountEntity = accountEntity;
		saveCache("username", accountEntity.getName());
		saveCache("token", accountEntity.getToken());
		preferences.edit().remove("password").commit();
		saveCache("user_account_id", accountEntity.getUser_account_id());
		saveCache("child_id", accountEntity.getChild_id());
		saveCache("birthday", accountEntity.getBirthday());
		saveCache("region_id", accountEntity.getRegion_id());
		saveCache("region_name", accountEntity.getRegion_name());
		saveCache("portrait", accountEntity.getPortrait());
		saveCache("spea", accountEntity.getSpea());
		saveCache("phone", accountEntity.getPhone());
		saveCache("sex", accountEntity.getSex());
		saveCache("user_rank_id", accountEntity.getUser_rank_id());
	}

	/**
	 * Writes the current in-memory entity back, for callers that changed it through
	 * getAccountEntity.
	 */
	public void saveAccountEntity() {
		setAccountEntity(accountEntity);
	}

	public String readCacheString(String key) {

		String result = preferences.getString(key, "");
		return result;

	}

	public void saveCache(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * Builds a fresh entity with only these four fields set, so the stored child, region, phone
	 * and other keys are overwritten with the new entity's unset values.
	 */
	public void setAccountEntity(String user_account_id, String username,
			String password,
			String token) {
		AccountEntity accountEntity = new AccountEntity();
		accountEntity.setName(username);
		accountEntity.setToken(token);
		accountEntity.setPassword(password);
		accountEntity.setUser_account_id(user_account_id);
		setAccountEntity(accountEntity);
	}

	/**
	 * Signs out by saving a blank entity, which overwrites every stored account key with that
	 * entity's values.
	 */
	public void clearAccount() {
		AccountEntity accountEntity = new AccountEntity();
		setAccountEntity(accountEntity);
	}

	/** The duty home page's tip (the saved text, else the default one). */
	public String getTipContent() {
		// An empty stored value, which is also the default when the key was never saved, falls
		// through to the built-in text.
		String tip = readCacheString("duty_tip_content");
		return tip.length() > 0 ? tip : "每天和宝宝一起完成一张任务卡：每张卡都适合宝宝的月龄和周次。";
	}

	/** Remembers that the duty home page's tip was opened. */
	public void setTipShown(boolean shown) {
		// Stored as the string "true" or "false"; nothing in this class reads it back.
		saveCache("duty_tip_shown", String.valueOf(shown));
	}

	/** The title of the sensitive-period entry on the duty home page. */
	public String getSensitiveTitle() {
		String title = readCacheString("sensitive_title");
		return title.length() > 0 ? title : "这个年龄的敏感期";
	}

}
