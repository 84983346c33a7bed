/*
 * Lists the host's fund records, reading host.records directly with no copy. FamilyFundHandler
 * runs filterDuplicateNames before each redraw, so records whose shownName is null hide the name
 * line and only the first of a run shows the name.
 */
package os.xiehou360.im.mei.activity.family;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.FundRecord;

import os.xiehou360.im.mei.R;

/**
 * 家族基金记录（item_family_fund）：名字只在同名的第一条显示（shownName），其下为内容与时间。
 */
class FamilyFundAdapter extends BaseAdapter {

	private final FamilyFundActivity host;
	private final LayoutInflater inflater;

	FamilyFundAdapter(FamilyFundActivity host) {
		this.host = host;
		// The inflater is made once from the host and reused for every row.
		inflater = LayoutInflater.from(host);
	}

	@Override
	public int getCount() {
		return host.records.size();
	}

	@Override
	public Object getItem(int position) {
		return host.records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_family_fund, parent, false);
		}
		FundRecord record = (FundRecord) host.records.get(position);
		TextView nameView = (TextView) convertView.findViewById(R.id.fund_item_name_tv);
		// A null shownName hides the name view, so a recycled row keeps no old name.
		nameView.setVisibility(record.getShownName() == null ? View.GONE : View.VISIBLE);
		nameView.setText(record.getShownName());
		((TextView) convertView.findViewById(R.id.fund_item_content_tv)).setText(record.getContent());
		((TextView) convertView.findViewById(R.id.fund_item_time_tv)).setText(record.getTime());
		return convertView;
	}
}
