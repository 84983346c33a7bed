/*
 * Lets the user add custom talk tags to a draggable list and open a separate screen to reorder
 * them. The existing tags, the maximum and the current total arrive as intent extras, and initData
 * must run before initUI because the UI reads them. Adding a tag posts the typed name through
 * TalkOperation. The network callbacks despatch and handleErrorInfo wrap each result in a Message
 * and post it to mHandler, so the list and the count notice change only on the UI thread. The sort
 * screen is started for a result, and the tags it returns are loaded back into the adapter.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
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
import os.xiehou360.im.mei.activity.talk.img.utils.DeleteTagInterface;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.util.StringUtils;

/**
 * 功能:动态自定义标签(添加、删除,并可进入排序)
 */
public class TalkUsrTagActivity extends BaseActivity implements View.OnClickListener, HttpMsg, DeleteTagInterface {

	private EditText mEtSearch; //输入搜索
	private TextView mTvNotice; //提示标签范围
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
		
		// Created before initUI, but it touches mEtSearch and mTagAdapter only when a message
		// arrives, and by then initUI has set both fields.
		mHandler  = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				// Acts only when despatch put 5066 into what, because despatch copies responseCode
				// into what; any other code is ignored.
				case 5066:
					mEtSearch.setText("");
					TalkLabelInfo tagInfo = (TalkLabelInfo) msg.obj;
					// Copies the server id into labelId before the new tag is added to the
					// adapter.
					tagInfo.setLabelId(tagInfo.getId());
					//显示新生成的标签
					mTagAdapter.addTagOneInfo(tagInfo);
					//刷新标签总数量提示
					mTvNotice.setText(getString(R.string.talk_usr_tag_notice, mTagAdapter.getCount(),mMaxNum));
					break;
					
				case 52102:
					//网络请求失败
					showToast((String) msg.obj);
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
		title_tv.setText("自定义标签");
		title_right_tv.setText("排序");
		title_right_tv.setOnClickListener(this);
		//搜素标签
		mEtSearch = (EditText) findViewById(R.id.et_talk_search_tag);
		mTvNotice = (TextView) findViewById(R.id.tv_talk_nearest_search);
		// The first notice uses the total from the extras; later refreshes use the adapter's
		// count.
		mTvNotice.setText(getString(R.string.talk_usr_tag_notice, mTotol,mMaxNum));
		//添加标签
		findViewById(R.id.btn_talk_tag_add).setOnClickListener(this);
		mListView = (DragListView) findViewById(R.id.lv_usr_talk_tag);
		mTagAdapter = new DragListAdapter(this);
		// The user id, login key and this activity as delete listener go to the adapter, and
		// delete() below is the callback that keeps the notice in step.
		mTagAdapter.setUseInfo(getMyUid(), getLoginKey());
		mTagAdapter.setDeleteInterface(this);
		mListView.setAdapter(mTagAdapter);
		mTagAdapter.addTagInfos(mInfos);
	}

	@Override
	public void despatch(Object returnObj, Object otherMsg, Object other2Msg,
			int responseCode, int what, int msgState) {
		// Callbacks that arrive before initData has created the handler are dropped.
		if(mHandler != null){
			Message msg = new Message();
			msg.what = responseCode;
			Bundle bundle = new Bundle();
			// The casts throw ClassCastException if otherMsg or other2Msg is not Serializable; a null
			// passes the cast.
			bundle.putSerializable("other_msg", (Serializable)otherMsg);
			bundle.putSerializable("other2_msg", (Serializable)other2Msg);
			msg.setData(bundle);
			// arg1 repeats responseCode and arg2 carries the caller's request id; only what and
			// obj are read by the handler.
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
			// Every error goes through the handler as 52102 with the message text in obj, which
			// the handler shows as a toast.
			msg.what = 52102;
			msg.obj = errMsg;
			msg.arg1 = errorCode;
			msg.arg2 = msgIdWhat;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 功能:发送添加标签请求
	 */
	private void sendAddTag() {
		Map<String,String> maps = new HashMap<String, String>();
		maps.put("uid", getMyUid());
		maps.put("loginKey", getLoginKey());
		// Sends the field text as typed, without trimming; the blank check happens in onClick.
		maps.put("labelName", mEtSearch.getText().toString());
		//添加标签请求
		TalkOperation talkOperation = new TalkOperation(this, this, "http://api.example/call.do?cmd=dongtai46.addLabel");
		// The 5066 request id here matches the success case in the handler.
		talkOperation.requestNewActions(5066, maps);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv://排序
			Intent intent = new Intent(this, TalkUsrTagSortActivity.class);
			// Passes the adapter's current list and count rather than the original extras, so tags
			// added or deleted here carry over to the sort screen.
			intent.putExtra("talk_usr_tags", (Serializable) mTagAdapter.getCurrentLabel());
			intent.putExtra("talk_usr_tags_max", mMaxNum);
			intent.putExtra("talk_usr_tags_total", mTagAdapter.getCount());
			startActivityForResult(intent, 10987);
			break;
		case R.id.btn_talk_tag_add://添加标签
			//标签最大数量限制
			if(mTagAdapter.getCount() >= 6){
				showToast("最多不得多于6个自定义标签");
				return;
			}
			if(!StringUtils.isBlank(mEtSearch.getText().toString()))//填写标签不能为空
				sendAddTag();
			else
				showToast("标签名不得为空");
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a finished sort (request 10987, RESULT_OK, non-null data) reloads the list; backing
		// out of the sort screen leaves the list as it is.
		if(requestCode == 10987 && resultCode == RESULT_OK && data != null){
			mTagAdapter.addTagInfos((List<TalkLabelInfo>) data.getSerializableExtra("talk_label_infos"));
		}
	}
	
	private void showToast(String msg) {
		XiehouApplication.getInstance().showToast(msg);
	}
	@Override
	public void delete(int position) {
		//刷新标签总数量提示
		mTvNotice.setText(getString(R.string.talk_usr_tag_notice, mTagAdapter.getCount(),mMaxNum));
	}
}
