/*
 * Integer codes for a user's role within a conference channel.
 */
package os.xiehou360.im.mei.activity.channel.model;

public interface ConferenceRole {

	//属性:1主持人，2连麦者，3观众 （针对当前信息所用户说）
	int MAIN_MC = 1;
	int GUEST_MC = 2;
	int AUDIENCE = 3;
}
