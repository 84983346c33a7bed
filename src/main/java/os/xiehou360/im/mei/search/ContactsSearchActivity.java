/*
 * Lets the user filter a list of user records passed in the "info" intent extra, then open or
 * return the chosen one. onCreate wraps each UserInfo in a UniqueUserInfo and hands the wrapped
 * list to the base class through rtInData. The base class's search thread feeds matches back
 * through clearSearchData and addSearchData into mSearchedData, which the GameShareAdapter
 * displays. When the "fromShare" extra is true a tap returns the user to the caller; otherwise it
 * opens that user's profile.
 */
package os.xiehou360.im.mei.search;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cn.nortenex.andengine.factory.ISearch;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.LinkedList;
import java.util.List;

import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.adapter.GameShareAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;

public class ContactsSearchActivity extends SearchBaseActivity {
	/**
	 * Wrapped copies of every passed-in user; the same wrapper objects end up in mSearchedData, so
	 * the flags that addSearchData sets change these entries too.
	 */
	private List<UniqueUserInfo> mList;
	private List<UniqueUserInfo> mSearchedData;
	private GameShareAdapter mAdapter;
	private boolean fromShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<UserInfo> data = 
				(List<UserInfo>) getIntent().getSerializableExtra("info");
		fromShare = getIntent().getBooleanExtra("fromShare",false);
		System.out.println("fromShare"+fromShare);
		TAG = "ContactsSearchActivity";
		// With no data, initBase never runs, so no views, adapter or search handler are set up
		// before finish.
		if (data == null) {
			Log.v(TAG, "需要查询的数据为空");
			XiehouApplication.getInstance().showToast("需要处理数据为空");
			finish();
		} else {
			mSearchedData = new LinkedList<UniqueUserInfo>();
			mList = new LinkedList<UniqueUserInfo>();
			UniqueUserInfo.copyList(data, mList);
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
		mAdapter = new GameShareAdapter(this);
		mAdapter.setData(mSearchedData, true);
		mAdapter.setNeedShowLianai(true);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
                      if(fromShare){
			System.out.println(fromShare);
			Intent itIntent = new Intent();
			// position is the row position, valid only while mSearchedData is not being cleared or
			// refilled by a search thread.
			itIntent.putExtra("userInfo", mSearchedData.get(position).mData);
			// When sharing, a tap hands the raw UserInfo back with result code 123456 and closes,
			// instead of opening the profile.
			setResult(123456, itIntent);
			finish();
                      }else{
			Intent it = new Intent(ContactsSearchActivity.this, UserInfoOtherActivity.class);
			it.putExtra("userInfo", mSearchedData.get(position).mData);
			startActivity(it);
                      }
			
		}
		});
	}

	@Override
	protected int searchedDataLength() {
		return mSearchedData.size();
	}

	@Override
	protected void addSearchData(ISearch data, boolean matchLianaiNum,
			String searchText) {
		UniqueUserInfo info = (UniqueUserInfo) data;
		info.matchLianaiNum = matchLianaiNum;
		info.uniqueNum = searchText;
		mSearchedData.add(info);
	}

	@Override
	protected void clearSearchData() {
		mSearchedData.clear();
	}
}
