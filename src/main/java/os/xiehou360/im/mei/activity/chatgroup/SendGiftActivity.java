/*
 * Shows a two-tab list of gifts (tab 1) and props (tab 2), lets the user send one to the user
 * passed in the launching intent, and records a successful send as a local chat message.
 * GiftPropOperation requests report back through despatch, handleErrorInfo and handlerTradeError.
 * Each of these packs its result into a Message for the handler created in onCreate, so all view
 * and list updates happen on that handler's thread. A click stores the chosen gift in
 * currentGiftInfo, its tab in which and the free flag in mIsSendFree before the request goes out,
 * and the success case reads them back to build the chat record.
 */
package os.xiehou360.im.mei.activity.chatgroup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.GiftPropOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Gift_Trade;
import com.cn.nortenex.andengine.model.GiftInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.ManitoMainActivity;
import os.xiehou360.im.mei.activity.ManitoPublishActivity;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.adapter.GiftNewAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.interfaces.ItrGift;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.SendGiftDialog;
import os.xiehou360.im.mei.widget.UniqueRadioGroup;
import os.xiehou360.im.mei.widget.UniqueRadioGroup.OnCheckedChangeListener;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import os.xiehou360.im.mei.widget.PullToRefreshListView.OnRefreshListener;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class SendGiftActivity extends BaseActivity implements OnClickListener,HttpMsg_Gift_Trade,ItrGift
{
	private PullToRefreshListView mListView;
	private TextView bean_tv,diamond_tv;
	private Button  btn_recharge;
	private UniqueRadioGroup gift_rb;
	// Set while a reply checks its tab, so the tab listener does not request the same data again.
	private boolean checkingFromReply;
	// Per-tab caches: switching tabs shows the cached list and only requests data when that tab's
	// list is still empty.
	private List<GiftInfo> giftInfos=new ArrayList<GiftInfo>(),superGiftInfos=new ArrayList<GiftInfo>();  
	private Handler handler;
	private String uid,name,head,dis,groupId;
	private GiftNewAdapter mAdapter;
	// Tab of the most recently clicked item, set in click; the send reply uses it to decide
	// whether to lower a prop count and to fill giftType in the message body.
	private int which;
	// Only seeds the adapter in initWidget; at that point giftInfos is still empty, so the adapter
	// starts with no rows.
	private List<GiftInfo> mData = new ArrayList<GiftInfo>();
	private String selfUid,selfPsw;;
	private SendGiftDialog sendGiftDialog;
	private RemoteMessageDao remoteMessageDao;	
	private MessageDao messageDao;
	private int vip_type;
	// Gift of the send request in flight; when a success reply arrives while this is null, no chat
	// record is written and the screen just closes.
	private GiftInfo currentGiftInfo;
	//免费礼物代码及剩余免费次数
	private int mFreeCode = 0;
	private int mFreeCnt = 0;
	// True when the pending send uses the free quota, so a success reply lowers mFreeCnt by one.
	private boolean mIsSendFree = false;

	@Override
	protected void onDestroy() {
		// Drops replies still queued so handleMessage does not touch views or the adapter after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatgroup_sendgift);
		uid=getIntent().getStringExtra("uid");
		head=getIntent().getStringExtra("head");
		name=getIntent().getStringExtra("name");
		dis=getIntent().getStringExtra("dis");
		groupId=getIntent().getStringExtra("groupId");
		messageDao=new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
		remoteMessageDao=new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(),this);
		selfUid=SharedPreEditor.getUserInfo(this,"Uid");
		selfPsw=SharedPreEditor.getUserInfo(this,"loginCode");
		// Views must be looked up before initWidget attaches listeners and the adapter; the
		// handler must exist before getData, whose reply is posted to it.
		findWidget();
		initWidget();
		initHandler();
		mListView.fresh();
		getData(1,1601);
	}
	// type picks the list to load and myType is the message code the reply arrives under, e.g.
	// getData(2,1602) ends up in case 1602 of the handler.
	private void getData(int type,int myType) {
		GiftPropOperation giftPropOperation = new GiftPropOperation(getApplicationContext(), this,myType);
		giftPropOperation.getGiftList(selfUid, String.valueOf(Commtool.getVersionCode(this)),type,1);
	}
	@SuppressLint("NewApi")
	private void initHandler(){
		handler=new Handler()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// Every reply, success or error, ends the pull-to-refresh state and the loading
				// indicator.
				mListView.onRefreshComplete();
				hideLoading();
				switch (msg.what)
				{
				case 1601:
					giftInfos=(List<GiftInfo>) msg.obj;
					Bundle bundle = msg.getData();
					// Free-gift code and remaining free count, put in the bundle by despatch for
					// code 1601; both default to 0.
					mFreeCode = bundle.getInt("id", 0);
					mFreeCnt = bundle.getInt("info", 0);
					mAdapter.setFreeInfo(mFreeCode, mFreeCnt);
					mAdapter.setData(giftInfos);
					mAdapter.setWhich(1);
					mAdapter.notifyDataSetChanged();
					// Checking the tab fires onCheckedChanged; without this flag an empty list
					// from the server would make that listener request the same list again.
					checkingFromReply = true;
					gift_rb.check(R.id.contacts_rb_1);
					checkingFromReply = false;
					break;
				case 1602:
					superGiftInfos=(List<GiftInfo>) msg.obj;
					mAdapter.setData(superGiftInfos);
					mAdapter.setWhich(2);
					mAdapter.notifyDataSetChanged();
					checkingFromReply = true;
					gift_rb.check(R.id.contacts_rb_2);
					checkingFromReply = false;
					break;
				// Send succeeded: show the server text, update local counts, write the chat
				// record, then close.
				case 1604:
				case 1614:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					if(currentGiftInfo!=null)
					{
						if(mIsSendFree)
						{
							mFreeCnt--;
							mAdapter.setFreeInfo(mFreeCode, mFreeCnt);
						}
						// Props keep a local stock count, lowered by one and floored at zero: a
						// count of 1 becomes 0, and 0 stays 0.
						if(which==2)
						{
							int count=currentGiftInfo.getCount();
							if(count>0)
							{
								count--;
							}
							currentGiftInfo.setCount(count);
							mAdapter.notifyDataSetChanged();
						}
						// Builds an outgoing chat entry of message type "16" from the signed-in
						// user to the target, whose JSON body describes the gift.
						NotificationIQ notificationIQ=new NotificationIQ();
						notificationIQ.setDection(1);
						notificationIQ.setM_id(Commtool.getRanUUID());
						notificationIQ.setSendTime(Commtool.getCurrentdate());
						notificationIQ.setFromUid(selfUid);
						notificationIQ.setFromUsername(SharedPreEditor.getUserInfo(getApplicationContext(), "username"));
						notificationIQ.setToUid(uid);
						notificationIQ.setToUsername(name);
						notificationIQ.setDis(dis);
						notificationIQ.setHead(head);
						notificationIQ.setMsgType("16");
						JSONObject jsonObject=new JSONObject();
						try
						{
							// Uses gift3Icon when Commtool.stringValid accepts it, otherwise the
							// plain gift image.
							jsonObject.put("icon", Commtool.stringValid(currentGiftInfo.getGift3Icon())?currentGiftInfo.getGift3Icon():currentGiftInfo.getGiftImage());
							jsonObject.put("name", currentGiftInfo.getGiftName());
							jsonObject.put("giftType", which==1?1:2);
							jsonObject.put("glamour", currentGiftInfo.getAddGlamour());
							jsonObject.put("marryValue", currentGiftInfo.getAddCloseValue());
							jsonObject.put("price", currentGiftInfo.getGiftPrice());
							jsonObject.put("costType", currentGiftInfo.getGiftUnit());
							jsonObject.put("backBeans", currentGiftInfo.getAddIntegral());
							jsonObject.put("coin",currentGiftInfo.getMobileCoin());
							// Removes every occurrence of the literal text "送出后" from the
							// description; a null description becomes an empty string.
							jsonObject.put("detail", currentGiftInfo.getGiftDes()!=null?currentGiftInfo.getGiftDes().replace("送出后", ""):"");
							// For which equal to 3, backBeans is overwritten with the gift price
							// instead of the integral value.
							if(which==3)
							{
								jsonObject.put("backBeans", currentGiftInfo.getGiftPrice());
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						notificationIQ.setBody(jsonObject.toString());
						// The record is stored locally before the two broadcasts, one asking the
						// message list to refresh and one carrying the new message itself.
						messageDao.insertMessage(notificationIQ, false);
						remoteMessageDao.checkChattingMessageByuid(notificationIQ);
						Intent it=new Intent("com.xiehou.action.message_list");
						sendBroadcast(it);
						Intent itIntent = new Intent("com.xiehou.gift_send");
						itIntent.putExtra("message", notificationIQ);
						sendBroadcast(itIntent);
					}
					// Reached on every success reply, whether or not a record was written.
					finish();
					break;
				// Error from handleErrorInfo: arg2 holds the error code; 600 and 601 open the
				// account dialog, any other code shows the server text as a toast.
				case 100000:
            		if(msg.arg2 == 601 || msg.arg2 == 600){
            			showAccountDialog(msg.arg2);
            		}else
            		XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
            		break;
				case 100100:
					// Balance reply: arg1 is diamonds and arg2 is beans; the two counters stay
					// hidden until this first arrives.
					diamond_tv.setText(""+msg.arg1);
					bean_tv.setText(""+msg.arg2);
					bean_tv.setVisibility(View.VISIBLE);
					diamond_tv.setVisibility(View.VISIBLE);
					break;
				// Trade error from handlerTradeError: a negative jewel cost, including the -1 used
				// when the key is missing, opens the recharge dialog (601). Any other cost shows a
				// confirmation that resends with that cost, using the gift in obj or, when obj is
				// null, currentGiftInfo.
				case 1000001:
					int costJewel = msg.getData().getInt("costJewel", -1);
					int costBean = msg.getData().getInt("costBean", -1);
					if(costJewel < 0){		// 需要充值
						showAccountDialog(601);
					}else{
						GiftInfo info = msg.obj == null?currentGiftInfo:(GiftInfo)msg.obj;
            			showBeanDialog(costJewel, costBean, resend(info,costJewel));
					}
					break;
				default:
					break;
				}
			}
		};
	}
	private void findWidget()
	{
		findTitleView();
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		gift_rb=(UniqueRadioGroup) findViewById(R.id.contracts_rg);
		btn_recharge=(Button) findViewById(R.id.btn_recharge);
		bean_tv=(TextView) findViewById(R.id.bean_tv);
		diamond_tv=(TextView) findViewById(R.id.diamond_tv);
		title_left_tv.setText(R.string.close);
		title_left_tv.setCompoundDrawables(null, null, null, null);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText(R.string.gift);
		title_split.setVisibility(View.GONE);
	}

	private void initWidget()
	{

		mListView.setonRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Pull-to-refresh reloads the list of the tab the adapter currently shows; any
				// other which value just ends the refresh.
				if (mAdapter.getWhich()==1)
				{
					getData(1,1601);
				} else if(mAdapter.getWhich()==2)
				{
					getData(2,1602);
				}else if(mAdapter.getWhich()==3)
				{
					getData(3,1603);
				}else {
					mListView.onRefreshComplete();
				}
				
			}
		});
		btn_recharge.setOnClickListener(this);
		gift_rb.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{	
			@Override
			public void onCheckedChanged(UniqueRadioGroup group, int checkedId)
			{
				mListView.onRefreshComplete();
				switch (checkedId) {
				case R.id.contacts_rb_1:
					mAdapter.setData(giftInfos);
					mAdapter.setWhich(1);
					mAdapter.notifyDataSetChanged();
					// Requests data only when this tab has nothing cached and the check did not
					// come from a reply.
					if(giftInfos.size()==0 && !checkingFromReply){
						mListView.fresh();
						getData(1, 1601);
					}
					break;
				case R.id.contacts_rb_2:
					mAdapter.setData(superGiftInfos);
					mAdapter.setWhich(2);
					mAdapter.notifyDataSetChanged();
					if(superGiftInfos.size()==0 && !checkingFromReply){
						mListView.fresh();
						getData(2, 1602);
					}
					break;
				default:
					break;
				}
			}
		});
		mData.clear();
		mData.addAll(giftInfos);
		// The adapter starts with which taken from the field, which is still 0 here because no
		// click has happened yet.
		mAdapter = new GiftNewAdapter(this,mData,screenWidth,which,this);
		mListView.setAdapter(mAdapter);
	}
	// Builds the confirm handler for an ordinary gift: it dismisses the dialog, records the gift
	// and free flag for the reply, and sends with costJewel -1. The code 1604 makes the reply land
	// in the success case of the handler.
	public OnClickListener sendGiftOnclick(final GiftInfo giftInfo,final boolean free)
	{
		return new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendGiftDialog.dismiss();
				showLoading();
				currentGiftInfo=giftInfo;
				mIsSendFree = free;
				System.out.println(currentGiftInfo.getMobileCoin()+"--------");
				GiftPropOperation giftPropOperation = new GiftPropOperation(getApplicationContext(), SendGiftActivity.this,1604);
				giftPropOperation.sendGift(selfUid, uid,giftInfo.getGiftCode(),selfPsw,sendGiftDialog.isSendbroadcast(),giftInfo.getType(),-1,giftInfo,groupId, mIsSendFree);
			}
		};
	}
	
	// Resend after the user accepts a jewel cost: like sendGiftOnclick but passes the confirmed
	// costJewel and always sends as not free.
	private OnClickListener resend(final GiftInfo giftInfo,final int costJewel){
		return new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(beanDialog != null)
				beanDialog.dismiss();
				showLoading();
				currentGiftInfo=giftInfo;
				GiftPropOperation giftPropOperation = new GiftPropOperation(getApplicationContext(), SendGiftActivity.this,1604);
				giftPropOperation.sendGift(selfUid, uid,giftInfo.getGiftCode(),selfPsw,sendGiftDialog.isSendbroadcast(),giftInfo.getType(),costJewel,giftInfo,groupId, false);
			}
		};
	}
	
	private void showLoading() {
		// Shows the blocking loading indicator with a "loading, please wait" message.
		setLoading(0, "正在加载中，请稍候...");
	}
	private void hideLoading() {
		setUnloading();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_left_tv:
			backtion();
			break;
		case R.id.btn_recharge:
			Intent it=new Intent(this,RechargeMainActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	// A back-key press finishes the activity through backtion and is not passed on to the
	// superclass; all other key events are.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean isDispatch = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			backtion();
			isDispatch = false;
		} else
		{
			isDispatch = super.dispatchKeyEvent(event);
		}
		return isDispatch;
	}
	
	private void backtion()
	{
		finish();
	}

	// Result callback: what selects the handler case. For 1601, id and info must be Integer values
	// (free code and free count), since they are cast and unboxed into the bundle.
	@Override
	public void despatch(Object obj,Object id,Object info, int what, int arg1, int arg2) {
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = obj;
		if(what==1601){
			Bundle bundle = new Bundle();
			bundle.putInt("id", (Integer)id);
			bundle.putInt("info", (Integer)info);
			message.setData(bundle);
		}
		handler.sendMessage(message);
	}
	@Override
	public void handleErrorInfo(String msgText, int code, int value) {
		Message message = new Message();
		message.what = 100000;
		message.obj = msgText;
		message.arg1 = value;
		message.arg2 = code;
		handler.sendMessage(message);
	}
	
	@Override
	public void despatch(int diamond, int bean, int reserved1, int reserved2) {
		Message message = new Message();
		message.what = 100100;
		message.arg1 = diamond;
		message.arg2 = bean;
		handler.sendMessage(message);
	}
	
	// Confirm handler for a prop. With none left, codes 10101 to 10104 open the publish screen and
	// 10105 opens the main screen, both with request code 52106. Any other code with a zero count
	// only dismisses the dialog. With stock left, it sends the prop as not free.
	private OnClickListener sendPropOnclick(final GiftInfo giftInfo)
	{
		return new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendGiftDialog.dismiss();
				mIsSendFree = false;
				int left=giftInfo.getCount();
				if(left==0)
				{
                    int giftcode=giftInfo.getGiftCode();
                    if(giftcode>10100&&giftcode<10105)
                    {
                    	Intent it=new Intent(SendGiftActivity.this, ManitoPublishActivity.class);
                    	startActivityForResult(it, 52106);
                    }
                    else if(giftcode==10105) {
					    Intent it=new Intent(SendGiftActivity.this, ManitoMainActivity.class);
					    startActivityForResult(it, 52106);
				    }
				}
				else
				{
					showLoading();
					currentGiftInfo=giftInfo;
					GiftPropOperation giftPropOperation = new GiftPropOperation(getApplicationContext(), SendGiftActivity.this,1604);
					giftPropOperation.sendGift(selfUid,uid, giftInfo.getGiftCode(), selfPsw,sendGiftDialog.isSendbroadcast(),giftInfo.getType(),-1,giftInfo,groupId,false);
				}
			}
		};
	}
	// Adapter click callback. The dialog is created once and reused. A tab-1 gift is offered free
	// only when its code equals mFreeCode and at least one free use remains.
	@Override
	public void click(GiftInfo info, int which)
	{
		this.which=which;
		if(sendGiftDialog==null)
		{
			sendGiftDialog=new SendGiftDialog(this);
		}
		if(which==1)
		{
			boolean freeSend = false;
			if(info.getGiftCode()==mFreeCode && mFreeCnt>0){
				freeSend = true;
			}
			sendGiftDialog.showGiftDialog(sendGiftOnclick(info,freeSend),1,info,info.getDiscount(),info.getVipLevel(),vip_type,mIsSendFree);
		}else if(which==2)
		{
			sendGiftDialog.showGiftDialog(sendPropOnclick(info),2,info,info.getDiscount(),info.getVipLevel(),vip_type,false);
		}
	}

	// Trade-error callback: the two costs travel in the message's data bundle, while obj may carry
	// the gift to resend.
	@Override
	public void handlerTradeError(Object obj,int result,int type,int costjewel,int costBean) {
		Message message = new Message();
		message.what = 1000001;
		message.obj = obj;
		message.arg1 = result;
		message.arg2 = type;
		message.getData().putInt("costJewel", costjewel);
		message.getData().putInt("costBean", costBean);
		handler.sendMessage(message);
	}
}
