/*
 * Shows a list of users read from the local SQLite store through ExposureDao, and lets the user
 * open a profile or go on to ExposureActivity. onCreate sets up the title bar and list, shows a
 * loading dialog, then calls getData. getData reads the list on a worker thread, stores it in the
 * shared userInfos field and posts an empty message to mHandler. The handler runs on the main
 * thread, closes the dialog, and either binds a NearUserAdapter or shows an empty-list notice.
 * Tapping a row takes the UserInfo stored on the row view and picks the profile screen by
 * comparing its uid with the saved own uid.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.NearUserAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.ExposureDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;

public class ExposureListActivity extends Activity implements View.OnClickListener {
	private Button title_right_btn;
	private ImageButton title_left_imgbtn;
	private TextView title_text;
	private ListView message_lv;
	private Handler mHandler;
	/**
	 * The worker thread in getData replaces this whole list rather than filling it, and mHandler
	 * then reads it, so the initial empty list only matters until the load finishes.
	 */
	private List<UserInfo> userInfos = new ArrayList<UserInfo>();
	NearUserAdapter nearUserAdapter;
	UserconfigShareprefence userconfigShareprefence;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);
		MobclickAgent.updateOnlineConfig(this);
		userconfigShareprefence = new UserconfigShareprefence(this);
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_text = (TextView) findViewById(R.id.title_text);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		message_lv = (ListView) findViewById(R.id.message_lv);
		title_right_btn.setText("曝光自己");
		title_text.setText("向我曝光的人");
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setOnClickListener(this);
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_left_imgbtn.setOnClickListener(this);
		// 用handler来更新UI，子线程中不能直接操作主线程中的控件
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				CommLoadingDialog.closeDialog();
				// A null result and an empty result both lead to the notice. The dialog is closed
				// first, so it never stays open in either case.
				if (userInfos != null && userInfos.size() > 0) {
					nearUserAdapter = new NearUserAdapter(userInfos,
							ExposureListActivity.this,
							R.layout.listitem_user, false, false);
					message_lv.setAdapter(nearUserAdapter);
				} else {
					Commtool.messageBox(ExposureListActivity.this, "列表为空");
				}
			}
		};
		// 点击listview中的条目之后，得到该用户的details
		message_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The UserInfo comes from the tag stored on the row view under the
				// R.string.near_user key; position and id are not used.
				UserInfo userVO = (UserInfo) view
						.getTag(R.string.near_user);
				String MyselfUid = SharedPreEditor.getUserInfo(
						ExposureListActivity.this, "Uid");
				// A match opens the own-information screen with no extras. Any other user is
				// passed as the "userVO" extra to PersonalInfoActivity, together with type 1.
				if (userVO.getUid().equals(MyselfUid)) {
					Intent intent = new Intent(ExposureListActivity.this,
							MyInformationActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ExposureListActivity.this,
							PersonalInfoActivity.class);
					intent.putExtra("userVO", userVO);
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			}
		});
		// The dialog is shown before getData, so the handler's closeDialog has something to
		// dismiss.
		CommLoadingDialog.showDialog(this, "正在加载数据", R.string.about);
		getData();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			Intent it = new Intent(this, ExposureActivity.class);
			startActivity(it);
			break;
		case R.id.title_left_imgbtn:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 从数据库获取数据
	 */
	public void getData() {
		new Thread() {
			public void run() {
				super.run();
				ExposureDao exposettDao = new ExposureDao(XiehouApplication
						.getInstance().getSqliteInstance());
				// The database read runs off the main thread. The handler does not check the
				// message code 1 sent next.
				userInfos = exposettDao.getExposeList();
				mHandler.sendEmptyMessage(1);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// This closes the dialog in case the activity is destroyed before the handler has run.
		CommLoadingDialog.closeDialog();
		super.onDestroy();
	}

}
