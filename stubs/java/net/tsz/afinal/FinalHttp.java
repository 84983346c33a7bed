package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Replacement for afinal's FinalHttp (net.tsz.afinal, not served by Maven Central), download only:
 * a GET of the URL over HttpURLConnection on a background thread, written to the target file.
 * Progress (at most once a second, and once at the end), success with the file, or failure with
 * the exception and its message reach the AjaxCallBack on the calling thread's Looper (the main
 * thread when the caller has none).
 */
public class FinalHttp {

	private static final int TIMEOUT_MS = 30000;
	private static final long PROGRESS_RATE_MS = 1000;

	public FinalHttp() {
	}

	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		Looper looper = Looper.myLooper();
		final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
		new Thread("FinalHttp-download") {
			@Override
			public void run() {
				final File file = new File(target);
				try {
					fetch(url, file, handler, callBack);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private void fetch(String url, File file, Handler handler, final AjaxCallBack<File> callBack) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			}
			final long count = conn.getContentLength();
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long current = 0;
				long last = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (now - last >= PROGRESS_RATE_MS) {
						last = now;
						postLoading(handler, callBack, count, current);
					}
				}
				postLoading(handler, callBack, count < 0 ? current : count, current);
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static void postLoading(Handler handler, final AjaxCallBack<File> callBack, final long count, final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}
}
