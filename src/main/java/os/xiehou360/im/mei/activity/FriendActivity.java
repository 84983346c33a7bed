/*
 * Shows the user's followed people and fans in one pull-to-refresh list and switches between two
 * adapters with a radio group. Each list is first read from its FriendDao table; when it is empty
 * and has never been fetched (no "lasttime_*" preference), it is requested through
 * FansConcernList, which replies through despatch or handleErrorInfo. despatch posts the reply to
 * the Handler with the current `step` as its message type, so `step` must be set before each
 * request. On the UI thread the handler replaces or appends list data, saves it on a worker thread
 * and shows the "load more" footer only after a full page. Follow and unfollow broadcasts edit the
 * lists in place.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.FansConcernList;
import com.cn.nortenex.andengine.factory.HttpMsg_Fan;
import com.cn.nortenex.andengine.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.NearUserAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.FriendListReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.FriendDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FriendSort;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import os.xiehou360.im.mei.widget.XiehouDialog;

/**
 * 朋友列表（关注和粉丝）
 */
@SuppressLint("HandlerLeak")
public class FriendActivity extends Activity implements View.OnClickListener,
		HttpMsg_Fan, IBroadcastReceiveListener {
	private ImageButton title_left_imgbtn;
	private Button title_left_btn, title_right_btn;
	private ImageButton title_right_imgbtn;
	private PullToRefreshListView friend_lisListview;
	private PopupWindow popWindow;
	NearUserAdapter concern_adapter, fans_adapter;// 关注的人和粉丝的适配器
	private List<UserInfo> concern_list, fans_list;// 数据集合
	private FriendDao fansDao;// 粉丝数据库
	private FriendDao concernsDao;// 关注的人数据库

	private Button pop_btn1, pop_btn2, pop_btn3, pop_btn4;
	private TextView dialog_text;

	private RadioGroup concern_fans_rg;
	private RadioButton radiobutton_concern, radiobutton_fans;

	// 搜索框
	private EditText search_edittext;
	private Button search_btn_clear;
	private LinearLayout search_bar, btn_ll, search_local_ll, add_friend_ll;
	private Button btn_cancel;

	UserconfigShareprefence userconfigShareprefence;

	FansConcernList friendsList;

	private View foot;
	/**
	 * Server-reported totals set in despatch. They label the tabs after a full refresh, so a label
	 * can differ from the number of loaded rows.
	 */
	private int concern_num;
	private int fans_num;// 粉丝数
	/**
	 * Last page requested per tab. 1 is the first page, and 0 means no further page is expected,
	 * which keeps the footer hidden when the tab is shown again.
	 */
	private int concern_page = 0;
	private int fans_page = 0;
	private TextView more_tv;
	/**
	 * Set when a request starts and cleared by the handler. Pull-to-refresh, the footer, the fans
	 * tab and getdata start nothing while it is true.
	 */
	private boolean loading;
	// 当前“加载更多”请求的是否为粉丝列表
	private boolean more_is_fans;
	ProgressBar progressBar;

	private Handler handler;
	// 下一次回调结果交给 handler 时使用的消息类型
	private int step = 2;

	private FriendSort friendSort;

	XiehouDialog xiehouDialog;
	private int unread;

	/**
	 * Message types handled by the handler. despatch uses `step` as one of these, so `step` picks
	 * how a reply is applied.
	 */
	private final int FANS = 1;
	private final int CONCERN = 2;
	private final int ERROR = 4;
	private final int NEW = 3;
	private final int MORE = 6;

	/**
	 * True while the fans tab owns the list. Filtering, sorting and paging go by this flag, and
	 * the tab listener sets it to true only when nothing is loading.
	 */
	private boolean fans = false;

	/**
	 * Keeps getdata's polling thread going. Nothing in this class sets it back to true, so that
	 * thread can start at most one fetch.
	 */
	private boolean run = true;

	FriendListReceiver friendListReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend);
		MobclickAgent.updateOnlineConfig(this);
		userconfigShareprefence = new UserconfigShareprefence(this);
		Commtool.addActivity(FriendActivity.this);
		// -1 when the caller passed no count. showFriend opens the fans tab for 0 and fetches fans
		// for any other value.
		unread = getIntent().getIntExtra("unread", -1);

		// 广播接收器
		friendListReceiver = new FriendListReceiver(this, this);
		// Only addconcerns and deleteconcerns change state in onReceive. Both fan actions are
		// received and ignored, and showfans has no branch there.
		String[] actions = {
				"com.xiehou.action.friendlist.addfans",
				"com.xiehou.action.friendlist.addconcerns",
				"com.xiehou.action.friendlist.deletefans",
				"com.xiehou.action.friendlist.deleteconcerns",
				"com.xiehou.action.friendlist.showfans" };
		friendListReceiver.register(actions);

		// Both DAOs share one SQLite instance and differ only by the name passed as the second
		// argument.
		fansDao = new FriendDao(XiehouApplication.getInstance()
				.getSqliteInstance(), "fans");
		concernsDao = new FriendDao(XiehouApplication.getInstance()
				.getSqliteInstance(), "concerns");

		// The footer is inflated once and reused for both tabs. It is added as non-selectable at
		// setup and stays hidden until a reply holds at least 100 rows.
		foot = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.list_footer, null, false);
		more_tv = (TextView) foot.findViewById(R.id.more_tv);
		progressBar = (ProgressBar) foot.findViewById(R.id.progressbar);
		View foot_ll = foot
				.findViewById(R.id.foot_ll);
		// Loads the next page only when `fans` agrees with the checked tab. The first argument of
		// friendsInfoList is 0 for fans and 1 for concerns. Example: concern_page 1 becomes 2 and
		// page 2 is requested; if it fails, ERROR sees step MORE and more_is_fans false and sets
		// it back to 1.
		foot_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading) {
					if (fans && radiobutton_fans.isChecked()) {
						progressBar.setVisibility(View.VISIBLE);
						fans_page++;
						more_is_fans = true;
						more_tv.setText("正在载入...");
						loading = true;
						step = MORE;
						friendsList = new FansConcernList(FriendActivity.this,
								FriendActivity.this, false);
						friendsList.friendsInfoList(0, fans_page);
					} else if (!fans && radiobutton_concern.isChecked()) {
						progressBar.setVisibility(View.VISIBLE);
						concern_page++;
						more_is_fans = false;
						more_tv.setText("正在载入...");
						loading = true;
						step = MORE;
						friendsList = new FansConcernList(FriendActivity.this,
								FriendActivity.this, false);
						friendsList.friendsInfoList(1, concern_page);
					}
				}
			}
		});

		search_bar = (LinearLayout) findViewById(R.id.search_bar);

		btn_ll = (LinearLayout) findViewById(R.id.btn_ll);

		search_local_ll = (LinearLayout) findViewById(R.id.search_local_ll);
		add_friend_ll = (LinearLayout) findViewById(R.id.add_friend_ll);
		search_local_ll.setOnClickListener(this);
		add_friend_ll.setOnClickListener(this);

		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_left_imgbtn.setOnClickListener(this);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_btn = (Button) findViewById(R.id.title_left_btn);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);

		title_right_imgbtn = (ImageButton) findViewById(R.id.title_right_imgbtn);
		title_right_imgbtn.setVisibility(View.VISIBLE);
		title_right_imgbtn.setOnClickListener(this);

		radiobutton_concern = (RadioButton) findViewById(R.id.radiobutton_concern);
		radiobutton_fans = (RadioButton) findViewById(R.id.radiobutton_fans);

		title_left_btn.setVisibility(View.GONE);
		title_right_btn.setVisibility(View.GONE);

		dialog_text = (TextView) findViewById(R.id.dialog_text);
		search_edittext = (EditText) findViewById(R.id.search_edittext);
		search_btn_clear = (Button) findViewById(R.id.search_btn_clear);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		search_btn_clear.setOnClickListener(this);

		setEdittextlis();

		concern_fans_rg = (RadioGroup) findViewById(R.id.rg_fans_concern);

		friendSort = new FriendSort(1);

		friend_lisListview = (PullToRefreshListView) findViewById(R.id.friend_lv);
		friend_lisListview.addFooterView(foot, null, false);
		foot.setVisibility(View.GONE);
		// A pull while loading is completed at once so the header does not spin. Otherwise the
		// tab's page goes back to 1 and the header shows the previous refresh time before "now" is
		// stored. The fans branch sets step 1 and the concern branch step 2, so the reply replaces
		// the whole list.
		friend_lisListview
				.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						if (!loading) {
							loading = true;
							if (fans) {
								step = 1;
								friend_lisListview
										.setLastUpdatetime(userconfigShareprefence
												.getConfig("lasttime_fans",
														Commtool.getCurrentdate()));
								fans_page = 1;
								friendsList = new FansConcernList(
										FriendActivity.this,
										FriendActivity.this, false);
								friendsList.friendsInfoList(0, fans_page);
								userconfigShareprefence.setConfig(
										"lasttime_fans",
										Commtool.getCurrentdate());
							} else {
								step = 2;
								concern_page = 1;
								friend_lisListview
										.setLastUpdatetime(userconfigShareprefence
												.getConfig(
														"lasttime_concern",
														Commtool.getCurrentdate()));
								userconfigShareprefence.setConfig(
										"lasttime_concern",
										Commtool.getCurrentdate());

								friendsList = new FansConcernList(
										FriendActivity.this,
										FriendActivity.this, false);
								friendsList.friendsInfoList(1, concern_page);
							}
						} else {
							friend_lisListview.onRefreshComplete();
						}
					}
				});

		friend_lisListview.setLastUpdatetime(userconfigShareprefence
				.getConfig("lasttime_concern",
						Commtool.getCurrentdate()));
		// The row id, not the raw position, indexes fans_list. The user opened in
		// PersonalInfoActivity comes from the row view's tag.
		friend_lisListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (id >= -1) {
					position = (int) id;
					if (radiobutton_fans.isChecked()
							&& fans_list.get(position) != null) {
						// 点开后不再标记为新粉丝
						fans_list.get(position).setFanType(null);
						view.findViewById(R.id.new_tv).setVisibility(View.GONE);
					}
					Intent itIntent = new Intent(FriendActivity.this,
							PersonalInfoActivity.class);
					UserInfo user = (UserInfo) view
							.getTag(R.string.near_user);
					itIntent.putExtra("userVO", user);
					startActivity(itIntent);
				}
			}
		});

		// The concerns branch reattaches an existing adapter, or builds one from the database, or
		// fetches page 1 when the table is empty and was never fetched. The fans branch does
		// nothing while loading, so the tab can look checked while the list still shows concerns.
		concern_fans_rg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radiobutton_concern:
							foot.setVisibility(View.GONE);
							fans = false;
							if (concern_adapter != null) {
								friend_lisListview
										.setAdapter(concern_adapter);
								showSharebtn();
								// A page counter of 0 means the last reply was short, so the
								// footer stays hidden.
								if (concern_page == 0) {
									foot.setVisibility(View.GONE);
								} else {
									foot.setVisibility(View.VISIBLE);
								}
							} else {
								concern_list = concernsDao
										.getfriendList();
								if (concern_list.size() == 0
										&& userconfigShareprefence
												.getConfig(
														"lasttime_concern",
														null) == null) {
									loading = true;
									concern_page = 1;
									friend_lisListview
											.setLastUpdatetime(Commtool
													.getCurrentdate());
									friend_lisListview.fresh();
									FansConcernList friendsList = new FansConcernList(
											FriendActivity.this,
											FriendActivity.this, false);
									friendsList.friendsInfoList(1,
											concern_page);
								} else {
									concern_adapter = new NearUserAdapter(
											concern_list, FriendActivity.this,
											R.layout.listitem_user, false,
											false);
									radiobutton_concern.setText("关注("
											+ concern_list.size() + ")");
									friend_lisListview
											.setAdapter(concern_adapter);
								}
							}
							break;
						case R.id.radiobutton_fans:
							if (!loading) {
								fans = true;
								// A missing "lasttime_fans" means fans were never fetched. The
								// list refreshes with step 1, so the reply replaces fans_list.
								if (userconfigShareprefence.getConfig(
										"lasttime_fans", null) == null) {
									// 从未拉取过粉丝列表，先拉取一次
									if (fans_adapter != null) {
										foot.setVisibility(View.GONE);
										friend_lisListview
												.setAdapter(fans_adapter);
									}
									friend_lisListview
											.setLastUpdatetime(Commtool
													.getCurrentdate());
									friend_lisListview.fresh();
									step = 1;
									fans_page = 1;
									friendsList = new FansConcernList(
											FriendActivity.this,
											FriendActivity.this, false);
									friendsList.friendsInfoList(0, fans_page);
								} else {
									if (fans_page == 0) {
										foot.setVisibility(View.GONE);
									} else {
										foot.setVisibility(View.VISIBLE);
									}
									friend_lisListview.setAdapter(fans_adapter);
									showSharebtn();
								}
							}
							break;
						}
					}
				});
		initHander();
		initData();

		showFriend();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Only a positive unread count fetches data. If either list was never fetched, getdata waits
	 * for the running load and then fetches all fans. Otherwise step 3 (NEW) makes the handler
	 * prepend the new fans.
	 */
	public void showFriend() {
		if (unread != -1) {
			if (unread == 0) {
				concern_fans_rg.check(R.id.radiobutton_fans);
			} else {
				if (userconfigShareprefence.getConfig(
						"lasttime_fans", null) == null
						|| userconfigShareprefence.getConfig(
								"lasttime_concern", null) == null) {
					// 拉取一次
					getdata();
				} else { // 只拉取新粉丝
					if (!loading) {
						loading = true;
						step = 3;
						CommLoadingDialog.showDialog(this, "正在加载新粉丝..",
								R.string.about);
						friendsList = new FansConcernList(FriendActivity.this,
								this, true);
						friendsList.newFansList(2);
					}
				}
			}
		}
	}

	/**
	 * Builds the concerns adapter from the database and attaches it. An empty table that was never
	 * fetched gets an empty adapter and a request for page 1, whose reply is handled as CONCERN
	 * because `step` still holds its initial value 2. The fans adapter is built but not attached;
	 * the fans tab attaches it later.
	 */
	public void initData() {
		concern_list = concernsDao.getfriendList();
		if (concern_list.size() == 0
				&& userconfigShareprefence.getConfig(
						"lasttime_concern", null) == null) {
			loading = true;
			concern_adapter = new NearUserAdapter(concern_list,
					FriendActivity.this, R.layout.listitem_user, false, false);
			friend_lisListview.setAdapter(concern_adapter);
			friend_lisListview.setLastUpdatetime(Commtool.getCurrentdate());
			friend_lisListview.fresh();
			FansConcernList friendsList = new FansConcernList(
					FriendActivity.this, FriendActivity.this, false);
			concern_page = 1;
			friendsList.friendsInfoList(1, 1);
		} else {
			concern_adapter = new NearUserAdapter(concern_list,
					FriendActivity.this, R.layout.listitem_user, false, false);
			radiobutton_concern.setText("关注(" + concern_list.size() + ")");
			friend_lisListview.setAdapter(concern_adapter);
			showSharebtn();
		}

		fans_list = fansDao.getfriendList();
		if (fans_list != null) {
			fans_adapter = new NearUserAdapter(fans_list, FriendActivity.this,
					R.layout.listitem_user, false, true);
			radiobutton_fans.setText("粉丝(" + fans_list.size() + ")");
		}
	}

	/**
	 * The handler is created in onCreate, so messages run on the UI thread even when despatch is
	 * called from elsewhere. Every message ends the pull-refresh animation first.
	 */
	private void initHander() {
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				friend_lisListview.onRefreshComplete();
				switch (msg.what) {
				case FANS:
					CommLoadingDialog.closeDialog();
					List<UserInfo> add_fans = (List<UserInfo>) msg.obj;

					loading = false;
					// fans_list is cleared and refilled in place, and the table is emptied before
					// insertToDatabase writes the new rows with type 1.
					fans_list.clear();
					fansDao.deleteFriends();
					fans_list.addAll(add_fans);
					if (fans_adapter == null) {
						fans_adapter = new NearUserAdapter(fans_list,
								FriendActivity.this, R.layout.listitem_user,
								false, true);
						friend_lisListview.setAdapter(fans_adapter);
					} else {
						fans_adapter.setUserVOs(fans_list);
						fans_adapter.notifyDataSetChanged();
					}
					userconfigShareprefence.setConfig("lasttime_fans",
							Commtool.getCurrentdate());
					insertToDatabase(add_fans, 1);
					concern_fans_rg.check(R.id.radiobutton_fans);
					radiobutton_fans.setText("粉丝(" + fans_num + ")");
					showSharebtn();
					// 100 rows are treated as a full page. Example: 100 rows show the footer, so
					// another page may follow; 37 rows hide it and reset fans_page to 0.
					if (add_fans.size() >= 100) {
						foot.setVisibility(View.VISIBLE);
					} else {
						foot.setVisibility(View.GONE);
						fans_page = 0;
					}
					break;
				case CONCERN:
					loading = false;
					List<UserInfo> add_concern = (List<UserInfo>) msg.obj;
					// Works like FANS for concerns. The fans label is also set from this reply's
					// count when no fans are loaded yet.
					concernsDao.deleteFriends();
					concern_list.clear();
					concern_list.addAll(add_concern);
					if (concern_adapter == null) {
						concern_adapter = new NearUserAdapter(concern_list,
								FriendActivity.this, R.layout.listitem_user,
								false, false);
						friend_lisListview.setAdapter(concern_adapter);
					} else {
						concern_adapter.setUserVOs(concern_list);
						concern_adapter.notifyDataSetChanged();
					}
					userconfigShareprefence.setConfig(
							"lasttime_concern",
							Commtool.getCurrentdate());
					radiobutton_concern.setText("关注(" + concern_num + ")");
					insertConcernToDatabase(add_concern, 1);
					if (fans_list == null || fans_list.size() == 0) {
						radiobutton_fans.setText("粉丝(" + fans_num + ")");
					}
					showSharebtn();
					if (add_concern.size() >= 100) {
						foot.setVisibility(View.VISIBLE);
					} else {
						foot.setVisibility(View.GONE);
						concern_page = 0;
					}
					break;
				case NEW:
					CommLoadingDialog.closeDialog();
					loading = false;
					List<UserInfo> newfans = (List<UserInfo>) msg.obj;

					// New fans go to the top of the adapter's list, and fans_list is pointed at
					// that list so both refer to the same rows. This branch writes to the database
					// on the UI thread. fans_adapter must exist, which initData ensures when the
					// fans table returns a list.
					if (newfans.size() > 0) {
						fans_adapter.getUserVOs().addAll(0, newfans);
						fans_list = fans_adapter.getUserVOs();
						fans_adapter.notifyDataSetChanged();
						// 跳到最上方
						friend_lisListview.setSelection(0);
						fansDao.insertFriendList(newfans, false);
						fans_num = fans_list.size();
						radiobutton_fans.setText("粉丝(" + fans_num + ")");
						showSharebtn();
					}
					concern_fans_rg.check(R.id.radiobutton_fans);
					break;
				case ERROR:
					CommLoadingDialog.closeDialog();
					loading = false;
					// Only a failed MORE request moved a page counter, so only then is it
					// decremented and the footer text reset.
					if (step == MORE) {
						if (more_is_fans) {
							fans_page--;
						} else {
							concern_page--;
						}
						progressBar.setVisibility(View.INVISIBLE);
						more_tv.setText("点击加载更多");
					}
					Commtool.messageBox(FriendActivity.this, msg.obj.toString());
					break;
				case 5:
					concern_fans_rg.check(R.id.radiobutton_fans);
					break;
				case MORE:
					CommLoadingDialog.closeDialog();
					loading = false;
					progressBar.setVisibility(View.INVISIBLE);
					more_tv.setText("点击加载更多");
					List<UserInfo> more_fans = (List<UserInfo>) msg.obj;
					// An empty or null page ends paging for the visible tab: its counter goes to 0
					// and the footer is hidden.
					if (more_fans == null || more_fans.size() <= 0) {
						Commtool.messageBox(FriendActivity.this, "没有更多数据...");
						if (fans && radiobutton_fans.isChecked()) {
							fans_page = 0;
						} else if (!fans && radiobutton_concern.isChecked()) {
							concern_page = 0;
						}
						foot.setVisibility(View.GONE);
					} else {
						// Rows are appended to the visible tab's adapter list and saved with type
						// 0, which adds to the table without the full-refresh path. A page of 100
						// or more keeps the footer.
						if (fans && radiobutton_fans.isChecked()) {
							fans_adapter.getUserVOs().addAll(more_fans);
							fans_list = fans_adapter.getUserVOs();
							fans_adapter.notifyDataSetChanged();
							insertToDatabase(more_fans, 0);
						} else if (!fans && radiobutton_concern.isChecked()
								&& !more_is_fans) {
							concern_adapter.getUserVOs().addAll(more_fans);
							concern_list = concern_adapter.getUserVOs();
							concern_adapter.notifyDataSetChanged();
							insertConcernToDatabase(more_fans, 0);
						}
						if (more_fans.size() >= 100) {
							foot.setVisibility(View.VISIBLE);
						} else {
							foot.setVisibility(View.GONE);
							if (fans && radiobutton_fans.isChecked()) {
								fans_page = 0;
							} else if (!fans && radiobutton_concern.isChecked()) {
								concern_page = 0;
							}
						}
					}
					break;
				}
			}
		};
	}

	/**
	 * Saves on a new thread so the write does not block the UI. Type 1 (full refresh, table just
	 * emptied) passes true, and any other type (appended page) passes false.
	 */
	public void insertConcernToDatabase(final List<UserInfo> userInfos,
			final int type) {
		new Thread() {
			@Override
			public void run() {
				if (type == 1) {
					concernsDao.insertFriendList(userInfos, true);
				} else {
					concernsDao.insertFriendList(userInfos, false);
				}
				super.run();
			}
		}.start();
	}

	/**
	 * Same as insertConcernToDatabase, for the fans table.
	 */
	public void insertToDatabase(final List<UserInfo> userInfos, final int type) {
		new Thread() {
			@Override
			public void run() {
				if (type == 1) {
					fansDao.insertFriendList(userInfos, true);
				} else {
					fansDao.insertFriendList(userInfos, false);
				}

				super.run();
			}
		}.start();
	}

	/**
	 * After each edit the clear button shows only for non-empty text, and the text filters
	 * whichever adapter `fans` selects. That adapter must not be null.
	 */
	public void setEdittextlis() {
		search_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (search_edittext.getText().toString().equals("")) {
					search_btn_clear.setVisibility(View.GONE);
				} else {
					search_btn_clear.setVisibility(View.VISIBLE);
				}
				if (fans) {
					fans_adapter.getFilter().filter(
							search_edittext.getText().toString());
				} else {
					concern_adapter.getFilter().filter(
							search_edittext.getText().toString());
				}
			}
		});
	}

	/**
	 * The popup is built on first use and reused. Button 3 is hidden, and buttons 1 and 2 are
	 * relabelled as the two sort choices.
	 */
	private void showPopwindow(View v) {
		if (popWindow == null) {
			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.filter_pop_comm, null);
			pop_btn1 = (Button) view.findViewById(R.id.pop_btn1);
			pop_btn2 = (Button) view.findViewById(R.id.pop_btn2);
			pop_btn3 = (Button) view.findViewById(R.id.pop_btn3);
			pop_btn4 = (Button) view.findViewById(R.id.pop_btn4);
			pop_btn1.setOnClickListener(this);
			pop_btn2.setOnClickListener(this);
			pop_btn4.setOnClickListener(this);
			pop_btn3.setVisibility(View.GONE);

			pop_btn1.setText(R.string.distance_location);
			pop_btn2.setText(R.string.online_time);

			popWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		popWindow.setAnimationStyle(R.style.AnimationBottom);
		popWindow.setBackgroundDrawable(new ColorDrawable(0));
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.update();
		popWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_friend_ll:
			MobclickAgent.onEvent(FriendActivity.this, "friends_add");
			Intent itIntent = new Intent(FriendActivity.this,
					AddFriendActivity.class);
			startActivity(itIntent);
			break;
		case R.id.title_left_imgbtn:
			finish();
			break;

		// Sort type 1 matches the distance label and type 0 the online-time label. The list is
		// sorted in place and the adapter is then notified.
		case R.id.pop_btn1:
			popWindow.dismiss();
			friendSort.setType(1);
			if (fans) {
				Collections.sort(fans_list, friendSort);
				fans_adapter.notifyDataSetChanged();
			} else {
				Collections.sort(concern_list, friendSort);
				concern_adapter.notifyDataSetChanged();
			}
			break;

		case R.id.pop_btn2:
			popWindow.dismiss();
			friendSort.setType(0);
			if (fans) {
				Collections.sort(fans_list, friendSort);
				fans_adapter.notifyDataSetChanged();
			} else {
				Collections.sort(concern_list, friendSort);
				concern_adapter.notifyDataSetChanged();
			}
			break;

		case R.id.pop_btn4:
			popWindow.dismiss();
			break;
		case R.id.title_right_imgbtn:
			showPopwindow(v);
			break;
		case R.id.search_btn_clear:
			search_edittext.setText("");
			break;
		case R.id.btn_cancel:
			btn_ll.setVisibility(View.VISIBLE);
			search_bar.setVisibility(View.GONE);
			break;
		case R.id.search_local_ll:
			btn_ll.setVisibility(View.GONE);
			search_bar.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * The empty-list hint is shown only for the checked tab whose list is loaded and empty, and
	 * hidden in every other case.
	 */
	private void showSharebtn() {
		if (radiobutton_concern.isChecked() && concern_list != null
				&& concern_list.size() == 0) {
			dialog_text.setVisibility(View.VISIBLE);
			dialog_text.setText("你还未关注任何人！");
		} else if (radiobutton_fans.isChecked() && fans_list != null
				&& fans_list.size() == 0) {
			dialog_text.setVisibility(View.VISIBLE);
			dialog_text.setText("你当前还没有粉丝");
		} else {
			dialog_text.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver set up in onCreate and closes any loading dialog left open by a
		// pending request.
		if (friendListReceiver != null) {
			this.unregisterReceiver(friendListReceiver);
		}
		CommLoadingDialog.closeDialog();
	}

	@Override
	public void handleErrorInfo(String err) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = err;
		handler.sendMessage(msg);
	}

	@Override
	public void onReceive(Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.xiehou.action.friendlist.addconcerns")) {
			// 关注
			UserInfo userInfo = (UserInfo) intent
					.getExtras().get("userinfo");
			concern_adapter.getUserVOs().add(0, userInfo);
			concern_adapter.notifyDataSetChanged();
			concern_list = concern_adapter.getUserVOs();
			radiobutton_concern.setText("关注(" + concern_list.size() + ")");
			showSharebtn();
			if (fans_list != null && fans_list.size() > 0) {
				for (int i = 0; i < fans_list.size(); i++) {
					if (fans_list.get(i).getUid().equals(userInfo.getUid())) {
						fans_adapter.getUserVOs().get(i).setStatus("1");
						fans_list.get(i).setStatus("1");
						fans_adapter.notifyDataSetChanged();
					}
				}
			}
		} else if (action
				.equals("com.xiehou.action.friendlist.deleteconcerns")) {
			// 取消关注
			UserInfo userInfo = (UserInfo) intent
					.getExtras().get("userinfo");
			concern_adapter.deleteUserVO(userInfo);
			concern_adapter.notifyDataSetChanged();
			concern_list = concern_adapter.getUserVOs();
			radiobutton_concern.setText("关注(" + concern_list.size() + ")");
			showSharebtn();
			if (fans_list != null && fans_list.size() > 0) {
				for (int i = 0; i < fans_list.size(); i++) {
					if (fans_list.get(i).getUid().equals(userInfo.getUid())) {
						fans_adapter.getUserVOs().get(i).setStatus("0");
						fans_list.get(i).setStatus("0");
						fans_adapter.notifyDataSetChanged();
					}
				}
			}
		} else if (action
				.equals("com.xiehou.action.friendlist.addfans")) {
			// 粉丝数增多，不做任何处理

		} else if (action
				.equals("com.xiehou.action.friendlist.deletefans")) {
			// 粉丝数减少，不做任何处理
		}
	}

	/**
	 * 等待当前加载结束后拉取粉丝列表
	 */
	public void getdata() {
		// Waits 2 s, then checks `loading` up to 8 times at 1 s intervals. Example: if loading
		// clears at 4.5 s, the checks at 2, 3 and 4 s sleep and the check at 5 s starts the full
		// fans fetch with step 1. If loading is still set after 8 checks, nothing is fetched. The
		// outer loop runs once because `run` is set to false at its end.
		CommLoadingDialog.showDialog(this, "正在加载新粉丝..", R.string.about);
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				while (run) {
					for (int i = 0; i < 8; i++) {
						if (run) {
							if (loading) {
								// 拉取中，等待
								try {
									sleep(1000);
									System.out.println("sleep");
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								run = false;
								loading = true;
								step = 1;
								fans_page = 1;
								friendsList = new FansConcernList(
										FriendActivity.this, FriendActivity.this, false);
								friendsList.friendsInfoList(0, fans_page);
								userconfigShareprefence.setConfig(
										"lasttime_fans",
										Commtool.getCurrentdate());
							}
						} else {
							break;
						}
					}
					run = false;
				}
			}
		}.start();
	}

	@Override
	public void despatch(Object data, Object follow_object, Object fans_object) {
		// Counts arrive as objects and are parsed through their string form, so a non-numeric
		// value throws NumberFormatException before any message is posted. When only the fans
		// count is present, concern_num and its stored value stay unchanged.
		if (follow_object != null && fans_object != null) {
			// 获取粉丝数和关注数
			concern_num = Integer.valueOf(String.valueOf(follow_object));
			fans_num = Integer.valueOf(String.valueOf(fans_object));
			userconfigShareprefence.setConfig("fans_count",
					String.valueOf(fans_object));
			userconfigShareprefence.setConfig("concern_count",
					String.valueOf(follow_object));
		} else if (follow_object == null && fans_object != null) {
			// 只获取粉丝数
			fans_num = Integer.valueOf(String.valueOf(fans_object));
			userconfigShareprefence.setConfig("fans_count",
					String.valueOf(fans_object));
		}
		// The current `step` becomes the message type. For example, step 6 (MORE) makes the
		// handler append `data` instead of replacing the list.
		Message msg = new Message();
		msg.what = step;
		msg.obj = data;
		handler.sendMessage(msg);
	}
}
