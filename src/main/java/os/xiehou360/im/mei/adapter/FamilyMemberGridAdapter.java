/*
 * Grid of member heads sized so that five cells fit across the screen. The cell width is fixed in
 * the constructor and applied to each newly inflated cell. Each cell loads the member's head
 * through the image loader, with the default head as placeholder. The name below the head shows
 * only after setFamilyStyle(true).
 */
package os.xiehou360.im.mei.adapter;

import java.util.List;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;
import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.R;

/**
 * 家族成员头像格子（每行5个）；家族样式下头像下面显示昵称。点击由格子的 OnItemClickListener 处理。
 */
public class FamilyMemberGridAdapter extends BaseAdapter {
	private static final int COLUMNS = 5;
	private int cellWidth;
	private List members;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private boolean familyStyle;

	/**
	 * @param screenWidth 屏幕宽度，格子宽为其五分之一
	 * @param showSelf 调用处都传 false
	 */
	public FamilyMemberGridAdapter(int screenWidth, Activity activity, boolean showSelf, List members) {
		// Uses integer division, so a 1080 pixel screen gives 216 per cell and a 1079 pixel screen
		// gives 215, with the remainder dropped.
		this.cellWidth = screenWidth / COLUMNS;
		this.members = members;
		this.inflater = LayoutInflater.from(activity);
		this.imageLoader = ImageLoader.getInstance(activity);
	}

	/**
	 * Does not refresh the grid, so call it before the grid is shown or notify the adapter
	 * afterwards.
	 */
	public void setFamilyStyle(boolean familyStyle) {
		this.familyStyle = familyStyle;
	}

	@Override
	public int getCount() {
		return members == null ? 0 : members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		UserInfo member = (UserInfo) members.get(position);
		imageLoader.download(member.getHead(), (ImageView) convertView.findViewById(R.id.imageView), R.drawable.commhead);
		TextView name = (TextView) convertView.findViewById(R.id.textView);
		// Visibility is set on every call, so reused cells follow the current style.
		name.setVisibility(familyStyle ? View.VISIBLE : View.GONE);
		name.setText(member.getName() == null ? "" : member.getName());
		return convertView;
	}
}
