/*
 * Callbacks that deliver two fetched counts together, or an error string in their place.
 */
package com.cn.nortenex.andengine.factory;

public interface HttpMsg_Bean {

	/**
	 * 获取用户数据数，积分值
	 */
	public void despatchBeanIntegral(int beanNum ,int integralNum);
	
	/**
	 * 出现错误
	 */
	public void despatchBeanIntegralError(String error);
}
