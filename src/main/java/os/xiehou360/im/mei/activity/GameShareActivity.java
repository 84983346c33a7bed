/*
 * Lets the user share a game with one friend. onCreate reads the game's title, content, icon,
 * code, name and package from the launching intent, builds a pull-to-refresh friend list whose
 * header holds a search field, and starts loading page 0. Network callbacks are repackaged as
 * Messages for the handler made in initHandler, so results are handled on that handler's thread
 * rather than in the callback. When another activity returns result code 123456 with a contact,
 * that contact becomes currentUser and toUid and a share dialog opens. sendGameMessage and
 * sendShareMessages both depend on those two fields, so they only make sense after a contact has
 * come back.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import cn.elderen.client.PushMessage;

import com.cn.nortenex.andengine.entity.NetworkCallback;
import com.cn.nortenex.andengine.model.UserInfo;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import com.lib.client.core.request.FriendListTask;
import com.cn.nortenex.andengine.entity.HttpRequestTask;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.ShareFriendAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageSender;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.data.ShareMessageStore;
import os.xiehou360.im.mei.search.ContactsSearchActivity;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.GameShareDialog;
import os.xiehou360.im.mei.widget.GameShareSuccessDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/**
 * 游戏分享页面{@code GameShareActivity.java}<br>
 * 
 */
public class GameShareActivity extends BaseActivity implements View.OnClickListener, NetworkCallback {

	private TextView searchText;

	private View headView;

	/**
	 * Pixel distance the game panel slides. It stays 0 until onCreate sets it from 48dp, so
	 * togglePanel called before then would animate by nothing.
	 */
	int slideDistance = 0;

	/**
	 * Built in initViews. Only cancelClickListener and confirmClickListener are used here, as the
	 * two buttons handed to the share dialog in onActivityResult.
	 */
	View.OnClickListener confirmClickListener, cancelClickListener, friendClickListener, groupClickListener;

	boolean fromGame;

	private LinearLayout fansLayout;

	private View dividerView;

	private LinearLayout concernsLayout;

	private int gameCode;

	private String gamePackage;

	String gameName;

	/**
	 * Result code that makes onActivityResult only collapse the panel, with no share dialog.
	 */
	public static final int RESULT_BACK_TO_FRIENDLIST = 1200;

	MessageDao messageStore;

	String pendingText;

	UserInfo currentUser;

	/**
	 * Hands the whole list to a ShareSendTask and starts it; nothing here checks that the list is
	 * non-empty.
	 */
	private void shareToFriends(List selectedFriends2) {
		ShareSendTask shareSendTask = new ShareSendTask(GameShareActivity.this, selectedFriends2);
		shareSendTask.start();
	}

	GameShareSuccessDialog shareSuccessDialog;
	String toUid;

	ShareMessageStore shareDataStore;

	/**
	 * Start empty, but onCreate overwrites all three with getStringExtra, which gives null when
	 * the launching intent lacks that extra.
	 */
	String title = "", content = "", icon = "";

	private void initHandler() {
		handler = new ShareMessageHandler(this);
	}

	/**
	 * Shows a progress dialog, then posts the game message for toUid and gameCode. fromUid is read
	 * again from preferences on each call, so it reflects the current login. The result arrives
	 * later through onSuccess or onError.
	 */
	protected void sendGameMessage(String msgContent) {
		showProgressDialog(R.string.operation_ing, null);
		Map params = new HashMap();
		fromUid = UserconfigShareprefence.getUid(this, "");
		params.put("msgType", 1);
		params.put("loginKey", getLoginKey());
		params.put("fromUid", fromUid);
		params.put("gameCode", gameCode);
		params.put("type", 1);
		params.put("toUid", toUid);
		params.put("title", title);
		params.put("content", content);
		params.put("icon", icon);
		// Keeps the "message" parameter non-null: a missing text is sent as a single space.
		if (msgContent == null) {
			msgContent = " ";
		}
		System.out.println("msgContent" + msgContent);
		params.put("message", msgContent);
		HttpRequestTask authTask = new HttpRequestTask(GameShareActivity.this, GameShareActivity.this, "http://api.example/call.do?cmd=game.gameMsg");
		authTask.request(5202, params, 1);
	}

	/**
	 * 给其他用户发送消息<br>
	 */
	final void sendShareMessages() {
		// Saves and sends up to two chat messages to currentUser, which must already be set
		// because buildMessage reads it. The first, type "80", carries a JSON game card and is
		// saved with true. The second, type "1", carries the typed text and is saved with false.
		messageStore = new MessageDao(XiehouApplication.getInstance().getDatabase());
		messageSender = new MessageSender(XiehouApplication.getInstance().getDatabase(), this);
		PushMessage message = buildMessage();
		JSONObject json = new JSONObject();
		// Any JSON failure is swallowed, so the card is still saved and sent with whatever fields
		// were added before the failure.
		try {
			json.put("msgTitle", title);
			json.put("gameIcon", icon);
			json.put("msgContent", content);
			json.put("buttonString", "");
			json.put("gameAndroidStart", gamePackage);
			json.put("gameCode", gameCode);
			json.put("type", 1);
		} catch (Exception e) {

		}
		message.setContent(json.toString());
		message.setType("80");
		messageStore.save(message, true);
		messageSender.send(message);
		// The blank check uses trimmed text, so input that is only spaces sends no second message.
		// A non-blank text is sent untrimmed.
		if (StringUtils.isNotBlank(messageInput.getText().toString().trim())) {
			message = buildMessage();
			message.setContent(messageInput.getText().toString());
			message.setType("1");
			messageStore.save(message, false);
			messageSender.send(message);
		}
		// Broadcast only after both messages are saved, so a receiver that reloads the message
		// list sees them.
		Intent intent = new Intent("com.xiehou.action.message_list");
		sendBroadcast(intent);
		intent = new Intent("");
		sendBroadcast(intent);
	}

	EditText messageInput;

	MessageSender messageSender;

	/**
	 * Each call makes a new PushMessage, so the card and the text in sendShareMessages are
	 * separate objects. The sender is this user's uid and nickname; the recipient uid, remark,
	 * name, icon, gender and level come from currentUser. The message starts with direction 1 and
	 * state "0".
	 */
	private PushMessage buildMessage() {
		PushMessage msg = new PushMessage();
		msg.setFromUid(getUid());
		msg.setDirection(1);
		msg.setDis(currentUser.getName());
		msg.setFromName(getNickname());
		msg.setHead(currentUser.getIcon());
		msg.setSendTime(StringUtils.getTime());
		msg.setGender(currentUser.getGender());
		msg.setId(StringUtils.getTime());
		msg.setTime(StringUtils.newId());
		msg.setState("0");
		msg.setToUid(currentUser.getUid());
		msg.setToName(currentUser.getRemark());
		msg.setLevel(currentUser.getLevel());
		return msg;
	}

	/**
	 * setTitleBar must run first because backText, titleText and rightText are used right after
	 * it. The concerns and fans rows of the header are hidden, so the header shows only the search
	 * field and divider. The adapter takes selectedFriends as its data.
	 */
	private void initViews() {
		setTitleBar();
		backText.setVisibility(View.GONE);
		titleText.setText(R.string.send_get);
		rightText.setText(R.string.cancel);
		rightText.setOnClickListener(this);
		listView = (PullToRefreshListViewHead) findViewById(R.id.game_share_listview);
		emptyView = (EmptyView) findViewById(R.id.game_share_empty_view);
		headView = LayoutInflater.from(this).inflate(R.layout.include_pulltofresh_friend_head, null);
		searchText = (TextView) headView.findViewById(R.id.contracts_et_search);
		dividerView = headView.findViewById(R.id.devide_view);
		concernsLayout = (LinearLayout) headView.findViewById(R.id.concerns_ll);
		concernsLayout.setVisibility(View.GONE);
		fansLayout = (LinearLayout) headView.findViewById(R.id.fans_ll);
		fansLayout.setVisibility(View.GONE);
		listView.setHeadView(headView);
		searchText.setOnClickListener(this);
		gameAllLayout = (LinearLayout) findViewById(R.id.game_all);
		adapter = new ShareFriendAdapter(this);
		adapter.setData(selectedFriends);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new FriendListRefreshListener(this));
		this.cancelClickListener = new ConfirmClickListener(this);
		this.confirmClickListener = new CancelClickListener(this);
		friendClickListener = new FriendItemClickListener(this);
		groupClickListener = new GroupItemClickListener(this);

		listView.setOnItemClickListener(new FriendItemListener(this));
	}

	PullToRefreshListViewHead listView;

	ShareFriendAdapter adapter;

	/**
	 * With no friends, it shows the empty view, initializing it only the first time, and hides the
	 * header divider. Otherwise it hides the empty view and shows the divider.
	 */
	final void updateEmptyView() {
		if (selectedFriends.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			if (!emptyView.isInitialized()) {
				emptyView.initialize();
			}
			emptyView.setEmpty_img(1);
			emptyView.setTip(22, screenHeight);

			dividerView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			dividerView.setVisibility(View.VISIBLE);
		}
	}

	LinearLayout gameAllLayout;

	FrameLayout.LayoutParams slideLayoutParams;

	boolean enabled = true;

	private boolean panelShown = false;

	/**
	 * Backs the list adapter. Its size also decides whether the search field toggles the panel,
	 * and openContactsSearch passes it on.
	 */
	List selectedFriends = new ArrayList();

	List selectedGroups = new ArrayList();

	// 上下滑动收起或展开列表区域
	private void togglePanel() {
		// panelShown is flipped when the animation starts, not when it ends, so a second tap
		// during the 300 ms reverses direction. setFillAfter keeps the moved position after the
		// animation, because a TranslateAnimation does not move the view's layout. For example, if
		// slideDistance is 96 px, opening shifts the panel up 96 px and closing runs from -96 back
		// to 0.
		if (gameAllLayout != null) {
			slideLayoutParams = (android.widget.FrameLayout.LayoutParams) gameAllLayout.getLayoutParams();
			if (panelShown) {
				TranslateAnimation animation = new TranslateAnimation(0, 0, -slideDistance, 0);
				animation.setDuration(300);
				animation.setFillAfter(true);
				animation.setAnimationListener(new SlideOutAnimationListener(this));
				gameAllLayout.startAnimation(animation);
				panelShown = false;
			} else {
				panelShown = true;
				// Records the panel height at the moment it opens.
				listHeight = gameAllLayout.getHeight();
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -slideDistance);

				animation.setDuration(300);
				animation.setFillAfter(true);
				animation.setAnimationListener(new SlideInAnimationListener(this));
				gameAllLayout.startAnimation(animation);
			}

		}
	}

	int listHeight = 0;

	@Override
	public void onClick(View v) {
		// While enabled is false, every click here is ignored, including the cancel that finishes
		// the activity.
		if (enabled) {
			switch (v.getId()) {
			case R.id.title_right_tv:
				finish();
				break;
			case R.id.contracts_et_search:
				// With an empty list there is nothing to slide over, so tapping the search field
				// does nothing.
				if (selectedFriends.size() > 0) {
					togglePanel();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The list is passed as Serializable, which ArrayList is. onActivityResult ignores request
	 * code 1100 and tests only resultCode.
	 */
	final void openContactsSearch() {
		Intent intent = new Intent(GameShareActivity.this, ContactsSearchActivity.class);
		intent.putExtra("fromShare", true);
		intent.putExtra("info", (Serializable) selectedFriends);
		startActivityForResult(intent, 1100);
	}

	public void collapseIfOpen() {
		if (panelShown) {
			togglePanel();
		}
	}

	private EmptyView emptyView;

	/**
	 * prepareRefresh runs before the task starts, so the list is in its refreshing state when
	 * results arrive.
	 */
	public void loadFriends(int pageIndex) {
		listView.prepareRefresh();
		LoadFriendsTask loadTask = new LoadFriendsTask(this, pageIndex);
		loadTask.start();
	}

	@Override
	public void onSuccess(Object result, Object tag, Object args, int requestCode, int totalResult, int resultCount) {
		Message msg = new Message();
		msg.what = RESPONSE;
		Bundle data = new Bundle();
		data.putSerializable("info", (Serializable) tag);
		data.putSerializable("other_msg", (Serializable) args);
		msg.obj = result;
		msg.arg1 = requestCode;
		msg.arg2 = totalResult;
		msg.setData(data);
		handler.sendMessage(msg);
	}

	@Override
	public void onError(String errorMsg, int reason, int requestCode) {
		// The order differs from onSuccess: here arg1 is the failure reason and arg2 is the
		// request code.
		Message msg = new Message();
		msg.what = ERROR_RESPONSE;
		msg.obj = errorMsg;
		msg.arg1 = reason;
		msg.arg2 = requestCode;
		handler.sendMessage(msg);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_game_share);
		initViews();
		contactStore = new UserconfigShareprefence(this);
		slideDistance = StringUtils.dip2px(this, 48);
		shareDataStore = new ShareMessageStore(XiehouApplication.getInstance().getDatabase());
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		icon = getIntent().getStringExtra("icon");
		gameCode = getIntent().getIntExtra("gameId", 0);
		gameName = getIntent().getStringExtra("gameName");
		gamePackage = getIntent().getStringExtra("gamePackage");
		fromGame = getIntent().getBooleanExtra("fromGame", true);
		initHandler();
		refresh();
	}

	public void refresh() {
		loadFriends(0);
	}

	UserconfigShareprefence contactStore;

	/**
	 * Does nothing when no uid is stored or while isRequesting is true. Calls made during a
	 * running request are dropped, not queued.
	 */
	public void requestFriends(int page) {
		String uid = UserconfigShareprefence.getUid(this, "");
		if (StringUtils.isNotEmpty(uid) && !isRequesting) {
			isRequesting = true;
			FriendListTask dataTask = new FriendListTask(this, this, 1);
			dataTask.load(uid, page);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_BACK_TO_FRIENDLIST) {
			collapseIfOpen();
		} else if ((resultCode == 123456)) {
			collapseIfOpen();
			UserInfo contact = (UserInfo) data.getExtras().get("userInfo");
			currentUser = contact;
			toUid = contact.getUid();
			// 询问是否分享
			shareDialog = new GameShareDialog(this);
			shareDialog.showShare(title, content, icon, cancelClickListener, confirmClickListener);
		}
	}

	GameShareDialog shareDialog;

	private String fromUid;

	Handler handler;

	/** 网络请求返回码定义 */
	final static int RESPONSE = 52101;
	final static int ERROR_RESPONSE = 52102;

}
