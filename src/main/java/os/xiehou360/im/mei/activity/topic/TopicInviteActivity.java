/*
 * Shows the invite screen for one topic and lets the user invite in-app contacts or share the
 * topic to outside platforms. On load it requests the topic's invite info, and onRequestResult
 * posts every network result to the handler, which onHandleMessage reads on the UI thread. A share
 * tap before that info arrives is stored as a pending type and replayed once the info lands.
 * Picking contacts goes through RecentContactsActivity and onActivityResult, which sends the
 * invite and saves each picked contact. The share flags hasShareInfo, pendingShare,
 * pendingShareType and inviteReady are shared by the click, result and share paths.
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinWXEntryActivity;
import os.xiehou360.im.mei.activity.RecentContactsActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.RecentContactsDao;
import os.xiehou360.im.mei.listener.ShareCallback;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import com.cn.nortenex.andengine.entity.InviteRequest;
import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.model.UserInfo;

public class TopicInviteActivity extends AlinWXEntryActivity implements ShareCallback {
	private String topicInfo, shareImageUrl;
	private String topicId;

	CommDialog confirmDialog;

	private LinearLayout lianaiLayout;
	private LinearLayout weixinFriendLayout, qqFriendLayout;
	private LinearLayout broadcastLayout, weixinCircleLayout, xinlangLayout;

	CommListviewDialog operationDialog;

	/**
	 * True only after a reply whose two texts each split into at least two parts; the share
	 * buttons act at once only while this is set.
	 */
	private boolean hasShareInfo;
	private String weixinFriendText, weixinCircleText, qqText, lianaiText;
	/**
	 * A share tap that arrived before the share info; pendingShareType records which button, from
	 * 1 to 5 in button order, not the shareToPlatform type.
	 */
	private boolean pendingShare;
	private int pendingShareType;
	/**
	 * True once an invite-info request has finished, whether it succeeded or failed, so that a
	 * later tap starts a new request instead of waiting on one already sent.
	 */
	private boolean inviteReady;
	private RecentContactsDao recentContactsDao;

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_topic_invite);
	}

	@Override
	protected void initData() {
		topicInfo = getIntent().getStringExtra("info");
		shareImageUrl = "";
		topicId = getIntent().getStringExtra("id");
		// A missing or empty "info" extra marks the parameters invalid; an empty "id" does not.
		if (!StringUtils.isNotEmpty(topicInfo)) {
			paramsInvalid = true;
		}
		hasShareInfo = false;
		pendingShare = false;
		pendingShareType = 0;
		inviteReady = false;
	}

	@Override
	protected void initViews() {
		titleLeftText.setText(R.string.back);
		titleRightView.setVisibility(View.GONE);
		titleText.setText(R.string.invite_friend_topic);

		lianaiLayout = (LinearLayout) findViewById(R.id.topic_invite_lianai);

		weixinFriendLayout = (LinearLayout) findViewById(R.id.topic_invite_weixin_friend);
		qqFriendLayout = (LinearLayout) findViewById(R.id.topic_invite_qq_friend);

		broadcastLayout = (LinearLayout) findViewById(R.id.topic_invite_broadcast);
		weixinCircleLayout = (LinearLayout) findViewById(R.id.topic_invite_weixin_circle);
		xinlangLayout = (LinearLayout) findViewById(R.id.topic_invite_xinlang);

		lianaiLayout.setOnClickListener(this);
		weixinFriendLayout.setOnClickListener(this);
		qqFriendLayout.setOnClickListener(this);
		broadcastLayout.setOnClickListener(this);
		weixinCircleLayout.setOnClickListener(this);
		xinlangLayout.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		refreshInviteState();
	}

	/**
	 * Platform 0 invites through the first option; any other value goes through the second.
	 */
	final void inviteFriends(int platform) {
		InviteRequest request = new InviteRequest(this, this, 2);
		if (platform == 0) {
			request.inviteByFirstOption(uid, sessionKey, topicId);
		} else {
			request.inviteBySecondOption(uid, sessionKey, topicId);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must be 1307, so a cancelled contact picker
		// does nothing.
		if (1307 == requestCode && 1307 == resultCode) {
			@SuppressWarnings("unchecked")
			List<UserInfo> infos = (List<UserInfo>) data.getSerializableExtra("userInfos");
			if (infos != null) {
				// The invite is sent before the contacts are saved, and the DAO is created on
				// first use and then reused.
				sendInviteToUsers(infos);
				if (recentContactsDao == null) {
					recentContactsDao = new RecentContactsDao(XiehouApplication.getInstance().getDbHelper());
				}
				for (UserInfo info : infos) {
					recentContactsDao.saveContact(info);
				}
			}
		}
	}

	/**
	 * Types 1 and 3 set their share content here before sharing; types 2 and 4 set it later in
	 * onShareBound. Type 3 differs from 1 only by the true flag passed to share.
	 */
	private void shareToPlatform(int type) {
		switch (type) {
		case 1:
			setShareContent("恋恋里的这个话题“" + topicInfo + "”真有意思，一起来聊聊吧！", "http://share.example/event/share/share_topic_to.jsp?code=" + topicId + "&phoneSys=android&shareTo=weixin&from=topic", "", shareImageUrl,
					type);
			share(3, false, TopicInviteActivity.this);
			break;
		case 2:
			share(1, false, TopicInviteActivity.this);
			break;
		case 3:
			setShareContent("恋恋里的这个话题“" + topicInfo + "”真有意思，一起来聊聊吧！", "http://share.example/event/share/share_topic_to.jsp?code=" + topicId + "&phoneSys=android&shareTo=weixin&from=topic", "", shareImageUrl,
					type);
			share(3, true, TopicInviteActivity.this);
			break;
		case 4:
			share(2, false, TopicInviteActivity.this);
			break;
		default:
			break;
		}
	}

	/**
	 * Platform 1 shows lianaiText and every other value shows qqText; the dialog is built once and
	 * reused, and each show gets a new listener bound to the platform.
	 */
	final void showConfirmDialog(final int platform) {
		String text = platform == 1 ? lianaiText : qqText;
		if (null == confirmDialog) {
			confirmDialog = new CommDialog(this);
		}
		confirmDialog.show(new ConfirmClickListener(TopicInviteActivity.this, platform), null, text, "确定", null);
	}

	private void showOperationDialog() {
		if (operationDialog == null) {
			operationDialog = new CommListviewDialog(this);
		}
		// The listener is set again on every show, even though the dialog is reused. Its two items
		// are the friend and circle texts from the last invite-info reply.
		operationDialog.setItemClickListener(new OperationItemListener(TopicInviteActivity.this));
		operationDialog.show(new String[] { weixinFriendText, weixinCircleText }, R.string.operation);
	}

	/**
	 * inviteReady is cleared right after the request is sent, so taps made while it is in flight
	 * only set the pending type and wait for the reply.
	 */
	private void refreshInviteState() {
		new InviteRequest(this, this, 2).getInviteInfo(topicId);
		inviteReady = false;
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.topic_invite_lianai:
			Intent intent = new Intent(this, RecentContactsActivity.class);
			intent.putExtra("type", -1);
			startActivityForResult(intent, 1307);
			break;
		// Each share button follows the same pattern: share at once if the info is present;
		// otherwise record the button, show progress, and re-request only if no request is still
		// in flight.
		case R.id.topic_invite_weixin_friend:
			if (hasShareInfo) {
				shareToPlatform(1);
			} else {
				pendingShareType = 1;
				pendingShare = true;

				showProgress();
				if (inviteReady) {
					refreshInviteState();
				}
			}
			break;
		case R.id.topic_invite_qq_friend:
			if (hasShareInfo) {
				shareToPlatform(2);
			} else {
				pendingShareType = 2;
				pendingShare = true;

				showProgress();
				if (inviteReady) {
					refreshInviteState();
				}
			}
			break;
		case R.id.topic_invite_broadcast:
			if (hasShareInfo) {
				showOperationDialog();
			} else {
				pendingShareType = 3;
				pendingShare = true;

				showProgress();
				if (inviteReady) {
					refreshInviteState();
				}
			}
			break;
		case R.id.topic_invite_weixin_circle:
			if (hasShareInfo) {
				shareToPlatform(3);
			} else {
				pendingShareType = 4;
				pendingShare = true;

				showProgress();
				if (inviteReady) {
					refreshInviteState();
				}
			}
			break;
		case R.id.topic_invite_xinlang:
			if (hasShareInfo) {
				shareToPlatform(4);
			} else {
				pendingShareType = 5;
				pendingShare = true;

				showProgress();
				if (inviteReady) {
					refreshInviteState();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the button number to an action: 1 and 2 go to the same shareToPlatform type, 3 opens
	 * the operation dialog, and 4 and 5 shift down to types 3 and 4. The state argument is not
	 * read; the stored pendingShareType decides.
	 */
	protected void startShare(int state) {
		switch (pendingShareType) {
		case 1:
			shareToPlatform(1);
			break;
		case 2:
			shareToPlatform(2);
			break;
		case 3:
			showOperationDialog();
			break;
		case 4:
			shareToPlatform(3);
			break;
		case 5:
			shareToPlatform(4);
			break;
		default:
			break;
		}
	}

	private void sendInviteToUsers(List<UserInfo> users) {
		if (users == null || users.size() == 0) {
			return;
		}
		// Each uid is followed by a comma, so uids 5 and 9 become "5,9,", with a trailing comma.
		StringBuffer userIds = new StringBuffer();
		for (UserInfo user : users) {
			userIds.append(user.getUid());
			userIds.append(",");
		}
		new InviteRequest(this, this, 2).inviteUsers(uid, sessionKey, topicId, userIds.toString());
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Progress is dismissed for every message, including toasts and errors.
		dismissProgress();
		switch (msg.what) {
		case 52101:
			switch (msg.arg1) {
			// Reply 35 is the invite info. inviteReady is set first so that any early break below
			// still lets the next tap retry. hasShareInfo stays false unless every check passes.
			case 35:
				hasShareInfo = false;
				inviteReady = true;

				Bundle data = msg.getData();
				if (data == null) {
					break;
				}
				String text1 = (String) msg.obj;
				String text2 = data.getString("other_msg");
				TopicInfo info = (TopicInfo) data.getSerializable("other2_msg");

				if (info == null) {
					break;
				}
				if (text1 == null || text2 == null) {
					break;
				}
				// each text holds two parts separated by "~~"
				String[] text1Ary = text1.split("~~");
				String[] text2Ary = text2.split("~~");
				if (text1Ary == null || text1Ary.length <= 1) {
					break;
				}
				if (text2Ary == null || text2Ary.length <= 1) {
					break;
				}
				hasShareInfo = true;
				inviteReady = true;

				weixinFriendText = text1Ary[0];
				qqText = text1Ary[1];

				weixinCircleText = text2Ary[0];
				lianaiText = text2Ary[1];

				shareImageUrl = info.getImageUrl();

				// The pending tap is replayed only on a full success, and the flag is cleared
				// after the share is started.
				if (pendingShare) {
					startShare(pendingShareType);
					pendingShare = false;
				}
				break;
			case 36:
				showToast((String) msg.obj);
				break;
			case 37:
				showToast((String) msg.obj);
				break;
			case 38:
				showToast((String) msg.obj);
				break;
			default:
				break;
			}
			break;
		case 52102:
			// A failed invite-info request (arg2 35) still marks the request finished, so the next
			// share tap sends a new one.
			if (msg.arg2 == 35) {
				inviteReady = true;
			}
			int errorCode = msg.arg1;
			switch (errorCode) {
			// Codes 600 and 601 go to the shared account-error handling; any other code shows the
			// server message.
			case 601:
			case 600:
				handleAccountError(errorCode);
				break;
			default:
				showToast((String) msg.obj);
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestResult(Object result, Object other, Object other2, int arg1, int arg2, int type) {
		if (handler != null) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("other_msg", (Serializable) other);
			data.putSerializable("other2_msg", (Serializable) other2);
			data.putInt("type", type);
			msg.what = 52101;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = result;
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onShareBound(int type) {
		switch (type) {
		case 1:
			setShareContent("恋恋里的这个话题“" + topicInfo + "”真有意思，一起来聊聊吧！", "http://share.example/event/share/share_topic_to.jsp?code=" + topicId + "&phoneSys=android&shareTo=qq&from=topic", "恋恋话题", shareImageUrl, type);
			shareToQQ();
			break;
		case 2:
			setShareContent("恋恋里的这个话题“" + topicInfo + "”真有意思，一起来聊聊吧！", "http://share.example/event/share/share_topic_to.jsp?code=" + topicId + "&phoneSys=android&shareTo=weibo&from=topic", "", shareImageUrl, type);
			shareToWeibo();
			break;
		default:
			break;
		}
	}

	@Override
	public void onShareSuccess(int type) {
		showToast("分享成功");
	}

	@Override
	public void onShareFail(int type) {
	}

}
