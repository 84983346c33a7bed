/*
 * Two abstract callbacks: an operation result with data and account, or an error.
 */
package com.cn.nortenex.andengine.factory;

/**
 * 爱情树操作请求的回调
 */
public interface HttpMsg_Treeoperation {

	public void treeOperation(Object data, Object account, int type, int code);

	public void treeError(String err, int type);
}
