/*
 * Shows a pull-to-refresh list of VIP types fetched from the server and opens the buy screen for
 * the chosen type. onCreate builds the handler first, then the views, then requests data, because
 * despatch and handleErrorInfo only post to that handler and the handler touches the list view. A
 * success message with code 1342 replaces vipInfos and refreshes VipTypeAdapter, while a failure
 * arrives as code 100000 and ends in a toast. A buy screen that returns result code 1320 closes
 * this screen as well.
 */
package os.xiehou360.im.mei.activity.vip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class VipTypeActivity extends BaseActivity implements View.OnClickListener, HttpMsg{
	private Handler handler;
	private PullToRefreshListView listview;
	private VipTypeAdapter vipTypeAdapter;
	private List<VipInfo> vipInfos=new ArrayList<VipInfo>();
	/**
	 * Clearing the handler makes despatch and handleErrorInfo drop any reply that arrives after
	 * the screen is gone, instead of posting into views that no longer exist.
	 */
	protected void onDestroy() {
		super.onDestroy();
		handler=null;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		initHandler();
		initWidget();
		
		getData(true);
	}
	private void initWidget() {
		findTitleView();
		listview=(PullToRefreshListView) findViewById(R.id.listview);
		
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		
		title_left_tv.setOnClickListener(this);
		
		title_tv.setText("选择会员类型");
		
		listview.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				getData(false);
			}
		});
		
		vipTypeAdapter=new VipTypeAdapter();
		listview.setAdapter(vipTypeAdapter);
	}
	
	/**
	 * isloading is true only for the first load from onCreate, which shows the loading overlay;
	 * pull-to-refresh passes false because the list shows its own refresh header.
	 */
	private void getData(boolean isloading){
		if (isloading) {
			setLoading(R.string.loading_data, null);
		}
		loading=true;
		VipOperation vipOperation=new VipOperation(this, this, 1342);
		HashMap<String,Object> map = new HashMap<String,Object>();
		
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		vipOperation.getData(map,0);
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler(){
		this.handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Both branches end the pull-to-refresh and hide the overlay, so the screen leaves
				// its busy state on success and on error alike. The new list replaces the field
				// the adapter reads, so notifyDataSetChanged alone shows it.
				case 1342:
					listview.onRefreshComplete();
					setUnloading();
					
					vipInfos=(List<VipInfo>) msg.obj;
					vipTypeAdapter.notifyDataSetChanged();
					
					break;
				case 100000:
					
					listview.onRefreshComplete();
					setUnloading();
					XiehouApplication.getInstance().showToast((String) msg.obj);
					break;

				default:
					break;
				}
			}
		};
	}
	@Override
	public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
        if(handler != null){
            // type carries the request code, so the handler dispatches on the same 1342 passed to
            // VipOperation.
            Message message = new Message();
            message.obj = object;
            message.what = type;
           
            handler.sendMessage(message);
        }
	}
	@Override
	public void handleErrorInfo(String err, int code, int type) {
		if(handler != null){
            Message message = new Message();
            message.what = 100000;
            message.obj = err;
            handler.sendMessage(message);
        }
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code, so any child screen returning
		// 1320 closes this list.
		if (resultCode==1320) {
			finish();
		}
	}
	
	static final class ViewHolder{
		TextView name_tv;
		TextView dec_tv;
		View line_view1;
		View line_view2;
		ImageView head_img;
		Button operation_btn;
    }
	class VipTypeAdapter extends BaseAdapter{
		LayoutInflater layoutInflater=LayoutInflater.from(VipTypeActivity.this);
		ImageLoader imageLoader=ImageLoader.getInstance(getApplicationContext());
		Resources resources=getResources();
		
		
		public VipTypeAdapter() {
			
		}

		@Override
		public int getCount() {
			// Reads the activity's field on each call, so replacing vipInfos in the handler is
			// picked up without handing the adapter a new list.
			return vipInfos.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
            if(convertView==null){
            	convertView=layoutInflater.inflate(R.layout.list_item_viptype, null);
                holder=new ViewHolder();
                holder.head_img=(ImageView) convertView.findViewById(R.id.head_img);
                holder.name_tv=(TextView) convertView.findViewById(R.id.name_tv);
                holder.dec_tv=(TextView) convertView.findViewById(R.id.dec_tv);
                holder.operation_btn=(Button) convertView.findViewById(R.id.operation_btn);
                holder.line_view1=convertView.findViewById(R.id.line_view1);
                holder.line_view2=convertView.findViewById(R.id.line_view2);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            
            // The last row, e.g. position 2 of a list of 3, gets the deep line color on both
            // dividers; every other row gets the item background and the lighter line color.
            if (position==vipInfos.size()-1) {
            	holder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
            	holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
			}else {
				holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
				holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
            }
            
            VipInfo vipInfo=vipInfos.get(position);
            
            imageLoader.download(vipInfo.getRivilegeImage(), holder.head_img, R.drawable.commhead);
            holder.dec_tv.setText(vipInfo.getRivilegeDec());
            holder.name_tv.setText(vipInfo.getRivilegeName());
            
			// A vipState of 0 shows the blue 开通 label and any other value shows the green 续期
			// label; the same state is passed on to the buy screen.
			if (vipInfo.getVipState() == 0) {
				holder.operation_btn
						.setBackgroundResource(R.drawable.btn_blue);
				holder.operation_btn.setText("开通");
			} else {
				holder.operation_btn
						.setBackgroundResource(R.drawable.btn_green);
				holder.operation_btn
						.setText("续期");
			}
            // A new listener is set on every bind, so a recycled row's button acts on the row's
            // current VipInfo rather than the one it showed before.
            holder.operation_btn.setOnClickListener(getVipOnClickListener(vipInfo));
            return convertView;
		}
	}
	private View.OnClickListener getVipOnClickListener(final VipInfo vipInfo) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(VipTypeActivity.this,VipBuyActivity.class);
				it.putExtra("vipInfo", vipInfo);
				it.putExtra("state", vipInfo.getVipState());
				// Request code 1320 pairs with the result code that onActivityResult checks.
				startActivityForResult(it, 1320);
			}
		};
	}
}
