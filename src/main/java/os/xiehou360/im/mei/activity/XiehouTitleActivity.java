/*
 * Shows a paged pull-to-refresh list of items for the title passed as "info" in the intent.
 * initData reads the saved gender and same-city filters and turns info into a numeric userId when
 * it is all digits. initViews wires the list to its listeners and adapter. requestPage sends a
 * XiehouRequest; the base class delivers the results to handleMessage, which appends them on 52101
 * or shows an error on 52102. extraList carries the extra data from each reply into the next page
 * request.
 */
package os.xiehou360.im.mei.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.cn.nortenex.andengine.entity.XiehouRequest;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 按标题显示的邂逅列表
 */
public class XiehouTitleActivity extends AlinBaseActivity {
	/** 数据列表 */
	List items;
	/** 数据适配器 */
	private XiehouTitleAdapter adapter;
	/** 附加消息，第一页为空列表 */
	private ArrayList extraList;
	/** 标题 */
	private String info;
	/** 性别 */
	private int gender;
	private UserconfigShareprefence preferences;
	/** 是否同城 */
	private int sameCity;
	private final String sameCityKey = "same_city";
	private final String genderKey = "xiehougender";
	PullToRefreshListView listView;
	/** 由info解析出的数字id */
	private int userId;
	
	/**
	 * A policy of 0 means refresh; any other value keeps the current extraList.
	 */
	final void requestPage(int policy) {
		/** 正在请求时不再发起新请求 */
		if(isRequesting) {
			// While a request is in flight this only shows a busy tip and changes no state.
			showBusyTip(1);
			return;
		}
		isRequesting = true;
		if(policy == 0) {//刷新时清空附加消息，答复到达时清空列表
			// The new empty extraList is how handleMessage later recognises a refresh: a size of 0
			// there clears items before the new page is added.
			extraList = new ArrayList();
		}
		new XiehouRequest(this, this, 0).requestList(pageIndex, gender, userId, extraList, policy, sameCity);
	}
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_comm_freshlistview);
	}
	
	/** 异步消息处理 */
	@Override
	protected void handleMessage(Message msg) {
		dismissProgressDialog();
		listView.onRefreshComplete();
		listView.setFootViewVisit(View.GONE);
		
		switch (msg.what) {
		case 52101:
			List newItems = (List) msg.getData().getSerializable("info");
			if(extraList.size() == 0) {//如果是刷新，清空列表
				items.clear();
			}
			if(newItems != null) {
				items.addAll(newItems);
				// The footer shows only when more than 15 items arrived, so 16 shows it and 15
				// leaves it hidden.
				if(newItems.size() > 15) {
					listView.setFootViewVisit(View.VISIBLE);
				}
			}
			/** 获得消息内容 */
			Object obj = msg.getData().get("other_msg");
			if(obj != null && obj instanceof List) {
				// The extra data from this reply replaces extraList, so the next page request
				// sends it back.
				extraList = (ArrayList) obj;
			}
			adapter.notifyDataSetChanged();
			break;
		case 52102:
			loadCount--;//减去加载次数，避免无效跳转到下一页
			showErrorMessage(msg);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onViewClick(View v) { }
	
	/** 刷新列表 */
	@Override
	protected void refreshList() {
		listView.setRefreshing();
		requestPage(0);
	}
	
	@Override
	protected void initData() {
		preferences = new UserconfigShareprefence(this);
		gender = preferences.getInt(genderKey, 0);
		// Defaults to 0 for gender and -1 for same-city when nothing has been saved.
		sameCity = preferences.getInt(sameCityKey, -1);
		extraList = new ArrayList();
		items = new ArrayList();
		adapter = new XiehouTitleAdapter(this);
		
		info = getIntent().getExtras().getString("info");
		// "\\d*" also matches an empty string, so the equals check keeps parseInt away from it.
		// "1234" gives 1234, and anything else leaves userId at 0. A digit string too long for an
		// int makes parseInt throw.
		if (info != null && !info.equals("") && info.matches("\\d*")) {
			userId = Integer.parseInt(info);
		}
		info = StringUtils.fillText((TextView) null, info);	//处理获得名字为空的情况
		if(info == null) {
			titleEmpty = true;
		}
	}
	
	@Override
	protected void initViews() {
		titleLeftText.setText(R.string.back);
		titleRightView.setVisibility(View.GONE);
		// The title is a fixed prefix followed by info after fillText.
		titleText.setText("\u9082\u9005-" + info);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setonRefreshListener(new XiehouTitleRefreshListener(this));
		listView.setOnScrollListener(new XiehouTitleScrollListener(this));
		listView.setOnItemClickListener(new XiehouTitleItemClickListener(this));
		listView.initHeaderView();
		listView.initFooterView();
		listView.setAdapter(adapter);
	}
}
