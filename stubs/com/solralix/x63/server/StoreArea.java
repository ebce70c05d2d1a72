// Stand-in for the app's own server (stubs/server): the store. A sticker pack's detail and its
// pictures, buying a pack or VIP with the coins a user holds (the price comes off his balance,
// xcoinRest, and adds to what he spent, xcoinSum; too few coins answer 403), the VIP price list,
// and the recharge pages. Recharging is billing: its stand-in pages never take money and end at
// the payment host's failure flag (or an unpaid order for the Alipay client), so no coins are added.
package com.solralix.x63.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreArea {

	/** Where a payment page ends: the app reads ft=1 as paid and ft=-1 as not paid. */
	static final String UNPAID = "http://www.payhost.example/xpay/flag.html?ft=-1";

	static void register(Router r) {
		r.on("aimoji/info.json", StoreArea::packDetail);		// Constants.GETCOMMODITYDETAIL
		r.on("aimoji/detail.json", StoreArea::packPictures);	// Constants.GETEMOJIPCKDETAIL
		r.on("pay/emoji.json", StoreArea::buyPack);				// Constants.BUY_EMOJI
		r.on("pay/vipprices.json", StoreArea::vipPrices);		// Constants.GETVIPPRICELIST
		r.on("pay/vip.json", StoreArea::buyVip);				// Constants.BUY_VIP
		r.on("ixpay/select.html", StoreArea::paySelect);		// Constants.PAY_SELECT_PAGE
		r.on("ixpay/alipay.html", StoreArea::billing);			// Constants.ALIPAY_RECHARGE
		r.on("ixpay/yeepay.html", StoreArea::billing);			// Constants.YEE_PAY_RECHARE
		r.on("ixpay/alipayclient.html", StoreArea::clientOrder);	// Constants.ALIPAY_CLIENT_RECHARGE
	}

	/** The pack's pictures {aid, adid, mediaDetail} in the formats given. */
	private static JSONArray pictures(Request req, JSONObject s, String formats) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray items = s.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = new JSONObject();
			item.put("aid", s.getString("aid"));
			item.put("adid", items.getString(i));
			item.put("mediaDetail", Views.atom(req, items.getString(i), formats));
			list.put(item);
		}
		return list;
	}

	/** uid, token, aid, cmtfs: the pack as the catalogue shows it, with designer, tryDays, price and list[picture]. */
	static Reply packDetail(Request req) throws JSONException {
		JSONObject s = req.store.find("stickers", "aid", req.get("aid"));
		if (s == null) {
			return Reply.status(404);
		}
		JSONObject json = StartArea.stickerPack(req, s, req.user(), req.get("cmtfs"));
		json.put("designer", json.get("author"));
		json.put("tryDays", s.optString("tryDays", "30"));
		json.put("list", pictures(req, s, req.get("cmtfs")));
		return Reply.ok(json);
	}

	/** uid, token, aid, mtfs: {aimojidetails[picture]}, for a pack the user may use only. */
	static Reply packPictures(Request req) throws JSONException {
		JSONObject s = req.store.find("stickers", "aid", req.get("aid"));
		if (s == null) {
			return Reply.status(404);
		}
		if (StartArea.stickerPack(req, s, req.user(), "").getInt("available") != 1) {
			return Reply.status(403);
		}
		return Reply.ok(new JSONObject().put("aimojidetails", pictures(req, s, req.get("mtfs"))));
	}

	/** Takes price coins from u: false when he holds too few. The reply's xpurchase otherwise. */
	static JSONObject pay(Request req, JSONObject u, int xptype, int price) throws JSONException {
		if (u.optInt("xcoinRest") < price) {
			return null;
		}
		u.put("xcoinRest", u.optInt("xcoinRest") - price);
		u.put("xcoinSum", u.optInt("xcoinSum") + price);
		JSONObject p = new JSONObject();
		p.put("id", String.valueOf(req.store.newId()));
		p.put("uid", u.getString("uid"));
		p.put("xptype", xptype);
		p.put("price", price);
		p.put("createTime", System.currentTimeMillis());
		req.store.list("purchases").add(p);
		return new JSONObject().put("xpurchase", p);
	}

	/**
	 * uid, token, xptype, aid, rkey: buys the pack at the store price of xptype (the VIP price for
	 * a VIP). 403 too few coins; 409 a free, VIP or already bought pack.
	 */
	static Reply buyPack(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		JSONObject s = req.store.find("stickers", "aid", req.get("aid"));
		JSONObject price = req.store.find("prices", "xptype", req.get("xptype"));
		if (s == null || price == null) {
			return Reply.status(404);
		}
		if (s.optInt("free") == 1 || s.optInt("vip") == 1 || Store.contains(u.optJSONArray("owned"), s.getString("aid"))) {
			return Reply.status(409);
		}
		JSONObject paid = pay(req, u, price.getInt("xptype"), u.optInt("vip") == 1 ? price.getInt("vprice") : price.getInt("price"));
		if (paid == null) {
			return Reply.status(403);
		}
		JSONArray owned = u.optJSONArray("owned");
		u.put("owned", (owned == null ? new JSONArray() : owned).put(s.getString("aid")));
		return Reply.ok(paid);
	}

	/** uid, token: {rest, vips[{title, intro, price, xptype}]} from the seed's vipPrices. */
	static Reply vipPrices(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		JSONArray vips = new JSONArray();
		for (JSONObject v : req.store.list("vipPrices")) {
			vips.put(new JSONObject(v.toString()));
		}
		return Reply.ok(new JSONObject().put("rest", u.optInt("xcoinRest")).put("vips", vips));
	}

	/** uid, token, xptype, rkey: buys the VIP time of xptype; VIP from now, or from its end for a VIP. 403 too few coins. */
	static Reply buyVip(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return Reply.status(401);
		}
		JSONObject v = req.store.find("vipPrices", "xptype", req.get("xptype"));
		if (v == null) {
			return Reply.status(404);
		}
		JSONObject paid = pay(req, u, v.getInt("xptype"), v.getInt("price"));
		if (paid == null) {
			return Reply.status(403);
		}
		long from = Math.max(System.currentTimeMillis(), u.optInt("vip") == 1 ? u.optLong("vipEndDate") : 0);
		u.put("vip", 1);
		u.put("vlevel", Math.max(1, u.optInt("vlevel")));
		u.put("vipEndDate", from + v.optInt("days") * 86400000L);
		return Reply.ok(paid);
	}

	/** uid, token, appid: the recharge choice, a link to each payment page. */
	static Reply paySelect(Request req) {
		String q = "?uid=" + req.get("uid") + "&amp;token=" + req.get("token") + "&amp;amount=";
		StringBuilder html = new StringBuilder("<html><body><h3>米币充值</h3>");
		for (int amount : new int[] { 100, 500 }) {
			html.append("<p><a href=\"").append(req.base).append("ixpay/alipay.html").append(q).append(amount)
					.append("\">支付宝充值").append(amount).append("米</a></p>");
		}
		html.append("<p><a href=\"").append(req.base).append("ixpay/alipayclient.html").append(q).append(100)
				.append("\">支付宝客户端充值100米</a></p>");
		html.append("<p><a href=\"").append(req.base).append("ixpay/yeepay.html").append(q).append(100)
				.append("\">易宝充值100米</a></p></body></html>");
		return Reply.html(html.toString());
	}

	/** Where the Alipay client takes over the order xcid: the app hands it to the Alipay client. */
	static final String CLIENT_ORDER = "http://www.payhost.example/ixpay/alipayflag.html?xcid=";

	/**
	 * uid, token, amount: an unpaid order for the Alipay client (kept in "orders"); the page goes
	 * on to the client's flag with its id. The client (billing) never pays it.
	 */
	static Reply clientOrder(Request req) throws JSONException {
		JSONObject u = req.user();
		if (u == null) {
			return billing(req);
		}
		JSONObject order = new JSONObject();
		order.put("xcid", String.valueOf(req.store.newId()));
		order.put("uid", u.getString("uid"));
		order.put("amount", req.getInt("amount", 0));
		order.put("paid", false);
		req.store.list("orders").add(order);
		String to = CLIENT_ORDER + order.getString("xcid");
		return Reply.html("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + to + "\"></head><body><a href=\"" + to
				+ "\">打开支付宝</a></body></html>");
	}

	/** A payment page: billing is not reachable here, so nothing is paid and it ends at the failure flag. */
	static Reply billing(Request req) {
		return Reply.html("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + UNPAID
				+ "\"></head><body>未支付：此处无法连接支付服务。<a href=\"" + UNPAID + "\">返回</a></body></html>");
	}
}
