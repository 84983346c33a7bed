package os.xiehou360.im.mei.widget;

/**
 * FslUniqueView 滑动完成的回调：position 是控件位置，toRight 为往右滑
 */
public interface SwipeListener {

	void onSwiped(int position, boolean toRight);
}
