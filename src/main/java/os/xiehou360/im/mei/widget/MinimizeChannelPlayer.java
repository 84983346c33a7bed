/*
 * Shows a small now-playing bar for a channel. It binds to a MinimizeChannelData, registers itself
 * as that data's callback, and switches between a playing, a pending and an idle look based on the
 * play status. While playing, onTick pushes elapsed seconds, shown as hh:mm:ss in the status text,
 * and the avatar spins without end. The stop button stops ChannelPlayService if it is running,
 * then tells the owner through Callback.onStop. Callers must pair setChannelData with
 * removeDataCallback, because the data keeps calling this view until then.
 */
package os.xiehou360.im.mei.widget;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.ChannelPlayService;
import os.xiehou360.im.mei.activity.channel.MinimizeChannelData;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.live.CircleTransform;

public class MinimizeChannelPlayer extends RelativeLayout implements View.OnClickListener, MinimizeChannelData.Callback {
    public MinimizeChannelPlayer(Context context) {
        super(context);
        init();
    }

    public MinimizeChannelPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MinimizeChannelPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Lets the host react after the stop button is handled; onStop fires after the stop attempt
     * whether or not the service was running.
     */
    public interface Callback {

        public void onStop();
    }

    private Callback callback;

    private MinimizeChannelData mData;
    private ImageView mAvatar;
    private TextView mMcTv;
    private TextView mStatusTv;
    private ObjectAnimator animator;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Undoes the addCallback done in setChannelData; without it the data object keeps calling this
     * view after it leaves the screen. Does nothing when no data was ever set.
     */
    public void removeDataCallback() {
        if (mData != null) {
            mData.removeCallback(this);
        }
    }

    /**
     * A null argument is ignored and the previous data stays bound. The current status is applied
     * right away, so the view is correct before the first status change arrives: 1 goes to the
     * playing look, 2 to pending, and any other value to idle.
     */
    public void setChannelData(MinimizeChannelData data) {
        if (data != null) {
            this.mData = data;
            mData.addCallback(this);
            MinimizeChannelData.PlayStatus playStatus = mData.getPlayStatus();
            if (playStatus.status == 1) {
                setPlaying();
            } else if (playStatus.status == 2) {
                setPending();
            } else {
                setNotPlaying();
            }
        }
    }

    /**
     * Leaves the status text as it is; onTick replaces it with the elapsed time.
     */
    private void setPlaying() {
        mMcTv.setText(mData.getMcName());
        setAvatar(mData.getMcAvatar());

        animator.start();
    }

    private void setPending() {
        // Shows a fixed status text and stops the spin, keeping the last name and avatar on
        // screen.
        mStatusTv.setText("\u8fde\u63a5\u4e2d");
        animator.cancel();
    }

    private void setNotPlaying() {
        mAvatar.setImageDrawable(null);
        mMcTv.setText("");
        mStatusTv.setText(R.string.channel_upplaying);

        animator.cancel();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_channel_minimize, this, true);
        mAvatar = (ImageView) findViewById(R.id.min_channel_avatar_iv);

        ImageView mStopBtn = (ImageView) findViewById(R.id.min_channel_stop_iv);
        mStopBtn.setOnClickListener(this);
        mMcTv = (TextView) findViewById(R.id.min_channel_mc_tv);
        mStatusTv = (TextView) findViewById(R.id.min_channel_status_tv);

        // 直播头像动画
        animator = ObjectAnimator.ofFloat(mAvatar, "rotation", 0, 360);
        // One full 0-to-360 turn every 8000 ms at constant speed, repeated without end (-1), so
        // the avatar spins until setPending or setNotPlaying cancels it.
        animator.setDuration(8000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(-1);
    }

    private boolean isPlaying() {
        // Matches the running service by its fully qualified class name, so this string has to
        // follow any rename or move of ChannelPlayService.
        return Commtool.isServiceWork(getContext(), "os.xiehou360.im.mei.activity.channel.ChannelPlayService");
    }

    private void stopPlay() {
        if (isPlaying()) {
            Intent intent_play = new Intent(getContext(), ChannelPlayService.class);
            getContext().stopService(intent_play);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.min_channel_stop_iv:
                stopPlay();
                if (callback != null) {
                    callback.onStop();
                }
                break;
        }
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 gives "07"; other values, including negatives and
     * values of 100 or more, are printed as they are.
     */
    private String unitFormat(int value) {
        String retStr = "";
        if (value >= 0 && value < 10) {
            retStr = "0" + Integer.toString(value);
        } else {
            retStr = "" + value;
        }
        return retStr;
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds. Under one hour the hour part is
     * fixed at "00", so 125 gives "00:02:05". From one hour on, 3725 gives minute 62, then hour 1,
     * minute 2 and second 3725 - 3600 - 120 = 5, shown as "01:02:05".
     */
    private void setPlayingTime(int upTime) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        minute = upTime / 60;
        if (minute < 60) {
            second = upTime % 60;
            timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
        } else {
            hour = minute / 60;
            minute = minute % 60;
            second = upTime - hour * 3600 - minute * 60;
            timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
        }
        mStatusTv.setText(timeStr);
    }

    private void setAvatar(String url) {
        Glide.with(getContext())
                .load(url)
                .transform(new CircleTransform(getContext()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mAvatar);
    }

    /**
     * Both data callbacks cast the context to Activity and post to its UI thread, so this view
     * must be created with an Activity context; the callbacks themselves may then arrive on any
     * thread.
     */
    @Override
    public void onTick(final int upTime) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPlayingTime(upTime);
            }
        });
    }

    @Override
    public void onStatusChanged(final MinimizeChannelData.PlayStatus playStatus) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same status mapping as setChannelData, run on the UI thread.
                if (playStatus.status == 1) {
                    setPlaying();
                } else if (playStatus.status == 2) {
                    setPending();
                } else {
                    setNotPlaying();
                }
            }
        });
    }
}
