/*
 * Redeclares HttpMsg's six-argument despatch and three-argument handleErrorInfo as abstract, and
 * adds despatchMaster carrying a string and a uid list.
 */
package com.cn.nortenex.andengine.factory;

import java.util.List;

/**
 * 师徒请求的回调
 */
public interface HttpMsgMaster extends HttpMsg {

	@Override
	public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2);

	public void despatchMaster(Object object, Object object1, Object extra, String str,
			List<Long> uidList, int type, int arg1, int arg2);

	@Override
	public void handleErrorInfo(String err, int code, int type);
}
