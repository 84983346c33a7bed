/*
 * Turns one live-room chat message, given as JSON text, into display fields and an HTML-like body
 * string. parseInfo reads the fields shared by every message, then picks how to fill body by the
 * numeric type: gift messages go to parseGiftInfo, finish messages to parseFinish, and most others
 * to buildBody. Those builders read the level and name fields, so parseInfo sets those first.
 * buildLevelImage supplies the level icon and coloured sender-name prefix, and escapeHtml encodes
 * user text before it is placed in markup.
 */
package os.xiehou360.im.mei.domain.live;

import java.io.Serializable;

import org.json.JSONObject;

import android.text.TextUtils;

import os.xiehou360.im.mei.app.Configs;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.util.StringUtils;

public class LiveChatInfo implements Serializable {
	/**
	 * Only parseInfo sets this, since there is no setter; it stays 0 when the key is absent.
	 */
	private int admin;
	private int level;
	private String carUrl1;
	private String carUrl2;
	private String uid;
	private String name;
	private String head;
	private String body;
	private String time;
	private int type;
	private int liveTime;
	private String giftName;
	private String giftIcon;
	private String gifUlr;
	private String giftUnit;
	private String warnMsg;
	private int giftNum;
	private int giftCode;// 礼物代码
	private int giftPrice;
	private int giftStartNum;
	private int giftType;
	private int gifTime;
	/**
	 * Shared by two message kinds: parseGiftInfo stores the gift total here and parseFinish stores
	 * the income, so its meaning depends on type.
	 */
	private int score;
	private int watchCount;
	private String roomId;
	private int roomNum;

	public void setLevel(int level){
		this.level = level;
	}
	public int getLevel(){
		return level;
	}
	
	public int getAdmin() {
		return admin;
	}

	public String getWarnMsg() {
		return warnMsg;
	}

	public void setWarnMsg(String warnMsg) {
		this.warnMsg = warnMsg;
	}

	public int getWatchCount() {
		return watchCount;
	}

	public void setWatchCount(int watchCount) {
		this.watchCount = watchCount;
	}

	/**
	 * @return the carUrl1
	 */
	public String getCarUrl1() {
		return carUrl1;
	}

	/**
	 * @param carUrl1
	 *            the carUrl1 to set
	 */
	public void setCarUrl1(String carUrl1) {
		this.carUrl1 = carUrl1;
	}

	/**
	 * @return the carUrl2
	 */
	public String getCarUrl2() {
		return carUrl2;
	}

	/**
	 * @param carUrl2
	 *            the carUrl2 to set
	 */
	public void setCarUrl2(String carUrl2) {
		this.carUrl2 = carUrl2;
	}

	/**
	 * @return the gifUlr
	 */
	public String getGifUlr() {
		return gifUlr;
	}

	/**
	 * @param gifUlr
	 *            the gifUlr to set
	 */
	public void setGifUlr(String gifUlr) {
		this.gifUlr = gifUlr;
	}

	/**
	 * @return the gifTime
	 */
	public int getGifTime() {
		return gifTime;
	}

	/**
	 * @param gifTime
	 *            the gifTime to set
	 */
	public void setGifTime(int gifTime) {
		this.gifTime = gifTime;
	}

	/**
	 * @return the giftType
	 */
	public int getGiftType() {
		return giftType;
	}

	/**
	 * @param giftType
	 *            the giftType to set
	 */
	public void setGiftType(int giftType) {
		this.giftType = giftType;
	}

	/**
	 * @return the roomId
	 */
	public String getRoomId() {
		return roomId;
	}

	/**
	 * @param roomId
	 *            the roomId to set
	 */
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	/**
	 * @return the roomNum
	 */
	public int getRoomNum() {
		return roomNum;
	}

	/**
	 * @param roomNum
	 *            the roomNum to set
	 */
	public void setRoomNum(int roomNum) {
		this.roomNum = roomNum;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid
	 *            the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the head
	 */
	public String getHead() {
		return head;
	}

	/**
	 * @param head
	 *            the head to set
	 */
	public void setHead(String head) {
		this.head = head;
	}

	/**
	 * @return the body
	 */
	public String getBody() {
		return body;
	}

	/**
	 * @param body
	 *            the body to set
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the liveTime
	 */
	public int getLiveTime() {
		return liveTime;
	}

	/**
	 * @param liveTime
	 *            the liveTime to set
	 */
	public void setLiveTime(int liveTime) {
		this.liveTime = liveTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getGiftIcon() {
		return giftIcon;
	}

	public void setGiftIcon(String giftIcon) {
		this.giftIcon = giftIcon;
	}

	public int getGiftPrice() {
		return giftPrice;
	}

	public void setGiftPrice(int giftPrice) {
		this.giftPrice = giftPrice;
	}

	public int getGiftStartNum() {
		return giftStartNum;
	}

	public void setGiftStartNum(int giftStartNum) {
		this.giftStartNum = giftStartNum;
	}

	/**
	 * @return the giftCode
	 */
	public int getGiftCode() {
		return giftCode;
	}

	/**
	 * @param giftCode
	 *            the giftCode to set
	 */
	public void setGiftCode(int giftCode) {
		this.giftCode = giftCode;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	public String getGiftUnit() {
		return giftUnit;
	}

	public void setGiftUnit(String giftUnit) {
		this.giftUnit = giftUnit;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * Any parse failure, including invalid JSON, is caught and dropped, leaving fields assigned
	 * before the failure set and the rest at their earlier values.
	 */
	public void parseInfo(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			head = jsonObject.optString("head", "");
			name = jsonObject.optString("name", "");
			roomId = jsonObject.optString("roomId", "");
			roomNum = jsonObject.optInt("roomNum", 0);

			type = jsonObject.optInt("type", 0);
			uid = jsonObject.optString("uid", "");
			time = jsonObject.optString("time", "");
			admin = jsonObject.optInt("admin", 0);
			// Defaults to 1 here, while a fresh object holds 0; it must be set before the branches
			// below because the body builders read it.
			level = jsonObject.optInt("level", 1);
			// Type 10 and 9 bodies are themselves JSON objects handled by helper methods, type 14
			// keeps the raw body string, and every other type goes through buildBody.
			if (type == 10) {// 礼物消息
				parseGiftInfo(jsonObject.optString("body", ""));
			} else if (type == 9) {// 直播结束
				parseFinish(jsonObject.optString("body", ""));
			} else if (type == 14) {
				body = jsonObject.optString("body", "");
			} else if (type == 11) {
				// A blank body yields an empty body; otherwise buildBody's case 11 ignores the
				// body text and writes a fixed line after the sender prefix.
				if (StringUtils.isBlank(jsonObject.optString("body", ""))) {
					body = "";
				} else {
					body = buildBody(type, jsonObject.optString("body", ""),
							name);
				}
			} else {
				body = buildBody(type, jsonObject.optString("body", ""), name);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A missing timeLong gives 0 through the org.json optInt default; parse failures are dropped
	 * just as in parseInfo.
	 */
	private void parseFinish(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			liveTime = jsonObject.optInt("timeLong");
			score = jsonObject.optInt("income", 0);
			watchCount = jsonObject.optInt("watchCount", 0);
			warnMsg = jsonObject.optString("msg", "");
		} catch (Exception e) {
		}
	}

	/**
	 * Public, but it reads level and name, which only parseInfo or the setters fill, so calling it
	 * alone builds the prefix from whatever those fields hold. Missing keys fall back to one item,
	 * unit 个, price 1 and gift type 1.
	 */
	public void parseGiftInfo(String content) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			giftIcon = jsonObject.optString("icon", "");
			giftName = jsonObject.optString("name", "");
			giftNum = jsonObject.optInt("giftNum", 1);
			giftStartNum = jsonObject.optInt("giftStartNum", 1);
			giftUnit = jsonObject.optString("unit", "个");
			giftPrice = jsonObject.optInt("price", 1);
			score = jsonObject.optInt("total", 0);
			giftType = jsonObject.optInt("giftType", 1);
			giftCode = jsonObject.optInt("giftCode", 0);
			// Only these two gift types carry extra media: a GIF keeps its url and a display time
			// defaulting to 3000, a car keeps two PNG urls; other types leave these fields
			// untouched.
			if (giftType == Configs.GIFT_TYPE_GIF) {// GIF 礼物
				gifUlr = jsonObject.optString("gifUrl", "");
				gifTime = jsonObject.optInt("gifTime", 3000);
			} else if (giftType == Configs.GIFT_TYPE_CAR) {// 豪车礼物
				carUrl1 = jsonObject.optString("png1Url", "");
				carUrl2 = jsonObject.optString("png2Url", "");
			}
			// For giftNum 3, unit 个 and name Rose, body becomes the level prefix, then a pink font
			// span reading 赠送了3个Rose, a non-breaking space and an img tag pointing at the icon;
			// unit, name and icon are HTML-encoded.
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(buildLevelImage(level, name));
			stringBuffer.append("<font color='#FD8BAA'>");
			stringBuffer.append("赠送了");
			stringBuffer.append(giftNum);
			stringBuffer.append(escapeHtml(giftUnit));
			stringBuffer.append(escapeHtml(giftName));
			stringBuffer.append("</font>");
			stringBuffer.append("&nbsp;<img src=\"");
			stringBuffer.append(escapeHtml(giftIcon));
			stringBuffer.append("\"/>");
			body = stringBuffer.toString();
		} catch (Exception e) {
		}
	}

	/**
	 * Branches on the type argument, but the sender prefix uses the object's level field rather
	 * than a parameter, so level must be set first.
	 */
	public String buildBody(int type, String body, String name) {
		StringBuffer stringBuffer = new StringBuffer();
		switch (type) {
		// Ordinary chat: sender prefix followed by the HTML-encoded message text.
		case 1:
			stringBuffer.append(buildLevelImage(level, name));
			stringBuffer.append(escapeHtml(body));
			break;
		// Four type codes share one green system-notice layout, with the body placed between the
		// label and the closing font tag.
		case 5:
		case 31:
		case 32:
		case 33:
			stringBuffer.append("<font color='#7BFA1B'>系统通知: ");
			stringBuffer.append(body);
			stringBuffer.append("</font>");
			break;
		// Types 6, 11 and 12 ignore the body and print fixed text after the sender prefix.
		case 6:
			stringBuffer.append(buildLevelImage(level, name));
			stringBuffer.append("来了");
			break;
		case 11:
			stringBuffer.append(buildLevelImage(level, name));
			stringBuffer.append("<font color='#FFD500'>");
			stringBuffer.append("赞了播主</font>");
			break;
		case 12:
			stringBuffer.append(buildLevelImage(level, name));
			stringBuffer.append("<font color='#FFD500'>");
			stringBuffer.append("关注了播主</font>");
			break;
		// Unlisted types return the body exactly as given.
		default:
			stringBuffer.append(body);
			break;
		}
		return stringBuffer.toString();
	}

	/**
	 * Builds the sender prefix: an img whose src is Commtool.getLevelImage(level), a non-breaking
	 * space, then the encoded name and a colon in a colour chosen by level band.
	 */
	private String buildLevelImage(int level, String name) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<img src=\"");
		stringBuffer.append(Commtool.getLevelImage(level));
		stringBuffer.append("\"/>&nbsp;");
		// Below 60 is grey, 60 to 95 yellow, 96 and above orange; a level of 75 picks #ebd200.
		if (level < 60) {
			stringBuffer.append("<font color='#CED1D4'>");
		} else if (level < 96) {
			stringBuffer.append("<font color='#ebd200'>");
		} else {
			stringBuffer.append("<font color='#FB6F29'>");
		}
		stringBuffer.append(escapeHtml(name));
		stringBuffer.append(":</font>&nbsp;");
		return stringBuffer.toString();
	}

	/**
	 * Null passes through unencoded, and StringBuffer.append then writes the text null.
	 */
	private static String escapeHtml(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}
}
