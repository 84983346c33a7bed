/*
 * Shows a single wedding or wedding-invitation gift taken from the intent's GiftInfo and lets the
 * user buy it for the target uid. A type of 4 selects the wedding wording and codes, and any other
 * type selects the invitation ones. Tapping the buy bar opens MarryChooseGiftDialog, whose confirm
 * calls buy(). buy() sends marryAction with request type 2208. On success the handler returns
 * result 1313 and finishes. Error 600 opens the account dialog. Error 601 carries a JSON cost; a
 * confirmed bean dialog resends the action with that jewel cost.
 */
package os.xiehou360.im.mei.activity.marry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.branevia.imageview.loader.ImageLoader;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.MarryChooseGiftDialog;

/**
 * 婚礼请帖详情
 * 
 */
public class MarryWeddingInvitationsDetailActivity extends BaseActivity implements View.OnClickListener, HttpMsg {

	private ImageView wedding_img;
	private TextView wedding_name_tv, wedding_price_tv, wedding_dec_tv;
	private LinearLayout buy_wedding_ll;
	private GiftInfo giftInfo;
	private Handler handler;
	private ImageLoader imageLoader;
	private int type;
	private String uid;
	private MarryChooseGiftDialog marryChooseGiftDialog;
	private boolean replace;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marry_wedding_detail);
		// With no "type" extra this is 0, which takes the invitation branch everywhere.
		type = getIntent().getIntExtra("type", 0);
		uid = getIntent().getStringExtra("uid");
		replace = getIntent().getBooleanExtra("replace", false);
		// The launching intent must also carry a GiftInfo under "giftInfo", since the image, text
		// and requests all read it.
		giftInfo = (GiftInfo) getIntent().getExtras().get("giftInfo");
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		initHandler();
		initWidget();
	}

	private void initWidget() {
		findTitleView();
		wedding_img = (ImageView) findViewById(R.id.wedding_img);
		wedding_name_tv = (TextView) findViewById(R.id.wedding_name_tv);
		wedding_price_tv = (TextView) findViewById(R.id.wedding_price_tv);
		wedding_dec_tv = (TextView) findViewById(R.id.wedding_dec_tv);
		buy_wedding_ll = (LinearLayout) findViewById(R.id.buy_wedding_ll);
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText(type == 4 ? R.string.wedding_detail : R.string.wedding_invitations_detail);
		title_left_tv.setOnClickListener(this);
		buy_wedding_ll.setOnClickListener(this);
		// Full screen width with a 4:3 ratio, so a 1080 px wide screen gives an 810 px high image.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth * 3 / 4);
		wedding_img.setLayoutParams(layoutParams);
		imageLoader.loadWidthoutResource(giftInfo.getGiftImageLarge(), wedding_img);
		buy_wedding_ll.setBackgroundColor(getResources().getColor(R.color.trans_black));
		setContent();
	}

	private void setContent() {
		wedding_name_tv.setText(giftInfo.getGiftName());
		// A gift unit of 2 is priced in diamonds, and any other unit in magic beans.
		wedding_price_tv.setText("费用：" + giftInfo.getGiftPrice() + (giftInfo.getGiftUnit() == 2 ? "钻石" : "魔豆"));
		wedding_dec_tv.setText(giftInfo.getGiftDes());
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Loading is cleared before the switch so that buy() is allowed again after any
				// reply.
				setUnloading();
				switch (msg.what) {
				case 2208:
					Intent it = new Intent();
					it.putExtra("type", type);
					it.putExtra("giftInfo", giftInfo);
					// Result code 1313 hands type and giftInfo back to the caller, which decides
					// what to show next.
					setResult(1313, it);
					finish();
					break;
				case 100000:
					// arg2 holds the type argument from handleErrorInfo, not the request type.
					if (msg.arg2 == 600) {
						showAccountDialog(msg.arg2);
					} else if (msg.arg2 == 601) {
						showBeanDialog(String.valueOf(msg.obj));
					} else
						XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				}
			};
		};
	}

	/**
	 * Reads costJewel and costBean from the error text. If parsing fails or costJewel is missing,
	 * it falls back to the 601 account dialog. For {"costJewel":10,"costBean":500} the bean dialog
	 * opens and its confirm sends 10.
	 */
	private void showBeanDialog(String mesage) {
		int costJewel = -1, costBean = -1;
		try {
			JSONObject object = new JSONObject(mesage);
			costJewel = object.optInt("costJewel", -1);
			costBean = object.optInt("costBean", -1);
		} catch (Exception e) {
		}
		if (costJewel < 0)
			showAccountDialog(601);
		else
			showBeanDialog(costJewel, costBean, getOnClickListener(costJewel));
	}

	private View.OnClickListener getOnClickListener(final int costJewel) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// Closes the bean dialog before the loading indicator takes over.
				if (beanDialog != null)
					beanDialog.dismiss();
				setLoading(R.string.loading_data, "正在加载数据，请稍后...");
				MarryOperation marryOperation = new MarryOperation(MarryWeddingInvitationsDetailActivity.this
						.getApplicationContext(), MarryWeddingInvitationsDetailActivity.this,
						2208);
				// Sends the same action as buy(), with the 6 or 7 code moved ahead and costJewel
				// added last.
				marryOperation.marryAction(getMyUid(), uid, 6, getLoginKey(), giftInfo.getGiftCode(), 0, type == 4 ? 6
						: 7, costJewel);
			}
		};
	}

	private View.OnClickListener getBuyClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (marryChooseGiftDialog != null)
					marryChooseGiftDialog.dismiss();
				buy();
			}
		};
	}

	private void buy() {
		// The loading flag blocks a second request while one is pending, for example on a double
		// tap of confirm.
		if (!loading) {
			setLoading(R.string.loading_data, "正在加载数据，请稍后...");
			MarryOperation marryOperation = new MarryOperation(getApplicationContext(), this,
					2208);
			marryOperation.marryAction(getMyUid(), uid, 6, getLoginKey(), giftInfo.getGiftCode(), 0, null, type == 4 ? 6
					: 7);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.buy_wedding_ll:
			if (marryChooseGiftDialog == null)
				marryChooseGiftDialog = new MarryChooseGiftDialog(this);
			// Type 4 opens the dialog in mode 5, and every other type in mode 6.
			marryChooseGiftDialog.showGiftDialog(getBuyClickListener(), type == 4 ? 5 : 6, giftInfo, replace);
			break;
		}
	}

	@Override
	public void despatch(Object result, Object info1, Object info2, int type, int messageIndex, int tips) {
		Message message = new Message();
		message.what = type;
		message.obj = result;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String error, int type, int messageIndex) {
		Message message = new Message();
		message.what = 100000;
		message.obj = error;
		// messageIndex goes into arg1 and the error type into arg2, which the handler checks for
		// 600 and 601.
		message.arg1 = messageIndex;
		message.arg2 = type;
		handler.sendMessage(message);

	}

}
