/*
 * Runs the login screen: account-and-password login, third-party logins through WeChat and the
 * SinaWeibo, Tencentqq and Renrennet authorizers, and the move to the next screen once login
 * succeeds. LoginRegistOperation does the network work and reports back through despatch or
 * handleErrorInfo. Both wrap the result in a Message for the one Handler, so outcomes are handled
 * on the main thread, keyed by msg.what. The third-party flows first fill the shared fields
 * openid, token, expres_in and srcType, then post AUTH_SUCCESS, and the handler reads those
 * fields. Each success path saves the user to preferences and the database, then toMainActivity
 * chooses the next activity and finishes this one.
 */
package os.xiehou360.im.mei.activity.unlogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.LoginRegistOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;
import com.renren.api.connect.android.Renren;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.HashMap;

import org.json.JSONObject;

import os.android.moauth.IonResult;
import os.android.moauth.PartnerInfo;
import os.android.moauth.TposshareEditor;
import os.android.tpos.moauth.qovd.Renrennet;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AuthActivity;
import os.xiehou360.im.mei.activity.MainActivity;
import os.xiehou360.im.mei.app.RequestCode;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.UserInfoDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.CountryCodeInfo;
import os.xiehou360.im.mei.share.SinaWeibo;
import os.xiehou360.im.mei.share.SinaWeiboUtil;
import os.xiehou360.im.mei.share.Tencentqq;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.MyEditText;
import os.xiehou360.im.mei.widget.MyTextWatcher;
import os.xiehou360.im.mei.wxapi.WXEntryActivity;

/**
 * <p/>
 * 用户登录activity
 */
public class LoginActivity extends WXEntryActivity implements
        OnClickListener, HttpMsg, IBroadcastReceiveListener, IonResult {
    /**
     * The account text may start with "+" followed by countrycode. login, the 1001 handler and
     * toVertifyPage all check for that prefix and strip it before sending or storing the account.
     */
    private MyEditText account_edittext;
    private MyEditText password_edittext;
    /**
     * Created in initHandler and set to null in onDestroy. despatch, handleErrorInfo and
     * callbackActivity check for null before posting, so callbacks that arrive after destroy are
     * dropped.
     */
    private Handler handler;
    /**
     * Created lazily and reused by the not-registered, third-party-not-registered and
     * security-check dialogs; each of their click listeners dismisses this same instance.
     */
    private CommDialog commDialog;
    private CommListviewDialog commListviewDialog;
    /**
     * Loaded from stored user info in onCreate and replaced when a country is picked in
     * onActivityResult. The "+code" prefix logic runs only when Commtool.isNumeric accepts this
     * value.
     */
    String countrycode;
    private ImageView btn_login_sina, btn_login_qq, btn_login_renren;
    /**
     * openid, token and srcType are written by callbackActivity (openid also by getAccessToken).
     * They are read later by the AUTH_SUCCESS and 1002 handler cases and by the screens started
     * for registration or verification.
     */
    private String openid;
    private String token;
    private String srcType;
    /**
     * Static, so the Renren object from an authorization callback of type 27 stays reachable after
     * this activity is gone.
     */
    public static Renren renren;
    private TextView forget_password_tv;
    /**
     * Kept as text and parsed with Long.parseLong in the 1002 case. That call throws if the value
     * is null or not a whole number.
     */
    private String expres_in;
    private LinearLayout forget_passowrd_ll;
    private boolean introduce;
    /**
     * When true, a successful login opens AuthActivity with packageName and gameId, and backAction
     * sends an exit broadcast.
     */
    private boolean fromCheck;
    private String packageName;
    private int gameId;
    UserconfigShareprefence userconfigShareprefence;
    private BaseReceiver mBaseReceiver;
    private Button btnTest, btnRelease;
    private RegistNoticeHelper registNoticeHelper;// 注册统计


    @Override
    protected void onDestroy() {
        // Pending messages are dropped so handleMessage cannot touch views after destroy. Setting
        // handler to null makes the null checks in the callback methods skip posting.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // Undoes the register call made in onCreate.
        unregisterReceiver(mBaseReceiver);
        super.onDestroy();
    }

    /**
     * 授权成功
     */
    private static final int AUTH_SUCCESS = 2;
    private String[] find_passowrd_type;
    private Tencentqq tencentqq;

    /**
     * 验证信息
     */
    private HashMap<String, String> vertifyMap = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Listens for the broadcast that onReceive turns into a WeChat access-token request.
        mBaseReceiver = new BaseReceiver(this, this);
        mBaseReceiver.register(new String[]{"com.lianlian.wechatloginsuccess"});
        registNoticeHelper = new RegistNoticeHelper(this);
        find_passowrd_type = getResources().getStringArray(R.array.find_password_type);
        userconfigShareprefence = new UserconfigShareprefence(this);
        // Restores the country code saved by an earlier successful login, either in case 1001 or
        // in saveLoginInfo.
        countrycode = SharedPreEditor.getUserInfo(getApplicationContext(), "countrycode");
        introduce = getIntent().getBooleanExtra("introduce", false);
        fromCheck = getIntent().getBooleanExtra("fromCheck", false);
        packageName = getIntent().getStringExtra("packageName");
        gameId = getIntent().getIntExtra("gameId", 0);
        // Registers this activity with Commtool; toMainActivity later calls Commtool.clearActivity
        // before finishing.
        Commtool.addActivity(this);
        initHandler();
        initWidget();
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs for every message, including AUTH_SUCCESS, which turns loading back on at
                // once for the follow-up request.
                setUnloading();
                switch (msg.what) {
                    case 1001:// 常规登录成功
                        setUnloading();
                        if (msg.obj != null && msg.obj instanceof UserInfo) {
                            UserInfo userInfo = (UserInfo) msg.obj;
                            // With countrycode "852" and the account typed as "+85291234567", the
                            // stored Account becomes "91234567" and the stored countrycode becomes
                            // "852". Without that prefix, the trimmed text is stored as typed.
                            if (Commtool.isNumeric(countrycode) && account_edittext.getText().toString().trim().startsWith("+" + countrycode)) {
                                SharedPreEditor.saveChangeUserInfo_comm(LoginActivity.this, "Account", account_edittext.getText().toString().trim().replace("+" + countrycode, ""));
                                SharedPreEditor.saveChangeUserInfo_comm(getApplicationContext(), "countrycode", countrycode.trim());
                            } else {
                                SharedPreEditor.saveChangeUserInfo_comm(LoginActivity.this, "Account", account_edittext.getText().toString().trim().trim());
                            }
                            userconfigShareprefence.setValue_int("user_info_complete", userInfo.getInfoComplete());
                            userconfigShareprefence.setValue_string("session_time", Commtool.getCurrentdate());
                            // The trimmed password is persisted next to the account.
                            SharedPreEditor.saveChangeUserInfo_comm(LoginActivity.this, "PassWord", password_edittext.getText().toString().trim());
                            saveCommInfo(userInfo);
                            // 相册信息保存
                            UserInfoDao userInfoDao = new UserInfoDao(XiehouApplication.getInstance().getSqliteInstance());
                            userInfoDao.insertPictureList(userInfo.getUserPhotos(), userInfo.getUid());
                            //去绑定
                            userconfigShareprefence.setIntConfig("bind_phone", msg.arg1);
                            userconfigShareprefence.setIntConfig("need_bind", msg.arg2);
                            System.out.println(msg.arg2 + "----+++++");
                            toMainActivity(userInfo, "", msg.arg1);
                        }
                        break;
                    case 1002:// 第三方登录成功
                        if (msg.obj != null && msg.obj instanceof UserInfo) {
                            UserInfo tposInfo = (UserInfo) msg.obj;
                            // 保存openid和srctype
                            SharedPreEditor.saveChangeUserInfo_comm(LoginActivity.this, "OpenId", openid);
                            SharedPreEditor.saveChangeUserInfo_comm(LoginActivity.this, "srcType", srcType);
                            saveCommInfo(tposInfo);
                            userconfigShareprefence.setValue_string("session_time", Commtool.getCurrentdate());
                            // For srcType "7" the stored expiry is absolute: the current time plus
                            // expres_in seconds times 1000. For example, expres_in "7776000"
                            // stores now + 7,776,000,000 ms. For "11" the raw number is stored
                            // unchanged.
                            if (srcType == "7") {//tencent
                                UserconfigShareprefence tencentPreferenceUtil = UserconfigShareprefence.getInstance(LoginActivity.this);
                                tencentPreferenceUtil.saveString("token", token);
                                tencentPreferenceUtil.saveString("openid", openid);
                                tencentPreferenceUtil.saveLong("expires_in", System.currentTimeMillis() + Long.parseLong(expres_in) * 1000);
                            } else if (srcType == "11") {
                                UserconfigShareprefence pr = UserconfigShareprefence.getInstance(LoginActivity.this);
                                pr.saveString("token", token);
                                pr.saveLong("expires_in", Long.parseLong(expres_in));
                            }
                            //去绑定
                            userconfigShareprefence.setIntConfig("bind_phone", msg.arg1);
                            userconfigShareprefence.setIntConfig("need_bind", msg.arg2);
                            // srcType is passed as type, so a third-party login reaches
                            // BindPhoneActivity with type 2 in toMainActivity.
                            toMainActivity(tposInfo, srcType, msg.arg1);
                        }
                        break;
                    // This code comes from the LoginRegistOperation started in getAccessToken.
                    // isBind is fixed at 1 here, so toMainActivity never opens the bind-phone
                    // screen on this path.
                    case 6035:
                        UserInfo userInfo = (UserInfo) msg.obj;
                        saveLoginInfo(userInfo);
                        //去绑定
                        userconfigShareprefence.setIntConfig("bind_phone", msg.arg1);
                        userconfigShareprefence.setIntConfig("need_bind", msg.arg2);
                        System.out.println(msg.arg2 + "----+++++");
                        toMainActivity(userInfo, "", 1);
                        break;
                    // Posted by handleErrorInfo: arg1 holds the error code, arg2 the request code,
                    // and obj the error text or JSON.
                    case 100000:// 出现异常
                        // 验证手机号失败需要去进行验证
                        if (msg.arg1 == 717) {
                            // Remembers the account so that a later tap on title_right_tv goes to
                            // toVertifyPage instead of calling login again.
                            vertifyMap.put(account_edittext.getText().toString().trim(), "");
                            toVertifyPage();
                        } else if (msg.arg1 == 720) {// 该账号未注册
                            if (commDialog == null) {
                                commDialog = new CommDialog(LoginActivity.this);
                            }
                            commDialog.showDialogComm(registClickListener, -1, null, null);
                        } else if (msg.arg1 == 725 && msg.arg2 == 6035) {
                            registNoticeHelper.sendData(47);
                            Intent intent = new Intent(LoginActivity.this, RegistByWechatEditInfoActivity.class);
                            intent.putExtra("info", (String) msg.obj);
                            intent.putExtra("openid", openid);
                            intent.putExtra("srcType", srcType);
                            startActivity(intent);
                        } else if (msg.arg1 == 5000) {
                            Intent intent = new Intent(LoginActivity.this, RegistByWechatEditInfoActivity.class);
                            intent.putExtra("info", (String) msg.obj);
                            intent.putExtra("openid", openid);
                            intent.putExtra("srcType", srcType);
                            startActivity(intent);
                        } else if (msg.arg1 == 725 && msg.arg2 == 1002) {//第三方登录需要注册
                            if (commDialog == null) {
                                commDialog = new CommDialog(LoginActivity.this);
                            }
                            commDialog.showDialogComm(
                                    new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            commDialog.dismiss();
                                        }
                                    }, -9, "账号尚未注册，请先注册", null);

                        } else if (msg.arg1 == 730) {
                            // obj must be JSON carrying uid and number; arg2 (1001 or 1002) tells
                            // the verify flow which login to retry afterwards.
                            showCheckmessageDialog(String.valueOf(msg.obj), msg.arg2);
                        } else {// 其他错误
                            XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                        }
                        // This check is separate from the chain above, so code 716 shows its toast
                        // and also marks the account for verification, just as 717 does.
                        if (msg.arg1 == 716) {
                            vertifyMap.put(account_edittext.getText().toString().trim(), "");
                        }
                        break;
                    case AUTH_SUCCESS:// 授权成功
                        setLoading(R.string.about, "正在登录，请稍后...");
                        // Integer.valueOf needs srcType to have been set by callbackActivity, or
                        // by a return from the verify screen. The result comes back through
                        // despatch as what 1002.
                        LoginRegistOperation loginRegistOperation = new LoginRegistOperation(getApplicationContext(), LoginActivity.this, 1002);
                        loginRegistOperation.loginComm(openid, token, null, Integer.valueOf(srcType), null);
                        break;
                }
            }
        };
    }

    /**
     * Sends registration notice 31, opens RegistNewActivity and finishes this screen, so Back will
     * not return here.
     */
    OnClickListener registClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            commDialog.dismiss();
            new RegistNoticeHelper(LoginActivity.this).sendData(31);
            Intent it = new Intent(LoginActivity.this, RegistNewActivity.class);
            startActivity(it);
            LoginActivity.this.finish();
        }
    };

    /**
     * Unlike case 1001, this stores the server uid as Account and the server-supplied country
     * code, because this login has no typed account.
     */
    private void saveLoginInfo(UserInfo userInfo) {
        System.out.println("" + userInfo.getUid());
        System.out.println("" + userInfo.getCountryCode());
        SharedPreEditor.saveChangeUserInfo_comm(this, "OpenId", openid);
        SharedPreEditor.saveChangeUserInfo_comm(this, "Account", userInfo.getUid());
        SharedPreEditor.saveChangeUserInfo_comm(getApplicationContext(), "countrycode", userInfo.getCountryCode());
        userconfigShareprefence.setValue_int("user_info_complete", userInfo.getInfoComplete());
        userconfigShareprefence.setValue_string("session_time", Commtool.getCurrentdate());
        saveCommInfo(userInfo);
        // 相册信息保存
        UserInfoDao userInfoDao = new UserInfoDao(XiehouApplication.getInstance().getSqliteInstance());
        userInfoDao.insertPictureList(userInfo.getUserPhotos(), userInfo.getUid());
    }

    private void showCheckmessageDialog(String info, int requestType) {
        String uid = null;
        String number = null;
        int code = -1;
        // If info is not valid JSON, the exception is swallowed and uid and number stay null, so
        // the toast branch below runs.
        try {
            JSONObject jsonObject = new JSONObject(info);
            uid = jsonObject.optString("uid", "");
            number = jsonObject.optString("number", "");
            code = jsonObject.optInt("code", -1);
        } catch (Exception e) {
        }
        // For example, {"uid":"100","number":"5551234","code":3} shows the verify dialog. Missing
        // keys become "" through optString, and then Commtool.stringValid decides.
        if (Commtool.stringValid(uid) && Commtool.stringValid(number)) {
            if (commDialog == null) {
                commDialog = new CommDialog(this);
            }
            commDialog.showDialogComm2(getCheckOnClickListener(uid, number, code, requestType), "系统检测到你的账号存在安全隐患，为了你的帐号安全，需要手机短信验证", null, null, "验证", null);
        } else {
            XiehouApplication.getInstance().showToast("数据返回错误");
        }
    }

    /**
     * @param requestType 1001:普通登录 1002: 第三方登录
     */
    private OnClickListener getCheckOnClickListener(final String uid, final String number, final int code, final int requestType) {
        // The listener captures the parsed values. srcType is added only for requestType 1002, and
        // onActivityResult uses its presence to choose between retrying the third-party login and
        // retrying login().
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                commDialog.dismiss();
                Intent it = new Intent(LoginActivity.this, LoginVertifyMessageActivity.class);
                it.putExtra("code", code);
                it.putExtra("phone", number);
                it.putExtra("uid", uid);
                if (requestType == 1002) {
                    it.putExtra("srcType", srcType);
                }
                // The verify screen must return resultCode 1324; onActivityResult tests the result
                // code, not the request code.
                startActivityForResult(it, 1324);
            }
        };
    }

    /**
     * 删除摩拉消息
     */
    private void deleteMoraMessage() {
        // The flag defaults to true and is set to false before deleting, so the morra messages are
        // cleared at most once for this preference store.
        if (userconfigShareprefence.getBooleanConfig("delete_morra_message495", true)) {
            userconfigShareprefence.setBooleanConfig("delete_morra_message495", false);
            MessageDao messageDao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
            messageDao.deleteMoraMessage();
        }
    }

    /**
     * 主页
     */
    private void toMainActivity(UserInfo userInfo, String type, int isBind) {
        deleteMoraMessage();
        // Reads back the Uid that saveCommInfo stored earlier; cases 1001, 1002 and 6035 all call
        // it before reaching here.
        userconfigShareprefence.setUid(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"));
        userconfigShareprefence.setBooleanConfig("needAutoRefreshContacts", true);
        // An auth request from another app goes straight to AuthActivity and skips the bind-phone
        // and introduce screens.
        if (fromCheck) {
            Intent it = new Intent(this, AuthActivity.class);
            it.putExtra("packageName", packageName);
            it.putExtra("gameId", gameId);
            startActivity(it);
        } else {
            // The bind screen opens only when the server returned isBind 0 and the bind_phone_tip
            // flag, default true, has not been turned off.
            if (isBind == 0 && userconfigShareprefence.getBooleanConfig("bind_phone_tip", true)) {//去绑定
                Intent it = new Intent(this, BindPhoneActivity.class);
                it.putExtra("to_main", true);
                // A numeric type such as the third-party srcType "7" gives 2; anything else gives
                // 1.
                it.putExtra("type", Commtool.isNumeric(type) ? 2 : 1);
                it.putExtra("srcType", type);
                it.putExtra("relation", false);
                it.putExtra("introduce", introduce);
                startActivity(it);
            } else if (introduce) {
                Intent it = new Intent(this, IntroduceActivity.class);
                // This uses the srcType field, not the type argument, so it applies to a
                // Sina-style login ("11") even when type is "".
                if (Commtool.isNumeric(srcType) && srcType.equals("11")) {
                    it.putExtra("shareType", 1);
                }
                startActivity(it);
            } else {
                Intent it = new Intent(this, MainActivity.class);
                startActivity(it);
            }
        }

        // Clears the registered activities, starts the app service and closes this screen, so Back
        // cannot return to login.
        Commtool.clearActivity();
        XiehouApplication.getInstance().startService();
        finish();
    }

    /**
     * 保存用户信息（公共部分）
     */
    private void saveCommInfo(UserInfo userInfo) {
        // Writes the uid to both stores, because toMainActivity later reads "Uid" back from
        // SharedPreEditor.
        userconfigShareprefence.setUid(userInfo.getUid());
        SharedPreEditor.saveChangeUserInfo_comm(this, "Uid", userInfo.getUid());
        SharedPreEditor.saveChangeUserInfo_comm(this, "Head", userInfo.getHead());
        SharedPreEditor.saveChangeUserInfo_comm(this, "loginCode", userInfo.getLoginCode());
        userconfigShareprefence.saveStaticUserInfo(userInfo);
        userconfigShareprefence.saveDymanicUserinof(userInfo);
        userconfigShareprefence.setValue_int("titleType", userInfo.getTitleType());
        userconfigShareprefence.setValue_string("session_time", Commtool.getCurrentdate());
        userconfigShareprefence.setValue_string("phone", userInfo.getPhone());
    }

    public void setAppInfo_String(String key, String value) {
        // The value is written under the key "url" in the private "_app" preferences; commit
        // writes synchronously.
        SharedPreferences app_info = getSharedPreferences("_app", Context.MODE_PRIVATE);
        app_info.edit().putString("url", value).commit();
    }

    private void initWidget() {
        findTitleView();
        btnTest = (Button) findViewById(R.id.btn_test_env);
        btnRelease = (Button) findViewById(R.id.btn_release_env);
        // These two buttons switch the server base URL that is stored through setAppInfo_String,
        // and each shows a toast naming the environment.
        btnTest.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                XiehouApplication.getInstance().showToast("test环境");
                setAppInfo_String("", "http://t.appserver.example/WebServer/call.do?cmd=");
            }
        });
        btnRelease.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                XiehouApplication.getInstance().showToast("正式环境");
                setAppInfo_String("", "http://mob2.appserver.example/call.do?cmd=");
            }
        });

        account_edittext = (MyEditText) findViewById(R.id.account_edittext);
        password_edittext = (MyEditText) findViewById(R.id.password_edittext);
        forget_password_tv = (TextView) findViewById(R.id.forget_password_tv);
        btn_login_qq = (ImageView) findViewById(R.id.btn_login_qq);
        btn_login_sina = (ImageView) findViewById(R.id.btn_login_sina);
        btn_login_renren = (ImageView) findViewById(R.id.btn_login_renren);
        forget_passowrd_ll = (LinearLayout) findViewById(R.id.forget_passowrd_ll);
        btn_login_qq.setOnClickListener(this);
        btn_login_sina.setOnClickListener(this);
        btn_login_renren.setOnClickListener(this);
        title_left_tv.setOnClickListener(this);
        title_right_tv.setOnClickListener(this);
        forget_password_tv.setOnClickListener(this);
        forget_passowrd_ll.setOnClickListener(this);

        title_left_tv.setText(R.string.back);
        title_right_tv.setText(R.string.finish);
        title_tv.setText(R.string.login);
        forget_password_tv.setText(Html.fromHtml("<u>海外手机号码请点击这里</u>"));

        // 监听输入框
        MyTextWatcher myTextWatcher = new MyTextWatcher(account_edittext, password_edittext, title_right_tv);
        account_edittext.addTextChangedListener(myTextWatcher.textWatcher);
        MyTextWatcher myTextWatcher2 = new MyTextWatcher(password_edittext, account_edittext, title_right_tv);
        password_edittext.addTextChangedListener(myTextWatcher2.textWatcher);
        account_edittext.setOnFocusChangeListener(myTextWatcher.focusChangeListener);
        password_edittext.setOnFocusChangeListener(myTextWatcher2.focusChangeListener);
        account_edittext.requestFocus();
        // 初始化账号帐号密码
        String user_nameString = SharedPreEditor.getUserInfo(this, "Account");
        // Prefills the last saved account; if one exists, focus moves to the password with the
        // cursor at its end.
        account_edittext.setText(user_nameString == null ? "" : user_nameString);
        if (Commtool.stringValid(user_nameString)) {
            password_edittext.requestFocus();
            Editable ea = password_edittext.getText();
            Selection.setSelection(ea, ea.length());
        } else {
            account_edittext.requestFocus();
            Editable ea = account_edittext.getText();
            Selection.setSelection(ea, ea.length());
        }
        findViewById(R.id.btn_login_wechat).setOnClickListener(this);
        // Sets the finish button's starting state from the prefilled text, since no text change
        // has fired yet.
        setTitleState();

    }

    /**
     * 设置title的状态
     */
    private void setTitleState() {
        // 如果两项不为空就可以点击
        if (password_edittext.getText().length() == 0 || account_edittext.getText().length() == 0) {
            title_right_tv.setEnabled(false);
        } else {
            title_right_tv.setEnabled(true);
        }
    }

    /**
     * 去短信验证页面
     */
    private void toVertifyPage() {
        Intent intent = new Intent(this, VertifyActivity.class);
        // When the account starts with "+code", the untrimmed text including the prefix is sent.
        // Otherwise the trimmed text is sent. Both branches pass countrycode as "code".
        if (countrycode != null && account_edittext.getText().toString().trim().startsWith("+" + countrycode)) {
            intent.putExtra("account", account_edittext.getText().toString());
            intent.putExtra("code", countrycode);
        } else {
            intent.putExtra("account", account_edittext.getText().toString().trim());
            intent.putExtra("code", countrycode);
        }
        intent.putExtra("password", password_edittext.getText().toString());
        intent.putExtra("introduce", introduce);
        startActivity(intent);
    }

    /**
     * 用户持定登录
     */
    private void login() {
        // The loading flag blocks a second request while one is in flight; the handler clears it
        // with setUnloading when any message arrives.
        if (!loading) {
            setLoading(R.string.about, "正在登录，请稍后...");
            // For example, "+85291234567" with countrycode "852" sends "91234567" plus "852"; any
            // other account is sent trimmed with a null country code. The srcType -1 marks a
            // normal login, and the reply arrives as what 1001.
            if (Commtool.isNumeric(countrycode) && account_edittext.getText().toString().trim().startsWith("+" + countrycode)) {
                LoginRegistOperation loginRegistOperation = new LoginRegistOperation(getApplicationContext(), this, 1001);
                loginRegistOperation.loginComm(account_edittext.getText().toString().trim().replace("+" + countrycode, ""), password_edittext.getText().toString(), countrycode, -1, null);
            } else {
                LoginRegistOperation loginRegistOperation = new LoginRegistOperation(getApplicationContext(), this, 1001);
                loginRegistOperation.loginComm(account_edittext.getText().toString().trim(), password_edittext.getText().toString(), null, -1, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_tv:
                backAction();
                break;
            case R.id.title_right_tv:
                // An account recorded after error 716 or 717 is sent to the verification screen
                // instead of logging in again.
                if (vertifyMap.get(account_edittext.getText().toString().trim()) != null) {
                    toVertifyPage();
                    break;
                }
                login();
                break;
            case R.id.forget_passowrd_ll:
                if (commListviewDialog == null) {
                    commListviewDialog = new CommListviewDialog(this);
                }
                commListviewDialog.showDialogList(find_passowrd_type, R.string.find_password);
                commListviewDialog.setOnitemClick(onItemClickListener);
                break;
            case R.id.forget_password_tv:
                // The overseas-number link opens the country picker; the chosen code comes back
                // through onActivityResult as RequestCode.COUNTRY_SELECTED.
                Intent it = new Intent(this, SelectCountryActivity.class);
                startActivityForResult(it, RequestCode.COUNTRY_SELECTED);
                break;
            case R.id.btn_login_wechat:
                wechatLogin();
                break;
            case R.id.btn_login_sina://调用新浪微博api进行授权，拿到授权结果
                // Each authorizer is given this activity as its callback target, and the results
                // arrive in callbackActivity.
                SinaWeibo sinaWeibo = new SinaWeibo(this, this);
                sinaWeibo.start();
                break;
            case R.id.btn_login_qq:
                tencentqq = new Tencentqq(this, this);
                tencentqq.start();
                break;
            case R.id.btn_login_renren:
                Renrennet renrennet = new Renrennet(this, this);
                renrennet.start();
                break;
        }
    }

    private void wechatLogin() {
        // Sets global WeChat flags before sending the auth request through the api inherited from
        // WXEntryActivity. onReceive resets wechat_type to 0 when the success broadcast arrives.
        XiehouApplication.wechatLogin = true;
        XiehouApplication.getInstance().wechat_type = 5;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "lianlian_login";
        api.sendReq(req);
    }

    @Override
    public void despatch(Object result, Object extra, Object extra2, int what,
                         int firstArg, int secondArg) {
        // The handler was created on the main thread in onCreate, so whichever thread calls this
        // method, the result is processed there.
        if (handler != null) {
            Message message = new Message();
            message.what = what;
            message.obj = result;
            message.arg1 = firstArg;
            message.arg2 = secondArg;
            handler.sendMessage(message);
        }
    }

    @Override
    public void handleErrorInfo(String errorInfo, int firstArg, int secondArg) {// 处理失败情况
        if (handler != null) {
            Message message = new Message();
            message.what = 100000;
            message.obj = errorInfo;
            message.arg1 = firstArg;
            message.arg2 = secondArg;
            handler.sendMessage(message);
        }
    }

    /**
     * 授权回调
     */
    @Override
    public void callbackActivity(Object obj, Object ob, int type) {
        // type 25 sets srcType "7", 26 sets "11" and uses the Sina uid as openid, and 27 sets "2".
        // Other types update nothing.
        if (obj == null) {
            XiehouApplication.getInstance().showToast("数据返回为空");
        } else {
            PartnerInfo info = (PartnerInfo) obj;
            if (handler != null) {
                switch (type) {
                    case 25:
                        token = info.getToken();
                        openid = info.getOpenid();
                        expres_in = info.getExpires_in();
                        srcType = "7";
                        Message msg = new Message();
                        msg.what = AUTH_SUCCESS;
                        handler.sendMessage(msg);
                        break;
                    case 26:
                        openid = info.getSina_uid();
                        token = info.getToken();
                        expres_in = info.getExpires_in();
                        srcType = "11";
                        Message msg1 = new Message();
                        msg1.what = AUTH_SUCCESS;
                        handler.sendMessage(msg1);
                        break;
                    case 27:
                        // For Renren the token itself serves as openid. A new token is saved with
                        // TposshareEditor, and when it is null, the previously saved
                        // "renren_token" is used instead.
                        renren = (Renren) ob;
                        openid = info.getToken();
                        String expires_in = info.getExpires_in();
                        if (openid != null) {
                            TposshareEditor.shareEditor(this, openid, expires_in, "12");
                        } else {
                            openid = TposshareEditor.getUserInfo(this, "renren_token");
                        }
                        srcType = "2";
                        Message msg2 = new Message();
                        msg2.what = AUTH_SUCCESS;
                        handler.sendMessage(msg2);
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked country replaces countrycode and seeds the account field with "+code", with the
        // cursor at the end so digits can follow.
        if (resultCode == RequestCode.COUNTRY_SELECTED) {
            if (data.getExtras() != null && data.getExtras().get("country") != null) {
                CountryCodeInfo codeInfo = (CountryCodeInfo) data.getExtras().get("country");
                countrycode = codeInfo.getCountrycode();
                account_edittext.setText("+" + codeInfo.getCountrycode());
                Editable ea = account_edittext.getText();
                Selection.setSelection(ea, ea.length());
                account_edittext.requestFocus();
            }
        } else if (resultCode == 1324) {
            // A returned srcType means the verified login was third-party, so AUTH_SUCCESS replays
            // it with the stored openid and token; otherwise the account login is retried.
            String type = data.getStringExtra("srcType");
            if (Commtool.stringValid(type)) {
                Message msg = new Message();
                msg.what = AUTH_SUCCESS;
                handler.sendMessage(msg);
            } else {
                login();
            }
        } else if (requestCode == 32973) {
            // This request code is handed to SinaWeiboUtil; any other result is passed to the QQ
            // client, if one was created.
            SinaWeiboUtil.getInstance(this).authCallBack(requestCode, resultCode, data);
        } else if (tencentqq != null && tencentqq.getmTencent() != null) {
            tencentqq.getmTencent().onActivityResult(requestCode, resultCode, data);
        }
    }

    // 监听back键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // The back key's down event runs backAction and is not passed to super; all other events,
        // including the back key's up event, go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            backAction();
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    private void backAction() {
        if (fromCheck) {
            // Tells the app that requested authorization that login was abandoned.
            Intent itIntent = new Intent("com.xiehou.login_auth_exit");
            sendBroadcast(itIntent);
        }
        finish();
    }

    @Override
    public void onReceive(Intent intent) {
        if ("com.lianlian.wechatloginsuccess".equals(intent.getAction())) {
            String code = intent.getStringExtra("code");
            XiehouApplication.getInstance().wechat_type = 0;
            getAccessToken(code);
        }
    }

    private void getAccessToken(final String code) {
        // The code-for-token exchange runs on a new thread because it is a network call. The
        // openid, access_token and unionid from the reply become the login request, whose result
        // returns as what 6035. A reply that cannot be parsed ends the thread silently.
        new Thread() {
            public void run() {
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code";
                HttpGetFromWechat wechat = new HttpGetFromWechat();
                String token = wechat.sendData(url);
                try {
                    JSONObject object = new JSONObject(token);
                    String openid = object.optString("openid", "");
                    String accesstoken = object.optString("access_token", "");
                    String unionid = object.optString("unionid", "");
                    // openid is written from this worker thread because cases 100000 (725/6035 and
                    // 5000) later pass it to the registration screen.
                    LoginActivity.this.openid = openid;
                    System.out.println("openid ---- " + openid);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("number", openid);
                    map.put("numberToken", accesstoken);
                    map.put("srcType", 1);
                    map.put("unionId", unionid);
                    LoginRegistOperation operation = new LoginRegistOperation(LoginActivity.this, LoginActivity.this, 6035);
                    operation.rquestData(map);
                } catch (Exception e) {
                }

            }

        }.start();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
            if (commListviewDialog != null) {
                commListviewDialog.dismiss();
            }
            // The row id, not listPosition, chooses the screen: 0 opens recovery by phone and 1
            // recovery by email. Other values do nothing.
            if (id >= 0) {
                int position = (int) id;
                if (position == 0) {
                    Intent it = new Intent(LoginActivity.this, FindPasswordByPhoneActivity.class);
                    startActivity(it);
                } else if (position == 1) {
                    Intent it = new Intent(LoginActivity.this, FindPasswordByEmailActivity.class);
                    startActivity(it);
                }
            }
        }
    };

}
