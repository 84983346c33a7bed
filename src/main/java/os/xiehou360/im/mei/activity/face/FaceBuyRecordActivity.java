package os.xiehou360.im.mei.activity.face;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.FaceOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.FaceInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 表情购买记录（FaceSetActivity 打开）：emoticon.buyRecord（2403）的表情包列表，名称与价格。
 */
public class FaceBuyRecordActivity extends BaseActivity implements HttpMsg {
	private PullToRefreshListView listView;
	private ArrayAdapter<FaceInfo> adapter;
	private List<FaceInfo> records = new ArrayList<FaceInfo>();
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		findTitleView();
		title_tv.setText("购买记录");
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new ArrayAdapter<FaceInfo>(this, android.R.layout.simple_list_item_1, records) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				FaceInfo info = getItem(position);
				v.setText(info.getFacePackageName() + "  " + info.getPrice());
				return v;
			}
		};
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				request();
			}
		});
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				listView.onRefreshComplete();
				if (msg.what == 2403) {
					records.clear();
					if (msg.obj != null) {
						records.addAll((List<FaceInfo>) msg.obj);
					}
					adapter.notifyDataSetChanged();
				} else {
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
				}
			}
		};
		request();
	}

	private void request() {
		new FaceOperation(getApplicationContext(), this, 2403).getBuyRecord(getMyUid(), 1, getLoginCode());
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
		mHandler.sendMessage(mHandler.obtainMessage(type, object));
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		mHandler.sendMessage(mHandler.obtainMessage(0, err));
	}
}
