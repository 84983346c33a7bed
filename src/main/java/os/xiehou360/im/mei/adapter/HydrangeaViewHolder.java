/*
 * Caches the child views of one hydrangea record row, stored as the row's tag by
 * HydrangeaBroadAdapter.
 */
package os.xiehou360.im.mei.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import os.xiehou360.im.mei.widget.UserNameTextView;

class HydrangeaViewHolder{
	ImageView head;
	UserNameTextView username;
	TextView age;
	ImageView status;
	TextView lasttime;
	TextView name;
}
