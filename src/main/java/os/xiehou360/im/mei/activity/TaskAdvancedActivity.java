/*
 * Shows one task's details with its question list in a pull-to-refresh scroll view, and lets the
 * user claim the task's reward. onCreate reads the task from the intent extras, sets up the title
 * bar and handler, then calls updateHeader, which builds the header once and fills it from the
 * task. Every onResume sends request 2002 for that task, and shows a loading dialog only on the
 * first resume. Replies and errors arrive through onDataReceived and onError, which store new data
 * in the task and taskList fields and post a message to TaskAdvancedHandler. Claims from the
 * header button or from a list row send request 2023.
 */
package os.xiehou360.im.mei.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.model.QuestionAdapter;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import com.cn.nortenex.andengine.entity.TaskRequest;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.TaskListAdapter;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.MyListview;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;

/**
 * 任务说明，提供领取奖励操作
 */
public class TaskAdvancedActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
	/** 数据列表 */
	private List taskList = new ArrayList();
	/** 任务图片加载器 */
	private ImageLoader imageLoader;
	/** 列表 */
	private MyListview listView;
	private TextView taskNameText;
	/** 奖励 */
	private TextView awardText;
	/** 任务状态 */
	private TextView taskStateText;
	/** 任务头像 */
	private ImageView headImage;
	/** 操作按钮 */
	private Button operationButton;
	/** 下一条 */
	private ImageView nextIcon;
	/** 标题名称 */
	private TextView titleTypeText;
	/** 下划线 */
	private View lineView;
	/**
	 * Created on the first updateHeader call with 3 as its third argument and reused after that;
	 * each updateHeader call hands it the current taskList.
	 */
	private TaskListAdapter taskAdapter;
	/** 是否第一次调到前台 */
	private boolean isFirstResume = true;
	/** TaskAdvancedActivity的Handler */
	private Handler handler;
	/** 未完成时的提示框 */
	private CommDialog dialog;
	private Resources resources;
	private View headerView;
	/**
	 * Set from the "task" extra in onCreate and replaced by a non-null object1 in a 2002 reply.
	 * initView, requestData and onClick dereference it, so the activity must be started with that
	 * extra.
	 */
	private QuestionAdapter task;
	/** 下拉刷新 */
	PullToFreshScrollView scrollView;
	
	/** 请求数据，参数表示是否显示加载框 */
	final void requestData(boolean isFirst) {
		// Only the first resume shows the loading dialog; later resumes refresh without it.
		if(isFirst) {
			showLoadingDialog(R.string.about, "\u6b63\u5728\u52a0\u8f7d\u6570\u636e\uff0c\u8bf7\u7a0d\u540e...");
		}
		// Inherited flag, set before the request goes out.
		isRequesting = true;
		// Code 2002 is the value onDataReceived checks to store the list and task. The request is
		// keyed by the stored user id, the login code and the current task's id.
		new TaskRequest(getApplicationContext(), this, 2002).request(UserconfigShareprefence.getString(getApplicationContext(), "Uid"),
				UserconfigShareprefence.getString(getApplicationContext(), "loginCode"), task.getId());
	}
	
	/** 刷新头部 */
	final void updateHeader() {
		// The header views are built once. Without this check each call would add another header
		// to the scroll view and create a new adapter.
		if(headerView == null) {
			headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_task_daily, null);
			headImage = (ImageView) headerView.findViewById(R.id.head_img);
			taskNameText = (TextView) headerView.findViewById(R.id.task_name_tv);
			awardText = (TextView) headerView.findViewById(R.id.task_dec_award_tv);
			nextIcon = (ImageView) headerView.findViewById(R.id.ic_next);
			taskStateText = (TextView) headerView.findViewById(R.id.task_state_tv);
			operationButton = (Button) headerView.findViewById(R.id.operation_btn);
			
			titleTypeText = (TextView) headerView.findViewById(R.id.title_type_name_tv);
			lineView = headerView.findViewById(R.id.task_line_view);
			lineView.setVisibility(View.GONE);
			listView = (MyListview) headerView.findViewById(R.id.my_listview);
			
			// The header goes at index 1 of the scroll view's inner content.
			scrollView.addInnerView(headerView, 1); 
			
			nextIcon.setVisibility(View.GONE);
			titleTypeText.setText("\u4efb\u52a1\u8be6\u60c5");
			operationButton.setText("\u9886\u53d6");
			operationButton.setOnClickListener(this);
			operationButton.setBackgroundResource(R.drawable.btn_green);
			
			// The adapter first gets the list object that exists now. onDataReceived replaces
			// taskList with a new object, so the setList call at the end of this method is what
			// gives the adapter the new data.
			taskAdapter = new TaskListAdapter(taskList, this, 3);
			listView.setAdapter(taskAdapter);
		}
		if(task != null) {
			//设置头像
			imageLoader.displayImage(task.getImageUrl(), headImage, R.drawable.img_default);
			//设置任务名称
			taskNameText.setText(task.getName());
			//设置任务状态
			taskStateText.setVisibility(View.VISIBLE);
			//设置奖励
			awardText.setText(task.getDescription());
			// State 3 shows progress as finished/total in orange, so 2 of 5 ends in "2/5". State 2
			// shows the completed text in the auxiliary colour, and state 0 shows the claim button
			// and hides the state text. Any other state leaves these views as they were.
			if(task.getState() == 3) {
				operationButton.setVisibility(View.GONE);
				taskStateText.setText("\u8fdb\u5ea6" + task.getFinishedCount() + "/" + task.getTotalCount());
				taskStateText.setTextColor(resources.getColor(R.color.task_state_orange));
			} else if(task.getState() == 2) {
				operationButton.setVisibility(View.GONE);
				taskStateText.setText("\u5df2\u5b8c\u6210");
				taskStateText.setTextColor(resources.getColor(R.color.auxi_text_color));
			} else if(task.getState() == 0) {
				operationButton.setVisibility(View.VISIBLE);
				taskStateText.setVisibility(View.GONE);
			}
		}
		if(taskList != null) {
			taskAdapter.setList(taskList);
			taskAdapter.notifyDataSetChanged();
		}
	}
	
	/** 初始化 */
	private void initView() {
		initTitleBar();
		scrollView = (PullToFreshScrollView) findViewById(R.id.fresh_scrollview);
		titleLeftText.setText(R.string.back);
		titleRightView.setVisibility(View.GONE);
		titleText.setText(task.getName());
		titleLeftText.setOnClickListener(this);
		scrollView.setonRefreshListener(new TaskAdvancedRefreshListener(this));
		
		titleText.setFocusable(true);
		titleText.setFocusableInTouchMode(true);
		titleText.requestFocus();
	}
	
	/** 初始化handler */
	private void initHandler() {
		handler = new TaskAdvancedHandler(this);
	}
	
	@Override
	public void onDataReceived(Object obj, Object object1, Object other, int what,  int status, int requestFlag) {
		// For 2002, obj is the question list and object1 the refreshed task. A null keeps the
		// previous value. Other codes forward only obj.
		if(what == 2002) {
			if(obj != null) {
				taskList = (List) obj;
			}
			if(object1 != null) {
				task = (QuestionAdapter) object1;
			}
			// The message carries no payload, because the list and task are already stored in the
			// fields above.
			handler.sendEmptyMessage(what);
		} else {
			// Other codes, such as 2023 claim replies and 2024 pages, forward only obj as the
			// message payload.
			Message message = new Message();
			message.obj = obj;
			message.what = what;
			handler.sendMessage(message);
		}
	}
	
	@Override
	public void onError(String error, int what, int status) {
		Message message = new Message();
		message.obj = error;
		// Every error is posted with what 100000 and the error text as obj, so the code of the
		// failed request is not passed on.
		message.what = 100000;
		handler.sendMessage(message);
	}
	
	/** 加载更多任务 */
	@Override
	public void loadMore(int page, int size) {
		super.loadMore(page, size);
		// Request 2024 asks for the given page and size after the base class has handled the
		// paging call.
		new TaskRequest(getApplicationContext(), this, 2024).request(getUid(), getLoginCode(), page, size);
	}
	
	/** 点击任务行的“领取”响应该方法 */
	@Override
	public void onTaskClaim(QuestionAdapter questionAdapter, int type) {
		// After the base class handling, sends claim request 2023 for the tapped row's id with the
		// row's type.
		super.onTaskClaim(questionAdapter, type);
		showLoadingDialog(R.string.app_name, "\u6b63\u5728\u52a0\u8f7d\u6570\u636e\uff0c\u8bf7\u7a0d\u540e...");
		new TaskRequest(getApplicationContext(), this, 2023).request(UserconfigShareprefence.getString(getApplicationContext(), 
				"Uid"), UserconfigShareprefence.getString(getApplicationContext(), "loginCode"), questionAdapter.getId(), type);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;

		case R.id.operation_btn:
			// Only state 0 can be claimed, and the header claim always uses type 0. Any other
			// state shows a dialog that names the task; the dialog is created on first use and
			// reused.
			if(task.getState() == 0) {//领取
				showLoadingDialog(R.string.app_name, "\u6b63\u5728\u52a0\u8f7d\u6570\u636e\uff0c\u8bf7\u7a0d\u540e...");
				new TaskRequest(getApplicationContext(), this, 2023).request(UserconfigShareprefence.getString(getApplicationContext(), 
						"Uid"), UserconfigShareprefence.getString(getApplicationContext(), "loginCode"), task.getId(), 0);
			} else {
				if(dialog == null) {
					dialog = new CommDialog(this);
				}
				dialog.showDialog(null, 34, "\u5b8c\u6210\u6240\u6709" + task.getName() + "\u624d\u53ef\u9886\u53d6\u5956\u52b1\u3002", null);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freshscrollview);
		// getExtras() returns null when the intent has no extras, so starting this screen without
		// a "task" extra fails here or on the first use of task.
		task = (QuestionAdapter) getIntent().getExtras().get("task");
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		resources = getResources();
		initView();
		initHandler();
		// updateHeader needs scrollView from initView, and imageLoader and resources from above,
		// so these steps must run in this order.
		updateHeader();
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
