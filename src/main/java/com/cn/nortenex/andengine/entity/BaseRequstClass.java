/*
 * Shared base for the request classes: it turns numeric server error codes into user-facing
 * Chinese messages and forwards errors to an HttpMsg. Subclasses call returnErrInfo when a failed
 * reply lacks a usable message of its own. errInfo bundles that choice with the handleErrorInfo
 * call for callers that pass their own HttpMsg and type.
 */
package com.cn.nortenex.andengine.entity;

import os.xiehou360.im.mei.http.request.factory.ErrCode;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.RequestTypeCode;

public class BaseRequstClass implements ErrCode, RequestTypeCode {


	/**
	 * The result depends only on the code, with no state read or written. Codes not listed reach
	 * the default branch, so 999 gives "操作错误：错误码999".
	 */
	public String returnErrInfo(int result) {
		// The empty initial value is never returned, because every branch, including the default,
		// assigns a message.
		String error_ifno = "";
		switch (result) {
		case 100:
			error_ifno = "该邮箱地址不存在！";
			break;

		case 110:
			error_ifno = "照片数量已经超过最大限制";
			break;
		case 120:
			error_ifno = "该账号已被系统禁用";
			break;
		case 125:
			error_ifno = "用户状态校验失败";
			break;

		case 149:
			error_ifno = "你已赞过该照片";
			break;

		case 150:
			error_ifno = "账号已被禁止";
			break;

		case 250:
			error_ifno = "请求头为空";
			break;
		case 300:
			error_ifno = "邮箱已被注册";
			break;
		case 308:
			error_ifno = "账号和密码错误";
			break;
		case 309:
			error_ifno = "账号错误";
			break;

		case 400:
			error_ifno = "旧密码错误";
			break;
		case 401:
			error_ifno = "非法用户请求";
			break;

		// The cases are matched by value, so listing 456 before 444 has no effect.
		case 456:
			error_ifno = "用户被迫下线";
			break;
		case 444:
			error_ifno = "设备被禁用";
			break;

		case 500:
			error_ifno = "连接服务器超时";
			break;
		case 501:
			error_ifno = "非法操作";
			break;
		case 505:
			error_ifno = "已领取奖励无法再次领取";
			break;
		case 601:
			error_ifno = "没有足够金币";
			break;

		case 602:
			error_ifno = "交易被禁止";
			break;
		case 603:
			error_ifno = "交易连接错误,请重试";
			break;
		case 605:
			error_ifno = "请重新获取价格列表";
			break;

		case 701:
			error_ifno = "你今天已签到";
			break;
		case 702:
			error_ifno = "签到错误";
			break;
		case 801:
			error_ifno = "自己门下徒弟收满";
			break;
		case 802:
			error_ifno = "对方门下徒弟收满";
			break;
		case 803:
			error_ifno = "对方已有师父";
			break;
		case 804:
			error_ifno = "自己已有师父";
			break;
		case 805:
			error_ifno = "你的爱徒还未达到出师要求，让其出师只能贻害江湖啊！";
			break;
		case 806:
			error_ifno = "出师错误,请重试";
			break;

		case 810:
			// Some messages, such as this one, end with a trailing space that is returned as part
			// of the text.
			error_ifno = "自己已订婚 ";
			break;
		case 811:
			error_ifno = "亲密值不够 ";
			break;
		case 812:
			error_ifno = "自己等级不够 ";
			break;
		case 813:
			error_ifno = "对方等级不够 ";
			break;
		case 814:
			error_ifno = "自己已婚";
			break;
		case 815:
			error_ifno = "对方已婚 ";
			break;
		case 816:
			error_ifno = "您已经发过祝福了！";
			break;
		case 817:
			error_ifno = "接受求婚失败,请重试";
			break;
		case 818:
			error_ifno = "喜帖已发送，无法再发喜帖 ";
			break;
		case 819:
			error_ifno = "未发喜帖,无法完婚";
			break;
		case 820:
			error_ifno = "祝福人数不足，无法正式结婚";
			break;
		case 821:
			error_ifno = "对方已订婚 ";
			break;
		case 822:
			error_ifno = "成功领取订婚红包";
			break;
		case 823:
			error_ifno = "订婚红包被领完";
			break;

		case 830:
			error_ifno = "猜拳错误";
			break;
		case 831:
			error_ifno = "挑战失败未达到对方等级最低挑战魔豆数限制";
			break;
		case 832:
			error_ifno = "没有匹配到邂逅，等待别人来邂逅你";
			break;
		case 833:
			error_ifno = "对方已取消挑战 ";
			break;
		case 834:
			error_ifno = "挑战猜拳已经接受";
			break;

		case 901:
			error_ifno = "相册为空";
			break;
		default:
			error_ifno = "操作错误：错误码" + result;
			break;
		}
		return error_ifno;
	}

	/**
	 * Prefers the server's own message. It falls back to returnErrInfo(result) only when the
	 * message is null, empty or the literal string "null", and in both cases it passes result and
	 * type through unchanged.
	 */
	protected void errInfo(HttpMsg httpMsg, int type, int result,
			String message) {
		if (message != null && !message.equals("")
				&& !message.equals("null")) {
			httpMsg.handleErrorInfo(message, result, type);
		} else {
			httpMsg.handleErrorInfo(returnErrInfo(result), result, type);
		}

	}

}
