// Stand-in for the app's own server (stubs/server), which can't be had here: a small HTTP/JSON server
// on the JDK's HttpServer with its state in memory, filled from seed.json. It answers the app's URLs
// (the paths of the Constants URLs; the manifest's `server` setting points every host at it) through
// the areas registered below, each in its own file. Tests and the start command run it in the same JVM
// (new FanServer().start(8090) ... stop()); alone: java ... com.solralix.x63.server.FanServer [port].
package com.solralix.x63.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class FanServer {

	/** The port of the manifest's server setting, http://127.0.0.1:8090/. */
	public static final int PORT = 8090;

	private final Store store;
	private final Router router = new Router();
	private HttpServer http;
	private ExecutorService pool;

	public FanServer() throws IOException, JSONException {
		this(Store.fromSeed());
	}

	public FanServer(Store store) {
		this.store = store;
		StartArea.register(router);
		SquareArea.register(router);
		FileArea.register(router);
		GroupsArea.register(router);
		MessagesArea.register(router);
		AccountArea.register(router);
		UsersArea.register(router);
		StoreArea.register(router);
		PostsArea.register(router);
		MediaArea.register(router);
		ScoresArea.register(router);
	}

	public Store getStore() {
		return store;
	}

	public synchronized void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(4);
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Request req = new Request(ex, store);
			Handler h = router.find(req.path);
			if (h == null) {
				reply = Reply.text(404, "application/json; charset=utf-8", "{\"status\":404}");
			} else {
				synchronized (store) {
					reply = h.handle(req);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text(500, "application/json; charset=utf-8", "{\"status\":500}");
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		if (reply.contentRange != null) {
			ex.getResponseHeaders().set("Content-Range", reply.contentRange);
		}
		ex.sendResponseHeaders(reply.code, reply.bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.bytes);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		FanServer server = new FanServer();
		server.start(port);
		System.out.println("fan server on http://127.0.0.1:" + port + "/, paths:");
		for (String path : new TreeSet<String>(server.router.paths())) {
			System.out.println("  " + path);
		}
	}
}
