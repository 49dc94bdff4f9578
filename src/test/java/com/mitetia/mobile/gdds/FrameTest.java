/*
 * Drives the app's screens under Robolectric with the helpers inherited from AppTestCase: start
 * opens a screen, click presses a view, and follow checks which activity was started next. It
 * checks the tab bar's navigation between home, login, user center and the service screens. The
 * static UserDetails.userId decides whether the user-center tab asks for a login, and the tests
 * set it directly. It also checks that CheckDisplay picks a layout variant by display width, that
 * back closes only the newest screen, and that SystemDateFormat's main prints the current time.
 */
package com.mitetia.mobile.gdds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mitetia.mobile.gdds.home.HomeActivity;
import com.mitetia.mobile.gdds.login.LoginActivity;
import com.mitetia.mobile.gdds.sheshui.QyNsrActivity;
import com.mitetia.mobile.gdds.sheshui.ZrrActivity;
import com.mitetia.mobile.gdds.user.UserCenterActivity;
import com.mitetia.mobile.gdds.util.CheckDisplay;
import com.mitetia.mobile.gdds.util.SystemDateFormat;
import com.mitetia.mobile.gdds.vo.UserDetails;
import com.mitetia.mobile.gdds.webview.WebViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class FrameTest extends AppTestCase {

	@Test
	public void userCenterTabAsksForLoginUntilLoggedIn() {
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.bottom_usercenter);
		// With no userId the tab shows a dialog instead of starting a screen; the null check below
		// confirms that nothing was launched.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
		click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)); // 是
		// Confirming the dialog is what opens the login screen.
		follow(home, LoginActivity.class);

		// Once userId is set, the same tab goes straight to the user center with no dialog.
		UserDetails.userId = "13800000000";
		click(home, R.id.bottom_usercenter);
		follow(home, UserCenterActivity.class);
		click(home, R.id.bottom_zrr);
		follow(home, ZrrActivity.class);
	}

	/** Each service screen shows its own menu; an item opens its page with the screen's tab. */
	@Test
	public void serviceMenuItemOpensPageWithItsTab() {
		ZrrActivity zrr = start(ZrrActivity.class);
		// Each service screen hides the other screen's menu panel, so only its own items can be
		// pressed.
		assertEquals(View.GONE, zrr.findViewById(R.id.qynsrfuwu).getVisibility());
		QyNsrActivity qy = start(QyNsrActivity.class);
		assertEquals(View.GONE, qy.findViewById(R.id.zrrfuwu).getVisibility());
		assertTrue(qy.findViewById(R.id.bottom_qynsr).isSelected());
		// The first child of the QyNsr menu is the item that leads to the page checked below.
		click(((ViewGroup) qy.findViewById(R.id.qynsrfuwu)).getChildAt(0));
		WebViewActivity page = follow(qy, WebViewActivity.class);
		// The URL carries nsrType=1 for the QyNsr screen and points at the local server the tests
		// answer from.
		assertEquals("http://localhost:18080/appserver/assets/bsfw/bstx.html?nsrType=1",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		// The opened page keeps the QyNsr tab selected rather than falling back to home.
		assertTrue(page.findViewById(R.id.bottom_qynsr).isSelected());
		assertFalse(page.findViewById(R.id.bottom_home).isSelected());
	}

	@Test
	public void layoutFollowsDisplayWidthBucket() {
		// Each pair is a Robolectric width qualifier and the layout suffix it should pick; for
		// example w400dp must give home_activity_480.
		String[][] widths = { { "w320dp", "320" }, { "w400dp", "480" }, { "w540dp", "540" },
				{ "w600dp", "720" }, { "w1000dp", "1080" } };
		for (String[] w : widths) {
			// Height stays at 1200dp, so only the width changes from one run to the next.
			RuntimeEnvironment.setQualifiers(w[0] + "-h1200dp");
			Activity a = start(HomeActivity.class);
			// checkDisplay returns a layout resource id, which is turned back into its entry name
			// for the comparison.
			int id = CheckDisplay.checkDisplay(a.getWindowManager().getDefaultDisplay(), "home_activity", a);
			assertEquals("home_activity_" + w[1], a.getResources().getResourceEntryName(id));
			assertTrue(a.findViewById(R.id.bottom_home).isSelected());
		}
	}

	@Test
	public void backClosesNewestScreen() {
		HomeActivity home = start(HomeActivity.class);
		// Login is started on top of home, so back has two screens to choose between.
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.imageback);
		assertTrue(login.isFinishing());
		assertFalse(home.isFinishing());
	}

	/** Run on its own, SystemDateFormat prints the time now. */
	@Test
	public void systemDateFormatPrintsNow() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped so that main's output can be read back.
		System.setOut(new PrintStream(printed));
		try {
			SystemDateFormat.main(new String[0]);
		} finally {
			// Restoring in finally keeps later output from being captured even if main throws.
			System.setOut(out);
		}
		// Parsing with the same pattern fails with a ParseException if the printed text has
		// another format.
		long at = new SimpleDateFormat("yyyyMMddHHmmss").parse(printed.toString().trim()).getTime();
		// The 3 second margin covers the time between printing and reading the clock here.
		assertTrue(Math.abs(System.currentTimeMillis() - at) < 3000);
	}
}
