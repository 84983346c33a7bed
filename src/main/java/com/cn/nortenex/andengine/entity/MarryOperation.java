/*
 * Builds encrypted JSON request bodies for marriage-related server calls and turns the JSON
 * replies into model objects passed to an HttpMsg callback. The constructor fixes a numeric
 * request type, and that type both picks the endpoint and later picks the branch that decode uses
 * to parse the reply. Each request method first stores context such as the page, list position,
 * message id, target id or the object being sent in fields. It then sets the encrypted body and
 * starts the connection. decode reads those fields back when the reply arrives, so one instance
 * carries state from one request to its reply. Server-side failures go through userErrInfo or
 * handleError to httpMsg.handleErrorInfo.
 */
package com.cn.nortenex.andengine.entity;

import android.content.Context;
import android.util.Log;

import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.factory.MyTool;
import com.cn.nortenex.andengine.http.HttpConnect;
import com.cn.nortenex.andengine.http.IHttpListener;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.MarriageTreeInfo;
import com.cn.nortenex.andengine.model.MarryDiaryInfo;
import com.cn.nortenex.andengine.model.MarryInfo;
import com.cn.nortenex.andengine.model.MemorialDayInfo;
import com.cn.nortenex.andengine.model.RankInfo;
import com.cn.nortenex.andengine.model.TitleInfo;
import com.cn.nortenex.andengine.model.UserPhotoReply;
import com.cn.nortenex.andengine.tools.DESencryption;
import com.cn.nortenex.andengine.tools.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarryOperation extends BaseRequstClass implements IHttpListener,
		IHttpUrl {

	/**
	 * Created once in the constructor with this object as listener, so every request made by this
	 * instance goes to the same endpoint and its reply comes back through decode or handleError.
	 */
	public HttpConnect conn = null;
	Context context;
	private HttpMsg httpMsg;
	/**
	 * Fixed at construction; selects the endpoint, the switch branch in decode, and is passed back
	 * with every despatch and error so the callback can tell requests apart.
	 */
	private int type;
	private int pageIndex;// 请求的页数
	/**
	 * List index of the item acted on, set by delete and action methods and echoed back in
	 * despatch so the caller can update that row.
	 */
	private int position;
	/**
	 * Set only by the first marryAction overload and echoed by many action replies in decode; a
	 * fresh instance sends null.
	 */
	private String messageId;
	/**
	 * Target id stored by both marryAction overloads and echoed alongside messageId in decode.
	 */
	private String tid;
	/**
	 * Set by getMarryInfo; returnMarryInfo reads it to choose between the caller's own view and
	 * another user's view.
	 */
	private boolean self;
	/**
	 * Holds the bless or comment just sent, so replies of type 2263, 2264 and 2268 can return it,
	 * the last one after receiving its server id.
	 */
	private UserPhotoReply blessInfo;
	/**
	 * Holds the memorial day just sent so the 2270 reply can attach the server-assigned id to it.
	 */
	private MemorialDayInfo memorialDayInfo;
	public static final String TAG = "MarryOperation";

	/**
	 * Maps the type to an endpoint by range: 2200, 2201 and 2202 each have their own, 2203 to 2229
	 * share one, 2230 to 2249 another, 2250 to 2259 reuse the same endpoint as 2202, and 2260 to
	 * 2279 a last one. For example type 2215 falls in the second range and 2265 in the last.
	 */
	public MarryOperation(Context context, HttpMsg msg, int type) {
		this.context = context;
		httpMsg = msg;
		this.type = type;
		String httpUrl = "";
		// the request type selects the endpoint
		if (type == 2200) {
			httpUrl = "http://mob3.marryhost.example/call.do?cmd=mobileMarry.infoSelf";
		} else if (type == 2201) {
			httpUrl = "http://mob3.marryhost.example/call.do?cmd=mobileMarry.infoOther";
		} else if (type == 2202) {
			httpUrl = "http://mob3.marryhost.example/call.do?cmd=mobileMarry.listOther";
		} else if (type > 2202 && type < 2230) {
			httpUrl = "http://mob3.marryhost.example/call.do?cmd=mobileMarry.handler";
		} else {
			// list and action requests
			if (type > 2229 && type < 2250) {
				httpUrl = "http://mob3.marryhost.example/call.do?cmd=mobileMarry.listSelf";
			} else if (type > 2249 && type < 2260) {
				httpUrl = "http://mob3.marryhost.example/call.do?cmd=mobileMarry.listOther";
			} else if (type > 2259 && type < 2280) {
				httpUrl = "http://mob3.marryhost.example/call.do?cmd=mobileMarry.action";
			}
		}
		// The connection is built here, before any request method runs, so every request method
		// can use conn directly.
		conn = new HttpConnect(httpUrl, this, context);
	}

	/** 获取结婚排行榜 */
	public void getMarrylist(int method, String uid, String tid, int curpage,
			String loginKey) {
		// Stays null if building or encrypting the body throws, because the catch block below is
		// empty.
		byte[] datas = null;
		// Saved so decode can report which page the returned list belongs to.
		pageIndex = curpage;
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", uid);
			jo.put("loginKey", loginKey);
			// tid is optional; when null the key is left out of the body entirely rather than sent
			// as null.
			if (tid != null) {
				jo.put("tid", tid);
			}
			jo.put("type", method);
			jo.put("pageNum", curpage);
			// The whole JSON body is encrypted as one string by DESencryption.getEncString, then
			// encoded with the platform default charset by the no-argument getBytes.
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		// The body must be set before start, since start sends whatever post data the connection
		// holds at that moment.
		conn.setPostData(datas);
		conn.start();
	}

	/** 获取他人结婚排行榜 */
	public void getMarrylistOther(int method, String hid, String wid,
			int curpage, String loginKey) {
		// Same shape as getMarrylist, but identifies the couple by hid and wid instead of uid and
		// tid, and always sends both.
		byte[] datas = null;
		pageIndex = curpage;
		try {
			JSONObject jo = new JSONObject();
			jo.put("hid", hid);
			jo.put("loginKey", loginKey);
			jo.put("wid", wid);
			jo.put("type", method);
			jo.put("pageNum", curpage);
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}

	/**
	 * 添加修改移除结婚树 uid= 当前用户id type= 3 移除的时候必须传 type=2 获取的时候必须传 type=1
	 * 添加修改的时候必须传
	 */
	public void marryTreeInfoAdd(String loginKey, String uid, String body,
			int gender) {
		byte[] datas = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("body", body);
			jo.put("loginKey", loginKey);
			// Body type 1 is fixed here; delete and get below send 3 and 2 on the same kind of
			// request.
			jo.put("type", 1);
			jo.put("uid", uid);
			jo.put("gender", gender);
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}

	/**
	 * 添加修改移除结婚树 uid= 当前用户id type= 3 移除的时候必须传 type=2 获取的时候必须传 type=1
	 * 添加修改的时候必须传
	 */
	public void marryTreeDelete(String loginKey, String uid, int pouchId,
			int curpos) {
		// Recorded so the reply can tell the caller which list row was removed.
		position = curpos;
		byte[] datas = null;
		try {
			JSONObject jo = new JSONObject();
			// pouchId is sent as a string, not a JSON number, by concatenating with an empty
			// string.
			jo.put("pouchId", pouchId + "");
			jo.put("loginKey", loginKey);
			jo.put("type", 3);
			jo.put("uid", uid);
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}

	/**
	 * 获取结婚树 uid= 当前用户id type= 3 移除的时候必须传 type=2 获取的时候必须传 type=1 添加修改的时候必须传
	 */
	public void marryTreeInfoGet(String loginKey, String uid) {
		byte[] datas = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("loginKey", loginKey);
			// Fixed body type 2; no page number is sent, so the whole tree comes back in one
			// reply.
			jo.put("type", 2);
			jo.put("uid", uid);
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}

	/** 获取呆我状态\获取他人呆我状态 */
	public void getMarryInfo(String uid, String tid, String loginKey,
			boolean self) {
		// Must be set before the reply arrives; returnMarryInfo reads it to decide whether to
		// parse the comments array and which parser to use for level 0.
		this.self = self;
		byte[] datas = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", uid);
			jo.put("loginKey", loginKey);
			if (tid != null) {
				jo.put("tid", tid);
			}
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}

	/** 获取礼金榜和祝福榜 */
	public void getWeddingSideInfo(int type, String hid, String wid, int curpage) {
		byte[] datas = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("hid", hid);
			jo.put("wid", wid);
			jo.put("type", type);
			jo.put("pageNum", curpage);
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}

	/** 送祝福 */
	public void blessAdd(String hid, String wid, UserPhotoReply blessInfo,
			int requstType, String loginKey) {
		byte[] datas = null;
		// Kept so decode can hand the same object back once the server confirms the bless.
		this.blessInfo = blessInfo;
		try {
			JSONObject jo = new JSONObject();
			jo.put("hid", hid);
			jo.put("wid", wid);
			jo.put("type", requstType);
			// Reads uid and content from blessInfo, so a null blessInfo throws here and is
			// swallowed by the catch, leaving datas null.
			jo.put("uid", blessInfo.getUid());
			jo.put("body", blessInfo.getContent());
			jo.put("loginKey", loginKey);
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}
	
	/** 删除祝福 */
	public void blessDelete(int type,String loginKey,String uid,String commentId,int curpos) {
		// Stored so the callback can remove the deleted bless at this index.
		position = curpos;
		byte[] datas = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", uid);
			jo.put("commentId", commentId);
			jo.put("type", type);
			jo.put("loginKey", loginKey);
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}

	/** 获取祝福榜 */
	public void getBlessList(int requstType, String loginKey, String uid,
			String tid, String time, int curpage) {
		byte[] datas = null;
		// Stored even when requstType is 4, although the body then always asks for page 1.
		pageIndex = curpage;
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", uid);
			jo.put("tid", tid);
			jo.put("type", requstType);
			jo.put("loginKey", loginKey);
			// Type 4 always requests page 1 and adds time when given; e.g. requstType 4 with
			// curpage 3 sends pageNum 1, while requstType 2 with curpage 3 sends pageNum 3.
			if (requstType == 4) {
				jo.put("pageNum", 1);
				if (time != null) {
					jo.put("time", time);
				}
			} else {
				jo.put("pageNum", curpage);
			}
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}

	/** 添加婚礼日记 */
	public void diaryAdd(int requstType, String loginKey, String uid,
			String content, String url) {
		byte[] datas = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", uid);
			jo.put("type", requstType);
			jo.put("loginKey", loginKey);
			jo.put("body", content);
			// The image key is added only when MyTool.stringValid accepts the url, so an entry can
			// be posted without an image.
			if (MyTool.stringValid(url)) {
				jo.put("image", url);
			}
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}

	/** 获取婚礼日记详情和评论 */
	public void getDiaryCommentList(String uid, String tid, int curpage,
			String loginKey, int diaryId) {
		byte[] datas = null;
		// returnDiaryCommentList parses the diary detail only when this is 1, so the first page
		// must be requested with curpage 1 to get the diary itself.
		pageIndex = curpage;
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", uid);
			jo.put("type", 8);
			jo.put("loginKey", loginKey);
			jo.put("tid", tid);
			// diaryId is sent as a string, as in the other diary calls.
			jo.put("diaryId", diaryId + "");
			jo.put("pageNum", curpage);
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}

	/** 添加婚礼日记评论 */
	public void diaryCommentAdd(UserPhotoReply commentInfo, String loginKey,
			int diaryId) {
		// Reuses the blessInfo field for the comment so decode can return it in the same way as a
		// bless.
		blessInfo = commentInfo;
		byte[] datas = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", commentInfo.getUid());
			jo.put("type", 9);
			jo.put("loginKey", loginKey);
			jo.put("body", commentInfo.getContent());
			jo.put("diaryId", diaryId + "");
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}

	/** 删除婚礼日记日记 */
	public void diaryDelete(int requstType, String loginKey, String uid,
			int diaryId, int commentId, int curpos) {
		position = curpos;
		byte[] datas = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", uid);
			jo.put("type", requstType);
			jo.put("loginKey", loginKey);
			jo.put("diaryId", diaryId + "");
			// -1 means no comment id; then only diaryId is sent. Any other value adds commentId as
			// a string.
			if (commentId != -1) {
				jo.put("commentId", commentId + "");
			}
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}

	/** 滚滚\领取红包\送礼 */
	public void marryAction(String uid, String tid, int requstType,
			String loginKey, int code, int curpos, String messageId,
			int engageType) {
		// Records the row, message and target so the many action replies in decode can echo them
		// back to the caller.
		position = curpos;
		this.messageId = messageId;
		this.tid = tid;
		byte[] datas = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", uid);
			jo.put("tid", tid);
			jo.put("loginKey", loginKey);
			jo.put("type", requstType);
			// -1 leaves the code out; otherwise requstType 6 sends it under engageCode and every
			// other type under code. For example requstType 6 with code 3 gives engageCode 3, and
			// requstType 5 with code 3 gives code 3.
			if (code != -1) {
				if (requstType == 6) {
					jo.put("engageCode", code);
				} else {
					jo.put("code", code);
				}
			}
			// -1 leaves engageType out of the body.
			if (engageType != -1) {
				jo.put("engageType", engageType);
			}
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}

	/** 赠送礼包 */
	public void marryAction(String uid, String tid, int requstType,
			String loginKey, int code, int curpos, int engageType,
			int costGolden) {
		// Unlike the other overload this one does not set messageId, so decode echoes whatever an
		// earlier call on this instance stored, or null.
		position = curpos;
		this.tid = tid;
		byte[] datas = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", uid);
			jo.put("tid", tid);
			jo.put("loginKey", loginKey);
			jo.put("type", requstType);
			// costJewel is added only for a positive costGolden, so 0 or a negative value sends no
			// cost.
			if (costGolden > 0) {
				jo.put("costJewel", costGolden);
			}
			// Same rule as the other overload: -1 skips the code, and type 6 sends it as
			// engageCode.
			if (code != -1) {
				if (requstType == 6) {
					jo.put("engageCode", code);
				} else {
					jo.put("code", code);
				}
			}
			if (engageType != -1) {
				jo.put("engageType", engageType);
			}
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}

	/** 纪念日详情 */
	public void memorialDetailInfo(String uid, String loginKey, int dayId,
			String day) {
		byte[] datas = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", uid);
			jo.put("type", 10);
			// The day string is sent under the tid key, and pageNum is fixed at 0.
			jo.put("tid", day);
			jo.put("loginKey", loginKey);
			jo.put("dayId", dayId + "");
			jo.put("pageNum", 0);
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}

	/** 添加修改纪念日详情 */
	public void memorialAddUpdate(MemorialDayInfo memorialInof,
			int requstType, String uid, String loginKey) {
		// Kept so the 2270 reply can set the new id on this same object.
		memorialDayInfo = memorialInof;
		byte[] datas = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", uid);
			jo.put("type", requstType);
			jo.put("loginKey", loginKey);
			jo.put("repeat", memorialInof.getRepeat());
			jo.put("body", memorialInof.getCotnent());
			jo.put("time", memorialInof.getTime());
			// Only type 12 sends the id, as a string; other types send the entry without one.
			if (requstType == 12) {
				jo.put("id", memorialInof.getId() + "");
			}
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}
	
	/** 删除纪念日详情 */
	public void memorialDelete(String uid, String loginKey,int id) {
		byte[] datas = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", uid);
			// Fixed body type 14 with the id as a string; no list position is stored, so the reply
			// carries whatever position this instance last held.
			jo.put("type", 14);
			jo.put("loginKey", loginKey);
			jo.put("id", id + "");
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}
	
	/** 纪念日生日修改 */
	public void memorialBirthdayUpdate(int id, String uid,
			String loginKey,String time) {
		byte[] datas = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", uid);
			// Fixed body type 13 and sends only id and time, leaving repeat and body untouched on
			// the server side of this call.
			jo.put("type", 13);
			jo.put("loginKey", loginKey);
			jo.put("id", id + "");
			jo.put("time", time);
			String str = DESencryption.getEncString(jo.toString());
			datas = str.getBytes();
		} catch (Exception e) {
		}
		conn.setPostData(datas);
		conn.start();
	}

	@Override
	public void handleError(String err) throws IOException {
		// Transport errors are reported with result code 0 together with this instance's type.
		httpMsg.handleErrorInfo(err, 0, type);
	}

	/**
	 * Reads the level from result and branches on its sign. Above 0 it parses married info, and
	 * when viewing another user it also parses the comments array into a bless list. Below 0 it
	 * parses unmarried info. At 0 another user's view is delegated to returnWeddingSide reading
	 * comments, while the caller's own view parses engagement info.
	 */
	private void returnMarryInfo(JSONObject jsonOb) {
		try {
			MarryInfo marryInfo = new MarryInfo();
			marryInfo.setMarryLevel(jsonOb.getInt("result"));
			if (marryInfo.getMarryLevel() > 0) {
				marryInfo.parseMarryMarriedInfo(jsonOb);
				if (!self) {
					List<UserPhotoReply> list = new ArrayList<UserPhotoReply>();
					// optString with an empty default means a missing comments key yields an empty
					// list rather than an error.
					String strbless = jsonOb.optString("comments", "");
					if (MyTool.stringValid(strbless)) {
						JSONArray jsonArray = new JSONArray(strbless);
						int size = jsonArray.length();
						for (int m = 0; m < size; m++) {
							JSONObject jsonObject = jsonArray.getJSONObject(m);
							UserPhotoReply bless = new UserPhotoReply();
							bless.parseBlessInfo(jsonObject);
							list.add(bless);
						}
					}
					httpMsg.despatch(marryInfo, list, null, type, 0, 0);
				} else {
					httpMsg.despatch(marryInfo, null, null, type, 0, 0);
				}
			} else if (marryInfo.getMarryLevel() < 0) {
				marryInfo.parseUnmarriedInfo(jsonOb);
				httpMsg.despatch(marryInfo, null, null, type, 0, 0);
			} else {
				if (!self) {
					returnWeddingSide(jsonOb, false);
				} else {
					marryInfo.parseMarryEngageInfo(jsonOb);
					httpMsg.despatch(marryInfo, null, null, type, 0, 0);
				}
			}
		} catch (Exception e) {
			// Any parse failure, including a missing result for getInt, becomes a fixed
			// retry-later message with code 0.
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * Builds a level-0 MarryInfo holding the bless list and gift slots. isListBack selects
	 * engageComments, as for type 2202, or comments, as when called from returnMarryInfo.
	 */
	private void returnWeddingSide(JSONObject jsonOb, boolean isListBack) {
		try {
			MarryInfo marryInfo = new MarryInfo();
			marryInfo.setMarryLevel(0);
			List<UserPhotoReply> list = new ArrayList<UserPhotoReply>();
			String str = jsonOb.optString(isListBack ? "engageComments"
					: "comments", "");
			if (MyTool.stringValid(str)) {
				JSONArray jsonArray = new JSONArray(str);
				int size = jsonArray.length();
				for (int m = 0; m < size; m++) {
					JSONObject jsonObject = jsonArray.getJSONObject(m);
					UserPhotoReply bless = new UserPhotoReply();
					bless.parseBlessInfo(jsonObject);
					list.add(bless);
				}
			}
			str = jsonOb.optString("engageCosts", "");
			if (MyTool.stringValid(str)) {
				JSONArray jsonArray = new JSONArray(str);
				int size = jsonArray.length();
				for (int m = 0; m < size; m++) {
					JSONObject jsonObject = jsonArray.getJSONObject(m);
					GiftInfo giftInfo = new GiftInfo();
					giftInfo.parsingGiftInfo(jsonObject);
					// Gift types 3 to 7 each fill one slot; other types are parsed and dropped,
					// and a later gift of the same type overwrites an earlier one.
					if (giftInfo.getType() == 3) {
						marryInfo.setGiftDowryBoy(giftInfo);
					} else if (giftInfo.getType() == 4) {
						marryInfo.setGiftDowryGirl(giftInfo);
					} else if (giftInfo.getType() == 5) {
						marryInfo.setGiftRing(giftInfo);
					} else if (giftInfo.getType() == 6) {
						marryInfo.setGiftWedding(giftInfo);
					} else if (giftInfo.getType() == 7) {
						marryInfo.setGiftInvitations(giftInfo);
					}
				}
			}
			marryInfo.parseMarryWeddingSide(jsonOb);
			// optInt returns -1 when engageCommentNum is missing, so the count is set only when
			// the key is present with a value of 0 or more; e.g. 12 sets 12, while an absent key
			// keeps whatever parseMarryWeddingSide left.
			if (jsonOb.optInt("engageCommentNum", -1) > -1) {
				marryInfo.setBlessCount(jsonOb.optInt("engageCommentNum", 0));
			}
			httpMsg.despatch(marryInfo, list, null, type, 0, 0);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	private void returnGiftList(JSONObject jsonOb) {
		try {
			// result holds an array serialized as a string; a missing or invalid value produces an
			// empty list, which is still despatched.
			String str = jsonOb.optString("result", "");
			List<GiftInfo> list = new ArrayList<GiftInfo>();
			if (MyTool.stringValid(str)) {
				JSONArray jsonArray = new JSONArray(str);
				int size = jsonArray.length();
				for (int m = 0; m < size; m++) {
					JSONObject jsonObject = jsonArray.getJSONObject(m);
					GiftInfo giftInfo = new GiftInfo();
					giftInfo.parsingGiftInfo(jsonObject);
					list.add(giftInfo);
				}
			}
			// Passes the page stored by the request method, with position fixed at 0.
			httpMsg.despatch(list, null, null, type, pageIndex, 0);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * Same array-to-list pattern as the others, using MarriageTreeInfo.parsingInof for each
	 * element; errors anywhere abort the whole list.
	 */
	private void returnMarriageTreeList(String result) {
		try {
			List<MarriageTreeInfo> list = new ArrayList<MarriageTreeInfo>();
			if (MyTool.stringValid(result)) {
				JSONArray jsonArray = new JSONArray(result);
				int size = jsonArray.length();
				for (int m = 0; m < size; m++) {
					JSONObject jsonObject = jsonArray.getJSONObject(m);
					MarriageTreeInfo tree = new MarriageTreeInfo();
					tree.parsingInof(jsonObject);
					list.add(tree);
				}
			}
			httpMsg.despatch(list, null, null, type, pageIndex, 0);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * Used for three types, 2231 to 2233, which differ only in the request, not in parsing.
	 */
	private void returnRankList(String result) {
		try {
			List<RankInfo> list = new ArrayList<RankInfo>();
			if (MyTool.stringValid(result)) {
				JSONArray jsonArray = new JSONArray(result);
				int size = jsonArray.length();
				for (int m = 0; m < size; m++) {
					JSONObject jsonObject = jsonArray.getJSONObject(m);
					RankInfo rankInfo = new RankInfo();
					rankInfo.unmashalCloseRank(jsonObject);
					list.add(rankInfo);
				}
			}
			// Unlike the gift and tree lists, passes position back so the caller can refresh the
			// row that triggered the reload.
			httpMsg.despatch(list, null, null, type, pageIndex, position);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	private void returnBlessList(String result) {
		try {
			List<UserPhotoReply> list = new ArrayList<UserPhotoReply>();
			if (MyTool.stringValid(result)) {
				JSONArray jsonArray = new JSONArray(result);
				int size = jsonArray.length();
				for (int m = 0; m < size; m++) {
					JSONObject jsonObject = jsonArray.getJSONObject(m);
					UserPhotoReply bless = new UserPhotoReply();
					bless.parseBlessInfo(jsonObject);
					list.add(bless);
				}
			}
			httpMsg.despatch(list, null, null, type, pageIndex, position);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * Builds TitleInfo entries with parsingCerticateInfo; returnTitleList below builds the same
	 * type with parsingMarryTitleInfo.
	 */
	private void returnMarryCertificate(String result) {
		try {
			List<TitleInfo> list = new ArrayList<TitleInfo>();
			if (MyTool.stringValid(result)) {
				JSONArray jsonArray = new JSONArray(result);
				int size = jsonArray.length();
				for (int m = 0; m < size; m++) {
					JSONObject jsonObject = jsonArray.getJSONObject(m);
					TitleInfo titleInfo = new TitleInfo();
					titleInfo.parsingCerticateInfo(jsonObject);
					list.add(titleInfo);
				}
			}
			httpMsg.despatch(list, null, null, type, pageIndex, position);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * Each array element becomes a MarryDiaryInfo via parsingDiaryInfo, despatched with page and
	 * position.
	 */
	private void returnDiaryList(String result) {
		try {
			List<MarryDiaryInfo> list = new ArrayList<MarryDiaryInfo>();
			if (MyTool.stringValid(result)) {
				JSONArray jsonArray = new JSONArray(result);
				int size = jsonArray.length();
				for (int m = 0; m < size; m++) {
					JSONObject jsonObject = jsonArray.getJSONObject(m);
					MarryDiaryInfo titleInfo = new MarryDiaryInfo();
					titleInfo.parsingDiaryInfo(jsonObject);
					list.add(titleInfo);
				}
			}
			httpMsg.despatch(list, null, null, type, pageIndex, position);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	private void returnTitleList(String result) {
		try {
			List<TitleInfo> list = new ArrayList<TitleInfo>();
			if (MyTool.stringValid(result)) {
				JSONArray jsonArray = new JSONArray(result);
				int size = jsonArray.length();
				for (int m = 0; m < size; m++) {
					JSONObject jsonObject = jsonArray.getJSONObject(m);
					TitleInfo titleInfo = new TitleInfo();
					titleInfo.parsingMarryTitleInfo(jsonObject);
					list.add(titleInfo);
				}
			}
			httpMsg.despatch(list, null, null, type, pageIndex, position);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * On page 1 the reply also contains the diary, which is parsed and passed as the second
	 * despatch argument; on later pages that argument is null and only comments are returned.
	 */
	private void returnDiaryCommentList(JSONObject jsonOb) {
		try {
			MarryDiaryInfo marryDiaryInfo = null;
			List<UserPhotoReply> replyList = new ArrayList<UserPhotoReply>();
			if (pageIndex == 1) {
				String str = jsonOb.optString("diary", "");
				if (MyTool.stringValid(str)) {
					// The diary key is read a second time here; the value checked above is the
					// same string.
					JSONObject jsonObject = new JSONObject(jsonOb.optString(
							"diary", ""));
					marryDiaryInfo = new MarryDiaryInfo();
					marryDiaryInfo.parsingDiaryInfo(jsonObject);
				}
			}
			// optString without a default is used here, so a missing result goes through
			// MyTool.stringValid rather than an empty-string default.
			String result = jsonOb.optString("result");
			if (MyTool.stringValid(result)) {
				JSONArray jsonArray = new JSONArray(jsonOb.optString("result"));
				int size = jsonArray.length();
				for (int m = 0; m < size; m++) {
					JSONObject jsonObject = jsonArray.getJSONObject(m);
					UserPhotoReply marryDiaryComment = new UserPhotoReply();
					marryDiaryComment.parseDiaryComment(jsonObject);
					replyList.add(marryDiaryComment);
				}
			}
			httpMsg.despatch(replyList, marryDiaryInfo, null, type, pageIndex,
					position);
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	private void returnMemorialList(JSONObject jsonOb) {
		try {
			List<MemorialDayInfo> memorialDaylist = new ArrayList<MemorialDayInfo>();
			String result = jsonOb.optString("result");
			if (MyTool.stringValid(result)) {
				JSONArray jsonArray = new JSONArray(jsonOb.optString("result"));
				int size = jsonArray.length();
				for (int m = 0; m < size; m++) {
					JSONObject jsonObject = jsonArray.getJSONObject(m);
					MemorialDayInfo memorialDayInfo = new MemorialDayInfo();
					memorialDayInfo.parseMemorialDay(jsonObject);
					memorialDaylist.add(memorialDayInfo);
				}
			}
			// Page 1 sends timeNow as the second argument and puts marryDays in the last slot
			// instead of position; later pages send null and position. The caller must read the
			// last argument according to the page.
			if (pageIndex == 1) {
				httpMsg.despatch(memorialDaylist,
						jsonOb.optString("timeNow", null), null, type,
						pageIndex, jsonOb.optInt("marryDays"));
			} else {
				httpMsg.despatch(memorialDaylist, null, null, type, pageIndex,
						position);
			}

		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * Reads the reply text with Tools.seekSep, logs it, and parses it as JSON. When state is true
	 * it dispatches on the constructor's type; otherwise it reports the server's result code. Any
	 * exception, including a non-JSON reply, becomes the generic retry-later error.
	 */
	@Override
	public void decode(InputStream in) throws IOException {
		try {
			String temp = Tools.seekSep(in);
			Log.v(TAG, temp);
			final JSONObject ob = new JSONObject(temp);
			// optBoolean treats a missing state key as false, so such replies take the error path.
			if (ob.optBoolean("state")) {
				switch (type) {
				case 2200:
					returnMarryInfo(ob);
					break;
				case 2201:
					returnMarryInfo(ob);
					break;
				case 2202:
					// Type 2202 reads the engageComments array, unlike the level-0 path from
					// returnMarryInfo.
					returnWeddingSide(ob, true);
					break;
				case 2203:
					returnGiftList(ob);
					break;
				case 2204:
					// Plain acknowledgement types return no data, only the stored page and
					// position.
					httpMsg.despatch(null, null, null, type, pageIndex,
							position);
					break;
				case 2205:
					// Most action types simply echo back the messageId and tid stored by
					// marryAction, plus position, so the caller can update the matching message.
					httpMsg.despatch(messageId, tid, null, type, pageIndex,
							position);
					break;
				case 2206:
					httpMsg.despatch(messageId, tid, null, type, pageIndex,
							position);
					break;
				case 2207:
					returnGiftList(ob);
					break;
				case 2208:
					httpMsg.despatch(messageId, tid, null, type, pageIndex,
							position);
					break;
				case 2209:
					httpMsg.despatch(messageId, tid, null, type, pageIndex,
							position);
					break;
				case 2210:
					httpMsg.despatch(messageId, tid, null, type, pageIndex,
							position);
					break;
				case 2211:
					httpMsg.despatch(messageId, null, null, type, pageIndex,
							position);
					break;
				case 2212:
					httpMsg.despatch(messageId, null, null, type, pageIndex,
							position);
					break;
				case 2213:
					httpMsg.despatch(messageId, tid, null, type, pageIndex,
							position);
					break;
				case 2214:
					httpMsg.despatch(messageId, tid, null, type, pageIndex,
							position);
					break;
				case 2215:
					httpMsg.despatch(messageId, tid, null, type, pageIndex,
							position);
					break;
				case 2216:
					httpMsg.despatch(messageId, tid, null, type, pageIndex,
							position);
					break;
				case 2217:
					httpMsg.despatch(messageId, tid, null, type, pageIndex,
							position);
					break;
				case 2218:
					httpMsg.despatch(messageId, tid, null, type, pageIndex,
							position);
					break;
				case 2219:
					httpMsg.despatch(messageId, tid, null, type, pageIndex,
							position);
					break;
				case 2220:
					httpMsg.despatch(messageId, tid, null, type, pageIndex,
							position);
					break;
				case 2230:// 获取婚姻树列表
					returnMarriageTreeList(ob.optString("result", ""));
					break;
				case 2231:
					returnRankList(ob.optString("result", ""));
					break;
				case 2232:
					returnRankList(ob.optString("result", ""));
					break;
				case 2233:
					returnRankList(ob.optString("result", ""));
					break;
				case 2234:
					returnBlessList(ob.optString("result", ""));
					break;
				case 2235:
					returnMarryCertificate(ob.optString("result", ""));
					break;
				case 2236:
					returnTitleList(ob.optString("result", ""));
					break;
				case 2237:
					returnDiaryList(ob.optString("result", ""));
					break;
				case 2238:
					returnMemorialList(ob);
					break;
				case 2239:
					returnDiaryCommentList(ob);
					break;
				// An empty result means no memorial day was found and null is despatched;
				// otherwise result holds one object that is parsed into a MemorialDayInfo.
				case 2240:
					if (!MyTool.stringValid(ob.optString("result", ""))) {
						httpMsg.despatch(null, null, null, type, pageIndex,
								position);
					} else {
						JSONObject jsonOb = new JSONObject(ob.optString(
								"result", ""));
						MemorialDayInfo info = new MemorialDayInfo();
						info.parseMemorialDay(jsonOb);
						httpMsg.despatch(info, null, null, type, pageIndex,
								position);
					}
					break;
				case 2250:
					returnBlessList(ob.optString("result", ""));
					break;
				case 2251:
					returnMarryCertificate(ob.optString("result", ""));
					break;
				case 2252:
					returnTitleList(ob.optString("result", ""));
					break;
				case 2260:
					httpMsg.despatch(messageId, tid, null, type, pageIndex,
							position);
					break;
				// The braces scope jsonOb to this case, since case 2240 above declares a variable
				// of the same name.
				case 2261: {
					// Here result must hold a JSON object; an empty or missing value makes the
					// constructor throw, which lands in the generic error.
					JSONObject jsonOb = new JSONObject(ob.optString("result",
							""));
					MarriageTreeInfo tree = new MarriageTreeInfo();
					tree.parsingInof(jsonOb);
					httpMsg.despatch(tree, null, null, type, pageIndex,
							position);
					break;
				}
				case 2262:
					httpMsg.despatch(messageId, tid, null, type, pageIndex,
							position);
					break;
				case 2263:
					// Returns the stored bless together with the raw result string.
					httpMsg.despatch(blessInfo, ob.optString("result", ""),
							null, type, pageIndex, position);
					break;
				case 2264:
					httpMsg.despatch(blessInfo, ob.optString("result", ""),
							null, type, pageIndex, position);
					break;
				case 2265:
					httpMsg.despatch(messageId, tid, null, type, pageIndex,
							position);
					break;
				case 2266:
					httpMsg.despatch(messageId, null, null, type, pageIndex,
							position);
					break;
				case 2267:
					httpMsg.despatch(null, null, null, type, pageIndex,
							position);
					break;
				case 2268:
					// The server returns the new id in result; optInt gives 0 if it is missing.
					// blessInfo must have been set by blessAdd or diaryCommentAdd on this
					// instance.
					blessInfo.setId(ob.optInt("result"));
					httpMsg.despatch(blessInfo, null, null, type, pageIndex,
							position);
					break;
				case 2269:
					httpMsg.despatch(null, null, null, type, pageIndex,
							position);
					break;
				case 2270:
					// Attaches the new id to the stored memorial day; page and position are sent
					// as 0.
					memorialDayInfo.setId(ob.optInt("result"));
					httpMsg.despatch(memorialDayInfo, null, null, type, 0, 0);
					break;
				case 2271:
					httpMsg.despatch(null, null, null, type, pageIndex,
							position);
					break;
				case 2272:
					httpMsg.despatch(null, null, null, type, pageIndex,
							position);
					break;
				case 2273:
					httpMsg.despatch(null, null, null, type, pageIndex,
							position);
					break;
				// Types without a case, such as 2221 to 2229, produce no callback on success.
				default:
					break;
				}
			} else {
				int result = ob.optInt("result");
				// Type 2208 passes the whole raw reply text as the error message instead of the
				// msg field, so the caller gets the full server response.
				if (type == 2208) {
					httpMsg.handleErrorInfo(temp, result, type);
				} else {
					userErrInfo(result, ob.optString("msg", ""));
				}
			}
		} catch (Exception e) {
			httpMsg.handleErrorInfo("请求失败，请稍后再试...", 0, type);
		}
	}

	/**
	 * Prefers the server's msg; an empty string or the literal text null falls back to
	 * returnErrInfo, which maps the result code to a message.
	 */
	private void userErrInfo(int result, String msg) {
		if (msg != null && !msg.equals("") && !msg.equals("null")) {
			httpMsg.handleErrorInfo(msg, result, type);
		} else {
			httpMsg.handleErrorInfo(returnErrInfo(result), result, type);
		}
	}
}
