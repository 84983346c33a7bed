/*
 * Sends one encrypted JSON request to an endpoint picked by the numeric type and reports the reply
 * to an HttpMsgChat. The constructor maps type 2203 to one handler URL and both 2104 and 2105 to
 * another. Any other type leaves the URL empty. marryAction, askOperation and guessOperation each
 * build a small JSON body, encrypt it with DESencryption and start the connection, which later
 * calls decode or handleError. On success decode parses a gift list for 2203 and sends a bare
 * signal for 2104 and 2105.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsgChat;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMasterMarryOperation extends
        BaseRequstClass implements IHttpListener, IHttpUrl {
    public static final String TAG = "ChatMasterMarryOperation";
    private HttpMsgChat httpMsg;
    public HttpConnect conn = null;
    Context context;
    private int type;
    private String message_id;
    private int position;

    public ChatMasterMarryOperation(Context context, HttpMsgChat httpMsg, int type) {
        this.context = context;
        this.httpMsg = httpMsg;
        this.type = type;
        // Starts empty, so an unlisted type still creates a connection, with an empty URL.
        String url = "";
        if (type == 2203) {
            url = "http://mob3.chatapp.example/call.do?cmd=mobileMarry.handler";
        } else if (type == 2105) {
            url = "http://mob3.chatapp.example/call.do?cmd=mobileTeacher.handler";
        } else if (type == 2104) {
            url = "http://mob3.chatapp.example/call.do?cmd=mobileTeacher.handler";
        }
        conn = new HttpConnect(url, this, context);
    }

    /**
     * The type parameter shadows the field. It is sent in the body but does not change how decode
     * treats the reply, which still follows the constructor's type.
     */
    public void marryAction(String uid, String tid, int type, String loginKey) {
        byte[] data = null;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            object.put("tid", tid);
            object.put("loginKey", loginKey);
            object.put("type", type);
            // If building or encrypting throws, the exception is dropped silently and the request
            // starts with a null body.
            data = DESencryption.getEncString(object.toString()).getBytes();
        } catch (Exception e) {
        }
        conn.setPostData(data);
        conn.start();
    }

    /**
     * Sends the same four fields as marryAction, with only the parameter order changed.
     */
    public void askOperation(String uid, String tid, String loginKey, int type) {
        byte[] data = null;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            object.put("tid", tid);
            object.put("loginKey", loginKey);
            object.put("type", type);
            data = DESencryption.getEncString(object.toString()).getBytes();
        } catch (Exception e) {
        }
        conn.setPostData(data);
        conn.start();
    }

    /**
     * Stores position and message_id on the instance before sending. The body carries id and opt
     * but no type field.
     */
    public void guessOperation(String uid, String opt, String id, String loginKey, String tid, int position, String message_id) {
        this.position = position;
        this.message_id = message_id;
        byte[] data = null;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            object.put("tid", tid);
            object.put("loginKey", loginKey);
            object.put("id", id);
            object.put("opt", opt);
            data = DESencryption.getEncString(object.toString()).getBytes();
        } catch (Exception e) {
        }
        conn.setPostData(data);
        conn.start();
    }

    @Override
    public void handleError(String err) throws IOException {
        httpMsg.handleChatErrorInfo(err, 0, type);
    }

    /**
     * A result that fails stringValid yields an empty gift list; malformed JSON goes to the fixed
     * failure message.
     */
    private void returnGiftList(JSONObject jsonObject) {
        try {
            String result = jsonObject.optString("result", "");
            List<GiftInfo> giftInfos = new ArrayList<>();
            if (MyTool.stringValid(result)) {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    GiftInfo giftInfo = new GiftInfo();
                    giftInfo.parsingGiftInfo(object);
                    giftInfos.add(giftInfo);
                }
            }
            httpMsg.despatchChat(giftInfos, null, null, type, 0, 0);
        } catch (Exception e) {
            httpMsg.handleChatErrorInfo("请求失败，请稍后再试...", 0, type);
        }
    }


    @Override
    public void decode(InputStream in) throws IOException {
        try {
            String temp = Tools.seekSep(in);
            Log.v(TAG, temp);
            JSONObject ob = new JSONObject(temp);
            // A missing state flag reads as false and takes the error path.
            boolean state = ob.optBoolean("state");
            if (state) {
                // A type other than 2203, 2104 or 2105 gets no callback on success.
                if (type == 2203) {
                    returnGiftList(ob);
                } else if (type == 2105) {
                    httpMsg.despatchChat(null, null, null, type, 0, 0);
                } else if (type == 2104) {
                    httpMsg.despatchChat(null, null, null, type, 0, 0);
                }
            } else {
                // optInt gives 0 when result is absent, and that 0 is passed on as the error code.
                int result = ob.optInt("result");
                userErrInfo(result, ob.optString("msg", ""));
            }
        } catch (Exception e) {
            httpMsg.handleChatErrorInfo("请求失败，请稍后再试...", 0, type);
        }
    }

    private void userErrInfo(int result, String msg) {
        // Uses the server's msg unless it is empty or the literal text null, in which case
        // returnErrInfo supplies the text for the code.
        if (msg != null && !msg.equals("") && !msg.equals("null"))
            httpMsg.handleChatErrorInfo(msg, result, type);
        else
            httpMsg.handleChatErrorInfo(returnErrInfo(result), result, type);
    }
}
