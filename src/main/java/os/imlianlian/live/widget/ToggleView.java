/*
 * A LinearLayout that acts as a two-state switch. init inflates toggle_view into itself, and a
 * click anywhere on the view flips isOpen and swaps which pair of open and close views is visible.
 * It then notifies the OpenListener, which gets no argument and must read the new state through
 * isOpen().
 */
package os.imlianlian.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

public class ToggleView extends LinearLayout {
	
	private TextView open_tv;
	private TextView close_tv;
	private View open_view;
	private View close_view;
	
	private boolean isOpen;
	private OpenListener openListener;
	
	
	public OpenListener getOpenListener() {
		return openListener;
	}

	public void setOpenListener(OpenListener openListener) {
		this.openListener = openListener;
	}

	public boolean isOpen() {
		return isOpen;
	}

	/**
	 * Changes only the flag, not the visibility of the four views, so the next click flips from
	 * this value.
	 */
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public ToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ToggleView(Context context) {
		super(context);
		init();
	}

	public void init() {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.toggle_view, this);
		open_view = findViewById(R.id.open_view);
		open_tv = (TextView) findViewById(R.id.open_tv);
		close_view = findViewById(R.id.close_view);
		close_tv = (TextView) findViewById(R.id.close_tv);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Initial visibility comes from the layout and the flag starts false, so unless
				// setOpen was called, the first click shows the open pair.
				if (isOpen) {
					isOpen = false;
					open_view.setVisibility(View.GONE);
					open_tv.setVisibility(View.GONE);
					close_tv.setVisibility(View.VISIBLE);
					close_view.setVisibility(View.VISIBLE);
				} else {
					isOpen = true;
					open_view.setVisibility(View.VISIBLE);
					open_tv.setVisibility(View.VISIBLE);
					close_tv.setVisibility(View.GONE);
					close_view.setVisibility(View.GONE);
				}
				if (openListener != null) {
					openListener.isOpen();
				}
			}
		});
	}

	public interface OpenListener {
		public void isOpen();
	}




}
