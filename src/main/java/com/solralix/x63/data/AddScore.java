/*
 * Turns the "types" array of a score response into AddScore items. Each item holds its points, a
 * got value, a type code and a display label chosen from that code. getScoreItems parses every
 * element through fillThis, then keeps only the six types in its condition, in response order.
 */
package com.solralix.x63.data;

import com.solralix.x63.entity.ArrayList;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddScore implements Serializable {

	private static final long serialVersionUID = 6978827451406882653L;

	private int score;
	private String scoreIntro;
	private int type;
	private int got;

	/* 登录 */
	public final static int LOGIN_SCORE = 160;
	/* 更新个人头像 */
	public final static int UPDATE_HEADFACE_SCORE = 170;
	/* 更新个人资料 */
	public final static int UPDATE_INFO_SCORE = 180;
	/* 更新个人背景图 */
	public final static int UPDATE_BG_SCORE = 190;
	/* 上传照片 */
	public final static int CREATE_ALBUMS = 200;
	/* 下载安装米拉 */
	public final static int INSTALL_MILA = 210;

	public final static int PUBLISH_NEWS = 30;

	public final static int PUBLISH_VOICE_NEWS = 40;

	public final static int START_MILA = 230;

	/**
	 * Example: types 160, 30 and 190 yield two items, for 160 and 190. The 30 entry is parsed but
	 * dropped because it is not an accepted code. A missing or empty array returns an empty list.
	 */
	public static ArrayList<AddScore> getScoreItems(JSONObject json) {
		ArrayList<AddScore> items = new ArrayList<AddScore>();
		JSONArray jarray = json.optJSONArray("types");
		if (jarray != null && jarray.length() > 0) {
			for (int i = 0; i < jarray.length(); i++) {
				AddScore item = new AddScore();
				item.fillThis(jarray.optJSONObject(i));
				if (item.getType() == LOGIN_SCORE
						|| item.getType() == UPDATE_HEADFACE_SCORE
						|| item.getType() == UPDATE_INFO_SCORE
						|| item.getType() == UPDATE_BG_SCORE
						|| item.getType() == CREATE_ALBUMS
						|| INSTALL_MILA == item.getType()) {
					items.add(item);
				}
			}
		}
		return items;
	}

	public String getScoreIntro() {
		// Returns an empty string instead of null, even for an object that was never filled.
		if (scoreIntro == null) {
			scoreIntro = "";
		}
		return scoreIntro;
	}

	public void setScoreIntro(String scoreIntro) {
		this.scoreIntro = scoreIntro;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGot() {
		return got;
	}

	public void setGot(int got) {
		this.got = got;
	}

	public void fillThis(JSONObject json) {
		score = json.optInt("score");
		got = json.optInt("got");
		type = json.optInt("type");

		// The label depends only on type, so type must be read before this switch. Any code
		// outside the six named cases gets the fallback label.
		switch (type) {
		case LOGIN_SCORE:
			setScoreIntro("登录");
			break;

		case UPDATE_HEADFACE_SCORE:
			setScoreIntro("更新个人头像");
			break;

		case UPDATE_INFO_SCORE:
			setScoreIntro("更新个人资料");
			break;

		case UPDATE_BG_SCORE:
			setScoreIntro("更新个人背景图");
			break;

		case CREATE_ALBUMS:
			setScoreIntro("上传照片");
			break;

		case INSTALL_MILA:
			setScoreIntro("下载安装米拉");
			break;

		default:
			setScoreIntro("其它");
			break;
		}
	}

}
