/*
 * Shows the newest guess list inside a fragment, paging by the same last-item-id cursor as the
 * per-user screen but sending no viewed-user id. loadData sends the request, and handleMessage
 * clears the adapter on a "0" cursor, appends the page and moves the cursor. Three receivers are
 * registered on the host activity in onAttach. onDestroy unregisters them, using the stored
 * activity reference.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.topic.TopicBaseFragment;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import com.cn.nortenex.andengine.model.GuessInfo;
import com.cn.nortenex.andengine.entity.HttpRequestTask;

public class LoveLoveNewFragment extends TopicBaseFragment {
	PullToRefreshListView listView;
	GuessAdapter adapter;
	/**
	 * "0" makes the next reply replace the adapter's rows; otherwise it holds the id of the last
	 * loaded item.
	 */
	String pageCursor = "0";
	private FragmentReflushReceiver reflushReceiver;
	private OneObjectReflushReceiver oneObjectReceiver;
	private FragmentDeleteReceiver deleteReceiver;
	/**
	 * Kept so that onDestroy unregisters from the same activity the receivers were registered on.
	 */
	private Activity activity;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_comm_freshlistview;
	}

	@Override
	protected void handleMessage(Message msg) {
		dismissLoading();
		listView.onRefreshComplete();
		listView.setFootViewVisit(View.GONE);
		switch (msg.what) {
		case 52101:
			// This list accepts arg1 5001, while the per-user screen accepts 5010; other values
			// change nothing.
			if (msg.arg1 == 5001) {
				@SuppressWarnings("unchecked")
				List<GuessInfo> list = (List<GuessInfo>) msg.obj;
				if ("0".equals(pageCursor)) {
					adapter.clearData();
				}
				if (!list.isEmpty()) {
					// the last item's id is the cursor for the next page
					pageCursor = list.get(list.size() - 1).getId();
					adapter.addData(list);
				}
			}
			break;
		case 52102:
			// On failure, the base class's pageIndex steps back by one before the error is shown.
			pageIndex--;
			handleErrorMessage(msg);
			break;
		}
	}

	@Override
	protected void initAdapter() {
		// The screen width in pixels comes from the display metrics and is passed to the adapter.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		adapter = new GuessAdapter(getActivity(), width);
		adapter.setUid(uid);
	}

	@Override
	protected void initViews() {
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.listview);
		rootView.findViewById(R.id.include_title).setVisibility(View.GONE);
		listView.setonRefreshListener(new NewRefreshListener(this));
		listView.setOnScrollListener(new NewScrollListener(this));

		listView.setAdapter(adapter);
		// The header and footer are set up after the adapter is attached.
		listView.setupHeader();
		listView.setupFooter();
	}

	@Override
	protected void onRefreshData() {
		super.onRefreshData();
		// Shows the refreshing indicator, then requests with whatever cursor is current.
		listView.setRefreshing();
		loadData();
	}

	@Override
	protected void loadData() {
		super.loadData();
		new HttpRequestTask(getActivity(), this,
				"http://mob.api.example/call.do?cmd=guessNew.guessList").request(uid,
				pageCursor);
	}

	@Override
	public void onAttach(Activity activity) {
		// The receivers are registered on the host activity before super.onAttach, and the
		// activity is stored for later unregistering.
		this.activity = activity;
		reflushReceiver = new FragmentReflushReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("need_reflush_love_love_info");
		this.activity.registerReceiver(reflushReceiver, filter);

		oneObjectReceiver = new OneObjectReflushReceiver(this);
		IntentFilter oneFilter = new IntentFilter();
		oneFilter.addAction("need_reflush_love_love_one_object");
		this.activity.registerReceiver(oneObjectReceiver, oneFilter);

		deleteReceiver = new FragmentDeleteReceiver(this);
		IntentFilter deleteFilter = new IntentFilter();
		deleteFilter.addAction("love_love_had_delete");
		this.activity.registerReceiver(deleteReceiver, deleteFilter);
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each receiver is unregistered only when both it and the activity were set in onAttach.
		if (activity != null && deleteReceiver != null) {
			activity.unregisterReceiver(deleteReceiver);
		}
		if (activity != null && oneObjectReceiver != null) {
			activity.unregisterReceiver(oneObjectReceiver);
		}
		if (activity != null && reflushReceiver != null) {
			activity.unregisterReceiver(reflushReceiver);
		}
	}
}
