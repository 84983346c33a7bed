/*
 * A full-screen confirmation dialog that applies a template to a channel. Before showing it, the
 * caller sets the uid and channel id with setRequestData and the chosen template with
 * setCurrentTemplate. The sure button sends those values and the saved loginCode through a
 * ChannelRequest with request code 6122; cancel just closes the dialog. Results come back through
 * the HttpMsg callbacks, which forward them as Messages to a Handler bound to the thread that
 * built the dialog. A success, or an error of type 100000, closes the dialog, and the error also
 * shows a toast.
 */
package os.xiehou360.im.mei.newincrease.widget.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;

import java.util.HashMap;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.newincrease.entity.TemplateEntity;

public class ChanneltwoSurePop extends PopupWindow implements View.OnClickListener, HttpMsg {
    private static final String TAG = "ChanneltwoSurePop";
    private final View mMenuView;
    private Context mContext;
    private Button btn_cancel,btn_sure;
    private TemplateEntity currentTemplate;
    /**
     * Created in the constructor through initUI, so it is bound to the Looper of the thread that
     * built the popup; network callbacks post here so the results are handled on that thread.
     */
    private Handler handler;
    /**
     * Both are 0 until setRequestData is called.
     */
    private long uid,channelId;

    public ChanneltwoSurePop(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.include_channel_two_sure_pop, null);
        initUI();
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);


        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Outside touches do not close the dialog; the touch listener below decides by the
        // position of the touch instead.
        this.setOutsideTouchable(false);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The content box is read on every touch, so it follows the current layout of
                // ll_content.
                int top = mMenuView.findViewById(R.id.ll_content).getTop();
                int bottom = mMenuView.findViewById(R.id.ll_content).getBottom();
                int left = mMenuView.findViewById(R.id.ll_content).getLeft();
                int right = mMenuView.findViewById(R.id.ll_content).getRight();
                int y=(int) event.getY();
                int x=(int) event.getX();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    // When the finger lifts, a point above, below or beside the content box closes
                    // the dialog. For example, with the box spanning y 200 to 600 and x 40 to 680,
                    // a lift at (300, 100) or (20, 400) dismisses, while (300, 400) does not.
                    if(y<top||y>bottom||(y<bottom&&y>top&&(x<left || x>right))){
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, which is needed for the
                // ACTION_UP of the gesture to reach this listener.
                return true;
            }
        });

    }

    private void initUI(){
        btn_cancel= (Button) mMenuView.findViewById(R.id.btn_cancel);
        btn_sure= (Button) mMenuView.findViewById(R.id.btn_sure);
        btn_cancel.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        initHandler();
    }

    @SuppressLint("HandlerLeak")
    public void initHandler() {
        this.handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 6122 is the request code given to ChannelRequest; despatch copies it into
                    // msg.what when a reply arrives.
                    case 6122:
                        Log.i(TAG, "handleMessage: success");
                        dismiss();
                        break;
                    // Errors arrive with their error type as msg.what. Only type 100000 is handled
                    // here, by closing the dialog and showing the error text as a toast.
                    case 100000:
                        dismiss();
                        XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                        break;
                }
            }
        };
    }

    public void setCurrentTemplate(TemplateEntity currentTemplate) {
        this.currentTemplate = currentTemplate;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.dismiss();
                break;
            case R.id.btn_sure:
                // The dialog stays open while the request runs and closes when the handler
                // receives the result.
                sendTemplateSet();
                break;
        }
    }

    public void setRequestData(long mUid,long mChannelId){
        this.uid = mUid;
        this.channelId = mChannelId;
    }

    private void sendTemplateSet(){
        // Passing this as the HttpMsg sends the response to despatch or handleErrorInfo.
        ChannelRequest request = new ChannelRequest(mContext,this, 6122);
        String loginKey = SharedPreEditor.getUserInfo(mContext, "loginCode");
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("loginKey", loginKey);
        map.put("channelId", channelId);
        // currentTemplate must have been set, since getTemplateId is called on it here.
        map.put("templateId", currentTemplate.getTemplateId());
        request.sendRequest(map, 0, null);
    }

    @Override
    public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
        // Wraps the response in a Message, so handleMessage runs on the handler's thread whichever
        // thread makes this callback.
        Message message = new Message();
        message.what = type;
        message.obj = object;
        handler.sendMessage(message);
    }

    @Override
    public void handleErrorInfo(String errormsg, int errortype, int requestCode) {
        Message message = new Message();
        // Here the error type, not the request code, selects the handler branch.
        message.what = errortype;
        message.obj = errormsg;
        handler.sendMessage(message);
    }
}
