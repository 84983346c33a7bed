/*
 * Shows one gift per item with an image in a square cell, the gift's name and a price or count
 * line. When which is 1 or 3 the price shows a diamond icon or a bean icon. Other which values
 * show the count followed by 个. The two currency drawables are loaded once and shared by all
 * items. setGiftInfos copies new data into the list given to the constructor.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.GiftInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class GiftPropAdapter extends BaseAdapter {

	List<GiftInfo> giftInfos;
	boolean prop;//是否是道具
	int which;
	
	Context context;
	LayoutInflater mLayoutInflater;
	LinearLayout.LayoutParams params;
	
	ImageLoader imageLoader;
	private Drawable drawable_bean, drawable_diamond;
	
	/**
	 * @param screen_width ：屏幕尺寸，
	 * @param context ：上下文
	 * @param prop 是否含道具属性
	 * @param mData ：数据
	 * */
	public GiftPropAdapter(int screen_width,Context context,boolean prop,List<GiftInfo> mData,int which) {
		this.giftInfos = mData;
		this.prop = prop;
		this.which = which;
		this.context = context;
		
		mLayoutInflater = LayoutInflater.from(context);
		// Three cells per screen width after 20dp, each square, with a 6dp top margin.
		int width = (screen_width-Commtool.dip2px(context, 20))/3;
		params = new LinearLayout.LayoutParams(width, width);
		params.setMargins(0, Commtool.dip2px(context, 6), 0, 0);
		
		imageLoader = ImageLoader.getInstance(context);
		drawable_bean = context.getResources().getDrawable(R.drawable.ic_costtype_bean);
		drawable_diamond = context.getResources().getDrawable(R.drawable.ic_costtype_diamond);
	}
	
	public List<GiftInfo> getGiftInfos() {
		return giftInfos;
	}

	/**
	 * Copies into the existing list, so the caller's original list changes. If that list is null,
	 * the new data is ignored. No refresh is triggered here.
	 */
	public void setGiftInfos(List<GiftInfo> giftInfos) {
		if (this.giftInfos != null) {
			this.giftInfos.clear();
			this.giftInfos.addAll(giftInfos);
		}
	}

	public boolean isProp() {
		return prop;
	}

	public void setProp(boolean prop) {
		this.prop = prop;
	}

	public int getWhich() {
		return which;
	}

	public void setWhich(int which) {
		this.which = which;
	}

	@Override
	public int getCount() {
		// Expects giftInfos to be non-null; there is no guard as in the other adapters.
		return giftInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return giftInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
    public void unregisterDataSetObserver(DataSetObserver observer){
        // A null observer is not passed to the superclass.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

	static final class ViewHolder{
		ImageView imageView;
		TextView gift_name;
		TextView price_tv;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_gift, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
			viewHolder.gift_name = (TextView)convertView.findViewById(R.id.gift_name);
			viewHolder.price_tv = (TextView)convertView.findViewById(R.id.price_tv);
			viewHolder.imageView.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		imageLoader.download(giftInfos.get(position).getGiftImage(), viewHolder.imageView, R.drawable.img_default);
		viewHolder.gift_name.setText(giftInfos.get(position).getGiftName());
		
		if (which == 1 || which == 3 ) {
			
			viewHolder.price_tv.setText(giftInfos.get(position).getGiftPrice()+"");
			
			if (giftInfos.get(position).getGiftUnit() == 2) {
				// setBounds is needed because setCompoundDrawables draws with the drawable's
				// current bounds, unlike setCompoundDrawablesWithIntrinsicBounds.
				drawable_diamond.setBounds(0, 0, drawable_diamond.getMinimumWidth(), drawable_diamond.getMinimumHeight());
				viewHolder.price_tv.setCompoundDrawables(drawable_diamond, null, null, null);
			}else {
				drawable_bean.setBounds(0, 0, drawable_bean.getMinimumWidth(), drawable_bean.getMinimumHeight());
				viewHolder.price_tv.setCompoundDrawables(drawable_bean, null, null, null);
			}
			
		} else if(which == 2) {
			// Drawables are cleared because a recycled view may still hold a currency icon from an
			// earlier mode-1 or mode-3 bind. Both remaining branches bind the same way.
			viewHolder.price_tv.setCompoundDrawables(null, null, null, null);
			viewHolder.price_tv.setText(giftInfos.get(position).getCount()+"个");
		}else {
			viewHolder.price_tv.setCompoundDrawables(null, null, null, null);
			viewHolder.price_tv.setText(giftInfos.get(position).getCount()+"个");
		}
		
		return convertView;
	}
	


}
