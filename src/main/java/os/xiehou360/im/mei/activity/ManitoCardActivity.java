/*
 * Runs a three-card prize draw: the user taps one face-down card, the server is asked for the
 * reveal, and on a successful reply the tapped card flips to show the prize. The other two cards
 * then show the remaining items. Server replies arrive through despatch and handleErrorInfo, which
 * post them to mHandler, so every view change happens on the thread that created the handler.
 * mCardHideState, animationInUse and loading together gate the taps. A card tap works only while
 * the cards are face down and no flip or request is running. Buy again works only after a reveal,
 * and it replaces mData with a fresh set of three and turns the cards face down again.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.ManitoRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ManitoData;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.Rotate3dAnimation;
import os.xiehou360.im.mei.widget.CommDialog;

public class ManitoCardActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg {
	private ImageView card1, card2, card3, cardp1, cardp2, cardp3, cardTmp1,
			cardTmp2, cardTmp3;
	private RelativeLayout mCardRL1, mCardRL2, mCardRL3;
	private TextView cardTV1, cardTV2, cardTV3, mResult;
	private Handler mHandler;
	private TextView close, buyAgain;
	private List<ManitoData> mData;
	private String selfUid;
	private Rotate3dAnimation mStartAnimation;
	private Rotate3dAnimation mEndAnimation;
	private int index;
	private float centerX;
	private float centerY;
	/**
	 * True while the cards are face down and a tap can pick one; false after a reveal, when only
	 * close and buy again respond.
	 */
	private boolean mCardHideState;
	private ImageLoader mImageLoader;
	/**
	 * Set when a reveal request goes out and cleared by every handler message, so a second tap
	 * before the reply sends nothing.
	 */
	private boolean loading;
	/**
	 * Blocks card taps from the moment a card is tapped until the flip ends or an error reply
	 * arrives.
	 */
	private boolean animationInUse;
	/**
	 * Taken from the intent; it selects visit type 1 instead of 2 for the reveal and is cleared
	 * after the first successful reveal.
	 */
	private boolean isFreeSys;
	private String mManitoTip;
	private RelativeLayout[] mCardRLs;
	private CommDialog mCommDialogBuyTip;
	@Override
	protected void onDestroy() {
		// Dropping queued messages keeps a late server reply from touching views after the
		// activity is gone.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manito_card);
		initData();
		// initData already called finish(); the views need three cards
		if (mData == null || mData.size() != 3) {
			return;
		}
		initView();
		initHandler();
	}

	private void initData() {
		try{
		isFreeSys = getIntent().getBooleanExtra("other_msg", false);
		mManitoTip = getIntent().getStringExtra("other2_msg");
		}catch(Exception e){}
		// Fallback confirmation text for the buy-again dialog when the intent carries none.
		if (mManitoTip == null) {
			mManitoTip = "\u786e\u5b9a\u82b1\u8d3950\u94bb\u77f3\u8d2d\u4e70\u4e00\u6b21\u8d50\u798f\u673a\u4f1a\u5417\uff1f";
		}
		loading = false;
		index = 0;
		centerX = 0;
		centerY = 0;
		selfUid = SharedPreEditor.getUserInfo(this, "Uid");
		mCardHideState = true;
		mImageLoader = ImageLoader.getInstance(this);
		Serializable obj = getIntent().getSerializableExtra("info");
		if (obj != null && obj instanceof List) {
			mData = (List<ManitoData>) obj;
		}
		// Exactly three items are required, because getCachePic reads indexes 0 to 2 and a reveal
		// fills all three cards.
		if (mData == null || mData.size() != 3) {
			finish();
		} else {
			mCommDialogBuyTip = new CommDialog(this);
			animationInUse = false;
		}

	}

	private void initView() {
		card1 = (ImageView) findViewById(R.id.manito_iv_card1);
		card2 = (ImageView) findViewById(R.id.manito_iv_card2);
		card3 = (ImageView) findViewById(R.id.manito_iv_card3);
		cardp1 = (ImageView) findViewById(R.id.manito_iv_card_in1);
		cardp2 = (ImageView) findViewById(R.id.manito_iv_card_in2);
		cardp3 = (ImageView) findViewById(R.id.manito_iv_card_in3);

		cardTV1 = (TextView) findViewById(R.id.manito_tv_card1);
		cardTV2 = (TextView) findViewById(R.id.manito_tv_card2);
		cardTV3 = (TextView) findViewById(R.id.manito_tv_card3);

		cardTmp1 = (ImageView) findViewById(R.id.manito_iv_card_tmp1);
		cardTmp2 = (ImageView) findViewById(R.id.manito_iv_card_tmp2);
		cardTmp3 = (ImageView) findViewById(R.id.manito_iv_card_tmp3);

		mCardRL1 = (RelativeLayout) findViewById(R.id.manito_rl_card1);
		mCardRL2 = (RelativeLayout) findViewById(R.id.manito_rl_card2);
		mCardRL3 = (RelativeLayout) findViewById(R.id.manito_rl_card3);

		close = (TextView) findViewById(R.id.manito_tv_close);
		buyAgain = (TextView) findViewById(R.id.manito_tv_buyagain);
		close.setOnClickListener(this);
		buyAgain.setOnClickListener(this);
		card1.setOnClickListener(this);
		card2.setOnClickListener(this);
		card3.setOnClickListener(this);

		ivs = new ImageView[] { card1, card2, card3 };
		ivps = new ImageView[] { cardp1, cardp2, cardp3 };
		tvs = new TextView[] { cardTV1, cardTV2, cardTV3 };

		mCardRLs = new RelativeLayout[] { mCardRL1, mCardRL2, mCardRL3 };

		mResult = (TextView) findViewById(R.id.manito_iv_card_info);
		getCachePic();
		close.setVisibility(View.INVISIBLE);
		buyAgain.setVisibility(View.INVISIBLE);
		close.setEnabled(false);
		buyAgain.setEnabled(false);
	}

	private void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Any reply, whether success or error, frees the request guard used by
				// sendTakeReward.
				loading = false;
				super.handleMessage(msg);
				switch (msg.what) {
				case 52101:
					// A 2002 reply answers buy again (sendBuyagain) and carries the next three
					// items.
					if (msg.arg1 == 2002) {
						@SuppressWarnings("unchecked")
						List<ManitoData> info = null;
						if (msg.obj != null && msg.obj instanceof List<?>) {
							info = (List<ManitoData>) msg.obj;
						}
						// A reply without exactly three items keeps the old cards and state and
						// only shows a toast.
						if (info == null || info.size() != 3) {
							showToast("\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5...");
							break;
						}
						mData = info;
						// The old faces are wiped before the new icons are requested, and taps are
						// then allowed again.
						removePic();
						getCachePic();
						mCardHideState = true;
					} else if (msg.arg1 == 2006) {
						// The broadcast is sent only on the first reveal of a free draw, because
						// the flag is cleared here.
						if (isFreeSys) {
							isFreeSys = false;
							Intent it = new Intent(
									"com.xiehou.manito_time_start");
							sendBroadcast(it);
						}
						// The pivot is half the card layout size in integer pixels; for example, a
						// width of 301 gives 150.
						centerX = mCardRLs[index].getWidth() / 2;
						centerY = mCardRLs[index].getHeight() / 2;
						initAnimation();
						mCardRLs[index].startAnimation(mStartAnimation);
					}
					break;
				case 52102:
					// An error frees card taps so the user can tap again.
					animationInUse = false;
					if (msg.arg1==601
							||msg.arg1==600) {
						showAccountDialog(msg.arg1);
					}else {
						showToast((String) msg.obj);
					}
					break;
				}
			}
		};

	}

	private void initAnimation() {

		// Turns the card from 0 to 90 about its centre, which leaves it edge-on. Its end listener
		// then starts mEndAnimation on the same card.
		mStartAnimation = new Rotate3dAnimation(0, 90, 0, 0, centerX, centerY,
				0, true);
		mStartAnimation.setDuration(500);
		mStartAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mCardRLs[index].startAnimation(mEndAnimation);
			}
		});
		// Mirrors the first half from 90 back to 0. The face is swapped in onAnimationStart, while
		// the card is still edge-on.
		mEndAnimation = new Rotate3dAnimation(90, 0, 0, 0, centerX, centerY, 0,
				true);
		mEndAnimation.setDuration(500);
		mEndAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				insertPicAnimation(index);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mCardRLs[index].clearAnimation();
				// Only after the flip has finished are the other two cards filled and the close
				// and buy-again buttons enabled.
				insertPic(index);
				animationInUse = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manito_iv_card1:

			// The tapped position is stored in index before the request, and the flip and face
			// fill use it when the reply comes.
			if (!animationInUse && mCardHideState) {
				animationInUse = true;
				index = 0;
				sendTakeReward();
			}
			break;
		case R.id.manito_iv_card2:
			if (!animationInUse && mCardHideState) {
				animationInUse = true;
				index = 1;
				sendTakeReward();
			}
			break;
		case R.id.manito_iv_card3:
			if (!animationInUse && mCardHideState) {
				animationInUse = true;
				index = 2;
				sendTakeReward();
			}
			break;
		case R.id.manito_tv_close:
			finish();
			break;
		case R.id.manito_tv_buyagain:
			// Buy again is ignored until a reveal has happened.
			if (!mCardHideState) {
				showBuyTipCommDlg();
			}
			break;
		}
	}

	private void showBuyTipCommDlg() {
		
		mCommDialogBuyTip.showDialogComm(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCommDialogBuyTip.dismiss();
				sendBuyagain();
			}
		}, null, mManitoTip,
				"\u786e\u5b9a", null);
	}

	private void sendBuyagain() {
		ManitoRequest request = new ManitoRequest(this, this,
				2002);
		request.requestCard(selfUid, false);
	}

	private void sendTakeReward() {
		if (!loading) {
			loading = true;
			ManitoRequest request = new ManitoRequest(this, this,
					2006);
			// The request always sends the id of mData.get(0), whichever card was tapped.
			if (isFreeSys) {
				request.requestVisit(selfUid, 1, mData.get(0).getId());
			} else {
				request.requestVisit(selfUid, 2, mData.get(0).getId());
			}

		}

	}

	private void showToast(String str) {
		if (str != null) {
			XiehouApplication.getInstance().showToast(str);
		}
	}

	/**
	 * Position i of each array belongs to card i; the arrays are built in initView.
	 */
	private ImageView[] ivs;
	private ImageView[] ivps;
	private TextView[] tvs;

	/**
	 * The tapped card always receives mData.get(0). The other items go to the remaining cards in
	 * insertPic.
	 */
	private void insertPicAnimation(int index) {
		ivs[index].setBackgroundResource(R.drawable.picture_card_02);
		ivps[index].setVisibility(View.VISIBLE);
		mImageLoader.loadWidthoutResource(mData.get(0).getIcon(), ivps[index]);

		tvs[index].setTextColor(getResources().getColor(R.color.black));

		tvs[index].setText(mData.get(0).getName());

	}

	private void insertPic(int index) {
		// j walks data indexes 1 and 2 over the cards that were not tapped; for example, with
		// index 1, card 0 gets mData.get(1) and card 2 gets mData.get(2).
		for (int i = 0, j = 1; i < ivs.length; i++) {
			if (index == i)
				continue;
			ivs[i].setBackgroundResource(R.drawable.picture_card_01);

			mImageLoader.loadWidthoutResource(mData.get(j).getIcon(), ivps[i]);
			ivps[i].setVisibility(View.VISIBLE);
			tvs[i].setTextColor(getResources().getColor(R.color.gray));
			tvs[i].setText(mData.get(j).getName());
			j++;
		}
		String data = mData.get(0).getName();
		// Names containing that marker get a fixed prefix before they are shown in the result
		// line.
		if(Commtool.stringValid(data)&&data.contains("经验值")){
			data="恋恋"+data;
		}
		mResult.setText("恭喜获得"+data);
		mCardHideState = false;
		close.setVisibility(View.VISIBLE);
		buyAgain.setVisibility(View.VISIBLE);
		close.setEnabled(true);
		buyAgain.setEnabled(true);
	}

	/**
	 * Back is ignored, so the activity can only be left through close, which becomes visible after
	 * a reveal.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Puts every card back to the face-down image and hides and disables close and buy again until
	 * the next reveal.
	 */
	private void removePic() {
		for (int i = 0; i < ivs.length; i++) {
			ivs[i].setBackgroundResource(R.drawable.picture_card_03);
			ivps[i].setImageDrawable(new BitmapDrawable());
			tvs[i].setText("");
		}
		mResult.setText("");
		close.setVisibility(View.INVISIBLE);
		buyAgain.setVisibility(View.INVISIBLE);
		close.setEnabled(false);
		buyAgain.setEnabled(false);

	}

	/**
	 * Requests all three icons into the tmp image views before any reveal, using the same URLs
	 * that the card faces load later.
	 */
	private void getCachePic() {
		mImageLoader.loadWidthoutResource(mData.get(0).getIcon(), cardTmp1);
		mImageLoader.loadWidthoutResource(mData.get(1).getIcon(), cardTmp2);
		mImageLoader.loadWidthoutResource(mData.get(2).getIcon(), cardTmp3);
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int key_type,
			int fun_type, int type) {
		// Wraps the success reply in a 52101 message; key_type becomes arg1, and the handler
		// branches on it.
		Message msg = new Message();
		msg.what = 52101;
		msg.obj = object;
		msg.arg1 = key_type;
		msg.arg2 = fun_type;
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", (Serializable) object1);
		bundle.putSerializable("other_msg", (Serializable) extra);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String err, int funid, int key) {
		// Wraps the error in a 52102 message. funid becomes arg1, so 600 and 601 lead to the
		// account dialog.
		Message msg = new Message();
		msg.what = 52102;
		msg.obj = err;
		msg.arg1 = funid;
		msg.arg2 = key;
		mHandler.sendMessage(msg);
	}
}
