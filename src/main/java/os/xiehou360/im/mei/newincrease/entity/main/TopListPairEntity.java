/*
 * Has the same shape as TopListEntity but with RankUserPairEntity elements: two lists, top3List
 * and todayList, plus an int type that reads 0 until set. No size limit or ordering is enforced on
 * either list here.
 */
package os.xiehou360.im.mei.newincrease.entity.main;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.newincrease.entity.RankUserPairEntity;

public class TopListPairEntity implements Serializable{

	
	private List<RankUserPairEntity> top3List;

	private List<RankUserPairEntity> todayList;

	private int type;

	public List<RankUserPairEntity> getTop3List() {
		return top3List;
	}

	public void setTop3List(List<RankUserPairEntity> top3List) {
		this.top3List = top3List;
	}

	public List<RankUserPairEntity> getTodayList() {
		return todayList;
	}

	public void setTodayList(List<RankUserPairEntity> todayList) {
		this.todayList = todayList;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
}
