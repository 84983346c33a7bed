/*
 * Declares a receiver type that passes the Context and IBroadcastReceiveListener it is built with
 * to its base class, and otherwise serves as a second table of action strings. Most constants
 * repeat, name for name and value for value, fields in BroadcastActionConfig, so an Intent sent
 * with either copy matches a filter built from the other. A few, such as ACTION_NEAR_FILTER,
 * ACTION_MARRYED_FINISH, ACTION_GUESS_ANI_CLOSE, ACTION_PUBLISH_NEW_TALK and ACTION_LEVEL_UPGRADE,
 * have no counterpart there. Every field is a final String initialized with a literal, so the
 * compiler copies its value into each class that reads it, and changing a value here means
 * recompiling those callers too.
 */
package os.xiehou360.im.mei.broadcast;

import android.content.Context;

/**
 * The constructor is the only behaviour this class adds over BaseReceiver; its constants are
 * static and can be read without an instance. When adding an action that also exists in
 * BroadcastActionConfig, copy the value exactly, because receivers compare the whole action
 * string.
 */
public class FriendListReceiver extends BaseReceiver {

    /**
     * 更新Tab标签红点
     */
    public static final String ACTION_UNREAD = "com.xiehou.action.unread";

    /**
     * Tab切换
     */
    public static final String ACTION_TAB = "com.xiehou.action.tab";

    /**
     * 关闭activity
     */
    public static final String ACTION_ACTIVITY_FINISH = "com.xiehou.action.finish";

    /**
     * 通知activity签到成功
     */
    public static final String ACTION_SIGN = "com.xiehou.action.signin";

    /**
     * 修改备注后通知消息列表、私聊更新备注
     */
    public static final String ACTION_CHANGE_REMARK = "com.xiehou.action.change_remark";

    /**
     * 修改基本资料后通知
     */
    public static final String ACTION_CHANGE_BASICINFO = "com.xiehou.action_change_basicinfo";

    /**
     * 修改头像后通知消息列表、私聊更新头像
     */
    public static final String ACTION_CHANGE_HEAD = "com.xiehou.action.changehead";

    /**
     * 新增关注
     */
    public static final String ACTION_ADD_FRIEND = "com.xiehou.action.friendlist.addconcerns";

    /**
     * 删除关注
     */
    public static final String ACTION_DELETE_FRIEND = "com.xiehou.action.friendlist.deleteconcerns";

    /**
     * 新增粉丝
     */
    public static final String ACTION_ADD_FANS = "com.xiehou.action.friendlist.addfans";

    /**
     * 删除粉丝
     */
    public static final String ACTION_DELETE_FANS = "com.xiehou.action.friendlist.deletefans";

    /**
     * 显示粉丝页面
     */
    public static final String ACTION_SHOW_FANS = "com.xiehou.action.friendlist.showfans";

    /**
     * 照片数量改变通知
     */
    public static final String ACTION_PHOTO_COUNT = "com.xiehou.action.photocount";

    /**
     * 附近筛选
     */
    public static final String ACTION_NEAR_FILTER = "com.xiehou.near.filter";

    /**
     * 修改魅力等级财富等级通知
     */
    public static final String ACTION_CHANGE_CHARM_RICH = "com.xiehou.action.change_charm_rich";

    /**
     * 修改壁纸通知
     */
    public static final String ACTION_CHANGE_WALLPAPER = "com.xiehou.action.change_wallpaper";

    /**
     * 修改点赞通知
     */
    public static final String ACTION_CHANGE_PRAISE = "com.xiehou.action.change_praise";

    /**
     * 修改礼物数量通知
     */
    public static final String ACTION_CHANGE_GIFT = "com.xiehou.action.change_gift";

    /**
     * 通知更新恋爱神器
     */
    public static final String ACTION_MORA_DATA = "com.xiehou.action.mora_data";

    /**
     * 通知更新恋爱神器
     */
    public static final String ACTION_MORA_MESSAGE_CHANGE = "com.xiehou.action.mora_message_change";

    /**
     * 通知更改动态页面
     */
    public static final String ACTION_DASHEN_PUBLISH = "com.xiehou.action.dashen_publish";

    /**
     * 通知更新任务列表
     */
    public static final String ACTION_TASK_CHANGE = "com.xiehou.action.task_change";

    /**
     * 聊聊消息界面发表成功后，用于刷新数据
     */
    public static final String ACTION_TALK_FRESH = "com.xiehou.action.talk_fresh";

    /**
     * 聊聊消息分享到其他平台成功后
     */
    public static final String ACTION_TALK_SHARE = "com.xiehou.action.talk_share";

    /**
     * 未读数更改
     */
    public static final String ACTION_TALK_UNREAD_COUNT = "com.xiehou.talk.unread_count";

    /**
     * 分享成功后
     */
    public static final String ACTION_SHARE_WECHAT_FINISH = "com.xiehou.share.wechat_finish";

    /**
     * 聊聊时的个人信息数据改变
     */
    public static final String ACTION_PERSONAL_TALK_CHANGE = "com.xiehou.action.personal_talk_change";

    /**
     * 心跳连接成功后发送的消息广播
     */
    public static final String ACTION_HEART_BEAT_MESSAGE = "com.xiehou.action.heartbeat_message";

    /**
     * 显示动画
     */
    public static final String ACTION_BROADCAST_SHOW_ANIMATION = "com.xiehou.broadcast.show_animation";

    /**
     * 发送夫妻会社的礼物
     */
    public static final String ACTION_MARRY_GIFT = "com.xiehou.action.send.marrygift";

    /**
     * 关闭夫妻会社婚礼爱情誓言
     */
    public static final String ACTION_MARRYED_FINISH = "com.xiehou.action.marryMarried.finish";

    /**
     * 关闭送礼物界面
     */
    public static final String ACTION_MARRYENGAGEMENT_FINISH = "com.xiehou.action.marryEngagement.finish";
    /**
     * 拜师关闭新分页
     */
    public static final String ACTION_DELETE_DISCIPLE = "com.xiehou.action.delete_disciple";

    /**
     * 成功后根据这个更新收藏列表
     */
    public static final String ACTION_DELETE_LOVE_DIARY = "com.xiehou.action.delete_love_diary";

    /**
     * 夫妻会社 更新数据
     */
    public static final String ACTION_RELATION_FRESH_DATA = "com.xiehou.action.relation_fresh";

    /**
     * 个人信息关注变更改变发表问题背景
     */
    public static final String ACTION_MAILLIST_ADD_CONCER = "com.xiehou.maillist.add.concer";

    /**
     * 更新私信界面未读数据
     */
    public static final String ACTION_DYNAMIC_UNREAD = "com.xiehou.action.dynamic_unread";
    /**
     * 发送夫妻会社的表白信
     */
    public static final String ACTION_SEND_LOVEDECLARATION = "com.xiehou.action.send.lovedeclaration";
    /**
     * Same value as BroadcastActionConfig.ACTION_SEND_LOVEDIARY; keep the two equal, or broadcasts
     * sent under one name miss filters built from the other.
     */
    public static final String ACTION_SEND_LOVEDIARY = "com.xiehou.action.send.lovediary";
    /**
     * Matches BroadcastActionConfig.ACTION_SEND_BLESS, including the "blessing" ending that
     * differs from the field name.
     */
    public static final String ACTION_SEND_BLESS = "com.xiehou.action.send.blessing";
    /**
     * Equal to BroadcastActionConfig.ACTION_DELETE_BLESS and distinct from the send action above,
     * so both must be registered to see additions and removals.
     */
    public static final String ACTION_DELETE_BLESS = "com.xiehou.action.delete.blessing";
    /**
     * Equal to the config copy, including the capital C; matching is case-sensitive, so both
     * copies must keep that spelling.
     */
    public static final String ACTION_SEND_MARRYCOMMENT = "com.xiehou.action.send.marryComment";

    /**
     * 发送夫妻会社的收到多个礼物
     */
    public static final String ACTION_MARRY_ADD_GIFT = "com.xiehou.action.marry.add_gift";
    /**
     * 改变夫妻会社婚礼爱情誓言
     */
    public static final String ACTION_MARRY_BACKGROUND_CHANGE = "com.xiehou.action.marryMarried.background_change";

    /**
     * 关闭松动动画界面
     */
    public static final String ACTION_GUESS_ANI_CLOSE = "com.xiehou.guess_ani_close";
    /**
     * 改变排行页面自己的数据
     */
    public static final String ACTION_RANK_PERSONALINFO = "com.xiehou.action.rank_personalinfo";
    /**
     * 聊聊个人信息关注状态改变后重新加载数据
     */
    public static final String ACTION_PUBLISH_NEW_TALK = "com.xiehou.publish_new_talk";

    /**
     * 发表等级升级成功
     */
    public static final String ACTION_LEVEL_UPGRADE = "com.xiehou.action.level_upgrade";

    /**
     * 夫妻会社(回执信息 更新列表)
     */
    public static final String ACTION_MARRY_ADD_CERTIFICATE = "com.xiehou.marry.add_certificate";

    /**
     * 夫妻会社恋爱日记刷新
     */
    public static final String ACTION_MARRY_LOVE_DIARY_FRESH = "com.xiehou.marry.love_diary_fresh";
    /**
     * 夫妻会社(回贺信息 更新列表)
     */
    public static final String ACTION_MARRY_ADD_LOVEINDENTIFY = "com.xiehou.marry.add_loveindentify";

    /**
     * 生命值设置成功后更改UI状态
     */
    public static final String ACTION_TREE_FERTILIZE_SELF = "com.xiehou.tree.fertilize_self";
    /**
     * TA的树生命值设置成功后更改UI状态
     */
    public static final String ACTION_TREE_FERTILIZE_OTHER = "com.xiehou.tree.fertilize_other";
    /**
     * 梦想值设置成功后更改UI状态
     */
    public static final String ACTION_TREE_REVIVE_SELF = "com.xiehou.tree.revive_self";
    /**
     * TA的树梦想值设置成功后更改UI状态
     */
    public static final String ACTION_TREE_BUY_HEALTH_SOLUTION_OTHER = "com.xiehou.tree.buy.healt_solution_other";
    /**
     * 道具礼物设置成功后更改UI状态
     */
    public static final String ACTION_TREE_UPGRADE = "com.xiehou.tree.upgrade";
    /**
     * TA的树礼物设置成功后更改UI状态
     */
    public static final String ACTION_TREE_BUY_HEALTH_SOLUTION = "com.xiehou.tree.buy.healt_solution";
    /**
     * 树屋留言板更新
     */
    public static final String ACTION_TREE_MESSAGE_RECORD = "com.xiehou.tree.message_record";
    /**
     * 爱情兑换
     */
    public static final String ACTION_TREE_EXCHANGE_LOVE = "com.xiehou.tree.exchange_love";
    /**
     * 成熟兑换
     */
    public static final String ACTION_TREE_EXCHANGE_FRUIT = "com.xiehou.tree.exchange_fruit";
    /**
     * 关闭树屋界面
     */
    public static final String ACTION_TREE_FINISH = "com.xiehou.tree.finish";
    /**
     * 获取树的信息
     */
    public static final String ACTION_TREE_GET_TREEINFO = "com.xiehou.tree.get_treeinfo";
    /**
     * 关闭树列表界面
     */
    public static final String ACTION_TREE_LIST_FINISH = "com.xiehou.tree.list.finish";

    /**
     * Takes the Context and the listener whose onReceive accepts an Intent; both go straight to
     * BaseReceiver, and nothing is stored or checked in this class.
     */
    public FriendListReceiver(Context context, IBroadcastReceiveListener broadcastReceiveListener) {
        // Java requires this call to be the first statement of the constructor, and it is the only
        // work the constructor does.
        super(context, broadcastReceiveListener);
    }

}
