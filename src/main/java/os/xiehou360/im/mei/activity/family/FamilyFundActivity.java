/*
 * Shows a family's fund balance and a paged list of fund trade records. The family comes from the
 * "familyInfo" extra. Page 1 loads on start and on every pull-to-refresh, and later pages load
 * when scrolling stops at the end of the list. Responses go through onSuccess and onFailure into
 * FamilyFundHandler, which reads the shared records, pageIndex, hasMore and adapter fields, and
 * filterDuplicateNames can be rerun over the whole list after each change.
 */
package os.xiehou360.im.mei.activity.family;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import com.cn.nortenex.andengine.entity.RequestCallback;
import com.cn.nortenex.andengine.model.FamilyInfo;
import com.cn.nortenex.andengine.model.FundRecord;
import com.cn.nortenex.andengine.entity.HttpRequest;

public class FamilyFundActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, RequestCallback {
	PullToRefreshListView listView;
	/**
	 * Holds FundRecord items in display order, and the adapter and the scroll check both read it.
	 */
	List records = new ArrayList();
	private TextView bundText;
	private Button sendButton;
	
	private Handler handler;
	FamilyFundAdapter adapter;
	/**
	 * Together with pageIndex, read by onScrollStateChanged to decide whether a next page exists
	 * and which number to request.
	 */
	boolean hasMore;
	int pageIndex;
	
	private FamilyInfo familyInfo;
	private HashMap seenNames = new HashMap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_fund);
		// The intent must carry "familyInfo", or getExtras or the later familyInfo calls fail.
		familyInfo = (FamilyInfo) getIntent().getExtras().get("familyInfo");
		initHandler();
		initViews();
		// The refresh spinner is started here, so the load below passes isFresh false instead of
		// starting it a second time.
		listView.setRefreshing();
		loadTradeRecords(1, false);
	}
	View.OnClickListener footClickListener = new FundFootClickListener(this);

	// only the first record of each name keeps it shown
	final void filterDuplicateNames() {
		// Cleared on every call so each pass judges the whole list from the top. For names A, B, A
		// the shown names become A, B and null.
		seenNames.clear();
		for (int i = 0; i < records.size(); i++) {
			FundRecord record = (FundRecord) records.get(i);
			String name = record.getName();
			if (seenNames.get(name) == null) {
				((FundRecord) records.get(i)).setShownName(name);
				seenNames.put(name, record);
			} else {
				((FundRecord) records.get(i)).setShownName(null);
			}
		}
	}

	void loadTradeRecords(int pageIndex, boolean isFresh) {
		if (isFresh) {
			listView.setRefreshing();
		}
		// Set before sending, so an idle scroll during the request cannot start a second one.
		isLoading = true;// 加载中
		HttpRequest hr = new HttpRequest(getApplicationContext(), this, 4006, "http://mob.service.example/call.do?cmd=family.tradeRecord");
		HashMap param = new HashMap();
		param.put("uid", getUid());
		param.put("familyCode", familyInfo.getFamilyCode());
		param.put("pageIndex", pageIndex);
		param.put("loginKey", getLoginKey());
		// The page number is also given as the second post argument.
		hr.post(param, pageIndex, 1);
	}

	private void initViews() {
		initTitleBar();
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		bundText = (TextView) findViewById(R.id.bund_tv);
		sendButton = (Button) findViewById(R.id.btn_send);
		titleLeftTv.setText(R.string.back);
		titleLeftTv.setOnClickListener(this);
		titleRightView.setVisibility(View.GONE);
		titleText.setText("家族基金");

		listView.initFootView();
		listView.setFootClick(footClickListener);
		listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadTradeRecords(1, true);
			}
		});
		listView.setOnScrollListener(this);
		sendButton.setOnClickListener(this);
		
		bundText.setText(""+familyInfo.getFund());
		
		adapter = new FamilyFundAdapter(this);
		listView.setAdapter(adapter);
		
		// The send button appears only when the role value is greater than 1.
		sendButton.setVisibility(familyInfo.getRole()>1?View.VISIBLE:View.GONE);
	}

	private void initHandler() {
		handler = new FamilyFundHandler(this);
	}

	@Override
	public void onSuccess(Object obj, Object object1, Object extra, int what, int currentPage, int totalPage) {
		Message msg = new Message();
		msg.what = what;
		// The handler reads the page number from arg1.
		msg.arg1 = currentPage;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	@Override
	public void onFailure(String error, int code, int type) {
		Message msg = new Message();
		msg.what = 100000;
		msg.obj = error;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listView.setFistitemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging needs every condition here: scrolling stopped, no request in flight, more pages
		// reported, and at least one record.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !isLoading && hasMore && records.size() > 0) {
			// With 20 records, the next page is requested once the last visible position reaches
			// 20, one past the last record index of 19.
			if (listView.getLastVisiblePosition() >= records.size()) {
				listView.showFootLoading();
				loadTradeRecords(pageIndex + 1, false);
			}
		}
	}
}
