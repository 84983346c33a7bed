/*
 * Asks the server to send a password-recovery email to the typed address. The confirm button
 * starts disabled, and MyTextWatcher is given both the edit text and that button. A tap sends
 * findPasswordByEmail with request code 1007. Replies reach the handler: 1007 shows a dialog whose
 * button closes the activity, and 100000 toasts the error text.
 */
package os.xiehou360.im.mei.activity.unlogin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cn.nortenex.andengine.entity.LoginRegistOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.MyEditText;
import os.xiehou360.im.mei.widget.MyTextWatcher;

/**
 * 通过邮件找回密码
 *
 */
public class FindPasswordByEmailActivity extends BaseActivity
        implements View.OnClickListener, HttpMsg {
    private boolean loading;
    private Handler handler;
    private MyEditText email_edittext;
    private CommDialog commDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword_email);
        initHandler();
        findTitleView();
        title_left_tv.setText(R.string.back);
        title_right_tv.setText(R.string.sure);
        title_left_tv.setOnClickListener(this);
        title_right_tv.setOnClickListener(this);
        title_tv.setText(R.string.forget_password);
        email_edittext = (MyEditText) findViewById(R.id.email_edittext);
        title_right_tv.setEnabled(false);
        MyTextWatcher myTextWatcher = new MyTextWatcher(email_edittext, null, title_right_tv);
        email_edittext.addTextChangedListener(myTextWatcher.textWatcher);
    }

    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The loading state is cleared for every message, whether it reports success or
                // error.
                setUnloading();
                switch (msg.what) {
                    case 100000:// 错误信息
                        XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                        break;
                    case 1007:
                        showFinishDialog();
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_tv:
                finish();
                break;
            case R.id.title_right_tv:
                // Taps are ignored while this activity's loading flag is true.
                if (!loading) {
                    setLoading(R.string.about, "正在加载数据，请稍后...");
                    LoginRegistOperation loginRegistOperation = new LoginRegistOperation(
                            getApplicationContext(), this, 1007);
                    loginRegistOperation.findPasswordByEmail(email_edittext
                            .getText().toString());
                }
                break;
        }
    }

    View.OnClickListener finishOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (commDialog != null) {
                commDialog.dismiss();
            }
            finish();
        }
    };

    private void showFinishDialog() {
        // No dialog is shown once the activity is finishing, so a late reply cannot open one over
        // a closing window.
        if (!isFinishing()) {
            if (commDialog == null) {
                commDialog = new CommDialog(FindPasswordByEmailActivity.this);
            }
            commDialog.showDialogComm(finishOnClickListener, 4, null, null);
        }
    }

    protected void onDestroy() {
        // Dropping pending messages and nulling the handler make despatch and handleErrorInfo
        // no-ops after destroy.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    @Override
    public void despatch(Object obj, Object extra1, Object extra2, int what,
                         int arg1, int arg2) {
        if (handler != null) {
            // Only the request code is forwarded and obj is discarded, so the success branch
            // relies on `what` alone.
            handler.sendEmptyMessage(what);
        }
    }

    @Override
    public void handleErrorInfo(String info, int code, int subCode) {
        if (handler != null) {
            // Every error maps to 100000 with only the text; code and subCode are not passed on.
            Message message = new Message();
            message.obj = info;
            message.what = 100000;
            handler.sendMessage(message);
        }
    }
}
