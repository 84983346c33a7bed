/*
 * Lets the user pick a gift for the talk post named by the "info" extra and pay for it, keeping
 * the gift list and wallet balance in step with the server. Each resume loads gifts and balances
 * as request 5069. A grid click opens TalkSendGiftDialog, and its confirm goes through showCheck
 * to sendAward as request 5070. Results come back through despatch and handleErrorInfo, which
 * repost them to mHandler. There a 601 failure leads to showCanPayStone, whose confirm resends the
 * same gift with a jewel top-up, and mSuccessed decides the result code that the back button
 * returns.
 */
package os.xiehou360.im.mei.activity.talk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.TalkOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.TalkAwardAccountInfo;
import com.cn.nortenex.andengine.model.TalkGiftInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommDialog;

public class TalkSendGiftActivity extends BaseActivity implements HttpMsg {
	private TextView mTvUsrName, mTvBalance;
	private ImageView mIvOwner;
	private GridView mGvGifts;
	private UserconfigShareprefence userconfigShareprefence;
	private GiftAdapter mGiftAdapter;

	private List<TalkGiftInfo> mGifts;
	private int mBalance = 0;
	private int mBalanceStone = 0;
	private boolean isStone = false;
	/**
	 * Set after any successful send and never reset, so back reports RESULT_OK if at least one
	 * gift went through.
	 */
	private boolean mSuccessed = false;
	private String mTalkId;
	/**
	 * Code of the gift being sent: set on confirm, reused for the top-up resend, and cleared once
	 * a send succeeds.
	 */
	private String mGiftCode = "";
	private ImageLoader mImageLoader;
	private boolean isStoneConfirm = false;
	private int mSencondStone = 0;
	private int mGiftPrice;
	private int mGiftPriceDiscount;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_send_gift);
		initData();
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only after creation, so gifts and balances are reloaded
		// whenever the screen returns to the front.
		getAwardInfo(true);
	}

	private void getAwardInfo(boolean isdialog){
		// With isdialog false only the inherited loading flag is set and setLoading is not called;
		// the silent reload after a successful send uses this path.
		if(isdialog){
			setLoading();
		}else {
			loading=true;
		}
		Map<String,String> map=new HashMap<String,String>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("dtId", mTalkId);
		new TalkOperation(this, this, "http://api.example/call.do?cmd=dongtai46.awardInfo").
		requestNewActions(5069, map);
	}

	/**
	 * Takes the two numbers from a 601 failure. A negative bean selects the jewel-only wording,
	 * and a costJewel of zero or less skips the prompt and shows account dialog 601 instead.
	 */
	private void showCanPayStone(int bean, final int costJewel){
		if(costJewel>0){
			final CommDialog dialog = new CommDialog(this);
			StringBuffer stringBuffer = new StringBuffer();
			if(bean<0){
				stringBuffer.append("你的魔豆余额不足，是否使用");
				stringBuffer.append(costJewel);
				stringBuffer.append("钻石进行支付？");
			}else {
				stringBuffer.append("你的魔豆余额不足，是否使用");
				stringBuffer.append(bean);
				stringBuffer.append("魔豆+");
				stringBuffer.append(costJewel);
				stringBuffer.append("钻石进行支付？");
			}
			dialog.showDialogComm(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Confirming resends the stored gift code with costJewel, and because that
					// value is nonzero sendAward adds the costJewel parameter.
					isStone = true;
					isStoneConfirm = true;
					mSencondStone = costJewel;
					sendAward(mGiftCode, costJewel);
				}
			},"魔豆余额不足",stringBuffer.toString(),getString(R.string.confirm),new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			},getString(R.string.cancel));
		}else {
			showAccountDialog(601);
		}
	}

	@SuppressLint("HandlerLeak") 
	private void initData(){
		mTalkId=getIntent().getStringExtra("info");
		mImageLoader=ImageLoader.getInstance(this);
		userconfigShareprefence = new UserconfigShareprefence(getApplicationContext());
		// Created in initData, which runs from onCreate, so the handler is bound to the main
		// thread and every UI update below runs there, whichever thread called despatch or
		// handleErrorInfo.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 52101:
					// arg1 holds the code passed to despatch. 5069 replaces mGifts with the
					// received list, which the adapter reads through the field, and takes the
					// balances from the serializable other_msg extra.
					if(msg.arg1==5069){
						setUnloading();
						mGifts = (List<TalkGiftInfo>) msg.obj;
						mGiftAdapter.notifyDataSetChanged();
						TalkAwardAccountInfo info = (TalkAwardAccountInfo) msg.getData().getSerializable("other_msg");
						mBalance = info.getBean();
						mBalanceStone = info.getJewel();
						mTvBalance.setText(Html.fromHtml("您的钱包余额：<font color='#E43123'>"+info.getJewel()+"</font>钻石，<font color='#E43123'>"+info.getBean()+"</font>魔豆"));
					}
					// A successful send clears the gift code, marks success for the back button
					// and reloads the balances without the loading dialog.
					if(msg.arg1==5070){
						mGiftCode = "";
						XiehouApplication.getInstance().showToast((String)msg.obj);
						mSuccessed = true;
						getAwardInfo(false);
					}
					break;
				case 52102:
					setUnloading();
					String error= (String) msg.obj;
					// For failures arg1 is the error code and arg2 the request number. A 601 on a
					// send carries "bean;jewel" in the message, so "30;5" gives
					// showCanPayStone(30, 5).
					if (msg.arg2==5070) {
						if (msg.arg1==601) {
							showCanPayStone(Integer.parseInt(error.split(";")[0]), Integer.parseInt(error.split(";")[1]));
						}else if (msg.arg1==600) {
							showAccountDialog(600);
						}else {
							XiehouApplication.getInstance().showToast(error);
						}
					}else {
						XiehouApplication.getInstance().showToast(error);
					}
					break;
				}
			}
		};
		// The adapter and the empty list must exist before initUI attaches the adapter to the
		// grid, which is why initData runs first in onCreate.
		mGiftAdapter=new GiftAdapter();
		mGifts=new ArrayList<TalkGiftInfo>();
	}

	private void initUI(){
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_tv.setText(R.string.talk_send_gift);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// The result only reports whether any gift was sent; the intent carries no extras.
				if (mSuccessed) {
					setResult(RESULT_OK, intent);
				}else {
					setResult(RESULT_CANCELED, intent);
				}
				finish();
			}
		});
		mIvOwner = (ImageView) findViewById(R.id.iv_talk_send_gift);
		mTvUsrName = (TextView) findViewById(R.id.tv_talk_send_gift);
		mImageLoader.download(getIntent().getStringExtra("talk_usr_uhead"), mIvOwner);
		mTvUsrName.setText(getIntent().getStringExtra("talk_usr_uname"));
		mTvBalance = (TextView) findViewById(R.id.tv_balance);
		mGvGifts = (GridView) findViewById(R.id.gv_sendgift);
		mGvGifts.setAdapter(mGiftAdapter);
		mGvGifts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mGifts directly, the same list the adapter reads, so the two
				// stay aligned after each reload.
				showSendGiftConfirm(mGifts.get(position));
			}
		});
	}

	class GiftAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mGifts.size();
		}

		@Override
		public Object getItem(int position) {
			return mGifts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
			// when convertView is null.
			if (convertView == null) {
				convertView= LayoutInflater.from(TalkSendGiftActivity.this).inflate(R.layout.listitem_send_gift, null);
				viewHolder=new ViewHolder();
				viewHolder.ivGift = (ImageView) convertView.findViewById(R.id.iv_talk_sendgift);
				viewHolder.tvGiftTitle = (TextView) convertView.findViewById(R.id.tv_talk_sendgift_title);
				viewHolder.tvGiftValue = (TextView) convertView.findViewById(R.id.tv_talk_sendgift_value);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder) convertView.getTag();
			}
			TalkGiftInfo model=mGifts.get(position);
			mImageLoader.download(model.getIcon(), viewHolder.ivGift, R.drawable.img_default);
			viewHolder.tvGiftTitle.setText(model.getName());
			String unit="";
			// Price unit "1" is labelled as beans and "2" as jewels; any other unit shows the bare
			// price.
			if (model.getPriceUnit().equals("1")) {
				unit="魔豆";
			}else if (model.getPriceUnit().equals("2")) {
				unit="钻石";
			}
			viewHolder.tvGiftValue.setText(model.getPrice()+unit);
			return convertView;
		}
	}

	class ViewHolder{
		TextView tvGiftTitle,tvGiftValue;
		ImageView ivGift;
	}

	private void showSendGiftConfirm(final TalkGiftInfo bean){
		final TalkSendGiftDialog dialog = new TalkSendGiftDialog(this);
		String unit = "";
		if (bean.getPriceUnit().equals("1")) {
			unit="魔豆";
		}else if (bean.getPriceUnit().equals("2")) {
			unit="钻石";
		}
		// The discount depends on the stored vipLevel. For the plain-user label mGiftPriceDiscount
		// is 0 and the text only advertises the member saving; otherwise the saving is taken off
		// the displayed price.
		int viplevel = userconfigShareprefence.getIntValue("vipLevel", 0);
		System.err.println(viplevel);
		String vip = Commtool.getVipText(viplevel);
		String disCountTxt = "";
		if("普通用户".equals(vip)){
			mGiftPriceDiscount = 0;
			disCountTxt = "会员用户最高可优惠" + bean.getPrice()*(100 - bean.getDiscount())/100 + unit;
		}else {
			// Integer maths truncates. Price 100 with discount 80 gives 100*20/100 = 20, so a
			// member sees 80; price 15 with discount 90 gives 150/100 = 1.
			mGiftPriceDiscount = bean.getPrice()*(100 - bean.getDiscount())/100;
			disCountTxt = vip + "已优惠" + mGiftPriceDiscount + unit;
		}
		dialog.showSendGiftConfirmDialog(bean.getName(),bean.getIcon(),(bean.getPrice() - mGiftPriceDiscount) + unit,disCountTxt,"魅力+"+bean.getMobileGlamour()+" ，魅点+ "+bean.getMobileCoin()+"，亲密+"+bean.getMobileMarry()+"",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Stored before sending so that a later 601 top-up can resend the same
						// gift.
						mGiftCode = bean.getGiftCode();
						showCheck(bean);
					}
				});
	}

	private void showCheck(TalkGiftInfo bean){
		mGiftPrice = bean.getPrice();
		if (bean.getPriceUnit().equals("1")) {
			isStone=false;
		}else if (bean.getPriceUnit().equals("2")) {
			isStone=true;
		}
		// The first attempt passes 0, so no costJewel is sent; a jewel amount is only added after
		// the user accepts the top-up prompt.
		sendAward(bean.getGiftCode(), 0);
	}

	private void sendAward(String giftCode, int sencondStone){
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("dtId", mTalkId);
		map.put("giftCode", giftCode);
		if(sencondStone != 0){
			map.put("costJewel", sencondStone);
		}		
		new TalkOperation(this, this, "http://api.example/call.do?cmd=dongtai46.doAward").
		requestNewActionsObject(5070, map);
	}

	@Override
	public void despatch(Object result, Object otherMsg,Object other2Msg, int code, int action, int flag) {
		// Results are repacked as a 52101 message, with code in arg1, action in arg2, result in
		// obj and the two extra objects in the bundle; the casts require those extras to be
		// Serializable or null.
		Message msg=new Message();
		msg.what=52101;
		msg.arg1=code;
		msg.arg2=action;
		msg.obj=result;
		Bundle bundle=new Bundle();
		bundle.putSerializable("other_msg", (Serializable)otherMsg);
		bundle.putSerializable("other2_msg", (Serializable)other2Msg);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String msg, int code, int action) {
		// Failures become 52102 messages with the code in arg1, the action in arg2 and the text in
		// obj.
		Message megg=new Message();
		megg.what=52102;
		megg.arg1=code;
		megg.arg2=action;
		megg.obj=msg;
		mHandler.sendMessage(megg);
	}
}
