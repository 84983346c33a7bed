/*
 * Base activity that routes every subclass layout into one RelativeLayout, so that shared overlays
 * can sit above it. On resume it adds or removes a floating minimized channel player, depending on
 * whether the application currently holds minimized channel data. Two receivers, registered in
 * onCreate and unregistered in onDestroy, finish the activity on a global finish broadcast and
 * reapply night mode when it changes. Night mode is drawn as a translucent window over the screen.
 * Screen width and height are captured in onCreate for subclasses to use.
 */
package os.xiehou360.im.mei.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.factory.RequestTypeCode;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.ChannelPlayService;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MinimizeChannelPlayer;

/**
 * FragmentActivity 基类
 */
public class BaseFragmentActivity extends FragmentActivity implements
		RequestTypeCode {
	/**
	 * Created lazily by night() the first time it is needed.
	 */
	private UserconfigShareprefence baseShareprefence;
	/**
	 * Container from activity_base that holds each subclass layout and the floating player.
	 */
	private RelativeLayout mContentLayout;
	
	/**
	 * Finishes this activity whenever the finish action is broadcast, so one broadcast closes
	 * every registered instance.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.xiehou.action.finish")) {
				finish();
			}
		}
	};
	/**
	 * Reapplies the stored night mode when the change action is broadcast.
	 */
	private BroadcastReceiver broadcastReceiver1 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.xiehou.nightmode.change")) {
				night();
			}
		}
	};
	
	private MinimizeChannelPlayer mPlayer;
	
	 @Override
	    protected void onResume() {
	        super.onResume();
	        if(XiehouApplication.getInstance().getMinimizeChannelData() != null) {
	        	mPlayer = getMinimizeChannelPlayer();
	        	// Checking the container first keeps the same player from being added twice across
	        	// resumes.
	        	if(!hasAddMinimizePlayer(mPlayer)) {
	        		addMinimizePlayer(mPlayer);
	        	}
	        	mPlayer.setChannelData(XiehouApplication.getInstance().getMinimizeChannelData());
	        } else {
	        	// indexOfChild returns -1 for null, so this is false when no player was ever
	        	// created.
	        	if(hasAddMinimizePlayer(mPlayer)) {
	        		mContentLayout.removeView(mPlayer);
	        	}
	        	if(mPlayer != null) {
	        		mPlayer.removeDataCallback();
	        	}
	        	mPlayer = null;
	        }
	    }
	    
	    /**
	     * Builds at most one player per activity; its stop callback stops the play service, clears
	     * the shared channel data so other screens drop their player on resume, and detaches the
	     * view here.
	     */
	    private MinimizeChannelPlayer getMinimizeChannelPlayer() {
	    	if(mPlayer == null) {
	    		mPlayer = new MinimizeChannelPlayer(this);
	    		mPlayer.setCallback(new MinimizeChannelPlayer.Callback() {
					
					@Override
					public void onStop() {
						Intent intent = new Intent(BaseFragmentActivity.this, ChannelPlayService.class);
				        stopService(intent);
				        XiehouApplication.getInstance().cleanMinimizeChannelData();
				        mContentLayout.removeView(mPlayer);
					}
				});
	    	}
	    	return mPlayer;
	    }

	    private void addMinimizePlayer(MinimizeChannelPlayer player) {
	    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	// Pins the player to the bottom-right corner, 10dp from the right edge and 62dp from
	    	// the bottom.
	    	params.setMargins(0, 0, Commtool.dip2px(this, 10), Commtool.dip2px(this, 62));
	    	mContentLayout.addView(player, params);
	    }
	    
	    private boolean hasAddMinimizePlayer(MinimizeChannelPlayer player) {
	    	return mContentLayout.indexOfChild(player) != -1;
	    }

	public int screenWidth;
	public int screenHeight;
	public View maskView;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the two receivers that onCreate registered.
		if (broadcastReceiver != null)
			unregisterReceiver(broadcastReceiver);
		if (broadcastReceiver1 != null)
			unregisterReceiver(broadcastReceiver1);
		if(mPlayer != null) {
			mPlayer.removeDataCallback();
		}
	}

	private void night() {
		try {
			if (baseShareprefence == null)
				baseShareprefence = new UserconfigShareprefence(this);
			// Any stored value below 1 counts as off; the mask is removed and nulled so a later
			// switch back on creates it again.
			int night_mode = baseShareprefence.getAppInfo_Int("night_mode", 0);
			if (night_mode < 1) {
				if (maskView != null) {
					WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					mWindowManager.removeView(maskView);
					maskView = null;
				}
			} else {
				if(maskView == null) {
					maskView = new TextView(this);
					maskView.setBackgroundResource(R.drawable.bg_black_mask);
				}
				// A full-screen translucent layer that is neither focusable nor touchable darkens
				// the window while input still reaches the views beneath it.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
				lp.gravity = Gravity.BOTTOM;
				lp.y = 10;
				WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				mWindowManager.addView(maskView, lp);
			}
		} catch (Exception e) {
			System.out.println(Commtool.getErrorStack(e, -1));
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Calls super so the override below is bypassed; mContentLayout is still null at this
		// point anyway.
		super.setContentView(R.layout.activity_base);
		mContentLayout = (RelativeLayout) findViewById(R.id.base_layout);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xiehou.action.finish");
		registerReceiver(broadcastReceiver, filter);
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.xiehou.nightmode.change");
		registerReceiver(broadcastReceiver1, filter1);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Applies the stored night mode once at start; later changes come in through
		// broadcastReceiver1.
		night();
	}

	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against mContentLayout without attaching gives the root RelativeLayout params,
        // which the View overload casts and reuses.
        View v = inflater.inflate(layoutResID, mContentLayout, false);
        setContentView(v);
	}

	@Override
	public void setContentView(View view) {
		// Null views are ignored; before onCreate has found the container, the call falls back to
		// the normal window content.
		if (view != null) {
			if(mContentLayout != null){
				// Clearing the container also drops a floating player, which onResume adds again
				// while channel data exists.
				mContentLayout.removeAllViews();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				if(params == null) {
					params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				}
				mContentLayout.addView(view, params);
			} else {
				super.setContentView(view);
			}
		}
	}

	
}
