/*
 * Parses a VIP price response into a "rest" count and a list of VipPrice entries, one built per
 * element of the "vips" array.
 */
package com.solralix.x63.data;

import com.solralix.x63.entity.VipPrice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipPriceListEntity implements Serializable {
    private static final long serialVersionUID = 4641381070409588669L;

    private int rest;
     
    private List<VipPrice> vips=new ArrayList<VipPrice>();
    
    /**
     * A missing "rest" becomes 0. Entries are appended in array order, so a second call adds to
     * the list rather than replacing it. A missing or empty array leaves the list unchanged.
     */
    public void fillThis(JSONObject json) {
        rest=json.optInt("rest");
        JSONArray vipArray=json.optJSONArray("vips");
        if (vipArray!=null&&vipArray.length()>0) {
            for (int i = 0; i < vipArray.length(); i++) {
                VipPrice vp=new VipPrice();
                vp.fillThis(vipArray.optJSONObject(i));
                vips.add(vp);
            }
        }
    }

    public int getRest() {
        return rest;
    }

    public void setRest(int rest) {
        this.rest = rest;
    }

    public List<VipPrice> getVips() {
        return vips;
    }

    public void setVips(List<VipPrice> vips) {
        this.vips = vips;
    }
    
    

}
