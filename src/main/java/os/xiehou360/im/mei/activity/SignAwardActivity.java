package os.xiehou360.im.mei.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.CheckinInfo;
import com.cn.nortenex.andengine.model.LoginAwardInfo;

import java.util.List;

import os.xiehou360.im.mei.R;

/**
 * 签到奖励：SignInBroadcast 打开，带签到的奖励列表("loginAward")与签到信息("checkInfo"，连续签到天数)。
 * 与 SignAwardResultActivity 同一布局，关闭时同样以结果码15000返回。
 */
public class SignAwardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin_result);

		Button btn = (Button) findViewById(R.id.close_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(15000);
				finish();
			}
		});

		TextView today_tv = (TextView) findViewById(R.id.today_tv);
		TextView nextday_tv = (TextView) findViewById(R.id.nextday_tv);

		List<LoginAwardInfo> awards = (List<LoginAwardInfo>) getIntent().getSerializableExtra("loginAward");
		CheckinInfo checkInfo = (CheckinInfo) getIntent().getSerializableExtra("checkInfo");
		if (checkInfo != null) {
			today_tv.setText("签到成功，已连续签到" + checkInfo.getDays() + "天");
		} else {
			today_tv.setText("签到成功");
		}
		if (awards != null && !awards.isEmpty()) {
			nextday_tv.setText("获得" + awards.size() + "项签到奖励");
		} else {
			nextday_tv.setVisibility(View.GONE);
		}
	}
}
