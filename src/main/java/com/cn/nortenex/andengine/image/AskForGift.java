/*
 * Requests a gift image for a message. The constructor creates one HttpConnect to the gift
 * command, registers this object as its listener and starts it. askGift then posts an encrypted
 * JSON body, and the connection answers through decode or handleError. Every path, including
 * transport errors, empty or malformed replies and a false state, ends in an HttpMsg_Askgift
 * callback keyed by the msgID saved in m_id.
 */
package com.cn.nortenex.andengine.image;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg_Askgift;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class AskForGift implements IHttpUrl,IHttpListener{
	private static final String TAG = "AskForGift";
	private HttpMsg_Askgift listener;
	private HttpConnect conn;
	/**
	 * Holds the msgID from the latest askGift call, and every callback reports it. A second
	 * askGift before the first reply arrives changes the id that the first reply is reported
	 * under.
	 */
	private String m_id;
	
	public AskForGift(HttpMsg_Askgift listener, Context ctx) {
		this.listener = listener;
		if(conn == null)
		{   conn = new HttpConnect("http://www.appserver.example/call.do?cmd=user.begGiftImgurl",this,ctx);//请求礼物url
		    conn.start();
		} 
	}

	/**
	 * Builds {"toUid":…, "mid":…}, runs its text through DESencryption.getEncString and posts the
	 * result's bytes. If building or encryption throws, data stays null and null is what
	 * setPostData receives.
	 */
	public void askGift(String toUid, String msgID) {
		m_id = msgID;
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("toUid", toUid);
			obj.put("mid", msgID);
			data = DESencryption.getEncString(obj.toString()).getBytes();

		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.setPostData(data);
	}

	@Override
	public void handleError(String err) throws IOException {
		listener.despatchError(m_id);
	}

	@Override
	public void decode(InputStream ins) throws IOException {

		unmashal(ins);
	}
	
	private void unmashal(InputStream ins) {

		if (ins == null) {
			listener.despatchError(m_id);
		} else {
			try {
				// seekSep yields the reply text. An empty string ends in despatchError, and so
				// does a null result, because its equals call throws into the catch below.
				String temp = Tools.seekSep(ins);
				Log.v(TAG, "[求礼物json数据=]"+ temp);
				if (temp.equals("")) {
					listener.despatchError(m_id);
				} else {
					JSONObject obj = new JSONObject(temp);
					boolean state = obj.getBoolean("state");
					// Example: {"state":true,"result":"g1.png"} gives despatchSuccess(m_id,
					// media-image prefix + "g1.png"). A false state ends in despatchError, and so
					// does a missing state or result key, because the getter throws.
					if (state) {
						String giftUrlId = obj.getString("result");
						String giftUrl = "http://www.appserver.example/site/media/image/" + giftUrlId;
						listener.despatchSuccess(m_id,giftUrl);
					} else {
						listener.despatchError(m_id);
					}
				}
			} catch (Exception e) {
				listener.despatchError(m_id);
				e.printStackTrace();
			}
		}
	}
	
}
