/*
 * Shows a paged talk feed, either for one topic passed in as a TopicInfo extra or, when the "type"
 * extra is 1, for the people the user follows. loadTalks sends page requests using pageIndex and
 * nextCursor and is guarded by the shared loading flag. handleMessage clears that flag, appends
 * results after trimDuplicates, stores the next cursor and, for a topic, updates title, join state
 * and intro. Join state changes are copied into resultIntent and set with result code 1211 so the
 * caller can read them. Pull-to-refresh, the publish broadcast and some activity results reset
 * paging and reload from the first page; clicks are ignored until the first successful reply.
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.cn.nortenex.andengine.model.TalkItem;
import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.entity.TopicRequest;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.activity.TalkPublishActivity;
import os.xiehou360.im.mei.activity.marry.MarryDiaryImageActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.TalkAdapter;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.BroadcastListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.enums.TalkAction;
import os.xiehou360.im.mei.listener.FaceInsertListener;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class TopicDetailActivity extends AlinBaseActivity implements BroadcastListener, FaceInsertListener {

	private TopicInfo topicInfo;// 话题信息对象
	/**
	 * Shared with the adapter, so it is changed in place and followed by notifyDataSetChanged.
	 */
	List talks;// 谈话数据列表
	PullToRefreshListView listView;// 事件圈列表
	private TalkAdapter adapter;// 事件圈数据适配
	private TextView emptyView, introText;// 显示空
	
	private LinearLayout headerLayout;// 添加动态按钮
	private TextView joinText;// 加入话题按钮
	private ImageButton rightButton;// 话题信息按钮
	/**
	 * Read from settings key 517 (default true); after the intro is shown once it is written back
	 * as false, so later visits start with the intro collapsed.
	 */
	private boolean introExpanded;// 是否自动展开话题简介
	private RelativeLayout introLayout;// 话题简介
	private ImageView arrowIcon;// 展开箭头
	
	private UserconfigShareprefence localStore;// 客户端粗粒度数据存储
	/**
	 * Built from the user id, so the setting it holds is kept per user, unlike localStore.
	 */
	private UserconfigShareprefence settingsStore;
	
	/**
	 * nextCursor comes from the reply's "other2_msg" and is empty for the first page; lastId is
	 * reset to "0" on reloads and only topic requests send it.
	 */
	String nextCursor, lastId;// 分页游标
	/**
	 * Gates onViewClick until a successful reply has arrived.
	 */
	private boolean loaded;// 数据是否加载成功
	private BaseReceiver receiver;// 广播接收
	
	/**
	 * Carries the topic id under "other_msg" and the join state (0 or 1) under "info".
	 */
	private Intent resultIntent;// 返回值
	/**
	 * Makes sure the unread counter is reset and broadcast at most once per activity instance.
	 */
	private boolean pendingUnreadReset;// 未读事件情况
	private int listType;// 列表类型

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_topic_detail);
	}

	@Override
	protected void initData() {
		
		receiver = new BaseReceiver(this, this);
		receiver.register(new String[]{"com.xiehou.publish_new_talk" });// 发表事件圈
		
		pendingUnreadReset = true;// 未读事件情况
		nextCursor = "";
		// A value of 1 selects followed-people mode; any other value needs a TopicInfo extra.
		listType = getIntent().getIntExtra("type", 0);// 0普通列表，1关注的人列表
		lastId = "0";
		loaded = false;
		talks = new ArrayList();
		adapter = new TalkAdapter(this, talks, userId, this);
		Object obj;
		
		// In followed-people mode topicInfo stays null, and the rest of the class treats null as
		// that mode.
		if(listType != 1) {
			obj = getIntent().getSerializableExtra("info");
			if(obj == null || !(obj instanceof TopicInfo)) {// 获取参数错误
				invalidInit = true;
				return;
			} else {
				topicInfo = (TopicInfo)obj;
			}
		}
		
		settingsStore = new UserconfigShareprefence(Long.parseLong(userId));// 特殊设置
		localStore = new UserconfigShareprefence(this);// 粗粒度数据存储
		
		resultIntent = new Intent();
		// An empty topic id is sent back in followed-people mode.
		resultIntent.putExtra("other_msg", topicInfo != null ? topicInfo.getTopicId() : "");
		introExpanded = (Boolean) settingsStore.getValue(517, true);
	}

	@Override
	protected void initViews() {
		arrowIcon = (ImageView) findViewById(R.id.arrow);
		introLayout = (RelativeLayout) findViewById(R.id.topic_ll_intro);// 话题简介
		introText = (TextView) findViewById(R.id.topic_tv_intro);// 话题内容
		arrowIcon.setOnClickListener(this);
		introLayout.setOnClickListener(this);
		introText.setOnClickListener(this);
		
		headerLayout = (LinearLayout) findViewById(R.id.topic_detail_ll);// 添加事件圈
		headerLayout.setOnClickListener(this);
		
		joinText = (TextView) findViewById(R.id.title_right_tv);
		rightButton = (ImageButton) findViewById(R.id.title_right_imagebutton);
		joinText.setVisibility(View.GONE);// 默认隐藏
		rightButton.setVisibility(View.GONE);
		joinText.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		backText.setText(R.string.back);
		titleText.setOnClickListener(this);
		// Followed-people mode has no join, info, publish or intro controls.
		if(topicInfo == null) {
			titleText.setText("我关注的人");
			joinText.setVisibility(View.GONE);// 默认隐藏
			rightButton.setVisibility(View.GONE);
			headerLayout.setVisibility(View.GONE);// 添加事件圈
			arrowIcon.setVisibility(View.GONE);
		} else {
			titleText.setText(topicInfo.getName());
		}
		
		emptyView = (TextView) findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);// 默认隐藏
		listView = (PullToRefreshListView)findViewById(R.id.listview);
		listView.setonRefreshListener(new TopicRefreshListener(this));
		listView.setOnScrollListener(new TopicScrollListener(this));
		listView.setOnItemClickListener(new TopicItemClickListener(this));
		listView.initHeader();
		listView.initFooter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void handleMessage(Message msg) {
		// 事件圈操作结果
		Bundle data;
		// Every reply, success or failure, clears loading, hides the footer and ends the refresh
		// animation, so the next loadTalks call can go through.
		dismissLoading();
		listView.setFootViewVisit(View.GONE);
		listView.onRefreshComplete();
		loading = false;
		
		switch (msg.what) {
		case 52101:
			loaded = true;
			
			switch(msg.arg1) {
			case 21:// 加载话题内信息，图标
				emptyView.setVisibility(View.GONE);
				// An arg2 of 1 replaces the list instead of appending to it.
				if(msg.arg2 == 1) {
					talks.clear();
				}
				data = msg.getData();
				Object other = null;
				if(data != null) {
					other = data.get("other_msg");
					// A missing cursor becomes empty, which the next request sends as is.
					nextCursor = data.getString("other2_msg");
					if(nextCursor == null) {
						nextCursor = "";
					}
				}
				if(other != null && other instanceof List) {// 加载事件圈
					List talkList = (List) other;
					if(talkList != null) {
						// Runs before addAll so that an item repeated at a page boundary is
						// removed from the old tail.
						trimDuplicates(talkList);
						talks.addAll(talkList);
						// The footer shows only when the page has more than 15 items; for example
						// 16 shows it and 15 leaves it hidden from the reset above.
						if(talkList.size() > 15) {
							listView.setFootViewVisit(View.VISIBLE);
						}
					}
				}
				if(talks.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}
				
				Object obj = msg.obj;
				// When the reply includes topic data, it refreshes the title, join state and
				// intro.
				if(obj != null && obj instanceof TopicInfo) {
					TopicInfo info = (TopicInfo) obj;
					if(info != null) {
						if(StringUtils.isNotEmpty(info.getName())) {
							titleText.setText(info.getName());
						}
						int id = info.getJoinState();// 0未参加/1已参加
						topicInfo.setJoinState(id);
						// State 0 shows the join button and anything else shows the info button;
						// both branches set result 1211 with the state under "info".
						if(id == 0) {// joinText显示
							joinText.setVisibility(View.VISIBLE);
							rightButton.setVisibility(View.GONE);
							// 设置返回结果
							resultIntent.putExtra("info", 0);
							setResult(1211, resultIntent);
						} else {// 选项显示
							joinText.setVisibility(View.GONE);
							rightButton.setVisibility(View.VISIBLE);
							// 设置返回结果
							resultIntent.putExtra("info", 1);
							setResult(1211, resultIntent);
						}
						if(info.getIntro() != null) {
							topicInfo.setIntro(info.getIntro());// 话题简介
							// The intro opens automatically only while the stored flag is true,
							// and the flag is then saved as false.
							if(introExpanded) {// 显示话题简介
								arrowIcon.setImageResource(R.drawable.icon_jiantou1);
								arrowIcon.setTag(true);
								introText.setText(info.getIntro());
								introLayout.setVisibility(View.VISIBLE);
								// 保存展开状态
								introExpanded = false;
								settingsStore.putValue(introExpanded, 517);
							} else {
								// The text is set but the layout visibility is left as it is; tag
								// false lets a title click expand it.
								arrowIcon.setTag(false);
								introText.setText(info.getIntro());
							}
						}
					}
				}
				
				adapter.notifyDataSetChanged();
				break;
			case 29:// 加载关注的人的动态
				// This branch handles followed-people pages, which come back as a plain list in
				// msg.obj.
				if(msg.arg2 == 1) {
					talks.clear();
				}
				if(msg.obj != null && msg.obj instanceof List) {
					List list = (List) msg.obj;
					if(list != null) {
						talks.addAll(list);
						// Only for a non-empty first page in followed-people mode: the newest
						// item's id is saved under "topicConcer", and the unread count is zeroed
						// and announced once.
						if(msg.arg2 == 1 && listType == 1 && talks.size() > 0) {
							// 重置未读记录
							if(pendingUnreadReset) {
								pendingUnreadReset = false;
								localStore.putInt("talk_unread_count", 0);
								sendBroadcast(new Intent("com.xiehou.action.me.change_talk_data"));
							}
							localStore.putString("topicConcer", ((TalkItem) talks.get(0)).getId() + "");
						}
						// Same rule as the topic branch: the footer appears only for pages larger
						// than 15.
						if(list.size() > 15) {
							listView.setFootViewVisit(View.VISIBLE);
						}
					}
				}
				
				if(talks.size() == 0) {
					showToast("暂无数据");
				}
				adapter.notifyDataSetChanged();
				break;
			case 16:// 参加话题
				// After joining, the buttons switch and the result is set to joined (1) for the
				// caller.
				handleError(msg);
				joinText.setVisibility(View.GONE);// 隐藏joinText
				rightButton.setVisibility(View.VISIBLE);// 显示选项
				// 将话题状态改变
				topicInfo.setJoinState(1);
				// 设置返回结果
				resultIntent.putExtra("info", 1);
				setResult(1211, resultIntent);
				break;
			default:
				// Any other success reply is expected to carry a message string in msg.obj.
				showToast((String)msg.obj);
				break;
			}
			break;
		case 52102:
			// An arg2 of 1109 shows the empty view instead of going through handleError.
			if(msg.arg2 == 1109) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				handleError(msg);
			}
			break;
		}
	}

	@Override
	protected void onViewClick(View v) {
		// Until a reply has succeeded every click is dropped, including join and publish.
		if(!loaded) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_tv:// 展开或合上
			// The arrow tag holds the expanded state; it is null until an intro has loaded, so a
			// title tap does nothing before then.
			if(arrowIcon.getTag() != null) {
				if((Boolean)arrowIcon.getTag()) {// 展示 收起
					introLayout.setVisibility(View.GONE);
					arrowIcon.setImageResource(R.drawable.icon_jiantou2);
					arrowIcon.setTag(false);
				} else {
					introLayout.setVisibility(View.VISIBLE);
					arrowIcon.setImageResource(R.drawable.icon_jiantou1);
					arrowIcon.setTag(true);
				}
			}
			break;
		case R.id.title_right_tv:// 加入话题
			addTopic();
			break;
		case R.id.title_right_imagebutton:// 话题信息
			Intent intent = new Intent(this, TopicInfoActivity.class);
			intent.putExtra("info", topicInfo);
			// The join state chosen there returns through onActivityResult under "id".
			startActivityForResult(intent, 1211);
			break;
		case R.id.topic_detail_ll:// 添加事件圈
			Intent intent1 = new Intent(this, TalkPublishActivity.class);
			intent1.putExtra("topic", true);// 在话题中开启
			intent1.putExtra("info", topicInfo);
			startActivityForResult(intent1, 1112);
			break;
		case R.id.topic_ll_intro:// 收起话题简介
			introLayout.setVisibility(View.GONE);
			arrowIcon.setImageResource(R.drawable.icon_jiantou2);
			arrowIcon.setTag(false);
			break;
		}
	}
	
	private void addTopic() {// 加入话题
		new TopicRequest(this, this, 2).joinTopic(topicInfo.getTopicId(), userId, sortType);
	}

	/**
	 * Resets page and cursor but keeps lastId, unlike the publish and comment reloads.
	 */
	@Override
	protected void onRefresh() {
		listView.showRefreshing();
		pageIndex = 0;
		nextCursor = "";
		loadTalks();
	}
	
	/**
	 * pageIndex is increased before the request, so the first load after a reset asks for page 1;
	 * while loading is set the call only shows a busy notice and requests nothing.
	 */
	final void loadTalks() {
		// 加载事件圈
		if(loading) {
			showBusy(1);
		} else {
			loading = true;
			pageIndex++;
			if (topicInfo == null) {
				new TopicRequest(this, this, 2).loadConcernTalks(pageIndex, userId, nextCursor);
			} else {
				new TopicRequest(this, this, 2).loadTopicTalks(topicInfo.getTopicId(), userId, pageIndex, lastId, nextCursor);
			}
		}
	}

	/**
	 * A publish broadcast triggers a full reload from the first page with cursor and lastId
	 * cleared.
	 */
	@Override
	public void onBroadcast(Intent intent) {
		if(intent.getAction().equals("com.xiehou.publish_new_talk")) {
			// 发表了事件圈
			// 重新加载
			nextCursor = "";
			pageIndex = 0;
			lastId = "0";
			loadTalks();
		}
	}

	/**
	 * Called by the adapter, which was built with this activity as its listener; branches that
	 * leave intent set open it at the end, while return or a break with a null intent opens
	 * nothing.
	 */
	@Override
	public void onAction(TalkAction action, Object obj, Object extra) {
		// 事件圈中操作
		Intent intent = null;
		switch(action) {
		case addLove: 
			TalkItem item = (TalkItem) obj;
			// Liking one's own talk is ignored without a message.
			if(item.getUserId().equals(userId)) {
				// 不能自己喜欢
				break;
			}
			// The liked flag and count are updated locally right after the request is sent,
			// without waiting for its reply.
			if(!item.isLiked()) {
				if(loading) {
					showBusy(1);
					break;
				} else {
					loadPage(item.getId()); 
					item.setLiked(true);
					item.setLikeCount(item.getLikeCount() + 1);
					adapter.notifyDataSetChanged();
				}
			} else {
				showToast("你已经赞过了");
			}
			break;
		// Request 1111 makes the return go through the comment handling in onActivityResult.
		case comment: 
			intent = new Intent(TopicDetailActivity.this, TopicDetailInfoActivity.class);
			intent.putExtra("info", ((TalkItem)obj).getId());// 带着事件圈id过去
			startActivityForResult(intent, 1111);
			return;
		case toBigPicPage: 
			// 查看大图
			intent = new Intent(this, MarryDiaryImageActivity.class);
			// Opens the image viewer only with a TalkItem and an Integer index; otherwise nothing
			// is opened.
			if(obj instanceof TalkItem && extra instanceof Integer) {
				int index = (Integer)extra;
				TalkItem temp = (TalkItem)obj;
				intent.putExtra("index", index);
				intent.putExtra("save", true);
				intent.putExtra("imageBig", temp.getBigImages());
				intent.putExtra("imageSmall", temp.getSmallImages());
				intent.putExtra("talk", true);
			} else {
				return;
			}
			break;
		case toPersonPage: 
			// 加载个人页面
			String id = (String)obj;
			// The user's own id opens the self page and returns at once.
			if(id.equals(userId)) {// 到自己页面
				intent = new Intent(this, UserInfoSelfActivity.class);
				startActivity(intent);
				return;
			}
			intent = new Intent(this, UserInfoOtherActivity.class);
			UserInfo info = new UserInfo();
			info.setUserId((String)obj);
			intent.putExtra("userInfo", info);
			intent.putExtra("greet_from", 7);
			break;
		case topicFrom: 
			// 话题来源
			if(obj != null && obj instanceof TalkItem) {// item(0-普通/1-线下活动)
				int type = ((TalkItem)obj).getTopicType();
				String topicId = ((TalkItem)obj).getTopicId();
				// A talk from the topic already on screen opens nothing.
				if(topicInfo != null && topicId.equals(topicInfo.getTopicId())) {//当前页
					break;
				}
				// Type 0 opens another detail page with a minimal TopicInfo, type 1 opens the
				// activity page with just the id string, and other types are ignored.
				if(type == 0) {// 普通
					TopicInfo ti = new TopicInfo();
					ti.setTopicId(topicId);
					ti.setName(((TalkItem)obj).getTopicName());
					intent = new Intent(this, TopicDetailActivity.class);
					intent.putExtra("info", ti);
				} else if(type == 1) {// 线下活动
					intent = new Intent(this, TopicActDetailActivity.class);
					intent.putExtra("info", topicId);
				} else {
					break;
				}
			} else {
				break;
			}
			break;
		default: 
			break;
		}
		
		if(intent != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * Shows the loading view and sends a star request for the given talk id, unless a load is in
	 * progress.
	 */
	private void loadPage(int talkID) {// 顶事件圈
		if(loading) {
			showBusy(1);
		} else {
			showLoading();
			new TopicRequest(this, this, 2).starTalk(userId, talkID, sortType);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After commenting, the list reloads from the top unless a load is running or the result's
		// "type" extra is true.
		if(requestCode == 1111) {
			// 评论过返回
			if(loading) {
				return;
			} else {
				boolean refresh = false;
				if(data != null) {
					refresh = data.getBooleanExtra("type", false);
				}
				if(refresh) {
					return;
				}
				listView.showRefreshing();
				pageIndex = 0;
				lastId = "0";
				listView.setSelection(0);
				nextCursor = "";
				loadTalks();
			}
		}
		// Only result code 1212 from the publish screen triggers a reload.
		if(requestCode == 1112) {
			// 发表事件圈
			if(resultCode == 1212) {
				listView.showRefreshing();
				pageIndex = 0;
				lastId = "0";
				listView.setSelection(0);
				nextCursor = "";
				loadTalks();
			}
		}
		if(requestCode == 1211) {
			// 话题st发生了变化
			if(data != null) {
				// A missing "id" reads as -1 and leaves the join state unchanged.
				int id = data.getIntExtra("id", -1);
				if(id != -1 && topicInfo != null) {
					topicInfo.setJoinState(id);
					if(id == 0) {
						joinText.setVisibility(View.VISIBLE);
						rightButton.setVisibility(View.GONE);
						// 设置id
						resultIntent.putExtra("info", 0);
						setResult(1211, resultIntent);
					} else {
						joinText.setVisibility(View.GONE);
						rightButton.setVisibility(View.VISIBLE);
						// 设置id
						resultIntent.putExtra("info", 1);
						setResult(1211, resultIntent);
					}
				}
			}
		}
	}
	
	/**
	 * Compares the first one or two ids of a new page with the end of the current list and drops
	 * matching tail items, so a page overlap is not shown twice; for example, if talks ends with
	 * id 40 and the page starts with 40, the old 40 is removed and the new one appended.
	 */
	private void trimDuplicates(List loaded) {
		// 对重复数据进行删除
		try {
			// The check runs only once at least 20 items are loaded, so a first page is never
			// trimmed.
			if(loaded != null && loaded.size() > 0 && talks.size() >= 20) {
				if(loaded.size() > 1) {
					if(((TalkItem)loaded.get(0)).getId() == ((TalkItem)talks.get(talks.size()-1)).getId()) {
						talks.remove(talks.size()-1);
						if(((TalkItem)loaded.get(1)).getId() == ((TalkItem)talks.get(talks.size()-1)).getId()) {
							talks.remove(talks.size()-1);
						}
					}
				} else {
					if(((TalkItem)loaded.get(0)).getId() == ((TalkItem)talks.get(talks.size()-1)).getId()) {
						talks.remove(talks.size()-1);
					}
				}
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * The receiver registered in initData is released here, after the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
