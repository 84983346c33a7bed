/*
 * Pairs a background image URL string with a uri string for one navigation item; both are null
 * until set.
 */
package os.xiehou360.im.mei.newincrease.entity.main;

import java.io.Serializable;

public class NavItemEntity implements Serializable{

	private String bgUrl;

	private String uri;

	public String getBgUrl() {
		return bgUrl;
	}

	public void setBgUrl(String bgUrl) {
		this.bgUrl = bgUrl;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
