/*
 * Shows the locally stored talk notifications in a pull-to-refresh list, and asks the server for
 * two counts shown above that list. onCreateView builds the views and the handler, sends the count
 * request and may schedule a guide popup. Each onResume reloads the rows from MessageDao on a
 * background thread and posts them to the handler as what 1. The handler swaps in the shared
 * messageVOs list, refreshes the adapter, clears the unread count and broadcasts the change.
 * Server replies come in through despatch and handleErrorInfo, which repost them as what 5074 and
 * 52102, so view updates run on the thread that created the handler. Taps parse a row's JSON body
 * to pick a detail screen; long taps and the clear button delete rows from both the list and the
 * database.
 */
package os.xiehou360.im.mei.activity.talk;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.TalkOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.TalkNewInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.fragement.BaseFragment;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.GuidePopwindow;
import os.xiehou360.im.mei.widget.UserNameTextView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 与说相关的消息
 */
public class TalkMessageFragment extends BaseFragment implements OnClickListener, HttpMsg {
    private MessageDao messageDao;
    private PullToRefreshListView mListView;
    /**
     * The what-1 handler replaces this list wholesale. The adapter reads the field on every call,
     * so the new list shows after notifyDataSetChanged. Deletes change it in place by position.
     */
    private List<NotificationIQ> messageVOs;
    private TalkMessageAdapter talkMessageAdapter;
    /**
     * True only until the first onResume, so only the first load shows the pull-to-refresh
     * indicator.
     */
    boolean first = true;
    private Handler handler;
    private CommListviewDialog commListviewDialog;
    private View viewDiver;
    private UserconfigShareprefence userconfigShareprefence;
    /**
     * Read once at creation. Used to choose between the self and other profile screens, and passed
     * as an extra to TalkByUidActivity.
     */
    private String mSelfUid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_talk_message, container, false);
        messageDao = new MessageDao(XiehouApplication.getInstance().getSqliteInstance());
        messageVOs = new ArrayList<NotificationIQ>();
        talkMessageAdapter = new TalkMessageAdapter();
        userconfigShareprefence = new UserconfigShareprefence(getActivity());
        mSelfUid = SharedPreEditor.getUserInfo(getActivity(),
                "Uid");
        //获取屏幕信息
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // initView runs first so the list and title views exist. initHandler runs before
        // sendNoticeNum because despatch and handleErrorInfo post to the handler.
        initView();
        initHandler();
        sendNoticeNum();
        // The flag is cleared right away, so the guide popup is scheduled only once per time the
        // flag is set to 1. It arrives 500 ms later as what 20.
        if (userconfigShareprefence.getIntConfig("regist_guide_talk_message", 0) == 1) {
            userconfigShareprefence.setIntConfig("regist_guide_talk_message", 0);
            handler.sendEmptyMessageDelayed(20, 500);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes pass false, so they reload silently without forcing the refresh header.
        getData(first);
        if (first) {
            first = false;
        }
    }

    /**
     * The query runs on a new thread, off the UI. Its result is posted as what 1, and only the
     * handler touches messageVOs and the views.
     */
    private void getData(boolean fresh) {
        if (fresh) {
            mListView.fresh();
        }
        new Thread() {
            public void run() {
                super.run();
                List<NotificationIQ> temp = messageDao.getDynamicMessage();
                Message message = new Message();
                message.what = 1;
                message.obj = temp;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Shows progress_title; the handler hides it again on any message other than 20. The reply
     * comes back through despatch under request code 5074.
     */
    private void sendNoticeNum() {
        progress_title.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", SharedPreEditor.getUserInfo(getActivity(),
                "Uid"));
        map.put("loginKey", SharedPreEditor.getUserInfo(getActivity(),
                "loginCode"));
        TalkOperation operation = new TalkOperation(getActivity(), this,
                "http://api.chatapp.example/call.do?cmd=dongtai46.num");
        operation.requestNewActions(5074,
                map);
    }

    /**
     * Confirming deletes every talk message in the database, then empties the list. It also hides
     * the divider and disables the clear button so that it cannot be pressed on an empty list.
     * Cancel only dismisses.
     */
    private void showDeleteConfirm() {
        final CommDialog dialog = new CommDialog(getActivity());
        dialog.showDialogComm(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDao.deleteAllTalkMessage();
                messageVOs.clear();
                talkMessageAdapter.notifyDataSetChanged();
                viewDiver.setVisibility(View.GONE);
                title_right_tv.setEnabled(false);
                dialog.dismiss();
            }
        }, "清空提醒", "确定删除所有提醒消息？", getString(R.string.confirm), new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, getString(R.string.cancel));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_tv:
                getActivity().finish();
                break;
            case R.id.title_right_tv:
                // 删除
                showDeleteConfirm();
                break;
            // The publish and comment entries open the same activity for the current user. They
            // differ only in the boolean extra, talk_from or talk_comment.
            case R.id.ll_talk_publish:
                Intent publishIntent = new Intent(getActivity(), TalkByUidActivity.class);
                publishIntent.putExtra("talk_uid", mSelfUid);
                publishIntent.putExtra("talk_uname", mSelfUid);
                publishIntent.putExtra("talk_from", true);
                startActivity(publishIntent);
                break;
            case R.id.ll_talk_comment:
                Intent commentIntent = new Intent(getActivity(), TalkByUidActivity.class);
                commentIntent.putExtra("talk_uid", mSelfUid);
                commentIntent.putExtra("talk_uname", mSelfUid);
                commentIntent.putExtra("talk_comment", true);
                startActivity(commentIntent);
                break;
            default:
                break;
        }
    }

    private void initView() {
        findTitleView();
        title_left_tv.setText(R.string.back);
        title_tv.setText(R.string.remind);
        title_right_tv.setText("清空");
        title_right_tv.setVisibility(View.VISIBLE);
        title_left_tv.setOnClickListener(this);
        title_right_tv.setOnClickListener(this);
        viewDiver = view.findViewById(R.id.view_diver);
        mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because getItemId returns the position, id indexes messageVOs directly. Rows
                // outside the adapter, such as a list header, report a negative id and are
                // ignored.
                if (id >= 0) {
                    int mPosition = (int) id;
                    TalkNewInfo info = new TalkNewInfo();
                    // Missing keys fall back to "" or 0. A malformed body throws, and the
                    // exception is swallowed, so info keeps whatever was set before the failure.
                    try {
                        JSONObject jsonObject = new JSONObject(messageVOs.get(mPosition).getBody());
                        Log.i("TAG", messageVOs.get(mPosition).getBody());
                        info.setContext(jsonObject.optString("content", ""));
                        info.setId(jsonObject.optInt("dtId", 0));
                        info.setLabelId(jsonObject.optInt("id", 0));
                        info.setImgurls(jsonObject.optString("image", ""));
                        info.setTitle(jsonObject.optString("refContent", ""));
                        // The notification type is kept in the city field, and the branches below
                        // switch on it.
                        info.setCity(jsonObject.optString("type", ""));
                    } catch (Exception e) {
                    }
                    // Types 70 and 69 open the detail by dtId, and 77 opens the gift list with
                    // dtId as a string. For other types, a dtId of 0 opens the detail by id.
                    // Otherwise the detail opens positioned at comment id. Example:
                    // {"dtId":12,"id":34,"type":"71"} opens detail 12 with from_msg true and
                    // comment_id 34.
                    if ("70".equals(info.getCity()) || "69".equals(info.getCity())) {
                        Intent it = new Intent(getActivity(), TalkDetailInfoActivity.class);
                        it.putExtra("other_msg", "tss");
                        it.putExtra("info", info.getId());
                        startActivity(it);
                    } else if ("77".equals(info.getCity())) {//礼物
                        Intent it = new Intent(getActivity(), TalkGetGiftListActivity.class);
                        it.putExtra("info", "" + info.getId());
                        startActivity(it);
                    } else {
                        if (info.getId() == 0) {
                            Intent it = new Intent(getActivity(), TalkDetailInfoActivity.class);
                            it.putExtra("other_msg", "tss");
                            it.putExtra("info", info.getLabelId());
                            startActivity(it);
                        } else {// 定位到评论
                            Intent it = new Intent(getActivity(), TalkDetailInfoActivity.class);
                            it.putExtra("from_msg", true);
                            it.putExtra("info", info.getId());
                            it.putExtra("comment_id", info.getLabelId());
                            startActivity(it);
                        }
                    }
                }
            }
        });
        // 删除数据消息
        mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (id >= 0) {
                    int mPosition = (int) id;
                    // The dialog is created once and reused. Its item listener is replaced on
                    // every long press so that it captures the position just pressed.
                    if (commListviewDialog == null) {
                        commListviewDialog = new CommListviewDialog(getActivity());
                    }
                    commListviewDialog.setOnitemClick(
                            getDeleteOnItemClickListener(mPosition));
                    commListviewDialog.showDialogList(getResources().getStringArray(
                            R.array.delete_message), R.string.delete_message);
                }
                // Returns true so a long press does not also fire the normal item click.
                return true;
            }
        });
        mListView.setAdapter(talkMessageAdapter);
        view.findViewById(R.id.ll_talk_publish).setOnClickListener(this);
        view.findViewById(R.id.ll_talk_comment).setOnClickListener(this);
    }

    /**
     * Whichever dialog item is chosen, the captured row is deleted; itemPosition is not consulted.
     */
    private OnItemClickListener getDeleteOnItemClickListener(final int position) {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                commListviewDialog.dismiss();
                // The message is read before removal so its id is still available for the database
                // delete that follows.
                NotificationIQ message = messageVOs.get(position);
                messageVOs.remove(position);
                talkMessageAdapter.notifyDataSetChanged();
                messageDao.deleteOneDynamicMessage(message.getId());
            }
        };
    }

    private void initHandler() {
        // Created inside onCreateView, so handleMessage runs on that thread. Messages that arrive
        // after the fragment has lost its activity are dropped by the null check below.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (getActivity() != null) {
                    if (msg.what == 20) {
                        GuidePopwindow popwindow = new GuidePopwindow();
                        // The guide popup is anchored to the clear button. Its vertical offset is
                        // the screen height minus 204 dp, using the height stored in onCreateView.
                        popwindow.showPopAtTopLeft(getActivity(), view.findViewById(R.id.title_right_tv),
                                "你发布的恋恋说可以在这里查看", 0,
                                Commtool.dip2px(getActivity(), 12), screenHeight - Commtool.dip2px(getActivity(), 204));
                    } else {
                        // Every non-guide message hides the progress view, including the what-1
                        // local load.
                        progress_title.setVisibility(View.GONE);
                        // Any exception while applying a message is swallowed, so a bad reply
                        // leaves the views as they were.
                        try {
                            if (msg.what == 1) {
                                mListView.onRefreshComplete();
                                // Swaps in the list produced by the background thread; the old
                                // list is discarded.
                                messageVOs = (List<NotificationIQ>) msg.obj;
                                for (NotificationIQ iq : messageVOs) {
                                    Log.e("------", iq.getBody());
                                }
                                // The divider and clear button follow whether any rows exist,
                                // matching the state set by showDeleteConfirm.
                                if (messageVOs.isEmpty()) {
                                    viewDiver.setVisibility(View.GONE);
                                    title_right_tv.setEnabled(false);
                                } else {
                                    viewDiver.setVisibility(View.VISIBLE);
                                    title_right_tv.setEnabled(true);
                                }
                                talkMessageAdapter.notifyDataSetChanged();
                                // Opening the list counts as reading it. The unread count is
                                // reset, a broadcast lets other screens refresh, and the
                                // notification with id 68 is cancelled.
                                userconfigShareprefence.setIntConfig("talk_message_unread_count", 0);
                                Intent it = new Intent("com.xiehou.action.me.change_data.topic_diamic");
                                getActivity().sendBroadcast(it);
                                NotificationManager nManager = (NotificationManager) getActivity().getSystemService("notification");
                                nManager.cancel(68);
                            }
                            if (msg.what == 5074) {// 获取 与说接口回应
                                // despatch puts the publish count in obj and the comment count in
                                // the bundle's other_msg entry.
                                String talkPublish = (String) msg.obj;
                                String talkComment = msg.getData().getString("other_msg");
                                ((TextView) view.findViewById(R.id.tv_talk_publish_count)).setText(talkPublish);
                                ((TextView) view.findViewById(R.id.tv_talk_comment_count)).setText(talkComment);
                            }
                            if (msg.what == 52102) {// 接口失败
                                XiehouApplication.getInstance().showToast(
                                        (String) msg.obj);
                            }
                        } catch (Exception e) {
                        }

                    }
                }
            }
        };
    }

    @Override
    public void despatch(Object data, Object other_msg, Object other2_msg, int what, int arg1, int arg2) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("other_msg", (Serializable) other_msg);
        bundle.putSerializable("other2_msg", (Serializable) other2_msg);
        msg.obj = data;
        msg.what = 5074;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void handleErrorInfo(String info, int code, int type) {
        Message msg = new Message();
        msg.what = 52102;
        msg.obj = info;
        msg.arg1 = code;
        msg.arg2 = type;
        handler.sendMessage(msg);
    }

    /**
     * Caches a row's child views; it is stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    static final class ViewHolder {
        UserNameTextView username;
        TextView tvResult;
        TextView tvTime;
        ImageView ivHead;
        ImageView ivTalkImg;
        TextView tvTalkContent;
        View line_view;
    }

    class TalkMessageAdapter extends BaseAdapter {
        LayoutInflater mLayoutInflater;
        Resources resources;
        FaceUtil faceUtil;
        FrameLayout.LayoutParams fParams;

        public TalkMessageAdapter() {
            mLayoutInflater = LayoutInflater.from(getActivity());
            resources = getResources();
            faceUtil = new FaceUtil(getActivity());
            fParams = new FrameLayout.LayoutParams(Commtool.dip2px(getActivity(), 60), Commtool.dip2px(getActivity(), 60));
        }

        @Override
        public int getCount() {
            // Reads the current messageVOs field, so the count follows whichever list the handler
            // last installed.
            return messageVOs.size();
        }

        @Override
        public Object getItem(int position) {
            // Item and id are both the plain position. The click and long-click listeners rely on
            // this to index messageVOs.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. Every field is set on each bind, including visibility and the
            // drawable, so stale values from an earlier row do not carry over.
            final NotificationIQ message = messageVOs.get(position);
            ViewHolder holder;
            if (convertView == null) {
                // 重新设置行布局
                convertView = mLayoutInflater.inflate(R.layout.list_item_message_photo, null);
                holder = new ViewHolder();
                holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_ll_usrimg);
                holder.username = (UserNameTextView) convertView.findViewById(R.id.tv_ll_usrname);
                holder.tvResult = (TextView) convertView.findViewById(R.id.tv_answer_result);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_ll_time);
                holder.ivTalkImg = (ImageView) convertView.findViewById(R.id.iv_ll_image);
                holder.tvTalkContent = (TextView) convertView.findViewById(R.id.tv_talk_content);
                holder.line_view = convertView.findViewById(R.id.line_view);
                convertView.setTag(holder);
            } else {
                // 重用已有实例
                holder = (ViewHolder) convertView.getTag();
            }
            // The body is parsed again on every bind, with the same defaults and silent failure as
            // the click listener.
            TalkNewInfo info = new TalkNewInfo();
            try {
                JSONObject jsonObject = new JSONObject(message.getBody());
                info.setContext(jsonObject.optString("content", ""));
                info.setId(jsonObject.optInt("dtId", 0));
                info.setLabelId(jsonObject.optInt("id", 0));
                info.setImgurls(jsonObject.optString("image", ""));
                info.setTitle(jsonObject.optString("refContent", ""));
                info.setCity(jsonObject.optString("type", ""));
            } catch (Exception e) {
            }
            Log.i("----", message.getVipCode() + "---");
            holder.username.setText(message.getFromUsername(), message.getVipCode(), message.getFromUid());
            // A null send time shows an empty string instead of being formatted.
            holder.tvTime.setText(message.getSendTime() == null ? "" : Commtool.getDaysBetween3(message.getSendTime()));
            setImageHead(message.getHead(), holder.ivHead);
            // Types 72 and 70 get the praise icon and 77 gets the gift icon. Any other type clears
            // the drawable so that a recycled row loses its old icon.
            if ("72".equals(info.getCity()) || "70".equals(info.getCity())) {// 点赞图标
                holder.tvResult.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_talk_praise_small, 0, 0, 0);
            } else if ("77".equals(info.getCity())) {
                holder.tvResult.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_talk_gift, 0, 0, 0);
            } else {
                holder.tvResult.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // A non-empty image URL shows the picture and hides the text. Otherwise refContent is
            // shown as text.
            if (!StringUtils.isEmpty(info.getImgurls())) {// imgUrl
                holder.ivTalkImg.setVisibility(View.VISIBLE);
                holder.tvTalkContent.setVisibility(View.GONE);
                setTalkImage(info.getImgurls(), holder.ivTalkImg);
            } else {// 文字
                holder.ivTalkImg.setVisibility(View.GONE);
                holder.tvTalkContent.setVisibility(View.VISIBLE);
                holder.tvTalkContent.setText(info.getTitle());
            }
            holder.tvResult.setText(info.getContext());
            // The listener is rebound on each bind so that it captures this row's message instead
            // of one from a recycled row.
            holder.ivHead.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A sender uid of "0" or an empty one opens nothing. The current user's uid
                    // opens the self profile; any other opens the other-user profile.
                    if (!"0".equals(message.getFromUid()) && !StringUtils.isEmpty(message.getFromUid())) {
                        if (message.getFromUid().equals(mSelfUid)) {
                            Intent intent = new Intent(getActivity(), UserInfoSelfActivity.class);
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUid(message.getFromUid());
                            intent.putExtra("userInfo", userInfo);
                            startActivity(intent);

                        } else {
                            Intent intent = new Intent(getActivity(), UserInfoOtherActivity.class);
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUid(message.getFromUid());
                            intent.putExtra("userInfo", userInfo);
                            startActivity(intent);
                        }
                    }

                }
            });
            return convertView;
        }

        /**
         * Loads the avatar cropped to a circle, showing the default avatar until it arrives and
         * caching both source and result on disk.
         */
        private void setImageHead(String data, ImageView ivPhoto) {
            // 圆形头像
            Glide.with(XiehouApplication.getInstance())
                    .load(data)
                    .transform(new CircleTransform(getActivity()))
                    .placeholder(R.drawable.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivPhoto);
        }

        /**
         * Loads the talk image without a fade, so recycled rows do not animate. A default image
         * shows while it loads.
         */
        private void setTalkImage(String data, ImageView ivPhoto) {
            Glide.with(XiehouApplication.getInstance())
                    .load(data)
                    .placeholder(R.drawable.img_default)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivPhoto);
        }

    }
}
