/*
 * Shows a confirmation card for a gift or prop. The layout is inflated once in the constructor,
 * its child views are kept in fields, and each show method rewrites texts, visibility, backgrounds
 * and listeners on those same views before calling show(). Because the views persist between
 * calls, the show methods that take a listener first reset the buttons and rows an earlier call
 * may have hidden. The caller's listener, when used, goes on btn_dialog2. The selected state of
 * sendbroadcast_tv holds the broadcast choice that callers read back through isSendbroadcast.
 */
package os.xiehou360.im.mei.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.GiftInfo;
import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class SendGiftDialog extends Dialog {

	/**
	 * Root of the inflated layout, set as the window content.
	 */
	private ViewGroup mViewGroup = null;

	/**
	 * Left button; every show method that shows it wires it to dismiss.
	 */
	Button btn_dialog1;
	/**
	 * Right button; carries the caller's action or, in view-only cards, dismissal.
	 */
	Button btn_dialog2;
	TextView title_tip_tv;
	TextView price_tv;
	TextView vip_tv;
	TextView dec_tv;

	// 是否同时广播
	TextView sendbroadcast_tv;

	/**
	 * Row holding the broadcast toggle; hidden when the shown gift offers no broadcast choice.
	 */
	LinearLayout broadcast_ll;
	// 分割线
	View devide_line;
	// 礼物图片
	ImageView gift_img;

	ImageLoader imageLoader;

	Resources resources;
	Context context;

	/**
	 * Inflates without a parent and makes the root the window content at full width and wrapped
	 * height; tapping outside cancels. Every field must be found here, because each show method
	 * writes to them.
	 */
	public SendGiftDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.gift_toastview,
				null);
		btn_dialog1 = (Button) mViewGroup.findViewById(R.id.btn_dialog1);
		btn_dialog2 = (Button) mViewGroup.findViewById(R.id.btn_dialog2);
		title_tip_tv = (TextView) mViewGroup.findViewById(R.id.title_tip_tv);
		price_tv = (TextView) mViewGroup.findViewById(R.id.price_tv);
		vip_tv = (TextView) mViewGroup.findViewById(R.id.vip_tv);

		dec_tv = (TextView) mViewGroup.findViewById(R.id.dec_tv);
		sendbroadcast_tv = (TextView) mViewGroup
				.findViewById(R.id.sendbroadcast_tv);
		broadcast_ll = (LinearLayout) mViewGroup.findViewById(R.id.broadcast_ll);
		devide_line = mViewGroup.findViewById(R.id.devide_line);

		gift_img = (ImageView) mViewGroup.findViewById(R.id.gift_img);

		resources = context.getResources();
		imageLoader = ImageLoader.getInstance(context);
		Window window = getWindow();
		window.setContentView(mViewGroup);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		sendbroadcast_tv.setOnClickListener(broadcastClickListener);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 是否全服广播
	 * 
	 * @return
	 */
	public boolean isSendbroadcast() {
		// The flag lives in the view's selected state, so it reflects the default set by the last
		// show call plus any taps since.
		return sendbroadcast_tv.isSelected();
	}

	/**
	 * 显示礼物对话框
	 * 
	 * @param type
	 *            ：对话框类型，取值 1～4
	 * @param giftInfo
	 *            : 礼物类
	 */
	public void showGiftDialog(View.OnClickListener onClickListener, int type,
			GiftInfo giftInfo, int discount, int vip, int viptype,boolean isFree) {
		// Defaults shared by all types are set first, because the views keep whatever the previous
		// call left. The switch then overrides them per type; a type outside 1 to 4 changes
		// nothing further in the switch.
		btn_dialog1.setVisibility(View.VISIBLE);
		btn_dialog2.setVisibility(View.VISIBLE);
		devide_line.setVisibility(View.VISIBLE);
		btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
		btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
		btn_dialog1.setText(R.string.cancel);
		btn_dialog2.setText(R.string.handsel);
		imageLoader.download(giftInfo.getGiftImage(), gift_img,
				R.drawable.img_default);
		broadcast_ll.setVisibility(View.VISIBLE);
		vip_tv.setVisibility(View.VISIBLE);
		sendbroadcast_tv.setText(R.string.sendgift_broadcast);
		setCancelable(true);
		switch (type) {
		case 1:
			// A free gift shows fixed text instead of a price and VIP saving; otherwise both come
			// from getRealPrice and getViptext.
			if(isFree){
				price_tv.setText("免费");
				vip_tv.setText("每日登录获得，不累加，次日作废");
			}else{
				price_tv.setText(getRealPrice(vip, giftInfo));
				vip_tv.setText(getViptext(discount, vip, giftInfo,  viptype));
			}
			vip_tv.setTextColor(resources.getColor(R.color.auxi_text_color));
			title_tip_tv.setText(giftInfo.getGiftName());
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("魅力+");
			stringBuffer.append(giftInfo.getAddGlamour());
			stringBuffer.append(",魅点+");
			stringBuffer.append(giftInfo.getMobileCoin());
			stringBuffer.append(",亲密+");
			stringBuffer.append(giftInfo.getAddCloseValue());
			dec_tv.setText(stringBuffer.toString());
			// Broadcast is offered and preselected only when the gift allows it; otherwise the row
			// is hidden and the flag cleared.
			if (giftInfo.isBroadcast()) {
				broadcast_ll.setVisibility(View.VISIBLE);
				sendbroadcast_tv.setSelected(true);

			} else {
				broadcast_ll.setVisibility(View.GONE);
				sendbroadcast_tv.setSelected(false);
			}
			btn_dialog2.setOnClickListener(onClickListener);
			break;
		// Type 2 shows a gift the user holds. The price line shows the count, the built glamour
		// and closeness line goes to vip_tv, and dec_tv gets the description.
		case 2:
			title_tip_tv.setText(giftInfo.getGiftName());
			price_tv.setText("拥有数量：" + giftInfo.getCount());

			StringBuffer stringBuffer2 = new StringBuffer();
			stringBuffer2.append("魅力+");
			stringBuffer2.append(giftInfo.getAddGlamour());

			stringBuffer2.append(",亲密+");
			stringBuffer2.append(giftInfo.getAddCloseValue());
			dec_tv.setText(giftInfo.getGiftDes());

			vip_tv.setTextColor(resources.getColor(R.color.main_text_color));
			vip_tv.setText(stringBuffer2.toString());

			// With none left, codes 10101 to 10104 relabel the right button and keep the caller's
			// listener on it. Any other code hides the right button and divider, leaving only the
			// left button.
			if (giftInfo.getCount() < 1) {
				int code = giftInfo.getGiftCode();
				if ((code >= 10101) && (code <= 10104)) {
					btn_dialog2.setText("获取");
					btn_dialog2.setOnClickListener(onClickListener);
					broadcast_ll.setVisibility(View.GONE);
					sendbroadcast_tv.setSelected(false);
				} else {
					devide_line.setVisibility(View.GONE);
					btn_dialog2.setVisibility(View.GONE);
					broadcast_ll.setVisibility(View.GONE);
					sendbroadcast_tv.setSelected(false);
				}

			} else {
				sendbroadcast_tv.setSelected(true);
				btn_dialog2.setOnClickListener(onClickListener);
				
			}
			break;
		case 3:
			title_tip_tv.setText(giftInfo.getGiftName());
			price_tv.setText(getRealPrice(vip, giftInfo));

			// The fee note is shown only when getIsBean() is 1; otherwise the line is hidden.
			if (giftInfo.getIsBean() == 1) {
				vip_tv.setText("赠送钻石收取5%的手续费");
				vip_tv.setTextColor(resources
						.getColor(R.color.auxi_text_color));
			} else {
				vip_tv.setVisibility(View.GONE);
			}
			dec_tv.setText(giftInfo.getGiftDes());
			if (giftInfo.isBroadcast()) {
				broadcast_ll.setVisibility(View.VISIBLE);
				sendbroadcast_tv.setSelected(true);
			} else {
				broadcast_ll.setVisibility(View.GONE);
				sendbroadcast_tv.setSelected(false);
			}
			btn_dialog2.setOnClickListener(onClickListener);

			break;
		// Type 4 is view-only: a single right button closes the dialog, and a price of 0 is shown
		// as fixed text instead of a number.
		case 4:

			title_tip_tv.setText(giftInfo.getGiftName());
			if(giftInfo.getGiftPrice() == 0){
				price_tv.setText("超级礼物");
			}else{
				price_tv.setText(giftInfo.getGiftPrice()
						+ Commtool.getSuffix(giftInfo.getGiftUnit()));
			}
			btn_dialog1.setVisibility(View.GONE);
			btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
			btn_dialog2.setText(R.string.close);
			btn_dialog2.setOnClickListener(dismissClickListener);
			devide_line.setVisibility(View.GONE);
			broadcast_ll.setVisibility(View.GONE);
			btn_dialog2.setTextColor(resources
					.getColor(R.color.main_text_color));
			sendbroadcast_tv.setSelected(false);
			vip_tv.setTextColor(resources.getColor(R.color.main_text_color));
			vip_tv.setText("数量：" + giftInfo.getCount());

			StringBuffer stringBuffer3 = new StringBuffer();
			stringBuffer3.append("魅力+");
			stringBuffer3.append(giftInfo.getAddGlamour());
			stringBuffer3.append(",魅点+");
			stringBuffer3.append(giftInfo.getAddIntegral());
			stringBuffer3.append(",亲密+");
			stringBuffer3.append(giftInfo.getAddCloseValue());
			dec_tv.setText(stringBuffer3.toString());
			break;
		default:
			break;
		}
		
		// Runs after the switch, so for every type a gift with unit 2 priced 50000 or more gets
		// this broadcast text over the default.
		if(giftInfo.getGiftUnit() == 2 && giftInfo.getGiftPrice() >= 50000)
			sendbroadcast_tv.setText("送出后通告全部用户");
		
		// The left button always dismisses, even in type 4 where it is hidden.
		btn_dialog1.setOnClickListener(dismissClickListener);

		show();
	}

	/**
	 * Builds the saving line: a prompt for non-VIPs or the VIP label for VIPs, then price * (100 -
	 * discount) / 100 in integer math. For example, price 1000 with discount 80 gives 1000 * 20 /
	 * 100 = 200, computed the same way for both kinds of user.
	 */
	public String getViptext(int discount, int vip, GiftInfo giftInfo, int type) {
		StringBuffer stringBuffer4 = new StringBuffer();
		if (!Commtool.isVip(vip)) {
			stringBuffer4.append("会员用户最高可优惠");
		} else {
			stringBuffer4.append(Commtool.getVipText(vip));
			stringBuffer4.append("已优惠");
		}
		stringBuffer4.append(Integer.valueOf(giftInfo.getGiftPrice())
				* (100 - discount) / 100);
		stringBuffer4.append(Commtool.getSuffix(giftInfo.getGiftUnit()));

		return stringBuffer4.toString();

	}

	/**
	 * 获取原价还是优惠价
	 * 
	 * @param vip
	 * @param giftInfo
	 * @return
	 */
	private String getRealPrice(int vip, GiftInfo giftInfo) {
		String s;
		if (!Commtool.isVip(vip)) { // 判断是vip还是普通用户
			s = giftInfo.getGiftPrice()
					+ Commtool.getSuffix(giftInfo.getGiftUnit());
		} else {
			// For VIPs the discount is the share paid: price0 is the saving and the result is the
			// price minus it. For example, price 999 with discount 80 gives 999 * 20 / 100 = 199
			// saved and 800 shown. Integer division rounds the saving down, so the shown price
			// rounds up.
			int price0 = giftInfo.getGiftPrice() * (100 - giftInfo.getDiscount())
					/ 100;
			int price = giftInfo.getGiftPrice()  - price0;

			s = price + Commtool.getSuffix(giftInfo.getGiftUnit());
		}
		return s;
	}

	/**
	 * 获取原价还是优惠价
	 * 
	 * @param vip
	 * @param giftInfo
	 * @return
	 */
	private int getPrice(int vip, GiftInfo giftInfo) {
		int s;
		if (!Commtool.isVip(vip)) { // 判断是vip还是普通用户
			s = giftInfo.getGiftPrice();
		} else {
			// Same arithmetic as getRealPrice, but it returns the number so showBirthdayGiftDialog
			// can multiply it by the recipient count.
			int price0 = giftInfo.getGiftPrice() * (100 - giftInfo.getDiscount())
					/ 100;
			s = giftInfo.getGiftPrice()  - price0;
		}
		return s;
	}

	/**
	 * Shows an info-only card for a name, a description and an image URL, with one close button
	 * and no price or VIP line.
	 */
	public void showGiftDialog(String name, String assist, String img) {
		imageLoader.download(img, gift_img, R.drawable.img_default);
		title_tip_tv.setText(name);
		price_tv.setText("超级礼物");
		btn_dialog1.setVisibility(View.GONE);
		btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
		btn_dialog2.setText(R.string.close);
		btn_dialog2.setOnClickListener(dismissClickListener);
		devide_line.setVisibility(View.GONE);
		broadcast_ll.setVisibility(View.GONE);
		btn_dialog2.setTextColor(resources.getColor(R.color.main_text_color));
		sendbroadcast_tv.setSelected(false);
		
		vip_tv.setVisibility(View.GONE);
		dec_tv.setText(assist);

		show();
	}

// sure btn 取消btn的点击监听
	View.OnClickListener dismissClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * Flips the broadcast flag that isSendbroadcast reads.
	 */
	View.OnClickListener broadcastClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (sendbroadcast_tv.isSelected())
				sendbroadcast_tv.setSelected(false);
			else
				sendbroadcast_tv.setSelected(true);
		}
	};

	/**
	 * 显示生日礼物对话框
	 * 
	 * @param giftInfo
	 *            : 礼物类
	 * @param giftCount
	 *            : 赠送人数
	 */
	public void showBirthdayGiftDialog(View.OnClickListener onClickListener,
			GiftInfo giftInfo, int giftCount) {
		// Shows one confirm button, which carries the caller's listener. VIP status and discount
		// come from the gift itself through getVipLevel and getDiscount, not from the caller.
		btn_dialog1.setVisibility(View.GONE);
		btn_dialog2.setVisibility(View.VISIBLE);
		devide_line.setVisibility(View.GONE);
		btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm);
		btn_dialog2.setText(R.string.sure);
		imageLoader.download(giftInfo.getGiftImage(), gift_img,
				R.drawable.img_default);
		broadcast_ll.setVisibility(View.VISIBLE);
		vip_tv.setVisibility(View.VISIBLE);
		StringBuffer buffer = new StringBuffer();
		buffer.append("赠送给");
		buffer.append(giftCount);
		buffer.append("个人，一共需花费");
		// Total cost is the per-recipient price from getPrice times the count; for example, 800
		// for 3 people gives 2400. The broadcast text line is reused for this sentence with its
		// icons removed.
		buffer.append(getPrice(giftInfo.getVipLevel(), giftInfo) * giftCount);
		buffer.append(Commtool.getSuffix(giftInfo.getGiftUnit()));
		sendbroadcast_tv.setCompoundDrawables(null, null, null, null);
		sendbroadcast_tv.setText(buffer.toString());
		sendbroadcast_tv.setVisibility(View.VISIBLE);
		setCancelable(true);

		title_tip_tv.setText(giftInfo.getGiftName());
		price_tv.setText(getRealPrice(giftInfo.getVipLevel(), giftInfo));
		vip_tv.setText(getViptext(giftInfo.getDiscount(),
				giftInfo.getVipLevel(), giftInfo, 1));
		vip_tv.setTextColor(resources.getColor(R.color.auxi_text_color));
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("魅力+");
		stringBuffer.append(giftInfo.getAddGlamour());
		stringBuffer.append(",魅点+");
		stringBuffer.append(giftInfo.getAddIntegral());
		stringBuffer.append(",亲密+");
		stringBuffer.append(giftInfo.getAddCloseValue());
		dec_tv.setText(stringBuffer.toString());

		btn_dialog2.setOnClickListener(onClickListener);
		btn_dialog1.setOnClickListener(dismissClickListener);
		show();

	}

	/**
	 * Shows a paid prop with cancel and give buttons. The price is printed as a plain amount with
	 * a currency sign rather than through getRealPrice, and the broadcast row is hidden, so no
	 * broadcast choice is offered.
	 */
	public void showPropDialog(View.OnClickListener onClickListener,
			GiftInfo giftInfo) {

		btn_dialog1.setVisibility(View.VISIBLE);
		btn_dialog2.setVisibility(View.VISIBLE);
		devide_line.setVisibility(View.VISIBLE);
		btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
		btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
		btn_dialog1.setText(R.string.cancel);
		btn_dialog2.setText(R.string.handsel);
		imageLoader.download(giftInfo.getGiftImage(), gift_img,
				R.drawable.img_default);
		broadcast_ll.setVisibility(View.GONE);
		vip_tv.setVisibility(View.VISIBLE);
		setCancelable(true);
		title_tip_tv.setText(giftInfo.getGiftName());
		price_tv.setText("￥" + giftInfo.getGiftPrice());
		vip_tv.setText("花费" + giftInfo.getGiftPrice() + "元购买赠送");
		vip_tv.setTextColor(resources.getColor(R.color.auxi_text_color));
		dec_tv.setText("购买后对方获得" + giftInfo.getGiftName());

		btn_dialog2.setOnClickListener(onClickListener);
		btn_dialog1.setOnClickListener(dismissClickListener);
		show();
	}
}
