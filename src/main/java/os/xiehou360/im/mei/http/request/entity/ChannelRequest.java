/*
 * Builds encrypted JSON requests for a chat room service, sends them over HTTP and parses each
 * reply into model objects that are handed to an HttpMsg receiver. The constructor turns a numeric
 * request type into a command name, appends it to a fixed base address and creates one HttpConnect
 * with this object as its listener. A caller then invokes one send method, which stores the page
 * and an optional callback object, DES-encrypts the JSON body and starts the connection. The
 * listener methods decode and handleError branch on the type chosen at construction and report
 * through httpMsg.despatch, handleErrorInfo or errInfo. Because type, page and mCallBack are
 * instance fields read when the reply is parsed, each instance serves one request type, and the
 * send method must run before the reply arrives.
 */
package os.xiehou360.im.mei.http.request.entity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cn.nortenex.andengine.entity.BaseRequstClass;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.ChannelBannerInfo;
import com.cn.nortenex.andengine.model.ChannelCheckInfo;
import com.cn.nortenex.andengine.model.ChannelGodInfo;
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.ChannelLiveInfo;
import com.cn.nortenex.andengine.model.ChannelMarrayInfo;
import com.cn.nortenex.andengine.model.ChannelMember;
import com.cn.nortenex.andengine.model.ChannelPullUrlInfo;
import com.cn.nortenex.andengine.model.ChannelQueueInfo;
import com.cn.nortenex.andengine.model.ChannelRankInfo;
import com.cn.nortenex.andengine.model.ChannelTaskInfo;
import com.cn.nortenex.andengine.model.ChannelTaskItem;
import com.cn.nortenex.andengine.model.ChannelTradeInfo;
import com.cn.nortenex.andengine.model.ChannelUserStateInfo;
import com.cn.nortenex.andengine.model.ChannelUserValueInfo;
import com.cn.nortenex.andengine.model.ChannelUsrLabelInfo;
import com.cn.nortenex.andengine.model.ChannelVisitorInfo;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.RedPocket;
import com.cn.nortenex.andengine.model.UserBox;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.activity.channel.model.GuestLiveApplyInfo;
import os.xiehou360.im.mei.activity.channel.model.GuestLiveInfo;
import os.xiehou360.im.mei.activity.channel.model.RTCInfo;
import os.xiehou360.im.mei.http.request.factory.ExtendIHttpUrl;
import os.xiehou360.im.mei.http.request.factory.ExtendRequestTypeCode;
import os.xiehou360.im.mei.newincrease.entity.BoxTitleEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelAllEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelEntryEntity;
import os.xiehou360.im.mei.newincrease.entity.ChannelValueEntity;
import os.xiehou360.im.mei.newincrease.entity.Hemotion;
import os.xiehou360.im.mei.newincrease.entity.MainPageEntity;
import os.xiehou360.im.mei.newincrease.entity.ShareConfigEntity;
import os.xiehou360.im.mei.newincrease.entity.TemplateEntity;
import os.xiehou360.im.mei.newincrease.entity.app.SocketInfoEntity;
import os.xiehou360.im.mei.newincrease.entity.main.FindUIConfigEntity;
import os.xiehou360.im.mei.newincrease.entity.main.TopListEntity;
import os.xiehou360.im.mei.newincrease.entity.main.TopListPairEntity;
import os.xiehou360.im.mei.newincrease.entity.top.TopFamousEntity;
import os.xiehou360.im.mei.util.StringUtils;

// im 房间协议解析类
public class ChannelRequest extends BaseRequstClass implements IHttpListener,
        IHttpUrl, ExtendRequestTypeCode, ExtendIHttpUrl {
    /**
     * The single connection built in the constructor for this instance's command; every send
     * method only sets its post body and starts it.
     */
    private HttpConnect conn;
    /**
     * Receiver of every parsed result and every error; decode and handleError report only through
     * it, either directly or through errInfo.
     */
    private HttpMsg httpMsg;
    /**
     * Request code fixed at construction; it picks the command name in the constructor and the
     * parsing branch in decode, and it is passed back in every despatch and error call so the
     * receiver can tell replies apart.
     */
    private int type;
    /**
     * Int stored by the send methods that take pageData and read back in decode, for example to
     * choose first-page handling for type 6042; branches such as 6049 and 6125 despatch it as
     * their first value, echoing whatever int the caller passed.
     */
    private int page;
    private String TAG = "ChannelRequest";
    /**
     * One Gson instance shared by all branches that map a "result" string, or the whole reply
     * text, straight onto entity classes.
     */
    private Gson gson = new Gson();
    /**
     * Object set only by sendRequest and returned unchanged in several despatch calls (6047, 6048,
     * 6052, 6078, 6101 and others), so it reaches the receiver together with the parsed reply; the
     * dedicated send methods leave it as it was.
     */
    private Object mCallBack;

    /**
     * Picks the command for the given type; types 7003 and 7004 share one command and differ only
     * in how decode parses the result, and 6078 and 8004 also share one command. Context is used
     * only to build the connection.
     */
    public ChannelRequest(Context ctx, HttpMsg target, int type) {
        this.type = type;
        this.httpMsg = target;
        // Base address ending in the cmd query parameter; the command name chosen below is
        // appended to it after the switch.
        String url = "http://api.chat.example/call.do?cmd=";
        String cmd = "";
        switch (type) {
        case 6040:
            cmd = "channel.addInfo";
            break;
        case 6041:
            cmd = "channel.listLabel";
            break;
        case 6042:
            cmd = "channel.listInfoHot";
            break;
        case 6043:
            cmd = "channel.infoFollowed";
            break;
        case 6044:
            cmd = "channel_v3.search";
            break;
        case 6045:
            cmd = "channel.getInfo";
            break;
        case 6046:
            cmd = "channel_v3.follow";
            break;
        case 6047:
            cmd = "channel_v3.sendGift";
            break;
        case 6048:
            cmd = "channel.getForbidType";
            break;
        case 6049:
            cmd = "channel.updateForbid";
            break;
        case 6051:
            cmd = "channel.getPushLiveAddress";
            break;
        case 6052:
            cmd = "channel.actionLive";
            break;
        case 6053:
            cmd = "channel_v2.exit";
            break;
        case 6054:
            cmd = "channel_v2.entry";
            break;
        case 6056:
            cmd = "channel.visitor";
            break;
        case 6057:
            cmd = "channel.invite";
            break;
        case 6058:
            cmd = "channel_v2.startPublishQueue";
            break;
        case 6059:
            cmd = "channel.actionDongtai";
            break;
        case 6060:
            cmd = "mobileUser.setting";
            break;
        case 6061:
            cmd = "channel.listTask";
            break;
        case 6067:
            cmd = "channel_v2.listGift";
            break;
        case 6068:
            cmd = "channel.report";
            break;
        case 6069:
            cmd = "channel.listTrade";
            break;
        case 6070:
            cmd = "channel_v3.sendGiftLoopBreak";
            break;
        case 6075:
            cmd = "channel.followedUserInfo";
            break;
        case 6076:
            cmd = "channel.followIdType";
            break;
        case 6077:
            cmd = "channel.userReport";
            break;
        case 6078:
            cmd = "channel.userInfo";
            break;
        case 6080:
            cmd = "channel.listPullRtmp";
            break;
        case 6081:
            cmd = "channel.eidt";
            break;
        case 6082:
            cmd = "channel.rank";
            break;
        case 6083:
            cmd = "channel_v2.check";
            break;
        case 6085:
            cmd = "channel_v2.applyPublishQueue";
            break;
        case 6086:
            cmd = "channel.listLiveQueue";
            break;
        case 6087:
            cmd = "channel.removeQueue";
            break;
        case 6088:
            cmd = "channel_v2.publish";
            break;
        case 6089:
            cmd = "channel_v2.invitePublish";
            break;
        case 6090:
            cmd = "channel_v2.replyInviteAndStartPublish";
            break;
        case 6091:
            cmd = "channel_v2.applyPublishGuest";
            break;
        case 6092:
            cmd = "channel_v2.replyApplyPublishGuest";
            break;
        case 6093:
            cmd = "channel_v2.startPublishGuest";
            break;
        case 6094:
            cmd = "channel_v2.invitePublishGuest";
            break;
        case 6095:
            cmd = "channel_v2.replyInviteAndStartPublishGuest";
            break;
        case 6096:
            cmd = "channel_v2.dropPublishGuest";
            break;
        case 6097:
            cmd = "channel_v2.listApplyPublishGuest";
            break;
        case 6098:
            cmd = "channel_v2.cancelApplyPublishGuest";
            break;
        case 6099:
            cmd = "channel_v2.clearApplyPublishGuest";
            break;
        case 6100:
            cmd = "channel_v2.dropPublish";
            break;
        case 6101:
            cmd = "channel_v2.listHemotion";
            break;
        case 6102:
            cmd = "channel_v3.sendHemotion";
            break;
        case 6103:
            cmd = "channel_v3.visitorTouch";
            break;
        case 6104:
            cmd = "channel_v2.mutePublishGuest";
            break;
        case 6105:
            cmd = "channel_v2.notify";
            break;
        case 6106:
            cmd = "channel_v3.entry";
            break;
        case 6107:
            cmd = "channel_v3.exit";
            break;
        case 6108:
            cmd = "channel_v3.value";
            break;
        case 6109:
            cmd = "channel_v3.guestPubPrepare";
            break;
        case 6110:
            cmd = "channel_v3.guestPubDrop";
            break;
        case 6111:
            cmd = "channel_v3.guestPubForbid";
            break;
        case 6112:
            cmd = "channel_v3.guestPubMute";
            break;
        case 6116:
            cmd = "channel_v3.pubPrepare";
            break;
        case 6117:
            cmd = "channel_v3.pubDrop";
            break;
        case 6118:
            cmd = "channel_v3.pubInvite";
            break;
        case 6119:
            cmd = "channel_v3.pubInviteReply";
            break;
        case 6120:
            cmd = "channel_v3.pubMessage";
            break;
        case 6121:
            cmd = "channel_v3.templateList";
            break;
        case 6122:
            cmd = "channel_v3.templateSet";
            break;
        case 6123:
            cmd = "channel_v3.prepareEntry";
            break;
        case 6124:
            cmd = "channel_v3.visitorManage";
            break;
        case 6125:
            cmd = "channel_v3.visitorForbid";
            break;
        case 6126:
            cmd = "channel_v3.visitorKick";
            break;
        case 6128:
            cmd = "channel_v3.visitorSetAdmin";
            break;
        case 6129:
            cmd = "channel_v3.pubMute";
            break;
        case 7000:
            cmd = "index_v3.main";
            break;
        case 7001:
            cmd = "channel_v3.subscribe";
            break;
        case 7002:
            cmd = "mobileUser.phoneNew";
            break;
        case 7003:
            cmd = "top_v3.get24Top";
            break;
        case 7004:
            cmd = "top_v3.get24Top";
            break;
        case 7005:
            cmd = "top_v3.famousList";
            break;
        case 7006:
            cmd = "channel_v3.allChannel";
            break;
        case 7007:
            cmd = "mobileMsg.server";
            break;
        case 7008:
            cmd = "index_v3.dynamicConfig";
            break;
        case 7009:
            cmd = "index_v3.getShareLink";
            break;
        case 8000:
            cmd = "mobileUser.info";
            break;
        case 8001:
            cmd = "user_v3.getUserBoxAndTitle";
            break;
        case 8002:
            cmd = "user_v3.setUserBoxAndTitle";
            break;
        case 8003:
            cmd = "user_v3.listUserBox";
            break;
        case 8004:
            cmd = "channel.userInfo";
            break;
        case 9001:
            cmd = "check.server";
            break;
        // An unlisted type leaves cmd empty, so the URL ends at the bare parameter and decode
        // later falls into its default branch, which despatches nothing.
        default:
            break;
        }

        // The command is fixed here, once; changing the type later would not change the address
        // the connection uses.
        url += cmd;

        // The connection gets this object as its listener, so the reply reaches the decode or
        // handleError of this same instance, which still holds the type and page.
        conn = new HttpConnect(url, this, ctx);

    }

    /**
     * Sends uid and page for the hot channel list; page is stored first so that decode can tell a
     * first page from a later one. If building or encrypting the JSON throws, the exception is
     * ignored and the body stays null.
     */
    public void getChannelHotData(String uid, int pageData) {
        byte[] data = null;
        try {
            page = pageData;
            JSONObject jsObj = new JSONObject();
            jsObj.put("uid", uid);
            // The page travels as a string, so page 2 is sent as "2".
            jsObj.put("page", pageData + "");
            // The JSON text is encrypted as a whole, and the encrypted string's bytes in the
            // platform default charset become the POST body.
            String postData = DESencryption.getEncString(jsObj.toString());
            data = postData.getBytes();

        } catch (Exception e) {
        }
        // Reached even when the try block failed, so the connection is started with whatever data
        // holds at this point.
        conn.setPostData(data);
        conn.start();
    }

    /**
     * Same pattern as getChannelHotData with loginKey added; here page is stored before the try,
     * so it is set even if encoding fails.
     */
    public void getChannelFollowedData(String uid, String loginKey, int pageData) {
        page = pageData;
        byte[] data = null;
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("uid", uid);
            jsObj.put("loginKey", loginKey);
            jsObj.put("page", pageData + "");
            String postData = DESencryption.getEncString(jsObj.toString());
            data = postData.getBytes();

        } catch (Exception e) {
        }
        conn.setPostData(data);
        conn.start();
    }

    /**
     * Sends the fields for a new channel, with labelId turned into a string; the body keeps
     * loginKey, and only the logged copy drops it.
     */
    public void uploadCreateData(String uid, String loginKey, int labelId,
            String name, String imgUrl) {
        byte[] data = null;
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("uid", uid);
            jsObj.put("loginKey", loginKey);
            jsObj.put("labelId", labelId + "");
            jsObj.put("name", name);
            jsObj.put("imgUrl", imgUrl);
            String postData = DESencryption.getEncString(jsObj.toString());
            data = postData.getBytes();
            // 日志中不输出登录凭证
            JSONObject logObj = new JSONObject(jsObj.toString());
            logObj.remove("loginKey");
            Log.i(TAG, logObj.toString());
        } catch (Exception e) {
        }
        conn.setPostData(data);
        conn.start();
    }

    /**
     * Sends only uid and loginKey; the reply is parsed by whichever branch of decode matches the
     * constructor's type.
     */
    public void getChannelTagAndName(String uid, String loginKey) {
        byte[] data = null;
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("uid", uid);
            jsObj.put("loginKey", loginKey);
            String postData = DESencryption.getEncString(jsObj.toString());
            data = postData.getBytes();

        } catch (Exception e) {
        }
        conn.setPostData(data);
        conn.start();
    }

    /**
     * Sends uid, loginKey and the searched channelId as given; the reply is parsed by the decode
     * branch for this instance's type.
     */
    public void getChannelSearchData(String uid, String loginKey,
            String channelId) {
        byte[] data = null;
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("uid", uid);
            jsObj.put("loginKey", loginKey);
            jsObj.put("channelId", channelId);
            String postData = DESencryption.getEncString(jsObj.toString());
            data = postData.getBytes();

        } catch (Exception e) {
        }
        conn.setPostData(data);
        conn.start();
    }

    /**
     * Generic sender for all other types: it stores page and the callback object, then copies
     * every non-null map entry into the JSON body. For example, {uid:"5", loginKey:"k",
     * channelId:null} is sent as {"uid":"5","loginKey":"k"} and logged as {"uid":"5"}.
     */
    public void sendRequest(Map<String, Object> map, int pageData, Object obj) {
        byte[] data = null;
        page = pageData;
        mCallBack = obj;
        try {
            JSONObject jsObj = new JSONObject();
            Iterator<String> iter = map.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                Object va = map.get(key);
                // A null value is skipped, so that key is left out of the body entirely rather
                // than sent as JSON null.
                if (va != null)
                    jsObj.put(key, va);
            }
            // 日志中不输出登录凭证
            JSONObject logObj = new JSONObject(jsObj.toString());
            logObj.remove("loginKey");
            // Logged at verbose level from the copy without loginKey, before encryption, so the
            // readable body can be checked in the log.
            Log.v(TAG, logObj.toString());
            String postData = DESencryption.getEncString(jsObj.toString());
            // As in the other senders, a failure anywhere in the try block leaves data null, and
            // the connection is still started below.
            data = postData.getBytes();
        } catch (Exception e) {
        }
        conn.setPostData(data);
        conn.start();

    }

    /**
     * Forwards a transport error to the receiver with result code 0 and this instance's type; any
     * exception thrown by the receiver is swallowed here.
     */
    @Override
    public void handleError(String err) throws IOException {
        try {
            httpMsg.handleErrorInfo(err, 0, type);
        } catch (Exception e) {
        }

    }

    /**
     * Reads the whole reply as text, parses it as JSON and branches on "state". When state is
     * true, the branch for this instance's type builds its objects and calls despatch, which takes
     * three objects and two ints. When state is false, the result code and msg go to an error
     * path. Any exception from parsing, from model decoding or from the receiver itself ends in
     * handleErrorInfo with a fixed failure text and code 0.
     */
    @Override
    public void decode(InputStream inStream) throws IOException {
        try {
            String temp = Tools.seekSep(inStream);
            // The full reply text is logged before parsing, including any personal fields it
            // holds.
            Log.i(TAG, "temp = " + temp);
            JSONObject ob = new JSONObject(temp);
            // optBoolean gives false when "state" is missing, so a body without it takes the error
            // path.
            boolean state = ob.optBoolean("state");
            String s;
            if (state) {
                switch (type) {
                case 6040:
                    // Passes msg as a raw object, which may be a string, a nested JSON value or
                    // null, together with the new channelId, which defaults to "".
                    httpMsg.despatch(ob.opt("msg"),
                            ob.optString("channelId", ""), null, type, page, 0);
                    break;
                case 6041:
                    // Label list for the receiver, plus the cover URL string from the top level of
                    // the reply.
                    List<ChannelInfo> listCi = decodeChannelNameAndLabelData(ob);

                    String coverStandardUrl = ob.optString("coverStandardUrl",
                            "");
                    httpMsg.despatch(listCi, coverStandardUrl, null, type,
                            page, 0);
                    break;
                case 6042:

                    // Only the first page carries the create permission, the own channelId and the
                    // recommendation list, which are packed into a Bundle. Later pages send the
                    // hot list alone, and a page of 0 or less despatches nothing.
                    if (page == 1) {
                        boolean canCreate = ob.optBoolean("canCreate");
                        String channelId = ob.optString("channelId");
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("canCreate", canCreate);
                        bundle.putString("channelId", channelId);

                        List<ChannelInfo> recomDatas = decodeChannelRecommendData(ob);

                        List<ChannelInfo> hotDatas = decodeChannelListData(
                                ob, "infos");
                        httpMsg.despatch(hotDatas, recomDatas, bundle, type,
                                page, 0);
                    } else if (page > 1) {

                        List<ChannelInfo> hotDatas = decodeChannelListData(
                                ob, "infos");

                        httpMsg.despatch(hotDatas, null, null, type, page, 0);
                    }
                    break;
                case 6043:

                    List<ChannelInfo> followedList = decodeChannelListData(ob,
                            "infos");

                    httpMsg.despatch(followedList, null, null, type, page, 0);
                    break;
                case 6044:
                    // The "result" field is taken as text and mapped with Gson; a missing field
                    // gives "", for which Gson returns null, so the receiver gets a null entity.
                    s = ob.optString("result", "");
                    ChannelEntity channelInfo = gson.fromJson(s,
                            ChannelEntity.class);
                    httpMsg.despatch(channelInfo, null, null, type, page, 0);
                    break;
                case 6045:
                    // Builds the channel from "info" and sets three flags from the top level; the
                    // master flag is read from the key "isMater" exactly as spelled.
                    ChannelInfo info = new ChannelInfo();
                    info.decodeChannelInfo(ob.optJSONObject("info"));

                    info.setMaster(ob.optBoolean("isMater", false));
                    info.setIdType(ob.optInt("idType", 0));
                    info.setFollowed(ob.optBoolean("followed", false));
                    UserInfo userinfo = new UserInfo();
                    // optString gives "" for a missing key, so the user block is decoded only when
                    // present; the receiver still gets a non-null but empty UserInfo otherwise.
                    if (!"".equals(ob.optString("user"))) {
                        userinfo.decodeFslData(ob.optJSONObject("user"));
                    }

                    List<ChannelMember> followedsInfo = null;
                    // The array is read in its string form and parsed again; followedsInfo stays
                    // null when the field is absent or empty.
                    String followeds = ob.optString("followedsInfo");
                    if (StringUtils.isNotEmpty(followeds)) {
                        followedsInfo = new ArrayList<ChannelMember>();
                        JSONArray temptArr = new JSONArray(followeds);
                        for (int i = 0; i < temptArr.length(); i++) {
                            ChannelMember temptM = new ChannelMember();
                            temptM.decodeChannelMember(temptArr.optJSONObject(i));
                            followedsInfo.add(temptM);
                        }
                    }
                    // Here the two int slots carry the task totals instead of the page.
                    httpMsg.despatch(info, followedsInfo, userinfo, type,
                            ob.optInt("taskNum", 0),
                            ob.optInt("taskNumCompleted", 0));
                    break;
                case 6046:
                    httpMsg.despatch("", null, null, type, page, 0);
                    break;
                case 6047:
                    // Despatches loopId, page as a boxed object and the callback object; the two
                    // ints are the balances from "account", or 0 and 0 when that object is absent.
                    JSONObject account = ob.optJSONObject("account");
                    if (account != null) {
                        httpMsg.despatch(ob.optString("loopId", ""), page,
                                mCallBack, type, account.optInt("bean"),
                                account.optInt("jewel"));
                    } else {
                        httpMsg.despatch(ob.optString("loopId", ""), page,
                                mCallBack, type, 0, 0);
                    }
                    break;
                case 6048:
                    // The two flags default to false, and idType goes in the last int slot with 0
                    // in the page slot.
                    httpMsg.despatch(ob.optBoolean("ishutup", false),
                            ob.optBoolean("isout", false), mCallBack, type, 0,
                            ob.optInt("idType", 0));
                    break;
                case 6049:
                    httpMsg.despatch(page, null, null, type, 0, 0);
                    break;
                case 6051:
                    // Despatches the push address, defaulting to "", and the live id taken from
                    // the "live" object.
                    JSONObject live = ob.optJSONObject("live");
                    httpMsg.despatch(live.optString("pushAddress", ""),
                            live.optString("id"), null, type, 0, 0);
                    break;
                case 6052:
                    httpMsg.despatch(mCallBack, null, null, type, page, 0);
                    break;
                // These types need no payload beyond success, so each despatches an empty string.
                case 6053:
                case 6057:
                case 6068:
                    httpMsg.despatch("", null, null, type, 0, 0);
                    break;
                case 6054:
                    decodeChannelEntry(ob);

                    break;
                case 6056:
                    returnVisitors(ob);
                    break;
                case 6058:
                    // The two int slots carry expiredSec and status, each defaulting to 0.
                    httpMsg.despatch("", null, null, type,
                            ob.optInt("expiredSec", 0), ob.optInt("status", 0));
                    break;
                case 6059:
                    // Status is -1 when the key is absent; the receiver gets two calls for this
                    // one reply, the status first and then the msg string.
                    int status = -1;
                    if (ob.has("status")) {
                        status = ob.optInt("status");
                    }
                    httpMsg.despatch(status, null, null, type, status, 0);
                    String msg = ob.optString("msg");
                    httpMsg.despatch(msg, null, null, type, 0, 0);
                    break;
                case 6060:
                    // cstatus is sent twice, as the boxed object and as the first int.
                    int cstatus = ob.optInt("cstatus");
                    httpMsg.despatch(cstatus, null, null, type, cstatus, 0);
                    break;
                case 6061:
                    // Task header from the top level, tip text, and a task list that stays null
                    // when "tasks" is empty; the bean and jewel numbers from the header fill the
                    // int slots.
                    ChannelTaskInfo taskInfo = new ChannelTaskInfo();
                    taskInfo.decodeTaskInfo(ob);
                    String title = ob.optString("taskTips", "");
                    List<ChannelTaskItem> data = null;
                    String ts = ob.optString("tasks");
                    if (StringUtils.isNotEmpty(ts)) {
                        data = new ArrayList<ChannelTaskItem>();
                        JSONArray arr = new JSONArray(ts);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject sub = arr.optJSONObject(i);
                            ChannelTaskItem channelTaskItem = new ChannelTaskItem();
                            channelTaskItem.decodeChannelTaskItem(sub);
                            data.add(channelTaskItem);
                        }
                    }
                    httpMsg.despatch(data, taskInfo, title, type,
                            taskInfo.getBeanNum(), taskInfo.getJewelNum());
                    break;
                case 6067:
                    returnChannelGift(ob);
                    break;
                case 6069:
                    decodeTradeList(ob);

                    break;
                case 6075:
                    // Unlike the string-based checks elsewhere, this uses optJSONArray, so members
                    // stays null both when the key is missing and when it is not an array.
                    JSONArray infosArr = ob.optJSONArray("followedsInfo");
                    int followedCount = ob.optInt("followedCount", 0);
                    int idType = ob.optInt("idType", 0);
                    int adminCount = ob.optInt("adminCount", 0);
                    List<ChannelMember> members = null;
                    if (infosArr != null) {
                        members = new ArrayList<ChannelMember>();
                        for (int i = 0; i < infosArr.length(); i++) {
                            ChannelMember mb = new ChannelMember();
                            mb.decodeChannelMember(infosArr.optJSONObject(i));
                            members.add(mb);
                        }
                    }
                    // The two counts are passed boxed as objects, and idType goes in the last int
                    // slot.
                    httpMsg.despatch(members, followedCount, adminCount, type,
                            page, idType);
                    break;
                case 6076:
                    httpMsg.despatch(ob.optString("msg", ""), mCallBack, null,
                            type, page, 0);
                    break;
                case 6077:
                    httpMsg.despatch(ob.optString("msg", ""), null, null, type,
                            page, 0);
                    break;
                case 6078:
                    // Decodes the target user from "tuser" and that user's channel value from
                    // "userValue", and returns them with the callback object.
                    UserInfo user = new UserInfo();
                    user.decodeChannelData(ob.optJSONObject("tuser"));
                    ChannelUserValueInfo value = new ChannelUserValueInfo();
                    value.decodeChannelUserValue(ob.optJSONObject("userValue"));
                    httpMsg.despatch(user, value, mCallBack, type, page, 0);
                    break;
                case 6080:
                    decodeChannelPullUrls(ob);
                    break;
                case 6081:
                    httpMsg.despatch(ob.optString("msg", ""), null, null, type,
                            page, 0);
                    break;
                case 6082:
                    decodeRankData(ob);

                    break;
                case 6083:
                    // The check object is decoded from "check" and returned alone with the page.
                    ChannelCheckInfo checkInfo = new ChannelCheckInfo();
                    checkInfo.decodeCheckInfo(ob.optJSONObject("check"));

                    httpMsg.despatch(checkInfo, null, null, type, page, 0);
                    break;
                case 6085:
                case 6087:
                    httpMsg.despatch("", null, null, type, 0, 0);
                    break;
                case 6086:
                    decodeListLiveQueue(ob);
                    break;
                case 6088:
                    // RTCInfo.parseJSON receives the "rtc" object, which is null if the key is
                    // missing; 6090 below parses the same field the same way.
                    RTCInfo publishRtc = RTCInfo.parseJSON(ob.optJSONObject("rtc"));
                    httpMsg.despatch(publishRtc, null, null, type, 0, 0);
                    break;
                case 6090:
                    RTCInfo replyRtc = RTCInfo.parseJSON(ob.optJSONObject("rtc"));
                    httpMsg.despatch(replyRtc, null, null, type, 0, 0);
                    break;
                case 6091:
                    httpMsg.despatch(null, null, null, type, 0, 0);
                    break;
                case 6093:
                    // Guest live data and the RTC data come from two separate keys and are
                    // despatched together.
                    GuestLiveInfo guestLiveInfo = GuestLiveInfo
                            .parseJSON(ob.optJSONObject("guestLive"));
                    RTCInfo rtcInfo = RTCInfo.parseJSON(ob.optJSONObject("rtc"));
                    httpMsg.despatch(guestLiveInfo, rtcInfo, null, type, 0, 0);
                    break;
                case 6097:
                    decodeListApplyPublishGuest(ob);
                    break;
                case 6098:
                    httpMsg.despatch(null, null, null, type, 0, 0);
                    break;
                case 6100:
                    httpMsg.despatch(null, null, null, type, page, 0);
                    break;
                case 6101:
                    // The TypeToken anonymous subclass keeps the generic list type so Gson can
                    // build List<Hemotion>; a missing field gives "" and therefore a null list.
                    String hemotion = ob.optString("hemotion", "");
                    List<Hemotion> hemotions = gson.fromJson(hemotion,
                            new TypeToken<List<Hemotion>>() {
                            }.getType());
                    httpMsg.despatch(hemotions, mCallBack, null, type, 0, 0);
                    break;
                case 6105:
                    httpMsg.despatch(null, null, null, type, 0, 0);
                    break;
                case 6106:
                    // Maps the whole reply text rather than a "result" field, so the entity's
                    // fields line up with the top-level keys.
                    ChannelEntryEntity channelEntryEntity = gson.fromJson(temp,
                            ChannelEntryEntity.class);
                    httpMsg.despatch(channelEntryEntity, null, null, type, 0, 0);
                    break;
                case 6107:
                    httpMsg.despatch("", null, null, type, 0, 0);
                    break;
                case 6108:
                    s = ob.optString("result", "");
                    ChannelValueEntity channelValueEntity = gson.fromJson(s,
                            ChannelValueEntity.class);
                    httpMsg.despatch(channelValueEntity, null, null, type, 0, 0);
                    break;
                case 6109:
                    httpMsg.despatch(null, null, null, type, 0, 0);
                    break;
                case 6112:
                    httpMsg.despatch(null, null, null, type, 0, 0);
                    break;
                case 6117:
                    httpMsg.despatch(null, null, null, type, page, 0);
                    break;
                case 6120:
                    httpMsg.despatch(null, null, null, type, page, 0);
                    break;
                case 6121:
                    s = ob.optString("result", "");
                    List<TemplateEntity> templateEntityList = gson.fromJson(s,
                            new TypeToken<List<TemplateEntity>>() {
                            }.getType());
                    httpMsg.despatch(templateEntityList, null, null, type, 0, 0);
                    break;
                case 6122:
                    httpMsg.despatch(null, null, null, type, 0, 0);
                    break;
                case 6123:
                    // Returns the callback object with a boxed 0 as the third value.
                    httpMsg.despatch(mCallBack, null, 0, type, 0, 0);
                    break;
                case 6124:
                    // The integer "result", defaulting to 0, is returned together with the
                    // callback object.
                    int manageResult = ob.optInt("result");
                    httpMsg.despatch(manageResult, mCallBack, null, type, 0, 0);
                    break;
                case 6125:
                    httpMsg.despatch(page, null, null, type, 0, 0);
                    break;
                case 6126:
                    httpMsg.despatch(null, null, null, type, 0, 0);

                    break;
                case 6128:
                    httpMsg.despatch(ob.optString("msg", ""), mCallBack, null,
                            type, page, 0);
                    break;
                case 7000:
                    // From here on most types follow one pattern: take "result" as text, map it
                    // with Gson, and despatch the entity, which is null if the field is missing.
                    s = ob.optString("result", "");
                    MainPageEntity mainPageEntity = gson.fromJson(s,
                            MainPageEntity.class);
                    // For the main page the callback object travels in the third slot rather than
                    // the second.
                    httpMsg.despatch(mainPageEntity, null, mCallBack, type, 0, 0);
                    break;
                case 7001:
                    s = ob.optString("result", "");
                    List<ChannelEntity> channels = gson.fromJson(s, new TypeToken<List<ChannelEntity>>() {
                    }.getType());
                    httpMsg.despatch(channels, null, null, type, 0, 0);
                    break;
                case 7002:
                    httpMsg.despatch(null, null, null, type, 0, 0);
                    break;
                case 7003:
                    s = ob.optString("result", "");
                    // Same command as 7004, but this type parses the result as a single
                    // TopListEntity.
                    TopListEntity topListEntity = gson.fromJson(s, TopListEntity.class);
                    httpMsg.despatch(topListEntity, null, null, type, 0, 0);
                    break;
                case 7004:
                    s = ob.optString("result", "");
                    // Same command as 7003, but this type parses the result as a
                    // TopListPairEntity.
                    TopListPairEntity topListPairEntity = gson.fromJson(s, TopListPairEntity.class);
                    httpMsg.despatch(topListPairEntity, null, null, type, 0, 0);
                    break;
                case 7005:
                    s = ob.optString("result", "");
                    TopFamousEntity famouses = gson.fromJson(s, TopFamousEntity.class);
                    httpMsg.despatch(famouses, null, null, type, 0, 0);
                    break;
                case 7006:
                    s = ob.optString("result", "");
                    ChannelAllEntity channelAllEntity = gson.fromJson(s, ChannelAllEntity.class);
                    httpMsg.despatch(channelAllEntity, null, null, type, 0, 0);
                    break;
                case 7007:
                    // Like 6106, this maps the whole reply text rather than a "result" field.
                    SocketInfoEntity socketInfoEntity = gson.fromJson(temp,
                            SocketInfoEntity.class);
                    httpMsg.despatch(socketInfoEntity, null, null, type, 0, 0);
                    break;
                case 7008:
                    s = ob.optString("result", "");
                    FindUIConfigEntity findUIConfigEntity = gson.fromJson(s,
                            FindUIConfigEntity.class);
                    httpMsg.despatch(findUIConfigEntity, null, null, type, 0, 0);
                    break;
                case 7009:
                    s = ob.optString("result", "");
                    ShareConfigEntity shareConfigEntity = gson.fromJson(s,
                            ShareConfigEntity.class);
                    httpMsg.despatch(shareConfigEntity, null, null, type, 0, 0);
                    break;
                case 8000:
                    // A profile is put together from dynamic and static parts, an album string and
                    // a box; each part is parsed only when MyTool.stringValid accepts its text,
                    // and later parts fill the same object.
                    String userbase = ob.optString("userDynamic", "");
                    String userProfile = ob.optString("userStatic", "");
                    String photos = ob.optString("albums", "");
                    ob.optString("channel");
                    String boxinfo = ob.optString("userBox");
                    UserInfo myUserInfo = null;
                    if (MyTool.stringValid(userbase)) {
                        myUserInfo = new UserInfo();
                        JSONObject jo = new JSONObject(userbase);
                        myUserInfo.parseUserinfoDynamic(jo);
                        myUserInfo.setHasDynamic(true);
                    }

                    if (MyTool.stringValid(userProfile)) {
                        if (myUserInfo == null)
                            myUserInfo = new UserInfo();
                        JSONObject jo = new JSONObject(userProfile);
                        myUserInfo.parseUserinfoBasic(jo);
                        myUserInfo.setHasStatic(true);
                    }

                    // A missing "userBox" gives "", for which Gson returns null, so the box is set
                    // to null.
                    UserBox box = gson.fromJson(boxinfo, UserBox.class);
                    // From this point myUserInfo is non-null, so the receiver always gets an
                    // object even if both profile parts were absent.
                    if (myUserInfo == null)
                        myUserInfo = new UserInfo();
                    myUserInfo.setUserBox(box);
                    if (myUserInfo != null) {
                        myUserInfo.parseUserphotos(photos);
                        myUserInfo.setTalkInfo(ob.optString("talk", ""));
                        myUserInfo.setRelation(ob.optInt("relation", 0));
                        myUserInfo.setBlackRelation(ob
                                .optInt("blackRelation", 0));
                        myUserInfo.setTitleType(ob.optInt("titleType", 0));
                        myUserInfo.setStarIcons((ob.optString("starIcons", "")));
                        myUserInfo.setTreeLevel(ob.optInt("tree", 0));
                        myUserInfo.setFanCount(ob.optInt("fanNum", 0));
                        myUserInfo.setTreeName(ob.optString("treeName", ""));
                        myUserInfo.setGodIcon(ob.optInt("godIcon", 0));
                        myUserInfo.setCarAnimation(ob.optString("carAnimation",
                                ""));
                        // The marriage fields are packed into one JSON string. With no marriage
                        // data the string is
                        // {"marryName":"","marryHead":"","marryDays":-1,"singleDays":0}, where the
                        // -1 default for marryDays can be told apart from a real count of 0.
                        JSONObject marryJsonObject = new JSONObject();
                        marryJsonObject.put("marryName",
                                ob.optString("marryName", ""));
                        marryJsonObject.put("marryHead",
                                ob.optString("marryHead", ""));
                        marryJsonObject.put("marryDays",
                                ob.optInt("marryDays", -1));
                        marryJsonObject.put("singleDays",
                                ob.optInt("singleDays", 0));
                        String marryInfo = marryJsonObject.toString();
                        myUserInfo.setMarryInfo(marryInfo);
                        myUserInfo
                                .setInfoComplete(ob.optInt("infoComplete", 0));
                        myUserInfo.setCoinContributors(ob.optString(
                                "coinContributors", ""));
                        myUserInfo.setCardState(ob.optInt("cardState", 0));
                    }
                    httpMsg.despatch(myUserInfo, null, null, type, 0, 0);
                    break;
                case 8001:
                    // Box and title configuration mapped from the result string.
                    s = ob.optString("result", "");
                    BoxTitleEntity boxTitleEntity = gson.fromJson(s,
                            BoxTitleEntity.class);
                    httpMsg.despatch(boxTitleEntity, null, null, type, 0, 0);
                    break;
                case 8002:
                    httpMsg.despatch(null, null, null, type, page, 0);
                    break;
                case 8003:
                    s = ob.optString("result", "");
                    // The box list is built through a TypeToken, like the other list results.
                    List<UserBox> userBoxList = gson.fromJson(s,
                            new TypeToken<List<UserBox>>() {
                            }.getType());
                    httpMsg.despatch(userBoxList, null, null, type, 0, 0);
                    break;
                case 8004:
                    // Same parsing as 6078, since both types use the same command.
                    UserInfo channelUser = new UserInfo();
                    channelUser.decodeChannelData(ob.optJSONObject("tuser"));
                    ChannelUserValueInfo channelUserValue = new ChannelUserValueInfo();
                    channelUserValue.decodeChannelUserValue(ob.optJSONObject("userValue"));
                    httpMsg.despatch(channelUser, channelUserValue, mCallBack, type, page, 0);
                    break;
                default:
                    break;
                }
            } else {

                // For this type a false state still counts as a reply: the required int "sgCode"
                // is passed in the page slot. getInt throws when the key is missing, which ends in
                // the generic failure message.
                if (type == 9001) {

                    int sgCode = ob.getInt("sgCode");
                    httpMsg.despatch(null, null, null, type, sgCode, 0);
                } else {
                    // optString renders a JSON null as the text "null", so that text is treated
                    // like an empty message; result defaults to 0.
                    int result = ob.optInt("result");
                    String msg = ob.optString("msg");
                    if (msg != null && !msg.equals("") && !msg.equals("null")) {
                        // Code 601 sends errInfo the two cost values joined by a semicolon, for
                        // example costBean 30 and costJewel 0 become "30;0"; code 600 sends the
                        // server message; every other code goes straight to handleErrorInfo.
                        if (result == 601) {
                            errInfo(httpMsg, type, result,
                                    ob.optInt("costBean", 0) + ";"
                                            + ob.optInt("costJewel", 0));
                        } else if (result == 600) {
                            errInfo(httpMsg, type, result, msg);
                        } else {
                            httpMsg.handleErrorInfo(msg, result, type);
                        }
                    } else {
                        // Without a usable message, returnErrInfo supplies the text for the
                        // numeric code.
                        httpMsg.handleErrorInfo(returnErrInfo(result), result, type);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reply parsing and dispatch share this one catch, so an exception thrown inside a
            // despatch receiver also produces this error callback, after that receiver may already
            // have run.
            httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
        }

    }

    /**
     * Gathers the guest apply list, the live owner id and the caller's own apply. The owner id is
     * read from "liveUid" as a long and defaults to 0.
     */
    private void decodeListApplyPublishGuest(JSONObject ob) {

        long liveId = ob.optLong("liveUid");
        JSONObject selfGuestApplyJSON = null;
        try {
            // getJSONObject throws when the key is missing or not an object; the exception is only
            // logged, and the own apply stays null.
            selfGuestApplyJSON = ob.getJSONObject("selfGuestApply");
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        GuestLiveApplyInfo selfGuestApply = null;
        if (selfGuestApplyJSON != null) {
            selfGuestApply = GuestLiveApplyInfo
                    .parseJSON(selfGuestApplyJSON);
        }
        // The list is always non-null, and it is empty when "guestApplyList" is missing.
        List<GuestLiveApplyInfo> guestLiveApplyInfos = new ArrayList<GuestLiveApplyInfo>();
        JSONArray jsonArray = ob.optJSONArray("guestApplyList");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                GuestLiveApplyInfo info = GuestLiveApplyInfo.parseJSON(jsonArray.optJSONObject(i));
                guestLiveApplyInfos.add(info);
            }
        }
        // The long id is boxed into the second object slot.
        httpMsg.despatch(guestLiveApplyInfos, liveId, selfGuestApply, type, 0, 0);

    }

    /**
     * Parses the live queue into a list that is never null, plus the caller's own entry when
     * present.
     */
    private void decodeListLiveQueue(JSONObject ob) {
        // 解析排队列表数据
        JSONArray arr = ob.optJSONArray("queues");
        List<ChannelQueueInfo> queues = new ArrayList<ChannelQueueInfo>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                ChannelQueueInfo queue = new ChannelQueueInfo();
                queue.decodeChannelQueue(arr.optJSONObject(i));
                queues.add(queue);
            }
        }
        ChannelQueueInfo myInfo = null;
        // The own entry is decoded only when "myQueue" is non-empty in its string form; otherwise
        // null is despatched.
        if (StringUtils.isNotEmpty(ob.optString("myQueue", ""))) {
            myInfo = new ChannelQueueInfo();
            myInfo.decodeChannelQueue(ob.optJSONObject("myQueue"));
        }

        // The queue count is passed boxed as the third object; the page and the caller's serial
        // number, defaulting to 0, fill the int slots.
        httpMsg.despatch(myInfo, queues, ob.optInt("countQueues", 0), type,
                page, ob.optInt("myQueueSerialNo", 0));
    }

    /**
     * 解析频道排行榜返回结果
     * 
     * @param ob
     */
    private void decodeRankData(JSONObject ob) {
        // 频道信息
        ChannelInfo channelInfo = null;
        JSONObject obj = ob.optJSONObject("info");
        // Channel and user headers are built only for page 1; on later pages both stay null even
        // if the server sends them.
        if (page == 1 && obj != null) {
            channelInfo = new ChannelInfo();
            channelInfo.setChannelId(obj.optString("channelId", ""));
            channelInfo.setName(obj.optString("name", ""));
            channelInfo.setImgUrl(obj.optString("imgUrl", ""));
        }
        // 频道用户信息
        UserInfo user = null;
        JSONObject userJsOb = ob.optJSONObject("user");
        if (page == 1 && userJsOb != null) {
            user = new UserInfo();
            user.setUid(userJsOb.optString("uid", ""));
            user.setHead(userJsOb.optString("head", ""));
            user.setVipLevel(userJsOb.optInt("vipLevel", 0));
            user.setName(userJsOb.optString("name", ""));
        }
        // The Bundle holds the two headers under fixed keys and may hold nulls; putSerializable
        // accepts them because both model types are Serializable.
        Bundle bundle = new Bundle(); // 这里把数据放到bundle中
        bundle.putSerializable("channelInfo", channelInfo);
        bundle.putSerializable("user", user);
        JSONArray ranksArr = ob.optJSONArray("ranks");

        List<ChannelRankInfo> rankList = null;
        // Unlike most list decoders here, an absent or empty "ranks" gives a null list, not an
        // empty one.
        if (ranksArr != null && ranksArr.length() > 0) {
            rankList = new ArrayList<ChannelRankInfo>();
            for (int i = 0; i < ranksArr.length(); i++) {
                ChannelRankInfo rankInfo = new ChannelRankInfo();
                rankInfo.parseChannelRankInfo(ranksArr.optJSONObject(i));
                rankList.add(rankInfo);
            }
        }
        String h5Url = ob.optString("h5RuleUrl", "");
        // The rule page URL goes in the third slot and the integer "value" in the last int slot.
        httpMsg.despatch(bundle, rankList, h5Url, type, page,
                ob.optInt("value", 0));

    }

    /**
     * Reads the master flag from "isMater", two counts and the "hbInfos" array. The list stays
     * null when the array is absent, and the two counts fill the int slots.
     */
    private void decodeRPInfos(JSONObject ob) {
        boolean isMaster = ob.optBoolean("isMater", false);
        int beanNum = ob.optInt("beanNum", 0);
        int fundNum = ob.optInt("fundNum", 0);
        JSONArray arr = ob.optJSONArray("hbInfos");
        List<RedPocket> redPockets = null;
        if (arr != null) {
            redPockets = new ArrayList<RedPocket>();
            for (int i = 0; i < arr.length(); i++) {
                RedPocket redPocket = new RedPocket();
                redPocket.decodeRedPocket(arr.optJSONObject(i));
                redPockets.add(redPocket);
            }
        }
        httpMsg.despatch(redPockets, isMaster, null, type, beanNum, fundNum);

    }

    /**
     * Decodes the pull addresses from the "result" array; the list is empty, not null, when the
     * array is missing.
     */
    private void decodeChannelPullUrls(JSONObject ob) {
        JSONArray arr = ob.optJSONArray("result");
        List<ChannelPullUrlInfo> pullInfos = new ArrayList<ChannelPullUrlInfo>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                ChannelPullUrlInfo redPocket = new ChannelPullUrlInfo();
                redPocket.decodePullUrl(arr.optJSONObject(i));
                pullInfos.add(redPocket);
            }
        }
        httpMsg.despatch(pullInfos, null, null, type, page, 0);
    }

    /**
     * Decodes the visitor list; a missing or empty "visitors" yields an empty list, never null.
     */
    private void returnVisitors(JSONObject ob) {

        List<ChannelVisitorInfo> visitors = new ArrayList<ChannelVisitorInfo>();
        if (StringUtils.isNotEmpty(ob.optString("visitors", ""))) {
            JSONArray arr = ob.optJSONArray("visitors");
            for (int i = 0; i < arr.length(); i++) {
                ChannelVisitorInfo info = new ChannelVisitorInfo();
                info.decodeChannelVisitor(arr.optJSONObject(i));
                visitors.add(info);
            }

        }
        httpMsg.despatch(visitors, null, null, type, 0, 0);
    }

    /**
     * Decodes the gift list and sends the "bean" and "diamond" balances in the int slots, each
     * defaulting to 0.
     */
    private void returnChannelGift(JSONObject ob) {
        List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
        if (StringUtils.isNotEmpty(ob.optString("channelGifts", ""))) {
            JSONArray arr = ob.optJSONArray("channelGifts");
            for (int i = 0; i < arr.length(); i++) {
                GiftInfo info = new GiftInfo();
                info.decodeChannelGift(arr.optJSONObject(i));
                giftInfos.add(info);
            }

        }
        httpMsg.despatch(giftInfos, null, null, type, ob.optInt("bean", 0),
                ob.optInt("diamond", 0));
    }

    /**
     * 解析频道标签和名字
     * 
     * @param jsObj
     * @return List<ChannelInfo>，解析出错时为 null
     */
    private List<ChannelInfo> decodeChannelNameAndLabelData(JSONObject jsObj) {
        List<ChannelInfo> list = null;
        try {
            list = new ArrayList<ChannelInfo>();
            // Each array element becomes a ChannelInfo with only the four label fields set;
            // missing values default to 0 or "".
            JSONArray arr = jsObj.optJSONArray("names");
            if (arr != null)
                for (int i = 0; i < arr.length(); i++) {
                    ChannelInfo info = new ChannelInfo();
                    // getJSONObject throws on an element that is not an object, which sends
                    // control to the catch, and the catch discards the items already read.
                    JSONObject obj = arr.getJSONObject(i);
                    info.setLabelId(obj.optInt("labelId"));
                    info.setLabelName(obj.optString("labelName"));
                    info.setLabelType(obj.optInt("labelType"));
                    info.setParentLabelId(obj.optInt("parentLabelId"));
                    list.add(info);
                }

        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Returns an empty list when "recommends" is absent or empty, and null when any element fails
     * to parse, so callers must handle both.
     */
    private List<ChannelInfo> decodeChannelRecommendData(JSONObject jsObj) {
        List<ChannelInfo> list = null;
        try {
            list = new ArrayList<ChannelInfo>();
            if (StringUtils.isEmpty(jsObj.optString("recommends")))
                return list;
            JSONArray array = jsObj.optJSONArray("recommends");
            if (array != null)
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    ChannelInfo info = new ChannelInfo();
                    // Only the channel id, label name, name and image fields are filled for a
                    // recommendation.
                    info.setChannelId(obj.optString("channelId"));
                    info.setLabelName(obj.optString("labelName"));
                    info.setName(obj.optString("name"));
                    info.setImgUrl(obj.optString("imgUrl"));
                    list.add(info);
                }

        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Decodes the trade list for the current page; a missing or empty "trades" yields an empty
     * list.
     */
    private void decodeTradeList(JSONObject ob) {
        List<ChannelTradeInfo> tradeInfos = new ArrayList<ChannelTradeInfo>();
        if (StringUtils.isNotEmpty(ob.optString("trades", ""))) {
            JSONArray arr = ob.optJSONArray("trades");
            for (int i = 0; i < arr.length(); i++) {
                ChannelTradeInfo info = new ChannelTradeInfo();
                info.decodeTrade(arr.optJSONObject(i));
                tradeInfos.add(info);
            }

        }
        httpMsg.despatch(tradeInfos, null, null, type, page, 0);
    }

    /**
     * Decodes the array under the given key into full ChannelInfo objects. It returns an empty
     * list when the key is absent, and, because the catch does not reset the list, on a bad
     * element it returns the items read so far; for example, if the third element is not an
     * object, the first two are returned.
     */
    private List<ChannelInfo> decodeChannelListData(JSONObject jsObj,
            String optArray) {
        List<ChannelInfo> list = null;
        try {
            list = new ArrayList<ChannelInfo>();
            if (StringUtils.isEmpty(jsObj.optString(optArray)))
                return list;
            JSONArray array = jsObj.optJSONArray(optArray);
            if (array != null)
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    ChannelInfo info = new ChannelInfo();
                    info.decodeChannelInfo(obj);
                    list.add(info);
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Decodes an entry reply into one ChannelUserStateInfo plus a filtered message list. Every
     * optional block is decoded only when its key's string form is non-empty. Some blocks are set
     * only when present, while the gift message, check, banner and label are always set and may be
     * null.
     */
    private void decodeChannelEntry(JSONObject ob) {

        ChannelUserStateInfo stateInfo = new ChannelUserStateInfo();
        stateInfo.setMicMater(ob.optBoolean("isMicMater", false));
        stateInfo.setFollowed(ob.optBoolean("followed", false));
        stateInfo.setLiked(ob.optBoolean("liked", false));

        // optInt gives 0 when the key is missing; "relieveTime" is stored through setForbid and
        // "liveUserIdType" through setMusicIdType.
        stateInfo.setColor(ob.optInt("color"));
        stateInfo.setForbid(ob.optInt("relieveTime", 0));
        stateInfo.setIdType(ob.optInt("idType", 0));
        stateInfo.setMusicIdType(ob.optInt("liveUserIdType", 0));

        stateInfo.setHasBeginnerGift(ob.optBoolean("hasBeginnerGift", false));

        // Only closedMsg is taken from the queue block; the rest of it is not read.
        if (!ob.optString("queueInfo", "").equals("")) {
            stateInfo.setClosedMsg(ob.optJSONObject("queueInfo").optString(
                    "closedMsg"));
        }

        ChannelInfo channelInfo = null;
        if (!ob.optString("channelInfo", "").equals("")) {
            channelInfo = new ChannelInfo();
            channelInfo.decodeChannelInfo(ob.optJSONObject("channelInfo"));
            stateInfo.setChannelInfo(channelInfo);
        }

        ChannelLiveInfo liveInfo = null;
        if (!ob.optString("live2", "").equals("")) {
            liveInfo = new ChannelLiveInfo();
            liveInfo.decodeChannelLiveInfo(ob.optJSONObject("live2"));
            stateInfo.setLiveInfo(liveInfo);
        }
        UserInfo userInfo = null;
        if (!ob.optString("liveUser", "").equals("")) {
            userInfo = new UserInfo();
            userInfo.parseUserinfoBasic(ob.optJSONObject("liveUser"));
            stateInfo.setMusicer(userInfo);
        }

        // The top system message becomes the gift message and is set even when null, so earlier
        // state on the object is overwritten.
        FriendDinamicInfo bigGift = null;
        if (!ob.optString("msgTopSys", "").equals("")) {
            bigGift = new FriendDinamicInfo();
            bigGift.unmashalBroadcast(ob.optJSONObject("msgTopSys"));

        }
        stateInfo.setGiftMsg(bigGift);

        ChannelGodInfo godInfo = null;
        if (!ob.optString("god", "").equals("")) {
            godInfo = new ChannelGodInfo();
            godInfo.decodeChannelGodInfo(ob.optJSONObject("god"));
            stateInfo.setGodInfo(godInfo);
        }
        ChannelMarrayInfo marryInfo = null;
        if (!ob.optString("marry", "").equals("")) {
            marryInfo = new ChannelMarrayInfo();
            marryInfo.decodeChannelMarryInfo(ob.optJSONObject("marry"));
            stateInfo.setMarryInfo(marryInfo);
        }

        List<FriendDinamicInfo> msgs = new ArrayList<FriendDinamicInfo>();
        if (!ob.optString("msgs", "").equals("")) {
            JSONArray msgArr = ob.optJSONArray("msgs");
            for (int i = 0; i < msgArr.length(); i++) {
                FriendDinamicInfo msg = new FriendDinamicInfo();
                msg.unmashalBroadcast(msgArr.optJSONObject(i));
                // Messages whose type is not accepted by isMyChannelType are decoded and then
                // dropped, keeping their original order.
                if (isMyChannelType(msg)) {
                    msgs.add(msg);
                }
            }
        }

        // 这里处理房间状态信息
        ChannelCheckInfo checkInfo = null;
        if (!ob.optString("check", "").equals("")) {
            checkInfo = new ChannelCheckInfo();
            checkInfo.decodeCheckInfo(ob.optJSONObject("check"));
        }
        stateInfo.setCheckInfo(checkInfo);

        ChannelBannerInfo bannerInfo = null;
        if (!ob.optString("banner", "").equals("")) {
            bannerInfo = new ChannelBannerInfo();
            bannerInfo.decodeChannelBanner(ob.optJSONObject("banner"));

        }
        stateInfo.setBannerInfo(bannerInfo);

        ChannelUsrLabelInfo labelInfo = null;
        if (!ob.optString("msgLabel", "").equals("")) {
            labelInfo = new ChannelUsrLabelInfo();
            labelInfo.decodeLabel(ob.optJSONObject("msgLabel"));
        }
        stateInfo.setLabelInfo(labelInfo);

        // The state object goes first and the filtered messages second, with zero in both int
        // slots.
        httpMsg.despatch(stateInfo, msgs, null, type, 0, 0);

    }

    // 只保留频道内处理的广播消息类型
    private boolean isMyChannelType(FriendDinamicInfo friendDinamicInfo) {
        // The local variable shadows the request-type field; it holds the message's own type, and
        // only the six codes listed here are kept.
        int type = friendDinamicInfo.getType();
        return type == 1
                || type == 2
                || type == 4
                || type == 5
                || type == 10
                || type == 20;
    }
}
