// Stand-in backend for the app: what WEB_PATH serves. Uploaded files under their stored path, plain
// placeholder PNG pictures for any other picture path, offline building packages, videos, the captcha
// image, and the DM/card/share pages built from State (opening a shared page counts a view).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.State.Account;
import stubserver.State.Building;
import stubserver.State.Dm;
import stubserver.State.Layout;
import stubserver.State.ZzDm;

class Web {
	private static final int[] DIGITS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
	private final State s;
	private final PremisesApi premises;

	Web(State s, PremisesApi premises) {
		this.s = s;
		this.premises = premises;
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(4).replaceAll("/+", "/");
		Map<String, String> q = new LinkedHashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		Object[] r;
		try {
			byte[] body = StubServer.readAll(ex.getRequestBody());
			synchronized (s) {
				r = "POST".equals(ex.getRequestMethod()) && path.equals("/video") ? upload(body) : get(path, q);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = null;
		}
		if (r == null) {
			StubServer.send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
		} else {
			StubServer.send(ex, 200, (String) r[0],
					r[1] instanceof String ? ((String) r[1]).getBytes(StandardCharsets.UTF_8) : (byte[]) r[1]);
		}
	}

	/** POST /video with the file as body (for the video SDK stand-in): stored as /video/&lt;vid&gt;.mp4. */
	private Object[] upload(byte[] body) {
		String vid = s.id("V");
		s.files.put("/video/" + vid + ".mp4", body);
		return new Object[] { "application/json", StubServer.GSON.toJson(Collections.singletonMap("vid", vid)) };
	}

	private Object[] get(String path, Map<String, String> q) {
		String html = page(path, q);
		if (html != null) {
			return new Object[] { "text/html;charset=UTF-8", html };
		}
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		byte[] f = s.file(path) != null ? s.file(path) : s.file(path.replaceAll("_[sm](\\.[A-Za-z]+)$", "$1"));
		if (f != null) {
			return new Object[] { ext.equals("mp4") ? "video/mp4" : ext.matches("jpe?g") ? "image/jpeg"
					: ext.equals("png") ? "image/png" : "application/octet-stream", f };
		}
		if (path.equals("/aewebcontrol/dtm.jsp")) {
			return new Object[] { "image/png", captcha(s.newCaptcha(q.containsKey("deviceId") ? q.get("deviceId") : "")) };
		}
		if (path.startsWith("/download/") && ext.equals("zip")) {
			Building b = s.buildings.get(path.substring(10, path.length() - 4));
			return b == null ? null : new Object[] { "application/zip", premises.offlineZip(b) };
		}
		if (path.startsWith("/download/") && ext.equals("apk")) {
			return new Object[] { "application/vnd.android.package-archive", apk() };
		}
		if (path.startsWith("/video/")) {
			return new Object[] { "video/mp4", ("placeholder video " + path).getBytes(StandardCharsets.UTF_8) };
		}
		if (ext.matches("jpe?g|png|gif|bmp")) {
			return new Object[] { "image/png", placeholder(path) };
		}
		if (path.startsWith("/upload/")) {
			return new Object[] { "application/octet-stream", ("placeholder file " + path).getBytes(StandardCharsets.UTF_8) };
		}
		return null;
	}

	// ---- pages

	private String page(String path, Map<String, String> q) {
		Account br = s.account(q.get("mobileId"));
		if (path.equals("/aewebcontrol/premise/dmShow.jsp")) {
			Dm d = s.dms.get(q.get("dmId"));
			if (d == null) {
				return null;
			}
			if (br != null) {
				s.hit(false, br.id, d.id, "pf", q.get("disId"));
			}
			Building b = s.buildings.get(d.premisesId);
			return html(d.theme, img(d.img) + p(d.degest) + building(b) + broker(br, d.id, "pf"));
		}
		if (path.equals("/aewebcontrol/premise/resellDm.jsp")) {
			ZzDm z = s.zzDms.get(q.get("dmId"));
			if (z == null) {
				return null;
			}
			br = s.account(z.acc);
			s.hit(false, z.acc, z.id, "zz", q.get("disId"));
			StringBuilder sb = new StringBuilder(p(z.content));
			if (!z.video.isEmpty()) {
				sb.append("<video controls style=\"width:100%\" src=\"/web/video/").append(h(z.video)).append(".mp4\"></video>");
			}
			for (String pic : z.pics) {
				sb.append(img(pic));
			}
			Map<String, String> f = s.fodders.get(z.fodder);
			return html(f == null ? "自制DM单" : f.get("theme"), sb + broker(br, z.id, "zz"));
		}
		if (path.equals("/aewebcontrol/premise/resellDmTemp.jsp") || path.equals("/aewebcontrol/premise/dmTemplateShow.jsp")) {
			Map<String, String> f = s.fodders.get(q.containsKey("id") ? q.get("id") : q.get("templateId"));
			return f == null ? null : html(f.get("theme"), img(f.get("img")) + p(f.get("degest")));
		}
		if (path.equals("/aewebcontrol/premise/premisesCard.jsp")) {
			Dm d = s.dms.get(q.get("card"));
			Building b = s.buildings.get(d != null ? d.premisesId : q.get("card"));
			if (b == null) {
				return null;
			}
			if (d != null && br != null) {
				s.hit(false, br.id, d.id, "pf", "");
			}
			return html(b.name, img(b.img) + building(b) + broker(br, d == null ? b.id : d.id, "pf"));
		}
		if (path.equals("/aewebcontrol/premise/detail.jsp")) {
			Building b = s.buildings.get(q.get("id"));
			return b == null ? null : html(b.name, img(b.img) + building(b));
		}
		if (path.equals("/aewebcontrol/premise/dmCall.jsp")) {
			if (br == null) {
				return null;
			}
			s.hit(true, br.id, q.get("dmId"), q.get("kind"), q.get("disId"));
			return html("联系经纪人", p(br.name) + "<a href=\"tel:" + h(br.phone) + "\">" + h(br.phone) + "</a>");
		}
		if (path.equals("/aewebcontrol/premise/share/subDeveloper.html")) {
			return html("客户报备", p("客户：" + q.get("n")) + p("电话：" + q.get("p")) + p(q.get("remark")));
		}
		if (path.equals("/aewebcontrol/share/brokerCard.jsp")) {
			Account a = s.account(q.get("acc_id"));
			if (a == null) {
				return null;
			}
			s.hit(false, a.id, a.id, "card", "");
			String bg = a.cardBgId;
			for (Map<String, String> c : s.cardBgs) {
				bg = bg.isEmpty() && "1".equals(c.get("f_default")) || c.get("f_id").equals(a.cardBgId) ? c.get("f_url") : bg;
			}
			return html(a.name + "的名片", img(bg) + (a.picUrl.isEmpty() ? "" : img(a.picUrl)) + p(a.company + " " + a.job)
					+ p(a.signal) + broker(a, "", ""));
		}
		if (path.equals("/aewebcontrol/share/active.jsp")) {
			for (Building b : s.buildings.values()) {
				for (Map<String, String> act : b.activities) {
					if (act.get("f_id").equals(q.get("actid"))) {
						return html(act.get("f_titie"), img(act.get("f_icon")) + p(act.get("f_desc")) + p(act.get("f_time"))
								+ building(b) + broker(br, "", ""));
					}
				}
			}
			return null;
		}
		if (path.equals("/aewebcontrol/share/ranking.jsp")) {
			Account a = s.account(q.get("mid"));
			if (a == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			String[] names = { "阅读", "派发", "来电" };
			for (int i = 0; i < 3; i++) {
				java.util.List<State.Event> l = i == 0 ? s.views : i == 1 ? s.shares : s.calls;
				int mine = State.count(l, a.id, "pf", null, 0, Long.MAX_VALUE), rank = 1;
				for (Account x : s.accounts.values()) {
					rank += !a.company.isEmpty() && a.company.equals(x.company)
							&& State.count(l, x.id, "pf", null, 0, Long.MAX_VALUE) > mine ? 1 : 0;
				}
				sb.append(p(names[i] + "：" + mine + "，公司排名第" + rank + "名"));
			}
			return html(a.name + " " + (q.containsKey("rname") ? q.get("rname") : "排行榜"), sb.toString());
		}
		if (path.equals("/aewebcontrol/share/layout.jsp")) {
			Layout l = premises.layout(q.get("id"));
			if (l == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder(p(l.rooms + " " + l.area + "㎡ " + l.orient) + p(l.note));
			for (String pic : l.pics) {
				sb.append(img(pic));
			}
			return html(l.name, sb.toString());
		}
		if (path.equals("/index/KxdAppDownload.html")) {
			return html(s.version.get("name") + " " + s.version.get("version"), p(s.version.get("reason"))
					+ "<a href=\"/web" + h(s.version.get("downUrl")) + "\">下载安装</a>");
		}
		return null;
	}

	private String building(Building b) {
		return p(b.name + "（" + b.city + "）") + p(b.addr) + p("均价 " + b.price + "元/㎡ " + b.discount)
				+ p("售楼电话 " + b.phone);
	}

	private static String broker(Account br, String dm, String kind) {
		if (br == null) {
			return "";
		}
		String call = dm.isEmpty() ? "tel:" + h(br.phone) : "/web/aewebcontrol/premise/dmCall.jsp?dmId=" + h(dm)
				+ "&amp;kind=" + kind + "&amp;mobileId=" + h(br.id);
		return "<div class=\"broker\">" + p("经纪人：" + br.name + " " + br.company) + "<a href=\"" + call + "\">电话咨询 "
				+ h(br.phone) + "</a></div>";
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + h(title) + "</title></head><body><h2>" + h(title) + "</h2>" + body + "</body></html>";
	}

	private static String p(String text) {
		return text == null || text.isEmpty() ? "" : "<p>" + h(text) + "</p>";
	}

	private static String img(String path) {
		return path == null || path.isEmpty() ? "" : "<img style=\"width:100%\" src=\"/web" + h(path) + "\">";
	}

	private static String h(String t) {
		return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- generated files

	private static byte[] apk() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("placeholder.txt"));
			zip.write("stand-in download".getBytes(StandardCharsets.UTF_8));
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A 320x240 picture: a pale background and one solid shape, both coloured from the path. */
	static byte[] placeholder(String path) {
		int w = 320, hgt = 240, hash = path.hashCode(), shape = Math.abs(hash % 3);
		int bg = 0xC0C0C0 | (hash & 0x3F3F3F), fg = (hash >>> 8) & 0x7F7F7F;
		int[] px = new int[w * hgt];
		for (int y = 0; y < hgt; y++) {
			for (int x = 0; x < w; x++) {
				int dx = x - w / 2, dy = y - hgt / 2;
				boolean in = shape == 0 ? dx * dx + dy * dy < 80 * 80 : shape == 1 ? Math.abs(dx) < 70 && Math.abs(dy) < 70
						: dy > -70 && dy < 70 && Math.abs(dx) * 2 < dy + 70;
				px[y * w + x] = in ? fg : bg;
			}
		}
		return png(w, hgt, px);
	}

	/** The captcha digits drawn as seven-segment figures. */
	static byte[] captcha(String code) {
		int w = 120, hgt = 40;
		int[] px = new int[w * hgt];
		java.util.Arrays.fill(px, 0xFFFFFF);
		int[][] seg = { { 0, 0, 18, 3 }, { 15, 0, 3, 15 }, { 15, 13, 3, 15 }, { 0, 25, 18, 3 }, { 0, 13, 3, 15 },
				{ 0, 0, 3, 15 }, { 0, 12, 18, 3 } };
		for (int i = 0; i < code.length(); i++) {
			int bits = DIGITS[code.charAt(i) - '0'];
			for (int k = 0; k < 7; k++) {
				if ((bits >> k & 1) == 1) {
					for (int y = 0; y < seg[k][3]; y++) {
						for (int x = 0; x < seg[k][2]; x++) {
							px[(6 + seg[k][1] + y) * w + 12 + i * 28 + seg[k][0] + x] = 0x203080;
						}
					}
				}
			}
		}
		return png(w, hgt, px);
	}

	private static byte[] png(int w, int h, int[] px) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					int c = px[y * w + x];
					z.write(c >> 16 & 255);
					z.write(c >> 8 & 255);
					z.write(c & 255);
				}
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
