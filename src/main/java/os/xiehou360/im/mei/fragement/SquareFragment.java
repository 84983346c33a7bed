/*
 * Runs one Android screen that shows a scrolling list of broadcast items, the "square", in one of
 * four modes, and lets the user post, play voice items, mention users and watch full-screen
 * effects. Lists come from RequestClient calls whose results reach onDataResult, which posts them
 * to a SquareHandler. Pushed items arrive as intents in onBroadcastAction and are appended to
 * broadcastList, which the BroadcastAdapter reads through setData. Two pinned items,
 * firstBroadcast and secondBroadcast, are kept apart from the list and drawn by topView, and a
 * negative position anywhere in the voice code means the pinned secondBroadcast. onCreateView
 * creates the preferences, adapter, voice manager, receiver and views that most other methods
 * read, so those methods assume it has run.
 */
package os.xiehou360.im.mei.fragement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationService;

import com.cn.nortenex.andengine.entity.RequestListener;
import com.cn.nortenex.andengine.model.FriendDinamic;
import com.cn.nortenex.andengine.model.UploadType;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.entity.RequestClient;
import os.xiehou360.im.mei.db.UserconfigShareprefence;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BigGiftListActivity;
import os.xiehou360.im.mei.adapter.BroadcastAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.ReceiverListener;
import os.xiehou360.im.mei.image.ImageHelper;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.util.BitmapUtils;
import os.xiehou360.im.mei.util.CallbackHolder;
import os.xiehou360.im.mei.util.DialogUtils;
import os.xiehou360.im.mei.util.Constants;
import os.xiehou360.im.mei.voice.MessageListener;
import os.xiehou360.im.mei.voice.VoiceManager;
import os.xiehou360.im.mei.widget.AnimationBirthdayView;
import os.xiehou360.im.mei.widget.AnimationCar1View;
import os.xiehou360.im.mei.widget.AnimationCarView;
import os.xiehou360.im.mei.widget.AnimationFestivalView;
import os.xiehou360.im.mei.widget.AnimationGiftView;
import os.xiehou360.im.mei.widget.AnimationGiftView2;
import os.xiehou360.im.mei.widget.AnimationHitView;
import os.xiehou360.im.mei.widget.AnimationKickView;
import os.xiehou360.im.mei.widget.AnimationLoveyouView;
import os.xiehou360.im.mei.widget.ArcMenu;
import os.xiehou360.im.mei.widget.ArcMenuStatus;
import os.xiehou360.im.mei.widget.BroadcastRecordVoiceView2;
import os.xiehou360.im.mei.widget.BroadcastTopView;
import os.xiehou360.im.mei.widget.ChatListView;
import os.xiehou360.im.mei.widget.ChatPopupMenu;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.DanmakuView;
import os.xiehou360.im.mei.widget.ResizeLinerLayout;
import os.xiehou360.im.mei.widget.SquareBottomView2;

/**
 * Receives clicks, list scrolling, request results through RequestListener, registered intents
 * through ReceiverListener, and voice playback events through MessageListener, all on the same
 * instance, so they all share the fields below.
 */
public class SquareFragment extends BaseFragment
        implements View.OnClickListener, AbsListView.OnScrollListener,
        RequestListener,
        ReceiverListener, MessageListener
{
    private Resources resources;
    private Handler handler;
    public CommDialog confirmDialog;
    public BroadcastAdapter chatAdapter;
    public SquareBottomView2 bottomView;
    private DataCallback callback;
    /**
     * Loaded from the broadcast_guide_tip preference. While true, showGuideTip posts message 6
     * when the top view is shown. Clicking guide_ll sets it back to false.
     */
    private boolean guideTipShown;
    CommDialog dialog;
    /**
     * Set in onResume and cleared in onDestroy. The animation methods refuse to start while it is
     * false, so no effect starts before the first resume.
     */
    private boolean resumed;
    public ImageHelper photoPicker;
    public VoiceManager voiceManager;
    CommListviewDialog listDialog;
    /**
     * The list that the adapter shows. Every change to it is followed by setData and
     * notifyDataSetChanged so the adapter sees the new contents. List positions passed to the
     * voice and status methods index into this list.
     */
    public List broadcastList = new ArrayList();
    /**
     * Current list mode, 1 to 4. It decides the title text and which pushed items are appended.
     * Insert results for any other mode are dropped.
     */
    int squareMode = 1;
    private RelativeLayout titleLayout;
    private ImageView toBottomImage;
    TextView unreadCountText;
    public BroadcastRecordVoiceView2 recordView;
    LinearLayout guideLayout;
    LinearLayout guideImageLayout;
    /**
     * Read from the auto_load_head preference. When false, head images are loaded only if the
     * network type name does not match a fixed text.
     */
    private boolean autoLoadHead = true;
    /**
     * Read from the broadcast_free_count preference in onCreateView. It is public and is not read
     * again in this class.
     */
    public int freeCount = 1;
    ChatPopupMenu popupMenu;
    private ImageView operationArrow;
    private RelativeLayout operationLayout;
    ChatListView chatListView;
    /**
     * Set by switchMode for mode 4: false when the list holds fewer than 20 items.
     */
    boolean hasMore = true;
    /**
     * Extra values of items whose send status was updated. Successful sends remove their value in
     * updateStatus, and onDestroy hands what is left to the application.
     */
    private List pendingIds = new ArrayList();
    private ResizeLinerLayout resizeLayout;
    private LinearLayout tipLayout;
    /**
     * True when the shared night_mode int is 0. When false, applyNightMode and setArrowIcon switch
     * to the night drawables and colours.
     */
    private boolean nightMode = true;
    public BroadcastTopView topView;
    private RelativeLayout showLayout;
    /**
     * Tracks whether the popup menu was opened by the operation_rl click, so the next click closes
     * it and restores the arrow.
     */
    boolean operationOpen;
    CallbackHolder dataHelper;
    UserconfigShareprefence preferences;
    private BaseReceiver receiver;
    private AnimationKickView kickAnimation;
    private AnimationFestivalView festivalAnimation;
    private AnimationBirthdayView birthdayAnimation;
    private AnimationLoveyouView loveAnimation;
    private AnimationHitView hitAnimation;
    private ArcMenu arcMenu;
    private AnimationGiftView giftAnimation;
    private AnimationGiftView2 giftAnimation2;
    private AnimationCarView carAnimation;
    private AnimationCar1View car1Animation;
    /**
     * The four labels for the per-item menu that showItemMenu puts in the list dialog.
     */
    private String[] menuItems = { "\u67e5\u770b\u8d44\u6599", "@\u5e7f\u64ad", "\u9001\u793c\u7269", "\u4e3e\u62a5\u5e7f\u64ad" };
    private DanmakuView danmakuView;
    
    /**
     * Title strings from the broadcast_pop_type array. Modes 1, 2, 3 and 4 map to indexes 0, 3, 2
     * and 1, so the array needs at least four entries.
     */
    private String[] popTypes;
    
    /**
     * The pinned item drawn in topView's first slot. It is set by pushed types 1 to 5 with a top
     * time, and replaced or cleared by a 1703 result with arg1 of 1.
     */
    private FriendDinamic firstBroadcast;
    /**
     * The pinned item in the second slot. It is set by pushed types 10 to 18 with a top time, by a
     * successful top send, or by a 1703 result. When its type is 16 it is the voice item played at
     * position -1.
     */
    private FriendDinamic secondBroadcast;
    
    /**
     * Static forwarders like this one take the fragment as their first argument and call the
     * matching private method. This lets the listener and handler classes reach those methods.
     */
    static View.OnClickListener createClickListener(SquareFragment fragment, FriendDinamic broadcast)
    {
        return fragment.createClickListener(broadcast);
    }
    
    static void switchMode(SquareFragment fragment, int mode)
    {
        fragment.switchMode(mode);
    }
    
    /**
     * Forwards to the private loader. The postId argument is passed along unchanged.
     */
    static void loadBroadcasts(SquareFragment fragment, int mode, String postId)
    {
        fragment.loadBroadcasts(mode, postId);
    }
    
    /**
     * Forwards to openChat, which sends a report request rather than opening anything.
     */
    static void openChat(SquareFragment fragment, int txtId, String postText, int reason)
    {
        fragment.openChat(txtId, postText, reason);
    }
    
    /**
     * Forwards list results for a mode into the private insert method, which discards them if the
     * mode has changed.
     */
    static void insertBroadcasts(SquareFragment fragment, int mode, List list)
    {
        fragment.insertBroadcasts(mode, list);
    }
    
    static void showAnimationByType(SquareFragment fragment, FriendDinamic broadcast, boolean sound)
    {
        fragment.showAnimationByType(broadcast, sound);
    }
    
    static void showConfirmDialog(SquareFragment fragment, String title, String content, View.OnClickListener listener)
    {
        fragment.showConfirmDialog(title, content, listener);
    }
    
    static void setArrowIcon(SquareFragment fragment, boolean opened)
    {
        fragment.setArrowIcon(opened);
    }
    
    /**
     * Starts playback when the voice file is already local. It first marks the row, or the pinned
     * voice item for negative positions, as playing (state 1). If the file is not local, it
     * downloads it only when b is true. VoiceManager is told the position first, so later stop and
     * onVoiceStopped calls can find which row to reset. Exceptions are swallowed, so a bad
     * position leaves things unchanged.
     */
    private void playVoice(int position, FriendDinamic broadcast, boolean b)
    {
        // The voice-play preference is reset to 0 before any branch, so it is written even when
        // nothing plays.
        preferences.putInt(Constants.KEY_VOICE_PLAY, 0);
        try 
        {
            this.voiceManager.setPosition(position);
            if (this.voiceManager.isDownloaded(broadcast.getVoiceUrl()))
            {
                // Non-negative positions are list rows. Negative ones refer to the pinned voice
                // item, which is refreshed through updateTopView instead of the adapter.
                if (position >= 0)
                {
                    ((FriendDinamic) this.broadcastList.get(position)).setPlayState(1);
                    chatAdapter.setData(this.broadcastList);
                    chatAdapter.notifyDataSetChanged();
                } else if (secondBroadcast != null && secondBroadcast.getType() == 16)
                {
                    secondBroadcast.setPlayState(1);
                    updateTopView();
                }
                this.voiceManager.play(broadcast.getVoiceUrl(), position);
            } else if (b)
            {
                this.voiceManager.download(broadcast.getVoiceUrl(), position);
            }
        } catch (Exception e) 
        {
            // nothing
        }
    }
    
    /**
     * Sends a report for a broadcast with the given text and reason, using request code 1704 and
     * the stored login code. The reply comes back through onDataResult as method 1704.
     */
    private void openChat(int txtId, String postText, int reason)
    {
        new RequestClient(getActivity(), this, 1704).reportBroadcast(txtId, postText, reason, UserconfigShareprefence.getValue(getActivity(), "loginCode"));
    }
    
    /**
     * Puts older items ahead of the current ones and jumps to the top. The mode check drops a late
     * result for a mode the user has since left. Example: in mode 1, a batch for mode 1 is
     * inserted, while a batch for mode 4 arriving after a switch to mode 1 is ignored.
     */
    private void insertBroadcasts(int mode, List list)
    {
        if (squareMode == mode)
        {
            broadcastList.addAll(0, list);
            chatAdapter.setData(broadcastList);
            chatAdapter.notifyDataSetChanged();
            this.chatListView.setSelection(0);
        }
    }
    
    /**
     * Only one full-screen animation runs at a time. The app-wide busy flag is checked here and
     * set before play, and nothing plays while the fragment is not resumed. giftType picks the
     * gift style: 1 or 2. Any other value, or an empty URL, shows nothing and leaves the flag
     * untouched.
     */
    private void showGiftAnimation(FriendDinamic broadcast, String giftUrl, int giftType)
    {
        if(!XiehouApplication.getInstance().isAnimationBusy() && resumed)
        {
            if (StringUtils.isNotEmpty(giftUrl) && giftType == 1) 
            {
                XiehouApplication.getInstance().setAnimationBusy(true);
                if (giftAnimation == null) 
                {
                    giftAnimation = new AnimationGiftView(getActivity());
                    showLayout.addView(giftAnimation);
                }
                giftAnimation.play(broadcast, giftUrl);
            } else if (StringUtils.isNotEmpty(giftUrl) && giftType == 2) 
            {
                XiehouApplication.getInstance().setAnimationBusy(true);
                if (giftAnimation2 == null) 
                {
                    giftAnimation2 = new AnimationGiftView2(getActivity(), screenWidth, screenHeight);
                    showLayout.addView(giftAnimation2);
                }
                giftAnimation2.play(broadcast, giftUrl);
            }
        }
        
    }
    
    /**
     * Plays one of five full-screen effects chosen by the item's animation type, 1611 to 1615.
     * Other codes do nothing and leave the busy flag alone. Each effect view is created once,
     * added to showLayout, and reused on later calls. Within this class the busy flag set here is
     * cleared only by onResume.
     */
    private void showAnimationByType(FriendDinamic broadcast, boolean sound)
    {
        // The null check sits here because the show_animation intent passes whatever extra it
        // carries.
        if(!XiehouApplication.getInstance().isAnimationBusy() && resumed && broadcast != null)
        {
            switch (broadcast.getAnimationType()) 
            {
                case 1611:
                    XiehouApplication.getInstance().setAnimationBusy(true);
                    if (festivalAnimation == null) 
                    {
                        festivalAnimation = new AnimationFestivalView(getActivity(), screenWidth, screenHeight);
                        showLayout.addView(festivalAnimation);
                    }
                    festivalAnimation.play(sound);
                    break;
                
                case 1612:
                    XiehouApplication.getInstance().setAnimationBusy(true);
                    if (loveAnimation == null) 
                    {
                        loveAnimation = new AnimationLoveyouView(getActivity(), screenWidth, screenHeight);
                        showLayout.addView(loveAnimation);
                    }
                    loveAnimation.play(broadcast.getTargetName(), sound);
                    break;
                
                case 1613:
                    XiehouApplication.getInstance().setAnimationBusy(true);
                    if (birthdayAnimation == null) 
                    {
                        birthdayAnimation = new AnimationBirthdayView(getActivity(), screenWidth, screenHeight);
                        showLayout.addView(birthdayAnimation);
                    }
                    birthdayAnimation.play(broadcast.getBirthdayInfo(), sound);
                    break;
                
                case 1614:
                    XiehouApplication.getInstance().setAnimationBusy(true);
                    if (hitAnimation == null) 
                    {
                        hitAnimation = new AnimationHitView(getActivity(), screenWidth, screenHeight);
                        showLayout.addView(hitAnimation);
                    }
                    // Only the hit and kick views are made visible again before play.
                    hitAnimation.setVisibility(View.VISIBLE);
                    hitAnimation.play(broadcast.getTargetName(), sound);
                    break;
                
                case 1615:
                    XiehouApplication.getInstance().setAnimationBusy(true);
                    if (kickAnimation == null) 
                    {
                        kickAnimation = new AnimationKickView(getActivity(), screenWidth, screenHeight);
                        showLayout.addView(kickAnimation);
                    }
                    kickAnimation.setVisibility(View.VISIBLE);
                    kickAnimation.play(broadcast.getTargetName(), sound);
                    break;
                
                default:
                    break;
            }
        }
    }
    
    /**
     * Shares the single CommDialog with showResendDialog and checkMobileDataPrompt, so opening one
     * of them replaces the listener and texts of the others.
     */
    private void showConfirmDialog(String title, String content, View.OnClickListener listener)
    {
        if(this.dialog == null)
        {
            this.dialog = new CommDialog(getActivity());
        }
        this.dialog.show(listener, title, null, "\u53d6\u6d88", "\u786e\u5b9a", content);
    }
    
    /**
     * With nightMode true (night_mode stored as 0) the plain arrow drawables are used, otherwise
     * the night ones. opened picks the up or down arrow.
     */
    private void setArrowIcon(boolean opened)
    {
        if (opened) 
        {
            if(this.nightMode)
            {
                this.operationArrow.setImageResource(R.drawable.img_arrow_top);
            } else
            {
                this.operationArrow.setImageResource(R.drawable.img_arrow_top_night);
            }
        } else 
        {
            if(this.nightMode)
            {
                this.operationArrow.setImageResource(R.drawable.img_arrow_bottom);
            } else
            {
                this.operationArrow.setImageResource(R.drawable.img_arrow_bottom_night);
            }
        }
    }
    
    /**
     * The listener holds the position, top flag and item, so the resend acts on the row the dialog
     * was opened for.
     */
    private View.OnClickListener createResendListener(int position, boolean top, FriendDinamic broadcast)
    {
        return new ResendClickListener(this, position, top, broadcast);
    }

    /**
     * Shows the loading dialog through openChat_, which also sets loadingShown, then requests the
     * list for the mode with code 1703. The result reaches onDataResult, which may also replace
     * both pinned items before posting to the handler.
     */
    private void loadBroadcasts(int mode, String postId)
    {
        openChat_(R.string.loading_data, "\u6b63\u5728\u52a0\u8f7d\u6570\u636e\uff0c\u8bf7\u7a0d\u540e...");
        new RequestClient(getActivity(), this, 1703).loadBroadcastList(mode, UserconfigShareprefence.getValue(getActivity(), "Uid"), UserconfigShareprefence.getValue(getActivity(), "loginCode"));
    }
    
    /**
     * Reports the screen's state with code 1705. This class sends 1 when resumed, shown or after a
     * show-message intent, and 2 when hidden.
     */
    private void requestSquareStatus(int mode)
    {
        new RequestClient(getActivity(), this, 1705).updateSquareStatus(UserconfigShareprefence.getValue(getActivity(), "Uid"), mode);
    }

    /**
     * Plays a car effect described by the item's extra. It needs the first field to be "1" and
     * exactly four fields. The second field picks the view and the last two are passed to play.
     * Example: "1;2;x;y" plays car1Animation with "x" and "y", while "1;2;x" has three fields and
     * shows nothing.
     */
    private void showCarAnimation(String extra)
    {
        if(!XiehouApplication.getInstance().isAnimationBusy() && resumed)
        {
            if (StringUtils.isNotEmpty(extra)) 
            {
                // format: "1;<car kind>;<first value>;<second value>"
                String[] parts = extra.split(";");
                if ((parts[0].equals("1")) && (parts.length == 4)) 
                {
                    XiehouApplication.getInstance().setAnimationBusy(true);
                    if (parts[1].equals("1")) 
                    {
                        // The view is added to showLayout only if it reports ready at creation,
                        // but play is called either way.
                        if (carAnimation == null)
                        {
                            carAnimation = new AnimationCarView(getActivity(), screenWidth, screenHeight);
                            if (carAnimation.isReady()) 
                            {
                                showLayout.addView(carAnimation);
                            }
                        }
                        carAnimation.play(parts[2], parts[3]);
                    } else if (parts[1].equals("2"))
                    {
                        if (car1Animation == null)
                        {
                            car1Animation = new AnimationCar1View(getActivity(), screenWidth, screenHeight);
                            if (car1Animation.isReady()) 
                            {
                                showLayout.addView(car1Animation);
                            }
                        }
                        car1Animation.play(parts[2], parts[3]);
                    }
                }
            }
        }
    }
    
    /**
     * The adapter is refreshed before squareMode changes, so the same broadcastList is shown for
     * the new mode until a load result replaces it.
     */
    private void switchMode(int mode)
    {
        chatAdapter.setData(broadcastList);
        chatAdapter.notifyDataSetChanged();
        squareMode = mode;
        switch (mode) 
        {
            case 1:
                this.titleText.setText(popTypes[0]);
                break;
            case 2:
                this.titleText.setText(popTypes[3]);
                break;
            case 3:
                this.titleText.setText(popTypes[2]);
                break;
            case 4:
                this.titleText.setText(popTypes[1]);
                // Example: 12 items in the list make hasMore false, while 20 or more keep it true.
                hasMore = !(broadcastList.size() < 20);
                // Entering mode 4 clears the popup's unread count, and the badge update below then
                // hides it.
                if (this.popupMenu.getUnreadCount() > 0) 
                {
                    this.popupMenu.clearUnread();
                }
                break;
            default:
                break;
        }
        updateUnreadBadge();
        // Pinned items are drawn only in mode 1, so only that mode reconciles the top view.
        if (squareMode == 1) 
        {
            refreshTopView();
        }
        // Message 5 is handled by SquareHandler 200 ms later, after the list has been redrawn.
        handler.sendEmptyMessageDelayed(5, 200L);
    }
    
    /**
     * The danmaku view is started once with the screen width. Later items are only queued while it
     * runs.
     */
    private void showDanmaku(FriendDinamic broadcast) 
    {
        this.danmakuView.setVisibility(View.VISIBLE);
        if(!this.danmakuView.isRunning()) 
        {
            this.danmakuView.start(screenWidth);
        }
        this.danmakuView.add(broadcast);
    }
    
    /**
     * Pushed items of types 1 to 5 and 10 to 18 are accepted. Types 6 to 9 and anything outside
     * these ranges are dropped by onBroadcastAction.
     */
    private boolean isSquareType(FriendDinamic broadcast) 
    {
        int i = broadcast.getType();
        return (i == 1) || (i == 2) || (i == 3) || (i == 4)
               || (i == 5) || (i == 10) || (i == 11) || (i == 12)
               || (i == 13) || (i == 14) || (i == 15) || (i == 16)
               || (i == 17) || (i == 18);
    }
    
    private AdapterView.OnItemClickListener createItemClickListener(FriendDinamic item) {
        return new ItemClickListener(this, item);
    }
    
    private View.OnClickListener createClickListener(FriendDinamic broadcast)
    {
        return new ReportClickListener(this, broadcast);
    }
    
    /**
     * Called from onCreateView only when nightMode is false, after the views exist. It recolours
     * the title, hides the right title button, and switches the popup, top view, bottom view and
     * adapter to night drawing. The top view is shown only if a pinned item exists.
     */
    private void applyNightMode()
    {
        titleLayout.setBackgroundColor(resources.getColor(R.color.square_night_bg_color));
        showLayout.setBackgroundColor(resources.getColor(R.color.square_night_bg_title_color));
        titleRight.setVisibility(View.GONE);
        titleText.setTextColor(resources.getColor(R.color.title_text_night_color_normal));
        operationArrow.setImageResource(R.drawable.img_arrow_bottom_night);
        toBottomImage.setImageResource(R.drawable.img_slide_to_bottom_night);
        if (popupMenu != null)
        {
            popupMenu.setDayMode(false);
        }
        topView.setMode_day(false);
        if (secondBroadcast == null && firstBroadcast == null)
        {
            topView.setVisibility(View.GONE);
        } else
        {
            topView.setVisibility(View.VISIBLE);
            updateTopView();
        }
        bottomView.setMode_day(false);
        // nightMode is false whenever this method runs, so the adapter receives false here.
        chatAdapter.setDayMode(nightMode);
        chatAdapter.notifyDataSetChanged();
    }
    
    private void initHandler()
    {
        this.handler = new SquareHandler(this);
    }
    
    /**
     * Restores the mode title after a connection text replaced it. It uses the same index mapping
     * as switchMode and falls back to index 0 for an unknown mode.
     */
    private void updateTitle_()
    {
        switch (squareMode)
        {
            case 1:
                titleText.setText(popTypes[0]);
                break;
            case 2:
                titleText.setText(popTypes[3]);
                break;
            case 3:
                titleText.setText(popTypes[2]);
                break;
            case 4:
                titleText.setText(popTypes[1]);
                break;
            default:
                titleText.setText(popTypes[0]);
                break;
        }
    }
    
    /**
     * Redraws the top view only when what it shows differs from the fragment's pinned items. Slots
     * are compared by null and by topId. Example: the view shows a second item with topId 7 while
     * secondBroadcast now has topId 9, so updateTopView runs. With equal topIds in both slots,
     * nothing is redrawn.
     */
    private void refreshTopView()
    {
        if(secondBroadcast == null && firstBroadcast == null)
        {
            topView.setVisibility(View.GONE);
            return;
        } else
        {
            topView.setVisibility(View.VISIBLE);
        }

        // An empty view with at least one pinned item (guaranteed by the check above) always needs
        // a redraw.
        if (topView.secondBroadcast == null && topView.firstBroadcast == null)
        {
            updateTopView();
        } else if (topView.secondBroadcast == null)
        {
            if (secondBroadcast != null)
            {
                updateTopView();
            } else
            {
                if (topView.firstBroadcast == null) 
                {
                    if (firstBroadcast != null)
                    {
                        updateTopView();
                    } 
                } else
                {
                    if (firstBroadcast == null)
                    {
                        updateTopView();
                    } else if(firstBroadcast.getTopId() != topView.firstBroadcast.getTopId())
                    {
                        updateTopView();
                    }
                }
            }
        } else if(secondBroadcast == null)
        { 
            updateTopView();
        } else if(secondBroadcast.getTopId() != topView.secondBroadcast.getTopId())
        {
            updateTopView();
        } else if(topView.firstBroadcast == null)
        {
            if (firstBroadcast != null)
            {
                updateTopView();
            } 
        } else
        {
            if (firstBroadcast == null)
            {
                updateTopView();
            } else if(firstBroadcast.getTopId() != topView.firstBroadcast.getTopId())
            {
                updateTopView();
            }
        }
    }
    
    /**
     * Passes both pinned items, the adapter's image loader and the screen width to the top view,
     * then lets showGuideTip decide on the guide message.
     */
    private void updateTopView()
    {
        topView.setData(secondBroadcast, firstBroadcast, getActivity(), chatAdapter.getImageLoader(), screenWidth);
        topView.setSquareFragment(this);
        showGuideTip();
    }
    
    /**
     * Unlike refreshTopView, redraws whenever at least one pinned item exists, without comparing
     * topIds. Pushes and sends that change a pinned item call this.
     */
    private void showTopView()
    {
        if(secondBroadcast == null && firstBroadcast == null)
        {
            topView.setVisibility(View.GONE);
            return;
        } else
        {
            topView.setVisibility(View.VISIBLE);
        }
        topView.setData(secondBroadcast, firstBroadcast, getActivity(), chatAdapter.getImageLoader(), screenWidth);
        topView.setSquareFragment(this);
        showGuideTip();
        
    }
    
    /**
     * Marks the pinned voice item unread when it was posted by another user and its file is not
     * yet local. Items from the current uid, or already-downloaded files, stay as they are.
     */
    private void markCurrentUnread()
    {
        if(secondBroadcast != null && secondBroadcast.getType() == 16
                && !secondBroadcast.getUid().equals(UserconfigShareprefence.getValue(getActivity(), "Uid"))
                && !this.voiceManager.isDownloaded(this.secondBroadcast.getVoiceUrl()))
        {
            secondBroadcast.setUnread(1);
        }
    }
    
    /**
     * Mode 2 never shows the badge. Other modes show the popup's unread count when it is above 0.
     */
    private void updateUnreadBadge()
    {
        if(squareMode == 2)
        {
            unreadCountText.setVisibility(View.GONE);
        } else
        {
            int unreadCount = popupMenu.getUnreadCount();
            if(unreadCount > 0)
            {
                unreadCountText.setVisibility(View.VISIBLE);
                unreadCountText.setText(String.valueOf(unreadCount));
            } else
            {
                unreadCountText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requires a visible top view and guideTipShown. It clears the stored preference, so a later
     * launch starts with the tip off, and posts message 6 after one second.
     */
    private void showGuideTip()
    {
        if(topView.getVisibility() == View.VISIBLE)
        {
            if (guideTipShown) 
            {
                preferences.putBoolean("broadcast_guide_tip", false);
                handler.sendEmptyMessageDelayed(6, 1000L);
            }
        }
    }
    
    /**
     * Needs the screen size, chatAdapter and preferences set first, so onCreateView calls it after
     * creating them. The broadcast_tip preference is read and then cleared, so the tip layout
     * appears on one launch only.
     */
    @SuppressLint("NewApi")
    private void initViews()
    {
        initTitle();
        recordView = (BroadcastRecordVoiceView2) rootView.findViewById(R.id.chat_record_voice_view);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.title_rl);
        guideLayout = (LinearLayout) rootView.findViewById(R.id.guide_ll);
        guideImageLayout = (LinearLayout) rootView.findViewById(R.id.guide_img1);
        unreadCountText = (TextView) rootView.findViewById(R.id.broadcast_unread_count_tv);
        operationArrow = (ImageView) rootView.findViewById(R.id.img_operation);
        chatListView = (ChatListView) rootView.findViewById(R.id.chatting_lv);
        topView = (BroadcastTopView) rootView.findViewById(R.id.broadcast_top_view);
        toBottomImage = (ImageView) rootView.findViewById(R.id.img_to_bottom);
        bottomView = (SquareBottomView2) rootView.findViewById(R.id.squarebottomview);
        // The bottom view is given the fragment and screen size before the record view links to
        // it.
        bottomView.init(this, screenWidth, screenHeight);
        recordView.setSquareBottomView(bottomView);
        operationLayout = (RelativeLayout) rootView.findViewById(R.id.operation_rl);
        tipLayout = (LinearLayout) rootView.findViewById(R.id.square_tip_ll);
        resizeLayout = (ResizeLinerLayout) rootView.findViewById(R.id.resizelayout);
        showLayout = (RelativeLayout) rootView.findViewById(R.id.show_rl);
        showLayout.setOnClickListener(this);
        operationLayout.setOnClickListener(this);
        toBottomImage.setOnClickListener(this);
        chatListView.setOnScrollListener(this);
        bottomView.setResizeLayout(resizeLayout, resizeListener);
        tipLayout.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        titleRight.setVisibility(View.GONE);
        arcMenu = (ArcMenu) rootView.findViewById(R.id.id_squareArcMenu);
        arcMenu.setOnMenuItemClickListener(new ArcMenuItemClickListener(this));
        chatListView.setAdapter(this.chatAdapter);
        chatListView.setOnTouchListener(new UserListPopup(this));
        chatListView.setonRefreshListener(new RefreshListener(this));
        if(preferences.getBoolean("broadcast_tip", false))
        {
            preferences.putBoolean("broadcast_tip", false);
            tipLayout.setVisibility(View.VISIBLE);
        }
        danmakuView = (DanmakuView) rootView.findViewById(R.id.dmview);
    }
    
    /**
     * Toggles only when the menu is not CLOSE, so the toggle always closes and never opens it. The
     * argument is passed to toggleMenu as its duration.
     */
    final void closeArcMenu()
    {
        if (this.arcMenu != null) 
        {
            if(this.arcMenu.getmCurrentStatus() != ArcMenuStatus.CLOSE)
            {
                arcMenu.toggleMenu(300);
            }
        }
    }

    public void resetBottomView()
    {
        this.bottomView.reset();
    }
    
    /**
     * Only codes 600 and 601 open the recharge dialog. Code 601 picks one message and title, 600
     * the other, and all other codes are ignored.
     */
    public void onNoticeCode(int code) 
    {
        if (code == 601 || code == 600) 
        {
            if (this.confirmDialog == null) 
            {
                this.confirmDialog = new CommDialog(getActivity());
            }
            
            this.confirmDialog.show(rechargeListener,
                            code == 601 ? "\u4f60\u7684\u9b54\u8c46\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u5145\u503c\uff1f" : "\u4f60\u7684\u94bb\u77f3\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u5145\u503c\uff1f", 
                            "\u786e\u5b9a", 
                            code == 601 ? "\u9b54\u8c46\u4f59\u989d\u4e0d\u8db3" : "\u94bb\u77f3\u4f59\u989d\u4e0d\u8db3");
        }
    }

    public void setBottomState(int state, int action) 
    {
        this.bottomView.setState(state, action);
    }

    /**
     * A negative beans value means only diamonds are offered, and the message contains just that
     * amount. Otherwise both amounts appear. Example: beans 3 and diamonds 5 give a text with 3
     * followed by 5.
     */
    public void showPaymentDialog(int diamonds, int beans, View.OnClickListener listener) 
    {
        if (this.confirmDialog == null) 
        {
            this.confirmDialog = new CommDialog(getActivity());
        }
        StringBuffer sb = new StringBuffer();
        if (beans < 0) 
        {
            sb.append("\u4f60\u7684\u9b54\u8c46\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u4f7f\u7528");
            sb.append(diamonds);
            sb.append("\u94bb\u77f3\u8fdb\u884c\u652f\u4ed8\uff1f");
        } else 
        {
            sb.append("\u4f60\u7684\u9b54\u8c46\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u4f7f\u7528");
            sb.append(beans);
            sb.append("\u9b54\u8c46+");
            sb.append(diamonds);
            sb.append("\u94bb\u77f3\u8fdb\u884c\u652f\u4ed8\uff1f");
        }
        this.confirmDialog.show(listener, sb.toString(), "\u786e\u5b9a", "\u9b54\u8c46\u4f59\u989d\u4e0d\u8db3");
    }

    @Override
    public void saveGreatIcon(int a1, int a2, Object data, Object data2) 
    {
        this.preferences.putSharedInt("great_icon", a1);
    }

    /**
     * Toggles playback on a tapped voice row. It clears the row's unread mark, and the pinned
     * copy's when the voice URLs match. If something is playing, it stops it and resets that row's
     * or the pinned item's play state. It then starts the tapped row only if it differs from the
     * one that was playing. Example: row 4 playing and row 4 tapped just stops it, while row 6
     * tapped stops row 4 and plays row 6.
     */
    public void handleReadStatus(int position, FriendDinamic broadcast)
    {
        try 
        {
            if (broadcast.getUnread() > 0) 
            {
                ((FriendDinamic) this.broadcastList.get(position)).setUnread(0);
                chatAdapter.setData(broadcastList);
                if(secondBroadcast != null && secondBroadcast.getType() == 16 
                        && secondBroadcast.getVoiceUrl().equals(broadcast.getVoiceUrl()))
                {
                    secondBroadcast.setUnread(0);
                    updateTopView();
                }
            }

            if (this.voiceManager.isPlaying())
            {
                this.voiceManager.stop();
                
                if(voiceManager.getPosition() < 0)
                {
                    if (secondBroadcast != null && secondBroadcast.getType() == 16)
                    {
                        secondBroadcast.setPlayState(0);
                        updateTopView();
                    }
                } else
                {
                    ((FriendDinamic) broadcastList.get(this.voiceManager.getPosition())).setPlayState(0);
                }
                
                // getPosition still returns the stopped row here, which is how a second tap on the
                // same row acts as stop.
                if(position != this.voiceManager.getPosition())
                {
                    playVoice(position, broadcast, true);
                }
            } else
            {
                playVoice(position, broadcast, true);
            }
            
            chatAdapter.notifyDataSetChanged();
        } catch (Exception e)
        {
            System.out.println("---" + StringUtils.getExceptionInfo(e, -1));
        }
    }

    /**
     * Sets loadingShown so dismissLoading knows a dialog is up, then shows the blocking dialog
     * with the text and resource id.
     */
    public void openChat_(int txtId, String text)
    {
        loadingShown = true;
        DialogUtils.show(getActivity(), text, txtId);
    }

    /**
     * The -5 and the text go to CommDialog's show, and the resend listener keeps the row position
     * and top flag.
     */
    public void showResendDialog(int position, boolean top, FriendDinamic broadcast) 
    {
        if(this.dialog == null) 
        {
            this.dialog = new CommDialog(getActivity());
        }
        this.dialog.show(createResendListener(position, top, broadcast), -5, "\u662f\u5426\u91cd\u65b0\u53d1\u9001\u8be5\u5e7f\u64ad", null);
    }

    @Override
    public void onBroadcastAction(Intent intent)
    {
        // A pushed notification body is unpacked into an item. Types 1 to 5 and the remaining
        // square types take different paths below, and empty bodies are ignored.
        if (intent.getAction().equals("cn.elderen.client.client.SHOWMESSAGE"))
        {
            FriendDinamic broadcast;
            int i;
            cn.elderen.client.NotificationIQ notif = (cn.elderen.client.NotificationIQ) intent.getExtras().get("notificationEntity");
            String body = notif.getBody();
            
            if (StringUtils.isNotEmpty(body)) 
            {
                broadcast = notif.unshelFriendDinamic(body);
                if (isSquareType(broadcast)) 
                {
                    i = broadcast.getType();
                    // Types 1 to 5 can become the first pinned item and are appended in modes 1
                    // and 2. Type 5 runs the car effect and the others try the gift effect.
                    if ((i == 1) || (i == 2) || (i == 4) || (i == 3) || (i == 5))
                    {
                        if (broadcast.getTopTime() > 0)
                        {
                            this.firstBroadcast = broadcast;
                            showTopView();
                        }
                        if (squareMode == 1 || squareMode == 2)
                        {
                            broadcastList.add(broadcast);
                            chatAdapter.setData(broadcastList);
                            chatAdapter.notifyDataSetChanged();
                            updateUnreadBadge();
                        }
                        if (i == 5) {
                            showCarAnimation(broadcast.getExtra());
                        } else {
                            showGiftAnimation(broadcast, broadcast.getGiftUrl(),
                                    broadcast.getGiftType());
                        }
                    } else {
                        // Types 10 to 18 reach this branch. A type 16 voice item starts unread
                        // unless its file is already local.
                        if (broadcast.getType() == 16)
                        {
                            if(this.voiceManager.isDownloaded(broadcast.getVoiceUrl()))
                            {
                                broadcast.setUnread(0);
                            } else
                            {
                                broadcast.setUnread(1);
                            }
                        }
                        if (broadcast.getType() == 17) 
                        {
                            showGiftAnimation(broadcast, broadcast.getGiftUrl(), broadcast.getGiftType());
                        }
                        if (broadcast.getType() == 18)
                        {
                            showDanmaku(broadcast);
                        }
                        // An item with a top time becomes the second pinned item.
                        // markCurrentUnread runs before the redraw, so the top view shows the
                        // unread state.
                        if(broadcast.getTopTime() > 0) 
                        {
                            this.secondBroadcast = broadcast;
                            markCurrentUnread();
                            showTopView();
                        }
                        // Type 14 items are handed to SquareHandler as message 120 one second
                        // later, carrying the item.
                        if (i == 14) 
                        {
                            Message message = new Message();
                            message.obj = broadcast;
                            message.what = 120;
                            this.handler.sendMessageDelayed(message, 1000L);
                        }
                        // Own items are appended in modes 1 and 3, except type 18, which shows
                        // only as danmaku. Example: in mode 2 a user's own post is not appended.
                        if (broadcast.getUid() != null 
                                && broadcast.getUid().equals(UserconfigShareprefence.getValue(getActivity() 
                                        .getApplicationContext(), "Uid"))) 
                        {
                            if((squareMode == 1) || (squareMode == 3))
                            {
                                if(broadcast.getType() != 18)
                                {
                                    broadcastList.add(broadcast);
                                    chatAdapter.setData(broadcastList);
                                    chatAdapter.notifyDataSetChanged();
                                }
                            }
                        } else if(StringUtils.isNotEmpty(broadcast.getAtUsers()) 
                                && isMentionedMe(broadcast.getAtUsers()))
                        {
                            if(squareMode != 1 && squareMode != 4) 
                            {
                                popupMenu.addUnread();
                                updateUnreadBadge();
                            } else 
                            {
                                broadcastList.add(broadcast);
                                chatAdapter.setData(broadcastList);
                                chatAdapter.notifyDataSetChanged();
                                if (squareMode == 1) 
                                {
                                    this.popupMenu.addUnread();
                                    updateUnreadBadge();
                                } else
                                {
                                    this.handler.sendEmptyMessageDelayed(123, 1000L);
                                }
                            }
                            
                        } else if(squareMode == 1)
                        {
                            broadcastList.add(broadcast);
                            chatAdapter.setData(broadcastList);
                            chatAdapter.notifyDataSetChanged();
                        } 
                    }
                }
            }
        } else if (intent.getAction().equals("com.xiehou.broadcast.show_animation"))
        {
            if ((intent.getExtras() != null) 
                    && (intent.getExtras().get("friendDinamicInfo") != null)) 
            {
                // Effects started from this intent are played with sound off.
                showAnimationByType((FriendDinamic) intent.getExtras().get("friendDinamicInfo"), false);
            }
        } else if("cn.elderen.client.client.SEND_SHOW_MESSAGE".equals(intent.getAction())) 
        {
            requestSquareStatus(1);
        } else if (intent.getAction().equals("com.xiehou.action.unread_notification"))
        {
            // unread notifications need no handling here
        } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
        {
            // A connectivity change may open the one-time mobile-data dialog.
            checkMobileDataPrompt();
        } else if (intent.getAction().equals("com.xiehou.action.broadcast_mode"))
        {
            // With auto-load off, head images load only off mobile data, as in onCreateView.
            this.autoLoadHead = this.preferences.getBoolean("auto_load_head", true);
            
            if (this.autoLoadHead)
            {
                this.chatAdapter.setAutoLoadHead(autoLoadHead);
            } else
            {
                // The network check here uses contains, while onCreateView uses endsWith on the
                // same name.
                chatAdapter.setAutoLoadHead(!StringUtils.getNetworkTypeName(this.getActivity().getApplicationContext()).contains("\u6570\u636e\u7f51\u7edc"));
            }
        } else if("cn.elderen.client.CONNECT_NETWORK".equals(intent.getAction()))
        {
            // The connecting and reconnecting states hide the arrow and show the title spinner. A
            // disconnect hides both, and success restores the mode title.
            titleText.setText("\u8fde\u63a5\u4e2d...");
            operationArrow.setVisibility(View.GONE);
            titleLoading.setVisibility(View.VISIBLE);
        } else if("cn.elderen.client.DISCONNECT_NETWORK".equals(intent.getAction()))
        {
            titleText.setText("\u65e0\u7f51\u7edc");
            titleLoading.setVisibility(View.GONE);
            operationArrow.setVisibility(View.GONE);
        } else if("cn.elderen.client.CONNECT_SUCCESS".equals(intent.getAction()))
        {
            updateTitle_();
            titleLoading.setVisibility(View.GONE);
            operationArrow.setVisibility(View.VISIBLE);
        } else if("cn.elderen.client.RECONNECTION".equals(intent.getAction()))
        {
            titleText.setText("\u8fde\u63a5\u4e2d...");
            operationArrow.setVisibility(View.GONE);
            titleLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one user to the bottom view's mention list. prepareAt runs before the size is read.
     * Five mentions is the limit, and a uid already present shows a toast instead of a second
     * entry. Example: with 5 users listed, the limit toast appears and nothing is added.
     */
    public void addMention(UserInfo userInfo) 
    {
        this.bottomView.prepareAt();
        int i = this.bottomView.atUsers.size();
        if (i < 5) 
        {
            for(int j = 0; j < i; j++)
            {
                if (this.bottomView.atUsers.get(j)
                        .getUid().equals(
                                userInfo
                                        .getUid()))
                {
                    XiehouApplication.getInstance().showToast("\u5df2@\u4e86\u8be5\u7528\u6237");
                    return;
                }
            }

            List users = new ArrayList();
            users.add(userInfo);
            this.bottomView.addAtUsers(users, null);
        } else 
        {
            XiehouApplication.getInstance().showToast("\u6700\u591a\u53ea\u80fd@5\u4e2a\u4eba");
        }
    }

    /**
     * Copies the unread state and extra from a matching item, by msgId, into the pinned second
     * item and redraws only that entry in the top view.
     */
    public void refreshCurrent(FriendDinamic broadcast)
    {
        if ((this.secondBroadcast != null) 
                && (this.secondBroadcast.getMsgId().equals(broadcast.getMsgId()))) 
        {
            this.secondBroadcast.setUnread(broadcast.getUnreadState());
            this.secondBroadcast.setExtra(broadcast.getExtra());
            this.topView.refreshBroadcast(secondBroadcast);
        }
    }

    /**
     * Records the item's extra in pendingIds, then copies its unread state and extra into the row
     * at position if the msgIds match. Otherwise it copies them into the newest row with that
     * msgId, searching from the end. With an empty list only the pinned item is checked.
     * Exceptions are swallowed.
     */
    public void updateBroadcastStatus(FriendDinamic broadcast, int position)
    {
        pendingIds.add(broadcast.getExtra());
        if(broadcastList.size() == 0)
        {
            refreshCurrent(broadcast);
        } else
        {
            try
            {
                if (!((FriendDinamic) broadcastList.get(position)).getMsgId().equals(broadcast.getMsgId())) 
                {
                    for (int i = this.broadcastList.size() - 1; i >= 0; i--) 
                    {
                        if (((FriendDinamic) broadcastList.get(i)).getMsgId().equals(broadcast.getMsgId()))
                        {
                            ((FriendDinamic) broadcastList.get(i)).setUnread(broadcast.getUnreadState());
                            ((FriendDinamic) broadcastList.get(i)).setExtra(broadcast.getExtra());
                            chatAdapter.notifyDataSetChanged();
                            
                            refreshCurrent(broadcast);
                            return;
                        }
                    }
                    // No matching row means the pinned item is not refreshed on this path either.
                    return;
                }
                ((FriendDinamic) broadcastList.get(position)).setUnread(broadcast.getUnreadState());
                ((FriendDinamic) broadcastList.get(position)).setExtra(broadcast.getExtra());
                chatAdapter.notifyDataSetChanged();
                
                refreshCurrent(broadcast);
            } catch (Exception e)
            {
                // nothing
            }
        }
    }

    /**
     * Sets the send result on the matching row: the row at position first, else the newest match
     * from the end. A match found by search ends the search. In every case, matched or not, the
     * method continues to the code below.
     */
    public void updateStatus(FriendDinamic broadcast, int position, int sendState) 
    {
        // The bottom view is told the send finished before the list is searched, so it runs
        // whether or not a row is found.
        this.bottomView.onSendFinish();
        try 
        {
            if (((FriendDinamic) this.broadcastList.get(position)).getMsgId().equals(broadcast.getMsgId())) 
            {
                ((FriendDinamic) this.broadcastList.get(position)).setSendState(sendState);
                chatAdapter.setData(broadcastList);
                chatAdapter.notifyDataSetChanged();
            } else if (broadcastList.size() > 0) 
            {
                for (int i = this.broadcastList.size() - 1; i >= 0; i--) 
                {
                    if (((FriendDinamic) broadcastList.get(i)).getMsgId().equals(broadcast.getMsgId())) 
                    {
                        ((FriendDinamic) broadcastList.get(i)).setSendState(sendState);
                        chatAdapter.setData(broadcastList);
                        chatAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (Exception e)
        {
            // nothing
        }
        // The passed object is updated too, because it may become the pinned item below even if no
        // list row matched.
        broadcast.setSendState(sendState);
        broadcast.setProgressText("");
        // A successful send (state 0) with a top time becomes the second pinned item and clears
        // the bottom view's top-send state.
        if ((sendState == 0) && (broadcast.getTopTime() > 0)) 
        {
            this.secondBroadcast = broadcast;
            showTopView();
            this.bottomView.clearTopSend();
        }
        // A successful type 14 send follows the same delayed message 120 path as a pushed type 14
        // item.
        if ((sendState == 0) && (broadcast.getType() == 14)) 
        {
            this.bottomView.clearTopSend();
            Message message = new Message();
            message.obj = broadcast;
            message.what = 120;
            this.handler.sendMessageDelayed(message, 1000L);
        }
        // Only successful sends remove their extra from pendingIds. Failed ones stay and are
        // handed over in onDestroy.
        if ((sendState == 0) && StringUtils.isNotEmpty(broadcast.getExtra())) 
        {
            this.pendingIds.remove(broadcast.getExtra());
        }
    }

    @Override
    public void onUploadProgress(FriendDinamic broadcast, int position,
            String text, int a1, int a2, int a3) 
    {
    }

    /**
     * Results are not applied here. Codes 1703 and 1704 are packed into a message with the list
     * under broadlist and arg1, and 1703 also adds arg2 as count. SquareHandler then applies them.
     * 1405 and 1705 pass just their codes, with arg2 for 1705. Other methods are ignored.
     */
    @Override
    public void onDataResult(Object data, Object data2, Object data3, int method, int arg1, int arg2) 
    {
        Message message;
        switch (method)
        {
            case 1703:
            case 1704:
                message = new Message();
                message.what = method;
                message.arg1 = arg1;
                if(method == 1703) 
                {
                    message.getData().putInt("count", arg2);
                }
                message.getData().putSerializable("broadlist",
                        (Serializable) data);
                // Only a 1703 reply with arg1 of 1 replaces the pinned items. A null data2 or
                // data3 clears the matching slot, so the top view can be emptied by the server.
                if (method == 1703 && arg1 == 1)
                {
                    if(data2 == null)
                    {
                        secondBroadcast = null;
                    } else
                    {
                        this.secondBroadcast = (FriendDinamic) data2;
                    }
                    if (data3 == null)
                    {
                        firstBroadcast = null;
                    }
                    else
                    {
                        this.firstBroadcast = (FriendDinamic) data3;
                    }
                }
                handler.sendMessage(message);
                break;
            case 1405:
                handler.sendEmptyMessage(method);
                break;
            case 1705:
                message = new Message();
                message.what = method;
                message.arg2 = arg2;
                handler.sendMessage(message);
                break;
            default:
                break;
        }
    }

    public void setInputFace(String content) 
    {
        this.bottomView.setFaceContent(content);
    }

    @Override
    public void onNotice(String msg, int code) 
    {
    }

    /**
     * Errors reach SquareHandler as message 100000 with the error code in arg2. The text and type
     * are not passed on.
     */
    @Override
    public void onNetworkError(String err, int code, int type) {

        Message msgs = new Message();
        msgs.what = 100000;
        msgs.arg2 = code;
        handler.sendMessage(msgs);
    }

    public void setCallback(DataCallback callback) 
    {
        this.callback = callback;
    }

    /**
     * Does nothing until setCallback has been given a callback.
     */
    public void notifyCallback(int type) 
    {
        if (this.callback != null) 
        {
            this.callback.onSquareEvent(type);
        }
    }

    /**
     * Appends a locally created item in modes 1 and 3, the same modes that show a user's own
     * pushed items.
     */
    public void addNewBroadcast(FriendDinamic broadcast) 
    {
        if ((squareMode == 1) || (squareMode == 3)) 
        {
            this.broadcastList.add(broadcast);
            chatAdapter.setData(broadcastList);
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the error text, then resets the play state of the row, or the pinned voice item for
     * negative positions, so a failed download no longer looks like it is playing.
     */
    @Override
    public void onRequestFailed(String errInfo, int position) 
    {
        XiehouApplication.getInstance().showToast(errInfo);
        try
        {
            if(position < 0)
            {
                if (secondBroadcast != null && secondBroadcast.getType() == 16) 
                {
                    secondBroadcast.setPlayState(0);
                    updateTopView();
                }
            } else
            {
                ((FriendDinamic) broadcastList.get(position)).setPlayState(0);
                chatAdapter.setData(broadcastList);
                chatAdapter.notifyDataSetChanged();
            }
        } catch (Exception e)
        {
            // nothing
        }
    }
    
    /**
     * Returns true as soon as an entry's uid part equals the stored Uid. Entries that do not split
     * into exactly two parts are skipped. Example: "a^#12^@#b^#34" with Uid 34 matches on the
     * second entry.
     */
    public boolean isMentionedMe(String mentions)
    {
        // mentions are joined by "^@#", each entry is "<name>^#<uid>"
        String[] entries = mentions.split("\\^@#");
        boolean value = false;
        for(int i = 0; (i < entries.length) && !value; i++) 
        {
            String[] nameAndUid = entries[i].split("\\^#");
            if((nameAndUid.length == 2) && 
                    (nameAndUid[1].equals(UserconfigShareprefence.getValue(getActivity(), "Uid")))) 
            {
                value = true;
            }
        }
        
        return value;
    }

    public void hideBottomPanel() 
    {
        this.bottomView.hidePanel();
    }

    /**
     * The list dialog is shared with showPhotoMenu, so items and listener are set again on each
     * call.
     */
    public void showItemMenu(FriendDinamic broadcast) 
    {
        if(this.listDialog == null) 
        {
            this.listDialog = new CommListviewDialog(getActivity());
        }
        this.listDialog.setItems(this.menuItems, R.string.operation);
        this.listDialog.setOnItemClickListener(createItemClickListener(broadcast));
    }

    @Override
    public void onRequestCancelled(String errInfo, int position) {
    }

    /**
     * Hides the jump button and selects the last adapter row. An empty adapter is left unscrolled.
     */
    public void scrollToLatest() 
    {
        this.toBottomImage.setVisibility(View.GONE);
        if (chatAdapter.getData().size() > 0) 
        {
            this.chatListView.setSelection(chatAdapter.getData().size() - 1);
        }
    }

    /**
     * Sets the photo source items from the add_photo_type array and installs photoTypeListener,
     * replacing any item-menu listener.
     */
    public void showPhotoMenu()
    {
        if (this.listDialog == null)
        {
            this.listDialog = new CommListviewDialog(getActivity());
        }
        this.listDialog.setItems(getResources().getStringArray(R.array.add_photo_type), R.string.add_photo);
        this.listDialog.setOnItemClickListener(this.photoTypeListener);
    }

    public void registerPhotoListener()
    {
        photoPicker.registerListener(this);
    }

    /**
     * Called by VoiceManager with a position to play. It acts only when nothing is playing, and
     * passes false so an undownloaded file is skipped rather than fetched. Negative positions play
     * the pinned voice item, and positions past the list end are ignored.
     */
    @Override
    public void onPlayPosition(int position) 
    {
        if ((this.voiceManager != null) && (!this.voiceManager.isPlaying())) 
        {
            if(position < 0)
            {
                if(secondBroadcast != null && secondBroadcast.getType() == 16) 
                {
                    playVoice(position, secondBroadcast, false);
                }
            } else if (position < broadcastList.size()) 
            {
                playVoice(position, (FriendDinamic) broadcastList.get(position), false);
            }
        }
    }

    public void unregisterPhotoListener()
    {
        this.photoPicker.unregisterListener(this);
    }

    /**
     * Resets the stopped row's play state, or the pinned item's for negative positions, then posts
     * message 302 to SquareHandler 150 ms later. Negative values pass the size check because it
     * only tests the upper bound.
     */
    @Override
    public void onVoiceStopped(int position) 
    {
        try {
            if ((position < this.broadcastList.size())) 
            {
                if(position < 0)
                {
                    if (secondBroadcast != null && secondBroadcast.getType() == 16)
                    {
                        secondBroadcast.setPlayState(0);
                        updateTopView();
                    }
                } else
                {
                    ((FriendDinamic) broadcastList.get(position)).setPlayState(0);
                    chatAdapter.setData(broadcastList);
                    chatAdapter.notifyDataSetChanged();
                }
                this.handler.sendEmptyMessageDelayed(302, 150L);
            }
        } catch (Exception e)
        {
            // nothing
        }
    }

    public void refreshBottomView() 
    {
        resetBottomView();
    }
    
    
    /**
     * Opens the mobile-data dialog at most once: it needs the shared broadcast_head_mode flag,
     * auto-load on, and a network name containing a fixed text. The flag is cleared before
     * showing, so later calls do nothing.
     */
    private void checkMobileDataPrompt()
    {
        if (this.preferences.getSharedBoolean("broadcast_head_mode", true)
                && autoLoadHead && StringUtils
                        .getNetworkTypeName(this.getActivity())
                        .contains("\u6570\u636e\u7f51\u7edc")) 
        {
            this.preferences.putSharedBoolean("broadcast_head_mode", false);
            if (this.dialog == null)
            {
                this.dialog = new CommDialog(getActivity());
            }
            this.dialog.show(mobileDataListener, 21, null, null);
        }
    }
    
    /**
     * Clears the unread mark on recent type 16 rows whose voice URL matches the pinned item.
     * Example: with 20 items, indexes 19 down to 12 are checked.
     */
    public void clearPlayingMarks() {
        try {
            // only the last 8 items are checked
            int i = broadcastList.size();
            int j = i - 8 < 0 ? 0 : i - 8;
            for (; i > j; i--) {
                FriendDinamic item = (FriendDinamic) broadcastList.get(i - 1);
                if (item.getType() == 16
                        && item.getVoiceUrl().equals(secondBroadcast.getVoiceUrl())) {
                    ((FriendDinamic) broadcastList.get(i - 1)).setUnread(0);
                    chatAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            // nothing
        }
    }
    
    /**
     * Plays or replaces playback for the pinned voice item. Its unread mark, and matching rows',
     * are cleared first. If it is already playing it is stopped. If a list row is playing, the
     * pinned item is marked playing, started, and that row j is reset to not playing.
     */
    public void playCurrentVoice() 
    {
        if ((this.secondBroadcast != null)
                && (this.secondBroadcast.getType() == 16)) 
        {
            try {
                if (this.secondBroadcast.getUnread() > 0) {
                    this.secondBroadcast.setUnread(0);
                    clearPlayingMarks();
                }
                if (this.voiceManager.isPlaying()) 
                {
                    this.voiceManager.stop();
                    if(this.voiceManager.getPosition() < 0)
                    {
                        this.secondBroadcast.setPlayState(0);
                        updateTopView();
                    } else 
                    {
                        // The playing row is saved before playVoice, because playVoice moves the
                        // manager's position to -1.
                        int j = this.voiceManager.getPosition();
                        secondBroadcast.setPlayState(1);
                        updateTopView();
                        playVoice(-1, secondBroadcast, true);
                        ((FriendDinamic) this.broadcastList.get(j))
                                .setPlayState(0);
                        chatAdapter.notifyDataSetChanged();
                    }
                } else 
                {
                    playVoice(-1, secondBroadcast, true);
                }
            } catch (Exception e) 
            {
                System.out.println("------" + StringUtils.getExceptionInfo(e, -1));
            }
        }
    }

    /**
     * Clears loadingShown, hides the title spinner and closes the dialog opened by openChat_.
     */
    public void dismissLoading() 
    {
        if(this.loadingShown)
        {
            loadingShown = false;
        }
        this.titleLoading.setVisibility(View.GONE);
        DialogUtils.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 1307 carries picked users and a code for mentions. The bottom view switches
        // to its input panel and the keyboard is hidden.
        if(resultCode == 1307) 
        {
            if ((intent.getExtras() != null) 
                    && (intent.getExtras().get("userInfos") != null)) 
            {
                String str = intent.getExtras().getString("code");
                List users = (List) intent.getExtras().get("userInfos");
                this.bottomView.addAtUsers(users, str);
                this.bottomView.facePanel.setVisibility(View.GONE);
                this.bottomView.morePanel.setVisibility(View.GONE);
                this.bottomView.inputPanel.setVisibility(View.VISIBLE);
                StringUtils.hideSoftInput((Context) getActivity(), this.bottomView.editText);
            }
        } else 
        {
            // Any other result goes to the photo picker. 2 shows one toast. 11 means an image is
            // ready: it is decoded and sent, or deleted with a toast if decoding fails. 4, 5, 10
            // and 12 show an error toast with the code appended.
            int i = this.photoPicker.handleResult(requestCode, resultCode, intent);
            if(i == 2)
            {
                XiehouApplication.getInstance().showToast("\u56fe\u7247\u592a\u5c0f\uff0c\u65e0\u6cd5\u4e0a\u4f20");
            }
            else if (i == 11) 
            {
                File imageFile = new File(this.photoPicker.getImagePath());
                if (imageFile.exists()) 
                {
                    Bitmap b = BitmapUtils.decodeFile(imageFile
                            .getAbsolutePath());
                    if(b != null)
                    {
                        bottomView.facePanel.setVisibility(View.GONE);
                        bottomView.morePanel.setVisibility(View.GONE);
                        bottomView.inputPanel.setVisibility(View.VISIBLE);
                        // Scrolling is forced to follow new rows before the image is sent, so the
                        // sending row stays in view.
                        this.chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        scrollToLatest();
                        StringUtils.hideSoftInput((Context) getActivity(), this.bottomView.editText);
                        this.bottomView.sendImage(b, this.photoPicker.getImagePath());
                    } else
                    {
                        XiehouApplication.getInstance().showToast("\u9009\u62e9\u7167\u7247\u51fa\u9519");
                        imageFile.delete();
                    }
                    
                }
            } else if (i == 5 || i == 10 || i == 12 || i == 4)
            {
                XiehouApplication.getInstance().showToast("\u56fe\u7247\u64cd\u4f5c\u51fa\u9519" + i);
            }
                
        }
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        // Any click hides the tip layout and closes the arc menu before the view id is checked.
        this.tipLayout.setVisibility(View.GONE);
        closeArcMenu();
        switch (v.getId()) 
        {
            case R.id.title_right_tv:
                intent = new Intent(getActivity(), BigGiftListActivity.class);
                startActivity(intent);
                break;
            case R.id.operation_rl:
                // operationOpen, the arrow icon and the popup are switched together, so the next
                // click reverses this one.
                if (this.operationOpen)
                {
                    this.operationOpen = false;
                    setArrowIcon(false);
                    this.popupMenu.dismiss();
                } else 
                {
                    this.operationOpen = true;
                    setArrowIcon(true);
                    this.popupMenu.show(v);
                }
                break;
            case R.id.img_to_bottom:
                scrollToLatest();
                break;
            case R.id.guide_ll:
                guideLayout.setVisibility(View.GONE);
                guideTipShown = false;
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Screen size is read before the voice manager, adapter and views are built, since those
        // receive screenWidth and screenHeight.
        rootView = inflater.inflate(R.layout.fragment_square, null);
        resources = this.getResources();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        this.voiceManager = new VoiceManager(getActivity(), this);
        popTypes = getResources().getStringArray(R.array.broadcast_pop_type);
        
        preferences = new UserconfigShareprefence(getActivity());
        autoLoadHead = preferences.getBoolean("auto_load_head", true);
        freeCount = preferences.getInt("broadcast_free_count", 0);
        guideTipShown = preferences.getBoolean("broadcast_guide_tip", false);
        // The stored night_mode int is inverted into a boolean: 0 gives true.
        this.nightMode = (0 == preferences.getSharedInt("night_mode", 0));
        
        // With auto-load off, the adapter's initial head-image flag depends on the network name,
        // which is tested with endsWith here.
        this.chatAdapter = new BroadcastAdapter(getActivity(), this.broadcastList,
                this.autoLoadHead ? true : !StringUtils
                        .getNetworkTypeName(this.getActivity()).endsWith("\u6570\u636e\u7f51\u7edc"), nightMode, screenWidth);
        this.chatAdapter.setSquareFragment(this);
        
        receiver = new BaseReceiver(getActivity(), this);
        photoPicker = new ImageHelper(getActivity(), UploadType.sendbroadcast);
        photoPicker.setCrop(true, UploadType.sendbroadcast);
        
        String[] actionArray = {
                                "cn.elderen.client.CONNECT_NETWORK", 
                                "cn.elderen.client.DISCONNECT_NETWORK", 
                                "cn.elderen.client.CONNECT_SUCCESS",
                                "cn.elderen.client.RECONNECTION",
                                "cn.elderen.client.client.SHOWMESSAGE",
                                "com.xiehou.broadcast.show_animation",
                                "com.xiehou.action.unread_notification",
                                "android.net.conn.CONNECTIVITY_CHANGE",
                                "com.xiehou.action.broadcast_mode",
                                "cn.elderen.client.client.SEND_SHOW_MESSAGE"};
        // Registers the receiver for every action that onBroadcastAction handles. onDestroy
        // unregisters it.
        receiver.register(actionArray);
        initHandler();
        initViews();
        // The popup is created after initViews but before updateUnreadBadge, which reads its
        // unread count.
        this.popupMenu = new ChatPopupMenu(getActivity(), this.popTypes, false);
        popupMenu.setOnItemClickListener(popupItemListener);
        popupMenu.setOnDismissListener(popupDismissListener);
        this.bottomView.setDefaultinfo(this.getActivity().getIntent());
        this.bottomView.initState(savedInstanceState);
        checkMobileDataPrompt();
        updateUnreadBadge();
        // The first list request uses the default mode 1.
        loadBroadcasts(squareMode, UserconfigShareprefence.getValue(getActivity(), "Uid"));
        XiehouApplication.getInstance().squareVisible = true;
        refreshConnectionState();
        // Night drawing is applied last, after the popup, top view and bottom view exist.
        if(!nightMode)
        {
            applyNightMode();
        }
        return rootView;
    }
    
    /**
     * Sets the title from the network state and the XMPP connection from NotificationService. No
     * network shows one text, and a missing or disconnected XMPP connection shows the connecting
     * text with the spinner. Otherwise the mode title returns.
     */
    private void refreshConnectionState()
    {
        if (!StringUtils.isNetworkAvailable(getActivity())) 
        {
            titleText.setText("\u65e0\u7f51\u7edc");
            operationArrow.setVisibility(View.GONE);
            titleLoading.setVisibility(View.GONE);
        } else if (NotificationService.getXmpp() == null) {
            titleText.setText("\u8fde\u63a5\u4e2d...");
            operationArrow.setVisibility(View.GONE);
            titleLoading.setVisibility(View.VISIBLE);
        } else if (NotificationService.getXmpp() != null && !NotificationService.getXmpp().isConnected()) 
        {
            titleText.setText("\u8fde\u63a5\u4e2d...");
            titleLoading.setVisibility(View.VISIBLE);
            operationArrow.setVisibility(View.GONE);
        } else
        {
            updateTitle_();
            operationArrow.setVisibility(View.VISIBLE);
            titleLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() 
    {
        // Pending handler messages are removed first, so no delayed message reaches views after
        // teardown.
        if (this.handler != null) 
        {
            this.handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        if (receiver != null)
        {
            getActivity().unregisterReceiver(receiver);
        }
        resumed = false;
        // The app-wide busy flag is left set. Within this class only onResume clears it.
        XiehouApplication.getInstance().setAnimationBusy(true);
        Intent intent = new Intent("com.xiehou.square.exist");
        getActivity().sendBroadcast(intent);
        // Sends com.xiehou.square.exist and hands the remaining pendingIds to the application
        // before the voice and recorder are released.
        XiehouApplication.getInstance().handlePendingIds(this.pendingIds, null);
        XiehouApplication.getInstance().squareVisible = false;
        if (danmakuView.isRunning()) 
        {
            this.danmakuView.stop();
        }
        try
        {
            if(voiceManager != null)
            {
                voiceManager.stop();
            }
            if(bottomView.recorder != null)
            {
                bottomView.recorder.release();
            }
        } catch(Exception e)
        {
            // Nothing
        }
    }

    /**
     * Hiding reports status 2. Showing again refreshes the title, reports status 1 and reloads the
     * list for the current mode, which also shows the loading dialog.
     */
    @Override
    public void onHiddenChanged(boolean hidden) 
    {
        super.onHiddenChanged(hidden);
        if(hidden)
        {
            if(getActivity() != null)
            {
                requestSquareStatus(2);
            }
        } else
        {
            if(getActivity() != null) 
            {
                refreshConnectionState();
                requestSquareStatus(1);
                loadBroadcasts(squareMode, UserconfigShareprefence.getValue(getActivity(), "Uid"));
            }
        }
    }

    /**
     * Stops the five full-screen effects, resets the play state of whatever voice was playing, and
     * stops recording. Gift and car views are not stopped here.
     */
    @Override
    public void onPause() 
    {
        super.onPause();
        pauseAnimations();
        try
        {
            if(this.voiceManager.isPlaying()) 
            {
                voiceManager.stop();
                if (voiceManager.getPosition() < 0) 
                {
                    if (secondBroadcast != null
                            && secondBroadcast.getType() == 16) 
                    {
                        secondBroadcast.setPlayState(0);
                        updateTopView();
                    }
                } else 
                {
                    ((FriendDinamic) broadcastList.get(this.voiceManager.getPosition())).setPlayState(0);
                    chatAdapter.setData(broadcastList);
                    chatAdapter.notifyDataSetChanged();
                }
            }
            if (this.recordView.isRecording()) 
            {
                this.recordView.stopRecord();
            }
        } catch (Exception e)
        {
            // nothing
        }
    }

    /**
     * Marks the fragment resumed and clears the busy flag, so new effects can start. It also
     * reports status 1 and refreshes the title.
     */
    @Override
    public void onResume() 
    {
        super.onResume();
        resumed = true;
        XiehouApplication.getInstance().setAnimationBusy(false);
        
        requestSquareStatus(1);
        refreshConnectionState();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) 
    {
        // Passes the first visible row index to the list view on each scroll.
        this.chatListView.setFistitemIndex(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) 
    {
        try
        {
            // Example: with 30 rows and last visible 28, the difference is 2 and the jump button
            // shows. At 29 it is hidden, and lists under 5 rows never show it.
            if (this.chatAdapter.getData().size() < 5 
                    || this.chatAdapter.getData().size()
                            - this.chatListView
                                    .getLastVisiblePosition() <= 1)
            {
                toBottomImage.setVisibility(View.GONE);
            } else 
            {
                toBottomImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e)
        {
            // Nothing
        }

    }
    
    /**
     * Listener fields are built during construction with this fragment, before onCreateView runs.
     */
    View.OnClickListener mobileDataListener = new MobileDataListener(this);
    
    /**
     * Stops the effects started by showAnimationByType. Each is skipped until its view has been
     * created.
     */
    private void pauseAnimations()
    {
        if (this.kickAnimation != null) 
        {
            this.kickAnimation.stop();
        }
        if(festivalAnimation != null) 
        {
            festivalAnimation.stop();
        }
        if (this.birthdayAnimation != null) 
        {
            this.birthdayAnimation.stop();
        }
        if(this.loveAnimation != null) 
        {
            loveAnimation.stop();
        }
        if (this.hitAnimation != null) 
        {
            this.hitAnimation.stop();
        }
    }
    
    AdapterView.OnItemClickListener popupItemListener = new PopupItemClickListener(this);
    
    PopupWindow.OnDismissListener popupDismissListener = new PopupDismissListener(this);
    
    AdapterView.OnItemClickListener photoTypeListener = new PhotoTypeItemClickListener(this);
    
    View.OnClickListener rechargeListener = new RechargeClickListener(this);

    /**
     * Passed to bottomView.setResizeLayout in initViews, so it must exist before views are set up.
     */
    ResizeListener resizeListener = new ScrollToLatestResizeListener(this);
}
