// Stand-in for the app's own server (stubs/server): maps the path of each server URL (the part of a
// Constants URL after the host) to its handler; a prefix ending in '/' takes every path under it.
package com.solralix.x63.server;

import java.util.HashMap;
import java.util.Map;

public class Router {

	private final Map<String, Handler> paths = new HashMap<String, Handler>();
	private final Map<String, Handler> prefixes = new HashMap<String, Handler>();

	public void on(String path, Handler handler) {
		paths.put(path, handler);
	}

	public void prefix(String prefix, Handler handler) {
		prefixes.put(prefix, handler);
	}

	Handler find(String path) {
		Handler h = paths.get(path);
		String best = null;
		if (h == null) {
			for (String p : prefixes.keySet()) {
				if (path.startsWith(p) && (best == null || p.length() > best.length())) {
					best = p;
				}
			}
		}
		return h != null ? h : best == null ? null : prefixes.get(best);
	}

	public java.util.Set<String> paths() {
		return paths.keySet();
	}
}
