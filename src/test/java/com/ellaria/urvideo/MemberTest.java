/*
 * Robolectric tests for the member pages reached from the Shipin home's expandable menu, together
 * with their empty and unreachable-server cases. menu seeds a login, opens the member home and
 * clicks a flat list position. Each list page is then checked by its row text and by the dizhi
 * extra its clicks start. Actions that change server data are expected to restart the page, so the
 * checks after them run on the reloaded activity that follow opens.
 */
package com.ellaria.urvideo;

import static com.ellaria.urvideo.Screens.alert;
import static com.ellaria.urvideo.Screens.click;
import static com.ellaria.urvideo.Screens.confirm;
import static com.ellaria.urvideo.Screens.dialog;
import static com.ellaria.urvideo.Screens.follow;
import static com.ellaria.urvideo.Screens.idle;
import static com.ellaria.urvideo.Screens.member;
import static com.ellaria.urvideo.Screens.next;
import static com.ellaria.urvideo.Screens.open;
import static com.ellaria.urvideo.Screens.row;
import static com.ellaria.urvideo.Screens.rows;
import static com.ellaria.urvideo.Screens.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The member's pages, reached from the member home's menu. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
	/**
	 * Prefix of the detail address a list row opens; each test appends the video id it expects.
	 */
	private static final String PLAY = "http://www.videosite.example/wap/video/play/id/";

	/** Opens a page of the member menu; flat positions: group 0 and its four children, then group 1. */
	private static <T extends Activity> T menu(int position, Class<T> page) throws Exception {
		member("小明", "123456");
		Shipin home = open(Shipin.class, with("biaoqian", 3));
		ExpandableListView menu = home.findViewById(R.id.expandableListView);
		// The id is set equal to the flat position. Position 8 is group 1's header at 5 plus 1
		// plus child index 2, the same messages row that HomeTest reads with getChildView(1, 2);
		// this mapping holds only while both groups are expanded.
		menu.performItemClick(new View(home), position, position);
		return follow(home, page);
	}

	private static ListView list(Activity page) {
		return page.findViewById(R.id.ListView01);
	}

	@Test
	public void myVideosOpenDetail() throws Exception {
		WDshipin page = menu(1, WDshipin.class);
		// rows joins every row map's toString, so contains matches any value, here a title
		// followed by a name in full-width brackets.
		assertTrue(rows(list(page)).contains("天安门 广场（小明）"));
		click(list(page), "珠江 新城");
		// click selects the first row that contains the text, and its detail intent must carry id
		// 4 in dizhi.
		assertEquals(PLAY + "4", next(page).getStringExtra("dizhi"));
	}

	@Test
	public void favouritesOpenDetailAndLongPressRemoves() throws Exception {
		Shoucang page = menu(2, Shoucang.class);
		assertTrue(rows(list(page)).contains("外滩 夜景\n（发布者：丽丽）"));
		click(list(page), "外滩 夜景");
		assertEquals(PLAY + "2", next(page).getStringExtra("dizhi"));
		ListView list = list(page);
		// getChildAt indexes visible children only, so the adapter position is shifted by the
		// first visible position.
		View item = list.getChildAt(row(list, "南京路 步行街") - list.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		// The touch goes to the vertical centre of the row, so the list's own long-press detection
		// picks that row.
		float y = item.getTop() + item.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Advancing the main looper by twice the long-press timeout lets the pending long-press
		// check run before the up event arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
		// The up event takes the current uptime, which idleFor has moved forward, so it ends the
		// same gesture that began at t.
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		idle();
		assertNull("a long press opens no detail", shadowOf(page).getNextStartedActivity());
		assertEquals("是否要取消收藏该视频?", alert());
		confirm();
		assertEquals("已取消收藏该视频！", ShadowToast.getTextOfLatestToast());
		// Confirming the removal is expected to restart Shoucang; the reloaded list must lose only
		// the removed title.
		Shoucang reloaded = follow(page, Shoucang.class);
		assertFalse(rows(list(reloaded)).contains("南京路 步行街"));
		assertTrue(rows(list(reloaded)).contains("外滩 夜景"));
	}

	@Test
	public void followedListsWhoKeepsMyVideos() throws Exception {
		Guanzhu page = menu(3, Guanzhu.class);
		assertTrue(rows(list(page)).contains("天安门 广场\n（大卫）"));
		click(list(page), "天安门 广场");
		assertEquals(PLAY + "1", next(page).getStringExtra("dizhi"));
	}

	@Test
	public void followedIsEmptyWhenNobodyKeepsMine() throws Exception {
		// A second member whose videos nobody keeps; the page shows its error panel in place of
		// rows.
		member("王五", "wangwu");
		Guanzhu page = open(Guanzhu.class, with("wbgz", "http://www.videosite.example/wap/my/myfollow"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.error).getVisibility());
	}

	@Test
	public void unreachableSiteShowsErrorOnEveryMemberPage() throws Exception {
		member("小明", "123456");
		// Port 1 on the same host is expected to refuse connections, so every page's first load
		// fails.
		String down = "http://www.videosite.example:1/wap/my/page";
		Activity[] pages = { open(WDshipin.class, with("wdsp", down)), open(Shoucang.class, with("wdsc", down)),
				open(Guanzhu.class, with("wbgz", down)), open(Fenxiang.class, with("hyfx", down)),
				open(Haoyou.class, with("haoyou", down)), open(Ziliao.class, with("wdzl", down)) };
		for (Activity page : pages) {
			// Each page writes the exception text to its own view: TextView01 on Ziliao, temp1 on
			// Fenxiang, linshi on the rest.
			TextView error = page.findViewById(page instanceof Ziliao ? R.id.TextView01
					: page instanceof Fenxiang ? R.id.temp1 : R.id.linshi);
			// The page is put in the message so that a failure names the activity.
			assertTrue(page + ": " + error.getText(), error.getText().toString().contains("Connection refused"));
			assertEquals(View.VISIBLE, error.getVisibility());
		}
	}

	@Test
	public void friendsSharesOpenDetail() throws Exception {
		Fenxiang page = menu(4, Fenxiang.class);
		assertTrue(rows(list(page)).contains("食堂 午餐\n（分享者：大卫）"));
		click(list(page), "食堂 午餐");
		assertEquals(PLAY + "12", next(page).getStringExtra("dizhi"));
	}

	@Test
	public void profileShowsAvatarAndFacts() throws Exception {
		Ziliao page = menu(6, Ziliao.class);
		assertTrue(((TextView) page.findViewById(R.id.TextView01)).getText().toString().contains("用户名：小明"));
		// A non-null drawable shows that the avatar image was loaded and set.
		assertNotNull(((ImageView) page.findViewById(R.id.ImageView01)).getDrawable());
	}

	@Test
	public void friendsGetMessagesAndAddOpensSearch() throws Exception {
		Haoyou page = menu(7, Haoyou.class);
		// Clicking a friend row is expected to open a message dialog. Send is pressed once while
		// empty to reach the empty-content toast, then again with text.
		click(list(page), "丽丽\n（女，上海）");
		Dialog message = dialog();
		message.findViewById(R.id.ImageButton01).performClick();
		assertEquals("请输人内容！", ShadowToast.getTextOfLatestToast());
		((EditText) message.findViewById(R.id.EditText01)).setText("明天见");
		message.findViewById(R.id.ImageButton01).performClick();
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());

		// Addhaoyou opens a name dialog; after the empty-name toast, a typed name is passed on as
		// the addname extra of the started intent.
		page.findViewById(R.id.Addhaoyou).performClick();
		Dialog add = dialog();
		add.findViewById(R.id.ImageButton01).performClick();
		assertEquals("请输入好友名称!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.EditText01)).setText("丽");
		add.findViewById(R.id.ImageButton01).performClick();
		assertEquals("丽", next(page).getStringExtra("addname"));
	}

	@Test
	public void noFriendsShowsEmptyPanel() throws Exception {
		member("王五", "wangwu");
		Haoyou page = open(Haoyou.class, with("haoyou", "http://www.videosite.example/wap/friend/index"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.error).getVisibility());
	}

	@Test
	public void foundMemberGetsFriendRequest() throws Exception {
		member("小明", "123456");
		// Shaoyou searches with addname; the single character is expected to match a row with a
		// longer name, and confirming the add gives a success toast.
		Shaoyou page = open(Shaoyou.class, with("addname", "丽"));
		click(list(page), "丽丽");
		assertEquals("确定要添加此好友吗?", alert());
		confirm();
		assertEquals("添加成功，需等对方验证！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noMemberFoundShowsEmptyPanel() throws Exception {
		Shaoyou page = open(Shaoyou.class, with("addname", "火星人"));
		// A name with no match leaves no rows, so the error panel shows.
		assertEquals(View.VISIBLE, page.findViewById(R.id.error).getVisibility());
	}

	@Test
	public void messagesDeleteAcceptAndRefresh() throws Exception {
		// In the first tab, clicking a plain message asks to delete it and clicking a friend
		// request asks to add; the second tab holds comments with the same delete flow. Every
		// confirm restarts Xiaoxi, so each later check uses the activity that follow opens.
		Xiaoxi page = menu(8, Xiaoxi.class);
		ListView sms = page.findViewById(R.id.ListView01);
		click(sms, "周末一起去看直播吗？");
		assertEquals("确定删除此信息吗?", alert());
		confirm();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		Xiaoxi reloaded = follow(page, Xiaoxi.class);
		sms = reloaded.findViewById(R.id.ListView01);
		assertFalse(rows(sms).contains("周末一起去看直播吗？"));
		click(sms, "张三 请求加您为好友");
		assertEquals("确定要添加此好友吗?", alert());
		confirm();
		assertEquals("成功添加此好友！", ShadowToast.getTextOfLatestToast());
		reloaded = follow(reloaded, Xiaoxi.class);
		// Accepting the request is expected to remove it from the reloaded list as well.
		assertFalse(rows(reloaded.findViewById(R.id.ListView01)).contains("张三"));

		// Switching to tab 1 first puts ListView02 on screen before it is clicked.
		reloaded.getTabHost().setCurrentTab(1);
		click(reloaded.findViewById(R.id.ListView02), "江景真漂亮");
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		Xiaoxi comments = follow(reloaded, Xiaoxi.class);
		// The restart after deleting a comment is expected to keep tab 1 selected.
		assertEquals(1, comments.getTabHost().getCurrentTab());
		assertFalse(rows(comments.findViewById(R.id.ListView02)).contains("江景真漂亮"));
		comments.findViewById(R.id.gengxin).performClick();
		// gengxin restarts the page with biaoqian set to the current tab, 1.
		assertEquals(1, next(comments).getExtras().getInt("biaoqian"));
	}

	@Test
	public void noMessagesShowsNoData() throws Exception {
		member("王五", "wangwu");
		Xiaoxi page = open(Xiaoxi.class, with("znxx", "http://www.videosite.example/wap/message/sms"));
		// An extra 100 ms of main-looper time applies updates posted after the progress bar has
		// hidden.
		idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.tishi1).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.tishi2).getVisibility());
	}
}
