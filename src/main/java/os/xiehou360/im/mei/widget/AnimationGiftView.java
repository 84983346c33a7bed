/*
 * Shows a gift broadcast banner with the sender's avatar, a line of text and the gift image, which
 * pops in, bounces and fades out. Only the one-argument constructor inflates the layout and
 * creates the handler, so play and reSetView need a view built that way. reSetView fills in the
 * text and waits 1000 ms if the gift image is cached, or 1500 ms if not, before message 2. The
 * rest runs as a chain of animation listeners and delayed messages: 2 pops in gift_fm, 5 bounces
 * gift_ll, 1 fades the banner out, and 3 hides the view and clears the application-wide animation
 * flag.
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
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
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

@SuppressWarnings("all")
public class AnimationGiftView extends RelativeLayout {

	Context context;
	private TextView from_tv;
	private TextView to_tv;

	private ImageView gift_img;
	private ImageView head_img;
	/**
	 * Gift image URL, kept so message 2 can load it again into gift_img once the wait is over.
	 */
	String image;
	private ImageLoader imageLoader;

	/**
	 * 初始化控件
	 * 
	 * @param context
	 */
	public AnimationGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private LinearLayout gift_ll;

	private FrameLayout gift_fm;

	public AnimationGiftView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_animation_gift, this);
		imageLoader = ImageLoader.getInstance(context);
		gift_img = (ImageView) findViewById(R.id.gift_img);
		gift_fm = (FrameLayout) findViewById(R.id.gift_fm);
		head_img = (ImageView) findViewById(R.id.head_img);
		from_tv = (TextView) findViewById(R.id.from_tv);
		to_tv = (TextView) findViewById(R.id.to_tv);
		gift_ll = (LinearLayout) findViewById(R.id.gift_ll);
		// Stays hidden during reSetView's wait; startAniation shows it.
		setVisibility(GONE);
		setOnclick();
		initHandler();
	}

	private Handler handler;

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message order for one banner: 2, then 5, then 1, then 3.
				switch (msg.what) {

				case 3:
					setVisit();

					break;
				case 5:
					gifImageAnimation();
					break;
				case 2:
					// Loading the image again here, with R.drawable.commhead as placeholder, fills
					// gift_img with whatever arrived during the wait.
					imageLoader.download(image, gift_img,
							R.drawable.commhead);
					startAniation();

					break;

				case 1:
					showEndAnimation();

					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * Fades gift_fm from 1 to 0 and shrinks it to 0.1 over 200 ms.
	 */
	private void showEndAnimation() {
		// 动画播放容器
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(1f, 0f,
				200));
		animationSet.addAnimation(BroadcastAnimation.getScaleAnimation3(200,
				0.1f, 0.1f));
		animationSet.setFillAfter(true);
		animationSet.setDuration(200);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation enimation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Once the fade ends the container is hidden, and 400 ms later message 3 hides the
				// whole view.
				gift_fm.setVisibility(View.GONE);
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(
						0f, 1f, 10));
				animationSet.addAnimation(BroadcastAnimation
						.getScaleAnimation4(10, 0.1f, 0.1f));
				animationSet.setFillAfter(true);
				animationSet.setDuration(10);

				handler.sendEmptyMessageDelayed(3, 400);

			}
		});
		gift_fm.startAnimation(animationSet);

	}

	/**
	 * Last step of the chain; clearing the flag in XiehouApplication marks that no animation is
	 * showing.
	 */
	private void setVisit() {
		gift_fm.setVisibility(GONE);
		gift_img.setVisibility(View.GONE);
		XiehouApplication.getInstance().setAnimaiotn_show(false);
		setVisibility(GONE);
	}

	/**
	 * view 点击事件
	 */
	public void setOnclick() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * 开始图片动画
	 */
	private void startAniation() {
		gift_fm.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
		// 动画播放容器
		AnimationSet animationSet = new AnimationSet(true);
		// Pop-in: alpha goes from 0.1 to 1 and scale from 0.5 to 1 over 200 ms; when it ends,
		// message 5 follows 500 ms later.
		animationSet.addAnimation(BroadcastAnimation.getAlphaAnimation(0.1f,
				1f, 200));
		animationSet.addAnimation(BroadcastAnimation.getScaleAnimation5(200,
				0.5f, 0.5f, 1f, 1f));
		animationSet.setFillAfter(true);
		animationSet.setDuration(200);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation enimation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				handler.sendEmptyMessageDelayed(5, 500);
			}
		});
		gift_fm.startAnimation(animationSet);
	}

	/**
	 * gif图片播放动画
	 */
	private void gifImageAnimation() {

		gift_img.setVisibility(View.VISIBLE);
		// 动画播放容器
		AnimationSet animationSet = new AnimationSet(true);
		// Each stage of the bounce starts from the previous one's end listener: the scale
		// arguments go from 0.6 to 1 in 200 ms, then from 1 to 0.8 in 100 ms, then from 0.8 to 1
		// in 150 ms.
		animationSet.addAnimation(BroadcastAnimation.getScaleAnimationfromto(
				200, 0.6f, 0.6f, 1f, 1f, 0.5f, 0.5f));// 放大的效果由0.6f到1f
		animationSet
				.addAnimation(BroadcastAnimation.getAlphaAnimation(0.2f, 1f, 200));
		animationSet.setFillAfter(true);
		animationSet.setDuration(200);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation enimation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// 动画播放容器
				AnimationSet animationSet = new AnimationSet(true);
				animationSet
						.addAnimation(BroadcastAnimation.getScaleAnimationfromto(
								100, 1f, 1f, 0.8f, 0.8f, 0.5f, 0.5f));
				animationSet.setFillAfter(true);
				animationSet.setDuration(100);
				animationSet.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation enimation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						// 动画播放容器
						AnimationSet animationSet = new AnimationSet(true);
						animationSet
								.addAnimation(BroadcastAnimation.getScaleAnimationfromto(
										150, 0.8f, 0.8f, 1f, 1f, 0.5f, 0.5f));
						animationSet.setFillAfter(true);
						animationSet.setDuration(150);

						gift_ll.startAnimation(animationSet);

						// After the bounce the banner stays for 2500 ms before message 1 starts
						// the fade-out.
						handler.sendEmptyMessageDelayed(1, 2500);
					}
				});
				gift_ll.startAnimation(animationSet);
			}
		});
		gift_ll.startAnimation(animationSet);
	}

	/**
	 * 重设数据
	 */
	public void reSetView(FriendDinamicInfo friendDinamicInfo, String image) {

		this.image = image;
		imageLoader.download(friendDinamicInfo.getFromHead(),
				head_img);
		// Whether the image is already cached sets how long to wait before message 2.
		Bitmap bitmap = imageLoader.getBitmapFromCash(image);
		this.from_tv.setText(friendDinamicInfo.getFromName() == null ? ""
				: friendDinamicInfo.getFromName());
		// Type 17 shows a throw text, and a gift count below 1 is shown as 1, so a count of 0
		// reads "抛出  1个"; other types show "送给" and the recipient. A null name shows as empty.
		if (friendDinamicInfo.getType() == 17) {
			this.to_tv.setText("抛出  "
					+ (friendDinamicInfo.getGiftNum() < 1 ? 1 : friendDinamicInfo
							.getGiftNum())
					+ "个"
					+ (friendDinamicInfo.getGiftName() == null ? "" : friendDinamicInfo
							.getGiftName()) + "绣球");
		} else {
			this.to_tv.setText("送给  "
					+ (friendDinamicInfo.getToName() == null ? ""
							: friendDinamicInfo.getToName()));
		}

		// A cached image is set at once and the wait is 1000 ms; otherwise loading starts with no
		// placeholder and the wait is 1500 ms.
		if (bitmap != null) {
			gift_img.setImageBitmap(bitmap);

			handler.sendEmptyMessageDelayed(2, 1000);
		} else {

			imageLoader
					.loadWidthoutResource(image, gift_img);

			handler.sendEmptyMessageDelayed(2, 1500);
		}
	}

	/**
	 * 重设数据
	 */
	public void reSetView(GiftInfo giftInfo) {

		// Same flow as the other reSetView, but it always uses the "送给" text and takes the image
		// URL from the GiftInfo.
		this.image = giftInfo.getGiftImage();
		imageLoader.download(giftInfo.getHead(), head_img);
		Bitmap bitmap = imageLoader.getBitmapFromCash(image);
		this.from_tv.setText(giftInfo.getFromUsername() == null ? ""
				: giftInfo.getFromUsername());
		this.to_tv.setText("送给  "
				+ (giftInfo.getToUsername() == null ? "" : giftInfo
						.getToUsername()));

		if (bitmap != null) {
			gift_img.setImageBitmap(bitmap);

			handler.sendEmptyMessageDelayed(2, 1000);
		} else {

			imageLoader
					.loadWidthoutResource(image, gift_img);

			handler.sendEmptyMessageDelayed(2, 1500);
		}
	}

	/** 广场标签页（SquareFragment）的名字：同 reSetView */
	public void play(FriendDinamicInfo friendDinamicInfo, String image) {
		// Alias for reSetView.
		reSetView(friendDinamicInfo, image);
	}
}
