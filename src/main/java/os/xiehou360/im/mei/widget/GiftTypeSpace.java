/*
 * Pages horizontally through gift categories, with one GiftTypeItem page for each non-empty
 * category. A page indicator is added only when there is more than one page. A snap of the
 * ScrollLayout moves the indicator, and a tap on the indicator snaps the layout, so the two stay
 * in sync.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.GiftInfo;

import java.util.List;

import os.xiehou360.im.mei.R;

public class GiftTypeSpace extends LinearLayout  implements ScrollLayout.OnSnapListener,PageControl.OnPageControlListener,HttpMsg {

	private ScrollLayout scrollLayout;
	private PageControl pageControl;
	private Context context;
	private List<List<GiftInfo>> dataList;
	public static final String KEY = "key";
	
	public GiftTypeSpace(Context context,List<List<GiftInfo>> dataList) {
		super(context);
		this.context = context;
		this.dataList = dataList;
		
		initView();
	}
	
	private void initView() {
		RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.gift_list, null);
		
		int count = 0;
		int gift=dataList.size();
		scrollLayout = (ScrollLayout) relativeLayout.findViewById(R.id.scrollLayout);
		scrollLayout.setOnSnapListener(this);
		// 空的分类不加页，只计数
		for (int i = 0; i < gift; i++) {
			if(dataList.get(i).size()>0){
				// A fixed height of 480 is passed, so every page uses the 20 dp row spacing.
				scrollLayout.addView(new GiftTypeItem(context, dataList.get(i),480));
			}else{
				count++;
			}
		}
		// Turns the empty count into the page count: 5 categories with 2 empty give 3 pages.
		count=gift-count;
		if(count>1){
			pageControl = new PageControl(context, count,Color.WHITE);
			pageControl.setOnPageControlListener(this);
			LinearLayout pageControlLayout = (LinearLayout) relativeLayout.findViewById(R.id.pageControlLayout);
			pageControlLayout.addView(pageControl);
		}
		addView(relativeLayout);
		
	}
	
	@Override
	public void onPageControl(Object tag) {
		// The tag's string form is parsed as the screen index to snap to.
		scrollLayout.snapToScreen(Integer.parseInt(tag.toString()));	
	}

	@Override
	public void onSnapComplete() {
		// pageControl stays null when there is one page or none, so snaps are then ignored.
		if (pageControl != null) {
			pageControl.moveToPosition(scrollLayout.getCurScreen());
		}
	}

	@Override
	public void handleErrorInfo(String errorMsg) {
		
	}

	@Override
	public void despatch(Object obj) {
		
	}

}
