/*
 * Full-screen popup that asks the user to refuse or accept a gift. The constructor inflates the
 * layout and makes the window focusable, full-screen and transparent, and dismisses it when a
 * touch is released above the content panel. showGiftDialog fills in the image, name, price, stat
 * gains and tip, and wires the refuse and accept buttons to the caller's listeners. Showing the
 * window is left to the caller through PopupWindow's show methods.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.model.GiftInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 礼物确认弹窗
 * 
 */
public class ChannelMarryChooseGiftPop extends PopupWindow {
	private View mMenuView;
	private Button btn_dialog1, btn_dialog2;
	private TextView name_tv, price_tv, add_tv, tip_tv;
	private ImageView gift_img;

	public ChannelMarryChooseGiftPop(Context context) {
		super();

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = mInflater.inflate(R.layout.include_channel_marray_pop,
				null);

		// initUI looks views up inside mMenuView, so it must follow the inflate.
		initUI();
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// The window covers the whole screen, so dismissing it is left to the touch listener below
		// rather than to outside touches.
		this.setOutsideTouchable(false);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Compares the release point with the top of ll_content in mMenuView coordinates.
				// With a content top of 600, releasing at y 300 dismisses the popup and releasing
				// at 700 does not. The listener returns true for every touch it receives.
				int height = mMenuView.findViewById(R.id.ll_content).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	private void initUI() {

		btn_dialog1 = (Button) mMenuView.findViewById(R.id.btn_dialog1);
		btn_dialog2 = (Button) mMenuView.findViewById(R.id.btn_dialog2);
		name_tv = (TextView) mMenuView.findViewById(R.id.title_tv);
		price_tv = (TextView) mMenuView.findViewById(R.id.price_tv);
		tip_tv = (TextView) mMenuView.findViewById(R.id.tip_tv);
		gift_img = (ImageView) mMenuView.findViewById(R.id.gift_img);
		add_tv = (TextView) mMenuView.findViewById(R.id.add_tv);
	}

	/**
	 * 显示礼物信息
	 * 
	 * @param giftInfo
	 * @param listener1
	 * @param listener2
	 * @param content
	 */
	public void showGiftDialog(GiftInfo giftInfo, View.OnClickListener listener1,
			View.OnClickListener listener2, String content) {
		Glide.with(XiehouApplication.getInstance())
				.load(giftInfo.getGiftImage())
				.placeholder(R.drawable.img_default)
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(gift_img);
		name_tv.setText(giftInfo.getGiftName());
		// A gift unit of 2 shows the price in 钻石; any other unit shows 魔豆.
		price_tv.setText(giftInfo.getGiftPrice() + ""
				+ (giftInfo.getGiftUnit() == 2 ? "钻石" : "魔豆"));

		// The first button is labelled 拒绝 (refuse) and gets listener1; the second is labelled 同意
		// (agree) and gets listener2.
		btn_dialog1.setText("拒绝");
		btn_dialog2.setText("同意");
		// Glamour 10, coin 5 and closeness 3 give the text "魅力+10，魅点+5，亲密+3".
		add_tv.setText("魅力+" + giftInfo.getAddGlamour() + "，魅点+"
				+ giftInfo.getMobileCoin() + "，亲密+"
				+ giftInfo.getAddCloseValue());
		tip_tv.setVisibility(View.VISIBLE);
		tip_tv.setText(content);

		btn_dialog1.setOnClickListener(listener1);
		btn_dialog2.setOnClickListener(listener2);

	}

}
