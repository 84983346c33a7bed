/*
 * Shows the registration step where the user enters the code sent to a phone number, with a resend
 * button locked behind a 60-second countdown. The constructors only create the handler. init must
 * run before any tick or getter touches the views, since it inflates the layout, wires the
 * listeners and starts the first countdown. A background thread lowers the shared counter i once a
 * second and posts message 1, and the handler turns each tick into button text. restartCountDown
 * stops that loop and posts message 2 to begin a new one.
 */
package os.xiehou360.im.mei.widget;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import os.xiehou360.im.mei.R;

public class RegistView4 extends LinearLayout {
    private TextView regist_step2_phone;
    private Button btn_resend;
    private MyEditText edittext;
    private TextView quick_vertify_tv;
    private boolean init;

    public boolean isInit() {
        return init;
    }

    public RegistView4(Context context) {
        super(context);
        inithander();
    }


    public RegistView4(Context context, AttributeSet attrs) {
        super(context, attrs);
        inithander();
    }

    /**
     * Holds 61 whenever no countdown is running, and startCountDown tests for exactly this value.
     * The first tick therefore shows 60, and the button unlocks once the count reaches 0.
     */
    int i = 61;
    private boolean run = false;
    private Handler myHandler;
    private String invateCode = "";

    private void inithander() {
        myHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    if (i <= 0) {
                        i = 61;
                        run = false;
                        btn_resend.setText(R.string.re_send);
                        btn_resend.setEnabled(true);
                    } else {
                        btn_resend.setText("重发验证码(" + i + ")");
                        btn_resend.setEnabled(false);
                    }
                } else if (msg.what == 2) {
                    i = 61;
                    run = false;
                    startCountDown();
                }
            }
        };
    }

    /**
     * A call made while a countdown is running finds i below 61 and does nothing.
     */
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

    public boolean isValid() {
        return !(edittext.getText().toString().equals(""));
    }

    public void init(OnClickListener onClickListener, TextView quick_vertify_tv, OnClickListener quickVertifyOnClick) {
        LayoutInflater _inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        _inflater.inflate(R.layout.include_regist4, this);

        regist_step2_phone = (TextView) findViewById(R.id.regist_step2_phone);
        btn_resend = (Button) findViewById(R.id.btn_resend);
        edittext = (MyEditText) findViewById(R.id.edittext);
        this.quick_vertify_tv = (TextView) findViewById(R.id.quick_vertify_tv);

        this.quick_vertify_tv.getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG);
        this.quick_vertify_tv.setOnClickListener(quickVertifyOnClick);

        btn_resend.setOnClickListener(onClickListener);
        btn_resend.setEnabled(false);
        init = true;

        startCountDown();

        // The watcher gets the quick_vertify_tv argument, not the inflated field of the same name
        // that the lines above underline and wire up.
        MyTextWatcher wather = new MyTextWatcher(edittext, null, quick_vertify_tv);
        edittext.addTextChangedListener(wather.textWatcher);
    }

    public void setText(String rs) {
        regist_step2_phone.setText(rs == null ? "" : rs);
    }

    public String getText() {
        return regist_step2_phone.getText().toString();
    }

    /**
     * Returns "0" before init has inflated the layout, and the trimmed entered code after it.
     */
    public String getCheckCode() {
        return edittext == null ? "0" : edittext.getText().toString()
                .trim();
    }

    /**
     * Clears the loop flag now. One second later, message 2 resets i to 61 and calls
     * startCountDown for a fresh 60-second run.
     */
    public void restartCountDown() {
        run = false;
        myHandler.sendEmptyMessageDelayed(2, 1000);
    }

    public String getInvateCode() {
        return invateCode == null ? "" : invateCode;
    }

    public void setInvateCode(String invateCode) {
        this.invateCode = invateCode;
    }
}
