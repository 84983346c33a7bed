/*
 * The constructor builds a flexible spacer above a panel with a four-column gift grid, a balance
 * label and a send button. setContent, setLid and setToUid supply what sendGift needs; sendGift
 * checks selection and balance locally before sending one gift, and despatch lowers the shown
 * balance through the handler. The adapter reads giftInfos and selected on every getView, so both
 * take effect after notifyDataSetChanged.
 */
package os.imlianlian.live.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.cn.nortenex.andengine.model.GiftInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.SGUserInfo;
import os.xiehou360.im.mei.http.request.entity.MainRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.utils.live.SPUtils;

/**
 * 直播间送礼面板：上面空白处（点它由调用者关掉弹窗），下面是礼物格子、余额和"赠送"按钮；
 * 选中一个礼物点赠送，向主播送一个（lianlian.sendGift），成功后从余额里扣掉礼物价格。
 */
public class ScrollSendGiftView extends LinearLayout implements HttpMsg {

	private List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
	/**
	 * Shown balance, lowered here each time despatch is called back.
	 */
	private int balance;
	/**
	 * Index into giftInfos, -1 for none; it is not bounded when set, so sendGift checks it.
	 */
	private int selected = -1;
	private int lid;
	private String toUid;
	private GridView gridview;
	private GiftAdapter adapter;
	private TextView balance_tv;
	private Handler handler = new Handler();

	public ScrollSendGiftView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// Zero height with weight 1 makes the spacer take all height the panel leaves free.
		addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(VERTICAL);
		panel.setBackgroundColor(Color.argb(230, 0, 0, 0));
		panel.setClickable(true);// 面板上的点击不关弹窗
		gridview = new GridView(context);
		gridview.setNumColumns(4);
		adapter = new GiftAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Redrawing the grid moves the highlight to the tapped cell.
				selected = position;
				adapter.notifyDataSetChanged();
			}
		});
		panel.addView(gridview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout bottom = new LinearLayout(context);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		balance_tv = new TextView(context);
		balance_tv.setTextColor(Color.WHITE);
		bottom.addView(balance_tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button send_btn = new Button(context);
		send_btn.setText("赠送");
		send_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendGift();
			}
		});
		bottom.addView(send_btn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		panel.addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** po: the gift selected at first (-1 none). */
	public void setContent(List<GiftInfo> giftInfos, int balance, int currentPage, int po) {
		// A null list becomes empty, so getCount and the range check in sendGift always have a
		// list.
		this.giftInfos = giftInfos == null ? new ArrayList<GiftInfo>() : giftInfos;
		// Set as given; po 5 with three gifts fails sendGift's range check and asks the user to
		// pick a gift.
		this.selected = po;
		setBalance(balance);
		adapter.notifyDataSetChanged();
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public void setBalance(int balance) {
		this.balance = balance;
		balance_tv.setText("余额：" + balance);
	}

	private void sendGift() {
		// Covers both no selection and an index left out of range after the list was replaced.
		if (selected < 0 || selected >= giftInfos.size()) {
			XiehouApplication.getInstance().showToast("请选择礼物");
			return;
		}
		GiftInfo giftInfo = giftInfos.get(selected);
		int price = giftInfo.getPrice();
		// Equal price and balance is allowed; price 30 against balance 20 stops here without a
		// request.
		if (price > balance) {
			XiehouApplication.getInstance().showToast("余额不足");
			return;
		}
		MainRequest mainRequest = new MainRequest(XiehouApplication.getInstance(), this,
				"http://api.example/call.do?cmd=lianlian.sendGift", 1115);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Sender id comes from stored preferences, falling back to an empty string.
		map.put("uid", SPUtils.get(getContext(), SGUserInfo.uid, "").toString());
		map.put("lid", lid);
		map.put("toUid", toUid);
		map.put("giftCode", giftInfo.getGiftCode());
		map.put("num", 1);
		// The price goes in as the second argument; despatch deducts whatever arrives in the
		// parameter it names price.
		mainRequest.requestActions(map, price, null);
	}

	@Override
	public void despatch(Object result1, Object result2, Object result3, Object result4, int type, final int price, int count, int arg1) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// With balance 100 and price 30 the label becomes 70.
				setBalance(balance - price);
			}
		});
	}

	@Override
	public void handleErrorInfo(final String error_msg, String arg1, int error_code, int type, int arg2, int arg3) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				XiehouApplication.getInstance().showToast(error_msg);
			}
		});
	}

	private class GiftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return giftInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return giftInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled cell is reused and every field is rewritten below, including the
				// background, so no highlight carries over from another position.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_gift_live, parent, false);
			}
			GiftInfo giftInfo = giftInfos.get(position);
			Glide.with(XiehouApplication.getInstance()).load(giftInfo.getGiftIcon())
					.into((ImageView) convertView.findViewById(R.id.gift_img));
			((TextView) convertView.findViewById(R.id.gift_name_tv)).setText(giftInfo.getGiftName());
			((TextView) convertView.findViewById(R.id.gift_price_tv)).setText(giftInfo.getPrice() + "");
			// The selected cell gets a translucent white wash; all others are transparent.
			convertView.setBackgroundColor(position == selected ? Color.argb(80, 255, 255, 255) : Color.TRANSPARENT);
			return convertView;
		}
	}
}
