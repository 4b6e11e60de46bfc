/*
 * Stand-in data for the news server stand-in (NewsServer): reads news-data.txt (format described
 * at the top of that file) and builds the feeds from it, in the formats the app's parsers read.
 */
package com.synorio.stub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class NewsData {
	static final String DATA_PATH = "stubs/server/com/synorio/stub/news-data.txt";
	static final String IMG = "http://image.newsportal.example";
	static final String WWW = "http://www.newsportal.example";
	static final String[][] CATEGORIES = { { "YW", "要聞" }, { "PL", "評論" }, { "HK", "港聞" },
			{ "IN", "國際" }, { "CJ", "財經" }, { "WH", "文化" }, { "JS", "即時新聞" }, { "TP", "圖片新聞" } };

	/** One "@kind key" block of the data file. */
	static final class Entry {
		final String kind, key;
		final Map<String, List<String>> fields = new LinkedHashMap<>();

		Entry(String kind, String key) {
			this.kind = kind;
			this.key = key;
		}

		String get(String name) {
			List<String> v = fields.get(name);
			return v == null ? "" : v.get(0);
		}

		List<String> all(String name) {
			List<String> v = fields.get(name);
			return v == null ? new ArrayList<>() : v;
		}
	}

	final List<Entry> entries = new ArrayList<>();

	/** The data file: system property stub.data, else the path from the project root (the working directory), else the class path. */
	static NewsData load() {
		String text;
		try {
			String prop = System.getProperty("stub.data");
			File f = new File(prop != null ? prop : DATA_PATH);
			if (f.isFile()) {
				text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			} else {
				try (InputStream in = NewsData.class.getResourceAsStream("news-data.txt")) {
					if (in == null)
						throw new IllegalStateException("stub server data file not found: " + f.getAbsolutePath()
								+ " (run from the project root or set -Dstub.data=...)");
					text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("stub server data file unreadable", e);
		}
		NewsData d = new NewsData();
		Entry cur = null;
		for (String line : text.split("\r?\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.startsWith("@")) {
				String[] p = line.substring(1).trim().split("\\s+", 2);
				d.entries.add(cur = new Entry(p[0], p.length > 1 ? p[1] : ""));
			} else {
				int c = line.indexOf(':');
				if (cur == null || c < 0)
					throw new IllegalStateException("bad line in stub data: " + line);
				cur.fields.computeIfAbsent(line.substring(0, c).trim(), k -> new ArrayList<>())
						.add(line.substring(c + 1).trim());
			}
		}
		return d;
	}

	List<Entry> find(String kind, String key) {
		List<Entry> r = new ArrayList<>();
		for (Entry e : entries)
			if (e.kind.equals(kind) && (key == null || e.key.equals(key)))
				r.add(e);
		return r;
	}

	Entry byGuid(String kind, String guid) {
		for (Entry e : entries)
			if (e.kind.equals(kind) && e.get("guid").equals(guid))
				return e;
		return null;
	}

	Entry vote(String id) {
		List<Entry> v = find("vote", id == null ? "" : id);
		return v.isEmpty() ? null : v.get(0);
	}

	/** Vote options as {choice, seed count, text}. */
	static List<String[]> options(Entry vote) {
		List<String[]> r = new ArrayList<>();
		for (String o : vote.all("option")) {
			String[] p = o.split("\\|", 3);
			r.add(new String[] { p[0].trim(), p[1].trim(), p[2].trim() });
		}
		return r;
	}

	// ------------------------------------------------------------------ formats

	/** pubDate "minutes before now" in the feed format, e.g. "Mon, 05 Mar 12 14:30:00 GMT". */
	static String pubDate(Entry e) {
		long ago = e.get("ago").isEmpty() ? 0 : Long.parseLong(e.get("ago"));
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss zzz", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(System.currentTimeMillis() - ago * 60_000L));
	}

	static String x(String s) {
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	static String picture(String dir, String guid, String size) {
		return size.isEmpty() ? "" : IMG + "/" + dir + "/" + guid + "_" + size + ".jpg";
	}

	static String detailUrl(String base, String guid) {
		return base + "/mobile/ipad/news/detail/" + guid + ".xml";
	}

	private static StringBuilder rssHead(String title, String base) {
		return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n<title>")
				.append(x(title)).append("</title>\n<link>").append(x(base)).append("</link>\n<description>")
				.append(x(title)).append("</description>\n");
	}

	private static void item(StringBuilder b, String type, String title, String link, String desc, String date,
			String guid, String enclosure) {
		b.append("<item type=\"").append(x(type)).append("\">\n<title>").append(x(title)).append("</title>\n<link>")
				.append(x(link)).append("</link>\n<description>").append(x(desc)).append("</description>\n<pubDate>")
				.append(date).append("</pubDate>\n<guid>").append(x(guid)).append("</guid>\n");
		if (!enclosure.isEmpty())
			b.append("<enclosure url=\"").append(x(enclosure)).append("\" type=\"image/jpeg\"/>\n");
		b.append("</item>\n");
	}

	/** RSS list of one category (YW PL HK IN CJ WH JS) or of a topic's own articles. */
	String rss(String cat, String title, String base) {
		StringBuilder b = rssHead(title, base);
		for (Entry e : find("article", cat))
			item(b, e.get("type").isEmpty() ? "news" : e.get("type"), e.get("title"), detailUrl(base, e.get("guid")),
					e.get("desc"), pubDate(e), e.get("guid"), picture("news", e.get("guid"), e.get("pic")));
		return b.append("</channel>\n</rss>\n").toString();
	}

	/** TP: link is the small picture, enclosure the big one. */
	String photos(String base) {
		StringBuilder b = rssHead("圖片新聞", base);
		for (Entry e : find("photo", null))
			item(b, "photo", e.get("title"), picture("photo", e.get("guid") + "_s", e.get("small")), e.get("desc"),
					pubDate(e), e.get("guid"), picture("photo", e.get("guid") + "_b", e.get("big")));
		return b.append("</channel>\n</rss>\n").toString();
	}

	/** Special topics: link is the topic's own RSS list, enclosure its picture. */
	String topics(String base) {
		StringBuilder b = rssHead("專題", base);
		for (Entry e : find("topic", null))
			item(b, "special", e.get("title"), base + "/interface/res/get_sp_news.php?sp_id=" + e.key, e.get("desc"),
					pubDate(e), e.get("guid"), picture("special", e.get("guid"), e.get("pic")));
		return b.append("</channel>\n</rss>\n").toString();
	}

	/** An article's detail; null when no article has that guid. */
	String detail(String guid) {
		Entry e = byGuid("article", guid);
		if (e == null)
			return null;
		String pic = picture("news", guid, e.get("pic"));
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<news>\n<context>\n<title>" + x(e.get("title"))
				+ "</title>\n<link>" + x(pic) + "</link>\n<description>" + x(pic.isEmpty() ? "" : e.get("caption"))
				+ "</description>\n<shareURL>" + WWW + "/news/" + x(guid) + ".html</shareURL>\n<pubDate>" + pubDate(e)
				+ "</pubDate>\n<body>" + x(String.join("\n", e.all("body"))) + "</body>\n</context>\n</news>\n";
	}

	String ads() {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ads>\n");
		int n = 0;
		for (Entry e : find("ad", null)) {
			n++;
			b.append("<item>\n<title>").append(x(e.get("title"))).append("</title>\n<link>").append(WWW)
					.append("/ad/").append(n).append(".html</link>\n<image>")
					.append(x(picture("ad", "ad" + n, e.get("pic")))).append("</image>\n</item>\n");
		}
		return b.append("</ads>\n").toString();
	}

	/** The vote list; result and post URLs are on the host the list was fetched from. */
	String votes(String base) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<votes>\n");
		for (Entry e : find("vote", null)) {
			b.append("<item>\n<title>").append(x(e.get("title"))).append("</title>\n<link>").append(x(base))
					.append("/mobile/ipad/others/voteresult.php?vote_id=").append(x(e.key)).append("</link>\n<pubDate>")
					.append(pubDate(e)).append("</pubDate>\n<guid>").append(x(e.key)).append("</guid>\n<action url=\"")
					.append(x(base)).append("/interface/vote/post.php\" cat=\"").append(x(e.get("cat")))
					.append("\" choices_size=\"1\" vote_id=\"").append(x(e.key)).append("\" answer_type=\"")
					.append(x(e.get("answer_type"))).append("\"/>\n");
			for (String[] o : options(e))
				b.append("<option text=\"").append(x(o[2])).append("\" choices=\"").append(x(o[0])).append("\"/>\n");
			b.append("</item>\n");
		}
		return b.append("</votes>\n").toString();
	}

	static String voteResult(Entry vote, int[] counts) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<vote>\n<result>\n");
		List<String[]> opts = options(vote);
		for (int i = 0; i < opts.size(); i++)
			b.append("<option choices=\"").append(x(opts.get(i)[0])).append("\" text=\"").append(x(opts.get(i)[2]))
					.append("\" count=\"").append(counts[i]).append("\"/>\n");
		return b.append("</result>\n</vote>\n").toString();
	}

	/** Weather JSON; non-ASCII as \\u escapes, since the app decodes it with the platform charset. */
	String weather() {
		StringBuilder b = new StringBuilder("{\"weatherinfo\":{");
		b.append("\"date_y\":\"").append(new SimpleDateFormat("yyyy年M月d日").format(new Date())).append('"');
		List<Entry> w = find("weather", null);
		if (!w.isEmpty())
			for (Map.Entry<String, List<String>> f : w.get(0).fields.entrySet())
				b.append(",\"").append(f.getKey()).append("\":\"").append(f.getValue().get(0)).append('"');
		b.append("}}");
		StringBuilder j = new StringBuilder();
		for (char c : b.toString().toCharArray())
			j.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return j.toString();
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + x(title) + "</title></head><body>\n<h1>"
				+ x(title) + "</h1>\n" + body + "\n</body></html>\n";
	}
}
