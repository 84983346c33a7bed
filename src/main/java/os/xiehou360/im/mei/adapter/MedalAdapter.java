/*
 * Grid of medals on the shared grid cell layout. Each cell loads either the earned image or the
 * grey image of its medal, and shows the medal name only when the adapter was built with showName.
 * getItem is narrowed to MedalInfo, so callers get a medal without a cast.
 */
package os.xiehou360.im.mei.adapter;

import java.util.List;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.MedalInfo;

import os.xiehou360.im.mei.R;

/**
 * 个人资料的勋章格子：勋章图（未获得的用灰图）和勋章名
 */
public class MedalAdapter extends BaseAdapter {
	private List<MedalInfo> medalInfos;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/** 是否显示勋章名 */
	private boolean showName;

	public MedalAdapter(Activity activity, List<MedalInfo> medalInfos, boolean showName) {
		this.medalInfos = medalInfos;
		this.showName = showName;
		this.inflater = LayoutInflater.from(activity);
		this.imageLoader = ImageLoader.getInstance(activity);
	}

	@Override
	public int getCount() {
		// A null list gives zero cells.
		return medalInfos == null ? 0 : medalInfos.size();
	}

	@Override
	public MedalInfo getItem(int position) {
		return medalInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item, null);
		}
		MedalInfo medal = medalInfos.get(position);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		// 状态为1表示已获得
		imageLoader.download(medal.getMedalStatu() == 1 ? medal.getMedalImage() : medal.getMedalImage_gray(), imageView, R.drawable.commhead);
		textView.setText(medal.getMedalName());
		// The text is set even when it is hidden, and visibility is set on every call so reused
		// cells stay consistent.
		textView.setVisibility(showName ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
