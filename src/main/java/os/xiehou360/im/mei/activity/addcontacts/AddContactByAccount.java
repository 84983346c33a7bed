/*
 * Looks up whether a numeric account exists, with no screen of its own. The constructor reads the
 * current user's Uid, builds a Handler, and at once submits the text of the given EditText. The
 * request answers through the HttpMsg callbacks despatch or handleErrorInfo. Each callback drops
 * replies tagged with another urlType and posts a message to the handler. The handler then clears
 * the searching flag and shows a toast or opens a profile screen.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.ContactsRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;

public class AddContactByAccount implements HttpMsg {
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * this object; the callbacks post here so toasts and activity starts happen on that thread.
	 */
	private Handler mHandler;
	
	/**
	 * Tag sent with the request and compared in both callbacks; set to 9 in initData.
	 */
	private int urlType;
	
	
	/**
	 * True from sending a request until the handler processes its reply; sendSearchData ignores
	 * calls while it is set.
	 */
	private boolean searching;
	
	private String TAG = "AddContactByNum";
	private Context mContext;
	
	private String searchStr;
	
	private String mUid;
	
	public AddContactByAccount(Context context, EditText inET){
		mContext = context;
		initData();
		// The handler must exist before sendSearchData starts the request, because both callbacks
		// send to mHandler.
		initHandler();
		sendSearchData(inET);
	}
	
	private void initData(){
		urlType = 9;
		searching = false;
		mUid = SharedPreEditor.getUserInfo(mContext, "Uid");
	}
	
	
	private void initHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				// Cleared before any branch, so a new search is allowed after either a result or
				// an error.
				searching = false;
				
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				switch(msg.what){
				case 52101:{
					if(bundle == null)
						showToast("用户不存在");
					else{
						boolean flag = bundle.getBoolean("hasPerson");
							if(flag == false){
								showToast("用户不存在");
							}
							else{
								showUserView();
								
							}
					}
					
					break;}
				case 52102:{
					if(bundle == null)
						showToast("用户不存在");
					else{
						String errormsg = bundle.getString("error_msg");
						showToast(errormsg);
					}
					break;}
				default:
					break;
				}
				
			}
		};
	}
	@Override
	public void despatch(Object result_obj, Object result,
			Object result_string, int urlType, int nextPageIndex,
			int pageNum) {
		if(this.urlType != urlType){
			Log.v(TAG,"urlType doesn't match type."
					+"utlType:" + this.urlType + "type" + urlType);
			return;
		}
		boolean hasPerson = (Boolean)result_obj;
		
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = 52101;
		bundle.putBoolean("hasPerson", hasPerson);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		
	}
	@Override
	public void handleErrorInfo(String error_msg, int error_code,
			int urlType) {
		if(this.urlType != urlType){
			Log.v(TAG,"urlType doesn't match type."
					+"utlType:" + this.urlType + "type" + urlType);
			return;
		}
		
		
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = 52102;
		bundle.putString("error_msg", error_msg);
		bundle.putInt("error_code", error_code);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		
	}
	private void showToast(String str){
		if(str == null){
			Log.v(TAG,"showToast str is empty");
		}
		else
			XiehouApplication.getInstance().showToast(str);
	}
	private void showUserView(){
		String uid = SharedPreEditor.getUserInfo(mContext, "Uid");
		// A match with the stored Uid opens the user's own profile; otherwise a UserInfo holding
		// only the searched uid goes to the other-user screen, with greet_from set to 5.
		if(searchStr.equals(uid)){
			Intent it = new Intent(mContext, UserInfoSelfActivity.class);
			mContext.startActivity(it);
		}
		else{
			Intent it = new Intent(mContext, UserInfoOtherActivity.class);
			UserInfo userInfo = new UserInfo();
			userInfo.setUid(searchStr);
			it.putExtra("userInfo", userInfo);
			it.putExtra("greet_from", 5);
			mContext.startActivity(it);
		}
	}
	public void sendSearchData(EditText inET){
		// Example: "12345" passes the pattern and is sent; "0123", "" or "12a" get the rejection
		// toast and leave searching false.
		if(!searching){
			searchStr = inET.getText().toString();
			// only positive numbers without a leading zero are valid accounts
			if(! searchStr.matches("^[1-9][0-9]*$"))
				showToast("只能通过恋恋号添加");
			else{
				searching = true;
				ContactsRequest contactsRequest = new ContactsRequest(mContext,this,urlType);
				contactsRequest.requestHasPerson(mUid,searchStr);
			}
		}
	
	}

}
