/*
 * Binds ManitoData entries into two-column grid cells that show an icon, a name, a diamond summary
 * and an action button. Tapping the icon opens the viewer's own profile when the entry's uid
 * equals the uid passed in, and another user's profile otherwise. Status 1 makes the button a
 * white view button that calls needNoChange(true) on the listener and then opens
 * ManitoVisitActivity. Any other status makes it a green visit button that hands the entry to the
 * listener's operate method. operateString builds the summary text and colors its diamond number
 * yellow.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.ManitoData;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.ManitoVisitActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.data.ManitoViewHolder;
import os.xiehou360.im.mei.interfaces.OnAdapterListener;
import os.xiehou360.im.mei.utils.Commtool;

public class ManitoGridviewAdapter extends BaseAdapter {
	private ImageLoader mImageLoader;
	private List<ManitoData> mData;
	private LayoutInflater mInflater;
	private RelativeLayout.LayoutParams mParams;
	private OnAdapterListener mListener;
	private Context mContext;
	private String selfUid;
	private int white;// 无灰色效果的白色
	private int auxi;// 次要文字颜色

	public ManitoGridviewAdapter(Context context, List<ManitoData> datas,
			int width, OnAdapterListener listener, String uid) {
		mImageLoader = ImageLoader.getInstance(context);
		mData = datas;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		selfUid = uid;
		// Each cell gets half the given width after the 6-dp gap is subtracted; for example, width
		// 720 with dip2px returning 12 gives (720 - 12) / 2 = 354 px. All cells share this one
		// params object.
		mParams = new RelativeLayout.LayoutParams(
				(width - Commtool.dip2px(context, 6)) / 2,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mListener = listener;
		// Both colors are resolved once here and reused on every bind.
		white = mContext.getResources().getColor(R.color.white);
		auxi = mContext.getResources().getColor(R.color.auxi_text_color);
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ManitoViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.include_manito_item, null);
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
			// The width is set only when a cell is inflated, since recycled cells keep their
			// layout params.
			holder.all.setLayoutParams(mParams);
			holder.iv = (ImageView) convertView.findViewById(R.id.manito_iv);
			convertView.setTag(holder);
		} else {
			holder = (ManitoViewHolder) convertView.getTag();
		}

		// This test is the same as position < mData.size(); positions outside the list leave the
		// recycled view's content as it was.
		if (position <= mData.size() - 1) {
			final ManitoData info = mData.get(position);
			mImageLoader.loadWidthoutResource(info.getIcon(), holder.img);
			holder.info1.setText(info.getName());
			holder.info2.setText(operateString(info.getLeftDiamond(),
					info.getTotalDiamond(), info.getReceiveNum(),
					info.getTime(), info.getStatus()));
			// Listeners are set anew on every bind so they capture the entry at this position, not
			// the one a recycled view last showed.
			holder.img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (info.getUid().equals(selfUid)) {// 自己打开详情

						Intent it = new Intent(mContext,
								UserInfoSelfActivity.class);
						mContext.startActivity(it);
					} else {// 他人,打开userinfoother
						UserInfo userinfo = new UserInfo();
						userinfo.setUid(info.getUid());
						Intent it = new Intent(mContext,
								UserInfoOtherActivity.class);
						it.putExtra("userInfo", userinfo);
						it.putExtra("greet_from", 6);
						mContext.startActivity(it);
					}

				}
			});

			// Status 1 hides the iv image and shows a bordered view button; any other status shows
			// the image and the green visit button.
			if (info.getStatus() == 1) {
				holder.iv.setVisibility(View.GONE);
				holder.btn.setBackgroundResource(R.drawable.btn_white_border);
				holder.btn.setText("查看");
				holder.btn.setTextColor(auxi);
				holder.btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								ManitoVisitActivity.class);
						it.putExtra("info", info.getId());
						// The listener is told before the visit activity starts.
						mListener.needNoChange(true);
						mContext.startActivity(it);
					}
				});
			} else {
				holder.iv.setVisibility(View.VISIBLE);

				holder.btn.setBackgroundResource(R.drawable.btn_green);
				holder.btn.setText(R.string.visit);
				holder.btn.setTextColor(white);
				holder.btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// This grid always passes index 0 to operate.
						mListener.operate(info, 0);
					}
				});
			}

		}
		return convertView;
	}

	/**
	 * Builds the summary text and records the [start, end) range of the number to highlight. When
	 * left is 0, the range covers the total; for example, total 500 gives 0..3. Otherwise it
	 * covers left after the two-character prefix; for example, left 30 gives 2..4. The empty case
	 * and status 1 add the receiver count, while the last branch shows only the text from
	 * Commtool.getDaysBetween1.
	 */
	private SpannableString operateString(int left, int total,
			int recievePersons, String time, int status) {
		StringBuffer tmp = new StringBuffer();
		int start = 0, end = 0;
		if (left == 0) {
			tmp.append(total);
			// Assigns start = 0 and sets end to the number of digits in the total.
			end = (start = 0) + tmp.length();
			tmp.append("钻石已领完\n");
			tmp.append(recievePersons);
			tmp.append("人领取  ");
			tmp.append(Commtool.getDaysBetween1(time));
		} else if (status == 1) {
			tmp.append("剩余");
			start = tmp.length();
			tmp.append(left);
			end = tmp.length();
			tmp.append("钻石\n");
			tmp.append(recievePersons);
			tmp.append("人领取  ");
			tmp.append(Commtool.getDaysBetween1(time));
		} else {

			tmp.append("剩余");
			start = tmp.length();
			tmp.append(left);
			end = tmp.length();
			tmp.append("钻石\n");
			tmp.append(Commtool.getDaysBetween1(time));
		}

		SpannableString str = new SpannableString(tmp.toString());

		// Colors only the characters from start to end - 1, which is the diamond number.
		str.setSpan(
				new ForegroundColorSpan(mContext.getResources().getColor(
						R.color.yellow)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return str;
	}
}
