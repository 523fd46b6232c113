/*
 * Downloads images over HttpURLConnection. download streams one url into a target file through a
 * temporary file. downloadFile uses download for the image folder, then decodes the saved file and
 * hands it to a Handler. ImageFetcher calls download with its disk-cache file, so both paths write
 * files the same way.
 */
package com.utils.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.DataTransport;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.MySSLSocketFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载: saves the image as FileUtils.sdPath + "image/" + type + FileUtils.converPathToName(url)
 * and sends the handler a load_image message whose obj is a DataTransport (url, BitmapDrawable).
 * Callers run it on their own worker thread.
 */
public class ImageLoadUtils {
	public static void downloadFile(String url, Handler h) {
		downloadFile(url, "", h);
	}

	/**
	 * type is a prefix of the file name, e.g. "bmiddle_". A failed download still sends the
	 * message, with a drawable that holds no bitmap.
	 */
	public static void downloadFile(String url, String type, Handler h) {
		File dir = new File(FileUtils.sdPath + "image/");
		dir.mkdirs();
		// The name depends only on type and url, so a file saved earlier is reused without any
		// request.
		File f = new File(dir, type + FileUtils.converPathToName(url));
		if (!f.exists()) {
			download(url, f);
		}
		if (h != null) {
			// Decoded at full size; b is null when the file is absent or cannot be decoded.
			Bitmap b = f.exists() ? ImageResizer.decodeFile(f.getPath(), null) : null;
			DataTransport dt = new DataTransport();
			dt.url = url;
			dt.bit = new BitmapDrawable(ShareApplication.getApplication().getResources(), b);
			Message msg = h.obtainMessage(FinalVariable.load_image, dt);
			h.sendMessage(msg);
		}
	}

	/**
	 * GETs url into file (through a temporary file, so a broken download leaves nothing);
	 * false when it fails.
	 */
	static boolean download(String url, File file) {
		// The temporary file sits next to the target, so renameTo stays within one folder.
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(MySSLSocketFactory.CONNECT_TIMEOUT);
			conn.setReadTimeout(MySSLSocketFactory.SO_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Closed before the rename so all bytes are written first; setting it to null keeps
			// the finally block from closing it again.
			out.close();
			out = null;
			return tmp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
			// After a successful rename the temporary file is gone, so this only removes what a
			// failed or partial download left.
			tmp.delete();
		}
	}
}
