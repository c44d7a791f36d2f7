/*
 * Robolectric tests for finding and watching videos: search from the guest home, a category page,
 * the Detail page with its facts and comments, playing its stream in Player, commenting,
 * favouriting, and the full comment list. Screens drives the dialogs and lists and waits for
 * background loads. Playback relies on ShadowMediaPlayer, which needs media info or an exception
 * registered for a stream before the player sets it as its data source.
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
import static com.ellaria.urvideo.Screens.rows;
import static com.ellaria.urvideo.Screens.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Search, category, video detail, play, comment, favourite, all comments. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private static final String PLAY = "http://www.videosite.example/wap/video/play/id/";

	/**
	 * Reads a TextView's text by id; a missing id or a view of another type throws.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void searchFromHomeListsMatchesWithPublisher() throws Exception {
		TYshipin home = open(TYshipin.class, with("biaoqian", 0));
		home.findViewById(R.id.sousuo).performClick();
		Dialog search = dialog();
		// The first press with an empty field reaches the empty-name toast; the second, after
		// typing, starts Sousuo.
		search.findViewById(R.id.ImageButton01).performClick();
		assertEquals("请输入视频名称!", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.EditText01)).setText("夜");
		search.findViewById(R.id.ImageButton01).performClick();
		Sousuo result = follow(home, Sousuo.class);
		ListView list = result.findViewById(R.id.ListView01);
		assertEquals(2, list.getAdapter().getCount());
		// Search rows show the publisher in half-width brackets, unlike the full-width brackets on
		// the member pages.
		assertTrue(rows(list).contains("外滩 夜景\n(发布者：丽丽)"));
		click(list, "钟楼 夜色");
		assertEquals(PLAY + "9", next(result).getStringExtra("dizhi"));
	}

	@Test
	public void searchWithoutMatchShowsEmptyPanel() throws Exception {
		Sousuo result = open(Sousuo.class, with("shipin", "火星"));
		assertEquals(View.VISIBLE, result.findViewById(R.id.error).getVisibility());
	}

	@Test
	public void categoryReadsEveryPageAndReloads() throws Exception {
		TYshipin home = open(TYshipin.class, with("biaoqian", 2));
		// ListView03 is the category list; clicking a row starts Fenlei for that category.
		click(home.findViewById(R.id.ListView03), "城市风光");
		Fenlei category = follow(home, Fenlei.class);
		assertEquals("城市风光", text(category, R.id.title));
		ListView list = category.findViewById(R.id.ListView01);
		// Nine rows and a url field that ends at page 3 show that the page loaded further pages
		// and kept the last address it read.
		assertEquals(9, list.getAdapter().getCount());
		assertTrue(rows(list).contains("钟楼 夜色"));
		assertEquals("http://www.videosite.example/wap/video/category/id/1/page/3", category.url);
		category.findViewById(R.id.gengxin).performClick();
		// The refresh button restarts with the category's base address, without the page suffix,
		// and finishes this page.
		assertEquals("http://www.videosite.example/wap/video/category/id/1", next(category).getStringExtra("fenlei"));
		assertTrue(category.isFinishing());
	}

	@Test
	public void emptyCategoryShowsNoInfo() throws Exception {
		// For a category with no videos, the title changes to the no-info text and the error panel
		// shows.
		Fenlei category = open(Fenlei.class, with("fenlei", "http://www.videosite.example/wap/video/category/id/3"));
		assertEquals("暂无相关信息！", text(category, R.id.title));
		assertEquals(View.VISIBLE, category.findViewById(R.id.error).getVisibility());
	}

	@Test
	public void unreachableSiteShowsErrorInsteadOfLoading() throws Exception {
		// Port 1 is expected to refuse the connection; the exception text goes to dizhi on Fenlei
		// and to linshi on Detail.
		String down = "http://www.videosite.example:1/wap/video/";
		Fenlei category = open(Fenlei.class, with("fenlei", down + "category/id/1"));
		assertTrue(text(category, R.id.dizhi).contains("Connection refused"));
		assertEquals(View.VISIBLE, category.findViewById(R.id.dizhi).getVisibility());
		Detail detail = open(Detail.class, with("dizhi", down + "play/id/1"));
		assertTrue(text(detail, R.id.linshi).contains("Connection refused"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.linshi).getVisibility());
	}

	@Test
	public void detailShowsFactsPublisherPictureAndNewestComments() throws Exception {
		TYshipin home = open(TYshipin.class, with("biaoqian", 1));
		click(home.findViewById(R.id.ListView01), "天安门 广场");
		Detail detail = follow(home, Detail.class);
		assertEquals("天安门 广场", text(detail, R.id.TextView01));
		assertTrue(text(detail, R.id.TextView03).contains("状态：在线"));
		assertTrue(text(detail, R.id.fbzxx).contains("发布者：小明"));
		assertTrue(text(detail, R.id.miaoshu).contains("实时画面"));
		// Only the newest comments are expected on Detail, here the twelfth comment of video 1;
		// Button05 leads to the full list, which allCommentsReadsEveryPage reads.
		assertTrue(text(detail, R.id.comments).contains("丽丽 说：\n第12条评论 来自丽丽"));
		assertNotNull(((ImageView) detail.findViewById(R.id.ImageView01)).getDrawable());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.Button05).getVisibility());
	}

	@Test
	public void unknownVideoShowsErrorPanel() throws Exception {
		// An id the server does not know gives the error panel.
		Detail detail = open(Detail.class, with("dizhi", PLAY + "999"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.error).getVisibility());
	}

	@Test
	public void onlineVideoPlaysItsStream() throws Exception {
		Detail detail = open(Detail.class, with("dizhi", PLAY + "1"));
		// Clicking the picture of an online video starts Player with the video's rtsp address in
		// shipin.
		detail.findViewById(R.id.ImageView01).performClick();
		Intent intent = next(detail);
		String stream = "rtsp://www.videosite.example/1/cam.sdp";
		assertEquals(stream, intent.getStringExtra("shipin"));
		// MediaInfo of 60000 ms duration and no preparation delay, registered before the player
		// sets this stream as its data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Player player = surfaceReady(intent);
		assertEquals(View.GONE, player.findViewById(R.id.progressbar).getVisibility());
		// player is the field that Player fills in surfaceCreated.
		ShadowMediaPlayer media = Shadow.extract(player.player);
		assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
	}

	private static Player surfaceReady(Intent intent) {
		// The fake holder's callbacks, Player among them, are invoked by hand; idle then delivers
		// the prepared or error callback.
		Player player = Robolectric.buildActivity(Player.class, intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.surface)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		idle();
		return player;
	}

	@Test
	public void offlineOrBrokenStreamIsNotPlayed() throws Exception {
		// Video 3 is offline, so the picture click shows an alert whose title is the offline
		// message.
		Detail detail = open(Detail.class, with("dizhi", PLAY + "3"));
		detail.findViewById(R.id.ImageView01).performClick();
		assertEquals("当前视频不在线！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		String stream = "rtsp://www.videosite.example/0/cam.sdp";
		// Player is then started directly on a stream whose setDataSource throws IOException,
		// which reaches cuowu's toast and finish.
		ShadowMediaPlayer.addException(DataSource.toDataSource(stream), new IOException("no stream"));
		Player player = surfaceReady(with("shipin", stream));
		assertEquals("该视频无法播放！", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	@Test
	public void memberCommentIsPostedAndShown() throws Exception {
		member("小明", "123456");
		Detail detail = open(Detail.class, with("dizhi", PLAY + "8"));
		// For a logged-in member, Button03 opens the comment dialog; an empty send gives a toast
		// first.
		detail.findViewById(R.id.Button03).performClick();
		Dialog comment = dialog();
		comment.findViewById(R.id.ImageButton01).performClick();
		assertEquals("请输人内容！!", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.EditText01)).setText("巷子里好热闹");
		comment.findViewById(R.id.ImageButton01).performClick();
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		// A posted comment restarts Detail, and the reloaded page shows it under the member's
		// name.
		Detail reloaded = follow(detail, Detail.class);
		assertTrue(text(reloaded, R.id.comments).contains("小明 说：\n巷子里好热闹"));
	}

	@Test
	public void guestCommentAsksToLogInThroughDetail() throws Exception {
		// As a guest on a video with no comments, Button03 asks to log in; confirming opens a
		// login dialog whose success restarts Detail at the same address and sets ydenglu.
		Detail detail = open(Detail.class, with("dizhi", PLAY + "3"));
		assertTrue(text(detail, R.id.comments).contains("暂无相关评论信息！"));
		detail.findViewById(R.id.Button03).performClick();
		assertEquals("请先登录！", alert());
		confirm();
		Dialog login = dialog();
		((EditText) login.findViewById(R.id.EditText01)).setText("小明");
		((EditText) login.findViewById(R.id.EditText02)).setText("123456");
		login.findViewById(R.id.denglu).performClick();
		assertEquals(PLAY + "3", next(detail).getStringExtra("dizhi"));
		assertTrue(detail.getSharedPreferences("bczhanghao", 0).getBoolean("ydenglu", false));
	}

	@Test
	public void favouriteIsAddedThenRemoved() throws Exception {
		member("小明", "123456");
		Detail detail = open(Detail.class, with("dizhi", PLAY + "12"));
		// tishi stays hidden until the video is a favourite; each confirm restarts Detail with the
		// mark flipped.
		assertEquals(View.GONE, detail.findViewById(R.id.tishi).getVisibility());
		detail.findViewById(R.id.Button04).performClick();
		assertEquals("确定收藏该视频吗?", alert());
		confirm();
		Detail marked = follow(detail, Detail.class);
		assertEquals(View.VISIBLE, marked.findViewById(R.id.tishi).getVisibility());
		marked.findViewById(R.id.Button04).performClick();
		assertEquals("是否要取消收藏该视频?", alert());
		confirm();
		assertEquals(View.GONE, follow(marked, Detail.class).findViewById(R.id.tishi).getVisibility());
	}

	@Test
	public void guestFavouriteAsksToLogIn() throws Exception {
		Detail detail = open(Detail.class, with("dizhi", PLAY + "12"));
		// Without a seeded login, Button04 asks to log in first.
		detail.findViewById(R.id.Button04).performClick();
		assertEquals("请先登录！", alert());
	}

	@Test
	public void allCommentsReadsEveryPage() throws Exception {
		Detail detail = open(Detail.class, with("dizhi", PLAY + "1"));
		detail.findViewById(R.id.Button05).performClick();
		Intent intent = next(detail);
		// The intent carries the comment count, 12, as page; Comments is expected to list all 12
		// rows.
		assertEquals(12, intent.getExtras().getInt("page"));
		ListView list = open(Comments.class, intent).findViewById(R.id.ListView01);
		assertEquals(12, list.getAdapter().getCount());
		assertTrue(rows(list).contains("大卫 说：第1条评论 来自大卫"));
	}
}
