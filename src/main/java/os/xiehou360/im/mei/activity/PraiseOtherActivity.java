/*
 * Shows the users who praised a given user, loaded in pages of 20 through a Praised request
 * object. onCreate takes the uid from the intent or falls back to the stored own uid, then
 * requests page 1. Pull-to-refresh reloads page 1 and the footer asks for the next page. Results
 * come back through the IPraiseListener callbacks, which post a Message to the handler. The
 * handler replaces or appends the adapter's list and sets footer visibility. The loading flag
 * blocks new refresh or footer requests until the handler clears it.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.Praised;
import com.cn.nortenex.andengine.factory.IPraiseListener;
import com.cn.nortenex.andengine.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.NearUserAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

@SuppressLint("HandlerLeak")
public class PraiseOtherActivity extends Activity implements IPraiseListener{


	private ImageButton framebtn_Praise_back; // 后退按钮
	private Button framebtn_Praise_next; // 菜单
	private TextView mHeadTitle; // 标题
	
	// 页脚
	private int step = 1;
	private View lvPraise_footer;
	private ProgressBar lvPraise_foot_progress;
	private TextView more_tv;
	/**
	 * The user whose praisers are listed.
	 */
	String uid;
	// 每隔20条为一页
	
	private List<UserInfo> praiseData;
	
	private NearUserAdapter praiseAdapter;
	private PullToRefreshListView  lvPraisePullToRefreshListView;
	
	/**
	 * Copied once in onCreate from the application's location fields and sent with every request.
	 */
	private String _longit;
	private String _latit;
	
	// 访问网络完成标记
	private Handler lvPraiseHandler;
	/**
	 * Message codes for the handler; onCompletion uses the current step as the code.
	 */
	private final int DATA = 1;
	private final int ERROR = 4;
	private final int MORE = 6;
	/**
	 * True while a request is pending; each handler case except the unmatched one sets it back to
	 * false.
	 */
	private boolean loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pull_to_refresh_list);
		MobclickAgent.updateOnlineConfig(this); // 友盟统计
		_longit = String.valueOf(XiehouApplication._lon);
		_latit = String.valueOf(XiehouApplication._lat);
		initPraiseListView(); // 获取人气
		initFrameButton();
		lvPraiseHandler = getLvHandler();
		uid=getIntent().getStringExtra("uid");
		if(uid==null){
			uid=SharedPreEditor.getUserInfo(PraiseOtherActivity.this, "Uid");
		}
		// Placeholder adapter until data arrives. praiseAdapter is still null, so the first DATA
		// result builds a new adapter and swaps it in.
		lvPraisePullToRefreshListView.setAdapter(new NearUserAdapter(new ArrayList<UserInfo>(), this, R.layout.listitem_user, false, true));
		lvPraisePullToRefreshListView.fresh();
		// Set before the request so a pull or footer tap cannot start a second load meanwhile.
		loading = true;
		Praised praisedEntity=new Praised(this,this,1);
		praisedEntity.praised(_longit, _latit, uid, false,  1);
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

	
	/**
	 * The praise count is not shown on this screen, so this callback does nothing.
	 */
	@Override
	public void onPraiseNum(int type, int result) {
	}
	
	// 初始化人气列表
	@SuppressWarnings({ "unchecked" })
	private void initPraiseListView() {
		lvPraise_footer = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_footer, null, false);
		// 更多（页脚）
		more_tv = (TextView) lvPraise_footer.findViewById(R.id.more_tv);
		lvPraise_foot_progress = (ProgressBar) lvPraise_footer
				.findViewById(R.id.progressbar);
		// 获取页脚listView
		View lv_footer = lvPraise_footer
				.findViewById(R.id.foot_ll);
		lvPraisePullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.pullToRefreshListView);
		// The footer cannot be selected and stays hidden until a full page arrives.
		lvPraisePullToRefreshListView.addFooterView(lvPraise_footer, null, false);
		lvPraise_footer.setVisibility(View.GONE);
		lv_footer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loading == false) {
					loading = true;
					step = MORE;
					Praised praisedEntity=new Praised(PraiseOtherActivity.this,PraiseOtherActivity.this,1);
					// The next page number comes from the rows already loaded, for example 40 rows
					// gives 40/20+1 = 3. praiseData is set by the first DATA result, which is also
					// the only thing that first makes the footer visible.
					praisedEntity.praised(_longit, _latit, uid, false, (praiseData.size() / 20) + 1 );
				}
			}
		});
		lvPraisePullToRefreshListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				
				if (loading == false) {
					loading = true;
					step = DATA;
					Praised praisedEntity=new Praised(PraiseOtherActivity.this,PraiseOtherActivity.this,1);
					praisedEntity.praised(_longit, _latit, uid, false,  1);
					
				} else {
					// A load is already running, so only the refresh gesture is closed and no
					// second request is sent.
					lvPraisePullToRefreshListView.onRefreshComplete();

				}
			}
		});
		// 下拉刷新时间
		lvPraisePullToRefreshListView.setLastUpdatetime(Commtool.getCurrentdate());
		lvPraisePullToRefreshListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (id >= -1) {
					UserInfo userVO = (UserInfo) view.getTag(R.string.near_user);
					if (userVO != null) {
						// The user's own row opens their own profile. Any other row opens
						// PersonalInfoActivity with the UserInfo and type 1.
						if(userVO.getUid().equals(SharedPreEditor.getUserInfo(PraiseOtherActivity.this, "Uid"))){
							//跳转本人信息
							Intent intent=new Intent(PraiseOtherActivity.this,MyInformationActivity.class);
							startActivity(intent);
						}else {
							Intent intent = new Intent(PraiseOtherActivity.this,PersonalInfoActivity.class);
							intent.putExtra("userVO", userVO);
							intent.putExtra("type",1);
							startActivity(intent);
						}
						
					}
				}
			}
			
		});
	}


	// 初始化标题按钮
	private void initFrameButton() {

		// 返回
		framebtn_Praise_back = (ImageButton) findViewById(R.id.title_left_imgbtn);
		framebtn_Praise_back.setVisibility(View.VISIBLE);
		// 菜单
		framebtn_Praise_next = (Button) findViewById(R.id.title_right_btn);
		framebtn_Praise_next.setVisibility(View.GONE);
		framebtn_Praise_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 标题
		mHeadTitle = (TextView) findViewById(R.id.title_text);
		mHeadTitle.setText("赞了Ta的人");
	}

	// handler处理
	private Handler getLvHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message, whatever its code, ends the pull-refresh state and closes the
				// loading dialog before branching.
				lvPraisePullToRefreshListView.onRefreshComplete();
				CommLoadingDialog.closeDialog();
				switch (msg.what) {
				case DATA:
					List<UserInfo> add_fans = (List<UserInfo>) msg.obj;
					loading = false;
					praiseData = add_fans;
					if (praiseAdapter == null) {
						praiseAdapter = new NearUserAdapter(praiseData, PraiseOtherActivity.this, R.layout.listitem_user, false, true);
						lvPraisePullToRefreshListView.setAdapter(praiseAdapter);
					} else {
						praiseAdapter.setUserVOs(praiseData);
						praiseAdapter.notifyDataSetChanged();
					}
					// Exactly 20 means a full page, so more may exist. For example, 20 rows shows
					// the footer and 13 hides it.
					if (add_fans.size() == 20) {
						lvPraise_footer.setVisibility(View.VISIBLE);
					} else {
						lvPraise_footer.setVisibility(View.GONE);
					}

					break;
				case MORE:
					loading = false;
					// Resets the footer from its loading look back to its idle text.
					more_tv.setText("点击加载更多");
					lvPraise_foot_progress.setVisibility(View.INVISIBLE);
					List<UserInfo> more_fans = (List<UserInfo>) msg.obj;
					// An empty or null page means the end of the list: show a notice, hide the
					// footer and skip the update.
					if (more_fans == null || more_fans.size() <= 0) {
						Commtool.messageBox(PraiseOtherActivity.this, "没有更多数据...");
						lvPraise_footer.setVisibility(View.GONE);
						return;
					}
					// Appends to the adapter's own list and points praiseData at it. The next page
					// number then counts every loaded row.
					praiseAdapter.getUserVOs().addAll(more_fans);
					praiseData = praiseAdapter.getUserVOs();
					praiseAdapter.notifyDataSetChanged();
					if (more_fans.size() == 20) {
						lvPraise_footer.setVisibility(View.VISIBLE);// 显示底部（加载更多）

					} else {
						lvPraise_footer.setVisibility(View.GONE);
					}
					break;
				// The error text from onError is shown as a toast; the list is left as it was.
				case ERROR:
					loading = false;
					Toast.makeText(PraiseOtherActivity.this, String.valueOf(msg.obj),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCompletion(Object o) {
		Message msg = new Message();
		// Tagging the message with step lets one callback serve both the replace path and the
		// append path.
		msg.what = step;
		msg.obj = o;
		lvPraiseHandler.sendMessage(msg);
	}

	@Override
	public void onError(String error) {
		Message msg = new Message();
		msg.what = ERROR;
		msg.obj = error;
		lvPraiseHandler.sendMessage(msg);
	}

	@Override
	public void onisPraise(int result) {
		Message msg=new Message();
		// Code 0 matches no handler case, so only the refresh completion and dialog close run.
		msg.what=0;
		lvPraiseHandler.sendMessage(msg);
	}
}
