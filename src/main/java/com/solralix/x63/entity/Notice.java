/*
 * Turns one message-centre JSON object into a notice. Scalar fields are read with org.json opt
 * calls. Each nested object (user, file, slm, vote, tuanNotify) is built only when its key holds a
 * JSON object, so its getter returns null when the reply lacked it. The exceptions are id, content
 * and user, whose getters put an empty value in place of null.
 */
package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One message-centre notice. type: 11 comment, 58, 77, 122 letter, 134, 135 task, 138, 139 group,
 * 146 gift. readStatus: 0 unread, 10 read.
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = -4542806339906470931L;

	private String id;

	private int type;

	private UserInfo user;

	private String content;

	private long time;

	private int readStatus;

	private Comment comment;

	private XFile xfile;

	private StarPoint startPoint;

	private Vote vote;

	private TuanNotify tuanNotify;

	public String getId() {
		// Stores the empty string back into id, so a notice built by hand, or from a reply without
		// id, yields the same non-null value on every call.
		if (id == null) {
			id = "";
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UserInfo getUser() {
		// The empty UserInfo is kept in the field, so a caller that edits it through this getter
		// changes this notice's user.
		if (user == null) {
			user = new UserInfo();
		}
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public String getContent() {
		if (content == null) {
			content = "";
		}
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public Comment getComment() {
		return comment;
	}

	public XFile getXfile() {
		return xfile;
	}

	public StarPoint getStartPoint() {
		return startPoint;
	}

	public Vote getVote() {
		return vote;
	}

	public TuanNotify getTuanNotify() {
		return tuanNotify;
	}

	/**
	 * Fills from {id, type, content, time, readStatus, user{}, comment{}, file{atom}, slm{post},
	 * vote{vid}, tuanNotify{type, user{}, ftuan{}}}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// Missing keys give "" for strings and 0 for numbers, so a refill overwrites every scalar
		// field even when the reply omits it.
		id = json.optString("id");
		type = json.optInt("type");
		content = json.optString("content");
		time = json.optLong("time");
		readStatus = json.optInt("readStatus");
		JSONObject userJson = json.optJSONObject("user");
		// Without a user object the previous user, if any, stays; the same holds for file, slm,
		// vote and tuanNotify below.
		if (userJson != null) {
			user = new UserInfo();
			user.fillThis(userJson);
		}
		// Unlike the blocks below, comment is reassigned on every fill, to whatever
		// Comment.oneFromJSON returns for the object or for its absence.
		comment = Comment.oneFromJSON(json.optJSONObject("comment"));
		JSONObject fileJson = json.optJSONObject("file");
		if (fileJson != null) {
			xfile = new XFile();
			xfile.fillAtom(fileJson);
			// Set after fillAtom, so 300 overrides any media type the atom itself set.
			xfile.setmType(300);
		}
		JSONObject slm = json.optJSONObject("slm");
		if (slm != null) {
			startPoint = new StarPoint();
			startPoint.fillThis(slm);
		}
		JSONObject voteJson = json.optJSONObject("vote");
		if (voteJson != null) {
			vote = new Vote();
			vote.vid = voteJson.optString("vid");
		}
		JSONObject tuanJson = json.optJSONObject("tuanNotify");
		if (tuanJson != null) {
			tuanNotify = new TuanNotify();
			tuanNotify.fillThis(tuanJson);
		}
	}

	/**
	 * The vote a comment notice points to.
	 */
	public static class Vote implements Serializable {

		private static final long serialVersionUID = 5528961094425683017L;

		private String vid;

		public String getVid() {
			return vid;
		}

	}

	/**
	 * A group notice: type 1 join request, 2 invitation, 5/6 list changed, 7/11 open the chat; the
	 * user it concerns and the group.
	 */
	public static class TuanNotify implements Serializable {

		private static final long serialVersionUID = -1369806707425000385L;

		private int type;

		private UserInfo user;

		private Ftuan ftuan;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public UserInfo getUser() {
			if (user == null) {
				user = new UserInfo();
			}
			return user;
		}

		public void setUser(UserInfo user) {
			this.user = user;
		}

		public Ftuan getFtuan() {
			if (ftuan == null) {
				ftuan = new Ftuan();
			}
			return ftuan;
		}

		public void setFtuan(Ftuan ftuan) {
			this.ftuan = ftuan;
		}

		/**
		 * Needs a non-null json; Notice calls it only after its own null check. A fresh user and
		 * group are made on each call. A missing user object still leaves an empty UserInfo,
		 * because UserInfo.fillThis returns early on null.
		 */
		public void fillThis(JSONObject json) {
			type = json.optInt("type");
			user = new UserInfo();
			user.fillThis(json.optJSONObject("user"));
			ftuan = new Ftuan();
			JSONObject ftuanJson = json.optJSONObject("ftuan");
			// Without an "ftuan" object the group stays the empty Ftuan made just above, so
			// getFtuan still returns non-null.
			if (ftuanJson != null) {
				ftuan.fillThis(ftuanJson);
			}
		}
	}

	@Override
	public String toString() {
		// Only the scalar fields are printed; the nested objects are left out.
		return "Notice [id=" + id + ", type=" + type + ", content=" + content + ", time=" + time + ", readStatus="
				+ readStatus + "]";
	}
}
