/*
 * Ranking callbacks that add one method to those inherited from HttpMsg_Fan; it delivers two
 * RankInfo lists and a single RankInfo.
 */
package com.cn.nortenex.andengine.factory;

import com.cn.nortenex.andengine.model.RankInfo;

import java.util.List;

/**
 * 排行接口 全局，周榜，月榜
 * 
 */
public interface HttpMsg_Rank extends HttpMsg_Fan{

	public void despatchMyrank(List<RankInfo> ranklistNow, List<RankInfo> ranklistBefore, RankInfo myRankinfo);
	
}
