/*
 * Shows a full-screen dimmed popup with action buttons for one seat in a channel conference grid,
 * and reports the chosen action through OnConferenceClickListenner. A caller passes a state code,
 * a follow flag and the seat entity to setConferenceInfo. That method stores the seat's forbid
 * flag, sequence number and occupant, hides every button, resets margins, and then reveals only
 * the buttons for that state. Clicking a button dismisses the popup and calls the listener with
 * data read from those stored fields, so setConferenceInfo must run before the popup is shown.
 * Releasing a touch outside the content box also dismisses it.
 */
package os.xiehou360.im.mei.newincrease.widget.channel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.model.GuestLiveInfo;
import os.xiehou360.im.mei.newincrease.entity.CommonUserEntity;
import os.xiehou360.im.mei.newincrease.entity.GuestLiveSeatEntity;
import os.xiehou360.im.mei.newincrease.entity.UserGuestLiveEntity;
import os.xiehou360.im.mei.utils.Commtool;

public class ChannelConferencePosPop extends PopupWindow implements View.OnClickListener{

    // 空的占位
    public static final int EMPTY_MANAGER = 0;
    // 占位中有人
    public static final int HAS_PEOPLE_MANAGER = 1;
    // 点击主持人
    public static final int PERSON_MANAGER = 2;
    // 听众
    public static final int AUDIENCE_MANAGER = 3;

    /**
     * State 4: an empty seat where only the close or unblock button is shown, without the button
     * to go up.
     */
    public static final int EMPTY_MANAGER_NOT_UP_CONFERENCE = 4;

    /**
     * State 5: only the button that moves the occupant down to the audience is shown, with 30dp
     * above and 20dp below it.
     */
    public static final int MANAGER_CONFERENCE_WITH_NO_LIVER = 5;
    private Button btn_add_attention,
                   btn_send_gift,
                   btn_information,
                   btn_open_conference_new,
                   btn_down_conference_to_listen,
                   btn_up_conference,
                   btn_close_conference_pos,
                   btn_close_conference_new;

    private OnConferenceClickListenner listenner;

    /**
     * Occupant of the seat last passed to setConferenceInfo; onClick and exchangeToUserInfo read
     * the user and live info from it.
     */
    private UserGuestLiveEntity mUserGuestLive;
    /**
     * Sequence number of that seat; it is passed to sendGift, upConference and blockConference. A
     * value of 0 hides the open/close button and routes the down button to downPublish.
     */
    private int seq;
    private View mMenuView;
    private Context mContext;

    /**
     * Forbid flag of that seat: 0 labels the button as close and sends 1 on click, while any other
     * value labels it as unblock and sends 0.
     */
    private int mForbid;

    public ChannelConferencePosPop(Context context) {
        super(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's XML layout size is not applied; the popup's own
        // MATCH_PARENT width and height set below take its place.
        mMenuView = inflate.inflate(R.layout.include_channel_conference_pos_pop,null);
        mContext = context;
        initUI();
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x55000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // Outside touches are not handled by the window itself; because the popup fills the
        // screen, all touches reach mMenuView and the listener below decides whether to dismiss.
        setOutsideTouchable(false);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The edges are ll_content's position within its parent, compared with x and y
                // taken relative to mMenuView.
                int height = mMenuView.findViewById(R.id.ll_content).getTop();
                int height2 = mMenuView.findViewById(R.id.ll_content).getBottom();
                int height3 = mMenuView.findViewById(R.id.ll_content).getLeft();
                int height4 = mMenuView.findViewById(R.id.ll_content).getRight();
                int y = (int) event.getY();
                int x = (int) event.getX();
                // Only a finger release dismisses. With ll_content spanning y 400 to 900, a
                // release at y 300 or 950 dismisses, and one at y 600 dismisses only if x lies
                // left or right of the box. A release exactly on the top or bottom edge fails both
                // tests and leaves the popup open.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > height2) {
                        dismiss();
                    } else {
                        if (y < height2 && y > height) {
                            if (x < height3 || x > height4) {
                                dismiss();
                            }
                        }
                    }
                }

                // Returning true consumes every touch, so nothing behind the full-screen popup
                // receives it.
                return true;
            }
        });
    }

    /**
     * Looks up the eight buttons in the inflated layout and routes all their clicks to onClick in
     * this class.
     */
    private void initUI(){
        btn_add_attention = (Button) mMenuView.findViewById(R.id.btn_add_attention);
        btn_send_gift = (Button) mMenuView.findViewById(R.id.btn_send_gift);
        btn_information = (Button) mMenuView.findViewById(R.id.btn_information);
        btn_open_conference_new = (Button) mMenuView.findViewById(R.id.btn_open_conference_new);
        btn_down_conference_to_listen = (Button) mMenuView.findViewById(R.id.btn_down_conference_to_listen);
        btn_up_conference = (Button) mMenuView.findViewById(R.id.btn_up_conference);
        btn_close_conference_pos = (Button) mMenuView.findViewById(R.id.btn_close_conference_pos);
        btn_close_conference_new = (Button) mMenuView.findViewById(R.id.btn_close_conference_new);
        btn_add_attention.setOnClickListener(this);
        btn_send_gift.setOnClickListener(this);
        btn_information.setOnClickListener(this);
        btn_open_conference_new.setOnClickListener(this);
        btn_down_conference_to_listen.setOnClickListener(this);
        btn_up_conference.setOnClickListener(this);
        btn_close_conference_pos.setOnClickListener(this);
        btn_close_conference_new.setOnClickListener(this);
    }

    /**
     *  根据不同状态设置比如点击的是空的话
     * @param state
     * @param isLike
     * @param guestLiveSeatEntity
     */
    public void setConferenceInfo(int state, boolean isLike, GuestLiveSeatEntity guestLiveSeatEntity){
        // guestLiveSeatEntity must not be null; the three values are kept for onClick, which runs
        // later.
        this.mForbid = guestLiveSeatEntity.getForbid();
        this.seq = guestLiveSeatEntity.getSeq();
        this.mUserGuestLive = guestLiveSeatEntity.getUserGuestLive();
        // Every call starts from all buttons hidden and default margins, so buttons shown for an
        // earlier state do not carry over.
        initViewParams();
        // This test stands apart from the else-if chain below; state 0 matches none of those
        // branches, so only this block applies for it.
        if (state == EMPTY_MANAGER){ // 没有人点击
            btn_up_conference.setVisibility(View.VISIBLE);
            btn_close_conference_pos.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btn_close_conference_pos.getLayoutParams();
            params.bottomMargin = Commtool.dip2px(mContext,20);
            params.topMargin = Commtool.dip2px(mContext,0);
            btn_close_conference_pos.setLayoutParams(params);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)btn_up_conference.getLayoutParams();
            // The up button gets 30dp above and 13dp below, and the close button 0dp above and
            // 20dp below, giving the pair a top and bottom gap inside the content box.
            p.topMargin = Commtool.dip2px(mContext,30);
            p.bottomMargin = Commtool.dip2px(mContext,13);
            btn_up_conference.setLayoutParams(p);
            // A forbid flag of 0 shows the close label, any other value the unblock label.
            if (this.mForbid == 0){
                btn_close_conference_pos.setText(R.string.close_conference_pos);
            } else {
                btn_close_conference_pos.setText(R.string.deblock_conference_pos);
            }
        }
        // State 4 shows only the close/unblock button, so it alone carries both the 30dp top and
        // 20dp bottom margins.
        if (state == EMPTY_MANAGER_NOT_UP_CONFERENCE) {
            btn_close_conference_pos.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btn_close_conference_pos.getLayoutParams();
            params.topMargin = Commtool.dip2px(mContext,30);
            params.bottomMargin = Commtool.dip2px(mContext,20);
            btn_close_conference_pos.setLayoutParams(params);
            if (this.mForbid == 0){
                btn_close_conference_pos.setText(R.string.close_conference_pos);
            } else {
                btn_close_conference_pos.setText(R.string.deblock_conference_pos);
            }
        } else if (state == HAS_PEOPLE_MANAGER){  // 点击有人占位
            // State 1 (an occupied seat) shows five buttons; the down button gets the 20dp bottom
            // gap.
            btn_add_attention.setVisibility(View.VISIBLE);
            btn_send_gift.setVisibility(View.VISIBLE);
            btn_information.setVisibility(View.VISIBLE);
            btn_open_conference_new.setVisibility(View.VISIBLE);
            btn_down_conference_to_listen.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btn_down_conference_to_listen.getLayoutParams();
            params.bottomMargin = Commtool.dip2px(mContext,20);
            btn_down_conference_to_listen.setLayoutParams(params);
            // mUserGuestLive and its live info must be non-null here. Mute 0 labels the button
            // close_conference_new, otherwise open_conference, matching what onClick sends: mute 0
            // sends 1, mute 1 sends 0.
            if (mUserGuestLive.getGuestLive().getMute() == 0) {
                btn_open_conference_new.setText(R.string.close_conference_new);
            } else {
                btn_open_conference_new.setText(R.string.open_conference);
            }
            // When isLike is true the follow button is hidden and the gift button takes the 30dp
            // top gap; otherwise the follow button keeps it.
            if (isLike){
                btn_add_attention.setVisibility(View.GONE);
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)btn_send_gift.getLayoutParams();
                params1.topMargin = Commtool.dip2px(mContext,30);
                btn_send_gift.setLayoutParams(params1);
            } else {
                btn_add_attention.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)btn_add_attention.getLayoutParams();
                params1.topMargin = Commtool.dip2px(mContext,30);
                btn_add_attention.setLayoutParams(params1);
            }
            // Seat 0 never shows the open/close button, whatever the mute value.
            if (this.seq == 0){
                btn_open_conference_new.setVisibility(View.GONE);
            }
        } else if (state == PERSON_MANAGER){  // 点击主持人，不显示任何按钮
        } else if (state == AUDIENCE_MANAGER){//点击听众
            // State 3 shows follow, gift and information, with information given the 20dp bottom
            // gap; the isLike handling matches the occupied-seat case.
            btn_add_attention.setVisibility(View.VISIBLE);
            btn_send_gift.setVisibility(View.VISIBLE);
            btn_information.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btn_information.getLayoutParams();
            params.bottomMargin = Commtool.dip2px(mContext,20);
            btn_information.setLayoutParams(params);
            if (isLike){
                btn_add_attention.setVisibility(View.GONE);
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)btn_send_gift.getLayoutParams();
                params1.topMargin = Commtool.dip2px(mContext,30);
                btn_send_gift.setLayoutParams(params1);
            } else {
                btn_add_attention.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)btn_add_attention.getLayoutParams();
                params1.topMargin = Commtool.dip2px(mContext,30);
                btn_add_attention.setLayoutParams(params1);
            }
        } else if (state == MANAGER_CONFERENCE_WITH_NO_LIVER){
            btn_down_conference_to_listen.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btn_down_conference_to_listen.getLayoutParams();
            params.bottomMargin = Commtool.dip2px(mContext,20);
            params.topMargin = Commtool.dip2px(mContext,30);
            btn_down_conference_to_listen.setLayoutParams(params);
        }
    }

    /**
     * Hides all eight buttons and sets each to 0dp top and 13dp bottom, except the follow button,
     * which gets 30dp top.
     */
    private void initViewParams(){
        btn_add_attention.setVisibility(View.GONE);
        btn_send_gift.setVisibility(View.GONE);
        btn_information.setVisibility(View.GONE);
        btn_open_conference_new.setVisibility(View.GONE);
        btn_down_conference_to_listen.setVisibility(View.GONE);
        btn_up_conference.setVisibility(View.GONE);
        btn_close_conference_pos.setVisibility(View.GONE);
        btn_close_conference_new.setVisibility(View.GONE);
        setViewParams(btn_add_attention,30,13);
        setViewParams(btn_send_gift,0,13);
        setViewParams(btn_information,0,13);
        setViewParams(btn_open_conference_new,0,13);
        setViewParams(btn_down_conference_to_listen,0,13);
        setViewParams(btn_up_conference,0,13);
        setViewParams(btn_close_conference_pos,0,13);
        setViewParams(btn_close_conference_new,0,13);
    }

    /**
     * Both margins are given in dp and converted with Commtool.dip2px; the view's params must be
     * LinearLayout.LayoutParams or the cast fails.
     */
    private void setViewParams(View view,int top,int bottom){
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)view.getLayoutParams();
        params1.bottomMargin = Commtool.dip2px(mContext,bottom);
        params1.topMargin = Commtool.dip2px(mContext,top);
        view.setLayoutParams(params1);
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes before the switch, so the popup closes on every button even when no
        // listener is set or a guard returns early.
        dismiss();
        switch (v.getId()){
            case R.id.btn_add_attention:
                // Needs a listener, a stored occupant and its user; if any is missing, the click
                // does nothing beyond dismissing.
                if (listenner != null && mUserGuestLive != null){
                    CommonUserEntity user = mUserGuestLive.getUser();
                    if (user != null){
                        listenner.addAttention(user.getUid());
                    }
                }
                break;
            case R.id.btn_send_gift:
                if (listenner != null){
                    listenner.sendGift(seq);
                }
                break;
            case R.id.btn_information:
                if (listenner != null){
                    // lookInformation receives an empty UserInfo when no occupant is stored.
                    listenner.lookInformation(exchangeToUserInfo());
                }
                break;
            case R.id.btn_open_conference_new:
                if (listenner != null){
                    if (mUserGuestLive == null)
                        return;
                    GuestLiveInfo guestLiveInfo = mUserGuestLive.getGuestLive();
                    if (guestLiveInfo != null){
                        // Sends the live record's id and the inverted mute flag: mute 0 sends 1,
                        // any other value sends 0.
                        listenner.openConference(guestLiveInfo.getId(),guestLiveInfo.getMute() == 0 ? 1 : 0);
                    }
                }
                break;
            case R.id.btn_down_conference_to_listen:
                if (listenner != null){
                    // Seat 0 calls downPublish with no argument; any other seat sends the
                    // occupant's uid, which needs mUserGuestLive and its user to be set.
                    if (seq == 0){
                        listenner.downPublish();
                    } else {
                        listenner.downConferenceToListen(mUserGuestLive.getUser().getUid());
                    }
                }
                break;
            case R.id.btn_up_conference:
                if (listenner != null){
                    listenner.upConference(seq);
                }
                break;
            case R.id.btn_close_conference_pos:
                if (listenner != null){
                    // Inverts the forbid flag the same way: 0 sends 1, any other value sends 0.
                    listenner.blockConference(seq,this.mForbid == 0 ? 1 : 0);
                }
                break;
            case R.id.btn_close_conference_new:
                if (listenner != null){
                    if (mUserGuestLive == null)
                        return;
                    GuestLiveInfo guestLiveInfo = mUserGuestLive.getGuestLive();
                    if (guestLiveInfo != null){
                        // Sends the live record's uid and id together with the inverted mute flag.
                        listenner.closeConference(guestLiveInfo.getUid(),guestLiveInfo.getId(),guestLiveInfo.getMute() == 0 ? 1 : 0);
                    }
                }
                break;
        }
    }

    /**
     * Builds a new UserInfo on each call. With an occupant it copies name, head and uid (turned
     * into a String by concatenation), and the occupant's user must then be non-null.
     */
    public UserInfo exchangeToUserInfo(){
        UserInfo info;
        if (mUserGuestLive == null){
            info = new UserInfo();
        } else {
            info = new UserInfo();
            CommonUserEntity user = mUserGuestLive.getUser();
            info.setUid(user.getUid() + "");
            info.setName(user.getName());
            info.setHead(user.getHead());
        }
        return info;
    }

    /**
     * Replaces any earlier listener; passing null makes every button only dismiss.
     */
    public void setOnConferenceClickListenner(OnConferenceClickListenner listenner){
        this.listenner = listenner;
    }

    /**
     * Callbacks fired from onClick after the popup has been dismissed; their values come from the
     * seat stored by setConferenceInfo.
     */
    public interface OnConferenceClickListenner{
        public void addAttention(long userId); //添加关注
        public void sendGift(int seq); // 赠送礼物
        public void lookInformation(UserInfo info); // 查看资料
        public void openConference(long channelId, int open); // 开启或者关闭
        public void downConferenceToListen(final long uid); // 老板下喇叭让他们当听众
        public void upConference(final int pos); // 上去直播
        public void blockConference(final int pos,final int mute); // 将坑占掉
        public void closeConference(long uid,long ownerId, int mute); // 关闭直播 主播id
        public void downPublish(); // 老板下喇叭
    }
}
