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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * 赞列表
 */
@SuppressLint("HandlerLeak")
public class PraiseActivity extends Activity implements IPraiseListener{

	private PullToRefreshListView lvPraisePullToRefreshListView;
	/**
	 * Current rows of each list; after a load-more they point to the adapter's own list, which the
	 * new rows were appended to.
	 */
	private List<UserInfo> lvIpraiseData, lvYpraiseData;// 列表数据
	/**我赞过的人数*/
	private int lvipraiseNum;
	/**赞过我的人数*/
	private int lvypraiseNum;
	
	private RadioGroup fbPraiseGroup;
	private NearUserAdapter lvIpraiseAdapter,lvYpraiseAdapter;// 列表适配器
	private ImageButton framebtn_Praise_back;// 返回按钮
	private RadioButton fbYpraise, fbIpraise;// 谁赞过我/我赞过谁 切换按钮
	private Button framebtn_Praise_next;// 下一步按钮
	private final int FANS = 1, CONCERN = 2, ERROR = 4, MORE = 6;
	private View lvPraise_footer;// 列表底部更多
	String uid;//用户id，通过intent传递过来的
	private TextView more_tv;
	private ProgressBar lvPraise_foot_progress;
	/**
	 * Set before every request and cleared by the handler on any message; while true,
	 * pull-to-refresh and load-more start nothing.
	 */
	private boolean loading;
	private boolean praise_to_more,praise_from_more;
	private TextView mHeadTitle;
	private String _longit, _latit;
	private Handler lvPraiseHandler;
	/**
	 * 1-based page numbers sent with each request, reset to 1 on refresh and tab load, and set to
	 * 0 once a short page shows there is no more data.
	 */
	private int lvipraiseSumpage = 1;
	private int lvypraiseSumpage = 1;
	/**
	 * Code the next completion is posted under; it starts at 2 so the first fetch in onCreate is
	 * handled as CONCERN.
	 */
	private int step = 2;
	/**当前是否显示“我赞过谁”列表*/
	private boolean isIpraise = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.praise);
		MobclickAgent.updateOnlineConfig(this);
		_longit = String.valueOf(XiehouApplication._lon);
		_latit = String.valueOf(XiehouApplication._lat);
		initPraiseListView();
		initFootBar();
		initFrameButton();
		// The handler is built here on the UI thread, so messages posted to it from the request
		// callbacks update views on that thread.
		lvPraiseHandler = getLvHandler();
		// An empty adapter lets the list show while the first page loads; it is replaced when the
		// CONCERN result creates the real adapter.
		lvPraisePullToRefreshListView
				.setAdapter(new NearUserAdapter(new ArrayList<UserInfo>(),
						this, R.layout.listitem_user, false, true));
		lvPraisePullToRefreshListView.fresh();
		// 从intent中获取要查看的用户id，为空则使用自己的uid
		uid = getIntent().getStringExtra("uid");
		if (uid == null) {
			uid = SharedPreEditor.getUserInfo(this, "Uid");
		}
		// Labels start without counts; they are redrawn with counts when a CONCERN result arrives,
		// using whatever onPraiseNum stored.
		setRbtext(false);
		loading = true;
		// The first fetch loads page 1 of the "praised me" list (flag false) and relies on step's
		// initial value of 2.
		Praised praisedEntity = new Praised(this, this, 1);
		praisedEntity.praised(_longit, _latit, uid, false,lvypraiseSumpage);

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

	public void setRbtext(boolean count) {
		// Compares the shown uid with the signed-in uid to choose first-person or "ta" labels;
		// count true appends the stored totals, e.g. 谁赞过我(5) when lvypraiseNum is 5.
		if (uid.equals(SharedPreEditor.getUserInfo(this, "Uid"))) {
			fbYpraise.setText(count ? "谁赞过我(" + lvypraiseNum + ")" : "谁赞过我");
			fbIpraise.setText(count ? "我赞过谁(" + lvipraiseNum + ")" : "我赞过谁");
		} else {
			fbYpraise.setText(count ? "谁赞过ta(" + lvypraiseNum + ")" : "谁赞过ta");
			fbIpraise.setText(count ? "ta赞过谁(" + lvipraiseNum + ")" : "ta赞过谁");
		}
	}

	/***
	 * 列表初始化
	 */
	private void initPraiseListView() {
		// 列表底部
		lvPraise_footer = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_footer, null, false);
		more_tv = (TextView) lvPraise_footer.findViewById(R.id.more_tv);
		lvPraise_foot_progress = (ProgressBar) lvPraise_footer
				.findViewById(R.id.progressbar);
		View lv_footer = lvPraise_footer
				.findViewById(R.id.foot_ll);
		lvPraisePullToRefreshListView = (PullToRefreshListView) findViewById(R.id.friend_lv);
		lvPraisePullToRefreshListView.addFooterView(lvPraise_footer, null,
				false);
		lvPraise_footer.setVisibility(View.GONE);
		lv_footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击加载更多
				if (!loading) {
					// Both the flag and the checked button must agree on the tab, so a click while
					// a tab switch is still pending does nothing.
					if (isIpraise && fbIpraise.isChecked()) {
						more_tv.setText("正在载入...");// 点击更多变成加载更多
						lvPraise_foot_progress.setVisibility(v.VISIBLE);
						// The page number is raised before the request, e.g. from 1 to 2 after a
						// full first page, and step 6 routes the reply to MORE.
						lvipraiseSumpage++;
						loading = true;
						step = 6;
						Praised praisedEntity = new Praised(
								PraiseActivity.this, PraiseActivity.this, 1);
						praisedEntity.praised(_longit, _latit, uid, true,
								lvipraiseSumpage);
					} else if (!isIpraise && fbYpraise.isChecked()) {
						more_tv.setText("正在载入...");// 点击更多变成加载更多
						lvPraise_footer.findViewById(R.id.progressbar)
								.setVisibility(v.VISIBLE);
						lvypraiseSumpage++;
						loading = true;
						step = 6;
						Praised praisedEntity = new Praised(
								PraiseActivity.this, PraiseActivity.this, 1);
						praisedEntity.praised(_longit, _latit, uid, false,
								lvypraiseSumpage);
					}
				}
			}
		});
		// 下拉刷新
		lvPraisePullToRefreshListView
				.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						// A pull while a request is running only closes the refresh header;
						// otherwise it reloads page 1 of the shown tab with step 1 or 2, so the
						// reply replaces that tab's list.
						if (!loading) {
							loading = true;
							if (isIpraise) {
								step = 1;
								lvipraiseSumpage = 1;
								Praised praisedEntity = new Praised(
										PraiseActivity.this,
										PraiseActivity.this, 1);
								praisedEntity.praised(_longit, _latit, uid,
										true, lvipraiseSumpage);
							} else {
								step = 2;
								lvypraiseSumpage = 1;
								Praised praisedEntity = new Praised(
										PraiseActivity.this,
										PraiseActivity.this, 1);
								praisedEntity.praised(_longit, _latit, uid,
										false, lvypraiseSumpage);
							}
						} else {
							lvPraisePullToRefreshListView.onRefreshComplete();
						}
					}
				});
		lvPraisePullToRefreshListView.setLastUpdatetime(Commtool
				.getCurrentdate());
		lvPraisePullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 点击列表
						if (id < -1) {
							return;
						}
						if (fbIpraise.isChecked() && lvIpraiseData != null) {
							if (lvIpraiseData.get((int) id) != null) {
								lvIpraiseData.get((int) id).setFanType(null);
								view.findViewById(R.id.new_tv).setVisibility(
										View.GONE);
							}
						}
						// 打开用户详细资料
						Intent itIntent = new Intent(PraiseActivity.this,
								PersonalInfoActivity.class);
						// The user object comes from the row view's tag, not from the data lists,
						// so opening details works the same on both tabs.
						itIntent.putExtra("userVO",
								(UserInfo) view.getTag(R.string.near_user));
						startActivity(itIntent);
					}
				});
	}

	/***
	 * 初始化底部
	 */
	private void initFootBar() {
		fbPraiseGroup = (RadioGroup) findViewById(R.id.rank_rg);
		fbPraiseGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radiobutton_malerank:
							// Switching to "praised me" reuses the cached adapter when one exists,
							// so no request is made.
							lvPraise_footer.setVisibility(View.GONE);
							isIpraise = false;
							if (lvYpraiseAdapter != null) {// 如果lvYpraiseAdapter不为空，给lvPraisePullToRefreshListView
														// 设置适配器，准备显示列表
								lvPraisePullToRefreshListView
										.setAdapter(lvYpraiseAdapter);
								if(praise_from_more){
									lvPraise_footer
									.setVisibility(View.VISIBLE);
								}else{
									lvPraise_footer
									.setVisibility(View.GONE);
								}
							}else {
								// Unlike the other tab, this fetch does not check loading, so it
								// can overlap a running request.
								loading = true;
								step = 2;
								lvypraiseSumpage = 1;
								lvPraisePullToRefreshListView
										.setLastUpdatetime(Commtool
												.getCurrentdate());
								lvPraisePullToRefreshListView.fresh();
								Praised praisedEntity = new Praised(
										PraiseActivity.this,
										PraiseActivity.this, 1);
								praisedEntity.praised(_longit, _latit, uid,
										false, lvypraiseSumpage);
							}
							break;
						case R.id.radiobutton_femalerank:
							// isIpraise is set only once the list is shown or its fetch starts; if
							// a request is running, the switch is left to the handler's check at
							// its end.
							if (lvIpraiseAdapter != null) {// 如果lvIpraiseAdapter不为空，给lvPraisePullToRefreshListView
														// 设置适配器，准备显示列表
								isIpraise = true;
								lvPraisePullToRefreshListView
										.setAdapter(lvIpraiseAdapter);
								if (praise_to_more) {
									lvPraise_footer.setVisibility(View.VISIBLE);
								}else{
									lvPraise_footer.setVisibility(View.GONE);
								}
							} else {
								if (!loading) {
									isIpraise = true;
									lvPraisePullToRefreshListView
											.setLastUpdatetime(Commtool
													.getCurrentdate());
									lvPraisePullToRefreshListView.fresh();
									step = 1;
									lvipraiseSumpage = 1;
									Praised praisedEntity = new Praised(
											PraiseActivity.this,
											PraiseActivity.this, 1);
									praisedEntity.praised(_longit, _latit, uid,
											true, lvipraiseSumpage);
								}
							}
							break;
						}
					}
				});
	}

	/***
	 * 初始化头部
	 */
	private void initFrameButton() {
		framebtn_Praise_back = (ImageButton) findViewById(R.id.title_left_imgbtn);
		framebtn_Praise_back.setVisibility(View.VISIBLE);
		framebtn_Praise_next = (Button) findViewById(R.id.title_right_btn);
		fbYpraise = (RadioButton) findViewById(R.id.radiobutton_malerank);
		fbIpraise = (RadioButton) findViewById(R.id.radiobutton_femalerank);
		framebtn_Praise_next.setVisibility(View.GONE);
		framebtn_Praise_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PraiseActivity.this.finish();
			}
		});
		mHeadTitle = (TextView) findViewById(R.id.title_text);
		mHeadTitle.setText("赞");
	}

	
	/***
	 * 获得列表的Handler
	 */
	private Handler getLvHandler() {
		Handler mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// 下拉刷新结束
				lvPraisePullToRefreshListView.onRefreshComplete();
				
				// These resets run for every message, including errors and code 0 from onisPraise,
				// so the footer text and progress bar are restored whatever the outcome.
				CommLoadingDialog.closeDialog();
				loading = false;
				more_tv.setText("点击加载更多");
				lvPraise_foot_progress.setVisibility(View.INVISIBLE);
				List<UserInfo> list;
				switch (msg.what) {
				case FANS:
					list = (List<UserInfo>) msg.obj;
					loading = false;
					// A full page replaces the list; the first result creates the adapter and
					// shows it at once.
					lvIpraiseData = list;
					if (lvIpraiseAdapter == null) {
						
						lvIpraiseAdapter = new NearUserAdapter(lvIpraiseData,
								PraiseActivity.this, R.layout.listitem_user,
								false, true);
						lvPraisePullToRefreshListView.setAdapter(lvIpraiseAdapter);
					} else {
						lvIpraiseAdapter.setUserVOs(lvIpraiseData);
						lvIpraiseAdapter.notifyDataSetChanged();
					}
					// Exactly 20 rows means another page may exist, so the footer is shown; fewer,
					// e.g. 13, hides it and sets the page counter to 0.
					if (list.size() == 20) {
						lvPraise_footer.setVisibility(View.VISIBLE);
					} else {
						lvPraise_footer.setVisibility(View.GONE);
						lvipraiseSumpage = 0;
					}
					break;
				case CONCERN:
					loading = false;
					lvYpraiseData = (List<UserInfo>) msg.obj;
					if (lvYpraiseAdapter == null) {
						lvYpraiseAdapter = new NearUserAdapter(lvYpraiseData,
								PraiseActivity.this, R.layout.listitem_user,
								false, false);
						lvPraisePullToRefreshListView
								.setAdapter(lvYpraiseAdapter);
					} else {
						lvYpraiseAdapter.setUserVOs(lvYpraiseData);
						lvYpraiseAdapter.notifyDataSetChanged();
					}
					// Tab labels get their counts only on this result, using the totals stored by
					// onPraiseNum.
					setRbtext(true);
					if (lvYpraiseData.size() == 20) {
						lvPraise_footer.setVisibility(View.VISIBLE);
					} else {
						lvPraise_footer.setVisibility(View.GONE);
						lvypraiseSumpage = 0;
					}
					break;
				case ERROR:
					// Only the text is shown; a page counter raised for a failed load-more is not
					// lowered here.
					loading = false;
					Toast.makeText(PraiseActivity.this, String.valueOf(msg.obj),
							Toast.LENGTH_SHORT).show();
					break;

				case MORE:// 加载更多
					loading = false;
					more_tv.setText("点击加载更多");
					lvPraise_footer.findViewById(R.id.progressbar)
							.setVisibility(View.INVISIBLE);
					List<UserInfo> more_fan = (List<UserInfo>) msg.obj;
					// New rows are appended to the adapter list of the tab that is showing; a null
					// or empty page shows a notice and ends paging for that tab.
					if (more_fan != null && more_fan.size() > 0) {
						if (isIpraise && fbIpraise.isChecked()) {
							lvIpraiseAdapter.getUserVOs().addAll(
									more_fan);
							lvIpraiseData = lvIpraiseAdapter.getUserVOs();
							lvIpraiseAdapter.notifyDataSetChanged();
						} else if (!isIpraise && fbYpraise.isChecked()) {
							lvYpraiseAdapter.getUserVOs().addAll(
									more_fan);
							lvYpraiseData = lvYpraiseAdapter.getUserVOs();
							lvYpraiseAdapter.notifyDataSetChanged();
						}
						if (more_fan.size() == 20) {
							lvPraise_footer.setVisibility(View.VISIBLE);
						} else {
							lvPraise_footer.setVisibility(View.GONE);
							if (isIpraise && fbIpraise.isChecked()) {
								lvipraiseSumpage = 0;
							} else if (!isIpraise && fbYpraise.isChecked()) {
								lvypraiseSumpage = 0;
							}
						}
					} else {
						Commtool.messageBox(PraiseActivity.this, "没有更多数据...");
						if (isIpraise && fbIpraise.isChecked()) {
							lvipraiseSumpage = 0;
						} else if (!isIpraise && fbYpraise.isChecked()) {
							lvypraiseSumpage = 0;
						}
						lvPraise_footer.setVisibility(View.GONE);
					}
					break;
				}
				// A switch to "I praised" made while a request was running is carried out now.
				if (fbIpraise.isChecked() && !isIpraise && lvIpraiseAdapter == null) {
					isIpraise = true;
					// loading is set again so a refresh or load-more cannot start alongside this
					// deferred request.
					loading = true;
					lvPraisePullToRefreshListView.setLastUpdatetime(Commtool
							.getCurrentdate());
					lvPraisePullToRefreshListView.fresh();
					step = 1;
					lvipraiseSumpage = 1;
					Praised praisedEntity = new Praised(PraiseActivity.this,
							PraiseActivity.this, 1);
					praisedEntity.praised(_longit, _latit, uid, true,
							lvipraiseSumpage);
				}
			}
		};
		return mHandler;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCompletion(Object o) {
		Message msg = new Message();
		// The code is read from step when the callback runs, so if step changes between request
		// and reply, the reply is handled under the new code.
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
		Message msg = new Message();
		// Code 0 matches no case, so the handler only runs its shared resets and the deferred-tab
		// check.
		msg.what = 0;
		lvPraiseHandler.sendMessage(msg);
	}

	@Override
	public void onPraiseNum(int type, int result) {
		lvipraiseNum = type;
		lvypraiseNum = result;
	}
}
