/*
 * Runs the logged-out start screen. It fills a grid of user avatars, fades a shadow in and out
 * over one random tile at a time, and sends users to login or registration. onCreate records
 * device details, reads the launch extras, may show a startup dialog, and requests the avatar list
 * under index 1018. despatch pads that list to the grid size and posts 1018 to the handler, which
 * builds the grid once there are enough users. From then on the handler drives a loop through
 * messages 10, 20 and 40. Tile taps and the timer share current_item as the index into both views
 * and userInfos.
 */
package os.xiehou360.im.mei.activity.unlogin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.cn.nortenex.andengine.entity.LoginRegistOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommDialog;

/**
 * Gets the avatar list back through HttpMsg.despatch, and handles taps on the two buttons through
 * its own onClick.
 */
public class LoginGuideActivity extends BaseActivity implements OnClickListener, HttpMsg{
    private Button btn_login, btn_regist;//登录,注册
    CommDialog commDialog;
    /**
     * Index of the tile now being animated; getRanItem and tile taps set it, and it indexes views.
     */
    private int current_item;
    private boolean introduce;//是否是注册介绍界面的
    private boolean fromCheck;//是否是由验证界面进入的
    private String packageName;//包名
    private int gameId;//游戏id

    /**
     * Side of one square tile, a third of the screen width, so each row holds exactly three tiles.
     */
    private int item_width;
    private FrameLayout.LayoutParams fraLayoutParams, logoParams;
    private ImageView mIvLogo;
    private LinearLayout parent_ll;
    private List<View> views;//将所有的view存放在views中
    private int count;//屏幕总共能放最多item的个数，3的倍数
    private List<UserInfo> userInfos;//展示头像的用户列表

    /**
     * Runs the animation loop; it is set to null in onDestroy, and the null checks below use that
     * to stop late work.
     */
    private Handler handler;
    private ImageLoader imageLoader;
    private UserconfigShareprefence userconfigShareprefence;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing every pending message ends the 10/20/40 cycle, so no tile animates after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_guide);
        userconfigShareprefence = new UserconfigShareprefence(getApplicationContext());
        // Stores the last-use time and device identifiers in the app preferences before any
        // request is made.
        getImei();
        Commtool.addActivity(this);
        introduce = getIntent().getBooleanExtra("introduce", false);
        fromCheck = getIntent().getBooleanExtra("fromCheck", false);
        packageName = getIntent().getStringExtra("packageName");
        gameId = getIntent().getIntExtra("gameId", 0);
        imageLoader = ImageLoader.getInstance(getApplicationContext());
        initHandler();
        initWidget();
        boolean dialog = getIntent().getBooleanExtra("dialog", false);
        // The "dialog" extra selects a typed dialog; without it, a non-empty "loginTime" extra is
        // shown as a login-error dialog.
        if (dialog) {
            String type = getIntent().getStringExtra("type");
            if (Commtool.isNumeric(type)) {
                if (type.equals("120") || type.equals("121")
                        || type.equals("122")) {
                    commDialog = new CommDialog(LoginGuideActivity.this);
                    // Only type "121" gets a button listener, which opens LoginActivity, and
                    // passes 49; "120" and "122" pass 48 and no listener.
                    commDialog.showDialogComm(type.equals("121") ? onClickListener : null, type.equals("121") ? 49 : 48, "", null);
                }
            }
        } else {
            String loginTime = getIntent().getStringExtra("loginTime");
            if (Commtool.stringValid(loginTime)) {
                commDialog = new CommDialog(LoginGuideActivity.this);
                commDialog.showOneButtonDialog(loginTime, null, getString(R.string.dialog_error_login), null);
            }
        }
        // Its reply comes back through despatch with index 1018, which starts building the grid.
        LoginRegistOperation registOperation = new LoginRegistOperation(getApplicationContext(), this, 1018);
        registOperation.getLoginShow();
    }

    private void getImei() {
        userconfigShareprefence.setAppInfo_long("last_use_time", System.currentTimeMillis());
        String imei = "";
        imei = Commtool.getImei(LoginGuideActivity.this);
        userconfigShareprefence.setAppInfo_String("imei", imei);
        userconfigShareprefence.setAppInfo_String("mobileVersion", Commtool.getMobileVersion());
        userconfigShareprefence.setAppInfo_Int("network", Commtool.getNetWork(LoginGuideActivity.this));
        userconfigShareprefence.setAppInfo_String("wlan_mac", Commtool.tryGetMAC(LoginGuideActivity.this));
        userconfigShareprefence.setAppInfo_String("android_id", Commtool.getAndroidId(LoginGuideActivity.this));
    }

    private void initWidget() {
        // Example: a 1080x1920 screen gives item_width 360 and 1920/360 + 1 = 6 rows, so count =
        // 18 tiles; the extra row covers the leftover height.
        item_width = screenWidth / 3;
        count = (screenHeight / item_width + 1) * 3;

        views = new ArrayList<>();
        fraLayoutParams = new FrameLayout.LayoutParams(
                item_width, item_width);

        logoParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Half a tile below the first row, minus 43dp, which puts the logo over the second row of
        // tiles (indices 3, 4 and 5).
        logoParams.topMargin = item_width * 3 / 2 - Commtool.dip2px(this, 43);

        mIvLogo = (ImageView) findViewById(R.id.iv_logo);

        btn_login = (Button) findViewById(R.id.login_btn);
        btn_regist = (Button) findViewById(R.id.regist_btn);
        parent_ll = (LinearLayout) findViewById(R.id.parent_ll);

        btn_regist.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    private void addView() {
        // Same row count used for count, so the grid asks for exactly count users, which despatch
        // and buidList have made available.
        int parent_count = (screenHeight / item_width + 1);
        for (int i = 0; i < parent_count; i++) {
            LinearLayout layout = new LinearLayout(LoginGuideActivity.this);

            LinearLayout.LayoutParams layoutParams = new LayoutParams(
                    screenWidth, item_width);
            layout.setLayoutParams(layoutParams);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            for (int y = 0; y < 3; y++) {
                View view = LayoutInflater.from(LoginGuideActivity.this)
                        .inflate(R.layout.list_item_loginguide_image, null);
                FrameLayout frameLayout = (FrameLayout) view
                        .findViewById(R.id.framelayout);

                frameLayout.setLayoutParams(fraLayoutParams);
                ImageView imageView = (ImageView) view
                        .findViewById(R.id.head_img);

                // Row i, column y maps to index i*3+y, so views and userInfos share the same index
                // for each tile.
                UserInfo userInfo = userInfos.get(i * 3 + y);
                imageLoader.loadWidthoutResource(userInfo.getHead(), imageView);
                ImageView plogo = (ImageView) view.findViewById(R.id.logo_img);
                plogo.setVisibility(View.GONE);

                // Each tile's listener captures its own index and compares it with current_item
                // when tapped.
                view.setOnClickListener(getOnClickListener(i * 3 + y));
                views.add(view);
                layout.addView(view);
            }
            parent_ll.addView(layout);
        }

        mIvLogo.setLayoutParams(logoParams);
        mIvLogo.setVisibility(View.VISIBLE);

        // The first random highlight starts two seconds after the grid is shown.
        handler.sendEmptyMessageDelayed(10, 2000);
    }

    private OnClickListener getOnClickListener(final int position) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps on the tile already animating, or on the logo row (3–5), are ignored. Any
                // other tap clears pending messages, fades the current tile's shadow back in
                // without rescheduling, and animates the tapped tile after one second.
                if (current_item == position || position == 3 || position == 4 || position == 5) {
                    return;
                } else {
                    //立即显示下一个
                    handler.removeCallbacksAndMessages(null);
                    setGone(false);
                    current_item = position;
                    handler.sendEmptyMessageDelayed(40, 1000);
                }
            }
        };
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 10 picks a random tile and fades its shadow out; 20 fades the shadow back in and
                // schedules the next 10 after 4s; 40 animates the tile a tap has already chosen.
                if (msg.what == 10) {
                    getRanItem();
                    startAnimation();
                } else if (msg.what == 20) {
                    setGone(true);
                } else if (msg.what == 40) {
                    startAnimation();
                } else if (msg.what == 1018 && userInfos.size() >= count) {
                    addView();
                }
            }

        };
    }

    /**
     * Shows the tile's shadow layer again with a 0→1 fade and hides its tag; with again true it
     * queues the next random pick four seconds later.
     */
    private void setGone(boolean again) {
        if (handler == null) {
            return;
        }
        final View view = views.get(current_item);
        if (view != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.shadow_img);
            final LinearLayout shadow_ll = (LinearLayout) view.findViewById(R.id.shadow_ll);
            final Animation animation = BroadcastAnimation.getAlphaAnimation(0.0f, 1.0f, 1000);
            shadow_ll.setVisibility(View.VISIBLE);
            imageView.startAnimation(animation);

            RelativeLayout tag = (RelativeLayout) view.findViewById(R.id.tag_ll);
            tag.setVisibility(View.GONE);
        }
        if (again)
            handler.sendEmptyMessageDelayed(10, 4000);
    }

    private void getRanItem() {
        // Picks from 0 to count-4, so the last row is never chosen; with count 18, item falls in
        // 0–14.
        int item = (int) (Math.random() * (count - 3));

        // The logo row and the tile just animated are skipped by drawing again.
        if (item == current_item || item == 3 || item == 4 || item == 5) {
            getRanItem();
        } else {
            current_item = item;
        }
    }

    private void startAnimation() {
        if (handler == null) {
            return;
        }
        final View view = views.get(current_item);
        if (view != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.shadow_img);
            final LinearLayout shadow_ll = (LinearLayout) view.findViewById(R.id.shadow_ll);
            // Fades the shadow from opaque to clear over one second; only when it finishes is the
            // layer hidden and message 20 queued 250ms later.
            final Animation animation = BroadcastAnimation.getAlphaAnimation(1.0f, 0.0f, 1000);
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    shadow_ll.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(20, 250);
                }
            });
            imageView.startAnimation(animation);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_btn://注册
                // Registration sends notice 41 first; with fromCheck set, this screen closes after
                // starting the next one.
                new RegistNoticeHelper(this).sendData(41);
                Intent intent = new Intent(LoginGuideActivity.this, RegistNewActivity.class);
                intent.putExtra("introduce", introduce);
                intent.putExtra("fromCheck", fromCheck);
                intent.putExtra("packageName", packageName);
                intent.putExtra("gameId", gameId);
                startActivity(intent);
                if (fromCheck)
                    finish();
                break;
            case R.id.login_btn:
                Intent itIntent = new Intent(LoginGuideActivity.this, LoginActivity.class);
                itIntent.putExtra("fromCheck", fromCheck);
                itIntent.putExtra("introduce", introduce);
                itIntent.putExtra("packageName", packageName);
                itIntent.putExtra("gameId", gameId);
                startActivity(itIntent);
                // The "first_click_login" flag starts true, so notice 46 is sent only on the first
                // login tap ever stored in preferences.
                if (userconfigShareprefence.getAppInfo("first_click_login", true)) {
                    userconfigShareprefence.setAppInfo_boolean("first_click_login", false);
                    new RegistNoticeHelper(this).sendData(46);
                }
                if (fromCheck)
                    finish();
                break;
            default:
                break;
        }
    }

    /**
     * Used only by the type "121" startup dialog: it dismisses the dialog and opens the login
     * screen with no extras.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (commDialog != null) {
                commDialog.dismiss();
            }
            Intent itIntent = new Intent(LoginGuideActivity.this, LoginActivity.class);//直接进入登录界面
            startActivity(itIntent);
        }
    };

    /**
     * Appends the server list again and again until the total reaches count; for example, with 5
     * users and count 18 the size goes 5→10→15→20.
     */
    private void buidList(List<UserInfo> list) {
        userInfos.addAll(list);
        if (userInfos.size() < count) {
            buidList(list);
        }
    }

    @Override
    public void despatch(Object data, Object data1, Object data2, int index,
                         int result, int type) {
        if (index == 1018 && handler != null) {
            List<UserInfo> list = (List<UserInfo>) data;
            // An empty list or one already large enough is used as is; a shorter one is copied and
            // then padded by buidList.
            if (list.size() == 0 || list.size() >= count)
                userInfos = list;
            else {
                userInfos = new ArrayList<>();
                userInfos.addAll(list);
                buidList(list);
            }
            handler.sendEmptyMessage(index);
        }
    }

    @Override
    public void handleErrorInfo(String errorMsg, int index, int result) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {// 捕获返回键
        boolean flg = true;
        // Only the back key's down event is taken; it is consumed here and sent to backAction
        // instead of the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            backAction();
            flg = false;
        } else {
            flg = super.dispatchKeyEvent(event);
        }
        return flg;
    }

    private void backAction() {
        // When opened from the check screen, a broadcast is sent before finishing.
        if (fromCheck) {
            Intent itIntent = new Intent("com.xiehou.login_auth_exit");
            sendBroadcast(itIntent);
        }
        finish();
    }
}
