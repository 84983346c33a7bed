/*
 * Renders task rows for one of three task lists, chosen by a type fixed at construction, and
 * reuses row views through a ViewHolder in each view's tag. Type 1 shows a lock, a receive label
 * or a progress count, depending on task state. Types 2 and 3 show either a status label or an
 * action button. Button clicks call back into the hosting BaseActivity, which jumps to a
 * destination, finishes a task or claims its reward, and each call gets the row's position. The
 * last row gets darker divider colors.
 */
package os.xiehou360.im.mei.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.BeanTaskInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;

public class TaskAdapter extends BaseAdapter {
    private List<BeanTaskInfo> beanTaskInfos;
    private LayoutInflater layoutInflater;
    private BaseActivity activity;
    /**
     * 1 selects the plain layout; 2 and 3 share the button layout, with 2 showing progress and
     * reward and 3 the description. Any other value takes the button layout but leaves the
     * description text unset.
     */
    private int type;
    private Resources resources;
    private ImageLoader imageLoader;

    public List<BeanTaskInfo> getBeanTaskInfos() {
        return beanTaskInfos;
    }

    /**
     * Only swaps the list reference; callers must call notifyDataSetChanged to redraw.
     */
    public void setBeanTaskInfos(List<BeanTaskInfo> beanTaskInfos) {
        this.beanTaskInfos = beanTaskInfos;
    }

    public TaskAdapter(List<BeanTaskInfo> beanTaskInfos, BaseActivity activity, int type) {
        this.beanTaskInfos = beanTaskInfos;
        this.activity = activity;
        imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
        layoutInflater = LayoutInflater.from(activity);
        this.type = type;
        resources = activity.getResources();
    }

    @Override
    public int getCount() {
        // Requires a non-null list, since size is read directly.
        return beanTaskInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_task, null);
            holder = new ViewHolder();
            //初始化控件
            holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);//头像
            holder.task_name_tv = (TextView) convertView.findViewById(R.id.task_name_tv);//名称
            holder.task_dec_award_tv = (TextView) convertView.findViewById(R.id.task_dec_award_tv);//描述或者奖励
            holder.task_state_tv = (TextView) convertView.findViewById(R.id.task_state_tv);
            holder.task_count_tv = (TextView) convertView.findViewById(R.id.task_count_tv);//进度数量
            holder.task_receive_tv = (TextView) convertView.findViewById(R.id.task_receive_tv);//领取文本
            holder.ic_task_lock = (ImageView) convertView.findViewById(R.id.ic_task_lock);//锁
            holder.ic_next = (ImageView) convertView.findViewById(R.id.ic_next);//箭头
            holder.operation_btn = (Button) convertView.findViewById(R.id.operation_btn);//操作按钮
            holder.line_view = convertView.findViewById(R.id.line_view);//整个条目下面的线
            holder.line_view1 = convertView.findViewById(R.id.line_view1);
            holder.line_view2 = convertView.findViewById(R.id.line_view2);

           /**
             * 设置控件显示属性
             */
            holder.line_view.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final because the button listeners below capture it.
        final BeanTaskInfo beanTaskInfo = beanTaskInfos.get(position);
        //显示头像
        imageLoader.download(beanTaskInfo.getTaskIcon(), holder.head_img, R.drawable.img_default);
        // Reset on every bind because the locked branch and the button branch hide the arrow, and
        // a recycled row may still have it hidden.
        holder.ic_next.setVisibility(View.VISIBLE);
        if (type == 1) {
            holder.task_name_tv.setText(beanTaskInfo.getTaskName());//显示任务名称
            holder.task_dec_award_tv.setText(beanTaskInfo.getTaskDes());//显示任务描述
            // In this layout states 2 and 3 both fall to the last branch, which shows current over
            // limit; progress 3 of 10 becomes "3/10".
            if (beanTaskInfo.getTaskState() == 4) {//任务未解锁
                holder.ic_task_lock.setVisibility(View.VISIBLE);
                holder.task_receive_tv.setVisibility(View.GONE);
                holder.task_count_tv.setVisibility(View.GONE);
                holder.ic_next.setVisibility(View.GONE);
            } else if (beanTaskInfo.getTaskState() == 0) {//任务可领取
                holder.ic_task_lock.setVisibility(View.GONE);
                holder.task_receive_tv.setVisibility(View.VISIBLE);
                holder.task_count_tv.setVisibility(View.GONE);
            } else if (beanTaskInfo.getTaskState() == 1) {//任务已完成
                holder.ic_task_lock.setVisibility(View.GONE);
                holder.task_receive_tv.setVisibility(View.GONE);
                holder.task_count_tv.setVisibility(View.VISIBLE);
                holder.task_count_tv.setText("已完成");
            } else {//任务正在进行
                holder.ic_task_lock.setVisibility(View.GONE);
                holder.task_receive_tv.setVisibility(View.GONE);
                holder.task_count_tv.setVisibility(View.VISIBLE);
                holder.task_count_tv.setText(beanTaskInfo.getTaskProgressCurrent() + "/" + beanTaskInfo.getTaskProgressLimit());
            }
        } else {//达人任务和挑战
            // Hides the indicators that only the type 1 layout uses; the button shown here is
            // hidden again by the state branches that need a text label instead.
            holder.ic_task_lock.setVisibility(View.GONE);
            holder.task_receive_tv.setVisibility(View.GONE);
            holder.task_count_tv.setVisibility(View.GONE);
            holder.operation_btn.setVisibility(View.VISIBLE);
            holder.ic_next.setVisibility(View.GONE);
            holder.task_name_tv.setText(beanTaskInfo.getTaskName());
            if (type == 2) {//达人任务
                holder.task_dec_award_tv.setText("进度:" + beanTaskInfo.getTaskProgressCurrent() + "/" + beanTaskInfo.getTaskProgressLimit() + "  " + beanTaskInfo.getTaskReward());
            } else if (type == 3) {//挑战任务
                holder.task_dec_award_tv.setText(beanTaskInfo.getTaskDes());
            }

            //任务状态 3 进行中 0 可领取 1 完成已领取 2 完成未领取 4 未解锁
            if (beanTaskInfo.getTaskState() == 3) {
                // Direction 0 gets a plain orange in-progress label; any nonzero direction gets a
                // go button that passes that direction to activityJump.
                if (beanTaskInfo.getDirection() == 0) {
                    holder.operation_btn.setVisibility(View.GONE);
                    holder.task_state_tv.setVisibility(View.VISIBLE);
                    holder.task_state_tv.setText("进行中");
                    holder.task_state_tv.setTextColor(resources.getColor(R.color.task_state_orange));
                } else {
                    holder.operation_btn.setVisibility(View.VISIBLE);
                    holder.task_state_tv.setVisibility(View.GONE);
                    holder.operation_btn.setBackgroundResource(R.drawable.btn_blue);
                    holder.operation_btn.setText("前往");
                    // The listener is replaced on every bind in this state, so a recycled button
                    // always acts on the task it now shows.
                    holder.operation_btn.setOnClickListener(new View.OnClickListener() {//前往
                        @Override
                        public void onClick(View v) {
                            // Both the jump and the finish call read the captured bean, so they
                            // use the values and position this row had when it was bound.
                            activity.activityJump(beanTaskInfo.getDirection(), null, null, 0);
                            if (beanTaskInfo.getDirection() == 17) {//点击跳转到群之后任务设置为完成状态
                                activity.finishTask(beanTaskInfo.getTaskId(), position);
                            }
                        }
                    });
                }
            } else if (beanTaskInfo.getTaskState() == 0) {

                holder.operation_btn.setVisibility(View.VISIBLE);
                holder.operation_btn.setBackgroundResource(R.drawable.btn_green);
                holder.task_state_tv.setVisibility(View.GONE);
                holder.operation_btn.setText("领取");
                // The listener is replaced on every bind in this state, so a recycled button never
                // claims another row's reward.
                holder.operation_btn.setOnClickListener(new View.OnClickListener() {//领取
                    @Override
                    public void onClick(View v) {
                        // The activity gets the whole task bean together with its row position.
                        activity.getTaskAward(beanTaskInfo, position);
                    }
                });
            } else if (beanTaskInfo.getTaskState() == 1) {
                // States 1 and 2 and the fallback hide the button, so a listener left on it from
                // an earlier bind cannot be clicked.
                holder.operation_btn.setVisibility(View.GONE);
                holder.task_state_tv.setVisibility(View.VISIBLE);
                holder.task_state_tv.setText("已领取");
                holder.task_state_tv.setTextColor(resources.getColor(R.color.auxi_text_color));
            } else if (beanTaskInfo.getTaskState() == 2) {
                holder.operation_btn.setVisibility(View.GONE);
                holder.task_state_tv.setVisibility(View.VISIBLE);
                holder.task_state_tv.setText("完成");
                holder.task_state_tv.setTextColor(resources.getColor(R.color.auxi_text_color));
            } else {
                // State 4 and any unknown state show neither a label nor a button.
                holder.operation_btn.setVisibility(View.GONE);
                holder.task_state_tv.setVisibility(View.GONE);
            }
        }
        // Comparing against size minus one marks only the final row; with five tasks, only
        // position 4 gets the deep colors. Every other row is reset to the normal colors because
        // recycled views may carry either pair.
        if (position == beanTaskInfos.size() - 1) {//如果是最后一个item则整个条目的下面的线是如下效果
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
        View line_view;
        View line_view1;
        View line_view2;
    }
}
