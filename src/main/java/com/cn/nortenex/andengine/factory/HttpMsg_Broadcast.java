/*
 * Broadcast callback built on HttpMsg. The generic despatch and handleErrorInfo become abstract
 * again, alongside abstract sendErrorInfo and despatchCount, so implementers must supply all four.
 * The hooks for four ints, type lists, publish results and price refresh default to no-ops.
 */
package com.cn.nortenex.andengine.factory;

import com.cn.nortenex.andengine.model.BroadcastTypeInfo;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;

import java.util.List;

/**
 * 广播（频道）请求的回调
 */
public interface HttpMsg_Broadcast extends HttpMsg {

	@Override
	public void despatch(Object object, Object object1, Object extra, int type, int arg1,
			int arg2);

	@Override
	public void handleErrorInfo(String err, int code, int type);

	/**
	 * 发送广播失败，带上花费的钻石和魔豆
	 */
	public void sendErrorInfo(FriendDinamicInfo info, int code, String err, int position,
			int costJewel, int costBean);

	public void despatchCount(int count, int arg1, Object obj, Object obj1);

	public default void despatch(int arg0, int arg1, int arg2, int arg3) {
	}

	public default void getBroadcastList(List<BroadcastTypeInfo> list) {
	}

	public default void publishBroadcastSuccess(String result) {
	}

	public default void requestNewPrice() {
	}
}
