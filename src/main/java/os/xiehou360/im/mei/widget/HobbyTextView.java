/*
 * Renders one hobby as a chip: setHobby turns an integer code into a category icon and a name from
 * that category's string array, and styles the chip as selected or not. The child views are
 * inflated on the first setHobby call, so setHobby can follow construction directly. The raw code
 * is kept for getCode and setCode.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

/**
 * 爱好button控件
 */
public class HobbyTextView extends LinearLayout {

	private ImageView typeIcon;
	private TextView hobbyText;
	private LinearLayout hobbyContainer;
	private ImageView deleteImage;
	/**
	 * Set only by initViews; setHobby checks it so the layout is inflated into this view once
	 * rather than on every call.
	 */
	private boolean viewsInflated;
	private int code;//爱好的code
	private Resources resources;

	public HobbyTextView(Context context) {
		super(context);
		resources = context.getResources();
	}

	/**
	 * 由于是自定义view，在布局文件中使用这个控件时，就是使用到这个构造
	 */
	public HobbyTextView(Context context, AttributeSet attrs) {

		super(context, attrs);
		resources = context.getResources();
	}

	/**
	 * Inflates the hobby layout as children of this view and caches its four child views; setHobby
	 * relies on these references being non-null.
	 */
	public void initViews()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_hobby_view, this);

		typeIcon = (ImageView) findViewById(R.id.ic_hobby_type);
		hobbyText = (TextView) findViewById(R.id.hobby_tv);
		hobbyContainer = (LinearLayout) findViewById(R.id.hobby_ll);
		deleteImage = (ImageView) findViewById(R.id.hobby_delete_img);

		viewsInflated = true;

	}
	public void setHobby(int code, boolean isSelected, boolean editable) {

		if (!viewsInflated) {
			initViews();
		}

		if (isSelected) {
			hobbyContainer.setBackgroundResource(R.drawable.btn_redline_normal);
			hobbyText.setTextColor(resources.getColor(R.color.red_text_color));
		} else {
			hobbyContainer.setBackgroundResource(R.drawable.btn_grayline);
			hobbyText.setTextColor(resources.getColor(R.color.hobby_text_color));
		}

		deleteImage.setVisibility(editable ? View.VISIBLE : View.GONE);

		// Stores the raw code before the local parameter is rewritten into an array index below,
		// so getCode returns exactly what the caller passed.
		this.code = code;

		String hobby = null;

		// Each hundred-wide band from 1000 up picks a category, and the remainder minus one is the
		// index; codes below 1000, including negatives, fall into this first band.
		if (code < 1100) {
			// For example 1003 gives 1003 % 1000 - 1 = 2, the third television entry; 1000 gives
			// -1 and 999 gives 998, and both are clamped to index 0.
			code = code % 1000 - 1;
			if (code < 0 || code > 11) {
				code = 0;
			}
			hobby = resources.getStringArray(R.array.hobby_television)[code];
			typeIcon.setImageResource(isSelected ? R.drawable.ic_hobby_type1_small_red
					: R.drawable.ic_hobby_type1_small);
		} else if (code < 1200) {
			code = code % 1100 - 1;
			if (code < 0 || code > 11) {
				code = 0;
			}
			typeIcon.setImageResource(isSelected ? R.drawable.ic_hobby_type2_small_red
					: R.drawable.ic_hobby_type2_small);
			hobby = resources.getStringArray(R.array.hobby_music)[code];
		} else if (code < 1300) {
			code = code % 1200 - 1;
			if (code < 0 || code > 11) {
				code = 0;
			}
			typeIcon.setImageResource(isSelected ? R.drawable.ic_hobby_type3_small_red
					: R.drawable.ic_hobby_type3_small);
			hobby = resources.getStringArray(R.array.hobby_fashion)[code];
		} else if (code < 1400) {
			code = code % 1300 - 1;
			if (code < 0 || code > 11) {
				code = 0;
			}
			typeIcon.setImageResource(isSelected ? R.drawable.ic_hobby_type4_small_red
					: R.drawable.ic_hobby_type4_small);
			hobby = resources.getStringArray(R.array.hobby_sport)[code];
		} else if (code < 1500) {
			code = code % 1400 - 1;
			if (code < 0 || code > 11) {
				code = 0;
			}
			typeIcon.setImageResource(isSelected ? R.drawable.ic_hobby_type5_small_red
					: R.drawable.ic_hobby_type5_small);
			hobby = resources.getStringArray(R.array.hobby_travel)[code];
		} else if (code < 1600) {
			code = code % 1500 - 1;
			// This band allows index 12, one more than most bands, so 1513 maps to index 12.
			if (code < 0 || code > 12) {
				code = 0;
			}
			typeIcon.setImageResource(isSelected ? R.drawable.ic_hobby_type6_small_red
					: R.drawable.ic_hobby_type6_small);
			hobby = resources.getStringArray(R.array.hobby_game)[code];
		} else if (code < 1700) {
			code = code % 1600 - 1;
			if (code < 0 || code > 11) {
				code = 0;
			}
			typeIcon.setImageResource(isSelected ? R.drawable.ic_hobby_type7_small_red
					: R.drawable.ic_hobby_type7_small);
			hobby = resources.getStringArray(R.array.hobby_reading)[code];
		} else if (code < 1800) {
			code = code % 1700 - 1;
			if (code < 0 || code > 11) {
				code = 0;
			}
			typeIcon.setImageResource(isSelected ? R.drawable.ic_hobby_type8_small_red
					: R.drawable.ic_hobby_type8_small);
			hobby = resources.getStringArray(R.array.hobby_food)[code];
		} else if (code < 1900) {
			code = code % 1800 - 1;
			// The pet band allows up to index 13, so 1814 still maps to its own entry.
			if (code < 0 || code > 13) {
				code = 0;
			}
			typeIcon.setImageResource(isSelected ? R.drawable.ic_hobby_type9_small_red
					: R.drawable.ic_hobby_type9_small);
			hobby = resources.getStringArray(R.array.hobby_pet)[code];
		} else if (code < 2000) {
			code = code % 1900 - 1;
			if (code < 0 || code > 11) {
				code = 0;
			}
			typeIcon.setImageResource(isSelected ? R.drawable.ic_hobby_type10_small_red
					: R.drawable.ic_hobby_type10_small);
			hobby = resources.getStringArray(R.array.hobby_amateur)[code];
		} else {
			code = code % 2000 - 1;
			if (code < 0 || code > 11) {
				code = 0;
			}
			typeIcon.setImageResource(isSelected ? R.drawable.ic_hobby_type11_small_red
					: R.drawable.ic_hobby_type11_small);
			hobby = resources.getStringArray(R.array.hobby_other)[code];
		}
		hobbyText.setText(hobby);
		// Makes the view visible whenever a hobby is set, whatever its visibility was before.
		setVisibility(View.VISIBLE);
	}

	public int getCode() {
		return code;
	}

	/**
	 * Replaces the stored code only; the icon and text keep showing the previous hobby until
	 * setHobby is called again.
	 */
	public void setCode(int code) {
		this.code = code;

	}

}
