/*
 * StubServer: a stand-in for the three servers the SDK talks to, which cannot be had here:
 * the file service and the crash service (services.fileservice.example) and the in-app store
 * service (store.example). A JDK HttpServer (com.sun.net.httpserver, nothing else) on
 * 127.0.0.1:80 and an HttpsServer on 127.0.0.1:443 serve the same calls; the code's host names
 * reach them through -Djdk.net.hosts.file=stubs/hosts. The TLS key is target/stub-tls.p12
 * (password stubpass), which the build makes with keytool and the tests' JVM trusts.
 *
 *   java stubs/StubServer.java [folder] [port] [tls port]   defaults stubs/files, 80, 443
 *
 * File service, from {folder}/{appId}/ (each file is one sync, its id the file name; the sidecar
 * contentinfo.properties maps id=contentInfo and is itself neither listed nor served):
 *   GET  /files-web/service/app/{appId}/syncs                  XML list of all syncs
 *   GET  /files-web/service/app/{appId}/syncs/since/{yyyyMMdd} syncs last modified on/after that day
 *   GET  /files-web/service/app/{appId}/sync/{fileId}          the file's bytes (404 if missing)
 *   GET  /files-web/service/app/{appId}/sync/{fileId}?from=F&to=T  bytes F..T-1 (206; to exclusive,
 *        clamped to the file's length; 416 when the range is empty)
 *   List format: <syncs><contents><id>..</id><appId>..</appId><contentInfo>..</contentInfo></contents>..</syncs>
 * Crash service (over TLS only; plain HTTP gets 404):
 *   POST /dev-util-web/service/app/{package}/crash/params      form body kept in memory, one line
 *        printed to stdout; answers 200 "ok"
 *   GET  the same path                                         the kept form bodies of that package,
 *        one per line, as posted (url-encoded)
 * In-app store service (a plain stand-in; nobody pays here):
 *   GET  /CanDo/service/in-app/is-item-valid?app-id=A&item-id=I  "true" if both are non-empty, else "false"
 *   POST /CanDo/service/in-app/check-purchase  (form: uuid, app-id, item-id)  the invoice id if the
 *        item was set paid, else an empty body (unpaid)
 * Test-only calls (no real service has them; only a test's own call makes an item paid):
 *   POST /CanDo/service/in-app/test/set-paid?app-id=A&item-id=I[&invoice-id=N]  marks A/I paid
 *        (invoice id default "INV-" + a counter); answers the invoice id
 *   POST /CanDo/service/in-app/test/reset      forgets all paid items
 * Anything else: 404.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	static final String FILES = "/files-web/service/app/";
	static final String CRASH = "/dev-util-web/service/app/";
	static final String INAPP = "/CanDo/service/in-app/";
	static final String SIDECAR = "contentinfo.properties";

	static File root;
	static final List<String[]> crashes = new ArrayList<>();          // {package, form body}
	static final Map<String, String> paid = new ConcurrentHashMap<>(); // "appId item-id" -> invoice
	static final AtomicInteger invoices = new AtomicInteger();

	public static void main(String[] args) throws Exception {
		root = new File(args.length > 0 ? args[0] : "stubs/files").getCanonicalFile();
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		int tlsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 0);
		char[] password = "stubpass".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("target/stub-tls.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { server, tls }) {
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newFixedThreadPool(8));
			s.start();
		}
		System.out.println("StubServer on 127.0.0.1:" + port + " and TLS :" + tlsPort + " serving " + root);
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = ex.getRequestURI().getRawPath();
			String method = ex.getRequestMethod();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			if (path.startsWith(FILES) && method.equals("GET"))
				files(ex, segments(path.substring(FILES.length())), query);
			else if (path.matches(CRASH + "[^/]*/crash/params") && ex instanceof HttpsExchange)
				crash(ex, method, decode(path.substring(CRASH.length(), path.lastIndexOf("/crash/params"))), body);
			else if (path.startsWith(INAPP))
				inapp(ex, method, path.substring(INAPP.length()), query, body);
			else
				send(ex, 404, "text/plain", "not found");
		}
		catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "error");
		}
		finally {
			ex.close();
		}
	}

	// ---- file service
	static void files(HttpExchange ex, String[] s, Map<String, String> q) throws IOException {
		File dir = s.length > 0 ? safe(root, s[0]) : null;
		if (dir == null || !dir.isDirectory()) {
			send(ex, 404, "text/plain", "no such app");
		}
		else if (s.length == 2 && s[1].equals("syncs")) {
			send(ex, 200, "application/xml; charset=UTF-8", list(dir, s[0], null));
		}
		else if (s.length == 4 && s[1].equals("syncs") && s[2].equals("since")) {
			LocalDate since;
			try {
				since = LocalDate.parse(s[3], DateTimeFormatter.BASIC_ISO_DATE);
			}
			catch (Exception e) {
				send(ex, 400, "text/plain", "date is yyyyMMdd");
				return;
			}
			send(ex, 200, "application/xml; charset=UTF-8", list(dir, s[0], since));
		}
		else if (s.length == 3 && s[1].equals("sync")) {
			File f = safe(dir, s[2]);
			if (f == null || !f.isFile() || f.getName().equals(SIDECAR)) {
				send(ex, 404, "text/plain", "no such file");
				return;
			}
			byte[] data = Files.readAllBytes(f.toPath());
			if (!q.containsKey("from") && !q.containsKey("to")) {
				send(ex, 200, "application/octet-stream", data);
				return;
			}
			long from, to;
			try {
				from = q.containsKey("from") ? Long.parseLong(q.get("from")) : 0;
				to = Math.min(q.containsKey("to") ? Long.parseLong(q.get("to")) : data.length, data.length);
			}
			catch (NumberFormatException e) {
				send(ex, 400, "text/plain", "from and to are numbers");
				return;
			}
			if (from < 0 || from >= to) {
				send(ex, 416, "text/plain", "empty range");
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + data.length);
			send(ex, 206, "application/octet-stream", Arrays.copyOfRange(data, (int) from, (int) to));
		}
		else {
			send(ex, 404, "text/plain", "not found");
		}
	}

	static String list(File dir, String appId, LocalDate since) throws IOException {
		Properties info = new Properties();
		File sidecar = new File(dir, SIDECAR);
		if (sidecar.isFile()) {
			try (FileInputStream in = new FileInputStream(sidecar)) {
				info.load(in);
			}
		}
		File[] files = dir.listFiles(File::isFile);
		Arrays.sort(files);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<syncs>\n");
		for (File f : files) {
			if (f.getName().equals(SIDECAR) || f.getName().startsWith("."))
				continue;
			LocalDate day = Instant.ofEpochMilli(f.lastModified()).atZone(ZoneId.systemDefault()).toLocalDate();
			if (since != null && day.isBefore(since))
				continue;
			sb.append("<contents><id>").append(xml(f.getName())).append("</id><appId>").append(xml(appId))
				.append("</appId><contentInfo>").append(xml(info.getProperty(f.getName(), "")))
				.append("</contentInfo></contents>\n");
		}
		return sb.append("</syncs>\n").toString();
	}

	// ---- crash service
	static void crash(HttpExchange ex, String method, String pkg, String body) throws IOException {
		if (method.equals("POST")) {
			Map<String, String> f = form(body);
			String log = f.getOrDefault("log", "");
			int nl = log.indexOf('\n');
			synchronized (crashes) {
				crashes.add(new String[] { pkg, body.replace("\r", "").replace("\n", "") });
			}
			System.out.println("crash report: package=" + pkg + " user=" + f.getOrDefault("user", "")
				+ " log=" + (nl < 0 ? log : log.substring(0, nl)).trim());
			send(ex, 200, "text/plain", "ok");
		}
		else if (method.equals("GET")) {
			StringBuilder sb = new StringBuilder();
			synchronized (crashes) {
				for (String[] c : crashes)
					if (c[0].equals(pkg))
						sb.append(c[1]).append('\n');
			}
			send(ex, 200, "text/plain; charset=UTF-8", sb.toString());
		}
		else {
			send(ex, 404, "text/plain", "not found");
		}
	}

	// ---- in-app store service
	static void inapp(HttpExchange ex, String method, String op, Map<String, String> q, String body) throws IOException {
		Map<String, String> p = new LinkedHashMap<>(q);
		if (method.equals("POST"))
			p.putAll(form(body));
		String app = p.getOrDefault("app-id", ""), item = p.getOrDefault("item-id", "");
		boolean valid = app.length() > 0 && item.length() > 0;
		if (op.equals("is-item-valid") && method.equals("GET")) {
			send(ex, 200, "text/plain", valid ? "true" : "false");
		}
		else if (op.equals("check-purchase") && method.equals("POST")) {
			String invoice = paid.get(app + " " + item);
			send(ex, 200, "text/plain", invoice == null ? "" : invoice);
		}
		else if (op.equals("test/set-paid") && method.equals("POST") && valid) {
			String invoice = p.getOrDefault("invoice-id", "");
			if (invoice.isEmpty())
				invoice = "INV-" + invoices.incrementAndGet();
			paid.put(app + " " + item, invoice);
			System.out.println("set paid: app-id=" + app + " item-id=" + item + " invoice-id=" + invoice);
			send(ex, 200, "text/plain", invoice);
		}
		else if (op.equals("test/reset") && method.equals("POST")) {
			paid.clear();
			send(ex, 200, "text/plain", "ok");
		}
		else {
			send(ex, 404, "text/plain", "not found");
		}
	}

	// ---- helpers
	/** A child of dir named by one path segment, or null when the name could leave dir. */
	static File safe(File dir, String name) throws IOException {
		if (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains("/") || name.contains("\\")
			|| name.indexOf('\0') >= 0)
			return null;
		File f = new File(dir, name).getCanonicalFile();
		return dir.getCanonicalFile().equals(f.getParentFile()) ? f : null;
	}

	static String[] segments(String rawPath) {
		String[] s = rawPath.split("/", -1);
		for (int i = 0; i < s.length; i++)
			s[i] = decode(s[i].replace("+", "%2B"));
		return s;
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s != null && !s.isEmpty())
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		return m;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e) {
			return "";
		}
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
	}
}
