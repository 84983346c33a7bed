/*
 * A LinearLayout that fills itself from include_talk_loading and shows a loading percentage. Both
 * constructors call init, which inflates the layout with this view as its parent and finds the
 * progress bar and the text view; setMainProgress needs that lookup to have found progress_tv.
 */
package os.xiehou360.im.mei.activity.talk.img;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

public class LoadingImageView extends LinearLayout {
	
	private TextView progress_tv;
	ProgressBar image_progress;
	Context context;
	
	public LoadingImageView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	private void init(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
		      (Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_talk_loading, this);
		image_progress = (ProgressBar) findViewById(R.id.image_progress);
		progress_tv = (TextView) findViewById(R.id.progress_tv);
	}
	
	public void setMainProgress(int progress){
		// For example, 45 becomes "45%"; the progress bar itself is not changed.
		progress_tv.setText(progress+"%");
	}
}
