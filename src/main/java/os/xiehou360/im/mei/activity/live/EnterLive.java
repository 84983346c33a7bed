/*
 * Checks whether the current user may enter a live room, then opens either the player or the
 * finished-room screen. Enter copies the chosen LiveInfo and sends a first request tagged 1112.
 * despatch posts the reply to the Handler, and judgeEnter either opens the room at once or shows a
 * PrivateLiveDialog. Confirming that dialog sends a second request tagged 1110 with type 2, and
 * its reply goes to inLive, which builds the Intent extras from the reply JSON. Errors from either
 * request pass through handleErrorInfo to one branch that offers a password retry, a recharge or a
 * toast.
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
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.domain.live.SGUserInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import os.xiehou360.im.mei.http.request.entity.MainRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.live.SPUtils;
import os.xiehou360.im.mei.widget.CommDialog;

public class EnterLive implements HttpMsg
{
	/**
	 * Created on the first reply that needs a password or payment, then reused; the reset listener
	 * shows it again so the user can retype the password.
	 */
	private PrivateLiveDialog privateLiveDialog;
	Context context;
	/**
	 * Created lazily by the first error that needs it and shared by the password and recharge
	 * prompts, so either listener can dismiss it.
	 */
	private CommDialog commDialog;
	/**
	 * Private copy made in Enter; judgeEnter and inLive write reply fields into it, and it is
	 * passed whole to the next activity.
	 */
	private LiveInfo liveInfo;
	private Handler handler;
	private UserconfigShareprefence userconfigShareprefence;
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
		// dialogs and activity starts happen there whichever thread the request callbacks arrive
		// on.
		handler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				switch(msg.what)
				{
				// Reply to the request sent from the dialog; fromJudge is false, so the type 2 set
				// by judgeEnter is kept in inLive.
				case 1110:
					if(privateLiveDialog!=null)
					{
						privateLiveDialog.dismiss();
					}
					inLive((String) msg.obj,false);
					break;
				// Reply to the first request sent by Enter.
				case 1112:
					if(privateLiveDialog!=null)
					{
						privateLiveDialog.dismiss();
					}
					judgeEnter(String.valueOf(msg.obj));
					break;
				// Errors are sorted by their text: the incorrect-password phrase offers to reopen
				// the password dialog, a text containing the shortage phrase offers recharge, and
				// anything else becomes a toast.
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
						XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					}
					break;
				}
			}
		};

	}
	/**
	 * Field initialisers run before the constructor body, so this listener already exists when the
	 * Handler first uses it.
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
	public EnterLive(Context context)
	{
		this.context = context;
		initHandler();
	}
	
	/**
	 * A new listener is built each time the dialog is shown, and it reads the password and cost
	 * from the dialog at click time. The request uses type 2, adds pwd only when the dialog asks
	 * for a password, and adds the pay flag only when its cost is above zero.
	 */
	private OnClickListener getEnterClickListener()
	{
		return new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				privateLiveDialog.dismiss();
				MainRequest mainRequest = new MainRequest(XiehouApplication.getInstance(), EnterLive.this,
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
	 * If the stored uid is not numeric, the method shows a toast, starts a fresh login through
	 * LiveLogin and returns without any request, so the room opens only on a later call.
	 */
	public void Enter(LiveInfo liveInfo)
	{
		if(!Commtool.isNumeric(SPUtils.get(context, SGUserInfo.uid, "").toString())){
			XiehouApplication.getInstance().showToast("数据错误，请稍后再试");
			LiveLogin liveLogin = new LiveLogin();
			liveLogin.LoginSuanGuo();
			return;
		}
		// Copied field by field, so later writes to type, status and the counts never change the
		// caller's object.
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
		MainRequest mainRequest = new MainRequest(XiehouApplication.getInstance(), EnterLive.this,
				"http://live.example/call.do?cmd=lianlian.livePay", 1112);
        HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uid",SPUtils.get(context, SGUserInfo.uid, "").toString());
		// Type 1 with only uid and lid; judgeEnter reads hasPwd and cost from the reply.
		map.put("type", 1);
		map.put("lid", liveInfo.getId());
        mainRequest.requestActions(map, 0, null);
	}
	
	private void judgeEnter(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			// Both defaults lead to direct entry: a reply of {"hasPwd":false,"cost":0}, or one
			// lacking both keys, calls inLive, while {"cost":5} shows the dialog. The dialog call
			// below defaults hasPwd to true, so in that {"cost":5} case the dialog is also told
			// that a password is needed.
			if(!jsonObject.optBoolean("hasPwd",false)&&jsonObject.optInt("cost",0)<=0){//直接观看
				inLive(result,true);
			}else{//显示密码或者支付提示
				// Only this path forces type 2; inLive keeps it because the dialog's reply is
				// handled with fromJudge false.
				liveInfo.setType(2);//设置为私密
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
	 * Set through setBack and copied unchanged into whichever activity inLive starts.
	 */
	boolean back;
	private void inLive(String result,boolean fromJudge)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			UserInfo userInfo = new UserInfo();
			// The anchor object must be present and parse; otherwise the catch below ends the
			// method and nothing opens.
			JSONObject userJsonObject = new JSONObject(jsonObject.optString("anchor"));
			userInfo.setHead(userJsonObject.optString("head",""));
			userInfo.setName(userJsonObject.optString("name", ""));
			userInfo.setIsFollow(userJsonObject.optInt("focus", 0));
			userInfo.setUid(userJsonObject.optString("uid",""));
			userInfo.setAbout(liveInfo.getSign());
			userInfo.setLevel(userJsonObject.optInt("level", 0));
			userInfo.setCity(userJsonObject.optString("city",""));
			liveInfo.setIncome(jsonObject.optInt("income",0));
			// Only direct entry from judgeEnter takes the type from the reply, defaulting to 1.
			if(fromJudge){
				liveInfo.setType(jsonObject.optInt("type",1));
			}
			liveInfo.setStatus(jsonObject.optInt("status",0));
			liveInfo.setWatchCount(jsonObject.optInt("num",0));
			liveInfo.setTitle(jsonObject.optString("title",""));
			liveInfo.setTimeLong(jsonObject.optInt("timeLong",0));
			String rtmp_url = jsonObject.optString("url","");
			String watchers = jsonObject.optString("watchers","");
			List<UserInfo> userInfos = new ArrayList<UserInfo>();
			// Each watcher keeps uid, head and level; a watcher's level defaults to 1, while the
			// anchor's level defaults to 0.
			if(!StringUtils.isBlank(watchers)){
				JSONArray jsonArray = new JSONArray(watchers);
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jObject = jsonArray.getJSONObject(i);
					UserInfo uInfo = new UserInfo();
					uInfo.setUid(jObject.optString("uid", ""));
					uInfo.setHead(jObject.optString("head", ""));
					uInfo.setLevel(jObject.optInt("level", 1));
					userInfos.add(uInfo);
				}
			}
			// Status 1 opens the player; any other status, including the default 0 when the key is
			// missing, opens the finished-room screen with the counts and anchor details.
			if(liveInfo.getStatus()==1){
				// Before the player starts, the float window is asked to close and an
				// ACTION_LIVE_PLAY_FINISH broadcast goes out.
				sendStopBroadcast();
				Intent it = new Intent(BroadcastActionConfig.ACTION_LIVE_PLAY_FINISH);
				context.sendBroadcast(it);
				Intent itIntent = new Intent(context,LivePlayActivity.class);
				itIntent.putExtra("rtmp_url", rtmp_url);
				itIntent.putExtra("id", liveInfo.getId());
				itIntent.putExtra("isManager", jsonObject.optInt("admin",0));
				itIntent.putExtra("isForbid", jsonObject.optInt("forbid",0));
				itIntent.putExtra("blackState", jsonObject.optInt("black",0));
				itIntent.putExtra("userInfos", (Serializable)userInfos);
				itIntent.putExtra("userInfo", userInfo);
				itIntent.putExtra("back", back);
				itIntent.putExtra("liveInfo", liveInfo);
				context.startActivity(itIntent);
			} else {
				Intent itIntent = new Intent(context,LiveFinishActivity.class);
				itIntent.putExtra("time", liveInfo.getTimeLong());
				itIntent.putExtra("watchCount", liveInfo.getWatchCount());
				itIntent.putExtra("id", liveInfo.getId());
				itIntent.putExtra("back", back);
				itIntent.putExtra("head", userInfo.getHead());
				itIntent.putExtra("name", userInfo.getName());
				itIntent.putExtra("uid", userInfo.getUid());
				itIntent.putExtra("level", userInfo.getLevel());
				itIntent.putExtra("liveType", liveInfo.getType());
				itIntent.putExtra("liveTitle", liveInfo.getTitle());
				itIntent.putExtra("relation", userInfo.getIsFollow());
				context.startActivity(itIntent);
			}
		} catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Sends the close broadcast with type 2 when the float service is found running or when the
	 * saved FLOAT_SERVICE_RUNNING flag is true.
	 */
	private void sendStopBroadcast() 
	{
		userconfigShareprefence = new UserconfigShareprefence(context);
		boolean isRunning = userconfigShareprefence.getBooleanConfig("FLOAT_SERVICE_RUNNING", false);
		if (Commtool.isServiceWork(context, "os.xiehou360.im.mei.service.FloatWindowService")||isRunning)
		{
			Intent it = new Intent("com.xiehou.channel.close.float");
			it.putExtra("type", 2);
			context.sendBroadcast(it);
		}
	}

	@Override
	public void despatch(Object result, Object object1, Object extra,
			Object tag, int type, int callbackInt, int arg2, int arg3) 
	{
		// The handler reads only obj and what; callbackInt rides in arg1, and the other arguments
		// are dropped.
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
		// Every error gets code 100000 whatever request failed, so the handler sorts errors by
		// message text alone.
		Message message = new Message();
		message.obj=error_msg;
		message.what = 100000;
		handler.sendMessage(message);
	}

	/**
	 * Takes effect only if called before the reply reaches inLive.
	 */
	public void setBack(boolean back) {
		this.back = back;
	}

}
