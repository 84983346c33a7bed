/*
 * Shows a full-screen, focusable popup with a channel user's card: avatar, name, age and gender,
 * VIP badge, title, car image, and gift, fan and title counts. Taps on the card open profile
 * screens or are handed back to the room that created the popup. The constructor inflates the
 * layout and wires the listeners, and setChannelValue must run before any click, because onClick
 * reads mUserInfo and isSelf. Two room types are served: each room action goes to oldRoom when it
 * is set, and otherwise to channelActivity cast to NewChannelActivity.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.ChannelUserValueInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.FansConcernActivity;
import os.xiehou360.im.mei.activity.FansOtherActivity;
import os.xiehou360.im.mei.activity.GiftReceiveActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.activity.userinfo.UserTitleListActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.newincrease.actvitity.NewChannelActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.UserNameTextView;

/**
 * 频道 主界面 用户聊吧头像点击 弹出菜单
 */
public class ChannelOperationNormalPop extends PopupWindow  implements View.OnClickListener{
    private View mMenuView;
    private TextView tv_channel_set_mngr;
    private ImageView head_img;
    private ImageView car_iv;
    private ImageView head_shadow;
    private TextView age_tv;
    private UserNameTextView name_tv;
    private BaseActivity channelActivity; // the newer room (setChannelActivity) or the older one (oldRoom)
    private ChannelActivity oldRoom; // the older room, when it made the pop
    private TextView title_tv;
    private ImageView ic_viptype;
    private TextView gift_tv;
    private TextView honor_tv;
    private TextView fans_tv;
    private LinearLayout bottom_tool_follow_ll;
    private View view_div_follow;
    private ImageView great_img;
    private ImageView ic_mingren;
    private LinearLayout bottom_tool_gift_ll;
    private LinearLayout gift_ll;
    private LinearLayout honor_ll;
    private LinearLayout fans_ll;
    /**
     * Set by setChannelValue; decides whether the gift, title and fan entries open the viewer's
     * own lists or the shown user's lists, and hides the follow and management controls.
     */
    private boolean isSelf;
    private TextView tv_at_it;

    /**
     * The user shown on the card, kept by setChannelValue so that onClick can read its uid, gender
     * and the object itself.
     */
    private UserInfo mUserInfo;
    private LinearLayout ll_normal_content;
    private LinearLayout ll_usr_dymic;
    private LinearLayout ll_content;
    private View view_div;


    /**
     * Only looks up views and attaches this popup as their click listener; it must run after
     * mMenuView is inflated. The bottom gift button is hidden here, and nothing in this class
     * makes it visible again.
     */
    private void initUI() {
        head_img = (ImageView) mMenuView.findViewById(R.id.head_img);
        name_tv = (UserNameTextView) mMenuView.findViewById(R.id.name_tv);
        age_tv = (TextView) mMenuView.findViewById(R.id.age_tv);
        ic_viptype = (ImageView) mMenuView.findViewById(R.id.ic_viptype);
        title_tv = (TextView) mMenuView.findViewById(R.id.title_tv);
        car_iv = (ImageView) mMenuView.findViewById(R.id.car_iv);
        gift_tv = (TextView) mMenuView.findViewById(R.id.gift_tv);
        honor_tv = (TextView) mMenuView.findViewById(R.id.honor_tv);
        fans_tv = (TextView) mMenuView.findViewById(R.id.fans_tv);

        gift_ll = (LinearLayout) mMenuView.findViewById(R.id.gift_ll);
        honor_ll = (LinearLayout) mMenuView.findViewById(R.id.honor_ll);
        fans_ll = (LinearLayout) mMenuView.findViewById(R.id.fans_ll);
        ll_content= (LinearLayout) mMenuView.findViewById(R.id.ll_content);
        ll_usr_dymic = (LinearLayout) mMenuView.findViewById(R.id.ll_usr_dymic);
        view_div=  mMenuView.findViewById(R.id.view_div);

        tv_at_it= (TextView) mMenuView.findViewById(R.id.tv_at_it);
        tv_at_it.setText("@TA");
        view_div_follow = mMenuView.findViewById(R.id.view_div_follow);

        head_img.setOnClickListener(this);
        name_tv.setOnClickListener(this);

        tv_channel_set_mngr = (TextView) mMenuView.findViewById(R.id.tv_channel_set_mngr);
        tv_channel_set_mngr.setOnClickListener(this);

        mMenuView.findViewById(R.id.bottom_tool_chat_ll).setOnClickListener(this);

        bottom_tool_follow_ll = (LinearLayout) mMenuView.findViewById(R.id.bottom_tool_follow_ll);
        bottom_tool_follow_ll.setOnClickListener(this);

        bottom_tool_gift_ll = (LinearLayout) mMenuView.findViewById(R.id.bottom_tool_gift_ll);
        bottom_tool_gift_ll.setOnClickListener(this);
        bottom_tool_gift_ll.setVisibility(View.GONE);//全部变成 GONE

        ll_normal_content= (LinearLayout) mMenuView.findViewById(R.id.ll_normal_content);

        head_shadow=(ImageView)mMenuView.findViewById(R.id.head_shadow);
        great_img=(ImageView)mMenuView.findViewById(R.id.great_img);
        ic_mingren= (ImageView) mMenuView.findViewById(R.id.ic_mingren);


        mMenuView.findViewById(R.id.bottom_tool_at_ll).setOnClickListener(this);
        mMenuView.findViewById(R.id.iv_close).setOnClickListener(this);

        gift_ll.setOnClickListener(this);
        honor_ll.setOnClickListener(this);
        fans_ll.setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    public ChannelOperationNormalPop(Context context) {
        // When the context is not a ChannelActivity, both room fields stay null until
        // setChannelActivity supplies the newer room.
        super(context);
        if (context instanceof ChannelActivity)
            channelActivity = oldRoom = (ChannelActivity) context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.include_channel_operation_normal_pop, null);

        initUI();

        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // Touches outside the window are not used to close it. Because the window fills the
        // screen, taps beside the card land on mMenuView, and the listener below closes the popup.
        setOutsideTouchable(false);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        this.mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Card bounds are read on every event in mMenuView's coordinates, the same space
                // as event.getX/getY, so they follow any relayout. Example: with the card spanning
                // y 300..900, a release at y=200 closes the popup, while a release at y=500 with x
                // inside left..right leaves it open.
                int top = ChannelOperationNormalPop.this.mMenuView.findViewById(R.id.ll_content).getTop();
                int bottom = ChannelOperationNormalPop.this.mMenuView.findViewById(R.id.ll_content).getBottom();
                int left=ChannelOperationNormalPop.this.mMenuView.findViewById(R.id.ll_content).getLeft();
                int right=ChannelOperationNormalPop.this.mMenuView.findViewById(R.id.ll_content).getRight();
                int y=(int) event.getY();
                int x=(int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y<top||y>bottom||(y<bottom&&y>top&&(x<left||x>right)) ) {
                        dismiss();
                    }
                }
                // Every touch on the backdrop is consumed, including those that do not close the
                // popup.
                return true;
            }
        });
    }
    /**
     * Must be called for the newer room before setChannelValue or any click, since those cast
     * channelActivity. It does not clear oldRoom, so when oldRoom is set it still takes the room
     * actions.
     */
    public void setChannelActivity(NewChannelActivity channelActivity) {
        this.channelActivity = channelActivity;

    }

    /**
     * Lets the room refresh the follow button after the card is shown: true (already followed)
     * hides the button and its divider, and false shows them. This is the same rule
     * setChannelValue applies.
     */
    public void updateFollowedData(boolean isLike) {
        if (isLike) {
            bottom_tool_follow_ll.setVisibility(View.GONE);
            view_div_follow.setVisibility(View.GONE);
        } else {
            bottom_tool_follow_ll.setVisibility(View.VISIBLE);
            view_div_follow.setVisibility(View.VISIBLE);
        }
    }

    //刷新整个界面
    @SuppressWarnings("deprecation")
    public void setChannelValue(UserInfo uservo,ChannelUserValueInfo channelUserValueInfo,boolean isSelf) {

        // Refills the whole card. Both arguments must be non-null, and for another user the room
        // role is also read. The self view hides the management and follow area entirely.
        this.isSelf=isSelf;
        if (this.isSelf) {
            ll_normal_content.setVisibility(View.GONE);
            tv_channel_set_mngr.setVisibility(View.GONE);//管理
        } else {
            ll_normal_content.setVisibility(View.VISIBLE);
            // The management entry appears only when the room's role value is positive, read from
            // mIdType in the older room or from mFollowType in the newer one.
            if ((oldRoom != null ? oldRoom.mIdType : ((NewChannelActivity) channelActivity).mFollowType) > 0) {//管理员 │ 超级管理
                tv_channel_set_mngr.setVisibility(View.VISIBLE);//管理
            } else {
                tv_channel_set_mngr.setVisibility(View.GONE);//管理
            }


            if (channelUserValueInfo.isLike()) {
                bottom_tool_follow_ll.setVisibility(View.GONE);
                view_div_follow.setVisibility(View.GONE);
            } else {
                bottom_tool_follow_ll.setVisibility(View.VISIBLE);
                view_div_follow.setVisibility(View.VISIBLE);
            }
        }
        // Stored before any view is filled, so that clicks always refer to the user currently on
        // screen.
        mUserInfo = uservo;
        Commtool.setChannelGenderAge(uservo.getAge(), uservo.getGender(), age_tv);
        Commtool.setVipBg(uservo.getVipLevel(), ic_viptype);
        Commtool.setChannelTitleBg(title_tv, uservo.getTitle());
        name_tv.setChannelBroadcastText(uservo.getName(), uservo.getVipLevel());

        // Glide loads the avatar with the application as owner, crops it to a circle and shows the
        // default avatar until the image arrives.
        Glide.with(XiehouApplication.getInstance()).load(uservo.getHead())
                .transform(new CircleTransform(channelActivity))
                .placeholder(R.drawable.avatar)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(head_img);


        // Four layouts follow, chosen by self or other and by whether a car image URL exists. With
        // a car, ll_usr_dymic gets a negative top margin so that the card overlaps the car
        // picture. Without one, a positive margin fills the gap left by the avatar.
        if(this.isSelf){
            ll_content.setBackgroundResource(R.drawable.bg_channel_usrinfo_pop_nocar);
            //没有间隔线
            view_div.setVisibility(View.GONE);
            //汽车背景
            if(!StringUtils.isEmpty(channelUserValueInfo.getAutoImgurl())){
                ImageLoader.getInstance(XiehouApplication.getInstance()).download(channelUserValueInfo.getAutoImgurl(),car_iv,R.drawable.img_channel_no_car);
                car_iv.setVisibility(View.VISIBLE);
                //加载了汽车背景，最外面的布局要外扩
                LinearLayout.LayoutParams ll_usr_dymicLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are written in dp and converted to pixels through Commtool.dip2px using
                // the room as context. Fresh LayoutParams replace any margins left over from an
                // earlier call.
                ll_usr_dymicLayout.leftMargin = Commtool.dip2px(channelActivity, 12f);
                ll_usr_dymicLayout.rightMargin = Commtool.dip2px(channelActivity, 12f);
                ll_usr_dymicLayout.topMargin = Commtool.dip2px(channelActivity, -24f);//顶部汽车遮住24
                ll_usr_dymicLayout.bottomMargin = Commtool.dip2px(channelActivity, 12f);
                ll_usr_dymic.setLayoutParams(ll_usr_dymicLayout);
            }else{
                car_iv.setVisibility(View.GONE);
                //将上面补上
                LinearLayout.LayoutParams ll_usr_dymicLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_usr_dymicLayout.leftMargin = Commtool.dip2px(channelActivity, 12f);
                ll_usr_dymicLayout.rightMargin = Commtool.dip2px(channelActivity, 12f);
                ll_usr_dymicLayout.topMargin = Commtool.dip2px(channelActivity, 48f);//12+36(头像超过底框的距离）
                ll_usr_dymic.setLayoutParams(ll_usr_dymicLayout);
            }


        }else {
            // Other users get the divider back, because the self branch may have hidden it on an
            // earlier call.
            view_div.setVisibility(View.VISIBLE);
            //汽车背景
            if(!StringUtils.isEmpty(channelUserValueInfo.getAutoImgurl())){
                ImageLoader.getInstance(XiehouApplication.getInstance()).download(channelUserValueInfo.getAutoImgurl(),car_iv,R.drawable.img_channel_no_car);
                car_iv.setVisibility(View.VISIBLE);
                // The car background is used only for other users; the self view keeps the no-car
                // background even when a car is shown.
                ll_content.setBackgroundResource(R.drawable.bg_channel_usrinfo_pop_car);
                //加载了汽车背景，最外面的布局要外扩
                LinearLayout.LayoutParams ll_usr_dymicLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_usr_dymicLayout.leftMargin = Commtool.dip2px(channelActivity, 12f);
                ll_usr_dymicLayout.rightMargin = Commtool.dip2px(channelActivity, 12f);
                ll_usr_dymicLayout.topMargin = Commtool.dip2px(channelActivity, -12f);
                ll_usr_dymic.setLayoutParams(ll_usr_dymicLayout);

                //外扩
                LinearLayout.LayoutParams view_divLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                view_divLayout.leftMargin = Commtool.dip2px(channelActivity, 12f);
                view_divLayout.rightMargin = Commtool.dip2px(channelActivity, 12f);
                view_divLayout.topMargin = Commtool.dip2px(channelActivity, 14f);
                view_div.setLayoutParams(view_divLayout);
            }else{
                // Hides the car so that a car image from a previously shown user does not linger.
                car_iv.setVisibility(View.GONE);
                ll_content.setBackgroundResource(R.drawable.bg_channel_usrinfo_pop_nocar);
                //将上面补上
                LinearLayout.LayoutParams ll_usr_dymicLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_usr_dymicLayout.leftMargin = Commtool.dip2px(channelActivity, 12f);
                ll_usr_dymicLayout.rightMargin = Commtool.dip2px(channelActivity, 12f);
                ll_usr_dymicLayout.topMargin = Commtool.dip2px(channelActivity, 24f);
                ll_usr_dymic.setLayoutParams(ll_usr_dymicLayout);
                LinearLayout.LayoutParams view_divLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                view_divLayout.leftMargin = Commtool.dip2px(channelActivity, 12f);
                view_divLayout.rightMargin = Commtool.dip2px(channelActivity, 12f);
                view_divLayout.topMargin = Commtool.dip2px(channelActivity, 24f);
                view_div.setLayoutParams(view_divLayout);
            }
        }


        // Each count is concatenated with an empty string to make it text, because
        // TextView.setText(int) would treat a bare number as a string resource id.
        gift_tv.setText(""+channelUserValueInfo.getGiftNum());
        fans_tv.setText(""+channelUserValueInfo.getFollowedNum());
        honor_tv.setText(""+channelUserValueInfo.getTitleNum());
        Commtool.setChannelHeadFrame(uservo.getAbox(),channelActivity,head_shadow);

        // A positive god icon value shows great_img, and zero or a negative value hides it. The
        // head decoration check below works the same way for ic_mingren.
        if(mUserInfo.getGodIcon()>0){
            great_img.setVisibility(View.VISIBLE);
        }else{
            great_img.setVisibility(View.GONE);
        }

        if(uservo.getHeadDecoration()>0){
            ic_mingren.setVisibility(View.VISIBLE);
        }else{
            ic_mingren.setVisibility(View.GONE);
        }

    }


    /**
     * Every branch uses channelActivity as the context for intents, so the popup must have been
     * filled and given a room first.
     */
    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.head_img:
            case R.id.name_tv:
                // The viewer's own uid, from the room, is compared with the shown uid. The self
                // profile gets no extras, while another user's profile gets the whole UserInfo
                // under "userInfo".
                if (channelActivity.getMyUid().equals(mUserInfo.getUid())) {
                    it = new Intent(channelActivity, UserInfoSelfActivity.class);
                    channelActivity.startActivity(it);
                } else {
                    it = new Intent(channelActivity, UserInfoOtherActivity.class);
                    it.putExtra("userInfo", mUserInfo);
                    channelActivity.startActivity(it);
                }
                dismiss();
                break;
            // The popup is dismissed before control passes to the room's chat.
            case R.id.bottom_tool_chat_ll:
                dismiss();
                if (oldRoom != null) oldRoom.goChat(mUserInfo);
                else ((NewChannelActivity) channelActivity).goChat(mUserInfo);
                break;
            // A follow request leaves the popup open.
            case R.id.bottom_tool_follow_ll:
                if (oldRoom != null) oldRoom.sendFollowUser(mUserInfo.getUid());
                else ((NewChannelActivity) channelActivity).sendFollowUser(mUserInfo.getUid());
                break;
            // The older room receives the user, while the newer room receives 0.
            case R.id.bottom_tool_gift_ll:
                dismiss();
                if (oldRoom != null) oldRoom.showGiftPop(mUserInfo);
                else ((NewChannelActivity) channelActivity).showGiftPop(0);
                break;

            //礼物
            case R.id.gift_ll:
                // In the self view, the uid comes from the "Uid" value saved in SharedPreEditor,
                // not from mUserInfo.
                if (isSelf) {
                    it = new Intent(channelActivity, GiftReceiveActivity.class);
                    it.putExtra("self",true);
                    it.putExtra("uid", SharedPreEditor.getUserInfo(channelActivity, "Uid"));
                }else {
                    it = new Intent(channelActivity, GiftReceiveActivity.class);
                    it.putExtra("self",false);
                    it.putExtra("uid", mUserInfo.getUid());
                }
                channelActivity.startActivity(it);
                break;
            case R.id.tv_channel_set_mngr:
                dismiss();
                if (oldRoom != null) oldRoom.sendGetUserState(mUserInfo.getUid());
                else ((NewChannelActivity) channelActivity).sendGetUserState(Long.valueOf(mUserInfo.getUid()));
                break;
            case R.id.iv_close:
                dismiss();
                break;
            //头衔
            case R.id.honor_ll:
                // For another user, the title list gets the uid and gender but no "self" extra.
                if (isSelf) {
                    it = new Intent(channelActivity, UserTitleListActivity.class);
                    it.putExtra("self",true);
                    it.putExtra("uid", SharedPreEditor.getUserInfo(channelActivity, "Uid"));
                }else {
                    it = new Intent(channelActivity, UserTitleListActivity.class);
                    it.putExtra("uid", mUserInfo.getUid());
                    it.putExtra("gender", mUserInfo.getGender());
                }
                channelActivity.startActivity(it);
                break;
            //粉丝
            case R.id.fans_ll:
                // Own fans open FansConcernActivity with type 3 and no uid. Other users open
                // FansOtherActivity with their uid and gender.
                if (isSelf) {
                    it = new Intent(channelActivity, FansConcernActivity.class);
                    it.putExtra("type", 3);

                }else {
                    it = new Intent(channelActivity, FansOtherActivity.class);
                    it.putExtra("uid", mUserInfo.getUid());
                    it.putExtra("gender", mUserInfo.getGender());
                }
                channelActivity.startActivity(it);
                break;
            case R.id.bottom_tool_at_ll:
                // Closes the popup and lets the room add the user as an @ mention target.
                dismiss();

                if (oldRoom != null) oldRoom.addContacts(mUserInfo);
                else ((NewChannelActivity) channelActivity).addContacts(mUserInfo);
                break;
        }
    }
}
