/*
 * Shows a user's gifts in a pull-to-refresh list with three radio tabs, numbered 1 to 3, each
 * holding its own list, adapter and has-more flag. Tab switches, pull-downs and footer clicks
 * start GiftRank queries with the tab number and a page number. Results come back through despatch
 * or handleErrorInfo, which post a Message to mHandler. The handler clears the loading state, then
 * replaces the tab's list on SUCCESS or appends to it on MORE, as chosen by the step stored for
 * that tab in tabSteps. A page of exactly 20 items is taken to mean more pages exist, and it shows
 * the load-more footer.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.GiftRank;
import com.cn.nortenex.andengine.factory.HttpMsg_Rank;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.RankInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.GiftRankAdapter;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class GiftRankActivity extends Activity implements OnClickListener,
		HttpMsg_Rank {
	private RadioButton radiobutton_new, radiobutton_rank, radiobutton_all;
	private ImageButton title_left_imgbtn;
	private PullToRefreshListView pullToRefreshListView;
	private Button title_right_btn;
	private TextView title_text, more_tv;
	private ProgressBar progressBar;
	private RadioGroup rank_rg;// 排行 分组
	private Handler mHandler;
	private List<GiftInfo> rankGiftInfos;// 收到礼物排行榜
	private List<GiftInfo> recordGiftInfos;// 礼物记录
	private List<GiftInfo> packageGiftInfos; // 礼物的礼物包
	/**
	 * One adapter per tab, built on that tab's first SUCCESS and reused afterwards, so switching
	 * back to a loaded tab only swaps adapters.
	 */
	private GiftRankAdapter packagegAdapter; // 礼物
	private GiftRankAdapter recordGiftRankAdapter; // 礼物
	private GiftRankAdapter rankGiftRankAdapter; // 礼物

	private String uid; // 用户的uid
	private View foot;// 设置listview加载更多
	private boolean loading;// 是否在请求中
	private int step; // 刷新步骤
	private final int ERROR = 1; // 错误
	private final int SUCCESS = 2; // 刷新列表成功
	private final int MORE = 3; // 加载更多列表成功
	private boolean more_record, more_package, more_rank;// 是否还有记录

	/**
	 * Set by despatch from the result's tab number before the message is posted, and read by both
	 * setters, so it names the tab of the latest result to arrive.
	 */
	private int which = 1; // 判断是哪一个按钮
	/**
	 * Indexed by tab number 1 to 3. Each slot holds SUCCESS or MORE for the last request started
	 * on that tab, and despatch turns it into msg.what.
	 */
	private final int[] tabSteps = new int[4]; // 每个分组的刷新步骤

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.gift_rank);
		MobclickAgent.updateOnlineConfig(this);
		// The intent must carry a non-null uid, because initWidget calls uid.equals on it.
		uid = getIntent().getStringExtra("uid");
		// findWidget must run before initWidget, which wires listeners on these views and builds
		// the footer views that the handler later touches.
		findWidget();// 初始化控件
		initWidget();
		initHandler();
		// Marks a request as in flight, so a pull-down or footer click before the first result is
		// ignored.
		loading = true;

		step = tabSteps[1] = SUCCESS;
		// An empty placeholder adapter. The first SUCCESS for tab 1 builds recordGiftRankAdapter
		// and sets it in its place.
		pullToRefreshListView.setAdapter(new GiftRankAdapter(this,
				R.layout.gift_record_item, new ArrayList<GiftInfo>(), 1));
		pullToRefreshListView.setLastUpdatetime(Commtool.getCurrentdate());

		pullToRefreshListView.fresh();
		// Tab number 1 is passed so the result reaches despatch tagged for tab 1, and the query
		// asks for page 1.
		GiftRank giftRank = new GiftRank(this, this, 1, 1);
		giftRank.recordGiftPackageQuery(uid, 1);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findWidget() {
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		rank_rg = (RadioGroup) findViewById(R.id.rank_rg);
		radiobutton_new = (RadioButton) findViewById(R.id.radiobutton_new);
		radiobutton_rank = (RadioButton) findViewById(R.id.radiobutton_rank);
		radiobutton_all = (RadioButton) findViewById(R.id.radiobutton_all);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
	}

	private void initHandler() {
		// A Handler built with no looper binds to the creating thread's looper. Because
		// initHandler runs in onCreate, handleMessage runs on the main thread, where views may be
		// changed.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any outcome ends the request: the dialog, spinner and footer text are reset,
				// loading is cleared so new requests are accepted, and the pull header collapses.
				CommLoadingDialog.closeDialog();
				progressBar.setVisibility(View.GONE);
				loading = false;
				more_tv.setText("点击加载更多");
				pullToRefreshListView.onRefreshComplete();
				switch (msg.what) {
				case ERROR:
					// Only the ERROR and MORE branches re-enable the tab group.
					rank_rg.setEnabled(true);
					Commtool.messageBox(GiftRankActivity.this,
							String.valueOf(msg.obj));
					break;
				case SUCCESS:

					// The object handed to despatch is cast to a List of GiftInfo; any other type
					// fails here with a ClassCastException.
					List<GiftInfo> giftInfos = (List<GiftInfo>) msg.obj;
					setButtonSelectedOnfresh(giftInfos);

					break;
				case MORE:
					rank_rg.setEnabled(true);
					List<GiftInfo> moreGiftInfos = (List<GiftInfo>) msg.obj;
					setButtonSelectedOnloadingmore(moreGiftInfos);

					break;
				}
			}
		};
	}

	/**
	 * 请求结束的设置
	 */
	public void setButtonSelectedOnloadingmore(List<GiftInfo> giftInfos) {
		// Appends a page to the list of tab "which". For example, a list of 20 that gets a page of
		// 20 grows to 40, the footer stays visible, and the next click asks for page 40/20+1 = 3.
		switch (which) {
		case 1:
			// recordGiftInfos is already non-null here, because the footer is only offered after a
			// SUCCESS has stored the list.
			recordGiftInfos.addAll(giftInfos);
			recordGiftRankAdapter.setGiftInfos(recordGiftInfos);
			recordGiftRankAdapter.notifyDataSetChanged();
			// setChecked fires the group listener only when the checked state changes. If it does,
			// dataFresh(1, false) finds the list filled and only swaps the adapter and footer.
			radiobutton_new.setChecked(true);

			// Exactly 20 items means a full page, so another may follow. A page of 13 hides the
			// footer and clears more_record.
			if (giftInfos.size() == 20) {
				more_record = true;
				foot.setVisibility(View.VISIBLE);
			} else {
				more_record = false;
				foot.setVisibility(View.GONE);
			}
			break;
		case 2:
			rankGiftInfos.addAll(giftInfos);
			rankGiftRankAdapter.setGiftInfos(rankGiftInfos);
			rankGiftRankAdapter.notifyDataSetChanged();
			radiobutton_rank.setChecked(true);
			if (giftInfos.size() == 20) {
				more_rank = true;
				foot.setVisibility(View.VISIBLE);
			} else {
				more_rank = false;
				foot.setVisibility(View.GONE);
			}
			break;
		case 3:
			packageGiftInfos.addAll(giftInfos);
			packagegAdapter.setGiftInfos(packageGiftInfos);
			packagegAdapter.notifyDataSetChanged();
			radiobutton_all.setChecked(true);
			if (giftInfos.size() == 20) {
				more_package = true;
				foot.setVisibility(View.VISIBLE);
			} else {
				more_package = false;
				foot.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Refreshes whichever tab is checked and logs a "gift" analytics event carrying that tab's
	 * label. If no button is checked, nothing happens.
	 */
	private void whichIscheck(boolean isRefresh) {
		// 判断是哪个选中
		if (radiobutton_new.isChecked()) {
			dataFresh(1, isRefresh);
			HashMap<String, String> mHashMap = new HashMap<String, String>();
			mHashMap.put("礼物", "最新礼物");
			MobclickAgent.onEvent(this, "gift", mHashMap);
		} else if (radiobutton_rank.isChecked()) {
			dataFresh(2, isRefresh);
			HashMap<String, String> mHashMap = new HashMap<String, String>();
			mHashMap.put("礼物", "送礼榜");
			MobclickAgent.onEvent(this, "gift", mHashMap);
		} else if (radiobutton_all.isChecked()) {
			dataFresh(3, isRefresh);
			HashMap<String, String> mHashMap = new HashMap<String, String>();
			mHashMap.put("礼物", "所有礼包");
			MobclickAgent.onEvent(this, "gift", mHashMap);
		}

	}

	/**
	 * 重新加载数据
	 * 
	 * @param index
	 *            1为最新的礼物 2为送礼榜 3为所有的礼包
	 */
	public void dataFresh(int index, boolean isRefresh) {
		// A tab with no list yet, or a forced refresh, starts a page-1 query and marks the tab
		// SUCCESS so its result replaces the list. Otherwise the cached adapter is shown with no
		// request, and the footer follows the stored has-more flag. Any other index does nothing.
		switch (index) {
		case 1:
			pullToRefreshListView.setSelection(0);
			if (recordGiftInfos == null || isRefresh) {
				// Blocks pull-downs and footer clicks until the handler clears the flag.
				loading = true;
				step = tabSteps[1] = SUCCESS;
				pullToRefreshListView.fresh();
				GiftRank giftRank = new GiftRank(this, this, 1, 1);
				giftRank.recordGiftPackageQuery(uid, 1);
			} else {
				pullToRefreshListView.setAdapter(recordGiftRankAdapter);
				if (more_record) {
					foot.setVisibility(View.VISIBLE);
				} else {
					foot.setVisibility(View.GONE);
				}

			}
			break;
		case 2:
			pullToRefreshListView.setSelection(0);
			if (rankGiftInfos == null || isRefresh) {
				loading = true;
				step = tabSteps[2] = SUCCESS;
				pullToRefreshListView.fresh();
				GiftRank giftRank = new GiftRank(this, this, 2, 2);
				giftRank.sendGiftRankQuey(uid, 1);
			} else {
				pullToRefreshListView.setAdapter(rankGiftRankAdapter);
				if (more_rank) {
					foot.setVisibility(View.VISIBLE);
				} else {
					foot.setVisibility(View.GONE);
				}

			}
			break;
		case 3:
			pullToRefreshListView.setSelection(0);
			if (packageGiftInfos == null || isRefresh) {
				loading = true;
				step = tabSteps[3] = SUCCESS;
				pullToRefreshListView.fresh();
				GiftRank giftRank = new GiftRank(this, this, 3, 3);
				giftRank.sendGiftRankQuey(uid, 1);
			} else {
				pullToRefreshListView.setAdapter(packagegAdapter);
				if (more_package) {
					foot.setVisibility(View.VISIBLE);
				} else {
					foot.setVisibility(View.GONE);
				}

			}
			break;
		}
	}

	/**
	 * 下拉刷新的设置
	 */
	public void setButtonSelectedOnfresh(List<GiftInfo> giftInfos) {
		// Replaces the tab's list with a fresh result. On the first result the adapter is built
		// with a per-tab row layout and type and set on the list; later results update that
		// adapter in place.
		switch (which) {
		case 1:
			// The incoming list is kept by reference, so a later load-more appends into this same
			// list.
			recordGiftInfos = giftInfos;
			if (recordGiftRankAdapter == null) {
				recordGiftRankAdapter = new GiftRankAdapter(this,
						R.layout.gift_record_item, recordGiftInfos, 1);
				pullToRefreshListView.setAdapter(recordGiftRankAdapter);
			} else {
				recordGiftRankAdapter.setGiftInfos(recordGiftInfos);
				recordGiftRankAdapter.notifyDataSetChanged();

			}
			if (giftInfos.size() == 20) {
				more_record = true;
				foot.setVisibility(View.VISIBLE);
			} else {
				more_record = false;
				foot.setVisibility(View.GONE);
			}
			// The tab is checked only after its data is stored, so any dataFresh this triggers
			// sees a non-null list and sends no new query.
			radiobutton_new.setChecked(true);

			break;
		case 2:

			rankGiftInfos = giftInfos;
			if (rankGiftRankAdapter == null) {
				rankGiftRankAdapter = new GiftRankAdapter(this,
						R.layout.gift_rank_item, giftInfos, 2);
				pullToRefreshListView.setAdapter(rankGiftRankAdapter);
			} else {
				rankGiftRankAdapter.setGiftInfos(rankGiftInfos);
				rankGiftRankAdapter.notifyDataSetChanged();
			}
			if (giftInfos.size() == 20) {
				more_rank = true;
				foot.setVisibility(View.VISIBLE);
			} else {
				more_rank = false;
				foot.setVisibility(View.GONE);
			}

			radiobutton_rank.setChecked(true);
			break;
		case 3:
			packageGiftInfos = giftInfos;
			if (packagegAdapter == null) {
				packagegAdapter = new GiftRankAdapter(this,
						R.layout.gift_package_item, packageGiftInfos, 3);
				pullToRefreshListView.setAdapter(packagegAdapter);
			} else {
				packagegAdapter.setGiftInfos(packageGiftInfos);
				packagegAdapter.notifyDataSetChanged();
			}
			if (giftInfos.size() == 20) {
				more_package = true;
				foot.setVisibility(View.VISIBLE);
			} else {
				more_package = false;
				foot.setVisibility(View.GONE);
			}
			radiobutton_all.setChecked(true);
			break;
		}
	}

	private void initWidget() {
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(this);
		title_right_btn.setVisibility(View.GONE);
		// The title depends on whether uid equals the logged-in Uid read from SharedPreEditor.
		title_text.setText(uid.equals(SharedPreEditor.getUserInfo(this, "Uid")) ? "我收到的礼物"
				: "ta收到的礼物");
		// Switching tabs calls dataFresh with isRefresh false, so a tab that already has data is
		// shown without a request.
		rank_rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				pullToRefreshListView.setLastUpdatetime(Commtool
						.getCurrentdate());
				switch (checkedId) {
				case R.id.radiobutton_new:
					dataFresh(1, false);
					break;
				case R.id.radiobutton_rank:
					dataFresh(2, false);
					break;
				case R.id.radiobutton_all:
					dataFresh(3, false);
					break;
				}

			}
		});
		pullToRefreshListView
				.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						// Ignored while a request is in flight. Otherwise the checked tab is
						// refreshed from page 1.
						if (!loading) {
							pullToRefreshListView.setLastUpdatetime(Commtool
									.getCurrentdate());
							whichIscheck(true);
						}
					}
				});
		pullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Rows carry their GiftInfo as a view tag under the R.string.near_user
						// key. A row without a tag, or without a sender uid and name, does
						// nothing.
						GiftInfo giftInfo = (GiftInfo) view
								.getTag(R.string.near_user);
						if (giftInfo != null && giftInfo.getFromUid() != null
								&& giftInfo.getFromUsername() != null) {
							UserInfo userInfo = new UserInfo();

							userInfo.setImageUrl(giftInfo.getHeadImage());

							userInfo.setUserName(giftInfo.getFromUsername());
							// 添加距离
							userInfo.setDis(giftInfo.getDis() == null ? "0.0"
									: giftInfo.getDis());
							userInfo.setUid(giftInfo.getFromUid());
							// Your own profile opens MyInformationActivity with no extras. Anyone
							// else opens PersonalInfoActivity with the built UserInfo as userVO
							// and type 1.
							if (userInfo.getUid().equals(
									SharedPreEditor.getUserInfo(
											GiftRankActivity.this, "Uid"))) {
								Intent intent = new Intent(
										GiftRankActivity.this,
										MyInformationActivity.class);
								startActivity(intent);
							} else {

								Intent intent = new Intent(
										GiftRankActivity.this,
										PersonalInfoActivity.class);
								intent.putExtra("userVO", userInfo);
								intent.putExtra("type", 1);
								startActivity(intent);
							}

						}
					}
				});

		// The footer starts hidden and is added as a non-selectable footer. It appears only once a
		// tab receives a full page of 20.
		foot = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.list_footer, null, false);
		foot.setVisibility(View.GONE);
		more_tv = (TextView) foot.findViewById(R.id.more_tv);
		// Added here, before onCreate sets the first adapter; older Android versions accept
		// ListView footers only before an adapter is set.
		pullToRefreshListView.addFooterView(foot, null, false);
		progressBar = (ProgressBar) foot.findViewById(R.id.progressbar);
		View foot_ll = foot
				.findViewById(R.id.foot_ll);
		foot_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 加载更多
				if (loading)
					return;
				// Each branch below also marks its tab as MORE, so despatch posts that tab's
				// result as an append.
				step = MORE;
				progressBar.setVisibility(View.VISIBLE);
				more_tv.setText("正在载入...");
				loading = true;
				if (radiobutton_all.isChecked()) {
					tabSteps[3] = MORE;
					GiftRank giftRank = new GiftRank(GiftRankActivity.this,
							GiftRankActivity.this, 3, 3);
					// The next page comes from the count already held: 40 items gives 40/20+1 = 3.
					// The footer shows only after full pages, so the count is a multiple of 20
					// here.
					giftRank.recordGiftPackageQuery(uid,
							packageGiftInfos.size() / 20 + 1);
				} else if (radiobutton_new.isChecked()) {
					tabSteps[1] = MORE;
					GiftRank giftRank = new GiftRank(GiftRankActivity.this,
							GiftRankActivity.this, 1, 1);
					giftRank.sendGiftRankQuey(uid,
							recordGiftInfos.size() / 20 + 1);
				} else if (radiobutton_rank.isChecked()) {
					tabSteps[2] = MORE;
					GiftRank giftRank = new GiftRank(GiftRankActivity.this,
							GiftRankActivity.this, 2, 2);
					giftRank.getGiftTradeRecord(uid,
							rankGiftInfos.size() / 20 + 1);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Only the title's left button is registered with this listener, and it closes the
		// activity.
		switch (v.getId()) {
		// 标题左侧按钮
		case R.id.title_left_imgbtn:
			finish();
			break;

		}
	}

	@Override
	public void despatch(Object object, Object follow_object,
			Object fans_object) {
		// The caller passes the tab index (1, 2 or 3) in follow_object, and "which" routes the
		// result to that tab's list. The message kind comes from that tab's own step, so the
		// last request started for the tab decides whether the result replaces the list (SUCCESS)
		// or is appended to it (MORE).
		this.which = Integer.valueOf(String.valueOf(follow_object));
		Message msg = new Message();
		msg.obj = object;
		msg.what = tabSteps[which];
		mHandler.sendMessage(msg);

	}

	/**
	 * Errors pass through the same handler, so they also clear loading and show err in a message
	 * box. tabSteps is left unchanged, so the tab's next result still follows the kind of its last
	 * request.
	 */
	@Override
	public void handleErrorInfo(String err) {
		Message msg = new Message();
		msg.obj = err;
		msg.what = ERROR;
		mHandler.sendMessage(msg);
	}

	@Override
	public void despatchMyrank(List<RankInfo> FrontInfos,
			List<RankInfo> BehindInfos, RankInfo myrInfo) {

	}

}
