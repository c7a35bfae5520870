/*
 * Intent action strings shared as constants across the UI.
 */
package com.lorvalio.ui.utils;

public class Action {
	
	public static final String SELECT_GALLERY_IMAGE = "android.intent.action.SELECT_GALLERY_IMAGE";
	
	public static final String REQUEST_EDITIMAGE = "android.intent.action.REQUEST_EDITIMAGE";
	
}
