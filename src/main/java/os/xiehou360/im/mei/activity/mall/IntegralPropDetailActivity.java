/*
 * Shows a points-mall good's detail screen: a header with an auto-rotating image carousel, name,
 * description, price and exchange count, above a paged list of user evaluations fetched through
 * IntegralMarketRequest. The good and the user's balance come from the launching Intent; sendData
 * bumps pageIndex and requests the next page, and the loading flag stops overlapping requests.
 * Replies arrive on mHandler: message 52101 builds the header once and appends or replaces
 * evaluations, 52102 rolls pageIndex back, and 52106, posted every four seconds by a background
 * thread, advances the carousel. A broadcast with the close action finishes the activity.
 */
package os.xiehou360.im.mei.activity.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.IntegralMarketRequest;
import com.cn.nortenex.andengine.model.IntegralGood;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.activity.marry.MarryDiaryImageActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.GroupListAdapter;
import os.xiehou360.im.mei.adapter.MyPageAdapter;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

public class IntegralPropDetailActivity extends AlinBaseActivity implements
		IBroadcastReceiveListener {

	private PullToRefreshListViewHead mListView;
	/**
	 * Required: without it the activity finishes at once; its good code keys every request and its
	 * price drives the exchange check.
	 */
	private IntegralGood mGood;// 通过上个页面传递过来的Good
	private MyAdapter mAdapter;
	private List<Object> mData;
	/**
	 * Current carousel page, kept in step with manual swipes and with the timed advance.
	 */
	private int nowPageIndex;// viewpagerIndex
	/**
	 * Count of carousel images; it stays 0 until a reply carries images, so message 52106 does
	 * nothing and changeView loops over nothing.
	 */
	private int allPageNum;// 总共多少页
	private HeadChild mHeadChild;
	/**
	 * Read from the "other_msg" extra, defaulting to 0, and compared with the good's price when
	 * the exchange button is tapped.
	 */
	private int balance;// 余额
	private CommDialog mCommDialog;
	/**
	 * Makes the header build run once, so later pages and refreshes neither add carousel views
	 * again nor start a second rotation thread.
	 */
	private boolean firstTime;
	private BaseReceiver receiver;// 广播接收者
	private boolean fromOrderForm;// 是否由订单页过来的
	private LinearLayout headLL;
	/**
	 * Interrupted in onDestroy, which ends its loop.
	 */
	private Thread rotateThread;// 滚动图切换线程

	@Override
	protected void setContView() {
		mGood = (IntegralGood) getIntent().getSerializableExtra("info");
		balance = getIntent().getIntExtra("other_msg", 0);
		fromOrderForm = getIntent().getBooleanExtra("other2_msg", false);
		if (mGood == null) {
			finish();
		} else {
			setContentView(R.layout.activity_integralgood_detail);
		}
	}

	@Override
	protected void initData() {
		mHeadChild = new HeadChild();
		mHeadChild.page = new ArrayList<View>();
		mHeadChild.pageSwitch = new ArrayList<ImageView>();
		mData = new ArrayList<Object>();
		// sendData increments before requesting, so starting at 0 makes the first request ask for
		// page 1.
		pageIndex = 0;
		urlType = 1802;
		firstTime = true;
		nowPageIndex = 0;
		mAdapter = new MyAdapter(this, mData, R.layout.listitem_integraldetail);
		receiver = new BaseReceiver(this, this);
		// onReceive finishes the activity when this action arrives.
		receiver.register(new String[] { "com.xiehou.integral_detail_close" });
		mCommDialog = new CommDialog(this);
	}

	@Override
	protected void initView() {
		title_left_tv.setText(R.string.back);
		title_tv.setText("商品详情");
		if(fromOrderForm){//订单详情
			title_tv.setText("订单详情");
		}
		title_right_tv.setVisibility(View.GONE);
		mListView = (PullToRefreshListViewHead) findViewById(R.id.integraldetail_lv);
		headLL = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.include_integralgood_detail, null);
		mHeadChild.viewPager = (ViewPager) headLL.findViewById(R.id.integraldetail_vp);
		mHeadChild.pageSwitchLL = (LinearLayout) headLL
				.findViewById(R.id.integraldetail_ll);
		mHeadChild.name = (TextView) headLL.findViewById(R.id.integraldetail_name);
		mHeadChild.des = (TextView) headLL.findViewById(R.id.integraldetail_des);
		mHeadChild.price = (TextView) headLL.findViewById(R.id.integraldetail_price);
		mHeadChild.num = (TextView) headLL.findViewById(R.id.integraldetail_num);
		mHeadChild.btn = (TextView) headLL.findViewById(R.id.integraldetail_btn);
		mHeadChild.btn.setOnClickListener(this);
		mHeadChild.evaluation = (LinearLayout) headLL
				.findViewById(R.id.integraldetail_ll_evaluation);
		mHeadChild.evaluationTV = (TextView) headLL
				.findViewById(R.id.integraldetail_tv_evaluation);
		mHeadChild.viewpagerRl = (RelativeLayout) headLL
				.findViewById(R.id.integraldetail_rl);
		// Carousel height is half the screen width, e.g. 720 px wide gives a 720 x 360 area.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				screenWidth, screenWidth / 2);
		mHeadChild.viewpagerRl.setLayoutParams(layoutParams);
		// Hidden until a reply supplies the good; shown or kept hidden in handleMsg.
		headLL.setVisibility(View.GONE);
		mListView.setHeadView(headLL);
		mListView
				.setonRefreshListener(new PullToRefreshListViewHead.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A refresh resets pageIndex to 0 so the next request is page 1 again;
						// while a request is in flight it only stops the refresh indicator.
						if (!loading) {
							pageIndex = 0;
							sendData();
						} else {
							mListView.onRefreshComplete();
						}
					}
				});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int lastPosition = mListView.getLastVisiblePosition();
					// Loads more once the last visible position passes size - 2, e.g. with 10
					// items a last position of 9 triggers it; a list of three or fewer items never
					// pages.
					if (lastPosition > mData.size() - 2) {
						if (mData.size() > 3) {
							sendData();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.setFistitemIndex(firstVisibleItem);
			}
		});
		mListView.addFootView();
		mListView.setFootLoading();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (rotateThread != null) {
			rotateThread.interrupt();
		}
		// Drops queued rotation messages so none reach the handler after destruction.
		mHandler.removeMessages(52106);
		super.onDestroy();
	}

	@Override
	protected void sendFirstData() {
		// Only the first load shows the list's refresh indicator.
		sendData(true);
	}

	private void sendData() {
		sendData(false);
	}

	private void sendData(boolean needTitleProgress) {
		// A call made while a request is pending is skipped and only logged.
		if (loading) {
			showLog(1);
		} else {
			if (needTitleProgress) {
				mListView.fresh();
			}
			loading = true;
			// Incremented before sending; message 52102 decrements it so the failed page is asked
			// for again.
			pageIndex++;
			IntegralMarketRequest request = new IntegralMarketRequest(this,
					this, urlType);
			request.requestGetGoodsDetail(selfUid, mGood.getGoodCode(),
					pageIndex);
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		// Every reply first clears the progress indicators and hides the footer; 52101 may show
		// the footer again.
		hideLoading();
		mListView.onRefreshComplete();
		mListView.setFootViewVisit(View.GONE);
		Bundle bundle = msg.getData();
		switch (msg.what) {
		case 52101:// 商品详情及晒单
			if (bundle == null) {
				showToast("请求失败，请稍后再试...");
			} else {
				IntegralGood good = (IntegralGood) bundle.getSerializable("info");
				List<IntegralGood> evaluationList = (List<IntegralGood>) bundle
						.getSerializable("other_msg");
				if (firstTime) {
					firstTime = false;
					if (good != null && good.getImgList() != null) {
						String[] list = good.getImgList();
						LayoutInflater inflater = LayoutInflater.from(this);
						ImageLoader imgLoader = ImageLoader
								.getInstance(this);
						// Each image gets one page view and one indicator dot, added in the same
						// order, so index i in page matches index i in pageSwitch.
						allPageNum = list.length;
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// 10 px right margin between indicator dots.
						lp.setMargins(0, 0, 10, 0);
						for (int i = 0; i < list.length; i++) {
							View view = inflater.inflate(
									R.layout.include_viewimg, null);
							imgLoader.loadWidthoutResource(list[i],
									(ImageView) view.findViewById(R.id.viewimg_iv));
							mHeadChild.page.add(view);
							ImageView view1 = (ImageView) inflater.inflate(
									R.layout.include_img, null);
							mHeadChild.pageSwitch.add(view1);
							mHeadChild.pageSwitchLL.addView(view1, lp);
						}
						MyPageAdapter adapter = new MyPageAdapter(
								mHeadChild.page);
						mHeadChild.viewPager.setAdapter(adapter);
						mHeadChild.viewPager
								.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

									@Override
									public void onPageSelected(int position) {
										nowPageIndex = mHeadChild.viewPager
												.getCurrentItem();
										changeView(nowPageIndex);
									}

									@Override
									public void onPageScrolled(int position,
											float positionOffset,
											int positionOffsetPixels) {
									}

									@Override
									public void onPageScrollStateChanged(
											int state) {
									}
								});
						// 每4秒切换一次滚动图
						rotateThread = new Thread() {
							@Override
							public void run() {
								// Posts 52106 every 4000 ms; the loop ends only when an interrupt
								// lands during the sleep.
								while (true) {
									try {
										Thread.sleep(4000);
										mHandler.sendEmptyMessage(52106);
									} catch (InterruptedException e) {
										return;
									}
								}
							}
						};
						rotateThread.start();
					}
					if (good != null) {
						mHeadChild.name.setText(good.getName());
						mHeadChild.des.setText(good.getDes());
						mHeadChild.price.setText(good.getPrice() + "积分");
						mHeadChild.num.setText(good.getExchangeNum() + "人");
						// Replaces the listener set in initView; the check uses the good from the
						// Intent, not the one in this reply.
						mHeadChild.btn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// A price above balance opens the shortfall dialog, e.g. price 500
								// with balance 300; an equal price goes on to the address screen.
								if (mGood.getPrice() > balance) {
									mCommDialog
											.showDialogComm(
													new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															// The dialog's "get points" button opens the help
															// page in a web view and closes the dialog.
															Intent it = new Intent(
																	IntegralPropDetailActivity.this,
																	GeneralWebViewActivity.class);
															it.putExtra(
																	"url",
																	"http://mob.app.example/mobile/helper/score/score3.html");
															it.putExtra("name",
																	"使用帮助");
															startActivity(it);
															mCommDialog
																	.dismiss();
														}
													}, null, "积分不足，无法兑换",
													"获取积分", null, "关闭");
								} else {
									// Enough points: the Intent's good is handed to the address
									// screen to continue the exchange.
									Intent it = new Intent(
											IntegralPropDetailActivity.this,
											UserAddressActivity.class);
									it.putExtra("info", mGood);
									startActivity(it);
								}
							}
						});
						headLL.setVisibility(View.VISIBLE);
					} else {
						headLL.setVisibility(View.GONE);
					}
				}
				// No evaluations: when arg2 is 1 the section is hidden and old rows are cleared;
				// otherwise the list is left as it was.
				if (evaluationList == null) {
					if (msg.arg2 == 1) {
						mHeadChild.evaluation.setVisibility(View.GONE);
						mData.clear();
						mAdapter.notifyDataSetChanged();
					}
					break;
				} else {
					// The footer is shown only when this reply holds more than 8 evaluations.
					if (evaluationList.size() > 8) {
						mListView.setFootViewVisit(View.VISIBLE);
					}
					mHeadChild.evaluation.setVisibility(View.VISIBLE);
					// msg.obj carries the int that despathMsg received as obj, shown as the
					// evaluation count.
					mHeadChild.evaluationTV.setText("晒单("+msg.obj+"条)");
				}
				// arg2 of 1 replaces the list; any other value appends the new page.
				if (msg.arg2 == 1) {
					mData.clear();
				}
				mData.addAll(evaluationList);
				mAdapter.notifyDataSetChanged();
			}
			break;
		case 52102:// 请求出错
			if (bundle == null) {
				showToast("请求失败，请稍后再试...");
			} else {
				pageIndex--;
				showToast(bundle.getString("error_msg"));
			}
			break;
		case 52106:// 切换滚动图
			if (allPageNum == 0) {
				break;
			}
			// Wraps to the first image, e.g. with 3 images index 2 becomes (2 + 1) % 3 = 0.
			nowPageIndex = (nowPageIndex + 1) % allPageNum;
			mHeadChild.viewPager.setCurrentItem(nowPageIndex);
			changeView(nowPageIndex);
			break;
		default:
			break;
		}
	}

	@Override
	protected void changeView(int type) {
		// Lights the dot at index type and dims all others; it relies on pageSwitch holding
		// allPageNum dots.
		for (int i = 0; i < allPageNum; i++) {
			if (i != type) {
				mHeadChild.pageSwitch.get(i).setImageResource(
						R.drawable.icon_pic_slide_dark);
			} else {
				mHeadChild.pageSwitch.get(i).setImageResource(
						R.drawable.icon_pic_slide);
			}
		}
	}

	@Override
	protected void clickHandle(View v) {
	}

	@Override
	protected void despathMsg(Object info, Object other_msg,
			Object other2_msg, int arg1, int arg2, int obj) {
		// Packs the reply into message 52101 so handleMsg does all view work on the handler's
		// thread; info and other_msg must be Serializable or the casts fail.
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putSerializable("info", (Serializable) info);
		b.putSerializable("other_msg", (Serializable) other_msg);
		msg.setData(b);
		msg.what = 52101;
		msg.obj = obj;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		mHandler.sendMessage(msg);
	}

	/**
	 * View references for the list header, filled in initView and by the first 52101 reply.
	 */
	class HeadChild {
		ViewPager viewPager;// 滚动图视图
		LinearLayout pageSwitchLL;// viewpager指示器
		List<View> page;
		List<ImageView> pageSwitch;
		TextView name;
		TextView des;
		TextView price;
		TextView num;
		TextView btn;
		LinearLayout evaluation;
		TextView evaluationTV;
		RelativeLayout viewpagerRl;
	}
	
	@Override
	public void onReceive(Intent intent) {
		if (intent.getAction().equals("com.xiehou.integral_detail_close")) {
			finish();
		}
	}

	class MyAdapter extends GroupListAdapter {
		/**
		 * View ids of the four thumbnail slots per row; holder.img follows this order.
		 */
		int[] ids = new int[] { R.id.item_integraldetail_iv1,
				R.id.item_integraldetail_iv2, R.id.item_integraldetail_iv3,
				R.id.item_integraldetail_iv4 };
		private Holder holder;
		private ImageLoader mLoader;

		public MyAdapter(Context context, List<Object> data, int layoutItemId) {
			super(context, data, layoutItemId);
			mLoader = ImageLoader.getInstance(
					context);
		}

		@Override
		public Object viewItem(View convertView) {
			holder = new Holder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_integraldetail_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_integraldetail_name);
			holder.des = (TextView) convertView
					.findViewById(R.id.item_integraldetail_des);
			holder.time = (TextView) convertView
					.findViewById(R.id.item_integraldetail_time);
			holder.imgLL = (LinearLayout) convertView
					.findViewById(R.id.item_integraldetail_ll);
			holder.img = new ImageView[4];
			for (int i = 0; i < 4; i++) {
				holder.img[i] = (ImageView) convertView
						.findViewById(ids[i]);
			}
			return holder;
		}

		@Override
		public void insertDataItem(Object data) {
			// Binds one evaluation, an IntegralGood, to the holder fetched from the base adapter.
			holder = (Holder) getHolder();
			final IntegralGood good = (IntegralGood) data;
			mLoader.download(good.getImgUrl(), holder.icon,
					R.drawable.img_default);
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String uid = good.getUid();
					// The poster's avatar opens the user's own profile when the uid matches
					// selfUid, otherwise another user's profile built from just the uid.
					if (uid.equals(selfUid)) {
						Intent it = new Intent(IntegralPropDetailActivity.this,
								UserInfoSelfActivity.class);
						startActivity(it);
					} else {
						UserInfo userInfo = new UserInfo();
						userInfo.setUid(uid);
						Intent it = new Intent(IntegralPropDetailActivity.this,
								UserInfoOtherActivity.class);
						it.putExtra("userInfo", userInfo);
						startActivity(it);
					}
				}
			});
			holder.name.setText(good.getName());
			holder.des.setText(good.getDes());
			// Commtool.getDaysBetween3 formats the posting time for display.
			holder.time.setText(Commtool.getDaysBetween3(good.getTime()));
			if (good.getImgSmallList() == null
					|| good.getImgSmallList().length == 0) {
				holder.imgLL.setVisibility(View.GONE);
			} else {
				holder.imgLL.setVisibility(View.VISIBLE);
				String[] tmp = good.getImgSmallList();
				// Fills at most four slots; e.g. 2 thumbnails fill slots 0 and 1, while slots 2
				// and 3 are emptied and disabled so they show nothing and ignore taps.
				for (int i = 0; i < 4; i++) {
					if (i < tmp.length) {
						mLoader.download(tmp[i],
								holder.img[i], R.drawable.img_default);
						// Tapping thumbnail i opens the image viewer at index i with both
						// full-size and small lists.
						holder.img[i].setOnClickListener(getOnClickListener(
								good.getImgSmallList(), good.getImgList(), i));
						holder.img[i].setEnabled(true);
					} else {
						holder.img[i].setImageDrawable(null);
						holder.img[i].setBackgroundColor(getResources()
								.getColor(R.color.transparent));
						holder.img[i].setEnabled(false);
					}
				}
			}
		}

		/**
		 * Joins each array with ';' separators, e.g. {"a", "b"} becomes "a;b", and passes both
		 * strings plus the tapped index to the image viewer.
		 */
		private View.OnClickListener getOnClickListener(
				final String[] small, final String[] big, final int i) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String s = "";
					String b = "";
					for (String string : big) {
						b = b + (b.equals("") ? "" : ";") + string;
					}
					for (String string : small) {
						s = s + (s.equals("") ? "" : ";") + string;
					}
					Intent it = new Intent(IntegralPropDetailActivity.this,
							MarryDiaryImageActivity.class);
					it.putExtra("index", i);
					it.putExtra("imageBig", b);
					it.putExtra("imageSmall", s);
					startActivity(it);
				}
			};
		}

		class Holder {
			ImageView icon;
			TextView name;
			TextView des;
			TextView time;
			LinearLayout imgLL;
			ImageView img[];
		}
	}
}
