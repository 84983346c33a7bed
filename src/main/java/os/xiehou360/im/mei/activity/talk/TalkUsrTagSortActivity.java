/*
 * Reorders the user's custom talk tags by dragging and saves the new order. It reuses the add
 * screen's layout, hides the add controls and turns on move mode in both the list and the adapter.
 * The finish button joins the tag ids in their current order and posts them with request 5067. The
 * handler then returns the server's list to TalkUsrTagActivity as the result extra and closes the
 * screen. Errors show a toast and leave the screen open.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.TalkOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.TalkLabelInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.talk.img.DragListAdapter;
import os.xiehou360.im.mei.activity.talk.img.DragListView;
import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 功能:用户对已有的自定义标签排序
 */
public class TalkUsrTagSortActivity extends BaseActivity implements View.OnClickListener, HttpMsg {

	private DragListView mListView;
	private DragListAdapter mTagAdapter;
	private List<TalkLabelInfo> mInfos;//自定义标签
	private int mMaxNum = 0; //自定义标签最大值
	private int mTotol = 0; //当前自定义标签数目
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_usr_tag);
		initData();
		initUI();
	}
	/**
	 * 功能:初始化数据
	 */
	private void initData() {
		//已有的自定义标签
		mInfos = (List<TalkLabelInfo>) getIntent().getSerializableExtra("talk_usr_tags");
		//确定自定义标签的最大数目
		mMaxNum = getIntent().getIntExtra("talk_usr_tags_max", 0);
		mTotol = getIntent().getIntExtra("talk_usr_tags_total", 0);
		
		mHandler  = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 5067:
					// The returned object is cast to a list of labels and sent back under the
					// extra key that TalkUsrTagActivity.onActivityResult reads.
					List<TalkLabelInfo> infos = (List<TalkLabelInfo>) msg.obj;
					Intent intent = new Intent();
					intent.putExtra("talk_label_infos", (Serializable)infos);
					// The result is set before finish() so that the caller receives RESULT_OK
					// together with the data.
					setResult(RESULT_OK, intent);
					finish();
					break;
				case 52102:
					//网络请求失败
					XiehouApplication.getInstance().showToast((String) msg.obj);
					break;
				}
			};
		};
	}
	/**
	 * 功能:初始化UI布局
	 */
	private void initUI() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);
		title_tv.setText("标签排序");
		title_right_tv.setText(R.string.finish);
		title_right_tv.setOnClickListener(this);
		//隐藏添加标签布局
		findViewById(R.id.rl_containter).setVisibility(View.GONE);
		findViewById(R.id.view_splace).setVisibility(View.GONE);
		//自定义标签提示
		TextView notice = (TextView) findViewById(R.id.tv_talk_nearest_search);
		notice.setText(getString(R.string.talk_usr_tag_notice, mTotol,mMaxNum));
		mListView = (DragListView) findViewById(R.id.lv_usr_talk_tag);
		mTagAdapter = new DragListAdapter(this);
		mListView.setAdapter(mTagAdapter);
		mTagAdapter.addTagInfos(mInfos);
		//设置可移动
		mTagAdapter.setCanMove(true);
		mListView.setCanMove(true);
	}

	/**
	 * 功能:发送标签排序请求
	 */
	private void sendSortRequest() {
		// Reads the order as it stands after dragging, not the order received in the extras.
		List<TalkLabelInfo> infos = mTagAdapter.getCurrentLabel();
		//拼接标签ids
		StringBuffer ids = new StringBuffer();
		// A comma goes between ids but not after the last one, so ids 3, 7 and 9 give "3,7,9".
		for(int i = 0; i<infos.size();i++){
			ids.append(infos.get(i).getId());
			if(i != infos.size() -1)
				ids.append(",");
		}
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("uid", getMyUid());
		maps.put("loginKey", getLoginKey());
		maps.put("labelIds", ids.toString());
		//排序标签请求
		TalkOperation talkOperation = new TalkOperation(this, this, "http://api.example/call.do?cmd=dongtai46.sortLabel");
		talkOperation.requestNewActions(5067, maps);
	}
	
	@Override
	public void despatch(Object returnObj, Object otherMsg, Object other2Msg,
			int responseCode, int what, int msgState) {
		if(mHandler != null){
			Message msg = new Message();
			// The code is fixed at 5067, whatever responseCode is, so any successful callback
			// takes the save-and-close path.
			msg.what = 5067;
			Bundle bundle = new Bundle();
			bundle.putSerializable("other_msg", (Serializable)otherMsg);
			bundle.putSerializable("other2_msg", (Serializable)other2Msg);
			msg.setData(bundle);
			msg.arg1 = responseCode;
			msg.arg2 = what;
			msg.obj = returnObj;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void handleErrorInfo(String errMsg, int errorCode, int msgIdWhat) {
		if(mHandler != null){
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("error_msg", errMsg);
			bundle.putInt("error_code", errorCode);
			// Failures use 52102, and the handler only shows a toast for it, so the user can try
			// again.
			msg.what = 52102;
			msg.obj = errMsg;
			msg.arg1 = errorCode;
			msg.arg2 = msgIdWhat;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv://完成
			sendSortRequest();
			break;
		default:
			break;
		}
	}
}
