// Part of the backend stand-in: a replacement for the app's real server, which can't be had.
package com.example.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The backend stand-in: answers the app's API calls (POST, form field json), serves the web pages
 * the replies link to, the images (/img/<name>.png drawn on the fly) and uploaded files (/upload/…).
 *
 * The JDK server reads a request line like "POST //shareMarket" as a URL authority and refuses it,
 * and the app does send such paths. So the port given belongs to a small relay that collapses the
 * leading slashes of each request line, asks for one request per connection, and hands the bytes on
 * to the HttpServer, which listens on another loopback port.
 */
public class BackendServer {
	/** util.Des's key: DES/CBC/PKCS5Padding, IV = the same 8 bytes, Base64. */
	static final String DES_KEY = "smkt2015";

	public final Store store;
	final Api api;
	final Pages pages;
	private final HttpServer inner;
	private final ServerSocket front;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "backend");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, byte[]> pngs = new HashMap<>();
	private final Map<String, JSONObject> lastJson = new ConcurrentHashMap<>();
	private volatile boolean stopped;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String dataFile = args.length > 1 ? args[1] : "stubs/backend-data.json";
		BackendServer s = start(port, dataFile);
		System.out.println("Backend stand-in listening on " + s.baseUrl());
		Thread.currentThread().join();
	}

	public static BackendServer start(int port, String dataFile) {
		try {
			return new BackendServer(port, dataFile);
		} catch (Exception e) {
			throw new RuntimeException("backend stand-in failed to start: " + e, e);
		}
	}

	private BackendServer(int port, String dataFile) throws Exception {
		store = new Store(dataFile);
		api = new Api(store);
		pages = new Pages(store);
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		inner = HttpServer.create(new InetSocketAddress(lo, 0), 50);
		inner.createContext("/", this::serve);
		inner.setExecutor(pool);
		inner.start();
		front = new ServerSocket();
		front.setReuseAddress(true);
		front.bind(new InetSocketAddress(lo, port), 50);
		Thread accept = new Thread(this::acceptLoop, "backend-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + front.getLocalPort() + "/";
	}

	public void stop() {
		stopped = true;
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		inner.stop(0);
		pool.shutdownNow();
	}

	public String lastCode(String phone) {
		return store.lastCode(phone);
	}

	/** The json object of the last call to an endpoint (tests), or null. */
	public JSONObject lastRequest(String endpoint) {
		return lastJson.get(endpoint);
	}

	// ---- id_member cipher ----

	public static String decryptId(String base64) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(base64.trim().replace(' ', '+'))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	public static String encryptId(String plain) {
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		byte[] key = DES_KEY.getBytes(StandardCharsets.UTF_8);
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(key, 0, 8));
		return c;
	}

	// ---- the relay in front of the HttpServer ----

	private void acceptLoop() {
		while (!stopped) {
			try {
				Socket c = front.accept();
				pool.execute(() -> relay(c));
			} catch (IOException e) {
				if (stopped)
					return;
			}
		}
	}

	private void relay(Socket c) {
		try (Socket client = c; Socket back = new Socket(InetAddress.getByName("127.0.0.1"), inner.getAddress().getPort())) {
			client.setSoTimeout(60000);
			back.setSoTimeout(60000);
			InputStream ci = new BufferedInputStream(client.getInputStream());
			InputStream bi = new BufferedInputStream(back.getInputStream());
			OutputStream bo = back.getOutputStream(), co = client.getOutputStream();
			String head = readHead(ci);
			if (head == null)
				return;
			int sp = head.indexOf(' ');
			String target = head.substring(sp + 1);
			if (target.startsWith("//"))
				head = head.substring(0, sp + 1) + target.replaceFirst("^/+", "/");
			bo.write(closeHeaders(head).getBytes(StandardCharsets.ISO_8859_1));
			bo.flush();
			pool.execute(() -> copy(ci, bo, -1));
			while (true) {
				String rh = readHead(bi);
				if (rh == null)
					return;
				if (rh.startsWith("HTTP/1.1 1")) {
					co.write(rh.getBytes(StandardCharsets.ISO_8859_1));
					co.flush();
					continue;
				}
				co.write(closeHeaders(rh).getBytes(StandardCharsets.ISO_8859_1));
				long len = -1;
				for (String line : rh.split("\r\n"))
					if (line.toLowerCase().startsWith("content-length:"))
						len = Long.parseLong(line.substring(15).trim());
				copy(bi, co, len);
				co.flush();
				return;
			}
		} catch (IOException e) {
			// the client or the server went away
		}
	}

	/** The header block up to and including the empty line, or null at the end of the stream. */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int n = 0, ch;
		while ((ch = in.read()) >= 0) {
			boolean eol = ch == '\r' || ch == '\n';
			if (eol && b.size() == 0)
				continue;
			b.write(ch);
			n = eol ? n + 1 : 0;
			if (n == 4)
				return b.toString(StandardCharsets.ISO_8859_1);
		}
		return null;
	}

	private static String closeHeaders(String head) {
		StringBuilder out = new StringBuilder();
		for (String line : head.split("\r\n")) {
			String l = line.toLowerCase();
			if (!line.isEmpty() && !l.startsWith("connection:") && !l.startsWith("keep-alive:"))
				out.append(line).append("\r\n");
		}
		return out.append("Connection: close\r\n\r\n").toString();
	}

	private static void copy(InputStream in, OutputStream out, long len) {
		byte[] buf = new byte[8192];
		try {
			while (len != 0) {
				int n = in.read(buf, 0, len < 0 ? buf.length : (int) Math.min(buf.length, len));
				if (n < 0)
					return;
				out.write(buf, 0, n);
				if (len > 0)
					len -= n;
				out.flush();
			}
		} catch (IOException e) {
			// closed
		}
	}

	// ---- requests ----

	/** One request: the decoded form fields, the parts of a multipart body and the json field. */
	static class Req {
		String method, host;
		final Map<String, String> fields = new HashMap<>();
		final List<Part> parts = new ArrayList<>();
		JSONObject json = new JSONObject();
		String rawJson;

		/** An absolute URL on this server for a path like "/img/x.png". */
		String abs(String path) {
			if (path == null || path.isEmpty() || path.startsWith("http"))
				return path == null ? "" : path;
			return "http://" + host + path;
		}

		Part part(String name) {
			for (Part p : parts)
				if (p.name.equals(name))
					return p;
			return null;
		}
	}

	static class Part {
		String name, filename;
		byte[] data;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			String name = path.replaceAll("^/|/$", "");
			Req r = new Req();
			r.method = ex.getRequestMethod();
			String host = ex.getRequestHeaders().getFirst("Host");
			r.host = host == null || host.isEmpty() ? "127.0.0.1:" + front.getLocalPort() : host;
			String query = ex.getRequestURI().getRawQuery();
			if (query != null)
				parseForm(query, r.fields);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
				parseMultipart(body, type, r);
			else
				parseForm(new String(body, StandardCharsets.UTF_8), r.fields);
			r.rawJson = r.fields.get("json");
			if (r.rawJson != null && r.rawJson.trim().startsWith("{")) {
				try {
					r.json = new JSONObject(r.rawJson);
				} catch (Exception e) {
					// stays empty
				}
			}
			if (name.startsWith("img/") && name.endsWith(".png")) {
				send(ex, 200, "image/png", png(name));
				return;
			}
			if (name.startsWith("upload/")) {
				byte[] f = store.file("/" + name);
				if (f == null)
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", f);
				return;
			}
			if (name.startsWith("page/")) {
				String html;
				synchronized (store) {
					html = pages.page(name.substring(5), r);
				}
				if (html != null) {
					send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			lastJson.put(name, r.json);
			JSONObject reply;
			synchronized (store) {
				reply = api.handle(name, r);
			}
			int status = reply == null ? 404 : 200;
			if (reply == null)
				reply = Api.fail("1", "接口不存在：" + name);
			send(ex, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject err = new JSONObject();
			try {
				err.put("error", "1");
				err.put("description", "服务器错误：" + e);
			} catch (Exception ignored) {
				// cannot happen
			}
			send(ex, 500, "application/json; charset=utf-8", err.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	private static void parseForm(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				into.put(k, v);
			}
		}
	}

	/** Splits a multipart body; text parts named json land in the fields, all others in parts. */
	private static void parseMultipart(byte[] body, String type, Req r) {
		int bi = type.toLowerCase().indexOf("boundary=");
		if (bi < 0)
			return;
		String boundary = type.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0)
				break;
			String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2 >= headEnd + 4 ? next - 2 : next;
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
			Part p = new Part();
			p.name = attr(headers, "name");
			p.filename = attr(headers, "filename");
			p.data = data;
			if (p.name != null && p.name.equals("json") && p.filename == null)
				r.fields.put("json", new String(data, StandardCharsets.UTF_8));
			else if (p.name != null)
				r.parts.add(p);
			pos = next;
		}
	}

	private static String attr(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** An uploaded image: a file part as it is; a text part is taken as Base64 (as FileUtil.bitmapToString makes). */
	static byte[] imageBytes(Part p) {
		if (p.filename != null)
			return p.data;
		String s = new String(p.data, StandardCharsets.UTF_8).trim();
		if (s.startsWith("data:") && s.contains(","))
			s = s.substring(s.indexOf(',') + 1);
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			return p.data;
		}
	}

	/** A small solid-colour PNG; the colour comes from the name, so different images differ. */
	private byte[] png(String name) throws IOException {
		synchronized (pngs) {
			byte[] b = pngs.get(name);
			if (b == null) {
				BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
				int h = name.hashCode();
				int rgb = Color.HSBtoRGB((h & 0x3ff) / 1024f, 0.45f + ((h >>> 10) & 0xf) / 40f, 0.75f + ((h >>> 14) & 0xf) / 80f);
				for (int x = 0; x < 96; x++)
					for (int y = 0; y < 96; y++)
						img.setRGB(x, y, rgb);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				b = out.toByteArray();
				pngs.put(name, b);
			}
			return b;
		}
	}
}
