/*
 * Loads a remote image into an ImageView while a LoadingImageView shows download percentage, using
 * the executor and file cache of the shared ImageLoader. download shows a cached small image or a
 * black or white backdrop, then either the cached full image or queues the view. doTask submits
 * the queued views, and each TaskWithResult runs on the executor, filling the file cache and
 * posting progress and a final bitmap to a TaskHandler. An Integer tag under R.string.des acts as
 * a binding generation, so a view rebound to other content ignores stale results.
 */
package os.xiehou360.im.mei.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.branevia.imageview.loader.ImageFileCache;
import com.branevia.imageview.loader.ImageGetFromHttp;
import com.branevia.imageview.loader.ImageLoader;
import com.branevia.imageview.loader.ImageMemoryCache;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.widget.LoadingImageView;

public class ImageLoaderProgress {

	ImageMemoryCache memoryCache;
	public ImageFileCache fileCache;
	/**
	 * Keyed by the view's hashCode as a string and locked together with progressMap through
	 * taskMap, so queuing the same view again before doTask replaces its earlier url and progress
	 * view.
	 */
	private Map<String, ImageView> taskMap;
	private Map<String, LoadingImageView> progressMap;
	private ExecutorService executorService;
	/**
	 * Marks progress messages; the final message carries a bitmap and keeps what at 0, which is
	 * how TaskHandler tells the two apart.
	 */
	private final int DOWNLOAD_PROGRESS = 10;
	DownloadedDrawable downloadedDrawable;
	WhiteDownloadedDrawable whiteDownloadedDrawable;

	public DownloadedDrawable getDownloadedDrawable() {

		return downloadedDrawable == null ? new DownloadedDrawable()
				: downloadedDrawable;
	}

	public WhiteDownloadedDrawable getWhiteDownloadedDrawable() {

		return whiteDownloadedDrawable == null ? new WhiteDownloadedDrawable()
				: whiteDownloadedDrawable;
	}

	public void setDownloadedDrawable(DownloadedDrawable downloadedDrawable) {
		this.downloadedDrawable = downloadedDrawable;
	}
	
	static class DownloadedDrawable extends ColorDrawable {
		public DownloadedDrawable() {
			
			super(Color.BLACK);
		}
	}

	static class WhiteDownloadedDrawable extends ColorDrawable {
		public WhiteDownloadedDrawable() {
			super(Color.WHITE);
		}
	}

	private ImageLoaderProgress(Context context) {
		ImageLoader loader = ImageLoader.getInstance(context);
		this.executorService = loader.setService();
		this.memoryCache = loader.setMemoryCache();
		this.fileCache = loader.setFileCache();
		taskMap = new HashMap<String, ImageView>();
		progressMap = new HashMap<String, LoadingImageView>();
	}

	private static ImageLoaderProgress instance;

	public static ImageLoaderProgress getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoaderProgress(context);
		}
		return instance;
	}

	public void download(String url, ImageView img,
			LoadingImageView loadingImageView, String small_url, boolean black) {

		int tag = 0;
		// The black path resets the generation to 0, and a queued value of 0 makes the checks in
		// loadImage and TaskHandler skip, so these loads are never dropped as stale.
		if (black) {
			
			loadingImageView.setVisibility(View.VISIBLE);
			loadingImageView.setMainProgress(0);
			img.setTag(R.string.des, 0);// 读取缓存的时候
		} else {
			
			// Requires the view to already hold an Integer under R.string.des; a missing tag fails
			// on unboxing.
			tag = (Integer) img.getTag(R.string.des);
		}

		Bitmap smallBitmap = getBitmapFromCash(small_url); // 获取小图的地址的来显示,如果传null，就输出为null

		// 如果小缓存有，就显示出来
		if (smallBitmap != null) {// 取现在的值和要读取缓存的时候的值比下

			// A different current value means the view was rebound since entry, so this request
			// stops before touching the image.
			if (tag != (Integer) img.getTag(R.string.des)) {
				return;
			}
			img.setImageBitmap(smallBitmap);
			// 如果小缓存没有，就显示黑或白的底色
		} else {

			img.setImageDrawable(
					black ? getDownloadedDrawable() : getWhiteDownloadedDrawable());
		}
		if (url == null || url.equals("")) {
			
			if (tag == (Integer) img.getTag(R.string.des)) {

				loadingImageView.setVisibility(View.GONE);
			}
			return;
		}
		Bitmap bitmap = getBitmapFromCash(url);
		if (bitmap != null) {// 显示大图

			if (tag == (Integer) img.getTag(R.string.des)) {

				loadingImageView.setMainProgress(100);
				loadingImageView.setVisibility(View.GONE);
				img.setImageBitmap(bitmap);
			}
		} else {
			// The white path shows the progress view only once a download is known to be needed; a
			// stale view returns without queuing.
			if (!black) {
				if (tag == (Integer) img.getTag(R.string.des)) {
					loadingImageView.setVisibility(View.VISIBLE);
					loadingImageView.setMainProgress(0);
				} else {
					return;
				}
			}
			synchronized (taskMap) {

				// The default tag carries the url that doTask reads back, and R.string.default_age
				// records the generation at queue time.
				img.setTag(url);
				img.setTag(R.string.default_age, tag);
				taskMap.put(img.hashCode() + "", img);
				progressMap.put(img.hashCode() + "", loadingImageView);
			}
			doTask();
		}
	}

	private void doTask() {
		synchronized (taskMap) {
			Iterator<String> iter = taskMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				ImageView imageView = taskMap.get(key);
				LoadingImageView loadingImageView = progressMap
						.get(key);
				if (imageView != null && imageView.getTag() != null
						&& loadingImageView != null) {
					loadImage((String) imageView.getTag(), imageView,
							loadingImageView);
				}
			}
			// All queued views are submitted in one pass, so the maps are emptied to avoid
			// submitting them again.
			taskMap.clear();
			progressMap.clear();
		}
	}

	private void loadImage(String url, ImageView img,
			LoadingImageView loadingImageView) {

		// A generation saved at queue time of 0 disables the check; otherwise a change, e.g.
		// queued 3 and now 4, skips the submit.
		int tagOld = (Integer) img.getTag(R.string.default_age);
		if (tagOld != 0) {// 比较开始下载的时候的值
			int tagNow = (Integer) img.getTag(R.string.des);
			if (tagOld != tagNow) {
				return;
			}
		}
		// The TaskHandler is built here, so it binds to the Looper of the thread calling download
		// and its messages are handled there.
		executorService.submit(new TaskWithResult(new TaskHandler(url, img,
				loadingImageView), url));
	}

	public Bitmap getBitmapFromCash(String url) {
		Bitmap bitmap = null;
		if (url == null || url.equals("")) {
			return bitmap;
		}
		bitmap = fileCache.getImage(url);
		return bitmap;
	}

	private class TaskWithResult implements Callable<String> {
		private String url;
		private Handler handler;

		public TaskWithResult(Handler handler, String url) {
			this.url = url;
			this.handler = handler;
		}

		/**
		 * Runs on an executor thread and always ends with one final message whose bitmap is
		 * re-read from the file cache and may be null.
		 */
		public String call() throws Exception {
			if (url != null && !url.equals("")) {
				Bitmap bitmap = null;
				// 看文件存不存在
				bitmap = getBitmapFromCash(url);
				// After the downloadBitmap call the same url is fetched again over a plain
				// connection to report byte progress, writing into the cache file only when the
				// first download gave no bitmap.
				if (bitmap == null && fileCache.getImage(url) == null) {

					bitmap = ImageGetFromHttp.downloadBitmap(url, fileCache);

					try {
						URL u = new URL(url);
						URLConnection urlConnection = u.openConnection();
						urlConnection.connect();
						InputStream inputStream = urlConnection
								.getInputStream();
						int bytesSum = 0;
						// getContentLength gives -1 when the length is unknown, so without a
						// positive length no progress is posted and no bytes are written.
						int totalSize = urlConnection.getContentLength();
						if (totalSize > 0 && inputStream != null) {
							// The cache file is written from this stream only when downloadBitmap
							// gave no bitmap; otherwise the bytes are only counted.
							FileOutputStream fileOutputStream = bitmap != null ? null
									: new FileOutputStream(fileCache.getFromFileCache(url));
							byte tmpBytes[] = new byte[1024];
							int readedBytes = 0;
							while ((readedBytes = inputStream.read(tmpBytes)) != -1) {
								if (fileOutputStream != null) {
									fileOutputStream.write(tmpBytes, 0, readedBytes);
								}
								bytesSum += readedBytes;
								Message message = new Message();
								message.what = DOWNLOAD_PROGRESS;
								message.arg1 = totalSize;
								message.arg2 = bytesSum;
								handler.sendMessage(message);
							}
							inputStream.close();
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// 页面已处于加载完毕状态（异步）
			Message msg = new Message();
			msg.obj = getBitmapFromCash(url);
			handler.sendMessage(msg);
			return url;
		}

	}

	private class TaskHandler extends Handler {
		ImageView img;
		LoadingImageView loadingImageView;
		String url;

		public TaskHandler(String url, ImageView img,
				LoadingImageView loadingImageView) {
			this.url = url;
			this.img = img;
			this.loadingImageView = loadingImageView;
		}

		@Override
		public void handleMessage(Message msg) {

			int tagOld = (Integer) img.getTag(R.string.default_age);
			if (tagOld != 0) {// 比较开始下载的时候的值
				int tagNow = (Integer) img.getTag(R.string.des);
				if (tagOld != tagNow) {
					return;
				}
			}

			if (msg.what == DOWNLOAD_PROGRESS) {// 下载中，更新下载进度

				loadingImageView.setVisibility(View.VISIBLE);
				// Percentage from running sum over total: 50000 of 200000 bytes gives
				// 50000*100/200000 = 25; a zero total shows 0.
				loadingImageView
						.setMainProgress(msg.arg1 == 0 ? 0
								: (msg.arg2 * 100 / msg.arg1));
			} else {
				if (loadingImageView != null) {
					loadingImageView.setVisibility(View.GONE);
				}

				if (url != null && img.getTag() != null && msg.obj != null) {
					Bitmap bitmap = (Bitmap) msg.obj;
					img.setImageBitmap(bitmap);

				}
			}
		}
	}
}
