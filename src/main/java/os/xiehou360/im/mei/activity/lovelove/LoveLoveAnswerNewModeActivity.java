/*
 * Loads one question for the id passed in the "love_love_id" extra, shows its author, picture and
 * two to four answer options, and posts the option the user taps back to the server. Both requests
 * use this activity as their callback, and onSuccess and onFailure turn each result into a Message
 * for the handler, with what set to 52101 on success and 52102 on failure. bindQuestion fills the
 * views from a QuestionEntity. initData must run before the request because the request reads
 * loveLoveId and the callbacks post to the handler.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.cn.nortenex.andengine.entity.HttpRequestTask;
import com.cn.nortenex.andengine.entity.NetworkCallback;
import com.cn.nortenex.andengine.model.QuestionEntity;
import com.branevia.imageview.loader.ImageLoader;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.util.DialogUtils;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class LoveLoveAnswerNewModeActivity extends BaseActivity implements
		View.OnClickListener, NetworkCallback {
	private ImageView headImage;
	private TextView ageView;
	private TextView qtxt, answerView1, answerView2, answerView3, answerView4;
	private ImageView questionImage;
	private Handler handler;
	private String loveLoveId;
	private ImageLoader imageLoader;
	private UserNameTextView userNameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lovelove_answer_new_mode);
		// initData runs first so loveLoveId and the handler exist before requestGuessList starts
		// and before any callback can reach the handler.
		initData();
		initViews();
		requestGuessList();
	}

	@Override
	public void onClick(View v) {
		// The back text closes the screen and each of the four answer views submits itself. The
		// title image also sends clicks here, but its id matches no case, so nothing happens.
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.tv_lovelove_question_ans1:
		case R.id.tv_lovelove_question_ans2:
		case R.id.tv_lovelove_question_ans3:
		case R.id.tv_lovelove_question_ans4:
			// The tapped view's id is passed on so submitAnswer can read the text that view shows.
			submitAnswer(v.getId());
			break;
		default:
			break;
		}

	}

	private void initData() {
		// Is null if the extra is absent. It is sent both as the guess request argument and as
		// "lid" when an answer is posted.
		loveLoveId = getIntent().getStringExtra("love_love_id");
		imageLoader = ImageLoader.getInstance(this);
		handler = new AnswerHandler(this);
	}

	private void requestGuessList() {

		showLoadingDialog();
		// The loading dialog is shown before the request starts, and the request's result comes
		// back through onSuccess or onFailure below.
		new HttpRequestTask(this, this, "http://mob.service.example/call.do?cmd=guessNew.guessList")
				.requestGuess(getUid(), loveLoveId);
	}

	@Override
	public void onSuccess(Object result, Object arg, Object flag, int from,
			int tag, int callTag) {
		// Packs every callback value into a Message so the work is done by the handler. arg and
		// flag are cast to Serializable, so a non-null value that does not implement it throws
		// ClassCastException here.
		Message msg = new Message();
		msg.obj = result;
		Bundle data = new Bundle();
		data.putSerializable("other_msg", (Serializable) arg);
		data.putSerializable("other2_msg", (Serializable) flag);
		msg.what = 52101;
		msg.arg1 = from;
		msg.arg2 = tag;
		msg.setData(data);
		handler.sendMessage(msg);

	}

	@Override
	public void onFailure(String result, int from, int tag) {
		Message msg = new Message();
		Bundle data = new Bundle();
		// The error text is stored both in the Bundle and in obj, and from is stored both as
		// "error_code" and in arg1, so the handler can read it either way.
		data.putString("error_msg", result);
		data.putInt("error_code", from);
		msg.what = 52102;
		msg.setData(data);
		msg.obj = result;
		msg.arg1 = from;
		msg.arg2 = tag;
		handler.sendMessage(msg);

	}

	private void initViews() {
		initTitle();
		titleLeftView.setText(R.string.back);
		titleView.setText(R.string.love_love_detail_notice);
		titleRightView.setVisibility(View.GONE);
		titleRightImage.setVisibility(View.GONE);
		// The icon is set even though the view was just hidden, so it is ready if the view is
		// shown again.
		titleRightImage.setImageResource(R.drawable.icon_more);
		titleLeftView.setOnClickListener(this);
		titleRightImage.setOnClickListener(this);

		// Hides the header, status and time/comment sections that this answer-only screen does not
		// use.
		findViewById(R.id.head_contentLayout).setVisibility(View.GONE);
		findViewById(R.id.tv_lovelove_status).setVisibility(View.GONE);
		findViewById(R.id.fl_lovelove_timeandcomment).setVisibility(View.GONE);

		questionImage = (ImageView) findViewById(R.id.iv_lovelove_image);
		// The question image is sized as a square of screenWidth on each side. The FrameLayout
		// params set just below replace these, so only the later set stays on the view.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screenWidth, screenWidth);
		questionImage.setLayoutParams(params);

		questionImage = (ImageView) findViewById(R.id.iv_lovelove_image);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				screenWidth, screenWidth);
		questionImage.setLayoutParams(frameParams);
		((FrameLayout) findViewById(R.id.fl_img))
				.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));

		userNameView = (UserNameTextView) findViewById(R.id.username_tv);
		headImage = (ImageView) findViewById(R.id.head_img);
		ageView = (TextView) findViewById(R.id.age_tv);

		qtxt = (TextView) findViewById(R.id.tv_lovelove_question_title);

		answerView1 = (TextView) findViewById(R.id.tv_lovelove_question_ans1);
		answerView2 = (TextView) findViewById(R.id.tv_lovelove_question_ans2);
		answerView3 = (TextView) findViewById(R.id.tv_lovelove_question_ans3);
		answerView4 = (TextView) findViewById(R.id.tv_lovelove_question_ans4);

		// Hides the per-answer tag icons and resets text colour and compound drawables, so all
		// four options start out plain and unmarked.
		findViewById(R.id.iv_tag_ans1).setVisibility(View.GONE);
		findViewById(R.id.iv_tag_ans2).setVisibility(View.GONE);
		findViewById(R.id.iv_tag_ans3).setVisibility(View.GONE);
		findViewById(R.id.iv_tag_ans4).setVisibility(View.GONE);

		answerView1.setTextColor(getResources().getColor(R.color.title_btn_text_color));
		answerView2.setTextColor(getResources().getColor(R.color.title_btn_text_color));
		answerView3.setTextColor(getResources().getColor(R.color.title_btn_text_color));
		answerView4.setTextColor(getResources().getColor(R.color.title_btn_text_color));
		answerView1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		answerView2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		answerView3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		answerView4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		answerView1.setOnClickListener(this);
		answerView2.setOnClickListener(this);
		answerView3.setOnClickListener(this);
		answerView4.setOnClickListener(this);

	}

	/**
	 * Precondition: the answers string must split into at least two parts, because indexes 0 and 1
	 * are read unconditionally. For example, "Yes~$^No~$^Maybe" gives three parts, so answer 3 is
	 * filled and answer 4 and div_4 are hidden.
	 */
	void bindQuestion(QuestionEntity entity) {

		findViewById(R.id.fl_lovelove_timeandcomment).setVisibility(
				View.GONE);
		findViewById(R.id.tv_lovelove_status).setVisibility(View.GONE);

		userNameView = (UserNameTextView) findViewById(R.id.username_tv);
		userNameView.setUserName(entity.getNickname(), entity.getVipLevel());

		headImage = (ImageView) findViewById(R.id.head_img);
		imageLoader.displayImage(entity.getAvatarUrl(), headImage, R.drawable.avatar);
		headImage.setOnClickListener(new HeadClickListener(
				LoveLoveAnswerNewModeActivity.this, entity));

		// Gender and age are written into the ageView that initViews looked up.
		StringUtils.showGenderAge(entity.getGender(), entity.getAge(), ageView);

		imageLoader.displayImage(entity.getImageUrl(), questionImage, R.drawable.img_default);

		qtxt = (TextView) findViewById(R.id.tv_lovelove_question_title);
		qtxt.setText(entity.getQuestion());

		// answers are joined with the "~$^" separator
		String[] questionAnswerArr = entity.getAnswers().split("\\~\\$\\^");
		answerView1 = (TextView) findViewById(R.id.tv_lovelove_question_ans1);
		answerView1.setText(questionAnswerArr[0]);
		answerView2 = (TextView) findViewById(R.id.tv_lovelove_question_ans2);
		answerView2.setText(questionAnswerArr[1]);

		answerView1.setOnClickListener(LoveLoveAnswerNewModeActivity.this);
		answerView2.setOnClickListener(LoveLoveAnswerNewModeActivity.this);

		// With exactly two answers, the third and fourth options and their dividers are hidden.
		if (questionAnswerArr.length == 2) {
			answerView3.setVisibility(View.GONE);
			answerView4.setVisibility(View.GONE);

			findViewById(R.id.div_3).setVisibility(View.GONE);
			findViewById(R.id.div_4).setVisibility(View.GONE);
		}
		if (questionAnswerArr.length == 3) {
			answerView3 = (TextView) findViewById(R.id.tv_lovelove_question_ans3);
			answerView3.setText(questionAnswerArr[2]);
			answerView4.setVisibility(View.GONE);

			findViewById(R.id.div_4).setVisibility(View.GONE);

			answerView3.setOnClickListener(LoveLoveAnswerNewModeActivity.this);
		}
		if (questionAnswerArr.length == 4) {
			answerView3 = (TextView) findViewById(R.id.tv_lovelove_question_ans3);
			answerView3.setText(questionAnswerArr[2]);
			answerView4 = (TextView) findViewById(R.id.tv_lovelove_question_ans4);
			answerView4.setText(questionAnswerArr[3]);

			answerView3.setOnClickListener(LoveLoveAnswerNewModeActivity.this);
			answerView4.setOnClickListener(LoveLoveAnswerNewModeActivity.this);
		}

	}

	/**
	 * The answer is sent as the visible text of the tapped option, not as an index, together with
	 * uid, loginKey and the lid taken from the intent.
	 */
	private void submitAnswer(int viewId) {

		DialogUtils.showProgress(this, "答题中，请稍后...", 0);
		TextView tv = (TextView) findViewById(viewId);
		String answer = tv.getText().toString();
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", String.valueOf(getUid()));
		param.put("loginKey", getLoginKey());
		param.put("lid", loveLoveId);
		param.put("answer", answer);

		// The reply comes back through the same onSuccess and onFailure as the question request.
		new HttpRequestTask(this, this, "http://mob.service.example/call.do?cmd=guessNew.addAnswer").post(
				5015, param);
	}

	/**
	 * Opens the detail screen for the same id, flagged with "from_answer", and finishes this
	 * screen so that Back does not return to it.
	 */
	final void openDetail() {
		Intent intent = new Intent(this, LoveLoveDetailInfoNewModeActivity.class);
		intent.putExtra("love_love_id", loveLoveId);
		intent.putExtra("from_answer", true);
		startActivity(intent);
		finish();
	}

}
