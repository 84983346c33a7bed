/*
 * A screen for publishing a guess: the user picks three questions with answers, picks an image and
 * toggles share targets, then commits to a server. onCreate reads the share text and two image
 * URLs from the intent, then sets up the WeChat API, the QQ auth helper, the token store, the
 * handler and the views. The question picker returns through onActivityResult request 101 and
 * fills the shared questions, answers and selables state. Commit joins that state in submitGuess
 * and posts it, and the request listener methods forward each reply to uiHandler as a message.
 * shareType is set by the share flows and tells onActivityResult where to forward third-party
 * results.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortenex.andengine.entity.RequestListener;
import com.cn.nortenex.andengine.model.Question;
import com.cn.nortenex.andengine.entity.PostRequest;
import com.bitmap.lib.cache.AsyncImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.android.auth.AuthListener;
import os.android.auth.AuthResult;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.image.ImagePicker;
import os.xiehou360.im.mei.share.AuthHelper;
import os.xiehou360.im.mei.share.ShareHelper;
import os.xiehou360.im.mei.share.ShareListener;
import os.xiehou360.im.mei.share.WeiboAuthTask;
import os.xiehou360.im.mei.util.DialogUtils;
import os.xiehou360.im.mei.util.StatsEvent;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.wxapi.WXEntryActivity;
import os.xiehou360.im.mei.wxapi.WechatShareTask;

/**
 * 
 * 爱爱  发布 
 *
 */
public class LoveLovePublishActivity extends WXEntryActivity implements
		View.OnClickListener, RequestListener, AuthListener {

	private TextView pyq_tv, weibo_tv, qzone_tv;// 朋友圈, 微博, qq空间
	private IWXAPI wxApi;// 微信api

	/**
	 * Shared preference instance that holds the Weibo token and expiry; kept apart from
	 * preferenceHelper, which only records stats events.
	 */
	private UserconfigShareprefence tokenStore;
	private AuthHelper qqLoginHelper;
	private String qqAccessToken, qqOpenId, qqExpiresIn;
	private String weiboToken, weiboExpiresIn;
	/**
	 * Publish id put into the Weibo share link and passed to shareToQq once QQ auth completes.
	 */
	String lovePublishId;
	private ListView publishLv;
	private String wechatShareUrl;
	String weiboShareUrl;
	String qqShareUrl;
	private UserconfigShareprefence preferenceHelper;
	private ShareResultReceiver shareResultReceiver;

	ImageView loveloveImageImageView;
	String otherMsg;
	String imgurl;
	String imgurl_show;
	Handler uiHandler;
	/**
	 * Last share flow started: 2 for WeChat, 3 for Weibo, 5 for QQ; onActivityResult forwards to
	 * the QQ auth client only while it is 5.
	 */
	int shareType;
	CommListviewDialog headCommListviewDialog;
	ImagePicker bitmapProcess;
	private LinearLayout addQuestionLayout;// 添加问题
	private QuestionAdapter questionAdapter;// 问题适配器
	/**
	 * Holds only the questions really picked, never placeholder rows, so its size is what the
	 * commit check relies on.
	 */
	private List questions = new ArrayList();// 三个问题的实体
	private String[] answers = new String[3];// 三个问题的答案
	private String[] selables = new String[3];// 三个问题的选项
	/**
	 * Share toggles; in this class they only switch icons and set shareType.
	 */
	boolean toPyq = false, toWeibo = false, toQqzone = false;

	private ShareListener createLoginCallback(int type) {
		// The type tells TokenCallback which flow it serves: 1 for Weibo login and share, 2 for QQ
		// share.
		return new TokenCallback(this, type);
	}

	private void initHandler() {
		uiHandler = new UiHandler(this);
	}

	private void showToast(String msg) {
		DialogUtils.showProgress(this, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * reset sina weibo token and log in again
	 */
	final void clearWeiboToken() {
		// With the token emptied, the ensureWeiboLogin call below always starts a fresh
		// WeiboAuthTask instead of reusing a stored token.
		weiboToken = "";
		tokenStore.putString("token", weiboToken);
		tokenStore.putLong("expires_in", 0L);
		shareType = 3;
		ensureWeiboLogin();
	}

	/**
	 * 分享到微信
	 */
	final void shareToWechat(String publishId) {
		shareType = 2;
		// The link carries the publish id as lid; the same fixed text serves as both title and
		// description, and imgurl is the thumbnail.
		wechatShareUrl = "http://mob.app.example/event/share/share_guess.jsp?lid="
				+ publishId
				+ "&phoneSys=android&shareType=fabu&shareTo=weixin&from=1";
		WechatShareTask shareTask = new WechatShareTask(this,
				"3个问题就能知道你多了解我，不信来试试！", wechatShareUrl,
				"3个问题就能知道你多了解我，不信来试试！", imgurl);
		shareTask.execute(true);
	}

	/**
	 * 登录qq
	 */
	final void startQqLogin() {
		shareType = 5;
		// Replaces the helper made in onCreate, so later auth results reach this new instance's
		// client.
		qqLoginHelper = new AuthHelper(this, this);
		qqLoginHelper.login();
	}

	/**
	 * 分享到qq
	 */
	final void shareToQq(String publishId) {
		shareType = 5;
		UserconfigShareprefence prefs = UserconfigShareprefence.getInstance(this);
		qqAccessToken = prefs.getString("token", "");
		// The stored value is an absolute deadline in milliseconds (see onAuthComplete case 25),
		// so this gives the remaining seconds, negative once it has passed.
		qqExpiresIn = String.valueOf((prefs.getLong("expires_in", 0L)
				- System.currentTimeMillis()) / 1000L);
		qqOpenId = prefs.getString("openid", "");
		qqShareUrl = "http://mob.app.example/event/share/share_guess.jsp?lid="
				+ publishId
				+ "&phoneSys=android&shareType=fabu&shareTo=qq&from=3";
		// With no token, log in first; onAuthComplete case 25 stores the result and calls back
		// into this method.
		if (qqAccessToken == null || qqAccessToken.equals("")) {
			qqLoginHelper.login();
		} else {
			// The seconds are divided by 1000 again before the sign test. Example: a deadline
			// 2,500,000 ms ahead gives "2500", then 2, so sharing goes ahead; one 3,000,000 ms
			// past gives -3 and forces a new login.
			long time = Long.parseLong(qqExpiresIn);
			time = time / 1000;
			if (time < 0) {
				showMessage("失效");
				qqLoginHelper.login();
			} else {
				// The remaining seconds string, not the stored deadline, is what goes to the share
				// call.
				qqLoginHelper.share(qqAccessToken, qqExpiresIn, qqOpenId,
						"3个问题就能知道你多了解我，不信来试试！", "", otherMsg, "",
						createLoginCallback(2),
						qqShareUrl);
			}
		}
	}

	/**
	 * 登录sina
	 */
	final void ensureWeiboLogin() {
		shareType = 3;
		weiboToken = tokenStore.getString("token", "");
		// A long turned into a string is never empty, so in practice only the token decides this
		// first test.
		weiboExpiresIn = String.valueOf(tokenStore.getLong("expires_in", 0L));
		if (!StringUtils.isNotEmpty(weiboToken)
				|| !StringUtils.isNotEmpty(weiboExpiresIn)) {
			WeiboAuthTask task = new WeiboAuthTask(this, this);
			task.authorize(createLoginCallback(1));
		} else {
			ShareHelper helper = ShareHelper.getInstance(this);
			// A stored token can still be stale; isTokenValid judges it against the stored expiry
			// before a share is tried.
			if (!helper.isTokenValid(weiboToken, weiboExpiresIn)) {
				WeiboAuthTask task = new WeiboAuthTask(this, this);
				task.authorize(createLoginCallback(1));
			} else {
				shareToWeibo();
			}
		}
	}

	/**
	 * 分享到新浪微博
	 */
	private void shareToWeibo() {
		// Built from the lovePublishId field rather than a parameter, and the link is appended to
		// the status text itself.
		weiboShareUrl = "http://mob.app.example/event/share/share_guess.jsp?lid="
				+ lovePublishId
				+ "&phoneSys=android&shareType=fabu&shareTo=weibo&from=2";
		ShareHelper helper = ShareHelper.getInstance(this);
		helper.share(weiboToken, weiboExpiresIn, "3个问题就能知道你多了解我，不信来试试！"
				+ weiboShareUrl, otherMsg, createLoginCallback(1));
	}

	/**
	 * publish - 发布
	 */
	private void submitGuess() {
		// Sends the joined questions, answers and options; the commit button only calls this once
		// three questions have been picked.
		Map map = new HashMap();
		map.put("uid", getUid());
		map.put("loginKey", getLoginKey());
		map.put("qids", joinQuestionIds());
		map.put("answers", joinAnswers());
		map.put("answersSelable", joinSelectables());
		map.put("imgurl", imgurl);
		// This activity is both context and listener, so the reply comes back through onSuccess or
		// onFailure.
		PostRequest request = new PostRequest(this,
				this, "https://mob.app.example/call.do?cmd=guess.addGuess");
		request.post(map);
	}

	/**
	 * show message
	 */
	final void showMessage(String b) {
		// Null text is dropped quietly, so callers may pass unchecked strings.
		if (b != null) {
			XiehouApplication.getInstance().showToast(b);
		}
	}

	private String joinAnswers() {
		StringBuilder temp = new StringBuilder();
		// Example: answers {"A","B","C"} give "A~`^B~`^C"; an unfilled slot is appended as the
		// text "null".
		temp.append(answers[0]).append("~`^").append(answers[1]).append("~`^")
				.append(answers[2]);
		return temp.toString();
	}

	private String joinSelectables() {
		StringBuilder temp = new StringBuilder();
		// Each question adds "options~$^answer" and the pieces are joined by "~`^". Example:
		// selables {"x","y","z"} with answers {"A","B","C"} give "x~$^A~`^y~$^B~`^z~$^C".
		temp.append(selables[0]).append("~$^").append(answers[0]).append("~`^")
				.append(selables[1]).append("~$^").append(answers[1])
				.append("~`^").append(selables[2]).append("~$^")
				.append(answers[2]);
		return temp.toString();
	}

	private String joinQuestionIds() {
		StringBuilder temp = new StringBuilder();
		// Needs at least three entries in questions or get throws; the commit click checks this
		// first. Example: ids 4, 9, 12 give "4;9;12".
		temp.append(((Question) questions.get(0)).getId()).append(";")
				.append(((Question) questions.get(1)).getId()).append(";")
				.append(((Question) questions.get(2)).getId());
		return temp.toString();
	}

	/**
	 * view init
	 */
	private void initViews() {
		// initTitleBar must run first, as it sets up the title views used on the next lines.
		initTitleBar();
		titleLeftTv.setText(R.string.back);
		titleRightTv.setText(R.string.commit);
		titleTv.setText(R.string.love_love_add_question);

		titleLeftTv.setOnClickListener(this);
		titleRightTv.setOnClickListener(this);
		findViewById(R.id.tv_change_image).setOnClickListener(this);
		findViewById(R.id.tv_ll_pyq).setOnClickListener(this);
		findViewById(R.id.tv_ll_weibo).setOnClickListener(this);
		findViewById(R.id.tv_ll_qzone).setOnClickListener(this);
		findViewById(R.id.tv_change_image).setOnClickListener(this);

		addQuestionLayout = (LinearLayout) findViewById(R.id.ll_add_question);
		addQuestionLayout.setOnClickListener(this);

		pyq_tv = (TextView) findViewById(R.id.tv_ll_pyq);
		weibo_tv = (TextView) findViewById(R.id.tv_ll_weibo);
		qzone_tv = (TextView) findViewById(R.id.tv_ll_qzone);
		pyq_tv.setOnClickListener(this);
		weibo_tv.setOnClickListener(this);
		qzone_tv.setOnClickListener(this);

		loveloveImageImageView = (ImageView) findViewById(R.id.iv_ll_image);

		// Shows imgurl_show, while imgurl is the value posted and shared.
		AsyncImageLoader.getInstance(this).display(imgurl_show,
				loveloveImageImageView, R.drawable.img_default);

		loveloveImageImageView.setOnClickListener(this);

		publishLv = (ListView) findViewById(R.id.lv_ll_publish);
		questionAdapter = new QuestionAdapter(this);
		publishLv.setAdapter(questionAdapter);
	}

	/**
	 * return and record
	 */
	private void finishWithStats() {
		// Records one exit event by how many questions the adapter holds; any other count records
		// nothing, and the activity finishes either way.
		if (questionAdapter.getQuestions() != null) {
			if (questionAdapter.getQuestions().size() == 0) {
				preferenceHelper.recordEvent(StatsEvent.PUBLISH_EXIT_NONE, 0);
			} else if (questionAdapter.getQuestions().size() == 1) {
				preferenceHelper.recordEvent(StatsEvent.PUBLISH_EXIT_ONE, 0);
			} else if (questionAdapter.getQuestions().size() == 2) {
				preferenceHelper.recordEvent(StatsEvent.PUBLISH_EXIT_TWO, 0);
			} else if (questionAdapter.getQuestions().size() == 3) {
				preferenceHelper.recordEvent(StatsEvent.PUBLISH_EXIT_THREE, 0);
			}
		}
		finish();
	}

	/**
	 * 选择图片：相册或拍照
	 */
	private void showPickImageDialog() {
		// The dialog and its listener are made once and reused on later taps.
		if (headCommListviewDialog == null) {
			headCommListviewDialog = new CommListviewDialog(this);
			headCommListviewDialog
					.setOnItemClickListener(new PickDialogListener(this));
		}
		String[] items = new String[] { "从相册选择", "拍照" };
		headCommListviewDialog.show(items, R.string.publish);
	}

	final void dismissLoading() {
		DialogUtils.dismissProgress();
	}

	/**
	 * 授权回调
	 */
	@Override
	public void onAuthComplete(Object paramObject1, Object paramObject2,
			int paramInt) {
		// Code 25 carries a QQ result and 26 a Weibo result; any other code is ignored.
		switch (paramInt) {
		default:
			return;
		case 25:
			dismissLoading();
			if (paramObject1 != null) {
				AuthResult result = (AuthResult) paramObject1;
				qqAccessToken = result.getAccessToken();
				qqOpenId = result.getOpenId();
				qqExpiresIn = result.getExpiresIn();
				UserconfigShareprefence prefs = UserconfigShareprefence.getInstance(this);
				prefs.putString("token", qqAccessToken);
				prefs.putString("openid", qqOpenId);
				// expires_in is given in seconds and stored as an absolute deadline in
				// milliseconds. Example: "7776000" is stored as now plus 7,776,000,000. A
				// non-numeric value makes parseLong throw.
				long time = Long.parseLong(qqExpiresIn);
				time = time * 1000;
				prefs.putLong("expires_in",
						System.currentTimeMillis() + time);

				// Re-enters the share flow, which now finds the token it just stored in
				// preferences.
				shareToQq(lovePublishId);
			} else {
				showMessage("绑定失败");
			}
			break;
		case 26:
			if (paramObject1 != null) {
				AuthResult result = (AuthResult) paramObject1;
				weiboToken = result.getAccessToken();
				weiboExpiresIn = result.getExpiresIn();
				UserconfigShareprefence prefs = UserconfigShareprefence
						.getInstance(this);
				prefs.putString("token", weiboToken);
				// Unlike the QQ branch, the raw expiry value is stored as given, since
				// ensureWeiboLogin hands it straight to isTokenValid.
				prefs.putLong("expires_in",
						Long.parseLong(weiboExpiresIn));
				// Re-enters the login check; if the new token is judged valid, it goes on to
				// shareToWeibo.
				ensureWeiboLogin();
			} else {
				showMessage("空");
			}
			break;
		}
	}

	@Override
	public void onSuccess(Object object, Object object1,
			Object extra, int type, int arg1, int arg2) {
		// Both result objects are cast to Serializable for the Bundle, so a reply that isn't
		// Serializable throws here. what 52101 marks success and arg1 carries the request type.
		Message reusedMessage = new Message();
		Bundle b = new Bundle();
		b.putSerializable("info", (Serializable) object);
		b.putSerializable("other_msg", (Serializable) object1);
		reusedMessage.what = 52101;
		reusedMessage.arg1 = type;
		reusedMessage.arg2 = arg1;
		reusedMessage.setData(b);
		uiHandler.sendMessage(reusedMessage);

	}

	@Override
	public void onFailure(String e, int errorCode, int code) {
		// The error text goes in both the bundle and obj, and the error code in both the bundle
		// and arg1, so the handler can read either.
		Message res = new Message();
		Bundle data = new Bundle();
		data.putString("error_msg", e);
		data.putInt("error_code", errorCode);
		res.what = 52102;
		res.setData(data);
		res.obj = e;
		res.arg1 = errorCode;
		res.arg2 = code;
		uiHandler.sendMessage(res);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// Back key-down runs the stats-recording exit and returns false without reaching super;
		// other events, including back key-up, pass through.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishWithStats();
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// to cut
		if ((requestCode == 601
				|| requestCode == 600
				|| requestCode == 603)
				&& bitmapProcess != null) {

			int pos = bitmapProcess.handleResult(requestCode, resultCode,
					data);

			// 11 means the image is ready to crop and process, and 2 means it was too small; any
			// other result is ignored.
			if (pos == 11) {
				String imagePath = bitmapProcess.getImagePath();
				showToast("图片处理中，请稍后...");
				bitmapProcess.process(this, imagePath,
						new ImageCallback(this));
			} else if (pos == 2) {
				showMessage("图片太小，请重新上传");
			}
		}

		// Request 101 is the question selection screen; OK means a full set of three was chosen.
		if (requestCode == 101) {
			if (resultCode == RESULT_OK && data != null) {
				List answers = (List) data
						.getSerializableExtra("lovelovequestion");// 答案以问题的实体返回
				String[] ans = data.getStringArrayExtra("answer");
				String[] sel = data.getStringArrayExtra("selable");
				// Copies exactly three entries, so both returned arrays must hold at least three
				// items or arraycopy throws.
				System.arraycopy(ans, 0, this.answers, 0, 3);// 问题的答案
				System.arraycopy(sel, 0, this.selables, 0, 3);// 问题的选项
				questions.clear();
				questionAdapter.clear();
				questions.addAll(answers);
				questionAdapter.addQuestions(answers);
				questionAdapter.setAnswers(this.answers, this.selables);
				for (int i = 0; i < 3; i++) {
					questionAdapter.setEmpty(i, false);
				}
				addQuestionLayout.setVisibility(View.GONE);
			}
			// A cancel that still returns data keeps partial picks instead of discarding them.
			if (resultCode == RESULT_CANCELED) {
				if (data != null) {
					List answers = (List) data
							.getSerializableExtra("lovelovequestion");// 答案以问题的实体返回
					String[] ans = data.getStringArrayExtra("answer");
					String[] sel = data.getStringArrayExtra("selable");
					System.arraycopy(ans, 0, this.answers, 0, 3);// 问题的答案
					System.arraycopy(sel, 0, this.selables, 0, 3);// 问题的选项
					questions.clear();
					questionAdapter.clear();
					questions.addAll(answers);
					questionAdapter.addQuestions(answers);
					questionAdapter.setAnswers(this.answers, this.selables);
					if (answers.size() < 3) {
						// fill the missing slots with placeholder questions
						Question question;
						// Example: one question returned gives j = 2, so rows "问题2" and "问题3" are
						// added and slots 1 and 2 are marked empty; questions keeps only the real
						// pick.
						int j = answers.size() + 1;
						for (; j <= 3; j++) {
							question = new Question();
							question.setTitle("问题" + j);
							questionAdapter.addQuestion(question);
							questionAdapter.setEmpty(j - 1, true);
						}
					} else {
						for (int i = 0; i < 3; i++) {
							questionAdapter.setEmpty(i, false);
						}
					}
					addQuestionLayout.setVisibility(View.GONE);
				}
			}
		}

		// 32973 is routed to the Weibo share helper; other results, image and question results
		// included, go to the QQ auth client only while shareType is 5.
		if (requestCode == 32973) {// sina
			ShareHelper shareHelper = ShareHelper.getInstance(this);
			shareHelper.onActivityResult(requestCode, resultCode, data);
		} else if (shareType == 5 && qqLoginHelper != null
				&& qqLoginHelper.getAuthClient() != null) {
			qqLoginHelper.getAuthClient().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finishWithStats();
			break;
		case R.id.title_right_tv:
			// The adapter may also hold placeholder rows, so the count of picked questions is
			// checked here before publishing.
			if (questions.size() < 3) {
				showMessage("请添加3个问题");
				return;
			}
			submitGuess();
			break;
		case R.id.iv_ll_image:
			showPickImageDialog();
			break;
		case R.id.tv_change_image:
			showPickImageDialog();
			break;
		// The current picks and answers are passed along so the selection screen starts from them.
		case R.id.ll_add_question:
			Intent questionIntent = new Intent(this,
					LoveLoveSelectQuestionActivity.class);
			questionIntent.putExtra("ll_sysinfo",
					(Serializable) this.questions);
			questionIntent.putExtra("ll_answers", this.answers);
			questionIntent.putExtra("ll_selables", this.selables);
			startActivityForResult(questionIntent, 101);
			break;
		case R.id.tv_ll_pyq:
			if (toPyq) {
				toPyq = false;
				pyq_tv.setCompoundDrawablesWithIntrinsicBounds(
						0,
						R.drawable.ll_pyq_gray_100,
						0, 0);
			} else {
				toPyq = true;
				pyq_tv.setCompoundDrawablesWithIntrinsicBounds(
						0,
						R.drawable.ll_pyq_100, 0,
						0);
			}
			break;
		case R.id.tv_ll_weibo:
			if (toWeibo) {
				toWeibo = false;
				weibo_tv.setCompoundDrawablesWithIntrinsicBounds(
						0,
						R.drawable.ll_weibo_gray_100,
						0, 0);
			} else {
				// Selecting Weibo always claims shareType 3.
				shareType = 3;
				toWeibo = true;
				weibo_tv.setCompoundDrawablesWithIntrinsicBounds(
						0,
						R.drawable.ll_weibo_100, 0,
						0);
			}
			break;
		case R.id.tv_ll_qzone:
			if (toQqzone) {
				toQqzone = false;
				qzone_tv
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								R.drawable.ll_qzone_gray_100,
								0, 0);
			} else {
				// QQ takes shareType only if Weibo isn't selected, so Weibo keeps precedence in
				// onActivityResult routing.
				if (!toWeibo) {
					shareType = 5;
				}
				toQqzone = true;
				qzone_tv.setCompoundDrawablesWithIntrinsicBounds(
						0,
						R.drawable.ll_qzone_100,
						0, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * ll oncreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lovelove_publish);
		preferenceHelper = new UserconfigShareprefence(this);
		// other_msg is the share text, other2_msg the image URL that is posted and shared, and
		// other3_msg the URL shown on screen.
		otherMsg = getIntent().getStringExtra("other_msg");
		imgurl = getIntent().getStringExtra("other2_msg");
		imgurl_show = getIntent().getStringExtra("other3_msg");
		Log.i("LoveLovePublishActivity", imgurl);

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// Created here so shareToQq can call login without startQqLogin having run.
		qqLoginHelper = new AuthHelper(this, this);
		tokenStore = UserconfigShareprefence.getInstance(this);
		// The handler must exist before any request can call onSuccess or onFailure.
		initHandler();
		initViews();

		preferenceHelper.recordEvent(StatsEvent.PUBLISH_ENTER, 0);

		// Listens for the WeChat share-finished broadcast; it is unregistered in onDestroy.
		shareResultReceiver = new ShareResultReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xiehou.share.wechat_finish");
		registerReceiver(shareResultReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(shareResultReceiver);
	}
}
