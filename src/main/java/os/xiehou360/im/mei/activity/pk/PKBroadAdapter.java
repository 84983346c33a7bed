/*
 * Ranking-list variant of PkPhotoAdapter: the rank column shows the 1-based row number, the name
 * column shows the nickname, and the gender is passed to the info page.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * 颜值榜的列表：每行名次、照片、昵称、颜值分；点一行打开那张照片的 PK 信息（PKToastInfoActivity，类型 1）。
 */
public class PKBroadAdapter extends PkPhotoAdapter {
	private int gender;

	public PKBroadAdapter(Activity activity, int screenWidth) {
		// Pictures are one fifth of the screen width; type 1 is the type the info page receives
		// for the ranking list.
		super(activity, screenWidth / 5, 1);
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	@Override
	protected void showRow(TextView rank, TextView name, int position, JSONObject item) {
		rank.setText(String.valueOf(position + 1));
		name.setText(item.optString("nick"));
	}

	@Override
	protected void putExtras(Intent intent) {
		// Gender is 0 until setGender is called; this runs after the base extras have been added.
		intent.putExtra("other_msg", gender);
	}
}
