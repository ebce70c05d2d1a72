/*
 * Holds the logged-in account on top of UserInfo: permission codes, flags for linked accounts,
 * per-source version numbers, expiry values and an e-mail. fromLoginJson fills a given instance
 * from a login response and also copies maxBest into a static field of SolraLixDragonApp.
 * parseAuthority refreshes only the permission list. getRights creates the list on demand, so both
 * parsers and callers can use it without a null check.
 */
package com.solralix.x63.entity;

import com.solralix.x63.SolraLixDragonApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class AdminInfo extends UserInfo{


	private static final long serialVersionUID = 112342354L;

	public static final int RIGHT_ADMIN = 0;
	public static final int RIGHT_PASS = 101;
	public static final int RIGHT_UPDATA = 102;// 更新

	public static final int RIGHT_ADDSP = 103;// 置顶
	public static final int RIGHT_TITLE = 104;// 提出
	
	public static final int RIGHT_GET_TIMELINE_LIST = 100;
	
	public static final int RIGHT_DEL = 200;
	public static final int RIGHT_SAVEAPPIMG=300;
	public static final int RIGHT_LOCKAPPIMG=310;
	public static final int RIGHT_APPRAISE = 110;
	public static final int RIGHT_BEST = 111;
	
	
	
	/**
	 * None of the expiry fields or active are filled by fromLoginJson; they change only through
	 * their setters.
	 */
	private long qqExpire;
	private long sinaExpire;
	private long renrenExpire;
	private long facebookExpire;
	private int active;


	private int maxBest;
	
	public long getQqExpire() {
		return qqExpire;
	}
	public void setQqExpire(long qqExpire) {
		this.qqExpire = qqExpire;
	}
	public long getSinaExpire() {
		return sinaExpire;
	}
	public void setSinaExpire(long sinaExpire) {
		this.sinaExpire = sinaExpire;
	}
	public long getRenrenExpire() {
		return renrenExpire;
	}
	public void setRenrenExpire(long renrenExpire) {
		this.renrenExpire = renrenExpire;
	}
	public long getFacebookExpire() {
		return facebookExpire;
	}
	public void setFacebookExpire(long facebookExpire) {
		this.facebookExpire = facebookExpire;
	}
	public int getActive() {
		return active;
	}
	public void setActive(int active) {
		this.active = active;
	}
	public int getMaxBest() {
		return maxBest;
	}
	public void setMaxBest(int maxBest) {
		this.maxBest = maxBest;
	}
	/**
	 * Recreates the list if setRights(null) was called, so callers never get null.
	 */
	public ArrayList<Integer> getRights() {
		if (rights == null) {
			rights = new ArrayList<Integer>();
		}
		return rights;
	}


	public void setRights(ArrayList<Integer> rights) {
		this.rights = rights;
	}
	/**
	 * When SolraLixDragonApp.fortest is true this returns 1 whatever value is stored.
	 */
	public int getHasRegist() {
		if(SolraLixDragonApp.fortest)
			return 1;
		return hasRegist;
	}

	public void setHasRegist(int hasRegist) {
		this.hasRegist = hasRegist;
	}

	private ArrayList<Integer> rights = new ArrayList<Integer>();
	private int hasRegist=0;

	/**
	 * Clears first, so a response without "fcodes" leaves an empty list rather than the old
	 * rights; optInt turns a non-numeric entry into 0.
	 */
	public void parseAuthority(JSONObject json) {
		JSONArray authority = json.optJSONArray("fcodes");
		getRights().clear();
		if (authority != null) {
			int len = authority.length();
			for (int i = 0; i < len; i++) {
				getRights().add(authority.optInt(i));
			}
		}
	}

	/**
	 * Overwrites the given instance in place; a missing key gives "" for strings and 0 for
	 * numbers, so every has flag then ends up false.
	 */
	public static void fromLoginJson(AdminInfo rootInfo, JSONObject json) {

		JSONArray authority = json.optJSONArray("fcodes");
		rootInfo.getRights().clear();
		if (authority != null) {
			int len = authority.length();
			for (int i = 0; i < len; i++) {
				rootInfo.getRights().add(authority.optInt(i));
			}
		}
		// Id, nickname, head image, the versions, e-mail, registration flag and rcode all go
		// through setters, so getHasRegist's test override still applies on read.
		rootInfo.setId(json.optString("uid"));
		rootInfo.setNickname(json.optString("nick"));
		rootInfo.setHeadimage(json.optString("headface"));
		
		rootInfo.setContactVer(json.optInt("contactversion"));
		rootInfo.setSinaVer(json.optInt("sinaversion"));
		rootInfo.setRenrenVer(json.optInt("renrenversion"));
		rootInfo.setQqVer(json.optInt("qqversion"));
		rootInfo.setEmail(json.optString("email"));
		rootInfo.setHasRegist(json.optInt("hasregist"));
		rootInfo.setRcode(json.optInt("rcode"));
		rootInfo.setMaxBest(json.optInt("maxBest"));
		// Also sets the app-wide static maxBest, so code that reads SolraLixDragonApp.maxBest sees
		// the value from the last login parsed.
		SolraLixDragonApp.maxBest=json.optInt("maxBest");
		// Each has flag is true only when its key equals exactly 1, so a value of 2 yields false.
		// The mobile number is stored only when hasmobile is 1; otherwise the previous number is
		// kept.
		if(json.optInt("hasmobile")==1){
			rootInfo.setHasMobile(true);
			rootInfo.setMobile(json.optString("mobile"));
		}else{
			rootInfo.setHasMobile(false);
		}if(json.optInt("hassina")==1){
			rootInfo.setHasSina(true);
		}else{
			rootInfo.setHasSina(false);
		}if(json.optInt("hasrenren")==1){
			rootInfo.setHasRenren(true);
		}else{
			rootInfo.setHasRenren(false);
		}if(json.optInt("hasqq")==1){
			rootInfo.setHasQQ(true);
		}else{
			rootInfo.setHasQQ(false);
			
		}if(json.optInt("hasemail")==1){
			rootInfo.setHasEmail(true);
		}else{
			rootInfo.setHasEmail(false);
		}

		// Reset first, then set when isfirst is above 0; unlike the has flags, any positive value
		// such as 2 counts.
		rootInfo.setFirstSNSLogin(false);
		if(json.optInt("isfirst") > 0){
			rootInfo.setFirstSNSLogin(true);
		}
	}

	private boolean hasSina;
	private boolean hasQQ;
	private boolean hasRenren;
	private boolean hasMobile;
	private boolean hasEmail;
	private boolean isFirstSNSLogin; //第三方是否第一次登录

	public boolean isHasEmail() {
		return hasEmail;
	}

	public void setHasEmail(boolean hasEmail) {
		this.hasEmail = hasEmail;
	}

	/**
	 * fromLoginJson does not set emailVer, so it keeps its prior value.
	 */
	private int emailVer;
	private int contactVer;
	private int sinaVer;
	private int renrenVer;
	private int qqVer;
	private String email = "";
	
	public int getEmailVer() {
		return emailVer;
	}

	public void setEmailVer(int emailVer) {
		this.emailVer = emailVer;
	}

	public int getContactVer() {
		return contactVer;
	}

	public void setContactVer(int contactVer) {
		this.contactVer = contactVer;
	}

	public int getSinaVer() {
		return sinaVer;
	}

	public void setSinaVer(int sinaVer) {
		this.sinaVer = sinaVer;
	}

	public int getRenrenVer() {
		return renrenVer;
	}

	public void setRenrenVer(int renrenVer) {
		this.renrenVer = renrenVer;
	}

	public int getQqVer() {
		return qqVer;
	}

	public void setQqVer(int qqVer) {
		this.qqVer = qqVer;
	}

	public boolean isHasSina() {
		return hasSina;
	}

	public void setHasSina(boolean hasSina) {
		this.hasSina = hasSina;
	}

	public boolean isHasQQ() {
		return hasQQ;
	}

	public void setHasQQ(boolean hasQQ) {
		this.hasQQ = hasQQ;
	}

	public boolean isHasRenren() {
		return hasRenren;
	}

	public void setHasRenren(boolean hasRenren) {
		this.hasRenren = hasRenren;
	}

	public boolean isHasMobile() {
		return hasMobile;
	}

	public void setHasMobile(boolean hasMobile) {
		this.hasMobile = hasMobile;
	}

	/**
	 * setEmail accepts null, so this maps null to "" for callers.
	 */
	public String getEmail() {
		return email == null ? "" : email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean isFirstSNSLogin() {
		return isFirstSNSLogin;
	}

	public void setFirstSNSLogin(boolean isfirst) {
		this.isFirstSNSLogin = isfirst;
	}
	
	public void setHasFace(boolean hasFace){
		this.hasFace = hasFace;
	}
	
	public boolean isHasFace(){
		return this.hasFace;
	}
	
	private boolean hasFace;


	/**
	 * Leaves out the rights, the expiry values, maxBest, active and hasFace.
	 */
	@Override
	public String toString() {
		return "AdminInfo [hasSina=" + hasSina + ", hasQQ=" + hasQQ
				+ ", hasRenren=" + hasRenren + ", hasMobile=" + hasMobile
				+ ", hasEmail=" + hasEmail + ", isFirstSNSLogin="
				+ isFirstSNSLogin + ", email=" + email + ", contactVer="
				+ contactVer + ", sinaVer=" + sinaVer + ", renrenVer="
				+ renrenVer + ", qqVer=" + qqVer + ", emailVer=" + emailVer
				+ ", hasRegist=" + hasRegist + "]";
	}
	
	
	
	
}
