/*
 * Shows the result of a three-round rock-paper-scissors match, counted from the current user's
 * side. init loads the user id. It then calls initData, which checks the "info" MorraMobile and
 * the three-element int array from the intent. If either is missing or malformed, initData sets
 * result 1211 and flags needCloseActivity so no view setup runs. Otherwise initView binds the
 * views, and insertData scores the rounds, lights stars and shows either the streak panel or the
 * normal panel. clickHandle routes taps to close, play again through GuessCostUtil, open the share
 * popup or open the other player's profile.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.MorraMobile;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.GuessCostUtil;
import os.xiehou360.im.mei.widget.GuessTextView;
import os.xiehou360.im.mei.widget.SharePopWindow;
import os.xiehou360.im.mei.widget.UserNameTextView;

/**
 * 猜拳结果页面
 * 
 */
public class GuessResultActivity extends AlinBaseActivity {

	private TextView mCGoon;
	private TextView mCShare;

	private ImageView close;
	private ImageView starIv1;
	private ImageView starIv2;
	private ImageView starIv3;

	private LinearLayout mContinuousLL;
	private TextView mCContinuousTV;
	private GuessTextView mCGuessTV;

	private LinearLayout mNomalLinearLayout;
	private ImageView mNResultTV;
	private ImageView mNHeadImg;
	private UserNameTextView mNName;
	private GuessTextView mNGuessTV;

	private ImageLoader mImgLoader;
	private MorraMobile mData;
	List<OnClickListener> onClickListeners;
	private SharePopWindow sharePopWindow;
	/**
	 * Re-read from mData.getContinuousWin() on every share tap and used in the share text, image
	 * name and link.
	 */
	private int winValue;// 连续猜拳胜利次数
	private String sharContent;
	private String shareImage;
	private String shareLink;

	/**
	 * Per-round outcomes, exactly three entries once initData has passed; insertData counts the
	 * values 2 and 0, and which of them counts as a win depends on whether the user is mData's
	 * uid.
	 */
	private int[] selfResult;

	private ImageView img_head_decoration;// 头像修饰
	private ImageView ic_viptype;// VIP类型图标
	private TextView age_tv;

	@Override
	protected void setContView() {
		setContentView(R.layout.activity_guess_result);
	}

	@Override
	protected void initData() {
		// A missing extra, or an array not of length 3, sets result 1211 and needCloseActivity,
		// and init then skips initHandler, initView and insertData.
		mData = (MorraMobile) getIntent().getSerializableExtra("info");
		Serializable otherMsg = getIntent().getSerializableExtra("other_msg");
		if (mData == null || otherMsg == null) {
			setResult(1211);
			needCloseActivity = true;
			return;
		} else {
			selfResult = (int[]) otherMsg;
			if (selfResult == null || selfResult.length != 3) {
				setResult(1211);
				needCloseActivity = true;
				return;
			}
		}
		// Only reached on the valid path; insertData relies on it for the avatar download.
		mImgLoader = ImageLoader.getInstance(this);
	}

	@Override
	protected void initView() {
		close = (ImageView) findViewById(R.id.guess_iv_result_close);
		starIv1 = (ImageView) findViewById(R.id.guess_iv_result_star1);
		starIv2 = (ImageView) findViewById(R.id.guess_iv_result_star2);
		starIv3 = (ImageView) findViewById(R.id.guess_iv_result_star3);
		mContinuousLL = (LinearLayout) findViewById(R.id.guess_ll_five_suc);
		mCContinuousTV = (TextView) findViewById(R.id.guess_tv_continuous_suc);
		mCGuessTV = (GuessTextView) findViewById(R.id.guess_gtv);
		mCGoon = (TextView) findViewById(R.id.guess_tv_goon);
		mCShare = (TextView) findViewById(R.id.guess_tv_display);

		mNomalLinearLayout = (LinearLayout) findViewById(R.id.guess_ll_result);
		mNResultTV = (ImageView) findViewById(R.id.guess_iv_result_state);
		mNGuessTV = (GuessTextView) findViewById(R.id.guess_gtv_result);
		mNHeadImg = (ImageView) findViewById(R.id.guess_iv_result_img);
		mNName = (UserNameTextView) findViewById(R.id.guess_tv_result_name);

		close.setOnClickListener(this);
		mCGoon.setOnClickListener(this);
		mCShare.setOnClickListener(this);
		mNHeadImg.setOnClickListener(this);

		findViewById(R.id.info_tv).setOnClickListener(this);
		img_head_decoration = (ImageView) findViewById(R.id.img_head_decoration);
		ic_viptype = (ImageView) findViewById(R.id.ic_viptype);
		age_tv = (TextView) findViewById(R.id.age_tv);
	}

	@Override
	protected void handleMsg(Message msg) {
	}

	@Override
	protected void clickHandle(View view) {
		// Ids not listed below fall to default, which behaves like the close button and finishes
		// with result 1211.
		switch (view.getId()) {
		case R.id.guess_iv_result_close:
			setResult(1211);
			finish();
			break;
		case R.id.guess_tv_goon:
			// A new GuessCostUtil is made per tap and given closeActivity so it can finish this
			// screen through that callback.
			GuessCostUtil guessCostUtil = new GuessCostUtil(this);
			guessCostUtil.setCloseActivity(closeActivity);
			guessCostUtil.judge();
			break;
		case R.id.guess_tv_display:
			showCommListDlg();
			break;
		case R.id.guess_iv_result_img:
		case R.id.info_tv:
			UserInfo userInfo = new UserInfo();
			// Opens whichever side is not the current user: if mData's uid equals selfUid the
			// profile is tid, otherwise uid.
			userInfo.setUid(mData.getUid().equals(selfUid) ? mData.getTid()
					: mData.getUid());
			Intent it = new Intent(GuessResultActivity.this,
					UserInfoOtherActivity.class);
			it.putExtra("greet_from", 4);
			it.putExtra("userInfo", userInfo);
			startActivity(it);
			break;
		default:
			setResult(1211);
			finish();
			break;
		}
	}

	private void showCommListDlg() {
		// The popup and its listeners are built on first use and reused on later taps; listener n
		// passes n as share_type.
		if (sharePopWindow == null) {
			sharePopWindow = new SharePopWindow(XiehouApplication.getInstance()
					.getApplicationContext());
		}
		if (onClickListeners == null) {
			onClickListeners = new ArrayList<OnClickListener>();
			onClickListeners.add(getShareClick(1));
			onClickListeners.add(getShareClick(2));
			onClickListeners.add(getShareClick(3));
			onClickListeners.add(getShareClick(4));
			onClickListeners.add(getShareClick(5));
		}
		sharePopWindow.showSharePopwindow(mContinuousLL, onClickListeners, null);
	}

	private OnClickListener getShareClick(final int i) {
		OnClickListener onClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopWindow.setPopDissmiss();
				winValue = mData.getContinuousWin();
				sharContent = "猜拳" + winValue + "连胜，目测没人能赢我，不服来战！恋恋号：" + selfUid;
				shareImage = "http://images.example/morra/share/"
						+ winValue + "wins.png";
				// Types 1 and 2 use one link host, types 3 to 5 another; content, image and title
				// are the same for all five.
				if (i == 2 || i == 1) {
					shareLink = "http://www.web.example/event/share/share_app40_m.jsp?uid="
							+ selfUid
							+ "&num="
							+ winValue
							+ "&phoneSys=android&from=guess";
				} else {
					shareLink = "http://mob.web.example/event/share/share_app40_m.jsp?uid="
							+ selfUid
							+ "&num="
							+ winValue
							+ "&phoneSys=android&from=guess";
				}
				Intent itIntent = new Intent(GuessResultActivity.this,
						CommShareActivity.class);
				itIntent.putExtra("share_content", sharContent);
				itIntent.putExtra("share_image", shareImage);
				itIntent.putExtra("share_link", shareLink);
				itIntent.putExtra("share_title", sharContent);
				itIntent.putExtra("share_type", i);
				startActivityForResult(itIntent, 1317);
				// This screen finishes right after starting the share screen, then sends the
				// com.xiehou.guess_ani_close broadcast.
				finish();
				Intent it = new Intent("com.xiehou.guess_ani_close");
				sendBroadcast(it);
			}
		};
		return onClick;
	}

	@Override
	protected void init() {
		TAG = this.getClass().getName();
		// Must be loaded before initData and insertData, since the score direction and the profile
		// target both compare mData's uid with selfUid.
		selfUid = SharedPreEditor.getUserInfo(this, "Uid");
		selfPassword = SharedPreEditor.getUserInfo(this, "loginCode");

		initData();
		if (!needCloseActivity) {
			initHandler();
			initView();
			insertData();
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the close button and returns result 1211.
		setResult(1211);
		finish();
	}

	private void insertData() {
		boolean isContinuous = false;
		boolean isWin = false;

		int star = 0;
		int lose = 0;
		ImageView[] ivs = { starIv1, starIv2, starIv3 };
		// Example: the user is the uid side and selfResult is {2,0,1}, so star=1, lose=1, score=0,
		// which shows the draw image, no stars and no reward.
		if (mData.getUid().equals(selfUid)) {
			for (int i = 0; i < 3; i++) {
				if (selfResult[i] == 2) {
					star++;
				} else if (selfResult[i] == 0) {
					lose++;
				}
			}
		} else {
			for (int i = 0; i < 3; i++) {
				if (selfResult[i] == 0) {
					star++;
				} else if (selfResult[i] == 2) {
					lose++;
				}
			}
		}
		// score ranges from -3 to 3 because each of the three entries raises at most one of star
		// or lose, so with a valid array default is not reached.
		int score = star - lose;
		int startNum = 0;// 星星数量
		switch (score) {
		case 3:
			startNum = 3;
			mNResultTV.setBackgroundResource(R.drawable.pic_winmore);
			// The streak panel is chosen only for a winning score and a streak count above 0; ties
			// and losses always use the normal panel.
			if (mData.getContinuousWin() > 0) {
				isContinuous = true;
			}
			isWin = true;
			break;

		case 2:
			startNum = 2;
			mNResultTV.setBackgroundResource(R.drawable.pic_win);
			if (mData.getContinuousWin() > 0) {
				isContinuous = true;
			}
			isWin = true;
			break;
		case 1:
			startNum = 1;
			mNResultTV.setBackgroundResource(R.drawable.pic_winless);
			if (mData.getContinuousWin() > 0) {
				isContinuous = true;
			}
			isWin = true;
			break;
		case 0:
			mNResultTV.setBackgroundResource(R.drawable.pic_same);
			break;
		case -1:
			mNResultTV.setBackgroundResource(R.drawable.pic_loseless);
			break;
		case -2:
			mNResultTV.setBackgroundResource(R.drawable.pic_lose);
			break;
		case -3:
			mNResultTV.setBackgroundResource(R.drawable.pic_losemore);
			break;
		default:
			break;
		}
		// startNum is 0 for ties and losses and at most 3, which matches the three star views in
		// ivs.
		for (int i = 0; i < startNum; i++) {
			ivs[i].setBackgroundResource(R.drawable.pic_smallstar_had);
		}

		String guessText = "魔豆";
		// costType 2 selects the second currency label; any other value keeps the first.
		if (mData.getCostType() == 2) {
			guessText = "钻石";
		}
		if (isWin) {
			// The win reward is 90% of cost with integer division, e.g. cost 25 gives 225/10 = 22;
			// a tie or loss shows zeros for both amounts.
			guessText += "<a>+" + (mData.getCost() * 9 / 10) + "<a>经验<a>+";
			guessText += mData.getWinValue();
		} else {
			guessText += "<a>+0<a>经验<a>+0";
		}
		if (isContinuous) {
			// Only one of the two panels is visible; the streak panel shows the streak count and
			// reward text only.
			mNomalLinearLayout.setVisibility(View.GONE);
			mContinuousLL.setVisibility(View.VISIBLE);
			mCContinuousTV.setText("邂逅猜拳" + mData.getContinuousWin() + "连胜！");
			mCGuessTV.setText(guessText);
		} else {
			mNomalLinearLayout.setVisibility(View.VISIBLE);
			mContinuousLL.setVisibility(View.GONE);
			mNGuessTV.setText(guessText);
			// The normal panel fills avatar, name, head frame, gender/age and VIP icon from mData.
			mImgLoader.downloadRoundImage(mData.getHead(), mNHeadImg,
					R.drawable.avatar);
			mNName.setText(mData.getName(), mData.getVipLevel(), "0");
			Commtool.setChannelHeadFrame(mData.getAbox(), this,
					img_head_decoration);
			Commtool.setGenderAge(mData.getAge(), mData.getGender(), age_tv);
			Commtool.setVipBg(mData.getVipLevel(), ic_viptype);
		}

	}

	/**
	 * Given to GuessCostUtil in the play-again branch; close() finishes this activity without
	 * setting a result.
	 */
	GuessCostUtil.CloseActivity closeActivity = new GuessCostUtil.CloseActivity() {
		@Override
		public void close() {
			finish();
		}
	};
}
