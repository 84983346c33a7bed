/*
 * Shows a paged ranking list that can be filtered by gender and by one of three ranking periods. A
 * request for one page of 10 entries goes out with task code 6046. Responses and errors are
 * wrapped in Messages and passed to a PKBroadHandler. Tapping the tab that is already selected
 * opens the period popup, and tapping the other tab switches gender and reloads from page 1.
 * Paging is driven by the scroll listener: pageIndex is raised before each request, and a new
 * gender or period resets it to 1.
 */
package os.xiehou360.im.mei.activity.pk;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ResponseListener;
import com.cn.nortenex.andengine.entity.RequestTask;

import java.util.HashMap;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.RankFilterPopup;
import os.xiehou360.im.mei.activity.RankSelectListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.fragement.BaseFragment;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class PKBroadFragment extends BaseFragment implements View.OnClickListener,
		AbsListView.OnScrollListener, ResponseListener, RankSelectListener {
	PKBroadAdapter adapter;
	PullToRefreshListView listView;
	private Handler handler;
	/**
	 * gender is 1 for the boy tab and 2 for the girl tab. option is the 1-based period index.
	 * lastGender remembers which tab is currently shown, so a repeat tap can be told apart from a
	 * switch.
	 */
	private int gender, option = 1, pageIndex = 1, lastGender;
	private TextView girlTab, boyTab;
	private ImageView girlIcon, boyIcon;
	private RankFilterPopup rankPopup;
	private UserconfigShareprefence prefs;
	/**
	 * When false, scrolling to the end of the list no longer requests another page.
	 */
	boolean hasMore = true;

	/**
	 * Must run before initViews, because initViews hands the adapter built here to the list view.
	 */
	private void initDisplay() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		prefs = new UserconfigShareprefence(getActivity());
		adapter = new PKBroadAdapter(getActivity(), screenWidth);
	}

	private void initHandler() {
		handler = new PKBroadHandler(this);
	}

	/**
	 * Sends the current gender, option and page with a fixed page size of 10. pageIndex is also
	 * passed as the second argument of sendPkRequest(...).
	 */
	private void requestList() {
		RequestTask request = new RequestTask(getActivity(),
				this, 6046);
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("gender", gender);
		parms.put("opt", option);
		parms.put("pageIndex", pageIndex);
		parms.put("pageSize", 10);
		request.sendPkRequest(parms, pageIndex);
	}

	/**
	 * A stored sex of 1 selects gender 2. Any other value, including the default 0 when the key is
	 * missing, selects gender 1. lastGender is synced here so that the first tap on the shown tab
	 * opens the popup.
	 */
	private void initGender() {
		if (prefs.getInt("sex", 0) == 1) {
			gender = 2;
		} else {
			gender = 1;
		}
		adapter.setGender(gender);
		lastGender = gender;
		updateGenderTabs();
	}

	/**
	 * The selected tab gets red 15sp text, its bottom icon and the down arrow, and the other tab
	 * is reset. A gender other than 1 or 2 leaves both tabs unchanged.
	 */
	private void updateGenderTabs() {
		if (gender == 1) {
			boyTab.setTextColor(Color.parseColor("#fe3030"));
			girlTab.setTextColor(Color.parseColor("#666666"));
			boyTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			girlTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			girlIcon.setVisibility(View.GONE);
			boyIcon.setVisibility(View.VISIBLE);
			boyTab.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_rank_down, 0, 0, 0);
			girlTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		if (gender == 2) {
			boyTab.setTextColor(Color.parseColor("#666666"));
			girlTab.setTextColor(Color.parseColor("#fe3030"));
			boyTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			girlTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			girlIcon.setVisibility(View.VISIBLE);
			boyIcon.setVisibility(View.GONE);
			girlTab.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_rank_down, 0, 0, 0);
			boyTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/**
	 * Ends with setRefreshing, so the list shows its refresh state before the first request that
	 * onCreateView sends.
	 */
	private void initViews() {
		initTitleBar();
		titleLeft.setText(R.string.back);
		titleCenter.setText("颜值榜");
		titleRight.setVisibility(View.GONE);
		titleLeft.setOnClickListener(this);
		titleCenter.setOnClickListener(this);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);
		girlTab = (TextView) rootView.findViewById(R.id.radiobutton_girl);
		boyTab = (TextView) rootView.findViewById(R.id.radiobutton_boy);
		girlIcon = (ImageView) rootView.findViewById(R.id.iv_nvsheng_bottom);
		boyIcon = (ImageView) rootView.findViewById(R.id.iv_nansheng_bottom);
		boyTab.setOnClickListener(this);
		girlTab.setOnClickListener(this);
		listView.initHeader();
		listView.showFooter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setRefreshing();
	}

	@Override
	public void onResponse(Object response, Object data, Object packet, int type, int taskCode,
			int statusCode) {
		// Called from the network layer. Handling happens on the handler's thread, with the
		// response type as what and the task and status codes in arg1 and arg2.
		Message msg = handler.obtainMessage();
		msg.what = type;
		msg.obj = response;
		msg.arg1 = taskCode;
		msg.arg2 = statusCode;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(String json, int taskCode, int statusCode) {
		Message msg = handler.obtainMessage();
		// Errors use a what value of 100000, which keeps them apart from the response types that
		// onResponse forwards.
		msg.what = 100000;
		msg.obj = json;
		msg.arg1 = taskCode;
		msg.arg2 = statusCode;
		handler.sendMessage(msg);
	}

	@Override
	public void onRankSelected(int which) {
		rankPopup.dismiss();
		option = which;
		pageIndex = 1;
		listView.setSelection(0);
		listView.setRefreshing();
		requestList();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visableItemCount, int totalItemCount) {
		// Passes the first visible index to the list view for every scroll event.
		listView.setFistitemIndex(firstVisiableItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// load the next page once scrolling stops at the end of the list
		if (state == SCROLL_STATE_IDLE && listView.getFirstVisiblePosition() > 1
				&& listView.getLastVisiblePosition() > adapter.getCount() - 1 && hasMore) {
			// The page number is raised before the request so that requestList sends the next
			// page. For example, after page 1 it sends pageIndex 2.
			pageIndex += 1;
			requestList();
			listView.showFooter();
		}
	}

	private void showRankPopup(TextView tv) {
		if (rankPopup == null) {
			rankPopup = new RankFilterPopup(getActivity(), this);
		}
		String[] settings = new String[] { "今日", "一周", "总榜" };
		// Options run from 1 to 3, but the popup index is 0-based, so option 2 highlights the
		// second item.
		rankPopup.setSelectedIndex(option - 1);
		rankPopup.setItems(settings);
		rankPopup.setOnDismissListener(new FilterDismissListener(this, tv));
		rankPopup.showAsDropDown(tv, 0, StringUtils.dipToPx(getActivity(), 2));
		rankPopup.update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radiobutton_girl:
			gender = 2;
			if (rankPopup != null) {
				rankPopup.dismiss();
			}
			adapter.setGender(gender);
			// lastGender still holds the tab shown before this tap, so equality means the user
			// tapped the active tab again. In that case the arrow flips up and the period popup
			// opens instead of a reload.
			if (gender == lastGender) {
				girlTab.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_rank_up, 0, 0, 0);
				showRankPopup(girlTab);
			} else {
				updateGenderTabs();
				// Switching gender resets the period to the first option and the page to 1 before
				// the new request.
				option = 1;
				lastGender = gender;
				pageIndex = 1;
				listView.setSelection(0);
				listView.setRefreshing();
				requestList();
			}
			break;
		case R.id.radiobutton_boy:
			gender = 1;
			if (rankPopup != null) {
				rankPopup.dismiss();
			}
			adapter.setGender(gender);
			if (gender == lastGender) {
				boyTab.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_rank_up, 0, 0, 0);
				showRankPopup(boyTab);
			} else {
				updateGenderTabs();
				option = 1;
				lastGender = gender;
				pageIndex = 1;
				listView.setSelection(0);
				listView.setRefreshing();
				requestList();
			}
			break;
		case R.id.title_left_tv:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters here. initDisplay creates the adapter and prefs. initViews binds the views and
	 * the adapter. initGender needs both the tabs and prefs. The handler must exist before
	 * requestList, because onResponse posts to it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_pk_broad, container, false);
		initDisplay();
		initViews();
		initGender();
		initHandler();
		requestList();
		return rootView;
	}
}
