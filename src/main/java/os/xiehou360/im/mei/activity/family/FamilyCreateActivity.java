/*
 * First step of family creation: it asks the server whether the user meets four conditions and
 * shows a pass or fail mark for each. loadData starts the request, and the answer reaches
 * FamilyCreateHandler through onSuccess. The handler is expected to call applyVerifyResult, which
 * stores the price and disables the create button for any failed condition. Once the user taps the
 * enabled button, the screen passes the price on to FamilyCreatBeginActivity and closes itself.
 */
package os.xiehou360.im.mei.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.activity.unlogin.BindPhoneActivity;
import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.model.FamilyCreateCondition;
import com.cn.nortenex.andengine.entity.PagedHttpRequest;

/**
 * 创建家族之前的各种审核
 *
 */
public class FamilyCreateActivity extends BaseActivity implements View.OnClickListener, RequestCallback{
	private ImageView bindMobileIcon,levelIcon,payIcon,ownIcon;
	private TextView bindMobileText,levelText,changeText;
	private Button createButton;
	private String price;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_create);
		initHandler();
		initViews();
		loadData();
	}

	private void initHandler() {
		handler = new FamilyCreateHandler(this);
	}

	/**
	 * Each state value of 1 counts as a pass, and every other value counts as a fail. The code
	 * only ever disables the button, so a single failure is enough to block creation. For example,
	 * mobile 1 and level 0 show a check for the phone, a cross plus the level link, and the
	 * "cannot create" button text. A failed ownership check shows a cross but no link.
	 */
	final void applyVerifyResult(FamilyCreateCondition result) {
		// The price is kept even when some checks fail.
		price = result.getPrice();
		if(result.getMobileState() == 1){
			bindMobileIcon.setImageResource(R.drawable.ic_verify_right);
		}else{
			bindMobileIcon.setImageResource(R.drawable.ic_verify_wrong);
			bindMobileText.setVisibility(View.VISIBLE);
			disableCreate();
		}
		if(result.getLevelState() == 1){
			levelIcon.setImageResource(R.drawable.ic_verify_right);
		}else{
			levelIcon.setImageResource(R.drawable.ic_verify_wrong);
			levelText.setVisibility(View.VISIBLE);
			disableCreate();
		}
		if(result.getPayState() == 1){
			payIcon.setImageResource(R.drawable.ic_verify_right);
		}else{
			payIcon.setImageResource(R.drawable.ic_verify_wrong);
			changeText.setVisibility(View.VISIBLE);
			disableCreate();
		}
		if(result.getOwnState() == 1){
			ownIcon.setImageResource(R.drawable.ic_verify_right);
		}else{
			ownIcon.setImageResource(R.drawable.ic_verify_wrong);
			disableCreate();
		}
	}

	private void initViews() {
		createButton = (Button) findViewById(R.id.btn_family_create);
		bindMobileIcon = (ImageView) findViewById(R.id.iv_bind_mobile);
		levelIcon = (ImageView) findViewById(R.id.iv_is_level_over5);
		payIcon = (ImageView) findViewById(R.id.iv_pay_3000);
		ownIcon = (ImageView) findViewById(R.id.iv_has_own);
		bindMobileText = (TextView) findViewById(R.id.tv_bind_mobile);
		levelText = (TextView) findViewById(R.id.tv_view_level);
		changeText = (TextView) findViewById(R.id.tv_change);

		bindMobileText.setOnClickListener(this);
		levelText.setOnClickListener(this);
		changeText.setOnClickListener(this);
		createButton.setOnClickListener(this);
		
		initTitleBar();
		titleLeftTv.setText(R.string.back);
		titleLeftTv.setOnClickListener(this);
		
		titleRightView.setVisibility(View.GONE);
		titleText.setText(R.string.family_create_tip);
		
	}

	private void disableCreate() {
		createButton.setEnabled(false);
		createButton.setText(R.string.family_cannt_create);
	}

	@Override
	public void onSuccess(Object obj, Object topictype, Object extra, int tag,
			int totalPages, int currPage) {
		Message msg = new Message();
		msg.what = tag;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	@Override
	public void onFailure(String error, int tag, int currPage) {
		Message msg = new Message();
		msg.what = 100000;
		msg.obj = error;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.btn_family_create:
			// Reached only while the button is enabled, because any failed check disables it. The
			// price goes on as the next screen's "price" extra.
			intent = new Intent(this,FamilyCreatBeginActivity.class);
			intent.putExtra("price",price);
			startActivity(intent);
			// Closing here keeps this check screen out of the back stack behind the form.
			finish();
			break;
		case R.id.tv_bind_mobile:
			startActivity(new Intent(this,BindPhoneActivity.class));
			break;
		case R.id.tv_change:
			startActivity(new Intent(this,RechargeMainActivity.class));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears pending handler messages so that a late response cannot reach this destroyed
		// screen's views.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void loadData() {
		showProgressDialog(R.string.app_name, "正在操作,请稍后...");
		new PagedHttpRequest(this, this, 3).request(getUid());
	}
}
