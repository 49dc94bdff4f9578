/*
 * Login screen: it pre-fills the last user ID saved in SharedSave and checks that both fields are
 * filled. It then saves the user ID and hands the credentials to LoginManager.login, which does
 * the network work and opens the next screen. onResume sends the user to HomeActivity whenever
 * UserDetails.userId is set, so once a login has stored a user ID, returning here redirects
 * instead of showing the form. The register and forgot-password icons open those screens with the
 * TOLEFT animation.
 */
package com.mitetia.mobile.gdds.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mitetia.mobile.gdds.R;
import com.mitetia.mobile.gdds.application.BaseActivity;
import com.mitetia.mobile.gdds.application.SharedSave;
import com.mitetia.mobile.gdds.application.SysApplication;
import com.mitetia.mobile.gdds.constants.Animation;
import com.mitetia.mobile.gdds.constants.Constant;
import com.mitetia.mobile.gdds.home.HomeActivity;
import com.mitetia.mobile.gdds.vo.UserDetails;

import org.apache.log4j.Logger;

/**
 * 登陆页面
 */
public class LoginActivity extends BaseActivity {

    public static final Logger log = Logger.getLogger(LoginActivity.class);
    //用户名输入框
    private EditText userIDInfo;
    //密码输入框
    private EditText passwordInfo;
    //登陆ImageView
    private ImageView top08_imageview;
    // 跳转注册界面ImageView
    private ImageView top09_imageview01;
    // 找回密码界面ImageView
    private ImageView top09_imageview02;
    //关闭当前页面ImageView
    private ImageView imageback;
    //用户名
    String user_id;
    //密码
    String user_password;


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
        return "login_activity";
    }

    @Override
    public void onResume() {
        if (log.isDebugEnabled()) {
            log.debug("LoginActivity onResume");
        }
        super.onResume();
        // 根据登陆状态重定向
        if (UserDetails.userId!=null) {
            // 进入主界面
            Intent intent = new Intent(this, HomeActivity.class);
            // This check runs on every resume, including the first, so a user whose ID is already
            // in UserDetails is sent straight on to HomeActivity. This activity is not finished
            // here.
            startActivity(intent);
        }

    }

    /**
     * 初始化数据及控件
     */
    @Override
    protected void init() {
        //初始化数据
        Constant.init();
        //通过ID找到布局控件
        imageback = (ImageView) this.findViewById(R.id.imageback);
        //用户名输入框
        userIDInfo = (EditText) this.findViewById(R.id.userIDInfo);
        //密码输入框
        passwordInfo = (EditText) this.findViewById(R.id.passwordInfo);
        //登陆ImageView
        top08_imageview = (ImageView) this.findViewById(R.id.top08_imageview);
        // 跳转注册界面ImageView
        top09_imageview01 = (ImageView) this.findViewById(R.id.top09_imageview01);
        // 找回密码界面ImageView
        top09_imageview02 = (ImageView) this.findViewById(R.id.top09_imageview02);
        //  查询本地用户名数据
                SharedSave ss = new SharedSave(this);
                // The click handler writes the same "userIDInfo" key, so the last entered user ID
                // reappears here. A null or empty value leaves the field blank.
                String userID = ss.getValue("userIDInfo");
        //  判断是否为空
                if(userID != null && !"".equals(userID)){
                    // 把用户名显示到控件上
                    userIDInfo.setText(userID);
                }
        //设置监听
        setListener();
    }

    /**
     * 设置监听
     */
    private void setListener() {

        /**
         * 关闭当前页面ImageView设置监听
         */
        imageback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysApplication.getInstance().back();
            }
        });

        /**
         * 登陆ImageView设置监听
         */
        top08_imageview.setOnClickListener(new View.OnClickListener() {
            // Both values are stored in fields before any check, so user_id and user_password hold
            // whatever was last typed even when validation fails.
            @Override
            public void onClick(View v) {
                //获取用户名
                user_id = userIDInfo.getText().toString();
                //获取密码
                user_password = passwordInfo.getText().toString();
                //判断输入是否为空
                if("".equals(user_id)){
                    // The user name is checked before the password, so when both are empty only
                    // this message shows.
                    Toast.makeText(LoginActivity.this, "用户名不能为空!", Toast.LENGTH_SHORT).show();
                }else if("".equals(user_password)){
                    Toast.makeText(LoginActivity.this, "密码不能为空!", Toast.LENGTH_SHORT).show();
                }
                else{
                    // 保存用户名以便回显
                    SharedSave ss = new SharedSave(LoginActivity.this);
                    // This is saved before the login request is sent, so the ID is kept for next
                    // time even when the login later fails.
                    ss.setValue("userIDInfo",userIDInfo.getText().toString());
                    //登陆
                    LoginManager.login(LoginActivity.this,user_id,user_password);
                }
            }
        });

        /**
         * 调到注册界面ImageView设置监听
         */
        top09_imageview01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转注册界面
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                Animation.startAnimation(
                        (Activity) getThisActivityContext(), Animation.TOLEFT);
            }
        });

        /**
         * 调到找回密码界面ImageView设置监听
         */
        top09_imageview02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转找回密码界面
                startActivity(new Intent(LoginActivity.this, PasswordActivity.class));
                // This follows the same pattern as the register icon: start the screen, then apply
                // the TOLEFT animation to this activity.
                Animation.startAnimation(
                        (Activity) getThisActivityContext(), Animation.TOLEFT);
            }
        });
    }

}
