/*
 * Base tag label: holds the tag's data and writes its text through a TextFormatter into the text
 * view. Subclasses look that text view up after inflating their layout. It also keeps an active
 * flag.
 */
package os.xiehou360.im.mei.activity.talk.img.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.activity.talk.img.model.TagData;

public class TagView extends RelativeLayout {
	public boolean active = false;
	public ImageView pointView;
	public ImageView pulseView;
	/**
	 * 存储数据
	 */
	private TagData tagData;
	private TextFormatter textFormatter;
	public TextView textView;

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textFormatter = new TextFormatter(context);
	}

	public final void deactivate() {
		active = false;
	}

	protected final void bindData() {
		// Subclasses call bindData from their constructor, before setData, while tagData is still
		// null, so only the active flag changes then.
		if (textView != null && tagData != null) {
			textView.setText(textFormatter.format(tagData.text));
			textView.setVisibility(View.VISIBLE);
		}
		// Resetting and then activating leaves active true after every bind.
		deactivate();
		activate();
	}

	public void activate() {
		if (!active) {
			active = true;
		}
	}

	public TagData getData() {
		return tagData;
	}

	public void setData(TagData tagData) {
		this.tagData = tagData;
		bindData();
	}
	
	/**
	 * 右侧文本值
	 */
	public void setTextRight(String text){
		  // Unlike bindData, this checks only the formatter, so textView must already have been
		  // set by the subclass.
		  if (textFormatter != null) {
	            textView.setText(textFormatter.format(text));
	            textView.setVisibility(VISIBLE);
	        }
	}
}
