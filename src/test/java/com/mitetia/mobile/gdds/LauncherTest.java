/*
 * Finds the launcher activity that the manifest declares, starts it with Robolectric, and checks
 * that it is HomeActivity showing the tab bar. The visible texts are printed as a plain screen
 * dump. The test also checks that launching starts SessionService and then NoticeService, in that
 * order. Unlike the other tests it does not extend AppTestCase and runs with RobolectricTestRunner
 * directly.
 */
package com.mitetia.mobile.gdds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitetia.mobile.gdds.home.HomeActivity;
import com.mitetia.mobile.gdds.service.NoticeService;
import com.mitetia.mobile.gdds.service.SessionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The README's way to run the app in its host (beside the running server stand-in, so it opens no
 * port of its own): starts the launcher activity and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherOpensHomeWithTabBar() throws Exception {
		// Limiting MAIN plus LAUNCHER to the app's own package makes resolveActivity return the
		// app's entry point and no other.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		@SuppressWarnings("unchecked")
		Class<Activity> launcher = (Class<Activity>) Class.forName(info.activityInfo.name);
		// setup runs the activity through create, start and resume, so the first screen is laid
		// out before it is read.
		Activity first = Robolectric.buildActivity(launcher, main).setup().get();
		assertTrue(first instanceof HomeActivity);
		StringBuilder screen = new StringBuilder();
		print(first.getWindow().getDecorView(), screen);
		System.out.println("First screen: " + info.activityInfo.name + "\n" + screen);
		// The tab labels must appear in screen order, with only the first one marked as selected.
		assertTrue(screen.toString().contains("[首页]* [企业纳税人] [自然人] [用户中心]"));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// getNextStartedService removes each service in the order it was started, so these two
		// checks also fix the start order.
		assertEquals(SessionService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(NoticeService.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}

	/** Shown texts in screen order; a selected one is marked with *. */
	private static void print(View v, StringBuilder out) {
		// isShown also looks at ancestors, so text inside a hidden group is left out as well.
		if (v instanceof TextView && v.isShown()) {
			out.append('[').append(((TextView) v).getText()).append(v.isSelected() ? "]* " : "] ");
		} else if (v instanceof ViewGroup) {
			// Children are visited depth first in layout order, which is what puts the texts in
			// screen order. Views that are neither text nor groups add nothing.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
