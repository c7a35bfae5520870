/*
 * Carries a sign-in result as three text fields with plain getters and setters; callers must parse
 * them before doing any arithmetic.
 */
package com.lorvalio.bean;

import java.io.Serializable;

/**
 * The answer of a daily sign-in: days signed in a row, beans won now and beans in total.
 */
public class SignBean implements Serializable {

	private String sustain;
	private String spea;
	/**
	 * Running total, unlike spea, which is only this sign-in's share.
	 */
	private String total_spea;

	public String getSustain() {
		return sustain;
	}

	public void setSustain(String sustain) {
		this.sustain = sustain;
	}

	public String getSpea() {
		return spea;
	}

	public void setSpea(String spea) {
		this.spea = spea;
	}

	public String getTotal_spea() {
		return total_spea;
	}

	public void setTotal_spea(String total_spea) {
		this.total_spea = total_spea;
	}


}
