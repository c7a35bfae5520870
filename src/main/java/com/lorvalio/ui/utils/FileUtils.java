/*
 * Hashes the bytes of a file into a lowercase hex key, reads text assets and writes bitmaps as
 * JPEG. getMd5ByFile and the encode, encodeFile, readFileContents and readFileToString helpers all
 * go through getFileHash with an algorithm name. getFileHash streams the file through a
 * MessageDigest, and toHex formats the digest. None of these methods keep any state between calls.
 */
package com.lorvalio.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers: the digest that names a file on the upload server, assets, bitmaps.
 * The keys the app uploads under are the hex digest of a file's bytes, so the same file always
 * gets the same key.
 */
public class FileUtils {

	/** Folder (under the app's files) for images picked or taken for uploads. */
	public static final String IMAGE_DIR = "images";
	/** Folder (under the app's cache) for image thumbnails. */
	public static final String IMAGE_CACHE_DIR = "images_cache";

	/**
	 * This is the algorithm name given to MessageDigest.getInstance. The four constants below hold
	 * this same value.
	 */
	public static final String HASH_ALGORITHM = "MD5";
	public static final String DEFAULT_TYPE = HASH_ALGORITHM;
	public static final String ENCODE_MODE = HASH_ALGORITHM;
	public static final String ENCODE_FLAGS = HASH_ALGORITHM;
	public static final String charset = HASH_ALGORITHM;

	/** The MD5 hex digest of the file's bytes (its upload key). */
	public static String getMd5ByFile(File file) throws FileNotFoundException {
		return getFileHash(file, HASH_ALGORITHM);
	}

	/** The hex digest of the file's bytes with the given algorithm (its upload key). */
	public static String getFileHash(File file, String algorithm) throws FileNotFoundException {
		// Opened before the try, so a missing file reaches the caller as a FileNotFoundException
		// rather than as "".
		FileInputStream in = new FileInputStream(file);
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the file, which stops the loop. Each chunk is fed in,
			// so the whole file is never held in memory.
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
			return toHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			// An algorithm name the platform does not know becomes an unchecked exception, while a
			// read error returns "" instead.
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** The upload key of a file (see getFileHash). */
	public static String encode(File file, String mode) throws FileNotFoundException {
		return getFileHash(file, mode);
	}

	/** The upload key of a file (see getFileHash). */
	public static String encodeFile(File file, String mode) throws FileNotFoundException {
		return getFileHash(file, mode);
	}

	/** The upload key of a file (see getFileHash). */
	public static String readFileContents(File file, String mode) throws FileNotFoundException {
		return getFileHash(file, mode);
	}

	/** The upload key of a file (see getFileHash). */
	public static String readFileToString(File file, String mode) throws FileNotFoundException {
		return getFileHash(file, mode);
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The & 0xff stops a negative byte from being sign-extended, so byte -1 becomes 255
			// and is written as "ff". An MD5 digest of 16 bytes gives 32 hex characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** Reads a text file from the app's assets, or "" when it can't be read. */
	public static String getFromAssets(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			// The asset's bytes are decoded as UTF-8 once all of them have been read.
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** Writes the bitmap as JPEG to path, creating the folders it needs. */
	public static void saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		// Folders are created first, because FileOutputStream does not create missing parent
		// folders.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			// Errors are only logged, so callers get no sign that the file was not written.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
