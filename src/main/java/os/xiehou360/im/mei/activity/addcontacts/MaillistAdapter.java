/*
 * Adapter for the phone contact list that mixes section headers and contacts in one items list: an
 * item found in keys is drawn as a header, anything else as a ContactInfo row. Two view types keep
 * recycled views from crossing between the two layouts, and header rows are disabled so only
 * contacts can be clicked. Whether a contact is selected is read from the activity's
 * selectedContacts on each bind.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.ContactInfo;

import java.io.InputStream;
import java.util.List;

import os.xiehou360.im.mei.R;

/**
 * 通讯录联系人列表：分组标题（keys 里的文字）和联系人（名字、号码、头像；已添加的标"已添加"，未添加的选中时打勾）
 */
class MaillistAdapter extends BaseAdapter {
	private Context context;
	private AddContactsByMaillist activity;
	/**
	 * Headers and contacts in display order; each header string must also appear in keys to be
	 * drawn as a header.
	 */
	private List items;
	private int itemLayout;
	private int headLayout;
	/**
	 * Header strings; membership here alone decides a row's view type.
	 */
	private List keys;

	MaillistAdapter(Context context, AddContactsByMaillist activity, List items, int itemLayout,
			int headLayout, List keys) {
		this.context = context;
		this.activity = activity;
		this.items = items;
		this.itemLayout = itemLayout;
		this.headLayout = headLayout;
		this.keys = keys;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, so convertView always comes from the same layout as the row being bound.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// contains compares with equals and scans keys on each call, e.g. with 20 keys up to 20
		// comparisons per row.
		return keys.contains(items.get(position)) ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows can't be clicked, so ContactItemClickListener only receives contact rows.
		return getItemViewType(position) == 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = items.get(position);
		if (getItemViewType(position) == 1) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(headLayout, parent, false);
			}
			((TextView) convertView.findViewById(R.id.add_contacts_subtitle)).setText((String) item);
			return convertView;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
		}
		ContactInfo contact = (ContactInfo) item;
		((TextView) convertView.findViewById(R.id.maillist_item_name)).setText(contact.name);
		((TextView) convertView.findViewById(R.id.maillist_item_mailname)).setText(contact.phone);
		ImageView head = (ImageView) convertView.findViewById(R.id.maillist_item_img);
		// The default head is set first because a recycled view may still show another contact's
		// photo.
		head.setImageResource(R.drawable.commhead);
		if (contact.hasPhoto) {
			// The photo is looked up by contactId in the system contacts provider on each bind, on
			// the main thread.
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.contactId);
			InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(
					context.getContentResolver(), uri);
			// A null stream keeps the default head.
			if (photo != null) {
				head.setImageBitmap(BitmapFactory.decodeStream(photo));
				// Close failures are ignored because the bitmap is already decoded.
				try {
					photo.close();
				} catch (java.io.IOException e) {
				}
			}
		}
		TextView btn = (TextView) convertView.findViewById(R.id.maillist_item_btn);
		ImageView tick = (ImageView) convertView.findViewById(R.id.maillist_item_btn1);
		// Added contacts show the added label and hide the tick; others show the tick view, whose
		// image is the tick when selected and cleared with resource 0 otherwise.
		if (contact.added) {
			btn.setVisibility(View.VISIBLE);
			btn.setText(R.string.maillist_added);
			tick.setVisibility(View.GONE);
		} else {
			btn.setVisibility(View.GONE);
			tick.setVisibility(View.VISIBLE);
			tick.setImageResource(activity.selectedContacts.contains(contact) ? R.drawable.icon_tick : 0);
		}
		return convertView;
	}
}
