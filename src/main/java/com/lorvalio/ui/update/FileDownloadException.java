/*
 * Checked exception, with an optional detail message, for reporting file download failures.
 */
package com.lorvalio.ui.update;

public class FileDownloadException extends Exception {

	private static final long serialVersionUID = 5916516944149459418L;

	public FileDownloadException() {
	}

	public FileDownloadException(String detailMessage) {
		super(detailMessage);
	}

}
