// Stand-in for the ad service behind the promotion list (not the real service). It serves what
// BoxListLoader and the rows ask for from one data file: the list JSON for the requested type,
// the icons and the download files. Only the JDK is used, so from the project's root it runs with
//   java stubs/adservice/BoxServer.java 8765 stubs/adservice/box-data.txt
package adservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class BoxServer {
	// The list request's path as the loader writes it: LIST + type + TYPE_END + client tag.
	static final String LIST = "/2F6A736F6E2ymaywgF6164766572746973655F6C6973742E6A73703F747970653D";
	static final String TYPE_END = "266369ymaywg643D";

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("BoxServer at http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	// Data lines are "<type> <list JSON>" or "<path> <base64 bytes>"; $SERVER in a list stands
	// for this server's address. Port 0 takes a free port.
	public static HttpServer start(int port, String dataFile) throws IOException {
		final Map<String, String> lists = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			int gap = line.indexOf(' ');
			if (line.startsWith("#") || gap < 0)
				continue;
			String key = line.substring(0, gap), value = line.substring(gap + 1).trim();
			if (key.startsWith("/"))
				files.put(key, Base64.getDecoder().decode(value));
			else
				lists.put(key, value);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getRawPath();
			byte[] body = files.get(path);
			if (path.startsWith(LIST)) {
				String rest = path.substring(LIST.length());
				String list = lists.get(rest.substring(0, Math.max(0, rest.indexOf(TYPE_END))));
				body = list == null ? null : list.replace("$SERVER", base).getBytes(StandardCharsets.UTF_8);
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
