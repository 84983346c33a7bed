package os.xiehou360.im.mei.activity.talk.img.model;

/**
 * 标签的定位方式
 */
public enum TagAnchor {
	CustomPoint
}
