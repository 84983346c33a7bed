/*
 * Shows a paged gift picker for a channel and sends the chosen gift to one target user. Gifts are
 * split into pages of eight, each a grid with its own ChannelGiftAdapter. A tap on a grid cell
 * reaches operation(), which records the selected gift. Buttons then send it through
 * ChannelRequest, either once, as a repeating combo, or as a fixed count. Request results and
 * errors arrive through despatch() and handleErrorInfo(), which wrap them in Messages for the
 * handler. The handler refreshes the list, updates balances, tracks the combo id and runs the
 * combo countdown. setLid and setToUserInfo must be called before any request is sent, and
 * setContent must be called before a gift can be picked.
 */
package os.xiehou360.im.mei.activity.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.GiftInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.newincrease.entity.CommonUserEntity;
import os.xiehou360.im.mei.newincrease.entity.GuestLiveSeatEntity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.live.UserInterfaceChat;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.MyGridView;
import os.xiehou360.im.mei.widget.PageControl;

@SuppressLint("InflateParams")
public class ChannelScrollSendGiftView extends LinearLayout implements
		PageControl.OnPageControlListener, View.OnClickListener, HttpMsg,UserInterfaceChat{
	private LayoutInflater layoutInflater;
	private Context context;
	private ViewPager viewpaper = null;
	private LinearLayout pageControlView = null;
	/**
	 * commDialog is only assigned in showAccountDialog, which also hands this listener to it. So
	 * commDialog is already set whenever this click runs.
	 */
	private View.OnClickListener rechargeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			commDialog.dismiss();
			Intent itIntent = new Intent(context, RechargeMainActivity.class);
			context.startActivity(itIntent);
		}
	};
	/**
	 * Becomes true at the end of init(). Callers can reset it through setInit.
	 */
	private boolean init = false;
	private CommonUserEntity mCallBackInfo;
	private UserconfigShareprefence userconfigShareprefence;
	private TextView diamond_tv;
	private TextView bean_tv;
	private TextView recharge_tv;
	private Button btn_send;
	private String lid;
	private List<View> views;
	private PageControl pageControl;
	private int currentPage;
	private MessageDao mesasgeDao;
	private RemoteMessageDao remoteMessageDao;
	private String toUid;
	private AdvAdapter adapter;
	/**
	 * Index of the selected gift across all pages, computed as page*8+position in operation().
	 * sendLoopBreak passes it on to its request.
	 */
	private int current = -1;
	private ChannelSendGiftPopWindow mPop;
	/**
	 * Rebuilt for every page inside setContent. After the loop it holds only the last page's
	 * slice.
	 */
	private List<GiftInfo> gift_devide ;
	private RelativeLayout send_ll;
	private TextView count_tv;
	private Handler handler;
	private GiftInfo giftInfo;
	private List<GiftInfo> giftInfos;
	/**
	 * Id of the running combo, where "0" means no combo. It is sent back with each combo tap and
	 * reset to "0" whenever the combo ends.
	 */
	private String mLoopId = "0";
	/**
	 * Highest combo id seen so far. The 6047 branch compares against it so mLoopId never moves
	 * back to an older id.
	 */
	private String mLoopIdTmp = "0";
	private LinearLayout ll_send_lianfa;
	private int bean;
	private int balance;
	private Button btn_lianfa_520;
	private Button btn_lianfa_999;
	private Button btn_lianfa_99;
	/**
	 * Count from the last sendGift call. The diamond-payment confirm reuses it so the retry sends
	 * the same quantity.
	 */
	private int mGiftNum = 1;
	private TextView tv_gift_choose_micro;
	private CommonUserEntity mliveUser;
	private List<GuestLiveSeatEntity> mAcceptGiftList;
	private CommDialog commDialog;
	
	public String getLoopId() {
		return mLoopId;
	}

	public void setLoopId(String mLoopId) {
		this.mLoopId = mLoopId;
	}

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	/**
	 * layoutInflater must be set before init(), because init() inflates the layout with it.
	 */
	public ChannelScrollSendGiftView(Context context) {
		super(context);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		initHandler();
		init();
	}

	public ChannelScrollSendGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		initHandler();
		init();
	}

	public String getToUid() {
		return toUid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	/**
	 * Inflates the gift layout into this view, binds the widgets and registers this view as their
	 * click listener. Both DAOs share the application's SQLite instance.
	 */
	public void init() {
		userconfigShareprefence = new UserconfigShareprefence(context);
		mesasgeDao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
		remoteMessageDao = new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(), context);
		layoutInflater.inflate(R.layout.include_view_sendgift_channel, this);
		
		//防止点击到下方的布局
		findViewById(R.id.fm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		viewpaper = (ViewPager) findViewById(R.id.viewpaper);
		// The pager starts at a fixed 176 dip converted to pixels. setHeight and setWidth can
		// change it later.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				Commtool.dip2px(context, 176.0F));
		viewpaper.setLayoutParams(params);
		pageControlView = (LinearLayout) findViewById(R.id.myPageControlView);
		viewpaper.setOnPageChangeListener(new GuidePageChangeListener());
		diamond_tv = (TextView) findViewById(R.id.diamond_tv);
		bean_tv = (TextView) findViewById(R.id.bean_tv);
		recharge_tv = (TextView) findViewById(R.id.recharge_tv);
		btn_send = (Button) findViewById(R.id.btn_send);
		send_ll = (RelativeLayout) findViewById(R.id.send_ll);
		count_tv = (TextView) findViewById(R.id.count_tv);
		
		send_ll.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		recharge_tv.setOnClickListener(this);
		
		ll_send_lianfa = (LinearLayout) findViewById(R.id.ll_send_lianfa);
		btn_lianfa_99 = (Button) findViewById(R.id.btn_lianfa_99);
		btn_lianfa_520 = (Button) findViewById(R.id.btn_lianfa_520);
		btn_lianfa_999 = (Button) findViewById(R.id.btn_lianfa_999);
		tv_gift_choose_micro = (TextView) findViewById(R.id.tv_gift_choose_micro);
		
		ll_send_lianfa.setOnClickListener(this);
		btn_lianfa_99.setOnClickListener(this);
		btn_lianfa_520.setOnClickListener(this);
		btn_lianfa_999.setOnClickListener(this);
		tv_gift_choose_micro.setOnClickListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);
		
		init = true;
	}
	
	public int getBalance() {
		return balance;
	}

	public int getBean() {
		return bean;
	}

	/**
	 * diamond_tv shows the balance argument and bean_tv shows the bean argument.
	 */
	public void setBalance(int balance,int bean) {
		this.balance = balance;
		this.bean = bean;
		diamond_tv.setText(balance+"");
		bean_tv.setText(bean+"");
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public boolean isInit() {
		return init;
	}

	public void setPop(ChannelSendGiftPopWindow pop) {
		mPop = pop;
	}

	/**
	 * Also derives toUid. insertGiftMsg reads mCallBackInfo after a successful send, so this must
	 * be called before sending.
	 */
	public void setToUserInfo(CommonUserEntity callBackInfo) {
		this.mCallBackInfo = callBackInfo;
		toUid =callBackInfo.getUid()+"";
	}
	
	/**
	 * The page count is the ceiling of gifts/8. For example, 19 gifts give 19%8=3, so 19/8+1=3
	 * pages holding 8, 8 and 3 gifts. po is the highlighted cell on page currentPage, and -1 means
	 * no highlight.
	 */
	public void setContent(List<GiftInfo> giftInfos,int currentPage,int po) {
		this.giftInfos = giftInfos;
		this.currentPage = currentPage;
		views = new ArrayList<View>();
		int num = giftInfos.size();
		int size;
		if(num%8 == 0)
		{
			size = giftInfos.size()/8;
		}
		else
		{
			size = giftInfos.size()/8+1;
		}
		pageControlView.removeAllViews();
		// The page indicator is added only when there is more than one page.
		if (size >1) {
			pageControl = new PageControl(context, size,
					Color.WHITE, 2);
			pageControl.setOnPageControlListener(this);
			pageControlView.addView(pageControl);
		}
		
		for (int i = 0; i < size; i++) {
			gift_devide = new ArrayList<GiftInfo>();
			int limit = 0;
			// The last page is clamped to the list end. With 19 gifts, page 2 gives 2*8+8=24>19,
			// so limit is 19 and y runs from 16 to 18.
			if(i*8+8>giftInfos.size())
				limit = giftInfos.size();
			else
				limit = i*8+8;
			for (int y = i*8; y < limit; y++) {
				gift_devide.add(this.giftInfos.get(y));
			}
			View view = LayoutInflater.from(context).inflate(
					R.layout.include_gift_gridview_live, null);
			MyGridView gridView = (MyGridView) view.findViewById(R.id.mygridview);
			ChannelGiftAdapter giftAdapter = new ChannelGiftAdapter(context,
					gift_devide,this,i);
			// Only the page being shown gets the highlighted cell.
			if(this.currentPage==i){				
				giftAdapter.setCurrent(po);
			}
			gridView.setAdapter(giftAdapter);
			views.add(view);
		}

		adapter = new AdvAdapter(views);
		viewpaper.setAdapter(adapter);
		viewpaper.setCurrentItem(currentPage);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
				// Reply to getGiftList, which builds its request with 6067. arg2 is stored as
				// diamond and arg1 as bean. The pages are then rebuilt on page 0 with nothing
				// selected.
				case 6067:
						giftInfos = (List<GiftInfo>)msg.obj;
						userconfigShareprefence.setValue_int("diamond", msg.arg2);
						userconfigShareprefence.setValue_int("bean", msg.arg1);
						setContent(giftInfos, 0,-1);
					break;

				// Reply to sendGift, which builds its request with 6047. The combo id is taken
				// from obj only when the int under "other_msg" equals 1. In every other case the
				// combo id is reset to "0".
				case 6047:
						int giftNum = msg.getData().getInt("other_msg");
						if(giftNum == 1)
						{
							mLoopId = (String) msg.obj;
							System.out.println(mLoopId+"===============get="+mLoopIdTmp);
							if(!giftInfo.isLoop())
								mLoopId = "0";
							else{
								// Keeps the larger id. If mLoopIdTmp is "7" and "5" arrives,
								// mLoopId stays "7". If "9" arrives, mLoopIdTmp becomes "9".
								if(Long.parseLong(mLoopId)<Long.parseLong(mLoopIdTmp))
									mLoopId = mLoopIdTmp;
								else
									mLoopIdTmp = mLoopId;
							}
						}
						else
							mLoopId = "0";
						
						System.out.println(mLoopId+"===============get="+giftNum);
						String callback = msg.getData().getString("other2_msg");
						// The combo button was disabled when the first send of a looping gift
						// started. A "0" under "other2_msg" turns it back on.
						if("0".equals(callback)){
							ll_send_lianfa.setEnabled(true);						
						}
						
						// In this reply arg1 is beans and arg2 is diamonds. Both are saved to
						// preferences and shown, and the sent gift is then recorded as a local
						// chat message.
						bean = msg.arg1;
						balance = msg.arg2;
						
						userconfigShareprefence.setValue_int("bean", bean);
						userconfigShareprefence.setValue_int("diamond", balance);
						setBalance(balance,bean);
						insertGiftMsg();
						
						startProgressTickAgain();
					break;

				// Combo countdown. Each tick shows the count and posts count-1 after 250 ms, so
				// starting at 20 it reaches 0 after about 5 seconds. At 0 the combo ends on the
				// server, the combo panel hides and the plain send button returns.
				case 1:
					int count = msg.arg1;
					if(count>0){		
						count_tv.setText(count+"");
						
						Message m = new Message();		
						m.what = 1;
						m.arg1 = count-1;
						handler.sendMessageDelayed(m, 250);
					}
					else
					{
						sendLoopBreak(mLoopId);
						
						send_ll.setVisibility(View.GONE);
						
						//倒计时结束后断开连送，恢复发送按钮
						btn_send.setVisibility(View.VISIBLE);
							mLoopId = "0";
					}
					break;
					
				// Errors from handleErrorInfo, where arg1 is the type argument. For 601, obj holds
				// two ints separated by ';'. For example, "-1;30" becomes showCanPayStone(-1,30),
				// which offers payment with diamonds only.
				case 100000:
						int code = msg.arg1;
						if(code == 601)
						{
							String error = (String) msg.obj;
							
							showCanPayStone(Integer.parseInt(error.split(";")[0]), Integer.parseInt(error.split(";")[1]));
						}
						else if(code == 600){
							showAccountDialog(600);
						}else{
							String str = (String) msg.obj;
							
							XiehouApplication.getInstance().showToast(str);
						}
						
						// A beginner gift leaves btn_send disabled while waiting, so after any
						// error it is shown and enabled again.
						if(giftInfo != null && giftInfo.getBeginnerGift() == 1)
						{
							btn_send.setVisibility(View.VISIBLE);
							btn_send.setEnabled(true);
						}
					break;
				}
			}
		};
	}

	/**
	 * Acts only when the first page is showing and the selected gift is null or a beginner gift.
	 * It requests a fresh list and keeps send disabled until that reply rebuilds the pages.
	 */
	private void startProgressTickAgain() {
		if(views.size()>0 && currentPage == 0){
			if(giftInfo==null || giftInfo.getBeginnerGift() == 1) {
					btn_send.setVisibility(View.VISIBLE);
					getGiftList();
					btn_send.setEnabled(false);
			}
		}
	}

	/**
	 * Asks the first page's adapter. Returns false when no pages are built yet.
	 */
	public boolean hasBeginnerGift(){
		boolean hasBeginnerGift = false;
		if(views!=null && views.size()>0 ){
			View v = views.get(0);
			MyGridView	gridView = (MyGridView) v.findViewById(R.id.mygridview);
			ChannelGiftAdapter giftAdapter = (ChannelGiftAdapter) gridView.getAdapter();
			hasBeginnerGift = giftAdapter.hasBeginnerGift();
		}
		return hasBeginnerGift;
	}
	
	/**
	 * Stops the first page adapter's timer and drops every pending handler message, including the
	 * countdown and any queued request results.
	 */
	public void cannelTimer() {
		if(views!=null && views.size()>0 ){
			View v = views.get(0);
			MyGridView	gridView = (MyGridView) v.findViewById(R.id.mygridview);
			ChannelGiftAdapter giftAdapter = (ChannelGiftAdapter) gridView.getAdapter();
			giftAdapter.cancelTimer();
		}
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Builds an outgoing record of msgType "16" with direction 1 and stores it locally. giftInfo
	 * and mCallBackInfo must both be set. The icon uses gift3Icon when it is valid and falls back
	 * to giftImage otherwise. The phrase "送出后" is stripped from the description.
	 */
	private void insertGiftMsg() {
		NotificationIQ message = new NotificationIQ();
		message.setDection(1);
		message.setM_id(Commtool.getRanUUID());
		message.setSendTime(Commtool.getCurrentdate());
		message.setFromUid(userconfigShareprefence.getValue("Uid", ""));
		message.setFromUsername(userconfigShareprefence.getValue("username", ""));
		message.setToUid(mCallBackInfo.getUid() + "");
		message.setToUsername(mCallBackInfo.getName());
		message.setDis("");
		message.setHead(mCallBackInfo.getHead());
		message.setMsgType("16");

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject
					.put("icon", Commtool.stringValid(giftInfo.getGift3Icon())?giftInfo.getGift3Icon():giftInfo.getGiftImage());
			jsonObject.put("name", giftInfo.getGiftName());
			jsonObject.put("giftType", 1);
			jsonObject.put("glamour", giftInfo.getAddGlamour());
			jsonObject.put("marryValue", giftInfo.getAddCloseValue());
			jsonObject.put("price", giftInfo.getGiftPrice());
			jsonObject.put("costType", giftInfo.getGiftUnit());
			jsonObject.put("backBeans", giftInfo.getAddIntegral());
			jsonObject.put("coin", giftInfo.getMobileCoin());
			jsonObject.put("detail", giftInfo.getGiftDes()!=null?giftInfo.getGiftDes().replace("送出后", ""):"");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		message.setBody(jsonObject.toString());
		mesasgeDao.insertMessage(message, false);
		remoteMessageDao.checkChattingMessageByuid(message);
		
	}
	
	/**
	 * 展示钻石支付赠送礼物对话框
	 */
	private void showCanPayStone(int bean, final int costJewel) {
		// With a positive diamond cost, the dialog offers to pay. A negative bean value lists only
		// diamonds, otherwise it lists beans plus diamonds. Confirming resends with the current
		// combo id and count, plus costJewel, which sendGift adds only because it is above 0. A
		// cost of 0 or less opens the bean recharge dialog instead.
		if(costJewel>0)
		{
			final CommDialog dialog = new CommDialog(context);
			StringBuffer  stringBuffer = new StringBuffer();
			if(bean<0)
			{
				stringBuffer.append("你的魔豆余额不足，是否使用");
				stringBuffer.append(costJewel);
				stringBuffer.append("钻石进行支付？");
			}
			else
			{
				stringBuffer.append("你的魔豆余额不足，是否使用");
				stringBuffer.append(bean);
				stringBuffer.append("魔豆+");
				stringBuffer.append(costJewel);
				stringBuffer.append("钻石进行支付？");
			}
			dialog.showDialogComm(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					//赠送礼物
					sendGift(mLoopId,costJewel,mGiftNum);
				}
			}, "魔豆余额不足", stringBuffer.toString(), context.getString(R.string.confirm), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			}, context.getString(R.string.cancel));
		}
		else
		{
			showAccountDialog(601);
		}
	}
	
	/**
	 * 展示充值对话框
	 * @param code 601 魔豆余额不足，其他 钻石余额不足
	 */
	private void showAccountDialog(int code) {
		// Created once and reused, so rechargeClickListener can dismiss the same instance.
		if(commDialog==null)
			commDialog = new CommDialog(context);
		commDialog.showAccountDialog(rechargeClickListener,code==601?"亲，你的魔豆不足，无法赠送，现在去充值？":"亲，你的钻石不足，无法赠送，现在去充值？","确定",code==601?"魔豆余额不足":"钻石余额不足");
	}
	
	/**
	 * 设置界面高度
	 */
	public void setHeight(int height) {
		// Changes the existing LayoutParams objects in place. The outer view must already have
		// LayoutParams or getLayoutParams returns null. The pager's params are set in init().
		ViewGroup.LayoutParams la = getLayoutParams();
		la.height = height;
		ViewGroup.LayoutParams lap = viewpaper.getLayoutParams();
		lap.height = height;
	}
	
	/**
	 * 设置界面宽度
	 */
	public void setWidth(int width) {
		ViewGroup.LayoutParams la = getLayoutParams();
		la.width = width;
		ViewGroup.LayoutParams lap = viewpaper.getLayoutParams();
		lap.width = width;
	}
	
	/**
	 * Serves the prebuilt page views. instantiateItem attaches the stored view and returns it as
	 * the key, which is why isViewFromObject compares by identity.
	 */
	class AdvAdapter extends PagerAdapter {
		private List<View> views = null;

		public AdvAdapter(List<View> views) {
			this.views = views;
		}

		public List<View> getViews() {
			return views;
		}

		public void setViews(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));

			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	private final class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Clears the highlight on the newly shown page and disables send until a gift is picked
		 * again through operation().
		 */
		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			pageControl.moveToPosition(position);
			btn_send.setEnabled(false);
			if(views.size()>0 ){
				View v = views.get(currentPage);
				MyGridView	gridView = (MyGridView) v.findViewById(R.id.mygridview);
				ChannelGiftAdapter giftAdapter = (ChannelGiftAdapter) gridView.getAdapter();		
				giftAdapter.setCurrent(-1);
				giftAdapter.notifyDataSetChanged();
			}
		}

	}
	@Override
	public void onPageControl(Object position) {

	}

	/**
	 * Stored only to be handed to the seat-choosing popup opened from tv_gift_choose_micro.
	 */
	public void setAcceptGiftData(CommonUserEntity liveUser,List<GuestLiveSeatEntity> acceptGiftList){
		mliveUser = liveUser;
		mAcceptGiftList = acceptGiftList;
	}
	
	/**
	 *获取礼物列表信息
	 */
	private void getGiftList() {
		// The reply comes back through despatch as type 6067. Both the stored Uid and lid must be
		// numeric strings, or Long.valueOf throws NumberFormatException.
		ChannelRequest channelRequest = new ChannelRequest(
				XiehouApplication.getInstance(), this, 6067);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid",
				Long.valueOf(userconfigShareprefence.getValue("Uid", "")));
		params.put("loginKey",
				userconfigShareprefence.getValue("loginCode", ""));
		params.put("channelId", Long.valueOf(lid));

		channelRequest.sendRequest(params, 0, null);
	}
	
	/**
	 * 赠送礼物
	 * 
	 * @param loopId 连送id，"0" 表示新的一次赠送
	 * @param jewel 使用的钻石数，大于0时才提交
	 * @param giftNum 赠送数量
	 */
	private void sendGift(String loopId,int jewel,int giftNum) {
		// The reply comes back as type 6047. giftInfo, lid and toUid must be set. Only a positive
		// jewel count adds costJewel, so -1 means beans only.
		ChannelRequest channelRequest = new ChannelRequest(XiehouApplication.getInstance(), this,
				6047);
		mGiftNum = giftNum;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", getUid());
		params.put("loginKey", userconfigShareprefence.getValue("loginCode", ""));
		params.put("channelId", Long.valueOf(lid));
		params.put("tid", Long.valueOf(toUid));
		params.put("giftCode", giftInfo.getGiftCode());
		params.put("loopId", Long.valueOf(loopId));
		params.put("giftNum", giftNum);
		if(jewel>0){			
			params.put("costJewel", jewel);
		}
		channelRequest.sendRequest(params,giftNum,loopId);
	}
	
	/**
	 * 发送断开连送
	 * @param loopId
	 */
	public void sendLoopBreak(String loopId)
	{
		// Does nothing for an empty or "0" id, so callers can call it without checking whether a
		// combo is running.
		if(StringUtils.isEmpty(loopId) || "0".equals(loopId))
		{
			return;
		}
		ChannelRequest channelRequest = new ChannelRequest(XiehouApplication.getInstance(), this, 6070);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", getUid());
		params.put("loginKey", userconfigShareprefence.getValue("loginCode", ""));
		params.put("loopId", loopId);
		channelRequest.sendRequest(params, current, loopId);
	}
	
	/**
	 * Throws NumberFormatException when no numeric Uid is stored, since the default is an empty
	 * string.
	 */
	public long getUid() {
		return Long.valueOf(userconfigShareprefence.getValue("Uid", ""));
	}
	
	public void setChooseMicroText(String text) {
		tv_gift_choose_micro.setText(text);	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Always starts a new send with combo id "0". A non-looping gift keeps the button usable.
		// A looping gift starts the 20-tick countdown and disables the combo button until a reply
		// with "0" re-enables it.
		case R.id.btn_send:
			if(giftInfo != null){
				sendGift("0",-1,1);
				handler.removeMessages(1);
				if(!giftInfo.isLoop()){
					btn_send.setEnabled(true);
					send_ll.setVisibility(View.GONE);
				}else{
					if(giftInfo.getBeginnerGift()==1){
						btn_send.setVisibility(View.VISIBLE);					
						btn_send.setEnabled(false);
						send_ll.setVisibility(View.GONE);
					} else {
						btn_send.setVisibility(View.GONE);
						send_ll.setVisibility(View.VISIBLE);
					}
					ll_send_lianfa.setEnabled(false);
					count_tv.setText("20");
					Message message = new Message();
					message.what = 1;
					message.arg1 = 20;
					handler.sendMessage(message);
				} 
			}
			break;
		case R.id.iv_close:
			//点击关闭礼物赠送界面
			if(mPop != null)
					mPop.setPopDissmiss();
			break;
		case R.id.recharge_tv:
			Intent it = new Intent(context, RechargeMainActivity.class);
			context.startActivity(it);
			break;
		case R.id.tv_gift_choose_micro:
			ChannelGiftChooseMicroPopupWindow popupWindow = new ChannelGiftChooseMicroPopupWindow(context,this,mliveUser,mAcceptGiftList);
			// Assumes the hosting context is a NewChannelActivity. Any other context fails the
			// cast.
			popupWindow.showPopup(((NewChannelActivity)context).rootView);
			break;
		// Continues the current combo with mLoopId and restarts the countdown at 20.
		// removeMessages first drops the old tick chain so two countdowns never run at once.
		case R.id.ll_send_lianfa:
			sendGift(mLoopId,-1,1);
			handler.removeMessages(1);
			Message message = new Message();
			message.what = 1;
			message.arg1 = 20;
			handler.sendMessage(message);
			break;
		case R.id.btn_lianfa_999:
			sendGiftByNum(999);
			break;
		case R.id.btn_lianfa_520:
			sendGiftByNum(520);
			break;
		case R.id.btn_lianfa_99:
			sendGiftByNum(99);
			break;
		default:
			break;
		}
	}

	/**
	 * Ends any running combo first, then sends the fixed count as a new send with combo id "0" and
	 * shows the plain send button again.
	 */
	private void sendGiftByNum(int giftNum) {
		sendLoopBreak(mLoopId);
		mLoopId = "0";
		handler.removeMessages(1);
		send_ll.setVisibility(View.GONE);
		sendGift(mLoopId,-1,giftNum);
		btn_send.setVisibility(View.VISIBLE);
	}

	@Override
	public void operation(int position, Object type, int currentPageNew) {
		if(StringUtils.isNotEmpty(mLoopId))
		{
			sendLoopBreak(mLoopId);
			mLoopId = "0";
		}
		
		current = currentPageNew*8+position;
		giftInfo = (GiftInfo) type;
		
			btn_send.setEnabled(true);
			btn_send.setVisibility(View.VISIBLE);
			handler.removeMessages(1);
			send_ll.setVisibility(View.GONE);
			
			if(currentPage != currentPageNew)
			setContent(giftInfos, currentPageNew,position);
			
			if(hasBeginnerGift() && giftInfo.getBeginnerGift() == 1 )
				userconfigShareprefence.setValue_int("channel_gift_tick_time", 0);
	}

	@Override
	public void despatch(Object result, Object other, Object other2, int type, int arg1, int arg2) {
		Message message = new Message();
		message.what = type;
		message.obj = result;
		Bundle data = new Bundle();
		data.putSerializable("other_msg", (Serializable) other);
		data.putSerializable("other2_msg", (Serializable) other2);
		message.setData(data);
		message.arg1 = arg1;
		message.arg2 = arg2;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String errorMsg, int type, int method) {
		Message message = new Message();
		message.what = 100000;
		message.obj = errorMsg;
		message.arg1 = type;
		message.arg2 = method;
		handler.sendMessage(message);
	}
}
