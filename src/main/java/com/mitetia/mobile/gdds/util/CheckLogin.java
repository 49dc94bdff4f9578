/*
 * Shows a login prompt where only 是 (the negative button) acts: it starts LoginActivity from the
 * given context with the left-slide animation. 否 just closes the dialog.
 */
package com.mitetia.mobile.gdds.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.mitetia.mobile.gdds.constants.Animation;
import com.mitetia.mobile.gdds.login.LoginActivity;

public class CheckLogin {

	/**
	 * Holds the last context passed in; the 是 handler reads it when tapped.
	 */
	public static Context context;

	/****
	 * 检查登陆提示框 
	 * @param con 传入的activity
	 */
	public static void showLoginDialog(Context con) {
		context = con;
		// 构造登录提示对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("登录提示").setMessage("请登录以后使用，立即登录吗?")
				.setPositiveButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					    Intent intent = new Intent(context,LoginActivity.class);
					    context.startActivity(intent);
					    // This cast requires the context to be an Activity.
					    Animation.startAnimation((Activity)context,Animation.TOLEFT);
					}
				});
		builder.show();
	}
}
