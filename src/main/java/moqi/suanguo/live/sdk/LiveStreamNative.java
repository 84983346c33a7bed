/*
 * Java side of the native streaming library. Start, stop, release, audio options and captured PCM
 * go to native methods, while the onPost methods pass error, state, bitrate and speed values to
 * the listener when one is set.
 */
package moqi.suanguo.live.sdk;

import android.util.Log;

import moqi.lianlian.live.LianLianLiveStateListener;

public class LiveStreamNative {
    static {
        // A failed load is only printed, so the class still loads and any native method called
        // later throws UnsatisfiedLinkError.
        try {
        	System.loadLibrary("lianlianlive");
        } catch (UnsatisfiedLinkError e) {
        	System.err.println("WARNING: Could not load <lianlianlive> library!");
        }
    }
    
    private LianLianLiveStateListener mListener;

    public void setLiveStateChangeListener(LianLianLiveStateListener listener) {
    	mListener = listener;
    }
    
    public native boolean startLive(String liveUrl);

    public native void stopLive();

    public native void release();

    public native void setAudioOptions(int sampleRate, int channel);

    public native int getInputSamples();
    
    public native void onCaptureAudio(byte[] buffer, int length);

    public void onPostNativeError(int errCode) {
    	Log.d("LiveStreamNative", errCode+"");
    	if(mListener!=null) {
            mListener.onErrorPusher(errCode);
        }
    }
    
    public void onPostNativeState(int state) {
    	if (mListener == null) {
    		return;
    	}
    	// State 100 maps to start and 101 to stop, and any other value is ignored.
    	if (state == 100) {
    		mListener.onStartPusher();
    	} else if (state == 101){
    		mListener.onStopPusher();
    	}
    }
    
    public void onPostNativeRealtimeBitrate(int bitrate) {
    	if (mListener != null) {
    		mListener.onRealtimeBitrate(bitrate);
    	}
    }
    
    public void onPostNativeRealtimeSpeed(int speed) {
    	if (mListener != null) {
    		mListener.onRealtimeSpeed(speed);
    	}
    }
}
