/*
 * Base for the app's screens: onCreate registers the activity with SysApplication, sets a layout
 * that CheckDisplay picks from the subclass's layout name and context, then calls the subclass's
 * init so it can look up views. Subclasses may call initBottom to wire the bottom navigation and
 * initMenu to wire a menu whose entries open web pages in WebViewActivity. The menu passes this
 * activity's class name along, so the web page highlights the same bottom button. onDestroy
 * removes the activity from SysApplication's list, which SysApplication.back reads to find the
 * newest screen.
 */
package com.mitetia.mobile.gdds.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.mitetia.mobile.gdds.R;
import com.mitetia.mobile.gdds.constants.Animation;
import com.mitetia.mobile.gdds.home.HomeActivity;
import com.mitetia.mobile.gdds.sheshui.QyNsrActivity;
import com.mitetia.mobile.gdds.sheshui.ZrrActivity;
import com.mitetia.mobile.gdds.user.UserCenterActivity;
import com.mitetia.mobile.gdds.util.CheckDisplay;
import com.mitetia.mobile.gdds.util.CheckLogin;
import com.mitetia.mobile.gdds.vo.UserDetails;
import com.mitetia.mobile.gdds.webview.WebViewActivity;

/**
 * 所有页面的父类
 */
public abstract class BaseActivity extends Activity {

	// 底部导航的按钮及其页面
	private int[] bottomIds = { R.id.bottom_home, R.id.bottom_qynsr,
			R.id.bottom_zrr, R.id.bottom_usercenter };
	/**
	 * Parallel to bottomIds: index i pairs a button id with the activity it opens, so both arrays
	 * must keep the same length and order.
	 */
	private Class<?>[] bottomActivities = { HomeActivity.class,
			QyNsrActivity.class, ZrrActivity.class, UserCenterActivity.class };

	/**
	 * 初始化数据及控件
	 */
	protected abstract void init();

	/**
	 * 返回当前 activity 的布局文件名称
	 */
	protected abstract String getThisActivityLayoutName();

	/**
	 * 返回当前 activity 的上下文环境
	 */
	protected abstract Context getThisActivityContext();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		// 根据屏幕宽度选择布局
		setContentView(CheckDisplay.checkDisplay(getWindowManager()
				.getDefaultDisplay(), getThisActivityLayoutName(),
				getThisActivityContext()));
		// init runs only after setContentView, so findViewById calls in subclasses see the chosen
		// layout.
		init();
	}

	@Override
	protected void onDestroy() {
		SysApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 底部导航
	 */
	protected void initBottom() {
		// A screen opened from a menu carries its opener's class name, so the opener's bottom
		// button stays highlighted; without the extra, the activity's own class is matched.
		String current = getIntent().getStringExtra("currentBottomActivityName");
		if (current == null) {
			current = getClass().getName();
		}
		for (int i = 0; i < bottomIds.length; i++) {
			final Class<?> activity = bottomActivities[i];
			View bottom = findViewById(bottomIds[i]);
			bottom.setSelected(activity.getName().equals(current));
			bottom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 用户中心需要登录
					if (activity == UserCenterActivity.class
							&& UserDetails.userId == null) {
						// Reached only for the user center while no user is logged in; the login
						// dialog shows instead of navigation.
						CheckLogin.showLoginDialog(BaseActivity.this);
					} else {
						startActivity(new Intent(BaseActivity.this, activity));
						Animation.startAnimation(BaseActivity.this,
								Animation.TOLEFT);
					}
				}
			});
		}
	}

	/**
	 * 显示名为 name 的菜单，每一项的 tag 是要打开的页面
	 */
	protected void initMenu(String name) {
		ViewGroup menu = (ViewGroup) findViewById(getResources().getIdentifier(
				name, "id", getPackageName()));
		menu.setVisibility(View.VISIBLE);
		for (int i = 0; i < menu.getChildCount(); i++) {
			menu.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BaseActivity.this,
							WebViewActivity.class);
					// Each entry's tag is appended to the server address resource, so a tag such
					// as "/a.do" opens that address followed by "/a.do".
					intent.putExtra("url", getString(R.string.nf_server_addr)
							+ v.getTag());
					intent.putExtra("currentBottomActivityName",
							BaseActivity.this.getClass().getName());
					startActivity(intent);
					Animation.startAnimation(BaseActivity.this,
							Animation.TOLEFT);
				}
			});
		}
	}
}
