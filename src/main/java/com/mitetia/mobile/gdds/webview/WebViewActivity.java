/*
 * Shows the page named by the intent's url extra with JavaScript enabled, exposes a
 * JavaScriptObject to the page under the name "JavaScriptObject", and keeps link navigation inside
 * the view. It also wires the bottom navigation and a back button that finishes the newest screen.
 * An image picked with request code 1 comes back through onActivityResult, and its Uri string is
 * left in JavaScriptObject.NativeValue for the page to read.
 */
package com.mitetia.mobile.gdds.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.mitetia.mobile.gdds.R;
import com.mitetia.mobile.gdds.application.BaseActivity;
import com.mitetia.mobile.gdds.application.SysApplication;
import com.mitetia.mobile.gdds.javascript.JavaScriptObject;

/**
 * 网页页面，页面通过 JavaScriptObject 调用本地功能
 */
public class WebViewActivity extends BaseActivity {

	private ImageView imageback;
	private WebView webView;
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper when passed to JavaScriptObject.
	 */
	private Handler handler = new Handler();

	@Override
	protected String getThisActivityLayoutName() {
		return "webview_activity";
	}

	@Override
	protected Context getThisActivityContext() {
		return this;
	}

	@Override
	protected void init() {
		super.initBottom();
		imageback = (ImageView) findViewById(R.id.imageback);
		imageback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysApplication.getInstance().back();
			}
		});
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面中打开
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new JavaScriptObject(this, handler,
				webView), "JavaScriptObject");
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	// 页面 pickPhoto() 选择的图片交给页面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			JavaScriptObject.NativeValue = String.valueOf(data.getData());
		}
	}
}
