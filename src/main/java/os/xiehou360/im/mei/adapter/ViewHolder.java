/*
 * Holds one row's name, image, button text and divider views.
 */
package os.xiehou360.im.mei.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

		TextView name;
		ImageView img;
		TextView btn;
		View split;

	}
