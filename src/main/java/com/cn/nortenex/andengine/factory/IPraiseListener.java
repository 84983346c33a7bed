/*
 * Upvote callbacks: a status int, an item id with its count, a raw reply object, or error text.
 */
package com.cn.nortenex.andengine.factory;

public interface IPraiseListener {
	/**
	 * 当前对于某条意见是否点过赞
	 */
	public void onisPraise(int upvoteStatus);
	/**
	 * 某条意见当前的点赞次数
	 */
	public void onPraiseNum(int id,int upvoteCounts);
	
	/**
	 * 处理返回的消息体
	 */
	public void onCompletion(Object obj );
	
	public void onError(String msg);
}
