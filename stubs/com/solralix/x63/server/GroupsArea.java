// Stand-in for the app's own server (stubs/server): fan groups (饭团), their chat, private letters and
// the user's notices. Stored lists: "ftuans" {id, name, descrp, card, head, back (mids), creator,
// maxMember, members[uid, owner first], joined{uid: ms}, spoke{uid: ms}, applies[uid], invites[uid],
// tops[uid], pushOff[uid], createTime, rank, appid}; "fmessages" {id, ftid, uid, ctype, content,
// time}; "letters" {id, from, to, ctype, content, time, read, hidden[uid]}; "notices" {id, to, type,
// from, content, time, readStatus, tnType, ftid, cid (a comment)}. Paths are those of the Constants fields beside them.
package com.solralix.x63.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsArea {

	/** Members a new group may hold, and what an extension adds. */
	static final int GROUP_SIZE = 50, EXTEND_SIZE = 50;

	static void register(Router r) {
		r.on("ftuan/messages.json", GroupsArea::messages);			// Constants.GETMESSAGES
		r.on("ftuan/newmessages.json", GroupsArea::newMessages);		// Constants.GETNEWFMESSAGES
		r.on("ftuan/allnewmessages.json", GroupsArea::newMessages);	// Constants.GET_ALL_NEWFTUAN_MSG
		r.on("ftuan/send.json", GroupsArea::send);					// Constants.SENDTUANMSG
		r.on("ftuan/delmessage.json", GroupsArea::delMessage);		// Constants.DELMESSAGE
		r.on("ftuan/create.json", GroupsArea::create);				// Constants.CREATE_GROUP
		r.on("ftuan/modify.json", GroupsArea::create);				// Constants.MODIFY_GROUP
		r.on("ftuan/apply.json", GroupsArea::apply);					// Constants.APPLY_GROUP
		r.on("ftuan/acceptinvited.json", GroupsArea::answerInvite);	// Constants.ACCEPTINVITED
		r.on("ftuan/denyinvited.json", GroupsArea::answerInvite);	// Constants.DENYINVITED
		r.on("ftuan/acceptapply.json", GroupsArea::answerApply);		// Constants.ACCEPTAPPLY
		r.on("ftuan/denyapply.json", GroupsArea::answerApply);		// Constants.DENYAPPLY
		r.on("ftuan/members.json", GroupsArea::members);				// Constants.GETFTMEMBERS
		r.on("ftuan/invitefans.json", GroupsArea::fansToInvite);		// Constants.GETFANS_TOINVITE
		r.on("ftuan/invite.json", GroupsArea::invite);				// Constants.INVITE_TO_FTUAN
		r.on("ftuan/removemembers.json", GroupsArea::removeMembers);	// Constants.REMOVE_FTMEMBERS
		r.on("ftuan/del.json", GroupsArea::delOrQuit);				// Constants.DEL_GROUP
		r.on("ftuan/quit.json", GroupsArea::delOrQuit);				// Constants.QUIT_GROUP
		r.on("ftuan/top.json", GroupsArea::top);						// Constants.TOP_GROUP
		r.on("ftuan/pushmessage.json", GroupsArea::push);			// Constants.SET_PUSHMESSAGE
		r.on("ftuan/mine.json", GroupsArea::mine);					// Constants.GETMYFTUAN
		r.on("ftuan/hot.json", GroupsArea::hot);						// Constants.GETHOTFTUAN
		r.on("ftuan/search.json", GroupsArea::search);				// Constants.SEARCHFTUAN
		r.on("user/search.json", GroupsArea::searchUsers);			// Constants.SEARCH_FANS
		r.on("pay/extendgroup.json", GroupsArea::extend);			// Constants.EXTEND_GROUP_URL
		r.on("letter/send.json", GroupsArea::sendLetter);			// Constants.SEND
		r.on("letter/recents.json", GroupsArea::recents);			// Constants.GETRECENTS
		r.on("letter/news.json", GroupsArea::newLetters);			// Constants.GETNEWS_LETTER
		r.on("letter/gets.json", GroupsArea::conversation);			// Constants.NOTE_GETS
		r.on("letter/dels.json", GroupsArea::delLetters);			// Constants.DELS
		r.on("letter/delall.json", GroupsArea::delConversation);		// Constants.DELALL
		r.on("message/notices.json", GroupsArea::notices);			// Constants.GETNOTICES
		r.on("message/read.json", GroupsArea::read);					// Constants.MSGREAD
	}

	// ------------------------------------------------------------------ views

	/** A group as Ftuan.fillThis reads it, seen by the requesting user. */
	public static JSONObject ftuan(Request req, JSONObject g) throws JSONException {
		String uid = req.get("uid");
		JSONObject json = new JSONObject();
		json.put("id", g.getLong("id"));
		json.put("name", g.optString("name"));
		json.put("descrp", g.optString("descrp"));
		json.put("card", g.optString("card"));
		json.put("headface", picture(req, g.optString("head"), "images/ftuan_" + g.getLong("id") + ".png"));
		json.put("background", picture(req, g.optString("back"), ""));
		json.put("top", Store.contains(g.optJSONArray("tops"), uid) ? 1 : 0);
		json.put("maxMember", g.optInt("maxMember", GROUP_SIZE));
		json.put("currMember", g.getJSONArray("members").length());
		json.put("rank", g.optInt("rank"));
		json.put("pushMessage", Store.contains(g.optJSONArray("pushOff"), uid) ? 0 : 1);
		json.put("createTime", g.optLong("createTime"));
		json.put("joined", isMember(g, uid) ? 1 : 0);
		JSONObject app = req.store.app(g.optString("appid"));
		json.put("appName", app == null ? "" : app.optString("name"));
		json.put("appId", app == null ? 0 : app.optInt("pid"));
		JSONObject creator = req.store.user(g.optString("creator"));
		json.put("creator", creator == null ? new JSONObject() : Views.user(req, creator));
		return json;
	}

	private static String picture(Request req, String mid, String otherwise) {
		JSONObject f = mid.length() == 0 ? null : req.store.files.get(mid);
		return f == null ? Views.url(req, otherwise) : req.base + "f/" + mid + "/300-0." + f.optString("suffix");
	}

	/** One group message or letter as Letter.fillOne (and Fmessage.fillThis: user) reads it. */
	static JSONObject letter(Request req, JSONObject m, String sender) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", m.getLong("id"));
		int ctype = m.getInt("ctype");
		String content = m.optString("content");
		json.put("ctype", ctype);
		json.put("content", content);
		json.put("time", m.getLong("time"));
		json.put("me", sender.equals(req.get("uid")) ? 1 : 0);
		if (ctype == 300) {
			json.put("photo", Views.atom(req, content, req.get("pmtfs")));
		} else if (ctype == 200 || ctype == 400) {
			json.put("media", Views.media(req, content, ctype == 400 ? req.get("mmtfs") : req.get("vmtfs")));
		} else if (ctype == 11000) {
			JSONObject item = new JSONObject();
			item.put("adid", content);
			for (JSONObject s : req.store.list("stickers")) {
				if (Store.contains(s.optJSONArray("items"), content)) {
					item.put("aid", s.getString("aid"));
				}
			}
			item.put("mediaDetail", Views.atom(req, content, "300-0"));
			json.put("item", item);
		}
		JSONObject u = req.store.user(sender);
		if (u != null) {
			json.put("user", Views.user(req, u));
		}
		return json;
	}

	static JSONObject group(Request req) {
		return req.store.find("ftuans", "id", req.get("ftid"));
	}

	static boolean isMember(JSONObject g, String uid) {
		return Store.contains(g.optJSONArray("members"), uid);
	}

	static boolean isOwner(JSONObject g, String uid) {
		return g.optString("creator").equals(uid);
	}

	static boolean full(JSONObject g) throws JSONException {
		return g.getJSONArray("members").length() >= g.optInt("maxMember", GROUP_SIZE);
	}

	static void remove(JSONArray array, String value) {
		for (int i = array.length() - 1; i >= 0; i--) {
			if (array.optString(i).equals(value)) {
				array.remove(i);
			}
		}
	}

	static JSONArray array(JSONObject o, String key) throws JSONException {
		JSONArray a = o.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			o.put(key, a);
		}
		return a;
	}

	static JSONObject object(JSONObject o, String key) throws JSONException {
		JSONObject a = o.optJSONObject(key);
		if (a == null) {
			a = new JSONObject();
			o.put(key, a);
		}
		return a;
	}

	static void join(JSONObject g, String uid) throws JSONException {
		if (!isMember(g, uid)) {
			array(g, "members").put(uid);
			object(g, "joined").put(uid, System.currentTimeMillis());
		}
		remove(array(g, "applies"), uid);
		remove(array(g, "invites"), uid);
	}

	/** A notice for user to: type 139 with tuanNotify {type tnType, user from, ftuan ftid}; type 11 (tnType 0) for a comment. */
	static JSONObject notice(Request req, String to, int type, String from, String content, int tnType, long ftid) throws JSONException {
		JSONObject n = new JSONObject();
		n.put("id", req.store.newId());
		n.put("to", to);
		n.put("type", type);
		n.put("from", from);
		n.put("content", content);
		n.put("time", System.currentTimeMillis());
		n.put("readStatus", 0);
		if (tnType > 0) {
			n.put("tnType", tnType);
			n.put("ftid", ftid);
		}
		req.store.list("notices").add(n);
		return n;
	}

	/** The group's messages, newest first. */
	static List<JSONObject> messagesOf(Request req, String ftid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : req.store.list("fmessages")) {
			if (m.optString("ftid").equals(ftid)) {
				list.add(m);
			}
		}
		Collections.sort(list, SquareArea.newestFirst());
		return list;
	}

	// ------------------------------------------------------------------ group chat

	/** uid, token, ftid, id (0 newest; else older than that message), size: {list[message], total}. 450 not a member. */
	static Reply messages(Request req) throws JSONException {
		JSONObject u = req.user();
		JSONObject g = group(req);
		if (u == null) {
			return Reply.status(401);
		}
		if (g == null || !isMember(g, u.getString("uid"))) {
			return Reply.status(450);
		}
		List<JSONObject> all = messagesOf(req, req.get("ftid"));
		long id = req.getInt("id", 0);
		int size = req.getInt("size", 30);
		JSONArray list = new JSONArray();
		for (JSONObject m : all) {
			if (list.length() < size && (id == 0 || m.getLong("id") < id)) {
				list.put(letter(req, m, m.getString("uid")));
			}
		}
		if (id == 0 && !all.isEmpty()) {
			object(u, "ftSeen").put(g.getString("id"), all.get(0).getLong("id"));
		}
		JSONObject json = new JSONObject();
		json.put("list", list);
		json.put("total", all.size());
		return Reply.ok(json);
	}

	/**
	 * uid, token, [ftid]: {list[{ftid, fmessages[newest first], newsCount, unreadCount}]} of the messages
	 * others wrote in the user's groups (or the one ftid) since he last saw them; they count as seen.
	 */
	static Reply newMessages(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		String uid = u.getString("uid");
		JSONObject seen = object(u, "ftSeen");
		JSONArray list = new JSONArray();
		for (JSONObject g : req.store.list("ftuans")) {
			String ftid = g.getString("id");
			if (!isMember(g, uid) || req.get("ftid").length() > 0 && !req.get("ftid").equals(ftid)) {
				continue;
			}
			JSONArray fresh = new JSONArray();
			long last = seen.optLong(ftid);
			List<JSONObject> all = messagesOf(req, ftid);
			for (JSONObject m : all) {
				if (m.getLong("id") > last && !m.getString("uid").equals(uid)) {
					fresh.put(letter(req, m, m.getString("uid")));
				}
			}
			if (!all.isEmpty()) {
				seen.put(ftid, all.get(0).getLong("id"));
			}
			JSONObject c = new JSONObject();
			c.put("ftid", ftid);
			c.put("fmessages", fresh);
			c.put("newsCount", fresh.length());
			c.put("unreadCount", fresh.length());
			list.put(c);
		}
		return Reply.ok(new JSONObject().put("list", list));
	}

	/** Whether adid is a picture of a sticker pack the user may use. */
	static boolean usable(Request req, JSONObject u, String adid) throws JSONException {
		for (JSONObject s : req.store.list("stickers")) {
			if (Store.contains(s.optJSONArray("items"), adid)) {
				return StartArea.stickerPack(req, s, u, "").getInt("available") == 1;
			}
		}
		return false;
	}

	/**
	 * uid, token, ftid, ctype, content (text, a mid, or the adid of a sticker he may use): the stored
	 * message. 450 not a member, 400 nothing to send.
	 */
	static Reply send(Request req) throws JSONException {
		JSONObject u = req.user();
		JSONObject g = group(req);
		if (u == null) {
			return Reply.status(401);
		}
		if (g == null || !isMember(g, u.getString("uid"))) {
			return Reply.status(450);
		}
		String content = req.get("content");
		int ctype = req.getInt("ctype", 0);
		if (content.length() == 0 || ctype != 0 && ctype != 11000 && !req.store.files.containsKey(content)
				|| ctype == 11000 && !usable(req, u, content)) {
			return Reply.status(400);
		}
		JSONObject m = new JSONObject();
		m.put("id", req.store.newId());
		m.put("ftid", g.getString("id"));
		m.put("uid", u.getString("uid"));
		m.put("ctype", ctype);
		m.put("content", content);
		m.put("time", System.currentTimeMillis());
		req.store.list("fmessages").add(m);
		object(g, "spoke").put(u.getString("uid"), m.getLong("time"));
		return Reply.ok(letter(req, m, u.getString("uid")));
	}

	/** uid, token, ftid, ftmids (ids joined by ','): the owner removes messages. 403 for others. */
	static Reply delMessage(Request req) throws JSONException {
		JSONObject u = req.user();
		JSONObject g = group(req);
		if (u == null || g == null) {
			return Reply.status(u == null ? 401 : 404);
		}
		if (!isOwner(g, u.getString("uid"))) {
			return Reply.status(403);
		}
		List<String> ids = java.util.Arrays.asList(req.get("ftmids").split(","));
		boolean any = false;
		for (Iterator<JSONObject> it = req.store.list("fmessages").iterator(); it.hasNext();) {
			JSONObject m = it.next();
			if (m.optString("ftid").equals(g.getString("id")) && ids.contains(m.optString("id"))) {
				it.remove();
				any = true;
			}
		}
		return Reply.status(any ? 200 : 404);
	}

	// ------------------------------------------------------------------ groups

	/**
	 * uid, token, name, card, descrp, [back], [head] (mids), [ftid: modify]. Create: one own group a
	 * user (403 when he has one); modify: the owner only (403).
	 */
	static Reply create(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		String uid = u.getString("uid");
		String name = req.get("name").trim(), descrp = req.get("descrp").trim();
		if (name.length() == 0 || descrp.length() == 0) {
			return Reply.status(400);
		}
		JSONObject g;
		if (req.path.equals("ftuan/modify.json")) {
			g = group(req);
			if (g == null || !isOwner(g, uid)) {
				return Reply.status(g == null ? 404 : 403);
			}
		} else {
			if (req.store.find("ftuans", "creator", uid) != null) {
				return Reply.status(403);
			}
			g = new JSONObject();
			g.put("id", req.store.newId());
			g.put("creator", uid);
			g.put("maxMember", GROUP_SIZE);
			g.put("members", new JSONArray());
			g.put("createTime", System.currentTimeMillis());
			JSONObject app = req.app();
			g.put("appid", app == null ? "" : app.getString("pid"));
			join(g, uid);
			req.store.list("ftuans").add(g);
		}
		g.put("name", name);
		g.put("descrp", descrp);
		g.put("card", req.get("card"));
		for (String k : new String[] { "back", "head" }) {
			if (req.store.files.containsKey(req.get(k))) {
				g.put(k, req.get(k));
			}
		}
		return Reply.ok(ftuan(req, g));
	}

	/** uid, token, ftid: ask to join. 200 asked (the owner gets a notice), 404 a member, 405 full, 406 invited. */
	static Reply apply(Request req) throws JSONException {
		JSONObject u = req.user();
		JSONObject g = group(req);
		if (u == null || g == null) {
			return Reply.status(u == null ? 450 : 500);
		}
		String uid = u.getString("uid");
		if (isMember(g, uid)) {
			return Reply.status(404);
		}
		if (full(g)) {
			return Reply.status(405);
		}
		if (Store.contains(g.optJSONArray("invites"), uid)) {
			return Reply.status(406);
		}
		if (!Store.contains(g.optJSONArray("applies"), uid)) {
			array(g, "applies").put(uid);
			notice(req, g.getString("creator"), 139, uid, "申请加入饭团", 1, g.getLong("id"));
		}
		return Reply.status(200);
	}

	/** uid, token, ftid: accept (join) or deny an invitation. 402 no invitation, 405 full. */
	static Reply answerInvite(Request req) throws JSONException {
		JSONObject u = req.user();
		JSONObject g = group(req);
		if (u == null || g == null) {
			return Reply.status(450);
		}
		String uid = u.getString("uid");
		if (!Store.contains(g.optJSONArray("invites"), uid)) {
			return Reply.status(402);
		}
		if (req.path.equals("ftuan/acceptinvited.json")) {
			if (full(g)) {
				return Reply.status(405);
			}
			join(g, uid);
		} else {
			remove(array(g, "invites"), uid);
		}
		return Reply.status(200);
	}

	/** uid, token, ftid, fuid: the owner accepts or denies a request. 402 no request, 404 a member, 405 full, 450 not the owner. */
	static Reply answerApply(Request req) throws JSONException {
		JSONObject u = req.user();
		JSONObject g = group(req);
		if (u == null || g == null || !isOwner(g, u.getString("uid"))) {
			return Reply.status(450);
		}
		String fuid = req.get("fuid");
		if (isMember(g, fuid)) {
			return Reply.status(404);
		}
		if (!Store.contains(g.optJSONArray("applies"), fuid)) {
			return Reply.status(402);
		}
		if (req.path.equals("ftuan/acceptapply.json")) {
			if (full(g)) {
				return Reply.status(405);
			}
			join(g, fuid);
			notice(req, fuid, 139, u.getString("uid"), "已通过你的申请", 7, g.getLong("id"));
		} else {
			remove(array(g, "applies"), fuid);
		}
		return Reply.status(200);
	}

	/**
	 * uid, token, ftid, start (the count shown), size, sort (0 join time, 1 last speech):
	 * {total, users[user with numberValue = that time]}, the owner first.
	 */
	static Reply members(Request req) throws JSONException {
		JSONObject g = group(req);
		if (g == null) {
			return Reply.status(404);
		}
		final JSONObject times = object(g, req.getInt("sort", 0) == 1 ? "spoke" : "joined");
		List<String> uids = new ArrayList<String>();
		JSONArray members = g.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			uids.add(members.getString(i));
		}
		final String owner = g.optString("creator");
		Collections.sort(uids, (a, b) -> a.equals(owner) ? -1 : b.equals(owner) ? 1 : Long.compare(times.optLong(b), times.optLong(a)));
		int start = req.getInt("start", 0);
		int size = req.getInt("size", 30);
		JSONArray users = new JSONArray();
		for (int i = start; i < uids.size() && i < start + size; i++) {
			JSONObject u = req.store.user(uids.get(i));
			JSONObject json = Views.user(req, u);
			json.put("numberValue", times.optLong(uids.get(i)));
			users.put(json);
		}
		JSONObject json = new JSONObject();
		json.put("total", uids.size());
		json.put("users", users);
		return Reply.ok(json);
	}

	/**
	 * uid, token, ftid, start ("0", or the uid of the last fan shown), size: {users[]} the user's fans
	 * after that one who are not in the group nor invited, by uid.
	 */
	static Reply fansToInvite(Request req) throws JSONException {
		JSONObject u = req.user();
		JSONObject g = group(req);
		if (u == null || g == null) {
			return Reply.status(u == null ? 401 : 404);
		}
		JSONArray users = new JSONArray();
		List<JSONObject> fans = new ArrayList<JSONObject>();
		for (JSONObject f : req.store.list("users")) {
			String fid = f.getString("uid");
			if (Store.contains(f.optJSONArray("follows"), u.getString("uid")) && !isMember(g, fid)
					&& !Store.contains(g.optJSONArray("invites"), fid)) {
				fans.add(f);
			}
		}
		Collections.sort(fans, (a, b) -> Long.compare(a.optLong("uid"), b.optLong("uid")));
		long after = Long.parseLong(req.get("start").length() == 0 ? "0" : req.get("start"));
		for (int i = 0; i < fans.size() && users.length() < req.getInt("size", 30); i++) {
			if (fans.get(i).optLong("uid") > after) {
				users.put(Views.user(req, fans.get(i)));
			}
		}
		return Reply.ok(new JSONObject().put("users", users));
	}

	/** uid, token, ftid, uids: a member invites users (each gets a notice). 450 not a member, 405 full, 400 nobody. */
	static Reply invite(Request req) throws JSONException {
		JSONObject u = req.user();
		JSONObject g = group(req);
		if (u == null || g == null || !isMember(g, u.getString("uid"))) {
			return Reply.status(450);
		}
		if (full(g)) {
			return Reply.status(405);
		}
		int n = 0;
		for (String uid : req.get("uids").split(",")) {
			if (req.store.user(uid) != null && !isMember(g, uid) && !Store.contains(g.optJSONArray("invites"), uid)) {
				array(g, "invites").put(uid);
				notice(req, uid, 139, u.getString("uid"), "邀请你加入饭团", 2, g.getLong("id"));
				n++;
			}
		}
		return Reply.status(n > 0 ? 200 : 400);
	}

	/** uid, token, ftid, uids: the owner removes members (never himself). 450 not the owner. */
	static Reply removeMembers(Request req) throws JSONException {
		JSONObject u = req.user();
		JSONObject g = group(req);
		if (u == null || g == null || !isOwner(g, u.getString("uid"))) {
			return Reply.status(450);
		}
		int n = 0;
		for (String uid : req.get("uids").split(",")) {
			if (!isOwner(g, uid) && isMember(g, uid)) {
				remove(g.getJSONArray("members"), uid);
				n++;
			}
		}
		return Reply.status(n > 0 ? 200 : 400);
	}

	/** uid, token, ftid: the owner disbands (del) or a member leaves (quit; the owner cannot). */
	static Reply delOrQuit(Request req) throws JSONException {
		JSONObject u = req.user();
		JSONObject g = group(req);
		if (u == null || g == null) {
			return Reply.status(450);
		}
		String uid = u.getString("uid");
		if (req.path.equals("ftuan/del.json")) {
			if (!isOwner(g, uid)) {
				return Reply.status(450);
			}
			req.store.list("ftuans").remove(g);
		} else {
			if (!isMember(g, uid) || isOwner(g, uid)) {
				return Reply.status(450);
			}
			remove(g.getJSONArray("members"), uid);
		}
		return Reply.status(200);
	}

	/** uid, token, ftid, top (1 pin, 0 unpin), for a member. */
	static Reply top(Request req) throws JSONException {
		return flag(req, "tops", req.getInt("top", 0) == 1);
	}

	/** uid, token, ftid, push (1 on, 0 off), for a member. */
	static Reply push(Request req) throws JSONException {
		return flag(req, "pushOff", req.getInt("push", 1) == 0);
	}

	private static Reply flag(Request req, String key, boolean on) throws JSONException {
		JSONObject u = req.user();
		JSONObject g = group(req);
		if (u == null || g == null || !isMember(g, u.getString("uid"))) {
			return Reply.status(450);
		}
		remove(array(g, key), u.getString("uid"));
		if (on) {
			array(g, key).put(u.getString("uid"));
		}
		return Reply.status(200);
	}

	/** One group of the user's list: {unreadCount, ftuan, fmessage (the last)}. */
	static JSONObject conversation(Request req, JSONObject g, String uid) throws JSONException {
		JSONObject c = new JSONObject();
		List<JSONObject> all = messagesOf(req, g.getString("id"));
		JSONObject u = req.store.user(uid);
		long seen = object(u, "ftSeen").optLong(g.getString("id"));
		int unread = 0;
		for (JSONObject m : all) {
			if (m.getLong("id") > seen && !m.getString("uid").equals(uid)) {
				unread++;
			}
		}
		c.put("unreadCount", unread);
		c.put("ftuan", ftuan(req, g));
		if (!all.isEmpty()) {
			c.put("fmessage", letter(req, all.get(0), all.get(0).getString("uid")));
		}
		return c;
	}

	/** uid, token: {rest, mines[], tops[], joins[], list[]} of the user's groups; list holds them all, tops first, then the latest talk first. */
	static Reply mine(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		String uid = u.getString("uid");
		JSONArray mines = new JSONArray(), tops = new JSONArray(), joins = new JSONArray();
		List<JSONObject> all = new ArrayList<JSONObject>(), pinned = new ArrayList<JSONObject>();
		for (JSONObject g : req.store.list("ftuans")) {
			if (!isMember(g, uid)) {
				continue;
			}
			JSONObject c = conversation(req, g, uid);
			JSONArray to = isOwner(g, uid) ? mines : Store.contains(g.optJSONArray("tops"), uid) ? tops : joins;
			to.put(c);
			(to == tops ? pinned : all).add(c);
		}
		Collections.sort(all, (a, b) -> Long.compare(lastTalk(b), lastTalk(a)));
		all.addAll(0, pinned);
		JSONObject json = new JSONObject();
		json.put("rest", mines.length() == 0 ? 1 : 0);
		json.put("mines", mines);
		json.put("tops", tops);
		json.put("joins", joins);
		json.put("list", new JSONArray(all));
		return Reply.ok(json);
	}

	/** When the group's last message was sent, else when it was made. */
	static long lastTalk(JSONObject c) {
		JSONObject m = c.optJSONObject("fmessage");
		return m != null ? m.optLong("time") : c.optJSONObject("ftuan").optLong("createTime");
	}

	/** uid, token, start, size: {total, hots[group]} of all groups, most members first. */
	static Reply hot(Request req) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>(req.store.list("ftuans"));
		Collections.sort(all, (a, b) -> b.optJSONArray("members").length() - a.optJSONArray("members").length());
		JSONArray hots = new JSONArray();
		int start = req.getInt("start", 0);
		for (int i = start; i < all.size() && hots.length() < req.getInt("size", 20); i++) {
			hots.put(ftuan(req, all.get(i)));
		}
		JSONObject json = new JSONObject();
		json.put("total", all.size());
		json.put("hots", hots);
		return Reply.ok(json);
	}

	/** uid, token, name, start, size: {list[group], total} of the groups whose name holds name. */
	static Reply search(Request req) throws JSONException {
		String key = req.get("name").trim();
		JSONArray list = new JSONArray();
		int n = 0, start = req.getInt("start", 0);
		for (JSONObject g : req.store.list("ftuans")) {
			if (key.length() > 0 && g.optString("name").contains(key) && n++ >= start && list.length() < req.getInt("size", 20)) {
				list.put(ftuan(req, g));
			}
		}
		return Reply.ok(new JSONObject().put("list", list).put("total", n));
	}

	/** uid, token, nick, start, size: {users[]} the other users whose nick holds nick. */
	static Reply searchUsers(Request req) throws JSONException {
		String key = req.get("nick").trim();
		JSONArray users = new JSONArray();
		int n = 0, start = req.getInt("start", 0);
		for (JSONObject u : req.store.list("users")) {
			if (key.length() > 0 && u.optString("nick").contains(key) && !u.optString("uid").equals(req.get("uid"))
					&& n++ >= start && users.length() < req.getInt("size", 20)) {
				users.put(Views.user(req, u));
			}
		}
		return Reply.ok(new JSONObject().put("users", users));
	}

	/**
	 * uid, token, xptype (300), ftid: the owner buys EXTEND_SIZE more places with coins (vprice for a
	 * VIP). 403 too few coins. {xpurchase, xcoinRest}.
	 */
	static Reply extend(Request req) throws JSONException {
		JSONObject u = req.user();
		JSONObject g = req.store.find("ftuans", "id", req.get("ftid").length() > 0 ? req.get("ftid") : req.get("fid"));
		if (u == null || g == null || !isOwner(g, u.getString("uid"))) {
			return Reply.status(450);
		}
		JSONObject price = req.store.find("prices", "xptype", "300");
		int cost = u.optInt("vip") == 1 ? price.getInt("vprice") : price.getInt("price");
		if (u.optInt("xcoinRest") < cost) {
			return Reply.status(403);
		}
		u.put("xcoinRest", u.optInt("xcoinRest") - cost);
		g.put("maxMember", g.optInt("maxMember", GROUP_SIZE) + EXTEND_SIZE);
		JSONObject xp = new JSONObject();
		xp.put("id", req.store.newId());
		xp.put("xptype", 300);
		xp.put("price", cost);
		xp.put("createTime", System.currentTimeMillis());
		return Reply.ok(new JSONObject().put("xpurchase", xp).put("xcoinRest", u.optInt("xcoinRest")));
	}

	// ------------------------------------------------------------------ private letters

	static boolean visible(JSONObject l, String uid) {
		return !Store.contains(l.optJSONArray("hidden"), uid);
	}

	/** The other side of a letter for uid, or null when he is not in it. */
	static String partner(JSONObject l, String uid) {
		return l.optString("from").equals(uid) ? l.optString("to") : l.optString("to").equals(uid) ? l.optString("from") : null;
	}

	/** uid, token, touid, ctype, content: the stored letter. 404 no such user, 400 nothing to send. */
	static Reply sendLetter(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		String to = req.get("touid");
		if (req.store.user(to) == null || to.equals(u.getString("uid"))) {
			return Reply.status(404);
		}
		int ctype = req.getInt("ctype", 0);
		String content = req.get("content");
		if (content.length() == 0 || ctype != 0 && ctype != 11000 && !req.store.files.containsKey(content)) {
			return Reply.status(400);
		}
		JSONObject l = new JSONObject();
		l.put("id", req.store.newId());
		l.put("from", u.getString("uid"));
		l.put("to", to);
		l.put("ctype", ctype);
		l.put("content", content);
		l.put("time", System.currentTimeMillis());
		l.put("read", false);
		req.store.list("letters").add(l);
		return Reply.ok(letter(req, l, u.getString("uid")));
	}

	/** The letters between uid and each partner, newest first, keyed by partner, newest conversation first. */
	static Map<String, List<JSONObject>> conversations(Request req, String uid) {
		List<JSONObject> all = new ArrayList<JSONObject>(req.store.list("letters"));
		Collections.sort(all, SquareArea.newestFirst());
		Map<String, List<JSONObject>> map = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject l : all) {
			String p = partner(l, uid);
			if (p != null && visible(l, uid)) {
				if (!map.containsKey(p)) {
					map.put(p, new ArrayList<JSONObject>());
				}
				map.get(p).add(l);
			}
		}
		return map;
	}

	static JSONObject conversationJson(Request req, String partner, List<JSONObject> letters) throws JSONException {
		JSONObject c = new JSONObject();
		c.put("user", Views.user(req, req.store.user(partner)));
		JSONArray array = new JSONArray();
		for (JSONObject l : letters) {
			array.put(letter(req, l, l.getString("from")));
		}
		c.put("letters", array);
		return c;
	}

	/** uid, token, start, size: {total, conversations[{user, letters[the last]}]}, newest first. */
	static Reply recents(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		Map<String, List<JSONObject>> map = conversations(req, u.getString("uid"));
		int start = req.getInt("start", 0), size = req.getInt("size", 30), i = 0;
		JSONArray list = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> e : map.entrySet()) {
			if (i++ >= start && list.length() < size) {
				list.put(conversationJson(req, e.getKey(), e.getValue().subList(0, 1)));
			}
		}
		return Reply.ok(new JSONObject().put("total", map.size()).put("conversations", list));
	}

	/** uid, token: {conversations[{user, letters[unread, newest first]}]} of letters to him not yet fetched; now read. */
	static Reply newLetters(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		String uid = u.getString("uid");
		JSONArray list = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> e : conversations(req, uid).entrySet()) {
			List<JSONObject> fresh = new ArrayList<JSONObject>();
			for (JSONObject l : e.getValue()) {
				if (l.getString("to").equals(uid) && !l.optBoolean("read")) {
					fresh.add(l);
					l.put("read", true);
				}
			}
			if (!fresh.isEmpty()) {
				list.put(conversationJson(req, e.getKey(), fresh));
			}
		}
		return Reply.ok(new JSONObject().put("conversations", list));
	}

	/** uid, token, touid, id (0 newest; else older than that letter), size: {user, letters[newest first]}; they count as read. */
	static Reply conversation(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		String to = req.get("touid");
		if (req.store.user(to) == null) {
			return Reply.status(404);
		}
		List<JSONObject> all = conversations(req, u.getString("uid")).get(to);
		List<JSONObject> page = new ArrayList<JSONObject>();
		long id = req.getInt("id", 0);
		for (int i = 0; all != null && i < all.size(); i++) {
			JSONObject l = all.get(i);
			if (page.size() < req.getInt("size", 30) && (id == 0 || l.getLong("id") < id)) {
				page.add(l);
				if (l.getString("to").equals(u.getString("uid"))) {
					l.put("read", true);
				}
			}
		}
		return Reply.ok(conversationJson(req, to, page));
	}

	/** uid, token, ids: hides those letters of his from him. */
	static Reply delLetters(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		List<String> ids = java.util.Arrays.asList(req.get("ids").split(","));
		int n = 0;
		for (JSONObject l : req.store.list("letters")) {
			if (ids.contains(l.optString("id")) && partner(l, u.getString("uid")) != null && visible(l, u.getString("uid"))) {
				array(l, "hidden").put(u.getString("uid"));
				n++;
			}
		}
		return Reply.status(n > 0 ? 200 : 404);
	}

	/** uid, token, touid: hides the whole conversation with touid from him. */
	static Reply delConversation(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		List<JSONObject> all = conversations(req, u.getString("uid")).get(req.get("touid"));
		if (all == null) {
			return Reply.status(404);
		}
		for (JSONObject l : all) {
			array(l, "hidden").put(u.getString("uid"));
		}
		return Reply.status(200);
	}

	// ------------------------------------------------------------------ notices

	/** uid, token, id ("0" newest; else older than that notice), size: {notices[]} newest first. */
	static Reply notices(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject n : req.store.list("notices")) {
			if (n.optString("to").equals(u.getString("uid"))) {
				mine.add(n);
			}
		}
		Collections.sort(mine, SquareArea.newestFirst());
		long id = req.getInt("id", 0);
		JSONArray list = new JSONArray();
		for (JSONObject n : mine) {
			if (list.length() < req.getInt("size", 20) && (id == 0 || n.getLong("id") < id)) {
				JSONObject json = new JSONObject();
				json.put("id", n.getString("id"));
				json.put("type", n.getInt("type"));
				json.put("content", n.optString("content"));
				json.put("time", n.getLong("time"));
				json.put("readStatus", n.optInt("readStatus"));
				JSONObject from = req.store.user(n.optString("from"));
				if (from != null) {
					json.put("user", Views.user(req, from));
				}
				if (n.has("vid")) {	// a comment notice about a vote (comment type 229)
					JSONObject c = new JSONObject().put("type", 229).put("cid", n.getString("id")).put("content", n.optString("content"));
					json.put("comment", c.put("user", from == null ? new JSONObject() : Views.user(req, from)));
					JSONObject v = req.store.find("votes", "id", n.getString("vid"));
					json.put("vote", new JSONObject().put("vid", n.getString("vid")));
					JSONObject slm = new JSONObject().put("id", n.getString("vid")).put("title", v == null ? "" : v.optString("name"));
					json.put("slm", slm.put("photos", new JSONArray()).put("videos", new JSONArray()).put("musics", new JSONArray()).put("myVoices", new JSONArray()));
				}
				JSONObject g = req.store.find("ftuans", "id", n.optString("ftid"));
				if (n.has("tnType")) {
					JSONObject tn = new JSONObject();
					tn.put("type", n.getInt("tnType"));
					tn.put("user", from == null ? new JSONObject() : Views.user(req, from));
					tn.put("ftuan", g == null ? new JSONObject() : ftuan(req, g));
					json.put("tuanNotify", tn);
				}
				JSONObject c = req.store.find("comments", "cid", n.optString("cid"));
				JSONObject p = c == null ? null : req.store.find("posts", "id", c.optString("spid"));
				if (p != null) {
					json.put("comment", PostsArea.comment(req, c));
					json.put("slm", Views.post(req, p));
				}
				list.put(json);
			}
		}
		return Reply.ok(new JSONObject().put("notices", list));
	}

	/** uid, token, ids: his notices become read (readStatus 10). */
	static Reply read(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		List<String> ids = java.util.Arrays.asList(req.get("ids").split(","));
		int n = 0;
		for (JSONObject o : req.store.list("notices")) {
			if (ids.contains(o.optString("id")) && o.optString("to").equals(u.getString("uid"))) {
				o.put("readStatus", 10);
				n++;
			}
		}
		return Reply.status(n > 0 ? 200 : 404);
	}
}
