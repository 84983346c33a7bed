/*
 * Shows a full-width dialog that lists pay options, one row per PayInfo with its diamond count,
 * optional description and price. showDialogList stores the list, creates the adapter on first use
 * or refreshes it later, then installs the inflated view and shows the dialog. Item clicks go to
 * the listener registered by setOnitemClick, and the close text dismisses the dialog.
 */
package os.xiehou360.im.mei.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.PayInfo;

import java.util.List;

import os.xiehou360.im.mei.R;

public class ChooseCountDialog extends Dialog {

	private ViewGroup mViewGroup = null;
	List<PayInfo> payInfos;
	ListView listview;
	TextView close_tv;

	TypeAdapter typeAdapter;

	public ChooseCountDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		// Kept for inflating adapter rows.
		this.context = context;
		mViewGroup = (ViewGroup) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.include_chatgroup_paylist_dialog, null);
		listview = (ListView) mViewGroup.findViewById(R.id.listview);
		close_tv = (TextView) mViewGroup.findViewById(R.id.close_tv);
		close_tv.setOnClickListener(dismissClickListener);
	}

	View.OnClickListener dismissClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public void showDialogList(List<PayInfo> payInfos) {
		this.payInfos = payInfos;
		// The adapter reads payInfos directly, so replacing the field and notifying is enough to
		// show a new list.
		if (typeAdapter == null) {
			typeAdapter = new TypeAdapter();
			listview.setAdapter(typeAdapter);
		} else {
			typeAdapter.notifyDataSetChanged();
		}
		Window window = getWindow();
		// Content view and layout are applied on each show, making the dialog match the window
		// width and wrap its height.
		window.setContentView(mViewGroup);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		show();
	}

	public void setOnitemClick(AdapterView.OnItemClickListener onItemClickListener) {

		listview.setOnItemClickListener(onItemClickListener);
	}

	Context context;

	class TypeAdapter extends BaseAdapter {

		public TypeAdapter() {

		}

		@Override
		public int getCount() {
			return payInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the PayInfo, so getItemAtPosition in a click
			// listener yields an Integer index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new row is inflated and its three text views are cached in a ViewHolder tag; a
			// recycled row just reads the tag back.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_chatgroup_pay, null);
				holder = new ViewHolder();

				holder.diamond_count_text = (TextView) convertView
						.findViewById(R.id.diamond_count_text);
				holder.tip_text_tv = (TextView) convertView
						.findViewById(R.id.tip_text_tv);
				holder.money_text_tv = (TextView) convertView
						.findViewById(R.id.money_text_tv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PayInfo payInfo = payInfos.get(position);
			holder.diamond_count_text.setText(payInfo.getDiamond() + "钻石");
			// A null description becomes empty text, so a reused row does not keep the previous
			// row's description.
			holder.tip_text_tv.setText(payInfo.getDec() == null ? "" : payInfo
					.getDec());
			holder.money_text_tv.setText("￥" + payInfo.getPrice());

			return convertView;
		}
	}

	static final class ViewHolder {

		TextView diamond_count_text;
		TextView tip_text_tv;
		TextView money_text_tv;

	}
}
