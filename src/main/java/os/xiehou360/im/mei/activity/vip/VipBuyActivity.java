/*
 * Lets the user pick and buy a membership package on a screen with three tabs, each backed by its
 * own adapter. The "id" extra chooses the starting tab. getData asks for packages with code 5307,
 * and the handler splits the reply across the three adapters. A buy button opens a confirm dialog,
 * and confirming calls sendBuyVip with code 1344 after storing the chosen VipInfo. On success the
 * handler broadcasts, saves the level to preferences, sets result 1320 and finishes. Network
 * callbacks reach the handler only while it is non-null, and onDestroy clears it.
 */
package os.xiehou360.im.mei.activity.vip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.VipOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.VipInfo;
import com.cn.nortenex.andengine.model.VipTypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.UniqueRadioGroup;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

// 会员购买：按白银/黄金/钻石会员分类展示套餐，确认后用钻石购买，钻石不足时提示充值
public class VipBuyActivity extends BaseActivity implements View.OnClickListener,
		HttpMsg {

	private Handler handler;
	/**
	 * Adapters for the first, second and third tab. All three are filled from a single 5307 reply,
	 * and switching tabs only swaps which one the list shows.
	 */
	private VipTypeAdapter vip1TypeAdapter;
	private VipTypeAdapter vip2TypeAdapter;
	private VipTypeAdapter vip3TypeAdapter;
	private PullToRefreshListView listview;
	private UserconfigShareprefence userconfigShareprefence;
	private VipInfo vipInfo;
	private UniqueRadioGroup mRGVip;

	/**
	 * Read from the "id" extra: 14041 selects the second tab, 14045 the third, and any other value
	 * the first.
	 */
	private int mVipLevelToBuy = 0;
	/**
	 * Label of the current tab, appended to the confirm message in showBuyVipConfirm.
	 */
	private String mVipStr = "白银会员";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁后不再处理网络回调
		handler = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_buy);
		userconfigShareprefence = new UserconfigShareprefence(
				getApplicationContext());
		mVipLevelToBuy = getIntent().getIntExtra("id", 0);
		// The handler is created before the request, since despatch posts to it.
		initHandler();
		initWidget();
		getData(true);
	}

	private void initWidget() {
		findTitleView();
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(this);
		title_tv.setText("会员商城");

		vip1TypeAdapter = new VipTypeAdapter();
		vip2TypeAdapter = new VipTypeAdapter();
		vip3TypeAdapter = new VipTypeAdapter();
		mRGVip = (UniqueRadioGroup) findViewById(R.id.contracts_rg);
		// Each tab change swaps both the list adapter and mVipStr, so the confirm text always
		// matches the visible tab.
		mRGVip.setOnCheckedChangeListener(new UniqueRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(UniqueRadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.contacts_rb_1:
					mVipStr = "白银会员";
					listview.setAdapter(vip1TypeAdapter);
					break;
				case R.id.contacts_rb_2:
					mVipStr = "黄金会员";
					listview.setAdapter(vip2TypeAdapter);
					break;
				case R.id.contacts_rb_3:
					mVipStr = "钻石会员";
					listview.setAdapter(vip3TypeAdapter);
					break;
				}
			}
		});
		// 按传入的会员等级选中对应分类，默认白银会员
		if (mVipLevelToBuy == 14041) {
			mVipStr = "黄金会员";
			mRGVip.check(R.id.contacts_rb_2);
			listview.setAdapter(vip2TypeAdapter);
		} else if (mVipLevelToBuy == 14045) {
			mVipStr = "钻石会员";
			mRGVip.check(R.id.contacts_rb_3);
			listview.setAdapter(vip3TypeAdapter);
		} else {
			mVipStr = "白银会员";
			mRGVip.check(R.id.contacts_rb_1);
			listview.setAdapter(vip1TypeAdapter);
		}
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 5307:// 获取会员套餐
					// The package reply only clears the loading dialog and fills all three
					// adapters in one pass.
					setUnloading();
					VipTypeInfo typeInfo = (VipTypeInfo) msg.obj;
					vip1TypeAdapter.setData(typeInfo.getVip1());
					vip2TypeAdapter.setData(typeInfo.getVip2());
					vip3TypeAdapter.setData(typeInfo.getVip3());

					break;

				case 1343:
					listview.onRefreshComplete();
					setUnloading();
					break;
				case 1344:// 购买vip成功
					listview.onRefreshComplete();
					setUnloading();
					XiehouApplication.getInstance().showToast((String) msg.obj);
					// 购买会员成功广播通知聊天界面显示会员权限
					if (getIntent().getBooleanExtra("from_chatgroup", false)) {
						Intent it = new Intent("buy_successed");
						sendBroadcast(it);
					}
					Intent it = new Intent("com.xiehou.vip.buy");
					// vipInfo is the package stored by sendBuyVip before the request, and its
					// level becomes the broadcast's "buyedvip" value.
					it.putExtra("buyedvip", vipInfo.getVipLevel());
					sendBroadcast(it);
					if (vipInfo != null)
						userconfigShareprefence.setValue_int("vipLevel",
								vipInfo.getVipLevel());// 更新本地用户vip
					// Result code 1320 tells the calling screen that a purchase succeeded.
					setResult(1320);
					finish();
					break;
				case 100000:
					listview.onRefreshComplete();
					setUnloading();
					String strRet = (String) msg.obj;
					// arg1 holds the failed request code set in handleErrorInfo. Only a buy error
					// whose text is exactly "钻石不足" opens showAccountDialog(600); any other error,
					// including a 5307 failure, is shown as a toast.
					if (msg.arg1 == 1344
							&& "钻石不足".equals(strRet)) {
						showAccountDialog(600);
					} else
						XiehouApplication.getInstance().showToast(strRet);
				}
			}
		};
	}

	private void getData(boolean showloading) {
		if (showloading) {
			setLoading(R.string.loading_data, null);
		}
		// The inherited loading flag is set before the request; buy clicks are ignored while it is
		// true.
		loading = true;
		VipOperation vipOperation = new VipOperation(this, this,
				5307);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		vipOperation.getData(map, 0);

	}

	/**
	 * Builds a message from the price, the package name and the tab label; a price of 30 reads
	 * "确定花费30钻石购买" followed by those names. Confirm dismisses the dialog and sends the purchase,
	 * and cancel only dismisses it.
	 */
	private void showBuyVipConfirm(final VipInfo sceneCode) {
		final CommDialog dialog = new CommDialog(this);
		dialog.showDialogComm(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				sendBuyVip(sceneCode);
			}
		}, null, "确定花费" + sceneCode.getPrice() + "钻石购买"
				+ sceneCode.getRivilegeName() + mVipStr,
				getString(R.string.confirm), new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				}, getString(R.string.cancel));
	}

	private void sendBuyVip(VipInfo sceneCode) {
		// Stored so the 1344 success branch can read the bought level.
		vipInfo = sceneCode;
		setLoading(R.string.operation_ing, null);
		VipOperation vipOperation = new VipOperation(this, this,
				1344);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		// The package's vip level is sent as the sceneCode, and it is also passed as the second
		// argument to getData.
		map.put("sceneCode", sceneCode.getVipLevel());
		vipOperation.getData(map, sceneCode.getVipLevel());
	}

	class VipTypeAdapter extends BaseAdapter {

		LayoutInflater layoutInflater = LayoutInflater.from(VipBuyActivity.this);
		private List<VipInfo> mInfos = new ArrayList<VipInfo>();
		Resources resources = getResources();

		public VipTypeAdapter() {
		}

		/**
		 * Appends to the existing items instead of replacing them, so each call adds rows; in the
		 * shown code it is called once per 5307 reply.
		 */
		public void setData(List<VipInfo> info) {
			mInfos.addAll(info);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public VipInfo getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.list_item_viptype,
						null);
				viewHolder = new ViewHolder();
				viewHolder.head_img = (ImageView) convertView
						.findViewById(R.id.head_img);
				viewHolder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				viewHolder.dec_tv = (TextView) convertView
						.findViewById(R.id.dec_tv);
				viewHolder.operation_btn = (Button) convertView
						.findViewById(R.id.operation_btn);
				viewHolder.line_view1 = convertView
						.findViewById(R.id.line_view1);
				viewHolder.line_view2 = convertView
						.findViewById(R.id.line_view2);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The last row draws both lines in the deeper line colour. Other rows use the
			// bg_item_comm drawable and the normal line colour.
			if (position == mInfos.size() - 1) {
				viewHolder.line_view1.setBackgroundColor(resources
						.getColor(R.color.line_color_deep));
				viewHolder.line_view2.setBackgroundColor(resources
						.getColor(R.color.line_color_deep));
			} else {
				viewHolder.line_view1
						.setBackgroundResource(R.drawable.bg_item_comm);
				viewHolder.line_view2.setBackgroundColor(resources
						.getColor(R.color.line_color));
			}

			VipInfo vipInfo = mInfos.get(position);
			// Positions 0, 1 and 2 get their own icons, and position 3 and beyond all share the
			// twelve-month icon.
			if (position == 0) {
				viewHolder.head_img.setImageResource(R.drawable.icon_1month_96);
			} else if (position == 1) {
				viewHolder.head_img.setImageResource(R.drawable.icon_3month_96);
			} else if (position == 2) {
				viewHolder.head_img.setImageResource(R.drawable.icon_6month_96);
			} else {
				viewHolder.head_img.setImageResource(R.drawable.icon_12month_96);
			}

			StringBuffer stringBuffer = new StringBuffer();
			// The price is coloured through an HTML font tag, and the saving is added only when it
			// is positive. Price 90 with save 10 renders as "90钻石  节省10钻石" with the first part
			// coloured.
			stringBuffer.append("<font color='#d66305'>")
					.append(vipInfo.getPrice()).append("钻石</font>");
			if (vipInfo.getSave() > 0) {
				stringBuffer.append("  ").append("节省")
						.append(vipInfo.getSave()).append("钻石");
			}
			viewHolder.dec_tv.setText(Html.fromHtml(stringBuffer.toString()));
			viewHolder.name_tv.setText(vipInfo.getRivilegeName());
			viewHolder.operation_btn.setBackgroundResource(R.drawable.btn_green);
			viewHolder.operation_btn.setText("购买");
			// A new listener is attached on every bind, so a recycled row always buys the package
			// it currently shows.
			viewHolder.operation_btn
					.setOnClickListener(getBuyOnClickListener(vipInfo));
			return convertView;
		}
	}

	private View.OnClickListener getBuyOnClickListener(final VipInfo sceneCode) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading)
					showBuyVipConfirm(sceneCode);// 展示确认对话框
			}
		};
	}

	final static class ViewHolder {
		View line_view1;
		View line_view2;
		ImageView head_img;
		TextView name_tv;
		TextView dec_tv;
		Button operation_btn;
	}

	@Override
	public void despatch(Object obj, Object reserve1, Object reserve2,
			int request_code, int type, int responseCode) {
		// After onDestroy the handler is null, so late replies are dropped.
		if (handler != null) {
			Message msg = new Message();
			msg.obj = obj;
			msg.what = request_code;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void handleErrorInfo(String errorInfo, int position, int request_code) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = 100000;
			msg.obj = errorInfo;
			// The failed request code travels in arg1, which lets the handler tell buy errors
			// apart from other errors.
			msg.arg1 = request_code;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		// Only the back title button is handled here; it is the only view registered with this
		// listener in the shown code.
		if (i == R.id.title_left_tv) {
			finish();

		}
	}
}
