/*
 * Builds requests for the document service: each method puts its arguments in a map, which
 * MyHttpClient serializes as a JSON body and posts on a background thread to the nf_server_addr
 * resource plus a fixed path. The parsed reply reaches the handler given to the constructor.
 * login's reply sets the session cookie that MyHttpClient then sends with every later request.
 */
package com.mitetia.mobile.gdds.http;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.mitetia.mobile.gdds.R;
import com.mitetia.mobile.gdds.http.util.MyHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 纳服平台接口（登录、资料）
 */
public class NfHttpConsole {

	private Context context;
	private Handler handler;

	public NfHttpConsole(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	// 用平台 token 登录，服务器返回会话
	public void login(String token) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("token", token);
		post("/appserver/system/login.do", param);
	}

	// 资料列表，num 为资料大类ID（"0" 为全部）
	public void listFlzl(String num) {
		Map<String, Object> param = new HashMap<String, Object>();
		// The category id goes in the "dalei" field, so num "1" sends {"dalei":"1"}.
		param.put("dalei", num);
		post("/appserver/zlsc/listFlzl.do", param);
	}

	// 删除资料，ids 以逗号分隔
	public void deleteFlzl(String ids) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("ids", ids);
		post("/appserver/zlsc/deleteFlzl.do", param);
	}

	// 上传资料文件
	public void uploadFlzl(String dalei, String zlmc, String fileName,
			byte[] content) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("dalei", dalei);
		param.put("zlmc", zlmc);
		param.put("fileName", fileName);
		// File bytes travel inside the JSON as Base64 without line breaks; every 3 bytes become 4
		// characters, so the body grows by about a third.
		param.put("content", Base64.encodeToString(content, Base64.NO_WRAP));
		post("/appserver/zlsc/uploadFlzl.do", param);
	}

	private void post(String path, Map<String, Object> param) {
		MyHttpClient.postInBackground(context.getString(R.string.nf_server_addr)
				+ path, param, handler);
	}
}
