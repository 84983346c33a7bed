package os.xiehou360.im.mei.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.cn.nortenex.andengine.entity.IntegralMarketRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.IntegralGood;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 积分商城：商品列表（goods.getGoodsList，1801），点商品进详情（魔豆商品进 PropModouDetailActivity），
 * 详情带当前积分("other_msg")。
 */
public class IntegralMarketActivity extends BaseActivity implements HttpMsg {
	private PullToRefreshListView listView;
	private ArrayAdapter<IntegralGood> adapter;
	private List<IntegralGood> goods = new ArrayList<IntegralGood>();
	private int score;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		findTitleView();
		title_tv.setText("积分商城");
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new ArrayAdapter<IntegralGood>(this, android.R.layout.simple_list_item_1, goods) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				IntegralGood good = getItem(position);
				((android.widget.TextView) v).setText(good.getName() + "  " + good.getPrice() + "积分");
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
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object o = parent.getItemAtPosition(position);
				if (o instanceof IntegralGood) {
					IntegralGood good = (IntegralGood) o;
					Intent it = new Intent(IntegralMarketActivity.this,
							good.getIsModou() > 0 ? PropModouDetailActivity.class : IntegralPropDetailActivity.class);
					it.putExtra("info", good);
					it.putExtra("other_msg", score);
					startActivity(it);
				}
			}
		});
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				listView.onRefreshComplete();
				if (msg.what == 1801) {
					goods.clear();
					if (msg.obj != null) {
						goods.addAll((List<IntegralGood>) msg.obj);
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
		new IntegralMarketRequest(getApplicationContext(), this, 1801).requestGetGoodsList(getMyUid(), 1, 0);
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
		if (object1 instanceof Integer) {
			score = (Integer) object1;
		}
		mHandler.sendMessage(mHandler.obtainMessage(type, object));
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		mHandler.sendMessage(mHandler.obtainMessage(0, err));
	}
}
