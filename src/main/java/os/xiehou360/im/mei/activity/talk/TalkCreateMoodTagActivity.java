/*
 * Builds a mood tag from typed text plus an optional mood word. setMood stores the word found at a
 * given position in the talk_mood_face string array, and the grid shows face icons through
 * MoodFaceAdapter. The add button returns the combined text to the caller under talk_add_tag_name
 * and closes the screen.
 */
package os.xiehou360.im.mei.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.util.StringUtils;

public class TalkCreateMoodTagActivity extends BaseActivity implements
		View.OnClickListener {

	EditText inputEdit;
	TextView countView;
	private String mood;

	private void initViews() {
		findViewById(R.id.iv_tag_close).setOnClickListener(this);
		findViewById(R.id.btn_loc_add).setOnClickListener(this);
		countView = (TextView) findViewById(R.id.tv_count);
		inputEdit = (EditText) findViewById(R.id.et_talk_location);
		inputEdit.addTextChangedListener(new MoodTextWatcher(this));
		GridView gridView = ((GridView) findViewById(R.id.gv_face_mood));
		gridView.setAdapter(new MoodFaceAdapter(this));
		gridView.setOnItemClickListener(new MoodItemClickListener(this));
	}

	/**
	 * Twelve face drawables in a fixed order. Any position passed to setMood must also be valid
	 * for the talk_mood_face array.
	 */
	int[] faceResIds = new int[] { R.drawable.angry_yellow_42,
			R.drawable.cry_yellow_42, R.drawable.exciting_yellow_42,
			R.drawable.happy_yellow_42, R.drawable.hungry_yellow_42,
			R.drawable.jiong_yellow_42, R.drawable.laugh_yellow_42,
			R.drawable.overbear_yellow_42, R.drawable.proud_yellow_42,
			R.drawable.surprise_yellow_42, R.drawable.unhappy_yellow_42,
			R.drawable.wuyu_yellow_42 };

	final void setMood(int postion) {
		// Reads the whole string array on each call. A position outside the array throws
		// ArrayIndexOutOfBoundsException.
		this.mood = getResources().getStringArray(R.array.talk_mood_face)[postion];
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tag_close:
			finish();
			break;
		case R.id.btn_loc_add:
			Intent intent = new Intent();
			// Only non-blank typed text is accepted, so a chosen mood on its own is not enough to
			// add a tag.
			if (!StringUtils.isEmpty(inputEdit.getText().toString().trim())) {
				// Because + binds tighter than ?:, the value is the trimmed text when no mood is
				// set. Otherwise it is the mood, a space, then the text: for mood m and input " hi
				// ", the result is "m hi".
				intent.putExtra(
						"talk_add_tag_name",
						StringUtils.isEmpty(mood) ? inputEdit.getText()
								.toString().trim() : mood
								+ " "
								+ inputEdit.getText().toString().trim());
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				XiehouApplication.getInstance().showToast("请输入需要添加的内容");
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_add_mood_tag);
		initViews();
	}

}
