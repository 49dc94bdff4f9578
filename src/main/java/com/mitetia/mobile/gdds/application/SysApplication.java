/*
 * Application object that exposes itself through a static instance set in onCreate, starts the
 * session and notice services, and keeps the open activities in opening order. BaseActivity adds
 * each screen on create and removes it on destroy, and back finishes the last one added, doing
 * nothing when the list is empty.
 */
package com.mitetia.mobile.gdds.application;

import android.app.Activity;
import android.app.Application;

import com.mitetia.mobile.gdds.service.NoticeService;
import com.mitetia.mobile.gdds.service.SessionService;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序类，保存打开的页面
 */
public class SysApplication extends Application {

	private static SysApplication instance;

	// 打开的页面，最新的在最后
	private List<Activity> activityList = new LinkedList<Activity>();

	public static SysApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 会话保持和通告服务，未登录时什么也不做
		SessionService.startService(this);
		NoticeService.startService(this);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭最新打开的页面
	 */
	public void back() {
		if (!activityList.isEmpty()) {
			activityList.get(activityList.size() - 1).finish();
		}
	}
}
