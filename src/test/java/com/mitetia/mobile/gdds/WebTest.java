/*
 * Tests the background notice and keep-alive services, the web page screen with its
 * JavaScriptObject bridge, and the barcode scanner. tick runs a service's timer task directly
 * through reflection, so no test waits for the timer. UserDetails and JavaScriptObject's static
 * NativeValue and sessionId are shared state: the bridge, the login and the scanner write them,
 * and the tests read them. The scanner is fed preview frames with a code drawn by ZXing.
 */
package com.mitetia.mobile.gdds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.mitetia.mobile.gdds.barcode.CaptureActivity;
import com.mitetia.mobile.gdds.http.NfHttpConsole;
import com.mitetia.mobile.gdds.javascript.JavaScriptObject;
import com.mitetia.mobile.gdds.login.LoginManager;
import com.mitetia.mobile.gdds.service.NoticeService;
import com.mitetia.mobile.gdds.service.SessionService;
import com.mitetia.mobile.gdds.sheshui.ZrrActivity;
import com.mitetia.mobile.gdds.vo.NsrVo;
import com.mitetia.mobile.gdds.vo.UserDetails;
import com.mitetia.mobile.gdds.vo.ZrrVo;
import com.mitetia.mobile.gdds.webview.WebViewActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WebTest extends AppTestCase {

	/** Runs a service's timer task (its first anonymous class) at once instead of waiting its minutes. */
	private void tick(Object service) throws Exception {
		// The task is looked up by its compiled name ending in "$1", and its constructor takes the
		// enclosing service. Adding another anonymous class ahead of it in the service would point
		// this at the wrong class.
		Constructor<?> task = Class.forName(service.getClass().getName() + "$1")
				.getDeclaredConstructor(service.getClass());
		task.setAccessible(true);
		((Runnable) task.newInstance(service)).run();
	}

	/**
	 * Every notification posted so far, across all ticks.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * The reply wraps a single notice under the given type key. zw is inserted as raw JSON, so
	 * passing "null" sends a null body.
	 */
	private void replyNotice(String type, String txid, String zw) throws Exception {
		reply("/appserver/txfw/getMyNewTxfw.do", true, "查询成功", "\"" + type + "\":{\"txid\":\"" + txid
				+ "\",\"bt\":\"申报提醒\",\"zw\":" + zw + ",\"fssj\":\"2026-12-01 09:00:00\"}");
	}

	/** A new notice becomes a notification that opens its page with the right tab, once. */
	@Test
	public void noticeBecomesNotificationOnce() throws Exception {
		// A zrr binding lets the notice tick run, since ticksWaitForLoginAndBinding shows that
		// nothing is asked without one.
		UserDetails.zrrVo = new ZrrVo();
		NoticeService service = Robolectric.buildService(NoticeService.class).create().get();
		replyNotice("2", "t9", "\"本月申报截止\"");
		tick(service);
		// The second tick gets the same txid t9 and must not post a second notification.
		tick(service);
		assertEquals(1, notifications().size());
		Notification notice = notifications().get(0);
		assertEquals("申报提醒", notice.tickerText);
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		// The page URL is built from the type and txid: type 2 with txid t9 gives
		// nsrType=2&txid=t9.
		assertTrue(open.getStringExtra("url").endsWith("/appserver/assets/bsfw/bstxZw.html?nsrType=2&txid=t9"));
		WebViewActivity page = start(WebViewActivity.class, open);
		assertTrue(page.findViewById(R.id.bottom_zrr).isSelected());
		assertEquals(ZrrActivity.class.getName(), open.getStringExtra("currentBottomActivityName"));

		// A type 1 notice with a null body adds no notification while only the zrr binding is set.
		replyNotice("1", "t10", "null");
		tick(service);
		assertEquals(1, notifications().size());
	}

	/** The notice and keep-alive ticks ask nothing while nobody is bound or logged in. */
	@Test
	public void ticksWaitForLoginAndBinding() throws Exception {
		tick(Robolectric.buildService(NoticeService.class).create().get());
		// With no userId and no binding, neither tick sends a request.
		tick(Robolectric.buildService(SessionService.class).create().get());
		assertTrue(requests.isEmpty());
	}

	/** The keep-alive request carries the session the login got. */
	@Test
	public void keepAliveCarriesLoginSession() throws Exception {
		reply("/appserver/system/login.do", true, "登录成功", "\"userId\":\"13800000000\"");
		reply("/appserver/system/keepSession.do", true, "会话已保持", "");
		// The service login is called directly with token t1. until waits for the request to be
		// recorded and for the sessionId to be filled.
		new NfHttpConsole(RuntimeEnvironment.getApplication(), new Handler()).login("t1");
		until(() -> request("/appserver/system/login.do") != null && !"".equals(JavaScriptObject.sessionId));
		// userId is set so that the keep-alive tick goes ahead.
		UserDetails.userId = "13800000000";
		tick(Robolectric.buildService(SessionService.class).create().get());
		String[] keep = request("/appserver/system/keepSession.do");
		// The keep-alive body is empty JSON, and index 2 of the record holds the cookie.
		assertEquals("{}", keep[1]);
		assertEquals("JSESSIONID=s1", keep[2]);
	}

	/** The page's bridge. */
	@Test
	public void pageBridge() throws Exception {
		String url = "http://localhost:18080/appserver/assets/ssfw/bindUser.html";
		WebViewActivity page = start(WebViewActivity.class, new Intent().putExtra("url", url));
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The bridge is registered under the name "JavaScriptObject", so the page's scripts can
		// call it.
		assertTrue(web.getSettings().getJavaScriptEnabled());
		JavaScriptObject js = (JavaScriptObject) shadowOf(web).getJavascriptInterface("JavaScriptObject");

		// The setters write straight into UserDetails, and null arguments clear the stored
		// objects.
		js.setNsrVo("440100", "甲公司");
		js.setZrrVo("440102", "张三");
		assertEquals("甲公司", UserDetails.nsrVo.getNsrmc());
		assertEquals("440102", UserDetails.zrrVo.getNsrsbh());
		js.setNsrVo(null, null);
		js.setZrrVo(null, null);
		assertNull(UserDetails.nsrVo);
		assertNull(UserDetails.zrrVo);

		JavaScriptObject.NativeValue = "old";
		// scan clears any old NativeValue before opening the scanner, so the page cannot read a
		// stale result. The format is passed on as the characterSet extra.
		js.scan("Code_128");
		assertEquals("", js.getNativeValue());
		Intent scan = shadowOf(page).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("Code_128", scan.getStringExtra("characterSet"));

		js.pickPhoto();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		Uri picked = Uri.parse("content://media/external/images/media/5");
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked URI, as text, becomes the native value.
		assertEquals(picked.toString(), js.getNativeValue());

		reply("/yypt/denglu.do", true, "登录成功", "\"token\":\"t1\"");
		reply("/appserver/system/login.do", true, "登录成功", "\"userId\":\"13800000000\"");
		// A login run from the page updates the session that the bridge reports.
		LoginManager.login(page, "13800000000", "Abc12345");
		untilToast("登录成功！");
		assertEquals("s2", js.getSessionId());

		js.back();
		assertTrue(page.isFinishing());
	}

	private void show(CaptureActivity scanner, BarcodeFormat format, String text) throws Exception {
		// The scanner's private camera is read so that frames can be pushed into its preview
		// callback.
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scanner);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A YUV 4:2:0 preview frame is width*height luma bytes plus half as many chroma bytes; a
		// 640x480 preview, for example, gives 460800 bytes. Filling with 255 makes the luma plane
		// white.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		if (format != null) {
			// The code is drawn at half the preview size and offset by a quarter in each
			// direction, so it sits centred; at 640x480 that is 320x240 starting at (160, 120).
			// Only the luma plane is drawn, with dark modules set to 0, and a null format leaves a
			// blank frame.
			BitMatrix code = new MultiFormatWriter().encode(text, format, size.width / 2, size.height / 2);
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						frame[(y + size.height / 4) * size.width + x + size.width / 4] = 0;
					}
				}
			}
		}
		// The frame goes to the preview callback as if the camera had delivered it.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/** A QR code in the preview becomes the native value. */
	@Test
	public void scanReadsQrCode() throws Exception {
		CaptureActivity scanner = start(CaptureActivity.class, new Intent().putExtra("characterSet", "QRCode"));
		show(scanner, BarcodeFormat.QR_CODE, "440100123456789");
		// A QR read under a QRCode request stores the text and closes the scanner.
		assertEquals("440100123456789", JavaScriptObject.NativeValue);
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void scanReadsOnlyTheNamedFormat() throws Exception {
		CaptureActivity scanner = start(CaptureActivity.class, new Intent().putExtra("characterSet", "Code_128"));
		// A blank frame and a QR frame under a Code_128 request leave the value empty and the
		// scanner open; only the Code 128 frame is read.
		show(scanner, null, null);
		show(scanner, BarcodeFormat.QR_CODE, "440100123456789");
		assertEquals("", JavaScriptObject.NativeValue);
		assertFalse(scanner.isFinishing());
		show(scanner, BarcodeFormat.CODE_128, "ABC-123");
		assertEquals("ABC-123", JavaScriptObject.NativeValue);
	}
}
