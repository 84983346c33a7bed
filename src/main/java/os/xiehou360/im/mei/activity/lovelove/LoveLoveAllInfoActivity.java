/*
 * Shows the details of one guess item and offers sharing, viewing the image and deleting. onCreate
 * reads the item id, image url and message ids from the intent, builds the views and requests the
 * details, then records the app's shareType and registers a receiver for a share-finish broadcast,
 * which onDestroy removes. Every network result, success or error, is passed to the handler as a
 * Message with what 52101 or 52102. Each share method opens CommShareActivity with request code
 * 1317, and when that returns RESULT_OK, reportShare tells the server. Deleting goes through
 * confirmDelete's dialog before deleteGuess posts the request.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.cn.nortenex.andengine.entity.NetworkCallback;
import com.cn.nortenex.andengine.entity.ApiRequestTask;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.CommShareActivity;
import os.xiehou360.im.mei.activity.marry.MarryDiaryImageActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.MyListview;

/**
 * 恋恋详情页面{@code LoveLoveAllInfoActivity.java}<br>
 * 
 */
public class LoveLoveAllInfoActivity extends BaseActivity implements View.OnClickListener, NetworkCallback {

	TextView timeText, answerCountText;

	ImageView imageView;

	ListView questionList;

	MyListview answerList;

	QuestionAdapter questionAdapter;

	AnswerAdapter2 answerAdapter;

	Handler handler;

	private FrameLayout contentLayout;

	/**
	 * Must run before loadAnswers, because it sets the answerId that the request sends. fromMsg is
	 * false unless the intent sets "from_msg".
	 */
	private void initData() {
		questionAdapter = new QuestionAdapter(this);
		answerAdapter = new AnswerAdapter2(this);
		answerId = getIntent().getStringExtra("");
		imageUrl = getIntent().getStringExtra("love_love_image_url");
		msgId = getIntent().getStringExtra("msg_id");
		fromMsg = getIntent().getBooleanExtra("from_msg", false);
	}

	/**
	 * Shows a loading dialog and requests the details by GET. The "from"="msg" parameter is added
	 * only when the page was opened with from_msg set.
	 */
	void loadAnswers(String id) {
		showLoadingDialog();
		Map param = new HashMap();
		param.put("uid", getUid());
		param.put("", id);
		param.put("opt", "detail");
		param.put("pageEndId", pageEndId);
		if (fromMsg) {
			param.put("from", "msg");
		}
		/* 请求数据 */
		new ApiRequestTask(this, this, "http://api.example/call.do?cmd=guess.listGuess").get(param);

	}

	/**
	 * Sent as pageEndId with each detail request; it starts at "0".
	 */
	String pageEndId = "0";

	/**
	 * Makes a new popup on every call, passing isSurprise to its callback, and shows it at the
	 * bottom centre of the window that holds btn_share.
	 */
	private void showSharePopup(boolean isSurprise) {
		sharePopup = new ShareDialog(LoveLoveAllInfoActivity.this, new ShareCallback2(this, isSurprise), "");
		sharePopup.showAtLocation(findViewById(R.id.btn_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	String bigImageUrl;

	ShareDialog sharePopup;

	String answerId;

	String msgId;

	CommDialog deleteDialog;

	/**
	 * Posts the delete for answerId with uid and loginKey. The response comes back through
	 * onSuccess or onError like every other request here.
	 */
	final void deleteGuess() {
		showLoadingDialog();
		Map param = new HashMap();
		param.put("uid", getUid());
		param.put("loginKey", getLoginKey());
		param.put("", answerId);
		/* 请求数据 */
		new ApiRequestTask(this, this, "http://api.example/call.do?cmd=guess.delGuess").post(param);
	}

	@Override
	public void onSuccess(Object rst, Object arg, Object msg, int code, int responseCode, int dataCount) {
		Message message = new Message();
		message.what = 52101;
		message.arg1 = code;
		message.arg2 = responseCode;
		message.obj = rst;

		Bundle bundle = new Bundle();
		bundle.putSerializable("other_msg", (Serializable) arg);
		bundle.putSerializable("other2_msg", (Serializable) msg);
		bundle.putInt("", dataCount);
		message.setData(bundle);

		handler.sendMessage(message);
	}

	@Override
	public void onError(String rstMsg, int code, int responseCode) {
		Message message = new Message();
		message.what = 52102;
		message.arg1 = code;
		message.arg2 = responseCode;
		message.obj = rstMsg;
		handler.sendMessage(message);
	}

	private boolean fromMsg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lovelove_all);
		initHandler();
		initData();
		initViews();
		loadAnswers(answerId);
		savedShareType = XiehouApplication.getInstance().shareType;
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

	int savedShareType;

	private ShareResultReceiver shareReceiver;

	/**
	 * setTitleBar must come first so the title views exist. The image frame is made square at the
	 * screen width, e.g. 1080 px wide gives 1080 × 1080.
	 */
	private void initViews() {
		setTitleBar();
		scrollView = (ScrollView) findViewById(R.id.sv_ll_all);
		contentLayout = (FrameLayout) findViewById(R.id.fl);
		backText.setText(R.string.back);
		titleText.setText(R.string.love_love_detail);
		rightText.setVisibility(View.GONE);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setImageResource(R.drawable.icon_more);
		backText.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		answerCountText = (TextView) findViewById(R.id.tv_ans_count);
		timeText = (TextView) findViewById(R.id.tv_ll_time);
		answerList = (MyListview) findViewById(R.id.lv_ll_answer);
		questionList = (ListView) findViewById(R.id.lv_ll_question);
		imageView = (ImageView) findViewById(R.id.iv_ll_image);
		imageView.setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
		scrollView.setOnTouchListener(new ScrollTouchListener(this));
	}

	ScrollView scrollView;

	/**
	 * isSurprise picks the result-page link and title ("xuanyao"); false picks the challenge link
	 * and title ("fabu"). The content is empty in both cases, share_type is 5, and the result
	 * returns under 1317.
	 */
	void shareToQq(boolean isSurprise) {
		Intent intent = new Intent(this, CommShareActivity.class);
		if (isSurprise) {
			intent.putExtra("share_content", "");// 空的内容
			intent.putExtra("share_image", imageUrl);
			intent.putExtra("share_link", "http://api.example/event/share/share_lianai40_lianlian_rs.jsp?" + "lid=" + answerId
					+ "&phoneSys=android&shareType=xuanyao&shareTo=qq&from=3");
			intent.putExtra("share_title", shareTitleSurprise);
		} else {
			intent.putExtra("share_content", "");
			intent.putExtra("share_image", imageUrl);
			intent.putExtra("share_link", "http://api.example/event/share/share_lianai40_lianlian.jsp?" + "lid=" + answerId
					+ "&phoneSys=android&shareType=fabu&shareTo=qq&from=3");
			intent.putExtra("share_title", shareTitleChallenge);
		}
		intent.putExtra("share_type", 5);
		intent.putExtra("share_from", true);
		startActivityForResult(intent, 1317);
	}

	String imageUrl;

	private String shareTitleSurprise = "惊恐！原来我在大家眼里是这样啊！";
	private String shareTitleChallenge = "3个问题就能知道你多了解我，不信来试试！";

	/**
	 * Sets the app-wide shareType to 5 before launching. Unlike the other two share methods, the
	 * share text repeats the chosen title, and the link host differs. share_type is 2.
	 */
	void shareToWeChat(boolean isSurprise) {
		Intent intent = new Intent(this, CommShareActivity.class);
		XiehouApplication.getInstance().shareType = 5;
		if (isSurprise) {
			intent.putExtra("share_content", shareTitleSurprise);// 默认的内容
			intent.putExtra("share_image", imageUrl);
			intent.putExtra("share_link", "http://web.example/event/share/share_lianai40_lianlian_rs.jsp?" + "lid=" + answerId
					+ "&phoneSys=android&shareType=xuanyao&shareTo=weixin&from=1");
			intent.putExtra("share_title", shareTitleSurprise);
		} else {
			intent.putExtra("share_content", shareTitleChallenge);
			intent.putExtra("share_image", imageUrl);
			intent.putExtra("share_link", "http://web.example/event/share/share_lianai40_lianlian.jsp?" + "lid=" + answerId
					+ "&phoneSys=android&shareType=fabu&shareTo=weixin&from=1");
			intent.putExtra("share_title", shareTitleChallenge);
		}
		intent.putExtra("share_type", 2);
		intent.putExtra("share_from", true);
		startActivityForResult(intent, 1317);
	}

	/**
	 * Same choice of link and title as the other share methods, with share_type 3; it alone also
	 * sets share_award.
	 */
	void shareToWeibo(boolean isSurprise) {
		Intent intent = new Intent(this, CommShareActivity.class);
		if (isSurprise) {
			intent.putExtra("share_content", shareTitleSurprise + "");// 默认的内容
			intent.putExtra("share_image", imageUrl);
			intent.putExtra("share_link", "http://api.example/event/share/share_lianai40_lianlian_rs.jsp?" + "lid=" + answerId
					+ "&phoneSys=android&shareType=xuanyao&shareTo=weibo&from=2");
			intent.putExtra("share_title", shareTitleSurprise);
		} else {
			intent.putExtra("share_content", shareTitleChallenge + "");// 默认的内容
				intent.putExtra("share_image", imageUrl);
				intent.putExtra("share_link", "http://api.example/event/share/share_lianai40_lianlian.jsp?" + "lid=" + answerId
						+ "&phoneSys=android&shareType=fabu&shareTo=weibo&from=2");
			intent.putExtra("share_title", shareTitleChallenge);
		}
		intent.putExtra("share_type", 3);// 发送到微博
		intent.putExtra("share_award", true);
		intent.putExtra("share_from", true);
		startActivityForResult(intent, 1317);
	}

	/**
	 * Sends only uid and loginKey through postWithLogin; the reply goes to onSuccess or onError.
	 */
	void reportShare() {
		/* 请求数据 */
		new ApiRequestTask(this, this, "http://api.example/call.do?cmd=guess.share").postWithLogin(getUid(), getLoginKey());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 如果返回来是成功的，分享success
		if (requestCode == 1317 && resultCode == RESULT_OK) {
			reportShare();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.title_right_imagebutton:
			showListDialog();
			break;
		case R.id.iv_ll_image:
			if (!isRequesting) {
				Intent intent = new Intent(this, MarryDiaryImageActivity.class);
				intent.putExtra("index", 0);
				intent.putExtra("save", false);
				intent.putExtra("imageBig", bigImageUrl);
				intent.putExtra("imageSmall", imageUrl);
				intent.putExtra("talk", true);
				startActivity(intent);
			}
			break;
		case R.id.btn_share:
			showSharePopup(true);
			break;
		case R.id.title_left_tv:
			finish();
			break;
		default:
			break;
		}
	}

	CommListviewDialog listDialog;

	/**
	 * One dialog is reused, but its items and listener are set again on each call.
	 */
	private void showListDialog() {
		if (listDialog == null) {
			listDialog = new CommListviewDialog(LoveLoveAllInfoActivity.this);
		}
		String[] items = { "", "" };
		listDialog.setItems(items, R.string.operation);
		listDialog.setOnItemListener(new ListDialogItemListener(this));

	}

	private void initHandler() {
		handler = new AllInfoHandler(this);
	}

	/**
	 * One delete dialog is reused; the confirm and cancel listeners are new on each call.
	 */
	final void confirmDelete() {
		if (deleteDialog == null) {
			deleteDialog = new CommDialog(this);
		}
		deleteDialog.showConfirm(new DeleteConfirmListener(this), null, "确定要删除？", getString(R.string.confirm), new DeleteCancelListener(this),
				getString(R.string.cancel));
	}
}
