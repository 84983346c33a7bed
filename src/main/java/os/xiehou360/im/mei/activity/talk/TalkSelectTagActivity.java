/*
 * Shows a grid of at most six labels from mInfos; tapping one opens the creation screen with that
 * label's name as its tag. The title's back text closes the screen, and the user config link opens
 * the user tag screen. Network callbacks are wrapped into Messages for mHandler just as the search
 * screen does, but its handleMessage only calls the superclass, so replies have no effect here.
 */
package os.xiehou360.im.mei.activity.talk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.TalkLabelInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;

public class TalkSelectTagActivity extends BaseActivity implements View.OnClickListener, HttpMsg {

	private UsrTagAdapter mAdapter;
	/**
	 * Backs the grid adapter; initUI fills it with five new labels that have no data set.
	 */
	private List<TalkLabelInfo> mInfos;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_talk_select_tag);

		initData();
		initUI();
	}

	private void initData() {
		mInfos = new ArrayList<TalkLabelInfo>();
        mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	private void initUI() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);
		title_tv.setText("恋恋说");
		title_right_tv.setVisibility(View.GONE);
		title_right_imagebutton.setVisibility(View.VISIBLE);
		title_right_imagebutton.setImageResource(R.drawable.icon_more);

		GridView gridView = findViewById(R.id.gv_talk_select_tag);
		mAdapter = new UsrTagAdapter();
		gridView.setAdapter(mAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unlike the search screen's empty button, this starts the creation screen without
				// finishing, so back returns to this grid.
				Intent intent = new Intent(TalkSelectTagActivity.this, TalkCreateWithImgActivity.class);
				intent.putExtra("talk_select_tag", mInfos.get(position).getLabelName());
				startActivity(intent);
			}
		});

		// Adds five blank labels after the adapter is set, so each grid cell shows "#" followed by
		// whatever label name a new TalkLabelInfo holds.
		for (int i = 0; i < 5; i++) {
			TalkLabelInfo bean = new TalkLabelInfo();
			mInfos.add(bean);
		}

		findViewById(R.id.tv_user_config).setOnClickListener(this);
	}

	@Override
	public void despatch(Object data, Object otherMsg, Object otherMsg2, int code, int subCode, int extra) {
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = 52101;
			Bundle bundle = new Bundle();

			bundle.putSerializable("other_msg", (Serializable) otherMsg);
			bundle.putSerializable("other2_msg", (Serializable) otherMsg2);
			msg.setData(bundle);
			msg.arg1 = code;
			msg.arg2 = subCode;
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void handleErrorInfo(String errorMsg, int errorCode, int subCode) {
		if (mHandler != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("error_msg", errorMsg);
			bundle.putInt("error_code", errorCode);
			msg.what = 52102;
			msg.obj = errorMsg;
			msg.arg1 = errorCode;
			msg.arg2 = subCode;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.tv_user_config:
			Intent intent = new Intent(this, TalkUsrTagActivity.class);
			startActivity(intent);
			break;
		}
	}

	class UsrTagAdapter extends BaseAdapter {

		// shows at most 6 tags
		@Override
		public int getCount() {
			// With the five entries added in initUI this returns 5; from seven entries only the
			// first six would show.
			return mInfos.size() < 6 ? mInfos.size() : 6;
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when one is given and inflates a new one only when none is.
			if (convertView == null) {
				convertView = LayoutInflater.from(TalkSelectTagActivity.this).inflate(R.layout.listitem_usr_tag, null);
			}

			TextView tag = convertView.findViewById(R.id.tv_usr_tag);

			tag.setText("#" + mInfos.get(position).getLabelName());
			return convertView;
		}

	}

}
