/*
 * Lists stored PK reminder messages in a pull-to-refresh list. The messages load on a background
 * thread, and handleMessage then shows either the list or an empty view. Opening the screen zeroes
 * the stored unread count, and closing it broadcasts an action that makes the PK mine screen
 * redraw its badge. The title's right button asks to clear everything, and deleteMessage removes
 * one message or all of them from both the database and the in-memory list.
 */
package os.xiehou360.im.mei.activity.pk;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.data.PkMessageDb;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class PKMessageActivity extends AlinBaseActivity{

	private PullToRefreshListView listView;
	List messages;
	PkMessageAdapter adapter;
	PkMessageDb messageDb;
	private EmptyView emptyView;
	
	CommDialog clearDialog;
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_comm_freshlistview);
	}

	@Override
	protected void handleMessage(Message msg) {
		// Every message first ends the refresh, footer and loading indicators, whatever its what
		// value.
		listView.onRefreshComplete();
		listView.removeFootView();
		dismissLoading();
		switch (msg.what) {
		case 52101:

			// messages must already be non-null when this message arrives. An empty result
			// disables the clear button, so there is nothing to confirm.
			if(messages.isEmpty()){
				listView.setVisibility(View.GONE);
				rightButton.setEnabled(false);
				if(!emptyView.isInited()){
					emptyView.init();
				}
				emptyView.setEmptyType(29, new EmptyViewRetryListener(this));
				emptyView.setEmpty_img(7);
				emptyView.setVisibility(View.VISIBLE);
			}else{
				rightButton.setEnabled(true);
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				adapter.setData(messages);
			}
			break;
		}
	}
	
	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_tv:
			// Passing true with -1 matches deleteMessage's -1 meaning, so confirming clears every
			// message.
			showClearDialog(true, -1);
			break;

		default:
			break;
		}
	}
	
	void showClearDialog(boolean is_deleate_all,int select_position){
		if(clearDialog==null){
			clearDialog = new CommDialog(this);
		}
		clearDialog.showDialog(new DeleteConfirmListener(this,is_deleate_all,select_position), is_deleate_all?"确定清空所有提醒消息？":"", new DialogCancelListener(this), "", "", is_deleate_all?"":"");
	}
	
	@Override
	protected void initData() {
		super.initData();
		loadMessages();
	}
	
	@Override
	protected void initComponents() {
		headerMode=1;
		adapter = new PkMessageAdapter(this);		
		messageDb = new PkMessageDb(XiehouApplication.getInstance().getDatabase());
		
		UserconfigShareprefence prefs = new UserconfigShareprefence(this);
		// The fragment's badge reads this zeroed count back after the broadcast sent in onDestroy.
		prefs.putInt("pk_message_unread_count", 0);
	}
	
	@Override
	protected void initViews() {
		initTitleBar();
		
		leftButton.setText(R.string.back);
		titleText.setText("");
		rightButton.setText("");
		
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.disableRefresh();
		listView.showFooterLoading();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
		listView.showHeaderRefreshing();
		
		emptyView =(EmptyView) findViewById(R.id.empty_view);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sendBroadcast(new Intent("com.xiehou.action.me.change_data.pk.action"));
	}
	
	/** position为-1时清空全部消息 */
	final void deleteMessage(int position){ 
		if(position!=-1){
			// The database row is deleted first because its id is read from the list element that
			// the next line removes.
			messageDb.deleteById(((cn.elderen.client.PushMessage) messages.get(position)).getId());
			messages.remove(position);
			adapter.notifyDataSetChanged();
		} else {
			messageDb.deleteAll();
			messages.clear();
			adapter.notifyDataSetChanged();
		}
		// Leaving the list empty shows the same empty view as an empty load and disables the clear
		// button.
		if(messages.isEmpty()) {
			listView.setVisibility(View.GONE);
			rightButton.setEnabled(false);
			if (!emptyView.isInited()) {
				emptyView.init();
			}
			emptyView.setEmptyType(29, new EmptyViewListener(this));
			emptyView.setEmpty_img(7);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void loadMessages() {
		new LoadMessagesThread(this).start();
	}

}
