/*
 * Runs one HTTP exchange on a shared cached thread pool: start schedules run, and run connects
 * with 20-second timeouts. It POSTs postData when set and otherwise sends a GET, then passes a 200
 * response stream to listener.decode. Any other status or an IOException is logged and reported to
 * listener.handleError with one fixed message. The stream and connection close in finally, so
 * decode must finish reading before it returns.
 */
package com.cn.nortenex.andengine.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 一次HTTP请求：有提交数据时POST，否则GET；在后台线程里执行，返回内容交给listener.decode，
 * 出错时调用listener.handleError。
 */
public class HttpConnect implements Runnable {

	private static final String TAG = "HttpConnect";
	private static final int TIMEOUT = 20000;
	private static final String NET_ERROR = "网络连接失败，请稍后再试";

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	/**
	 * Main-looper handler created lazily under the class lock and shared by every instance.
	 */
	private static Handler mainHandler;

	private final String url;
	private final IHttpListener listener;
	/**
	 * Read once at the start of run, so it must be set before the task executes on the pool.
	 */
	private byte[] postData;

	public HttpConnect(String url, IHttpListener listener, Context context) {
		this.url = url;
		this.listener = listener;
	}

	public void setPostData(byte[] data) {
		this.postData = data;
	}

	/**
	 * 开始请求。在主线程调用时，请求在本次消息处理结束后才发出，所以start()之后马上设置的提交数据
	 * （如ImageUpLoading）也会被带上。
	 */
	public void start() {
		// myLooper is null on threads without a looper; such callers, like any non-main thread,
		// submit to the pool directly.
		if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
			synchronized (HttpConnect.class) {
				if (mainHandler == null) {
					mainHandler = new Handler(Looper.getMainLooper());
				}
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					EXECUTOR.execute(HttpConnect.this);
				}
			});
		} else {
			EXECUTOR.execute(this);
		}
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			byte[] data = postData;
			if (data != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// Fixed-length streaming sends Content-Length as data.length and streams the body
				// without buffering all of it first.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, url + " -> HTTP " + code);
				listener.handleError(NET_ERROR);
				return;
			}
			in = conn.getInputStream();
			listener.decode(in);
		} catch (IOException e) {
			Log.w(TAG, url + " -> " + e);
			try {
				listener.handleError(NET_ERROR);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
