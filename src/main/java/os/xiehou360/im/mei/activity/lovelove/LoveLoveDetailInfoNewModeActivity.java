/*
 * Shows one guess question with its picture, answer options, owner info and a paged comment list,
 * and lets the viewer comment, mention users, reply, share, report or delete. Every server call is
 * an HttpRequestTask posted with a request code (5019 detail, 5016 comment page, 5017 add comment,
 * 5018 delete comment, 5020 report, 5008 delete question, 5022 see-request). Results come back
 * through onRequestSuccess, which wraps them into a 52101 message; handleUiMessage then branches
 * on arg1, while failures arrive as 52102. loadDetail sets isBegin to block overlapping requests,
 * and handleUiMessage clears it on any message. A new comment is kept in pendingComments until its
 * 5017 success supplies the server id.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.activity.CommShareActivity;
import os.xiehou360.im.mei.activity.RecentContactsActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.db.RecentContactsDao;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead2;
import os.xiehou360.im.mei.widget.ScrollFaceOperation;
import os.xiehou360.im.mei.widget.UserNameTextView;

import com.cn.nortenex.andengine.entity.HttpRequestTask;
import com.cn.nortenex.andengine.model.LoveComment;
import com.cn.nortenex.andengine.model.LoveDetail;
import com.cn.nortenex.andengine.model.MentionUser;
import com.branevia.imageview.loader.ImageLoader;

/**
 * The activity is the click listener for its own views and the callback for every HttpRequestTask
 * it creates, so all request codes end up in the same handler.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LoveLoveDetailInfoNewModeActivity extends AlinBaseActivity {
	
	// One list dialog serves both the question menu and the comment menu; each show replaces its
	// item listener first.
	CommListviewDialog operationDialog;
	EditText inputEdit;
	TextView sendButton;
	private ImageView faceButton;
	private ImageView atButton;
	private LinearLayout bottomBar;
	CommentAdapter commentAdapter;
	PullToRefreshListViewHead2 pullRefreshList;
	private UserconfigShareprefence prefs;
	FaceUtil textHelper; 
	// Set in bindDetail and read by the share methods for the image URL, so sharing needs a detail
	// response to have arrived first.
	LoveDetail questionInfo;
	// Assigned only from a 5019 response; the menu and count updates read it afterwards.
	private LoveDetail detailInfo;
	// The same list instance is handed to commentAdapter in initData, so changes here show up
	// after notifyDataSetChanged.
	List<LoveComment> comments;
	ScrollFaceOperation facePanel;
	private LinearLayout detailLayout;
	
	// Users picked through the mention screen; names no longer in the input text are dropped
	// before sending or reopening the picker.
	private List<MentionUser> atUsers;
	// Both reply fields are set together by setReplyTarget and cleared after each send.
	private MentionUser replyUser;
	private LoveComment replyComment;
	
	private WechatShareReceiver shareReceiver;
	private RecentContactsDao dbHelper;
	// Read from the intent extra love_love_id and sent as lid or id in every request and share
	// link.
	private String guessId;
	private String userName;
	// The 5018 success branch removes the first listed comment whose id equals this value.
	String deleteCommentId;
	ImageView questionImage;
	private ImageLoader imageLoader;
	private TextView statusText;
	private int vipLevel;
	
	//待发送的消息
	private SparseArray pendingComments;
	// Grows by one per send, so the smallest key in pendingComments always belongs to the oldest
	// comment still waiting.
	private int pendingKey;
	// Copy of the numeric status string; only -1 and 0 let a tap on the status label send a
	// see-request.
	private int answerStatus;
	// Sent as the order parameter; when it is "1", newly posted comments go to the top of the list
	// instead of the bottom.
	String sortOrder = "0";
	boolean hasMore = false;
	// Id of the last comment received, sent as the paging cursor so the next page starts after it.
	String pageEndId="0";
	private View headerView;
	private View footerView;
	private String questionId;
	
	private String[] ownerMenuItems = new String[]{"分享","删除"};
	private String[] otherMenuItems = new String[]{"举报"};

	ShareDialog sharePopup;
    // Measured in bindDetail and passed to the notice screens.
    private int titleHeight=0;
	private String shareContentText = "";

	// Created lazily and shared by showConfirmDialog and showCommonDialog.
	CommDialog commonDialog;

	/**
	 * 显示分享功能菜单
	 */
	final void showShareMenu() {

		// A new popup is built on each call and anchored to the title-bar image button.
		sharePopup = new ShareDialog(this, new ShareCallback(this),	"分享");
		sharePopup.showAtLocation(
				findViewById(R.id.title_right_imagebutton), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	final void shareToWeixin() {
		/**
		 * 调用分享模块
		 */
		Intent it = new Intent(this, CommShareActivity.class);

		// Only this share variant sets the application-wide shareSource; the other two leave its
		// current value.
		XiehouApplication.getInstance().shareSource = 5;

		// questionInfo must already be set, or this dereference fails.
		it.putExtra("share_content", shareContentText); //分享的文字内容
		it.putExtra("share_image",   questionInfo.getImageUrl()); //分享的图片地址
		it.putExtra("share_link","http://www.share.example/event/share/detail.jsp?lid="
				+ guessId + "&phoneSys=android&shareTo=weixin&from=1");

		it.putExtra("share_title",shareContentText);
		it.putExtra("share_type", 2);
		it.putExtra("share_from", true);

		// Request code 1317 brings a successful share back to onActivityResult, which then calls
		// reportShare.
		startActivityForResult(it, 1317);

	}

	final void shareToWeibo() {

		Intent it = new Intent(this, CommShareActivity.class);
		// Unlike the other variants, this one adds text after the question and sets share_award.
		it.putExtra("share_content", shareContentText + " @示例账号  "); //分享的文字内容
		it.putExtra("share_image",   questionInfo.getImageUrl()); //分享的图片地址
		it.putExtra("share_link", "http://api.service.example/event/share/detail.jsp?lid=" + guessId
				+ "&phoneSys=android&shareTo=weibo&from=2"); //分享时，链接地址

		it.putExtra("share_title", shareContentText);
		it.putExtra("share_type",3);
		it.putExtra("share_award", true);
		it.putExtra("share_from", true);

		startActivityForResult(it,  1317);

	}



	final void shareToQq(){

		Intent it = new Intent(this, CommShareActivity.class);
		// This variant sends empty content and passes the question only as the title.
		it.putExtra("share_content",""); //分享的文字内容
		it.putExtra("share_image", questionInfo.getImageUrl()); //分享的图片地址
		it.putExtra("share_link", "http://api.service.example/event/share/detail.jsp?lid=" + guessId
				+ "&phoneSys=android&shareTo=qq&from=3"); //分享时，链接地址

		it.putExtra("share_title", shareContentText);
		it.putExtra("share_type",5);
		it.putExtra("share_from", true);

		startActivityForResult(it,  1317);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 1307 is the mention picker started from onClick; each picked user is appended as "@name"
		// only while the text stays within 140 characters.
		if (requestCode == 1307 && 1307 == resultCode) {
			List<MentionUser> beAtUsers = (List<MentionUser>) data.getSerializableExtra("userInfos");

			if (beAtUsers != null) {
				for (MentionUser mUser : beAtUsers) {
					String inputText = inputEdit.getText().toString();
					// For example, 130 characters plus "@" plus an 8-character name gives 139, so
					// it is added; a 10-character name gives 141, so the toast shows and this user
					// and all later ones are skipped.
					if (inputText.length() + 1 + mUser.getName().length() < 141) {
						inputEdit.setText(textHelper.format(inputText + "@" + mUser.getName()));
						Editable etable = inputEdit.getText();
						Selection.setSelection(etable, etable.length());
						atUsers.add(mUser);
					} else {
						showToast("限制输入字数为140字");
						break;
					}
				}

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
		// Only a share screen that returns RESULT_OK is reported.
		if (requestCode == 1317 && resultCode == RESULT_OK) {
			Log.i("------", "ACTIVITY_RESULT_SHARE");
			reportShare();
		}
	}

	/*
	 * 上报分享
	 */
	final void reportShare() {

		// Uses sendShare with the uid and login key instead of the map-based post the other
		// requests use.
		new HttpRequestTask(this, this, "http://api.service.example/call.do?cmd=guess.share")
		.sendShare(getUid(), getLoginKey());
	}

	// Posts with code 5020; the success branch only shows a toast.
	private void reportGuess(String id, String tid, String type) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", userId);
		param.put("id", id);
		param.put("tid", tid);
		param.put("loginKey", loginKey);
		param.put("type", type);

		HttpRequestTask task = new HttpRequestTask(this, this,
				"http://api.service.example/call.do?cmd=guessNew.guessReport");
		task.post(5020, param);
	}

	// Static bridge so helper classes in this package can reach the private method; the other
	// static twins below work the same way.
	static void reportGuess(LoveLoveDetailInfoNewModeActivity activity, String id, String tid, String type) {
		activity.reportGuess(id, tid, type);
	}

	private void showWrongAnswerNotice(View touchView) {

		// The flag defaults to true and is cleared right after the notice screen starts, so it
		// appears at most once per stored preferences.
		if (prefs.getBoolean(
				"loveloveanswerwrong", true)) {
			Intent intent = new Intent(LoveLoveDetailInfoNewModeActivity.this,
					LoveLoveShowNoticeActivily.class);
			intent.putExtra("loveloveshowmode", false);
			intent.putExtra("title_height", titleHeight);
			startActivity(intent);
			prefs.putBoolean("loveloveanswerwrong", false);
		}
	}

	private void showRightAnswerNotice() {

		// Same one-time rule as the wrong-answer notice, kept under its own preference key.
		if (prefs.getBoolean(
				"loveloveanswerright", true)) {
			Intent intent = new Intent(LoveLoveDetailInfoNewModeActivity.this,
					LoveLoveShowNoticeActivily.class);
			intent.putExtra("loveloveshowmode", true);
			intent.putExtra("title_height", titleHeight);
			startActivity(intent);
			prefs.putBoolean("loveloveanswerright", false);
		}
	}

	/** 查看评论监听器 */
	private View.OnClickListener createReplyListener(LoveComment info,
			final int position) {
		return new ReplyClickListener(this, position, info);
	}

	static View.OnClickListener createReplyListener(LoveLoveDetailInfoNewModeActivity activity, LoveComment info, int position) {
		return activity.createReplyListener(info, position);
	}
	
	private void setReplyTarget(LoveComment info) {
		// Tapping one's own comment does nothing; otherwise the hint names the target and the
		// keyboard opens on the input.
		if (!info.getUid().equals(userId)) {
			replyUser = new MentionUser();
			replyUser.setUid(info.getUid());
			replyUser.setName(info.getName());
			// replyUser feeds the reyAtMsg parameter, and replyComment feeds the reply field of
			// the local copy built in sendComment.
			replyComment = info;
			inputEdit.setHint("回复 " + info.getName() + ":");
			inputEdit.setSelection(0);
			inputEdit.setFocusable(true);
			inputEdit.setFocusableInTouchMode(true);
			inputEdit.requestFocus();
			StringUtils.showSoftInput(this, inputEdit);
		}
	}

	static void setReplyTarget(LoveLoveDetailInfoNewModeActivity activity, LoveComment info) {
		activity.setReplyTarget(info);
	}
	
	/** 查看评论详情监听器 */
	private View.OnClickListener createDetailListener(LoveDetail info,
			final int position) {
		return new DetailClickListener(this, position);
	}

	static View.OnClickListener createDetailListener(LoveLoveDetailInfoNewModeActivity activity, LoveDetail info, int position) {
		return activity.createDetailListener(info, position);
	}

	private void bindAnswerOption(TextView ans_btn, ImageView img_stat,
			String string, String ans_1, String ans_type) {
		ans_btn.setText(string);
		if (string.equals(ans_type)) {
			ans_btn.setTextColor(getResources().getColor(
					R.color.main_text_color));
			ans_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			if (string.equals(ans_1)) {
				img_stat.setImageResource(R.drawable.icon_ll_answer_right);
					
			} else {
				img_stat.setImageResource(R.drawable.icon_ll_answer_wrong);
			}
		} else {
			ans_btn.setTextColor(getResources().getColor(
					R.color.auxi_text_color));
			ans_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			if (string.equals(ans_1)) {
				img_stat.setImageResource(R.drawable.icon_ll_answer_right);
			} else {
				img_stat.setImageResource(0);
			}
		}
	}

	private void bindDetail(LoveDetail info) {
		
		// bindDetail runs on every detail response and again after each comment add or delete, so
		// this broadcast is sent each time while the intent has from_answer.
		if(getIntent().hasExtra("from_answer")){
			Intent intent = new Intent("need_reflush_love_love_one_object");
			intent.putExtra("llrlid", guessId);
			intent.putExtra("llstatus", info.getStatus());
			sendBroadcast(intent);
			
		}
		
		questionInfo = info;
		
		// measure(0, 0) passes UNSPECIFIED specs, so the title's measured height is available
		// before the first layout pass.
		findViewById(R.id.include_title).measure(0, 0);
		
		this.titleHeight = findViewById(R.id.include_title)
				.getMeasuredHeight();
		
		questionId = info.getId();
		
		questionImage = (ImageView) headerView.findViewById(R.id.iv_lovelove_image);
		// Both pictures and their frame are squares of picSize.
		questionImage.setLayoutParams(new FrameLayout.LayoutParams(picSize, picSize));
		imageLoader.displayImage(info.getImageUrl(), questionImage,
				R.drawable.img_default);
		
		ImageView img_org_face = (ImageView) headerView
				.findViewById(R.id.iv_lovelove_image_org);
		
		img_org_face.setLayoutParams(new FrameLayout.LayoutParams(
				picSize, picSize));
		imageLoader.displayImage(info.getOriginalImageUrl(), img_org_face,
				R.drawable.img_default);

		ImageView viptype = (ImageView) headerView.findViewById(R.id.ic_viptype);
		StringUtils.setVipIcon(info.getVipType(), viptype);
		// 设置恋恋问题
		TextView title_tv = (TextView) headerView
				.findViewById(R.id.title_tv);
		StringUtils.setTitleText(title_tv, info.getTitle());
				
		FrameLayout fl_img = (FrameLayout) headerView.findViewById(R.id.fl_img);
		
		fl_img.setLayoutParams(new LinearLayout.LayoutParams(picSize, picSize));
				
		// The owner sees no status label. For other viewers the status string picks the label, its
		// background, answerStatus, and whether the image frame reacts to touch.
		if (info.getUid().equals(userId)) {
			
			statusText = (TextView) headerView
					.findViewById(R.id.tv_lovelove_status);
			
			statusText.setVisibility(View.GONE);
			
			fl_img.setOnTouchListener(new AnswerImageTouchListener(this, img_org_face));
			
		} else {
			
			statusText = (TextView) headerView
					.findViewById(R.id.tv_lovelove_status);
			
			statusText.setVisibility(View.VISIBLE);
			statusText.setOnClickListener(this);

			// Status values "1" and "4" attach a touch listener to the image frame; "-1", "0", "2"
			// and "3" only change the label. Any other value leaves answerStatus and the label
			// text as they were.
			if ("1".equals(info.getStatus())) {
				answerStatus = 1;
				statusText.setText(R.string.love_love_can_see);
				statusText.setBackgroundResource(R.drawable.bg_ll_green);
				
				fl_img.setOnTouchListener(new RightAnswerTouchListener(this,img_org_face));

			} else if ("-1".equals(info.getStatus())) {
				answerStatus = -1;
				statusText.setBackgroundResource(R.drawable.bg_ll_red);
				statusText.setText(R.string.love_love_see_request);
			} else if ("2".equals(info.getStatus())) {
				answerStatus = 2;
				statusText.setText(R.string.love_love_see_request_sended);
				
				statusText.setBackgroundResource(R.drawable.bg_ll_sended);
			} else if ("3".equals(info.getStatus())) {
				answerStatus = 3;
				statusText.setBackgroundResource(R.drawable.bg_ll_red);
				statusText.setText(R.string.love_love_not_agree);
			} else if ("4".equals(info.getStatus())) {
				answerStatus = 4;
				statusText.setBackgroundResource(R.drawable.bg_ll_green);
				statusText.setText(R.string.love_love_agree);
				
				fl_img.setOnTouchListener(new AgreedTouchListener(this,img_org_face));
			
			} else if ("0".equals(info.getStatus())) {
				answerStatus = 0;
				statusText.setBackgroundResource(R.drawable.bg_ll_red);
				statusText.setText(R.string.love_love_see_request);
			}

		}
		UserNameTextView username = (UserNameTextView) headerView.findViewById(R.id.username_tv);
		username.setUserName(info.getNickName(), info
				.getVipType());


		ImageView headImg = (ImageView) headerView.findViewById(R.id.head_img);
		imageLoader.displayImage(info.getHeadUrl(), headImg, R.drawable.avatar);
		headImg.setOnClickListener(new AvatarClickListener(this, info));

		TextView student_info = (TextView) headerView.findViewById(R.id.age_tv);
		StringUtils.setGenderAge(info.getGender(), info.getAge(), student_info);


		TextView tv_lovelove_question_lable = (TextView) headerView
				.findViewById(R.id.tv_lovelove_question_title);
		// 设置恋恋标题 标签
		tv_lovelove_question_lable.setText(info
				.getQuestion());

		TextView time_tv = (TextView) headerView
				.findViewById(R.id.tv_create_time);
		time_tv.setText(info.getCreateTime());

		TextView tv_comment_count = (TextView) headerView
				.findViewById(R.id.tv_comment_count);
		// A count of zero shows the word label instead of the number.
		if (0 == info.getCommentCount()) {
			tv_comment_count.setText("评论");
		} else {
			tv_comment_count.setText(""+info.getCommentCount());
		}

		// 答案选项以 ~$^ 分隔
		String[] str_s = info.getAnswers().split("\\~\\$\\^");

		String ans_1 = info.getRightAnswer();
		String ans_type = info.getMyAnswer(); 

		TextView tv_lovelove_question_ans1 = (TextView) headerView
				.findViewById(R.id.tv_lovelove_question_ans1);
		TextView tv_lovelove_question_ans2 = (TextView) headerView
				.findViewById(R.id.tv_lovelove_question_ans2);
		TextView tv_lovelove_question_ans3 = (TextView) headerView
				.findViewById(R.id.tv_lovelove_question_ans3);
		TextView tv_lovelove_question_ans4 = (TextView) headerView
				.findViewById(R.id.tv_lovelove_question_ans4);

		ImageView iv_tag_ans1 = (ImageView) headerView
				.findViewById(R.id.iv_tag_ans1);
		ImageView iv_tag_ans2 = (ImageView) headerView
				.findViewById(R.id.iv_tag_ans2);
		ImageView iv_tag_ans3 = (ImageView) headerView
				.findViewById(R.id.iv_tag_ans3);
		ImageView iv_tag_ans4 = (ImageView) headerView
				.findViewById(R.id.iv_tag_ans4);

		bindAnswerOption(tv_lovelove_question_ans1, iv_tag_ans1,
				str_s[0], ans_1, ans_type);
		bindAnswerOption(tv_lovelove_question_ans2, iv_tag_ans2,
				str_s[1], ans_1, ans_type);

		if (str_s.length == 2) {
			tv_lovelove_question_ans3.setVisibility(View.GONE);
			tv_lovelove_question_ans4.setVisibility(View.GONE);

			headerView.findViewById(R.id.div_3).setVisibility(View.GONE);
			headerView.findViewById(R.id.div_4).setVisibility(View.GONE);

		}
		if (str_s.length == 3) {

			bindAnswerOption(
					tv_lovelove_question_ans3,
					iv_tag_ans3, str_s[2], ans_1,
					ans_type);

			tv_lovelove_question_ans4.setVisibility(View.GONE);
			headerView.findViewById(R.id.div_4).setVisibility(View.GONE);
		}
		if (str_s.length == 4) {

			bindAnswerOption(
					tv_lovelove_question_ans3,
					iv_tag_ans3, str_s[2], ans_1,
					ans_type);

			TextView tv_lovelove_question_ans4_3 = (TextView) findViewById(R.id.tv_lovelove_question_ans4);
			bindAnswerOption(tv_lovelove_question_ans4, iv_tag_ans4,
					str_s[3], ans_1, ans_type);
		}

		// Only non-owners get the result notice. It is posted 500 ms later as message 505 carrying
		// the status string.
		if (!info.getUid().equals(userId)) {

			// 延迟显示答题结果提示
			Message questionMessage = new Message();
			
			questionMessage.what = 505;
			questionMessage.obj = info.getStatus();
			handler.sendMessageDelayed(questionMessage, 500);
			
		}

	}

	private void showConfirmDialog(String title, String leftText,
			View.OnClickListener listener) {
		
		// The single dialog instance is reused, so a second call changes the listener and text of
		// the one already built.
		if(commonDialog == null)
			commonDialog = new CommDialog(this);

		commonDialog.show(listener, title, null, "取消", "确定", leftText);
	}

	static void showConfirmDialog(LoveLoveDetailInfoNewModeActivity activity, String title, String leftText,
			View.OnClickListener listener) {
		activity.showConfirmDialog(title, leftText, listener);
	}


	/**
	 * 显示一般交互提示对话框
	 */
	final void showCommonDialog(String title, String text,
			View.OnClickListener listener) {
		
		if(commonDialog == null)
			commonDialog = new CommDialog(this);
		
		commonDialog.show(listener, title, null, "取消", "确定", text);
		
	}


	final void refreshDetail() {
		// Unlike loadData, this does not start the list's pull-to-refresh animation.
		loadDetail(false);
	}

	private void sendComment() {
		showLoading();
		
		String context = inputEdit.getText().toString();
		
		// Drops mentions whose name the user has deleted from the text; the match is a plain
		// substring check.
		for (Iterator<MentionUser> it = atUsers.iterator(); it.hasNext();) {
			MentionUser atId = it.next();
			if(!context.contains(atId.getName())) {
				it.remove();
			}
		}
		
		HttpRequestTask task = new HttpRequestTask(this, this, "http://api.service.example/call.do?cmd=guessNew.comment");
		
		// Each mention becomes "@name^#uid^@#". For users A (1) and B (2) that gives
		// "@A^#1^@#@B^#2^@#", and cutting at the last separator leaves "@A^#1^@#@B^#2".
		StringBuffer atUserId = new StringBuffer();
		
		for(MentionUser mentionUser : atUsers) {
			atUserId.append("@");
			atUserId.append(mentionUser.getName());
			atUserId.append("^#");
			atUserId.append(mentionUser.getUid());
			atUserId.append("^@#");
			
			// Each user mentioned in this send is stored in the recent-contacts table.
			dbHelper.saveAtUser(mentionUser);
		}
		
		// Reply target encoded as "name^#uid", or empty when not replying.
		StringBuffer replyId = new StringBuffer();
		if(replyUser != null) {
			replyId.append(replyUser.getName());
			replyId.append("^#");
			replyId.append(replyUser.getUid());
		}
	
		String atMessage = "";
		// With no mentions the buffer is empty, so atMsg is sent as an empty string.
		if(atUserId.length() > 1) {
			atMessage = atUserId.substring(0, atUserId.lastIndexOf("^@#"));
		}
		

		// Incremented before storing, so the first pending key is 1.
		pendingKey++;
		
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", userId);
		param.put("loginKey", loginKey);
		param.put("lid", guessId);
		param.put("context", context);
		param.put("atMsg", atMessage);
		param.put("opt", "add");
		param.put("reyAtMsg", replyId.toString());
		task.post(5017, param);
		
		// The local copy is kept, not shown; the 5017 success branch adds it to the list once the
		// server id is known.
		LoveComment comment = new LoveComment();
		comment.setHead(UserconfigShareprefence.getString(this, "Head"));

		comment.setReplyAtMsg(atMessage);
		// Read before the input is cleared below; changing this order would store empty content.
		comment.setContent(inputEdit.getText().toString());
		comment.setTime("刚刚");
		comment.setUid(userId);
		
		comment.setName(userName);
		comment.setAtMsg(atMessage);
		
		// This assignment decides the stored reply field: "name^#uid" of the replied comment, or
		// empty.
		comment.setReplyAtMsg( replyComment == null ? "" : replyComment.getName() + "^#"
				+ replyComment.getUid());
	
		comment.setVipLevel(vipLevel);

		pendingComments.put(pendingKey, comment);
		
		// Reply and mention state are reset only after the request and the local copy have used
		// them.
		replyComment = null;
		replyUser = null;
		atUsers.clear();
		
		inputEdit.setText("");
		inputEdit.setHint("说点什么吧...");
		StringUtils.hideSoftInput(this, inputEdit);
		
		// Closes the face panel and puts the face button's icon and tag back to their initViews
		// state.
		facePanel.setVisibility(View.GONE);
		faceButton.setBackgroundResource(R.drawable.btn_icon_face);
		faceButton.setTag(true);
	}
	
	private void showDetailMenu(LoveDetail info) {

		String[] menuItems = null;

		// The question owner gets share and delete; everyone else gets report.
		if (info.getUid().equals(userId)) {
			menuItems = ownerMenuItems;
		} else {
			menuItems = otherMenuItems;
		}
		operationDialog.setOnItemListener(new DetailMenuListener(this, info));
		operationDialog.show(menuItems, R.string.operation);
	
	}

	private void showCommentMenu(LoveComment info) {
		String[] menuItems = null;

		// Delete is offered when the viewer owns either the question or the comment; this requires
		// detailInfo to be loaded.
		if (detailInfo.getUid().equals(userId) || info.getUid().equals(userId)) {
			menuItems = new String[] {"删除"};
		} else {
			menuItems = new String[] {"举报"};
		}

		operationDialog.setOnItemListener(new ReplyMenuListener(this, info));
		operationDialog.show(menuItems, R.string.operation);
	}

	static void showCommentMenu(LoveLoveDetailInfoNewModeActivity activity, LoveComment info) {
		activity.showCommentMenu(info);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_imagebutton:
			// The menu stays unavailable until a detail response has filled detailInfo.
			if(detailInfo != null) {
				showDetailMenu(detailInfo);
			}
			break;
		case R.id.talk_ll_detail:
			StringUtils.hideSoftInput(this, inputEdit);
			facePanel.setVisibility(View.GONE);
			faceButton.setBackgroundResource(R.drawable.btn_icon_face);
			faceButton.setTag(true);
			break;
		case R.id.talk_iv_at:
			String inputText = inputEdit.getText().toString();

			// Stale mentions are pruned here too, so the picker opens with only the users still
			// named in the text.
			for (Iterator<MentionUser> iterator = atUsers.iterator(); iterator.hasNext();) {
				MentionUser atId = iterator.next();
				if (!inputText.contains(atId.getName())) {
					iterator.remove();
				}

			}

			Intent intent = new Intent(this, RecentContactsActivity.class);
			intent.putExtra("list", (Serializable) atUsers);

			startActivityForResult(intent, 1307);

			break;
		case R.id.talk_iv_face:
			// The keyboard is hidden first; message -300 shows the face panel 200 ms later.
			StringUtils.hideSoftInput(this, inputEdit);
			handler.sendEmptyMessageDelayed(-300, 200);
			break;
		case R.id.talk_tv_send:
			sendComment();
			break;
		case R.id.tv_lovelove_status:
			// Requests, accepted requests and answered-right states ignore taps.
			if (answerStatus == -1 || answerStatus == 0) {
				requestGuess();
			}
			
			break;
		default:
			break;
		}
	}

	// Posts with code 5022; on success the label switches to the sent state without reloading.
	private void requestGuess() {

		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", userId);
		param.put("opt", "request");
		param.put("id", questionId);
		param.put("loginKey", loginKey);
	
		HttpRequestTask task = new HttpRequestTask(this, this, "http://api.service.example/call.do?cmd=guessNew.guessRequest");
		task.post(5022, param);
		
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_lovelove_new_detail);
	}

	@Override
	public void onFaceText(String word) {
		
		// Empty input is replaced by the face text and the caret goes to the end.
		if(inputEdit.getText().toString().trim().equals("")) {
			inputEdit.setText(textHelper.format(word));
			Editable edit = inputEdit.getText();
			Selection.setSelection(edit, edit.length());
		} else {
			int startIndex = inputEdit.getSelectionStart();
			Editable editable = inputEdit.getEditableText();
			// A caret at the end or missing appends. Otherwise the word is inserted at the caret:
			// "hello" with caret 2 and word "[x]" becomes "he[x]llo" with the caret at 5.
			if(startIndex < 0 || startIndex >= editable.length()) {
				inputEdit.setText(textHelper.format(inputEdit.getText().toString()+ word));
				Editable edit = inputEdit.getText();
				Selection.setSelection(edit, edit.length());
			} else {
				editable.insert(startIndex, word);
				// setText replaces the editable, so the caret has to be placed again afterwards.
				inputEdit.setText(textHelper.format(inputEdit.getText()));
				Selection.setSelection(inputEdit.getText(), startIndex + word.length());
			}
		}

	}
	
	@Override
	public void onFaceItemClick(int start, int before) {
		super.onFaceItemClick(start, before);
		onFaceText(textHelper.getFaceText(start, before));
	}

	@Override
	protected void handleUiMessage(Message msg) {
		// Every message, including the local -300, -301 and 505 ones, clears loading, isBegin and
		// the refresh state first.
		hideLoading();
		isBegin = false;
		pullRefreshList.onRefreshComplete();
		finishRefresh();

		Bundle bundle = msg.getData();
		
		switch (msg.what) {
		case -300:
			// The face panel is loaded the first time it is shown.
			if(!facePanel.isInitialized()){
				facePanel.init(this, picSize);
				facePanel.loadFaces();
			}
			facePanel.setVisibility(View.VISIBLE);
			break;
		case -301:
			pullRefreshList.setSelection(0);
			break;
		case 505:
			
			String status = (String)msg.obj;
			
			// Statuses "2" and "1" lead to the right-answer notice; "-1" and "0" lead to the
			// wrong-answer notice.
			if(status.equals("2") || status.equals("1")) {
				showRightAnswerNotice();
			}
			
			if(status.equals("-1") || status.equals("0")) {
				showWrongAnswerNotice(statusText);
			}
			
			break;
		case 52101:
			if (bundle == null) {
				showToast("请求失败，请稍后再试...");
				break;
			}

			// The detail response holds the question in info and the first comment page in
			// other_msg; arg2 equal to 1 replaces the current list instead of extending it.
			if (msg.arg1 == 5019) {
				
				LoveDetail info = (LoveDetail) bundle.getSerializable("info");

				List<LoveComment> comments = (List<LoveComment>) bundle.getSerializable("other_msg");

				if (info == null) {
					showToast("请求失败，请稍后再试...");
					break;
				}
				
				shareContentText = info.getQuestion();

				detailInfo = info;
				bindDetail(detailInfo);
				
				headerView.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.VISIBLE);
				
				if (comments != null && !comments.isEmpty()) {
					pageEndId = comments.get(comments.size() - 1).getId();
				
					if(msg.arg2 == 1) {
						this.comments.clear();
					}
				
					// A full page of 15 is taken to mean more pages may follow, so the load-more
					// footer is shown.
					if (comments.size() >= 15) {
						hasMore = true;
						pullRefreshList.setFootViewVisit(View.VISIBLE);
					} else {
						hasMore = false;
						pullRefreshList.setFootViewVisit(View.GONE);
					}

					this.comments.addAll(comments);
				} else {
					pullRefreshList.setFootViewVisit(View.GONE);
				}
				
				// An empty list gets the placeholder footer; any comments remove it.
				if(this.comments.size() > 0) {
					hideFooter();
				} else {
					showFooter();
				}
				commentAdapter.notifyDataSetChanged();
				
			} else if (msg.arg1 == 5016) {
				
				List<LoveComment> comments = (List<LoveComment>) bundle
						.getSerializable("info");

				// The cursor moves only when the page is non-empty; a short page hides the
				// load-more footer.
				if (!comments.isEmpty()) {
					
					pageEndId = comments.get(comments.size() - 1).getId();
				}
				
				if (comments.size() >= 15) {
					hasMore = true;
					pullRefreshList.setFootViewVisit(View.VISIBLE);
				} else {
					hasMore = false;
					pullRefreshList.setFootViewVisit(View.GONE);
				}

				this.comments.addAll(comments);

				commentAdapter.notifyDataSetChanged();

			} else if (msg.arg1 == 5017) {

				XiehouApplication.getInstance().showToast("发布成功");
				Object obj = msg.obj;

				// For 5017 the message obj is the new comment's id. keyAt(0) is the smallest
				// pending key, so the oldest local copy receives it.
				if (obj != null && obj instanceof Integer) {
					int id = (Integer) obj;
					int key = pendingComments.keyAt(0);
					LoveComment comment = (LoveComment) pendingComments
							.get(key);

					comment.setId(id + "");
					// A list with 15 or more items does not get a local insert; hasMore is set so
					// the comment arrives through paging.
					if (commentAdapter.getCount() < 15) {
						if ("1".equals(sortOrder)) {
							comments.add(0, comment);
						} else {
							comments.add(comment);
						}

						commentAdapter.notifyDataSetChanged();
						if ("1".equals(sortOrder)) {
							if (comments.size() > 1) {
								pullRefreshList.setSelection(1);
							}
						} else {
							pullRefreshList
									.setSelection(comments.size() - 1);
						}
					} else {

						hasMore = true;
					}
					pendingComments.remove(key);
				}

				if (this.comments.size() > 0) {
					hideFooter();
				} else {
					showFooter();
				}
				// The count grows and the header is rebound even when the comment was not inserted
				// locally.
				detailInfo.setCommentCount(detailInfo.getCommentCount() + 1);
				
				bindDetail(detailInfo);

			} else if (msg.arg1 == 5018) {

				showToast("已成功删除");

				// Only the first comment with the matching id is removed, and the count drops by
				// one for it.
				for (int i = 0; i < comments.size(); i++) {
					LoveComment comment = comments.get(i);

					if (comment.getId().equals(deleteCommentId)) {

						comments.remove(i);

						detailInfo.setCommentCount(detailInfo.getCommentCount() - 1);
						bindDetail(detailInfo);
						break;
					}
				}

				if (this.comments.size() > 0) {
					hideFooter();
				} else {
					showFooter();
				}
				commentAdapter.notifyDataSetChanged();
			} else if (msg.arg1 == 5020) {

				showToast("举报成功");
				
			} else if (msg.arg1 == 5008) {

				showToast((String) msg.obj);
				
				// Other screens learn of the deletion through this broadcast before the activity
				// closes.
				Intent intent = new Intent("love_love_had_delete");
				intent.putExtra("love_love_id", guessId);
				sendBroadcast(intent);
				
				finish();
				
			} else if (msg.arg1 == 5012) {

				showToast((String) msg.obj);
				
			} else if (msg.arg1 == 5022) {

				showToast((String) msg.obj);
				// Marks the request as sent locally, matching what bindDetail shows for status
				// "2".
				detailInfo.setStatus("2");
				answerStatus = 2;
				statusText.setText(R.string.love_love_see_request_sended);

				statusText.setBackgroundResource(R.drawable.bg_ll_sended);
				
			}

			break;
		case 52102:
			
			//评论发送失败时丢掉它待发送的那条
			if (msg.arg2 == 5017) {
				pendingComments.removeAt(0);
			}
			if (bundle == null) {
				showToast("请求失败，请稍后再试...");
				break;
			}
			showToast(bundle.getString("error_msg"));
			//错误信息提示已删除时关闭页面
			if(bundle.getString("error_msg").contains("删除")) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void finishRefresh() {
		pullRefreshList.showFooterClickToLoad();
	}

	@Override
	protected void onViewInit(View parent) {
	}

	@Override
	protected void onRequestSuccess(Object obj, Object otherMsg, Object type, int requestType, int arg2, int id) {
		Message message = new Message();
		message.arg1 = requestType;
		message.arg2 = arg2;
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", (Serializable) obj);
		bundle.putSerializable("other_msg", (Serializable) otherMsg);
		bundle.putSerializable("type", (Serializable) type);
		bundle.putSerializable("id", id);
		message.obj = obj;
		message.setData(bundle);
		message.what = 52101;
		handler.sendMessage(message);
	}
	
	@Override
	protected void loadData() {
		// A single detail request also brings the first comment page, so no separate 5016 call is
		// needed at start.
		pullRefreshList.startRefresh();
		loadDetail(true);
	}

	@Override
	protected void initData() {
		guessId = getIntent().getStringExtra("love_love_id");

		atUsers = new ArrayList<MentionUser>();
		comments = new ArrayList<LoveComment>();
		imageLoader = ImageLoader.getInstance(this);
		pageIndex = 0;
		operationDialog = new CommListviewDialog(this);
		textHelper = new FaceUtil(this);
		
		pendingKey = 0;
		pendingComments = new SparseArray();
		
		userName = UserconfigShareprefence.getString(this, "username");
		dbHelper = new RecentContactsDao(XiehouApplication.getInstance().getDatabase());

		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		vipLevel = sp.getInt("vipLevel", 0);
		// The comment list must exist before the adapter is built around it.
		commentAdapter = new CommentAdapter(this,this, this.comments);
		
		prefs = new UserconfigShareprefence(this);
		shareReceiver = new WechatShareReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xiehou.share.wechat_finish");
		// Registered here and unregistered in onDestroy.
		registerReceiver(shareReceiver, filter);
	}

	@Override
	protected void initViews() {

		leftText.setText(R.string.back);
		titleText.setText("详情");
		rightText.setVisibility(View.GONE);

		title_right_imagebutton.setVisibility(View.VISIBLE);
		title_right_imagebutton.setOnClickListener(this);
		footerView = LayoutInflater.from(this).inflate(R.layout.include_talk_foot, null);
		
		bottomBar = (LinearLayout) findViewById(R.id.talk_ll_bottom);
		bottomBar.setVisibility(View.GONE);
	
		faceButton = (ImageView) findViewById(R.id.talk_iv_face);
		faceButton.setTag(true);
		atButton = (ImageView) findViewById(R.id.talk_iv_at);
		inputEdit = (EditText) findViewById(R.id.talk_et);
		// Same 140-character limit that onActivityResult checks before appending a mention.
		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140)});
		sendButton = (TextView) findViewById(R.id.talk_tv_send);
		facePanel = (ScrollFaceOperation) findViewById(R.id.talk_sfo_detail);
	
		faceButton.setOnClickListener(this);
		atButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		pullRefreshList = (PullToRefreshListViewHead2) findViewById(R.id.talk_lv_multitype);
		initHeader();
		pullRefreshList.setOnItemLongClickListener(new CommentLongClickListener(this));
		pullRefreshList.setonRefreshListener(new RefreshListener2(this));
		pullRefreshList.setOnScrollListener(new ScrollListener2(this));
		pullRefreshList.setAdapter(commentAdapter);
		// The Boolean tag records whether the empty-list footer is attached; showFooter and
		// hideFooter flip it.
		pullRefreshList.setTag(false);
		pullRefreshList.attachFooter();
		pullRefreshList.showFooterLoading();
		
		inputEdit.setOnTouchListener(new EditTouchListener(this));
		inputEdit.addTextChangedListener(new InputWatcher(this));
		sendButton.setEnabled(false);
		
		detailLayout = (LinearLayout) findViewById(R.id.talk_ll_detail);
		detailLayout.setOnClickListener(this);
	
	}
	private void initHeader() {
		headerView = LayoutInflater.from(this).inflate(R.layout.include_lovelove_question, null);
		// The header is set before the adapter is attached.
		pullRefreshList.setHeadView(headerView);
	}
	private void showFooter() {
		// The tag check keeps the footer from being added twice; the list's own footer is detached
		// first.
		if (!(Boolean) pullRefreshList.getTag()) {
			pullRefreshList.setTag(true);
			pullRefreshList.detachFooter();
			pullRefreshList.addFooterView(footerView);
		}
	}

	private void hideFooter() {
		if ((Boolean) pullRefreshList.getTag()) {
			pullRefreshList.setTag(false);
			pullRefreshList.removeFooterView(footerView);
		}
	}
	
	final void deleteGuess() {
		// Only loadDetail sets isBegin, so while a detail load is running this shows a tip and
		// sends nothing.
		if(isBegin){
			showTip(1);
			return;
		}
		showLoading();

		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", userId);
		param.put("loginKey", getLoginKey());
		param.put("lid", guessId);
	
		HttpRequestTask task = new HttpRequestTask(LoveLoveDetailInfoNewModeActivity.this, this, "http://api.service.example/call.do?cmd=guessNew.guessDel");
		task.post(5008, param); 
		
	}

	final void loadComments() {
		
		if(isBegin){
			showTip(1);
			return;
		}
		showLoading();

		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", userId);
		param.put("loginKey", getLoginKey());
		param.put("lid", guessId);
		param.put("opt", "list");
		param.put("order", sortOrder);
		// Continues from the last received comment in the current sort order; the response is
		// handled as 5016.
		param.put("pageEndId", pageEndId);

		HttpRequestTask task = new HttpRequestTask(LoveLoveDetailInfoNewModeActivity.this, LoveLoveDetailInfoNewModeActivity.this, "http://api.service.example/call.do?cmd=guessNew.comment");
		task.post(5016, param);
		
	}

	private void loadDetail(boolean show) {
		
		if(isBegin){
			showTip(1);
			return;
		}

		// Set here and cleared by the next message handleUiMessage processes.
		isBegin = true;
		
		pageIndex++;
		
		Map<String, String> param = new HashMap<String, String>();
		// Unlike the other requests, the detail request carries no login key.
		param.put("uid", userId);
		param.put("opt", "detail");
		param.put("lid", guessId);
		
		HttpRequestTask task = new HttpRequestTask(LoveLoveDetailInfoNewModeActivity.this, this, "http://api.service.example/call.do?cmd=guessNew.guessList");
		task.post(5019, param); 
	
	}

	private void deleteComment(String commentId) {
		
		if(isBegin){
			showTip(1);
			return;
		}
		
		showLoading();

		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", userId);
		param.put("loginKey", getLoginKey());
		param.put("lid", guessId);
		param.put("id", commentId);
		param.put("opt", "del");
	
		HttpRequestTask task = new HttpRequestTask(LoveLoveDetailInfoNewModeActivity.this, this, "http://api.service.example/call.do?cmd=guessNew.comment"); 
		task.post(5018, param);
		
	}

	static void deleteComment(LoveLoveDetailInfoNewModeActivity activity, String commentId) {
		activity.deleteComment(commentId);
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("id", -1);
		// detailInfo is null if the detail never loaded; the fixed id of -1 and the result code
		// 1211 go back to the caller.
		intent.putExtra("info", detailInfo);
		intent.putExtra("type", true);
		setResult(1211, intent);
		super.onBackPressed();
	}
	
	@Override
	public void onFaceDelete() {
		
		super.onFaceDelete();
		// A synthetic DEL key press lets the EditText delete at the caret just as a keyboard
		// would.
		inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shareReceiver != null) {
			unregisterReceiver(shareReceiver);
		}
	}
	
}
