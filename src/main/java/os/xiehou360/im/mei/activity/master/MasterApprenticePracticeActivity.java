/*
 * Shows a master one apprentice's practice progress and lets the master graduate or expel that
 * apprentice. onCreate reads the apprentice from the intent, builds the widgets and requests
 * practice data under flag 2103. Replies arrive through despatch, despatchMaster or
 * handleErrorInfo, which all post Messages to one shared handler so the UI work runs on the main
 * thread. The handler fills mMasterInfo with the apprentice's and the logged-in teacher's identity
 * before rendering. When flag 2110 or 2111 succeeds, the handler broadcasts a data-change intent
 * and closes the screen. Error codes 601 and 600 open a payment or account dialog instead of a
 * toast.
 */
package os.xiehou360.im.mei.activity.master;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MasterOperation;
import com.cn.nortenex.andengine.factory.HttpMsgMaster;
import com.cn.nortenex.andengine.model.BeanTaskInfo;
import com.cn.nortenex.andengine.model.MasterInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.MasterViewDisciple;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;

/**   
 * 类说明：师门徒弟信息
 */
public class MasterApprenticePracticeActivity extends MasterMainBaseActivity implements View.OnClickListener ,HttpMsgMaster {

	private UserInfo userInfo;
	private MasterInfo mMasterInfo;
	private ImageLoader imageLoader;

	private MasterViewDisciple masterViewDisciple;
	private CommListviewDialog commListviewDialog;
	private CommDialog commDialog;

	private List<BeanTaskInfo> beanTaskInfos = new ArrayList<BeanTaskInfo>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras() returns null when the intent has no extras, so this screen must be started
		// with a UserInfo stored under "userInfo".
		userInfo = (UserInfo) getIntent().getExtras().get("userInfo");
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		initWidget();
		// initHandler runs before getData so the handler exists when the request's callback posts
		// its result.
		initHandler();
		getData(true);
	}

	protected void onDestroy() {
		// Drops pending results so a late reply cannot touch the views of a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initWidget() {
		title_tv.setText("徒弟修炼");
		title_left_tv.setText(R.string.back);

		title_right_tv.setVisibility(View.GONE);
		title_right_imagebutton.setVisibility(View.VISIBLE);

		title_left_tv.setOnClickListener(this);
		title_right_imagebutton.setOnClickListener(this);
		pullToFreshScrollView
				.setonRefreshListener(new PullToFreshScrollView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Passes false so a user-started pull skips pullToFreshScrollView.fresh();
						// only the first load in onCreate passes true.
						getData(false);
					}
				});

		bottom_tool_ll.setVisibility(View.GONE);
		bottom_tool_bemaster_ll.setOnClickListener(this);
		bottom_tool_chat_ll.setOnClickListener(this);
		
		masterViewDisciple = new MasterViewDisciple(this);
		masterViewDisciple.init();
		// The disciple view stays hidden until setContent receives data, and it is inserted as
		// child index 1 of the scroll view.
		masterViewDisciple.setVisibility(View.GONE);
		pullToFreshScrollView.addChild(masterViewDisciple, 1);
	}

	private void getData(boolean progress) {
		loading = true;
		if (progress)
			pullToFreshScrollView.fresh();
		// Flag 2103 is copied into message.what by despatch or despatchMaster, which selects the
		// 2103 case in the handler.
		MasterOperation masterOperation = new MasterOperation(
				getApplicationContext(), this,
				2103);
		masterOperation.getPracticeData(getMyUid(), getLoginKey(),
				2, userInfo.getUid());
	}

	private void initHandler() {
		handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs for every message, success or error, before the switch picks the case.
				setUnloading();
				switch (msg.what) {
				case 2103:
					pullToFreshScrollView.onRefreshComplete();
					mMasterInfo = (MasterInfo) msg.obj;
					// The task list is replaced only when a reply carries one; otherwise the
					// previous list, initially empty, is kept.
					if(msg.getData().getSerializable("other_msg") != null){
						beanTaskInfos = (List<BeanTaskInfo>) msg.getData().getSerializable("other_msg");
					}
					// The server object is completed with the apprentice from the intent and the
					// teacher from the current login and stored preferences before it is
					// displayed.
					mMasterInfo.setUid(userInfo.getUid());
					mMasterInfo.setName(userInfo.getName());
					mMasterInfo.setHead(userInfo.getHead());
					mMasterInfo.setTechaerUid(getMyUid());
					mMasterInfo.setTeacherHead(SharedPreEditor.getUserInfo(
							getApplicationContext(), "Head"));
					mMasterInfo.setTeacherName(SharedPreEditor.getUserInfo(
							getApplicationContext(), "username"));
					setContent();
					break;
				case 2111:
					XiehouApplication.getInstance().showToast("已将其逐出师门");
					// The broadcast lets other screens listening for this action reload master
					// data before this one finishes.
					Intent intent2 = new Intent("com.xiehou.master.data_change");
					sendBroadcast(intent2);
					finish();
					break;
				case 2110:
					XiehouApplication.getInstance().showToast("成功出师");
					Intent intent3 = new Intent("com.xiehou.master.data_change");
					sendBroadcast(intent3);
					finish();
					break;
				case 100000:
					pullToFreshScrollView.onRefreshComplete();
					// arg2 carries the error code, arg1 the operation that failed
					if(msg.arg2 == 601){
						showBeanDialog(String.valueOf(msg.obj),msg.arg1);
					}else if(msg.arg2 == 600){
						showAccountDialog(msg.arg2);
					}else{
						XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					}
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * Parses costJewel and costBean from the server text; a parse failure or a missing costJewel
	 * leaves -1 and falls back to showAccountDialog(601). For example,
	 * {"costJewel":5,"costBean":50} with type 2110 shows the cost dialog with 5 and 50, and its
	 * confirm retries graduation.
	 */
	private void showBeanDialog(String mesage,int type) {
		int costJewel = -1;
		int costBean = -1;
		try {
			JSONObject object = new JSONObject(mesage);
			costJewel = object.optInt("costJewel", -1);
			costBean = object.optInt("costBean", -1);
		} catch (Exception e) {

		}
		if (costJewel < 0) {
			showAccountDialog(601);
		} else {
			showBeanDialog(costJewel, costBean,
					getOnClickListener(costJewel,type));
		}
	}
	
	public void sendHelpOutTercher() {
		if (mMasterInfo == null) {
			XiehouApplication.getInstance().showToast("请重新获取数据");
			return;
		}
		if (commDialog == null) {
			commDialog = new CommDialog(this);
		}
		// A finish ratio of 100 or more graduates for free. Otherwise the cost is
		// getPriceimmediately() if positive, else 1000, in diamonds when teacherApproveCostType is
		// 2 and magic beans otherwise. For example, ratio 80 and price 0 gives 1000 magic beans.
		if (mMasterInfo.getFinishRatio() >= 100) {
			commDialog.showDialogComm2(getBemasterClickListener(0), "确定让你的徒弟出师吗？",
					null, "取消", "确定", "出师");
		} else {
			commDialog.showDialogComm2(getBemasterClickListener(mMasterInfo.getPriceimmediately()>0?mMasterInfo.getPriceimmediately():1000),
					"你的徒弟未达到出师条件，支付"+
							(mMasterInfo.getPriceimmediately()>0?mMasterInfo.getPriceimmediately():1000)+
							(mMasterInfo.getTeacherApproveCostType()==2?"钻石，":"魔豆，")+"可让其立即出师，是否帮助徒弟立即出师？",
					null, "取消", "立即出师", "出师");
		} 
	}

	/**
	 * Resends the failed operation with the confirmed costJewel as the last argument: action 8 for
	 * expulsion, with the fee clamped at 0, and action 7 for graduation, with the same cost rule
	 * as sendHelpOutTercher. Any other type only dismisses the dialog.
	 */
	private View.OnClickListener getOnClickListener(final int costJewel, final int type) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if (beanDialog != null)
					beanDialog.dismiss();
				if (type == 2111) {
					setLoading(R.string.about, "正在操作,请稍后...");
					MasterOperation masterOperation = new MasterOperation(
							getApplicationContext(),
							MasterApprenticePracticeActivity.this,
							2111);
					masterOperation.ExpulsionBemasterOperation(getMyUid(),
							mMasterInfo.getUid(), getLoginKey(),
							8,
							0,
							mMasterInfo.getPriceExpulsion()>0?mMasterInfo.getPriceExpulsion():0,
									0, costJewel);
				} else if (type == 2110) {
					setLoading(R.string.about, "正在操作,请稍后...");
					MasterOperation masterOperation = new MasterOperation(
							getApplicationContext(),
							MasterApprenticePracticeActivity.this,
							2110);
					masterOperation.ExpulsionBemasterOperation(getMyUid(),
							mMasterInfo.getUid(), getLoginKey(),
							7, mMasterInfo.getFinishRatio() >= 100?0:(mMasterInfo.getPriceimmediately()>0?mMasterInfo.getPriceimmediately():1000), 0, 0, costJewel);
				}
			}
		};
	}
	
	private void setContent() {
		// Does nothing until a 2103 reply has set mMasterInfo.
		if (mMasterInfo == null) {
			return;
		}
		masterViewDisciple.setVisibility(View.VISIBLE);
		masterViewDisciple.setContentStudent(userInfo, this, imageLoader, mMasterInfo,beanTaskInfos);
	}

	/**
	 * object1 is not forwarded here, so the task list only arrives through despatchMaster.
	 */
	public void despatch(Object obj, Object object1, Object extra, int flag,
			int comeFrom, int pos) {
		// Only what and obj are set; arg1 and arg2 stay 0, which the success cases ignore.
		Message message = new Message();
		message.what = flag;
		message.obj = obj;
		handler.sendMessage(message);
	}

	public void handleErrorInfo(String error, int code, int flag) {
		// Every failure uses what 100000, so one handler case deals with errors from all
		// operations.
		Message msg = new Message();
		msg.what = 100000;
		msg.obj = error;
		msg.arg1 = flag;
		msg.arg2 = code;
		handler.sendMessage(msg);
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			commListviewDialog.dismiss();
			// The menu has only the single expulsion entry, so any valid row leads to the
			// expulsion confirmation.
			if (id >= 0) {
				if (commDialog == null) {
					commDialog = new CommDialog(MasterApprenticePracticeActivity.this);
				}
				// A positive fee is shown with its currency (diamonds when getCostType() is 2,
				// beans otherwise) and passed to the listener; with no fee a plain confirmation is
				// shown and 0 is sent.
				if(mMasterInfo.getPriceExpulsion() > 0){
					commDialog.showDialogComm(
							getExpulsionClickListener(mMasterInfo.getPriceExpulsion()),
							44, "将徒弟逐出师门将花费"+mMasterInfo.getPriceExpulsion()+(mMasterInfo.getCostType()==2?"钻石，":"魔豆，")+"并且7天内不能再收对方为徒。",
							null);
				}else{
					commDialog.showDialogComm(
							getExpulsionClickListener(0),
							44, "确定将对方逐出师门吗？", null);
				}
			}
		}
	};

	/**
	 * 开除徒弟
	 */
	private View.OnClickListener getExpulsionClickListener(final int teacherRemoveFree) {
		// Sends action 8 with costJewel -1 on the first attempt; if the server replies 601, the
		// retry from getOnClickListener supplies the confirmed value.
		return new View.OnClickListener() {
			public void onClick(View v) {
				commDialog.dismiss();
				setLoading(R.string.about, "正在操作,请稍后...");
				MasterOperation masterOperation = new MasterOperation(
						getApplicationContext(),
						MasterApprenticePracticeActivity.this,
						2111);
				masterOperation.ExpulsionBemasterOperation(getMyUid(),
						mMasterInfo.getUid(), getLoginKey(),
						8,
						0,
						teacherRemoveFree,
						0, -1);
			}
		};
	}

	/**
	 * 毕业徒弟
	 */
	private View.OnClickListener getBemasterClickListener(final int teacherApproveCost) {
		// Sends action 7 with the chosen graduation cost and costJewel -1; a 601 reply routes
		// through showBeanDialog for a paid retry.
		return new View.OnClickListener() {

			public void onClick(View v) {
				commDialog.dismiss();
				setLoading(R.string.about, "正在操作,请稍后...");
				MasterOperation masterOperation = new MasterOperation(
						getApplicationContext(),
						MasterApprenticePracticeActivity.this,
						2110);
				masterOperation.ExpulsionBemasterOperation(getMyUid(),
						mMasterInfo.getUid(), getLoginKey(),
						7,
						teacherApproveCost,
						0,
						0, -1);
			}
		};
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_imagebutton:
			// The menu needs mMasterInfo for the fee, so it stays closed until data has loaded.
			if (mMasterInfo == null) {
				XiehouApplication.getInstance().showToast("请重新获取数据");
				return;
			}
			if (commListviewDialog == null) {
				commListviewDialog = new CommListviewDialog(this);
			}
			String[] operaton = { "逐出师门" };
			commListviewDialog.showDialogList(operaton, R.string.operation);
			// The item listener is attached again on each opening, because the dialog instance is
			// reused.
			commListviewDialog.setOnitemClick(onItemClickListener);
			break;
		case R.id.title_left_tv:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void despatchMaster(Object obj, Object object1, Object extra, String str,
			List<Long> ids, int flag, int comeFrom, int pos) {
		Message message = new Message();
		message.what = flag;
		message.obj = obj;
		// object1 must be Serializable, or the cast fails before the message is sent.
		if (object1 != null) {
			message.getData().putSerializable("other_msg", (Serializable) object1);
		}
		handler.sendMessage(message);
	}

}
