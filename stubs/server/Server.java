// Stand-in for the app's backend server (ZhiTuAPI.API_SERVER, www.photoworld.example), for the
// Aliyun OSS bucket that FileUploadService PUTs pictures to, and for the Baidu map-data calls of
// PoiAPI (api.map.baidu.com). A small HTTP server on the JDK's com.sun.net.httpserver with its data
// in memory. The app reaches it through the JVM proxy setting (-Dhttp.proxyHost/-Dhttp.proxyPort),
// so each request line carries the absolute URL; it answers by host and path. Sessions are kept by
// the cookies JSESSIONID and IMZHITU_REMEMBER_ME_COOKIE set at login. Operator content that no app
// screen creates (seed users and worlds, square labels, activities, square pushes, recommended
// users, app links, welcome reminders) comes from seed.json, read from the classpath or from
// stubs/server/seed.json. Run by itself: java -cp <classes> server.Server [port]
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers the app's backend calls, Aliyun OSS object PUTs and GETs, and the Baidu
 * point-of-interest calls from maps held in memory under one lock, so requests are served one at a
 * time, listens only on the loopback address, and loses all uploads, accounts and posts when the
 * process stops, unlike the hosted services it stands in for.
 */
public class Server implements HttpHandler {

	static final String SITE = "http://www.photoworld.example";
	static final String USER = "id userName userAvatar userAvatarL sex email address registerDate birthday signature userLabel platformCode";
	static final String PUSH = "acceptSysPush acceptCommentPush acceptReplyPush acceptLikedPush acceptKeepPush acceptConcernPush acceptMsgPush acceptUmsgPush";
	static final String WORLD = "id shortLink worldName worldDesc worldLabel dateAdded dateModified coverPath titlePath titleThumbPath latitude longitude locationDesc locationAddr worldURL clickCount valid shield size";
	static final String MSG = "id senderId recipientId converseIndex content objType objId objMeta thumbPath msgDate";

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<Integer, R> users = new LinkedHashMap<>(), worlds = new LinkedHashMap<>();
	private final List<R> likes = new ArrayList<>(), keeps = new ArrayList<>(), comments = new ArrayList<>(), follows = new ArrayList<>(),
			chats = new ArrayList<>(), reminders = new ArrayList<>(), reports = new ArrayList<>(), pois = new ArrayList<>();
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<String, byte[]> objects = new HashMap<>();
	private final Map<String, String> objectTypes = new HashMap<>();
	private final R seed;
	private int seq = 1000;
	// The request being answered; requests are answered one at a time.
	private HttpExchange ex;
	private R p;
	private int sess, vw;

	public static Server start(int port) throws IOException {
		return new Server(port);
	}

	public static void main(String[] args) throws Exception {
		Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.getPort());
		Thread.currentThread().join();
	}

	private Server(int port) throws IOException {
		String text;
		try (InputStream in = Server.class.getResourceAsStream("seed.json")) {
			text = new String(in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/seed.json")), UTF_8);
		}
		seed = (R) new J(text).v();
		// the bucket's own "not found" picture (FileUploadService.IMAG_NOTFOUND_URL); seed pictures use it
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", png);
		objects.put("imzhitu.oss.aliyuncs.com/tmp/notfound.png", png.toByteArray());
		objectTypes.put("imzhitu.oss.aliyuncs.com/tmp/notfound.png", "image/png");
		for (R u : list(seed, "users")) newUser(u);
		for (R w : list(seed, "worlds")) share(w, w.i("authorId"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.setExecutor(pool);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	@Override
	public void handle(HttpExchange e) throws IOException {
		int code = 200;
		byte[] out;
		String type = "application/json;charset=UTF-8";
		try {
			URI u = e.getRequestURI();
			String host = u.getHost() != null ? u.getHost() : e.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			byte[] body = e.getRequestBody().readAllBytes();
			synchronized (this) {
				// Objects are keyed by host plus path and any PUT is stored without looking at the
				// Authorization header, while Aliyun OSS checks request signatures on private
				// buckets; a PUT here returns an empty body with no ETag header, and a GET of a
				// missing key gets a bare 404 with an empty body, whereas OSS returns an ETag on
				// PutObject and answers a missing object with an XML NoSuchKey error.
				if (host.endsWith(".aliyuncs.com")) {
					String key = host + u.getPath();
					boolean put = e.getRequestMethod().equals("PUT");
					if (put) {
						objects.put(key, body);
						objectTypes.put(key, e.getRequestHeaders().getOrDefault("Content-Type", List.of("application/octet-stream")).get(0));
					}
					out = put ? new byte[0] : objects.getOrDefault(key, new byte[0]);
					code = put || objects.containsKey(key) ? 200 : 404;
					type = objectTypes.getOrDefault(key, "application/octet-stream");
				} else {
					ex = e;
					p = params(u.getRawQuery(), new String(body, UTF_8), e.getRequestHeaders().getFirst("Content-Type"));
					sess = session(false);
					vw = p.i("joinId") > 0 ? p.i("joinId") : sess;
					out = json(host.equals("api.map.baidu.com") ? poi(u.getPath()) : api(u.getPath())).getBytes(UTF_8);
				}
			}
		} catch (Fail f) {
			code = f.code >= 400 ? f.code : 200;
			out = json(fail(f.code, f.getMessage())).getBytes(UTF_8);
		} catch (RuntimeException x) {
			x.printStackTrace();
			code = 500;
			out = String.valueOf(x).getBytes(UTF_8);
		}
		e.getResponseHeaders().set("Content-Type", type);
		e.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		e.getResponseBody().write(out);
		e.close();
	}

	private R api(String path) {
		R u, w;
		switch (path) {
		// users: UserInfoAPI
		case "/user/user_register":
			if (find(users.values(), "loginCode", s("loginCode")) != null) return fail(3, "账号已经存在");
			if (find(users.values(), "userName", s("userName")) != null) return fail(4, "用户名已经存在");
			u = newUser(p);
			for (R m : list(seed, "welcome"))
				reminders.add(m.copy().with("id", ++seq, "recipientId", u.i("id"), "converseIndex", 0, "msgDate", now()));
			return login(u);
		case "/user/user_checkUserNameExists":
			return find(users.values(), "userName", s("userName")) != null ? fail(4, "用户名已经存在") : ok("msg", "用户名可以使用");
		case "/user/user_login":
			u = find(users.values(), "loginCode", s("loginCode"));
			if (u == null) return fail(1, "账号错误");
			if (!u.s("password").equals(s("password"))) return fail(2, "密码错误");
			u.put("pushToken", s("pushToken"));
			return login(u);
		case "/user/user_loginBySocialAccount": {
			u = null;
			for (R x : users.values())
				if (find(socials(x), "platformCode", p.i("platformCode"), "platformId", s("platformId")) != null) u = x;
			int isNew = u == null ? 1 : 0;
			if (u == null) {
				String name = s("userName");
				while (find(users.values(), "userName", name) != null) name += "_";
				u = newUser(p.copy().with("userName", name, "loginCode", ""));
			}
			bind(u, p.copy().with("platformName", s("userName"), "platformAvatar", s("userAvatar"), "platformAvatarL", s("userAvatarL")));
			u.put("pushToken", s("pushToken"));
			R r = login(u);
			((R) r.get("userInfo")).put("isNewAdded", isNew);
			return r;
		}
		case "/user/user_updatePushToken":
			if ((u = users.get(p.i("userId"))) != null) u.put("pushToken", s("pushToken"));
			return ok();
		case "/user/user_logout":
			session(true);
			return ok();
		case "/user/user_bindSocialAccount":
			u = me();
			for (R x : users.values())
				if (x != u && find(socials(x), "platformCode", p.i("platformCode"), "platformId", s("platformId")) != null)
					return fail(1, "该账号已绑定其他用户");
			bind(u, p);
			return ok();
		case "/user/user_unBindSocialAccount":
			socials(me()).removeIf(a -> a.i("platformCode") == p.i("platformCode"));
			return ok("msg", "解除成功");
		case "/user/user_queryProfile": {
			u = getUser(p.i("userId"));
			List<Object> codes = new ArrayList<>();
			for (R a : socials(u)) codes.add(a.get("platformCode"));
			return ok("userInfo", user(u).with("socialAccounts", codes));
		}
		case "/user/user_updateProfile":
			u = me();
			if ((w = find(users.values(), "userName", s("userName"))) != null && w != u) return fail(4, "用户名已经存在");
			if (!s("oldPassword").isEmpty()) {
				if (!u.s("password").equals(s("oldPassword"))) return fail(2, "原密码错误");
				u.put("password", s("newPassword"));
			}
			for (String k : "userName userAvatar userAvatarL sex email address birthday userLabel".split(" "))
				if (p.containsKey(k)) u.put(k, k.equals("sex") ? p.i(k) : p.get(k));
			return ok("msg", "更新成功");
		case "/user/user_updateUserLabel":
			me().put("userLabel", s("userLabel"));
			return ok("msg", "更新成功");
		case "/user/user_updateSignature":
			me().put("signature", s("signature"));
			return ok("msg", "更新成功");
		case "/user/user_acceptPush":
		case "/user/user_shieldPush":
			u = me();
			for (String a : s("actions").split(","))
				if (a.matches("[1-8]")) u.put(PUSH.split(" ")[Integer.parseInt(a) - 1], path.endsWith("acceptPush") ? 1 : 0);
			return ok();
		// follows: FriendManageAPI; recommendations: UserOperationsAPI
		case "/user/friend_concern":
		case "/user/friend_batchConcern": {
			int m = me().i("id");
			for (String c : (s("concernId") + "," + s("concernIds")).split(","))
				if (!c.isEmpty() && m != Integer.parseInt(c) && !has(follows, "userId", m, "concernId", getUser(Integer.parseInt(c)).i("id")))
					follows.add(r("id", ++seq, "userId", m, "concernId", Integer.parseInt(c)));
			return ok("isMututal", mutual(m, p.i("concernId")));
		}
		case "/user/friend_cancelConcern": {
			int m = me().i("id");
			follows.removeIf(f -> match(f, "userId", m, "concernId", p.i("concernId")));
			return ok("isMututal", -1);
		}
		case "/user/friend_queryConcerns":
		case "/user/friend_queryFollows": {
			boolean fans = path.endsWith("Follows");
			int owner = p.i("userId");
			List<R> rows = new ArrayList<>();
			for (R f : all(follows, fans ? "concernId" : "userId", owner))
				rows.add(user(getUser(f.i(fans ? "userId" : "concernId"))).with(f));
			if (fans && owner == sess) getUser(sess).put("seenFollow", maxId(rows));
			return page(fans ? "follows" : "concerns", rows, "id");
		}
		case "/user/friend_search": {
			List<R> rows = new ArrayList<>();
			for (R x : users.values())
				if (x.s("userName").contains(s("userName")) && x.i("id") >= p.i("minId") && rows.size() < limit()) rows.add(user(x));
			return ok("userInfo", rows);
		}
		case "/user/operations_queryRecommendUser":
			return page("userInfo", recommended(), "recommendId");
		case "/user/operations_querySquareRecommend":
			return ok("userInfo", recommended());
		case "/user/operations_queryPlatformRecommendUser": {
			u = me();
			List<R> rows = new ArrayList<>();
			for (R x : users.values())
				for (R a : socials(x))
					if (x != u && mutual(sess, x.i("id")) < 0 && find(socials(u), "platformCode", a.i("platformCode")) != null)
						rows.add(user(x).with("platformCode", a.i("platformCode"), "recommendDesc", a.s("platformName")));
			return ok("userInfo", rows);
		}
		// messages: MessageMenageAPI, always for the session's user
		case "/msg/msg_queryUnreadMsgCount": {
			u = me();
			int m = u.i("id");
			return ok("commentCount", newer(commentNotes(m), u.i("seenComment")), "likedCount", newer(likeNotes(m), u.i("seenLiked")),
					"followCount", newer(all(follows, "concernId", m), u.i("seenFollow")),
					"msgCount", newer(all(reminders, "recipientId", m), u.i("seenRemind")), "userMsgCount", unread(m, 0));
		}
		case "/msg/msg_queryComment": {
			u = me();
			List<R> rows = new ArrayList<>();
			for (R c : commentNotes(u.i("id")))
				rows.add(comment(c).with("htworld", getWorld(c.i("worldId")).pick("coverPath titlePath titleThumbPath")));
			u.put("seenComment", maxId(rows));
			return page("comments", rows, "id");
		}
		case "/msg/msg_queryLiked": {
			u = me();
			List<R> rows = new ArrayList<>();
			for (R l : likeNotes(u.i("id")))
				rows.add(l.pick("id userId likedDate worldId").with("userInfo", user(getUser(l.i("userId"))),
						"htworld", getWorld(l.i("worldId")).pick("coverPath titlePath titleThumbPath")));
			u.put("seenLiked", maxId(rows));
			return page("likeds", rows, "id");
		}
		case "/msg/msg_queryReceivePrivateMsg": {
			u = me();
			List<R> rows = new ArrayList<>();
			for (R m : all(reminders, "recipientId", u.i("id"))) rows.add(pm(m));
			u.put("seenRemind", maxId(rows));
			return page("msg", rows, "id");
		}
		case "/msg/msg_queryConcernChat":
		case "/msg/msg_queryStrangerChat": {
			int m = me().i("id"), strangers = 0, max = 0;
			Map<Integer, R> last = new LinkedHashMap<>();
			for (R c : chats)
				if (visible(c, m)) last.put(c.i("senderId") == m ? c.i("recipientId") : c.i("senderId"), c);
			List<R> rows = new ArrayList<>();
			for (Map.Entry<Integer, R> e : last.entrySet()) {
				int o = e.getKey();
				max = Math.max(max, e.getValue().i("id"));
				if (has(follows, "userId", m, "concernId", o) != path.endsWith("ConcernChat")) strangers += unread(m, o);
				else rows.add(e.getValue().pick("id content objType objId objMeta thumbPath msgDate")
						.with("unreadCount", unread(m, o), "userId", m, "otherId", o, "otherInfo", user(getUser(o))));
			}
			return page("msg", rows, "id").with("strangerMsgCount", strangers, "maxId", p.i("maxId") > 0 ? p.i("maxId") : max);
		}
		case "/msg/msg_deleteChat": {
			int m = me().i("id");
			for (R c : conversation(m, p.i("otherId")))
				if (c.i("id") <= p.i("maxId")) c.put("hidden", c.s("hidden") + "," + m + ",");
			return ok("msg", "删除成功");
		}
		case "/msg/msg_queryMsg":
		case "/msg/msg_queryReceiveMsg": {
			int m = me().i("id"), o = p.i("otherId");
			boolean received = path.endsWith("ReceiveMsg");
			List<R> rows = new ArrayList<>();
			for (R c : conversation(m, o)) {
				if (received && (c.i("senderId") != o || c.i("id") <= p.i("sinceId"))) continue;
				if (c.i("recipientId") == m) c.put("read", 1);
				rows.add(pm(c));
			}
			return received ? ok("msg", rows) : page("msg", rows, "id");
		}
		case "/msg/msg_sendMsg": {
			R c = r("id", ++seq, "senderId", me().i("id"), "recipientId", getUser(p.i("otherId")).i("id"), "converseIndex", 0, "content", s("content"),
					"objType", 1, "objId", 0, "objMeta", "", "thumbPath", "", "msgDate", now(), "read", 0, "hidden", "");
			chats.add(c);
			return ok("id", c.i("id"));
		}
		// app links: AdOperationsAPI
		case "/ad/ad_queryAppLink":
			return page("app", list(seed, "appLinks"), "id");
		// worlds: ZTWorldAPI
		case "/ztworld/ztworld_shareWorld":
			return ok("htworld", world(share(p, me().i("id"))));
		case "/ztworld/ztworld_deleteWorld":
			w = getWorld(p.i("worldId"));
			if (w.i("authorId") != me().i("id")) return fail(1, "只能删除自己的织图");
			w.put("valid", 0);
			return ok();
		case "/ztworld/ztworld_queryWorld": {
			R r = world(getWorld(p.i("worldId")));
			if (s("trimUser").equals("true")) r.remove("userInfo");
			return ok("htworld", r);
		}
		case "/ztworld/ztworld_queryMyWorld":
			return page("htworld", worlds(w2 -> w2.i("authorId") == p.i("userId")), "id");
		case "/ztworld/ztworld_queryConcernWorld": {
			int uid = p.i("userId");
			return page("htworld", worlds(w2 -> w2.i("authorId") == uid || has(follows, "userId", uid, "concernId", w2.i("authorId"))), "id");
		}
		case "/ztworld/ztworld_queryKeepWorld": {
			List<R> rows = new ArrayList<>();
			for (R k : all(keeps, "userId", p.i("userId")))
				if ((w = getWorld(k.i("worldId"))).i("valid") == 1) rows.add(world(w).with("interactId", k.i("id"), "keep", 1));
			return page("htworld", rows, "interactId");
		}
		case "/ztworld/ztworld_queryTitleChildWorldPage":
			w = getWorld(p.i("worldId"));
			w.put("clickCount", w.i("clickCount") + 1);
			return ok("htworld", r("title", w.i("title"), "childs", tour(w, w.i("title"))));
		case "/htworld/htworld_queryHTWorld":
			w = getWorld(p.i("worldId"));
			return ok("htworld", world(w).with("title", w.i("title"), "childs", tour(w, w.i("title"))));
		case "/htworld/htworld_shareHTWorld": {
			R q = (R) new J(s("worldInfo")).v();
			q.remove("id");
			w = share(q.with("titleId", q.s("title"), "titleThumbPath", s("titleThumbPath")), me().i("id"));
			return ok("url", w.s("worldURL"), "worldId", w.i("id"));
		}
		case "/ztworld/ztworld_queryChildWorldPage":
			return ok("htworld", r("childs", tour(getWorld(p.i("worldId")), p.i("childId"))));
		// likes, keeps, reports, comments: ZTWorldInteractAPI
		case "/ztworld/interact_report":
			reports.add(p.copy().with("id", ++seq, "userId", me().i("id")));
			return ok();
		case "/ztworld/interact_keep":
		case "/ztworld/interact_liked": {
			List<R> l = path.endsWith("keep") ? keeps : likes;
			int m = me().i("id"), wid = getWorld(p.i("worldId")).i("id");
			if (!has(l, "userId", m, "worldId", wid)) l.add(r("id", ++seq, "userId", m, "worldId", wid, "likedDate", now()));
			return ok();
		}
		case "/ztworld/interact_cancelKeep":
		case "/ztworld/interact_cancelLiked": {
			int m = me().i("id");
			(path.endsWith("Keep") ? keeps : likes).removeIf(x -> match(x, "userId", m, "worldId", p.i("worldId")));
			return ok();
		}
		case "/ztworld/interact_likeDirect4Phone":
			w = getWorld(p.i("worldId"));
			w.put("anonLikes", w.i("anonLikes") + 1);
			return ok();
		case "/ztworld/interact_addComment":
		case "/ztworld/interact_replyComment": {
			R c = r("id", ++seq, "authorId", me().i("id"), "reId", p.i("reId"), "content", s("content"), "commentDate", now(),
					"worldId", getWorld(p.i("worldId")).i("id"));
			comments.add(c);
			return ok("comment", comment(c));
		}
		case "/ztworld/interact_deleteComment": {
			int m = me().i("id");
			R c = find(comments, "id", p.i("commentId"));
			if (c == null || c.i("authorId") != m && getWorld(c.i("worldId")).i("authorId") != m) return fail(1, "不能删除这条评论");
			comments.remove(c);
			return ok();
		}
		case "/ztworld/interact_queryComments": {
			List<R> rows = new ArrayList<>();
			for (R c : all(comments, "worldId", p.i("worldId"))) rows.add(comment(c));
			return page("comments", rows, "id");
		}
		case "/ztworld/interact_queryWorldInteract":
			return ok("htworld", world(getWorld(p.i("worldId"))));
		// square: ZTWorldMaintainAPI
		case "/operations/ztworld_querySquarePushIndex": {
			List<R> rows = new ArrayList<>();
			for (R q : list(seed, "squarePushes"))
				rows.add(getWorld(q.i("worldId")).pick("id titleThumbPath titlePath").with(q.pick("superb squareLabel")));
			return ok("labelInfo", seed.get("squareLabels"), "activity", seed.get("activities"), "htworld", rows);
		}
		case "/operations/ztworld_querySquarePushV2": {
			List<R> rows = new ArrayList<>();
			for (R q : list(seed, "squarePushes"))
				if (p.i("squareLabel") == 0 || q.i("squareLabel") == p.i("squareLabel")) rows.add(show(getWorld(q.i("worldId"))).with("recommendId", q.i("id")));
			return page("htworld", rows, "recommendId");
		}
		case "/operations/ztworld_queryActivityWorld": {
			String a = "," + p.i("activityId") + ",";
			return page("htworld", worlds(w2 -> ("," + w2.s("activityIds") + ",").contains(a)), "id");
		}
		case "/operations/ztworld_queryLatestActivity":
			return ok("activity", seed.get("activities"));
		case "/htworld/worldmaintain_queryLatestSquarePush":
			return ok("squarePush", seed.get("squarePushTopic"), "htworlds", shows(""));
		case "/htworld/worldmaintain_queryHTWorldByGroup": {
			List<R> rows = shows(s("groupName"));
			int n = p.i("rows") > 0 ? p.i("rows") : 10, from = Math.min(rows.size(), Math.max(0, p.i("page") - 1) * n);
			return ok("rows", rows.subList(from, Math.min(rows.size(), from + n)), "total", rows.size());
		}
		default:
			throw new Fail(404, "no such endpoint: " + path);
		}
	}

	// PoiAPI: api.map.baidu.com
	private R poi(String path) {
		// Creating a point here needs only name, addr, latitude and longitude and always answers
		// status 0 with a fresh id; the Baidu geodata service also requires an ak key and a
		// geotable_id and answers a non-zero status when they are missing, but neither is read
		// here.
		if (path.equals("/geodata/poi/create")) {
			R q = p.pick("name addr").with("latitude", p.d("latitude"), "longitude", p.d("longitude"), "id", ++seq);
			pois.add(q);
			return r("status", 0, "id", q.i("id"));
		}
		// Every other path on this host is answered as a nearby search: a stored point is kept
		// when its name contains key and its haversine distance (Earth radius 6371000 m) from the
		// request's latitude and longitude is within radius metres, and all such points come back
		// in insertion order with no paging, unlike Baidu's search, which takes page_index and
		// page_size.
		List<R> rows = new ArrayList<>();
		for (R q : pois) {
			double dLat = Math.toRadians(q.d("latitude") - p.d("latitude")), dLng = Math.toRadians(q.d("longitude") - p.d("longitude"));
			double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(p.d("latitude"))) * Math.cos(Math.toRadians(q.d("latitude"))) * Math.pow(Math.sin(dLng / 2), 2);
			if (q.s("name").contains(s("key")) && 2 * 6371000 * Math.asin(Math.sqrt(h)) <= p.d("radius")) rows.add(q.pick("name addr latitude longitude"));
		}
		return r("status", 0, "content", rows);
	}

	// ---- records and their JSON views

	private R newUser(R q) {
		int id = q.containsKey("id") ? q.i("id") : ++seq;
		R u = q.pick("userName userAvatar userAvatarL loginCode password pushToken platformToken").with("id", id, "sex", q.i("sex"), "email", q.s("loginCode"),
				"address", "", "registerDate", now(), "birthday", "", "signature", "", "userLabel", "", "platformCode", q.i("platformCode"), "socials", new ArrayList<R>());
		for (String k : PUSH.split(" ")) u.put(k, 1);
		users.put(id, u);
		return u;
	}

	private void bind(R u, R q) {
		socials(u).removeIf(a -> a.i("platformCode") == q.i("platformCode"));
		socials(u).add(q.pick("platformId platformName platformAvatar platformAvatarL platformToken")
				.with("platformCode", q.i("platformCode"), "platformTokenExpires", q.l("platformTokenExpires"), "userId", u.i("id")));
	}

	private R login(R u) {
		for (String c : "JSESSIONID IMZHITU_REMEMBER_ME_COOKIE".split(" ")) {
			String token = UUID.randomUUID().toString();
			sessions.put(token, u.i("id"));
			ex.getResponseHeaders().add("Set-Cookie", c + "=" + token + "; Path=/");
		}
		sess = vw = u.i("id");
		return ok("userInfo", user(u).with(u.pick(PUSH + " pushToken platformToken")), "socialAccount", socials(u));
	}

	// A world from the "childs" text the app shares: {"<local child id>":[{path,width,height,childWorldDesc},
	// {toId,thumbPath,atId,coordinatex,coordinatey,angle},...],...} with titleId naming the title child.
	@SuppressWarnings("unchecked")
	private R share(R q, int author) {
		int id = q.containsKey("id") ? q.i("id") : ++seq;
		R childs = q.get("childs") instanceof R ? (R) q.get("childs") : (R) new J(q.s("childs")).v();
		Map<String, Integer> ids = new HashMap<>();
		for (String k : childs.keySet()) ids.put(k, ++seq);
		List<R> nodes = new ArrayList<>();
		for (Map.Entry<String, Object> e : childs.entrySet()) {
			List<R> a = (List<R>) e.getValue();
			List<R> thumbs = new ArrayList<>();
			for (R t : a.subList(1, a.size())) thumbs.add(t.pick("coordinatex coordinatey thumbPath angle").with("toId", ids.get(t.s("toId"))));
			nodes.add(r("child", r("id", ids.get(e.getKey()), "childWorldDesc", a.get(0).s("childWorldDesc"), "worldId", id, "path", a.get(0).s("path"),
					"isTitle", e.getKey().equals(q.s("titleId")) ? 1 : 0), "thumbs", thumbs));
		}
		R w = q.pick("worldName worldDesc worldLabel coverPath titlePath titleThumbPath locationDesc locationAddr activityIds").with("id", id, "shortLink", "DT" + id,
				"dateAdded", now(), "dateModified", now(), "latitude", q.d("latitude"), "longitude", q.d("longitude"), "worldURL", SITE + "/DT" + id,
				"clickCount", 0, "valid", 1, "shield", 0, "size", q.l("size"), "authorId", author, "anonLikes", 0, "title", ids.get(q.s("titleId")), "nodes", nodes);
		worlds.put(id, w);
		return w;
	}

	private R user(R u) {
		int id = u.i("id");
		return u.pick(USER).with("online", sessions.containsValue(id) ? 1 : 0, "concernCount", all(follows, "userId", id).size(),
				"followCount", all(follows, "concernId", id).size(), "worldCount", all(worlds.values(), "authorId", id, "valid", 1).size(),
				"likedCount", all(likes, "userId", id).size(), "keepCount", all(keeps, "userId", id).size(), "isMututal", mutual(vw, id));
	}

	// -1: a does not follow b; 0: a follows b; 1: they follow each other
	private int mutual(int a, int b) {
		return !has(follows, "userId", a, "concernId", b) ? -1 : has(follows, "userId", b, "concernId", a) ? 1 : 0;
	}

	private R world(R w) {
		int id = w.i("id");
		R author = getUser(w.i("authorId"));
		return w.pick(WORLD).with("platformCode", author.get("platformCode"), "likeCount", all(likes, "worldId", id).size() + w.i("anonLikes"),
				"keepCount", all(keeps, "worldId", id).size(), "commentCount", all(comments, "worldId", id).size(),
				"liked", has(likes, "userId", vw, "worldId", id) ? 1 : 0, "keep", has(keeps, "userId", vw, "worldId", id) ? 1 : 0,
				"childCount", list(w, "nodes").size(), "userInfo", user(author));
	}

	// the square's world form (ShowWorldDto): day dates, coordinates as text, author name and avatar
	private R show(R w) {
		R author = getUser(w.i("authorId"));
		return world(w).with("dateAdded", w.s("dateAdded").substring(0, 10), "dateModified", w.s("dateModified").substring(0, 10),
				"longitude", w.s("longitude"), "latitude", w.s("latitude"), "authorName", author.get("userName"), "authorAvatar", author.get("userAvatar"), "shareTag", "");
	}

	// square-pushed worlds, all or those of the square label named group
	private List<R> shows(String group) {
		List<R> rows = new ArrayList<>();
		for (R q : list(seed, "squarePushes")) {
			R label = find(list(seed, "squareLabels"), "id", q.i("squareLabel"));
			if (group.isEmpty() || label != null && label.s("labelName").equals(group)) rows.add(show(getWorld(q.i("worldId"))).with("worldId", q.i("worldId")));
		}
		return rows;
	}

	private List<R> worlds(Predicate<R> which) {
		List<R> rows = new ArrayList<>();
		for (R w : worlds.values())
			if (w.i("valid") == 1 && which.test(w)) rows.add(world(w));
		return rows;
	}

	// the child pictures reachable from start through their hotspots, breadth first, at most limit
	private List<R> tour(R w, int start) {
		Map<Integer, R> byId = new HashMap<>();
		for (R n : list(w, "nodes")) byId.put(((R) n.get("child")).i("id"), n);
		List<R> out = new ArrayList<>();
		Deque<Integer> queue = new ArrayDeque<>(List.of(start));
		while (!queue.isEmpty() && (p.i("limit") <= 0 || out.size() < p.i("limit"))) {
			R n = byId.remove(queue.poll());
			if (n == null) continue;
			out.add(n);
			for (R t : list(n, "thumbs")) queue.add(t.i("toId"));
		}
		return out;
	}

	private R comment(R c) {
		return c.pick("id authorId reId content commentDate worldId").with("userInfo", user(getUser(c.i("authorId"))));
	}

	private List<R> recommended() {
		List<R> rows = new ArrayList<>();
		for (R q : list(seed, "recommendUsers"))
			if (q.i("userId") != sess) rows.add(user(getUser(q.i("userId"))).with("recommendId", q.i("id"), "recommendDesc", q.s("recommendDesc")));
		return rows;
	}

	// comments by others on m's worlds, and replies to m's comments
	private List<R> commentNotes(int m) {
		List<R> l = new ArrayList<>();
		for (R c : comments) {
			R re = find(comments, "id", c.i("reId"));
			if (c.i("authorId") != m && (getWorld(c.i("worldId")).i("authorId") == m || re != null && re.i("authorId") == m)) l.add(c);
		}
		return l;
	}

	private List<R> likeNotes(int m) {
		List<R> l = new ArrayList<>();
		for (R x : likes)
			if (x.i("userId") != m && getWorld(x.i("worldId")).i("authorId") == m) l.add(x);
		return l;
	}

	private R pm(R m) {
		return m.pick(MSG).with("senderInfo", user(getUser(m.i("senderId"))), "recipientInfo", user(getUser(m.i("recipientId"))));
	}

	private boolean visible(R c, int m) {
		return (c.i("senderId") == m || c.i("recipientId") == m) && !c.s("hidden").contains("," + m + ",");
	}

	private List<R> conversation(int m, int o) {
		List<R> l = new ArrayList<>();
		for (R c : chats)
			if (visible(c, m) && (c.i("senderId") == o || c.i("recipientId") == o)) l.add(c);
		return l;
	}

	// unread chat messages to m, from o (or from anyone when o is 0)
	private int unread(int m, int o) {
		int n = 0;
		for (R c : chats)
			if (c.i("recipientId") == m && c.i("read") == 0 && visible(c, m) && (o == 0 || c.i("senderId") == o)) n++;
		return n;
	}

	private static int maxId(List<R> l) {
		int max = 0;
		for (R x : l) max = Math.max(max, x.i("id"));
		return max;
	}

	private static int newer(List<R> l, int seen) {
		int n = 0;
		for (R x : l) if (x.i("id") > seen) n++;
		return n;
	}

	// rows newest first by idKey, bounded by sinceId/maxId (inclusive), page start (1-based) of limit rows
	private R page(String key, List<R> rows, String idKey) {
		int since = p.i("sinceId"), max = p.i("maxId"), from = Math.max(0, p.i("start") - 1) * limit();
		List<R> l = new ArrayList<>();
		for (R x : rows)
			if ((since <= 0 || x.i(idKey) >= since) && (max <= 0 || x.i(idKey) <= max)) l.add(x);
		l.sort((a, b) -> b.i(idKey) - a.i(idKey));
		return ok("totalCount", l.size(), key, l.subList(Math.min(from, l.size()), Math.min(from + limit(), l.size())));
	}

	private int limit() {
		return p.i("limit") > 0 ? p.i("limit") : 10;
	}

	// ---- requests

	private R me() {
		if (sess < 0) throw new Fail(401, "请先登录");
		return getUser(sess);
	}

	private R getUser(int id) {
		R u = users.get(id);
		if (u == null) throw new Fail(1, "用户不存在");
		return u;
	}

	private R getWorld(int id) {
		R w = worlds.get(id);
		if (w == null) throw new Fail(1, "织图不存在");
		return w;
	}

	private String s(String k) {
		return p.s(k);
	}

	// the session's user from the request's cookies, -1 for none; end drops those sessions (logout)
	private int session(boolean end) {
		int user = -1;
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String kv : h.split(";")) {
				Integer u = end ? sessions.remove(kv.substring(kv.indexOf('=') + 1).trim()) : sessions.get(kv.substring(kv.indexOf('=') + 1).trim());
				if (u != null) user = u;
			}
		return user;
	}

	private static R params(String query, String body, String type) {
		R r = new R();
		form(r, query);
		if (type != null && type.startsWith("multipart/")) {
			for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
				int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
				if (head > 0 && name > 0 && name < head) r.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(head + 4, part.length() - 2));
			}
		} else form(r, body);
		return r;
	}

	private static void form(R r, String s) {
		if (s != null)
			for (String kv : s.split("&"))
				if (kv.indexOf('=') > 0) r.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), UTF_8), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- small helpers over records

	static R r(Object... kv) {
		return new R().with(kv);
	}

	static R ok(Object... kv) {
		return r("result", 0, "msg", "").with(kv);
	}

	static R fail(int code, String msg) {
		return r("result", code, "msg", msg);
	}

	@SuppressWarnings("unchecked")
	static List<R> list(R x, String k) {
		return x.get(k) == null ? new ArrayList<>() : (List<R>) x.get(k);
	}

	private static List<R> socials(R u) {
		return list(u, "socials");
	}

	static boolean match(R x, Object... kv) {
		for (int k = 0; k < kv.length; k += 2)
			if (kv[k + 1] instanceof Number ? x.i((String) kv[k]) != ((Number) kv[k + 1]).intValue() : !x.s((String) kv[k]).equals(kv[k + 1])) return false;
		return true;
	}

	static List<R> all(Collection<R> l, Object... kv) {
		List<R> r = new ArrayList<>();
		for (R x : l) if (match(x, kv)) r.add(x);
		return r;
	}

	static boolean has(Collection<R> l, Object... kv) {
		return !all(l, kv).isEmpty();
	}

	// the first match, none when a wanted text is empty
	static R find(Collection<R> l, Object... kv) {
		List<R> r = List.of(kv).contains("") ? List.of() : all(l, kv);
		return r.isEmpty() ? null : r.get(0);
	}

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map || o instanceof Collection) {
			boolean map = o instanceof Map;
			for (Object x : map ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o)
				b.append(b.length() == 0 ? "" : ",").append(map ? json(((Map.Entry<?, ?>) x).getKey()) + ":" + json(((Map.Entry<?, ?>) x).getValue()) : json(x));
			return map ? "{" + b + "}" : "[" + b + "]";
		}
		if (o instanceof Number || o instanceof Boolean) return o.toString();
		for (char c : String.valueOf(o == null ? "" : o).toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return "\"" + b + "\"";
	}

	// A record: a JSON object, a request's parameters, or a stored row.
	static final class R extends LinkedHashMap<String, Object> {
		R with(Object... kv) {
			for (int k = 0; k < kv.length; k += 2) put((String) kv[k], kv[k + 1]);
			return this;
		}

		R with(Map<String, Object> m) {
			putAll(m);
			return this;
		}

		R copy() {
			return new R().with(this);
		}

		R pick(String keys) {
			R r = new R();
			for (String k : keys.split(" ")) r.put(k, get(k));
			return r;
		}

		String s(String k) {
			return get(k) == null ? "" : get(k).toString();
		}

		int i(String k) {
			return get(k) instanceof Number ? ((Number) get(k)).intValue() : s(k).matches("-?\\d+") ? Integer.parseInt(s(k)) : 0;
		}

		long l(String k) {
			return get(k) instanceof Number ? ((Number) get(k)).longValue() : s(k).matches("-?\\d+") ? Long.parseLong(s(k)) : 0;
		}

		double d(String k) {
			return get(k) instanceof Number ? ((Number) get(k)).doubleValue() : s(k).isEmpty() ? 0 : Double.parseDouble(s(k));
		}
	}

	// A JSON reader: objects become R, arrays lists, numbers Long or Double.
	static final class J {
		private final String s;
		private int i;

		J(String s) {
			this.s = s;
		}

		Object v() {
			ws();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				R m = new R();
				List<Object> l = new ArrayList<>();
				i++;
				ws();
				if (s.charAt(i) == (c == '{' ? '}' : ']')) i++;
				else do {
					if (c == '[') l.add(v());
					else {
						String k = (String) v();
						ws();
						i++;
						m.put(k, v());
					}
					ws();
				} while (s.charAt(i++) == ',');
				return c == '{' ? m : l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (char d; (d = s.charAt(++i)) != '"'; ) {
					if (d == '\\') {
						d = s.charAt(++i);
						if (d == 'u') {
							d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else d = "\"\\/bfnrt".indexOf(d) < 0 ? d : "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(d));
					}
					b.append(d);
				}
				i++;
				return b.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
			String t = s.substring(start, i);
			return t.equals("null") ? null : t.equals("true") || t.equals("false") ? Boolean.valueOf(t) : t.matches("-?\\d+") ? (Object) Long.valueOf(t) : Double.valueOf(t);
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}
	}

	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}
}
