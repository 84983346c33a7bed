/*
 * Screen for sending a request of type 1 or 2, taken from the optType extra, to user tid, with a
 * message and an optional gift. onCreate builds the handler before the UI and then requests the
 * gift list. Every reply, success or error, arrives through despatch or handleErrorInfo and is
 * posted to mHandler, which first ends the loading state. Sending needs non-blank text. An error
 * with code 601 that names a positive costJewel offers a confirm dialog that resends with that
 * cost.
 */
package os.xiehou360.im.mei.activity.master;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.MasterOperation;
import com.cn.nortenex.andengine.factory.HttpMsgMaster;
import com.cn.nortenex.andengine.model.MasterGiftInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 拜师，收徒界面
 */
public class MasterOpertationActivity extends BaseActivity implements HttpMsgMaster, View.OnClickListener {

	/**
	 * Any optType other than 1 behaves as 2 throughout.
	 */
	private int mType;	//1--拜师	2--收徒
	private String mTid;
	
	private EditText mEtMsg;
	private GridView mGvGift;
	private MasterGiftAdapter mAdapter;
	
	private TextView mTvMoney;
	/**
	 * Gift currently chosen in the grid, or null for none; only its code is sent.
	 */
	private MasterGiftInfo mGiftInfo;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master_operation);
		mType = getIntent().getIntExtra("optType", 0);
		mTid = getIntent().getStringExtra("tid");
		
		initHandler();
		initUI();
		
		
		
		sendGiftData();
	}
	
	private void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every reply ends the loading state, including codes the switch ignores.
				setUnloading();
				switch (msg.what) {
				case 2104:	//拜师返回结果
					XiehouApplication.getInstance().showToast(
							"已发送，等待师父回应...");
					finish();
					break;
				case 2105:	//收徒返回结果
					XiehouApplication.getInstance().showToast(
							"已发送，等待回应...");
					finish();
					break;
				case 2121:	//礼物列表返回结果
					List<MasterGiftInfo> infos = (List<MasterGiftInfo>) msg.obj;
					mAdapter.addGiftData(infos);
					// The balance shows despatch's typeValue as the diamond count and otherMsg as
					// the bean count. Bundle.getInt yields 0 when a value is missing or is not an
					// Integer.
					mTvMoney = (TextView) findViewById(R.id.tv_money);
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append("你的钱包余额：<font color=\"red\">");
					stringBuffer.append(msg.getData().getInt("type", 0));
					stringBuffer.append("</font>钻石，<font color=\"red\">");
					stringBuffer.append(msg.getData().getInt("other_msg", 0));
					stringBuffer.append("</font>魔豆");
					mTvMoney.setText(Html.fromHtml(stringBuffer.toString()));
					break;
				case 100000:
					// Here arg2 holds handleErrorInfo's requestType. For 601 the error text is
					// JSON: a positive costJewel opens a dialog whose confirm resends with that
					// cost, e.g. costJewel 20 adds "costJewel": 20 to the map. Otherwise, and for
					// 600, the account dialog is shown. Other codes show the text as a toast, and
					// JSON that fails to parse shows nothing.
					if(msg.arg2 == 601){
						String json = (String) msg.obj;
						try {
							JSONObject object = new JSONObject(json);
							final int costJewel = object.optInt("costJewel", 0);
							if(costJewel > 0){
								showBeanDialog(object.optInt("costJewel", 0), object.optInt("costBean"), new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										beanDialog.dismiss();
										sendOperationData(costJewel);
									}
								});
							}else{
								showAccountDialog(msg.arg2);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}else if(msg.arg2 == 600){
						showAccountDialog(msg.arg2);
						
					}else{
						XiehouApplication.getInstance().showToast((String) msg.obj);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Asks for the gift list with type 12, using code 2121, the handler case that fills the grid
	 * and the balance.
	 */
	private void sendGiftData(){
		setLoading(R.string.loading_data, null);
		MasterOperation operation = new MasterOperation(this, this, 2121);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", 12);
		map.put("uid", getMyUid());
		map.put("tid", mTid);
		map.put("loginKey", getLoginKey());
		operation.sendMasterData(map, 0);
	}
	
	private void initUI() {
		
		findTitleView();
		
		title_left_tv.setText(R.string.cancel);
		title_left_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		title_right_tv.setText(R.string.send);
		
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		// Send stays disabled until the text watcher sees non-blank text.
		title_right_tv.setEnabled(false);
		
		mEtMsg = (EditText) findViewById(R.id.et_master_operation);
		final TextView notice = (TextView) findViewById(R.id.tv_master_notice);
		mGvGift = (GridView) findViewById(R.id.gv_master_gift);
		mAdapter = new MasterGiftAdapter(this);
		mGvGift.setAdapter(mAdapter);
    	mGvGift.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps toggle. With nothing chosen, the tapped gift is selected. Tapping the gift
				// with the chosen code clears it, and any other gift replaces it.
				if (mGiftInfo == null) {
					mAdapter.setSctPos(position);
					mGiftInfo = mAdapter.getItem(position);
					System.out.println(mGiftInfo.getName());
				} else {
					if (mGiftInfo.getCode() == mAdapter.getItem(position).getCode()) {
						mAdapter.setSctPos(-1);
						mGiftInfo = null;
						System.out.println("clear====");
					} else {
						mAdapter.setSctPos(position);
						mGiftInfo = mAdapter.getItem(position);
						System.out.println(mGiftInfo.getName());
					}
				}
			}
		});
		
		mEtMsg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if(mEtMsg.getText().toString().trim().equals("")){
					title_right_tv.setEnabled(false);
				}else{
					title_right_tv.setEnabled(true);
				}
			}
		});
		
		if(mType == 1){
			title_tv.setText("拜师");
			mEtMsg.setHint("说句话打动师父...");
			notice.setText("选择拜师礼物");
		}else{
			title_tv.setText("收徒");
			mEtMsg.setHint("说句话打动徒弟拜师...");
			notice.setText("选择收徒礼物");
		}
	}
	
	/**
	 * A costJewel of 0 or less, such as the send button's -1, leaves that key out. mType 1 sends
	 * request type 1 with code 2104; any other mType sends 2 with 2105, matching the handler's
	 * success cases.
	 */
	private void sendOperationData(int costJewel){
		setLoading(R.string.operation_ing, null);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("loginKey", getLoginKey());
		map.put("uid", getMyUid());
		map.put("tid", mTid);
		map.put("body", mEtMsg.getText().toString());
		if(mGiftInfo != null){
			map.put("code", mGiftInfo.getCode());
		}
		if(costJewel > 0){
			map.put("costJewel", costJewel);
		}
		
		if (mType == 1) {
			MasterOperation operation = new MasterOperation(this,
					this, 2104);
			map.put("type", 1);
			operation.sendMasterData(map, 0);
		} else {
			MasterOperation operation = new MasterOperation(this,
					this, 2105);
			map.put("type", 2);
			operation.sendMasterData(map, 0);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			// Taps are ignored while loading is set.
			if(!loading){
				sendOperationData(-1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void despatch(Object obj, Object otherMsg, Object typeValue,
			int what, int arg1, int arg2) {
		// obj carries the payload, such as the gift list for 2121. otherMsg and typeValue must be
		// Serializable, or the casts throw.
		Message msg = new Message();
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("other_msg", (Serializable) otherMsg);
		bundle.putSerializable("type", (Serializable) typeValue);
		
		msg.obj = obj;
		msg.setData(bundle);
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	@Override
	public void despatchMaster(Object object, Object otherMsg,
			Object typeValue, String error, List<Long> list, int requestType,
			int what, int position) {

	}

	@Override
	public void handleErrorInfo(String error, int requestType, int position) {
		// Unlike despatch, arg1 takes position and arg2 takes requestType, which the 100000 case
		// tests.
		Message msg = new Message();
		msg.what = 100000;
		msg.obj = error;
		msg.arg1 = position;
		msg.arg2 = requestType;
		mHandler.sendMessage(msg);
	}

	
}
