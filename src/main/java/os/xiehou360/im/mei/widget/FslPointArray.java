/*
 * A row of six indicator dots inflated from a layout, all hidden at first. setTotal shows the
 * first total dots, clamped to 1 to 6, and selects the first one. setNowIndex moves the selected
 * image within the shown range. Both setters share index and total.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import os.xiehou360.im.mei.R;

public class FslPointArray extends LinearLayout {

	private int[] pointIds;
	private ImageView[] points;

	private int index;
	private int total;

	public FslPointArray(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater
				.from(context)
				.inflate(R.layout.widget_fslpoint_array,
						this);
		initPoints();
	}

	private void initPoints() {
		pointIds = new int[] {
				R.id.point_1,
				R.id.point_2,
				R.id.point_3,
				R.id.point_4,
				R.id.point_5,
				R.id.point_6
		};

		points = new ImageView[6];

		for (int i = 0; i < 6; i++) {
			points[i] = (ImageView) this
					.findViewById(pointIds[i]);
			points[i].setVisibility(View.GONE);
		}
	}

	public void setNowIndex(int index) {
		// Clamps into 0 to total - 1, so total 4 turns index 9 into 3. Before setTotal, total is
		// 0, which gives -1 and then 0.
		if (index > this.total - 1) {
			index = this.total - 1;
		}
		if (index < 0) {
			index = 0;
		}

		// The old dot is cleared before the new one is set, so passing the current index leaves it
		// selected.
		points[this.index].setImageResource(R.drawable.icon_unselect_16);
		points[index].setImageResource(R.drawable.icon_select_16);
		this.index = index;
	}

	public void setTotal(int total) {
		// For example, 9 becomes 6 and 0 becomes 1.
		if (total > 6) {
			total = 6;
		}
		if (total < 1) {
			total = 1;
		}

		this.total = total;

		for (int i = 0; i < total; i++) {
			points[i].setVisibility(View.VISIBLE);
			points[i].setImageResource(R.drawable.icon_unselect_16);
		}

		for (int i = total; i < 6; i++) {
			points[i].setVisibility(View.GONE);
		}

		// Selection returns to the first dot, and the loop above has already reset the others.
		this.index = 0;
		points[0].setImageResource(R.drawable.icon_select_16);

	}
}
