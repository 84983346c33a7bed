/*
 * Builds one DES-encrypted HTTP request about broadcasts and turns the JSON reply into callbacks
 * on an HttpMsg_Broadcast. The type code given to the constructor picks the endpoint, and decode
 * later uses the same code to choose how to parse the reply. Each request method stores some call
 * context (which, position, friendDinamicInfo) that decode and the error handlers read back, so a
 * request method must run before its reply arrives. Success replies are routed by type. Failure
 * replies and exceptions go to sendErrorInfo for publishing (1702) and to handleErrorInfo for
 * every other type.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg_Broadcast;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.BroadcastTypeInfo;
import com.cn.nortenex.andengine.model.ChannelUsrLabelInfo;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BroadcastOperation extends BaseRequstClass  implements IHttpListener ,IHttpUrl{

	public static final String TAG = "BroadcastOperation";
	Context context;
	/**
	 * Request code fixed at construction; it selects the URL, the reply parser in decode and the
	 * error callback used.
	 */
	private int type;
	private HttpMsg_Broadcast httpMsg;
	/**
	 * The broadcast being published; it is handed back unchanged in both the success and the error
	 * callbacks for 1702.
	 */
	FriendDinamicInfo friendDinamicInfo;
    /**
     * Set by the list and check requests; it is echoed in despatch calls, and when it is 1
     * returnBroadcastNow extracts pinned entries.
     */
    private int which;
    /**
     * Caller-supplied index for a publish request, returned with its result so the caller can find
     * the item again.
     */
    private int position;

	/**
	 * 当前请求使用的HTTP连接
	 */
	public HttpConnect conn  = null;
	public BroadcastOperation(Context _context, HttpMsg_Broadcast httpMsg, int type){
		this.context = _context;
		
		this.httpMsg = httpMsg ;
		this.type = type;
		String url = "";
		// 1701 and 1705 post to the same check command; decode tells them apart by type, parsing a
		// price list for 1701 and a label plus colour for 1705. Any other code gets a URL with an
		// empty command, and decode answers a successful reply to it with a "请求错误" error.
		switch (type) {
		case 1701:
			url = "http://api.example/call.do?cmd=broadcast.check";
			break;
		case 1702:
			url = "http://api.example/call.do?cmd=broadcast.new";
			break;
		case 1703:
			url = "http://api.example/call.do?cmd=broadcast.getNow";
			break;
		case 1704:
			url = "http://api.example/call.do?cmd=broadcast.getBefore";
			break;
		case 1705:
			url = "http://api.example/call.do?cmd=broadcast.check";
			break;
		case 1714:
		    url = "http://api.example/call.do?cmd=god.getNewGod";
		    break;
		default:
			url = "http://api.example/call.do?cmd=";
			break;
		}
		// The connection is built once here, so each request method only sets post data and starts
		// it; replies come back through decode and handleError on this object.
		conn = new HttpConnect(url, this, context);
		
	}
	
	/**
	 * 获取新神信息
	 * @param uid
	 * @param loginKey
	 */
	public void getBroadcastGodNew(String uid, String loginKey){
	    byte[] mLogin = null;
	    try {
	        JSONObject jsonOb = new JSONObject();
	        jsonOb.put("uid", uid);
	        jsonOb.put("loginKey", loginKey);
	        // If building or encrypting the JSON throws, the exception is ignored and mLogin stays
	        // null when it is passed to setPostData.
	        mLogin = DESencryption.getEncString(jsonOb.toString()).getBytes();
	    } catch (Exception e) {
	    }
	    conn.setPostData(mLogin);
	    conn.start();
	}
	
	
	/**
	 * 获取支付接口
	 * @param uid
	 */
	public void getPayList(String uid){
	    byte[] mLogin = null;
	    try {
            JSONObject jsonOb = new JSONObject();
            jsonOb.put("uid", uid);
            jsonOb.put("type", 3);
            mLogin = DESencryption.getEncString(jsonOb.toString()).getBytes();
        } catch (Exception e) {
        }
	    conn.setPostData(mLogin);
	    conn.start();
	}
	
	/**
	 * 发布广播
	 * @param broad
	 */
	public void publishBroadcast(String uid, String loginkey, FriendDinamicInfo broad, int positon, int costJewel){
		byte[] mLogin = null;
		// Stored so that decode, handleError and userErrInfo can return the same broadcast and
		// position.
		this.position = positon;
		this.friendDinamicInfo = broad ;
		try {
			JSONObject jsonOb = new JSONObject();
			jsonOb.put("uid", uid);
			// The code is sent as a string, so 1611 goes out as "1611".
			jsonOb.put("code", (broad.getCode()+""));
			jsonOb.put("loginKey", loginkey);
			jsonOb.put("body", broad.getBody());
			jsonOb.put("color", broad.getColor());
			// Optional fields are added only when non-null, so the server sees no key at all
			// rather than a null value.
			if (broad.getUids()!=null) {
				jsonOb.put("uids", broad.getUids());
			}
			if (broad.getGifUid()!=null) {
				jsonOb.put("gifUid", broad.getGifUid());
			}
			if (broad.getImageBig()!=null) {
				jsonOb.put("image", broad.getImageBig());
			}
			// A costJewel of -1 or lower leaves the field out; 0 and above is sent.
			if (costJewel > -1) {
	          jsonOb.put("costJewel", costJewel);
            } 
			// 日志中不输出登录凭证
			JSONObject logOb = new JSONObject(jsonOb.toString());
			logOb.remove("loginKey");
			Log.i(TAG, logOb.toString());
			mLogin = DESencryption.getEncString(jsonOb.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(mLogin);
		conn.start();
	}
	
	
	
	/**
	 * 获取喇叭广播历史信息
	 * @param which 
	 * @param uid 
	 * @param id 
	 * @param loginKey 
	 */
	public void getBeforeBroadcastList(int which, String uid, int id, String loginKey){
		this.which = which;
		byte[] mLogin = null;
		try {
			JSONObject jsonOb = new JSONObject();
			jsonOb.put("uid", uid);
			jsonOb.put("loginKey", loginKey);
			jsonOb.put("type", which);
			// The id is sent as a string, so 5 goes out as "5".
			jsonOb.put("id", (id+""));
			mLogin = DESencryption.getEncString(jsonOb.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(mLogin);
		conn.start();
	}
	
	/**
	 * 检测更新
	 * @param uid 用户Id
	 * @param type 类型
	 */
	public void CheckBroadcast(String uid, int type){
		byte[] mLogin = null;
		// The type is kept in which so that decode can echo it in the 1705 callback.
		which = type;
		try {
			JSONObject jsonOb = new JSONObject();
			jsonOb.put("uid", uid);
			jsonOb.put("type", type);
			mLogin = DESencryption.getEncString(jsonOb.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(mLogin);
		conn.start();
	}
	
	/**
	 *  获取喇叭广播信息
	 * @param type
	 * @param uid
	 * @param loginKey
	 */
	public void getBroadcastList(int type, String uid,String loginKey){
		this.which = type;
		byte[] mLogin = null;
		try {
			JSONObject jsonOb = new JSONObject();
			jsonOb.put("uid", uid);
			jsonOb.put("loginKey", loginKey);
			jsonOb.put("type", type);
			mLogin = DESencryption.getEncString(jsonOb.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(mLogin);
		conn.start();
	}
	
	/**
	 * 请求失败后处理
	 */
	@Override
	public void handleError(String respCode)throws IOException {
		// A publish failure carries the broadcast and its position back; every other type reports
		// only the code and its type.
		if (type == 1702) {
			httpMsg.sendErrorInfo(friendDinamicInfo, 0, respCode, position, -1, -1);
		}else {
			httpMsg.handleErrorInfo(respCode, 0, type);
		}
		
	}

	/**
	 * Parses the "result" text as an array of BroadcastTypeInfo. Entries of type 14 are kept only
	 * when isMagicType accepts their code; all other entries are kept. For example, [{type 14,
	 * code 1611}, {type 14, code 1700}, {type 2}] yields two entries. A parse exception is
	 * swallowed, and whatever was gathered before it is still despatched, possibly an empty list.
	 */
	private void returnPrice(JSONObject ob){
		String result;
		List<BroadcastTypeInfo> broadcastTypeInfos = new ArrayList<BroadcastTypeInfo>();
		try {
			result = ob.getString("result");
			if (MyTool.stringValid(result)) {
				JSONArray jsonArr = new JSONArray(result);
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject jsonAry = jsonArr.getJSONObject(i);
					BroadcastTypeInfo broadcastTypeInfo = new BroadcastTypeInfo();
					broadcastTypeInfo.unmashalBroadcastType(jsonAry);
					if (broadcastTypeInfo.getType()==14) {
						if (isMagicType(broadcastTypeInfo.getCode())) {
	                       broadcastTypeInfos.add(broadcastTypeInfo);
                        }
					}else {
                      broadcastTypeInfos.add(broadcastTypeInfo);
                     }
				} 

			}
		} catch (Exception e) {
		}
		httpMsg.despatch(broadcastTypeInfos, null, null, type, 0,0);

	}
	private void returnBroadcastBefore(JSONObject ob){
		String result;
		try {

			// getString throws when "result" is missing, and the catch below is empty, so in that
			// case no callback is made at all.
			result = ob.getString("result");
			List<FriendDinamicInfo> friendDinamicInfos = new ArrayList<FriendDinamicInfo>();
			// Blank, "" or "null" results still despatch an empty list, so the caller always gets
			// an answer when the key exists.
			if (result!=null&&!result.equals("")&&!result.equals("null")) {
				JSONArray jsonArr = new JSONArray(result);
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject jsonAry = jsonArr.getJSONObject(i);
					FriendDinamicInfo dinamicInfo = new FriendDinamicInfo();
					dinamicInfo.unmashalBroadcast(jsonAry);
					if (isMyBroadcastType(dinamicInfo)) {
						friendDinamicInfos.add(dinamicInfo);
					}
				} 

				httpMsg.despatch(friendDinamicInfos, null, null, type, which, 0);
			}else {
				httpMsg.despatch(friendDinamicInfos, null, null, type, which, 0);
			}
		} catch (Exception e) {
		}


	}
	/**
	 * Uses optString, so a missing "result" reads as "" and an empty list is despatched with
	 * freeNum (-1 if absent).
	 */
	private void returnBroadcastNow(JSONObject ob){
		String result;
		try {
			result = ob.optString("result");
			List<FriendDinamicInfo> friendDinamicInfos = new ArrayList<FriendDinamicInfo>();
			if (result!=null&&!result.equals("")&&!result.equals("null")) {
				JSONArray jsonArr = new JSONArray(result);
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject jsonAry = jsonArr.getJSONObject(i);
					FriendDinamicInfo dinamicInfo = new FriendDinamicInfo();
					dinamicInfo.unmashalBroadcast(jsonAry);
					if (isMyBroadcastType(dinamicInfo)) {
						friendDinamicInfos.add(dinamicInfo);
					}
				} 
				if (which != 1) {
					httpMsg.despatch(friendDinamicInfos, null, null, type, which, ob.optInt("freeNum",-1));
                } else {

                	FriendDinamicInfo system_top = null;// 系统顶部
            		FriendDinamicInfo personal_top = null;// 个人顶部
            		int flag_1 = 0;// 标志位 判断个人有没有
            		int flag_0 = 0;// 标志位   判断系统有没有
                	
                	// The icon count (0 if absent) is reported before any list is despatched.
                	httpMsg.despatchCount(ob.optInt("icon", 0), 0, null,null);
                	// Only the first two entries can be pinned, and only when isSuper > 0. Types
                	// 10–14, 16, 18 and 20 fill personal_top; types 1–4 fill system_top; the first
                	// entry that matches a slot wins. Example: [super type 12, super type 11] pins
                	// only the first as personal; [super type 3, super type 16] pins both.
                	if (friendDinamicInfos.size()>=2) {
						if (friendDinamicInfos.get(0).getIsSuper()>0) {
							int broad_type = friendDinamicInfos.get(0).getType();
							if (broad_type == 10 || broad_type == 11
									|| broad_type == 12 || broad_type == 13
									|| broad_type == 14 || broad_type == 16
									|| broad_type == 18||broad_type == 20) {
								personal_top = friendDinamicInfos.get(0);
							}else if(broad_type == 1
									|| broad_type == 2
									|| broad_type == 3
									|| broad_type == 4) {
								system_top = friendDinamicInfos.get(0);
							}
						}

						if (friendDinamicInfos.get(1).getIsSuper()>0) {
							int broad_type = friendDinamicInfos.get(1).getType();
							if (broad_type == 10 || broad_type == 11
									|| broad_type == 12 || broad_type == 13
									|| broad_type == 14 || broad_type == 16
									|| broad_type == 18||broad_type == 20) {
								if (personal_top == null) {
									personal_top = friendDinamicInfos.get(1);
								}
							}else if(broad_type == 1 || broad_type == 2
									|| broad_type == 3 || broad_type == 4){
								if (system_top==null) {
									system_top = friendDinamicInfos.get(1);
								}
							}
						}


					}else if (friendDinamicInfos.size()==1) {
						if (friendDinamicInfos.get(0).getIsSuper()>0) {
							int broad_type = friendDinamicInfos.get(0).getType();
							if (broad_type == 10 || broad_type == 11
									|| broad_type == 12 || broad_type == 13
									|| broad_type == 14 || broad_type == 16
									|| broad_type == 18||broad_type == 20) {
								if (flag_1==0) {
									personal_top = friendDinamicInfos.get(0);
								}
							}else if (broad_type == 1|| broad_type == 2
									|| broad_type == 3|| broad_type == 4) {
								if (flag_0==0) {
									system_top = friendDinamicInfos.get(0);
								}
							}
						}
					}

					// Pinned entries are taken out of the list so they are delivered only as the
					// separate top arguments and not twice.
					if(personal_top!=null) {
						friendDinamicInfos.remove(personal_top);
					}
					if(system_top!=null) {
						friendDinamicInfos.remove(system_top);
					}

					httpMsg.despatch(friendDinamicInfos, personal_top, system_top, type, which , ob.optInt("freeNum",-1));
                
                }
			}else {
				httpMsg.despatch(friendDinamicInfos, null, null, type, which ,  ob.optInt("freeNum",-1));
			}
		} catch (Exception e) {
			// Any parse failure in this path is reported to the caller as a generic error.
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * 判断是否是法术喇叭
	 * @param code
	 * @return
	 */
	private boolean isMagicType(int code){
	    // Returns true only for codes 1611 through 1615; every other code gives false.
	    boolean b = false;
	    switch (code) {
        case 1611:
            b = true;
            break;
        case 1612:
            b = true;
            break;
        case 1613:
            b = true;
            break;
        case 1614:
            b = true;
            break;
        case 1615:
            b = true;
            break;
        }
	    return b;
	}
	
	/**
	 * 判断是否是喇叭类型
	 * @param friendDinamicInfo
	 * @return
	 */
	private boolean isMyBroadcastType(FriendDinamicInfo friendDinamicInfo){
		// Accepts types 1–5, 10–18 and 20; types such as 6–9 or 19 cause the entry to be dropped
		// by both list parsers.
		boolean b = false;
		int type = friendDinamicInfo.getType();
		if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5
				|| type == 10 || type == 11 || type == 12 || type == 13
				|| type == 14 || type == 15 || type == 16 || type == 17
				|| type == 18 || type == 20) {
			b = true;
		}
		return b;
	}
	@Override
	public void decode(InputStream in) throws IOException {
		try {
			
			// The raw reply text is logged together with the type and then parsed; a missing or
			// non-boolean "state" throws and lands in the catch below.
			String temp = Tools.seekSep(in);
			Log.v(TAG, "type"+type+":"+temp);
			JSONObject ob = new JSONObject(temp);
			boolean state = ob.getBoolean("state");
			if(state){
				switch(this.type){
				case 1701:
					returnPrice(ob);
					break;
				case 1702://发布广播
					// A publish success returns the server's result string together with the
					// published broadcast and its position.
					httpMsg.despatch(ob.optString("result"), friendDinamicInfo, null, type, position,0);
					break;
				case 1703:
					returnBroadcastNow(ob);
					break;
				case 1704:
					returnBroadcastBefore(ob);
					break;
				case 1705:
					ChannelUsrLabelInfo labelInfo = null;
				    // A label is decoded only when msgLabel is present and non-empty; otherwise a
				    // null label is sent, and the colour defaults to 0.
				    if (!ob.optString("msgLabel", "").equals("")) {
				        labelInfo = new ChannelUsrLabelInfo();
				        labelInfo.decodeLabel(ob.optJSONObject("msgLabel"));
                    }
                    httpMsg.despatch(state, labelInfo, null, type, which, ob.optInt("color",0));
					break;
				case 1714:
                    // Type 1714 passes the whole unparsed reply text on to the caller.
                    httpMsg.despatch(temp, null, null, type, which, 0);
                    break;
				default:
					httpMsg.handleErrorInfo("请求错误", 0, type);
					break;
				}
				
			}else {
				// A missing "result" reads as 0. Code 601 goes to sendErrorInfo for every type,
				// with the jewel and bean costs taken from the reply (-1 when absent); other codes
				// go through userErrInfo.
				int result = ob.optInt("result");
				if(result == 601){
				    httpMsg.sendErrorInfo(friendDinamicInfo, result ,ob.optString(("msg"), ""), position, ob.optInt("costJewel",-1) , ob.optInt("costBean",-1));
                }else {
                  userErrInfo(result ,ob.optString(("msg"), ""), ob.optInt("costJewel",-1), ob.optInt("costBean",-1));
                }
			}
		} catch (Exception e) {
			// Read or parse failures use the same split as handleError, with a fixed retry
			// message.
			if (type == 1702) {
				httpMsg.sendErrorInfo(friendDinamicInfo, 0, "请求失败，请稍后再试...", position, -1, -1);
			}else {
				httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
			}
		}
	}
	
	/**
	 * Publish errors are returned together with the broadcast, position and costs. Otherwise the
	 * server's msg is used when it is not empty and not "null"; if it is, the text comes from
	 * returnErrInfo for the code.
	 */
	private void userErrInfo(int result,String msg,int costJewel,int costBean){
		if (type == 1702) {
		    
		    httpMsg.sendErrorInfo(friendDinamicInfo, result, msg, position ,costJewel ,costBean);
        }else {
          if (msg!=null&&!msg.equals("")&&!msg.equals("null")) {
            
                httpMsg.handleErrorInfo( msg, result,type);
            }else {
                httpMsg.handleErrorInfo( returnErrInfo(result),result, type);
            }
        }
	    
	}
	

}
