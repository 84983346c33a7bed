/*
 * Drives the verification-code step of registration: init inflates the layout, shows the masked
 * phone number, and hooks the finish button to the host activity and the resend button to a
 * caller-supplied listener. The resend countdown is shared between a worker thread, which
 * decrements countDown and posts message 1 each second while run is true, and myHandler, which
 * updates the resend button on the thread that built the view. countDown at 61 marks the idle
 * state that startCountDown requires before starting. restartCountDown stops the loop and, a
 * second later, message 2 resets the counter and starts it again.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.unlogin.RegistNewActivity;
import os.xiehou360.im.mei.utils.Commtool;

public class RegistViewVoice extends LinearLayout {
    public MyEditText edittext;
    private TextView quick_vertify_tv1;
    public Button btn_resend;
    private Button btn_finish;
    private Handler myHandler;
    private boolean init;
    private String phone;
    private boolean run = false;
    /**
     * 61 is the idle value; the first tick lowers it to 60 before the first message is posted.
     */
    int countDown = 61;
    Context context;
    RegistNewActivity registNewActivity;

    public RegistViewVoice(Context context) {

        super(context);
        this.context = context;
        // Creating the Handler here binds it to the looper of the thread constructing the view, so
        // the worker thread's messages update the buttons on that thread.
        inithander();
    }

    public RegistViewVoice(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        inithander();
    }

    public String getPhone() {

        return phone;
    }

    public boolean isInit() {

        return init;
    }

    public void init(RegistNewActivity registNewActivity, String phone, String countryCode,
                     OnClickListener onClickListener) {

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.include_regist_voice, this);
        quick_vertify_tv1 = (TextView)findViewById(R.id.quick_vertify_tv1);
        btn_resend = (Button)findViewById(R.id.btn_resend);
        edittext = (MyEditText)findViewById(R.id.edittext);
        btn_finish = (Button)findViewById(R.id.btn_finish);
        edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The finish button is enabled only while the code field holds non-blank text.
                btn_finish.setEnabled(!edittext.getText().toString().trim().equals(""));
            }
        });
        btn_finish.setOnClickListener(registNewActivity.getOperationClickListener());
        btn_resend.setOnClickListener(onClickListener);
        setPhoneFormat(phone, countryCode, quick_vertify_tv1);
        this.phone = phone;
        init = true;
    }

    private void inithander() {

        myHandler = new Handler() {

            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                if (msg.what == 1) {// 倒计时
                    // A tick reaching 0 restores the idle state: counter back to 61, loop stopped,
                    // resend button re-enabled with its default label.
                    if (countDown <= 0) {
                        countDown = 61;
                        run = false;
                        btn_resend.setText("获取验证码");
                        btn_resend.setEnabled(true);
                    } else {
                        // Otherwise the remaining seconds are shown with the button disabled;
                        // after three ticks countDown is 58 and the label reads 58秒.
                        btn_resend.setText(countDown + "秒");
                        btn_resend.setEnabled(false);
                        // A count still above 60 when a tick is handled is treated as idle and the
                        // button is restored.
                        if (countDown > 60) {
                            run = false;
                            btn_resend.setText("获取验证码");
                            btn_resend.setEnabled(true);
                        }
                    }
                } else if (msg.what == 2) {
                    // Message 2 comes from restartCountDown's delayed send and forces the idle
                    // value so startCountDown passes its check.
                    countDown = 61;
                    run = false;
                    startCountDown();
                }
            }
        };
    }

    public void startCountDown() {

        if (countDown == 61) {// 如果倒计时还是默认值，就直接开启，否则不开启
            run = true;
            // Each pass decrements before posting and then sleeps a second, so from 61 the label
            // runs 60 down to 1 and the sixty-first tick, at 0, resets it.
            new Thread() {

                public void run() {

                    super.run();
                    while (run) {
                        countDown--;
                        myHandler.sendEmptyMessage(1);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * With countryCode 86 and phone 12345678901 the text is +86 123****8901; a phone of 10 or
     * fewer characters is shown whole, and a null countryCode leaves just the plus sign and a
     * space.
     */
    private void setPhoneFormat(String phone, String countryCode, TextView textView) {

        /*-********************************
         * 显示格式：
         *	1-前缀为 +{CountryCode}
         *	2-长于10位的手机号，中间4位显示为****
         *-***************************** */
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("+");
        stringBuffer.append(countryCode == null ? "" : countryCode);
        stringBuffer.append(" ");
        if (Commtool.stringValid(phone)) {
            if (phone.length() > 10) {
                stringBuffer.append(phone.substring(0, 3));
                stringBuffer.append("****");
                stringBuffer.append(phone.substring(7, phone.length()));
            } else {
                stringBuffer.append(phone);
            }
        }
        textView.setText(stringBuffer.toString());
    }

    public void setPhone(String phone, String countryCode) {

        // A null phone is ignored, keeping the previous number and text.
        if (phone != null) {
            this.phone = phone;
            setPhoneFormat(phone, countryCode, quick_vertify_tv1);
        }
    }

    public boolean isValid() {

        return !edittext.getText().toString().trim().equals("");
    }

    public String getVertifyCode() {

        // Returns "0" when edittext has not been assigned, which is the case before init.
        return edittext == null ? "0" : edittext.getText().toString().trim();
    }

    public void setVertifyCode(String checkCode) {

        if (edittext != null) {
            edittext.setText(checkCode);
        }
    }

    /**
     * Clearing run ends the current loop after its sleep; the resend button stays disabled until
     * message 2 restarts the countdown a second later.
     */
    public void restartCountDown() {

        run = false;
        btn_resend.setEnabled(false);
        myHandler.sendEmptyMessageDelayed(2, 1000);
    }

    public void setText(String string) {

        if (btn_resend != null) {
            btn_resend.setText(string);
        }
    }
}
