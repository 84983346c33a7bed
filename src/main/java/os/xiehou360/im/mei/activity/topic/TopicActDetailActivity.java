/*
 * Shows one special-invitation topic: a header with its image, helper text and title, above a
 * pull-to-refresh list of talk entries that can be ordered three ways, all held in one shared
 * items list. startLoad sends the topic-info request and the first page of the current ordering,
 * and every reply comes back through handleMessage. handleMessage first ends the refresh and
 * clears isLoading, then routes by the action id in arg1 and drops list results whose ordering no
 * longer matches listType. Clicks are ignored until the header has loaded. Publishing goes through
 * an image picker and then TopicActPublishActivity, and the results handled in onActivityResult
 * reload page one.
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.TalkLikeAdapter;
import os.xiehou360.im.mei.adapter.TalkListAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.enums.TalkAction;
import os.xiehou360.im.mei.listener.FaceInsertListener;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.image.ImagePicker;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.MarryRankRuleDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;
import os.xiehou360.im.mei.widget.UniqueRadioGroup;
import com.cn.nortenex.andengine.entity.InviteRequest;
import com.cn.nortenex.andengine.model.ImageTypes;
import com.cn.nortenex.andengine.model.TalkItem;
import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

/**
 * 特邀详情
 */
public class TopicActDetailActivity extends AlinBaseActivity implements
		FaceInsertListener {

	private LinearLayout actDetailParentLayout;
	private ImageView actImage;
	
	private TextView assistText;
	private ImageButton publishButton;
	PullToRefreshListViewHead listView;
	private View headView;

	private UniqueRadioGroup radioGroup;

	private String infoId;
	/**
	 * Paging cursor for the first ordering: the id of the last loaded item, sent with the next
	 * request; page one always sends "0" instead.
	 */
	private String lastItemId;
	private TopicInfo topicInfo;
	/**
	 * True once the topic reports a positive award count, and set true after action 16 succeeds or
	 * after a publish returns.
	 */
	private boolean hasAward;

	private MarryRankRuleDialog rankRuleDialog;

	/**
	 * Set only by updateHeader, so while it is false topicInfo may still be null and onViewClick
	 * ignores every click.
	 */
	private boolean loaded;
	ImagePicker imageHelper;

	/**
	 * Overwritten from arg2 of each list reply; a value of 1 clears items before the new entries
	 * are appended.
	 */
	int page = 1;
	/**
	 * True when the last reply was a full page (15 entries for orderings 1 and 3, 33 for likes);
	 * it decides whether the footer is shown.
	 */
	boolean hasMore;
	
	/**
	 * String taken from the other_msg bundle entry of replies for orderings 1 and 3 and passed
	 * back with the next load; reloads of page one after publishing or commenting send an empty
	 * string instead.
	 */
	String otherMsg;

	/**
	 * Both adapters are built over the same items list; infoAdapter renders orderings 1 and 3 and
	 * likeAdapter the like ranking.
	 */
	TalkListAdapter infoAdapter;
	TalkLikeAdapter likeAdapter;

	/**
	 * 列表数据，各排序方式共用
	 */
	List items;
	/**
	 * 1:型聊型 2:点赞 3:时间
	 */
	int listType;

	/**
	 * Created on the first publish tap and reused afterwards.
	 */
	CommListviewDialog listDialog;

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_topic_act_detail);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		infoId = intent.getStringExtra("info");
		// An invalid info extra sets shouldFinish and returns before items, the adapters and the
		// picker are created.
		if (!StringUtils.isValid(infoId)) {
			shouldFinish = true;
			return;
		}
		items = new ArrayList();
		// Starts on the first ordering, which matches infoAdapter being the adapter attached in
		// initViews.
		listType = 1;
		infoAdapter = new TalkListAdapter(this,
				items, screenWidth);
		likeAdapter = new TalkLikeAdapter(this, items, screenWidth);
		likeAdapter.setActionListener(this);
		infoAdapter.setActionListener(this);
		loaded = false;
		lastItemId = "";
		otherMsg = "";
		// Picker for talk pictures with scaling on and cropping off; onActivityResult passes its
		// results through handleResult.
		imageHelper = new ImagePicker(this,
				ImageTypes.talkPic);
		imageHelper.setScaleEnabled(true);
		imageHelper.setCropEnabled(false);
	}

	@Override
	protected void initViews() {
		titleLeftText.setText(R.string.back);
		titleRightText.setText("规则");
		titleRightText.setTextColor(getResources().getColorStateList(R.color.title_text_color));
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setOnClickListener(this);
		titleText.setText("");
		headView = LayoutInflater.from(this).inflate(
				R.layout.include_pulltofresh_actdetail_head, null);
		actDetailParentLayout = (LinearLayout) headView
				.findViewById(R.id.act_detail_parent_ll);
		actImage = (ImageView) headView.findViewById(R.id.actdetail_img);
		// Image height keeps a 240:640 ratio to screen width, e.g. a 1080 px screen gives
		// 240*1080/640 = 405 px; multiplying first stops integer division from truncating to 0.
		actImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				240 * screenWidth / 640));
		assistText = (TextView) headView.findViewById(R.id.actdetail_assist);
		radioGroup = (UniqueRadioGroup) headView
				.findViewById(R.id.actdetail_rg);
		radioGroup.setOnCheckedChangeListener(new radioChangeListener(this));
		listView = (PullToRefreshListViewHead) findViewById(R.id.listview);
		listView.setHeadView(headView);
		listView.setonRefreshListener(new refreshListener(this));
		listView.setOnScrollListener(new scrollListener(this));
		listView.setOnItemClickListener(new itemClickListener(this));
		listView.setupRefresh();
		listView.setAdapter(infoAdapter);

		publishButton = (ImageButton) findViewById(R.id.act_publish);
		publishButton.setOnClickListener(this);
		// Hidden until updateHeader has topic info; it then appears, with a finished icon if the
		// status is not 1.
		publishButton.setVisibility(View.GONE);

		listView.setFootClick(footClickListener);
	}

	@Override
	protected void startLoad() {
		// The header request and the first list page are sent together; handleMessage tells their
		// replies apart by action id.
		requestTopicInfo();
		loadData(1,otherMsg);
	}

	// --------------------------------------------load data--------------------------------------------

	void loadData(int page,String otherMsg) {
		// Only one list request runs at a time: a second call shows tip 1 and returns, and
		// handleMessage clears isLoading on any reply.
		if (isLoading) {
			showTip(1);
			return;
		}
		isLoading = true;
		// Orderings 1 and 3 pass the paging string along; any other value (the like ranking) pages
		// by number only.
		if (this.listType==1) {//型聊型
			loadByCount(page,otherMsg);
		}else if (this.listType==3) {//时间
			loadByTime(page,otherMsg);
		}else{//点赞
			loadFirstPage(page);
		}
	}
	
	
	/**
	 * 时间
	 * 
	 * @param pageNo
	 */
	private void loadByTime(int pageNo,String otherMsg) {
		new InviteRequest(this, this, 2).getTalksByTime(
				pageNo, infoId, getQueryParam(), otherMsg);
	}

	/**
	 * 型聊型
	 * 
	 * @param pageNo
	 */
	private void loadByCount(int pageNo,String otherMsg) {
		// Uses the last loaded item's id as the cursor, e.g. with a last id of 870 page two sends
		// "870"; page one overrides this with "0" to start over.
		if (items.size() > 0)
			lastItemId = ((TalkItem) items.get(items.size() - 1)).getId() + "";

		if (pageNo == 1) {// 加载第一页
			lastItemId = "0";
		}
		new InviteRequest(this, this, 2).getTalksByHot(
				userId, pageNo, infoId, lastItemId, otherMsg);
	}

	/**
	 * 点赞
	 * 
	 * @param pageNo
	 */
	private void loadFirstPage(int pageNo) {
		new InviteRequest(this, this, 2).getLikeRank(
				pageNo, infoId);
	}

	/**
	 * 点赞
	 * 
	 * @param itemId
	 */
	private void likeItem(int itemId) {
		// Shows progress while the like request runs; onAction raises the item's count without
		// waiting for the reply.
		showProgress();
		new InviteRequest(this, this, 2).likeTalk(userId,
				itemId, token);
	}

	/**
	 * 更新头部 1.是否有图片 2.是否有小助手文本
	 */
	private void updateHeader() {
		actDetailParentLayout.setVisibility(View.VISIBLE);
		assistText.setText(topicInfo.getAssistText());
		// A null or empty image URL hides the image; otherwise the image loads with a default
		// placeholder.
		if (topicInfo.getImageUrl() == null
				|| (topicInfo.getImageUrl() != null && topicInfo.getImageUrl().equals(""))) {
			actImage.setVisibility(View.GONE);
		} else {
			actImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance(this).display(topicInfo.getImageUrl(), actImage, R.drawable.img_default);
		}
		// Marks the header as ready, which unlocks onViewClick.
		loaded=true;
		titleText.setText(topicInfo.getTitle());
		publishButton.setVisibility(View.VISIBLE);
		// Any status other than 1 swaps in the finished icon, and onViewClick then shows a toast
		// instead of opening the picker.
		if (topicInfo.getStatus()!=1) {
			publishButton.setImageResource(R.drawable.ic_topic_finish);
		}
		hasAward = topicInfo.getAwardCount() > 0;
	}

	/**
	 * 获取话题详情
	 */
	private void requestTopicInfo() {
		new InviteRequest(this, this, 2).getTopicInfo(
				infoId, userId);
	}

	@Override
	protected void handleMessage(Message msg) {
		int cloudActionId, statusCode;
		Object resultObject;

		// Every reply, success or failure, ends pull-to-refresh, hides the footer and clears
		// isLoading before dispatch, so the list branches below show the footer again only when a
		// full page arrived.
		listView.onRefreshComplete();
		listView.setFootViewVisit(View.GONE);
		isLoading = false;
		hideLoading();

		switch (msg.what) {
		case 52101:
			cloudActionId = msg.arg1;
			statusCode = msg.arg2;
			// arg1 names the request and arg2 carries its status; for list results arg2 is stored
			// as the page number.
			if (cloudActionId == 43) {
				resultObject = msg.obj;
				// A reply without a TopicInfo object keeps any earlier topicInfo, and the header
				// is refreshed only if one exists.
				if (resultObject != null
						&& resultObject instanceof TopicInfo) {
					topicInfo = ((TopicInfo) resultObject);
				}
				if (topicInfo != null)
					updateHeader();
			} else if (cloudActionId == 16) {
				showResultMessage(msg);
				hasAward = true;
			}else if (cloudActionId == 34) {
				showResultMessage(msg);
			}else if (cloudActionId == 44) {//型聊型
				// A reply for an ordering the user has since left is dropped; all orderings share
				// items and would otherwise mix their entries.
				if (listType != 1)
					return;
				otherMsg = (String) msg.getData().get("other_msg");
				page = statusCode;
				resultObject = msg.obj;
				List list = (List) resultObject;
				// Page one replaces the list and later pages append, e.g. page 2 with 15 entries
				// grows 15 items to 30 and keeps the footer visible.
				if (page == 1) {
					items.clear();
				}
				items.addAll(list);
				hasMore = list.size() >= 15;
				listView.setFootViewVisit(hasMore ? View.VISIBLE
						: View.GONE);
				infoAdapter.setData(items);
				infoAdapter.notifyDataSetChanged();
			}else if (cloudActionId == 45) {//点赞
				if (listType != 2)
					return;
				page = statusCode;
				resultObject = msg.obj;
				List list = (List) resultObject;
				if (page == 1) {
					items.clear();
				}
				items.addAll(list);
				// The like ranking treats a page as full at 33 entries, not 15.
				hasMore = list.size() >= 33;
				listView.setFootViewVisit(hasMore ? View.VISIBLE
						: View.GONE);
				likeAdapter.setData(items);
				likeAdapter.notifyDataSetChanged();
			}else if (cloudActionId == 52) {//时间
				if (listType != 3)
					return;
				page = statusCode;
				resultObject = msg.obj;
				List list = (List) resultObject;
				if (page == 1) {
					items.clear();
				}
				otherMsg = (String) msg.getData().get("other_msg");
				items.addAll(list);
				hasMore = list.size() >= 15;
				listView.setFootViewVisit(hasMore ? View.VISIBLE
						: View.GONE);
				infoAdapter.setData(items);
				infoAdapter.notifyDataSetChanged();
			}
			break;
		case 52102:
			// For failures the action id is read from arg2, not arg1.
			cloudActionId = msg.arg2;
			if (cloudActionId != 43&&cloudActionId != 34) {
				listView.onRefreshComplete();
				listView.setFootViewVisit(View.GONE);
			}
			// Failure text is always shown for action 45, and for other actions unless it is the
			// no-data text, so an empty page stays silent.
			if (cloudActionId == 45 || (!msg.obj.equals("暂无数据"))) {
				showResultMessage(msg);
			}
			break;
		default:
			break;
		}
	}

	private void showRankRule() {
		// The dialog is reused across taps, but nothing is shown unless rule text exists.
		if (rankRuleDialog == null) {
			rankRuleDialog = new MarryRankRuleDialog(this);
		}
		if (topicInfo==null||topicInfo.getRule()==null) {
			return;
		}
		String str = topicInfo.getRule();
		// Only the first three lines of the rule fill the dialog, e.g. "a\nb" gives
		// {"a","b",null}; a fourth line is dropped.
		String result[] = str.split("\n");
		if (result==null||result.length==0) {
			return;
		}
		String objx[] = new String[3];
		for (int i = 0; i < result.length; i++) {
			if (i>=3) {
				break;
			}
			objx[i]=result[i];
		}
		rankRuleDialog.show("排行榜规则", objx[0], objx[1], objx[2]);
	}

	@Override
	protected void onViewClick(View v) {
		// Until updateHeader has run, taps on the rule and publish buttons do nothing, which also
		// means topicInfo is set when the publish case reads it.
		if (!loaded)
			return;
		switch (v.getId()) {
		case R.id.title_right_tv:
			showRankRule();
			break;
		case R.id.act_publish:
			if(topicInfo.getStatus()!=1){
				XiehouApplication.getInstance().showToast("已结束");
				return;
			}
			showPublishDialog();
			break;
		}
	}

	/**
	 * Footer taps are handled by a separate listener that holds this activity.
	 */
	View.OnClickListener footClickListener = new actDetailFootClickListener(this);

	@Override
	public void onAction(TalkAction action, Object obj, Object extra) {
		Intent startingIntent = null;
		switch (action) {
		case gift:
		case comment:
		case topTalk:
			// Gift, comment and top actions open the talk detail with the id taken from extra
			// under request code 1111, which onActivityResult checks.
			startingIntent = new Intent(this, TopicDetailInfoActivity.class);
			startingIntent.putExtra("type", true);
			startingIntent.putExtra("info", (Integer) extra);
			startActivityForResult(startingIntent, 1111);
			return;
		case toPersonPage:
			// obj is the target user's id; tapping your own name opens the self profile instead.
			if (((String) obj).equals(userId)) {// 是自己
				startingIntent = new Intent(this, UserInfoSelfActivity.class);
				startActivity(startingIntent);
				return;
			}
			startingIntent = new Intent(this, UserInfoOtherActivity.class);
			UserInfo user = new UserInfo();
			user.setUid((String) obj);
			startingIntent.putExtra("userInfo", user);
			startingIntent.putExtra("greet_from", 7);
			break;
		case addLove:
			//点赞
			TalkItem item = (TalkItem) obj;
			// A like is refused on your own item, on an item already liked, or while another
			// request is running.
			if (item.getUserId().equals(userId)) {
				return;
			}
			if (item.isLiked()) {
				showToast("你已经赞过了");
				return;
			}
			if(isLoading){
				showTip(1);
				return;
			}
			likeItem(item.getId());
			// The item is marked liked and its count raised at once, e.g. 7 becomes 8, before the
			// server replies.
			item.setLiked(true);
			item.setLikeCount(item.getLikeCount() + 1);
			infoAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		if(startingIntent!=null)
			startActivity(startingIntent);
	}

	/**
	 * 显示图片来源选择弹窗
	 */
	private void showPublishDialog() {
		if (listDialog == null) {
			listDialog = new CommListviewDialog(this);
		}
		// The listener is set again on every show; the two entries are album and camera.
		listDialog.setOnItemSelectListener(new rankDialogListener(this));
		listDialog.show(new String[] { "从相册选择", "拍摄一张" },
				R.string.select);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handleResult reads picker results first: 11 means an image is ready and opens the
		// publish screen under request code 1112, while 12 and 2 show the processing-error and
		// too-small toasts.
		int type = imageHelper.handleResult(requestCode, resultCode, data);
		if (type == 11) {
			Intent intent = new Intent(this, TopicActPublishActivity.class);
			intent.putExtra("info", infoId);
			startActivityForResult(intent, 1112);
		} else if (type == 12) {
			showToast("图片处理出错，请换一张试试吧");
		} else if (type == 2) {
			showToast("图片太小，请换一张试试吧");
		}
		
		//发布成功
		if (requestCode == 1112 && resultCode==1212) {
			hasAward=true;
			if (!isLoading) {
				if (listType==1) {
					listView.showLoading();
					loadData(1, "");//加载最新数据
				}
			}
		}
		
		// A 1211 result carrying an id other than -1 reloads page one of the current ordering.
		if (requestCode == 1111 && resultCode==1211) {
			int commentId=data.getIntExtra("id", -1);
			if (commentId!=-1) {
				loadData(1, "");//加载最新数据
			}
		}
		
	}
}
