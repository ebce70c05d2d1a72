// Stand-in for the app's own server (stubs/server): answers the requests of one path.
package com.solralix.x63.server;

public interface Handler {
	Reply handle(Request req) throws Exception;
}
