/*
 * Shows a channel's bounty task screen, with a header of task progress, bean and jewel counts and
 * a task list, plus links to the rules page and the bill screen. onCreate reads the "type" and
 * "info" extras, builds the title bar and widgets, creates the handler, then sends request 6061
 * for the channel id. The network layer answers through despatch or handleErrorInfo, which wrap
 * each result in a Message for the handler, so all view updates run in handleMessage. The handler
 * fills the header and replaces the contents of the list that the adapter shares. onDestroy drops
 * the handler, after which any late callbacks are ignored.
 */
package os.xiehou360.im.mei.activity.channel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChannelTaskInfo;
import com.cn.nortenex.andengine.model.ChannelTaskItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.MyListview;

/**
 * 赏金任务
 */
public class ChannelProfitActivity extends BaseActivity implements View.OnClickListener, HttpMsg{

    private Handler handler;
    private TextView tip_tv1;
    private ListView listView;
    private TextView task_today_num_tv;
    private TextView task_cost_name_tv;
    /**
     * The adapter holds this same list object, so the handler changes it in place with clear and
     * addAll; assigning a new list here would leave the adapter showing the old one.
     */
    private List<ChannelTaskItem> data;
    private TaskItemAdapter taskItemAdapter;
    private LinearLayout reward_content_ll;
    private TextView jewel_tv, bean_tv;
    /**
     * Stays empty until a 6061 response carries a ChannelTaskInfo, so tapping the rules title
     * before then opens the web page with an empty url.
     */
    private String rewardH5Url = "";
    private int idType;//为2时显示奖励区域

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_profit);
        // The extra defaults to 0 when absent, so the reward area stays hidden unless the caller
        // passes exactly 2.
        idType = getIntent().getIntExtra("type", 0);
        findTitleView();
        title_tv.setText("赏金任务");
        title_left_tv.setText(R.string.back);
        title_right_tv.setText("规则");
        title_left_tv.setOnClickListener(this);
        title_right_tv.setOnClickListener(this);
        // The list must exist before initWidget, because the adapter keeps this reference when it
        // is built there.
        data = new ArrayList<ChannelTaskItem>();
        initWidget();
        // The handler is created before the request goes out, because despatch and handleErrorInfo
        // drop any response that arrives while handler is still null.
        initHandler();
        getData();
    }

    private void initWidget() {
        task_today_num_tv = (TextView) findViewById(R.id.task_today_num_tv);
        task_cost_name_tv = (TextView) findViewById(R.id.task_cost_name_tv);
        listView = (MyListview) findViewById(R.id.list_view);
        reward_content_ll = (LinearLayout) findViewById(R.id.reward_content_ll);
        jewel_tv = (TextView) findViewById(R.id.jewel_tv);
        bean_tv = (TextView) findViewById(R.id.bean_tv);

        tip_tv1 = (TextView) findViewById(R.id.tip_tv1);

        Button bill_btn = (Button) findViewById(R.id.bill_btn);
        bill_btn.setOnClickListener(this);

        taskItemAdapter = new TaskItemAdapter(data);
        listView.setAdapter(taskItemAdapter);
        reward_content_ll.setVisibility(idType == 2 ? View.VISIBLE : View.GONE);
    }

    private void getData() {
        progress_title.setVisibility(View.VISIBLE);
        // The "info" extra is the channel id; onClick reads it again to pass to the bill screen.
        String channelId = getIntent().getStringExtra("info");
        // Opcode 6061 comes back as msg.what through despatch, which is how the handler's case
        // 6061 matches this request.
        ChannelRequest channelRequest  =new ChannelRequest(this, this, 6061);
        Map<String, Object> map = new HashMap<>();
        map.put("uid", getMyUid());
        map.put("loginKey", getLoginKey());
        map.put("channelId", channelId);
        channelRequest.sendRequest(map, 0, null);
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isFinishing())
                    return;
                // Every message hides the spinner, including errors and unmatched codes, so one
                // response of any kind ends the loading state.
                progress_title.setVisibility(View.GONE);
                switch (msg.what) {
                    case 100000:
                        XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                        // Only an error whose text contains this phrase closes the screen; other
                        // errors just show the toast.
                        if (String.valueOf(msg.obj).contains("权限不足"))
                            finish();
                        break;
                    case 6061:
                        // despatch stores its resend argument in arg1 and unRead in arg2; for this
                        // opcode they carry the bean and jewel counts.
                        int beanNum = msg.arg1;
                        int jewelNum = msg.arg2;
                        List<ChannelTaskItem> list = (List<ChannelTaskItem>) msg.obj;
                        // If no tip string is sent, the heading falls back to the default title
                        // text.
                        String taskTip = (String) msg.getData().getSerializable("other2_msg");
                        tip_tv1.setText(StringUtils.isNotEmpty(taskTip) ? taskTip : "今日任务");
                        ChannelTaskInfo channelTaskInfo = (ChannelTaskInfo) msg.getData().getSerializable("other_msg");
                        // With no ChannelTaskInfo, the header numbers, both counts and rewardH5Url
                        // all keep their previous values.
                        if (channelTaskInfo != null) {
                            rewardH5Url = channelTaskInfo.getRewardH5Url();
                            task_today_num_tv.setText("" + channelTaskInfo.getTaskExp());
                            task_cost_name_tv.setText("" + channelTaskInfo.getTaskCostName());
                            jewel_tv.setText("" + jewelNum);
                            bean_tv.setText("" + beanNum);
                        }
                        // A null or empty list leaves the rows already shown in place instead of
                        // clearing them.
                        if (list != null && !list.isEmpty()) {
                            data.clear();
                            data.addAll(list);
                            taskItemAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_tv:
                finish();
                break;
            case R.id.title_right_tv:
                Intent it = new Intent(this, GeneralWebViewActivity.class);
                it.putExtra("name", "奖励规则");
                it.putExtra("url", rewardH5Url);
                startActivity(it);
                break;
            case R.id.bill_btn:
                Intent intent = new Intent(this, ChannelBillActivity.class);
                // The bill screen receives the same channel id under the key "id".
                intent.putExtra("id", getIntent().getStringExtra("info"));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Passing null removes every pending message, and clearing the field makes despatch
            // and handleErrorInfo no-ops from now on.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * 分发消息
     **/
    @Override
    public void despatch(Object obj, Object other_msg, Object other2_msg, int opcode,
                         int resend, int unRead) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = opcode;
            msg.obj = obj;
            Bundle bundle = new Bundle();
            // Both extras are stored in the Bundle even when null; the handler reads them back by
            // these keys.
            bundle.putSerializable("other_msg", (Serializable) other_msg);
            bundle.putSerializable("other2_msg", (Serializable) other2_msg);
            msg.setData(bundle);
            msg.arg1 = resend;
            msg.arg2 = unRead;
            handler.sendMessage(msg);
        }
    }
    @Override
    public void handleErrorInfo(String errorMsg, int errorCode,
                                int category) {
        if (handler != null) {
            Message msg = Message.obtain();
            // 100000 is the code the handler treats as an error; the error code goes in arg1 but
            // is not read there.
            msg.what = 100000;
            msg.obj = errorMsg;
            msg.arg1 = errorCode;
            handler.sendMessage(msg);
        }
    }

    class TaskItemAdapter extends BaseAdapter {
        private List<ChannelTaskItem> data = null;

        public TaskItemAdapter(List<ChannelTaskItem> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // Treats a null list as empty so the ListView shows no rows.
            return data == null ? 0 : data.size();
        }

        @Override
        public ChannelTaskItem getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            View view = LayoutInflater.from(ChannelProfitActivity.this).inflate(R.layout.list_item_channel_task, parent, false);
            TextView task_value_tv = (TextView) view.findViewById(R.id.task_value_tv);
            TextView task_name_tv = (TextView) view.findViewById(R.id.task_name_tv);
            ImageView task_icon_img = (ImageView) view.findViewById(R.id.task_icon_img);
            View divider_view = view.findViewById(R.id.divider_view);
            // Hides the divider under the last row only; for 3 items, position 2 gets INVISIBLE.
            divider_view.setVisibility(position == data.size()-1? View.INVISIBLE : View.VISIBLE);
            ChannelTaskItem channelTaskItem = getItem(position);
            if (channelTaskItem != null) {
                Glide.with(ChannelProfitActivity.this).load(channelTaskItem.getIcon()).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(task_icon_img);
                task_name_tv.setText(channelTaskItem.getName());
                // Completed tasks show their progress text in green, all others in the auxiliary
                // color.
                if (channelTaskItem.isComplete())
                    task_value_tv.setTextColor(getResources().getColor(R.color.green_text_color));
                else
                    task_value_tv.setTextColor(getResources().getColor(R.color.auxi_text_color));
                task_value_tv.setText(channelTaskItem.getProgress());
            }
            return view;
        }

    }

}
