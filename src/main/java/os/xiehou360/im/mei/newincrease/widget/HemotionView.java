/*
 * Plays a timed sequence of images in a single ImageView, then shows a final image for a set time
 * and hides the view. startAnimation schedules every frame up front as delayed Handler messages.
 * Message 1 loads an image URL with Glide, and message 2 clears the image and hides the view. Each
 * new start first removes frames still pending, and stopAnimation drops every pending message.
 */
package os.xiehou360.im.mei.newincrease.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import os.xiehou360.im.mei.R;

public class HemotionView extends LinearLayout {

    private final Context mContext;
    private ImageView iv_hemotion;
    private Handler handler;


    public HemotionView(Context context) {
        super(context);
        this.mContext = context;
        init(context);
    }

    public HemotionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.include_hemotion_view, this);
        initWidget();

        initHandler();
    }

    @SuppressLint("HandlerLeak") private void initHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // msg.obj holds the image URL, which is loaded with every form cached on
                        // disk.
                        String img = (String) msg.obj;
                        Glide.with(mContext).load(img).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_hemotion);
                        break;
                    case 2:
                        // The image is cleared before hiding, so the old frame is not left in the
                        // view.
                        iv_hemotion.setImageDrawable(null);
                        setVisibility(GONE);
                        break;
                }
            }
        };
    }

    private void initWidget() {
        iv_hemotion = (ImageView) findViewById(R.id.iv_hemotion);
    }

    /**
     * Frame j of round i is posted at (i * imgs.length + j) * poll ms. For three images, 2 rounds
     * and pollSeconds 0.5, poll is 500, so the frames land at 0, 500 … 2500 ms and term at
     * (3*2+1)*500 = 3500 ms. The view hides termSecond seconds after that, and a fractional poll
     * is truncated, so 0.2505 s gives 250 ms.
     */
    public void startAnimation(String imgs[],int round, double pollSeconds,String term,int termSecond) {
        // Clears frames from any earlier call so two sequences do not interleave.
        handler.removeMessages(1);
        handler.removeMessages(2);
        int poll = (int) (pollSeconds * 1000);
        int termMillis = termSecond * 1000;
        for (int i = 0; i < round; i ++) {
            for (int j = 0; j < imgs.length; j++){
                Message msg = new Message();
                msg.what = 1;
                msg.obj = imgs[j];
                handler.sendMessageDelayed(msg,(i * imgs.length + j) * poll);
            }
        }
        Message msg = new Message();
        msg.what = 1;
        msg.obj = term;
        handler.sendMessageDelayed(msg,(imgs.length * round + 1) * poll);
        handler.sendEmptyMessageDelayed(2,(imgs.length * round + 1) * poll + termMillis);
    }

    /**
     * Cancels every scheduled frame and the hide message; the current image and visibility stay as
     * they are.
     */
    public void stopAnimation() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

}
