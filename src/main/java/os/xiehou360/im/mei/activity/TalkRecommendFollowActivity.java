/*
 * Screen listing recommended users to follow. sendFirstData and the title's right button load a
 * list through ContactsRequest, and a row's follow button sends a follow request for that user.
 * despatch posts every reply as message 52101 with the request's index in arg1. handleMsg then
 * either replaces the whole list or updates the one followed user. Broadcasts for added or removed
 * fans keep each row's relation in step, and the shared loading flag allows only one request at a
 * time.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.cn.nortenex.andengine.entity.ContactsRequest;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.adapter.SimpleMultiAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.data.TalkAdapterClickEnum;
import os.xiehou360.im.mei.db.FriendDao;
import os.xiehou360.im.mei.interfaces.OnTalkClickItr;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 推荐关注
 *
 */
public class TalkRecommendFollowActivity extends AlinBaseActivity implements IBroadcastReceiveListener {

    /**
     * Local friend table; a successfully followed user is inserted here.
     */
    private FriendDao mDao;
    private BaseReceiver baseReceiver;
    private PullToRefreshListView mListView;
    /**
     * Backing list shared with the adapter. It is changed in place, followed by
     * notifyDataSetChanged.
     */
    private List<UserInfo> mData;
    private SimpleMultiAdapter mAdapter;

    @Override
    protected void setContView() {
        setContentView(R.layout.activity_talk_multitype);
    }

    @Override
    protected void initData() {
        mData = new ArrayList<UserInfo>();
        mDao = new FriendDao(XiehouApplication.getInstance().getSqliteInstance());
        // urlType is the value given to each ContactsRequest: 0 for loading the list and -1 for a
        // follow.
        urlType = 0;
        mAdapter = new SimpleMultiAdapter(this,mData,new OnTalkClickItr() {
            @Override
            public void OnClick(TalkAdapterClickEnum type, Object item, Object view) {
                if (type == TalkAdapterClickEnum.followPerson) {
                    //关注某人
                    if (loading) {
                        showLog(1);
                        return;
                    }
                    UserInfo info = (UserInfo) item;
                    sendFollow(info.getUid());
                } else if (type == TalkAdapterClickEnum.toPersonPage) {
                    //跳转到个人主页
                    UserInfo info = (UserInfo) item;
                    if (info != null) {
                        Intent it = new Intent(TalkRecommendFollowActivity.this, UserInfoOtherActivity.class);
                        it.putExtra("userInfo", info);
                        it.putExtra("greet_from", 7);
                        startActivity(it);
                    }
                }
            }
        });

        baseReceiver = new BaseReceiver(this,this);
        // Registered here and unregistered in onDestroy.
        baseReceiver.register(new String[]{"com.xiehou.action.friendlist.addfans", "com.xiehou.action.friendlist.deletefans"});
    }

    @Override
    protected void initView() {
        title_left_tv.setText(R.string.close);
        title_left_tv.setCompoundDrawables(null, null, null, null);
        title_right_tv.setText("换一批");
        title_tv.setText("推荐关注");
        ColorStateList colorStateList = getResources().getColorStateList(
                R.color.title_text_color);
        title_right_tv.setTextColor(colorStateList);
        title_right_tv.setOnClickListener(this);

        mListView = (PullToRefreshListView) findViewById(R.id.talk_lv_multitype);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void handleMsg(Message msg) {
        // Every reply ends the loading state first, so a new request can start even if this one
        // failed.
        hideLoading();
        Bundle reply = msg.getData();
        switch (msg.what) {
            case 52101:
                // arg1 of 15 marks a follow reply carrying a single UserInfo. Any other index is a
                // full list that replaces the current rows, and a null list leaves the rows as
                // they were.
                if (msg.arg1 != 15) {
                    List<UserInfo> data = (List<UserInfo>)msg.obj;
                    if (data != null) {
                        mData.clear();
                        mData.addAll(data);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    UserInfo info = (UserInfo)msg.obj;
                    if (info == null) {
                        showToast("请求失败，请稍后再试...");
                        return;
                    }
                    // Only the first row with the same uid is updated and saved, so a user no
                    // longer in the list is not written to the database.
                    for (int i = 0;i<mData.size();i++) {
                        if (mData.get(i).getUid().equals(info.getUid())) {
                            mData.get(i).setRelation(info.getRelation());
                            mAdapter.notifyDataSetChanged();
                            mDao.insertFriend(info);
                            break;
                        }
                    }
                }
                break;
            case 52102:
                // Error reply: the text comes from the data bundle's error_msg.
                if (reply == null) {
                    showToast("请求失败，请稍后再试...");
                } else {
                    showToast(reply.getString("error_msg"));
                }
                break;
        }
    }

    @Override
    protected void clickHandle(View view) {
        if (view.getId() == R.id.title_right_tv) {
            sendData();
        }
    }

    @Override
    protected void sendFirstData() {
        sendData();
    }

    private void sendData() {
        if (loading) {
            showLog(1);
            return;
        }
        urlType = 0;
        showLoading();
        // The request is built with urlType, which is set just before it.
        ContactsRequest mRequest = new ContactsRequest(this, this, urlType);
        mRequest.requestRecommendConcer(selfUid, selfPassword);
    }

    private void sendFollow(String uid) {
        if (loading) {
            showLog(1);
        } else {
            urlType = -1;
            showLoading();
            ContactsRequest mRequest = new ContactsRequest(this, this,
                    urlType);
            mRequest.requestAddRecommendConcer(selfUid, uid, selfPassword);
        }
    }

    @Override
    public void despatch(Object obj, Object object1, Object extra,int index, int type, int tid) {
        Message message = new Message();
        message.obj = obj;
        message.what = 52101;
        message.arg1 = index;
        mHandler.sendMessage(message);
    }

    @Override
    public void onReceive(Intent intent) {
        // addfans sets relation 1 and deletefans sets relation 0 on the matching row, so the list
        // reflects follow changes announced by broadcast.
        if (intent.getAction().equals("com.xiehou.action.friendlist.addfans")) {
            //已关注，更新好友状态
            String uid = intent.getStringExtra("uid");
            for (UserInfo info : mData) {
                if (info.getUid().equals(uid)) {
                    info.setRelation(1);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if (intent.getAction().equals("com.xiehou.action.friendlist.deletefans")) {
            //取消关注，更新好友状态
            String uid = intent.getStringExtra("uid");
            for (UserInfo info : mData) {
                if (info.getUid().equals(uid)) {
                    info.setRelation(0);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (baseReceiver != null) {
            unregisterReceiver(baseReceiver);
        }
        super.onDestroy();
    }
}
