package com.cn.nortenex.andengine.factory;

/**
 * 战绩查询接口
 * 
 */
public interface HttpMsg_Record extends HttpMsg{

	/**
	 * 战绩返回数据
	 */
	public void despatchRecord(Object obj);

}
