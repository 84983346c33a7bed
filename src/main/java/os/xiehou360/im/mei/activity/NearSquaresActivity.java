/*
 * Shows a chat-style list of broadcasts from people near the device and lets the user post to it
 * with face icons and @mentions. Startup finds the device location, and onLocationResult then
 * loads nearby broadcasts for those coordinates. Every network callback is turned into a Message
 * for NearSquaresHandler; that handler is set to null in onDestroy, so callbacks arriving later
 * are dropped. The broadcastId returned by the nearby load is required before anything can be
 * sent. Mentions are kept in mentionList, checked against the input text before use, and encoded
 * as "@nick^#uid" entries joined by "^@#", the same format isMentionedIn reads from incoming
 * broadcasts.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationService;

import com.baidu.location.BDLocation;
import com.im.core.api.callback.DataCallback;
import com.cn.nortenex.andengine.entity.ResponseCallback;
import com.cn.nortenex.andengine.model.BroadcastEntity;
import com.cn.nortenex.andengine.model.ResponseEntity;
import com.cn.nortenex.andengine.model.UserEntity;
import com.cn.nortenex.andengine.entity.BroadcastRequest;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.NearBroadcastAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.BroadcastCallback;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.location.LocationCallback;
import os.xiehou360.im.mei.location.LocationHelper;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.ChatListView;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.ScrollFaceOperation;
import os.xiehou360.im.mei.widget.TypePopupWindow;

/**
 *  附近广播页面
 */
public class NearSquaresActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, ResponseCallback, DataCallback, BroadcastCallback, LocationCallback {
	/**
	 * Message code used by onResponseError; onRequestFailed uses 100000 instead, so the handler
	 * can tell a server error from a failed request.
	 */
	private final int callbackWhat = 100001;
	private Handler handler;
	
	/**
	 * Current view, 1 or 2. It picks which of the first two popTypes titles the bar, and it
	 * decides what happens to incoming broadcasts: tab 1 shows all of them, other tabs show only
	 * those that mention the user.
	 */
	int tabType = 1;
	
	/**
	 * Backing list handed to the adapter. Sends and incoming broadcasts append to it, so the
	 * newest item is at the end.
	 */
	List messages = new ArrayList();
	
	ChatListView chatListView;
	NearBroadcastAdapter adapter;
	private ImageView scrollToBottomImage;
	private String city;
	
	private TextView cityView;
	private RelativeLayout operationLayout;
	//操作
	ImageView operationImage;
	//操作弹出菜单
	TypePopupWindow popupMenu;
	private String[] popTypes;
	TextView unreadCountView;
	
	private LinearLayout squareTipLayout;
	//表情
	private ImageButton faceButton;
	ScrollFaceOperation scrollFaceView;
	EditText messageEditText;
	Button sendButton;
	
	int pageNumber = 1;
	/**
	 * Stay 0 until a valid location fix arrives, and are reset to 0 when the fix fails.
	 */
	double latitude = 0;
	double longitude = 0;
	
	/**
	 * Set only from a successful nearby load (code 1710). onSend refuses to post while it is
	 * empty, loadMore passes it, and onDestroy clears it through the application.
	 */
	String broadcastId;
	
	private BaseReceiver receiver;
	
	private UserconfigShareprefence faceParser;
	boolean operationExpanded;
	
	/**
	 * Users @-mentioned in the current draft, at most 5. syncMentions and buildMentionText may
	 * replace the list object, so never hold a reference to it across those calls.
	 */
	private List mentionList = new ArrayList();
	
	UserconfigShareprefence prefs;
	CommListviewDialog listDialog;
	
	CommDialog locationDialog;
	boolean hasPendingRefresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square_near);
		// A missing extra becomes "" a few lines below, so later code can rely on city being
		// non-null.
		city = getIntent().getStringExtra("city");
		faceParser = new UserconfigShareprefence(this);
		popTypes = getResources().getStringArray(R.array.near_broadcast_pop_type);
		
		prefs = new UserconfigShareprefence(getApplicationContext());
		if (city == null) {
			city = "";
		}
		
		// The receiver delivers the listed actions to onBroadcastReceived, which updates the title
		// bar and appends pushed broadcasts.
		receiver = new BaseReceiver(this, this);
		String[] ACTIONS = {"cn.elderen.client.CONNECT_NETWORK", "cn.elderen.client.DISCONNECT_NETWORK",
				"cn.elderen.client.CONNECT_SUCCESS", "cn.elderen.client.RECONNECTION", "cn.elderen.client.near_broadcast.message"};
		receiver.registerActions(ACTIONS);
		
		popupMenu = new TypePopupWindow(this, popTypes, true);
		popupMenu.setItemClickListener(itemClickListener);
		popupMenu.setDismissListener(dismissListener);
		// The adapter gets the same messages list object, and every later refresh passes that list
		// back through setData.
		adapter = new NearBroadcastAdapter(this, messages);
		
		initViews();
		bindListeners();
		initAdapter();
		// refreshUnreadBadge reads popupMenu, so it must run after popupMenu is built above.
		refreshUnreadBadge();
		if (isForeground) {
			refreshUnreadNotification();
		}
		
		// initAdapter has already created the handler by this point; onLocationResult and the
		// response callbacks do nothing while handler is null.
		requestNearbyData();
		refreshConnectionStatus();
	}

	private void initViews() {
		initTitleBar();
		
		scrollToBottomImage = (ImageView) findViewById(R.id.img_to_bottom);
		cityView = (TextView) findViewById(R.id.city_tv);
		unreadCountView = (TextView) findViewById(R.id.broadcast_unread_count_tv);
		operationImage = (ImageView) findViewById(R.id.img_operation);
		chatListView = (ChatListView) findViewById(R.id.chatting_lv);
		operationLayout = (RelativeLayout) findViewById(R.id.operation_rl);
		squareTipLayout = (LinearLayout) findViewById(R.id.square_tip_ll);
		faceButton = (ImageButton) findViewById(R.id.img_chat_face);
		messageEditText = (EditText) findViewById(R.id.message_et);
		sendButton = (Button) findViewById(R.id.btn_send_msg);
		scrollFaceView = (ScrollFaceOperation) findViewById(R.id.scrollface_operation);
	}
	
	private void bindListeners() {
		operationLayout.setOnClickListener(this);
		squareTipLayout.setOnClickListener(this);
		titleLeftView.setOnClickListener(this);
		faceButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		scrollToBottomImage.setOnClickListener(this);
		chatListView.setOnScrollListener(this);
		// Sets the initial enabled state of the send button: it is enabled only when the input
		// holds non-blank text.
		sendButton.setEnabled(messageEditText.getText().toString().trim().length() > 0);
		chatListView.setOnTouchListener(new ChatListTouchListener(this));
		
		chatListView.setonRefreshListener(new ChatListRefreshListener(this));
	   
		messageEditText.addTextChangedListener(new MessageTextWatcher(this));
		messageEditText.setOnTouchListener(new MessageTouchListener(this));
		
		// The tip is shown only once: the flag is stored as false the first time the tip is
		// displayed.
		if (prefs.getBoolean("near_broadcast_tip", true)) {
			prefs.putBoolean("near_broadcast_tip", false);
			squareTipLayout.setVisibility(View.VISIBLE);
		}
		updateCityText();
	}
	
	private void initAdapter() {
		handler = new NearSquaresHandler(this);
		chatListView.setAdapter(adapter);
	}
	
	private void prependMessages(int type, List data) {
		if (type == tabType) {
			if (data.size() == 0) {
				XiehouApplication.getInstance().showToast("没有更多广播");
			} else {
				messages.addAll(0, data);
				adapter.setData(messages);
				adapter.notifyDataSetChanged();
				chatListView.setSelection(data.size() - 1);
			}
		} 
	}
	
	//加载附近广播
	final void requestNearbyData() {
		showLoading(R.string.loading_data, (String) null);
		new LocationHelper(XiehouApplication.getInstance(), this, 0).start();
	}
	
	/**
	 * Chooses the request from its arguments. what 1 with type 1 loads by coordinates (code 1710).
	 * what 1 with another type loads more using lastId and broadcastId (code 1711). Any other what
	 * loads by type (code 1712). The code travels with the request so the response can be matched
	 * to it.
	 */
	private void requestSquares(boolean showLoading, int type, String lastId, int what) {
		if (showLoading) {
			showLoading(R.string.loading_data, (String) null);
		}
		
		isRequesting = true;
		if (what == 1) {
			if (type == 1) {
				new BroadcastRequest(getApplicationContext(), this, 1710).loadNearby(1, getMyUid(), getToken(), latitude, longitude);
			} else {
				new BroadcastRequest(getApplicationContext(), this, 1711).loadMore(3, getMyUid(), getToken(), lastId, broadcastId);
			}
		} else {
			new BroadcastRequest(getApplicationContext(), this, 1712).loadByType(2, getMyUid(), getToken(), type);
		}
	}
	
	private void updateCityText() {
		// A city that is empty shows a "not located" label instead.
		cityView.setText(StringUtils.isNotEmpty(city) ? city : "未定位");
	}
	
	/**
	 * Sets the title bar to one of three states. With no network, the title says so. If
	 * NotificationService is missing or not connected, the title says "connecting", shows a
	 * spinner and hides the menu arrow. Otherwise the title shows the current tab's name and the
	 * arrow is visible.
	 */
	private void refreshConnectionStatus() {
		if (!StringUtils.hasNetwork(this)) {
			titleView.setText("无网络");
			operationImage.setVisibility(View.GONE);
			titleProgressBar.setVisibility(View.GONE);
		} else {
			if (NotificationService.getInstance() == null) {
				titleView.setText("连接中...");
				operationImage.setVisibility(View.GONE);
				titleProgressBar.setVisibility(View.VISIBLE);
			} else if (NotificationService.getInstance() != null && !NotificationService.getInstance().isConnected()) {
				titleView.setText("连接中...");
				titleProgressBar.setVisibility(View.VISIBLE);
				operationImage.setVisibility(View.GONE);
			} else {
				updateTipText();
				operationImage.setVisibility(View.VISIBLE);
				titleProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The badge is hidden on tab 2. On other tabs it shows the popup menu's unread mention count,
	 * or is hidden when that count is 0.
	 */
	private void refreshUnreadBadge() {
		if (tabType == 2) {
			unreadCountView.setVisibility(View.GONE);
		} else {
			int count = popupMenu.getUnreadCount();
			if (count > 0) {
				unreadCountView.setVisibility(View.VISIBLE);
				unreadCountView.setText(String.valueOf(count));
			} else {
				unreadCountView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Assumes the near_broadcast_pop_type array has at least two entries. Any tab value other than
	 * 2 shows the first entry.
	 */
	final void updateTipText() {
		switch (tabType) {
		case 1:
			titleView.setText(popTypes[0]);
		break;
		case 2:
			titleView.setText(popTypes[1]);
		break;
		default:
			titleView.setText(popTypes[0]);
		break;
		}
	}
	
	private void updateItemFlag(int flag, int position) {
		if (tabType == 1) {
			if (position > -1 && position < messages.size() && ((BroadcastEntity)messages.get(position)).getSendState() == 1) {
				((BroadcastEntity)messages.get(position)).setSendState(flag);
				adapter.setData(messages);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	PopupWindow.OnDismissListener dismissListener = new PopupDismissListener(this);
	
	AdapterView.OnItemClickListener itemClickListener = new PopTypeItemClickListener(this);
	
	/**
	 * Builds the local copy of an outgoing broadcast from stored profile values. sendState 1 marks
	 * it as pending, and distance is "0.0" because the message is the user's own. The content is
	 * trimmed and has its newlines removed. Mentions may be null when there are none.
	 */
	private BroadcastEntity createDraftMessage() {
		BroadcastEntity message = new BroadcastEntity();
		message.setUserId(getMyUid());
		message.setType(1);
		message.setDistance("0.0");
		message.setSex(prefs.getInt("sex", 1));
		message.setHead(prefs.getString("Head", ""));
		message.setUsername(prefs.getString("username", ""));
		message.setSendState(1);
		//设置时间
		message.setTime(StringUtils.getCurrentTime());
		message.setContent(messageEditText.getText().toString().trim().replace("\n", ""));
		message.setMentions(buildMentionText());
		message.setVipLevel(prefs.getInt("vipLevel", 0));
		return message;
	}

	@Override
	public void onClick(View v) {
		// Any click handled here hides the first-use tip before the specific action runs.
		squareTipLayout.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.operation_rl:
			// operationExpanded tracks whether the popup is open, and the arrow icon is flipped to
			// match.
			if (operationExpanded) {
				operationExpanded = false;
				operationImage.setImageResource(R.drawable.img_arrow_bottom);
				popupMenu.hide();
			} else {
				operationExpanded = true;
				operationImage.setImageResource(R.drawable.img_arrow_top);
				popupMenu.showAt(v);
			}
			break;		
		case R.id.btn_send_msg:
			onSend();
			break;
		case R.id.img_chat_face:
			// Moves the list to the last message before the face panel changes the layout.
			if (messages.size() > 0) {
				chatListView.setSelection(messages.size() - 1);
			}
			
			if (scrollFaceView.getVisibility() == View.GONE) {
				StringUtils.hideKeyboard(this, messageEditText);
				// Asks the keyboard to hide first, then posts message 3 to the handler 300 ms
				// later rather than acting immediately.
				handler.sendEmptyMessageDelayed(3, 300);
			} else {
				scrollFaceView.setVisibility(View.GONE);
			}
			break;
		case R.id.img_to_bottom:
			scrollToBottom();
			break;
		}
	}
	
	private void dismissLoading() {
		setUnloading();
	}

	final void refreshList() {
		adapter.setData(messages);
		adapter.notifyDataSetChanged();
		scrollToBottomImage.setVisibility(View.GONE);
	}
	
	final void scrollToBottom() {
		scrollToBottomImage.setVisibility(View.GONE);
		if (adapter.getData().size() > 0) {
			chatListView.setSelection(adapter.getData().size() - 1);
		}
	}

	/**
	 * The face panel is initialised once, using the screen width, the first time it is shown.
	 */
	final void showOperationPanel() {
		if (!scrollFaceView.isInitialized()) {
			scrollFaceView.init(this, screenWidth);
		}
		scrollFaceView.setVisibility(View.VISIBLE);
	}
	
	private void insertMention(UserEntity userEntity) {
		// Dropping mentions whose "@nick" has been deleted from the text first means removed users
		// no longer count toward the limit of 5.
		syncMentions();
		int mentionCount = mentionList.size();
		if (mentionCount < 5) {
			for (int i = 0; i < mentionCount; i++) {
				if (((UserEntity) mentionList.get(i)).getUid().equals(userEntity.getUid())) {
					XiehouApplication.getInstance().showToast("已@了该用户");
					return;
				}
			}
			
			mentionList.add(userEntity);
			
			int currentCursor = messageEditText.getSelectionStart();
			Editable messageText = messageEditText.getEditableText();
			// Inserts at the cursor only when the cursor is inside the text. For example, "hello"
			// with the cursor at 2 becomes "he@Bobllo" with the cursor at 6. A cursor at or past
			// the end appends instead, so "hi" becomes "hi@Bob" with the cursor at 6.
			if (currentCursor >= 0 && currentCursor < messageText.length()) {
				messageText.insert(currentCursor, "@" + userEntity.getNickname());
				// setText rebuilds the text so face codes are rendered as images, and it resets
				// the cursor, so the cursor is placed again right after the inserted name.
				messageEditText.setText(faceParser.parseFaces(messageEditText.getText()));
				Selection.setSelection(messageEditText.getText(), currentCursor + ("@" + userEntity.getNickname()).length());
			} else {
				messageEditText.setText(faceParser.parseFaces(messageEditText.getText().toString() + "@" + userEntity.getNickname()));
				Editable msg = messageEditText.getText();
				Selection.setSelection(msg, msg.length());
			}
		} else {
			XiehouApplication.getInstance().showToast("最多只能@5个人");
		}
	}

	
	@Override
	public void onRequestFailed(String result, int typeFlag, int what) {
		// Failures are posted to the handler as what 100000 with the result string in obj.
		if (handler != null) {
			Message msg = new Message();
			msg.what = 100000;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onRequestProgress(int what, int arg1, Object data, Object extra) {
	}

	@Override
	public void onBroadcastReceived(Intent intent) {
		// These network and connection actions set the title bar to the same states that
		// refreshConnectionStatus produces.
		if ("cn.elderen.client.CONNECT_NETWORK".equals(intent.getAction())) {
				titleView.setText("连接中...");
				operationImage.setVisibility(View.GONE);
				titleProgressBar.setVisibility(View.VISIBLE);
		} else if ("cn.elderen.client.DISCONNECT_NETWORK".equals(intent.getAction())) {
				titleView.setText("无网络");
				titleProgressBar.setVisibility(View.GONE);
				operationImage.setVisibility(View.GONE);
		} else if ("cn.elderen.client.CONNECT_SUCCESS".equals(intent.getAction())) {
				updateTipText();
				titleProgressBar.setVisibility(View.GONE);
				operationImage.setVisibility(View.VISIBLE);
		} else if ("cn.elderen.client.RECONNECTION".equals(intent.getAction())) {
			titleView.setText("连接中...");
			operationImage.setVisibility(View.GONE);
			titleProgressBar.setVisibility(View.VISIBLE);
		} else if (intent.getAction().equals("com.xiehou.action.unread_notification")) {
			if (isForeground) {
				refreshUnreadNotification();
			}
		} else if (intent.getAction().equals("cn.elderen.client.near_broadcast.message")) {
			if (handler != null) {
					// The pushed notification body is parsed into a BroadcastEntity with the
					// user's own uid. A null result or an empty body is ignored.
					cn.elderen.client.FamilyNewsMessage notificationEntity = (cn.elderen.client.FamilyNewsMessage) intent.getExtras().get("notificationEntity");
					String messageText = notificationEntity.getBody();
					if (StringUtils.isNotEmpty(messageText)) {
						BroadcastEntity message = notificationEntity.parseBroadcast(messageText, getMyUid());
						if (message != null) {
							// 接收最新的广播ID
							prefs.putString("nearbyId", String.valueOf(message.getId()));
							// 是否提及到自己
							boolean isMention = false;
							if (StringUtils.isNotEmpty(message.getMentions())) {
								isMention = isMentionedIn(message.getMentions());
							}
							// On tab 1 every pushed broadcast is appended, and a mention also
							// raises the popup's unread count and the badge. On other tabs only
							// broadcasts that mention the user are appended, and message 123 is
							// posted 1 second later.
							if (tabType == 1) {
								messages.add(message);
								adapter.setData(messages);
								adapter.notifyDataSetChanged();
								if (isMention) {
									popupMenu.addUnreadCount();
									refreshUnreadBadge();
									refreshUnreadNotification();
								}
							} else {
									if (isMention) {
										messages.add(message);
										adapter.setData(messages);
										adapter.notifyDataSetChanged();
										handler.sendEmptyMessageDelayed(123, 1000);
									}
							}
						}
					}
			}
		}
	}
	
	public boolean isMentionedIn(String body) {
		boolean res = false;
		String[] users = body.split("\\^@#");
		for (int i = 0; i < users.length; i++) {
			String[] userEntity = users[i].split("\\^#");
			if (userEntity.length == 2) {
				if (userEntity[1].equals(getMyUid())) {
					res = true;
					
					break;
				} 
			}
		}
		return res;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// ChatListView is given the first visible row on every scroll.
		chatListView.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			// Shows the jump-to-bottom icon only when there are at least 5 messages and the last
			// visible position lags behind the count by more than 1. With 20 messages, a last
			// visible position of 15 gives 5, so the icon shows; 19 gives 1, so it is hidden.
			if (messages.size() >= 5 && messages.size() - chatListView.getLastVisiblePosition() > 1) {
				scrollToBottomImage.setVisibility(View.VISIBLE);
			} else {
				scrollToBottomImage.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Back first closes the tip or the face panel. Returning without calling super
				// keeps the press from reaching the activity, so the screen stays open.
				if (squareTipLayout.getVisibility() == View.VISIBLE) {
					squareTipLayout.setVisibility(View.GONE);
					return false;
				} else if (scrollFaceView.getVisibility() == View.VISIBLE) {
					scrollFaceView.setVisibility(View.GONE);
					return false;
				}
			}
		}
		
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onFaceClick(int imageId, int imageOrder) {
		insertFace(faceParser.getFaceText(imageId, imageOrder));
		
	}

	@Override
	public void insertFace(String faceImage) {
		// Input that is empty or only whitespace is replaced by the face code outright. Otherwise
		// the face is inserted at the cursor or appended, following the same rules as
		// insertMention.
		if (messageEditText.getText().toString().trim().equals("")) {
			messageEditText.setText(faceParser.parseFaces(faceImage));
			Editable et = messageEditText.getText();
			Selection.setSelection(et, et.length());
		} else {
			int currentCursor = messageEditText.getSelectionStart();
			Editable messageText = messageEditText.getEditableText();
			if (currentCursor >= 0 && currentCursor < messageText.length()) {
				messageText.insert(currentCursor, faceImage);
				messageEditText.setText(faceParser.parseFaces(messageEditText.getText()));
				Selection.setSelection(messageEditText.getText(), currentCursor + faceImage.length());
			} else {
				messageEditText.setText(faceParser.parseFaces(messageEditText.getText().toString() + faceImage));
				Editable msg = messageEditText.getText();
				Selection.setSelection(msg, msg.length());
			}
		}
		
	}

	@Override
	public void onFaceDelete() {
		// Sends a delete key press to the input, so it removes text the same way a backspace
		// would.
		messageEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are cleared and handler is set to null, so every callback that checks
		// handler stops doing anything after destroy.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		
		handler = null;
		
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		
		if (StringUtils.isNotEmpty(broadcastId)) {
			XiehouApplication.getInstance().clearNearbyBroadcast(broadcastId);
		}
	}

	@Override
	public void onLocationResult(BDLocation location, int locType) {
		if (handler != null) {
			// A null location, or either coordinate equal to Double.MIN_VALUE, counts as no fix.
			// The user is then asked to enable location, the coordinates are zeroed and no load is
			// started.
			if (location == null || location.getLongitude() == Double.MIN_VALUE || location.getLatitude() == Double.MIN_VALUE) {
				dismissLoading();
				if (locationDialog == null) {
					locationDialog = new CommDialog(this);
				}
				locationDialog.showDialog(dialogClickListener, "附近广播需要获取您的位置信息才可为您找到附近的人，请在手机设置中开启定位服务。", null, "确定", "开启定位", "定位服务未开启");
				latitude = 0;
				longitude = 0;
			} else {
				// A located city replaces the current one, is stored, and is announced with a
				// count-change broadcast. An empty city leaves the previous value in place.
				String locatedCity = location.getCity();
				if (StringUtils.isNotEmpty(locatedCity)) {
					city = locatedCity;
					// 更新city
					prefs.putString("near_broadcast_city", locatedCity);
					sendBroadcast(new Intent("com.xiehou.change.nearbroadcast_count"));
				}
				updateCityText();
					
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				// The loading indicator is already showing from requestNearbyData, so this request
				// does not show it again.
				requestSquares(false, 1, "", 1);
			}
		}
	}
	
	View.OnClickListener dialogClickListener = new LocationDialogClickListener(this);

	@Override
	public void onResponseError(ResponseEntity responseEntity, int requestParams, String body,
			int type) {
		if (handler != null) {
			Message msg = new Message();
			// Errors are posted as callbackWhat with the body in obj and the type in arg1.
			msg.what = callbackWhat;
			msg.obj = body;
			msg.arg1 = type;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onResponseSuccess(Object responseEntity, Object broadcastId, Object res,
			int what, int arg1, int type) {
		if (handler != null) {
			Message msg = new Message();
			msg.obj = responseEntity;
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = type;
			// 1710 is the code the nearby load is created with. Only that response sets
			// broadcastId, which unlocks sending.
			if (what == 1710) {
				if (broadcastId != null) {
					this.broadcastId = String.valueOf(broadcastId);
				}
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onSend() {
		// Sending is refused, with a toast, when there is no network, when no broadcastId has been
		// received yet, or when the text is blank.
		if (!StringUtils.isNetworkAvailable(this)) {
			XiehouApplication.getInstance().showToast("当前网络不可用");
			return;
		}
		
		if (!StringUtils.isNotEmpty(broadcastId)) {
			XiehouApplication.getInstance().showToast("请重新获取数据后再试");
			return;
		}
		
		if (messageEditText.getText().toString().trim().equals("")) {
			XiehouApplication.getInstance().showToast("广播内容不能为空");
			return;
		}
		
		syncMentions();
		// The draft must be built before the input and mentionList are cleared below, because it
		// reads both.
		BroadcastEntity message = createDraftMessage();
		// The draft is added to the list only on tab 1; other tabs do not show the user's own
		// post.
		if (tabType == 1) {
			messages.add(message);
			adapter.setData(messages);
			adapter.notifyDataSetChanged();
		}
	
		messageEditText.setText("");
		mentionList.clear();
		
		// On tab 1, messages.size() - 1 is the draft's index, which is passed along with the
		// publish request.
		new BroadcastRequest(getApplicationContext(), this, 1709).publish(message, messages.size() - 1, getToken(), broadcastId);
	}
	
	private void syncMentions() {
		if (mentionList != null && mentionList.size() > 0) {
			List mentions = new ArrayList();
			mentions.addAll(mentionList);
			int mentionCount = mentionList.size();
			String body = messageEditText.getText().toString();
			for (int i = 0; i < mentionCount; i++) {
				if (!body.contains("@" + ((UserEntity) mentionList.get(i)).getNickname())) {
					mentions.remove(mentionList.get(i));
				} 
			}
			
			if (mentions.size() != mentionList.size()) {
				mentionList = mentions;
			}
		}
	}
	
	/**
	 * 构建提及用户列表标识字符串
	 */
	public String buildMentionText() {
		// Each mention still present in the text becomes "@nick^#uid", and the entries are joined
		// by "^@#", with no separator after the last one. For example, Ann (12) and Bob (34) give
		// "@Ann^#12^@#@Bob^#34". Users whose "@nick" is gone are dropped from mentionList.
		String result = null;
		if (mentionList != null && mentionList.size() > 0) {
			StringBuffer buddy = new StringBuffer();
			List mentions = new ArrayList();
			mentions.addAll(mentionList);
			int mentionCount = mentionList.size();
			if (mentionCount != 1) {
				for (int i = 0; i < mentionCount - 1; i++) {
					if (messageEditText.getText().toString().contains("@" + ((UserEntity) mentionList.get(i)).getNickname())) {
						buddy.append("@");
						buddy.append(((UserEntity) mentionList.get(i)).getNickname());
						buddy.append("^#");
						buddy.append(((UserEntity) mentionList.get(i)).getUid());
						buddy.append("^@#");
					} else {
						mentions.remove(mentionList.get(i));
					}
				}
				
				if (messageEditText.getText().toString().contains("@" + ((UserEntity) mentionList.get(mentionCount - 1)).getNickname())) {
					buddy.append("@");
					buddy.append(((UserEntity) mentionList.get(mentionCount - 1)).getNickname());
					buddy.append("^#");
					buddy.append(((UserEntity) mentionList.get(mentionCount - 1)).getUid());
				} else {
					mentions.remove(mentionList.get(mentionCount - 1));
				}
			} else {
				// A single mention whose name is gone clears the list and returns null, which is
				// the same result as having no mentions at all.
				if (messageEditText.getText().toString().contains("@" + ((UserEntity) mentionList.get(0)).getNickname())) {
					buddy.append("@");
					buddy.append(((UserEntity) mentionList.get(0)).getNickname());
					buddy.append("^#");
					buddy.append(((UserEntity) mentionList.get(0)).getUid());
				} else {
					// 清空
					mentionList = new ArrayList();
					return result;
				}
			}
			
			if (mentions.size() != mentionList.size()) {
				mentionList = mentions;
			}
			
			result = buddy.toString();
		}
		
		return result;
	}
	
	/**
	 * The single listDialog object is shared with showReplyDialog, so its items and click listener
	 * are set again on every call.
	 */
	public void showMenuDialog(int position, BroadcastEntity message) {
		if (listDialog == null) {
			listDialog = new CommListviewDialog(this);
		}
		
		listDialog.setItems(menuItems, R.string.operation);
		//设置监听器
		listDialog.setItemClickListener(createMenuClickListener(position, message));
	}
	
	public void showReplyDialog(int position, BroadcastEntity message) {
		if (listDialog == null) {
			listDialog = new CommListviewDialog(this);
		}
		
		listDialog.setItems(replyMenuItems, R.string.operation);
		//设置监听器
		listDialog.setItemClickListener(createReplyClickListener(position, message));
	}
	
	public void showResendDialog(int position, BroadcastEntity message) {
		if (locationDialog == null) {
			locationDialog = new CommDialog(this);
		}
		// Reuses the CommDialog created for the location prompt, and passes the message and its
		// position to the resend listener.
		locationDialog.showConfirmDialog(createResendClickListener(position, message), -5, "是否重新发送该广播", null);
	}
	
	private AdapterView.OnItemClickListener createReplyClickListener(int position, BroadcastEntity msg) {
		return new ReplyMenuClickListener(this, msg);
	}
	
	private AdapterView.OnItemClickListener createMenuClickListener(int position, BroadcastEntity msg) {
		return new BroadcastMenuClickListener(this, msg);
	}
	
	/**
	 * The order of these labels is the order in which they are passed to the dialog.
	 */
	String[] menuItems = new String[] {
			"查看资料","@广播","举报"
	};
	
	String[] replyMenuItems = new String[] {
		"@TA","复制"
	};
	
	private View.OnClickListener createResendClickListener(int position, BroadcastEntity message) {
		return new ResendClickListener(this, message, position);
	}
}
