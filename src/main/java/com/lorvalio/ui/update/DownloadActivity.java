/*
 * Offers an app update and downloads and installs the APK. The update text, download URL and
 * version come from the launching intent's extras, and without extras the activity finishes at
 * once. Accepting the prompt starts a background thread that runs FileDownloadManager into the
 * versioned save path. Its listener callbacks become Handler messages processed on the UI thread,
 * which drive a horizontal progress dialog. On success the archive's package name and signatures
 * are checked against the installed app before installing. Every failure ends in an OK dialog that
 * finishes the activity, and cancelling shows a notice that also finishes it.
 */
package com.lorvalio.ui.update;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.ui.base.BaseActivity;
import com.lorvalio.ui.manager.PathConfigManager;
import com.lorvalio.utils.ApkUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

public class DownloadActivity extends BaseActivity {
	private static final String TAG = DownloadActivity.class.getSimpleName();
	private ProgressDialog mDialog;
	private ProgressDialog mProgressDialog;
	private Handler mHandler;
	private Context mContext;
	private String downloadPath;
	/**
	 * Built once in onCreate and shared by the download thread and the signature check, so both
	 * refer to the same file.
	 */
	private String APK_SAVE_PATH;
	/**
	 * Total size from MSG_FILE_SIZE, used as the right-hand figure in later progress text; it
	 * stays 0 until that message arrives.
	 */
	private int fileLength;
	private String version;
	private static final int DIALOG_YES_NO_MESSAGE = 200001;
	private static final int DIALOG_CANCEL_UPDATE = 200002;
	/**
	 * Codes sent by the download thread's listener to mHandler.
	 */
	private static final int MSG_ALERADY_APK = 10000;
	private static final int MSG_DOWNLOAD_SIZE = 10002;
	private static final int MSG_APK_FAIL = 10004;
	private static final int MSG_FILE_SIZE = 10005;
	private String updateText = "有新的版本";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.Transparent);
		setContentView(R.layout.download);
		Intent mIntent = getIntent();
		if (mIntent.getExtras() == null) {
			finish();
		} else {
			updateText = mIntent.getExtras().getString("content"); 
			downloadPath = mIntent.getExtras().getString("downloadPath");
			version = mIntent.getExtras().getString("version");
			PathConfigManager pcm = new PathConfigManager();
			// The file name includes the version, e.g. version "2.1" gives
			// "LorvalioClient_2.1.apk".
			APK_SAVE_PATH = pcm.getSavePathFromModule(this, PathConfigManager.Module.Update, new File("LorvalioClient_"+version+".apk").getName()); 
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage("正在升级，请稍后...");
			mProgressDialog.setCancelable(false);

			// Created in onCreate on the UI thread, so messages from the download thread are
			// handled here on the main looper.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_ALERADY_APK:
						// 安装apk
						dismissProgressDialog();
						// Installs only when matchesInstalledSignature passes. Otherwise the
						// handler posts MSG_APK_FAIL to itself and shows the failure dialog.
						if (matchesInstalledSignature(APK_SAVE_PATH)) {
							ApkUtils.installApk(mContext, APK_SAVE_PATH);
							finish();
						} else {
							sendEmptyMessage(MSG_APK_FAIL);
						}
						break;
					case MSG_APK_FAIL:
						Dialog dlg = createSimpleOkDialog(
								R.string.ok,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								},
								"下载安装包失败，请使用浏览器访问地址【download.example】下载最新版本。");
						dlg.setCancelable(false);
						dlg.show();
						break;
					case MSG_FILE_SIZE: {
						// Relies on mDialog having been created by showProgressDialog.
						fileLength = msg.getData().getInt("size");
						mDialog.setMax(fileLength);
						// Starts the text at "0mb" over the formatted total.
						mDialog.setProgressNumberFormat(String.format("%s / %s",
								"0mb", formartFileSize(fileLength)));
						}
						break;
					case MSG_DOWNLOAD_SIZE:
						int downLength = msg.getData().getInt("size");
						mDialog.setProgress(downLength);
						mDialog.setProgressNumberFormat(String.format("%s / %s",
								formartFileSize(downLength),
								formartFileSize(fileLength)));
						break;

					default:
						break;
					}

				}
			};
			mContext = this;
			alertNewVersion();
		}
	}
	
	/**
	 * Returns false when the archive cannot be read, has no signatures or declares another package
	 * name. Otherwise Arrays.equals compares both signature arrays element by element and in
	 * order, against the installed app's own signatures.
	 */
	private boolean matchesInstalledSignature(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Any positive size makes dm positive, so the "kb" branch is reached only for zero or negative
	 * sizes. For example, 3145728 / 1048576 gives "3.00mb", and 0 gives "0.00kb".
	 */
	private String formartFileSize(int size) {
		DecimalFormat df = new DecimalFormat("######0.00");
		Double dm = size / (1024.0 * 1024.0);
		Double dk = size / 1024.0;
		String result;
		if (dm > 0)
			result = df.format(dm) + "mb";
		else
			result = df.format(dk) + "kb";

		return result;
	}

	/**
	 * The dialog is built and shown inside updateMsg. The base Activity returns null here, so
	 * nothing is cached and each showDialog call rebuilds it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		updateMsg(id);
		return super.onCreateDialog(id);
	}

	private void updateMsg(int type) {
		switch (type) {
		case DIALOG_YES_NO_MESSAGE: {
			// The update button starts the download and the cancel button leads to the cancel
			// notice. The dialog cannot be dismissed by back.
			Dialog dlg = createSimpleOkCacelDialog_(
					R.string.button_text_update,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {

								 downloadApk();

							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					},
					R.string.cancel,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelUpdate();
						}
					},
					updateText,
					R.string.center_update_notice);

			dlg.setCancelable(false);
			dlg.show();
		}
			break;
		case DIALOG_CANCEL_UPDATE: {
			createSimpleOkDialog(R.string.ok,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}, R.string.center_cancel_notice, R.string.op_tip).show();
		}
			break;

		default:
			break;
		}
	}

	// 取消更新
	private void cancelUpdate() {
		showDialog(DIALOG_CANCEL_UPDATE);
	}

	// 提示是否更新新的版本
	private void alertNewVersion() {
		showDialog(DIALOG_YES_NO_MESSAGE);
	}

	/**
	 * The thread starts before the progress dialog is created, and the handler's size messages
	 * then write into that dialog.
	 */
	private void downloadApk() {
		downloadApk(APK_SAVE_PATH);
		showProgressDialog("正在下载apk包...");
	}

	private void downloadApk(final String apkPath) {
		
		
		// The download runs off the UI thread. Any exception escaping it is turned into
		// MSG_APK_FAIL.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileDownloadManager downloadManager = new FileDownloadManager(
							mContext, 1, downloadPath, apkPath);
					downloadManager
							.setListener(new DownloadProgressListener() {
								@Override
								public void onFailed() {
									mHandler.sendEmptyMessage(MSG_APK_FAIL);
								}

								@Override
								public void onDownloadSuccess() {
									mHandler.sendEmptyMessage(MSG_ALERADY_APK);
								}

								@Override
								public void onDownloadSize(int size) {
									// getData creates the message's Bundle when it is absent, so
									// putInt is safe on a fresh Message.
									Message msg = new Message();
									msg.what = MSG_DOWNLOAD_SIZE;
									msg.getData().putInt("size", size);
									mHandler.sendMessage(msg);
								}

								@Override
								public void onFileSize(int size) {
									Message msg = new Message();
									msg.what = MSG_FILE_SIZE;
									msg.getData().putInt("size", size);
									mHandler.sendMessage(msg);
								}
							});
					downloadManager.download();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(MSG_APK_FAIL).sendToTarget();
				}

			}
		}).start();
	}

	private void showProgressDialog(String content) {
		try {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog.setTitle("升级中");
			mDialog.setMessage(content);
			mDialog.setProgress(100);
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Both branches defer to the default handling.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		 } else {
			 return super.onKeyDown(keyCode, event);
		 }
	}
	
	/**
	 * Builds the custom update prompt with scrollable content. A right label of 0 hides that
	 * button. Otherwise a click first dismisses the dialog and then runs okListener.
	 */
	protected Dialog createSimpleOkCacelDialog_(int right,
			View.OnClickListener okListener, int left,
			View.OnClickListener cancelListener, String content, int title) {
		Dialog dlg = new Dialog(this, R.style.custom_download);
		dlg.setContentView(R.layout.dialog_custom_download);
		dlg.setCanceledOnTouchOutside(false);
		TextView tv = (TextView) dlg.findViewById(R.id.dialogText);
		tv.setText(content);
		tv.setMovementMethod(new ScrollingMovementMethod());
		TextView dialogRightBtn = (TextView) dlg.findViewById(R.id.dialogRightBtn);
		dialogRightBtn.setTextSize(16);
		if (right == 0) {
			dialogRightBtn.setVisibility(View.GONE);
		} else {
			dialogRightBtn.setText(right);
			dialogRightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// okListener runs only while the dialog is still showing, so a second tap
					// after dismissal does nothing.
					if (dlg != null && dlg.isShowing()) {
						dlg.dismiss();
						if (okListener != null) {
							okListener.onClick(v);
						}
					}
				}
			});
		}

		return dlg;
	}

	@Override
	protected void onDestroy() {
		// Closes the progress dialog so it is not left attached to a destroyed activity.
		dismissProgressDialog();
		super.onDestroy();
	}

	private void dismissProgressDialog() {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}
}
