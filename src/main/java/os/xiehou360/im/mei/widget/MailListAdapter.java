/*
 * Binds contact rows, choosing one of three modes for each item. App users get a follow button;
 * other contacts get either an SMS invite button or a tick mark, depending on the maillist flag.
 * Contact photos are read from the system contacts provider through getBitmap, while app users'
 * avatars come from ImageLoader. A follow tap is passed out through the ItrAddContactByMail
 * listener, and an invite tap starts an SMS intent whose body is mailMsg, so setListener and
 * setMailMsg should be called before rows are tapped.
 */
package os.xiehou360.im.mei.widget;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.MailInformation;
import com.branevia.imageview.loader.ImageLoader;

import java.io.InputStream;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.interfaces.ItrAddContactByMail;

public class MailListAdapter extends BaseAdapter {
	private Context context;
	private List<MailInformation> listData;
	private ImageLoader imageLoader;
	private ItrAddContactByMail listener;
	/**
	 * False by default, which makes non-app contacts show a selection tick instead of an invite
	 * button.
	 */
	private boolean maillist = false;
	/**
	 * Shared by all getView calls and reassigned on each one, so it refers only to the row
	 * currently being bound.
	 */
	private ViewHolder holder;
	private int auxiTextColor;
	private int whiteTextColor;
	/**
	 * 用户发送邀请时，作为邀请的默认消息，应由调用者设置
	 */
	private String mailMsg;

	public MailListAdapter(Context context,
			List<MailInformation> listData) {
		this.context = context;
		this.listData = listData;
		this.imageLoader = ImageLoader.getInstance(context);
		this.auxiTextColor = context.getResources().getColor(
				R.color.auxi_text_color);
		this.whiteTextColor = context.getResources().getColor(R.color.white);
	}
	
	/**
	 * 设置发送邀请消息，用来发送邀请
	 * @param mailMsg
	 */
	public void setMailMsg(String mailMsg) {
		this.mailMsg = mailMsg;
	}

	public void setListener(ItrAddContactByMail listener) {
		this.listener = listener;
	}

	public void setMaillist(boolean maillist) {
		this.maillist = maillist;
	}

	/**
	 * Returns the default shadow drawable when hasPhoto is false; otherwise it returns the
	 * contact's photo from the contacts provider, falling back to commhead when decoding gives
	 * null. Whenever a fallback is used it clears information.hasPhoto, so later binds of that row
	 * load the drawable instead of querying the provider.
	 */
	private Bitmap getBitmap(boolean hasPhoto, long contactId,
			MailInformation information) {
		Object photo;
		if (!hasPhoto) {
			photo = BitmapFactory.decodeResource(
					this.context.getResources(),
					R.drawable.bg_useritem_head_shadow);
			information.hasPhoto = false;
		} else {
			ContentResolver resolver = this.context
					.getContentResolver();
			// Appends the contact id to Contacts.CONTENT_URI, which openContactPhotoInputStream
			// needs to find that contact's photo.
			Uri contactUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contactId);
			InputStream photoStream = ContactsContract.Contacts
					.openContactPhotoInputStream(resolver,
							contactUri);
			photo = BitmapFactory.decodeStream(photoStream);
			// 读取通讯录头像失败时使用默认头像
			if (photo == null) {
				photo = BitmapFactory.decodeResource(
						this.context.getResources(), R.drawable.commhead);
				information.hasPhoto = false;
			}
		}
		return (Bitmap) photo;
	}

	/**
	 * Null data gives an empty list rather than an exception.
	 */
	public int getCount() {
		int count;
		if (this.listData == null)
			count = 0;
		else
			count = this.listData.size();
		return count;
	}

	/**
	 * Returns the position itself, not the MailInformation, so callers have to look the item up in
	 * their own list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

		@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only when
		// convertView is null; otherwise the cached tag is reused.
		holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_maillist, null);
			holder = new ViewHolder();
			holder.nameTV = (TextView) convertView
					.findViewById(R.id.maillist_item_name);
			holder.assistTV = (TextView) convertView
					.findViewById(R.id.maillist_item_mailname);
			holder.imgIV = (ImageView) convertView
					.findViewById(R.id.maillist_item_img);
			holder.btnTV = (TextView) convertView
					.findViewById(R.id.maillist_item_btn);
			holder.btnTV1 = (ImageView) convertView
					.findViewById(R.id.maillist_item_btn1);
			// Clears any compound drawables on the secondary text, once for each inflated row.
			holder.assistTV.setCompoundDrawablePadding(0);
			holder.assistTV.setCompoundDrawables(null, null, null, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (listData!=null) {
			MailInformation information = listData.get(position);
			if (information!=null) {
				// App users show their avatar, app name and contact name with a follow button.
				// Relation 1 or 2 turns the button into a disabled 已关注 label with no background.
				if (information.isLianaiUser) {
					imageLoader.download(information.imageUrl, holder.imgIV,
							R.drawable.commhead);
					holder.nameTV.setText(information.lianaiName);
					holder.assistTV.setText(information.name);
					holder.btnTV1.setVisibility(View.GONE);
					holder.btnTV.setVisibility(View.VISIBLE);
					int textColor;
					if (information.relation == 1 || information.relation == 2) {
						holder.btnTV.setText("已关注");
						holder.btnTV.setEnabled(false);
						textColor = auxiTextColor;
						holder.btnTV.setTextColor(textColor);
						holder.btnTV.setBackgroundResource(0);
					} else {
						holder.btnTV.setText("关注");
						holder.btnTV.setEnabled(true);
						textColor = whiteTextColor;
						holder.btnTV.setTextColor(textColor);
						holder.btnTV.setBackgroundResource(R.drawable.btn_blue);
						// Each bind creates a new listener that captures this row's information,
						// so a recycled row acts on the item it currently shows.
						holder.btnTV.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Called directly, so setListener must have been called before a
								// follow tap.
								listener.sendAddConcer(information);
							}
						});
					}
				} else {
					if (maillist) {
						Bitmap photo;
						// Only rows flagged hasPhoto query the contacts provider on each bind;
						// getBitmap clears the flag when decoding fails, so the failed lookup is
						// not repeated.
						if (information.hasPhoto) {
							photo = getBitmap(information.hasPhoto, information.contact,
									information);
							holder.imgIV.setImageBitmap(photo);
						} else {
							holder.imgIV.setImageResource(R.drawable.commhead);
						}
						holder.nameTV.setText(information.name);
						holder.assistTV.setText(information.phoneNum);
						holder.btnTV1.setVisibility(View.GONE);
						holder.btnTV.setVisibility(View.VISIBLE);
						holder.btnTV.setText(R.string.invite);
						holder.btnTV.setEnabled(true);
						holder.btnTV.setTextColor(whiteTextColor);
						holder.btnTV.setBackgroundResource(R.drawable.btn_blue);
						holder.btnTV.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								 // Opens the messaging app addressed to this contact's number with
								 // mailMsg prefilled; if setMailMsg was never called, the body
								 // extra is null.
								 Uri uri = Uri.parse("smsto:"+information.phoneNum);
                               Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                               it.putExtra("sms_body", mailMsg);
                               context.startActivity(it);
							}
						});
					} else {
						Bitmap photo2;
						if (information.hasPhoto) {
							photo2 = getBitmap(information.hasPhoto, information.contact,
									information);
							holder.imgIV.setImageBitmap(photo2);
						} else {
							holder.imgIV.setImageResource(R.drawable.commhead);
						}
						holder.nameTV.setText(information.name);
						holder.assistTV.setText(information.phoneNum);
						holder.btnTV1.setVisibility(View.VISIBLE);
						holder.btnTV.setVisibility(View.GONE);
						// The selection state is stored on MailInformation, so the tick stays
						// correct when rows are recycled; resource 0 clears the image.
						boolean tag = information.isSelect;
						if (tag) {
							holder.btnTV1.setImageResource(R.drawable.icon_tick);
						} else {
							holder.btnTV1.setImageResource(0);
						}
					}
				}
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView assistTV;// 辅助信息，姓名或号码
		TextView btnTV;// 关注，邀请按钮
		ImageView btnTV1;// 选中时打勾
		ImageView imgIV;// 用户头像
		TextView nameTV;// 姓名，名称
	}

}
