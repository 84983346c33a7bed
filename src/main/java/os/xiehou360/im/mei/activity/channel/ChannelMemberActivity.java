/*
 * Shows a paged member list for the channel passed in the intent extra "info", and lets the admin
 * role be taken from a member. getData sends request 6075 for the current page. ChannelRequest
 * reports back through despatch or handleErrorInfo, and both repost to the Handler, so the list,
 * header and footer are updated on the thread that created it. The page counter and the loading
 * flag are shared by refresh, footer click, scroll and the handler, which clears loading on every
 * message. removeAdminFromList asks for confirmation and then sends request 6076, whose reply
 * resets the stored member's idType.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.ChannelMember;
import com.cn.nortenex.andengine.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.ChannelMemberAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

public class ChannelMemberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpMsg, AbsListView.OnScrollListener
{
	private ChannelRequest channelRequest;

	private PullToRefreshListViewHead listView;

	private TextView network_wrong_tv;

	/**
	 * Created in initHandler and set to null in onDestroy, so callbacks that arrive later through
	 * despatch or handleErrorInfo are dropped.
	 */
	private Handler handler;
	/**
	 * One-based page of the current request; the handler overwrites it with the page read from
	 * arg1 of each 6075 reply.
	 */
	private int page = 1;
	/**
	 * True while a request is in flight, so refresh, footer click and scroll never start a second
	 * one.
	 */
	private boolean loading;

	private boolean hasMore = true;

	private ChannelInfo channelInfo;
	private List<ChannelMember> mData;
	private ChannelMemberAdapter mAdapter;
	private CommDialog commDialog;
	/**
	 * Member chosen in removeAdminFromList; the 6076 reply sets this object's idType, not that of
	 * the row that was clicked.
	 */
	private ChannelMember mChannelMember;

	/**
	 * Admin count from the latest 6075 reply, lowered by one after each demotion; it hides the
	 * edit button once it reaches zero.
	 */
	private int adminCount;

	private TextView member_title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_member);
		// getData and sendUpdateFollow both read the channel id from this object, so the extra
		// must be present.
		channelInfo = (ChannelInfo) getIntent().getSerializableExtra("info");
		findTitleView();
		listView = (PullToRefreshListViewHead) findViewById(R.id.list_view);
		network_wrong_tv = (TextView) findViewById(R.id.network_wrong_tv);
		title_right_tv.setVisibility(View.GONE);
		title_right_tv.setText(R.string.edit);
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		title_tv.setText("成员列表");
		View headView = LayoutInflater.from(this).inflate(R.layout.include_pulltofresh_channel_head, null);
		headView.findViewById(R.id.scrollimage).setVisibility(View.GONE);
		member_title_tv = (TextView) headView.findViewById(R.id.member_title_tv);
		listView.setHeadView(headView);
		listView.addFootView();
		listView.setFootLoading();
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setFootClick(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!loading && hasMore)
				{
					page++;
					getData();
					loading = true;
					listView.setFootLoading();
				}
			}
		});
		listView.setonRefreshListener(new PullToRefreshListViewHead.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				if (!loading)
				{
					// Refresh goes back to page 1 and leaves delete mode; if a load is already
					// running, the pull is closed at once instead.
					loading = true;
					page = 1;
					mAdapter.showDeleteButton(false);
					getData();
				}
				else
				{
					listView.onRefreshComplete();
				}
			}
		});
		mData = new ArrayList<ChannelMember>();
		mAdapter = new ChannelMemberAdapter(this, mData);
		listView.setAdapter(mAdapter);
		initHandler();
		// Shows the refresh indicator and fetches page 1 straight away, without waiting for a
		// pull.
		listView.fresh();
		getData();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_right_tv:
				// Edit puts the adapter into delete mode; the handler shows the button only for
				// idType 2 while admins exist.
				mAdapter.showDeleteButton(true);
				break;
			case R.id.title_left_tv:
				finish();
				break;
			default:
				break;
		}
	}

	private void initHandler()
	{
		handler = new Handler()
		{
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// Every message closes the pull header and frees loading, including codes that
				// match no case.
				listView.onRefreshComplete();
				loading = false;
				switch (msg.what)
				{
					case 6075:
						page = msg.arg1;
						int idType = msg.arg2;
						List<ChannelMember> list = (List<ChannelMember>) msg.obj;
						// other_msg carries the followed count and other2_msg the admin count,
						// both packed into the bundle by despatch.
						int followedCount = (Integer) msg.getData().getSerializable("other_msg");
						adminCount = (Integer) msg.getData().getSerializable("other2_msg");
						if (list != null && !list.isEmpty())
						{
							if (page == 1)
							{
								// Only page 1 sets the edit button and the header, and it clears
								// old rows so that a refresh replaces the list instead of
								// appending to it.
								title_right_tv.setVisibility(idType == 2 && adminCount > 0 ? View.VISIBLE : View.GONE);
								member_title_tv.setVisibility(View.VISIBLE);
								member_title_tv.setText("全部成员(" + followedCount +"人)");
								mData.clear();
							}
							mData.addAll(list);
							mAdapter.notifyDataSetChanged();
							// More pages are assumed while a reply has over 10 rows, but the
							// footer shows only from 15 rows; for example, 12 rows keep hasMore
							// true and hide the footer, so the next page comes from scrolling.
							hasMore = list.size() > 10;
							listView.setFootViewVisit(list.size() < 15 ? View.GONE : View.VISIBLE);
						}
						else
						{
							hasMore = false;
							listView.setFootViewVisit(View.GONE);
						}
						listView.setFootUnLoading();
						break;
					case 6076:
						XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
						// Demotion succeeded: the member is shown as ordinary and the admin count
						// drops; going from 1 to 0 hides the edit button.
						mChannelMember.setIdType(0);
						mAdapter.notifyDataSetChanged();
						title_right_tv.setVisibility(--adminCount <= 0 ? View.GONE : View.VISIBLE);
						break;
					case 100000:
						String errorStr = String.valueOf(msg.obj);
						XiehouApplication.getInstance().showToast(errorStr);
						// A failed later page lowers page again, so the next attempt asks for it again.
						// handleErrorInfo puts the request code (6075) in arg2.
						if (msg.arg2 == 6075 && page > 1)
						{
							page--;
						}
						listView.setFootUnLoading();
						break;
				}
			};
		};
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Position 0 is the header, so a last visible position of at least mData.size() means the
		// last row is on screen; paging also needs more than 10 rows loaded.
		if (!loading && scrollState == SCROLL_STATE_IDLE && listView.getLastVisiblePosition() >= mData.size() && mData.size() > 10)
		{
			if (!loading && hasMore)
			{
				page++;
				getData();
				loading = true;
				listView.setFootLoading();
			}
			else
			{
				listView.setFootViewVisit(View.GONE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Passes the first visible row to the list, which uses it for its pull header.
		listView.setFistitemIndex(firstVisibleItem);
	}

	public void removeAdminFromList(final ChannelMember member)
	{
		mChannelMember = member;
		commDialog = new CommDialog(ChannelMemberActivity.this);
		commDialog.showDialogComm(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				commDialog.dismiss();
				sendUpdateFollow(member);
			}
		}, 54, null, null);
	}

	private void sendUpdateFollow(ChannelMember member)
	{
		channelRequest = new ChannelRequest(this, this, 6076);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("channelId", channelInfo.getChannelId());
		map.put("tid", member.getUid());
		// idType 0 asks for the target to become an ordinary member, matching the setIdType(0)
		// made locally on success.
		map.put("idType", 0);
		channelRequest.sendRequest(map, 0, null);
	}

	private void getData()
	{
		// With nothing loaded and no network, this shows the error text and posts empty message
		// 100 a second later; message 100 matches no case but still ends the pull and clears
		// loading.
		if (mData.size() == 0 && !Commtool.isNetworkConnected(this))
		{
			network_wrong_tv.setVisibility(View.VISIBLE);
			member_title_tv.setVisibility(View.GONE);
			handler.sendEmptyMessageDelayed(100, 1000);
		}
		else
		{
			network_wrong_tv.setVisibility(View.GONE);
			channelRequest = new ChannelRequest(this, this, 6075);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", getMyUid());
			map.put("loginKey", getLoginKey());
			map.put("channelId", channelInfo.getChannelId());
			map.put("page", page);
			// The page number is also the second argument to sendRequest; the handler takes the
			// page back from arg1.
			channelRequest.sendRequest(map, page, null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Row 0 is the header view, so data rows are shifted by one.
		if(position != 0) {	
			ChannelMember member = mData.get(position - 1);
			Intent intent;
			// The user's own row opens the self profile; any other row opens another profile with
			// a UserInfo built from the member's fields.
			if (member.getUid().equals(getMyUid())) {
				intent = new Intent(ChannelMemberActivity.this, UserInfoSelfActivity.class);
			}
			else {
				intent = new Intent(ChannelMemberActivity.this, UserInfoOtherActivity.class);
				UserInfo userInfo = new UserInfo();
				userInfo.setUid(member.getUid());
				userInfo.setAge(member.getAge());
				userInfo.setHead(member.getHead());
				userInfo.setName(member.getName());
				userInfo.setVipLevel(member.getVipLevel());
				intent.putExtra("userInfo", userInfo);
			}
			startActivity(intent);
		}
	}

	// 网络处理

	@Override
	public void despatch(Object obj, Object other, Object other2, int what, int arg1, int arg2)
	{
		if (handler != null)
		{
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = obj;
			if (other != null)
			{
				// The bundle is attached only when other is non-null; the 6075 case reads both
				// keys from it.
				Bundle bundle = new Bundle();
				bundle.putSerializable("other_msg", (Serializable) other);
				bundle.putSerializable("other2_msg", (Serializable) other2);
				msg.setData(bundle);
			}
			msg.arg1 = arg1;
			msg.arg2 = arg2;

			handler.sendMessage(msg);
		}
	}

	@Override
	public void handleErrorInfo(String info, int what, int caseKey)
	{
		if (handler != null)
		{
			Message msg = Message.obtain();
			// All failures share code 100000, with what in arg1 and caseKey in arg2.
			msg.what = 100000;
			msg.obj = info;
			msg.arg1 = what;
			msg.arg2 = caseKey;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy()
	{
		if (handler != null)
		{
			// Drops pending messages, including the delayed message 100, before the handler
			// reference is cleared.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}
}
