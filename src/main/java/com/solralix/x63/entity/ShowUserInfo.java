/*
 * Extends AdminInfo with the profile data shown for a user: signature, background picture,
 * follower and visit counts, coin figures, VIP end time, visitors and games. fillThis copies a
 * profile JSON object into both this class's fields and the inherited ones, builds nested UserInfo
 * and GameEntity lists, refills the inherited rights list, and writes the static
 * SolraLixDragonApp.maxBest. Several getters replace null with a default, so callers get text even
 * after a setter stored null.
 */
package com.solralix.x63.entity;

import com.solralix.x63.SolraLixDragonApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowUserInfo extends AdminInfo {
	private static final long serialVersionUID = -6944349461951108L;
	/**
	 * Codes for which profile item is being changed, meant to pair with opType. NICK is 0 and SIGN
	 * is 1, which matches the opType field comment.
	 */
	public static final int NICK = 0;
	public static final int SIGN = 1;
	public static final int HEADFACE = 2;
	public static final int BACKPCK = 3;

	/**
	 * String fields start as "" and numbers as 0, so a new object returns empty values before
	 * fillThis runs.
	 */
	private String sign = "";//签名
	private String backpic = "";// 背景图片
	private int funs = 0;// 粉丝数
	private String follow = "";// 关注的数目
	private String location = "";// 地址
	private int visicount = 0;// 互访数
	private String collectCount = "";// 奖杯数
	private boolean modifySuccess;// 修改结构返回
	/**
	 * None of modifySuccess, opType or modifyType is read by fillThis. Only their setters change
	 * them.
	 */
	private int opType;// 修改的项目{0-昵称,1-签名}
	private int modifyType;// 修改的结果1-成功0-失败
	private List<UserInfo> visitors = new ArrayList<UserInfo>();// 访客列表
	private int albumVersion;
	private int albumLength;
	private int todayVisicount;//今日访问
	private int count;//完美度
	private int xcoinSum;//天外币总结
	private int xcoinRest;//余额
	private int xcoinRank;// 天外币排名
	private int ftuancount;// 创建蔟数
	private String address;//地址
	private long vipEndDate;//VIP日期
	private long birthday;//生日
	private List<GameEntity> myGames = new ArrayList<GameEntity>();
	private boolean disable;

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}
	
	/**
	 * Overrides the parent accessor. Calls made through AdminInfo's getAddress and setAddress
	 * therefore read and write this class's field, and the same applies to birthday, xcoinRest and
	 * sign.
	 */
	@Override
	public String getAddress() {
		return address;
	}
	@Override
	public void setAddress(String address) {
		this.address = address;
	}
	@Override
	public long getBirthday() {
		return birthday;
	}
	@Override
	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}
	@Override
	public int getXcoinRest() {
		return xcoinRest;
	}
	@Override
	public void setXcoinRest(int xcoinRest) {
		this.xcoinRest = xcoinRest;
	}
	public int getTodayVisicount() {
		return todayVisicount;
	}
	public void setTodayVisicount(int todayVisicount) {
		this.todayVisicount = todayVisicount;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getXcoinRank() {
		return xcoinRank;
	}
	public void setXcoinRank(int xcoinRank) {
		this.xcoinRank = xcoinRank;
	}
	public int getFtuancount() {
		return ftuancount;
	}
	public void setFtuancount(int ftuancount) {
		this.ftuancount = ftuancount;
	}
	public int getXcoinSum() {
		return xcoinSum;
	}
	public void setXcoinSum(int xcoinSum) {
		this.xcoinSum = xcoinSum;
	}
	public int getAlbumVersion() {
		return albumVersion;
	}
	public void setAlbumVersion(int albumVersion) {
		this.albumVersion = albumVersion;
	}
	public int getAlbumLength() {
		return albumLength;
	}
	public void setAlbumLength(int albumLength) {
		this.albumLength = albumLength;
	}
	/**
	 * Returns "0" for null without storing it, unlike getSign, getBackpic and getLocation, which
	 * store their replacement.
	 */
	public String getCollectCount() {
		if (collectCount == null)
			return "0";
		return collectCount;
	}

	public void setCollectCount(String collectCount) {
		this.collectCount = collectCount;
	}

	public int getModifyType() {
		return modifyType;
	}

	public void setModifyType(int modifyType) {
		this.modifyType = modifyType;
	}

	public int getOpType() {
		return opType;
	}

	public void setOpType(int opType) {
		this.opType = opType;
	}

	public boolean isModifySuccess() {
		return modifySuccess;
	}

	public void setModifySuccess(boolean modifySuccess) {
		this.modifySuccess = modifySuccess;
	}

	public List<GameEntity> getMyGames() {
		return myGames;
	}

	public void setMyGames(List<GameEntity> myGames) {
		this.myGames = myGames;
	}

	/**
	 * setVisitors accepts null, and the getter then puts a new empty list in its place.
	 */
	public List<UserInfo> getVisitors() {
		if (visitors == null) {
			visitors = new ArrayList<UserInfo>();
		}
		return visitors;
	}

	public void setVisitors(List<UserInfo> visitors) {
		this.visitors = visitors;
	}

	@Override
	public String getSign() {

		if (sign == null) {
			sign = "";
		}
		return sign;
	}

	@Override
	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getBackpic() {

		if (backpic == null) {
			backpic = "";
		}
		return backpic;
	}

	public void setBackpic(String backpic) {
		this.backpic = backpic;
	}

	public int getFuns() {
		return funs;
	}

	public void setFuns(int funs) {
		this.funs = funs;
	}

	/**
	 * Null becomes "0" here, but the field starts as "", so a new object returns "" until a null
	 * is set.
	 */
	public String getFollow() {
		if (follow == null) {
			follow = "0";
		}
		return follow;
	}

	public void setFollow(String follow) {
		this.follow = follow;
	}

	public String getLocation() {
		if (location == null) {
			location = "";
		}
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getVisicount() {
		return visicount;
	}

	public void setVisicount(int visicount) {
		this.visicount = visicount;
	}

	/**
	 * Each opt call returns a default for an absent key: "" for optString, 0 for optInt and
	 * optLong, false for optBoolean. Keys missing from the JSON therefore reset fields instead of
	 * leaving earlier values.
	 */
	@Override
	public void fillThis(JSONObject jsonObject) {
		setNickname(jsonObject.optString("nick"));
		setHeadimage(jsonObject.optString("headface"));
		setSign(jsonObject.optString("sign"));
		setVisicount(jsonObject.optInt("visicount"));
		setBackpic(jsonObject.optString("backpic"));
		setFollow(jsonObject.optString("follow"));
		setFuns(jsonObject.optInt("fans"));
		setLocation(jsonObject.optString("location"));
		setCollectCount(jsonObject.optString("collectCount"));
		setLevel1(jsonObject.optString("level1"));
		setLevel2(jsonObject.optString("level2"));
		setGender(jsonObject.optInt("gender"));
		setHasFollowed(jsonObject.optBoolean("hasfollowed"));
		setFolloweachother(jsonObject.optBoolean("followeachother"));
		setRcode(jsonObject.optInt("rcode"));
		setUser_level(jsonObject.optInt("level"));
		setScore(jsonObject.optInt("score"));
		setLovedays(jsonObject.optInt("loveDayCount"));
		setLoved(jsonObject.optBoolean("loved"));
		setLoveRank(jsonObject.optInt("loveRank"));
		setAlbumLength(jsonObject.optInt("albumLength"));
		setAlbumVersion(jsonObject.optInt("albumVersion"));
		setTodayVisicount(jsonObject.optInt("todayVisicount"));
		setVip(jsonObject.optInt("vip"));
		setVipLevel(jsonObject.optInt("vlevel"));
		setXcoinRank(jsonObject.optInt("xcoinRank"));
		setXcoinSum(jsonObject.optInt("xcoinSum"));
		setFtuancount(jsonObject.optInt("ftuanCount"));
		setVipEndDate(jsonObject.optLong("vipEndDate"));
		setAddress(jsonObject.optString("address"));
		setBirthday(jsonObject.optLong("birthday"));
		setXcoinRest(jsonObject.optInt("xcoinRest"));
		setDisable(jsonObject.optBoolean("disabled"));
		setInvited(jsonObject.optInt("invited"));
		
		// Writes an app-wide static value. Each profile parsed overwrites it, with 0 when
		// "maxBest" is absent.
		SolraLixDragonApp.maxBest=jsonObject.optInt("maxBest");
		
		// Visitors are appended to the existing list without clearing it first, so running
		// fillThis again on the same object keeps the earlier entries and adds the new ones after
		// them.
		JSONArray visitors = jsonObject.optJSONArray("visitors");
		if (visitors != null && visitors.length() > 0) {
			for (int i = 0; i < visitors.length(); i++) {
				UserInfo user = new UserInfo();
				user.fillThis(visitors.optJSONObject(i));
				this.visitors.add(user);
			}
		}
		
		JSONArray mygames = jsonObject.optJSONArray("mygames");
		// Games are appended in the same way, into whatever list setMyGames last stored.
		if (mygames!=null&&mygames.length()>0) {
			int len = mygames.length();
			for (int i = 0; i < len; i++) {
				GameEntity ge = new GameEntity();
				ge.fillThis(mygames.optJSONObject(i));
				myGames.add(ge);
			}
		}
		
		JSONArray rights=jsonObject.optJSONArray("fcode");
		
		// The rights list is cleared before it is filled, so unlike the two lists above it
		// reflects only the latest JSON. If "fcode" is absent it ends up empty, and optInt stores
		// 0 for an entry that is not a number.
		getRights().clear();
		if(rights!=null){
			int count=rights.length();
			for (int i = 0; i < count; i++) {
				getRights().add(rights.optInt(i));
			}
		}
		
	}
	
	public long getVipEndDate() {
		return vipEndDate;
	}

	public void setVipEndDate(long vipEndDate) {
		this.vipEndDate = vipEndDate;
	}

	/**
	 * Prints only some of this class's fields plus a few inherited getters. Coin, VIP, album and
	 * game fields are left out.
	 */
	@Override
	public String toString() {
		return "ShowUserInfo [sign=" + sign + ", backpic=" + backpic
				+ ", funs=" + funs + ", follow=" + follow + ", location="
				+ location + ", visicount=" + visicount + ", collectCount="
				+ collectCount + ", modifySuccess=" + modifySuccess
				+ ", opType=" + opType + ", modifyType=" + modifyType
				+ ", visitors=" + visitors + ", id=" + getId() + ", astar="
				+ getAstar() + ", nickname=" + getNickname() + ", headimage="
				+ getHeadimage() + ", mobile=" + getMobile() + ", level1="
				+ getLevel1() + ", level2=" + getLevel2() 
				+ ", gender=" + getGender() + ", followed="
				+ getFollowed() + ", followedMe=" + getFollowedMe()
				+ ", eachOther=" + getEachOther() + ", isSelected="
				+ isSelected() + "]";
	}

}
