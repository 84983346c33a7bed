/*
 * Lays gifts out three to a list row, so list position p covers gift indexes 3p to 3p+2. A partly
 * filled last row hides its unused cells. insertData fills one cell and wires its click to the
 * ItrGift callback. When which is 1 or 3 a cell shows a price with a currency icon. One gift,
 * whose code equals mFreeCode, can show a free label with the remaining count or a next-free hint.
 * For other which values a cell shows the gift count. setData moves that free gift to the front of
 * the list. setFreeInfo and setFreeNext store the free state and refresh every row.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.GiftInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.interfaces.ItrGift;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * @Description 礼物的 adapter
 */
public class GiftNewAdapter extends BaseAdapter {

	private List<GiftInfo> mData;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private ItrGift mItr;
	private int which;
	private int mFreeCode;
	private int mFreeNum;
	private boolean mFreeNext = false;
	
	public GiftNewAdapter(Context context,List<GiftInfo> data,int screen_width,int which,ItrGift itr) {
		this.which = which;
		this.mItr = itr;
		mData = data;
		mImageLoader = ImageLoader.getInstance(context);
		mInflater = LayoutInflater.from(context);
		// Splits the screen width, minus 18dp, into three square cells; for example 1080px with
		// 18dp converted to 54px gives (1080 - 54) / 3 = 342px.
		int width = (screen_width-Commtool.dip2px(context, 18))/3;
		params1 = new LinearLayout.LayoutParams(width, width);
		params2 = new LinearLayout.LayoutParams(width, width);
		params3 = new LinearLayout.LayoutParams(width, width);
	}
	/**
	 * One params object per column, all the same size, applied to the gift frames when a row is
	 * inflated.
	 */
	LinearLayout.LayoutParams params1,params2,params3;
	public void setWhich(int which) {
		this.which = which;
	}
	public int getWhich() {
		return which;
	}
	/**
	 * setData reorders using the current mFreeCode, so setting free info first is what puts the
	 * free gift at index 0.
	 */
	public void setFreeInfo(int freeCode , int freeNum){
		mFreeCode = freeCode;
		mFreeNum = freeNum;
		notifyDataSetChanged();
	}
	public void setFreeNext(boolean isFree){
		mFreeNext = isFree;
		notifyDataSetChanged();
	}
	/**
	 * A null list adopts the given list. A different list is copied into the existing one, which
	 * changes the list passed to the constructor. The same list is only reordered. No refresh is
	 * triggered here.
	 */
	public void setData(List<GiftInfo> data) {
		if(mData == null){
			mData = data;
		}else if(mData != data){
			mData.clear();
			mData.addAll(data);
		}
		GiftInfo info = null;
		for (GiftInfo giftInfo : mData) {
			if(giftInfo.getGiftCode() == mFreeCode){
				info = giftInfo;
				// The break right after remove matters because continuing the for-each loop over
				// the modified list would throw ConcurrentModificationException.
				mData.remove(info);
				break;
			}
		}
		if(info != null){
			// Only the first gift with the free code is moved; the remaining order is unchanged.
			mData.add(0, info);
		}
	}

	@Override
	public int getCount() {
		// Ceiling division into rows: 7 gifts give (7 + 2) / 3 = 3 rows, and 6 gifts give 2.
		return  mData ==null? 0: (mData.size() + 2) / 3;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder{
		LinearLayout ll1,ll2,ll3;
		ImageView iv1,iv2,iv3,type1,type2,type3;
		ImageView freeImg1 , freeImg2 , freeImg3 ;
		TextView name1,name2,name3,assist1,assist2,assist3;
		FrameLayout gift_frame1,gift_frame2,gift_frame3;
		TextView freeNext1,freeNext2,freeNext3;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.listitem_gift_new, null);
			
			holder.ll1 = (LinearLayout) convertView.findViewById(R.id.gift_ll1);
			holder.ll2 = (LinearLayout) convertView.findViewById(R.id.gift_ll2);
			holder.ll3 = (LinearLayout) convertView.findViewById(R.id.gift_ll3);
			holder.iv1 = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.iv2 = (ImageView) convertView.findViewById(R.id.imageView2);
			holder.iv3 = (ImageView) convertView.findViewById(R.id.imageView3);
			holder.freeImg1 = (ImageView) convertView.findViewById(R.id.imageView_free1);
			holder.freeImg2 = (ImageView) convertView.findViewById(R.id.imageView_free2);
			holder.freeImg3 = (ImageView) convertView.findViewById(R.id.imageView_free3);
			holder.name1 = (TextView) convertView.findViewById(R.id.gift_name1);
			holder.name2 = (TextView) convertView.findViewById(R.id.gift_name2);
			holder.name3 = (TextView) convertView.findViewById(R.id.gift_name3);
			holder.assist1 = (TextView) convertView.findViewById(R.id.price_tv1);
			holder.assist2 = (TextView) convertView.findViewById(R.id.price_tv2);
			holder.assist3 = (TextView) convertView.findViewById(R.id.price_tv3);
			holder.type1 = (ImageView) convertView.findViewById(R.id.price_type1);
			holder.type2 = (ImageView) convertView.findViewById(R.id.price_type2);
			holder.type3 = (ImageView) convertView.findViewById(R.id.price_type3);
			holder.gift_frame1 = (FrameLayout) convertView.findViewById(R.id.gift_frame1);
			holder.gift_frame2 = (FrameLayout) convertView.findViewById(R.id.gift_frame2);
			holder.gift_frame3 = (FrameLayout) convertView.findViewById(R.id.gift_frame3);
			holder.freeNext1 = (TextView) convertView.findViewById(R.id.tv_free_1);
			holder.freeNext2 = (TextView) convertView.findViewById(R.id.tv_free_2);
			holder.freeNext3 = (TextView) convertView.findViewById(R.id.tv_free_3);
			holder.gift_frame1.setLayoutParams(params1);
			holder.gift_frame2.setLayoutParams(params2);
			holder.gift_frame3.setLayoutParams(params3);
			
			// The currency icons are made visible once at inflate; insertData then sets each
			// cell's icon visibility on every bind.
			if(which == 1 || which == 3){
				holder.type1.setVisibility(View.VISIBLE);
				holder.type2.setVisibility(View.VISIBLE);
				holder.type3.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// Visibility is reset first because a recycled row may have had cells hidden as a partial
		// last row.
		holder.ll1.setVisibility(View.VISIBLE);
		holder.ll2.setVisibility(View.VISIBLE);
		holder.ll3.setVisibility(View.VISIBLE);
		
		if(position <= (mData.size() + 2) / 3  - 1 ){
			// position > size / 3 - 1 marks the partial last row. With 7 gifts, size / 3 = 2, so
			// row 2 is partial and 7 % 3 = 1 shows only index 6. With 8 gifts, index 6 and index 7
			// are shown. With 6 gifts no row reaches this branch.
			if(position > mData.size() / 3  - 1){
				int tag = mData.size() % 3;
				if(tag == 1){
					holder.ll2.setVisibility(View.INVISIBLE);
					holder.ll3.setVisibility(View.INVISIBLE);
					insertData(mData.get(position * 3), holder.ll1, holder.iv1, holder.name1, holder.assist1,holder.type1 , holder.freeImg1 , holder.freeNext1);
				}else {
					holder.ll3.setVisibility(View.INVISIBLE);
					insertData(mData.get(position * 3), holder.ll1, holder.iv1, holder.name1, holder.assist1,holder.type1 , holder.freeImg1 , holder.freeNext1);
					insertData(mData.get(position * 3 + 1), holder.ll2, holder.iv2, holder.name2, holder.assist2,holder.type2 , holder.freeImg2 , holder.freeNext2);
				}
			}else{
				insertData(mData.get(position * 3), holder.ll1, holder.iv1, holder.name1, holder.assist1,holder.type1 , holder.freeImg1 , holder.freeNext1);
				insertData(mData.get(position * 3 + 1), holder.ll2, holder.iv2, holder.name2, holder.assist2,holder.type2 , holder.freeImg2 , holder.freeNext2);
				insertData(mData.get(position * 3 + 2), holder.ll3, holder.iv3, holder.name3, holder.assist3,holder.type3 , holder.freeImg3 , holder.freeNext3);
			}
			
		}
		
		return convertView;
	}
	
	/**
	 * Binds one cell. The image loads through loadWidthoutResource, which is given no placeholder.
	 */
	private void insertData(final GiftInfo info,LinearLayout ll,ImageView iv,TextView name,TextView price,ImageView type, ImageView free, TextView freeText){
		mImageLoader.loadWidthoutResource(info.getGiftImage(), iv);
		name.setText(info.getGiftName());
		if(which == 1 || which == 3){
			// The free label appears only while mFreeNum > 0, e.g. "免费(3)". With a count of 0 the
			// gift falls back to its normal price.
			if(mFreeCode == info.getGiftCode() && mFreeNum > 0){//免费礼物
				free.setVisibility(View.VISIBLE);
				type.setVisibility(View.GONE);
				price.setText("免费" + "("+mFreeNum+")");
				freeText.setVisibility(View.GONE);
			}else {
				free.setVisibility(View.GONE);
				type.setVisibility(View.VISIBLE);
				price.setText(info.getGiftPrice() + "");
				// Unit 4 shows a ¥ price with no icon, unit 2 the diamond icon, and any other unit
				// the bean icon.
				if(info.getGiftUnit() == 4){//人名币
					price.setText("￥" + info.getGiftPrice());
					type.setVisibility(View.GONE);
				}else if(info.getGiftUnit() == 2){//钻石
					type.setImageResource(R.drawable.ic_costtype_diamond);
				}else{//金币！
					type.setImageResource(R.drawable.ic_costtype_bean);
				}
				
				// The next-free hint shows only on the free gift and only when no free count is
				// left.
				if(mFreeCode == info.getGiftCode() && mFreeNext ){
					freeText.setVisibility(View.VISIBLE);
				}else{
					freeText.setVisibility(View.GONE);
				}
			}
			
			
		}else{
			// Outside modes 1 and 3, no price or free markers are shown, only the count followed
			// by 个.
			free.setVisibility(View.GONE);
			type.setVisibility(View.GONE);
			freeText.setVisibility(View.GONE);
			price.setText(info.getCount() + "个");
		}
		// A new listener is set on each bind. It reads which when clicked, so a later setWhich
		// changes what the callback receives.
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mItr != null){
					mItr.click(info, which);
				}
			}
		});
	}
}
