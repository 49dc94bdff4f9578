/*
 * Registration screen built on two requests through YyptHttpConsole. yanzhengma sends a
 * verification code to the phone number, limited to once a minute by the time field. zhuChe
 * registers the number, password and code after local checks. After a successful registration it
 * calls LoginManager.login with the same number and password, so the user goes through the normal
 * two-step login. Like LoginActivity, onResume redirects to HomeActivity when UserDetails.userId
 * is set.
 */
package com.mitetia.mobile.gdds.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mitetia.mobile.gdds.R;
import com.mitetia.mobile.gdds.application.BaseActivity;
import com.mitetia.mobile.gdds.application.SysApplication;
import com.mitetia.mobile.gdds.constants.Animation;
import com.mitetia.mobile.gdds.home.HomeActivity;
import com.mitetia.mobile.gdds.http.YyptHttpConsole;
import com.mitetia.mobile.gdds.vo.UserDetails;

import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

	public static final Logger log = Logger.getLogger(RegisterActivity.class);
	// 手机号码
    private EditText userIDInfo;
	// 密码输入框
    private EditText passwordInfo;
	// 重输密码输入框
    private EditText passwordInfoConfirm;
	// 验证码输入框
    private EditText yanzhengmaInfo;
	// 获取验证码ImageView
    private ImageView top03_imageview04;
	// 注册按钮
    private ImageView top13_imageview;
	// 关闭当前页
    private ImageView imageback;
	// 进入登陆页面
    private ImageView top14_imageview02;
	//用户手机号
    private String userID;
	//用户密码
    private String password;
	// 用户重输密码
    private String passwordConfirm;
	//用户验证码
    private String yanzhengma;


	private boolean action;

	/**
	 * 返回当前 activity 的上下文环境
	 */
	@Override
	protected Context getThisActivityContext() {
		return this;
	}

	/**
	 * 返回当前 activity 的布局文件名称
	 */
	@Override
	protected String getThisActivityLayoutName() {
		return "register_activity";
	}

	@Override
	public void onResume() {
		super.onResume();
		// 根据登陆状态重定向
		if (UserDetails.userId!=null) {
			// 进入主界面
			Intent intent = new Intent(this, HomeActivity.class);
			// This is checked on each resume, so once the login started by a successful
			// registration has set userId, returning here leads to HomeActivity.
			startActivity(intent);
		}
	}

	/**
	 * 初始化
	 */
	@Override
	protected void init() {
		// 返回页面
		imageback = (ImageView) this.findViewById(R.id.imageback);
		// 获取验证码
        top03_imageview04 = (ImageView) this.findViewById(R.id.top03_imageview04);
		// 用户手机号输入框
        userIDInfo = (EditText) this.findViewById(R.id.userIDInfo);
		// 用户密码输入框
        passwordInfo = (EditText) this.findViewById(R.id.passwordInfo);
		// 用户重输密码输入框
        passwordInfoConfirm = (EditText) this.findViewById(R.id.passwordInfoConfirm);
		// 用户验证码输入框
        yanzhengmaInfo = (EditText) this.findViewById(R.id.yanzhengmaInfo);
		// 注册按钮
        top13_imageview = (ImageView) this.findViewById(R.id.top13_imageview);
		// 进入登陆页面
        top14_imageview02 = (ImageView) this.findViewById(R.id.top14_imageview02);
		// 设置监听事件
        setListener();
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		/**
		 * 返回ImageView设置监听
		 */
imageback.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		SysApplication.getInstance().back();
	}
});

		/**
		 * 获取注册验证码
		 */
top03_imageview04.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// 获取输入的手机号
		userID = userIDInfo.getText().toString();
		// Only emptiness is checked before sending a code; the phone number format is tested only
		// when registering.
		if("".equals(userID)){
			Toast.makeText(RegisterActivity.this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
		}else if(((new Date()).getTime() - time)<60*1000){
			Toast.makeText(RegisterActivity.this, "验证码发送间隔至少为1分钟！请您耐心等待！", Toast.LENGTH_LONG).show();
		}
		else{
			handlerHttp01 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Map<String, Object> msgobj = (Map<String, Object>) msg.obj;
					Map<String, Object> head = (Map<String, Object>) msgobj.get("head");
					if (Boolean.valueOf(String.valueOf(head.get("operateFlag")))) {
						time=(new Date()).getTime();
						Toast.makeText(RegisterActivity.this, "验证码发送成功！", Toast.LENGTH_SHORT).show();
					} else{
						Toast.makeText(RegisterActivity.this, String.valueOf(head.get("operateDesc")), Toast.LENGTH_SHORT).show();
					}

				}
			};

			new YyptHttpConsole(RegisterActivity.this, handlerHttp01).yanzhengma(userID);
		}

	}
	});

		/**
		 * 注册按钮设置监听
		 */
top13_imageview.setOnClickListener(new View.OnClickListener() {
	// Checks run in a fixed order and stop at the first failure: empty number, empty password,
	// empty code, mismatched confirmation, number format, then password rules. Only one message
	// shows per click.
	@Override
	public void onClick(View v) {
		// 获取手机号
		userID = userIDInfo.getText().toString();
		// 获取密码
		password = passwordInfo.getText().toString();
		// 获取重输密码
		passwordConfirm = passwordInfoConfirm.getText().toString();
		//获取验证码
		yanzhengma = yanzhengmaInfo.getText().toString();
		// 用户名为空
		if("".equals(userID)){
			Toast.makeText(RegisterActivity.this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
		}
		// 密码为空
		else if("".equals(password)){
			Toast.makeText(RegisterActivity.this, "密码不能为空!", Toast.LENGTH_SHORT).show();
		}
		// 验证码为空
		else if("".equals(yanzhengma)){
			Toast.makeText(RegisterActivity.this, "验证码不能为空!", Toast.LENGTH_SHORT).show();
		}
		// 两次密码不同
		else if(!password.equals(passwordConfirm)){
			Toast.makeText(RegisterActivity.this, "两次输入密码不一致!", Toast.LENGTH_SHORT).show();
		}
		// 检验手机号
		else if(!checkUserId(userID)){
			Toast.makeText(RegisterActivity.this, "手机号格式有误!", Toast.LENGTH_SHORT).show();
		}
		// 检验密码
		else if(!checkPw(password)){
			Toast.makeText(RegisterActivity.this, "密码必须包含大小写字母以及数字，并且长度必须是8到16位!", Toast.LENGTH_SHORT).show();
		}
		else{
			// 异步加载
			handlerHttp02 = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Map<String, Object> msgobj = (Map<String, Object>) msg.obj;
					Map<String, Object> head = (Map<String, Object>) msgobj.get("head");
					// On success the typed number and password are reused for login, so
					// LoginManager shows its own dialog and opens UserCenterActivity.
					if (Boolean.valueOf(String.valueOf(head.get("operateFlag")))) {
						// 注册成功，登陆平台
						LoginManager.login(RegisterActivity.this, userID, password);

					} else{
						Toast.makeText(RegisterActivity.this, String.valueOf(head.get("operateDesc")), Toast.LENGTH_SHORT).show();
					}

				}
			};

			// 实现注册功能
			new YyptHttpConsole(RegisterActivity.this, handlerHttp02).zhuChe(userID,password,yanzhengma);
		}

	}
});

		/**
		 * 进入登陆页面按钮设置监听
		 */
top14_imageview02.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// 进入登陆页面
		startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
		Animation.startAnimation(
				(Activity) getThisActivityContext(), Animation.TOLEFT);
	}
});

	}

	// 手机号
	private boolean checkUserId(String userId) {
		// 第一位必须是13,14,15,18;第二位到第11位必须是 0-9
		Pattern pattern = Pattern.compile("^((13)|(14)|(15)|(18)){1}[0-9]{9}$");
		// matches() must cover the whole string: two leading digits 13, 14, 15 or 18, then nine
		// more digits, 11 in total. "13812345678" passes, while "12812345678" and "1381234567"
		// fail.
		Matcher m = pattern.matcher(userId);
		return m.matches();
	}

	// 密码
	private boolean checkPw(String pw) {
		// 定义字符串，表示允许的大写字母、小写字母和数字
		String upChar = "QWERTYUIOPASDFGHJKLZXCVBNM";
		String lowChar = "qwertyuiopasdfghjklzxcvbnm";
		String num = "1234567890";
		// 1.判断密码是否为null或空字符串
		if (pw == null || pw == "") {
			return false;
		}
		// 2.判断密码的长度是否是8到16位
		if (pw.length() < 8 || pw.length() > 16) {
			// Length is counted in chars: 8 and 16 pass, while 7 and 17 are rejected here.
			return false;
		}
		// 3.判断是否有非法字符
		boolean hasUpChar = false;
		boolean hasLowChar = false;
		boolean hasNum = false;
		// Each char must be an ASCII letter or digit, or the method returns false at once. The
		// loop also records which of the three kinds appear.
		for (int i = 0; i < pw.length(); i++) {
			if ((upChar.indexOf(pw.charAt(i)) == -1)
					&& (lowChar.indexOf(pw.charAt(i)) == -1)
					&& (num.indexOf(pw.charAt(i)) == -1)) {
				return false;
			} else {
				if (upChar.indexOf(pw.charAt(i)) != -1) {
					hasUpChar = true;
				}
				if (lowChar.indexOf(pw.charAt(i)) != -1) {
					hasLowChar = true;
				}
				if (num.indexOf(pw.charAt(i)) != -1) {
					hasNum = true;
				}
			}
		}
		// 4.判断有没有组合
		if (!hasUpChar || !hasLowChar || !hasNum) {
			// All three kinds must appear. "Abcdef12" passes and "abcdef12" fails with no capital;
			// "Abc_ef12" already failed in the loop on the underscore.
			return false;
		}

		return true;
	}

	/**
	 * Time of the last successful code send, in milliseconds. The initial 1 lets the first request
	 * through.
	 */
	long time=1;
	/**
	 * handlerHttp01 serves code requests and handlerHttp02 serves registration. Each click
	 * replaces the stored one.
	 */
	Handler handlerHttp01;
	Handler handlerHttp02;
}
