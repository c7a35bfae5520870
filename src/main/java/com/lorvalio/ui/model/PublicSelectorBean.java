/*
 * Carries one selector choice between screens as a Parcelable pair of an int key and a string
 * value.
 */
package com.lorvalio.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of PublicSelectorActivity: the key handed back and the text shown.
 */
public class PublicSelectorBean implements Parcelable {

	private int key;
	private String value;

	public PublicSelectorBean() {
	}

	public PublicSelectorBean(int key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, key then value; changing one order
	 * without the other swaps or corrupts the fields.
	 */
	protected PublicSelectorBean(Parcel in) {
		key = in.readInt();
		value = in.readString();
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special contents are flagged.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(key);
		dest.writeString(value);
	}

	/**
	 * The platform uses this to rebuild beans, and arrays of them, from a Parcel.
	 */
	public static final Creator<PublicSelectorBean> CREATOR = new Creator<PublicSelectorBean>() {
		@Override
		public PublicSelectorBean createFromParcel(Parcel in) {
			return new PublicSelectorBean(in);
		}

		@Override
		public PublicSelectorBean[] newArray(int size) {
			return new PublicSelectorBean[size];
		}
	};
}
