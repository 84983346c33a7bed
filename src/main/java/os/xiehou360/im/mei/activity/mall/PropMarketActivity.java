/*
 * Lets the user switch between two server-fetched lists of ScenceInfo items, a car list and a VIP
 * scene list, using a radio group over one pull-to-refresh list. Each list is requested through
 * ScenceOperation with this activity as the callback. despatch and handleErrorInfo pack each
 * result into a Message and post it to mHandler, which fills the matching adapter and the two
 * balance views. The boolean intent extra "info" picks the starting tab. Tapping an item opens
 * PropDetailActivity with request code 2019, and an OK result from it reloads the car list.
 */
package os.xiehou360.im.mei.activity.mall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ScenceOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ScenceInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.activity.vip.VipBuyActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.UniqueRadioGroup;
import os.xiehou360.im.mei.widget.UniqueRadioGroup.OnCheckedChangeListener;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class PropMarketActivity extends BaseActivity implements HttpMsg,OnClickListener{

	private PullToRefreshListView mListView;
	private UniqueRadioGroup mRGMarket;

	private Handler mHandler;
	private Button mRechargeBtn;
	private TextView mModou;
	private TextView mDiamon;

	/**
	 * Last balances read from a response: mStoneCnt comes from "other2_msg" and is shown in
	 * mDiamon, mModouCnt comes from "other_msg" and is shown in mModou.
	 */
	private int mStoneCnt=0;
	private int mModouCnt=0;
	private PropAdapter mCarAdapter;
	private PropAdapter mVipAdapter;

	/**
	 * When true the screen opens on the second (VIP) tab and the first load fetches the VIP list
	 * instead of the car list.
	 */
	private boolean mIsHandMarket;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prop_market);
		initData();
		initView();
		initHandler();
		// initHandler runs before sendData, so mHandler already exists when a response is posted
		// through despatch.
		sendData();
	}


	private void initData(){
		mIsHandMarket = getIntent().getBooleanExtra("info", false);
		// Car rows always open the detail screen as a car item.
		mCarAdapter = new PropAdapter(this,screenWidth,0,new ItrScence() {
			@Override
			public void click(ScenceInfo info, int index) {
				gotoPropDetail(info,true,true);
			}
		});
		// VIP rows open the detail screen only when getHasOwn() is 1, show the upgrade prompt when
		// it is 0, and ignore any other value.
		mVipAdapter = new PropAdapter(this,screenWidth,0,new ItrScence() {

			@Override
			public void click(ScenceInfo info, int index) {
				if(info.getHasOwn() == 1){
					gotoPropDetail(info,false,false);
				}else if(info.getHasOwn() == 0){
					showNeedUpdateVipLevel(info);
				}
			}
		});
		mVipAdapter.setCar(false);
		
	}

	private void initView(){
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);
		title_tv.setText(R.string.lianai_prop);
		
		title_right_tv.setText(R.string.lianai_my_prop);
		title_right_tv.setTextColor(getResources().getColorStateList(R.color.title_text_color));
		title_right_tv.setOnClickListener(this);
		
		mRechargeBtn = (Button) findViewById(R.id.prop_btn_recharge);
		mRechargeBtn.setOnClickListener(this);
		mModou = (TextView) findViewById(R.id.prop_bean_tv);
		mDiamon = (TextView) findViewById(R.id.prop_diamond_tv);
		mModou.setVisibility(View.GONE);
		mDiamon.setVisibility(View.GONE);

		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mRGMarket = (UniqueRadioGroup) findViewById(R.id.contracts_rg);
		mRGMarket.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(UniqueRadioGroup group, int checkedId) {
				// Tabs load lazily: a tab requests data only while its adapter is empty, so
				// switching back to a filled tab reuses its rows; nowCar records the visible tab
				// for pull-to-refresh.
				switch (checkedId) {
				case R.id.contacts_rb_1:
					if (mCarAdapter.getCount() == 0) {

						sendData(true);
					}
					mListView.setAdapter(mCarAdapter);
					nowCar = true;
					break;
				case R.id.contacts_rb_2:
					if(mVipAdapter.getCount() == 0){
						sendVipData(true);
					}
					mListView.setAdapter(mVipAdapter);
					nowCar = false;
					break;
				default:
					break;
				}
			}
		});
		mListView.fresh();
		// Adapter and nowCar are also set directly here, so the starting tab shows the right list
		// without relying on the check listener.
		if(mIsHandMarket){
			nowCar = false;
			mRGMarket.check(R.id.contacts_rb_2);
			mListView.setAdapter(mVipAdapter);
		}else{
			nowCar = true;
			mListView.setAdapter(mCarAdapter);
			mRGMarket.check(R.id.contacts_rb_1);
		}
		// Pull-to-refresh reloads only the visible tab and passes false so the title loading
		// indicator is not shown.
		mListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(nowCar){
					sendData(false);
				}else{
					sendVipData(false);
				}
			}
		});
	}


	/**
	 * True while the car tab is shown; onRefresh uses it to choose between the car and VIP
	 * requests.
	 */
	private boolean nowCar = true;

	/**
	 * isCar is passed under its own key, and the ownership flag is added only for VIP items;
	 * request code 2019 is what onActivityResult checks for.
	 */
	private void gotoPropDetail(ScenceInfo info,boolean isCar,boolean hasOwn){
		Intent intent = new Intent(this,PropDetailActivity.class);
		intent.putExtra("info", info);
		intent.putExtra("type", info.getName());
		intent.putExtra("没有更多数据", isCar);
		if(!isCar){
			intent.putExtra("other_msg", hasOwn);
		}
		startActivityForResult(intent, 2019);
	}

	/**
	 * VipBuyActivity receives the item's VIP scene code under "id".
	 */
	private void gotoOpenVip(ScenceInfo info){
		Intent intent = new Intent(this,VipBuyActivity.class);
		intent.putExtra("id",info.getVipSceneCode());
		startActivity(intent);
	}

	/**
	 * The first button opens VIP purchase with the item's VIP scene code. The second (cancel) only
	 * closes the dialog.
	 */
	private void showNeedUpdateVipLevel(final ScenceInfo info){
		final CommDialog dialog = new CommDialog(this);
		dialog.showDialogComm(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoOpenVip(info);
				dialog.dismiss();
			}
		}, "提示", info.getTips(), "开通会员", new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, getString(R.string.cancel));
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler(){
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				switch (msg.what) {
				// Car result: clears loading, ends the refresh and hides the title indicator
				// first, so these run even on failure; a null bundle or an empty list shows the
				// failure toast and leaves the old rows in place.
				case 5300:	
				{
					loading = false;
					mListView.onRefreshComplete();
					setUnloading();
					if(bundle == null){
						showToast("请求失败，请稍后再试...");
						break;
					}
					@SuppressWarnings("unchecked")
					List<ScenceInfo> carInfo = (List<ScenceInfo>) bundle.getSerializable("info");
					if(carInfo == null || carInfo.size() == 0){
						showToast("请求失败，请稍后再试...");
						break;
					}
					// getInt reads the Integer that despatch stored as a Serializable; a missing
					// or non-Integer value yields 0.
					mStoneCnt = bundle.getInt("other2_msg");
					mModouCnt = bundle.getInt("other_msg");
					// Concatenating with "" makes the count text; passing a bare int to setText
					// would be read as a string resource id.
					mModou.setText(""+mModouCnt);
					mDiamon.setText(""+mStoneCnt);
					mModou.setVisibility(View.VISIBLE);
					mDiamon.setVisibility(View.VISIBLE);
					mCarAdapter.setData(carInfo);
				}
					break;
				// VIP result: same checks as the car case, filling mVipAdapter and refreshing both
				// balances.
				case 5301:
				{
					setUnloading();
					mListView.onRefreshComplete();
					if(bundle == null){
						showToast("请求失败，请稍后再试...");
						break;
					}
					@SuppressWarnings("unchecked")
					List<ScenceInfo> vipInfo = (List<ScenceInfo>) bundle.getSerializable("info");
					if(vipInfo == null || vipInfo.size() == 0){
						showToast("请求失败，请稍后再试...");
						break;
					}
					mVipAdapter.setData(vipInfo);
					mStoneCnt = bundle.getInt("other2_msg");
					mModouCnt = bundle.getInt("other_msg");
					mModou.setText(""+mModouCnt);
					mDiamon.setText(""+mStoneCnt);
					mModou.setVisibility(View.VISIBLE);
					mDiamon.setVisibility(View.VISIBLE);
				}
					break;
				// Error path posted by handleErrorInfo; the refresh is ended and the server
				// message shown only when a bundle is present.
				case 52102:
					setUnloading();
					loading = false;
					if (bundle != null) {
						mListView.onRefreshComplete();
						PropMarketActivity.this.showToast(bundle.getString("error_msg"));							
					}
					break;
				default:

					break;
				}
			}
		};
	}

	private void showToast(String txt){
		XiehouApplication.getInstance().showToast(txt);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:	
			{
				Intent it = new Intent(this,MyPropActivity.class);
				startActivity(it); 
			}
			break;
		case R.id.prop_btn_recharge:
		{
			Intent it = new Intent(this,RechargeMainActivity.class);
			startActivity(it);
		}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful return from the detail screen reloads the car list without the title
		// indicator.
		if(2019 == requestCode && RESULT_OK == resultCode){
			sendData(false);
		}
	}

	
	/**
	 * Initial load: fetches whichever list matches the starting tab chosen from mIsHandMarket.
	 */
	private void sendData(){
		if(mIsHandMarket){
			sendVipData(true);
		}else{
			sendData(true);
		}
	}
	
	
	private void sendData(boolean needTitleLoading) {
		// While a car request is pending, further calls do nothing; loading is cleared again in
		// the 5300 and 52102 handler cases.
		if(!loading){
			loading = true;
			if(needTitleLoading){
				setLoading();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", getMyUid());
			// 5300 matches the handler case that fills the car list.
			new ScenceOperation(this, 
					this, "http://api.example" + "/call.do?cmd=" + "gift.carShop"
					).requestActions(5300, map, 1);
		}
	}

	/**
	 * Requests the VIP list with 5301, the handler case that fills mVipAdapter, optionally showing
	 * the title indicator.
	 */
	private void sendVipData(boolean needTiltle){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getMyUid());
		if(needTiltle){
			setLoading();
		}
		new ScenceOperation(this, 
				this, "http://api.example" + "/call.do?cmd=" + "gift.vipSceneShop"
				).requestActions(5301, map, 1);
	}

	@Override
	public void despatch(Object info,Object other,Object other2,int what, int extra, int type) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", (Serializable)info);
		bundle.putSerializable("other_msg",(Serializable)other);
		bundle.putSerializable("other2_msg", (Serializable)other2);
		bundle.putInt("type", type);
		msg.what = what;
		msg.arg1 = what;
		msg.arg2 = extra;
		msg.obj = info;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	

	@Override
	public void handleErrorInfo(String message, int code, int extra) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("error_msg", message);
		bundle.putInt("error_code", code);
		msg.what = 52102;
		msg.obj=message;
		msg.arg1 = code;
		msg.arg2 = extra;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
}
