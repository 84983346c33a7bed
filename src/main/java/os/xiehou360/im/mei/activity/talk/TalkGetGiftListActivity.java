/*
 * Loads, page by page, the list of gifts sent to one talk item and shows them with the sender's
 * head, name, gift and time. sendData posts the request, and handleMsg receives the reply, appends
 * the rows to TalkGetGiftListAdapter and updates the total shown in the title. The scroll listener
 * asks for the next page only when the list is idle, no request is in flight and the last reply
 * was a full page. Tapping a row opens the sender's profile, or the user's own profile when the
 * sender is the user.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.entity.TalkOperation;
import com.cn.nortenex.andengine.model.TalkAwardInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class TalkGetGiftListActivity extends AlinBaseActivity {

	private PullToRefreshListView mListView;
	private TalkGetGiftListAdapter mAdapter;
	private String mTalkId;
	private String mSendGiftTotal;
	/**
	 * Set by every successful page reply. It is true only when that page held at least 15 rows, so
	 * the scroll listener stops asking once a short page arrives.
	 */
	private boolean mNeedGetNextPage= false;
	@Override
	protected void setContView() {
		setContentView(R.layout.activity_comm_freshlistview);
	}

	@Override
	protected void initData() {
		// The adapter gets the user's own uid so its head-click handler can pick the self-profile
		// screen for the user's own rows.
		mAdapter = new TalkGetGiftListAdapter(this, getMyUid());
		mSendGiftTotal = getIntent().getStringExtra("talk_send_gift_total");
		mTalkId = getIntent().getStringExtra("info");
	}

	@Override
	protected void sendFirstData() {
		super.sendFirstData();
		sendData();
	}

	/**
	 * Marks loading and advances pageIndex before the request goes out. handleMsg clears loading
	 * when any reply arrives, and its failure branch undoes the increment so the same page is
	 * asked for again.
	 */
	private void sendData(){
		loading = true;
		pageIndex++;
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("uid", selfUid);
		ps.put("loginKey", selfPassword);
		ps.put("dtId", mTalkId);
		ps.put("pageIndex", pageIndex+"");
		TalkOperation op = new TalkOperation(this, this,
				"http://mob3.app.example/call.do?cmd=dongtai46.getAward");
		// handleMsg's success branch matches on this same number in msg.arg1.
		op.requestNewActions(5071, ps);
	}
	
	@Override
	protected void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		title_left_tv.setText(R.string.back);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(this);
		// Relies on initData having already read mSendGiftTotal from the intent. handleMsg later
		// replaces it with the total the server returns.
		title_tv.setText(getString(R.string.talk_send_gift_total, mSendGiftTotal));

		mListView.setAdapter(mAdapter);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// All five conditions must hold. For example, with 15 rows loaded, a last visible
				// position of 14 is greater than 13, so the next page loads, provided the list has
				// scrolled past position 1 and the previous page was full.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading
						&& mListView.getFirstVisiblePosition() > 1
						&& mListView.getLastVisiblePosition() > mAdapter
								.getCount() - 2 && mNeedGetNextPage) {
					mListView.setFootLoading();
					sendData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Hands the first visible index to the pull-to-refresh list for its own header
				// handling.
				mListView.setFistitemIndex(firstVisibleItem);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the row id, which the adapter sets to the row's position in its own list,
				// so it indexes mAdapter directly.
				int pos = Integer.parseInt(""+id);
				if (mAdapter.getItem(pos).getUid().equals(selfUid)) {
					Intent it = new Intent(TalkGetGiftListActivity.this,
							UserInfoSelfActivity.class);
					startActivity(it);
				} else {
					Intent it = new Intent(TalkGetGiftListActivity.this,
							UserInfoOtherActivity.class);
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(mAdapter.getItem(pos).getUid());
					userInfo.setName(mAdapter.getItem(pos).getName());
					userInfo.setHead(mAdapter.getItem(pos).getHead());
					it.putExtra("userInfo", userInfo);
					startActivity(it);
				}
			}
		});
		
		// The footer is added and shown as loading while the first page is fetched. handleMsg
		// hides it or keeps it visible depending on the page size.
		mListView.addFootView();
		mListView.setFootLoading();
	}

	@Override
	protected void handleMsg(Message msg) {
		// This reset runs before the switch, so every reply, including a failure, clears loading
		// and hides the footer.
		mListView.onRefreshComplete();
		mListView.setFootViewVisit(View.GONE);
		loading = false;
		setUnloading();
		switch (msg.what) {

		case 52101:
			switch (msg.arg1) {
			case 5071:
				@SuppressWarnings("unchecked")
				List<TalkAwardInfo> infos=(List<TalkAwardInfo>) msg.obj;
				mSendGiftTotal = msg.getData().getString("other_msg");
				title_tv.setText(getString(R.string.talk_send_gift_total, mSendGiftTotal));
				// A page of 15 or more rows means more may follow. For example, 15 rows keep the
				// footer visible and allow the next page, while 9 rows hide it and stop paging.
				if (infos.size() >= 15) {
					mListView.setFootViewVisit(View.VISIBLE);
					mNeedGetNextPage = true;
				}else{
					mListView.setFootViewVisit(View.GONE);
					mNeedGetNextPage = false;
				}
				mAdapter.addInfos(infos);
				break;
			}
			break;

		case 52102:
			// Rolls back the increment made in sendData so a later scroll retries the same page.
			pageIndex--;
			showToast(msg);
			break;
		default:
			break;
		}

	}

	@Override
	protected void clickHandle(View view) {
		switch (view.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		default:
			break;
		}
	}

}
