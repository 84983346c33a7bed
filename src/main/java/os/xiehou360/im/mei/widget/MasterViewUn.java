package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.MasterInfoNewType;
import com.cn.nortenex.andengine.model.ShowInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.master.MasterMainBaseActivity;
import os.xiehou360.im.mei.activity.master.MasterMsgActivity;
import os.xiehou360.im.mei.activity.master.MasterRecommendAdapter;
import os.xiehou360.im.mei.activity.master.MasterRecommendListActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;

public class MasterViewUn extends LinearLayout implements OnClickListener {
	private ImageView head_img;
	private LinearLayout master_recommend_ll;
	private LinearLayout ll_msg;
	private MyListview my_listview;

	private TextView tv_msg_count;
	private TextView tv_master_msg;

	MasterInfoNewType masterInfo;

	private boolean init;
	private MasterMainBaseActivity masterMainBaseActivity;
	private int mShowInfoPos = 0;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				showApproveInfo();
			}
		}
	};

	public MasterViewUn(Context context) {
		super(context);
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public MasterViewUn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.include_master_view_un, this);
		head_img = (ImageView) findViewById(R.id.head_img);
		master_recommend_ll = (LinearLayout) findViewById(R.id.master_recommend_ll);
		ll_msg = (LinearLayout) findViewById(R.id.ll_msg);
		my_listview = (MyListview) findViewById(R.id.my_listview);
		tv_msg_count = (TextView) findViewById(R.id.tv_msg_count);
		tv_master_msg = (TextView) findViewById(R.id.tv_master_msg);

		master_recommend_ll.setOnClickListener(this);
		head_img.setOnClickListener(this);
		ll_msg.setOnClickListener(this);

		this.init = true;
	}

	public void setMsgInfo(int msgCnt) {
		if (msgCnt > 0) {
			tv_msg_count.setText("" + msgCnt);
			tv_msg_count.setVisibility(View.VISIBLE);
		} else {
			tv_msg_count.setVisibility(View.GONE);
		}
	}

	public void stopHandler() {
		handler.removeMessages(1);
	}

	public void startHandler() {
		if (masterInfo != null && !masterInfo.getShowInfos().isEmpty()) {
			showApproveInfo();
		}
	}

	public void setContent(MasterMainBaseActivity masterMainBaseActivity,
			ImageLoader imageLoader, MasterInfoNewType masterInfo) {
		this.masterMainBaseActivity = masterMainBaseActivity;
		this.masterInfo = masterInfo;
		imageLoader.download(SharedPreEditor.getUserInfo(
				XiehouApplication.getInstance(), "Head"), head_img,
				R.drawable.commhead);

		if (masterInfo.getRecommendInfo().isEmpty()) {
			master_recommend_ll.setVisibility(View.GONE);
		} else {
			MasterRecommendAdapter adapter = new MasterRecommendAdapter(
					masterMainBaseActivity, 1);
			adapter.addDataList(masterInfo.getRecommendInfo());
			my_listview.setAdapter(adapter);
			my_listview.setOnItemClickListener(itemClickListener());
		}
		showApproveInfo();
	}

	private OnItemClickListener itemClickListener() {
		return new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it = new Intent(masterMainBaseActivity,
						UserInfoOtherActivity.class);
				UserInfo userInfo = new UserInfo();
				userInfo.setUid(masterInfo.getRecommendInfo().get(position).getUid());
				userInfo.setName(masterInfo.getRecommendInfo().get(position).getName());
				userInfo.setHead(masterInfo.getRecommendInfo().get(position).getHead());
				it.putExtra("userInfo", userInfo);
				masterMainBaseActivity.startActivity(it);
			}
		};
	}

	private void showApproveInfo() {
		if (!masterInfo.getShowInfos().isEmpty()) {
			if (mShowInfoPos >= masterInfo.getShowInfos().size()) {
				mShowInfoPos = 0;
			}
			ShowInfo info = masterInfo.getShowInfos().get(mShowInfoPos);
			String[] arrStrings = info.getBody().split(" ");
			if (arrStrings.length >= 3) {
				String name1 = arrStrings[0];
				String name2 = arrStrings[2];
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("<font color=\"#ED7B00\">" + name1
						+ "</font> 拜  <font color=\"#ED7B00\">" + name2
						+ "</font> 为师");
				stringBuffer.append(" " + Commtool.getDaysBetweenXiehou(info.getTime()));
				tv_master_msg.setText(Html.fromHtml(stringBuffer.toString()));
			} else {
				tv_master_msg.setText(info.getBody()
						+ Commtool.getDaysBetweenXiehou(info.getTime()));
			}
			mShowInfoPos++;
			handler.sendEmptyMessageDelayed(1, 3000);
		}
	}

	@Override
	public void onClick(View v) {
		if (masterMainBaseActivity != null) {
			switch (v.getId()) {
			case R.id.head_img:// 个人头像
				Intent it = new Intent(masterMainBaseActivity,
						UserInfoSelfActivity.class);
				masterMainBaseActivity.startActivity(it);
				break;
			case R.id.ll_msg:// 师傅动态消息
				it = new Intent(masterMainBaseActivity, MasterMsgActivity.class);
				masterMainBaseActivity.startActivity(it);
				break;
			case R.id.master_recommend_ll:// 推荐师傅列表
				it = new Intent(masterMainBaseActivity,
						MasterRecommendListActivity.class);
				it.putExtra("type", 1);
				masterMainBaseActivity.startActivity(it);
				break;
			}
		}

	}

}
