/*
 * A full-screen popup in which the user edits a broadcast text for a channel, with a character
 * counter and a price line taken from a BroadcastTypeInfo. Before sending, the host sets the
 * channel id and name and calls setBroadType. The confirm button rejects blank text and otherwise
 * sends request 6057. The callbacks post Messages to mHandler: success shows a toast, builds a
 * FriendDinamicInfo from the text and the stored profile, broadcasts it and dismisses the popup,
 * while error codes 600 and 601 go to the host's account dialog and other errors become toasts.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.BroadcastTypeInfo;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;

/**
 * Acts as its own click listener for the two buttons and as the HttpMsg callback for the send
 * request.
 */
public class ChannelSendBroadCastPop extends PopupWindow implements View.OnClickListener, HttpMsg
{
    private View mMenuView;
    private Handler mHandler;
    private ChannelDetailActivity mContext;
    private String mChannelId;
    private String mChannelName;
    private EditText mEtInfo;
    private TextView mTvPrice;
    private BroadcastTypeInfo mTypeInfo;
    private TextView mTvCnt;
    /**
     * Loaded on first use in buildBroadcast and kept for later sends.
     */
    UserInfo myUserInfo;
    UserconfigShareprefence userconfigShareprefence;

    @SuppressWarnings("deprecation")
    public ChannelSendBroadCastPop(final ChannelDetailActivity context)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        // The handler is created in the constructor, so messages run on the thread that builds the
        // popup.
        initHandler();
        mMenuView = inflater.inflate(R.layout.include_channel_send_broadcast, null);
        mEtInfo = (EditText) mMenuView.findViewById(R.id.et_text);
        mTvPrice = (TextView) mMenuView.findViewById(R.id.tv_price);
        mTvCnt = (TextView) mMenuView.findViewById(R.id.tv_cnt);
        mMenuView.findViewById(R.id.btn_dialog1).setOnClickListener(this);
        mMenuView.findViewById(R.id.btn_dialog2).setOnClickListener(this);
        // The counter is set directly because the TextWatcher is not attached yet, so this setText
        // does not reach it.
        final String defaultStr = "哎哟，这个频道不错哦~客官走过路过千万别错过！";
        mEtInfo.setText(defaultStr);
        mEtInfo.setSelection(defaultStr.length());
        mTvCnt.setText("已输入" + defaultStr.length() + "字");
        mEtInfo.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                // Below 10 characters left, the counter shows what remains, and otherwise it shows
                // how many are entered. For example, 45 characters give 5 left and 30 give 30
                // entered, and blank input shows 50 left.
                if(!StringUtils.isBlank(s.toString())){
                    int length = s.toString().length();
                    if(50-length<10){
                        mTvCnt.setText("剩余" + (50-length) + "字");
                    }else{
                        mTvCnt.setText("已输入" + length + "字");
                    }
                }else{
                    mTvCnt.setText("剩余50字");
                }
            }
        });
        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        // Focusable lets the EditText receive keyboard input inside the popup.
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
        this.setBackgroundDrawable(dw);
        // An ACTION_UP above or below rl_layout closes the keyboard. Because every event returns
        // true, these touches are consumed and do not dismiss the popup.
        mMenuView.setOnTouchListener(new View.OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int height = mMenuView.findViewById(R.id.rl_layout).getTop();
                int height1 = mMenuView.findViewById(R.id.rl_layout).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (y < height || y > height1)
                    {
                        Commtool.closeKeybord(mContext, mEtInfo);
                    }
                }
                return true;
            }
        });
    }

    public void setBroadType(BroadcastTypeInfo typeInfo)
    {
        mTypeInfo = typeInfo;
        // The price is drawn in red through Html, then followed by a unit label: costType 2 picks
        // the first label and any other value picks the second. For example, price 100 with
        // costType 2 shows 100, the first label and the per-item suffix.
        mTvPrice.setText(Html.fromHtml("<font color=\"#e43123\">" + typeInfo.getPrice() +  "</font>"
                + (mTypeInfo.getCostType() == 2 ? "钻石" : "魔豆") + "/条"));
    }

    private void initHandler()
    {
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (msg.what == 100000)
                {
                    // Error codes 600 (diamonds) and 601 (beans) are handed to the host activity's
                    // account dialog instead of being shown as a toast.
                    if (msg.arg1 == 600 || msg.arg1 == 601)
                    {
                        mContext.showAccountDialog(msg.arg1);
                    }
                    else
                    {
                        XiehouApplication.getInstance().showToast((String) msg.obj);
                    }
                }
                // Checked separately from the error branch, since 6057 is the request type that
                // sendBroadCast uses and despatch returns as msg.what.
                if (msg.what == 6057)
                {
                    XiehouApplication.getInstance().showToast("发布成功");
                    // The item is built on the device rather than from the response, then sent as
                    // the "info" extra of an app broadcast with this action.
                    FriendDinamicInfo info = buildBroadcast();
                    Intent intent = new Intent("os.imlianlian.send.invent.succ");
                    intent.putExtra("info", info);
                    mContext.sendBroadcast(intent);
                    dismiss();
                }
            }
        };
    }
    
    private FriendDinamicInfo buildBroadcast() {
        // On the first call the profile comes from UserconfigShareprefence and is cached in
        // myUserInfo.
        if (myUserInfo == null) {
            if(userconfigShareprefence == null){
                userconfigShareprefence = new UserconfigShareprefence(mContext);
            }
            myUserInfo =  userconfigShareprefence.getUserinfo();
        }
        FriendDinamicInfo friendDinamicInfo = new FriendDinamicInfo();
        // The body is the trimmed text with its newlines removed, followed by the channel name
        // note and a link built from a fixed prefix and mChannelId.
        friendDinamicInfo.setBody(mEtInfo.getText().toString().trim().replace("\n","") +
                "<font color='#cccccc'>(来自：" + mChannelName + "频道)</font>" + "<a href='16@#" + mChannelId +"'><u>立即进入</u></a>"
                );
        friendDinamicInfo.setGreat_icon(userconfigShareprefence.getIntValue("great_icon", 0));
        friendDinamicInfo.setMingren(userconfigShareprefence.getIntValue("famous", 0));
        friendDinamicInfo.setRandowId(Commtool.getRanUUID());
        friendDinamicInfo.setType(20);
        friendDinamicInfo.setIsSuper(1);
        friendDinamicInfo.setColor(userconfigShareprefence.getIntValue("broast_color", 0));
        friendDinamicInfo.setHead(myUserInfo.getHead());
        friendDinamicInfo.setVipLevel(myUserInfo.getVipLevel());
        friendDinamicInfo.setIsAuth(myUserInfo.getIsAuth());
        friendDinamicInfo.setLevel(myUserInfo.getLevel());
        friendDinamicInfo.setTime(Commtool.getCurrentdate());
        friendDinamicInfo.setUid(SharedPreEditor.getUserInfo(mContext, "Uid"));
        friendDinamicInfo.setSex(myUserInfo.getGender());
        friendDinamicInfo.setName(myUserInfo.getName());
        friendDinamicInfo.setTitle(myUserInfo.getTitle());
        // setBroadType must have been called before a send succeeds, since mTypeInfo is read here.
        friendDinamicInfo.setCode(mTypeInfo.getCode());
        friendDinamicInfo.setChannelId(mChannelId);
        // Keeps the higher of the two levels: a rich level of 7 and a glamour level of 5 give 7.
        friendDinamicInfo.setUserLevelMax(myUserInfo.getRichLevel()>myUserInfo.getGlamourLevel()?myUserInfo.getRichLevel():myUserInfo.getGlamourLevel());
        return friendDinamicInfo;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }
    
    public void setChannelName(String channelName) {
        this.mChannelName = channelName;
    }

    private void sendBroadCast()
    {
        ChannelRequest request = new ChannelRequest(mContext, this, 6057);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", SharedPreEditor.getUserInfo(mContext, "Uid"));
        map.put("loginKey", SharedPreEditor.getUserInfo(mContext, "loginCode"));
        map.put("channelId", mChannelId);
        // The server receives the raw text under "context", while the local copy in buildBroadcast
        // is trimmed and has its newlines removed.
        map.put("context", mEtInfo.getText().toString());
        request.sendRequest(map, 0, null);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_dialog1:
            Commtool.closeKeybord(mContext, mEtInfo);
            dismiss();
            break;
        case R.id.btn_dialog2:
            Commtool.closeKeybord(mContext, mEtInfo);
            // Blank text is rejected with a toast before any request, and the keyboard is closed
            // in both cases.
            if(StringUtils.isBlank(mEtInfo.getText().toString())){
                XiehouApplication.getInstance().showToast("发布内容不能为空");
                break;
            }
            sendBroadCast();
            break;
        }  
    }

    @Override
    public void handleErrorInfo(String errorMsg, int errorCode, int extra)
    {
        Message message = new Message();
        message.what = 100000;
        message.obj = errorMsg;
        // arg1 carries the error code that the handler compares with 600 and 601.
        message.arg1 = errorCode;
        message.arg2 = extra;
        mHandler.sendMessage(message);
    }

    @Override
    public void despatch(Object obj, Object otherMsg, Object other2Msg, int type, int page,
                         int value)
    {
        // Only the type and obj are forwarded, because the handler acts on msg.what alone.
        Message message = new Message();
        message.obj = obj;
        message.what = type;
        mHandler.sendMessage(message);
    }
}
