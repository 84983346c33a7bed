/*
 * Keeps a per-category image cache on external storage. The constructor fixes one directory under
 * the xiehou folder, and each lookup or save that is keyed by URL names its file by the decimal
 * hashCode of that URL. The download methods fetch over HttpURLConnection and write through
 * file_put_contents, while the local getters rebuild the same path to test for, decode or stream
 * the cached file. The only shared state is my_card_path, set once in the constructor, so the
 * hash-keyed methods of one instance all use one directory. Most methods swallow exceptions and
 * OutOfMemoryError and return null or false instead.
 */
package os.xiehou360.im.mei.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.droidsonroids.gif.GifDrawable;

public class WallpaperUtil {
	/**
	 * Directory for this instance's cache category, with no trailing separator; methods append "/"
	 * plus the key. It is empty when storage is not mounted or the type is unknown.
	 */
	private String my_card_path;

	/** 普通壁纸(type 1) */
	public WallpaperUtil() {
		this(1);
	}

	/**
	 * Maps types 1 to 11 onto a subfolder of the external storage's xiehou folder; for example
	 * type 8 yields <external>/xiehou/chat_background.
	 */
	public WallpaperUtil(int type) {
		StringBuffer stringBuffer = new StringBuffer();
        if (sdCardExist()) {
            switch (type) {
                case 1:
                    //普通壁纸
                    stringBuffer
                            .append(Environment.getExternalStorageDirectory()
                                    .getPath());
                    stringBuffer.append(File.separator);
                    stringBuffer.append("xiehou");
                    stringBuffer.append(File.separator);
                    stringBuffer.append("wallpaper");
                    break;
                case 2:
                    //婚证
                    stringBuffer
                            .append(Environment.getExternalStorageDirectory()
                                    .getPath());
                    stringBuffer.append(File.separator);
                    stringBuffer.append("xiehou");
                    stringBuffer.append(File.separator);
                    stringBuffer.append("marriage_certificate");
                    break;
                case 3:
                    //各种动画
                    stringBuffer
                            .append(Environment.getExternalStorageDirectory()
                                    .getPath());
                    stringBuffer.append(File.separator);
                    stringBuffer.append("xiehou");
                    stringBuffer.append(File.separator);
                    stringBuffer.append("animation");
                    break;
                case 4:
                    //开屏背景
                    stringBuffer
                            .append(Environment.getExternalStorageDirectory()
                                    .getPath());
                    stringBuffer.append(File.separator);
                    stringBuffer.append("xiehou");
                    stringBuffer.append(File.separator);
                    stringBuffer.append("boot_background");
                    break;
                case 5:
                    //结婚背景
                    stringBuffer
                            .append(Environment.getExternalStorageDirectory()
                                    .getPath());
                    stringBuffer.append(File.separator);
                    stringBuffer.append("xiehou");
                    stringBuffer.append(File.separator);
                    stringBuffer.append("marry_background");
                    break;
                case 6:
                    //树图片
                    stringBuffer
                            .append(Environment.getExternalStorageDirectory()
                                    .getPath());
                    stringBuffer.append(File.separator);
                    stringBuffer.append("xiehou");
                    stringBuffer.append(File.separator);
                    stringBuffer.append("tree_img");
                    break;
                case 7:
                    //广播图片
                    stringBuffer
                            .append(Environment.getExternalStorageDirectory()
                                    .getPath());
                    stringBuffer.append(File.separator);
                    stringBuffer.append("xiehou");
                    stringBuffer.append(File.separator);
                    stringBuffer.append("broadcast");
                    break;
                case 8:
                    //聊天室背景图片
                    stringBuffer
                            .append(Environment.getExternalStorageDirectory()
                                    .getPath());
                    stringBuffer.append(File.separator);
                    stringBuffer.append("xiehou");
                    stringBuffer.append(File.separator);
                    stringBuffer.append("chat_background");
                    break;
                case 9:
                    //贴纸图片
                    stringBuffer
                            .append(Environment.getExternalStorageDirectory()
                                    .getPath());
                    stringBuffer.append(File.separator);
                    stringBuffer.append("xiehou");
                    stringBuffer.append(File.separator);
                    stringBuffer.append("tiezhi");
                    break;
                case 10:
                    //魔法礼物图片
                    stringBuffer
                            .append(Environment.getExternalStorageDirectory()
                                    .getPath());
                    stringBuffer.append(File.separator);
                    stringBuffer.append("xiehou");
                    stringBuffer.append(File.separator);
                    stringBuffer.append("magic");
                    break;
                case 11:
                    //直播礼物图片
                    stringBuffer
                            .append(Environment.getExternalStorageDirectory()
                                    .getPath());
                    stringBuffer.append(File.separator);
                    stringBuffer.append("xiehou");
                    stringBuffer.append(File.separator);
                    stringBuffer.append("live_gift");
                    break;
                default:
                    my_card_path = "";
                    break;
            }
        } else {
            my_card_path = "";
        }
		// Runs after every branch. When storage is missing or the type falls to default, nothing
		// was appended, so the buffer's empty text replaces the assignments above.
		my_card_path = stringBuffer.toString();
	}

	/**
	 * sdcard是否存在
	 */
	public boolean sdCardExist() {
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false and leaves the instance
		// with an empty path.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Decodes the cached file at full size with BitmapFactory, unlike getLocalWallpaper, which
	 * goes through Commtool.fitSizeImg. A null or empty url, a missing file, a decode failure or
	 * OutOfMemoryError all give null.
	 */
	public Bitmap getLocalWallpaperNofit(String url){
		Bitmap bitmap = null;
        if(url!=null && !url.equals(""))
        {
            try {
            	// The cache key is the URL's hashCode in decimal. For example "ab" gives 97*31+98
            	// = 3105, so the file is <dir>/3105. Negative hashes give names with a leading
            	// minus, and two URLs with equal hashes share one file.
            	String key = String.valueOf(url.hashCode());
            	File file = new File(my_card_path + "/" + key);
        	    if(file.exists()){
        	    	bitmap = BitmapFactory.decodeFile(my_card_path + "/" + key);
	        	}
            } catch (Exception e) {
            }  catch (OutOfMemoryError e) {
            }
        }
        return bitmap;
	}
	
	public Bitmap getLocalAnimationImage(String url){
		Bitmap bitmap = null;
        try
        {
        	// There is no null check here: a null url throws NullPointerException, which the catch
        	// turns into a null result.
        	String key = String.valueOf(url.hashCode());
        	File file = new File(my_card_path + "/" + key);
    	    if(file.exists()){
    	    	bitmap = BitmapFactory.decodeFile(my_card_path + "/" + key);
    	    	// BitmapFactory returns null for data it cannot decode, so a corrupt entry is
    	    	// removed and IsExist reports false for it afterwards.
    	    	if(bitmap == null){ //图片损坏，不显示并删除
    	    		file.delete();
    	    		bitmap = null;
    	    	}
    	    }
        } catch (Exception e) {
        	bitmap = null;
        } catch (OutOfMemoryError e) {
            bitmap = null;
        }
        return bitmap;
	}
	
	public BitmapDrawable getLocalWallpaper(String url){
		BitmapDrawable wallpaper = null;
		try
        {
	        if(url!=null && !url.equals(""))
	        {
	            String key = String.valueOf(url.hashCode());
	            File file = new File(my_card_path + "/" + key);
	    	    if(file.exists()){
	    	    	// A drawable is built only when Commtool.fitSizeImg returns a bitmap;
	    	    	// otherwise wallpaper stays null.
	    	    	Bitmap bmpDefaultPics = Commtool.fitSizeImg(my_card_path + "/" + key);
	    	    	if(bmpDefaultPics != null)
	    	    		wallpaper = new BitmapDrawable(bmpDefaultPics);
	        	}
	        }
        }  catch (Exception e) {
        	wallpaper = null;
        }  catch (OutOfMemoryError e) {
            wallpaper = null;
        }
        return wallpaper;
	}
	
	/**
	 * Same lookup as getLocalWallpaper, but it returns the Bitmap from Commtool.fitSizeImg without
	 * wrapping it in a drawable.
	 */
	public Bitmap getLocalWallpaperBitmap(String url){
		Bitmap bitmap = null;
        try
        {
	        if(url!=null && !url.equals(""))
	        {
	            String key = String.valueOf(url.hashCode());
	            File file = new File(my_card_path + "/" + key);
	    	    if(file.exists()){
	    	    	bitmap = Commtool.fitSizeImg(my_card_path + "/" + key);
	        	}
	        }
        }  catch (Exception e) {

        }  catch (OutOfMemoryError e) {

        }
        return bitmap;
	}
	
	/**
	 * Checks presence only. A file that exists but is corrupt still counts until
	 * getLocalAnimationImage or getGifBitmapFromCash deletes it.
	 */
	public boolean IsExist(String url){
		boolean issf = false;
        try
        {
	        if(url!=null && !url.equals(""))
	        {
	            String key = String.valueOf(url.hashCode());
	            File file = new File(my_card_path + "/" + key);
	    	    if(file.exists()){
	    	    	issf = true;
	        	}
	        }
        } catch (Exception e) {

        }
        return issf;
	}
	
	/**
	 * Returns the category directory as a File without creating it on disk.
	 */
	public File getDireFile(){
		File filejb=new File(my_card_path);
		return filejb;
	}
	
	//获取开屏背景
	public BitmapDrawable getBootBackground(){
		BitmapDrawable wallpaper = null;
		try
        {
	        File filejb=this.getDireFile();
	        if(filejb.exists() && !filejb.isFile()){
	        	// File.listFiles gives entries in no guaranteed order, so with several files it is
	        	// not fixed which one becomes the background. A null listing throws and is caught,
	        	// returning null.
	        	File[] filefiles=filejb.listFiles();
				if(filefiles.length > 0)
				{
					Bitmap bmpDefaultPics  = Commtool.fitSizeImg(filefiles[0].getPath());
					if(bmpDefaultPics != null)
						return new BitmapDrawable(bmpDefaultPics);
				}
	        }
        } catch (Exception e) {
        	wallpaper = null;
        }  catch (OutOfMemoryError e) {
            wallpaper = null;
        }
        return wallpaper;
	}
	
	//删除文件或目录
	public void deleteFiles(File fil){
		// Works depth-first, deleting a directory's children before the directory itself, since
		// File.delete fails on a non-empty directory.
		if(fil.exists()){
			if(fil.isFile()){
				fil.delete();
			}else if(fil.isDirectory()){
				File [] ls=fil.listFiles();
				for(int i=0;i<ls.length;i++){
					this.deleteFiles(ls[i]);
				}
			}
			fil.delete();
		}
	}

	/**
	 * 保存到SDCard
	 * 
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		try {
			File dirFile = new File(my_card_path);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			// Unlike the download methods, the name is used as given. The URL lookups find this
			// file only if fileName is String.valueOf(url.hashCode()) for that URL.
			File myCaptureFile = new File(my_card_path + "/" + fileName);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			// The bitmap is always written as JPEG at quality 100, whatever the file name's
			// extension. Any transparency in bm is lost, because JPEG has no alpha channel.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {

		}
	}
	
	//加载并保存图片
	public void loadAndSaveimage(String image_url){
		// Streams the response straight to disk without decoding it, so nothing checks that the
		// body is an image.
		try {
            URL url = new URL(image_url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5*1000);//设置超时
            conn.setRequestMethod("GET");
            InputStream inStream = conn.getInputStream();//从服务器请求数据拿到了输入流
            // getInputStream already throws for error statuses, so this check keeps only an exact
            // 200 and skips saving for any other non-error code.
            if(conn.getResponseCode() == 200){
            	//保存文件
            	this.file_put_contents(my_card_path + "/" + String.valueOf(image_url.hashCode()), inStream);
            }
        }catch (Exception e) {
        }  catch (OutOfMemoryError e) {
        }
	}
	
	/**
	 * The bitmap is decoded before the status check, so it is returned even when the status is not
	 * 200 and nothing is saved.
	 */
	public Bitmap loadAndSaveImage(String image_url){
		Bitmap bitmap = null;
		try {
            URL url = new URL(image_url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5*1000);//设置超时
            conn.setRequestMethod("GET");
            InputStream inStream = conn.getInputStream();//从服务器请求数据拿到了输入流
            byte[] data = streamToBytes(inStream);//先读出数据，解码和保存都要用
            // If streamToBytes returned null after a read error, data.length throws and the catch
            // returns null.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);//将数据转化成位图
            if(conn.getResponseCode() == 200){
            	//保存文件
            	this.file_put_contents(my_card_path + "/" + String.valueOf(image_url.hashCode()), new ByteArrayInputStream(data));
            }
        }catch (Exception e) {
            bitmap = null;
        }  catch (OutOfMemoryError e) {
        	bitmap = null;
        }
		return bitmap;
	}
	
	/**
	 * Decodes directly from the network stream with no caching: the disk is neither read nor
	 * written.
	 */
	public Bitmap loadImage(String image_url){
		Bitmap bitmap = null;
		try {
            URL url = new URL(image_url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5*1000);//设置超时
            conn.setRequestMethod("GET");
            InputStream inStream = conn.getInputStream();//从服务器请求数据拿到了输入流
            bitmap = BitmapFactory.decodeStream(inStream);//将输入流转化成位图
        }catch (Exception e) {
            bitmap = null;
        }  catch (OutOfMemoryError e) {
        	bitmap = null;
        }
		return bitmap;
	}
	
	/**
	 * 保存图片文件
	 * @param file_name
	 * @param is
	 */
	public void file_put_contents(String file_name, InputStream is) {
		// Creates my_card_path even if file_name points elsewhere. The caller keeps ownership of
		// is, which is read to the end but not closed here.
		try {
			File dirFile = new File(my_card_path);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			
			File file = new File(file_name);
			OutputStream out = null;
		    try {
		        out = new FileOutputStream(file);
		        byte[] buffer = new byte[4096];
		        int len = 0;
		        // Copies in 4096-byte chunks until read returns -1. A failure mid-copy deletes the
		        // partial file so it is not counted as present.
		        while ((len = is.read(buffer)) != -1) {
		            out.write(buffer, 0, len);
		        }
		        out.flush();
		    } catch (Exception e) {
		        e.printStackTrace();
		        file.delete();
		    } finally {
		        try {
		            // If the FileOutputStream could not be opened, out is still null; the
		            // resulting NullPointerException is caught and printed by the catch below.
		            out.close();
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    }
		} catch (Exception e) {

		}
	}

    /**
     * path_url must be non-null, because hashCode runs outside any try. The caller must close the
     * returned stream; null means there is no cached file or it could not be opened.
     */
    public InputStream getFileCashInputStream(String path_url){
        String key = String.valueOf(path_url.hashCode());
        File file = new File(my_card_path + "/" + key);
        if(file.exists()){
            try {
                return new FileInputStream(file);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 从缓存中获取
     * @param path_url
     * @return
     */
	public GifDrawable getGifBitmapFromCash(String path_url){
        GifDrawable is = null;
        if(path_url != null && !path_url.equals("")) {
            String key = String.valueOf(path_url.hashCode());
            File file = new File(my_card_path + "/" + key);
            if(file.exists()){
                try {
                    FileInputStream fis = new FileInputStream(file);
                    is = new GifDrawable(streamToBytes(fis));
                } catch (Exception e) {
                    file.delete();
                }
            }
        }
        return is;
    }

    /**
     * inputstream转换成bytes
     *
     */
    public byte[] streamToBytes(InputStream is) {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];

        int len;
        if (is != null) {
            try {
                while ((len = is.read(buffer)) >= 0)
                    bytestream.write(buffer, 0, len);
            } catch (IOException e) {
                return null;
            }
            buffer = bytestream.toByteArray();
        }
        return buffer;
    }
}
