/*
 * Holds one post from a star feed and builds it from server JSON. fillThis copies the plain
 * fields, builds nested UserInfo, Props, XFile, MediaEntity and RefMedia objects, and then derives
 * showType from the media counts and the spDate time. parseJSON and parseSPJSON unwrap a
 * response's "attachment" object and run fillThis on each entry of its "slms" array. Most String
 * and list getters store an empty value in place of null, so callers get "" or an empty list.
 * getAllPictures flattens a filled post's videos, its photos and at most one music into a single
 * list.
 */
package com.solralix.x63.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StarPoint implements Serializable{

	public static final int TYPE_NEWS = 0;
	public static final int TYPE_DININGHALL = 2;
	
	public static final int TRIP_OTHER = 0;
	
	public static final int TRIP_BIRTHDAY = 1;//生日
	
	public static final int TRIP_CONCERT = 2;//演唱会
	
	public static final int TRIP_SHOW = 3;//走秀
	
	public static final int TRIP_RECORD = 4;//录音
	
	public static final int TRIP_CD = 5;//发售CD
	
	public static final int TRIP_COMMEMORATE = 6;//忌日
	
	public static final int TRIP_MEETINT = 7;//见面会
	
	public static final int TRIP_BROADCASTING = 8;//直播
	
	public static final int TRIP_LIVING = 9;//生活
	
	public static final int TRIP_ALARM = 10;
	
	public static final long serialVersionUID = -5584062475069497656L;

	/**
	 * fillThis assigns only DEFAULT, VIDEO_TYPE, SINGLE_PCITURE or MULTI_PICTURE. FOLLOW_APP and
	 * APPLY_ADMIN reach showType only through setShowType.
	 */
	public static final int SHOWTYPE_DEFAULT = 0;

	public static final int SHOWTYPE_VIDEO_TYPE = 1;

	public static final int SHOWTYPE_SINGLE_PCITURE = 2;

	public static final int SHOWTYPE_MULTI_PICTURE = 3;
	
	public static final int SHOWTYPE_FOLLOW_APP = 4;

	public static final int SHOWTYPE_APPLY_ADMIN = 5;//申请管理员提醒
	
	/**
	 * Filled from the "fpTag" key. Its getter has no null guard, so it is null until fillThis or
	 * setStarTripTag runs.
	 */
	private String starTripTag;
	
	public int getFtagid() {
		return ftagid;
	}

	public void setFtagid(int ftagid) {
		this.ftagid = ftagid;
	}

	private int starTripType;
	
	private int ftagid;
	
	private int best;
	
	private int top;

	private String id;

	private String sid;

	private String spDate;

	private String title;

	private String content;

	private String[] tags;

	/**
	 * Not created up front: fillThis always replaces it with a new list, and getPhotos creates one
	 * on demand.
	 */
	private ArrayList<XFile> photos;

	/**
	 * Created up front because fillThis appends to it without creating it. It does the same with
	 * videos, myVoices, refVideos, refMusics and lastSupportUsers, so a null stored through a
	 * setter before fillThis would fail there.
	 */
	private ArrayList<MediaEntity> musics = new ArrayList<MediaEntity>();

	private ArrayList<MediaEntity> videos = new ArrayList<MediaEntity>();

	private ArrayList<MediaEntity> myVoices = new ArrayList<MediaEntity>();
	
	/**
	 * Has no setter and no null guard in its getter, so it stays the list created here; within
	 * this class only fillThis adds to it.
	 */
	private ArrayList<UserInfo> lastSupportUsers = new ArrayList<UserInfo>();
	
	private UserInfo lastSender;
	
	private Props lastGift;
	
	private int receiveGiftCount;//礼品总数
	
	private int lastSupportCount;
	
	private int supporterCount;//点赞总人数

	private int count;//正面图片数量

	private int viewCount;

	private int downCount;

	private int upCount;

	private String location;

	private int commentCount;

	private int mtype;

	private int read;

	private long sdDate;

	private String origin;//earn || handout || sts || app || station
	
	private ArrayList<RefMedia> refVideos = new ArrayList<RefMedia>();
	
	private ArrayList<RefMedia> refMusics = new ArrayList<RefMedia>();
	
	/**
	 * Derived at the end of fillThis from the video and photo counts and spDate. setShowType can
	 * override it afterwards.
	 */
	private int showType;

	private UserInfo user;
	private int type;

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public UserInfo getLastSender() {
		return lastSender;
	}

	public Props getLastGifts() {
		return lastGift;
	}
	
	public int getReceiveGiftCount() {
		return receiveGiftCount;
	}

	
	public String getStarTripTag() {
		return starTripTag;
	}

	public void setStarTripTag(String starTripTag) {
		this.starTripTag = starTripTag;
	}

	public int getStarTripType() {
		return starTripType;
	}

	public void setStarTripType(int starTripType) {
		this.starTripType = starTripType;
	}

	public int getBest() {
		return best;
	}

	public void setBest(int best) {
		this.best = best;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getTop() {
		return top;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Recreates the list if setRefVideos stored null, so callers can iterate without a null check.
	 * getRefMusics, getMyVoices, getPhotos, getMusics and getVideos do the same.
	 */
	public ArrayList<RefMedia> getRefVideos() {
		if(refVideos == null){
			refVideos = new ArrayList<RefMedia>();
		}
		return refVideos;
	}

	public void setRefVideos(ArrayList<RefMedia> refVideos) {
		this.refVideos = refVideos;
	}

	public ArrayList<RefMedia> getRefMusics() {
		if(refMusics == null){
			refMusics = new ArrayList<RefMedia>();
		}
		return refMusics;
	}

	public void setRefMusics(ArrayList<RefMedia> refMusics) {
		this.refMusics = refMusics;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	/**
	 * Stores "" on first access when origin is null, so the returned value is never null. The
	 * getters for id, sid, title, content and location behave the same way.
	 */
	public String getOrigin() {
		if(origin == null){
			origin = "";
		}
		return origin;
	}
	
	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Stores a blank UserInfo on first access when none was parsed. After one call user is no
	 * longer null, and toString shows that placeholder.
	 */
	public UserInfo getUser() {
		if(user == null){
			user = new UserInfo();
		}
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public String getLocation() {
		if(location == null){
			location = "";
		}
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getMtype() {
		return mtype;
	}

	public void setMtype(int mtype) {
		this.mtype = mtype;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public long getSdDate() {
		return sdDate;
	}

	public void setSdDate(long sdDate) {
		this.sdDate = sdDate;
	}

	public ArrayList<MediaEntity> getMyVoices() {
		if(myVoices == null){
			myVoices = new ArrayList<MediaEntity>();
		}
		return myVoices;
	}

	public void setMyVoices(ArrayList<MediaEntity> myVoices) {
		this.myVoices = myVoices;
	}

	public int getDownCount() {
		return downCount;
	}

	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}

	public int getUpCount() {
		return upCount;
	}

	public void setUpCount(int upCount) {
		this.upCount = upCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getId() {
		if(id == null){
			id = "";
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		if(content == null){
			content = "";
		}
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSid() {
		if(sid == null){
			sid = "";
		}
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getTitle() {
		if(title == null){
			title = "";
		}
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * No null guard: returns null before fillThis or setSpDate runs. After fillThis it holds the
	 * decimal text of a long, such as "0" when the key was missing.
	 */
	public String getSpDate() {
		return spDate;
	}

	public void setSpDate(String spDate) {
		this.spDate = spDate;
	}

	public ArrayList<XFile> getPhotos() {

		if (photos == null) {
			photos = new ArrayList<XFile>();
		}
		return photos;
	}

	public void setPhotos(ArrayList<XFile> photos) {
		this.photos = photos;
	}

	public ArrayList<MediaEntity> getMusics() {
		if(musics == null){
			musics = new ArrayList<MediaEntity>();
		}
		return musics;
	}

	public void setMusics(ArrayList<MediaEntity> musics) {
		this.musics = musics;
	}

	public ArrayList<MediaEntity> getVideos() {
		if(videos == null){
			videos = new ArrayList<MediaEntity>();
		}
		return videos;
	}

	public void setVideos(ArrayList<MediaEntity> videos) {
		this.videos = videos;
	}

	public ArrayList<UserInfo> getLastSupportUsers() {
		return lastSupportUsers;
	}
	
	public int getLastSupportCount() {
		return lastSupportCount;
	}

	public void setLastSupportCount(int lastSupportCount) {
		this.lastSupportCount = lastSupportCount;
	}

	public int getSupporterCount() {
		return supporterCount;
	}

	public void setSupporterCount(int supporterCount) {
		this.supporterCount = supporterCount;
	}

	/**
	 * Copies one post's JSON into this instance and expects a fresh object. Photos and tags are
	 * replaced, but videos, musics, myVoices, refVideos, refMusics and lastSupportUsers are
	 * appended to, so a second call keeps the first call's entries. Missing keys become 0 or ""
	 * through the opt* reads. showType is computed last because it depends on the media lists and
	 * spDate.
	 */
	public void fillThis(JSONObject json) {
		this.starTripTag = json.optString("fpTag");
		this.starTripType = json.optInt("fpType");
		this.title = json.optString("title");
		this.content = json.optString("content");
		// sid and id are read as ints and turned into strings, so a missing key gives "0" rather
		// than "".
		this.sid = json.optInt("sid") + "";
		this.id = json.optInt("id") + "";
		this.upCount = json.optInt("upCount");
		this.downCount = json.optInt("downCount");
		// Kept as the decimal text of a long so that the Long.parseLong near the end succeeds. A
		// missing key gives "0", which counts as a past time.
		this.spDate = json.optLong("spDate") + "";
		this.viewCount = json.optInt("viewCount");
		this.location = json.optString("location");
		this.commentCount = json.optInt("commentCount");
		this.mtype = json.optInt("mtype");
		this.read = json.optInt("read");
		this.sdDate = json.optLong("sdDate");
		this.count = json.optInt("count");
		this.origin = json.optString("origin");
		this.type = json.optInt("type");
		this.setTop(json.optInt("top"));
		this.best = json.optInt("best");
		this.ftagid = json.optInt("ftagId");
		this.receiveGiftCount = json.optInt("countPresenter");
		this.supporterCount = json.optInt("supporterCount");
		this.lastSupportCount = json.optInt("lastSupporterUpCount");
		
		// Entries are appended to the existing list; a missing or empty array leaves it unchanged.
		JSONArray lastSptUsers = json.optJSONArray("lastSupporters");
		if(lastSptUsers != null && lastSptUsers.length() > 0){
			for (int i = 0; i < lastSptUsers.length(); i++) {
				// This local user shadows the author field, so the supporters never overwrite the
				// post's user.
				UserInfo user = new UserInfo();
				user.fillThis(lastSptUsers.optJSONObject(i));
				this.lastSupportUsers.add(user);
			}
		}
		
		// lastSender and lastGift are set only when their objects are present; otherwise they stay
		// null and their getters return null.
		JSONObject senderJson = json.optJSONObject("lastPresenter");
		if(senderJson != null){
			this.lastSender = new UserInfo();
			lastSender.fillThis(senderJson);
		}
		
		JSONObject lastPropsJson = json.optJSONObject("lastGift");
		if(lastPropsJson != null){
			this.lastGift = new Props();
			lastGift.fillThis(lastPropsJson);
		}
		
		
		// Leaves tags non-null after fillThis: a missing array yields an empty array, so
		// tags.length works.
		JSONArray array = json.optJSONArray("tags");
		if (array != null) {
			tags = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				tags[i] = array.optString(i);
			}
		} else {
			tags = new String[] {};
		}
		// Photos are rebuilt from scratch, unlike the media lists below, which are appended to.
		photos = new ArrayList<XFile>();
		JSONArray photosArray = json.optJSONArray("photos");
		// A post without "photos", "videos", "musics" or "myVoices" has none of them.
		int length = photosArray == null ? 0 : photosArray.length();
		for (int i = 0; i < length; i++) {
			JSONObject photoObject = photosArray.optJSONObject(i);
			XFile one = new XFile();
			one.fillAtom(photoObject);
			// Photos are tagged with mType 300, videos with 200, and both musics and myVoices with
			// 400.
			one.setmType(300);
			photos.add(one);
		}

		JSONArray videosArray = json.optJSONArray("videos");
		if (videosArray != null && videosArray.length() > 0) {
			for (int i = 0; i < videosArray.length(); i++) {
				JSONObject videoObject = videosArray.optJSONObject(i);
				MediaEntity one = new MediaEntity();
				one.fillOne(videoObject);
				one.setmType(200);
				videos.add(one);
			}
		}

		JSONArray musicsArray = json.optJSONArray("musics");
		if (musicsArray != null && musicsArray.length() > 0) {
			for (int i = 0; i < musicsArray.length(); i++) {
				JSONObject musicObject = musicsArray.optJSONObject(i);
				MediaEntity one = new MediaEntity();
				one.fillOne(musicObject);
				one.setmType(400);
				musics.add(one);
			}
		}

		JSONArray mVoicesArray = json.optJSONArray("myVoices");
		if (mVoicesArray != null && mVoicesArray.length() > 0) {
			for (int i = 0; i < mVoicesArray.length(); i++) {
				JSONObject musicObject = mVoicesArray.optJSONObject(i);
				MediaEntity one = new MediaEntity();
				one.fillOne(musicObject);
				one.setmType(400);
				myVoices.add(one);
			}
		}

		// user keeps its previous value when "user" is absent. If it is still null, getUser
		// supplies a blank UserInfo.
		JSONObject userObject = json.optJSONObject("user");
		if (userObject != null) {
			user = new UserInfo();
			user.fillThis(userObject);
		}

		// The local array shares the field's name, so the field is reached through this.refVideos;
		// refMusics below works the same way.
		JSONArray refVideos = json.optJSONArray("refVideos");
		if (refVideos != null && refVideos.length() > 0) {
			for (int i = 0; i < refVideos.length(); i++) {
				JSONObject refVideo = refVideos.optJSONObject(i);
				RefMedia one = new RefMedia();
				one.fillOne(refVideo);
				this.refVideos.add(one);
			}
		}

		JSONArray refMusics = json.optJSONArray("refMusics");
		if (refMusics != null && refMusics.length() > 0) {
			for (int i = 0; i < refMusics.length(); i++) {
				JSONObject refVideo = refMusics.optJSONObject(i);
				RefMedia one = new RefMedia();
				one.fillOne(refVideo);
				this.refMusics.add(one);
			}
		}

		// Does not throw here, because spDate was set above from optLong and always holds a
		// decimal long.
		long time = Long.parseLong(this.getSpDate());

		// Videos win over photos, and each of these choices needs spDate in the past. For example,
		// 2 photos, no videos and spDate 0 give MULTI_PICTURE, while the same post with spDate an
		// hour ahead of now falls to DEFAULT.
		if (this.videos.size() > 0
				&& time < System.currentTimeMillis()) {
			showType = SHOWTYPE_VIDEO_TYPE;
		} else if (this.photos.size() == 1
				&& time < System.currentTimeMillis()) {
			showType = SHOWTYPE_SINGLE_PCITURE;
		} else if (this.photos.size() > 1
				&& time < System.currentTimeMillis()) {
			showType = SHOWTYPE_MULTI_PICTURE;
		} else {
			showType = SHOWTYPE_DEFAULT;
		}

	}
	
	/**
	 * Reads "status" from the outer object, and "total" plus the "slms" entries from its
	 * "attachment" object, storing both counts on the returned list. A null json gives an empty
	 * list, and a missing attachment gives a list that carries only the status.
	 */
	public static ArrayList<StarPoint> parseJSON(JSONObject json){
		ArrayList<StarPoint> some = new ArrayList<StarPoint>();
		if(json != null){
			some.setStatus(json.optInt("status"));
			json = json.optJSONObject("attachment");
		}
		if(json != null){
			some.setTotal(json.optInt("total"));
			JSONArray jsonArray = json.optJSONArray("slms");
			if(jsonArray != null){
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject oneObject = jsonArray.optJSONObject(i);
					StarPoint one = new StarPoint();
					one.fillThis(oneObject);
					some.add(one);
				}
			}
		}
		return some;
	}

	/**
	 * Same walk as parseJSON, but returns a java.util.ArrayList and records neither status nor
	 * total.
	 */
	public static java.util.ArrayList<StarPoint> parseSPJSON(JSONObject json){
		java.util.ArrayList<StarPoint> some = new java.util.ArrayList<StarPoint>();
		if(json != null){
			json = json.optJSONObject("attachment");
		}
		if(json != null){
			JSONArray jsonArray = json.optJSONArray("slms");
			if(jsonArray != null){
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject oneObject = jsonArray.optJSONObject(i);
					StarPoint one = new StarPoint();
					one.fillThis(oneObject);
					some.add(one);
				}
			}
		}
		return some;
	}

	/**
	 * Builds the list in order: all videos, then all photos, then at most the first music. That
	 * music is added only when its first media detail yields a non-empty picture URL for
	 * "300-150". MediaEntity items go into this XFile list, so MediaEntity is an XFile subtype.
	 */
	public static List<XFile> getAllPictures(StarPoint starPoint) {
		List<XFile> files = new ArrayList<XFile>();
		if (starPoint.getVideos().size() > 0) {
			files.addAll(starPoint.getVideos());
		}
		if (starPoint.getPhotos().size() > 0) {
			files.addAll(starPoint.getPhotos());
		}
		if (starPoint.getMusics().size() > 0) {
			MediaEntity mfile = starPoint.getMusics().get(0);
			String url = mfile.getMediaDetails().get(0)
					.getPicUrl("300-150");
			if (!TextUtils.isEmpty(url)) {
				files.add(mfile);
			}
		}
		return files;
	}

	@Override
	public String toString() {
		// Reads fields directly rather than through the getters, so unset strings and lists print
		// as null instead of "" or an empty list.
		return "StarPoint [id=" + id + ", sid=" + sid + ", spDate=" + spDate
				+ ", title=" + title + ", content=" + content + ", photos="
				+ photos + ", musics=" + musics + ", videos=" + videos
				+ ", read=" + read + ", mtype=" + mtype + ", myVoices="
				+ myVoices + ", commentCount=" + commentCount + ", viewCount="
				+ viewCount + ", downCount=" + downCount + ", upCount="
				+ upCount + ", location=" + location + ", sdDate=" + sdDate
				+ ", count=" + count + ", user=" + user + ", tags="
				+ Arrays.toString(tags) + ", refVideos=" + refVideos
				+ ", refMusics=" + refMusics + ", origin=" + origin + "]";
	}

}
