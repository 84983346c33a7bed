/*
 * Shows a hot-ranking screen with five horizontal rank lists and an image banner, refreshed by
 * pulling a scroll view. initView builds the five lists, each backed by one of five RankInfo lists
 * held in datas; these are later refilled in place, so the adapters built once keep seeing the
 * current rows. sendData fires two requests, rank data (2404) and banner pictures (1202), guarded
 * by the inherited loading flag. despatch and handleErrorInfo wrap each result as 52101 or 52102,
 * with the request code in arg1, for the Handler. Tapping a row opens a profile or marriage page,
 * and tapping a header opens the full list for that rank.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MainPageOperation;
import com.cn.nortenex.andengine.entity.RankListRequest;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.PerdayPictureInfo;
import com.cn.nortenex.andengine.model.RankInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.marry.MarryMainActivity;
import os.xiehou360.im.mei.activity.marry.MarryMainOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.RankListNewAdapter;
import os.xiehou360.im.mei.adapter.RankListNewLoveAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.HorizontialListView;
import os.xiehou360.im.mei.widget.MyScrollView;
import os.xiehou360.im.mei.widget.MyScrollView.OnRefreshListener;
import os.xiehou360.im.mei.widget.ScrollImage;

public class RankActivity extends BaseActivity implements HttpMsg,
		OnClickListener {

	/**
	 * Header views for the five lists. Each is tagged with its index 0 to 4, which onClick maps to
	 * the id passed to the full-list screen.
	 */
	private LinearLayout[] mores;
	private int[] moreIds = { R.id.more1, R.id.more2, R.id.more3, R.id.more4,
			R.id.more5 };
	/**
	 * One list per rank view in order, with index 3 holding the love list. They are created once
	 * and afterwards only cleared and refilled.
	 */
	private List<List<RankInfo>> datas;
	/**
	 * Only four slots: index 3 holds the adapter for the fifth list, since the fourth list uses
	 * loveAdapter instead.
	 */
	private RankListNewAdapter[] adapter;
	private HorizontialListView[] listview;
	private Handler handler;
	private List<PerdayPictureInfo> photoList;
	private ScrollImage scrollView;
	private RankListNewLoveAdapter loveAdapter;
	private String selfUid;
	private MyScrollView myScrollView;
	private LinearLayout ll;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotlist);
		selfUid = SharedPreEditor.getUserInfo(this, "Uid");
		initView();
		initHandler();

		// Shows the refresh state before the first load; the 2404 reply or its error ends it with
		// onRefreshComplete.
		myScrollView.fresh();
		sendData();

	}

	private void initView() {
		findTitleView();
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText(R.string.rank_rule);
		title_right_tv.setOnClickListener(this);
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_tv.setText("热榜");

		listview = new HorizontialListView[5];
		adapter = new RankListNewAdapter[4];
		mores = new LinearLayout[5];
		datas = new ArrayList<List<RankInfo>>();

		View includeview = LayoutInflater.from(this).inflate(
				R.layout.include_hotlist, null);

		myScrollView = (MyScrollView) findViewById(R.id.myscrollview);
		myScrollView.addChild(includeview, 1);
		scrollView = (ScrollImage) includeview.findViewById(R.id.scrollimage);
		scrollView.setWidth(screenWidth);
		// Banner height is a quarter of the screen width, e.g. 270 px on a 1080 px wide screen.
		scrollView.setHeight(screenWidth / 4);

		ll = (LinearLayout) includeview.findViewById(R.id.ll);
		// Stays hidden until the first rank reply that holds a list.
		ll.setVisibility(View.GONE);

		myScrollView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh pulled while a request is running is closed at once, because sendData
				// would return without sending and nothing else would complete it.
				if (loading) {
					myScrollView.onRefreshComplete();
				} else
					sendData();
			}
		});

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				screenWidth, Commtool.dip2px(this, 116));

		int[] ids = { R.id.listview1, R.id.listview2, R.id.listview3,
				R.id.listview4, R.id.listview5 };

		for (int i = 0; i < 5; i++) {
			List<RankInfo> data = new ArrayList<RankInfo>();
			datas.add(data);

			listview[i] = (HorizontialListView) includeview.findViewById(ids[i]);
			listview[i].setLayoutParams(layoutParams);
			// i == 3 gets the love adapter and i == 4 takes adapter[3], so adapter[0..2] serve
			// lists 0 to 2 and adapter[3] serves list 4.
			if (i == 3) {// 恋爱榜
				loveAdapter = new RankListNewLoveAdapter(this, data);
				listview[3].setAdapter(loveAdapter);
			} else if (i == 4) {
				adapter[3] = new RankListNewAdapter(this, data);
				listview[4].setAdapter(adapter[3]);
			} else {
				adapter[i] = new RankListNewAdapter(this, data);
				listview[i].setAdapter(adapter[i]);
			}
			// The index is stored as the view's tag so the shared click logic below can find the
			// matching list in datas.
			listview[i].setTag(i);
			listview[i].setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (parent.getTag() != null
							&& parent.getTag() instanceof Integer) {
						int tag = (Integer) parent.getTag();

						if (tag > 4 || tag < 0)
							return;
						List<RankInfo> infos = datas.get(tag);
						// The row id, passed through a string into an int, is used as the index
						// into that list; an id out of range is ignored.
						int index = Integer.parseInt("" + id);
						if (index < 0 || index > infos.size() - 1)
							return;
						if (tag == 3) {// 恋爱榜
							RankInfo info = infos.get(index);
							// Only married entries open a page. If the current user is either side
							// of the pair (uid or tid), the user's own marriage page opens;
							// otherwise the other-user page opens. Both get the entry's uid and
							// the self flag.
							if (info.isMarrayed()) {
								boolean tmp =false;
								if(selfUid.equals(info.getUid()) || selfUid.equals(info.getTid()))
									tmp = true; 
								 if (tmp) {
									Intent it = new Intent(RankActivity.this,
											MarryMainActivity.class);
									it.putExtra("uid", info.getUid());
									it.putExtra("self", tmp);
									startActivity(it);
								} else {
									Intent it = new Intent(RankActivity.this,
											MarryMainOtherActivity.class);
									it.putExtra("uid", info.getUid());
									it.putExtra("self", tmp);
									startActivity(it);
								}
							}
							return;
						}
						RankInfo info = infos.get(index);
						// The current user's own entry opens the self profile; anyone else opens
						// the other-user profile with a UserInfo holding only the uid.
						if (selfUid.equals(info.getUid())) {
							Intent it = new Intent(RankActivity.this,
									UserInfoSelfActivity.class);
							startActivity(it);
						} else {
							UserInfo userInfo = new UserInfo();
							userInfo.setUid(info.getUid());
							Intent it = new Intent(RankActivity.this,
									UserInfoOtherActivity.class);
							it.putExtra("greet_from",
									3);
							it.putExtra("userInfo", userInfo);
							startActivity(it);
						}
					}
				}
			});
			mores[i] = (LinearLayout) includeview.findViewById(moreIds[i]);
			mores[i].setTag(i);
			mores[i].setOnClickListener(this);

		}
	}

	private void sendData() {
		// A call made while loading is set returns without sending anything.
		if (!loading) {
			loading = true;

		} else {
			return;
		}

		RankListRequest request = new RankListRequest(this, this,
				2404);
		request.requestData(selfUid);

		MainPageOperation mainPageOperation = new MainPageOperation(this, this,
				1202);
		// Both requests share the one loading flag, so the first reply to arrive clears it.
		mainPageOperation.getPerdayPicture(1, false);
	}

	protected void showToast(Message msg) {
		XiehouApplication.getInstance().showToast((String) msg.obj);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// Any reply clears loading, even before the finishing check, so a later refresh
				// can send again.
				loading = false;
				if (isFinishing())
					return;
				switch (msg.what) {

				case 100:
					try {
						// Posted 1.5 s after a love-list update while isChange is false; any
						// exception here is swallowed.
						loveAdapter.setChange(true);
						loveAdapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
					break;

				case 52101:
					int type1 = msg.arg1;
					if (type1 == 1202) {
						List<PerdayPictureInfo> perdayPictureInfos = (List<PerdayPictureInfo>) msg.obj;
						photoList = perdayPictureInfos;

						scrollView.setFromRank(true);
						if (photoList.size() == 0) {
							scrollView.setVisibility(View.GONE);
						} else {
							scrollView.setVisibility(View.VISIBLE);
							// The banner timer starts only with the first image list; later
							// replies only swap the images, so start(2000) is not repeated.
							if (scrollView.getList() == null) {
								scrollView.setImageList(photoList,
										R.drawable.good_default);
								scrollView.start(2000);
							} else {
								scrollView.setImageList(photoList,
										R.drawable.good_default);
							}
						}
					} else if (type1 == 2404) {
						myScrollView.onRefreshComplete();
						Object object = msg.obj;
						if (object != null && object instanceof List) {
							ll.setVisibility(View.VISIBLE);
							List<List<RankInfo>> data = (List<List<RankInfo>>) object;
							// The reply must hold at least five lists, in view order. Each is
							// copied into the held list rather than replacing it, so the adapter
							// wrapping that list sees the rows.
							for (int i = 0; i < 5; i++) {
								datas.get(i).clear();
								datas.get(i).addAll(data.get(i));
								if (i < 4) {
									adapter[i].notifyDataSetChanged();
								} else {
									loveAdapter.notifyDataSetChanged();
									if (!loveAdapter.isChange())
										handler.sendEmptyMessageDelayed(100,
												1500);
								}
							}
						}
					}
					break;
				case 52102:
					int type = msg.arg1;
					if (type == 1202) {

					} else if (type == 2404) {
						// Only a rank-data error ends the refresh and shows the tip; a banner
						// error is ignored.
						myScrollView.onRefreshComplete();
						showToast(msg);
					}
					break;

				}

			}

		};

	}

	@Override
	public void onClick(View v) {

		if (v.getTag() != null && v.getTag() instanceof Integer) {
			int tag = (Integer) v.getTag();
			Intent it;
			// Tags map to the id extra as follows: 0 gives 4, 4 gives 5, and 1 to 3 pass through.
			// The five headers therefore send 4, 1, 2, 3 and 5.
			if (tag == 0) {
				it = new Intent(RankActivity.this,
						RankListMainActivityNew.class);
				it.putExtra("id", 4);
				startActivity(it);
				return;
			} else if (tag == 4) {
				it = new Intent(RankActivity.this,
						RankListMainActivityNew.class);
				it.putExtra("id", 5);
				startActivity(it);
			} else {
				it = new Intent(RankActivity.this,
						RankListMainActivityNew.class);
				it.putExtra("id", tag);
				startActivity(it);
			}
		}

		// For tag 0 the method has already returned; for other tagged views this check still runs
		// after the tag branch.
		if (v.getId() == R.id.title_right_tv) {
			Intent it = new Intent(this, GeneralWebViewActivity.class);
			it.putExtra("url",
					"http://mob.rankhelp.example/mobile/helper/rankingList.html");
			it.putExtra("name", getString(R.string.rank_rule));
			startActivity(it);
		}
	}

	@Override
	public void despatch(Object obj, Object object1, Object extra, int whatRequest, int value1, int value2) {
		Message message = new Message();
		// Every success is posted as 52101 with the request code in arg1, so the Handler can tell
		// banner replies (1202) from rank replies (2404).
		message.what = 52101;

		message.arg1 = whatRequest;
		message.obj = obj;

		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String tip, int status, int whatRequest) {
		Message message = new Message();
		message.obj = tip;
		message.arg1 = whatRequest;
		// Errors use 52102 with the request code in arg1; the status value is dropped.
		message.what = 52102;
		handler.sendMessage(message);
	}

}
