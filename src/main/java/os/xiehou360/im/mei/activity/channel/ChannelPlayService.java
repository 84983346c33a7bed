/*
 * Plays a channel's audio stream in a started background service with IjkAudioPlayer, retries
 * after playback errors, and mutes or unmutes on a broadcast. onStartCommand creates the player
 * once and starts a stream only when the "info" extra is non-empty and differs from the current
 * URL. The playing state is mirrored into the "isPlaying" user config. playError restarts the same
 * URL after each of the first nine errors; on the tenth it broadcasts an error and stops the
 * service. onDestroy unregisters the receiver and stops playback.
 */
package os.xiehou360.im.mei.activity.channel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.util.StringUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkAudioPlayer;
import tv.danmaku.ijk.media.widget.PlayErrorImpl;

public class ChannelPlayService extends Service implements PlayErrorImpl, IMediaPlayer.OnErrorListener, IBroadcastReceiveListener {
    private static final String TAG = "ChannelPlayService";


    private IjkAudioPlayer mAudioPlayer = null;
    private String mStreamUrl = "";
    private String mChannelId = "";
    private boolean mIsPlaying = false;
    /**
     * Counts errors since the last new stream, and is reset to 0 when a different URL starts.
     */
    private  int mCount = 0;
    private UserconfigShareprefence userconfigShareprefence;
    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "ServiceDemo onBind");
        // Returning null means binding is not supported; callers must use startService.
        return null;
    }

    @Override
    public void onCreate() {
        Log.v(TAG, "ServiceDemo onCreate");
        super.onCreate();

        /**
         * 注册广播(播放状态更新)
         *
         */
        mBaseReciver = new BaseReceiver(this, this);
        // Mute and unmute requests arrive on this action and are handled in onReceive.
        mBaseReciver.register(new String[]{
                "com.xiehou.channel.play.state.update"
        });

    }

    private BaseReceiver mBaseReciver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBaseReciver != null)
            unregisterReceiver(mBaseReciver);

        // 播放音乐的实体
        if (mIsPlaying) {
            // The player is only touched when a stream was started, so a service destroyed before
            // any successful start never reaches a null player.
            mAudioPlayer.stopPlayback();
            mAudioPlayer.release(true);
            mAudioPlayer.stopBackgroundPlay();
            mIsPlaying = false;
            userconfigShareprefence.setBooleanConfig("isPlaying",false);

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        userconfigShareprefence = new UserconfigShareprefence(this);
        if (mAudioPlayer == null) {
            mAudioPlayer = new IjkAudioPlayer(getApplicationContext());
        }

        String streamUrlTmp = null;
        if (intent != null) {
            streamUrlTmp = intent.getStringExtra("info");
            mChannelId = intent.getStringExtra("id");
        }
        Log.i(TAG, mStreamUrl + " -mStreamUrl : streamUrlTmp- " + streamUrlTmp);

        mAudioPlayer.setPlayErrorCallBack(this);

        // A repeat start with the same URL, or with a missing one, leaves the current stream
        // running untouched.
        if (!StringUtils.isEmpty(streamUrlTmp) && !mStreamUrl.equals(streamUrlTmp)) {
            mStreamUrl = streamUrlTmp;

            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.stopPlayback();
                mAudioPlayer.release(true);
                mAudioPlayer.stopBackgroundPlay();
            }
            mCount = 0;
            mAudioPlayer.setAudioPath(mStreamUrl, 1);

            mAudioPlayer.setChannelId(mChannelId);
            mAudioPlayer.setOnErrorListener(this);
            // Each new stream starts unmuted, which matches a state broadcast with a type other
            // than 0.
            mAudioPlayer.setAudioMute(0);
            mAudioPlayer.start();
            mIsPlaying = true;
            userconfigShareprefence.setBooleanConfig("isPlaying",true);
        }

        // Not recreated after the system kills it, so playback resumes only on a new start.
        return START_NOT_STICKY;
    }


    @Override
    public void playError() {
        // Example: errors 1 to 9 each restart the stored URL, and error 10 broadcasts the error
        // and calls stopSelf. Any later errors neither restart nor broadcast again.
        mCount++;

        mAudioPlayer.stopPlayback();
        mAudioPlayer.release(true);
        mAudioPlayer.stopBackgroundPlay();
        if(mCount< 10) {
            mAudioPlayer.setAudioPath(mStreamUrl, 1);
            mAudioPlayer.start();
            mIsPlaying = true;
            userconfigShareprefence.setBooleanConfig("isPlaying",true);
        }else if( mCount ==10){
            Intent intent = new Intent("com.xiehou360.play.audio.error");
            sendBroadcast(intent);
            stopSelf();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {

        // Returning false leaves the error unhandled here; restarts come only through playError.
        return false;
    }

    @Override
    public void onReceive(Intent intent) {
        String action = intent.getAction();
        if ("com.xiehou.channel.play.state.update".equals(action)) {
            int type= intent.getIntExtra("type",-1);

            // A type of 0 mutes the player, and any other value, including a missing extra read as
            // -1, unmutes it.
            if (type==0&&mAudioPlayer!=null){
                mAudioPlayer.setAudioMute(1);
            }else  if(mAudioPlayer!=null){
                mAudioPlayer.setAudioMute(0);
            }



        }
    }

}
