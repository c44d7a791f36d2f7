/*
 * Splash screen. After a 2000 ms delay it reads the "bczhanghao" preferences and starts either
 * Shipin or TYshipin, passing a "biaoqian" tab index in the extras. When a later intent reaches it
 * through onNewIntent it finishes, and HomeTest checks that this is how the exit confirm ends the
 * app.
 */
package com.ellaria.urvideo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class Huanying extends Activity {
	private Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() {
		public void run() {
			SharedPreferences p = getSharedPreferences("bczhanghao", MODE_PRIVATE);
			Bundle bd = new Bundle();
			Intent it = new Intent();
			if (p.getBoolean("zidongdl", false)) {				//自动登录：直接进入会员首页
				bd.putInt("biaoqian", 3);
				it.setClass(Huanying.this, Shipin.class);
			} else {
				// Without zidongdl, ydenglu is written false, so a guest start never carries over
				// an earlier login flag; HomeTest.welcomeThenGuestHome seeds it true to check
				// this.
				p.edit().putBoolean("ydenglu", false).commit();
				bd.putInt("biaoqian", 0);
				it.setClass(Huanying.this, TYshipin.class);
			}
			it.putExtras(bd);
			startActivity(it);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.huanying);
		// The Handler is created on the main thread, so mRunnable runs there, once, after 2000 ms.
		mHandler.postDelayed(mRunnable, 2000);
	}

	/** 退出：首页以FLAG_ACTIVITY_CLEAR_TOP回到欢迎界面时结束程序 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		finish();
	}
}
