/*
 * After normal layout, repositions the first two children. The first becomes a square, inset by 1
 * px, that spans the layout's width. The second is shifted down by the width the first gained. The
 * first child's width and the second child's rectangle are captured once from an early pass and
 * reused afterwards.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FslLinearLyout extends LinearLayout {

	int firstChildWidth = 0;
	Rect childRect;

	public FslLinearLyout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		View firstChild = this.getChildAt(0);

		if (firstChild != null) {
			// The width is captured only while it is 0, so later passes keep the original width.
			if (firstChildWidth == 0) {
				firstChildWidth = firstChild.getWidth();
			}

			// diff is the extra room beyond the captured width plus a 2 px border. Width 300 with
			// a 200 px child gives diff 98, and the square spans 1 to 299.
			int diff = (r - l) - firstChildWidth - 2;
			firstChild.layout(1, 1, firstChildWidth + 1 + diff, firstChildWidth + 1 + diff);
		}

		View secondChild = this.getChildAt(1);

		if (secondChild != null) {
			// The rectangle is captured again while its right edge is 0, for example before the
			// child has a size.
			if (childRect == null || childRect.right == 0) {
				childRect = new Rect();
				childRect.left = (int) secondChild.getX();
				childRect.top = (int) secondChild.getY();
				childRect.right = childRect.left + secondChild.getWidth();
				childRect.bottom = childRect.top + secondChild.getHeight();
			}

			int diff = (r - l) - firstChildWidth - 2;

			// The square grew taller by diff, so the second child moves down by the same amount.
			secondChild.layout(childRect.left, childRect.top + diff, childRect.right, childRect.bottom + diff);
		}

	}

}
