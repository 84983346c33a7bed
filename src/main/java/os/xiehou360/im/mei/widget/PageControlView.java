package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import os.xiehou360.im.mei.R;

/**
 * Row of page dots redrawn whenever the scroll view reports a new screen.
 */
public class PageControlView extends LinearLayout implements
		ImageScrollView.ScrollToScreenCallback {
	private Context context;
	private int count;
	
	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	
	/**
	 * setCount must come first; with count 0 the row is simply emptied. The dot at currentIndex
	 * gets the focused image.
	 */
	public void generatePageControl(int currentIndex){
		this.removeAllViews();
		for(int i=0;i<this.count;i++){
			ImageView pageControl=new ImageView(context);
			if(currentIndex == i){
				pageControl.setImageResource(R.drawable.page_indicator_focused);
			}else{
				pageControl.setImageResource(R.drawable.page_indicator);
			}
			//线性布局附属参数
			LayoutParams origin = new LayoutParams(1, 0); 
			pageControl.setLayoutParams(origin); 
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
			params.leftMargin=8;
			params.rightMargin=8;

			// Replaces the params set just above, so only the wrap-content params with 8 px side
			// margins take effect.
			pageControl.setLayoutParams(params); 
			
			this.addView(pageControl);
		}		
	}	
	
	public void setCount(int count) {
		this.count = count;
	}


	@Override
	public void callback(int currentIndex) {
		generatePageControl(currentIndex);
	}
}
