/*
 * Holds the views of one famous-ranking row, looked up once when the row is inflated: a top strip
 * of two tiles with rank badges, and a bottom strip of three tiles, each with an image, a rank
 * number and a name.
 */
package os.xiehou360.im.mei.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class RankFamousHolder {
	LinearLayout llTop;
	LinearLayout llBottom;
	FrameLayout flLeft;
	FrameLayout flRight;
	FrameLayout flLeftBottom;
	FrameLayout flRightBottom;
	FrameLayout flMidBottom;

	ImageView ivLeft;
	ImageView ivRight;
	ImageView ivLeftBottom;
	ImageView ivMidBottom;
	ImageView ivRightBottom;
	ImageView ivTopLeftTop;
	ImageView ivTopRightTop;

	TextView tvLeftNo;
	TextView tvLeftName;
	TextView tvRightNo;
	TextView tvRightName;
	TextView tvLeftNoBottom;
	TextView tvLeftNameBottom;
	TextView tvMidNoBottom;
	TextView tvMidNameBottom;
	TextView tvRightNoBottom;
	TextView tvRightNameBottom;
}
