/*
 * Builds requests for the account endpoints: login, sending a registration code, registering, and
 * resetting a password by SMS. Each method fills a map of string fields and posts it through
 * MyHttpClient.postInBackground to the yypt_server_addr resource plus a fixed path. Every call
 * returns at once, and the reply arrives later as a message on the handler passed to the
 * constructor.
 */
package com.mitetia.mobile.gdds.http;

import android.content.Context;
import android.os.Handler;

import com.mitetia.mobile.gdds.R;
import com.mitetia.mobile.gdds.http.util.MyHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台接口（登录、验证码、注册、找回密码）
 */
public class YyptHttpConsole {

	private Context context;
	private Handler handler;

	public YyptHttpConsole(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	// 登录，返回 token
	public void denglu(String userId, String password) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", userId);
		param.put("password", password);
		post("/yypt/denglu.do", param);
	}

	// 发送注册验证码
	public void yanzhengma(String userId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", userId);
		post("/yypt/yanzhengma.do", param);
	}

	// 注册
	public void zhuChe(String userId, String password, String yanzhengma) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", userId);
		param.put("password", password);
		param.put("yanzhengma", yanzhengma);
		post("/yypt/zhuce.do", param);
	}

	// 短信发送新密码
	public void mmzh(String userId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", userId);
		post("/yypt/mmzh.do", param);
	}

	private void post(String path, Map<String, Object> param) {
		// The address is read from resources on each call, so the context has to stay usable for
		// as long as requests are made.
		MyHttpClient.postInBackground(context.getString(R.string.yypt_server_addr)
				+ path, param, handler);
	}
}
