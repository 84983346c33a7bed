/*
 * Asks the server for a pending alert text and shows it as a status-bar notification. The request
 * is sent only when no screen is tracked and saved credentials are incomplete. alarmRequest stores
 * the context, creates the handler and starts a MainPageOperation with code 1213. The reply comes
 * back through despatch, which posts it to the handler. handleMessage then calls notification on
 * the handler's thread. notification reads the context field, so it only works after alarmRequest
 * has run.
 */
package os.xiehou360.im.mei.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.SplashActivity;

public class AlarmRequest implements HttpMsg {
    /**
     * Set by alarmRequest and read later by notification when the reply arrives.
     */
    private Context context;
    /**
     * Created lazily and at most once. While it is null, despatch drops every reply.
     */
    private Handler handler;

    //发送推送接收服务器
    public void alarmRequest(Context context){
        this.context=context;
        // Passes only when Commtool.activities is null or empty and the saved Account or PassWord
        // is not a valid string. For example, no tracked activities, Account "abc" and an empty
        // PassWord passes this check.
        if((Commtool.activities==null||Commtool.activities.size()<=0)&&(!Commtool.stringValid(SharedPreEditor.getUserInfo(context,"Account"))||!Commtool.stringValid(SharedPreEditor.getUserInfo(context,"PassWord")))){
            // Also requires no OpenId and a numeric Uid (kept by the log-in); otherwise nothing is
            // sent and no handler is created.
            if(!Commtool.stringValid(SharedPreEditor.getUserInfo(context, "OpenId"))&&Commtool.isNumeric(SharedPreEditor.getUserInfo(context, "Uid"))){
                // The handler must exist before the request goes out, or despatch would discard
                // the reply.
                initHandler();
                // 1213 comes back as Code in despatch and becomes msg.what, which is the only
                // value handleMessage acts on.
                MainPageOperation mainPageOperation= new MainPageOperation(context,this, 1213);
                mainPageOperation.alarmRequest(SharedPreEditor.getUserInfo(context,"Uid"));
            }
        }
    }

    private void notification(String hint){
        NotificationManager notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Built with the field-based Notification API and setLatestEventInfo, not a builder.
        Notification notification=new Notification();
        notification.icon=R.drawable.ic_notification;
        //状态栏滚动提示
        notification.tickerText="恋恋有新消息";
        notification.defaults=Notification.DEFAULT_SOUND;
        notification.audioStreamType=Notification.STREAM_DEFAULT;
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent intent= new Intent(context, SplashActivity.class);
        // The launched SplashActivity receives a boolean extra "tag" set to true.
        intent.putExtra("tag",true);
        // Each setFlags call replaces the flags set before it, so only FLAG_ACTIVITY_CLEAR_TOP
        // stays on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 plus FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time.
        PendingIntent pendingIntent=  PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, "恋恋提醒您",hint,pendingIntent);
        //通知
        notificationManager.notify(1,notification);
    }

    private void initHandler(){
        if(handler==null){
            // A Handler made with no Looper argument binds to the calling thread's Looper.
            // alarmRequest must therefore run on a thread that has one, such as the main thread.
            handler=new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Needs code 1213 and a non-null obj. The obj is cast to String, so any other
                    // type would throw here.
                    if(msg.what==1213&&msg.obj!=null){
                        String hint=(String) msg.obj;
                        if(Commtool.stringValid(hint)){
                            notification(hint);
                        }
                    }
                }
            };
        }
    }

    @Override
    public void despatch(Object o, Object errorCode, Object object, int Code, int subCode, int ConnectionInfoCode) {
        if(handler!=null){
            Message msg=new Message();
            // Only the server code and the result object o are forwarded; errorCode, object and
            // the sub-codes are dropped.
            msg.what=Code;
            msg.obj=o;
            handler.sendMessage(msg);
        }
    }

    /**
     * Errors are ignored, so a failed request simply shows no notification.
     */
    @Override
    public void handleErrorInfo(String errorInfo, int code, int ConnectionInfoCode) {
    }
}
