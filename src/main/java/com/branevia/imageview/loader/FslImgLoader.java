/*
 * Loads a set of images by URL and hands all of them to a callback as one array. download takes
 * memory-cache hits at once and submits a task for each miss. Each task tries memory, then the
 * file cache, then the network, and posts its bitmap to a per-slot Handler. That Handler calls
 * loadSuc once every slot is settled.
 */
package com.branevia.imageview.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public class FslImgLoader {
	private String[] imgUrls;
	private boolean[] allOk;
	private Bitmap[] rtImg;
	private ItrFslImgLoadSuc mItr;
	private ExecutorService executorService;
	private ImageMemoryCache memoryCache;
	private String TAG = "FslImgLoader";

	public ImageFileCache fileCache;

	public FslImgLoader(Context context, ItrFslImgLoadSuc itr) {
		mItr = itr;
		// 初始化缓存类
		ImageLoader downloader = ImageLoader.getInstance(context);
		executorService = downloader.setService();
		memoryCache = downloader.setMemoryCache();
		fileCache = downloader.setFileCache();
		
		if (rtImg != null) {
			for (Bitmap bitmap : rtImg) {
				if (bitmap!=null) {
					bitmap.recycle();
				}
			}
		}
	}
	
	/**
	 * Each call replaces imgUrls, allOk and rtImg. Replies still pending from an earlier call are
	 * screened out by the index and URL check in TaskHandler.
	 */
	public void download(String[] url){
		if (url==null||url.length==0) {
			Log.v(TAG, "url为空");
			mItr.loadSuc(null);
		}else {
			allOk = new boolean[url.length];
			imgUrls = url;
			rtImg = new Bitmap[url.length];
			boolean isOK = true;
			for (int i = 0; i < url.length; i++) {
				Bitmap bitmap = memoryCache.getBitmapFromCache(url[i]);
				if (bitmap==null) {
					allOk[i] = false;
					isOK = false;
					// Created on the caller's thread, the Handler binds to that thread's Looper.
					// So download needs a Looper thread, and the asynchronous loadSuc call runs on
					// it.
					TaskHandler taskHandler = new TaskHandler(url[i], i);
					TaskWithResult taskWithResult = new TaskWithResult(taskHandler, url[i]);
					executorService.submit(taskWithResult);
				}else {
					rtImg[i] = bitmap;
					allOk[i] = true;
				}
			}
			if (isOK) {
				mItr.loadSuc(rtImg);	
			}
		}
	}
	
	private class TaskWithResult implements Callable<String> {  
		private String url;
		private Handler handler;
		
        public TaskWithResult(Handler handler,String url) {  
            this.url=url;
            this.handler = handler;
        }  
        @Override  
        public String call() throws Exception {  
        	Message message = new Message();
        	message.obj = getBitmap(url);
        	// 取不到的图也回报（obj为null），该位置算完成、留空，否则loadSuc永远等不到
        	handler.sendMessage(message);
            return url;  
        }
    }
	
	
	/**
	 * A file or network hit is copied into the memory cache, so a later download finds it at once.
	 * A null or empty URL gives null.
	 */
	private Bitmap getBitmap(String url) {
		
		Bitmap bitmap = null;
		
		if (url!=null&&!url.equals("")) {
			bitmap = memoryCache.getBitmapFromCache(url);

			if (bitmap == null) {

				Log.v(TAG, "memoryCache未获取到");
				bitmap = fileCache.getImage(url);

				if (bitmap == null) {
					// 从网络中取得
					Log.v(TAG, "fileCache未获取到");
					bitmap = ImageGetFromHttp.downloadBitmap(url, fileCache);
					
					if (bitmap != null) {
						memoryCache.addBitmapToCache(url, bitmap);
					}
					
				}else {
					Log.v(TAG, "fileCache获取到图片");
					memoryCache.addBitmapToCache(url, bitmap);
				}
			}
		}
		
		return bitmap;
	}
	
	private class TaskHandler extends Handler{  
		String url;
		int index;
        public TaskHandler(String url, int index) {  
            super();
            this.url = url;
            this.index = index;
        }  
        
        @Override  
        public void handleMessage(Message msg) {                                 
        	Log.v(TAG, index + "位置图片获取得到");   
        	// Rejects stale replies: after a call with 3 URLs and then one with 1 URL, a late
        	// reply for index 2 fails the length test.
        	if (index >= imgUrls.length || !imgUrls[index].equals(url)) {
        		return;
			}
        	// A null bitmap still settles the slot, leaving it empty in the array.
        	allOk[index] = true;
        	rtImg[index] = (Bitmap)msg.obj;
        	boolean isOk = true;
        	for (int i = 0; i < rtImg.length; i++) {
				if (!allOk[i]) {
					isOk = false;
					break;
				}
			}  
        	if (isOk) {
				mItr.loadSuc(rtImg);
			}                                  
        }
    }  
	
}
