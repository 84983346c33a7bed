/*
 * Serializable record of one live show. parsing fills it from a JSON object, and plain getters
 * read it back; the setters let other code build or change a record by hand. parsing uses only
 * JSONObject's opt lookups, so a missing key never throws: numbers fall back to 0, the flag to
 * false and strings to an empty string.
 */
package os.xiehou360.im.mei.domain.live;

import java.io.Serializable;

import org.json.JSONObject;

public class LiveInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int status;
	private String title;
	private int watchCount;
	private String userName;
	private int timeLong;
	private int type;
	private String head;
	private int income;
	private String cover;
	private int enterFee;
	private boolean pwd;
	private String sign;
	private String startTime;
	private String uid;
	private String city;
	private int level;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getWatchCount() {
		return watchCount;
	}

	public void setWatchCount(int watchCount) {
		this.watchCount = watchCount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getTimeLong() {
		return timeLong;
	}

	public void setTimeLong(int timeLong) {
		this.timeLong = timeLong;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getIncome() {
		return income;
	}

	public void setIncome(int income) {
		this.income = income;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getEnterFee() {
		return enterFee;
	}

	public void setEnterFee(int enterFee) {
		this.enterFee = enterFee;
	}

	public boolean isPwd() {
		return pwd;
	}

	public void setPwd(boolean pwd) {
		this.pwd = pwd;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Does nothing on null input, so the fields keep what they held before. Otherwise every field
	 * is overwritten, so a key absent from the JSON resets that field to its default rather than
	 * keeping the old value.
	 */
	public void parsing(JSONObject json) {
		if (json == null)
			return;
		id = json.optInt("id");
		status = json.optInt("status");
		title = json.optString("title");
		watchCount = json.optInt("watchCount");
		// The JSON key here is name, not userName.
		userName = json.optString("name");
		timeLong = json.optInt("timeLong");
		type = json.optInt("type");
		head = json.optString("head");
		income = json.optInt("income");
		cover = json.optString("cover");
		enterFee = json.optInt("enterFee");
		// The key is isPwd, not pwd; optBoolean also accepts the strings true and false.
		pwd = json.optBoolean("isPwd");
		sign = json.optString("sign");
		// Kept as the raw JSON string; nothing here parses it as a time.
		startTime = json.optString("startTime");
		uid = json.optString("uid");
		city = json.optString("city");
		level = json.optInt("level");
	}

}
