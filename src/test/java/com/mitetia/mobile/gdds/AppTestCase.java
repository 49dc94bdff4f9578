/*
 * Base for Robolectric tests that drive the app against a local HttpServer. Before each test it
 * clears the static login, document and JavaScript state. It then starts a server that records
 * each request's path, body and Cookie header, answers with the bytes registered for the path or
 * 404, and issues a new session cookie on login paths. Helpers register JSON replies, find the
 * first request to a path, run the main looper until a condition holds, and start, follow and
 * click through activities; the server stops after each test.
 */
package com.mitetia.mobile.gdds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mitetia.mobile.gdds.constants.Constant;
import com.mitetia.mobile.gdds.javascript.JavaScriptObject;
import com.mitetia.mobile.gdds.service.NoticeService;
import com.mitetia.mobile.gdds.vo.UserDetails;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs each test in the app's host, with a small server of the test's own on the configured port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** Replies by path; requests as {path, body, cookie}. */
	protected final Map<String, byte[]> replies = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Synchronized because the server handler adds entries on its own thread while the test reads
	 * them.
	 */
	protected final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());
	private HttpServer server;

	@Before
	public void resetApp() throws Exception {
		// These statics outlive a single test in the same process, so each one is reset before any
		// activity starts.
		UserDetails.userId = null;
		UserDetails.nsrVo = null;
		UserDetails.zrrVo = null;
		Constant.init();
		JavaScriptObject.NativeValue = "";
		JavaScriptObject.sessionId = "";
		NoticeService.noticeIds.clear();
		// The port is fixed, so a test can bind it only after the previous server has been stopped
		// in stopServer.
		server = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			requests.add(new String[] { path, body.toString("UTF-8"),
					exchange.getRequestHeaders().getFirst("Cookie") });
			byte[] reply = replies.get(path);
			if (path.endsWith("/system/login.do")) {
				// The cookie value numbers the request, so the third request gets "JSESSIONID=s3"
				// and sessions can be told apart.
				exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s" + requests.size() + "; Path=/");
			}
			// A length of -1 sends no body, which goes with the 404 case; the app then sees an
			// error status.
			exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
			if (reply != null) {
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	protected void reply(String path, boolean ok, String desc, String data) throws Exception {
		// Builds the reply shape MyHttpClient parses; desc and data are inserted as raw text, so
		// they must already fit into JSON, and data "" gives an empty data object.
		replies.put(path, ("{\"head\":{\"operateFlag\":" + ok + ",\"operateDesc\":\"" + desc
				+ "\"},\"data\":{" + data + "}}").getBytes("UTF-8"));
	}

	protected String[] request(String path) {
		for (String[] r : requests) {
			if (r[0].equals(path)) {
				return r;
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds, as replies arrive from background threads. */
	protected void until(Callable<Boolean> condition) throws Exception {
		// Allows up to 500 rounds with a 10 ms sleep each, about five seconds plus looper time,
		// before failing.
		for (int i = 0; i < 500; i++) {
			// Idling first delivers handler messages that background HTTP threads have posted.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("condition not reached");
	}

	protected void untilToast(String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	protected <T extends Activity> T start(Class<T> activity) {
		return start(activity, null);
	}

	/** Starts the activity that the last one opened, with the intent it was given. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// The next activity is built with the same intent, so it reads its extras as it would in
		// the app.
		return start(expected, next);
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	protected void click(View v) {
		v.performClick();
		// Idling after the click runs anything the click queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
