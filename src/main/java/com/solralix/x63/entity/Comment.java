/*
 * Holds one comment read from a server reply, plus local flags for uploading, playback and
 * selection. oneFromJSON builds each comment, fromArray collects those of an array, and
 * fromJSON_new splits a whole reply into a hot list and a latest list. The getters for cid, mid
 * and content turn null into an empty string, and getTime falls back to the current time, so
 * callers need no null checks there. user, toUser, aContent and item stay null when the reply
 * lacks them, so callers must check those.
 */
package com.solralix.x63.entity;

import com.solralix.x63.emoji.MotionItem;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One comment: text (ctype 0), voice (400, aContent), sticker (11000, item) or a task-man note
 * (10000 read, 10001 add good, 10002 top). type tells what it was made on (2 article, 0 picture).
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = -1931586946651339205L;

	public String cid;

	public int upCount;

	public UserInfo user;

	public UserInfo toUser;

	private String mid;// 被评论的内容id

	private String content;

	private int ctype;

	private int type;

	private String time;

	private int score;

	private String commentTitle;

	private MediaEntity aContent;

	private MotionItem item;

	private boolean isupload;

	private boolean isplayed;

	private boolean selected;

	private boolean SDcard;// 语音在本地

	public String getCid() {
		if (cid == null) {
			cid = "";
		}
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public int getUpCount() {
		return upCount;
	}

	public void setUpCount(int upCount) {
		this.upCount = upCount;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public UserInfo getToUser() {
		return toUser;
	}

	public void setToUser(UserInfo toUser) {
		this.toUser = toUser;
	}

	public String getMid() {
		if (mid == null) {
			mid = "";
		}
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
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

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The time in ms, as a numeric string.
	 */
	public String getTime() {
		// The first call on a null time stores the current time, so later calls return that same
		// value rather than a newer one.
		if (time == null) {
			time = String.valueOf(System.currentTimeMillis());
		}
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * The title of what was commented on, or null when the reply has none.
	 */
	public String getCommentTitle() {
		return commentTitle;
	}

	public MediaEntity getaContent() {
		return aContent;
	}

	public void setaContent(MediaEntity aContent) {
		this.aContent = aContent;
	}

	public MotionItem getItem() {
		return item;
	}

	public void setItem(MotionItem item) {
		this.item = item;
	}

	public boolean isIsupload() {
		return isupload;
	}

	public void setIsupload(boolean isupload) {
		this.isupload = isupload;
	}

	public boolean isIsplayed() {
		return isplayed;
	}

	public void setIsplayed(boolean isplayed) {
		this.isplayed = isplayed;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setSDcard(boolean sDcard) {
		SDcard = sDcard;
	}

	/**
	 * One comment from {cid, mid, content, ctype, type, time, upCount, score, title, user{},
	 * toUser{}, voice{media}, item{sticker}}; null gives null.
	 */
	public static Comment oneFromJSON(JSONObject json) {
		if (json == null) {
			return null;
		}
		Comment one = new Comment();
		one.cid = json.optString("cid");
		one.mid = json.optString("mid");
		one.content = json.optString("content");
		one.ctype = json.optInt("ctype");
		one.type = json.optInt("type");
		// optLong gives 0 for a missing time, so a parsed comment holds "0" rather than null, and
		// the fallback in getTime never applies to it.
		one.time = String.valueOf(json.optLong("time"));
		one.upCount = json.optInt("upCount");
		one.score = json.optInt("score");
		// The has check keeps commentTitle null when the key is absent; optString alone would give
		// an empty string and hide that case.
		if (json.has("title")) {
			one.commentTitle = json.optString("title");
		}
		JSONObject userJson = json.optJSONObject("user");
		if (userJson != null) {
			one.user = new UserInfo();
			one.user.fillThis(userJson);
		}
		JSONObject toUserJson = json.optJSONObject("toUser");
		if (toUserJson != null) {
			one.toUser = new UserInfo();
			one.toUser.fillThis(toUserJson);
		}
		JSONObject voice = json.optJSONObject("voice");
		if (voice != null) {
			one.aContent = new MediaEntity();
			one.aContent.fillOne(voice);
			// The voice media is set to type 400 after it is filled, so it is handled as voice
			// whatever its atom held.
			one.aContent.setmType(400);
		}
		JSONObject itemJson = json.optJSONObject("item");
		if (itemJson != null) {
			one.item = new MotionItem();
			one.item.fillOne(itemJson);
		}
		return one;
	}

	/**
	 * A null array gives an empty list. An entry that is not an object makes optJSONObject return
	 * null, so oneFromJSON returns null and the entry is skipped. Total and status stay 0 here.
	 */
	private static ArrayList<Comment> fromArray(JSONArray array) {
		ArrayList<Comment> list = new ArrayList<Comment>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				Comment one = oneFromJSON(array.optJSONObject(i));
				if (one != null) {
					list.add(one);
				}
			}
		}
		return list;
	}

	/**
	 * Reads a whole comment-list reply {status, attachment{hots[], list[], total}} into [hot, latest];
	 * the latest list carries the total. Null when the reply failed.
	 */
	public static ArrayList<ArrayList<Comment>> fromJSON_new(JSONObject json) {
		// The status must be exactly 200; any other value, or a missing one, gives null.
		if (json == null || json.optInt("status") != 200) {
			return null;
		}
		JSONObject attachment = json.optJSONObject("attachment");
		if (attachment == null) {
			return null;
		}
		ArrayList<ArrayList<Comment>> result = new ArrayList<ArrayList<Comment>>();
		ArrayList<Comment> hots = fromArray(attachment.optJSONArray("hots"));
		ArrayList<Comment> latest = fromArray(attachment.optJSONArray("list"));
		// Only the latest list carries the status and total; the hot list keeps 0 for both. For
		// example, a reply with total 57, three hots and twenty list entries gives result[0] with
		// 3 items and total 0, and result[1] with 20 items, status 200 and total 57.
		latest.setStatus(json.optInt("status"));
		latest.setTotal(attachment.optInt("total"));
		result.add(hots);
		result.add(latest);
		return result;
	}

	@Override
	public String toString() {
		// User, type and score are left out, so two comments that differ only in those print the
		// same.
		return "Comment [cid=" + cid + ", mid=" + mid + ", content=" + content + ", ctype=" + ctype + ", time=" + time + "]";
	}
}
