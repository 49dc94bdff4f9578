/*
 * Runs a profile screen. init binds the views, and setListener then wires back navigation, a photo
 * dialog, a two-button sex toggle and a link to a web page. Choosing a photo hides the dialog and
 * opens the system image picker with request code SELECT_PIC_BY_PICK_PHOTO. onActivityResult
 * passes a successful pick to picPhotoResult, which loads the image into the static bitmap and
 * shows it in the avatar view.
 */
package com.mitetia.mobile.gdds.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitetia.mobile.gdds.R;
import com.mitetia.mobile.gdds.application.BaseActivity;
import com.mitetia.mobile.gdds.application.SysApplication;
import com.mitetia.mobile.gdds.constants.Animation;
import com.mitetia.mobile.gdds.webview.WebViewActivity;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Personal information page.
 */
public class GeRenXinXiActivity extends BaseActivity {
	private TextView top05_textview01,
	top07_textview01;
	private ImageView top03_imageview01, top03_imageview03, imageback,
	imagesave, guanlianqiye02_imageview01, top15_imageview03,
	top15_imageview04;
	private EditText nameInfo, guhuaInfo, mailInfo;
	private Button pickPhotoBtn, cancelBtn;
	private LinearLayout dialogLayout;
	/**
	 * sex holds "0" or "1" once a toggle has been tapped and stays null until then.
	 */
	private String userName, telePhone, email, sex;
	/**
	 * Sent with the picker intent and checked in onActivityResult to recognise the picker's
	 * result.
	 */
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	public static final String KEY_PHOTO_PATH = "photo_path";
	private String picPath;
	private Uri photoUri;
	/**
	 * Public and static, so the last picked image stays reachable from other classes after this
	 * activity ends.
	 */
	public static Bitmap bitmap;
	Handler handlerHttp01, handlerHttp02;
	Intent it;
	public static final Logger log = Logger
	.getLogger(GeRenXinXiActivity.class);

	@Override
	protected String getThisActivityLayoutName() {
		return "gerenxinxi_activity";
	}

	@Override
	protected Context getThisActivityContext() {
		return this;
	}

	@Override
	protected void init() {
		super.initBottom();
		imageback = (ImageView) findViewById(R.id.imageback);
		top03_imageview01 = (ImageView) findViewById(R.id.top03_imageview01);
		top03_imageview03 = (ImageView) findViewById(R.id.top03_imageview03);
		top15_imageview03 = (ImageView) findViewById(R.id.top15_imageview03);
		top15_imageview04 = (ImageView) findViewById(R.id.top15_imageview04);
		guanlianqiye02_imageview01 = (ImageView) findViewById(R.id.guanlianqiye02_imageview01);
		dialogLayout = (LinearLayout) findViewById(R.id.dialogLayout);
		pickPhotoBtn = (Button) findViewById(R.id.pickPhotoBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		setListener();
	}

	// 设置监听
	private void setListener() {
		it = new Intent();
		// 返回按钮监听
		imageback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SysApplication.getInstance().back();
			}
		});

		// 照相弹出框监听
		top03_imageview03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogLayout.setVisibility(View.VISIBLE);
			}
		});

		// The two toggles swap their pressed and normal backgrounds, so one shows as pressed at a
		// time. The first records "0" and the second records "1".
		top15_imageview03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				top15_imageview03
				.setBackgroundResource(R.drawable.gerenxinxi_activity_top16_button01_press);
				top15_imageview04
				.setBackgroundResource(R.drawable.gerenxinxi_activity_top16_button02);
				sex = "0";

			}
		});

		top15_imageview04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				top15_imageview03
				.setBackgroundResource(R.drawable.gerenxinxi_activity_top16_button01);
				top15_imageview04
				.setBackgroundResource(R.drawable.gerenxinxi_activity_top16_button02_press);
				sex = "1";

			}
		});

		// 跳转企业关联
		guanlianqiye02_imageview01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), WebViewActivity.class);
				intent.putExtra("url", "http://mtax.gdltax.gov.cn/appserver/assets/ssfw/bindUser.html");
				startActivity(intent);
				// The slide animation is applied right after startActivity so that it covers this
				// launch.
				Animation.startAnimation(GeRenXinXiActivity.this, Animation.TOLEFT);
				
			}
		});

		// 弹出框内选择照片及取消监听
		pickPhotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is hidden before the picker opens, so it is already gone when the
				// user comes back.
				dialogLayout.setVisibility(View.GONE);
				pickPhoto();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogLayout.setVisibility(View.GONE);
			}
		});

	}

	// 选择照片、改照片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for the picker request is loaded. A cancelled pick or any other
		// request code shows the error toast instead.
		if (resultCode == RESULT_OK && requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			picPhotoResult(requestCode, data);
		} else {
			Toast.makeText(this, "图片文件不正确!", Toast.LENGTH_SHORT).show();
		}
	}

	private void pickPhoto() {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * Loads the picked image into bitmap and shows it as the avatar.
	 */
	private void picPhotoResult(int requestCode, Intent data) {
		try {
			// getBitmap decodes the full image at the returned content URI. On IOException the
			// toast is shown and the previous avatar stays.
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
					data.getData());
			top03_imageview01.setImageBitmap(bitmap);
		} catch (IOException e) {
			Toast.makeText(this, "图片文件不正确!", Toast.LENGTH_SHORT).show();
		}
	}
}
