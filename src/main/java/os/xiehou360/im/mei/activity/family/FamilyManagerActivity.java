package os.xiehou360.im.mei.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import com.cn.nortenex.andengine.entity.RequestCallback;

public class FamilyManagerActivity extends BaseActivity implements View.OnClickListener,RequestCallback{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_manager);
		initTitleBar();
		initClickListeners();
		
	}

	public void initTitleBar() {
		findTitleViews();
		titleLeftTv.setText(R.string.back);
		titleTv.setText(R.string.family_manager);
		titleRightTv.setVisibility(View.GONE);
	}
	
	private void initClickListeners() {
		findViewById(R.id.rl_family_manager).setOnClickListener(this);//编辑家族信息
		findViewById(R.id.fl_publish_notice).setOnClickListener(this);
		findViewById(R.id.fl_manager_member).setOnClickListener(this);//管理成员
		findViewById(R.id.fl_invent_friend).setOnClickListener(this);//邀请好友
		findViewById(R.id.fl_add_identity).setOnClickListener(this);//身份设定（暂时没有）
		findViewById(R.id.fl_family_makeover).setOnClickListener(this);
		findViewById(R.id.fl_family_dissolution).setOnClickListener(this);//解散家族（暂时没有）
		findViewById(R.id.fl_family_signout).setOnClickListener(this);//退出家族
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.fl_manager_member:
			Intent intent = new Intent(this, FamilyMemberListActivity.class);
			intent.putExtra("familyInfo", getIntent().getSerializableExtra("familyInfo"));//成员列表要读家族
			startActivity(intent);
			break;
		case R.id.fl_invent_friend:
			Intent intent2 = new Intent(this, FamilyInviteActivity.class);
			startActivity(intent2);
			break;
		}
	}

	@Override
	public void onSuccess(Object knobj, Object otherMsg, Object chainKey,
			int requestId, int successFlag, int errorFlag) {
		
	}

	@Override
	public void onError(String msg, int errorCode, int errorFlag) {
		
	}
}
