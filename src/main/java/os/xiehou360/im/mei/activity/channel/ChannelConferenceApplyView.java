/*
 * A custom LinearLayout that shows the list of requests to join the mic and the controls around
 * it, switching between a host layout and a guest layout. setRole must run first: it creates the
 * list adapter and picks which controls are visible. setSelfApplyStatus then stores the guest's
 * own status and request record and relabels the action button. onClick reads that stored state to
 * decide which listener callback to fire. Nothing reaches the list or its row listener until
 * setRole has created the adapter.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.model.GuestLiveApplyInfo;
import os.xiehou360.im.mei.utils.Commtool;

public class ChannelConferenceApplyView extends LinearLayout implements View.OnClickListener {
    /**
     * Defaults to 3, so until setRole runs the view counts as a non-host, and setSelfApplyStatus
     * still updates the button.
     */
    private int mRole = 3;

    /**
     * 申请列表
     */
    private RecyclerView mApplyLv;

    /**
     *
     * 清空申请列表按钮
     */
    private TextView mClearApplyBtn;

    /**
     * 申请接麦相关
     */
    private LinearLayout mApplyOptLayout;

    /**
     * 申请接麦操作按钮（申请接麦，取消申请接麦，下麦）
     */
    private TextView mApplyOptBtn;

    /**
     * 关闭接麦操作按钮
     */
    private TextView mTvCloseConference;

    /**
     * Gets apply, cancel, off-mic and mute requests from onClick; clicks are dropped while this is
     * null.
     */
    private ApplyOperationClickListener mListener;

    private ClearApplyListClickListener mClearListener;



    /**
     * 当前操作用户接麦申请状态
     */
    private int mSelfApplyStatus;

    /**
     * 申请列表的适配器
     */
    private ChannelConferenceApplyAdapter mAdapter;


    private ImageView mBackBtn;

    /**
     * 自己申请的接麦数据
     */
    private GuestLiveApplyInfo mSelfApplyInfo;

    /**
     * onMuteMic gets the guest live id and the mute value to apply, onOffMic the applicant's uid,
     * and onCancelApply the id of the request record.
     */
    public interface ApplyOperationClickListener{
        void onApply();
        void onMuteMic(long guestLiveId,int mute);
        void onOffMic(long applyUid);
        void onCancelApply(long applyId);

    }

    public interface ClearApplyListClickListener{
        void onClearApply();
    }

    public ChannelConferenceApplyView(Context context) {
        super(context);
        init();
    }

    public ChannelConferenceApplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public ChannelConferenceApplyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates straight into this view and wires the three buttons to onClick; the list gets no
     * adapter here, so it stays empty until setRole.
     */
    private void init(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.include_view_channel_conference_apply_list,this);
        mBackBtn = (ImageView)view.findViewById(R.id.back_tv);
        mClearApplyBtn = (TextView)view.findViewById(R.id.clear_apply_tv);
        mApplyLv = (RecyclerView)view.findViewById(R.id.apply_conference_rv);
        mApplyLv.setLayoutManager(new LinearLayoutManager(getContext()));
        mApplyOptLayout = (LinearLayout)view.findViewById(R.id.apply_opt_ll);
        mApplyOptBtn = (TextView)view.findViewById(R.id.apply_opt_btn);
        mTvCloseConference = (TextView)view.findViewById(R.id.tv_close_conference);

        mClearApplyBtn.setOnClickListener(this);
        mApplyOptBtn.setOnClickListener(this);
        mTvCloseConference.setOnClickListener(this);

    }

    /**
     * Builds a new adapter on every call, which drops any data or row listener set on the old one.
     * Call it before setApplyListInfo and setOnConferenceOperationClickListener. Role 1 shows the
     * clear button and a 236dp list; any other role shows the apply controls and a 104dp list.
     */
    public void setRole(int role){
        this.mRole = role;

        mAdapter = new ChannelConferenceApplyAdapter(getContext(),mRole);
        mApplyLv.setAdapter(mAdapter);

        if(role == 1){

            mClearApplyBtn.setVisibility(View.VISIBLE);
            mApplyOptLayout.setVisibility(View.GONE);

            // The cast needs the list's parent in the inflated layout to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LayoutParams)mApplyLv.getLayoutParams();
            layoutParams.height = Commtool.dip2px(getContext(),236);
            mApplyLv.setLayoutParams(layoutParams);

        }else{
            mClearApplyBtn.setVisibility(View.GONE);
            mApplyOptLayout.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = (LayoutParams)mApplyLv.getLayoutParams();

            layoutParams.height = Commtool.dip2px(getContext(),104);

            mApplyLv.setLayoutParams(layoutParams);
        }
    }


    /**
     * 设置申请接麦的状态
     * @param applyStatus 申请接麦的状态（0 未申请，1 申请中，其他为连麦中）
     */
    public void setSelfApplyStatus(int applyStatus,GuestLiveApplyInfo selfApplyInfo){

        // For role 1 neither the status nor the record is stored, so the hidden apply button keeps
        // its earlier state.
        if(mRole == 1) return;

        this.mSelfApplyInfo = selfApplyInfo;
        this.mSelfApplyStatus = applyStatus;

        // Hidden first so that only the in-conference branch below shows it again.
        mTvCloseConference.setVisibility(GONE);

        if(applyStatus == 0){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mApplyOptBtn.getLayoutParams();
            layoutParams.width = Commtool.dip2px(getContext(),154);
            mApplyOptBtn.setLayoutParams(layoutParams);
            mApplyOptBtn.setText(R.string.i_need_conference);
            mApplyOptBtn.setBackgroundResource(R.drawable.selector_btn_channel_conference_c55eff_154x32);
        }else if(applyStatus == 1){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mApplyOptBtn.getLayoutParams();
            layoutParams.width = Commtool.dip2px(getContext(),154);
            mApplyOptBtn.setLayoutParams(layoutParams);
            mApplyOptBtn.setText(R.string.cancel_apply_conference);
            mApplyOptBtn.setBackgroundResource(R.drawable.selector_btn_channel_conference_fa9f19_154x32);
        }else{
            // Any status other than 0 or 1 lands here. The button narrows from 154dp to 110dp to
            // make room for the mute toggle, and selfApplyInfo and its guest live info must be
            // non-null.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mApplyOptBtn.getLayoutParams();
            layoutParams.width = Commtool.dip2px(getContext(),110);
            mApplyOptBtn.setLayoutParams(layoutParams);

            mTvCloseConference.setVisibility(View.VISIBLE);
            mApplyOptBtn.setText(R.string.off_mic);
            mApplyOptBtn.setBackgroundResource(R.drawable.selector_btn_channel_conference_f45150_154x32);
            int mute = selfApplyInfo.getGuestLiveInfo().getMute();

            // Mute 0 shows the "close" label and any other value shows "open"; onClick sends the
            // opposite value.
            if(mute == 0){
                mTvCloseConference.setText(R.string.close_conference);
            }else{
                mTvCloseConference.setText(R.string.open_conference);
            }
        }

    }

    /**
     * Does nothing before setRole; otherwise the old rows are cleared and the new list replaces
     * them.
     */
    public void setApplyListInfo(List<GuestLiveApplyInfo> list){
        if(null != mAdapter){
            mAdapter.clearData();
            mAdapter.setData(list);
        }
    }

    /**
     * Attaches to the current adapter only, so it must be called again after any later setRole; a
     * null listener is ignored.
     */
    public void setOnConferenceOperationClickListener(ChannelConferenceApplyAdapter.OnConferenceOperationClickListener onConferenceOperationClickListener){
        if(null != mAdapter && null != onConferenceOperationClickListener){
            mAdapter.setOnConferenceOperationClickListener(onConferenceOperationClickListener);
        }
    }

    public void setApplyOperationClickListener(ApplyOperationClickListener listener){
        // A null argument is ignored, so an installed listener can't be removed by passing null.
        if(null != listener){
            this.mListener = listener;
        }
    }

    public void setClearApplyClickListener(ClearApplyListClickListener listener){
        if(null != listener){
            this.mClearListener = listener;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The listener is told first, then the local list is emptied right away without
            // waiting for any reply.
            case R.id.clear_apply_tv:{
                if(null != mClearListener){
                    mClearListener.onClearApply();
                }
                if(null != mAdapter){
                    mAdapter.clearData();
                }
            }
            break;

            case R.id.tv_close_conference:
                // Toggles mute: with a stored mute of 0 this sends onMuteMic(id, 1), and with 1 it
                // sends onMuteMic(id, 0).
                if(null != mListener && null != mSelfApplyInfo){
                    int mute = mSelfApplyInfo.getGuestLiveInfo().getMute();
                    if(mute == 0){
                        mListener.onMuteMic(mSelfApplyInfo.getGuestLiveInfo().getId(),1);
                    }else{
                        mListener.onMuteMic(mSelfApplyInfo.getGuestLiveInfo().getId(),0);
                    }
                }
            break;
            case R.id.apply_opt_btn:
                if(null != mListener){

                    // Branches on the status last stored by setSelfApplyStatus. Status 1 sends the
                    // request id and any other non-zero status sends the user's uid. When no
                    // record is stored, only onApply (status 0) can fire.
                    if(mSelfApplyStatus == 0){
                        mListener.onApply();
                    }else if(mSelfApplyStatus == 1){
                        if(null != mSelfApplyInfo)
                        mListener.onCancelApply(mSelfApplyInfo.getId());
                    }else{
                        if(null != mSelfApplyInfo)
                            mListener.onOffMic(mSelfApplyInfo.getUid());
                    }
                }
            break;
        }
    }
}
