/*
 * Serializable record of one sticker motion: its aid, adid, picture file and vip and free flags.
 * fillOne fills aid, adid and picture from a JSON object. getPicture creates an empty XFile when
 * none is set, so callers never get null from it.
 */
package com.solralix.x63.emoji;

import android.content.Context;

import com.solralix.x63.entity.XFile;

import java.io.Serializable;

import org.json.JSONObject;

public class MotionItem implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances keep reading back as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -38006810151342687L;
    
    private String aid;
    private String adid;
    private XFile picture;
    private int vip,free;

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public MotionItem() {

    }

    /**
     * Lazily creates an empty XFile, so a chain like getPicture().getPicUrl(...) does not fail on
     * a null picture.
     */
    public XFile getPicture() {
        if(picture==null){
            picture = new XFile();
        }
        return picture;
    }

    public void setPicture(XFile picture) {
        this.picture = picture;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    /**
     * A null argument leaves every field unchanged. Otherwise, missing "adid" or "aid" keys become
     * empty strings through optString. picture is always replaced, and filled only when
     * "mediaDetail" is an object. vip and free are not read.
     */
    public void fillOne(JSONObject o) {
        if(o!=null){
            adid = o.optString("adid");
            aid = o.optString("aid");
            picture = new XFile();
            JSONObject picObj = o.optJSONObject("mediaDetail");
            if(picObj!=null){
                picture.fillAtom(picObj);
            }
        }
    }

    @Override
    public String toString() {
        return "MotionItem [aid=" + aid + ", adid=" + adid + ", picture="
                + picture + "]";
    }

    public void gotoBigPic(Context context){

    }
}
