/*
 * Caches the views of one charm point leaderboard row, so CharmPointAdapter looks them up once per
 * inflated row and reuses them through the view tag.
 */
package os.xiehou360.im.mei.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import os.xiehou360.im.mei.widget.UserNameTextView;

class CharmPointHolder{
	TextView pointNo;
	UserNameTextView username;
	ImageView head;
	TextView age;
	ImageView vip;
	TextView point;
	ImageView ivHot;
	View view1,view2;
}
