/*
 * Stand-in for the app's three news servers (www.newsportal.example, www.app-server.example,
 * www.essays.example), which can't be reached from here. It answers categoriesjson.php, main.php,
 * items.php?cid=, details.php?id= and the essays' thumbnail paths, for every host alike, from
 * news.json beside this file. start() points the JVM's standard http.proxyHost / http.proxyPort
 * at it, so the app's URLs stay as they are.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsServer implements HttpHandler {
	private final JSONArray categories;
	private HttpServer server;
	/** The path of every request answered, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public NewsServer() throws IOException, JSONException {
		categories = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/news.json")), StandardCharsets.UTF_8))
				.getJSONArray("categories");
	}

	public NewsServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String value = query == null ? "" : query.substring(query.indexOf('=') + 1);
		requests.add(path);
		try {
			JSONArray nodes = new JSONArray();
			byte[] image = null;
			for (int i = 0; i < categories.length(); i++) {
				JSONObject category = categories.getJSONObject(i);
				String cid = category.getString("cid");
				JSONArray essays = category.getJSONArray("essays");
				for (int j = 0; j < essays.length(); j++) {
					JSONObject essay = essays.getJSONObject(j).put("catid", cid);
					if (path.endsWith("details.php") && essay.getString("id").equals(value)) {
						nodes.put(new JSONObject().put("details", essay.getString("details")));
					} else if (path.equals("/" + essay.getString("thumbnail"))) {
						image = Files.readAllBytes(Paths.get("stubs/server/thumb.png"));
					}
				}
				if (path.endsWith("categoriesjson.php")) {
					nodes.put(new JSONObject().put("cid", cid).put("cname", category.getString("cname")));
				} else if (path.endsWith("main.php") || (path.endsWith("items.php") && cid.equals(value))) {
					nodes.put(new JSONObject().put("catname", category.getString("cname")).put("essays", essays));
				}
			}
			if (image != null) {
				send(exchange, 200, "image/png", image);
			} else if (path.endsWith(".php")) {
				send(exchange, 200, "application/json", new JSONObject().put("nodes", nodes).toString().getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
