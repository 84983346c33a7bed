/*
 * Lets the user pick contacts from three tabs: recent contacts read from a local database, and
 * friends and followed users fetched page by page through ContactsRequest, with a search box and a
 * selection limit. Each load ends in a Message to one main-thread Handler, which stores that tab's
 * list and pushes it into the single adapter only if that tab is still showing. The adapter's type
 * (1 recent, 2 friends, 3 followed) is the shared state that decides the shown list, the empty
 * text and which paging flags apply. Picked users are collected by uid and returned with result
 * code 1307.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ContactsRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.UserFilter;
import os.xiehou360.im.mei.adapter.UserFilterBaseAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.RecentContactsDao;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyEditText;
import os.xiehou360.im.mei.widget.ResizeLayout;
import os.xiehou360.im.mei.widget.UniqueRadioGroup;
import os.xiehou360.im.mei.widget.UserNameTextView;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

/**
 * 选择联系人（好友，近期，关注）
 */
public class RecentContactsActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg, AbsListView.OnScrollListener {
	private View shadow_view;

	private Handler handler;

	private PullToRefreshListViewHead listview;

	/**
	 * Users picked on this screen, keyed by uid; a second tap removes an entry, the title button
	 * shows the count, and confirming returns the values.
	 */
	private HashMap<String, UserInfo> userhHashMap = new HashMap<String, UserInfo>();

	/**
	 * Per-tab source lists. The adapter holds a reference to one of them, so when a field is
	 * replaced with a new list (page 1, local reload) setUserInfos must be called again or the
	 * adapter keeps showing the old list.
	 */
	private List<UserInfo> userinfo_recents = new ArrayList<UserInfo>();
	private List<UserInfo> userinfo_friends = new ArrayList<UserInfo>();
	private List<UserInfo> userinfo_concerns = new ArrayList<UserInfo>();

	/**
	 * Uids of users passed in through the "list" extra; their rows get a grey tick and cannot be
	 * picked again.
	 */
	List<String> uids = new ArrayList<String>();

	/**
	 * Users preselected by the caller; their count is added to new picks when checking the
	 * selection limit.
	 */
	private List<UserInfo> list = new ArrayList<UserInfo>();

	/**
	 * Last page loaded for each tab, taken from msg.arg1; 0 means the tab was never loaded, which
	 * makes opening the tab fetch page 1.
	 */
	private int pageIndexFriend = 0;
	private int pageIndexConcern = 0;
	/**
	 * True when the last page received held more than 90 users, which shows the footer and allows
	 * loading the next page.
	 */
	private boolean hasMoreFriend = false;
	private boolean hasMoreConcern = false;

	private UniqueRadioGroup contracts_rg;
	private RecentContactsDao recentContactsDao;

	/**
	 * When non-null and not "1611", a tap returns that single user at once and the confirm button
	 * is hidden; otherwise multi-select is used.
	 */
	private String code;
	/**
	 * Selects the limit and the texts: -1 allows 10 picks and sets the invite title, -2 allows 3,
	 * any other value allows 5.
	 */
	private int typeTopic;

	private RecentContactAdapter recentContactAdapter;
	private ViewPropertyAnimator viewPropertyAnimator;
	private TextView empty_tv;
	private ResizeLayout resizelayout;
	private MyEditText search_edittext;
	private View headView;
	private LinearLayout parent_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_contacts);
		// Read before findWidget, which sets the title from it.
		typeTopic = getIntent().getIntExtra("type", 0);
		findWidget();
		code = getIntent().getStringExtra("code");

		if (getIntent().getExtras() != null
				&& getIntent().getExtras().get("list") != null) {
			// The extra is cast unchecked to a list of UserInfo; its uids are copied into uids for
			// the lookups done per row and per tap.
			list = (List<UserInfo>) getIntent().getExtras().get("list");
			for (UserInfo userInfo : list) {
				uids.add(userInfo.getUid());
			}
		}
		viewPropertyAnimator = ViewPropertyAnimator.animate(parent_ll);
		viewPropertyAnimator.setDuration(500);
		recentContactsDao = new RecentContactsDao(XiehouApplication
				.getInstance().getSqliteInstance());
		// initWidget creates the adapter that the handler and setEmptyView use, and the handler
		// must exist before getLocalData's thread posts to it.
		initWidget();
		initHandler();
		getLocalData(4);
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages, including the local-data message delayed by one second, so none
		// reaches the views after the activity is gone.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Shows the hint only when the adapter's current list is empty; the recent tab's text depends
	 * on whether this is the invite mode (typeTopic -1).
	 */
	private void setEmptyView() {
		if (recentContactAdapter.getUserInfos().size() == 0) {
			empty_tv.setVisibility(View.VISIBLE);
			if (recentContactAdapter.getType() == 1) {
				empty_tv.setText(typeTopic == -1 ? "没有邀请任何人" : "没有@过任何人");
			} else if (recentContactAdapter.getType() == 2) {
				empty_tv.setText("没有好友");
			} else {
				empty_tv.setText("没有关注的人");
			}
		} else {
			empty_tv.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化组件
	 */
	private void findWidget() {
		/**
		 * 标题栏
		 */
		findTitleView();
		resizelayout = (ResizeLayout) findViewById(R.id.resizelayout);
		contracts_rg = (UniqueRadioGroup) findViewById(R.id.contracts_rg);
		listview = (PullToRefreshListViewHead) findViewById(R.id.listview);
		empty_tv = (TextView) findViewById(R.id.empty_tv);

		shadow_view = findViewById(R.id.shadow_view);
		parent_ll = (LinearLayout) findViewById(R.id.parent_ll);

		// The search box lives in this header, inflated without a parent and handed to the list as
		// its head view.
		headView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.pull_to_refresh_head_recent_contacts, null);

		search_edittext = (MyEditText) headView
				.findViewById(R.id.search_edittext);
		listview.setHeadView(headView);

		// Disabled until at least one user is picked; setTitleRightText toggles it.
		title_right_tv.setEnabled(false);
		if (typeTopic == -1) {
			title_tv.setText("邀请好友");
		}
	}

	/**
	 * The index argument is not used. The database read runs on a new thread, and message 100 is
	 * posted to the handler after a 1000 ms delay, where it is applied only if the recent tab is
	 * showing.
	 */
	private void getLocalData(final int index) {
		new Thread() {
			public void run() {
				super.run();
				userinfo_recents = recentContactsDao.getContactsList();
				Message message = new Message();
				message.what = 100;
				handler.sendMessageDelayed(message, 1000);
			}
		}.start();
	}

	private void getFriendData(int pageindex) {
		// Set before each request and cleared by the handler on any reply, including errors, so
		// scroll and footer events do not fire a second request meanwhile.
		loading = true;
		ContactsRequest request = new ContactsRequest(this, this, 1);
		request.requestContastInfo(getMyUid(), pageindex);
	}

	private void getConcernData(int pageindex) {
		loading = true;
		ContactsRequest request = new ContactsRequest(this, this, 2);
		request.requestContastInfo(getMyUid(), pageindex);
	}

	/**
	 * 初始化handler
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every reply, success or error, ends the pull-to-refresh animation and clears
				// loading.
				listview.onRefreshComplete();
				loading = false;
				switch (msg.what) {
				case 100000:
					XiehouApplication.getInstance().showToast(
							String.valueOf(msg.obj));
					break;
				// Local recent list is ready; it is shown only if the user has not switched tabs
				// in the meantime.
				case 100:
					if (recentContactAdapter.getType() == 1) {
						recentContactAdapter.setUserInfos(userinfo_recents);
						recentContactAdapter.setType(1);
						recentContactAdapter.notifyDataSetChanged();
						setEmptyView();
					}
					break;
				// Friend pages arrive here, with the page number in arg1. Page 1 replaces the list
				// and later pages append. For example, a page of 100 users sets hasMoreFriend and
				// shows the footer, while a page of 60 hides it.
				case 1:
					if (msg.obj != null) {
						pageIndexFriend = msg.arg1;
						List<UserInfo> moreInfos = (List<UserInfo>) msg.obj;
						if (pageIndexFriend == 1) {
							userinfo_friends = moreInfos;
							hasMoreFriend = userinfo_friends.size() > 90 ? true
									: false;
							if (recentContactAdapter.getType() == 2) {
								listview.setFootViewVisit(hasMoreFriend ? View.VISIBLE
										: View.GONE);
								recentContactAdapter
										.setUserInfos(userinfo_friends);
								recentContactAdapter.notifyDataSetChanged();
								setEmptyView();
							}
						} else {
							userinfo_friends.addAll(moreInfos);
							// After page 1, whether more exist is judged by the size of the newly
							// received page alone, not by the whole list.
							hasMoreFriend = moreInfos.size() > 90 ? true
									: false;
							if (recentContactAdapter.getType() == 2) {
								listview.setFootViewVisit(hasMoreFriend ? View.VISIBLE
										: View.GONE);
								recentContactAdapter
										.setUserInfos(userinfo_friends);
								recentContactAdapter.notifyDataSetChanged();
								setEmptyView();
							}
						}
					}
					break;
				// Followed-user pages, handled like the friend case but shown only on tab 3.
				case 2:
					if (msg.obj != null) {
						pageIndexConcern = msg.arg1;
						List<UserInfo> moreInfos = (List<UserInfo>) msg.obj;
						if (pageIndexConcern == 1) {
							userinfo_concerns = moreInfos;
							hasMoreConcern = userinfo_concerns.size() > 90 ? true
									: false;
							if (recentContactAdapter.getType() == 3) {
								listview.setFootViewVisit(hasMoreConcern ? View.VISIBLE
										: View.GONE);
								recentContactAdapter
										.setUserInfos(userinfo_concerns);
								recentContactAdapter.notifyDataSetChanged();
								setEmptyView();
							}
						} else {
							userinfo_concerns.addAll(moreInfos);
							hasMoreConcern = moreInfos.size() > 90 ? true
									: false;
							if (recentContactAdapter.getType() == 3) {
								listview.setFootViewVisit(hasMoreConcern ? View.VISIBLE
										: View.GONE);
								recentContactAdapter
										.setUserInfos(userinfo_concerns);
								recentContactAdapter.notifyDataSetChanged();
								setEmptyView();
							}
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 初始化组件控件
	 */
	private void initWidget() {
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		// Hidden in single-pick mode, where a row tap already returns the result.
		title_right_tv
				.setVisibility((code != null && !code.equals("1611")) ? View.GONE
						: View.VISIBLE);
		shadow_view.setOnClickListener(this);
		// Switching tabs swaps the list and type, then sets the footer from that tab's hasMore
		// flag. On the first visit the list shows its refreshing state and page 1 is requested;
		// the empty view is then updated when the reply arrives.
		contracts_rg
				.setOnCheckedChangeListener(new UniqueRadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(UniqueRadioGroup group,
							int checkedId) {
						switch (checkedId) {
						case R.id.contacts_rb_1:
							recentContactAdapter
									.setUserInfos(userinfo_recents);
							recentContactAdapter.setType(1);
							recentContactAdapter.notifyDataSetChanged();
							setEmptyView();
							// The recent list is not paged, so its footer is always hidden.
							listview.setFootViewVisit(View.GONE);
							break;
						case R.id.contacts_rb_2:
							recentContactAdapter
									.setUserInfos(userinfo_friends);
							recentContactAdapter.setType(2);
							recentContactAdapter.notifyDataSetChanged();
							listview.setFootViewVisit(hasMoreFriend ? View.VISIBLE
									: View.GONE);
							if (pageIndexFriend == 0) {
								listview.fresh();
								getFriendData(1);
							} else {
								setEmptyView();
							}
							break;
						case R.id.contacts_rb_3:
							recentContactAdapter
									.setUserInfos(userinfo_concerns);
							recentContactAdapter.setType(3);
							recentContactAdapter.notifyDataSetChanged();
							listview.setFootViewVisit(hasMoreConcern ? View.VISIBLE
									: View.GONE);
							if (pageIndexConcern == 0) {
								listview.fresh();
								getConcernData(1);
							} else {
								setEmptyView();
							}
							break;

						default:
							break;
						}
					}
				});
		// The first resize (count 0) is ignored. A smaller height means the keyboard opened, so
		// the panel slides up; a larger one slides it back.
		resizelayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh, int count) {
				if (count != 0) {
					if (h < oldh) {
						chargeSearchView(true);
					} else {
						chargeSearchView(false);
					}
				}

			}
		});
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
				// A blank query restores the current tab's full list; otherwise a UserFilter is
				// built over the adapter's current list and given the trimmed text.
				search_edittext.setEditTextDrawable();
				if (search_edittext.getText().toString().trim().equals("")) {
					if (recentContactAdapter.getType() == 1) {
						recentContactAdapter.setUserInfos(userinfo_recents);
						recentContactAdapter.notifyDataSetChanged();
					} else if (recentContactAdapter.getType() == 2) {
						recentContactAdapter.setUserInfos(userinfo_friends);
						recentContactAdapter.notifyDataSetChanged();
					} else {
						recentContactAdapter.setUserInfos(userinfo_concerns);
						recentContactAdapter.notifyDataSetChanged();
					}
				} else {
					recentContactAdapter.getFilter().filter(
							search_edittext.getText().toString().trim());
				}
				setEmptyView();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemId returns the adapter position, so a non-negative id indexes straight
				// into the shown list; negative ids are skipped.
				if (id >= 0) {
					int index = (int) id;
					UserInfo userInfo = recentContactAdapter.getUserInfos().get(
							index);
					// Single-pick mode: the tapped user is returned at once as a one-element list
					// together with the code.
					if (code != null && !code.equals("1611")) {
						Intent it = new Intent();
						List<UserInfo> userInfos = new ArrayList<UserInfo>();
						userInfos.add(userInfo);
						it.putExtra("userInfos", (Serializable) userInfos);
						it.putExtra("code", code);
						setResult(1307, it);
						finish();
						return;
					} else {
						if (uids.contains(userInfo.getUid())) {
							XiehouApplication.getInstance().showToast("已选择了该用户");
							return;
						}
						// Tapping a user who is already picked removes the pick.
						if (userhHashMap.get(userInfo.getUid()) != null) {
							userhHashMap.remove(userInfo.getUid());
							recentContactAdapter.notifyDataSetChanged();
							setTitleRightText();
						} else {
							// The limit counts preselected users too. For example, with typeTopic
							// -2, one user in list and two picked, 1 + 2 = 3 ≥ 3, so the tap is
							// refused with a toast.
							int size = 5;
							if (typeTopic == -1) {
								size = 10;
							} else if (typeTopic == -2) {
								size = 3;
							}
							if ((userhHashMap.size() + list.size()) >= size) {
								if (typeTopic == -1) {
									XiehouApplication.getInstance().showToast(
											"最多只能选择10个人");
								} else if (typeTopic == -2) {
									XiehouApplication.getInstance().showToast(
											"最多支持@3个人");
								} else {
									XiehouApplication.getInstance().showToast(
											"最多只能@5个人");
								}
							} else {
								if (uids.contains(userInfo.getUid())) {
									XiehouApplication.getInstance().showToast(
											"已选择了该用户");
								} else {
									userhHashMap.put(userInfo.getUid(),
											userInfo);
									setTitleRightText();
								}
							}
						}
						recentContactAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		// The adapter starts on the empty followed list with type 1; message 100 later fills it
		// with the recent list.
		recentContactAdapter = new RecentContactAdapter(userinfo_concerns);
		listview.setAdapter(recentContactAdapter);
		// Pull-to-refresh reloads the current tab: recents from the database, friends and followed
		// users from page 1.
		listview.setonRefreshListener(new PullToRefreshListViewHead.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (recentContactAdapter.getType() == 1) {
					getLocalData(recentContactAdapter.getType());
				} else if (recentContactAdapter.getType() == 2) {
					getFriendData(1);
				} else if (recentContactAdapter.getType() == 3) {
					getConcernData(1);
				}
			}
		});
		// The footer loads the next page on click; reaching the end while scrolling does the same
		// in onScrollStateChanged.
		listview.addFootView();
		listview.setFootClick(loadMoreClickListener);
		listview.setOnScrollListener(this);

	}

	/**
	 * With the keyboard shown, the panel moves up 90 dp and the shadow appears when the move ends,
	 * so a tap on it can close the keyboard. Going back hides the shadow first and replaces the
	 * listener, so the earlier end callback cannot show it again.
	 */
	private void chargeSearchView(boolean iskeybord) {
		if (iskeybord) {
			viewPropertyAnimator.x(0)
					.y(-Commtool.dip2px(getApplicationContext(), 90));
			viewPropertyAnimator.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					shadow_view.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		} else {
			shadow_view.setVisibility(View.GONE);
			viewPropertyAnimator.x(0).y(0);
			viewPropertyAnimator.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		}
	}

	private void setTitleRightText() {
		if (userhHashMap != null && userhHashMap.size() > 0) {
			// For example, two picks give "确定(2)" and enable the button; none restores the plain
			// label and disables it.
			title_right_tv.setText("确定(" + userhHashMap.size() + ")");
			title_right_tv.setEnabled(true);
		} else {
			title_right_tv.setText(R.string.sure);
			title_right_tv.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			Commtool.closeKeybord(this, search_edittext);
			finish();
			break;
		// Picked users are returned with code 1307 in the map's iteration order; with nothing
		// picked the screen just closes.
		case R.id.title_right_tv:
			if (userhHashMap.size() > 0) {
				@SuppressWarnings("rawtypes")
				Iterator iter = userhHashMap.keySet().iterator();
				List<UserInfo> userInfos = new ArrayList<UserInfo>();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					UserInfo userInfo = userhHashMap.get(key);
					if (userInfo != null)
						userInfos.add(userInfo);
				}
				Intent it = new Intent();
				it.putExtra("userInfos", (Serializable) userInfos);
				it.putExtra("code", code);
				setResult(1307, it);
				finish();
			} else {
				finish();
			}
			break;
		// Tapping the shadow only closes the keyboard.
		case R.id.shadow_view:
			Commtool.closeKeybord(this, search_edittext);
			break;
		default:
			break;
		}
	}

	/**
	 * ContactsRequest reply, turned into a handler message: size becomes what (1 friends, 2
	 * followed) and code becomes arg1 (the page number).
	 */
	@Override
	public void despatch(Object obj, Object object1, Object extra, int size,
			int code, int isSelf) {
		Message message = new Message();
		message.what = size;
		message.obj = obj;
		message.arg1 = code;
		handler.sendMessage(message);
	}

	/**
	 * Errors go to the toast branch, which still ends refreshing and clears loading.
	 */
	@Override
	public void handleErrorInfo(String errorMsg, int size, int code) {
		Message message = new Message();
		message.what = 100000;
		message.obj = errorMsg;
		handler.sendMessage(message);
	}

	/**
	 * Requests the next page only when idle, more pages exist, the list is not empty and the last
	 * visible position has reached the list size. For example, with 100 friends, position 100 or
	 * above being visible triggers page pageIndexFriend + 1.
	 */
	View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (recentContactAdapter.getType() != 1) {
				if (recentContactAdapter.getType() == 2) {
					if (!loading
							&& hasMoreFriend
							&& userinfo_friends.size() > 0
							&& (listview.getLastVisiblePosition() >= userinfo_friends
									.size())) {
						listview.setFootLoading();
						getFriendData(pageIndexFriend + 1);
					}
				} else if (recentContactAdapter.getType() == 3) {
					if (!loading
							&& hasMoreConcern
							&& userinfo_concerns.size() > 0
							&& (listview.getLastVisiblePosition() >= userinfo_concerns
									.size())) {
						listview.setFootLoading();
						getConcernData(pageIndexConcern + 1);
					}
				}
			}
		}
	};

	/**
	 * Same end-of-list check as the footer click, run when scrolling stops.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!loading) {
				if (recentContactAdapter.getType() == 2) {
					if (hasMoreFriend
							&& userinfo_friends.size() > 0
							&& (listview.getLastVisiblePosition() >= userinfo_friends
									.size())) {
						listview.setFootLoading();
						getFriendData(pageIndexFriend + 1);
					}
				} else if (recentContactAdapter.getType() == 3) {
					if (hasMoreConcern
							&& userinfo_concerns.size() > 0
							&& (listview.getLastVisiblePosition() >= userinfo_concerns
									.size())) {
						listview.setFootLoading();
						getConcernData(pageIndexConcern + 1);
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listview.setFistitemIndex(firstVisibleItem);
	}

	/**
	 * Caches a row's child views so recycled rows skip the findViewById calls.
	 */
	static final class ViewHolder {
		UserNameTextView username_tv;
		TextView id_tv;
		ImageView select_img;
		ImageView head_img;
		View line_view;
	}

	/**
	 * Single adapter shared by the three tabs; type records which tab's list userInfos holds, and
	 * the activity swaps that list rather than creating new adapters.
	 */
	class RecentContactAdapter extends UserFilterBaseAdapter {
		int type = 1;
		ImageLoader imageLoader;
		LayoutInflater mLayoutInflater;
		Resources resources;

		public RecentContactAdapter(List<UserInfo> userInfos) {
			this.userInfos = userInfos;
			mLayoutInflater = LayoutInflater.from(getApplicationContext());
			imageLoader = ImageLoader.getInstance(getApplicationContext());
			resources = getResources();
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public List<UserInfo> getUserInfos() {
			return userInfos;
		}

		public void setUserInfos(List<UserInfo> userInfos) {
			this.userInfos = userInfos;
		}

		@Override
		public int getCount() {
			return userInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		UserFilter userFilter;

		/**
		 * A new UserFilter is built on each call over whatever list the adapter holds at that
		 * moment.
		 */
		public UserFilter getFilter() {
			userFilter = new UserFilter(this, userInfos);
			return userFilter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, so every field below is set on each call to clear values left by
			// the previous user.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_recent_contacts, null);

				holder = new ViewHolder();
				holder.username_tv = (UserNameTextView) convertView
						.findViewById(R.id.username_tv);
				holder.select_img = (ImageView) convertView
						.findViewById(R.id.select_img);
				holder.id_tv = (TextView) convertView.findViewById(R.id.id_tv);
				holder.line_view = convertView.findViewById(R.id.line_view);
				holder.head_img = (ImageView) convertView
						.findViewById(R.id.head_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UserInfo userInfo = userInfos.get(position);
			holder.username_tv.setText(userInfo.getName());
			holder.id_tv.setText("ID:"
					+ (userInfo.getUid() == null ? "" : userInfo.getUid()));
			// The last row's divider uses the deeper color.
			if (position == (userInfos.size() - 1)) {
				holder.line_view.setBackgroundColor(resources
						.getColor(R.color.line_color_deep));
			} else {
				holder.line_view.setBackgroundColor(resources
						.getColor(R.color.line_color));
			}
			// Grey tick for preselected users, red for users picked here, the plain circle
			// otherwise.
			if (uids.contains(userInfo.getUid())) {
				holder.select_img.setImageResource(R.drawable.icon_tick_circle_grey);
			} else {
				holder.select_img.setImageResource(userhHashMap
						.get(userInfo.getUid()) == null ? R.drawable.icon_tick_circle_un
						: R.drawable.icon_tick_circle_red);
			}
			holder.select_img.setVisibility(View.VISIBLE);
			// The avatar is loaded into the row's image view with commhead as the default image.
			imageLoader.download(userInfo.getHead(), holder.head_img,
					R.drawable.commhead);
			return convertView;
		}
	}

}
