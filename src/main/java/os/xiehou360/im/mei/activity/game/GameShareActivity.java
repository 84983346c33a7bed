/*
 * Lets the user pick a friend, send them a game share through the server, and record the share
 * locally once the server accepts it. onCreate reads the game and dialog details from the
 * launching Intent, then getLocalData loads saved friends on a worker thread and the Handler shows
 * them and pages fresh friend data from the server through getData. Server replies come back
 * through despatch and handleErrorInfo, which repost them to the same Handler so all UI work runs
 * on the main thread. Tapping a friend, or picking one on the search screen, opens a share dialog
 * whose send button leads to doGameShareAction; a successful reply then stores the share in the
 * message tables via insertMessage.
 */
package os.xiehou360.im.mei.activity.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.ContactsRequest;
import com.cn.nortenex.andengine.entity.GameOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.MainActivity;
import os.xiehou360.im.mei.adapter.GameShareAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.FriendDao;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.search.ContactsSearchActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.GameShareDialog;
import os.xiehou360.im.mei.widget.GameShareSuccessDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/**
 * 游戏分享界面
 */
public class GameShareActivity extends BaseActivity implements View.OnClickListener, HttpMsg {

	private EditText etmsg;
	private PullToRefreshListViewHead listview;
	private EmptyView empty_view;

	private int GameCode;// 游戏代号，用于跳转到具体游戏
	private View headView;
	private TextView contracts_et_search;
	private View devide_view;
	private LinearLayout concerns_ll;
	private LinearLayout fans_ll;
	private GameShareAdapter mAdapter;
	/**
	 * Friends shown by the adapter and indexed by list taps; replaced by the database load and by
	 * server page 1, and passed whole to the search screen.
	 */
	private List<UserInfo> userInfos = new ArrayList<UserInfo>();
	/**
	 * Holds server pages after the first; they are only shown once error code 1213 arrives, when
	 * they are appended to userInfos and saved.
	 */
	private List<UserInfo> mFriendDataNet = new ArrayList<UserInfo>();
	private View.OnClickListener sendClick;
	private View.OnClickListener disClick;
	private View.OnClickListener backGameClick;
	private View.OnClickListener stayClick;
	/**
	 * Layout params of allLL, captured in chargeSearchView and resized by its animation listeners.
	 */
	FrameLayout.LayoutParams lp;
	private int topLLheight = 0;
	/**
	 * Height of allLL saved just before the slide-up enlarges it, restored after the slide-down.
	 */
	private int allLLheigth = 0;
	private LinearLayout allLL;
	/**
	 * Cleared when the slide-up starts and set again only when the slide-down ends; onClick
	 * ignores every click while it is false.
	 */
	private boolean allCanClic = true;
	/**
	 * True while the header is slid up for search; recoverScene uses it to decide whether to slide
	 * back.
	 */
	private boolean topLLGone = false;
	private GameShareSuccessDialog gameShareSuccessDialog;
	// dialog内参数
	private String dialogTitle = "";
	private String dialogContent = "";
	private String dialogUrl = "";
	private Handler handler;
	private String fromUid;
	/**
	 * Chosen recipient; buildMessage reads its uid, name, head, distance and VIP fields, so it
	 * must be set before a share reply arrives.
	 */
	private UserInfo userInfo;
	private FriendDao myDao;
	private String toUid;
	private GameShareDialog gameShareDialog;
	UserconfigShareprefence userconfigShareprefence;
	private String gameName;
	private String gamePackage;
	/**
	 * Defaults to true when the extra is absent; picks the return-to-game dialog over a plain
	 * toast after a successful share.
	 */
	private boolean fromGame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_share);
		initView();
		userconfigShareprefence = new UserconfigShareprefence(this);
		topLLheight = Commtool.dip2px(this, 48);
		myDao = new FriendDao(XiehouApplication.getInstance().getSqliteInstance());
		dialogTitle = getIntent().getStringExtra("title");
		dialogContent = getIntent().getStringExtra("content");
		dialogUrl = getIntent().getStringExtra("icon");
		GameCode = getIntent().getIntExtra("gameId", 0);
		gameName = getIntent().getStringExtra("gameName");
		gamePackage = getIntent().getStringExtra("gamePackage");
		fromGame = getIntent().getBooleanExtra("fromGame", true);
		// The Handler must exist before initData, because the loader thread posts straight to it.
		initHandler();
		initData();
	}

	/**
	 * Slides the header back only if it was slid up; called when the search screen returns.
	 */
	public void recoverScene() {
		if (topLLGone)
			chargeSearchView();
	}

	/**
	 * Shows the loading overlay and posts the share with request code 5202; the Handler treats a
	 * despatch with type 5202 as success, and failures arrive through handleErrorInfo.
	 */
	protected void doGameShareAction(String msgContent) {
		setLoading(R.string.operation_ing, null);
		Map<String, Object> map = new HashMap<String, Object>();
		fromUid = SharedPreEditor.getUserInfo(this, "Uid");
		map.put("msgType", 1);
		map.put("loginKey", getLoginKey());
		map.put("fromUid", fromUid);
		map.put("gameCode", GameCode);
		map.put("type", 1);
		map.put("toUid", toUid);
		map.put("title", dialogTitle);
		map.put("content", dialogContent);
		map.put("icon", dialogUrl);
		// Null text is replaced by a single space so the message field is always filled.
		if (msgContent == null) {
			msgContent = " ";
		}
		System.out.println("msgContent" + msgContent);
		map.put("message", msgContent);
		GameOperation gameOp = new GameOperation(this, this, "http://api.example/call.do?cmd=game.gameMsg");
		gameOp.requestActions(5202, map, 1);
	}

	public void initData() {
		getLocalData(0);
	}

	/**
	 * Starts the refresh indicator, reads friends from the database off the main thread and posts
	 * them as what 1 with selectType in arg1; only selectType 0 makes the Handler go on to fetch
	 * server page 1.
	 */
	public void getLocalData(final int selectType) {
		listview.fresh();
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<UserInfo> userInfos = myDao.getfriendList();
				Message message = new Message();
				message.what = 1;
				message.arg1 = selectType;
				message.obj = userInfos;
				handler.sendMessage(message);
			};

		}.start();
	}

	/**
	 * Dispatches on what: 1 is the local load, 52101 a server success, 52102 a server error and
	 * 5202 a send request from the share dialog.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message, including the send request, stops the refresh indicator and the
				// loading overlay.
				listview.onRefreshComplete();
				List<UserInfo> userInfos = null;
				Object object = msg.obj;
				setUnloading();
				// The local list stays null unless obj is a List; error messages carry a String
				// there instead.
				if (object != null && object instanceof List)
					userInfos = (List<UserInfo>) msg.obj;
				if (msg.what == 1) {// 读取本地数据
					GameShareActivity.this.userInfos = (List<UserInfo>) msg.obj;
					mAdapter.setData(GameShareActivity.this.userInfos);
					mAdapter.notifyDataSetChanged();
					setEmpty();
					if (msg.arg1 == 0) // 自动获取
					{
						getData(1);
					}
				} else if (msg.what == 52102) {
					// Error messages put the code in arg1 and the request type in arg2, the
					// reverse of despatch's layout.
					int type = msg.arg2;
					int errorcode = msg.arg1;
					String errormsg = (String) msg.obj;

					// Errors with request type 0 are ignored entirely.
					if (type != 0) {
						if (type == 1) {
							if (errorcode == 1213) { // 增量更新完
								// Final page: buffered later pages join the first page and the
								// combined list replaces the saved friends.
								GameShareActivity.this.userInfos.addAll(mFriendDataNet);
								persistence(GameShareActivity.this.userInfos); // 写进数据库
								mFriendDataNet.clear();
							} else if (errorcode == 1203) {// 增量更新完，无新好友
								// Empties both the shown list and the buffer, and overwrites the
								// saved friends with the empty list.
								GameShareActivity.this.userInfos.clear();
								mFriendDataNet.clear();
								persistence(GameShareActivity.this.userInfos); // 写进数据库
							}
						}
						mAdapter.setData(GameShareActivity.this.userInfos);
						mAdapter.notifyDataSetChanged();
						setEmpty();
						// Codes 1203, 1204, 1205 and 1213 pass silently; any other error text is
						// shown as a toast.
						if (errorcode != 1203
								&& errorcode != 1204
								&& errorcode != 1205
								&& errorcode != 1213)
							XiehouApplication.getInstance().showToast(errormsg);
					}
				} else if (msg.what == 52101) {
					// Type 1 is a friend-list page, with arg2 used as the page just received.
					// Example: page 1 replaces the list and asks for page 2; page 2 is buffered
					// and asks for page 3, and so on until an error reply such as 1213 ends the
					// chain.
					if (msg.arg1 == 1) {
						if (userInfos == null)
							userInfos = new ArrayList<UserInfo>();
						if (msg.arg2 == 1) {// 强制更新界面
							mFriendDataNet.clear();
							GameShareActivity.this.userInfos = userInfos;
							mAdapter.setData(GameShareActivity.this.userInfos);
							mAdapter.notifyDataSetChanged();
							setEmpty();
							getData(msg.arg2 + 1);
						} else {
							mFriendDataNet.addAll(userInfos);
							getData(msg.arg2 + 1);
						}

					} else if (msg.arg1 == 5202) {// 添加游戏分享消息到数据库
						// Server accepted the share: store it locally, then offer to go back to
						// the game or just confirm.
						insertMessage();
						if (fromGame) {
							gameShareSuccessDialog = new GameShareSuccessDialog(GameShareActivity.this);
							gameShareSuccessDialog.showGameShareSuccessDialog(backGameClick, stayClick, gameName);
						} else {
							XiehouApplication.getInstance().showToast("分享成功");
						}

					}

				}
				// 分享组装内容
				else if (msg.what == 5202) {
					// Posted by sendClick, with the typed text in the Bundle under "key".
					String msgContent = msg.getData().getString("key");
					doGameShareAction(msgContent);
				}
			}

		};
	}

	/**
	 * Stores the share as outgoing messages to userInfo: a type 80 card whose JSON body holds the
	 * game title, icon, text, package and code, plus a type 1 chat message when the typed text is
	 * not blank. Each goes into MessageDao and RemoteMessageDao, then two broadcasts ask the
	 * message list and unread count to refresh. etmsg is only assigned in sendClick, so this
	 * relies on the share dialog's send button having been pressed.
	 */
	private void insertMessage() {

		messageDao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
		remoteMessageDao = new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(), this);
		NotificationIQ notificationIQ = buildMessage();

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("msgTitle", dialogTitle);
			jsonObject.put("gameIcon", dialogUrl);
			jsonObject.put("msgContent", dialogContent);
			jsonObject.put("buttonString", "查看详情");
			jsonObject.put("gameAndroidStart", gamePackage);
			jsonObject.put("gameCode", GameCode);
			jsonObject.put("type", 1);
		} catch (Exception e) {
		}

		notificationIQ.setBody(jsonObject.toString());
		notificationIQ.setMsgType("80");
		messageDao.insertMessage(notificationIQ, true);
		remoteMessageDao.checkChattingMessageByuid(notificationIQ);

		// Blankness is checked on the trimmed text, but the untrimmed text is what gets stored.
		if (Commtool.stringValid(etmsg.getText().toString().trim())) {
			NotificationIQ chatIq = buildMessage();
			chatIq.setBody(etmsg.getText().toString());
			chatIq.setMsgType("1");
			messageDao.insertMessage(chatIq, false);
			remoteMessageDao.checkChattingMessageByuid(chatIq);
		}
		// 刷新消息列表
		Intent it = new Intent("com.xiehou.action.message_list");
		sendBroadcast(it);
		Intent bootom_unread_it = new Intent("com.xiehou.action.unread");
		sendBroadcast(bootom_unread_it);
	}

	/**
	 * Sender fields come from the current user and recipient fields from userInfo; id and m_id
	 * each get a new random UUID, send time is the current date and state starts at "0".
	 */
	private NotificationIQ buildMessage() {
		NotificationIQ notificationIQ = new NotificationIQ();
		notificationIQ.setFromUid(getMyUid());
		notificationIQ.setDection(1);
		notificationIQ.setDis(userInfo.getDistance());
		notificationIQ.setFromUsername(getMyName());
		notificationIQ.setHead(userInfo.getHead());
		notificationIQ.setId(Commtool.getRanUUID());
		notificationIQ.setIsAuth(userInfo.getIsAuth());
		notificationIQ.setM_id(Commtool.getRanUUID());
		notificationIQ.setSendTime(Commtool.getCurrentdate());
		notificationIQ.setState("0");
		notificationIQ.setToUid(userInfo.getUid());
		notificationIQ.setToUsername(userInfo.getName());
		notificationIQ.setVipCode(userInfo.getVipLevel());
		return notificationIQ;
	}

	// 持久化
	private void persistence(final List<UserInfo> friend) {

		// Runs on a worker thread: deletes every saved friend, then inserts a copy of the given
		// list.
		new Thread() {
			@Override
			public void run() {
				myDao.deleteMyFriends();
				List<UserInfo> tmp = new ArrayList<UserInfo>();
				tmp.addAll(friend);
				myDao.insertFriendList(tmp);
			};

		}.start();

	}

	/**
	 * Requests one friend-list page for the stored uid; does nothing when the uid is not numeric
	 * or the inherited loading flag is already set. Replies come back through despatch or
	 * handleErrorInfo.
	 */
	public void getData(int page) {
		String uid = SharedPreEditor.getUserInfo(this, "Uid");
		if (Commtool.isNumeric(uid) && !loading) {
			loading = true;
			ContactsRequest request = new ContactsRequest(this, this, 1);
			request.requestContastInfo(uid, page);
		}
	}

	MessageDao messageDao;
	RemoteMessageDao remoteMessageDao;

	/**
	 * Builds the title bar, the list with a search header whose follow and fan rows are hidden,
	 * and the listeners used by the share and success dialogs.
	 */
	private void initView() {
		findTitleView();
		title_left_tv.setVisibility(View.GONE);
		title_tv.setText(R.string.send_get);
		title_right_tv.setText(R.string.cancel);
		title_right_tv.setOnClickListener(this);
		listview = (PullToRefreshListViewHead) findViewById(R.id.game_share_listview);
		empty_view = (EmptyView) findViewById(R.id.game_share_empty_view);

		headView = LayoutInflater.from(this).inflate(R.layout.include_pulltofresh_friend_head, null);
		contracts_et_search = (TextView) headView.findViewById(R.id.contracts_et_search);
		devide_view = headView.findViewById(R.id.devide_view);
		concerns_ll = (LinearLayout) headView.findViewById(R.id.concerns_ll);
		concerns_ll.setVisibility(View.GONE);
		fans_ll = (LinearLayout) headView.findViewById(R.id.fans_ll);
		fans_ll.setVisibility(View.GONE);
		listview.setHeadView(headView);
		contracts_et_search.setOnClickListener(this);
		allLL = (LinearLayout) findViewById(R.id.game_all);

		mAdapter = new GameShareAdapter(this);
		mAdapter.setData(userInfos);
		listview.setAdapter(mAdapter);
		listview.setonRefreshListener(new PullToRefreshListViewHead.OnRefreshListener() {

			// Pulling while a request is running only shows a toast and stops the indicator;
			// otherwise it reloads from server page 1.
			@Override
			public void onRefresh() {
				if (loading) {
					XiehouApplication.getInstance().showToast("正在加载数据，请稍后再试");
					listview.onRefreshComplete();
				} else
					getData(1);
			}
		});
		sendClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The text box belongs to the dialog's view, so it is looked up on each send;
				// insertMessage reads it again later.
				etmsg = (EditText) gameShareDialog.getmViewGroup().findViewById(R.id.etmsg_game_share);
				whatMsgContent = etmsg.getText().toString();
				System.out.println("msgContent" + whatMsgContent);
				Message message = new Message();
				message.what = 5202;
				Bundle bundle = new Bundle();
				bundle.putString("key", whatMsgContent);
				message.setData(bundle);
				handler.sendMessage(message);
				gameShareDialog.dismiss();
			}
		};
		disClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		backGameClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns result code 300002 to the calling screen before closing.
				setResult(300002);
				finish();
			}
		};
		stayClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens MainActivity with the share marker extras, then closes both the dialog and
				// this screen.
				Intent it = new Intent(GameShareActivity.this, MainActivity.class);
				it.putExtra("GameShareSuccessDialog", "gameShare");
				it.putExtra("order", "skip");
				startActivity(it);
				gameShareSuccessDialog.dismiss();
				finish();
			}
		};

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's header row reports a negative id and is skipped; position counts the
				// header, hence position - 1 for the recipient's uid.
				if (id >= 0) {
					int index = (int) id;
					userInfo = userInfos.get(index);
					toUid = userInfos.get(position - 1).getUid();
					gameShareDialog = new GameShareDialog(GameShareActivity.this);
					gameShareDialog.showGameShareDialog(dialogTitle, dialogContent, dialogUrl, sendClick, disClick);

				}
			}

		});
	}

	private String whatMsgContent;

	@Override
	public void onClick(View v) {
		// Clicks do nothing while the header animation is running.
		if (allCanClic)
			switch (v.getId()) {
			case R.id.title_right_tv:
				finish();
				break;
			case R.id.contracts_et_search:
				// Search only opens when at least one friend is loaded.
				if (userInfos.size() > 0)
					chargeSearchView();
				break;
			default:
				break;
			}

	}

	/**
	 * With no friends, shows the empty view (initialising it on first use) and hides the divider;
	 * otherwise hides the empty view and shows the divider.
	 */
	private void setEmpty() {
		if (userInfos.size() == 0) {
			empty_view.setVisibility(View.VISIBLE);
			if (!empty_view.isInit())
				empty_view.init();
			empty_view.setEmpty_img(1);
			empty_view.setContent(22, onClickListener);
			devide_view.setVisibility(View.GONE);
		} else {
			empty_view.setVisibility(View.GONE);
			devide_view.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Reposts a success reply as what 52101 with type in arg1, error_code in arg2, and info and
	 * other_msg in the Bundle, which must each be Serializable or null for the casts to pass.
	 */
	@Override
	public void despatch(Object object, Object info, Object other_msg, int type, int error_code, int maxPage) {
		Message msg = new Message();
		msg.what = 52101;
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", (Serializable) info);
		bundle.putSerializable("other_msg", (Serializable) other_msg);
		msg.obj = object;
		msg.arg1 = type;
		msg.arg2 = error_code;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Reposts a failure as what 52102 for the Handler to show or absorb.
	 */
	@Override
	public void handleErrorInfo(String errormsg, int error_code, int type) {
		Message msg = new Message();
		msg.what = 52102;
		msg.obj = errormsg;
		msg.arg1 = error_code;
		msg.arg2 = type;
		handler.sendMessage(msg);
	}

	/**
	 * Slide-up first grows allLL by topLLheight, so that after moving up by that height its lower
	 * edge stays where it was, then opens search when done; slide-down restores the saved height
	 * at the end. Example: a 1000 px allLL with a 96 px header becomes 1096 px while moving up and
	 * returns to 1000 px after sliding back.
	 */
	private void chargeSearchView() {
		if (allLL != null) {
			lp = (FrameLayout.LayoutParams) allLL.getLayoutParams();
			if (topLLGone) {
				TranslateAnimation animIn = new TranslateAnimation(0.0f, 0.0f, -topLLheight, 0.0f);
				animIn.setDuration(300);
				// Keeps the view at its end position after the 300 ms animation finishes.
				animIn.setFillAfter(true);
				animIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						allCanClic = true;
						lp.height = allLLheigth;
						allLL.setLayoutParams(lp);
					}
				});
				allLL.startAnimation(animIn);
				topLLGone = false;
			} else {
				topLLGone = true;
				// Captures the height before the start listener enlarges it.
				allLLheigth = allLL.getHeight();
				TranslateAnimation animIn = new TranslateAnimation(0.0f, 0.0f, 0.0f, -topLLheight);
				animIn.setDuration(300);
				animIn.setFillAfter(true);
				animIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						allCanClic = false;
						lp.height = allLLheigth + topLLheight;
						allLL.setLayoutParams(lp);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						toSearchDlg();
					}
				});
				allLL.startAnimation(animIn);
			}
		}

	}

	/**
	 * Passes the whole friend list to the search screen; its result code comes back to
	 * onActivityResult, and request code 1100 is not checked there.
	 */
	private void toSearchDlg() {
		Intent it = new Intent(GameShareActivity.this, ContactsSearchActivity.class);
		it.putExtra("fromShare", true);
		it.putExtra("info", (Serializable) userInfos);
		startActivityForResult(it, 1100);
	}

	/**
	 * Result 1200 only slides the header back; 123456 also opens the share dialog for the friend
	 * returned in the "userInfo" extra, which must then be present.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1200) {
			recoverScene();
		} else if (resultCode == 123456) {
			recoverScene();
			userInfo = (UserInfo) data.getExtras().get("userInfo");
			toUid = userInfo.getUid();
			gameShareDialog = new GameShareDialog(this);
			gameShareDialog.showGameShareDialog(dialogTitle, dialogContent, dialogUrl, sendClick, disClick);
		}
	}
}
