/*
 * Base for a one-page pull-to-refresh list. A subclass calls showList with a title and the result
 * type its request reports; showList builds the title bar and the list, then calls request.
 * Results come in through despatch and are posted to a Handler created in showList. A message
 * whose what equals listWhat replaces the whole list; any other message shows its obj as a toast.
 */
package os.xiehou360.im.mei.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cn.nortenex.andengine.factory.HttpMsg;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 一页下拉刷新的列表（activity_comm_freshlistview，FaceBuyRecordActivity、IntegralMarketActivity）：
 * request 发出请求，结果的 type 为 listWhat 时换成新的列表，每项一行文字（itemText）；出错时提示。
 */
public abstract class RefreshListActivity<T> extends BaseActivity implements HttpMsg {
	protected PullToRefreshListView listView;
	private ArrayAdapter<T> adapter;
	/**
	 * The adapter is backed by this same list, so clearing it, refilling it and notifying updates
	 * the rows.
	 */
	private final List<T> items = new ArrayList<T>();
	private Handler mHandler;

	/** 发出（再次）请求列表 */
	protected abstract void request();

	protected abstract String itemText(T item);

	/** 建好标题、返回和列表，再发第一次请求 */
	protected void showList(String title, final int listWhat) {
		setContentView(R.layout.activity_comm_freshlistview);
		findTitleView();
		title_tv.setText(title);
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new ArrayAdapter<T>(this, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base adapter would set the item's toString; the text is replaced with
				// itemText.
				TextView v = (TextView) super.getView(position, convertView, parent);
				v.setText(itemText(getItem(position)));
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
				// The refresh header is closed on every answer, success or error.
				listView.onRefreshComplete();
				if (msg.what == listWhat) {
					items.clear();
					if (msg.obj != null) {
						items.addAll((List<T>) msg.obj);
					}
					adapter.notifyDataSetChanged();
				} else {
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
				}
			}
		};
		request();
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
		mHandler.sendMessage(mHandler.obtainMessage(type, object));
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		// Errors are posted with what 0 and the error text as obj, for the toast branch.
		mHandler.sendMessage(mHandler.obtainMessage(0, err));
	}
}
