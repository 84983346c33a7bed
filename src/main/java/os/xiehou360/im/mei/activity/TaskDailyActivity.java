/*
 * Lists the questions of one task passed in the intent, in a pull-to-refresh list, and lets the
 * user claim a row's reward. onCreate reads the task and binds a TaskListAdapter to the list.
 * Every onResume sends request 2002 for the task's id, and shows a loading dialog only the first
 * time. Replies, claim results and errors are all turned into messages for TaskDailyHandler, and
 * refreshList pushes the current taskList into the adapter.
 */
package os.xiehou360.im.mei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.model.QuestionAdapter;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import com.cn.nortenex.andengine.entity.TaskRequest;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.TaskListAdapter;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/** 一个任务对应的问题列表 */
public class TaskDailyActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
	private TaskListAdapter taskAdapter;
	List taskList = new ArrayList();
	/** 一条任务的结构体 */
	private QuestionAdapter task;
	/** 是否第一次调到前台 */
	private boolean isFirstResume = true;
	/** TaskDailyActivity的异步消息 */
	private Handler handler;
	/** 下拉刷新 */
	PullToRefreshListView listView;
	
	/** 初始化 */
	private void initView() {
		initTitleBar();
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		titleLeftText.setText(R.string.back);
		titleLeftText.setOnClickListener(this);
		titleRightView.setVisibility(View.GONE);
		titleText.setText("\u6bcf\u65e5\u4efb\u52a1");
		listView.setonRefreshListener(new TaskDailyRefreshListener(this));
		// The third argument is 2 here; the other task screens pass 3 and 1.
		taskAdapter = new TaskListAdapter(taskList, this, 2);
		listView.setAdapter(taskAdapter);
	}
	
	/** 请求数据，参数表示是否显示加载框 */
	final void requestData(boolean isFirst) {
		if(isFirst) {
			showLoadingDialog(R.string.app_name, "\u6b63\u5728\u52a0\u8f7d\u6570\u636e\uff0c\u8bf7\u7a0d\u540e...");
		}
		// Inherited flag, set before the request goes out.
		isRequesting = true;
		// This is the same 2002 request the detail screen uses, keyed by this task's id, so a
		// missing "task" extra fails here on the first resume.
		new TaskRequest(getApplicationContext(), this, 2002).request(UserconfigShareprefence.getString(getApplicationContext(), "Uid"),
				UserconfigShareprefence.getString(getApplicationContext(), "loginCode"), task.getId());
	}
	
	/** 刷新数据列表 */
	final void refreshList() {
		if(taskList != null) {
			taskAdapter.setList(taskList);
			taskAdapter.notifyDataSetChanged();
		}
	}
	
	/** 初始化handler */
	private void initHandler() {
		handler = new TaskDailyHandler(this);
	}
	
	/** 点击“领取”响应该方法 */
	@Override
	public void onTaskClaim(QuestionAdapter questionAdapter, int type) {
		super.onTaskClaim(questionAdapter, type);
		showLoadingDialog(R.string.app_name, "\u6b63\u5728\u52a0\u8f7d\u6570\u636e\uff0c\u8bf7\u7a0d\u540e...");
		// Claim request 2023 carries the tapped row's id and type.
		new TaskRequest(getApplicationContext(), this, 2023).request(UserconfigShareprefence.getString(getApplicationContext(), 
				"Uid"), UserconfigShareprefence.getString(getApplicationContext(), "loginCode"), questionAdapter.getId(), type);
	}
	
	@Override
	public void onDataReceived(Object data, Object object1, Object other, int what,  int status, int requestFlag) {
		// Every response code is forwarded with only the first payload; object1 and other are not
		// used here.
		Message message = new Message();
		// Unlike the detail screen, a 2002 reply is not stored in fields here; the list arrives
		// only as the message's obj.
		message.what = what;
		message.obj = data;
		handler.sendMessage(message);
	}
	
	@Override
	public void onError(String error, int what, int status) {
		Message message = new Message();
		// Errors from every request code share what 100000, with the error text as obj.
		message.what = 100000;
		message.obj = error;
		handler.sendMessage(message);
	}
	
	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		// The intent must carry a "task" extra; getExtras() returns null when the intent has none.
		task = (QuestionAdapter) getIntent().getExtras().get("task");
		initView();
		initHandler();
	}
	
	@Override
	protected void onDestroy() {
		if(handler != null) {
			// Dropping queued messages keeps the handler from updating views after the activity is
			// destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isFirstResume) {
			requestData(true);//请求数据
			isFirstResume = false;
		} else {
			requestData(false);//请求数据
		}
	}
}
