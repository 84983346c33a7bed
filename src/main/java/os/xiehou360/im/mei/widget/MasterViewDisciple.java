/*
 * Displays an apprentice's task progress toward leaving a master, in one of two modes that share
 * the same inflated views. init() must run first to inflate the layout and bind the fields. After
 * that, setContent fills the panel for the user's own view, and setContentStudent fills it for a
 * master looking at a student. The inner adapter draws each BeanTaskInfo row as progress text, a
 * finish button or a completed tick. A finish tap goes back to the main activity with the task id
 * and row position, and setTaskStatus then marks that row done. The HttpMsgMaster callbacks are
 * empty.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsgMaster;
import com.cn.nortenex.andengine.factory.RequestTypeCode;
import com.cn.nortenex.andengine.model.BeanTaskInfo;
import com.cn.nortenex.andengine.model.MasterInfo;
import com.cn.nortenex.andengine.model.MasterInfoNewType;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.master.MasterApprenticeMainActivity;
import os.xiehou360.im.mei.activity.master.MasterApprenticePracticeActivity;
import os.xiehou360.im.mei.activity.master.MasterLevelActivity;
import os.xiehou360.im.mei.activity.master.MasterMsgActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * Also serves as the click listener for the head image, the leave button and the message area.
 */
public class MasterViewDisciple extends LinearLayout implements View.OnClickListener, HttpMsgMaster, RequestTypeCode {

	private ImageView head_img;
	private View line_view;
	private UserNameTextView username_tv;
	private TextView content_tv;
	private TextView count_tv, tv_msg_count;
	private Button btn_master_over;
	private MyListview my_listview;
	private MasterTaskAdapter masterTaskAdapter;
	private LinearLayout ll_msg;
	/**
	 * Set only by setContent; the own-mode click paths and the finish-task listener call into it.
	 */
	private MasterApprenticeMainActivity masterMainActivity;
	/**
	 * Set only by setContentStudent; only the student-mode click paths use it.
	 */
	private MasterApprenticePracticeActivity practiceActivity;
	private UserInfo mStudentInfo;
	/**
	 * Starts as true and is cleared only by setContentStudent; onClick uses it to pick which
	 * activity to call.
	 */
	private boolean mSelf = true;
	/**
	 * Becomes true at the end of init(), so a caller can check that the views are bound before
	 * filling them.
	 */
	private boolean init;

	public MasterViewDisciple(Context context) {
		super(context);
	}

	public MasterViewDisciple(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	/**
	 * Inflates the layout into this view and binds every field; every setter below dereferences
	 * these fields, so this must run before them.
	 */
	public void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_master_view_disciple, this);
		head_img = (ImageView) findViewById(R.id.head_img);
		username_tv = (UserNameTextView) findViewById(R.id.username_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
		count_tv = (TextView) findViewById(R.id.count_tv);
		line_view = findViewById(R.id.line_view);
		btn_master_over = (Button) findViewById(R.id.btn_master_over);

		my_listview = (MyListview) findViewById(R.id.my_listview);
		ll_msg = (LinearLayout) findViewById(R.id.ll_msg);
		tv_msg_count = (TextView) findViewById(R.id.tv_msg_count);

		head_img.setOnClickListener(this);
		btn_master_over.setOnClickListener(this);
		ll_msg.setOnClickListener(this);
		init = true;
	}

	/**
	 * Shows the badge only for a positive count; for example, 3 shows "3", while 0 or a negative
	 * count hides it.
	 */
	public void setMsgInfo(int msgCnt) {
		if (msgCnt > 0) {
			tv_msg_count.setVisibility(View.VISIBLE);
			tv_msg_count.setText(msgCnt + "");
		} else {
			tv_msg_count.setVisibility(View.GONE);
		}
	}

	public void setContent(MasterApprenticeMainActivity masterMainBaseActivity, ImageLoader imageLoader, final MasterInfoNewType masterInfo) {
		masterMainActivity = masterMainBaseActivity;
		// Builds HTML so that only the teacher name is coloured; a null name leaves an empty
		// coloured span after the prefix.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("师从<font color='#3ea6eb'> ");
		stringBuffer.append(masterInfo.getTeacherName() == null ? "" : masterInfo.getTeacherName());
		stringBuffer.append("</font>");
		username_tv.setText(Html.fromHtml(stringBuffer.toString()));
		// The head image comes from locally stored user info under "Head", not from masterInfo.
		imageLoader.download(SharedPreEditor.getUserInfo(XiehouApplication.getInstance(), "Head"), head_img, R.drawable.commhead);
		// A progress of 40 renders as "(已完成 40%)", with "40%" in orange.
		count_tv.setText(Html.fromHtml("(已完成 <font color=\"#ED7B00\">" + masterInfo.getProgress() + "%</font>)"));

		// The adapter is built once with type 0; later calls only swap its list and refresh. The
		// type given at creation stays for the adapter's lifetime.
		if (masterTaskAdapter == null) {
			masterTaskAdapter = new MasterTaskAdapter(masterMainBaseActivity, masterInfo.getTaskInfos(), 0);
			my_listview.setAdapter(masterTaskAdapter);
		} else {
			masterTaskAdapter.setBeanTaskInfos(masterInfo.getTaskInfos());
			masterTaskAdapter.notifyDataSetChanged();
		}
		// Row positions index the same getTaskInfos() list that the adapter shows, so a tap on row
		// n opens task n's target through activityJump.
		my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				masterMainActivity.activityJump(masterInfo.getTaskInfos().get(position).getTarget(), "", "", 0);
			}

		});
		// Clears any scroll listener on the list.
		my_listview.setOnScrollListener(null);

		// The divider above the list appears only when there is at least one task.
		line_view.setVisibility(masterInfo.getTaskInfos().size() > 0 ? View.VISIBLE : View.GONE);

		// A tap on the teacher name opens MasterLevelActivity with the teacher uid under the extra
		// "teacher".
		username_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(masterMainActivity, MasterLevelActivity.class);
				it.putExtra("teacher", masterInfo.getTeacherUid());
				masterMainActivity.startActivity(it);
			}
		});
	}

	public void setContentStudent(UserInfo userInfo, MasterApprenticePracticeActivity activity, ImageLoader imageLoader, MasterInfo masterInfo, List<BeanTaskInfo> beanTaskInfos) {
		// Switches onClick to student mode; masterMainActivity is not assigned on this path.
		mSelf = false;
		practiceActivity = activity;
		mStudentInfo = userInfo;
		imageLoader.download(userInfo.getHead(), head_img, R.drawable.img_default);
		username_tv.setText(userInfo.getName(), userInfo.getVipLevel());
		content_tv.setText("师父可帮徒弟快速出师");
		btn_master_over.setText("帮他出师");
		// The message divider and message area are hidden here, because a tap on ll_msg would
		// start an activity from masterMainActivity.
		findViewById(R.id.view_div_msg).setVisibility(View.GONE);
		ll_msg.setVisibility(View.GONE);

		count_tv.setText(Html.fromHtml("(已完成 <font color=\"#ED7B00\">" + masterInfo.getProgress() + "%</font>)"));
		if (masterTaskAdapter == null) {
			// Type 1 makes finished rows read "完成" with no finish button, so getFinishTaskClick is
			// never attached in this mode.
			masterTaskAdapter = new MasterTaskAdapter(activity, beanTaskInfos, 1);
			my_listview.setAdapter(masterTaskAdapter);
		} else {
			masterTaskAdapter.setBeanTaskInfos(beanTaskInfos);
			masterTaskAdapter.notifyDataSetChanged();
		}

		line_view.setVisibility(beanTaskInfos.size() > 0 ? View.VISIBLE : View.GONE);
		// LayoutParams here is LinearLayout's nested class; it gives the bottom spacer a 70dp
		// height, converted to pixels for the activity's display.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Commtool.dip2px(practiceActivity, 70.0F));
		View v = findViewById(R.id.view_bottom);
		v.setLayoutParams(lp);
	}

	/**
	 * Needs the adapter to exist, so setContent or setContentStudent must have run, and the
	 * position must be within the current task list.
	 */
	public void setTaskStatus(int postion) {
		masterTaskAdapter.setTaskStatus(postion);
	}

	@Override
	public void onClick(View v) {
		// Routes by view id. The leave button and the head image branch on mSelf to the activity
		// set for that mode.
		if (v.getId() == R.id.btn_master_over) {
			if (mSelf) {
				masterMainActivity.sendOutTeacher();
			} else {
				practiceActivity.sendHelpOutTercher();
			}
		} else if (v.getId() == R.id.head_img) {
			if (mSelf) {
				Intent it = new Intent(masterMainActivity, UserInfoSelfActivity.class);
				masterMainActivity.startActivity(it);
			} else {
				Intent it = new Intent(practiceActivity, UserInfoOtherActivity.class);
				it.putExtra("userInfo", mStudentInfo);
				practiceActivity.startActivity(it);
			}

		} else if (v.getId() == R.id.ll_msg) {
			// Reached only in own mode, since setContentStudent hides ll_msg.
			Intent it = new Intent(masterMainActivity, MasterMsgActivity.class);
			masterMainActivity.startActivity(it);
		}
	}

	/**
	 * Captures the task id and row position for each finish button; when masterMainActivity is
	 * unset the tap does nothing.
	 */
	private OnClickListener getFinishTaskClick(final int code, final int postion) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (masterMainActivity != null) {
					masterMainActivity.getMasterTaskFinish(code, postion);
				}
			}
		};
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView head_img;
		TextView task_name_tv;
		TextView task_dec_award_tv;
		TextView task_count_tv, task_receive_tv;
		TextView task_state_tv;
		View line_view;
		View line_view1;
		View line_view2;
		Button operation_btn;
		ImageView ic_next;
		ImageView ic_task_lock;
	}

	/**
	 * Inner, non-static class, so getResources and getFinishTaskClick reach the enclosing view.
	 */
	class MasterTaskAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private ImageLoader imageLoader;
		private Resources resources;
		List<BeanTaskInfo> beanTaskInfos;
		// 0: own tasks (can be finished here), 1: viewing a student's tasks
		private int mType = 0;

		public MasterTaskAdapter(Context context, List<BeanTaskInfo> beanTaskInfos, int type) {
			this.beanTaskInfos = beanTaskInfos;
			this.mType = type;
			resources = getResources();
			mLayoutInflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(XiehouApplication.getInstance());
		}

		public List<BeanTaskInfo> getBeanTaskInfos() {
			return beanTaskInfos;
		}

		public void setBeanTaskInfos(List<BeanTaskInfo> beanTaskInfos) {
			this.beanTaskInfos = beanTaskInfos;
		}

		/**
		 * State 2 is what getView treats as completed in type 0, so this turns the row's finish
		 * button into a green "完成" with a tick.
		 */
		public void setTaskStatus(int postion) {
			beanTaskInfos.get(postion).setTaskState(2);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list yields zero rows, and getItem then returns null.
			return beanTaskInfos == null ? 0 : beanTaskInfos.size();
		}

		@Override
		public BeanTaskInfo getItem(int position) {
			return beanTaskInfos == null ? null : beanTaskInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (null == convertView) {
				// Styling set only at inflation (visible divider and description, green button
				// background, tick image) stays on the row through every reuse.
				convertView = mLayoutInflater.inflate(R.layout.list_item_task, null);
				viewHolder = new ViewHolder();
				viewHolder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
				viewHolder.task_name_tv = (TextView) convertView.findViewById(R.id.task_name_tv);
				viewHolder.task_dec_award_tv = (TextView) convertView.findViewById(R.id.task_dec_award_tv);
				viewHolder.task_state_tv = (TextView) convertView.findViewById(R.id.task_state_tv);
				viewHolder.task_count_tv = (TextView) convertView.findViewById(R.id.task_count_tv);
				viewHolder.task_receive_tv = (TextView) convertView.findViewById(R.id.task_receive_tv);
				viewHolder.ic_task_lock = (ImageView) convertView.findViewById(R.id.ic_task_lock);
				viewHolder.ic_next = (ImageView) convertView.findViewById(R.id.ic_next);
				viewHolder.operation_btn = (Button) convertView.findViewById(R.id.operation_btn);
				viewHolder.line_view = convertView.findViewById(R.id.line_view);
				viewHolder.line_view1 = convertView.findViewById(R.id.line_view1);
				viewHolder.line_view2 = convertView.findViewById(R.id.line_view2);

				viewHolder.line_view.setVisibility(View.VISIBLE);

				viewHolder.ic_next.setVisibility(View.GONE);
				viewHolder.operation_btn.setBackgroundResource(R.drawable.btn_green);
				viewHolder.task_dec_award_tv.setVisibility(View.VISIBLE);
				viewHolder.ic_task_lock.setImageResource(R.drawable.ic_tick_green);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BeanTaskInfo beanTaskInfo = getItem(position);
			if (beanTaskInfo != null) {
				imageLoader.download(beanTaskInfo.getTaskIcon(), viewHolder.head_img, R.drawable.img_default);
				viewHolder.task_name_tv.setText(beanTaskInfo.getTaskName());
				viewHolder.task_dec_award_tv.setText(beanTaskInfo.getTaskDes());
				// The tick is hidden first on each bind, because a recycled row may still show it
				// from a completed task.
				viewHolder.ic_task_lock.setVisibility(View.GONE);
				// Unfinished rows show the count, such as "进度2/5" for 2 of 5. In own mode, an
				// arrow appears only when the task has a nonzero target, matching the item-click
				// jump.
				if (beanTaskInfo.getTaskProgressCurrent() < beanTaskInfo.getTaskProgressLimit()) {
					viewHolder.operation_btn.setVisibility(View.GONE);
					viewHolder.task_state_tv.setVisibility(View.VISIBLE);
					viewHolder.task_state_tv.setText("进度" + beanTaskInfo.getTaskProgressCurrent() + "/" + beanTaskInfo.getTaskProgressLimit());
					viewHolder.task_state_tv.setTextColor(resources.getColor(R.color.auxi_text_color));
					if (mType == 0) {
						if (beanTaskInfo.getTarget() != 0) {
							viewHolder.ic_next.setVisibility(View.VISIBLE);
						} else {
							viewHolder.ic_next.setVisibility(View.GONE);
						}
					} else {
						viewHolder.ic_next.setVisibility(View.GONE);
					}
				} else {
					// Reached when current progress equals or passes the limit; e.g. 5 of 5 counts
					// as finished.
					viewHolder.ic_next.setVisibility(View.GONE);
					if (mType == 0) {
						// In own mode, a finished task already in state 2 shows "完成"; otherwise it
						// offers the finish button instead of status text.
						if (beanTaskInfo.getTaskState() == 2) {
							viewHolder.operation_btn.setVisibility(View.GONE);
							viewHolder.task_state_tv.setVisibility(View.VISIBLE);
							viewHolder.task_state_tv.setText("完成");
							viewHolder.ic_task_lock.setVisibility(View.VISIBLE);
							viewHolder.task_state_tv.setTextColor(resources.getColor(R.color.bind_color_green));
						} else {
							viewHolder.operation_btn.setVisibility(View.VISIBLE);
							// A new listener is set on every bind, replacing the one a recycled
							// row carried for another task.
							viewHolder.operation_btn.setOnClickListener(getFinishTaskClick(beanTaskInfo.getTaskId(), position));
							viewHolder.task_state_tv.setVisibility(View.GONE);
						}
					} else {
						viewHolder.operation_btn.setVisibility(View.GONE);
						viewHolder.task_state_tv.setVisibility(View.VISIBLE);
						viewHolder.task_state_tv.setText("完成");
						viewHolder.ic_task_lock.setVisibility(View.VISIBLE);
						viewHolder.task_state_tv.setTextColor(resources.getColor(R.color.bind_color_green));
					}
				}
			}

			// The last row gets deep-coloured lines on both dividers, other rows the lighter pair;
			// with 3 tasks, only position 2 gets the deep colour.
			if (beanTaskInfos != null) {
				if (position == beanTaskInfos.size() - 1) {
					viewHolder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
					viewHolder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
				} else {
					viewHolder.line_view1.setBackgroundColor(resources.getColor(R.color.bg_listview_color));
					viewHolder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
				}
			}
			return convertView;
		}
	}

	/**
	 * The three HttpMsgMaster callbacks are left empty.
	 */
	@Override
	public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
	}

	@Override
	public void despatchMaster(Object object, Object object1, Object extra, String str, List<Long> uidList, int type, int arg1, int arg2) {
	}

}
