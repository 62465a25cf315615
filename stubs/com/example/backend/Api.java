// Part of the backend stand-in: a replacement for the app's real server, which can't be had.
package com.example.backend;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.example.backend.BackendServer.Part;
import com.example.backend.BackendServer.Req;
import com.example.backend.Store.BankCard;
import com.example.backend.Store.Code;
import com.example.backend.Store.Feedback;
import com.example.backend.Store.Member;
import com.example.backend.Store.MemberCoupon;
import com.example.backend.Store.Notice;
import com.example.backend.Store.Payment;
import com.example.backend.Store.Receipt;
import com.example.backend.Store.Task;

/**
 * The API endpoints. Each gets the request's json object and answers a
 * JSON object with error ("0" = success) and description. Called with the store locked.
 */
class Api {
	static final int PAGE_SIZE = 10;
	final Store st;
	final SecureRandom random = new SecureRandom();

	Api(Store st) {
		this.st = st;
	}

	JSONObject handle(String name, Req r) throws Exception {
		switch (name) {
		case "get_my_city": return getMyCity(r);
		case "get_open_city": return getOpenCity(r);
		case "getAds": return getAds(r);
		case "get_category": return ok("").put("showlist", st.arr("categories"));
		case "get_market": return getMarket(r);
		case "chooseMarket": return chooseMarket(r);
		case "login": return login(r);
		case "checkPhone": return checkPhone(r);
		case "sendCode": return sendCode(r);
		case "register": return register(r);
		case "getRebateExplain": return getRebateExplain(r);
		case "forgetPassword": return forgetPassword(r);
		case "setPassword": return setPassword(r);
		case "checkCode": return checkCode(r);
		case "validatePhone": return validatePhone(r);
		case "updateInfo": return updateInfo(r);
		case "uploadHead": return uploadHead(r);
		case "feedBack": return feedBack(r);
		case "memberValidate": return memberValidate(r);
		case "getMsg": return getMsg(r);
		case "myGolds": return myGolds(r);
		case "getTaskImg": return getTaskImg(r);
		case "myTask": return myTask(r);
		case "shareMarket": return shareMarket(r);
		case "getRebate": return getRebate(r);
		case "shareGame": return shareGame(r);
		case "shareSuccess": return shareSuccess(r);
		case "marketActive": return marketActive(r);
		case "attendActive": return attendActive(r);
		case "get_goods": return getGoods(r);
		case "actives": return actives(r);
		case "getHotKeywords": return ok("").put("list", st.arr("hot_keywords"));
		case "uploadTicket": return uploadTicket(r);
		case "replaceTicket": return replaceTicket(r);
		case "uploadMultiTicket": return uploadMultiTicket(r);
		case "myCoupon": return myCoupon(r);
		case "claimCoupon": return claimCoupon(r);
		case "getMyBank": return getMyBank(r);
		case "bindBankCard": return bindBankCard(r);
		case "getBankList": return ok("").put("list", banks(r));
		case "deleteBindBank": return deleteBindBank(r);
		case "paymentDetails": return paymentDetails(r);
		case "getYaoYaoLeInfo": return getYaoYaoLeInfo(r);
		case "backYaoYaoLeResult": return backYaoYaoLeResult(r);
		case "getGames": return getGames(r);
		default: return null;
		}
	}

	// ---- helpers ----

	static JSONObject ok(String description) {
		return fail("0", description);
	}

	static JSONObject fail(String error, String description) {
		try {
			return new JSONObject().put("error", error).put("description", description);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A JSON object from key/value pairs; null values become "". */
	static JSONObject o(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return o;
	}

	static String s(JSONObject j, String key) {
		Object v = j == null ? null : j.opt(key);
		return v == null || v == JSONObject.NULL ? "" : v.toString().trim();
	}

	/** The member named by the request's DES-encrypted id_member, or null. */
	Member me(Req r) {
		String enc = s(r.json, "id_member");
		return enc.isEmpty() ? null : st.memberById(BackendServer.decryptId(enc));
	}

	static int page(Req r) {
		try {
			return Math.max(1, Integer.parseInt(s(r.json, "page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	static <T> List<T> slice(List<T> all, int page) {
		int from = (page - 1) * PAGE_SIZE;
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	static String pageCount(int n) {
		return String.valueOf((n + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	static boolean isPhone(String p) {
		return p.matches("1\\d{10}");
	}

	static String money(BigDecimal b) {
		return b.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.optJSONObject(i));
		return l;
	}

	static double[] point(String p) {
		try {
			String[] xy = p.split(",");
			return new double[] {Double.parseDouble(xy[0].trim()), Double.parseDouble(xy[1].trim())};
		} catch (Exception e) {
			return null;
		}
	}

	/** Kilometres between two "lng,lat" points. */
	static double km(double[] a, double[] b) {
		double la1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[1]);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	JSONObject memberJson(Req r, Member m) throws Exception {
		return o("id_member_info", m.idInfo, "id_member", m.id, "validate", m.validate, "sex", m.sex, "name", m.name,
				"phone", m.phone, "age", m.age, "address", m.address, "head", r.abs(m.head));
	}

	JSONObject marketJson(Req r, JSONObject m) throws Exception {
		return o("id_market", s(m, "id_market"), "marketname", s(m, "marketname"), "address", s(m, "address"), "tel", s(m, "tel"),
				"photo", r.abs(s(m, "photo")), "market_type", s(m, "market_type"), "point", s(m, "point"), "city", s(m, "city"));
	}

	/** Whether the code is the last one sent to the phone for one of these flags, less than 10 minutes ago. */
	boolean codeOk(String phone, String code, String... flags) {
		Code c = st.codes.get(phone);
		if (c == null || !c.code.equals(code) || c.time.isBefore(LocalDateTime.now().minusMinutes(10)))
			return false;
		for (String f : flags)
			if (f.equals(c.flag))
				return true;
		return false;
	}

	// ---- start-up, location, markets ----

	JSONObject getMyCity(Req r) throws Exception {
		String city = s(r.json, "city").replaceAll("市$", "");
		JSONArray out = new JSONArray();
		boolean found = false;
		for (JSONObject c : list(st.arr("cities"))) {
			boolean match = !city.isEmpty() && city.equals(s(c, "city"));
			found |= match;
			out.put(o("id", s(c, "id"), "city", s(c, "city"), "flag", match ? "1" : "0"));
		}
		return ok(found ? "" : "您所在的城市暂未开通").put("citys", out);
	}

	JSONObject getOpenCity(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject c : list(st.arr("cities")))
			out.put(o("id", s(c, "id"), "city", s(c, "city")));
		return ok("").put("citys", out);
	}

	JSONObject getAds(Req r) throws Exception {
		String type = s(r.json, "id_ad_type"), city = s(r.json, "city");
		JSONArray ads = new JSONArray();
		for (JSONObject a : list(st.arr("ads"))) {
			if (!type.equals(s(a, "id_ad_type")) || !(s(a, "city").isEmpty() || s(a, "city").equals(city)))
				continue;
			if (type.equals("2"))
				return ok("").put("img", r.abs(s(a, "img")));
			String go = s(a, "go_type");
			ads.put(o("img", r.abs(s(a, "img")), "go_type", go, "go_to_value",
					go.equals("1") ? r.abs("/page/ad/" + s(a, "id")) : s(a, "go_to_value")));
		}
		return ads.length() == 0 ? fail("1", "暂无广告") : ok("").put("ads", ads);
	}

	JSONObject getMarket(Req r) throws Exception {
		String city = s(r.json, "city");
		double[] here = point(s(r.json, "point"));
		List<JSONObject> ms = new ArrayList<>();
		for (JSONObject m : list(st.arr("markets")))
			if (city.isEmpty() || city.equals(s(m, "city")))
				ms.add(m);
		if (here != null)
			ms.sort(Comparator.comparingDouble(m -> distance(here, m)));
		JSONArray out = new JSONArray();
		for (JSONObject m : ms)
			out.put(marketJson(r, m).put("distance", here == null ? "" : String.format("%.1f", distance(here, m))));
		return ok("").put("marketlist", out);
	}

	static double distance(double[] here, JSONObject market) {
		double[] p = market == null ? null : point(s(market, "point"));
		return p == null ? Double.MAX_VALUE : km(here, p);
	}

	/** Makes a market the member's market (the app's market picker posts {id_member, id_market}). */
	JSONObject chooseMarket(Req r) throws Exception {
		Member m = me(r);
		if (m == null)
			return fail("1", "请先登录");
		JSONObject market = st.find("markets", "id_market", s(r.json, "id_market"));
		if (market == null)
			return fail("1", "超市不存在");
		m.marketId = s(market, "id_market");
		return ok("已设为我的超市").put("markets", marketJson(r, market));
	}

	// ---- account ----

	JSONObject login(Req r) throws Exception {
		Member m = st.member(s(r.json, "phone"));
		if (m == null)
			return fail("1", "该手机号尚未注册");
		if (!m.password.equals(s(r.json, "password")))
			return fail("1", "密码错误");
		return ok("登录成功").put("memberlist", memberJson(r, m));
	}

	JSONObject checkPhone(Req r) {
		String phone = s(r.json, "phone");
		if (!isPhone(phone))
			return fail("1", "请输入正确的手机号码");
		return st.member(phone) != null ? fail("1", "该手机号已注册") : ok("该手机号可以注册");
	}

	/** flag 1 register and 4 new phone need a free number; 2 forgotten and 5 change password a registered one. */
	JSONObject sendCode(Req r) {
		String phone = s(r.json, "phone"), flag = s(r.json, "flag");
		if (!isPhone(phone))
			return fail("1", "请输入正确的手机号码");
		boolean registered = st.member(phone) != null;
		switch (flag) {
		case "1":
		case "4":
			if (registered)
				return fail("1", "该手机号已注册");
			break;
		case "2":
		case "5":
			if (!registered)
				return fail("1", "该手机号尚未注册");
			break;
		default:
			return fail("1", "参数错误");
		}
		Code c = new Code();
		c.code = String.format("%06d", random.nextInt(1000000));
		c.flag = flag;
		c.time = LocalDateTime.now();
		st.codes.put(phone, c);
		System.out.println("[backend] SMS code for " + phone + " (flag " + flag + "): " + c.code);
		return ok("验证码已发送");
	}

	JSONObject register(Req r) {
		String phone = s(r.json, "phone"), code = s(r.json, "code"), password = s(r.json, "password");
		if (!isPhone(phone))
			return fail("1", "请输入正确的手机号码");
		Member m = st.member(phone);
		if (m != null)
			// a retried request of the same registration succeeds again
			return codeOk(phone, code, "1") && m.password.equals(password) ? ok("注册成功") : fail("1", "该手机号已注册");
		if (!codeOk(phone, code, "1"))
			return fail("1", "验证码错误或已过期");
		if (password.length() < 6)
			return fail("1", "密码不能少于6位");
		m = st.addMember(phone, password);
		m.coins = st.rules().optInt("register_coins");
		st.notice(m, "欢迎加入超市返利", "注册成功，送您" + m.coins + "金币。拍超市小票即可领取现金返利。");
		return ok("注册成功");
	}

	JSONObject getRebateExplain(Req r) throws Exception {
		switch (s(r.json, "param")) {
		case "1": return ok("").put("url", r.abs("/page/rebate"));
		case "2": return ok("").put("url", r.abs("/page/agreement"));
		default: return fail("1", "参数错误");
		}
	}

	JSONObject forgetPassword(Req r) {
		String phone = s(r.json, "phone"), password = s(r.json, "password");
		Member m = st.member(phone);
		if (m == null)
			return fail("1", "该手机号尚未注册");
		if (!codeOk(phone, s(r.json, "code"), "2"))
			return fail("1", "验证码错误或已过期");
		if (password.length() < 6)
			return fail("1", "密码不能少于6位");
		m.password = password;
		st.codes.remove(phone);
		return ok("密码已重置，请重新登录");
	}

	/** With code and phone (SMS flag 5), or for the logged-in member by id_member. */
	JSONObject setPassword(Req r) {
		String password = s(r.json, "password");
		Member m;
		if (r.json.has("code")) {
			m = st.member(s(r.json, "phone"));
			if (m == null)
				return fail("1", "该手机号尚未注册");
			if (!codeOk(m.phone, s(r.json, "code"), "5"))
				return fail("1", "验证码错误或已过期");
			st.codes.remove(m.phone);
		} else if ((m = me(r)) == null)
			return fail("1", "请先登录");
		if (password.length() < 6)
			return fail("1", "密码不能少于6位");
		m.password = password;
		return ok("密码修改成功，请重新登录");
	}

	JSONObject checkCode(Req r) {
		String phone = s(r.json, "phone");
		Code c = st.codes.get(phone);
		return c != null && codeOk(phone, s(r.json, "code"), c.flag) ? ok("验证码正确") : fail("1", "验证码错误或已过期");
	}

	/** With code: the member's phone becomes the new one (SMS flag 4). Without: the number is bound, unverified if new. */
	JSONObject validatePhone(Req r) throws Exception {
		Member m = me(r);
		if (m == null)
			return fail("1", "请先登录");
		String phone = s(r.json, "phone");
		if (!isPhone(phone))
			return fail("1", "请输入正确的手机号码");
		Member other = st.member(phone);
		if (other != null && other != m)
			return fail("1", "该手机号已被其他账号使用");
		if (r.json.has("code")) {
			if (!codeOk(phone, s(r.json, "code"), "4"))
				return fail("1", "验证码错误或已过期");
			st.codes.remove(phone);
			m.phone = phone;
			m.validate = "1";
		} else if (!phone.equals(m.phone)) {
			m.phone = phone;
			m.validate = "0";
		}
		return ok("验证成功").put("memberlist", memberJson(r, m));
	}

	JSONObject memberValidate(Req r) {
		Member m = st.member(s(r.json, "loginname"));
		if (m == null)
			return fail("1", "用户不存在");
		if (r.json.has("phone") && !s(r.json, "phone").equals(m.phone))
			return fail("1", "手机号与账号不符");
		return m.validate.equals("1") ? ok("手机号已验证") : fail("1", "手机号未验证");
	}

	/** Saves name, sex ("0"/"1"; empty keeps it), age (digits) and address. The phone changes only through validatePhone. */
	JSONObject updateInfo(Req r) throws Exception {
		Member m = me(r);
		if (m == null)
			return fail("1", "请先登录");
		if (r.json.has("id_member_info") && !s(r.json, "id_member_info").equals(m.idInfo))
			return fail("1", "用户信息不匹配");
		String sex = s(r.json, "sex"), age = s(r.json, "age");
		if (!sex.isEmpty() && !sex.equals("0") && !sex.equals("1"))
			return fail("1", "性别不正确");
		if (!age.isEmpty() && !age.matches("\\d{1,3}"))
			return fail("1", "年龄请填写数字");
		if (!sex.isEmpty())
			m.sex = sex;
		if (r.json.has("name"))
			m.name = s(r.json, "name");
		if (r.json.has("age"))
			m.age = age;
		if (r.json.has("address"))
			m.address = s(r.json, "address");
		return ok("保存成功").put("memberlist", memberJson(r, m));
	}

	JSONObject uploadHead(Req r) throws Exception {
		Member m = me(r);
		if (m == null)
			return fail("1", "请先登录");
		Part pic = r.part("pic");
		if (pic == null || pic.data.length == 0)
			return fail("1", "请选择头像图片");
		m.head = st.saveFile(BackendServer.imageBytes(pic));
		return ok("上传成功").put("memberlist", memberJson(r, m));
	}

	JSONObject feedBack(Req r) {
		Member m = me(r);
		if (!s(r.json, "id_member").isEmpty() && m == null)
			return fail("1", "用户不存在");
		String content = s(r.json, "content");
		if (content.isEmpty())
			return fail("1", "请填写反馈意见");
		Feedback f = new Feedback();
		f.memberId = m == null ? "" : m.id;
		f.content = content;
		Part pic = r.part("pic");
		f.photo = pic == null || pic.data.length == 0 ? "" : st.saveFile(BackendServer.imageBytes(pic));
		f.time = Store.now();
		st.feedback.add(f);
		return ok("感谢您的反馈，我们会尽快处理");
	}

	JSONObject getMsg(Req r) throws Exception {
		Member m = me(r);
		if (m == null)
			return fail("1", "请先登录").put("pagecount", "0").put("list", new JSONArray());
		List<Notice> all = new ArrayList<>(m.notices);
		java.util.Collections.reverse(all);
		// page 1 holds the newest; each page oldest first, as the screen lists them (older pages go on top)
		List<Notice> page = new ArrayList<>(slice(all, page(r)));
		java.util.Collections.reverse(page);
		JSONArray out = new JSONArray();
		for (Notice n : page)
			out.put(o("title", n.title, "content", n.content, "create_time", n.time));
		return ok("").put("pagecount", pageCount(all.size())).put("list", out);
	}

	// ---- coins, games, wheel ----

	String gameUrl(Req r, JSONObject g, Member m) {
		return r.abs("/page/game/" + s(g, "id_game") + (m == null ? "" : "?id_member=" + m.id));
	}

	JSONObject myGolds(Req r) throws Exception {
		Member m = me(r);
		int cost = Math.max(1, st.data.getJSONObject("wheel").optInt("cost", 10));
		JSONArray out = new JSONArray();
		for (JSONObject g : list(st.arr("games"))) {
			String unread;
			if (s(g, "coupon_type").equals("6"))
				unread = String.valueOf(m == null ? 0 : Math.min(99, m.coins / cost)); // spins the coins pay for
			else
				unread = m != null && !s(g, "id_coupon").isEmpty() && m.coupon(s(g, "id_coupon")) == null
						&& st.stock(s(g, "id_coupon")) > 0 ? "1" : "0"; // a coupon still to be claimed
			out.put(o("name", s(g, "name"), "logo", r.abs(s(g, "logo")), "url", gameUrl(r, g, m), "coupon_type", s(g, "coupon_type"),
					"game_desc", s(g, "game_desc"), "unread_counts", unread));
		}
		return ok("").put("gold_rule", st.rules().optString("gold_rule", "1.金币可用于摇摇乐")).put("goldCount", m == null ? "" : String.valueOf(m.coins))
				.put("list", out);
	}

	JSONObject getGames(Req r) throws Exception {
		Member m = me(r);
		JSONArray out = new JSONArray();
		for (JSONObject g : list(st.arr("games")))
			out.put(o("id_game", s(g, "id_game"), "name", s(g, "name"), "logo", r.abs(s(g, "logo")), "url", r.abs("/page/game/" + s(g, "id_game")),
					"friends", String.valueOf(m == null ? 0 : m.gameShares.getOrDefault(s(g, "id_game"), 0))));
		return ok("").put("list", out);
	}

	JSONObject getYaoYaoLeInfo(Req r) throws Exception {
		JSONObject w = st.data.getJSONObject("wheel");
		JSONArray images = new JSONArray();
		List<JSONObject> prizes = list(w.getJSONArray("prizes"));
		prizes.sort(Comparator.comparingInt(p -> Integer.parseInt(s(p, "id"))));
		for (JSONObject p : prizes)
			images.put(r.abs(s(p, "img")));
		return ok("").put("desc", s(w, "desc")).put("tips", s(w, "tips")).put("images", images);
	}

	/** One spin: costs the coins, draws a slot by weight, pays coins or gives the coupon. */
	JSONObject backYaoYaoLeResult(Req r) throws Exception {
		Member m = me(r);
		if (m == null)
			return fail("1", "请先登录");
		JSONObject w = st.data.getJSONObject("wheel");
		int cost = w.optInt("cost", 10);
		if (m.coins < cost)
			return fail("1", "金币不足，每次摇奖需要" + cost + "金币，您当前有" + m.coins + "金币");
		List<JSONObject> prizes = list(w.getJSONArray("prizes"));
		int total = 0;
		for (JSONObject p : prizes)
			total += Math.max(0, p.optInt("weight"));
		int pick = random.nextInt(Math.max(1, total));
		JSONObject won = prizes.get(prizes.size() - 1);
		for (JSONObject p : prizes) {
			pick -= Math.max(0, p.optInt("weight"));
			if (pick < 0) {
				won = p;
				break;
			}
		}
		m.coins -= cost;
		String idCoupon = "";
		switch (s(won, "type")) {
		case "coins":
			m.coins += won.optInt("coins");
			break;
		case "coupon":
			idCoupon = s(won, "id_coupon");
			giveCoupon(m, st.find("coupons", "id_coupon", idCoupon), "摇摇乐");
			break;
		default:
			break;
		}
		return ok(s(won, "prize")).put("id", s(won, "id")).put("prize", s(won, "prize")).put("id_coupon", idCoupon)
				.put("images", r.abs(s(won, "img"))).put("is_share", idCoupon.isEmpty() ? "0" : "1").put("goldCount", String.valueOf(m.coins));
	}

	MemberCoupon giveCoupon(Member m, JSONObject coupon, String source) {
		MemberCoupon c = new MemberCoupon();
		c.id = st.nextId("member_coupon", 8000);
		c.couponId = s(coupon, "id_coupon");
		c.code = String.format("%04d%08d", Integer.parseInt(c.id) % 10000, random.nextInt(100000000));
		c.source = source;
		c.time = Store.now();
		m.coupons.add(c);
		return c;
	}

	// ---- coupons ----

	JSONObject myCoupon(Req r) throws Exception {
		Member m = me(r);
		List<JSONObject> items = new ArrayList<>();
		if (m != null)
			for (int i = m.coupons.size() - 1; i >= 0; i--) {
				MemberCoupon c = m.coupons.get(i);
				JSONObject k = st.find("coupons", "id_coupon", c.couponId);
				items.add(o("coupon_type", "3", "id_coupon", c.couponId, "name", s(k, "name"), "logo", r.abs(s(k, "logo")), "code", c.code,
						"end_time", s(k, "end_time"), "url", r.abs("/page/mycoupon/" + c.code), "game_desc", "来自" + c.source, "unread_counts", c.seen ? "0" : "1"));
			}
		for (JSONObject k : list(st.arr("coupons"))) {
			String id = s(k, "id_coupon");
			if (st.stock(id) <= 0 || (m != null && m.coupon(id) != null)
					|| (!s(k, "end_time").isEmpty() && LocalDate.parse(s(k, "end_time")).isBefore(LocalDate.now())))
				continue;
			int gold = k.optInt("gold");
			items.add(o("coupon_type", "5", "id_coupon", id, "name", s(k, "name"), "logo", r.abs(s(k, "logo")), "end_time", s(k, "end_time"),
					"url", r.abs("/page/coupon/" + id + (m == null ? "" : "?id_member=" + m.id)),
					"game_desc", gold > 0 ? gold + "金币兑换" : "免费领取", "unread_counts", "0"));
		}
		JSONArray out = new JSONArray();
		for (JSONObject i : slice(items, page(r)))
			out.put(i);
		return ok("").put("coupon", out).put("pagecount", pageCount(items.size())).put("amount", m == null ? "" : money(m.balance))
				.put("cashout_rule", st.rules().optString("cashout_rule"));
	}

	/** btnsub(loginName) on a coupon or game page: {loginname, id_coupon}. Needs a complete profile; one per member. */
	JSONObject claimCoupon(Req r) {
		Member m = st.member(s(r.json, "loginname"));
		if (m == null)
			return fail("1", "请先登录");
		JSONObject k = st.find("coupons", "id_coupon", s(r.json, "id_coupon"));
		if (k == null)
			return fail("1", "优惠券不存在");
		if (!m.profileComplete())
			return fail("1", "请先完善个人信息（姓名、性别、年龄、地址）再领取");
		if (m.coupon(s(k, "id_coupon")) != null)
			return fail("1", "您已领取过该优惠券");
		if (st.stock(s(k, "id_coupon")) <= 0)
			return fail("1", "优惠券已领完");
		int gold = k.optInt("gold");
		if (m.coins < gold)
			return fail("1", "金币不足，兑换需要" + gold + "金币");
		m.coins -= gold;
		st.stock.put(s(k, "id_coupon"), st.stock(s(k, "id_coupon")) - 1);
		MemberCoupon c = giveCoupon(m, k, "领券");
		return ok("领取成功，券码" + c.code);
	}

	// ---- sharing ----

	/** Tags: 2 activity/app, 3 invite friends, 4 game or wheel prize, 5 a task's rebate, 6 coupon. list is an object. */
	JSONObject shareMarket(Req r) throws Exception {
		Member m = me(r);
		Object param = r.json.opt("param");
		JSONObject p = param instanceof JSONObject ? (JSONObject) param : parseLoose(param == null ? "" : param.toString());
		String tag = s(r.json, "tag");
		JSONObject app = st.data.getJSONObject("pages").getJSONObject("app");
		switch (tag) {
		case "2": {
			JSONObject a = st.active(s(p, "id"));
			if (a == null)
				return ok("").put("list", o("url", r.abs("/page/app"), "title", s(app, "title"), "description", "拍超市小票，领现金返利！",
						"pic", r.abs("/img/app-logo.png")));
			return ok("").put("list", o("url", r.abs("/page/active/" + s(a, "id_active")), "title", s(a, "active_name"),
					"description", s(a, "description"), "pic", r.abs(s(a, "logo"))));
		}
		case "3": {
			String from = m != null ? m.id : s(p, "id_member");
			return ok("").put("list", o("url", r.abs("/page/invite" + (from.isEmpty() ? "" : "?from=" + from)), "title", "邀请好友一起拿返利",
					"description", "注册即送" + st.rules().optInt("register_coins") + "金币，拍超市小票领现金返利", "pic", r.abs("/img/app-logo.png")));
		}
		case "4": {
			JSONObject g = st.find("games", "id_game", s(p, "id_game"));
			JSONObject k = st.find("coupons", "id_coupon", s(p, "id_coupon"));
			JSONObject list;
			if (g != null)
				list = o("url", r.abs("/page/game/" + s(g, "id_game")), "title", s(g, "name"), "description", s(g, "game_desc"), "pic", r.abs(s(g, "logo")));
			else if (k != null || p.has("prize"))
				list = o("url", r.abs("/page/game/1"), "title", "我在摇摇乐中摇到了" + s(p, "prize"), "description", "快来超市返利摇一摇，赢取超市优惠券",
						"pic", r.abs(k == null ? "/img/game-1.png" : s(k, "logo")));
			else
				return fail("1", "分享内容不存在");
			return ok("").put("list", list).put("param", p.toString());
		}
		case "5": {
			Task t = st.task(s(p, "id"));
			if (t == null || (m != null && !t.memberId.equals(m.id)))
				return fail("1", "任务不存在");
			if (!t.status.equals("4"))
				return fail("1", t.status.equals("5") ? "该任务的返利已领取" : "该任务暂不能领取返利");
			JSONObject a = st.active(t.activeId);
			return ok("").put("list", o("url", r.abs("/page/task/" + t.id), "title", "我在超市返利拿到了" + s(a, "amount") + "元返利",
					"description", s(a, "active_name") + "：拍小票就能拿返利，快来试试吧！", "pic", r.abs(s(a, "logo"))));
		}
		case "6": {
			JSONObject k = st.find("coupons", "id_coupon", s(p, "id"));
			if (k == null)
				return ok("").put("list", o("url", r.abs("/page/app"), "title", "超市优惠券免费领", "description", "超市返利宝库里有免费优惠券，快来领取",
						"pic", r.abs("/img/app-logo.png")));
			return ok("").put("list", o("url", r.abs("/page/coupon/" + s(k, "id_coupon")), "title", s(k, "name"), "description", s(k, "description"),
					"pic", r.abs(s(k, "logo"))));
		}
		default:
			return fail("1", "参数错误");
		}
	}

	/** A JSON object from plain or URL-encoded JSON text; empty if neither. */
	static JSONObject parseLoose(String text) {
		for (int i = 0; i < 2; i++) {
			try {
				if (text.trim().startsWith("{"))
					return new JSONObject(text);
				text = URLDecoder.decode(text, "UTF-8");
			} catch (Exception e) {
				break;
			}
		}
		return new JSONObject();
	}

	/**
	 * After a WeChat share: json is the string a page or the app stored (plain or URL-encoded JSON with
	 * id_game/id_member, or a DES id_member). A game's first share of the day pays coins.
	 */
	JSONObject shareGame(Req r) {
		String raw = r.rawJson == null ? "" : r.rawJson.trim();
		if (raw.isEmpty())
			return fail("1", "分享内容为空");
		JSONObject p = parseLoose(raw);
		String id = s(p, "id_member");
		if (p.length() == 0)
			id = raw;
		Member m = st.memberById(id);
		if (m == null)
			m = st.memberById(BackendServer.decryptId(id));
		JSONObject g = st.find("games", "id_game", s(p, "id_game"));
		if (m == null || g == null)
			return ok("分享成功");
		String game = s(g, "id_game"), today = LocalDate.now().toString();
		m.gameShares.merge(game, 1, Integer::sum);
		if (today.equals(m.shareRewardDay.get(game)))
			return ok("分享成功（今天已领取过该游戏的分享奖励）");
		int coins = st.rules().optInt("share_coins");
		m.shareRewardDay.put(game, today);
		m.coins += coins;
		return ok("分享成功，获得" + coins + "金币");
	}

	JSONObject shareSuccess(Req r) {
		String id = s(r.json, "id_active");
		if (!id.isEmpty() && st.active(id) == null)
			return fail("1", "活动不存在");
		return ok("分享成功");
	}

	/** Credits a task's rebate (status "4") to its member's balance, once. No id_member: the task says whose. */
	JSONObject getRebate(Req r) {
		Task t = st.task(s(r.json, "id_task"));
		if (t == null)
			return fail("1", "任务不存在");
		if (t.status.equals("5"))
			return fail("1", "该任务的返利已领取，不能重复领取");
		if (!t.status.equals("4"))
			return fail("1", "该任务暂不能领取返利");
		Member m = st.memberById(t.memberId);
		JSONObject a = st.active(t.activeId);
		BigDecimal amount = new BigDecimal(s(a, "amount").isEmpty() ? "0" : s(a, "amount"));
		t.status = "5";
		m.balance = m.balance.add(amount);
		payment(m, "+" + money(amount), "返利-" + s(a, "active_name"), "1");
		st.notice(m, "返利到账", "“" + s(a, "active_name") + "”的返利" + money(amount) + "元已存入您的账户余额。");
		return ok("恭喜您获得" + money(amount) + "元返利，已存入账户余额");
	}

	void payment(Member m, String amount, String name, String type) {
		Payment p = new Payment();
		p.amount = amount;
		p.name = name;
		p.type = type;
		p.time = Store.now();
		m.payments.add(p);
	}

	// ---- home tab: my market, goods ----

	JSONObject marketActive(Req r) throws Exception {
		Member m = me(r);
		if (m == null)
			return fail("2", "请先登录并选择您的超市");
		JSONObject market = st.find("markets", "id_market", m.marketId);
		if (market == null)
			return fail("2", "您还没有选择超市");
		JSONObject a = st.active(s(market, "id_active"));
		JSONObject res = ok("");
		if (a != null && !Store.expired(a))
			res.put("actives", o("id_active", s(a, "id_active"), "active_name", s(a, "active_name"), "active_type", s(a, "active_type"),
					"coupon_type", s(a, "coupon_type"))).put("rule", s(a, "rule")).put("ticket_times", s(a, "ticket_times"));
		else
			res.put("rule", "1.本超市暂无拍小票活动，敬请期待").put("ticket_times", "");
		return res.put("markets", marketJson(r, market));
	}

	/** The member's task for the activity: today's for a market's daily activity (type 1), the one and only otherwise. */
	Task taskFor(Member m, JSONObject a) {
		Task found = null;
		for (Task t : st.tasks.values())
			if (t.memberId.equals(m.id) && t.activeId.equals(s(a, "id_active"))
					&& (!s(a, "active_type").equals("1") || t.created.toLocalDate().equals(LocalDate.now())))
				found = t;
		return found;
	}

	JSONObject attendActive(Req r) throws Exception {
		Member m = me(r);
		JSONObject market = st.find("markets", "id_market", s(r.json, "id_market"));
		if (market == null && m != null)
			market = st.find("markets", "id_market", m.marketId);
		String desc = market == null ? "" : s(market, "desc");
		if (m == null)
			return fail("1", "请先登录").put("desc", desc);
		JSONObject a = st.active(s(r.json, "id_active"));
		if (a == null || Store.expired(a))
			return fail("1", "该超市暂无活动").put("desc", desc);
		Task t = taskFor(m, a);
		JSONArray list = new JSONArray();
		if (t != null)
			for (Receipt rc : t.receipts)
				list.put(o("id_uploads_log", rc.id, "savepath", r.abs(rc.images.isEmpty() ? "" : rc.images.get(0)), "upload_time", rc.time.format(Store.TIME),
						"status", rc.status, "replace_status", rc.replaceStatus, "error_code", rc.errorCode));
		boolean done = t != null && (t.status.equals("4") || t.status.equals("5"));
		return ok("").put("desc", desc).put("tips", done ? "1" : "0")
				.put("tips_desc", done ? (t.status.equals("4") ? "今日小票已全部审核通过，请到“我的”页面领取返利" : "今日返利已领取，明天再来吧") : "")
				.put("id_task", t == null ? "" : t.id).put("active_type", s(a, "active_type")).put("list", list);
	}

	JSONObject getGoods(Req r) throws Exception {
		String market = s(r.json, "marketid"), cat = s(r.json, "category_id"), word = s(r.json, "goodsname");
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject g : list(st.arr("goods")))
			if ((market.isEmpty() || market.equals(s(g, "id_market"))) && (cat.isEmpty() || cat.equals(s(g, "category_id")))
					&& (word.isEmpty() || s(g, "proname").contains(word)))
				hits.add(g);
		JSONArray out = new JSONArray();
		for (JSONObject g : slice(hits, page(r)))
			out.put(o("id", s(g, "id"), "proname", s(g, "proname"), "desc_logo", r.abs(s(g, "desc_logo")), "logo", r.abs(s(g, "logo")),
					"time", s(g, "time"), "price", s(g, "price"), "unit", s(g, "unit"), "raw_price", s(g, "raw_price")));
		return ok("").put("pagecount", pageCount(hits.size())).put("showlist", out);
	}

	// ---- activities ----

	/**
	 * Brand activities (type 2) still running, of the city (or nationwide), matching all keywords; nearest market first.
	 * A request that names an id_active gets that one activity.
	 */
	JSONObject actives(Req r) throws Exception {
		String id = s(r.json, "id_active");
		String city = s(r.json, "city");
		String[] words = s(r.json, "keywords").split("\\s+");
		double[] here = point(s(r.json, "point"));
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject a : list(st.arr("actives"))) {
			if (!id.isEmpty() ? !id.equals(s(a, "id_active"))
					: !s(a, "active_type").equals("2") || Store.expired(a) || !(city.isEmpty() || s(a, "city").isEmpty() || city.equals(s(a, "city"))))
				continue;
			String text = s(a, "active_name") + " " + s(a, "keywords") + " " + s(a, "description");
			boolean all = true;
			for (String w : words)
				all &= w.isEmpty() || text.contains(w);
			if (all)
				hits.add(a);
		}
		if (here != null)
			hits.sort(Comparator.comparingDouble(a -> distance(here, st.find("markets", "id_market", s(a, "id_market")))));
		JSONArray out = new JSONArray();
		for (JSONObject a : slice(hits, page(r)))
			out.put(o("id_active", s(a, "id_active"), "active_name", s(a, "active_name"), "logo", r.abs(s(a, "logo")),
					"rebate_amount", s(a, "rebate_amount"), "rebate_type", s(a, "rebate_type"), "amount", s(a, "amount"),
					"fav_amount", s(a, "fav_amount"), "keywords", s(a, "keywords"), "description", s(a, "description"),
					"deadline", s(a, "deadline"), "store_type", s(a, "store_type"), "ticket_times", s(a, "ticket_times")));
		return ok("").put("pagecount", pageCount(hits.size())).put("list", out);
	}

	// ---- receipts and tasks ----

	List<String> images(Req r) {
		List<String> paths = new ArrayList<>();
		for (Part p : r.parts)
			if (p.name.startsWith("img") && p.data.length > 0)
				paths.add(st.saveFile(BackendServer.imageBytes(p)));
		return paths;
	}

	/** Why the member can't add a receipt to this task of this activity, or null. */
	String refusal(Task t, JSONObject a) {
		if (t == null)
			return null;
		if (t.status.equals("4") || t.status.equals("5"))
			return s(a, "active_type").equals("1") ? "今日小票已全部审核通过，明天再来吧" : "您已完成该活动";
		if (t.status.equals("3"))
			return "该任务已过期";
		if (t.receipts.size() >= Math.max(1, a.optInt("ticket_times", 1)))
			return "上传次数已满，请等待审核";
		return null;
	}

	Receipt addReceipt(Task t, List<String> images) {
		Receipt rc = new Receipt();
		rc.id = st.nextId("receipt", 7000);
		rc.taskId = t.id;
		rc.images.addAll(images);
		t.receipts.add(rc);
		st.recompute(t);
		return rc;
	}

	JSONObject uploadTicket(Req r) {
		Member m = me(r);
		if (m == null)
			return fail("1", "请先登录");
		JSONObject a = st.active(s(r.json, "id_active"));
		if (a == null || Store.expired(a))
			return fail("1", "活动不存在或已结束");
		Task t;
		String idTask = s(r.json, "id_task");
		if (!idTask.isEmpty()) {
			t = st.task(idTask);
			if (t == null || !t.memberId.equals(m.id) || !t.activeId.equals(s(a, "id_active")))
				return fail("1", "任务不存在");
		} else
			t = taskFor(m, a);
		String why = refusal(t, a);
		if (why != null)
			return fail("1", why);
		List<String> imgs = images(r);
		if (imgs.isEmpty())
			return fail("1", "请拍摄小票照片");
		if (t == null)
			t = st.newTask(m, s(a, "id_active"), s(r.json, "id_market").isEmpty() ? s(a, "id_market") : s(r.json, "id_market"));
		addReceipt(t, imgs);
		return ok("小票已上传（" + t.receipts.size() + "/" + Math.max(1, a.optInt("ticket_times", 1)) + "），请等待审核");
	}

	JSONObject replaceTicket(Req r) {
		Member m = me(r);
		if (m == null)
			return fail("1", "请先登录");
		Receipt rc = st.receipt(s(r.json, "id_uploads_log"));
		Task t = rc == null ? null : st.task(rc.taskId);
		if (t == null || !t.memberId.equals(m.id))
			return fail("1", "小票不存在");
		if (!rc.replaceStatus.equals("1"))
			return fail("1", "该小票不需要重新上传");
		List<String> imgs = images(r);
		if (imgs.isEmpty())
			return fail("1", "请拍摄小票照片");
		rc.images.clear();
		rc.images.addAll(imgs);
		rc.status = "0";
		rc.replaceStatus = "0";
		rc.errorCode = "";
		rc.time = LocalDateTime.now();
		st.recompute(t);
		return ok("小票已重新上传，请等待审核");
	}

	/** One receipt for several brand activities: a receipt in each activity's task. */
	JSONObject uploadMultiTicket(Req r) {
		Member m = me(r);
		if (m == null)
			return fail("1", "请先登录");
		JSONArray ids = r.json.optJSONArray("id_active");
		if (ids == null) {
			ids = new JSONArray();
			for (String id : s(r.json, "id_active").split(","))
				if (!id.trim().isEmpty())
					ids.put(id.trim());
		}
		if (ids.length() == 0)
			return fail("1", "请选择返利商品");
		Map<JSONObject, Task> picked = new LinkedHashMap<>();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject a = st.active(ids.optString(i));
			if (a == null || Store.expired(a))
				return fail("1", "活动不存在或已结束");
			Task t = taskFor(m, a);
			String why = refusal(t, a);
			if (why != null)
				return fail("1", s(a, "active_name") + "：" + why);
			picked.put(a, t);
		}
		List<String> imgs = images(r);
		if (imgs.isEmpty())
			return fail("1", "请拍摄小票照片");
		for (Map.Entry<JSONObject, Task> e : picked.entrySet()) {
			Task t = e.getValue() != null ? e.getValue() : st.newTask(m, s(e.getKey(), "id_active"), s(e.getKey(), "id_market"));
			addReceipt(t, imgs);
		}
		return ok("小票已上传，参加了" + picked.size() + "个活动，请等待审核");
	}

	JSONObject myTask(Req r) throws Exception {
		Member m = me(r);
		if (m == null)
			return fail("1", "请先登录").put("pagecount", "0").put("list", new JSONArray());
		List<Task> all = st.tasks(m.phone);
		all.sort(Comparator.comparing((Task t) -> t.created).thenComparing(t -> Integer.parseInt(t.id)).reversed());
		Map<String, JSONArray> days = new LinkedHashMap<>();
		for (Task t : slice(all, page(r)))
			days.computeIfAbsent(t.created.format(Store.DAY), d -> new JSONArray()).put(taskJson(r, m, t));
		JSONArray out = new JSONArray();
		for (Map.Entry<String, JSONArray> e : days.entrySet())
			out.put(o("times", e.getKey(), "task", e.getValue()));
		return ok("").put("pagecount", pageCount(all.size())).put("goldCount", String.valueOf(m.coins))
				.put("activeCount", String.valueOf(all.size())).put("list", out);
	}

	JSONObject taskJson(Req r, Member m, Task t) throws Exception {
		JSONObject a = st.active(t.activeId);
		JSONObject market = st.find("markets", "id_market", t.marketId);
		StringBuilder msg = new StringBuilder();
		for (int i = 0; i < t.receipts.size(); i++) {
			Receipt rc = t.receipts.get(i);
			msg.append(i == 0 ? "" : "；").append("第").append(i + 1).append("张：")
					.append(rc.status.equals("1") ? "审核通过" : rc.status.equals("2") ? "审核失败（" + rc.errorCode + "）" : "审核中");
		}
		int status = Integer.parseInt(t.status);
		String amount = s(a, "amount");
		return o("active_type", s(a, "active_type"), "brand_logo", r.abs(s(a, "logo")), "c_time", t.created.format(Store.DAY),
				"create_time", t.created.format(Store.TIME), "coupon_type", s(a, "coupon_type"), "finish_count", String.valueOf(t.receipts.size()),
				"id_active", t.activeId, "id_task", t.id, "alert_title", "小票审核详情", "id_member", m.id, "status", t.status,
				"active_name", s(a, "active_name"), "ticket_times", s(a, "ticket_times"), "is_look_ticket", t.receipts.isEmpty() ? "0" : "1",
				"is_show_ticket_title", "1", "cr_time", t.created.format(java.time.format.DateTimeFormatter.ofPattern("HH:mm")),
				"id_market", t.marketId, "flag_name", s(a, "active_type").equals("1") ? "超市抢拍" : "品牌返利",
				"rebate_alert", "<p>分享到微信即可领取<font color='#ff5a00'>" + amount + "</font>元返利</p>",
				"address", market == null ? "" : s(market, "address"), "status_name", status < Store.STATUS_NAMES.length ? Store.STATUS_NAMES[status] : "",
				"market_name", market == null ? "" : s(market, "marketname"), "store_type", s(a, "store_type"),
				"rebate_amount", s(a, "rebate_amount"), "amount", amount, "logo", r.abs(s(a, "logo")),
				"message", msg.length() == 0 ? "还没有上传小票" : msg.toString());
	}

	JSONObject getTaskImg(Req r) throws Exception {
		Task t = st.task(s(r.json, "id_task"));
		if (t == null)
			return fail("1", "任务不存在");
		JSONArray out = new JSONArray();
		for (int i = 0; i < t.receipts.size(); i++) {
			JSONArray logos = new JSONArray();
			for (String img : t.receipts.get(i).images) {
				int w = 0, h = 0;
				try {
					java.awt.image.BufferedImage b = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(st.file(img)));
					if (b != null) {
						w = b.getWidth();
						h = b.getHeight();
					}
				} catch (Exception e) {
					// not an image: no size
				}
				logos.put(o("logo", r.abs(img), "width", String.valueOf(w), "height", String.valueOf(h)));
			}
			out.put(o("num", String.valueOf(i + 1), "logolist", logos));
		}
		return ok("").put("image_list", out);
	}

	// ---- balance and bank cards ----

	JSONArray banks(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject b : list(st.arr("banks")))
			out.put(o("id_bank", s(b, "id_bank"), "bank_name", s(b, "bank_name"), "logo", r.abs(s(b, "logo"))));
		return out;
	}

	JSONArray cards(Req r, Member m) throws Exception {
		JSONArray out = new JSONArray();
		if (m != null)
			for (BankCard c : m.cards) {
				JSONObject b = st.find("banks", "id_bank", c.bankId);
				out.put(o("id_account", c.id, "id_bank", c.bankId, "bank_cardno", c.cardNo, "bank_name", s(b, "bank_name"), "bank_branch", c.branch,
						"realname", c.realname, "phone", c.phone, "logo", r.abs(s(b, "logo")), "bg_color", s(b, "bg_color"), "bg_logo", r.abs(s(b, "bg_logo"))));
			}
		return out;
	}

	String accountTime() {
		return LocalDate.now().plusDays(st.rules().optInt("account_days", 3)).toString();
	}

	JSONObject getMyBank(Req r) throws Exception {
		Member m = me(r);
		if (m == null)
			return fail("1", "请先登录");
		JSONObject res = ok("").put("amount", money(m.balance)).put("account_time", accountTime());
		return m.cards.isEmpty() ? res : res.put("list", cards(r, m));
	}

	/** A withdrawal: to a saved card (id_account) or to a new card, which is then saved. */
	JSONObject bindBankCard(Req r) throws Exception {
		Member m = me(r);
		if (m == null)
			return fail("1", "请先登录");
		BigDecimal amount;
		try {
			amount = new BigDecimal(s(r.json, "amount"));
		} catch (NumberFormatException e) {
			return fail("1", "请输入正确的提现金额");
		}
		if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 2)
			return fail("1", "请输入正确的提现金额");
		if (amount.compareTo(m.balance) > 0)
			return fail("1", "提现金额不能超过账户余额（当前余额" + money(m.balance) + "元）");
		BankCard card = null;
		String idAccount = s(r.json, "id_account");
		if (!idAccount.isEmpty()) {
			for (BankCard c : m.cards)
				if (c.id.equals(idAccount))
					card = c;
			if (card == null)
				return fail("1", "银行卡不存在，请重新选择");
		} else {
			String no = s(r.json, "bank_cardno").replaceAll("\\s", "");
			if (!no.matches("\\d{12,19}"))
				return fail("1", "请输入正确的银行卡号");
			if (st.find("banks", "id_bank", s(r.json, "id_bank")) == null)
				return fail("1", "请选择开户银行");
			if (s(r.json, "realname").isEmpty())
				return fail("1", "请填写持卡人姓名");
			if (s(r.json, "bank_branch").isEmpty())
				return fail("1", "请填写开户支行");
			for (BankCard c : m.cards)
				if (c.cardNo.equals(no))
					card = c;
			if (card == null) {
				card = new BankCard();
				card.id = st.nextId("account", 9000);
				card.cardNo = no;
				m.cards.add(card);
			}
			card.bankId = s(r.json, "id_bank");
			card.realname = s(r.json, "realname");
			card.branch = s(r.json, "bank_branch");
			card.phone = s(r.json, "phone").isEmpty() ? m.phone : s(r.json, "phone");
		}
		JSONObject bank = st.find("banks", "id_bank", card.bankId);
		String tail = card.cardNo.substring(Math.max(0, card.cardNo.length() - 4));
		m.balance = m.balance.subtract(amount);
		payment(m, "-" + money(amount), "提现到" + s(bank, "bank_name") + "（尾号" + tail + "）", "2");
		st.notice(m, "提现申请已提交", "您申请提现" + money(amount) + "元到" + s(bank, "bank_name") + "（尾号" + tail + "），预计" + accountTime() + "前到账。");
		return ok("提现申请已提交").put("amount", money(amount)).put("balance", money(m.balance)).put("account_time", accountTime())
				.put("id_account", card.id);
	}

	JSONObject deleteBindBank(Req r) throws Exception {
		Member m = me(r);
		if (m == null)
			return fail("1", "请先登录").put("list", new JSONArray());
		boolean removed = m.cards.removeIf(c -> c.id.equals(s(r.json, "id_account")));
		return (removed ? ok("删除成功") : fail("1", "银行卡不存在")).put("list", cards(r, m));
	}

	JSONObject paymentDetails(Req r) throws Exception {
		Member m = me(r);
		JSONArray out = new JSONArray();
		if (m != null)
			for (int i = m.payments.size() - 1; i >= 0; i--) {
				Payment p = m.payments.get(i);
				out.put(o("amount", p.amount, "create_time", p.time, "name", p.name, "type", p.type));
			}
		return (m == null ? fail("1", "请先登录") : ok("")).put("list", out);
	}
}
