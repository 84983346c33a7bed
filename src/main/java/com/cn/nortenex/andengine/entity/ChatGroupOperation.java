/*
 * Sends one encrypted JSON request to a chat-group endpoint and turns the reply into model objects
 * handed to an HttpMsg. A caller builds the object with a URL and a numeric request type, then
 * calls one of the requestActions overloads. That call stores the callback values and request
 * JSON, encrypts the JSON with DESencryption and starts the HttpConnect. The connection later
 * calls decode or handleError on this object. decode checks the reply's state flag and, by the
 * type fixed at construction, either parses the result and passes it to despatch or reports an
 * error through handleErrorInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.BriberyMoneyInfo;
import com.cn.nortenex.andengine.model.ChatGroupAbout;
import com.cn.nortenex.andengine.model.ChatGroupInfo;
import com.cn.nortenex.andengine.model.ChatGroupMessageInfo;
import com.cn.nortenex.andengine.model.PayInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatGroupOperation extends
        BaseRequstClass implements IHttpUrl, IHttpListener {
    private HttpMsg mHttpMsg;
    /**
     * Caller values stored by requestActions and echoed back in despatch calls so the receiver can
     * match a reply to its request; they always describe the latest request.
     */
    private Object callbackData;
    private int callbackInt;
    /**
     * Request kind fixed at construction; it selects the branch in decode and is passed to
     * despatch and handleErrorInfo.
     */
    private int type;
    /**
     * Body of the latest request; decode hands it back when the server answers with result 601.
     */
    private JSONObject jsonObject;
    private HttpConnect conn;
    private String TAG = "ChatGroupOperation";

    /**
     * Creates the connection with this object as its listener; nothing is sent until a
     * requestActions call.
     */
    public ChatGroupOperation(Context context, HttpMsg httpMsg, String url, int type) {
        this.type = type;
        mHttpMsg = httpMsg;
        conn = new HttpConnect(url, this, context);
    }

    /**
     * Builds the body from the map, skipping null values, so a key mapped to null is left out of
     * the JSON. For example {uid=5, tid=null} is sent as {"uid":5}.
     */
    public void requestActions(Map<String, Object> map, int callbackInt,
                               Object callbackData) {
        this.callbackData = callbackData;
        this.callbackInt = callbackInt;
        byte[] data = null;
        try {
            JSONObject obj = new JSONObject();
            Iterator<String> iter = map.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                Object val = map.get(key);
                if (val != null) {
                    obj.put(key, val);
                }
            }
            // Saved before encrypting so a 601 reply can return the exact body that was sent.
            jsonObject = obj;
            // If building or encrypting throws, the exception is printed, data stays null and the
            // request still starts with that null body.
            data = DESencryption.getEncString(obj.toString()).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conn.setPostData(data);
        conn.start();
    }

    /**
     * Sends the given JSON as is and keeps a reference to it, not a copy. Later changes by the
     * caller therefore show in what a 601 reply hands back.
     */
    public void requestActions(JSONObject jsonObject, int callbackInt, Object callbackData) {
        this.callbackData = callbackData;
        this.callbackInt = callbackInt;
        this.jsonObject = jsonObject;
        byte[] data = null;
        try {
            data = DESencryption.getEncString(jsonObject.toString()).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conn.setPostData(data);
        conn.start();
    }


    @Override
    public void handleError(String err) throws IOException {
        // Forwards a connection error text to the listener with code 0.
        mHttpMsg.handleErrorInfo(err, 0, type);
    }

    /**
     * Parses one group object from the result text. Any parse failure, including an empty result,
     * is reported as the fixed failure message and is not thrown.
     */
    private void returnGroupInfo(String result) {
        try {
            ChatGroupInfo chatGroupInfo = new ChatGroupInfo();
            JSONObject jsonObject = new JSONObject(result);
            chatGroupInfo.parsingInfo(jsonObject);
            mHttpMsg.despatch(chatGroupInfo, callbackData, callbackData, type, 0, callbackInt);
        } catch (Exception e) {
            mHttpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
        }
    }

    /**
     * Unlike returnGroupInfo, reads the detail from the whole reply object and passes no callback
     * data.
     */
    private void returnChatGroupInfoDetail(JSONObject object) {
        ChatGroupInfo chatGroupInfo = new ChatGroupInfo();
        chatGroupInfo.decodeGroupInfoDetail(object);
        mHttpMsg.despatch(chatGroupInfo, null, null, type, 0, callbackInt);
    }

    private void returnAboutInfo(JSONObject object) {
        ChatGroupAbout about = new ChatGroupAbout();
        // When result is absent, optString gives an empty string, so the about object is
        // dispatched unfilled.
        if (!object.optString("result").equals("")
                && object.optString("result") != null) {
            about.decodeAboutInfo(object.optJSONObject("result"));
        }
        mHttpMsg.despatch(about, null, null, type, 0, callbackInt);
    }

    /**
     * Builds one UserInfo per element of the result array; with an empty result an empty list is
     * still dispatched.
     */
    private void returnGroupMember(JSONObject object) {
        List<UserInfo> infos = new ArrayList<>();
        if (!object.optString("result").equals("")
                && object.optString("") != null) {
            JSONArray array = object.optJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                UserInfo info = new UserInfo();
                info.decodeFslData(array.optJSONObject(i));
                infos.add(info);
            }
        }
        mHttpMsg.despatch(infos, null, null, type, 0,
                callbackInt);
    }

    /**
     * Result text that fails MyTool.stringValid is dispatched as an empty list; a malformed array
     * goes to the fixed failure message.
     */
    private void returnGroupList(String result) {
        try {
            List<ChatGroupInfo> chatGroupInfos = new ArrayList<>();
            if (MyTool.stringValid(result)) {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ChatGroupInfo chatGroupInfo = new ChatGroupInfo();
                    chatGroupInfo.parsingInfo(jsonObject);
                    chatGroupInfos.add(chatGroupInfo);
                }
            }
            // callbackInt fills both numeric slots here, and callbackData fills both object slots.
            mHttpMsg.despatch(chatGroupInfos, callbackData, callbackData, type, callbackInt, callbackInt);
        } catch (Exception e) {
            mHttpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
        }
    }

    /**
     * Parses the records list, and only when callbackInt is 1 also parses the packet object with
     * its jewelGet count. Otherwise the second despatch argument is null.
     */
    private void returnPackteList(JSONObject jsonObject) {
        try {
            String records = jsonObject.optString("records", "");
            List<BriberyMoneyInfo> briberyMoneyInfos = new ArrayList<>();
            BriberyMoneyInfo myBriberyMoneyInfo = null;
            if (MyTool.stringValid(records)) {
                JSONArray jsonArray = new JSONArray(records);
                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    BriberyMoneyInfo briberyMoneyInfo = new BriberyMoneyInfo();
                    briberyMoneyInfo.paresingRecord(jsonObject1);
                    briberyMoneyInfos.add(briberyMoneyInfo);
                }
            }
            if (callbackInt == 1) {
                // If packet is missing, new JSONObject("") throws. The whole reply then becomes
                // the fixed failure message and the parsed records are discarded.
                JSONObject myJsonObject = new JSONObject(jsonObject.optString("packet", ""));
                myBriberyMoneyInfo = new BriberyMoneyInfo();
                myBriberyMoneyInfo.parsingInfo(myJsonObject);
                myBriberyMoneyInfo.setDiamond(jsonObject.optInt("jewelGet", 0));
            }
            mHttpMsg.despatch(briberyMoneyInfos, myBriberyMoneyInfo, null, type, callbackInt, callbackInt);
        } catch (Exception e) {
            mHttpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
        }
    }

    /**
     * @param result      信息解析返回
     * @param noReadNum   未读数
     * @param groupUser   当前聊天列表室内人头像
     * @param groupUerNum 当前聊天室人数
     */
    private void returnMessageList(String result, int noReadNum, String groupUser, int groupUerNum) {
        // Messages are filtered by isMytype only after parsing. For type 6019 the new tag goes on
        // array element 0 even if that element is then dropped, so the kept list may have no
        // tagged message.
        try {
            List<ChatGroupMessageInfo> chatGroupMessageInfos = new ArrayList<>();
            if (MyTool.stringValid(result)) {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ChatGroupMessageInfo chatGroupMessageInfo = new ChatGroupMessageInfo();
                    chatGroupMessageInfo.parsingInfo(jsonObject);
                    // For type 6019, messages of kind 3 are marked as already played.
                    if (type == 6019 && chatGroupMessageInfo.getType() == 3) {
                        chatGroupMessageInfo.setHasPlay(1);
                    }
                    if (type == 6019 && i == 0) {
                        chatGroupMessageInfo.setNewTag(1);
                    }
                    if (isMytype(chatGroupMessageInfo.getType())) {
                        chatGroupMessageInfos.add(chatGroupMessageInfo);
                    }
                }
            }
            // The room avatar text and the two counts travel in the extra despatch slots instead
            // of the callback values.
            mHttpMsg.despatch(chatGroupMessageInfos, groupUser, null, type, noReadNum, groupUerNum);
        } catch (Exception e) {
            mHttpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
        }
    }

    // Only message types 1-7 and 10-11 are kept in the list
    private boolean isMytype(int type) {
        if ((type > 0 && type < 8) || (type > 9 && type < 12))
            return true;
        else return false;
    }

    /**
     * Each charge entry is read with parsingBriberyMoney. Text that fails stringValid gives an
     * empty list, which is still dispatched.
     */
    private void returnMoneyList(String mobileChargeList) {
        try {
            List<PayInfo> payInfos = new ArrayList<>();
            if (MyTool.stringValid(mobileChargeList)) {
                JSONArray jsonArray = new JSONArray(mobileChargeList);
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    PayInfo payInfo = new PayInfo();
                    payInfo.parsingBriberyMoney(jsonObject1);
                    payInfos.add(payInfo);
                }
            }
            mHttpMsg.despatch(payInfos, null, null, type, callbackInt, callbackInt);

        } catch (Exception e) {
            mHttpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
        }
    }

    @Override
    public void decode(InputStream in) throws IOException {
        // Reads the whole reply via Tools.seekSep and logs it before parsing.
        String tmp = Tools.seekSep(in);
        Log.v(TAG, tmp);
        try {
            JSONObject object = new JSONObject(tmp);
            // optBoolean returns false when state is missing, so such a reply takes the error
            // path.
            boolean state = object.optBoolean("state");
            if (state) {
                // There is no default case, so a type not listed here gets no callback at all on
                // success.
                switch (type) {
                    case 6001:
                        // For 6001 the raw result string is passed with userNumMax, default 1, in
                        // the first numeric slot.
                        mHttpMsg.despatch(object.optString("result", ""), callbackData, callbackData, type, object.optInt("userNumMax", 1), callbackInt);
                        break;
                    case 6002:
                        returnGroupInfo(object.optString("result", ""));
                        break;
                    case 6003:
                        returnGroupList(object.optString("result", ""));
                        break;
                    case 6005:
                        returnMoneyList(object.optString("mobileChargeList", ""));
                        break;
                    case 6006:
                        // 6006 passes the whole unparsed reply text.
                        mHttpMsg.despatch(tmp, null, null, type, 0, 0);
                        break;
                    case 6007:
                        // 6007 carries only the jewelGet count, default 0.
                        mHttpMsg.despatch(null, null, null, type, object.optInt("jewelGet", 0), 0);
                        break;
                    case 6008:
                        returnChatGroupInfoDetail(object);
                        break;
                    case 6009:
                    case 6013:
                    case 6014:
                    case 6015:
                    case 6020:
                    case 6021:
                    case 6022:
                        // These types only need the result string, or an empty string if it is
                        // absent.
                        mHttpMsg.despatch(object.optString("result", ""), null, null, type, 0, 0);
                        break;
                    case 6010:
                        returnGroupMember(object);
                        break;
                    case 6011:
                        mHttpMsg.despatch(object.optInt("userNum", 0), null, null, type, 0, 0);
                        break;
                    case 6012:
                        // 6012 and 6027 echo the caller's callbackData and ignore the reply body.
                        mHttpMsg.despatch(callbackData, null, null, type, 0, 0);
                        break;
                    case 6017:
                        returnMessageList(object.optString("result", ""), object.optInt("noReadNum", 0), object.optString("groupUser", ""), object.optInt("groupUserNum", 0));
                        break;
                    case 6018:
                        returnMessageList(object.optString("result", ""), 0, "", 0);
                        break;
                    case 6019:
                        returnMessageList(object.optString("result", ""), 0, "", 0);
                        break;
                    case 6023:
                        UserInfo userInfo = new UserInfo();
                        userInfo.parsingChatroomUserinfo(object);
                        // 6023 requires callbackData to be a ChatGroupMessageInfo. Anything else,
                        // or null, throws, and the outer catch turns that into the fixed failure
                        // message.
                        ChatGroupMessageInfo chatGroupMessageInfo = (ChatGroupMessageInfo) callbackData;
                        userInfo.setUid(chatGroupMessageInfo.getUid());
                        userInfo.setHead(chatGroupMessageInfo.getHead());
                        mHttpMsg.despatch(userInfo, callbackData, callbackData, type, callbackInt, callbackInt);
                        break;
                    case 6024:
                        returnPackteList(object);
                        break;
                    case 6025:
                        mHttpMsg.despatch(object.optString("orderInfo", ""), null, null, type, 0, 0);
                        break;
                    case 6026:
                        returnAboutInfo(object);
                        break;
                    case 6027:
                        mHttpMsg.despatch(callbackData, null, null, type, 0, 0);
                        break;
                    case 6028:
                        // 6028 passes packetState, default 0, with callbackData in both object
                        // slots.
                        mHttpMsg.despatch(null, callbackData, callbackData, type, object.optInt("packetState", 0), 0);
                        break;
                    case 6029:
                        mHttpMsg.despatch(object.optString("groupIds", ""), object.optString("groupMsgs", ""), null, type, 0, 0);
                        break;
                }
            } else {
                // When state is false, result carries an error code; optInt gives 0 if it is
                // absent.
                int result = object.optInt("result");
                if (result == 601) {
                    // Code 601 is dispatched rather than reported as an error. The saved request
                    // body goes along with costJewel and costBean, each -1 when missing.
                    mHttpMsg.despatch(jsonObject, callbackData, type, 100002, object.optInt("costJewel", -1), object.optInt("costBean", -1));
                } else {
                    userErrInfo(result, object.optString("msg", ""));
                }
            }
        } catch (Exception e) {
            // Exceptions from parsing and from handler calls inside the try both end here, so a
            // throwing despatch also yields the fixed failure message.
            e.printStackTrace();
            mHttpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
        }
    }

    private void userErrInfo(int result, String msg) {
        // Prefers the server's msg. An empty msg or the literal text null falls back to the text
        // returnErrInfo gives for the code.
        if (msg != null && !msg.equals("") && !msg.equals("null"))
            mHttpMsg.handleErrorInfo(msg, result, type);
        else
            mHttpMsg.handleErrorInfo(returnErrInfo(result), result, type);
    }

}
