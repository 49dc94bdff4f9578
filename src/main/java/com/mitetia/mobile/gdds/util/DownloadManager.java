/*
 * Downloads one file, chosen by index from Constant.list_url, into realPath and reports progress
 * on the UI thread. showCustomMessage asks for confirmation, and its OK button builds the progress
 * dialog before starting downloadWordThread. The thread streams the response to disk in 1 KB
 * chunks and posts DOWNLOAD for progress, DOWNLOAD_FINISH at end of stream, or DOWNLOAD_FAILED on
 * error. mHandler applies these and, on finish, turns the row's button into one that opens the
 * saved file. cancelUpdate is shared between the dialog's OK button and the worker thread.
 */
package com.mitetia.mobile.gdds.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitetia.mobile.gdds.R;
import com.mitetia.mobile.gdds.constants.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件下载
 */
public class DownloadManager {

	private static final int DOWNLOAD = 1;

	private static final int DOWNLOAD_FINISH = 2;

	private static final int WORD_FINISH = 3;

	private static final int DOWNLOAD_FAILED = 4;

	private String filename;

	private Dialog mDownloadDialog;

	private ProgressBar mProgress;

	private int progress;

	/**
	 * Volatile because the UI thread sets it and the worker's loop condition reads it.
	 */
	private volatile boolean cancelUpdate = false;

	private Context mContext;

	private File saveFile;

	/**
	 * Position in Constant.list_url of the file to fetch; it also finds the row's button through
	 * its "xiazai"+index tag.
	 */
	private int index;

	private String realPath;

	private Activity activity;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs DownloadManager,
	 * so worker messages are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;

			case DOWNLOAD_FINISH:
				LinearLayout ziliaonameList = (LinearLayout) activity.findViewById(R.id.ziliaonameList);
				// Requires the activity's layout to contain ziliaonameList holding a view tagged
				// "xiazai" plus this index.
				final ImageView xiazaiimage = (ImageView) ziliaonameList.findViewWithTag("xiazai" + index);
				xiazaiimage.setBackgroundResource(R.drawable.ziliaolist_activity_items_button02);
				xiazaiimage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							File file = new File(realPath, filename);
							if (!file.exists()) {
								Toast.makeText(activity,
										"在您的手机找不到资料！",
										Toast.LENGTH_SHORT).show();
							} else {

								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Uri uri = Uri.fromFile(file);
								String type = GetMIMEType.getMIMEType(file);
								System.out.println("---file type-- : " + type);
								intent.setDataAndType(uri, type);
								Toast.makeText(activity,
										"正在打开文件，请稍等...",
										Toast.LENGTH_LONG).show();
								activity.startActivity(intent);
							}
						} else {
							Toast.makeText(activity,
									"您手机存储卡不能正常使用 ！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

				Toast.makeText(mContext, R.string.soft_download,
						Toast.LENGTH_SHORT).show();
				break;

			case WORD_FINISH:
				Toast.makeText(mContext, R.string.word_true,
						Toast.LENGTH_SHORT).show();
				break;

			case DOWNLOAD_FAILED:
				Toast.makeText(mContext, R.string.download_failed,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	public DownloadManager(Context context, int index, String realPath) {
		mContext = context;
		this.index = index;
		this.realPath = realPath;
		// The context must be an Activity, because the handler looks up views through it and
		// starts activities from it.
		activity = (Activity) mContext;
	}

	private void showDownloadDialog() {
		// 显示下载对话框并开始下载
		showCustomMessageOK("资料下载");
		// The dialog comes first because the worker updates mProgress and dismisses
		// mDownloadDialog, so both must exist before it starts.
		download();
	}

	private void download() {
		System.out.println("下载文件      :");
		// Reset so that an earlier cancel does not stop a new download at once.
		cancelUpdate = false;
		new downloadWordThread().start();
	}

	/***
	 * 文件下载
	 */
	private class downloadWordThread extends Thread {
		@Override
		public void run() {
			try {
				// 判断sd卡是否存在
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String list_url = Constant.list_url.get(index);
					int startindex = list_url.lastIndexOf("/");
					// The saved name is the URL's last path segment, e.g. .../files/report.pdf is
					// stored as realPath/report.pdf.
					filename = list_url.substring(startindex + 1);
					// 链接网络地址
					URL url = new URL(list_url);
					// 创建链接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					// Identity encoding asks for uncompressed bytes, so getContentLength counts
					// the same bytes that are read.
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.connect();
					int length = conn.getContentLength();
					System.out.println("---length--- " + length);
					InputStream is = conn.getInputStream();
					File file = new File(realPath);
					if (!file.exists()) {// 创建目录
						file.mkdir();
					}

					saveFile = new File(realPath, filename);
					FileOutputStream fos = new FileOutputStream(saveFile);
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						int numread = is.read(buf);
						// read returns -1 at end of stream; Math.max keeps that from lowering the
						// count.
						count += Math.max(numread, 0);
						System.out.println("---count--- " + count);
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						System.out.println("---progress--- " + progress);
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);

						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}

						fos.write(buf, 0, numread);
						fos.flush();
					}
					// 点击取消就停止下载.
					while (!cancelUpdate);
					fos.close();
					is.close();
					// 取消下载时删除未下载完的文件
					if (cancelUpdate) {
						saveFile.delete();
					}
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			} catch (IOException e) {
				e.printStackTrace();
				// 下载失败时删除未下载完的文件
				if (saveFile != null) {
					saveFile.delete();
				}
				mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	};

	/***
	 * 显示OK 按钮
	 */
	private void showCustomMessageOK(String pTitle) {
		// 给下载对话框设置内容视图
		mDownloadDialog = new Dialog(mContext,
				android.R.style.Theme_Translucent_NoTitleBar);
		mDownloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDownloadDialog.setContentView(R.layout.dialog_ok_view);
		
		TextView textView = (TextView) mDownloadDialog.findViewById(R.id.dialog_title);
		textView.setText(pTitle);
		mProgress = (ProgressBar) mDownloadDialog
				.findViewById(R.id.update_progress);
		Button ok = (Button) mDownloadDialog.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the flag the worker checks after each chunk; tapping it before the end
				// deletes the partial file.
				mDownloadDialog.dismiss();
				// 设置取消状态
				cancelUpdate = true;
			}
		});
		mDownloadDialog.show();
	}

	/***
	 * 显示OK AND CANCEL 按钮
	 */
	public void showCustomMessage(String pTitle, String pMsg) {
		// 给下载对话框设置内容视图
		final Dialog dialog = new Dialog(mContext,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ok_cancel_view03);
		
		TextView textView = (TextView) dialog.findViewById(R.id.dialog_title);
		textView.setText(pTitle);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button ok = (Button) dialog.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		dialog.show();
	}

}
