/*
 * Holds one row's head image, name and notice text views for reuse.
 */
package os.xiehou360.im.mei.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class WealViewHolder {

    ImageView ivWealHead;
    TextView tvWealName;
    TextView tvWealNotice;

}
