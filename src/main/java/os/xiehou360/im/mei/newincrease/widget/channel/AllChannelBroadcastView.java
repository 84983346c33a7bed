/*
 * Builds a semi-transparent black bar holding one line of white text for a channel-wide broadcast.
 * setAllBroadcastData fills in the text. setViewGone schedules the bar to hide through one shared
 * Runnable, so the most recent call sets the timer.
 */
package os.xiehou360.im.mei.newincrease.widget.channel;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.newincrease.entity.BroadcastMsgItemEntity;

/**
 * 全频道广播横幅：显示"发送者：内容"，setViewGone给出的时间到后隐藏。
 */
public class AllChannelBroadcastView extends LinearLayout {

    private TextView tv_content;

    private Runnable goneRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public AllChannelBroadcastView(Activity activity) {
        super(activity);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        // 8 dp padding on the left and right, 4 dp on the top and bottom.
        setPadding(padding, padding / 2, padding, padding / 2);
        tv_content = new TextView(activity);
        tv_content.setTextColor(0xffffffff);
        tv_content.setSingleLine(true);
        addView(tv_content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAllBroadcastData(BroadcastMsgItemEntity msg) {
        // A missing user gives no name prefix, and a missing message or content gives an empty
        // body. The joined string is parsed as HTML.
        String name = msg.getUser() != null ? msg.getUser().getName() + "：" : "";
        tv_content.setText(Html.fromHtml(name + (msg.getMsg() != null && msg.getMsg().getContent() != null ? msg.getMsg().getContent() : "")));
    }

    /** time毫秒后隐藏（不大于0时立即隐藏） */
    public void setViewGone(int time) {
        // Cancels any earlier timer so only the latest call counts. For example, setViewGone(3000)
        // followed by setViewGone(5000) one second later hides the bar 6000 ms after the first
        // call.
        removeCallbacks(goneRunnable);
        if (time <= 0) {
            setVisibility(View.GONE);
        } else {
            postDelayed(goneRunnable, time);
        }
    }
}
