/*
 * Shows a full-screen transparent popup holding a single create-channel button. Tapping the button
 * dismisses the popup and then calls onCreateChannel if a listener is set; releasing a touch
 * outside the ll_content box only dismisses it.
 */
package os.xiehou360.im.mei.newincrease.widget.channel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import os.xiehou360.im.mei.R;

/**
 * 创建频道的弹出框
 */
public class ChannelCreateChannelPop extends PopupWindow implements View.OnClickListener{

    private Button btn_create_channel;
    private final View mMenuView;
    private OnChannelCreateChannelListener mListener;

    public ChannelCreateChannelPop (Context context){
        super(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the popup's MATCH_PARENT width and height set below give its
        // size.
        mMenuView = inflate.inflate(R.layout.include_create_channel_pop,null);
        initUI();
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为全透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // Because the popup fills the screen, outside touches still reach mMenuView, whose
        // listener decides on dismissal.
        setOutsideTouchable(false);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.ll_content).getTop();
                int height2 = mMenuView.findViewById(R.id.ll_content).getBottom();
                int height3 = mMenuView.findViewById(R.id.ll_content).getLeft();
                int height4 = mMenuView.findViewById(R.id.ll_content).getRight();
                int y = (int) event.getY();
                int x = (int) event.getX();
                // A release above, below, left or right of ll_content dismisses; one exactly on
                // the top or bottom edge does not.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > height2) {
                        dismiss();
                    } else {
                        if (y < height2 && y > height) {
                            if (x < height3 || x > height4) {
                                dismiss();
                            }
                        }
                    }
                }

                // Returning true consumes every touch, so nothing behind the popup receives it.
                return true;
            }
        });
    }


    private void initUI(){
        btn_create_channel = (Button) mMenuView.findViewById(R.id.btn_create_channel);
        btn_create_channel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Dismisses before notifying, so the listener runs with the popup already closed.
        dismiss();
        switch (v.getId()){
            case R.id.btn_create_channel:
                if (mListener != null){
                    mListener.onCreateChannel();
                }
                break;
        }
    }

    /**
     * 创建频道的回调
     */
    public interface OnChannelCreateChannelListener{
        void onCreateChannel();
    }

    /**
     * Replaces any earlier listener; null makes the button only dismiss.
     */
    public void setOnChannelCreateChannelListener(OnChannelCreateChannelListener l){
        mListener = l;
    }
}
