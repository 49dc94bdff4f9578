/*
 * Uploads one picked image as a document. The picture view opens the gallery with request code 1,
 * and onActivityResult shows the chosen image and remembers its Uri. The upload button needs a
 * non-empty name and a picked image. It then reads the whole image, names the file after the
 * current time with an extension taken from its MIME type, and posts it through NfHttpConsole with
 * the category id at the spinner's position. The reply's operateDesc is shown as a toast after the
 * loading dialog is dismissed.
 */
package com.mitetia.mobile.gdds.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.mitetia.mobile.gdds.R;
import com.mitetia.mobile.gdds.application.BaseActivity;
import com.mitetia.mobile.gdds.application.SysApplication;
import com.mitetia.mobile.gdds.constants.Constant;
import com.mitetia.mobile.gdds.http.NfHttpConsole;
import com.mitetia.mobile.gdds.http.util.MyHttpClient;
import com.mitetia.mobile.gdds.util.ProgressDialogShow;
import com.mitetia.mobile.gdds.util.SystemDateFormat;

import java.io.IOException;
import java.util.Map;

/**
 * 资料上传页面
 */
public class ZiLiaoShangChanActivity extends BaseActivity {

	private ImageView imageback, pictureImageview, uploadImageview;
	// 资料大类
	private Spinner daleiSpinner;
	// 资料名称
	private EditText zlmcInfo;
	// 选择的图片
	private Uri pictureUri;
	private Handler handlerHttp01;

	@Override
	protected String getThisActivityLayoutName() {
		return "ziliaoshangchan_activity";
	}

	@Override
	protected Context getThisActivityContext() {
		return this;
	}

	@Override
	protected void init() {
		imageback = (ImageView) findViewById(R.id.imageback);
		daleiSpinner = (Spinner) findViewById(R.id.daleiSpinner);
		zlmcInfo = (EditText) findViewById(R.id.zlmcInfo);
		pictureImageview = (ImageView) findViewById(R.id.pictureImageview);
		uploadImageview = (ImageView) findViewById(R.id.uploadImageview);
		setListener();
	}

	private void setListener() {
		imageback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysApplication.getInstance().back();
			}
		});

		// 从图库选择图片
		pictureImageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
			}
		});

		// 上传
		uploadImageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String zlmc = zlmcInfo.getText().toString();
				if ("".equals(zlmc)) {
					Toast.makeText(ZiLiaoShangChanActivity.this, "资料名称不能为空!",
							Toast.LENGTH_SHORT).show();
				} else if (pictureUri == null) {
					Toast.makeText(ZiLiaoShangChanActivity.this, "请选择图片!",
							Toast.LENGTH_SHORT).show();
				} else {
					upload(zlmc);
				}
			}
		});
	}

	private void upload(String zlmc) {
		byte[] content;
		try {
			// The whole image is read into memory before encoding, and readAll closes the stream
			// afterwards.
			content = MyHttpClient.readAll(getContentResolver().openInputStream(
					pictureUri));
		} catch (IOException e) {
			Toast.makeText(this, "图片文件不正确!", Toast.LENGTH_SHORT).show();
			return;
		}
		// 文件以上传时间命名，资料列表从文件名读出上传时间
		String type = getContentResolver().getType(pictureUri);
		// The extension is the MIME subtype, so "image/png" gives ".png"; when the resolver
		// reports no type, ".jpg" is used.
		String fileName = SystemDateFormat.systemDateFormat()
				+ (type == null ? ".jpg" : "." + type.substring(type.lastIndexOf("/") + 1));

		final Dialog progressDialog = ProgressDialogShow.createLoadingDialog(
				this, "上传中，请稍候...");
		progressDialog.show();
		// Created on the main thread, so handleMessage runs there even though the reply comes from
		// a background thread.
		handlerHttp01 = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// On a network failure MyHttpClient supplies a head with its own operateDesc, so
				// failures reach the same toast.
				Map<String, Object> head = (Map<String, Object>) ((Map<String, Object>) msg.obj)
						.get("head");
				Toast.makeText(ZiLiaoShangChanActivity.this,
						String.valueOf(head.get("operateDesc")),
						Toast.LENGTH_SHORT).show();
			}
		};
		// The spinner position indexes Constant.ZL_list_DaLeiID, so the spinner entries must
		// follow that order: after Constant.init, position 0 sends "1" and position 5 sends "0".
		new NfHttpConsole(this, handlerHttp01).uploadFlzl(
				Constant.ZL_list_DaLeiID.get(daleiSpinner.getSelectedItemPosition()),
				zlmc, fileName, content);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			try {
				pictureImageview.setImageBitmap(MediaStore.Images.Media.getBitmap(
						getContentResolver(), data.getData()));
				// The Uri is stored only after the bitmap loads, so an unreadable pick keeps the
				// previous choice.
				pictureUri = data.getData();
			} catch (IOException e) {
				Toast.makeText(this, "图片文件不正确!", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
