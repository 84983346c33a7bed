/*
 * Shows a confirmation dialog for throwing a hydrangea item. The constructor inflates
 * gift_toastview once, caches its child views and makes the window full-width. Each call to
 * showHydrangeaDialog refills those same views from a HydrangeaListInfo and then calls show(). The
 * price line comes from getRealPrice and the member-discount line from getViptext; both append the
 * unit suffix from Commtool. The left button dismisses the dialog, and the right button runs the
 * listener the caller passes in. isSendbroadcast reports the selected state of sendbroadcast_tv,
 * which broadcastClickListener toggles.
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

import com.cn.nortenex.andengine.model.HydrangeaListInfo;
import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class HydrangeaDialog extends Dialog {
	private ViewGroup mViewGroup = null;
	TextView title_tip_tv;
	TextView price_tv;
	TextView vip_tv;
	TextView dec_tv;
	TextView sendbroadcast_tv;
	Button btn_dialog1;
	Button btn_dialog2;
	LinearLayout broadcast_ll;
	View devide_line;
	ImageLoader imageLoader;
	ImageView gift_img;
	Resources resources;

	public HydrangeaDialog(Context context) {
		// The custom dialog style goes to the super constructor, so it is applied before any
		// window content is set.
		super(context, R.style.MyDialogStyle);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with a null parent, so its root layout params are dropped; the
		// window size is set afterwards with setLayout.
		mViewGroup = (ViewGroup) inflater.inflate(
				R.layout.gift_toastview, null);
		btn_dialog1 = (Button) mViewGroup.findViewById(R.id.btn_dialog1);
		btn_dialog2 = (Button) mViewGroup.findViewById(R.id.btn_dialog2);
		title_tip_tv = (TextView) mViewGroup.findViewById(R.id.title_tip_tv);
		price_tv = (TextView) mViewGroup.findViewById(R.id.price_tv);
		vip_tv = (TextView) mViewGroup.findViewById(R.id.vip_tv);
		dec_tv = (TextView) mViewGroup.findViewById(R.id.dec_tv);
		sendbroadcast_tv = (TextView) mViewGroup
				.findViewById(R.id.sendbroadcast_tv);
		// 网通推送的LL
		broadcast_ll = (LinearLayout) mViewGroup
				.findViewById(R.id.broadcast_ll);
		// 分割线
		devide_line = mViewGroup.findViewById(R.id.devide_line);

		gift_img = (ImageView) mViewGroup.findViewById(R.id.gift_img);
		this.resources = context.getResources();
		this.imageLoader = ImageLoader.getInstance(context);
		Window window = getWindow();
		window.setContentView(mViewGroup);
		// 宽度填满，高度自适应
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// A tap outside the dialog dismisses it; showHydrangeaDialog also calls
		// setCancelable(true), so the back key closes it as well.
		setCanceledOnTouchOutside(true);
	}

	boolean broadcastStatus;
	View.OnClickListener broadcastClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the selected state that isSendbroadcast reads; nothing else in this class
			// changes that state.
			if (sendbroadcast_tv.isSelected()) {
				sendbroadcast_tv.setSelected(false);
			} else {
				sendbroadcast_tv.setSelected(true);
			}
		}
	};

	public boolean isSendbroadcast() {
		return sendbroadcast_tv.isSelected();
	}

	View.OnClickListener dismissClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	Context context;

	/**
	 * 
	 * @param onclick
	 *            抛出按钮的点击事件
	 * @param hydrangea
	 * @param discount
	 * @param vip
	 * @param isBroadcast
	 *            当前未使用
	 * @param isFree
	 *            是否免费赠送
	 */
	public void showHydrangeaDialog(View.OnClickListener onclick,
			HydrangeaListInfo hydrangea, int discount, int vip,
			int isBroadcast, boolean isFree) {
		// Every visibility, background and text is reset on each call, because one dialog instance
		// can be shown again for a different item.
		btn_dialog1.setVisibility(View.VISIBLE);
		btn_dialog2.setVisibility(View.VISIBLE);
		devide_line.setVisibility(View.VISIBLE);
		btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm_left);
		btn_dialog2.setBackgroundResource(R.drawable.btn_dialog_comm_right);
		btn_dialog1.setText(R.string.cancel);
		btn_dialog2.setText("抛出");
		// 显示礼物图标
		imageLoader.download(hydrangea.getIcon(), gift_img, R.drawable.img_default);
		broadcast_ll.setVisibility(View.VISIBLE);
		vip_tv.setVisibility(View.VISIBLE);
		// The broadcast toggle is hidden here, so isSendbroadcast keeps returning whatever
		// selected state the view last had.
		sendbroadcast_tv.setVisibility(View.GONE);
		setCancelable(true);
		title_tip_tv.setText(hydrangea.getName());
		// Free items skip the price calculation and show fixed free-offer text; both branches use
		// the same auxiliary text color.
		if (isFree) {
			price_tv.setText("限时免费");
			vip_tv.setText("每个用户每天有3次免费绣球，赶紧去邂逅自己的缘分吧");
			vip_tv.setTextColor(resources.getColor(R.color.auxi_text_color));
		} else {
			price_tv.setText(getRealPrice(vip, hydrangea));
			vip_tv.setText(getViptext(discount, vip, hydrangea));
			vip_tv.setTextColor(resources.getColor(R.color.auxi_text_color));
		}
		// Builds text such as 魅力+5,魅点+2,亲密+1 from the item's glamour, coin and marry values.
		StringBuffer dec = new StringBuffer();
		dec.append("魅力+").append(hydrangea.getMobileGlamour()).append(",魅点+")
				.append(hydrangea.getMobileCoin()).append(",亲密+")
				.append(hydrangea.getMobileMarry());
		dec_tv.setText(dec.toString());
		// This class does not dismiss the dialog after a tap on the right button, so any closing
		// is left to the caller's listener.
		btn_dialog1.setOnClickListener(dismissClickListener);
		btn_dialog2.setOnClickListener(onclick);
		show();
	}

	/**
	 * 获取优惠后的实际价格
	 * 
	 * @param vip
	 * @param hydrangea
	 */
	private String getRealPrice(int vip, HydrangeaListInfo hydrangea) {
		String realPrice;
		// Non-members see the list price plus its unit suffix. Members get the value computed
		// below, which uses the item's own getDiscount rather than the discount passed to
		// showHydrangeaDialog.
		if (!Commtool.isVip(vip)) {
			realPrice = hydrangea.getPrice() + Commtool.getSuffix(hydrangea.getPriceUnit());
		} else {
			// Integer arithmetic: price 100 with item discount 20 gives 100*80/100 = 80, and the
			// next line turns that into 100 - 80 = 20, shown with the suffix.
			int priceInt = hydrangea.getPrice() * (100 - hydrangea.getDiscount())
					/ 100;
			priceInt = hydrangea.getPrice() - priceInt;
			realPrice = priceInt + Commtool.getSuffix(hydrangea.getPriceUnit());
		}
		return realPrice;
	}

	/**
	 * 获取会员优惠的文案
	 * 
	 * @param discount
	 * @param vip
	 * @param hydrangea
	 * @return
	 */
	public String getViptext(int discount, int vip, HydrangeaListInfo hydrangea) {
		StringBuffer vip_text = new StringBuffer();
		// Non-members get a teaser prefix. Members get their level text from Commtool.getVipText,
		// followed by the saved-amount wording.
		if (!Commtool.isVip(vip)) {
			vip_text.append("会员用户最高可优惠");
		} else {
			vip_text.append(Commtool.getVipText(vip));
			vip_text.append("已优惠");
		}
		// The amount uses the caller's discount, not the item's, and integer division truncates:
		// price 15 with discount 10 gives 15*90/100 = 13.
		vip_text.append(Integer.valueOf(hydrangea.getPrice()) * (100 - discount)
				/ 100);
		vip_text.append(Commtool.getSuffix(hydrangea.getPriceUnit()));
		return vip_text.toString();
	}
}
