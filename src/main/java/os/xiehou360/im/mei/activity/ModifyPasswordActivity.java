/*
 * Lets a signed-in user change their password. The title-bar confirm button checks three input
 * fields, shows a loading dialog and passes the new and old passwords to ChangeUserPassword, with
 * this activity as the HttpMsg listener. Each callback, despatch or handleErrorInfo, closes the
 * dialog and posts a Message to ideaHandler, so the result is handled where that Handler runs. On
 * success the new password is saved to preferences and the screen closes. If both AccessToken and
 * OpenId are stored, the submit buttons are disabled from the start.
 */
package os.xiehou360.im.mei.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.ChangeUserPassword;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.umeng.analytics.MobclickAgent;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;

@SuppressLint("HandlerLeak")
public class ModifyPasswordActivity extends Activity implements OnClickListener,
        HttpMsg{
    private ImageButton title_left_imgbtn;
    private ImageButton title_right_imgbtn;//右上角的提交信息的ImageButton
    private Button title_right_btn;
    private TextView title_text;
    /**
     * Replaced with a fresh Message on every callback, so it only ever holds the latest result.
     */
    private Message msg;
    private EditText et_old_password;
    private EditText et_new_password;
    private EditText et_re_password;
    /**
     * These are the codes switched on in ideaHandler; an IDEA_ERROR message carries the error text
     * in obj.
     */
    private static final int IDEA_SUCCESS = 0;
    private static final int IDEA_ERROR = 1;

    /**
     * 在主线程中处理修改密码的请求结果
     */
    Handler ideaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IDEA_SUCCESS:
                    Commtool.messageBox(ModifyPasswordActivity.this, "密码修改成功");
                    // 同步配置信息到preference
                    SharedPreEditor.saveChangeUserInfo_comm(ModifyPasswordActivity.this, "PassWord", et_new_password.getText().toString());
                    finish();
                    break;
                case IDEA_ERROR:

                    // obj is the String passed to handleErrorInfo.
                    Commtool.messageBox(ModifyPasswordActivity.this, msg.obj.toString());
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.motify_password);
        MobclickAgent.updateOnlineConfig(this);
        title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
        title_left_imgbtn.setVisibility(View.VISIBLE);
        title_left_imgbtn.setOnClickListener(this);
        title_right_imgbtn = (ImageButton) findViewById(R.id.title_right_imgbtn);
        title_right_imgbtn.setImageResource(R.drawable.ic_confirm);
        title_right_imgbtn.setVisibility(View.VISIBLE);
        title_right_imgbtn.setOnClickListener(this);
        title_right_btn = (Button) findViewById(R.id.title_right_btn);
        title_text = (TextView) findViewById(R.id.title_text);
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_re_password = (EditText) findViewById(R.id.et_re_password);

        title_right_btn.setVisibility(View.GONE);
        title_text.setText(R.string.modify_password);

        // 判断登陆方式
        if (SharedPreEditor.getUserInfo(this, "AccessToken") != null && SharedPreEditor.getUserInfo(this, "OpenId") != null) {
            Commtool.messageBox(this, "当前采用QQ帐号登录，无法修改密码");
            title_right_btn.setEnabled(false);
            title_right_imgbtn.setEnabled(false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 监听标题栏按钮的点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /* 点击返回键关闭当前页面
             */
            case R.id.title_left_imgbtn:
                finish();
                break;
            case R.id.title_right_imgbtn:

                String oldpassword = et_old_password.getText().toString();
                String newpassword = et_new_password.getText().toString();
                // The checks run in order, and each failure shows one message and breaks out
                // before any request: empty old password, empty new password, then a confirmation
                // mismatch.
                if (oldpassword.equals("")) {
                    Commtool.messageBox(this, R.string.input_old_password);
                    break;
                } else if (newpassword.equals("")) {
                    Commtool.messageBox(this, R.string.input_new_password);
                    break;
                } else if (!newpassword.trim().equals(et_re_password.getText().toString())) {
                    Commtool.messageBox(this, R.string.new_password_different);
                    break;
                }


                // The dialog stays open until a callback or onDestroy closes it.
                CommLoadingDialog.showDialog(this, "正在提交数据", 0);
                ChangeUserPassword changeUserPassword = new ChangeUserPassword(this, this);
                // The argument order is new password first, then old.
                changeUserPassword.changeUserPass(newpassword, oldpassword);

                break;
            default:
                break;
        }

    }


    @Override
    public void despatch(Object data) {
        // The response data is ignored; any call here is treated as success.
        CommLoadingDialog.closeDialog();
        // Sending through ideaHandler runs the toast, preference write and finish on the Handler's
        // Looper thread, the one that created the activity.
        msg = new Message();
        msg.what = IDEA_SUCCESS;
        ideaHandler.sendMessage(msg);
    }


    @Override
    public void handleErrorInfo(String retErrorResult) {
        CommLoadingDialog.closeDialog();
        msg = new Message();
        msg.what = IDEA_ERROR;
        msg.obj = retErrorResult;
        ideaHandler.sendMessage(msg);

    }


    @Override
    protected void onDestroy() {
        // Closes a loading dialog still open if the screen goes away before either callback
        // arrives.
        CommLoadingDialog.closeDialog();
        super.onDestroy();
    }

}
