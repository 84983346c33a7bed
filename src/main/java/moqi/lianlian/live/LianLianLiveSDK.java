/*
 * Facade that ties microphone capture to the native streaming layer. The constructor makes the
 * audio parameters and one LiveStreamNative, prepare builds an AudioPusher that feeds captured PCM
 * into that same native object, and startPusher/stopPusher drive both sides together. prepare must
 * run before startPusher, stopPusher or relase, because audioPusher is only created there.
 */
package moqi.lianlian.live;

import moqi.lianlian.live.param.AudioParam;
import moqi.lianlian.live.pusher.AudioPusher;
import moqi.lianlian.live.pusher.VolumeValueImpl;
import moqi.suanguo.live.sdk.LiveStreamNative;

public class LianLianLiveSDK {
	private static final String TAG = "LianLianLiveSDK";
    
    private AudioParam audioParam;
    private AudioPusher audioPusher;
    private LiveStreamNative mNative;
    private VolumeValueImpl mVolumeImpl;
    
    //错误类型
  	public static final int LiveStateAudioCaptureErr    	= -101;
  	public static final int LiveStateAudioEncoderErr   	    = -102;
  	public static final int LiveStateStreamNetwrokErr   	= -104;
  	private LianLianLiveStateListener mListener;
  	
  	
    public LianLianLiveSDK() {
    	audioParam = new AudioParam();
    	mNative = new LiveStreamNative();
    }
  	
    public void setVolumeImpl(VolumeValueImpl impl){
    	mVolumeImpl = impl;
    }
    
    /**
     * The volume callback and listener are copied into the pusher here, so a setVolumeImpl made
     * after prepare never reaches it, while a later setLiveStateChangeListener still does.
     */
    public void prepare() {
    	audioPusher = new AudioPusher(audioParam, mNative);
    	audioPusher.setVolumeImpl(mVolumeImpl);
    	audioPusher.setLiveStateChangeListener(mListener);
    }
    
    public void startPusher(String url) {
    	audioPusher.startPusher();
    	mNative.startLive(url);
    }

	public void stopPusher() {
		audioPusher.stopPusher();
		mNative.stopLive();
	}
    
	public void relase() {
		stopPusher();
		audioPusher.setLiveStateChangeListener(null);
		mNative.setLiveStateChangeListener(null);
		audioPusher.release();
		mNative.release();
	}
    
	public void setLiveStateChangeListener(LianLianLiveStateListener listener) {
		mListener = listener;
		mNative.setLiveStateChangeListener(listener);
		if(audioPusher!=null) {
			audioPusher.setLiveStateChangeListener(listener);
		}
	}
}
