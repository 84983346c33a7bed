/*
 * Two directions a tag can face on an image: left or right.
 */
package os.xiehou360.im.mei.activity.talk.img.model;

/**
 * 标签朝向
 */
public enum TagSide {
	Left, Right
}
