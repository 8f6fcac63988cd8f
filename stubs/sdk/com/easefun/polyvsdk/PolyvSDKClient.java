// Stand-in for the Polyv video service client: account tokens, and upload, which keeps the file in the local video store under its MD5.
package com.easefun.polyvsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PolyvSDKClient {
	private static final PolyvSDKClient instance = new PolyvSDKClient();
	private String readtoken = "", writetoken = "", userId = "";

	public static PolyvSDKClient getInstance() {
		return instance;
	}

	public String getReadtoken() {
		return readtoken;
	}

	public void setReadtoken(String readtoken) {
		this.readtoken = readtoken;
	}

	public void setWritetoken(String writetoken) {
		this.writetoken = writetoken;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * title, tag, desc and cataId are ignored here; Polyv's upload sends them with the video.
	 */
	public Video upload(String path, String title, String tag, String desc, long cataId)
			throws IOException, NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		File tmp = new File(SDKUtil.storeDir(), "upload.tmp");
		InputStream in = new FileInputStream(path);
		OutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				md5.update(buf, 0, n);
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		StringBuilder vid = new StringBuilder();
		for (byte b : md5.digest()) {
			vid.append(String.format("%02x", b));
		}
		if (!tmp.renameTo(SDKUtil.getDownloadFileByVid(vid.toString()))) {
			throw new IOException("cannot store " + path);
		}
		return new Video(vid.toString());
	}
}
