/*
 * Lists the locally stored master-apprentice notifications and lets the user delete one by long
 * press or all of them with the title-bar button. initData zeroes the stored unread counter and,
 * if it was set, broadcasts so the unread marker is hidden. initView wires the list and starts a
 * background read from MessageDao whose result returns through mHandler to handleMsg. Each delete
 * changes the database and the in-memory list together, so the adapter and the table stay in step.
 */
package os.xiehou360.im.mei.activity.master;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.elderen.client.NotificationIQ;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class MasterMsgActivity extends AlinBaseActivity{
	private MessageDao messageDao;
	private UserconfigShareprefence userconfigShareprefence;
	private PullToRefreshListView mListView;
	private MasterMsgAdapter mAdapter;
	
	/**
	 * Message code posted by the background load and matched in handleMsg.
	 */
	private final int LOCALDATA = 1;
	/**
	 * Replaced whole by the background thread and read on the UI thread only after LOCALDATA
	 * arrives.
	 */
	private List<NotificationIQ> messages;
	
	@Override
	protected void setContView() {
		setContentView(R.layout.activity_comm_freshlistview);
	}

	@Override
	protected void initData() {
		mAdapter = new MasterMsgAdapter(this);
		mAdapter.setUsrInfo(selfUid, selfPassword);
		messages = new ArrayList<NotificationIQ>();
		messageDao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
		
		userconfigShareprefence = new UserconfigShareprefence(this);
		// The counter is reset and the broadcast sent only when it is above zero; type 0 in the
		// broadcast asks to hide the new-message marker.
		int masterMessageCount = userconfigShareprefence.getIntConfig("master_message_count", 0);// 消息
		if (masterMessageCount>0) {
			userconfigShareprefence.setIntConfig("master_message_count", 0);
			Intent itIntent = new Intent("com.xiehou.action.lianai_me_unread");
			itIntent.putExtra("type", 0);// 隐藏新消息
			sendBroadcast(itIntent);
		}
	}

	@Override
	protected void initView() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_tv.setText(R.string.message);
		title_right_imagebutton.setVisibility(View.GONE);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("清空");
		title_right_tv.setOnClickListener(this);
		title_left_tv.setOnClickListener(this);
		// Stays disabled until a load returns at least one message.
		title_right_tv.setEnabled(false);
		
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int listPosition, long id) {
				// The row id, cast to int, is used as the index into messages when one entry is
				// deleted.
				int position = (int) id;
				showDeleteConfirm(false,position,"删除师徒消息","确定删除该条师徒消息？");
				
				return false;
			}
        });
		
		getLocalData();
	}
	
	private void getLocalData(){
		// Skips the load while the inherited loading flag is set.
		if (!loading) {
			new Thread() {
				public void run() {
					super.run();
					// The DAO query runs off the UI thread, and only the handler message touches
					// the views.
					messages = messageDao.getMasterMessageList();
					mHandler.sendEmptyMessage(LOCALDATA);
				}
			}.start();
		}
	}
	
	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case LOCALDATA:
			// An empty result leaves the adapter as it was and keeps the clear button disabled.
			if(!messages.isEmpty()){
				title_right_tv.setEnabled(true);
				mAdapter.setMsgData(messages);
			}
			break;
		}
	}
	
	private void showDeleteConfirm(final boolean isAll,final int postion,String title,String content){
		final CommDialog dialog = new CommDialog(this);
		dialog.showDialogComm(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clear-all disables the button, empties the adapter and deletes every master
				// message. A single delete removes the row by its id, drops it from messages and
				// rebinds the adapter.
				if(isAll){
					title_right_tv.setEnabled(false);
					mAdapter.clearAllMsg();
					messageDao.deleteMasterMessage();
				}else{
					messageDao.deleteOneMasterMessage(messages.get(postion).getId());
					messages.remove(postion);
					mAdapter.setMsgData(messages);
				}
				dialog.dismiss();
			}
		}, title, content, getString(R.string.confirm), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		}, getString(R.string.cancel));
	}

	@Override
	protected void clickHandle(View view) {
		switch (view.getId()) {
		case R.id.title_right_tv:
			// Passes -1 because clear-all does not use the index.
			showDeleteConfirm(true,-1,"清空师徒消息","确定删除所有师徒消息？");
			break;

		default:
			break;
		}
	}
	
}
