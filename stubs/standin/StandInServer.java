/*
 * Stand-in for the servers that the app reaches and that can't be had here: the blog, the video
 * site's playlist feed and its thumbnails, and the URL shortener. It listens on 127.0.0.1:80, where
 * stubs/hosts sends the app's host names. Every answer is computed from the request and from the
 * data file stubs/blog.txt (or the file that -Dstubs.data names), read again for each request;
 * pictures come from img/ beside it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {
	private static final String BLOG = "http://blog.example/";
	private static HttpServer server;
	private final List<String> shortened = new ArrayList<String>();

	/** Starts serving, unless it serves already. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", new StandInServer());
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static synchronized void stop() {
		server.stop(0);
		server = null;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		Map<String, String> q = new HashMap<String, String>();
		if (uri.getRawQuery() != null)
			for (String pair : uri.getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		File data = new File(System.getProperty("stubs.data", "stubs/blog.txt"));
		List<String[]> posts = new ArrayList<String[]>(), categories = new ArrayList<String[]>(),
				videos = new ArrayList<String[]>();
		String event = null;
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("post"))
				posts.add(f);
			else if (f[0].equals("category"))
				categories.add(f);
			else if (f[0].equals("video"))
				videos.add(f);
			else if (f[0].equals("event"))
				event = f[1];
		}
		posts.sort((a, b) -> b[2].compareTo(a[2]));
		try {
			if (ex.getRequestHeaders().getFirst("Host").startsWith("is.gd")) {
				synchronized (shortened) {
					if (path.equals("/create.php")) {
						shortened.add(q.get("url"));
						reply(ex, 200, "text/plain", "http://is.gd/" + shortened.size());
					} else {
						ex.getResponseHeaders().set("Location", shortened.get(Integer.parseInt(path.substring(1)) - 1));
						reply(ex, 301, "text/plain", "");
					}
				}
			} else if (q.containsKey("json"))
				reply(ex, 200, "application/json", json(q, posts, categories));
			else if (path.endsWith("/post.php") || path.endsWith("/comment.php"))
				reply(ex, 200, "text/html", page(q, posts, path.endsWith("/post.php")));
			else if (path.equals("/index.php"))
				reply(ex, 200, "text/html", "<html><body>" + (event == null ? "" : "<div id=\"event\">" + esc(event) + "</div>")
						+ "<h1>Blog</h1></body></html>");
			else if (path.equals("/feeds/videos.xml")) {
				StringBuilder feed = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\""
						+ " xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\" xmlns:media=\"http://search.yahoo.com/mrss/\">");
				// The query is ignored, so every video is listed, whereas the real feed holds only
				// the named playlist's or channel's videos.
				for (String[] v : videos)
					feed.append("<entry><yt:videoId>").append(v[1]).append("</yt:videoId><title>").append(esc(v[2]))
							.append("</title><media:group><media:thumbnail url=\"http://i.ytimg.com/vi/").append(v[1])
							.append('/').append(v[3]).append("\"/></media:group></entry>");
				reply(ex, 200, "application/atom+xml", feed.append("</feed>").toString());
			} else {
				File image = new File(data.getParentFile(), "img/" + new File(path).getName());
				if (!image.isFile())
					throw new IOException("No picture " + path);
				reply(ex, 200, "image/png", Files.readAllBytes(image.toPath()));
			}
		} catch (Exception e) {
			reply(ex, 404, "text/plain", String.valueOf(e));
		}
	}

	private static String json(Map<String, String> q, List<String[]> posts, List<String[]> categories) throws JSONException {
		JSONObject out = new JSONObject().put("status", "ok");
		String method = q.get("json");
		if (method.equals("get_category_index")) {
			JSONArray list = new JSONArray();
			for (String[] c : categories) {
				int count = 0;
				for (String[] p : posts)
					if (Arrays.asList(p[4].split(",")).contains(c[1]))
						count++;
				list.put(new JSONObject().put("slug", c[1]).put("title", c[2]).put("post_count", count));
			}
			return out.put("count", list.length()).put("categories", list).toString();
		}
		if (!method.equals("get_recent_posts") && !method.equals("get_category_posts"))
			return new JSONObject().put("status", "error").put("error", "Unknown method " + method).toString();
		List<String[]> found = new ArrayList<String[]>();
		for (String[] p : posts)
			if (!method.equals("get_category_posts") || Arrays.asList(p[4].split(",")).contains(q.get("slug")))
				found.add(p);
		int count = Integer.parseInt(q.getOrDefault("count", "10")), page = Integer.parseInt(q.getOrDefault("page", "1"));
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * count; i < Math.min(found.size(), page * count); i++) {
			String[] p = found.get(i);
			JSONObject post = new JSONObject().put("id", Integer.parseInt(p[1])).put("url", BLOG + "?p=" + p[1])
					.put("title", p[3]).put("date", p[2]).put("categories", slugs(p[4])).put("tags", slugs(p[5]));
			if (!p[6].equals("-"))
				post.put("thumbnail", BLOG + "wp-content/uploads/" + p[6] + "?w=150").put("thumbnail_images",
						new JSONObject().put("full", new JSONObject().put("url", BLOG + "wp-content/uploads/" + p[6])));
			list.put(post);
		}
		return out.put("count", list.length()).put("count_total", found.size())
				.put("pages", (found.size() + count - 1) / count).put("posts", list).toString();
	}

	private static JSONArray slugs(String commaSeparated) throws JSONException {
		JSONArray list = new JSONArray();
		for (String slug : commaSeparated.split(","))
			if (!slug.isEmpty())
				list.put(new JSONObject().put("slug", slug));
		return list;
	}

	/** The post (by guid or by its link) as the app's article page, or its comments. */
	private static String page(Map<String, String> q, List<String[]> posts, boolean article) throws IOException {
		for (String[] p : posts) {
			if (!p[1].equals(q.get("guid")) && !(BLOG + "?p=" + p[1]).equals(q.get("url")))
				continue;
			StringBuilder html = new StringBuilder("<html><head><title>").append(esc(p[3])).append("</title>");
			if ("1".equals(q.get("usd")))
				html.append("<style>body {background: #000; color: #fff}</style>");
			html.append("</head><body><h1>").append(esc(p[3])).append("</h1>");
			if (article) {
				html.append("<div id=\"id\">").append(p[1]).append("</div><div id=\"lastModified\">").append(p[2]).append("</div>");
				if (!p[6].equals("-"))
					html.append("<img src=\"").append(BLOG).append("wp-content/uploads/").append(p[6]).append("\">");
				html.append("<p>").append(esc(p[3])).append(".</p>");
				if (!"1".equals(q.get("noads")))
					html.append("<div class=\"ad\">Anzeige</div>");
			} else
				for (String comment : p[7].split(";"))
					if (!comment.isEmpty())
						html.append("<div class=\"comment\">").append(esc(comment)).append("</div>");
			return html.append("</body></html>").toString();
		}
		throw new IOException("No post " + q);
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		reply(ex, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
