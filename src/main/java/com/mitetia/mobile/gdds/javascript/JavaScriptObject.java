/*
 * Exposes native actions to JavaScript running in a WebView; each @JavascriptInterface method can
 * be called by the page. scan and getNativeValue share the static NativeValue. scan clears it
 * before opening CaptureActivity, so the page reads an empty string until a new value is stored.
 * setNsrVo and setZrrVo write the same UserDetails fields that LoginManager fills after a login.
 */
package com.mitetia.mobile.gdds.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mitetia.mobile.gdds.application.SysApplication;
import com.mitetia.mobile.gdds.barcode.CaptureActivity;
import com.mitetia.mobile.gdds.vo.NsrVo;
import com.mitetia.mobile.gdds.vo.UserDetails;
import com.mitetia.mobile.gdds.vo.ZrrVo;

/**
 * 和JavaScript交互类
 */
public class JavaScriptObject {

    private Context context;
    private Handler handler;
    private WebView webView;

    //根目录url
    public String ROOT_URl;
    public String DownLoad_URl;

    public  static String NativeValue = "";
    public  static String sessionId ="";

    public JavaScriptObject(Context context, Handler handler, WebView webView) {
        this.context = context;
        this.handler = handler;
        this.webView = webView;
    }

    @JavascriptInterface
    public void back() {
        SysApplication.getInstance().back();
    }

    /**
     *
     * @param characterSet   传入的参数（二维码：QRCode；条码：Code_128），来判断要识别的条码类型
     */
    @JavascriptInterface
    public void scan(String characterSet) {
        // Cleared first so that a value left from an earlier scan is not handed to the page while
        // the new scan runs.
        NativeValue = "";
        Intent openCameraIntent = new Intent(context,
                CaptureActivity.class);
        openCameraIntent.putExtra("characterSet",characterSet);
        context.startActivity(openCameraIntent);
    }

    @JavascriptInterface
    public String getNativeValue() {
        return NativeValue;
    }

    @JavascriptInterface
    public void setNsrVo(String nsrsbh, String nsrmc) {
        // A null tax number clears the stored record. Any other value, including an empty string,
        // replaces it with a new NsrVo, and nsrmc may itself be null.
        if(nsrsbh == null){
            UserDetails.nsrVo = null;
        }else{
            NsrVo nsrVo = new NsrVo();
            nsrVo.setNsrsbh(nsrsbh);
            nsrVo.setNsrmc(nsrmc);
            UserDetails.nsrVo = nsrVo;
        }
    }

    @JavascriptInterface
    public void setZrrVo(String nsrsbh, String nsrmc) {
        if(nsrsbh == null){
            UserDetails.zrrVo = null;
        }else{
            ZrrVo zrrVo = new ZrrVo();
            zrrVo.setNsrsbh(nsrsbh);
            zrrVo.setNsrmc(nsrmc);
            UserDetails.zrrVo = zrrVo;
        }
    }

    /**
     * The context given to the constructor must be an Activity because of the cast. The picked
     * image comes back through that activity's onActivityResult with request code 1.
     */
    @JavascriptInterface
    public void pickPhoto(){
        //打开手机的图片库选择图片
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity)context).startActivityForResult(photoPickerIntent, 1);

    }

    @JavascriptInterface
    public String getSessionId() {
        return sessionId;
    }
}
