package com.solralix.x63.data;

import com.solralix.x63.emoji.MotionItem;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.Commodity;
import com.solralix.x63.entity.UserInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The detail page of a sticker pack: the goods plus its designer, trial period, price (in cents)
 * and pictures.
 */
public class ShowCommodityDetail extends Commodity {

	private static final long serialVersionUID = -5573367707263305014L;

	private UserInfo designer;

	private String tryDays;

	private int price;

	private List<MotionItem> pictures = new ArrayList<MotionItem>();

	public UserInfo getDesigner() {
		if (designer == null) {
			designer = new UserInfo();
		}
		return designer;
	}

	public String getTryDays() {
		if (tryDays == null) {
			tryDays = "";
		}
		return tryDays;
	}

	public int getPrice() {
		return price;
	}

	/**
	 * The url of the cover in its "300-350" format.
	 */
	public String getFrontCover() {
		// Null when the goods have no cover item.
		return getCoverItem() == null ? null : getCoverItem().getPicture().getPicUrl("300-350");
	}

	public List<MotionItem> getPictures() {
		return pictures;
	}

	/**
	 * Fills from {aid, name, free, available, cover{}, designer{}, tryDays, price, list[]}.
	 */
	@Override
	public void fillOne(JSONObject object) {
		if (object == null) {
			return;
		}
		super.fillOne(object);
		designer = new UserInfo();
		designer.fillThis(object.optJSONObject("designer"));
		// Per org.json, a missing tryDays gives "" and a missing price gives 0.
		tryDays = object.optString("tryDays");
		price = object.optInt("price");
		// A new list replaces the old one, so a list taken earlier from getPictures no longer
		// changes.
		pictures = new ArrayList<MotionItem>();
		JSONArray array = object.optJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				MotionItem item = new MotionItem();
				// Every slot of the array adds an item, whatever the slot holds.
				item.fillOne(array.optJSONObject(i));
				pictures.add(item);
			}
		}
	}
}
