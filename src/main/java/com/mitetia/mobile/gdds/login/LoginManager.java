/*
 * Logs in in two steps. YyptHttpConsole.denglu sends the user name and password, and its reply
 * handler takes the token from data.token and passes it to NfHttpConsole.login. That second reply
 * handler fills UserDetails and opens UserCenterActivity. One loading dialog spans both requests
 * and is dismissed on a first-step failure or on the final reply. The two reply handlers are
 * static fields, so each call to login replaces those from the previous call.
 */
package com.mitetia.mobile.gdds.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mitetia.mobile.gdds.constants.Animation;
import com.mitetia.mobile.gdds.http.NfHttpConsole;
import com.mitetia.mobile.gdds.http.YyptHttpConsole;
import com.mitetia.mobile.gdds.util.ProgressDialogShow;
import com.mitetia.mobile.gdds.vo.NsrVo;
import com.mitetia.mobile.gdds.vo.UserDetails;
import com.mitetia.mobile.gdds.vo.ZrrVo;
import com.mitetia.mobile.gdds.user.UserCenterActivity;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 登陆处理类
 */
public class LoginManager {

	public static final Logger log = Logger.getLogger(LoginManager.class);


	/**
	 * 平台登陆回调
	 */
	static Handler handlerHttp03;

	/**
	 * 纳服平台登陆回调
	 */
	static Handler handlerHttp04;

	public static void login(final Context context, final String user_id,
							 final String user_password){

		/**
		 * 加载提示框
		 */
		final Dialog progressDialog = ProgressDialogShow
				.createLoadingDialog(context, "登录中，请稍候...");
		// 显示提示框
		progressDialog.show();

		/**
		 * 登陆接口实现
		 */
		handlerHttp03 = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				Map<String, Object> msgobj = (Map<String, Object>) msg.obj;
				Map<String, Object> head = (Map<String, Object>) msgobj.get("head");
				// Boolean.valueOf on the string form is true only for "true" in any letter case. A
				// missing flag becomes "null" and counts as failure.
				if (Boolean.valueOf(String.valueOf(head.get("operateFlag")))) {
					//获取token
					String access_token = (String) ((Map<String, Object>)msgobj.get("data")).get("token");
					//跟纳服登陆接口
					new NfHttpConsole(context, handlerHttp04).login(access_token);

				} else {// 登陆失败
					// 销毁提示框
					progressDialog.dismiss();
					//提示框显示失败原因
					Toast.makeText(context, String.valueOf(head.get("operateDesc")), Toast.LENGTH_SHORT)
							.show();
				}

			}
		};
		// 用户名密码登陆，获取token
		new YyptHttpConsole(context,handlerHttp03).denglu(user_id,user_password);

		/**
		 * 跟纳服平台登陆
		 */
		handlerHttp04 = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// 销毁提示框
				progressDialog.dismiss();
				Map<String, Object> msgobj = (Map<String, Object>) msg.obj;
				Map<String, Object> head = (Map<String, Object>) msgobj.get("head");
				if (Boolean.valueOf(String.valueOf(head.get("operateFlag")))) {
					Map<String, Object> data = (Map<String, Object>) msgobj.get("data");
					// 设置全局userID
					UserDetails.userId = (String)data.get("userId");
					// 设置全局NsrVo对象
					if(null!= data.get("nsrBindInfo")){
						NsrVo nsrVo = new NsrVo();
						// Whether a record is built depends on nsrBindInfo, but the number and
						// name are read from the nsrYh map, with yhmc as the name. When
						// nsrBindInfo is absent, UserDetails.nsrVo keeps whatever value it had.
						// The zrr block below works the same way.
						nsrVo.setNsrsbh((String)((Map<String, Object>) data.get("nsrYh")).get("nsrsbh"));
						nsrVo.setNsrmc((String)((Map<String, Object>) data.get("nsrYh")).get("yhmc"));
						UserDetails.nsrVo = nsrVo;
					}

					// 设置全局ZrrVo对象
					if(null!=data.get("zrrBindInfo")){
						ZrrVo zrrVo = new ZrrVo();
						zrrVo.setNsrsbh((String)((Map<String, Object>) data.get("zrrYh")).get("nsrsbh"));
						zrrVo.setNsrmc((String)((Map<String, Object>) data.get("zrrYh")).get("yhmc"));
						UserDetails.zrrVo = zrrVo;
					}


					if (log.isDebugEnabled()) {
						log.debug("登录纳服平台成功！");
					}

					Intent it = new Intent();
					it.setClass(context, UserCenterActivity.class);
					context.startActivity(it);
					Animation.startAnimation(
							(Activity) context, Animation.TOLEFT);
					Toast.makeText(context, "登录成功！", Toast.LENGTH_SHORT).show();
				} else {// 登陆失败
					if (log.isDebugEnabled()) {
						log.debug("登录纳服平台失败！" +head.get("operateDesc"));
					}

					// The server's operateDesc only goes to the debug log. Here the user sees a
					// fixed message, unlike the first step, which shows operateDesc.
					Toast.makeText(context, "登录失败，请重新登录！", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
}
