// Stand-in backend for the app: module "discover" (DMs, statistics, rankings, team figures, the filing
// service's registration tasks and commission pictures), all counted from State.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.State.Account;
import stubserver.State.Building;
import stubserver.State.Dm;
import stubserver.State.Event;
import stubserver.State.Record;
import stubserver.State.ZzDm;
import stubserver.StubServer.Req;

class DiscoverApi {
	private static final long MAX = Long.MAX_VALUE;
	private final State s;

	DiscoverApi(State s) {
		this.s = s;
	}

	/** A DistributeEntity row of a platform DM with the broker's own share/view/call counts. */
	static Map<String, String> dmRow(State s, Dm d, String acc) {
		return row("f_dmID", d.id, "f_dmImgUrl", d.img, "f_name", s.buildings.get(d.premisesId).name, "f_theme",
				d.theme, "f_issueTime", State.date(d.time), "f_isBrower", s.browsed.contains(acc + "|" + d.id) ? "1" : "0",
				"f_distri", "" + State.count(s.shares, acc, "pf", d.id, 0, MAX), "f_brower",
				"" + State.count(s.views, acc, "pf", d.id, 0, MAX), "f_record",
				"" + State.count(s.calls, acc, "pf", d.id, 0, MAX), "f_disId", acc + "-" + d.id, "f_degest", d.degest);
	}

	private Map<String, String> zzRow(ZzDm z) {
		Map<String, String> f = s.fodders.get(z.fodder);
		return row("f_dmID", z.id, "f_dmImgUrl", z.img, "f_name", f == null ? "自制DM单" : f.get("theme"), "f_theme",
				z.content, "f_issueTime", State.date(z.time), "f_isBrower", "1", "f_distri",
				"" + State.count(s.shares, null, "zz", z.id, 0, MAX), "f_brower",
				"" + State.count(s.views, null, "zz", z.id, 0, MAX), "f_record",
				"" + State.count(s.calls, null, "zz", z.id, 0, MAX), "f_disId", z.disId, "f_degest", z.content);
	}

	Map<String, Object> call(String m, Req q) {
		long now = System.currentTimeMillis();
		String acc = q.p("acc_id");
		Account a = s.account(acc);
		Record rec = s.record(q.p("disRecordId"));
		ZzDm z = s.zzDms.get(q.p("dmId"));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		switch (m) {
		case "findDistributeLimitCount": {
			Account x = s.account(s.lastAcc);
			boolean authed = x != null && x.authStatus == 1;
			return ok("", "pf_limit", authed ? "-1" : s.limits.get("pf"), "make_limit", authed ? "-1" : s.limits.get("make"));
		}
		case "findZzDmDistributeRecord":
			return PremisesApi.shareHistory(s, null, q.p("dmId"));
		case "insertZzDmDistribute": {
			if (z == null || a == null) {
				return fail("DM单不存在");
			}
			Event e = s.event(s.shares, acc, z.id, "zz", q.p("disId").isEmpty() ? s.id("S") : q.p("disId"));
			e.channel = q.p("channel");
			return ok("分享成功");
		}
		case "updateZzDmStatus":
			if (z == null) {
				return fail("DM单不存在");
			}
			z.status = q.i("status", z.status);
			return ok("删除成功");
		case "updateZzDmUrl":
		case "updateDmVideoId": {
			ZzDm last = null;
			for (ZzDm x : s.zzDms.values()) {
				last = x.acc.equals(s.lastAcc) ? x : last;
			}
			if (last == null) {
				return fail("DM单不存在");
			}
			last.video = q.p(m.equals("updateZzDmUrl") ? "url" : "videoId");
			return ok("");
		}
		case "findDmFodderList":
			for (Map<String, String> f : s.fodders.values()) {
				if (f.get("theme").contains(q.p("name"))) {
					int used = 0;
					for (ZzDm x : s.zzDms.values()) {
						used += x.fodder.equals(f.get("id")) ? 1 : 0;
					}
					rows.add(0, row("f_dmFodderID", f.get("id"), "f_dmFodderImgUrl", f.get("img"), "f_theme",
							f.get("theme"), "f_createTime", f.get("time"), "f_userCount",
							"" + used, "f_degest", f.get("degest")));
				}
			}
			return page(rows, q);
		case "findPremisesDmList":
			for (Dm d : s.dms.values()) {
				if ((d.theme + s.buildings.get(d.premisesId).name).contains(q.p("name"))) {
					rows.add(0, dmRow(s, d, acc));
				}
			}
			return page(rows, q);
		case "findPremisesDmInfo": {
			Dm d = s.dms.get(q.p("dmId"));
			if (d == null) {
				return fail("DM单不存在");
			}
			Map<String, Object> r = ok("");
			r.putAll(dmRow(s, d, s.lastAcc));
			return r;
		}
		case "findAllCity":
			for (Map<String, String> c : s.cities) {
				boolean has = false;
				for (Building b : s.buildings.values()) {
					has |= b.city.equals(c.get("name"));
				}
				rows.add(row("id", c.get("id"), "name", c.get("name"), "isSupport", has ? "1" : "0"));
			}
			return StubServer.list(rows);
		case "findBrokerInfo": {
			Account x = s.accountByPhone(q.p("phoneNum"));
			if (x == null) {
				return ok("", "f_type", "1");
			}
			return ok("", "f_type", x.authStatus == 1 ? "3" : "2", "f_fid", x.id, "f_brokerName", x.name, "f_regtime",
					State.date(x.regTime), "f_disName", x.company, "f_authTime", x.authStatus == 1 ? State.date(x.authTime) : "");
		}
		case "insertSubmitDeveloper":
			if (rec == null) {
				return fail("记录不存在");
			}
			rec.submitCount++;
			rec.submitContent = q.p("content");
			rec.isHide = q.p("isHide");
			rec.history.add(new String[] { State.time(now), "报送开发商" });
			return ok("报送成功");
		case "getConByPremise": {
			Building b = s.buildings.get(q.p("preId"));
			if (b == null) {
				return fail("楼盘不存在");
			}
			Map<String, Object> r = ok("");
			r.put("datas", b.consultants);
			return r;
		}
		case "updateDistribNotLook":
			if (rec == null) {
				return fail("记录不存在");
			}
			rec.lookName = q.p("name");
			rec.billCode = q.p("billCode");
			rec.cardNo = q.p("cardNo");
			rec.conId = q.p("conId");
			s.setStatus(rec, 5, q.l("lookDate") > 0 ? q.l("lookDate") : now);
			rec.properiod = q.l("proPeriod") > 0 ? q.l("proPeriod") : rec.properiod;
			return ok("确认成功");
		case "findCommPixTypeCount":
			for (int t = 10; t <= 90; t += 10) {
				List<State.CommPic> pics = pics(q.p("disRecordId"), "" + t);
				if (!pics.isEmpty()) {
					rows.add(row("picType", "" + t, "picCount", "" + pics.size(), "picUrl", pics.get(0).url));
				}
			}
			return StubServer.list(rows);
		case "findCommPixList":
			for (State.CommPic p : pics(q.p("disRecordId"), q.p("picType"))) {
				rows.add(row("commPixId", p.id, "picUrl", p.url));
			}
			rows.add(row("commPixId", "", "picUrl", "")); // 末尾的空白项是添加图片的格子
			return StubServer.list(rows);
		case "insertCommPixImage": {
			if (rec == null || q.files.isEmpty()) {
				return fail("上传失败");
			}
			State.CommPic p = new State.CommPic();
			p.id = s.id("CP");
			p.record = rec.id;
			p.type = q.p("picType");
			Map.Entry<String, byte[]> f = q.files.entrySet().iterator().next();
			p.url = s.store("comm", f.getKey(), f.getValue());
			s.commPics.put(p.id, p);
			return ok("上传成功", "commPixId", p.id, "picUrl", p.url);
		}
		case "deleteCommPixImage":
			return s.commPics.remove(q.p("commPixId")) != null ? ok("删除成功") : fail("图片不存在");
		}
		if (a == null) {
			return m.matches("findZzDmTotal|findZzDmList|saveZzDmPreviewData|findBrokerDmCount|findDistributorBroker.*|"
					+ "findBrokerCompanyRanking|findBrokerMyselfRanking|findRankingShareData|findBrokerPremises|"
					+ "insertMobileAndBroker|updateBroker|findDistribPendingAudit|updateDistribRecord|findDistribNotLook|"
					+ "findPremisesRecord.*|findPremisesCommis.*|findDistriCommisList") ? fail("账号不存在") : null;
		}
		switch (m) {
		case "findZzDmTotal": {
			int t = q.i("type", 0);
			long from = t == 0 ? 0 : t == 1 ? State.weekStart() : t == 2 ? State.dayStart(6) : State.dayStart(0);
			int[] n = new int[3];
			for (ZzDm x : s.zzDms.values()) {
				if (x.acc.equals(acc) && x.status == 10) {
					n[0] += State.count(s.shares, null, "zz", x.id, from, MAX);
					n[1] += State.count(s.views, null, "zz", x.id, from, MAX);
					n[2] += State.count(s.calls, null, "zz", x.id, from, MAX);
				}
			}
			return ok("", "f_distri", "" + n[0], "f_brower", "" + n[1], "f_rec", "" + n[2]);
		}
		case "findZzDmList":
			for (ZzDm x : s.zzDms.values()) {
				if (x.acc.equals(acc) && x.status == 10) {
					rows.add(0, zzRow(x));
				}
			}
			return page(rows, q);
		case "saveZzDmPreviewData": {
			ZzDm x = new ZzDm();
			x.id = s.id("Z");
			x.acc = acc;
			x.fodder = q.p("dmFodderId");
			x.content = q.p("content");
			x.video = q.p("url").equals("null") ? "" : q.p("url");
			x.addType = q.p("addType");
			for (Map.Entry<String, byte[]> f : q.files.entrySet()) {
				x.pics.add(s.store("dm", f.getKey(), f.getValue()));
			}
			Map<String, String> f = s.fodders.get(x.fodder);
			x.img = !x.pics.isEmpty() ? x.pics.get(0) : f != null ? f.get("img") : "";
			x.disId = acc + "-" + x.id;
			x.time = now;
			s.zzDms.put(x.id, x);
			return ok("发布成功", "f_dmID", x.id, "f_disId", x.disId);
		}
		case "findBrokerDmCount": {
			String kind = q.i("sourceType", 0) == 1 ? "zz" : "pf";
			List<List<Event>> lists = lists();
			for (int t = 0; t < 3; t++) {
				List<Event> l = lists.get(t);
				int today = State.count(l, acc, kind, null, State.dayStart(0), MAX);
				int zr = State.count(l, acc, kind, null, State.dayStart(1), State.dayStart(0));
				int sz = State.count(l, acc, kind, null, State.dayStart(7), State.dayStart(6));
				StringBuilder chart = new StringBuilder("[");
				for (int d = 6; d >= 0; d--) {
					chart.append(d < 6 ? "," : "").append("{\"date\":\"").append(State.fmt(State.dayStart(d), "MM-dd"))
							.append("\",\"count\":")
							.append(State.count(l, acc, kind, null, State.dayStart(d), d == 0 ? MAX : State.dayStart(d - 1)))
							.append("}");
				}
				rows.add(row("f_type", "" + t, "f_totalAccount", "" + State.count(l, acc, kind, null, 0, MAX),
						"f_month_newAddAccount", "" + State.count(l, acc, kind, null, State.monthStart(), MAX),
						"f_newAddAccount", "" + State.count(l, acc, kind, null, State.dayStart(6), MAX), "f_zrData",
						"" + zr, "f_today_newAddAccount", "" + today, "f_tb_zr", pct(today, zr), "f_tb_sz",
						pct(today, sz), "f_chartData", chart.append("]").toString()));
			}
			return StubServer.list(rows);
		}
		case "findDistributorBrokerDmTotal":
		case "findDistributorBrokerDmCount": {
			int t = q.i("type", 0);
			long from = t == 0 ? State.dayStart(1) : t == 1 ? State.dayStart(0) : State.dayStart(6);
			long to = t == 0 ? State.dayStart(0) : MAX;
			final int order = q.i("orderType", 2);
			List<int[]> nums = new ArrayList<int[]>();
			int[] sum = new int[3];
			for (Account x : team(a)) {
				int[] n = { State.count(s.shares, x.id, null, null, from, to), State.count(s.views, x.id, null, null, from, to),
						State.count(s.calls, x.id, null, null, from, to), nums.size() };
				nums.add(n);
				for (int i = 0; i < 3; i++) {
					sum[i] += n[i];
				}
			}
			if (m.endsWith("Total")) {
				return ok("", "f_distri", "" + sum[0], "f_brower", "" + sum[1], "f_rec", "" + sum[2]);
			}
			Collections.sort(nums, new Comparator<int[]>() {
				public int compare(int[] x, int[] y) {
					int c = Integer.compare(x[(order - 1) / 2], y[(order - 1) / 2]);
					return order % 2 == 1 ? c : -c;
				}
			});
			List<Account> team = team(a);
			for (int[] n : nums) {
				rows.add(row("f_brokerName", team.get(n[3]).name, "f_distri", "" + n[0], "f_brower", "" + n[1], "f_rec",
						"" + n[2]));
			}
			return page(rows, q);
		}
		case "findBrokerCompanyRanking":
		case "findBrokerMyselfRanking": {
			List<Object[]> list = ranking(a, q.i("ctype", 0), q.i("type", 0), q.i("sourceType", 0));
			int pos = 0;
			for (int i = 0; i < list.size(); i++) {
				Account x = (Account) list.get(i)[0];
				pos = x == a ? i + 1 : pos;
				rows.add(row("f_brkName", x.name, "f_psUrl", x.picUrl, "f_accId", x.id, "f_dbName", x.company, "f_num",
						"" + list.get(i)[1], "f_index", "" + (i + 1), "f_ranking", "" + list.get(i)[2]));
			}
			Map<String, Object> r = page(rows, q);
			r.put("position", "" + pos);
			r.put("f_lastTime", State.fmt(now, "MM-dd HH:mm"));
			r.put("f_timeDur", "实时");
			return r;
		}
		case "findRankingShareData": {
			Map<String, Object> r = ok("");
			String[] keys = { "browse", "bno", "dist", "dno", "consult", "cno" };
			for (int c = 0; c < 3; c++) {
				for (Object[] o : ranking(a, c, q.i("type", 0), q.i("sourceType", 0))) {
					if (o[0] == a) {
						r.put(keys[c * 2], "" + o[1]);
						r.put(keys[c * 2 + 1], "" + o[2]);
					}
				}
			}
			return r;
		}
		case "findBrokerPremises":
			for (Building b : s.buildings.values()) {
				if (a.premises.isEmpty() ? b.part : a.premises.contains(b.id)) {
					rows.add(row("id", b.id, "name", b.name, "isSupport", b.support));
				}
			}
			return StubServer.list(rows);
		case "insertMobileAndBroker":
		case "updateBroker": {
			Account x = m.equals("updateBroker") ? s.account(q.p("fid")) : null;
			if (m.equals("updateBroker") && x == null) {
				return fail("经纪人不存在");
			}
			if (x == null) {
				if (s.accountByPhone(q.p("phoneNum")) != null) {
					return fail("该经纪人已注册");
				}
				x = new Account();
				x.id = s.id("A");
				x.phone = q.p("phoneNum");
				x.sex = q.p("sex");
				x.regTime = now;
				s.accounts.put(x.id, x);
			}
			for (Map<String, String> c : s.cities) {
				x.city = c.get("id").equals(q.p("cityId")) ? c.get("name") : x.city;
			}
			x.name = q.p("name").isEmpty() ? x.name : q.p("name");
			x.company = q.p("companyName").isEmpty() ? x.company : q.p("companyName");
			x.authStatus = 1;
			x.authTime = now;
			x.contState = "1";
			x.authority = x.authority.isEmpty() ? "5" : x.authority;
			return ok(m.equals("updateBroker") ? "认证成功" : "登记成功");
		}
		case "findDistribPendingAudit":
		case "findDistribNotLook":
		case "findDistriCommisList":
			for (Record r : s.records.values()) {
				boolean want = m.equals("findDistribPendingAudit") ? r.status == 1
						: m.equals("findDistribNotLook") ? r.status == 3 : r.status >= 9 && r.status <= 11;
				if (want && a.premises.contains(r.premisesId)) {
					rows.add(0, qrRow(r));
				}
			}
			return page(rows, q);
		case "updateDistribRecord":
			if (rec == null || !a.premises.contains(rec.premisesId)) {
				return fail("记录不存在");
			}
			if (q.files.containsKey("authfail.jpg")) {
				rec.auditPic = s.store("audit", "authfail.jpg", q.files.get("authfail.jpg"));
			}
			s.setStatus(rec, "3".equals(q.p("auditStatus")) ? 3 : 2, now);
			rec.properiod = "3".equals(q.p("auditStatus")) && q.l("proPeriod") > 0 ? q.l("proPeriod") : rec.properiod;
			return ok("审核完成");
		case "findPremisesRecordCount":
		case "findPremisesRecordList": {
			int t = q.i("type", 0);
			long from = t == 0 ? State.dayStart(0) : t == 1 ? State.dayStart(6) : State.dayStart(1);
			long to = t == 2 ? State.dayStart(0) : MAX;
			int[] counts = new int[14];
			for (Record r : teamRecords(a, q)) {
				if (r.created >= from && r.created < to) {
					counts[r.status]++;
					rows.add(0, recRow(r, "f_recordTime", State.time(r.created), "f_proPeriod", State.date(r.properiod)));
				}
			}
			if (m.endsWith("List")) {
				return page(rows, q);
			}
			rows.clear();
			for (int i = 1; i < counts.length; i++) {
				if (counts[i] > 0) {
					rows.add(row("f_status", "" + i, "f_name", State.statusName(i), "f_count", "" + counts[i]));
				}
			}
			return StubServer.list(rows);
		}
		case "findPremisesCommisSum":
		case "findPremisesCommisList": {
			int t = q.i("type", 0);
			long from = t == 3 ? q.l("begin") : State.dayStart(t == 0 ? 6 : t == 1 ? 14 : 29);
			long to = t == 3 ? q.l("end") + State.DAY : MAX;
			Map<String, long[]> sums = new java.util.LinkedHashMap<String, long[]>();
			for (Record r : teamRecords(a, q)) {
				if (r.status >= 9 && r.status <= 11 && r.signDate >= from && r.signDate < to) {
					rows.add(0, recRow(r, "f_buildingName", r.buildName, "f_roomNum", r.roomNum, "f_signDate",
							State.date(r.signDate), "f_amount", r.amount));
					String name = s.buildings.get(r.premisesId).name;
					if (!sums.containsKey(name)) {
						sums.put(name, new long[2]);
					}
					sums.get(name)[0]++;
					sums.get(name)[1] += r.amount.matches("\\d+") ? Long.parseLong(r.amount) : 0;
				}
			}
			if (m.endsWith("List")) {
				return page(rows, q);
			}
			rows.clear();
			for (Map.Entry<String, long[]> e : sums.entrySet()) {
				rows.add(row("f_premisesName", e.getKey(), "f_count", "" + e.getValue()[0], "f_amount", "" + e.getValue()[1]));
			}
			return StubServer.list(rows);
		}
		}
		return null;
	}

	private static String pct(int now, int before) {
		return before == 0 ? "-" : now == before ? "0" : (now > before ? "+" : "-") + Math.round(Math.abs(now - before) * 100.0 / before);
	}

	/** shares, views, calls */
	private List<List<Event>> lists() {
		List<List<Event>> l = new ArrayList<List<Event>>();
		l.add(s.shares);
		l.add(s.views);
		l.add(s.calls);
		return l;
	}

	/** The brokers of the account's company (or only the account when it has none). */
	private List<Account> team(Account a) {
		List<Account> team = new ArrayList<Account>();
		for (Account x : s.accounts.values()) {
			if (x == a || !a.company.isEmpty() && a.company.equals(x.company)) {
				team.add(x);
			}
		}
		return team;
	}

	/** [account, count, rank] by ctype (0 views, 1 shares, 2 calls) in the company (type 0) or city (type 1). */
	private List<Object[]> ranking(Account a, int ctype, int type, int source) {
		List<Event> l = lists().get(ctype == 0 ? 1 : ctype == 1 ? 0 : 2);
		List<Object[]> list = new ArrayList<Object[]>();
		for (Account x : s.accounts.values()) {
			String mine = type == 1 ? a.city : a.company, his = type == 1 ? x.city : x.company;
			if (x == a || !mine.isEmpty() && mine.equals(his)) {
				list.add(new Object[] { x, State.count(l, x.id, source == 1 ? "zz" : "pf", null, 0, MAX), 0 });
			}
		}
		Collections.sort(list, new Comparator<Object[]>() {
			public int compare(Object[] x, Object[] y) {
				return (Integer) y[1] - (Integer) x[1];
			}
		});
		for (int i = 0; i < list.size(); i++) {
			list.get(i)[2] = i > 0 && list.get(i)[1].equals(list.get(i - 1)[1]) ? list.get(i - 1)[2] : i + 1;
		}
		return list;
	}

	/** Registrations of the account's team, filtered by premiseId ("NULL" = all) and customerStatus (0 = all). */
	private List<Record> teamRecords(Account a, Req q) {
		List<Account> team = team(a);
		List<Record> list = new ArrayList<Record>();
		for (Record r : s.records.values()) {
			if (team.contains(s.account(r.acc)) && (q.p("premiseId").equalsIgnoreCase("null") || q.p("premiseId").isEmpty()
					|| q.p("premiseId").equals(r.premisesId)) && (q.i("customerStatus", 0) == 0 || q.i("customerStatus", 0) == r.status)) {
				list.add(r);
			}
		}
		return list;
	}

	private Map<String, String> recRow(Record r, String... more) {
		Account b = s.account(r.acc);
		Map<String, String> row = row("f_premisesName", s.buildings.get(r.premisesId).name, "f_brokerName", b.name,
				"f_brokerPhone", b.phone, "f_customerName", r.name, "f_customerPhone", r.phone, "f_status", "" + r.status);
		row.putAll(row(more));
		return row;
	}

	private Map<String, String> qrRow(Record r) {
		Account b = s.account(r.acc);
		int types = 0, pics = 0;
		for (int t = 10; t <= 90; t += 10) {
			int n = pics(r.id, "" + t).size();
			types += n > 0 ? 1 : 0;
			pics += n;
		}
		return row("f_customerName", r.name, "f_sex", r.sex, "f_customerPhone", r.phone, "f_brokerName", b.name,
				"f_brokerPhone", b.phone, "f_distriName", b.company, "f_auditTime", State.time(r.created),
				"f_premisesName", s.buildings.get(r.premisesId).name, "f_prsId", r.premisesId, "f_disRecordId", r.id,
				"f_submitDisCount", "" + r.submitCount, "f_proPeriod", State.date(r.properiod), "f_signDate",
				State.date(r.signDate), "f_roomNum", r.roomNum, "f_buildingName", r.buildName, "f_typeCount", "" + types,
				"f_picCount", "" + pics);
	}

	private List<State.CommPic> pics(String record, String type) {
		List<State.CommPic> l = new ArrayList<State.CommPic>();
		for (State.CommPic p : s.commPics.values()) {
			if (p.record.equals(record) && p.type.equals(type)) {
				l.add(p);
			}
		}
		return l;
	}
}
