/*
 * Footer row for the pull list. It inflates listview_footer_talk, and for each known state
 * setState shows the hint text, the progress bar or neither, keeping the retry text hidden.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

public class PullListViewLianlianTalkFooter extends LinearLayout {

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 2;
	/** 正在加载*/
	public final static int STATE_LOADIND = 5;
	
	private LinearLayout contentView;
	private ProgressBar progressBar;
	private TextView retryView;
	private TextView hintView;
	private int state;
	
	public PullListViewLianlianTalkFooter(Context context) {
		super(context);
		init(context);
	}
	
	public PullListViewLianlianTalkFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Inflated without a parent and then added, so the findViewById calls on this footer below
		// reach its children.
		contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_footer_talk, null);
		addView(contentView,layoutParams);
		setGravity(Gravity.TOP);
		state = STATE_NORMAL;
		
		hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		retryView = (TextView) findViewById(R.id.xlistview_header_hint_textview_retry);
	}
	
	public int getState() {
		return state;
	}
	
	
	/**
	 * Hides the hint first for any value. A value other than the three constants changes nothing
	 * more, but it is still stored and returned by getState.
	 */
	public void setState(int state) {
		hintView.setVisibility(View.GONE);
		if(state == STATE_LOADIND){
			hintView.setVisibility(View.GONE);
			retryView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}else if(state == STATE_NORMAL){
			progressBar.setVisibility(View.GONE);
			retryView.setVisibility(View.GONE);
			hintView.setVisibility(View.VISIBLE);
			
		}else if(state == STATE_READY){
			retryView.setVisibility(View.GONE);
			hintView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
		
		this.state = state;
	}
	
}
