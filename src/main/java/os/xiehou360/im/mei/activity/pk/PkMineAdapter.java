/*
 * My PK variant of PkPhotoAdapter. The rank column shows the beat percentage, the name column
 * shows the date the photo joined, and removeItem drops a row after a deletion broadcast.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 我的 PK 照片：每行照片、参加的日期、颜值分、击败的百分比；点一行打开那张照片的 PK 信息（PKToastInfoActivity，类型 2）。
 */
public class PkMineAdapter extends PkPhotoAdapter {

	public PkMineAdapter(Activity activity, int screenWidth) {
		super(activity, screenWidth / 4, 2);
	}

	/** 删掉 id 为这个的照片 */
	public void removeItem(int id) {
		// Only the first row whose id matches is removed, and the list is redrawn only when a row
		// was found; an unknown id changes nothing.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).optInt("id") == id) {
				items.remove(i);
				notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	protected void showRow(TextView rank, TextView name, int position, JSONObject item) {
		// A missing beatPercent leaves just the % sign; time is read as milliseconds and formatted
		// in the device's default time zone, for example 2015-06-01.
		rank.setText(item.optString("beatPercent") + "%");
		name.setText(item.has("time") ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(item.optLong("time"))) : "");
	}
}
