/*
 * Builds an empty-text label above a list once, then on init sends one request with uid, lid and
 * type. despatch parses the JSON reply on the calling thread and posts the swap of the list
 * contents to the handler. isInit lets the owner request only the first time a page is shown, and
 * a failure clears it.
 */
package os.imlianlian.live.widget;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.adapter.live.ContributionRankAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.MainRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;

/**
 * 贡献榜的一页（总榜 type 1 / 本场 type 2）：第一次显示时按直播 id 和主播 uid 请求
 * （live.contributionList），列表交给 ContributionRankAdapter；没有人时显示提示。
 */
public class ContributionRankView extends LinearLayout implements HttpMsg {

	/**
	 * Set when a request is sent and cleared again on failure, so isInit tells the owner whether
	 * to call init.
	 */
	private boolean init;
	private ListView listview;
	private TextView empty_tv;
	/**
	 * The same list object the adapter was given, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private List<UserInfo> userInfos = new ArrayList<UserInfo>();
	private ContributionRankAdapter adapter;
	/**
	 * Bound to the looper of the thread that builds the view; both callbacks post through it so
	 * views and adapter change on that thread.
	 */
	private Handler handler = new Handler();

	public ContributionRankView(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
		empty_tv = new TextView(activity);
		empty_tv.setVisibility(GONE);
		addView(empty_tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listview = new ListView(activity);
		adapter = new ContributionRankAdapter(activity, userInfos);
		listview.setAdapter(adapter);
		addView(listview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isInit() {
		return init;
	}

	/** type 1 the whole ranking, 2 this live's; id the live, uid its host. */
	public void init(int type, int id, String uid) {
		init = true;
		MainRequest mainRequest = new MainRequest(XiehouApplication.getInstance(), this,
				"http://api.example/call.do?cmd=live.contributionList", 1112);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("lid", id);
		map.put("type", type);
		mainRequest.requestActions(map, 0, null);
	}

	@Override
	public void despatch(Object result1, Object result2, Object result3, Object result4, int type, int page, int count, int arg1) {
		final List<UserInfo> list = new ArrayList<UserInfo>();
		try {
			// A reply with no "list" array gives an empty list and the no-contribution text; an
			// entry without "value" gets 0, while {"value":30} gives 30.
			JSONArray array = new JSONObject((String) result1).optJSONArray("list");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				UserInfo userInfo = new UserInfo();
				userInfo.parseCommInfo(object);
				userInfo.setValue(object.optInt("value", 0));
				list.add(userInfo);
			}
		} catch (Exception e) {
			// Any parse failure, including a reply that is not a JSON string, goes to the error
			// path instead of the list.
			handleErrorInfo("请求失败，请稍后再试...", null, 0, type, 0, 0);
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				userInfos.clear();
				userInfos.addAll(list);
				adapter.notifyDataSetChanged();
				empty_tv.setText("还没有人贡献");
				empty_tv.setVisibility(userInfos.isEmpty() ? VISIBLE : GONE);
			}
		});
	}

	@Override
	public void handleErrorInfo(final String error_msg, String arg1, int error_code, int type, int arg2, int arg3) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A failed load may be tried again the next time the page is selected.
				init = false;
				empty_tv.setText(error_msg);
				empty_tv.setVisibility(VISIBLE);
			}
		});
	}
}
