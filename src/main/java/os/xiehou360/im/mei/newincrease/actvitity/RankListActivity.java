/*
 * Hosts one TopListFragment in fl_content. It passes along the intent's "position" and a fixed
 * "type" of 1 as fragment arguments.
 */
package os.xiehou360.im.mei.newincrease.actvitity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseFragmentActivity;
import os.xiehou360.im.mei.newincrease.fragment.TopListFragment;

/**
 * 功能描述：排行榜
 */
public class RankListActivity extends BaseFragmentActivity {

	private FrameLayout fl_content;
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_rank);
		// Falls back to 0 when the caller supplies no "position" extra.
		position = getIntent().getIntExtra("position", 0);
		initView();
	}

	/**
	 * 功能描述：初始化View
	 */
	private void initView() {
		fl_content = (FrameLayout) findViewById(R.id.fl_content);
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		TopListFragment rankListFragment = new TopListFragment();
		
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		
		bundle.putInt("type", 1);
		
		// The arguments are attached before the transaction commits, so the fragment can read them
		// once it is created.
		rankListFragment.setArguments(bundle);
		transaction.add(R.id.fl_content, rankListFragment);
		transaction.commit();
	}
}
