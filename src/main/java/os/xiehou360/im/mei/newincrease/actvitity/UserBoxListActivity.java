/*
 * Lists every avatar frame for the user in a three-column grid, loaded by request 8003. Tapping a
 * frame the user does not own opens a dialog with the conditions for getting it. Tapping an owned
 * frame that is not selected sends request 8002 with the frame's list position. The position
 * travels through ChannelRequest and despatch into msg.arg1, so the 8002 reply can mark that grid
 * cell as selected and save its box id under "abox" in shared preferences.
 */
package os.xiehou360.im.mei.newincrease.actvitity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.Box;
import com.cn.nortenex.andengine.model.UserBox;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.newincrease.adapter.UserBoxListAdapter;
import os.xiehou360.im.mei.newincrease.widget.FrameGainConditionDialog;

public class UserBoxListActivity extends BaseActivity implements HttpMsg, View.OnClickListener{

	private Handler handler;
	private RecyclerView rv_head_frame;
	private UserBoxListAdapter adapter;
	private UserInfo userInfo;
	/**
	 * Stays null until the 8003 reply arrives. It is the same list handed to the adapter, so grid
	 * positions index it directly.
	 */
	private List<UserBox> userBoxList;
	private UserconfigShareprefence userconfigShareprefence;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_box_list);
		userconfigShareprefence = new UserconfigShareprefence(getApplicationContext());
		// User data comes from stored preferences here, not from an intent extra as in
		// HeadFrameActivity.
		userInfo = userconfigShareprefence.getUserinfo();
		
		initHandler();
		initView();
		initTitle();
		sendListUserBox();
	}
	
	public void initTitle() {
		title_tv.setText(userInfo.getName() == null ? "" : userInfo.getName());
		title_right_tv.setVisibility(View.GONE);
		rl_title.setBackgroundResource(R.drawable.bg_title_bar);
		
		title_left_tv.setText(R.string.back);
		
		title_left_tv.setOnClickListener(this);
	}
	
	private void initView() {
		findTitleView();
		
		rv_head_frame = (RecyclerView) findViewById(R.id.rv_head_frame);
		
		rv_head_frame.setLayoutManager(new GridLayoutManager(this, 3));
		adapter = new UserBoxListAdapter();

		rv_head_frame.setAdapter(adapter);
		
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// This indexes the list given to setNewData, so it relies on the 8003 reply having
				// arrived.
				UserBox userBox = userBoxList.get(position);
				if (userBox != null) {
					//未获得
					if (userBox.getHold() == null) {
						showConditionDialog(userBox.getBox());
					}else {
						//未选中
						if (userBox.getHold().getSelected() != 1) {
							sendSetUserBoxAndTitleData(userBox.getHold().getBoxId(), position);
						}
					}
				}
			}
		});
	}
	
	/**头像框获得条件Dialog*/
	private void showConditionDialog(Box box) {
		FrameGainConditionDialog dialog = new FrameGainConditionDialog(this, box);
		dialog.showDialog();
	}
	
	/**设置头像框*/
	private void sendSetUserBoxAndTitleData(int boxId, int listPosition) {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("uid", getMyUid());
		params.put("loginKey", getLoginKey());
		params.put("boxId", boxId);
		
		// listPosition is the second sendRequest argument and comes back as despatch's position
		// parameter.
		new ChannelRequest(getApplicationContext(), this, 8002)
		.sendRequest(params, listPosition, null);
	}
	
	/** 用户所有框*/
	private void sendListUserBox() {
		showLoadingDialog(0, getString(R.string.loading));
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("uid", getMyUid());
		params.put("loginKey", getLoginKey());
		
		new ChannelRequest(getApplicationContext(), this, 8003)
		.sendRequest(params, 0, null);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 8002:
					int position = msg.arg1;
					// For example, tapping cell 4 returns arg1 = 4, so the adapter marks cell 4
					// and the id of list element 4 is saved.
					adapter.changeSelectedHeadFrame(position);
					//设置好头像框后把当前框号存入本地
					userconfigShareprefence.setValue_int("abox", userBoxList.get(position).getBox().getBoxId());
					break;
					
				case 8003:
					// The 8003 reply object is cast to the frame list that the grid and the click
					// handler share.
					userBoxList = (List<UserBox>) msg.obj;
					adapter.setNewData(userBoxList);
					setUnloading();
					break;
				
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
	protected void onDestroy() {
		if (handler != null) {
			// 移除所有的回调和消息
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void despatch(Object listen, Object showLoding, Object connect, int action_requestCode, int position,
			int success) {	
		if (handler != null) {
			Message msg= new Message();
			msg.obj = listen;
			msg.what = action_requestCode;
			// Carries the list position from the 8002 request back to the handler.
			msg.arg1 = position;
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
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.title_left_tv:
			finish();
			break;

		default:
			break;
		}
	}
}
