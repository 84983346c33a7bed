/*
 * Stores per-user settings, the logged-in user's profile, app-wide flags, click counters, chat
 * channel details and serialized cache objects, using Android SharedPreferences and plain files.
 * No method keeps a file open. Each one opens its preference file by name on every call, so the
 * uid field at that moment decides which per-user file is used. The files uid + "_config", uid +
 * "_analysis" and the cache files follow the user, while "user", "_app" and "channel_" + id do
 * not. Every write ends in a synchronous commit whose result is ignored. The short methods near
 * the end only forward to the core readers and writers, so both sets of names hit the same keys.
 */
package os.xiehou360.im.mei.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.FaceUtil;

/**
 * 用户相关配置信息存储
 *
 */
public class UserconfigShareprefence implements Userconfig {
    /**
     * Used for every preference lookup and for the files directory; the long-based constructor
     * fills it with the application instance rather than a caller's context.
     */
    Context context;
    /**
     * Prefix of the per-user file names; if it is null, Java string concatenation produces names
     * starting with "null", such as "null_config", so calls still succeed and all use that one
     * file.
     */
    String uid;

    public UserconfigShareprefence(Context context) {
        this.context = context;
        // Read once here; a later login or logout does not change it, so callers either create a
        // new instance or call setUid.
        uid = SharedPreEditor.getUserInfo(context, "Uid");
    }

    /** 指定用户的配置(按uid存取)，如某用户的特殊设置 */
    public UserconfigShareprefence(long uid) {
        this.context = XiehouApplication.getInstance();
        // Example: 10086 becomes "10086", so settings land in "10086_config" and cache files start
        // with "10086_cache_".
        this.uid = String.valueOf(uid);
    }

    public String getUid() {
        return uid;
    }

    /**
     * Changing it retargets every later per-user call (_config, _analysis, cache files) at once,
     * since none of them hold an opened file.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 用来保存用户相关的各种配置信息
     */
    public void setConfig(String key, String value) {
        SharedPreferences config;
        // MODE_PRIVATE keeps the file to this app; the name is rebuilt here and in every sibling
        // method from the current uid.
        config = context.getSharedPreferences(uid + "_config", Context.MODE_PRIVATE);
        Editor edit = config.edit();
        edit.putString(key, value);
        // commit writes to disk on the calling thread before returning and applies the edit
        // atomically; its boolean result is dropped, so a failed write goes unnoticed by callers.
        edit.commit();
    }

    /**
     * Returns valuedefault when the key is absent; if the key holds a non-String value,
     * SharedPreferences throws ClassCastException instead.
     */
    public String getConfig(String key, String valuedefault) {
        SharedPreferences userconfig = context.getSharedPreferences(uid + "_config", Context.MODE_PRIVATE);
        return userconfig.getString(key, valuedefault);
    }

    public boolean getBooleanConfig(String key, boolean valuedefault) {
        SharedPreferences userconfig = context.getSharedPreferences(uid + "_config", Context.MODE_PRIVATE);
        return userconfig.getBoolean(key, valuedefault);
    }

    public int getIntConfig(String key, int valuedefault) {
        SharedPreferences userconfig = context.getSharedPreferences(uid + "_config", Context.MODE_PRIVATE);
        // A key written as a String, for example by putString(String, int), cannot be read here;
        // reader and writer must agree on the type.
        return userconfig.getInt(key, valuedefault);
    }

    public void setIntConfig(String key, int value) {
        SharedPreferences config;
        config = context.getSharedPreferences(uid + "_config", Context.MODE_PRIVATE);
        Editor edit = config.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public void setBooleanConfig(String key, boolean value) {
        SharedPreferences config;
        config = context.getSharedPreferences(uid + "_config", Context.MODE_PRIVATE);
        Editor edit = config.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Empties only the current uid's settings file; "user", "_app", the click file and the cache
     * files are untouched.
     */
    public void clearConfig() {
        SharedPreferences config;
        config = context.getSharedPreferences(uid + "_config", Context.MODE_PRIVATE);
        Editor edit = config.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Writes to the "user" file, which is not keyed by uid, so a value stored here stays in place
     * across account switches until it is overwritten.
     */
    public void setValue_string(String key, String value) {
        SharedPreferences config;
        config = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor edit = config.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Instance overload that reads the "user" file directly with a caller default, unlike the
     * static getValue(Context, String), which goes through SharedPreEditor.
     */
    public String getValue(String key, String value) {
        SharedPreferences userconfig = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return userconfig.getString(key, value);
    }

    public int getIntValue(String key, int value) {
        SharedPreferences userconfig = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return userconfig.getInt(key, value);
    }

    /**
     * Same file as getValue and getIntValue; the key must have been written with setValue_long or
     * the read throws ClassCastException.
     */
    public long getLongVlaue(String key, long value) {
        SharedPreferences userconfig = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return userconfig.getLong(key, value);
    }

    public void setValue_int(String key, int value) {
        SharedPreferences config;
        config = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor edit = config.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public void setValue_long(String key, long value) {
        SharedPreferences config;
        config = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor edit = config.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    /**
     * Builds a fresh UserInfo from the "user" file on each call; nothing is cached, so repeated
     * calls reread every key.
     */
    public UserInfo getUserinfo() {
        UserInfo info = new UserInfo();
        SharedPreferences config;
        config = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        info.setValueCurrent(config.getInt("valueCurrent", 0));
        // Thresholds and levels default to 1 while current values default to 0, so an empty file
        // yields level 1 with 0 of 1 points.
        info.setValueNext(config.getInt("valueNext", 1));
        info.setValueAll(config.getInt("valueAll", 1));
        info.setLevel(config.getInt("level", 1));
        info.setVipValueNext(config.getInt("vipValueNext", 1));
        info.setVipLevel(config.getInt("vipLevel", 0));
        info.setGlamourValueAll(config.getInt("glamourValueAll", 0));
        info.setGlamourValueCurrent(config.getInt("glamourValueCurrent", 0));
        info.setGlamourValueNext(config.getInt("glamourValueNext", 0));
        info.setGlamourLevel(config.getInt("glamourLevel", 0));
        // Defaulting these two to -1 instead of 0 lets a never-stored level be told apart from a
        // stored zero.
        info.setMarryLevel(config.getInt("marryLevel", -1));
        info.setTeacherLevel(config.getInt("teacherLevel", -1));
        info.setGiftNum(config.getInt("giftCount", 0));
        info.setStudentNum(config.getInt("studentNum", 0));
        info.setValid(config.getInt("valid", 0));
        info.setCloseValue(config.getInt("closeValue", 0));
        info.setIsAuth(config.getInt("isAuth", 0));
        info.setHide(config.getInt("hide", 0));
        // These keys pair one-to-one with the names used in the three save methods below; renaming
        // a key on one side only makes this read fall back to its default without any error.
        info.setLastUpdateTime(config.getString("lastUpdateTime",
                ""));
        info.setTitleNum(config.getInt("title_count", 0));
        info.setTalkInfo(config.getString("talkInfo", ""));
        info.setMarryInfo(config.getString("marryInfo", ""));
        info.setProvince(config.getString("province", ""));
        info.setLike(config.getString("like", ""));
        info.setUnlike(config.getString("unlike", ""));
        info.setGodIcon(config.getInt("godIcon", 0));
        info.setTreeName(config.getString("treeName", ""));
        info.setTreeLevel(config.getInt("treeLevel", 0));
        info.setExplanation(config.getString("explanation", ""));
        // static
        info.setGender(config.getInt("sex", 0));
        info.setAge(config.getInt("age", 0));
        info.setAbout(config.getString("declaration", ""));
        info.setBirday(config.getString("birthday", ""));
        info.setRegTime(config.getString("registdate", ""));
        // Uid and username default to null rather than "", so callers must handle null; Uid,
        // phone, explanation, coinContributors and cardState are not written by any save method in
        // this class.
        info.setUid(config.getString("Uid", null));
        info.setName(config.getString("username", null));
        info.setHead(config.getString("Head", ""));
        info.setConstellation(config.getInt("constellation", 0));
        info.setHope(config.getInt("hope", 0));
        info.setJob(config.getInt("job", 0));
        info.setEffects(config.getString("effects", ""));
        info.setBackground(config.getString("background", ""));
        info.setVoice(config.getString("voice", ""));
        info.setTitle(config.getString("title", ""));
        info.setPhone(config.getString("phone", ""));
        info.setRichLevel(config.getInt("richLevel", 0));
        info.setTitleType(config.getInt("titleType", 0));
        info.setCity(config.getString("city", ""));
        info.setFanCount(config.getInt("fanCount", 0));
        info.setHeadBig(config.getString("headbig", ""));
        info.setStarIcons(config.getString("starIcons", ""));
        info.setCoinContributors(config.getString("coinContributors", ""));
        info.setHeight(config.getInt("height", 0));
        info.setEducation(config.getInt("education", 0));
        info.setWish(config.getString("wish", ""));
        info.setCardState(config.getInt("cardState", 0));
        info.setAbox(config.getInt("abox", 0));
        return info;
    }

    // 保存动态的用户信息
    public void saveDymanicUserinof(UserInfo userInfo) {
        SharedPreferences config;
        config = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor edit = config.edit();
        edit.putInt("valueCurrent", userInfo.getValueCurrent());
        edit.putInt("valueAll", userInfo.getValueAll());
        edit.putInt("valueNext", userInfo.getValueNext());
        edit.putInt("level", userInfo.getLevel());
        edit.putInt("vipValueNext", userInfo.getVipValueNext());
        edit.putInt("vipLevel", userInfo.getVipLevel());
        edit.putInt("glamourValueAll", userInfo.getGlamourValueAll());
        edit.putInt("glamourValueCurrent", userInfo.getGlamourValueCurrent());
        edit.putInt("glamourValueNext", userInfo.getGlamourValueNext());
        edit.putInt("glamourLevel", userInfo.getGlamourLevel());
        edit.putInt("marryLevel", userInfo.getMarryLevel());
        edit.putInt("teacherLevel", userInfo.getTeacherLevel());
        edit.putInt("giftCount", userInfo.getGiftNum());
        edit.putInt("studentNum", userInfo.getStudentNum());
        edit.putInt("valid", userInfo.getValid());
        edit.putInt("closeValue", userInfo.getCloseValue());
        edit.putInt("isAuth", userInfo.getIsAuth());
        edit.putInt("hide", userInfo.getHide());
        // On Android, putString with a null value removes the key, so a null time later reads back
        // as the "" default in getUserinfo.
        edit.putString("lastUpdateTime",
                userInfo.getLastUpdateTime());
        edit.putInt("title_count", userInfo.getTitleNum());
        edit.putInt("richLevel", userInfo.getRichLevel());
        edit.putInt("fanCount", userInfo.getFanCount());
        edit.commit();

    }

    // 保存静态用户信息
    public void saveStaticUserInfo(UserInfo userInfo) {
        SharedPreferences config;
        config = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor edit = config.edit();
        edit.putInt("sex", userInfo.getGender());
        edit.putInt("age", userInfo.getAge());
        edit.putString("declaration", userInfo.getAbout());
        edit.putString("birthday", userInfo.getBirday());
        edit.putString("registdate", userInfo.getRegTime());
        edit.putString("username", userInfo.getName());
        edit.putString("Head", userInfo.getHead());
        edit.putString("like", userInfo.getLike());
        edit.putString("unlike", userInfo.getUnlike());
        edit.putInt("constellation", userInfo.getConstellation());
        edit.putInt("hope", userInfo.getHope());
        edit.putInt("job", userInfo.getJob());
        edit.putString("effects", userInfo.getEffects());
        edit.putString("background", userInfo.getBackground());
        edit.putString("voice", userInfo.getVoice());
        edit.putString("title", userInfo.getTitle());
        edit.putString("city", userInfo.getCity());
        edit.putInt("label", userInfo.getLable());
        edit.putString("province", userInfo.getProvince());
        // 保存大头像字段
        edit.putString("headbig", userInfo.getHeadBig());
        edit.putInt("height", userInfo.getHeight());
        edit.putInt("education", userInfo.getEducation());
        edit.putString("wish", userInfo.getWish());
        edit.putInt("abox", userInfo.getAbox());
        edit.commit();
    }

    // 保存其他额外信息
    public void saveExtraUserInfo(UserInfo userInfo) {
        SharedPreferences config;
        config = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        Editor edit = config.edit();

        String talkInfo = userInfo.getTalkInfo();
        edit.putString("talkInfo", talkInfo);

        int titleType= userInfo.getTitleType();
        edit.putInt("titleType", titleType);

        String starIcons= userInfo.getStarIcons();
        edit.putString("starIcons", starIcons);

        //Tree
        String treeName = userInfo.getTreeName();
        edit.putString("treeName", treeName);

        int treeLevel = userInfo.getTreeLevel();
        edit.putInt("treeLevel", treeLevel);

        int godIcon = userInfo.getGodIcon();
        edit.putInt("godIcon", godIcon);

        String marryInfo = userInfo.getMarryInfo();
        edit.putString("marryInfo", marryInfo);
        edit.commit();
    }

    /**
     * 聊天频道相关信息shareperference存储
     *
     * @param channelId
     * @param channelInfo
     */
    public void saveUserChannelInfo(String channelId, ChannelInfo channelInfo) {
        SharedPreferences config;
        config = context.getSharedPreferences("channel_" + channelId, Context.MODE_PRIVATE);
        Editor edit = config.edit();
        edit.putString("channelId", channelInfo.getChannelId());
        edit.putString("channelName", channelInfo.getName());
        edit.putString("channelImgUrl", channelInfo.getImgUrl());
        edit.putString("channelLocation", channelInfo.getLocation());
        edit.putInt("channelLabelId", channelInfo.getLabelId());
        edit.putInt("channelHotValue", channelInfo.getHotValue());
        edit.putInt("channelHotValueTodayMax", channelInfo.getHotValueTodayMax());
        edit.putInt("channelFollowedNum", channelInfo.getFollowedNum());
        edit.putInt("channelFollowedNumToday", channelInfo.getFollowedNumToday());
        edit.putBoolean("isMaster", channelInfo.isMaster());
        edit.putString("pullId", channelInfo.getPullId());
        edit.commit();
    }

    /**
     * For a channel that was never saved, the file is empty and every field takes its default:
     * channel id "0", empty strings, zero counts and isMaster false.
     */
    public ChannelInfo getUserChannelInfo(String channelId) {
        SharedPreferences config = context.getSharedPreferences("channel_" + channelId, Context.MODE_PRIVATE);
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setChannelId(config
                .getString("channelId", "0"));
        channelInfo.setName(config
                .getString("channelName", ""));
        channelInfo.setImgUrl(config
                .getString("channelImgUrl", ""));
        channelInfo.setLocation(config
                .getString("channelLocation", ""));
        channelInfo.setLabelId(config.getInt("channelLabelId", 0));
        channelInfo.setHotValue(config.getInt("channelHotValue", 0));
        channelInfo.setHotValueTodayMax(config.getInt("channelHotValueTodayMax", 0));
        channelInfo.setFollowedNum(config.getInt("channelFollowedNum", 0));
        channelInfo.setFollowedNumToday(config.getInt("channelFollowedNumToday", 0));
        channelInfo.setMaster(config.getBoolean("isMaster", false));
        channelInfo.setPullId(config.getString("pullId", ""));
        return channelInfo;
    }

    /**
     * The "_app" file holds flags that do not depend on the logged-in user and survive account
     * switches.
     */
    public boolean getAppInfo(String key, boolean value) {
        SharedPreferences config = context.getSharedPreferences("_app", Context.MODE_PRIVATE);
        return config.getBoolean(key, value);
    }

    public void setAppInfo_boolean(String key, boolean value) {
        SharedPreferences config;
        config = context.getSharedPreferences("_app", Context.MODE_PRIVATE);
        Editor edit = config.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public void setAppInfo_long(String key, long value) {
        SharedPreferences config;
        config = context.getSharedPreferences("_app", Context.MODE_PRIVATE);
        Editor edit = config.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public long getAppInfo_long(String key, long value) {
        SharedPreferences config;
        config = context.getSharedPreferences("_app", Context.MODE_PRIVATE);
        return config.getLong(key, value);

    }

    public String getAppInfo_String(String key, String value) {

        SharedPreferences config;
        config = context.getSharedPreferences("_app", Context.MODE_PRIVATE);
        return config.getString(key, value);
    }

    public int getAppInfo_Int(String key, int value) {
        SharedPreferences config = context.getSharedPreferences("_app", Context.MODE_PRIVATE);
        return config.getInt(key, value);
    }

    public void setAppInfo_String(String key, String value) {
        SharedPreferences config = context.getSharedPreferences("_app", Context.MODE_PRIVATE);
        Editor edit = config.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Shares the "_app" file with the boolean, long and String variants, so one key name must keep
     * one type across all of them.
     */
    public void setAppInfo_Int(String key, int value) {
        SharedPreferences config = context.getSharedPreferences("_app", Context.MODE_PRIVATE);
        Editor edit = config.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    // 保存用户点击数据
    public void setClickValue(String key, int value) {
        SharedPreferences config = context.getSharedPreferences(uid + "_analysis", Context.MODE_PRIVATE);
        Editor edit = config.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public int getClickValue(String key, int valuedefault) {
        SharedPreferences userconfig = context.getSharedPreferences(uid + "_analysis", Context.MODE_PRIVATE);
        return userconfig.getInt(key, valuedefault);
    }

    /**
     * Reads the current count, using value as the fallback, and stores one more. Example: an
     * absent key with value 0 stores 1, and a stored 5 becomes 6. At Integer.MAX_VALUE, Java int
     * arithmetic wraps the result to Integer.MIN_VALUE.
     */
    public void addOneClick(String key, int value) {
        SharedPreferences config = context.getSharedPreferences(uid + "_analysis", Context.MODE_PRIVATE);
        int i = config.getInt(key, value);
        Editor edit = config.edit();
        edit.putInt(key, i + 1);
        edit.commit();
    }

    /**
     * Clears only the current uid's click counters, not its settings.
     */
    public void clearClickData() {
        SharedPreferences config = context.getSharedPreferences(uid + "_analysis", Context.MODE_PRIVATE);
        Editor edit = config.edit();
        edit.clear();
        edit.commit();
    }

    // ---------------------------------------------------------------- 其他名字下的同一套存取
    // 这些方法是别的页面用 PreferenceHelper、AppPrefs、PreferenceUtil 等名字调用的，存取的文件同上：
    // 静态的按 key 读 "user"（登录信息），实例的读写当前用户的 "_config"，Shared 开头的读写 "_app"。

    /** 登录后存整份用户资料 */
    public void saveUserinfo(UserInfo userInfo) {
        // Three separate commits in this order. Their key sets do not overlap, so the order does
        // not change the stored values. A failure partway can leave some groups updated and others
        // not.
        saveStaticUserInfo(userInfo);
        saveDymanicUserinof(userInfo);
        saveExtraUserInfo(userInfo);
    }

    /**
     * Returns a new instance on each call, bound to the Uid stored at that moment.
     */
    public static UserconfigShareprefence getInstance(Context context) {
        return new UserconfigShareprefence(context);
    }

    /** 登录信息（Uid、loginCode、username、Head ……） */
    public static String getString(Context context, String key) {
        return SharedPreEditor.getUserInfo(context, key);
    }

    /**
     * Same lookup as getString(Context, String) and getValue(Context, String); all three return
     * whatever SharedPreEditor gives, including null.
     */
    public static String get(Context context, String key) {
        return SharedPreEditor.getUserInfo(context, key);
    }

    public static String getValue(Context context, String key) {
        return SharedPreEditor.getUserInfo(context, key);
    }

    /** 当前用户的 Uid，没有登录给 defaultValue */
    public static String getUid(Context context, String defaultValue) {
        // Treats both null and "" as not logged in; for example, "" with defaultValue "0" returns
        // "0".
        String value = SharedPreEditor.getUserInfo(context, "Uid");
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    /**
     * The instance getString reads the per-user "_config" file, unlike the static
     * getString(Context, String).
     */
    public String getString(String key, String valuedefault) {
        return getConfig(key, valuedefault);
    }

    /** 存下的时间文字（如聊吧费用上次请求的时间） */
    public String getTimeString(String key, String valuedefault) {
        return getString(key, valuedefault);
    }

    public void putString(String key, String value) {
        setConfig(key, value);
    }

    /** 数字 id 按字符串存 */
    public void putString(String key, int value) {
        // Example: 42 is stored as "42", so read it back with getString and parse it; getInt on
        // this key throws ClassCastException.
        setConfig(key, String.valueOf(value));
    }

    public void saveString(String key, String value) {
        setConfig(key, value);
    }

    public int getInt(String key, int valuedefault) {
        return getIntConfig(key, valuedefault);
    }

    public void putInt(String key, int value) {
        setIntConfig(key, value);
    }

    public void saveInt(String key, int value) {
        setIntConfig(key, value);
    }

    /**
     * Booleans here and in putBoolean live in "_config"; the Shared-prefixed boolean methods use
     * "_app", so the same key name refers to two different values.
     */
    public boolean getBoolean(String key, boolean valuedefault) {
        return getBooleanConfig(key, valuedefault);
    }

    public void putBoolean(String key, boolean value) {
        setBooleanConfig(key, value);
    }

    public long getLong(String key, long valuedefault) {
        // Same per-user file as getConfig, opened inline; the value must have been written as a
        // long.
        return context.getSharedPreferences(uid + "_config", Context.MODE_PRIVATE).getLong(key, valuedefault);
    }

    public void putLong(String key, long value) {
        Editor edit = context.getSharedPreferences(uid + "_config", Context.MODE_PRIVATE).edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public void saveLong(String key, long value) {
        putLong(key, value);
    }

    /**
     * Removes one key from the current user's settings; an absent key leaves the file unchanged.
     */
    public void remove(String key) {
        Editor edit = context.getSharedPreferences(uid + "_config", Context.MODE_PRIVATE).edit();
        edit.remove(key);
        edit.commit();
    }

    public void putSharedInt(String key, int value) {
        setAppInfo_Int(key, value);
    }

    public int getSharedInt(String key, int value) {
        return getAppInfo_Int(key, value);
    }

    public boolean getSharedBoolean(String key, boolean value) {
        return getAppInfo(key, value);
    }

    public void putSharedBoolean(String key, boolean value) {
        setAppInfo_boolean(key, value);
    }

    /** 点击统计：记一次 */
    public void recordEvent(String key, int value) {
        addOneClick(key, value);
    }

    /**
     * Overwrites the counter outright, for example to reset one key to 0 without clearing the
     * others.
     */
    public void setEventCount(String key, int value) {
        setClickValue(key, value);
    }

    /** 登录密码 */
    public String getCredential() {
        // A missing entry becomes "", so callers can compare or send it without a null check.
        String value = SharedPreEditor.getUserInfo(context, "PassWord");
        return value == null ? "" : value;
    }

    /** 登录后服务器给的 loginCode */
    public String getSessionKey() {
        String value = SharedPreEditor.getUserInfo(context, "loginCode");
        return value == null ? "" : value;
    }

    /** 文字里的表情码换成图片 */
    public CharSequence parseFaces(CharSequence text) {
        // A new FaceUtil is built for every call using this instance's context.
        return new FaceUtil(context).addSmileySpans(text);
    }

    public String getFaceText(int index, int type) {
        return new FaceUtil(context).getFaceText(index, type);
    }

    // 按编号存的对象缓存（当前用户的私有目录）

    private File cacheFile(int type) {
        // One file per type number per user in the app's private files directory. Type numbers are
        // global across callers, so two features using the same number overwrite each other.
        return new File(context.getFilesDir(), uid + "_cache_" + type);
    }

    /**
     * Uses Java serialization, so the object and everything it references must be Serializable, or
     * writeObject throws.
     */
    public void save(Object object, int type) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile(type)));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Any failure, including a non-Serializable object or a disk error, deletes the file,
            // so read finds no entry rather than a partial one; the previous cache for this type
            // is lost as well.
            cacheFile(type).delete();
        }
    }

    public Object read(int type, Object valuedefault) {
        File file = cacheFile(type);
        // A missing file returns the default without opening a stream or going through the
        // exception path.
        if (!file.exists()) {
            return valuedefault;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                Object object = in.readObject();
                // A stored null also yields the default, so a saved null cannot be told apart from
                // no entry.
                return object == null ? valuedefault : object;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return valuedefault;
        }
    }

    /**
     * get and load are plain aliases of read; the caller must cast the returned Object.
     */
    public Object get(int type, Object valuedefault) {
        return read(type, valuedefault);
    }

    public Object get(int type) {
        return read(type, null);
    }

    public Object load(int type, Object valuedefault) {
        return read(type, valuedefault);
    }

    /**
     * Example: if type 3 holds a String, read returns it, the instanceof check rejects it, and
     * valuedefault is returned.
     */
    public boolean getValue(int type, boolean valuedefault) {
        Object value = read(type, valuedefault);
        return value instanceof Boolean ? (Boolean) value : valuedefault;
    }

    /**
     * Takes the value first and the type second, matching save; autoboxing stores a Boolean that
     * getValue(int, boolean) accepts.
     */
    public void putValue(boolean value, int type) {
        save(value, type);
    }

}
