/*
 * Shortens a long URL through the Sina short_url API on a background thread and hands the result
 * to an ItrGetShortUrl callback. Each GetUrl call starts its own thread, and the callback runs on
 * that worker thread, not the UI thread. When the request fails or the reply has no short URL, the
 * callback receives the original long URL.
 */
package os.xiehou360.im.mei.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import os.xiehou360.im.mei.interfaces.ItrGetShortUrl;

public class GetShortUrl 
{
	private String longurl;
	private ItrGetShortUrl mItr;
	
	public GetShortUrl(String longurl,ItrGetShortUrl itr)
	{
		super();
		this.longurl = longurl;
		mItr         = itr;
	}
	
	
	public void GetUrl()
	{
		MyThread mt = new MyThread(longurl,mItr);
		mt.start();
	}
	
	class MyThread extends Thread
	{
		private String urlStr;
		private ItrGetShortUrl itr;
		private HttpResponse mHttpResponse = null;
		private HttpEntity mHttpEntity = null;
		
		
		public MyThread(String longurl,ItrGetShortUrl itr)
		{
			super();
			this.urlStr = longurl;
			this.itr    = itr;
		}
		
		private String getShortUrl(String inUrl){
	        String surl = inUrl;
	        String result;
	        // The long URL is appended without encoding. The current time in milliseconds follows
	        // it, so every request URL differs.
	        String urlStr = "http://api.t.sina.com.cn/short_url/shorten.xml?source=YOUR_APP_KEY&url_long="
	            + inUrl + "?time="
	            + System.currentTimeMillis();
	        result = setHttpRequest(urlStr);
	        if (result != null) {
	            // 11 is the length of "<url_short>", so the substring is the text between the
	            // tags. For example, "<r><url_short>abc</url_short></r>" gives "abc". A tag found
	            // at index 0 does not count.
	            if (result.indexOf("<url_short>") > 0
	                    && result.indexOf("</url_short>") > 0) {
	                surl = result.substring(result
	                        .indexOf("<url_short>") + 11, result.indexOf("</url_short>"));
	            }
	        }
	        return surl;
	    }
		
		private  String setHttpRequest(String url){
	        HttpGet httpGet = new HttpGet(url);
	        DefaultHttpClient httpclient = new DefaultHttpClient();
	        InputStream inputStream = null;
	        // Lines are joined without line breaks. On an exception, whatever was read so far is
	        // returned, possibly empty but never null, so the caller then falls back to the long
	        // URL.
	        String result = "";
	        try {
	            mHttpResponse = httpclient.execute(httpGet);
	            mHttpEntity = mHttpResponse.getEntity();
	            inputStream = mHttpEntity.getContent();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(
	                    inputStream));
	            String line = "";
	            while ((line = reader.readLine()) != null) {
	                result += line;
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                if (inputStream != null) {
	                    inputStream.close();
	                }
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        return result;
	    }
		
		@Override
		public void run() {
			String shortUrl = getShortUrl(urlStr);
			// Runs on this worker thread, so a callback that touches views must post to the UI
			// thread itself.
			itr.getShortUrl(shortUrl);
			
		}
	}
}
