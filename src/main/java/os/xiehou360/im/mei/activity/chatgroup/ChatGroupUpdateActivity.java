/*
 * Shows one of two lists, chosen by the "type" extra. With 0, the user picks one of five report
 * reasons and confirms to report the group. Otherwise the list holds the larger group sizes open
 * to the stored VIP level, and each row opens a dialog that leads to VipBuyActivity. The lists
 * mGroupType, mVipType, mVipCode and mGroupMem share indices, so a row position picks a label, a
 * caption, a level code and a member count together. Network results reach despatch or
 * handleErrorInfo and are posted to mHandler, which shows toasts and closes the screen after a
 * successful report; a "buy_successed" broadcast also closes it.
 */
package os.xiehou360.im.mei.activity.chatgroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ReportOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.vip.VipBuyActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommDialog;

/**
 * 群聊举报 / 升级人数界面
 * 
 * @ClassName: ChatGroupUpdateActivity
 * 
 */
public class ChatGroupUpdateActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg, IBroadcastReceiveListener {

	private ListView mLvListView;
	private ChatGroupUpdateAdapter mAdapter;
	/**
	 * mSctPostion stays -1 until a report row is tapped. The confirm button stays disabled until
	 * then, so the button never passes -1 to sendReport.
	 */
	private int mType, mSctPostion = -1;
	private List<String> mReport;
	private List<String> mGroupType, mVipType;
	private List<Integer> mGroupMem, mVipCode;
	private TextView mTvTitleNotice;
	private String mGroupId;
	/**
	 * Stays 0 unless the stored level matches one of the two values checked in initUI.
	 * showVipNotice compares it with 14037 to choose between upgrade and open wording.
	 */
	private int mVipCurrent = 0;
	private CommDialog mDialog = null;
	private Handler mHandler;
	private BaseReceiver mBaseReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatgroup_update_opt);
		// A "type" of 0, which is also the default when the extra is absent, selects report mode;
		// any other value selects upgrade mode.
		mType = getIntent().getIntExtra("type",0);
		mGroupId = getIntent().getStringExtra("group_id");
		mBaseReceiver = new BaseReceiver(this, this);
		// Registers for the purchase broadcast handled in onReceive, which closes this screen.
		mBaseReceiver.register(new String[] { "buy_successed" });
		mReport = Arrays.asList(new String[] { "色情低俗", "赌博", "政治敏感", "欺诈骗钱", "违法（暴力恐怖、违禁品等）" });
		mGroupType = new ArrayList<String>();
		mVipType = new ArrayList<String>();
		mVipCode = new ArrayList<Integer>();
		mGroupMem = new ArrayList<Integer>();
		
		initHandler();
		initUI();
	}

	/**
	 * The no-argument Handler binds to the thread that creates it, here the main thread in
	 * onCreate. A what of 100000 carries error text from handleErrorInfo, and 1405 matches the
	 * request code given to ReportOperation in sendReport.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 100000:
					XiehouApplication.getInstance().showToast((String) msg.obj);
					break;
				case 1405:
					XiehouApplication.getInstance().showToast("举报成功，我们将尽快核实处理。");
					finish();
					break;
				}
			}
		};
	}

	private void initUI() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		mTvTitleNotice = (TextView) findViewById(R.id.tv_title_notice);
		mLvListView = (ListView) findViewById(R.id.listview);
		// In report mode the confirm button starts disabled, and the first row tap enables it.
		if (mType == 0) {
			title_tv.setText("举报群聊");
			mTvTitleNotice.setText("请选择举报类型");
			title_right_tv.setEnabled(false);
			title_right_tv.setText(R.string.sure);
			title_right_tv.setVisibility(View.VISIBLE);
		} else {
			title_tv.setText("升级群聊人数");
			mTvTitleNotice.setText("请选择升级群聊类型");
			title_right_tv.setVisibility(View.GONE);
			// The stored "vipLevel" decides which rows appear. Each branch appends to all four
			// lists in the same order, so index i describes one option in each list.
			UserconfigShareprefence userconfigShareprefence = new UserconfigShareprefence(this);
			int vipLevel = userconfigShareprefence.getIntValue("vipLevel", 0);
			// At 14037 the rows offer codes 14041 and 14045, and at 14041 only 14045. Any other
			// value, including the default 0, offers all three. For example, vipLevel 14041 gives
			// a single row "500人群聊" with code 14045 and 500 members.
			if(vipLevel == 14037){
				mVipCurrent = vipLevel;
				mGroupType.add("200人群聊");
				mGroupType.add("500人群聊");
				mVipType.add("（黄金会员以上）");
				mVipType.add("（钻石会员专属）");
				mVipCode.add(14041);
				mVipCode.add(14045);
				mGroupMem.add(200);
				mGroupMem.add(500);
			}else if(vipLevel == 14041){
				mVipCurrent = vipLevel;
				mGroupType.add("500人群聊");
				mVipType.add("（钻石会员专属）");
				mVipCode.add(14045);
				mGroupMem.add(500);
			}else{
				mGroupType.add("100人群聊");
				mGroupType.add("200人群聊");
				mGroupType.add("500人群聊");
				mVipType.add("（会员可升级）");
				mVipType.add("（黄金会员以上）");
				mVipType.add("（钻石会员专属）");
				mVipCode.add(14037);
				mVipCode.add(14041);
				mVipCode.add(14045);
				mGroupMem.add(100);
				mGroupMem.add(200);
				mGroupMem.add(500);
			}
			
		}
		mAdapter = new ChatGroupUpdateAdapter(this, mType);
		mLvListView.setAdapter(mAdapter);
		mLvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In report mode a tap only records and highlights the choice. In upgrade mode it
				// reads the member count and level code at the same index and opens the notice
				// dialog.
				if (mType == 0) {
					mSctPostion = position;
					mAdapter.setSelect(position);
					title_right_tv.setEnabled(true);
				} else {
					showVipNotice(mGroupMem.get(position), mVipCode.get(position));
				}
			}
		});
		
	}

	/**
	 * Reuses one CommDialog across taps. The message and both button labels switch on mVipCurrent
	 * >= 14037: when it is 0 they use "开通" wording, otherwise "升级". Confirm opens VipBuyActivity
	 * with the chosen level code as "id" and from_chatgroup set to true.
	 */
	@SuppressWarnings("deprecation")
	private void showVipNotice(int max, final int vip) {
		if(mDialog == null){
			mDialog = new CommDialog(this);
		}
		mDialog.showDialogComm2(
				new android.view.View.OnClickListener() {
					public void onClick(View v) {
						mDialog.dismiss();
						Intent intent = new Intent(ChatGroupUpdateActivity.this, VipBuyActivity.class);
						intent.putExtra("id", vip);
						intent.putExtra("from_chatgroup", true);
						startActivity(intent);
					}
				}, mVipCurrent >= 14037?"升级"+max+"人群聊需升级"+Commtool.getVipText(vip)+"，是否升级":"升级"+max+"人群聊需开通"+Commtool.getVipText(vip)+"，是否开通", 
				// CANCEL
				new android.view.View.OnClickListener() {
					public void onClick(View v) {
						mDialog.dismiss();
					}
				}, "取消", mVipCurrent >= 14037?"升级":"开通", mVipCurrent >= 14037?"升级"+Commtool.getVipText(vip):"开通"+Commtool.getVipText(vip));
	}

	/**
	 * Reads the activity's lists directly. Type is fixed at construction, and mSctPos holds the
	 * highlighted report row, with -1 meaning none.
	 */
	class ChatGroupUpdateAdapter extends BaseAdapter {
		private int mSctPos = -1, Type;
		private LayoutInflater mInflater;

		public ChatGroupUpdateAdapter(Context context, int type) {
			Type = type;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Redraws every row so that the previously ticked row loses its red tick.
		 */
		public void setSelect(int position) {
			mSctPos = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return Type == 0 ? mReport.size() : mGroupType.size();
		}

		@Override
		public Object getItem(int position) {
			return Type == 0 ? mReport.get(position) : mGroupType.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only once
			// for each inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_chatgroup_update, null);
				holder.mainText = (TextView) convertView
						.findViewById(R.id.tv_main_text);
				holder.auxiText = (TextView) convertView
						.findViewById(R.id.tv_auxi_text);
				holder.selectIv = (ImageView) convertView
						.findViewById(R.id.iv_select);
				holder.divView1 = convertView
						.findViewById(R.id.view_div1);
				holder.divView2 = convertView
						.findViewById(R.id.view_div2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (Type == 0) {
				holder.mainText.setText(mReport.get(position));
				holder.auxiText.setVisibility(View.INVISIBLE);
				holder.selectIv.setImageResource(R.drawable.ic_tick_selected);
				holder.selectIv.setVisibility(View.VISIBLE);
				// Only the row at mSctPos gets the red circle; every other report row gets the
				// empty circle.
				holder.selectIv
						.setImageResource(mSctPos == position ? R.drawable.icon_tick_circle_red
								: R.drawable.icon_tick_circle_un);
			} else {
				holder.mainText.setText(mGroupType.get(position));
				holder.auxiText.setText(mVipType.get(position));
				holder.selectIv.setImageResource(R.drawable.add_go);
			}

			// The last row shows divView1 and hides divView2, and every other row does the
			// reverse. With the five report reasons, position 4 is the last row.
			if (position == getCount() - 1) {
				holder.divView1.setVisibility(View.VISIBLE);
				holder.divView2.setVisibility(View.GONE);
			} else {
				holder.divView1.setVisibility(View.GONE);
				holder.divView2.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			View divView1, divView2;
			TextView mainText, auxiText;
			ImageView selectIv;
		}
	}

	/**
	 * position must be a valid index into mReport. Sends request type 17 with the user id, the
	 * login key, the group id as tid and the chosen reason text as des. The result returns through
	 * despatch with what 1405, or through handleErrorInfo.
	 */
	private void sendReport(int position) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", 17);
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("tid", mGroupId);
		map.put("des", mReport.get(position));
		ReportOperation op = new ReportOperation(this, ChatGroupUpdateActivity.this,
				1405);
		op.requestActions(map);
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int type,
			int arg1, int arg2) {
		// Copies the callback values into a Message so the handling runs in
		// mHandler.handleMessage. The result type becomes what and selects the handler case.
		Message msg = new Message();
		msg.what = type;
		msg.obj = object;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		// Always tags the message 100000 so the handler toasts err; the failing task type travels
		// in arg1.
		Message msg = new Message();
		msg.obj = err;
		msg.what = 100000;
		msg.arg1 = type;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		// This button is visible only in report mode, so it is reached only after a row has been
		// selected.
		case R.id.title_right_tv:
			sendReport(mSctPostion);
			break;
		}
	}

	@Override
	public void onReceive(Intent intent) {
		// Closes the screen after the purchase broadcast registered in onCreate.
		if("buy_successed".equals(intent.getAction())){
			finish();
		}
	}

}
