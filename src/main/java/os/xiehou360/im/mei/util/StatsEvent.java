/*
 * Statistic key names for the publish page: one on entry, and one for each count of chosen images
 * on exit.
 */
package os.xiehou360.im.mei.util;

/**
 * 发布页的点击统计键：进入，离开时已选 0~3 张图
 */
public class StatsEvent {

	public static final String PUBLISH_ENTER = "publish_enter";
	public static final String PUBLISH_EXIT_NONE = "publish_exit_none";
	public static final String PUBLISH_EXIT_ONE = "publish_exit_one";
	public static final String PUBLISH_EXIT_TWO = "publish_exit_two";
	public static final String PUBLISH_EXIT_THREE = "publish_exit_three";
}
