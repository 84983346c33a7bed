/*
 * Shows hydrangea gifts in a grid with icon, name and price. The gift whose code matches the
 * free-gift info is marked free while free uses remain, and a next-day tag can appear once they
 * run out. The list, free info and next-day flag are plain fields set by the caller. None of the
 * setters refresh the grid, so the caller must call notifyDataSetChanged after changing them.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.HydrangeaFreeInfo;
import com.cn.nortenex.andengine.model.HydrangeaListInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class HydrangeaAdapter extends BaseAdapter {
	private ImageLoader mImageLoader;
	private List<HydrangeaListInfo> mData;
	private LayoutInflater mInflater;
	/**
	 * Null until setFreeInfo is called. While it is null, every item shows its normal price.
	 */
	private HydrangeaFreeInfo mFreeInfo;
	private boolean mHasFreeNext;

	public HydrangeaAdapter(Context context, List<HydrangeaListInfo> datas) {
		mData = datas;
		mImageLoader = ImageLoader.getInstance(context);
		mInflater = LayoutInflater.from(context);
	}

	public void setFreeInfo(HydrangeaFreeInfo info) {
		this.mFreeInfo = info;
	}
	public void setData(List<HydrangeaListInfo> datas){
		mData=datas;
	}

	public void setHasFreeNext(boolean hasFree) {
		this.mHasFreeNext = hasFree;
	}

	/**
	 * Uses one free gift and never goes below zero: 2 becomes 1, and 0 stays 0. setFreeInfo must
	 * have been called first, because mFreeInfo is read without a null check.
	 */
	public void setFreeCntMilt() {
		if (mFreeInfo.getGiftCodeNum() > 0) {
			mFreeInfo.setGiftCodeNum(mFreeInfo.getGiftCodeNum() - 1);
		}
	}

	@Override
	public int getCount() {
		// mData must be non-null, since size is called on it directly.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_hydrangea_gridview, null);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon_hydrangea_gridview_item);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName_hydrangea_gridview_item);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice_hydrangea_gridview_item);
			holder.free = (ImageView) convertView.findViewById(R.id.iv_free_tag);
			holder.freeTomorrow = (TextView) convertView.findViewById(R.id.tv_free_tomorr);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HydrangeaListInfo hydrangeaListInfo = mData.get(position);
		mImageLoader.download(hydrangeaListInfo.getIcon(), holder.ivIcon, R.drawable.img_default);
		// Example: with free code 5 and a count of 2, the item with code 5 shows a free price with
		// a count of 2. Once the count reaches 0, the same item falls back to its normal price.
		if (mFreeInfo != null && mFreeInfo.getGiftCodeFree() == hydrangeaListInfo.getGiftCode() && mFreeInfo.getGiftCodeNum() > 0) {
			holder.tvPrice.setText("免费(" + mFreeInfo.getGiftCodeNum() + ")");
			holder.free.setVisibility(View.VISIBLE);
			holder.freeTomorrow.setVisibility(View.GONE);
		} else {
			holder.tvPrice.setText(hydrangeaListInfo.getPrice() + Commtool.getCostType(hydrangeaListInfo.getPriceUnit()));
			holder.free.setVisibility(View.GONE);
			// For the free item this is reached only when its count is 0 or less. The next-day tag
			// then replaces the free tag if mHasFreeNext is set.
			if (mFreeInfo != null && mHasFreeNext && mFreeInfo.getGiftCodeFree() == hydrangeaListInfo.getGiftCode()) {
				holder.freeTomorrow.setVisibility(View.VISIBLE);
			} else {
				holder.freeTomorrow.setVisibility(View.GONE);
			}
		}
		holder.tvName.setText(hydrangeaListInfo.getName());
		return convertView;
	}

	class Holder {
		ImageView ivIcon;
		TextView tvName;
		TextView tvPrice;
		ImageView free;
		TextView freeTomorrow;
	}

}
