/*
 * Shows one user's talk posts in a paged pull-to-refresh list, defaulting to the signed-in user
 * when no "info" user is passed. loadMore requests a page through PublishTalkRequest, keyed by the
 * id of the last loaded post. onRequestResult wraps every result as message 52101 for the
 * inherited handler, and handleMessage then fills or resets talkList, the footer and the empty
 * view. Item actions from the adapter open profiles, images, topics or the detail screen, and
 * likes are applied locally at once. The isRequesting flag, set by loadMore and cleared in
 * handleMessage, keeps list requests from overlapping.
 */
package os.xiehou360.im.mei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.cn.nortenex.andengine.model.TalkItem;
import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.entity.PublishTalkRequest;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.marry.MarryDiaryImageActivity;
import os.xiehou360.im.mei.activity.topic.TopicActDetailActivity;
import os.xiehou360.im.mei.activity.topic.TopicDetailActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.TalkAdapter;
import os.xiehou360.im.mei.image.ImagePicker;
import os.xiehou360.im.mei.listener.FaceInsertListener;
import os.xiehou360.im.mei.enums.TalkAction;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 个人说说 动态列表页面
 * 
 * 
 */
public class TalkSelfActivity extends AlinBaseActivity implements FaceInsertListener {
	PullToRefreshListView talkListView;

	EmptyView emptyView;

	private View footerView;
	/**
	 * True while footerView is attached to the list; showFooter and hideFooter check it so the
	 * footer is added or removed at most once.
	 */
	private boolean footerShown;

	private TalkAdapter adapter;

	private UserInfo userInfo;
	/**
	 * Changed in place by handleMessage and onActivityResult, each time followed by
	 * notifyDataSetChanged.
	 */
	List talkList;

	// 服务器请求辅助
	int pageIndex;

	ImagePicker imagePicker;
	CommListviewDialog publishDialog;

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_talk_person);
	}

	@Override
	protected void handleMessage(Message msg) {
		// Every message first ends the refresh animation, hides loading, clears isRequesting and
		// hides the foot view, so each branch starts from an idle list.
		talkListView.onRefreshComplete();
		hideLoading();
		isRequesting = false;
		talkListView.setFootViewVisit(View.GONE);
		emptyView.reset();
		Bundle data = msg.getData();
		switch (msg.what) {
		case 52101:
			// arg1 holds the code passed to onRequestResult. The list branch runs only for 2, the
			// request type loadMore uses; any other code shows obj as toast text.
			if (msg.arg1 == 2) {
				List talks = (List) msg.obj;
				if (talks != null) {
					if (emptyView.getVisibility() == View.VISIBLE) {
						talkListView.setRefreshable(true);
						emptyView.setVisibility(View.GONE);
						talkListView.setVisibility(View.VISIBLE);
					}

					// arg2 carries extraCode1; a value of 1 replaces the list instead of appending
					// the page.
					if (msg.arg2 == 1) {
						talkList.clear();
					}

					talkList.addAll(talks);
					adapter.notifyDataSetChanged();

					// The foot view appears only when a page holds more than 15 posts: a page of
					// 20 shows it, while a page of 15 leaves it hidden.
					if (talks.size() > 15) {
						talkListView.setFootViewVisit(View.VISIBLE);
					}
				}

				// An empty list swaps in the empty view and turns off pull-to-refresh; the branch
				// above turns refresh back on once posts arrive.
				if (talkList.size() == 0 && emptyView.getVisibility() == View.GONE) {
					talkListView.setRefreshable(false);
					emptyView.setVisibility(View.VISIBLE);
				}

			} else {
				showToast((String) msg.obj);
			}

			break;
		case 52102:

			// arg2 of 24 undoes the increment that loadMore made, so the next load asks for the
			// same page again.
			if (msg.arg2 == 24) {
				pageIndex--;
			}
			if (data == null) {
				showToast("请求失败，请稍后再试...");
			} else {
				String error = (String) msg.obj;
				// "暂无动态" arriving while posts are already shown means the end was reached, so the
				// "没有更多数据" footer is shown instead of a toast.
				if (error != null && error.equals("暂无动态") && talkList.size() > 0) {
					showFooter();

				} else {
					showToast(data.getString("error_msg"));
				}

			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onViewClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.title_right_imagebutton:
			showPublishDialog();

			break;

		default:
			break;
		}
	}

	@Override
	public void onTalkAction(TalkAction action, Object primaryObj, Object extra) {
		Intent intent = null;
		switch (action) {
		case addLove:
			TalkItem info = (TalkItem) primaryObj;
			// The user's own posts cannot be liked; the tap is ignored.
			if (info.getUid().equals(uid)) {
				return;
			}
			if (!info.isLiked()) {
				if (isRequesting) {
					showRequestingTip(1);
					return;
				}
				// The like is shown at once: the post is marked liked and its count is raised by
				// one without waiting for the server reply.
				likeTalk(info.getId());

				info.setLiked(true);
				info.setLikeCount(info.getLikeCount() + 1);
				adapter.notifyDataSetChanged();
			} else {
				showToast("你已经赞过了");
			}

			break;
		case comment:
			// 点击评论按钮的跳转
			intent = new Intent(TalkSelfActivity.this, TalkDetailActivity.class);
			// extra is the post id. The detail screen is started for result 1111 so that
			// onActivityResult can apply edits or a deletion.
			Integer id = (Integer) extra;
			intent.putExtra("info", id);
			startActivityForResult(intent, 1111);
			return;

		case toPersonPage:
			// 点击头像
			String personUid = (String) primaryObj;
			// The user's own uid opens the self profile. Any other uid gets a UserInfo carrying
			// only the uid, started by the shared startActivity call at the end.
			if (personUid.equals(uid)) {
				intent = new Intent(TalkSelfActivity.this, UserInfoSelfActivity.class);
				startActivity(intent);
				return;
			} else {
				intent = new Intent(TalkSelfActivity.this, UserInfoOtherActivity.class);
				UserInfo info1 = new UserInfo();
				info1.setUid(personUid);
				intent.putExtra("userInfo", info1);

			}
			break;
		case toBigPicPage:
			// 点击了图片 ******
			intent = new Intent(TalkSelfActivity.this, MarryDiaryImageActivity.class);
			// Needs both the post and an Integer image index; otherwise nothing opens.
			if (primaryObj instanceof TalkItem && extra instanceof Integer) {
				int index = (Integer) extra;
				TalkItem item = (TalkItem) primaryObj;
				intent.putExtra("index", index);
				intent.putExtra("save", true);
				intent.putExtra("imageBig", item.getBigImages());
				intent.putExtra("imageSmall", item.getSmallImages());
				intent.putExtra("talk", true);
			} else {
				return;
			}

			break;

		case topicFrom:
			if (primaryObj != null && primaryObj instanceof TalkItem) {
				// 话题或者活动
				int type = ((TalkItem) primaryObj).getTopicType();
				String topicName = ((TalkItem) primaryObj).getTopicName();
				// Topic type 0 opens topic detail with the name and id, type 1 opens activity
				// detail with only the name, and any other type opens nothing.
				if (type == 0) {
					TopicInfo topicInfo = new TopicInfo();
					topicInfo.setName(topicName);
					topicInfo.setId(((TalkItem) primaryObj).getTopicId());
					intent = new Intent(TalkSelfActivity.this, TopicDetailActivity.class);
					intent.putExtra("info", topicInfo);

				} else if (type == 1) {
					intent = new Intent(TalkSelfActivity.this, TopicActDetailActivity.class);
					intent.putExtra("info", topicName);
				} else {
					return;
				}
			} else {
				return;
			}

			break;

		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}

	}

	@Override
	protected void onRequestResult(Object result, Object other, Object thridObj, int code, int extraCode1,
			int extraCode2) {
		// Every result is posted as 52101, with other kept in the data bundle under "other_msg";
		// code and extraCode1 ride in arg1 and arg2 for handleMessage.
		Message msg = new Message();
		msg.what = 52101;
		Bundle data = new Bundle();
		data.putSerializable("other_msg", (Serializable) other);
		msg.setData(data);

		msg.arg1 = code;
		msg.arg2 = extraCode1;
		msg.obj = result;
		handler.sendMessage(msg);

	}

	@Override
	protected void refreshData() {
		// A pull-to-refresh reloads the first page.
		pageIndex = 0;
		// Example: pageIndex 0 makes loadMore send marker 0 and request page 1.
		loadMore();
		talkListView.showRefreshing();
	}

	@Override
	protected void initData() {
		pageIndex = 0;
		// Without an "info" extra the screen shows the signed-in user, marked by the nickname "我"
		// that initViews checks.
		userInfo = (UserInfo) getIntent().getSerializableExtra("info");
		if (userInfo == null) {
			userInfo = new UserInfo();
			userInfo.setUid(uid);
			userInfo.setNickname("我");
		}
		footerShown = false;
		requestType = 0;

		talkList = new ArrayList();

		adapter = new TalkAdapter(this, talkList, userInfo.getUid(), this);
	}

	@Override
	protected void initViews() {
		// 返回
		titleLeftView.setText(R.string.back);

		// 动态
		String title = "个人动态";
		// The nickname "我" decides both the title and whether the publish button appears.
		if (userInfo.getNickname().equals("我")) {
			title = "我的动态";
		}
		titleView.setText(title);

		titleRightView.setVisibility(View.GONE);

		// 发表动态
		if (userInfo.getNickname().equals("我")) {
			titleRightButton.setVisibility(View.VISIBLE);
			titleRightButton.setImageResource(R.drawable.btn_takepic);
			titleRightButton.setOnClickListener(this);
		}

		// Inflated once but not attached here; showFooter adds it only when the server reports no
		// more posts.
		footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.include_text, null, false);
		TextView textView = (TextView) footerView.findViewById(R.id.text_tv);
		textView.setText("没有更多数据");
		// 暂无说说
		emptyView = (EmptyView) findViewById(R.id.talk_ev_person);
		emptyView.initialize();
		emptyView.setEmptyType(14, new EmptyViewClickListener(this));
		emptyView.setEmpty_img(11);
		emptyView.setRefresh(new EmptyViewRefreshListener(this));
		emptyView.setVisibility(View.GONE);
		// talkListView
		talkListView = (PullToRefreshListView) findViewById(R.id.talk_plv);
		talkListView.setonRefreshListener(new TalkRefreshListener(this));

		talkListView.setOnScrollListener(new TalkScrollListener(this));

		talkListView.setOnItemClickListener(new TalkItemClickListener(this));

		talkListView.setAdapter(adapter);

		talkListView.setupHeader();

		talkListView.setupFooter();

	}

	/**
	 * 显示发表说说dialog
	 */
	final void showPublishDialog() {
		// Created on first use and reused after that; PublishDialogListener receives the chosen
		// item.
		if (publishDialog == null) {
			publishDialog = new CommListviewDialog(this);
			publishDialog.setItemListener(new PublishDialogListener(this));
		}
		publishDialog.show(new String[] { "从相册选择", "拍照" }, R.string.publish);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (imagePicker != null) {
			// A result of 11 means an image is ready to compress and send; 2 means it was too
			// small.
			int result = imagePicker.onActivityResult(requestCode, resultCode, data);

			if (result == 11) {
				// 处理图片，传递给服务器
				String path = imagePicker.getImagePath();
				showLoadingDialog("图片处理中，请稍后...");
				imagePicker.compressImage(this, path, new ImageProcessCallback(this));

			} else if (result == 2) {
				showToast("图片太小，请重新上传");
			}
		}

		if (requestCode == 1111 && resultCode == 1211) {
			if (data != null && !data.equals("")) {
				Object idExtra = data.getSerializableExtra("id");
				Object infoExtra = data.getSerializableExtra("info");
				// Both extras must be present and of the right types before the list is touched.
				if (idExtra != null && infoExtra != null && idExtra instanceof Integer
						&& infoExtra instanceof TalkItem) {
					int id = data.getIntExtra("id", -1);
					TalkItem info = (TalkItem) data
							.getSerializableExtra("info");

					for (int i = 0; i < talkList.size(); i++) {
						if (((TalkItem) talkList.get(i)).getId() == info.getId()) {
							// An id other than -1 means the post was deleted: it is removed and a
							// talk_change broadcast goes out with isDelete. The new first post is
							// added only when the first one was removed and others remain.
							// Example: deleting the first of three sends the former second post as
							// "info".
							if (id != -1) {
								talkList.remove(i);

								Intent intent = new Intent("com.xiehou.action.userinfo.talk_change");
								if (i == 0 && talkList.size() > 0) {
									intent.putExtra("info", (Serializable) talkList.get(0));
								}

								intent.putExtra("isDelete", true);
								sendBroadcast(intent);

								if (talkList.size() == 0) {
									emptyView.setVisibility(View.VISIBLE);
									talkListView.setVisibility(View.GONE);
								}
							} else {

								// An id of -1 means the post still exists, so its comment count
								// and like state are copied from the returned item.
								if (info != null) {
									TalkItem item = (TalkItem) talkList.get(i);
									item.setCommentCount(info.getCommentCount());
									item.setLiked(info.isLiked());
									item.setLikeCount(info.getLikeCount());
								}

							}
							// Only the first post with a matching id is updated.
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}

			}

		} else if (requestCode == 1112 && resultCode == 1212) {
			// 发表说说后请求列表
			pageIndex = 0;
			// After publishing, the list reloads from the first page.
			loadMore();

		}

	}

	/**
	 * 加载更多
	 */
	final void loadMore() {
		// Only one list request runs at a time; handleMessage clears the flag when the reply
		// arrives.
		if (isRequesting) {
			showRequestingTip(1);
			return;
		}
		isRequesting = true;
		requestType = 2;

		// marker is the id of the last loaded post for pages after the first, and 0 otherwise.
		// Example: with pageIndex 1 and a last post id of 870, the request sends marker 870 and
		// page 2.
		int marker = 0;
		if (pageIndex != 0 && talkList.size() > 0) {
			TalkItem info = (TalkItem) talkList.get(talkList.size() - 1);
			marker = info.getId();
		}

		// Incremented before the request, so the first load asks for page 1.
		pageIndex++;

		new PublishTalkRequest(this, this, requestType).queryTalks(
				uid, "view", null, userInfo.getUid(), marker, pageIndex);

	}

	/**
	 * 展示Footerview
	 */
	private void showFooter() {
		if (!footerShown) {
			talkListView.addFooterView(footerView);
			footerShown = true;
		}
	}

	/**
	 * 隐藏footerview
	 */
	final void hideFooter() {
		// Removes the footer only if showFooter attached it.
		if (footerShown) {
			talkListView.removeFooterView(footerView);
			footerShown = false;
		}
	}

	/**
	 * 点赞
	 * 
	 * @param talkId
	 *            动态id
	 */

	private void likeTalk(int talkId) {

		if (isRequesting) {
			showRequestingTip(1);
			return;
		}
		// handleMessage hides the loading indicator again when the reply arrives.
		showLoading();

		// Type 6 marks this as a like action rather than a list query; the post id is sent as a
		// string.
		requestType = 6;

		new PublishTalkRequest(this, this, requestType).sendAction(
				uid, "like", loginCode, new StringBuilder(String.valueOf(talkId)).toString());

	}

}
