/*
 * An EditText with a right-side delete icon that clears the text when tapped near its right edge.
 * The icon is only drawn when the trimmed text is non-empty, but nothing here watches text
 * changes, so callers must call setEditTextDrawable after edits to keep it in step. The clearing
 * tap uses the stored icon size even while the icon is hidden, and only acts when empty_content is
 * true.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import os.xiehou360.im.mei.R;

public class MyEditText extends EditText {

    int[] location = new int[2];
    private Drawable dRight;
    private Rect rBounds;
    /**
     * Gates the tap-to-clear behavior; true by default.
     */
    private boolean empty_content = true;
    private Context context;

    public boolean isEmpty_content() {
        return empty_content;
    }

    public void setEmpty_content(boolean empty_content) {
        this.empty_content = empty_content;
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initEditText();
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initEditText();
    }

    public MyEditText(Context context) {
        super(context);
        this.context = context;
        initEditText();
    }

    private void initEditText() {
        // Bounds are set by hand because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, draws each drawable at its current bounds.
        dRight = context.getResources().getDrawable(R.drawable.btn_delete_input);
        dRight.setBounds(0, 0, dRight.getMinimumWidth(), dRight.getMinimumHeight());

        setEditTextDrawable();
    }

    public void setEditTextDrawable() {
        // 无内容时不显示删除图标
        if (getText().toString().trim().length() == 0) {
            setCompoundDrawables(null, null, null, null);

        } else {
            setCompoundDrawables(null, null, dRight, null);
        }
    }

    public void setEditTextDrawableGone() {
        setCompoundDrawables(null, null, null, null);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        dRight = null;
        rBounds = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (dRight != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                rBounds = dRight.getBounds();
                // The hit zone is three icon widths wide from the right edge: with a 600 px wide
                // field and a 40 px icon, any up beyond x = 480 clears the text. The event is then
                // turned into a cancel, so super does not treat it as a normal tap release.
                int x = (int) event.getX();

                if (location == null) {
                    this.getLocationInWindow(location);
                }

                // 点击右侧删除图标区域时清空内容
                if (x > this.getWidth() - rBounds.width() * 3 && empty_content) {
                    this.setText("");
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }

        // need to call super, so thinks like:
        // onLongClick, will still work fine.
        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // 记录右侧图标
        if (right != null) {
            // Keeps the last non-null right drawable. Hiding the icon with nulls leaves dRight
            // set, and a new right drawable changes the width of the hit zone.
            dRight = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);

    }
}
