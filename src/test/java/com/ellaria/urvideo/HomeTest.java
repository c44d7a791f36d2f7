/*
 * Robolectric tests for the start and home flow: Huanying choosing the guest or member home, the
 * TYshipin guest home's tabs, lists and swipe, the login dialog's success and failure paths, the
 * Shipin member home, the options menu, exit through Huanying, and log out. Login state lives in
 * the "bczhanghao" preferences, reached through login(). Robolectric gives each test a fresh
 * application, so every test seeds the flags it depends on. Screens helpers open screens, wait for
 * their background loads and follow the intents they start.
 */
package com.ellaria.urvideo;

import static com.ellaria.urvideo.Screens.alert;
import static com.ellaria.urvideo.Screens.await;
import static com.ellaria.urvideo.Screens.confirm;
import static com.ellaria.urvideo.Screens.dialog;
import static com.ellaria.urvideo.Screens.follow;
import static com.ellaria.urvideo.Screens.member;
import static com.ellaria.urvideo.Screens.next;
import static com.ellaria.urvideo.Screens.open;
import static com.ellaria.urvideo.Screens.row;
import static com.ellaria.urvideo.Screens.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Start, guest home, log in, member home, menu and exit, log out. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Same file name and mode 0, which is MODE_PRIVATE, as Huanying opens, so what is written here
	 * is what the app reads.
	 */
	private static SharedPreferences login() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("bczhanghao", 0);
	}

	@Test
	public void welcomeThenGuestHome() throws Exception {
		// ydenglu is seeded true so that the final assertion proves the guest branch writes it
		// back to false.
		login().edit().putBoolean("ydenglu", true).commit();
		Huanying welcome = Robolectric.buildActivity(Huanying.class).setup().get();
		// setup() runs the lifecycle but not the 2000 ms delayed runnable, because the main looper
		// is paused, so nothing has started yet.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		// next idles the main looper in 100 ms steps, and the runnable fires after about twenty of
		// them.
		Intent home = next(welcome);
		assertEquals(TYshipin.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getExtras().getInt("biaoqian", -1));
		// The default of true makes the check fail if the key had been left unwritten rather than
		// set to false.
		assertFalse(login().getBoolean("ydenglu", true));
	}

	@Test
	public void autoLoginStartsAtMemberHome() throws Exception {
		// With zidongdl true the splash takes the Shipin branch and passes 3 as biaoqian.
		login().edit().putBoolean("zidongdl", true).commit();
		Intent home = next(Robolectric.buildActivity(Huanying.class).setup().get());
		assertEquals(Shipin.class.getName(), home.getComponent().getClassName());
		assertEquals(3, home.getExtras().getInt("biaoqian"));
	}

	@Test
	public void guestHomeListsMarksAndSwipes() throws Exception {
		TYshipin home = open(TYshipin.class, with("biaoqian", 0));
		// A biaoqian of 0 in the intent is expected to select the first of four tabs.
		assertEquals(4, home.getTabHost().getTabWidget().getTabCount());
		assertEquals(0, home.getTabHost().getCurrentTab());
		ListView top10 = home.findViewById(R.id.ListView02);
		ListView lives = home.findViewById(R.id.ListView01);
		ListView categories = home.findViewById(R.id.ListView03);
		// row returns the adapter position whose map text contains the title; each row's map is
		// then checked for its own drawable id under "img".
		assertEquals(R.drawable.liang, ((Map<?, ?>) top10.getAdapter().getItem(row(top10, "天安门 广场"))).get("img"));
		assertEquals(R.drawable.hui, ((Map<?, ?>) top10.getAdapter().getItem(row(top10, "西湖 断桥"))).get("img"));
		assertEquals("http://www.videosite.example/wap/video/play/id/12",
				((Map<?, ?>) lives.getAdapter().getItem(row(lives, "食堂 午餐"))).get("url"));
		assertEquals(3, categories.getAdapter().getCount());

		// A synthetic swipe on one y: down at x=400, a move to 300, up at 100, 20 ms apart. This
		// 300-pixel leftward drag is expected to move from tab 0 to tab 1.
		long t = SystemClock.uptimeMillis();
		home.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		home.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 100, 0));
		home.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(1, home.getTabHost().getCurrentTab());
	}

	/**
	 * Clicks the home's denglu button, takes the latest dialog and fills the two fields; callers
	 * then press the dialog's own denglu button to submit.
	 */
	private static Dialog loginDialog(TYshipin home, String account, String password) {
		home.findViewById(R.id.denglu).performClick();
		Dialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.EditText01)).setText(account);
		((EditText) dialog.findViewById(R.id.EditText02)).setText(password);
		return dialog;
	}

	@Test
	public void rightPasswordOpensMemberHomeAndSavesLogin() throws Exception {
		TYshipin home = open(TYshipin.class, with("biaoqian", 3));
		Dialog dialog = loginDialog(home, "小明", "123456");
		((CheckBox) dialog.findViewById(R.id.CheckBox02)).setChecked(true);
		dialog.findViewById(R.id.denglu).performClick();
		// follow asserts that the started intent targets Shipin, then opens it and waits for its
		// progress bar to hide.
		Shipin member = follow(home, Shipin.class);
		assertEquals("您好！小明", ((TextView) member.findViewById(R.id.zhanghao)).getText().toString());
		assertEquals(3, member.getTabHost().getCurrentTab());
		assertTrue(login().getBoolean("zidongdl", false));
		assertTrue(login().getBoolean("check", false));
		assertEquals("123456", login().getString("bcmima", ""));
	}

	@Test
	public void wrongOrMissingPasswordStaysOnGuestHome() throws Exception {
		TYshipin home = open(TYshipin.class, with("biaoqian", 3));
		// Three attempts on the same home: an empty account, then an empty password, each answered
		// by a toast; then a wrong password, whose alert is polled with await because it appears
		// only after the background check.
		loginDialog(home, "", "123456").findViewById(R.id.denglu).performClick();
		assertEquals("请重新输入账号！", ShadowToast.getTextOfLatestToast());
		loginDialog(home, "小明", "").findViewById(R.id.denglu).performClick();
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		loginDialog(home, "小明", "654321").findViewById(R.id.denglu).performClick();
		await(() -> alert().contains("密码错误"));
		// No started activity and ydenglu still false show that the failed login left the guest
		// home in place.
		assertNull(shadowOf((Activity) home).getNextStartedActivity());
		assertFalse(login().getBoolean("ydenglu", false));
	}

	@Test
	public void memberHomeShowsListsAndMemberMenu() throws Exception {
		// member writes the preferences the login dialog writes after a right password, so Shipin
		// opens logged in without going through the dialog.
		member("小明", "123456");
		Shipin home = open(Shipin.class, with("biaoqian", 3));
		assertTrue(((ListView) home.findViewById(R.id.ListView01)).getAdapter().getCount() > 0);
		ExpandableListAdapter menu = ((ExpandableListView) home.findViewById(R.id.expandableListView)).getExpandableListAdapter();
		// Group 0 of the expandable menu has four children. Child 2 of group 1 must read a label,
		// three spaces, a plus sign and one or more digits; the regex checks this, and the failure
		// message shows the actual text.
		assertEquals(4, menu.getChildrenCount(0));
		TextView messages = menu.getChildView(1, 2, true, null, null).findViewById(R.id.textview1);
		assertTrue(messages.getText().toString(), messages.getText().toString().matches("站内消息   \\+\\d+"));
	}

	@Test
	public void menuRefreshesOpensSettingsAndHelp() throws Exception {
		TYshipin home = open(TYshipin.class, with("biaoqian", 2));
		// RoboMenu collects the items that onCreateOptionsMenu inflates, so the count can be
		// checked without a menu bar.
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());
		// clickMenuItem goes through onOptionsItemSelected, and each branch is then checked by the
		// intent it starts.
		shadowOf((Activity) home).clickMenuItem(R.id.wangluo);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf((Activity) home).getNextStartedActivity().getAction());
		shadowOf((Activity) home).clickMenuItem(R.id.help);
		// Help is built from the intent the menu started; the test only needs its back button to
		// finish it.
		Help help = Robolectric.buildActivity(Help.class, next(home)).setup().get();
		help.findViewById(R.id.Helper_back).performClick();
		assertTrue(help.isFinishing());
		shadowOf((Activity) home).clickMenuItem(R.id.gengxin);
		// The refresh item is expected to restart the home with the same biaoqian, 2, and finish
		// the current one.
		assertEquals(2, next(home).getExtras().getInt("biaoqian"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void exitConfirmClosesTheAppThroughWelcome() throws Exception {
		// The splash is kept as a controller so that the exit intent can be delivered to it later.
		ActivityController<Huanying> welcome = Robolectric.buildActivity(Huanying.class).setup();
		TYshipin home = open(TYshipin.class, with("biaoqian", 0));
		// The back key is expected to raise a confirm alert rather than close the screen at once.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出吗?", alert());
		confirm();
		Intent exit = next(home);
		assertEquals(Huanying.class.getName(), exit.getComponent().getClassName());
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(home.isFinishing());
		// Robolectric records started intents without routing them, so the exit intent is handed
		// to the splash by hand; Huanying.onNewIntent then finishes it.
		welcome.newIntent(exit);
		assertTrue(welcome.get().isFinishing());
	}

	@Test
	public void logOutClearsLoginAndOpensGuestHome() throws Exception {
		member("小明", "123456");
		// zidongdl and check are turned on so that logging out can be seen clearing all three
		// flags.
		login().edit().putBoolean("zidongdl", true).putBoolean("check", true).commit();
		Shipin home = open(Shipin.class, with("biaoqian", 3));
		home.findViewById(R.id.fanhui).performClick();
		Intent guest = next(home);
		assertEquals(TYshipin.class.getName(), guest.getComponent().getClassName());
		assertEquals(0, guest.getExtras().getInt("biaoqian"));
		// Each getBoolean defaults to true, so any flag left unwritten or still true fails the one
		// assertFalse.
		assertFalse(login().getBoolean("zidongdl", true) || login().getBoolean("check", true) || login().getBoolean("ydenglu", true));
	}
}
