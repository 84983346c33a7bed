/*
 * Binds a list of live mic-link requests to RecyclerView rows with avatar, nickname and status.
 * With role 1 the rows show an off-mic or agree button depending on each request's status, and
 * other statuses show a per-row countdown to the guest's prepare expiry. Other roles only see
 * status text. Button clicks report the row's uid, and the request id for agree clicks, to the
 * OnConferenceOperationClickListener. setData appends to the held list, and clearData empties it.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.model.GuestLiveApplyInfo;
import os.xiehou360.im.mei.utils.live.CircleTransform;

public class ChannelConferenceApplyAdapter extends RecyclerView.Adapter<ChannelConferenceApplyAdapter.ApplyItemViewHolder> {

	/**
	 * Role 1 is the only value that wires up the buttons and the per-status controls; any other
	 * value gives a read-only list.
	 */
	private int mRole;
	private Context mContext;
	private OnConferenceOperationClickListener mListener;
	private List<GuestLiveApplyInfo> applyInfos = new ArrayList<>();

	public ChannelConferenceApplyAdapter(Context context, int role, OnConferenceOperationClickListener listener) {
		mContext = context;
		mRole = role;
		mListener = listener;
	}

	public ChannelConferenceApplyAdapter(Context context, int role) {
		this(context, role, null);
	}

	@Override
	public ApplyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ApplyItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_view_channel_conferenc_apply, parent, false));
	}

	@Override
	public void onBindViewHolder(final ApplyItemViewHolder holder, int position) {

		GuestLiveApplyInfo info = applyInfos.get(position);
		// A null entry skips binding, so a recycled row keeps whatever it showed before.
		if (info != null) {
			Glide.with(mContext)
					.load(info.getGuestUserInfo().getAvatarUrl())
					.transform(new CircleTransform(mContext))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(holder.mAvatar);
			holder.mNicknameTv.setText(info.getGuestUserInfo().getNickname());
			if (mRole == 1) {
				// 连麦管理
				if (info.getStatus() == 2) {
					// 观众在连麦中
					holder.mOffMicBtn.setVisibility(View.VISIBLE);
					holder.mAgreeConferenceBtn.setVisibility(View.GONE);
					holder.mStatusTv.setVisibility(View.GONE);
				} else if (info.getStatus() == 0) {
					// 观众在申请连麦中
					holder.mOffMicBtn.setVisibility(View.GONE);
					holder.mAgreeConferenceBtn.setVisibility(View.VISIBLE);
					holder.mStatusTv.setVisibility(View.GONE);
				} else {
					// 其他操作连麦的人，显示等待倒计时
					if (holder.countDownTimer != null) {
						holder.countDownTimer.cancel();
					}
					if (info.getGuestLiveInfo() != null) {
						// Whole seconds until the expiry time: an expiry 30,500 ms away gives 30,
						// and a time already past gives zero or less.
						int remain = (int) ((info.getGuestLiveInfo().getPrepareExpireTime()
								- System.currentTimeMillis()) / 1000);
						holder.mOffMicBtn.setVisibility(View.GONE);
						holder.mAgreeConferenceBtn.setVisibility(View.GONE);
						holder.mStatusTv.setVisibility(View.VISIBLE);
						holder.mStatusTv.setTextColor(mContext.getResources().getColor(R.color.C_7F000000));
						holder.mStatusTv.setText(String.format(mContext.getResources()
								.getString(R.string.wait_for_response), remain));
						// The timer ticks each second and redraws the remaining seconds, then
						// shows a fixed message once it finishes.
						holder.countDownTimer = new CountDownTimer(remain * 1000, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								int remain = (int)(millisUntilFinished / 1000);
								holder.mStatusTv.setText(String.format(mContext.getResources()
										.getString(R.string.wait_for_response), remain));
							}

							@Override
							public void onFinish() {
								holder.mStatusTv.setText("对方取消连麦");
							}
						}.start();
					}
				}
			} else {
				// 普通观众只能看申请列表
				holder.mStatusTv.setVisibility(View.VISIBLE);
				if (info.getStatus() == 2) {
					// 观众在连麦中
					holder.mStatusTv.setText(R.string.on_conferencing);
					holder.mStatusTv.setTextColor(mContext.getResources().getColor(R.color.C_C55EFF));
				} else {
					// 观众在申请连麦中
					holder.mStatusTv.setText(R.string.wait_for_approval);
					holder.mStatusTv.setTextColor(mContext.getResources().getColor(R.color.C_7F000000));
				}

			}
		}
	}

	@Override
	public int getItemCount() {
		return applyInfos.size();
	}

	/**
	 * A null argument is ignored, so an existing listener cannot be removed this way.
	 */
	public void setOnConferenceOperationClickListener(OnConferenceOperationClickListener l) {
		if (l != null) {
			mListener = l;
		}
	}

	/**
	 * This call appends rather than replaces, so call clearData first to show a new list; null or
	 * empty input changes nothing.
	 */
	public void setData(List<GuestLiveApplyInfo> list) {
		if (list != null && list.size() > 0) {
			applyInfos.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void clearData() {
		if (applyInfos != null) {
			applyInfos.clear();
		}
		notifyDataSetChanged();
	}

	class ApplyItemViewHolder extends RecyclerView.ViewHolder {
		CountDownTimer countDownTimer;
		ImageView mAvatar;
		TextView mStatusTv;
		TextView mNicknameTv;
		TextView mOffMicBtn;
		TextView mAgreeConferenceBtn;
		/**
		 * The two buttons are looked up only for role 1, and for other roles they stay null, which
		 * onBindViewHolder respects by touching them only in the role 1 branch.
		 */
		ApplyItemViewHolder(View itemView) {
			super(itemView);
			mAvatar = (ImageView)itemView.findViewById(R.id.avatar_iv);
			mNicknameTv = (TextView)itemView.findViewById(R.id.nickname_tv);
			mStatusTv = (TextView)itemView.findViewById(R.id.apply_status_tv);
			if (mRole == 1) {
				mOffMicBtn = (TextView)itemView.findViewById(R.id.off_mic_btn);
				mOffMicBtn.setOnClickListener(view -> {
					if (mListener != null) {
						// The position is read at click time, and NO_POSITION is returned while
						// the row is being removed or rebound, so the click is dropped then.
						int pos = getAdapterPosition();
						if (pos == RecyclerView.NO_POSITION) return;
						mListener.onOffMicClick(applyInfos.get(pos).getUid());
					}
				});
				mAgreeConferenceBtn = (TextView)itemView.findViewById(R.id.agree_conference_btn);
				mAgreeConferenceBtn.setOnClickListener(view -> {
					if (mListener != null) {
						int pos = getAdapterPosition();
						if (pos == RecyclerView.NO_POSITION) return;
						mListener.onAgreeConferenceClick(applyInfos.get(pos).getId(), applyInfos.get(pos).getUid());
					}
				});
			}
		}
	}

	public interface OnConferenceOperationClickListener {
		void onOffMicClick(long uid);
		void onAgreeConferenceClick(long id, long uid);
	}
}
