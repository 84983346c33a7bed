/*
 * One page of the face panel, where type picks both the data and the layout. Type 3 reads recent
 * faces from faceInfos in four columns. Other types show the given drawable ids in seven columns,
 * plus a final delete cell. Each cell is an ImageView whose height is the screen width divided by
 * the column count, and it is dimmed to 0.7 alpha in night mode.
 */
package os.xiehou360.im.mei.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.data.FaceInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;

/**
 * 表情面板的一页：
 * type 1 默认表情、type 2 emoji：本页的表情（每页20个）加最后一格删除键，每行7格；
 * type 3 最近使用：faceInfos 中的表情，每行4格，没有删除键。
 */
public class MessageFaceAdapter extends BaseAdapter {
	private List<Integer> faces;
	private Context context;
	private int type;
	private int screenWidth;
	private List<FaceInfo> faceInfos;
	private boolean mode_day = true;

	public MessageFaceAdapter(List<Integer> faces, Context context, int type, int screenWidth, List<FaceInfo> faceInfos) {
		this.faces = faces;
		this.context = context;
		this.type = type;
		this.screenWidth = screenWidth;
		this.faceInfos = faceInfos;
	}

	public void setMode_day(boolean mode_day) {
		this.mode_day = mode_day;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (type == 3) {
			return faceInfos == null ? 0 : faceInfos.size();
		}
		// The extra cell is the delete key, so 20 faces give 21 cells, with the delete key at
		// position 20.
		return faces.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (type == 3) {
			return faceInfos.get(position);
		}
		// The delete cell has no face, so its item is null.
		return position < faces.size() ? faces.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			int columns = type == 3 ? 4 : 7;
			// The height is set only when a cell is created, so a reused cell keeps it. A 1080
			// pixel screen gives 154 for seven columns and 270 for four.
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenWidth / columns));
			int padding = Commtool.dip2px(context, 6);
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		if (type == 3) {
			FaceInfo faceInfo = faceInfos.get(position);
			// 最近表情记录的是表情序号：类型1为默认表情，类型2为emoji
			int[] ids = faceInfo.getType() == 1 ? FaceUtil.cat_face : FaceUtil.sIconIds;
			// An index outside the chosen table clears the cell instead of throwing.
			if (faceInfo.getFaceImg() >= 0 && faceInfo.getFaceImg() < ids.length) {
				imageView.setImageResource(ids[faceInfo.getFaceImg()]);
			} else {
				imageView.setImageDrawable(null);
			}
		} else if (position < faces.size()) {
			imageView.setImageResource(faces.get(position));
		} else {
			imageView.setImageResource(R.drawable.btn_face_remove);
		}
		imageView.setAlpha(mode_day ? 1f : 0.7f);
		return imageView;
	}
}
