/*
 * Lists point-exchange goods with image, price in points and exchange count. Tapping a row opens a
 * detail screen with the tapped good and the balance from setBlance. setData swaps the list
 * without refreshing, so the caller must notify the adapter afterwards.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.IntegralGood;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.mall.IntegralPropDetailActivity;
import os.xiehou360.im.mei.activity.mall.PropModouDetailActivity;

public class IntegralAdapter extends BaseAdapter {
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private List<IntegralGood> mData;
	private Context mContext;
	/**
	 * Forwarded as the other_msg extra. It is read when a row is tapped, so the latest value set
	 * is the one sent.
	 */
	private int blance;

	public IntegralAdapter(Context context, List<IntegralGood> data) {
		mImageLoader = ImageLoader.getInstance(context);
		mInflater = LayoutInflater.from(context.getApplicationContext());
		mData = data;
		mContext = context;
	}

	public void setBlance(int blance) {
		this.blance = blance;
	}

	public int getBlance() {
		return blance;
	}

	public void setData(List<IntegralGood> data) {
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_integral, null);
			holder = new Holder();
			holder.iv = (ImageView) convertView.findViewById(R.id.item_integral_iv);
			holder.name = (TextView) convertView.findViewById(R.id.item_integral_name);
			holder.price = (TextView) convertView.findViewById(R.id.item_integral_price);
			holder.exchangeNum = (TextView) convertView.findViewById(R.id.item_integral_exchange);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		IntegralGood good = mData.get(position);
		// A null good leaves the row unbound, so a recycled view keeps whatever it last showed,
		// including its click listener.
		if (good != null) {
			mImageLoader.download(good.getImgUrl(), holder.iv, R.drawable.img_default);
			holder.name.setText(good.getName());
			holder.price.setText(good.getPrice() + "积分");
			holder.exchangeNum.setText(good.getExchangeNum() + "人兑换");

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The good is read again when the row is tapped, so after setData the tap
					// opens whatever now sits at that position.
					IntegralGood good = mData.get(position);
					Intent it;
					// A getIsModou value above zero opens PropModouDetailActivity. Zero or less
					// opens IntegralPropDetailActivity.
					if (good.getIsModou() > 0) {
						it = new Intent(mContext, PropModouDetailActivity.class);
					} else {
						it = new Intent(mContext, IntegralPropDetailActivity.class);
					}
					it.putExtra("info", good);
					it.putExtra("other_msg", blance);
					mContext.startActivity(it);
				}
			});
		}
		return convertView;
	}

	class Holder {
		ImageView iv;
		TextView name;
		TextView price;
		TextView exchangeNum;
	}

}
