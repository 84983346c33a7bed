package cn.elderen.client.live;

/**
 * Defines many constants used by the Elderen client.
 */
public class ConstantsLive {

    /**
     * Prefix for every ACTION_ constant below. Senders and receivers only match if both use these
     * constants. It ends in a dot, so each action reads prefix + "cn.elderen.client...".
     */
    public static final String ACTION_PRE = "os.imlianlian.live.lianlian.";
    
    /**
     * Name of the preferences file that holds the keys below. ServiceManagerLive writes it in
     * MODE_PRIVATE.
     */
    public static final String SHARED_PREFERENCE_NAME = "client_preferences_live";
    
    public static final String API_KEY = "API_KEY";

    public static final String VERSION = "VERSION";

    public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";

    public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";

	/**
	 * ServiceManagerLive stores this as XMPP_HOST when none is stored, with DEFAULT_PORT stored
	 * as an int.
	 */
	public static final String DEFAULT_HOST = "203.0.113.27";

    public static final int DEFAULT_PORT = 5222;
    
    public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";

	public static final String DEVICE_ID = "DEVICE_ID";

    public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";

    public static final String XMPP_HOST = "XMPP_HOST";

    public static final String XMPP_PORT = "XMPP_PORT";

    public static final String XMPP_USERNAME = "XMPP_USERNAME";

    public static final String XMPP_PASSWORD = "XMPP_PASSWORD";
    
  	
    public static final String ACTION_NOTIFICATION_CLICKED = ACTION_PRE
            + "cn.elderen.client.NOTIFICATION_CLICKED";
    
    public static final String ACTION_NOTIFICATION_CLEARED = ACTION_PRE
            + "cn.elderen.client.NOTIFICATION_CLEARED";
        
    public static final String ACTION_SHOW_NOTIFICATION=ACTION_PRE
    		+ "cn.elderen.client.SHOW_NOTIFICATION";
    
    public static final String ACTION_CONNECT_SUCCESS=ACTION_PRE
    		+ "cn.elderen.client.CONNECT_SUCCESS";
    
    public static final String ACTION_RECONNECTION=ACTION_PRE
    		+ "cn.elderen.client.RECONNECTION";
    
    public static final String ACTION_DISCONNECT_NETWORK=ACTION_PRE
    		+ "cn.elderen.client.DISCONNECT_NETWORK";
    
    public static final String ACTION_CONNECT_NETWORK=ACTION_PRE
    		+ "cn.elderen.client.CONNECT_NETWORK";
}
