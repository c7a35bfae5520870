/*
 * Downloads one HTTP resource into a local file by splitting it into byte ranges that segment
 * threads fetch in parallel. download() first stops threads left from an earlier run, asks the
 * server for the total length, and sizes the target file to that length. It then starts one daemon
 * thread per range and polls them once a second on the calling thread, so it blocks until every
 * range ends. The segments array is shared by download() and getDownloadedSize(), and the optional
 * listener gets the size, progress, failure or success from that polling thread.
 */
package com.lorvalio.ui.update;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloadManager {
    private static final String TAG = "FileDownloadManager";
    private int segmentNum;
    private FileSegmentDownloadThread[] segmentDownloaders;
    private URL url;
    private File downloadPath;
    private int fileSize;
    private DownloadProgressListener listener;
    private Context mContext;
    /**
     * Read once at construction; it decides which way modifyFilePermission prepares the target
     * file.
     */
    private boolean isInstallSdCard;

    public FileDownloadManager(Context context, int segmentNum, String path, String saveFolder) throws MalformedURLException {
        this.segmentNum = segmentNum;
        segmentDownloaders = new FileSegmentDownloadThread[segmentNum];
        mContext = context;
        url = new URL(path);
        downloadPath = new File(saveFolder);
        listener = null;
        isInstallSdCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Stops any segment threads still running from an earlier download and clears every slot, so a
     * new run starts from an empty array.
     */
    private void initBeforeDownload() {
        int i = 0;

        for (i = 0; i < segmentNum; i++) {
            if (segmentDownloaders[i] != null && segmentDownloaders[i].isAlive()) {
                segmentDownloaders[i].requestStop();
            }
            segmentDownloaders[i] = null;
        }
    }

    /**
     * Returns -1 when the connection fails, when the status is not 200, or when the server sends
     * no length; download() treats -1 as failure.
     */
    private int getDownloadFileLength() {
        HttpURLConnection conn;
        int length = -1;

        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            if (conn.getResponseCode() == 200) {
                length = conn.getContentLength();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return length;
    }

    public void download() throws FileDownloadException {
        initBeforeDownload();

        fileSize = getDownloadFileLength();
        if (fileSize == -1) {
            throw new FileDownloadException("Can't get download file info from " + url.toString());
        }

        if (listener != null) {
            listener.onFileSize(fileSize);
        }

        int i = 0;
        try {
        	modifyFilePermission();
        	// Sizing the file up front lets each segment seek to its own offset and write there
        	// without waiting for earlier ranges.
        	RandomAccessFile raf = new RandomAccessFile(downloadPath, "rwd");
        	raf.setLength(fileSize);
            raf.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new FileDownloadException("Can't create save file " + downloadPath);
        }

        // Integer division means the last segment absorbs the remainder: for 10 bytes in 3
        // segments blockSize is 3, and the ranges are 0-2, 3-5 and 6-9. With fewer bytes than
        // segments blockSize is 0 and the download is refused.
        int blockSize = fileSize / segmentNum;
        if (blockSize == 0) {
            throw new FileDownloadException("this file is too small:" + fileSize  + " from " + url.toString());
        }

        int endPos = 0, startPos = 0;
        for (i = 0; i < segmentNum; i++) {
            if (i == 0) {
                startPos = 0;
                endPos = blockSize - 1;
            } else if (i == segmentNum - 1) {
                startPos = i * blockSize;
                endPos = fileSize - 1;
            } else {
                startPos = i * blockSize;
                endPos = (i + 1) * blockSize - 1;
            }
            segmentDownloaders[i] = new FileSegmentDownloadThread(url, downloadPath, startPos, endPos, i);
            segmentDownloaders[i].setDaemon(true);
            segmentDownloaders[i].start();
        }

        boolean isFinished = false;
        // A thread that has ended without reporting isFinished counts as failed, and the other
        // threads are stopped before the exception leaves. Progress is reported only after a poll
        // in which no thread failed.
        while (!isFinished) {
            isFinished = true;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            for (i = 0; i < segmentNum; i++) {
                if (segmentDownloaders[i].isAlive()) {
                    isFinished = false;
                } else if (!segmentDownloaders[i].isFinished()){
                    initBeforeDownload();
                    if (listener != null) {
                        listener.onFailed();
                    }
                    throw new FileDownloadException("The Segment downloader-" + i + " is failed!");
                }
            }

            if (listener != null) {
                listener.onDownloadSize(getDownloadedSize());
            }
        }

        if (listener != null) {
            listener.onDownloadSuccess();
        }
    }

	/**
	 * Without mounted external storage, this creates or empties a file of the same name in the
	 * app's private files directory. Otherwise it makes the parent folder (one level only, through
	 * mkdir) and an empty target file if either is absent.
	 */
	private void modifyFilePermission() throws FileDownloadException {
		if (!isInstallSdCard) {
    		try {
    			 FileOutputStream fos = mContext.openFileOutput(downloadPath.getName(), Context.MODE_WORLD_READABLE);
				 fos.close();
			} catch (Exception e) {
				 e.printStackTrace();
				 throw new FileDownloadException("modify the file " + downloadPath.toString() + " failed.");
			}
    	} else {
    		String folder = downloadPath.getParent();
    		File f1 = new File(folder);
			if (!f1.exists()) {
				f1.mkdir();
			}
    		if (!downloadPath.exists()) {
    			try {
					downloadPath.createNewFile();
				} catch (IOException e) {
					throw new FileDownloadException("create the file " + downloadPath.toString() + " failed.");
				}
    		}
    	}
	}

    public int getFileSize() {
        return fileSize;
    }

    public void setListener(DownloadProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Sums each segment's live counter, so every slot must already hold a thread, which is true
     * once download() has started them.
     */
    public int getDownloadedSize() {
        int totalDownloadLength = 0;
        for (int i = 0; i < segmentNum; i++) {
            totalDownloadLength += segmentDownloaders[i].getDownloadLength();
        }
        return totalDownloadLength;
    }
}
