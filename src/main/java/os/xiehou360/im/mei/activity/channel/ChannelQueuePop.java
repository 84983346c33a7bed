/*
 * Shows a channel's mic queue in a full-screen popup, one page at a time, and lets the user join
 * or leave the queue. When the user's own entry is far down the list, it also shows that entry in
 * a fixed row. Each request goes out through ChannelRequest with this object as the HttpMsg
 * callback. despatch and handleErrorInfo pack each result into a Message, and the Handler applies
 * it to the views, but only while the popup is showing. pageIndex and loading control paging, and
 * mMeQueueInfo and mMinePos hold the user's own entry. setChannelActivity must be called first,
 * because every send method returns early while channelActivity is null.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChannelQueueInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class ChannelQueuePop extends PopupWindow implements HttpMsg, View.OnClickListener, QueueUpdate {
	private View mMenuView;	
	private ImageButton ib_channel_queue_back, ib_channel_queue_dont;
	private PullToRefreshListView lv_queue;
	private TextView title_tv;
	/**
	 * True from the moment sendData sends a page request until a 6086 result or an error clears
	 * it, so scrolling cannot start a second page request while one is pending.
	 */
	private boolean loading = false;
	/**
	 * Number of the last page requested; sendData increments it before sending, so 0 means the
	 * next request asks for page 1.
	 */
	private int pageIndex = 0;
	private ChannelActivity channelActivity;
	
	private View mViewMine;
	private TextView tv_queue_num,tv_name,tv_time;
	private ImageView iv_head,iv_head_desc;
	/**
	 * The user's place in the queue, taken from arg2 of a first-page result; it is 0 when the user
	 * is not queued.
	 */
	private int mMinePos = 0;
	private ChannelQueueInfo mMeQueueInfo;
	private ChannelQueueAdapter queueAdapter;
	private Context mContext;
	private Handler handler;
	private CommDialog commDialog;

	private void initHandler() {
		// Handles command 6086 (a page of the queue), 6085 (join done), 6087 (leave done) and
		// 100000 (any error).
		handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Results that arrive after the popup is dismissed are dropped without touching
				// its views.
				if(isShowing()) {
					lv_queue.onRefreshComplete();
					switch (msg.what) {
					case 6086:
						lv_queue.setFootUnLoading();
						loading = false;
						// arg1 == 1 marks a first page. Only then is the list cleared and the
						// user's own status refreshed; later pages are only appended.
						if(msg.arg1 == 1) {
							queueAdapter.clearData();
							mMeQueueInfo = (ChannelQueueInfo) msg.obj;//是否在麦序内
							mMinePos = msg.arg2; //麦序中的位置

							ib_channel_queue_dont.setVisibility(View.VISIBLE);
							if(mMeQueueInfo != null) {
								ib_channel_queue_dont.setImageResource(R.drawable.ic_channel_queue_dont);
								channelActivity.hideQueneView();
							}
							else{
								ib_channel_queue_dont.setImageResource(R.drawable.ic_channel_queue_pop_add);
								//SHOW顶部提示
								channelActivity.showQueueView();
							}
							
							// The fixed row appears only for position 5 or later. For example,
							// position 3 is already visible near the top of the list, but position
							// 12 gets the fixed row.
							if(mMeQueueInfo != null && mMinePos >= 5) {
								mViewMine.setVisibility(View.VISIBLE);
								initMineQueue();
							}else{
								mViewMine.setVisibility(View.GONE);
							}
						}
						// other2 carries the total count; the title shows it in grey only when it
						// is greater than zero.
						int cnt = msg.getData().getInt("other2_msg", 0);
						title_tv.setText(Html.fromHtml("麦序  "+(cnt > 0 ? "<font color='#999999'>"+cnt+"</font>":"")));
						List<ChannelQueueInfo> infos = (List<ChannelQueueInfo>) msg.getData().getSerializable("other_msg");
						queueAdapter.addQueueData(infos, msg.arg1==1);
						break;
					// After a join, reload from page 1 so the button and fixed row reflect the new
					// entry.
					case 6085:
						pageIndex = 0;
						sendData();
						break;
						
					case 6087:
						// After leaving, drop the user's own entry at once and hide the fixed row,
						// then reload from page 1.
						mMeQueueInfo = null;
						mMinePos = 0;
						mViewMine.setVisibility(View.GONE);
						pageIndex = 0;
						sendData();
						break;
					case 100000:
						lv_queue.setFootUnLoading();
						// A failed page request rolls back pageIndex, so the next scroll asks for
						// the same page again.
						if(msg.arg2 == 6086) {
							loading = false;
							pageIndex--;
						}
						XiehouApplication.getInstance().showToast((String) msg.obj);
						break;
					default:
						break;
					}					
				}

			}
			
		};
	}
	
	/**
	 * 初始化我的麦序位置
	 */
	private void initMineQueue() {
		// The number is turned into a string because setText(int) would look it up as a resource
		// id.
		tv_queue_num.setText(""+mMinePos);
		tv_name.setText(mMeQueueInfo.getName());
		Glide.with(XiehouApplication.getInstance())
		.load(mMeQueueInfo.getHead())
		.transform(new CircleTransform(channelActivity))
		.placeholder(R.drawable.avatar)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.into(iv_head);
		//判断特权
		Commtool.setChannelHeadFrame(mMeQueueInfo.getAbox(), mContext, iv_head_desc);
		tv_time.setVisibility(View.GONE);
	}

	public ChannelQueuePop(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
		queueAdapter = new ChannelQueueAdapter(context, this);
		mMenuView = inflater.inflate(R.layout.layout_channel_queue_pop, null);
		initHandler();
		initUI();
		
		this.setContentView(mMenuView);		
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);		
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);		
		ColorDrawable dw = new ColorDrawable(0x00000000);
		//点击空白处时，隐藏掉pop窗口
		this.setBackgroundDrawable(dw);
		// The touch listener below closes the popup only when a tap is released above the content
		// area. The listener returns true, so the root view consumes every touch.
		this.setOutsideTouchable(false);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// The top of ll_content is the dividing line; for example, with the content at
				// y=300, a release at y=120 dismisses the popup.
				int height = mMenuView.findViewById(R.id.ll_content).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				return true;
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissing empties the list and resets pageIndex, so the next showing starts
				// again from page 1.
				if (queueAdapter != null) {
					queueAdapter.clearData();
					pageIndex = 0;
				}
			}
		});
	}


	private void initUI() {
		ib_channel_queue_back = (ImageButton) mMenuView.findViewById(R.id.ib_channel_queue_back);
		ib_channel_queue_dont = (ImageButton) mMenuView.findViewById(R.id.ib_channel_queue_dont);
		lv_queue = (PullToRefreshListView) mMenuView.findViewById(R.id.lv_queue);
		title_tv = (TextView) mMenuView.findViewById(R.id.title_tv);

		mViewMine = mMenuView.findViewById(R.id.view_mine);
		tv_queue_num = (TextView) mViewMine.findViewById(R.id.tv_queue_num);
		iv_head = (ImageView) mViewMine.findViewById(R.id.iv_head);
		iv_head_desc = (ImageView) mViewMine.findViewById(R.id.iv_head_desc);
		tv_name = (TextView) mViewMine.findViewById(R.id.tv_name);
		tv_time = (TextView) mViewMine.findViewById(R.id.tv_time);
		
		ib_channel_queue_back.setOnClickListener(this);
		ib_channel_queue_dont.setOnClickListener(this);
		lv_queue.addFootView();
		lv_queue.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The fixed row is shown or hidden by comparing the first visible row + 4 with
					// mMinePos. With mMinePos 12, first row 9 gives 13 > 12, which hides it, and
					// first row 7 gives 11 < 12, which shows it. At first row 8 the two are equal
					// and nothing changes.
					if(lv_queue.getFirstVisiblePosition() + 4 > mMinePos && mMinePos >= 5 && mMeQueueInfo != null) {
						mViewMine.setVisibility(View.GONE);
					}
					if(lv_queue.getFirstVisiblePosition() + 4 < mMinePos && mMinePos >= 5 && mMeQueueInfo != null) {
						mViewMine.setVisibility(View.VISIBLE);
					}
					// Loads more once scrolling stops past the first row and the last adapter item
					// is on screen.
					if (!loading && lv_queue.getFirstVisiblePosition() > 0
							&& lv_queue.getLastVisiblePosition() >= queueAdapter.getCount() - 1) {
						lv_queue.setFootLoading();
						sendData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lv_queue.setFistitemIndex(firstVisibleItem);
			}
		});
		lv_queue.setAdapter(queueAdapter);
	}

	/**
	 * Clears the loading flag so that a request goes out even if an earlier one is pending. The
	 * page number continues from pageIndex, which is 0 after construction or dismissal.
	 */
	public void sendFirstLoading() {
		lv_queue.setFootLoading();
		loading = false;
		sendData();
	}
	private void sendData() {
		if (!loading) {
			if (channelActivity == null) {
				return;
			}
			pageIndex++;
			loading = true;
			// A first-page request resets the title to carry no count until the result arrives.
			if(pageIndex==1)
				title_tv.setText("麦序  ");
			ChannelRequest request = new ChannelRequest(channelActivity, this, 6086);
			Map<String, Object> maps = new HashMap<String, Object>();			
			maps.put("uid", channelActivity.getMyUid());
			maps.put("loginKey", channelActivity.getLoginKey());
			maps.put("page", pageIndex);
			maps.put("channelId", channelActivity.mChannelId);
			request.sendRequest(maps, pageIndex, null);
		}
	}
	
	private void sendCancelQueue() {
		if(channelActivity == null)
			return;
		// The leave request uses command 6087 and carries no page number.
		ChannelRequest request = new ChannelRequest(channelActivity, this, 6087);
		Map<String, Object> maps = new HashMap<String, Object>();			
		maps.put("uid", channelActivity.getMyUid());
		maps.put("loginKey", channelActivity.getLoginKey());
		maps.put("channelId", channelActivity.mChannelId);
		request.sendRequest(maps, 0, null);
	}

	private void showExitDialog() {
		if (commDialog == null) {
			commDialog = new CommDialog(mContext);
		}
		// The confirm button leaves the queue and also takes the user off the mic if they are
		// live; the other button only closes the dialog.
		commDialog.showDialogComm2(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCancelQueue();
				sendDownLive();
				commDialog.dismiss();
			}
		}, "是否退出当前上麦队列，取消上麦", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commDialog.dismiss();
			}
		}, "取消", "确认", "取消上麦");
	}
	
	// 自己直播时才可下麦
	private void sendDownLive() {
		if(channelActivity == null)
			return;
		// 自己直播时才可下麦
		if (!channelActivity.showDownLive()) {
			return;
		}
		channelActivity.sendDownPush(0, channelActivity.getMyUid(), "");
	}
	
	private void sendAddQueue() {
		if(channelActivity == null)
			return;
		// A user who must bind their account first gets the bind dialog, and no join request is
		// sent.
		if(channelActivity.checkNeedBind()) {
			channelActivity.showBindDialog();
		} else {
			ChannelRequest request = new ChannelRequest(channelActivity, this, 6085);
			Map<String, Object> maps = new HashMap<String, Object>();			
			maps.put("uid", channelActivity.getMyUid());
			maps.put("loginKey", channelActivity.getLoginKey());
			maps.put("channelId", channelActivity.mChannelId);
			request.sendRequest(maps, 0, null);
		}
	}
	
	public void setChannelActivity(ChannelActivity channelActivity) {
		this.channelActivity = channelActivity;
	}
	
	@Override
	public void despatch(Object obj, Object other,Object other2, int qcmd, int all, int pos) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.obj = obj;
			//添加
			Bundle bundle = new Bundle();  
            bundle.putSerializable("other_msg", (Serializable)other);
            bundle.putSerializable("other2_msg", (Serializable)other2);
            msg.setData(bundle);

			msg.what = qcmd;
			msg.arg1 = all;
			msg.arg2 = pos;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void handleErrorInfo(String msg, int cmd, int pos) {
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.obj = msg;
			message.what = 100000;
			message.arg1 = cmd;
			message.arg2 = pos;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_channel_queue_back:
			dismiss();
			break;
		case R.id.ib_channel_queue_dont:
			// The same button toggles: while queued it asks to confirm leaving, otherwise it
			// joins.
			if(mMeQueueInfo != null)//退出队列
				showExitDialog();
			else//加入队列
				sendAddQueue();
			
			break;
		default:
			break;
		}
	}

	@Override
	public void update() {
		// Called through QueueUpdate; the reset lets a reload of page 1 go out even if a request
		// is pending.
		loading = false;
		pageIndex = 0;
		sendData();
	}

}
