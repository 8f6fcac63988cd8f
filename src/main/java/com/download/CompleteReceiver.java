/*
 * Handles a finished download by looking its id up in the stored download-id preferences. An id
 * with no recorded zip name is taken as the app update, and the apk is installed if it exists.
 * Otherwise the named zip is opened from the download folder and every entry that is not a
 * directory or JSON file is copied into the building picture folder. Success and failure are both
 * reported with a toast.
 */
package com.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telreza.common.util.F;
import com.telreza.common.util.L;
import com.telreza.common.util.SharePreferenceUtil;
import com.telreza.common.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 下载完成广播：楼盘资源包(zip)留在下载目录供离线读取，其中的图片解压到楼盘图片目录；
 * 其余为升级apk，下载完成后安装
 */
public class CompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// This is -1 when the extra is absent; the lookup below decides which branch runs.
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		String zipName = new SharePreferenceUtil(context, SharePreferenceUtil.DOWNLOAD_ID_FILE).getBuildingListZipId(downloadId);
		if (zipName.isEmpty()) {
			File apk = new File(F.DOWNLOAD_PATH + "kxd.apk");
			if (apk.exists()) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				// Needed because a receiver's context is not an Activity, so the install screen
				// must start in a new task.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				context.startActivity(install);
			}
			return;
		}
		try {
			// The target folder is created first so the FileOutputStream calls below do not fail
			// on a missing directory.
			new File(F.BUILDING_PIC_PATH).mkdirs();
			ZipFile zip = new ZipFile(F.DOWNLOAD_PATH + zipName);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// JSON entries stay inside the zip and are not written out.
				if (entry.isDirectory() || entry.getName().endsWith(".json")) {
					continue;
				}
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(F.BUILDING_PIC_PATH + F.ConvertNetFileNameToNativeFileName(entry.getName()));
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
			}
			zip.close();
			T.showShort(context, "楼盘资源包下载完成");
		} catch (Exception e) {
			L.e("CompleteReceiver", e.toString());
			T.showShort(context, "楼盘资源包解压失败");
		}
	}
}
