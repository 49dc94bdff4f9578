/*
 * Posts JSON bodies over HttpURLConnection and keeps one process-wide session cookie. The first
 * part of a Set-Cookie reply replaces the stored cookie, and that cookie is sent on every later
 * request; its value is also copied to JavaScriptObject.sessionId for the web pages.
 * postInBackground runs one request on a new thread, serializing the parameter map and parsing the
 * reply with Jackson. It then posts the result to the handler as message 0, substituting a head
 * with operateFlag false on any exception.
 */
package com.mitetia.mobile.gdds.http.util;

import android.os.Handler;

import com.mitetia.mobile.gdds.javascript.JavaScriptObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * HTTP 请求，保存服务器给的会话 cookie 用于以后所有请求
 */
public class MyHttpClient {

	// 会话 cookie，如 JSESSIONID=...
	private static String cookie;

	private String responseContent;

	/**
	 * POST 请求，body 为 JSON，可为 null
	 */
	public void post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Content-Type",
				"application/json; charset=UTF-8");
		// Until a login reply sets the cookie, requests carry no Cookie header.
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		if (body != null) {
			os.write(body.getBytes("UTF-8"));
		}
		os.close();
		String setCookie = conn.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			// Keeps only the name=value pair before the first ';': "JSESSIONID=s3; Path=/" is
			// stored as "JSESSIONID=s3", and sessionId becomes "s3".
			cookie = setCookie.split(";")[0];
			JavaScriptObject.sessionId = cookie.substring(cookie.indexOf("=") + 1);
		}
		// An error status of 400 or above makes getInputStream throw an IOException, which
		// postInBackground turns into the failure head.
		responseContent = new String(readAll(conn.getInputStream()), "UTF-8");
	}

	/**
	 * 读出并关闭输入流
	 */
	public static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies in 4096-byte chunks until read reports the end of the stream.
		for (int n; (n = is.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		is.close();
		return out.toByteArray();
	}

	public String getResponseContent() {
		return responseContent;
	}

	/**
	 * 在后台线程请求，把解析后的返回（head, data）交给 handler；失败时 head.operateFlag 为 false
	 */
	public static void postInBackground(final String url,
			final Map<String, Object> param, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> ret;
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					MyHttpClient httpClient = new MyHttpClient();
					httpClient.post(url, objectMapper.writeValueAsString(param));
					ret = objectMapper.readValue(httpClient.getResponseContent(),
							Map.class);
				} catch (Exception e) {
					e.printStackTrace();
					Map<String, Object> head = new HashMap<String, Object>();
					head.put("operateFlag", false);
					head.put("operateDesc", "网络连接失败，请稍后再试！");
					ret = new HashMap<String, Object>();
					ret.put("head", head);
				}
				// The message is sent from the background thread but handled on the handler's own
				// looper, so a handler created on the main thread may update views.
				handler.obtainMessage(0, ret).sendToTarget();
			}
		}.start();
	}
}
