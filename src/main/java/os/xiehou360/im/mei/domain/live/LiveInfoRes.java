package os.xiehou360.im.mei.domain.live;

import org.json.JSONObject;

/**
 * 直播房间信息
 */
public class LiveInfoRes {
	private int id = 0;// 房间id
	private long uid = 0;// 播主uid
	private String name = "";// 播主name
	private int gender = 0;// 播主性别
	private String head = "";// 播主头像
	private String cover = "";// 直播房间封面
	private int level = 0;// 播主等级
	private String city = "";// 播主城市
	private int watchCount = 0;// 房间的人数
	private String title = "";// 房间标题
	private int status = 0;// 播主直播状态
	private int type = 0;
	private boolean isPwd = false;// 是否密码验证
	private int enterFee = 0;// 门票钱数
	private String url = "";
	private String httpUrl = "";
	private String startTime = "";// 直播间的创建时间

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the uid
	 */
	public long getUid() {
		return uid;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the gender
	 */
	public int getGender() {
		return gender;
	}

	/**
	 * @return the head
	 */
	public String getHead() {
		return head;
	}

	/**
	 * @return the cover
	 */
	public String getCover() {
		return cover;
	}

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @return the watchCount
	 */
	public int getWatchCount() {
		return watchCount;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the isPwd
	 */
	public boolean isPwd() {
		return isPwd;
	}

	/**
	 * @return the enterFee
	 */
	public int getEnterFee() {
		return enterFee;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return the httpUrl
	 */
	public String getHttpUrl() {
		return httpUrl;
	}

	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return startTime;
	}

	public void resolveJson(JSONObject ob) {
		id = ob.optInt("id", 0);
		uid = ob.optLong("uid", 0);
		name = ob.optString("name", "");
		gender = ob.optInt("gender", 0);
		head = ob.optString("head", "");
		cover = ob.optString("cover", "");
		level = ob.optInt("level", 0);
		city = ob.optString("city", "");
		watchCount = ob.optInt("watchCount", 0);
		title = ob.optString("title", "");
		status = ob.optInt("status", 0);
		type = ob.optInt("type", 0);
		isPwd = ob.optBoolean("isPwd", false);
		enterFee = ob.optInt("enterFee", 0);
		url = ob.optString("url", "");
		httpUrl = ob.optString("httpUrl", "");
		startTime = ob.optString("startTime", "");
	}

}
