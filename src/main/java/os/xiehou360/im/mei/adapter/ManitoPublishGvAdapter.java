/*
 * Binds ManitoData gift options into two-column grid cells that show an icon, the gift name and
 * its diamond cost. The button opens a confirmation dialog stating the cost. Only that dialog's
 * confirm action passes the entry and its position to the listener's operate method, then closes
 * the dialog. Tapping the icon shows a gift-detail dialog that is built on first use and reused
 * afterwards.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.ManitoData;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.data.ManitoViewHolder;
import os.xiehou360.im.mei.interfaces.OnAdapterListener;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.SendGiftDialog;

public class ManitoPublishGvAdapter extends BaseAdapter {
	private ImageLoader mImageLoader;
	private List<ManitoData> mData;
	private LayoutInflater mInflater;
	private RelativeLayout.LayoutParams mParams;
	private OnAdapterListener mListener;
	private CommDialog mCommDialog;
	private Context mContext;
	private SendGiftDialog sendGiftDialog;
	private int[] flags;
	private boolean squareManito;

	public ManitoPublishGvAdapter(Context context, List<ManitoData> datas,
			int width, OnAdapterListener listener, boolean squareToManito) {
		this.squareManito = squareToManito;
		mImageLoader = ImageLoader.getInstance(context);
		mData = datas;
		mInflater = LayoutInflater.from(context);
		// Each cell is half the width after 12 dp is subtracted; for example, 720 with dip2px
		// returning 24 gives (720 - 24) / 2 = 348 px.
		mParams = new RelativeLayout.LayoutParams(
				(width - Commtool.dip2px(context, 12)) / 2,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mListener = listener;
		mCommDialog = new CommDialog(context);
		mContext = context;
		// These are the tag backgrounds for the first four cells, indexed by position.
		flags = new int[] { R.drawable.bg_blue, R.drawable.bg_green,
				R.drawable.bg_red, R.drawable.bg_yellow };
	}

	/**
	 * One CommDialog instance serves every cell; each call replaces its confirm action with one
	 * bound to this entry and index.
	 */
	private void showDlg(final ManitoData info, final int index) {
		mCommDialog.showDialogComm(new View.OnClickListener() {
			public void onClick(View v) {
				mListener.operate(info, index);
				mCommDialog.dismiss();
			}
		}, null, "确定花费" + info.getDiamondNum() + "钻石发布一次大神降临吗？", "确定", null);
	}

	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ManitoViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.include_manito_pub_item,
					null);
			holder = new ManitoViewHolder();
			holder.all = (LinearLayout) convertView
					.findViewById(R.id.manito_ll_all);
			holder.img = (ImageView) convertView
					.findViewById(R.id.manito_iv_item);
			holder.info1 = (TextView) convertView
					.findViewById(R.id.manito_tv_name);
			holder.info2 = (TextView) convertView
					.findViewById(R.id.manito_tv_assist);
			holder.btn = (TextView) convertView
					.findViewById(R.id.manito_tv_btn);
			holder.viewFlag = (TextView) convertView
					.findViewById(R.id.manito_tv_tag);
			holder.all.setLayoutParams(mParams);
			convertView.setTag(holder);
		} else {
			holder = (ManitoViewHolder) convertView.getTag();
		}

		if (position <= mData.size() - 1) {
			// This guard keeps the flags index within 0..3; later positions set no tag background.
			if (position < 4) {
				holder.viewFlag.setBackgroundResource(flags[position]);
			}
			final ManitoData info = mData.get(position);
			mImageLoader.loadWidthoutResource(info.getIcon(), holder.img);
			holder.info1.setText(info.getGiftName());
			holder.info2.setText(info.getDiamondNum() + "钻石");
			holder.btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
					// position is final and captured here, so the index given to operate equals
					// this cell's list position.
					showDlg(info, position);
				}
			});
			
			holder.img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						// The dialog is created on the first icon tap and then shared by all
						// cells.
						if(sendGiftDialog == null){
							sendGiftDialog = new SendGiftDialog(mContext);
						}
						sendGiftDialog.showGiftDialog(info.getGiftName(), info.getGiftDetail(), info.getIcon());
				}
			});

		}

		return convertView;
	}
}
