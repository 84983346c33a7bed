/*
 * Shows a channel's detail screen and lets the user follow, report, edit, push or broadcast to it.
 * onCreate reads the channel id from the "id" extra, builds the views, creates the handler, then
 * asks for the details (request 6045). It takes the broadcast type from the "other_msg" extra, or
 * else fetches a type list (1701) and keeps the entry of type 15. Network callbacks (despatch,
 * handleErrorInfo and the BroadcastOperation listener) turn each reply into a Message whose what
 * is the request code, so all view updates run in mHandler on the main thread. A
 * "com.xiehou.channel.info.update" broadcast requests the details again, and setUI refreshes the
 * screen in place.
 */
package os.xiehou360.im.mei.activity.channel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.entity.BroadcastOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.HttpMsg_Broadcast;
import com.cn.nortenex.andengine.model.BroadcastTypeInfo;
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.ChannelMember;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.ChannelDetailItemAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.MyListview;
import os.xiehou360.im.mei.widget.UserNameTextView;

/**
 * 频道详情
 * 
 */
@SuppressLint("HandlerLeak")
public class ChannelDetailActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg, IBroadcastReceiveListener, AdapterView.OnItemClickListener {

	/**
	 * Every reply is routed through here, keyed by msg.what: 6045, 6046, 6105, 6068 and 1701 are
	 * request codes, and 100000 marks an error.
	 */
	private Handler mHandler;

	/**
	 * Sent as channelId in every request; sendPushInfo parses it with Long.valueOf, so a
	 * non-numeric id throws there.
	 */
	private String mChannelId;

	/**
	 * Null until the first 6045 reply arrives; the title-right click checks for that before
	 * reading it.
	 */
	private ChannelInfo mChannelInfo;
	// 头像
	private ImageView mIvHead;
	// 名称
	private UserNameTextView mName;
	// 关注数
	private TextView mTvAttNum;
	/**
	 * Today's share of the follower count, set from getFollowedNumToday.
	 */
	private TextView mTvAttToday;
	// 热度值
	private TextView mTvHotNum;
	/**
	 * Shows getHotValueTodayMax from the channel info.
	 */
	private TextView mTvHotToday;

	/**
	 * Row titles handed to the adapter, filled once when the adapter is first built; a 6046 reply
	 * removes "赏金任务".
	 */
	private List<String> titleList;

	// 是否关注
	private boolean isFollowed = false;

	/**
	 * Built on the first setUI only; later replies reuse it and only pass the new channel info.
	 */
	private ChannelDetailItemAdapter itemAdapter;

	/**
	 * Stays false until setUI has run once; from then on each refresh calls
	 * itemAdapter.setInit(false).
	 */
	private boolean hasInit = false;

	/**
	 * Passed to the send popup, and showSendBroadCast does nothing while it is null; it comes from
	 * the intent or from the type-15 entry of the 1701 list.
	 */
	private BroadcastTypeInfo mBroadcastType;

	private ListView listView;

	/**
	 * User sent as other2_msg with the 6045 reply; it fills the header and decides which profile
	 * screen the avatar opens.
	 */
	private UserInfo mUserInfo;

	private List<BroadcastTypeInfo> broadcastTypeInfos;

	/**
	 * Listens for channel info updates and is unregistered in onDestroy.
	 */
	private BaseReceiver baseReceiver;

	/**
	 * Built on the first report and reused after that.
	 */
	private CommDialog commDialog;

	private Button btn_push_friend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_detail);

		mChannelId = getIntent().getStringExtra("id");

		titleList = new ArrayList<String>();
		initUI();
		// The handler must exist before the requests that follow post their replies; despatch and
		// handleErrorInfo also rebuild it if it is null.
		initHandler();
		getDetailData();
		if (getIntent().hasExtra("other_msg")) {
			// intent 中已带有广播类型时直接使用
			mBroadcastType=(BroadcastTypeInfo) getIntent().getSerializableExtra("other_msg");
		}else {
			getBroadTypefromserver();
		}
		// Registered for the update action only; onReceive re-runs getDetailData when it arrives.
		baseReceiver = new BaseReceiver(this,this);
		baseReceiver.register(new String[]{"com.xiehou.channel.info.update"});
	}

	@Override
	protected void onDestroy() {
		if (baseReceiver!=null) {
			unregisterReceiver(baseReceiver);
		}
		super.onDestroy();
	}
	
	
	/**
	 * Requests code 6045 with uid, loginKey and channelId; despatch posts the reply to case 6045,
	 * which calls setUI. The update broadcast can run this again, so setUI must handle a repeat.
	 */
	private void getDetailData() {
		ChannelRequest channelRequest = new ChannelRequest(this, this,
				6045);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("channelId", mChannelId);
		channelRequest.sendRequest(map, 0, null);
	}

	/**
	 * Fetches broadcast types under code 1701; errors take the same 100000 toast path as the
	 * activity's own requests.
	 */
	private void getBroadTypefromserver() {
				new BroadcastOperation(XiehouApplication.getInstance(),
						new HttpMsg_Broadcast() {

							@Override
							public void handleErrorInfo(String errorMsg, int code, int type) {
								Message message = new Message();
								message.what = 100000;
								message.obj = errorMsg;
								message.arg1 = code;
								message.arg2 = type;
								mHandler.sendMessage(message);
							}

							// This screen ignores this callback and sendErrorInfo below.
							@Override
							public void sendErrorInfo(FriendDinamicInfo info,
									int errorCode, String errorMsg,
									int onlyId1, int onlyId2, int adapterPosition) {
								
							}

							@Override
							public void despatchCount(int sum, int sum1,
									Object otherMsg, Object other2Msg) {
								
							}

							@Override
							public void despatch(Object data, Object otherMsg,
									Object other2Msg, int what, int arg1, int arg2) {
								// Unlike the activity's own despatch, the payload (data) travels in
								// obj with no Bundle; the 1701 case reads obj as the type list.
								Message message = new Message();
								message.obj = data;
								message.arg1=arg1;
								message.what = what;
								mHandler.sendMessage(message);
							}}, 1701)
				.getPayList(getMyUid());
	}
	/**
	 * 初始化UI
	 */
	private void initUI() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_tv.setText("频道详情");
		// Left blank until the 6045 reply sets it to "编辑" or "举报".
		title_right_tv.setText("");
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		mIvHead = (ImageView) findViewById(R.id.iv_head);
		mName = (UserNameTextView) findViewById(R.id.tv_name);

		listView = (MyListview) findViewById(R.id.list_view);

		mTvAttNum = (TextView) findViewById(R.id.tv_attention_cnt);
		mTvAttToday = (TextView) findViewById(R.id.tv_attention_cnt_today);
		mTvHotNum = (TextView) findViewById(R.id.tv_hot_cnt);
		mTvHotToday = (TextView) findViewById(R.id.tv_hot_cnt_today);
		btn_push_friend = (Button) findViewById(R.id.btn_push_friend);
		btn_push_friend.setOnClickListener(this);
		mIvHead.setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's title is stored as a tag under the key R.string.app_name; rows without that
		// tag do nothing on click.
		Object tagObj = view.getTag(R.string.app_name);
		if (tagObj != null) {
			String tag = String.valueOf(tagObj);
			if (tag.equals("成员")) {
				Intent intent = new Intent(ChannelDetailActivity.this,
						ChannelMemberActivity.class);
				intent.putExtra("info", mChannelInfo);
				startActivity(intent);
			} else if (tag.equals("赏金任务")) {
				Intent intent = new Intent(ChannelDetailActivity.this,
						ChannelProfitActivity.class);
				intent.putExtra("info", mChannelId);
				// The "赏金任务" row exists only when idType was above 0, so mChannelInfo is already
				// set here.
				intent.putExtra("type", mChannelInfo.getIdType());
				startActivity(intent);
			}
		}

	}

	private void initHandler() {
		mHandler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Replies that arrive after finish() are dropped so they never touch views that
				// are going away.
				if (!isFinishing()) {
				switch (msg.what) {
				case 6045:
					// obj holds the ChannelInfo, the Bundle holds the member list ("other_msg")
					// and the user ("other2_msg"), and arg1/arg2 are passed to setUI as the task
					// count and the completed-task count.
					mChannelInfo = (ChannelInfo) msg.obj;

					List<ChannelMember> mChannelMembers = (List<ChannelMember>) msg
							.getData().getSerializable("other_msg");
					
					mUserInfo = (UserInfo) msg.getData().getSerializable(
							"other2_msg");
					setUI(mChannelInfo, mUserInfo, mChannelMembers, msg.arg1,
							msg.arg2);
					break;
				case 6046:
					// Flips the local flag and also drops the managed state: idType becomes 0, the
					// bounty row goes and the title button turns into "举报".
					isFollowed = !isFollowed;
					mChannelInfo.setIdType(0);
					titleList.remove("赏金任务");
					title_right_tv.setText("举报");
					itemAdapter.setFollowed(isFollowed);
					break;
				case 6105:
					XiehouApplication.getInstance().showToast(
							R.string.push_success);
					break;
				case 6068:
					XiehouApplication.getInstance().showToast(
							"举报成功，我们将尽快核实处理。");
					break;
				// Shows the server's error text; the code and type in arg1/arg2 are not used here.
				case 100000:
					XiehouApplication.getInstance().showToast((String) msg.obj);
					break;
				case 1701:

					// The 1701 listener puts the list straight into obj with no Bundle.
					broadcastTypeInfos = (List<BroadcastTypeInfo>) msg.obj;

					if (broadcastTypeInfos != null
							&& broadcastTypeInfos.size() != 0) {
						setHashmap();
					}
					break;
				}
				}
			}
		};
	}

	/**
	 * The confirm button closes the dialog, then sends the 6068 report request.
	 */
	private void showChannelReport() {
		if (commDialog == null) {
			commDialog = new CommDialog(ChannelDetailActivity.this);
		}
		commDialog.showDialogComm2(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commDialog.dismiss();
				sendReport();
			}
		}, "确定要举报该频道吗？", null, "取消", "确定", "举报频道");
	}
	private void sendReport() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("channelId", mChannelId);
		ChannelRequest channelRequest = new ChannelRequest(this, this,
				6068);
		channelRequest.sendRequest(map, 0, null);
	}

	@SuppressLint("UseSparseArrays")
	private void setHashmap() {
		for (BroadcastTypeInfo broadcastTypeInfo : broadcastTypeInfos) {
			if (broadcastTypeInfo.getType() ==15) {
				mBroadcastType=broadcastTypeInfo;
				return;
			}
		}
	}

	/**
	 * 设置UI
	 */
	private void setUI(ChannelInfo info, UserInfo userInfo,
			List<ChannelMember> mChannelMembers, int taskNum,
			int taskCompleteNum) {

		// The server's flag replaces any value the local toggles left.
		isFollowed = info.isFollowed();

		title_right_tv.setVisibility(View.VISIBLE);
		// For example, idType 1 shows "编辑", which opens the create screen, and idType 0 shows
		// "举报".
		if (info.getIdType() > 0) {
			title_right_tv.setText("编辑");
		} else {
			title_right_tv.setText("举报");
		}
		mTvAttNum.setText(info.getFollowedNum() + "");
		mTvAttToday.setText(info.getFollowedNumToday() + "");
		mTvHotNum.setText(info.getHotValue() + "");
		mTvHotToday.setText(info.getHotValueTodayMax() + "");

		// Loads through the application context, crops to a circle and keeps the avatar drawable
		// as a placeholder.
		Glide.with(XiehouApplication.getInstance()).load(userInfo.getHead())
				.transform(new CircleTransform(this))
				.placeholder(R.drawable.avatar)
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(mIvHead);
		mName.setText(userInfo.getName(), userInfo.getVipLevel(),
				userInfo.getUid());

		// Titles, members and task counts are fixed from the first reply; a later reply with a
		// different idType does not add or remove the bounty row here.
		if (itemAdapter == null) {
			titleList.clear();
			titleList.add("频道ID");
			titleList.add("频道名");
			titleList.add("成员");
			if (info.getIdType() > 0) {
				titleList.add("赏金任务");
			}
			itemAdapter = new ChannelDetailItemAdapter(this, mChannelMembers,
					titleList, mChannelInfo.isFollowed(), taskNum,
					taskCompleteNum);
			listView.setAdapter(itemAdapter);
		}
		if (hasInit) {
			itemAdapter.setInit(false);
		}
		itemAdapter.setChannelInfo(info);
		hasInit = true;
	}

	/**
	 * Unfollowing with idType 1 asks first, because the dialog warns that the admin rights and
	 * today's tasks will be lost; every other case sends at once.
	 */
	public void followOperation() {
		if (isFollowed && mChannelInfo.getIdType() == 1) {
			final CommDialog dialog = new CommDialog(this);
			dialog.showDialogComm(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					sendUpdateFollow();
				}
			}, " 是否取消关注？\n(若取消，将放弃该频道的管理员权限，管理员今日任务将被清空)", null, "取消",
					"确认", "取消关注");
		} else {
			sendUpdateFollow();
		}
	}

	private void sendUpdateFollow() {
		ChannelRequest channelRequest = new ChannelRequest(this, this,
				6046);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("channelId", mChannelId);
		// -1 asks to unfollow when followed and 0 asks to follow; the handler flips isFollowed
		// only when the reply comes back.
		map.put("type", isFollowed ? -1 : 0);
		channelRequest.sendRequest(map, 0, null);
	}

	private void sendPushInfo() {
		ChannelRequest channelRequest = new ChannelRequest(this, this,
				6105);
		Map<String, Object> map = new HashMap<String, Object>();
		// This request sends Long values, unlike the other requests.
		map.put("uid", Long.valueOf(getMyUid()));
		map.put("loginKey", getLoginKey());
		map.put("channelId", Long.valueOf(mChannelId));
		channelRequest.sendRequest(map, 0, null);
	}

	@Override
	public void despatch(Object data, Object otherMsg, Object other2Msg,
			int what, int arg1, int arg2) {
		if (mHandler == null) {// 防止为空
			initHandler();
		}
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		// The casts throw ClassCastException if a payload is not Serializable; a null payload is
		// stored as null.
		bundle.putSerializable("other_msg", (Serializable)otherMsg);
		bundle.putSerializable("other2_msg", (Serializable)other2Msg);
		msg.setData(bundle);
		msg.obj = data;
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String errorMsg, int code, int type) {
		if (mHandler == null) {// 防止为空
			initHandler();
		}
		Message msg = mHandler.obtainMessage();
		msg.obj = errorMsg;
		msg.what = 100000;
		msg.arg1 = code;
		msg.arg2 = type;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			// The button does nothing until the details have loaded.
			if (mChannelInfo == null) {
				break;
			}
			if (mChannelInfo.getIdType() > 0) {
				Intent intent = new Intent(ChannelDetailActivity.this,
						ChannelCreateActivity.class);
				intent.putExtra("info", mChannelInfo);
				startActivity(intent);
			} else {
				showChannelReport();
			}
			break;
		case R.id.iv_head:
			if (mUserInfo != null) {
				// Opens the user's own profile when the header user is the current user; any other
				// user is passed as "userInfo".
				if (mUserInfo.getUid().equals(getMyUid())) {
					Intent intent = new Intent(this,
							UserInfoSelfActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this,
							UserInfoOtherActivity.class);
					intent.putExtra("userInfo", mUserInfo);
					startActivity(intent);
				}
			}
			break;
		case R.id.btn_send:
			// Binding is checked before the broadcast popup may open.
			if (checkNeedBind()) {
				showBindDialog();
			} else {
				showSendBroadCast();
			}
			break;
		case R.id.btn_push_friend:
			sendPushInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the first send and reused, with the channel and type set again on each show.
	 */
	private ChannelSendBroadCastPop mPop;

	private void showSendBroadCast() {
		// Both the type and the channel info are needed, so this is a no-op until the 6045 reply
		// and the type lookup have both arrived.
		if(mBroadcastType==null||mChannelInfo==null)
			return;

		if (mPop == null) {
			mPop = new ChannelSendBroadCastPop(this);
		}

		mPop.setChannelId(mChannelId);
		mPop.setChannelName(mChannelInfo.getName());
		mPop.setBroadType(mBroadcastType);
		mPop.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		// Shows the keyboard and resizes the window so the popup's input stays visible.
		mPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// Anchored to the bottom of the window through the send button's window.
		mPop.showAtLocation((View) this.findViewById(R.id.btn_send), Gravity.BOTTOM, 0,
				0);
		mPop.update();
	}

	@Override
	public void onReceive(Intent intent) {

		if ("com.xiehou.channel.info.update".equals(intent.getAction())) {
			getDetailData();
		}
	}
}
