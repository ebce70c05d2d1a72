package com.solralix.x63.http;

import com.solralix.x63.SolraLixDragonApp;

/**
 * App settings read from the manifest and the server, the keys of outside services, and every
 * server URL. The URL fields are rebuilt from the hosts by setBaseUrl(), setBasePublishUrl() and
 * setBaseWebUrl(), which SolraLixDragonApp.readAppPackInfo calls once the hosts are known.
 */
public class Constants {

	// ---------------------------------------------------------------- settings
	/** Star app id (manifest "pid" without its first character, or the last chosen app). */
	public static String PID;
	/** UMENG_CHANNEL meta-data; sent as pname. */
	public static String PACKAGENAME;
	/** starname meta-data; sent as name to GETSPLASH. */
	public static String NAME;
	/** The star's square id, sent as sid. */
	public static String SID = "";
	/** Server language; null leaves lgg out of the URLs. */
	public static Integer LANGUAGE;
	/** Host of the web pages. */
	public static String BASE_WEB_URL = "";

	// ---------------------------------------------------------------- outside services (no keys here)
	public static String WEIXINKEY = "";
	/**
	 * These keys start empty and are set at run time. Code that reads them earlier gets "", never
	 * null.
	 */
	public static String WEIBOKEY = "";
	public static String WEIBOCONSUMER = "";
	public static String WEIBOURL = "";
	/** Twitter consumer key and secret. */
	public static String CONSUMER_KEY = "";
	public static String CONSUMER_SECRET = "";
	public static String FACEBOOK_APPID = "";
	public static String qqKey = "";
	public static String umengKey = "";
	/** Online-config Umeng key; empty uses umengKey, "null" turns analytics off. */
	public static String dynamicUmengKey = "";

	// ---------------------------------------------------------------- MiLa singing app
	public static final String MILA_PACKAGENAME = "com.solralix.snake";
	/** MiLa ranking category. */
	public static String cid = "0";

	// ---------------------------------------------------------------- API (BASE_URL), GET
	// app, device and user
	public static String CREATEIMSI;		// register the device, reply uid/token/user
	public static String USERINFO;			// a user's profile
	public static String UPDATELOCATION;	// report the user's location
	public static String BINDSNS;			// bind a third-party sign-in to the device user
	public static String UPDATEINFO;		// app update check
	public static String GETSPLASH;			// splash, token, language and resource versions
	public static String GETSTARINFO;		// the star's fan count
	public static String GETMAINAPP_SQUARE;	// outside-service keys and the level table
	public static String GETSQUARE;			// the square: tabs, store prices, title images
	public static String APP_SWITCH_URL;	// record a switch to another star app (buildMainURL)
	public static String GOTAPPSCORES;		// score apps (markets)
	public static String OFFERWALL_ADD;		// add offer-wall score
	public static String SEARCH_FANS;		// search users by nick
	public static String GETGIFTUSERLIST;	// friends a gift can go to
	public static String MYCOLLECT;			// own collection
	public static String OTHER_COLLECT;		// another user's collection
	public static String GETRICHERSLIST;	// coin rank
	public static String SIGN;				// daily sign-in
	public static String SIGN_URL;			// sign-in list of the user's apps
	public static String REPORT;			// report a post or comment
	// stickers
	public static String GETEMOJIPCK;		// sticker pack catalogue
	public static String GETEMOJIPCKDETAIL;	// one pack's images
	// private letters
	public static String SEND;				// send a letter
	public static String GETRECENTS;		// recent conversations
	public static String GETNEWS_LETTER;	// new letters (polled)
	public static String NOTE_GETS;			// one conversation's letters
	public static String DELS;				// delete letters
	public static String DELALL;			// delete a conversation
	// fan groups
	public static String SENDTUANMSG;		// send a group message
	public static String GETMESSAGES;		// group message history
	public static String GETNEWFMESSAGES;	// new group messages (polled)
	public static String GET_ALL_NEWFTUAN_MSG;	// new messages of all groups (buildSpecialURL)
	public static String DELMESSAGE;		// delete a group message
	public static String CREATE_GROUP;		// create a group
	public static String MODIFY_GROUP;		// edit a group
	public static String ACCEPTINVITED;		// accept a group invitation
	public static String DENYINVITED;		// refuse a group invitation
	public static String ACCEPTAPPLY;		// accept a join request
	public static String DENYAPPLY;			// refuse a join request
	// messages
	public static String MSGREAD;			// mark a notice read
	// posts, comments, votes, pictures
	public static String GETSPD;			// post detail
	public static String DOACTION;			// act on a post (up and the like)
	public static String NEWSREADED;		// mark a post read
	public static String REMOVEPOINT;		// remove a post
	public static String PASSSPS;			// pass posts under review
	public static String DELSPS;			// delete posts under review
	public static String GETMSPS;			// posts under review
	public static String PUSH_NEWS;			// push a post
	public static String GETHOTCOMMENT;		// comments of a post
	public static String ADDCOMMENT;		// add a comment
	public static String UPCOMMENT;			// up a comment
	public static String DELCOMMENT;		// delete a comment
	public static String TASKMAN_DELCOMMENT;	// delete a comment as task manager
	public static String GETVOTES;			// vote rank
	public static String PICTUREPK;			// photo PK rank
	public static String LIKEACT;			// like a picture
	public static String UNLIKE;			// unlike a picture
	// payments with coins
	public static String BUY_EMOJI;			// buy a sticker pack
	public static String BUY_FLOWER;		// buy flowers for a post
	public static String BUY_VIP;			// buy VIP
	public static String DOWNLOAD_MEDIA;	// buy a media download
	public static String EXTEND_GROUP_URL;	// extend a group
	// MiLa
	public static String MILA_SINGER_RANK;	// MiLa singer rank
	// network tasks (http/task)
	public static String MODIFY_USERINFO;	// change a field of the own profile
	public static String GETHOMEDAYS;	// a user's posts by day
	public static String FOLLOW;	// follow a user
	public static String UNFOLLOW;	// unfollow a user
	public static String FORBID_USER;	// forbid a user to post (admin)
	public static String UNFORBID_USER;	// lift a user's ban (admin)
	public static String GETVISITORS;	// visitors of a homepage
	public static String GETMASTERS;	// hall masters of the star app
	public static String FEEDBACK;	// send feedback / a master application
	public static String GETFANSTOP;	// fans ranked by score
	public static String GOTSCORES;	// the user's score tasks
	public static String INSTALLAPPS;	// report installed partner apps
	public static String GETSCOREAPPS;	// partner apps that give score
	public static String GETADLIST;	// discovery channels
	public static String GETFOLLOWEDAPPS;	// star apps a user follows
	public static String ATTENTION;	// follow a star app
	public static String UNATTENTION;	// unfollow a star app
	public static String GETMYFTUANLIST;	// followed and hot star apps (hub)
	public static String START_MILA;	// the MiLa app was opened
	public static String LOCK_SPLASH;	// keep or free the own splash picture
	public static String SET_SPLASH;	// set a picture as own splash
	public static String GETALBUMSINFO;	// a user's album length and version
	public static String ADD_ALBUMIMAGE;	// add pictures to the own album
	public static String DEL_ALBUMIMAGE;	// delete a picture of the own album
	public static String GETNOTICES;	// the user's notices
	public static String GETADMINNOTICES;	// task posts waiting for review
	public static String ADMIN_INSPECT;	// review a task post
	public static String ADDGOOD;	// add a post to the best posts
	public static String GETFREADERS;	// flower givers of a post
	public static String GETGIFTSENDERS;	// gift senders of a square
	public static String GETGIFTSENDCOUNT;	// senders of one gift kind
	public static String SHARE;	// share a post to SNS
	public static String SHARE_APP;	// share the app invitation to SNS
	public static String GETCOMMODITYDETAIL;	// a sticker pack's detail
	public static String GETVIPPRICELIST;	// VIP prices and balance
	public static String GETFLOWERLIST;	// flower prices
	public static String GETDOWNLOADLIST;	// media bought for download
	public static String GETFTMEMBERS;	// a group's members
	public static String GETFANS_TOINVITE;	// fans that can be invited
	public static String INVITE_TO_FTUAN;	// invite users into a group
	public static String REMOVE_FTMEMBERS;	// remove members (owner)
	public static String APPLY_GROUP;	// ask to join a group
	public static String DEL_GROUP;	// disband a group (owner)
	public static String QUIT_GROUP;	// leave a group
	public static String TOP_GROUP;	// pin a group
	public static String SET_PUSHMESSAGE;	// a group's message push
	// fragments (square pages, user lists, groups)
	public static String GETSPS;			// one page of a square tab's posts (tag, spid, size)
	public static String GETFOLLOWS;		// a user's follows (type 0) or fans (type 1)
	public static String GETAROUNDERS;		// users near the current user
	public static String SIGN_RANK;			// sign-in streak ranking
	public static String GETAPPADMINS;		// the star app's admins and masters
	public static String GETMYFTUAN;		// the user's groups: mines, tops, joins, list
	public static String GETHOTFTUAN;		// hot groups
	public static String SEARCHFTUAN;		// search groups by name
	public static String GETDAILYTASKS;		// today's score tasks (types[]: type, score, got)

	// ---------------------------------------------------------------- publish (BASE_PUBLISH_URL), POST
	public static String PUBLISH;			// publish photos/voice to a board
	public static String PUBLISHNEWS;		// publish a news post
	public static String ADMIN_PUBLISHNEWS;	// publish a news post as admin
	public static String UPDATESP;			// edit a post
	public static String UPDATETITLE;		// edit a post's title
	public static String UPLOADFILE;		// upload a file (multipart), reply mid

	// ---------------------------------------------------------------- web pages (BASE_WEB_URL)
	public static String APP_URL;			// app download / invite page
	public static String GAME_URL;			// games page, "?tuid=" is appended
	public static String GUIDEPUB_URL;		// publishing help
	public static String MANAGE_URL;		// club management
	public static String MGIFTS;			// gift box, ends in "?"
	public static String PAY_SELECT_PAGE;	// recharge choice, ends in "?"
	public static String SIGN_WEB_URL;		// sign-in page, "?appid=" is appended
	public static String HELP_URL;			// help page
	public static String WORLDCUP_VOTE_URL;	// world-cup vote page
	/** Share page of a post: + id + "/" + PID + "/s.html". */
	public static final String NEWS_SHARE_URL = "http://www.starshare.example/starline/sd/";

	// ---------------------------------------------------------------- links matched in web pages
	public static final String URL_HOMEPAGE = "common/homepage.html";
	public static final String ALIPAY_CLIENT_RECHARGE = "ixpay/alipayclient.html";
	public static final String ALIPAY_RECHARGE = "ixpay/alipay.html";
	public static final String YEE_PAY_RECHARE = "ixpay/yeepay.html";

	/**
	 * Must run after SolraLixDragonApp.BASE_URL is set, and again whenever it changes. Until then
	 * every API field here is null, and joining a string to a null host gives a URL that starts
	 * with "null".
	 */
	public static void setBaseUrl() {
		// The host is read once, and each path is appended to it as it is, so BASE_URL must end
		// with "/". For example, "h/" + "user/info.json" gives "h/user/info.json".
		String b = SolraLixDragonApp.BASE_URL;
		CREATEIMSI = b + "user/createimsi.json";
		USERINFO = b + "user/info.json";
		UPDATELOCATION = b + "user/updatelocation.json";
		BINDSNS = b + "user/bindsns.json";
		UPDATEINFO = b + "app/updateinfo.json";
		GETSPLASH = b + "app/splash.json";
		GETSTARINFO = b + "app/starinfo.json";
		GETMAINAPP_SQUARE = b + "app/mainapp.json";
		GETSQUARE = b + "app/square.json";
		APP_SWITCH_URL = b + "app/switch.json";
		GOTAPPSCORES = b + "app/scoreapps.json";
		OFFERWALL_ADD = b + "score/offerwall.json";
		SEARCH_FANS = b + "user/search.json";
		GETGIFTUSERLIST = b + "user/giftusers.json";
		MYCOLLECT = b + "user/mycollect.json";
		OTHER_COLLECT = b + "user/othercollect.json";
		GETRICHERSLIST = b + "rank/richers.json";
		SIGN = b + "sign/sign.json";
		SIGN_URL = b + "sign/list.json";
		REPORT = b + "report/add.json";
		GETEMOJIPCK = b + "aimoji/list.json";
		GETEMOJIPCKDETAIL = b + "aimoji/detail.json";
		SEND = b + "letter/send.json";
		GETRECENTS = b + "letter/recents.json";
		GETNEWS_LETTER = b + "letter/news.json";
		NOTE_GETS = b + "letter/gets.json";
		DELS = b + "letter/dels.json";
		DELALL = b + "letter/delall.json";
		SENDTUANMSG = b + "ftuan/send.json";
		GETMESSAGES = b + "ftuan/messages.json";
		GETNEWFMESSAGES = b + "ftuan/newmessages.json";
		GET_ALL_NEWFTUAN_MSG = b + "ftuan/allnewmessages.json";
		DELMESSAGE = b + "ftuan/delmessage.json";
		CREATE_GROUP = b + "ftuan/create.json";
		MODIFY_GROUP = b + "ftuan/modify.json";
		ACCEPTINVITED = b + "ftuan/acceptinvited.json";
		DENYINVITED = b + "ftuan/denyinvited.json";
		ACCEPTAPPLY = b + "ftuan/acceptapply.json";
		DENYAPPLY = b + "ftuan/denyapply.json";
		MSGREAD = b + "message/read.json";
		GETSPD = b + "sp/detail.json";
		DOACTION = b + "sp/doaction.json";
		NEWSREADED = b + "sp/readed.json";
		REMOVEPOINT = b + "sp/remove.json";
		PASSSPS = b + "sp/pass.json";
		DELSPS = b + "sp/del.json";
		GETMSPS = b + "sp/verifylist.json";
		PUSH_NEWS = b + "sp/push.json";
		GETHOTCOMMENT = b + "comment/list.json";
		ADDCOMMENT = b + "comment/add.json";
		UPCOMMENT = b + "comment/up.json";
		DELCOMMENT = b + "comment/del.json";
		TASKMAN_DELCOMMENT = b + "comment/taskmandel.json";
		GETVOTES = b + "vote/rank.json";
		PICTUREPK = b + "photo/pk.json";
		LIKEACT = b + "photo/like.json";
		UNLIKE = b + "photo/unlike.json";
		BUY_EMOJI = b + "pay/emoji.json";
		BUY_FLOWER = b + "pay/flower.json";
		BUY_VIP = b + "pay/vip.json";
		DOWNLOAD_MEDIA = b + "pay/media.json";
		EXTEND_GROUP_URL = b + "pay/extendgroup.json";
		MILA_SINGER_RANK = b + "mila/singerrank.json";
		MODIFY_USERINFO = b + "user/modify.json";
		GETHOMEDAYS = b + "user/homedays.json";
		FOLLOW = b + "user/follow.json";
		UNFOLLOW = b + "user/unfollow.json";
		FORBID_USER = b + "user/forbid.json";
		UNFORBID_USER = b + "user/unforbid.json";
		GETVISITORS = b + "user/visitors.json";
		GETMASTERS = b + "user/masters.json";
		FEEDBACK = b + "feedback/add.json";
		GETFANSTOP = b + "rank/fans.json";
		GOTSCORES = b + "score/got.json";
		INSTALLAPPS = b + "score/installapps.json";
		// GETSCOREAPPS (partnerapps.json) and GOTAPPSCORES (scoreapps.json) are different
		// endpoints despite their similar names.
		GETSCOREAPPS = b + "app/partnerapps.json";
		GETADLIST = b + "app/channels.json";
		GETFOLLOWEDAPPS = b + "app/followedapps.json";
		ATTENTION = b + "app/follow.json";
		UNATTENTION = b + "app/unfollow.json";
		GETMYFTUANLIST = b + "app/myapps.json";
		START_MILA = b + "mila/start.json";
		LOCK_SPLASH = b + "splash/lock.json";
		SET_SPLASH = b + "splash/set.json";
		GETALBUMSINFO = b + "album/info.json";
		ADD_ALBUMIMAGE = b + "album/add.json";
		DEL_ALBUMIMAGE = b + "album/del.json";
		GETNOTICES = b + "message/notices.json";
		GETADMINNOTICES = b + "task/notices.json";
		ADMIN_INSPECT = b + "task/inspect.json";
		ADDGOOD = b + "sp/addgood.json";
		GETFREADERS = b + "sp/freaders.json";
		GETGIFTSENDERS = b + "gift/senders.json";
		GETGIFTSENDCOUNT = b + "gift/sendcount.json";
		SHARE = b + "share/sp.json";
		SHARE_APP = b + "share/app.json";
		// The sticker pack detail shares the aimoji folder with GETEMOJIPCK and GETEMOJIPCKDETAIL,
		// but uses its own file.
		GETCOMMODITYDETAIL = b + "aimoji/info.json";
		GETVIPPRICELIST = b + "pay/vipprices.json";
		GETFLOWERLIST = b + "pay/flowerprices.json";
		GETDOWNLOADLIST = b + "pay/downloads.json";
		GETFTMEMBERS = b + "ftuan/members.json";
		GETFANS_TOINVITE = b + "ftuan/invitefans.json";
		INVITE_TO_FTUAN = b + "ftuan/invite.json";
		REMOVE_FTMEMBERS = b + "ftuan/removemembers.json";
		APPLY_GROUP = b + "ftuan/apply.json";
		DEL_GROUP = b + "ftuan/del.json";
		QUIT_GROUP = b + "ftuan/quit.json";
		TOP_GROUP = b + "ftuan/top.json";
		SET_PUSHMESSAGE = b + "ftuan/pushmessage.json";
		GETSPS = b + "sp/list.json";
		GETFOLLOWS = b + "user/follows.json";
		GETAROUNDERS = b + "user/arounders.json";
		SIGN_RANK = b + "sign/rank.json";
		GETAPPADMINS = b + "app/admins.json";
		GETMYFTUAN = b + "ftuan/mine.json";
		GETHOTFTUAN = b + "ftuan/hot.json";
		SEARCHFTUAN = b + "ftuan/search.json";
		GETDAILYTASKS = b + "score/dailytasks.json";
	}

	/**
	 * Same rule for BASE_PUBLISH_URL: these six fields stay null until it is set and this is
	 * called.
	 */
	public static void setBasePublishUrl() {
		String b = SolraLixDragonApp.BASE_PUBLISH_URL;
		PUBLISH = b + "publish/photo.json";
		PUBLISHNEWS = b + "publish/news.json";
		ADMIN_PUBLISHNEWS = b + "publish/adminnews.json";
		UPDATESP = b + "publish/updatesp.json";
		UPDATETITLE = b + "publish/updatetitle.json";
		// Uploads go to the publish host, not BASE_URL.
		UPLOADFILE = b + "upload/file.json";
	}

	public static void setBaseWebUrl() {
		// BASE_WEB_URL belongs to this class and defaults to "". A call before the host is set
		// therefore gives bare relative paths such as "help/index.html", not null-prefixed ones.
		String b = BASE_WEB_URL;
		APP_URL = b + "app/download.html";
		GAME_URL = b + "game/index.html";
		GUIDEPUB_URL = b + "help/guidepub.html";
		MANAGE_URL = b + "manage/index.html";
		// The trailing "?" lets callers append "key=value" pairs directly. The same applies to
		// PAY_SELECT_PAGE below.
		MGIFTS = b + "gift/mgifts.html?";
		PAY_SELECT_PAGE = b + "ixpay/select.html?";
		// This one has no "?", because callers add "?appid=" themselves.
		SIGN_WEB_URL = b + "sign/index.html";
		HELP_URL = b + "help/index.html";
		// WorldCupVoteFragment appends "?sid=", so this URL must not carry a query of its own.
		WORLDCUP_VOTE_URL = b + "vote/worldcup.html";
	}

	/**
	 * "mm:ss" or "hh:mm:ss" to seconds; 0 when the text is not a time.
	 */
	public static int fromFormatedTime(String time) {
		int seconds = 0;
		// null gives 0, the same as any text that is not a time.
		if (time == null) {
			return 0;
		}
		try {
			// Each part is one base-60 digit. "01:02:03" gives ((1)*60+2)*60+3 = 3723 and "03:05"
			// gives 185. Any number of parts is accepted, so "7" gives 7. split drops trailing
			// empty parts, so "1:" gives 1.
			for (String part : time.trim().split(":")) {
				// Parts are not range-checked: "1:75" gives 135, and a sign is accepted, so
				// "-1:30" gives -30. Totals beyond int range wrap around without an error.
				seconds = seconds * 60 + Integer.parseInt(part.trim());
			}
		} catch (NumberFormatException e) {
			// An empty or non-numeric part, as in "", "1::2" or "ab:12", gives 0 for the whole
			// text rather than a partial sum.
			return 0;
		}
		return seconds;
	}
}
