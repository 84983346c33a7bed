/*
 * Turns numeric message type codes and message bodies into Chinese tip strings for notifications
 * and message lists, and sorts type codes into categories. Several getters parse a leading integer
 * from a body that is either a bare number or fields split on "@#". Others take the type directly,
 * or read one field of a JSON body and fall back to a default label when parsing throws. Every
 * method is static and no state is shared, so call order never matters. One method cancels a
 * posted system notification by its id.
 */
package os.xiehou360.im.mei.utils;

import android.app.NotificationManager;
import android.content.Context;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.ChatGroupMessageInfo;

import org.json.JSONObject;

public class MessageTipUtil {

	/**
	 * Derives the type from the whole body when it is numeric, otherwise from its first "@#"
	 * field, and maps 1–6 to a challenge tip. Any other type, or a body Commtool.stringValid
	 * rejects, yields an empty string. Example: "3@#x" gives type 3, so the tip is name +
	 * "接受了你的挑战". Cases 5 and 6 ignore the name.
	 */
	public static String getMoraTip(String name, String msgContent) {
		String tip = "";
		// A null name becomes empty so the concatenation below never inserts the text "null".
		if (name == null) {
			name = "";
		}
		if (Commtool.stringValid(msgContent)) {
			int type = 0;
			if (Commtool.isNumeric(msgContent)) {
				type = Integer.valueOf(msgContent);
			} else {
				// "@#" contains no regex metacharacters, so split treats it literally; a
				// non-numeric first field leaves type 0, which falls to the default.
				String[] type_contnt = msgContent.split("@#");
				if (type_contnt.length > 0 && Commtool.isNumeric(type_contnt[0])) {
					type = Integer.valueOf(type_contnt[0]);
				} else {
					type = 0;
				}
			}
			switch (type) {
			case 1:
				// 1挑战
				tip = name + "向你挑战";
				break;
			case 2:
				// 2拒绝挑战
				tip = name + "拒绝了你的挑战";
				break;
			case 3:
				// 3 接受挑战
				tip = name + "接受了你的挑战";
				break;
			case 4:
				// 4 猜拳
				tip = name + "猜了你的拳";
				break;
			case 5:
				// 5 邂逅猜拳超时取消
				tip = "邂逅猜拳已超时取消";
				break;
			case 6:
				// 6 挑战猜拳超时取消
				tip = "挑战猜拳已超时取消";
				break;
			default:
				break;
			}

		}
		return tip;
	}

	/**
	 * Parses the type exactly like getMoraTip, but unknown types and a rejected body both return
	 * the generic "师徒消息" instead of an empty string. Cases 7, 13 and 14 omit the name.
	 */
	public static String getMasterTest(String name, String msgContent) {
		if (name == null) {
			name = "";
		}
		if (Commtool.stringValid(msgContent)) {
			int type = 0;
			if (Commtool.isNumeric(msgContent)) {
				type = Integer.valueOf(msgContent);
			} else {
				String[] type_contnt = msgContent.split("@#");
				if (type_contnt.length > 0 && Commtool.isNumeric(type_contnt[0])) {
					type = Integer.valueOf(type_contnt[0]);
				} else {
					type = 0;
				}
			}

			StringBuffer sBuffer = new StringBuffer();
			switch (type) {
			case 1:
				sBuffer.append(name);
				sBuffer.append("想拜你为师");
				break;
			case 2:
				sBuffer.append(name);
				sBuffer.append("想收你为徒");
				break;
			case 3:
				sBuffer.append(name);
				sBuffer.append("同意收你为徒");
				break;
			case 4:
				sBuffer.append(name);
				sBuffer.append("拒绝收你为徒");
				break;
			case 5:
				sBuffer.append(name);
				sBuffer.append("同意拜你为师");
				break;
			case 6:
				sBuffer.append(name);
				sBuffer.append("拒绝拜你为师父");
				break;
			case 7:
				sBuffer.append("你已被逐出师门");
				break;
			case 8:
				sBuffer.append(name);
				sBuffer.append("已叛师");
				break;
			case 9:
				sBuffer.append(name);
				sBuffer.append("已出师");
				break;
			case 10:
				sBuffer.append(name);
				sBuffer.append("充值，获得奖励");
				break;
			case 11:
				sBuffer.append(name);
				sBuffer.append("收到大礼，获得奖励");
				break;
			case 12:
				sBuffer.append(name);
				sBuffer.append("完成了师门任务");
				break;
			case 13:
				sBuffer.append("你已成功出师");
				break;
			case 14:
				sBuffer.append("拜师请求已超时");
				break;
			default:
				sBuffer.append("师徒消息");
				break;
			}

			return sBuffer.toString();
		} else {
			return "师徒消息";
		}
	}

	/**
	 * Takes the type already parsed and never adds a sender name. For types 9–13 a non-null
	 * msgContent replaces the default text entirely. Example: type 10 with null msgContent gives
	 * "充值，获得奖励"; with "abc" it gives "abc".
	 */
	public static String getMasterMessageListTip(int type, String msgContent) {
		StringBuffer sBuffer = new StringBuffer();

		switch (type) {
		case 1:
			sBuffer.append("请求拜你为师");
			break;
		case 2:
			sBuffer.append("请求收你为徒");
			break;
		case 3:
			sBuffer.append("同意了你的拜师请求，已成功加入师父群聊");
			break;
		case 4:
			sBuffer.append("拒绝了你的拜师请求");
			break;
		case 5:
			sBuffer.append("同意拜你为师");
			break;
		case 6:
			sBuffer.append("拒绝拜你为师");
			break;
		case 7:
			sBuffer.append("你已被我逐出师门");
			break;
		case 8:
			sBuffer.append("我已叛师，师父保重");
			break;
		case 9:
			sBuffer.append(msgContent == null ? "师父，我已出师 " : msgContent);
			break;
		case 10:
			sBuffer.append(msgContent == null ? "充值，获得奖励" : msgContent);
			break;
		case 11:
			sBuffer.append(msgContent == null ? "收到大礼，获得奖励" : msgContent);
			break;
		case 12:
			sBuffer.append(msgContent == null ? "完成了师门任务" : msgContent);
			break;
		case 13:
			sBuffer.append(msgContent == null ? "你已顺利出师" : msgContent);
			break;
		case 14:
			sBuffer.append("拜师请求已超时");
			break;
		default:
			sBuffer.append("师徒消息");
			break;
		}

		return sBuffer.toString();
	}

	/**
	 * Prefixes name to the JSON "content" field. Any exception while parsing leaves the default
	 * label, and a body without that key yields the name alone.
	 */
	public static String getLianLianTip(String msgContent, String name) {
		String tip = "恋恋看消息";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(msgContent);
			tip = name + jsonObject.optString("content", "");
		} catch (Exception e) {
		}
		return tip;
	}

	// 恋恋看提示
	public static String getLoveloveTip(String msgContent) {
		String tip = "恋恋看消息";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(msgContent);
			tip = jsonObject.optString("context", "");
		} catch (Exception e) {
		}
		return tip;
	}

	// 游戏提示
	public static String getGameTip(String msgContent) {
		String tip = "游戏消息";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(msgContent);
			tip = jsonObject.optString("msgContent", "");
		} catch (Exception e) {
		}
		return tip;
	}

	/**
	 * Unlike the getters above, no stringValid check is made. A null body leaves type 0, and a
	 * body whose first "@#" field is non-numeric sets -1; both reach the default "婚姻消息". The split
	 * array is kept because case 31 shows its second field.
	 */
	public static String getMarryTest(String name, String msgContent) {
		if (name == null) {
			name = "";
		}
		String[] type_contnt = null;
		int type = 0;
		if (Commtool.isNumeric(msgContent)) {
			type = Integer.valueOf(msgContent);
		} else if (msgContent != null) {
			type_contnt = msgContent.split("@#");
			if (type_contnt.length > 0 && Commtool.isNumeric(type_contnt[0])) {
				type = Integer.valueOf(type_contnt[0]);
			} else {
				type = -1;
			}
		}
		StringBuffer sBuffer = new StringBuffer();
		switch (type) {
		case 1:
			sBuffer.append(name);
			sBuffer.append(" 单膝跪地，向你求婚");
			break;
		case 2:
			sBuffer.append("恭喜，");
			sBuffer.append(name);
			sBuffer.append(" 答应了你的求婚！");
			break;
		case 3:
			sBuffer.append("很遗憾，");
			sBuffer.append(name);
			sBuffer.append("拒绝了你的求婚！");
			break;
		case 4:
			sBuffer.append(name);
			sBuffer.append(" 请求解除婚约");
			break;
		case 5:
			sBuffer.append(name);
			sBuffer.append(" 同意解除婚约，已解除婚约");
			break;
		case 6:
			sBuffer.append(name);
			sBuffer.append(" 拒绝解除婚约");
			break;
		case 7:
			sBuffer.append(name);
			sBuffer.append(" 已强制和你解除婚约");
			break;
		case 8:
			sBuffer.append(name);
			sBuffer.append(" 请求离婚");
			break;
		case 9:
			sBuffer.append(name);
			sBuffer.append(" 同意离婚，已离婚");
			break;
		case 10:
			sBuffer.append(name);
			sBuffer.append(" 拒绝离婚");
			break;
		case 11:
			sBuffer.append(name);
			sBuffer.append(" 已强制和你离婚");
			break;
		case 12:
			sBuffer.append(name);
			sBuffer.append(" 写了一篇新恩爱日记");
			break;
		case 14:
			sBuffer.append("收到一条新祝福");
			break;
		case 15:
			sBuffer.append("你的爱人发送了喜帖");
			break;
		case 16:
			sBuffer.append("收到新的喜帖");
			break;
		case 17:
			sBuffer.append("恭喜，你们结婚了");
			break;
		case 18:
			sBuffer.append(name);
			sBuffer.append(" 发表了日记评论");
			break;
		case 20:
			sBuffer.append(name);
			sBuffer.append(" 未回应你的求婚，已超时");
			break;
		case 21:
			sBuffer.append("姻缘荷包被有缘人摘走");
			break;
		case 22:
			sBuffer.append(name);
			sBuffer.append(" 购买了聘礼");
			break;
		case 23:
			sBuffer.append(name);
			sBuffer.append(" 购买了对戒");
			break;
		case 24:
			sBuffer.append(name);
			sBuffer.append(" 购买了嫁妆");
			break;
		case 25:
			sBuffer.append(name);
			sBuffer.append(" 布置了婚礼");
			break;
		case 26:
			sBuffer.append(name);
			sBuffer.append(" 购买了喜帖");
			break;
		case 27:
			sBuffer.append("你们的婚礼开始了");
			break;
		case 30:
			sBuffer.append(name);
			sBuffer.append("添加了新的纪念日");
			break;
		case 31:
			// Only text after the first "@#" is shown. Example: "31@#纪念日" gives "纪念日". A bare
			// numeric "31" leaves type_contnt null, so the tip is empty.
			if (type_contnt != null && type_contnt.length > 1) {
				sBuffer.append(type_contnt[1]);
			}
			break;
		case 32:
			sBuffer.append("你答应");
			sBuffer.append(name);
			sBuffer.append("的求婚，去准备婚礼吧");
			break;
		case 52:
			sBuffer.append(name);
			sBuffer.append(" 成功领取了结婚证");
			break;
		case 57:
			sBuffer.append(name);
			sBuffer.append(" 点亮了一个爱情の鉴");
			break;
		default:
			sBuffer.append("婚姻消息");
			break;
		}

		return sBuffer.toString();
	}

	/**
	 * List variant with no name inserted. For 22–26 and 31 a non-null msgContent replaces the
	 * default wording. Codes missing from the switch, such as 13 or 19, get "婚姻消息".
	 */
	public static String getMarryListTip(int type, String msgContent) {
		StringBuffer sBuffer = new StringBuffer();

		switch (type) {
		case 1:
			sBuffer.append("手捧玫瑰，单膝跪地，向你求婚！");
			break;
		case 2:
			sBuffer.append("答应了你的求婚！");
			break;
		case 3:
			sBuffer.append("拒绝了你的求婚！求婚戒指按原价返还");
			break;
		case 4:
			sBuffer.append("请求解除婚约");
			break;
		case 5:
			sBuffer.append("同意了你的解除婚约要求！");
			break;
		case 6:
			sBuffer.append("请求解除婚约，对方拒绝");
			break;
		case 7:
			sBuffer.append("已强制解除了婚约");
			break;
		case 8:
			sBuffer.append("请求离婚");
			break;
		case 9:
			sBuffer.append("同意了你的离婚要求！");
			break;
		case 10:
			sBuffer.append("请求离婚，对方拒绝");
			break;
		case 11:
			sBuffer.append("已强制离婚");
			break;
		case 12:
			sBuffer.append("写了一篇新日记");
			break;
		case 14:
			sBuffer.append("收到一条新祝福");
			break;
		case 15:
			sBuffer.append("你的爱人发送了喜帖");
			break;
		case 16:
			sBuffer.append("收到新的喜帖");
			break;
		case 17:
			sBuffer.append("我们结婚了");
			break;
		case 18:
			sBuffer.append("对日记发表了评论");
			break;
		case 20:
			sBuffer.append("求婚超时：求婚戒指已按原价返还");
			break;
		case 21:
			sBuffer.append("摘到了你的姻缘荷包");
			break;
		case 22:
			sBuffer.append(msgContent == null ? "购买了聘礼" : msgContent);
			break;
		case 23:
			sBuffer.append(msgContent == null ? "购买了对戒" : msgContent);
			break;
		case 24:
			sBuffer.append(msgContent == null ? "购买了嫁妆" : msgContent);
			break;
		case 25:
			sBuffer.append(msgContent == null ? "布置了婚礼" : msgContent);
			break;
		case 26:
			sBuffer.append(msgContent == null ? "购买了喜帖" : msgContent);
			break;
		case 27:
			sBuffer.append("已经开始了婚礼接受祝福");
			break;
		case 30:
			sBuffer.append("添加了新的纪念日");
			break;
		case 31:
			sBuffer.append(msgContent == null ? "纪念日提醒" : msgContent);
			break;
		case 32:
			sBuffer.append("你答应了对方的求婚，去准备婚礼吧");
			break;
		case 52:
			sBuffer.append("领取了新的结婚证");
			break;
		case 57:
			sBuffer.append("点亮了一个爱情の鉴");
			break;
		default:
			sBuffer.append("婚姻消息");
			break;
		}
		return sBuffer.toString();
	}

	// 广场消息
	public static String getSquareMessageTip(String name, String msgContent) {
		if (name == null) {
			name = "";
		}
		String tip = name + ":";
		String myself;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(msgContent);
			myself = jsonObject.optString("body", "");
			tip = tip + myself;
		} catch (Exception e) {
			tip = name + "在广场上@了你   ";
		}
		return tip;
	}

	// 注册时间设置
	public static String getRegistTip(int vipModle) {
		String ok_vip = "";
		switch (vipModle) {
		case 1:
			ok_vip = "对方设置了注册时间大于3天的用户才可搭讪，请稍后再来吧！";
			break;
		case 2:
			ok_vip = "对方设置了注册时间大于7天的用户才可搭讪，请稍后再来吧！";
			break;
		default:
			ok_vip = "你的注册时间太短，不符合对方设置的搭讪条件。";
			break;
		}
		return ok_vip;
	}

	// 会员设置
	public static String getVipTip(int vipModle) {
		String ok_vip = "";
		switch (vipModle) {
		case 1:
			ok_vip = "对方设置了会员1级以上用户才可搭讪，是否升级会员？";
			break;
		case 2:
			ok_vip = "对方设置了会员5级以上用户才可搭讪，是否升级会员？";
			break;
		case 3:
			ok_vip = "对方设置了会员10级以上用户才可搭讪，是否升级会员？";
			break;
		default:
			ok_vip = "你的会员等级太低，不符合对方设置的搭讪条件。升级会员获得更多关注和搭讪机会吧";
			break;
		}
		return ok_vip;
	}

	// 资料设置
	public static String getInfoTip(int vipModle) {
		String ok_vip;
		switch (vipModle) {
		default:
			ok_vip = "你的资料未完善，搭讪成功率会很低噢，先去完善资料到100%吧";
			break;
		}
		return ok_vip;
	}

	// 获取状态信息
	public static String getChatStateInfo(String msgContent) {
		String stateinfo = "";
		if (msgContent == null) {
			stateinfo = "";
		} else {
			String[] questions = msgContent.split("\\^@#");
			if (questions.length > 1) {
				stateinfo = questions[0];
			} else {
				stateinfo = msgContent;
			}
		}
		return stateinfo;
	}

	// 获取问题标题
	public static String getChatQuestion(String msgContent) {
		String question = "";
		if (msgContent == null) {
			question = "真心话";
		} else {
			String[] questions = msgContent.split("\\^@#");
			if (questions.length > 1) {
				question = questions[0];
			} else {
				question = msgContent;
			}
		}
		return question;
	}

	// 是否为玩法消息
	public static boolean isMytype(String msg_type_int) {
		int type = Integer.valueOf(msg_type_int);
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 16:
		case 27:
		case 28:
		case 30:
		case 31:
		case 33:
		case 34:
		case 41:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 67:
		case 68:
		case 69:
		case 71:
		case 80:
		case 81:
		case 43:
		case 50:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Membership is tested by exact string equality, so a value like "01" never matches even if
	 * Commtool.isNumeric accepts it.
	 */
	public static boolean isChatType(NotificationIQ notificationIQ) {
		String msg_type_int = notificationIQ.getMsgType();
		if (Commtool.isNumeric(msg_type_int)) {
			if (msg_type_int.equals("1")
					|| msg_type_int.equals("2")
					|| msg_type_int.equals("3")
					|| msg_type_int.equals("4")
					|| msg_type_int.equals("4")
					|| msg_type_int.equals("51")
					|| msg_type_int.equals("52")
					|| msg_type_int.equals("53")
					|| msg_type_int.equals("54")
					|| msg_type_int.equals("55")
					|| msg_type_int.equals("9")
					|| msg_type_int.equals("8")
					|| msg_type_int.equals("7")
					|| msg_type_int.equals("5")
					|| msg_type_int.equals("80")
					|| msg_type_int.equals("50")) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * True only when the sender uid is numeric, is not "10000", differs from the "Uid" stored for
	 * the current user, and the body's first "@#" field is exactly "4". That is the code
	 * getMoraTip renders as a guess.
	 */
	public static boolean isMorraType(NotificationIQ notificationIQ,
			Context mContext) {
		String fromuid = notificationIQ.getFromUid();
		if (Commtool.isNumeric(fromuid)) {
			if ((!fromuid.equals("10000"))
					&& (!fromuid.equals(SharedPreEditor.getUserInfo(mContext,
							"Uid")))) {
				String[] bodyArr = notificationIQ.getBody().split("@#");

				if (bodyArr.length > 0 && bodyArr[0].equals("4")) {
					return true;
				} else {
					return false;
				}

			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 判断消息类型是否是陌生人打招呼相关内容
	 */
	public static boolean isSayHiType(String type, int typeint) {
		if (type == null) {
			if (typeint == 51
					|| typeint == 52
					|| typeint == 53
					|| typeint == 54
					|| typeint == 55
					|| typeint == 34
					|| typeint == 75) {
				return true;
			} else {
				return false;
			}
		} else {
			if (type.equals("51")
					|| type.equals("52")
					|| type.equals("53")
					|| type.equals("54")
					|| type.equals("55")
					|| type.equals("34")
					|| type.equals("75")) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * equals is called on message itself, so message must be non-null.
	 */
	public static boolean isTalkMessage(String message) {
		if (message.equals("67")
				|| message.equals("68")
				|| message.equals("72")
				|| message.equals("71")
				|| message.equals("69")
				|| message.equals("77")
				|| message.equals("70")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The listed values are exactly the integers 1 through 13.
	 */
	public static boolean isChatRoomType(int type) {
		if (type == 11
				|| type == 2
				|| type == 13
				|| type == 10
				|| type == 1
				|| type == 6
				|| type == 8
				|| type == 7
				|| type == 3
				|| type == 12
				|| type == 5
				|| type == 9
				|| type == 4) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Accepts 1–7 and 10–11. Example: 8, 9 and 12 all return false.
	 */
	public static boolean isChatGroupType(int type) {
		if ((type > 0 && type < 8) || (type > 9 && type < 12)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Prefixes "name:" only when a name exists. Types 1, 5, 6 and 7 show the content, falling back
	 * to "群组消息" when it is null; the others get fixed labels. Example: type 3 with name "A" gives
	 * "A:语音消息".
	 */
	public static String getChatGroupMessageNoticeTip(
			ChatGroupMessageInfo chatGroupMessageInfo) {
		StringBuffer stringBuffer = new StringBuffer();
		int type = chatGroupMessageInfo.getType();
		stringBuffer.append(chatGroupMessageInfo.getName() == null ? ""
				: chatGroupMessageInfo.getName() + ":");

		if ((type == 1)
				|| (type == 7)
				|| (type == 5)
				|| (type == 6)) {
			stringBuffer.append(chatGroupMessageInfo.getContent() == null ? "群组消息"
					: chatGroupMessageInfo.getContent());
		} else if (type == 10) {
			stringBuffer.append("礼物消息");
		} else if (type == 11) {
			stringBuffer.append("钻石红包");
		} else if (type == 2) {
			stringBuffer.append("位置消息");
		} else if (type == 3) {
			stringBuffer.append("语音消息");
		} else if (type == 4) {
			stringBuffer.append("图片消息");
		} else {
			stringBuffer.append("群组消息");
		}

		return stringBuffer.toString();
	}

	/**
	 * Like the notice tip but with bracketed labels. Type 7 shows its content with no name prefix.
	 * Example: type 7 with content "x" gives "x"; type 4 with name "A" gives "A:[图片]".
	 */
	public static String getChatGroupMessageTip(
			ChatGroupMessageInfo chatGroupMessageInfo) {
		StringBuffer stringBuffer = new StringBuffer();
		int type = chatGroupMessageInfo.getType();
		String name = chatGroupMessageInfo.getName() == null ? ""
				: chatGroupMessageInfo.getName() + ":";

		if ((type == 1)
				|| (type == 7)
				|| (type == 5)
				|| (type == 6)) {
			if (type != 7) {
				stringBuffer.append(name);
			}
			stringBuffer.append(chatGroupMessageInfo.getContent() == null ? "[群组消息]"
					: chatGroupMessageInfo.getContent());
		} else if (type == 11) {
			stringBuffer.append(name);
			stringBuffer.append("[钻石红包]");
		} else if (type == 10) {
			stringBuffer.append(name);
			stringBuffer.append("[礼物消息]");
		} else if (type == 2) {
			stringBuffer.append(name);
			stringBuffer.append("[位置]");
		} else if (type == 3) {
			stringBuffer.append(name);
			stringBuffer.append("[语音]");
		} else if (type == 4) {
			stringBuffer.append(name);
			stringBuffer.append("[图片]");
		} else {
			stringBuffer.append(name);
			stringBuffer.append("[群组]");
		}
		return stringBuffer.toString();
	}

	// 清除消息通知
	public static void clearNotification(String notificationId, Context context) {
		int intid = 38;
		try {
			intid = Integer.parseInt(notificationId);
		} catch (Exception e) {
		}
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(intid);
	}

	/**
	 * 获取直播间所有消息都类型都统计
	 */
	public static boolean isLiveRoomType(int type) {
		if (type == 1
				|| type == 12
				|| type == 7
				|| type == 6
				|| type == 10
				|| type == 5
				|| type == 11
				|| type == 8
				|| type == 9
				|| type == 4
				|| type == 14
				|| type == 33
				|| type == 32
				|| type == 31) {
			return true;
		}
		return false;
	}

	/**
	 * 获取直播间所有消息都类型都统计
	 */
	public static boolean isLiveRoomContentType(int type) {
		if (type == 1
				|| type == 12
				|| type == 6
				|| type == 10
				|| type == 5
				|| type == 11
				|| type == 33
				|| type == 32
				|| type == 31) {
			return true;
		}
		return false;
	}
}
