/*
 * Caches the views of one secret row: its layout, head image and four text views.
 */
package os.xiehou360.im.mei.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class SecretViewHolder {

	RelativeLayout rlSecret;

	ImageView ivSecretHead;

	TextView tvSecretAll;

	TextView tvSecretTit;
	TextView tvSecretNotice;
	TextView tvSecretName;
}
