/*
 * Lays out a fixed band of four 28 dp rows, and each added message becomes its own TextView on a
 * random row. The view starts just past the right edge and animates left until it is fully past
 * the left edge, then removes itself. Several messages can therefore move at once, possibly on the
 * same row.
 */
package os.xiehou360.im.mei.newincrease.widget.channel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.text.Html;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

import os.xiehou360.im.mei.newincrease.entity.BroadcastMsgItemEntity;

/**
 * 弹幕：每条消息从右边进入、在随机的一行上向左飘过，飘出后移除。
 */
public class ChannelBarrageView extends RelativeLayout {

    private static final int LINES = 4;
    private static final int DURATION = 6000;

    private Random random = new Random();
    private int lineHeight;

    public ChannelBarrageView(Activity activity) {
        super(activity);
        lineHeight = (int) (28 * activity.getResources().getDisplayMetrics().density);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, lineHeight * LINES));
    }

    public void addData(BroadcastMsgItemEntity msg) {
        if (msg == null) {
            return;
        }
        final TextView textView = new TextView(getContext());
        String name = msg.getUser() != null ? msg.getUser().getName() + "：" : "";
        textView.setText(Html.fromHtml(name + (msg.getMsg() != null && msg.getMsg().getContent() != null ? msg.getMsg().getContent() : "")));
        textView.setTextColor(0xffffffff);
        textView.setShadowLayer(2, 1, 1, 0xff000000);
        textView.setSingleLine(true);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Random row from 0 to 3. Rows are not tracked, so messages can overlap.
        params.topMargin = random.nextInt(LINES) * lineHeight;
        addView(textView, params);
        // Before the first layout getWidth() is 0, so the screen width is used instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // Measured here because the new view has not been laid out yet, and its width decides how
        // far it must travel.
        textView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        textView.setTranslationX(width);
        // The duration is fixed at 6 s for a distance of width plus text width, so longer text
        // moves faster: 1080 + 300 px gives 230 px/s.
        textView.animate().translationX(-textView.getMeasuredWidth()).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(textView);
                    }
                }).start();
    }
}
