/*
 * Shows a full-screen popup with a translucent backdrop, holding a paged grid of emotion items and
 * two action buttons. Call setHemotionData before showing it. That call copies the seat fields
 * from the entity, or resets seq to 0 when the entity is null, and labels the mute-toggle button.
 * It then splits the list into pages of eight, each a four-column RecyclerView, and puts them in a
 * ViewPager whose PageControl indicator GuidePageChangeListener keeps in step. Item taps and
 * button clicks dismiss the popup first and then call the OnChannelEmotionListener, and whether a
 * seat entity was given decides which listener methods the buttons call.
 */
package os.xiehou360.im.mei.newincrease.widget.channel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.newincrease.adapter.HemotionItemAdapter;
import os.xiehou360.im.mei.newincrease.entity.GuestLiveSeatEntity;
import os.xiehou360.im.mei.newincrease.entity.Hemotion;
import os.xiehou360.im.mei.widget.PageControl;

public class ChannelEmotionPop extends PopupWindow implements PageControl.OnPageControlListener,View.OnClickListener{
	private final Context mContext;
	private final View mMenuView;
	
	private Button btn_down_conference_to_listen,btn_close_conference;
	private ViewPager vp_hemotion;
	private LinearLayout ll_Vp_control;
	private List<View> pageList;
	private PageControl pageControl;
	private final LayoutInflater inflater;
	private AdvAdapter adapter;
	/**
	 * Seat number handed to selecteHemotion as its first argument; it is 0 when setHemotionData
	 * got no seat entity.
	 */
	private int seq;
	private GuestLiveSeatEntity guestLiveSeatEntity;
	private long guestLiveId;
	private long tid;
	/**
	 * Only mute is assigned in this class, from the guest live; it picks the toggle label and is
	 * inverted before closeConference is called.
	 */
	private int mute,liverMute,conferenceMute,systemMute;
	public static final int CONFERENCE_TYPE = 1;
	public static final int LIVER_TYPE = 2;

	public ChannelEmotionPop(final Context context){
		super(context);
		this.mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.include_channel_emotion_pop, null);
		initUI();
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// The semi-transparent black fills the whole window around ll_content, because the window
		// is sized MATCH_PARENT both ways.
		ColorDrawable dw = new ColorDrawable(0x55000000);
		setBackgroundDrawable(dw);
		// Since the window covers the screen, taps beside the content are caught by the touch
		// listener below rather than by PopupWindow's outside-touch handling.
		setOutsideTouchable(false);
		// Every touch is consumed, but only a finger lift outside ll_content's bounds dismisses.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height0 = mMenuView.findViewById(R.id.ll_content).getTop();
				int height1 = mMenuView.findViewById(R.id.ll_content).getBottom();
				int height2 = mMenuView.findViewById(R.id.ll_content).getLeft();
				int height3 = mMenuView.findViewById(R.id.ll_content).getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Example with ll_content top 400, bottom 900, left 20, right 700: a lift at
					// (300, 200) dismisses, (10, 500) dismisses, and (300, 500) keeps it open. A
					// lift exactly on the top or bottom edge never dismisses, because all three
					// tests use strict comparisons.
					if (y < height0 || y > height1 ||(y < height1 && y > height0 && (x < height2 || x > height3))) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
	/**
	 * Runs once from the constructor. The page-change listener is added to the ViewPager itself,
	 * so it stays in effect when setHemotionData later swaps adapters.
	 */
	private void initUI(){
		btn_down_conference_to_listen = (Button)mMenuView.findViewById(R.id.btn_down_conference_to_listen);
		btn_close_conference = (Button)mMenuView.findViewById(R.id.btn_close_conference);
		vp_hemotion = (ViewPager)mMenuView.findViewById(R.id.vp_hemotion);
		ll_Vp_control = (LinearLayout)mMenuView.findViewById(R.id.ll_Vp_control);
		vp_hemotion.addOnPageChangeListener(new GuidePageChangeListener());
		btn_close_conference.setOnClickListener(this);
		btn_down_conference_to_listen.setOnClickListener(this);
	}

	/**
	 * hemotionList must be non-null. liveMute is read only when guestLiveSeatEntity is null. With
	 * an entity, its user guest live, guest live and user are all dereferenced and must be
	 * present.
	 */
	public void setHemotionData(List<Hemotion> hemotionList,int liveMute,GuestLiveSeatEntity guestLiveSeatEntity){
		this.guestLiveSeatEntity = guestLiveSeatEntity;
		// Only this branch makes the buttons visible; the null branch leaves their visibility
		// unchanged.
		if(guestLiveSeatEntity != null){
			btn_down_conference_to_listen.setVisibility(View.VISIBLE);
			btn_close_conference.setVisibility(View.VISIBLE);
			seq = guestLiveSeatEntity.getSeq();
			guestLiveId = guestLiveSeatEntity.getUserGuestLive().getGuestLive().getId();
			mute = guestLiveSeatEntity.getUserGuestLive().getGuestLive().getMute();
			tid = guestLiveSeatEntity.getUserGuestLive().getUser().getUid();
			if(mute == 0){
				btn_close_conference.setText(R.string.close_conference);
			}else{
				btn_close_conference.setText(R.string.open_conference);
			}
		}else{
			// seq is reset so a later item tap does not report the previous seat. tid, guestLiveId
			// and mute keep old values, but onClick reads them only when an entity is present.
			seq = 0;
			if(liveMute == 0){
				btn_close_conference.setText(R.string.close_conference);
			}else{
				btn_close_conference.setText(R.string.open_conference);
			}
		}
		pageList = new ArrayList<View>();
		int size = 0;
		// Ceiling division by eight: 16 items give 2 pages, 17 give 3, and an empty list gives 0.
		if(hemotionList.size()%8 == 0){
			size = hemotionList.size()/8;
		}else{
			size = hemotionList.size()/8+1;
		}
		// A fresh indicator is built on every call; removeAllViews below drops the one from the
		// previous call.
		pageControl=new PageControl(mContext,size, LayoutParams.MATCH_PARENT, 8);	
		pageControl.setOnPageControlListener(this);
		ll_Vp_control.removeAllViews();
		ll_Vp_control.addView(pageControl);
		
		for(int i=0;i<size;i++){
			// Each page owns its own sublist, which the click listener captures, so position is
			// relative to that page. Position 2 on page 1 is overall item 10.
			final List<Hemotion> list = new ArrayList<Hemotion>();
			int limit = 0;
			// Clamps the last page. With 17 items and i = 2, i*8+8 = 24 exceeds 17, so that page
			// holds only item 16.
			if(i*8+8 > hemotionList.size()){
				limit = hemotionList.size();
			}else{
				limit = i*8+8;
			}
			for(int j=i*8;j<limit;j++){
				list.add(hemotionList.get(j));
			}
			View view = inflater.inflate(R.layout.include_hemotion_show, null);
			RecyclerView rv_hemotion = (RecyclerView) view.findViewById(R.id.rv_hemotion);
			// Four columns give two full rows for an eight-item page.
			RecyclerView.LayoutManager manager = new GridLayoutManager(mContext, 4);
			rv_hemotion.setLayoutManager(manager);
			HemotionItemAdapter hemotionItemAdapter = new HemotionItemAdapter(list);
			hemotionItemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
					// Dismisses before notifying, so the listener runs after the popup is already
					// closing.
					dismiss();
					if(listener != null){
						listener.selecteHemotion(seq, list.get(position));
					}
				}
			});
			rv_hemotion.setAdapter(hemotionItemAdapter);
			pageList.add(view);
		}
		// A single page hides the indicator, since there is nothing to page through.
		if(size == 1){
			ll_Vp_control.setVisibility(View.GONE);
		}else{
			ll_Vp_control.setVisibility(View.VISIBLE);
		}
		// A new adapter over the freshly built pages replaces any earlier one, and the pager goes
		// back to the first page.
		adapter = new AdvAdapter(pageList);
		vp_hemotion.setAdapter(adapter);
		vp_hemotion.setCurrentItem(0);
		
	}
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int index) {
			// Moves the indicator built by the most recent setHemotionData call to the selected
			// page.
			pageControl.moveToPosition(index);
		}
	}
	
	private OnChannelEmotionListener listener;
	public interface OnChannelEmotionListener{
		void selecteHemotion(int type,Hemotion hemotion);
		void closeConference(long tid,long guestLiveId,int mute);
		void downConferenceToListener(long tid);
		void downLiver();
		void muteLiver();
	}
	public void setOnChannelEmotionListener(OnChannelEmotionListener l){
		this.listener = l;
	}
	/**
	 * Serves prebuilt page views. Each view is both the child added to the pager and the key it
	 * returns, so isViewFromObject is a plain identity check.
	 */
	class AdvAdapter extends PagerAdapter {
		private List <View> views = null;
		
		public AdvAdapter(List <View> views){
			this.views = views;
		}
		
		public List<View> getViews() {
			return views;
		}
		
		public void setViews(List<View> views) {
			this.views = views;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(views.get(position));
		}
		@Override
		public void finishUpdate(View container) {}
		@Override
		public int getCount() {
			return views.size();
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(views.get(position));
			return views.get(position);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
		@Override
		public Parcelable saveState() {
			// Returns no saved state, so page position is not restored by the pager.
			return null;
		}
		@Override
		public void startUpdate(View container) {}
	}
	@Override
	public void onPageControl(Object tag) {
	}
	
	@Override
	public void onClick(View v) {
		// Dismisses for every click before the id is checked.
		dismiss();
		switch (v.getId()) {
		case R.id.btn_down_conference_to_listen:
			if(listener != null){
				// Without a seat entity, both buttons act on the live host (downLiver, muteLiver);
				// with one, they act on that seat's user tid.
				if(guestLiveSeatEntity == null){
					listener.downLiver();
				}else{
					listener.downConferenceToListener(tid);
				}
			}
			break;
		case R.id.btn_close_conference:
			if(listener != null){
				if(guestLiveSeatEntity == null){
					listener.muteLiver();
				}else{
					// Sends the opposite of the current mute (0 gives 1, any other value gives 0).
					// The mute field and label stay unchanged until setHemotionData is called
					// again.
					int mu = 0;
					if(mute == 0){
						mu = 1;
					}else{
						mu = 0;
					}
					listener.closeConference(tid,guestLiveId,mu);
				}
			}
			break;
		default:
			break;
		}
	}
}
