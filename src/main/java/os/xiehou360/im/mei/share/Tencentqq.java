/*
 * Wraps the Tencent QQ SDK to log in, share to QQ, Qzone and Tencent Weibo, and follow an account.
 * The constructor builds the Tencent and QQAuth instances from the activity's application context,
 * and start() runs the login. Login turns the SDK's relative expires_in into an absolute
 * millisecond time and hands a PartnerInfo to the IonResult, while each share or follow call
 * reports through a WeiboListener's onResult or error(message). The Weibo path logs in through
 * QQAuth, downloads the image into the shared path field on a background thread, then posts
 * picture plus text or text alone.
 */
package os.xiehou360.im.mei.share;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.tencent.connect.auth.QQAuth;
import com.tencent.t.Weibo;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import os.android.moauth.IonResult;
import os.android.moauth.PartnerInfo;
import os.xiehou360.im.mei.utils.Commtool;

public class Tencentqq {

	private static final String APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * Comma-separated permission list requested by onClickLogin through mTencent.login.
	 */
	private static final String SCOPE =
			"get_user_info,add_idol,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo,add_pic_t";
	public Activity activity;
	public QQAuth mQQAuth;
	private Tencent mTencent;
	/**
	 * Built only inside shareToWeibo's login callback, from QQAuth's token, and then read by the
	 * download thread.
	 */
	Weibo weibo;
	public Tencent getmTencent() {
		return mTencent;
	}
	public void setmTencent(Tencent mTencent) {
		this.mTencent = mTencent;
	}
	public Tencentqq(Activity activity,IonResult result){
		this.activity =activity;
		// Receives the login outcome from onClickLogin's listener.
		this.result = result;
		mTencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
		mQQAuth = QQAuth.createInstance(APP_ID, activity.getApplicationContext());
	}
	IonResult result;
	public void start(){
		onClickLogin();
	}
	/**
	 * Target file for the Weibo image, set by shareToWeibo; file_put_contents writes to whatever
	 * this holds, so it must be assigned first.
	 */
	String path;
	/**
	 * The image is passed to QQ as a URL and not downloaded here; completion calls onResult, while
	 * error and cancel map to error() with fixed messages.
	 */
	public void onClickShareToQQ(String token,final String expires_in,final String openid,final String content,final String url,final WeiboListener weiboListener,final String title,String targetUrl) {
		final Bundle bundle = new Bundle();
		bundle.putString("title", title);// 标题
		bundle.putString("imageUrl",
				url);// 图片地址
		bundle.putString("targetUrl", targetUrl);// 目标Url
		bundle.putString("summary",
				content);// 摘要
		bundle.putString("site", "恋恋");
		bundle.putString("appName", "恋恋");
		mTencent.shareToQQ(activity, bundle, new BaseUiListener(){
			protected void doComplete(JSONObject values) {
				weiboListener.onResult();
			}; 


			@Override
			public void onError(UiError e) {
				weiboListener.error("分享失败");

			}

			@Override
			public void onCancel() {
				weiboListener.error("已取消");
			}
		});
	}
	/**
	 * Logs in through QQAuth with scope "all" first, because the Weibo object needs the resulting
	 * QQ token.
	 */
	public void shareToWeibo(String token,final String expires_in,final String openid,final String content,final String url,final WeiboListener weiboListener,final String title,final String tagetUrl) {


		IUiListener listener = new BaseUiListener(){
			protected void doComplete(JSONObject values) {
				weibo = new Weibo(activity.getApplicationContext(), mQQAuth.getQQToken());
				BaseUiListener baseUiListener = new BaseUiListener(){
					protected void doComplete(JSONObject values) {
						weiboListener.onResult();
					}; 


					@Override
					public void onError(UiError e) {
						weiboListener.error("分享失败");

					}

					@Override
					public void onCancel() {
						weiboListener.error("已取消");
					}
				};
				// Without usable external storage, the image is skipped and only text is posted.
				if (Commtool.getSDcardState()) {
					path = Environment.getExternalStorageDirectory().getPath()+File.separator+"share.jpg";
					File file = new File(path);
					// Removes any image left from an earlier share before the new download.
					if (file.exists()) {
						file.delete();
					}
					// Network I/O runs off the calling thread, so the Weibo send and its callback
					// also start from this worker thread.
					new Thread(){
						public void run() {
							boolean hasImage = false;
							try {

								URL http_url = new URL(url);
								HttpURLConnection conn = (HttpURLConnection)http_url.openConnection();
								conn.setConnectTimeout(5000);
								conn.setRequestMethod("GET");
								InputStream inStream = conn.getInputStream();
								if(conn.getResponseCode() == 200){
									file_put_contents(inStream);
								}

								hasImage = true;
							} catch (Exception e) {
								hasImage = false;
							} catch (OutOfMemoryError e) {
								hasImage = false;
							}
							if (hasImage) {
								weibo.sendPicText(content, path, baseUiListener); 
							}else {
								weibo.sendText(content, baseUiListener); 
							}
						};
					}.start();

				}else {
					weibo.sendText(content, baseUiListener); 
				}
			}; 
		};
		mQQAuth.login(activity, "all", listener);

	}
	/**
	 * Builds a Qzone share request with req_type 1, clips title and summary to fixed lengths, and
	 * adds the image only if Commtool.stringValid accepts it.
	 */
	public void onClickAddShare(String token,String expires_in,String openid,String title,String content,String image,String summary,WeiboListener weiboListene,String url) { 
		final Bundle params = new Bundle();
		params.putInt("req_type", 1); 
		// A title longer than 36 characters is cut to its first 35, so a 40-character title keeps
		// 35; content over 80 keeps its first 79.
		if (title.length() > 36) {
			title = title.substring(0,35);
		}
		params.putString("title", title);//必填
		if (content.length() > 80) {
			content = content.substring(0,79);
		}
		params.putString("summary", content);//选填				
		params.putString("targetUrl", url);//必填
		if (Commtool.stringValid(image)) {
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(image);
			params.putStringArrayList("imageUrl", imageUrls);//选填						
		}
		// shareToQzone is started from a new thread, and results arrive through ShareIUiListener.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mTencent.shareToQzone(activity, params, new ShareIUiListener(weiboListene));
			}
		}).start();
	}

	/**
	 * Sets openid and token on the SDK before the request; for example, an expiry of now plus
	 * 7200000 ms becomes "7200" seconds.
	 */
	public void attendUser(String token,String expires_in,String openid,WeiboListener weiboListener){
		getmTencent().setOpenId(openid);
		// expires_in is an absolute time in milliseconds; the SDK expects the remaining seconds
		getmTencent().setAccessToken(token,String.valueOf((Long.parseLong(expires_in)-System.currentTimeMillis())/1000L));
		Bundle params = new Bundle();
		params.putString("format", "json");
		// The fixed account to follow through relation/add_idol.
		String name = "mei_team";
		params.putString("name", name);
		getmTencent().requestAsync("relation/add_idol", params, "POST", new AttendListener("add_idol",false,weiboListener), null);
	}
	/**
	 * Starts the SDK login with SCOPE; the returned code is only logged.
	 */
	private void onClickLogin() {//登录
		int code = mTencent.login(activity, SCOPE , new BaseUiListener() {

			@Override
			protected void doComplete(JSONObject values) {
				try {
					Log.i("onClickLogin", "doComplete");
					PartnerInfo info = new PartnerInfo();
					info.setToken(values.getString("access_token"));
					info.setOpenid(values.getString("openid"));
					// expires_in arrives in seconds and is stored as an absolute time; "7776000"
					// at time T becomes T + 7776000000 ms.
					info.setExpires_in(String.valueOf(
							System.currentTimeMillis()+Long.parseLong(values.getString("expires_in"))*1000L)
							);
					result.callbackActivity(info, null, 25);
					// Logs out right after handing over the credentials, so later calls such as
					// attendUser set openid and token again themselves.
					mTencent.logout(Tencentqq.this.activity.getApplicationContext());
				} catch (Exception e) {//失败，无授权
					result.callbackActivity(null, null, 25);
				}
				
				
			}
			@Override
			protected void doError(int code,String erromsg){
				
			}
		});
		

		Log.i("onClickLogin", "onClickLogin: "+"code = "+code);
	}
	/**
	 * Copies the stream into the file at path in 4096-byte chunks until read returns -1; errors
	 * are printed and swallowed, so the caller learns nothing of them.
	 */
	public void file_put_contents(InputStream is){
		OutputStream os = null;
		try {
			File file = new File(path);
			os = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len = 0;
			while((len=is.read(buffer))!=-1){
				os.write(buffer, 0, len);
			}
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try { 
				os.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Adapter for SDK callbacks: onComplete casts the response to JSONObject for doComplete, and
	 * onError forwards the code and message to doError; all hooks do nothing unless overridden.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			Log.i("odp", "data received");
			doComplete((JSONObject)response);
		}

		protected void doComplete(JSONObject values) {

		}
		protected void doError(int code,String erromsg){

		}
		@Override
		public void onCancel() {

		}

		@Override
		public void onError(UiError uiError) {
			doError(uiError.errorCode,uiError.errorMessage);
		}
	}
	/**
	 * Qzone result adapter; a null WeiboListener turns every callback into a no-op, and errors
	 * append the SDK's message.
	 */
	class ShareIUiListener implements IUiListener {
		WeiboListener mweiboListener;

		public ShareIUiListener(WeiboListener mweiboListener) {
			this.mweiboListener = mweiboListener;
		}


		@Override
		public void onCancel() {//取消
			if(mweiboListener!=null){
				mweiboListener.error("取消分享");
			}
		}

		@Override
		public void onComplete(Object response) {//完成
			if(mweiboListener!=null){

				mweiboListener.onResult();
			}
		}

		@Override
		public void onError(UiError uiError) {//错误
			if(mweiboListener!=null){

				mweiboListener.error("取消失败"+uiError.errorMessage);
			}
		}



	}
	/**
	 * Maps the follow request's outcome onto the WeiboListener; only a "ret" of 0 counts as
	 * success.
	 */
	private class AttendListener implements IRequestListener{
		WeiboListener mweiboListener;
		public AttendListener(String who,boolean istohast,WeiboListener weiboListener) {
			mweiboListener = weiboListener;
		}
		@Override
		public void onComplete(JSONObject response) {
			try {
				// A missing "ret" reads as -1, and the server's "msg" is preferred over the
				// generic text with the code.
				int ret = response.optInt("ret",-1);
				if(ret == 0){
					mweiboListener.onResult();
				}else{
					mweiboListener.error(response.optString("msg","关注失败ret:"+ret));
				}
			} catch (Exception e2) {
				mweiboListener.error("关注失败"+(e2.getMessage()==null?"":e2.getMessage()));
			}
			
		}
		@Override
		public void onIOException(IOException e) {
			// Each transport or parsing failure below reports the same prefix plus the exception
			// message, or nothing when the message is null.
			mweiboListener.error("关注失败"+(e.getMessage()==null?"":e.getMessage()));
		}
		@Override
		public void onMalformedURLException(MalformedURLException e) {
			mweiboListener.error("关注失败"+(e.getMessage()==null?"":e.getMessage()));
		}
		@Override
		public void onJSONException(JSONException e) {
			mweiboListener.error("关注失败"+(e.getMessage()==null?"":e.getMessage()));
		}
		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e) {
			mweiboListener.error("关注失败"+(e.getMessage()==null?"":e.getMessage()));
		}
		@Override
		public void onSocketTimeoutException(SocketTimeoutException e) {
			mweiboListener.error("关注失败"+(e.getMessage()==null?"":e.getMessage()));
		}
		@Override
		public void onUnknowException(Exception e) {
			mweiboListener.error("关注失败"+(e.getMessage()==null?"":e.getMessage()));
		}
		@Override
		public void onHttpStatusException(HttpUtils.HttpStatusException e) {
			mweiboListener.error("关注失败"+(e.getMessage()==null?"":e.getMessage()));
		}
		@Override
		public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e) {
			mweiboListener.error("关注失败"+(e.getMessage()==null?"":e.getMessage()));
		}
	}
}
