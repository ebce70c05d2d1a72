/*
 * Holds a user as it appears inside other server replies, with one field per value and lazy
 * empty-string getters for the text fields. fillThis maps the server's key names onto the fields,
 * often under other names (nick, headface, vlevel, loveDayCount). It writes every mapped field on
 * each call, so a refill replaces all earlier values except selected, which no key feeds.
 */
package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A user as the server sends it inside other replies (post authors, visitors, members, ranks).
 * Base of AdminInfo, ShowUserInfo and Fuser. String getters never return null.
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = -3412066190937251417L;
	/**
	 * Filled from "uid" when that key is present, else from "id".
	 */
	private String id;
	private String nickname;
	/**
	 * Filled from the "headface" key.
	 */
	private String headimage;
	private int gender;// 1男 2女 0未知
	private String sign;
	private String level1;
	private String level2;
	/**
	 * Numeric level from the "level" key, separate from the string fields level1 and level2.
	 */
	private int user_level;
	private int score;
	private int rcode;// 1999管理员 1110编辑 1100堂主
	private int vip;
	private int vipLevel;
	private String address;
	private long birthday;
	private int xcoinRest;
	private int lovedays;// 连续献花天数
	private int loveRank;
	/**
	 * Read with optBoolean, which accepts true or the string "true"; a number such as 1 reads as
	 * false. The same holds for hasFollowed and followeachother.
	 */
	private boolean loved;
	private boolean hasFollowed;
	private boolean followeachother;
	private int followed;
	private int followedMe;
	private int eachOther;
	private int astar;
	private String mobile;
	private int invited;
	private long visitime;// 来访时间
	private long numberValue;// 送礼数或加入时间
	private int sum;// 消费米币
	private int loginType;
	/**
	 * Local selection mark for lists. fillThis never sets it, so it survives a refill.
	 */
	private boolean selected;

	public String getId() {
		// Each text getter writes "" back into its field when it is null, so later calls find the
		// field already set.
		if (id == null) {
			id = "";
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		if (nickname == null) {
			nickname = "";
		}
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimage() {
		if (headimage == null) {
			headimage = "";
		}
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getSign() {
		if (sign == null) {
			sign = "";
		}
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getLevel1() {
		if (level1 == null) {
			level1 = "";
		}
		return level1;
	}

	public void setLevel1(String level1) {
		this.level1 = level1;
	}

	public String getLevel2() {
		if (level2 == null) {
			level2 = "";
		}
		return level2;
	}

	public void setLevel2(String level2) {
		this.level2 = level2;
	}

	public int getUser_level() {
		return user_level;
	}

	public void setUser_level(int user_level) {
		this.user_level = user_level;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getRcode() {
		return rcode;
	}

	public void setRcode(int rcode) {
		this.rcode = rcode;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getAddress() {
		if (address == null) {
			address = "";
		}
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public int getXcoinRest() {
		return xcoinRest;
	}

	public void setXcoinRest(int xcoinRest) {
		this.xcoinRest = xcoinRest;
	}

	public int getLovedays() {
		return lovedays;
	}

	public void setLovedays(int lovedays) {
		this.lovedays = lovedays;
	}

	public int getLoveRank() {
		return loveRank;
	}

	public void setLoveRank(int loveRank) {
		this.loveRank = loveRank;
	}

	public boolean isLoved() {
		return loved;
	}

	public void setLoved(boolean loved) {
		this.loved = loved;
	}

	public boolean isHasFollowed() {
		return hasFollowed;
	}

	public void setHasFollowed(boolean hasFollowed) {
		this.hasFollowed = hasFollowed;
	}

	public void setFolloweachother(boolean followeachother) {
		this.followeachother = followeachother;
	}

	public int getFollowed() {
		return followed;
	}

	public void setFollowed(int followed) {
		this.followed = followed;
	}

	public int getFollowedMe() {
		return followedMe;
	}

	public void setFollowedMe(int followedMe) {
		this.followedMe = followedMe;
	}

	public int getEachOther() {
		return eachOther;
	}

	public void setEachOther(int eachOther) {
		this.eachOther = eachOther;
	}

	public int getAstar() {
		return astar;
	}

	public void setAstar(int astar) {
		this.astar = astar;
	}

	public String getMobile() {
		if (mobile == null) {
			mobile = "";
		}
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setInvited(int invited) {
		this.invited = invited;
	}

	public long getVisitime() {
		return visitime;
	}

	public void setVisitime(long visitime) {
		this.visitime = visitime;
	}

	public long getNumberValue() {
		return numberValue;
	}

	public void setNumberValue(long numberValue) {
		this.numberValue = numberValue;
	}

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Fills the user from one user JSON (id under "uid", or "id"); a null json leaves it as it is.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// The key is tested with has, not by its value. So for {"uid":"12","id":"7"} the id
		// becomes "12", and "id" is used only when uid is absent altogether.
		setId(json.has("uid") ? json.optString("uid") : json.optString("id"));
		// optString gives "" for a missing key, so after a fill every text field is non-null even
		// before its getter runs.
		setNickname(json.optString("nick"));
		setHeadimage(json.optString("headface"));
		setGender(json.optInt("gender"));
		setSign(json.optString("sign"));
		setLevel1(json.optString("level1"));
		setLevel2(json.optString("level2"));
		setUser_level(json.optInt("level"));
		setScore(json.optInt("score"));
		setRcode(json.optInt("rcode"));
		setVip(json.optInt("vip"));
		// The VIP level comes from "vlevel" and is read separately from the vip flag above.
		setVipLevel(json.optInt("vlevel"));
		setAddress(json.optString("address"));
		setBirthday(json.optLong("birthday"));
		setXcoinRest(json.optInt("xcoinRest"));
		// The streak comes from "loveDayCount", the same key SignData reads for its dayCount.
		setLovedays(json.optInt("loveDayCount"));
		setLoveRank(json.optInt("loveRank"));
		setLoved(json.optBoolean("loved"));
		setHasFollowed(json.optBoolean("hasfollowed"));
		setFolloweachother(json.optBoolean("followeachother"));
		setFollowed(json.optInt("followed"));
		setFollowedMe(json.optInt("followedMe"));
		setEachOther(json.optInt("eachOther"));
		setAstar(json.optInt("astar"));
		setMobile(json.optString("mobile"));
		setInvited(json.optInt("invited"));
		setVisitime(json.optLong("visitime"));
		setNumberValue(json.optLong("numberValue"));
		setSum(json.optInt("sum"));
		setLoginType(json.optInt("loginType"));
	}

	@Override
	public String toString() {
		// Prints only six fields; the rest, such as mobile and address, are left out.
		return "UserInfo [id=" + id + ", nickname=" + nickname + ", headimage=" + headimage + ", gender=" + gender
				+ ", rcode=" + rcode + ", vip=" + vip + "]";
	}
}
