/*
 * Integer codes for the current user's own mic application state.
 */
package os.xiehou360.im.mei.activity.channel.model;

public interface ConferenceSelfApplyStatus {

	//属性：0无需处理 1正在申请 2正在连麦

	public static final int NOT_APPLY =0;
	public static final int APPLYING =1;
	public static final int ON_MIC =2;
}
