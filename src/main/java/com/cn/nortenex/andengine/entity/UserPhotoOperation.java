/*
 * Sends photo album actions to the server and turns the replies into HttpMsg callbacks. The
 * actions are deleting or hiding photos, setting a head photo, praising, commenting, deleting
 * comments, paging comment or praise lists and fetching photo detail. Each request method builds a
 * JSON body, encrypts it and posts it on the one HttpConnect made by the constructor. The
 * constructor's request code chooses the command, and decode switches on the same code to decide
 * how to read the reply. Request methods store context in fields (position, pageNum,
 * userPhotoReply, tmpId) that decode echoes back, so a second request sent before the first reply
 * overwrites them.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhoto;
import com.cn.nortenex.andengine.model.UserPhotoReply;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相册操作
 */
public class UserPhotoOperation extends BaseRequstClass implements IHttpListener,IHttpUrl {
	public static final String TAG = "UserinfoOperation";
	private HttpMsg httpMsg;
	public HttpConnect conn = null;
	private int type;
	/**
	 * Caller-supplied index or id returned unchanged in despatch on success, so the caller can
	 * locate the affected item.
	 */
	private int position;
	/**
	 * Page asked for by getCommentPraiseList, returned with the list results.
	 */
	private int pageNum;
	Context context;
	/**
	 * Reply object from addComment; decode for 1312 and 1313 stores the server-assigned id in it
	 * and hands it back.
	 */
	private UserPhotoReply userPhotoReply;
	private String tmpId;	//  修改头像id

	public UserPhotoOperation(Context context, HttpMsg httpMsg, int type) {
		this.context = context;
		this.httpMsg = httpMsg;
		this.type = type;
		String url = "";
		// Codes 1305, 1306, 1309, 1334 and 1335 use the photo command; 1311 to 1316 use the
		// photoAction command.
		if (type == 1305 || type == 1309 || type == 1306||type==1334||type==1335)
			url = "http://api.service.example/call.do?cmd=mobileUser.photo";
		else if (type == 1312 || type == 1315 || type == 1314 || type == 1311
				|| type == 1316 || type == 1313)
			url = "http://api.service.example/call.do?cmd=mobileUser.photoAction";
		if (url == null)
			url = "http://api.service.example/call.do?cmd=";
		conn = new HttpConnect(url, this, context);
	}

	// 删除相册评论
	public void deletePhotoComm(String uid, int aId, String loginKey, String url) {
		// aId is only remembered as position for the reply and is not sent; the body uses action
		// type 5.
		position = aId;
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("type", 5);
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			obj.put("url", url);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	// 删除, 隐藏照片
	public void deleteChangePhoto(int aId, int pid, String uid,
			String loginKey, int type, String sorts) {
		// The parameter named type shadows the field. The JSON gets the caller's action code,
		// while decode still switches on the constructor's code.
		position = aId;
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			// A pid of -1 leaves "id" out, and a null sorts leaves "sorts" out. The id is sent as
			// a string.
			if (pid != -1)
				obj.put("id", String.valueOf(pid));
			if (sorts != null)
				obj.put("sorts", sorts);
			obj.put("type", type);
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	// 获取相册的信息
	public void getPhotoById(String aId, String loginKey, String uid) {
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("albumId", aId);
			obj.put("type", 6);
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	// 图片点赞
	public void addPraise(String uid, int albumId, String loginKey, String aid,
			int position) {
		// position is echoed back on success; albumId goes as a string, and type 1 marks a photo
		// praise.
		this.position = position;
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("albumId", String.valueOf(albumId));
			obj.put("aid", aid);
			obj.put("type", 1); // 图片点赞type为1
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	// 添加照片评论
	public void addComment(int type, String loginKey, String aid,
			UserPhotoReply upr) {
		// Stored before sending, since decode needs it to attach the new id.
		this.userPhotoReply = upr;
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("albumId", String.valueOf(upr.getAlbumId()));
			obj.put("aid", aid);
			obj.put("type", type);
			obj.put("uid", upr.getUid());
			obj.put("loginKey", loginKey);
			obj.put("content", upr.getContent());
			// tid is sent joined with the name, e.g. tname "x" and tid "12" give "x^#12".
			if (upr.getTid() != null)
				obj.put("tid", upr.getTname() + "^#" + upr.getTid());
			if (upr.getUids() != null)
				obj.put("uids", upr.getUids());
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	// 删除照片评论或赞
	public void deleteComment(String uid, int albumId, String loginKey, int sId) {
		// sId is only kept as position for the reply; the body has albumId and action type 4.
		this.position = sId;
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("albumId", String.valueOf(albumId));
			obj.put("type", 4); 
			obj.put("uid", uid);
			obj.put("loginKey", loginKey);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}

	// 分页获取相片评论或赞的列表
	public void getCommentPraiseList(int type, int albumId, String uid, int step) {
		// The page is both sent and kept, so the dispatched list can report which page it is.
		this.pageNum = step;
		byte[] data = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("albumId", String.valueOf(albumId));
			obj.put("type", type);
			obj.put("uid", uid);
			obj.put("pageNum", step);
			data = DESencryption.getEncString(obj.toString()).getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(data);
		conn.start();
	}
	
	// 修改用户头像
		public void updataUserHead(String loginKey, String uid, String albumIds) {
			byte[] data = null;
			try {
				JSONObject obj = new JSONObject();
				obj.put("loginKey", loginKey);
				obj.put("type", 3);
				obj.put("uid", uid);
				obj.put("id", albumIds);
				// Remembered so that decode for 1306 can return the id that was sent.
				tmpId = albumIds;
				data = DESencryption.getEncString(obj.toString()).getBytes();
			} catch (Exception e) {
			}
			conn.setPostData(data);
			conn.start();
		}

	@Override
	public void handleError(String err) throws IOException {

		// Transport errors carry result code 0.
		httpMsg.handleErrorInfo(err, 0, type);
	}

	// 返回评论列表
	private void returnCommentList(String reuslt) {
		try {
			List<UserPhotoReply> upr = new ArrayList<UserPhotoReply>();
			// An invalid or empty result still dispatches, with an empty list and the stored page.
			if (MyTool.stringValid(reuslt)) {
				JSONArray array = new JSONArray(reuslt);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					UserPhotoReply u = new UserPhotoReply();
					u.parseUserphotoReplyInfo(obj);
					upr.add(u);
				}
			}
			httpMsg.despatch(upr, null, null, type, this.pageNum, 0);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	// 返回赞列表
	private void returnPraiseList(String reuslt) {
		try {
			List<UserInfo> upr = new ArrayList<UserInfo>();
			if (MyTool.stringValid(reuslt)) {
				JSONArray array = new JSONArray(reuslt);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					UserInfo u = new UserInfo();
					u.parsingPraise(obj);
					upr.add(u);
				}
			}
			httpMsg.despatch(upr, null, null, type, this.pageNum, 0);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	// 获取照片的详情
	private void returnPhotoInfoDetial(JSONObject obj) {
		try {
			// "result" holds the photo as JSON text and is parsed a second time. The top-level
			// head and uid go out as the second and third despatch arguments.
			JSONObject b = new JSONObject(obj.optString("result"));
			UserPhoto u = new UserPhoto();
			u.unmashalUserPhoto(b);
			httpMsg.despatch(u, obj.optString("head"), obj.optString("uid"), type, 0, 0);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	@Override
	public void decode(InputStream in) throws IOException {
		try {
			String temp = Tools.seekSep(in);
			Log.v(TAG, temp);
			JSONObject ob = new JSONObject(temp);
			// getBoolean throws when "state" is missing, which lands in the catch and gives the
			// generic failure message.
			boolean state = ob.getBoolean("state");
			if (state) {
				// For 1305, 1306, 1314 and 1334 the last despatch argument is -1; the other
				// success paths pass 0.
				switch (type) {
				case 1334:
					httpMsg.despatch(null, null, null, type, position, -1);
					break;
				case 1335:
					returnPhotoInfoDetial(ob);
					break;
				case 1305: // 删除照片
					httpMsg.despatch(null, null, null, type, position, -1);
					break;
				case 1306: // 修改照片
					// Returns the id stored by updataUserHead, not anything read from the reply.
					httpMsg.despatch(this.tmpId, null, null, type, position, -1);
					break;
				case 1309: // 设置图片为头像
					httpMsg.despatch(null, null, null, type, position, 0);
					break;
				case 1311: // 点赞
					httpMsg.despatch(ob.optString("result", ""), null, null, type, position, 0);
					break;
				case 1312: // 评论
					// Relies on addComment having stored userPhotoReply; "result" carries the new
					// id, and optInt gives 0 if it is missing.
					this.userPhotoReply.setId(ob.optInt("result"));
					httpMsg.despatch(this.userPhotoReply,ob.optString("msg", ""), null, type, position, 0);
					break;
				case 1313: // 加赞
					this.userPhotoReply.setId(ob.optInt("result"));
					httpMsg.despatch(this.userPhotoReply, ob.optString("msg", ""), null, type, position, 0);
					break;
				case 1314: // 删除评论
					httpMsg.despatch(null, null, null, type, position, -1);
					break;
				case 1315: // 获取评论列表
					// "result" holds the list as JSON array text; it defaults to empty, which
					// yields an empty list.
					returnCommentList(ob.optString("result", ""));
					break;
				case 1316:
					returnPraiseList(ob.optString("result", "")); // 获取赞列表
					break;
				default:
					httpMsg.handleErrorInfo("请求错误", 0, type);
					break;
				}
			} else {
				// A failed reply falls back to code 0 when "result" is missing.
				int result = ob.optInt("result");
				userErrInfo(result, ob.optString("msg", ""));
			}
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * Uses the server's message unless it is empty or the literal "null", otherwise the text that
	 * returnErrInfo gives for the code.
	 */
	private void userErrInfo(int result, String msg) {
		if (msg != null && !msg.equals("") && !msg.equals("null"))
			httpMsg.handleErrorInfo(msg, result, type);
		else
			httpMsg.handleErrorInfo(returnErrInfo(result), result, type);
	}
}
