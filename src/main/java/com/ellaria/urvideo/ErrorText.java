/*
 * Shows an error text from a background thread by posting the text change and the view's reveal to
 * the activity's UI thread.
 */
package com.ellaria.urvideo;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/** 后台线程出错时的提示：界面控件只能在主线程改动，所以交给主线程显示 */
public class ErrorText {
	public static void show(Activity activity, final TextView view, final String text) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// 没有信息的异常（如超时）也给出提示
				view.setText(text == null ? "请求错误!" : text);
				view.setVisibility(View.VISIBLE);
			}
		});
	}
}
