/*
 * Binds task entries into list_item_task rows whose layout depends on type. Type 1 rows show a
 * description and, by state, a next arrow, a lock, a claim label or a progress count. Types 2 and
 * 3 show a claim button for state 0 and a coloured state label otherwise, and claiming is handed
 * to the hosting BaseActivity with the task and type. Every bind resets the recycled row's
 * optional views before showing those that apply, and the last row gets deeper divider colours.
 */
package os.xiehou360.im.mei.adapter;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.QuestionAdapter;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;

/**
 * 任务列表（与 TaskAdapter 同样的行）：type 1 任务分类下的任务，2 每日任务，3 进阶任务。
 * 任务状态 3 进行中 0 可领取 1 完成已领取 2 完成未领取 4 未解锁；“领取”交给 BaseActivity.onTaskClaim。
 */
public class TaskListAdapter extends BaseAdapter {
	private List tasks;
	private Activity activity;
	private int type;
	private LayoutInflater layoutInflater;
	private Resources resources;
	private ImageLoader imageLoader;

	public TaskListAdapter(List tasks, Activity activity, int type) {
		// A null list becomes an empty ArrayList, so getCount and the last-row check never see
		// null.
		this.tasks = tasks == null ? new ArrayList() : tasks;
		this.activity = activity;
		this.type = type;
		this.layoutInflater = LayoutInflater.from(activity);
		this.resources = activity.getResources();
		this.imageLoader = ImageLoader.getInstance(activity);
	}

	/**
	 * Follows the constructor's null rule; nothing is notified here, so the caller must redraw the
	 * list.
	 */
	public void setList(List tasks) {
		this.tasks = tasks == null ? new ArrayList() : tasks;
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item_task, null);
			holder = new ViewHolder();
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			holder.task_name_tv = (TextView) convertView.findViewById(R.id.task_name_tv);
			holder.task_dec_award_tv = (TextView) convertView.findViewById(R.id.task_dec_award_tv);
			holder.task_state_tv = (TextView) convertView.findViewById(R.id.task_state_tv);
			holder.task_count_tv = (TextView) convertView.findViewById(R.id.task_count_tv);
			holder.task_receive_tv = (TextView) convertView.findViewById(R.id.task_receive_tv);
			holder.ic_task_lock = (ImageView) convertView.findViewById(R.id.ic_task_lock);
			holder.ic_next = (ImageView) convertView.findViewById(R.id.ic_next);
			holder.operation_btn = (Button) convertView.findViewById(R.id.operation_btn);
			holder.line_view1 = convertView.findViewById(R.id.line_view1);
			holder.line_view2 = convertView.findViewById(R.id.line_view2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final QuestionAdapter task = (QuestionAdapter) tasks.get(position);
		imageLoader.download(task.getImageUrl(), holder.head_img, R.drawable.img_default);
		holder.task_name_tv.setText(task.getName());
		// The lock, the claim label and the count start hidden on every bind so a recycled row
		// drops what the previous task showed. The branches below re-show only what applies.
		holder.ic_task_lock.setVisibility(View.GONE);
		holder.task_receive_tv.setVisibility(View.GONE);
		holder.task_count_tv.setVisibility(View.GONE);
		// Type 1 rows lead somewhere else: they show the description and a next arrow, never a
		// claim button, and the state only changes what appears on the right.
		if (type == 1) {
			holder.task_dec_award_tv.setText(task.getDescription());
			holder.operation_btn.setVisibility(View.GONE);
			holder.task_state_tv.setVisibility(View.GONE);
			holder.ic_next.setVisibility(View.VISIBLE);
			if (task.getState() == 4) {// 未解锁
				holder.ic_task_lock.setVisibility(View.VISIBLE);
				holder.ic_next.setVisibility(View.GONE);
			} else if (task.getState() == 0) {// 可领取
				holder.task_receive_tv.setVisibility(View.VISIBLE);
			} else if (task.getState() == 1) {// 已完成
				holder.task_count_tv.setVisibility(View.VISIBLE);
				holder.task_count_tv.setText("已完成");
			} else {// 进行中
				// Every state other than 4, 0 and 1 lands here and shows progress. For example, 2
				// of 5 done gives "2/5".
				holder.task_count_tv.setVisibility(View.VISIBLE);
				holder.task_count_tv.setText(task.getFinishedCount() + "/" + task.getTotalCount());
			}
		} else {
			// Types 2 and 3 drop the arrow. Type 2 folds progress and award into one line, e.g. 2
			// of 5 gives "进度:2/5" followed by two spaces and the award text.
			holder.ic_next.setVisibility(View.GONE);
			if (type == 2) {
				holder.task_dec_award_tv.setText("进度:" + task.getFinishedCount() + "/" + task.getTotalCount() + "  " + task.getAward());
			} else {
				holder.task_dec_award_tv.setText(task.getDescription());
			}
			// State 0 is the only case with a live button.
			if (task.getState() == 0) {
				holder.operation_btn.setVisibility(View.VISIBLE);
				holder.operation_btn.setBackgroundResource(R.drawable.btn_green);
				holder.operation_btn.setText("领取");
				holder.task_state_tv.setVisibility(View.GONE);
				// The listener captures this task and the adapter's type. Its cast means the
				// hosting activity must be a BaseActivity whenever a claimable task is shown in
				// types 2 or 3.
				holder.operation_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((BaseActivity) activity).onTaskClaim(task, type);
					}
				});
			} else {
				// Other states hide the button and show a label: 3 is orange, and 1 and 2 use
				// auxi_text_color. State 4 or any unknown value shows no label at all.
				holder.operation_btn.setVisibility(View.GONE);
				holder.task_state_tv.setVisibility(View.VISIBLE);
				if (task.getState() == 3) {
					holder.task_state_tv.setText("进行中");
					holder.task_state_tv.setTextColor(resources.getColor(R.color.task_state_orange));
				} else if (task.getState() == 1) {
					holder.task_state_tv.setText("已领取");
					holder.task_state_tv.setTextColor(resources.getColor(R.color.auxi_text_color));
				} else if (task.getState() == 2) {
					holder.task_state_tv.setText("完成");
					holder.task_state_tv.setTextColor(resources.getColor(R.color.auxi_text_color));
				} else {
					holder.task_state_tv.setVisibility(View.GONE);
				}
			}
		}
		// The last row gets the deeper line colours to mark the list's end. Both lines are
		// recoloured on every bind because rows are recycled between positions.
		if (position == tasks.size() - 1) {
			holder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
		} else {
			holder.line_view1.setBackgroundColor(resources.getColor(R.color.bg_listview_color));
			holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView head_img;
		TextView task_name_tv;
		TextView task_dec_award_tv;
		TextView task_state_tv;
		TextView task_count_tv;
		TextView task_receive_tv;
		ImageView ic_task_lock;
		ImageView ic_next;
		Button operation_btn;
		View line_view1;
		View line_view2;
	}
}
