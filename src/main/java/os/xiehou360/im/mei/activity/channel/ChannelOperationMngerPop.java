/*
 * Full-screen popup of moderation buttons for one channel user, drawn over a translucent backdrop.
 * setChannelValue stores the target uid and decodes a bit mask that decides which buttons appear
 * and which icon each one shows. When the popup is built from a ChannelActivity, clicks go to that
 * activity with the uid passed as text. Otherwise they go to the NewChannelActivity set through
 * setChannelActivity, which must be called before any click. Report opens a list of reasons
 * instead of acting at once.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.widget.CommListviewDialog;

public class ChannelOperationMngerPop extends PopupWindow implements View.OnClickListener
{
	private static final String TAG = "ChannelOperationMngerPo";
	private View mMenuView;
	private ImageButton ib_up_down, ib_forbid, ib_touch, ib_report, ib_quit, ib_set_mnger, ib_pub_down, mConferenceOptIb;
	private long mTid;
	/**
	 * State bits kept from the mask; onClick uses them to choose the opposite action.
	 */
	private int invited, forbided, kicked, admin_set_ed;
	private CommListviewDialog commListviewDialog;
	private NewChannelActivity channelActivity;
	private ChannelActivity oldRoom; // the older room, when it made the pop: its own calls, with the tid as text

	public ChannelOperationMngerPop(Context context)
	{
		super(context);
		// Only a ChannelActivity context sets oldRoom, which then takes the first branch in
		// onClick.
		if (context instanceof ChannelActivity)
			oldRoom = (ChannelActivity) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//渲染布局 
		mMenuView = inflater.inflate(R.layout.include_channel_operation_super_pop, null);
		initUI();
		// 设置布局/视图/View
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		//设置可获取焦点
		this.setFocusable(true);
		// Translucent black backdrop shown around the content panel.
		ColorDrawable dw = new ColorDrawable(0x55000000);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(false);
		//点击内容区域以外时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Closes on ACTION_UP outside the bounds of ll_content; with content spanning y
				// 200 to 800, a tap at y 900 closes it, while a tap at y 500 with x inside keeps
				// it open. Every touch is consumed.
				int height = mMenuView.findViewById(R.id.ll_content).getTop();
				int bottom = mMenuView.findViewById(R.id.ll_content).getBottom();
				int left = mMenuView.findViewById(R.id.ll_content).getLeft();
				int right = mMenuView.findViewById(R.id.ll_content).getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height || y > bottom)
					{
						dismiss();
					}
					else if (y < bottom && y > height)
					{
						if (x < left || x > right)
						{
							dismiss();
						}
					}
				}
				return true;
			}
		});
	}

	private void initUI()
	{
		ib_up_down = (ImageButton) mMenuView.findViewById(R.id.ib_up_down);
		ib_forbid = (ImageButton) mMenuView.findViewById(R.id.ib_forbid);
		ib_touch = (ImageButton) mMenuView.findViewById(R.id.ib_touch);
		ib_report = (ImageButton) mMenuView.findViewById(R.id.ib_report);
		ib_quit = (ImageButton) mMenuView.findViewById(R.id.ib_quit);
		ib_set_mnger = (ImageButton) mMenuView.findViewById(R.id.ib_set_mnger);
		ib_pub_down = (ImageButton) mMenuView.findViewById(R.id.ib_pub_down);
		mConferenceOptIb = (ImageButton) mMenuView.findViewById(R.id.ib_conference);

		mMenuView.findViewById(R.id.iv_close).setOnClickListener(this);
		ib_up_down.setOnClickListener(this);
		ib_forbid.setOnClickListener(this);
		ib_touch.setOnClickListener(this);
		ib_report.setOnClickListener(this);
		ib_quit.setOnClickListener(this);
		ib_set_mnger.setOnClickListener(this);
		mConferenceOptIb.setOnClickListener(this);
		ib_pub_down.setOnClickListener(this);
	}

	public void setChannelActivity(NewChannelActivity channelActivity)
	{
		this.channelActivity = channelActivity;
	}

	public void setChannelValue(long tid, int sign)
	{
		mTid = tid;
		// Bits come in pairs: the lower bit shows a button and the bit above picks its icon. For
		// example, sign 0x3 shows ib_up_down with the drop-publish image, while 0x1 shows it with
		// the publish image. Touch and publish_drop have only a show bit.
		int invite = (sign & 0x1) >> 0;
		invited = (sign & 0x2) >> 1;
		int forbid = (sign & 0x4) >> 2;
		forbided = (sign & 0x8) >> 3;
		int kick = (sign & 0x10) >> 4;
		kicked = (sign & 0x20) >> 5;
		int follow = (sign & 0x40) >> 6;
		int followed = (sign & 0x80) >> 7;
		int touch = (sign & 0x100) >> 8;
		int admin_set = (sign & 0x200) >> 9;
		admin_set_ed = (sign & 0x400) >> 10;
		int publish_drop = (sign & 0x800) >> 11;
		Log.i(TAG, "setChannelValue: " + invite + invited + forbid + forbided + kick + kicked + follow + followed + touch + admin_set + admin_set_ed);

		if (invite == 1)
		{
			ib_up_down.setVisibility(View.VISIBLE);
		}
		else
		{
			ib_up_down.setVisibility(View.GONE);
		}
		if (invited == 1)
		{
			ib_up_down.setImageResource(R.drawable.selector_btn_channel_mngr_drop_publish);
		}
		else
		{
			ib_up_down.setImageResource(R.drawable.selector_btn_channel_mngr_publish);
		}
		if (forbid == 1)
		{
			ib_forbid.setVisibility(View.VISIBLE);
		}
		else
		{
			ib_forbid.setVisibility(View.GONE);
		}
		if (forbided == 1)
		{
			ib_forbid.setImageResource(R.drawable.ic_channel_mngr_unforbid);
		}
		else
		{
			ib_forbid.setImageResource(R.drawable.ic_channel_mngr_forbid);
		}
		if (kick == 1)
		{
			ib_quit.setVisibility(View.VISIBLE);
		}
		else
		{
			ib_quit.setVisibility(View.GONE);
		}
		if (touch == 1)
		{
			ib_touch.setVisibility(View.VISIBLE);
		}
		else
		{
			ib_touch.setVisibility(View.GONE);
		}
		if (admin_set == 1)
		{
			ib_set_mnger.setVisibility(View.VISIBLE);
		}
		else
		{
			ib_set_mnger.setVisibility(View.GONE);
		}
		if (admin_set_ed == 1)
		{
			ib_set_mnger.setImageResource(R.drawable.ic_channel_mngr_resetmngr);
		}
		else
		{
			ib_set_mnger.setImageResource(R.drawable.ic_channel_mngr_setmngr);
		}
		if (publish_drop == 1)
		{
			ib_pub_down.setVisibility(View.VISIBLE);
		}
		else
		{
			ib_pub_down.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Older-room path: every button except report calls ChannelActivity with the uid as a
		// string, then closes; close and set-manager make no call and only close the popup.
		if (oldRoom != null && v.getId() != R.id.ib_report)
		{
			String tid = String.valueOf(mTid);
			if (v.getId() == R.id.ib_up_down)
				oldRoom.sendDownOrUpAction(tid);
			else if (v.getId() == R.id.ib_pub_down)
				oldRoom.sendDownPush(0, tid, "");
			else if (v.getId() == R.id.ib_touch)
				oldRoom.touchASecond(tid);
			else if (v.getId() == R.id.ib_forbid)
				oldRoom.sendUserStateInChannel(tid, forbided == 1 ? 3 : 1); // 取消禁言 or 禁言
			else if (v.getId() == R.id.ib_quit)
				oldRoom.sendUserStateInChannel(tid, 2); // 踢出
			dismiss();
			return;
		}
		if (channelActivity == null && oldRoom == null)
			return;
		switch (v.getId())
		{
			case R.id.iv_close:
				dismiss();
				break;
			case R.id.ib_up_down:
				channelActivity.sendDownOrUpAction(mTid);
				dismiss();
				break;
			case R.id.ib_pub_down:
				channelActivity.sendDownPush(0);
				dismiss();
				break;
			case R.id.ib_touch:
				channelActivity.touchASecond(mTid);
				dismiss();
				break;
			case R.id.ib_forbid:
				// New room: when forbided is 1 this sends 0 to lift the ban, otherwise 1.
				channelActivity.sendUserStateInChannel(mTid, forbided == 1 ? 0 : 1);
				dismiss();
				break;
			case R.id.ib_set_mnger:
				// When admin_set_ed is 0 this sends 1 to grant the admin role, otherwise 0 to
				// remove it.
				channelActivity.sendSetMngrData(mTid, admin_set_ed == 0 ? 1 : 0);
				dismiss();
				break;
			case R.id.ib_report:
				showReportReason();
				break;
			case R.id.ib_quit:
				channelActivity.sendVisitorKickChannel(mTid);
				dismiss();
				break;
			default:
				break;
		}
	}

	private void showReportReason()
	{
		// The dialog is created once and reused for later reports.
		if (commListviewDialog == null)
		{
			commListviewDialog = new CommListviewDialog(mMenuView.getContext());
		}
		commListviewDialog.showDialogList(mMenuView.getResources().getStringArray(R.array.report_type), R.string.report_type);
		commListviewDialog.setOnitemClick(reportTypeOnItemClickListener);
	}

	private AdapterView.OnItemClickListener reportTypeOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			commListviewDialog.dismiss();
			// A valid row reads the reason at that index from the same array and closes the popup.
			if (id >= 0)
			{
				String content = mMenuView.getResources().getStringArray(R.array.report_type)[(int) id];
				dismiss();
			}
		}
	};
}
