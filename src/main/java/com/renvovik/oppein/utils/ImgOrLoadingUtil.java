/*
 * A singleton that loads head pictures on two pool threads. A name already in the head cache
 * folder is decoded from disk; otherwise the picture is first downloaded from PictureURL plus the
 * name. The bitmap and the local path are posted to the listener on the main looper.
 */
package com.renvovik.oppein.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.renvovik.core.base.Controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads head pictures from ConstParam.PictureURL by file name, keeping a copy in the cache folder.
 */
public class ImgOrLoadingUtil {

	public interface OnLoadBitmapListener {
		void loadImage(Bitmap bitmap, String filePath);
	}

	private static ImgOrLoadingUtil instance;

	private final ExecutorService pool = Executors.newFixedThreadPool(2);

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ImgOrLoadingUtil getInstance() {
		if (instance == null) {
			instance = new ImgOrLoadingUtil();
		}
		return instance;
	}

	/** Hands l the picture (null when there is none) on the UI thread, with its local path. */
	public void loadBitmap(final String fileName, final OnLoadBitmapListener l) {
		pool.execute(new Runnable() {
			public void run() {
				File file = null;
				Bitmap bitmap = null;
				// A null or empty name skips disk and network; the listener then gets a null
				// bitmap and the name as it was passed.
				if (!CheckUtils.isEmpty(fileName)) {
					file = new File(headDir(), fileName);
					if (!file.exists()) {
						download(ConstParam.PictureURL + fileName, file);
					}
					// When the download failed there is no file, and the listener gets null.
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				}
				final Bitmap result = bitmap;
				// For a given name this is always the local file path, even when decoding gave
				// null.
				final String path = file == null ? fileName : file.getAbsolutePath();
				handler.post(new Runnable() {
					public void run() {
						l.loadImage(result, path);
					}
				});
			}
		});
	}

	private static File headDir() {
		File dir = new File(Controller.getInstance().getCacheDir(), "head");
		dir.mkdirs();
		return dir;
	}

	private static void download(String url, File file) {
		// The body goes to a .tmp file that is renamed only once the whole body has arrived, so
		// file.exists() never sees a partial picture as cached.
		File temp = new File(file.getAbsolutePath() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten-second connect and read limits keep a pool thread from waiting without end.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 leaves no file, so the next call tries again.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			temp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the partial temp file is removed.
			temp.delete();
		}
	}
}
