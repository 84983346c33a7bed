/*
 * Serializable holder of the strings a third-party sign-in returns; AuthResult.from and
 * OAuthListener copy token, expires_in and openid out of it.
 */
package os.android.moauth;

import java.io.Serializable;

public class PartnerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String token;
	private String expires_in;
	private String openid;
	/**
	 * Neither AuthResult.from nor OAuthListener copies this field into their results.
	 */
	private String sina_uid;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getSina_uid() {
		return sina_uid;
	}

	public void setSina_uid(String sina_uid) {
		this.sina_uid = sina_uid;
	}

}
