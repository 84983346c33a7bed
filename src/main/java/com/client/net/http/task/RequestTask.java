package com.client.net.http.task;

import android.content.Context;

import com.client.net.core.callback.RequestCallback;
import com.cn.nortenex.andengine.entity.MasterOperation;
import com.cn.nortenex.andengine.factory.HttpMsgMaster;

import java.util.List;

/**
 * A request task answering through RequestCallback's onTaskResult / onTaskMessage: the request
 * code given at construction comes back as the result's what. The master rank list (code 2115)
 * goes to mobileTeacher.list through MasterOperation, which parses the answer.
 */
public class RequestTask implements HttpMsgMaster {

	private Context context;
	private RequestCallback callback;
	private int type;

	public RequestTask(Context context, RequestCallback callback, int type) {
		this.context = context;
		this.callback = callback;
		this.type = type;
	}

	/** 师傅榜: one page of the masters ranked, for the user uid with its login key. */
	public void getMasterRankList(int pageIndex, long uid, String loginKey) {
		new MasterOperation(context, this, type).getRankList(pageIndex, String.valueOf(uid), loginKey);
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
		callback.onTaskResult(object, object1, extra, type, arg1, arg2);
	}

	@Override
	public void despatchMaster(Object object, Object object1, Object extra, String str, List<Long> uidList,
			int type, int arg1, int arg2) {
		callback.onTaskListResult(object, object1, extra, str, uidList, arg1, type, arg2);
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		callback.onTaskMessage(err, type, code);
	}
}
