/*
 * Shows a gift card dialog for the marriage features. The constructor inflates one layout. Each
 * showGiftDialog overload fills the image, name, price and reward line from a GiftInfo and then
 * calls show(). The overloads differ in how they set up the two buttons and the tip text: a
 * purchase confirmation chosen by type, a read-only view with one close button, or an
 * accept/decline prompt with caller text. All overloads write into the same view fields, so
 * anything one call changes stays on this instance for the next call.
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
import android.widget.TextView;

import com.cn.nortenex.andengine.model.GiftInfo;
import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;

public class MarryChooseGiftDialog extends Dialog {

	Context context;
	Button btn_dialog1, btn_dialog2;
	TextView name_tv, price_tv, tip_tv;
	View devide_line;
	ImageView gift_img;
	private TextView add_tv;

	Resources resources;
	ImageLoader imageLoader;

	private ViewGroup mViewGroup = null;

	/**
	 * The left button uses this listener from construction on. The accept/decline overload
	 * replaces it with the caller's listener.
	 */
	View.OnClickListener dismissClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};

	public MarryChooseGiftDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		this.context = context;
		// The layout is inflated once per dialog and reused by every show call. The string is the
		// platform's layout inflater service key.
		mViewGroup = (ViewGroup) ((LayoutInflater) context
				.getSystemService("layout_inflater")).inflate(
				R.layout.marry_view_choose_ring_dialog, null);
		btn_dialog1 = (Button) mViewGroup.findViewById(R.id.btn_dialog1);
		btn_dialog2 = (Button) mViewGroup.findViewById(R.id.btn_dialog2);
		name_tv = (TextView) mViewGroup.findViewById(R.id.name_tv);
		price_tv = (TextView) mViewGroup.findViewById(R.id.price_tv);
		tip_tv = (TextView) mViewGroup.findViewById(R.id.tip_tv);
		devide_line = mViewGroup.findViewById(R.id.devide_line);
		gift_img = (ImageView) mViewGroup.findViewById(R.id.gift_img);
		add_tv = (TextView) mViewGroup.findViewById(R.id.add_tv);

		resources = context.getResources();
		imageLoader = ImageLoader.getInstance(context);

		btn_dialog1.setOnClickListener(dismissClickListener);

		Window window = getWindow();
		// The layout is attached once here rather than on each show. The window then spans the
		// full width, and its height follows the content.
		window.setContentView(mViewGroup);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 
	 * @param clickListener
	 * @param type
	 *            1为求婚戒指，2为聘礼，3为结婚戒指,4为嫁妆,5为婚礼场景,6为喜帖
	 * @param giftInfo
	 *            礼物信息
	 * @param replace
	 *            是否替换已购买的礼物
	 */
	public void showGiftDialog(View.OnClickListener clickListener, int type,
			GiftInfo giftInfo, boolean replace) {
		imageLoader.download(giftInfo.getGiftImage(), gift_img,
				R.drawable.img_default);
		name_tv.setText(giftInfo.getGiftName());
		// Unit code 2 labels the price in diamonds, and any other code labels it in magic beans.
		// For example, price 50 with unit 2 gives "50钻石".
		price_tv.setText(giftInfo.getGiftPrice()+(giftInfo.getGiftUnit()==2?"钻石":"魔豆"));
		// The generic confirm label is set first, so every type except 1 shows it. Type 1
		// overwrites it with the courtship label just below.
		btn_dialog2.setText(R.string.sure);
		// Type 1 ignores replace. A type outside 1 to 6 matches no branch, so tip_tv keeps
		// whatever text an earlier call left.
		if (type == 1) {
			tip_tv.setText("确定花费"+giftInfo.getGiftPrice()+(giftInfo.getGiftUnit()==2?"钻石":"魔豆")+"购买戒指求婚吗？");
			btn_dialog2.setText(R.string.courtship);
		} else if (type == 2) {
			if (replace) {
				tip_tv.setText("确定花费"+giftInfo.getGiftPrice()+(giftInfo.getGiftUnit()==2?"钻石":"魔豆")+"购买"+giftInfo.getGiftName()+"替换已购买的聘礼吗？购买后之前的聘礼将丢失");
			} else {
				tip_tv.setText("确定花费"+giftInfo.getGiftPrice()+(giftInfo.getGiftUnit()==2?"钻石":"魔豆")+"购买"+giftInfo.getGiftName()+"作为聘礼吗？");
			}
		} else if (type == 3) {
			if (replace) {
				tip_tv.setText("确定花费"+giftInfo.getGiftPrice()+(giftInfo.getGiftUnit()==2?"钻石":"魔豆")+"购买"+giftInfo.getGiftName()+"替换已购买的对戒吗？购买后之前的对戒将丢失");
			} else {
				tip_tv.setText("确定花费"+giftInfo.getGiftPrice()+(giftInfo.getGiftUnit()==2?"钻石":"魔豆")+"购买"+giftInfo.getGiftName()+"作为结婚戒指吗？");
			}
		} else if (type == 4) {
			if (replace) {
				tip_tv.setText("确定花费"+giftInfo.getGiftPrice()+(giftInfo.getGiftUnit()==2?"钻石":"魔豆")+"购买"+giftInfo.getGiftName()+"替换已购买的嫁妆吗？购买后之前的嫁妆将丢失");
			} else {
				tip_tv.setText("确定花费"+giftInfo.getGiftPrice()+(giftInfo.getGiftUnit()==2?"钻石":"魔豆")+"购买"+giftInfo.getGiftName()+"作为嫁妆吗？");
			}
		} else if (type == 5) {
			if (replace) {
				tip_tv.setText("确定花费"+giftInfo.getGiftPrice()+(giftInfo.getGiftUnit()==2?"钻石":"魔豆")+"购买"+giftInfo.getGiftName()+"替换已购买的婚礼场景吗？购买后之前的婚礼场景将丢失。");
			} else {
				tip_tv.setText("确定花费"+giftInfo.getGiftPrice()+(giftInfo.getGiftUnit()==2?"钻石":"魔豆")+"购买"+giftInfo.getGiftName()+"作为婚礼场景吗？");
			}
		} else if (type == 6) {
			if (replace) {
				tip_tv.setText("确定花费"+giftInfo.getGiftPrice()+(giftInfo.getGiftUnit()==2?"钻石":"魔豆")+"购买"+giftInfo.getGiftName()+"替换已购买的喜帖吗？购买后之前的喜帖将丢失。");
			} else {
				tip_tv.setText("确定花费"+giftInfo.getGiftPrice()+(giftInfo.getGiftUnit()==2?"钻石":"魔豆")+"购买"+giftInfo.getGiftName()+"？");
			}
		}
		// This line joins three reward values from the gift. For example, glamour 10, points 5 and
		// closeness 2 give 魅力+10，魅点+5，亲密+2.
		add_tv.setText("魅力+"+giftInfo.getAddGlamour()+"，魅点+"+giftInfo.getMobileCoin()+"，亲密+"+giftInfo.getAddCloseValue());
		// Only the right button gets the caller's listener. The left button keeps dismissing the
		// dialog unless an earlier accept/decline call replaced its listener.
		btn_dialog2.setOnClickListener(clickListener);

		show();
	}
	
	public void showGiftDialog(GiftInfo giftInfo){
		imageLoader.download(giftInfo.getGiftImage(), gift_img,
				R.drawable.img_default);
		name_tv.setText(giftInfo.getGiftName());
		price_tv.setText(giftInfo.getGiftPrice()+(giftInfo.getGiftUnit()==2?"钻石":"魔豆"));
		// Read-only mode hides the right button, the divider and the tip, and restyles the left
		// button as a close button. The other overloads do not set any of these back, so this
		// instance keeps this look afterwards.
		btn_dialog2.setVisibility(View.GONE);
		btn_dialog1.setText(R.string.close);
		devide_line.setVisibility(View.GONE);
		btn_dialog1.setTextColor(context.getResources().getColor(R.color.main_text_color));
		btn_dialog1.setBackgroundResource(R.drawable.btn_dialog_comm);
		tip_tv.setVisibility(View.GONE);
		add_tv.setText("魅力+"+giftInfo.getAddGlamour()+"，魅点+"+giftInfo.getMobileCoin()+"，亲密+"+giftInfo.getAddCloseValue());

		show();
	}
	
	/**
	 * In accept/decline mode both listeners come from the caller, so neither button dismisses the
	 * dialog unless its listener does. tip_tv is made visible again because the read-only overload
	 * may have hidden it.
	 */
	public void showGiftDialog(GiftInfo giftInfo,View.OnClickListener clickListener1,View.OnClickListener clickListener2,String content) {
		imageLoader.download(giftInfo.getGiftImage(), gift_img,
				R.drawable.img_default);
		name_tv.setText(giftInfo.getGiftName());
		price_tv.setText(giftInfo.getGiftPrice()+(giftInfo.getGiftUnit()==2?"钻石":"魔豆"));
		btn_dialog1.setText("拒绝");
		btn_dialog2.setText("同意");
		add_tv.setText("魅力+"+giftInfo.getAddGlamour()+"，魅点+"+giftInfo.getMobileCoin()+"，亲密+"+giftInfo.getAddCloseValue());
		tip_tv.setVisibility(View.VISIBLE);
		tip_tv.setText(content);
		btn_dialog1.setOnClickListener(clickListener1);
		btn_dialog2.setOnClickListener(clickListener2);
		show();
	}
}
