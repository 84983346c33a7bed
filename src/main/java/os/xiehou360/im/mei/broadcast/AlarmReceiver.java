/*
 * Handles a fixed alarm action by handing the context to an AlarmRequest, and provides two
 * reminder helpers. timestamp picks a reminder text from the days since the stored last-use time
 * and the stored sex value. It returns an empty string outside its day windows. notification posts
 * that kind of text as a system notification that opens SplashActivity, but only for a user with
 * no stored OpenId and no stored account or password.
 */
package os.xiehou360.im.mei.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cn.nortenex.andengine.db.SharedPreEditor;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.SplashActivity;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.AlarmRequest;
import os.xiehou360.im.mei.utils.Commtool;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String NOTIFICATION_ALARM = "android.widget.alarm";
    /**
     * Texts used when the stored sex value is 1; each index belongs to one day window in
     * timestamp, so both arrays must keep the same five-entry order.
     */
    private String[] notificat ={"连续签到可获得更多魔豆哦",
                                 "有新朋友关注了你哦，快去认识下吧",
                                 "1820个免费魔豆您拿了吗？快去领取吧",
                                 "在你没来的两个星期里，一切还好吗？我很不好，很想你回来",
                                 "白银VIP会员资格限量赠送哦！您是为数不多的幸运用户，快来领取吧"};
    /**
     * Texts for any other sex value, including the default 0; only index 1 differs from notificat.
     */
    private String[] notificat_girl ={"连续签到可获得更多魔豆哦",
            					 "有朋友来看过你哦，快去看看吧",
            					 "1820个免费魔豆您拿了吗？快去领取吧",
                                 "在你没来的两个星期里，一切还好吗？我很不好，很想你回来",
                                 "白银VIP会员资格限量赠送哦！您是为数不多的幸运用户，快来领取吧"};

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if(NOTIFICATION_ALARM.equals(intent.getAction())){
        	AlarmRequest alarmRequest = new AlarmRequest();
        	alarmRequest.alarmRequest(context);
        }
    }

    /**
     * 发送系统通知
     * 提醒用户签到、登陆
     * @param context
     * @param tamp 提醒文本内容
     */
    public void notification(Context context,String tamp) {
        // 提醒文本内容
        if(tamp.equals(""))
            return;

        // Nothing is posted while Commtool.activities holds any entry; a null list counts as
        // empty.
        if(Commtool.activities != null && Commtool.activities.size()>0)
        	return;

        String openId = SharedPreEditor.getUserInfo(context, "OpenId");
        // Null and empty both count as no OpenId; with an OpenId present nothing is posted.
        if (null == openId || openId.equals("")) {
        	// The null checks come before equals, so equals is never called on null; the
        	// notification is posted only if account or password is missing or empty.
        	if (null == SharedPreEditor.getUserInfo(context, "Account") ||
        			null == SharedPreEditor.getUserInfo(context, "PassWord") ||
        			SharedPreEditor.getUserInfo(context, "Account").equals("") ||
        			SharedPreEditor.getUserInfo(context, "PassWord").equals("")) {

        		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        		Notification notification = new Notification();
        		notification.icon = R.drawable.ic_notification;
        		notification.tickerText = "恋恋有新消息";
        		notification.defaults = Notification.DEFAULT_SOUND;
        		notification.audioStreamType = Notification.STREAM_DEFAULT;
        		notification.flags |= Notification.FLAG_AUTO_CANCEL;
        		Intent notificationIntent = new Intent(context, SplashActivity.class);
        		notificationIntent.putExtra("tag", true);
        		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces
        		// its extras each time.
        		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        		notification.setLatestEventInfo(context, "恋恋提醒您", tamp, contentIntent);
        		// The fixed id 1 makes a newer reminder replace one still shown instead of
        		// stacking.
        		mNotificationManager.notify(1, notification);
        	}
		}
    }

    /**
     * 相对于上次登录时间
     */
    public String timestamp(Context context){
        long currenttime =System.currentTimeMillis();
        UserconfigShareprefence userconfigShareprefence=new UserconfigShareprefence(context);
        // Without a stored value the default is the current time, so the elapsed time is 0 and the
        // result is empty.
        long login= userconfigShareprefence.getAppInfo_long("last_use_time",currenttime);
        int gener=userconfigShareprefence.getAppInfo_Int("user_sex", 0);
        // One day in milliseconds, 86,400,000.
        long secon=1000*24*60*60;
        // Both window ends are inclusive: 1.5 days elapsed returns index 0, while 2.5 days matches
        // no window and returns an empty string.
        if (currenttime-login>=1*secon&&currenttime-login<=2*secon) {//1天以后
        	return gener == 1?notificat[0]:notificat_girl[0];
        }else if (currenttime-login>=3*secon&&currenttime-login<=4*secon) {//3天以后
            return gener == 1?notificat[1]:notificat_girl[1];
        }else if (currenttime-login>=7*secon&&currenttime-login<=8*secon) {//7天以后
            return gener == 1?notificat[2]:notificat_girl[2];
        }else if (currenttime-login>=14*secon&&currenttime-login<=15*secon) {//14天以后
            return gener == 1?notificat[3]:notificat_girl[3];
        }else if (currenttime-login>=30*secon&&currenttime-login<=31*secon) {//30天以后
        	return gener == 1?notificat[4]:notificat_girl[4];
        }else{
            return "";
        }
    }
}
