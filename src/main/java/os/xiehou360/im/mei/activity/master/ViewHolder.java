/*
 * Holds the child views of one recommendation row, looked up once at inflation and kept in the
 * row's tag so recycled rows skip findViewById.
 */
package os.xiehou360.im.mei.activity.master;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import os.xiehou360.im.mei.widget.UserNameTextView;

class ViewHolder {
	ImageView head_img, img_head_decoration;
	ImageView auth_img;
	UserNameTextView username_tv;
	ImageView ic_viptype;
	TextView title_tv;
	TextView lasttime_tv;
	TextView age_tv;
	TextView content_tv;
	View line_view1;
	View line_view2;
	Button btnMasker;
}
