package cn.elderen.client.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * This class is to manage the notification service.
 */
public final class ServiceManagerLive {
	private static final String LOGTAG = LogUtilLive
			.makeLogTag(ServiceManagerLive.class);

	private SharedPreferences sharedPrefs;
	private Context context;
	
	private String version = "0.5.0";
	private String apiKey = "1234567890";
	private String callbackActivityPackageName;
	private String callbackActivityClassName;
	private String xmppHost;
	private String xmppPort;


    /**
     * Constructor.
     */
    public ServiceManagerLive(Context context) {
        // Every construction overwrites the stored API key, version and callback names with the
        // fixed values here; host and port stay as stored.
        this.context = context;

        // Get the callback activity, if any
        if (context instanceof Activity) {
            Log.i(LOGTAG, "Callback Activity...");
            Activity callbackActivity = (Activity) context;
            // Only set when an Activity is passed; otherwise both callback keys are stored as
            // null.
            callbackActivityPackageName = callbackActivity.getPackageName();
            callbackActivityClassName = callbackActivity.getClass().getName();
        }
        
        // Save the these data to preferences
        sharedPrefs = context.getSharedPreferences(
                ConstantsLive.SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(ConstantsLive.API_KEY, apiKey);
        editor.putString(ConstantsLive.VERSION, version);
        editor.putString(ConstantsLive.CALLBACK_ACTIVITY_PACKAGE_NAME,
                callbackActivityPackageName);
        editor.putString(ConstantsLive.CALLBACK_ACTIVITY_CLASS_NAME,
                callbackActivityClassName);
        
        // 消息服务器地址: the stored one stays; the defaults only when none is stored
         xmppHost = sharedPrefs.getString(ConstantsLive.XMPP_HOST, ConstantsLive.DEFAULT_HOST);
         xmppPort = sharedPrefs.getInt(ConstantsLive.XMPP_PORT, ConstantsLive.DEFAULT_PORT) + "";
        
        editor.putString(ConstantsLive.XMPP_HOST, xmppHost);
        // Port is stored as an int and host as a string, so readers need getInt for XMPP_PORT.
        // parseInt cannot fail because xmppPort comes from an int.
        editor.putInt(ConstantsLive.XMPP_PORT, Integer.parseInt(xmppPort));
        Log.i(LOGTAG, "apiKey=" + apiKey);
        Log.i(LOGTAG, "xmppHost=" + xmppHost);
        Log.i(LOGTAG, "xmppPort=" + xmppPort);
        
        // commit writes synchronously, so the values are readable as soon as the constructor
        // returns.
        editor.commit();
    }

    /**
     * Starts the notification service.
     */
    public void startService() {
        // Starts on a new thread and returns at once; any exception is ignored, so a failed start
        // is silent.
        Thread serviceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = NotificationServiceLive.getIntent();
                    context.startService(intent);
                } catch (Exception e) {
                	
                }
            }
        });
        serviceThread.start();
    }

    /**
     * Stops the notification service.
     */
    public void stopService() {
        // Runs on the caller's thread, unlike startService. A stop-then-start, as in
        // HeartBeatThread, therefore issues the stop before the start request.
        try{
        	// Set before stopService, so it is set even if that call then throws.
        	NotificationServiceLive.my_stop=true;
            Intent intent = NotificationServiceLive.getIntent();
            context.stopService(intent);
        }catch(Exception e){
        	
        }
    }

    /**
     * Sets the icon used for notifications.
     * 
     * @param iconId
     */
    public void setNotificationIcon(int iconId) {
        // Stores the icon id under NOTIFICATION_ICON in the same preferences file.
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(ConstantsLive.NOTIFICATION_ICON, iconId);
        editor.commit();
    }

}
