/*
 * Serializable value object with the access token, expiry and open id of a third-party sign-in,
 * filled from a PartnerInfo by from.
 */
package os.android.auth;

import java.io.Serializable;

import os.android.moauth.PartnerInfo;

public class AuthResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private String accessToken;
	private String expiresIn;
	private String openId;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}


	/** 授权信息（PartnerInfo）转成结果；不是 PartnerInfo（授权失败）时为 null */
	public static AuthResult from(Object obj) {
		// instanceof is false for null as well, so a null input also yields null rather than an
		// exception.
		if (!(obj instanceof PartnerInfo)) {
			return null;
		}
		PartnerInfo info = (PartnerInfo) obj;
		AuthResult result = new AuthResult();
		// Fields are copied one by one as strings; the expiry stays text and is not parsed.
		result.setAccessToken(info.getToken());
		result.setExpiresIn(info.getExpires_in());
		result.setOpenId(info.getOpenid());
		return result;
	}
}
