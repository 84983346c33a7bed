/*
 * Shows a gift banner. reSetView fills in the sender text, the recipient text and the head image,
 * then animates the gift image. It starts at once if the gift bitmap is cached, or after a 1.5 s
 * delayed message if it is not. The gift pops in, shrinks and settles, after which the head row
 * slides in. 2.5 s later a fade-out hides the view, clears the application's animation flag and
 * calls the EndListerner. A Handler carries the two delayed steps, and chained AnimationListener
 * callbacks fix the order of everything else.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.app.XiehouApplication;

public class AnimationGiftView2 extends RelativeLayout {

	Context context;
	private ImageView gift_img, head_img;
	private TextView from_tv, to_tv;
	/**
	 * Horizontal start offset for the head row's slide-in.
	 */
	private int screen_width;
	private Handler handler;
	private RelativeLayout parent_rl;
	private ImageLoader imageLoader;
	private LinearLayout head_ll,head_ll_parent;
	/**
	 * Gift image key kept from the last reSetView, so the delayed message 2 can load it again
	 * after a cache miss.
	 */
	String image;
	
	public AnimationGiftView2(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	/**
	 * Inflates the banner layout into this view and keeps it GONE until a reSetView starts the
	 * sequence.
	 */
	public AnimationGiftView2(Context context, int screen_width, int screen_height)
	{
		super(context);
		this.context=context;
		this.screen_width=screen_width;
		LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_animation_gift1, this);
		imageLoader=ImageLoader.getInstance(context);
		gift_img=(ImageView) findViewById(R.id.gift_img);
		head_ll=(LinearLayout) findViewById(R.id.head_ll);
		parent_rl=(RelativeLayout) findViewById(R.id.parent_rl);
		
		from_tv=(TextView) findViewById(R.id.from_tv);
		to_tv=(TextView) findViewById(R.id.to_tv);
		head_img=(ImageView) findViewById(R.id.head_img);
		
		head_ll_parent=(LinearLayout) findViewById(R.id.head_ll_parent);
		
		setVisibility(GONE);
		setOnclick();
		initHandler();
	}

	private void initHandler()
	{
		// Message 2 is the delayed start after a cache miss, sent by reSetView; message 5 is the
		// end fade, sent 2500 ms after the head slide begins.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case 2:
					// Loads the gift image again just before the pop-in, in case the load started
					// in reSetView has not finished within the 1.5 s.
					imageLoader.download(image, gift_img, R.drawable.commhead);
					startAniation();
					break;
				case 5:
					//礼物消失
					showEndAnimaiton();
					break;

				default:
					break;
				}
			}
		};

	}

	
	
	/**
	 * Fades parent_rl from 1 to 0 over 100 ms; fillAfter keeps it transparent until the end
	 * callback runs.
	 */
	private void showEndAnimaiton(){
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(1.0f,0.0f, 100));
		animationSet.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				setVisit();
				AnimationSet animationSet = new AnimationSet(true);
				// A 1 ms fade back to full alpha replaces the filled-after alpha 0 on parent_rl.
				// Nothing else animates parent_rl, so without it the next banner would stay
				// invisible.
				animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(0.0f,1.0f, 1));
				parent_rl.startAnimation(animationSet);
			}
		});
		animationSet.setFillAfter(true);
		animationSet.setDuration(100l);
		parent_rl.startAnimation(animationSet);
	}
	
	/**
	 * Runs only from the end of the fade-out, so the flag is cleared and end() is called once per
	 * banner that reaches its end.
	 */
	private void setVisit(){
		gift_img.setVisibility(View.GONE);
		head_ll.setVisibility(View.GONE);
		setVisibility(View.GONE);
		XiehouApplication.getInstance().setAnimaiotn_show(false);
		if(endListerner!=null){
			endListerner.end();
		}
	}
	
	/**
	 * The listener is empty, but setting it makes the banner clickable, so taps on it are consumed
	 * instead of reaching the views beneath.
	 */
	public void setOnclick()
	{
		this.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});
	}

	/**
	 * First of three chained scale steps on gift_img: 0.2 to 1.3 with a fade-in over 200 ms.
	 */
	private void startAniation()
	{
		setVisibility(View.VISIBLE);
		gift_img.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getScaleAnimation5(200, 0.2f, 0.2f, 1.3f, 1.3f));
		animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(0.0f, 1.0f, 200));
		animationSet.setFillAfter(true);
		animationSet.setDuration(200l);
		animationSet.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				gifReImageAnimation();
			}
		});
		gift_img.startAnimation(animationSet);
	}
	
	
	/**
	 * The steps run 1.3 to 0.5 over 100 ms, then 0.5 to 1.0 over 150 ms. Each starts where the
	 * last one ended, since fillAfter holds each end state. The gift settles at normal size 450 ms
	 * after it appears, and only then does the head row start.
	 */
	private void gifReImageAnimation(){
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getScaleAnimation5(100, 1.3f, 1.3f, 0.5f, 0.5f));
		animationSet.setFillAfter(true);
		animationSet.setDuration(100l);
		animationSet.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(BroadcastAnimation.getScaleAnimation5(150, 0.5f, 0.5f, 1.0f, 1.0f));
				animationSet.setFillAfter(true);
				animationSet.setDuration(150l);
				animationSet.setAnimationListener(new AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{

					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						showHeadAnimation();
					}
				});
				gift_img.startAnimation(animationSet);
			}
		});
		gift_img.startAnimation(animationSet);
	}
	
	
	//显示头像动画
	private void showHeadAnimation(){
		head_ll.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);
		// Translates head_ll_parent from x = screen_width to 0 over 200 ms, so the row enters from
		// one screen width to the right.
		animationSet.addAnimation(BroadcastAnimation.getTranslateAnimation(screen_width,		0	,0,0, 200));
		animationSet.setFillAfter(true);
		animationSet.setDuration(200l);
		head_ll_parent.startAnimation(animationSet);
		// Schedules the end fade. The banner stays about 450 + 2500 + 100 ms after the gift image
		// appears.
		handler.sendEmptyMessageDelayed(5, 2500l);
	}
	
	/**
	 * A null name is shown as empty. When getType() is 17 the text uses the count wording, with
	 * the count held to at least 1, so a gift number of 0 is shown as 1.
	 */
	public void reSetView(FriendDinamicInfo friendDinamicInfo,String image){
		this.image=image;
		System.out.println("image--------"+image);
		imageLoader.download(friendDinamicInfo.getFromHead(), head_img);
		from_tv.setText(friendDinamicInfo.getFromName()==null?"":friendDinamicInfo.getFromName());
		if(friendDinamicInfo.getType()==17){
			to_tv.setText("抛出  "+(friendDinamicInfo.getGiftNum()<1?1:friendDinamicInfo.getGiftNum())+"个"+(friendDinamicInfo.getGiftName()==null?"":friendDinamicInfo.getGiftName())+"绣球");
		}else{
			to_tv.setText("送给  "+(friendDinamicInfo.getToName()==null?"":friendDinamicInfo.getToName()));
		}
		// With a cached bitmap the animation starts now. Otherwise the load is started and message
		// 2 starts the animation 1500 ms later.
		Bitmap bitmap=imageLoader.getBitmapFromCash(image);
		if(bitmap!=null){
			gift_img.setImageBitmap(bitmap);
			startAniation();
		}else{
			imageLoader.loadWidthoutResource(image, gift_img);
			handler.sendEmptyMessageDelayed(2, 1500l);
		}
	}
	
	/**
	 * Same flow as the other overload, with the image taken from giftInfo and always using the
	 * recipient wording.
	 */
	public void reSetView(GiftInfo giftInfo){
		this.image=giftInfo.getGiftImage();
		System.out.println("image--------"+image);
		imageLoader.download(giftInfo.getHead(), head_img);
		from_tv.setText(giftInfo.getFromUsername()==null?"":giftInfo.getFromUsername());
		to_tv.setText("送给  "+(giftInfo.getToUsername()==null?"":giftInfo.getToUsername()));
		Bitmap bitmap=imageLoader.getBitmapFromCash(image);
		if(bitmap!=null){
			gift_img.setImageBitmap(bitmap);
			startAniation();
		}else{
			imageLoader.loadWidthoutResource(image, gift_img);
			handler.sendEmptyMessageDelayed(2, 1500l);
		}
	}

	/**
	 * Optional; while it is null the banner ends without a callback.
	 */
	EndListerner endListerner;
	
	public EndListerner getEndListerner() {
		return endListerner;
	}

	public void setEndListerner(EndListerner endListerner) {
		this.endListerner = endListerner;
	}



	public interface EndListerner{
		public void end();
	}
	/** 广场标签页（SquareFragment）的名字：同 reSetView */
	public void play(FriendDinamicInfo friendDinamicInfo, String image) {
		reSetView(friendDinamicInfo, image);
	}
}
