/*
 * Checks a phone number by SMS code. onCreate reads the country code, phone, uid and source type,
 * then requests a code (type 7, index 1019). Server replies and errors reach despatch or
 * handleErrorInfo on another path and are forwarded to myHandler by index, so all UI changes
 * happen there. After a code is sent, a background thread counts a 60-second resend delay through
 * the shared fields i and run. When the code check (type 8, index 1020) succeeds, srcType is
 * returned with result 1324.
 */
package os.xiehou360.im.mei.activity.unlogin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.LoginRegistOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import java.util.HashMap;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.MyEditText;
import os.xiehou360.im.mei.widget.MyTextWatcher;

public class LoginVertifyMessageActivity extends BaseActivity implements OnClickListener, HttpMsg {
    private TextView regist_step2_phone;
    private Button btn_resend;
    private String phone;


    private Handler myHandler;


    public MyEditText edittext;
    private TextView count_tv;
    /**
     * Country calling code sent with every request; it defaults to 86 when the intent carries
     * none.
     */
    private int code;
    private String uid;
    private String srcType;//类型

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the countdown thread's loop after its current one-second sleep.
        run = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_vertify_message);
        code = getIntent().getIntExtra("code", 86);
        uid = getIntent().getStringExtra("uid");
        phone = getIntent().getStringExtra("phone");
        srcType = getIntent().getStringExtra("srcType");
        inithander();
        findWidget();
        initWidget();

        sendMessage();
    }


    private void inithander() {
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 is one countdown tick, with i as the seconds left; at 0 the counter
                // resets to 61 and the resend button is enabled again.
                if (msg.what == 1) {
                    if (i <= 0) {
                        i = 61;
                        run = false;
                        btn_resend.setText(R.string.re_send);
                        btn_resend.setEnabled(true);
                        count_tv.setText("");
                    } else {
                        btn_resend.setText("验证码已发送");

                        count_tv.setText(i + "秒后可重新发送验证码");
                        btn_resend.setEnabled(false);
                        // i can only exceed 60 here when it has been set back to 61 before this
                        // tick was handled; the countdown then stops and resend is enabled at
                        // once.
                        if (i > 60) {
                            run = false;
                            btn_resend.setText(R.string.re_send);
                            btn_resend.setEnabled(true);
                            count_tv.setText("");
                        }
                    }
                } else if (msg.what == 1019) {
                    // Code sent: the masked number is shown, and the counter is reset so
                    // startCountDown's i == 61 check lets a new countdown begin.
                    setUnloading();
                    setPhoneFormat(phone, "" + code, regist_step2_phone);
                    setUnloading();
                    i = 61;
                    run = false;
                    startCountDown();

                } else if (msg.what == 1020) {
                    // Successful check returns srcType to the caller with result code 1324, then
                    // closes.
                    setUnloading();
                    XiehouApplication.getInstance().showToast("验证成功");
                    Intent it = new Intent();
                    it.putExtra("srcType", srcType);
                    setResult(1324, it);
                    finish();
                } else if (msg.what == 100000) {
                    setUnloading();
                    XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                }
            }
        };
    }

    /**
     * Builds "+code number"; for example, code 86 and "13812345678" give "+86 138****5678", hiding
     * the fourth to seventh digits.
     */
    private void setPhoneFormat(String phone, String countryCode, TextView tAccountAddUnbindPhone) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("+");
            sb.append(countryCode != null ? countryCode : "");
            sb.append(" ");
            if (Commtool.stringValid(phone)) {
                // Numbers of ten characters or fewer are shown in full; any exception leaves the
                // text as it was.
                if (phone.length() > 10) {
                    sb.append(phone.substring(0, 3));
                    sb.append("****");
                    sb.append(phone.substring(7, phone.length()));
                } else {
                    sb.append(phone);
                }
            }
            tAccountAddUnbindPhone.setText(sb.toString());
        } catch (Exception e) {

        }

    }

    private void sendMessage() {
        // The BaseActivity loading flag blocks a second request while one is pending; the handler
        // clears it with setUnloading.
        if (!loading) {
            setLoading(R.string.loading_data, null);
            LoginRegistOperation operation = new LoginRegistOperation(this, this, 1019);
            HashMap<String, Object> requestData = new HashMap<>();
            // Type 7 asks the server to send a code; the reply comes back with index 1019.
            requestData.put("type", 7);
            requestData.put("code", code);
            requestData.put("number", phone);
            requestData.put("uid", uid);
            operation.rquestData(requestData);
        }
    }

    private void checkCode(int checkCode) {
        if (!loading) {
            setLoading(R.string.loading_data, null);
            LoginRegistOperation operation = new LoginRegistOperation(this, this, 1020);
            HashMap<String, Object> requestData = new HashMap<>();
            // Type 8 sends the entered code for checking under index 1020, with the same code,
            // number and uid as the send request.
            requestData.put("type", 8);
            requestData.put("code", code);
            requestData.put("number", phone);
            requestData.put("uid", uid);
            requestData.put("checkCode", checkCode);
            operation.rquestData(requestData);
        }
    }

    /**
     * 找到视图对象
     */
    private void findWidget() {
        findTitleView();
        regist_step2_phone = (TextView) findViewById(R.id.regist_step2_phone);
        btn_resend = (Button) findViewById(R.id.btn_resend);
        edittext = (MyEditText) findViewById(R.id.edittext);
        count_tv = (TextView) findViewById(R.id.count_tv);
    }

    /**
     * 初始化视图对象
     */
    private void initWidget() {
        title_left_tv.setText(R.string.back);
        title_tv.setText("验证手机");
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText(R.string.finish);
        MyTextWatcher myTextWatcher = new MyTextWatcher(edittext, null, null);
        edittext.addTextChangedListener(myTextWatcher.textWatcher);
        title_left_tv.setOnClickListener(this);
        title_right_tv.setOnClickListener(this);
        btn_resend.setOnClickListener(this);
    }


    /**
     * Seconds-left counter shared by the worker thread and the UI handler; the value 61 means no
     * countdown is running.
     */
    int i = 61;
    private boolean run = false;

    public void startCountDown() {
        // A new thread starts only from the reset value 61, so a second call during a countdown
        // does nothing.
        if (i == 61) {
            run = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    // Each pass takes one second off i and posts a tick; the loop runs until run
                    // is cleared by the handler or onDestroy.
                    while (run) {
                        i--;
                        myHandler.sendEmptyMessage(1);
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }

    }


    @Override
    public void despatch(Object data, Object data1, Object data2, int index, int result, int type) {
        // Passes the request index through as the message code, so myHandler's 1019/1020 branches
        // match the requests.
        Message msg = new Message();
        msg.what = index;
        msg.obj = data;
        myHandler.sendMessage(msg);

    }

    @Override
    public void handleErrorInfo(String errorMsg, int index, int result) {
        // 100000 is this class's code for any failed request.
        Message msg = new Message();
        msg.what = 100000;
        msg.obj = errorMsg;
        myHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_tv:
                finish();
                break;
            case R.id.title_right_tv:
                // Blank input opens a dialog; non-numeric input shows a toast; otherwise the text
                // is parsed to an int, so "0123" is sent as 123.
                if (edittext.getText().toString().trim().equals("")) {
                    showOneButtonDialog("请输入你手机接收的验证码", "请输入验证码");
                } else {
                    if (Commtool.isNumeric(edittext.getText().toString().trim())) {
                        try {
                            // A numeric string too large for an int fails here, and no request is
                            // sent.
                            int checkCode = Integer.valueOf(edittext.getText().toString().trim());
                            checkCode(checkCode);
                        } catch (Exception e) {

                        }
                    } else {
                        XiehouApplication.getInstance().showToast("请重新输入验证码");
                    }
                }
                break;
            case R.id.btn_resend:
                sendMessage();
                break;
        }
    }

    private CommDialog commDialog;

    public void showOneButtonDialog(String content, String tip) {
        // One dialog instance is created lazily and reused for every prompt.
        if (commDialog == null) {
            commDialog = new CommDialog(this);
        }
        commDialog.showOneButtonDialog(content, "确定", tip, null);
    }


}
