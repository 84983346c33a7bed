/*
 * Shows a chatroom gift list as swipeable pages of up to 8 gifts, with a page indicator under the
 * pager. setGifts cuts the list into chunks of 8, builds one inflated grid per chunk with its own
 * GiftGridAdapter and a click listener made from the page index, then wraps the grids in a
 * GiftPagerAdapter and resets the pager to the first page. Page changes go to a PageChangeListener
 * built with this view, and the GiftOperationListener is stored for retrieval through its getter.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.cn.nortenex.andengine.model.GiftInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.chatroom.GiftOperationListener;

public class ScrollChatroomGiftVeiw extends LinearLayout implements
		OnPageControlListener {

	private Context context;

	private ViewPager pager = null;
	private LinearLayout pageControlView = null;
	PageControlView pageControl;

	/* 礼物列表 */
	List gifts;

	ImageLoader imageLoader;

	/**
	 * One inflated grid view per page, in page order; every setGifts call rebuilds it.
	 */
	List gridPages; // gridview数组

	int pageSize;

	int columnCount;

	private GiftPagerAdapter pagerAdapter;

	GiftOperationListener operationListener;

	public ScrollChatroomGiftVeiw(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public ScrollChatroomGiftVeiw(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance(context);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this view makes the pager and indicator its own children, so findViewById
		// finds them.
		inflater.inflate(R.layout.include_chatroom_giftview, this);

		pager = (ViewPager) findViewById(R.id.myImageScrollView); // 获取ViewPager对象
		pageControlView = (LinearLayout) findViewById(R.id.myPageControlView); // 获取PageControl对象
		pager.setOnPageChangeListener(new PageChangeListener(this));
	}

	

	/**
	 * gridview item的监听器,每个item单独的监听器
	 */
	public AdapterView.OnItemClickListener createItemClickListener(final int position) {
		// Each grid gets its own listener, built from its page index.
		return new GiftItemClickListener(this,position);
	}

	@Override
	public void onPageControlChanged(Object pageIndex) {

	}

	public void setGifts(List gifts) {
		this.gifts = gifts;
		gridPages = new ArrayList(); // 每页GridView
		int pageCount;
		// pageCount is size/8 rounded up: 19 gifts give 2 full pages plus 1, so 3; an empty list
		// gives 0 pages and an empty pager.
		if (this.gifts.size() % 8 == 0) {
			pageCount = this.gifts.size() / 8; // 每页8个，一共多少页
		} else {
			pageCount = this.gifts.size() / 8 + 1;
		}

		// 添加pageControl至view容器pageControlView
		pageControlView.removeAllViews(); // 清除已有PageControl
		pageControl = new PageControlView(context,pageCount,-1,10);
		pageControl.setOnPageControlListener(this);
		pageControlView.addView(pageControl);
		ArrayList gridItems; // 每页单独一组数据
		for (int i = 0; i < pageCount; i++) {
			gridItems = new ArrayList();

			// end is clamped to the list size, so for 19 gifts page 2 covers indices 16 to 18.
			int end = (((i * 8) + 8) > this.gifts.size()) ? this.gifts.size() : (i * 8) + 8;

			for (int j = i * 8; j < end; j++) {
				// Each element is cast to GiftInfo, so the list must hold only GiftInfo objects.
				gridItems.add((GiftInfo) this.gifts.get(j));
			}
			View gridView = LayoutInflater.from(context).inflate(
					R.layout.include_chatroom_gift_gridview, null);

			MyGridView operationGrid = (MyGridView) gridView
					.findViewById(R.id.operation_gridview);
			// 为gridview赋值
			GiftGridAdapter operationAdapter = new GiftGridAdapter(
					this, gridItems, context, i);
			operationGrid.setAdapter(operationAdapter);

			operationGrid.setOnItemClickListener(createItemClickListener(i));

			gridPages.add(gridView);
		}

		pagerAdapter = new GiftPagerAdapter(this,gridPages);
		pager.setAdapter(pagerAdapter);

		pager.setCurrentItem(0);

	}

	public GiftOperationListener getOperationListener() {
		return operationListener;
	}

	public void setOperationListener(GiftOperationListener operationListener) {
		this.operationListener = operationListener;
	}

}
