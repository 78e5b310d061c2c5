/*
 * Stand-in for the servers the app talks to, which cannot be had here: the HTTP API at
 * api.service.example, the image hosts (image.ashx), the dns.aspx lookups of the push server and
 * the voice relay, the dictionary host (dict.example) and Baidu's speech hosts (token over HTTPS at
 * openapi.baidu.com, recognition at vop.baidu.com), with the push server (Push, TCP 9001).
 * Everything listens on 127.0.0.1 (HTTP 80, HTTPS 443); stubs/hosts points the host names there.
 * State is kept in memory while the JVM runs.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves every host name through one loopback HTTP server and one HTTPS server, and each answers
 * only by path. The Host header is never read, so a path such as image.ashx or oauth/2.0/token
 * gets the same answer whichever host was asked, unlike the separate real hosts. API calls run one
 * at a time under the class lock. Each call finds its caller by LoginKey and has its {Message,
 * Data[, Result]} wrapped in the Result/Message/Data envelope, with a Fail giving Data null. A
 * path with no route gives 404.
 */
public final class StandIns {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** The app's server sends China time: epoch milliseconds plus 8 hours (the client takes them off). */
	static final long EIGHT_HOURS = 8 * 60 * 60 * 1000L;

	private StandIns() {
	}

	/**
	 * Starts every stand-in server once per JVM, on daemon threads. The marker is a system
	 * property, so that test classes loaded by other class loaders see the servers already running.
	 */
	public static void start() {
		if (System.getProperties().putIfAbsent("standin.server.started", "true") != null)
			return;
		FutureTask<Void> task = new FutureTask<Void>(StandIns::listen, null);
		Thread thread = new Thread(task, "stand-ins");
		thread.setDaemon(true);
		thread.start();
		try {
			task.get();
		} catch (Exception e) {
			System.getProperties().remove("standin.server.started");
			throw new IllegalStateException("stand-in servers did not start", e);
		}
	}

	static void listen() {
		try {
			Content.load();
			InetAddress local = InetAddress.getLoopbackAddress();
			HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
			http.createContext("/", StandIns::exchange);
			http.setExecutor(Executors.newCachedThreadPool(StandIns::daemon));
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			https.createContext("/", StandIns::exchange);
			https.setExecutor(Executors.newCachedThreadPool(StandIns::daemon));
			https.start();
			VoiceRelay.start();
			Push.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Request threads are daemons too, so the servers stop when the JVM ends. */
	static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	}

	/** The key pair keytool made at build time; the same file is the JVM's trust store. */
	static SSLContext tls() throws IOException {
		try {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
				store.load(in, password);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("no key pair for HTTPS (javax.net.ssl.trustStore)", e);
		}
	}

	/** A reply: status, content type and bytes. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(String text) {
			return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Reply text(String text) {
			return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Reply notFound() {
			return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A refusal inside an API call: the envelope's Result and Message, with Data null. */
	static final class Fail extends RuntimeException {
		final int result;

		Fail(int result, String message) {
			super(message, null, false, false);
			this.result = result;
		}
	}

	/** One request: path, its text values (keys without case) and its file parts. */
	static final class Req {
		final String path;
		final String contentType;
		final byte[] body;
		final Map<String, String> text = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		final Map<String, byte[]> files = new TreeMap<String, byte[]>(String.CASE_INSENSITIVE_ORDER);
		Users.User user;

		Req(String path, String contentType, byte[] body) {
			this.path = path;
			this.contentType = contentType == null ? "" : contentType;
			this.body = body;
		}

		boolean has(String key) {
			return text.containsKey(key) || files.containsKey(key);
		}

		String s(String key) {
			String value = text.get(key);
			return value == null ? "" : value.trim();
		}

		long l(String key, long otherwise) {
			try {
				return Long.parseLong(s(key));
			} catch (NumberFormatException e) {
				try {
					return (long) Double.parseDouble(s(key));
				} catch (NumberFormatException e2) {
					return otherwise;
				}
			}
		}

		int i(String key, int otherwise) {
			return (int) l(key, otherwise);
		}

		double d(String key) {
			try {
				return Double.parseDouble(s(key));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		byte[] file(String key) {
			byte[] data = files.get(key);
			return data == null || data.length == 0 ? null : data;
		}

		/** The caller, for paths that need a login: Result 101 when the LoginKey is unknown. */
		Users.User me() {
			if (user == null)
				throw new Fail(101, "登录已失效，请重新登录");
			return user;
		}
	}

	static void exchange(HttpExchange exchange) {
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
			if (encoding != null && encoding.toLowerCase(Locale.ROOT).contains("gzip"))
				body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
			String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			Req req = new Req(path.toLowerCase(Locale.ROOT).replaceAll("^/|/$", ""),
					exchange.getRequestHeaders().getFirst("Content-Type"), body);
			form(exchange.getRequestURI().getRawQuery(), req.text);
			Reply reply = route(req);
			byte[] out = reply.body;
			String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			if (accept != null && accept.toLowerCase(Locale.ROOT).contains("gzip") && out.length > 0) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
					gzip.write(out);
				}
				out = zipped.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			exchange.getResponseHeaders().set("Content-Type", reply.type);
			exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
			exchange.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	static Reply route(Req req) {
		String p = req.path;
		if (p.startsWith("api/")) {
			body(req);
			return api(req);
		}
		if (p.endsWith("image.ashx"))
			return Media.image(req.s("key"));
		if (p.endsWith("dns.aspx"))
			return Media.dns(req.s("id"));
		if (p.endsWith("fanyi.ashx"))
			return Media.fanyi(req.s("word"));
		if (p.endsWith("sound.ashx"))
			return Media.sound(req.i("type", 0), req.s("word"));
		if (p.endsWith("oauth/2.0/token"))
			return Media.token(req);
		if (p.endsWith("server_api"))
			return Media.recognize(req);
		return Reply.notFound();
	}

	/** The API envelope: Data last, written exactly as ,"Data": and nothing after the final brace. */
	static String envelope(int result, String message, Object data) {
		return "{\"Result\":" + result + ",\"Message\":" + GSON.toJson(message == null ? "" : message)
				+ ",\"Data\":" + GSON.toJson(data) + "}";
	}

	static Reply api(Req req) {
		synchronized (StandIns.class) {
			req.user = Users.byLoginKey(req.s("LoginKey"));
			if (req.user != null)
				req.user.lastLogin = now();
			try {
				Object[] done = call(req);
				if (done == null)
					return Reply.notFound();
				return Reply.json(envelope(done.length > 2 ? (Integer) done[2] : 0, (String) done[0], done[1]));
			} catch (Fail fail) {
				return Reply.json(envelope(fail.result, fail.getMessage(), null));
			}
		}
	}

	/** Runs one API path; gives {Message, Data}, or null for a path the app's server does not have. */
	static Object[] call(Req r) {
		switch (r.path.substring(4)) {
		case "user/sendcheckcode": return Users.sendCheckCode(r);
		case "user/checkcode": return Users.checkCode(r);
		case "user/register": return Users.register(r);
		case "user/login": return Users.login(r);
		case "user/authorizelogin": return Users.authorizeLogin(r);
		case "user/authorizeregister": return Users.authorizeRegister(r);
		case "user/authorizebind": return Users.authorizeBind(r);
		case "user/authorizeunbind": return Users.authorizeUnBind(r);
		case "user/changemobliephone1": return Users.changePhone1(r);
		case "user/changemobliephone2": return Users.changePhone2(r);
		case "user/changemobliephone3": return Users.changePhone3(r);
		case "user/changemobliephone4": return Users.changePhone4(r);
		case "user/findpassword1": return Users.findPassword1(r);
		case "user/findpassword2": return Users.findPassword2(r);
		case "user/updateuserinfo": return Users.updateUserInfo(r);
		case "user/detail": return Users.detail(r);
		case "user/follow": return Users.follow(r);
		case "user/unfollow": return Users.unFollow(r);
		case "user/recommendlist": return Users.recommendList(r);
		case "user/search": return Users.search(r);
		case "user/followlist": return Users.followList(r);
		case "user/friendlist": return Users.friendList(r);
		case "user/useraddressinfolist": return Users.addressList(r);
		case "user/offlinepushlist": return Chat.offlinePushList(r);
		case "user/offlinepushstatusupdate": return Chat.offlinePushStatusUpdate(r);
		case "system/versioninfo": return Users.versionInfo(r);
		case "system/opinionadd": return Users.opinionAdd(r);
		case "system/jubao": return Users.juBao(r);
		case "message/list": return Chat.list(r);
		case "message/updatestatus": return Chat.updateStatus(r);
		case "message/send": return Chat.send(r);
		case "message/sendmessage": return Chat.sendMessage(r);
		case "message/affirmtakinginvite": return Chat.affirmTakingInvite(r);
		case "qingjing/qingjinglist": return Practice.qingJingList(r);
		case "qingjing/pianzhanglist": return Practice.pianZhangList(r);
		case "qingjing/duihualist": return Practice.duiHuaList(r);
		case "qingjing/duihuaupload": return Practice.duiHuaUpload(r);
		case "qingjing/youling": return Practice.youLing(r);
		case "qingjing/peiduiin": return Practice.peiDuiIn(r);
		case "qingjing/peiduiout": return Practice.peiDuiOut(r);
		case "qingjing/peiduifinish": return Practice.peiDuiFinish(r);
		case "qingjing/peiduiend": return Practice.peiDuiEnd(r);
		case "qingjing/mypianzhanglist": return Practice.myPianZhangList(r);
		case "weibo/create": return Feed.create(r);
		case "weibo/list": return Feed.list(r);
		case "weibo/listmyfollowed": return Feed.listMyFollowed(r);
		case "weibo/recommendlist": return Feed.recommendList(r);
		case "weibo/hotlist": return Feed.hotList(r);
		case "weibo/detail": return Feed.detail(r);
		case "weibo/delete": return Feed.delete(r);
		case "weibo/commentlist": return Feed.commentList(r);
		case "weibo/listzhuanfa": return Feed.listZhuanFa(r);
		case "weibo/zanlist": return Feed.zanList(r);
		case "weibo/commentadd": return Feed.commentAdd(r);
		case "weibo/commentdelete": return Feed.commentDelete(r);
		case "weibo/zan": return Feed.zan(r);
		case "weibo/commentlistreplyme": return Feed.replyMe(r);
		case "weibo/listatme": return Feed.atMe(r);
		default: return null;
		}
	}

	static Object[] ok(String message, Object data) {
		return new Object[] { message, data };
	}

	/** A reply with a Result other than 0 that still carries Data. */
	static Object[] reply(int result, String message, Object data) {
		return new Object[] { message, data, result };
	}

	/** China time in milliseconds, the clock of every time the server sends. */
	static long now() {
		return System.currentTimeMillis() + EIGHT_HOURS;
	}

	/** "刚刚", "5分钟前", ... for a China time. */
	static String ago(long time) {
		long minutes = Math.max(0, now() - time) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		return minutes / (24 * 60) + "天前";
	}

	/** An ordered JSON object from key, value pairs. */
	static Map<String, Object> obj(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put((String) pairs[i], pairs[i + 1]);
		return map;
	}

	/** Reads a form body, or a multipart body as HttpClient.PostData writes it. */
	static void body(Req req) {
		String type = req.contentType.toLowerCase(Locale.ROOT);
		if (!type.startsWith("multipart/")) {
			form(new String(req.body, StandardCharsets.ISO_8859_1), req.text);
			return;
		}
		String boundary = null;
		for (String piece : req.contentType.split(";"))
			if (piece.trim().toLowerCase(Locale.ROOT).startsWith("boundary="))
				boundary = piece.trim().substring(9).replace("\"", "");
		if (boundary == null)
			return;
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(req.body, mark, 0);
		while (at >= 0) {
			int start = at + mark.length;
			if (start + 1 < req.body.length && req.body[start] == '-' && req.body[start + 1] == '-')
				break;
			int next = indexOf(req.body, mark, start);
			int end = next < 0 ? req.body.length : next;
			part(req, req.body, start, end);
			at = next;
		}
	}

	static void part(Req req, byte[] body, int start, int end) {
		byte[] gap = { '\r', '\n', '\r', '\n' };
		int split = indexOf(body, gap, start);
		if (split < 0 || split > end)
			return;
		String head = new String(body, start, split - start, StandardCharsets.UTF_8);
		int from = split + 4;
		int to = end;
		if (to - 2 >= from && body[to - 2] == '\r' && body[to - 1] == '\n')
			to -= 2;
		String name = attribute(head, "name");
		if (name == null)
			return;
		byte[] value = java.util.Arrays.copyOfRange(body, from, to);
		if (attribute(head, "filename") != null)
			req.files.put(name, value);
		else
			req.text.put(name, new String(value, StandardCharsets.UTF_8));
	}

	static String attribute(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern
				.compile("[;\\s]" + key + "=\"([^\"]*)\"", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** Adds the pairs of a URL-encoded (UTF-8) form or query string. */
	static void form(String text, Map<String, String> into) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
}
