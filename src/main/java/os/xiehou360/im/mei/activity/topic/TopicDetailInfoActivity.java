/*
 * Shows one talk post with its paged replies and lets the user reply with faces and @mentions,
 * like the post, send gifts, and delete, hide or report items. initData reads the intent extras
 * and builds the shared reply list and its adapter, and initViews inflates the header and wires
 * the listeners, so initData must run first. Every server call goes through InviteRequest with
 * requestTag, and sendResultMessage packs each result into a Bundle and posts it to the handler.
 * handleMessage then branches on the request type in arg1. The isRequesting flag is set by
 * loadPage, checked by the other actions, and cleared at the start of handleMessage, so only one
 * request is meant to run at a time.
 */
package os.xiehou360.im.mei.activity.topic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.TalkItem;
import com.cn.nortenex.andengine.model.TopicInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import com.cn.nortenex.andengine.entity.InviteRequest;
import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.TalkAdapter;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.activity.GiftReceiveActivity;
import os.xiehou360.im.mei.activity.GiftSendActivity;
import os.xiehou360.im.mei.activity.RecentContactsActivity;
import os.xiehou360.im.mei.activity.marry.MarryDiaryImageActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.BroadcastListener;
import os.xiehou360.im.mei.enums.TalkAction;
import os.xiehou360.im.mei.db.RecentContactsDao;
import os.xiehou360.im.mei.listener.FaceInsertListener;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;
import os.xiehou360.im.mei.widget.ScrollFaceOperation;
import os.xiehou360.im.mei.widget.TextViewFixTouchConsume;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class TopicDetailInfoActivity extends AlinBaseActivity implements BroadcastListener,FaceInsertListener{

	/**
	 * Lets onResume skip the reload on the first resume after creation; every later resume reloads
	 * from page one.
	 */
	private boolean firstResume = true;
	TextView sendButton;
	EditText inputEdit;
	PullToRefreshListViewHead listView;
	CommDialog commDialog;
	private LinearLayout bottomBar;
	private ImageView faceButton, atButton;

	/**
	 * Menu choices: report plus delete is shown to the post author on someone else's reply, delete
	 * alone is shown on the user's own items, and report alone is shown otherwise.
	 */
	private String[] menuReportDelete = {"举报", "删除"};
	private String[] menuReport = {"举报"};
	private String[] menuDelete = {"删除"};
	private String[] menuReportOther={"举报"};
	/**
	 * Shown by showCommentMenu when the user is topicOwner but did not write the item.
	 */
	private String[] menuHideReport={"隐藏","举报"};
	
	ScrollFaceOperation faceOperation;

	private View headView;// 公用listview的headview
	/**
	 * Empty-state footer. The Boolean tag on listView records whether this view is currently
	 * attached.
	 */
	private View footView;

	// 话题id
	private int topicId;
	/**
	 * Holds the header's views. Activity-only fields are filled only when isActivityTopic is true.
	 */
	private TalkHeadHolder headHolder;

	/**
	 * Increments once per sent reply and is passed with the request. The result echoes it back
	 * under "id", where it is used to find the matching pendingReplies entry.
	 */
	private int sendSeq;
	FaceUtil faceParser;
	/**
	 * The same list instance is handed to TalkAdapter, so adding or removing items and then
	 * calling notifyDataSetChanged refreshes the list view.
	 */
	List replies;
	private LinearLayout detailLayout;
	// 发送中的评论，以发送序号为key
	private SparseArray pendingReplies;

	private ImageLoader imageLoader;
	private String currentUsername;
	private RecentContactsDao recentContactDao;

	/**
	 * Holds the last page requested. loadPage increments it before each request, so the first page
	 * is 1.
	 */
	int pageIndex;
	private boolean isActivityTopic;
	/**
	 * Replaced by the item from every first-page response. onClick checks it for null because it
	 * stays unset until that response arrives.
	 */
	TalkItem topic;
	/**
	 * When set, sendReply adds a "name^#uid" replyTo value and a visible prefix. It is cleared
	 * after every send.
	 */
	private TalkItem replyTarget;
	/**
	 * Users picked on the contacts screen. The list is pruned before use to those whose nickname
	 * still appears in the input text.
	 */
	private List atUsers;
	/**
	 * Starts as "" in initData and is replaced from the first-page topic. showCommentMenu compares
	 * it with currentUid.
	 */
	private String topicOwner;
	/**
	 * Comma-separated gift image URLs, newest first. It is set from a page result's "type" value
	 * and prepended to in onGiftSent.
	 */
	private String pictureUrls;
	private BaseReceiver giftReceiver;
	private TalkAdapter adapter;
	CommListviewDialog operationDialog;
	/**
	 * Read from the "user" preferences in initData (default 0) and copied onto each locally shown
	 * reply.
	 */
	private int vipLevel;

	/**
	 * Loads the next page, because loadPage(false) keeps pageIndex and advances it by one.
	 */
	final void reload() {
		loadPage(false);
	}

	final void loadTopicDetail() {
		// Needs topic to be set already, because it reads both its topic id and its own id.
		new InviteRequest(this, this, 2).loadTalk(topic.getTopicId(), currentUid, topic.getId()
				+ "", requestTag);
	}

	// 发表评论
	private void sendReply() {
		// The progress indicator is hidden again at the start of handleMessage when any result
		// arrives.
		showProgress();
		// 删除输入框里没有的at的用户
		String content = inputEdit.getText().toString();
		// Drops mentions the user has since deleted. For example, if Ann and Bo were picked and
		// "@Bo" was erased, only Ann remains and only Ann is sent.
		for (Iterator<UserInfo> it = ((List<UserInfo>) atUsers).iterator(); it.hasNext();) {
			if (!content.contains(it.next().getNickname())) {
				it.remove();
			}
		}
		InviteRequest request = new InviteRequest(this, this, 2);
		// 生成atInfo
		StringBuffer atInfoBuffer = new StringBuffer();
		// Builds atInfo as "@nick^#uid^@#" per user. Two users give "@Ann^#12^@#@Bo^#34^@#". Each
		// mentioned user is also saved to recent contacts.
		for (UserInfo userInfo : (List<UserInfo>) atUsers) {
			atInfoBuffer.append("@").append(userInfo.getNickname()).append("^#")
					.append(userInfo.getUid()).append("^@#");
			recentContactDao.save(userInfo);
		}
		// 删除最后一个标识
		String atInfo = "";
		// With no mentions the buffer is empty and atInfo stays "". Otherwise the text is cut at
		// the last "^@#", so the example becomes "@Ann^#12^@#@Bo^#34".
		if (atInfoBuffer.length() > 1)
			atInfo = atInfoBuffer.substring(0, atInfoBuffer.lastIndexOf("^@#"));
		// Incremented before the request so the request and the pendingReplies key share the same
		// sequence number.
		sendSeq++;
		request.sendReply(currentUid, topicId + "", inputEdit.getText()
				.toString(), atInfo, replyTarget == null ? "" : replyTarget
				.getReplyName() + "^#" + replyTarget.getReplyUid(), requestTag, sendSeq);
		// 本地先显示的评论
		TalkItem item = new TalkItem();
		// Builds a local copy of the reply from stored profile values. It is kept until the server
		// confirms it in handleMessage.
		item.setHead(UserconfigShareprefence.getString(this, "Head"));
		item.setAtInfo(atInfo);// 设置atinfo
		// The visible text starts with "回复 name：" only when replying to a specific reply. The sent
		// content carries no such prefix; the target goes in the replyTo argument instead.
		item.setContent(((replyTarget == null) ? ""
				: ("回复 " + replyTarget.getReplyName() + "：")) + inputEdit.getText());
		item.setTime(StringUtils.getCurrentTime());
		item.setReplyUid(currentUid);
		item.setReplyName(currentUsername);
		item.setReplyTo(replyTarget == null ? "" : replyTarget.getReplyName() + "^#"
				+ replyTarget.getReplyUid());

		// 添加等级
		item.setVipLevel(vipLevel);
		// 加入listview
		pendingReplies.put(sendSeq, item);
		adapter.notifyDataSetChanged();
		// The comment count is raised at once. Only the count label is updated, not the whole
		// header.
		topic.setCommentCount(topic.getCommentCount() + 1);
		headHolder.commentCountText.setText(topic.getCommentCount() + "条评论");
		// 页面恢复纯文字内容
		replyTarget = null;
		// Resets the input state so the next message starts with no mentions, no target and the
		// default hint.
		atUsers.clear();
		inputEdit.setText("");
		inputEdit.setHint("说点什么吧...");
		StringUtils.toggleSoftInput(this, inputEdit);
		faceOperation.setVisibility(View.GONE);

		// 隐藏表情键盘，重置切换按钮图片
		faceButton.setBackgroundResource(R.drawable.btn_icon_face);
		// A tag of true marks the face button as being in its default state, the same reset done
		// when the detail area is tapped.
		faceButton.setTag(true);
	}
	
	/**
	 * Resets every loading indicator, removes the empty footer and makes the list's own footer
	 * visible.
	 */
	final void onLoadComplete() {
		hideFooter();
		listView.hideHeader();
		listView.hideFooterLoading();
		listView.resetLoadMore();
		listView.setFootViewVisit(View.VISIBLE);
	}

	private View.OnClickListener newItemMenuListener(TalkItem item, int position) {
		// The position and item are handed to the listener, which calls back into this activity.
		return new CommentMenuListener(this, position, item);
	}

	void setReplyTarget(TalkItem item) {
		// Replies to the user's own items are ignored, so the user can never target themself.
		if (!item.getReplyUid().equals(currentUid)) {
			replyTarget = item;
			inputEdit.setHint("回复 " + item.getReplyName() + ":");
			inputEdit.setSelection(0);
			inputEdit.setFocusable(true);
			inputEdit.setFocusableInTouchMode(true);
			inputEdit.requestFocus();
			StringUtils.toggleSoftInput(this, inputEdit);
		}
	}

	/**
	 * Only sends the request. onTalkAction updates the loved flag and the count locally.
	 */
	private void addLove(final int id) {
		showProgress();
		new InviteRequest(this, this, 2).addLove(currentUid, id, requestTag);
	}
	
	/**
	 * The menu depends on two checks. If the user wrote the post, they get delete on their own
	 * reply and report plus delete on others. Otherwise they get delete on their own reply and
	 * report on others.
	 */
	void showReplyMenu(TalkItem item) {
		boolean isMine = item.getReplyUid().equals(currentUid);
		String[] fromMenu = topic.getUid().equals(currentUid) ? (item.getReplyUid().equals(currentUid) ? menuDelete
				: menuReportDelete)
				: (isMine ? menuDelete : menuReport);
		operationDialog.setItemListener(new OperationDialogListener(this,item));
		operationDialog.show(fromMenu, R.string.operation);
	}
	
	
	private void finishRefresh() {
		listView.onRefreshComplete();
	} 

	/**
	 * Creates one CommDialog lazily and reuses it for every later confirmation.
	 */
	void showConfirmDialog(String title, String content,
			View.OnClickListener listener) {
		if (commDialog == null) {
			commDialog = new CommDialog(this);
		}
		commDialog.show(listener, title, null, "取消", "确定", content);
	}

	/**
	 * Shares the same lazily created CommDialog as showConfirmDialog.
	 */
	void showDialog(String title, String content,
			View.OnClickListener listener) {
		if (commDialog == null) {
			commDialog = new CommDialog(this);
		}
		commDialog.show(listener, title, null, "取消", "确定", content);
	}

	/**
	 * isRefresh restarts paging at page one, otherwise pageIndex advances; the first page result (arg2 == 1)
	 * clears replies. Request type 46 is used for activity topics and 31 otherwise; the same codes
	 * are checked in handleMessage.
	 */
	private void loadPage(boolean isRefresh) {
		// While another request is running, this shows a tip and returns without touching
		// pageIndex.
		if (this.isRequesting) {
			showStateTip(1);
			return;
		}
		this.isRequesting = true;
		// A refresh resets to 0 and then increments to page 1. Loading more from page 2 requests
		// page 3.
		if (isRefresh)
			pageIndex = 0;
		pageIndex++;
		InviteRequest request = new InviteRequest(this, this, 2);
		if (isActivityTopic) {
			request.loadReplies(46, currentUid, topicId + "", pageIndex, requestTag);
		} else {
			request.loadReplies(31, currentUid, topicId + "", pageIndex, requestTag);
		}
	}

	// id为0时删除话题本身，否则删除对应的评论
	void deleteItem(int id, String uid) {
		// Checks the busy flag like the other actions, but this path does not set it.
		if (isRequesting) {
			showStateTip(1);
			return;
		}
		showProgress();
		InviteRequest request = new InviteRequest(this, this, -1);
		if (id == 0)
			request.deleteTalk(currentUid, topic.getId() + "",
					topic.getUid(), requestTag);
		else
			request.deleteReply(currentUid, id + "", uid, requestTag);
	}

	private void showCommentMenu(TalkItem item) {
		// Used for the post itself through the title button. The author gets delete, topicOwner
		// gets hide plus report, and anyone else gets report.
		boolean isMine = item.getUid().equals(currentUid);
		boolean isOwner = topicOwner.equals(currentUid);
		String[] fromMenu = isMine ? menuDelete : (isOwner ? menuHideReport: menuReportOther);
		operationDialog.setItemListener(new CommentOperationListener(this, item));
		operationDialog.show(fromMenu, R.string.operation);
	}
	
	/**
	 * Used both as the request code and as the expected result code in onActivityResult.
	 */
	private static final int REQUESTCODE_THREAD_AT = 1307;

	final void toggleLike(int id) {
		// The busy check happens before the progress indicator, so a refused tap shows only the
		// state tip.
		if (isRequesting) {
			showStateTip(1);
			return;
		}
		showProgress();
		new InviteRequest(this, this, 2).toggleLike(getCurrentUid(), id
				+ "", topic.getId() + "", requestTag);
	}

	private void showFooter() {
		// Relies on initViews having set the tag to false. The tag prevents footView from being
		// added twice.
		boolean show = (Boolean) listView.getTag();
		if (!show) {
			listView.setTag(true);
			listView.onRefreshComplete();
			listView.addFooterView(footView);
		}
	}

	private void hideFooter() {
		// Removes footView only if the tag says it is attached, then records that it is gone.
		boolean show = (Boolean) listView.getTag();
		if (show) {
			listView.setTag(false);
			listView.removeFooterView(footView);
		}
	}

	private void bindTopicHead() {

		TalkItem talk = topic;
		// Hides every image area first, so rebinding after a like or a gift does not leave rows
		// from an earlier bind.
		headHolder.imageLayout.setVisibility(View.GONE);
		headHolder.imageRow1.setVisibility(View.GONE);
		headHolder.imageRow2.setVisibility(View.GONE);
		imageLoader.display(talk.getHead(), headHolder.headImage,
				R.drawable.commhead);

		// Small and big image lists arrive as comma-separated strings in matching order.
		String iu = talk.getSmallImages();// 小图
		String ib = talk.getBigImages();// 大图

		if (isActivityTopic) {
			headHolder.loveText.setText(talk.getGiftCount() + "个礼物");
			headHolder.actLayout.setVisibility(View.VISIBLE);
			// The height keeps the image's aspect ratio at full screen width. For example, a width
			// of 1080 and an 800x600 image give 1080*600/800 = 810. If either size is 0, the image
			// stays square.
			int imageWidth = screenWidth;
			int imageHeight = screenWidth;
			if (talk.getImageHeight() != 0 && talk.getImageWidth() != 0) {
				imageHeight = screenWidth * talk.getImageHeight() / talk.getImageWidth();
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth,
					imageHeight);
			layoutParams.setMargins(0,
					StringUtils.dip2px(this, 6), 0, 0);
			headHolder.actLayout.setLayoutParams(layoutParams);
			RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
					imageWidth, imageHeight);
			layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
			headHolder.actImage.setLayoutParams(layoutParams3);
			// Only the big image is shown, filling the activity picture area.
			imageLoader.display(ib, headHolder.actImage, R.drawable.bg_topic_20);
			headHolder.loveCountText.setText(talk.getLoveCount() + "");
			if (talk.isLoved()) {
				headHolder.loveIcon.setImageResource(R.drawable.icon_love_ticked);
			} else {
				headHolder.loveIcon.setImageResource(R.drawable.icon_love_untick_black);
			}

			
			// 设置礼物数目
			headHolder.loveText.setText((talk.getGiftCount() + "个礼物"));

			/**
			 * 设置礼物
			 */
			if (pictureUrls != null) {
				// Shows at most four gift images and makes the rest INVISIBLE so the row keeps its
				// spacing. For example, "a,b" shows slots 0 and 1 and hides slots 2 and 3.
				String[] urls = pictureUrls.split(",");
				if (urls != null) {
					int len = urls.length;
					// 显示图片
					for (int i = 0; i < len && i < 4; i++) {
						headHolder.giftImages[i].setVisibility(View.VISIBLE);
						imageLoader.display(urls[i], headHolder.giftImages[i],
								R.drawable.img_default);
						headHolder.giftImages[i]
								.setOnClickListener(newActionListener(
										TalkAction.gift, talk, null));
					}
					for (int i = len; i < 4; i++) {
						headHolder.giftImages[i].setVisibility(View.INVISIBLE);
					}
				}
			}

			// If the user already liked the post, or owns it and it has likes, tapping opens the
			// list of likers. Otherwise tapping adds a like.
			if (talk.isLoved()
					|| (talk.getLoveCount() > 0 && talk.getUid().equals(
							currentUid))) {
				headHolder.loveLayout.setOnClickListener(newActionListener(
						TalkAction.lovePerson,talk.getLoveCount(), talk));
			} else {
				headHolder.loveLayout.setOnClickListener(newActionListener(
						TalkAction.addLove, talk, null));
			}

			headHolder.sendGiftButton.setOnClickListener(newActionListener(TalkAction.sendGift,talk,null));
			
		} else {
			// The image grid is drawn only when both lists are present. A trailing comma is
			// removed first, so "s1,s2," splits into two URLs, and the grid is shown only if both
			// counts match.
			if (StringUtils.isNotEmpty(iu) && StringUtils.isNotEmpty(ib)) {
				// 去除最后的","号
				if (iu.endsWith(",") && iu.length() > 0) {
					iu = iu.substring(0, iu.length() - 1);
				}
				if (ib.endsWith(",") && ib.length() > 0) {
					ib = ib.substring(0, ib.length() - 1);
				}
				// 处理图片的url
				String[] imageUrls = iu.split(",");
				String[] bigImageUrls = ib.split(",");
				if (imageUrls != null
						&& bigImageUrls != null
						&& imageUrls.length == bigImageUrls.length
						&& imageUrls.length > 0) {
					int length = imageUrls.length;
					headHolder.imageLayout.setVisibility(View.VISIBLE);
					headHolder.imageRow1.setVisibility(View.VISIBLE);
					// Frames 0–2 sit in the first row and 3–5 in the second, so the second row is
					// shown only for four or more images.
					if (length > 3) {
						headHolder.imageRow2.setVisibility(View.VISIBLE);
					}
					// The index passed with each frame tells the big-picture page which image to
					// open first.
					int[] ids = new int[] { 0, 1, 2, 3, 4, 5 };
					for (int i = 0; i < length; i++) {
						headHolder.imageFrames[i].setVisibility(View.VISIBLE);
						headHolder.imageFrames[i].setOnClickListener(newActionListener(
								TalkAction.toBigPicPage, talk, ids[i]));
						imageLoader.display(imageUrls[i],
								headHolder.images[i], R.drawable.img_default);
					}
					// Hides the frames left over after the last image.
					for (int i = length; i < 6; i++) {
						headHolder.imageFrames[i].setVisibility(View.GONE);
					}
				}
			}
			// Ordinary posts show the like count with a filled or empty heart drawn beside the
			// text.
			headHolder.loveText.setText(talk.getLoveCount() + "人喜欢");
			if (talk.isLoved()) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.icon_love_ticked);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				headHolder.loveText.setCompoundDrawables(drawable,
						null, null, null);
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.icon_love_untick);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				headHolder.loveText.setCompoundDrawables(drawable,
						null, null, null);
			}
			// Same rule as the activity branch, but ownership is checked against the "Uid"
			// preference instead of currentUid.
			if (talk.isLoved()
					|| (talk.getLoveCount() > 0 && talk.getUid().equals(
							UserconfigShareprefence.getString(this, "Uid")))) {
				headHolder.loveText.setOnClickListener(newActionListener(
						TalkAction.lovePerson, talk.getLoveCount(), talk));
			} else {
				headHolder.loveText.setOnClickListener(newActionListener(
						TalkAction.addLove, talk, null));
			}
			headHolder.topicLayout.setVisibility(View.VISIBLE);
		}
		// These fields are bound for both kinds of post.
		headHolder.nameText.setUserName(talk.getNickname(), talk.getVipType(),talk.getUid(), true);
		headHolder.ageText.setBackgroundResource(talk.getGender() == 1 ? R.drawable.bg_tag_age_boy : R.drawable.bg_tag_age_girl);
		headHolder.ageText.setText(String.valueOf(talk.getAge()));
		headHolder.authImage.setVisibility(talk.getAuthType() > 0 ? View.VISIBLE : View.GONE);
		StringUtils.setVipIcon(talk.getVipType(), headHolder.vipImage);
		StringUtils.showTitle(headHolder.titleText,talk.getTitle());
		headHolder.timeText.setText(StringUtils.formatTime(talk.getTime()));
		// The content is built from the text, atInfo and replyTo, and then face codes are turned
		// into images. LinkMovementMethod makes the resulting spans clickable.
		headHolder.infoText.setText(faceParser.parse(StringUtils.buildTalkContent(talk.getContent(),talk.getAtInfo(), talk.getReplyTo(), UserconfigShareprefence.getString(this, "Uid"), this)));
		headHolder.infoText.setMovementMethod(LinkMovementMethod.getInstance());
		headHolder.commentCountText.setText(talk.getCommentCount() + "条评论");
		headHolder.nameText.setOnClickListener(newActionListener(TalkAction.toPersonPage,talk.getUid(),null));
		headHolder.headImage.setOnClickListener(newActionListener(TalkAction.toPersonPage,talk.getUid(),null));

		headHolder.topicText.setText(talk.getTopicName());
		// Tapping the topic name runs the topicFrom action, which opens the topic this post
		// belongs to.
		headHolder.topicText.setOnClickListener(newActionListener(TalkAction.topicFrom,talk,null));
	}
	
	private View.OnClickListener newActionListener(final TalkAction action, final Object first,final Object second){
		// Wraps the action and its two arguments. The listener calls back into onTalkAction with
		// them.
		return new ActionClickListener(this, action, first, second);
	}
	

	private View.OnClickListener newReplyClickListener(TalkItem item,int position){
		return new ReplyClickListener(this, position);
	}
	
	@Override
	public void onFaceSelected(int position, int i) {
		super.onFaceSelected(position, i);
		String face = faceParser.getFaceText(position, i);
		insertText(face);
	}
	/**
	 * 礼物更新通知
	 */
	@Override
	public void onGiftSent(Intent intent) {
		// Only gift broadcasts about this post count. For example, pictureUrls "b,c" and a new
		// gift "a" become "a,b,c", so the newest gift takes the first of the four slots.
		if(intent!=null&&"com.xiehou.gift_send".equals(intent.getAction())){
			TalkItem item = (TalkItem)intent.getSerializableExtra("other_msg");
			if(item!=null&&item.getId()==topic.getId()){
				GiftInfo gift= (GiftInfo)intent.getSerializableExtra("info");
				if(gift!=null){
					topic.setGiftCount(topic.getGiftCount()+1);
					if(StringUtils.isNotEmpty(pictureUrls)){
						pictureUrls = gift.getImageUrl()+","+pictureUrls;
					}else {
						pictureUrls = gift.getImageUrl();
					}
					bindTopicHead();
				}
			}
		}
	}
	

	@Override
	protected void handleMessage(Message msg) {
		// Every message, including the local -300/-301 ones, first clears progress, refresh and
		// request state.
		hideProgress();
		listView.onRequestFinished();
		finishRefresh();
		isRequesting = false;
		Bundle response = msg.getData();
		// 52101 carries success results with the request type in arg1. 52102 carries server
		// errors. -300 and -301 are posted locally by this activity.
		switch (msg.what) {
		// listview回到底部
		case -301:
			// Posted 200 ms after a sent reply is confirmed, so the list scrolls to its new last
			// row.
			listView.setSelection(replies.size());
			break;

		// 表情打开
		case -300:
			// The face panel is built once, on first use, with the screen width.
			if (!faceOperation.isInited()) {
				faceOperation.init(this, screenWidth);
				faceOperation.showFaces();
			}
			faceOperation.setVisibility(View.VISIBLE);
			break;

		// 请求成功，arg1为请求类型
		case 52101:
			if (response == null) {
				showToast("请求失败，请稍后再试...");
				break;
			}
			// Page results for both topic kinds. pictureUrls is replaced only when the response
			// has one, so a page without gift images keeps the current ones.
			if (msg.arg1 == 31 || msg.arg1 == 46) {
				String pictureUrl = response.getString("type");
				if(StringUtils.isNotEmpty(pictureUrl)){
					pictureUrls = pictureUrl;
				}
				
				TalkItem item = (TalkItem) response.getSerializable("info");
				List talks = (List) response.getSerializable("other_msg");
				// arg2 == 1 marks the first page. That page replaces topic, rebinds the header and
				// reveals the header and input bar that initViews hid. With no topic item it stops
				// with a toast.
				if (msg.arg2 == 1) {
					if (item == null) {
						showToast("请求失败，请稍后再试...");
						break;
					}
					topic = item;
					topicOwner=topic.getTopicOwner();
					bindTopicHead();
					headView.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.VISIBLE);
				}
				if (talks != null) {
					// The first page replaces the list and later pages append to it.
					if (msg.arg2 == 1)
						replies.clear();
					replies.addAll(talks);
				}
				// The empty footer is shown only when there are no replies at all.
				if (replies.size() > 0)
					hideFooter();
				else
					showFooter();
				adapter.notifyDataSetChanged();
			} else if (msg.arg1 == 33) {
				// "id" is the sendSeq passed by sendReply and "other_msg" is the server's reply
				// id. A confirmed pending reply gets that id, moves into replies and triggers the
				// scroll. An unknown sequence number is ignored.
				int seq = response.getInt("id");
				int replyid = response.getInt("other_msg");
				if (pendingReplies.indexOfKey(seq) > -1) {
					TalkItem item = (TalkItem) pendingReplies.get(seq);
					item.setReplyId(replyid);
					replies.add(item);
					pendingReplies.remove(seq);
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessageDelayed(-301,200);
				}
				if (replies.size() > 0)
					hideFooter();
				else
					showFooter();
			} else if (msg.arg1 == 32) {
				// When "type" is 0, the screen closes and returns result 1211 with the id and
				// topic. Otherwise only the first reply with a matching id is removed and the
				// comment count drops by one.
				int replyid = response.getInt("other_msg");
				int count = response.getInt("type");
				if (count == 0) {
					Intent intent = new Intent();
					intent.putExtra("id", replyid);
					intent.putExtra("info", topic);
					setResult(1211, intent);
					finish();
				} else {
					for (int i = 0; i < replies.size(); i++) {
						TalkItem comment = (TalkItem) replies.get(i);
						if (comment.getReplyId() == replyid) {
							replies.remove(i);
							topic.setCommentCount(topic.getCommentCount() - 1);
							headHolder.commentCountText.setText(topic.getCommentCount() + "条评论");
							break;
						}
					}
					if (replies.size() > 0)
						hideFooter();
					else
						showFooter();
					adapter.notifyDataSetChanged();
				}
			} else if (msg.arg1 == 8 || msg.arg1 == 7) {
				showToast("举报成功");
			} else if (msg.arg1 == 34) {
				// These results carry a message string in msg.obj, which sendResultMessage copies
				// from the first argument.
				showToast((String) msg.obj);
			} else if (msg.arg1 == 22) {
				showToast((String) msg.obj);
				finish();
			}
			break;

		// 服务器返回错误
		case 52102:
			// Shows the server's "error_msg" if there is one, or a generic failure text otherwise.
			if (response != null) {
				showToast(response.getString("error_msg"));
			} else {
				showToast("请求失败，请稍后再试...");
			}
			break;
		}
	}

	@Override
	protected void sendResultMessage(Object obj, Object object1, Object extra,
			int i, int j, int id) {
		// Each result goes into the Bundle under the keys that handleMessage reads, always with
		// what 52101. arg1 is the request type and arg2 marks the page. Result objects must be
		// Serializable or the casts fail.
		Message message = new Message();
		message.arg1 = i;
		message.arg2 = j;
		// /标示是第一页还是加载下一页
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", (Serializable) obj);
		bundle.putSerializable("other_msg", (Serializable) object1);
		bundle.putSerializable("type", (Serializable) extra);
		bundle.putSerializable("id", id);
		// Also stored in obj so the request types 34 and 22 can read a message string directly.
		message.obj = obj;
		message.setData(bundle);
		// 成功
		message.what = 52101;
		handler.sendMessage(message);
	}

	
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_talk_detail);
	}
	

	@Override
	protected void onHeaderClick(View v) {

	}

	@Override
	public void onTalkAction(TalkAction action, Object first, Object second) {
		Intent intent = null;
		switch (action) {
		case addLove: {
			TalkItem item = (TalkItem) first;
			// 自己发表的不能赞
			if (item.getUid().equals(currentUid)) {
				return;
			}
			if (item.isLoved()) {
				showToast("你已经赞过了");
				break;
			}
			if (isRequesting) {
				showStateTip(1);
				return;
			}
			// Updates the post right away: it is marked as liked, the count is raised by one and
			// the header is rebound before the response arrives.
			addLove(item.getId());
			item.setLoved(true);
			item.setLoveCount(item.getLoveCount() + 1);
			topic = item;
			bindTopicHead();
			break;
		}
		case toPersonPage: {
			intent = new Intent(this, UserInfoOtherActivity.class);
			UserInfo userInfo = new UserInfo();
			userInfo.setUid((String) first);
			intent.putExtra("userInfo", userInfo);
			intent.putExtra("greet_from", 7);
			break;
		}
		case toBigPicPage: {
			// The Intent is created before the type checks, so a wrong argument type simply
			// returns without opening anything.
			intent = new Intent(this, MarryDiaryImageActivity.class);
			if (!(first instanceof TalkItem) || !(second instanceof Integer)) {
				return;
			}
			int index = (Integer) second;
			TalkItem item = (TalkItem) first;
			intent.putExtra("index", index);
			intent.putExtra("imageBig", item.getBigImages());
			intent.putExtra("save", true);
			intent.putExtra("imageSmall", item.getSmallImages());
			intent.putExtra("talk", true);
			break;
		}
		case topicFrom: {
			if (!(first instanceof TalkItem)) {
				return;
			}
			TalkItem item = (TalkItem) first;
			int topicType = item.getTopicType();
			String id = item.getTopicId();
			// Topic type 0 opens the topic page with a TopicInfo, and type 1 opens the event topic
			// page with the id string. Any other type leaves intent null, so nothing opens.
			if (topicType == 0) {
				TopicInfo topicInfo = new TopicInfo();
				topicInfo.setId(id);
				topicInfo.setName(item.getTopicName());
				intent = new Intent(this, TopicDetailActivity.class);
				intent.putExtra("info", topicInfo);
			} else if (topicType == 1) {
				intent = new Intent(this, TopicActDetailActivity.class);
				intent.putExtra("info", id);
			}
			break;
		}
		case gift: {
			intent = new Intent(this, GiftReceiveActivity.class);
			intent.putExtra("uid", ((TalkItem) first).getUid());
			break;
		}
		case sendGift: {
			if (!(first instanceof TalkItem)) {
				return;
			}
			TalkItem item = (TalkItem) first;
			// Users cannot send gifts to themselves. The receiver's head, uid, name and the whole
			// item are passed on.
			if (item.getUid().equals(currentUid)) {
				showToast("自己不能送自己礼物");
				return;
			}
			intent = new Intent(this, GiftSendActivity.class);
			intent.putExtra("type", true);
			intent.putExtra("info", item);
			intent.putExtra("head", item.getHead());
			intent.putExtra("uid", item.getUid());
			intent.putExtra("name", item.getNickname());
			break;
		}
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected void initViews() {
		// Must run first because headView is used later in this method. The adapter it attaches
		// comes from initData.
		initHeadView();
		titleLeftText.setText(R.string.back);
		titleCenterText.setText("详情");
		titleRightText.setVisibility(View.GONE);
		
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setOnClickListener(this);
		// 底部
		footView = LayoutInflater.from(this).inflate(R.layout.include_talk_foot,
				null);

		bottomBar = (LinearLayout) findViewById(R.id.talk_ll_bottom);
		// The header and input bar stay hidden until the first page result fills the topic.
		headView.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);

		faceButton = (ImageView) findViewById(R.id.talk_iv_face);
		faceButton.setTag(true);
		atButton = (ImageView) findViewById(R.id.talk_iv_at);
		inputEdit = (EditText) findViewById(R.id.talk_et);
		// Caps input at 140 characters, which matches the limit checked in onActivityResult.
		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
		sendButton = (TextView) findViewById(R.id.talk_tv_send);
		
		faceOperation = (ScrollFaceOperation) findViewById(R.id.talk_sfo_detail);
		faceButton.setOnClickListener(this);
		atButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		listView = (PullToRefreshListViewHead) findViewById(R.id.talk_lv_multitype);
		listView.setHeadView(headView);
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
		listView.setonRefreshListener(new RefreshListener(this));
		listView.setOnScrollListener(new ListScrollListener(this));
		listView.setAdapter(adapter);
		// Initial value that showFooter and hideFooter read. Without it their Boolean casts would
		// fail.
		listView.setTag(false);
		
		inputEdit.setOnTouchListener(new EditTouchListener(this));
		
		inputEdit.addTextChangedListener(new InputWatcher(this));
		// The send button starts disabled.
		sendButton.setEnabled(false);
		detailLayout = (LinearLayout) findViewById(R.id.talk_ll_detail);
		detailLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {

		// "type" chooses between the activity and normal layouts and request codes, and "info" is
		// the topic id sent with reply pages.
		isActivityTopic = getIntent().getBooleanExtra("type", false);
		topicId = getIntent().getIntExtra("info", 0);

		replies = new ArrayList();
		atUsers = new ArrayList();// @用户列表
		imageLoader = ImageLoader.getInstance(this);

		pageIndex = 0;
		operationDialog = new CommListviewDialog(this);
		adapter = new TalkAdapter(this, this, replies);

		faceParser = new FaceUtil(this);
		sendSeq = 0;
		pendingReplies = new SparseArray();
		currentUsername = UserconfigShareprefence.getString(this, "username");
		recentContactDao = new RecentContactsDao(XiehouApplication.getInstance().getDatabase());

		topicOwner = "";// 话题发表人
		// Listens for gift broadcasts, which arrive at onGiftSent. onDestroy unregisters it.
		giftReceiver = new BaseReceiver(this, this);
		giftReceiver.register(new String[] {
				"com.xiehou.gift_send"});
		SharedPreferences sharedPreferences = getSharedPreferences("user",MODE_PRIVATE);
		vipLevel = sharedPreferences.getInt("vipLevel", 0);
	}

	@Override
	public void insertText(String faceText) {
		if (inputEdit.getText().toString().trim().equals("")) {
			inputEdit.setText(faceParser.parse(faceText));
			Editable editable = inputEdit.getText();
			Selection.setSelection(editable, editable.length());
		} else {
			int index = inputEdit.getSelectionStart();
			Editable editable = inputEdit.getEditableText();
			if (index < 0 || index >= editable.length()) {
				inputEdit.setText(faceParser.parse(inputEdit
						.getText().toString() + faceText));
				editable = inputEdit.getText();
				Selection.setSelection(editable, editable.length());
			} else {
				editable.insert(index, faceText);
				inputEdit.setText(faceParser.parse(inputEdit.getText()));
				Selection.setSelection(inputEdit.getText(), index
						+ faceText.length());
			}
		}
	}

	private void initHeadView() {
		// Fills the holder from the inflated header. The activity-only views are looked up only
		// for activity topics, and bindTopicHead touches them only in that branch.
		headHolder = new TalkHeadHolder(this);
		headView = LayoutInflater.from(this).inflate(R.layout.include_talk_head,
				null);

		headHolder.splitView = headView.findViewById(R.id.talk_item_split);
		headHolder.allLayout = (LinearLayout) headView.findViewById(R.id.talk_item_all);
		headHolder.headImage = (ImageView) headView.findViewById(R.id.talk_item_iv_head);
		headHolder.nameText = (UserNameTextView) headView.findViewById(R.id.talk_item_tv_name);
		headHolder.ageText = (TextView) headView.findViewById(R.id.age_tv);
		headHolder.authImage = (ImageView) headView.findViewById(R.id.auth_img);
		headHolder.vipImage = (ImageView) headView.findViewById(R.id.ic_viptype);
		headHolder.titleText = (TextView) headView.findViewById(R.id.title_tv);
		headHolder.timeText = (TextView) headView.findViewById(R.id.talk_item_tv_time);
		headHolder.infoText = (TextViewFixTouchConsume) headView.findViewById(R.id.talk_item_tv_info);
		headHolder.commentCountText = (TextView) headView.findViewById(R.id.talk_item_tv_review);
		headHolder.loveText = (TextView) headView.findViewById(R.id.talk_item_tv_love);
		headHolder.imageLayout = (LinearLayout) headView.findViewById(R.id.talk_item_ll);
		headHolder.imageRow1 = (LinearLayout) headView.findViewById(R.id.talk_item_ll1);
		headHolder.imageRow2 = (LinearLayout) headView.findViewById(R.id.talk_item_ll2);
		headHolder.imageFrames = new FrameLayout[6];
		headHolder.images = new ImageView[6];
		int[] frameIds = new int[] { R.id.talk_item_fl1,
				R.id.talk_item_fl2, R.id.talk_item_fl3,
				R.id.talk_item_fl4, R.id.talk_item_fl5,
				R.id.talk_item_fl6 };
		int[] iv = new int[] { R.id.talk_item_iv1,
				R.id.talk_item_iv2, R.id.talk_item_iv3,
				R.id.talk_item_iv4, R.id.talk_item_iv5,
				R.id.talk_item_iv6 };
		for (int i = 0; i < 6; i++) {
			headHolder.imageFrames[i] = (FrameLayout) headView
					.findViewById(frameIds[i]);
			headHolder.images[i] = (ImageView) headView
					.findViewById(iv[i]);
		}
		headHolder.topicText = (TextView) headView.findViewById(R.id.topic_tv);
		headHolder.topicLayout = (LinearLayout) headView.findViewById(R.id.topic_ll);
		if (isActivityTopic) {// 活动

			LinearLayout.LayoutParams topicLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// magicDis is 1dp in pixels, so the margins are 12dp and 8dp on any screen density.
			int magicDis = StringUtils.dip2px(this, 1);
			topicLayoutParams.setMargins(12 * magicDis, 8
					* magicDis, 12 * magicDis, 0);
			headHolder.infoText.setLayoutParams(topicLayoutParams);
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams2.setMargins(12 * magicDis, 0, 0, 0);
			headHolder.timeText.setLayoutParams(layoutParams2);
			headHolder.actLayout = (RelativeLayout) headView
					.findViewById(R.id.talk_act_rl);
			headHolder.actImage = (ImageView) headView
					.findViewById(R.id.talk_act_img);
			headHolder.loveLayout = (LinearLayout) headView
					.findViewById(R.id.love_ll_num);
			headHolder.loveIcon = (ImageView) headView
					.findViewById(R.id.love_iv);
			headHolder.loveCountText = (TextView) headView.findViewById(R.id.love_tv);
			headHolder.sendGiftButton = (ImageView) headView
					.findViewById(R.id.talk_act_send);

			headHolder.giftImages = new ImageView[4];
			headHolder.giftImages[0] = (ImageView) headView
					.findViewById(R.id.talk_act_iv1);
			headHolder.giftImages[1] = (ImageView) headView
					.findViewById(R.id.talk_act_iv2);
			headHolder.giftImages[2] = (ImageView) headView
					.findViewById(R.id.talk_act_iv3);
			headHolder.giftImages[3] = (ImageView) headView
					.findViewById(R.id.talk_act_iv4);
			// 隐藏
			for (ImageView mImageView : headHolder.giftImages) {
				mImageView.setVisibility(View.INVISIBLE);
			}
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_gift);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			headHolder.loveText.setCompoundDrawables(drawable, null, null,
					null);

			
			LinearLayout linearLayout = (LinearLayout) headView.findViewById(R.id.talk_act_ll_gift);
			// The gift strip is the screen width minus 32dp wide, and its height is (screen width
			// minus 80dp) divided by 5. At 1080px and 3x density that is 984px wide and (1080 -
			// 240) / 5 = 168px high.
			LinearLayout.LayoutParams giftDialogLayoutParams = new LinearLayout.LayoutParams(
					screenWidth - StringUtils.dip2px(this, 32),
					(screenWidth - StringUtils.dip2px(this, 80)) / 5);
			giftDialogLayoutParams.setMargins(StringUtils.dip2px(this, 16),
					StringUtils.dip2px(this, 2), StringUtils.dip2px(this, 16),
					StringUtils.dip2px(this, 12));
			linearLayout.setLayoutParams(giftDialogLayoutParams);
			linearLayout.setVisibility(View.VISIBLE);
			headHolder.topicLayout.setVisibility(View.GONE);

		}
	}

	@Override
	protected void onRefresh() {
		listView.showRefreshing();
		loadPage(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Handles only results that use the mention request code as both request and result code.
		if (requestCode == REQUESTCODE_THREAD_AT
				&& REQUESTCODE_THREAD_AT == resultCode) {
			List users = (List) data.getSerializableExtra("userInfos");
			if (users == null) {
				return;
			}
			for (UserInfo userInfo : (List<UserInfo>) users) {
				String content = inputEdit.getText().toString();
				// Stops at the first user whose "@name" would bring the text to 141 characters or
				// more. For example, 135 characters plus "@" plus a 5-letter name makes 141, so
				// that user is rejected. Users added before that one are kept.
				if (content.length() + 1 + userInfo.getNickname().length() >= 141) {
					showToast("限制输入字数为140字");
					return;
				}
				inputEdit.setText(faceParser.parse(content + "@"
						+ userInfo.getNickname()));
				Editable editable = inputEdit.getText();
				Selection.setSelection(editable, editable.length());
				atUsers.add(userInfo);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Returns 1211 with id -1 and the current topic, the same result a tap on the title's left
		// text returns.
		Intent intent = new Intent();
		intent.putExtra("id", -1);
		intent.putExtra("info", topic);
		intent.putExtra("type", true);
		setResult(1211, intent);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// The right title button opens the item menu for the post, but only after the post has
		// loaded.
		if (v.getId() == R.id.title_right_imagebutton) {
			if (topic != null) {
				showCommentMenu(topic);
			}
		} else if (v.getId()==R.id.title_left_tv) {
			Intent intent = new Intent();
			intent.putExtra("id", -1);
			intent.putExtra("info", topic);
			intent.putExtra("type", true);
			setResult(1211, intent);
			finish();
		}
		else {
			switch (v.getId()) {
			case R.id.talk_ll_detail:
				// Tapping the detail area toggles the keyboard, closes the face panel and restores
				// the face button.
				StringUtils.toggleSoftInput(this, inputEdit);
				// 关闭表情面板
				faceOperation.setVisibility(View.GONE);
				// 重置图片
				faceButton.setBackgroundResource(R.drawable.btn_icon_face);
				faceButton.setTag(true);
				break;

			case R.id.talk_iv_face:
				// The face panel opens 200 ms later through the -300 message, after the keyboard
				// has been toggled.
				StringUtils.toggleSoftInput(this, inputEdit);
				// 延时弹出表情面板
				handler.sendEmptyMessageDelayed(-300, 200);
				break;

			case R.id.talk_iv_at: {
				// 发送区@功能实现
				// 删除输入框里没有的at的用户
				String content = inputEdit.getText().toString();

				// Prunes the mentions before handing the current list to the contacts screen, so
				// that screen sees only users still in the text.
				for (Iterator<UserInfo> it = ((List<UserInfo>) atUsers).iterator(); it.hasNext();) {
					if (!content.contains(it.next().getNickname())) {
						it.remove();
					}
				}
				Intent intent = new Intent(this, RecentContactsActivity.class);
				intent.putExtra("list", (Serializable) atUsers);
				startActivityForResult(intent, REQUESTCODE_THREAD_AT);
				break;
			}

			case R.id.talk_tv_send:
				sendReply();
				break;

			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the gift receiver and clears the field so it is unregistered only once.
		if (giftReceiver != null) {
			unregisterReceiver(giftReceiver);
			giftReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Every resume after the first reloads from page one, for example after coming back from
		// another screen.
		if (firstResume)
			firstResume = false;
		else
			loadPage(true);
		super.onResume();
	}

	@Override
	public void deleteLastChar() {
		// Sends a DEL key-down to the input box, which deletes the character before the cursor
		// just as the keyboard key would.
		super.deleteLastChar();
		// 模拟删除键
		inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DEL));
	}

}
