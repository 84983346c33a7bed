/*
 * Keeps gift images on external storage in one fixed folder. Each file is named by the decimal
 * hash code of its image URL. getLocalGift and IsExist look a URL up under that name, and
 * loadAndSaveimage fetches a URL with HTTP GET and streams the body to the same name through
 * file_put_contents. saveFile instead writes a Bitmap as JPEG under a name the caller gives, so
 * the lookups find it only when that name is the URL's hash code.
 */
package os.xiehou360.im.mei.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GiftUtil {
	/**
	 * Every read and write builds its path from this field at call time, so changing it moves all
	 * later lookups and saves.
	 */
	public String my_card_path =Environment.getExternalStorageDirectory()
			.getPath()+File.separator+"xiehou"+File.separator+"gift_icon"; 
	
	public BitmapDrawable getLocalGift(String imaghurl) {
		if (imaghurl != null && !imaghurl.equals("")) {
			// String.hashCode can be negative, giving a name such as "-1024", and two different
			// URLs can map to the same file.
			String fname = String.valueOf(imaghurl.hashCode());
			File file = new File(my_card_path+"/"+fname);
			if(file.exists())
			{
				Bitmap bmpDefaultPics = BitmapFactory.decodeFile(my_card_path+"/"+fname);
				// decodeFile returns null for a file that is not a decodable image; that case
				// falls through to return null, the same as a missing file.
				if (bmpDefaultPics != null)
				{
					BitmapDrawable localdrawable = new BitmapDrawable(bmpDefaultPics);
					return localdrawable;
				}
			}
		} 		
		return null;
	}
	
	public boolean IsExist(String imaghurl) {
		if (imaghurl != null && !imaghurl.equals("")) {
			String fname = String.valueOf(imaghurl.hashCode());
			File file = new File(my_card_path+"/"+fname);
			if(file.exists())
			{
				return true;
			}
		} 		
		return false;
	}
	
	/*** 
	 * 将一个Bitmap对象保存为本地文件 
	 *  
	 * @param bm 
	 * @param fileName 
	 * @throws IOException 
	 */ 
    public void saveFile(Bitmap bm,String fileName) throws IOException { 

		// The return of mkdirs is not checked; if the folder cannot be made, the FileOutputStream
		// constructor below throws and the IOException reaches the caller.
		File dirFile = new File(my_card_path);
		if(!dirFile.exists()){
		    dirFile.mkdirs();
			              }
		
		File myCaptureFile = new File(my_card_path+"/"+fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
				myCaptureFile));
		// Quality 100 asks for the least lossy JPEG; JPEG stores no alpha channel.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
    }

	public void loadAndSaveimage(final String image_url) {		
		 try {  
	         URL url = new URL(image_url);  
	         HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
	         conn.setConnectTimeout(5 * 1000);  
	         conn.setRequestMethod("GET");  
	         // HttpURLConnection.getInputStream throws for error statuses, so those reach the
	         // empty catch, and nothing is written on any failure.
	         InputStream inStream = conn.getInputStream(); 
	         if (conn.getResponseCode() == 200){  
		           file_put_contents(my_card_path+"/"+image_url.hashCode(), inStream);  		        	                 
		         }  
	     } catch (Exception e) {  
	    	 
	     }  
	}
	 /**
	  * file_name is a full path; only my_card_path is created here, so callers must pass a path
	  * inside that folder.
	  */
	 public void file_put_contents(String file_name, InputStream is) {  
			File dirFile = new File(my_card_path);
			if(!dirFile.exists()){
			    dirFile.mkdirs();
				              }
	        File file = new File(file_name);     
	        OutputStream output = null;  
	        try {       
	            output = new FileOutputStream(file);  
	            byte[] buffer = new byte[4 * 1024];       
	            int len = 0;       
	            // Copies in 4 KB chunks until read returns -1 at end of stream.
	            while ((len = is.read(buffer)) != -1) {  
	                output.write(buffer, 0, len);       
	            }  
	            output.flush();  
	        } catch (Exception e) {  
	            e.printStackTrace(); 
	        }finally{  
	             try {  
	                  // If the FileOutputStream constructor threw, output is still null here and
	                  // close throws; that is caught and printed as well. The input stream is not
	                  // closed by this method.
	                  output.close();  
	             } catch (Exception e2) {  
	            	 e2.printStackTrace(); 
	             }  
	        }  
	  }  
}
