/*
 * Fetches one item from a fixed endpoint and hands its result text, together with the mobileId of
 * the request, to an HttpMsgTruth. getTruth saves the mobileId, encrypts a JSON body with
 * DESencryption and starts the connection. decode later reads the reply and reports either the
 * result or an error through the same listener.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsgTruth;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class ChatTrthOperation extends
        BaseRequstClass implements IHttpListener, IHttpUrl {
    private HttpMsgTruth httpMsg;
    public HttpConnect conn = null;
    Context context;
    private int type;
    public static final String TAG = "ChatTrthOperation";
    /**
     * Set by getTruth and read in decode, so it always belongs to the latest call.
     */
    private String mobileId;

    public ChatTrthOperation(Context context, HttpMsgTruth httpMsg, int type) {
        this.context = context;
        this.httpMsg = httpMsg;
        this.type = type;
        String url = "http://mob3.chatapp.example/call.do?cmd=truth.get";
        conn = new HttpConnect(url, this, context);
    }


    public void getTruth(String uid, String loginKey, String tid, String mobileId) {
        byte[] data = null;
        try {
            // Stored before the body is built, so it is kept even if encryption fails and a null
            // body is sent.
            this.mobileId = mobileId;
            JSONObject obj = new JSONObject();
            obj.put("uid", uid);
            obj.put("loginKey", loginKey);
            obj.put("tid", tid);
            obj.put("mobileId", mobileId);
            data = DESencryption.getEncString(obj.toString()).getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        conn.setPostData(data);
        conn.start();
    }

    @Override
    public void handleError(String err) throws IOException {
        httpMsg.handleTruehErrorInfo(err, 0, type);
    }

    @Override
    public void decode(InputStream in) throws IOException {
        try {
            String temp = Tools.seekSep(in);
            Log.v(TAG, temp);
            JSONObject ob = new JSONObject(temp);
            // getBoolean throws when state is missing, and the catch turns that into the fixed
            // failure message.
            boolean state = ob.getBoolean("state");
            if (state) {
                switch (type) {
                    // Only type 1218 succeeds. Any other type is reported as an error even when
                    // the server returns success.
                    case 1218:
                        httpMsg.despatchTruth(ob.optString("result", ""), mobileId, null, type, 0, 0);
                        break;
                    default:
                        httpMsg.handleTruehErrorInfo("请求错误", 0, type);
                        break;
                }
            } else {
                int result = ob.optInt("result");
                userErrInfo(result, ob.optString("msg", ""));
            }
        } catch (Exception e) {
            httpMsg.handleTruehErrorInfo("请求失败，请稍后再试...", 0, type);
        }
    }

    private void userErrInfo(int result, String msg) {
        // Uses the server's msg unless it is empty or the literal text null; otherwise
        // returnErrInfo supplies the text for the code.
        if (msg != null && !msg.equals("") && !msg.equals("null"))
            httpMsg.handleTruehErrorInfo(msg, result, type);
        else
            httpMsg.handleTruehErrorInfo(returnErrInfo(result), result, type);
    }
}
