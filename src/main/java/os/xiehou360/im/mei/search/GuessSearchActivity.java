/*
 * Works like the contacts search screen but over plain UserInfo records from the "info" extra,
 * shown through a RecentConerListAdapter with no tap handling here. The base class drives the
 * search; this class only supplies the source list through rtInData and collects matches in
 * mSearchedData.
 */
package os.xiehou360.im.mei.search;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.cn.nortenex.andengine.factory.ISearch;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import os.xiehou360.im.mei.adapter.RecentConerListAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;

public class GuessSearchActivity extends SearchBaseActivity {
	private List<UserInfo> mList;
	private List<UserInfo> mSearchedData;
	private RecentConerListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<UserInfo> data = (List<UserInfo>) getIntent().getSerializableExtra("info");
		TAG = "ContactsSearchActivity";
		if (data == null) {
			Log.v(TAG, "需要查询的数据为空");
			XiehouApplication.getInstance().showToast("需要处理数据为空");
			finish();
		} else {
			mSearchedData = new ArrayList<UserInfo>();
			mList = new LinkedList<UserInfo>();
			mList.addAll(data);
			initBase();
		}
	}

	@Override
	protected void notifyDataSetChange() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected List<ISearch> rtInData() {
		LinkedList<ISearch> in = new LinkedList<ISearch>();
		in.addAll(mList);
		return in;
	}

	@Override
	protected void setAdapter(ListView listView) {
		// The adapter holds mSearchedData itself, so results reach the screen by clearing and
		// adding to that list and then calling notifyDataSetChange.
		mAdapter = new RecentConerListAdapter(mSearchedData, this);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected int searchedDataLength() {
		return mSearchedData.size();
	}

	@Override
	protected void addSearchData(ISearch data, boolean matchLianaiNum, String searchText) {
		// The match-type flag and the search text are not kept for these plain records.
		UserInfo info = (UserInfo) data;
		mSearchedData.add(info);
	}

	@Override
	protected void clearSearchData() {
		mSearchedData.clear();
	}
}
