/*
 * Pairs a title record with a user box and two counts, stored exactly as set; no method relates
 * the counts to each other or to the box.
 */
package os.xiehou360.im.mei.newincrease.entity;

import com.cn.nortenex.andengine.model.UserBox;

import java.io.Serializable;

/**
 * Serializing this object also writes the title and box, so both of those types must be
 * serializable or writing fails.
 */
public class BoxTitleEntity implements Serializable {

	private TitleEntity title;

	private UserBox userBox;

	private int boxCount;
	
	private int holdCount;

	public TitleEntity getTitle() {
		return title;
	}

	public void setTitle(TitleEntity title) {
		this.title = title;
	}

	public UserBox getUserBox() {
		return userBox;
	}

	public void setUserBox(UserBox userBox) {
		this.userBox = userBox;
	}

	public int getBoxCount() {
		return boxCount;
	}

	public void setBoxCount(int boxCount) {
		this.boxCount = boxCount;
	}

	public int getHoldCount() {
		return holdCount;
	}

	public void setHoldCount(int holdCount) {
		this.holdCount = holdCount;
	}
	
	
}
