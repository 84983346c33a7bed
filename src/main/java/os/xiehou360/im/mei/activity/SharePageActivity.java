/*
 * Lets the user edit a text and post it to one social platform chosen by the "type" extra, using
 * the tokens and auth objects passed in the launching intent. On start it asks OAuthShare for a
 * share URL; those callbacks, and the Sina and Renren result callbacks, post messages to a Handler
 * so that the UI work runs on the main thread. For every type but WeChat, the share button runs
 * authShare through message what -3 for QQ Zone, Sina, Tencent Weibo or Renren. For WeChat it
 * opens a bottom popup whose buttons send a text request through the WeChat SDK, and the reply
 * arrives in onResp.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.OAuthShare;
import com.cn.nortenex.andengine.factory.IOauthShare;
import com.renren.api.connect.android.Renren;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import os.android.tpos.moauth.sina.WeiboResult;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.LoginShareInfo;

//分享到QQ空间、新浪微博、微信、腾讯微博、人人网
public class SharePageActivity extends Activity implements IOauthShare,IWXAPIEventHandler,OnClickListener{
	private ImageButton title_left_imgbtn;
	private Button title_right_btn,share_button;
	private TextView title_text;
	private EditText me_want_et;
	/**
	 * Platform selector: 0 QQ Zone, 1 Sina Weibo, 2 WeChat, 3 Tencent Weibo, 4 Renren; it drives
	 * setTitletext, the share button and authShare.
	 */
	private int type;
	/**
	 * url starts null and is filled by the what 1 message from onOauth; comment starts from the
	 * intent and is overwritten with the edit box text before each share.
	 */
	private String token,expires_in,url,comment,photoUrl;
	private OAuthV1 auth;
	private Renren partnerRenren;
	/**
	 * Created in initHandler; every asynchronous result in this class reaches the UI through it.
	 */
	private Handler handler;
	//微信部分，私有参数
	private IWXAPI api;
	private final String APP_ID="YOUR_WECHAT_APP_ID";

	//要获取的分享地址，由手机将某一款商品的序列号传给本页面，本页面调用OAuthShare类的share方法向服务器查询
	private String merchandiseCode=null;
	/**
	 * Built on the first showPopwindow call and reused afterwards, so the button listeners are
	 * attached once.
	 */
	private PopupWindow popWindow;
	private Button pop_btn1,pop_btn2,pop_btn3,pop_btn4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_page);
		MobclickAgent.updateOnlineConfig(this);

		// A null goodCode selects the generic share request at the end of onCreate instead of a
		// product-specific one.
		merchandiseCode = this.getIntent().getStringExtra("goodCode");
		type = this.getIntent().getIntExtra("type",0);
		comment = this.getIntent().getStringExtra("comment");
		token = this.getIntent().getStringExtra("token");
		expires_in = this.getIntent().getStringExtra("expires_in");
		auth=(OAuthV1)this.getIntent().getSerializableExtra("auth");
		partnerRenren=getIntent().getParcelableExtra("renren");
		photoUrl = this.getIntent().getStringExtra("photoUrl");

		title_left_imgbtn = (ImageButton)findViewById(R.id.title_left_imgbtn);
		title_right_btn = (Button)findViewById(R.id.title_right_btn);
		title_text = (TextView)findViewById(R.id.title_text);
		me_want_et = (EditText)findViewById(R.id.me_want_et);
		me_want_et.setText(comment);
		title_right_btn.setVisibility(View.GONE);
		share_button = (Button)findViewById(R.id.share_button);
		
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// WeChat (type 2) shares through the popup; every other type copies the edited text into
		// comment and posts what -3 so that authShare runs from the handler.
		share_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type==2){
					showPopwindow(v);
				}else{
					String content = me_want_et.getText().toString();
					comment = content!=null?content:"";
					System.out.println("分享内容："+content);
					Message msg = new Message();
					msg.what=-3;
					handler.sendMessage(msg);
				}
			}
		});
		setTitletext();
		// Must run before the OAuthShare request below, since its callbacks post to handler and
		// would otherwise find the field null.
		initHandler();
		//如果用户不是从商品详情页面分享的，则不获取具体商品的分享地址
		if(merchandiseCode==null){
			// Either request reports back through onOauth or onOauthError.
			new OAuthShare(this, this).share("2", "");
		}else{
			OAuthShare oAuthShare=new OAuthShare(this, this);
			oAuthShare.share("1",merchandiseCode);
		}

	}
	
	/**
	 * 处理微信分享
	 * @param timelineSupported
	 */
	private void ShareToWeixin(boolean timelineSupported) {
		// The API object is created and registered on the first WeChat share and kept for later
		// ones.
		if(api==null){
			api=WXAPIFactory.createWXAPI(this, APP_ID, true);
			api.registerApp(APP_ID);	
		}
		// Without the client installed, the activity shows a notice and closes instead of sending.
		if(!api.isWXAppInstalled()){
			Commtool.messageBox(this, "手机上未安装微信客户端，不能分享..");
			finish();
		}else{
			//初始化一个WXTextObj。填写分享的文本
			String content = me_want_et.getText().toString();
			comment = content!=null?content:"";
			System.out.println("微信分享内容："+content);
			WXTextObject textObj = new WXTextObject();
			textObj.text = comment;
			WXMediaMessage msg = new WXMediaMessage();;
			//用WXTextObject对象初始化一个WXMediaMessage对象
			msg.mediaObject = textObj;
			msg.description = comment;
			//创建一个Req，只发送文本，不需要bitmap数据
			SendMessageToWX.Req req = new SendMessageToWX.Req(); 
			req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求  
			req.message = msg;
			// The version reported by the installed client decides whether the Moments scene is
			// allowed; sending to a single chat is not gated by it.
			int wxSdkVersion = api.getWXAppSupportAPI();
			if(timelineSupported){
				// Below the threshold nothing is sent, and the activity stays open with the
				// notice.
				if (wxSdkVersion >= 0x21020001) {  
				//设定到朋友圈
					req.scene = SendMessageToWX.Req.WXSceneTimeline;       
					api.sendReq(req); 
				} else {
					Commtool.messageBox(this, "微信版本不支持分享到朋友圈");
				} 
			}else{
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			}
		}
	}

	//友盟统计监控
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Each message first closes the loading dialog. what 1 stores the share URL, -1 shows an
		// OAuthShare error, -2 handles Sina and Renren results, and -3 runs authShare and then
		// closes the page.
		handler=new Handler(){
			@SuppressLint({ "HandlerLeak", "HandlerLeak" })
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				CommLoadingDialog.closeDialog();
				if(msg.what==1){
					url = msg.getData().getString("url");
				}else if(msg.what==-1){
					Commtool.messageBox(SharePageActivity.this, String.valueOf(msg.obj));
				}else if(msg.what==-2){
					//新浪和人人的授权分享回调信息放在这里处理
					String result  = msg.getData().getString("result");
					// Only these two exact success texts are logged as analytics share events; any
					// other result is only shown to the user.
					if(result.equals("新浪微博分享成功")){
						Map<String, String> map = new HashMap<String, String>();
						map.put("share_type", "新浪微博");
						MobclickAgent.onEvent(SharePageActivity.this, "share", map);
					}else if(result.equals("人人网分享成功")){
						Map<String, String> renren = new HashMap<String, String>();
						renren.put("share_type", "人人网");
						MobclickAgent.onEvent(SharePageActivity.this, "share", renren);
					}
					finish();
					Commtool.messageBox(SharePageActivity.this, result);
				}else if(msg.what==-3){
					authShare();
					finish();
				}
			}
		};
	}
	/**
	 * Types outside 0 to 4 leave the title text as laid out.
	 */
	public void setTitletext(){
		switch(type){
		case 0:
			title_text.setText("分享到QQ空间");
			break;
		case 1:
			title_text.setText("分享到新浪微博");
			break;
		case 2:
			title_text.setText("分享到微信");
			break;
		case 3:
			title_text.setText("分享到腾讯微博");
			break;
		case 4:
			title_text.setText("分享到人人网");
			break;
		}
	}
	@Override
	public void onOauth(Object object) {
		Message msg = new Message();
		msg.what=1;
		msg.getData().putString("url",object.toString());
		handler.sendMessage(msg);
	}

	@Override
	public void onOauthError(String err) {
		Message msg = new Message();
		msg.what=-1;
		msg.obj=err;
		handler.sendMessage(msg);
	}

	/**
	 * Posts comment and url to the platform picked by type; WeChat (2) has no case because it
	 * never reaches here. For Sina, Tencent and Renren, a non-null photoUrl replaces the fetched
	 * share URL with its large-image URL.
	 */
	private void authShare() {
		switch(type){
		case 0:
			LoginShareInfo.tencentqzone_share(this, comment, url, token, expires_in, new WeiboResult() {
				@Override
				public void shareResult(String result) {
					//QQ空间的分享结果不做处理
				}
			});
			break;
		case 1:
			if(photoUrl!=null){
				url = Commtool.getLargeImageUrl(photoUrl);
			}
			LoginShareInfo.sinaweibo_share(comment, url, token, expires_in, new WeiboResult() {
				@Override
				public void shareResult(String result) {
					Message msg = new Message();
					msg.what = -2;
					msg.getData().putString("result", result);
					handler.sendMessage(msg);
				}
			});
			
			break;
		case 3:
			if(photoUrl!=null){
				url = Commtool.getLargeImageUrl(photoUrl);
			}
			// The Tencent call returns its outcome directly, so success is logged and reported
			// here rather than through the handler.
			if(LoginShareInfo.tencentweibo_share(auth, comment,url)){
				Map<String, String> map = new HashMap<String, String>();
				map.put("share_type", "腾讯微博");
				MobclickAgent.onEvent(this, "share", map);
				Commtool.messageBox(SharePageActivity.this, "腾讯微博分享成功");
			}else{
				Commtool.messageBox(SharePageActivity.this, "腾讯微博分享失败");
			}
			finish();
			break;
		case 4:
			if(photoUrl!=null){
				url = Commtool.getLargeImageUrl(photoUrl);
			}
			LoginShareInfo.renren_share(comment, url, partnerRenren, new WeiboResult() {
				@Override
				public void shareResult(String result) {
					Message msg = new Message();
					msg.what = -2;
					msg.getData().putString("result", result);
					handler.sendMessage(msg);
				}
			});
			break;
		}
	}
	/**
	 * Appends the current time in milliseconds to the prefix, so "text" with a clock of 12345
	 * gives "text12345"; a null prefix yields only the digits.
	 */
	private String buildTransaction(final String type){  
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();   
		} 
	
	@Override
	public void onReq(BaseReq req) {}
	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "分享成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "取消分享"; 
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "分享被拒绝";
			break;
		// Any other error code falls through to a generic "returned" message.
		default:
			result = "发送返回";
			break; 
		}
		Commtool.messageBox(this, result);
		finish();
	} 
	/**
	 * 在屏幕底部显示悬浮窗，提供用户选择分享到微信，包括分享到朋友圈和分享到微信好友两个按钮和一个取消按钮。
	 * 
	 */
	private void showPopwindow(View parent) {
		// On later calls, only the window settings below are reapplied before showing.
		if (popWindow==null) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.filter_pop_comm, null);
			pop_btn1 = (Button)view.findViewById(R.id.pop_btn1);
			pop_btn2 = (Button)view.findViewById(R.id.pop_btn2);
			pop_btn3 = (Button)view.findViewById(R.id.pop_btn3);
			pop_btn4 = (Button)view.findViewById(R.id.pop_btn4);
			pop_btn1.setOnClickListener(this);
			pop_btn2.setOnClickListener(this);
			pop_btn4.setOnClickListener(this);
			// Button 3 is hidden and button 4 only dismisses, which leaves Moments and friend chat
			// as the two share choices.
			pop_btn3.setVisibility(View.GONE);
			pop_btn1.setText("分享到朋友圈");
			pop_btn2.setText("分享给微信好友");
			popWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}
		popWindow.setAnimationStyle(R.style.AnimationBottom);
		// A transparent background is set together with the focus and outside-touch flags so that
		// a tap outside can close the window.
		popWindow.setBackgroundDrawable(new ColorDrawable(0));
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.update(); 
		popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pop_btn1:
			ShareToWeixin(true);
			popWindow.dismiss();
			break;
		case R.id.pop_btn2:
			ShareToWeixin(false);
			popWindow.dismiss();
			break;
		case R.id.pop_btn4:
			popWindow.dismiss();
			break;
		}
	}
}
