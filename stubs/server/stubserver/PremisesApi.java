// Stand-in backend for the app: module "premises" (buildings, layouts, rooms, photos, platform DM shares)
// plus the building-detail call and the offline building package.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.row;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.State.Account;
import stubserver.State.Building;
import stubserver.State.Event;
import stubserver.State.Layout;
import stubserver.State.Room;
import stubserver.State.Tower;
import stubserver.StubServer.Req;

class PremisesApi {
	private static final String[] TYPES = { "0", "不限", "10", "建筑综合体", "20", "普通住宅", "30", "商铺", "40", "酒店式公寓",
			"50", "花园洋房", "60", "公寓", "70", "别墅", "80", "商住", "90", "限价房", "100", "写字楼", "110", "经济适用房", "120",
			"自住型商品房", "130", "廉租房" };
	private static final String[] CHANNELS = { "0", "微信好友", "10", "微信朋友圈", "20", "新浪微博", "30", "QQ", "40", "QQ空间",
			"50", "腾讯微博", "60", "人人网", "70", "易信朋友圈" };
	/** Area code → [min, max) ㎡. */
	private static final int[][] AREAS = { { 10, 0, 70 }, { 20, 70, 90 }, { 30, 90, 120 }, { 40, 120, 140 },
			{ 50, 140, 180 }, { 60, 180, 100000 } };

	/** Placeholder pictures of the offline packages, made once per path. */
	private static final Map<String, byte[]> PICS = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();
	private final State s;

	PremisesApi(State s) {
		this.s = s;
	}

	static String typeName(String code) {
		return lookup(TYPES, code, "");
	}

	static String channelName(String code) {
		return lookup(CHANNELS, code, "其他");
	}

	private static String lookup(String[] pairs, String code, String def) {
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i].equals(code)) {
				return pairs[i + 1];
			}
		}
		return def;
	}

	Map<String, Object> call(String m, Req q) {
		String acc = q.p("acc_id");
		Building b = s.buildings.get(q.p("premiseId").isEmpty() ? q.p("premiseid") : q.p("premiseId"));
		String type = q.p("propertyType");
		switch (m) {
		case "getPremises":
			return premises(q, s.account(acc));
		case "getFeature":
			Map<String, Object> f = ok("");
			f.put("datas", s.features);
			return f;
		case "insertPremisesTop":
		case "deletePremisesTop": {
			if (b == null) {
				return fail("楼盘不存在");
			}
			if (!s.pinned.containsKey(acc)) {
				s.pinned.put(acc, new java.util.LinkedHashSet<String>());
			}
			if (m.startsWith("insert")) {
				s.pinned.get(acc).remove(b.id);
				s.pinned.get(acc).add(b.id);
				return ok("置顶成功");
			}
			s.pinned.get(acc).remove(b.id);
			return ok("已取消置顶");
		}
		case "findBrokerDmCount": {
			int t = q.i("type", 0);
			long from = t == 0 ? State.weekStart() : t == 1 ? State.dayStart(6) : State.dayStart(0);
			int[] n = new int[3];
			for (State.Dm d : s.dms.values()) {
				if (d.premisesId.equals(q.p("propertyId"))) {
					n[0] += State.count(s.shares, acc, "pf", d.id, from, Long.MAX_VALUE);
					n[1] += State.count(s.views, acc, "pf", d.id, from, Long.MAX_VALUE);
					n[2] += State.count(s.calls, acc, "pf", d.id, from, Long.MAX_VALUE);
				}
			}
			return ok("", "f_distri", "" + n[0], "f_brower", "" + n[1], "f_rec", "" + n[2]);
		}
		case "findBrokerDmList": {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (State.Dm d : s.dms.values()) {
				if (d.premisesId.equals(q.p("propertyId"))) {
					rows.add(0, DiscoverApi.dmRow(s, d, acc));
				}
			}
			return page(rows, q);
		}
		case "findBrokerDmDistribute":
			return shareHistory(s, acc, q.p("premisesDmId"));
		case "insertBrokerDmDistribute": {
			if (!s.dms.containsKey(q.p("premisesDmId")) || s.account(acc) == null) {
				return fail("DM单不存在");
			}
			Event e = s.event(s.shares, acc, q.p("premisesDmId"), "pf", q.p("disId").isEmpty() ? s.id("S") : q.p("disId"));
			e.channel = q.p("channel");
			return ok("分享成功");
		}
		case "insertBrokerDmBrowser":
			if (!s.dms.containsKey(q.p("premisesDmId"))) {
				return fail("DM单不存在");
			}
			s.browsed.add(acc + "|" + q.p("premisesDmId"));
			return ok("");
		case "findBuildingRoom": {
			Tower t = null;
			for (Building x : s.buildings.values()) {
				for (Tower y : x.towers) {
					t = y.id.equals(q.p("buildingId")) ? y : t;
				}
			}
			if (t == null) {
				return fail("楼栋不存在");
			}
			List<Map<String, String>> units = new ArrayList<Map<String, String>>(), rows = new ArrayList<Map<String, String>>();
			for (State.Unit u : t.units) {
				units.add(row("f_unitId", u.id, "f_unitName", u.name, "f_count", "" + u.status.size()));
			}
			for (Room r : s.rooms.values()) {
				if (r.tower.equals(t.id)) {
					rows.add(row("f_roomId", r.id, "f_roomNum", r.num, "f_x", "" + r.x, "f_y", "" + r.y, "f_layoutId",
							r.layout, "f_saleStatus", "" + r.status, "f_unitId", r.unit));
				}
			}
			Map<String, Object> res = ok("");
			res.put("dataUnit", units);
			res.put("datas", rows);
			return res;
		}
		case "findRoomLayoutInfo": {
			Room r = s.rooms.get(q.p("roomId"));
			if (r == null) {
				return fail("房间不存在");
			}
			Layout l = layout(r.layout);
			return ok("", "f_layid", l.id, "f_info", l.name + "(" + l.rooms + ")", "f_area", l.area, "f_price",
					l.price, "f_direction", l.orient);
		}
		case "getLayout": {
			Layout l = layout(q.p("layoutId"));
			return l == null ? fail("户型不存在") : layout(l);
		}
		}
		if (b == null) {
			return m.matches("getLayoutList|getPhotoList|getNearbyInfo|getPropertySource|findPremisesActivity|getPremisesDetail")
					? fail("楼盘不存在") : null;
		}
		switch (m) {
		case "getLayoutList":
			return layoutList(b, type);
		case "getPhotoList":
			return photoList(b, type);
		case "getNearbyInfo":
			return nearby(b);
		case "getPropertySource":
			return propertySource(b, type);
		case "findPremisesActivity": {
			Map<String, Object> r = ok("");
			r.put("datas", b.activities);
			return r;
		}
		case "getPremisesDetail":
			return detail(b);
		}
		return null;
	}

	/** premises.getPremises: city, name, area, property type and feature filters; pinned first; page/pageSize. */
	private Map<String, Object> premises(Req q, Account a) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		List<String> pins = new ArrayList<String>(s.pinned.containsKey(q.p("acc_id")) ? s.pinned.get(q.p("acc_id"))
				: Collections.<String>emptySet());
		Collections.reverse(pins);
		List<Building> list = new ArrayList<Building>();
		for (String id : pins) {
			list.add(s.buildings.get(id));
		}
		for (Building b : s.buildings.values()) {
			if (!pins.contains(b.id)) {
				list.add(b);
			}
		}
		int area = q.i("area", 0), prop = q.i("property", 0);
		String feature = q.p("feature");
		for (Building b : list) {
			boolean areaOk = area == 0;
			for (Layout l : b.layouts) {
				for (int[] r : AREAS) {
					double v = Double.parseDouble(l.area);
					areaOk |= r[0] == area && v >= r[1] && v < r[2];
				}
			}
			if ((q.p("cityName").isEmpty() || q.p("cityName").equals(b.city)) && b.name.contains(q.p("name"))
					&& areaOk && (prop == 0 || b.types.contains("" + prop))
					&& (feature.isEmpty() || feature.equalsIgnoreCase("null") || b.features.contains(feature))) {
				byte[] zip = offlineZip(b);
				rows.add(row("premisesId", b.id, "houseName", b.name, "area", areaText(b), "propertyType",
						String.join(",", b.types), "img_s", b.img, "sale_tag", b.saleTag, "gps", b.gps, "deadlines",
						b.deadlines, "discount", b.discount, "phonenumber", b.phone, "fileMd5", State.md5(zip), "fileUrl",
						"/download/" + b.id + ".zip", "fileSize", "" + zip.length, "isOnline", "" + b.online,
						"propertyName", typeName(b.mainType), "dateType", b.dateType, "mainType", b.mainType,
						"hasVideo", "" + !b.videos.isEmpty(), "has360Video", "" + !b.panos.isEmpty(), "price", b.price,
						"activity", b.activity, "isSupport", b.support, "isTop", "" + pins.contains(b.id), "isPart",
						"" + b.part, "addr", b.addr));
			}
		}
		int size = Math.max(1, q.i("pageSize", 20));
		Map<String, Object> r = page(rows, (Math.max(1, q.i("page", 1)) - 1) * size, size);
		r.put("check", "" + (a != null && "1".equals(a.contState)));
		return r;
	}

	private static String areaText(Building b) {
		double min = Double.MAX_VALUE, max = 0;
		for (Layout l : b.layouts) {
			min = Math.min(min, Double.parseDouble(l.area));
			max = Math.max(max, Double.parseDouble(l.area));
		}
		return b.layouts.isEmpty() ? "" : (int) min + (min == max ? "" : "-" + (int) max) + "㎡";
	}

	Layout layout(String id) {
		for (Building b : s.buildings.values()) {
			for (Layout l : b.layouts) {
				if (l.id.equals(id)) {
					return l;
				}
			}
		}
		return null;
	}

	private static boolean ofType(Building b, Layout l, String type) {
		return !b.types.contains(type) || l.type.equals(type);
	}

	Map<String, Object> layout(Layout l) {
		return ok("", "layoutName", l.name + "(" + l.rooms + ")", "size", l.area, "orient", l.orient, "note", l.note,
				"layoutImg", String.join(",", l.pics), "shareUrl", "/aewebcontrol/share/layout.jsp?id=" + l.id,
				"status", "", "f_layid", l.id, "f_info", l.name, "f_area", l.area, "f_price", l.price, "f_direction",
				l.orient);
	}

	Map<String, Object> layoutList(Building b, String type) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Layout l : b.layouts) {
			if (ofType(b, l, type)) {
				rows.add(layoutRow(l));
			}
		}
		Map<String, Object> r = ok("");
		r.put("datas", rows);
		return r;
	}

	private static Map<String, String> layoutRow(Layout l) {
		return row("id", l.id, "roomCont", l.name, "area", l.area, "name", l.rooms, "picUrl", l.pics.get(0), "status", "");
	}

	Map<String, Object> photoList(Building b, String type) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(), lays = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, List<String>> e : b.photos.entrySet()) {
			for (String url : e.getValue()) {
				rows.add(row("propertyType", e.getKey(), "url", url));
			}
		}
		for (Layout l : b.layouts) {
			if (ofType(b, l, type)) {
				lays.add(row("layoutId", l.id, "layoutStr", l.name + " " + l.rooms));
			}
		}
		Map<String, Object> r = ok("");
		r.put("datas", rows);
		r.put("dataVideo", b.videos);
		r.put("dataPano", b.panos);
		r.put("dataLayout", lays);
		return r;
	}

	Map<String, Object> nearby(Building b) {
		Map<String, Object> r = ok("");
		r.putAll(b.nearby);
		return r;
	}

	Map<String, Object> propertySource(Building b, String type) {
		List<Map<String, String>> pics = new ArrayList<Map<String, String>>();
		for (String p : b.sourcePics) {
			pics.add(row("picUrl", p));
		}
		List<Map<String, Object>> towers = new ArrayList<Map<String, Object>>();
		int all = 0, sale = 0;
		for (Tower t : b.towers) {
			List<Map<String, String>> lays = new ArrayList<Map<String, String>>();
			int houses = 0;
			for (Layout l : b.layouts) {
				int n = 0, free = 0;
				for (Room r : s.rooms.values()) {
					if (r.tower.equals(t.id) && r.layout.equals(l.id)) {
						n++;
						free += r.status == 10 ? 1 : 0;
					}
				}
				if (n > 0 && ofType(b, l, type)) {
					houses += n;
					all += n;
					sale += free;
					lays.add(row("roomid", l.id, "price", l.price, "area", l.area, "cont", l.name, "sales", "" + free,
							"name", l.rooms));
				}
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>(row("name", t.name, "openTime", t.openTime,
					"settleTime", t.settleTime, "hasDetail", "1", "buildId", t.id, "floorNum", "" + t.floors,
					"houseNum", "" + houses, "ratio", t.ratio, "picUrl", t.plan));
			m.put("roomList", lays);
			if (!lays.isEmpty()) {
				towers.add(m);
			}
		}
		Map<String, Object> r = ok("", "allNum", "" + all, "saleNum", "" + sale);
		r.put("imgUrlList", pics);
		r.put("buildingList", towers);
		return r;
	}

	/** The building-detail call (premises.getPremisesDetail): JsonTools.setBuildingDetailResponseData2Db reads it. */
	Map<String, Object> detail(Building b) {
		int photos = 0;
		for (List<String> l : b.photos.values()) {
			photos += l.size();
		}
		Map<String, Object> r = ok("");
		r.putAll(b.detail);
		if (b.types.size() > 1) {
			List<Map<String, String>> types = new ArrayList<Map<String, String>>();
			for (String t : b.types) {
				types.add(row("type", t));
			}
			r.put("propertyList", types);
		} else {
			r.put("propertyType", b.mainType);
		}
		List<Map<String, String>> mains = new ArrayList<Map<String, String>>();
		for (Layout l : b.layouts) {
			if (l.main) {
				mains.add(layoutRow(l));
			}
		}
		r.putAll(row("property", typeName(b.mainType), "picture", b.img, "picCount", "" + photos, "buildName", b.name,
				"discount", b.discount, "city", b.city, "price", b.price, "address", b.addr, "feature",
				featureNames(b), "shareUrl", "/aewebcontrol/premise/detail.jsp?id=" + b.id, "codeUrl",
				"/upload/qr/" + b.id + ".png", "gps", b.gps, "propertyId", b.id, "serviceTel", b.phone, "managerId",
				b.manager.get("id"), "managerPhone", b.manager.get("phone"), "managerPic", b.manager.get("pic"),
				"online", "" + b.online, "canSell", "" + b.part));
		if (!b.activity.isEmpty()) {
			r.put("activity", b.activity);
		}
		r.put("mainCount", mains.size());
		r.put("roomList", mains);
		return r;
	}

	private String featureNames(Building b) {
		List<String> names = new ArrayList<String>();
		for (Map<String, String> f : s.features) {
			if (b.features.contains(f.get("id"))) {
				names.add(f.get("name"));
			}
		}
		return String.join(",", names);
	}

	/** Share history of a DM by a broker (null = everyone): channel, time, views and calls per share. */
	static Map<String, Object> shareHistory(State s, String acc, String dm) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Event e : s.shares) {
			if (e.dm.equals(dm) && (acc == null || e.acc.equals(acc))) {
				int views = 0, calls = 0;
				for (Event v : s.views) {
					views += v.disId.equals(e.disId) ? 1 : 0;
				}
				for (Event c : s.calls) {
					calls += c.disId.equals(e.disId) ? 1 : 0;
				}
				rows.add(0, row("f_channel", channelName(e.channel), "f_distTime", State.time(e.time), "f_brower",
						"" + views, "f_distri", "" + calls));
			}
		}
		Map<String, Object> r = ok("");
		r.put("datas", rows);
		return r;
	}

	/** The offline package (fileUrl): the cached envelopes F.getNativeJsonBuildingData reads. */
	byte[] offlineZip(Building b) {
		Map<String, Object> files = new LinkedHashMap<String, Object>();
		files.put("propertySource.json", propertySource(b, b.mainType));
		files.put("photoList.json", photoList(b, b.mainType));
		files.put("nearbyInfo.json", nearby(b));
		List<Map<String, Object>> lays = new ArrayList<Map<String, Object>>();
		for (Layout l : b.layouts) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", l.id);
			m.put("layout", layout(l));
			lays.add(m);
		}
		Map<String, Object> ll = ok("");
		ll.put("datas", lays);
		files.put("layoutList.json", ll);
		for (String t : b.types) {
			files.put("roomList_" + t + ".json", layoutList(b, t));
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			for (Map.Entry<String, Object> e : files.entrySet()) {
				ZipEntry z = new ZipEntry(e.getKey());
				z.setTime(1420070400000L);
				zip.putNextEntry(z);
				zip.write(StubServer.GSON.toJson(Collections.singletonMap("result", e.getValue()))
						.getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			// the pictures, under the names the app keeps them by (photos and layouts middle size)
			List<String> pics = new ArrayList<String>();
			for (List<String> l : b.photos.values()) {
				pics.addAll(l);
			}
			for (Layout l : b.layouts) {
				pics.addAll(l.pics);
			}
			for (String pic : new java.util.LinkedHashSet<String>(pics)) {
				String name = pic.substring(pic.lastIndexOf('/') + 1).replaceFirst("(\\.[A-Za-z]+)$", "_m$1");
				ZipEntry z = new ZipEntry("pic/" + name);
				z.setTime(1420070400000L);
				zip.putNextEntry(z);
				zip.write(PICS.computeIfAbsent(pic, Web::placeholder));
				zip.closeEntry();
			}
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
