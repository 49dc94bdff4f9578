/*
 * Builds, but does not show, a title-less dialog from the loading_dialog layout with the given
 * text. It cannot be cancelled by the back key, so the caller must dismiss it, as the upload
 * handler does when a reply arrives.
 */
package com.mitetia.mobile.gdds.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.mitetia.mobile.gdds.R;

/**
 * 加载提示框
 */
public class ProgressDialogShow {

	public static Dialog createLoadingDialog(Context context, String msg) {
		Dialog loadingDialog = new Dialog(context);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(R.layout.loading_dialog);
		((TextView) loadingDialog.findViewById(R.id.loadingText)).setText(msg);
		// 不能用返回键取消
		loadingDialog.setCancelable(false);
		return loadingDialog;
	}
}
