/*
 * Shows a popup over a group chat with another member's profile card and actions to view the
 * profile, send a gift or report the member. The constructor reads the logged-in uid and login
 * code and builds the views. setViewValue then supplies the member, the report text, the report id
 * and the group id and fills the card; it must come before any action click, because onClick and
 * sendReport read mUserInfo. A report shows a loading dialog and runs through ReportOperation. Its
 * result returns through despatch or handleErrorInfo into mHandler, which closes the dialog, shows
 * a toast and dismisses the popup on success.
 */
package os.xiehou360.im.mei.activity.chatgroup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.ReportOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.RequestTypeCode;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.HashMap;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.UserNameTextView;

/**
 * 群聊用户操作pop
 * 
 * @ClassName: ChatGroupUsrOpationPop
 * 
 */
public class ChatGroupUsrOpationPop extends PopupWindow implements
		View.OnClickListener, HttpMsg, RequestTypeCode {

	private TextView like, age, location, giftNum, likedNum;

	private ImageView vipType, head;

	private UserNameTextView tvNameTextView;

	/** 根视图 */
	private View mMenuView;

	private Context mContext;

	private String mMyUid, mMyLoginKey;

	private UserInfo mUserInfo;

	/**
	 * All three are set by setViewValue. mReportMsg is sent as des, and groupId is passed on to
	 * the gift screen.
	 */
	private String mReportMsg, groupId;

	/**
	 * Sent unchanged as "rid" in the report request.
	 */
	private String rid;

	UserconfigShareprefence userconfigShareprefence;

	/**
	 * The uid and login code are read once here and are not refreshed when the popup is reused.
	 */
	public ChatGroupUsrOpationPop(Context context) {
		super(context);
		this.mContext = context;
		mMyUid = SharedPreEditor.getUserInfo(mContext, "Uid");
		mMyLoginKey = SharedPreEditor.getUserInfo(mContext,
				"loginCode");
		initHandler();
		initUI();
	}

	/**
	 * Refills the card each time it is called, so one popup can be reused for different members.
	 */
	public void setViewValue(UserInfo userInfo, String reportMsg,
			String reportId, String groupId) {
		mUserInfo = userInfo;
		mReportMsg = reportMsg;
		rid = reportId;
		this.groupId = groupId;
		setUIValue();
	}
	
	private Handler mHandler;
	private void initHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message closes the loading dialog opened by sendReport, whether the
				// request succeeded or failed.
				CommLoadingDialog.closeDialog();
				switch (msg.what) {
				case 1405:
					XiehouApplication.getInstance().showToast("举报成功，我们将尽快核实处理。");
					dismiss();
					break;
				case 100000:
					XiehouApplication.getInstance().showToast((String) msg.obj);
					break;
				}
			}
	    };
	}

	private void setUIValue() {
		// Gender, age and VIP badge formatting are delegated to Commtool. The counts are converted
		// to text by concatenating an empty string.
		tvNameTextView.setText(mUserInfo.getName(), mUserInfo.getVipLevel());
		Commtool.setGenderAge(mUserInfo.getAge(), mUserInfo.getGender(), age);
		Commtool.setVipBg(mUserInfo.getVipLevel(), vipType);
		giftNum.setText(mUserInfo.getGiftNum() + "");
		likedNum.setText(mUserInfo.getFanCount() + "");
		like.setText(R.string.fans);
		if (StringUtils.isNotEmpty(mUserInfo.getCity())) {
			location.setText(mUserInfo.getCity());
		} else {
			// An empty city hides the location line rather than showing blank text.
			location.setVisibility(View.GONE);
		}
		ImageLoader imageLoader = ImageLoader.getInstance(mContext);
		imageLoader.download(mUserInfo.getHead(), head);
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_chatroom_usr_operation,
				null);

		mMenuView.findViewById(R.id.iv_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		// Hides the delete and send-to-room actions and their dividers, leaving info, gift and
		// report.
		mMenuView.findViewById(R.id.tv_delete_usr).setVisibility(View.GONE);
		mMenuView.findViewById(R.id.tv_send_room).setVisibility(View.GONE);
		mMenuView.findViewById(R.id.view_div_3).setVisibility(View.GONE);
		mMenuView.findViewById(R.id.view_div_4).setVisibility(View.GONE);
		mMenuView.findViewById(R.id.tv_usr_info).setOnClickListener(this);
		mMenuView.findViewById(R.id.tv_send_gift).setOnClickListener(this);
		mMenuView.findViewById(R.id.tv_send_gift).setBackgroundResource(
				R.drawable.btn_dialog_comm_center);
		mMenuView.findViewById(R.id.tv_report).setOnClickListener(this);

		tvNameTextView = (UserNameTextView) mMenuView
				.findViewById(R.id.username);
		age = (TextView) mMenuView.findViewById(R.id.age_tv);
		vipType = (ImageView) mMenuView.findViewById(R.id.ic_viptype);
		giftNum = (TextView) mMenuView.findViewById(R.id.tv_gift_num);
		likedNum = (TextView) mMenuView.findViewById(R.id.tv_liked_num);
		like = (TextView) mMenuView.findViewById(R.id.tv_liked);
		location = (TextView) mMenuView.findViewById(R.id.tv_location);
		head = (ImageView) mMenuView.findViewById(R.id.iv_head);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The popup closes only on a release whose y lies above the top or below the
				// bottom of fl_layout. For example, with fl_layout spanning 300 to 900, a release
				// at y 150 or 950 dismisses it, while y 500 does not. Returning true consumes
				// every touch on the root view.
				int height = mMenuView.findViewById(R.id.fl_layout).getTop();
				int height2 = mMenuView.findViewById(R.id.fl_layout)
						.getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height || y > height2) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	/**
	 * Sends request type 18 with the user's own uid, the member's uid as tid, rid, the report text
	 * as des and the login key. The loading dialog shown first is closed in handleMessage.
	 */
	private void sendReport() {
		CommLoadingDialog.showDialog(mContext, null, R.string.operation_ing);
		ReportOperation op = new ReportOperation(mContext, ChatGroupUsrOpationPop.this,
				1405);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", 18);
		map.put("uid", mMyUid);
		map.put("tid", mUserInfo.getUid());
		map.put("rid", rid);
		map.put("des", mReportMsg);
		map.put("loginKey", mMyLoginKey);
		op.requestActions(map);
	}

	@Override
	public void despatch(Object data, Object object1, Object extra, int what,
			int arg1, int arg2) {
		// Only what, obj and arg2 are set. The arg1 parameter goes into msg.arg2, and msg.arg1
		// stays at its default.
		Message msg = new Message();
		msg.what = what;
		msg.arg2 = arg1;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String result, int errorCode, int task) {
		// Always tags the message 100000 so the handler toasts result and closes the loading
		// dialog; the task travels in arg1.
		Message msg = new Message();
		msg.obj = result;
		msg.what = 100000;
		msg.arg1 = task;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_usr_info:
			dismiss();
			// Tapping your own card opens the self profile without extras; for any other member
			// the whole UserInfo is passed as "userInfo".
			if (mUserInfo.getUid().equals(mMyUid)) {
				Intent it = new Intent(mContext, UserInfoSelfActivity.class);
				mContext.startActivity(it);
			} else {
				Intent it = new Intent(mContext, UserInfoOtherActivity.class);
				it.putExtra("userInfo", mUserInfo);
				mContext.startActivity(it);
			}
			break;
		case R.id.tv_send_gift:
			dismiss();
			// Passes the member's uid, head, name and the group id, with an empty "dis".
			Intent intent = new Intent(mContext, SendGiftActivity.class);
			intent.putExtra("uid", mUserInfo.getUid());
			intent.putExtra("head", mUserInfo.getHead());
			intent.putExtra("name", mUserInfo.getName());
			intent.putExtra("dis", "");
			intent.putExtra("groupId", groupId);
			mContext.startActivity(intent);
			break;
		case R.id.tv_report:
			sendReport();
			break;
		}
	}

}
