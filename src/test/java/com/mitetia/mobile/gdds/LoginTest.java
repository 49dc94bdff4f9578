/*
 * Tests the login, registration and password recovery screens against answers that each test sets
 * per server path with reply. A test types into the form, presses a button, and waits with
 * untilToast for the result, which arrives later. request(path) returns what the app sent to that
 * path, with the body at index 1. Login takes two steps: the denglu.do reply gives a token, and
 * login.do, called with that token, fills UserDetails. Form checks run before any request, each
 * one reported by a toast in a fixed order. The SMS buttons keep a one-minute gap that starts only
 * after a send succeeds.
 */
package com.mitetia.mobile.gdds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import com.mitetia.mobile.gdds.home.HomeActivity;
import com.mitetia.mobile.gdds.login.LoginActivity;
import com.mitetia.mobile.gdds.login.PasswordActivity;
import com.mitetia.mobile.gdds.login.RegisterActivity;
import com.mitetia.mobile.gdds.user.UserCenterActivity;
import com.mitetia.mobile.gdds.vo.UserDetails;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

	/**
	 * Both login steps succeed. The second answer carries userId and the nsr and zrr binding
	 * blocks that the tests read back from UserDetails.
	 */
	private void replyLogin() throws Exception {
		reply("/yypt/denglu.do", true, "登录成功", "\"token\":\"t1\"");
		reply("/appserver/system/login.do", true, "登录成功", "\"userId\":\"13800000000\","
				+ "\"nsrBindInfo\":\"1\",\"nsrYh\":{\"nsrsbh\":\"440100\",\"yhmc\":\"甲公司\"},"
				+ "\"zrrBindInfo\":\"1\",\"zrrYh\":{\"nsrsbh\":\"440102\",\"yhmc\":\"张三\"}}");
	}

	/** Platform login, then service login with its token; binding info lands in UserDetails. */
	@Test
	public void loginReachesUserCenterAndRemembersUser() throws Exception {
		replyLogin();
		LoginActivity login = start(LoginActivity.class);
		// The password field is masked.
		assertTrue(((TextView) login.findViewById(R.id.passwordInfo)).getTransformationMethod()
				instanceof PasswordTransformationMethod);
		type(login, R.id.userIDInfo, "13800000000");
		type(login, R.id.passwordInfo, "Abc12345");
		click(login, R.id.top08_imageview);
		// The toast only appears once both replies have been handled, so waiting on it orders the
		// checks below.
		untilToast("登录成功！");
		assertTrue(request("/yypt/denglu.do")[1].contains("\"password\":\"Abc12345\""));
		// The second step sends nothing but the token that the first step returned.
		assertEquals("{\"token\":\"t1\"}", request("/appserver/system/login.do")[1]);
		assertEquals("13800000000", UserDetails.userId);
		assertEquals("440100", UserDetails.nsrVo.getNsrsbh());
		// The yhmc of the reply is what getNsrmc returns.
		assertEquals("甲公司", UserDetails.nsrVo.getNsrmc());
		assertEquals("张三", UserDetails.zrrVo.getNsrmc());
		// The progress dialog is closed once the login has finished.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		follow(login, UserCenterActivity.class);

		// Clearing userId lets the login screen open instead of sending the user home. The
		// prefilled field shows that the last user id was remembered.
		UserDetails.userId = null;
		LoginActivity again = start(LoginActivity.class);
		assertEquals("13800000000", ((TextView) again.findViewById(R.id.userIDInfo)).getText().toString());
	}

	@Test
	public void emptyFieldsAreToldInOrder() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.top08_imageview);
		// The user name is checked before the password.
		assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.userIDInfo, "13800000000");
		click(login, R.id.top08_imageview);
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		// No request is sent while a field is empty.
		assertTrue(requests.isEmpty());
	}

	@Test
	public void failuresShowTheirReasonAndCloseTheDialog() throws Exception {
		// A refusal from the platform shows the server's own message word for word.
		reply("/yypt/denglu.do", false, "密码错误", "");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.userIDInfo, "13800000000");
		type(login, R.id.passwordInfo, "wrong");
		click(login, R.id.top08_imageview);
		untilToast("密码错误");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Without a reply the request fails, and the app shows its generic network message
		// instead.
		replies.remove("/yypt/denglu.do"); // no answer: the request fails
		click(login, R.id.top08_imageview);
		untilToast("网络连接失败，请稍后再试！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Here the platform step succeeds and only the service step is refused. The app shows its
		// own login-failed text rather than the server's message, and leaves userId unset.
		replyLogin();
		reply("/appserver/system/login.do", false, "令牌无效", "");
		click(login, R.id.top08_imageview);
		untilToast("登录失败，请重新登录！");
		assertNull(UserDetails.userId);
	}

	@Test
	public void loggedInUserIsSentHome() {
		UserDetails.userId = "13800000000";
		// Both the login and the register screen redirect a logged-in user to home.
		for (Class<? extends Activity> screen : new Class[] { LoginActivity.class, RegisterActivity.class }) {
			follow(start(screen), HomeActivity.class);
		}
	}

	/**
	 * Each call starts a fresh RegisterActivity, so every case begins with empty fields.
	 */
	private RegisterActivity fill(String phone, String password, String confirm, String code) {
		RegisterActivity register = start(RegisterActivity.class);
		type(register, R.id.userIDInfo, phone);
		type(register, R.id.passwordInfo, password);
		type(register, R.id.passwordInfoConfirm, confirm);
		type(register, R.id.yanzhengmaInfo, code);
		return register;
	}

	/** SMS code, register, then login. */
	@Test
	public void registerWithCodeThenLogsIn() throws Exception {
		reply("/yypt/yanzhengma.do", true, "验证码已发送", "");
		reply("/yypt/zhuce.do", true, "注册成功", "");
		replyLogin();
		RegisterActivity register = fill("13800000000", "Abc12345", "Abc12345", "123456");
		// The code button needs only the phone, which is already filled.
		click(register, R.id.top03_imageview04);
		untilToast("验证码发送成功！");
		// A successful registration goes straight on to the two login steps and ends in the user
		// center.
		click(register, R.id.top13_imageview);
		untilToast("登录成功！");
		assertTrue(request("/yypt/zhuce.do")[1].contains("\"yanzhengma\":\"123456\""));
		follow(register, UserCenterActivity.class);
	}

	@Test
	public void registerChecksRunInOrder() throws Exception {
		// Columns are phone, password, confirm, code and the expected toast, and the rows follow
		// the order of the checks. Row three leaves both confirm and code empty and gets the code
		// message, so an empty code is reported before a password mismatch. The last two rows fail
		// the password rule, one for having no capital letter and one for containing a space.
		String[][] cases = { { "", "", "", "", "手机号不能为空!" }, { "13800000000", "", "", "", "密码不能为空!" },
				{ "13800000000", "Abc12345", "", "", "验证码不能为空!" },
				{ "13800000000", "Abc12345", "Abc12346", "1", "两次输入密码不一致!" },
				{ "12800000000", "Abc12345", "Abc12345", "1", "手机号格式有误!" },
				{ "13800000000", "abc12345", "abc12345", "1", "密码必须包含大小写字母以及数字，并且长度必须是8到16位!" },
				{ "13800000000", "Abc 12345", "Abc 12345", "1", "密码必须包含大小写字母以及数字，并且长度必须是8到16位!" } };
		for (String[] c : cases) {
			click(fill(c[0], c[1], c[2], c[3]), R.id.top13_imageview);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// None of the invalid forms reached the server.
		assertTrue(requests.isEmpty());
		// A valid form is sent, and the server's refusal is shown as its message.
		reply("/yypt/zhuce.do", false, "验证码错误", "");
		click(fill("15800000000", "Abc12345", "Abc12345", "1"), R.id.top13_imageview);
		untilToast("验证码错误");
	}

	/** A failed send shows the server's reason and does not start the one-minute gap. */
	@Test
	public void codeGapStartsOnlyAfterASend() throws Exception {
		reply("/yypt/yanzhengma.do", false, "该手机号已注册", "");
		RegisterActivity register = fill("13800000000", "", "", "");
		// The first send is refused, which must not start the gap.
		click(register, R.id.top03_imageview04);
		untilToast("该手机号已注册");
		reply("/yypt/yanzhengma.do", true, "验证码已发送", "");
		click(register, R.id.top03_imageview04);
		untilToast("验证码发送成功！");
		// A third press right after a successful send is blocked on the device; the two recorded
		// requests are the two sends.
		click(register, R.id.top03_imageview04);
		assertEquals("验证码发送间隔至少为1分钟！请您耐心等待！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, requests.size());
	}

	/** New password by SMS, with the same gap rule. */
	@Test
	public void passwordRecoveryByMessage() throws Exception {
		PasswordActivity password = start(PasswordActivity.class);
		// An empty phone is caught before any request.
		click(password, R.id.top08_imageview);
		assertEquals("请输入手机号!", ShadowToast.getTextOfLatestToast());
		reply("/yypt/mmzh.do", false, "用户不存在", "");
		type(password, R.id.userIDInfo, "13800000000");
		click(password, R.id.top08_imageview);
		untilToast("用户不存在");
		reply("/yypt/mmzh.do", true, "新密码已发送", "");
		click(password, R.id.top08_imageview);
		untilToast("新密码发送成功！");
		// The recovery request carries only the user id.
		assertEquals("{\"userId\":\"13800000000\"}", request("/yypt/mmzh.do")[1]);
		click(password, R.id.top08_imageview);
		assertEquals("密码发送间隔至少为1分钟！请您耐心等待！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, requests.size());
	}
}
