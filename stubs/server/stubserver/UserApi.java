// Stand-in backend for the app: module "user" (accounts, check codes, verification, profile, card, chat).
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.row;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.State.Account;
import stubserver.State.Building;
import stubserver.State.Record;
import stubserver.StubServer.Req;

class UserApi {
	private final State s;

	UserApi(State s) {
		this.s = s;
	}

	Map<String, Object> call(String m, Req q) {
		long now = System.currentTimeMillis();
		String phone = q.p("phonenumber");
		Account a = s.account(q.p("acc_id"));
		switch (m) {
		case "login": {
			Account x = s.accountByPhone(phone);
			if (x == null) {
				return fail("该手机号尚未注册");
			}
			if (x.pwd.isEmpty() || !x.pwd.equalsIgnoreCase(q.p("password"))) {
				return fail("手机号或密码错误");
			}
			x.pushId = q.p("userId");
			x.loginTime = now;
			return ok("登录成功", "id", x.id);
		}
		case "generateCheckCode":
		case "generateCheckCodeForRegist": {
			if (!s.captchaOk(q.p("deviceId"), q.p("checkCode"))) {
				return fail("动态码错误");
			}
			boolean taken = s.accountByPhone(phone) != null;
			if (m.equals("generateCheckCode") && !taken) {
				return fail("该手机号尚未注册");
			}
			if (m.equals("generateCheckCodeForRegist") && taken) {
				return fail("该手机号已注册");
			}
			s.sendSms(phone);
			return ok("验证码已发送");
		}
		case "regist": {
			if (s.accountByPhone(phone) != null) {
				return fail("该手机号已注册");
			}
			if (!s.useSms(phone, q.p("vercode"))) {
				return fail("验证码错误");
			}
			Account x = new Account();
			x.id = s.id("A");
			x.phone = phone;
			x.pwd = q.p("password");
			x.regTime = x.loginTime = now;
			s.accounts.put(x.id, x);
			return ok("注册成功", "acc_id", x.id);
		}
		case "changePassword": {
			Account x = s.accountByPhone(phone);
			if (x == null) {
				return fail("该手机号尚未注册");
			}
			if (!s.useSms(phone, q.p("vercode"))) {
				return fail("验证码错误");
			}
			x.pwd = q.p("password");
			return ok("密码修改成功");
		}
		case "getVersion":
			return ok("", "version", s.version.get("version"), "name", s.version.get("name"), "reason",
					s.version.get("reason"), "downUrl", s.version.get("downUrl"));
		case "findPartnerList": {
			Map<String, Object> r = ok("");
			r.put("datas", s.partners);
			return r;
		}
		case "updateMobilePushInfo": {
			Account x = s.account(q.p("acctId"));
			if (x == null) {
				return fail("账号不存在");
			}
			x.pushId = q.p("userId");
			return ok("");
		}
		case "sendSalesMessage": {
			State.Message msg = new State.Message();
			msg.id = s.id("MSG");
			msg.sender = q.p("sender");
			msg.receiver = q.p("receiver");
			msg.content = q.p("content");
			for (Map.Entry<String, byte[]> f : q.files.entrySet()) {
				msg.file = s.store("msg", f.getKey(), f.getValue());
			}
			msg.time = now;
			s.messages.add(msg);
			return ok("发送成功");
		}
		}
		if (a == null) {
			return m.matches("updatePassword|changeMobile|updateBrokerInfo|uploadPersonImg|submitAgent|getBrokerAuthPicture|"
					+ "getBrokerAuth|getBrokerInfo|logout|updateMobileBaiduPushInfo|updateAppLoginTimeRecently|findCardBg|"
					+ "updateDefaultCardBg|findBrokerAchieveList|findBrokerDmList|getPremises") ? fail("账号不存在") : null;
		}
		switch (m) {
		case "updatePassword":
			if (!a.pwd.equalsIgnoreCase(q.p("oldPassword"))) {
				return fail("原密码错误");
			}
			a.pwd = q.p("newPassword");
			return ok("密码修改成功");
		case "changeMobile": {
			String mobile = q.p("mobile");
			if (s.accountByPhone(mobile) != null) {
				return fail("该手机号已注册");
			}
			if (!s.useSms(mobile, q.p("vercode"))) {
				return fail("验证码错误");
			}
			a.phone = mobile;
			return ok("手机号修改成功");
		}
		case "updateBrokerInfo":
			a.sex = q.p.containsKey("sex") ? q.p("sex") : a.sex;
			a.name = q.p.containsKey("username") ? q.p("username") : a.name;
			a.nickname = q.p.containsKey("nickname") ? q.p("nickname") : a.nickname;
			a.qqNum = q.p.containsKey("qqNum") ? q.p("qqNum") : a.qqNum;
			a.wxhNum = q.p.containsKey("wxhNum") ? q.p("wxhNum") : a.wxhNum;
			a.job = q.p.containsKey("job") ? q.p("job") : a.job;
			a.signal = q.p.containsKey("signal") ? q.p("signal") : a.signal;
			return ok("修改成功");
		case "uploadPersonImg":
			for (Map.Entry<String, byte[]> f : q.files.entrySet()) {
				a.picUrl = s.store("head", f.getKey(), f.getValue());
			}
			return ok("上传成功");
		case "submitAgent":
			a.city = q.p("city");
			a.name = q.p("username");
			a.company = q.p("companyname");
			if (q.files.containsKey("shenfenzheng.jpg")) {
				a.idcarUrl = s.store("auth", "shenfenzheng.jpg", q.files.get("shenfenzheng.jpg"));
			}
			if (q.files.containsKey("mingpian.jpg")) {
				a.busicardUrl = s.store("auth", "mingpian.jpg", q.files.get("mingpian.jpg"));
			}
			a.authStatus = 0;
			return ok("提交成功，请等待审核");
		case "getBrokerAuthPicture": {
			Map<String, Object> r = ok("");
			if (!a.idcarUrl.isEmpty()) {
				r.put("idcarUrl", a.idcarUrl);
			}
			if (!a.busicardUrl.isEmpty()) {
				r.put("busicardUrl", a.busicardUrl);
			}
			return r;
		}
		case "getBrokerAuth":
			return ok("", "authResult", "" + a.authStatus, "authority", a.authority, "contState", a.contState);
		case "getBrokerInfo": {
			Map<String, Object> r = ok("", "phone", a.phone, "name", a.name, "nickname", a.nickname, "sex", a.sex,
					"distributor", a.company, "lastestLoginTime", State.time(a.loginTime), "authStatus",
					"" + a.authStatus, "qqNum", a.qqNum, "authority", a.authority, "manager", a.manager, "mngTel",
					a.mngTel, "city", a.city, "wxhNum", a.wxhNum, "job", a.job, "signal", a.signal, "cardCode",
					"/upload/qr/card_" + a.id + ".png", "cardCount",
					"" + State.count(s.views, a.id, "card", null, 0, Long.MAX_VALUE));
			if (!a.picUrl.isEmpty()) {
				r.put("picUrl", a.picUrl);
			}
			return r;
		}
		case "logout":
			return ok("已退出", "version", s.version.get("version"));
		case "updateMobileBaiduPushInfo":
			a.baiduUserId = q.p("userId");
			a.baiduChannelId = q.p("channelId");
			return ok("");
		case "updateAppLoginTimeRecently":
			a.loginTime = now;
			return ok("");
		case "findCardBg": {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> bg : s.cardBgs) {
				Map<String, String> r = row("f_cardBgId", a.cardBgId);
				r.putAll(bg);
				rows.add(r);
			}
			return StubServer.list(rows);
		}
		case "updateDefaultCardBg":
			for (Map<String, String> bg : s.cardBgs) {
				if (bg.get("f_id").equals(q.p("cardBgId"))) {
					a.cardBgId = q.p("cardBgId");
					return ok("设置成功");
				}
			}
			return fail("背景不存在");
		case "findBrokerAchieveList": {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Record r : s.records.values()) {
				int st = r.status == 8 ? 2 : r.status >= 9 && r.status <= 11 ? 3 : r.status == 5 || r.status == 7 ? 1 : 0;
				if (st > 0 && r.acc.equals(a.id)) {
					long t = st == 3 ? r.qianyue : st == 2 ? r.rengou : r.daikan;
					Building b = s.buildings.get(r.premisesId);
					rows.add(0, row("year", State.fmt(t, "yyyy"), "time", State.fmt(t, "MM-dd"), "premisesName",
							b.name, "name", r.name, "status", "" + st, "roomStr",
							r.roomNum.isEmpty() ? "" : r.buildName + "-" + r.roomNum, "price",
							r.price.isEmpty() ? "0" : r.price));
				}
			}
			return page(rows, q);
		}
		case "findBrokerDmList": {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (State.Dm d : s.dms.values()) {
				rows.add(0, DiscoverApi.dmRow(s, d, a.id));
			}
			return page(rows, q);
		}
		case "getPremises": {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Building b : s.buildings.values()) {
				if (a.city.isEmpty() || a.city.equals(b.city)) {
					rows.add(row("premisesId", b.id, "houseName", b.name, "propertyName",
							PremisesApi.typeName(b.mainType), "propertyType", b.mainType, "img_s", b.img, "sale_tag",
							b.saleTag, "price", b.price, "deadlines", b.deadlines, "discount", b.discount, "activity",
							b.activity, "shareUrl", "/aewebcontrol/premise/premisesCard.jsp?card=" + b.id + "&mobileId="
									+ a.id, "hasVideo", "" + !b.videos.isEmpty()));
				}
			}
			Map<String, Object> r = page(rows, q);
			r.put("check", "" + "1".equals(a.contState));
			return r;
		}
		}
		return null;
	}
}
