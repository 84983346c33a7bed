/*
 * Offers six fixed diamond packages bought with points, each costing ten times its diamond count
 * in points. It needs an IntegralGood passed as the "info" extra, whose name and description head
 * the screen. A row's button opens a confirmation dialog; confirming sends
 * IntegralMarketRequest.requestExchangeBeans with the good code and point cost. despathMsg turns
 * the reply into a 52101 message that handleMsg shows as a toast.
 */
package os.xiehou360.im.mei.activity.mall;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.IntegralMarketRequest;
import com.cn.nortenex.andengine.model.IntegralGood;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.MyListview;

public class PropModouDetailActivity extends AlinBaseActivity {
	private ScrollView mScrollView;
	private MyListview mListView;
	private List<ModouDetail> mData;
	private MyAdapter mAdapter;
	/**
	 * Diamond amounts per row; the same index drives the row label, the dialog text and the
	 * request, so row 2 is 100 diamonds for 100*10 = 1000 points.
	 */
	private int[] name = {10, 50, 100,500,1000,5000};
	private IntegralGood mGood;

	@Override
	protected void setContView() {
		mGood = (IntegralGood) getIntent().getSerializableExtra("info");
		// Without the extra the activity finishes and no layout is set.
		if(mGood == null){
			finish();
		}else{
			setContentView(R.layout.activity_modou_exchange);
		}
	}
	
	@Override
	protected void initData() {
		// urlType is handed to IntegralMarketRequest when the exchange is sent.
		urlType = 1806;
		mData = new ArrayList<ModouDetail>();
		int[] img = {R.drawable.ic_diamon_64_1,R.drawable.ic_diamon_64_2,
				R.drawable.ic_diamon_64_3,R.drawable.ic_diamon_64_5,R.drawable.ic_diamon_64_4,R.drawable.ic_diamon_64_6};
		// Builds one entry per index 0..5, pairing each name value with the image at the same
		// index.
		for (int i = 0; i < 6; i++) {
			ModouDetail detail = new ModouDetail();
			detail.name = name[i]+"钻石";
			detail.btnName = name[i]*10+"积分";
			detail.img=img[i];
			mData.add(detail);
		}
		mAdapter = new MyAdapter(this, mData);
	}

	@Override
	protected void initView() {
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_tv.setText("兑换钻石");
		title_split.setVisibility(View.GONE);
		mListView = (MyListview)findViewById(R.id.modou_exchange_lv);
		mListView.setAdapter(mAdapter);
		mScrollView = (ScrollView)findViewById(R.id.modou_exchange_sv);
		mScrollView.smoothScrollTo(0, 0);
		
		TextView tv = (TextView) findViewById(R.id.modou_name);
		tv.setText(mGood.getName());
		
		TextView tv1 = (TextView) findViewById(R.id.modou_des);
		// Falls back to a fixed description when Commtool.stringValid rejects the good's text.
		tv1.setText(Commtool.stringValid(mGood.getDes()) ?  mGood.getDes() : "恋恋的虚拟货币，10积分可兑换1钻石");
	}

	@Override
	protected void handleMsg(Message msg) {
		// Every message hides the loading indicator before its case runs.
		hideLoading();
		Bundle bundle = msg.getData();
		switch (msg.what) {
		// Success text comes from msg.obj, which despathMsg sets to the reply's info and which is
		// cast to String here.
		case 52101:
			showToast((String)msg.obj);
			break;
		case 52102:
			if (bundle == null) {
				showToast("请求失败，请稍后再试...");
			}else{
				showToast(bundle.getString("error_msg"));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void clickHandle(View view) {
	}
	
	/**
	 * A call made while loading only logs; otherwise it shows loading and sends the point cost
	 * name[propIndex]*10, e.g. 5000 points for index 4.
	 */
	private void sendData(int propIndex){
		if(loading){
			showLog(1);
		}else{
			showLoading();
				IntegralMarketRequest request = new IntegralMarketRequest(this, this, urlType);
				request.requestExchangeBeans(selfUid, mGood.getGoodCode(), name[propIndex]*10);
		}
	}
	
	
	@Override
	protected void despathMsg(Object info, Object other, Object other2,
			int what, int extra, int type) {
		Message msg = new Message();
		msg.what = 52101;
		msg.obj = info;
		mHandler.sendMessage(msg);
	}
	
	class ModouDetail{
		int img;
		String name;
		String btnName;
	}
	
	/**
	 * All rows share one CommDialog, and getItem returns the position rather than the ModouDetail.
	 */
	class MyAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		private List<ModouDetail> data;
		private CommDialog mCommDialog;
		
		MyAdapter(Context context,List<ModouDetail> data){
			mInflater = LayoutInflater.from(context);
			this.data=data;
			mCommDialog = new CommDialog(context);
		}
		
		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are inflated once and reused through the Holder stored in the view's tag.
			if(convertView == null){
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.listitem_exchange_modou, null);
				holder.image = (ImageView)convertView.findViewById(R.id.item_exmodou_img);
				holder.name  = (TextView)convertView.findViewById(R.id.item_exmodou_name);
				holder.btn 	 = (TextView)convertView.findViewById(R.id.item_exmodou_btn);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			ModouDetail detail = data.get(position);
			holder.image.setImageResource(detail.img);
			holder.name.setText(detail.name);
			holder.btn.setText(detail.btnName);
			// The listener is replaced on every bind so a recycled row acts on its current
			// position.
			holder.btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showCommDlg(position);
				}
			});
			return convertView;
		}
		
		private void showCommDlg(final int index){
			// Confirming sends the exchange for this index and dismisses the dialog; for index 0
			// the text asks to spend 100 points for 10 diamonds.
			mCommDialog.showDialogComm(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sendData(index);
					mCommDialog.dismiss();
				}
			}, null, "确定花费"+name[index]*10+"积分兑换"+name[index]+"钻石吗？", "兑换", null);
		}
		
		class Holder{
			ImageView image;
			TextView  name;
			TextView  btn;
		}
	}

	
	
	
}
