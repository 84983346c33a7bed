/*
 * Displays a marriage certificate built from the MarryInfo and TitleInfo extras and lets its owner
 * claim the certificate reward. initWidget sizes the certificate area from the screen width, fills
 * in the names, date, number and images, and sets the claim button from the title state. Clicking
 * the button while the state is 1 sends marryAction. Its result reaches despatch as code 2211,
 * which closes the activity with result 1313 and passes back the received index; errors become
 * code-100000 toasts.
 */
package os.xiehou360.im.mei.activity.marry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MarryInfo;
import com.cn.nortenex.andengine.model.TitleInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;

public class MarryCertificateDetailActivity extends BaseActivity implements
		OnClickListener, HttpMsg {

	private Handler handler;
	private RelativeLayout certificate_rl;
	private TextView name_tv1, name_tv2, time_tv1, number_tv2, certificate_name1_tv,
			certificate_operation_tv;
	private ImageView head_img1, head_img2, certificate_img;
	private MarryInfo marryInfo;
	private TitleInfo certificateInfo;
	private ImageLoader imageLoader;
	private FrameLayout head_fl1, head_fl2;
	private LinearLayout head_ll,time_number_ll;
	/**
	 * Position supplied by the caller, -1 when absent, and returned unchanged in the result
	 * intent.
	 */
	private int index;
	/**
	 * Defaults to true; when false the claim button is hidden.
	 */
	private boolean self;

	@Override
	protected void onDestroy() {
		// Drops pending messages so a late result does not finish or toast from a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marry_certificate);
		// Both extras must be present, because initWidget reads marryInfo and certificateInfo
		// without null checks.
		marryInfo = (MarryInfo) getIntent().getExtras().get("marryInfo");
		certificateInfo = (TitleInfo) getIntent().getExtras().get("titleInfo");
		index = getIntent().getIntExtra("index", -1);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		self = getIntent().getBooleanExtra("self", true);
		initHandler();
		initWidget();
	}

	private void initWidget() {
		findTitleView();
		name_tv1 = (TextView) findViewById(R.id.name_tv1);
		name_tv2 = (TextView) findViewById(R.id.name_tv2);
		time_tv1 = (TextView) findViewById(R.id.time_tv1);
		number_tv2 = (TextView) findViewById(R.id.number_tv2);
		time_number_ll = (LinearLayout) findViewById(R.id.time_number_ll);
		certificate_rl = (RelativeLayout) findViewById(R.id.certificate_rl);
		certificate_img = (ImageView) findViewById(R.id.certificate_img);
		head_ll = (LinearLayout) findViewById(R.id.head_ll);
		head_img1 = (ImageView) findViewById(R.id.head_img1);
		head_img2 = (ImageView) findViewById(R.id.head_img2);
		certificate_name1_tv = (TextView) findViewById(R.id.certificate_name1_tv);
		certificate_operation_tv = (TextView) findViewById(R.id.certificate_operation_tv);
		head_fl1 = (FrameLayout) findViewById(R.id.head_fl1);
		head_fl2 = (FrameLayout) findViewById(R.id.head_fl2);
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(this);
		certificate_operation_tv.setOnClickListener(this);
		title_tv.setText(R.string.certificate);
		// The certificate is 4:3 and the offsets scale from a 640x480 layout. For screenWidth
		// 1080: height 810, image_height 810*104/480 = 175, margins 74 left, 249 top and 118
		// right.
		int height = screenWidth * 3 / 4;
		int image_height = height * 104 / 480;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				screenWidth, height);
		certificate_rl.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, image_height);
		rLayoutParams.setMargins(screenWidth * 44 / 640, height * 148 / 480,
				screenWidth * 70 / 640, 0);
		head_ll.setLayoutParams(rLayoutParams);
		LinearLayout.LayoutParams headlayoutParams = new LinearLayout.LayoutParams(
				image_height, image_height);
		// Both head frames share this params object: a square with side image_height and a 6dp
		// left margin.
		headlayoutParams.setMargins(Commtool.dip2px(getApplicationContext(),
				6f), 0, 0, 0);
		head_fl1.setLayoutParams(headlayoutParams);
		head_fl2.setLayoutParams(headlayoutParams);
		RelativeLayout.LayoutParams time_numberLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		time_numberLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		time_numberLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		time_numberLayoutParams.setMargins(0, 0, screenWidth * 70 / 640, 0);
		time_number_ll.setLayoutParams(time_numberLayoutParams);
		// For a height of 810 this bottom padding is 810*48/640 = 60 px.
		time_number_ll.setPadding(0, 0, 0, height * 48 / 640);
		time_tv1.setText(timeFormat(marryInfo.getMarryTime()));
		number_tv2.setText("编号:" + marryInfo.getMarryNumber());
		name_tv1.setText(Html.fromHtml("<font color=\"red" + "\">新郎:" + "</font>"
				+ marryInfo.getName()));
		name_tv2.setText(Html.fromHtml("<font color=\"red\">新娘:" + "</font>"
				+ marryInfo.getNameOther()));
		imageLoader.loadWidthoutResource(certificateInfo.getTitleImageGray(),
				certificate_img);
		imageLoader.download(marryInfo.getHead(), head_img1);
		imageLoader.download(marryInfo.getHeadOther(), head_img2);
		certificate_name1_tv.setText(certificateInfo.getTitleRewardDec());
		certificate_operation_tv.setEnabled(true);
		// State 2 shows the reward as claimed and disables the button, state 1 enables claiming,
		// and any other state shows a disabled conditions-not-met label.
		if (certificateInfo.getTitleState() == 2) {
			certificate_operation_tv.setText("已领取");
			certificate_operation_tv.setEnabled(false);
		} else if (certificateInfo.getTitleState() == 1) {
			certificate_operation_tv.setText("领取");
		} else {
			certificate_operation_tv.setEnabled(false);
			certificate_operation_tv.setText("条件未达到，不可领取");
		}
		certificate_operation_tv.setVisibility(self ? View.VISIBLE : View.GONE);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Ends the loading dialog opened by getData for both success and error.
				setUnloading();
				switch (msg.what) {
				case 2211:
					Intent itIntent = new Intent();
					itIntent.putExtra("index", index);
					// The caller receives result code 1313 with the index it supplied.
					setResult(1313, itIntent);
					finish();
					break;
				case 100000:
					XiehouApplication.getInstance().showToast(
							String.valueOf(msg.obj));
					break;
				}
			}
		};
	}

	private void getData() {
		if (!loading) {
			setLoading(R.string.loading_data, "正在加载数据，请稍后...");
			MarryOperation marryOperation = new MarryOperation(
					this.getApplicationContext(), this,
					2211);
			// The partner uid is whichever side of marryInfo is not the current user. Action code
			// 9 and the certificate's title code identify the claim.
			marryOperation.marryAction(getMyUid(), getMyUid().equals(
					marryInfo.getUid()) ? marryInfo.getUidOther() : marryInfo
					.getUid(), 9, getLoginKey(), certificateInfo.getTitleCode(),
					0, null, -1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			this.finish();
			break;
		case R.id.certificate_operation_tv:
			// Only state 1 sends a request; the other states leave the button disabled or already
			// claimed.
			if (certificateInfo.getTitleState() == 1) {
				getData();
			}
		default:
			break;
		}
	}

	/**
	 * Empty or null input gives the current time as yyyy-MM-dd HH:mm:ss. A string that parses in
	 * that pattern is re-printed as year, month and day only.
	 */
	public String timeFormat(String time) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String s = "";
		if (time == null || time.equals("")) {
			Date curDate = new Date(System.currentTimeMillis());
			s = sDateFormat.format(curDate);
		} else {
			try {
				// parse runs before applyPattern, so on a parse failure the pattern is still the
				// full one and the fallback prints the current date and time.
				Date date = sDateFormat.parse(time);
				sDateFormat.applyPattern("yyyy年MM月dd日");
				s = sDateFormat.format(date);
			} catch (Exception e) {
				Date curDate = new Date(System.currentTimeMillis());
				s = sDateFormat.format(curDate);
			}
		}
		return s;
	}

	@Override
	public void despatch(Object obj, Object object1, Object extra, int type,
			int flag, int arg2) {
		// Only type and payload are forwarded; the flag, arg2 and extra objects are dropped.
		Message message = new Message();
		message.what = type;
		message.obj = obj;
		handler.sendMessage(message);

	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		Message message = new Message();
		message.what = 100000;
		message.obj = err;
		handler.sendMessage(message);
	}

}
