/*
 * Shows the user's task overview: a header with one task's picture, name, award and claim or
 * progress state, and a list of entries below it in a pull-to-refresh scroll view. onCreate sets
 * up the title bar and handler and shows the loading dialog; every onResume sends request 2001.
 * The reply stores the task from the first payload and the list from the second, then posts an
 * empty message to TaskTypeHandler. updateHeader builds the header once and refills it on each
 * call. Tapping the header's task layout opens TaskDailyActivity with the current task.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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
 * 任务类型列表
 */
public class TaskTypeListActivity extends BaseActivity implements View.OnClickListener, RequestCallback  {
	/** 数据列表 */
	List taskList = new ArrayList();
	/** 列表 */
	private MyListview listView;
	/** 任务图片加载器 */
	private ImageLoader imageLoader;
	/** 任务名称 */
	private TextView nameText;
	/** 奖励 */
	private TextView awardText;
	/** 任务完成情况 */
	private TextView countText;
	/** 任务头像 */
	private ImageView headImage;
	/** 头部布局 */
	private View headerView;
	private TextView receiveText;
	private LinearLayout taskLayout;
	private TaskListAdapter taskAdapter;
	/** TaskTypeListActivity的Handler */
	private Handler handler;
	/** 一条任务的结构体 */
	private QuestionAdapter task;
	CommDialog dialog;
	/** 下拉刷新 */
	PullToFreshScrollView scrollView;
	
	/** 刷新头部 */
	final void updateHeader() {
		// The header, the refresh listener and the item click listener are all set up only here,
		// so pull-to-refresh does not work until the first updateHeader call.
		if(headerView == null) {
			headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_task_daily, null);
			headImage = (ImageView) headerView.findViewById(R.id.head_img);
			nameText = (TextView) headerView.findViewById(R.id.task_name_tv);
			awardText = (TextView) headerView.findViewById(R.id.task_dec_award_tv);
			countText = (TextView) headerView.findViewById(R.id.task_count_tv);
			taskLayout = (LinearLayout) headerView.findViewById(R.id.task_ll);
			
			receiveText = (TextView) headerView.findViewById(R.id.task_receive_tv);
			listView = (MyListview) headerView.findViewById(R.id.my_listview);
			taskLayout.setOnClickListener(this);
			
			scrollView.addInnerView(headerView, 1); 
			
			scrollView.setonRefreshListener(new TaskTypeRefreshListener(this));
			
			// The third argument is 1 here; the other task screens pass 2 and 3.
			taskAdapter = new TaskListAdapter(taskList, this, 1);
			listView.setAdapter(taskAdapter);
			listView.setOnItemClickListener(new TaskTypeItemClickListener(this));
		}
		if(task != null) {
			//设置头像
			imageLoader.displayImage(task.getImageUrl(), headImage, R.drawable.img_default);
			//设置任务名称
			nameText.setText(task.getName());
			//设置奖励
			awardText.setText(task.getAward());
			//判断任务是否领取
			if(task.getState() == 0) {
				// State 0 shows the receive label and hides the count. Any other state shows
				// finished/total instead; for example, 3 and 10 give "3/10".
				receiveText.setVisibility(View.VISIBLE);
				countText.setVisibility(View.GONE);
			} else {
				receiveText.setVisibility(View.GONE);
				countText.setVisibility(View.VISIBLE);
				countText.setText(task.getFinishedCount() + "/" + task.getTotalCount());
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
		
		titleText.setText(R.string.me_task);
		titleLeftText.setOnClickListener(this);
		
		titleText.setFocusable(true);
		titleText.setFocusableInTouchMode(true);
		titleText.requestFocus();
	}
	
	/** 请求任务列表 */
	final void requestTaskList() {
		// Request 2001 is keyed only by the stored user id and login code, with no task id.
		new TaskRequest(getApplicationContext(), this, 2001).request(UserconfigShareprefence.getString(getApplicationContext(), "Uid"), 
				UserconfigShareprefence.getString(getApplicationContext(), "loginCode"));
	}
	
	/** 初始化handler */
	private void initHandler() {
		handler = new TaskTypeHandler(this);
	}
	
	@Override
	public void onDataReceived(Object obj, Object object1, Object other, int what,  int status, int requestFlag) {
		// Only 2001 replies are handled, and any other code posts nothing. An obj that is not a
		// QuestionAdapter is ignored, and the previous task is kept.
		if(what == 2001) {
			if(obj != null && obj instanceof QuestionAdapter) {
				task = (QuestionAdapter) obj;
			}
			if(object1 != null) {
				taskList = (List) object1;
			}
			// The message is empty, because the data is already stored in the fields above.
			handler.sendEmptyMessage(what);
		}
	}
	
	@Override
	public void onError(String error, int what, int status) {
		Message message = new Message();
		message.obj = error;
		message.what = 100000;
		handler.sendMessage(message);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
			
		case R.id.task_ll:
			// task stays null until a 2001 reply supplies one, so a tap before then does nothing.
			// putExtra compiles with an object only if QuestionAdapter is Serializable or
			// Parcelable, and TaskDailyActivity reads it back under the same key.
			if(task != null) {
				Intent intent = new Intent(this, TaskDailyActivity.class);
				intent.putExtra("task", task);
				startActivity(intent);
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
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		initView();
		initHandler();
		// The dialog appears here, but the request itself goes out from onResume, which runs after
		// onCreate.
		showLoadingDialog(R.string.about, "\u6b63\u5728\u52a0\u8f7d\u6570\u636e\uff0c\u8bf7\u7a0d\u540e...");
	}
	
	@Override
	protected void onDestroy() {
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads the data, including a return from TaskDailyActivity.
		requestTaskList();
	}
}
