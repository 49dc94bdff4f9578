/*
 * Shows the sheshuifuwu_activity layout with the bottom bar and the "zrrfuwu" menu; NoticeService
 * names this class for type "2" items.
 */
package com.mitetia.mobile.gdds.sheshui;

import android.content.Context;

import com.mitetia.mobile.gdds.application.BaseActivity;

/**
 * 税务服务自然人页面
 */
public class ZrrActivity extends BaseActivity {

	@Override
	protected void init() {
		super.initBottom();
		super.initMenu("zrrfuwu");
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
