/*
 * Shows a voice-call verification step: the masked phone number with its country code, a code
 * entry field, and a button that starts the call. After it is pressed, the button stays locked for
 * 60 seconds while a notice about the incoming call is shown. init inflates the layout, formats
 * the number and wires the button, but does not start the countdown. startCountDown does that: a
 * background thread lowers the shared counter i each second and posts message 1 to the handler.
 * restartCountDown stops the loop, and one second later message 2 starts a new countdown.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.Commtool;

public class RegistView5 extends LinearLayout {
    private TextView count_tv;
    public Button btn_resend;
    private boolean init;

    public boolean isInit() {
        return init;
    }

    public RegistView5(Context context) {
        super(context);
        this.context = context;
        inithander();
    }

    public RegistView5(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inithander();
    }

    private boolean run = false;
    private Handler myHandler;
    public MyEditText edittext;
    private TextView quick_vertify_tv;
    private TextView quick_vertify_tv1;
    Context context;
    /**
     * 61 marks that no countdown is running, and startCountDown only starts a thread at this
     * value.
     */
    int i = 61;

    private void inithander() {
        myHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Each tick either unlocks the button and hides the notice when i has reached 0,
                // or shows the remaining seconds and the notice while keeping the button locked.
                if (msg.what == 1) {
                    if (i <= 0) {
                        i = 61;
                        run = false;
                        btn_resend.setText("开始语音验证");
                        btn_resend.setEnabled(true);
                        count_tv.setText("");
                        quick_vertify_tv.setVisibility(View.GONE);
                    } else {
                        btn_resend.setText("语音验证中...");
                        count_tv.setText(i + "秒后可重新发送验证码");
                        btn_resend.setEnabled(false);
                        quick_vertify_tv.setVisibility(View.VISIBLE);
                        // A tick that finds i above 60 puts the view back into its idle state
                        // instead, as in the finished case, and stops the loop.
                        if (i > 60) {
                            run = false;
                            btn_resend.setText("开始语音验证");
                            btn_resend.setEnabled(true);
                            count_tv.setText("");
                            quick_vertify_tv.setVisibility(View.GONE);
                        }
                    }
                } else if (msg.what == 2) {
                    i = 61;
                    run = false;
                    startCountDown();
                }
            }
        };
    }

    public void startCountDown() {
        if (i == 61) {
            run = true;
            new Thread() {
                public void run() {
                    super.run();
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

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void init(String phone, String countryCode, TextView quick_vertify_tv,
                     OnClickListener onClick) {
        LayoutInflater _inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        _inflater.inflate(R.layout.include_regist5, this);

        quick_vertify_tv1 = (TextView) findViewById(R.id.quick_vertify_tv1);
        count_tv = (TextView) findViewById(R.id.count_tv);
        btn_resend = (Button) findViewById(R.id.btn_resend);
        this.quick_vertify_tv = (TextView) findViewById(R.id.quick_vertify_tv);
        edittext = (MyEditText) findViewById(R.id.edittext);
        this.quick_vertify_tv.setVisibility(GONE);

        // The watcher receives the quick_vertify_tv argument; the inflated field of that name is
        // the one hidden above and filled with the call notice below.
        MyTextWatcher wather = new MyTextWatcher(edittext, null,
                quick_vertify_tv);
        edittext.addTextChangedListener(wather.textWatcher);

        this.quick_vertify_tv.setText(Html.fromHtml("电话拨打中…请留意来自   <font color='#e43123'>400-0000000</font> 的电话\n60s后可以重新开始语音验证"));

        btn_resend.setOnClickListener(onClick);
        setPhoneFormat(phone, countryCode, quick_vertify_tv1);
        this.phone = phone;
        init = true;
    }

    /**
     * Builds "+", the country code (empty when null) and a space, then the number. A number longer
     * than 10 characters keeps its first three characters, four asterisks and everything from
     * index 7, so 12345678901 with code 44 becomes "+44 123****8901". Shorter numbers are shown
     * whole, and a number that Commtool.stringValid rejects adds nothing.
     */
    private void setPhoneFormat(String phone, String countryCode, TextView view) {
        StringBuffer sb = new StringBuffer();
        sb.append("+");
        sb.append(countryCode == null ? "" : countryCode);
        sb.append(" ");
        if (Commtool.stringValid(phone)) {
            if (phone.length() > 10) {
                sb.append(phone.substring(0, 3));
                sb.append("****");
                sb.append(phone.substring(7, phone.length()));
            } else {
                sb.append(phone);
            }
        }
        view.setText(sb.toString());
    }

    /**
     * A null phone is ignored, keeping the stored number and its displayed form.
     */
    public void setPhone(String phone, String countryCode) {
        if (phone != null) {
            this.phone = phone;
            setPhoneFormat(phone, countryCode, quick_vertify_tv1);
        }
    }

    /**
     * Input of only spaces counts as empty because the text is trimmed first.
     */
    public boolean isValid() {
        return !(edittext.getText().toString().trim().equals(""));
    }

    /**
     * Returns "0" before init has created the field.
     */
    public String getVertifyCode() {
        return edittext == null ? "0" : edittext.getText().toString()
                .trim();
    }

    /**
     * Clears the flag at once. One second later, message 2 resets i to 61 and starts a new
     * countdown.
     */
    public void restartCountDown() {
        run = false;
        myHandler.sendEmptyMessageDelayed(2, 1000);
    }
}
