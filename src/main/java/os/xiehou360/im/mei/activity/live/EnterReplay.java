/*
 * Opens a recorded replay of a room after a password and payment check. Enter copies the LiveInfo
 * and sends a type 1 request tagged 1112. despatch posts the reply to the Handler, and judgeEnter
 * either goes straight to inLive or shows a PrivateLiveDialog whose confirm button sends a type 2
 * request tagged 1110. inLive broadcasts ACTION_LIVE_REPLAY_FINISH and starts LiveRePlayActivity
 * with the reply's url, watcher list and anchor plus the updated LiveInfo. Errors from either
 * request are sorted in the Handler into a password retry, a recharge prompt or a toast.
 */
package os.xiehou360.im.mei.activity.live;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import os.imlianlian.live.widget.PrivateLiveDialog;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BroadcastActionConfig;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.domain.live.SGUserInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import os.xiehou360.im.mei.http.request.entity.MainRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.live.SPUtils;
import os.xiehou360.im.mei.widget.CommDialog;

public class EnterReplay implements HttpMsg
{
	/**
	 * Built on the first reply that needs a password or payment, then reused; the reset listener
	 * reopens it after a wrong password.
	 */
	private PrivateLiveDialog privateLiveDialog;
	Context context;
	private CommDialog commDialog;
	private LiveInfo liveInfo;
	private Handler handler;
	private OnClickListener rechargeClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			commDialog.dismiss();
			Intent itIntent = new Intent(context,RechargeMainActivity.class);
			context.startActivity(itIntent);
		}
	};
	private void initHandler() 
	{
		// The no-argument Handler binds to the Looper of the thread running the constructor, so
		// replies are handled there whichever thread calls despatch.
		handler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				switch(msg.what)
				{
				// The dialog is not dismissed here because the confirm listener dismisses it
				// before sending this request.
				case 1110:
					inLive((String) msg.obj);
					break;
				case 1112:
					judgeEnter(String.valueOf(msg.obj));
					break;
				// Errors are sorted by text: the incorrect-password phrase offers to reopen the
				// dialog, the shortage phrase offers recharge, and anything else becomes a toast.
				case 100000:
					String error_msg = String.valueOf(msg.obj);
					if(error_msg.contains("密码不正确"))
					{
						if(commDialog==null)
						{
							commDialog = new CommDialog(context);
						}
						commDialog.showDialogComm(resetClickListener, "密码不正确，请重新输入", null, "取消", "重新输入", "密码错误");
					}else if(error_msg.contains("不足"))
					{
						if(commDialog==null)
						{
							commDialog = new CommDialog(context);
						}
						commDialog.showDialogComm(rechargeClickListener, "亲，你的钻石不足，无法赠送，现在去充值？", null, "取消", "充值", "余额不足");
					}else {
						XiehouApplication.getInstance().showToast(error_msg);
					}
					break;
				}
			}
		};

	}
	/**
	 * Field initialisers run before the constructor body, so this listener exists before the
	 * Handler can use it.
	 */
	private OnClickListener resetClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			commDialog.dismiss();
			if(privateLiveDialog!=null){
				privateLiveDialog.showDia();
			}

		}
	};
	public EnterReplay(Context context)
	{
		this.context = context;
		initHandler();
	}
	
	/**
	 * Reads the password and cost from the dialog at click time; pwd is sent only when the dialog
	 * asks for a password, and pay only when its cost is above zero.
	 */
	private OnClickListener getEnterClickListener()
	{
		return new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				privateLiveDialog.dismiss();
				MainRequest mainRequest = new MainRequest(XiehouApplication.getInstance(), EnterReplay.this,
						"http://live.example/call.do?cmd=lianlian.livePay", 1110);
		        HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("uid",SPUtils.get(context, SGUserInfo.uid, "").toString());
				map.put("type", 2);
				map.put("lid", liveInfo.getId());
				if(privateLiveDialog.isPassword()){
					map.put("pwd", privateLiveDialog.getPassword());
				}
				if(privateLiveDialog.getCost()>0){
					map.put("pay", "pay");
				}
		        mainRequest.requestActions(map, 0, null);
			}
		};
	}

	/**
	 * If the stored uid is not numeric, the method shows a toast, starts a fresh login and returns
	 * without a request.
	 */
	public void Enter(LiveInfo liveInfo)
	{
		if(!Commtool.isNumeric(SPUtils.get(context, SGUserInfo.uid, "").toString())){
			XiehouApplication.getInstance().showToast("数据错误，请稍后再试");
			LiveLogin liveLogin = new LiveLogin();
			liveLogin.LoginSuanGuo();
			return;
		}
		// Copied field by field, so the writes in inLive never reach the caller's object.
		this.liveInfo = new LiveInfo();
    	this.liveInfo.setCover(liveInfo.getCover());
    	this.liveInfo.setEnterFee(liveInfo.getEnterFee());
    	this.liveInfo.setHead(liveInfo.getHead());
    	this.liveInfo.setId(liveInfo.getId());
    	this.liveInfo.setIncome(liveInfo.getIncome());
    	this.liveInfo.setPwd(liveInfo.isPwd());
    	this.liveInfo.setSign(liveInfo.getSign());
    	this.liveInfo.setStartTime(liveInfo.getStartTime());
    	this.liveInfo.setStatus(liveInfo.getStatus());
    	this.liveInfo.setTimeLong(liveInfo.getTimeLong());
    	this.liveInfo.setTitle(liveInfo.getTitle());
    	this.liveInfo.setType(liveInfo.getType());
    	this.liveInfo.setUid(liveInfo.getUid());
    	this.liveInfo.setUserName(liveInfo.getUserName());
    	this.liveInfo.setWatchCount(liveInfo.getWatchCount());
		MainRequest mainRequest = new MainRequest(XiehouApplication.getInstance(), EnterReplay.this,
				"http://live.example/call.do?cmd=lianlian.livePay", 1112);
        HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uid",SPUtils.get(context, SGUserInfo.uid, "").toString());
		map.put("type", 1);
		map.put("lid", liveInfo.getId());
        mainRequest.requestActions(map, 0, null);
	}
	
	private void judgeEnter(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			// A reply lacking both keys, or {"hasPwd":false,"cost":0}, opens directly; {"cost":5}
			// shows the dialog, which then gets hasPwd true from the default below.
			if(!jsonObject.optBoolean("hasPwd",false)&&jsonObject.optInt("cost",0)<=0){//直接观看
				inLive(result);
			}else{//显示密码或者支付提示
				UserInfo userInfo = new UserInfo();
				JSONObject userJsonObject = new JSONObject(jsonObject.optString("anchor"));
				userInfo.setHead(userJsonObject.optString("head",""));
				userInfo.setName(userJsonObject.optString("name", ""));
				userInfo.setIsFollow(userJsonObject.optInt("focus", 0));
				userInfo.setUid(userJsonObject.optString("uid",""));
				if(privateLiveDialog==null){
					privateLiveDialog = new PrivateLiveDialog(context);
				}
				privateLiveDialog.showDialog(getEnterClickListener(),userInfo, jsonObject.optInt("cost", 0),jsonObject.optBoolean("hasPwd",true));
			}
		} catch (Exception e)
		{
		}
	}
	
	/**
	 * If the reply or its anchor fails to parse, the catch below ends the method and no replay
	 * opens.
	 */
	private void inLive(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			UserInfo userInfo = new UserInfo();
			JSONObject userJsonObject = new JSONObject(jsonObject.optString("anchor"));
			userInfo.setHead(userJsonObject.optString("head",""));
			userInfo.setName(userJsonObject.optString("name", ""));
			userInfo.setIsFollow(userJsonObject.optInt("focus", 0));
			userInfo.setUid(userJsonObject.optString("uid",""));
			userInfo.setLevel(userJsonObject.optInt("level", 0));
			userInfo.setAbout(liveInfo.getSign());
			liveInfo.setIncome(jsonObject.optInt("income",0));
			// The type is always taken from the reply, defaulting to 1, even after the dialog
			// path.
			liveInfo.setType(jsonObject.optInt("type",1));
			liveInfo.setStatus(jsonObject.optInt("status",0));
			liveInfo.setWatchCount(jsonObject.optInt("num",0));
			liveInfo.setTitle(jsonObject.optString("title",""));
			liveInfo.setTimeLong(jsonObject.optInt("timeLong",0));
			String rtmp_url = jsonObject.optString("url","");
			String watchers = jsonObject.optString("watchers","");
			List<UserInfo> userInfos = new ArrayList<UserInfo>();
			// Watchers here keep only uid and head.
			if(!StringUtils.isBlank(watchers)){
				JSONArray jsonArray = new JSONArray(watchers);
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jObject = jsonArray.getJSONObject(i);
					UserInfo uInfo = new UserInfo();
					uInfo.setUid(jObject.optString("uid", ""));
					uInfo.setHead(jObject.optString("head", ""));
					userInfos.add(uInfo);
				}
			}
			// There is no status check, so the replay activity starts whatever status the reply
			// carries.
			Intent it = new Intent(BroadcastActionConfig.ACTION_LIVE_REPLAY_FINISH);
			context.sendBroadcast(it);
			Intent itIntent = new Intent(context,LiveRePlayActivity.class);
			itIntent.putExtra("rtmp_url", rtmp_url);
			itIntent.putExtra("id", liveInfo.getId());
			itIntent.putExtra("userInfos", (Serializable)userInfos);
			itIntent.putExtra("userInfo", userInfo);
			itIntent.putExtra("liveInfo", liveInfo);
			context.startActivity(itIntent);
		} catch (Exception e)
		{
			
		}
	}

	@Override
	public void despatch(Object result, Object object1, Object extra,
			Object tag, int type, int callbackInt, int arg2, int arg3) 
	{
		// Only obj and what are read by the handler; callbackInt goes in arg1, and the other
		// arguments are dropped.
		Message message = new Message();
		message.obj=result;
		message.what = type;
		message.arg1 = callbackInt;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String error_msg, String arg1, int error_code,
			int type, int arg2, int arg3) 
	{
		// Every error gets code 100000, so the handler chooses its response from the message text
		// alone.
		Message message = new Message();
		message.obj=error_msg;
		message.what = 100000;
		handler.sendMessage(message);
	}

}
