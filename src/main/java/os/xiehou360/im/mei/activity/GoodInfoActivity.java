/*
 * Builds the detail view in code and finishes at once if the goods extra is missing. The exchange
 * button starts a Mall request. Mall replies through the MallListener methods Exchange or
 * MallError, and both only post to mHandler, which clears the loading flag and updates the UI on
 * the main thread. The remaining MallListener callbacks do nothing here.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.Mall;
import com.cn.nortenex.andengine.factory.MallListener;
import com.cn.nortenex.andengine.model.GoodsInfo;

import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 商城商品详情（MallActivity 传入 "goodinfo"）：名称、所需积分、介绍；"兑换"经 mobileGoods.exchangeGoods 兑换，
 * 成功后去订单页面设置收货地址。
 */
public class GoodInfoActivity extends Activity implements MallListener {
	/**
	 * Handler codes: EXCHANGED for a success reply, ERROR for a failure text.
	 */
	private static final int EXCHANGED = 1, ERROR = 2;
	private GoodsInfo goodsInfo;
	private Button exchangeButton;
	/**
	 * Blocks repeat taps. It is set before the request and cleared by either handler reply.
	 */
	private boolean loading;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		goodsInfo = (GoodsInfo) getIntent().getSerializableExtra("goodinfo");
		// Without the extra there is nothing to show, so the screen finishes before any view is
		// built.
		if (goodsInfo == null) {
			finish();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(this);
		name.setText(goodsInfo.getGoodName());
		TextView price = new TextView(this);
		price.setText(goodsInfo.getGoodPrice() + "积分");
		TextView des = new TextView(this);
		des.setText(goodsInfo.getGoodDes());
		exchangeButton = new Button(this);
		exchangeButton.setText("兑换");
		layout.addView(name);
		layout.addView(price);
		layout.addView(des);
		layout.addView(exchangeButton);
		setContentView(layout);
		// The handler is created in onCreate on the main thread, so its messages are handled
		// there.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loading = false;
				if (msg.what == EXCHANGED) {
					XiehouApplication.getInstance().showToast("兑换" + goodsInfo.getGoodName() + "成功");
					Intent it = new Intent(GoodInfoActivity.this, OrderMangerActivity.class);
					// OrderMangerActivity receives which=2, and finishing here removes this screen
					// from the back stack.
					it.putExtra("which", 2);
					startActivity(it);
					finish();
				} else {
					// Any code other than EXCHANGED is treated as a failure, and msg.obj is shown
					// as text.
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
				}
			}
		};
		exchangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while a request is pending is ignored.
				if (loading) {
					return;
				}
				loading = true;
				// The uid and loginCode are read from SharedPreEditor at click time and sent along
				// with the goods.
				new Mall(GoodInfoActivity.this, GoodInfoActivity.this, 1, 3).exchangeGood(
						SharedPreEditor.getUserInfo(GoodInfoActivity.this, "Uid"), goodsInfo,
						SharedPreEditor.getUserInfo(GoodInfoActivity.this, "loginCode"));
			}
		});
	}

	@Override
	public void Exchange(Object msg) {
		// Only posts the result, so all UI work happens in mHandler.
		mHandler.sendMessage(mHandler.obtainMessage(EXCHANGED, msg));
	}

	@Override
	public void MallError(String msg) {
		// The error text travels as msg.obj and is shown by the handler's else branch.
		mHandler.sendMessage(mHandler.obtainMessage(ERROR, msg));
	}

	@Override
	public void Goodlist(Object obj, int listsize) {
	}

	@Override
	public void Goodinfo(Object obj) {
	}

	@Override
	public void Orderinquires(Object obj) {
	}

	@Override
	public void GoodCommentlist(Object obj) {
	}

	@Override
	public void SendGoodcomment(Object obj) {
	}
}
