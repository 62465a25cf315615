// Part of the backend stand-in: a replacement for the app's real server, which can't be had.
package com.example.backend;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import com.example.backend.BackendServer.Req;
import com.example.backend.Store.Member;
import com.example.backend.Store.MemberCoupon;
import com.example.backend.Store.Task;

/**
 * The web pages replies link to, under /page/…, for GET (WebView) and POST (Jsoup reads the
 * title). Coupon and game pages talk to the app through smt:// links: pickup makes the app call
 * btnsub(loginName), which claims the coupon at /claimCoupon and then goes to smt://success or
 * smt://false?message=…; calltel, shareGame and inviteFriend links too.
 */
class Pages {
	final Store st;

	Pages(Store st) {
		this.st = st;
	}

	/** The page at /page/<name>, or null. */
	String page(String name, Req r) throws Exception {
		String kind = name.contains("/") ? name.substring(0, name.indexOf('/')) : name;
		String id = name.substring(kind.length()).replace("/", "");
		String member = r.fields.getOrDefault("id_member", "").trim();
		JSONObject texts = st.data.getJSONObject("pages");
		switch (kind) {
		case "rebate":
			return text(texts.getJSONObject("rebate_explain"));
		case "agreement":
		case "app":
			return text(texts.getJSONObject(kind));
		case "invite": {
			Member from = st.memberById(r.fields.get("from"));
			JSONObject t = texts.getJSONObject("invite");
			return html(t.getString("title"), (from == null || from.name.isEmpty() ? "" : "<p>邀请人：" + esc(from.name) + "</p>") + t.getString("body"));
		}
		case "ad": {
			JSONObject a = st.find("ads", "id", id);
			return a == null ? null : html(Api.s(a, "title"), img(r, Api.s(a, "img")) + Api.s(a, "body"));
		}
		case "active": {
			JSONObject a = st.active(id);
			return a == null ? null : html(Api.s(a, "active_name"), img(r, Api.s(a, "logo")) + "<p>" + esc(Api.s(a, "description")) + "</p><p>返利："
					+ esc(Api.s(a, "rebate_amount")) + "</p><p>活动截止：" + esc(Api.s(a, "deadline")) + "</p>");
		}
		case "task": {
			Task t = st.task(id);
			JSONObject a = t == null ? null : st.active(t.activeId);
			return a == null ? null : html("超市返利", "<p>我参加了“" + esc(Api.s(a, "active_name")) + "”，拍小票拿到了" + esc(Api.s(a, "amount"))
					+ "元返利！</p>" + texts.getJSONObject("app").getString("body"));
		}
		case "coupon": {
			JSONObject k = st.find("coupons", "id_coupon", id);
			if (k == null)
				return null;
			int gold = k.optInt("gold");
			return html(Api.s(k, "name"), img(r, Api.s(k, "logo")) + "<p>" + esc(Api.s(k, "description")) + "</p><p>有效期至" + esc(Api.s(k, "end_time"))
					+ "，剩余" + st.stock(id) + "张" + (gold > 0 ? "，需" + gold + "金币兑换" : "") + "</p>" + pickup(id)
					+ "<p><a href=\"smt://calltel?phone=" + enc(Api.s(k, "tel")) + "\">联系商家</a></p>" + invite(member));
		}
		case "mycoupon": {
			for (Member m : st.members.values())
				for (MemberCoupon c : m.coupons)
					if (c.code.equals(id)) {
						c.seen = true;
						JSONObject k = st.find("coupons", "id_coupon", c.couponId);
						return html(Api.s(k, "name"), img(r, Api.s(k, "logo")) + "<p>券码：<b>" + esc(c.code) + "</b></p><p>" + esc(Api.s(k, "description"))
								+ "</p><p>有效期至" + esc(Api.s(k, "end_time")) + "，结账时出示券码即可使用</p>"
								+ "<p><a href=\"smt://calltel?phone=" + enc(Api.s(k, "tel")) + "\">联系商家</a></p>");
					}
			return null;
		}
		case "game": {
			JSONObject g = st.find("games", "id_game", id);
			if (g == null)
				return null;
			String coupon = Api.s(g, "id_coupon");
			String share = new JSONObject().put("id_game", id).put("id_member", member).toString();
			return html(Api.s(g, "name"), img(r, Api.s(g, "logo")) + "<p>" + esc(Api.s(g, "game_desc")) + "</p>" + (coupon.isEmpty() ? "" : pickup(coupon))
					+ "<p><a href=\"smt://shareGame?param=" + enc(share) + "\">分享游戏</a></p>" + invite(member)
					+ "<p><a href=\"smt://calltel?phone=" + enc(st.rules().optString("service_tel")) + "\">联系客服</a></p>");
		}
		default:
			return null;
		}
	}

	static String pickup(String idCoupon) {
		return "<p><a id=\"pickup\" href=\"smt://pickup\">立即领取</a></p>\n<script>\nfunction btnsub(loginName) {\n"
				+ "\tvar x = new XMLHttpRequest();\n\tx.open('POST', '/claimCoupon', true);\n"
				+ "\tx.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');\n"
				+ "\tx.onreadystatechange = function() {\n\t\tif (x.readyState != 4) return;\n"
				+ "\t\tvar r;\n\t\ttry { r = JSON.parse(x.responseText); } catch (e) { r = {error: '1', description: '领取失败，请稍后再试'}; }\n"
				+ "\t\tlocation.href = r.error === '0' ? 'smt://success' : 'smt://false?message=' + encodeURIComponent(r.description);\n\t};\n"
				+ "\tx.send('json=' + encodeURIComponent(JSON.stringify({loginname: loginName, id_coupon: '" + idCoupon + "'})));\n}\n</script>";
	}

	static String invite(String member) throws Exception {
		return "<p><a href=\"smt://inviteFriend?param=" + enc(new JSONObject().put("id_member", member).toString()) + "\">邀请好友</a></p>";
	}

	static String text(JSONObject t) throws Exception {
		return html(t.getString("title"), t.getString("body"));
	}

	static String img(Req r, String path) {
		return path.isEmpty() ? "" : "<p><img src=\"" + esc(r.abs(path)) + "\" width=\"96\" height=\"96\"></p>";
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
				+ "<title>" + esc(title) + "</title></head>\n<body><h3>" + esc(title) + "</h3>\n" + body + "\n</body></html>\n";
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
