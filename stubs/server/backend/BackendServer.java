/*
 * Stand-in for the app's HTTP API server (the "appserver" that UriHelper's URIs name) and for the
 * third party's phone top-up check (telcheck.do). Plain JDK HttpServer on 127.0.0.1, default port
 * 18080; state lives in memory, seeded from stubs/server/backend-data.json. SMS check codes are
 * printed to the log and readable through checkCode(phone, type).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

	public static final int DEFAULT_PORT = 18080;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] CARDS = { "One", "Two", "Three" }; // an award's three cards

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final JSONObject db;
	private final String base;
	private final Map<String, Entry> routes = new HashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>(); // token -> user id
	private final Map<String, String> codes = new HashMap<>(); // "phone/type" -> SMS check code
	private final Map<Integer, String> newPhones = new HashMap<>(); // user id -> phone of the last type-71 code
	private final Map<String, byte[]> images = new ConcurrentHashMap<>(); // path -> uploaded JPEG or a PNG of img/
	private final Random random = new Random();
	private long nextId = 10000;

	interface Route {
		JSONObject handle(Req q) throws Exception;
	}

	/** A route: the Clz name its caller parses (null for raw JSON) and whether it needs a user. */
	record Entry(String clz, boolean user, Route route) {
	}

	/** A request: query and form params, the token and the user it names (null if none). */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		String token;
		JSONObject user;

		String s(String key) {
			String v = p.get(key);
			return v == null ? "" : v.trim();
		}

		int i(String key, int def) {
			try {
				return Integer.parseInt(s(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	public BackendServer() throws IOException {
		this(DEFAULT_PORT);
	}

	public BackendServer(int port) throws IOException {
		this(port, "stubs/server/backend-data.json");
	}

	public BackendServer(int port, String dataFile) throws IOException {
		try {
			db = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), UTF_8));
		} catch (JSONException e) {
			throw new IOException(dataFile, e);
		}
		// the pictures the data names (img/...), one solid colour each, kept in img/ beside the data file
		try (DirectoryStream<Path> pictures = Files.newDirectoryStream(Paths.get(dataFile).resolveSibling("img"))) {
			for (Path picture : pictures) {
				images.put("/appserver/img/" + picture.getFileName(), Files.readAllBytes(picture));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/appserver/";
		server.setExecutor(executor);
		server.createContext("/", this::exchange);
		routes();
	}

	public BackendServer start() {
		server.start();
		log("listening on " + base);
		return this;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The last SMS check code made for this phone and type, or null. */
	public synchronized String checkCode(String phone, int type) {
		return codes.get(phone + "/" + type);
	}

	/** A new session token for a user, as a login would give. */
	public synchronized String tokenFor(String username) {
		return issue(find("users", "username", username));
	}

	/** The live state (users, orders, messages, ...): read it under synchronized(server). */
	public JSONObject data() {
		return db;
	}

	public static void main(String[] args) throws IOException {
		new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
				args.length > 1 ? args[1] : "stubs/server/backend-data.json").start();
	}

	// ---- HTTP ----

	private void exchange(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8", body;
		byte[] image = images.get(ex.getRequestURI().getPath());
		try {
			Req q = new Req();
			form(ex.getRequestURI().getRawQuery(), q.p);
			form(new String(ex.getRequestBody().readAllBytes(), UTF_8), q.p);
			String path = ex.getRequestURI().getPath(), header = ex.getRequestHeaders().getFirst("X-Token");
			q.token = q.s("token").isEmpty() ? header : q.s("token");
			if (image != null) {
				type = path.endsWith(".png") ? "image/png" : "image/jpeg";
				body = image.length + " bytes";
			} else if (path.equals("/telcheck.do")) {
				type = "text/plain; charset=utf-8";
				body = telcheck(q);
			} else if (path.equals("/appserver/credit")) {
				type = "text/html; charset=utf-8";
				body = credit(q);
			} else {
				JSONObject res = path.startsWith("/appserver/") ? dispatch(path.substring(11), q) : null;
				if (res == null) {
					status = 404;
					res = fail(404, "not found");
				}
				body = res.toString();
			}
			log(ex.getRequestMethod() + " " + path + " -> " + (body.length() > 200 ? body.substring(0, 200) + "..." : body));
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e);
		}
		byte[] out = image != null ? image : body.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized JSONObject dispatch(String name, Req q) throws Exception {
		if (name.matches("news/\\d+")) {
			q.p.put("id", name.substring(5));
			name = "news/article";
		}
		Entry e = routes.get(name);
		if (e == null) {
			return null;
		}
		Integer uid = q.token == null ? null : tokens.get(q.token);
		q.user = uid == null ? null : find("users", "id", uid);
		JSONObject res = e.user() && q.user == null ? fail(401, "登录已失效，请重新登录") : e.route().handle(q);
		if (e.clz() != null) {
			res.put("CLZ", e.clz());
		}
		if (!res.has("token")) {
			res.put("token", q.token == null ? "" : q.token);
		}
		return res;
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
		}
	}

	private static void log(String s) {
		System.out.println("[backend] " + s);
	}

	// ---- helpers ----

	private static JSONObject ok(String msg) throws Exception {
		return new JSONObject().put("resultCode", 200).put("resultMsg", msg);
	}

	private static JSONObject fail(int code, String msg) {
		try {
			return new JSONObject().put("resultCode", code).put("resultMsg", msg);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void on(String path, String clz, boolean user, Route route) {
		routes.put(path, new Entry(clz, user, route));
	}

	private List<JSONObject> rows(String table, Predicate<JSONObject> filter) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray a = db.optJSONArray(table);
		for (int i = 0; a != null && i < a.length(); i++) {
			if (filter.test(a.optJSONObject(i))) {
				list.add(a.optJSONObject(i));
			}
		}
		return list;
	}

	/** The user's rows of a table, newest first. */
	private List<JSONObject> mine(String table, Req q, Predicate<JSONObject> filter) {
		List<JSONObject> list = rows(table, r -> r.optInt("userId") == id(q.user) && filter.test(r));
		list.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("id")).reversed());
		return list;
	}

	private JSONObject find(String table, String key, Object value) {
		List<JSONObject> list = rows(table, r -> r.optString(key).equals(String.valueOf(value)));
		return list.isEmpty() ? null : list.get(0);
	}

	private boolean remove(String table, JSONObject row) {
		JSONArray a = db.optJSONArray(table);
		for (int i = 0; i < a.length(); i++) {
			if (a.optJSONObject(i) == row) {
				a.remove(i);
				return true;
			}
		}
		return false;
	}

	private JSONObject add(String table, JSONObject row) throws Exception {
		row.put("id", nextId++).put("createdDate", now());
		db.getJSONArray(table).put(row);
		return row;
	}

	private static JSONArray page(List<JSONObject> list, Req q) {
		JSONArray a = new JSONArray();
		int pos = Math.max(0, q.i("pos", 0)), size = q.i("size", 20);
		for (int i = pos; i < list.size() && i < pos + size; i++) {
			a.put(list.get(i));
		}
		return a;
	}

	private static JSONObject pick(JSONObject o, String... keys) throws Exception {
		JSONObject r = new JSONObject();
		for (String k : keys) {
			r.putOpt(k, o.opt(k));
		}
		return r;
	}

	private static JSONArray array(List<JSONObject> list) {
		return new JSONArray(list);
	}

	private static int id(JSONObject o) {
		return o == null ? 0 : o.optInt("id");
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private String abs(String url) {
		return url.isEmpty() || url.startsWith("http") ? url : base + url;
	}

	private String issue(JSONObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, id(user));
		return token;
	}

	/** Checks a check code against the last one made for phone and type; a right one is used up. */
	private boolean codeOk(String phone, int type, String code) {
		return !code.isEmpty() && codes.remove(phone + "/" + type, code);
	}

	private static boolean payOk(JSONObject user, String pwd) {
		return !pwd.isEmpty() && pwd.equals(user.optString("payPwd"));
	}

	/** Takes money from the balance, or answers false when it is short. */
	private boolean pay(JSONObject user, double amount, String what) throws Exception {
		if (user.optDouble("balance") + 1e-9 < amount) {
			return false;
		}
		user.put("balance", Math.round((user.optDouble("balance") - amount) * 100) / 100.0);
		history(user, "available", what + " -" + money(amount) + "元");
		return true;
	}

	private void history(JSONObject user, String type, String content) throws Exception {
		add("balanceHistory", new JSONObject().put("userId", id(user)).put("type", type).put("content", content));
	}

	private void message(int userId, String content) throws Exception {
		add("messages", new JSONObject().put("userId", userId).put("content", content).put("isRead", 0));
	}

	private JSONObject login(JSONObject res, JSONObject u) throws Exception {
		return res.put("userId", id(u)).put("username", u.optString("username")).put("nickname", u.optString("nickname"))
				.put("phoneNum", u.optString("phoneNum"));
	}

	private JSONObject games(Predicate<JSONObject> filter) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject g : rows("games", filter)) {
			list.add(pick(g, "id", "title", "capital", "packageName"));
		}
		return ok("").put("games", array(list));
	}

	private static boolean in(JSONArray a, Object value) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optString(i).equals(String.valueOf(value))) {
				return true;
			}
		}
		return false;
	}

	private static boolean listed(JSONObject item) {
		return item != null && item.optInt("status") == 1 && item.optInt("sellStatus") == 0;
	}

	private static JSONObject state(String id, JSONObject names) throws Exception {
		return new JSONObject().put("id", id).put("description", names.optString(id));
	}

	private static JSONObject itemState(JSONObject item) throws Exception {
		String id = String.valueOf(item.optInt("status"));
		return new JSONObject().put("id", id).put("description",
				item.optInt("sellStatus") != 0 ? "已售出" : item.optInt("status") == 1 ? "出售中" : "已下架");
	}

	private JSONObject order(Req q) {
		JSONObject o = find("orders", "id", q.s(q.p.containsKey("orderId") ? "orderId" : "id"));
		return o != null && (o.optInt("buyerId") == id(q.user) || o.optInt("sellerId") == id(q.user)) ? o : null;
	}

	private JSONObject newOrder(JSONObject buyer, int sellerId, String itemId, String title, int gameId, double price,
			double coupon, String type, String status) throws Exception {
		JSONObject o = add("orders", new JSONObject().put("buyerId", id(buyer)).put("sellerId", sellerId).put("itemId", itemId)
				.put("itemTitle", title).put("gameId", gameId).put("itemPrice", (int) Math.round(price))
				.put("couponPrice", (int) Math.round(coupon)).put("orderType", type).put("status", status));
		o.put("orderNo", "T" + o.optLong("id")).put("completeDate", "4".equals(status) ? o.optString("createdDate") : "");
		message(id(buyer), "您的订单" + o.optString("orderNo") + "（" + title + "）已创建");
		return o;
	}

	private JSONObject session(Req q, String key) throws Exception {
		List<JSONObject> list = mine("sessions", q, s -> s.optString("sessionKey").equals(key));
		if (list.isEmpty() && "1".equals(key)) { // 平台客服
			return add("sessions", new JSONObject().put("userId", id(q.user)).put("sessionKey", "1").put("tabname", "平台客服")
					.put("iconUri", "").put("presence", "online").put("itemTitle", "").put("itemPrice", "").put("unreadCnt", 0)
					.put("tweets", new JSONArray()));
		}
		return list.isEmpty() ? null : list.get(0);
	}

	private void tweet(JSONObject session, String from, String content) throws Exception {
		long id = nextId++;
		session.getJSONArray("tweets").put(new JSONObject().put("id", id).put("from", from).put("content", content)
				.put("createdDate", now()).put("KeyOrId", id).put("status", 0));
	}

	/** Up to size of a session's messages before lastId (0: the latest), oldest first. */
	private static JSONArray tweets(JSONObject session, long lastId, int size) {
		List<Object> list = new ArrayList<>();
		JSONArray all = session.optJSONArray("tweets");
		for (int i = 0; i < all.length(); i++) {
			if (lastId <= 0 || all.optJSONObject(i).optLong("id") < lastId) {
				list.add(all.opt(i));
			}
		}
		return new JSONArray(list.subList(Math.max(0, list.size() - size), list.size()));
	}

	/** The face price of a list with this repositoryId, or null. */
	private static JSONObject face(JSONArray faces, String repositoryId) {
		for (int i = 0; i < faces.length(); i++) {
			if (faces.optJSONObject(i).optString("repositoryId").equals(repositoryId)) {
				return faces.optJSONObject(i);
			}
		}
		return null;
	}

	/** The bytes of a Base64 JPEG, or null when it is empty or no JPEG. */
	private static byte[] jpeg(String base64) {
		try {
			byte[] b = Base64.getMimeDecoder().decode(base64);
			return b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8 ? b : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** A top-level goods category by its goodsId, or null. */
	private JSONObject category(String goodsId) {
		return find("categories", "goodsId", goodsId);
	}

	/** The user's award cards: card id -> count. */
	private static JSONObject cards(JSONObject user) throws Exception {
		if (user.optJSONObject("cards") == null) {
			user.put("cards", new JSONObject());
		}
		return user.getJSONObject("cards");
	}

	private String telcheck(Req q) {
		boolean price = false;
		JSONArray a = db.optJSONObject("mobileFee").optJSONArray("facePrices");
		for (int i = 0; i < a.length(); i++) {
			price |= a.optJSONObject(i).optString("facePrice").equals(q.s("price"));
		}
		return q.s("phoneno").matches("1\\d{10}") && price ? "1#" + q.s("phoneno") + "#" + q.s("price") : "0#号码或面额不支持充值";
	}

	/** A user's credit as buyer or seller: the orders on that side. */
	private String credit(JSONObject user, String side) {
		return String.valueOf(rows("orders", o -> o.optInt(side + "Id") == id(user)).size());
	}

	/** The credit page that the account data links to (信用等级). */
	private synchronized String credit(Req q) {
		JSONObject u = find("users", "id", q.s("userId"));
		String title = q.s("side").equals("buyer") ? "买家信用" : "卖家信用";
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ (u == null ? "<p>用户不存在</p>" : "<h3>" + u.optString("username") + "的" + title + "</h3><p>" + title + "：" + credit(u, q.s("side")) + "</p>")
				+ "</body></html>";
	}

	// ---- routes (paths under /appserver/) ----

	private void routes() {
		// 登录、注册、安全
		on("member/login", "LoginTO", false, q -> {
			JSONObject u = find("users", "username", q.s("username"));
			if (u == null || !u.optString("password").equals(q.s("pwd"))) {
				return fail(400, "用户名或密码错误");
			}
			if (u.optBoolean("verifyDevice") && !in(u.optJSONArray("devices"), q.s("deviceId"))) {
				// 新设备：有绑定手机时短信验证，否则不能登录
				return login(fail(504, "新设备登录需要验证"), u).put("token", "");
			}
			return login(ok("登录成功"), u).put("token", issue(u));
		});
		on("member/bindDevice", "LoginTO", false, q -> {
			JSONObject u = find("users", "id", q.s("uid"));
			if (u == null || !u.optString("password").equals(q.s("pwd"))) {
				return fail(400, "用户名或密码错误");
			}
			if (!codeOk(u.optString("phoneNum"), 73, q.s("checkCode"))) {
				return fail(400, "校验码无效");
			}
			u.getJSONArray("devices").put(q.s("deviceId"));
			return login(ok("验证成功"), u).put("token", issue(u));
		});
		on("member/register", "RegistResultTO", false, q -> {
			String name = q.s("username"), phone = q.s("phoneNum");
			if (name.isEmpty() || find("users", "username", name) != null) {
				return fail(400, name.isEmpty() ? "用户名不能为空" : "用户名已存在");
			}
			if (q.s("pwd").length() < 4) {
				return fail(400, "密码位数不能小于4位");
			}
			if (!phone.isEmpty() && (!phone.matches("1\\d{10}") || find("users", "phoneNum", phone) != null)) {
				return fail(400, "手机号码不正确或已被绑定");
			}
			JSONObject u = new JSONObject().put("username", name).put("password", q.s("pwd")).put("payPwd", "").put("nickname", name)
					.put("phoneNum", phone).put("realname", "").put("idCardNo", "").put("idCardPicStatus", 1).put("balance", 0)
					.put("frozen", 0).put("score", 0).put("verifyDevice", false).put("devices", new JSONArray()).put("favors", new JSONArray());
			add("users", u);
			return login(ok("注册成功"), u).put("token", issue(u));
		});
		on("sms/sendCheckCode", null, false, q -> {
			int type = q.i("type", 0);
			JSONObject u = q.user != null || type == 80 ? q.user : find("users", "id", q.s("uid"));
			String phone = q.s("phoneNum");
			if (!Arrays.asList(71, 73, 75, 76, 77, 78, 80).contains(type)) {
				return fail(400, "验证码类型不正确");
			} else if (type == 80) { // 找回密码
				if (find("users", "phoneNum", phone) == null) {
					return fail(400, "该手机号未绑定账号");
				}
			} else if (u == null) {
				return type == 73 || type == 78 ? fail(400, "用户不存在") : fail(401, "登录已失效，请重新登录");
			} else if (type == 71) { // 绑定新手机
				if (!phone.matches("1\\d{10}") || find("users", "phoneNum", phone) != null) {
					return fail(400, "手机号码不正确或已被绑定");
				}
				newPhones.put(id(u), phone);
			} else if (u.optString("phoneNum").isEmpty() || !(phone.isEmpty() || phone.equals(u.optString("phoneNum")))) {
				return fail(400, u.optString("phoneNum").isEmpty() ? "请先绑定手机" : "请使用已绑定的手机");
			} else {
				phone = u.optString("phoneNum");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone + "/" + type, code);
			log("SMS to " + phone + " (type " + type + "): " + code);
			return ok("验证码已发送");
		});
		on("member/findPassword", null, false, q -> {
			JSONObject u = find("users", "phoneNum", q.s("phoneNum"));
			if (q.s("pwd").length() < 4) {
				return fail(400, "新密码应超过4位");
			}
			if (u == null || q.s("phoneNum").isEmpty() || !codeOk(q.s("phoneNum"), 80, q.s("checkCode"))) {
				return fail(400, "校验码错误");
			}
			u.put("password", q.s("pwd"));
			return ok("密码重置成功");
		});
		on("member/bindPhone", "BindResultTO", true, q -> {
			String phone = newPhones.get(id(q.user));
			if (phone == null || !codeOk(phone, 71, q.s("checkCode"))) {
				return fail(400, "验证码错误");
			}
			newPhones.remove(id(q.user));
			q.user.put("phoneNum", phone);
			return ok("绑定成功");
		});
		on("member/info", "MemberInfoTO", true, q -> {
			JSONObject u = q.user;
			return pick(u, "id", "username", "phoneNum", "realname", "idCardPicStatus").put("resultCode", 200).put("resultMsg", "")
					.put("availBalance", money(u.optDouble("balance"))).put("hasPayPwd", !u.optString("payPwd").isEmpty())
					.put("hasIdCardNo", !u.optString("idCardNo").isEmpty()).put("hasIdCardPic", u.optInt("idCardPicStatus") == 2);
		});
		on("member/profile", "MemberTO", true, q -> {
			JSONObject a = q.user.optJSONObject("address");
			return pick(q.user, "id", "nickname", "realname", "phoneNum", "email", "qq", "question").put("resultCode", 200)
					.put("address", a == null ? "" : a.optString("province") + a.optString("city") + a.optString("district") + a.optString("street"))
					.put("authIDCardStatus", q.user.optString("idCardPicStatus"));
		});
		on("account/info", "AccountTO", true, q -> {
			JSONObject u = q.user;
			return ok("").put("availBalance", money(u.optDouble("balance"))).put("unavailBalance", money(u.optDouble("frozen")))
					.put("score", u.optString("score")).put("buyerCreditPoint", credit(u, "buyer")).put("buyerCreditTitle", "买家信用")
					.put("buyerCreditUrl", base + "credit?userId=" + id(u) + "&side=buyer").put("salerCreditPoint", credit(u, "seller"))
					.put("salerCreditTitle", "卖家信用").put("salerCreditUrl", base + "credit?userId=" + id(u) + "&side=seller")
					.put("payPasswordAuthUrl", "").put("hasTodayWithdraw", false)
					.put("hasWithdraw", u.optDouble("balance") > 0).put("remitStep", 0).put("accountAuthUrl", new JSONArray());
		});
		on("member/setLoginPwd", null, true, q -> {
			if (!q.user.optString("password").equals(q.s("oldPwd"))) {
				return fail(400, "旧密码不正确");
			}
			if (q.s("pwd").length() < 4) {
				return fail(400, "密码位数不能小于4位");
			}
			q.user.put("password", q.s("pwd"));
			return ok("设置成功");
		});
		on("member/setRealname", null, true, q -> {
			if (q.s("realname").isEmpty()) {
				return fail(400, "姓名不能为空");
			}
			if (!codeOk(q.user.optString("phoneNum"), 75, q.s("checkCode"))) {
				return fail(400, "验证码错误");
			}
			q.user.put("realname", q.s("realname"));
			return ok("设置成功");
		});
		on("member/setIdCardNo", null, true, q -> {
			if (!q.s("idCardNo").matches("\\d{17}[0-9Xx]")) {
				return fail(400, "身份证号不合法");
			}
			if (!codeOk(q.user.optString("phoneNum"), 76, q.s("checkCode"))) {
				return fail(400, "验证码错误");
			}
			q.user.put("idCardNo", q.s("idCardNo"));
			return ok("设置成功");
		});
		on("member/setPayPwd", null, true, q -> {
			if (!payOk(q.user, q.s("oldPwd"))) {
				return fail(400, "原支付密码不正确");
			}
			if (q.s("pwd").length() < 4) {
				return fail(400, "支付密码不能小于4位");
			}
			q.user.put("payPwd", q.s("pwd"));
			return ok("设置成功");
		});
		on("member/uploadIdCard", null, true, q -> {
			if (jpeg(q.s("pic")) == null) {
				return fail(400, "图片无法读取，请重新选择");
			}
			q.user.put("idCardPicStatus", 2);
			return ok("上传成功");
		});
		on("member/setInfo", null, true, q -> {
			if (q.p.containsKey("payPwd") && q.s("payPwd").length() < 4 || q.p.containsKey("idCardNo") && !q.s("idCardNo").matches("\\d{17}[0-9Xx]")) {
				return fail(400, "支付密码或身份证号不合法");
			}
			if (!codeOk(q.user.optString("phoneNum"), 77, q.s("checkCode"))) {
				return fail(400, "验证码错误");
			}
			for (String key : new String[] { "payPwd", "realname", "idCardNo" }) {
				if (!q.s(key).isEmpty()) {
					q.user.put(key, q.s(key));
				}
			}
			return ok("设置成功");
		});
		on("member/address", "AddressTO", true, q -> {
			JSONObject a = q.user.optJSONObject("address");
			return a == null ? fail(304, "尚未添加邮寄地址").put("id", -1) : new JSONObject(a.toString()).put("resultCode", 200).put("resultMsg", "");
		});
		on("member/address/save", "AddressTO", true, q -> {
			JSONObject a = new JSONObject();
			for (String key : new String[] { "name", "province", "city", "district", "street", "postcode", "phone" }) {
				if (q.s(key).isEmpty()) {
					return fail(400, "请填写完整的地址信息");
				}
				a.put(key, q.s(key));
			}
			JSONObject old = q.user.optJSONObject("address");
			q.user.put("address", a.put("id", old == null ? nextId++ : old.optLong("id")));
			return new JSONObject(a.toString()).put("resultCode", 200).put("resultMsg", "保存成功");
		});
		on("member/address/delete", null, true, q -> q.user.remove("address") == null ? fail(400, "没有邮寄地址") : ok("删除成功"));
		on("feedback", null, true, q -> {
			if (q.s("content").isEmpty()) {
				return fail(400, "反馈内容不能为空");
			}
			add("feedbacks", new JSONObject().put("userId", id(q.user)).put("content", q.s("content")));
			return ok("感谢您的反馈");
		});
		on("upgrade", "UpgradeTO", false, q -> {
			JSONObject u = db.getJSONObject("upgrade");
			return new JSONObject(u.toString()).put("upgradeUrl", abs(u.optString("upgradeUrl"))).put("resultCode", 200);
		});

		// 首页、游戏、资讯
		on("adv", "AdvTO", false, q -> {
			JSONObject res = ok("");
			for (String kind : new String[] { "image", "text", "hotgame", "indexHotgame" }) {
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject a : rows("ads", a -> a.optString("kind").equals(kind))) {
					list.add(pick(a, "id", "title", "description", "position").put("icon", abs(a.optString("icon"))).put("url", abs(a.optString("url"))));
				}
				list.sort(Comparator.comparingInt(a -> a.optInt("position")));
				res.put(kind + "AdvList", array(list));
			}
			return res;
		});
		on("game/custom", "GameListTO", false, q -> {
			JSONArray ids = db.getJSONObject("customGames").optJSONArray(q.s("packageName"));
			JSONObject res = games(g -> in(ids, g.optInt("id")));
			for (int i = 0; i < res.getJSONArray("games").length(); i++) {
				res.getJSONArray("games").getJSONObject(i).put("isCustom", true);
			}
			return res;
		});
		on("game/list", "GameListTO", false, q -> games(g -> true));
		on("game/recommend", "GameRecommendTO", false, q -> games(g -> in(db.optJSONArray("recommendGames"), g.optInt("id"))));
		on("game/search", "GameListTO", false, q -> {
			String key = q.s("key").toLowerCase();
			return games(g -> (g.optString("title") + " " + g.optString("capital")).toLowerCase().contains(key));
		});
		on("game/area", "AreaListTO", false, q -> {
			JSONObject g = find("games", "id", q.s("gameId"));
			if (g == null) {
				return fail(400, "游戏不存在");
			}
			JSONArray modules = new JSONArray(), all = db.getJSONArray("modules");
			for (int i = 0; i < all.length(); i++) {
				modules.put(pick(all.getJSONObject(i), "name").put("url", abs(all.getJSONObject(i).optString("url"))));
			}
			return ok("").put("id", g.optString("id")).put("picUrl", abs(g.optString("picUrl"))).put("isOnlyClient", g.optBoolean("isOnlyClient"))
					.put("gameModules", modules);
		});
		on("news/list", "NewsListTO", false, q -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject n : rows("news", n -> n.optString("gameId").equals(q.s("gameId")) && n.optString("type").equals(q.s("type")))) {
				list.add(pick(n, "title", "releaseDate").put("id", n.optString("id")).put("url", base + "news/" + n.optString("id")));
			}
			return ok("").put("news", array(list));
		});
		on("news/article", null, false, q -> {
			JSONObject n = find("news", "id", q.s("id"));
			return n == null ? fail(404, "资讯不存在") : pick(n, "title", "content").put("resultCode", 200).put("resultMsg", "");
		});
		on("goods/category", null, false, q -> find("games", "id", q.s("gameId")) == null ? fail(400, "游戏不存在")
				: ok("").put("goodsCategories", db.getJSONArray("categories")));
		on("game/servers", "ServerListTO", false, q -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject r : rows("servers", r -> r.optString("gameId").equals(q.s("gameId")))) {
				list.add(pick(r, "id", "title"));
			}
			return find("games", "id", q.s("gameId")) == null ? fail(400, "游戏不存在") : ok("").put("server", array(list));
		});
		on("game/itemTypes", "ItemTypeListTO", false, q -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject c : rows("categories", c -> true)) {
				list.add(new JSONObject().put("id", c.optInt("goodsId")).put("title", c.optString("name")));
			}
			return find("games", "id", q.s("gameId")) == null ? fail(400, "游戏不存在") : ok("").put("types", array(list));
		});

		// 商品
		on("item/list", "ItemListTO", false, q -> {
			List<JSONObject> list = new ArrayList<>();
			int server = q.i("serverId", 0), type = q.i("typeId", 0);
			for (JSONObject it : rows("items", it -> it.optString("gameId").equals(q.s("gameId")) && listed(it) && (server == 0 || it.optInt("serverId") == server)
					&& (type == 0 || it.optInt("typeId") == type) && it.optString("title").toLowerCase().contains(q.s("key").toLowerCase()))) {
				list.add(pick(it, "id", "title", "price", "server", "serverId", "type", "typeId", "icons").put("itemIntro", it.optString("sallerDesc"))
						.put("goodsIcons", it.optJSONArray("icons")));
			}
			return ok("").put("items", page(list, q));
		});
		on("item/info", "ItemTO", false, q -> {
			JSONObject it = find("items", "id", q.s("id"));
			if (it == null) {
				return fail(400, "商品不存在");
			}
			JSONObject g = find("games", "id", it.optInt("gameId")), res = new JSONObject(it.toString());
			res.remove("sellerId");
			res.remove("minPrice");
			return res.put("resultCode", 200).put("resultMsg", "").put("gameLogo", g == null ? "" : abs(g.optString("picUrl")))
					.put("snapshotCnt", it.getJSONArray("snapshots").length()).put("isMyGoods", q.user != null && it.optInt("sellerId") == id(q.user))
					.put("isFavor", q.user != null && in(q.user.optJSONArray("favors"), it.optInt("id")));
		});
		on("item/recommend", "ItemRecommendTO", false, q -> {
			JSONObject it = find("items", "id", q.s("itemId"));
			String gameId = q.s("gameId").isEmpty() && it != null ? it.optString("gameId") : q.s("gameId");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject r : rows("items", r -> r != it && listed(r) && r.optString("gameId").equals(gameId))) {
				JSONObject g = find("games", "id", r.optInt("gameId"));
				list.add(pick(r, "id", "title", "price", "server", "type").put("name", g.optString("title")).put("icon", abs(g.optString("picUrl"))));
			}
			return ok("").put("items", page(list, q));
		});
		on("member/favor/add", null, true, q -> {
			JSONObject it = find("items", "id", q.s("itemId"));
			if (it == null || in(q.user.getJSONArray("favors"), q.s("itemId"))) {
				return fail(400, it == null ? "商品不存在" : "已收藏该商品");
			}
			q.user.getJSONArray("favors").put(it.optInt("id"));
			return ok("收藏成功");
		});
		on("member/favor/delete", null, true, q -> {
			JSONArray f = q.user.getJSONArray("favors");
			for (int i = 0; i < f.length(); i++) {
				if (f.optString(i).equals(q.s("itemId"))) {
					f.remove(i);
					return ok("取消收藏成功");
				}
			}
			return fail(400, "未收藏该商品");
		});
		on("member/favor/list", "FavorListTO", true, q -> {
			List<JSONObject> list = new ArrayList<>();
			JSONArray f = q.user.getJSONArray("favors");
			for (int i = 0; i < f.length(); i++) {
				JSONObject it = find("items", "id", f.optString(i));
				if (it != null) {
					list.add(pick(it, "id", "title").put("itemId", it.optString("id")).put("status", itemState(it)));
				}
			}
			return ok("").put("favors", page(list, q));
		});
		on("member/coupons", "CouponListTO", true, q -> {
			JSONObject it = find("items", "id", q.s("itemId"));
			List<JSONObject> list = mine("coupons", q, c -> c.optInt("remainCnt") > 0
					&& (c.optInt("gameId") == 0 || it == null || c.optInt("gameId") == it.optInt("gameId")));
			return ok("").put("coupons", array(list));
		});
		on("goods/delete", null, true, q -> {
			JSONObject it = find("items", "id", q.s("id"));
			if (it == null || it.optInt("sellerId") != id(q.user) || it.optInt("status") != 1) {
				return fail(400, "只能下架自己在售的商品");
			}
			it.put("status", -1);
			return ok("下架成功");
		});
		on("goods/setPrice", null, true, q -> {
			JSONObject it = find("items", "id", q.s("id"));
			if (it == null || it.optInt("sellerId") != id(q.user)) {
				return fail(400, "只能修改自己的商品");
			}
			if (q.i("price", 0) < 10) {
				return fail(400, "价格不能低于10元");
			}
			it.put("price", String.valueOf(q.i("price", 0)));
			return ok("修改成功");
		});
		on("goods/expenses", null, false, q -> {
			double price = num(q.s("price")), fee = price * db.optDouble("feeRate");
			if (price <= 0) {
				return fail(400, "请输入价格");
			}
			return ok("").put("notice", "成功出售扣除手续费后,您实际所得为 :<font color='red'>" + money(price - fee) + "</font>元")
					.put("expenses", "<p>手续费按成交价的" + Math.round(db.optDouble("feeRate") * 100) + "%收取，本次为" + money(fee) + "元</p>");
		});
		on("goods/sellForm", "ModelViewTO", true, q -> {
			boolean relist = q.i("type", 1) == 2;
			JSONObject it = relist ? find("items", "id", q.s("sgId")) : null;
			if (relist && (it == null || it.optInt("sellerId") != id(q.user))) {
				return fail(400, "只能出售自己的商品");
			}
			JSONObject g = find("games", "id", relist ? it.optString("gameId") : q.s("sgId")), c = category(relist ? it.optString("typeId") : q.s("goodsId"));
			if (g == null || c == null) {
				return fail(400, "游戏或商品类型不存在");
			}
			JSONArray form = new JSONArray(db.getJSONArray("sellForm").toString()), servers = new JSONArray();
			for (JSONObject r : rows("servers", r -> r.optInt("gameId") == g.optInt("id"))) {
				servers.put(new JSONObject().put("name", r.optString("title")).put("value", r.optString("id")));
			}
			for (int i = 0; i < form.length(); i++) {
				JSONObject f = form.getJSONObject(i);
				if (f.has("values")) {
					f.put("values", servers);
				}
				if (it != null) {
					f.put("innerValue", it.optString(f.optString("name")));
				}
			}
			return ok("").put("agreement", "<p>发布即表示同意交易协议：商品信息须真实，成交后按成交价收取手续费。</p>").put("sgId", q.s("sgId"))
					.put("goodsId", c.optString("goodsId")).put("groupType", q.s("groupType")).put("path", g.optString("title") + "  >  " + c.optString("name"))
					.put("modelViews", form);
		});
		on("goods/sell", null, true, q -> {
			boolean relist = q.i("type", 1) == 2;
			JSONObject it = relist ? find("items", "id", q.s("sgId")) : new JSONObject(db.getJSONObject("newItem").toString());
			if (it == null || relist && it.optInt("sellerId") != id(q.user)) {
				return fail(400, "只能出售自己的商品");
			}
			JSONObject g = find("games", "id", relist ? it.optString("gameId") : q.s("sgId")), c = category(q.s("goodsId")),
					server = find("servers", "id", q.s("serverId"));
			if (g == null || c == null || server == null || server.optInt("gameId") != g.optInt("id")) {
				return fail(400, "请选择正确的区服和商品类型");
			}
			if (q.s("title").isEmpty() || q.i("price", 0) < 10 || q.i("stockCnt", 0) < 1) {
				return fail(400, q.s("title").isEmpty() ? "请填写商品标题" : q.i("price", 0) < 10 ? "价格不能低于10元" : "库存数量至少为1");
			}
			it.put("gameId", g.optInt("id")).put("sellerId", id(q.user)).put("title", q.s("title")).put("server", server.optString("title"))
					.put("serverId", server.optInt("id")).put("type", c.optString("name")).put("typeId", c.optInt("goodsId"))
					.put("price", String.valueOf(q.i("price", 0))).put("minPrice", String.valueOf(q.i("price", 0))).put("stockCnt", String.valueOf(q.i("stockCnt", 0)))
					.put("sallerDesc", q.s("sallerDesc")).put("sallerDescHTML", "<p>" + q.s("sallerDesc") + "</p>")
					.put("expireDate", LocalDateTime.now().plusDays(30).format(TIME)).put("status", 1).put("sellStatus", 0);
			if (!relist) {
				add("items", it);
			}
			return ok(relist ? "重新上架成功" : "发布成功");
		});
		on("goods/uploadSnapshot", null, true, q -> {
			JSONObject it = find("items", "id", q.s("id"));
			byte[] image = jpeg(q.s("snapshot"));
			if (it == null || it.optInt("sellerId") != id(q.user) || it.getJSONArray("snapshots").length() >= 10) {
				return fail(400, it == null || it.optInt("sellerId") != id(q.user) ? "只能给自己的商品上传截图" : "该商品上传图片数量达到最大值");
			}
			if (image == null) {
				return fail(400, "图片无法读取，请重新选择");
			}
			String path = "snapshot/" + nextId++ + ".jpg";
			images.put("/appserver/" + path, image);
			it.getJSONArray("snapshots").put(base + path);
			return ok("上传成功");
		});
		on("member/selling", "SellingInfoListTO", true, q -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject it : rows("items", it -> it.optInt("sellerId") == id(q.user))) {
				list.add(pick(it, "id", "title", "price").put("type", "0").put("status", itemState(it).optString("description")));
			}
			for (JSONObject o : rows("orders", o -> o.optInt("sellerId") == id(q.user))) {
				list.add(pick(o, "id", "createdDate").put("title", o.optString("itemTitle")).put("price", o.optString("itemPrice")).put("type", "1")
						.put("status", state(o.optString("status"), db.getJSONObject("orderStatus")).optString("description")));
			}
			return ok("").put("items", page(list, q));
		});
		on("member/selling/status", null, true, q -> {
			if ("1".equals(q.s("type"))) {
				return order(q) == null ? fail(400, "订单不存在") : ok("").put("id", q.s("id")).put("type", "1");
			}
			JSONObject it = find("items", "id", q.s("id"));
			if (it == null || it.optInt("sellerId") != id(q.user)) {
				return fail(400, "商品不存在");
			}
			List<JSONObject> sold = rows("orders", o -> o.optString("itemId").equals(q.s("id")) && "1".equals(o.optString("orderType")));
			return it.optInt("sellStatus") != 0 && !sold.isEmpty() ? ok("").put("id", sold.get(sold.size() - 1).optString("id")).put("type", "1")
					: ok("").put("id", q.s("id")).put("type", "0");
		});
		on("member/bought", "BoxItemListTO", true, q -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject o : rows("orders", o -> o.optInt("buyerId") == id(q.user))) {
				list.add(pick(o, "id", "createdDate").put("title", o.optString("itemTitle"))
						.put("status", state(o.optString("status"), db.getJSONObject("orderStatus")))
						.put("type", state(o.optString("orderType"), db.getJSONObject("orderTypes"))));
			}
			list.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("id")).reversed());
			return ok("").put("items", page(list, q));
		});
		on("member/showCard", "BoxItemTO", true, q -> {
			JSONObject o = order(q);
			if (o == null || !"3".equals(o.optString("orderType"))) {
				return fail(400, "点卡不存在");
			}
			return payOk(q.user, q.s("pwd")) ? ok("").put("content", o.optString("content")) : fail(400, "支付密码错误");
		});

		// 议价、购买、订单
		on("bargain/range", "BargainTO", false, q -> {
			JSONObject it = find("items", "id", q.s("itemId"));
			if (!listed(it) || !it.optBoolean("canBargain")) {
				return fail(400, "该商品不支持议价");
			}
			return ok("").put("itemId", it.optString("id")).put("minPrice", it.optString("minPrice")).put("maxPrice", it.optString("price"))
					.put("notice", "议价金额将被冻结，卖家同意后自动成交");
		});
		on("order/bargain", null, true, q -> {
			JSONObject it = find("items", "id", q.s("itemId"));
			int price = q.i("payPrice", -1);
			if (!listed(it) || !it.optBoolean("canBargain") || it.optInt("sellerId") == id(q.user)) {
				return fail(400, "该商品不支持议价");
			}
			if (!payOk(q.user, q.s("payPwd"))) {
				return fail(400, "支付密码错误");
			}
			if (price < num(it.optString("minPrice")) || price > num(it.optString("price"))) {
				return fail(400, "议价超出范围");
			}
			if (!pay(q.user, price, "议价冻结")) {
				return fail(400, "余额不足，请充值后再试");
			}
			q.user.put("frozen", q.user.optDouble("frozen") + price);
			history(q.user, "unavailable", "议价冻结 +" + money(price) + "元");
			add("bargains", new JSONObject().put("userId", id(q.user)).put("itemId", it.optString("id")).put("title", it.optString("title"))
					.put("oriPrice", it.optString("price")).put("payPrice", String.valueOf(price)));
			message(it.optInt("sellerId"), "买家对您的商品（" + it.optString("title") + "）出价" + price + "元");
			return ok("议价成功");
		});
		on("member/bargains", "BargainListTO", true, q -> ok("").put("bargains", page(mine("bargains", q, b -> true), q)));
		on("member/bargain/remind", null, true, q -> {
			JSONObject b = find("bargains", "id", q.s("bargainId")), it = b == null ? null : find("items", "id", b.optString("itemId"));
			if (b == null || b.optInt("userId") != id(q.user)) {
				return fail(400, "议价不存在");
			}
			if (!pay(q.user, 0.1, "议价提醒短信")) {
				return fail(400, "余额不足，请充值后再试");
			}
			message(it == null ? 0 : it.optInt("sellerId"), "买家提醒您处理议价：" + b.optString("title"));
			return ok("提醒卖家成功");
		});
		on("member/bargain/cancel", null, true, q -> {
			JSONObject b = find("bargains", "id", q.s("bargainId"));
			if (b == null || b.optInt("userId") != id(q.user)) {
				return fail(400, "议价不存在");
			}
			if (LocalDateTime.parse(b.optString("createdDate"), TIME).plusMinutes(30).isAfter(LocalDateTime.now())) {
				return fail(400, "议价半小时后才可以取消");
			}
			double price = num(b.optString("payPrice"));
			remove("bargains", b);
			q.user.put("balance", Math.round((q.user.optDouble("balance") + price) * 100) / 100.0).put("frozen", Math.max(0, q.user.optDouble("frozen") - price));
			history(q.user, "unavailable", "取消议价解冻 -" + money(price) + "元");
			history(q.user, "available", "取消议价解冻 +" + money(price) + "元");
			return ok("取消议价成功");
		});
		on("order/contactInfo", "ModelViewTO", true, q -> {
			JSONObject it = find("items", "id", q.s("itemId"));
			if (!listed(it)) {
				return fail(400, "商品已下架或已售出");
			}
			if (!q.s("checkCode").isEmpty() && !codeOk(q.user.optString("phoneNum"), 78, q.s("checkCode"))) {
				return fail(400, "校验码错误");
			}
			return ok("").put("agreement", "我已阅读并同意交易协议").put("sgId", it.optString("serverId")).put("goodsId", it.optString("typeId"))
					.put("groupType", "1").put("path", "game").put("modelViews", db.getJSONArray("contactForm"));
		});
		on("order/buy", null, true, q -> {
			JSONObject it = find("items", "id", q.s("itemId")), coupon = find("coupons", "id", q.s("couponId"));
			int quantity = Math.max(1, q.i("quantity", 1)), couponCnt = q.i("couponQuantity", 0);
			if (!listed(it) || it.optInt("sellerId") == id(q.user)) {
				return fail(400, "商品已下架或已售出");
			}
			if (!payOk(q.user, q.s("payPwd"))) {
				return fail(400, "支付密码错误");
			}
			if (quantity > it.optInt("stockCnt")) {
				return fail(400, "库存不足");
			}
			for (JSONObject f : rows("contactForm", f -> f.optBoolean("required"))) {
				if (q.s(f.optString("name")).isEmpty()) {
					return fail(400, "请填写" + f.optString("title"));
				}
			}
			if (!q.s("couponId").isEmpty() && (coupon == null || coupon.optInt("userId") != id(q.user) || couponCnt > coupon.optInt("remainCnt"))) {
				return fail(400, "代金券不可用");
			}
			double discount = coupon == null ? 0 : num(coupon.optString("price")) * couponCnt,
					total = Math.max(0, num(it.optString("price")) * quantity - discount);
			if (!pay(q.user, total, "购买" + it.optString("title"))) {
				return fail(400, "余额不足，请充值后再试");
			}
			if (coupon != null) {
				coupon.put("remainCnt", String.valueOf(coupon.optInt("remainCnt") - couponCnt));
			}
			it.put("stockCnt", String.valueOf(it.optInt("stockCnt") - quantity)).put("tradeCnt", String.valueOf(it.optInt("tradeCnt") + quantity));
			if (it.optInt("stockCnt") == 0) {
				it.put("sellStatus", 1);
			}
			JSONObject o = newOrder(q.user, it.optInt("sellerId"), it.optString("id"), it.optString("title"), it.optInt("gameId"), total, discount, "1", "2");
			JSONObject form = new JSONObject();
			for (JSONObject f : rows("contactForm", f -> !f.optString("name").isEmpty())) {
				form.put(f.optString("name"), q.s(f.optString("name")));
			}
			o.put("quantity", quantity).put("form", form);
			q.user.put("score", q.user.optInt("score") + it.optInt("rewardPoint"));
			add("scoreHistory", new JSONObject().put("userId", id(q.user)).put("content", "交易奖励 +" + it.optInt("rewardPoint") + "积分"));
			message(it.optInt("sellerId"), "您的商品（" + it.optString("title") + "）已售出，订单" + o.optString("orderNo") + "，请尽快发货");
			return ok("购买成功").put("orderId", o.optString("id"));
		});
		on("pay/alipay", null, true, q -> ok("").put("orderId",
				"P" + add("payments", new JSONObject().put("userId", id(q.user)).put("status", "unpaid")).optLong("id")));
		on("order/info", "OrderTO", true, q -> {
			JSONObject o = order(q), g;
			if (o == null) {
				return fail(400, "订单不存在");
			}
			g = find("games", "id", o.optInt("gameId"));
			String status = o.optString("status");
			boolean seller = o.optInt("sellerId") == id(q.user);
			return pick(o, "orderNo", "orderType", "itemId", "itemTitle", "itemPrice", "couponPrice", "createdDate", "completeDate", "arbitrateDesc")
					.put("resultCode", 200).put("resultMsg", "").put("orderId", o.optInt("id")).put("itemFee", money(seller ? o.optInt("itemPrice") * db.optDouble("feeRate") : 0))
					.put("gameIcon", g == null ? "" : abs(g.optString("picUrl"))).put("orderStatus", state(status, db.getJSONObject("orderStatus")))
					.put("differenceDesc", "").put("arbitrateResult", "").put("notice", db.getJSONObject("orderStatus").optString(status))
					.put("sellerGrade", 5).put("hasCsAdmin", !rows("sessions", s -> o.optString("id").equals(s.optString("orderId"))).isEmpty())
					.put("canArbitrate", "2".equals(status) || "3".equals(status)).put("isSeller", seller);
		});
		on("order/cs", "CSListTO", true, q -> {
			JSONObject o = order(q);
			if (o == null) {
				return fail(400, "订单不存在");
			}
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject a : rows("csAgents", a -> true)) {
				String key = o.optString("id") + "-" + a.optString("id");
				list.add(pick(a, "id", "name", "icon").put("sessionKey", mine("sessions", q, s -> s.optString("sessionKey").equals(key)).isEmpty() ? "" : key));
			}
			return ok("").put("csStatusInfo", list.isEmpty() ? "当前没有在线客服" : "请选择客服").put("cs", array(list));
		});
		on("order/chooseCs", null, true, q -> {
			JSONObject o = order(q), a = find("csAgents", "id", q.s("csId"));
			if (o == null || a == null) {
				return fail(400, o == null ? "订单不存在" : "客服不存在");
			}
			String key = o.optString("id") + "-" + a.optString("id");
			if (mine("sessions", q, s -> s.optString("sessionKey").equals(key)).isEmpty()) {
				add("sessions", new JSONObject().put("userId", id(q.user)).put("sessionKey", key).put("orderId", o.optString("id"))
						.put("tabname", a.optString("name")).put("iconUri", a.optString("icon")).put("presence", "online")
						.put("itemTitle", o.optString("itemTitle")).put("itemPrice", o.optString("itemPrice")).put("unreadCnt", 0).put("tweets", new JSONArray()));
			}
			return ok("").put("sessionKey", key);
		});
		on("order/showItem", null, true, q -> {
			JSONObject o = order(q), it = o == null ? null : find("items", "id", o.optString("itemId"));
			if (it == null || !"1".equals(o.optString("orderType"))) {
				return fail(400, "获取商品详细信息失败");
			}
			return payOk(q.user, q.s("payPwd")) ? ok("").put("description", "商品：" + it.optString("title") + "；区服：" + it.optString("server")
					+ "；类型：" + it.optString("type") + "；卖家说明：" + it.optString("sallerDesc")) : fail(400, "支付密码错误");
		});
		on("order/arbitrate", null, true, q -> {
			JSONObject o = order(q);
			if (o == null || !("2".equals(o.optString("status")) || "3".equals(o.optString("status")))) {
				return fail(400, "当前订单不能申请仲裁");
			}
			if (q.s("description").isEmpty()) {
				return fail(400, "请填写仲裁原因");
			}
			o.put("status", "8").put("arbitrateDesc", q.s("description"));
			JSONObject s = session(q, "1");
			tweet(s, "平台客服", "订单" + o.optString("orderNo") + "已申请仲裁：" + q.s("description"));
			s.put("unreadCnt", s.optInt("unreadCnt") + 1);
			return ok("仲裁申请成功");
		});

		// 点卡、话费
		on("card/list", "CardListTO", false, q -> ok("").put("cards", db.getJSONArray("cards")));
		on("card/buy", null, true, q -> {
			JSONObject card = find("cards", "id", q.s("id")), face = card == null ? null : face(card.getJSONArray("facePrices"), q.s("repositoryId"));
			if (face == null || face.optInt("stock") <= 0) {
				return fail(400, "该面额暂时缺货");
			}
			if (!payOk(q.user, q.s("pwd"))) {
				return fail(400, "支付密码错误");
			}
			String title = card.optString("title") + " " + face.optString("facePrice") + "元";
			if (!pay(q.user, num(face.optString("realPrice")), "购买" + title)) {
				return fail(400, "余额不足，请充值后再试");
			}
			face.put("stock", face.optInt("stock") - 1);
			newOrder(q.user, 0, card.optString("id"), title, 0, num(face.optString("realPrice")), 0, "3", "4")
					.put("content", String.format("卡号：%016d 密码：%08d", Math.abs(random.nextLong()) % 10000000000000000L, random.nextInt(100000000)));
			return ok("购买成功，卡密请在已购商品中查看");
		});
		on("qq/prices", "QQCardTO", false, q -> new JSONObject(db.getJSONObject("qqCard").toString()).put("resultCode", 200).put("resultMsg", ""));
		on("qq/buy", null, true, q -> {
			JSONObject face = face(db.getJSONObject("qqCard").getJSONArray("facePrices"), q.s("repositoryId"));
			if (!q.s("qq").matches("\\d{5,11}")) {
				return fail(400, "请输入正确的QQ号码");
			}
			if (face == null || !face.optString("facePrice").equals(q.s("facePrice")) || face.optInt("stock") <= 0) {
				return fail(400, "该面额暂时缺货");
			}
			if (!payOk(q.user, q.s("pwd"))) {
				return fail(400, "支付密码错误");
			}
			String title = "Q币充值 " + q.s("qq") + " " + face.optString("facePrice") + "Q币";
			if (!pay(q.user, num(face.optString("realPrice")), title)) {
				return fail(400, "余额不足，请充值后再试");
			}
			face.put("stock", face.optInt("stock") - 1);
			newOrder(q.user, 0, "0", title, 0, num(face.optString("realPrice")), 0, "4", "4");
			return ok("充值成功，Q币将在10分钟内到账");
		});
		on("mobileFee/denominations", null, false, q -> new JSONObject(db.getJSONObject("mobileFee").toString()).put("resultCode", 200).put("resultMsg", ""));
		on("mobileFee/submit", null, true, q -> {
			q.p.put("phoneno", q.s("phoneNum"));
			q.p.put("price", q.s("money"));
			if (!telcheck(q).startsWith("1")) {
				return fail(400, "号码或面额不支持充值");
			}
			if (!payOk(q.user, q.s("pwd"))) {
				return fail(400, "支付密码错误");
			}
			double price = 0;
			JSONArray a = db.getJSONObject("mobileFee").getJSONArray("facePrices");
			for (int i = 0; i < a.length(); i++) {
				price = a.getJSONObject(i).optString("facePrice").equals(q.s("money")) ? num(a.getJSONObject(i).optString("realPrice")) : price;
			}
			String title = "话费充值 " + q.s("phoneNum") + " " + q.s("money") + "元";
			if (!pay(q.user, price, title)) {
				return fail(400, "余额不足，请充值后再试");
			}
			newOrder(q.user, 0, "0", title, 0, price, 0, "2", "4");
			return ok("充值成功");
		});

		// 消息、IM
		on("message/inbox", "MessageTO", true, q -> {
			int lastId = q.i("lastId", -1);
			return ok("").put("messages", page(mine("messages", q, m -> m.optInt("id") > lastId), q));
		});
		on("message/read", "MessageReadTO", true, q -> {
			JSONObject m = find("messages", "id", q.s("id"));
			if (m == null || m.optInt("userId") != id(q.user)) {
				return fail(400, "消息不存在");
			}
			m.put("isRead", 1);
			return ok("");
		});
		on("message/delete", "MessageDeleteTO", true, q -> {
			int removed = 0;
			for (String id : q.s("ids").split(",")) {
				JSONObject m = find("messages", "id", id.trim());
				removed += m != null && m.optInt("userId") == id(q.user) && remove("messages", m) ? 1 : 0;
			}
			return removed == 0 ? fail(400, "消息不存在") : ok("删除成功");
		});
		on("message/newCnt", "MessageNewCntTO", true, q -> ok("").put("unReadCnt", mine("messages", q, m -> m.optInt("isRead") == 0).size()));
		on("im/recipients", "IMRecipientsTO", true, q -> {
			session(q, "1"); // 平台客服 serves every user
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject s : mine("sessions", q, s -> true)) {
				list.add(pick(s, "sessionKey", "tabname", "iconUri", "unreadCnt", "presence", "itemTitle", "itemPrice"));
			}
			return ok("").put("uploadUrl", base + "im/upload").put("recipients", array(list));
		});
		on("im/chat", "IMChatTO", true, q -> {
			JSONObject s = session(q, q.s("sessionKey"));
			if (s == null) {
				return fail(400, "会话不存在");
			}
			s.put("unreadCnt", 0);
			return ok("").put("sessionKey", s.optString("sessionKey")).put("presence", s.optString("presence")).put("extInfo", s.optString("itemTitle"))
					.put("tweets", tweets(s, 0, 20));
		});
		on("im/history", "IMHistoryTO", true, q -> {
			JSONObject s = session(q, q.s("sessionKey"));
			return s == null ? fail(400, "会话不存在") : ok("").put("sessionKey", s.optString("sessionKey")).put("presence", s.optString("presence"))
					.put("tweets", tweets(s, q.i("lastId", 0), q.i("size", 20)));
		});
		on("im/send", "IMSendTO", true, q -> {
			JSONObject s = session(q, q.s("sessionKey"));
			if (s == null || q.s("content").isEmpty()) {
				return fail(400, s == null ? "会话不存在" : "内容不能为空");
			}
			tweet(s, q.user.optString("username"), q.s("content"));
			return ok("");
		});

		// 资金、积分、奖品
		on("account/balanceHistory", "BalanceHistoryTO", true, q -> ok("").put("list",
				page(mine("balanceHistory", q, h -> h.optString("type").equals(q.s("type"))), q)));
		on("account/scoreHistory", "ScoreTO", true, q -> ok("").put("list", page(mine("scoreHistory", q, h -> true), q)));
		on("award/my", "AwardCardsListTO", true, q -> ok("").put("list", page(mine("awards", q, a -> true), q)));
		on("award/cards", "AwardCardsListTO", true, q -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject a : rows("awardList", a -> true)) {
				JSONObject r = new JSONObject(a.toString());
				int missing = 0;
				for (String n : CARDS) {
					int cnt = cards(q.user).optInt(a.optString("card" + n + "Id"));
					r.put("card" + n + "Cnt", String.valueOf(cnt));
					missing += cnt > 0 ? 0 : 1;
				}
				list.add(r.put("status", missing == 0 ? "1" : "0").put("tip", missing == 0 ? "卡片已集齐，可以兑奖了" : "再集" + missing + "张卡即可兑奖"));
			}
			return ok("").put("list", array(list));
		});
		on("award/scratch", null, true, q -> {
			List<JSONObject> awards = rows("awardList", a -> true);
			if (awards.isEmpty()) {
				return fail(400, "活动暂未开始");
			}
			JSONObject a = awards.get(random.nextInt(awards.size()));
			String n = CARDS[random.nextInt(CARDS.length)], id = a.optString("card" + n + "Id");
			cards(q.user).put(id, cards(q.user).optInt(id) + 1);
			return ok("恭喜您刮到一张“" + a.optString("card" + n + "Name") + "”卡");
		});
		on("award/redeem", null, true, q -> {
			JSONObject a = find("awardList", "id", q.s("awardId")), c = cards(q.user);
			if (a == null) {
				return fail(400, "奖品不存在");
			}
			if (mine("awards", q, p -> p.optString("awardId").equals(a.optString("id"))).size() >= a.optInt("awardLimitCnt", 1)) {
				return fail(400, "该奖品已达兑换上限");
			}
			JSONObject prize = new JSONObject(a.toString()).put("awardId", a.optString("id")).put("userId", id(q.user)).put("status", "1").put("tip", "兑换成功");
			for (String n : CARDS) {
				if (c.optInt(a.optString("card" + n + "Id")) < 1) {
					return fail(400, "卡片未集齐，不能兑奖");
				}
				prize.put("card" + n + "Cnt", "1");
			}
			for (String n : CARDS) {
				c.put(a.optString("card" + n + "Id"), c.optInt(a.optString("card" + n + "Id")) - 1);
			}
			add("awards", prize);
			return ok("兑换成功，奖品已放入我的奖品");
		});

		// 充值
		on("account/recharge", null, true, q -> num(q.s("money")) <= 0 ? fail(400, "请输入正确的充值金额") : ok("").put("orderId", "P"
				+ add("payments", new JSONObject().put("userId", id(q.user)).put("money", money(num(q.s("money")))).put("status", "unpaid")).optLong("id")));
		on("account/banks", "BankTO", false, q -> ok("").put("list", db.getJSONArray("banks")));
		on("account/remit", "RemitTO", true, q -> {
			List<JSONObject> list = mine("remits", q, r -> true);
			JSONObject res = new JSONObject(db.getJSONObject("remitAccount").toString()).put("resultCode", 200).put("resultMsg", "");
			return list.isEmpty() ? res.put("status", "") : res.put("status", list.get(0).optString("status")).put("money", list.get(0).optString("money"))
					.put("bankName", list.get(0).optString("bankName"));
		});
		on("account/remit/submit", "RechargeResultTO", true, q -> {
			JSONObject bank = find("banks", "id", q.s("bankId"));
			if (bank == null || num(q.s("money")) <= 0) {
				return fail(400, bank == null ? "请选择汇款银行" : "请输入正确的充值金额");
			}
			add("remits", new JSONObject().put("userId", id(q.user)).put("bankName", bank.optString("name")).put("money", money(num(q.s("money"))))
					.put("status", "等待确认"));
			return ok("汇款信息已提交，请等待确认");
		});
	}
}
