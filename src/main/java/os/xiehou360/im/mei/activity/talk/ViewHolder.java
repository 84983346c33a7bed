/*
 * Holds the views of one tag row: name, join count, delete control and two dividers.
 */
package os.xiehou360.im.mei.activity.talk;

import android.view.View;
import android.widget.TextView;

class ViewHolder {
	TextView tagName; //用户创建的标签
	TextView joinNum; 
	TextView canDelete;
	View diver;
	View diver1;
}
