/*
 * Fetches the guess-bet cost list for the logged-in user and, on a valid reply, opens
 * GuessSelectFistActivity with it; otherwise it shows a toast. guess() sends a GuessRequest with
 * this object as its callback, and despatch or handleErrorInfo then post a Message to the Handler
 * built in initData, where the reply is checked and acted on. Call setNeedNoDlg, setInfo, setId,
 * setMessageId and setListener before guess(), because the handler reads them only when the reply
 * arrives.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.GuessRequest;
import com.cn.nortenex.andengine.factory.HttpMsgTrade;
import com.cn.nortenex.andengine.model.MorraCost;
import com.cn.nortenex.andengine.model.MorraMobile;
import com.cn.nortenex.andengine.model.UserInfo;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.interfaces.ItrCloseGuessAni;
import os.xiehou360.im.mei.utils.Commtool;

public class GuessBetHandler implements HttpMsgTrade {

	private Context mContext;
	private String selfUid;
	private boolean needNoDlg;
	private Handler mHandler;
	
	private ItrCloseGuessAni mListener;
	
	private List<MorraCost> mCosts;
	private UserInfo userInfo;
	private long id;
	private MorraMobile mInfo;
	
	/**
	 * Set to true only by showCommDlg, so callers can use isChangeAcitvity to learn that the
	 * select screen was opened through that path.
	 */
	private boolean changeAcitvity=false;
	private String messageId;
	
	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public GuessBetHandler(Context context){
		
		mContext = context;
		
		initData();
	}
	
	public void setInfo(MorraMobile info){
		this.mInfo = info;
	}

	public GuessBetHandler(Context context,UserInfo userInfo){
		
		mContext = context;
		
		this.userInfo = userInfo;
		
		initData();
	}
	
	public void setNeedNoDlg(boolean boo){
		needNoDlg = boo;
	}
	
	public void setId(long id){
		this.id = id;
	}
	public void setUserInfo(UserInfo userInfo){
		this.userInfo = userInfo;
	}
	
	public void setListener(ItrCloseGuessAni aSaveRank){
		mListener = aSaveRank;
	}
	public ItrCloseGuessAni getListener(){
		return mListener;
	}
	
	/**
	 * True from sendData until the handler receives a message; while it is true, guess() returns
	 * without sending anything.
	 */
	private boolean loading = false;
	
	private void initData(){
		selfUid = SharedPreEditor.getUserInfo(mContext, "Uid");
		
		// A Handler made with no Looper argument binds to the current thread's Looper, so the
		// constructors must run on a thread that has one, such as the UI thread.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
				// Cleared for both success and error messages, so the next guess() can send again.
				loading = false;
				
				Serializable temp;
				
				Bundle bundle = msg.getData();
				
				switch (msg.what) {

				case 52101:
					if(bundle==null){
						showToastNomal();
						return;
					}
					
					temp = bundle.getSerializable("info");
					// The instanceof check stops a bad payload from causing a ClassCastException
					// here, but it does not check the element type.
					if(temp==null || !(temp instanceof List<?>)){
						showToastNomal();
						return;
					}
					
					mCosts = (List<MorraCost>) temp;
					
					// The list must be non-empty and hold a multiple of 4 entries: with 8 entries
					// it goes on, and with 6 it is rejected.
					if(mCosts==null || mCosts.size()<=0 || mCosts.size()%4 !=0 ){
						showToastNomal();
						return;
					}
					
					// Opening the screen with startActivityForResult needs mContext to be an
					// Activity, and the result comes back under request code 1111.
					if( needNoDlg ){
						
						Intent it = new Intent(mContext,GuessSelectFistActivity.class);
						it.putExtra("type", true);
						// The flag is true only when mInfo is set and its cost type is 2.
						if( mInfo!=null && (mInfo.getCostType() == 2) ){
							it.putExtra("info", true);
						}
						else{
							it.putExtra("info", false);
						}
						it.putExtra("userid",id);
						it.putExtra("other3_msg", mInfo);
						it.putExtra("other_msg", (Serializable)mCosts);
						if(Commtool.stringValid(messageId)){
							it.putExtra("messageId", messageId);
						}
						
						((Activity)mContext).startActivityForResult(it,1111);
					}
					else
					{
						
						showCommDlg();
					}
					
					
					return;
				case 52102:
					if(bundle==null){
						showToast();
						return;
					}
				
					showToast(bundle);
					
					return;
				}
			}
		};
	}	
		
	public void guess()
	{
		sendData();
	}
	
	/**
	 * Unlike the needNoDlg path, this passes no userid or messageId. The listener is told to close
	 * its activity before the new screen starts.
	 */
	private void showCommDlg(){
		Intent it = new Intent(mContext,GuessSelectFistActivity.class);
		it.putExtra("info", false);
		it.putExtra("other_msg", (Serializable)mCosts);
		if(userInfo!=null){
			it.putExtra("other2_msg", userInfo);
		}
		
		changeAcitvity=true;
		
		if(mListener != null){
			mListener.closeActivtiy();
		}
		
		mContext.startActivity(it);
		
	}

	public boolean isChangeAcitvity() {
		return changeAcitvity;
	}

	public void setChangeAcitvity(boolean changeAcitvity) {
		this.changeAcitvity = changeAcitvity;
	}
	
	private void sendData(){
		if(loading){
			return;
		}
		loading = true;
		
		int urlType;
		
		urlType = 2102;
		
		// The request reports back through despatch or handleErrorInfo on this object.
		GuessRequest req = new GuessRequest(mContext, this, urlType);
		req.requestGuessBet(selfUid);
	}
	@Override
	public void despatch(Object info, Object info2, Object headImgUrl, int childType, int mainType, int windowId) {
		
		// Every successful reply is posted as 52101. The handler reads only "info", and the other
		// extras and arg fields go unused.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", (Serializable)info);
		bundle.putSerializable("other_msg", (Serializable)info2);
		bundle.putSerializable("other2_msg", (Serializable)headImgUrl);
		bundle.putInt("type", windowId);
		msg.what = 52101;
		msg.arg1 = mainType;
		msg.arg2 = childType;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	@Override
	public void handlerTradeError(Object info, int m_type, int child_type, int errorCode, int errorType) {
		
	}

	@Override
	public void handleErrorInfo(String msg, int errorCode, int errorType) {
		
		// Error replies are posted as 52102, and the handler shows the received message text as a
		// toast.
		Message msg2 = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("error_msg", msg);
		bundle.putInt("error_code", errorCode);
		msg2.what = 52102;
		msg2.setData(bundle);
		mHandler.sendMessage(msg2);
	}
	
	private void showToast(){
		
		XiehouApplication.getInstance().showToast("请求失败，请稍后再试...");
	}
	
	private void showToastNomal(){
		
		XiehouApplication.getInstance().showToast("数据格式错误");
	}
	
	private void showToast(Bundle bundle){
		
		XiehouApplication.getInstance().showToast(bundle.getString("error_msg"));
	}
}
