// Stand-in backend for the app: module "customer" (a broker's customers, reminders, follow-ups, their registrations).
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stubserver.State.Customer;
import stubserver.State.FollowUp;
import stubserver.State.Record;
import stubserver.StubServer.Req;

class CustomerApi {
	private final State s;

	CustomerApi(State s) {
		this.s = s;
	}

	/** The broker's registration status codes for a phone, comma separated ("" = 未报备). */
	private String statuses(String acc, String phone) {
		StringBuilder sb = new StringBuilder();
		for (Record r : s.records.values()) {
			if (r.acc.equals(acc) && r.phone.equals(phone)) {
				sb.append(sb.length() > 0 ? "," : "").append(r.status);
			}
		}
		return sb.toString();
	}

	Map<String, Object> call(String m, Req q) {
		String acc = q.p("acc_id");
		if (s.account(acc) == null) {
			return m.matches("queryCustomerList|queryFirstTenCustomerList|addCustomer|deleteCustomer|updateCustomerPrompt|"
					+ "findCustomerPrompt|deleteCustomerPrompt|addFollowUp|queryFollowUp|queryRecord") ? fail("账号不存在") : null;
		}
		Customer c = s.customers.get(q.p("cst_id"));
		c = c != null && c.acc.equals(acc) ? c : null;
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		switch (m) {
		case "queryCustomerList":
			for (Customer x : s.customers.values()) {
				if (x.acc.equals(acc) && (x.name + x.phone).contains(q.p("name"))) {
					rows.add(row("f_phone", x.phone, "f_name", x.name, "f_sex", x.sex, "f_protype", x.protype, "f_layout",
							x.layout, "f_floortype", x.floortype, "f_totalprices", x.totalprices, "f_totalpricee",
							x.totalpricee, "f_remark", x.remark, "f_status", statuses(acc, x.phone), "f_id", x.id,
							"f_createTime", "" + x.created, "f_followupTime", x.followed == 0 ? "" : "" + x.followed,
							"f_prompt_id", x.promptId));
				}
			}
			return q.p.containsKey("start") ? StubServer.page(rows, q) : StubServer.list(rows);
		case "queryFirstTenCustomerList": {
			for (Record r : s.records.values()) {
				if (r.acc.equals(acc)) {
					String[] h = r.history.get(r.history.size() - 1);
					rows.add(0, row("f_info", h[0] + " 客户" + r.name + "（" + s.buildings.get(r.premisesId).name + "）" + h[1]));
				}
			}
			return StubServer.list(rows.subList(0, Math.min(10, rows.size())));
		}
		case "addCustomer": {
			for (Customer x : s.customers.values()) {
				c = c == null && x.acc.equals(acc) && x.phone.equals(q.p("cst_phone")) ? x : c;
			}
			if (c == null) {
				c = new Customer();
				c.id = s.id("C");
				c.acc = acc;
				c.created = System.currentTimeMillis();
				s.customers.put(c.id, c);
			}
			c.phone = q.p("cst_phone");
			c.name = q.p("cst_name");
			c.sex = q.p("cst_sex");
			c.protype = q.p("proType");
			c.layout = q.p("layout");
			c.floortype = q.p("floorType");
			c.totalprices = q.p("totalPrices");
			c.totalpricee = q.p("totalPricee");
			c.remark = q.p("remark");
			return ok("保存成功", "cst_id", c.id);
		}
		}
		if (c == null) {
			return m.equals("addFollowUp") ? followUp(q, null)
					: m.matches("deleteCustomer|.*CustomerPrompt|queryFollowUp|queryRecord") ? fail("客户不存在") : null;
		}
		switch (m) {
		case "deleteCustomer":
			s.customers.remove(c.id);
			for (Iterator<FollowUp> it = s.followUps.iterator(); it.hasNext();) {
				if (it.next().cst.equals(c.id)) {
					it.remove();
				}
			}
			return ok("删除成功");
		case "updateCustomerPrompt":
			c.promptId = s.id("W");
			c.warnTime = q.p("warn_time");
			c.promptRemark = q.p("remark");
			return ok("提醒设置成功", "prompt_id", c.promptId);
		case "findCustomerPrompt":
			return c.promptId.isEmpty() ? ok("") : ok("", "warn_time", c.warnTime, "remark", c.promptRemark);
		case "deleteCustomerPrompt":
			c.promptId = c.warnTime = c.promptRemark = "";
			return ok("提醒已删除");
		case "addFollowUp":
			return followUp(q, c);
		case "queryFollowUp": {
			for (FollowUp f : s.followUps) {
				if (f.cst.equals(c.id)) {
					rows.add(row("f_content", f.content, "f_premisesId", f.premisesId, "f_time", "" + f.time));
				}
			}
			Map<String, Object> r = ok("");
			r.put("responsedata", rows);
			return r;
		}
		case "queryRecord":
			for (Record r : s.records.values()) {
				if (r.acc.equals(c.acc) && r.phone.equals(c.phone)) {
					rows.add(row("f_name", s.buildings.get(r.premisesId).name, "premiseId", r.premisesId, "f_properiod",
							"" + r.properiod, "f_status", "" + r.status));
				}
			}
			return StubServer.list(rows);
		}
		return null;
	}

	private Map<String, Object> followUp(Req q, Customer c) {
		FollowUp f = new FollowUp();
		f.acc = q.p("acc_id");
		f.cst = c == null ? q.p("cst_id") : c.id;
		f.premisesId = q.p("premise_id");
		f.content = q.p("content");
		f.time = q.l("createtime") > 0 ? q.l("createtime") : System.currentTimeMillis();
		s.followUps.add(f);
		if (c != null) {
			c.followed = f.time;
		}
		return ok("跟进已保存");
	}
}
