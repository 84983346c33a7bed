/*
 * A ViewGroup whose first child is pinned to the bottom-right corner as the toggle button, while
 * the other children are placed on a quarter circle around the button's center. Layout always puts
 * each item at its open position. Closing hides the items and translates them back onto the
 * button; opening animates that translation back to zero. mCurrentStatus starts as CLOSE and
 * changes only in toggleMenu(), which does nothing until the first layout has found the button.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 弧形菜单：第一个子控件是主按钮（右下角），其余是菜单项。点主按钮或toggleMenu在展开与收起之间切换，
 * 展开时菜单项沿四分之一圆弧排开；点中菜单项回调OnMenuItemClickListener（pos从1起）并收起。
 */
public class ArcMenu extends ViewGroup implements View.OnClickListener {

	private ArcMenuStatus mCurrentStatus = ArcMenuStatus.CLOSE;
	private int mRadius;
	private View mCButton;
	private OnMenuItemClickListener mMenuItemClickListener;

	public interface OnMenuItemClickListener {
		void onClick(View view, int pos);
	}

	public ArcMenu(Context context) {
		this(context, null);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Arc radius of 100 dp in pixels, for example 200 px at density 2.0.
		mRadius = (int) (100 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuItemClickListener = listener;
	}

	public ArcMenuStatus getmCurrentStatus() {
		return mCurrentStatus;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
		// The group itself takes its size from the measure specs, not from its children.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() == 0) {
			return;
		}
		mCButton = getChildAt(0);
		// Click listeners are reattached on every layout pass.
		mCButton.setOnClickListener(this);
		int cw = mCButton.getMeasuredWidth();
		int ch = mCButton.getMeasuredHeight();
		int cl = getMeasuredWidth() - cw;
		int ct = getMeasuredHeight() - ch;
		mCButton.layout(cl, ct, cl + cw, ct + ch);
		int count = getChildCount() - 1;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i + 1);
			// Items are spread evenly from 0 to π/2. With 3 items the angles are 0, π/4 and π/2; a
			// single item gets angle 0.
			double angle = count > 1 ? Math.PI / 2 / (count - 1) * i : 0;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// sin moves the item left and cos moves it up from the button's center, so angle 0 is
			// straight above and π/2 is straight left. For example, at π/4 with a 200 px radius
			// both offsets are 141 px.
			int left = cl + cw / 2 - (int) (mRadius * Math.sin(angle)) - w / 2;
			int top = ct + ch / 2 - (int) (mRadius * Math.cos(angle)) - h / 2;
			child.layout(left, top, left + w, top + h);
			// Keeps items hidden when a layout pass runs while the menu is closed.
			if (mCurrentStatus == ArcMenuStatus.CLOSE) {
				child.setVisibility(View.GONE);
			}
			final int pos = i + 1;
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mMenuItemClickListener != null) {
						mMenuItemClickListener.onClick(child, pos);
					}
					// Picking an item also toggles the menu closed.
					toggleMenu(300);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		toggleMenu(300);
	}

	/** 展开或收起菜单，duration为动画时长（毫秒） */
	public void toggleMenu(int duration) {
		if (mCButton == null) {
			return;
		}
		// The new state is set before any animation starts, so getmCurrentStatus() reports the
		// target state while the animation runs.
		boolean open = mCurrentStatus == ArcMenuStatus.CLOSE;
		mCurrentStatus = open ? ArcMenuStatus.OPEN : ArcMenuStatus.CLOSE;
		// The button turns to 45 degrees when opening and back to 0 when closing.
		mCButton.animate().rotation(open ? 45 : 0).setDuration(duration).start();
		float cx = mCButton.getLeft() + mCButton.getWidth() / 2f;
		float cy = mCButton.getTop() + mCButton.getHeight() / 2f;
		for (int i = 1; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			// The offset from the item's laid-out center to the button's center; translating by it
			// puts the item on top of the button.
			float dx = cx - (child.getLeft() + child.getWidth() / 2f);
			float dy = cy - (child.getTop() + child.getHeight() / 2f);
			if (open) {
				child.setVisibility(View.VISIBLE);
				// Each item starts on the button and slides out to its arc position.
				child.setTranslationX(dx);
				child.setTranslationY(dy);
				child.animate().translationX(0).translationY(0).setDuration(duration).start();
			} else {
				// Each item slides back onto the button and is hidden only afterwards, so it stays
				// visible during the slide.
				child.animate().translationX(dx).translationY(dy).setDuration(duration).withEndAction(new Runnable() {
					@Override
					public void run() {
						child.setVisibility(View.GONE);
					}
				}).start();
			}
		}
	}
}
