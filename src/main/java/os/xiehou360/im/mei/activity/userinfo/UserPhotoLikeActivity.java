/*
 * Shows the users who liked one photo and lets the viewer follow any listed user not yet followed.
 * Server callbacks arrive through despatch and handleErrorInfo, which turn them into Messages for
 * a Handler. handleMessage updates the shared userInfos, page, hasMore and loading fields and
 * refreshes the adapter. The next page is requested either by a footer click or by scrolling to
 * idle past the last user, and both use the same guard. Add-fans and delete-fans broadcasts flip
 * the relation of the matching user. onCreate sets up the views and the handler before the first
 * request, so a response always finds them ready.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.RelationOperation;
import com.cn.nortenex.andengine.entity.UserPhotoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhoto;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 我的图片喜欢用户列表界面
 *
 */

public class UserPhotoLikeActivity extends BaseActivity implements
        HttpMsg, View.OnClickListener, AbsListView.OnScrollListener,IBroadcastReceiveListener {

    /**
     * Reads userInfos directly rather than keeping its own copy. It is built in both initWidget
     * and initHandler, and the instance set in initHandler is the one left on the list.
     */
    private UserPhotoLikeAdapter userPhotoLikeAdapter;

    private PullToRefreshListView listview;
    private EmptyView empty_view;
    /**
     * Last page loaded, taken from the response. The next load asks for page + 1.
     */
    private int page = 1;
    private UserPhoto userPhoto;
    /**
     * Replaced whole by a page 1 result and extended by later pages. The adapter reads this field,
     * so reassigning it is enough for the list to show the new data.
     */
    private List<UserInfo> userInfos = new ArrayList<UserInfo>();

    /**
     * True only when the latest batch held more than 10 users.
     */
    private boolean hasMore;
    /**
     * Set to null in onDestroy so that despatch and handleErrorInfo drop responses that arrive
     * later.
     */
    private Handler handler;
    /**
     * Footer click handler that loads the next page under the same conditions as
     * onScrollStateChanged.
     */
    View.OnClickListener loadMoreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Loads only when no request is running, more data exists and the row after the last
            // user is visible. With 12 users, a last visible position of 12 or more qualifies.
            if (!loading && hasMore && userInfos.size() > 0
                    && listview.getLastVisiblePosition() >= userInfos.size()) {
                listview.setFootLoading();
                getData(page + 1);
            }
        }
    };

    /**
     * Receives the add-fans and delete-fans actions registered in onCreate.
     */
    private BaseReceiver baseReceiver;

    @Override
    protected void onDestroy() {
        // Unregisters the receiver so broadcasts stop reaching onReceive once the activity is
        // gone.
        if (baseReceiver != null)
            unregisterReceiver(baseReceiver);
        // Passing null removes every pending message, so handleMessage never touches views after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_comment);

        // The launching intent must carry a UserPhoto under "userPhoto". Its image ID and like
        // count drive the request and the title.
        userPhoto = (UserPhoto) getIntent().getExtras().get("userPhoto");

        // These two action strings are the only ones onReceive reacts to.
        String[] fiter = new String[] { "com.xiehou.action.friendlist.addfans",
                "com.xiehou.action.friendlist.deletefans" };
        baseReceiver = new BaseReceiver(this, this);
        baseReceiver.register(fiter);

        // Order matters: widgets first, then the handler, then the request, so a response always
        // finds the handler and the list in place.
        findWidget();
        initWidget();
        initHandler();
        listview.fresh();
        getData(1);
    }

    private void findWidget() {
        findTitleView();

        listview = (PullToRefreshListView) findViewById(R.id.listview);
        empty_view = (EmptyView) findViewById(R.id.empty_view);
    }

    /**
     * 是否为空
     *
     * @param size
     */
    private void isEmpty(int size) {
        // For an empty result, the empty view is initialised only the first time (isInit guard)
        // and then shown. A non-empty result just hides it.
        if (size > 0) {
            empty_view.setVisibility(View.GONE);
        } else {
            title_right_tv.setVisibility(View.GONE);
            if (!empty_view.isInit()) {
                empty_view.init();
                empty_view.setContent(12, null);
                empty_view.setEmpty_img(7);
            }
            empty_view.setVisibility(View.VISIBLE);
        }
    }

    private void initWidget() {
        title_left_tv.setText(R.string.back);
        title_right_tv.setVisibility(View.GONE);
        title_left_tv.setOnClickListener(this);

        listview.addFootView();
        listview.setOnScrollListener(this);
        listview.setFootClick(loadMoreClickListener);

        listview.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is running starts no second request. The refresh header
                // is closed unless getState() returns 2.
                if (loading) {
                    if (listview.getState() != 2) {
                        listview.onRefreshComplete();
                    }
                } else {
                    getData(1);
                }
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The id comes from getItemId, which is the position. Header and footer rows
                // report a negative id and are ignored.
                if (id >= 0) {
                    int index = (int)id;
                    final UserInfo userInfo = userInfos.get(index);
                    // Remembers the opened row so updateRelation can check it first when a
                    // follow-change broadcast comes back.
                    UserPhotoLikeActivity.this.index = index;
                    // A row matching the stored own uid opens the self profile. Any other row
                    // passes its UserInfo to the other-user profile.
                    if (SharedPreEditor.getUserInfo(
                            getApplicationContext(), "Uid").equals(
                            userInfo.getUid())) {
                        Intent it = new Intent(UserPhotoLikeActivity.this,
                                UserInfoSelfActivity.class);
                        startActivity(it);
                    } else {
                        Intent it = new Intent(UserPhotoLikeActivity.this,
                                UserInfoOtherActivity.class);
                        it.putExtra("userInfo", userInfo);
                        startActivity(it);
                    }
                }
            }
        });
        // The title counts the likes carried by the passed photo, not the number of rows loaded.
        title_tv.setText(userPhoto.getLikeCount() + "人喜欢");

        userPhotoLikeAdapter = new UserPhotoLikeAdapter();
        listview.setAdapter(userPhotoLikeAdapter);

    }

    private void initHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message closes the progress state and the pull-refresh header before
                // branching.
                setUnloading();
                listview.onRefreshComplete();
                switch (msg.what) {
                case 1316:
                    loading = false;
                    // arg1 is the msgType that despatch received.
                    page = msg.arg1;
                    // Page 1 replaces the list. The footer and hasMore depend on the batch
                    // exceeding 10: 11 users shows the footer and allows more, while exactly 10
                    // hides it.
                    if (page == 1) {
                        if (msg.obj != null) {
                            userInfos = (List<UserInfo>) msg.obj;
                            listview.setFootViewVisit(userInfos.size() > 10 ? View.VISIBLE
                                    : View.GONE);
                            userPhotoLikeAdapter.notifyDataSetChanged();
                            hasMore = userInfos.size() > 10;
                        }
                    } else {
                        // Later pages are appended, but hasMore and the footer follow only the new
                        // batch's size, not the total.
                        if (msg.obj != null) {
                            List<UserInfo> morUserInfos = (List<UserInfo>) msg.obj;
                            userInfos.addAll(morUserInfos);
                            userPhotoLikeAdapter.notifyDataSetChanged();
                            hasMore = morUserInfos.size() > 10;
                            listview.setFootViewVisit(morUserInfos.size() > 10 ? View.VISIBLE
                                    : View.GONE);
                        }
                    }
                    // After any list response, the empty view is shown or hidden to match the
                    // total count.
                    isEmpty(userInfos.size());
                    listview.setFootUnLoading();
                    break;
                // Follow response: the row saved in current by the button click is marked with
                // relation 1. A non-empty message text is also shown as a toast.
                case 1406:
                    userInfos.get(current).setRelation(1);
                    userPhotoLikeAdapter.notifyDataSetChanged();
                    if (msg.obj != null) {
                        String err_msg = String.valueOf(msg.obj);
                        if (Commtool.stringValid(err_msg)) {
                            XiehouApplication.getInstance().showToast(
                                    err_msg);
                        }
                    }
                    break;
                // Error path: the toast shows the error text. When arg1 carries the list request
                // code, loading is cleared and the footer is reset so the next page can be
                // retried.
                case 100000:
                    XiehouApplication.getInstance().showToast(
                            String.valueOf(msg.obj));
                    if (msg.arg1 == 1316) {
                        loading = false;
                        listview.setFootUnLoading();
                    }
                    isEmpty(userInfos.size());
                    break;
                default:
                    break;
                }

            }
        };
        userPhotoLikeAdapter = new UserPhotoLikeAdapter();
        listview.setAdapter(userPhotoLikeAdapter);
    }

    /**
     * Sets loading before the request, and handleMessage clears it. Code 1316 is how responses are
     * matched to this request in the handler.
     */
    private void getData(int p) {
        loading = true;
        UserPhotoOperation userPhotoOperation = new UserPhotoOperation(
                getApplicationContext(), this,
                1316);
        // The arguments are the constant 6, the photo's image ID, the stored own uid and the page
        // to fetch.
        userPhotoOperation.getCommentPraiseList(6, userPhoto.getImageID(),
                SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"), p);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_tv:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void despatch(Object receive, Object send, Object obj,
            int respCode, int msgType, int type) {
        // A null handler means the activity is destroyed, so the response is dropped.
        if (handler != null) {
            // Mapping: the response code becomes what, msgType becomes arg1 (read as page) and the
            // payload becomes obj.
            Message message = new Message();
            message.obj = receive;
            message.what = respCode;
            message.arg1 = msgType;
            handler.sendMessage(message);
        }

    }

    @Override
    public void handleErrorInfo(String errInfo, int msgType,
            int respCode) {
        if (handler != null) {
            Message message = new Message();
            // Code 100000 marks errors. The respCode goes into arg1 so the handler can tell a
            // failed list load from other failures.
            message.what = 100000;
            message.obj = errInfo;
            message.arg1 = respCode;
            handler.sendMessage(message);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops, so a fling past the end triggers one load rather than
        // one per scroll event.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading
                && hasMore && userInfos.size() > 0
                && listview.getLastVisiblePosition() >= userInfos.size()) {
            listview.setFootLoading();
            getData(page + 1);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Passes the first visible position to the list on every scroll.
        listview.setFistitemIndex(firstVisibleItem);
    }
    
    /**
     * index is the last row clicked. current is the row whose follow button was last pressed.
     */
    private int index,current;
    @Override
    public void onReceive(Intent intent) {

        // Each action carries the affected user's uid. An invalid uid is ignored.
        if (intent.getAction().equals(
                "com.xiehou.action.friendlist.deletefans")) {
            String uid = intent.getStringExtra("uid");
            if (Commtool.stringValid(uid)) {
                updateRelation(false, uid);
            }
        } else if (intent.getAction().equals(
                "com.xiehou.action.friendlist.addfans")) {
            String uid = intent.getStringExtra("uid");
            if (Commtool.stringValid(uid)) {
                updateRelation(true, uid);
            }
        }
    }
    
    /**
     * Checks the last clicked row first, then scans for the first user with a matching uid. true
     * sets relation 1 and false sets 0. Any exception is caught and discarded, so an index beyond
     * the list leaves everything unchanged.
     */
    private void updateRelation(boolean b, String uid) {
        try {
            if (!uid.equals(userInfos.get(index).getUid())) {
                for (int i = 0; i < userInfos.size(); i++) {
                    if (uid.equals(userInfos.get(i).getUid())) {
                        userInfos.get(i).setRelation(b ? 1 : 0);
                        userPhotoLikeAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                userInfos.get(index).setRelation(b ? 1 : 0);
                userPhotoLikeAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }

    }

    /**
     * 喜欢用户列表适配器
     * 
     */
    class UserPhotoLikeAdapter extends BaseAdapter {
        /**
         * Image loader taken from getInstance with the application context and shared by all rows.
         */
        ImageLoader imageLoader = ImageLoader
                .getInstance(UserPhotoLikeActivity.this
                        .getApplicationContext());
        private LayoutInflater mLayoutInflater;
        final private Resources resources;

        public UserPhotoLikeAdapter() {
            mLayoutInflater = LayoutInflater
                    .from(UserPhotoLikeActivity.this
                            .getApplicationContext());
            resources = getResources();
        }

        @Override
        public int getCount() {
            return userInfos.size();
        }

        /**
         * Returns the position itself rather than a UserInfo. Callers index userInfos instead.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id that onItemClick uses as the index into userInfos.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            final ViewHolder holder;
            if (convertView == null) {// 重新加载数据，否则直接更新图片
                // Fresh rows are inflated and their children cached in a ViewHolder. Recycled rows
                // reuse the holder from the tag.
                convertView = mLayoutInflater.inflate(
                        R.layout.list_item_photo_like, null);
                holder = new ViewHolder();

                holder.head_img = (ImageView) convertView
                        .findViewById(R.id.head_img);
                holder.content_tv = (TextView) convertView
                        .findViewById(R.id.content_tv);
                holder.concenr_btn = (Button) convertView
                        .findViewById(R.id.concenr_btn);
                holder.line_view1 = convertView
                        .findViewById(R.id.line_view1);
                holder.line_view2 = convertView
                        .findViewById(R.id.line_view2);
                holder.concern_tv = (TextView) convertView
                        .findViewById(R.id.concern_tv);
                holder.concern_tv.setText("已喜欢");
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The last row gets the deep line colour on both separators. Other rows get line_color
            // and the bg_item_comm drawable.
            if (position == userInfos.size() - 1) {
                holder.line_view1.setBackgroundColor(resources
                        .getColor(R.color.line_color_deep));
                holder.line_view2.setBackgroundColor(resources
                        .getColor(R.color.line_color_deep));
            } else {
                holder.line_view2.setBackgroundColor(resources
                        .getColor(R.color.line_color));
                holder.line_view1
                        .setBackgroundResource(R.drawable.bg_item_comm);
            }

            final UserInfo userInfo = userInfos.get(position);

            // R.drawable.commhead is passed as the loader's third argument.
            imageLoader.download(userInfo.getHead(), holder.head_img,
                    R.drawable.commhead);
            holder.content_tv.setText(userInfo.getName() == null ? ""
                    : userInfo.getName());

            // Own row shows neither control. A non-zero relation shows the "已喜欢" label, and zero
            // shows the follow button.
            if (getMyUid().equals(userInfo.getUid())) {
                holder.concenr_btn.setVisibility(View.GONE);
                holder.concern_tv.setVisibility(View.GONE);
            } else {
                if (userInfo.getRelation() != 0) {
                    holder.concenr_btn.setVisibility(View.GONE);
                    holder.concern_tv.setVisibility(View.VISIBLE);

                } else {
                    holder.concenr_btn.setVisibility(View.VISIBLE);
                    holder.concern_tv.setVisibility(View.GONE);
                    // The listener is set on every bind because rows are recycled. The final
                    // position ties it to the row currently shown.
                    holder.concenr_btn
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Ignored while a request is running. current is saved before
                                    // the request so the response marks the right row.
                                    if (!loading) {
                                        current = position;
                                        setLoading(R.string.operation_ing,
                                                "正在操作,请稍后...");
                                        RelationOperation relationOperation = new RelationOperation(
                                                getApplicationContext(),
                                                UserPhotoLikeActivity.this,
                                                1406);
                                        // The arguments are own uid, constant 4, the target uid,
                                        // the login key and null. The response returns under code
                                        // 1406.
                                        relationOperation
                                                .addCancelAtten(
                                                        SharedPreEditor
                                                                .getUserInfo(
                                                                        getApplicationContext(),
                                                                        "Uid"),
                                                        4,
                                                        userInfo.getUid(),
                                                        getLoginKey(), null);
                                    }
                                }
                            });
                }
            }
            return convertView;
        }

    }

    ;

    /**
     * Holds the row's child views so a recycled row skips the findViewById lookups.
     */
    final static class ViewHolder {
        ImageView head_img;
        TextView content_tv, concern_tv;
        View line_view1, line_view2;
        Button concenr_btn;
    }

}
