/*
 * A small popup menu of four icons that opens just above an anchor view, turns that anchor 45
 * degrees while open and turns it back when closed. The constructor inflates and measures the
 * content once, so showUp can centre the window over the anchor. showUp must run before onDismiss
 * can animate anything, because showUp records the anchor. A tap on an icon closes the popup and
 * then sends taps on the close and down conference icons to the listener set through
 * setOnOperationPopListener. setLiveData switches the close conference icon to match the entity's
 * mute value.
 */
package os.xiehou360.im.mei.newincrease.widget.channel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.newincrease.entity.LiveEntity;
import os.xiehou360.im.mei.utils.Commtool;

public class ChannelOperationPop extends PopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener{

    private LayoutInflater inflater;
    private View mMenuView;
    private Context mContext;
    private ImageView iv_music,iv_send_pic,iv_close_conference,iv_down_conference;
    private View view;
    /**
     * Measured size of the content, filled in once by the constructor and used by showUp to place
     * the window.
     */
    private int popupWidth;
    private int popupHeight;
    private OnOperationPopListener listener;
    private LiveEntity mLive;

    public ChannelOperationPop(Context mContext){
        super(mContext);
        this.mContext = mContext;
        inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mMenuView=inflater.inflate(R.layout.include_channel_operation, null);
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);


        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //点击外面消失
        this.setOutsideTouchable(true);
        // Registers this object, so closing the popup by an outside tap or by dismiss() runs
        // onDismiss and turns the anchor back.
        this.setOnDismissListener(this);
        // Measuring with UNSPECIFIED specs before the window is shown gives the content's natural
        // size, which showUp needs because a WRAP_CONTENT popup has no size until it is laid out.
        mMenuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        this.popupHeight =mMenuView.getMeasuredHeight();
        this.popupWidth = mMenuView.getMeasuredWidth();

        initView();
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
    }

    /**
     * +号反转
     */
    private void showHideParantAnim() {
        // Undoes showParentAnim by rotating the anchor from 45 back to 0 degrees over 300 ms.
        ObjectAnimator animator= ObjectAnimator.ofFloat(view, "rotation", 45, 0);
        animator.setDuration(300);
        animator.start();
    }

    private void initView(){
        iv_music= (ImageView) mMenuView.findViewById(R.id.iv_music);
        iv_send_pic= (ImageView) mMenuView.findViewById(R.id.iv_send_pic);
        iv_close_conference= (ImageView) mMenuView.findViewById(R.id.iv_close_conference);
        iv_down_conference= (ImageView) mMenuView.findViewById(R.id.iv_down_conference);
        iv_music.setOnClickListener(this);
        iv_send_pic.setOnClickListener(this);
        iv_close_conference.setOnClickListener(this);
        iv_down_conference.setOnClickListener(this);
    }

    /**
     * 显示在父view上面
     * @param parant
     */
    public void showUp(View parant) {
        // The anchor is stored first because showParentAnim and the later onDismiss both animate
        // this field.
        this.view = parant;
        showParentAnim();
        int[] location = new int[2];
        parant.getLocationOnScreen(location);
        // x centres the popup on the anchor as anchorLeft + anchorWidth/2 - popupWidth/2; for
        // example, an anchor at 100 with width 60 and a popup width of 200 gives 130 - 100 = 30. y
        // puts the popup's bottom 4 dp above the anchor's top as anchorTop - popupHeight -
        // dip2px(4). Both values are screen coordinates, taken from getLocationOnScreen and used
        // with NO_GRAVITY.
        this.showAtLocation(parant, Gravity.NO_GRAVITY, (location[0] + parant.getWidth() / 2) - popupWidth /2 ,
                location[1] - popupHeight - Commtool.dip2px(mContext,4));
    }

    /**
     * 父view旋转动画
     */
    private void showParentAnim() {
        ObjectAnimator animator= ObjectAnimator.ofFloat(view, "rotation", 0, 45);
        animator.setDuration(300);
        animator.start();
    }

    @Override
    public void onDismiss() {
        // view stays null until showUp has run, so in that case there is no anchor to turn back.
        if(view != null) {
            showHideParantAnim();
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means onDismiss starts the anchor's return rotation before any listener
        // callback runs. Ids with no case below only close the popup.
        dismiss();
        switch (v.getId()){
            case R.id.iv_close_conference://闭麦开麦
                // The listener is optional; with none set, a tap just closes the popup.
                if(listener != null){
                    listener.onClosePUblish();
                }
                break;
            case R.id.iv_down_conference://下麦
                if(listener != null){
                    listener.onDownPublishClick();
                }
                break;
        }
    }

    /**
     * Callbacks for the two icons that do more than close the popup; both run from onClick after
     * dismiss() has been called.
     */
    public interface OnOperationPopListener{
        void onClosePUblish();//点击闭麦
        void onDownPublishClick();//点击下麦
    }

    public void setOnOperationPopListener(OnOperationPopListener listener){
        this.listener = listener;
    }

    public void setLiveData(LiveEntity live){
        this.mLive = live;
        if(live != null) {
            // A mute value of 0 selects label_bth_bimai for the icon, and any other value selects
            // label_bth_kaimai. A null entity leaves the icon as it was.
            int isClosedMic = mLive.getMute();
            if (isClosedMic == 0) {
                iv_close_conference.setImageResource(R.drawable.label_bth_bimai);
            } else {
                iv_close_conference.setImageResource(R.drawable.label_bth_kaimai);
            }
        }
    }

}
