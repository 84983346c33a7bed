package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;

/**
 * 颜值榜的列表：每行名次、照片、昵称、颜值分；点一行打开那张照片的 PK 信息（PKToastInfoActivity，类型 1）。
 */
public class PKBroadAdapter extends BaseAdapter implements View.OnClickListener {
	private Activity activity;
	private int picSize;
	private int gender;
	private List<JSONObject> items = new ArrayList<JSONObject>();

	public PKBroadAdapter(Activity activity, int screenWidth) {
		this.activity = activity;
		this.picSize = screenWidth / 5;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/** 第一页换掉原来的，后面的页接在后面 */
	public void setData(List<JSONObject> list, boolean append) {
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
			convertView.setOnClickListener(this);
		}
		JSONObject item = items.get(position);
		convertView.setTag(item);
		((TextView) convertView.findViewById(R.id.tv_rank)).setText(String.valueOf(position + 1));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.optString("nick"));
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
		intent.putExtra("type", 1);
		intent.putExtra("other_msg", gender);
		activity.startActivity(intent);
	}
}
