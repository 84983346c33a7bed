/*
 * Builds a MATCH_PARENT drop-down popup that lists the given item labels, each with an icon. Rows
 * have a divider between them, and the second row carries an unread badge. The badge count is read
 * once from user config at construction, with the key chosen by the near flag, and later changes
 * only in memory through setContact_count and clearContact_count. setMode_day switches icons, row
 * layouts and list background between day and night sets by rebuilding the adapter. Callers attach
 * item-click and dismiss listeners and then call showPopwindow with an anchor view.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;

public class BroadcastPopMenu {
	private ListView listView;
	private PopupWindow popupWindow;
	/**
	 * type_image holds the icon of each item in day mode
	 * */
	private int[] type_image = { R.drawable.ic_broadcast_type1,
			R.drawable.ic_broadcast_type2, R.drawable.ic_broadcast_type3,
			R.drawable.ic_broadcast_type4 };
	/**
	 * Night-mode counterpart of type_image. Both arrays have four entries and are indexed by row
	 * position, so items may hold at most four labels.
	 */
	private int[] type_image_night = { R.drawable.ic_broadcast_type1_night,
			R.drawable.ic_broadcast_type2_night,
			R.drawable.ic_broadcast_type3_night,
			R.drawable.ic_broadcast_type4_night };
	private Context context;
	private PopAdapter popAdapter;
	private boolean mode_day =  true;
	/**
	 * The unread count shown on row 1; it starts from the stored config value and is never written
	 * back.
	 */
	private int contact_count ;
	private String[] items;
	public BroadcastPopMenu(Context context, String[] items, boolean near) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.broadcast_type_pop, null);
		listView = (ListView) view.findViewById(R.id.pop_lv);
		this.items = items;
		UserconfigShareprefence userconfigShareprefence = new UserconfigShareprefence(
				context);
		if (near) {
			contact_count = userconfigShareprefence.getIntConfig(
					"near_broadcast_contact_count", 0);
		} else {
			contact_count = userconfigShareprefence.getIntConfig(
					"broadcast_count", 0);
		}
		popAdapter = new PopAdapter();
		listView.setAdapter(popAdapter);
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The content view fills the window, so a tap that lands on it rather than on a list row
		// closes the popup.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

	}

	public boolean isMode_day() {
		return mode_day;
	}

	public void setMode_day(boolean mode_day) {
		this.mode_day = mode_day;
		// A new adapter is set instead of notifying the old one, so recycled rows inflated with
		// the other mode's layout are discarded.
		popAdapter = new PopAdapter();
		if (listView != null) {
			listView.setBackgroundResource(mode_day ? R.drawable.bg_pop_title
					:R.drawable.bg_pop_title_night);
			listView.setAdapter(popAdapter);
		}
	}

	/**
	 * Caps the reported count at 99; a stored 150 returns 99.
	 */
	public int getContact_count() {
		return contact_count<=99?contact_count:99;
	}

	/**
	 * Increments up to 99 without refreshing the list; dataChange must be called before the badge
	 * shows the new value.
	 */
	public void setContact_count() {
		if(contact_count<99){
		contact_count++;
		}
	}

	public void clearContact_count() {
		contact_count = 0;
		popAdapter.notifyDataSetChanged();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
	public void dataChange() {

		popAdapter.notifyDataSetChanged();
	}
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}
	public void setOndissmissListener(PopupWindow.OnDismissListener onDismissListener) {
		popupWindow.setOnDismissListener(onDismissListener);

	}

	public void showPopwindow(View view) {
		popupWindow.setAnimationStyle(R.style.animation_fade);
		// Focus and outside touch are set after the window is shown, and update() applies them to
		// the window already on screen.
		popupWindow.showAsDropDown(view);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	private final class PopAdapter extends BaseAdapter {

		/**
		 * The number of items in the list is the length of the items array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return items.length;
		}

		/**
		 * Since the data comes from an array, the item is the array entry
		 * at the given index.
		 * 
		 * @param position
		 *            The index of the item within the array whose object is
		 *            being requested.
		 * @return The item text at that index.
		 */
		public Object getItem(int position) {
			return items[position];
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int,
		 *      android.view.View, android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						mode_day ? R.layout.list_item_broadcast_pop
								: R.layout.list_item_broadcast_pop_night, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.img_broadcast_type = (ImageView) convertView
						.findViewById(R.id.img_broadcast_type);
				holder.broadcast_type_tv = (TextView) convertView
						.findViewById(R.id.broadcast_type_tv);
				holder.unread_tv = (TextView) convertView
						.findViewById(R.id.unread_tv);
				holder.line_view = convertView.findViewById(R.id.line_view);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the second row carries the badge, and only for a count above zero.
			if (position == 1 && contact_count > 0) {
				holder.unread_tv.setVisibility(View.VISIBLE);
				holder.unread_tv
						.setText(String.valueOf(contact_count));
			} else {
				holder.unread_tv.setVisibility(View.GONE);
			}
			// The last row hides its divider, so no line is drawn below the final item.
			if (position == items.length - 1) {
				holder.line_view.setVisibility(View.GONE);
			} else {
				holder.line_view.setVisibility(View.VISIBLE);
			}
			holder.img_broadcast_type
					.setImageResource(mode_day ? type_image[position]
							: type_image_night[position]);
			holder.broadcast_type_tv.setText(items[position]);
			return convertView;

		}

		/**
		 * A convenience class to cache view lookups locally
		 * 
		 */
		final class ViewHolder {
			ImageView img_broadcast_type;
			TextView broadcast_type_tv;
			TextView unread_tv;
			View line_view;
		}
	}
}
