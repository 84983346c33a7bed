/*
 * Turns Paho client events into app broadcasts and message dispatch. Automatic reconnects and lost
 * connections become Intents sent through the shared MqttManager's broadcast helpers. Each
 * incoming message is decoded to text and passed with its topic to MessageProcessorManager.
 * MqttManager.connect installs an instance as the client's callback.
 */
package os.xiehou360.im.mei.newincrease.mqtt.managers;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import os.xiehou360.im.mei.newincrease.mqtt.messages.processors.MessageProcessorManager;

/**
 * implementation of {@link MqttCallbackExtended}
 */

class InternalMqttCallbackImpl implements MqttCallbackExtended {
    private static final String TAG = "InternalMqttCallbackImp";

    private Context mContext;
    private MqttManager mMqttManager;

    InternalMqttCallbackImpl(Context context, MqttManager mqttManager) {
        mContext = context;
        mMqttManager = mqttManager;
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        /*
         * "reconnect" is true only in a case of automatic reconnection, instead of the one manually
         * issued by the client
         */
        if (reconnect) {
            // The first connect is reported by the listener in MqttManager.connect, so this
            // broadcast covers only reconnects made by the automatic reconnect option.
            mMqttManager.broadcast(mContext, "com.xiehou360.im.mei.mqtt.reconnect");
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        // The cause travels in the "error" extra, so receivers can read why the link dropped.
        mMqttManager.broadcastError(mContext, "com.xiehou360.im.mei.mqtt.disconnect", cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
            int qos = message.getQos();
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String payloadJson = new String(message.getPayload());

            Log.d(TAG, String.format("message arrives, topic:%s, qos:%d, payload:%s", topic, qos, payloadJson));
            // Dispatch runs on the Paho callback thread, so a slow processor delays the messages
            // that follow.
            MessageProcessorManager.getInstance().dispatchMessage(mContext, topic, payloadJson);

    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        // do nothing
    }
}
