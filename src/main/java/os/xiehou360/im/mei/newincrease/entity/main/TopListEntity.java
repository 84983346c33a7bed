/*
 * Groups two lists of ranking users, top3List and todayList, with an int type. The setters keep
 * the given list references, so nothing here limits top3List to three entries or sorts either
 * list.
 */
package os.xiehou360.im.mei.newincrease.entity.main;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.newincrease.entity.RankUserEntity;

public class TopListEntity implements Serializable {

	private List<RankUserEntity> top3List;

	private List<RankUserEntity> todayList;

	private int type;

	public List<RankUserEntity> getTop3List() {
		return top3List;
	}

	public void setTop3List(List<RankUserEntity> top3List) {
		this.top3List = top3List;
	}

	public List<RankUserEntity> getTodayList() {
		return todayList;
	}

	public void setTodayList(List<RankUserEntity> todayList) {
		this.todayList = todayList;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
