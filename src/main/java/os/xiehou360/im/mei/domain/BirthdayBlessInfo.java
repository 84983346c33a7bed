/*
 * One entry of a birthday blessing list: name, uid, head, VIP level, icon, birthday and a selected
 * flag. parsingInfo fills it from JSON, and the class is Serializable.
 */
package os.xiehou360.im.mei.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class BirthdayBlessInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean selected;
	private String name;
	private String uid;
	private String head;
	private int vipLevel;
	private int icon;
	private String birthday;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void parsingInfo(JSONObject json) {
		// A null object leaves every field as it was.
		if (json == null)
			return;
		// Each opt call fills a missing key with its default, so a partial object resets absent
		// fields to false, an empty string or 0. For example, JSON without vipLevel sets vipLevel
		// to 0.
		selected = json.optBoolean("selected");
		name = json.optString("name");
		uid = json.optString("uid");
		head = json.optString("head");
		vipLevel = json.optInt("vipLevel");
		icon = json.optInt("icon");
		birthday = json.optString("birthday");
	}

}
