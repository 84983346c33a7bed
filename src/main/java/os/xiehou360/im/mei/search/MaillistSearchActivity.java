/*
 * Searches a list of MailInformation entries from the "info" extra and lets the user send a follow
 * request for a listed person. The MailListAdapter reports a tap on add through sendAddConcer,
 * which issues a ContactsRequest. Its reply arrives through despatch or handleErrorInfo and is
 * forwarded as a message to mHandler. On success the handler updates the person's relation in both
 * lists, stores the friend in the local database and broadcasts the new contact; on error it shows
 * the message as a toast.
 */
package os.xiehou360.im.mei.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.ContactsRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.ISearch;
import com.cn.nortenex.andengine.model.MailInformation;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.FriendDao;
import os.xiehou360.im.mei.interfaces.ItrAddContactByMail;
import os.xiehou360.im.mei.widget.MailListAdapter;

public class MaillistSearchActivity extends SearchBaseActivity implements
		HttpMsg, ItrAddContactByMail {

	private List<MailInformation> mList;
	private List<MailInformation> mSearchedData;
	private MailListAdapter mAdapter;
	private String mailMsg;
	private FriendDao mDao;
	/**
	 * Separate from the base class's handler; here its 52101 and 52102 codes mean request success
	 * and request failure, not search results.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mList = (List<MailInformation>) getIntent().getSerializableExtra("info");
		mailMsg = getIntent().getStringExtra("other_msg");
		TAG = "MaillistSearchActivity";
		if (mList == null) {
			Log.v(TAG, "处理数据为空");
			XiehouApplication.getInstance().showToast("需要处理数据为空");
			finish();
		} else {
			mSearchedData = new ArrayList<MailInformation>();
			mDao = new FriendDao(XiehouApplication.getInstance().getSqliteInstance());
			initBase();
			// mHandler is needed only once an add request answers, which can only follow a tap
			// made after onCreate, so creating it last is enough.
			initHandler();
		}
	}

	private void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 52101:
					if (msg.obj != null && msg.obj instanceof UserInfo) {
						UserInfo info = (UserInfo) msg.obj;
						//修改mList中的关系
						for (int i=0;i<mList.size();i++){
							MailInformation mailInformation = mList.get(i);
							if (mailInformation.uid != null && mailInformation.uid.equals(info.getUid())){
								mailInformation.relation = info.getRelation();
								break;
							}
						}
						//修改mSearchedData中关系
						for (int i=0;i<mSearchedData.size(); i++){
							MailInformation information = mSearchedData.get(i);
							if (information.uid != null && information.uid.equals(info.getUid())){
								information.relation = info.getRelation();
								mAdapter.notifyDataSetChanged();
								break;
							}
						}
						mDao.insertFriend(info);
						// The returned UserInfo is broadcast under this action after it has been
						// saved locally.
						Intent intent = new Intent("com.xiehou.maillist.add.concer");
						intent.putExtra("info", info);
						sendBroadcast(intent);
					}
					break;
				case 52102:
					XiehouApplication.getInstance()
							.showToast((String) msg.obj);
					break;
				}
			}
			
		};
	}

	@Override
	protected void setAdapter(ListView listView) {
		mAdapter = new MailListAdapter(this,mSearchedData);
		mAdapter.setMaillist(true);
		mAdapter.setMailMsg(mailMsg);
		mAdapter.setListener(this);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void notifyDataSetChange() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected List<ISearch> rtInData() {
		List<ISearch> inData = new ArrayList<ISearch>();
		inData.addAll(mList);
		return inData;
	}

	@Override
	protected int searchedDataLength() {
		return mSearchedData.size();
	}

	@Override
	protected void addSearchData(ISearch data, boolean matchLianaiNum,
			String searchText) {
		MailInformation info = (MailInformation) data;
		mSearchedData.add(info);
	}

	@Override
	protected void clearSearchData() {
		mSearchedData.clear();
	}

	@Override
	public void sendAddConcer(MailInformation information) {
		if (information != null && information.uid != null){
			// Request type 15 is passed to the ContactsRequest, with this activity as both context
			// and reply listener; entries with no uid send nothing.
			ContactsRequest request = new ContactsRequest(this, this,
					15);
			request.requestAddRecommendConcer(
					SharedPreEditor.getUserInfo(this, "Uid"),
					information.uid,
					SharedPreEditor.getUserInfo(this, "loginCode"));
			}
	}

	@Override
	public void despatch(Object result1, Object result2, Object result3,
			int type, int page, int count) {
		Message msg = new Message();
		msg.what = 52101;
		msg.obj = result1;
		msg.arg1 = type;
		msg.arg2 = page;
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String error_msg, int error_code,int type) {
		Message msg= new Message();
			msg.obj=error_msg;
			msg.what=52102;
			mHandler.sendMessage(msg);
	}
}
