/*
 * Base for pushers that holds the shared native streamer, the running flag subclasses set and
 * check, and the state listener, while subclasses supply start, stop and release.
 */
package moqi.lianlian.live.pusher;

import moqi.lianlian.live.LianLianLiveStateListener;
import moqi.suanguo.live.sdk.LiveStreamNative;

public abstract class PusherInterface {
	protected boolean mPusherRuning;
    protected LiveStreamNative mNative;
    
    protected LianLianLiveStateListener mListener;
    
    public PusherInterface(LiveStreamNative pusherNative) {
        this.mNative = pusherNative;
    }
    
    public  void setLiveStateChangeListener(LianLianLiveStateListener listener) {
    	mListener = listener;
    }

    public abstract void startPusher();

    public abstract void stopPusher();

    public abstract void release();


}
