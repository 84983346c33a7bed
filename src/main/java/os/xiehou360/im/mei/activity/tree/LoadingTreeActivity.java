/*
 * Shows an animated loading screen while it fetches tree data, then opens the matching tree screen
 * and closes itself. onCreate reads the type and uid extras, starts the frame animation and sends
 * either an own-tree request or another user's tree request; any other type closes at once. The
 * TreeHandler callbacks post what 1 (error) or 2 (data) to handler, which shows errors, routes
 * data to TreeMeActivity or TreeOtherActivity, and re-requests the own tree when the other tree
 * turns out to be the current user's. time1 and the delayed what 3 keep an error on screen for a
 * while before closing.
 */
package os.xiehou360.im.mei.activity.tree;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.TreeHandler;
import com.cn.nortenex.andengine.factory.HttpMsg_Treeoperation;
import com.cn.nortenex.andengine.model.TreeInfo;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 爱情树加载界面
 */
public class LoadingTreeActivity extends BaseActivity implements HttpMsg_Treeoperation {

    private String uid;//对方ID
    private ImageView tree_loading;
    /**
     * Also switched to 1 by the handler when another user's tree belongs to the current user, so
     * the repeated request's reply takes the own-tree branch.
     */
    private int type;//进入树的类型：  1.进入自己的树 ; 2.进入别人的树
    private RelativeLayout tree_loading_rl;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree_loading);

        // Start time; the error branch compares against it to decide between closing now and after
        // a 1000 ms delay.
        time1 = System.currentTimeMillis();

        tree_loading = (ImageView) findViewById(R.id.tree_loading);
        tree_loading_rl = (RelativeLayout) findViewById(R.id.tree_loading_rl);

        type = getIntent().getIntExtra("type", 0);//type为1是获取自己的数据，type为2是获取别人的数据
        uid = getIntent().getStringExtra("uid");

        try{
            // Setting the resource first makes getBackground return the drawable that is cast
            // below; if it is not an AnimationDrawable the cast throws and the empty catch leaves
            // a static image.
            tree_loading.setBackgroundResource(R.drawable.tree_loading);
            tree_loading_rl.setBackgroundResource(R.drawable.bg_loading_page);
            final AnimationDrawable animation = (AnimationDrawable) tree_loading.getBackground();
            if(animation == null){
                return;
            }
            animation.setOneShot(false);
            // Stopping first makes start restart from the first frame.
            if(animation.isRunning()){
                animation.stop();
            }
            animation.start();
        }catch(Exception e){
        }catch(OutOfMemoryError e){
            // On out-of-memory the screen goes on without animation and the request is still sent.
            System.gc();
        }

        // Created before the request so treeError and treeOperation find the handler to post to.
        initHandler();
        if(type == 1){
            // The last constructor argument matches type; own-tree requests send the stored uid
            // and login code, other-tree requests the stored uid and the target uid.
            TreeHandler treeHandler = new TreeHandler(this,this,1);
            treeHandler.getTreeInfoSelf(SharedPreEditor.getUserInfo(this, "Uid"), SharedPreEditor.getUserInfo(this, "loginCode"));
        }else if(type == 2){
            TreeHandler treeHandler = new TreeHandler(this,this,2);
            treeHandler.getTreeInfoOther(SharedPreEditor.getUserInfo(this, "Uid"), uid);
        }else{
            // A missing type extra defaults to 0 and lands here.
            finish();
        }
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1://请求失败显示失败信息
                        Commtool.treeMessageBox(LoadingTreeActivity.this, String.valueOf(msg.obj));
                        // Example: an error 400 ms after onCreate posts what 3 with a 1000 ms
                        // delay, so the screen closes about 1400 ms in; an error after 1500 ms
                        // closes at once.
                        if(System.currentTimeMillis()-time1>=1000){
                            finish();
                        }else{
                            handler.sendEmptyMessageDelayed(3, 1000);
                        }
                        break;
                    case 2://请求成功，返回数据
                        TreeInfo treeInfo = null;
                        // Any obj that is not a TreeInfo, including null, counts as empty data.
                        if(msg.obj != null && msg.obj instanceof TreeInfo){
                            treeInfo = (TreeInfo)msg.obj;
                        }
                        if (type == 1) {//获取自己树成功
                            if(treeInfo!=null){
                                // Two finish broadcasts go out, the tree level and tree id are
                                // cached, then TreeMeActivity receives the TreeInfo; the loader
                                // closes even when the data was empty.
                                Intent it = new Intent("com.xiehou.tree.finish");
                                sendBroadcast(it);
                                Intent intent1 = new Intent("com.xiehou.tree.list.finish");
                                sendBroadcast(intent1);
                                UserconfigShareprefence userconfigShareprefence = new UserconfigShareprefence(LoadingTreeActivity.this);
                                userconfigShareprefence.setIntConfig("tree_level", treeInfo.getTreeLevel());

                                Intent intent = new Intent(LoadingTreeActivity.this,TreeMeActivity.class);
                                XiehouApplication.getInstance().setTreeId(treeInfo.getTreeId());
                                intent.putExtra("treeInfo", treeInfo);
                                startActivity(intent);
                            }else{
                                Commtool.treeMessageBox(LoadingTreeActivity.this, "返回数据为空");
                            }
                            finish();
                        } else {//获取别人的树成功
                            if(treeInfo!=null){
                                //判断别人的树是否是自己
                                if(!Commtool.isNumeric(treeInfo.getUid())){
                                    treeInfo.setUid(uid);
                                }
                                // The tree counts as the current user's when its uid, or a numeric
                                // otherUid, equals the stored Uid; the loader then stays open and
                                // requests the own tree instead.
                                if(treeInfo.getUid().equals(SharedPreEditor.getUserInfo(LoadingTreeActivity.this, "Uid"))||
                                (Commtool.isNumeric(treeInfo.getOtherUid())&&
                                        treeInfo.getOtherUid().equals(SharedPreEditor.getUserInfo(LoadingTreeActivity.this, "Uid")))){//他人的树的Uid是自己，跳转到自己的树的界面
                                    //自己的树的界面
                                    type = 1;
                                    TreeHandler treeHandler = new TreeHandler(LoadingTreeActivity.this,LoadingTreeActivity.this,1);
                                    treeHandler.getTreeInfoSelf(SharedPreEditor.getUserInfo(LoadingTreeActivity.this, "Uid"), SharedPreEditor.getUserInfo(LoadingTreeActivity.this, "loginCode"));
                                }else{//别人的树的界面
                                    Intent intent = new Intent(LoadingTreeActivity.this,TreeOtherActivity.class);
                                    // Passes the intent's uid, not the uid from the reply.
                                    intent.putExtra("uid", uid);
                                    intent.putExtra("treeInfo", treeInfo);
                                    startActivity(intent);
                                    finish();
                                }
                            }else{
                                Commtool.treeMessageBox(LoadingTreeActivity.this, "对方尚未种植爱情树");
                                finish();
                            }
                        }
                        break;
                    case 3:
                        // Delayed close scheduled by the error branch.
                        finish();
                        break;
                }
            }
        };
    }

    private void recycleBackground(View v) {
        // Clearing the callback detaches the drawable, and its running animation, from the view so
        // they no longer refer to the destroyed screen.
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }
    }

    private long time1;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleBackground(tree_loading);
        recycleBackground(tree_loading_rl);
    }

    /**
     * 请求失败调用，参数-->错误信息  handler处理消息
     */
    @Override
    public void treeError(String errorMsg, int RequestCode) {
        // Only the error text is forwarded; the handler shows it and closes the screen.
        Message message = new Message();
        message.obj = errorMsg;
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * 请求成功，参数-->返回的数据对象
     */
    @Override
    public void treeOperation(Object obj, Object otherMap, int RequestCode, int responseNum) {
        // Only obj reaches the handler; otherMap, RequestCode and responseNum are not passed on.
        Message message = new Message();
        message.obj = obj;
        message.what = 2;
        handler.sendMessage(message);
    }
}
