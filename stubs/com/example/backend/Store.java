// Part of the backend stand-in: a replacement for the app's real server, which can't be had.
package com.example.backend;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the backend holds: the sample data of the data file plus everything the app's calls create
 * (members, SMS codes, tasks and receipts, coupons, bank cards, payments, notices, feedback, uploaded
 * files). Each start makes a fresh store. The server and the public methods lock on the store.
 */
public class Store {
	public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	public static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	/** Task status: receipts under review, in progress, a receipt rejected, expired, rebate claimable, rebate paid. */
	public static final String[] STATUS_NAMES = {"审核中", "进行中", "审核失败", "已过期", "可返利", "已返利"};

	public static class Member {
		public String id, idInfo, phone, password;
		public String name = "", sex = "", age = "", address = "", head = "", validate = "1", marketId = "";
		public BigDecimal balance = new BigDecimal("0.00");
		public int coins;
		public final List<BankCard> cards = new ArrayList<>();
		public final List<Payment> payments = new ArrayList<>();
		public final List<Notice> notices = new ArrayList<>();
		public final List<MemberCoupon> coupons = new ArrayList<>();
		/** id_game → how often this member shared it; id_game → day of the last share that earned coins. */
		public final Map<String, Integer> gameShares = new HashMap<>();
		public final Map<String, String> shareRewardDay = new HashMap<>();

		public boolean profileComplete() {
			return !name.isEmpty() && !sex.isEmpty() && !age.isEmpty() && !address.isEmpty();
		}

		public MemberCoupon coupon(String idCoupon) {
			for (MemberCoupon c : coupons)
				if (c.couponId.equals(idCoupon))
					return c;
			return null;
		}
	}

	public static class Task {
		public String id, memberId, activeId, marketId, status = "1";
		public LocalDateTime created = LocalDateTime.now();
		public final List<Receipt> receipts = new ArrayList<>();
	}

	/** One upload (a receipt slot): one or more photos, reviewed together. status "0" review, "1" approved, "2" rejected. */
	public static class Receipt {
		public String id, taskId, status = "0", replaceStatus = "0", errorCode = "";
		public LocalDateTime time = LocalDateTime.now();
		public final List<String> images = new ArrayList<>();
	}

	public static class BankCard {
		public String id, bankId, cardNo, realname, phone, branch;
	}

	/** type "1" income (rebate), "2" withdrawal; amount carries its sign, e.g. "-50.00". */
	public static class Payment {
		public String amount, name, type, time;
	}

	public static class Notice {
		public String title, content, time;
	}

	public static class Feedback {
		public String memberId, content, photo, time;
	}

	public static class MemberCoupon {
		public String id, couponId, code, source, time;
		/** Whether its page has been opened; until then the 宝库 list badges it as unread. */
		public boolean seen;
	}

	static class Code {
		String code, flag;
		LocalDateTime time;
	}

	final JSONObject data;
	public final Map<String, Member> members = new LinkedHashMap<>();
	public final Map<String, Task> tasks = new LinkedHashMap<>();
	public final List<Feedback> feedback = new ArrayList<>();
	final Map<String, Code> codes = new HashMap<>();
	final Map<String, Integer> stock = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, Integer> counters = new HashMap<>();

	Store(String dataFile) throws Exception {
		data = new JSONObject(Files.readString(Path.of(dataFile)));
		JSONArray coupons = arr("coupons");
		for (int i = 0; i < coupons.length(); i++)
			stock.put(coupons.getJSONObject(i).getString("id_coupon"), coupons.getJSONObject(i).optInt("stock"));
		JSONArray seed = arr("members");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject o = seed.getJSONObject(i);
			Member m = addMember(o.getString("phone"), o.getString("password"));
			m.name = o.optString("name");
			m.sex = o.optString("sex");
			m.age = o.optString("age");
			m.address = o.optString("address");
			m.marketId = o.optString("id_market");
			m.coins = o.optInt("coins");
			m.balance = new BigDecimal(o.optString("balance", "0")).setScale(2);
		}
	}

	// ---- sample data ----

	JSONArray arr(String name) {
		JSONArray a = data.optJSONArray(name);
		return a == null ? new JSONArray() : a;
	}

	JSONObject find(String array, String key, String value) {
		if (value == null || value.isEmpty())
			return null;
		JSONArray a = arr(array);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && value.equals(o.optString(key)))
				return o;
		}
		return null;
	}

	JSONObject rules() {
		return data.optJSONObject("rules") == null ? new JSONObject() : data.optJSONObject("rules");
	}

	JSONObject active(String id) {
		return find("actives", "id_active", id);
	}

	static boolean expired(JSONObject active) {
		String d = active.optString("deadline");
		return !d.isEmpty() && LocalDate.parse(d).isBefore(LocalDate.now());
	}

	synchronized String nextId(String kind, int start) {
		int n = counters.getOrDefault(kind, start) + 1;
		counters.put(kind, n);
		return String.valueOf(n);
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	// ---- read access and seeding (tests) ----

	public synchronized Member member(String phone) {
		for (Member m : members.values())
			if (m.phone.equals(phone))
				return m;
		return null;
	}

	public synchronized Member memberById(String id) {
		return id == null ? null : members.get(id);
	}

	/** Adds a registered member (no coins, no market). */
	public synchronized Member addMember(String phone, String password) {
		Member m = new Member();
		m.id = nextId("member", 1000);
		m.idInfo = nextId("member_info", 2000);
		m.phone = phone;
		m.password = password;
		members.put(m.id, m);
		return m;
	}

	public synchronized void addNotice(String phone, String title, String content) {
		notice(member(phone), title, content);
	}

	void notice(Member m, String title, String content) {
		Notice n = new Notice();
		n.title = title;
		n.content = content;
		n.time = now();
		m.notices.add(n);
	}

	public synchronized void setCoins(String phone, int coins) {
		member(phone).coins = coins;
	}

	public synchronized void setBalance(String phone, String amount) {
		member(phone).balance = new BigDecimal(amount).setScale(2);
	}

	public synchronized void setMarket(String phone, String idMarket) {
		member(phone).marketId = idMarket;
	}

	public synchronized Task task(String id) {
		return id == null ? null : tasks.get(id);
	}

	/** The member's tasks, newest first. */
	public synchronized List<Task> tasks(String phone) {
		Member m = member(phone);
		List<Task> out = new ArrayList<>();
		for (Task t : tasks.values())
			if (m != null && t.memberId.equals(m.id))
				out.add(0, t);
		return out;
	}

	/** Adds an empty task of the member for an activity (status "1", in progress). */
	public synchronized Task addTask(String phone, String idActive) {
		Member m = member(phone);
		JSONObject a = active(idActive);
		return newTask(m, idActive, a == null ? "" : a.optString("id_market"));
	}

	Task newTask(Member m, String idActive, String idMarket) {
		Task t = new Task();
		t.id = nextId("task", 5000);
		t.memberId = m.id;
		t.activeId = idActive;
		t.marketId = idMarket == null ? "" : idMarket;
		tasks.put(t.id, t);
		return t;
	}

	/** Sets a task's status directly, e.g. "4" = rebate claimable. */
	public synchronized void setTaskStatus(String idTask, String status) {
		tasks.get(idTask).status = status;
	}

	public synchronized Receipt receipt(String idUploadsLog) {
		for (Task t : tasks.values())
			for (Receipt r : t.receipts)
				if (r.id.equals(idUploadsLog))
					return r;
		return null;
	}

	/**
	 * The review of one receipt (there is no back office): approved, or rejected with a reason, which
	 * lets the member upload it again. The task's status follows, and the member gets a notice.
	 */
	public synchronized void reviewReceipt(String idUploadsLog, boolean approved, String reason) {
		Receipt r = receipt(idUploadsLog);
		Task t = tasks.get(r.taskId);
		r.status = approved ? "1" : "2";
		r.replaceStatus = approved ? "0" : "1";
		r.errorCode = approved ? "" : (reason == null ? "" : reason);
		recompute(t);
		JSONObject a = active(t.activeId);
		String name = a == null ? "" : a.optString("active_name");
		notice(members.get(t.memberId), "小票审核结果",
				approved ? "您在“" + name + "”上传的小票已审核通过。" : "您在“" + name + "”上传的小票未通过审核：" + r.errorCode + "，请重新上传。");
	}

	/** Status from the receipts: a rejection → "2", anything under review → "0", enough approved → "4", else "1". */
	void recompute(Task t) {
		if (t.status.equals("3") || t.status.equals("5"))
			return;
		JSONObject a = active(t.activeId);
		int need = a == null ? 1 : Math.max(1, a.optInt("ticket_times", 1));
		int approved = 0;
		boolean rejected = false, pending = false;
		for (Receipt r : t.receipts) {
			rejected |= r.status.equals("2");
			pending |= r.status.equals("0");
			if (r.status.equals("1"))
				approved++;
		}
		t.status = rejected ? "2" : pending ? "0" : approved >= need ? "4" : "1";
	}

	public synchronized List<Feedback> feedback() {
		return new ArrayList<>(feedback);
	}

	/** Coupons of this kind still to be had. */
	public synchronized int stock(String idCoupon) {
		return stock.getOrDefault(idCoupon, 0);
	}

	/** The bytes of an uploaded file, by its URL or path ("/upload/…"), or null. */
	public synchronized byte[] file(String urlOrPath) {
		if (urlOrPath == null)
			return null;
		int i = urlOrPath.indexOf("/upload/");
		return i < 0 ? null : files.get(urlOrPath.substring(i));
	}

	public synchronized String lastCode(String phone) {
		Code c = codes.get(phone);
		return c == null ? null : c.code;
	}

	/** Keeps an uploaded file and answers its path; the server serves it back under that path. */
	synchronized String saveFile(byte[] bytes) {
		String ext = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' ? ".png"
				: bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 ? ".jpg" : ".bin";
		String path = "/upload/" + nextId("file", 0) + ext;
		files.put(path, bytes);
		return path;
	}
}
