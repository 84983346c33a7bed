package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;

/**
 * 我的 PK 照片：每行照片、参加的日期、颜值分、击败的百分比；点一行打开那张照片的 PK 信息（PKToastInfoActivity，类型 2）。
 */
public class PkMineAdapter extends BaseAdapter implements View.OnClickListener {
	private Activity activity;
	private int picSize;
	private List<JSONObject> items = new ArrayList<JSONObject>();

	public PkMineAdapter(Activity activity, int screenWidth) {
		this.activity = activity;
		this.picSize = screenWidth / 4;
	}

	public void setData(List<JSONObject> list, boolean append) {
		if (!append) {
			items.clear();
		}
		items.addAll(list);
		notifyDataSetChanged();
	}

	/** 删掉 id 为这个的照片 */
	public void removeItem(int id) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).optInt("id") == id) {
				items.remove(i);
				notifyDataSetChanged();
				return;
			}
		}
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
			convertView.setOnClickListener(this);
		}
		JSONObject item = items.get(position);
		convertView.setTag(item);
		((TextView) convertView.findViewById(R.id.tv_rank)).setText(item.optString("beatPercent") + "%");
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.has("time")
				? new SimpleDateFormat("yyyy-MM-dd").format(new Date(item.optLong("time"))) : "");
		((TextView) convertView.findViewById(R.id.tv_score)).setText(item.optString("score"));
		ImageLoader.getInstance(activity).display(item.optString("pic"),
				(ImageView) convertView.findViewById(R.id.iv_pic), R.drawable.img_default_for_pk);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		JSONObject item = (JSONObject) v.getTag();
		Intent intent = new Intent(activity, PKToastInfoActivity.class);
		intent.putExtra("id", item.optString("id"));
		intent.putExtra("info", item.optString("pic"));
		intent.putExtra("type", 2);
		activity.startActivity(intent);
	}
}
