/*
 * Holds the views of one broadcast list row, so an adapter can reuse them without looking them up
 * again.
 */
package os.xiehou360.im.mei.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class BroadViewHolder {
	TextView tvBroadTit;
	ImageView ivBroadHead;
	TextView tvBroadName;
	TextView tvBroadScore;
	RelativeLayout rlBroad;
	TextView tvBroad;
	TextView tvBroadAll;
}
