/*
 * Shows four answer cells and a separator line, filled from a single string whose parts are
 * separated by "<a>".
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

public class GuessTextView extends LinearLayout {
	private BorderTextView[] tvs;
	private TextView tv;

	public GuessTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.guess_textview, this);
		tvs = new BorderTextView[4];
		tvs[0] = (BorderTextView) findViewById(R.id.tv1);
		tvs[1] = (BorderTextView) findViewById(R.id.tv2);
		tvs[2] = (BorderTextView) findViewById(R.id.tv3);
		tvs[3] = (BorderTextView) findViewById(R.id.tv4);
		tv = (TextView) findViewById(R.id.tv5);
	}

	public void setText(String answers) {
		if (answers == null || answers.length() == 0)
			return 	;
		String[] answer = answers.split("<a>");
		// Exactly four parts are needed, otherwise the cells keep their old text. "A<a>B<a>C<a>D"
		// fills all four. "A<a>B<a>C<a>" yields three parts, because split drops trailing empty
		// strings, so it is ignored.
		if (answer.length != 4)return;
		for (int i = 0; i < answer.length; i++) {
			tvs[i].setText(answer[i]);
		}
		tv.setText("  ,  ");
	}
}
