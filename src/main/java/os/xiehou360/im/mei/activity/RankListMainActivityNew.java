/*
 * Shows a ranking list with five tabs under a header of rotating daily pictures. The tab (mSelect,
 * 1 to 5) picks the adapter and the request. Tabs 1, 2 and 4 also have a subtype (mTab, 1 to 3)
 * chosen from a RankTypeSelectPop dropdown that reports back through callbackType. Each request
 * carries a what code. Answers come back through despathMsg, which drops those for a list no
 * longer shown and forwards the rest through mHandler to handleMsg, where pages are appended and
 * paging is decided. pageIndex and loading are shared by pull refresh, scroll-to-load and tab
 * switches: pageIndex goes up before each request and is reset to 0 to start a list over.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.entity.RankListRequest;
import com.cn.nortenex.andengine.model.PerdayPictureInfo;
import com.cn.nortenex.andengine.model.RankInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.RankFamousAdapter;
import os.xiehou360.im.mei.adapter.RankListNewLoveUAdapter;
import os.xiehou360.im.mei.adapter.RankListNewUAdapter;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.ScrollImage;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead2;

public class RankListMainActivityNew extends AlinBaseActivity implements
		RankTypeSelect {
	private ScrollImage mScrollImage;
	private PullToRefreshListViewHead2 mListView;
	private LinearLayout mGroup;
	private TextView mRButton1;
	private TextView mRButton2;
	private TextView mRButton3;
	private TextView mRButton4;
	private TextView mRButton5;
	private TextView[] rTvTypes;
	/**
	 * mSelect is the active tab, 1 to 5, taken first from the intent extra id. mSelectTmp holds
	 * the tab last switched to, so a second tap on the same tab opens the subtype dropdown instead
	 * of reloading.
	 */
	private int mSelect, mSelectTmp;
	/**
	 * Shared by mNewAdapter and mLoveAdapter, so clearing or appending here changes what both
	 * show; the famous tab keeps its rows inside its own adapter.
	 */
	private List<RankInfo> mData;
	private List<PerdayPictureInfo> mPictures;
	private View mHead;
	private RankListNewUAdapter mNewAdapter;
	private BaseAdapter mAdapter;
	private RankTypeSelectPop mRankTypeSelectPop;
	/**
	 * Subtype 1 to 3 chosen in the dropdown; for tabs 1, 2 and 4 it sets the request code mTab +
	 * 2400.
	 */
	private int mTab;
	private RankListNewLoveUAdapter mLoveAdapter;
	private RankFamousAdapter mFamousAdapter;
	/**
	 * Whether the last page looked full: more than 15 entries for the ranked lists, at least 10
	 * for the famous list. When false, scrolling to the end asks for nothing.
	 */
	private boolean mNeedGetNext = true;

	@Override
	protected void setContView() {
		setContentView(R.layout.activity_rank_list_top_new);
	}

	/**
	 * Tabs 1 and 2 reuse mNewAdapter with type 1 or 2, tab 5 reuses it with type 3, tab 3 uses
	 * mFamousAdapter and tab 4 mLoveAdapter. Any other value, such as 0 when the intent has no id,
	 * flags the activity to close.
	 */
	private void setAdaper() {
		if (mSelect >= 1 && mSelect <= 5) {
			if (mSelect < 3) {
				mNewAdapter.setType(mSelect);
				mAdapter = mNewAdapter;
			} else if (mSelect == 3) {
				mFamousAdapter.setMyUid(selfUid);
				mAdapter = mFamousAdapter;
			} else if (mSelect == 4) {
				mAdapter = mLoveAdapter;
			} else if (mSelect == 5) {
				mNewAdapter.setType(3);
				mAdapter = mNewAdapter;
			}
		} else {
			needCloseActivity = true;
		}

	}

	@Override
	protected void initData() {
		mTab = 1;
		pageIndex = 0;
		mData = new ArrayList<RankInfo>();
		mPictures = new ArrayList<PerdayPictureInfo>();
		mNewAdapter = new RankListNewUAdapter(this, mData, screenWidth);
		mLoveAdapter = new RankListNewLoveUAdapter(this, mData, screenWidth);
		mFamousAdapter = new RankFamousAdapter(this, screenWidth);
		mSelect = getIntent().getIntExtra("id", 0);

	}

	/**
	 * position is the 0-based tab index, mSelect - 1. Only indexes 0, 1 and 3, the tabs with a
	 * subtype dropdown, get the down arrow; the call ends by switching the adapter to match
	 * mSelect.
	 */
	private void setSctType(int position) {
		for (int i = 0; i < rTvTypes.length; i++) {
			if (position == i) {
				rTvTypes[i].setTextColor(Color.parseColor("#eb2312"));
				rTvTypes[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				if (i == 0 || i == 1 || i == 3) {
					rTvTypes[i].setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_rank_down, 0, 0, 0);
				}
			} else {
				rTvTypes[i].setTextColor(Color.parseColor("#666666"));
				rTvTypes[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				rTvTypes[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}

		setAdaper();
	}

	@Override
	protected void initView() {
		title_left_tv.setText(R.string.back);
		title_split.setVisibility(View.GONE);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText(R.string.rank_rule);
		title_right_tv.setOnClickListener(this);
		title_tv.setText("热榜");

		mGroup = (LinearLayout) findViewById(R.id.contacts_rg);
		mRButton1 = (TextView) findViewById(R.id.radiobutton_nvsheng);
		mRButton2 = (TextView) findViewById(R.id.radiobutton_caifu);
		mRButton3 = (TextView) findViewById(R.id.radiobutton_mingren);
		mRButton4 = (TextView) findViewById(R.id.radiobutton_enai);
		mRButton5 = (TextView) findViewById(R.id.radiobutton_haoli);

		rTvTypes = new TextView[] { mRButton1, mRButton2, mRButton3, mRButton4,
				mRButton5 };

		mRButton1.setText("魅力");
		mRButton2.setText("财富");
		mRButton3.setText("名人");
		mRButton4.setText("恩爱");
		mRButton5.setText("豪礼");

		mRButton1.setOnClickListener(this);
		mRButton2.setOnClickListener(this);
		mRButton3.setOnClickListener(this);
		mRButton4.setOnClickListener(this);
		mRButton5.setOnClickListener(this);

		mHead = LayoutInflater.from(this).inflate(
				R.layout.include_rank_main_head, null);
		mScrollImage = (ScrollImage) mHead.findViewById(R.id.scrollimage);
		mScrollImage.setWidth(this.screenWidth);
		mScrollImage.setHeight(this.screenWidth / 4);
		mScrollImage.setVisibility(View.GONE);
		mListView = (PullToRefreshListViewHead2) findViewById(R.id.pullToRefreshListView);
		mListView.setHeadView(mHead);
		mListView.addFootView();
		mListView.setFootLoading();
		mListView
				.setonRefreshListener(new PullToRefreshListViewHead2.OnRefreshListener() {
					public void onRefresh() {
						// A pull while a request runs is ignored; otherwise the counter restarts
						// at 0, so the next request asks for page 1.
						if (!loading) {
							pageIndex = 0;
							sendDataComm();
						}
					}
				});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& !loading) {
					// More is loaded only once the list has moved past its header and the last
					// page looked full.
					if (mListView.getFirstVisiblePosition() > 0
							&& mNeedGetNext) {
						// The threshold takes a third of mData's size, rounded up. With 31
						// entries, (31 + 2) / 3 - 2 = 9, so a last visible position of 10 or more
						// loads the next page.
						if (mSelect != 3 && mListView.getLastVisiblePosition() > ((mData
								.size() + 2) / 3) - 2) {
							if (mSelect < 3) {
								sendData(false);
							} else if (mSelect == 4) {
								sendData(false);
							} else if (mSelect == 5) {
								sendGiftData();
							}
						}
						// The famous tab counts its adapter's rows directly and loads once the
						// last visible position passes getCount() - 2.
						if (mSelect == 3
								&& mListView.getLastVisiblePosition() > mFamousAdapter
										.getCount() - 2) {
							sendFamousData();
						}
					}

				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.setFistitemIndex(firstVisibleItem);
			}
		});
		mListView.setAdapter(mAdapter);
		setAdaper();
		// mSelect - 1 turns the 1-based tab from the intent into an index into rTvTypes.
		setSctType(mSelect - 1);
		// Recording the start tab makes a first tap on it open the dropdown rather than reload.
		mSelectTmp = mSelect;

		getPerdayPicture();
	}

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case 1202:// 今日美图
			List<PerdayPictureInfo> perdayPictureInfos = (List<PerdayPictureInfo>) msg.obj;
			mPictures = perdayPictureInfos;
			mScrollImage.setFromRank(true);
			if (mPictures.isEmpty()) {
				mScrollImage.setVisibility(View.GONE);
			} else {
				mScrollImage.setVisibility(View.VISIBLE);

				// Rotation every 2000 ms starts only the first time a list is set; later answers
				// only replace the images.
				if (mScrollImage.getList() == null) {
					mScrollImage.setImageList(mPictures,
							R.drawable.good_default);
					mScrollImage.start(2000);
				} else {
					mScrollImage.setImageList(mPictures,
							R.drawable.good_default);
				}
			}
			break;
		case 5309:// 名人
			loading = false;
			mListView.onRefreshComplete();
			mListView.setFootViewVisit(View.GONE);
			List<RankInfo> infos = (List<RankInfo>) msg.obj;
			// arg1 is the page number; page 1 empties the famous adapter before its rows are
			// added.
			if (msg.arg1 == 1) {
				mFamousAdapter.clearData();
				setAdaper();
				mListView.setAdapter(mAdapter);
			}
			// Fewer than 10 rows marks the last page, which hides the footer and stops loading
			// more.
			if (infos.size() >= 10) {
				mListView.setFootViewVisit(View.VISIBLE);
				mNeedGetNext = true;
			} else {
				mListView.setFootViewVisit(View.GONE);
				mNeedGetNext = false;
			}
			if (!infos.isEmpty()) {
				mFamousAdapter.addRankInfos(infos);
			}
			break;
		case 52101:
			mListView.onRefreshComplete();
			mListView.setFootViewVisit(View.GONE);
			loading = false;
			int page = msg.arg1;
			// A first page replaces the list: mData is cleared and the adapter set again, since
			// the tab may have changed since the last page.
			if (page == 1) {
				mData.clear();
				setAdaper();
				mListView.setAdapter(mAdapter);
			}
			Object object = msg.obj;
			if (object != null && object instanceof List<?>) {
				List<RankInfo> data = (List<RankInfo>) object;
				if (data != null) {
					mData.addAll(data);
					// More than 15 entries keeps paging on; 15 or fewer ends it for this list.
					if (data.size() > 15) {
						mNeedGetNext = true;
						mListView.setFootViewVisit(View.VISIBLE);
					} else {
						mNeedGetNext = false;
						mListView.setFootViewVisit(View.GONE);
					}
				}
			}
			// Tabs 1, 2 and 5 show mData through mNewAdapter and tab 4 through mLoveAdapter. Tab 3
			// answers arrive as 5309, never here, so nothing is notified for it.
			if (mSelect >= 3 && mSelect != 5) {
				if (mSelect == 4) {
					mLoveAdapter.notifyDataSetChanged();
				}
			} else {
				mNewAdapter.notifyDataSetChanged();
			}
			mHandler.sendEmptyMessageDelayed(52109, 100);
			break;
		case 52102:
			mListView.onRefreshComplete();
			mListView.setFootViewVisit(View.GONE);
			loading = false;
			// An error ends the refresh and frees loading, so a pull or scroll can try again.
			showToast((String) msg.obj);
			mHandler.sendEmptyMessage(52109);
			break;
		case 52109:
			break;
		default:
			// Any other code also ends the refresh and frees loading, so the list is not left
			// marked as loading.
			mListView.onRefreshComplete();
			mListView.setFootViewVisit(View.GONE);
			loading = false;
			break;
		}
	}

	@Override
	protected void clickHandle(View v) {
		switch (v.getId()) {
		case R.id.title_right_tv:// 上榜规则：
			Intent intent = new Intent(this, GeneralWebViewActivity.class);
			// The rule page depends on the tab; an mSelect outside 1 to 5 opens the page with no
			// url extra.
			switch (mSelect) {
			case 1:
				intent.putExtra("url",
						"http://mob.example/mobile/helper/rankingList/rankingList5.html");
				break;
			case 2:
				intent.putExtra("url",
						"http://mob.example/mobile/helper/rankingList/rankingList4.html");
				break;
			case 3:
				intent.putExtra("url",
						"http://mob.example/mobile/helper/rankingList/rankingList3.html");
				break;
			case 4:
				intent.putExtra("url",
						"http://mob.example/mobile/helper/rankingList/rankingList2.html");
				break;
			case 5:
				intent.putExtra("url",
						"http://mob.example/mobile/helper/rankingList/rankingList6.html");
				break;
			default:
				break;
			}
			intent.putExtra("name", "上榜规则");
			startActivity(intent);
			break;
		case R.id.radiobutton_caifu:
			mSelect = 2;
			// A second tap on the current tab flips its arrow up and opens the subtype dropdown. A
			// tap on another tab switches to it with subtype 1 from page 1.
			if (mSelect == mSelectTmp) {
				mRButton2.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_rank_up, 0, 0, 0);
				showPopWin(mRButton2);
			} else {
				mSelectTmp = mSelect;
				setSctType(1);
				pageIndex = 0;
				mListView.fresh();
				mTab = 1;
				mListView.setSelection(0);
				sendDataComm();
			}
			break;

		case R.id.radiobutton_nvsheng:
			mSelect = 1;
			if (mSelect == mSelectTmp) {
				mRButton1.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_rank_up, 0, 0, 0);
				showPopWin(mRButton1);

			} else {
				mSelectTmp = mSelect;
				setSctType(0);
				pageIndex = 0;
				mListView.fresh();
				mTab = 1;
				mListView.setSelection(0);
				sendDataComm();
			}
			break;
		case R.id.radiobutton_mingren:
			mSelect = 3;
			// Tabs 3 and 5 have no subtypes, so a repeated tap does nothing. mTab is left as it is
			// here, and their requests do not use it.
			if (mSelect != mSelectTmp) {
				mSelectTmp = mSelect;
				setSctType(2);
				pageIndex = 0;
				mListView.fresh();
				mListView.setSelection(0);
				sendDataComm();
			}

			break;
		case R.id.radiobutton_enai:
			mSelect = 4;
			if (mSelect == mSelectTmp) {
				mRButton4.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_rank_up, 0, 0, 0);
				showPopWin(mRButton4);
			} else {
				mSelectTmp = mSelect;
				setSctType(3);
				pageIndex = 0;
				mTab = 1;
				mListView.fresh();
				mListView.setSelection(0);
				sendDataComm();
			}
			break;
		case R.id.radiobutton_haoli:
			mSelect = 5;
			if (mSelect != mSelectTmp) {
				mSelectTmp = mSelect;
				setSctType(4);
				pageIndex = 0;
				mListView.fresh();
				mListView.setSelection(0);
				sendDataComm();
			}

			break;

		default:
			break;
		}
	}

	private void showPopWin(final TextView view) {
		// The dropdown is built once and reused. It highlights mTab - 1 and relabels the three
		// choices for tabs 1, 2 and 4.
		if (mRankTypeSelectPop == null) {
			mRankTypeSelectPop = new RankTypeSelectPop(this, this);
		}
		mRankTypeSelectPop.setSelectType(mTab - 1);
		if (mSelect == 1) {
			String[] nvsheng = { "今日", "新秀", "女神" };
			mRankTypeSelectPop.setSctTypeShow(nvsheng);
		} else if (mSelect == 2) {
			String[] caifu = { "今日", "新贵", "财神" };
			mRankTypeSelectPop.setSctTypeShow(caifu);
		} else if (mSelect == 4) {
			String[] enai = { "今日", "新婚", "爱神" };
			mRankTypeSelectPop.setSctTypeShow(enai);
		}

		// The arrow turns back down however the dropdown is closed.
		mRankTypeSelectPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				view.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_rank_down, 0, 0, 0);
			}
		});

		mRankTypeSelectPop.showAsDropDown(view, 0, Commtool.dip2px(this, 2));
		mRankTypeSelectPop.update();

	}

	/**
	 * Every result except "今日美图" (1202) is rerouted to 52101 unless the 名人 tab (3) is active. A
	 * list asked for before the tab or its type changed is dropped: what and data2 name the list as
	 * sendData, sendGiftData and sendFamousData ask for it, and the list chosen now has its own request.
	 */
	@Override
	protected void despathMsg(Object object, Object object1, Object object2,
			int what, int data1, int data2) {
		// With tab 4 and subtype 2, only what 2402 with data2 3 passes. Gift answers for tab 5
		// share what 2401 with tab 1 subtype 1 and are told apart by data2, 4 against 1.
		if (what != 1202 && (what != (mSelect == 3 ? 5309 : mSelect == 5 ? 2401 : mTab + 2400)
				|| data2 != (mSelect == 3 ? 0 : mSelect > 3 ? mSelect - 1 : mSelect))) {
			return;
		}
		Message msg = new Message();
		msg.obj = object;
		if (mSelect == 3) {
			msg.what = what;
		} else {
			msg.what = 52101;
		}

		if (what == 1202) {
			msg.what = what;
		}

		// handleMsg reads arg1 as the page number, where 1 means start over.
		msg.arg1 = data1;
		msg.arg2 = data2;
		mHandler.sendMessage(msg);
	}

	/**
	 * 今日美图
	 */
	private void getPerdayPicture() {
		new MainPageOperation(this, this, 1202).getPerdayPicture(1, false);

	}

	@Override
	protected void sendFirstData() {
		mListView.fresh();
		// When the intent extra total is true, no request is made here. This also holds for a
		// subtype change, so the list waits for a pull refresh or a tab switch.
		if (!getIntent().getBooleanExtra("total", false)) {
			sendDataComm();
		}
	}

	private void sendDataComm() {
		// The list chosen now is asked for even while the last one loads; that one's answer is dropped.
		loading = false;
		// Tabs 1, 2 and 4 use sendData, tab 3 sendFamousData and tab 5 sendGiftData; each sets
		// loading again.
		if (mSelect < 3) {
			sendData(false);
		}
		if (mSelect == 3) {
			sendFamousData();
		} else if (mSelect == 4) {
			sendData(false);
		} else if (mSelect == 5) {
			sendGiftData();
		}

	}

	private void sendData(boolean changeSelect) {
		// Only one request runs at a time (but for a new choice's, which sendDataComm lets go). Ending
		// the refresh stops the pull header spinning while the call is ignored.
		if (loading) {
			mListView.onRefreshComplete();
			return;
		}
		// sctTab names the list in the request: 1 or 2 for tabs 1 and 2, 3 for tab 4. despathMsg
		// expects the same number back in data2.
		int sctTab = 0;
		if (mSelect < 3) {
			sctTab = mSelect;
		}
		if (mSelect == 4) {
			sctTab = 3;
		}
		loading = true;
		// Raising pageIndex before the call means that after a reset to 0 the first request asks
		// for page 1.
		pageIndex++;
		RankListRequest request = new RankListRequest(this, this,
				mTab + 2400);
		request.requestData(pageIndex, selfUid, sctTab, changeSelect);
	}

	private void sendFamousData() {
		if (loading) {
			mListView.onRefreshComplete();
			return;
		}
		loading = true;
		pageIndex++;
		// The famous list takes no subtype; despathMsg accepts its answers only as what 5309 with
		// data2 0.
		RankListRequest request = new RankListRequest(this, this, 5309);
		request.requestFamous(selfUid, pageIndex);
	}

	private void sendGiftData() {
		if (loading) {
			mListView.onRefreshComplete();
			return;
		}
		loading = true;
		pageIndex++;
		// The gift list always uses code 2401 and list 4, whatever mTab is.
		RankListRequest request = new RankListRequest(this, this, 2401);
		request.requestData(pageIndex, selfUid, 4, false);
	}

	@Override
	public void callbackType(int type) {
		// type is 1-based. A new mTab changes the request code, so answers for the old subtype are
		// dropped, and the reset pageIndex starts the new list at page 1.
		mRankTypeSelectPop.dismiss();
		mTab = type;
		pageIndex = 0;
		sendFirstData();
	}

}
