/*
 * Lists the current user's guess records page by page through GuessRequest. Pull-to-refresh
 * restarts at page 1, and stopping a scroll near the end loads the next page. Through overrides of
 * the base activity's hooks it sets the layout, builds the list and adapter, and handles replies
 * in handleMsg, where 52101, 52102 and 52109 carry operation results, errors and extra pages. Row
 * actions arrive through operate and open screens, send cancel or refuse requests, or hand the
 * record to GuessBetHandler. Updates from another screen come back through onActivityResult and
 * are copied into the matching row.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.cn.nortenex.andengine.entity.GuessRequest;
import com.cn.nortenex.andengine.factory.HttpMsgTrade;
import com.cn.nortenex.andengine.model.MorraMobile;
import com.cn.nortenex.andengine.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.adapter.GuessListAdapter;
import os.xiehou360.im.mei.interfaces.ItrGuessList;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 猜拳记录
 * 
 */
public class GuessRecordActivity extends AlinBaseActivity implements
		ItrGuessList, HttpMsgTrade {
	private GuessBetHandler mBetHandler;
	private GuessListAdapter mAdapter;
	/**
	 * Shared with the adapter, so rows are changed in place and each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<MorraMobile> mDatas;
	private PullToRefreshListView mListView;

	@Override
	protected void setContView() {
		setContentView(R.layout.activity_comm_freshlistview);
	}

	@Override
	protected void initData() {
		urlType = 2102;
		// Starts at 0 because sendData increments it before requesting, so the first request asks
		// for page 1.
		pageIndex = 0;
		mDatas = new ArrayList<>();
		mAdapter = new GuessListAdapter(this, mDatas, this, selfUid);
		mBetHandler = new GuessBetHandler(this);
	}

	@Override
	protected void initView() {
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);

		mListView = (PullToRefreshListView) findViewById(R.id.listview);

		title_tv.setText(R.string.guess_record);

		mListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh resets to page 0, which sendData turns into page 1; during a pending
				// load it only closes the header.
				if (loading) {
					mListView.onRefreshComplete();
				} else {
					pageIndex = 0;
					sendData();
				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more when scrolling stops with the last visible position past size - 2 and
				// the list scrolled off its top, e.g. with 20 rows at position 19 or later.
				if (scrollState == SCROLL_STATE_IDLE
						&& mListView.getLastVisiblePosition() > mDatas.size() - 2
						&& mListView.getFirstVisiblePosition() > 0) {
					if (loading) {
						mListView.setFootViewVisit(View.GONE);
					}
					sendData();

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.setFistitemIndex(firstVisibleItem);
			}
		});

		mListView.setAdapter(mAdapter);
		mListView.addFootView();
		mListView.setFootLoading();

	}

	@Override
	protected void handleMsg(Message msg) {
		// Every reply ends the pending-load UI. The footer stays hidden unless a data page brings
		// more than 15 rows.
		hideLoading();
		mListView.setFootViewVisit(View.GONE);
		mListView.onRefreshComplete();

		Serializable ser;
		Object object;
		Bundle bundle = msg.getData();
		switch (msg.what) {

		case 52101:

			if (bundle == null) {
				showToastNomal();
				break;
			}
			// arg1 tells which operation the success belongs to.
			switch (msg.arg1) {
			case 2: {

				// The affected record's id comes in other_msg, and the first row with that id gets
				// the new state.
				long id = bundle.getLong("other_msg");
				for (int i = 0; i < mDatas.size(); i++) {
					if (mDatas.get(i).getId() == id) {
						mDatas.get(i).setState(-1);
						break;
					}
				}
				mAdapter.notifyDataSetChanged();

			}
				break;
			case 1: {
				showToast("挑战成功");
			}
				break;
			case 3: {
				ser = bundle.getSerializable("info");
				object = null;
				// arg2 equal to 1 marks a first-page result, which replaces the list instead of
				// appending to it.
				if (msg.arg2 == 1) {
					mDatas.clear();
				}
				if (object == null && (ser instanceof List<?>)) {
					object = ser;
					List<MorraMobile> morraMobiles = (List<MorraMobile>) object;
					if (morraMobiles != null) {
						mDatas.addAll(morraMobiles);
					}

					if (morraMobiles.size() > 15) {
						mListView.setFootViewVisit(View.VISIBLE);
					}

				}
				mAdapter.notifyDataSetChanged();
			}
				break;
			case 6: {
				long id2 = bundle.getLong("other_msg");
				for (int i = 0; i < mDatas.size(); i++) {
					if (mDatas.get(i).getId() == id2) {
						mDatas.get(i).setState(-3);
						break;
					}
				}
				mAdapter.notifyDataSetChanged();
			}
				break;
			}

			break;
		case 52102:

			// Error type 3 takes back the page increment made in sendData, so the same page is
			// requested next time.
			if (msg.arg2 == 3) {
				pageIndex--;
			}
			if (bundle == null) {
				showToast();
				break;
			}
			// For codes 833, 834 and 835 a message is shown and, unless a load is running, the
			// list reloads from page 1; other codes only show the bundle's message.
			if (msg.arg1 != 834 && msg.arg1 != 835 && msg.arg1 != 833) {
				showToast(bundle);
			} else {
				if (msg.arg1 == 834) {
					showToast("猜拳已被接受");
				} else {
					showToast(bundle);
				}
				if (!loading) {
					mListView.fresh();
					pageIndex = 0;
					sendData();
				} else {
					showToast(bundle);
				}
			}

			break;
		case 52109:
			object = msg.obj;
			// A missing or non-list result is reported as no more data.
			if (object == null || (!(object instanceof List<?>))) {
				showToast("没有更多数据");
			} else {
				List<MorraMobile> morraMobiles = (List<MorraMobile>) object;
				if (morraMobiles != null) {
					mDatas.addAll(morraMobiles);
				}
			}
			mAdapter.notifyDataSetChanged();
			break;
		}

	}

	@Override
	protected void clickHandle(View v) {

	}

	@Override
	public void operate(int position, int type, MorraMobile morraMobile) {

		switch (type) {
		case 1:
			String id = morraMobile.getUid();
			if (morraMobile.getUid().equals(selfUid)) {
				id = morraMobile.getTid();
			}
			Intent it = new Intent(this, UserInfoOtherActivity.class);
			UserInfo usef = new UserInfo();
			usef.setUid(id);
			it.putExtra("userInfo", usef);
			it.putExtra("greet_from", 4);
			startActivity(it);
			break;
		case 2:
		case 5:
		case 6:
			sendOperateData(type, morraMobile);
			break;
		case 3:
			it = new Intent(this, GuessFistAnimationActivity.class);
			it.putExtra("info", morraMobile);
			startActivity(it);
			break;
		case 4:
			UserInfo usef1 = new UserInfo();
			// The opponent is tid when the current user owns the record, otherwise uid.
			usef1.setUid(morraMobile.getUid().equals(selfUid) ? morraMobile
					.getTid() : morraMobile.getUid());
			usef1.setHead(morraMobile.getHead());
			usef1.setName(morraMobile.getName());

			mBetHandler = new GuessBetHandler(this);
			mBetHandler.setUserInfo(usef1);
			mBetHandler.guess();
			break;
		default:
			break;
		}

	}

	@Override
	protected void sendFirstData() {
		sendData();
		mListView.fresh();
		loading = true;
	}

	private void sendData() {
		// A request while one is pending is only logged, so scroll and refresh cannot stack
		// requests.
		if (loading) {
			showLog(1);
		} else {
			loading = true;
			pageIndex++;
			urlType = 2102;
			GuessRequest request = new GuessRequest(this, this, urlType);
			request.requestGuessRecord(selfUid, pageIndex);
		}
	}

	private void sendOperateData(int type, MorraMobile morraMobile) {
		// Cancel (2) and refuse (5) send the record id both as a string and as the ref; 6 hands
		// the record to GuessBetHandler with setNeedNoDlg(true).
		urlType = 2101;
		GuessRequest request = new GuessRequest(this, this, urlType);
		switch (type) {
		case 2:
			request.requestGuessCancel(selfUid, selfPassword, morraMobile.getId()
					+ "", morraMobile.getId());
			break;
		case 5:
			request.requestGuessRefuseDekaron(selfUid, selfPassword, morraMobile.getId()
					+ "", morraMobile.getId());
			break;
		case 6:
			mBetHandler = new GuessBetHandler(this);
			mBetHandler.setId(morraMobile.getId());
			mBetHandler.setInfo(morraMobile);
			mBetHandler.setNeedNoDlg(true);
			mBetHandler.guess();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 1211 for request 1111 carries an updated record. The id in info picks the
		// row and other_msg supplies the fields copied into it, so the adapter keeps the same
		// object.
		if (1111 == requestCode
				&& 1211 == resultCode) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				long id = bundle.getLong("info");

				MorraMobile dekaronMobile = (MorraMobile) bundle
						.getSerializable("other_msg");

				if (dekaronMobile != null) {

					for (MorraMobile mb : mDatas) {
						if (mb.getId() == id) {
							mb.setBody(dekaronMobile.getBody());
							mb.setContinuousWin(dekaronMobile
									.getContinuousWin());
							mb.setContinuousWinValue(dekaronMobile
									.getContinuousWinValue());
							mb.setCost(dekaronMobile.getCost());
							mb.setCostType(dekaronMobile.getCostType());
							mb.setName(dekaronMobile.getName());
							mb.settBody(dekaronMobile.gettBody());
							mb.setState(dekaronMobile.getState());
							mb.settHand(dekaronMobile.gettHand());
							mb.setTid(dekaronMobile.getTid());
							mb.setTime(dekaronMobile.getTime());
							mb.setType(dekaronMobile.getType());
							mb.setUid(dekaronMobile.getUid());
							break;
						}
					}

					mAdapter.notifyDataSetChanged();
				}

			}
		}

	}

	@Override
	public void handlerTradeError(Object obj, int type, int code, int costJewel,
			int costBean) {

	}

}
