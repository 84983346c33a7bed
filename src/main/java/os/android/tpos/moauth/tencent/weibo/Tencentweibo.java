/*
 * Runs Tencent Weibo OAuth 1.0 sign-in from an Activity, and offers static helpers that read the
 * user profile and post text or local-image messages. start() builds the OAuthV1 with consumer
 * credentials and gets a request token through the shared OAuthV1Client. It then opens
 * OAuthV1AuthorizeWebView for a result under request code 24. tempoAuth exchanges an authorized
 * OAuthV1 for an access token and hands it to IonResult under that same code.
 */
package os.android.tpos.moauth.tencent.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.tencent.weibo.utils.QHttpClient;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;

import org.json.JSONObject;

import os.android.moauth.IonResult;
import os.android.moauth.PartnerConfig;

/**
 * 授权登录
 */
public class Tencentweibo implements PartnerConfig {
	
	private Activity content;
	private IonResult result;
	/**
	 * Set by initoAuth and replaced by requestoAuth; formalAuthor sends its current value to the
	 * web view.
	 */
	private OAuthV1 oAuth;

	public Tencentweibo(Activity content,IonResult result) {
		this.content=content;
		this.result=result;
	}
	
	@Override
	public void start() {
		// The order matters: the request token must exist before the authorization page is opened
		// with it.
		initoAuth();
		requestoAuth();
		formalAuthor();
	}
	
	private void initoAuth(){
		/**Init oAuth with the callback "null"*/
		oAuth = new OAuthV1("null");
		oAuth.setOauthConsumerKey("YOUR_CONSUMER_KEY");
		oAuth.setOauthConsumerSecret("YOUR_CONSUMER_SECRET");
		
		/**Replace the shared QHttpClient with a fresh one*/
		OAuthV1Client.getQHttpClient().shutdownConnection();
		OAuthV1Client.setQHttpClient(new QHttpClient());
	}
	
	/**
	 * 获取临时授权
	 */
	private void requestoAuth(){
		try {
			// If this throws, oAuth keeps the object built in initoAuth, and start() still opens
			// the web view with it.
			oAuth = OAuthV1Client.requestToken(oAuth);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("OauthToken="+oAuth.getOauthToken());
	}
	
	/**
	 * 获取正式授权
	 */
	private void formalAuthor(){
		Intent intent = new Intent(content, OAuthV1AuthorizeWebView.class);
    	intent.putExtra("oauth", oAuth); //oauth为OauthV1类型
    	content.startActivityForResult(intent, 24);
	}
	
	/**
	 * 换取正式授权并把结果传给提供方
	 * @param oAuth
	 */
	public void tempoAuth(OAuthV1 oAuth) {
		// The assignment below updates only the parameter, not the oAuth field.
		try {
			// If the exchange throws, nothing is passed on to callbackActivity.
			oAuth = OAuthV1Client.accessToken(oAuth);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		System.out.println("OauthToken="+oAuth.getOauthToken());
		result.callbackActivity(oAuth, null, 24);
	}
	
	/**
	 * 用户资料
	 */
	public static String userInfo(OAuthV1 auth) {
		// Stays null, and is returned as null, if the request throws.
		String response = null;
		
		// 创建一个微博对应操作类
		UserAPI userAPI = new UserAPI("1.0");
		
		try {
			//请求的数据返回类型为json
			response = userAPI.info(auth, "json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	
	/**
	 * 发送无图微博
	 * @param content
	 */
	public static boolean characters(OAuthV1 auth,String content){
		String result = null;
		
		// 创建一个微博对应操作类
		TAPI tAPI = new TAPI("1.0");
		
		try {
			// The service answers in JSON, and only its "msg" field is read.
			String response = tAPI.add(auth, "json", content, "127.0.0.1");	//发表微博
			result = new JSONObject(response).getString("msg");
			System.out.println("response="+response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs even after a failed request, since the catch above swallows the exception.
		tAPI.shutdownConnection();
		// True only when msg equals "ok" ignoring case; null, empty or any other text, or a failed
		// request, gives false. So {"msg":"OK"} yields true and {"msg":"error"} yields false.
		return result!=null&&!result.equals("")? result.equalsIgnoreCase("ok"):false;
	}
	
	/**
	 * 发本地图微博
	 * @param imageUrl  本地路径地址
	 */
	@SuppressLint("SdCardPath")
	public static boolean charactersImage(OAuthV1 auth,String content,String imageUrl){
		String result = null;
		
		// 创建一个微博对应操作类
		TAPI tAPI = new TAPI("1.0");
		
		try {
			String response = tAPI.addPic(auth, "json", content, "127.0.0.1", imageUrl);	//发表微博
			result = new JSONObject(response).getString("msg");
			System.out.println("response="+response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		tAPI.shutdownConnection();
		// Same rule as in characters: only a case-insensitive "ok" msg counts as success.
		return result!=null&&!result.equals("")? result.equalsIgnoreCase("ok"):false;
	}
}
