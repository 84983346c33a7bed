/*
 * Builds DES-encrypted JSON requests for the feedback feature and turns the server's JSON replies
 * into HttpMsg callbacks. The constructor fixes a type code that picks the endpoint, and decode
 * later uses the same code to choose how to read the reply, so each instance serves one kind of
 * request. Each request method packs its arguments into JSON, encrypts the text, sets it as conn's
 * post data and starts conn. Paging and voting arguments are stored in fields first, so that
 * decode, the IHttpListener callback, can pass them back through httpMsg.despatch. A connection
 * error, a false state or a parse exception each end in httpMsg.handleErrorInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.FeedBackInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackOperation  extends BaseRequstClass implements IHttpListener, IHttpUrl {
    public static final String TAG = "FeedbackOperation";
    Context context;
    private HttpMsg httpMsg;
    public HttpConnect conn = null;
    /**
     * Request kind fixed at construction; decode switches on it, so every reply on this instance
     * is decoded as this kind, whichever request method was called.
     */
    private int type;
    /**
     * Set by getFeedbackList and getFeedbackDetail and passed back in the despatch for types 1501,
     * 1503 and 1504; stays 0 until one of them runs.
     */
    private int pageIndex;
    /**
     * Stored by updateFeedbackReply only so that decode can return it with a successful type 1505
     * reply, together with satisfy.
     */
    private int position;
    private int satisfy;

    public FeedbackOperation(Context context, HttpMsg httpMsg, int type) {
        super();
        this.context = context;
        this.httpMsg = httpMsg;
        this.type = type;
        String url = null;
        // Codes 1501 to 1505 each select a server command; any other code falls through to the
        // base address with an empty command, and a successful reply for such a type is reported
        // as a request error by decode's default branch.
        switch (type) {
            case 1501:/*意见反馈列表*/
                url = "http://app-server.example/call.do?cmd=service.getFeedbackList";
                break;
            case 1502:/*提交意见反馈*/
                url = "http://app-server.example/call.do?cmd=service.submitFeedback";
                break;
            case 1503:/*提交回复*/
                url = "http://app-server.example/call.do?cmd=service.submitReply";
                break;
            case 1504:/*回复列表*/
                url = "http://app-server.example/call.do?cmd=service.getReplyList";
                break;

            case 1505:/*满意度*/
                url = "http://app-server.example/call.do?cmd=service.submitSatisfy";
                break;

        }
        if (url == null)
            url = "http://app-server.example/call.do?cmd=";
        // Passing this as the listener ties the connection to decode and handleError below; conn
        // is created once and every request method sets new post data on it and starts it again.
        this.conn = new HttpConnect(url, this, context);
    }


    /**
     * 获取意见反馈列表
     */
    public void getFeedbackList(String uid, int pageIndex) {
        this.pageIndex = pageIndex;
        byte[] data = null;
        try {
            /*
             * {"uid":"","pageIndex":1}
             */
            JSONObject o = new JSONObject();
            o.put("uid", uid);
            o.put("pageIndex", pageIndex);
            // The JSON text is DES-encrypted and the bytes of the encrypted string become the
            // body; every request method below follows this same build, encrypt, set post data and
            // start sequence.
            data = DESencryption.getEncString(o.toString()).getBytes();

        } catch (Exception e) {
        }
        conn.setPostData(data);
        conn.start();
    }

    /**
     * 添加意见反馈
     */
    public void addFeedback(FeedBackInfo backInfo) {
        byte[] data = null;
        try {
            /*
             * {"uid":"", "type":"", "filename":"", "content":"", "loginKey":""}
             */

            JSONObject o = new JSONObject();
            o.put("uid", backInfo.getUid());
            o.put("type", backInfo.getType());
            // filename is sent only when an image is set, so text-only feedback carries no
            // filename key at all.
            if (backInfo.getImage() != null)
                o.put("filename", backInfo.getImage());
            o.put("content", backInfo.getContent());
            // loginKey comes from the stored user info under loginCode; of the request methods
            // here, only addFeedback includes it.
            o.put("loginKey", SharedPreEditor.getUserInfo(context, "loginCode"));
            data = DESencryption.getEncString(o.toString()).getBytes();

        } catch (Exception e) {
        }

        conn.setPostData(data);
        conn.start();
    }



    /**
     * 回复意见反馈
     */
    public void replyFeedback(FeedBackInfo backInfo,int id) {
        byte[] data = null;
        try {
            /*
			 *  {"uid":"","feedbackId":0, "reply_content":"", "filename":""}
			 */

            JSONObject o = new JSONObject();
            o.put("uid", backInfo.getUid());
            o.put("feedbackId", id);
            o.put("reply_content", backInfo.getContent());
            if (backInfo.getImage() != null)
                o.put("filename", backInfo.getImage());
            data = DESencryption.getEncString(o.toString()).getBytes();

        } catch (Exception e) {
        }

        conn.setPostData(data);
        conn.start();
    }



    /**
     * 意见反馈回复中是 点赞还是点 踩
     */
    public void updateFeedbackReply(String uid,int satisfy,int id ,int position){
        // position and satisfy are saved before the request starts because decode needs them when
        // the type 1505 reply arrives.
        this.position=position;
        this.satisfy=satisfy;
        byte[] data = null;
        try {
            /*
             *  {"uid":"","id":0,"satisfy":0}
             */

            JSONObject o = new JSONObject();
            o.put("uid", uid);
            o.put("id", id);
            o.put("satisfy", satisfy);
            data = DESencryption.getEncString(o.toString()).getBytes();

        } catch (Exception e) {
        }
        conn.setPostData(data);
        conn.start();
    }



/**
 * 获取意见反馈回复的列表
 */
public void getFeedbackDetail(String uid, int id ,int pageIndex) {
    // pageIndex also decides in decode whether the parent feedback is parsed, since only page 1
    // reads it.
    this.pageIndex = pageIndex;
    byte[] data = null;
    try {
        /*
         * {"uid":"","feedbackId":0,"pageIndex":1}
         */
        JSONObject o = new JSONObject();
        o.put("uid", uid);
        o.put("feedbackId", id);
        o.put("pageIndex", pageIndex);
        data = DESencryption.getEncString(o.toString()).getBytes();

    } catch (Exception e) {
    }
    conn.setPostData(data);
    conn.start();
}
    



    //错误信息
    @Override
    public void handleError(String err) throws IOException {
        // Connection errors carry result code 0, the same code decode uses for parse failures.
        this.httpMsg.handleErrorInfo(err, 0, type);
    }

    //解析数据
    @Override
    public void decode(InputStream in) throws IOException {
        try {
            String temp = Tools.seekSep(in);
            Log.v(TAG, temp);
            JSONObject ob = new JSONObject(temp);
            // getBoolean throws when state is missing or not a boolean; that lands in the catch
            // below and is reported as a generic failure.
            Boolean state = ob.getBoolean("state");

            if (state) {
                switch (type) {

                    case 1505://对意见反馈回复点赞和踩
                        // Returns the row position and vote value stored by updateFeedbackReply in
                        // the two int slots.
                        httpMsg.despatch(null, null, null, type, this.position, this.satisfy);
                        break;
                        
                    case 1502://反馈提交
                        this.httpMsg.despatch(null,null,null, type,0,0);
                        break;
                     
                    case 1503://回复提交
                        // pageIndex here is whatever an earlier list request on this instance
                        // stored, or 0, because replyFeedback does not set it.
                        this.httpMsg.despatch(null,null,null, type,this.pageIndex,0);;
                        break;
                       
                    case 1501://意见反馈列表
                        List<FeedBackInfo> feedBackInfos = new ArrayList<FeedBackInfo>();
                	 	// The result array is read as text and parsed again; if MyTool.stringValid
                	 	// rejects that text, an empty list is still dispatched.
                	 	if(MyTool.stringValid(ob.optString("result"))){
                	 		JSONArray jsonArray = new JSONArray(ob.optString("result"));
						int size = jsonArray.length();
						for(int i = 0; i <size; i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							FeedBackInfo feedBackInfo = new FeedBackInfo();
							feedBackInfo.parsingFeedbackInfo(jsonObject);
							feedBackInfos.add(feedBackInfo);
						}
                	 	}
                        httpMsg.despatch(feedBackInfos,null, null, type, this.pageIndex,0);
                        break;
                        
                    case 1504://意见反馈回复列表
                    	FeedBackInfo myfeedBackInfo=null;
                    	// Only the first page reads the parent feedback object; on later pages, or
                    	// if parsing it throws, the second despatch argument is null while the
                    	// replies are still dispatched.
                    	if(pageIndex==1){
                    		try {
                    			JSONObject jsonObject = new JSONObject(ob.optString("feedback"));
                    			  myfeedBackInfo = new FeedBackInfo();
    							  myfeedBackInfo.parsingFeedbackInfo(jsonObject);
							} catch (Exception e) {
								myfeedBackInfo=null;
							}
                    	}
                    	
                    	String result=ob.optString("result");
                    	List<FeedBackInfo> feedBackreplyInfos = new ArrayList<FeedBackInfo>();
                    	if(MyTool.stringValid(result)){
                    		JSONArray jsonArray = new JSONArray(ob.optString("result"));
                    		int size = jsonArray.length();
                    		for(int i = 0; i <size; i++) {
                    			JSONObject jsonObject = jsonArray.getJSONObject(i);
                    			FeedBackInfo feedBackInfo = new FeedBackInfo();
                    			// Replies are filled by pasingFeedreplyInfo, not by the parsing
                    			// method used for top-level feedback entries.
                    			feedBackInfo.pasingFeedreplyInfo(jsonObject);
                    			feedBackreplyInfos.add(feedBackInfo);
                    		}
                    	}
                    	httpMsg.despatch(feedBackreplyInfos,myfeedBackInfo, null, type, this.pageIndex,0);
                    	break;
                    	
                    	
                    	
                    default:
                        httpMsg.handleErrorInfo("请求错误", 0, type);
                        break;
                }
            } else {
                // When state is false, the server's result code and msg are forwarded; userErrInfo
                // decides which text the handler sees.
                int result = ob.optInt("result");
                userErrInfo(result, ob.optString("msg", ""));

            }
        } catch (Exception e) {
            httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
        }

    }

    private void userErrInfo(int result, String msg) {
        // An absent, empty or literal "null" msg is replaced by the text returnErrInfo gives for
        // the result code; otherwise the server's message is used as is. Example: state false,
        // result 3 and msg "null" send returnErrInfo(3) with code 3.
        if (msg == null || msg.equals("") || msg.equals("null")) {
            httpMsg.handleErrorInfo(returnErrInfo(result), result, type);
        } else {
            httpMsg.handleErrorInfo(msg, result, type);
        }
    }


}
