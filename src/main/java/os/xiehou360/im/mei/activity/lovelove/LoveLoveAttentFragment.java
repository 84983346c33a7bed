/*
 * Shows a pull-to-refresh list of GuessEntity items, paged by the id of the last item received. A
 * lastId of "0" marks the first page: the adapter is cleared and the newest id is saved under
 * "guessId". Two broadcast receivers are registered on the host activity in onAttach and removed
 * from that same activity in onDestroy.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.List;

import com.cn.nortenex.andengine.entity.HttpRequestTask;
import com.cn.nortenex.andengine.model.GuessEntity;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.topic.TopicBaseFragment;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class LoveLoveAttentFragment extends TopicBaseFragment {

	PullToRefreshListView listView;
	GuessAdapter adapter;
	String lastId = "0";
	private UserconfigShareprefence prefs;
	private FlushReceiver flushReceiver;
	private DeleteReceiver deleteReceiver;
	private Activity activity;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_comm_freshlistview;
	}

	@Override
	protected void handleMessage(Message msg) {
		// Messages that arrive after the fragment has left its activity are dropped before any
		// view is touched.
		if (getActivity() == null) {
			return;
		}
		hideLoading();
		listView.onRefreshComplete();
		listView.setFootViewVisit(View.GONE);
		switch (msg.what) {
		case 52101:
			// Only successful results with arg1 5002 are treated as list pages.
			if (msg.arg1 == 5002) {
				List<GuessEntity> showEntities = (List<GuessEntity>) msg.obj;
				if ("0".equals(lastId)) {
					adapter.clearData();
					if (showEntities.size() > 0) {
						prefs.putString("guessId", showEntities.get(0).getId());
					}
				}
				if (!showEntities.isEmpty()) {
					// The cursor moves to the last item's id. For example, a page with ids 30, 29
					// and 28 sets lastId to "28" for the next loadData call. An empty page leaves
					// lastId unchanged.
					lastId = showEntities.get(showEntities.size() - 1).getId();
					adapter.addData(showEntities);
				}
			}
			break;
		case 52102:
			// On failure, the page counter inherited from the base fragment is stepped back by one
			// before the error is shown.
			page--;
			handleError(msg);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		adapter = new GuessAdapter(getActivity(), screenWidth);
		adapter.setUid(uid);
		prefs = new UserconfigShareprefence(getActivity());
	}

	@Override
	protected void initViews() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
		rootView.findViewById(R.id.include_title).setVisibility(View.GONE);
		listView.setonRefreshListener(new RefreshListener(this));
		listView.setOnScrollListener(new ScrollListener(this));
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setAdapter(adapter);
		listView.initRefresh();
		listView.initLoadMore();
	}

	@Override
	protected void refresh() {
		super.refresh();
		listView.prepareForRefresh();
	}

	@Override
	protected void loadData() {
		super.loadData();
		// Each load sends uid and the current lastId, so a refresh must reset lastId to "0" to
		// fetch the first page again.
		new HttpRequestTask(getActivity(), this,
				"http://mob.service.example/call.do?cmd=guessNew.guessList")
				.requestGuessList(uid, lastId);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		flushReceiver = new FlushReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("need_reflush_love_love_one_object");
		this.activity.registerReceiver(flushReceiver, filter);
		deleteReceiver = new DeleteReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("love_love_had_delete");
		this.activity.registerReceiver(deleteReceiver, intentFilter);
		// The activity is kept so onDestroy unregisters both receivers from the same activity they
		// were registered on.
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.activity != null && flushReceiver != null) {
			this.activity.unregisterReceiver(flushReceiver);
		}
		if (this.activity != null && deleteReceiver != null) {
			this.activity.unregisterReceiver(deleteReceiver);
		}
	}

}
