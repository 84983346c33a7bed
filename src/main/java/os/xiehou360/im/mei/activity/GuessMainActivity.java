/*
 * Shows the user's summary and a paged list of guess records, loaded through GuessRequestNew. Its
 * callbacks (despatch, handleErrorInfo) post Messages to one Handler, which updates morraMobiles,
 * the header and the adapter. A first-page result (what 2139) replaces the list and the stats, and
 * later pages (2140) are appended when the user scrolls to the end or taps the footer. Row actions
 * from GuessListAdapter come back through operate, which opens screens or sends cancel and result
 * requests. The shared loading flag keeps refresh, paging and the broadcast reload from
 * overlapping.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.GuessRequestNew;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MorraInfo;
import com.cn.nortenex.andengine.model.MorraMobile;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.mall.PropMarketActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.adapter.GuessListAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.interfaces.ItrGuessList;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.GuessCostUtil;
import os.xiehou360.im.mei.widget.PullToRefreshListViewMarry;

public class GuessMainActivity extends BaseActivity implements View.OnClickListener,
		ItrGuessList, HttpMsg, AbsListView.OnScrollListener, IBroadcastReceiveListener {
	/**
	 * Backs the adapter. A first-page load replaces this list wholesale and later pages append to
	 * it, so the adapter is re-pointed with setmDatas each time.
	 */
	private List<MorraMobile> morraMobiles = new ArrayList<MorraMobile>();
	private PullToRefreshListViewMarry listview;
	private GuessListAdapter guessListAdapter;
	private TextView win_count_tv, draw_count_tv, lose_count_tv, totle_count;
	private ImageView hand_img;
	/**
	 * Last page number that arrived. The next page request uses pageNum + 1, and a first-page load
	 * resets it to 1.
	 */
	private int pageNum = 1;
	private LinearLayout title_ll, guess_ll, my_ll;
	private RelativeLayout wallpaper_rl;
	private ImageLoader imageLoader;
	private Handler handler;

	ViewPropertyAnimator viewPropertyAnimator;
	/**
	 * True when the last page returned more than 15 rows, e.g. 16 rows gives true and 15 gives
	 * false. It gates the footer and any further page loads.
	 */
	private boolean hasMore;
	/**
	 * Summary stats for the header, taken from the other_msg bundle entry of a first-page result.
	 */
	private MorraInfo mInfo;
	private TextView empty_tv;
	private BaseReceiver baseReceiver;
	/**
	 * Unregisters the broadcast receiver registered in onCreate, so its action no longer reaches
	 * onReceive after destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(baseReceiver!=null)
			unregisterReceiver(baseReceiver);
		listview.setRun(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guess_main);
		imageLoader = ImageLoader
				.getInstance(XiehouApplication.getInstance());
		// The receiver listens for the main-refresh action and forwards it to onReceive, which
		// reloads the first page.
		baseReceiver = new BaseReceiver(this,this);
		String []actions = {"com.xiehou.morra.main_fresh"};
		baseReceiver.register(actions);
		// initView creates title_ll, listview and the adapter, which the handler messages use, and
		// getMainData then starts the first load.
		initView();
		initHandler();
		getMainData(true);
		// Message 20 shows the title bar half a second later and hands it, the wallpaper and the
		// animator to the list.
		handler.sendEmptyMessageDelayed(20, 500);

	}
	
	/**
	 * With no rows, shows the empty text and hides the personal stats block; otherwise it does the
	 * reverse.
	 */
	private void setEmpty(){
		if (morraMobiles == null || morraMobiles.size() < 1) {
			empty_tv.setVisibility(View.VISIBLE);
			my_ll.setVisibility(View.GONE);
		} else {
			empty_tv.setVisibility(View.GONE);
			my_ll.setVisibility(View.VISIBLE);
		}
	}
	
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply can arrive while the activity is finishing; it is dropped so no views
				// are touched then.
				if (isFinishing()) {
					return;
				}
				if (msg.what == 20) {
					title_ll.setVisibility(View.VISIBLE);
					listview.setRelativeLayout(title_ll);
					listview.setWallpaper_rl(wallpaper_rl, Commtool.getStatusBarHeight(), viewPropertyAnimator, screenWidth);
					return;
				}
				// Every message other than 20 ends the current load, so the loading state, the
				// pull-refresh header and the footer spinner are reset before the result is
				// applied.
				setUnloading();
				listview.onRefreshComplete();
				listview.setFootUnLoading();
				switch (msg.what) {
				case 100000:// 错误网络请求信息
					XiehouApplication.getInstance().showToast(
							String.valueOf(msg.obj));
					break;
				case 2139:
					// A first-page result replaces the whole list, so a refresh discards pages
					// that were appended earlier.
					morraMobiles = (List<MorraMobile>) msg.obj;
					pageNum = 1;
					mInfo=(MorraInfo) msg.getData().getSerializable("other_msg");
					hasMore = morraMobiles.size() > 15 ? true : false;
					listview.setFootViewVisit(hasMore ? View.VISIBLE
							: View.GONE);
					guessListAdapter.setmDatas(morraMobiles);
					guessListAdapter.notifyDataSetChanged();
					setMyinfo();
					setEmpty();
					break;
				case 2140:
					// The page number comes back in arg1 because despatch copies ref there, so
					// pageNum only advances when that page actually arrived.
					pageNum = msg.arg1;
					List<MorraMobile> morraMobiles2 = (List<MorraMobile>) msg.obj;
					hasMore = morraMobiles2.size() <= 15 ? false : true;
					listview.setFootViewVisit(hasMore ? View.VISIBLE
							: View.GONE);
					morraMobiles.addAll(morraMobiles2);
					guessListAdapter.setmDatas(morraMobiles);
					guessListAdapter.notifyDataSetChanged();
					setEmpty();
					break;
				case 2141:
					try {
						int myposition = msg.arg1;
						// Marks the cancelled row with state -3. If the list was reloaded
						// meanwhile the position may be out of range, and the exception is then
						// ignored.
						morraMobiles.get(myposition).setState(-3);
						guessListAdapter.notifyDataSetChanged();
						setEmpty();
					} catch (Exception e) {
					}
					break;
				case 5:
					// Opens the animation screen with the returned record and sets the view flag
					// of the row at arg1 to 1 so the adapter redraws it.
					MorraMobile morraResult = (MorraMobile) msg.obj;
					Intent it = new Intent(GuessMainActivity.this,
							GuessFistAnimationActivity.class);
					it.putExtra("info", morraResult);
					startActivity(it);
					try {
						int position = msg.arg1;
						MorraMobile info = morraMobiles.get(position);
						info.setView(1);
						guessListAdapter.notifyDataSetChanged();
						setEmpty();
					} catch (Exception e) {
					}
					break;

				}

			}

		};
	}

	/**
	 * 获取猜拳结果
	 * 
	 * @param position
	 * @param morraMobile
	 */
	private void getResult(int position, MorraMobile morraMobile) {
		// Shows a dialog and asks for the result of the record's id, passing the position along
		// with the request.
		setLoading(R.string.loading_data, null);
		GuessRequestNew request = new GuessRequestNew(
				XiehouApplication.getInstance(), this,
				2101);

		request.requestGuessResult(
				getMyUid(),
				getLoginKey(),
				"" + morraMobile.getId(), position, null,
				5);
	}

	/**
	 * 取消猜拳
	 * 
	 * @param position
	 * @param morraMobile
	 */
	private void cancelGuess(int position, MorraMobile morraMobile) {
		// The request is built with code 2141, the code whose handler branch marks the row at arg1
		// as cancelled.
		setLoading(R.string.operation_ing, null);
		GuessRequestNew request = new GuessRequestNew(
				XiehouApplication.getInstance(), this,
				2141);

		request.requestGuessCancel(
				getMyUid(),
				getLoginKey(),
				"" + morraMobile.getId(), position);
	}

	/**
	 * Fills the header from mInfo and does nothing when the first page brought no summary.
	 */
	private void setMyinfo() {
		if (mInfo != null) {
			win_count_tv.setText(mInfo.getWin() + "赢");
			draw_count_tv.setText(mInfo.getTie() + "平");
			lose_count_tv.setText(mInfo.getLose() + "负");
			// The total is the sum of the three counts, each parsed by count, e.g. "3", "x" and
			// "2" give 5.
			totle_count.setText("总："+(count(mInfo.getWin()) + count(mInfo.getTie()) + count(mInfo.getLose()))+"局");
			imageLoader.download(mInfo.getHandImage(), hand_img,
					R.drawable.ic_quan_normal);
		}
	}

	/**
	 * Parses a numeric string and treats anything non-numeric as 0, so one bad field cannot break
	 * the total.
	 */
	private static int count(String number) {
		return Commtool.isNumeric(number) ? Integer.parseInt(number) : 0;
	}

	/**
	 * 获取主界面数据
	 */
	private void getMainData(boolean needdlg) {
		// needdlg picks a blocking dialog for the first load and the lighter indicator for
		// pull-refresh and broadcast reloads.
		if (needdlg) {
			setLoading(R.string.loading_data, null);
		}else {
			setLoading();
		}
		GuessRequestNew guessRequestNew = new GuessRequestNew(this, this,
				2139);
		guessRequestNew.getMainData(getLoginKey(), getMyUid());
	}

	/**
	 * 获取自己的猜拳记录
	 * 
	 * @param pageNum
	 */
	private void getRecordList(int pageNum) {
		// Set before the request so that scroll, footer and refresh handlers don't start a second
		// load while this page is pending.
		loading = true;
		GuessRequestNew guessRequestNew = new GuessRequestNew(this, this,
				2140);
		guessRequestNew.getRecordList(getLoginKey(), getMyUid(), pageNum);
	}

	private void initView() {
		findTitleView();
		listview = (PullToRefreshListViewMarry) findViewById(R.id.listview);
		View headView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.include_pulltofresh_guess_head, null);
		listview.setHeadView(headView, screenWidth / 3, screenWidth);

		win_count_tv = (TextView) headView.findViewById(R.id.win_count_tv);
		draw_count_tv = (TextView) headView.findViewById(R.id.draw_count_tv);
		lose_count_tv = (TextView) headView.findViewById(R.id.lose_count_tv);
		totle_count=(TextView) headView.findViewById(R.id.totle_count);
		hand_img = (ImageView) headView.findViewById(R.id.hand_img);
		guess_ll = (LinearLayout) headView.findViewById(R.id.guess_ll);
		wallpaper_rl = (RelativeLayout) headView.findViewById(R.id.wallpaper_rl);
		my_ll = (LinearLayout) headView.findViewById(R.id.my_ll);

		title_ll = (LinearLayout) findViewById(R.id.title_ll);

		title_left_tv.setText(R.string.back);
		title_tv.setText("猜拳");
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText(R.string.change_hand);
		empty_tv = (TextView) findViewById(R.id.empty_tv);
		
		// Forces the wallpaper area into a square as wide as the screen.
		LinearLayout.LayoutParams layoutParams_parent = new LinearLayout.LayoutParams(screenWidth,
				screenWidth);
		wallpaper_rl.setLayoutParams(layoutParams_parent);

		title_left_tv.setOnClickListener(this);
		guess_ll.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		listview.addFootView();
		listview.setFootViewVisit(View.GONE);
		listview.setFootClick(loadMoreClickListener);
		listview.setOnScrollListener(this);
		listview.setonRefreshListener(new PullToRefreshListViewMarry.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh while a load is pending is closed at once instead of starting a second
				// request.
				if (loading) {
					listview.onRefreshComplete();
				} else {
					getMainData(false);
				}
			}
		});
		guessListAdapter = new GuessListAdapter(this, morraMobiles, this, getMyUid());
		listview.setAdapter(guessListAdapter);

		// The title-bar animator starts transparent (a 1 ms fade to alpha 0) and is later handed
		// to the list in message 20.
		viewPropertyAnimator = ViewPropertyAnimator.animate(title_ll);
		viewPropertyAnimator.setDuration(1);
		viewPropertyAnimator.alpha(0);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A footer tap loads the next page under the same conditions as reaching the end by scrolling.
	 */
	View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!loading && hasMore && morraMobiles.size() > 0) {
				// Passes only when the last visible position reaches the row count, e.g. with 20
				// rows at position 20 or later.
				if (listview.getLastVisiblePosition() >= morraMobiles.size()) {
					listview.setFootLoading();
					getRecordList(pageNum + 1);
				}
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page when scrolling stops at the end of the list, unless a load is
		// running or the last page was short.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (!loading && hasMore && morraMobiles.size() > 0) {
				if (listview.getLastVisiblePosition() >= morraMobiles.size()) {
					listview.setFootLoading();
					getRecordList(pageNum + 1);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listview.setFistitemIndex(firstVisibleItem);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			Intent it=new Intent(this,PropMarketActivity.class);
			it.putExtra("info", true);
			startActivity(it);
			break;
		case R.id.guess_ll:
			GuessCostUtil guessCostUtil = new GuessCostUtil(this);
			guessCostUtil.judge();
			break;

		default:
			break;
		}

	}

	@Override
	public void despatch(Object obj, Object other_msg, Object opmsg, int what,
			int ref, int actionType) {
		// Packs a request reply into a Message: what is the request code, arg1 the ref (a position
		// or page), and other_msg goes into the bundle, where case 2139 reads it as MorraInfo.
		// other_msg must therefore be Serializable.
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		message.arg1 = ref;
		if (other_msg != null) {
			message.getData().putSerializable("other_msg",
					(Serializable) other_msg);
		}
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String errorInfo, int type, int what) {
		// Errors are routed to what 100000, which shows errorInfo as a toast; arg1 and arg2 keep
		// the request code and the type.
		Message message = new Message();
		message.what = 100000;
		message.obj = errorInfo;
		message.arg1 = what;
		message.arg2 = type;
		handler.sendMessage(message);
	}

	@Override
	public void operate(int position, int type, MorraMobile morraMobile) {
		// Adapter callback. Type 1 opens the other party's profile (tid when the current user is
		// on the uid side), 2 cancels, 3 replays the animation and 4 fetches the result; other
		// types are ignored.
		if (type == 1) {
			String id = morraMobile.getUid();
			if (morraMobile.getUid().equals(getMyUid())) {
				id = morraMobile.getTid();
			}
			Intent it = new Intent(this, UserInfoOtherActivity.class);
			UserInfo usef = new UserInfo();
			usef.setUid(id);
			it.putExtra("userInfo", usef);
			it.putExtra("greet_from", 4);
			startActivity(it);
		} else if (type == 2) {
			cancelGuess(position, morraMobile);
		} else if (type == 3) {
			Intent it = new Intent(this, GuessFistAnimationActivity.class);
			it.putExtra("info", morraMobile);
			startActivity(it);
		} else if (type == 4) {
			getResult(position, morraMobile);
		}

	}

	@Override
	public void onReceive(Intent intent) {
		String action = intent.getAction();
		// A broadcast reload is skipped while a load is already running.
		if(action.equals("com.xiehou.morra.main_fresh")){
			if(!loading)
				getMainData(false);
		}
		
	}
	
	
	
	
}
