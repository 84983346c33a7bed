/*
 * Searches for users by nickname or ID and lets the viewer follow one from the results. Button
 * taps start LiveRequest calls, and despatch and handleErrorInfo turn the replies into messages
 * for mHandler, which updates the views on the main thread. The row position travels in arg1, so a
 * follow reply can mark the right row. The stored uid comes from SPUtils, with an empty string as
 * the default.
 */
package os.xiehou360.im.mei.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.adapter.live.SearchUserAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.SGUserInfo;
import os.xiehou360.im.mei.fragement.live.UserInterface;
import os.xiehou360.im.mei.http.request.entity.LiveRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.http.request.factory.IHttpUrl;
import os.xiehou360.im.mei.http.request.factory.RequestTypeCode;
import os.xiehou360.im.mei.utils.live.SPUtils;

/**
 * 直播搜索：按昵称或ID搜主播（LiveRequest 1019），可直接关注（1020），点一行看资料
 */
public class SearchActivity extends BaseActivity implements HttpMsg, UserInterface, View.OnClickListener {
	private EditText searchEdit;
	private ListView listView;
	private TextView emptyTv;
	private SearchUserAdapter adapter;
	private List<UserInfo> userInfos = new ArrayList<UserInfo>();
	/**
	 * Runs on the main thread. what holds the request type code, arg1 the callback position, and
	 * obj the result or the error text.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RequestTypeCode.USERINFO_SEARCH:
				adapter.setUserInfos((List<UserInfo>) msg.obj);
				adapter.notifyDataSetChanged();
				// Visibility is decided from userInfos, the list the adapter was constructed with.
				emptyTv.setVisibility(userInfos.isEmpty() ? View.VISIBLE : View.GONE);
				listView.setVisibility(userInfos.isEmpty() ? View.GONE : View.VISIBLE); // the list fills the page above the empty text
				break;
			case RequestTypeCode.USERINFO_FOLLOW_CODE:
				// arg1 is taken as the row that was followed; a position outside userInfos is
				// dropped.
				if (msg.arg1 >= 0 && msg.arg1 < userInfos.size()) {
					// Marks the user as followed locally instead of reloading the results.
					userInfos.get(msg.arg1).setIsFollow(1);
					adapter.notifyDataSetChanged();
				}
				break;
			case RequestTypeCode.ERROR:
				// String.valueOf prints "null" rather than failing when no error text came back.
				XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_edit);
		searchEdit = (EditText) findViewById(R.id.contacts_et_search);
		listView = (ListView) findViewById(R.id.search_list);
		emptyTv = (TextView) findViewById(R.id.search_empty);
		// Stays hidden until a search reply arrives.
		emptyTv.setVisibility(View.GONE);
		((TextView) findViewById(R.id.contacts_search)).setText(R.string.search); // search_edit's button reads 取消
		findViewById(R.id.contacts_search).setOnClickListener(this);
		findViewById(R.id.contacts_search_delete).setOnClickListener(this);
		adapter = new SearchUserAdapter(this, userInfos, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(SearchActivity.this, UserInfoOtherActivity.class);
				// The tapped position indexes userInfos directly.
				it.putExtra("userInfo", userInfos.get(position));
				startActivity(it);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contacts_search:
			// The key is trimmed, so a key of only spaces counts as empty and no request is sent.
			String key = searchEdit.getText().toString().trim();
			if (key.length() == 0) {
				XiehouApplication.getInstance().showToast("请输入昵称或ID");
				return;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("uid", SPUtils.get(this, SGUserInfo.uid, "").toString());
			map.put("key", key);
			new LiveRequest(this, this, IHttpUrl.URL + "live.search", RequestTypeCode.USERINFO_SEARCH)
					.requestActions(map, 0, null);
			break;
		case R.id.contacts_search_delete:
			searchEdit.setText("");
			break;
		}
	}

	/** 关注 */
	@Override
	public void operation(int position, Object obj) {
		// Called by the adapter with a row position and its user. The position goes along with the
		// request, and the follow case in mHandler reads it back from arg1 to mark that row.
		UserInfo userInfo = (UserInfo) obj;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", 1);
		map.put("uid", SPUtils.get(this, SGUserInfo.uid, "").toString());
		map.put("loginKey", SPUtils.get(this, SGUserInfo.loginKey, ""));
		// tid carries the target user's uid.
		map.put("tid", userInfo.getUid());
		new LiveRequest(this, this, IHttpUrl.USERINFO_RELATION_HANDLE, RequestTypeCode.USERINFO_FOLLOW_CODE)
				.requestActions(map, position, null);
	}

	@Override
	public void despatch(Object result, Object object1, Object extra, Object tag, int type, int callbackInt,
			int arg2, int arg3) {
		// type becomes what and callbackInt becomes arg1; the result is passed through unchanged
		// as obj.
		Message msg = mHandler.obtainMessage(type, callbackInt, 0, result);
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String error_msg, String arg1, int error_code, int type, int arg2, int arg3) {
		// Every error uses the ERROR code. The failed request type goes in arg1, but the handler
		// shows only the text.
		Message msg = mHandler.obtainMessage(RequestTypeCode.ERROR, type, 0, error_msg);
		mHandler.sendMessage(msg);
	}
}
