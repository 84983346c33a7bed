/*
 * Adapter for the PK reminder list. It reuses the photo-list row layout, hiding the rank and the
 * picture, and fills the name and score columns with each PushMessage's content and time.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.elderen.client.PushMessage;
import os.xiehou360.im.mei.R;

/**
 * PK 提醒消息列表：每行内容和时间。
 */
public class PkMessageAdapter extends BaseAdapter {
	private Activity activity;
	private List items = new ArrayList();

	public PkMessageAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setData(List list) {
		// The caller's list is kept as it is, not copied, so it must not be null and its elements
		// must be PushMessage objects.
		items = list;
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
			// 提醒没有名次和照片：只留内容和时间
			convertView.findViewById(R.id.tv_rank).setVisibility(View.GONE);
			// The views are hidden only when the row is inflated; recycled rows keep them hidden
			// because this adapter never shows them again.
			convertView.findViewById(R.id.iv_pic).setVisibility(View.GONE);
		}
		// The cast fails if the list contains anything other than PushMessage.
		PushMessage message = (PushMessage) items.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(message.getContent());
		((TextView) convertView.findViewById(R.id.tv_score)).setText(message.getTime());
		return convertView;
	}
}
