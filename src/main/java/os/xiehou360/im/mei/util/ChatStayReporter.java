package os.xiehou360.im.mei.util;

/**
 * 离开聊吧时记下这次停留的秒数（聊吧号、uid），留在本机偏好里供下次进入前看
 */
public class ChatStayReporter {

	public void report(String roomId, int stayTime, long uid) {
		os.xiehou360.im.mei.app.XiehouApplication app = os.xiehou360.im.mei.app.XiehouApplication.getInstance();
		if (app == null || roomId == null) {
			return;
		}
		app.getSharedPreferences("chatroom_stay", 0).edit().putInt(uid + "_" + roomId, stayTime).apply();
	}
}
