/*
 * Base adapter for lists of PK photos. Subclasses fill the rank and name columns and may add
 * intent extras; the base class shows the score and picture and handles clicks. Rows are JSON
 * objects, and setData either replaces them or appends a page. A click opens PKToastInfoActivity
 * with the row's id, picture, and type.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;

/**
 * PK 照片的列表（item_pk_rank，PKBroadAdapter、PkMineAdapter）：每行照片和颜值分，名次、名字两栏由 showRow 填；
 * 点一行打开那张照片的 PK 信息（PKToastInfoActivity，类型 type）。
 */
public abstract class PkPhotoAdapter extends BaseAdapter implements View.OnClickListener {
	protected Activity activity;
	/**
	 * Side length in pixels of the square picture in each row, fixed by the subclass.
	 */
	private int picSize;
	private final int type;
	protected List<JSONObject> items = new ArrayList<JSONObject>();

	PkPhotoAdapter(Activity activity, int picSize, int type) {
		this.activity = activity;
		this.picSize = picSize;
		this.type = type;
	}

	/** 填这一行的 tv_rank 和 tv_name */
	protected abstract void showRow(TextView rank, TextView name, int position, JSONObject item);

	/** 第一页换掉原来的，后面的页接在后面 */
	public void setData(List<JSONObject> list, boolean append) {
		// Page 1 replaces the rows and later pages are appended, so a refresh never duplicates
		// rows.
		if (!append) {
			items.clear();
		}
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_pk_rank, parent, false);
			convertView.findViewById(R.id.iv_pic).setLayoutParams(new android.widget.LinearLayout.LayoutParams(picSize, picSize));
			// The click listener is set once, when the row is inflated; recycled rows keep it.
			convertView.setOnClickListener(this);
		}
		JSONObject item = items.get(position);
		// The tag is set again on every bind, so a click on a recycled row opens the item now
		// shown in it, not the one it showed before.
		convertView.setTag(item);
		showRow((TextView) convertView.findViewById(R.id.tv_rank), (TextView) convertView.findViewById(R.id.tv_name),
				position, item);
		((TextView) convertView.findViewById(R.id.tv_score)).setText(item.optString("score"));
		ImageLoader.getInstance(activity).display(item.optString("pic"),
				(ImageView) convertView.findViewById(R.id.iv_pic), R.drawable.img_default_for_pk);
		return convertView;
	}

	/** 打开 PKToastInfoActivity 的 intent 里另加的 */
	protected void putExtras(Intent intent) {
	}

	@Override
	public void onClick(View v) {
		JSONObject item = (JSONObject) v.getTag();
		Intent intent = new Intent(activity, PKToastInfoActivity.class);
		intent.putExtra("id", item.optString("id"));
		intent.putExtra("info", item.optString("pic"));
		intent.putExtra("type", type);
		// Subclass extras are added last, so a subclass can overwrite a base key such as type.
		putExtras(intent);
		activity.startActivity(intent);
	}
}
