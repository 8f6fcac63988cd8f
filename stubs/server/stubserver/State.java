// Stand-in backend for the app: the server's state (accounts, customers, registrations, buildings, DMs,
// shares, views, uploads...), seeded from the JSON files in stubs/server/data. Tests read and drive it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class State {
	public static final long DAY = 86400000L;

	public static class Account {
		public String id, phone, password, pwd = "", name = "", nickname = "", sex = "1", company = "", city = "",
				job = "", signal = "", qqNum = "", wxhNum = "", picUrl = "", authority = "", contState = "0",
				manager = "", mngTel = "", idcarUrl = "", busicardUrl = "", cardBgId = "", pushId = "",
				baiduUserId = "", baiduChannelId = "";
		public int authStatus = 3;
		public long regTime, authTime, loginTime;
		public List<String> premises = new ArrayList<String>();
	}

	public static class Customer {
		public String id, acc, phone, name, sex, protype, layout, floortype, totalprices, totalpricee, remark,
				promptId = "", warnTime = "", promptRemark = "";
		public long created, followed;
	}

	public static class FollowUp {
		public String acc, cst, premisesId, content;
		public long time;
	}

	public static class Record {
		public String id, acc, name, phone, sex = "1", premisesId, buildName = "", roomNum = "", amount = "",
				price = "", billCode = "", cardNo = "", conId = "", lookName = "", submitContent = "", isHide = "0",
				auditPic = "";
		public int status, submitCount, daysAgo, doneDaysAgo;
		public long created, properiod, daikan, banka, rengou, qianyue, jieyong, signDate;
		public List<String[]> history = new ArrayList<String[]>();
	}

	public static class Building {
		public String id, name, city, addr, gps, mainType, price, discount, saleTag, dateType, deadlines, phone,
				support, img, activity;
		public boolean online, part;
		public List<String> types, features, sourcePics;
		public Map<String, String> manager, detail, nearby;
		public List<Layout> layouts;
		public List<Tower> towers;
		public Map<String, List<String>> photos;
		public List<Map<String, String>> videos, panos, activities, consultants;
	}

	public static class Layout {
		public String id, type, name, rooms, area, price, orient, note;
		public boolean main;
		public List<String> pics;
	}

	public static class Tower {
		public String id, name, openTime, settleTime, ratio, plan;
		public int floors;
		public List<Unit> units;
	}

	public static class Unit {
		public String id, name;
		public List<String> layouts;
		public List<Integer> status;
	}

	public static class Room {
		public String id, tower, unit, num, layout;
		public int x, y, status;
	}

	/** A platform DM (premises DM). */
	public static class Dm {
		public String id, premisesId, theme, degest, img;
		public int daysAgo;
		public long time;
	}

	/** A self-made DM; status 10 shown, 20 deleted. */
	public static class ZzDm {
		public String id, acc, fodder, content, video = "", addType, img, disId;
		public List<String> pics = new ArrayList<String>();
		public int status = 10;
		public long time;
	}

	/** A share (id = disId), a page view or a call; kind "pf" platform DM, "zz" self-made DM, "card" broker card. */
	public static class Event {
		public String acc, dm, kind, channel = "", disId = "";
		public long time;
	}

	public static class CommPic {
		public String id, record, type, url;
	}

	public static class Message {
		public String id, sender, receiver, content, file;
		public long time;
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, Customer> customers = new LinkedHashMap<String, Customer>();
	public final List<FollowUp> followUps = new ArrayList<FollowUp>();
	public final Map<String, Record> records = new LinkedHashMap<String, Record>();
	public final Map<String, Building> buildings = new LinkedHashMap<String, Building>();
	public final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	public final Map<String, Dm> dms = new LinkedHashMap<String, Dm>();
	public final Map<String, ZzDm> zzDms = new LinkedHashMap<String, ZzDm>();
	public final Map<String, Map<String, String>> fodders = new LinkedHashMap<String, Map<String, String>>();
	public final List<Event> shares = new ArrayList<Event>(), views = new ArrayList<Event>(),
			calls = new ArrayList<Event>();
	/** "acc|dmId" of DMs a broker opened in the app. */
	public final Set<String> browsed = new LinkedHashSet<String>();
	public final Map<String, Set<String>> pinned = new LinkedHashMap<String, Set<String>>();
	public final Map<String, CommPic> commPics = new LinkedHashMap<String, CommPic>();
	public final List<Message> messages = new ArrayList<Message>();
	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>(),
			captchas = new LinkedHashMap<String, String>();
	/** Uploaded files by the path they are served under (WEB_PATH + path). */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public List<Map<String, String>> cities, features, partners, cardBgs;
	public Map<String, String> version, limits;
	/** The account named by the latest request that named one (findDistributeLimitCount names none). */
	public String lastAcc = "";
	private int seq = 1000;
	private final Random random = new Random();

	public State(File dataDir) {
		Gson g = new Gson();
		cities = read(g, new File(dataDir, "cities.json"), new TypeToken<List<Map<String, String>>>() {}.getType());
		for (Building b : this.<List<Building>>read(g, new File(dataDir, "buildings.json"),
				new TypeToken<List<Building>>() {}.getType())) {
			buildings.put(b.id, b);
			for (Tower t : b.towers) {
				for (Unit u : t.units) {
					for (int i = 0; i < u.status.size(); i++) {
						Room r = new Room();
						r.tower = t.id;
						r.unit = u.id;
						r.y = i / u.layouts.size() + 1;
						r.x = i % u.layouts.size() + 1;
						r.num = r.y + String.format("%02d", r.x);
						r.id = u.id + "-" + r.num;
						r.layout = u.layouts.get(r.x - 1);
						r.status = u.status.get(i);
						rooms.put(r.id, r);
					}
				}
			}
		}
		Catalog c = read(g, new File(dataDir, "catalog.json"), Catalog.class);
		version = c.version;
		limits = c.limits;
		features = c.features;
		partners = c.partners;
		cardBgs = c.cardBgs;
		for (Map<String, String> f : c.fodders) {
			f.put("time", "" + ago(Integer.parseInt(f.remove("daysAgo"))));
			fodders.put(f.get("id"), f);
		}
		for (Dm d : c.dms) {
			d.time = ago(d.daysAgo);
			dms.put(d.id, d);
		}
		People p = read(g, new File(dataDir, "accounts.json"), People.class);
		for (Account a : p.accounts) {
			a.pwd = md5(a.password);
			a.password = null;
			a.regTime = a.authTime = ago(90);
			accounts.put(a.id, a);
		}
		for (Record r : p.records) {
			r.created = ago(r.daysAgo);
			r.properiod = r.created + 30 * DAY;
			r.history.add(new String[] { time(r.created), "提交预登记" });
			if (r.status != 1) {
				setStatus(r, r.status, r.doneDaysAgo > 0 ? ago(r.doneDaysAgo) : r.created + 3600000L);
			}
			records.put(r.id, r);
		}
		for (Map<String, String> m : p.shares) {
			Event e = event(shares, m.get("acc"), m.get("dm"), dms.containsKey(m.get("dm")) ? "pf" : "zz", "");
			e.channel = m.get("channel");
			e.time = ago(Integer.parseInt(m.get("daysAgo")));
			e.disId = id("S");
			for (int i = 0; i < Integer.parseInt(m.get("views")); i++) {
				event(views, e.acc, e.dm, e.kind, e.disId).time = e.time + (i + 1) * 60000L;
			}
			for (int i = 0; i < Integer.parseInt(m.get("calls")); i++) {
				event(calls, e.acc, e.dm, e.kind, e.disId).time = e.time + (i + 1) * 120000L;
			}
		}
	}

	private static class Catalog {
		Map<String, String> version, limits;
		List<Map<String, String>> features, partners, cardBgs, fodders;
		List<Dm> dms;
	}

	private static class People {
		List<Account> accounts;
		List<Record> records;
		List<Map<String, String>> shares;
	}

	private <T> T read(Gson g, File f, Type t) {
		try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			return g.fromJson(r, t);
		} catch (IOException e) {
			throw new IllegalStateException("seed file " + f, e);
		}
	}

	public synchronized String id(String prefix) {
		return prefix + (++seq);
	}

	// ---- accounts, codes, files (also used by tests)

	public Account account(String id) {
		return id == null ? null : accounts.get(id);
	}

	public Account accountByPhone(String phone) {
		for (Account a : accounts.values()) {
			if (a.phone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	/** Makes a new SMS check code for the phone; the SMS gateway is this log line. */
	public String sendSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[stub-sms] " + phone + " check code " + code);
		return code;
	}

	/** The last SMS check code made for the phone, or null. */
	public String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** True when the code is the last one made for the phone; the code is then used up. */
	public boolean useSms(String phone, String code) {
		if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
			return false;
		}
		smsCodes.remove(phone);
		return true;
	}

	/** Makes a new image captcha for the device (served by dtm.jsp). */
	public String newCaptcha(String deviceId) {
		String code = String.format("%04d", random.nextInt(10000));
		captchas.put(deviceId, code);
		return code;
	}

	/** The captcha check: passes when none was issued for the device or the text matches it. */
	public boolean captchaOk(String deviceId, String text) {
		String c = captchas.get(deviceId);
		return c == null || c.equals(text.trim());
	}

	/** Verification approved (authority e.g. "5"); the contract becomes valid. */
	public synchronized void approveAgent(String accId, String authority) {
		Account a = accounts.get(accId);
		a.authStatus = 1;
		a.authority = authority;
		a.contState = "1";
		a.authTime = System.currentTimeMillis();
	}

	public synchronized void rejectAgent(String accId) {
		accounts.get(accId).authStatus = 2;
	}

	public String store(String dir, String name, byte[] data) {
		String path = "/upload/" + dir + "/" + id("F") + "_" + name.replaceAll("[^A-Za-z0-9._-]", "");
		files.put(path, data);
		return path;
	}

	public byte[] file(String path) {
		return files.get(path);
	}

	// ---- registrations

	public Record record(String id) {
		return id == null ? null : records.get(id);
	}

	/** Moves a registration to a status (0.5 codes), stamping its times and history as the developer would. */
	public synchronized void setRecordStatus(String recordId, int status) {
		setStatus(records.get(recordId), status, System.currentTimeMillis());
	}

	private static final String[] STATUS = { "不限", "待审核", "审核失败", "审核成功未带看", "带看待审核", "带看审核成功", "带看审核失败",
			"已排号", "已认购", "已签约", "待结佣", "已结佣", "已退卡", "未报备" };

	public static String statusName(int s) {
		return s >= 0 && s < STATUS.length ? STATUS[s] : "" + s;
	}

	void setStatus(Record r, int status, long t) {
		r.status = status;
		if (status >= 5 && status != 6 && r.daikan == 0) {
			r.daikan = t;
		}
		if (status >= 7 && status != 12 && r.banka == 0) {
			r.banka = t;
		}
		if (status >= 8 && status != 12 && r.rengou == 0) {
			r.rengou = t;
		}
		if (status >= 9 && status != 12 && r.qianyue == 0) {
			r.qianyue = r.signDate = t;
		}
		if (status == 11) {
			r.jieyong = t;
		}
		if (status >= 3 && status != 6 && status != 12 && r.properiod < t) {
			r.properiod = t + 30 * DAY;
		}
		r.history.add(new String[] { time(t), statusName(status) });
	}

	// ---- shares, views, calls

	public Event event(List<Event> list, String acc, String dm, String kind, String disId) {
		Event e = new Event();
		e.acc = acc;
		e.dm = dm;
		e.kind = kind;
		e.disId = disId;
		e.time = System.currentTimeMillis();
		list.add(e);
		return e;
	}

	/** A view of (or call from) a shared page: credited to the given share, else to the broker's latest share of it. */
	public synchronized void hit(boolean call, String acc, String dm, String kind, String disId) {
		if (disId == null || disId.isEmpty()) {
			disId = "";
			for (Event s : shares) {
				if (s.acc.equals(acc) && s.dm.equals(dm)) {
					disId = s.disId;
				}
			}
		}
		event(call ? calls : views, acc, dm, kind, disId);
	}

	/** Events of a broker (null = any) of a kind (null = any) for a DM (null = any) at or after from. */
	public static int count(List<Event> list, String acc, String kind, String dm, long from, long to) {
		int n = 0;
		for (Event e : list) {
			if ((acc == null || acc.equals(e.acc)) && (kind == null || kind.equals(e.kind))
					&& (dm == null || dm.equals(e.dm)) && e.time >= from && e.time < to) {
				n++;
			}
		}
		return n;
	}

	// ---- time

	public static long ago(int days) {
		return System.currentTimeMillis() - days * DAY;
	}

	/** Today by System.currentTimeMillis (the clock the app uses too, also under Robolectric). */
	private static LocalDate today() {
		return Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static long start(LocalDate d) {
		return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** Start of the day daysAgo days back (0 = today). */
	public static long dayStart(int daysAgo) {
		return start(today().minusDays(daysAgo));
	}

	public static long weekStart() {
		return start(today().with(DayOfWeek.MONDAY));
	}

	public static long monthStart() {
		return start(today().withDayOfMonth(1));
	}

	public static String fmt(long t, String pattern) {
		return t == 0 ? "" : new SimpleDateFormat(pattern).format(new Date(t));
	}

	public static String date(long t) {
		return fmt(t, "yyyy-MM-dd");
	}

	public static String time(long t) {
		return fmt(t, "yyyy-MM-dd HH:mm");
	}

	public static String md5(String s) {
		return md5(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
