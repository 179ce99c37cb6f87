/*
 * Stand-in for the app's own server, for local runs and tests (the real one can't be had here).
 * HTTP under /data: files of the data folder, the uploads, the album search and the statistics
 * scripts; UDP: the user accounts. Listens on 127.0.0.1 only. JDK only.
 * Run: java server.HxServer <dataDir> [httpPort 18080] [udpPort 5015]
 * A data folder that lacks the first files (help page, version, keep days) gets them from
 * stubs/server/data (relative to the working directory).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

public class HxServer {
	static final String BOUNDARY = "------0xASderqq23Rt8k3gjksfngsuieuwe------"; // NaviHelper.userAgentKey
	static final Charset GBK = Charset.forName("GBK");
	static final Charset LATIN = StandardCharsets.ISO_8859_1;
	static final File INITIAL = new File("stubs/server/data");

	final File data;
	final HttpServer http;
	final DatagramSocket udp;
	// account -> {account, password, id, mail}
	final Map<String, String[]> accounts = new LinkedHashMap<String, String[]>();

	HxServer(File dataDir, int httpPort, int udpPort) throws IOException {
		data = dataDir.getCanonicalFile();
		data.mkdirs();
		copyInitialFiles();
		for (String line : readLines("accounts.txt")) {
			String[] a = line.split("\t", -1);
			if (a.length == 4) accounts.put(a[0], a);
		}
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		udp = new DatagramSocket(new InetSocketAddress(lo, udpPort));
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		http.createContext("/", this::handle);
		http.start();
		Thread t = new Thread(this::udpLoop, "HxServer-udp");
		t.setDaemon(true);
		t.start();
	}

	public static HxServer start(File dataDir, int httpPort, int udpPort) throws IOException {
		return new HxServer(dataDir, httpPort, udpPort);
	}

	public int httpPort() { return http.getAddress().getPort(); }

	public int udpPort() { return udp.getLocalPort(); }

	public void stop() {
		http.stop(0);
		udp.close();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java server.HxServer <dataDir> [httpPort 18080] [udpPort 5015]");
			System.exit(2);
		}
		HxServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18080,
				args.length > 2 ? Integer.parseInt(args[2]) : 5015);
		System.out.println("HxServer ready: http://127.0.0.1:" + s.httpPort() + "/data udp 127.0.0.1:" + s.udpPort() + " data " + s.data);
	}

	void copyInitialFiles() throws IOException {
		if (!INITIAL.isDirectory()) return;
		Path from = INITIAL.toPath();
		try (Stream<Path> walk = Files.walk(from)) {
			for (Path p : (Iterable<Path>) walk::iterator) {
				File to = new File(data, from.relativize(p).toString());
				if (Files.isRegularFile(p) && !to.exists()) {
					to.getParentFile().mkdirs();
					Files.copy(p, to.toPath());
				}
			}
		}
	}

	// ---- HTTP ----

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
			String method = ex.getRequestMethod();
			if (method.equals("POST") && path.startsWith("/data/spider/")) {
				byte[] body = ex.getRequestBody().readAllBytes();
				String reply = post(path.substring(13), body, ex.getRequestHeaders().getFirst("Content-Type"));
				if (reply != null) {
					send(ex, 200, "text/plain; charset=GBK", reply.getBytes(GBK));
					return;
				}
			} else if (method.equals("GET")) {
				File f = path.startsWith("/images/") ? new File(data, "images/" + path.substring(8))
						: path.startsWith("/data/") ? new File(data, path.substring(6)) : null;
				// the state files (accounts, albums, logs) in the data folder itself are not served
				if (f != null && inside(f) && f.isFile() && !f.getCanonicalFile().getParentFile().equals(data)) {
					String type = URLConnection.guessContentTypeFromName(f.getName());
					ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
					long len = f.length();
					// an APK or a page is streamed as a script that builds it sends it: chunked, no length
					ex.sendResponseHeaders(200, path.endsWith(".apk") || path.endsWith(".htm") ? 0 : len > 0 ? len : -1);
					try (OutputStream out = ex.getResponseBody()) {
						Files.copy(f.toPath(), out);
					}
					return;
				}
			}
			send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	boolean inside(File f) throws IOException {
		return f.getCanonicalPath().startsWith(data.getPath() + File.separator);
	}

	String post(String script, byte[] body, String contentType) throws IOException {
		String boundary = BOUNDARY;
		int bi = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (bi >= 0) boundary = contentType.substring(bi + 9).replace("\"", "").trim();
		Map<String, String> f = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		byte[] payload = parse(body, boundary.getBytes(LATIN), f);
		switch (script) {
		case "findnav.asp": return find(f, 1);
		case "findtur.asp": return find(f, 3);
		case "addnav.asp": return addNav(f, payload);
		case "uploadfile.asp": return store(f.get("dir"), f.get("name"), payload);
		case "uploadhead.asp": return store("head", f.get("name"), payload);
		case "statistics_hxcamera.asp":
		case "totaldowned_hxcamera.asp":
			List<String> log = append("statistics.log", System.currentTimeMillis() / 1000 + "\t" + script + "\t" + f);
			return "success " + log.size();
		}
		return null;
	}

	/**
	 * Reads the "k=v;" fields (split on ';' and CRLF, GBK) up to the first blank line into
	 * fields and returns the payload after it: filelen bytes when given, else up to the closing
	 * boundary. An opening boundary line and MIME part headers before the fields are skipped.
	 */
	static byte[] parse(byte[] body, byte[] boundary, Map<String, String> fields) {
		int start = 0;
		int eol = indexOf(body, "\r\n".getBytes(LATIN), 0);
		if (eol >= 0 && indexOf(Arrays.copyOf(body, eol), boundary, 0) >= 0) start = eol + 2;
		int blank = indexOf(body, "\r\n\r\n".getBytes(LATIN), start);
		if (blank > start && new String(body, start, blank - start, LATIN).matches("(?s)([A-Za-z-]+:[^\r\n]*(\r\n)?)+")) {
			start = blank + 4;
			blank = indexOf(body, "\r\n\r\n".getBytes(LATIN), start);
		}
		int end = blank < 0 ? body.length : blank;
		for (String item : new String(body, start, end - start, GBK).split(";|\r\n")) {
			int eq = item.indexOf('=');
			if (eq > 0) fields.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
		}
		if (blank < 0) return new byte[0];
		int from = blank + 4;
		int to = body.length;
		int close = -1;
		for (int i = indexOf(body, boundary, from); i >= 0; i = indexOf(body, boundary, i + 1)) close = i;
		if (close >= 0) {
			// the line break (and "--") leading into the closing boundary is not payload
			int t = close;
			while (t > from && close - t < 2 && body[t - 1] == '-') t--;
			to = t - 2 >= from && body[t - 2] == '\r' && body[t - 1] == '\n' ? t - 2 : close;
		}
		try {
			int n = Integer.parseInt(fields.getOrDefault("filelen", ""));
			if (n >= 0 && from + n <= body.length) to = from + n;
		} catch (NumberFormatException e) {
		}
		return Arrays.copyOfRange(body, from, Math.max(from, to));
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	synchronized String store(String dir, String name, byte[] payload) throws IOException {
		if (dir == null || dir.isEmpty() || name == null || name.isEmpty() || payload.length == 0) return "fail: no dir, name or data";
		File f = new File(new File(data, dir), new File(name).getName());
		if (!inside(f)) return "fail: bad dir";
		f.getParentFile().mkdirs();
		File tmp = new File(f.getParentFile(), f.getName() + ".part");
		Files.write(tmp.toPath(), payload);
		Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return "success " + dir + "/" + f.getName() + " " + payload.length;
	}

	// albums.txt: file \t userId \t name \t areaId \t datatype \t city \t thumbnail, one line per album
	synchronized String addNav(Map<String, String> f, byte[] payload) throws IOException {
		String file = new File(f.getOrDefault("filename", "")).getName();
		String r = store(f.getOrDefault("dir", "spd"), file, payload);
		if (!r.startsWith("success")) return r;
		String name = f.getOrDefault("name", "");
		if (name.isEmpty()) name = file.replaceFirst("\\.spd$", "");
		String line = String.join("\t", file, clean(f.getOrDefault("UserID", "0")), clean(name),
				clean(f.getOrDefault("AreaID", "0")), clean(f.getOrDefault("datatype", "0")),
				clean(f.getOrDefault("city", "")), clean(f.getOrDefault("thumbnail", "")));
		List<String> lines = readLines("albums.txt");
		lines.removeIf(l -> l.startsWith(file + "\t"));
		lines.add(line);
		Files.write(new File(data, "albums.txt").toPath(), lines, StandardCharsets.UTF_8);
		return r;
	}

	// the reply's separators must not appear inside a field
	static String clean(String s) {
		return s.replaceAll("[#^|\t\r\n/]", " ").trim();
	}

	/** "ok#<albums>#<count>#<tours>#": the list goes to field 1 (findnav) or 3 (findtur). */
	synchronized String find(Map<String, String> f, int field) throws IOException {
		String key = f.getOrDefault("name", "").toLowerCase();
		List<String> hits = new ArrayList<String>();
		for (String line : readLines("albums.txt")) {
			String[] a = line.split("\t", -1);
			if (a.length >= 3 && a[2].toLowerCase().contains(key)) hits.add(a[2] + "|" + a[1] + "/" + a[0]);
		}
		int size = num(f.get("pagesize")), first = Math.min(Math.max(0, num(f.get("curpage"))) * size, hits.size());
		List<String> page = size > 0 ? hits.subList(first, Math.min(first + size, hits.size())) : hits;
		String list = String.join("^", page);
		return "ok#" + (field == 1 ? list : "") + "#" + hits.size() + "#" + (field == 3 ? list : "") + "#";
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	List<String> readLines(String name) throws IOException {
		File f = new File(data, name);
		return f.isFile() ? new ArrayList<String>(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) : new ArrayList<String>();
	}

	synchronized List<String> append(String name, String line) throws IOException {
		Files.write(new File(data, name).toPath(), Arrays.asList(line), StandardCharsets.UTF_8,
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return readLines(name);
	}

	// ---- UDP ----

	void udpLoop() {
		byte[] buf = new byte[1024];
		while (!udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				byte[] r = answer(Arrays.copyOf(p.getData(), p.getLength()));
				if (r != null) udp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
			} catch (IOException e) {
				// closed by stop(), or one bad packet
			}
		}
	}

	/**
	 * request: byte cmd | byte sub | short seq | int userId | cstr account | cstr password | cstr extra
	 * reply:   byte cmd | byte sub | short seq | int userId | byte status | cstr text
	 * (little-endian, GBK strings ending in NUL).
	 */
	synchronized byte[] answer(byte[] q) throws IOException {
		if (q.length < 8) return null;
		ByteBuffer in = ByteBuffer.wrap(q).order(ByteOrder.LITTLE_ENDIAN);
		byte cmd = in.get(), sub = in.get();
		short seq = in.getShort();
		int userId = in.getInt();
		String account = cstr(in), pwd = cstr(in), extra = cstr(in);
		String[] a = accounts.get(account);
		if (a == null && account.isEmpty()) {
			for (String[] x : accounts.values()) {
				if (x[2].equals(String.valueOf(userId))) a = x;
			}
		}
		int status;
		String text;
		switch (cmd) {
		case 17: // register
			if (account.isEmpty()) { status = 2; text = "no account"; }
			else if (a != null) { status = 5; text = "account taken"; }
			else {
				int id = 10000;
				for (String[] x : accounts.values()) id = Math.max(id, num(x[2]));
				String mail = account.contains("@") ? account : extra.contains("@") ? extra : "";
				a = new String[] { account, pwd, String.valueOf(id + 1), mail };
				accounts.put(account, a);
				saveAccounts();
				userId = id + 1;
				status = 1;
				text = "registered";
			}
			break;
		case 18: // login
			if (a == null) { status = 1; text = "no such user"; }
			else if (!a[1].equals(pwd)) { status = 2; text = "wrong password"; }
			else { status = 0; userId = num(a[2]); text = "logged in"; }
			break;
		case 19: // logout
			if (a == null) { status = 1; text = "no such user"; }
			else { status = 0; text = "logged out"; }
			break;
		case 20: // change password: password = old, extra = new
			if (a == null || extra.isEmpty()) { status = 1; text = "failed"; }
			else if (!a[1].equals(pwd)) { status = 2; text = "old password wrong"; }
			else { a[1] = extra; saveAccounts(); status = 0; text = "password changed"; }
			break;
		case 21: // forgotten password: "mailed" into mails.txt
			if (a == null) { status = 3; text = "no such user"; }
			else if (a[3].isEmpty()) { status = 4; text = "no mail set"; }
			else { append("mails.txt", a[3] + "\t" + a[0] + "\t" + a[1]); status = 0; text = "mail sent to " + a[3]; }
			break;
		default:
			return null;
		}
		byte[] t = text.getBytes(GBK);
		ByteBuffer out = ByteBuffer.allocate(10 + t.length).order(ByteOrder.LITTLE_ENDIAN);
		out.put(cmd).put(sub).putShort(seq).putInt(userId).put((byte) status).put(t).put((byte) 0);
		return out.array();
	}

	static String cstr(ByteBuffer in) {
		int start = in.position();
		while (in.hasRemaining() && in.get() != 0) {
		}
		int end = in.position() - (in.position() > start && in.get(in.position() - 1) == 0 ? 1 : 0);
		return new String(in.array(), start, end - start, GBK);
	}

	void saveAccounts() throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String[] a : accounts.values()) lines.add(String.join("\t", a));
		Files.write(new File(data, "accounts.txt").toPath(), lines, StandardCharsets.UTF_8);
	}
}
