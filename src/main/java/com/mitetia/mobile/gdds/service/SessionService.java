/*
 * Keeps the server session alive by posting an empty JSON object to keepSession.do every 25
 * minutes while UserDetails.userId is set, and logs whether the reply's head.operateFlag was true.
 * Starting and stopping go through static methods that share a saved context. onStart schedules at
 * most one Timer, and onDestroy cancels it.
 */
package com.mitetia.mobile.gdds.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.mitetia.mobile.gdds.R;
import com.mitetia.mobile.gdds.http.util.MyHttpClient;
import com.mitetia.mobile.gdds.vo.UserDetails;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

/**
* The Class SessionService.
*/
public class SessionService extends Service {

	/** The Constant log. */
	public static final Logger log = Logger.getLogger(SessionService.class);

	/**
	 * startService saves this and stopService reuses it, so stopService must not run before the
	 * first start.
	 */
	private static Context createCtx;

	/**
	 * Start service.
	 * 
	 * @param ctx
	 *        the ctx
	 */
	public static void startService(Context ctx) {
		createCtx = ctx;
		createCtx.startService(new Intent(createCtx, SessionService.class));
	}

	/**
	 * Stop service.
	 */
	public static void stopService() {
		if (log.isDebugEnabled()) {
			log.debug("==SessionService stop====");
		}
		createCtx.stopService(new Intent(createCtx, SessionService.class));
	}

	/** The timer. */
	private Timer timer; // 计时器

	/** The has started. */
	private boolean hasStarted = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		if (log.isDebugEnabled()) {
			log.debug("SessionService onDestroy");
		}
		if (hasStarted) {
			timer.cancel();
			hasStarted = false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startid) {
		if (log.isDebugEnabled()) {
			log.debug("SessionService onStart");
		}

		// hasStarted keeps a repeated start from scheduling a second timer.
		if (!hasStarted) {
			TimerTask task = new TimerTask() {
				public void run() {
					if (UserDetails.userId != null) {
						try {
							MyHttpClient httpClient = new MyHttpClient();

							Map<String, Object> param = new HashMap<String, Object>();

							// The empty HashMap serialises to "{}", so the request body is an
							// empty JSON object.
							httpClient.post(getString(R.string.nf_server_addr)
									+ "/appserver/system/keepSession.do",
									new ObjectMapper()
											.writeValueAsString(param));
							String responseContent = httpClient
									.getResponseContent();
							ObjectMapper objectMapper = new ObjectMapper();
							Map<String, Object> ret = objectMapper.readValue(
									responseContent, Map.class);
							Map<String, Object> head = (Map<String, Object>) ret
									.get("head");
							// Anything other than a case-insensitive "true", including a missing
							// flag, counts as a timed-out session; only the debug message differs.
							Boolean operateFlag = Boolean.valueOf(String
									.valueOf(head.get("operateFlag")));
							if (operateFlag) {
								if (log.isDebugEnabled()) {
									log.debug("session保持成功！");
								}
							} else {
								if (log.isDebugEnabled()) {
									log.debug("session已超时！");
								}
							}

						} catch (Exception e) {
							// Failures are only printed, and the next tick tries again.
							e.printStackTrace();
						}
					}
				}
			};
			timer = new Timer();
			// 25 × 60 × 1000 = 1,500,000 ms for both delay and period, so the first ping comes 25
			// minutes after start.
			timer.schedule(task, 25 * 60 * 1000, 25 * 60 * 1000); // 25分钟执行一次

			hasStarted = true;
		}
	}

}
