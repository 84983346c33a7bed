/*
 * Wraps one list of ranking users; the list is null until set, and the getter returns the same
 * reference that was passed in.
 */
package os.xiehou360.im.mei.newincrease.entity.top;

import java.io.Serializable;
import java.util.List;

import os.xiehou360.im.mei.newincrease.entity.RankUserEntity;

public class TopFamousEntity implements Serializable {

	private List<RankUserEntity> famousList;

	public List<RankUserEntity> getFamousList() {
		return famousList;
	}

	public void setFamousList(List<RankUserEntity> famousList) {
		this.famousList = famousList;
	}

}
