/*
 * Requests broadcast entries older than a given ID for a list type and returns them as
 * FriendDinamicInfo objects to a HttpMsg_BroadcastList listener. The constructor creates one
 * HttpConnect for the endpoint. Each getBeforeBroadcastList call stores the type, sets a new
 * encrypted body on that same connection and starts it. The reply reaches decode and then
 * unmashal, which parses the result array and passes the list, together with the stored type, to
 * getBroadcastListBefore, or sends an error text. Because type is a single field, the type passed
 * back is whatever the most recent call stored.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;

import com.cn.nortenex.andengine.factory.HttpMsg_BroadcastList;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取之前的微痕
 */
public class BroadcastMsgBefore implements IHttpListener,IHttpUrl{

    /**
     * Created once here and reused; each request replaces its post data and calls start again.
     */
    private HttpConnect conn = null;//请求连接
    HttpMsg_BroadcastList listener;
    private static final String TAG = "BroadcastMsgBefore";
    /**
     * Remembered for the reply, so the listener learns which list the entries belong to.
     */
    private int type;
    public BroadcastMsgBefore(Context context,HttpMsg_BroadcastList listener) {
        this.listener = listener;
        conn = new HttpConnect("http://www.app-service.example/call.do?cmd=mobile.getBroadcastMsgBefore",this,context);
    }

    /**
     * 获取列表
     * @param type 列表类型,为3或4时上传用户ID
     * @param uid 用户ID
     * @param id 在这个之前的id
     */
    public void getBeforeBroadcastList(int type,String uid,int id){
        this.type = type;
        byte[] data = null;
        try {
            JSONObject o = new JSONObject();
            // Only list types 3 and 4 carry the user ID. For example, type 3 with id 120 sends
            // uid, type 3 and id "120", while type 1 sends only type and id.
            if(type == 3 || type == 4){
                o.put("uid", uid);
            }
            o.put("type", type);
            // The id goes out as a string, not a number.
            o.put("id", String.valueOf(id));
            String secretData = DESencryption.getEncString(o.toString());
            data = secretData.getBytes();
        }catch (Exception e){}
        conn.setPostData(data);
        conn.start();
    }

    @Override
    public void handleError(String err) throws IOException {
        listener.handleErrorInfo(err);
    }

    @Override
    public void decode(InputStream in) throws IOException {
        unmashal(in);
    }

    /**
     * 解析HTTP返回数据
     */
    private void unmashal(InputStream in) {
        JSONObject ob;
        try {
            String temp = Tools.seekSep(in);
            // An empty reply string makes this parse throw, so it ends in the catch with the
            // format-error text.
            ob = new JSONObject(temp);
            boolean state = ob.getBoolean("state");
            if (state) {
                String result = ob.getString("result");
                List<FriendDinamicInfo> friendDinamicInfos = new ArrayList<FriendDinamicInfo>();
                // An empty, null or "null" result still calls back, with an empty list, so a
                // success with no entries still reaches the list callback.
                if(result == null || result.equals("") || result.equals("null")){
                    listener.getBroadcastListBefore(friendDinamicInfos,type);//好友动态列表
                    return;
                }
                // Entries are parsed with unmashalBroadcast and kept in the array's order; any
                // malformed element throws and discards the whole list in favour of the format
                // error.
                JSONArray arr = new JSONArray(result);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    FriendDinamicInfo friendDinamicInfo = new FriendDinamicInfo();
                    friendDinamicInfo.unmashalBroadcast(obj);
                    friendDinamicInfos.add(friendDinamicInfo);
                }
                listener.getBroadcastListBefore(friendDinamicInfos,type);//好友动态列表
            }else{
                // On failure the result is an integer error code; a non-numeric value throws into
                // the catch.
                int result = ob.getInt("result");
                userErrInfo(result);
            }
        } catch (Exception e) {
            listener.handleErrorInfo("数据格式不正确");
            e.printStackTrace();
        }
    }

    /**
     * 错误码返回提示
     * @param result 错误码
     */
    private void userErrInfo(int result) {
        // Codes that are not listed fall back to the generic operation-error text.
        switch (result) {
            case 308:
                listener.handleErrorInfo("账号和密码错误");
                break;
            case 309:
                listener.handleErrorInfo("账号错误");
                break;
            case 300:
                listener.handleErrorInfo("邮箱已被注册");
                break;
            case 400:
                listener.handleErrorInfo("旧密码错误");
                break;
            case 150:
                listener.handleErrorInfo("账号已被禁止");
                break;
            case 250:
                listener.handleErrorInfo("请求头为空");
                break;
            case 401://用户未授权
                listener.handleErrorInfo("非法用户请求");
                break;
            case 501:
                listener.handleErrorInfo("非法操作");
                break;
            case 500:
                listener.handleErrorInfo("连接服务器超时");
                break;
            case 110://图片数据收到最大大限制
                listener.handleErrorInfo("照片数据已经超过最大限制");
                break;
            default:
                listener.handleErrorInfo("操作错误");
                break;

        }
    }
}
