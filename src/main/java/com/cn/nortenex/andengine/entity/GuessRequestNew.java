/*
 * Sends encrypted Morra requests and parses the replies into models for an HttpMsg. It uses one
 * HttpConnect whose endpoint is fixed by the type given to the constructor. Request methods store
 * position, messageId and sometimes a new type before posting, and decode switches on the current
 * type to choose the parse. Methods that leave type alone (cancel, main data, record list) are
 * therefore parsed by the constructor's type. position serves as both list position and page
 * number, and messageId is echoed back with the reply. Failures go to handleErrorInfo or the
 * inherited errInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.MorraInfo;
import com.cn.nortenex.andengine.model.MorraMobile;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessRequestNew extends BaseRequstClass implements IHttpListener, IHttpUrl {
    private final String TAG = "GuessRequestNew";
    private HttpConnect conn;
    /**
     * Set by the constructor to choose the endpoint; refuse and result requests overwrite it with
     * the caller's type, which decode then switches on.
     */
    private int type;
    /**
     * List position or page number from the last request, passed back in despatch.
     */
    private int position;
    private String messageId;
    private HttpMsg mHttpMsg;

    public GuessRequestNew(Context context, HttpMsg mHttpMsg, int type) {
        this.mHttpMsg = mHttpMsg;
        this.type = type;
        // Uses the handler command by default; types 2139 and 2140 switch to the list command.
        String url = "http://api.game.example/call.do?cmd=mobileMorra.handler";
        //列表  
        if (type == 2139 || type == 2140) {
            url = "http://api.game.example/call.do?cmd=mobileMorra.list";
        }
        conn = new HttpConnect(url, this, context);
    }


    /**
     * 拒绝挑战
     *
     * @param uid
     */
    public void requestGuessRefuseDekaron(String uid, String loginKey, String id, int position, String messageId, int type) {
        this.position = position;
        this.messageId = messageId;
        byte[] data = null;
        try {
            JSONObject o = new JSONObject();
            // The payload always says type 2, while this.type takes the caller's value; if that
            // value matches no decode case, a successful reply dispatches nothing.
            this.type = type;
            int type2 = 2;
            o.put("type", type2);
            o.put("loginKey", loginKey);
            o.put("uid", uid);
            o.put("id", id);
            String encData = DESencryption.getEncString(o.toString());
            data = encData.getBytes();
        } catch (Exception e) {
        }
        conn.setPostData(data);
        conn.start();
    }

    /**
     * 客户端请求猜拳结果
     */
    public void requestGuessResult(String uid, String loginKey, String id, int position, String messageId, int type) {
        this.position = position;
        this.messageId = messageId;
        byte[] data = null;
        try {
            JSONObject o = new JSONObject();
            // The payload type is fixed at 5; decode parses the reply as an outcome only if the
            // caller's type is 5 or 6.
            this.type = type;
            o.put("type", 5);
            o.put("loginKey", loginKey);
            o.put("uid", uid);
            o.put("id", id);
            String encData = DESencryption.getEncString(o.toString());
            data = encData.getBytes();
        } catch (Exception e) {
        }
        conn.setPostData(data);
        conn.start();
    }

    /**
     * 取消猜拳
     */
    public void requestGuessCancel(String uid, String loginKey, String id, int position) {
        // this.type and messageId keep the values stored by earlier calls.
        this.position = position;
        byte[] data = null;
        try {
            JSONObject o = new JSONObject();
            o.put("type", 6);
            o.put("loginKey", loginKey);
            o.put("uid", uid);
            o.put("id", id);
            String encData = DESencryption.getEncString(o.toString());
            data = encData.getBytes();
        } catch (Exception e) {
        }
        conn.setPostData(data);
        conn.start();
    }

    /**
     * 主界面信息
     */
    public void getMainData(String loginKey, String uid) {
        // Sends type 5 without an id; the reply is parsed by whatever this.type holds, and case
        // 2139 reads morraInfo, hand and the morras list.
        byte[] data = null;
        try {
            JSONObject o = new JSONObject();
            o.put("type", 5);
            o.put("loginKey", loginKey);
            o.put("uid", uid);
            String encData = DESencryption.getEncString(o.toString());
            data = encData.getBytes();
        } catch (Exception e) {
        }
        conn.setPostData(data);
        conn.start();
    }

    /**
     * 对战记录
     */
    public void getRecordList(String loginKey, String uid, int pageIndex) {
        // The page number is kept in position, which case 2140 passes back in both trailing slots.
        this.position = pageIndex;
        byte[] data = null;
        try {
            JSONObject o = new JSONObject();
            o.put("type", 3);
            o.put("loginKey", loginKey);
            o.put("uid", uid);
            o.put("pageNum", pageIndex);
            String encData = DESencryption.getEncString(o.toString());
            data = encData.getBytes();
        } catch (Exception e) {
        }
        conn.setPostData(data);
        conn.start();
    }


    @Override
    public void handleError(String errorInfo) throws IOException {
        // Transport errors are reported with 0 as the code and the current type.
        mHttpMsg.handleErrorInfo(errorInfo, 0, this.type);
    }

    /**
     * Parses JSON array text into MorraMobile objects in order. Text that MyTool.stringValid
     * rejects gives an empty list, and a failure partway keeps the items parsed before it, so the
     * result is never null.
     */
    private List<MorraMobile> parseRecordList(String jsonString) {
        List<MorraMobile> morraMobiles = new ArrayList<MorraMobile>();
        boolean stringValid = MyTool.stringValid(jsonString);
        try {
            if (stringValid) {
                JSONArray jsonArray = new JSONArray(jsonString);
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MorraMobile mobile = new MorraMobile();
                    mobile.decodeResult(jsonObject);
                    morraMobiles.add(mobile);
                }
            }
        } catch (Exception e) {
        }
        return morraMobiles;
    }

    @Override
    public void decode(InputStream in) throws IOException {
        String re = Tools.seekSep(in);
        Log.v(TAG, re);
        JSONObject o;
        try {
            o = new JSONObject(re);
            boolean state = o.optBoolean("state");
            if (state) {
                // A successful reply is handled by this.type alone; a type with no case dispatches
                // nothing.
                switch (type) {
                    case 2139: {
                        MorraInfo morraInfo = new MorraInfo();
                        morraInfo.decodeBaseData(o.optJSONObject("morraInfo"));
                        morraInfo.setHandImage(o.optString("hand", ""));
                        // morras is read as text and re-parsed by parseRecordList; the empty
                        // default gives an empty list.
                        String resultObject = o.optString("morras", "");
                        List<MorraMobile> morraMobileArrayList = parseRecordList(resultObject);
                        mHttpMsg.despatch(morraMobileArrayList, morraInfo, null, type, position, position);
                        break;
                    }
                    case 2: {
                        // A refuse reply carries no data; only messageId and position are echoed.
                        mHttpMsg.despatch(null, messageId, null, type, position, 0);
                    }
                    break;
                    case 2141: {
                        mHttpMsg.despatch(null, null, null, type, position, position);
                        break;
                    }
                    case 2140: {
                        //对战记录 
                        String resultObject = o.optString("result", "");
                        List<MorraMobile> morraMobileArrayList = parseRecordList(resultObject);
                        mHttpMsg.despatch(morraMobileArrayList, null, null, type, position, position);

                    }
                    break;
                    case 5: //结果
                    case 6: {
                        //取消 
                        MorraMobile mobile = new MorraMobile();
                        // The outcome is taken from the result object and dispatched with
                        // messageId and 0 in the last slot.
                        o = o.optJSONObject("result");
                        mobile.decodeResult(o);
                        mHttpMsg.despatch(mobile, messageId, null, type, position, 0);
                        break;
                    }
                }
            } else {
                int errcode = o.optInt("result");
                // 834 is the only specially handled code: morraState (default -1) is sent as text
                // in place of a message.
                if (errcode == 834) {
                    String errString = "" + o.optInt("morraState", -1);
                    mHttpMsg.handleErrorInfo(errString, errcode, this.type);
                } else {
                    String errString = o.optString("msg", "");
                    errInfo(mHttpMsg, type, errcode, errString);
                }
            }
        } catch (Exception e) {
            // Any parse or dispatch exception is reported as a fixed data-format message with code
            // 0.
            mHttpMsg.handleErrorInfo("数据格式错误", 0, this.type);
        }
    }
}
