/*
 * Shows a bottom popup for choosing who receives a gift: the host or one of the guest seats in
 * acceptGiftList. ChannelGiftChooseMicroAdapter draws the list. A row click dismisses the popup
 * and passes the chosen label and recipient user to the ChannelScrollSendGiftView, and a tap on
 * the popup's root view also dismisses it. The same seat list object is read at click time with
 * the adapter's offset, where position 0 is the host and position p is seat p - 1.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.newincrease.entity.CommonUserEntity;
import os.xiehou360.im.mei.newincrease.entity.GuestLiveSeatEntity;
import os.xiehou360.im.mei.utils.Commtool;

/**
 *
 * @function 直播间选择麦
 * 
 */
public class ChannelGiftChooseMicroPopupWindow {

	private View mView;

	private Context mContext;

	private ChannelScrollSendGiftView channelScrollSendGiftView;

	private final CommonUserEntity mLiveUser;

	private final List<GuestLiveSeatEntity> mAcceptGiftList;

	private PopupWindow mPopWindow;

	private RecyclerView rlvMicro;

	private ChannelGiftChooseMicroAdapter adapter;

	public ChannelGiftChooseMicroPopupWindow(Context context, ChannelScrollSendGiftView channelScrollSendGiftView, final CommonUserEntity liveUser, final List<GuestLiveSeatEntity> acceptGiftList) {
		this.mContext = context;
		this.channelScrollSendGiftView = channelScrollSendGiftView;
		mLiveUser = liveUser;
		mAcceptGiftList = acceptGiftList;
		mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_gift_micro, null);
		// mPopWindow is read only when the view is clicked, and by then the constructor has
		// assigned it below.
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
			}
		});

		initView();
		// Full width, sized to its content, and focusable.
		mPopWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

    private void initView() {
	    rlvMicro = (RecyclerView) mView.findViewById(R.id.rlv_micro);
	    RecyclerView.LayoutManager manager = new MyLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
	    rlvMicro.setLayoutManager(manager);
	    adapter = new ChannelGiftChooseMicroAdapter(mContext, mAcceptGiftList);
	    rlvMicro.setAdapter(adapter);
	    adapter.setOnItemClickListener(new ChannelGiftChooseMicroAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Dismisses first. Position 0 then selects the host user, and any other position
                // selects the user of seat position - 1 through getUserGuestLive().getUser().
                dismiss();
                if (position == 0) {
                    channelScrollSendGiftView.setChooseMicroText("给主持人");
                    channelScrollSendGiftView.setToUserInfo(mLiveUser);
                } else {
                    GuestLiveSeatEntity info = mAcceptGiftList.get(position - 1);
                    channelScrollSendGiftView.setChooseMicroText("给" + info.getSeq() + "号麦");
                    channelScrollSendGiftView.setToUserInfo(info.getUserGuestLive().getUser());
                }
            }
        });
    }

	/**
	 * Returns the inflated root view of the popup.
	 */
	public View getChannelConferenceApplyView() {

		return mView;
	}

	private boolean shown;

	/**
	 * 弹出选择麦Popup
	 * @param parent
	 */
	public void showPopup(final View parent) {
		// dismiss does not clear this flag, so isShown reports whether showPopup has ever been
		// called.
		shown = true;
		mPopWindow.setAnimationStyle(R.style.AnimationBottom);
		// A transparent background drawable together with outside touch lets taps outside the
		// popup dismiss it.
		mPopWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.update();
		// Placed at the bottom of the parent's window, centred horizontally and shifted 36dp along
		// x.
		mPopWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Commtool.dip2px(mContext, 36), 0);
	}

	public void dismiss() {
		mPopWindow.dismiss();
	}

	public boolean isShown() {
		return shown;
	}

	public interface OnDismissCallback {
		public void onDismiss();
	}
}
