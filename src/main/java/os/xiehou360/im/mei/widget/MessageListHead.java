package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.SquareActivity;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.Commtool;

public class MessageListHead extends LinearLayout implements OnClickListener {
    private TextView broadcast_content_tv, broadcast_time_tv, broadcast_unread_tv;
    private LinearLayout broadcast_ll;
    private ImageView broadcast_point_img;
    private View line_view1, line_view2;
    private int messageCount;
    private Resources resources;
    private int broadcast_count;
    private boolean broadcastNotice;// 广播的状态  true，即代表小红点
    UserconfigShareprefence userconfigShareprefence;

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
        setLine();
    }

    public int getBroadcast_count() {
        return broadcast_count;
    }

    public void setBroadcast_count(int broadcast_count) {
        this.broadcast_count = broadcast_count;
        setBroadcastCountText();
    }

    public boolean isBroadcastNotice() {
        return broadcastNotice;
    }

    public void setBroadcastNotice(boolean broadcastNotice) {
        this.broadcastNotice = broadcastNotice;
        changeTime = System.currentTimeMillis();
    }

    private long changeTime = 0;

    public long getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(long changeTime) {
        this.changeTime = changeTime;
    }

    Context context;

    public MessageListHead(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MessageListHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        resources = context.getResources();
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.include_message_list_head, this);

        broadcast_ll = (LinearLayout) findViewById(R.id.broadcast_ll);
        broadcast_point_img = (ImageView) findViewById(R.id.broadcast_point_img);
        broadcast_content_tv = (TextView) findViewById(R.id.broadcast_content_tv);
        broadcast_time_tv = (TextView) findViewById(R.id.broadcast_time_tv);
        broadcast_unread_tv = (TextView) findViewById(R.id.broadcast_unread_tv);
        line_view1 = findViewById(R.id.line_view1);
        line_view2 = findViewById(R.id.line_view2);

        // 事件

        broadcast_ll.setOnClickListener(this);
    }

    public void setBroadcast(String broadcast_body, String broadcast_time) {
        if (broadcast_body != null) {
            broadcast_content_tv.setText(broadcast_body);
            broadcast_time_tv.setText(Commtool.getDaysBetween2(broadcast_time));
        } else {
            broadcast_time_tv.setText("");
            broadcast_content_tv.setText("");
        }

        setLine();
    }

    public void setLine() {
        if (messageCount > 0) {
            line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
            line_view1.setBackgroundResource(R.drawable.bg_item_comm);
        } else {
            line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
            line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.broadcast_ll:
                //广播
                Intent itIntent = new Intent(context, SquareActivity.class);
                itIntent.putExtra("from_message",true);
                context.startActivity(itIntent);

                if (broadcastNotice) {
                    broadcastNotice = false;
                    setBroadcastCountText();
                }

                if (userconfigShareprefence == null) {
                    userconfigShareprefence = new UserconfigShareprefence(
                            context);
                }
                userconfigShareprefence.addOneClick(
                        ClickAnalysisConfigs.PAGE_MESSAGE01, 0);
                break;
            default:
                break;
        }
    }

    public void setBroadcastCountText() {
        if (broadcast_count > 0) {
            broadcast_point_img.setVisibility(View.GONE);
            broadcast_unread_tv.setVisibility(View.VISIBLE);
            broadcast_unread_tv.setText(String.valueOf(broadcast_count));
        } else {
            broadcast_point_img.setVisibility(broadcastNotice ? View.VISIBLE : View.GONE);
            broadcast_unread_tv.setVisibility(View.GONE);
        }
    }

}
