/*
 * Draws a text label over a thin horizontal bar whose fill width follows a percentage. Each
 * setContent variant sets the fill color at once and posts a message to handler 200 ms later. The
 * handler then reads progress_fl's width and resizes progress_ll1 as the track and progress_ll2 as
 * the fill, both 4 dp tall. Message 1 uses the stored progress field; message 2 works out the
 * percentage from a current and a total value carried in the message. showProgress, setProgress
 * and setProgressValue are thin entry points onto the two setContent forms.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class MyProgressView extends LinearLayout {
    private Context context;

    public MyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * 整个使用的文本
     */
    public TextView progress_tv;

    private Handler handler;

    private FrameLayout progress_fl;
    private LinearLayout progress_ll1;
    private LinearLayout progress_ll2;

    public MyProgressView(Context context) {
        super(context);
        this.context = context;
        init();

    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.include_comm_progress, this);

        progress_fl = (FrameLayout) findViewById(R.id.progress_fl);

        progress_ll1 = (LinearLayout) findViewById(R.id.progress_ll1);
        progress_ll2 = (LinearLayout) findViewById(R.id.progress_ll2);

        progress_tv = (TextView) findViewById(R.id.progress_tv);

        initHandler();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    int width = progress_fl.getWidth();
                    // Zero hides the fill, and 100 or more makes fill and track span the parent.
                    // Anything in between sizes the fill to that share of the width: 30 on a 500
                    // px frame gives 150 px.
                    if (progress == 0) {
                        progress_ll2.setVisibility(View.GONE);
                    } else if (progress >= 100) {
                        progress_ll2.setVisibility(View.VISIBLE);
                        progress_ll2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Commtool.dip2px(context, 4)));
                        progress_ll1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Commtool.dip2px(context, 4)));
                    } else {
                        progress_ll2.setVisibility(View.VISIBLE);

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(progress * width / 100, Commtool.dip2px(context, 4));
                        progress_ll2.setLayoutParams(layoutParams);
                        progress_ll1.setLayoutParams(new FrameLayout.LayoutParams(width, Commtool.dip2px(context, 4)));
                    }
                }

                else if (msg.what == 2) {
                    int currentValue = msg.arg1;
                    int nextValue = msg.arg2;

                    int width = progress_fl.getWidth();

                    // A zero total counts as 0 percent instead of dividing by zero. For example, 3
                    // of 12 gives 300 / 12 = 25, so 125 px on a 500 px frame; integer division
                    // rounds down, so 1 of 3 gives 33.
                    int progress = nextValue == 0 ? 0 : (currentValue * 100) / nextValue;

                    if (progress == 0) {
                        progress_ll2.setVisibility(View.GONE);
                    } else if (progress >= 100) {
                        progress_ll2.setVisibility(View.VISIBLE);
                        progress_ll2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Commtool.dip2px(context, 4)));
                        progress_ll1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Commtool.dip2px(context, 4)));
                    } else {
                        progress_ll2.setVisibility(View.VISIBLE);

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(progress * width / 100, Commtool.dip2px(context, 4));
                        progress_ll2.setLayoutParams(layoutParams);
                        // Unlike message 1, the track here spans the parent rather than taking the
                        // measured width.
                        progress_ll1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Commtool.dip2px(context, 4)));
                    }
                }
            }
        };

    }

    private int progress;

    /**
     * 获得文本框的宽度
     */
    public int getTextViewWidth() {
        // Returns 0 until the label has been laid out.
        return progress_tv.getWidth();
    }

    /**
     * 设置 textview内容
     *
     * @param text
     */
    public void setTextViewContent(String text) {
        progress_tv.setText(text);
    }

    /**
     * 设置显示内容
     *
     * @param progress 进度
     * @param text     文本
     * @param color    进度条背景
     */
    public void setContent(int progress, String text, int color) {
        // Stored rather than sent in the message, so when several calls land within 200 ms, each
        // posted message draws whichever value was stored last.
        this.progress=progress;
        progress_tv.setText(text);
        progress_ll2.setBackgroundResource(color);
        if (handler==null){
            initHandler();
        }
        // The delay lets layout run first; read before layout, the frame width would be 0 and the
        // fill would have no width.
        handler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * 设置背景进度
     *
     * @param x     当前数
     * @param y     总值
     * @param color 进度条背景
     */
    public void setContent(int x, int y, int color) {
        if (handler==null){
            initHandler();
        }
        progress_ll2.setBackgroundResource(color);

        Message message = new Message();
        message.what = 2;
        message.arg1 = x;
        message.arg2 = y;
        handler.sendMessageDelayed(message, 200);
    }

    /** 显示进度：同 setContent(进度, 文字, 进度条背景) */
    public void showProgress(int progress, String text, int color) {
        setContent(progress, text, color);
    }

    /** 设置背景进度：当前数与总值为数字文字（不是数字时按 0） */
    public void setProgress(String x, String y, int color) {
        // Non-numeric text for either value becomes 0, and a total of 0 shows an empty bar.
        setContent(Commtool.isNumeric(x) ? Integer.parseInt(x) : 0, Commtool.isNumeric(y) ? Integer.parseInt(y) : 0, color);
    }

    /** 设置背景进度：同setContent(int, int, int) */
    public void setProgressValue(int x, int y, int color) {
        setContent(x, y, color);
    }
}
