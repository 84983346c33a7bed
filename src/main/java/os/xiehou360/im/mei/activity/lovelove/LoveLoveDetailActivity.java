/*
 * Shows one love-love entry in one of three modes picked by the "ll_show_mod" extra: "question"
 * lists the answer options, "result" lists all answers for the current user, and "detail" shows
 * one answer opened from a new message. onCreate picks the layout by mode, then builds the
 * handler, reads the intent data and wires the views, and that last step starts the mode's server
 * request. Each HttpRequestTask reports back to onSuccess or onError, which only pack the result
 * into a Message for DetailHandler. Sharing goes through ShareDialog to CommShareActivity under
 * request code 1317, and a successful return triggers submitShare.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.ChatActivity;
import os.xiehou360.im.mei.activity.CommShareActivity;
import os.xiehou360.im.mei.activity.marry.MarryDiaryImageActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import com.cn.nortenex.andengine.entity.HttpRequestTask;
import com.cn.nortenex.andengine.entity.NetworkCallback;
import com.cn.nortenex.andengine.model.QuestionInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

/**
 * 详情,包括问题页面和答案页面
 * 
 */
public class LoveLoveDetailActivity extends BaseActivity implements
		View.OnClickListener, NetworkCallback {
	/**
	 * Zero-based position of the current question; showQuestion shows it plus one, so index 0
	 * reads as question 1.
	 */
	int  questionIndex = 0;
	/**
	 * Holds "question", "result" or "detail"; onCreate, initViews and onClick all branch on it.
	 */
	private String showMode;
	String loveId;
	String imageUrl = "";
	String imageUrlOrg = "";
	ImageView questionImage, userImage;//问题图片，用户头像

	AnswerAdapter answerAdapter;
	ResultAdapter resultAdapter;

	private ListView answerListView;
	UserInfo userInfo = null;
	TextView questionText;
	TextView noticeText;
	private FrameLayout resultLayout;//答案列表的框框
	Handler handler;

	StringBuilder answerBuilder = new StringBuilder();
	StringBuilder optionBuilder = new StringBuilder();
	private String msgId = "";
	String shareText = "";
	List questionList;
	List answerList;

	/**
	 * Application share mode copied in onCreate, before shareToWeixin can overwrite the
	 * application value with 5.
	 */
	int savedShareMode;
	private ShareResultReceiver shareReceiver;
	ShareDialog shareDialog;

	/**
	 * Shows the share-reward tip under the share row only once: the preference flag defaults to
	 * true and is set to false after the first showing. The popup is offset a quarter of the row's
	 * width to the right and 5 pixels down.
	 */
	final void showShareTip() {
		UserconfigShareprefence util = UserconfigShareprefence.getInstance(this);
	       LinearLayout shareLayout = (LinearLayout) findViewById(R.id.ll_ll_share);
	        if (util.getBoolean("love_love_is_detail_first", true)) {
	        	TipPopup popup = new TipPopup(this, 2, "分享奖励50魔豆（每天限1次）");
		           popup .update();
		           popup.showAsDropDown(shareLayout, shareLayout.getWidth() / 4, 5);
		           util.putBoolean("love_love_is_detail_first",false);
	        }
	}

	/**
	 * 显示问题
	 * @param question
	 */
	void showQuestion(QuestionInfo question) {
		titleText.setText(getString(R.string.love_love_question_index, questionIndex + 1));
		// Options arrive as one string joined by the literal sequence ~$^, escaped because $ and ^
		// are regex anchors; "A~$^B~$^C" gives three items, and split drops trailing empty items.
		String[] items = question.getAnswers().split(
				"\\~\\$\\^");
		answerAdapter.setAnswers(items);
	}

	/**
	 * 加载回答列表
	 * @param uid 用户id
	 */
	private void loadAnswerList(String uid) {
		// The loading dialog goes up before the request; the reply comes back through onSuccess or
		// onError, since this activity is passed as the callback.
		showLoadingDialog();
		HttpRequestTask mv = new HttpRequestTask(this, this,
				"http://mob.service.example/call.do?cmd=guess.listGuess");
		mv.loadResults(uid, loveId);
	}

	/**
	 * 提交回答
	 * @param i 回答内容
	 */
	void submitAnswer(Map i) {
		// The map goes to the task as the caller built it; the reply arrives through onSuccess or
		// onError like every other request here.
		showLoadingDialog(R.string.loading_data, "数据加载中...");
		HttpRequestTask mv = new HttpRequestTask(this, this,
				"http://mob.service.example/call.do?cmd=guess.addAnswer");
		mv.addAnswer(i);

	}

	private void initHandler() {
		// Must run before any request is made, because onSuccess and onError post to this handler.
		handler = new DetailHandler(this);
	}

	/**
	 * 加载问题
	 */
	private void loadQuestion() {
		// Same command as loadAnswerList but through loadQuestions, passing the current uid and
		// loveId.
		showLoadingDialog();
		HttpRequestTask mv = new HttpRequestTask(this, this,
				"http://mob.service.example/call.do?cmd=guess.listGuess");
		mv.loadQuestions(getUid(), loveId);
	}

	private void initViews() {
		initTitleBar();
		questionImage = (ImageView) findViewById(R.id.iv_ll_image);

		userImage = (ImageView) findViewById(R.id.iv_usrimg);
		userImage.setOnClickListener(this);

		answerListView = (ListView) findViewById(R.id.lv_ll_answer);
		
		questionImage.setOnClickListener(this);
		// Forces the question image to a square of imageSize on each side before the loader fills
		// it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize, imageSize);
		questionImage.setLayoutParams(params);
		ImageLoader.getInstance(this).displayImage(imageUrl, questionImage,
				R.drawable.img_default);
		Log.i("---mImageUrl", imageUrl);
		Log.i("---mImageUrlOrg", imageUrlOrg);

		questionText = (TextView) findViewById(R.id.tv_ll_question);
		resultLayout = (FrameLayout) findViewById(R.id.fl_ll_result);
		noticeText = (TextView) findViewById(R.id.tv_ll_notice);
		

		// Hidden by default; only the detail branch below shows it again.
		shareButton.setVisibility(View.GONE);
		backButton.setOnClickListener(this);

		// The three mode checks are separate ifs, but the strings differ, so exactly one branch
		// runs for a known mode and each starts its own request.
		if ("question".equals(showMode)) {
			//问题的内容
			titleText.setText("问题");
			loadQuestion();
			backButton.setText(R.string.back);
			resultLayout.setVisibility(View.GONE);
			questionText.setVisibility(View.VISIBLE);
			answerListView.setOnItemClickListener(new AnswerItemClickListener(this));
			answerListView.setAdapter(answerAdapter);//答案列表

		}
		// Result mode: the back button reads close with its icon removed, and the list uses
		// resultAdapter instead of the answer options.
		if ("result".equals(showMode)) {//显示全部的答案
			loadAnswerList(String.valueOf(getUid()));
			backButton.setText(R.string.close);
			backButton
					.setCompoundDrawables(null, null, null, null);
			titleText.setText(R.string.love_love_answer_notice);
			shareButton.setVisibility(View.GONE);
			shareButton.setText(R.string.share);
			shareButton.setOnClickListener(this);//查看全部回复，底部按钮：分享
			questionImage.setOnClickListener(this);

			resultLayout.setVisibility(View.VISIBLE);
			questionText.setVisibility(View.GONE);

			answerListView.setAdapter(resultAdapter);//回答
			findViewById(R.id.ll_ll_share).setOnClickListener(this);
			findViewById(R.id.ll_ll_chat).setOnClickListener(this);
		}
		// Detail mode: the answerer's name, answer id, message id and head image all come from the
		// intent; msgId is later forwarded to LoveLoveAllInfoActivity.
		if ("detail".equals(showMode)) {//点击新消息，显示全部的答案
			backButton.setText(R.string.back);
			String uName = getIntent().getStringExtra("lianlian_uname");
			String id = getIntent().getStringExtra("love_love_answer_id");
			msgId = getIntent().getStringExtra("msg_id");
			loadDetail(id);
			titleText.setText(getString(R.string.love_love_whos_answer, uName));
			resultLayout.setVisibility(View.VISIBLE);
			questionText.setVisibility(View.GONE);

			shareButton.setVisibility(View.VISIBLE);
			shareButton.setText(R.string.love_love_detail_notice);
			backButton.setOnClickListener(this);
			shareButton.setOnClickListener(this);

			String usrimg = getIntent().getStringExtra("lianlian_usrimg");
			ImageLoader.getInstance(this).displayHeadImage(usrimg, userImage);
			answerListView.setAdapter(resultAdapter);
			findViewById(R.id.ll_ll_chat).setOnClickListener(this);
			findViewById(R.id.ll_ll_share).setOnClickListener(this);
		}

	}

	/**
	 * 加载对应answerId的答案
	 * @param answerId 答案id
	 */
	private void loadDetail(String answerId) {
		// Requests one answer by its id within the current loveId.
		showLoadingDialog();
		HttpRequestTask mv = new HttpRequestTask(this, this,
				"http://mob.service.example/call.do?cmd=guess.listGuess");
		mv.loadAnswerDetail(answerId, loveId);
	}

	private void initData() {
		// The adapters are built here so initViews can attach them; loveId and the image URLs read
		// here feed every request and share link.
		resultAdapter = new ResultAdapter(this);
		answerAdapter = new AnswerAdapter(this);
		loveId = getIntent().getStringExtra("love_love_id");
		imageUrl = getIntent().getStringExtra("love_love_image_url");
		imageUrlOrg = getIntent().getStringExtra("love_love_image_url_org");
	}

	/**
	 * Reports a finished share to the server with uid and session key; onActivityResult calls this
	 * only when a share returns RESULT_OK.
	 */
	final void submitShare() {
		HttpRequestTask mv = new HttpRequestTask(this, this,
				"http://mob.service.example/call.do?cmd=guess.share");
		mv.addShare(getUid(), getSessionKey());
	}

	private void showShareDialog() {
		 // A new dialog is built on every call and shown at bottom center, anchored to the title's
		 // right image button.
		 shareDialog = new ShareDialog(this,
				new ShareDialogListener(this),"分享");
		shareDialog.showAtLocation(
				findViewById(R.id.title_right_imagebutton), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				0);
	}

	/**
	 * Weixin is the only share that also sets the application-wide shareMode, to 5, before
	 * launching.
	 */
	final void shareToWeixin() {
		XiehouApplication.getInstance().shareMode = 5;
		Intent intent = new Intent(this, CommShareActivity.class);
		intent.putExtra("share_content", shareText);
		intent.putExtra("share_image", imageUrl);
		intent
		.putExtra(
				"share_link",
				"http://www.portal.example/event/share/share_lianai40_lianlian.jsp?lid="
						+ loveId
						+ "&phoneSys=android&shareType=bieren&shareTo=weixin&from=1");
		intent.putExtra("share_title", shareText);
		intent.putExtra("share_type",2);
		intent.putExtra("share_from",true);
		// All three share methods use request code 1317, so onActivityResult handles them alike.
		startActivityForResult(intent, 1317); 
	}

	final void shareToWeibo() {
		Intent intent = new Intent(this, CommShareActivity.class);
		// Weibo content gets an appended mention, and only this share passes the share_award flag.
		intent.putExtra("share_content", shareText+" @示例官微  ");
		intent.putExtra("share_image", imageUrl);
		intent.putExtra(
				"share_link",
				"http://mob.service.example/event/share/share_lianai40_lianlian.jsp?lid="
						+ loveId
						+ "&phoneSys=android&shareType=bieren&shareTo=weibo&from=2");
		intent.putExtra("share_title", shareText);
		intent.putExtra("share_type",3);
		intent.putExtra("share_award",true);
		intent.putExtra("share_from",true);
		startActivityForResult(intent, 1317);
	}

	final void shareToQq() {//跳转QQ分享
		Intent intent = new Intent(this, CommShareActivity.class);
		// QQ share sends empty content and carries the text only as the title.
		intent.putExtra("share_content", "");
		intent.putExtra("share_image", imageUrl);
		intent.putExtra(
				"share_link",
				"http://mob.service.example/event/share/share_lianai40_lianlian.jsp?lid="
						+ loveId
						+ "&phoneSys=android&shareType=bieren&shareTo=qq&from=3");
		intent.putExtra("share_title", shareText);
		intent.putExtra("share_type",5);
		intent.putExtra("share_from",true);
		startActivityForResult(intent, 1317);
	}


	@Override
	public void onSuccess(Object mv, Object kv, Object gv,
			int fv, int ov, int sdv) {
		// Leaves the UI work to the handler: what carries fv, obj the main result and the bundle
		// the two extra objects, which must be Serializable or null or the cast throws.
		Message msg = new Message();
		msg.what = fv;
		msg.obj = mv;
		Bundle bd = new Bundle();
		bd.putSerializable("other_msg", (Serializable) kv);
		bd.putSerializable("other2_msg", (Serializable) gv);
		msg.setData(bd);
		handler.sendMessage(msg);
	}

	@Override
	public void onError(String ofdv, int gtrv, int hgeb) {
		Message msg = new Message();
		// Errors use the fixed what 100000, with the code in arg1 and the message in obj; the
		// third argument is not forwarded.
		msg.what = 100000;
		msg.arg1 = gtrv;
		msg.obj = ofdv;
		handler.sendMessage(msg);
	}

	@Override
	protected void onActivityResult(int ghrest, int gjes, Intent tr) {
		super.onActivityResult(ghrest, gjes, tr);
		// Request 1 is LoveLoveAllInfoActivity; when it returns OK, this screen also returns OK
		// and closes.
		if (ghrest == 1 && gjes == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		// Request 1317 comes from the share methods; only a successful share is reported.
		if (ghrest==1317&&gjes==RESULT_OK) {
				submitShare();
		}
	}

	@Override
	public void onClick(View gdfs) {
		switch (gdfs.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			// In result mode the right title button opens sharing; in the other modes it opens
			// LoveLoveAllInfoActivity under request code 1, which onActivityResult handles.
			if (showMode != null && "result".equals(showMode)) {//点击分享
				showShareDialog();
			} else {
				Intent itland = new Intent(this, LoveLoveAllInfoActivity.class);
				itland.putExtra("ll_lid", loveId);
				itland.putExtra("msg_id", msgId);
				itland.putExtra("love_love_image_url", imageUrl);
				itland.putExtra("love_love_image_url_org", imageUrlOrg);
				startActivityForResult(itland, 1);
			}
			break;
		case R.id.iv_ll_image:
			Intent iprl = new Intent(this, MarryDiaryImageActivity.class);
			// A null or empty original URL becomes an empty string before it is passed as
			// imageBig.
			if ("".equals(imageUrlOrg)||imageUrlOrg==null) {
				imageUrlOrg="";
			}
			iprl.putExtra("index", 0);
			iprl.putExtra("save", false);
			iprl.putExtra("imageBig", imageUrlOrg);
			iprl.putExtra("imageSmall", imageUrl);
			iprl.putExtra("talk", true);
			startActivity(iprl);
			break;
		case R.id.iv_usrimg://点击头像
			if (userInfo != null) {
				// Compares the answerer's uid with the current uid as strings to choose the own
				// profile page or the other-user page.
				if (userInfo.getUid().equals(String.valueOf(getUid()))) {
					Intent ityish = new Intent(this,
							UserInfoSelfActivity.class);
					startActivity(ityish);
				} else {
					Intent iymyh = new Intent(this,
							UserInfoOtherActivity.class);
					iymyh.putExtra("userInfo", userInfo);
					startActivity(iymyh);
				}
			}
			break;
		case R.id.tv_usrimg://点击用户名
			// Does nothing while userInfo is null.
			if (userInfo != null) {
				Intent goood = new Intent(this,ChatActivity.class);
				goood.putExtra("uid", userInfo.getUid());
				goood.putExtra("name", userInfo.getName());
				goood.putExtra("head", userInfo.getHead());
				goood.putExtra("dis", userInfo.getDistance());
				goood.putExtra("vipLevel", userInfo.getVipLevel());
				startActivity(goood);
			}
			break;
		case R.id.ll_ll_share:
			showShareDialog();
			break;
		case R.id.ll_ll_chat:
			if (userInfo != null) {
				Intent goood = new Intent(this,ChatActivity.class);
				goood.putExtra("uid", userInfo.getUid());
				goood.putExtra("name", userInfo.getName());
				goood.putExtra("head", userInfo.getHead());
				goood.putExtra("dis", userInfo.getDistance());
				goood.putExtra("vipLevel", userInfo.getVipLevel());
				startActivity(goood);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The mode must be read first, since it decides which of the two layouts is inflated.
		showMode = getIntent().getStringExtra("ll_show_mod");
		if ("question".equals(showMode)) {
			setContentView(R.layout.activity_lovelove_detail);
		}
		if ("result".equals(showMode) || "detail".equals(showMode)) {//result是全部答案，detail是点开新回复后的全部答案
			setContentView(R.layout.activity_lovelove_detail_result);
			// When opened from a message, the share row is hidden.
			if ("msg".equals(getIntent().
					getSerializableExtra("lianlian_from"))) {
				findViewById(R.id.ll_ll_share).setVisibility(View.GONE);
			}
		}

		// Order matters: the handler must exist before initViews starts a request, and initData
		// must build the adapters and read loveId before initViews uses them.
		initHandler();
		initData();
		initViews();

		savedShareMode = XiehouApplication.getInstance().shareMode;
		

		// Listens for the Weixin share-finish broadcast; the receiver is unregistered in
		// onDestroy.
		shareReceiver = new ShareResultReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xiehou.share.wechat_finish");
		registerReceiver(shareReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shareReceiver != null) {
			unregisterReceiver(shareReceiver);
		}
	}

}
