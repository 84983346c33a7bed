/*
 * Performs a blocking HTTP GET on the given URI and returns the response body as one string; any
 * exception is printed and leaves the result empty.
 */
package os.xiehou360.im.mei.activity.unlogin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGetFromWechat {
	/**
	 * Blocks until the whole body is read, so on Android it must run off the main thread.
	 */
	public String sendData(String uri) {
		String result="";
		HttpGet httpGet = new HttpGet(uri);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse response;
		BufferedReader reader = null;
		
		try {
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			reader=new BufferedReader(new InputStreamReader(is));
			// only a fully read response is returned; a failed read yields ""
			String content="";
			String tmp="";
			// readLine strips line terminators, so the lines are joined with no separator.
			while ((tmp=reader.readLine())!=null){
				content+=tmp;
			}
			result=content;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			// Closing the reader also closes the entity's input stream.
			if(reader!=null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		
		return result;
	}
}
