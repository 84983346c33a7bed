/*
 * Shows and edits the settings of one chat group: its head image, name, the user's in-group
 * nickname, announcement, member grid, mute and pin switches, member limit and the exit action.
 * onCreate reads the group from the launching intent, then starts two server requests: one for the
 * full group detail and one that pages through every member. Server callbacks arrive in despatch
 * or handleErrorInfo and are posted to mHandler, whose switch on the message code updates the
 * shared mChatGroupInfo and the views. Each successful change is announced with a setting-success
 * broadcast carrying a numeric type, and the same receiver picks up member additions and removals,
 * announcements and VIP purchases made on other screens.
 */
package os.xiehou360.im.mei.activity.chatgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ChatGroupOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChatGroupInfo;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.MyGridView;
import os.xiehou360.im.mei.widget.SlideSwitch;

/**
 * Acts as its own click listener, as the HttpMsg callback for every ChatGroupOperation it starts,
 * and as the listener of its BaseReceiver.
 */
public class ChatGroupSettingActivity extends BaseActivity implements View.OnClickListener, HttpMsg, IBroadcastReceiveListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult matches on them, and any other
	 * code is handed to the image handler.
	 */
	private static final int UPDATE_GROUP_NAME = 10033;
	private static final int UPDATE_NICK_NAME = 10032;//群聊成员昵称
	private static final int UPDATE_GROUP_MEMBER_LIMIT = 10035;
	private MyGridView mGvUsrHead;
	private TextView mTvMemberAll, mTvGroupName, mTvGroupMe, mTvGroupNotice, mTvNoticeReal, mTvGroupUpdate;
	private ImageView mIvGroupHead;
	private ChatGroupMembeAdapter mAdapter;
	private ChatGroupInfo mChatGroupInfo;
	private SlideSwitch mSsNO, mSsUp;
	private Button mBtnExit;
	private ImageLoader mLoader;
	private ImgHandler mImgHandler;
	private CommListviewDialog mCommListviewDialog = null;
	private Handler mHandler;
	private BaseReceiver mBaseReceiver;
	private UserconfigShareprefence userconfigShareprefence;
	/**
	 * Accumulates every page returned by the member request; it is passed whole to
	 * AddMemberActivity and trimmed again when members are removed.
	 */
	private List<UserInfo> mGroupMembers = new ArrayList<UserInfo>();
	/**
	 * Next member page to ask for; it starts at 1 and grows by one after each non-empty page.
	 */
	private int mPage = 1;
	/**
	 * One dialog instance shared by the announcement notice and the exit confirmation.
	 */
	private CommDialog mDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatgroup_setting);
		// The launching intent must carry this extra with a group id, because both requests below
		// read getChatGroupId from it before any server data arrives.
		mChatGroupInfo = (ChatGroupInfo) getIntent().getSerializableExtra("chatGroupInfo");
		mLoader = ImageLoader.getInstance(this);
		mBaseReceiver = new BaseReceiver(this, this);
		String[] actions = new String[] {"com.xiehou.chatgroup.publish.announcement", "com.xiehou.chatgroup.setting.success", "com.xiehou.vip.buy"};
		// Registered before the requests start so that broadcasts sent while they are in flight
		// still update this screen.
		mBaseReceiver.register(actions);
		userconfigShareprefence = new UserconfigShareprefence(this);
		
		// initUI must run before setUIValue can use the views, and initHandler must run before any
		// callback can post to mHandler.
		initUI();
		initHandler();
		getGroupInfoDetail();
		getGroupAllMember();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mBaseReceiver) {
			// Pairs with the register call in onCreate so the receiver does not outlive the
			// activity.
			this.unregisterReceiver(mBaseReceiver);
		}
	}
	
	/**
	 * Shows the loading indicator and asks for the group detail with type 4; the reply is expected
	 * under code 6008, which handleMessage uses to replace mChatGroupInfo.
	 */
	private void getGroupInfoDetail() {
		setLoading(0, "数据加载中，请稍后...");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", 4);
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("groupId", mChatGroupInfo.getChatGroupId());
		// The last argument is the code that handleMessage switches on when this request's result
		// is dispatched.
		ChatGroupOperation operation = new ChatGroupOperation(this, this, "http://mob3.chatservice.example/call.do?cmd=mobileGroup.get", 6008);
		operation.requestActions(map, 0, null);
	}

	/**
	 * Requests one page of members with type 5 and code 6010; handleMessage calls this again for
	 * each following page, so the whole list is loaded by a chain of calls.
	 */
	private void getGroupAllMember() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", 5);
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("groupId", mChatGroupInfo.getChatGroupId());
		// Page number taken from mPage, which handleMessage advances only after a non-empty
		// result.
		map.put("page", mPage);
		ChatGroupOperation operation = new ChatGroupOperation(this, this, "http://mob3.chatservice.example/call.do?cmd=mobileGroup.get", 6010);
		operation.requestActions(map, 0, null);
	}
	
	/**
	 * Copies the freshly loaded mChatGroupInfo into every view and decides which owner-only rows
	 * and which exit label to show.
	 */
	private void setUIValue() {
		mLoader.download(mChatGroupInfo.getChatGroupHead(), mIvGroupHead);
		
		mTvMemberAll.setText("全部群聊成员(" + mChatGroupInfo.getChatGroupMemberCount()+")");
		mTvGroupName.setText(mChatGroupInfo.getChatGroupName());
		mTvGroupMe.setText(mChatGroupInfo.getUserGroupName());
		mTvGroupUpdate.setText("(" + mChatGroupInfo.getChatGroupMemberLimit()+"人)");
		
		// A sign of 1 shows the head row, its divider and the owner options; any other sign hides
		// them and labels the button as a plain exit.
		if (mChatGroupInfo.getSign() == 1) {
			findViewById(R.id.ll_group_head).setVisibility(View.VISIBLE);
			findViewById(R.id.view_div_group_head).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_owner_opt).setVisibility(View.VISIBLE);
			
			// With type 1 as well, the exit button and owner options are hidden again, so type 1
			// overrides the sign-based layout above.
			if (mChatGroupInfo.getType() == 1) {
				mBtnExit.setVisibility(View.GONE);
				findViewById(R.id.ll_owner_opt).setVisibility(View.GONE);
			} else {
				mBtnExit.setText("删除并退出");
			}
		} else {
			findViewById(R.id.ll_group_head).setVisibility(View.GONE);
			findViewById(R.id.view_div_group_head).setVisibility(View.GONE);
			findViewById(R.id.ll_owner_opt).setVisibility(View.GONE);
			mBtnExit.setText("退出");
		}
		
		
		// An empty announcement shows the placeholder text; otherwise the placeholder is hidden
		// and the real text is shown.
		if (StringUtils.isEmpty(mChatGroupInfo.getAnnouncement())) {
			mTvGroupNotice.setText("未设置");
			mTvNoticeReal.setVisibility(View.GONE);
		} else {
			mTvGroupNotice.setVisibility(View.GONE);
			mTvNoticeReal.setVisibility(View.VISIBLE);
			mTvNoticeReal.setText(mChatGroupInfo.getAnnouncement());
		}
		
		//消息免打扰
		mSsNO.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
			
			@Override
			public void onSwitchChanged(SlideSwitch obj, int status) {
				sendOptData(0);
			}
		});
		// Puts the switch into the stored state through setStatusUnListener; only a user change
		// reaches the listener above and starts sendOptData.
		mSsNO.setStatusUnListener((mChatGroupInfo.getIsNotice() > 0) ? true : false);
		
		//置顶
		mSsUp.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {
			
			@Override
			public void onSwitchChanged(SlideSwitch obj, int status) {
				sendOptData(1);
			}
		});
		mSsUp.setStatusUnListener((mChatGroupInfo.getIsSuper() > 0) ? true : false);
		
		// Gives the adapter the members, owner flag and type 1 flag; onItemClick later relies on
		// the adapter's count to find the trailing add and remove cells.
		mAdapter.setInfoData(mChatGroupInfo.getUsers());
		mAdapter.setIsOwner((mChatGroupInfo.getSign() == 1) ? true : false);
		mAdapter.setMasterGroup((mChatGroupInfo.getType() == 1) ? true : false);
		mGvUsrHead.setAdapter(mAdapter);
    }
	
	/**
	 * Every server result and error is handled here, one case per request code, and the loading
	 * indicator is cleared first whatever the code.
	 */
	private void initHandler() {
		mHandler = new Handler () {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				setUnloading();
				switch (msg.what) {
				case 6008:
					// Replaces the group taken from the intent with the server copy, then redraws
					// everything.
					mChatGroupInfo = (ChatGroupInfo) msg.obj;
					setUIValue();
					break;
				case 6010:
					// An empty page ends the member chain; for example, if pages 1 and 2 hold
					// members and page 3 is empty, loading stops with mPage at 3.
					List<UserInfo> members = (List<UserInfo>) msg.obj;
					if (members.size() > 0) {
						mGroupMembers.addAll(members);
						mPage++;
						getGroupAllMember();
					}
					break;
				case 6020://消息免打扰设置
					// The server has accepted the change, so the stored flag is flipped only now:
					// 1 becomes 0 and anything else becomes 1, matching the value sendOptData
					// sent.
					mChatGroupInfo.setIsNotice((mChatGroupInfo.getIsNotice() == 1) ? 0 : 1);
					mSsNO.setStatusUnListener((mChatGroupInfo.getIsNotice() > 0) ? true : false);
					
					//通知到那些有关的activity
					Intent noticeintent = new Intent("com.xiehou.chatgroup.setting.success");
					noticeintent.putExtra("type", 7);
					noticeintent.putExtra("value", mChatGroupInfo.getIsNotice());
					noticeintent.putExtra("groupId", mChatGroupInfo.getChatGroupId());
					sendBroadcast(noticeintent);
					break;
				case 6021://置顶设置
					mChatGroupInfo.setIsSuper((mChatGroupInfo.getIsSuper() == 1) ? 0 : 1);
					mSsUp.setStatusUnListener((mChatGroupInfo.getIsSuper() > 0) ? true : false);
					
					Intent ssintent = new Intent("com.xiehou.chatgroup.setting.success");
					ssintent.putExtra("type", 6);
					ssintent.putExtra("value", mChatGroupInfo.getIsSuper());
					ssintent.putExtra("groupId", mChatGroupInfo.getChatGroupId());
					sendBroadcast(ssintent);
					break;
				case 6022://删除并退出
					// Lowers the stored group count by one but not below zero: 3 becomes 2, and 0
					// stays 0.
					int count = userconfigShareprefence.getIntConfig("group_count", 0);
					userconfigShareprefence.setIntConfig("group_count", (count > 0) ? (count - 1) : 0);
					
					Intent intent = new Intent("com.xiehou.chatgroup.setting.success");
					intent.putExtra("type", 8);
					intent.putExtra("groupId", mChatGroupInfo.getChatGroupId());
					sendBroadcast(intent);
					// The activity closes only after the server has confirmed the exit and the
					// broadcast has gone out.
					ChatGroupSettingActivity.this.finish();
					break;
				case 6027://成功
					// On this code the payload is a new head image address, which is shown and
					// then broadcast with type 5.
					String head = (String) msg.obj;
					mLoader.download(head, mIvGroupHead);
					
					Intent headintent = new Intent("com.xiehou.chatgroup.setting.success");
					headintent.putExtra("type", 5);
					headintent.putExtra("value", head);
					headintent.putExtra("groupId", mChatGroupInfo.getChatGroupId());
					sendBroadcast(headintent);
					break;
				// Error code posted by handleErrorInfo; the message text is shown as a toast.
				case 100000:
					XiehouApplication.getInstance().showToast((String)msg.obj);
					break;
				default:
					break;
				}
			}
		};
    }

	/**
	 * Binds the title bar, the views and the click listeners, and creates the adapter that
	 * setUIValue later fills.
	 */
	private void initUI() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_tv.setText("群聊设置");
		title_right_imagebutton.setVisibility(View.GONE);
		title_right_tv.setVisibility(View.GONE);
		
		title_left_tv.setOnClickListener(this);
		
		mGvUsrHead = (MyGridView) findViewById(R.id.gv_group_members);
		mTvMemberAll = (TextView) findViewById(R.id.tv_all_members);
		mTvGroupName = (TextView) findViewById(R.id.tv_group_name);
		mIvGroupHead = (ImageView) findViewById(R.id.iv_chatgroup);
		mTvGroupMe = (TextView) findViewById(R.id.tv_group_me);
		mTvGroupNotice = (TextView) findViewById(R.id.tv_group_notice);
		mTvNoticeReal = (TextView) findViewById(R.id.tv_notice_real);
		mTvGroupUpdate = (TextView) findViewById(R.id.tv_group_update_cnt);
		
		mSsNO = (SlideSwitch) findViewById(R.id.slideSwitch_no);
		mSsUp = (SlideSwitch) findViewById(R.id.slideSwitch_up);
		
		mBtnExit = (Button) findViewById(R.id.btn_delete_and_exit);
		mBtnExit.setOnClickListener(this);
		
		mAdapter = new ChatGroupMembeAdapter(this);
		// Maps a grid position to an action by counting back from the adapter's end, since the
		// trailing cells are actions rather than members.
		mGvUsrHead.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int pos = (int) id;
				// With type 1, only the last cell is an action (remove members); every other cell
				// opens a profile, either the self page or another user's page.
				if (mChatGroupInfo.getType() == 1) {
					if (position == mAdapter.getCount() - 1) {//删除
						Intent intent = new Intent(ChatGroupSettingActivity.this, ChatGroupMemberOptActivity.class);
						intent.putExtra("group_id", mChatGroupInfo.getChatGroupId());
						intent.putExtra("type", 2);//删除
						startActivity(intent);
					} else {
						UserInfo info = mAdapter.getItem(pos);
						if (getMyUid().equals(info.getUid())) {
							Intent intent = new Intent(ChatGroupSettingActivity.this, UserInfoSelfActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(ChatGroupSettingActivity.this, UserInfoOtherActivity.class);
							intent.putExtra("userInfo", (Serializable)mAdapter.getItem(position));
							startActivity(intent);
						}
					}
				} else {
					// The creator gets two trailing cells: with a getCount() of 7, position 6
					// opens removal, position 5 opens adding, and positions 0 to 4 open profiles.
					if (mChatGroupInfo.getCreateUid().equals(getMyUid())) {
						//群主权限
						if (position == mAdapter.getCount() - 1) {//删除
							Intent intent = new Intent(ChatGroupSettingActivity.this, ChatGroupMemberOptActivity.class);
							intent.putExtra("group_id", mChatGroupInfo.getChatGroupId());
							intent.putExtra("type", 2);//删除
							startActivity(intent);
						}  else if (position == mAdapter.getCount() - 2) {//添加
							Intent intent = new Intent(ChatGroupSettingActivity.this, AddMemberActivity.class);
							intent.putExtra("limit", mChatGroupInfo.getChatGroupMemberLimit());
							intent.putExtra("create", false);
							// Passes the full paged member list together with the limit and the
							// current count so the add screen can judge how many more may join.
							intent.putExtra("list", (Serializable)mGroupMembers);
							intent.putExtra("count", mChatGroupInfo.getChatGroupMemberCount());
							intent.putExtra("groupId", mChatGroupInfo.getChatGroupId());
							startActivity(intent);
						} else {
							UserInfo info = mAdapter.getItem(pos);
							if (getMyUid().equals(info.getUid())) {
								Intent intent = new Intent(ChatGroupSettingActivity.this, UserInfoSelfActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent(ChatGroupSettingActivity.this, UserInfoOtherActivity.class);
								intent.putExtra("userInfo", (Serializable)mAdapter.getItem(position));
								startActivity(intent);
							}
						}
					} else {
						//普通成员
						if (position == mAdapter.getCount() - 1) {//添加
							// A member who is not the creator has only one trailing cell, for
							// adding; all others open profiles.
							Intent intent = new Intent(ChatGroupSettingActivity.this, AddMemberActivity.class);
							intent.putExtra("limit", mChatGroupInfo.getChatGroupMemberLimit());
							intent.putExtra("count", mChatGroupInfo.getChatGroupMemberCount());
							intent.putExtra("create", false);
							intent.putExtra("list", (Serializable)mGroupMembers);
							intent.putExtra("groupId", mChatGroupInfo.getChatGroupId());
							startActivity(intent);
						} else {
							UserInfo info = mAdapter.getItem(pos);
							if (getMyUid().equals(info.getUid())) {
								Intent intent = new Intent(ChatGroupSettingActivity.this, UserInfoSelfActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent(ChatGroupSettingActivity.this, UserInfoOtherActivity.class);
								intent.putExtra("userInfo", (Serializable)mAdapter.getItem(position));
								startActivity(intent);
							}
						}
					}
				}
			}
		});
		
		findViewById(R.id.tv_all_members).setOnClickListener(this);
		findViewById(R.id.ll_group_name).setOnClickListener(this);
		findViewById(R.id.iv_chatgroup).setOnClickListener(this);
		findViewById(R.id.ll_group_me).setOnClickListener(this);
		findViewById(R.id.ll_group_notice).setOnClickListener(this);
		findViewById(R.id.ll_report).setOnClickListener(this);
		findViewById(R.id.ll_send_owner).setOnClickListener(this);
		findViewById(R.id.ll_update_group).setOnClickListener(this);
		findViewById(R.id.ll_group_head).setOnClickListener(this);
	}
	
	//type 0 免打扰 1 置顶
	private void sendOptData(int type) {
		// Sends the opposite of the stored flag (type 11 for mute, 12 for pin) and leaves the
		// local state unchanged until codes 6020 or 6021 come back; on an error only a toast
		// appears and the stored flag stays as it was.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("loginKey", getLoginKey());
		map.put("uid", getMyUid());
		map.put("groupId", mChatGroupInfo.getChatGroupId());
		
		if (type == 0) {
			map.put("type", 11);
			// The value sent is 0 when the flag is 1 and 1 otherwise, so a stored 1 asks the
			// server to clear it.
			map.put("msgNotice", (mChatGroupInfo.getIsNotice() == 1) ? 0 : 1);
			ChatGroupOperation operation = new ChatGroupOperation(this, this, "http://mob3.chatservice.example/call.do?cmd=mobileGroup.handler", 6020);
			operation.requestActions(map, mChatGroupInfo.getIsNotice(), null);
		} else {
			map.put("type", 12);
			map.put("msgTop", (mChatGroupInfo.getIsSuper() == 1) ? 0 : 1);
			ChatGroupOperation operation = new ChatGroupOperation(this, this, "http://mob3.chatservice.example/call.do?cmd=mobileGroup.handler", 6021);
			operation.requestActions(map, mChatGroupInfo.getIsSuper(), null);
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Name and nickname results are applied locally and broadcast (type 3 for the group name,
		// type 4 for the nickname) only when the child returns RESULT_OK with data.
		if (UPDATE_GROUP_NAME == requestCode && resultCode == RESULT_OK && null != data) {//修改群名
			Intent broadIntent = new Intent("com.xiehou.chatgroup.setting.success");
			String groupName = data.getStringExtra("name");
			broadIntent.putExtra("type", 3);
			broadIntent.putExtra("value", groupName);
			broadIntent.putExtra("groupId", mChatGroupInfo.getChatGroupId());
			sendBroadcast(broadIntent);
			
			mChatGroupInfo.setChatGroupName(groupName);
			mTvGroupName.setText(mChatGroupInfo.getChatGroupName());
		} else if (UPDATE_NICK_NAME == requestCode && resultCode == RESULT_OK && null != data) {//修改昵称
			Intent broadIntent = new Intent("com.xiehou.chatgroup.setting.success");
			String username = data.getStringExtra("name");
			broadIntent.putExtra("type", 4);
			broadIntent.putExtra("value", username);
			broadIntent.putExtra("groupId", mChatGroupInfo.getChatGroupId());
			sendBroadcast(broadIntent);
			
			mChatGroupInfo.setUserGroupName(data.getStringExtra("name"));
			mTvGroupMe.setText(mChatGroupInfo.getUserGroupName());
			mAdapter.setNewNickName(getMyUid(), mChatGroupInfo.getUserGroupName());
		} else if (UPDATE_GROUP_MEMBER_LIMIT == requestCode && resultCode == RESULT_OK) {
			
		} else {
			// Other results come from the image picker, which exists only once the user has chosen
			// the album or camera in showDlg.
			if (null != mImgHandler) {
				// The handler's result decides the outcome: 1 means the upload returned, 2 means
				// the image was too small, and 10 means failure; other values are ignored.
				int rt = mImgHandler.activityResult(requestCode, resultCode, data);
				switch (rt) {
				case 1:
					try {
						JSONObject jsonObject = mImgHandler.getRtMsg(data);
						if (jsonObject == null) {
							XiehouApplication.getInstance().showToast("ok:上传失败");
							return;
						}
						System.out.println("jsonObject" + jsonObject.toString());
						
						// The JSON must carry a true state for the new head to be used; otherwise
						// its msg, or a default text, is shown, and a missing state key lands in
						// the catch as an upload failure.
						if (mImgHandler.getmType() == MutilMediaType.chatGroupHead) {//群聊头像
							boolean state = jsonObject.getBoolean("state");
							if (state) {
								sendUpdateGroupHead(jsonObject.optString("url"));
							} else {
								XiehouApplication.getInstance().showToast(jsonObject.optString("msg", "上传失败"));
							}
						}
					} catch (Exception e) {
						XiehouApplication.getInstance().showToast("上传失败");
					}
					break;
				case 2:
					XiehouApplication.getInstance().showToast("图片太小，无法上传");
					break;
				case 10:
					XiehouApplication.getInstance().showToast("上传失败");
					break;
				}
			}
		}
    }
	
	//修改群头像
	private void sendUpdateGroupHead(String groupHead) {
		// Shows the uploaded head and announces it with type 5, the same steps as handler code
		// 6027.
		mLoader.download(groupHead, mIvGroupHead);
		
		Intent headintent = new Intent("com.xiehou.chatgroup.setting.success");
		headintent.putExtra("type", 5);
		headintent.putExtra("value", groupHead);
		headintent.putExtra("groupId", mChatGroupInfo.getChatGroupId());
		sendBroadcast(headintent);
	}
	
	/**
	 * The name and head rows act only for a sign of 1; the nickname, report and member rows are
	 * open to everyone.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv://返回
			finish();
			break;
		case R.id.tv_all_members://全部成员列表
			Intent intent = new Intent(this, ChatGroupMemberOptActivity.class);
			intent.putExtra("group_id", mChatGroupInfo.getChatGroupId());
			intent.putExtra("memcnt", mChatGroupInfo.getChatGroupMemberCount());
			intent.putExtra("type", 0);//查看
			intent.putExtra("limit", mChatGroupInfo.getChatGroupMemberLimit());
			intent.putExtra("count", mChatGroupInfo.getChatGroupMemberCount());
			intent.putExtra("ismaster", (mChatGroupInfo.getType() == 1) ? true : false);
			startActivity(intent);
			break;
		case R.id.ll_group_name://群聊名
			if (mChatGroupInfo.getSign() == 1) {
				Intent intent6 = new Intent(this, ChatGroupNameSettingActivity.class);
				intent6.putExtra("name_type", 0);
				intent6.putExtra("group_id", mChatGroupInfo.getChatGroupId());
				intent6.putExtra("name", mChatGroupInfo.getChatGroupName());
				startActivityForResult(intent6, UPDATE_GROUP_NAME);
			}
			break;
		case R.id.ll_group_head:
		case R.id.iv_chatgroup://群聊头像
			if (mChatGroupInfo.getSign() == 1) {
				showDlg();
			}
			break;
		case R.id.ll_group_me://群内昵称
			Intent intent7 = new Intent(this, ChatGroupNameSettingActivity.class);
			intent7.putExtra("name_type", 1);
			intent7.putExtra("group_id", mChatGroupInfo.getChatGroupId());
			intent7.putExtra("name", mChatGroupInfo.getUserGroupName());
			startActivityForResult(intent7, UPDATE_NICK_NAME);
			break;
		case R.id.ll_group_notice://群公告
			// An empty announcement lets a sign-1 user write one, while others see a notice
			// dialog; an existing announcement opens the read view for all users.
			if (StringUtils.isEmpty(mChatGroupInfo.getAnnouncement())) {
				if (mChatGroupInfo.getSign() == 1) {
					Intent intent1 = new Intent(this, ChatGroupNoticeEditActivity.class);
					intent1.putExtra("group_id", mChatGroupInfo.getChatGroupId());
					startActivity(intent1);
				} else {
					showNoticeDialog();
				}
			} else {
				Intent intent2 = new Intent(this, ChatGroupNoticeActivity.class);
				intent2.putExtra("group_info", (Serializable)mChatGroupInfo);
				startActivity(intent2);
			}
			break;
		case R.id.ll_report://群举报
			Intent intent3 = new Intent(this, ChatGroupUpdateActivity.class);
			intent3.putExtra("type", 0);
			intent3.putExtra("group_id", mChatGroupInfo.getChatGroupId());
			startActivity(intent3);
			break;
		case R.id.ll_update_group://群聊升级
			userconfigShareprefence.addOneClick(ClickAnalysisConfigs.CHATGROUP_ALA_5, 0);
			// A stored VIP level of 14045 stops the upgrade with a toast; any other value opens
			// the upgrade screen.
			if (userconfigShareprefence.getIntValue("vipLevel", 0) == 14045) {
				XiehouApplication.getInstance().showToast("你当前群聊人数上限已是最高，不用再升级");
				return;
			}
			
			Intent intent4 = new Intent(this, ChatGroupUpdateActivity.class);
			intent4.putExtra("type", 1);
			intent4.putExtra("group_id", mChatGroupInfo.getChatGroupId());
			startActivityForResult(intent4, UPDATE_GROUP_MEMBER_LIMIT);
			break;
		case R.id.btn_delete_and_exit://删除并退出
			showExitConfirm();
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses the shared dialog if it already exists.
	 */
	private void showNoticeDialog() {
		if (null == mDialog) {
			mDialog = new CommDialog(this);
		}
		mDialog.showOneButtonDialog("只有群主可以修改群公告", "我知道了", null, null);
	}

	/**
	 * The confirm text and button label depend on sign: a sign of 1 warns that the whole group
	 * will be dissolved.
	 */
	private void showExitConfirm() {
		if (null == mDialog) {
			mDialog = new CommDialog(this);
		}
		// The confirm button closes the dialog before calling exitGroup; the cancel button only
		// closes it.
		mDialog.showDialogComm2(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				exitGroup();
			}
		},(mChatGroupInfo.getSign() == 1) ? "删除并退出之后，整个群聊将会被解散，确定删除并退出吗？" : "确定退出群聊？",  new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		}, "取消", (mChatGroupInfo.getSign() == 1) ? "删除并退出" : "确定", null);
    }

	/**
	 * A fresh ImgHandler is built on each choice, so onActivityResult always reads the handler of
	 * the latest pick, set up for group head images with this group's id.
	 */
	private void showDlg() {
		if (null == mCommListviewDialog) {
			mCommListviewDialog = new CommListviewDialog(this);
		}
		mCommListviewDialog.setOnitemClick(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Created here rather than when the dialog opens, so mImgHandler stays null until
				// the user picks an item.
				mImgHandler = new ImgHandler(ChatGroupSettingActivity.this, MutilMediaType.chatGroupHead);
				mImgHandler.setCompressAndRandom(false, false);//非压缩，非随机码
				mImgHandler.setGroupId(mChatGroupInfo.getChatGroupId());
				switch (position) {
				case 0://相册
					mImgHandler.chooseFromPic();
					break;
				case 1://拍照
					mImgHandler.chooseFromPhoto();
					break;
				default:
					break;
				}
				mCommListviewDialog.dismiss();
			}
		});
	
		mCommListviewDialog.showDialogList((new String[] { "相册", "拍照" }) , R.string.change_head);
	}

	/**
	 * Sends the leave request with type 3; handleMessage finishes the activity only when code 6022
	 * comes back.
	 */
	private void exitGroup() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("loginKey", getLoginKey());
		map.put("uid", getMyUid());
		map.put("groupId", mChatGroupInfo.getChatGroupId());
		map.put("type", 3);
		ChatGroupOperation operation = new ChatGroupOperation(this, this, "http://mob3.chatservice.example/call.do?cmd=mobileGroup.handler", 6022);
		operation.requestActions(map, 0, null);
    }
	
	/**
	 * Wraps a server result in a Message for mHandler, so handleMessage sees the request code as
	 * what and the payload as obj; the two extra objects travel in the bundle and must be
	 * Serializable or the casts fail.
	 */
	@Override
	public void despatch(Object obj, Object otherMsg, Object otherMsg2, int what, int arg1,
			int arg2) {
		Message message = mHandler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = obj;
		Bundle bundle = new Bundle();
		bundle.putSerializable("other_msg", (Serializable)otherMsg);
		bundle.putSerializable("other2_msg", (Serializable)otherMsg2);
		
		message.setData(bundle);
		mHandler.sendMessage(message);
	}

	/**
	 * Errors go to mHandler under code 100000 with the text as obj, so the loading indicator is
	 * also cleared.
	 */
	@Override
	public void handleErrorInfo(String errorMsg, int type, int code) {
		Message message = mHandler.obtainMessage();
		message.what = 100000;
		message.arg1 = code;
		message.obj = errorMsg;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Removes from the paged member list every entry whose uid matches one in dltInfo, comparing
	 * by uid rather than by object identity.
	 */
	private void deleteMemberIfdlt(List<UserInfo> dltInfo) {
		for (Iterator<UserInfo> iterator = mGroupMembers.iterator(); iterator.hasNext();) {  
			UserInfo value = iterator.next(); 
            for (UserInfo bean : dltInfo) {
            	if (value.getUid().equals(bean.getUid())) {
            		iterator.remove();
				}
			}
        } 
	}
	
	/**
	 * 删除群聊成员
	 * @param infos
	 */
	private void deleteGroupMember(List<UserInfo> infos) {
		// Works on the list returned by getUsers, which the adapter was given in setUIValue.
		for (Iterator<UserInfo> iterator = mChatGroupInfo.getUsers().iterator(); iterator.hasNext();) {  
			UserInfo value = iterator.next(); 
            for (UserInfo bean : infos) {
            	if (value.getUid().equals(bean.getUid())) {
            		iterator.remove();
				}
			}
        } 
	}
	
	/**
	 * For the setting-success action, type 1 adds members and type 2 removes them; other types,
	 * including those this screen sends, fall through unchanged.
	 */
	@Override
	public void onReceive(Intent intent) {
		if ("com.xiehou.chatgroup.setting.success".equals(intent.getAction())) {
			int type = intent.getIntExtra("type", 0);
			switch (type) {
			case 1:
				List<UserInfo> addInfos = (List<UserInfo>) intent.getSerializableExtra("userInfos");
				mGroupMembers.addAll(addInfos);
				mChatGroupInfo.getUsers().addAll(addInfos);
				// The count grows by the value extra rather than by the size of the added list, so
				// the sender must put the number of people added there.
				mChatGroupInfo.setChatGroupMemberCount(mChatGroupInfo.getChatGroupMemberCount() + intent.getIntExtra("value", 0));
				mTvMemberAll.setText("全部群成员("+mChatGroupInfo.getChatGroupMemberCount()+")");
				mAdapter.setInfoData(mChatGroupInfo.getUsers());
				break;
			case 2:
				List<UserInfo> deleteInfos = (List<UserInfo>) intent.getSerializableExtra("userInfos");
				mAdapter.deleteData(deleteInfos);
				// Here the count drops by the size of the list itself, after which both member
				// lists are trimmed to match.
				mChatGroupInfo.setChatGroupMemberCount(mChatGroupInfo.getChatGroupMemberCount() - deleteInfos.size());
				mTvMemberAll.setText("全部群成员("+mChatGroupInfo.getChatGroupMemberCount()+")");
				deleteGroupMember(deleteInfos);
				//更新成员界面
				deleteMemberIfdlt(deleteInfos);
				break;
			}
		}
		
		if ("com.xiehou.chatgroup.publish.announcement".equals(intent.getAction())) {
			mChatGroupInfo.setAnnouncement(intent.getStringExtra("notice"));
			mTvNoticeReal.setText(mChatGroupInfo.getAnnouncement());
			mTvNoticeReal.setVisibility(View.VISIBLE);
			mTvGroupNotice.setVisibility(View.GONE);
		}
		
		// Maps the bought VIP value to a member limit: 14037 gives 100, 14041 gives 200, 14045
		// gives 500, and any other value, including a missing extra, gives 50.
		if ("com.xiehou.vip.buy".equals(intent.getAction())) {
			int vip = intent.getIntExtra("buyedvip", 0);
			int limCnt = 50;
			if (vip == 14037) {
				limCnt = 100;
			} else if (vip == 14041) {
				limCnt = 200;
			} else if (vip == 14045) {
				limCnt = 500;
			}
			mChatGroupInfo.setChatGroupMemberLimit(limCnt);
			mTvGroupUpdate.setText("(" + mChatGroupInfo.getChatGroupMemberLimit()+"人)");
		}
	}
}
