/*
 * Plain holder of public widget references with no logic; every field stays null until a caller
 * assigns it.
 */
package os.xiehou360.im.mei.data;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ManitoViewHolder
{
	public RelativeLayout allRl;
	public ImageView img, iv;
	public TextView info1, info2, btn,viewFlag;
	public LinearLayout all;
}
