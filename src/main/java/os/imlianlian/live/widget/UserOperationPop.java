/*
 * Shows a full-screen user card and runs the moderation and report actions started from it.
 * showPopWindow stores the UserInfo, picks which action rows appear for the viewer's own card, for
 * a manager and for anyone else, and fills the card through setCommContent. The report and manage
 * rows open one shared CommListviewDialog, whose item listeners build request maps and send them
 * through AccountRequest or MainRequest with this object as the HttpMsg callback. Replies arrive
 * in despatch or handleErrorInfo, which post them as Messages to a Handler that closes the loading
 * dialog and shows a toast.
 */
package os.imlianlian.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.R;

import java.util.HashMap;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.SGUserInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.http.request.entity.AccountRequest;
import os.xiehou360.im.mei.http.request.entity.MainRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.http.request.factory.RequestTypeCode;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.utils.live.SPUtils;
import os.xiehou360.im.mei.widget.CommListviewDialog;

@SuppressLint("InflateParams")
public class UserOperationPop implements HttpMsg, RequestTypeCode,OnClickListener {

	private Context context;
	private View v;

	public FrameLayout parent_fl;
	private ImageView subscript_img;
	private ImageView level_img;
	private ImageView head_img;
	private TextView manage_tv;
	private TextView report_tv;
	private ImageView iv_close;
	private TextView name_tv;
	private ImageView gender_img;
	private TextView num_tv;
	private LinearLayout about_ll;
	private TextView about_tv;
	TextView location_tv;
	private TextView fans_num_tv;
	private TextView send_num_tv;
	private TextView receive_num_tv;
	private LinearLayout operation_ll;
	private View empty_view;
	private LinearLayout releation_ll;
	private TextView releation_tv;
	private ImageView releation_img;

	/**
	 * Created lazily and shared by the manage list and the report list; each show replaces its
	 * items and its item listener.
	 */
	private CommListviewDialog commListviewDialog;

	public PopupWindow popWindow;
	/**
	 * Null before the first showPopWindow. setRelation checks for that, and the other readers run
	 * only after a show.
	 */
	public UserInfo userInfo;
	private int lid;
	private String[] operations3 = new String[] { "禁言", "举报" };
	/**
	 * Handles the manage list. Items are matched by the text stored as a view tag under the
	 * R.string.app_name key from the library R class imported here, not by position. A view
	 * without that tag only closes the dialog.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			commListviewDialog.dismiss();
			if (view.getTag(R.string.app_name) != null) {
				String str_name = (String) view.getTag(R.string.app_name);
				if (str_name.equals("禁言")) {
					setPopDissmiss();
					HashMap<String, Object> map = new HashMap<String, Object>();
					// The request carries the signed-in uid from SPUtils, the card's user as tid,
					// the fixed type 3 and the lid set through setLid; its reply comes back under
					// request code 1223.
					map.put("uid", SPUtils.get(context, SGUserInfo.uid,"").toString());
					map.put("tid", userInfo.getUid());
					map.put("type", 3);
					map.put("lid", lid);
					sendData(1223, "http://api.example/call.do?cmd=admin.operate", map);
				} else if (str_name.equals("举报")) {
					showReportDialog();
				}
			}
		}
	};

	public void setLid(int lid) {
		this.lid = lid;
	}

	@SuppressWarnings("deprecation")
	public UserOperationPop(Context context) {
		this.context = context;
		// The Handler is created first and is bound to the Looper of the thread running the
		// constructor, so the constructor must run on a thread with a Looper, normally the UI
		// thread.
		initHandler();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(os.xiehou360.im.mei.R.layout.include_userinfo_pop, null);

		parent_fl = (FrameLayout) v.findViewById(os.xiehou360.im.mei.R.id.parent_fl);
		subscript_img = (ImageView) v.findViewById(os.xiehou360.im.mei.R.id.subscript_img);
		level_img = (ImageView) v.findViewById(os.xiehou360.im.mei.R.id.level_img);
		head_img = (ImageView) v.findViewById(os.xiehou360.im.mei.R.id.head_img);
		manage_tv = (TextView) v.findViewById(os.xiehou360.im.mei.R.id.manage_tv);
		report_tv = (TextView) v.findViewById(os.xiehou360.im.mei.R.id.report_tv);
		iv_close = (ImageView) v.findViewById(os.xiehou360.im.mei.R.id.iv_close);
		name_tv = (TextView) v.findViewById(os.xiehou360.im.mei.R.id.name_tv);
		gender_img = (ImageView) v.findViewById(os.xiehou360.im.mei.R.id.gender_img);
		num_tv = (TextView) v.findViewById(os.xiehou360.im.mei.R.id.num_tv);
		about_ll = (LinearLayout) v.findViewById(os.xiehou360.im.mei.R.id.about_ll);
		about_tv = (TextView) v.findViewById(os.xiehou360.im.mei.R.id.about_tv);
		location_tv = (TextView) v.findViewById(os.xiehou360.im.mei.R.id.location_tv);
		fans_num_tv = (TextView) v.findViewById(os.xiehou360.im.mei.R.id.fans_num_tv);
		send_num_tv = (TextView) v.findViewById(os.xiehou360.im.mei.R.id.send_num_tv);
		receive_num_tv = (TextView) v.findViewById(os.xiehou360.im.mei.R.id.receive_num_tv);
		operation_ll = (LinearLayout) v.findViewById(os.xiehou360.im.mei.R.id.operation_ll);
		empty_view = v.findViewById(os.xiehou360.im.mei.R.id.empty_view);
		releation_ll = (LinearLayout) v.findViewById(os.xiehou360.im.mei.R.id.releation_ll);
		releation_img = (ImageView) v.findViewById(os.xiehou360.im.mei.R.id.releation_img);
		releation_tv = (TextView) v.findViewById(os.xiehou360.im.mei.R.id.releation_tv);

		v.getBackground().setAlpha(90);
		// The window fills the screen so that taps outside the card land on parent_ll, which
		// onClick treats like the close button.
		popWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		// Swallow clicks on the content so they don't reach parent_ll and dismiss
		v.findViewById(os.xiehou360.im.mei.R.id.content_ll).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		v.findViewById(os.xiehou360.im.mei.R.id.parent_ll).setOnClickListener(this);
		iv_close .setOnClickListener(this);
		manage_tv.setOnClickListener(this);
		report_tv.setOnClickListener(this);

		// The root must be focusable in touch mode to receive key events; the listener dismisses
		// on Back and returns false, so the event is not consumed.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					setPopDissmiss();
				}
				return false;
			}
		});

	}

	private Handler handler;

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The loading dialog is closed for every message, whichever request it answers.
				CommLoadingDialog.closeDialog();
				// 1113 is the report reply, 1223 the mute reply and 100000 the code set by
				// handleErrorInfo; each shows msg.obj through String.valueOf, so a null obj
				// appears as the text null.
				switch (msg.what) {
				case 1113:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				case 1223:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				case 100000:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				}
			}
		};

	}

	public void setPopDissmiss() {
		if (popWindow != null) {
			popWindow.dismiss();
		}
	}

	/**
	 * 
	 * @param parent
	 * @param userInfo
	 * @param isself
	 * @param onClickListener
	 * @param isManager
	 *            1 为管理员
	 */
	public void showPopWindow(View parent, UserInfo userInfo, boolean isself, View.OnClickListener onClickListener, int isManager) {
		this.userInfo = userInfo;
		// Closes any list still open from a previous card before the rows change.
		if (commListviewDialog != null) {
			commListviewDialog.dismiss();
		}
		// On the viewer's own card all actions are hidden. Otherwise operation_ll and the follow
		// row appear, and isManager equal to 1 swaps the report row for the manage row; any other
		// value, 0 included, shows report.
		if (isself) {
			operation_ll.setVisibility(View.GONE);
			report_tv.setVisibility(View.GONE);
			empty_view.setVisibility(View.VISIBLE);
			manage_tv.setVisibility(View.GONE);
		} else {
			
			empty_view.setVisibility(View.VISIBLE);
			operation_ll.setVisibility(View.VISIBLE);
			report_tv.setVisibility(View.VISIBLE);
			report_tv.setText(os.xiehou360.im.mei.R.string.bottom_tool_report);
			// setRelation repeats the label logic below, for refreshing the row after isFollow
			// changes.
			releation_ll.setOnClickListener(onClickListener);
			
			if (userInfo.getIsFollow() > 0) {
				releation_tv.setText("已关注");
				releation_img.setVisibility(View.GONE);
			} else {
				releation_tv.setText("关注");
				releation_img.setVisibility(View.VISIBLE);
			}
			
			if (isManager == 1) {
				manage_tv.setVisibility(View.VISIBLE);
				report_tv.setVisibility(View.GONE);
			} else {
				manage_tv.setVisibility(View.GONE);
				report_tv.setVisibility(View.VISIBLE);
			}
		}

		setCommContent();
		popWindow.setAnimationStyle(os.xiehou360.im.mei.R.style.animation_fade);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.update();
		popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void setCommContent() {
		// Glide loads the head into head_img with a circular transform, shows commhead_round until
		// the image arrives, and caches on disk.
		Glide.with(XiehouApplication.getInstance()).load(userInfo.getHead()).transform(new CircleTransform(context)).placeholder(os.xiehou360.im.mei.R.drawable.commhead_round).diskCacheStrategy(DiskCacheStrategy.ALL).into(head_img);
		name_tv.setText(userInfo.getName() == null ? "" : userInfo.getName());
		Commtool.setGenderImage(gender_img, userInfo.getGender());
		// A null name or uid is shown as empty text instead of the word null.
		num_tv.setText("暖暖号:" + (userInfo.getUid() == null ? "" : userInfo.getUid()));

		fans_num_tv.setText(Commtool.getWatchCount(userInfo.getFansNum()));
		send_num_tv.setText(Commtool.getWatchCount(userInfo.getJewelSend()));
		receive_num_tv.setText("" + Commtool.getWatchCount(userInfo.getScore()));
		Commtool.setCity(location_tv, userInfo.getCity());
		// A blank about hides its whole row rather than showing empty text.
		if(StringUtils.isBlank(userInfo.getAbout())) {
			about_ll.setVisibility(View.GONE);
		} else {
			about_ll.setVisibility(View.VISIBLE);
			about_tv.setText(userInfo.getAbout()==null?"":userInfo.getAbout());
		}
		Commtool.setSubscriptImageBig(userInfo.getLevel(), subscript_img);
		Commtool.setLevelImage(userInfo.getLevel(), level_img);

	}

	/**
	 * Re-reads isFollow from the stored UserInfo and applies the same label and icon rule as
	 * showPopWindow; it does nothing before a user is shown.
	 */
	public void setRelation() {
		if (userInfo == null || releation_tv == null) {
			return;
		}
		if (userInfo.getIsFollow() > 0) {
			releation_tv.setText("已关注");
			releation_img.setVisibility(View.GONE);
		} else {
			releation_tv.setText("关注");
			releation_img.setVisibility(View.VISIBLE);
		}
	}

	private String[] reportType = {"色情相关", "垃圾广告", "违法信息", "其他"};
	/**
	 * 展示 管理操作
	 */
	private void showOperaionDialog() {
		if (commListviewDialog == null) {
			commListviewDialog = new CommListviewDialog(context);
		}
		// The listener is set after the list is shown, replacing any report listener left from an
		// earlier use.
		commListviewDialog.showDialogList(operations3, os.xiehou360.im.mei.R.string.manage);
		commListviewDialog.setButtonText("返回");
		commListviewDialog.setOnitemClick(onItemClickListener);

	}

	private void showReportDialog() {

		if (commListviewDialog == null) {
			commListviewDialog = new CommListviewDialog(context);
		}
		commListviewDialog.showDialogList(reportType, os.xiehou360.im.mei.R.string.choose_report_type);
		// A new listener is built on each call and captures the current userInfo, so the report
		// targets this card's user.
		commListviewDialog.setOnitemClick(getReportOnItemClickListener(userInfo));
	}

	private AdapterView.OnItemClickListener getReportOnItemClickListener(final UserInfo userInfo) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				commListviewDialog.dismiss();
				setPopDissmiss();
				// id is used directly as the index into reportType, so the dialog's items must
				// have ids 0 to 3 in that array's order; a negative id only closes both windows.
				if (id > -1) {
					int index = (int) id;
					CommLoadingDialog.showDialog(context, null, os.xiehou360.im.mei.R.string.operationing);
					AccountRequest accountRequest = new AccountRequest(XiehouApplication.getInstance(), UserOperationPop.this, "http://api.example/call.do?cmd=report.add", 1113);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("type", 1); // 举报类型：用户
					map.put("uid", SPUtils.get(context, SGUserInfo.uid,"").toString());
					// Unlike the mute request, the report also sends the loginKey stored in
					// SPUtils.
					map.put("loginKey", SPUtils.get(context, SGUserInfo.loginKey,"").toString());
					map.put("tid", userInfo.getUid());
					map.put("content", reportType[index]);

					// The reply arrives in despatch with request 1113, or in handleErrorInfo on
					// failure.
					accountRequest.requestActions(map, 0, userInfo);
				}
			}
		};
		
	}

	@Override
	public void despatch(Object o1, Object o2, Object o3, Object o4, int request, int oid, int id, int phototType) {
		// Copies o1 into obj, id into arg1 and the request code into what, then posts the message
		// to handler so the UI work runs on the handler's thread; o2 to o4 are not kept.
		Message msg = new Message();
		msg.obj = o1;
		msg.arg1 = id;
		msg.what = request;
		handler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String error_msg, String error_code2, int error_code, int oid, int id, int request) {
		// Every failure is posted with what 100000, whatever the request, and the handler shows
		// only error_msg.
		Message msg = new Message();
		msg.obj = error_msg;
		msg.arg1 = error_code;
		msg.arg2 = oid;
		msg.what = 100000;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The close button and the backdrop both dismiss; taps on content_ll never reach here
		// because its own listener consumes them.
		case os.xiehou360.im.mei.R.id.iv_close:
		case os.xiehou360.im.mei.R.id.parent_ll:
			setPopDissmiss();
			break;
		case os.xiehou360.im.mei.R.id.report_tv:
			showReportDialog();
			break;
		case os.xiehou360.im.mei.R.id.manage_tv:
			showOperaionDialog();
			break;
		}
	}

	/**
	 * from becomes the request code that the reply carries back to despatch; this path shows no
	 * loading dialog.
	 */
	private void sendData(int from, String url, HashMap<String, Object> map) {
		MainRequest request = new MainRequest(XiehouApplication.getInstance(), this, url, from);
		request.requestActions(map, 0, null);
	}

}
