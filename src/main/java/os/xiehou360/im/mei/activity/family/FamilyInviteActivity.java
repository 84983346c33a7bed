package os.xiehou360.im.mei.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.CommShareActivity;
import os.xiehou360.im.mei.activity.RecentContactsActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.RecentContactsDao;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import com.cn.nortenex.andengine.entity.HttpRequest;
import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.model.UserInfo;

public class FamilyInviteActivity extends BaseActivity implements View.OnClickListener , RequestCallback {

	private LinearLayout layoutLianai, layoutWeixinFriend, layoutShareQq, layoutBroadcast, layoutWeixinCircle, layoutXinlang;
	private Handler handler;
	private int familyId;
	private String familyName, familyImage,shareText, shareTextSina;
	CommListviewDialog operationDialog;
	String inviteContent, inviteContentAlt;
	String shareTitleOne, shareTitleTwo;
	CommDialog shareDialog;
	RecentContactsDao recentContactDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_invite);
		familyId = getIntent().getIntExtra("id", 0);
		familyName = getIntent().getStringExtra("name");
		familyImage = getIntent().getStringExtra("image");
		shareText = "我加入了恋恋家族【" + familyName +"】，" + "家族号 "+familyId+"，等你来。";
		shareTextSina = "#恋恋-真人恋爱养成#我加入了恋恋家族【"+familyName+"】，家族号 "+familyId+"，等你来。";
		initHandler();
		initViews();
		fetchInviteList(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		findTitleViews();
		layoutLianai = (LinearLayout)findViewById(R.id.family_invite_lianai);
		layoutWeixinFriend = (LinearLayout)findViewById(R.id.family_invite_weixin_friend);
		layoutShareQq = (LinearLayout)findViewById(R.id.family_share_qq);
		layoutBroadcast = (LinearLayout)findViewById(R.id.family_invite_broadcast);
		layoutWeixinCircle = (LinearLayout)findViewById(R.id.family_invite_weixin_circle);
		layoutXinlang = (LinearLayout)findViewById(R.id.family_invite_xinlang);
		titleLeftTv.setText(R.string.back);
		titleRightTv.setVisibility(View.GONE);
		titleTv.setText("邀请好友加入");
		titleLeftTv.setOnClickListener(this);
		layoutLianai.setOnClickListener(this);
		layoutWeixinFriend.setOnClickListener(this);
		layoutXinlang.setOnClickListener(this);
		layoutShareQq.setOnClickListener(this);
		layoutBroadcast.setOnClickListener(this);
		layoutWeixinCircle.setOnClickListener(this);
	}

	
	void showShareDialog(int i) {
		if(shareDialog==null)
		{
			shareDialog = new CommDialog(this);
		}
		shareDialog.showContent(createShareClickListener(i+1), i==0?inviteContent:inviteContentAlt, null, null,null, "分享到广播");
	}
	
	private void inviteUsers(List listUserInfo) {
		if (listUserInfo == null || listUserInfo.size() <= 0)
			return;
		StringBuffer uids = new StringBuffer();
		for (Iterator iterator = listUserInfo.iterator(); iterator.hasNext();) {
			UserInfo userInfo = (UserInfo) iterator.next();
			uids.append(";").append(userInfo.getUid());
		}
		showLoadingDialog(R.string.loading_data, null);
		String ids =uids.toString();
		Map data = new HashMap();
		data.put("familyCode", familyId);
		data.put("loginKey", getLoginKey());
		data.put("uid", getLoginUid());
		data.put("uids",ids.subSequence(1, ids.length()));
		data.put("type",3);
		new HttpRequest(getApplicationContext(), this, 4007, "https://mob.familyapp.example/call.do?cmd=family.familyInvite").post(data, 1, 0);
	}
	
	private void fetchInviteList(boolean isInvite) 
	{
		if(isInvite)
		{
			showLoadingDialog(R.string.loading_data, null);
		}
		isRequesting = true;
		Map data = new HashMap();
		data.put("familyCode", familyId);
		data.put("loginKey", getLoginKey());
		data.put("uid", getLoginUid());
		data.put("type", 0);
		new HttpRequest(getApplicationContext(), this, 4008, "https://mob.familyapp.example/call.do?cmd=family.familyInvite").post(data, 1, 0);
	}

	private View.OnClickListener createShareClickListener(int i) {
		return new ShareClickListener(this,i);
	}

	private void initHandler() {
		handler = new InviteHandler(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()){
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.family_invite_lianai:
			Intent intent1 = new Intent(this, RecentContactsActivity.class);
			intent1.putExtra("type", -1);
			startActivityForResult(intent1, 1307);
			break;
		case R.id.family_invite_weixin_friend:
			Intent intent2 = new Intent(this, CommShareActivity.class);
			intent2.putExtra("share_content", shareText);
			intent2.putExtra("share_image", familyImage);
			intent2.putExtra("share_link", "http://mob.familyapp.example/event/share/share_page_fm.jsp?phoneSys=android&uid="+getLoginUid()+"&from=family&familyCode="+familyId);
			intent2.putExtra("share_title", "我在恋恋！");
			intent2.putExtra("share_type", 2);
			startActivity(intent2);
			break;
		case R.id.family_share_qq:
			Intent intent5 = new Intent(this, CommShareActivity.class);
			intent5.putExtra("share_content", shareText);
			intent5.putExtra("share_image", familyImage);
			intent5.putExtra("share_link", "http://mob.familyapp.example/event/share/share_page_fm.jsp?phoneSys=android&uid="+getLoginUid()+"&from=family&familyCode="+familyId);
			intent5.putExtra("share_title", "我在恋恋！");
			intent5.putExtra("share_type", 4);
			startActivity(intent5);
			break;
		case R.id.family_invite_broadcast:
			if(shareTitleOne!=null&&shareTitleTwo!=null){
				showOperationDialog();
				return;
			}
			fetchInviteList(true);
			break;
		case R.id.family_invite_weixin_circle:
			Intent intent3 = new Intent(this, CommShareActivity.class);
			intent3.putExtra("share_content", shareText);
			intent3.putExtra("share_image", familyImage);
			intent3.putExtra("share_link", "http://mob.familyapp.example/event/share/share_page_fm.jsp?phoneSys=android&uid="+getLoginUid()+"&from=family&familyCode="+familyId);
			intent3.putExtra("share_title", "我在恋恋！");
			intent3.putExtra("share_type", 1);
			startActivity(intent3);
			break;
		case R.id.family_invite_xinlang:
			Intent intent4 = new Intent(this, CommShareActivity.class);
			intent4.putExtra("share_content", shareTextSina);
			intent4.putExtra("share_image", familyImage);
			intent4.putExtra("share_link", "http://mob.familyapp.example/event/share/share_page_fm.jsp?phoneSys=android&uid="+getLoginUid()+"&from=family&familyCode="+familyId);
			intent4.putExtra("share_title", "我在恋恋！");
			intent4.putExtra("share_type", 3);
			startActivity(intent4);
			break;
		}
	}

	private void showOperationDialog() {
		if(operationDialog==null){
			operationDialog = new CommListviewDialog(this);
		}
		operationDialog.setOnItemClickListener(new OperationItemListener(this));
		operationDialog.showItems(new String[]{shareTitleOne,shareTitleTwo}, R.string.operation);
	}

	final void submitInvite(int flag) {
		showLoadingDialog(R.string.loading_data, null);
		Map data = new HashMap();
		data.put("familyCode", familyId);
		data.put("loginKey", getLoginKey());
		data.put("uid", getLoginUid());
		data.put("type", flag);
		new HttpRequest(getApplicationContext(), this, 4009, "https://mob.familyapp.example/call.do?cmd=family.familyInvite").post(data, 1, 0);
	}

	@Override
	public void onSuccess(Object knobj, Object others, Object obj,
			int requestId, int what, int otherFlag) {
		Message message = new Message();
		message.what = requestId;
		message.obj = knobj;
		handler.sendMessage(message);
	}

	@Override
	public void onError(String msg, int errorcode, int nowQueueCount) {
		Message message = new Message();
		message.what = 100000;
		message.obj = msg;
		handler.sendMessage(message);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1307&&1307==resultCode) 
		{
			List item = (List)data.getSerializableExtra("userInfos");//获取选择中得用户信息
			if (item != null) 
			{
				inviteUsers(item);
				if(recentContactDao==null){
					recentContactDao = new RecentContactsDao(XiehouApplication.getInstance().getDatabase());
				}
				for (Iterator iterator = item.iterator(); iterator.hasNext();) {
					UserInfo userInfo = (UserInfo) iterator.next();
					//最近联系人入库
					recentContactDao.saveContact(userInfo);
				}
			}
		}
	}

}
