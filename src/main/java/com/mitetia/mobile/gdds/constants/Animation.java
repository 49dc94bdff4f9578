/*
 * Applies the slide transition after an activity is started: TOLEFT brings the new screen in from
 * the right and moves the old one out to the left; any other type leaves the default transition.
 */
package com.mitetia.mobile.gdds.constants;

import android.app.Activity;

import com.mitetia.mobile.gdds.R;

/**
 * 页面切换动画
 */
public class Animation {

	// 新页面从右向左进入
	public static final int TOLEFT = 1;

	public static void startAnimation(Activity activity, int type) {
		if (type == TOLEFT) {
			activity.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}
}
