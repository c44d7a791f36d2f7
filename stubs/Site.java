/*
 * Stand-in for the WAP video site the app talks to (see README): a small working replacement, not
 * the real site. A plain HTTP server on 127.0.0.1 port 80 (JDK com.sun.net.httpserver only) with
 * its data in memory, fresh at every start. It checks logins, keeps sessions by cookie, and the
 * forms really change what later pages show. The markup is just what the app's parsers read.
 * Run alone: java stubs/Site.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Answers each request while holding one lock on the instance, so no two threads ever touch the
 * shared maps and lists at once. Paths under /data/ get a generated 80 by 60 picture, coloured by
 * the path's hash. Every other path has its form body parsed and its SID cookie looked up. It is
 * then dispatched by route to a builder that returns an HTML fragment. A builder ends a request
 * early by throwing Reply, which handle sends with that status and a one-paragraph page.
 */
public class Site {
	static final int PAGE_SIZE = 4;

	record Member(int id, String name, String password, String fact) {}
	record Video(int id, String title, int category, int owner, boolean online, String desc) {}
	record Comment(int id, int video, int member, String text, String time) {}
	record Msg(int id, int to, int from, String text, boolean request) {}

	final Map<Integer, Member> members = new LinkedHashMap<>();
	final Map<Integer, String> categories = new LinkedHashMap<>();
	final Map<Integer, Video> videos = new LinkedHashMap<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Msg> messages = new ArrayList<>();
	final List<int[]> favourites = new ArrayList<>();	// {member, video}
	final List<int[]> friends = new ArrayList<>();		// {member, member}
	final Map<String, Integer> sessions = new HashMap<>();
	int nextId = 1000;
	int clock = 0;

	Site() {
		member(1, "小明", "123456", "男，北京");
		member(2, "丽丽", "lili2024", "女，上海");
		member(3, "大卫", "dawei", "男，广州");
		member(4, "张三", "zhangsan", "男，成都");
		member(5, "王五", "wangwu", "男，西安");
		categories.put(1, "城市风光");
		categories.put(2, "校园生活");
		categories.put(3, "自然景观");
		video(1, "天安门 广场", 1, 1, true);
		video(2, "外滩 夜景", 1, 2, true);
		video(3, "西湖 断桥", 1, 3, false);
		video(4, "珠江 新城", 1, 1, true);
		video(5, "长安街 车流", 1, 2, false);
		video(6, "南京路 步行街", 1, 3, true);
		video(7, "鼓浪屿 码头", 1, 4, false);
		video(8, "宽窄巷子", 1, 4, true);
		video(9, "钟楼 夜色", 1, 5, false);
		video(10, "图书馆 门口", 2, 1, true);
		video(11, "操场 晨练", 2, 2, false);
		video(12, "食堂 午餐", 2, 3, true);
		String[] who = {"丽丽", "大卫", "张三"};
		for (int i = 1; i <= 12; i++) {
			comments.add(new Comment(nextId++, 1, 2 + i % 3, "第" + i + "条评论 来自" + who[i % 3], time()));
		}
		comments.add(new Comment(nextId++, 4, 2, "江景真漂亮", time()));
		comments.add(new Comment(nextId++, 10, 3, "好安静的图书馆", time()));
		favourites.add(new int[] {1, 2});
		favourites.add(new int[] {1, 6});
		favourites.add(new int[] {2, 1});
		favourites.add(new int[] {3, 1});
		favourites.add(new int[] {3, 4});
		favourites.add(new int[] {2, 6});
		friends.add(new int[] {1, 2});
		friends.add(new int[] {1, 3});
		messages.add(new Msg(nextId++, 1, 2, "周末一起去看直播吗？", false));
		messages.add(new Msg(nextId++, 1, 3, "你的视频拍得不错", false));
		messages.add(new Msg(nextId++, 1, 4, null, true));
	}

	void member(int id, String name, String password, String fact) {
		members.put(id, new Member(id, name, password, fact));
	}

	void video(int id, String title, int category, int owner, boolean online) {
		videos.put(id, new Video(id, title, category, owner, online, title + "的实时画面，全天直播。"));
	}

	String time() {
		clock++;
		return String.format("2026-12-%02d %02d:%02d", 1 + clock / 1440, clock / 60 % 24, clock % 60);
	}

	public static void main(String[] args) throws IOException {
		Site site = new Site();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", site::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("site stand-in on http://127.0.0.1:80");
	}

	// ---- plumbing ----

	static class Reply extends RuntimeException {
		final int status;
		Reply(int status, String text) {
			super(text);
			this.status = status;
		}
	}

	void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "text/html; charset=utf-8";
		byte[] body;
		try {
			synchronized (this) {
				String path = ex.getRequestURI().getPath();
				if (path.startsWith("/data/")) {
					type = path.endsWith(".png") ? "image/png" : "image/jpeg";
					body = picture(path, type.endsWith("png") ? "png" : "jpg");
				} else {
					Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					Integer me = session(ex);
					body = page("<html><body>" + route(ex, path, form, me) + "</body></html>");
				}
			}
		} catch (Reply r) {
			status = r.status;
			body = page("<html><body><p>" + r.getMessage() + "</p></body></html>");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static byte[] page(String html) {
		return html.getBytes(StandardCharsets.UTF_8);
	}

	static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	Integer session(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			Matcher m = Pattern.compile("SID=([\\w-]+)").matcher(header);
			if (m.find() && sessions.containsKey(m.group(1))) {
				return sessions.get(m.group(1));
			}
		}
		return null;
	}

	static int member(Integer me) {
		if (me == null) {
			throw new Reply(403, "请先登录！");
		}
		return me;
	}

	static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			throw new Reply(400, "参数错误");
		}
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static byte[] picture(String path, String format) throws IOException {
		BufferedImage img = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
		g.fillRect(0, 0, 80, 60);
		g.setColor(Color.WHITE);
		g.fillOval(25, 15, 30, 30);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	// ---- pages and forms ----

	String route(HttpExchange ex, String path, Map<String, String> form, Integer me) {
		Matcher m;
		if (path.equals("/wap/member/login")) {
			return login(ex, form);
		} else if (path.equals("/wap/index/index")) {
			return index(me);
		} else if ((m = Pattern.compile("/wap/video/category/id/(\\d+)(?:.*/page/(\\d+))?").matcher(path)).matches()) {
			return category(Integer.parseInt(m.group(1)), m.group(2) == null ? 1 : Integer.parseInt(m.group(2)));
		} else if ((m = Pattern.compile("/wap/video/play/id/(\\d+)").matcher(path)).matches()) {
			return play(Integer.parseInt(m.group(1)), me);
		} else if ((m = Pattern.compile("/wap/video/comments/mid/(\\d+)(?:/page/(\\d+))?").matcher(path)).matches()) {
			return allComments(Integer.parseInt(m.group(1)), m.group(2) == null ? 1 : Integer.parseInt(m.group(2)));
		} else if (path.equals("/wap/video/comment")) {
			return postComment(member(me), number(form.getOrDefault("mid", "")), form.getOrDefault("content", ""));
		} else if (path.equals("/wap/video/favorite")) {
			return favourite(member(me), number(form.getOrDefault("id", "")), true);
		} else if (path.equals("/wap/video/unfavorite")) {
			return favourite(member(me), number(form.getOrDefault("id", "")), false);
		} else if (path.equals("/wap/index/search")) {
			return search(form.getOrDefault("keywords", ""));
		} else if (path.equals("/wap/my/myvideo")) {
			return myVideos(member(me));
		} else if (path.equals("/wap/my/myfavorite")) {
			return myFavourites(member(me));
		} else if (path.equals("/wap/my/myfollow")) {
			return myFollowed(member(me));
		} else if (path.equals("/wap/my/friendshare")) {
			return friendShares(member(me));
		} else if (path.equals("/wap/member/myprofile")) {
			return profile(member(me));
		} else if (path.equals("/wap/friend/index")) {
			return friendList(member(me));
		} else if (path.equals("/wap/friend/sendsms")) {
			return send(member(me), number(form.getOrDefault("id", "")), form.getOrDefault("sms_content", ""), false);
		} else if (path.equals("/wap/friend/search")) {
			return findMembers(form.getOrDefault("keyword", ""));
		} else if (path.equals("/wap/friend/addfriend")) {
			return send(member(me), number(form.getOrDefault("fid", "")), null, true);
		} else if (path.equals("/wap/message/sms")) {
			return smsList(member(me));
		} else if (path.equals("/wap/message/comment")) {
			return commentMessages(member(me));
		} else if (path.equals("/wap/message/dropmsg")) {
			return dropMessage(member(me), number(form.getOrDefault("id", "")));
		} else if (path.equals("/wap/message/dropcomment")) {
			return dropComment(member(me), number(form.getOrDefault("id", "")));
		} else if (path.equals("/wap/message/addfriend")) {
			return accept(member(me), number(form.getOrDefault("id", "")));
		}
		throw new Reply(404, "页面不存在");
	}

	String login(HttpExchange ex, Map<String, String> form) {
		for (Member member : members.values()) {
			if (member.name.equals(form.get("username")) && member.password.equals(form.get("password"))) {
				String sid = UUID.randomUUID().toString();
				sessions.put(sid, member.id);
				ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
				return "<p>欢迎回来，<span class=\"name\">" + esc(member.name) + "</span></p>";
			}
		}
		return "<p>用户名或密码错误，请重新登录。</p>";
	}

	String row(Video v) {
		return "<p><a href=\"/wap/video/play/id/" + v.id + "\">" + esc(v.title) + "</a>" + mark(v) + "</p>";
	}

	static String mark(Video v) {
		return v.online ? "[在线]" : "[离线]";
	}

	long followers(Video v) {
		return favourites.stream().filter(f -> f[1] == v.id).count();
	}

	String index(Integer me) {
		StringBuilder b = new StringBuilder("<div class=\"lives\">");
		videos.values().stream().filter(Video::online).forEach(v -> b.append(row(v)));
		b.append("</div><div class=\"top10\">");
		videos.values().stream().sorted((x, y) -> Long.compare(followers(y), followers(x))).limit(10)
				.forEach(v -> b.append(row(v)));
		b.append("</div><div class=\"category\">");
		categories.forEach((id, name) -> b.append("<a href=\"/wap/video/category/id/" + id + "\">" + name + "</a>"));
		b.append("</div>");
		if (me != null) {
			long n = messages.stream().filter(x -> x.to == me).count();
			b.append("<p>消息：<a href=\"/wap/message/index\">" + n + "</a></p>");
		}
		return b.toString();
	}

	String category(int id, int page) {
		List<Video> list = videos.values().stream().filter(v -> v.category == id).toList();
		int pages = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		StringBuilder b = new StringBuilder("<div class=\"nav\"><a href=\"/wap/index/index\">首页</a> &gt; "
				+ categories.getOrDefault(id, "") + "</div><div id=\"videos\">");
		if (list.isEmpty()) {
			b.append("<p>暂无相关视频信息</p>");
		}
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(list.size(), page * PAGE_SIZE); i++) {
			b.append(row(list.get(i)));
		}
		b.append("</div>");
		b.append(page < pages ? "<a href=\"/wap/video/category/id/" + id + "/page/" + (page + 1) + "\">下一页</a>"
				: "<span class=\"page_disable\">下一页</span>");
		return b.toString();
	}

	List<Comment> commentsOf(int video) {
		List<Comment> list = new ArrayList<>(comments.stream().filter(c -> c.video == video).toList());
		list.sort((x, y) -> y.time.compareTo(x.time));
		return list;
	}

	String play(int id, Integer me) {
		Video v = videos.get(id);
		if (v == null) {
			throw new Reply(404, "我们非常抱歉，阔视网未能找到您所访问的地址。");
		}
		Member owner = members.get(v.owner);
		StringBuilder b = new StringBuilder("<div id=\"pic\"><img src=\"/data/media/auto_images/" + id + ".jpg_mobile.jpg\"/>");
		b.append("<p>名称：" + esc(v.title) + "</p><p>状态：" + (v.online ? "在线" : "离线") + "</p>");
		b.append("<p>地址：rtsp://www.videosite.example/" + id + "/cam.sdp</p>");
		b.append("<p>分类：" + categories.get(v.category) + "</p><p>关注：" + followers(v) + "人</p>");
		if (me != null && favourites.stream().anyMatch(f -> f[0] == me && f[1] == id)) {
			b.append("<p><font color=\"red\">已收藏</font></p>");
		}
		b.append("</div><div class=\"t\">发布者信息</div><div id=\"users\"><p>发布者：" + esc(owner.name) + "</p><p>资料："
				+ owner.fact + "</p></div>");
		b.append("<div id=\"desc\"><p>" + esc(v.desc) + "</p></div><div id=\"comments\">");
		List<Comment> list = commentsOf(id);
		if (list.isEmpty()) {
			b.append("<p>暂无相关评论信息</p>");
		}
		for (Comment c : list.subList(0, Math.min(5, list.size()))) {
			b.append("<p>" + esc(members.get(c.member).name) + " 说：</p><p>" + esc(c.text) + "</p>");
		}
		if (!list.isEmpty()) {
			b.append("<p>所有评论（" + list.size() + "条） <a href=\"/wap/video/comments/mid/" + id + "\">查看所有评论</a></p>");
		}
		b.append("</div><div class=\"t\">发表评论</div><form action=\"/wap/video/comment\" method=\"post\">"
				+ "<input type=\"hidden\" name=\"mid\" value=\"" + id + "\"/><textarea name=\"content\"></textarea></form>");
		return b.toString();
	}

	String allComments(int id, int page) {
		List<Comment> list = commentsOf(id);
		StringBuilder b = new StringBuilder("<div id=\"comments\">");
		for (int i = (page - 1) * 10; i >= 0 && i < Math.min(list.size(), page * 10); i++) {
			Comment c = list.get(i);
			b.append("<div class=\"n2\"><p>" + esc(members.get(c.member).name) + "&nbsp;说：&nbsp;&nbsp;" + esc(c.text)
					+ "</p><p>" + c.time + "</p></div>");
		}
		return b.append("<div class=\"n1\">第" + page + "页</div></div>").toString();
	}

	Video video(int id) {
		Video v = videos.get(id);
		if (v == null) {
			throw new Reply(404, "视频不存在");
		}
		return v;
	}

	String postComment(int me, int id, String text) {
		video(id);
		if (text.isBlank()) {
			throw new Reply(400, "请输入内容");
		}
		comments.add(new Comment(nextId++, id, me, text, time()));
		return "<p>评论成功</p>";
	}

	String favourite(int me, int id, boolean keep) {
		video(id);
		favourites.removeIf(f -> f[0] == me && f[1] == id);
		if (keep) {
			favourites.add(new int[] {me, id});
		}
		return keep ? "<p>收藏成功</p>" : "<p>已取消收藏</p>";
	}

	String search(String keyword) {
		List<Video> list = videos.values().stream().filter(v -> !keyword.isEmpty() && v.title.contains(keyword)).toList();
		StringBuilder b = new StringBuilder("<div class=\"t\">搜索结果</div><p>共搜到视频 " + list.size() + " 条</p>");
		for (Video v : list) {
			b.append("<p>" + mark(v) + "<a href=\"/wap/video/play/id/" + v.id + "\">" + esc(v.title) + "</a>(发布者："
					+ esc(members.get(v.owner).name) + ")</p>");
		}
		return b.append("<div id=\"footer\">首页</div>").toString();
	}

	String videoRows(String open, List<String> rows, String none) {
		return open + (rows.isEmpty() ? "<p>" + none + "</p>" : String.join("", rows)) + "</div>";
	}

	String myVideos(int me) {
		List<String> rows = videos.values().stream().filter(v -> v.owner == me)
				.map(v -> row(v).replace("</p>", "（" + esc(members.get(me).name) + "）</p>")).toList();
		return videoRows("<div id=\"videos\">", rows, "暂无视频信息");
	}

	String myFavourites(int me) {
		List<String> rows = new ArrayList<>();
		for (int[] f : favourites) {
			if (f[0] == me) {
				Video v = videos.get(f[1]);
				rows.add("<p><a href=\"/wap/video/play/id/" + v.id + "\">" + esc(v.title) + "</a>（发布者："
						+ esc(members.get(v.owner).name) + "）" + mark(v) + "</p>");
			}
		}
		return videoRows("<div class=\"videos\">", rows, "暂无视频信息！");
	}

	String myFollowed(int me) {
		List<String> rows = new ArrayList<>();
		for (int[] f : favourites) {
			Video v = videos.get(f[1]);
			if (v.owner == me && f[0] != me) {
				rows.add(row(v).replace("</p>", "（" + esc(members.get(f[0]).name) + "）</p>"));
			}
		}
		return videoRows("<div id=\"videos\">", rows, "暂无视频信息！");
	}

	List<Integer> friendsOf(int me) {
		List<Integer> list = new ArrayList<>();
		for (int[] f : friends) {
			if (f[0] == me || f[1] == me) {
				list.add(f[0] == me ? f[1] : f[0]);
			}
		}
		return list;
	}

	String friendShares(int me) {
		List<Integer> mine = friendsOf(me);
		List<String> rows = videos.values().stream().filter(v -> mine.contains(v.owner))
				.map(v -> row(v).replace("</p>", "（分享者：" + esc(members.get(v.owner).name) + "）</p>")).toList();
		return videoRows("<div id=\"videos\">", rows, "暂无视频信息！");
	}

	String profile(int me) {
		Member m = members.get(me);
		long count = videos.values().stream().filter(v -> v.owner == me).count();
		return "<div id=\"face\"><img src=\"/data/avatar/" + me + ".png\"/><p>用户名：" + esc(m.name) + "</p><p>资料："
				+ m.fact + "</p><p>视频：" + count + "个</p><p>好友：" + friendsOf(me).size() + "个</p></div>"
				+ "<p>提示：修改资料请登录网站</p>";
	}

	String friendList(int me) {
		StringBuilder b = new StringBuilder("<div id=\"friends\">");
		List<Integer> list = friendsOf(me);
		if (list.isEmpty()) {
			b.append("<p>暂无好友信息！</p>");
		}
		for (int id : list) {
			Member f = members.get(id);
			b.append("<div class=\"n2\"><p>" + esc(f.name) + "&nbsp;&nbsp;（" + f.fact + "）</p><p><a href=\"/wap/friend/sendsms/id/"
					+ id + "\">发送消息</a></p></div>");
		}
		return b.append("</div><div id=\"footer\">首页</div>").toString();
	}

	String send(int me, int to, String text, boolean request) {
		if (!members.containsKey(to)) {
			throw new Reply(404, "用户不存在");
		}
		if (!request && text.isBlank()) {
			throw new Reply(400, "请输入内容");
		}
		messages.add(new Msg(nextId++, to, me, text, request));
		return request ? "<p>请求已发送，需等对方验证</p>" : "<p>发送成功</p>";
	}

	String findMembers(String keyword) {
		StringBuilder b = new StringBuilder("<div class=\"t\">搜索结果</div>");
		List<Member> list = members.values().stream().filter(m -> !keyword.isEmpty() && m.name.contains(keyword)).toList();
		if (list.isEmpty()) {
			b.append("<p>搜索结果为空！</p>");
		}
		for (Member m : list) {
			b.append("<div class=\"n2\"><p>" + esc(m.name) + "</p><a href=\"/wap/friend/addfriend/id/" + m.id + "\">加为好友</a></div>");
		}
		return b.append("<p><a href=\"/wap/friend/index\">重新搜索</a></p>").toString();
	}

	String smsList(int me) {
		StringBuilder b = new StringBuilder("<div id=\"messages\">");
		int n = 0;
		for (Msg x : messages) {
			if (x.to != me) {
				continue;
			}
			n++;
			String from = esc(members.get(x.from).name);
			if (x.request) {
				b.append("<div class=\"n2\"><p>" + from + " 请求加您为好友</p><a href=\"/wap/message/addfriend/id/" + x.from
						+ "\">加为好友</a></div>");
			} else {
				b.append("<div class=\"n2\"><p>" + from + "：</p><p>" + esc(x.text) + "</p><p><a href=\"/wap/message/dropmsg/id/"
						+ x.id + "/rtn/sms\">删除</a></p></div>");
			}
		}
		return b.append(n == 0 ? "<p>暂无数据！</p>" : "").append("</div><div id=\"footer\">首页</div>").toString();
	}

	String commentMessages(int me) {
		StringBuilder b = new StringBuilder("<div id=\"messages\">");
		int n = 0;
		for (Comment c : comments) {
			Video v = videos.get(c.video);
			if (v.owner == me) {
				n++;
				b.append("<div class=\"n2\"><p>" + esc(members.get(c.member).name) + " 评论《" + esc(v.title) + "》：</p><p>"
						+ esc(c.text) + "</p><a href=\"/wap/message/dropcomment/id/" + c.id + "\">删除</a></div>");
			}
		}
		return b.append(n == 0 ? "<p>暂无数据！</p>" : "").append("</div><div id=\"footer\">首页</div>").toString();
	}

	String dropMessage(int me, int id) {
		if (!messages.removeIf(x -> x.id == id && x.to == me)) {
			throw new Reply(404, "消息不存在");
		}
		return "<p>删除成功</p>";
	}

	String dropComment(int me, int id) {
		if (!comments.removeIf(c -> c.id == id && videos.get(c.video).owner == me)) {
			throw new Reply(404, "评论不存在");
		}
		return "<p>删除成功</p>";
	}

	String accept(int me, int from) {
		if (!messages.removeIf(x -> x.request && x.to == me && x.from == from)) {
			throw new Reply(404, "请求不存在");
		}
		friends.add(new int[] {me, from});
		return "<p>已成为好友</p>";
	}
}
