/*
 * Shows GIF images in GifImageView through a lazily created singleton that borrows ImageLoader's
 * executor and caches. download first tries the face-file cache built from the user's Uid, then
 * the shared file cache. Failing both, it queues the view, tagged with its URL, and drains the
 * queue. doTask submits a TaskWithResult for each queued view. The task downloads into the file
 * cache if needed, decodes the file, and posts the GifDrawable to a TaskHandler, which sets it
 * only while the view still carries that URL.
 */
package os.xiehou360.im.mei.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.branevia.imageview.loader.ImageFileCache;
import com.branevia.imageview.loader.ImageGetFromHttp;
import com.branevia.imageview.loader.ImageLoader;
import com.branevia.imageview.loader.ImageMemoryCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/*****************************************************
 * 
 * GIF图片加载
 * 
 *
 */
public class ImageLoaderGif {
	private FaceFileUtil faceFileUtil;
	ImageMemoryCache memoryCache ;
	public ImageFileCache fileCache;
	private ExecutorService executorService;
	/**
	 * Keyed by the view's hash code, so a view queued twice before a drain keeps only its latest
	 * URL.
	 */
	private Map<String,GifImageView> mytaskmMap;

	/**
	 * The Uid is read only when the instance is built, so later callers get the same FaceFileUtil
	 * even if the stored Uid has changed.
	 */
	private static ImageLoaderGif instance = null;  
    private ImageLoaderGif(Context context){   
    	ImageLoader imageLoader = ImageLoader.getInstance(context);
    	this.executorService = imageLoader.setService();
    	this.memoryCache = imageLoader.setMemoryCache();
    	this.fileCache = imageLoader.setFileCache();
    	
    	mytaskmMap = new HashMap<String,GifImageView>();
    	faceFileUtil = new FaceFileUtil(SharedPreEditor.getUserInfo(context, "Uid"));
    }  
    public static ImageLoaderGif getInstance(Context context){   
        if(instance==null){  
        	instance = new ImageLoaderGif(context);
         }   
        return instance;  
    } 
    /*******************************************
	 * 
	 * 图片加载
	 * 
	 *
	 */
    public void download(String url, GifImageView view,int defaultImage){
		if(url != null && !url.equals(""))
		{
			GifDrawable bitmap = getGifDrawable(url);
			if(bitmap != null){
				view.setImageDrawable(bitmap);
			}else{
				bitmap = getBitmapFromCash(url);
				if(bitmap != null)
				{
					view.setImageDrawable(bitmap);
				}else{
					synchronized (mytaskmMap) {
						// The tag is set before queueing; TaskHandler compares against it when the
						// result arrives.
						view.setTag(url);
						mytaskmMap.put(Integer.toString(view.hashCode()), view);
					}
					// Drains every queued entry, including ones added by other calls, not only
					// this view.
					doTask();
				}
			}
		}
		else
		{
			view.setImageResource(defaultImage);
		}
	}
    
    /*******************************
     * 
     * 
     * 执行Task
     * 
     */
    private void doTask()
    {		
    	synchronized (mytaskmMap) {
    		Iterator<String> iter = mytaskmMap.keySet().iterator();
    		while (iter.hasNext()) {
    			String key = iter.next();
    			GifImageView img = mytaskmMap.get(key);
    			if(img!=null)
    			{
    				String url = (String)img.getTag();
    				loadImage(url,img);
    			}
    		}
    		// The map is cleared only after every entry has been submitted, all inside the same
    		// lock.
    		mytaskmMap.clear();
		}
    }
 
    /*********************************
     * 
     * 执行Task
     * 
     * 
     */
    
    private void loadImage(String url,GifImageView img){
    	// The TaskHandler binds to the calling thread's Looper, so the image is set on the thread
    	// that called download.
    	Handler handler = new TaskHandler(url, img);  
    	TaskWithResult task = new TaskWithResult(handler, url);  
		executorService.submit(task); 
    }
    /****************************************
     * 
     * 
     * 处理完Task之后的回调
     *
     */
    private class TaskHandler extends Handler {  
    	String url;
    	GifImageView img;
    	public TaskHandler(String url,GifImageView img){
    		this.url = url;
    		this.img = img;
    	}
        public void handleMessage(Message msg) {  
        	// The image is shown only while the view's tag still equals url, so a reused view
        	// keeps its newer image.
        	if(url!=null&&url.equals(img.getTag())&&msg.obj!=null){  
        		GifDrawable bitmap =  (GifDrawable) msg.obj;  
                img.setImageDrawable(bitmap); 
            }
        }
    }  
    /*******************************************
     * 
     * 
     * 实际耗时执行的任务，完成后把结果发给回调Handler。
     * 
     *
     */
    private class TaskWithResult implements Callable<String> {  
    	private String url;  
        private Handler handler; 
    	public TaskWithResult(Handler handler,String url){
    		this.url = url;
    		this.handler = handler;
    	}
        
		@Override
		public String call() throws Exception {
			GifDrawable bitmap = getBitmapFromCash(url);
			// 若该图片不在缓存中
			if (bitmap == null) {
				// The image is read back from the file cache afterwards; if nothing was stored,
				// the message carries null and TaskHandler ignores it.
				ImageGetFromHttp.downloadBitmap(url, fileCache);
			}
			// 得到图片对象，发送一个消息到主线程，更新UI  
			Message msg = new Message();  
			msg.obj = getBitmapFromCash(url);  
			// 发送结束消息到主线程  
			handler.sendMessage(msg);  
			return this.url; 
		}
    	
    } 
    
	/***********************************
	 * 
	 * 从缓存中获取
	 * 
	 */
    public GifDrawable getGifDrawable(String url){
    	InputStream inputStream = faceFileUtil.getFileCashInputStream(url);
    	GifDrawable bitmap = null;
    	if(inputStream != null)
    	{	
			try {
				// On an IOException the result stays null, and download falls back to the shared
				// file cache.
				bitmap = new GifDrawable(Commtool.streamToBytes(inputStream));
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
		
		return bitmap;
    }
	/**
	 * 从文件夹中获取
	 * @param url
	 */
    public GifDrawable getBitmapFromCash(String url) {  
    	GifDrawable bitmap = null;  
        if(url != null && !url.equals(""))
        {  
        	// 从文件缓存中查找  
        	File f = fileCache.getFromFileCache(url);  
        	// A decoding failure is swallowed by the empty catch and returns null, the same as a
        	// missing file.
        	if (f.exists()) {  
        		try {  
        			FileInputStream fs = new FileInputStream(f);  
					bitmap = new GifDrawable(Commtool.streamToBytes(fs));
        		} catch (Exception e) {  
        		}  
        	}
        }
        return bitmap;  
    }  
}
