/*
 * Holds a room number and a token read from JSON. A null object gives a null result.
 */
package os.xiehou360.im.mei.activity.channel.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 连麦（RTC）房间信息：房间名与进入房间的token
 */
public class RTCInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private long roomName;
	private String token;

	public long getRoomName() {
		return roomName;
	}

	public void setRoomName(long roomName) {
		this.roomName = roomName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public static RTCInfo parseJSON(JSONObject object) {
		RTCInfo ret = null;
		if (object == null)
			return ret;
		ret = new RTCInfo();
		// A missing roomName reads as 0 and a missing token as "".
		ret.setRoomName(object.optLong("roomName"));
		ret.setToken(object.optString("token"));
		return ret;
	}
}
