/*
 * Declares a checked IOException subtype whose only constructor passes its detail message to
 * IOException.
 */
package com.android.volley;

import java.io.IOException;

public class Base64DataException extends IOException {

	public Base64DataException(String detailMessage) {
		super(detailMessage);
	}

}
