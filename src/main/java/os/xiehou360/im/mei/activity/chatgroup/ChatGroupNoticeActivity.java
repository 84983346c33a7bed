/*
 * Shows a chat group's announcement: who posted it, when, and its text. It also lets the group's
 * creator open the editor. onCreate registers a receiver for the publish_need_close action, reads
 * the group_info extra, builds the title bar, creates the handler and then requests the
 * announcement; the handler must exist first because despatch posts through it. The reply comes
 * back through despatch into mHandler, which stores it in mChatGroupAbout and fills the views,
 * while errors become a toast. When the editor saves, it broadcasts publish_need_close and
 * onReceive closes this screen.
 */
package os.xiehou360.im.mei.activity.chatgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ChatGroupOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChatGroupAbout;
import com.cn.nortenex.andengine.model.ChatGroupInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class ChatGroupNoticeActivity extends BaseActivity implements View.OnClickListener, HttpMsg, IBroadcastReceiveListener {

	private Handler mHandler;
	private ImageLoader mImageLoader;
	private ChatGroupInfo mGroupInfo;
	/**
	 * Null until the announcement reply arrives; onClick checks it before opening the editor or a
	 * profile.
	 */
	private ChatGroupAbout mChatGroupAbout;
	private BaseReceiver mBaseReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatgroup_notice);
		mBaseReceiver = new BaseReceiver(this, this);
		String[] broad = { "publish_need_close" };
		mBaseReceiver.register(broad);
		// Required: initUI and getNoticeData dereference it, so a missing group_info extra would
		// throw a NullPointerException in initUI.
		mGroupInfo = (ChatGroupInfo) getIntent().getSerializableExtra("group_info");
		mImageLoader = ImageLoader.getInstance(this);
		initUI();
		initHandler();
		getNoticeData();
	}

	private void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Clears the loading state set by getNoticeData on both success and error, which
				// re-enables the edit button's action.
				setUnloading();
				switch (msg.what) {
				case 6026:
					mChatGroupAbout = (ChatGroupAbout) msg.obj;
					setUpViewValue();
					break;
				case 100000:
					XiehouApplication.getInstance().showToast((String) msg.obj);
					break;
				default:
					break;
				}
			}

		};
	}

	private void setUpViewValue() {
		ImageView head = (ImageView) findViewById(R.id.iv_head);
		UserNameTextView username = (UserNameTextView) findViewById(R.id.username_tv);
		TextView time = (TextView) findViewById(R.id.tv_time);
		TextView notice = (TextView) findViewById(R.id.tv_notice);
		mImageLoader.download(mChatGroupAbout.getHead(), head, R.drawable.avatar);
		head.setOnClickListener(this);
		// 去掉时间末尾的秒
		if (StringUtils.isNotEmpty(mChatGroupAbout.getTime()) && mChatGroupAbout.getTime().length() > 4) {
			// Drops the last three characters, so "12:30:45" becomes "12:30"; empty strings or
			// strings of four characters or fewer are shown unchanged.
			time.setText(mChatGroupAbout.getTime().substring(0, mChatGroupAbout.getTime().length() - 3));
		} else {
			time.setText(mChatGroupAbout.getTime());
		}
		username.setText(mChatGroupAbout.getName());
		notice.setText(mChatGroupAbout.getBody());
	}

	private void getNoticeData() {
		// Sets the loading flag that onClick checks, so the edit button does nothing until the
		// reply or error arrives.
		setLoading(0, "数据加载中，请稍后...");
		Map<String, Object> map = new HashMap<String, Object>();
		// Request type 9 on the get endpoint; its reply code 6026 is the one the handler expects.
		map.put("type", 9);
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("groupId", mGroupInfo.getChatGroupId());
		ChatGroupOperation chatGroupOperation = new ChatGroupOperation(this, this, "http://api.example/call.do?cmd=mobileGroup.get", 6026);
		chatGroupOperation.requestActions(map, 0, null);
	}

	private void initUI() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_tv.setText(R.string.group_chat_notice);
		title_right_tv.setText(R.string.edit);
		title_right_tv.setOnClickListener(this);
		title_left_tv.setOnClickListener(this);
		// Only the creator, whose createUid equals the current uid, gets the edit button; other
		// members see the div_bottom and ll_is_not_sign views instead.
		if (mGroupInfo.getCreateUid().equals(getMyUid())) {
			title_right_tv.setVisibility(View.VISIBLE);
			findViewById(R.id.div_bottom).setVisibility(View.GONE);
			findViewById(R.id.ll_is_not_sign).setVisibility(View.GONE);
		} else {
			title_right_tv.setVisibility(View.GONE);
			findViewById(R.id.div_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_is_not_sign).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			if (loading)
				return;
			if (mChatGroupAbout == null || mGroupInfo == null)
				return;
			Intent intent = new Intent(this, ChatGroupNoticeEditActivity.class);
			intent.putExtra("group_id", mGroupInfo.getChatGroupId());
			intent.putExtra("notice", mChatGroupAbout.getBody());
			// fromedit tells the editor to broadcast publish_need_close on success, which closes
			// this screen through onReceive.
			intent.putExtra("fromedit", true);
			startActivity(intent);
			break;
		case R.id.iv_head:
			if (mChatGroupAbout == null)
				return;
			// The poster's own avatar opens the self profile; anyone else's opens the other-user
			// profile with a UserInfo holding only the uid.
			if (getMyUid().equals(mChatGroupAbout.getUid())) {
				Intent in = new Intent(this, UserInfoSelfActivity.class);
				startActivity(in);
			} else {
				UserInfo info = new UserInfo();
				info.setUid(mChatGroupAbout.getUid());
				Intent in = new Intent(this, UserInfoOtherActivity.class);
				in.putExtra("userInfo", info);
				startActivity(in);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void despatch(Object msg, Object oj1, Object oj2, int protocolCode, int default_int_param2, int default_int_param3) {
		Message message = mHandler.obtainMessage();
		// Ignores protocolCode and always posts 6026, since the announcement fetch is the only
		// request this screen makes.
		message.what = 6026;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String errorInfo, int protocolCode, int actionCode) {
		Message message = mHandler.obtainMessage();
		message.what = 100000;
		message.obj = errorInfo;
		mHandler.sendMessage(message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver was registered in onCreate through BaseReceiver.register; this releases it
		// along with the activity.
		if (mBaseReceiver != null) {
			unregisterReceiver(mBaseReceiver);
		}
	}

	@Override
	public void onReceive(Intent intent) {
		if ("publish_need_close".equals(intent.getAction())) {
			finish();
		}
	}
}
