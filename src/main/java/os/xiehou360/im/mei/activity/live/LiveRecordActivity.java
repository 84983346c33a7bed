/*
 * Lists a user's recorded live sessions, loaded page by page, and opens the replay for a tapped
 * row. requsetList sends the request; the HttpMsg callbacks despatch and handleErrorInfo post
 * messages to mHandler, which fills the adapter or shows a toast on the main thread. The handler
 * always closes the loading state afterwards. The scroll listener asks for the next page when the
 * list rests at its last row and more data is expected.
 */
package os.xiehou360.im.mei.activity.live;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.adapter.live.LiveRecordAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.domain.live.LiveInfoRes;
import os.xiehou360.im.mei.http.request.entity.LiveRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.utils.CommLoadingDialog;

public class LiveRecordActivity extends BaseActivity implements View.OnClickListener, HttpMsg
{
	private Context mContext;

	private String username = "";
	private String uid = "";
	private ListView mListView;
	private LiveRecordAdapter mAdapter;

	private int page = 1;
	private boolean hasMore;// 是否还有更多数据可加载
	/**
	 * One past the index of the last visible row, updated on every scroll, compared against the
	 * row count to detect the bottom.
	 */
	private int lastItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_record);
		mContext = this;
		initView();
		initData();
		initAction();
	}

	private void initView()
	{
		findTitleView();
		title_left_tv.setText("");
		title_right_tv.setText("");
		mListView = (ListView) findViewById(R.id.listview);
	}

	private void initData()
	{
		username = getIntent().getStringExtra("username");
		uid = getIntent().getStringExtra("uid");

		// Long names are cut to five characters for the title, for example "abcdefg" becomes
		// "abcde...".
		if (username.length() > 5)
		{
			username = username.substring(0, 5) + "...";
		}
		title_tv.setText(username + "的近期直播");

		mAdapter = new LiveRecordAdapter(mContext);
		mListView.setAdapter(mAdapter);

		requsetList(page, true);
	}

	private void requsetList(int page, boolean dialog)
	{
		// The first load shows a dialog; later pages only set the loading flag, so scrolling is
		// not blocked.
		if (dialog)
		{
			showLoading(R.string.loading_data, null);
		} else
		{
			loading = true;
		}

		String url = "http://live.example/call.do?cmd=lianlian.liveInfo";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("type", 2); // 1直播 2录播
		map.put("page", page);
		new LiveRequest(this, this, url, 1132).requestActions(map, 0, null);
	}

	private void initAction()
	{
		title_left_tv.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only the id is copied into the LiveInfo handed to EnterReplay.
				LiveInfo liveInfo = new LiveInfo();
				liveInfo.setId(mAdapter.getList().get(position).getId());
				EnterReplay enterLive = new EnterReplay(mContext);
				enterLive.Enter(liveInfo);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// 当屏幕停止滚动时为SCROLL_STATE_IDLE = 0 ；滚动时为SCROLL_STATE_TOUCH_SCROLL = 1
				// 惯性滚动时为SCROLL_STATE_FLING = 2

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& mListView.getFirstVisiblePosition() != 0// ListView被滑倒顶部时会正处于Idel状态
						&& lastItem == mListView.getCount() && hasMore)// 如果滑动到底部就加载下一页
				{
					// The next page number is kept in the field, so each new request asks for the
					// page after the previous one.
					page++;
					requsetList(page, false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// For example, rows 12 to 19 visible gives 12 + 8 = 20, which equals a count of 20
				// when the last row shows.
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_left_tv:
				finish();
				break;
		}
	}

	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case 1132:
					requestSuccess(msg);
					break;
				case 100000:
					XiehouApplication.getInstance().showToast(msg.obj + "");
					break;
			}
			// Runs after both success and error, so the dialog and loading flag are always cleared
			// once a reply arrives.
			hideloading();
		};
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops replies still queued so requestSuccess never runs after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void requestSuccess(Message msg)
	{
		List<LiveInfoRes> list = (List<LiveInfoRes>) msg.obj;
		// More pages are expected only when this response held more than 10 items.
		hasMore = list.size() > 10;
		mAdapter.setList(list);
	}

	@Override
	public void despatch(Object result, Object currkey, Object childkey, Object extra, int code, int pageNo, int fromId,
			int toId)
	{
		// Every successful result is posted with what 1132 so the handler routes it to
		// requestSuccess on the main thread.
		Message message = Message.obtain();
		message.obj = result;
		message.what = 1132;
		mHandler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String error_msg, String requestParms, int code, int type, int cmd, int model)
	{
		// Errors use a separate code so the handler shows the message as a toast instead of
		// parsing it as a list.
		mHandler.obtainMessage(100000, error_msg).sendToTarget();
	}

	public void showLoading(int textId, String text)
	{
		loading = true;
		CommLoadingDialog.showDialog(mContext, text, textId);
	}

	private void hideloading()
	{
		loading = false;
		CommLoadingDialog.closeDialog();
	}
}
