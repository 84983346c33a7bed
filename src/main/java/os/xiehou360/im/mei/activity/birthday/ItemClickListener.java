/*
 * Callback that reports a grid item's new selected state and its list position.
 */
package os.xiehou360.im.mei.activity.birthday;

/**
 * 生日祝福列表 条目点击接口
 */
public interface ItemClickListener {
	void click(boolean selecte, int position);
}
