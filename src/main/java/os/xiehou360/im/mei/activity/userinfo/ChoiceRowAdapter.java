/*
 * Base adapter for single-layout choice lists. Subclasses supply getCount, getName and isSelected,
 * and may override getIcon, while getView fills the shared list_item_job row.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

/**
 * Rows of the profile pickers (list_item_job): an optional icon, a name and the selected mark.
 */
abstract class ChoiceRowAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	ChoiceRowAdapter(Activity activity) {
		inflater = LayoutInflater.from(activity);
	}

	abstract String getName(int position);

	/** 0 for no icon. */
	int getIcon(int position) {
		return 0;
	}

	abstract boolean isSelected(int position);

	@Override
	public Object getItem(int position) {
		// getItem returns the position, not the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, so every view below is set on each bind.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_job, null);
		ImageView icon = (ImageView) convertView.findViewById(R.id.profe_type_img);
		TextView name = (TextView) convertView.findViewById(R.id.profe_tv);
		ImageView selected = (ImageView) convertView.findViewById(R.id.ic_selected_red);
		// The icon is hidden when getIcon gives 0. A reused row that showed an icon does not keep
		// it.
		int res = getIcon(position);
		if (res != 0) {
			icon.setImageResource(res);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}
		name.setText(getName(position));
		// The mark is switched both ways on every bind.
		selected.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
