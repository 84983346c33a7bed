/*
 * Drives a points-mall list screen with three sort tabs (sales, price, new) that share one list
 * view and one adapter. A query is started through a Mall object; its callbacks (Goodlist,
 * Exchange, MallError and the bean callbacks) run off the UI thread and only post Messages to
 * mHandler, which touches the views. Each tab caches its own list and a "has more" flag, so
 * switching back to a tab redraws from the cache without a new query, while pull-to-refresh forces
 * page 1 again. The fields step, loading, which and moreWhich are shared between the click
 * handlers, the callbacks and the handler, and decide whether a reply replaces a list, is appended
 * to it, or is dropped. Exchanging a good goes through a confirm dialog, then a request, then a
 * success dialog, and the stored points balance is lowered on the device.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.Mall;
import com.cn.nortenex.andengine.entity.RealInfo;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.HttpMsg_Bean;
import com.cn.nortenex.andengine.factory.MallListener;
import com.cn.nortenex.andengine.model.GoodsInfo;
import com.branevia.imageview.loader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class MallActivity extends Activity implements MallListener, HttpMsg,
		IBroadcastReceiveListener, OnClickListener, HttpMsg_Bean {
	private PullToRefreshListView pullToRefreshListView;
	private GoodAdapter goodAdapter;
	View mall_topview;
	private RelativeLayout gift_tip_rl;
	private RadioGroup mall_rg;
	private ImageButton title_left_imgbtn;
	private Button title_right_btn;
	private TextView title_text, more_tv, balance_tv;
	UserconfigShareprefence userconfigShareprefence;
	private RadioButton radiobutton_new, radiobutton_price, radiobutton_sales;

	private View foot;
	/**
	 * Message codes posted to mHandler; SUCCESS and MORE double as values of step, so the step in
	 * effect when a reply arrives becomes its message code.
	 */
	private static final int ERROR = 1;
	private static final int SUCCESS = 2;
	private static final int MORE = 3;
	/**
	 * Either SUCCESS (next reply replaces the tab's list) or MORE (next reply is appended); it is
	 * set right before each query is started.
	 */
	private int step;
	/**
	 * loading is true while a list or exchange request is in flight and is cleared by every
	 * handled message; it blocks starting a second query. desc is the price sort order: true means
	 * high to low, false means low to high.
	 */
	private boolean loading, desc = true;
	private ProgressBar progressBar;
	private Handler mHandler;
	/**
	 * Per-tab caches: priceGoodsInfos holds the high-to-low price list and price_downGoodsInfos
	 * holds the low-to-high one. A null entry means that tab or order has not been loaded yet.
	 */
	List<GoodsInfo> priceGoodsInfos, price_downGoodsInfos, newGoodsInfos,
			salesGoodsInfos;
	/**
	 * Set when the last page received for that tab held exactly 10 items, the page size used here;
	 * it decides whether the "load more" footer shows when the tab is shown again.
	 */
	private boolean more_price, more_new, more_sale;

	/**
	 * which is the tab of the latest list reply (1 sales, 2 price, 3 new) and defaults to sales to
	 * match the first query; integral mirrors the stored points balance shown in balance_tv.
	 */
	private int which = 1, integral;
	/**
	 * Tab of the load-more request in flight, or 0 when none is pending.
	 */
	private int moreWhich;

	BaseReceiver baseReceiver;
	/**
	 * Handler code for a points/balance update coming from despatchBeanIntegral.
	 */
	private static final int BEAN = 6;

	/**
	 * 当Activity回到前台时候触发。
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
		// The stored balance is read again on each return to the foreground, so the label follows
		// any change written to the preference while another screen was showing.
		if (balance_tv != null && userconfigShareprefence != null) {
			integral = userconfigShareprefence.getIntValue("integral", 0);
			balance_tv.setText("积分余额:  " + integral);
		}
	}

	/**
	 * 当Activity不在前台时候触发。
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mall);
		MobclickAgent.updateOnlineConfig(this);
		userconfigShareprefence = new UserconfigShareprefence(this);
		integral = userconfigShareprefence.getIntValue("integral", 0);
		// Order matters: widgets must exist before initWidget wires them, and mHandler must exist
		// before any query below can deliver a reply.
		findWidget();
		initWidget();
		initHandler();
		baseReceiver = new BaseReceiver(this, this);
		String[] actions = { "cn.elderen.client.client.SELECT_BEAN" };
		baseReceiver.register(actions);
		// Adapter
		List<GoodsInfo> goodsInfos = new ArrayList<GoodsInfo>();
		// This adapter is local, so goodAdapter stays null; setButtonSelectedOnfresh builds and
		// installs the real adapter when the first reply arrives.
		GoodAdapter adapter = new GoodAdapter(goodsInfos);
		pullToRefreshListView.setAdapter(adapter);

		// 开始查询
		pullToRefreshListView.setLastUpdatetime(Commtool.getCurrentdate());
		// The first load is sales sorted by sold count descending, page 1; step = 2 (SUCCESS)
		// makes the reply replace the sales list, and which already defaults to 1.
		loading = true;
		step = 2;
		pullToRefreshListView.fresh();
		Mall mall = new Mall(this, this, 1, 1);
		mall.GoodsQuery(null, 1, SharedPreEditor.getUserInfo(this, "Uid"),
				"sold", "desc");

		// Pressing the price tab while it is already selected flips the price order instead of
		// reloading.
		radiobutton_price.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The order is only flipped on ACTION_DOWN, so one press flips it once and not
				// again on move or up.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 只实现down事件,up和move不用做处理
					if (radiobutton_price.isChecked()) {
						System.out.println("双击————————————————————————");
						if (desc) {
							// The low-to-high list has not been loaded yet, so it is queried; desc
							// is set to false before the reply comes back, which makes
							// setButtonSelectedOnfresh store the reply in price_downGoodsInfos.
							if (price_downGoodsInfos == null) {
								if (!loading) {
									loading = true;
									step = 2;
									radiobutton_price.setText("价格 ↑");
									pullToRefreshListView.fresh();
									foot.setVisibility(View.GONE);
									Mall mall = new Mall(MallActivity.this,
											MallActivity.this, 2, 1);
									mall.GoodsQuery(
											null,
											1,
											SharedPreEditor.getUserInfo(
													MallActivity.this, "Uid"),
											"price", "asc");
									desc = false;
								}
							} else if (!loading) {
								radiobutton_price.setText("价格 ↑");
								goodAdapter
										.setGoodsInfos(price_downGoodsInfos);
								goodAdapter.notifyDataSetChanged();
								desc = false;
							}
						} else {
							// Going back to high-to-low needs only the cached list, because the
							// price tab is first opened with desc true and that list is loaded
							// then.
							if (priceGoodsInfos != null && !loading) {
								radiobutton_price.setText("价格 ↓");
								goodAdapter.setGoodsInfos(priceGoodsInfos);
								goodAdapter.notifyDataSetChanged();
								desc = true;
							}
						}

					}
				}
				// Returning false lets the RadioButton handle the touch as usual, so checking the
				// tab still fires the group's change listener.
				return false;
			}
		});

		RealInfo realInfo = new RealInfo(this, this);
		realInfo.getDynamicNun(SharedPreEditor.getUserInfo(this, "Uid"));
	}

	/**
	 * mall_topview, which holds the balance label and gift tip, is inflated on its own so the
	 * adapter can return it as row 0 of the list.
	 */
	private void findWidget() {
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		mall_rg = (RadioGroup) findViewById(R.id.mall_rg);
		radiobutton_new = (RadioButton) findViewById(R.id.radiobutton_new);
		radiobutton_price = (RadioButton) findViewById(R.id.radiobutton_price);
		radiobutton_sales = (RadioButton) findViewById(R.id.radiobutton_sales);
		LayoutInflater mLayoutInflater = (LayoutInflater) MallActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mall_topview = mLayoutInflater.inflate(R.layout.mall_topview, null,
				false);
		balance_tv = (TextView) mall_topview.findViewById(R.id.balance_tv);
		gift_tip_rl = (RelativeLayout) mall_topview
				.findViewById(R.id.gift_tip_rl);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
	}

	private void initHandler() {
		// Runs on the UI thread. Every message first closes the loading dialog, hides the footer
		// spinner, clears loading and ends the pull-to-refresh animation, whatever its code.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				CommLoadingDialog.closeDialog();
				progressBar.setVisibility(View.GONE);
				loading = false;
				more_tv.setText("点击加载更多");
				pullToRefreshListView.onRefreshComplete();
				switch (msg.what) {
				case ERROR:
					// One known server error text is swapped for a friendlier message about not
					// having enough points; any other error is shown as it was received.
					if (String.valueOf(msg.obj).equals("没有足够金币")) {
						Commtool.messageBox(MallActivity.this, "当前的积分余额不足,不能兑换");
					} else {
						Commtool.messageBox(MallActivity.this,
								String.valueOf(msg.obj));
					}
					break;
				case SUCCESS:
					@SuppressWarnings("unchecked")
					List<GoodsInfo> goodInfos = (List<GoodsInfo>) msg.obj;
					setButtonSelectedOnfresh(goodInfos);
					break;
				case MORE:
					@SuppressWarnings("unchecked")
					List<GoodsInfo> moreGoodsInfos = (List<GoodsInfo>) msg.obj;
					setButtonSelectedOnloadingmore(moreGoodsInfos);
					break;
				// Exchange success. GoodPrice is parsed with Integer.valueOf, and the balance
				// stored on the device is lowered without going below zero.
				case 4:
					if (msg.obj != null && msg.obj instanceof GoodsInfo) {
						GoodsInfo goodsInfo = (GoodsInfo) msg.obj;
						// For example, a stored 150 and a price of 40 give 110; a stored 30 and a
						// price of 40 give 0.
						if (goodsInfo.getGoodPrice() != null) {
							// 先减少积分 ，在更新
							if (userconfigShareprefence.getIntValue("integral",
									0) < Integer
									.valueOf(goodsInfo.getGoodPrice())) {
								userconfigShareprefence.setValue_int(
										"integral", 0);
								integral = 0;
							} else {
								integral = userconfigShareprefence
										.getIntValue("integral", 0)
										- Integer.valueOf(goodsInfo
												.getGoodPrice());
								userconfigShareprefence.setValue_int(
										"integral", integral);
							}
						}
						balance_tv.setText("积分余额:  " + integral);
						// Type 2 opens the success dialog, which offers to go to the order page.
						ShowNotification(goodsInfo, 2);
					}
					break;

				// Code 5 (from despatch) has no case of its own but still runs the shared reset
				// steps above.
				case 5:
					break;

				// The bundle holds both integral and balance; both are written to the preferences
				// so other screens see them, and integral is also shown here.
				case BEAN:
					try {
						integral = msg.getData().getInt("integral");
						userconfigShareprefence.setValue_int("integral",
								integral);
						userconfigShareprefence.setValue_int("balance", msg
								.getData().getInt("balance"));
						balance_tv.setText("积分余额:  " + integral);

					} catch (Exception e) {
					}
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * Appends a load-more page to the cached list of the tab in which, then shows that list and
	 * refreshes the tab's has-more flag. The cache for that tab must already be loaded, because a
	 * load-more can only start from a tab that is showing a list.
	 */
	public void setButtonSelectedOnloadingmore(List<GoodsInfo> goodsInfos) {
		switch (which) {
		case 1:
			salesGoodsInfos.addAll(goodsInfos);
			goodAdapter.setGoodsInfos(salesGoodsInfos);
			goodAdapter.notifyDataSetChanged();
			// Checking the reply's tab again brings the radio group back to it; if it is already
			// checked the call changes nothing.
			radiobutton_sales.setChecked(true);
			// A full page of 10 means there may be more. For example, receiving 10 keeps the
			// footer shown, and receiving 7 hides it because the list has ended.
			if (goodsInfos.size() == 10) {
				more_sale = true;
				foot.setVisibility(View.VISIBLE);
			} else {
				more_sale = false;
				foot.setVisibility(View.GONE);
			}

			break;
		case 2:
			// desc picks which price cache the page belongs to, so the order must not be flipped
			// between starting a load-more and getting its reply.
			if (desc) {
				priceGoodsInfos.addAll(goodsInfos);
				goodAdapter.setGoodsInfos(priceGoodsInfos);
			} else {
				price_downGoodsInfos.addAll(goodsInfos);
				goodAdapter.setGoodsInfos(price_downGoodsInfos);
			}

			goodAdapter.notifyDataSetChanged();
			radiobutton_price.setChecked(true);
			if (goodsInfos.size() == 10) {
				more_price = true;
				foot.setVisibility(View.VISIBLE);
			} else {
				more_price = false;
				foot.setVisibility(View.GONE);
			}

			break;
		case 3:
			newGoodsInfos.addAll(goodsInfos);
			goodAdapter.setGoodsInfos(newGoodsInfos);
			goodAdapter.notifyDataSetChanged();
			radiobutton_new.setChecked(true);
			if (goodsInfos.size() == 10) {
				more_new = true;
				foot.setVisibility(View.VISIBLE);
			} else {
				more_new = false;
				foot.setVisibility(View.GONE);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Shows tab index (1 sales, 2 price, 3 new): with a cached list and isRefresh false it redraws
	 * from the cache and restores the footer from the tab's flag; otherwise it starts a page-1
	 * query with step SUCCESS.
	 */
	public void dataFresh(int index, boolean isRefresh) {
		switch (index) {
		case 1:
			// Scrolls back to the top so a newly shown list does not open at the old tab's scroll
			// position.
			pullToRefreshListView.setSelection(0);
			if (salesGoodsInfos != null && !isRefresh) {
				goodAdapter.setGoodsInfos(salesGoodsInfos);
				goodAdapter.notifyDataSetChanged();
				if (more_sale) {
					foot.setVisibility(View.VISIBLE);
				} else {
					foot.setVisibility(View.GONE);
				}
			} else {
				loading = true;
				step = 2;
				pullToRefreshListView.fresh();
				Mall mall = new Mall(this, this, 1, 1);
				mall.GoodsQuery(null, 1,
						SharedPreEditor.getUserInfo(this, "Uid"), "sold",
						"desc");
			}
			break;
		case 2:
			pullToRefreshListView.setSelection(0);
			// For the price tab, desc decides both which cache is checked and the sort direction
			// sent in a new query.
			if (desc) {
				if (priceGoodsInfos != null && !isRefresh) {
					goodAdapter.setGoodsInfos(priceGoodsInfos);
					goodAdapter.notifyDataSetChanged();
					if (more_price) {
						foot.setVisibility(View.VISIBLE);
					} else {
						foot.setVisibility(View.GONE);
					}
				} else {
					loading = true;
					step = 2;
					pullToRefreshListView.fresh();
					Mall mall = new Mall(this, this, 2, 1);
					mall.GoodsQuery(null, 1,
							SharedPreEditor.getUserInfo(this, "Uid"), "price",
							"desc");
				}
			} else {
				if (price_downGoodsInfos != null && !isRefresh) {
					goodAdapter.setGoodsInfos(price_downGoodsInfos);
					goodAdapter.notifyDataSetChanged();
					if (more_price) {
						foot.setVisibility(View.VISIBLE);
					} else {
						foot.setVisibility(View.GONE);
					}
				} else {
					loading = true;
					step = 2;
					pullToRefreshListView.fresh();
					Mall mall = new Mall(this, this, 2, 1);
					mall.GoodsQuery(null, 1,
							SharedPreEditor.getUserInfo(this, "Uid"), "price",
							"asc");
				}
			}

			break;
		case 3:
			pullToRefreshListView.setSelection(0);
			if (newGoodsInfos != null && !isRefresh) {
				goodAdapter.setGoodsInfos(newGoodsInfos);
				goodAdapter.notifyDataSetChanged();
				if (more_new) {
					foot.setVisibility(View.VISIBLE);
				} else {
					foot.setVisibility(View.GONE);
				}
			} else {
				loading = true;
				step = 2;
				pullToRefreshListView.fresh();
				// The new tab queries by creation date ascending; the load-more query in onClick
				// uses the same order, so its pages follow on.
				Mall mall = new Mall(this, this, 3, 1);
				mall.GoodsQuery(null, 1,
						SharedPreEditor.getUserInfo(this, "Uid"), "createDate",
						"asc");
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Replaces the list of tab which with a page-1 reply. The first time it runs, it creates
	 * goodAdapter and attaches it to the list view; after that it swaps the adapter's list.
	 */
	public void setButtonSelectedOnfresh(List<GoodsInfo> goodsInfos) {

		switch (which) {
		case 1:
			salesGoodsInfos = goodsInfos;
			if (goodAdapter == null) {
				goodAdapter = new GoodAdapter(salesGoodsInfos);
				pullToRefreshListView.setAdapter(goodAdapter);
			} else {
				goodAdapter.setGoodsInfos(salesGoodsInfos);
				goodAdapter.notifyDataSetChanged();
			}
			if (goodsInfos.size() == 10) {
				more_sale = true;
				foot.setVisibility(View.VISIBLE);
			} else {
				more_sale = false;
				foot.setVisibility(View.GONE);
			}
			radiobutton_sales.setChecked(true);
			break;
		case 2:
			// The reply is filed under the order desc shows at reply time; the touch handler sets
			// desc before its query returns, so the two match.
			if (desc) {
				priceGoodsInfos = goodsInfos;
			} else {
				price_downGoodsInfos = goodsInfos;
			}
			if (goodAdapter == null) {
				goodAdapter = new GoodAdapter(goodsInfos);
				pullToRefreshListView.setAdapter(goodAdapter);
			} else {
				goodAdapter.setGoodsInfos(goodsInfos);
				goodAdapter.notifyDataSetChanged();
			}
			if (goodsInfos.size() == 10) {
				more_price = true;
				foot.setVisibility(View.VISIBLE);
			} else {
				more_price = false;
				foot.setVisibility(View.GONE);
			}
			radiobutton_price.setChecked(true);
			break;
		case 3:
			newGoodsInfos = goodsInfos;
			if (goodAdapter == null) {
				goodAdapter = new GoodAdapter(newGoodsInfos);
				pullToRefreshListView.setAdapter(goodAdapter);
			} else {
				goodAdapter.setGoodsInfos(newGoodsInfos);
				goodAdapter.notifyDataSetChanged();
			}
			// A count below 10 on the first page means there is nothing more to load.
			if (newGoodsInfos.size() == 10) {
				more_new = true;
				foot.setVisibility(View.VISIBLE);
			} else {
				more_new = false;
				foot.setVisibility(View.GONE);
			}
			radiobutton_new.setChecked(true);
			break;

		default:
			break;
		}

	}

	/**
	 * Sets labels and listeners, builds the "load more" footer, and ties tab changes to dataFresh.
	 */
	private void initWidget() {
		title_right_btn.setOnClickListener(this);
		title_right_btn.setText("订单管理");
		title_text.setText("积分商城");
		radiobutton_new.setText("新品");
		radiobutton_price.setText("价格 ↓");
		radiobutton_sales.setText("销量");
		balance_tv.setText("积分余额:  " + integral);
		gift_tip_rl.setOnClickListener(this);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(this);
		pullToRefreshListView
				.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull while a request is in flight is ignored; otherwise the selected
						// tab is reloaded from page 1 because isRefresh is true.
						if (!loading) {
							pullToRefreshListView
									.setLastUpdatetime(Commtool.getCurrentdate());
							whichIscheck(true);
						}
					}
				});
		pullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row's GoodsInfo is read from the tag that getView sets; the balance
						// header row has no such tag, so tapping it does nothing here.
						GoodsInfo goodsInfo = (GoodsInfo) view
								.getTag(R.string.near_user);
						if (goodsInfo != null) {
							Map<String, String> good = new HashMap<String, String>();
							good.put("goods", goodsInfo.getGoodName());
							MobclickAgent.onEvent(MallActivity.this,
									"shop_products", good); // 简单统计
							Intent it = new Intent(MallActivity.this,
									GoodInfoActivity.class);
							it.putExtra("goodinfo", goodsInfo);
							startActivity(it);
						}
					}
				});

		LayoutInflater mLayoutInflater = (LayoutInflater) MallActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer starts hidden and is shown only after a tab receives a full page of 10.
		foot = mLayoutInflater.inflate(R.layout.list_footer, null, false);
		foot.setVisibility(View.GONE);
		more_tv = (TextView) foot.findViewById(R.id.more_tv);
		// Passing false for isSelectable keeps the footer from reaching the item click listener;
		// taps on it go through foot_ll's click listener instead.
		pullToRefreshListView.addFooterView(foot, null, false);
		progressBar = (ProgressBar) foot.findViewById(R.id.progressbar);
		View foot_ll = foot
				.findViewById(R.id.foot_ll);
		foot_ll.setOnClickListener(this);
		// A tab change calls dataFresh with isRefresh false, so a tab with a cached list is shown
		// without a new request.
		mall_rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				pullToRefreshListView
						.setLastUpdatetime(Commtool.getCurrentdate());
				switch (checkedId) {
				case R.id.radiobutton_sales:
					dataFresh(1, false);
					break;

				case R.id.radiobutton_price:
					dataFresh(2, false);
					break;

				case R.id.radiobutton_new:
					dataFresh(3, false);
					break;

				default:
					break;
				}

			}

		});

	}

	/**
	 * 判断是哪一个是选中状态
	 */
	private void whichIscheck(boolean isRefresh) {
		// isRefresh is passed on to dataFresh; pull-to-refresh passes true so the checked tab is
		// reloaded even when it has a cache. An analytics event records which tab was refreshed.
		if (radiobutton_new.isChecked()) {
			dataFresh(3, isRefresh);
			HashMap<String, String> event = new HashMap<String, String>();
			event.put("商城商品类型", "新品");
			MobclickAgent.onEvent(MallActivity.this, "bottom_shop", event); // 简单统计
		} else if (radiobutton_price.isChecked()) {
			dataFresh(2, isRefresh);
			HashMap<String, String> event = new HashMap<String, String>();
			event.put("商城商品类型", "价格");
			MobclickAgent.onEvent(MallActivity.this, "bottom_shop", event); // 简单统计
		} else if (radiobutton_sales.isChecked()) {
			dataFresh(1, isRefresh);
			HashMap<String, String> event = new HashMap<String, String>();
			event.put("商城商品类型", "销量");
			MobclickAgent.onEvent(MallActivity.this, "bottom_shop", event); // 简单统计
		}
	}

	@Override
	public void Goodlist(Object o, int which) {
		// which records the tab the reply belongs to (1 sales, 2 price, 3 new), taken from the
		// Mall constructor argument; the handler uses it to pick the list to fill.
		// A load-more page whose tab started a first-page query after it is dropped.
		if (which == moreWhich) {
			moreWhich = 0;
			if (step != MORE) {
				return;
			}
		}
		// Stored before posting, because the handler reads the field and not the message to decide
		// which tab the list belongs to.
		this.which = which;
		Message msg = new Message();
		msg.obj = o;
		// The message code is whatever step was when the reply arrived: 2 (SUCCESS) replaces the
		// list, 3 (MORE) appends. step is set just before each query; a load-more reply that lands
		// after a later query started is dropped above.
		msg.what = step;
		mHandler.sendMessage(msg);
	}

	@Override
	public void GoodCommentlist(Object o) {

	}

	@Override
	public void Goodinfo(Object o) {

	}

	@Override
	public void SendGoodcomment(Object o) {

	}

	/**
	 * Exchange result goes to handler case 4, which expects a GoodsInfo in obj; any other object
	 * only runs the shared reset steps.
	 */
	@Override
	public void Exchange(Object o) {
		Message msg = new Message();
		msg.obj = o;
		msg.what = 4;
		mHandler.sendMessage(msg);

	}

	@Override
	public void Orderinquires(Object o) {

	}

	@Override
	public void MallError(String err) {
		// Clearing the pending load-more tab means a later reply for that tab is not checked
		// against a request that has already failed.
		moreWhich = 0;
		Message msg = new Message();
		msg.obj = err;
		msg.what = ERROR;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			MobclickAgent.onEvent(this, "shop_order"); // 简单统计
			Intent intent = new Intent(this, OrderMangerActivity.class);
			intent.putExtra("which", 1);
			startActivity(intent);
			break;

		case R.id.title_left_imgbtn:
			finish();
			break;

		case R.id.gift_tip_rl:
			Intent it = new Intent(MallActivity.this, PayRecordActivity.class);
			it.putExtra("type", 2);
			startActivity(it);
			break;
		case R.id.foot_ll:
			// 判断是选中哪一个button
			if (!loading) {
				step = MORE;
				more_tv.setText("正在载入...");
				progressBar.setVisibility(View.VISIBLE);
				loading = true;
				if (radiobutton_sales.isChecked()) {
					moreWhich = 1;
					Mall mall = new Mall(this, this, 1, 1);
					// The next page number comes from the list size with a page size of 10: 20
					// cached items give page 20/10+1 = 3.
					mall.GoodsQuery(
							null,
							salesGoodsInfos.size() / 10 + 1,
							SharedPreEditor.getUserInfo(MallActivity.this,
									"Uid"), "sold", "desc");
				} else if (radiobutton_new.isChecked()) {
					moreWhich = 3;
					Mall mall = new Mall(this, this, 3, 1);
					mall.GoodsQuery(
							null,
							newGoodsInfos.size() / 10 + 1,
							SharedPreEditor.getUserInfo(MallActivity.this,
									"Uid"), "createDate", "asc");
				} else if (radiobutton_price.isChecked()) {
					moreWhich = 2;
					Mall mall = new Mall(this, this, 2, 1);
					// The query follows the price order now shown, and so does the cache whose
					// size decides the page number.
					if (desc) {
						mall.GoodsQuery(null, priceGoodsInfos.size() / 10 + 1,
								SharedPreEditor.getUserInfo(MallActivity.this,
										"Uid"), "price", "desc");
					} else {
						mall.GoodsQuery(
								null,
								price_downGoodsInfos.size() / 10 + 1,
								SharedPreEditor.getUserInfo(MallActivity.this,
										"Uid"), "price", "asc");
					}
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 兑换确认或兑换成功时弹出的对话框
	 */
	public void ShowNotification(final GoodsInfo goodsInfo, final int type) {
		final AlertDialog zidongbofangDialog = new AlertDialog.Builder(this)
				.create();
		LayoutInflater mLayoutInflater = (LayoutInflater) MallActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mLayoutInflater.inflate(R.layout.upgrade_alert, null);
		TextView lever_tip_text = (TextView) v
				.findViewById(R.id.lever_tip_text);
		TextView lever_text = (TextView) v.findViewById(R.id.lever_text);
		ImageView imageView1 = (ImageView) v.findViewById(R.id.imageView1);
		final Button ok_btn = (Button) v.findViewById(R.id.ok_btn);
		Button cancel_btn = (Button) v.findViewById(R.id.cancel_btn);
		TextView tip_tv = (TextView) v.findViewById(R.id.tip_tv);

		cancel_btn.setText("取消");
		ok_btn.setText("确定");
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zidongbofangDialog.dismiss();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zidongbofangDialog.dismiss();
				// The exchange request is refused while another request is in flight, because they
				// share the loading flag and the handler's reset steps.
				if (type == 1) {
					if (!loading) {
						loading = true;
						CommLoadingDialog.showDialog(MallActivity.this,
								"正在执行操作", R.string.about);
						// The Mall is built with tab 1, but the reply comes back through Exchange
						// and not Goodlist, so which is not changed.
						Mall mall = new Mall(MallActivity.this,
								MallActivity.this, 1, 3);
						mall.exchangeGood(
								SharedPreEditor.getUserInfo(MallActivity.this,
										"Uid"),
								goodsInfo,
								SharedPreEditor.getUserInfo(MallActivity.this,
										"loginCode"));
					} else {
						Commtool.messageBox(MallActivity.this, "当前正在执行网络请求，请稍后再试");
					}
				} else {
					// 跳转到订单页面
					Intent itIntent = new Intent(MallActivity.this,
							OrderMangerActivity.class);
					itIntent.putExtra("which", 2);
					startActivity(itIntent);
				}
			}
		});
		if (type == 1) {
			tip_tv.setText("兑换" + goodsInfo.getGoodName() + "将花费你"
					+ goodsInfo.getGoodPrice() + "积分,\n你确定要兑换吗？");
		} else {
			tip_tv.setText("兑换" + goodsInfo.getGoodName() + "成功" + "\n是否去设置收货地址？");
		}
		lever_text.setVisibility(View.GONE);
		lever_tip_text.setVisibility(View.GONE);
		imageView1.setVisibility(View.GONE);
		zidongbofangDialog.show();
		// The dialog is sized after show(), when its window exists: 11/12 of the screen width, for
		// example 720 / 12 * 11 = 660 px. Integer division runs first.
		zidongbofangDialog.getWindow().setLayout(
				Commtool.getScreenWidth(this) / 12 * 11,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// The custom view replaces the dialog's whole content, so the Builder adds no title or
		// buttons.
		zidongbofangDialog.getWindow().setContentView(v);
	}

	/**
	 * Serves the balance header as row 0 and the goods of the current tab list as rows 1 to n; the
	 * list it holds is swapped by setGoodsInfos and redrawn with notifyDataSetChanged.
	 */
	class GoodAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater;

		public List<GoodsInfo> getGoodsInfos() {
			return goodsInfos;
		}

		public void setGoodsInfos(List<GoodsInfo> goodsInfos) {
			this.goodsInfos = goodsInfos;
		}

		private List<GoodsInfo> goodsInfos;
		ImageLoader imageDownloader;

		public GoodAdapter(List<GoodsInfo> goodsInfos) {
			this.goodsInfos = goodsInfos;
			mLayoutInflater = LayoutInflater.from(MallActivity.this);
			imageDownloader = ImageLoader.getInstance(MallActivity.this);
		}

		@Override
		public int getCount() {
			// The +1 is the header row, so an empty list still shows the balance header.
			return goodsInfos.size() + 1;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row 0 is the shared header; goods rows use position - 1, so row 1 shows item 0.
			if (position == 0) {
				return mall_topview;
			} else {
				final GoodsInfo goodsInfo = this.goodsInfos.get(position - 1);
				ViewHolder holder = null;
				// A recycled header view cannot be reused as a goods row, because its tag holds no
				// ViewHolder; a fresh good_item row is inflated instead.
				if (convertView == null
						|| convertView == MallActivity.this.mall_topview) {
					convertView = mLayoutInflater.inflate(R.layout.good_item,
							null);
					holder = new ViewHolder();
					holder.good_img = (ImageView) convertView
							.findViewById(R.id.good_img);
					holder.good_name = (TextView) convertView
							.findViewById(R.id.good_name);
					holder.btn_exchange = (Button) convertView
							.findViewById(R.id.btn_exchange);
					holder.good_price = (TextView) convertView
							.findViewById(R.id.good_price);
					holder.people_count = (TextView) convertView
							.findViewById(R.id.people_count);
					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The click listener is set again on each bind so a recycled row's button opens
				// the dialog for the good now shown.
				holder.btn_exchange.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShowNotification(goodsInfo, 1);
					}
				});
				holder.good_name.setText(goodsInfo.getGoodName() == null ? ""
						: goodsInfo.getGoodName());
				holder.good_price
						.setText(goodsInfo.getGoodPrice() == null ? ""
								: (goodsInfo.getGoodPrice() + "积分"));
				holder.people_count.setText(goodsInfo.getExchangeCount() + "");
				// This is stored under a separate tag key so it does not overwrite the ViewHolder
				// tag; the item click listener reads it back.
				convertView.setTag(R.string.near_user, goodsInfo);
				imageDownloader.download(goodsInfo.getMainPic(),
						holder.good_img, R.drawable.good_small_default);
				return convertView;
			}
		}
	}

	/**
	 * Holds the views of one goods row so that binding a recycled row skips the findViewById
	 * lookups.
	 */
	static final class ViewHolder {
		ImageView good_img;
		TextView good_name;
		TextView good_price;
		TextView people_count;
		Button btn_exchange;
	}

	@Override
	protected void onDestroy() {
		// The loading dialog is shared through static calls, so it is closed here to keep it from
		// outliving this activity.
		CommLoadingDialog.closeDialog();
		unregisterReceiver(baseReceiver);
		super.onDestroy();
	}

	@Override
	public void onReceive(Intent intent) {
		if (intent.getAction().equals(
				"cn.elderen.client.client.SELECT_BEAN")) {
		}

	}

	@Override
	public void despatch(Object data) {
		Message msg = new Message();
		msg.obj = data;
		msg.what = 5;
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String error) {
		Message msg = new Message();
		msg.obj = error;
		msg.what = ERROR;
		mHandler.sendMessage(msg);
	}

	/**
	 * Message.getData() creates the Bundle when none exists, so both values can be put straight in
	 * before posting.
	 */
	@Override
	public void despatchBeanIntegral(int balance, int integral) {
		Message msg = new Message();
		msg.what = BEAN;
		msg.getData().putInt("balance", balance);
		msg.getData().putInt("integral", integral);
		mHandler.sendMessage(msg);
	}

	@Override
	public void despatchBeanIntegralError(String error) {

	}

}
