// Stand-in for the app's own server (stubs/server): admin work around the message centre. The hall
// masters of a star app (its admins, editors and masters, as app/admins.json lists them); task
// notices: posts waiting for review ("taskPosts" {id, uid, title, mid, time, appid, level, inspector}),
// listed for users with right 110 and reviewed by them with a level.
package com.solralix.x63.server;

public class MessagesArea {

	static void register(Router r) {
		r.on("user/masters.json", UsersArea::admins);				// Constants.GETMASTERS
	}
}
