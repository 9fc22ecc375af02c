/*
 * Stand-in for the venue content server the app talks to through its service_url. It serves the
 * plist files of a data folder (default stubs/data) on 127.0.0.1 (default port 18089):
 * instance and session ids, configuration, category lists, content items, search and plain files.
 */
package com.talreria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ContentServer {

	private final File dataDir;
	private final HttpServer server;
	private final Set<String> instances = new HashSet<String>();
	private final Set<String> sessions = new HashSet<String>();
	private final Random random = new Random();
	private int counter = 0;

	private ContentServer(File dataDir, int port) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static ContentServer start(File dataDir, int port) throws IOException {
		return new ContentServer(dataDir, port);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		File dataDir = new File(args.length > 0 ? args[0] : "stubs/data");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 18089;
		start(dataDir, port);
		System.out.println("Content server on http://127.0.0.1:" + port + "/ serving " + dataDir);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/files/")) {
				File root = new File(dataDir, "files").getCanonicalFile();
				File f = new File(root, path.substring("/files/".length())).getCanonicalFile();
				if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
					send(ex, HttpURLConnection.HTTP_NOT_FOUND, null, null);
					return;
				}
				String type = URLConnection.guessContentTypeFromName(f.getName());
				ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
						Instant.ofEpochMilli(f.lastModified()).atZone(ZoneOffset.UTC)));
				send(ex, HttpURLConnection.HTTP_OK, type != null ? type : "application/octet-stream", Files.readAllBytes(f.toPath()));
			} else if (path.equals("/instance")) {
				String id = "i" + (++counter) + Integer.toHexString(random.nextInt());
				instances.add(id);
				sendPlist(ex, id);
			} else if (path.equals("/session")) {
				if (!instances.contains(q.get("instance"))) {
					send(ex, HttpURLConnection.HTTP_FORBIDDEN, null, null);
					return;
				}
				String id = "s" + (++counter) + Integer.toHexString(random.nextInt());
				sessions.add(id);
				sendPlist(ex, id);
			} else if (!sessions.contains(q.get("session"))) {
				send(ex, HttpURLConnection.HTTP_FORBIDDEN, null, null);
			} else if (path.equals("/configuration")) {
				sendFile(ex, new File(dataDir, "configuration.plist"));
			} else if (path.equals("/category")) {
				String key = q.get("key");
				File category = new File(dataDir, "categories/" + key + ".plist");
				File content = new File(dataDir, "content/" + key + ".plist");
				if (category.isFile()) {
					sendFile(ex, category);
				} else if (content.isFile()) {
					Map<?, ?> header = (Map<?, ?>) ((Map<?, ?>) read(content)).get("Header");
					List<Object> headers = new ArrayList<Object>();
					headers.add(header);
					sendPlist(ex, list(key, (String) header.get("Title"), headers));
				} else {
					send(ex, HttpURLConnection.HTTP_NOT_FOUND, null, null);
				}
			} else if (path.equals("/content")) {
				sendFile(ex, new File(dataDir, "content/" + q.get("cid") + ".plist"));
			} else if (path.equals("/search")) {
				String word = q.containsKey("q") ? q.get("q").toLowerCase() : "";
				List<Object> headers = new ArrayList<Object>();
				File[] files = new File(dataDir, "categories").listFiles();
				if (!word.isEmpty() && files != null) {
					for (File f : files) {
						for (Object group : (List<?>) ((Map<?, ?>) read(f)).get("Content")) {
							for (Object header : (List<?>) ((Map<?, ?>) group).get("Headers")) {
								Map<?, ?> h = (Map<?, ?>) header;
								if (contains(h.get("Title"), word) || contains(h.get("Summary"), word)) {
									headers.add(h);
								}
							}
						}
					}
				}
				sendPlist(ex, list("Search", "Search", headers));
			} else {
				send(ex, HttpURLConnection.HTTP_NOT_FOUND, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, null, null);
		}
	}

	private static boolean contains(Object text, String word) {
		return text != null && ((String) text).toLowerCase().contains(word);
	}

	// A category content list with one Content group holding the given headers.
	private static Map<String, Object> list(String key, String title, List<Object> headers) {
		Map<String, Object> group = new LinkedHashMap<String, Object>();
		group.put("Title", title);
		group.put("Type", "List");
		group.put("Headers", headers);
		List<Object> content = new ArrayList<Object>();
		content.add(group);
		Map<String, Object> list = new LinkedHashMap<String, Object>();
		list.put("Key", key);
		list.put("BackgroundImageSrc", "");
		list.put("EnableRefresh", "false");
		list.put("IsNotification", "false");
		list.put("Content", content);
		return list;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				String name = i < 0 ? pair : pair.substring(0, i);
				String value = i < 0 ? "" : pair.substring(i + 1);
				q.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	// Reads a plist file into LinkedHashMap / ArrayList / String.
	private static Object read(File f) throws Exception {
		Element plist = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
		return value(elements(plist).get(0));
	}

	private static Object value(Element e) {
		if (e.getTagName().equals("dict")) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			List<Element> children = elements(e);
			for (int i = 0; i + 1 < children.size(); i += 2) {
				map.put(children.get(i).getTextContent(), value(children.get(i + 1)));
			}
			return map;
		} else if (e.getTagName().equals("array")) {
			List<Object> list = new ArrayList<Object>();
			for (Element child : elements(e)) {
				list.add(value(child));
			}
			return list;
		}
		return e.getTextContent();
	}

	private static List<Element> elements(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static void write(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			sb.append("<dict>");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
				sb.append("<key>").append(escape((String) entry.getKey())).append("</key>");
				write(sb, entry.getValue());
			}
			sb.append("</dict>");
		} else if (o instanceof List) {
			sb.append("<array>");
			for (Object item : (List<?>) o) {
				write(sb, item);
			}
			sb.append("</array>");
		} else {
			sb.append("<string>").append(escape((String) o)).append("</string>");
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void sendPlist(HttpExchange ex, Object o) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist>");
		write(sb, o);
		sb.append("</plist>\n");
		send(ex, HttpURLConnection.HTTP_OK, "text/xml; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void sendFile(HttpExchange ex, File f) throws IOException {
		if (!f.isFile()) {
			send(ex, HttpURLConnection.HTTP_NOT_FOUND, null, null);
			return;
		}
		send(ex, HttpURLConnection.HTTP_OK, "text/xml; charset=UTF-8", Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		// a HEAD request (a version check) gets the headers only
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, body == null || head ? -1 : body.length);
		if (body != null && !head) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
		ex.close();
	}
}
