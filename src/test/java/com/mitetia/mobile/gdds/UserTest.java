/*
 * Tests the user center, the personal information screen and the material upload screen. bind()
 * gives a userId and an empty NsrVo, which the user center needs before it opens the upload screen
 * or the full category list; otherwise a toast asks for binding. A picture pick is answered by
 * replying to the screen's ACTION_PICK request with a file URI of the app's own logo drawable.
 * GeRenXinXiActivity.bitmap is static and outlives each test, so one test clears it first.
 */
package com.mitetia.mobile.gdds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.mitetia.mobile.gdds.user.GeRenXinXiActivity;
import com.mitetia.mobile.gdds.user.UserCenterActivity;
import com.mitetia.mobile.gdds.user.ZiLiaoShangChanActivity;
import com.mitetia.mobile.gdds.user.ZiLiaoTypeListActivity;
import com.mitetia.mobile.gdds.vo.NsrVo;
import com.mitetia.mobile.gdds.vo.UserDetails;
import com.mitetia.mobile.gdds.webview.WebViewActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserTest extends AppTestCase {

	/**
	 * The path is relative to the project directory and made absolute, so Uri.fromFile gives a
	 * complete file path.
	 */
	private static final File PICTURE = new File("src/main/res/drawable/application_logo.png").getAbsoluteFile();

	private void bind() {
		UserDetails.userId = "13800000000";
		UserDetails.nsrVo = new NsrVo();
	}

	/** Answers the gallery that the screen opened with a picked picture (or a cancel). */
	private void pick(Activity a, int resultCode) {
		// This takes the screen's latest for-result request; checking for ACTION_PICK proves that
		// the screen asked for a picture.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		// The same data is sent whatever the result code, so a cancelled pick must be recognised
		// by its code alone.
		shadowOf(a).receiveResult(asked, resultCode, new Intent().setData(Uri.fromFile(PICTURE)));
	}

	/** The user center's category buttons, with each button's id and name. */
	@Test
	public void userCenterOpensItsScreens() {
		bind();
		UserCenterActivity center = start(UserCenterActivity.class);
		click(center, R.id.top02_imagebutton);
		follow(center, GeRenXinXiActivity.class);
		click(center, R.id.top03_imagebutton);
		follow(center, ZiLiaoShangChanActivity.class);
		// Buttons and categories are paired by index; the last button opens all categories under
		// number "0".
		int[] buttons = { R.id.top04_button01, R.id.top04_button02, R.id.top04_button03,
				R.id.top05_button01, R.id.top05_button02, R.id.top05_button03 };
		String[][] categories = { { "1", "证照类" }, { "2", "身份证明类" }, { "3", "合同类" },
				{ "4", "第三方证明材料" }, { "5", "其它类" }, { "0", "全部" } };
		for (int i = 0; i < buttons.length; i++) {
			click(center, buttons[i]);
			Intent it = shadowOf(center).getNextStartedActivity();
			assertEquals(ZiLiaoTypeListActivity.class.getName(), it.getComponent().getClassName());
			assertEquals(categories[i][0], it.getStringExtra("num"));
			assertEquals(categories[i][1], it.getStringExtra("type"));
		}
	}

	@Test
	public void withoutBoundTaxpayerAskForBinding() {
		// userId is set but no taxpayer is bound, so the guarded buttons should stop at a toast.
		UserDetails.userId = "13800000000";
		UserCenterActivity center = start(UserCenterActivity.class);
		for (int id : new int[] { R.id.top03_imagebutton, R.id.top05_button03 }) {
			// The reset makes each check see the toast from this click and not one left over from
			// the previous loop.
			ShadowToast.reset();
			click(center, id);
			assertEquals("请先进入管理个人信息进行企业绑定!", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(center).getNextStartedActivity());
	}

	/** Photo panel, picked picture as avatar, sex buttons, binding page, back. */
	@Test
	public void personalInfoScreen() {
		GeRenXinXiActivity info = start(GeRenXinXiActivity.class);
		View panel = info.findViewById(R.id.dialogLayout);
		// This image opens the photo panel, and the pick button closes it again before asking for
		// a picture.
		click(info, R.id.top03_imageview03);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(info, R.id.pickPhotoBtn);
		assertEquals(View.GONE, panel.getVisibility());
		pick(info, Activity.RESULT_OK);
		// The decoded picture is kept in the static bitmap, and that same object is the one shown
		// as the avatar.
		assertNotNull(GeRenXinXiActivity.bitmap);
		assertSame(GeRenXinXiActivity.bitmap,
				((BitmapDrawable) ((ImageView) info.findViewById(R.id.top03_imageview01)).getDrawable()).getBitmap());

		// The two sex buttons exclude each other: the pressed one takes its press background and
		// the other goes back to its plain one.
		click(info, R.id.top15_imageview04);
		assertEquals(R.drawable.gerenxinxi_activity_top16_button02_press, background(info, R.id.top15_imageview04));
		assertEquals(R.drawable.gerenxinxi_activity_top16_button01, background(info, R.id.top15_imageview03));
		click(info, R.id.top15_imageview03);
		assertEquals(R.drawable.gerenxinxi_activity_top16_button01_press, background(info, R.id.top15_imageview03));
		assertEquals(R.drawable.gerenxinxi_activity_top16_button02, background(info, R.id.top15_imageview04));

		// Finishing only marks the activity, so its views still take the next click, which opens
		// the binding page.
		click(info, R.id.imageback);
		assertTrue(info.isFinishing());
		click(info, R.id.guanlianqiye02_imageview01);
		assertTrue(follow(info, WebViewActivity.class).getIntent().getStringExtra("url").endsWith("/ssfw/bindUser.html"));
	}

	/**
	 * Returns the drawable resource that the view's background was created from.
	 */
	private int background(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void photoPanelCancelsAndCancelledPickKeepsAvatar() {
		// Cleared so that a bitmap left by an earlier test cannot hide a failure here.
		GeRenXinXiActivity.bitmap = null;
		GeRenXinXiActivity info = start(GeRenXinXiActivity.class);
		click(info, R.id.top03_imageview03);
		// Cancel hides the panel and starts no picker.
		click(info, R.id.cancelBtn);
		assertEquals(View.GONE, info.findViewById(R.id.dialogLayout).getVisibility());
		assertNull(shadowOf(info).getNextStartedActivityForResult());
		click(info, R.id.top03_imageview03);
		click(info, R.id.pickPhotoBtn);
		// A cancelled result gives the error toast and leaves the bitmap empty.
		pick(info, Activity.RESULT_CANCELED);
		assertEquals("图片文件不正确!", ShadowToast.getTextOfLatestToast());
		assertNull(GeRenXinXiActivity.bitmap);
	}

	/** The picture goes up under a yyyyMMddHHmmss name; the server's answer is shown. */
	@Test
	public void uploadSendsPictureUnderTimeName() throws Exception {
		bind();
		reply("/appserver/zlsc/uploadFlzl.do", true, "上传成功", "\"ZL_ID\":\"7\"");
		ZiLiaoShangChanActivity upload = start(ZiLiaoShangChanActivity.class);
		((Spinner) upload.findViewById(R.id.daleiSpinner)).setSelection(2);
		type(upload, R.id.zlmcInfo, "租赁合同");
		click(upload, R.id.pictureImageview);
		pick(upload, Activity.RESULT_OK);
		click(upload, R.id.uploadImageview);
		untilToast("上传成功");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		String body = request("/appserver/zlsc/uploadFlzl.do")[1];
		assertTrue(body.contains("\"dalei\":\"3\""));
		assertTrue(body.contains("\"zlmc\":\"租赁合同\""));
		// The name is 14 digits in yyyyMMddHHmmss form, starting with 20, followed by .jpg.
		assertTrue(body.matches(".*\"fileName\":\"20\\d{12}\\.jpg\".*"));
		// The content must equal the file's bytes in Base64 without line breaks, so the picked
		// file has to be uploaded unchanged.
		assertTrue(body.contains("\"content\":\"" + Base64.encodeToString(Files.readAllBytes(PICTURE.toPath()), Base64.NO_WRAP) + "\""));
	}

	@Test
	public void uploadNeedsNameAndPicture() {
		bind();
		ZiLiaoShangChanActivity upload = start(ZiLiaoShangChanActivity.class);
		click(upload, R.id.uploadImageview);
		// The name is checked before the picture, and neither check sends a request.
		assertEquals("资料名称不能为空!", ShadowToast.getTextOfLatestToast());
		type(upload, R.id.zlmcInfo, "租赁合同");
		click(upload, R.id.uploadImageview);
		assertEquals("请选择图片!", ShadowToast.getTextOfLatestToast());
		assertTrue(requests.isEmpty());
	}
}
