/*
 * Callback for touches on empty space in the tag view, outside any tag.
 */
package os.xiehou360.im.mei.activity.talk.img.utils;

/**
 * TalkTagView里点在标签以外的空白处：按下时onEmptyTouch()，抬起时onEmptyTouchUp(x, y)，
 * 返回true表示已处理。
 */
public interface TagPositionListener {

	public void onEmptyTouch();

	public boolean onEmptyTouchUp(float x, float y);
}
