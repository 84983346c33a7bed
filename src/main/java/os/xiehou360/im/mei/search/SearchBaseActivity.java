/*
 * Base screen for searching in-memory lists as the user types. A subclass prepares its source list
 * in onCreate and then calls initBase, which reads that list once through rtInData and lets the
 * subclass attach its adapter. Each text change starts a MyThread that tests every item with
 * matchThisPerson off the main thread and posts the matches to mHandler. The handler adds them
 * through addSearchData and refreshes, or else shows the empty view. A change while a search runs
 * stops that search, and the next message the handler processes starts a fresh one with the latest
 * text.
 */
package os.xiehou360.im.mei.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.factory.ISearch;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;

public abstract class SearchBaseActivity extends BaseActivity {
	// 重要数据
	protected String TAG;
	private List<ISearch> inData;
	/**
	 * Set when the text changes while a search is still running; the handler checks it after every
	 * message and restarts the search with searchText.
	 */
	private boolean hasNewMsg = false;

	// view
	private ImageView deleteInput;
	private TextView searchBtn;
	private EditText searchInfoEdit;
	private TextView nothingTV; // 当搜索不到想要的数据时出现
	private String searchText;
	private LinearLayout listFL;
	private ListView listView;

	// 辅助
	private TextWatcher mTextWatcher;
	private MyThread mThread;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_edit);
	}

	protected void initBase() {
		// initData must run before initView, because initView registers mTextWatcher, which
		// initData creates.
		initData();
		initView();
		initHandler();
	}

	private void initView() {
		searchBtn = (TextView) findViewById(R.id.contacts_search);
		searchInfoEdit = (EditText) findViewById(R.id.contacts_et_search);
		listFL = (LinearLayout) findViewById(R.id.search_fl_content);
		listFL.setVisibility(View.GONE);
		// A tag of true means the result panel is hidden and must be shown by the next result
		// message, which then sets the tag to false.
		listFL.setTag(true);
		listView = (ListView) findViewById(R.id.search_list);

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Result code 1200 is also what the back key returns, so this button closes
					// the screen the same way.
					setResult(1200);
					SearchBaseActivity.this.finish();
			}
		});

		searchInfoEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		searchInfoEdit.addTextChangedListener(mTextWatcher);

		nothingTV = (TextView) findViewById(R.id.search_empty);
		nothingTV.setVisibility(View.GONE);

		inData = rtInData();
		setAdapter(listView);
	}

	private void initData() {
		deleteInput = (ImageView) findViewById(R.id.contacts_search_delete);
		deleteInput.setVisibility(View.GONE);
		deleteInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchInfoEdit.setText("");
				listFL.setVisibility(View.GONE);
				listFL.setTag(true);
			}
		});

		mTextWatcher = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				String searchText = searchInfoEdit.getText().toString();
				int num = searchText.length();
				if (num == 0) {
					listFL.setVisibility(View.GONE);
					deleteInput.setVisibility(View.GONE);
					listFL.setTag(true);
				} else {
					deleteInput.setVisibility(View.VISIBLE);
					searchBegin(searchText);
				}
			}
		};
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 52101:
					// Only the current search's matches are added, on this thread, before the refresh.
					if (msg.obj != mThread) {
						break;
					}
					MyThread done = (MyThread) msg.obj;
					for (int i = 0; i < done.found.size(); i++) {
						addSearchData(done.found.get(i), done.foundLianai.get(i), done.text);
					}
					boolean tag = (Boolean) listFL.getTag();
					if (tag) {
						listFL.setVisibility(View.VISIBLE);
						listFL.setTag(false);
					}
					listView.setVisibility(View.VISIBLE);
					notifyDataSetChange();
					nothingTV.setVisibility(View.GONE);
					break;
				case 52102:
					boolean tag1 = (Boolean) listFL.getTag();
					if (tag1) {
						listFL.setVisibility(View.VISIBLE);
						listFL.setTag(false);
					}
					listView.setVisibility(View.GONE);
					nothingTV.setVisibility(View.VISIBLE);
					break;
				}

				// 搜索中途输入有变化时，用最新的文本重新查询
				if (hasNewMsg) {
					clearSearchData();
					mThread = new MyThread();
					mThread.threadRunFlag = true;
					mThread.start();
					hasNewMsg = false;
				}
			}
		};
	}

	private class MyThread extends Thread {
		volatile boolean threadRunFlag;
		private final List<ISearch> found = new ArrayList<ISearch>();
		private final List<Boolean> foundLianai = new ArrayList<Boolean>();
		/**
		 * Captured on the main thread when the thread object is created, so later typing does not
		 * change the text this run searches for.
		 */
		private final String text = searchText;

		public void run() {
			super.run();
			if (inData != null) {
				for (int i = 0; i < inData.size(); i++) {
					ISearch info = inData.get(i);
					// A return above 0 is a match, and 2 marks the match type passed on as
					// matchLianaiNum; for example, rt 2 gives true and rt 1 gives false.
					int rt = info.matchThisPerson(text);
					if (rt > 0) {
						boolean z = rt == 2;
						// Matches are kept here and added to the subclass list the adapter
						// shows on the main thread.
						found.add(info);
						foundLianai.add(z);
					}
					// Checked after each item, so a stopped run quits early and posts 52109, which
					// the handler uses only to start a pending search.
					if (!threadRunFlag) {
						mHandler.sendEmptyMessage(52109);
						return;
					}
				}

				if (found.size() > 0) {
					mHandler.obtainMessage(52101, this).sendToTarget();
					threadRunFlag = false;
					return;
				} else {
					mHandler.sendEmptyMessage(52102);
					threadRunFlag = false;
					return;
				}
			} else {
				// A null source list is reported as no match.
				mHandler.sendEmptyMessage(52102);
			}
		}
	}

	private void searchBegin(String searchText) {
		this.searchText = searchText;
		// Example: typing "a" starts a run; typing "ab" before it ends stops that run and sets
		// hasNewMsg, and that run's last message makes the handler clear the results and search
		// "ab". While a restart is pending, further changes only update searchText.
		if (mThread != null && (mThread.threadRunFlag || hasNewMsg)) {
			mThread.threadRunFlag = false;
			mThread.interrupt();
			hasNewMsg = true;
		} else {
			clearSearchData();
			mThread = new MyThread();
			mThread.threadRunFlag = true;
			mThread.start();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(1200);
		super.onBackPressed();
	}
	/**
	 * 设置Adapter
	 */
	protected abstract void setAdapter(ListView listView);

	/**
	 * 刷新
	 */
	protected abstract void notifyDataSetChange();

	/**
	 * 传入需要查询的数据
	 */
	protected abstract List<ISearch> rtInData();

	/**
	 * 查询到的数据结果长度
	 */
	protected abstract int searchedDataLength();

	/**
	 * 添加查询到的数据
	 * 
	 * @param data需要查询的数据
	 * @param matchLianaiNum是否属于聚合号查询
	 * @param searchText
	 *            查询文本
	 */
	protected abstract void addSearchData(ISearch data, boolean matchLianaiNum,
			String searchText);

	/**
	 * 清空查询数据结果集
	 */
	protected abstract void clearSearchData();

}
