/*
 * Collects the app's fixed values in one place: permission arrays to request together, the key for
 * passing data between screens, the keys read from server answers, and the web page base built
 * from SystemConfig.BASE_URL. Everything is static, so callers read the values straight from the
 * class and its nested classes.
 */
package com.lorvalio;

import android.Manifest;

/**
 * App-wide constants: runtime permission groups, intent keys, answer keys and the web page base.
 */
public class Constants {

	/** Camera, microphone and storage: taking photos and recording videos. */
	public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Refers to the same array object as CAMERA_PERMISSIONS, not a copy. An element changed
	 * through either name shows through both.
	 */
	public static final String[] PERMISSIONS_CAMERA = CAMERA_PERMISSIONS;
	/** Camera and storage: picking or taking pictures. */
	public static final String[] PERMISSIONS_MEDIA = {Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/** Reading the phone state (device id sent with SMS codes). */
	public static final String[] PHONE_STATE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
	/**
	 * Refers to the same one-element array as PHONE_STATE_PERMISSIONS, so both names request
	 * exactly READ_PHONE_STATE.
	 */
	public static final String[] PERMISSIONS_PHONE_STATE = PHONE_STATE_PERMISSIONS;

	/** Base address of the app's web pages (duty music and shares). */
	public static final String jsAddress = SystemConfig.BASE_URL + "h5/";

	/**
	 * Holds the key under which extra data is put into an intent and read back from it.
	 */
	public static class Keywords {
		public static final String EXTRA_DATA = "extra_data";
	}

	/** Keys of the server's answers. */
	public static class Api {
		/**
		 * The RESULT_ keys name fields read from an answer, and the PARAM_CHILD_ keys name the
		 * child access flag and its message. Each string must match the server's key exactly.
		 */
		public static final String RESULT_LIST = "list";
		public static final String RESULT_AGE_YEARS = "age_years";
		public static final String RESULT_AGE_MONTHS = "age_months";
		public static final String RESULT_AGE_WEEKS = "age_weeks";
		public static final String PARAM_CHILD_ALLOW_ACCESS = "child_allow_access";
		public static final String PARAM_CHILD_NOT_ALLOWED_MSG = "child_not_allowed_msg";
	}
}
