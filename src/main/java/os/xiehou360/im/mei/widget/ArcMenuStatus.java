/*
 * The two states of ArcMenu; a new ArcMenu starts in CLOSE.
 */
package os.xiehou360.im.mei.widget;

/**
 * ArcMenu的展开状态。
 */
public enum ArcMenuStatus {
	OPEN, CLOSE
}
