/*
 * Applicant profile read from JSON. parseJSON returns null for a null object.
 */
package os.xiehou360.im.mei.activity.channel.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 申请连麦的嘉宾用户信息
 */
public class GuestUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String nickname;
	private String avatarUrl;
	private int gender;
	private int age;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public static GuestUserInfo parseJSON(JSONObject object) {
		GuestUserInfo ret = null;
		if (object == null)
			return ret;
		ret = new GuestUserInfo();
		// Missing keys do not throw. Strings become "" and gender and age become 0, so 0 can mean
		// absent.
		ret.setNickname(object.optString("nickname"));
		ret.setAvatarUrl(object.optString("avatarUrl"));
		ret.setGender(object.optInt("gender"));
		ret.setAge(object.optInt("age"));
		return ret;
	}
}
