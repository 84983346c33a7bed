/*
 * A list adapter that renders a feed of friend activity entries, choosing a row layout in getView
 * from each entry's numeric type and binding click actions built by getOnclick,
 * setClickToPersonal, getImageClick and MyURLSpan. Types below 20 show a gift card or an HTML
 * sentence whose linked names become MyURLSpan taps, types above 50 show a photo strip or plain
 * text, and types 20 to 50 show blank text. Tapping the album action stores the entry in
 * photoDinamicInfo, shows the loading dialog and starts a photo query with this adapter as its
 * HttpMsg_Photo callback. despatchPhotolist and handleErrorInfo post to the Handler, which closes
 * the dialog and then opens the album or shows the error. The album "size" extra is whatever
 * despatchcount last stored in pic_count.
 */
package os.xiehou360.im.mei.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.QueryUserPhotoPage;
import com.cn.nortenex.andengine.factory.HttpMsg_Photo;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhoto;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.ChattingActivity;
import os.xiehou360.im.mei.activity.GiftRankActivity;
import os.xiehou360.im.mei.activity.MessageImageView;
import os.xiehou360.im.mei.activity.MyInformationActivity;
import os.xiehou360.im.mei.activity.PersonalInfoActivity;
import os.xiehou360.im.mei.activity.PhotoAlbumActivity;
import os.xiehou360.im.mei.utils.Commtool;

public class FriendDynamicAdapter extends BaseAdapter implements HttpMsg_Photo {
	/**
	 * Used to inflate rows and the dialog, read the stored own uid, show messages and start every
	 * activity this adapter opens.
	 */
	Context context;

	ImageLoader imageDownloader;
	List<FriendDinamicInfo> friendDinamicInfos;
	private Dialog dialog;
	private TextView textView;
	private Handler handler;
	private ProgressBar progressBar;
	/**
	 * Entry whose album was last requested. A second tap before the result arrives overwrites it,
	 * so the album opens for the latest tapped entry.
	 */
	private FriendDinamicInfo photoDinamicInfo;
	/**
	 * Prefix joined to each file name from getImage() in setUploadimageCount to build the
	 * thumbnail address.
	 */
	private String image_url = "http://www.photohost.example/site/pic/";
	/**
	 * Album size reported through despatchcount and forwarded as the "size" extra when the photo
	 * list arrives.
	 */
	private int pic_count;

	/**
	 * Keeps the given list reference itself. initHanlder must run here, because despatchPhotolist
	 * and handleErrorInfo dereference handler.
	 */
	public FriendDynamicAdapter(Context context,
			List<FriendDinamicInfo> friendDinamicInfos) {
		super();
		this.context = context;
		this.friendDinamicInfos = friendDinamicInfos;
		imageDownloader = ImageLoader.getInstance(context);
		initHanlder();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the adapter, so
	 * messages are handled there. what 1 carries a List<UserPhoto>; what 2 carries an error text.
	 * Both close the loading dialog first.
	 */
	public void initHanlder() {
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					closeDialog();
					// Unchecked cast. A null obj would throw at size().
					List<UserPhoto> moreList = (List<UserPhoto>) msg.obj;
					if (moreList.size() == 0) {
						Commtool.messageBox(context, "相册为空..");
						return;

					} else {
						// If no entry was stored, the received list is dropped without opening
						// anything.
						if (photoDinamicInfo != null) {
							Intent itIntent = new Intent(context,
									PhotoAlbumActivity.class);
							itIntent.putExtra("username",
									photoDinamicInfo.getName());
							itIntent.putExtra("uid", photoDinamicInfo.getUid());
							itIntent.putExtra("type", 1);
							itIntent.putExtra("current", 0);
							itIntent.putExtra("head", photoDinamicInfo.getHead());
							itIntent.putExtra("sex", photoDinamicInfo.getSex());
							// The cast to Serializable throws ClassCastException if the runtime
							// list type does not implement it.
							itIntent.putExtra("photo",
									(Serializable) moreList);
							itIntent.putExtra("size", pic_count);
							context.startActivity(itIntent);
						}
					}

				} else if (msg.what == 2) {
					closeDialog();
					Commtool.messageBox(context, String.valueOf(msg.obj));
				}
			}
		};
	}

	public List<FriendDinamicInfo> getFriendDinamicInfos() {
		return friendDinamicInfos;
	}

	/**
	 * Replaces the backing list reference. The list view redraws only after notifyDataSetChanged
	 * is called, as with any BaseAdapter.
	 */
	public void setFriendDinamicInfos(
			List<FriendDinamicInfo> friendDinamicInfos) {
		this.friendDinamicInfos = friendDinamicInfos;
	}

	/**
	 * Holds one row's looked-up views. It is stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	static final class ViewHolder {
		TextView nick_tv;
		TextView sendtime_tv, level_title, update_signature, upload_image_count,
				from_name_tv, gift_name_tv, price_tv, charm_backbean_tv,
				distance;
		TextView dynamic_info_tv, dynamic_chat_tv, dynamic_gift_tv,
				dynamic_pic_tv;
		ImageView head_icon, upload_image_1, upload_image_2, upload_image_3,
				gift_icon, from_head_icon;
		LinearLayout dynamic_pic_ll, dynamic_gift_rl;
		ImageView auth_icon;

	}

	@Override
	public int getCount() {
		// A null list would throw here.
		return friendDinamicInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled, so each branch must set the visibility of every view it toggles.
	 * Otherwise a reused row keeps the previous entry's layout.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friend_dynamic_item, null);
			holder.nick_tv = (TextView) convertView.findViewById(R.id.nick_tv);
			holder.sendtime_tv = (TextView) convertView
					.findViewById(R.id.sendtime_tv);
			holder.level_title = (TextView) convertView
					.findViewById(R.id.level_title);
			holder.update_signature = (TextView) convertView
					.findViewById(R.id.update_signature);
			holder.upload_image_count = (TextView) convertView
					.findViewById(R.id.upload_image_count);
			holder.from_name_tv = (TextView) convertView
					.findViewById(R.id.from_name_tv);
			holder.gift_name_tv = (TextView) convertView
					.findViewById(R.id.gift_name_tv);
			holder.price_tv = (TextView) convertView
					.findViewById(R.id.price_tv);
			holder.charm_backbean_tv = (TextView) convertView
					.findViewById(R.id.charm_backbean_tv);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			holder.dynamic_info_tv = (TextView) convertView
					.findViewById(R.id.dynamic_info_tv);
			holder.dynamic_chat_tv = (TextView) convertView
					.findViewById(R.id.dynamic_chat_tv);
			holder.dynamic_gift_tv = (TextView) convertView
					.findViewById(R.id.dynamic_gift_tv);
			holder.dynamic_pic_tv = (TextView) convertView
					.findViewById(R.id.dynamic_pic_tv);
			holder.head_icon = (ImageView) convertView
					.findViewById(R.id.head_icon);
			holder.upload_image_1 = (ImageView) convertView
					.findViewById(R.id.upload_image_1);
			holder.upload_image_2 = (ImageView) convertView
					.findViewById(R.id.upload_image_2);
			holder.upload_image_3 = (ImageView) convertView
					.findViewById(R.id.upload_image_3);
			holder.gift_icon = (ImageView) convertView
					.findViewById(R.id.gift_icon);
			holder.from_head_icon = (ImageView) convertView
					.findViewById(R.id.from_head_icon);
			
			holder.dynamic_pic_ll = (LinearLayout) convertView
					.findViewById(R.id.dynamic_pic_ll);
			holder.dynamic_gift_rl = (LinearLayout) convertView
					.findViewById(R.id.dynamic_gift_rl);
			holder.auth_icon = (ImageView) convertView
					.findViewById(R.id.auth_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FriendDinamicInfo friendDinamicInfo = friendDinamicInfos
				.get(position);
		// Listeners are rebuilt on every bind so they capture this row's entry. Codes 0, 1, 4 and
		// 5 select the branches in getOnclick.
		holder.dynamic_info_tv.setOnClickListener(getOnclick(0, friendDinamicInfo));
		holder.dynamic_gift_tv.setOnClickListener(getOnclick(1, friendDinamicInfo));
		holder.dynamic_chat_tv.setOnClickListener(getOnclick(4, friendDinamicInfo));
		holder.dynamic_pic_tv.setOnClickListener(getOnclick(5, friendDinamicInfo));
		int type = friendDinamicInfo.getType();
		// Three ranges are handled: below 20, above 50, and everything from 20 to 50, which falls
		// to the last else.
		if (type < 20) {
			holder.head_icon.setOnClickListener(null);
			holder.dynamic_chat_tv.setVisibility(View.GONE);
			holder.dynamic_pic_tv.setVisibility(View.GONE);
			// Types 10 and 11 show the gift card and hide the text line.
			if (type == 11 || type == 10) {
				holder.dynamic_info_tv.setVisibility(View.GONE);
				holder.dynamic_gift_tv.setVisibility(View.VISIBLE);
				holder.update_signature.setVisibility(View.GONE);
				holder.dynamic_pic_ll.setVisibility(View.GONE);
				holder.dynamic_gift_rl.setVisibility(View.VISIBLE);
				// Resets the icon before the download starts, so a recycled row does not show the
				// previous gift while loading.
				holder.gift_icon.setImageResource(R.drawable.default_gift);
				imageDownloader.download(friendDinamicInfo.getGiftIcon(),
						holder.gift_icon, R.drawable.default_gift);
				imageDownloader.download(friendDinamicInfo.getFromHead(),
						holder.from_head_icon, R.drawable.commhead);
				holder.gift_name_tv.setText(friendDinamicInfo.getGiftName() == null ? ""
						: friendDinamicInfo.getGiftName());
				holder.from_name_tv.setText(friendDinamicInfo.getFromName() == null ? ""
						: friendDinamicInfo.getFromName());
				// A null price shows a fixed 100. If either glamour or back beans is null, both
				// fall back to the fixed pair of values.
				holder.price_tv.setText(friendDinamicInfo.getPrice() == null ? "价格: 100"
						: "价格: " + friendDinamicInfo.getPrice());
				if (friendDinamicInfo.getGlamour() == null || friendDinamicInfo.getBackBeans() == null) {
					holder.charm_backbean_tv.setText("魅力+200"+"  积分+10");
				} else {
					holder.charm_backbean_tv.setText("魅力+"+friendDinamicInfo.getGlamour()+"  积分+"+friendDinamicInfo.getBackBeans());
				}
			} else {
				holder.dynamic_info_tv.setVisibility(View.VISIBLE);
				holder.dynamic_gift_tv.setVisibility(View.GONE);
				holder.update_signature.setVisibility(View.VISIBLE);
				holder.dynamic_pic_ll.setVisibility(View.GONE);
				holder.dynamic_gift_rl.setVisibility(View.GONE);
				
				// Cases 12, 13, 14, 17, 18 and 19 build an HTML sentence whose anchors use a uid
				// as href. escapeHtml encodes each value, so names cannot inject markup. Any other
				// type shows the plain body.
				switch (type) {
				case 12:
				{
					// Sex 1 selects one level label and any other value selects the other. The
					// title is appended only when body is numeric, because Integer.valueOf would
					// otherwise throw.
					StringBuffer sb= new StringBuffer();
					sb.append("<a href='")
					.append(escapeHtml(friendDinamicInfo.getUid()))
					.append("' ><u>")
					.append(escapeHtml(friendDinamicInfo.getName())).append("</u></a>")
							.append("经过不断努力，")
							.append(friendDinamicInfo.getSex() == 1 ? "财富":"魅力").append("等级提升到")
							.append(escapeHtml(friendDinamicInfo.getBody())).append("级，获得头衔：")
									.append(Commtool.isNumeric(friendDinamicInfo.getBody()) ? Commtool.getTitle(Integer.valueOf(friendDinamicInfo.getBody()),friendDinamicInfo.getSex()):"");
				
					
					
					// Html.fromHtml turns each anchor into a URLSpan that holds the uid as its
					// URL.
					holder.update_signature.setText(Html.fromHtml(sb.toString()));
					
				
				// LinkMovementMethod is needed for ClickableSpans in the TextView to receive taps.
				holder.update_signature.setMovementMethod(LinkMovementMethod.getInstance());
				CharSequence text = holder.update_signature.getText();
				// Swaps each URLSpan for a MyURLSpan over the same range. For example, "<a
				// href='123'><u>Ann</u></a>…" yields a URLSpan "123" over characters 0 to 3, which
				// becomes MyURLSpan("123") over 0 to 3. clearSpans also drops the underline from
				// <u>, but ClickableSpan draws its own underline. The instanceof check guards the
				// cast.
				if (text instanceof Spannable) {
					int end = text.length();
					Spannable sp = (Spannable) holder.update_signature .getText();
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
					SpannableStringBuilder style = new SpannableStringBuilder(
							text);
					style.clearSpans();
					for (URLSpan url : urls) {
						MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
						style.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					holder.update_signature.setText(style);
				}
				break;
				}
				case 13://头像真实认证
				{
					// Only uid and name vary; the rest of the sentence is fixed.
					StringBuffer stringBuffer= new StringBuffer();
					stringBuffer.append("<a href='")
					.append(escapeHtml(friendDinamicInfo.getUid()))
					.append("' ><u>")
					.append(escapeHtml(friendDinamicInfo.getName())).append("</u></a>")
							.append("头像经过秀秀真实认证，具备魅力值1.2倍加速能力 ,尽显真我风采，并获得100魅力奖励。");
					holder.update_signature.setText(Html.fromHtml(stringBuffer.toString()));
					
					
					holder.update_signature.setMovementMethod(LinkMovementMethod.getInstance());
					CharSequence text = holder.update_signature.getText();
					if (text instanceof Spannable) {
						int end = text.length();
						Spannable sp = (Spannable) holder.update_signature.getText();
						URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
						SpannableStringBuilder style = new SpannableStringBuilder(
								text);
						style.clearSpans();
						for (URLSpan url : urls) {
							MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
							style.setSpan(myURLSpan, sp.getSpanStart(url),
									sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						holder.update_signature.setText(style);
					}
					break;
				}
				case 14://充值
				{
					
					StringBuffer sBuffer = new StringBuffer();
					sBuffer.append("<a href='")
					.append(escapeHtml(friendDinamicInfo.getUid()))
					.append("' ><u>")
					.append(escapeHtml(friendDinamicInfo.getName())).append("</u></a>")
							.append("成功充值了")
							.append(escapeHtml(friendDinamicInfo.getBody())).append("魔豆，")
									.append("快去求礼物吧。");
					// Same span swap as case 12, so the name link opens the profile through
					// MyURLSpan.
					holder.update_signature.setText(Html.fromHtml(sBuffer.toString()));
					holder.update_signature.setMovementMethod(LinkMovementMethod.getInstance());
					CharSequence text = holder.update_signature.getText();
					if (text instanceof Spannable) {
						int end = text.length();
						Spannable sp = (Spannable) holder.update_signature.getText();
						URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
						SpannableStringBuilder style = new SpannableStringBuilder(
								text);
						style.clearSpans();
						for (URLSpan url : urls) {
							MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
							style.setSpan(myURLSpan, sp.getSpanStart(url),
									sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						holder.update_signature.setText(style);
					}
					break;
				}
				
				case 17:
				{
					// Body is appended without escapeHtml, so any tags it carries are parsed as
					// markup by Html.fromHtml.
					StringBuffer stringbuffer=new StringBuffer();
					stringbuffer.append("<a href='")
					.append(escapeHtml(friendDinamicInfo.getUid()))
					.append("' ><u>")
					.append(escapeHtml(friendDinamicInfo.getName())).append("</u></a>")
							.append(friendDinamicInfo.getBody() == null ? ""
									: friendDinamicInfo.getBody());
					holder.update_signature.setText(Html.fromHtml(stringbuffer.toString()));
					holder.update_signature.setMovementMethod(LinkMovementMethod.getInstance());
					CharSequence text = holder.update_signature.getText();
					if (text instanceof Spannable) {
						int end = text.length();
						Spannable sp = (Spannable) holder.update_signature.getText();
						URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
						SpannableStringBuilder style = new SpannableStringBuilder(
								text);
						style.clearSpans();
						for (URLSpan url : urls) {
							MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
							style.setSpan(myURLSpan, sp.getSpanStart(url),
									sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						holder.update_signature.setText(style);
					}
					break;
				}
				case 18:
				{
					// Links two users. The giver comes from fromUid and fromName, and the receiver
					// from uid and name. The receiver's link appears twice, once as recipient and
					// once before the reward.
					StringBuffer st = new StringBuffer();
					st.append("<a href='")
							.append(escapeHtml(friendDinamicInfo.getFromUid()))
							.append("' ><u>")
							.append(escapeHtml(friendDinamicInfo.getFromName()))
							.append("</u></a>")
							.append("怒砸")
							.append(escapeHtml(friendDinamicInfo.getPrice()))
							.append("魔豆，购买了")
							.append(escapeHtml(friendDinamicInfo.getGiftName()))
							.append("赠送给")
							.append("<a href='")
							.append(escapeHtml(friendDinamicInfo.getUid()))
							.append("' ><u>")
							.append(escapeHtml(friendDinamicInfo.getName()))
							.append("</u></a>，")
							.append("<a href='")
							.append(escapeHtml(friendDinamicInfo.getUid()))
							.append("' ><u>")
							.append(escapeHtml(friendDinamicInfo.getName()))
							.append("</u></a>")
							.append("获得")
							.append(TextUtils.htmlEncode(String.valueOf(friendDinamicInfo.getBackBeans())))
							.append("魔豆 ");

					holder.update_signature
							.setText(Html.fromHtml(st.toString()));
					holder.update_signature
							.setMovementMethod(LinkMovementMethod.getInstance());
					CharSequence text = holder.update_signature.getText();

					if (text instanceof Spannable) {
						int end = text.length();
						Spannable sp = (Spannable) holder.update_signature
								.getText();
						URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
						SpannableStringBuilder style = new SpannableStringBuilder(
								text);
						style.clearSpans();// should clear old spans
						for (URLSpan url : urls) {
							MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
							style.setSpan(myURLSpan, sp.getSpanStart(url),
									sp.getSpanEnd(url),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						holder.update_signature.setText(style);
					}
					break;
				}
				case 19:
				{
					// Same shape as case 18 without the reward clause. The giver link comes first
					// and the receiver link second.
					StringBuffer st_2 = new StringBuffer();
					st_2.append("<a href='")
							.append(escapeHtml(friendDinamicInfo.getFromUid()))
							.append("' ><u>")
							.append(escapeHtml(friendDinamicInfo.getFromName()))
							.append("</u></a>")
							.append("花费")
							.append(escapeHtml(friendDinamicInfo.getPrice()))
							.append("魔豆，购买了道具：")
							.append(escapeHtml(friendDinamicInfo.getGiftName()))
							.append("赠送给")
							.append("<a href='")
							.append(escapeHtml(friendDinamicInfo.getUid()))
							.append("' ><u>")
							.append(escapeHtml(friendDinamicInfo.getName()))
							.append("</u></a>");
					holder.update_signature.setText(Html.fromHtml(st_2
							.toString()));
					holder.update_signature
							.setMovementMethod(LinkMovementMethod.getInstance());
					CharSequence text = holder.update_signature.getText();
					if (text instanceof Spannable) {
						int end = text.length();
						Spannable sp = (Spannable) holder.update_signature
								.getText();
						URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
						SpannableStringBuilder style = new SpannableStringBuilder(
								text);
						style.clearSpans();// should clear old spans
						for (URLSpan url : urls) {
							MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
							style.setSpan(myURLSpan, sp.getSpanStart(url),
									sp.getSpanEnd(url),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						holder.update_signature.setText(style);
					}
					break;
				}
				
					default:
						// Types without a case show body as plain text, with no links.
						holder.update_signature.setText(friendDinamicInfo.getBody()==null?""
								: friendDinamicInfo.getBody());
						break;
				}
				
			}
		} else if (type > 50) {
			holder.dynamic_info_tv.setVisibility(View.GONE);
			holder.dynamic_gift_tv.setVisibility(View.GONE);
			holder.dynamic_gift_rl.setVisibility(View.GONE);
			// Type 52 shows up to three uploaded thumbnails and the album action instead of text.
			if (type == 52) {
			
				holder.update_signature.setVisibility(View.GONE);
				holder.dynamic_pic_ll.setVisibility(View.VISIBLE);
				holder.upload_image_count.setText("上传了"
						+ friendDinamicInfo.getPic_Count() + "张照片到相册");
				setUploadimageCount(friendDinamicInfo,holder.upload_image_1, holder.upload_image_2,
						holder.upload_image_3);
				holder.dynamic_chat_tv.setVisibility(View.GONE);
				holder.dynamic_pic_tv.setVisibility(View.VISIBLE);
			}else{
				
			
			holder.update_signature.setVisibility(View.VISIBLE);
			holder.dynamic_pic_ll.setVisibility(View.GONE);
			holder.dynamic_chat_tv.setVisibility(View.VISIBLE);
			holder.dynamic_pic_tv.setVisibility(View.GONE);
			
			
			// Type 51 prefixes the body with a fixed label; other types above 50 show the body
			// alone. Both show the chat action.
			if(type==51){
				holder.update_signature
				.setText("更新签名："+(friendDinamicInfo.getBody()==null?""
						: friendDinamicInfo.getBody()));
			}else{
			holder.update_signature
					.setText((friendDinamicInfo.getBody()==null?""
							: friendDinamicInfo.getBody()));
			}
			}
		} else {
			// Types 20 to 50 keep the chat action but show an empty text line.
			holder.update_signature.setVisibility(View.VISIBLE);
			holder.dynamic_pic_ll.setVisibility(View.GONE);
			holder.dynamic_chat_tv.setVisibility(View.VISIBLE);
			holder.dynamic_pic_tv.setVisibility(View.GONE);
			holder.dynamic_gift_tv.setVisibility(View.GONE);
			holder.dynamic_gift_rl.setVisibility(View.GONE);
			holder.update_signature.setText("");

		}
		// Runs for every type after the branches. It sets the head image and replaces any head
		// listener set above.
		imageDownloader.download(friendDinamicInfo.getHead(), holder.head_icon,
				R.drawable.commhead);
		setClickToPersonal(holder.head_icon, friendDinamicInfo);
		holder.nick_tv.setText(friendDinamicInfo.getName() == null ? ""
				: friendDinamicInfo.getName());
		// Entries dated the same day as now are formatted with formatDate_min, others with
		// formatDate.
		if(Commtool.isToday(Commtool.getCurrentdate(),friendDinamicInfo.getTime())){
			holder.sendtime_tv.setText(Commtool.formatDate_min(friendDinamicInfo.getTime()));
		}else
			holder.sendtime_tv.setText(Commtool.formatDate(friendDinamicInfo.getTime()));

		// Levels below 5 hide the badge. Sex 1 picks one background and any other value the other.
		if (friendDinamicInfo.getLevel() < 5) {
			holder.level_title.setVisibility(View.GONE);
		} else {
			holder.level_title.setVisibility(View.VISIBLE);
			holder.level_title
					.setBackgroundResource(friendDinamicInfo.getSex() == 1 ? R.drawable.bg_tv_rich
							: R.drawable.bg_tv_glamour);
			holder.level_title.setText(Commtool.getTitle(
					friendDinamicInfo.getLevel(), friendDinamicInfo.getSex()));
		}
		// A null distance shows 0.0km.
		holder.distance
				.setText(friendDinamicInfo.getDis() == null ? "0.0km"
						: friendDinamicInfo.getDis() + "km");
		// Only isAuth 1 shows the badge; every other value hides it.
		holder.auth_icon.setVisibility(friendDinamicInfo.getIsAuth() == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * A non-numeric uid leaves the head with no listener. Otherwise a UserInfo is built once per
	 * bind and captured. A tap opens the own-info screen when the uid matches the stored "Uid",
	 * and the profile screen otherwise.
	 */
	private void setClickToPersonal(ImageView imageView,
			FriendDinamicInfo friendDinamicInfo) {
		if (!Commtool.isNumeric(friendDinamicInfo.getUid())) {
			imageView.setOnClickListener(null);

		} else {
			final UserInfo userVO = new UserInfo();
			userVO.setUid(friendDinamicInfo.getUid());
			userVO.setUserName(friendDinamicInfo.getName());
			userVO.setSex(friendDinamicInfo.getSex());
			userVO.setDeclaration("");
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (userVO.getUid().equals(
							SharedPreEditor.getUserInfo(context, "Uid"))) {
						/* 我的信息界面 */
						Intent intent = new Intent(context,
								MyInformationActivity.class);
						context.startActivity(intent);

					} else {
						Intent intent = new Intent(context,
								PersonalInfoActivity.class);
						intent.putExtra("userVO", userVO);
						intent.putExtra("type", 1);
						context.startActivity(intent);
					}

				}
			});
		}

	}

	/**
	 * Code 0 opens the own-info screen or the profile, passing head and distance as well. Code 1
	 * opens the gift ranking, 4 opens chat and 5 loads the album. Any other code does nothing.
	 */
	public View.OnClickListener getOnclick(final int type,final FriendDinamicInfo friendDinamicInfo ) {
		View.OnClickListener onClickListener=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (type) {
				case 0:
					String uid = friendDinamicInfo.getUid();
					// Non-numeric uids make the tap do nothing.
					if (Commtool.isNumeric(uid)) {
						if (uid.equals(SharedPreEditor.getUserInfo(context, "Uid"))) {
							// 我的信息界面
							Intent it = new Intent(context,
									MyInformationActivity.class);
							context.startActivity(it);
						} else {

							Intent it = new Intent(context,
									PersonalInfoActivity.class);
							/* 传数据 */
							UserInfo userVO = new UserInfo();
							userVO.setUid(uid);
							userVO.setImageUrl(friendDinamicInfo.getHead());
							userVO.setUserName(friendDinamicInfo.getName());
							userVO.setSex(friendDinamicInfo.getSex());
							userVO.setDis(friendDinamicInfo.getDis());
							it.putExtra("userVO", userVO);
							it.putExtra("type", 1);
							context.startActivity(it);
						}

					}
					break;
				case 1:
					Intent it = new Intent(context,GiftRankActivity.class);
					it.putExtra("uid", friendDinamicInfo.getUid());
					context.startActivity(it);
					break;
				case 4:
				{
					Intent it_2 = new Intent(context,
							ChattingActivity.class);
					it_2.putExtra("userUid", friendDinamicInfo.getUid());
					it_2.putExtra("userName", friendDinamicInfo.getName());
					it_2.putExtra("dis", friendDinamicInfo.getDis());
					it_2.putExtra("head_url", friendDinamicInfo.getHead());
					context.startActivity(it_2);
					break;
				}
				case 5:
				{
					// Stored before the query so handleMessage knows whose album to open. A text
					// is passed, so the resource id is not shown.
					photoDinamicInfo = friendDinamicInfo;
					showDialog("正在加载相册..", R.string.about);
					QueryUserPhotoPage queryUserPhoto = new QueryUserPhotoPage(
							FriendDynamicAdapter.this, context, false);
					// Requests page 1. Results come back through despatchcount, despatchPhotolist
					// or handleErrorInfo.
					queryUserPhoto.queryUserPhoto(
							friendDinamicInfo.getUid(), 1);

					break;
				}
					default:break;
				}
			}
		};
		
		return onClickListener;
		
	}

	/**
	 * Expects uids as name^#uid pairs joined by ^@#, and links every occurrence of each encoded
	 * name in the encoded content. For example, "Ann^#12^@#Bo^#34" splits into Ann→12 and Bo→34. A
	 * pair without ^#, or null uids, throws. Null or empty content returns "" without reading
	 * uids.
	 */
	public String buildHtml(String content, String uids) {
		if (content == null || content.equals("")) {
			return "";
		} else {
			String sdString = "刚刚发送广播:" + TextUtils.htmlEncode(content);
			String[] users = uids.split("\\^@#");
			for (String s : users) {
				String[] userArr = s.split("\\^#");
				String userName = TextUtils.htmlEncode(userArr[0]);
				StringBuffer sBuffer = new StringBuffer();
				sBuffer.append("<a href='").append(TextUtils.htmlEncode(userArr[1])).append("' ><u>")
						.append(userName).append("</u></a>");
				sdString = new String(sdString.replace(userName,
						sBuffer.toString()));
			}
			return sdString;
		}
	}

	@Override
	public void despatchPhotolist(Object photoList) {
		Message msg = new Message();
		msg.obj = photoList;
		msg.what = 1;
		handler.sendMessage(msg);

	}

	@Override
	public void despatchcount(int count) {
		pic_count = count;

	}

	@Override
	public void handleErrorInfo(String errorInfo) {
		Message msg = new Message();
		msg.obj = errorInfo;
		msg.what = 2;
		handler.sendMessage(msg);

	}

	/**
	 * Builds the dialog lazily and reuses it until closeDialog clears it, after which a new one is
	 * inflated. The resource id is used only when text is null.
	 */
	public void showDialog(String text, int resourseid) {
		if (dialog == null) {
			dialog = new Dialog(context, R.style.MyDialogStyle);
			View view = LayoutInflater.from(context).inflate(
					R.layout.loading_dialog, null);
			textView = (TextView) view.findViewById(R.id.dialog_text);
			progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
			progressBar.setVisibility(View.VISIBLE);
			dialog.setContentView(view);
		}
		if (text == null) {
			textView.setText(resourseid);
		} else {
			textView.setText(text);
		}
		dialog.show();

	}
	
	/**
	 * Splits the image string on ";" and shows at most three thumbnails; names after the third are
	 * ignored. For example, "a.jpg;b.jpg" shows images 1 and 2 and hides 3. split drops trailing
	 * empty pieces, so "a.jpg;" counts as one.
	 */
	private void setUploadimageCount(FriendDinamicInfo friendDinamicInfo,ImageView upload_image_1,ImageView upload_image_2,ImageView upload_image_3){
		String url=friendDinamicInfo.getImage();
		if (url == null || url.equals("")) {
			upload_image_2.setVisibility(View.GONE);
			upload_image_1.setVisibility(View.GONE);
			upload_image_3.setVisibility(View.GONE);
		}else{
			String[] urls = url.split(";");
				upload_image_1.setVisibility(View.VISIBLE);
				imageDownloader.download(image_url+urls[0],
						upload_image_1, R.drawable.commhead);
				upload_image_1.setOnClickListener(getImageClick(image_url+urls[0]));
			if (urls.length == 1) {
				upload_image_2.setVisibility(View.GONE);
				upload_image_3.setVisibility(View.GONE);
			} else {
				if (urls.length == 2) {
				
					upload_image_2.setVisibility(View.VISIBLE);
					imageDownloader.download(image_url+urls[1],
							upload_image_2, R.drawable.commhead);
					upload_image_2.setOnClickListener(getImageClick(image_url+urls[1]));
					upload_image_3.setVisibility(View.GONE);
				} else {
					
					upload_image_2.setVisibility(View.VISIBLE);
					imageDownloader.download(image_url+urls[1],
							upload_image_2, R.drawable.commhead);
					upload_image_3.setVisibility(View.VISIBLE);
					imageDownloader.download(image_url+urls[2],
							upload_image_3, R.drawable.commhead);
					upload_image_2.setOnClickListener(getImageClick(image_url+urls[1]));
					upload_image_3.setOnClickListener(getImageClick(image_url+urls[2]));
				}

			}
		}
	}

	/**
	 * Opens the image viewer with every "_p" in the address replaced by "_b", for example
	 * "x_p.jpg" becomes "x_b.jpg".
	 */
	private View.OnClickListener getImageClick(final String url) {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itIntent = new Intent(context,
						MessageImageView.class);
				itIntent.putExtra("image", url.replace("_p", "_b"));
				context.startActivity(itIntent);
				
			}
		};
	}

	/**
	 * Null becomes "" and anything else goes through String.valueOf and then HTML encoding, so
	 * "<b>" becomes "&lt;b&gt;".
	 */
	private static String escapeHtml(Object value) {
		return value == null ? "" : TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Clearing the field makes the next showDialog build a new dialog. Exceptions from dismiss are
	 * caught and printed.
	 */
	public void closeDialog() {
		try {
			if (dialog != null) {

				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clickable span whose URL is the uid taken from an anchor href. A tap shows it in a toast,
	 * then opens the own-info screen or a profile with only the uid set, or shows an ID error when
	 * it is not numeric.
	 */
	class MyURLSpan extends ClickableSpan {

		private String mUrl;
	
		MyURLSpan(String url) {
			mUrl = url;
		}
	
		@Override
		public void onClick(View widget) {
			Toast.makeText(context, ""+mUrl, Toast.LENGTH_SHORT).show();
			if (Commtool.isNumeric(mUrl)) {
				if (mUrl.equals(SharedPreEditor.getUserInfo(context, "Uid"))) {
					// 我的信息界面
					Intent intent = new Intent(context,
							MyInformationActivity.class);
					context.startActivity(intent);
				} else {

					Intent intent = new Intent(context,
							PersonalInfoActivity.class);
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(mUrl);

					intent.putExtra("userVO", userInfo);
					context.startActivity(intent);
				}

			} else {
				Commtool.messageBox(context, "ID错误.");
			}
		}
	}
}
