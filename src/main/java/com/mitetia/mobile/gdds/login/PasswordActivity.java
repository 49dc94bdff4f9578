/*
 * Forgot-password screen: the user enters a phone number, and YyptHttpConsole.mmzh requests a new
 * password for it. A click is refused when the field is empty. It is also refused when less than a
 * minute has passed since the last successful send, tracked in the time field that only the
 * success reply updates.
 */
package com.mitetia.mobile.gdds.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mitetia.mobile.gdds.R;
import com.mitetia.mobile.gdds.application.BaseActivity;
import com.mitetia.mobile.gdds.application.SysApplication;
import com.mitetia.mobile.gdds.http.YyptHttpConsole;

import java.util.Date;
import java.util.Map;

/**
 * 忘记密码页面
 */
public class PasswordActivity extends BaseActivity {

    //手机号码输入框
    private EditText userIDInfo;
    //短信找回密码ImageView
    private ImageView top08_imageview;
    //关闭当前页ImageView
    private ImageView imageback;
    //手机号
   String user_id;
    //判断1分钟之内可否再次发送
    long time=1;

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
        return "password_activity";
    }

    /**
     * 初始化数据和控件
     */
    @Override
    protected void init() {
        //返回ImageView
        imageback = (ImageView)this.findViewById(R.id.imageback);
        //输入手机号码
        userIDInfo = (EditText) this.findViewById(R.id.userIDInfo);
        //短信找回密码ImageView
        top08_imageview = (ImageView) this.findViewById(R.id.top08_imageview);
        // 设置监听
        setListener();
    }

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
         * 短信找回密码ImageView设置监听
         */
        top08_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取手机号码
                user_id = userIDInfo.getText().toString();
                // 判断手机号码是否为空
                if("".equals(user_id)){
                    Toast.makeText(PasswordActivity.this, "请输入手机号!", Toast.LENGTH_SHORT).show();
                }else if(((new Date()).getTime() - time)<60*1000){
                    // time starts at 1, so the first click always passes. After a success at t, a
                    // click at t+30000 gives 30000 < 60000 and is refused. A failed send leaves
                    // time unchanged and allows an immediate retry.
                    Toast.makeText(PasswordActivity.this, "密码发送间隔至少为1分钟！请您耐心等待！", Toast.LENGTH_LONG).show();
                }
                else{
                    // A new handler is created for each send and stored in handlerHttp before the
                    // request starts. Handler() with no arguments binds to the looper of the
                    // thread handling the click, so the reply is handled on the main thread.
                    handlerHttp = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Map<String, Object> msgobj = (Map<String, Object>) msg.obj;
                            Map<String, Object> head = (Map<String, Object>) msgobj.get("head");
                            if (Boolean.valueOf(String.valueOf(head.get("operateFlag")))) {
                                // Stamped only on success, meaning the server reported operateFlag
                                // as "true".
                                time=(new Date()).getTime();
                                Toast.makeText(PasswordActivity.this, "新密码发送成功！", Toast.LENGTH_SHORT).show();

                            } else{
                                // On failure the server's operateDesc text is shown unchanged.
                                Toast.makeText(PasswordActivity.this, String.valueOf(head.get("operateDesc")), Toast.LENGTH_SHORT).show();
                            }

                        }
                    };

                    // 获取新的密码
                    new YyptHttpConsole(PasswordActivity.this, handlerHttp).mmzh(user_id);
                }
            }
        });
    }

    Handler handlerHttp;
}
