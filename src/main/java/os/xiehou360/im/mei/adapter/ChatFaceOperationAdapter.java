/*
 * Shows the chat face tiles, one per FaceInfo, each with an image and a name. Each tile first asks
 * FaceFileUtil for a stored small image, looked up by URL and package id. FaceFileUtil is set up
 * with the logged-in user's Uid from shared preferences. Only when no bitmap comes back is the
 * image downloaded through ImageLoader. The setData flag is stored for callers and is not read
 * here.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.FaceInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.FaceFileUtil;

public class ChatFaceOperationAdapter extends BaseAdapter {

	private List<FaceInfo> faceInfos;

	private FaceFileUtil faceFileUtil;
	private boolean setData;

	public boolean isSetData() {
		return setData;
	}

	public void setSetData(boolean setData) {
		this.setData = setData;
	}

	Context context;
	LayoutInflater mLayoutInflater;
	private ImageLoader imageLoader;

	public ChatFaceOperationAdapter(Context context, List<FaceInfo> faceInfos) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.faceInfos = faceInfos;
		imageLoader = ImageLoader.getInstance(context);
		faceFileUtil = new FaceFileUtil(SharedPreEditor.getUserInfo(context,
				"Uid"));
	}

	@Override
	public int getCount() {
		return faceInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the FaceInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 移除观察者前先判断非空。
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Android's DataSetObservable throws IllegalArgumentException on a null observer, so a
		// null is dropped instead.
		if (observer != null) {

			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.list_item_face_operation, null);
			holder = new ViewHolder();
			holder.operation_img = (ImageView) convertView
					.findViewById(R.id.operation_img);
			holder.operation_tv = (TextView) convertView
					.findViewById(R.id.operation_tv);
			holder.operation_chat_ll = (LinearLayout) convertView
					.findViewById(R.id.operation_chat_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FaceInfo faceInfo = faceInfos.get(position);

		// The lookup uses the small image URL together with the face package id as text.
		Bitmap bitmap = faceFileUtil.getImage(
				faceInfo.getFaceImageUrlSmall(), faceInfo.getFacePackageId()
						+ "");
		if (bitmap != null) {
			holder.operation_img.setImageBitmap(bitmap);
		} else {
			// When no stored bitmap is found, the image is downloaded, with commhead as the
			// placeholder.
			imageLoader.download(faceInfo.getFaceImageUrlSmall(), holder.operation_img, R.drawable.commhead);
		}
		holder.operation_tv.setText(faceInfo.getFaceName());
		return convertView;
	}

	final static class ViewHolder {
		LinearLayout operation_chat_ll;
		ImageView operation_img;
		TextView operation_tv;

	}
}
