/*
 * Wraps an RTC media streaming manager for an audio conference with an optional published stream.
 * The constructor sets up the manager once for a role. Only MAIN_MC gets a streaming profile, a
 * session listener and a streaming state listener, so only that role is set up to publish.
 * startPublishStreaming and startConference run their work on a new thread and report back through
 * their callbacks on the activity's UI thread. Two boolean flags record whether publishing and the
 * conference are running: the start methods return early while a flag is set, and the stop methods
 * act only while it is set. release tears the manager down and must come last.
 */
package os.xiehou360.im.mei.qiniu;

import android.app.Activity;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.pili.droid.rtcstreaming.RTCConferenceOptions;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceStateChangedListener;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.qiniu.pili.droid.rtcstreaming.RTCStartConferenceCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCUserEventListener;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;

import java.net.URISyntaxException;
import java.util.List;

public class QiniuConferenceHelper {
    private final static String TAG = QiniuConferenceHelper.class.getName();
    /**
     * Activity whose UI thread receives every callback posted by the start methods.
     */
    private Activity mContext;
    private RTCMediaStreamingManager mRTCStreamingManager;
    private StreamingProfile mStreamingProfile;
    /**
     * One of the CONFERENCE_ROLE values, fixed at construction.
     */
    private int mRole;
    /**
     * Set only by a successful conference start, and cleared by a failed start or by
     * stopConference.
     */
    private boolean mIsConferenceStarted;
    /**
     * Turns true only after startStreaming reports success; stopPublishStreaming clears it.
     */
    private boolean mIsPublishStreamStarted;

    public QiniuConferenceHelper(final Activity context, int role, StreamingStateChangedListener streamingStateListener,
                                 RTCConferenceStateChangedListener rtcStateListener){
        // Software audio codec; with the hardware codec also disabled below, encoding stays in
        // software.
        mRTCStreamingManager = new RTCMediaStreamingManager(context, AVCodecType.SW_AUDIO_CODEC);

        // init params
        mRole = role;
        mContext = context;
        RTCConferenceOptions confOpts = new RTCConferenceOptions();
        confOpts.setHWCodecEnabled(false);     // 是否采用硬编
        mRTCStreamingManager.setConferenceOptions(confOpts);
        mRTCStreamingManager.setConferenceStateListener(rtcStateListener);
        MicrophoneStreamingSetting microphoneSetting = new MicrophoneStreamingSetting();
        microphoneSetting.setBluetoothSCOEnabled(false);  // 是否采用蓝牙耳机

        // Only MAIN_MC prepares with a StreamingProfile. VICE_MC and AUDIENCE take the else
        // branch, which leaves mStreamingProfile null and registers no streaming listeners.
        if(role == CONFERENCE_ROLE.MAIN_MC){
            mStreamingProfile = new StreamingProfile();
            mStreamingProfile.setAudioQuality(11)
                    .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY);
            // mStreamingSessionListener is declared further down, but as an instance field
            // initializer it is already assigned before this constructor body runs.
            mRTCStreamingManager.setStreamingSessionListener(mStreamingSessionListener);
            mRTCStreamingManager.setStreamingStateListener(streamingStateListener);
            mRTCStreamingManager.prepare( microphoneSetting, mStreamingProfile);
        }else{
            mRTCStreamingManager.prepare(microphoneSetting);
        }
    }

    public void release(){
        // Destroys this manager and then deinitialises the SDK as a whole, so no method of this
        // helper should be called afterwards.
        mRTCStreamingManager.destroy();
        RTCMediaStreamingManager.deinit();
    }

    public void setConferenceStateListener(RTCConferenceStateChangedListener listener){
        // A null listener is ignored, so the current one stays registered.
        if(listener != null){
            mRTCStreamingManager.setConferenceStateListener(listener);
        }
    }

    public void setUserEventListener(RTCUserEventListener listener){
        if(listener != null){
            mRTCStreamingManager.setUserEventListener(listener);
        }
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener){
        // Ignored for roles other than MAIN_MC. This matches the constructor, which attaches a
        // streaming state listener only for that role. A null listener keeps the current one.
        if(mRole == CONFERENCE_ROLE.MAIN_MC && listener != null){
            mRTCStreamingManager.setStreamingStateListener(listener);
        }
    }

    public void startCapture(){
        mRTCStreamingManager.startCapture();
    }

    public void stopCapture(){
        mRTCStreamingManager.stopCapture();
    }

    /** Callback interface for publish stream start */
    public interface StartPublishCallback {
        void onSuccess();
        /**
         * Receives the push URL that was attempted and the exception, such as
         * IllegalAccessException for an empty URL or URISyntaxException for a malformed one.
         */
        void onError(String pushUrl, Exception e);
    }

    /** Callback interface for conference start */
    public interface StartConferenceCallback {
        void onSuccess();
        /**
         * errCode is 0 when an argument was empty; otherwise it is the code from the SDK's
         * failed-start callback.
         */
        void onError(String errMsg, int errCode);
    }

    public void startPublishStreaming(final String pushUrl, final StartPublishCallback callback){
        // While already publishing, returns at once and never calls the callback.
        if(mIsPublishStreamStarted){
            // 已经在推流了
            return;
        }

        // Publishing runs off the calling thread, and both outcomes are posted back to mContext's
        // UI thread.
        Thread genRoomThread = new Thread(()->{
            try {
                startPublishStreamingInternal(pushUrl);
                if(callback != null){
                    Log.i(TAG,"publish stream success "+pushUrl);
                    this.mContext.runOnUiThread(() -> callback.onSuccess());
                }
            } catch (Exception e) {
                if(callback != null){
                    mIsPublishStreamStarted = false;
                    this.mContext.runOnUiThread(() -> callback.onError(pushUrl, e));
                    Log.i(TAG,"publish stream error "+pushUrl + e.toString());
                }
            }
        });
        genRoomThread.start();
    }

    /**
     * Throws on an empty URL, a malformed URL or a false return from startStreaming. The
     * publishing flag turns true only when every step passes.
     */
    private void startPublishStreamingInternal(String pushUrl) throws Exception {
        if(TextUtils.isEmpty(pushUrl)){
            throw new IllegalAccessException("push address cannot be empty");
        }
        try {
            mStreamingProfile.setPublishUrl(pushUrl);
        } catch (URISyntaxException e) {
            Log.e(TAG, e.toString());
            throw e;
        }

        // Hands the profile carrying the new publish URL to the manager before streaming starts.
        mRTCStreamingManager.setStreamingProfile(mStreamingProfile);
        if(!mRTCStreamingManager.startStreaming()){
            Log.e(TAG, "RTC Streaming Manager starts streaming fails");
            throw new Exception("RTC Streaming Manager starts streaming fails");
        }else{
            // mark as publishing
            mIsPublishStreamStarted = true;
        }
    }

    public void stopPublishStreaming(){
        // Calling stop while not publishing does nothing.
        if(mIsPublishStreamStarted){
            mRTCStreamingManager.stopStreaming();
            mIsPublishStreamStarted = false;
        }
    }

    public boolean isPublishStreaming(){
        return mIsPublishStreamStarted;
    }

    public void startConference(final String userId, final String roomName, final String token, final StartConferenceCallback callback){
        // If a conference is already running, returns without calling the callback.
        if(mIsConferenceStarted){
            // already started
            return;
        }

        // Async start conference
        Thread genRoomThread = new Thread(()->{
            startConferenceInternal(userId, roomName, token, callback);
        });
        genRoomThread.start();
    }

    private void startConferenceInternal(final String userId, final String roomName, final String token, final StartConferenceCallback callback) {
        // All three arguments are required. Any empty one reports errCode 0 on the UI thread, and
        // the SDK is never called.
        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(roomName) || TextUtils.isEmpty(token)){
            if(callback != null){
                this.mContext.runOnUiThread(() -> {
                    callback.onError("room name and room token cannot be empty", 0);
                });
            }

            Log.i(TAG, String.format("start conference fail: empty args: userId[%s] roomName[%s] token[%s]", userId, roomName, token));
            return;
        }

        // The SDK reports the outcome through this callback. The flag is updated first, then the
        // caller's callback is posted to the UI thread.
        mRTCStreamingManager.startConference(userId, roomName, token, new RTCStartConferenceCallback() {
            @Override
            public void onStartConferenceSuccess() {
                mIsConferenceStarted = true;

                if(callback != null){
                    QiniuConferenceHelper.this.mContext.runOnUiThread(() -> callback.onSuccess());
                }

                Log.i(TAG, String.format("start conference success userId[%s] roomName[%s] token[%s]", userId, roomName, token));
            }

            @Override
            public void onStartConferenceFailed(int errorCode) {
                mIsConferenceStarted = false;

                if(callback != null){
                    QiniuConferenceHelper.this.mContext.runOnUiThread(() -> callback.onError("start conference fail", errorCode));
                }

                Log.i(TAG,String.format("start conference fail userId[%s] roomName[%s] token[%s] errCode[%d]", userId, roomName, token, errorCode));
            }
        });
    }

    public void stopConference(){
        // Stopping when no conference was started does nothing.
        if(mIsConferenceStarted){
            mRTCStreamingManager.stopConference();
            mIsConferenceStarted = false;
        }
    }

    public boolean isConferenceStarted(){
        return mIsConferenceStarted;
    }

    private StreamingSessionListener mStreamingSessionListener = new StreamingSessionListener() {
        @Override
        public boolean onRecordAudioFailedHandled(int err) {
            return false;
        }

        @Override
        public boolean onRestartStreamingHandled(int err) {
            Log.d(TAG, "onRestartStreamingHandled, reconnect ...");
            // On a restart request the stream is started again, and the boolean from
            // startStreaming is returned as the handled result.
            return mRTCStreamingManager.startStreaming();
        }

        @Override
        public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
            return null;
        }

        @Override
        public int onPreviewFpsSelected(List<int[]> list) {
            return -1;
        }
    };

    /**
     * Role codes compared against mRole. In this class only MAIN_MC changes behaviour; VICE_MC and
     * AUDIENCE are treated alike.
     */
    public final class CONFERENCE_ROLE {
        public final static int MAIN_MC = 1;
        public final static int VICE_MC = 2;
        public final static int AUDIENCE = 3;
    }
}
