/*
 * A TextView whose String overload of setText passes the text through FaceUtil.addSmileySpans
 * before showing it.
 */
package os.xiehou360.im.mei.newincrease.widget.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import os.xiehou360.im.mei.utils.FaceUtil;

@SuppressLint("AppCompatCustomView")
public class FaceTextview extends TextView{

    private final FaceUtil faceUtil;

    public FaceTextview(Context context) {
        this(context, null);
    }

    public FaceTextview(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        faceUtil = new FaceUtil(context);
    }

    /**
     * Java picks this overload only when the argument's static type is String; a CharSequence
     * argument goes to TextView's own setText and skips the conversion.
     */
    public void setText(String text) {
        setText(faceUtil.addSmileySpans(text));
    }
}
