/*
 * Hosts three page views (AttentionView, LiveHotView and LiveNewView at pager indices 0, 1 and 2)
 * in a pager that opens on index 1, with a tab row whose underline follows page scrolling.
 * onViewCreated builds the views first, then registers a broadcast receiver and builds the pages,
 * then wires the clicks and the adapter; each step uses fields set by the one before it. The
 * receiver lets other components, including LiveHotView, return the pager to index 1 or set the
 * dot on the attention tab, and hasNewInfo holds that dot's state. It also starts the live service
 * and heartbeat when a uid is stored, and otherwise starts a login.
 */
package os.xiehou360.im.mei.fragement.live;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import os.imlianlian.live.widget.NoScrollViewPager;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.activity.live.LeaderboardActivity;
import os.xiehou360.im.mei.activity.live.LiveLogin;
import os.xiehou360.im.mei.activity.live.SearchActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.SGUserInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.live.SPUtils;

@SuppressLint("InflateParams")
public class LiveFragment extends Fragment implements View.OnClickListener {

	/**
	 * The inflated layout that findViewById below searches, so initViews only works after
	 * onCreateView has set it.
	 */
	private View mView;
	private TextView hot_tv, new_tv, attention_tv,bottomBtn,title_left_tv;
	private ImageView title_right_tv,lianai_point_img;
	private NoScrollViewPager mViewPager;
	private LiveNewView newView;
	private LiveHotView hotView;
	private AttentionView attView;
	private ArrayList<View> viewContainter = new ArrayList<View>();
	/**
	 * The last selected page, set by onPageSelected; onPageScrolled reads it to tell which way the
	 * user is dragging.
	 */
	private int currentIndex;
	private LiveBroadcastReceiver receiver;
	private View id_tab_line_iv;
	private int screenWidth, item_width;
	/**
	 * 0 hides the dot on the attention tab and any other value shows it, as applied by
	 * checkHasNew.
	 */
	private int hasNewInfo=0;

	public View findViewById(int id) {
		return mView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_live, null);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		initDatas();
		initAction();
		// A stored non-empty uid leads straight to starting the live service and heartbeat;
		// without one a login runs instead.
		if(Commtool.stringValid(SPUtils.get(getActivity(), SGUserInfo.uid, "").toString())){
			XiehouApplication.getInstance().startServiceLive();
			XiehouApplication.getInstance().startBeatThreadLive();
		}else{
			LiveLogin liveLogin = new LiveLogin();
			liveLogin.LoginSuanGuo();
		}
	}

	private void initViews() {
		hot_tv = (TextView) findViewById(R.id.hot_tv);
		new_tv = (TextView) findViewById(R.id.new_tv);
		attention_tv = (TextView) findViewById(R.id.attention_tv);
		bottomBtn = (TextView) findViewById(R.id.bottomBtn);
		title_left_tv = (TextView) findViewById(R.id.title_left_tv);
		title_left_tv.setVisibility(View.GONE);
		mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
		title_right_tv = (ImageView)findViewById(R.id.title_right_tv);
		lianai_point_img = (ImageView)findViewById(R.id.lianai_point_img);
		id_tab_line_iv = findViewById(R.id.id_tab_line_iv);
	}

	private void initDatas(){
		receiver = new LiveBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("return_live_hot_view");
		filter.addAction("return_has_need_dot");
		filter.addAction("get_hasnew_info");
		filter.addAction("hide_dot");
		// The receiver stays registered with the host activity until onDestroy unregisters it.
		getActivity().registerReceiver(receiver, filter);
		
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
    	screenWidth = dpMetrics.widthPixels;
		hotView = new LiveHotView(getActivity(),screenWidth);
		newView = new LiveNewView(getActivity());
		attView = new AttentionView(getActivity());
		// Clearing first keeps a recreated view from appending the pages twice; the list order is
		// the page index that the tabs, onPageSelected and onClick all rely on.
		viewContainter.clear();
		viewContainter.add(attView);
		viewContainter.add(hotView);
		viewContainter.add(newView);
		attView.setScreenWidth(screenWidth);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)id_tab_line_iv.getLayoutParams();
		// The underline is 70dp wide; with a 1080 px screen at density 3 this gives item_width 210
		// and a starting left margin of 540 - 105 = 435, centred under the middle tab to match
		// setCurrentItem(1).
		item_width = dip2px(getActivity(), 70);
		lp.setMargins(screenWidth/2-item_width/2, 0, 0, 0);
		id_tab_line_iv.setLayoutParams(lp);

		// Applies the starting hasNewInfo of 0, so the dot starts hidden.
		checkHasNew();
	}

	private void checkHasNew(){
		if(hasNewInfo==0){
			lianai_point_img.setVisibility(View.GONE);
		}else{
			lianai_point_img.setVisibility(View.VISIBLE);
		}
	}

	private void initAction() {
		hot_tv.setOnClickListener(this);
		new_tv.setOnClickListener(this);
		attention_tv.setOnClickListener(this);
		bottomBtn.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		title_left_tv.setOnClickListener(this);
		mViewPager.setAdapter(new ViewPagerAdapter());
		mViewPager.setOnPageChangeListener(new PageChangeListener());
		mViewPager.setCurrentItem(1);
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		/**
		 * Each tab is a third of the screen, and the margin slides from the centre of one third to
		 * the next as offset goes from 0 to 1. With screenWidth 1080 and item_width 210, dragging
		 * from page 0 at offset 0.5 gives 360*0.5 + 180 - 105 = 255. screenWidth/3 is an integer
		 * division done before the float multiply.
		 */
		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)id_tab_line_iv.getLayoutParams();
			if(currentIndex==0 && position==0){
				lp.leftMargin = (int)(screenWidth/3*offset+screenWidth/6-item_width/2);
			}else if(currentIndex==1 && position==0){
				lp.leftMargin = (int)(-(1-offset)*(screenWidth/3)+screenWidth/2-item_width/2);
			}else if(currentIndex==1 && position==1){
				lp.leftMargin = (int)(screenWidth/3*offset+screenWidth/2-item_width/2);
			}else if(currentIndex==2 && position==1){
				lp.leftMargin = (int)(-(1-offset)*(screenWidth/3)+screenWidth*5/6-item_width/2);
			}else if(position==2){ // the pager jumps to 最新 without scrolling (NoScrollViewPager)
				lp.leftMargin = screenWidth*5/6-item_width/2;
			}
			id_tab_line_iv.setLayoutParams(lp);
		}

		@Override
		public void onPageSelected(int position) {
			// Clears all three tabs so only the one chosen below ends up selected.
			resetTextView();
			switch (position) {
			case 0:
				attention_tv.setSelected(true);
				// Showing page 0 counts as having seen the new items, so the dot is cleared.
				hasNewInfo=0;
				checkHasNew();
				break;
			case 1:
				hot_tv.setSelected(true);
				break;
			case 2:
				new_tv.setSelected(true);
				break;
			default:
				break;
			}
			// Stored after the switch so that the next onPageScrolled picks its formula relative
			// to the newly selected page.
			currentIndex = position;
		}
	}

	private void resetTextView() {
		attention_tv.setSelected(false);
		new_tv.setSelected(false);
		hot_tv.setSelected(false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			startActivity(new Intent(getActivity(), LeaderboardActivity.class));
			break;
		case R.id.title_right_tv:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		case R.id.attention_tv:
			mViewPager.setCurrentItem(0);
			hasNewInfo=0;
			checkHasNew();
			break;
		case R.id.hot_tv:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.new_tv:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.bottomBtn:
			// The url is read from preferences at click time, and nothing opens while it is blank.
			String url = (String)SPUtils.get(getActivity(), SGUserInfo.url, "");
			if(!StringUtils.isBlank(url)){
				Intent it = new Intent(getActivity(),GeneralWebViewActivity.class);
				it.putExtra("url",url);
				it.putExtra("name","恋恋红人");
				getActivity().startActivity(it);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 70dp at density
	 * 2.75 is 192.5 + 0.5, which gives 193.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Serves the three views built in initDatas. instantiateItem attaches the same instance each
	 * time and destroyItem only detaches it, so a page keeps its state while off screen.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewContainter.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewContainter.get(position));
			return viewContainter.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewContainter.get(position));
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initDatas.
		getActivity().unregisterReceiver(receiver);
	}
	
	/**
	 * 返回
	 */
	public void returnHotView(){
		mViewPager.setCurrentItem(1);
	}
	
	/**
	 * Handles the four actions registered in initDatas.
	 */
	private class LiveBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("return_live_hot_view")){
				returnHotView();
			}else if(action.equals("return_has_need_dot")){
				// Any positive count, such as the one sent after LiveHotView loads its first page,
				// turns the dot on; zero or a missing extra turns it off.
				int hasNew = intent.getIntExtra("hasNew", 0);
				if(hasNew>0){
					hasNewInfo=1;
				}else{
					hasNewInfo=0;
				}
				checkHasNew();
			}else if(action.equals("get_hasnew_info")){
				// Stores the value without calling checkHasNew, so the dot changes only at the
				// next checkHasNew call.
				hasNewInfo=intent.getIntExtra("hasNewInfo", 0);
			}else if(action.equals("hide_dot")){
				hasNewInfo=0;
				checkHasNew();
			}
		}
		
	}
}
