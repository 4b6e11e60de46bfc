/*
 * Stand-in for the servers the app reads, which can't be had here: the news company's feed
 * server (ads, news lists and details, photos, special topics, version and update package),
 * its weather feed (m.weather.com.cn), vote, rating and subscription servers, and, as a plain
 * stand-in, the Sina and Tencent weibo sign-in (authorize) pages. It listens on 127.0.0.1:80 and
 * answers by path whatever the Host header says; stubs/hosts points the app's host names here.
 * Every answer is built from news-data.txt; what the app sends (votes, ratings, subscriptions,
 * sign-ins) is kept in memory so later answers show it. See /work/shared/SERVER.md.
 *
 * Recorded state and the running server live in an MBean of the platform MBean server, so every
 * copy of this class (Robolectric loads test classes once per sandbox) sees the same server and
 * the same records.
 */
package com.synorio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public final class NewsServer {
	private static final Pattern SIZE = Pattern.compile("(\\d{1,4})x(\\d{1,4})");
	private static final Pattern VERSION_CODE = Pattern.compile("android:versionCode=\"(\\d+)\"");
	private static final SecureRandom RANDOM = new SecureRandom();
	private static Map<String, Object> shared;

	private final NewsData data;

	private NewsServer(NewsData data) {
		this.data = data;
	}

	// ------------------------------------------------------------------ control

	/** Starts the server once per JVM; a port already in use counts as already running. */
	public static synchronized void start() {
		Map<String, Object> s = shared();
		synchronized (s) {
			if (s.get("server") != null)
				return;
			System.setProperty("java.awt.headless", "true");
			NewsServer handler = new NewsServer(NewsData.load());
			HttpServer srv;
			try {
				srv = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }),
						Integer.getInteger("stub.port", 80)), 64);
			} catch (BindException e) {
				return; // another process serves the port
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-news-server");
				t.setDaemon(true);
				return t;
			});
			srv.createContext("/", handler::handle);
			srv.setExecutor(pool);
			srv.start();
			s.put("server", srv);
			s.put("pool", pool);
		}
	}

	/** Stops the server (its port then refuses connections); recorded state is kept. */
	public static synchronized void stop() {
		Map<String, Object> s = shared();
		synchronized (s) {
			HttpServer srv = (HttpServer) s.remove("server");
			if (srv != null) {
				srv.stop(0);
				((ExecutorService) s.remove("pool")).shutdownNow();
			}
		}
	}

	/** True when this JVM runs the server (false when the port was taken by another process). */
	public static synchronized boolean isRunning() {
		return shared().get("server") != null;
	}

	/** Forgets every recorded vote, score, subscriber, sign-in and request. */
	public static synchronized void reset() {
		for (String k : new String[] { "subscribers", "users", "votePosts", "tokens", "requests", "scores", "votes" })
			shared().remove(k);
	}

	/** Blocks serving, for manual use (-Dstub.port=8080 to use another port). */
	public static void main(String[] args) throws InterruptedException {
		start();
		if (!isRunning()) {
			System.err.println("port " + Integer.getInteger("stub.port", 80) + " is in use");
			System.exit(1);
		}
		System.out.println("stub news server on 127.0.0.1:" + Integer.getInteger("stub.port", 80));
		new CountDownLatch(1).await();
	}

	// ------------------------------------------------------------------ hooks for tests

	/** Query (and form) parameters of each /?p=subscribe request, oldest first. */
	public static List<Map<String, String>> subscribers() {
		return copy(list("subscribers"));
	}

	/** Parameters of each api.php request for news_id=* (Protocol.initUser). */
	public static List<Map<String, String>> users() {
		return copy(list("users"));
	}

	/** Parameters of each accepted vote post. */
	public static List<Map<String, String>> votePosts() {
		return copy(list("votePosts"));
	}

	/** Tokens handed out by the sign-in pages: service, callback and the token parameters. */
	public static List<Map<String, String>> tokens() {
		return copy(list("tokens"));
	}

	/** "METHOD host path?query" of each request, oldest first (the last 2000). */
	public static List<String> requests() {
		List<String> r = list("requests");
		synchronized (r) {
			return new ArrayList<>(r);
		}
	}

	/** The scores recorded for an article (news_id). */
	public static List<Integer> scores(String newsId) {
		List<Integer> r = scoreList(newsId);
		synchronized (r) {
			return new ArrayList<>(r);
		}
	}

	/** The rating getrank answers: mean score with one decimal, "0" when none. */
	public static String rating(String newsId) {
		List<Integer> sc = new ArrayList<>();
		if ("*".equals(newsId)) {
			for (List<Integer> l : scoreMap().values())
				synchronized (l) {
					sc.addAll(l);
				}
		} else {
			sc = scores(newsId);
		}
		if (sc.isEmpty())
			return "0";
		double sum = 0;
		for (int v : sc)
			sum += v;
		return String.format(java.util.Locale.US, "%.1f", sum / sc.size());
	}

	/** Counts the vote result answers, in option order: the data file's count plus the posts. */
	public static int[] voteCounts(String voteId) {
		NewsData.Entry v = NewsData.load().vote(voteId);
		return v == null ? new int[0] : counts(v);
	}

	/** Titles in feed order: YW PL HK IN CJ WH JS or a topic key (articles), TP, ZT (topics), VOTE, AD. */
	public static List<String> titles(String category) {
		NewsData d = NewsData.load();
		String kind = "TP".equals(category) ? "photo" : "ZT".equals(category) ? "topic"
				: "VOTE".equals(category) ? "vote" : "AD".equals(category) ? "ad" : "article";
		List<String> r = new ArrayList<>();
		for (NewsData.Entry e : d.find(kind, kind.equals("article") ? category : null))
			r.add(e.get("title"));
		return r;
	}

	/** The version code version.txt gives: -Dstub.versionCode, else the manifest's. */
	public static int versionCode() {
		String p = System.getProperty("stub.versionCode");
		if (p != null)
			return Integer.parseInt(p.trim());
		try {
			Matcher m = VERSION_CODE.matcher(read("src/main/AndroidManifest.xml"));
			return m.find() ? Integer.parseInt(m.group(1)) : 1;
		} catch (IOException e) {
			return 1;
		}
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null || host.isEmpty() ? "3g.newsportal.example" : host);
			String rawQuery = ex.getRequestURI().getRawQuery();
			Map<String, String> q = params(rawQuery);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded"))
				params(new String(body, StandardCharsets.UTF_8)).forEach(q::putIfAbsent);
			List<String> log = list("requests");
			synchronized (log) {
				log.add(method + " " + host + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
				if (log.size() > 2000)
					log.remove(0);
			}
			route(ex, method, path, base, q);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex, String method, String path, String base, Map<String, String> q)
			throws IOException {
		String lower = path.toLowerCase(java.util.Locale.ROOT);
		if (lower.matches(".*\\.(png|jpe?g|gif)")) {
			send(ex, 200, "image/png", png(path));
			return;
		}
		String cat = null;
		switch (path) {
		case "/mobile/ipad/news/toplist.xml": cat = "YW"; break;
		case "/mobile/ipad/news/commentlist.xml": cat = "PL"; break;
		case "/mobile/ipad/news/hklist.xml": cat = "HK"; break;
		case "/mobile/ipad/news/intlist.xml": cat = "IN"; break;
		case "/mobile/ipad/news/businesslist.xml": cat = "CJ"; break;
		case "/mobile/ipad/news/featurelist.xml": cat = "WH"; break;
		case "/mobile/ipad/others/instantlist.xml": cat = "JS"; break;
		default:
		}
		if (cat != null) {
			String title = cat;
			for (String[] c : NewsData.CATEGORIES)
				if (c[0].equals(cat))
					title = c[1];
			xml(ex, data.rss(cat, title, base));
		} else if (path.equals("/mobile/ipad/others/photolist.xml")) {
			xml(ex, data.photos(base));
		} else if (path.startsWith("/mobile/ipad/news/detail/") && path.endsWith(".xml")) {
			String d = data.detail(path.substring(25, path.length() - 4));
			if (d == null)
				notFound(ex);
			else
				xml(ex, d);
		} else if (path.equals("/mobile/iphone/advlist.xml")) {
			xml(ex, data.ads());
			// with -Dstub.weatherDown the weather feed is not found, as when it is down
		} else if (path.matches("/data/\\d+\\.html") && System.getProperty("stub.weatherDown") == null) {
			send(ex, 200, "application/json; charset=UTF-8", data.weather().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/soft/android/version.txt")) {
			int code = versionCode();
			String name = System.getProperty("stub.versionCode") == null ? versionName() : System.getProperty(
					"stub.versionName", code + ".0");
			text(ex, 200, "versionCode=" + code + "\nversionName=" + name + "\n");
		} else if (lower.endsWith(".apk") && System.getProperty("stub.versionCode") != null) {
			send(ex, 200, "application/vnd.android.package-archive", apk());
		} else if (path.equals("/interface/res/get_sp_list.php")) {
			xml(ex, data.topics(base));
		} else if (path.equals("/interface/res/get_sp_news.php")) {
			String key = q.getOrDefault("sp_id", "");
			NewsData.Entry t = data.find("topic", key).isEmpty() ? null : data.find("topic", key).get(0);
			if (t == null)
				notFound(ex);
			else
				xml(ex, data.rss(key, t.get("title"), base));
		} else if (path.equals("/mobile/ipad/others/votelist.xml")) {
			xml(ex, data.votes(base));
		} else if (path.equals("/mobile/ipad/others/voteresult.php")) {
			NewsData.Entry v = data.vote(q.get("vote_id"));
			if (v == null)
				notFound(ex);
			else
				xml(ex, NewsData.voteResult(v, counts(v)));
		} else if (path.equals("/interface/vote/post.php")) {
			votePost(ex, q);
		} else if (path.equals("/interface/api.php")) {
			rank(ex, q);
		} else if ("subscribe".equals(q.get("p"))) {
			list("subscribers").add(q);
			String email = q.get("email");
			text(ex, 200, email == null || email.isEmpty() ? "訂閱成功" : "訂閱成功：" + email);
		} else if (lower.contains("authorize")) {
			signIn(ex, path, base, q);
		} else if (path.matches("/ad/\\d+\\.html")) {
			htmlPage(ex, "廣告", "<p>" + NewsData.x(base + path) + "</p>");
		} else if (path.startsWith("/news/") && path.endsWith(".html")) {
			NewsData.Entry e = data.byGuid("article", path.substring(6, path.length() - 5));
			if (e == null)
				notFound(ex);
			else
				htmlPage(ex, e.get("title"), "<p>" + NewsData.x(String.join("</p><p>", e.all("body"))) + "</p>");
		} else if (path.equals("/")) {
			htmlPage(ex, "示例日報", "<p>stand-in news server</p>");
		} else {
			notFound(ex);
		}
	}

	/** choices (comma-separated when choices_size > 1) must name options of vote_id. */
	private void votePost(HttpExchange ex, Map<String, String> q) throws IOException {
		NewsData.Entry v = data.vote(q.get("vote_id"));
		String choices = q.get("choices");
		if (v == null || choices == null || choices.isEmpty()) {
			text(ex, 400, "unknown vote or no choice");
			return;
		}
		List<String> known = new ArrayList<>();
		for (String[] o : NewsData.options(v))
			known.add(o[0]);
		for (String c : choices.split(","))
			if (!known.contains(c.trim())) {
				text(ex, 400, "unknown choice " + c);
				return;
			}
		Map<String, Integer> votes = map("votes");
		for (String c : choices.split(","))
			votes.merge(v.key + "|" + c.trim(), 1, Integer::sum);
		list("votePosts").add(q);
		text(ex, 200, "OK");
	}

	/** getrank answers the rating; rank records score (1 to 5) then answers the new rating. */
	private void rank(HttpExchange ex, Map<String, String> q) throws IOException {
		String id = q.getOrDefault("news_id", "");
		if ("*".equals(id))
			list("users").add(q);
		if ("rank".equals(q.get("action"))) {
			int score;
			try {
				score = Integer.parseInt(q.getOrDefault("score", "").trim());
			} catch (NumberFormatException e) {
				score = 0;
			}
			if (score < 1 || score > 5 || id.isEmpty() || "*".equals(id)) {
				text(ex, 400, "score must be 1 to 5 for one news_id");
				return;
			}
			scoreList(id).add(score);
		} else if (!"getrank".equals(q.get("action"))) {
			text(ex, 400, "unknown action");
			return;
		}
		text(ex, 200, rating(id));
	}

	/**
	 * A sign-in page whose one link is the callback (redirect_uri or oauth_callback, else
	 * wwp://oauth/sina or wwp://oauth/tencent) with a fresh token: access_token, expires_in and uid
	 * (Sina) or openid and openkey (Tencent); with oauth_callback (OAuth 1) also oauth_token and
	 * oauth_verifier.
	 */
	private void signIn(HttpExchange ex, String path, String base, Map<String, String> q) throws IOException {
		String where = (base + path).toLowerCase(java.util.Locale.ROOT);
		boolean tencent = where.contains("qq") || where.contains("tencent");
		String service = tencent ? "tencent" : "sina";
		String callback = q.get("redirect_uri") != null ? q.get("redirect_uri") : q.get("oauth_callback");
		if (callback == null || callback.isEmpty())
			callback = "wwp://oauth/" + service;
		Map<String, String> t = new LinkedHashMap<>();
		t.put("access_token", hex(16));
		t.put("expires_in", "86400");
		if (tencent) {
			t.put("openid", hex(16));
			t.put("openkey", hex(16));
		} else {
			t.put("uid", String.valueOf(1_000_000_000L + RANDOM.nextInt(900_000_000)));
		}
		if (q.containsKey("oauth_callback") || q.containsKey("oauth_token")) {
			t.put("oauth_token", q.getOrDefault("oauth_token", hex(16)));
			t.put("oauth_verifier", String.valueOf(100_000 + RANDOM.nextInt(900_000)));
		}
		StringBuilder link = new StringBuilder(callback).append(callback.contains("?") ? '&' : '?');
		for (Map.Entry<String, String> e : t.entrySet())
			link.append(e.getKey()).append('=').append(e.getValue()).append('&');
		link.setLength(link.length() - 1);
		Map<String, String> rec = new LinkedHashMap<>();
		rec.put("service", service);
		rec.put("callback", callback);
		rec.putAll(t);
		list("tokens").add(rec);
		htmlPage(ex, tencent ? "騰訊微博 授權" : "新浪微博 授權",
				"<p>示例日報 要求存取你的帳戶。</p>\n<p><a href=\"" + NewsData.x(link.toString()) + "\">授權</a></p>");
	}

	// ------------------------------------------------------------------ answers

	/** A PNG of one colour from the path's hash; size WxH from the name, else one of five from the hash. */
	private static byte[] png(String path) throws IOException {
		Map<String, byte[]> cache = map("png");
		byte[] b = cache.get(path);
		if (b != null)
			return b;
		int h = path.hashCode();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Matcher m = SIZE.matcher(name);
		int w, ht;
		if (m.find()) {
			w = Math.max(8, Math.min(2000, Integer.parseInt(m.group(1))));
			ht = Math.max(8, Math.min(2000, Integer.parseInt(m.group(2))));
		} else {
			int[][] sizes = { { 320, 200 }, { 200, 320 }, { 480, 270 }, { 240, 400 }, { 300, 300 } };
			w = sizes[Math.floorMod(h, 5)][0];
			ht = sizes[Math.floorMod(h, 5)][1];
		}
		BufferedImage img = new BufferedImage(w, ht, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor(Math.floorMod(h, 360) / 360f, 0.45f, 0.85f));
		g.fillRect(0, 0, w, ht);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		b = out.toByteArray();
		if (cache.size() < 500)
			cache.put(path, b);
		return b;
	}

	/** Some bytes for the update package: a small zip, as an .apk is. */
	private static byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry("stub.txt"));
			z.write(("stand-in update package, versionCode " + versionCode() + "\n").getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		return out.toByteArray();
	}

	private static String versionName() {
		try {
			Matcher m = Pattern.compile("name=\"app_versionName\">([^<]*)<").matcher(read("src/main/res/values/strings.xml"));
			if (m.find())
				return m.group(1).trim();
		} catch (IOException e) {
			// fall through
		}
		return "1.0";
	}

	private static int[] counts(NewsData.Entry vote) {
		List<String[]> opts = NewsData.options(vote);
		int[] c = new int[opts.size()];
		Map<String, Integer> votes = map("votes");
		for (int i = 0; i < c.length; i++)
			c[i] = Integer.parseInt(opts.get(i)[1]) + votes.getOrDefault(vote.key + "|" + opts.get(i)[0], 0);
		return c;
	}

	// ------------------------------------------------------------------ helpers

	private static void xml(HttpExchange ex, String s) throws IOException {
		send(ex, 200, "text/xml; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static void text(HttpExchange ex, int code, String s) throws IOException {
		send(ex, code, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static void htmlPage(HttpExchange ex, String title, String body) throws IOException {
		send(ex, 200, "text/html; charset=UTF-8", NewsData.html(title, body).getBytes(StandardCharsets.UTF_8));
	}

	private static void notFound(HttpExchange ex) throws IOException {
		text(ex, 404, "not found: " + ex.getRequestURI());
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0)
			ex.getResponseBody().write(body);
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty())
			return m;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			try {
				m.putIfAbsent(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				m.putIfAbsent(k, v); // not valid %-encoding: keep it as sent
			}
		}
		return m;
	}

	private static String read(String projectPath) throws IOException {
		return new String(Files.readAllBytes(new File(projectPath).toPath()), StandardCharsets.UTF_8);
	}

	private static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x & 0xff));
		return s.toString();
	}

	private static List<Map<String, String>> copy(List<Map<String, String>> l) {
		List<Map<String, String>> r = new ArrayList<>();
		synchronized (l) {
			for (Map<String, String> m : l)
				r.add(new LinkedHashMap<>(m));
		}
		return r;
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> list(String key) {
		return (List<T>) shared().computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>()));
	}

	@SuppressWarnings("unchecked")
	private static <T> Map<String, T> map(String key) {
		return (Map<String, T>) shared().computeIfAbsent(key, k -> new ConcurrentHashMap<>());
	}

	private static Map<String, List<Integer>> scoreMap() {
		return map("scores");
	}

	private static List<Integer> scoreList(String id) {
		return scoreMap().computeIfAbsent(id, k -> Collections.synchronizedList(new ArrayList<>()));
	}

	/** The JVM-wide state map, held by an MBean so all class loaders share it. */
	@SuppressWarnings("unchecked")
	private static synchronized Map<String, Object> shared() {
		if (shared != null)
			return shared;
		try {
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			ObjectName name = new ObjectName("com.synorio.stub:type=NewsServer");
			if (!mbs.isRegistered(name)) {
				try {
					mbs.registerMBean(new Holder(), name);
				} catch (InstanceAlreadyExistsException e) {
					// registered meanwhile by another copy of this class
				}
			}
			return shared = (Map<String, Object>) mbs.getAttribute(name, "state");
		} catch (javax.management.JMException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Holds the shared state map; its one attribute is "state". */
	private static final class Holder implements DynamicMBean {
		private final Map<String, Object> state = new ConcurrentHashMap<>();

		@Override
		public Object getAttribute(String attribute) {
			return state;
		}

		@Override
		public void setAttribute(Attribute attribute) {
		}

		@Override
		public AttributeList getAttributes(String[] attributes) {
			return new AttributeList();
		}

		@Override
		public AttributeList setAttributes(AttributeList attributes) {
			return new AttributeList();
		}

		@Override
		public Object invoke(String actionName, Object[] params, String[] signature) {
			return null;
		}

		@Override
		public MBeanInfo getMBeanInfo() {
			return new MBeanInfo(Holder.class.getName(), "stub news server state", null, null, null, null);
		}
	}
}
