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
import os.xiehou360.im.mei.activity.master.MasterDiscipleListActivity;
import os.xiehou360.im.mei.activity.master.MasterLevelActivity;
import os.xiehou360.im.mei.activity.master.MasterMainBaseActivity;
import os.xiehou360.im.mei.activity.master.MasterMsgActivity;
import os.xiehou360.im.mei.activity.master.MasterRecommendAdapter;
import os.xiehou360.im.mei.activity.master.MasterRecommendListActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;

public class MasterViewEd extends LinearLayout implements OnClickListener {
	private ImageView head_img;
	private UserNameTextView username_tv;
	private TextView content_tv;

	private LinearLayout disciple_un_ll;
	private TextView disciple_un_tv;
	private LinearLayout disciple_has_ll;
	private TextView disciple_has_tv;

	private LinearLayout mLlMasterMsg;// 师傅动态信息
	private LinearLayout mLlRecommend;// 推荐
	private TextView mTvMsgCnt;// 动态消息数量
	private MyListview mMlvRecommend;// 推荐
	private TextView mTvLevel;// 等级

	private TextView tv_master_msg;// 拜师信息

	private int mShowInfoPos = 0;

	private boolean init;
	private MasterMainBaseActivity masterMainBaseActivity;
	public MasterInfoNewType masterInfo;


	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				showApproveInfo();
			}
		}
	};

	public MasterViewEd(Context context) {
		super(context);
	}

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public MasterViewEd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.include_master_view_ed, this);
		head_img = (ImageView) findViewById(R.id.head_img);
		username_tv = (UserNameTextView) findViewById(R.id.username_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
		disciple_un_ll = (LinearLayout) findViewById(R.id.disciple_un_ll);
		disciple_un_tv = (TextView) findViewById(R.id.disciple_un_tv);
		disciple_has_ll = (LinearLayout) findViewById(R.id.disciple_has_ll);
		disciple_has_tv = (TextView) findViewById(R.id.disciple_has_tv);

		mLlMasterMsg = (LinearLayout) findViewById(R.id.ll_msg);
		mLlMasterMsg.setOnClickListener(this);
		mLlRecommend = (LinearLayout) findViewById(R.id.ll_master_recommend);
		mTvMsgCnt = (TextView) findViewById(R.id.tv_msg_count);
		mMlvRecommend = (MyListview) findViewById(R.id.my_listview);
		mTvLevel = (TextView) findViewById(R.id.tv_master_level);
		tv_master_msg = (TextView) findViewById(R.id.tv_master_msg);
		findViewById(R.id.tv_recommend).setOnClickListener(this);

		findViewById(R.id.ll_to_level).setOnClickListener(this);
		disciple_un_ll.setOnClickListener(this);
		disciple_has_ll.setOnClickListener(this);
		head_img.setOnClickListener(this);
		this.init = true;
	}

	public void setMsgCnt(int msgCnt) {
		if (msgCnt > 0) {
			mTvMsgCnt.setText("" + msgCnt);
			mTvMsgCnt.setVisibility(View.VISIBLE);
		} else {
			mTvMsgCnt.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置内容
	 *
	 * @param masterInfo
	 */
	public void setContent(MasterMainBaseActivity mainBaseActivity,
			ImageLoader imageLoader,
			final MasterInfoNewType masterInfo, int screenwidth) {
		this.masterMainBaseActivity = mainBaseActivity;
		this.masterInfo = masterInfo;
		imageLoader.download(SharedPreEditor.getUserInfo(
				XiehouApplication.getInstance(), "Head"), head_img,
				R.drawable.commhead);

		username_tv.setText("Lv." + masterInfo.getResult()
				+ Commtool.getMasterTitle(masterInfo.getResult()));
		mTvLevel.setText(masterInfo.getResult() + "级");
		content_tv
				.setText("还可收" + (masterInfo.getStudentCan()) + "个徒弟");

		disciple_un_tv.setText((masterInfo.getStudentNum()
				- masterInfo.getStudentOut() > 0) ? ""
				+ (masterInfo.getStudentNum() - masterInfo.getStudentOut())
				: "0");
		disciple_has_tv.setText(masterInfo.getStudentOut() + "");

		if (masterInfo.getRecommendInfo().isEmpty()) {
			mLlRecommend.setVisibility(View.GONE);
		} else {
			MasterRecommendAdapter adapter = new MasterRecommendAdapter(masterMainBaseActivity, 2);
			adapter.addDataList(masterInfo.getRecommendInfo());
			mMlvRecommend.setAdapter(adapter);
			mMlvRecommend.setOnItemClickListener(itemClickListener());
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

	public void stopHandler() {
		handler.removeMessages(1);
	}

	public void startHandler() {
		if (masterInfo != null && !masterInfo.getShowInfos().isEmpty()) {
			showApproveInfo();
		}
	}

	// 拜师消息滚动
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
				it = new Intent(masterMainBaseActivity,
						MasterMsgActivity.class);
				masterMainBaseActivity.startActivity(it);
				break;
			case R.id.ll_to_level:// 等级
				it = new Intent(masterMainBaseActivity,
						MasterLevelActivity.class);
				masterMainBaseActivity.startActivity(it);
				break;
			case R.id.disciple_un_ll:// 未转正徒弟
				it = new Intent(masterMainBaseActivity,
						MasterDiscipleListActivity.class);
				it.putExtra("self", true);
				it.putExtra("tid", masterMainBaseActivity.getMyUid());
				it.putExtra("state", 1);
				masterMainBaseActivity.startActivity(it);
				break;
			case R.id.disciple_has_ll:// 已经转正徒弟
				it = new Intent(masterMainBaseActivity,
						MasterDiscipleListActivity.class);
				it.putExtra("self", true);
				it.putExtra("tid", masterMainBaseActivity.getMyUid());
				it.putExtra("state", 2);
				masterMainBaseActivity.startActivity(it);
				break;
			case R.id.tv_recommend:// 推荐列表
				it = new Intent(masterMainBaseActivity,
						MasterRecommendListActivity.class);
				it.putExtra("type", 2);
				masterMainBaseActivity.startActivity(it);
				break;
			}
		}

	}

}
