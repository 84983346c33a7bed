/*
 * Plays a three-round rock-paper-scissors reveal between the user and an opponent taken from a
 * serialized MorraMobile, then opens GuessResultActivity with the user's results. initData parses
 * both players' three throws, computes each round's outcome and picks hand images from a local
 * cache or from bundled drawables; initView binds the views; sendFirstData builds the listeners
 * and runnables and starts round one. Each round is a chain of steps on mHandler plus one
 * ViewPropertyAnimator on roundImg: the round badge fades in, then fades out, both fists shake,
 * the throws are revealed, the result row is filled, and the next round starts. The counters round
 * and count and the flags hasResult and canClickRightBtn are the state these steps share. A finish
 * click, the end of round three or a close broadcast ends the chain.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.MorraMobile;
import com.branevia.imageview.loader.ImageLoader;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.io.InputStream;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.GuessHandDownLoader;
import os.xiehou360.im.mei.utils.ImgCacheUtil;

public class GuessFistAnimationActivity extends AlinBaseActivity implements
		IBroadcastReceiveListener {
	// 图片，前六个自己的，后六个对手的
	private Bitmap[] mHands;
	/**
	 * Six drawable ids: up images for stone, scissors and cloth at 0..2 and down images at 3..5,
	 * so a throw value of 1..3 maps to body-1 for selfHand and to body+2 for otherHand.
	 */
	private int[] mHandIds;
	/**
	 * Nine result icons, three per throw in stone, scissors, cloth order; setResultIcon indexes it
	 * with body*3-3+result.
	 */
	private int[] smallHand;
	// 自己和对手的出拳情况（ 1 2 3 石头剪刀布）
	private int[] selfBody, otherBody;
	// 自己和对手的出拳结果（ 0 1 2 负平胜）
	private int[] otherResult, selfResult;
	// 接受的数据，和图片加载工具
	private MorraMobile mData;
	private ImgCacheUtil mImgCacheUtil;
	/**
	 * Uses the same index order as the ivs array in setResultIcon: 0..2 for the self column, 3..5
	 * for the other column.
	 */
	private TextView[] mResultTvs;
	// 自己的图片字段 (Integer, 也可能是Bitmap)
	private Object selfHandImg, otherHandImg;

	private LinearLayout ll_content;
	// 动画步骤计数，第几轮
	private int count, round;
	/**
	 * Set when the payload's uid is the current user; the payload's two sides are then swapped for
	 * display, both for hand ids and for throws.
	 */
	private boolean needChangePosition = false;
	/**
	 * Stays false until runnable4 first runs, so clicks in the first 500 ms of round one are
	 * ignored.
	 */
	private boolean canClickRightBtn = false;
	/**
	 * Set once the result screen is launched; startAnimation and both listeners check it, so the
	 * chain stops and the result screen opens at most once.
	 */
	private boolean hasResult = false;
	private ImageView selfHead, otherHead, selfHand, otherHand, roundImg;
	private ImageView selfIV1, selfIV2, selfIV3, otherIV1, otherIV2, otherIV3;
	/**
	 * One animator drives every fade of roundImg, so runnable4 and runnable1 each install their
	 * own listener before starting their fade.
	 */
	private ViewPropertyAnimator viewPropertyAnimator;
	private BaseReceiver receiver;
	private ImageLoader mImageLoader;

	/**
	 * Chain order: runnable4 fades in, runnable1 fades out, runnable2 runs four timed steps, and
	 * runnable3 starts the next round.
	 */
	private Runnable runnable1, runnable3, runnable2, runnable4;
	private Animator.AnimatorListener animatorListener1, animatorListener3;

	@Override
	protected void setContView() {
		setContentView(R.layout.activity_guess_animation);
	}

	@Override
	protected void initData() {
		// If any part of the payload is null, needCloseActivity is set and the method returns
		// before any array or image is prepared.
		mData = (MorraMobile) getIntent().getSerializableExtra("info");
		if (null == mData || null == mData.getBody() || null == mData.gettBody()) {
			needCloseActivity = true;
			return;
		}
		needChangePosition = false;
		canClickRightBtn = false;
		selfBody = new int[3];
		otherBody = new int[3];
		otherResult = new int[3];
		selfResult = new int[3];

		String uid = mData.getUid();
		if (uid.equals(selfUid)) {
			needChangePosition = true;
		}
		String[] s = mData.getBody().split(";");
		String[] t = mData.gettBody().split(";");

		// Each body must hold at least three ';'-separated throws, such as "1;3;2"; any later
		// entries are ignored.
		if (null == s || s.length < 3 || null == t || t.length < 3) {
			needCloseActivity = true;
			return;
		}
		for (int i = 0; i < 3; i++) {
			try {
				selfBody[i] = Integer.parseInt(s[i]);
				otherBody[i] = Integer.parseInt(t[i]);
				// getResult reads selfBody[i] and otherBody[i], so both must already be parsed in
				// this iteration.
				int reslut = getResult(i);
				selfResult[i] = reslut;
				// Mirrors the outcome for the opponent: 0 becomes 2, 2 becomes 0, and a draw (1)
				// stays 1.
				otherResult[i] = reslut == 0 ? 2 : reslut == 2 ? 0 : 1;
			} catch (Exception e) {
				// A non-numeric entry makes parseInt throw, which ends setup the same way as a
				// missing body.
				needCloseActivity = true;
				return;
			}
		}
		count = 0;
		round = 0;
		mHandIds = new int[6];
		// The twelve slots are filled only when at least one side's hand images are cached; see
		// getHandImg.
		mHands = new Bitmap[12];
		smallHand = new int[] { R.drawable.icon_stone_red_76,
				R.drawable.icon_stone_blue_76, R.drawable.icon_stone_green_76,
				R.drawable.icon_scissors_red_76,
				R.drawable.icon_scissors_blue_76,
				R.drawable.icon_scissors_green_76, R.drawable.icon_cloth_red_76,
				R.drawable.icon_cloth_blue_76, R.drawable.icon_cloth_green_76 };
		mImageLoader = ImageLoader.getInstance(this);// 一次性统一加载头像图片
		// Must follow the needChangePosition decision, because getHandImg swaps the hand ids by
		// it.
		getHandImg();
		// 注册广播
		receiver = new BaseReceiver(this, this);
		String[] filter = { "com.xiehou.guess_ani_close" };
		receiver.register(filter);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		title_tv.setText("猜拳");
		title_right_tv.setText(R.string.finish);
		title_right_tv.setTextColor(getResources().getColorStateList(
				R.color.title_text_color));
		title_right_tv.setOnClickListener(this);
		title_left_tv.setVisibility(View.GONE);

		selfHand = (ImageView) findViewById(R.id.guess_iv_hand1);
		selfHead = (ImageView) findViewById(R.id.guess_iv_img1);

		selfIV1 = (ImageView) findViewById(R.id.guess_iv_ani_1);
		selfIV2 = (ImageView) findViewById(R.id.guess_iv_ani_2);
		selfIV3 = (ImageView) findViewById(R.id.guess_iv_ani_3);

		otherHand = (ImageView) findViewById(R.id.guess_iv_hand2);
		otherHead = (ImageView) findViewById(R.id.guess_iv_img2);

		otherIV1 = (ImageView) findViewById(R.id.guess_iv_ani_4);
		otherIV2 = (ImageView) findViewById(R.id.guess_iv_ani_5);
		otherIV3 = (ImageView) findViewById(R.id.guess_iv_ani_6);

		roundImg = (ImageView) findViewById(R.id.guess_iv_round);
		// 设置自己和对手的手势
		if (selfHandImg instanceof Integer) {
			selfHand.setImageResource((Integer) selfHandImg);
			otherHand.setImageResource((Integer) otherHandImg);
		} else {
			selfHand.setImageBitmap((Bitmap) selfHandImg);
			otherHand.setImageBitmap((Bitmap) otherHandImg);
		}
		// 设置头像
		String other = SharedPreEditor.getUserInfo(this, "Head");
		String self = mData.getHead();
		mImageLoader.loadWidthoutResource(self, selfHead);
		mImageLoader.loadWidthoutResource(other, otherHead);

		viewPropertyAnimator = ViewPropertyAnimator.animate(roundImg);
		// 拳头图片后面的TEXT显示
		mResultTvs = new TextView[6];
		int[] ids = new int[] { R.id.guess_tv_ani_1, R.id.guess_tv_ani_2,
				R.id.guess_tv_ani_3, R.id.guess_tv_ani_4, R.id.guess_tv_ani_5,
				R.id.guess_tv_ani_6 };
		for (int i = 0; i < 6; i++) {
			mResultTvs[i] = (TextView) this.findViewById(ids[i]);
		}

		ll_content = (LinearLayout) this.findViewById(R.id.ll_content);
		ll_content.setBackgroundDrawable(Commtool.getBackGroupImg(this,
				R.drawable.bg_guess_animation));

	}

	@Override
	protected void sendFirstData() {
		// Listeners and runnables must exist before startAnimation posts runnable4, which installs
		// animatorListener3 when it runs.
		initListener();
		initRunnable();
		startAnimation();
	}

	@Override
	protected void handleMsg(Message msg) {
	}

	@Override
	protected void clickHandle(View v) {
		// Acts only after round one's badge has started to show, and only if the result screen has
		// not opened yet.
		if (canClickRightBtn && !hasResult) {

			// Drops every pending step so the round chain stops while the result screen opens.
			mHandler.removeCallbacks(runnable1);
			mHandler.removeCallbacks(runnable2);
			mHandler.removeCallbacks(runnable3);
			mHandler.removeCallbacks(runnable4);

			Intent it = new Intent(this, GuessResultActivity.class);
			it.putExtra("info", mData);
			// selfResult holds three outcomes in 0..2, one per round.
			it.putExtra("other_msg", selfResult);
			startActivityForResult(it, 1111);
			hasResult = true;
		}
	}

	// 获取拳头图片
	private void getHandImg() {
		// 如果两方文件都不存在，使用默认图片并联网下载；否则存在的使用本地的，不存在的使用默认图片并联网下载。
		mImgCacheUtil = new ImgCacheUtil(selfUid);
		// After the optional swap, hand is always the image set shown on selfHand, and thand the
		// set shown on otherHand.
		int hand = mData.getHand();
		int thand = mData.gettHand();
		if (needChangePosition) {
			hand = mData.gettHand();
			thand = mData.getHand();

		}
		boolean selfhandExit = mImgCacheUtil.getFileExist(hand + "");
		boolean otherhandExit = mImgCacheUtil.getFileExist(thand + "");
		mHandIds = new int[] { R.drawable.pic_stone_up,
				R.drawable.pic_scissors_up, R.drawable.pic_cloth_up,
				R.drawable.pic_stone_down, R.drawable.pic_scissors_down,
				R.drawable.pic_cloth_down };
		// With no cached set, the fields hold resource ids and mHands stays empty.
		if (!selfhandExit && !otherhandExit) {
			selfHandImg = R.drawable.pic_stone_up;
			otherHandImg = R.drawable.pic_stone_down;
			// Ids 0 and -1 start no download.
			if (hand != 0 && hand != -1) {
				GuessHandDownLoader guessHandDownLoader1 = new GuessHandDownLoader(
						this);
				guessHandDownLoader1.getUrlAndFile(hand);
			}
			// Skipped when thand equals hand, so one id is never downloaded twice.
			if (thand != 0 && thand != -1 && thand != hand) {
				GuessHandDownLoader guessHandDownLoader2 = new GuessHandDownLoader(
						this);
				guessHandDownLoader2.getUrlAndFile(thand);
			}
		} else {
			String path = "";
			Bitmap bit = null;
			InputStream is = null;
			if (selfhandExit) {
				// Files 1.png to 6.png under the id's folder fill mHands[0..5] in the same order
				// as mHandIds.
				for (int i = 1; i < 7; i++) {
					path = mImgCacheUtil.getFile_path(true) + File.separator
							+ hand + File.separator + i + ".png";
					bit = Commtool.getBitmap(path);
					mHands[i - 1] = bit;
				}
			} else {

				for (int i = 1; i < 7; i++) {
					is = this.getResources().openRawResource(mHandIds[i - 1]);
					bit = BitmapFactory.decodeStream(is);
					mHands[i - 1] = bit;
				}
				if (hand != 0 && hand != -1) {
					GuessHandDownLoader guessHandDownLoader1 = new GuessHandDownLoader(
							this);
					guessHandDownLoader1.getUrlAndFile(hand);
				}
			}
			if (otherhandExit) {
				// i+5 moves the opponent's files into slots 6..11; for example, 1.png lands in
				// mHands[6].
				for (int i = 1; i < 7; i++) {
					path = mImgCacheUtil.getFile_path(true) + File.separator
							+ thand + File.separator + i + ".png";
					bit = Commtool.getBitmap(path);
					mHands[i + 5] = bit;
				}
			} else {
				for (int i = 1; i < 7; i++) {
					is = this.getResources().openRawResource(mHandIds[i - 1]);
					bit = BitmapFactory.decodeStream(is);
					mHands[i + 5] = bit;
				}
				if (thand != 0 && thand != -1 && thand != hand) {
					GuessHandDownLoader guessHandDownLoader2 = new GuessHandDownLoader(
							this);
					guessHandDownLoader2.getUrlAndFile(thand);
				}
			}
			selfHandImg = mHands[0];
			// Slot 9 is the fourth image of the opponent set, which matches pic_stone_down in the
			// resource order.
			otherHandImg = mHands[9];
		}
	}

	// 初始化线程
	private void initRunnable() {
		runnable4 = new Runnable() {

			@Override
			public void run() {
				// Opens the finish button at the first badge fade-in of any round.
				canClickRightBtn = true;
				// The listener goes in before alpha starts the fade, so the fade's end reaches
				// animatorListener3 and chains to runnable1.
				viewPropertyAnimator.setListener(animatorListener3);
				viewPropertyAnimator.setDuration(100);
				viewPropertyAnimator.alpha(1.0f);
			}
		};
		// 淡出回合图片
		runnable1 = new Runnable() {
			@Override
			public void run() {
				viewPropertyAnimator.setListener(animatorListener1);
				viewPropertyAnimator.setDuration(800);
				viewPropertyAnimator.alpha(0f);
			}
		};
		runnable2 = new Runnable() {
			@Override
			public void run() {
				// count numbers the steps 1 to 4 within a round: shake, reveal, mark the result,
				// reset.
				count++;
				if (count == 1) {
					// 播放拳头抖动动画
					mHandler.postDelayed(runnable2, 1100);
					ViewHelper.setPivotX(selfHand, 0);
					ViewHelper.setPivotY(selfHand, 0);
					ObjectAnimator selfHandShake = ObjectAnimator
							.ofFloat(selfHand, "rotation", -10, 20, 0)
							.setDuration(300);
					selfHandShake.setRepeatCount(3);
					selfHandShake.start();
					// The two fists rotate about opposite corners: selfHand about its top-left and
					// otherHand about its bottom-right, using the measured size at run time.
					ViewHelper.setPivotX(otherHand, otherHand.getWidth());
					ViewHelper.setPivotY(otherHand, otherHand.getHeight());
					ObjectAnimator otherHandShake = ObjectAnimator
							.ofFloat(otherHand, "rotation", -10, 20, 0)
							.setDuration(300);
					otherHandShake.setRepeatCount(3);
					otherHandShake.start();
				} else if (count == 2) {
					// 拳头开始应该改变了
					if (selfHandImg instanceof Integer) {
						if (needChangePosition) {
							// Example without cached images: otherBody 3 (cloth) shows
							// mHandIds[2], pic_cloth_up; selfBody 1 (stone) shows mHandIds[3],
							// pic_stone_down.
							selfHand.setImageResource(mHandIds[otherBody[round
									- 1]
									- 1]);
							otherHand.setImageResource(mHandIds[selfBody[round
									- 1]
									+ 2]);
						} else {
							selfHand.setImageResource(mHandIds[selfBody[round
									- 1]
									- 1]);
							otherHand.setImageResource(mHandIds[otherBody[round
									- 1]
									+ 2]);
						}
					} else {
						if (needChangePosition) {
							// The bitmap case uses the opponent set's down images at 9..11; for
							// example, a throw of 2 reads mHands[10].
							selfHand.setImageBitmap(mHands[otherBody[round - 1]
									- 1]);
							otherHand.setImageBitmap(mHands[selfBody[round - 1]
									+ 8]);
						} else {
							selfHand.setImageBitmap(mHands[selfBody[round - 1]
									- 1]);
							otherHand.setImageBitmap(mHands[otherBody[round - 1]
									+ 8]);
						}

					}
					mHandler.postDelayed(runnable2, 600);
				} else if (count == 3) {
					// 设置结果
					mHandler.postDelayed(runnable2, 600);
					// Fills this round's icon and label in both columns.
					setResultIcon();
				} else {
					// 下一轮，
					roundImg.setVisibility(View.GONE);
					if (selfHandImg instanceof Integer) {
						selfHand.setImageResource((Integer) selfHandImg);
						otherHand.setImageResource((Integer) otherHandImg);
					} else {
						selfHand.setImageBitmap((Bitmap) selfHandImg);
						otherHand.setImageBitmap((Bitmap) otherHandImg);
					}
					mHandler.removeCallbacks(runnable2);
					// Resetting to 0 makes the next round's runnable2 start again at the shake
					// step.
					count = 0;

					mHandler.removeCallbacks(runnable2);
					// 下一轮
					mHandler.postDelayed(runnable3, 800);
				}
			}
		};
		runnable3 = new Runnable() {
			@Override
			public void run() {
				// Runs 800 ms after the reset step; round is incremented there.
				startAnimation();
			}
		};

	}

	// 设置翻牌结果图片
	private void setResultIcon() {
		ImageView[] ivs = new ImageView[] { selfIV1, selfIV2, selfIV3,
				otherIV1, otherIV2, otherIV3 };
		// round is 1-based here, while the throw and result arrays are 0-based.
		int self = selfBody[round - 1];
		int other = otherBody[round - 1];
		// Example: scissors (2) with a win (2) gives index 5, icon_scissors_green_76; cloth (3)
		// with a loss (0) gives index 6, icon_cloth_red_76.
		self = self * 3 - 3 + selfResult[round - 1];
		other = other * 3 - 3 + otherResult[round - 1];
		// When swapped, the user's values go to slots 3..5; in round 2 that means slot 4 for self
		// and slot 1 for the opponent.
		if (needChangePosition) {
			ivs[round + 2].setImageResource(smallHand[self]);
			ivs[round - 1].setImageResource(smallHand[other]);
			mResultTvs[round + 2].setText(getStr(selfResult[round - 1]));
			mResultTvs[round - 1].setText(getStr(otherResult[round - 1]));
		} else {
			ivs[round - 1].setImageResource(smallHand[self]);
			ivs[round + 2].setImageResource(smallHand[other]);
			mResultTvs[round - 1].setText(getStr(selfResult[round - 1]));
			mResultTvs[round + 2].setText(getStr(otherResult[round - 1]));
		}
	}

	private String getStr(int type) {
		// Any value other than 0, 1 or 2 yields an empty label.
		String str = "";
		switch (type) {
		case 0:
			str = "败";
			break;
		case 1:
			str = "平";
			break;
		case 2:
			str = "胜";
			break;
		}
		return str;
	}

	// 获得某一轮的结果
	private int getResult(int r) {
		// Example with 1 stone, 2 scissors, 3 cloth: self 1 against other 2 gives (2-1+4)%3 = 2, a
		// win; self 1 against other 3 gives 6%3 = 0, a loss; equal throws give 4%3 = 1, a draw.
		int self = selfBody[r];
		int other = otherBody[r];
		// 负平胜
		return (other - self + 4) % 3;
	}

	// 开始下一轮动画，三轮结束后进入结果页
	private void startAnimation() {
		// The fourth call, made after round three's reset step, opens the result screen instead of
		// playing a round.
		round++;
		if (round > 3) {
			// Skipped if the activity is closing or the finish click already opened the results.
			if (!isFinishing() && !hasResult) {
				Intent it = new Intent(this, GuessResultActivity.class);
				it.putExtra("info", mData);
				it.putExtra("other_msg", selfResult);
				startActivityForResult(it, 1111);
				hasResult = true;
			}
		} else {
			// 开始初始化图片
			if (selfHandImg instanceof Integer) {
				// Restores the idle fists that were shown before the reveal.
				selfHand.setImageResource((Integer) selfHandImg);
				otherHand.setImageResource((Integer) otherHandImg);
			} else {
				selfHand.setImageBitmap((Bitmap) selfHandImg);
				otherHand.setImageBitmap((Bitmap) otherHandImg);
			}
			ViewHelper.setPivotX(selfHand, 0);
			ViewHelper.setPivotY(selfHand, 0);
			// Stays hidden until animatorListener3's start makes it visible.
			roundImg.setVisibility(View.GONE);
			// 倒计时 -> 翻牌 -> 下一轮
			switch (round) {
			case 1:
				roundImg.setImageResource(R.drawable.pic_round1);
				break;
			case 2:
				roundImg.setImageResource(R.drawable.pic_round2);
				break;
			case 3:
				roundImg.setImageResource(R.drawable.pic_round3);
				break;
			}
			if (!hasResult) {
				// The badge fade-in begins 500 ms after the round is set up.
				mHandler.postDelayed(runnable4, 500);
			}
		}
	}

	private void initListener() {
		// Handles the 800 ms fade-out; when it ends, the fists start shaking 500 ms later.
		animatorListener1 = new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (!hasResult) {
					roundImg.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!hasResult) {
					roundImg.setVisibility(View.GONE);
					mHandler.postDelayed(runnable2, 500);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		};
		// Handles the 100 ms fade-in; when it ends, the fade-out starts.
		animatorListener3 = new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (!hasResult) {
					roundImg.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!hasResult) {
					// 回合图片显示完成，开始淡出
					mHandler.postDelayed(runnable1, 10);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		};
	}

	@Override
	protected void onDestroy() {
		// receiver is still null when initData returned early.
		if (null != receiver) {
			unregisterReceiver(receiver);
		}
		if (null == mHandler) {
			super.onDestroy();
			return;
		}
		// Pending steps are removed so that none of them touches views after destroy.
		mHandler.removeCallbacks(runnable1);
		mHandler.removeCallbacks(runnable2);
		mHandler.removeCallbacks(runnable3);
		mHandler.removeCallbacks(runnable4);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 回调函数，当结果页关闭时必须要关闭该页
		// Any other request or result code leaves this screen open.
		if (1111 == requestCode
				&& 1211 == resultCode) {
			finish();
		}
	}

	@Override
	public void onReceive(Intent intent) {// 收到关闭广播时关闭该页
		// Only the close action registered in initData is expected here.
		if (intent.getAction().equals("com.xiehou.guess_ani_close")) {
			finish();
		}
	}
}
