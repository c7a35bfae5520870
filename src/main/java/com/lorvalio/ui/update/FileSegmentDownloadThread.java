/*
 * Downloads one inclusive byte range of a URL into the shared target file at that range's offset,
 * on its own thread. The manager reads the volatile progress counter and finished flag from its
 * polling thread. Because run() swallows every exception, a stopped or failed segment shows up
 * only as a dead thread whose isFinished() is still false.
 */
package com.lorvalio.ui.update;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class FileSegmentDownloadThread extends StopableThread {
    private static final String TAG = "FileSegmentDownloadThread";
    private int startPos;
    private int endPos;
    private URL url;
    private File filePath;
    private volatile int currentDownloadLength;
    private int segmentIndex;
    private volatile boolean isFinished;

    FileSegmentDownloadThread(URL url, File filePath, int startPos,
                              int endPos, int segmentIndex) {
        this.url = url;
        this.filePath = filePath;
        this.startPos = startPos;
        this.endPos = endPos;
        this.segmentIndex = segmentIndex;
        currentDownloadLength = 0;
        isFinished = false;
    }

    @Override
    public void run() {
        try {
            download();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void download() throws IOException, StopException {
        HttpURLConnection httpConnection = null;
        RandomAccessFile threadFile = null;
        InputStream is = null;
        try {
            threadFile = new RandomAccessFile(filePath, "rwd");
            // Places the write at this segment's start; later writes continue sequentially from
            // there.
            threadFile.seek(startPos);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setConnectTimeout(5 * 1000);
            httpConnection.setReadTimeout(30 * 1000);
            httpConnection.setRequestProperty("User-Agent", "yongche android driver app");
            // Both ends are inclusive, so a 0-2 request asks for three bytes.
            httpConnection.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);

            is = httpConnection.getInputStream();
            byte[] buf = new byte[1024];
            int length = 0;
            while ((length = is.read(buf, 0, buf.length)) > 0) {
                // The flag is checked after each read and before the write, so a stopped thread
                // leaves without writing the chunk it just read.
                if (stopFlag) {
                    throw new StopException("This thread is stopped, segment index:" + segmentIndex);
                }
                threadFile.write(buf, 0, length);
                setDownloadLength(getDownloadLength() + length);
            }

            // Reached only when the stream ends normally; the stop and error paths leave the flag
            // false.
            isFinished = true;
        } finally {
            if (is != null) {
                is.close();
            }

            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            if (threadFile != null) {
                threadFile.close();
            }
        }
    }

    public int getDownloadLength() {
        return currentDownloadLength;
    }

    /**
     * Only this thread writes the counter, so the read-then-set in download() does not race with
     * another writer.
     */
    protected void setDownloadLength(int downloadLength) {
        currentDownloadLength = downloadLength;
    }

	public boolean isFinished() {
		return isFinished;
	}
}
