/*
 * Shows the signed-in user's current avatar frame, owned/total frame count and two titles, lets
 * the user choose which title is shown, and opens the frame list. Requests go out through
 * ChannelRequest, and replies come back via despatch or handleErrorInfo, which post Messages keyed
 * by request code to a main-thread Handler: 8001 loads frame and titles, 8002 sets the title,
 * 100000 reports an error. The field titleType is shared by the checkbox clicks, which set it
 * before sending 8002, and by the handler, which reads it to check the boxes. From the second
 * onResume onward the data is reloaded, so a frame picked in the list screen shows up on return.
 */
package os.xiehou360.im.mei.newincrease.actvitity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserBox;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.newincrease.entity.BoxTitleEntity;

//选择头像框页面
public class HeadFrameActivity  extends BaseActivity implements HttpMsg,View.OnClickListener{

	private static final String TAG = HeadFrameActivity.class.getSimpleName();
	
	private ImageButton ib_change_head;
	private TextView tv_head_percent, tv_touxian_rich, tv_touxian_charm;
	private ImageView iv_head_frame;
	private CheckBox cb_selece_rich, cb_selece_charm;
	
	/**
	 * Lets onResume skip the first reload, because onCreate has already sent the 8001 request.
	 */
	private boolean isFirst = true;
	private Handler handler;
	private int boxId;
	/**
	 * 1 selects the rich title and any other value selects the charm title. The 8001 reply and the
	 * checkbox clicks both write it.
	 */
	private int titleType;
	private UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_frame);
		
		// initTitle calls getName on this object, so the starting intent must carry a "user"
		// extra.
		userInfo = (UserInfo) getIntent().getSerializableExtra("user");
		// The handler must exist before any request is sent, because despatch drops replies while
		// it is null.
		initHandler();
		initView();
		initTitle();
		sendGetTouXianData();
	}
	
	public void initTitle() {
		title_tv.setText(userInfo.getName() == null ? "" : userInfo.getName());
		title_right_tv.setVisibility(View.GONE);
		rl_title.setBackgroundResource(R.drawable.bg_title_bar);
		
		title_left_tv.setText(R.string.back);
		
		title_left_tv.setOnClickListener(this);
	}
	
	/**当前头衔和框*/
	private void sendGetTouXianData() {
		// The 8001 and 100000 handler branches close this dialog through setUnloading.
		showLoadingDialog(0, getString(R.string.loading));
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("uid", getMyUid());
		params.put("loginKey", getLoginKey());
		
		// The request code 8001 returns as action_requestCode in despatch and selects the matching
		// handler branch.
		new ChannelRequest(getApplicationContext(), this, 8001)
		.sendRequest(params, 0, null);
	}
	
	/**设置头衔*/
	private void sendSetUserBoxAndTitleData(int titleType) {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("uid", getMyUid());
		params.put("loginKey", getLoginKey());
		params.put("titleType", titleType);
		
		// No loading dialog is shown here, and the 8002 reply only re-syncs the checkboxes from
		// titleType.
		new ChannelRequest(getApplicationContext(), this, 8002)
		.sendRequest(params, 0, null);
	}
	
	/**
	 * 功能描述：初始化View
	 */
	private void initView() {
		findTitleView();
		
		tv_head_percent = (TextView) findViewById(R.id.tv_head_percent);
		iv_head_frame = (ImageView) findViewById(R.id.iv_head_frame);
		ib_change_head = (ImageButton) findViewById(R.id.ib_change_head);
		
		//头衔
		tv_touxian_rich = (TextView) findViewById(R.id.tv_touxian_rich);
		cb_selece_rich = (CheckBox) findViewById(R.id.cb_selece_rich);
		tv_touxian_charm = (TextView) findViewById(R.id.tv_touxian_charm);
		cb_selece_charm = (CheckBox) findViewById(R.id.cb_selece_charm);
		
		ib_change_head.setOnClickListener(this);
		
		// The CheckBox toggles itself on click. The 8002 reply then forces the rich and charm
		// boxes back into an either-or state.
		cb_selece_rich.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				titleType = 1;
				sendSetUserBoxAndTitleData(titleType);
			}
		});
		
		cb_selece_charm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				titleType = 2;
				sendSetUserBoxAndTitleData(titleType);
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Only the first resume comes straight after onCreate. Later resumes, such as returning
		// from UserBoxListActivity, fetch fresh data.
		if (isFirst) {
			isFirst =  false;
		}else {
			sendGetTouXianData();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.title_left_tv:
			finish();
			break;
		//切换头像框
		case R.id.ib_change_head:
			// No extras are passed, because UserBoxListActivity reads the user from shared
			// preferences.
			Intent intent = new Intent(HeadFrameActivity.this, UserBoxListActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// The Handler is built during onCreate on the main thread, so handleMessage can update
		// views for network callbacks.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 8001:
					BoxTitleEntity boxTitleEntity = (BoxTitleEntity) msg.obj;
					// The server's current choice overwrites any titleType left from an earlier
					// click.
					titleType = boxTitleEntity.getTitle().getTitleType();
					UserBox userBox = boxTitleEntity.getUserBox();
					// When no frame is set, the image load is skipped and the ImageView keeps
					// whatever it already showed.
					if (userBox != null) {
						Glide.with(XiehouApplication.getInstance())
								.load(userBox.getBox().getImgUrl())
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.into(iv_head_frame);
					}
					
					// With level 3 and name N, the text reads "Lv.3 N".
					tv_touxian_rich.setText("Lv."+boxTitleEntity.getTitle().getRlevel()+" "+boxTitleEntity.getTitle().getRname());
					tv_touxian_charm.setText("Lv."+boxTitleEntity.getTitle().getGlevel()+" "+boxTitleEntity.getTitle().getGname());
					
					// With 4 frames held out of 12, this shows "4/12".
					tv_head_percent.setText(boxTitleEntity.getHoldCount()+"/"+boxTitleEntity.getBoxCount());
					
					if (titleType == 1) {
						cb_selece_rich.setChecked(true);
						cb_selece_charm.setChecked(false);
					}else {
						cb_selece_rich.setChecked(false);
						cb_selece_charm.setChecked(true);
					}
					
					setUnloading();
					break;
					
				case 8002:
					if (titleType == 1) {
						cb_selece_rich.setChecked(true);
						cb_selece_charm.setChecked(false);
					}else {
						cb_selece_rich.setChecked(false);
						cb_selece_charm.setChecked(true);
					}
					break;
				
				// This branch serves all failures routed through handleErrorInfo, whichever
				// request failed.
				case 100000:
					setUnloading();
					// 业务异常
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public void despatch(Object listen, Object showLoding, Object connect, int action_requestCode, int notifyId,
			int success) {
		if (handler != null) {
			Message msg= new Message();
			msg.obj = listen;
			// Only the request code is forwarded here. The notifyId argument is ignored, unlike in
			// UserBoxListActivity.
			msg.what = action_requestCode;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void handleErrorInfo(String errorInfo, int requestCode, int stateCode) {
		// 业务异常
		if (handler != null) {
			Message msg = new Message();
			msg.what = 100000;
			msg.obj = errorInfo;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (handler != null) {
			// 移除所有的回调和消息
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
