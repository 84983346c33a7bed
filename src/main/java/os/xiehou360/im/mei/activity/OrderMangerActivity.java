/*
 * Shows a user's shop orders and shipping address on one screen, switching between a
 * pull-to-refresh order list and an address form through a radio group. Each tab loads its data
 * through a Mall request that has this activity as its MallListener. The listener callbacks wrap
 * each result in a Message posted to mHandler, so views are updated on the thread that created the
 * handler. The handler closes the loading dialog, ends any refresh and clears loading before it
 * acts on the reply. goodsInfos and username double as caches: setWhich only sends a request while
 * the matching one is still null.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.Mall;
import com.cn.nortenex.andengine.factory.MallListener;
import com.cn.nortenex.andengine.model.GoodsInfo;
import com.branevia.imageview.loader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import os.xiehou360.im.mei.widget.PullToRefreshListView.OnRefreshListener;

public class OrderMangerActivity extends Activity implements MallListener {
	private RadioGroup manager_rg;
	private RadioButton radiobutton_sales;// 订单
	private RadioButton radiobutton_price;// 收货地址
	private PullToRefreshListView pullToRefreshListView;
	private EditText username_et;
	private EditText detail_address_et;
	private EditText postcode_et;
	private EditText linkphone_et;
	private Button save_btn;
	private TextView title_text;
	private Button title_right_btn;
	private ImageButton title_left_imgbtn;
	private ScrollView address_sv;
	/**
	 * GoodAdapter reads goodsInfos directly, so replacing this reference and calling
	 * notifyDataSetChanged is enough to show a new list; null means no order reply has arrived
	 * yet.
	 */
	GoodAdapter goodAdapter;
	List<GoodsInfo> goodsInfos;
	// message
	private final int ERROR = 1, ORDER_LIST = 2, ADDRESS_ADD = 3,
			ADDRESS_QUERY = 4;
	/**
	 * Built in onCreate, so it runs handleMessage on the main thread whatever thread the Mall
	 * callbacks use.
	 */
	private Handler mHandler;
	/**
	 * 1 selects the order tab; any other value passed in the intent selects the address tab.
	 */
	private int which;
	/**
	 * Checked before each request and set back to false when any reply reaches the handler.
	 */
	private boolean loading;
	//收货地址
	private String username;
	private String postcode;
	private String linkphone;
	private String detail_address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_manage);
		MobclickAgent.updateOnlineConfig(this);
		
		findWidget();
		initWidget();
		initHandler();
		// A missing "which" extra defaults to 1, the order tab; a value such as 0 or 2 falls into
		// the else branch and opens the address form.
		which = getIntent().getIntExtra("which", 1);
		if (which == 1) {
			setWhich(1);
			radiobutton_sales.setChecked(true);
		} else {
			setWhich(2);
			radiobutton_price.setChecked(true);
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// These steps run for every message type, including errors, so no reply leaves the
				// dialog or the refresh spinner showing.
				CommLoadingDialog.closeDialog();
				pullToRefreshListView.onRefreshComplete();
				loading = false;
				switch (msg.what) {
				case ERROR:
					Commtool.messageBox(OrderMangerActivity.this,
							String.valueOf(msg.obj));
					break;
				case ORDER_LIST:
					if (msg.obj != null) {
						// The cast holds only because ORDER_LIST is posted solely from
						// Orderinquires with the Mall result as obj.
						goodsInfos = (List<GoodsInfo>) msg.obj;
						// The first reply creates and attaches the adapter; later replies only
						// refresh it, because it already reads the new goodsInfos.
						if (goodAdapter == null) {
							goodAdapter = new GoodAdapter();
							pullToRefreshListView.setAdapter(goodAdapter);
						} else {
							goodAdapter.notifyDataSetChanged();
						}
						if (goodsInfos.size() == 0) {
							Commtool.messageBox(OrderMangerActivity.this, "暂时还没有订单");
						}
					}
					break;
				case ADDRESS_ADD:
					
					Commtool.messageBox(OrderMangerActivity.this, "修改收货地址成功");
					
					break;
				case ADDRESS_QUERY:
					
					// Setting username to "" rather than leaving it null stops setWhich from
					// querying again when the user returns to this tab.
					if (msg.obj ==null) {
						Commtool.messageBox(OrderMangerActivity.this, "你还没设置过地址");
						username = "";
					} else {
						
						String result =String.valueOf(msg.obj);
						try {
							// getString throws if any of the four keys is missing; if that happens
							// before "name" is read, username stays null and the next switch to
							// the address tab queries again.
							JSONObject jsonObject = new JSONObject(result);
							username = jsonObject.getString("name");
							postcode = jsonObject.getString("postCode");
							linkphone = jsonObject.getString("linkPhone");
							detail_address = jsonObject.getString("detailAddress");
							username_et.setText(username);
							postcode_et.setText(postcode);
							linkphone_et.setText(linkphone);
							detail_address_et.setText(detail_address);	
						} catch (Exception e) {
							Commtool.messageBox(OrderMangerActivity.this, "解析地址出错");
						}
						
					}
					
					break;
				
				default:
					break;
				}
			}
		};
	}

	private void findWidget() {
		manager_rg = (RadioGroup) findViewById(R.id.mall_rg);
		radiobutton_sales = (RadioButton) findViewById(R.id.radiobutton_sales);
		radiobutton_price = (RadioButton) findViewById(R.id.radiobutton_price);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		username_et = (EditText) findViewById(R.id.username);
		detail_address_et = (EditText) findViewById(R.id.detail_address);
		postcode_et = (EditText) findViewById(R.id.postcode);
		linkphone_et = (EditText) findViewById(R.id.linkphone);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		save_btn = (Button) findViewById(R.id.ok_btn);
		address_sv = (ScrollView) findViewById(R.id.address_sv);
	}

	private void initWidget() {
		manager_rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radiobutton_sales:
					MobclickAgent.onEvent(OrderMangerActivity.this, "shop_order");
					setWhich(1);
					break;
				case R.id.radiobutton_price:
					MobclickAgent.onEvent(OrderMangerActivity.this, "shop_address");
					setWhich(2);
					break;
				default:
					break;
				}
			}
		});
		title_right_btn.setVisibility(View.GONE);
		title_text.setText("订单管理");
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		save_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// All four fields must be non-empty after trimming, so a postcode of "   " counts
				// as empty and gets the prompt instead of a request.
				if ((!username_et.getText().toString().trim().equals(""))
						&& (!detail_address_et.getText().toString().trim()
								.equals(""))
						&& (!linkphone_et.getText().toString().trim()
								.equals(""))
						&& (!postcode_et.getText().toString().trim().equals(""))) {
					CommLoadingDialog.showDialog(OrderMangerActivity.this,
							"正在执行操作", R.string.about);
					Mall mall = new Mall(OrderMangerActivity.this,
							OrderMangerActivity.this, 1, 6);
					// Arguments go in the order name, postcode, phone, detail address; the success
					// reply comes back through SendGoodcomment as ADDRESS_ADD.
					mall.addAddress(username_et.getText().toString().trim(),
							postcode_et.getText().toString().trim(), linkphone_et
									.getText().toString().trim(),
							detail_address_et.getText().toString().trim(), null);
				} else {
					Commtool.messageBox(OrderMangerActivity.this, "请填写完整信息！");
				}

			}
		});
		pullToRefreshListView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {

				// A pull refresh shows no loading dialog; the handler's onRefreshComplete call
				// ends the spinner when the reply or an error arrives.
				if (!loading) {
					pullToRefreshListView.setLastUpdatetime(Commtool
							.getCurrentdate());
					Mall mall = new Mall(OrderMangerActivity.this,
							OrderMangerActivity.this, 1, 2);
					mall.orderQuery(SharedPreEditor.getUserInfo(
							OrderMangerActivity.this, "Uid"));
				}
			}
		});
	}

	/**
	 * Shows one panel and hides the other, then loads that panel's data only if it has never been
	 * loaded and no request is marked loading.
	 */
	public void setWhich(int which) {
		if (which == 1) {
			address_sv.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
			// Once an order list has arrived, switching back to this tab reuses it; only a pull
			// refresh fetches it again.
			if (goodsInfos == null) {
				if (!loading) {
					pullToRefreshListView.setLastUpdatetime(Commtool
							.getCurrentdate());
					CommLoadingDialog.showDialog(OrderMangerActivity.this,
							"正在查询订单列表", R.string.about);
					Mall mall = new Mall(OrderMangerActivity.this,
							OrderMangerActivity.this, 1, 2);
					mall.orderQuery(SharedPreEditor.getUserInfo(
							OrderMangerActivity.this, "Uid"));
				}
			}

		} else if (which == 2) {
			address_sv.setVisibility(View.VISIBLE);
			pullToRefreshListView.setVisibility(View.GONE);
			// username is null until the first address reply, and "" after a reply with no
			// address, so each of those states decides whether a query is sent.
			if (username == null) {
				if (!loading) {

					CommLoadingDialog.showDialog(OrderMangerActivity.this,
							"正在查询地址", R.string.about);
					Mall mall = new Mall(OrderMangerActivity.this,
							OrderMangerActivity.this, 1, 7);
					mall.addressQuery(SharedPreEditor.getUserInfo(
							OrderMangerActivity.this, "Uid"));
				}
			}
		}
	}

	@Override
	public void Goodlist(Object userObject, int statusCode) {

	}

	@Override
	public void GoodCommentlist(Object userObject) {
		// The address query reply arrives through this callback: null means no saved address,
		// otherwise a JSON string that the handler parses.
		Message msg = new Message();
		msg.obj = userObject;
		msg.what = ADDRESS_QUERY;
		mHandler.sendMessage(msg);
	}

	@Override
	public void Goodinfo(Object userObject) {

	}

	@Override
	public void SendGoodcomment(Object userObject) {
		// Reply to the addAddress call made by the save button.
		Message msg = new Message();
		msg.obj = userObject;
		msg.what = ADDRESS_ADD;
		mHandler.sendMessage(msg);
	}

	@Override
	public void Exchange(Object userObject) {

	}

	@Override
	public void Orderinquires(Object userObject) {
		// Reply to orderQuery, from either the first tab load or a pull refresh.
		Message msg = new Message();
		msg.obj = userObject;
		msg.what = ORDER_LIST;
		mHandler.sendMessage(msg);
	}

	@Override
	public void MallError(String strError) {
		// The error text becomes msg.obj and is shown in a message box by the handler.
		Message msg = new Message();
		msg.obj = strError;
		msg.what = ERROR;
		mHandler.sendMessage(msg);
	}

	/**
	 * Builds one row per entry in goodsInfos, reusing rows through ViewHolder so each view is
	 * looked up only when a row is first inflated.
	 */
	class GoodAdapter extends BaseAdapter {
		public GoodAdapter() {

		}

		LayoutInflater mLayoutInflater = LayoutInflater
				.from(OrderMangerActivity.this);
		ImageLoader imageDownloader = ImageLoader
				.getInstance(OrderMangerActivity.this);

		@Override
		public int getCount() {
			return goodsInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the GoodsInfo; the order object is stored in the
			// row's tag instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoodsInfo goodsInfo = goodsInfos.get(position);
			ViewHolder viewHolder;
			// A new row stores its looked-up views in its tag; a reused row takes them back from
			// that tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.good_item, null);
				viewHolder = new ViewHolder();
				viewHolder.good_img = (ImageView) convertView
						.findViewById(R.id.good_img);
				viewHolder.good_name = (TextView) convertView
						.findViewById(R.id.good_name);
				viewHolder.exchange_ll = (LinearLayout) convertView
						.findViewById(R.id.exchange_ll);
				viewHolder.order_state_ll = (LinearLayout) convertView
						.findViewById(R.id.order_state_ll);
				viewHolder.order_time_ll = (LinearLayout) convertView
						.findViewById(R.id.order_time_ll);
				viewHolder.order_state_tv = (TextView) convertView
						.findViewById(R.id.order_state_tv);
				viewHolder.order_time_tv = (TextView) convertView
						.findViewById(R.id.order_time_tv);

				viewHolder.good_price = (TextView) convertView
						.findViewById(R.id.good_price);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// These visibilities are set on every bind because the good_item layout also holds an
			// exchange section, which order rows hide.
			viewHolder.exchange_ll.setVisibility(View.GONE);
			viewHolder.order_state_ll.setVisibility(View.VISIBLE);
			viewHolder.order_time_ll.setVisibility(View.VISIBLE);
			imageDownloader.download(goodsInfo.getMainPic(),
					viewHolder.good_img, R.drawable.good_small_default);

			// Status codes 0 to 4 each map to a fixed label; any other code leaves the text as it
			// is.
			switch (goodsInfo.getStatus()) {
			case 0:
				viewHolder.order_state_tv.setText("订单未确认");
				break;
			case 1:
				viewHolder.order_state_tv.setText("订单已确认/用户收货地址待确认");
				break;
			case 2:
				viewHolder.order_state_tv.setText("订单已确认等待发货");
				break;
			case 3:
				viewHolder.order_state_tv.setText("已发货");
				break;
			case 4:
				viewHolder.order_state_tv.setText("交易完成");
				break;

			default:
				break;
			}
			viewHolder.order_time_tv.setText(goodsInfo.getCreatDate());
			viewHolder.good_name.setText(goodsInfo.getGoodName() == null ? ""
					: goodsInfo.getGoodName());

			// A null price shows an empty string; otherwise the price gets the 魔豆 unit, so 120
			// becomes "120魔豆".
			viewHolder
					.good_price
					.setText(goodsInfo.getGoodPrice() == null ? "" : ""
							+ goodsInfo.getGoodPrice() + "魔豆");
			// Stores the row's GoodsInfo under the R.string.near_user key, separate from the
			// ViewHolder kept in the plain tag.
			convertView.setTag(R.string.near_user, goodsInfos.get(position));
			return convertView;
		}

	}

	static final class ViewHolder {
		ImageView good_img;
		TextView good_name, order_state_tv, order_time_tv;
		LinearLayout exchange_ll, order_state_ll, order_time_ll;
		TextView good_price;
	}
	@Override
	protected void onDestroy() {
		// Closes the loading dialog so it does not stay open after the activity is destroyed while
		// a request is running.
		CommLoadingDialog.closeDialog();
        super.onDestroy();
	}
}
