/*
 * Lets the user search channels by numeric id and then enter a found channel. Typing is debounced
 * through mHandler, which then sends a search request. ChannelRequest results come back through
 * despatch or handleErrorInfo, which post them to the same handler keyed by the request's action
 * code. A 6044 response fills the list with a single channel, tapping it sends a 6123 request, and
 * that response opens NewChannelActivity. initData must run before initView, because initView
 * attaches the TextWatcher that initData builds. onDestroy nulls the handler so that late
 * responses are dropped.
 */
package os.xiehou360.im.mei.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChannelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.newincrease.adapter.HomeMainAdapter;
import os.xiehou360.im.mei.newincrease.entity.ChannelEntity;
import os.xiehou360.im.mei.newincrease.widget.utils.EntityTransformHelper;
import os.xiehou360.im.mei.utils.Commtool;

public class ChannelSearchActivity extends BaseActivity implements HttpMsg {

	/**
	 * Handler code for the debounced search, kept distinct from the request action codes handled
	 * in the same switch.
	 */
	private static final int SEARCH_CHANNEL = 1000;
	private RecyclerView listView;
	private ArrayList<ChannelEntity> channelData;
	private TextView nothingTV;
	private EditText searchInfoEdit;
	private ImageView deleteInput;
	private UserconfigShareprefence userconfigShareprefence;
	private Handler mHandler;
	private TextWatcher mTextWatcher;
	private ChannelRequest channelRequest;
	private TextView searchBtn;
	private HomeMainAdapter mAdapter;
	private LinearLayout listFL;
	/**
	 * Trimmed search box text, refreshed on every edit and read by searchBegin.
	 */
	private String searchText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_search);
		// The order matters: initData creates mTextWatcher, which initView attaches, and the
		// handler is created before any edit can fire the watcher.
		initData();
		initView();
		initHandler();
	}

	private void initView(){
		searchBtn = (TextView) findViewById(R.id.contacts_search);
		searchInfoEdit = (EditText) findViewById(R.id.contacts_et_search);
		searchInfoEdit.setHint(R.string.search_channel_hint);
		listFL = (LinearLayout) findViewById(R.id.search_fl_content);
		listFL.setTag(true);
		listView = (RecyclerView) findViewById(R.id.rv_search);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button and the back key both finish with the same result code for the
				// caller.
				setResult(1200);
				finish();
			}
		});
		searchInfoEdit.addTextChangedListener(mTextWatcher);
		// The IME search action or an Enter key searches at once, skipping the debounce; returning
		// true consumes the event.
		searchInfoEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isSearch = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchBegin();
					isSearch = true;
				}
				return isSearch;
			}
		});
		nothingTV = (TextView) findViewById(R.id.search_empty);
		nothingTV.setVisibility(View.GONE);
		channelData = new ArrayList<>();
		// The adapter holds channelData, so changing that list and calling notifyDataSetChanged
		// updates the view.
		mAdapter = new HomeMainAdapter(channelData);
		LinearLayoutManager horizontalLayoutManagaer
				= new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
		listView.setLayoutManager(horizontalLayoutManagaer);
		listView.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Converts the tapped entity and asks the server to prepare entry. The channel
				// screen opens only when the 6123 response arrives.
				ChannelEntity entry = (ChannelEntity) adapter.getData().get(position);
				ChannelInfo channel = EntityTransformHelper.channelEntityTransformChannelInfo(entry);

				long channelId = entry.getChannelId();

					sendPrepareEntry(channel);

			}
		});
	}

	private void initData(){
		userconfigShareprefence = new UserconfigShareprefence(this);
		// findViewById works here because setContentView has already run.
		deleteInput = (ImageView) findViewById(R.id.contacts_search_delete);
		deleteInput.setVisibility(View.GONE);
		deleteInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text also fires the watcher, which cancels any pending search and
				// empties the list.
				searchInfoEdit.setText("");
				nothingTV.setVisibility(View.GONE);
				listFL.setTag(true);
				Commtool.openKeybord(ChannelSearchActivity.this, searchInfoEdit);
			}
		});
		mTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (searchInfoEdit != null) {
					searchText = searchInfoEdit.getText().toString().trim();
					int num = searchText.length();
					if (num == 0) {
						nothingTV.setVisibility(View.GONE);
						deleteInput.setVisibility(View.GONE);
						listFL.setTag(true);
					} else {
						deleteInput.setVisibility(View.VISIBLE);
					}
					// Debounce: each edit cancels the pending search and posts it again 1000 ms
					// later. Typing 1, 12 and 123 within a second therefore sends one request, for
					// 123.
					if (!TextUtils.isEmpty(searchText)) {
						mHandler.removeMessages(SEARCH_CHANNEL);
						mHandler.sendEmptyMessageDelayed(SEARCH_CHANNEL, 1000);
					} else {
						// Empty text cancels any pending search and clears the results.
						mHandler.removeMessages(SEARCH_CHANNEL);
						channelData.clear();
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		};
	}

	private void searchBegin() {
		if (!Commtool.isNetworkConnected(ChannelSearchActivity.this)) {
			XiehouApplication.getInstance().showToast("当前网络不可用!");
		} else {
			nothingTV.setVisibility(View.GONE);
			// Only numeric text is sent; anything else shows a prompt toast instead of a request.
			if (Commtool.stringValid(searchText) && Commtool.isNumeric(searchText)) {
				sendSearchRequest(Long.valueOf(searchText));
			} else {
				XiehouApplication.getInstance().showToast("请输入频道号或恋恋号");
			}
		}
	}

	public void sendSearchRequest( long channelId ) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", userconfigShareprefence.getUid());
		map.put("loginKey", SharedPreEditor.getUserInfo(this, "loginCode"));
		map.put("channelId", channelId);
		// Action code 6044 comes back as msg.what through despatch, which routes the result to the
		// matching handler case.
		new ChannelRequest(this, this, 6044).sendRequest(map, 0, null);
	}

	private void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case SEARCH_CHANNEL:
						searchBegin();
						break;
					// Search result: a non-null entity replaces the list with that single channel,
					// and null shows the empty view.
					case 6044:
						nothingTV.setVisibility(View.GONE);
						listFL.setVisibility(View.VISIBLE);
						ChannelEntity entryInfo = (ChannelEntity) msg.obj;
						if (entryInfo != null) {
							channelData.clear();
							channelData.add(entryInfo);
							mAdapter.notifyDataSetChanged();
							listView.setVisibility(View.VISIBLE);
						} else {
							listView.setVisibility(View.GONE);
							nothingTV.setVisibility(View.VISIBLE);
						}
						break;
					// Prepare-entry result: the ChannelInfo in the response supplies the channel
					// id for the next screen.
					case 6123: {
						ChannelInfo info = (ChannelInfo) msg.obj;
						goToChannelActivity(info);
						break;
					}
					// Every request error reported through handleErrorInfo lands here and shows
					// the empty view, whichever request failed.
					case 100000:
						listFL.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						nothingTV.setVisibility(View.VISIBLE);
						break;

					default:
						break;
				}

			}
		};
	}

	@Override
	public void onBackPressed() {
		setResult(1200);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			// Drops the pending debounced search and any queued responses. Nulling the field makes
			// despatch and handleErrorInfo ignore later callbacks.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroy();
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int mAction, int mResultCode, int lastTime) {
		// responses arriving after onDestroy are dropped
		if (mHandler == null) {
			return;
		}
		Message msg = Message.obtain();
		// The request's action code becomes msg.what so handleMessage can tell results apart; the
		// response object travels in msg.obj.
		msg.what = mAction;
		msg.obj = object;
		msg.arg1 = mAction;
		msg.arg2 = mResultCode;// 放入网络状态码
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String err, int errAction, int type) {
		// Same guard as despatch. Every error is posted as 100000, with the failing action in
		// arg1.
		if (mHandler == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = 100000;
		msg.arg1 = errAction;
		msg.obj = err;
		mHandler.sendMessage(msg);

	}

	public void sendPrepareEntry(ChannelInfo entry) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getUid());
		map.put("loginKey", getLoginKey());
		// ChannelInfo keeps the id as a string, so it is parsed back to a long for the request.
		map.put("channelId", Long.valueOf(entry.getChannelId()));
		// The ChannelInfo is also handed to sendRequest as its last argument.
		new ChannelRequest(this, this, 6123).sendRequest(map, 0, entry);
	}

	public void goToChannelActivity(ChannelInfo mStatusInfo) {
		Intent channel = new Intent(this, NewChannelActivity.class);
		// The channel id is passed to NewChannelActivity as a string extra under channelId.
		channel.putExtra("channelId",mStatusInfo.getChannelId());
		startActivity(channel);
	}
}
