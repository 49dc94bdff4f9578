/*
 * Shows the sheshuifuwu_activity layout with the bottom bar and the "qynsrfuwu" menu;
 * NoticeService names this class for type "1" items.
 */
package com.mitetia.mobile.gdds.sheshui;

import android.content.Context;

import com.mitetia.mobile.gdds.application.BaseActivity;

/**
 * 税务服务企业纳税人页面
 */
public class QyNsrActivity extends BaseActivity {
	@Override
	protected void init() {
		super.initBottom();
		super.initMenu("qynsrfuwu");
	}

	@Override
	protected String getThisActivityLayoutName() {
		return "sheshuifuwu_activity";
	}

	@Override
	protected Context getThisActivityContext() {
		return this;
	}
}
