/*
 * Owns the app's single MqttAndroidClient and reports connection results as broadcasts. connect
 * builds the broker URI from SharedPreferences, falling back to built-in defaults. It then creates
 * a fresh client with a persistent session, automatic reconnect and a retained last-will message,
 * and adds an SSL socket factory from the bundled CA when SSL is on, before connecting
 * asynchronously. ModuleManager subclasses call the package-private subscribe and unsubscribe,
 * which report through ActionCallback; MqttChannelManager publishes through getMqttClient. Until
 * connect creates a client, subscribe and unsubscribe fail with "client not initialized" and
 * disconnect only logs.
 */
package os.xiehou360.im.mei.newincrease.mqtt.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import os.xiehou360.im.mei.newincrease.mqtt.MqttUnsupportedOperationException;
import os.xiehou360.im.mei.newincrease.mqtt.Qos;
import os.xiehou360.im.mei.newincrease.mqtt.Subscription;
import os.xiehou360.im.mei.newincrease.mqtt.security.SocketFactory;
import os.xiehou360.im.mei.newincrease.mqtt.topics.testament.LastWillTopic;

public class MqttManager extends Manager {
    private static final String TAG = MqttManager.class.getName();
    private static final String TCP_SCHEMA = "tcp://";
    private static final String SSL_SCHEMA = "ssl://";
    /**
     * Joined to the user id to form the client id; with persistent sessions the broker keeps
     * stored subscriptions under this id.
     */
    private static final String CLIENT_ID_PREFIX = "android_";

    private static final String MQTT_HOST = "203.0.113.10";
    private static final String MQTT_TCP_PORT = "1883";
    private static final String MQTT_SSL_PORT = "8883";
    private static final String MQTT_TCP_URI = TCP_SCHEMA + MQTT_HOST + ":" + MQTT_TCP_PORT;
    private static final String MQTT_SSL_URI = SSL_SCHEMA + MQTT_HOST + ":" + MQTT_SSL_PORT;

    private static final MqttManager MANAGER = new MqttManager();

    private SharedPreferences sharedPrefs;

    /**
     * Null until the first connect; each connect call replaces it with a new client.
     */
    private MqttAndroidClient mMqttClient;

    private MqttManager() {
        // do nothing
    }

    public static MqttManager getInstance() {
        return MANAGER;
    }

    /**
     * connect to MQTT broker with SSL enabled
     *
     * @param context context to monitor connection
     * @param userId  user id
     */
    public void connect(Context context, long userId) {
        connect(context, userId, true);
    }

    /**
     * support connect to MQTT broker with SSL disabled
     *
     * @param context context to monitor connection
     */
    public void connect(Context context, long userId, boolean enableSSL) {
        // Rejecting ids of zero or less means the client id always ends in a positive number.
        if (context == null || userId <= 0) {
            throw new IllegalArgumentException("context is null or user id error");
        }
        sharedPrefs = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);

        String host = sharedPrefs.getString("mqtt_host", MQTT_HOST);
        String uri;
        if (enableSSL) {
            int port = sharedPrefs.getInt("mqtt_port_ssl", Integer.valueOf(MQTT_SSL_PORT));
            uri = SSL_SCHEMA + host + ":" + port;
        } else {
            int port = sharedPrefs.getInt("mqtt_port_tcp", Integer.valueOf(MQTT_TCP_PORT));
            uri = TCP_SCHEMA + host + ":" + port;
        }
        // For example, userId 42 gives "android_42".
        String clientId = CLIENT_ID_PREFIX + String.valueOf(userId);
        mMqttClient = new MqttAndroidClient(context, uri, clientId);

        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        // Automatic reconnect leads to connectComplete(true) in InternalMqttCallbackImpl, and that
        // sends the reconnect broadcast.
        mqttConnectOptions.setAutomaticReconnect(true);
        // A non-clean session lets the broker keep subscriptions and queued QoS 1 and 2 messages
        // for this client id across reconnects.
        mqttConnectOptions.setCleanSession(false);
        LastWillTopic willTopic = new LastWillTopic(userId);
        MqttMessage lastWillMessage = willTopic.getLastWillMessage();
        // The broker publishes this retained will at QoS 2 if the client drops without a clean
        // disconnect.
        mqttConnectOptions.setWill(willTopic.getLiteral(), lastWillMessage.getPayload(), Qos.EXACTLY_ONCE.value, true);

        if (enableSSL) {
            SocketFactory.SocketFactoryOptions socketFactoryOptions = new SocketFactory.SocketFactoryOptions();
            try {
                // If reading assets/ca.crt or building the factory fails, connectFail is broadcast
                // and the method returns before connecting. mMqttClient is then already set but
                // never connected.
                socketFactoryOptions.withCaInputStream(context.getAssets().open("ca.crt"));
                mqttConnectOptions.setSocketFactory(new SocketFactory(socketFactoryOptions));
            } catch (IOException | CertificateException | NoSuchAlgorithmException | UnrecoverableKeyException | KeyStoreException | KeyManagementException e) {
                broadcastError(context, "com.xiehou360.im.mei.mqtt.connectFail", e);
                return;
            }
        }
        // The callback is set before connecting so that events from the first session already
        // reach the dispatcher.
        mMqttClient.setCallback(new InternalMqttCallbackImpl(context, this));
        try {
            // The call returns at once, and the listener later reports the outcome as a broadcast
            // on the captured context.
            mMqttClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, "onSuccess: ");
                    broadcast(context, "com.xiehou360.im.mei.mqtt.connectSuccess");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.i(TAG, "onFailure: ");
                    broadcastError(context, "com.xiehou360.im.mei.mqtt.connectFail", exception);
                }
            });
        } catch (MqttException e) {
            // A synchronous failure uses the same connectFail action as the asynchronous onFailure
            // path, so receivers handle both alike.
            broadcastError(context, "com.xiehou360.im.mei.mqtt.connectFail", e);
        }


    }

    /**
     * disconnect from MQTT broker
     */
    public void disconnect() {
        if (mMqttClient != null) {
            try {
                mMqttClient.disconnect();
                // unregisterResources releases the Android service resources held by the client.
                // The field stays non-null, so later subscribe calls still see a client.
                mMqttClient.unregisterResources();
            } catch (MqttException e) {
                Log.w(TAG, "MQTT raises error while disconnecting from broker");
            }
        } else {
            Log.w(TAG, "MQTT client is null");
        }
    }

    /**
     * A null client or null array is reported through onFail without throwing. Otherwise each
     * Subscription becomes one entry in parallel topic and QoS arrays. For example, the six
     * channel subscriptions give six topics, each at QoS 2.
     */
    synchronized void subscribe(Subscription[] mqttTopics, ModuleManager.ActionCallback callback) {
        if (mMqttClient == null) {
            if (callback != null) {
                callback.onFail(ModuleManager.Action.SUBSCRIBE, new MqttUnsupportedOperationException("client not initialized"));
            }
        } else if (mqttTopics == null) {
            if (callback != null) {
                callback.onFail(ModuleManager.Action.SUBSCRIBE, new MqttUnsupportedOperationException("empty subscription"));
            }
        } else {
            String[] topics = new String[mqttTopics.length];
            int[] qoss = new int[mqttTopics.length];
            for (int i = 0; i < mqttTopics.length; i++) {
                Subscription subscription = mqttTopics[i];
                topics[i] = subscription.getTopic().getLiteral();
                qoss[i] = subscription.getQos().value;
                Log.i(TAG, "subscribe: topics = " + topics[i]);
            }
            try {
                // MqttAndroidClient.subscribe is asynchronous, so onSuccess means the request was
                // issued, not that the broker acknowledged it.
                mMqttClient.subscribe(topics, qoss);
                if (callback != null) {
                    callback.onSuccess(ModuleManager.Action.SUBSCRIBE);
                }
            } catch (MqttException e) {
                if (callback != null) {
                    callback.onFail(ModuleManager.Action.SUBSCRIBE, e);
                }
            }
        }
    }

    synchronized void unsubscribe(Subscription[] mqttTopics, ModuleManager.ActionCallback callback) {
        if (mMqttClient == null) {
            if (callback != null) {
                callback.onFail(ModuleManager.Action.UNSUBSCRIBE, new MqttUnsupportedOperationException("client not initialized"));
            }
        } else if (mqttTopics == null) {
            if (callback != null) {
                callback.onFail(ModuleManager.Action.UNSUBSCRIBE, new MqttUnsupportedOperationException("empty un-subscription"));
            }
        } else {
            // Only topic strings are needed, because unsubscribing takes no QoS.
            String[] topics = new String[mqttTopics.length];
            for (int i = 0; i < mqttTopics.length; i++) {
                Subscription subscription = mqttTopics[i];
                topics[i] = subscription.getTopic().getLiteral();
            }
            try {
                // As with subscribe, onSuccess follows issuing the request, not the broker's
                // reply.
                mMqttClient.unsubscribe(topics);
                if (callback != null) {
                    callback.onSuccess(ModuleManager.Action.UNSUBSCRIBE);
                }
            } catch (MqttException e) {
                if (callback != null) {
                    callback.onFail(ModuleManager.Action.UNSUBSCRIBE, e);
                }
            }
        }
    }

    /**
     * Returns null before the first connect, so callers such as MqttChannelManager check for null
     * before publishing.
     */
    @Nullable
    MqttAndroidClient getMqttClient() {
        return mMqttClient;
    }
}
