/*
 * Shows a family's members in a pull-to-refresh list, loaded from the server page by page and
 * sortable three ways. onCreate reads the FamilyInfo extra, builds the handler, then calls
 * loadMembers for page 1. Each ApiRequest reply reaches onSuccess or onFailure, which post a
 * Message to the handler; the handler merges the page into memberList and shows or hides the foot
 * view. The loading flag is set by loadMembers and cleared by every handled message, which keeps
 * scroll paging from sending overlapping requests. Tapping the search header slides the content
 * up, then opens ContactsSearchActivity; a 1200 result slides it back.
 */
package os.xiehou360.im.mei.activity.family;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.model.FamilyInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.entity.ApiRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.search.ContactsSearchActivity;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

public class FamilyMemberListActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, RequestCallback {

	PullToRefreshListViewHead listView;
	MemberListAdapter adapter;

	/**
	 * Holds the members shown. Page 1 replaces it with the reply list itself and later pages
	 * append to it. openSearch hands it to the search screen, and scroll paging measures against
	 * its size.
	 */
	List memberList = new ArrayList();
	List pendingList = new ArrayList();
	List cachedList = new ArrayList();

	/**
	 * Page number of the last reply, taken from the message's arg2; the foot button and scroll
	 * paging both request pageIndex + 1.
	 */
	int pageIndex;
	/**
	 * Set when the last reply held more than 10 users; scroll paging only starts while it is true.
	 */
	boolean hasMore;

	private Handler handler;

	private FamilyInfo familyInfo;
	private View divideView, headView;
	private TextView searchView;
	// 滑动相关
	private boolean menuShown = false;
	/**
	 * Distance in pixels the content slides up, set in onCreate from 48dp.
	 */
	int slideDistance = 0;
	int contentHeight = 0;
	LinearLayout contentLayout;
	FrameLayout.LayoutParams layoutParams;
	UserInfo memberData;

	// 控制是否可以点击元素
	boolean enabled = true;

	private String[] sortItems = new String[] { "周声望贡献", "总声望贡献", "加入家族时间" };
	/**
	 * 1-based index into sortItems; the sort dialog's position 0 maps to 1.
	 */
	int orderBy = 1;
	CommListviewDialog sortDialog;

	View.OnClickListener footClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			loadMembers(pageIndex + 1, orderBy);
		}
	};
	private AdapterView.OnItemClickListener sortItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView adptView, View view, int position,
				long id) {
			if (sortDialog != null) {
				sortDialog.dismiss();
				// Picking the order already in use only dismisses the dialog. A new choice, e.g.
				// position 2 while orderBy is 1, sets orderBy to 3 and reloads from page 1.
				if (position != orderBy - 1) {
					orderBy = position + 1;
					loadMembers(1, orderBy);
				}
			}
		}
	};

	// UI初始化
	private void initView() {
		initTitle();
		contentLayout = (LinearLayout) findViewById(R.id.all);
		listView = (PullToRefreshListViewHead) findViewById(R.id.listview);
		headView = LayoutInflater.from(this).inflate(
				R.layout.include_pulltofresh_fans_head, null);
		listView.setHeadView(headView);
		listView.addFootView();
		listView.setFootViewVisit(View.GONE);
		listView.setFootClick(footClickListener);
		searchView = (TextView) headView.findViewById(R.id.contracts_et_search);
		divideView = headView.findViewById(R.id.devide_view);
		titleLeftView.setText(R.string.back);
		adapter = new MemberListAdapter(this);
		listView.setAdapter(adapter);
		titleRightView.setVisibility(View.VISIBLE);
		titleRightView.setText("排序");
		titleView.setText("家族成员");
		Resources resources = getResources();
		ColorStateList csl = resources.getColorStateList(R.color.title_text_color);
		titleRightView.setTextColor(csl);
		sortDialog = new CommListviewDialog(this);
		sortDialog.setOnItemClickListener(sortItemClickListener);
		sortDialog.setCancelable(true);
		sortDialog.setCanceledOnTouchOutside(true);
		sortDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		searchView.setOnClickListener(this);
		titleLeftView.setOnClickListener(this);
		titleRightView.setOnClickListener(this);
		listView.setOnScrollListener(this);
		divideView.setVisibility(View.VISIBLE);
		listView.setonRefreshListener(new PullToRefreshListViewHead.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadMembers(1, orderBy);
			}

		});

	}

	// 初始化消息处理
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message, success or failure, ends the pull indicator and clears loading,
				// so scroll paging can fire again.
				listView.onRefreshComplete();
				loading = false;
				// Successful replies carry their request code in what, so they fall to default and
				// are told apart by arg1; only failures use 100000.
				switch (msg.what) {
				default:
					switch (msg.arg1) {
					case 4005:
						if (msg.obj != null) {

							List users = (List) msg.obj;
							// Later pages append at most their first 10 users. 15 users give
							// endindex 9 (indices 0–9), 3 users give endindex 2, and an empty list
							// appends nothing. Page 1 instead takes the whole reply list.
							if (msg.arg2 != 1) {
								int endindex = users.size();
								endindex = endindex >= 10 ? 10 - 1 : endindex - 1;
								for (int i = 0; i <= endindex; i++) {
									memberList.add(users.get(i));
								}
							} else {
								memberList = users;
							}
							pageIndex = msg.arg2;
							adapter.setList(memberList);

							adapter.notifyDataSetChanged();
							// 如果长度大于10，就认为还有下一页，由一个footView提供
							if (users.size() > 10) {
								hasMore = true;
								listView.setFootViewVisit(View.VISIBLE);
							} else {
								hasMore = false;
								listView.setFootViewVisit(View.GONE);
							}
						}
						break;
					}
					break;
				// Failures arrive with the hint as obj; a null hint shows no toast.
				case 100000:
					CharSequence cs = (CharSequence) msg.obj;
					if (cs != null) {
						Toast.makeText(FamilyMemberListActivity.this, cs,
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};
	}

	// 获取成员列表
	final void loadMembers(int pageIndex, int orderBy) {
		// Marks a request in flight so onScrollStateChanged sends no second one; the handler
		// clears it when a reply arrives.
		loading = true;
		ApiRequest talk = new ApiRequest(
				getApplicationContext(),
				this,
				4005,
				"http://mob.appserver.example/call.do?cmd=family.memberList");
		// 参数组装
		HashMap p = new HashMap();
		p.put("uid", getUid());
		// familyInfo is set in onCreate from the intent extra, so this must not run before
		// onCreate has read it.
		p.put("familyCode", familyInfo.getFamilyCode());
		p.put("pageIndex", pageIndex);
		p.put("orderBy", orderBy);
		// The page index and order are also passed to post itself, beside the parameter map.
		talk.post(p, pageIndex, orderBy);
	}

	// 滑动相关
	private void toggleSlide() {

		// Alternates between sliding the content up by slideDistance and back. fillAfter holds the
		// content at the animation's end, since its layout params are read but not changed. Only
		// the upward slide opens the search screen, once its animation ends.
		if (contentLayout != null) {
			layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
			if (menuShown) {
				TranslateAnimation animation = new TranslateAnimation(0, 0,
						-slideDistance, 0);
				animation.setDuration(300);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				contentLayout.startAnimation(animation);
				menuShown = false;

			} else {
				menuShown = true;

				contentHeight = contentLayout.getHeight();
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
						-slideDistance);
				animation.setDuration(300);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						openSearch();
					}
				});
				contentLayout.startAnimation(animation);
			}
		}
	}

	// 打开成员搜索页
	final void openSearch() {
		// Passes memberList as a Serializable extra and uses request code 1100; onActivityResult
		// slides the content back when the result code is 1200.
		Intent intent = new Intent(FamilyMemberListActivity.this,
				ContactsSearchActivity.class);
		intent.putExtra("info", (Serializable) memberList);
		startActivityForResult(intent, 1100);
	}

	private void showSortDialog() {
		if (sortDialog != null) {
			sortDialog.showList(sortItems, R.string.sort_type);
		}
	}

	/**
	 * Slides down only when the content is up, so a repeated call does nothing.
	 */
	public void closeSlide() {
		if (menuShown)
			toggleSlide();
	}

	@Override
	public void onSuccess(Object data, Object bundle, Object hint, int methodId,
			int code, int PageIndex) {
		// Packs the reply into a Message so handleMessage runs on the UI thread; the request code
		// (methodId) goes in what and arg1, and the page (code) in arg2.
		Message message = new Message();
		message.what = methodId;
		message.arg1 = methodId;
		message.arg2 = code;
		message.obj = data;
		// The extra reply objects go into the message's data bundle under list1 and list2; the
		// handler here reads only what, arg1, arg2 and obj.
		if (bundle != null) {
			Bundle b = message.getData();
			b.putSerializable("list1", (Serializable) bundle);
		}
		if (hint != null) {
			Bundle b = message.getData();
			b.putSerializable("list2", (Serializable) hint);
		}
		handler.sendMessage(message);
	}

	@Override
	public void onFailure(String hint, int methodId, int code) {
		Message message = new Message();
		message.obj = hint;
		message.what = 100000;
		handler.sendMessage(message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1200) {
			closeSlide();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while enabled is false. The search header slides only when more than
		// one member is loaded.
		if (enabled)
			switch (v.getId()) {
			case R.id.title_left_tv:
				finish();
				break;
			case R.id.title_right_tv:
				showSortDialog();
				break;
			case R.id.contracts_et_search:
				if (memberList.size() > 1)
					toggleSlide();
				break;
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_concern_list);
		// Requires a FamilyInfo under the familyInfo extra; getExtras() returns null when the
		// intent has no extras, so such a launch fails here.
		familyInfo = (FamilyInfo) getIntent().getExtras().get(
				"familyInfo");
		slideDistance = StringUtils.dip2px(FamilyMemberListActivity.this,
				48.0F);
		// The handler is built before the first loadMembers, since replies are posted to it.
		initHandler();
		initView();
		listView.showRefreshing();
		loadMembers(1, orderBy);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listView.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only when the list is idle, no request is in flight, the last reply
		// had more than 10 users, more than 10 members are shown, and the last visible position
		// has reached memberList.size().
		if (scrollState == SCROLL_STATE_IDLE && !loading && hasMore
				&& memberList.size() > 10) {
			int lastVisableItemPosition = listView.getLastVisiblePosition();
			if (lastVisableItemPosition >= memberList.size()) {
				// 显示加载中的footView
				listView.showFootLoading();
				loadMembers(pageIndex + 1, orderBy);
			}
		}
	}

}
