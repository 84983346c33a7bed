/*
 * Row of page-indicator dots that highlights the current page and is kept in step with an
 * ImageScrollView through its scroll callback. The count must be set, through the constructor or
 * setCount, before dots are generated. Each callback rebuilds the whole row and then notifies the
 * optional listener with the new index.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import os.xiehou360.im.mei.R;

public class PageControlView extends LinearLayout implements
		ImageScrollView.ScrollToScreenCallback {
	private Context context;
	private int count;
	private OnPageControlListener onPageControlListener;
	
	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 代码里建的指示器：count 个点，currentIndex 处为当前页（-1 为先标第一页）；点距按 generatePageControl 的边距
	 */
	public PageControlView(Context context, int count, int currentIndex, int margin) {
		super(context);
		this.context = context;
		this.count = count;
		generatePageControl(currentIndex < 0 ? 0 : currentIndex);
	}

	public void setOnPageControlListener(OnPageControlListener onPageControlListener) {
		this.onPageControlListener = onPageControlListener;
	}
	
	
	public void generatePageControl(int currentIndex){
		// Every dot is discarded and recreated on each call, so an index outside 0..count-1 leaves
		// all dots unfocused.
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
			// A margin of 8 px on both sides gives 16 px between neighbouring dots.
			params.leftMargin=8;
			params.rightMargin=8;

			pageControl.setLayoutParams(params); 
			
			this.addView(pageControl);
		}		
	}	
	
	public void setCount(int count) {
		// The new count takes effect only at the next generatePageControl or callback.
		this.count = count;
	}


	@Override
	public void callback(int currentIndex) {
		generatePageControl(currentIndex);
		if (onPageControlListener != null) {
			onPageControlListener.onPageControlChanged(Integer.valueOf(currentIndex));
		}
	}
}
