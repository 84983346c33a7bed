/*
 * Single tag label that starts hidden and ignores touches so they go to its parent. It shows or
 * hides its inner text view depending on whether the text is empty.
 */
package os.xiehou360.im.mei.activity.talk.img.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

public class TalkTagRelayout extends RelativeLayout {
	private TextView textView;
	private TextFormatter textFormatter;

	public TalkTagRelayout(Context context,AttributeSet attr) {
		super(context,attr);
		inflate(context, R.layout.include_union_relative, this);
		textView = (TextView) findViewById(R.id.union_text);
		setVisibility(View.GONE);
		textFormatter = new TextFormatter(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch unhandled here, so the parent view's own touch handling
		// receives it.
		return false;
	}

	public String getText() {
		return textView.getText().toString();
	}

	public void setText(String textFromEdittext) {
		// Only the inner text view is hidden or shown; the outer layout stays GONE as set in the
		// constructor. A null argument throws here.
		if (textFromEdittext.equals("")) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
		}
		textView.setText(textFromEdittext);
	}
}
