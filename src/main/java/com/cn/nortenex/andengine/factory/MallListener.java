/*
 * Mall callbacks that pass untyped results for goods lists (with a size), goods details,
 * exchanges, orders and comments, plus error text.
 */
package com.cn.nortenex.andengine.factory;

public interface MallListener {
	public void Goodlist(Object obj, int listsize);

	public void Goodinfo(Object obj);

	public void MallError(String msg);

	public void Exchange(Object msg);

	public void Orderinquires(Object obj);

	public void GoodCommentlist(Object obj);
	
	public void SendGoodcomment(Object obj);
}
