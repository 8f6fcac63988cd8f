// Stand-in backend for the app: module "distriRecord" (a broker's registrations of customers for buildings).
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.row;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.State.Account;
import stubserver.State.Building;
import stubserver.State.Customer;
import stubserver.State.Record;
import stubserver.StubServer.Req;

class RecordApi {
	private final State s;

	RecordApi(State s) {
		this.s = s;
	}

	Map<String, Object> call(String m, Req q) {
		long now = System.currentTimeMillis();
		Account a = s.account(q.p("acc_id"));
		if (a == null) {
			return m.matches("getDistrList|getPremisesList|generateDistribRecord|assistApplyRecord|generateLookRecord|"
					+ "deleteDistriRecord|queryStatusDetail") ? fail("账号不存在") : null;
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		switch (m) {
		case "getDistrList":
			for (Record r : s.records.values()) {
				if (r.acc.equals(a.id)) {
					rows.add(0, row("id", r.id, "name", r.name, "phonenumber", r.phone, "houseId", r.premisesId, "f_name",
							s.buildings.get(r.premisesId).name, "f_properiod", State.fmt(r.properiod, "yyyy-MM-dd HH:mm:ss"),
							"f_status", "" + r.status, "time_daikan", ms(r.daikan), "time_banka", ms(r.banka), "time_rengou",
							ms(r.rengou), "time_qianyue", ms(r.qianyue), "time_jieyong", ms(r.jieyong), "time_forecast",
							"" + r.created, "f_buildName", r.buildName, "f_code", r.billCode, "f_roomNum", r.roomNum));
				}
			}
			return StubServer.list(rows);
		case "getPremisesList":
			for (Building b : s.buildings.values()) {
				if (b.part || "1".equals(q.p("isUnlimited"))) {
					rows.add(row("id", b.id, "name", b.name, "isSupport", b.support));
				}
			}
			return StubServer.list(rows);
		case "generateDistribRecord":
		case "assistApplyRecord": {
			Account broker = m.equals("assistApplyRecord") ? s.account(q.p("broker_id")) : a;
			Building b = s.buildings.get(q.p("houseID"));
			if (broker == null || b == null) {
				return fail(broker == null ? "经纪人不存在" : "请选择楼盘");
			}
			for (Record r : s.records.values()) {
				if (r.premisesId.equals(b.id) && r.phone.equals(q.p("phonenumber")) && r.status != 2 && r.status != 6) {
					return fail("该客户已报备过" + b.name);
				}
			}
			Record r = new Record();
			r.id = s.id("R");
			r.acc = broker.id;
			r.premisesId = b.id;
			r.name = q.p("name");
			r.phone = q.p("phonenumber");
			r.sex = q.p("sex").matches("[12]") ? q.p("sex") : "1";
			r.status = 1;
			r.created = now;
			r.properiod = now + 30 * State.DAY;
			r.history.add(new String[] { State.time(now), "提交预登记" });
			s.records.put(r.id, r);
			boolean known = false;
			for (Customer c : s.customers.values()) {
				known |= c.acc.equals(broker.id) && c.phone.equals(r.phone);
			}
			if (!known) {
				Customer c = new Customer();
				c.id = s.id("C");
				c.acc = broker.id;
				c.phone = r.phone;
				c.name = r.name;
				c.sex = r.sex;
				c.protype = c.layout = c.floortype = c.totalprices = c.totalpricee = c.remark = "";
				c.created = now;
				s.customers.put(c.id, c);
			}
			return ok("预登记提交成功");
		}
		case "generateLookRecord": {
			Record r = s.record(q.p("distID"));
			for (Map.Entry<String, byte[]> f : q.files.entrySet()) {
				String path = s.store("look/" + a.id, f.getKey(), f.getValue());
				if (r != null && r.acc.equals(a.id) && r.status == 3) {
					r.auditPic = path;
					s.setStatus(r, 4, now);
				}
			}
			return ok("上传成功");
		}
		}
		Record r = s.record(q.p(m.equals("deleteDistriRecord") ? "distribId" : "distribRecord_id"));
		if (r == null || !r.acc.equals(a.id)) {
			return m.matches("deleteDistriRecord|queryStatusDetail") ? fail("记录不存在") : null;
		}
		switch (m) {
		case "deleteDistriRecord":
			s.records.remove(r.id);
			return ok("删除成功");
		case "queryStatusDetail":
			for (String[] h : r.history) {
				rows.add(row("time", h[0], "text", h[1]));
			}
			return StubServer.list(rows);
		}
		return null;
	}

	private static String ms(long t) {
		return t == 0 ? "" : "" + t;
	}
}
