/*
 * Shows the price list passed in the "mobilePrice" extra as rows of amount and diamond count, for
 * the user to pick one amount. A tap opens a confirmation dialog warning that a wrong amount loses
 * the balance. Confirming returns the row index and the same list with result code 1312 and closes
 * the screen. Leaving with the back title button returns no result.
 */
package os.xiehou360.im.mei.activity.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.PayInfo;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.MyListview;

/**
 * 选择充值卡金额
 */
public class RechargeModeCardMoneyActivity extends BaseActivity {
	private MyListview my_listview;
	private CommDialog commDialog;
	List<PayInfo> mobilePrice;

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// The caller must supply this extra; the adapter reads it for every row.
		mobilePrice = (List<PayInfo>) extras.get("mobilePrice");
		setContentView(R.layout.activity_sethope);
		initWidget();
	}

	private void initWidget() {
		findTitleView();
		my_listview = (MyListview) findViewById(R.id.my_listview);

		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText(R.string.choose_card_money);

		title_left_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item id equals the row position, since getItemId returns the position, so
				// the id is also the index into mobilePrice.
				if (id >= 0) {
					if (commDialog == null) {
						commDialog = new CommDialog(RechargeModeCardMoneyActivity.this);
					}
					// The dialog is created once and reused for later taps; each tap gives it a
					// new confirm listener bound to that row's index.
					commDialog.showDialogComm(getClickListener((int) id), -11, "选择的充值卡金额为"
									+ mobilePrice.get(position).getPrice()
									+ "元，请确认是您的充值卡的全部金额，如金额选择错误会导致余额丢失", null);
				}
			}
		});
		
		my_listview.setAdapter(new CardTypeAdapter());

		title_tv.setFocusable(true);
		title_tv.setFocusableInTouchMode(true);
		title_tv.requestFocus();
	}

	/**
	 * Captures the row index so the confirm button returns the row the user actually tapped.
	 */
	private View.OnClickListener getClickListener(final int index) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				commDialog.dismiss();
				Intent it = new Intent();
				it.putExtra("index", index);
				it.putExtra("mobilePrice", (Serializable) mobilePrice);
				// Sending the list back lets the caller read the price and code from the same list
				// that produced the index.
				setResult(1312, it);
				finish();
			}
		};
	}

	static final class ViewHolder {
		TextView money_tv;
		TextView diamond_tv;
		View line_view;
	}

	class CardTypeAdapter extends BaseAdapter {

		LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());

		@Override
		public int getCount() {
			return mobilePrice.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than a PayInfo; the click handler reads mobilePrice
			// directly, so nothing depends on this value.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_item_card_money, null);
				holder = new ViewHolder();

				holder.diamond_tv = (TextView) convertView.findViewById(R.id.diamond_tv);
				holder.money_tv = (TextView) convertView.findViewById(R.id.money_tv);
				holder.line_view = convertView.findViewById(R.id.line_view);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.money_tv.setText(mobilePrice.get(position).getPrice() + "元");
			holder.diamond_tv.setText(Html.fromHtml("(可充值<font color='#53d769'>" + mobilePrice.get(position).getDiamond() + "</font>钻石)"));
			// Hides the divider under the last row only; the else branch is needed because
			// recycled row views may arrive with it hidden.
			if (position ==  mobilePrice.size() - 1) {
				holder.line_view.setVisibility(View.GONE);
			} else {
				holder.line_view.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}
}
