/*
 * Opens GuessSelectFistActivity with the morra cost list held on XiehouApplication, fetching that
 * list first when needed. judge checks isCostEmpty: when it returns true the code goes straight to
 * toActivity. Otherwise judge builds the Handler, shows a loading dialog and sends request 2102
 * with the user's stored Uid. The network layer answers through despatch or handleErrorInfo, which
 * repack the result as message 52101 or 52102. The Handler closes the dialog, keeps a list whose
 * size is a multiple of four in XiehouApplication.mCosts, and then navigates. A CloseActivity set
 * by the caller is run after navigation.
 */
package os.xiehou360.im.mei.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.GuessRequest;
import com.cn.nortenex.andengine.factory.HttpMsgTrade;
import com.cn.nortenex.andengine.model.MorraCost;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.GuessSelectFistActivity;
import os.xiehou360.im.mei.app.XiehouApplication;

/******************************
 * 
 * 石头剪子布消费
 * 
 *
 */
public class GuessCostUtil implements HttpMsgTrade {
	/**
	 * Used for the loading dialog, the request and the launching Intent.
	 */
	private Activity context;
	private Handler mHandler;
	private CloseActivity closeActivity;
	private List<MorraCost>mCosts;
	public GuessCostUtil(Activity context){
		this.context = context;
	}
	/******************************
	 * 
	 * 已有消费数据时直接跳转，否则先请求
	 * 
	 * 
	 */
    public void judge(){
    	// A true result is taken to mean the list is already held, so no request is made and
    	// mHandler stays null.
    	if(XiehouApplication.getInstance().isCostEmpty()){
    		toActivity();
    	}else{
    		// initHandler must run before sendData, because despatch and handleErrorInfo drop
    		// every result while mHandler is null.
    		initHandler();
    		sendData();
    	}
    }
    
    private void sendData() {
		CommLoadingDialog.showDialog(context,null,R.string.loading_data);
		GuessRequest request = new GuessRequest(context,GuessCostUtil.this,2102);
		request.requestSelfGuess(SharedPreEditor.getUserInfo(context, "Uid"));
	}
    /******************************
     * 
     * 初始化Handler
     * 
     */
    private void initHandler(){
    	// The no-argument Handler binds to the current thread's Looper, so judge must be called on
    	// a thread that has one, such as the main thread.
    	mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				// The dialog is closed for every message, before the message type is checked.
				CommLoadingDialog.closeDialog();
				switch(msg.what){
				case 52101:
					if(bundle!=null){
						Serializable obj = bundle.getSerializable("other_msg");
						if(obj!=null && obj instanceof List<?>){
							mCosts = (List<MorraCost>)obj;
							// The list must hold whole groups of four: a size of 8 is accepted and
							// a size of 6 is rejected. An empty list also passes, since 0 % 4 is
							// 0.
							if(mCosts!=null&&mCosts.size()%4==0){
								XiehouApplication.getInstance().mCosts = mCosts;
								toActivity();
							}else{
								XiehouApplication.getInstance().showToast("数据格式错误");
							}
						}else{
							XiehouApplication.getInstance().showToast("数据格式错误");
						}
					}else{
						XiehouApplication.getInstance().showToast("请求失败，请稍后再试...");
					}
					break;
				// Shows the server's error text, which handleErrorInfo stored under "error_msg".
				case 52102:
					if(bundle!=null){
						XiehouApplication.getInstance().showToast(bundle.getString("error_msg"));
					}else{
						XiehouApplication.getInstance().showToast("请求失败，请稍后再试...");
					}
					break;
				}
			}
    	};
    }
    /******************************
     * 
     * 跳转页面
     * 
     */
	private void toActivity() {
		Intent it = new Intent(context,GuessSelectFistActivity.class);
		it.putExtra("info", false);
		it.putExtra("random", true);
		// Reads the application field rather than this.mCosts, so the direct path and the fetched
		// path pass the same list.
		it.putExtra("other_msg", (Serializable)XiehouApplication.getInstance().mCosts);
		context.startActivity(it);
		// The callback is optional and runs only if setCloseActivity was called before navigation.
		if(closeActivity!=null){
			closeActivity.close();
		}
	}
	/******************************
	 * 
	 * 供调用者关闭父页面使用
	 * 
	 *
	 */
	public interface CloseActivity{
		public void close();
	}

	public void setCloseActivity(CloseActivity closeActivity) {
		this.closeActivity = closeActivity;
	}
	@Override
	public void despatch(Object info, Object otherMsg, Object other2Msg,
			int statusCode, int statusMsg, int todo) {
        if (mHandler != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", (Serializable)info);
			bundle.putSerializable("other_msg", (Serializable)otherMsg);
			bundle.putSerializable("other2_msg", (Serializable)other2Msg);
			bundle.putInt("type", todo);
			// The message type is 52101 whatever statusCode is; the handler does not read arg1 or
			// arg2.
			msg.what = 52101;
			msg.arg1 = statusCode;
			msg.arg2 = statusMsg;
			msg.obj = info;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
        }
	}
	@Override
	public void handleErrorInfo(String errorMsg, int errorCode, int todo) {
		if (mHandler != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("error_msg", errorMsg);
			bundle.putInt("error_code", errorCode);
			// The handler reads only the bundle's "error_msg" for this message type.
			msg.what = 52102; 
			msg.obj = errorMsg;
			msg.arg1 = errorCode;
			msg.arg2 = todo;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
        }
	}
	/**
	 * Trade errors are ignored, so the loading dialog stays open if only this callback fires.
	 */
	@Override
	public void handlerTradeError(Object errorMsg, int errorCode, int todo,int other,int other1){
	}
}
