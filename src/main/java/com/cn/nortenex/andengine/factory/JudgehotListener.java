/*
 * Callbacks carrying an int result with an object, error text, and two signals that take no
 * arguments.
 */
package com.cn.nortenex.andengine.factory;

public interface JudgehotListener {
	public void judgeHot(int result , Object obj);
	
	public void judgeHotError(String msg);

	public void judgeBuy();

	public void decrChat();
}
