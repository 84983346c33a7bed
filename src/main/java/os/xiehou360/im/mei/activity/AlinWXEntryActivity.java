/*
 * Abstract base activity that sets up each screen in a fixed order and sends shares to QQ, Sina
 * Weibo and WeChat. onCreate calls setContView and then init. init reads the saved Uid and
 * loginCode, registers for the WeChat finish broadcast and runs the subclass's initData; unless
 * the subclass asked to close, it then builds the Tencentqq helper, title click, handler, views
 * and first data load. bindShareTo checks stored tokens and starts authorization when needed, and
 * callbackActivity saves the tokens that authorization returns. Share results from WeiboListener
 * or the broadcast become mHandler messages, which report to the OnBindOkItr kept from the last
 * bindShareTo.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.List;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IOauthShare;

import os.android.moauth.IonResult;
import os.android.moauth.PartnerInfo;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.data.FaceInfo;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.interfaces.OnBindOkItr;
import os.xiehou360.im.mei.listener.ShareCallback;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.share.SinaWeibo;
import os.xiehou360.im.mei.share.SinaWeiboUtil;
import os.xiehou360.im.mei.share.Tencentqq;
import os.xiehou360.im.mei.share.WeiboListener;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.wxapi.WXEntryActivity;

public abstract class AlinWXEntryActivity extends WXEntryActivity 
	implements View.OnClickListener, HttpMsg, IOauthShare, IonResult, IBroadcastReceiveListener{

	protected String TAG;
	protected BaseReceiver baseReceiver;
	protected int pageIndex;
	protected boolean hasTitle;
	protected int urlType;
	/**
	 * A subclass sets this inside initData so that init finishes the activity before the Tencentqq
	 * helper, title view, handler and views are created.
	 */
	protected boolean needCloseActivity; //需要在onCreate()中直接关闭！
	protected boolean binding;
	
	protected String selfUid;
	protected String selfPassword;
	protected Handler mHandler;
	private Tencentqq tencentqq;
	
	/**
	 * setContent fills the share text, link, title and image. bindShareTo fills token, expres_in
	 * and openid from preferences, or callbackActivity fills them after authorization;
	 * shareToSina, shareToQQ and shareToQQFriend then read them.
	 */
	private String shareContent, shareUrl, shareTitle, shareImgUrl, token, expres_in, openid;
	private int shareType;
	
	/**
	 * Replaced on each bindShareTo call and called by the handler's share cases and by
	 * callbackActivity, so a share or bind must pass through bindShareTo before those fire.
	 */
	private OnBindOkItr mBindOkItr;
	/** 最近用过的表情（表情面板的"最近"页） */
	protected List<FaceInfo> faceList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared before setContView and init, so only what initData sets decides whether init
		// finishes the activity.
		needCloseActivity = false;
		setContView();
		init();
	}
	
	protected abstract void initData();

	/*
	 * 子类按两套命名覆盖这些步骤：setContView/initView/clickHandle/handleMsg/sendFirstData/despathMsg，
	 * 或 initContentView/initViews/onViewClick/onHandleMessage/loadData/onRequestResult；前一套的默认实现调用后一套。
	 */
	protected void setContView() {
		initContentView();
	}

	protected void initView() {
		initViews();
	}

	protected void clickHandle(View v) {
		onViewClick(v);
	}

	protected void handleMsg(Message msg) {
		onHandleMessage(msg);
	}

	protected void initContentView() {
		setLayout();
	}

	protected void initViews() {
	}

	protected void onViewClick(View v) {
	}

	protected void onHandleMessage(Message msg) {
		handleMessage(msg);
	}

	protected void loadData() {
	}

	/**
	 * despathMsg passes its arguments in order, so result receives extra1, other the result,
	 * other2 the statusCode, arg1 extra, arg2 type, and type the position.
	 */
	protected void onRequestResult(Object result, Object other, Object other2, int arg1, int arg2, int type) {
		sendShareMessage(result, other, other2, arg1, arg2, type);
	}

	/*
	 * 第三套命名：setLayout/handleMessage/sendShareMessage（同 initContentView/onHandleMessage/onRequestResult）
	 */
	protected void setLayout() {
	}

	protected void handleMessage(Message msg) {
	}

	protected void sendShareMessage(Object result, Object other, Object other2, int arg1, int arg2, int type) {
	}
	
	protected void init() {
		binding = false;
		hasTitle = true;
		TAG = getClass().getName();
		
		selfUid = SharedPreEditor.getUserInfo(this, "Uid");
		selfPassword = SharedPreEditor.getUserInfo(this, "loginCode");
		
		baseReceiver = new BaseReceiver(this, this);
		// Only the WeChat finish action is registered; onReceive turns its rt extra into a handler
		// message.
		String[] fiter={"com.xiehou.share.wechat_finish"};
		baseReceiver.register(fiter);
		faceList = (List<FaceInfo>) XiehouApplication.getInstance().recentFaceInfos;
		
		// initData runs before the close check, so a subclass can set needCloseActivity here; when
		// it is set, tencentqq, title_left_tv's listener and mHandler are never set up.
		initData();

		if(needCloseActivity){
			finish();
		}else{
			tencentqq = new Tencentqq(this, this);
			findTitleView();
			// onClick finishes the activity for this view and passes every other view id to
			// clickHandle.
			title_left_tv.setOnClickListener(this);
			initHandler();
			initView();
			sendFirstData();
		}
		
	}
	
	protected void sendFirstData() {
		loadData();
	}
	
	protected void changeView(int type) {
		
	}
	
	protected void despathMsg(Object extra1, Object result, Object statusCode, int extra, int type, int position) {
		onRequestResult(extra1, result, statusCode, extra, type, position);
	}
	
	protected void initHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message first closes the loading dialog, whatever its what value.
				hideLoading();
				// The WeChat broadcast's rt value can arrive here directly as -3, -2 or 6. Values
				// with no case, such as 52102 from handleErrorInfo or 1 from onOauth, go on to
				// handleMsg and the subclass.
				switch(msg.what){
				case -3://分享失败
					showToast("分享失败");
					mBindOkItr.OnShareFail(shareType);
					break;
				case -2://分享
					mBindOkItr.OnShareOk(shareType);
					break;
				case -1:
					showToast(String.valueOf(msg.obj));
					mBindOkItr.OnShareFail(shareType);
					break;
				case 4://重新授权新浪
					showToast("重新授权");
					// Posted when reRequesttoken gets extra 1; the new Sina authorization answers
					// through callbackActivity case 26.
					SinaWeibo sinaWeibo = new SinaWeibo(AlinWXEntryActivity.this, AlinWXEntryActivity.this);
					sinaWeibo.start();
					break;
				case 5://重新授权腾讯
					showToast("重新授权");
					// Posted when reRequesttoken gets extra 2; the Tencentqq authorization answers
					// through callbackActivity case 25.
					tencentqq.start();
					break;
				case 6://微信版本出错
					showToast("当前微信版本不支持分享到好友圈");
					mBindOkItr.OnShareFail(shareType);
					break;
				default:
					handleMsg(msg);
					break;
				}
			}
		};
		// The inherited handler and uiHandler fields point at the same object, so messages posted
		// through them also pass this switch.
		handler = uiHandler = mHandler;
	}
	
	@Override
	public void despatch(Object extra1, Object result, Object statusCode,int extra, int type, int position) {
		despathMsg(extra1, result, statusCode, extra, type, position);
	}
	
	@Override
	public void handleErrorInfo(String error_msg, int error_code, int type) {
		// The error goes into both the data bundle and obj/arg1/arg2 under what 52102, which has
		// no case, so subclasses read it in handleMsg.
		Message msg = new Message();
		Bundle bundle=new Bundle();
		bundle.putString("error_msg", error_msg);
		bundle.putInt("error_code", error_code);
		msg.what=52102;
		msg.setData(bundle);
		msg.obj = error_msg;
		msg.arg1 = error_code;
		msg.arg2 = type;
		mHandler.sendMessage(msg);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.title_left_tv){
			finish();
			
		}else{
			clickHandle(v);
		}
		
	}
	
	public void showToast(int txt){
		XiehouApplication.getInstance().showToast(txt);
	}
	public void showToast(String txt){
		XiehouApplication.getInstance().showToast(txt);
	}
	
	public void showLog(String msg){
		Log.v(TAG, msg);
	}
	/**
	 * Codes other than 1, 2 and 3 log nothing.
	 */
	public void showLog(int errorType){
		switch(errorType){
		case 1: 
			Log.v(TAG, "send request can't excute because the last request don't return!");
			break;
		case 2: 
			Log.v(TAG, "the new result doesn't match this activity ,so throw it!");
			break;
		case 3: 
			Log.v(TAG, "the animation doesn't stop, please wait a moment!ps:this interaction will be throwed.");
			break;
		}
	}
	
	protected void showLoading(){
		loading = true;
		CommLoadingDialog.showDialog(this, "正在加载中，请稍候...",0);
	}
	
	protected void showLoading(String holerText){
		loading = true;
		CommLoadingDialog.showDialog(this, holerText,0);
	}
	
	/**
	 * Also hides progress_title and closes the dialog when loading was already false, so repeated
	 * calls do no harm.
	 */
	protected void hideLoading(){
		if(loading){
			loading = false;
		}
		if(progress_title != null)
			progress_title.setVisibility(View.GONE);
		CommLoadingDialog.closeDialog();
	}
	
	
	protected void setContent(String content, String url, String title, String imgurl, int ShareType){
		shareContent = content;
		shareUrl = url;
		shareTitle = title;
		shareImgUrl = imgurl;
		shareType = ShareType;
		
	}
	
	protected void bindShareTo(int type, boolean isFriend, OnBindOkItr iOauthItr) {
		bindShareTo(type, isFriend, iOauthItr, true);
	}

	    	
	/**
	 * Returns whether the target can be used now. For types 1 and 2 with isNeedBind true, a
	 * missing or expired token starts authorization, and a usable token calls OnBindOk at once.
	 */
	protected boolean bindShareTo(int type, boolean isFriend, OnBindOkItr iOauthItr, boolean isNeedBind) {
		mBindOkItr = iOauthItr;
		boolean isBind = false;
        switch (type) {
			case 1:
	        	UserconfigShareprefence putil = UserconfigShareprefence.getInstance(AlinWXEntryActivity.this);
				token = putil.getString("token", "");
				// For type 1 the stored expires_in is an absolute time in milliseconds, so this
				// gives the remaining seconds: a stored now+3600000 yields "3600", and a missing
				// value reads 0 and gives a negative number.
				expres_in = String.valueOf((putil.getLong("expires_in", 0) - System.currentTimeMillis()) / 1000);
				openid = putil.getString("openid", "");
				if (token == null || token.equals("")) {
					if(isNeedBind){
						tencentqq.start();
					}
					isBind = false;
					break;
				}
				if(Long.parseLong(expres_in) < 0) {
					if(isNeedBind){
						tencentqq.start();
					}
					isBind = false;
					break;
				}else{
					mBindOkItr.OnBindOk(1);
					isBind = true;
					break;
				}
				
			case 2:
	        	UserconfigShareprefence preferenceUtil = UserconfigShareprefence.getInstance(AlinWXEntryActivity.this);
				token = preferenceUtil.getString("token", "");
				// The type 2 value is passed on as stored, because callbackActivity case 26 saves
				// the expires_in it received without conversion. Types 1 and 2 read and write the
				// same token and expires_in keys.
				expres_in = String.valueOf(preferenceUtil.getLong("expires_in", 0));
				if (token == null || token.equals("")) {
					if(isNeedBind){
						SinaWeibo sinaWeibo = new SinaWeibo(AlinWXEntryActivity.this, AlinWXEntryActivity.this);
						sinaWeibo.start();
					}
					isBind = false;
					break;
				}
				SinaWeiboUtil sinaWeiboUtil = SinaWeiboUtil.getInstance(AlinWXEntryActivity.this);
				// When isOverdue returns true, the stored token is treated as usable and
				// OnBindOk(2) fires; otherwise Sina authorization restarts.
				if(sinaWeiboUtil.isOverdue(token, expres_in)){
					mBindOkItr.OnBindOk(2);
					isBind = true;
					break;
				} else {
					if(isNeedBind){
						SinaWeibo sinaWeibo = new SinaWeibo(AlinWXEntryActivity.this, AlinWXEntryActivity.this);
						sinaWeibo.start();
					}
					isBind = false;
					break;
				}
	
			case 3:
				// Records the WeChat target on the application before the task runs: 2 when
				// isFriend, otherwise 1. The outcome comes back later through the wechat_finish
				// broadcast.
				XiehouApplication.getInstance().wechat_type = isFriend ? 2 : 1;
				WechatShareTask task = new WechatShareTask(shareContent, shareUrl, shareContent, shareImgUrl);
				task.execute(isFriend);
				isBind = true;
			
			// Type 3 continues into this branch as well, so it and any unknown type return true.
			default:
				isBind = true;
				break;
        	}
        return isBind;
	}
	
	protected void setShareContent(String content, String url, String title, String imgurl, int shareType) {
		setContent(content, url, title, imgurl, shareType);
	}

	/**
	 * bindShareTo()，结果经ShareCallback回调：已授权onShareBound，分享成功onShareSuccess，失败onShareFail。
	 */
	protected boolean share(int type, boolean isFriend, final ShareCallback callback) {
		return checkBound(type, isFriend, callback, true);
	}

	/** 同 share()；needBind 为 false 时未授权只返回 false，不去授权 */
	protected boolean checkBound(int type, boolean isFriend, final ShareCallback callback, boolean needBind) {
		// Maps each OnBindOkItr call onto the ShareCallback method of the same meaning, passing
		// the port number through unchanged.
		return bindShareTo(type, isFriend, new OnBindOkItr() {
			@Override
			public void OnBindOk(int port) {
				callback.onShareBound(port);
			}

			@Override
			public void OnShareOk(int port) {
				callback.onShareSuccess(port);
			}

			@Override
			public void OnShareFail(int port) {
				callback.onShareFail(port);
			}
		}, needBind);
	}

	protected boolean startShare(int type, boolean isFriend, ShareCallback callback) {
		return share(type, isFriend, callback);
	}

	/**
	 * Only stores the content; nothing is sent until a bindShareTo type 3 call, notifyQq or
	 * notifyWeibo.
	 */
	protected void startShare(String content, String url, String title, String imgurl, int shareType) {
		setContent(content, url, title, imgurl, shareType);
	}

	/** 按 startShare() 存下的内容发到QQ空间 */
	protected void notifyQq() {
		shareToQQ();
	}

	/** 按 startShare() 存下的内容发到新浪微博 */
	protected void notifyWeibo() {
		shareToWeibo();
	}

	/** 上一个请求未返回时的提示 */
	protected void showPendingShare(int index) {
		showBusyTip(index);
	}

	/** 表情面板选中的表情文字；有输入框的子类覆盖 */
	public void insertText(String content) {
	}

	@Override
	public void setFaceContent(String obj) {
		insertText(obj);
	}

	@Override
	public void setFace(int type, int action) {
		onFaceSelected(type, action);
	}

	protected void shareToWeibo() {
		shareToSina();
	}

	public void dismissProgress() {
		hideLoading();
	}

	/** 600/601：钻石/魔豆余额不足 */
	protected void handleAccountError(int type) {
		showAccountDialog(type);
	}

	protected void shareToSina() {
		SinaWeiboUtil sinaWeiboUtil = SinaWeiboUtil.getInstance(AlinWXEntryActivity.this);
		// The posted text is shareContent followed directly by shareUrl, using the token and
		// expiry from a type 2 bind or callbackActivity case 26.
		sinaWeiboUtil.apiUpdate(token, expres_in, shareContent + shareUrl, shareImgUrl, getListener());
		
	}
	
	protected void shareToQQ() {
		// Uses the token, expiry and openid from a type 1 bind or callbackActivity case 25.
		tencentqq.onClickAddShare(token, expres_in, openid, shareTitle, shareContent, shareImgUrl, "", getListener(), shareUrl);
	}
	
	protected void shareToQQFriend() {
		tencentqq.onClickShareToQQ(token, expres_in, openid, shareContent, shareImgUrl, getListener(), shareTitle, shareUrl);
	}
	
	
	/**
	 * Builds a new listener on each call that turns results into handler messages. Success becomes
	 * -2, reauthorization extras 1 and 2 become cases 4 and 5 (other extras are ignored), and
	 * errors become -1 carrying the text.
	 */
	private WeiboListener getListener(){
		return new WeiboListener() {

			@Override
			public void onResult() {
				mHandler.sendEmptyMessage(-2);
			}

			@Override
			public void reRequesttoken(int extra) {
				if(extra == 1)
					mHandler.sendEmptyMessage(4);
				else if(extra == 2)
					mHandler.sendEmptyMessage(5);
			}

			@Override
			public void error(String msg) {
				Message msg2 = new Message();
				msg2.what = -1;
				msg2.obj = msg;
				mHandler.sendMessage(msg2);
			}
		};
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 32973 goes only to the Sina auth callback. Other results reach the Tencent
		// object only when the helper and that object exist.
		hideLoading();
		//新浪处理
		if(requestCode == 32973){
			SinaWeiboUtil.getInstance(this).authCallBack(requestCode, resultCode, data);
			return;
		}
		
		if(tencentqq != null && tencentqq.getmTencent()!= null){
			tencentqq.getmTencent().onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	@Override
	public void onOauth(Object result) {
		Message msg = new Message();
		msg.what = 1;
        // what 1 has no case in the handler, so the url reaches handleMsg in the data bundle.
        msg.getData().putString("url", result.toString());
        mHandler.sendMessage(msg);
	}

	@Override
	public void onOauthError(String error) {
		Message msg = new Message();
		msg.what = -1;
        msg.obj = error;
        mHandler.sendMessage(msg);
	}
	
	@Override
	public void onReceive(Intent intent) {
		if(intent.getAction().equals("com.xiehou.share.wechat_finish")){
			// A missing rt reads -333 and falls to handleMsg; -2, -3 and 6 reach the share cases.
			int errorCode = intent.getIntExtra("rt", -333);
			mHandler.sendEmptyMessage(errorCode);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		if(baseReceiver != null)
			this.unregisterReceiver(baseReceiver);
		super.onDestroy();
	}
	
	@Override
	public void callbackActivity(Object msg, Object type, int extra) {
		PartnerInfo info;
		// 25 carries the Tencent bind result and 26 the Sina one; other extras are ignored.
		switch(extra){
		case 25:
			//绑定腾讯
			hideLoading();
			if(msg == null){
				showToast("绑定失败");
			}else{
				info=(PartnerInfo)msg;
				token = info.getToken();
				openid = info.getOpenid();
				expres_in = info.getExpires_in();
				UserconfigShareprefence pre = UserconfigShareprefence.getInstance(AlinWXEntryActivity.this);
				pre.saveString("token", token);
				pre.saveString("openid", openid);
				// The expiry arrives in seconds and is saved as an absolute millisecond time, e.g.
				// 7200 at time T becomes T+7200000, which bindShareTo type 1 later turns back into
				// remaining seconds.
				pre.saveLong("expires_in", System.currentTimeMillis() + Long.parseLong(expres_in) * 1000);
				mBindOkItr.OnBindOk(1);
			}
			
			break;
		case 26:
			//绑定新浪
			hideLoading();
			if(msg == null){
				showToast("空");
			}else{
				info=(PartnerInfo)msg;
				// For Sina, openid holds the Sina uid and is not saved, while the expiry is saved
				// exactly as received.
				openid = info.getSina_uid();
				token = info.getToken();
				expres_in = info.getExpires_in();
				UserconfigShareprefence pr = UserconfigShareprefence.getInstance(AlinWXEntryActivity.this);
				pr.saveString("token", token);
				pr.saveLong("expires_in", Long.parseLong(expres_in)); 
				mBindOkItr.OnBindOk(2);
			}
			
			break;
		}
		
	}
}
