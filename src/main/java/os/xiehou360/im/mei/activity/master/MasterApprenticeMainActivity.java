/*
 * Shows the master/apprentice home screen and runs the actions on it. On create it reads the
 * cached unread count, registers for two broadcasts and asks the server for the main data. Every
 * server reply or error comes in through despatch, despatchMaster or handleErrorInfo and is passed
 * to the handler as a Message on the UI thread. The handler then shows one of three views, picked
 * by the sign of masterInfo.getResult(). Quit and graduate requests go out through
 * MasterOperation, and their success handlers write the new level to preferences and load the data
 * again.
 */
package os.xiehou360.im.mei.activity.master;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.cn.nortenex.andengine.entity.MasterOperation;
import com.cn.nortenex.andengine.factory.HttpMsgMaster;
import com.cn.nortenex.andengine.model.MasterInfoNewType;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.MasterViewDisciple;
import os.xiehou360.im.mei.widget.MasterViewEd;
import os.xiehou360.im.mei.widget.MasterViewUn;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;

/**
 * @Description 师徒主页
 */

public class MasterApprenticeMainActivity extends MasterMainBaseActivity
		implements View.OnClickListener, HttpMsgMaster,
		IBroadcastReceiveListener {

	private ImageLoader imageLoader;

	private BaseReceiver baseReceiver;
    /**
     * Copy of the last masterInfo.getResult() that setContent applied; 0 means the user is an
     * apprentice, which is the only state where the title menu opens.
     */
    private int mType;
    private String[] operation;
    private MasterViewEd masterViewEd;
	private MasterViewUn masterViewUn;
	private MasterViewDisciple masterViewDisciple;

    /**
     * Unread master message count, read from the "master_message_count" preference on create, on
     * pull-to-refresh and on the unread broadcast.
     */
    private int mUnReadMsgCnt=0;


    private UserconfigShareprefence userconfigShareprefence;
    private CommListviewDialog commListviewDialog;
    private CommDialog commDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


        userconfigShareprefence=new UserconfigShareprefence(getApplicationContext());

        mUnReadMsgCnt=userconfigShareprefence.getIntConfig("master_message_count", 0);


        baseReceiver = new BaseReceiver(this, this);
		String[] fiter = { "com.xiehou.master.data_change","com.xiehou.action.lianai_me_unread"};
		baseReceiver.register(fiter);

		imageLoader = ImageLoader.getInstance(XiehouApplication.getInstance());
		// Order matters: initWidget creates the views that setContent and getData use, and
		// initHandler must exist before getData, because the reply is posted to handler.
		initWidget();
		initHandler();
		getData(true);

	}

	@Override
	protected void onStop() {
		super.onStop();
		stopViewHandler();
	}

	/**
	 * Only the status view (result > 0) and the not-applied view (result < 0) have handlers to
	 * pause; the apprentice view (result == 0) has none.
	 */
	private void stopViewHandler() {
		if (this.masterInfo != null) {
			if (this.masterInfo.getResult() > 0
					&& this.masterViewEd.getVisibility() == View.VISIBLE) {
				this.masterViewEd.stopHandler();
			} else if (this.masterInfo.getResult() < 0
					&& this.masterViewUn.getVisibility() == View.VISIBLE) {
				this.masterViewUn.stopHandler();
			}
		}

	}

	private void startViewHandler() {
		if (this.masterInfo != null && this.masterInfo.getResult() > 0
				&& this.masterViewEd.getVisibility() == View.VISIBLE) {
			this.masterViewEd.startHandler();
		} else if (this.masterInfo != null && this.masterInfo.getResult() < 0
				&& this.masterViewUn.getVisibility() == View.VISIBLE) {
			this.masterViewUn.startHandler();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startViewHandler();
	}

	/**
	 * Does nothing while masterInfo is null. Each child view is initialised lazily, once, through
	 * isInit. Example: result -1 shows masterViewUn and hides the menu button; 0 stores teacherUid
	 * and shows the button; 3 shows masterViewEd.
	 */
	private void setContent() {
		if (this.masterInfo != null) {
            // The raw result is saved as "teacherLevel" so other screens can read the current
            // role.
            userconfigShareprefence.setValue_int("teacherLevel",this.masterInfo.getResult());
            mType = this.masterInfo.getResult();
			if (this.masterInfo.getResult() < 0) {
				// 没申请
				if (!masterViewUn.isInit()) {
					masterViewUn.init();
				}
				this.masterViewUn.setVisibility(View.VISIBLE);
				this.masterViewDisciple.setVisibility(View.GONE);
				this.masterViewEd.setVisibility(View.GONE);
				this.masterViewUn.setContent(this, this.imageLoader,
						this.masterInfo);
				this.masterViewUn.setMsgInfo(mUnReadMsgCnt);
                this.title_right_imagebutton.setVisibility(View.GONE);
			} else if (this.masterInfo.getResult() == 0) {
                userconfigShareprefence.setConfig("teacherUid",this.masterInfo.getTeacherUid());
				if (!masterViewDisciple.isInit()) {
					masterViewDisciple.init();
				}
				this.masterViewUn.setVisibility(View.GONE);
				this.masterViewDisciple.setVisibility(View.VISIBLE);
				this.masterViewEd.setVisibility(View.GONE);
				this.masterViewDisciple.setContent(this, this.imageLoader,
						this.masterInfo);
                this.masterViewDisciple.setMsgInfo(mUnReadMsgCnt);
                this.title_right_imagebutton.setVisibility(View.VISIBLE);
			} else {
                this.title_right_imagebutton.setVisibility(View.GONE);
                // 已申请
				if (!masterViewEd.isInit()) {
					masterViewEd.init();
				}

				this.masterViewUn.setVisibility(View.GONE);
				this.masterViewDisciple.setVisibility(View.GONE);
				this.masterViewEd.setVisibility(View.VISIBLE);
				this.masterViewEd.setContent(this, this.imageLoader,
						this.masterInfo, this.screenWidth);
                this.masterViewEd.setMsgCnt(mUnReadMsgCnt);

			}
		}
	}

	// 初始化消息队列
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message, success or error, first clears the loading overlay and ends the
				// pull-to-refresh, so neither can stay stuck.
				setUnloading();
				pullToFreshScrollView.onRefreshComplete();
				switch (msg.what) {
				case 2101:
					// A reply with no object keeps the previous masterInfo and simply redraws it.
					if (msg.obj != null)
						masterInfo = (MasterInfoNewType) msg.obj;
					setContent();
					break;

				case 2112:
					XiehouApplication.getInstance().showToast("叛师成功");
                    // After quitting, level -1 and teacherUid "0" mark the user as having no
                    // master until the reload below replaces the data.
                    userconfigShareprefence.setValue_int("teacherLevel",-1);
					userconfigShareprefence.setConfig("teacherUid", "0");

					title_right_imagebutton.setVisibility(View.GONE);

					getData(false);

					break;
				case 2113:
					XiehouApplication.getInstance().showToast("成功出师");
                    userconfigShareprefence.setValue_int("teacherLevel",1);
                    title_right_imagebutton.setVisibility(View.GONE);
					getData(false);
					break;

				case 2114:
					// arg2 carries the num passed to despatch, which is the list position of the
					// finished task.
					int postion = msg.arg2;

					masterViewDisciple.setTaskStatus(postion);
					break;
				// Built by handleErrorInfo, so arg2 holds the error type: 601 means the operation
				// costs currency, 600 opens the account dialog, and any other code shows the
				// server text.
				case 100000:
					if (msg.arg2 == 601)
						showBeanDialog(String.valueOf(msg.obj));
					else if (msg.arg2 == 600)
						showAccountDialog(msg.arg2);
					else {
						XiehouApplication.getInstance().showToast(
								String.valueOf(msg.obj));
					}
					break;

				}
			}

		};
	}

	/**
	 * Expects the error text to be JSON with costJewel and costBean. A parse failure or a missing
	 * costJewel leaves it at -1 and falls back to the 601 account dialog. Example:
	 * {"costJewel":5,"costBean":20} opens the bean dialog, and its confirm button sends the quit
	 * request with costJewel 5.
	 */
	private void showBeanDialog(String mesage) {
		int costJewel = -1;
		int costBean = -1;
		try {
			JSONObject object = new JSONObject(mesage);
			costJewel = object.optInt("costJewel", -1);
			costBean = object.optInt("costBean", -1);
		} catch (Exception e) {
		}

		if (costJewel < 0)
			showAccountDialog(601);
		else {

			showBeanDialog(costJewel, costBean, getOnClickListener(costJewel));
		}

	}

	/**
	 * The confirm action re-sends the quit request (reply 2112) with the teacher's cost type and
	 * the jewel cost, after closing the bean dialog.
	 */
	private View.OnClickListener getOnClickListener(final int costJewel) {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (beanDialog != null)
					beanDialog.dismiss();
				setLoading(R.string.about, "正在操作,请稍后...");
				MasterOperation masterExpulsion = new MasterOperation(
						getApplicationContext(), MasterApprenticeMainActivity.this,
						2112);
				masterExpulsion.ExpulsionBemasterOperation(getMyUid(),
						masterInfo.getTeacherUid(), getLoginKey(), 9, 0, 0,
						masterInfo.getTeacherQuitCostType(),costJewel);
				
			}
		};
	}

	/**
	 * Pass true to also play the refresh animation. The reply arrives as message 2101.
	 */
	private void getData(boolean flag) {
		if (flag) {
			pullToFreshScrollView.fresh();
		}
		// Marks a request as running, so sendOutTeacher and the quit confirmation will not send a
		// second one.
		loading = true;
		MasterOperation operateMaster = new MasterOperation(
				getApplicationContext(), this, 2101);
		operateMaster.sendMasterMainData(getMyUid());
	}

	private void initWidget() {
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(this);
        title_right_imagebutton.setOnClickListener(this);
		title_tv.setText(R.string.master_apprentice);
		title_left_tv.setText(R.string.back);
        title_right_imagebutton.setVisibility(View.GONE);
		pullToFreshScrollView
				.setonRefreshListener(new PullToFreshScrollView.OnRefreshListener() {
					@Override
					public void onRefresh() {
                        mUnReadMsgCnt=userconfigShareprefence.getIntConfig("master_message_count", 0);

						getData(false);
					}
				});
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.include_master_view_main, null);

		this.masterViewUn = (MasterViewUn) linearLayout
				.findViewById(R.id.masterview_un);
		this.masterViewDisciple = (MasterViewDisciple) linearLayout
				.findViewById(R.id.masterview_disciple);
		this.masterViewEd = (MasterViewEd) linearLayout
				.findViewById(R.id.masterview_ed);

		this.masterViewUn = (MasterViewUn) linearLayout
				.findViewById(R.id.masterview_un);

		// The three state views share one inflated layout, inserted as the second child of the
		// scroll view.
		pullToFreshScrollView.addChild(linearLayout, 1);

		title_tv.setFocusable(true);
		title_tv.setFocusableInTouchMode(true);
		title_tv.requestFocus();
	}

	@Override
	protected void onDestroy() {
		// Drops queued messages so a late server reply is not applied to a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		if (baseReceiver != null)
			unregisterReceiver(baseReceiver);
		super.onDestroy();
	}


	@Override
	public void despatch(Object o, Object o1, Object o2, int type,
			int http_type, int num) {
		// Moves a success callback onto the UI thread: what is the request code (2101, 2112, 2113,
		// 2114), obj is the result and arg2 is num.
		Message msg = new Message();
		msg.what = type;
		msg.obj = o;
		msg.arg2 = num;
		handler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String error, int type, int http_type) {
		Message msg = new Message();
		msg.what = 100000;
		msg.obj = error;
		msg.arg1 = http_type;
		// The error type goes into arg2 because the 100000 branch of the handler switches on arg2.
		msg.arg2 = type;
		handler.sendMessage(msg);
	}



	/**
	 * Needs masterInfo to be loaded. Below 100 progress only a notice dialog appears; at 100 the
	 * graduate request (reply 2113) is sent, unless a request is already running.
	 */
	public void sendOutTeacher() {
		if (masterInfo.getProgress() < 100) {
			if (commDialog == null)
				commDialog = new CommDialog(this);
			commDialog.showDialogComm(null, 41,null,null);
		} else if (!loading) {
			setLoading(R.string.about, "正在操作,请稍后...");
			MasterOperation masterOutTeacher = new MasterOperation(
					getApplicationContext(), this, 2113);
			masterOutTeacher.askOperation(getMyUid(), masterInfo.getTeacherUid(),
					getLoginKey(), 0,10, null);
		}
	}

	/**
	 * Sends request type 11 for the task code, and passes position along so the 2114 reply can
	 * update that row in masterViewDisciple.
	 */
	public void getMasterTaskFinish(int type, int position) {
		MasterOperation masterTaskFinish = new MasterOperation(this, this,
				2114);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", 11);
		map.put("loginKey", getLoginKey());
		map.put("uid", getMyUid());
		map.put("code", type);
		map.put("tid", masterInfo.getTeacherUid());

		masterTaskFinish.sendMasterData(map, position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;

        case R.id.title_right_imagebutton:
            showCommListDialog();
            break;
			default:
			break;
		}
	}

    /**
     * The menu opens only for an apprentice with loaded data, and it offers just the quit option.
     */
    private void showCommListDialog() {
        if(mType == 0)
        {
            operation =  new String[]{"叛师"};

            if(masterInfo != null)
            {
                if(commListviewDialog == null)
                {
                    commListviewDialog = new CommListviewDialog(this);
                }
                commListviewDialog.showDialogList(operation, R.string.operation);
                commListviewDialog.setOnitemClick(onItemClickListener);
            }
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Items are matched by the text stored as the view's tag under R.string.app_name, not
            // by position. The graduate, message-list and cancel branches handle tags that this
            // menu does not put in its options.
            String tagString = (String) view.getTag(R.string.app_name);
            if(tagString.equals("出师"))
            {
                commListviewDialog.dismiss();
                sendOutTeacher();
            }else if(tagString.equals("叛师"))
            {
                commListviewDialog.dismiss();
                if (commDialog == null)
                    commDialog = new CommDialog(MasterApprenticeMainActivity.this);
                // A positive teacherQuit is a fee: cost type 2 names diamonds, any other type
                // names beans, and the text warns that the user cannot take a new master for 7
                // days.
                if(masterInfo.getTeacherQuit()>0) {
                    commDialog.showDialogComm(onClickListener,42,"叛师需要支付"+masterInfo.getTeacherQuit()+(masterInfo.getTeacherQuitCostType()==2?"钻石,":"魔豆,")+"且叛师后7天内不可再拜师，确定叛师？", null);
                }else{
                    commDialog.showDialogComm(onClickListener, 42, "确定要解除师徒关系吗？", null);
                }
            }else if(tagString.equals("消息列表")){
                commListviewDialog.dismiss();
                Intent intent=new Intent(MasterApprenticeMainActivity.this,MasterMsgActivity.class);
                startActivity(intent);
            }
            else if(tagString.equals("取消")){
                commListviewDialog.dismiss();
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            commDialog.dismiss();
            // The loading flag stops a double tap from sending the quit request twice. Success
            // comes back as message 2112.
            if(!loading) {
                setLoading(R.string.about, "正在操作,请稍后...");
                MasterOperation masterExpulsion = new MasterOperation(getApplicationContext(), MasterApprenticeMainActivity.this, 2112);
                /**
                 * 解除师徒
                 */
                masterExpulsion.ExpulsionBemasterOperation(getMyUid(), masterInfo.getTeacherUid(), getLoginKey(), 9, 0, 0, masterInfo.getTeacherQuit(), -1);
            }
        }
    };

    @Override
	public void onReceive(Intent intent) {

		if (intent.getAction().equals("com.xiehou.master.data_change")) {
			getData(false);
		}


        // Only reloads the cached count and redraws with the current masterInfo, with no network
        // call.
        if (intent.getAction().equals("com.xiehou.action.lianai_me_unread")) {
            mUnReadMsgCnt = userconfigShareprefence.getIntConfig("master_message_count", 0);

            setContent();

        }
	}

	@Override
	public void despatchMaster(Object o, Object o1, Object o2, String s,
			List<Long> list, int type, int http_type, int num) {
		// Unlike despatch, this sets http_type in arg1 and leaves arg2 at 0. Any extra object is
		// attached to the message bundle as "other_msg".
		Message msg = new Message();
		msg.obj = o;
		if (o1 != null)
			msg.getData().putSerializable(
					"other_msg", (Serializable) o1);
		msg.what = type;
		msg.arg1 = http_type;
		handler.sendMessage(msg);
	}
}
