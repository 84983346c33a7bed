package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.GetSignIn;
import com.cn.nortenex.andengine.entity.SignInListener;
import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;

/**
 * 每日签到: asks for today's sign-in state (mobile.getSignIn; refused with 701 once signed in today) each time
 * it shows; the button opens SignAwardActivity, which claims today's award (task.doCheckinReward) and shows
 * it in SignAwardResultActivity, or the server's refusal.
 */
public class SignActivity extends BaseActivity implements SignInListener {

	private TextView stateText;
	private Button signButton;
	private int gender;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		stateText = new TextView(this);
		signButton = new Button(this);
		signButton.setText("签到");
		root.addView(stateText);
		root.addView(signButton);
		setContentView(root);
		UserconfigShareprefence prefs = new UserconfigShareprefence(getApplicationContext());
		gender = prefs.getIntValue("sex", 1);
		uid = String.valueOf(getUid());
		signButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SignActivity.this, SignAwardActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		new GetSignIn(this, getApplicationContext()).getsignIn(gender, uid);
	}

	/** Not signed in today. */
	@Override
	public void onCompletion(UserInfo userInfo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stateText.setText("今日未签到");
			}
		});
	}

	/** DoSignIn's answer; this screen signs in through SignAwardActivity. */
	@Override
	public void doSign(final int signDays) {
	}

	@Override
	public void onError(final String error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stateText.setText(error);
				XiehouApplication.getInstance().showToast(error);
			}
		});
	}

	@Override
	public void buyCompletion(UserInfo userInfo, boolean isSign) {
	}
}
