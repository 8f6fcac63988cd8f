/*
 * Loads images on background threads, one new thread per request, and hands each Drawable to a
 * listener on the thread that created the loader. A request checks an in-memory soft-reference
 * cache first, then a file under the static filePath, and only then downloads. lock, unlock and
 * restore gate loading: while locked, new requests wait until unlock, and afterwards only indexes
 * inside the setLoadLimit range load.
 */
package com.telreza.common.util;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 同步加载图片工具类
 */
public class SyncImageLoader {
	private static final String TAG = SyncImageLoader.class.getSimpleName();
	private Object lock = new Object();
	private boolean mAllowLoad = true;
	private boolean firstLoad = true;
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;
	static private String filePath;

	/**
	 * Bound to the Looper of the thread that builds the loader, so callbacks run there; that
	 * thread must have a Looper, such as the main thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Soft references let the system reclaim cached drawables under memory pressure; a cleared
	 * entry falls through to the file or network path.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public interface OnImageLoadListener {
		public void onImageLoad(Integer t, Drawable drawable);
		public void onError(Integer t);
	}
	
	public static String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		SyncImageLoader.filePath = filePath;
	}

	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		// A reversed range is ignored and the previous limits stay in place.
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	public void restore() {
		mAllowLoad = true;
		firstLoad = true;
	}

	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	public void unlock() {
		mAllowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public void loadImage(Integer t, String imageUrl,
			OnImageLoadListener listener) {
		final OnImageLoadListener mListener = listener;
		final String mImageUrl = imageUrl;
		final Integer mt = t;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// While the loader is locked, this thread waits until unlock calls notifyAll.
				if (!mAllowLoad) {
					synchronized (lock) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							L.e(TAG,e.toString());
						}
					}
				}

				// Both checks can pass for one request; the private load then runs twice and posts
				// the listener once per load, and the second run normally hits the soft cache.
				if (mAllowLoad && firstLoad) {
					loadImage(mImageUrl, mt, mListener);
				}

				if (mAllowLoad && mt <= mStopLoadLimit
						&& mt >= mStartLoadLimit) {
					loadImage(mImageUrl, mt, mListener);
				}

			}
		}).start();
	}

	private void loadImage(String mImageUrl, Integer mt, OnImageLoadListener mListener) {
		// The cache key and the file name are the text after the last slash, so .../img/a.jpg
		// gives a.jpg, and URLs sharing a file name share one entry.
		String[] splitStrings = mImageUrl.split("/");
		final String fileName;
		if(splitStrings.length > 0)
		{
			String fullName = splitStrings[splitStrings.length - 1];
			fileName = fullName;
		}else
			fileName = "";
		
		SoftReference<Drawable> softReference;
		synchronized (imageCache) {
			softReference = imageCache.get(fileName);
		}
		if (softReference != null) {
			final Drawable d = softReference.get();
			if (d != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mAllowLoad) {
							mListener.onImageLoad(mt, d);
						}
					}
				});
				return;
			}
		}
		try {
			final Drawable d = loadImageFromUrl(mImageUrl, fileName);
			if (d != null) {
				synchronized (imageCache) {
					imageCache.put(fileName, new SoftReference<Drawable>(d));
				}
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A success callback is dropped if the loader is locked by the time it runs; a
					// null drawable can still be delivered.
					if (mAllowLoad) {
						mListener.onImageLoad(mt, d);
					}
				}
			});
		} catch (IOException e) {
			// Only IOException reaches onError, and that callback is posted whatever the lock
			// state.
			handler.post(new Runnable() {
				@Override
				public void run() {					
					mListener.onError(mt);
				}							
			});
			L.e(TAG,e.toString());
		}
	}

	public static Drawable loadImageFromUrl(String url, String fileName)
			throws IOException {		
		Drawable d = null;

		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// filePath is concatenated with no separator added, so it must end with one; dir/ plus
			// a.jpg gives dir/a.jpg.
			File f = new File(getFilePath() + fileName);
			if (f.exists()) {
				try {
					FileInputStream fis = new FileInputStream(f);
					d = Drawable.createFromStream(fis, "src");
					fis.close();
					// A file that fails to decode is not returned; the code goes on to download
					// the image and overwrite that file.
					if (d != null) {
						return d;
					}
				} catch (Throwable e) {
					L.e(TAG,e.toString());
				}
			}
			URL m = new URL(url);
			InputStream i = (InputStream) m.getContent();
			// 将图片存入到文件当中去
			DataInputStream in = new DataInputStream(i);
			FileOutputStream out = new FileOutputStream(f);
			byte[] buffer = new byte[1024];
			int byteread = 0;
			while ((byteread = in.read(buffer)) != -1) {
				out.write(buffer, 0, byteread);
			}
			in.close();
			out.flush();
			out.close();
			FileInputStream fis = new FileInputStream(f);
			d = Drawable.createFromStream(fis, "src");
			fis.close();
		} else {
			// Without mounted external storage nothing is written to disk, and the stream is
			// decoded directly.
			URL m = new URL(url);
			InputStream i = (InputStream) m.getContent();
			d = Drawable.createFromStream(i, "src");
		}
		return d;
	}
}
