/*
 * Shows a four-page swipe guide with frame animations, a dot indicator and one voice clip per
 * page. The last page has a share checkbox and an OK button that opens MainActivity. The checkbox
 * adds share extras, whose type comes from the starting intent. Audio is stopped in onPause and
 * released in onDestroy.
 */
package os.xiehou360.im.mei.activity.unlogin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.MainActivity;
import os.xiehou360.im.mei.media.MediaPlayerManager;
import os.xiehou360.im.mei.widget.PageControl;

public class IntroduceActivity extends BaseActivity implements PageControl.OnPageControlListener{
	private ViewPager viewpaper;
	LinearLayout pageControlLayout;
	private PageControl pageControl;
	private ImageView ok_btn;
	private TextView checkBox;
	LayoutInflater inflater;
	//微博/微信
	private int shareType = 0;
	private List<View> views = new ArrayList<View>();
	/**
	 * One clip per page, indexed by pager position, so it must stay as long as views (four
	 * entries).
	 */
	private int[] voices={R.raw.guide_audio1,R.raw.guide_audio2,R.raw.guide_audio3,R.raw.guide_audio4};
	private MediaPlayerManager mMediaPlayerManager;
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce);
		shareType = getIntent().getIntExtra("shareType", 0);
		viewpaper = (ViewPager) findViewById(R.id.viewpaper);
		
		inflater = LayoutInflater.from(this);
		View v3 = inflater.inflate(R.layout.introduce_item_third , null);
		AnimationDrawable a3 = (AnimationDrawable) v3.findViewById(R.id.img3).getBackground();
		a3.start();
		checkBox = (TextView) v3.findViewById(R.id.cb_share);
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkBox.isSelected()){
					checkBox.setSelected(false);
				}else{
					checkBox.setSelected(true);
				}
			}
		});
		checkBox.setVisibility(View.VISIBLE);
		checkBox.setSelected(true);
		// shareType 0 picks the first text; any other value picks the second.
		checkBox.setText(shareType == 0 ? "分享到微信朋友圈，即可获得520魔豆" : "分享到新浪微博，和好友一起来恋恋");
		ok_btn = (ImageView) v3.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabling the button first keeps a double tap from starting MainActivity twice.
				ok_btn.setClickable(false);
				Intent it = new Intent(IntroduceActivity.this, MainActivity.class);
				// The box starts selected, so share extras are sent unless the user clears it.
				if(checkBox.isSelected()){
					it.putExtra("shareType", shareType);
					it.putExtra("isShare", true);
				}
				startActivity(it);
				finish();
			}
		});
		mMediaPlayerManager=new MediaPlayerManager(this);
		
		View v1 = inflater.inflate(R.layout.introduce_item_first , null);
		AnimationDrawable a1 = (AnimationDrawable) v1.findViewById(R.id.img1).getBackground();
		a1.start();
		View v2 = inflater.inflate(R.layout.introduce_item_second , null);
		AnimationDrawable a2 = (AnimationDrawable) v2.findViewById(R.id.img2).getBackground();
		a2.start();
		View v4 = inflater.inflate(R.layout.introduce_item_four , null);
		// Page order is v1, v2, v4, v3, so the layout holding the checkbox and OK button is the
		// last page, at index 3.
		views.add(v1);
		views.add(v2);
		views.add(v4);
		views.add(v3);
		AdvAdapter adapter = new AdvAdapter();
		viewpaper.setAdapter(adapter);
		viewpaper.setOnPageChangeListener(new GuidePageChangeListener());
		// The dot count of 4 must match the number of pages in views.
		pageControl = new PageControl(this, 4, Color.WHITE, 11 - 3);
		pageControl.setOnPageControlListener(this);
		pageControlLayout = (LinearLayout) findViewById(R.id.pageControlLayout);
		pageControl.setOnPageControlListener(this);
		pageControlLayout.setVisibility(View.VISIBLE);
		pageControlLayout.addView(pageControl);
		// The first page's dot and voice are set directly here; later pages get them through
		// onPageSelected.
		pageControl.moveToPosition(0);
		
		mMediaPlayerManager.play(voices[0]);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back goes straight to MainActivity without any share extras.
		if (event.getAction() == KeyEvent.ACTION_DOWN&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
			finish();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * The prebuilt views are the page objects themselves, so isViewFromObject compares by
	 * identity.
	 */
	class AdvAdapter extends PagerAdapter{
		public List<View> getViews() {
			return views;
		}

		public AdvAdapter() {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));

		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public int getCount() {
			return views.size();
		}	
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}
	}
	
	@Override
	protected void onPause() {
		// Stops the clip so audio does not keep playing while the activity is not in the
		// foreground.
		mMediaPlayerManager.stop();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		mMediaPlayerManager.release();
		super.onDestroy();
	}
	
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// position runs from 0 to 3 and indexes voices and the dot indicator alike.
			mMediaPlayerManager.play(voices[position]);
			pageControl.moveToPosition(position);

		}
	}

	@Override
	public void onPageControl(Object object) {
		
	}

}
