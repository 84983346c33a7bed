/*
 * Hosts a three-page live screen (attention, hot, new) in a pager whose tab underline follows the
 * swipe, and shows or hides a dot from a flag that broadcasts and page changes set. onCreate
 * builds the views, then the pages and broadcast receiver, then the listeners and the adapter, in
 * that order, because each step uses fields set by the one before. It opens on the middle page. If
 * a uid is already stored, it starts the live service and heartbeat; otherwise it runs LiveLogin
 * first. The receiver registered in initDatas is unregistered in onDestroy.
 */
package os.xiehou360.im.mei.activity.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import os.imlianlian.live.widget.NoScrollViewPager;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.SGUserInfo;
import os.xiehou360.im.mei.fragement.live.AttentionView;
import os.xiehou360.im.mei.fragement.live.LiveHotView;
import os.xiehou360.im.mei.fragement.live.LiveNewView;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.live.SPUtils;

public class LiveMainActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Pager pages in index order: 0 attention, 1 hot, 2 new; onClick, onPageSelected and the
	 * indicator math all rely on this order.
	 */
	private ArrayList<View> viewContainter = new ArrayList<View>();
	private LiveHotView hotView;
	private LiveNewView newView;
	private AttentionView attView;
	private LiveBroadcastReceiver receiver;
	private int screenWidth;
	private int currentIndex;
	private int item_width;
	/**
	 * Dot flag: 0 hides lianai_point_img, any other value shows it, but only when checkHasNew
	 * runs.
	 */
	private int hasNewInfo = 0;
	private TextView title_left_tv;
	private NoScrollViewPager mViewPager;
	private ImageView title_right_tv;
	private ImageView lianai_point_img;
	private TextView hot_tv, new_tv, attention_tv, bottomBtn;
	private View id_tab_line_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_live);
		initViews();
		initDatas();
		initAction();

		// A non-empty stored uid is taken as an existing live session, so the service and
		// heartbeat start directly; otherwise LiveLogin runs.
		if (Commtool.stringValid(SPUtils.get(this, SGUserInfo.uid, "").toString()))
		{
			XiehouApplication.getInstance().startServiceLive();
			XiehouApplication.getInstance().startBeatThreadLive();
		} else
		{
			LiveLogin liveLogin = new LiveLogin();
			liveLogin.LoginSuanGuo();
		}
	}

	private void initViews()
	{
		hot_tv = (TextView) findViewById(R.id.hot_tv);
		new_tv = (TextView) findViewById(R.id.new_tv);
		attention_tv = (TextView) findViewById(R.id.attention_tv);
		bottomBtn = (TextView) findViewById(R.id.bottomBtn);
		title_left_tv = (TextView) findViewById(R.id.title_left_tv);
		mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
		title_right_tv = (ImageView) findViewById(R.id.title_right_tv);
		lianai_point_img = (ImageView) findViewById(R.id.lianai_point_img);
		id_tab_line_iv = findViewById(R.id.id_tab_line_iv);
	}

	private void initDatas()
	{

		receiver = new LiveBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("return_live_hot_view");
		filter.addAction("return_has_need_dot");
		filter.addAction("get_hasnew_info");
		filter.addAction("hide_dot");
		registerReceiver(receiver, filter);

		DisplayMetrics dpMetrics = new DisplayMetrics();
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		// Full screen width in pixels; each tab is treated as one third of it when placing the
		// underline.
		screenWidth = dpMetrics.widthPixels;
		hotView = new LiveHotView(this, screenWidth);
		newView = new LiveNewView(this);
		attView = new AttentionView(this);
		viewContainter.add(attView);
		viewContainter.add(hotView);
		viewContainter.add(newView);

		attView.setScreenWidth(screenWidth);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) id_tab_line_iv.getLayoutParams();

		// The underline is 70dp wide in pixels, for example 210 at density 3.
		item_width = LiveMainActivity.dip2px(this, 70);

		// Centres the underline under the middle tab to match the start page 1, for example (1080
		// / 2) - (210 / 2) = 435 px.
		lp.setMargins(screenWidth / 2 - item_width / 2, 0, 0, 0);
		id_tab_line_iv.setLayoutParams(lp);

		checkHasNew();
	}

	/**
	 * Applies hasNewInfo to the dot; every path that changes the flag and should update the screen
	 * must call this.
	 */
	private void checkHasNew()
	{
		if (hasNewInfo == 0)
		{
			lianai_point_img.setVisibility(View.GONE);
		} else
		{
			lianai_point_img.setVisibility(View.VISIBLE);
		}
	}

	private void initAction()
	{
		hot_tv.setOnClickListener(this);
		new_tv.setOnClickListener(this);
		attention_tv.setOnClickListener(this);
		bottomBtn.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		title_left_tv.setOnClickListener(this);

		mViewPager.setAdapter(new ViewPagerAdapter());
		mViewPager.setOnPageChangeListener(new PageChangeListener());

		// Starts on the hot page; the underline position set in initDatas already matches it.
		mViewPager.setCurrentItem(1);
	}

	private void resetTextView()
	{
		attention_tv.setSelected(false);
		new_tv.setSelected(false);
		hot_tv.setSelected(false);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_left_tv:
				finish();
				break;
			case R.id.title_right_tv:
				startActivity(new Intent(this, SearchActivity.class));
				break;
			case R.id.attention_tv:
				// Opening the attention tab counts as seeing its news, so the dot is cleared.
				mViewPager.setCurrentItem(0);
				hasNewInfo = 0;
				checkHasNew();
				break;
			case R.id.hot_tv:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.new_tv:
				mViewPager.setCurrentItem(2);
				break;
			case R.id.bottomBtn:
				// The web page opens only when a non-blank url has been stored; otherwise the tap
				// does nothing.
				String url = (String) SPUtils.get(this, SGUserInfo.url, "");
				if (!StringUtils.isBlank(url))
				{
					Intent it = new Intent(this, GeneralWebViewActivity.class);
					it.putExtra("url", url);
					it.putExtra("name", "恋恋红人");
					startActivity(it);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating, for
	 * example 70 * 3.0 + 0.5 = 210.5 gives 210.
	 */
	public static int dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with registerReceiver in initDatas so no broadcast reaches a destroyed activity.
		unregisterReceiver(receiver);
	}

	private class ViewPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return viewContainter.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the page view itself, so identity is enough to match a page
			// to its key.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the cached view without discarding it, so it can be added again when the
			// pager reinstantiates that position.
			container.removeView(viewContainter.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(viewContainter.get(position));
			return viewContainter.get(position);
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels)
		{
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) id_tab_line_iv.getLayoutParams();

			// Tab centres lie at width/6, width/2 and 5·width/6. position is the left page of the
			// pair being dragged between, and offset (0 to 1) moves the line one third of the
			// width per page. For example, at width 1080 and item 210, dragging from page 1 toward
			// 2 at offset 0.5 gives 0.5 * 360 + 540 - 105 = 615. Any other combination leaves the
			// margin unchanged.
			if (currentIndex == 0 && position == 0)
			{
				lp.leftMargin = (int) ((offset * (screenWidth / 3) + screenWidth / 6) - item_width / 2);
			} else if (currentIndex == 1 && position == 0)
			{
				lp.leftMargin = (int) ((offset - 1) * (screenWidth / 3) + screenWidth / 2 - item_width / 2);
			} else if (currentIndex == 1 && position == 1)
			{
				lp.leftMargin = (int) (offset * (screenWidth / 3) + screenWidth / 2 - item_width / 2);
			} else if (currentIndex == 2 && position == 1)
			{
				lp.leftMargin = (int) ((offset - 1) * (screenWidth / 3) + (screenWidth * 5) / 6 - item_width / 2);
			}

			id_tab_line_iv.setLayoutParams(lp);
		}

		@Override
		public void onPageSelected(int position)
		{
			resetTextView();
			switch (position)
			{
				case 0:
					attention_tv.setSelected(true);
					hasNewInfo = 0;
					checkHasNew();
					break;
				case 1:
					hot_tv.setSelected(true);
					break;
				case 2:
					new_tv.setSelected(true);
					break;
			}
			// Remembers the settled page so onPageScrolled can tell the drag's starting tab from
			// position.
			currentIndex = position;
		}
	}

	public void returnHotView()
	{
		mViewPager.setCurrentItem(1);
	}

	private class LiveBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals("return_live_hot_view"))
			{
				returnHotView();
			} else if (action.equals("return_has_need_dot"))
			{
				// A positive count sets the flag to 1 and anything else sets it to 0, so the
				// stored value is always 0 or 1 here.
				int hasNew = intent.getIntExtra("hasNew", 0);
				if (hasNew > 0)
				{
					hasNewInfo = 1;
				} else
				{
					hasNewInfo = 0;
				}
				checkHasNew();
			} else if (action.equals("get_hasnew_info"))
			{
				// Stores the value without calling checkHasNew, so the dot only reflects it on the
				// next refresh.
				hasNewInfo = intent.getIntExtra("hasNewInfo", 0);
			} else if (action.equals("hide_dot"))
			{
				hasNewInfo = 0;
				checkHasNew();
			}
		}
	}
}
