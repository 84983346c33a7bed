/*
 * Shows the gifts received by the user named in the "uid" intent extra, in three tabs: newest and
 * ranking share a pull-to-refresh list, and "all" is a grid inside a pull-to-refresh scroll view.
 * Each request goes through GiftPropOperation with a type code (1605, 1606 or 1607). The reply
 * comes back through despatch, which posts a Message whose what is that code. The handler stores
 * the list, checks the matching tab and calls fresh to switch the visible view and adapter data.
 * Errors from handleErrorInfo arrive as what 100000 and show a toast.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.GiftPropOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Gift_Trade;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.GiftPropAdapter;
import os.xiehou360.im.mei.adapter.GiftReceiveAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.MyGridView;
import os.xiehou360.im.mei.widget.SendGiftDialog;
import os.xiehou360.im.mei.widget.UniqueRadioGroup;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class GiftReceiveActivity extends BaseActivity implements View.OnClickListener, HttpMsg_Gift_Trade {
	private Handler handler;

	/**
	 * gridview中adapter
	 */
	private GiftPropAdapter giftPropAdapter;
	/**
	 * listview中的adapter
	 */
	private GiftReceiveAdapter giftReceiveAdapter;
	/**
	 * User whose received gifts are listed; every getGiftReceive call sends this same value.
	 */
	private String uid;
	/**
	 * Created on the first grid tap and reused for later taps.
	 */
	private SendGiftDialog sendGiftDialog;

	private MyGridView gridview;
	private PullToFreshScrollView pulltofreshscrollview;
	private PullToRefreshListView listview;
	/**
	 * Inflated wrapper that holds gridview; initWidget places it in the scroll view as child index
	 * 1.
	 */
	private View view;

	/**
	 * Each reply replaces these lists rather than appending to them; an empty list makes a tab
	 * switch fetch that tab again.
	 */
	private List<GiftInfo> giftInfos_new = new ArrayList<GiftInfo>();// 最新
	private List<GiftInfo> giftInfos_all = new ArrayList<GiftInfo>();// 全部
	private List<GiftInfo> giftInfos_rank = new ArrayList<GiftInfo>();// 排行

	private UniqueRadioGroup gift_rb;
	// Set while a reply checks its tab, so the tab listener does not request the same data again.
	private boolean checkingFromReply;

	@Override
	protected void onDestroy() {
		// Drops pending replies so that a message arriving after destroy does not touch released
		// views.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_gift);
		uid = getIntent().getStringExtra("uid");
		findWidget();
		initWidget();
		initHandler();
		// Shows the list's refresh state while the first request, for the newest tab, is running.
		listview.fresh();
		getData(1605);
	}

	private void getData(int myType) {
		// myType comes back as the type argument of despatch and becomes msg.what, which selects
		// the handler case.
		GiftPropOperation giftPropOperation = new GiftPropOperation(getApplicationContext(), this, myType);
		giftPropOperation.getGiftReceive(uid);
	}

	private void hideLoading() {
		setUnloading();
	}

	private void initHandler() {

		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Every message, errors included, ends the loading state and both refresh
				// indicators, because the handler does not know which view started the request.
				hideLoading();
				pulltofreshscrollview.onRefreshComplete();
				listview.onRefreshComplete();
				switch (msg.what) {

				// 1605: 最新, 1606: 全部, 1607: 排行, 100000: 错误
				case 1605:
					List<GiftInfo> moreGiftInfos = (List<GiftInfo>) msg.obj;
					// The list adapter is not updated here; fresh(1) passes this list to it.
					giftInfos_new = moreGiftInfos;

					// Checking the tab also fires onCheckedChanged. That calls fresh() again, and
					// checkingFromReply keeps it from requesting data again when the list is empty.
					checkingFromReply = true;
					gift_rb.check(R.id.contacts_rb_1);
					checkingFromReply = false;
					fresh(1);

					break;

				case 1606:
					giftInfos_all = (List<GiftInfo>) msg.obj;
					// The grid adapter must be given the list here because fresh(2) only toggles
					// visibility.
					giftPropAdapter.setGiftInfos(giftInfos_all);
					giftPropAdapter.notifyDataSetChanged();
					checkingFromReply = true;
					gift_rb.check(R.id.contacts_rb_2);
					checkingFromReply = false;
					fresh(2);
					break;

				case 1607:
					List<GiftInfo> moreInfos = (List<GiftInfo>) msg.obj;
					giftInfos_rank = moreInfos;
					checkingFromReply = true;
					gift_rb.check(R.id.contacts_rb_3);
					checkingFromReply = false;
					fresh(3);
					break;

				case 100000:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;

				}

			};

		};

	}

	private void findWidget() {
		findTitleView();
		pulltofreshscrollview = (PullToFreshScrollView) findViewById(R.id.pulltofreshscrollview);
		gift_rb = (UniqueRadioGroup) findViewById(R.id.contracts_rg);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		view = ((LinearLayout) LayoutInflater.from(this).inflate(R.layout.include_gift_gridview, null));
		gridview = ((MyGridView) view.findViewById(R.id.gridview));
	}

	// 刷新类型
	private void fresh(int type) {
		switch (type) {
		case 1:
			pulltofreshscrollview.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			giftReceiveAdapter.setGiftInfos(giftInfos_new);
			giftReceiveAdapter.setType(type);
			giftReceiveAdapter.notifyDataSetChanged();
			break;
		case 2:
			pulltofreshscrollview.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			break;
		case 3:
			pulltofreshscrollview.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			giftReceiveAdapter.setGiftInfos(giftInfos_rank);
			giftReceiveAdapter.setType(type);
			giftReceiveAdapter.notifyDataSetChanged();
			break;
		}
	}

	private void initWidget() {
		listview.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull on the list repeats the request of the tab shown: adapter type 1 asks for
				// 1605, and any other type asks for 1607.
				if (giftReceiveAdapter.getType() == 1) {
					getData(1605);
				} else {
					getData(1607);
				}
			}
		});

		pulltofreshscrollview.setonRefreshListener(new PullToFreshScrollView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData(1606);
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (giftReceiveAdapter.getType() == 3) {
					// Only ranking rows open a profile. The row id is used as the index into
					// giftInfos_rank, and the bounds check stops header or footer rows from
					// indexing outside the list.
					int index = Integer.parseInt("" + id);
					if (giftInfos_rank != null && index >= 0 && index < giftInfos_rank.size()) {
						String uid = giftInfos_rank.get(index).getFromUid();
						// The sender is compared with the stored own uid to choose between the
						// own-profile and other-profile screens.
						String selfUid = SharedPreEditor.getUserInfo(GiftReceiveActivity.this, "Uid");
						if (uid.equals(selfUid)) {
							Intent it = new Intent(GiftReceiveActivity.this, UserInfoSelfActivity.class);
							startActivity(it);
							return;
						} else {
							Intent it = new Intent(GiftReceiveActivity.this, UserInfoOtherActivity.class);
							UserInfo userinfo = new UserInfo();
							userinfo.setUid(uid);
							it.putExtra("userInfo", userinfo);
							startActivity(it);
							return;
						}
					}
				}
			}
		});

		title_left_tv.setOnClickListener(this);
		gift_rb.setOnCheckedChangeListener(new UniqueRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(UniqueRadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.contacts_rb_1:
					fresh(1);
					// For example, on the first switch to tab 3, giftInfos_rank is empty and the
					// flag is false, so 1607 is requested. The reply checks rb_3 with the flag
					// set, so an empty reply does not start another request.
					if (giftInfos_new.size() == 0 && !checkingFromReply) {
						listview.fresh();
						getData(1605);
					}
					break;
				case R.id.contacts_rb_2:
					fresh(2);
					if (giftInfos_all.size() == 0 && !checkingFromReply) {
						pulltofreshscrollview.fresh();
						getData(1606);
					}
					break;
				case R.id.contacts_rb_3:
					fresh(3);
					if (giftInfos_rank.size() == 0 && !checkingFromReply) {
						listview.fresh();
						getData(1607);
					}
					break;
				}
			}
		});

		// Adds the grid wrapper to the scroll view, so the grid scrolls and refreshes with it.
		pulltofreshscrollview.addChild(view, 1);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Negative ids are skipped; any other id is used directly as the index into
				// giftInfos_all.
				if (id >= 0) {
					int i = (int) id;
					if (sendGiftDialog == null) {
						sendGiftDialog = new SendGiftDialog(GiftReceiveActivity.this);
					}

					sendGiftDialog.showGiftDialog(null, 4, giftInfos_all.get(i), 0, position, 0, false);
				}
			}
		});

		// The adapter starts with the empty "all" list; a 1606 reply replaces it through
		// setGiftInfos.
		giftPropAdapter = new GiftPropAdapter(
				screenWidth,
				getApplicationContext(),
				false,
				giftInfos_all,
				4);

		gridview.setAdapter(giftPropAdapter);
		// Starts in type 1 with the newest list, which matches the request made in onCreate.
		giftReceiveAdapter = new GiftReceiveAdapter(getApplicationContext(), giftInfos_new, 1);
		listview.setAdapter(giftReceiveAdapter);
	}

	/**
	 * Returns a listener that only closes sendGiftDialog.
	 */
	public View.OnClickListener sendGiftOnclick(final GiftInfo giftInfo) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendGiftDialog.dismiss();
			}
		};
	}

	/**
	 * Same behaviour as sendGiftOnclick: the listener only dismisses the shared dialog.
	 */
	public View.OnClickListener sendPropOnclick(final GiftInfo giftInfo) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendGiftDialog.dismiss();

			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		}
	}

	@Override
	public void handlerTradeError(Object drawQueue, int subWhat, int winSubForServAction, int arg1, int arg2) {

	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
		// Every callback is turned into a handler message so that list, adapter and tab updates
		// run on the main thread. type carries the request type that getData passed in, so it
		// selects the case in the handler.
		Message message = new Message();
		// The request type becomes what, so 1605, 1606 and 1607 reach their own handler cases.
		message.what = type;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = object;
		handler.sendMessage(message);

	}

	@Override
	public void despatch(int myMsg, int errType, int winSubForServAction, int serverKind) {

	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		Message message = new Message();
		// 100000 is kept apart from the request codes; the handler reads only obj, the error text,
		// for the toast.
		message.what = 100000;
		message.obj = err;
		message.arg1 = type;
		message.arg2 = code;
		handler.sendMessage(message);

	}

}
