/*
 * Resolves a URI string into in-app navigation. URIs whose scheme fits "lian" branch on their
 * authority to open a web page, a screen, a toast or a channel; any other URI opens a web view
 * with the stored user id and login code appended. Entering a channel is asynchronous:
 * sendPrepareEntry fires a ChannelRequest with this object as its HttpMsg listener. Its despatch
 * and handleErrorInfo callbacks post messages to a Handler built in the constructor, which then
 * opens the channel screen or toasts the error. The user id and login code are read from
 * SharedPreEditor on every use.
 */
package os.xiehou360.im.mei.newincrease.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.activity.ManitoMainActivity;
import os.xiehou360.im.mei.activity.SquareActivity;
import os.xiehou360.im.mei.activity.marry.MarryMainActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.http.request.factory.ExtendRequestTypeCode;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.newincrease.actvitity.NewWebviewActivity;
import os.xiehou360.im.mei.utils.Commtool;

public class JumpActivityUtils implements HttpMsg, ExtendRequestTypeCode {

    private Context mContext;
    /**
     * Created with the no-argument Handler constructor, so it posts to the Looper of the thread
     * that builds this object; construct it on a thread that has one, such as the main thread.
     */
    private Handler handler;

    public JumpActivityUtils(Context mContext) {
        this.mContext = mContext;
        initHandler();
    }

    /***
     * 跳转化Activity
     * @param uri
     */
    public void jumpToOtherActivity(String uri) {
        Uri u = Uri.parse(uri);
        String scheme = u.getScheme();
        String authority = u.getAuthority();

        //跳转到App内部功能
        if ("lian".contains(scheme)) {
            if ("compact".contains(authority)) {
                // The page address comes from the "uri" query parameter and must be present, since
                // gotoGeneralWebviewActivity reads it right away.
                String title = u.getQueryParameter("title");
                String link = u.getQueryParameter("uri");
                gotoGeneralWebviewActivity(title, link);
            } else if ("god".contains(authority)) {
                //跳转到神灯界面
                Intent intent = new Intent(mContext, ManitoMainActivity.class);
                mContext.startActivity(intent);
            } else if ("marry".contains(authority)) {
                //跳转到婚姻界面
                String uid = u.getQueryParameter("uid");
                Intent intent = new Intent(mContext, MarryMainActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("self", getUid().equals(uid));
                mContext.startActivity(intent);
            } else if ("broadcast".contains(authority)) {
                //跳转到广场界面
                Intent intent = new Intent(mContext, SquareActivity.class);
                intent.putExtra("from_message", true);
                mContext.startActivity(intent);
            } else if ("channel".contains(authority)) {
                //跳转到频道界面
                String channelId = u.getQueryParameter("channelId");
                ChannelInfo info = new ChannelInfo();
                info.setChannelId(channelId);
                // channelId must parse as a long or Long.valueOf throws; the ChannelInfo carries
                // the same id as a string.
                sendPrepareEntry(Long.valueOf(channelId), info);
            } else if ("toast".contains(authority)) {
                //提示轻贴
                String msg = u.getQueryParameter("msg");
                XiehouApplication.getInstance().showToast(msg);
            } else if ("userinfo".contains(authority)) {
                //跳转到用户界面
                String uid = u.getQueryParameter("uid");
                // The uid parameter must be present; comparing it with the stored Uid picks the
                // self profile or another user's profile.
                if (uid.equals(getUid())) {
                    //自己的Uid
                    Intent intent = new Intent(mContext, UserInfoSelfActivity.class);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, UserInfoOtherActivity.class);
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUid(uid);
                    intent.putExtra("userInfo", userInfo);
                    mContext.startActivity(intent);
                }
            }

        } else {
            //跳转至网页等,需添加参数：
            String wk = u.getQueryParameter("wk");
            String zoom = u.getQueryParameter("zoom");
            String title = u.getQueryParameter("title");
            // A "1" here proves the URI has a query, so appending with "&" is right: a URI ending
            // "?wk=1&title=T" gets "&uid=<Uid>&key=<loginCode>" added.
            if ("1".equals(wk)) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(uri);
                stringBuffer.append("&uid=");
                stringBuffer.append(SharedPreEditor.getUserInfo(mContext, "Uid"));
                stringBuffer.append("&key=");
                stringBuffer.append(SharedPreEditor.getUserInfo(mContext, "loginCode"));

                Intent intent = new Intent(mContext, NewWebviewActivity.class);
                intent.putExtra("zoom", zoom);
                intent.putExtra("title", title);
                intent.putExtra("url",stringBuffer.toString());

                mContext.startActivity(intent);
            } else {
                // Other web links open the general web view with an empty title.
                gotoGeneralWebviewActivity("", uri);
            }
        }
    }

    /***
     * 跳转到通用界面
     * @param link
     */
    private void gotoGeneralWebviewActivity(String title, String link) {
        Intent it = new Intent(mContext, GeneralWebViewActivity.class);
        StringBuffer stringBuffer = new StringBuffer();
        // Picks "?" or "&" by whether the link already has a query, then adds uid, id (the login
        // code) and sessionId from Commtool; a link with no "?" gains "?uid=…&id=…&sessionId=…".
        if (link.contains("?")) {
            stringBuffer.append(link);
            stringBuffer.append("&uid=");
            stringBuffer.append(SharedPreEditor.getUserInfo(mContext, "Uid"));
            stringBuffer.append("&id=");
            stringBuffer.append(SharedPreEditor.getUserInfo(mContext, "loginCode"));
            stringBuffer.append("&sessionId=");
            stringBuffer.append(Commtool.getCurrentdateActivity());
        } else {
            stringBuffer.append(link);
            stringBuffer.append("?uid=");
            stringBuffer.append(SharedPreEditor.getUserInfo(mContext, "Uid"));
            stringBuffer.append("&id=");
            stringBuffer.append(SharedPreEditor.getUserInfo(mContext, "loginCode"));
            stringBuffer.append("&sessionId=");
            stringBuffer.append(Commtool.getCurrentdateActivity());
        }
        it.putExtra("url", stringBuffer.toString());
        it.putExtra("share", true);
        // url_org keeps the link without the added parameters.
        it.putExtra("url_org", link);
        it.putExtra("name", title);
        mContext.startActivity(it);
    }

    //获取LoginKey
    private String getLoginKey() {
        return SharedPreEditor.getUserInfo(mContext, "loginCode");
    }

    //获取Uid
    private String getUid() {
        return SharedPreEditor.getUserInfo(mContext, "Uid");
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                // mContext must be an Activity or this cast throws when a reply arrives; replies
                // that reach a finishing Activity are dropped.
                if (!((Activity) mContext).isFinishing()) {
                    switch (msg.what) {
                        //跳转到频道
                        case 6123: {
                            // 6123 is the request code passed to ChannelRequest in
                            // sendPrepareEntry, and msg.obj must be a ChannelInfo.
                            ChannelInfo info = (ChannelInfo) msg.obj;
                            goToChannelActivity(info.getChannelId());
                            break;
                        }
                        // 100000 is the code handleErrorInfo posts; its obj is the error text.
                        case 100000: {
                            XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }

        };
    }


    /***
     * 跳转到频道
     * @param channelId
     * @param info
     */
    public void sendPrepareEntry(long channelId, ChannelInfo info) {
        Map<String, Object> map = new HashMap<>();
        // The stored Uid must be numeric, since it is sent as a Long.
        map.put("uid", Long.valueOf(getUid()));
        map.put("loginKey", getLoginKey());
        map.put("channelId", channelId);
        new ChannelRequest(mContext, this, 6123).sendRequest(map, 0, info);
    }


    /**
     * 跳转到频道
     *
     * @param channelId Channel Id
     */
    public void goToChannelActivity(String channelId) {
        Intent channel = new Intent(mContext, NewChannelActivity.class);
        channel.putExtra("channelId", channelId);
        mContext.startActivity(channel);
    }

    @Override
    public void despatch(Object obj, Object extra, Object otherMsg, int what, int arg1, int arg2) {
        if (handler != null) {
            Message msg = new Message();
            msg.obj = obj;
            msg.what = what;
            Bundle b = new Bundle();
            // otherMsg must be a non-null Integer; unboxing null or casting another type throws
            // before the message is posted.
            b.putInt("other_msg", (Integer) otherMsg);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void handleErrorInfo(String errorInfo, int code, int type) {
        if (handler != null) {
            Message m = new Message();
            // The error code and type travel in arg1 and arg2, but the handler only shows the
            // text.
            m.what = 100000;
            m.obj = errorInfo;
            m.arg1 = code;
            m.arg2 = type;
            handler.sendMessage(m);
        }
    }

}
