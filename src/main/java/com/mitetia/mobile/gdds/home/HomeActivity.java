/*
 * Home screen: BaseActivity inflates the "home_activity" layout, and init only wires the bottom
 * navigation, which highlights the home button because no other screen name is passed in.
 */
package com.mitetia.mobile.gdds.home;

import android.content.Context;

import com.mitetia.mobile.gdds.application.BaseActivity;

/**
 * 首页
 */
public class HomeActivity extends BaseActivity {

	@Override
	protected void init() {
		super.initBottom();
	}

	@Override
	protected String getThisActivityLayoutName() {
		return "home_activity";
	}

	@Override
	protected Context getThisActivityContext() {
		return this;
	}
}
