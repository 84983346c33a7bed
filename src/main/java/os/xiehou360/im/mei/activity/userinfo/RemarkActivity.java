/*
 * Lets the user set or clear a private remark for another user, identified by the "uid" extra,
 * with the plain "name" extra shown beside the field. Pressing save checks the text and sends it
 * through UserinfoOperation; its despatch and handleErrorInfo callbacks only post Messages, so all
 * UI work runs in the handler. A reply with a non-null remark is stored in NoteInfo and then
 * written again on a background thread, which posts back 3 or 4. Both of those paths set result
 * 1304 and close the screen.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.UserinfoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.NoteInfo;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyEditText;
import os.xiehou360.im.mei.widget.MyTextWatcher;

public class RemarkActivity extends BaseActivity implements View.OnClickListener, HttpMsg{
    private MyEditText name_et;
    private LinearLayout nick_ll;
    private TextView nick_tv;
    private TextView tip_tv;
    /**
     * Key for both the local NoteInfo lookups and the server request; name is only displayed.
     */
    private String uid;
    private String name;
    private Handler handler;
    @Override
    protected void onDestroy() {
        // Clears messages still queued from the network callbacks or the save thread so they are
        // not handled after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setnick);
        uid = getIntent().getStringExtra("uid");
        name = getIntent().getStringExtra("name");
        findTitleView();
        name_et = (MyEditText) findViewById(R.id.name_et);
        nick_ll = (LinearLayout) findViewById(R.id.nick_ll);
        nick_tv = (TextView) findViewById(R.id.nick_tv);
        
        initWidget();
        initHandler();
    }
    private void initHandler() {
        handler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what is the flag passed to despatch (1308 for the remark request), 100000 from
                // handleErrorInfo, or 3/4 posted by updateRemark's thread.
                switch(msg.what){
                case 100000:{
                    setUnloading();
                    XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                    break;
                }
                case 3:{
                    setUnloading();
                    XiehouApplication.getInstance().showToast("修改备注成功");
                    setResult(1304);
                    finish();
                    break;
                }
                case 4:{
                    setUnloading();
                    XiehouApplication.getInstance().showToast("取消备注成功");
                    setResult(1304);
                    finish();
                    break;
                }
                case 1308:{
                    // A null result only hides the loading state and leaves the screen open; a
                    // non-null one is cached in NoteInfo at once and then passed to updateRemark,
                    // which picks delete or update.
                    if(msg.obj!=null){
                        String remark = (String) msg.obj;
                        NoteInfo.getNoteInfo().setNote(uid, remark);
                        updateRemark(remark);
                    }else{
                        setUnloading();
                        break;
                    }
                    break;
                }
                default:
                    break;
                }
            };
        };
    }
    private void initWidget() {
        title_left_tv.setText(R.string.back);
        title_right_tv.setText(R.string.save);
        title_tv.setText(R.string.remark);
        name_et.setHint(R.string.remark_hint);
        // This text is overwritten a few lines below, so the intent name survives only in nick_tv.
        name_et.setText(name);
        tip_tv = (TextView)findViewById(R.id.tip_tv);
        tip_tv.setText(R.string.remark_tip);
        MyTextWatcher myTextWatcher = new MyTextWatcher(name_et, null,null);
        name_et.addTextChangedListener(myTextWatcher.textWatcher);
        
        title_left_tv.setOnClickListener(this);
        title_right_tv.setOnClickListener(this);
        
        // Shows the stored remark for this uid when NoteInfo has one, otherwise an empty field.
        String remark = NoteInfo.getNoteInfo().isHasNote(uid,name);
        if(remark!=null){
            name_et.setText(remark);
        }else{
            name_et.setText("");
        }
        nick_ll.setVisibility(View.VISIBLE);
        nick_tv.setText(name == null ? "" : name);
        Editable ea = name_et.getText();
        // Moves the cursor to the end of whatever text was placed in the field.
        Selection.setSelection(ea, ea.length());
        
    }
    public void updateRemark(final String remark) {
        new Thread(){
            public void run() {
               // An empty remark deletes the stored note and posts 4; anything else updates it and
               // posts 3 with the text. remark must be non-null, since equals is called on it.
               if(remark.equals("")){
                   NoteInfo.getNoteInfo().deleteRemark(uid);
                   handler.sendEmptyMessage(4);
               }else{
                   NoteInfo.getNoteInfo().updateRemark(uid, remark); 
                   Message message = new Message();
                   message.obj = remark;
                   message.what = 3;
                    handler.sendMessage(message); 
               }
            };
        }.start();
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.title_left_tv:{
            finish();
            break;
        }
        case R.id.title_right_tv:{
            // Only non-empty text is checked. nameValid returns an empty string when the text
            // passes, otherwise a message that is shown before the save stops. An empty field is
            // sent as it is, and that is the path that cancels a remark.
            if(!name_et.getText().toString().equals("")){
                String namevalid = Commtool.nameValid(name_et.getText().toString());
                if(!namevalid.equals("")){
                    XiehouApplication.getInstance().showToast(namevalid);
                    break;
                }
            }
            setLoading(R.string.operation_ing, "正在操作,请稍后...");
            // The handler's 1308 case waits for this flag to come back through despatch.
            UserinfoOperation userinfoOperation = new UserinfoOperation(getApplicationContext(), this, 1308);
            // The remark is trimmed before sending, so text made only of spaces goes out as an
            // empty remark.
            userinfoOperation.remarkUser(SharedPreEditor.getUserInfo(this,"Uid"), uid, name_et.getText().toString().trim(), Commtool.getImei(this));
            break;
        }
        }
    }

    @Override
    public void despatch(Object object, Object sourceId, Object sourcePath,
            int flag, int arg1, int arg2) {
        Message message = new Message();
        message.obj = object;
        message.what = flag;
        handler.sendMessage(message);
    }

    @Override
    public void handleErrorInfo(String err, int code, int type) {
        Message message = new Message();
        message.obj = err;
        message.what = 100000;
        handler.sendMessage(message);
    }

}
