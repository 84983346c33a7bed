/*
 * Opens TaskAdvancedActivity for a tapped task type, passing the item under extra task; rows that
 * aren't QuestionAdapter, such as headers, do nothing.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.model.QuestionAdapter;

/**
 * TaskTypeListActivity 的任务类型列表（每日任务在头部，由 task_ll 进 TaskDailyActivity）：各类进 TaskAdvancedActivity，带 "task"。
 */
class TaskTypeItemClickListener implements AdapterView.OnItemClickListener {
	private final TaskTypeListActivity activity;

	TaskTypeItemClickListener(TaskTypeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof QuestionAdapter) {
			Intent it = new Intent(activity, TaskAdvancedActivity.class);
			// The cast picks the Serializable or Parcelable putExtra overload, so the model must
			// implement one of them.
			it.putExtra("task", (QuestionAdapter) item);
			activity.startActivity(it);
		}
	}
}
