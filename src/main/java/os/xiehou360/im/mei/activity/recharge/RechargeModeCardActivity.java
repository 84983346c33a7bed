/*
 * Runs the card top-up screen: it fetches the card price list, sorts it by card type, lets the
 * user pick a type and an amount, then submits a card payment. Server callbacks arrive through
 * despatch and handleErrorInfo, which post Messages to a Handler so all view updates happen in
 * handleMessage. The type and amount pickers are separate activities whose results land in
 * onActivityResult and fill card_type, money_position and myPriceInfos. The pay button reads those
 * three fields, so a type and then an amount must be chosen before paying.
 */
package os.xiehou360.im.mei.activity.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.RechargeOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.PayInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyEditText;
import os.xiehou360.im.mei.widget.MyTextWatcher;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;

/**
 * 充值
 * 卡类充值
 */
public class RechargeModeCardActivity extends BaseActivity implements View.OnClickListener, HttpMsg {
	private PullToFreshScrollView pullToFreshScrollView;
	private LinearLayout card_type_ll, card_money_ll;
	private TextView type_tv, money_tv;
	private Button btn_recharge;
	private MyEditText card_num_edittext, card_password_edittext;
	
	/**
	 * Display names indexed by card_type (0 to 6); the same index picks mobilePrice_1 to
	 * mobilePrice_7 in showMoneyDialog and feeds the bossType mapping in onClick.
	 */
	private String[] card_type_list = {"神州行充值卡", "联通充值卡", "电信充值卡", 
			"盛大一卡通", "完美一卡通", "搜狐一卡通","网易一卡通"};

	/**
	 * Created in onCreate on the main thread, so its handleMessage runs on the UI thread even when
	 * despatch is called from elsewhere.
	 */
	private Handler handler;
	
	// 有两个list
	// 一个是用来存储和某种卡有关的全部数据
	// 另一个分配数据到不同的list中
	// 不同的卡类型用不同的list
	private List<PayInfo> mobilePrice_total;
	/**
	 * Per-type price lists, refilled by devidePrice on every successful load; mobilePrice_N serves
	 * card_type N-1.
	 */
	private List<PayInfo> mobilePrice_1 = new ArrayList<PayInfo>();
	private List<PayInfo> mobilePrice_2 = new ArrayList<PayInfo>();
	private List<PayInfo> mobilePrice_3 = new ArrayList<PayInfo>();
	private List<PayInfo> mobilePrice_4 = new ArrayList<PayInfo>();
	private List<PayInfo> mobilePrice_5 = new ArrayList<PayInfo>();
	private List<PayInfo> mobilePrice_6 = new ArrayList<PayInfo>();
	private List<PayInfo> mobilePrice_7 = new ArrayList<PayInfo>();
	private View view;
	/**
	 * Stays -1 until the type picker returns an index; the amount click is refused while it is -1.
	 */
	private int card_type = -1;  // 卡的类型
	/**
	 * List the amount picker returned with its result; money_position indexes into it when paying.
	 */
	private List<PayInfo> myPriceInfos;  // 选中的集合
	private int money_position;
	
	protected void onDestroy() {
		// Drops queued network results so handleMessage cannot touch views after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freshscrollview);
		
		// The handler must exist before any request is sent, and the widgets before the refresh
		// spinner is shown, so this order matters.
		initHandler();
		initWidget();
		pullToFreshScrollView.fresh();
		getPayList();
	}
	
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Every message, success or error, ends the pull-refresh and loading states first,
				// so a failed request does not leave the spinner running.
				pullToFreshScrollView.onRefreshComplete();
				setUnloading();
				
				switch (msg.what) {
				case 1903:  // 获取充值信息列表
					if (msg.obj != null) {
						// A null payload keeps the previous list and split, so an empty response
						// does not wipe data that was already loaded.
						mobilePrice_total = (List<PayInfo>) msg.obj;
						devidePrice();
					} 
					break;
				case 1904:  // 充值卡支付结果
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				case 100000:  // 默认错误码
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				default:
					break;
				}	
				
			};
		};
	}
	
	/**
	 * 拆分数据
	 */
	private void devidePrice(){
		// Cleared first because a pull-to-refresh calls this again; without it, each refresh would
		// add duplicate entries.
		mobilePrice_1.clear();
		mobilePrice_2.clear();
		mobilePrice_3.clear();
		mobilePrice_4.clear();
		mobilePrice_5.clear();
		mobilePrice_6.clear();
		mobilePrice_7.clear();
		
		// Each PayInfo is added by reference to every type list that offers its price; a price
		// with no case below, such as 200, lands in no list and is never shown.
		for (int i = 0; i < mobilePrice_total.size(); i++) {
			int price = mobilePrice_total.get(i).getPrice();
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(price);
			stringBuffer.append("元            (可充值<font color='green'>");
			stringBuffer.append(mobilePrice_total.get(i).getDiamond());
			stringBuffer.append("</font>钻石)");
			// Example: a 30 entry goes to lists 1, 2, 4, 5, 6 and 7, so every type except index 2
			// offers 30.
			switch (price) {
			case 10:  // 10元 神州行 盛大 网易
				mobilePrice_1.add(mobilePrice_total.get(i));
				mobilePrice_4.add(mobilePrice_total.get(i));
				mobilePrice_7.add(mobilePrice_total.get(i));
				break;
			case 20:  // 20元 神州行 联通 网易
				mobilePrice_1.add(mobilePrice_total.get(i));
				mobilePrice_2.add(mobilePrice_total.get(i));
				mobilePrice_7.add(mobilePrice_total.get(i));
				break;
			case 100:  // 100元 神州行 联通 电信 盛大 完美 搜狐
				mobilePrice_1.add(mobilePrice_total.get(i));
				mobilePrice_2.add(mobilePrice_total.get(i));
				mobilePrice_4.add(mobilePrice_total.get(i));
				mobilePrice_5.add(mobilePrice_total.get(i));
				mobilePrice_3.add(mobilePrice_total.get(i));
				mobilePrice_6.add(mobilePrice_total.get(i));
				break;
			case 50:  // 50元 神州行 联通 电信 盛大 完美 网易
				mobilePrice_1.add(mobilePrice_total.get(i));
				mobilePrice_2.add(mobilePrice_total.get(i));
				mobilePrice_4.add(mobilePrice_total.get(i));
				mobilePrice_5.add(mobilePrice_total.get(i));
				mobilePrice_3.add(mobilePrice_total.get(i));
				mobilePrice_7.add(mobilePrice_total.get(i));
				break;
			case 30:  // 30元 神州行 联通 盛大 完美 搜狐 网易
				mobilePrice_1.add(mobilePrice_total.get(i));
				mobilePrice_2.add(mobilePrice_total.get(i));
				mobilePrice_4.add(mobilePrice_total.get(i));
				mobilePrice_5.add(mobilePrice_total.get(i));
				mobilePrice_6.add(mobilePrice_total.get(i));
				mobilePrice_7.add(mobilePrice_total.get(i));
				break;
			case 25:  // 25元 盛大
				mobilePrice_4.add(mobilePrice_total.get(i));
				break;
			case 35:  // 35元 盛大 完美
				mobilePrice_4.add(mobilePrice_total.get(i));
				mobilePrice_5.add(mobilePrice_total.get(i));
				break;
			case 45:  // 45元 电信
				mobilePrice_3.add(mobilePrice_total.get(i));
				break;
			case 5:  // 5元 盛大 搜狐
				mobilePrice_4.add(mobilePrice_total.get(i));
				mobilePrice_6.add(mobilePrice_total.get(i));
				break;
			case 40:  // 40元 搜狐
				mobilePrice_6.add(mobilePrice_total.get(i));
				break;
			case 15:  // 15元 盛大 完美 搜狐 网易
				mobilePrice_4.add(mobilePrice_total.get(i));
				mobilePrice_5.add(mobilePrice_total.get(i));
				mobilePrice_6.add(mobilePrice_total.get(i));
				mobilePrice_7.add(mobilePrice_total.get(i));
				break;
			case 300:  // 300 神州行
				mobilePrice_1.add(mobilePrice_total.get(i));
				break;
			case 500:  // 500 神州行
				mobilePrice_1.add(mobilePrice_total.get(i));
				break;
			case 350:  // 350 盛大
				mobilePrice_4.add(mobilePrice_total.get(i));
				break;
			}
		}
	}
	
	private void initWidget() {
		findTitleView();
		
		pullToFreshScrollView = (PullToFreshScrollView) findViewById(R.id.fresh_scrollview);
		view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_recharge_mode_card, null);
		// The inflated card form is inserted into the refresh scroll view at position 1.
		pullToFreshScrollView.addChild(view, 1);
		card_type_ll = (LinearLayout) view.findViewById(R.id.card_type_ll);
		card_money_ll = (LinearLayout) view.findViewById(R.id.card_money_ll);
		type_tv = (TextView) view.findViewById(R.id.type_tv);
		money_tv = (TextView) view.findViewById(R.id.money_tv);
		card_num_edittext = (MyEditText) view.findViewById(R.id.card_num_edittext);
		card_password_edittext = (MyEditText) view.findViewById(R.id.card_password_edittext);
		btn_recharge = (Button) view.findViewById(R.id.btn_recharge);
		
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(this);
		
		title_tv.setText(R.string.recharge_mode_card);
		
		card_type_ll.setOnClickListener(this);
		card_money_ll.setOnClickListener(this);
		btn_recharge.setOnClickListener(this);
		
		pullToFreshScrollView.setonRefreshListener(new PullToFreshScrollView.OnRefreshListener() {
			@Override
			public void onRefresh() {  // 下拉刷新
				getPayList();
			}
		});
		
		// Each watcher pairs one input with the other; only the password watcher gets
		// title_right_tv, which is hidden above.
		MyTextWatcher myTextWatcher = new MyTextWatcher(card_num_edittext, card_password_edittext, null);
		card_num_edittext.addTextChangedListener(myTextWatcher.textWatcher);
		MyTextWatcher myTextWatcher2 = new MyTextWatcher(card_password_edittext, card_num_edittext, title_right_tv);
		card_password_edittext.addTextChangedListener(myTextWatcher2.textWatcher);
		
		card_num_edittext.setOnFocusChangeListener(myTextWatcher.focusChangeListener);
		card_password_edittext.setOnFocusChangeListener(myTextWatcher2.focusChangeListener);
		
	}
	 
	/**
	 * 获取充值信息
	 */
	private void getPayList() {
		RechargeOperation rechargeOperation = new RechargeOperation(getApplicationContext(), this, 1903);
		// The reply comes back through despatch with what=1903, the code passed to the
		// constructor, and the 4 is sent as is.
		rechargeOperation.getPayList(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), 4);
	}

	@Override
	public void despatch(Object obj, Object object1, Object extra, int what, int type, int resultCode) {
		// Only obj and what are forwarded; the other callback arguments, resultCode included, are
		// dropped here.
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj; //rsponse
		handler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String tag, int resultCode, int action) {
		Message msg = new Message();
		// All errors share code 100000, so handleMessage only shows the tag text and cannot tell
		// requests apart.
		msg.what = 100000;
		msg.obj = tag; // error_Info
		handler.sendMessage(msg);
	}
	
	/**
	 * 弹出选择不同类型,不同金额的充值信息
	 */
	private void showMoneyDialog() {
		List<PayInfo> mobilePrice = null;
		Intent it = new Intent(RechargeModeCardActivity.this, RechargeModeCardMoneyActivity.class);
		// Maps the chosen type index to its price list; with card_type still -1 nothing matches
		// and no picker opens.
		switch (card_type) {
		case 0:
			mobilePrice = mobilePrice_1;
			break;
		case 1:
			mobilePrice = mobilePrice_2;
			break;
		case 2:
			mobilePrice = mobilePrice_3;
			break;
		case 3:
			mobilePrice = mobilePrice_4;
			break;
		case 4:
			mobilePrice = mobilePrice_5;
			break;
		case 5:
			mobilePrice = mobilePrice_6;
			break;
		case 6:
			mobilePrice = mobilePrice_7;
			break;
		default:
			break;
		}
		// The list goes to the picker as a Serializable extra and is returned with the chosen
		// index, which fills myPriceInfos.
		if (mobilePrice != null) {
			it.putExtra("mobilePrice", (Serializable) mobilePrice);
			startActivityForResult(it, 1312);
		} 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.btn_recharge:
			// Before the first successful load the button does nothing at all, not even a toast.
			if (mobilePrice_total != null) {
				// Checks run in on-screen order and stop at the first empty field, so only one
				// hint toast is shown per tap.
				if (type_tv.getText().toString().trim().equals("")) {
					XiehouApplication.getInstance().showToast("请先选择卡类型");
					break;
				} 
				if (money_tv.getText().toString().trim().equals("")) {
					XiehouApplication.getInstance().showToast("请选择卡金额");
					break;
				} 
				if (card_num_edittext.getText().toString().trim().equals("")) {
					XiehouApplication.getInstance().showToast("请输入充值卡号");
					break;
				} 
				if (card_password_edittext.getText().toString().trim().equals("")) {
					XiehouApplication.getInstance().showToast("请输入充值卡卡密码");
					break;
				}
				// The loading flag keeps a second tap from sending a second payment while one is
				// pending.
				if (!loading) {
					setLoading(R.string.loading_data, "正在加载数据，请稍后...");
					// 卡类型转换为支付接口的卡类型
					int bossType;
					// Traced per index: 0 to 0, 1 to 1, 2 to 3, 3 to 10, 4 to 12, 5 to 13, 6 to
					// 14; a new card type needs its own branch here.
					if (card_type == 2) {
						bossType = card_type + 1;
					} else if (card_type == 0 || card_type == 1) {
						bossType = card_type;
					} else if (card_type == 3){
						bossType = 10;  
					} else {
						bossType = card_type + 8;
					}
					// The reply comes back with what=1904 and its message is only shown as a
					// toast; the form is not cleared.
					RechargeOperation rechargeOperation = new RechargeOperation(getApplicationContext(), this, 1904);
					rechargeOperation.payCard(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), 
							SharedPreEditor.getUserInfo(getApplicationContext(), "loginCode"), 
							myPriceInfos.get(money_position).getCode(), 
							card_num_edittext.getText().toString().trim(), card_password_edittext.getText().toString().trim(),
							bossType, Commtool.getChannel(this));
				}
			}
			break;
		case R.id.card_type_ll:  // 选择卡类型
			// Without data the type list would have nothing to offer, so the user is asked to pull
			// to refresh.
			if (mobilePrice_total == null) {
				XiehouApplication.getInstance().showToast("请刷新获取数据");
				break;
			}
			Intent it = new Intent(RechargeModeCardActivity.this, RechargeModeCardTypeActivity.class);
			startActivityForResult(it, 1311);
			break;
		case R.id.card_money_ll:  // 选择卡金额
			if (mobilePrice_total == null) {
				XiehouApplication.getInstance().showToast("请刷新获取数据");
				break;
			}
			if (card_type == -1) {
				XiehouApplication.getInstance().showToast("请先选择卡类型");
				break;
			}
			showMoneyDialog();
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is picked by result code: 1311 comes back from the type picker and 1312 from
		// the amount picker, which sets 1312 itself.
		if (resultCode == 1311) {
			int index = data.getIntExtra("index", -1);
			if (index != -1) {
				card_type = index;
				// A new type clears the amount, so the pay check forces an amount to be picked
				// again for the new type's list.
				money_tv.setText("");  // 清空
				type_tv.setText(card_type_list[index]);
			}
		} else if (resultCode == 1312) {
			int index = data.getIntExtra("index", -1);
			if (index != -1) {
				money_position = index;
				// The list comes back from the picker, so the amount shown and the code sent on
				// payment both come from the same list.
				myPriceInfos = (List<PayInfo>) data.getExtras().get("mobilePrice");
				money_tv.setText(myPriceInfos.get(money_position).getPrice() + "元");
			} 
		}
	}
	
}
