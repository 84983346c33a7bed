/*
 * Names of the stored counters for new follows and new fans.
 */
package os.xiehou360.im.mei.util;

/**
 * 新关注、新粉丝计数的键
 */
public class EventKeys {

	public static final String CONCERNS = "new_concerns_count";
	public static final String FANS = "new_fans_count";
}
