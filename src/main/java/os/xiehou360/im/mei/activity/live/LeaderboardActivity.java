/*
 * Shows a leaderboard with three tabs (day, week, total), each backed by its own
 * LeaderboardTabFragment told its kind through a "tabType" argument of 2, 3 or 4. All three
 * fragments are added at start with only the day fragment shown. Tapping a tab hides the current
 * fragment, shows the chosen one and recolors the tab labels. Tab index i matches both mTabs[i]
 * and list[i].
 */
package os.xiehou360.im.mei.activity.live;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.fragement.live.LeaderboardTabFragment;

@SuppressLint("NewApi")
public class LeaderboardActivity extends FragmentActivity implements
		View.OnClickListener {
	@SuppressWarnings("unused")
	private TextView title_left_tv, day_board,// 日榜
			week_board,// 周榜
			total_board;// 总榜

	private TextView[] mTabs;
	/**
	 * Starts at 0, matching the day fragment that initData shows first.
	 */
	private int currentTabIndex;

	private Fragment DayFragment, WeekFragment, TotalFragment;
	private Fragment list[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leaderboard);
		initView();
		initData();
		initAction();
	}

	private void initView() {
		title_left_tv = (TextView) findViewById(R.id.title_left_tv);
		day_board = (TextView) findViewById(R.id.day_board);
		week_board = (TextView) findViewById(R.id.week_board);
		total_board = (TextView) findViewById(R.id.total_board);
	}

	private void initData() {
		mTabs = new TextView[3];
		mTabs[0] = day_board;
		mTabs[1] = week_board;
		mTabs[2] = total_board;
		
		DayFragment = new LeaderboardTabFragment();//今日榜
		WeekFragment = new LeaderboardTabFragment();//本周榜
		TotalFragment = new LeaderboardTabFragment();//总榜
		
		list = new Fragment[] { DayFragment, WeekFragment,TotalFragment };
		int type = 0;
		// tabType[i] goes to list[i], so day gets 2, week gets 3 and total gets 4.
		final int[] tabType = {2, 3, 4};
		
		for (int i = 0; i < tabType.length; i++) {//为同类型的 Leaderboard 设置参数
			Bundle data = new Bundle();
			type = tabType[i];
			data.putInt("tabType", type);
			list[i].setArguments(data);
		}
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, DayFragment)
				.add(R.id.fragment_container, WeekFragment)
				.add(R.id.fragment_container, TotalFragment)
				.hide(WeekFragment).hide(TotalFragment)
				.show(DayFragment).commit();
	}

	private void initAction() {
		title_left_tv.setOnClickListener(this);
		day_board.setOnClickListener(this);
		week_board.setOnClickListener(this);
		total_board.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.day_board:
			ChangeFragment(0);
			break;
		case R.id.week_board:
			ChangeFragment(1);
			break;
		case R.id.total_board:
			ChangeFragment(2);
			break;
		default:
			break;
		}
	}

	/**
	 * On week (1), picking total (2) hides list[1], shows list[2], turns mTabs[1] grey and
	 * mTabs[2] red, and sets the index to 2. Picking the current tab skips the transaction but
	 * still reapplies the colors.
	 */
	private void ChangeFragment(int index) {
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();

			trx.hide(list[currentTabIndex]);

			// All three fragments are added in initData, so this add runs only if a fragment is
			// not already added.
			if (!list[index].isAdded()) {
				trx.add(R.id.fragment_container, list[index]);
			}
			trx.show(list[index]).commit();
		}
		mTabs[currentTabIndex].setTextColor(Color.parseColor("#878377"));
		mTabs[index].setTextColor(Color.parseColor("#E43123"));
		currentTabIndex = index;
	}
}
