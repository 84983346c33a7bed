/*
 * Every method has an empty default body, so an implementer overrides only the face and post
 * callbacks it needs; onAction and onTalkAction are separate methods with the same parameters.
 */
package os.xiehou360.im.mei.listener;

import os.xiehou360.im.mei.enums.TalkAction;

/**
 * 帖子详情与话题帖子界面的回调：表情面板（插入、删除）与帖子上的动作（TalkAction，两个参数随动作而定）。
 */
public interface FaceInsertListener {

	public default void insertFace(String face) {
	}

	public default void deleteLastChar() {
	}

	public default void onFaceDelete() {
	}

	public default void onFaceClick(int group, int position) {
	}

	public default void onAction(TalkAction action, Object first, Object second) {
	}

	public default void onTalkAction(TalkAction action, Object first, Object second) {
	}
}
