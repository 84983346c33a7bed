/*
 * Lays out a flat list of ScenceInfo as a grid of three square cells per row, sizing each cell
 * from the screen width passed in. getView maps row index to items index*3 to index*3+2 and hides
 * the unused cells in a last, partial row. isCar switches the label between a price with its unit
 * and a VIP string with a badge icon. A tap on a cell reports its item and the current which to
 * the ItrScence callback.
 */
package os.xiehou360.im.mei.activity.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.ScenceInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class PropAdapter extends BaseAdapter {
	
	/**
	 * One LayoutParams of the same square size for each of the three columns.
	 */
	LinearLayout.LayoutParams params1, params2, params3;
	private ItrScence mItr;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private List<ScenceInfo> mData;
	private boolean isCar = true; // 是否是布置车
	private int which;
	
	public PropAdapter(Context context, int screen_width, int which,
			ItrScence itr) {
		super();
		this.which = which;
		this.mItr = itr;
		this.mData = new ArrayList<ScenceInfo>();
		mImageLoader = ImageLoader.getInstance(context);
		mInflater = LayoutInflater.from(context);
		// The cell side is the screen width minus 18 dp, split three ways; if dip2px returns 54 on
		// a 1080-pixel screen, (1080 - 54) / 3 = 342.
		int width = (screen_width - Commtool.dip2px(context, 18)) / 3;
		params1 = new LinearLayout.LayoutParams(width, width);
		params2 = new LinearLayout.LayoutParams(width, width);
		params3 = new LinearLayout.LayoutParams(width, width);
	}

	/**
	 * Changing the mode rebinds the visible rows so their price labels and badges switch at once.
	 */
	public void setCar(boolean car) {
		this.isCar = car;
		notifyDataSetChanged();
	}
	/**
	 * No rebind is needed, because click listeners read which at the moment of the tap.
	 */
	public void setWhich(int which){
		this.which = which;
	}
	public int getWhich(){
		return which;
	}

	/**
	 * The items are copied into the adapter's own list, so later changes to the caller's list do
	 * not show; datas must not be null.
	 */
	public void setData(List<ScenceInfo> datas) {
		if (mData == null) {
			mData = datas;
		} else {
			mData.clear();
			mData.addAll(datas);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// This rounds up to whole rows: 7 items give (7 + 2) / 3 = 3 rows.
		return mData == null ? 0 : (mData.size() + 2) / 3;
	}

	@Override
	public Object getItem(int index) {
		// The row index stands in for an item, since one row holds up to three ScenceInfo.
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	class Holder {
		ImageView iv1, iv2, iv3, type1, type2, type3; // 商品图片，vip类型图标
		TextView name1, assist1, assist2, assist3, name2, name3; // 商品名字，商品价格
		LinearLayout ll1, ll2, ll3; // 容器
		FrameLayout gift_frame1, gift_frame2, gift_frame3;
	}

	public View getView(final int index, View convertView, ViewGroup parent) {
		final Holder holder;
		// The frame sizes are set once, when a row is inflated; recycled rows keep them through
		// the holder tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.listitem_prop_new, null);
			holder.ll1 = (LinearLayout) convertView
					.findViewById(R.id.gift_ll1);
			holder.ll2 = (LinearLayout) convertView
					.findViewById(R.id.gift_ll2);
			holder.ll3 = (LinearLayout) convertView
					.findViewById(R.id.gift_ll3);
			holder.iv1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.iv2 = (ImageView) convertView
					.findViewById(R.id.imageView2);
			holder.iv3 = (ImageView) convertView
					.findViewById(R.id.imageView3);
			holder.name1 = (TextView) convertView
					.findViewById(R.id.gift_name1);
			holder.name2 = (TextView) convertView
					.findViewById(R.id.gift_name2);
			holder.name3 = (TextView) convertView
					.findViewById(R.id.gift_name3);
			holder.assist1 = (TextView) convertView
					.findViewById(R.id.price_tv1);
			holder.assist2 = (TextView) convertView
					.findViewById(R.id.price_tv2);
			holder.assist3 = (TextView) convertView
					.findViewById(R.id.price_tv3);
			holder.type1 = (ImageView) convertView
					.findViewById(R.id.typeImageView1);
			holder.type2 = (ImageView) convertView
					.findViewById(R.id.typeImageView2);
			holder.type3 = (ImageView) convertView
					.findViewById(R.id.typeImageView3);
			holder.gift_frame1 = (FrameLayout) convertView
					.findViewById(R.id.gift_frame1);
			holder.gift_frame2 = (FrameLayout) convertView
					.findViewById(R.id.gift_frame2);
			holder.gift_frame3 = (FrameLayout) convertView
					.findViewById(R.id.gift_frame3);
			holder.gift_frame1.setLayoutParams(params1);
			holder.gift_frame2.setLayoutParams(params2);
			holder.gift_frame3.setLayoutParams(params3);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A recycled row may have hidden cells from an earlier partial row, so all three are made
		// visible first.
		holder.ll1.setVisibility(View.VISIBLE);
		holder.ll2.setVisibility(View.VISIBLE);
		holder.ll3.setVisibility(View.VISIBLE);
		// A row index past the last row is returned without binding any data.
		if (index > (mData.size() + 2) / 3 - 1)
			return convertView;
		// Rows at or past size / 3 are the partial last row. With 7 items, rows 0 and 1 are full,
		// and row 2 has 7 % 3 = 1 and shows only item 6. With 8 items it shows items 6 and 7. When
		// the size is a multiple of 3, the guard above keeps this branch from being reached.
		if (index > mData.size() / 3 - 1) {
			if (mData.size() % 3 == 1) {
				holder.ll2.setVisibility(View.INVISIBLE);
				holder.ll3.setVisibility(View.INVISIBLE);
				insertData(mData.get(index * 3), holder.ll1, holder.iv1,
						holder.name1, holder.assist1, holder.type1);
			} else {
				holder.ll3.setVisibility(View.INVISIBLE);
				insertData(mData.get(index * 3), holder.ll1, holder.iv1,
						holder.name1, holder.assist1, holder.type1);
				insertData(mData.get(index * 3 + 1), holder.ll2, holder.iv2,
						holder.name2, holder.assist2, holder.type2);
			}
		} else {
			insertData(mData.get(index * 3), holder.ll1, holder.iv1,
					holder.name1, holder.assist1, holder.type1);
			insertData(mData.get(index * 3 + 1), holder.ll2, holder.iv2,
					holder.name2, holder.assist2, holder.type2);
			insertData(mData.get(index * 3 + 2), holder.ll3, holder.iv3,
					holder.name3, holder.assist3, holder.type3);
		}
		return convertView;
	}

	private void insertData(final ScenceInfo info, LinearLayout ll,
			ImageView iv, TextView name, TextView price, ImageView vipType) {
		// The icon loads with no placeholder image.
		mImageLoader.loadWidthoutResource(info.getIcon(), iv);
		name.setText(info.getName());
		if (isCar) {
			vipType.setVisibility(View.GONE);
			// A price unit of 2 shows "钻石"; any other value shows "魔豆".
			price.setText(info.getPrice()
					+ (info.getPriceUnit() == 2 ? "钻石" : "魔豆") + "/月");
		} else {
			price.setText(info.getVipString());
			// Each of three VIP scene codes shows its own badge drawable, and any other code hides
			// the badge.
			if (info.getVipSceneCode() == 14037) {
				vipType.setVisibility(View.VISIBLE);
				vipType.setImageResource(R.drawable.scence_vip_sliver_2x);
			} else if (info.getVipSceneCode() == 14041) {
				vipType.setVisibility(View.VISIBLE);
				vipType.setImageResource(R.drawable.scence_vip_glod_2x);
			} else if (info.getVipSceneCode() == 14045) {
				vipType.setVisibility(View.VISIBLE);
				vipType.setImageResource(R.drawable.scence_vip_domin_2x);
			} else {
				vipType.setVisibility(View.GONE);
			}
		}
		// The listener is replaced on every bind so a reused cell reports the item it currently
		// shows; a null callback makes the tap do nothing.
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItr != null) {
					mItr.click(info,which);
				}
			}
		});
	}

}
