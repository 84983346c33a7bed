package os.xiehou360.im.mei.domain.live;

import java.io.Serializable;

import org.json.JSONObject;

public class BannerInfo implements Serializable {
	private String name;
	private String photoUrl;
	private int bannerType;
	private String shareCode;
	private String linkUrl;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the photoUrl
	 */
	public String getPhotoUrl() {
		return photoUrl;
	}

	/**
	 * @param photoUrl
	 *            the photoUrl to set
	 */
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	/**
	 * @return the bannerType
	 */
	public int getBannerType() {
		return bannerType;
	}

	/**
	 * @param bannerType
	 *            the bannerType to set
	 */
	public void setBannerType(int bannerType) {
		this.bannerType = bannerType;
	}

	/**
	 * @return the shareCode
	 */
	public String getShareCode() {
		return shareCode;
	}

	/**
	 * @return the linkUrl
	 */
	public String getLinkUrl() {
		return linkUrl;
	}

	/**
	 * @param linkUrl
	 *            the linkUrl to set
	 */
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void parseInfo(JSONObject jsonObject) {
		bannerType = jsonObject.optInt("bannerType", 0);
		linkUrl = jsonObject.optString("linkUrl", "");
		name = jsonObject.optString("name", "");
		photoUrl = jsonObject.optString("photoUrl", "");
		shareCode = jsonObject.optString("shareCode", "");
	}
}
