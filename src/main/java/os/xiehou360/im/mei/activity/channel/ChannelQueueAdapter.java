/*
 * Lists the users queued for the mic, coloring the top three ranks and counting down the first
 * entry's remaining seconds. addQueueData appends entries and, when asked, starts a one-second
 * tick on the handler; each tick lowers the first entry's expiredSec, redraws, and schedules the
 * next tick. When the count reaches zero the tick stops and the QueueUpdate callback is asked to
 * refresh; clearData empties the list and cancels any pending tick. ChannelQueueCloseImpl is a
 * separate one-method callback for closing the queue view.
 */
package os.xiehou360.im.mei.activity.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.model.ChannelQueueInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.live.CircleTransform;

/**
 * 排麦列表适配器
 * 
 */
@SuppressLint("ViewHolder")
public class ChannelQueueAdapter extends BaseAdapter {

	private List<ChannelQueueInfo> mData;
	private Context mContext;
	private Handler mHandler;
	private LayoutInflater mInflater;
	private QueueUpdate mUpdateImpl;
	private boolean mRunDesc = false;

	/**
	 * 排麦列表适配器
	 * @param context
	 * @param impl 倒计时结束时的刷新回调
	 */
	public ChannelQueueAdapter(Context context, QueueUpdate impl) {
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = new ArrayList<>();
		mUpdateImpl = impl;
		initHanler();
	}

	/**
	 * 每秒递减第一位的剩余时间，归零时请求刷新
	 */
	private void initHanler() {
		// The handler is bound to the looper of the thread that builds the adapter, so ticks and
		// redraws run there.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1027) {
					// An empty list ends the countdown instead of reading index 0.
					if (mData.isEmpty()) {
						mHandler.removeMessages(1027);
					} else {
						// Example: with expiredSec 5 the tick stores 4 and reschedules. At 1 it
						// computes 0, writes nothing back and calls update, so the row still shows
						// 1 until the data is refreshed.
						long time = mData.get(0).getExpiredSec();
						time --;
						System.out.println(System.currentTimeMillis() + "--:--" + time);
						if (time > 0) {
							//剩余时间
							mData.get(0).setExpiredSec(time);
							notifyDataSetChanged();
							descTime();
						} else {
							if(mUpdateImpl != null) {
								mUpdateImpl.update();
							}
						}
					}
				}
			}
		};
	}
	
	/**
	 * 一秒后进行下一次倒计时
	 */
	private void descTime() {
		if (!mData.isEmpty()) {
			// Posts one delayed tick per call; nothing is posted for an empty list.
			mHandler.sendEmptyMessageDelayed(1027, 1000);
		}
	}

    /**
	 * 添加数据
	 * @param result
	 * @param run 开启倒计时
	 */
	public void addQueueData(List<ChannelQueueInfo> result, boolean run) {
		// Appends to the current entries, so callers call clearData first to replace the queue.
		mData.addAll(result);
		if (run) {
			mRunDesc = true;
			descTime();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 清空数据并停止倒计时
	 */
	public void clearData(){
		mData.clear();
		mRunDesc = false;
		// Removing message 1027 cancels the pending tick, so the countdown stops even if one was
		// scheduled.
		mHandler.removeMessages(1027);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (null == convertView) {
            // Inflated with a null parent, so the layout root's own layout params are not applied.
            convertView = mInflater.inflate(R.layout.listitem_channel_queue, null);
            holder = new ViewHolder();
            holder.tv_queue_num = (TextView) convertView.findViewById(R.id.tv_queue_num);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.iv_head_desc = (ImageView)convertView.findViewById(R.id.iv_head_desc);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        ChannelQueueInfo info = mData.get(position);
        holder.tv_name.setText(info.getName());
        Glide.with(XiehouApplication.getInstance()).load(info.getHead())
        	.transform(new CircleTransform(mContext))
            .placeholder(R.drawable.avatar)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(holder.iv_head);

        Commtool.setChannelHeadFrame(info.getAbox(), mContext, holder.iv_head_desc);
		
        // Ranks shown are 1-based: position 0 displays "1".
        holder.tv_queue_num.setText("" + (position+1));
        // Hidden by default so a recycled row from the first position does not keep its countdown.
        holder.tv_time.setVisibility(View.GONE);
        switch (position) {
		case 0:
			holder.tv_queue_num.setTextColor(Color.parseColor("#FF5453"));
			// The countdown text appears only for the first entry and only when its status is 2.
			if (info.getStatus() == 2) {
				holder.tv_time.setVisibility(View.VISIBLE);
				holder.tv_time.setText("剩余 " + info.getExpiredSec() + "秒");
			}
			break;
		case 1:
			holder.tv_queue_num.setTextColor(Color.parseColor("#FFBA00"));
			break;
		case 2:
			holder.tv_queue_num.setTextColor(Color.parseColor("#FF7300"));
			break;
		default:
			holder.tv_queue_num.setTextColor(Color.parseColor("#999999"));
			break;
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_time;// 时间
		TextView tv_queue_num;//序号
		TextView tv_name;
        ImageView iv_head;
        ImageView iv_head_desc;
    }
}
