/*
 * Draws a horizontal download progress bar by inflating a layout and resizing its inner bar. The
 * bar's width is a share of a full width in pixels, and its height is given on each update.
 * Updates come through setContent, which stores the progress and height in fields that a delayed
 * handler reads later for the first empty update.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import os.xiehou360.im.mei.R;

public class ProgressViewDownLoad extends LinearLayout {
	LinearLayout progress_fl;
	private LinearLayout progress_ll;
	private int progress;
	private int height;

	public ProgressViewDownLoad(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public ProgressViewDownLoad(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater _inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_inflater.inflate(R.layout.include_comm_progress_download, this);
		progress_fl = (LinearLayout) findViewById(R.id.progress_fl);
		progress_ll = (LinearLayout) findViewById(R.id.progress_ll);
	}

	/**
	 * Runs on the thread that created the view, 300 ms after the first empty update. It reveals
	 * the bar only if the latest progress is still zero or below, so a positive value set in
	 * between keeps the width that call gave.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (progress <= 0) {
				progress_ll.setVisibility(LinearLayout.VISIBLE);
				progress_ll.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, height));
			}
		};
	};
	private boolean first=true;

	public void setContent(int num, int max, int height) {
		this.progress = num;
		this.height = height;
		if (num <= 0) {
			// the first empty progress is hidden and shown again after a short delay
			if (first){
				first=false;
				progress_ll.setVisibility(LinearLayout.GONE);
				handler.sendEmptyMessageDelayed(1, 300);
			}else{
				progress_ll.setVisibility(LinearLayout.VISIBLE);
				progress_ll.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, height));
			}
			return;
		}
		// Values from 1 to 5 get a wrap-content width instead of a proportional one.
		if (num < 6) {
			progress_ll.setVisibility(LinearLayout.VISIBLE);
			progress_ll.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, height));
			return;
		}

		// Values of 100 or more are clamped to the full width max.
		if (num >= 100) {
			progress_ll.setVisibility(LinearLayout.VISIBLE);
			progress_ll.setLayoutParams(new LinearLayout.LayoutParams(max,
					height));
		} else {
			progress_ll.setVisibility(LinearLayout.VISIBLE);
			// Integer math multiplies before dividing, so max 400 and num 7 give 2800 / 100 = 28
			// pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							(max * num / 100),
							height);
			progress_ll.setLayoutParams(params);
		}
	}
	
}
