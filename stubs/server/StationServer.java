// Replacement of the station's backend server (fixed and channel server of common/ApiUtil): entry, HTTP handling, files.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Replacement of the station's backend server (both the fixed server of ApiUtil.execute and the
 * channel server of ApiUtil.executeRadio), run in-process by tests and the start, or alone by main.
 * The app finds it through the system property "turboradio.server" (common/Global.SERVER), whose
 * value is the base URL start() returns.
 * Station paths take the app's signed POST forms and answer JSON; files/ and upload/ serve the
 * pictures and audio the data names; weibo/ is a plain stand-in of the Sina weibo service.
 */
public class StationServer {

	/** One path's work: answers a JSONObject, a JSONArray or a Reply, or throws ApiError. */
	interface Path {
		Object answer(Request r) throws Exception;
	}

	/** The modules; each one registers its paths and makes its state afresh. One line per module. */
	static void registerModules() throws Exception {
		SystemPaths.register();
		RadioPaths.register();
		ArticlePaths.register();
		EventPaths.register();
		UserPaths.register();
		MessagePaths.register();
		WeiboPaths.register();
		MedicinePaths.register();
		HotelPaths.register();
		SceneryPaths.register();
	}

	static final Map<String, Path> SIGNED = new HashMap<String, Path>();
	static final Map<String, Path> OPEN = new HashMap<String, Path>();
	static final Map<String, Reply> FILES = new HashMap<String, Reply>();
	static final Object STATE = new Object();
	static HttpServer server;
	static ExecutorService pool;
	static String base;
	static int lastPort;

	/** A station path ("articles/list.json"): form checked against its sign, errors in the app's shape. */
	static void path(String name, Path p) {
		SIGNED.put(name, p);
	}

	/** A path of the weibo stand-in ("weibo/..."): no sign, errors answered with status 400. */
	static void open(String name, Path p) {
		OPEN.put(name, p);
	}

	/** A file kept in memory (e.g. an uploaded picture), served under its name. */
	static void file(String name, String type, byte[] body) {
		synchronized (FILES) {
			FILES.put(name, new Reply(200, type, body));
		}
	}

	/** {"result": v}, the answer of many paths. */
	static JSONObject result(Object v) throws Exception {
		return new JSONObject().put("result", v);
	}

	/** The base URL, "http://127.0.0.1:<port>/". */
	static String base() {
		return base;
	}

	/**
	 * Starts the server on 127.0.0.1 (port 0: a free one, the one of an earlier start if it is
	 * free) and returns its base URL. A running server is kept and its URL returned.
	 */
	public static synchronized String start(int port) throws IOException {
		if (server != null)
			return base;
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		HttpServer s = null;
		if (port == 0 && lastPort != 0) {
			try {
				s = HttpServer.create(new InetSocketAddress(lo, lastPort), 0);
			} catch (IOException ex) {
				s = null;
			}
		}
		if (s == null)
			s = HttpServer.create(new InetSocketAddress(lo, port), 0);
		lastPort = s.getAddress().getPort();
		base = "http://127.0.0.1:" + lastPort + "/";
		SIGNED.clear();
		OPEN.clear();
		FILES.clear();
		try {
			registerModules();
		} catch (Exception e) {
			s.stop(0);
			throw new IOException("station server: bad data", e);
		}
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "station-server");
			t.setDaemon(true);
			return t;
		});
		s.setExecutor(pool);
		s.createContext("/", StationServer::handle);
		s.start();
		server = s;
		return base;
	}

	/** Forgets what users did: every module's state made afresh from the data files. */
	public static synchronized void reset() throws Exception {
		synchronized (STATE) {
			SIGNED.clear();
			OPEN.clear();
			FILES.clear();
			registerModules();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
		}
	}

	/** The code the last verification "sent" to this mobile (no SMS here), or null. */
	public static String lastVerifyCode(String mobile) {
		return UserPaths.lastVerifyCode(mobile);
	}

	/** Publishes a newer app version (e.g. "v2.5.0"): init and version answers then offer it. */
	public static void publishVersion(String version, String title, String content) {
		SystemPaths.publishVersion(version, title, content);
	}

	/** Publishes an article now (category "1" news, "2" travel; subcategory "0" none); answers its id. */
	public static String publishArticle(String category, String subcategory, String title, String content) throws Exception {
		synchronized (STATE) {
			return ArticlePaths.publish(category, subcategory, title, content);
		}
	}

	/** The station moves a programme to start at "HH:mm" (station zone), e.g. a special broadcast. */
	public static void reschedule(String programId, String start) {
		RadioPaths.reschedule(programId, start);
	}

	/** The usage reports received: "start|stop <device> <ms>", "volume <device> <former>+<variation>". */
	public static List<String> reports() {
		synchronized (STATE) {
			return new ArrayList<String>(SystemPaths.reports);
		}
	}

	/** The feedback texts received. */
	public static List<String> feedbacks() {
		synchronized (STATE) {
			return new ArrayList<String>(SystemPaths.feedbacks);
		}
	}

	/** What the user collected, "type:id" ("2:101"). */
	public static Set<String> collected(String username) {
		synchronized (STATE) {
			return new HashSet<String>(ArticlePaths.collected.getOrDefault(username, new HashSet<String>()));
		}
	}

	/** java server.StationServer [port]: runs until killed; base URL printed. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 6677;
		System.out.println("station server: " + start(port) + "  (-Dturboradio.server=" + base + ")");
		Thread.currentThread().join();
	}

	static void handle(HttpExchange ex) throws IOException {
		Reply reply;
		String name = ex.getRequestURI().getPath().substring(1);
		try {
			Path signed = SIGNED.get(name);
			Path open = OPEN.get(name);
			if (signed != null || open != null) {
				reply = answer(name, signed != null ? signed : open, signed != null, Request.read(ex));
			} else {
				reply = fileReply(name);
				if (reply == null)
					reply = errorReply(404, name, new ApiError(ApiError.NO_PATH));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = errorReply(500, name, new ApiError(ApiError.SYSTEM));
		}
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.getResponseHeaders().set("Content-Type", reply.type);
		if (reply.location != null)
			ex.getResponseHeaders().set("Location", reply.location);
		ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
		if (!head)
			ex.getResponseBody().write(reply.body);
		ex.close();
	}

	static Reply answer(String name, Path p, boolean signed, Request r) {
		int status = signed ? 200 : 400;
		try {
			if (signed)
				r.checkSign();
			Object o;
			// one request at a time on the state, as the app itself calls
			synchronized (STATE) {
				o = p.answer(r);
			}
			if (o instanceof Reply)
				return (Reply) o;
			return new Reply(200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
		} catch (ApiError e) {
			System.out.println("station server: " + name + " -> " + e.error());
			return errorReply(status, name, e);
		} catch (Exception e) {
			e.printStackTrace();
			return errorReply(status, name, new ApiError(ApiError.SYSTEM));
		}
	}

	/** The app's error shape: {"error_code":..., "error":"...", "request":"<path>"}. */
	static Reply errorReply(int status, String name, ApiError e) {
		JSONObject o = new JSONObject();
		try {
			o.put("error_code", e.code);
			o.put("error", e.error());
			o.put("request", name);
		} catch (Exception ignored) {
		}
		return new Reply(status, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** files/x and upload/x from data/files/ (upload/ = data/files/upload/), or a file kept in memory. */
	static Reply fileReply(String name) throws IOException {
		synchronized (FILES) {
			if (FILES.containsKey(name))
				return FILES.get(name);
		}
		String res;
		if (name.startsWith("files/"))
			res = Data.DIR + name;
		else if (name.startsWith("upload/"))
			res = Data.DIR + "files/" + name;
		else
			return null;
		if (name.contains("..") || name.endsWith("/"))
			return null;
		InputStream in = StationServer.class.getResourceAsStream(res);
		if (in == null)
			return null;
		try {
			return new Reply(200, Reply.typeOf(name), in.readAllBytes());
		} finally {
			in.close();
		}
	}

	/** A whole answer: status, content type, body, and a redirect target if any. */
	static class Reply {
		int status;
		String type;
		byte[] body;
		String location;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply html(String html) {
			return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}

		static Reply redirect(String url) {
			Reply r = new Reply(302, "text/plain; charset=UTF-8", new byte[0]);
			r.location = url;
			return r;
		}

		static String typeOf(String name) {
			String n = name.toLowerCase();
			if (n.endsWith(".png"))
				return "image/png";
			if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
				return "image/jpeg";
			if (n.endsWith(".gif"))
				return "image/gif";
			if (n.endsWith(".mp3"))
				return "audio/mpeg";
			if (n.endsWith(".apk"))
				return "application/vnd.android.package-archive";
			if (n.endsWith(".html"))
				return "text/html; charset=UTF-8";
			return "application/octet-stream";
		}
	}
}
