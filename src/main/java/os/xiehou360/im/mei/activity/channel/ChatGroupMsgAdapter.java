/*
 * Binds a list of group chat messages to list rows, drawing each one as a centred notice, an
 * incoming bubble with avatar, name and owner badge, or an outgoing bubble with a send state.
 * getView first sorts each message into a dection value (2 notice, 1 own, 0 other) and reuses a
 * recycled row only when its holder was built for that same value. It then hides every optional
 * content view and shows and fills only those the message type needs. Every click, long click and
 * dialog request goes back to the owning ChatGroupMsgActivity, which also supplies the screen
 * width behind the sizes computed once in the constructor. Text and gift rows share
 * setHtmlTextview, which parses HTML and swaps each link for a MyURLSpan.
 */
package os.xiehou360.im.mei.activity.channel;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.ChatGroupMessageInfo;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.InputStream;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.MyURLSpan;
import os.xiehou360.im.mei.gifview.GifView;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceFileUtil;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.utils.ImageLoaderGif;
import os.xiehou360.im.mei.widget.MaskImage;
import os.xiehou360.im.mei.widget.MyUploadImageViewChatGroup;
import os.xiehou360.im.mei.widget.UserNameTextView;

import pl.droidsonroids.gif.GifImageView;

/**
 * Keeps the message list by reference, with no copy, and reads it on every getCount and getView
 * call, so edits to that list show once the list view asks for rows again.
 */
public class ChatGroupMsgAdapter extends BaseAdapter {
    /**
     * Owning screen: supplies screenWidth and receives every click, long click and dialog request
     * raised from a row.
     */
    private ChatGroupMsgActivity chatGroupMainActivity;
    private List<ChatGroupMessageInfo> chatGroupMessageInfos;
    private LayoutInflater mLayoutInflater;
    private ImageLoader imageLoader;
    private FaceUtil faceUtil;
    /**
     * Current user's id, compared with each message's uid to decide whether a row is drawn as
     * outgoing.
     */
    private String uid;
    private FaceFileUtil faceFileUtil;
    /**
     * True on API level 21 and up, where animated faces use GifView instead of the GifImageView
     * loader.
     */
    private boolean version_five_up;
    private ImageLoaderGif imageLoaderGif;
    private int maxWidth;
    private int voice_min_width;
    private int voice_height;
    private int voice_ex_width;
    private int voice_ex_width_from;

    public ChatGroupMsgAdapter(
        ChatGroupMsgActivity chatGroupMainActivity,
        List<ChatGroupMessageInfo> chatGroupMessageInfos, String uid) {
        super();
        this.chatGroupMainActivity = chatGroupMainActivity;
        this.chatGroupMessageInfos = chatGroupMessageInfos;
        this.faceUtil = new FaceUtil(this.chatGroupMainActivity);
        this.imageLoader = ImageLoader.getInstance(chatGroupMainActivity);
        this.mLayoutInflater = LayoutInflater.from(chatGroupMainActivity);
        this.uid = uid;
        // The face cache is keyed by the Uid stored in shared preferences, not by the uid
        // argument, so the two values are read independently.
        this.faceFileUtil = new FaceFileUtil(SharedPreEditor
            .getUserInfo(chatGroupMainActivity, "Uid"));
        this.version_five_up = Build.VERSION.SDK_INT >= 21;
        this.imageLoaderGif = ImageLoaderGif.getInstance(chatGroupMainActivity);
        // Widest a picture may grow, screen width minus 120 dp. It is handed to whichever picture
        // view the inflated layout holds.
        this.maxWidth = chatGroupMainActivity.screenWidth - Commtool.dip2px(chatGroupMainActivity, 120);
        // Voice bubbles are at least voice_min_width wide and voice_height tall, and grow by up to
        // an extra width that differs for incoming and outgoing rows.
        this.voice_min_width = Commtool.dip2px(chatGroupMainActivity, 60);
        this.voice_height = Commtool.dip2px(chatGroupMainActivity, 40);
        // Example: on a 1080 px screen where dip2px gives 180, 606 and 552 for 60, 202 and 184 dp,
        // the outgoing extra is 1080-606-180 = 294 and the incoming extra is 1080-552-180 = 348.
        this.voice_ex_width =
            chatGroupMainActivity.screenWidth - Commtool.dip2px(chatGroupMainActivity, 202) - voice_min_width;
        this.voice_ex_width_from =
            chatGroupMainActivity.screenWidth - Commtool.dip2px(chatGroupMainActivity, 184) - voice_min_width;
        // A negative outgoing extra on a narrow screen is floored to zero, so own voice bubbles
        // never get narrower than voice_min_width.
        if (voice_ex_width < 0) {
            voice_ex_width = 0;
        }
    }

    /**
     * Returns the same list object the adapter reads from, not a copy.
     */
    public List<ChatGroupMessageInfo> getChatGroupMessageInfos() {
        return chatGroupMessageInfos;
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged itself.
     */
    public void setChatGroupMessageInfos(List<ChatGroupMessageInfo> chatGroupMessageInfos) {
        this.chatGroupMessageInfos = chatGroupMessageInfos;
    }

    @Override
    public int getCount() {
        // The row count is the list size, so the list must be non-null whenever the list view
        // asks.
        return chatGroupMessageInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shows the send state of an own message: a spinner while sending, or a tappable failure icon.
     * getView hides both views before the call, so any other state leaves them hidden.
     */
    public void setMessageState(final ImageView state_tv, final int position,
        final ChatGroupMessageInfo chatGroupMessageInfo, ProgressBar progressBar) {
        int state = chatGroupMessageInfo.getState();
        // Only own messages (dection 1) have a send state. Incoming rows, or a call with no icon
        // view, change nothing.
        if (chatGroupMessageInfo.getDection() == 1 && state_tv != null) {
            // State 1 means sending and state 3 means failed. Any other value leaves the views as
            // getView reset them.
            if (state == 1 || state == 3) {
                // Clears a resend listener a recycled row may still hold before deciding what to
                // show.
                state_tv.setOnClickListener(null);
                if (state == 1) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // Failed: the icon becomes visible and a tap opens the copy/resend dialog with
                    // true as the last argument. The text long press passes false.
                    state_tv.setVisibility(View.VISIBLE);
                    state_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chatGroupMainActivity.showCopyResendDialog(position, chatGroupMessageInfo, true);
                        }
                    });
                }
            }
        }
    }

    // type 消息类型 1: 文字 2 : 位置 ; 3 : 声音 4: 图片；5: 带链接文字 6: 表情 7: 通知 10: 礼物 11: 红包
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each row is rebuilt in full on every call: classify, reuse or inflate the layout, set
        // the time and new marker, then branch on type. Every branch returns early.
        final ChatGroupMessageInfo chatGroupMessageInfo = chatGroupMessageInfos.get(position);
        // Notices get dection 2 whatever their uid. For any other message equals is called on
        // getUid, so that uid must be non-null. The value is written back into the message, where
        // setMessageState and the branches below read it.
        if (chatGroupMessageInfo.getType() == 7) {
            chatGroupMessageInfo.setDection(2);
        }
        else if (chatGroupMessageInfo.getUid().equals(uid)) {
            chatGroupMessageInfo.setDection(1);
        }
        else {
            chatGroupMessageInfo.setDection(0);
        }

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
        }
        else {
            // A recycled row is kept only when its holder was built for the same dection.
            // Otherwise a fresh holder with flag -1 forces a new inflate below, because the three
            // layouts hold different child views.
            holder = (ViewHolder) convertView.getTag();
            if (holder.flag != chatGroupMessageInfo.getDection()) {// 类型不一样 重新初始化
                holder = new ViewHolder();
            }
        }

        // 初始化布局
        if (holder.flag == -1) {
            // The layout is inflated with a null parent. The notice layout needs only its tag text
            // view plus the three common views set further down.
            if (chatGroupMessageInfo.getDection() == 2) {
                holder.flag = 2;
                convertView =
                    mLayoutInflater.inflate(R.layout.listitem_channel_chatgroup_system,
                        null);
                holder.msg_tag_tv = (TextView) convertView.findViewById(R.id.msg_tag_tv);
            }
            else {
                if (chatGroupMessageInfo.getDection() == 0) {
                    holder.flag = 0;
                    convertView =
                        mLayoutInflater.inflate(R.layout.listitem_channel_chatgroup_from,
                            null);
                    // Only the incoming layout has msg_img and only the outgoing one has
                    // msg_upload_img. The other field stays null, so later code checks before
                    // touching it.
                    holder.msg_img = (MaskImage) convertView.findViewById(R.id.msg_img);
                    holder.msg_img.setMax_width(maxWidth);
                }
                else {
                    holder.flag = 1;
                    convertView =
                        mLayoutInflater.inflate(R.layout.listitem_channel_chatgroup_to,
                            null);
                    holder.msg_upload_img =
                        (MyUploadImageViewChatGroup) convertView.findViewById(R.id.msg_upload_img);
                    holder.msg_upload_img.mImageView.setMax_width(maxWidth);
                }
                // The remaining bubble views are found the same way in both the incoming and
                // outgoing layouts.
                holder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
                holder.state_img = (ImageView) convertView.findViewById(R.id.state_img);
                holder.head_image = (ImageView) convertView.findViewById(R.id.head_image);
                holder.username_tv = (UserNameTextView) convertView.findViewById(R.id.username_tv);
                holder.owner_img = (ImageView) convertView.findViewById(R.id.owner_img);
                holder.msg_text_tv = (TextView) convertView.findViewById(R.id.msg_text_tv);
                holder.msg_gift_ll = (LinearLayout) convertView.findViewById(R.id.msg_gift_ll);
                holder.msg_gift_tv = (TextView) convertView.findViewById(R.id.msg_gift_tv);
                holder.msg_gift_img = (ImageView) convertView.findViewById(R.id.msg_gift_img);
                holder.msg_bribery_money_ll =
                    (LinearLayout) convertView.findViewById(R.id.msg_bribery_money_ll);
                holder.msg_bribery_money_tv =
                    (TextView) convertView.findViewById(R.id.msg_bribery_money_tv);
                holder.pic_rl = (RelativeLayout) convertView.findViewById(R.id.pic_rl);
                holder.msg_location_img = (MaskImage) convertView.findViewById(R.id.msg_location_img);
                holder.img_face = (GifImageView) convertView.findViewById(R.id.img_face);
                holder.gif_face = (GifView) convertView.findViewById(R.id.gif_face);
                holder.gif_face_fl = (FrameLayout) convertView.findViewById(R.id.gif_face_fl);
                holder.msg_voice_box_ll =
                    (LinearLayout) convertView.findViewById(R.id.msg_voice_box_ll);
                holder.msg_voice_ll = (LinearLayout) convertView.findViewById(R.id.msg_voice_ll);
                holder.msg_voice_time_tv =
                    (TextView) convertView.findViewById(R.id.msg_voice_time_tv);
                holder.msg_voice_playing_img =
                    (ImageView) convertView.findViewById(R.id.msg_voice_playing_img);
                holder.voic_msg_unread_img =
                    (ImageView) convertView.findViewById(R.id.voic_msg_unread_img);
            }
            // These three views are looked up for all three layouts, notices included, because the
            // code after this block uses them for every row.
            holder.top_view = convertView.findViewById(R.id.top_view);
            holder.msg_time_tv = (TextView) convertView.findViewById(R.id.msg_time_tv);
            holder.new_ll = (LinearLayout) convertView.findViewById(R.id.new_ll);
            // The holder rides on the row's tag, which is how the reuse check above finds it on
            // later calls.
            convertView.setTag(holder);
        }

        // 顶部线条和时间控制
        holder.top_view.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // Position 0 always shows a time. A later row shows one only when Commtool.checkSendTime
        // returns true for its time and the previous message's time. Otherwise the stamp is
        // hidden, so a recycled row drops an old time.
        if (position == 0
            || Commtool.checkSendTime(chatGroupMessageInfo.getTime(),
                chatGroupMessageInfos.get(position - 1).getTime())) {
            holder.msg_time_tv.setVisibility(View.VISIBLE);
            holder.msg_time_tv.setText(Commtool.formatDateDiary(chatGroupMessageInfo.getTime()));
        }
        else {
            holder.msg_time_tv.setVisibility(View.GONE);
        }

        // 新消息标志控制
        holder.new_ll.setVisibility(chatGroupMessageInfo.getNewTag() > 0 ? View.VISIBLE
            : View.GONE);

        // 通知消息内容控制
        if (chatGroupMessageInfo.getDection() == 2) {
            // Notice content is passed through Commtool.calcuteUser with the current uid and then
            // parsed as HTML. Empty content falls back to a fixed label.
            if (Commtool.stringValid(chatGroupMessageInfo.getContent())) {
                holder.msg_tag_tv.setText(Html.fromHtml(Commtool.calcuteUser(
                    chatGroupMessageInfo.getContent(), uid)));
            }
            else {
                holder.msg_tag_tv.setText("系统通知");
            }
            // Notice rows stop here because the notice layout has none of the bubble views touched
            // below.
            return convertView;
        }
        else {
            // UI 默认隐藏
            holder.progressbar.setVisibility(View.GONE);
            holder.state_img.setVisibility(View.GONE);
            holder.msg_voice_time_tv.setVisibility(View.GONE);
            holder.msg_text_tv.setVisibility(View.GONE);
            holder.voic_msg_unread_img.setVisibility(View.GONE);
            holder.msg_gift_ll.setVisibility(View.GONE);
            holder.pic_rl.setVisibility(View.GONE);
            holder.msg_bribery_money_ll.setVisibility(View.GONE);
            holder.gif_face_fl.setVisibility(View.GONE);
            holder.img_face.setVisibility(View.GONE);
            holder.msg_voice_ll.setVisibility(View.GONE);
            holder.msg_location_img.setVisibility(View.GONE);
            // 消息发送失败状态处理
            setMessageState(holder.state_img, position, chatGroupMessageInfo, holder.progressbar);
            // 头部图片处理
            imageLoader.download(
                chatGroupMessageInfo.getHead(),
                holder.head_image,
                R.drawable.commhead);
            // Avatar listeners are cleared and set again only for incoming rows, so own avatars
            // never respond to taps or long presses.
            holder.head_image.setOnClickListener(null);
            holder.head_image.setOnLongClickListener(null);
            // Only incoming rows fill the sender name, VIP level and owner badge, which shows when
            // getSign is above zero.
            if (chatGroupMessageInfo.getDection() == 0) {
                // 用户昵称处理
                holder.username_tv.setText(
                    chatGroupMessageInfo.getName(),
                    chatGroupMessageInfo.getVipLevel(),
                    "0");
                // 机主徽章处理
                holder.owner_img
                    .setVisibility(chatGroupMessageInfo.getSign() > 0 ? View.VISIBLE : View.GONE);
                // 添加头像点击事件
                holder.head_image.setOnClickListener(getCommClick(chatGroupMessageInfo, -1));
                // A long press on an incoming avatar returns true and is consumed, so it does not
                // also fire the tap set just above.
                holder.head_image.setOnLongClickListener(new android.view.View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        chatGroupMainActivity.headLongOperation(chatGroupMessageInfo);
                        return true;
                    }
                });
            }
            // Types 1 and 5 share the text view. The long press opens the copy/resend dialog with
            // false as the last argument.
            if (chatGroupMessageInfo.getType() == 1 || chatGroupMessageInfo.getType() == 5) {
                holder.msg_text_tv.setVisibility(View.VISIBLE);
                holder.msg_text_tv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        chatGroupMainActivity.showCopyResendDialog(
                            position,
                            chatGroupMessageInfo,
                            false);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
                // 文字 和 带链接文字
                if (chatGroupMessageInfo.getType() == 5) {
                    // Type 5 content is parsed as HTML as it stands, so its anchors become
                    // MyURLSpan links.
                    setHtmlTextview(holder.msg_text_tv, chatGroupMessageInfo.getContent());
                }
                else {
                    // Plain text is HTML-escaped first, so markup typed by a user shows literally
                    // while setHtmlTextview still adds smiley spans. Null content becomes an empty
                    // string.
                    setHtmlTextview(holder.msg_text_tv, TextUtils.htmlEncode(
                        chatGroupMessageInfo.getContent() == null ? "" : chatGroupMessageInfo.getContent()));
                }
                return convertView;
            }
            else if (chatGroupMessageInfo.getType() == 6) {
                // 如果存在gif显示 不显示文字
                if (Commtool.stringValid(chatGroupMessageInfo.getGifUrl())) {
                    // A face with a GIF URL shows as an image and hides the text.
                    holder.gif_face_fl.setVisibility(View.VISIBLE);
                    // Only URLs ending in gif are animated. Any other URL is shown as a still
                    // bitmap further down.
                    if (chatGroupMessageInfo.getGifUrl().endsWith("gif")) {
                        if (version_five_up) {
                            holder.img_face.setVisibility(View.GONE);
                            holder.gif_face.setVisibility(View.VISIBLE);
                            // The movie is reloaded only when the URL differs from the one the
                            // GifView already holds, so rebinding the same row while scrolling
                            // does not restart it.
                            if (holder.gif_face.getUrl() == null
                                || !holder.gif_face.getUrl().equals(chatGroupMessageInfo.getGifUrl())) {
                                holder.gif_face.setUrl(chatGroupMessageInfo.getGifUrl());
                                // Sources are tried in order: the face file cache, then the image
                                // loader's file cache, then a network load.
                                InputStream movieStream =
                                    faceFileUtil.getFileCashInputStream(chatGroupMessageInfo.getGifUrl());
                                if (movieStream != null) {
                                    holder.gif_face.setMovieResource(movieStream);
                                }
                                else {
                                    movieStream =
                                        imageLoader.getFileCashInputStream(chatGroupMessageInfo.getGifUrl());
                                    if (movieStream != null) {
                                        holder.gif_face.setMovieResource(movieStream);
                                    }
                                    else {
                                        // With no cached file, a load starts only when one is not
                                        // already running on this view.
                                        if (!holder.gif_face.isRun()) {
                                            holder.gif_face.loadImage(imageLoader);
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // Below API 21 the GifImageView path is used. ImageLoaderGif downloads
                            // it with the default head drawable as placeholder.
                            holder.img_face.setVisibility(View.VISIBLE);
                            holder.gif_face.setVisibility(View.GONE);
                            imageLoaderGif.download(
                                chatGroupMessageInfo.getGifUrl(),
                                holder.img_face,
                                R.drawable.commhead);
                        }
                    }
                    else {
                        holder.img_face.setVisibility(View.VISIBLE);
                        holder.gif_face_fl.setVisibility(View.GONE);
                        // Still face: the face file cache is tried first and the network loader
                        // only on a miss, with img_default shown while loading.
                        Bitmap bmp = faceFileUtil.getFileCash(chatGroupMessageInfo.getGifUrl());
                        if (bmp != null) {
                            holder.img_face.setImageBitmap(bmp);
                        }
                        else {
                            imageLoader.download(chatGroupMessageInfo.getGifUrl(),
                                holder.img_face, R.drawable.img_default);
                        }
                    }
                }
                else {
                    // With no face URL the content is plain text whose smiley codes become spans.
                    // No HTML parsing happens here.
                    holder.msg_text_tv.setVisibility(View.VISIBLE);
                    holder.msg_text_tv.setText(faceUtil.addSmileySpans(chatGroupMessageInfo
                        .getContent() == null ? "" : chatGroupMessageInfo.getContent()));
                }
                return convertView;
            }
            else if (chatGroupMessageInfo.getType() == 11) {
                // Red packet row: the content is shown as its label, and a tap goes to itemClick
                // with the row position.
                holder.msg_bribery_money_ll.setVisibility(View.VISIBLE);
                holder.msg_bribery_money_ll
                    .setOnClickListener(getCommClick(chatGroupMessageInfo, position));
                holder.msg_bribery_money_tv.setText(chatGroupMessageInfo.getContent() == null ? ""
                    : chatGroupMessageInfo.getContent());
                return convertView;
            }
            else if (chatGroupMessageInfo.getType() == 10) {
                holder.msg_gift_ll.setVisibility(View.VISIBLE);
                // The gift object comes from getGiftInfo. With no gift info the row shows an
                // empty gift box.
                GiftInfo giftInfo = chatGroupMessageInfo.getGiftInfo();
                if (giftInfo != null) {
                    imageLoader.download(
                        giftInfo.getGiftImage(),
                        holder.msg_gift_img,
                        R.drawable.img_default);
                    // For a recipient id u1 named Tom the markup is 送给  <a
                    // href='u1'><u>Tom</u></a>. Both values are HTML-escaped, so quotes or angle
                    // brackets in a name cannot break the tag.
                    StringBuffer sBuffer = new StringBuffer();
                    sBuffer.append("送给  <a href='");
                    sBuffer.append(TextUtils.htmlEncode(
                        giftInfo.getToUid() == null ? "" : giftInfo.getToUid()));
                    sBuffer.append("'><u>");
                    sBuffer.append(TextUtils.htmlEncode(
                        giftInfo.getToUsername() == null ? "" : giftInfo
                            .getToUsername()));
                    sBuffer.append("</u></a>");
                    // setHtmlTextview replaces the anchor with a MyURLSpan on which
                    // setCanClick(false) has been called.
                    setHtmlTextview(holder.msg_gift_tv, sBuffer.toString());
                }
                return convertView;
            }
            else if (chatGroupMessageInfo.getType() == 4) {
                // Picture rows: a tap on the container or on the picture view goes to itemClick
                // with the row position.
                holder.pic_rl.setVisibility(View.VISIBLE);
                holder.pic_rl.setOnClickListener(getCommClick(chatGroupMessageInfo, position));
                if (chatGroupMessageInfo.getDection() == 0) {
                    // 加载新的聊天图片来源的图片
                    holder.msg_img.setVisibility(View.VISIBLE);
                    holder.msg_img.setOnClickListener(getCommClick(chatGroupMessageInfo, position));
                    // An invalid big image URL is replaced by an empty string, so img_default_big
                    // is the placeholder handed to the loader.
                    imageLoader
                        .download(
                            Commtool
                                .stringValid(chatGroupMessageInfo.getImageBig()) ? chatGroupMessageInfo
                                .getImageBig() : "", holder.msg_img,
                            R.drawable.img_default_big);
                }
                else {
                    holder.pic_rl.setVisibility(View.VISIBLE);
                    holder.msg_upload_img.setVisibility(View.VISIBLE);
                    holder.msg_upload_img.setOnClickListener(getCommClick(chatGroupMessageInfo,
                        position));
                    // 加载新的聊天图片目的地的图片
                    if (chatGroupMessageInfo.getPlaying() > 0) {
                        // 发送状态的图标隐藏
                        holder.state_img.setVisibility(View.GONE);
                        // For own pictures a positive playing value marks an upload in progress:
                        // the progress bar replaces the state icon.
                        holder.progressbar.setVisibility(View.VISIBLE);
                    }
                    else {
                        // Not uploading: the upload view's own progress is hidden, and the picture
                        // comes from a URL or a local path.
                        holder.msg_upload_img.hideProgress();
                        if (Commtool.stringValid(chatGroupMessageInfo.getImageBig())) {
                            // An http prefix means a remote URL. Any other non-empty value is read
                            // as a local file path.
                            if (chatGroupMessageInfo.getImageBig().startsWith("http")) {
                                imageLoader.download(
                                    chatGroupMessageInfo.getImageBig(),
                                    holder.msg_upload_img.mImageView,
                                    R.drawable.img_default_big);
                            }
                            else {
                                // The bitmap from fitSizeImg is only tested for null. The path
                                // itself is passed to setImagebitmap to show the picture.
                                Bitmap bmp = Commtool.fitSizeImg(chatGroupMessageInfo.getImageBig());
                                if (bmp != null) {
                                    holder.msg_upload_img.setImagebitmap(chatGroupMessageInfo
                                        .getImageBig());
                                }
                                else {
                                    holder.msg_upload_img.mImageView
                                        .setImageResource(R.drawable.img_default_big);
                                }
                            }
                        }
                        else {
                            // With no image reference at all the small default drawable is shown,
                            // not the big one.
                            holder.msg_upload_img.mImageView.setImageResource(R.drawable.img_default);
                        }
                    }
                }
                return convertView;
            }
            else if (chatGroupMessageInfo.getType() == 3) {
                // Voice rows: a tap on the bubble goes to itemClick, and the duration shows with
                // two apostrophes, so 12 gives 12''.
                holder.msg_voice_box_ll
                    .setOnClickListener(getCommClick(chatGroupMessageInfo, position));
                holder.msg_voice_time_tv.setText(chatGroupMessageInfo.getVoiceTime() + "''");
                holder.msg_voice_time_tv.setVisibility(View.VISIBLE);
                holder.msg_voice_ll.setVisibility(View.VISIBLE);
                android.widget.LinearLayout.LayoutParams layoutParam = null;
                // Width grows with duration: under 4 seconds it is the minimum, 60 or more adds
                // the full extra, and anything between scales linearly.
                if (chatGroupMessageInfo.getVoiceTime() < 4) {
                    layoutParam =
                        new android.widget.LinearLayout.LayoutParams(
                            voice_min_width,
                            voice_height);
                    layoutParam.gravity = Gravity.CENTER_VERTICAL;
                }
                else if (chatGroupMessageInfo.getVoiceTime() >= 60) {
                    // Example with the constructor's numbers: a 60-second own clip is 180+294 =
                    // 474 px wide, and an incoming one is 180+348 = 528 px.
                    int wid = voice_min_width;
                    wid =
                        wid
                            + (chatGroupMessageInfo.getDection() == 0 ? voice_ex_width_from
                                : voice_ex_width);
                    layoutParam =
                        new android.widget.LinearLayout.LayoutParams(wid, voice_height);
                    layoutParam.gravity = Gravity.CENTER_VERTICAL;
                }
                else {
                    int wid = voice_min_width;
                    int ext_wid =
                        (chatGroupMessageInfo.getDection() == 0 ? voice_ex_width_from
                            : voice_ex_width);
                    // Integer math, 3 to 60 seconds mapped onto 0 to the full extra. Example: 30
                    // seconds outgoing gives (30-3)*294/57 = 139, so the width is 180+139 = 319
                    // px.
                    ext_wid =
                        (chatGroupMessageInfo.getVoiceTime() - 3) * ext_wid / (60 - 3);
                    wid = wid + ext_wid;
                    layoutParam = new android.widget.LinearLayout.LayoutParams(wid, voice_height);
                }
                // This overrides any gravity set above: incoming bubbles are centred vertically on
                // the left, and own bubbles are also pushed right.
                layoutParam
                    .gravity = chatGroupMessageInfo.getDection() == 0 ? Gravity.CENTER_VERTICAL
                    : (Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                holder.msg_voice_box_ll.setLayoutParams(layoutParam);

                // Own voice rows never show the unread dot. The upload flag, not playing, drives
                // the spinner here.
                if (chatGroupMessageInfo.getDection() == 1) {
                    holder.voic_msg_unread_img.setVisibility(View.GONE);
                    if (chatGroupMessageInfo.getUploading() > 0) {
                        holder.progressbar.setVisibility(View.VISIBLE);
                    }
                    if (chatGroupMessageInfo.getPlaying() == 0) {
                        holder.msg_voice_playing_img
                            .setBackgroundResource(R.drawable.ic_voice_playing_blue4);
                    }
                    else if (chatGroupMessageInfo.getPlaying() == 1) {
                        holder.msg_voice_playing_img
                            .setBackgroundResource(R.drawable.ic_voice_playing_blue);
                        // The background is cast to AnimationDrawable, so ic_voice_playing_blue
                        // must be an animation drawable. Stopping before starting rewinds it, so a
                        // rebound row plays from the first frame.
                        AnimationDrawable anim =
                            (AnimationDrawable) holder.msg_voice_playing_img.getBackground();
                        anim.stop();
                        anim.start();
                    }
                }
                else {
                    // The unread dot on incoming clips shows when getHasPlay returns 1. A playing
                    // value other than 0 or 1 leaves the icon background as the recycled row had
                    // it.
                    holder.voic_msg_unread_img.setVisibility(chatGroupMessageInfo.getHasPlay() == 1
                        ? View.VISIBLE : View.GONE);
                    if (chatGroupMessageInfo.getPlaying() == 0) {
                        holder.msg_voice_playing_img
                            .setBackgroundResource(R.drawable.ic_voice_playing_grey4);
                    }
                    else if (chatGroupMessageInfo.getPlaying() == 1) {
                        holder.msg_voice_playing_img
                            .setBackgroundResource(R.drawable.ic_voice_playing_grey);
                        // Same rewind-and-restart as the blue animation, using the grey icon set
                        // for incoming clips.
                        AnimationDrawable anim =
                            (AnimationDrawable) holder.msg_voice_playing_img.getBackground();
                        anim.stop();
                        anim.start();
                    }
                }
                return convertView;
            }
            else if (chatGroupMessageInfo.getType() == 2) {
                holder.pic_rl.setVisibility(View.VISIBLE);
                // The location view is put into its location mode, and a tap goes to itemClick
                // with the row position.
                holder.msg_location_img.setLocation(true);
                holder.msg_location_img.setOnClickListener(getCommClick(chatGroupMessageInfo,
                    position));
                holder.msg_location_img.setVisibility(View.VISIBLE);
                // Location rows share pic_rl with pictures, so whichever picture view this layout
                // has (see the inflate branch) is hidden.
                if (holder.msg_img != null) {
                    holder.msg_img.setVisibility(View.GONE);
                }
                if (holder.msg_upload_img != null) {
                    holder.msg_upload_img.setVisibility(View.GONE);
                }
                if (chatGroupMessageInfo.getDection() == 1) {
                    // A positive playing value on an own location means it is still sending, shown
                    // with the loading map icon.
                    if (chatGroupMessageInfo.getPlaying() > 0) {
                        // 发送状态的图标隐藏
                        holder.state_img.setVisibility(View.GONE);
                        holder.msg_location_img.setImageResourseLocation(chatGroupMainActivity,
                            R.drawable.img_chat_locaticon_loading_big);
                    }
                    else if (Commtool.stringValid(chatGroupMessageInfo.getLat())
                        && Commtool.stringValid(chatGroupMessageInfo.getLon())) {
                        // With both coordinates valid, the map image at the URL built by
                        // Commtool.getMapurl is downloaded.
                        imageLoader.download(
                            Commtool.getMapurl(chatGroupMessageInfo.getLat(),
                                chatGroupMessageInfo.getLon()),
                            holder.msg_location_img,
                            R.drawable.img_chat_locaticon_default_big);
                    }
                    else {
                        // Missing coordinates mark the message as failed (state 3), and
                        // setMessageState is called again so the resend icon appears on this same
                        // pass.
                        chatGroupMessageInfo.setState(3);
                        setMessageState(holder.state_img, position, chatGroupMessageInfo,
                            holder.progressbar);
                        holder.msg_location_img.setImageResourseLocation(chatGroupMainActivity,
                            R.drawable.img_chat_locaticon_loading_big);
                    }
                }
                else {
                    // Incoming locations download the map straight from whatever coordinates the
                    // message holds.
                    imageLoader.download(Commtool.getMapurl(chatGroupMessageInfo.getLat(),
                        chatGroupMessageInfo.getLon()), holder.msg_location_img,
                        R.drawable.img_chat_locaticon_default_big);
                }
                return convertView;
            }
            else {
                // Any other type, unknown ones included, falls back to the raw content as text,
                // with no HTML or smiley processing.
                holder.msg_text_tv.setVisibility(View.VISIBLE);
                holder.msg_text_tv.setText(chatGroupMessageInfo.getContent() == null ? ""
                    : chatGroupMessageInfo.getContent());
                return convertView;
            }
        }
    }

    /**
     * Every content click goes to itemClick with the message and a position. The avatar passes -1
     * in place of the row position.
     */
    private View.OnClickListener getCommClick(final ChatGroupMessageInfo chatGroupMessageInfo,
        final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatGroupMainActivity.itemClick(chatGroupMessageInfo, position);
            }
        };
    }

    /**
     * Caches one row's child views on the row's tag. flag is the dection the layout was inflated
     * for, or -1 before inflating, and views missing from that layout stay null.
     */
    static class ViewHolder {
        View top_view;
        TextView msg_time_tv;
        LinearLayout new_ll;
        int flag = -1;
        TextView msg_tag_tv;
        ProgressBar progressbar;
        ImageView state_img;
        ImageView head_image;
        UserNameTextView username_tv;
        ImageView owner_img;
        TextView msg_text_tv;
        LinearLayout msg_gift_ll;
        TextView msg_gift_tv;
        ImageView msg_gift_img;
        LinearLayout msg_bribery_money_ll;
        TextView msg_bribery_money_tv;
        RelativeLayout pic_rl;
        MaskImage msg_img;
        MaskImage msg_location_img;
        GifImageView img_face;
        GifView gif_face;
        FrameLayout gif_face_fl;
        MyUploadImageViewChatGroup msg_upload_img;
        LinearLayout msg_voice_box_ll;
        LinearLayout msg_voice_ll;
        TextView msg_voice_time_tv;
        ImageView msg_voice_playing_img;
        ImageView voic_msg_unread_img;
    }

    /**
     * Parses HTML into the view, rebuilds the text with each URLSpan replaced by a MyURLSpan over
     * the same range, then adds smiley spans.
     */
    public void setHtmlTextview(TextView textView, String content) {
        textView.setText(Html.fromHtml(content == null ? "" : content));
        // The movement method lets taps reach link spans in the text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        // The text is rewritten only when it is spannable. Otherwise the parsed HTML stays as set.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans removes every span from the copy, including underline or bold parsed from
            // the HTML. Only the link spans are added back.
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), chatGroupMainActivity);
                myURLSpan.setCanClick(false);
                // Start and end are read from the original spannable, because the cleared copy no
                // longer holds any spans.
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Smiley spans are added last, over the rebuilt text that holds only the new link
            // spans.
            textView.setText(faceUtil.addSmileySpans(style));
        }
    }

}
