/*
 * Holds one banner record, an integer id plus three URL strings, each kept exactly as set with no
 * checks and read or written only through plain getters and setters.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

/**
 * An int and Strings are all serializable, so a banner can pass whole through Java object
 * serialization.
 */
public class BannerEntity implements Serializable{
	//bannerId	int	banner ID
	private int bannerId;
	//photoUrl	String	banner图片地址
	private String photoUrl;
	//shareUrl	String	banner跳转打开分享页地址
	private String shareUrl;
	//linkUrl	String	banner跳转打开网络页地址
	private String linkUrl;
	public int getBannerId() {
		return bannerId;
	}
	public void setBannerId(int bannerId) {
		this.bannerId = bannerId;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
