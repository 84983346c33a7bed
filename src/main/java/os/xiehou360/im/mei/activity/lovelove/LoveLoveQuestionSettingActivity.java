/*
 * Lets the user edit the right and wrong answers of one question passed in the intent, then hands
 * the edited question back to the caller. loadQuestion must run before initViews, because it fills
 * question and answers, which initViews reads to label the four answer views. Tapping an answer
 * view opens a picker over every split answer. The save button checks that the four trimmed texts
 * differ and returns them as a LoveLoveQuestionInfo with RESULT_OK, while back asks whether to
 * discard or save.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.cn.nortenex.andengine.entity.NetworkCallback;
import com.cn.nortenex.andengine.model.LoveLoveQuestion;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.lovelove.img.LoveLoveQuestionInfo;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;

/**
 * 编辑问题及答案
 */

public class LoveLoveQuestionSettingActivity extends BaseActivity implements View.OnClickListener, NetworkCallback {
	private LoveLoveQuestion question = null;

	private TextView rightAnswerView;
	TextView wrongAnswerView1, wrongAnswerView2, wrongAnswerView3;
	private Handler handler;
	private LoveLoveQuestionInfo questionInfo;
	/**
	 * Parts of the question's answer string split on "~$^". All of them are picker choices, and
	 * the first four seed the answer views.
	 */
	String[] answers = null;
	private String[] answersBackup = null;
	/**
	 * Indexes already handed out by randomUnusedIndex, which appends each new one here.
	 */
	List<Integer> usedIndexes = new ArrayList<Integer>();

	/**
	 * 获取传递过来的数据
	 */
	private void loadQuestion() {
		initTitleBar();
		// The caller must put a LoveLoveQuestion under "love_love_question"; without it question
		// is null and the split below fails.
		question = (LoveLoveQuestion)getIntent().getSerializableExtra("love_love_question");
		findViewById(R.id.tv_ll_delete).setVisibility(View.GONE);
		// The separator is escaped because $ and ^ are regex anchors. "A~$^B~$^C~$^D" yields A, B,
		// C and D, and split drops trailing empty parts.
		answers = question.getAnswers().split("\\~\\$\\^");
		answersBackup = new String[answers.length];
		System.arraycopy(answers, 0, answersBackup, 0, answers.length);
	}

	/**
	 * 选答案
	 * 
	 * @param targetTextView
	 */
	private void showAnswerPicker(final TextView targetTextView) {
		final CommListviewDialog dialog = new CommListviewDialog(this);
		// The listener gets both the tapped view and the dialog, so one picker setup serves all
		// four answer views.
		dialog.setOnSelectListener(new AnswerSelectListener(this, targetTextView, dialog));
		dialog.show(answers, R.string.love_love_select_answer);
	}

	private void initViews() {
		titleLeftView.setOnClickListener(this);
		titleLeftView.setText(R.string.back);
		titleRightView.setText(R.string.save);
		titleRightView.setOnClickListener(this);
		titleView.setText(R.string.love_love_setting_question);

		rightAnswerView = (TextView) findViewById(R.id.tv_right_answ);
		rightAnswerView.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_ll_question)).setText(question.getQuestion());
		findViewById(R.id.tv_ll_delete).setOnClickListener(this);

		rightAnswerView = (TextView) findViewById(R.id.tv_right_answ);
		wrongAnswerView1 = (TextView) findViewById(R.id.tv_wrong_answ1);
		wrongAnswerView2 = (TextView) findViewById(R.id.tv_wrong_answ2);
		wrongAnswerView3 = (TextView) findViewById(R.id.tv_wrong_answ3);
		rightAnswerView.setOnClickListener(this);
		wrongAnswerView1.setOnClickListener(this);
		wrongAnswerView2.setOnClickListener(this);
		wrongAnswerView3.setOnClickListener(this);
		rightAnswerView.setText(answers[0]);
		// Fewer than four parts, for example "A~$^B~$^C", only raises a toast. The wrong-answer
		// views then keep whatever text the layout gives them.
		if (answers.length < 4) {
			XiehouApplication.getInstance().showToast("问题有误，请删除重新选择问题");

		} else {
			rightAnswerView.setText(answers[0]);
			wrongAnswerView1.setText(answers[1]);
			wrongAnswerView2.setText(answers[2]);
			wrongAnswerView3.setText(answers[3]);
		}
	}

	/**
	 * 关闭页面
	 */
	final void close() {
		finish();
	}

	private void confirmDiscard() {
		final CommDialog dialog = new CommDialog(this);
		// The left button discards and the right button saves; both listeners also receive the
		// dialog.
		dialog.show(new DiscardQuestionClickListener(this, dialog), null, "问题未保存，是否放弃保存？", getString(R.string.love_love_fragve),
				new SaveQuestionClickListener(this, dialog), getString(R.string.save));
	}

	/**
	 * 校验答案不重复后，将问题信息作为结果返回
	 */
	final void saveQuestion() {
		// Texts are trimmed, so "A" and "A " count as the same answer.
		String value = rightAnswerView.getText().toString().trim();
		String value1 = wrongAnswerView1.getText().toString().trim();
		String value2 = wrongAnswerView2.getText().toString().trim();
		String value3 = wrongAnswerView3.getText().toString().trim();

		// Together with the next branch this covers all six pairs: first the wrong answers against
		// each other, then the right answer against each wrong one.
		if (value1.equals(value2) || value1.equals(value3) || value2.equals(value3)) {
			XiehouApplication.getInstance().showToast("存在相同的答案，请从新选择");
		} else if (value.equals(value1) || value.equals(value2) || value.equals(value3)) {
			XiehouApplication.getInstance().showToast("存在相同的答案，请从新选择");
		} else {
			// Only the wrong answers are joined, using the same separator the question used. With
			// B, C and D this gives "B~$^C~$^D", and the right answer is stored separately.
			String answers = value1 + "~$^" + value2 + "~$^" + value3;
			Intent intent = new Intent();
			questionInfo = new LoveLoveQuestionInfo();
			questionInfo.setQuestion(question.getQuestion());
			questionInfo.setRightAnswer(rightAnswerView.getText().toString().trim());
			questionInfo.setWrongAnswers(answers);
			// LoveLoveSelectQuestionActivity reads this key in onActivityResult and passes it
			// further up.
			intent.putExtra("llquestioninfo", questionInfo);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	/**
	 * Picks a value in [0, bound) and retries recursively until it finds one not in usedIndexes,
	 * which it then records. For example, bound 4 and a random 0.6 give 2. usedIndexes must leave
	 * some value in that range free, or the retries never end.
	 */
	public int randomUnusedIndex(int bound) {
		int index = (int) (Math.random() * bound);
		if (usedIndexes.contains(index)) {
			index = randomUnusedIndex(bound);
		} else {
			usedIndexes.add(index);
		}
		return index;
	}

	@Override
	public void onSuccess(Object response, Object other, Object other2, int taskId, int code, int cmd) {
		// Successes are posted to handler with the task id as what, so they are handled on the
		// handler's thread.
		Message msg = new Message();
		msg.what = taskId;
		msg.obj = response;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(String error, int code, int cmd) {
		Message msg = new Message();
		// Errors use what 100000 and carry only the message; code and cmd are dropped.
		msg.what = 100000;
		msg.obj = error;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			confirmDiscard();
			break;
		case R.id.title_right_tv:
			saveQuestion();
			break;
		case R.id.tv_right_answ:
			showAnswerPicker(rightAnswerView);
			break;
		case R.id.tv_wrong_answ1:
			showAnswerPicker(wrongAnswerView1);
			break;
		case R.id.tv_wrong_answ2:
			showAnswerPicker(wrongAnswerView2);
			break;
		case R.id.tv_wrong_answ3:
			showAnswerPicker(wrongAnswerView3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lovelove_question_setting);
		// Order matters here: initViews reads question and answers, which loadQuestion sets.
		loadQuestion();
		initViews();
	}
}
