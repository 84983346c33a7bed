/*
 * Pairs two ranking users as a left and a right entry; both are null until set, and the setters
 * keep the given references.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

public class RankUserPairEntity implements Serializable{
	
	private RankUserEntity left;
	
	private RankUserEntity right;

	public RankUserEntity getLeft() {
		return left;
	}

	public void setLeft(RankUserEntity left) {
		this.left = left;
	}

	public RankUserEntity getRight() {
		return right;
	}

	public void setRight(RankUserEntity right) {
		this.right = right;
	}

}
