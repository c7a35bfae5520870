package com.lorvalio.ui.update;

/**
 * Callbacks from a download; they may be invoked from a worker thread.
 */
public interface DownloadProgressListener {

	/**
	 * 失败方法
	 */
	public void onFailed();

	/**
	 * 下载成功
	 */
	public void onDownloadSuccess();

	/**
	 * 下载的文件大小
	 * 
	 * @param size
	 *            文件大小
	 */
	public void onDownloadSize(int size);

	/** 文件大小 */
	public void onFileSize(int size);
}
