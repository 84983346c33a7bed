/*
 * Shows the detail page for a scene passed in as the "info" extra, either as a priced list of
 * props to buy or as a VIP scene description with an open-VIP button. The first request is car
 * detail (5304) or VIP scene detail (5305), chosen by isCar. The network callback despathMsg wraps
 * each result into a Message (what 52101 for details, 52111 for purchases) and posts it to
 * mHandler, so handleMsg fills the views on the handler's thread. A purchase runs from a row's buy
 * button through a confirm dialog to sendData(2), then to a 52111 message that shows the result
 * and may start a file download.
 */
package os.xiehou360.im.mei.activity.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.GiftPropOperation;
import com.cn.nortenex.andengine.entity.ScenceOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Gift_Trade;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.GiftInfoExtra;
import com.cn.nortenex.andengine.model.ScenceInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.activity.vip.VipBuyActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.GuessHandDownLoader;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.MyListview;

/**
 * 特殊道具详情界面
 * 
 */
public class PropDetailActivity extends AlinBaseActivity implements HttpMsg_Gift_Trade {
	
	// 数据
	private MyAdapter  mAdapter;//适配器
	/**
	 * This same list object is handed to MyAdapter, so clearing and refilling it in place followed
	 * by notifyDataSetChanged refreshes the rows without a new adapter.
	 */
	private List<GiftInfo>  mList;//道具列表
	/**
	 * Chooses both the request (car detail vs. VIP scene detail) and whether the bottom bar is
	 * hidden; read from the intent in initData.
	 */
	private boolean  isCar = false;//是否是座驾详情界面
	private GuessHandDownLoader  mGuessHandDownLoader;//等级享用文件下载
	private CommDialog  mCommDialog;//通用对话框
	private ScenceInfo  parentInfo;//父场景
	private String  mScenceName;//场景名称
	/**
	 * Holds the VIP scene code from the 5305 reply; it is passed as the "id" extra when opening
	 * VipBuyActivity, and stays 0 if no 5305 reply arrived.
	 */
	private int  vipLevel = 0;//VIp等级
	/**
	 * Row icons by position; getView clamps the index to 3, so every row past the fourth reuses
	 * the last icon.
	 */
	private int[] imageRes = new int[] { R.drawable.icon_1month_96,
			R.drawable.icon_3month_96, R.drawable.icon_6month_96,
			R.drawable.icon_12month_96};
	
	// 控件
		private ListView mListView;
		private ImageView  mImgDecIV;//装饰图片
		private TextView  mTvScenceTips;//场景描述文本
		private TextView  mTvScenceName;//场景名称显示文本
		private TextView  mTvScenceOrder;//会员日期
		private TextView  mTvScenceVipType;//开通VIP类型
		private LinearLayout  mAllLL;//所有内容的LinearLayout
		private Button mBtnOpenVip;//开通vip按钮
		
	// 标志位
	private boolean  mNeedReflush = false;

	@Override
	protected void setContView() {
		// parentInfo is required later by initView (title) and by every request (scene code), so
		// without it the activity finishes instead of inflating a layout.
		parentInfo = (ScenceInfo) getIntent().getSerializableExtra("info");
		if(parentInfo != null)
			setContentView(R.layout.activity_prop_detail);
		else
			finish();
	}

	@Override
	protected void initData() {
		mScenceName = getIntent().getStringExtra("type");
		isCar = getIntent().getBooleanExtra("没有更多数据", false);
		
		mList = new ArrayList<GiftInfo>();
		mAdapter = new MyAdapter(mList, PropDetailActivity.this);
		mGuessHandDownLoader = new GuessHandDownLoader(this);
		mCommDialog = new CommDialog(this);
	}

	@Override
	protected void initView() {
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText(parentInfo.getName());
		
		// 装饰图片
		mImgDecIV = (ImageView)findViewById(R.id.prop_detail_iv);
		mImgDecIV.setScaleType(ImageView.ScaleType.FIT_XY);
		// 说明文本
		mTvScenceTips = (TextView) findViewById(R.id.prop_detail_tv);
		// 名称文本
		mTvScenceName = (TextView) findViewById(R.id.prop_name_tv);
		// 有效期文本
		mTvScenceOrder = (TextView) findViewById(R.id.tv_prop_order); 
		// 可用vip类型
		mTvScenceVipType = (TextView) findViewById(R.id.tv_prop_vip_type);
		// 开通按钮
		mBtnOpenVip = (Button) findViewById(R.id.btn_open_vip);
		// 总的布局
		mAllLL = (LinearLayout) findViewById(R.id.prop_detail_ll);
		
		mListView = (MyListview) findViewById(R.id.prop_detail_lv);
		mListView.setAdapter(mAdapter);
		
		mBtnOpenVip = (Button) findViewById(R.id.btn_open_vip);
		mBtnOpenVip.setOnClickListener(this);
		
		// The bottom bar shows only for non-car pages whose intent sets "other_msg" to true; a car
		// page always hides it.
		if(isCar || !getIntent().getBooleanExtra("other_msg", false))
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		else
			findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
	}

	@Override
	protected void sendFirstData() {
		// Always starts with type 1, which picks the car or VIP-scene endpoint from isCar.
		sendData(1);
	}

	@Override
	protected void handleMsg(Message msg) {
		// Any message that reaches the handler ends the loading state started in sendData,
		// including error replies.
		hideLoading();
		Bundle bundle = msg.getData();
		
		switch (msg.what) {
		case 52101:
			switch (msg.arg1) { 
			case 5304://特殊道具列表
				if(bundle == null) {
					showToastNomal();
					return;
				}
				List<GiftInfo> info = (List<GiftInfo>) bundle.getSerializable("info");
				GiftInfoExtra extra = (GiftInfoExtra) bundle.getSerializable("other_msg");
				// The list reply is accepted only with exactly four items; any other size leaves
				// the page unchanged and the content layout hidden.
				if(info.size() != 4)
					return;
				
				mTvScenceName.setText(mScenceName);
				mTvScenceOrder.setText("购买期内有效");
				mTvScenceTips.setText(extra.getGiftDes());
				ImageLoader.getInstance(this).loadWidthoutResource(extra.getGiftImage(), mImgDecIV);
				mAllLL.setVisibility(View.VISIBLE);
				mList.clear();
				mList.addAll(info);
				// The special-prop page has no VIP purchase, so the open-VIP button and VIP-type
				// row are hidden after the list is shown.
				changeView(1);
				
				findViewById(R.id.btn_open_vip).setVisibility(View.GONE);
				findViewById(R.id.ll_vip_type).setVisibility(View.GONE);
				break;
			case 5305://会员场景详情
				ScenceInfo info1 = (ScenceInfo) bundle.getSerializable("info");
				ImageLoader.getInstance(this).loadWidthoutResource(info1.getImgurl(),mImgDecIV);
				mAllLL.setVisibility(View.VISIBLE);
				
				mTvScenceName.setText(mScenceName);
				mTvScenceTips.setText(info1.getDetail());
				mTvScenceOrder.setText("会员期内有效");
				// Only three scene codes set a VIP-type text; for any other code the text view
				// keeps its layout default.
				if(info1.getVipSceneCode() == 14037)
					mTvScenceVipType.setText("会员免费使用");
				else if(info1.getVipSceneCode() == 14041)
					mTvScenceVipType.setText("黄金以上会员专享");
				else if(info1.getVipSceneCode() == 14045)
					mTvScenceVipType.setText(Commtool.getVipText(info1.getVipSceneCode())+"专享");
				
				mBtnOpenVip.setText("开通" + Commtool.getVipText(info1.getVipSceneCode()));
				// Saved so that gotoOpenVip can pass the same code that labelled the button.
				vipLevel = info1.getVipSceneCode();
				changeView(1);
				// A VIP scene shows only the description and open button, so the prop list and
				// bottom divider are removed.
				findViewById(R.id.prop_detail_lv).setVisibility(View.GONE);
				findViewById(R.id.view_bottom).setVisibility(View.GONE);
				break;
			case 1612:
				// Marks that the caller must refresh, which goBack turns into RESULT_OK.
				mNeedReflush = true;
				showToast((String)msg.obj);
				break;
			}
			break;
		case 52102:
			// Codes 600 and 601 go to the account dialog; any other error shows the bundle's
			// "error_msg" or the default text.
			if(msg.arg1 == 601 || msg.arg1 == 600) 
				showAccountDialog(msg.arg1);
			else {
				String error = bundle.getString("error_msg", "请求失败，请稍后再试...");
				showToast(error);
			}
			break;
		case 52111://购买道具结果
			if(bundle == null){
				showToastNomal();
				return;
			}
			String obj = (String)msg.obj;
			showToast(obj);
			// Set on every successful purchase, independent of mNeedReflush, so the store
			// refreshes its balance whichever way the user leaves.
			setResult(RESULT_OK); // 返回（标题栏或返回键）时道具商城刷新余额
			
			obj = bundle.getString("info");
			// arg1 comes from otherMsg when it is an Integer, else it is 0; only a non-zero type
			// triggers a download of the file named by "info".
			int type = msg.arg1;
			if (type != 0)
				mGuessHandDownLoader.getFile(obj, type);// 下载
			break;
		}
		
	}

	/**
	 * 退出及返回按钮处理
	 */
	private void goBack() {
		// 如果需要更新界面，则intent回传消息
		if (mNeedReflush) {
			// An empty intent is enough; the caller only checks the result code.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK)
			goBack();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void clickHandle(View view) {
		switch (view.getId()) {
		case R.id.title_left_tv:// 返回
			goBack();
			break;
		case R.id.btn_open_vip:// 开通会员
			gotoOpenVip();
			break;
		}

	}
	
	/**
	 * 开通vip
	 */
	private void gotoOpenVip() {
		Intent intent=new Intent(PropDetailActivity.this,VipBuyActivity.class);
		// If the 5305 reply never arrived, this passes 0.
		intent.putExtra("id", vipLevel);
		startActivity(intent);
	}

	@Override
	protected void changeView(int type) {
		switch (type) {
		case 1:
			mAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	/**
	 * 发送数据
	 * 
	 * @param type
	 *            :1.获取道具特殊道具详情
	 */
	private void sendData(int type) {
		sendData(type, null);
	}

	/**
	 * 发送数据
	 * */
	private void sendData(int type, GiftInfo info) {
		showLoading();
		Map<String, Object> map;
		switch (type) {
		case 1://特殊道具列表
			// Both branches send the same uid and parent scene code; only the endpoint and the
			// reply code (5304 or 5305) differ, and that code picks the branch in handleMsg.
			if(isCar) {
				map = new HashMap<String, Object>();
				map.put("uid", selfUid);
				map.put("parentCode", parentInfo.getSceneCode());
				new ScenceOperation(this, this, "http://api.app.example/call.do?cmd=gift.carDetail").requestActions(5304, map, 1);
			}else {
				map = new HashMap<String, Object>();
				map.put("uid", selfUid);
				map.put("parentCode", parentInfo.getSceneCode());
				new ScenceOperation(this, this, "http://api.app.example/call.do?cmd=gift.vipSceneDetail").requestActions(5305, map, 1);
			}
			break;
		case 2:// 购买道具
			// urlType is also passed to handleErrorInfo in despathMsg, so after a purchase errors
			// report 1612.
			urlType = 1612;
			GiftPropOperation giftOpera = new GiftPropOperation(this, this,
					urlType, false);
			// info must be non-null here; only showCommDlg calls this branch, with the row's
			// GiftInfo.
			giftOpera.getBuyProp(selfUid, info.getGiftCode(), selfPassword);
			break;
		}
	}
	
	/**
	 * 通用对话框
	 * @param info GiftInfo购买的礼物道具 
	 */
	private void showCommDlg(final GiftInfo info) {
		String unit;
		// Unit 2 means diamonds; every other value, including 0, is shown as magic beans, matching
		// the list rows.
		if(info.getGiftUnit() == 2)
			unit = "钻石";
		else 
			unit = "魔豆";
		String date = info.getGiftName();
		// Keeps the text before "服务期"; for a name "X服务期Y" date becomes "X", and a name without it
		// adds nothing to the prompt.
		if(date.contains("服务期"))
			date = date.substring(0, date.indexOf("服务期"));
		else
			date = "";
		mCommDialog.showDialogComm(
				// 购买按钮事件监听
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The request is sent before the dialog closes; the result comes back
						// through despathMsg as a 52111 message.
						sendData(2, info);
						mCommDialog.dismiss();
					}
				}, null, "确定花费" + info.getGiftPrice() + unit + "购买"+ date 
				+ parentInfo.getName() + "吗？",	"购买", null);
	}

	@Override
	public void despatch(int handlerType, int controlCode, int requestType,
			int code) {
		
	}

	@Override
	protected void despathMsg(Object handlerInfo, Object otherMsg,
			Object obj, int handlerType, int controlCode, int requestType) {
		// Four detail codes share one path: the payload goes under "info" and otherMsg under
		// "other_msg", with the code in arg1 so handleMsg can pick the branch.
		switch(handlerType) {
			case 1609://场景详情
			case 2104://道具列表
			case 5304://特殊道具列表
			case 5305://会员特权详情
				// A null payload is reported as a generic failure and nothing is posted, so the
				// loading state is cleared only by that error path.
				if (handlerInfo == null) {
					handleErrorInfo("请求失败，请稍后再试...", 0, urlType);
					return;
				}

				Bundle b1 = new Bundle();
				Message msg1 = new Message();
				msg1.what = 52101;

				b1.putSerializable("info", (Serializable) handlerInfo);
				b1.putSerializable("other_msg", (Serializable) otherMsg);
				msg1.setData(b1);
				msg1.arg1 = handlerType;
				msg1.arg2 = controlCode;
				mHandler.sendMessage(msg1);
				break;
			case 1612://购买道具
				Message msg = new Message();
				msg.what = 52111;
				msg.obj = handlerInfo;
				// Only an Integer otherMsg sets the download type; anything else leaves arg1 at 0,
				// which skips the download.
				if(otherMsg != null && otherMsg instanceof Integer)
					msg.arg1 = (Integer)otherMsg;
				Bundle b = new Bundle();
				// obj is the download target that handleMsg reads back under "info".
				b.putSerializable("info", (Serializable) obj);
				msg.setData(b);
				mHandler.sendMessage(msg);
				break;
		}
	}

	@Override
	public void handlerTradeError(Object json, int errCode, int tradeType,
			int vipType, int eventId) {
		
	}
	
	/**
	 * 列表数据适配器
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Shares the activity's mList, so changes to that list show after notifyDataSetChanged.
		 */
		private List<GiftInfo> listData;
		private LayoutInflater mInflater;
		
		MyAdapter(List<GiftInfo> datas,Context context){
			listData = datas;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return (listData == null) ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the GiftInfo; click handlers read listData directly
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			MyHolder holder;
			// Rows are inflated once and their views cached in a MyHolder tag; recycled rows reuse
			// the cached holder.
			if(convertView == null) {
				holder = new MyHolder();
				convertView = mInflater.inflate(R.layout.include_prop_detail_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.item_prop_detail_iv);
				holder.name = (TextView) convertView.findViewById(R.id.item_prop_detail_name);
				holder.price = (TextView) convertView.findViewById(R.id.item_prop_detail_price);
				holder.priceSave = (TextView) convertView.findViewById(R.id.item_prop_detail_save);
				holder.buyBtn = (TextView) convertView.findViewById(R.id.item_prop_detail_btn);
				convertView.setTag(holder);
			}else
				holder = (MyHolder) convertView.getTag();
			
			// Guards against a position past the end; such a row is returned without being filled.
			if(listData != null && pos <= listData.size() - 1) {
				GiftInfo info = listData.get(pos);
				if(info != null) {
					// Position 0..3 maps to the matching icon; position 5 maps to index 3.
					holder.img.setBackgroundResource(imageRes[(pos <= 3) ? pos :3]);
					holder.name.setText(info.getGiftName());
					String unit;
					if(info.getGiftUnit() == 2)
						unit = "钻石";
					else 
						unit = "魔豆";
					
					holder.price.setText(info.getGiftPrice() + unit);
					// The saving line shows only when getSave passes Commtool.stringValid;
					// otherwise it is hidden so a recycled row does not keep an old value.
					if(Commtool.stringValid(info.getSave())) {
						holder.priceSave.setVisibility(View.VISIBLE);
						holder.priceSave.setText("节省" + info.getSave() + unit);
					} else
						holder.priceSave.setVisibility(View.GONE);
					
					holder.buyBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 弹出购买对话框
							GiftInfo info = listData.get(pos);
							showCommDlg(info);
						}
					});
				}
			}
			
			return convertView;
		}
		
		class MyHolder {
			ImageView img;
			TextView name;
			TextView price;
			TextView priceSave;
			TextView buyBtn;
		}
	}
}
