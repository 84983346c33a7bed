/*
 * Fetches a zipped expression pack for a prop id into a per-user cache folder and unpacks it
 * there. getUrlAndFile first asks the server for the download URL, and getFile takes the URL
 * directly; both skip all work when the pack's folder already exists. Both call init, which resets
 * hasFile, resolves the cache path through ImgCacheUtil and builds the Handler that turns the
 * server's reply into a download. DownloadTask splits the file into byte ranges, fetches them in
 * parallel with FileDownloadThread instances that all write into one file, and polls until each
 * reports finished. It then unzips only if every entry's canonical path stays inside the target
 * folder.
 */
package os.xiehou360.im.mei.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.GiftPropOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Gift_Trade;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import os.xiehou360.im.mei.app.XiehouApplication;

public class GuessHandDownLoader implements HttpMsg_Gift_Trade{
	private Context context;
	private Handler mHandler;
	private String path;
	private String url;
	/**
	 * Written by DownloadTask.run on its own thread, from the response's content length.
	 */
	private int fileSize;
	private boolean hasFile;
	/**
	 * The prop id as a string; downLoad uses it as the name of the pack's subfolder under path.
	 */
	private String type;
	public GuessHandDownLoader(Context context){
		this.context = context;
		hasFile = false;
	}
	/**
	 * Runs on every request and replaces mHandler, so a reply to an earlier request is handled by
	 * the newest Handler and downloads into the newest path and type.
	 */
	private void init(int type){
		hasFile = false;
		String id = SharedPreEditor.getUserInfo(context, "Uid");
		ImgCacheUtil util = new ImgCacheUtil(id);
		path = util.getFile_path(true);
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				// msg.obj is the URL that despatch took from other2Msg; an invalid string starts
				// no download.
				case 52101:
					String msg_str = (String)msg.obj;
					if(Commtool.stringValid(msg_str)){
						url = msg_str;
						downLoad();
					}
					break;
				case 52102:
					XiehouApplication.getInstance().showToast((String)msg.obj);
					break;
				}
			}
			
		};
		// An existing entry for this prop id marks the pack as present, so neither public method
		// downloads it again.
		if(util.getFileExist(""+type)){
			hasFile = true;
		}
	}
	/******************************
	 * 
	 * 获取表情文件下载地址
	 * 
	 */
	public void getUrlAndFile(int propId){
		// type is set before the request because downLoad, reached later from the Handler, builds
		// the target folder from it.
		type = ""+propId;
		init(propId);
		if(!hasFile){
			// Request code 2108; the reply comes back through despatch or handleErrorInfo.
			GiftPropOperation request = new GiftPropOperation(context,GuessHandDownLoader.this,2108,true);
			request.getPropUrl(propId);
		}
	}
	/******************************
	 * 
	 * 获取表情文件
	 * 
	 */
	public void getFile(String url,int propId){
		this.url = url;
		type = ""+propId;
		init(propId);
		if(!hasFile){
			downLoad();
		}
	}
	/******************************
	 * 
	 * 下载文件
	 * 
	 */
	private void downLoad(){
		// Downloads over 3 ranges into the folder path/type; DownloadTask adds a fourth thread
		// when the size does not divide evenly.
		new DownloadTask(url, 3, path+File.separator+type).start();
	}
	/**
	 * Returns false if any entry resolves outside dir. For example, with dir /a/b an entry "../x"
	 * resolves to /a/x, which does not start with "/a/b/". Adding the separator to target lets an
	 * entry naming dir itself pass, and stops a sibling such as /a/bc from matching /a/b.
	 */
	private boolean entriesStayInside(String zipPath, String dir) throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			String base = new File(dir).getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				// getCanonicalPath resolves ".." parts and symbolic links before the prefix test.
				String target = new File(dir, entries.nextElement().getName()).getCanonicalPath();
				if (!(target + File.separator).startsWith(base)) {
					return false;
				}
			}
		} finally {
			// The zip is closed in finally, so it is also closed after an early return of false or
			// an exception.
			zip.close();
		}
		return true;
	}
	@Override
	public void despatch(Object info, Object otherMsg, Object other2Msg,
			int statusCode, int statusMsg, int todo) {
		// mHandler is used without a check, so init must have run first.
		Message msg = new Message();
		msg.obj = other2Msg;
		// arg1 is filled from otherMsg, but the Handler reads only obj and what.
		if(otherMsg!=null&&otherMsg instanceof Integer){
			msg.arg1 = (Integer)otherMsg;
		}
		msg.what = 52101;
		mHandler.sendMessage(msg);
	}
	@Override
	public void handleErrorInfo(String errorMsg, int errorCode, int todo) {
		Message msg = new Message();
		msg.obj = errorMsg;
		msg.what = 52102;
		msg.arg1 = todo;
		mHandler.sendMessage(msg);
	}
	@Override
	public void handlerTradeError(Object errorMsg, int errorCode, int todo,int other,int other1){
		
	}
	@Override
	public void despatch(int i, int j, int k, int l){
	}

	    /**
	     * 内部类：负责从指定URL位置下载指定范围的数据片断到本地一个文件中
	     *
	     */
	    private class FileDownloadThread extends Thread{
	        /**
	         * Each read pulls at most 1 KB.
	         */
	        private static final int BUFFER_SIZE = 1024;
	        // 下载数据的URL
	        private URL url;
	        // 保存下载数据的文件
	        private File file;
	        // 下载数据的开始位置
	        private int startPosition;
	        // 下载数据的结束位置
	        private int endPosition;
	        // 下载数据的当前位置
	        private int curPosition;
	        // 标识该下载线程是否完成数据下载
	        private boolean finished = false;

	        public FileDownloadThread(URL url, File file, int start,
	                int end){
	            this.url = url;
	            this.file = file;
	            this.startPosition = start;
	            this.curPosition = start;
	            this.endPosition = end;
	        }

	        public void run(){
	            byte[] buf = new byte[BUFFER_SIZE];
	            BufferedInputStream bis = null;
	            URLConnection con = null;
	            RandomAccessFile fos = null;
	            try{
	                con = url.openConnection();
	                con.setAllowUserInteraction(true);
	                // 设定当前线程下载的起点，终点
	                con.setRequestProperty("Range", "bytes="
	                        + startPosition + "-" + endPosition);
	                fos = new RandomAccessFile(file, "rw");
	                // Each thread opens its own RandomAccessFile on the shared file and seeks to
	                // its own start, so the slices land at their offsets without overlap.
	                fos.seek(startPosition);
	                bis = new BufferedInputStream(con.getInputStream());
	                int len;
	                // The loop ends at end of stream or once curPosition passes endPosition; every
	                // byte of the last read is still written.
	                while (curPosition < endPosition
	                        && (len = bis.read(buf, 0, BUFFER_SIZE)) != -1){
	                    fos.write(buf, 0, len);
	                    curPosition = curPosition + len;
	                }
	                // Also set when an IOException occurs, so DownloadTask's wait loop always
	                // ends.
	                this.finished = true;
	                bis.close();
	                fos.close();
	            }catch (IOException e){
	                e.printStackTrace();
	                this.finished = true;
	            }
	        }


	        public boolean isFinished(){
	            return this.finished;
	        }
	    }
	    
	    /*******************************
	     * 
	     * 下载类
	     * 
	     */
	    public class DownloadTask extends Thread{
	    	private String urlStr; //下载地址 
	        /**
	         * The default of 5 is always replaced by the constructor argument.
	         */
	        private int threadNum = 5; //线程数； 
	        private int blockSize ; // 每一个线程的下载量 
	        private int downloadSizeMore ;
	        private String fileName; //下载到本地以后的文件名 
	        private String inName;
	        
	        public DownloadTask(String urlStr, int threadNum, String fileName){
	            this.urlStr = urlStr;
	            this.threadNum = threadNum;
	            this.inName = fileName;
	            // inName is the extraction folder, and fileName is the archive "1.zip" inside it.
	            this.fileName = fileName+File.separator+"1.zip";
	            File f = new File(fileName);
	    		if(!f.exists()){
	    			// mkdir creates only the last level, so the parent folder must already exist.
	    			f.mkdir();
	    		}	            
	        }
	        public void run(){
	            // One extra slot holds the thread for the remainder bytes.
	            FileDownloadThread[] fds = new FileDownloadThread[threadNum+1];
	            try{
	                URL url = new URL(urlStr);
	                
	                URLConnection conn = url.openConnection();
	                // Opening the input stream sends the request, so the response headers,
	                // including the content length, can be read.
	                conn.getInputStream();
	                
	                fileSize = conn.getContentLength();//根据响应获取文件大小  
	                // Example: fileSize 10 and threadNum 3 give blockSize 3 and remainder 1, so
	                // the threads cover 0-2, 3-5 and 6-8, and the extra thread below covers 9-9.
	                blockSize = (fileSize/threadNum);// 根据线程数获得每个线程下载片的大小
	                downloadSizeMore = (fileSize%threadNum);
	                
	                File fileParent = new File(fileName);
	                int i=0;
	                for (i=0;i<threadNum;i++){
	                	// 创建下载线程
	                    FileDownloadThread fdt = new FileDownloadThread(url, fileParent, blockSize*i,
	                            (i+1)*blockSize-1);
	                    fdt.setName("Thread"+i);
	                    fdt.start();
	                    fds[i]=fdt;
	                }
	                
	                int realNum = threadNum;
	                // The extra thread runs only when the size does not divide evenly; realNum
	                // then counts it for the wait loop.
	                if(downloadSizeMore!=0){
	                	FileDownloadThread fdt = new FileDownloadThread(url, fileParent, threadNum*blockSize,
	                			fileSize-1);
	                	fdt.setName("Thread"+threadNum);
	                	fdt.start();
	                	fds[threadNum]=fdt;
	                	realNum++;
	                }
	                
	                boolean finished = false;
	                // Polls all threads once a second; the sleep also runs after the last check,
	                // so completion is seen up to a second late.
	                while (!finished)
	                {
	                    finished = true;
	                    for (i = 0; i < realNum; i++)
	                    {
	                        if (!fds[i].isFinished()){
	                            finished = false;
	                        }
	                    }
	                    Thread.sleep(1000);
	                }
                    // If any entry would land outside inName, the archive is not unpacked at all.
                    if (entriesStayInside(fileName, inName)) {
                        Commtool.UnZipFolder(fileName,inName);
                    }
	                
	                 File file = new File(fileName);
	    		        // 解压后删除下载的压缩包
	    					if (file != null && file.exists()) {
	    						// java.io.File drops a trailing separator, so file_ names the same
	    						// 1.zip, and the archive is deleted whether or not it was
	    						// unpacked.
	    						String extraFile = file.toString() + "/";
	    						File file_ = new File(extraFile);
	    						if (file_.exists()) {
	    							file_.delete();
	    						}
	    					}
	            }catch (Exception e){
	                // Any failure, including an interrupted sleep or an unzip error, is printed
	                // and ends the task without notifying anyone.
	                e.printStackTrace();
	            }
	        }
	    } 
}
