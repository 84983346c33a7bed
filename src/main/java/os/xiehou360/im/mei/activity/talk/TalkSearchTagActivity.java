/*
 * Runs a label search screen with three lists: hot labels fetched once at start, up to five recent
 * labels kept in SharedPreferences, and paged search results that refresh on every edit of the
 * search box. Network replies arrive through the HttpMsg callbacks, which wrap them in Messages
 * for mHandler; the handler tells replies apart by the request code in arg1. Result pages are
 * chained by sending the ids already shown as exceptIds. onCreate's call order matters, because
 * each step fills state the next one reads.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.TalkOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.TalkLabelInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.MyListview;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class TalkSearchTagActivity extends BaseActivity implements View.OnClickListener, HttpMsg {

	private EditText mEtSearch;
	private TextView mTvSearch;
	private View mDivViewNearest, mResultDivView;

	private TextView mTvHotNotice, mTvHistoryNotice;

	private MyListview mLvHot, mLvHistory;
	private PullToRefreshListView mLvResult;

	private TalkTagAdapter mHotAdapter, mHistoryAdapter, mResultAdapter;

	private Handler mHandler;
	/**
	 * Comma-terminated ids of every result shown so far, for example "12,15,", sent as exceptIds;
	 * it is emptied whenever a new search starts.
	 */
	private StringBuffer mEndId = new StringBuffer();
	private int pageIndex = 1;
	/**
	 * Set only when the last page held 20 or more labels; the scroll listener loads another page
	 * only while it is true.
	 */
	private boolean mNeedNextPage = false;

	private CommDialog mCommDialog;

	/**
	 * Same order as mHistoryAdapter, newest first, so list positions index both alike.
	 */
	private List<TalkLabelInfo> mHistoryInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_search_tag);

		// initData must run first because it creates mHistoryInfos; getSearchLastest then fills it
		// before initUI hands it to the history adapter, and getHotLabel runs last because it
		// reads mEtSearch.
		initData();
		getSearchLastest();
		initUI();
		getHotLabel();
	}

	/**
	 * Matches on "id|name" only, so two entries with the same label but different hot counts count
	 * as the same.
	 */
	private boolean checkHasSame(String hasText) {
		boolean hasSame = false;
		for (int i = 0; i < mHistoryInfos.size(); i++) {
			if (hasText.equals(mHistoryInfos.get(i).getLabelId()+ "|" + mHistoryInfos.get(i).getLabelName())) {
				hasSame = true;
				break;
			}
		}
		return hasSame;

	}

	/**
	 * Stored history is a comma-separated list of "id|name|hotNum" entries, oldest first, for
	 * example "3|cats|10,7|dogs|2,". Walking it backwards fills the list newest first and keeps
	 * the first copy of each label. Each entry must have three fields with numeric id and count,
	 * or it is skipped.
	 */
	private void getSearchLastest() {
		SharedPreferences settings = getSharedPreferences("search_lable_history", MODE_PRIVATE);
		String history = settings.getString("history", "");
		if (!StringUtils.isEmpty(history)) {
			String[] history_arr = history.split(",");
			for (int i = history_arr.length-1; i>=0; i--) {
				String[] info = history_arr[i].split("\\|");
				TalkLabelInfo labelInfo = new TalkLabelInfo();
				try {
					labelInfo.setLabelId(Integer.parseInt(info[0]));
					labelInfo.setLabelName(info[1]);
					labelInfo.setHotNum(Integer.parseInt(info[2]));
				} catch (RuntimeException e) {
					// An entry that cannot be read back is left out.
					continue;
				}
				if (!checkHasSame(info[0] + "|" + info[1]))
					mHistoryInfos.add(labelInfo);
			}
			// subList keeps the first five, which are the newest because the loop above ran
			// backwards.
			if(mHistoryInfos.size()>=5){
				mHistoryInfos = mHistoryInfos.subList(0, 5);
			}
		}
		// Writes back the deduplicated, trimmed list, so duplicates and unreadable entries leave
		// storage as well.
		saveAllText();
	}


	private void saveAllText(){
		StringBuilder builder = new StringBuilder();

		// Walks backwards so the stored string is oldest first, the order getSearchLastest
		// expects; a list of [7|dogs|2, 3|cats|10] is saved as "3|cats|10,7|dogs|2,".
		for (int i = mHistoryInfos.size()-1; i >= 0; i--) {
			builder.append(mHistoryInfos.get(i).getLabelId() + "|");
			builder.append(mHistoryInfos.get(i).getLabelName() + "|");
			builder.append(mHistoryInfos.get(i).getHotNum() + ",");
		}
		SharedPreferences mysp;
		mysp = getSharedPreferences("search_lable_history", MODE_PRIVATE);
		SharedPreferences.Editor myeditor = mysp.edit();
		myeditor.putString("history", builder.toString());
		myeditor.commit();
	}

	/**
	 * Appends the picked result to the end of the stored string, making it the newest entry on the
	 * next read; mHistoryInfos and the history list are not changed here.
	 */
	private void save(TalkLabelInfo info) {
		SharedPreferences mysp = getSharedPreferences("search_lable_history", MODE_PRIVATE);
		String old_text = mysp.getString("history", "");
		StringBuilder builder = new StringBuilder(old_text);
		builder.append(info.getId()+ "|");
		builder.append(info.getLabelName() + "|");
		builder.append(info.getHotNum() + ",");
		SharedPreferences.Editor myeditor = mysp.edit();
		myeditor.putString("history", builder.toString());
		myeditor.commit();
	}

	private void initData() {
		mHistoryInfos = new ArrayList<TalkLabelInfo>();

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs for success and failure alike, so a pending pull refresh or footer loader
				// always stops.
				mLvResult.onRefreshComplete();
				mLvResult.setFootViewVisit(View.GONE);
				switch (msg.what) {
					// request succeeded
					case 52101:
						// search results
						if (msg.arg1 == 5068) {
							findViewById(R.id.sv_talk_search).setVisibility(View.GONE);
							findViewById(R.id.lv_tag_search_result).setVisibility(View.VISIBLE);
							List<TalkLabelInfo> infos = (List<TalkLabelInfo>) msg.obj;
							// A full page of 20 means more may follow, so the footer stays visible
							// and paging is enabled.
							if (infos.size() >= 20) {
								mNeedNextPage = true;
								mLvResult.setFootViewVisit(View.VISIBLE);
							} else {
								mNeedNextPage = false;
								mLvResult.setFootViewVisit(View.GONE);
							}

							// When subCode is 1, results go through addTagInfos and an empty reply
							// shows the empty panel; any other subCode appends with
							// addTagInfosOnly and always shows the result panel.
							if (msg.arg2 == 1) {
								if (!infos.isEmpty()) {
									for (TalkLabelInfo i : infos) {
										// Each shown id is recorded so the next page request
										// excludes it.
										mEndId.append(i.getId()).append(",");
									}
									mResultAdapter.addTagInfos(infos);
									findViewById(R.id.ll_result).setVisibility(View.VISIBLE);
									findViewById(R.id.ll_empty).setVisibility(View.GONE);
								} else {
									findViewById(R.id.ll_result).setVisibility(View.GONE);
									findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
								}
							} else {
								for (TalkLabelInfo i : infos) {
									mEndId.append(i.getId()).append(",");
								}
								mResultAdapter.addTagInfosOnly(infos);
								findViewById(R.id.ll_result).setVisibility(View.VISIBLE);
								findViewById(R.id.ll_empty).setVisibility(View.GONE);
							}
						}

						// hot labels
						if (msg.arg1 == 5073) {
							List<TalkLabelInfo> infos = (List<TalkLabelInfo>) msg.obj;
							mHotAdapter.addTagInfos(infos);
							// The history header, divider and list are hidden only once the hot
							// labels have arrived and no history was loaded.
							if (mHistoryInfos.isEmpty()) {
								mTvHistoryNotice.setVisibility(View.GONE);
								mDivViewNearest.setVisibility(View.GONE);
								mLvHistory.setVisibility(View.GONE);
							}
						}
						break;
					// request failed
					case 52102:
						showToast((String) msg.obj);
						break;
				}
			}
		};
	}

	private void showToast(String txt) {
		XiehouApplication.getInstance().showToast(txt);
	}

	private void initUI() {
		mTvSearch = findViewById(R.id.btn_talk_tag_search);
		mTvSearch.setOnClickListener(this);
		mEtSearch = findViewById(R.id.et_talk_search_tag);

		mTvHotNotice = findViewById(R.id.tv_talk_hot_tag);
		mTvHistoryNotice = findViewById(R.id.tv_talk_nearest_search);

		mDivViewNearest = findViewById(R.id.div_view_nearest);
		mResultDivView = findViewById(R.id.div_view_result);

		findViewById(R.id.empty_btn).setOnClickListener(this);

		mEtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the text empties the results and turns the button into cancel, which
				// closes the screen in onClick.
				if (s.length() == 0) {
					// 显示取消
					mTvSearch.setText(R.string.cancel);

					mResultAdapter.clearTagInfos();

					findViewById(R.id.ll_empty).setVisibility(View.GONE);
					findViewById(R.id.ll_result).setVisibility(View.VISIBLE);
					mLvResult.setFootViewVisit(View.GONE);

				} else {
					// 显示搜索
					mTvSearch.setText(R.string.search);
					// Every edit restarts from page 1 with no exclusions, so each keystroke sends
					// a new search request.
					pageIndex = 1;
					mEndId.setLength(0);
					doSearchAction();

				}
			}
		});

		mLvHot = findViewById(R.id.lv_talk_tag);
		mLvHistory = findViewById(R.id.lv_nearest_talk_tag);
		mLvResult = findViewById(R.id.lv_talk_search_result);

		mHistoryAdapter = new TalkTagAdapter(TalkSearchTagActivity.this);
		mHotAdapter = new TalkTagAdapter(TalkSearchTagActivity.this);
		mResultAdapter = new TalkTagAdapter(TalkSearchTagActivity.this);

		mLvHistory.setAdapter(mHistoryAdapter);
		mLvHot.setAdapter(mHotAdapter);
		mLvResult.setAdapter(mResultAdapter);

		mLvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// 跳转到话题界面
				jumpToTag(mHotAdapter.getItem(index).getId(), mHotAdapter.getItem(index).getLabelName());
			}
		});
		mLvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// 跳转到话题界面
				jumpToTag(mHistoryInfos.get(index).getLabelId(), mHistoryInfos.get(index).getLabelName());
			}
		});

		mLvHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				showDelete(position);
				return true;
			}
        });

		mLvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// 跳转到话题界面
				save(mResultAdapter.getItem(index-1));
				// Positions from the result list are one higher than adapter indices, so index 1
				// is adapter item 0.
				jumpToTag(mResultAdapter.getItem(index-1).getId(), mResultAdapter.getItem(index-1).getLabelName());
			}
		});

		mHistoryAdapter.addTagInfos(mHistoryInfos);

		// 初始化上拉加载Loading
		mLvResult.addFootView();
		mLvResult.setFootLoading();
		mLvResult.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Loads the next page once scrolling stops past the second row with the last
					// visible row near the end; with 20 results the last visible position must be
					// 19 or more.
					if (mLvResult.getFirstVisiblePosition() > 1 && mLvResult.getLastVisiblePosition() > mResultAdapter.getCount() - 2) {
						if (mNeedNextPage) {
							mLvResult.setFootLoading();
							pageIndex++;
							doSearchAction();
						}
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mLvResult.setFistitemIndex(firstVisibleItem);
			}
		});
	}

	/**
	 * The dialog is created once and reused; each call binds the confirm button to the tapped
	 * position.
	 */
	private void showDelete(final int position) {
		if (mCommDialog == null)
			mCommDialog = new CommDialog(this);
		mCommDialog.showDialogComm(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCommDialog.dismiss();

				deleteHistory(position);
			}
		}, null, "确定要删除？", this.getString(R.string.confirm), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCommDialog.dismiss();
			}
		}, this.getString(R.string.cancel));
	}

	private void deleteHistory(int position) {
		// Removes the same index from the list and the adapter, then rewrites storage so the
		// deletion persists.
		mHistoryInfos.remove(position);
		mHistoryAdapter.deleteOneObject(position);
		saveAllText();
	}

	private void jumpToTag(int tagid, String tagName) {
		Intent intent = new Intent(this, TalkTopicActivity.class);
		intent.putExtra("talk_tag_id", tagid);
		intent.putExtra("talk_tag_name", tagName);
		startActivity(intent);
	}

	/**
	 * 获取热门词列表
	 */
	private void getHotLabel() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		// The hot-label request excludes nothing and uses the search box text as its keyword.
		map.put("exceptIds", "0");
		map.put("keyword", mEtSearch.getText().toString());
		TalkOperation operation = new TalkOperation(this, this, "https://api.example/call.do?cmd=dongtai46.likeLabel");
		operation.requestNewActions(5073, map);
	}

	private void doSearchAction() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("exceptIds", mEndId.toString());
		map.put("keyword", mEtSearch.getText().toString());
		TalkOperation operation = new TalkOperation(this, this, "https://api.example/call.do?cmd=dongtai46.likeLabel");
		// Uses the search code 5068, which the handler matches to treat the reply as results, and
		// passes pageIndex for paging.
		operation.requestNewActionsWithPageIndex(5068, map, pageIndex);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(0, R.anim.out_bottom);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_talk_tag_search:
				String searchTxt = mEtSearch.getText().toString();
				// A blank box finishes the screen with the slide-out animation instead of
				// searching.
				if (StringUtils.isBlank(searchTxt)) {
					finish();
					this.overridePendingTransition(0, R.anim.out_bottom);

				} else {
					Commtool.closeKeybord(this, mEtSearch);

					findViewById(R.id.sv_talk_search).setVisibility(View.GONE);
					findViewById(R.id.lv_tag_search_result).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_result).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_empty).setVisibility(View.GONE);
					// Starts a fresh search, so earlier exclusions and shown results are dropped
					// first.
					mEndId.setLength(0);
					mResultAdapter.clearTagInfos();
					doSearchAction();
				}
				break;
			case R.id.empty_btn:
				// Opens the creation screen with the typed text as its tag and a flag marking that
				// it came from search, then closes this screen.
				Intent intent = new Intent(this, TalkCreateWithImgActivity.class);
				intent.putExtra("talk_create_from_search", true);
				intent.putExtra("talk_select_tag", mEtSearch.getText().toString());
				startActivity(intent);
				finish();
				break;
		}
	}

	@Override
	public void despatch(Object data, Object otherMsg, Object otherMsg2, int code, int subCode, int extra) {
		// Each reply becomes a 52101 Message, so list and view updates run in mHandler instead of
		// inside the callback.
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = 52101;
			Bundle bundle = new Bundle();

			bundle.putSerializable("other_msg", (Serializable) otherMsg);
			bundle.putSerializable("other2_msg", (Serializable) otherMsg2);
			msg.setData(bundle);
			msg.arg1 = code;
			msg.arg2 = subCode;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void handleErrorInfo(String errorMsg, int errorCode, int subCode) {
		if (mHandler != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("error_msg", errorMsg);
			bundle.putInt("error_code", errorCode);
			msg.what = 52102;
			// The error text travels in obj as well, because the handler's failure case shows obj
			// as a toast.
			msg.obj = errorMsg;
			msg.arg1 = errorCode;
			msg.arg2 = subCode;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
}
