/*
 * Holds the configurable server roots and a simple GET helper that returns the response body as
 * text.
 */
package com.telreza.ae.mobile;

import com.telreza.common.util.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 服务器地址。接口地址和网页/文件根地址由系统属性 kxd.server、kxd.web 指定，默认本机；
 * WEB_PATH 不带结尾的"/"，调用处拼接的路径都以"/"开头。
 */
public class HttpUtils {
	/**
	 * Read once from system properties when the class loads; public and not final, so they can be
	 * reassigned at runtime.
	 */
	public static String SERVER_PATH = System.getProperty("kxd.server", "http://127.0.0.1:8080/api");
	public static String WEB_PATH = System.getProperty("kxd.web", "http://127.0.0.1:8080/web");

	/**
	 * GET请求，按encoding返回内容；失败时返回空串
	 */
	public static String getJsonContent(String urlString, String encoding) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setConnectTimeout(10000);
			// Any status other than 200 falls through to the empty result.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				// An unknown encoding throws UnsupportedEncodingException, an IOException, so it
				// also yields "".
				return out.toString(encoding);
			}
		} catch (IOException e) {
			L.e("HttpUtils", e.toString());
		}
		return "";
	}
}
