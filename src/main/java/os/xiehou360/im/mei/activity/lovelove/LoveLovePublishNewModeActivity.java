/*
 * Lets the user write a question with two to four options over an uploaded image, mark the correct
 * option and post it to the server, with toggles for WeChat moments, Weibo and QQ sharing.
 * onCreate builds the handler, then reads the intent extras and share clients, then binds the
 * views, then starts a background thread. submitQuestion checks the form and posts it, and
 * onSuccess and onError wrap each network result in a Message for the handler. The Weibo and QQ
 * paths either share with a stored token or start an authorization, and onComplete stores the new
 * token and resumes the matching share. The shareMode field records which platform is in progress
 * so onActivityResult can route results to it.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.entity.NetworkCallback;
import com.cn.nortenex.andengine.entity.HttpRequestTask;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import os.android.oauth.OAuthListener;
import os.android.oauth.OAuthResult;
import os.xiehou360.im.mei.activity.lovelove.img.LoveLoveQuestionInfo;
import os.xiehou360.im.mei.activity.lovelove.img.UploadImageInfo;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.auth.AuthCallback;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.auth.QqLoginHelper;
import os.xiehou360.im.mei.auth.WeiboAuthRequester;
import os.xiehou360.im.mei.auth.WeiboShareManager;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.util.DialogUtils;
import os.xiehou360.im.mei.util.Constants;
import os.xiehou360.im.mei.wxapi.WXEntryActivity;
import os.xiehou360.im.mei.wxapi.WxShareTask;

public class LoveLovePublishNewModeActivity extends WXEntryActivity
	implements View.OnClickListener, NetworkCallback,
		OAuthListener {

	/**
	 * Option rows A to D. A and B are always shown, and the visibility of rows C and D is the only
	 * record of how many options exist (two, three or four), which hasDuplicateAnswer,
	 * buildAnswerSelectable and the add-option button all read.
	 */
	private View	includeA;
	private View	includeB;
	private View includeC;
	private View includeD;

	private EditText etNotice;
	private EditText	etQuestionA;
	private EditText	etQuestionB;
	private EditText etQuestionC;
	private EditText etQuestionD;

	private UploadImageInfo uploadImageInfo;
	private LoveLoveQuestionInfo questionInfo;
	private TextView tvAddQuestion;
	private TextView tvQuestionA;
	private TextView tvQuestionB;
	private TextView tvQuestionC;
	private TextView tvQuestionD;
	/**
	 * Check marks, one per row; selectQuestion shows exactly one of them and hides the tap label
	 * of that same row.
	 */
	ImageView	ivSelectA;
	ImageView	ivSelectB;
	ImageView ivSelectC;
	ImageView ivSelectD;
	/**
	 * Question text; onActivityResult sets it, and submitQuestion refuses to post while it is
	 * empty.
	 */
	String pendingQuestion;
	/**
	 * Trimmed text of the option chosen as correct, copied when selectQuestion runs.
	 */
	String answer;
	private IWXAPI wxApi;		//	専用的微信api
	private TextView tvPyq;
	private TextView tvWeibo;
	private TextView tvQzone;
	boolean pyqSelected = false;
	boolean weiboSelected = false;
	boolean qzoneSelected = false;
	boolean shareEnabled = true;
	/**
	 * Shared token store; the Weibo and QQ paths both read and write its "token" and "expires_in"
	 * keys.
	 */
	private UserconfigShareprefence tokenPrefs;
	Handler	handler;
	String shareId;
	private QqLoginHelper loginHelper;
	private String accessToken;
	private String openId;
	private String expiresIn;
	/**
	 * Snapshot of the question taken at submit time, used as the share text by every share method.
	 */
	private String publishedQuestion = "";
	/**
	 * Holds the application-wide wxShareMode value that shareToWeixin replaced with 5.
	 */
	int previousShareMode;
	private String weixinShareUrl;
	String weiboShareUrl;
	private String weiboExpiresIn;
	private String weiboToken;
	/**
	 * Set to 2 by shareToWeixin, to 3 by the Weibo paths and to 5 by the QQ paths;
	 * onActivityResult forwards results to the Tencent object only when it is 5.
	 */
	int shareMode;
	String qqShareUrl;
	String tagImgPathTemp;
	private UserconfigShareprefence appSettings;
	private ShareFinishReceiver	shareFinishReceiver;

	private void initHandler() {	//初始化Handler
	
		// Must run before any request is sent, because onSuccess and onError post to this handler
		// without a null check.
		handler	= new	MessageHandler(this);
	}

	/** 
	* 微博/QQ分享获取token的回调接口
	*/
	private AuthCallback createTokenCallback(int shareType) {
		
		// Weibo callers pass 1 and the QQ share passes 2.
		return	new TokenCallback(this, shareType);
	}

	private void initData() {
		appSettings = new UserconfigShareprefence(this);
		// initViews dereferences this object to load the preview image, so the starting intent
		// must carry this extra.
		uploadImageInfo = (UploadImageInfo) getIntent().getSerializableExtra("love_love_upload_img_info");
		tagImgPathTemp = getIntent().getStringExtra("tag_img_path_temp");
		wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
		wxApi.registerApp("WECHAT_APP_ID");
		loginHelper = new	QqLoginHelper(this, this);
		tokenPrefs = UserconfigShareprefence.getInstance(this);
		// Resets the stored publish flag to 0 each time the screen is created.
		appSettings.saveInt(Constants.LOVE_LOVE_PUBLISH_KEY, 0);
		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		shareFinishReceiver = new	ShareFinishReceiver(this);
		IntentFilter	filter	= new	IntentFilter();
		filter.addAction("com.xiehou.share.wechat_finish");
		this.registerReceiver(shareFinishReceiver, filter);
	}

	private void initViews() {
		initTitleBar();
		// The title bar fields are filled in by initTitleBar, so they can only be used after that
		// call.
		titleLeftText.setText(os.xiehou360.im.mei.R.string.back);
		titleLeftText.setOnClickListener(this);
		titleText.setText(os.xiehou360.im.mei.R.string.love_love_add_question_setting);
		titleRightText.setText(os.xiehou360.im.mei.R.string.commit);
		titleRightText.setOnClickListener(this);

		findViewById(os.xiehou360.im.mei.R.id.iv_add_question_from_server).setOnClickListener(this);

		ImageView ivImg = (ImageView) findViewById(os.xiehou360.im.mei.R.id.iv_select_img);
		ImageLoader.getInstance(this).displayImage(uploadImageInfo.getDisplayImage(), ivImg, os.xiehou360.im.mei.R.drawable.img_default);

		etNotice = (EditText) findViewById(os.xiehou360.im.mei.R.id.et_notice);
		etNotice.addTextChangedListener(new NoticeTextWatcher(this));

		includeA = findViewById(os.xiehou360.im.mei.R.id.include_a);
		etQuestionA = (EditText) includeA.findViewById(os.xiehou360.im.mei.R.id.et_lovelove_set_quetsiona);
		tvQuestionA = (TextView)includeA.findViewById(os.xiehou360.im.mei.R.id.tv_lovelove_set_questiona);
		ivSelectA = (ImageView) includeA.findViewById(os.xiehou360.im.mei.R.id.iv_lovelove_set_selecta);
		tvQuestionA.setOnClickListener(this);
		etQuestionA.addTextChangedListener(new QuestionATextWatcher(this));

		includeB = findViewById(os.xiehou360.im.mei.R.id.include_b);
		etQuestionB = (EditText) includeB.findViewById(os.xiehou360.im.mei.R.id.et_lovelove_set_quetsionb);
		tvQuestionB = (TextView)includeB.findViewById(os.xiehou360.im.mei.R.id.tv_lovelove_set_questionb);
		ivSelectB = (ImageView) includeB.findViewById(os.xiehou360.im.mei.R.id.iv_lovelove_set_selectb);
		tvQuestionB.setOnClickListener(this);
		etQuestionB.addTextChangedListener(new QuestionBTextWatcher(this));

		includeC = findViewById(os.xiehou360.im.mei.R.id.include_c);
		etQuestionC = (EditText) includeC.findViewById(os.xiehou360.im.mei.R.id.et_lovelove_set_quetsionc);
		tvQuestionC = (TextView)includeC.findViewById(os.xiehou360.im.mei.R.id.tv_lovelove_set_questionc);
		ivSelectC = (ImageView) includeC.findViewById(os.xiehou360.im.mei.R.id.iv_lovelove_set_selectc);
		tvQuestionC.setOnClickListener(this);
		etQuestionC.addTextChangedListener(new QuestionCTextWatcher(this));

		includeD = findViewById(os.xiehou360.im.mei.R.id.include_d);
		etQuestionD = (EditText) includeD.findViewById(os.xiehou360.im.mei.R.id.et_lovelove_set_quetsiond);
		tvQuestionD = (TextView)includeD.findViewById(os.xiehou360.im.mei.R.id.tv_lovelove_set_questiond);
		ivSelectD = (ImageView) includeD.findViewById(os.xiehou360.im.mei.R.id.iv_lovelove_set_selectd);
		tvQuestionD.setOnClickListener(this);
		etQuestionD.addTextChangedListener(new QuestionDTextWatcher(this));

		tvAddQuestion = (TextView)findViewById(os.xiehou360.im.mei.R.id.tv_add_question);
		tvAddQuestion.setOnClickListener(this);
		tvPyq = (TextView)findViewById(os.xiehou360.im.mei.R.id.tv_ll_pyq);
		tvPyq.setOnClickListener(this);
		tvQzone = (TextView)findViewById(os.xiehou360.im.mei.R.id.tv_ll_qzone);
		tvQzone.setOnClickListener(this);
		tvWeibo = (TextView)findViewById(os.xiehou360.im.mei.R.id.tv_ll_weibo);
		tvWeibo.setOnClickListener(this);
	}

	/**
	 * Receives the options other than the correct answer, which onActivityResult has already put
	 * in row A. Row B takes the first entry, and C and D are cleared and hidden before being
	 * refilled. For example, ["x","y"] fills B=x and C=y, shows C and keeps the add button.
	 * ["x","y","z"] also fills D and hides the add button. An array of any other length leaves
	 * only row B filled.
	 */
	private void fillQuestions(String[] questions) {	//	将传递过来的选项放置在各自的选项框内
		etQuestionB.setText(questions[0]);
		etQuestionC.setText("");
		etQuestionD.setText("");
		includeC.setVisibility(View.GONE);
		includeD.setVisibility(View.GONE);
		tvAddQuestion.setVisibility(View.VISIBLE);
		if (questions.length == 2) {
			etQuestionC.setVisibility(View.VISIBLE);
			etQuestionC.setText(questions[1]);
			includeC.setVisibility(View.VISIBLE);
		}
		if (questions.length == 3) {
			etQuestionC.setText(questions[1]);
			etQuestionD.setText(questions[2]);
			etQuestionC.setVisibility(View.VISIBLE);
			etQuestionD.setVisibility(View.VISIBLE);
			includeC.setVisibility(View.VISIBLE);
			includeD.setVisibility(View.VISIBLE);
			tvAddQuestion.setVisibility(View.GONE);
		}

	}

	private void showPublishing() {	//	显示正在发布
		DialogUtils.showProgressDialog(this, "正在发布...", 0);
	}

	final void	dismissLoading() {
		DialogUtils.dismissProgressDialog();
	}

	/**
	 * Closes the progress dialog, sends the success broadcast and then the refresh broadcast, and
	 * finishes the activity, whether the publish succeeded or a share authorization came back
	 * empty.
	 */
	final void	finishPublish() {
		dismissLoading();
		Intent	intent = new	Intent("need_reflush_love_love_info");
		sendBroadcast(new	Intent("com.xiehou.publish.lovelove.success"));
		sendBroadcast(intent);
		finish();
	}

	/**
	 * The checks run in order and only the first failure is shown: question, then rows A and B,
	 * then a chosen answer, then duplicates. Only when all pass does the dialog open and the
	 * request get posted with this activity as its callback. The two image URLs are joined with
	 * ";".
	 */
	private void submitQuestion() {	//提交解锁问题
	
	
		//	发布
		if (StringUtils.isEmpty(pendingQuestion)) {
			showToast("问题不得为空");
		} else if (StringUtils.isEmpty(etQuestionA.getText().toString()) || StringUtils.isEmpty(etQuestionB.getText().toString())) {
			showToast("请输入选项内容");
		} else if (StringUtils.isEmpty(answer)) {
			showToast("设置正确答案");
		} else if (hasDuplicateAnswer()) {
			showToast("存在相同的答案");
		} else {
			showPublishing();
			closeImgEdit();
			publishedQuestion = pendingQuestion;
			Map<String, String> nvps = new HashMap<String, String>();
			nvps.put("uid", String.valueOf(getUid()));
			nvps.put("loginKey", getLoginKey());
			nvps.put("imgurls", uploadImageInfo.getFirstImageUrl()+";"+uploadImageInfo.getSecondImageUrl());
			nvps.put("question", pendingQuestion);
			nvps.put("answer", answer);
			nvps.put("answerSelable", buildAnswerSelectable());
			new	HttpRequestTask(this, this, "http://mob.service.example/call.do?cmd=guessNew.addGuess").post(nvps);
		}
	}

	/**
	 * Compares only the rows that are visible: A and B when C is hidden, all three pairs with C,
	 * and all six pairs with C and D. The compare is an exact match without trimming, so "a" and
	 * "a " count as different.
	 */
	private boolean hasDuplicateAnswer() {
		boolean hasSame = false;
		if (includeC.getVisibility() == View.GONE) {
			hasSame = etQuestionA.getText().toString().equals(etQuestionB.getText().toString());
		} else if (includeC.getVisibility() == View.VISIBLE && includeD.getVisibility() == View.GONE) {
			if (etQuestionA.getText().toString().equals(etQuestionB.getText().toString())
				|| etQuestionA.getText().toString().equals(etQuestionC.getText().toString()) || etQuestionB.getText().toString().equals(etQuestionC.getText().toString())) {
				hasSame = true;
			}
		} else if (includeC.getVisibility() == View.VISIBLE && includeD.getVisibility() == View.VISIBLE) {
			if (etQuestionA.getText().toString().equals(etQuestionB.getText().toString())
				|| etQuestionA.getText().toString().equals(etQuestionC.getText().toString())
				|| etQuestionA.getText().toString().equals(etQuestionD.getText().toString())
				|| etQuestionB.getText().toString().equals(etQuestionC.getText().toString())
				|| etQuestionB.getText().toString().equals(etQuestionD.getText().toString())
				|| etQuestionC.getText().toString().equals(etQuestionD.getText().toString())) {
				hasSame = true;
			}
		}
		return hasSame;
	}

	/**
	 * Each branch copies the chosen row's text into answer and swaps which label and check mark is
	 * visible. The text is read at tap time, so editing that row afterwards leaves answer with the
	 * old value until the label is tapped again.
	 */
	private void selectQuestion(int which) {
		if (which == os.xiehou360.im.mei.R.id.tv_lovelove_set_questiona) {
			answer = etQuestionA.getText().toString().trim();
			ivSelectA.setVisibility(View.VISIBLE);
			ivSelectB.setVisibility(View.GONE);
			ivSelectC.setVisibility(View.GONE);
			ivSelectD.setVisibility(View.GONE);
			tvQuestionA.setVisibility(View.GONE);
			tvQuestionB.setVisibility(View.VISIBLE);
			tvQuestionC.setVisibility(View.VISIBLE);
			tvQuestionD.setVisibility(View.VISIBLE);
		}
		if (which == os.xiehou360.im.mei.R.id.tv_lovelove_set_questionb) {
			answer = etQuestionB.getText().toString().trim();
			ivSelectA.setVisibility(View.GONE);
			ivSelectB.setVisibility(View.VISIBLE);
			ivSelectC.setVisibility(View.GONE);
			ivSelectD.setVisibility(View.GONE);
			tvQuestionA.setVisibility(View.VISIBLE);
			tvQuestionB.setVisibility(View.GONE);
			tvQuestionC.setVisibility(View.VISIBLE);
			tvQuestionD.setVisibility(View.VISIBLE);
		}
		if (which == os.xiehou360.im.mei.R.id.tv_lovelove_set_questionc) {
			answer = etQuestionC.getText().toString().trim();
			ivSelectA.setVisibility(View.GONE);
			ivSelectB.setVisibility(View.GONE);
			ivSelectC.setVisibility(View.VISIBLE);
			ivSelectD.setVisibility(View.GONE);
			tvQuestionA.setVisibility(View.VISIBLE);
			tvQuestionB.setVisibility(View.VISIBLE);
			tvQuestionC.setVisibility(View.GONE);
			tvQuestionD.setVisibility(View.VISIBLE);
		}
		if (which == os.xiehou360.im.mei.R.id.tv_lovelove_set_questiond) {
			answer = etQuestionD.getText().toString().trim();
			ivSelectA.setVisibility(View.GONE);
			ivSelectB.setVisibility(View.GONE);
			ivSelectC.setVisibility(View.GONE);
			ivSelectD.setVisibility(View.VISIBLE);
			tvQuestionA.setVisibility(View.VISIBLE);
			tvQuestionB.setVisibility(View.VISIBLE);
			tvQuestionC.setVisibility(View.VISIBLE);
			tvQuestionD.setVisibility(View.GONE);
		}

	}

	/**
	 * Joins the visible options with "~$^" in the order D, C, A, B. For example, three rows with
	 * A=a, B=b and C=c give "c~$^a~$^b". This is the same separator onActivityResult splits on.
	 */
	private String buildAnswerSelectable() {
		StringBuffer sb = new StringBuffer();
		if (includeD.getVisibility() == View.VISIBLE) {
			sb.append(etQuestionD.getText().toString()).append("~$^");
		}
		if (includeC.getVisibility() == View.VISIBLE) {
			sb.append(etQuestionC.getText().toString()).append("~$^");
		}
		sb.append(etQuestionA.getText().toString()).append("~$^");
		sb.append(etQuestionB.getText().toString());
		return sb.toString();
	}

	/**
	 * Broadcasts so that the image-editing screen, if it is listening, can close before
	 * publishing.
	 */
	private void closeImgEdit() {
		Intent intent = new Intent("close_img_edit_love_love");
		sendBroadcast(intent);
	}

	/**
	 * Clears the stored Weibo token and sets its expiry to 0. ensureWeiboAuth then finds an empty
	 * token and starts a fresh authorization.
	 */
	final	void	resetToken() {
		weiboToken = "";
		tokenPrefs.putString("token", weiboToken);
		tokenPrefs.putLong("expires_in", 0L);
		shareMode = 3;
		ensureWeiboAuth();
	}

	final	void	startQqAuth() {
		shareMode = 5;
		loginHelper = new	QqLoginHelper(this, this);
		loginHelper.login();
	}

	/**
	 * QQ expiry is stored as an absolute time in milliseconds and turned here into remaining
	 * seconds. For example, a stored value of now+7200000 gives "7200", while a past value gives a
	 * negative number and triggers a new login. When login completes, onComplete case 25 stores
	 * the token and calls this method again.
	 */
	private void shareToQq(String shareId) {
		shareMode = 5;
		UserconfigShareprefence	tokenPrefs = UserconfigShareprefence.getInstance(this);
		accessToken = tokenPrefs.getString("token", "");
		expiresIn = String.valueOf((tokenPrefs.getLong("expires_in", 0L) - System.currentTimeMillis()) / 1000);
		openId = tokenPrefs.getString("openid", "");
		qqShareUrl = "http://mob.service.example/event/share/share_lianai40_lianlian_new.jsp?lid=" + shareId + "&phoneSys=android&shareType=fabu&shareTo=qq&from=3";
		if (accessToken == null || accessToken.equals("")) {
			loginHelper.login();
		} else {
			// expiresIn holds the remaining lifetime in seconds
			if (Long.parseLong(expiresIn) < 0) {
				showToast("失效");
				loginHelper.login();
			} else {
				loginHelper.share(accessToken, expiresIn, openId, publishedQuestion, "", uploadImageInfo.getDisplayImage(), "",
					createTokenCallback(2), qqShareUrl);
			}
		}
	}

	private void startBackgroundTask() {
		new	Thread(new	BackgroundTask(this)).start();
	}

	final void loadGuessShare() {	//	加载分享界面
		new HttpRequestTask(this, this, "http://mob.service.example/call.do?cmd=guess.share").requestWithLogin(getUid(), getLoginKey());
	}

	/**
	 * The application-wide wxShareMode is saved into previousShareMode before being set to 5, so
	 * that value can be put back later.
	 */
	void shareToWeixin(String shareId) {	//	微信分享
		shareMode = 2;
		weixinShareUrl = "http://www.portal.example/event/share/share_lianai40_lianlian_new.jsp?lid=" + shareId + "&phoneSys=android&shareType=fabu&shareTo=weixin&from=1";
		previousShareMode = XiehouApplication.getInstance().wxShareMode;
		XiehouApplication.getInstance().wxShareMode = 5;
		new WxShareTask(this, publishedQuestion, weixinShareUrl, publishedQuestion, uploadImageInfo.getDisplayImage()).execute(true);
	}

	/**
	 * Shares at once only when a stored token exists and WeiboShareManager judges the session
	 * valid. An empty token or an expired session both start an authorization whose result arrives
	 * in onComplete case 26.
	 */
	final void ensureWeiboAuth() {
		shareMode = 3;
		weiboToken = tokenPrefs.getString("token", "");
		weiboExpiresIn = String.valueOf(tokenPrefs.getLong("expires_in", 0L));
		if (!StringUtils.isNotEmpty(weiboToken) || !StringUtils.isNotEmpty(weiboExpiresIn)) {
			WeiboAuthRequester requester = new WeiboAuthRequester(this, this);
			requester.authorize(createTokenCallback(1));
		} else if (WeiboShareManager.getInstance(this).isSessionValid(weiboToken, weiboExpiresIn)) {
			shareToWeibo();
		} else {
			WeiboAuthRequester requester = new WeiboAuthRequester(this, this);
			requester.authorize(createTokenCallback(1));
		}
	}

	private void showToast(String msg) {
		XiehouApplication.getInstance().showToast(msg);
	}

	/**
	 * The post text is the question with the URL appended directly after it, and the second
	 * uploaded image goes with it. The activity finishes with RESULT_OK right after the share
	 * call, without waiting for the token callback.
	 */
	private void shareToWeibo() {	//	微博分享
		shareMode = 3;
		//脱颖而出微博分享
		weiboShareUrl = "http://mob.service.example/event/share/share_lianai40_lianlian_new.jsp?lid=" + shareId + "&phoneSys=android&shareType=fabu&shareTo=weibo&from=2";
		WeiboShareManager weibo = WeiboShareManager.getInstance(this);
		weibo.share(weiboToken, weiboExpiresIn, publishedQuestion + weiboShareUrl, uploadImageInfo.getSecondImageUrl(), createTokenCallback(1));
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(shareFinishReceiver);
	}

	/**
	 * Case 26 handles Weibo authorization and case 25 handles QQ login. A null result in either
	 * case shows a toast and ends the screen through finishPublish. The Weibo expiry is stored as
	 * received. The QQ expiry in seconds becomes an absolute time in milliseconds: 7200 becomes
	 * now+7,200,000, which shareToQq then turns back into seconds. Long.parseLong throws if the
	 * expiry string is not numeric.
	 */
	@Override
	public void onComplete(Object result, Object extra, int how) {
		OAuthResult oauthResult = null;
		switch (how) {
			case 26:
				
				if(result == null){
					
					showToast("空");
					finishPublish();
				}else{
					
					oauthResult = (OAuthResult) result;
					weiboToken = oauthResult.getAccessToken();
					weiboExpiresIn = oauthResult.getExpiresIn();
					//存储token,供分享使用
					UserconfigShareprefence tokenPrefs = UserconfigShareprefence.getInstance(this);
					tokenPrefs.putString("token", weiboToken);
					tokenPrefs.putLong("expires_in", Long.parseLong(weiboExpiresIn));
					shareToWeibo(); 
				}

				break;
			case 25:
				if (result == null) {
					showToast("绑定失败");
					finishPublish();
				} else {
					oauthResult = (OAuthResult) result;
					accessToken = oauthResult.getAccessToken();
					openId = oauthResult.getOpenId();
					expiresIn = oauthResult.getExpiresIn();
					UserconfigShareprefence	tokenPrefs = UserconfigShareprefence.getInstance(this);
					tokenPrefs.putString("token", accessToken);
					tokenPrefs.putString("openid", openId);
					tokenPrefs.putLong("expires_in", System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
					shareToQq(shareId);
				}
				break;
		}

	}

	/**
	 * Wraps the result as message 52101, with the request type in arg1 and the callback's arg1 in
	 * arg2. The casts to Serializable throw if the network layer passes anything else.
	 */
	@Override
	public void onSuccess(Object info, Object otherMsg, Object extra, int type, int arg1,
		int arg2) {
		Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", (Serializable) info);
        bundle.putSerializable("other_msg", (Serializable) otherMsg);
        msg.what = 52101;
        msg.arg1 = type;
        msg.arg2 = arg1;
        msg.setData(bundle);
        handler.sendMessage(msg);
	}

	/**
	 * Error message 52102 puts the error code in arg1 and the type in arg2, the reverse slots from
	 * onSuccess. The message text and code are also copied into the bundle.
	 */
	@Override
	public void onError(String error, int errorCode, int type) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("error_msg", error);
		bundle.putInt("error_code", errorCode);
		msg.what = 52102;
		msg.setData(bundle);
		msg.obj = error;
		msg.arg1 = errorCode;
		msg.arg2 = type;
		handler.sendMessage(msg);

	}

	/**
	 * The handler is built before initData and initViews, and initViews needs the uploadImageInfo
	 * that initData reads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)

	{
		super.onCreate(savedInstanceState);
		setContentView(os.xiehou360.im.mei.R.layout.activity_lovelove_add_deblocking_question);

		/** 获取事件Handler */
		initHandler();

		initData();
		initViews();

		startBackgroundTask();
	}

	/**
	 * Request code 10010 is the one used when opening LoveLoveSelectQuestionActivity. The server's
	 * correct answer always goes into row A, which is then selected, and the other options are
	 * spread over B to D. The check below runs on every result: code 32973 goes to
	 * WeiboShareManager, and any other code, 10010 included, goes to Tencent while shareMode is 5.
	 */
	@Override	//	接收选择的问题
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 10010 && resultCode == RESULT_OK){
			if (data != null) {
				questionInfo =(LoveLoveQuestionInfo) data.getSerializableExtra("llquestioninfo");
				pendingQuestion = questionInfo.getQuestion();
				answer = questionInfo.getAnswer();
				etNotice.setText(pendingQuestion);
				etQuestionA.setText(answer);
				fillQuestions(questionInfo.getOptions().split("\\~\\$\\^"));		//	将传递过来的选项放置在各自的选项框内
				selectQuestion(os.xiehou360.im.mei.R.id.tv_lovelove_set_questiona);
			}
		}
		if (requestCode == 32973) {
			WeiboShareManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
		} else if (shareMode == 5 && loginHelper != null && loginHelper.getTencent() != null) {
			loginHelper.getTencent().onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The add-option button shows row C first, then row D, and hides itself once four rows are
	 * shown. Selecting Weibo sets shareMode to 3. Selecting Qzone sets it to 5 only when Weibo is
	 * not selected, so Weibo keeps priority. Deselecting either one leaves shareMode unchanged.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case os.xiehou360.im.mei.R.id.title_left_tv:
				finish();
				break;
			case os.xiehou360.im.mei.R.id.title_right_tv:
				submitQuestion();
				break;
			case os.xiehou360.im.mei.R.id.iv_add_question_from_server:	//	直接选择后台提供的问题
				startActivityForResult(new Intent(LoveLovePublishNewModeActivity.this, LoveLoveSelectQuestionActivity.class), 10010);
				break;
			case os.xiehou360.im.mei.R.id.tv_lovelove_set_questiona:
				selectQuestion(os.xiehou360.im.mei.R.id.tv_lovelove_set_questiona);
				break;
			case os.xiehou360.im.mei.R.id.tv_lovelove_set_questionb:
				selectQuestion(os.xiehou360.im.mei.R.id.tv_lovelove_set_questionb);
				break;
			case os.xiehou360.im.mei.R.id.tv_lovelove_set_questionc:
				selectQuestion(os.xiehou360.im.mei.R.id.tv_lovelove_set_questionc);
				break;
			case os.xiehou360.im.mei.R.id.tv_lovelove_set_questiond:
				selectQuestion(os.xiehou360.im.mei.R.id.tv_lovelove_set_questiond);
				break;
			case os.xiehou360.im.mei.R.id.tv_add_question:	//	增加问题选项
				if (includeC.getVisibility() == View.GONE && includeD.getVisibility() == View.GONE) {
					includeC.setVisibility(View.VISIBLE);
				} else if (includeC.getVisibility() == View.VISIBLE && includeD.getVisibility() == View.GONE) {
					includeD.setVisibility(View.VISIBLE);
					tvAddQuestion.setVisibility(View.GONE);
				}
				break;
			case os.xiehou360.im.mei.R.id.tv_ll_pyq:	//	微信分享
				
				if(pyqSelected){
					
					pyqSelected = false;
					tvPyq.setCompoundDrawablesWithIntrinsicBounds(0, os.xiehou360.im.mei.R.drawable.ll_pyq_gray_72, 0, 0);
				}
				else {
					
					pyqSelected = true;
					tvPyq.setCompoundDrawablesWithIntrinsicBounds(0, os.xiehou360.im.mei.R.drawable.ll_pyq_72, 0, 0);
				}
				break;
			case os.xiehou360.im.mei.R.id.tv_ll_weibo:	//	微信微博qq空间可以多选
				if(weiboSelected){
					weiboSelected = false;
					tvWeibo.setCompoundDrawablesWithIntrinsicBounds(0, os.xiehou360.im.mei.R.drawable.ll_weibo_gray_72, 0, 0);
				}else{
					shareMode = 3;
					weiboSelected = true;
					tvWeibo.setCompoundDrawablesWithIntrinsicBounds(0, os.xiehou360.im.mei.R.drawable.ll_weibo_72, 0, 0);
				}
				break;
			case os.xiehou360.im.mei.R.id.tv_ll_qzone:
				if (qzoneSelected) {
					qzoneSelected = false;
					tvQzone.setCompoundDrawablesWithIntrinsicBounds(0, os.xiehou360.im.mei.R.drawable.ll_qzone_gray_72, 0, 0);
				} else {
					if (!weiboSelected) {
						shareMode = 5;
					}
					qzoneSelected = true;
					tvQzone.setCompoundDrawablesWithIntrinsicBounds(0, os.xiehou360.im.mei.R.drawable.ll_qzone_72, 0, 0);
				}
				break;
		}
	}
}
