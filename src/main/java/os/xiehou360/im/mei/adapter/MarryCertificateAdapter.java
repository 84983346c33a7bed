/*
 * Binds TitleInfo certificate entries into grid cells whose image is sized from the given width.
 * With tag true, a cell shows the title name in the first name view plus a state label; with tag
 * false, it shows only the name in the second view. Images load through ImageLoader with a default
 * drawable, and the list can be swapped through the setter.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.TitleInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class MarryCertificateAdapter extends BaseAdapter {
	private LinearLayout.LayoutParams layoutParams;
	private List<TitleInfo> certificateList;
	private Context context;
	private Resources resources;
	private ImageLoader imageLoader;
	private LayoutInflater layoutInflater;
	/**
	 * This flag is fixed at construction and chooses which name view appears and whether the state
	 * label shows.
	 */
	private boolean tag;

	public MarryCertificateAdapter(Context context,
			List<TitleInfo> certificateList, boolean tag, int width) {
		this.certificateList = certificateList;
		this.context = context;
		resources = this.context.getResources();
		imageLoader = ImageLoader.getInstance(context);
		this.tag = tag;
		layoutInflater = LayoutInflater.from(context);
		// Two columns remain after 44 dp is subtracted, and the height is 5/7 of the width with
		// integer division. For example, width 720 with dip2px returning 88 gives 316 wide and 316
		// * 5 / 7 = 225 high.
		int item_width = (width - Commtool.dip2px(context, 44)) / 2;
		layoutParams = new LinearLayout.LayoutParams(item_width,
				item_width * 5 / 7);
	}

	@Override
	public int getCount() {
		// There is no null check here, so the list must be set before the grid asks for a count.
		return certificateList.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.list_item_marry_certificate, null);
			holder = new ViewHolder();
			holder.certificate_img = (ImageView) convertView
					.findViewById(R.id.certificate_img);
			holder.certificate_name2_tv = (TextView) convertView
					.findViewById(R.id.certificate_name2_tv);
			holder.certificate_name1_tv = (TextView) convertView
					.findViewById(R.id.certificate_name1_tv);
			holder.certificate_state_tv = (TextView) convertView
					.findViewById(R.id.certificate_state_tv);
			// The image size is set once per inflated view; recycled views keep it.
			holder.certificate_img.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TitleInfo certificateInfo = certificateList.get(position);
		// ic_marriage_certificate2 is passed as the default image for the download.
		imageLoader.download(certificateInfo.getTitleImage(),
				holder.certificate_img, R.drawable.ic_marriage_certificate2);
		if (tag) {
			// Each bind sets all three visibilities explicitly, so the cell's layout never depends
			// on what the view showed before.
			holder.certificate_state_tv.setVisibility(View.VISIBLE);
			holder.certificate_name1_tv.setVisibility(View.VISIBLE);
			holder.certificate_name2_tv.setVisibility(View.GONE);
			holder.certificate_name1_tv
					.setText(certificateInfo.getTitleName());
			// state 2: already received, 1: can be received
			if (certificateInfo.getTitleState() == 2) {
				holder.certificate_state_tv.setText("已领取");
				holder.certificate_state_tv
						.setTextColor(resources.getColor(R.color.auxi_text_color));
				// A transparent color replaces any state drawable a recycled cell may still carry
				// from another state.
				holder.certificate_state_tv
						.setBackgroundColor(resources.getColor(R.color.transparent));
			} else if (certificateInfo.getTitleState() == 1) {
				holder.certificate_state_tv.setText("可领取");
				holder.certificate_state_tv
						.setTextColor(resources.getColor(R.color.green_text_color));
				holder.certificate_state_tv
						.setBackgroundResource(R.drawable.bg_certificate_state_green);
			} else {
				// Any state other than 1 or 2 gets the grey "not available" label.
				holder.certificate_state_tv.setText("不可领");
				holder.certificate_state_tv
						.setTextColor(resources.getColor(R.color.auxi_text_color));
				holder.certificate_state_tv
						.setBackgroundResource(R.drawable.bg_certificate_state_grey);
			}
		} else {
			holder.certificate_state_tv.setVisibility(View.GONE);
			holder.certificate_name1_tv.setVisibility(View.GONE);
			holder.certificate_name2_tv.setVisibility(View.VISIBLE);
			holder.certificate_name2_tv.setText(certificateList.get(position)
					.getTitleName());
		}
		// Stores Integer 2 as a second tag keyed by the app_name resource id, kept apart from the
		// holder stored with setTag(Object).
		convertView.setTag(R.string.app_name, Integer.valueOf(2));
		return convertView;
	}

	public List<TitleInfo> getCertificateList() {
		return certificateList;
	}

	public void setCertificateList(List<TitleInfo> certificateList) {
		// Replaces the list without notifying anyone; the grid redraws only after
		// notifyDataSetChanged is called.
		this.certificateList = certificateList;
	}

	static final class ViewHolder {
		ImageView certificate_img;
		TextView certificate_name1_tv;
		TextView certificate_name2_tv;
		TextView certificate_state_tv;
	}

}
