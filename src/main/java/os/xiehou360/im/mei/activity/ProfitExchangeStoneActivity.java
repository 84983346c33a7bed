/*
 * Shows exchange options that turn the user's points balance into diamonds, and runs the exchange
 * the user picks. onCreate builds the title bar, then the Handler, and only then sends the list
 * request, so despatch and handleErrorInfo always find mHandler set. Both callbacks only pack
 * their arguments into a Message. The Handler then fills the list (request 6061), shows and stores
 * the new balance after an exchange (request 6062), or toasts an error (100000). Each row's button
 * opens a confirm dialog, and its confirm button sends the exchange request.
 */
package os.xiehou360.im.mei.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ProfitOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ProfitInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.widget.CommDialog;

public class ProfitExchangeStoneActivity extends BaseActivity implements
		OnClickListener, HttpMsg {
	private TextView mTvProfit;
	private CommDialog mCommDialog;
	/**
	 * Set by initHandler; despatch and handleErrorInfo dereference it, so it must exist before any
	 * request is sent.
	 */
	private Handler mHandler;
	private UserconfigShareprefence userconfigShareprefence;

	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profit_exchange_stone);

		mImageLoader = ImageLoader.getInstance(this);
		userconfigShareprefence = new UserconfigShareprefence(this);// 配置
		initUI();
		// Must come before sendData, because a callback arriving while mHandler is still null
		// would throw in despatch.
		initHandler();
		sendData();
	}

	private void initHandler() {
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message, success or error, clears the loading state that sendData set.
				setUnloading();

				switch (msg.what) {
				case 6061:
					List<ProfitInfo> infos = (List<ProfitInfo>) msg.obj;
					setUIData(infos);
					break;
				case 6062:
					// arg1 carries the balance after the exchange. It is shown, and saved under
					// "me_coin_data" so anything reading that key sees the new value.
					mTvProfit.setText("魅点余额 : "+msg.arg1+" 魅点");
					userconfigShareprefence.setValue_int("me_coin_data",msg.arg1);//魅点
					XiehouApplication.getInstance().showToast((String)msg.obj);
					
					break;
				case 100000:
					XiehouApplication.getInstance().showToast((String)msg.obj);
					break;

				}
			}
		};
	}

	private void setUIData(List<ProfitInfo> infos) {
		findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
		// The balance shown here comes from the int extra "info" of the launching Intent,
		// defaulting to 0, not from the list response. The server value replaces it only after an
		// exchange succeeds.
		mTvProfit.setText("魅点余额 : "+getIntent().getIntExtra("info", 0)+" 魅点");
		
		ListView listview = (ListView) findViewById(R.id.listview);
		ExchageStoneAdapter adapter = 
				new ExchageStoneAdapter(infos);
		listview.setAdapter(adapter);
	}

	private void sendData() {
		setLoading();
		ProfitOperation operation = new ProfitOperation(ProfitExchangeStoneActivity.this, this,
				6061);
		Map<String, Object> map = new HashMap<String, Object>();
		// The list request carries only the user id; its result returns through despatch with what
		// 6061.
		map.put("uid", getMyUid());
		operation.requestActions(map);
	}

	private void initUI() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_tv.setText("兑换钻石");
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(this);

		mTvProfit = (TextView) findViewById(R.id.tv_profit);
	}

	@Override
	public void despatch(Object obj, Object object1, Object extra, int whatRequest, int value1, int value2) {
		// The request code becomes msg.what, so it picks the Handler's branch; value1 goes in
		// arg1, which the 6062 branch reads as the new balance.
		Message message = mHandler.obtainMessage();
		message.what = whatRequest;
		message.obj = obj;
		message.arg1 = value1;
		message.arg2 = value2;
		mHandler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String tip, int status, int whatRequest) {
		Message message = mHandler.obtainMessage();
		// Errors from any request share one code, so the Handler only toasts the tip and does not
		// tell list failures from exchange failures.
		message.what = 100000;
		message.obj = tip;
		message.arg1 = status;
		message.arg2 = whatRequest;
		mHandler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;

		}
	}
	
	class ExchageStoneAdapter extends BaseAdapter {
		/**
		 * The initial empty list is replaced by the constructor argument, and the adapter keeps
		 * the caller's list object.
		 */
		private List<ProfitInfo> datas=new ArrayList<ProfitInfo>();

		public ExchageStoneAdapter(List<ProfitInfo> data) {
			datas = data;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public ProfitInfo getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(ProfitExchangeStoneActivity.this).inflate(
						R.layout.list_item_exchange_stone, null);
				holder = new ViewHolder();

				holder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				holder.devide_view = convertView.findViewById(R.id.devide_view);
				holder.operation_btn = (Button) convertView
						.findViewById(R.id.operation_btn);
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.iv_icon.setVisibility(View.VISIBLE);
			
			ProfitInfo info = getItem(position);
			holder.name_tv.setText(info.getJewel()+"钻石");
			holder.operation_btn.setText(info.getCoin()+"魅点");
			mImageLoader.download(info.getUrl(), holder.iv_icon,R.drawable.pic_gift);
			// A new listener is set on every bind because rows are recycled; a listener kept from
			// an earlier row would exchange the wrong item.
			holder.operation_btn.setOnClickListener(getExchangeClick(info)); 
			return convertView;
		}
		
		private OnClickListener getExchangeClick(final ProfitInfo info){
			return new OnClickListener() {
				@Override
				public void onClick(View v) {
					// One dialog is created lazily and reused for every row; each show passes new
					// listeners that capture the tapped row's info.
					if (mCommDialog == null) {
						mCommDialog = new CommDialog(ProfitExchangeStoneActivity.this);
					}
					mCommDialog.showDialogComm2(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mCommDialog.dismiss();
							// The dialog is dismissed before sending; the exchange result comes
							// back with what 6062.
							sendExchange(info);
						}
					}, "确定使用"+info.getCoin()+"魅点兑换"+info.getJewel()+"钻石吗？", new OnClickListener() {
						@Override
						public void onClick(View v) {
							mCommDialog.dismiss();
						}
					}, "取消", "确定", "兑换");
				}
			};
		}
	}

	private void sendExchange(ProfitInfo info) {
		ProfitOperation operation = new ProfitOperation(ProfitExchangeStoneActivity.this, this,
				6062);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		// The item is identified to the server by its code, and this request adds loginKey to the
		// uid.
		map.put("code", info.getCode());
		operation.requestActions(map);
	}

	static final class ViewHolder {
		TextView name_tv;
		Button operation_btn;
		ImageView iv_icon ; 
		View devide_view;
	}
}
